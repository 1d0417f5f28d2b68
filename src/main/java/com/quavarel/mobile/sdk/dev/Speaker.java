/*
 * Sends Wi-Fi credentials to a speaker through SpeakerBiz on a background executor and reports the
 * result through the optional callback. Unlike the switch commands, no availability or switch
 * status is updated from the reply.
 */
package com.quavarel.mobile.sdk.dev;

import com.quavarel.mobile.sdk.R;
import com.quavarel.mobile.sdk.callback.BrandCallback;
import com.quavarel.mobile.sdk.bean.DeviceType;
import com.quavarel.mobile.sdk.net.CommandResult;
import com.quavarel.mobile.sdk.ResourceUtil;
import com.quavarel.mobile.sdk.util.AsyncExecutor;

public class Speaker extends AbsSpeaker {

	private static final long serialVersionUID = 1L;

	public Speaker() {
		setType(DeviceType.SPEAKER);
	}

	public void configWifi(final String ssid, final String password, BrandCallback callback) {
		final BrandCallback bcall = callback;

		AsyncExecutor.execute(new Runnable() {

			@Override
			public void run() {
				if (bcall != null) {
					bcall.onStart();
				}

				CommandResult rt = SpeakerBiz.configWifi(Speaker.this, ssid, password);

				// With a null callback the result is discarded. Otherwise the network error,
				// rejected and success cases each produce exactly one callback.
				if (bcall != null) {
					if (rt.isNetworkError()) {
						bcall.onError(rt.code, ResourceUtil.getString(R.string.cy_network_error));
					} else if (!rt.isSuccess()) {
						bcall.onError(rt.code, rt.message);
					} else {
						bcall.onComplete();
					}
				}

			}
		});
	}
}
