/*
 * Adds a relation section to the common device control screen for a health device, with one row
 * per channel naming the family member bound to that channel. onCreate casts the shared device,
 * and onViewCreated builds the rows and fills relationViews and relationChannels by row index.
 * refreshData reloads bindings from the user cache and the device, and applyRelatedUsers rebuilds
 * relatedUsers so that each index matches a row. showRelationMenu reads that list to choose
 * between an edit/delete popup and opening the member config dialog directly. Every SDK callback
 * posts its UI work through handler before touching views.
 */
package com.velleza.smarthome.cylife.ui.fragments;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.constraint.ConstraintLayout;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.quavarel.mobile.sdk.ErrorMessages;
import com.quavarel.mobile.sdk.callback.BrandCallback;
import com.quavarel.mobile.sdk.callback.DataCallback;
import com.quavarel.mobile.sdk.dev.HealthDevice;
import com.quavarel.mobile.sdk.user.FamilyMember;
import com.quavarel.mobile.sdk.user.UserCache;
import com.quavarel.mobile.sdk.user.UserControlDev;
import com.quavarel.mobile.sdk.user.UserInfo;
import com.quavarel.mobile.sdk.user.UserManager;
import com.velleza.smarthome.cylife.R;
import com.velleza.smarthome.cylife.util.DensityUtil;
import com.velleza.smarthome.cylife.util.DeviceIconUtils;
import com.velleza.smarthome.cylife.widgets.ActionPopupMenu;

import java.util.ArrayList;
import java.util.List;

public class HealthDeviceControlFragment extends CommonDeviceControlFragment {

    /**
     * Same reference as the inherited device, cast once in onCreate so health-specific calls need
     * no cast.
     */
    HealthDevice healthDevice;
    /**
     * Related-target label of each channel row, indexed like relationChannels and relatedUsers; it
     * is created in onViewCreated, so any method that reads it needs the view built first.
     */
    private TextView[] relationViews;
    /**
     * Channel value for each row, compared with dev_channel when matching bindings and passed to
     * the config dialog as DevChannel.
     */
    private int[] relationChannels;
    /**
     * Binding for each row position, or null where none matched; before the first load it can be
     * shorter than the row count, which is why readers check size before get.
     */
    private List<UserControlDev> relatedUsers = new ArrayList<>();

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A null device passes this check and leaves healthDevice null, while any other non-health
        // device stops the fragment with an exception.
        if (device != null && !(device instanceof HealthDevice)) {
            throw new UnsupportedOperationException("不支持的设备:" + device);
        }
        healthDevice = (HealthDevice) device;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The row count comes from the device type and product code, and both arrays take this
        // length so that a row index maps to the same slot in each.
        relationViews = new TextView[DeviceIconUtils.getChannelCount(healthDevice.getType(), healthDevice.getProductCode())];
        relationChannels = new int[relationViews.length];

        LinearLayout functionLL = new LinearLayout(activity);
        ConstraintLayout.LayoutParams fl_params = new ConstraintLayout.LayoutParams(0, ConstraintLayout.LayoutParams.WRAP_CONTENT);
        // Width 0 with start and end tied to id 0, which is ConstraintLayout's parent id,
        // stretches the column across the parent and pins it to the top.
        fl_params.topToTop = fl_params.leftToLeft = fl_params.startToStart = fl_params.rightToRight = fl_params.endToEnd = 0;
        functionLL.setLayoutParams(fl_params);
        functionLL.setOrientation(LinearLayout.VERTICAL);
        contentView.addView(functionLL);

        TextView tvRelation = new TextView(activity);
        LinearLayout.LayoutParams tv_params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        // Margins are converted from dp so spacing keeps its size across screen densities; the
        // divider below reuses the left margin to line up with the title.
        tv_params.leftMargin = tv_params.topMargin = tv_params.bottomMargin = DensityUtil.dp2px(activity, 16.0f);
        tvRelation.setTextSize(16);
        tvRelation.setTextColor(0xff000000);
        tvRelation.setText(R.string.cy_relation_configuration);
        tvRelation.setLayoutParams(tv_params);
        functionLL.addView(tvRelation);

