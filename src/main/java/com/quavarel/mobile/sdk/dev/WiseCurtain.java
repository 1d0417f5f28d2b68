/*
 * Models a smart curtain whose control methods each send one named command through the hub and
 * then update local state. Every public operation runs on AsyncExecutor. It builds the protocol
 * string from type and product code, sends the command with this device's address, id and product
 * code, and updates availability from the return code. It then reports through the callback:
 * network error, server error, or success. The shared fields openPercentage and switch status are
 * written from these background tasks. Callbacks may be null, and a non-null one gets onStart and
 * then exactly one of onError, onComplete or onSuccess.
 */
package com.quavarel.mobile.sdk.dev;

import com.quavarel.mobile.sdk.ErrorMessages;
import com.quavarel.mobile.sdk.R;
import com.quavarel.mobile.sdk.callback.BrandCallback;
import com.quavarel.mobile.sdk.callback.DataCallback;
import com.quavarel.mobile.sdk.bean.DeviceType;
import com.quavarel.mobile.sdk.net.CommandResult;
import com.quavarel.mobile.sdk.ResourceUtil;
import com.quavarel.mobile.sdk.util.DeviceCommander;
import com.quavarel.mobile.sdk.util.AsyncExecutor;
import com.quavarel.mobile.sdk.log.LogManager;

import org.json.JSONObject;

/**
 * 智能窗帘
 */
public class WiseCurtain extends DumbDevice implements IBeep {
	private static final long serialVersionUID = 1L;
	/**
	 * Only queryStatus (device value), open (100), close (0) and adjust (requested value) write
	 * this; pause leaves it untouched.
	 */
	private int openPercentage; // 开合百分比，大于等于10为open，否则认为是close

	public WiseCurtain() {
		setType(DeviceType.WISE_CURTAIN);
	}

	public int getOpenPercentage() {
		return openPercentage;
	}

	public void setOpenPercentage(int openPercentage) {
		this.openPercentage = openPercentage;
	}

	@Override
	public void queryStatus(final BrandCallback callback) {
		// Returns at once; the query and every callback run on the executor's thread, not the
		// caller's.
		AsyncExecutor.execute(new Runnable() {
			@Override
			public void run() {
				if (callback != null) {
					callback.onStart();
				}

				String cmd = DeviceCommander.getProtocol(getType(), getProductCode());
				CommandResult result = DeviceCommander.sendCommand(DeviceDataCenter.getHubDeviceId(), cmd, "query", "",
						getAddr(), getId(), getProductCode());
				// Availability is updated from the return code before any callback fires, so it
				// reflects failures as well as successes.
				setAvailableByRetCode(result.code);

				// Network errors are tested first so the caller gets a localized message instead
				// of result.message.
				if (result.isNetworkError()) {
					if (callback != null) {
						callback.onError(result.code, ResourceUtil.getString(R.string.cy_network_error));
					}
				} else if (!result.isSuccess()) {
					if (callback != null) {
						callback.onError(result.code, result.message);
					}
				} else {
					try {
						JSONObject data = (JSONObject) result.data;
						// A missing or non-integer "adjust" key, or data that is not a JSONObject,
						// throws before the field is assigned, so openPercentage keeps its old
						// value.
						openPercentage = data.getInt("adjust");
						// The same threshold as adjust: a reported 9 gives OFF, 10 gives ON.
						if (openPercentage < 10) {
							setSwitchStatus(SwitchStatus.OFF);
						} else {
							setSwitchStatus(SwitchStatus.ON);
						}
					} catch (Exception e) {
						if (callback != null) {
							callback.onError(600, "查询智能窗帘的状态解析出错");
						}
						// The early return keeps onComplete from following the parse error, so the
						// callback sees a single outcome.
						return;
					}

					if (callback != null) {
						callback.onComplete();
					}
				}
			}
		});
	}

