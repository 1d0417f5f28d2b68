/*
 * Sends an "open" command for this lock on a background executor and reports the outcome through
 * the optional BrandCallback. The command name comes from DeviceCommander.getProtocol and is
 * routed through the hub device id with this lock's address, id and product code.
 */
package com.quavarel.mobile.sdk.dev;

import com.quavarel.mobile.sdk.R;
import com.quavarel.mobile.sdk.callback.BrandCallback;
import com.quavarel.mobile.sdk.bean.DeviceType;
import com.quavarel.mobile.sdk.net.CommandResult;
import com.quavarel.mobile.sdk.ResourceUtil;
import com.quavarel.mobile.sdk.util.DeviceCommander;
import com.quavarel.mobile.sdk.util.AsyncExecutor;

public class SmartLock extends DumbDevice {

	private static final long serialVersionUID = 1L;

	public SmartLock() {
		setType(DeviceType.SMART_LOCK);
	}

	/**
	 * 开锁
	 */
	public void open(BrandCallback callback) {
		final BrandCallback bcall = callback;

		AsyncExecutor.execute(new Runnable() {

			@Override
			public void run() {
				if (bcall != null) {
					bcall.onStart();
				}

				String commandName = DeviceCommander.getProtocol(
						getType(), getProductCode());

				CommandResult rt = DeviceCommander.sendCommand(DeviceDataCenter.getHubDeviceId(),
						commandName, "open", "",
						getAddr(), getId(),
						getProductCode());

				// Availability is recorded from the return code before the error checks, so failed
				// replies also update it.
				setAvailableByRetCode(rt.code);

				if (rt.isNetworkError()) {
					if (bcall != null) {
						bcall.onError(rt.code, ResourceUtil.getString(R.string.cy_network_error));
					}

					return;
				}

				if (!rt.isSuccess()) {
					if (bcall != null) {
						bcall.onError(rt.code, rt.message);
					}

					return;
				}

				// The switch status changes only after a successful reply; a network error or a
				// rejected command leaves the previous status in place.
				setSwitchStatus(SwitchStatus.ON);

				if (bcall != null) {
					bcall.onComplete();
				}
			}
		});

	}
}
