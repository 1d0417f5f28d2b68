/*
 * Hands Wi-Fi credentials to a device through the device's own hotspot, inside a dialog. When the
 * view is created, Wi-Fi is switched on if needed and a scan looks for a hotspot whose name is
 * built from the user id. ScanCallback rescans on misses; once the hotspot is found it adds a
 * network configuration for it and schedules ConnectRetryTask on the fragment's handler. That task
 * polls until the phone has joined the hotspot. A worker thread then waits for DHCP, pings the
 * gateway and writes the SSID and password over TCP to the given port. Every outcome ends in
 * showResult, and both the worker and onDestroyView remove the temporary configuration and
 * re-enable the network recorded at attach time.
 */
package com.velleza.smartrobot.fragment

import android.app.Activity
import android.content.Context
import android.graphics.drawable.ColorDrawable
import android.net.wifi.WifiConfiguration
import android.os.Bundle
import android.os.Handler
import android.os.SystemClock
import android.support.v7.app.AppCompatActivity
import android.support.v7.app.AppCompatDialogFragment
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import com.velleza.smartrobot.R
import com.velleza.smartrobot.config.VellezaConfig
import com.velleza.smartrobot.utils.WifiAdmin
import java.io.BufferedWriter
import java.io.OutputStreamWriter
import java.net.Socket

class DeviceWifiConfigByHotspotDialogFragment : AppCompatDialogFragment() {
    val TAG = this.javaClass.simpleName
    var mActivity: Activity? = null
        private set
    var tipsView: TextView? = null
        private set
    private var closeButton: Button? = null
    private var resultView: TextView? = null
    private var resultIcon: ImageView? = null
    private var progressBar: ProgressBar? = null
    var wifiHelper: WifiAdmin? = null
        private set
    var rootView: ViewGroup? = null
        private set
    /**
     * TCP port on the device; it stays zero until onCreate reads it from the arguments.
     */
    var port: Int = 0
        private set
    /**
     * These are the credentials of the network the device should join, and they are what gets
     * sent. They are not the hotspot's name and password, which startConnect builds.
     */
    var ssid: String? = null
        private set
    var password: String? = null
        private set
    /**
     * ScanCallback sets this to the configuration added for the hotspot. While it is non-null,
     * onDestroyView removes that network.
     */
    var wifiConfig: WifiConfiguration? = null
    /**
     * Network id that was active when the fragment attached; -1 means there was none. It is used
     * to put the phone back on its previous network.
     */
    var originalNetworkId: Int = 0
        private set

    companion object {

        /**
         * Stores the arguments under the same keys that onCreate reads back, so the fragment must
         * be created here for onCreate's non-null assertions to hold.
         */
        fun show(activity: AppCompatActivity, ssid: String, password: String?, port: Int) {
            val bundle = Bundle()
            bundle.putString("SSID", ssid)
            bundle.putString("PWD", password)
            bundle.putInt("PORT", port)

            val fragment = DeviceWifiConfigByHotspotDialogFragment()
            fragment.arguments = bundle
            fragment.show(activity.getSupportFragmentManager(), "DeviceWifiConfigByHotspotDialogFragment")
        }
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // A context that is not an Activity leaves mActivity null, and that null is what gets
        // passed to scanWifi.
        this.mActivity = context as? Activity
        wifiHelper = WifiAdmin.getInstance(context)
        val helper = wifiHelper
        if (helper != null)
            // Captured before any network change, so it reflects the connection the user had.
            originalNetworkId = helper.currentNetworkId
    }

    override fun onStart() {
        super.onStart()
        // The window only exists once the dialog is showing. The settings give half dimming, full
        // width and a transparent background, so the layout draws its own frame.
        val window = dialog.window
        val params = window!!.attributes
        params.dimAmount = 0.5f
        params.width = ViewGroup.LayoutParams.MATCH_PARENT
        window.setBackgroundDrawable(ColorDrawable(0))
        window.attributes = params
    }

