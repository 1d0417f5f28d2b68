/*
 * Handles pushes of type "10". It copies the push fields into a DumbDevFoundMsg and wraps it as a
 * one-element list in a Bundle under "DumbDevFoundMsgList" for the notification. It then hands the
 * same object to DeviceMgr's listeners. register() must run before such pushes arrive, otherwise
 * they reach the common handler instead.
 */
package com.quavarel.mobile.sdk.msg.handler;

import android.os.Bundle;

import com.quavarel.mobile.sdk.NotificationDispatcher;
import com.quavarel.mobile.sdk.SdkManager;
import com.quavarel.mobile.sdk.dev.DeviceMgr;
import com.quavarel.mobile.sdk.msg.DumbDevFoundMsg;
import com.quavarel.mobile.sdk.util.DeviceInfo;
import com.quavarel.mobile.sdk.video.ShareMsg;

import java.util.ArrayList;

/**
 * 发现新设备的推送（类型 "10"）：通知栏提示，并告诉设备管理的监听者
 */
public class NewDeviceMessageHandler implements MessageHandlerRegistry.MessageHandler {

	public static void register() {
		MessageHandlerRegistry.register("10", new NewDeviceMessageHandler());
	}

	@Override
	public void handle(ShareMsg msg) {
		DumbDevFoundMsg devMsg = new DumbDevFoundMsg();
		devMsg.setTransId(msg.trans_id);
		devMsg.setDevName(msg.dev_name);
		devMsg.setDevType(msg.dev_type);
		// Integer.parseInt throws NumberFormatException on a null, empty or non-numeric product
		// code, which ends handle before any notification is sent.
		devMsg.setProductCode(Integer.parseInt(msg.product_code));
		devMsg.setChipId(msg.chip_id);
		devMsg.setTitle(msg.title);
		devMsg.setContent(msg.getShowingMsgContent());
		devMsg.setTime(DeviceInfo.parseDate(msg.send_time));
		devMsg.devAddr = msg.dev_addr;
		ArrayList<DumbDevFoundMsg> found = new ArrayList<DumbDevFoundMsg>();
		found.add(devMsg);
		Bundle bundle = new Bundle();
		bundle.putParcelableArrayList("DumbDevFoundMsgList", found);
		NotificationDispatcher.sendNotification(SdkManager.getContext(), "com.quavarel.mobile.Action_NewDevice_Message",
				msg.title, msg.getShowingMsgContent(), bundle);
		DeviceMgr.notifyNewDevFoundMsgReceived(devMsg);
	}
}