        View tvLine = new View(activity);
        tvLine.setBackgroundColor(0xffd6d6d6);
        LinearLayout.LayoutParams line_params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, DensityUtil.dp2px(activity, 0.8f));
        line_params.leftMargin = tv_params.leftMargin;
        tvLine.setLayoutParams(line_params);
        functionLL.addView(tvLine);

        for (int i = 0; i < relationViews.length; i++) {
            View relationView = View.inflate(activity, R.layout.cy_fun_ralated_key, null);
            TextView tvName = (TextView) relationView.findViewById(R.id.tv_key_name);
            // A one-channel device gets the default label and channel 0x1; with more rows only the
            // first two get labels and channels, 0x1 and 0x3, and any further row keeps the
            // layout's label and channel 0.
            if (relationViews.length == 1) {
                tvName.setText(R.string.cy_related_user_default);
                relationChannels[i] = 0x1;
            } else {
                if (i == 0) {
                    tvName.setText(R.string.cy_related_user_a);
                    relationChannels[i] = 0x1;
                } else if (i == 1) {
                    tvName.setText(R.string.cy_related_user_b);
                    relationChannels[i] = 0x3;
                }
            }
            TextView tvRelatedName = (TextView) relationView.findViewById(R.id.tv_related_target);
            // Every row starts unbound until applyRelatedUsers fills in a member name.
            tvRelatedName.setText(R.string.cy_no_relation);
            relationViews[i] = tvRelatedName;

            // Copied to a final local so the listener keeps this row's index rather than reading
            // the loop variable.
            final int position = i;
            relationView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showRelationMenu(position, relationViews[position]);
                }
            });
            functionLL.addView(relationView, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful result for request code 101, the code the config dialog is given in
        // showRelationMenu, redraws the rows, and it rebuilds them from UserCache.relatedUsers
        // instead of querying the device again.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case 101:
                    applyRelatedUsers(UserCache.relatedUsers);
                    break;
            }
        }
    }

    private void showRelationMenu(final int position, final TextView relationView) {
        UserControlDev relationInfo_i = null;
        // relatedUsers may be empty or shorter than the rows before a load, so a missing slot
        // counts as no binding.
        if (relatedUsers.size() > position) {
            relationInfo_i = relatedUsers.get(position);
        }

        final UserControlDev finalRelationInfo_i = relationInfo_i;
        // Opens the member config dialog for this row with this fragment as target and request
        // code 101, so a successful result comes back through onActivityResult; BindUserId is only
        // put when the row already has a binding.
        final Runnable showEditUI = new Runnable() {
            @Override
            public void run() {
                RelatedHomeMemberConfigDialogFragment dialogFragment = new RelatedHomeMemberConfigDialogFragment();
                dialogFragment.setTargetFragment(HealthDeviceControlFragment.this, 101);
                Bundle bundle = new Bundle();
                dialogFragment.setArguments(bundle);
                bundle.putSerializable("HealthDevice", healthDevice);
                bundle.putInt("DevChannel", relationChannels[position]);
                if (finalRelationInfo_i != null) {
                    bundle.putString("BindUserId", finalRelationInfo_i.user_id);
                }
                dialogFragment.show(activity.getSupportFragmentManager(), "RelatedHomeMemberConfigDialogFragment");
            }
        };
        // A row bound to a non-empty user id gets an edit/delete/cancel popup; any other row opens
        // the dialog directly, once a cached user id is known.
        if (relationInfo_i != null && !TextUtils.isEmpty(relationInfo_i.user_id)) {
            final int color = activity.getResources().getColor(R.color.theme_main_blue);
            // One color per menu item, matched by index to the items array.
            int[] colors = new int[]{
                    color, color, 0xff0000ff};

            String[] items = new String[]{
                    activity.getString(R.string.cy_edit),
                    activity.getString(R.string.cy_delete),
                    activity.getString(R.string.cy_cancel)};

            final UserControlDev finalRelationInfo_i2 = relationInfo_i;
            new ActionPopupMenu(activity, 1, new ActionPopupMenu.OnItemClickListener() {
                @Override
                public void onItemClick(final PopupWindow window, int i) {
                    // The index follows the items array: 0 edits, 1 deletes the binding, 2 only
                    // closes the popup.
                    switch (i) {
                        case 0:
                            showEditUI.run();
                            window.dismiss();
                            break;
                        case 1:
                            // The delete request passes the binding stored for this row; the popup
                            // stays open while the request runs and is closed on both success and
                            // failure.
                            healthDevice.deleteRelatedUser(finalRelationInfo_i2, new BrandCallback() {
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
                                public void onError(final int code, final String desc) {
                                    handler.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            hideProgress();
                                            // The SDK error message is shown first and the generic
                                            // delete-failed toast follows 200 ms later.
                                            host.showToast(ErrorMessages.getMessage(code, new String[]{desc}), new int[0]);
                                            window.dismiss();
                                            handler.postDelayed(new Runnable() {
                                                @Override
                                                public void run() {
                                                    host.showToast(R.string.cy_tips_delete_failed, new int[0]);
                                                }
                                            }, 200);
                                        }
                                    });
                                }

                                @Override
                                public void onComplete() {
                                    handler.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            hideProgress();
                                            window.dismiss();
                                            // The label and the matching relatedUsers entry are
                                            // both reset.
                                            relationView.setText(R.string.cy_no_relation);
                                            // The size check covers a list rebuilt shorter since
                                            // the menu opened; the slot is set to null rather than
                                            // removed so later rows keep their index.
                                            if (relatedUsers.size() > position) {
                                                relatedUsers.set(position, null);
                                            }
                                        }
                                    });
                                }
                            });
                            break;
                        case 2:
                            window.dismiss();
                            break;
                        default:
                            break;
                    }
                }
            }, colors, items).show(rootView);
        } else {
            UserInfo user = UserCache.getUser();
            // With no cached user id the user info is fetched first, and the dialog opens only
            // when that fetch succeeds; a failure shows just a toast.
            if (user == null || TextUtils.isEmpty(user.getUserId())) {
                UserManager.fetchUserInfo(new DataCallback<UserInfo>() {
                    @Override
                    public void onStart() {
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                showProgress(activity.getString(R.string.cy_loading));
                            }
                        });
                    }

                    @Override
                    public void onSuccess(final UserInfo u) {
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                hideProgress();
                                showEditUI.run();
                            }
                        });
                    }

                    @Override
                    public void onError(final int code, final String desc) {
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                hideProgress();
                                host.showToast(ErrorMessages.getMessage(code, new String[]{desc}), new int[0]);
                            }
                        });
                    }
                });
            } else {
                showEditUI.run();
            }
        }
    }

    @Override
    protected void refreshData() {
        // Each refresh reloads the bindings from both sources.
        loadRelatedUsers();
    }

    private void loadRelatedUsers() {
        // First source: once the user info fetch succeeds, the rows are rebuilt from the bindings
        // held in UserCache; errors from this fetch are silent.
        UserManager.fetchUserInfo(new DataCallback<UserInfo>() {
            @Override
            public void onStart() {
            }

            @Override
            public void onSuccess(UserInfo user) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        applyRelatedUsers(UserCache.relatedUsers);
                    }
                });
            }

            @Override
            public void onError(int code, String desc) {
            }
        });
        // Second source: the device's own binding list, shown with a progress indicator. Both
        // requests start without waiting for each other, and each rebuilds the rows when it
        // returns, so whichever finishes last decides what is shown.
        healthDevice.getRelatedUsers(new DataCallback<List<UserControlDev>>() {
            @Override
            public void onStart() {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        showProgress(activity.getString(R.string.cy_loading));
                    }
                });
            }

            @Override
            public void onError(final int code, final String desc) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        hideProgress();
                        host.showToast(ErrorMessages.getMessage(code, new String[]{desc}), new int[0]);
                    }
                });
            }

            @Override
            public void onSuccess(final List<UserControlDev> users) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        hideProgress();
                        applyRelatedUsers(users);
                    }
                });
            }
        });
    }

    private void applyRelatedUsers(List<UserControlDev> allRelatedUsers) {
        // Without a cached user id every row shows unbound and relatedUsers stays empty, so each
        // row then takes the dialog path in showRelationMenu.
        UserInfo user = UserCache.getUser();
        relatedUsers.clear();
        if (user == null || TextUtils.isEmpty(user.getUserId())) {
            for (TextView relationView : relationViews) {
                relationView.setText(R.string.cy_no_relation);
            }
            return;
        }
        // dev_id is turned into a String before equals, so the match compares the ids as text.
        final String deviceId = healthDevice.getId();
        for (int i = 0; i < relationChannels.length; i++) {
            // one entry per channel position, null when the channel has no relation
            UserControlDev matched = null;
            // The first binding with the same channel and device id wins and later duplicates are
            // skipped. Example: channels {0x1, 0x3} and one binding (device X, channel 0x3, user
            // U) on device X give relatedUsers [null, that binding], with row 0 unbound and row 1
            // showing U's name.
            for (UserControlDev relationInfo : allRelatedUsers) {
                if (relationChannels[i] == relationInfo.dev_channel && deviceId.equals(String.valueOf(relationInfo.dev_id))) {
                    // A binding whose user is not a cached family member still counts as matched,
                    // so the row reads unbound yet its menu offers edit and delete.
                    FamilyMember relatedUser = UserCache.findMember(relationInfo.user_id);
                    if (relatedUser != null) {
                        relationViews[i].setText(relatedUser.getName());
                    } else {
                        relationViews[i].setText(R.string.cy_no_relation);
                    }
                    matched = relationInfo;
                    break;
                }
            }
            if (matched == null) {
                relationViews[i].setText(R.string.cy_no_relation);
            }
            // An entry is added for every channel, null included, which keeps relatedUsers the
            // same length and order as the rows.
            relatedUsers.add(matched);
        }
    }
}
