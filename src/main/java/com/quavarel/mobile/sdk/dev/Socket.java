/*
 * Switches a socket on or off and makes it beep. open and close run the same sequence on a
 * background executor: onStart, then the command is sent through the hub, availability is recorded
 * from the return code, and finally onError or onComplete is called. The switch status is set to
 * ON or OFF only after success, and a null callback is allowed at every step.
 */
package com.quavarel.mobile.sdk.dev;

import com.quavarel.mobile.sdk.R;
import com.quavarel.mobile.sdk.callback.BrandCallback;
import com.quavarel.mobile.sdk.bean.DeviceType;
import com.quavarel.mobile.sdk.net.CommandResult;
import com.quavarel.mobile.sdk.ResourceUtil;
import com.quavarel.mobile.sdk.util.DeviceCommander;
import com.quavarel.mobile.sdk.util.AsyncExecutor;

public class Socket extends DumbDevice implements IBeep {

	private static final long serialVersionUID = 1L;

	public Socket() {
		setType(DeviceType.SOCKET);
	}

	/**
	 * 打开插座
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

				setAvailableByRetCode(rt.code);

				// Network errors report a localized resource string instead of the server's
				// message, which is used for other failures.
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

				setSwitchStatus(SwitchStatus.ON);

				if (bcall != null) {
					bcall.onComplete();
				}
			}
		});

	}

	/**
	 * 关闭插座
	 */
	public void close(BrandCallback callback) {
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
						commandName, "close", "",
						getAddr(), getId(),
						getProductCode());

				// setAvailableByRetCode runs whatever the outcome, so a "close" that fails still
				// refreshes availability.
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

				// OFF is stored only after the device accepts the command.
				setSwitchStatus(SwitchStatus.OFF);

				if (bcall != null) {
					bcall.onComplete();
				}
			}
		});

	}

	/**
	 * 蜂鸣器
	 */
	@Override
	public void beep(BrandCallback callback) {
		// The device and callback are passed straight to DeviceCommander.beep; this method submits
		// nothing to the executor itself.
		DeviceCommander.beep(this, callback);
	}

}
