/*
 * Shows the users bound to one device in a pull-to-refresh list, wrapped in a loading layout that
 * switches between content, empty and error states. onCreateView reads the serial number and any
 * saved user list from saved state or the arguments, builds a fresh adapter, and either shows the
 * held data or calls onRefresh. onRefresh fetches the bound users, records the entry flagged
 * IsMain in the application extras, removes it from the list and shows the rest. Each row has an
 * unbind button and an authorize switch; both ask through showConfirmDialog before sending a
 * request.
 */
package com.velleza.smartrobot.fragment;

import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import retrofit2.Call;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.velleza.smartrobot.R;
import com.velleza.smartrobot.activity.BaseActivity;
import com.velleza.smartrobot.config.Api;
import com.velleza.smartrobot.config.VellezaApplication;
import com.velleza.smartrobot.config.ResponseType;
import com.velleza.smartrobot.entity.Device_Bind;
import com.velleza.smartrobot.utils.BaseRequester;
import com.velleza.smartrobot.utils.FontTagHandler;
import com.velleza.smartrobot.utils.RequestParams;
import com.velleza.smartrobot.utils.ToastUtils;
import com.velleza.smartrobot.utils.ViewUtils;
import com.velleza.smartrobot.view.SlideSwitch;
import com.weavey.loading.lib.LoadingLayout;

import java.util.ArrayList;
import java.util.List;

