/*
 * Handles pushes of type "security_state_msg". A notification is sent first in every case. When
 * the push's dev_addr matches a dumb device known to DeviceMgr, an AlarmTriggerMsg is also built
 * and passed to SecurityMgr.notifyAlarmOccur.
 */
package com.quavarel.mobile.sdk.msg.handler;

import android.text.TextUtils;

import com.quavarel.mobile.sdk.NotificationDispatcher;
import com.quavarel.mobile.sdk.SdkManager;
import com.quavarel.mobile.sdk.dev.Device;
import com.quavarel.mobile.sdk.dev.DeviceMgr;
import com.quavarel.mobile.sdk.msg.AlarmTriggerMsg;
import com.quavarel.mobile.sdk.security.SecurityMgr;
import com.quavarel.mobile.sdk.util.DeviceInfo;
import com.quavarel.mobile.sdk.video.ShareMsg;

import java.util.Date;

/**
 * 安防报警的推送（类型 "security_state_msg"）：通知栏提示，并把报警交给 SecurityMgr 的监听者
 */
public class SecurityMessageHandler implements MessageHandlerRegistry.MessageHandler {

	public static void register() {
		MessageHandlerRegistry.register("security_state_msg", new SecurityMessageHandler());
	}

	@Override
	public void handle(ShareMsg msg) {
		NotificationDispatcher.sendNotification(SdkManager.getContext(), "com.quavarel.mobile.Action_Security_Message",
				msg.title, msg.getShowingMsgContent());
		// An unknown address still gives the notification but no alarm.
		Device dev = DeviceMgr.getDumbDeviceByAddr(msg.dev_addr);
		if (dev != null) {
			AlarmTriggerMsg alarm = new AlarmTriggerMsg();
			alarm.setDevId(dev.getId());
			alarm.setTitle(msg.title);
			alarm.setContent(msg.getShowingMsgContent());
			// create_time is preferred, and send_time is used only when create_time is empty. A
			// parsed time of 0 is treated as unknown and replaced by the current time.
			long time = DeviceInfo.parseTime(TextUtils.isEmpty(msg.create_time) ? msg.send_time : msg.create_time);
			alarm.setTime(time == 0 ? new Date() : new Date(time));
			SecurityMgr.notifyAlarmOccur(alarm);
		}
	}
}
