/*
 * Builds the smart-lock control screen on top of the common device control fragment. It adds a
 * lock button that asks for the app password, sends an open command and then starts a five-second
 * countdown, plus a list of unlock records loaded from the security manager. The countdown
 * listener is registered with CountdownManager under the hash of the lock's id and a fixed tag
 * when the view is created, and is removed with the same pair when the view is destroyed. Its
 * ticks switch the button icon and the countdown text. SDK callbacks are posted to the fragment's
 * handler before they touch any view. The overflow menu maps each row to an action code, one of
 * which opens the temporary-password screen.
 */
package com.velleza.smarthome.cylife.ui.fragments;

import android.content.DialogInterface;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.AppCompatEditText;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.crypto.util.Cipher;
import com.quavarel.mobile.sdk.ErrorMessages;
import com.quavarel.mobile.sdk.callback.BrandCallback;
import com.quavarel.mobile.sdk.callback.DataCallback;
import com.quavarel.mobile.sdk.dev.DumbDevice;
import com.quavarel.mobile.sdk.dev.SmartLock;
import com.quavarel.mobile.sdk.util.CountdownManager;
import com.quavarel.mobile.sdk.security.LockRecord;
import com.quavarel.mobile.sdk.security.SecurityMgr;
import com.quavarel.mobile.sdk.user.UserCache;
import com.security.crypto.PasswordCipher;
import com.velleza.smarthome.cylife.R;
import com.velleza.smarthome.cylife.util.DensityUtil;
import com.velleza.smarthome.cylife.widgets.ActionPopupMenu;
import com.velleza.smartrobot.config.VellezaConfig;
import com.velleza.smartrobot.entity.VellezaUser;

import java.text.SimpleDateFormat;
import java.util.List;

public class SmartLockControlFragment extends CommonDeviceControlFragment {
    private TextView titleView;
    private RecyclerView recordList;
    private BaseQuickAdapter<LockRecord, BaseViewHolder> recordAdapter;
    /**
     * Key for the CountdownManager calls: register, start and unregister all use this value. It is
     * assigned just before the listener is registered, and the open flow reads it later when it
     * starts a countdown.
     */
    private int lockIdHash;
    /**
     * Paired with lockIdHash so that unregister removes exactly the listener this fragment
     * registered.
     */
    private String countdownTag = "Lock-Count";
    private SmartLock smartLock;

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Assumes the device handed to this fragment is a SmartLock; any other device type fails
        // this cast with a ClassCastException.
        smartLock = (SmartLock) device;
        // The extended function layout is inflated into contentView, so the lookups that follow
        // search contentView rather than the fragment root.
        View.inflate(activity, R.layout.cy_function_extend, contentView);
        titleView = (TextView) contentView.findViewById(R.id.tv_fun_title);
        recordList = (RecyclerView) contentView.findViewById(R.id.lv_data);
        titleView.setText(R.string.cy_unlocked_record);
        placeholderView.setVisibility(View.GONE);
        countdownView.setVisibility(View.VISIBLE);

