/*
 * Disables four device types in VellezaConfig and then calls VellezaConfig.init, so every support
 * flag is set before init is called.
 */
package com.velleza.smartrobot

import android.app.Application

import com.velleza.smartrobot.config.VellezaConfig

class SmartRobotInitializer {

    companion object {
        fun init(app: Application) {
            VellezaConfig.SupportDeivceType.DesktopRobot.setSupport(false)
            VellezaConfig.SupportDeivceType.SmartRobot_MiKa.setSupport(false)
            VellezaConfig.SupportDeivceType.HongKaiDesktopRobot.setSupport(false)
            VellezaConfig.SupportDeivceType.KfcRobot.setSupport(false)
            VellezaConfig.init()
        }
    }
}