    override fun onDestroyView() {
        // Pending rescans and retry tasks are dropped first, so nothing scheduled runs against a
        // destroyed view.
        handler.removeCallbacksAndMessages(null)
        wifiHelper?.scanResults?.clear()
        if (wifiConfig != null) {
            val helper = wifiHelper
            if (helper != null) {
                val manager = helper.mWifiManager
                if (manager != null) {
                    manager.removeNetwork(wifiConfig!!.networkId)
                    manager.saveConfiguration()
                    // An id of -1 means Wi-Fi had no network when the fragment attached, so Wi-Fi
                    // is switched off instead of reconnected.
                    if (originalNetworkId != -1) {
                        manager.enableNetwork(originalNetworkId, true)
                    } else {
                        wifiHelper?.closeWifi()
                    }
                }
            }

        }
        rootView?.removeCallbacks(null)
        super.onDestroyView()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        port = arguments!!.getInt("PORT")
        ssid = arguments!!.getString("SSID")
        password = arguments!!.getString("PWD")
    }

    /**
     * Updates views directly, so it must run on the main thread; the worker thread reaches it
     * through rootView.post.
     */
    fun showResult(result: Boolean, tips: Int) {
        tipsView?.setText(tips)
        progressBar?.visibility = View.GONE
        resultIcon?.visibility = View.VISIBLE
        if (result) {
            resultIcon?.setImageResource(R.drawable.gou_success)
            resultView?.setText(R.string.tips_config_success)
        } else {
            resultIcon?.setImageResource(R.drawable.warn)
            resultView?.setText(R.string.tips_config_failed)
        }
    }

    fun startConnect() {
        tipsView?.setText(R.string.tips_scanning_wifi_network)
        // The hotspot name is the prefix plus the user id with its first eight characters dropped.
        // substring throws if the id is shorter than eight characters.
        val ssid = String.format("CTIZ#AP_%s", VellezaConfig.getUserId().substring(8))
        // This fixed hotspot password is non-empty, so ScanCallback always chooses security type 3
        // for it.
        val password = "12345678"
        Log.w(TAG, "startConnectDevice()  开始搜索热点wifi...")
        val helper = wifiHelper
        if (helper != null) {
            val scanCallback = ScanCallback(helper, this@DeviceWifiConfigByHotspotDialogFragment, ssid, password)
            helper.scanWifi(mActivity, handler, scanCallback)
        }

    }

    /**
     * Created with the fragment, so it posts to the thread that built it. Every rescan and retry
     * goes through this handler so removeCallbacksAndMessages can cancel them all together.
     */
    private val handler = Handler()

    override fun onCreateView(inflater: LayoutInflater?, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        if (inflater == null) return null
        // Inflated without a parent, so the dialog window's width and background from onStart
        // decide the layout.
        rootView = inflater.inflate(R.layout.fragment_device_wifi_config_by_hotspot_dialog, null) as ViewGroup
        tipsView = rootView!!.findViewById(com.velleza.smartrobot.R.id.tv_tips)
        closeButton = rootView!!.findViewById(R.id.btn_close)
        resultView = rootView!!.findViewById(R.id.tv_result)
        resultIcon = rootView!!.findViewById(R.id.iv_result_icon)
        progressBar = rootView!!.findViewById(R.id.mProgressbar)


        closeButton?.setOnClickListener { v -> dismissAllowingStateLoss() }

        val helper = wifiHelper
        if (helper != null) {
            val manager = helper.mWifiManager
            // When Wi-Fi is off it is turned on, and the scan starts 200 ms later so the service
            // has time to come up.
            if (manager != null && manager.isWifiEnabled) {
                startConnect()
            } else {
                if (helper.openWifi()) {
                    tipsView?.setText(R.string.tips_opening_wifi_service)
                    handler.postDelayed({ startConnect() }, 200)
                } else {
                    showResult(false, R.string.tips_can_not_open_wifi_service)
                }
            }
        }

        return rootView
    }


    /**
     * Counts scans that did not find the hotspot and retries them. A count of -2 marks the hotspot
     * as found.
     */
    class ScanCallback internal constructor(private val wifiHelper: WifiAdmin, internal val fragment: DeviceWifiConfigByHotspotDialogFragment, private val ssid: String, private val password: String) : WifiAdmin.WifiScanCallback {
        private var count: Int = 0

