/*
 * Lists the robot actions of one action category for the current device in a pull-to-refresh list
 * that feeds an action player. Categories flagged IsTypeName are paged through the V1 search, 30
 * rows per page, with load-more. Other categories fetch the V3 category list and show the matching
 * category's embedded actions. Loaded rows live in classification.Data, which refresh, load-more
 * and the adapter share. The category is kept in instance state, and tapping a row opens the
 * player with the whole list and the tapped position.
 */
package com.velleza.smartrobot.activity;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.andexert.library.RippleView;
import com.bumptech.glide.Glide;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.velleza.smartrobot.R;
import com.velleza.smartrobot.config.Api;
import com.velleza.smartrobot.config.VellezaApplication;
import com.velleza.smartrobot.config.VellezaConfig;
import com.velleza.smartrobot.entity.ActionClassification;
import com.velleza.smartrobot.entity.Device;
import com.velleza.smartrobot.entity.EasyUIDataGrid;
import com.velleza.smartrobot.entity.VellezaUser;
import com.velleza.smartrobot.entity.RobotActionInfo;
import com.velleza.smartrobot.utils.BaseRequester;
import com.velleza.smartrobot.utils.DensityUtils;
import com.velleza.smartrobot.utils.RoundedCornersTransformation;
import com.velleza.smartrobot.view.StatedButton;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class ActionListActivity extends BaseListActivity implements SwipeRefreshLayout.OnRefreshListener {

	/**
	 * The category being shown. Its Data list holds the rows loaded so far, and the V3 query may
	 * replace it with a fresh matching copy.
	 */
	private ActionClassification classification;
	private Device device;
	private String account;
	/**
	 * Row total reported by the paged search and compared with the loaded row count to decide when
	 * load-more has ended. Only the paged path sets it.
	 */
	private int totalCount = 0;
	private int pageSize = 30;


	@Override
	protected void onSaveInstanceState(Bundle outState) {
		// Saving the category lets onCreate restore it on recreation instead of reading the intent
		// again.
		outState.putParcelable("mActionClassification", classification);
		outState.setClassLoader(ActionClassification.class.getClassLoader());
		super.onSaveInstanceState(outState);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		device = VellezaConfig.getCurrentDevice();

		((VellezaApplication) getApplication()).setFlagB(false);

		// The category comes from saved state when the activity is recreated, otherwise from the
		// launching intent. Either way it is assigned before super.onCreate runs.
		if (savedInstanceState == null) {
			classification = getIntent().getParcelableExtra("mActionClassification");
		} else {
			classification = savedInstanceState.getParcelable("mActionClassification");
		}
		super.onCreate(savedInstanceState);

	}

	@Override
	protected void loadViewAndDataAfterOnCreate(Bundle savedInstanceState) {
		super.loadViewAndDataAfterOnCreate(savedInstanceState);

		account = VellezaConfig.getObject(VellezaConfig.Config.CurUser, VellezaUser.class).getAccount();

		recyclerView.setLayoutManager(new LinearLayoutManager(activity));
		recyclerView.setItemAnimator(new DefaultItemAnimator());

		//适配器中没有数据 说明需要重新加载数据
		boolean shouldRefresh = adapter == null || adapter.getData() == null || adapter.getData().isEmpty();

		if (shouldRefresh) {
			adapter = createAdapter();
			adapter.bindToRecyclerView(recyclerView);
			loadActions(1, pageSize);
		} else {
			//保留已有数据 重新创建适配器
			List<RobotActionInfo> data = adapter.getData();
			adapter = createAdapter();
			adapter.bindToRecyclerView(recyclerView);

			adapter.setNewData(data);
		}

		adapter.openLoadAnimation(4);

		// Load-more is wired only for paged categories, since the V3 request has no page
		// parameters.
		if (classification.IsTypeName) {
			adapter.disableLoadMoreIfNotFullPage();
			adapter.setOnLoadMoreListener(new BaseQuickAdapter.RequestLoadMoreListener() {

				@Override
				public void onLoadMoreRequested() {

					// With no rows loaded there is no page position to continue from, so the
					// request is ignored.
					if (classification.Data == null || classification.Data.isEmpty()) {
						return;
					}

					//最后一页不满时重新加载该页
					// With 60 items page 3 is requested, with 45 page 2.
					int pageIndex = classification.Data.size() / pageSize + 1;
					loadActions(pageIndex, pageSize);
				}
			}, recyclerView);
		}
	}


	@Override
	protected void initToolbar2() {
		super.initToolbar2();
		toolbarTitle.setText(classification.Name);
	}


	@Override
	public void onRefresh() {
		super.onRefresh();

		//每页 30
		int size = classification.Data == null || classification.Data.isEmpty() ? pageSize : classification.Data.size();
		// The cap uses integer division, so it only applies from 120 rows: 100 rows reload as 100,
		// while 130 rows reload as 90.
		if (size / pageSize > 3) {
			size = pageSize * 3;
		}
		// Loading as page 1 makes onResult replace the whole list.
		loadActions(1, size);
	}

	private void loadActions(final int page, final int size) {

		// The list is disabled while the request is out and re-enabled in both onError and
		// onResult.
		recyclerView.setEnabled(false);

		apiExecutor.executeInBackground(classification.IsTypeName ? Api.R_SearchActionLibs_V1 : Api.R_SearchActionLibs_V3, new BaseRequester(activity) {
			@Override
			public void execute(Api api, Handler mainHandler) {
				List<RobotActionInfo> data = null;

				if (classification.IsTypeName) {
					// The body is single-quoted JSON text carrying the category name as type, the
					// device type id and the page index and size.
					JSONObject resultJson = apiClient.invokeSync(api.name(), String.format("{'opt':{'Name':'%s','IsStateOk':%s,'type':'%s','LoginName':'%s','Device_TypeId':%s,'PageIndex':%s,'PageSize':%s}}",
							"", true, classification.Name, "", device.DeviceTypeID, page, size), JSONObject.class);

					// A null response leaves data null and totalCount unchanged.
					if (resultJson != null) {
						EasyUIDataGrid<RobotActionInfo> dataGrid = new EasyUIDataGrid<>();
						dataGrid.setValue(resultJson, RobotActionInfo.class);
						totalCount = dataGrid.total;
						data = dataGrid.rows;
					}

				} else {
					List<ActionClassification> list = apiClient.queryList(api.name(), String.format("{'DeviceTypeId':%s}", device.DeviceTypeID), ActionClassification.class);
					if (list != null) {
						// Takes the first non-IsTypeName category whose Name matches and replaces
						// the current one with it. If none matches, the existing category and its
						// Data are kept.
						for (ActionClassification csf : list) {
							if (csf.IsTypeName) {
								continue;
							}

							if (classification.Name.equals(csf.Name)) {
								classification = csf;
								break;
							}
						}
					}

					// No paging on this path: the chosen category's whole Data list is posted as
					// the result.
					data = classification.Data;
				}


				apiExecutor.postResult(data);
			}

			@Override
			public void onError(Throwable e) {
				refreshLayout.setRefreshing(false);
				recyclerView.setEnabled(true);

				adapter.loadMoreFail();
				// Only a first-page failure changes the loading layout. A failed load-more keeps
				// the rows already shown.
				if (page == 1) {
					loadingLayout.setStatus(2);
				} 
			}

			@Override
			public boolean isValid(Object result) {
				return super.isValid(result);
			}

			@Override
			public void onResult(Object result, boolean isValid) {
				refreshLayout.setRefreshing(false);
				recyclerView.setEnabled(true);

				if (isValid) {
					List<RobotActionInfo> data = (List<RobotActionInfo>) result;
					// Page 1 replaces all rows. Load-more ends at once when that response is empty
					// or already holds totalCount rows.
					if (page == 1) {
						adapter.setEnableLoadMore(true);
						if (data != null && !data.isEmpty()) {
							loadingLayout.setStatus(0);
							if (data.size() == totalCount) {
								adapter.loadMoreEnd();
							} else {
								adapter.loadMoreComplete();
							}
						} else {
							loadingLayout.setStatus(1);
							adapter.loadMoreEnd();
						}
						classification.Data = data;
						adapter.setNewData(classification.Data);
					} else {
						// Rows of a short last page shown earlier. onLoadMoreRequested asks for
						// that page again, so those rows return in this response. Example: with 45
						// rows this is 15, the first 30 are kept and the new page is appended
						// after them.
						int lastPageLeftSize = classification.Data.size() % pageSize;
						// An empty later page leaves the list as it is.
						if (data == null || data.size() <= 0) {
							adapter.loadMoreComplete();
						} else {
							if (lastPageLeftSize == 0) {
								classification.Data.addAll(data);
							} else {
								//去掉上次不满一页的数据 再追加本页
								classification.Data = new ArrayList<>(classification.Data.subList(0, classification.Data.size() - lastPageLeftSize));
								classification.Data.addAll(data);
							}
							adapter.setNewData(classification.Data);
							// Load-more ends once the loaded row count equals the server total.
							if (totalCount == classification.Data.size()) {
								adapter.loadMoreEnd();
							} else {
								adapter.loadMoreComplete();
							}
						}
					}
				} else {
					adapter.loadMoreFail();
					if (page == 1) {
						loadingLayout.setStatus(1);
					}
				}

				adapter.disableLoadMoreIfNotFullPage();
			}
		});
	}

	/**
	 * Rebuilt by createAdapter each time the views load. Its rows carry over through getData and
	 * setNewData.
	 */
	private BaseQuickAdapter<RobotActionInfo, BaseViewHolder> adapter = null;

	private BaseQuickAdapter<RobotActionInfo, BaseViewHolder> createAdapter() {
		return new BaseQuickAdapter<RobotActionInfo, BaseViewHolder>(R.layout.rv_item_action1) {

			// Raised by the layout overload and cleared by the view overload, so the selector
			// background is set once for each view created through the layout overload.
			private boolean backgroundPending;

			@Override
			protected void convert(BaseViewHolder helper, RobotActionInfo item) {
				bindItem(helper, item);
			}

			@Override
			protected BaseViewHolder createBaseViewHolder(ViewGroup parent, int layoutResId) {
				backgroundPending = true;
				BaseViewHolder holder = super.createBaseViewHolder(parent, layoutResId);
				return holder;
			}

			@Override
			protected BaseViewHolder createBaseViewHolder(View view) {
				if (backgroundPending) {
					backgroundPending = false;
					// The background is a selector built from a white rectangle shape and the
					// listview_item_on drawable.
					view.setBackgroundDrawable(StatedButton.newSelector(StatedButton.parseSescribedBackgroundDrawable(activity, "$shape{'Shape':'rectangle','SolidColor':'#FFFFFF'}"), activity.getResources().getDrawable(R.drawable.listview_item_on)));
				}
				return super.createBaseViewHolder(view);
			}

			protected void bindItem(BaseViewHolder helper, final RobotActionInfo item) {

				if (item == null) return;

				final ImageView iv_action_icon = helper.getView(R.id.iv_action_icon);

				// A custom target puts the image into the icon's background, not its image
				// content. On failure the error drawable is used the same way.
				Glide.with(activity).load(Uri.parse(item.Img_url)).transform(new RoundedCornersTransformation(activity)).error(R.drawable.picture).into(new com.bumptech.glide.request.target.ViewTarget<ImageView, com.bumptech.glide.load.resource.drawable.GlideDrawable>(iv_action_icon) {
					@Override
					public void onResourceReady(com.bumptech.glide.load.resource.drawable.GlideDrawable resource, com.bumptech.glide.request.animation.GlideAnimation<? super com.bumptech.glide.load.resource.drawable.GlideDrawable> glideAnimation) {
						iv_action_icon.setBackgroundDrawable(resource);
					}

					@Override
					public void onLoadFailed(Exception e, Drawable errorDrawable) {
						iv_action_icon.setBackgroundDrawable(errorDrawable);
					}
				});

				// Forces a 64 dp square icon whatever size the layout gives it.
				iv_action_icon.getLayoutParams().height = DensityUtils.dpToPx(activity, 64);
				iv_action_icon.getLayoutParams().width = iv_action_icon.getLayoutParams().height;

				TextView tv_action_name = helper.getView(R.id.tv_action_name);
				tv_action_name.setTextSize(14);
				tv_action_name.setText(item.Name);

				StatedButton tv_action_download_count = helper.getView(R.id.tv_action_download_count);
				tv_action_download_count.setTextSize(12);
				tv_action_download_count.setText("" + item.DownCount);

				StatedButton tv_action_praise_count = helper.getView(R.id.tv_action_praise_count);
				tv_action_praise_count.setTextSize(12);
				tv_action_praise_count.setDrawableScale(1.5f);
				tv_action_praise_count.setText("" + item.FabulousCount);

				// The row root is cast to RippleView, so the row layout must use one as its root.
				final RippleView rippleView = (RippleView) helper.itemView;

				rippleView.setOnRippleCompleteListener(new RippleView.OnRippleCompleteListener() {
					@Override
					public void onComplete(RippleView rippleView) {
						// Opening waits for the ripple animation to finish. The player gets the
						// adapter's full list and the item's position from indexOf, which returns
						// the first equal item.
						Intent intent = new Intent(activity, ActionPlayActivity1.class);
						// getData is cast to ArrayList because the parcelable list extra needs
						// that type.
						ArrayList<RobotActionInfo> list = (ArrayList<RobotActionInfo>) getData();
						intent.putParcelableArrayListExtra("mRobotActionInfoList", list);
						intent.putExtra("mCurRobotActionInfoIndex", list.indexOf(item));
						startActivityForResult(intent, 10);
						overridePendingTransition(R.anim.activity_open_enter, R.anim.activity_close_exit);
					}
				});
			}
		};
	}


	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);


		((VellezaApplication)getApplication()).isFlagB();
		// Request code 10 is the player launch above. Returning from it resets the application's
		// flag B, as onCreate also does.
		if(requestCode == 10)
		{
			((VellezaApplication)getApplication()).setFlagB(false);
		}
	}

}
