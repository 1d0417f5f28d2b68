package com.velleza.smarthome.cylife.config;

import com.velleza.smartrobot.config.VellezaConfig;
import com.velleza.smartrobot.entity.VellezaUser;

/**
 * The smart-home part's view of the signed-in user.
 */
public class CyLifeManager {
    private static VellezaUser user;

    /**
     * Takes the user from the app's settings again (each process keeps its own copy).
     */
    public static void initUser() {
        user = VellezaConfig.getObject(VellezaConfig.Config.CurUser, VellezaUser.class);
    }

    public static VellezaUser getUser() {
        return user;
    }
}