        override fun onSuccess() {
            val results = wifiHelper.scanResults

            // An empty or missing scan list is treated like a failed scan.
            if (results == null || results.isEmpty()) {
                onFailure()
                return
            }
            var isFind = false
            for (item in results) {
                // The hotspot is recognised only by an exact match of its name.
                if (ssid == item.SSID) {
                    isFind = true
                    break
                }
            }

            if (isFind) {
                // A negative count makes later scan results that lack the hotspot be ignored
                // instead of counted as failures.
                count = -2
                val helper = fragment.wifiHelper
                if (helper != null) {
                    val manager = helper.mWifiManager
                    if (null != manager) {
                        if (manager.isWifiEnabled) {
                            val configHelper = fragment.wifiHelper
                            if (configHelper != null) {
                                // Type 1 is used for an empty password and type 3 otherwise.
                                val type = if (password.length == 0) 1 else 3
                                fragment.wifiConfig = configHelper.createConfiguration(ssid, password, type, "wt")
                                // The phone disconnects from its current network before the
                                // hotspot configuration is added and enabled.
                                fragment.wifiHelper?.mWifiManager?.disconnect()

                                configHelper.addAndEnableNetwork(fragment.wifiConfig)

                                fragment.tipsView?.setText(R.string.tips_found_device_hotspot)
                                // ConnectRetryTask makes its first check 200 ms after the hotspot
                                // network is enabled.
                                fragment.handler.postDelayed(ConnectRetryTask(configHelper, this), 200)
                            }
                        } else {
                            Log.e(fragment.TAG, "startConnectDevice()  wifi被关了,连接失败")
                            fragment.showResult(false, R.string.tips_can_not_open_wifi_service)
                        }
                    }
                }


            } else {
                // After the hotspot has been found (count -2), a result without a match triggers
                // no rescan.
                if (count >= 0) onFailure()
            }
        }

        override fun onFailure() {
            // Failures 1 through 5 each schedule a rescan 800 ms later. The sixth failure, at
            // count 6, shows the not-found result, so at most six scans run.
            count = count + 1
            if (count < 6) {
                // Clearing the handler keeps only one rescan queued, but it also cancels anything
                // else posted on that handler.
                fragment.handler.removeCallbacksAndMessages(null)
                fragment.handler.postDelayed({ wifiHelper.scanWifi(fragment.mActivity, fragment.handler, this) }, 800)
            } else {
                // 连接失败
                Log.e(fragment.TAG, "startConnectDevice()  搜索不到热点网络，连接失败!!!")
                fragment.showResult(false, R.string.tips_not_find_device_hotspot)
            }
        }


        /**
         * Posted repeatedly on the fragment's handler at 200 ms intervals until the phone is on
         * the hotspot or the run limit is reached.
         */
        internal class ConnectRetryTask(private val wifiHelper: WifiAdmin, private val scanCallback: ScanCallback) : Runnable {
            /**
             * Number of runs without a connection; it is set to -1 once the phone connects.
             */
            private var count: Int = 0

