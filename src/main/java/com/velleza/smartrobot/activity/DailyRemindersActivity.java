/*
 * Shows the user's daily alarm reminders in a swipeable list, loads them from the server on
 * refresh and writes the whole list back on save or delete. onRefresh fetches the alarm set and
 * hands it to the adapter, whose setNewData keeps only usable entries and sets the empty or
 * content status. Row taps and the toolbar add button open EditDailyRemindersActivity with request
 * code 1, and onActivityResult puts the returned entry at editIndex. The save button and each
 * row's swipe delete both go through submitAlarmClock, which sends every entry now in the adapter;
 * a delete removes the row first and puts it back if the request fails.
 */
package com.velleza.smartrobot.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.andexert.library.RippleView;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.velleza.smartrobot.R;
import com.velleza.smartrobot.config.Api;
import com.velleza.smartrobot.config.VellezaConfig;
import com.velleza.smartrobot.config.ResponseType;
import com.velleza.smartrobot.entity.SHX520Alarmclock;
import com.velleza.smartrobot.utils.BaseRequester;
import com.velleza.smartrobot.utils.DensityUtils;
import com.velleza.smartrobot.utils.JsonUtil;
import com.velleza.smartrobot.utils.RequestParams;
import com.velleza.smartrobot.utils.ToastUtils;
import com.velleza.smartrobot.view.LoadingDialog;
import com.velleza.smartrobot.view.SlideSwitch;
import com.velleza.smartrobot.view.StatedButton;
import com.velleza.smartrobot.view.SwipeMenuBuilder;

import retrofit2.Call;

import java.util.ArrayList;
import java.util.List;

/**
 * 每日提醒(闹钟)Activity
 */

public class DailyRemindersActivity extends BaseListActivity implements SlideSwitch.SlideListener {

    private LoadingDialog loadingDialog;
    /**
     * Read by submitAlarmClock's callbacks when the response arrives, so they act on the value set
     * by the latest action. onActivityResult also overwrites it with the Operate extra the edit
     * screen returns.
     */
    int operateMode; // 0-删除, 1-保存
    String serialNumber = VellezaConfig.getUserId();
    /**
     * Set before the edit screen opens; onActivityResult appends when it equals the list size and
     * otherwise replaces the entry at this position.
     */
    int editIndex; // 新增的时候index为adapter list 的大小
    private BaseQuickAdapter<SHX520Alarmclock.SHX520AlarmClockEntity, BaseViewHolder> alarmAdapter = new BaseQuickAdapter<SHX520Alarmclock.SHX520AlarmClockEntity, BaseViewHolder>(
            R.layout.list_item_daily_reminders) {
        // Set by the layout-id overload of createBaseViewHolder, so only the row view inflated
        // there gets wrapped in a swipe menu; views that reach the View overload without passing
        // through it stay unwrapped.
        private boolean layoutPending;

        @Override
        protected void convert(BaseViewHolder baseViewHolder, SHX520Alarmclock.SHX520AlarmClockEntity item) {
            fillItemView(baseViewHolder, item);
        }

        @Override
        protected BaseViewHolder createBaseViewHolder(ViewGroup parent, int layoutResId) {
            layoutPending = true;
            return super.createBaseViewHolder(parent, layoutResId);
        }

        @Override
        protected BaseViewHolder createBaseViewHolder(View view) {
            // 动态创建item的时候，给item外面包裹一层划动菜单
            if (layoutPending) {
                // The inflated row's layout params are moved onto the swipe layout that replaces
                // it, so the wrapped row keeps the sizing the inflater gave it.
                ViewGroup.LayoutParams lparams = view.getLayoutParams();
                layoutPending = false;
                SwipeMenuBuilder builder = new SwipeMenuBuilder().setContentView(view).build();
                // Only right_menu_1 stays visible, and fillItemView attaches the delete action to
                // it.
                builder.setVisibility(R.id.left_menu, false);
                builder.setVisibility(R.id.right_menu_2, false);
                view = builder.getSwipeMenuLayout();
                view.setLayoutParams(lparams);
            }
            return super.createBaseViewHolder(view);

        }

        @Override
        public void setNewData(@Nullable List<SHX520Alarmclock.SHX520AlarmClockEntity> data) {
            // Keeps only entries whose isUseable() is true, in a new list that becomes the
            // adapter's data. For example, 5 entries with 2 usable show 2 rows and status 0; with
            // none usable the status is 1.
            List<SHX520Alarmclock.SHX520AlarmClockEntity> alarms = new ArrayList<>();
            for (SHX520Alarmclock.SHX520AlarmClockEntity shx520AlarmClockEntity : data) {
                if (shx520AlarmClockEntity.isUseable()) {
                    alarms.add(shx520AlarmClockEntity);
                }
            }
            loadingLayout.setStatus(alarms.isEmpty() ? 1 : 0);
            super.setNewData(alarms);
        }

        protected void fillItemView(BaseViewHolder holder, final SHX520Alarmclock.SHX520AlarmClockEntity entity) {
            // The position is looked up when delete is tapped, not when the row was bound, so the
            // entry is removed from wherever it sits in the list at that moment.
            SwipeMenuBuilder.getSwipeMenuBuilder(holder.itemView).setOnClickListener(R.id.right_menu_1, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // 删除逻辑
                    operateMode = 0;
                    submitAlarmClock(getData().indexOf(entity));
                }
            });