        /**设置控制按钮的样式、显示，并且监听控制点击事件*/
        StateListDrawable sd = new StateListDrawable();
        // These two drawables are used twice: once as the checked and unchecked states of the
        // state list, and again directly by the countdown listener, which replaces the state list
        // with one of them.
        final Drawable openIcon = activity.getResources().getDrawable(R.drawable.icon_dev_door_lock_open);
        final Drawable closeIcon = activity.getResources().getDrawable(R.drawable.icon_dev_door_lock_close);
        sd.addState(new int[]{android.R.attr.state_checked}, openIcon);
        sd.addState(new int[]{-android.R.attr.state_checked}, closeIcon);
        lockButton.setBackgroundDrawable(sd);
        lockButton.setVisibility(View.VISIBLE);
        lockButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //检查控制按钮状态
                if (smartLock.getSwitchStatus() == DumbDevice.SwitchStatus.ON) {
                    // A lock whose switch status is already ON ignores taps, so no second password
                    // prompt or open command goes out while it is open.
                    return;
                }
                //提示输入密码
                final AppCompatEditText text = new AppCompatEditText(activity);
                // The margin is computed here but applied only after the dialog is shown.
                int margin = DensityUtil.dp2px(activity, 24);
                host.showDialog(text, getString(R.string.cy_tips_unlocked_need_app_password)
                        , null, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(final DialogInterface dialog, int which) {
                                // Only the positive button goes on to the password check and the
                                // open command; any other button just dismisses the dialog.
                                if (which == DialogInterface.BUTTON_POSITIVE) {
                                    String pwd = text.getEditableText().toString().trim();
                                    // UserCache holds the password the SDK logged in with: the app
                                    // password encrypted as BaseCySmartHomeActivity does it
                                    String account = VellezaConfig.getObject(VellezaConfig.Config.CurUser, VellezaUser.class).getAccount();
                                    // The entered text is trimmed and passed through the same two
                                    // keyed encryption steps, using the current user's account,
                                    // and then compared with the cached SDK password. On a
                                    // mismatch the handler returns without dismissing the dialog
                                    // and without sending any command.
                                    if (!Cipher.encrypt(account, PasswordCipher.encrypt(account, pwd)).equals(UserCache.getInstance().getPassword()))
                                        return;
                                    //开锁
                                    smartLock.open(new BrandCallback() {
                                        @Override
                                        public void onStart() {
                                            handler.post(new Runnable() {
                                                @Override
                                                public void run() {
                                                    showProgress("");
                                                }
                                            });
                                        }

                                        @Override
                                        public void onError(final int code, final String message) {
                                            handler.post(new Runnable() {
                                                @Override
                                                public void run() {
                                                    hideProgress();
                                                    // On failure the formatted error is shown and the
                                                    // dialog is closed; no countdown starts and the
                                                    // records are not reloaded.
                                                    host.showToast(ErrorMessages.format(code, message), new int[0]);
                                                    dialog.dismiss();
                                                }
                                            });
                                        }

                                        @Override
                                        public void onComplete() {
                                            handler.post(new Runnable() {
                                                @Override
                                                public void run() {
                                                    // On success the dialog closes and a 5000 ms
                                                    // countdown starts under this lock's key. The record
                                                    // list is then reloaded so that the new unlock shows
                                                    // up.
                                                    dialog.dismiss();
                                                    hideProgress();
                                                    //启动倒计时
                                                    CountdownManager.start(
                                                            lockIdHash, 5 * 1000L);
                                                    loadRecords();
                                                }
                                            });
                                        }
                                    });
                                } else dialog.dismiss();
                            }
                        }, R.string.cy_cancel, R.string.cy_ok).show();
                // The margins are set only after show(), because the dialog adds the field to its
                // layout then and the field gets its MarginLayoutParams at that point.
                ViewGroup.MarginLayoutParams ps = (ViewGroup.MarginLayoutParams) text.getLayoutParams();
                ps.leftMargin = margin;
                ps.rightMargin = margin;
            }
        });

        //创建开锁记录列表
        recordAdapter = createRecordAdapter();
        recordList.setLayoutManager(new LinearLayoutManager(activity));
        recordList.setItemAnimator(new DefaultItemAnimator());
        // Draws thin light-gray lines between the records, plus one line above the first record.
        // Space is reserved for the lines in getItemOffsets and filled in onDraw.
        recordList.addItemDecoration(new RecyclerView.ItemDecoration() {

            private int dividerHeight = 0;
            private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
            private int padding;

            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                super.getItemOffsets(outRect, view, parent, state);
                // A dividerHeight of 0 means the sizes have not been computed yet, so they are
                // worked out once, on the first call. For example, if dp2px returns 3 for 1 dp,
                // the line is 3 px thick and the left inset is 48 px.
                if (dividerHeight == 0) {
                    dividerHeight = DensityUtil.dp2px(activity, 1);
                    padding = dividerHeight * 16;
                    paint.setColor(Color.LTGRAY);
                }

                // Only adapter position 0 gets a top gap, for the line drawn above it. Every item
                // gets a bottom gap, so n records show n + 1 lines.
                if (parent.getChildAdapterPosition(view) == 0) {
                    outRect.top = dividerHeight;
                } else outRect.top = 0;

                outRect.bottom = dividerHeight;
            }

            @Override
            public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
                int childCount = parent.getChildCount();
                // The left edge is inset by padding, and the right edge stops at the parent's
                // right padding. The padding value comes from getItemOffsets, which runs during
                // layout before drawing.
                int left = parent.getPaddingLeft() + padding;
                int right = parent.getWidth() - parent.getPaddingRight();

                for (int i = 0; i < childCount; i++) {
                    View child = parent.getChildAt(i);
                    int pos = parent.getChildAdapterPosition(child);

                    //绘制底
                    float top = child.getBottom();
                    // This fills the bottom gap that getItemOffsets reserved under each visible
                    // child.
                    float bottom = child.getBottom() + dividerHeight;
                    c.drawRect(left, top, right, bottom, paint);
                    if (pos == 0) {
                        //绘制顶
                        top = child.getTop() - dividerHeight;
                        bottom = child.getTop();
                        c.drawRect(left, top, right, bottom, paint);
                    }
                }
            }

        });
        // Binding happens after the layout manager, animator and decoration are set, so the first
        // layout already includes them.
        recordAdapter.bindToRecyclerView(recordList);

        //准备倒计时
        lockIdHash = smartLock.getId().hashCode();
        CountdownManager.register(lockIdHash, countdownTag, new CountdownManager.Listener() {
            @Override
            public void onTick(final long millis) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Two negative tick values are handled separately. -1001 puts the open
                        // icon on the button directly. -1002 puts the closed icon back and clears
                        // the countdown text. Any other value is treated as remaining
                        // milliseconds.
                        if (millis == -1001) {//打开了
                            lockButton.setBackgroundDrawable(openIcon);
                        } else if (millis == -1002) {//关闭了
                            lockButton.setBackgroundDrawable(closeIcon);
                            countdownView.setText("");
                        } else {
                            // The remaining time is shown in whole seconds, rounded up and capped
                            // at 5. For example, 3400 ms gives 3 + 1 = "4s", 5000 ms gives 6
                            // capped to "5s", and 0 ms gives "1s".
                            int second = Math.min(5, (int) (millis / 1000) + 1);
                            countdownView.setText(second + "s");
                        }
                    }
                });

            }
        });
    }

    @Override
    public BaseQuickAdapter createRecordAdapter() {
        return new BaseQuickAdapter<LockRecord, BaseViewHolder>(R.layout.cy_rv_item_lock_record) {

            // Each adapter gets its own formatter, which is used only from convert, that is, while
            // rows are being bound.
            private SimpleDateFormat fm = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

            @Override
            protected void convert(BaseViewHolder helper, LockRecord item) {
                bindRecord(helper, item);
            }

            protected void bindRecord(BaseViewHolder helper, LockRecord item) {
                // Each row shows the record's type and its creation time, formatted as
                // year-month-day and a 24-hour time.
                helper.setText(R.id.tv_lock, item.getType());
                helper.setText(R.id.tv_lock_time, fm.format(item.getCreateTime()));
            }
        };
    }

    @Override
    protected void loadRecords() {
        // Fetches the unlock records for this lock's id. A progress indicator is shown while the
        // request runs; on error a toast appears and the current list is left unchanged.
        SecurityMgr.queryLockOpenRecordList(smartLock.getId(), new DataCallback<List<LockRecord>>() {
            @Override
            public void onStart() {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        showProgress("");
                    }
                });
            }

            @Override
            public void onError(final int code, final String message) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        hideProgress();
                        host.showToast(ErrorMessages.format(code, message), new int[0]);
                    }
                });
            }

            @Override
            public void onSuccess(final List<LockRecord> records) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        hideProgress();
                        // setNewData replaces the whole list with the returned records instead of
                        // appending to it.
                        recordAdapter.setNewData(records);
                    }
                });
            }
        });
    }

    @Override
    public void onDestroyView() {
        // The unregister uses the same key and tag pair as the register call, so that ticks stop
        // posting to views that are being torn down. It runs before the super call.
        CountdownManager.unregister(lockIdHash, countdownTag);
        super.onDestroyView();
    }

    @Override
    public MenuItem[] buildMenuItems() {
        int color = activity.getResources().getColor(R.color.theme_main_blue);
        // Colors are matched to rows by index: the first four rows use the theme blue, row 4
        // (delete) a semi-transparent red, and row 5 (cancel) an opaque blue.
        int[] colors = new int[]{color, color, color, color, 0x88ff0000, 0xff0000ff};
        MenuItem[] items = new MenuItem[colors.length];
        for (int i = 0; i < items.length; i++) {
            items[i] = new MenuItem();
            items[i].color = colors[i];
            // Action codes do not follow row order: row 3 (temporary password) gets action 5 and
            // row 4 (delete) gets action 4. showMenu dispatches on the action code, not the row
            // position.
            switch (i) {
                case 0:
                    items[i].textRes = R.string.cy_detail_info;
                    items[i].action = 1;
                    break;
                case 1:
                    items[i].textRes = R.string.cy_modify_name;
                    items[i].action = 2;
                    break;
                case 2:
                    items[i].textRes = R.string.cy_modify_location;
                    items[i].action = 3;
                    break;
                case 3:
                    items[i].textRes = R.string.cy_temporary_password;
                    items[i].action = 5;
                    break;
                case 4:
                    items[i].textRes = R.string.cy_delete_device;
                    items[i].action = 4;
                    break;
                case 5: {
                    items[i].textRes = R.string.cy_cancel;
                    items[i].action = 0;
                }
                break;
            }
        }
        return items;
    }

    @Override
    public void showMenu(View view) {
        if (null == device)
            return;
        // The menu is rebuilt on every open. Labels and colors go into arrays that line up by
        // index with items, so the position the popup reports indexes straight into items.
        final MenuItem[] items = buildMenuItems();
        String[] itemName = new String[items.length];
        int[] colors = new int[itemName.length];
        for (int i = 0; i < items.length; i++) {
            itemName[i] = activity.getString(items[i].textRes);
            colors[i] = items[i].color;
        }
        new ActionPopupMenu(activity, 0, new ActionPopupMenu.OnItemClickListener() {
            @Override
            public void onItemClick(final PopupWindow window, int position) {
                Log.w(tag, "onItemClick:" + position);
                MenuItem item = items[position];
                if (null == item) return;
                // A MenuItem that carries its own handler overrides the action switch entirely.
                if (item.handler != null) {
                    item.handler.perform(window, device);
                    return;
                }
                switch (item.action) {
                    case 0:
                        window.dismiss();
                        break;
                    case 1:
                        openDeviceDetail(device);
                        window.dismiss();
                        break;
                    case 2:
                        // After a successful rename or location change, the callback calls
                        // refreshInfo to redraw the device details.
                        showRenameDialog(device, false, new Runnable() {
                            @Override
                            public void run() {
                                refreshInfo();
                            }
                        });
                        window.dismiss();
                        break;
                    case 3:
                        window.dismiss();
                        showLocationDialog(device, false, new Runnable() {
                            @Override
                            public void run() {
                                refreshInfo();
                            }
                        });
                        break;
                    case 4:
                        window.dismiss();
                        showDeleteDialog(device);
                        break;
                    case 5: {//临时密码
                        // The temporary-password screen receives the device under the key "Lock";
                        // that fragment reads it back and casts it to SmartLock.
                        BaseSmartHomeFragment f = new SmartLockTemporaryPasswordFragment();
                        Bundle b = new Bundle();
                        b.putSerializable("Lock", device);
                        f.setArguments(b);
                        f.setHost(host);
                        host.replaceFragment(0, f);
                        window.dismiss();
                    }
                    break;
                    default:
                        break;
                }
            }

        }, colors, itemName).show(view);
    }
}