	/**
	 * 窗帘开
	 * 
	 * @param callback
	 */
	public void open(final BrandCallback callback) {
		// Same request flow as queryStatus with the "open" command; no device value is read back.
		AsyncExecutor.execute(new Runnable() {
			@Override
			public void run() {
				if (callback != null) {
					callback.onStart();
				}

				String cmd = DeviceCommander.getProtocol(getType(), getProductCode());
				CommandResult result = DeviceCommander.sendCommand(DeviceDataCenter.getHubDeviceId(), cmd, "open", "",
						getAddr(), getId(), getProductCode());
				setAvailableByRetCode(result.code);

				if (result.isNetworkError()) {
					if (callback != null) {
						callback.onError(result.code, ResourceUtil.getString(R.string.cy_network_error));
					}
				} else if (!result.isSuccess()) {
					if (callback != null) {
						callback.onError(result.code, result.message);
					}
				} else {
					// The curtain is assumed fully open on success, without querying the device.
					openPercentage = 100;
					setSwitchStatus(SwitchStatus.ON);
					if (callback != null) {
						callback.onComplete();
					}
				}
			}
		});
	}

	/**
	 * 窗帘反转
	 * 
	 * @param callback
	 */
	public void reverse(final DataCallback<String> callback) {
		// Sends "opposite" and reports via DataCallback.onSuccess with a tips string rather than
		// onComplete.
		AsyncExecutor.execute(new Runnable() {
			@Override
			public void run() {
				if (callback != null) {
					callback.onStart();
				}

				String cmd = DeviceCommander.getProtocol(getType(), getProductCode());
				CommandResult result = DeviceCommander.sendCommand(DeviceDataCenter.getHubDeviceId(), cmd, "opposite",
						"", getAddr(), getId(), getProductCode());
				setAvailableByRetCode(result.code);

				if (result.isNetworkError()) {
					if (callback != null) {
						callback.onError(result.code, ResourceUtil.getString(R.string.cy_network_error));
					}
				} else if (!result.isSuccess()) {
					if (callback != null) {
						callback.onError(result.code, result.message);
					}
				} else {
					String tips = ResourceUtil.getString(R.string.cy_tips_operate_successed); // 默认tips，svc_ret非0时替换为错误信息
					try {
						JSONObject data = (JSONObject) result.data;
						// A reply without svc_ret, or with svc_ret 0, keeps the default success
						// tips.
						if (data.has("svc_ret")) {
							int svc_ret = data.getInt("svc_ret");
							if (svc_ret != 0) {
								// A non-zero svc_ret is turned into a message by ErrorMessages,
								// with the generic error text passed as the single-element
								// argument array.
								tips = ErrorMessages.getMessage(svc_ret,
										new String[] { ResourceUtil.getString(R.string.cy_tips_error) });
							}
						}
					} catch (Exception e) {
						// Parse problems are only logged; the caller still receives onSuccess with
						// whatever tips was set by then.
						LogManager.error("WiseCurtain", e);
					}
					if (callback != null) {
						callback.onSuccess(tips);
					}
				}
			}
		});
	}

	/**
	 * 初始化窗帘
	 * 
	 * @param callback
	 */
	public void init(final DataCallback<String> callback) {
		// Same flow and svc_ret handling as reverse, with the "init" command; openPercentage and
		// switch status are not touched.
		AsyncExecutor.execute(new Runnable() {
			@Override
			public void run() {
				if (callback != null) {
					callback.onStart();
				}

				String cmd = DeviceCommander.getProtocol(getType(), getProductCode());
				CommandResult result = DeviceCommander.sendCommand(DeviceDataCenter.getHubDeviceId(), cmd, "init", "",
						getAddr(), getId(), getProductCode());
				setAvailableByRetCode(result.code);

				if (result.isNetworkError()) {
					if (callback != null) {
						callback.onError(result.code, ResourceUtil.getString(R.string.cy_network_error));
					}
				} else if (!result.isSuccess()) {
					if (callback != null) {
						callback.onError(result.code, result.message);
					}
				} else {
					String tips = ResourceUtil.getString(R.string.cy_tips_operate_successed); // 默认tips，svc_ret非0时替换为错误信息
					try {
						JSONObject data = (JSONObject) result.data;
						if (data.has("svc_ret")) {
							int svc_ret = data.getInt("svc_ret");
							if (svc_ret != 0) {
								tips = ErrorMessages.getMessage(svc_ret,
										new String[] { ResourceUtil.getString(R.string.cy_tips_error) });
							}
						}
					} catch (Exception e) {
						LogManager.error("WiseCurtain", e);
					}
					if (callback != null) {
						callback.onSuccess(tips);
					}
				}
			}
		});
	}