            override fun run() {

                val manager = wifiHelper.mWifiManager

                // Checked on every run because Wi-Fi can be switched off while the task is
                // waiting.
                if (!manager!!.isWifiEnabled) {
                    Log.e(scanCallback.fragment.TAG, "startConnectDevice()  wifi被关了,连接失败")
                    scanCallback.fragment.showResult(false, R.string.tips_can_not_open_wifi_service)
                    return
                }
                // Once connected, the task is not posted again: the return below skips the
                // rescheduling code.
                if (wifiHelper.isConnectedTo(scanCallback.ssid)) {
                    this.count = -1

                    Log.w(scanCallback.fragment.TAG, "startConnectDevice()  已连接到热点网络,等待网关分配ip地址...")

                    // A separate thread is used because the sleeps, pings and socket I/O below
                    // must not run on the main thread.
                    Thread(Runnable {


                        var socket: Socket? = null
                        var writer: BufferedWriter? = null
                        var hasGateway: Boolean
                        var dhcpInfo = wifiHelper.dhcpInfo
                        // A gateway of zero means DHCP has not handed out an address yet.
                        hasGateway = dhcpInfo.gateway != 0
                        var ipCheckCount = 0
                        while (!hasGateway) {
                            ipCheckCount++
                            SystemClock.sleep(150)

                            dhcpInfo = wifiHelper.dhcpInfo
                            hasGateway = dhcpInfo.gateway != 0
                            //如果次数过多还是没有连接上,提示失败

                            if (ipCheckCount > 65) {
                                Log.e(scanCallback.fragment.TAG, "startConnectDevice()  连接失败，无法获取到网关ip地址")
                                scanCallback.fragment.rootView?.post { scanCallback.fragment.showResult(false, R.string.tips_device_connect_failed) }
                                return@Runnable
                            }
                        }


                        Log.w(scanCallback.fragment.TAG, "startConnectDevice()  当前设备已经被热点网关分配到了ip地址,开始检测通信是否异常...")
                        // 分配到了IP地址
                        val ipGateway = dhcpInfo.gateway
                        // DhcpInfo keeps the first octet in the lowest byte, so the bytes are read
                        // from low to high. For example, 0x0101A8C0 becomes 192.168.1.1.
                        val serverIp = "${ipGateway and 0xff}.${ipGateway shr 8 and 0xff}.${ipGateway shr 16 and 0xff}.${ipGateway shr 24 and 0xff}"

                        Log.w("startConnectDevice", "serverIp: " + serverIp)

                        var ret = false

                        var pingCount = 0
                        try {
                            // Pings the gateway up to ten times, sleeping 500 ms after each failed
                            // ping, about five seconds in total.
                            do {

                                Log.w(scanCallback.fragment.TAG, "startConnectDevice()  ping " + serverIp)

                                ret = WifiAdmin.ping(serverIp)

                                Log.w(scanCallback.fragment.TAG, "startConnectDevice()  ping result:" + ret)

                                if (!ret) {
                                    try {
                                        Thread.sleep(500)
                                    } catch (e: Exception) {
                                        e.printStackTrace()
                                    }
                                }
                                pingCount++

                                if (pingCount >= 10 || ret) {
                                    break
                                }
                            } while (true)


                            if (!ret) {
                                // 连接失败，网关ip没有通信的设备
                                Log.e(scanCallback.fragment.TAG, "startConnectDevice()  连接失败，无法与网关通信")
                                scanCallback.fragment.rootView?.post { scanCallback.fragment.showResult(false, R.string.tips_device_connect_failed) }
                            } else {
                                // 网关分配了ip地址，并且通信正常
                                Log.w(scanCallback.fragment.TAG, "startConnectDevice()  开始与网关进行tcp通信...")
                                // The gateway address is treated as the device, and the port comes
                                // from the fragment's arguments.
                                socket = Socket(serverIp, scanCallback.fragment.port)
                                writer = BufferedWriter(OutputStreamWriter(socket!!.getOutputStream()))
                                // Backslashes are escaped before quotes so the backslashes added
                                // in front of quotes are not doubled. The values sit inside single
                                // quotes.
                                writer.write(String.format("{'ssid':'%s','pwd':'%s'}", escape(scanCallback.fragment.ssid), escape(scanCallback.fragment.password)))
                                writer.flush()
                                Log.w(scanCallback.fragment.TAG, "startConnectDevice()  wifi配置信息发送成功!!!")
                                scanCallback.fragment.rootView?.post { scanCallback.fragment.showResult(true, R.string.tips_device_connect_success) }
                            }
                        } catch (e: Exception) {
                            // The retry below reuses the writer. If the Socket constructor threw,
                            // writer is still null, so nothing is resent and the failure result is
                            // shown.
                            e.printStackTrace()
                            // 尝试重新发送一次

                            var connectSuccess = false
                            try {
                                Log.e(scanCallback.fragment.TAG, "startConnectDevice()  第一次WiFi数据发送失败,尝试再次发送")
                                try {
                                    Thread.sleep(150)
                                } catch (e1: Exception) {
                                    e1.printStackTrace()
                                }
                                if (writer != null) {
                                    writer.write(String.format("{'ssid':'%s','pwd':'%s'}", escape(scanCallback.fragment.ssid), escape(scanCallback.fragment.password)))
                                    writer.flush()
                                    Log.w(scanCallback.fragment.TAG, "startConnectDevice()  wifi配置信息发送成功!!!")
                                    scanCallback.fragment.rootView?.post { scanCallback.fragment.showResult(true, R.string.tips_device_connect_success) }
                                    connectSuccess = true
                                }
                            } catch (e1: Exception) {
                                e1.printStackTrace()
                            }


                            if (!connectSuccess) {
                                // 连接失败，网关ip没有通信的设备
                                Log.e(scanCallback.fragment.TAG, "startConnectDevice()  连接失败，无法与网关通信")
                                scanCallback.fragment.rootView?.post { scanCallback.fragment.showResult(false, R.string.tips_device_connect_failed) }
                            }
                        } finally {

                            // Runs on the worker thread whether sending succeeded or failed, and
                            // it runs before the streams are closed.
                            restoreNetwork()


                            // 关闭tcp连接
                            try {
                                writer?.close()
                            } catch (ee: Exception) {

                            }

                            try {
                                socket?.close()
                            } catch (ee: Exception) {

                            }
                        }


                    }).start()
                    return
                } else {
                    Log.w(scanCallback.fragment.TAG, "startConnectDevice()  没有连接到热点网络，等待连接...")
                    // A null connection info skips both the cleanup and the re-enable step for
                    // this run.
                    val currentWifiInfo = wifiHelper.connectionInfo
                    if (currentWifiInfo != null) {
                        val fragmentHelper = scanCallback.fragment.wifiHelper
                        if (fragmentHelper != null) {
                            val currentNetworkId = fragmentHelper.currentNetworkId
                            // Any other network the phone has joined is disabled and dropped so it
                            // cannot keep the phone away from the hotspot.
                            if (currentNetworkId != -1 && currentNetworkId != scanCallback.fragment.wifiConfig!!.networkId) {
                                scanCallback.fragment.wifiHelper?.mWifiManager?.disableNetwork(currentNetworkId)
                                scanCallback.fragment.wifiHelper?.mWifiManager?.disconnect()
                            }
                        }


                        // Re-enables the hotspot network on runs 0, 15, 30 and so on, which at 200
                        // ms spacing is every three seconds.
                        if (count % 15 == 0) {
                            Log.w(scanCallback.fragment.TAG, "startConnectDevice()  没有连接到热点网络，尝试再次连接连接...")
                            scanCallback.fragment.wifiHelper?.mWifiManager?.enableNetwork(scanCallback.fragment.wifiConfig!!.networkId, true)
                        }
                    }
                }

                // 150 runs at 200 ms give about 30 seconds before the task reports failure.
                count = count + 1

                // 这里是快速重试机制,时间间隔很短的
                if (count < 150) {
                    if (this.count > 0) {
                        scanCallback.fragment.handler.postDelayed(this, 200)
                    }
                } else {
                    Log.e(scanCallback.fragment.TAG, "startConnectDevice()  无法连接到热点网络")
                    scanCallback.fragment.showResult(false, R.string.tips_device_connect_failed)
                }


            }


            /**
             * Null input passes through as null.
             */
            private fun escape(value: String?): String? =
                value?.replace("\\", "\\\\")?.replace("'", "\\'")

            /**
             * Removes the hotspot network and re-enables the original one. Unlike onDestroyView,
             * it does not save the configuration and does not turn Wi-Fi off when there was no
             * original network.
             */
            private fun restoreNetwork() {
                wifiHelper.mWifiManager?.let {
                    it.removeNetwork(scanCallback.fragment.wifiConfig!!.networkId)
                }
                if (scanCallback.fragment.originalNetworkId != -1) {
                    wifiHelper.mWifiManager?.enableNetwork(scanCallback.fragment.originalNetworkId, true)
                }
            }
        }

    }


}
