/*
 * Routes pushed messages to their handlers. onMessage first passes each typed message to
 * ShareMsgDataCenter, then looks up a handler by the message's type string in a shared map and
 * falls back to the common handler. Handlers are added through register(type, handler); the common
 * notification handler exists only after the no-argument register() has run.
 */
package com.quavarel.mobile.sdk.msg.handler;

import com.quavarel.mobile.sdk.NotificationDispatcher;
import com.quavarel.mobile.sdk.SdkManager;
import com.quavarel.mobile.sdk.msg.ShareMsgDataCenter;
import com.quavarel.mobile.sdk.video.ShareMsg;

import java.util.HashMap;
import java.util.Map;

/**
 * 推送消息的入口：每条消息先经 ShareMsgDataCenter 保存并分发给监听者，再交给按消息类型登记的处理者；
 * 没有处理者的类型作为普通消息显示到通知栏。
 */
public class MessageHandlerRegistry {

	/**
	 * 一类推送消息的处理者
	 */
	public interface MessageHandler {
		void handle(ShareMsg msg);
	}

	private static final Map<String, MessageHandler> handlers = new HashMap<String, MessageHandler>();

	/**
	 * Stays null until register() is called; until then a message of an unregistered type is only
	 * dispatched, not shown.
	 */
	private static MessageHandler commonHandler;

	/**
	 * Installs the handler for message types nobody registered: a common notification.
	 */
	public static void register() {
		commonHandler = new MessageHandler() {
			@Override
			public void handle(ShareMsg msg) {
				NotificationDispatcher.sendNotification(SdkManager.getContext(),
						"com.quavarel.mobile.Action_Common_Message", msg.title, msg.getShowingMsgContent());
			}
		};
	}

	public static void register(String type, MessageHandler handler) {
		synchronized (handlers) {
			handlers.put(type, handler);
		}
	}

	/**
	 * Hands one pushed message on; a message without a type is dropped.
	 */
	public static void onMessage(ShareMsg msg) {
		if (msg == null || msg.type == null) {
			return;
		}
		ShareMsgDataCenter.dispatch(msg);
		MessageHandler handler;
		// The lookup takes the same lock as register, so it never reads the map in the middle of a
		// put.
		synchronized (handlers) {
			handler = handlers.get(msg.type);
		}
		if (handler == null) {
			handler = commonHandler;
		}
		if (handler != null) {
			handler.handle(msg);
		}
	}
}
