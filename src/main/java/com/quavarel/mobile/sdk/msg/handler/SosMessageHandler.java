/*
 * Handles pushes of type "sos" by posting a notification with the push title and showing content
 * under the SOS action; it does nothing else.
 */
package com.quavarel.mobile.sdk.msg.handler;

import com.quavarel.mobile.sdk.NotificationDispatcher;
import com.quavarel.mobile.sdk.SdkManager;
import com.quavarel.mobile.sdk.video.ShareMsg;

/**
 * 家人发出的 SOS 求救推送（类型 "sos"）：通知栏提示
 */
public class SosMessageHandler implements MessageHandlerRegistry.MessageHandler {

	public static void register() {
		MessageHandlerRegistry.register("sos", new SosMessageHandler());
	}

	@Override
	public void handle(ShareMsg msg) {
		NotificationDispatcher.sendNotification(SdkManager.getContext(), "com.quavarel.mobile.Action_SOS_Message",
				msg.title, msg.getShowingMsgContent());
	}
}