	/**
	 * 开启窗帘手拉
	 * 
	 * @param callback
	 */
	public void enableHandPull(final DataCallback<String> callback) {
		// Same flow as reverse with the "manu" command; it changes no local state.
		AsyncExecutor.execute(new Runnable() {
			@Override
			public void run() {
				if (callback != null) {
					callback.onStart();
				}

				String cmd = DeviceCommander.getProtocol(getType(), getProductCode());
				CommandResult result = DeviceCommander.sendCommand(DeviceDataCenter.getHubDeviceId(), cmd, "manu", "",
						getAddr(), getId(), getProductCode());
				setAvailableByRetCode(result.code);

				if (result.isNetworkError()) {
					if (callback != null) {
						callback.onError(result.code, ResourceUtil.getString(R.string.cy_network_error));
					}
				} else if (!result.isSuccess()) {
					if (callback != null) {
						callback.onError(result.code, result.message);
					}
				} else {
					String tips = ResourceUtil.getString(R.string.cy_tips_operate_successed); // 默认tips，svc_ret非0时替换为错误信息
					try {
						JSONObject data = (JSONObject) result.data;
						if (data.has("svc_ret")) {
							int svc_ret = data.getInt("svc_ret");
							if (svc_ret != 0) {
								tips = ErrorMessages.getMessage(svc_ret,
										new String[] { ResourceUtil.getString(R.string.cy_tips_error) });
							}
						}
					} catch (Exception e) {
						LogManager.error("WiseCurtain", e);
					}
					if (callback != null) {
						callback.onSuccess(tips);
					}
				}
			}
		});
	}

	/**
	 * 关闭窗帘手拉
	 * 
	 * @param callback
	 */
	public void disableHandPull(final DataCallback<String> callback) {
		// Same flow as reverse with the "auto" command; it changes no local state.
		AsyncExecutor.execute(new Runnable() {
			@Override
			public void run() {
				if (callback != null) {
					callback.onStart();
				}

				String cmd = DeviceCommander.getProtocol(getType(), getProductCode());
				CommandResult result = DeviceCommander.sendCommand(DeviceDataCenter.getHubDeviceId(), cmd, "auto", "",
						getAddr(), getId(), getProductCode());
				setAvailableByRetCode(result.code);

				if (result.isNetworkError()) {
					if (callback != null) {
						callback.onError(result.code, ResourceUtil.getString(R.string.cy_network_error));
					}
				} else if (!result.isSuccess()) {
					if (callback != null) {
						callback.onError(result.code, result.message);
					}
				} else {
					String tips = ResourceUtil.getString(R.string.cy_tips_operate_successed); // 默认tips，svc_ret非0时替换为错误信息
					try {
						JSONObject data = (JSONObject) result.data;
						if (data.has("svc_ret")) {
							int svc_ret = data.getInt("svc_ret");
							if (svc_ret != 0) {
								tips = ErrorMessages.getMessage(svc_ret,
										new String[] { ResourceUtil.getString(R.string.cy_tips_error) });
							}
						}
					} catch (Exception e) {
						LogManager.error("WiseCurtain", e);
					}
					if (callback != null) {
						callback.onSuccess(tips);
					}
				}
			}
		});
	}

