/*
 * Stand-in for the IM and video-call SDK (com.yzx / com.yzxtcp, not served; a calling service):
 * only the members this app calls. Pass-through data goes to the other end over loopback.
 */
package com.yzxtcp;

import com.yzxtcp.data.UcsReason;
import com.yzxtcp.listener.ILoginListener;
import com.yzxtcp.listener.OnSendTransRequestListener;
import com.yzxtcp.tools.tcp.ServiceLink;
import com.yzxtcp.tools.tcp.packet.common.UCSTransStock;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The connection to the calling service: who is logged in, the login listeners (each hears every
 * login until it removes itself) and the data passed through to other users (ServiceLink).
 */
public class UCSManager {
    public static final int LOGIN_OK = 300107;
    public static final int LOGIN_BAD_TOKEN = 300106;
    public static final int NOT_CONNECTED = 300318;
    public static final int NOT_DELIVERED = 300319;

    private static final List<ILoginListener> loginListeners = new CopyOnWriteArrayList<>();
    private static volatile String userId;

    /**
     * Logs in the user a token belongs to (null when the token is unknown) and tells every login
     * listener the outcome.
     */
    public static void login(String tokenUserId, ILoginListener listener) {
        if (listener != null && !loginListeners.contains(listener)) {
            loginListeners.add(listener);
        }
        userId = tokenUserId;
        UcsReason reason = tokenUserId != null ? new UcsReason(LOGIN_OK, "login ok")
                : new UcsReason(LOGIN_BAD_TOKEN, "unknown token");
        for (ILoginListener l : loginListeners) {
            l.onLogin(reason);
        }
    }

    /** Logs out and forgets the login listeners. */
    public static void logout() {
        userId = null;
        loginListeners.clear();
    }

    public static void removeLoginListener(ILoginListener listener) {
        loginListeners.remove(listener);
    }

    public static boolean isConnected() {
        return userId != null;
    }

    /** The logged-in user's id, or null. */
    public static String getUserId() {
        return userId;
    }

    /**
     * Passes the data to the target user; the listener hears on the main thread whether it got
     * there. It fails at once when nobody is logged in.
     */
    public static void sendTransData(final String targetId, UCSTransStock stock, final OnSendTransRequestListener listener) {
        if (!isConnected()) {
            if (listener != null) {
                listener.onError(NOT_CONNECTED, "not connected");
            }
            return;
        }
        final String data = stock.onTranslate();
        ServiceLink.send(new ServiceLink.Reply() {
            @Override
            public void onReply(String reply) {
                if (listener == null) {
                    return;
                }
                if ("OK".equals(reply)) {
                    listener.onSuccess(targetId, data);
                } else {
                    listener.onError(NOT_DELIVERED, "not delivered");
                }
            }
        }, "DATA", userId, targetId, data);
    }
}