/** 描述：设备的绑定用户列表页面 */
public class BindUserListFragment extends BaseFragment implements
		SwipeRefreshLayout.OnRefreshListener, LoadingLayout.OnReloadListener {
	private SwipeRefreshLayout swipeRefreshLayout;
	private LoadingLayout loadingLayout;
	private RecyclerView recyclerView;
	/**
	 * Kept on the fragment rather than the view, so when the view is rebuilt while this instance
	 * survives, the old adapter's data can be moved into a new adapter bound to the new
	 * RecyclerView.
	 */
	private BaseQuickAdapter<Device_Bind, BaseViewHolder> bindUserAdapter = null;
	/**
	 * Comes first from the arguments or saved state; onRefresh overwrites it with the IsMain
	 * entry's Serialnumber, and that value is what the next request and the saved state use.
	 */
	private String serialNumber;// 设备编号
	/**
	 * Holds the last response with the IsMain entry removed; because onSaveInstanceState casts it
	 * to ArrayList, it must be an ArrayList or null.
	 */
	private List<Device_Bind> bindUsers;

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// These keys must match the ones read back in onCreateView and the ones put into the
		// arguments.
		outState.putString("Serialnumber", serialNumber);
		outState.putParcelableArrayList("BindUsers",
				(ArrayList<? extends Parcelable>) bindUsers);
	}

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
			@Nullable Bundle savedInstanceState) {
		((BaseActivity) activity).getRightRipple().setVisibility(View.GONE);
		rootView = inflater.inflate(R.layout.fragment_device_list, null);
		// The inflated layout's root is cast directly, so the root element of fragment_device_list
		// must be a SwipeRefreshLayout.
		swipeRefreshLayout = (SwipeRefreshLayout) rootView;
		loadingLayout = (LoadingLayout) ViewUtils
				.findChildView(rootView, R.id.mLoadingLayout);
		recyclerView = (RecyclerView) ViewUtils
				.findChildView(rootView, R.id.mRecyclerView);
		recyclerView.setLayoutManager(new LinearLayoutManager(activity));
		recyclerView.setItemAnimator(new DefaultItemAnimator());
		// Applied only on first creation; a view restored from saved state skips this status.
		if (savedInstanceState == null) {
			loadingLayout.setStatus(4);
		}
		loadingLayout.setEmptyImage(R.drawable.contact_placehold);
		loadingLayout.setErrorImage(R.drawable.contact_placehold);

		if (savedInstanceState == null) {
			// With no saved state the arguments stand in, so they must be set, because the bundle
			// is read straight after without a null check.
			savedInstanceState = getArguments();
		}
		serialNumber = savedInstanceState.getString("Serialnumber");
		// Absent in the arguments on first open, which gives null and leads to the onRefresh call
		// below.
		bindUsers = savedInstanceState.getParcelableArrayList("BindUsers");

		// 首次加载 或 重建则重新生成适配器
		if (bindUserAdapter == null || bindUserAdapter.getData() == null
				|| bindUserAdapter.getData().isEmpty()) {
			// Reached on first creation or when the held adapter has no rows; a request is sent
			// only if the restored list is empty as well.
			bindUserAdapter = createAdapter();
			bindUserAdapter.bindToRecyclerView(recyclerView);
			// 首次加载还未得到绑定用户列表，则加载一次
			if (bindUsers == null || bindUsers.isEmpty()) {
				onRefresh();
			} else {
				// 重新打开界面后
				bindUserAdapter.setNewData(bindUsers);
				loadingLayout.setStatus(0);
			}
		} else {
			// 主FRAGMENT重建后并且此FRAGMENT尚未销毁的情况
			List<Device_Bind> deviceList = bindUserAdapter.getData();
			// Example: the old adapter held 3 users, so the new adapter gets the same 3 rows with
			// no request and the content status.
			bindUserAdapter = createAdapter();
			bindUserAdapter.bindToRecyclerView(recyclerView);
			bindUserAdapter.setNewData(deviceList);
			loadingLayout.setStatus(0);
		}
		// Set after every branch because each branch installs a new adapter that would not carry
		// an earlier setting.
		bindUserAdapter.openLoadAnimation(4);

		swipeRefreshLayout.setColorSchemeColors(Color.rgb(47, 223, 189));
		swipeRefreshLayout.setOnRefreshListener(this);
		// The swipe gesture and the reload action of the loading layout both lead to onRefresh.
		loadingLayout.setOnReloadListener(this);
		return rootView;
	}

	@Override
	public void onRefresh() {
		helper.executeRequest(Api.R_GetBindUsersBySerialnumber_V1,
				new BaseRequester(activity) {
					@Override
					public Call createRequest(
							Api method,
							@ResponseType Class responseType,
							RequestParams requestParams) {
						// onResult casts the parsed result to List<Device_Bind>, so the response
						// must parse into that shape.
						requestParams.setResultType(true, Device_Bind.class);
						// The body is built by plain formatting, so serialNumber goes into the
						// quoted value exactly as stored.
						return settings
								.request(method.name(),
										false,
										String.format(
												"{'Serialnumber':'%s'}",
												serialNumber),
										responseType, requestParams);
					}

					@Override
					public void onError(Throwable throwable) {
						logger.error("onRefresh()", "加载设备的绑定用户失败");
						swipeRefreshLayout.setRefreshing(false);
						// Only the status changes here; the adapter keeps whatever rows it showed
						// before.
						loadingLayout.setStatus(2);
					}

					@Override
					public void onResult(Object obj, boolean isSuccess) {
						swipeRefreshLayout.setRefreshing(false);
						bindUsers = (List<Device_Bind>) obj;
						if (bindUsers != null) {
							// Example: users [A, B(main), C] give mainPos 1, so serialNumber
							// becomes B's, B's login is stored under B's serial, and [A, C] is
							// shown. With no IsMain entry mainPos ends at the size and nothing is
							// removed.
							int mainPos = 0;
							for (Device_Bind bindUser : bindUsers) {
								if (bindUser.IsMain) {
									serialNumber = bindUser.Serialnumber;
									// 保存主设备编号和登录名
									VellezaApplication.getInstance().extras.put(
											bindUser.Serialnumber,
											bindUser.LoginName);
									break;
								}
								++mainPos;
							}
							if (mainPos < bindUsers.size()) {
								bindUsers.remove(mainPos);
							}
						}
						// A null or empty result sets status 1 without clearing the adapter, so
						// older rows stay in it.
						if (bindUsers != null && bindUsers.size() > 0) {
							loadingLayout.setStatus(0);
							bindUserAdapter.setNewData(bindUsers);
						} else {
							loadingLayout.setStatus(1);
						}
					}
				});
	}

	@Override
	public void onReload(View v) {
		onRefresh();
	}

	/** 绑定用户适配器 */
	private BaseQuickAdapter<Device_Bind, BaseViewHolder> createAdapter() {
		return new BaseQuickAdapter<Device_Bind, BaseViewHolder>(
				R.layout.rv_item_bind_user) {
			@Override
			protected void convert(BaseViewHolder helper, Device_Bind item) {
				// Called for each row as it is bound.
				bindItem(helper, item);
			}

			/** 绑定项数据 */
			protected void bindItem(BaseViewHolder helper,
					final Device_Bind bind) {
				// 绑定设备
				helper.setText(
						R.id.tv_bind_device,
						String.format(activity.getString(R.string.html_bind_device1),
								16, bind.Serialnumber));
				// 绑定用户
				helper.setText(
						R.id.tv_bind_user,
						Html.fromHtml(
								String.format(activity.getString(R.string.html_bind_user),
										"#BFC4D6", 16, bind.LoginName), null,
								new FontTagHandler(activity)));
				// 解绑按钮
				helper.setOnClickListener(R.id.btn_unbind, new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Unbinding waits for the OK button; the null cancel action means Cancel
						// just closes the dialog.
						showConfirmDialog(Api.R_UnBindDevice_V1, new Runnable() {
							@Override
							public void run() {
								unbindDevice(bind);
							}
						}, null);
					}
				});
				((BaseActivity) activity).lifecycle.styleFor(R.id.btn_unbind,
						helper.getView(R.id.btn_unbind));
				SlideSwitch btnAuthorize = helper.getView(R.id.switch_authorize);
				// A final copy so the listener and request callbacks below can reach the row's
				// switch.
				final SlideSwitch switchView = btnAuthorize;
				// 授权开关状态
				switchView.setStateWithoutNoListener(bind.IsEnable);
				// bind.IsEnable changes only after a confirmed success, so each revert below puts
				// the switch back to the last value the server accepted, and the check at the top
				// of toggled ignores calls that match it.
				switchView.setSlideListener(new SlideSwitch.SlideListener() {
					@Override
					public void toggled(View v, final boolean isActivate) {
						// 设置值和当前的开关状态一样，则不处理
						if (isActivate == bind.IsEnable) return;
						// 授权提示
						showConfirmDialog(Api.R_UpdateBindDeviceEnable_V1,
								new Runnable() {
									@Override
									public void run() {
										// 操作
										BindUserListFragment.this.helper.executeRequest(Api.R_UpdateBindDeviceEnable_V1,
												new BaseRequester(activity) {
													@Override
													public Call createRequest(
															Api method,
															@ResponseType Class responseType,
															RequestParams requestParams) {
														// The reply is read as text; onResult branches on
														// its first non-blank character.
														requestParams.setResultType(false, String.class);
														return settings
																.request(method
																		.name(),
																		false,
																		String.format(
																				"{'LoginName':'%s','Serialnumber':'%s','IsEnable':%s}",
																				bind.LoginName,
																				bind.Serialnumber,
																				isActivate),
																		responseType,
																		requestParams);
													}

													@Override
													public void onError(
															Throwable throwable) {
														ToastUtils.showShortToastRes(activity, R.string.tips_operate_failed);
														// A transport error leaves bind.IsEnable unchanged
														// and puts the switch back.
														switchView.setStateWithoutNoListener(bind.IsEnable);
													}

													@Override
													public void onResult(
															Object obj,
															boolean isSuccess) {
														// Only results with isSuccess set are read. Any
														// other result counts as a failure and reverts the
														// switch.
														if (isSuccess) {
															// Example: a reply of " 4" trims to "4" and counts
															// as success, storing the new state; "1" shows the
															// failure toast and reverts.
															switch (obj.toString()
																	.trim()
																	.charAt(0)) {
																case '4':
																	bind.setIsEnable(isActivate);
																	ToastUtils.showShortToastRes(activity, R.string.tips_operate_successed);
																	break;
																default:
																	ToastUtils.showShortToastRes(activity, R.string.tips_operate_failed);
																	switchView.setStateWithoutNoListener(bind.IsEnable);
																	break;
															}
														} else {
															switchView.setStateWithoutNoListener(bind.IsEnable);
															ToastUtils.showShortToastRes(activity, R.string.tips_operate_failed);
														}
													}
												});
									}
								}, new Runnable() {
									@Override
									public void run() {
										// Cancelling the dialog reverts the switch, since the user
										// already slid it before confirming.
										switchView.setStateWithoutNoListener(bind.IsEnable);
									}
								});
					}
				});
			}
		};
	}

	/** 显示确认对话框 */
	private void showConfirmDialog(Api requestID, final Runnable okAction,
	                               final Runnable cancelAction) {
		// Only the two request ids used in this class pick a message; any other id leaves msgId at
		// 0.
		int msgId = 0;
		switch (requestID) {
		case R_UnBindDevice_V1:
			msgId = R.string.tips_can_not_control_the_device_after_unbind;
			break;
		case R_UpdateBindDeviceEnable_V1:
			msgId = R.string.tips_do_authorize;
			break;
		}
		AlertDialog myDialog = new AlertDialog.Builder(activity)
				.setTitle(R.string.tips)
				.setPositiveButton(R.string.ok,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
								if (okAction != null) okAction.run();
							}
						})
				.setNegativeButton(R.string.cancel,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
								if (cancelAction != null) cancelAction.run();
							}
						}).setMessage(msgId).create();
		// The dialog can be closed only through its buttons, so a cancel action such as the switch
		// revert is never skipped by a back press or an outside tap.
		myDialog.setCanceledOnTouchOutside(false);
		myDialog.setCancelable(false);
		// The application instance receives the show event of every confirmation dialog.
		myDialog.setOnShowListener(VellezaApplication.getInstance());
		myDialog.show();
	}

	/** 解绑设备 */
	private void unbindDevice(final Device_Bind bind) {
		helper.executeRequest(Api.R_UnBindDevice_V1, new BaseRequester(activity) {
			@Override
			public Call createRequest(Api method,
			                             @ResponseType Class responseType, RequestParams requestParams) {
				// The reply is read as text, and only its first non-blank character decides the
				// outcome.
				requestParams.setResultType(false, String.class);
				return settings
						.request(method.name(),
								false,
								String.format("{'LoginName':'%s','Serialnumber':'%s'}",
										bind.LoginName, bind.Serialnumber),
								responseType, requestParams);
			}

			@Override
			public void onError(Throwable throwable) {
				ToastUtils.showShortToastRes(activity, R.string.tips_operate_failed);
			}

			@Override
			public void onResult(Object obj, boolean isSuccess) {
				// Only results with isSuccess set are read. Otherwise a failure toast is shown
				// and the list is unchanged.
				if (isSuccess) {
					// Example: a reply of "0" keeps the row; "1" or any other leading character
					// removes this bind.
					switch (obj.toString().trim().charAt(0)) {
						case '0': // 返回 0 时不移除
							break;
						default:
							// The user is removed from the adapter's own list, which is this
							// screen's alone; the user's own robots (DeviceBinds) stay as they are.
							bindUserAdapter.getData().remove(bind);
							// The row is removed from the adapter's list directly, so a full
							// data-set notification is needed to redraw it.
							bindUserAdapter.notifyDataSetChanged();
							break;
					}
				} else {
					ToastUtils.showShortToastRes(activity, R.string.tips_operate_failed);
				}
			}
		});
	}
}