	/**
	 * 窗帘关
	 * 
	 * @param callback
	 */
	public void close(final BrandCallback callback) {
		// Mirror of open with the "close" command.
		AsyncExecutor.execute(new Runnable() {
			@Override
			public void run() {
				if (callback != null) {
					callback.onStart();
				}

				String cmd = DeviceCommander.getProtocol(getType(), getProductCode());
				CommandResult result = DeviceCommander.sendCommand(DeviceDataCenter.getHubDeviceId(), cmd, "close", "",
						getAddr(), getId(), getProductCode());
				setAvailableByRetCode(result.code);

				if (result.isNetworkError()) {
					if (callback != null) {
						callback.onError(result.code, ResourceUtil.getString(R.string.cy_network_error));
					}
				} else if (!result.isSuccess()) {
					if (callback != null) {
						callback.onError(result.code, result.message);
					}
				} else {
					// Fully closed is assumed on success: 0 is below the threshold of 10, matching
					// OFF.
					openPercentage = 0;
					setSwitchStatus(SwitchStatus.OFF);
					if (callback != null) {
						callback.onComplete();
					}
				}
			}
		});
	}

	/**
	 * 窗帘停
	 * 
	 * @param callback
	 */
	public void pause(final BrandCallback callback) {
		// Sends "stop"; since the stopping position is unknown locally, success changes neither
		// openPercentage nor switch status.
		AsyncExecutor.execute(new Runnable() {
			@Override
			public void run() {
				if (callback != null) {
					callback.onStart();
				}

				String cmd = DeviceCommander.getProtocol(getType(), getProductCode());
				CommandResult result = DeviceCommander.sendCommand(DeviceDataCenter.getHubDeviceId(), cmd, "stop", "",
						getAddr(), getId(), getProductCode());
				setAvailableByRetCode(result.code);

				if (result.isNetworkError()) {
					if (callback != null) {
						callback.onError(result.code, ResourceUtil.getString(R.string.cy_network_error));
					}
				} else if (!result.isSuccess()) {
					if (callback != null) {
						callback.onError(result.code, result.message);
					}
				} else {
					if (callback != null) {
						callback.onComplete();
					}
				}
			}
		});
	}

	/**
	 * 窗帘调整开合
	 * 
	 * @param adjustPercentage
	 *            开合百分比
	 * @param callback
	 */
	public void adjust(final int adjustPercentage, final BrandCallback callback) {
		AsyncExecutor.execute(new Runnable() {
			@Override
			public void run() {
				if (callback != null) {
					callback.onStart();
				}

				String cmd = DeviceCommander.getProtocol(getType(), getProductCode());
				// The value travels as a "key:value" parameter, e.g. 40 becomes "adjust:40"; the
				// value is sent as given, with no range check here.
				CommandResult result = DeviceCommander.sendCommand(DeviceDataCenter.getHubDeviceId(), cmd, "adjust",
						"adjust:" + adjustPercentage, getAddr(), getId(), getProductCode());
				setAvailableByRetCode(result.code);

				if (result.isNetworkError()) {
					if (callback != null) {
						callback.onError(result.code, ResourceUtil.getString(R.string.cy_network_error));
					}
				} else if (!result.isSuccess()) {
					if (callback != null) {
						callback.onError(result.code, result.message);
					}
				} else {
					// As open and close do, the requested value is kept without querying the device.
					openPercentage = adjustPercentage;
					// Uses the queryStatus threshold: adjust(5) leaves the switch OFF, adjust(10)
					// turns it ON.
					if (adjustPercentage < 10) {
						setSwitchStatus(SwitchStatus.OFF);
					} else {
						setSwitchStatus(SwitchStatus.ON);
					}

					if (callback != null) {
						callback.onComplete();
					}
				}
			}
		});
	}

	@Override
	public boolean isDeviceStatusDependSwitchStatus() {
		// Always false for curtains; their switch status is only derived from openPercentage.
		return false;
	}

	@Override
	public void beep(final BrandCallback callback) {
		// Delegates to DeviceCommander.beep with this device; threading and callback handling are
		// decided there.
		DeviceCommander.beep(this, callback);
	}

}