            // Captured at bind time; used for the divider margin below and as editIndex when the
            // row is tapped.
            final int indexInList = getData().indexOf(entity);
            // Hour and getS() are zero-padded to two digits, so H=7 and S=5 show as 07:05.
            holder.setText(R.id.tv_time, (entity.getH() >= 10 ? String.valueOf(entity.getH()) : "0" + entity.getH())
                    + ":" +
                    (entity.getS() >= 10 ? String.valueOf(entity.getS()) : "0" + entity.getS())
            );
            holder.setText(R.id.tv_remark, entity.getRemork());
            SlideSwitch ssDailyReminders = holder.getView(R.id.switch_daily_reminders);
            // Non-zero mode shows as on. The tag carries this same entity object, so toggled()
            // changes the adapter's entry in place and the change reaches the server only on the
            // next save.
            ssDailyReminders.setStateWithoutNoListener(entity.getMode() != 0);
            ssDailyReminders.setTag(entity);
            ssDailyReminders.setSlideListener(DailyRemindersActivity.this);
            ViewGroup.MarginLayoutParams idLineLp = ((ViewGroup.MarginLayoutParams) holder.getView(R.id.id_line).getLayoutParams());
            // The last row gets a left margin of -1 and every other row 16 dp; since this depends
            // on the list size at bind time, rows are re-bound through setNewData after a delete
            // succeeds.
            idLineLp.leftMargin = indexInList == getData().size() - 1 ? -1 : DensityUtils.dpToPx(activity, 16);
            holder.getView(R.id.content).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Request code 1 is shared with the add button; onActivityResult does not
                    // check it and tells an edit from an add only through editIndex.
                    editIndex = indexInList;
                    Intent intent = new Intent(activity, EditDailyRemindersActivity.class);
                    intent.putExtra("CurDailyReminders", entity);
                    intent.putExtra("Operate", 0);  // 编辑模式
                    startActivityForResult(intent, 1);
                }
            });
        }
    };

    @Override
    protected void initToolbar2() {
        super.initToolbar2();
        toolbarTitle.setText(R.string.daily_reminders);
        rightButton.setVisibility(View.VISIBLE);
        rightButton.setBackgroundResource(R.drawable.icon_add);
        rightButton.getLayoutParams().width = DensityUtils.dpToPx(activity, 24);
        rightButton.getLayoutParams().height = rightButton.getLayoutParams().width;
        rightRipple.setOnRippleCompleteListener(new RippleView.OnRippleCompleteListener() {
            @Override
            public void onComplete(RippleView rippleView) {
                // Pointing editIndex one past the last row makes onActivityResult append the new
                // entry; with no data it starts at 0.
                editIndex = alarmAdapter.getData() == null ? 0 : alarmAdapter.getData().size();
                Intent intent = new Intent(activity, EditDailyRemindersActivity.class);
                intent.putExtra("CurDailyReminders", new SHX520Alarmclock.SHX520AlarmClockEntity());
                intent.putExtra("Operate", 1);   // 新建模式
                startActivityForResult(intent, 1);
            }
        });
    }

    @Override
    protected void loadViewAndDataAfterOnCreate(Bundle savedInstanceState) {
        super.loadViewAndDataAfterOnCreate(savedInstanceState);
        getContentView().setBackgroundColor(0xffe6e8e8);  // 背景色
        recordState(R.drawable.reminder_placehold);
        recyclerView.setLayoutManager(new LinearLayoutManager(activity));
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        alarmAdapter.bindToRecyclerView(recyclerView);

        // Read again here, after the field initializer's read at construction, so onRefresh sends
        // the user id current at this point as the serial number.
        serialNumber = VellezaConfig.getUserId();

        // The save button sits in a footer under the last alarm row: 48 dp high, at least 200 dp
        // wide, centred with 56 dp side margins and a 5 dp rounded background.
        FrameLayout footLayout = new FrameLayout(this);
        footLayout.setLayoutParams(new RecyclerView.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
        final StatedButton saveBtn = new StatedButton(this);
        FrameLayout.LayoutParams slp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, DensityUtils.dpToPx(this, 48));
        slp.topMargin = DensityUtils.dpToPx(this, 36);
        saveBtn.setMinimumWidth(DensityUtils.dpToPx(this, 200));
        slp.leftMargin = DensityUtils.dpToPx(this, 56);
        slp.bottomMargin = DensityUtils.dpToPx(this, 16);
        slp.rightMargin = slp.leftMargin;
        slp.gravity = Gravity.CENTER_HORIZONTAL;
        saveBtn.setLayoutParams(slp);
        saveBtn.setText(R.string.save);
        GradientDrawable btnState = new GradientDrawable();
        btnState.setShape(GradientDrawable.RECTANGLE);
        btnState.setCornerRadius(DensityUtils.dpToPx(this, 5));
        btnState.setColor(0xFF2A48FF);  // 按钮颜色
        saveBtn.setBackgroundDrawable(btnState);
        footLayout.addView(saveBtn);
        alarmAdapter.addFooterView(footLayout);
        saveBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Save submits every entry as it stands, including switch changes made by
                // toggled(); the index argument is only read in delete mode.
                operateMode = 1;
                submitAlarmClock(0);
            }
        });

        // First load; the list fills when the request returns.
        onRefresh();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            SHX520Alarmclock.SHX520AlarmClockEntity shx520AlarmClockEntity = (SHX520Alarmclock.SHX520AlarmClockEntity) data.getSerializableExtra("CurDailyReminders");
            // The returned Operate, 0 for an edit and 1 for a new entry, replaces operateMode; the
            // list itself is only sent when the save button is pressed.
            operateMode = data.getIntExtra("Operate", 0);
            List<SHX520Alarmclock.SHX520AlarmClockEntity> list = (ArrayList<SHX520Alarmclock.SHX520AlarmClockEntity>) alarmAdapter.getData();
            if (list == null) {
                list = new ArrayList<>();
            }
            // With 3 rows, an add sets editIndex 3, equal to the size, so the entry is appended;
            // editing the second row sets editIndex 1 and replaces that entry.
            if (list.size() == editIndex) {
                list.add(shx520AlarmClockEntity);
            } else {
                list.set(editIndex, shx520AlarmClockEntity);
            }
            // setNewData filters again, so a returned entry that is not usable drops out of the
            // visible list.
            alarmAdapter.setNewData(list);
        }
    }

    /**
     * 提交全部提醒数据
     */
    private void submitAlarmClock(final int index) {
        // In delete mode the row leaves the adapter before the request, and removedEntity keeps it
        // for putting back if the server rejects the change; save mode removes nothing.
        final SHX520Alarmclock.SHX520AlarmClockEntity removedEntity;
        if (operateMode == 0) {
            removedEntity = alarmAdapter.getData().get(index);
            alarmAdapter.remove(index);
        } else {
            removedEntity = null;
        }
        // One dialog is created for the activity and reused; dismissing it stops its animation.
        if (loadingDialog == null) {
            loadingDialog = new LoadingDialog(activity);
            loadingDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    loadingDialog.cancelAnim();
                }
            });
        }
        loadingDialog.show();
        apiExecutor.executeRequest(Api.SHX5200SetAlarmclock_V2, new BaseRequester(activity) {

            @Override
            public Call createRequest(Api method, @ResponseType Class responseType, RequestParams requestParams) {
                requestParams.setResultType(false, String.class);
                SHX520Alarmclock shx520Alarmclock = new SHX520Alarmclock();
                shx520Alarmclock.set_id(VellezaConfig.getUserId());
                // Copies the adapter's current rows, so after a delete the removed entry is
                // already absent from what is sent.
                List<SHX520Alarmclock.SHX520AlarmClockEntity> shx520AlarmClockEntities = new ArrayList<>(alarmAdapter.getData());
                // An empty list is sent as one blank entry with an empty remark. The blank entry
                // is added to a copy, not to the adapter's own list.
                if (shx520AlarmClockEntities.size() == 0) {
                    SHX520Alarmclock.SHX520AlarmClockEntity offEntity = new SHX520Alarmclock.SHX520AlarmClockEntity();
                    offEntity.setRemork("");
                    shx520AlarmClockEntities.add(offEntity);
                }
                shx520Alarmclock.setSHX520AlarmClockEntity(shx520AlarmClockEntities);
                // The serialised alarm set is nested under an SHX520AlarmClock key to form the
                // request body.
                String strJson = "{\"SHX520AlarmClock\":" + JsonUtil.toJson(shx520Alarmclock) + "}";
                return apiClient.request(method.name(), false, strJson, responseType, requestParams);
            }

            @Override
            public void onError(Throwable e) {
                // 提交失败,则恢复
                ToastUtils.showToastRes(activity, R.string.tips_operate_failed);
                loadingDialog.dismiss();
                // Puts the removed entry back at its old position, appending when that position is
                // now the end: removing index 2 of 3 leaves size 2, so addData appends it.
                if (operateMode == 0) {
                    if (index == alarmAdapter.getData().size()) {
                        alarmAdapter.addData(removedEntity);
                    } else {
                        alarmAdapter.addData(index, removedEntity);
                    }
                }
            }

            @Override
            public void onResult(Object data, boolean isSuccess) {
                loadingDialog.dismiss();
                // Only this exact reply string counts as success; any other result, whatever
                // isSuccess says, takes the restore path.
                if ("命令提交成功".equals(data)) {
                    ToastUtils.showToastRes(activity, operateMode == 1 ? R.string.tips_has_saved : R.string.tips_delete_successed);
                    if (operateMode == 0) {
                        // Reapplying the current list re-runs the usable filter and empty status
                        // and re-binds the rows, so the new last row gets its divider margin.
                        alarmAdapter.setNewData(alarmAdapter.getData());
                    }
                } else {

                    // 提交失败,则恢复
                    if (operateMode == 0) {
                        // Same position rule as in onError.
                        if (index == alarmAdapter.getData().size()) {
                            alarmAdapter.addData(removedEntity);
                        } else {
                            alarmAdapter.addData(index, removedEntity);
                        }
                    }
                    ToastUtils.showToastRes(activity, R.string.tips_operate_failed);
                }
            }
        });

    }

    @Override
    public void onRefresh() {
        apiExecutor.executeRequest(Api.SHX520Getalarmclock, new BaseRequester(activity) {
            @Override
            public Call createRequest(Api method, @ResponseType Class responseType, RequestParams requestParams) {
                requestParams.setResultType(false, SHX520Alarmclock.class);
                // The body carries serialNumber as read in loadViewAndDataAfterOnCreate, and the
                // reply is parsed into an SHX520Alarmclock.
                return apiClient.request(method.name(), false, String.format("{'Serialnumber':'%s'}", serialNumber), responseType, requestParams);
            }

            @Override
            public boolean isValid(Object data) {
                return super.isValid(data);
            }

            @Override
            public void onError(Throwable e) {
                // Status 2 marks a failed request, against 1 for an unsuccessful reply below; the
                // refresh spinner stops in both cases.
                loadingLayout.setStatus(2);
                refreshLayout.setRefreshing(false);
            }

            @Override
            public void onResult(Object data, boolean isSuccess) {
                refreshLayout.setRefreshing(false);
                if (isSuccess) {
                    SHX520Alarmclock shx520Alarmclock = (SHX520Alarmclock) data;
                    final List<SHX520Alarmclock.SHX520AlarmClockEntity> entityList = shx520Alarmclock.getSHX520AlarmClockEntity();
                    // Goes through the overridden setNewData, which drops unusable entries and
                    // sets the status to 1 or 0.
                    alarmAdapter.setNewData(entityList);
                } else {
                    // 自定义:请求数据为空
                    loadingLayout.setStatus(1);
                }
            }
        });
    }

    @Override
    public void toggled(View switchButton, boolean isOn) {
        SHX520Alarmclock.SHX520AlarmClockEntity entity = ((SHX520Alarmclock.SHX520AlarmClockEntity) switchButton.getTag());

        // Only the local entity changes; nothing is sent until the save button submits the list.
        entity.setMode(isOn ? 1 : 0);
    }
}
