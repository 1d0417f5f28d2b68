/*
 * Shows a phone book of up to ten contacts that the server stores under the current user id.
 * onRefresh fetches the parallel arrays PL, Name and Icon, copies each slot into three fixed
 * ten-slot arrays, and adds only entries with both a name and a number to contacts, which backs
 * the adapter. Deleting from an item's swipe menu blanks that slot, sends all ten slots back, and
 * restores the slot through a rollback Runnable when the request fails. Adding goes through
 * ContactsPermissions; adding and editing open other activities with request code 888. Each resume
 * also checks whether notifications are allowed.
 */
package com.velleza.smartrobot.activity;

import android.annotation.SuppressLint;
import android.app.AppOpsManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.andexert.library.RippleView;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.google.gson.JsonObject;
import com.velleza.smartrobot.R;
import com.velleza.smartrobot.config.Api;
import com.velleza.smartrobot.config.VellezaConfig;
import com.velleza.smartrobot.config.ResponseType;
import com.velleza.smartrobot.entity.PhoneListBean;
import com.velleza.smartrobot.utils.BaseRequester;
import com.velleza.smartrobot.utils.CircleCropTransformation;
import com.velleza.smartrobot.utils.DensityUtils;
import com.velleza.smartrobot.utils.FileUtils;
import com.velleza.smartrobot.utils.PhotoHelper;
import com.velleza.smartrobot.utils.RequestParams;
import com.velleza.smartrobot.utils.ToastUtils;
import com.velleza.smartrobot.view.LoadingDialog;
import com.velleza.smartrobot.view.StatedButton;
import com.velleza.smartrobot.view.SwipeMenuBuilder;
import com.weavey.loading.lib.LoadingLayout;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ContactsActivity extends BaseListActivity implements LoadingLayout.OnReloadListener {

    private LoadingDialog loadingDialog;
    /**
     * Holds the list given to saveContacts until openEditContact hands it on and clears it.
     */
    private List<PhoneListBean> pendingContacts;

    private static final int MAX_CONTACTS = 10;

    /**
     * Static, so other classes can read it; it holds the numbers of the listed contacts and is
     * cleared on create and on each successful load, then updated on delete and rollback.
     */
    public static final HashSet<String> savedNumbers = new HashSet<>(MAX_CONTACTS);

    @Override
    protected void initToolbar2() {
        super.initToolbar2();
        // The regex \n matches line breaks in the resource text, so the title shows on one line.
        toolbarTitle.setText(activity.getString(R.string.address_book).replaceAll("\\n", " "));
        rightButton.setOnClickListener(null);
        rightButton.setVisibility(View.INVISIBLE);
        rightButton.setBackgroundResource(R.drawable.icon_add);
        rightButton.setText("");
        rightButton.getLayoutParams().width = DensityUtils.dpToPx(activity, 24.0F);
        rightButton.getLayoutParams().height = rightButton.getLayoutParams().width;
        rightRipple.setVisibility(View.VISIBLE);
        rightRipple.setEnabled(true);
        // The add action hangs on the ripple view, not on the button, whose click listener is
        // removed above.
        rightRipple.setOnRippleCompleteListener(new RippleView.OnRippleCompleteListener() {
            @Override
            public void onComplete(RippleView rippleView) {
                // Adding is offered only while fewer than ten named contacts are listed.
                if (hasRoomForMore()) {
                    saveContacts(contacts);
                }
            }
        });
    }

    /**
     * Counts contacts whose name is non-blank after trimming: 9 named gives true and 10 gives
     * false. A null list gives false.
     */
    public boolean hasRoomForMore() {
        if (contacts == null) {
            return false;
        }
        if (contacts != null) {
            int contactCount = 0;
            for (int i = 0; i < contacts.size(); i++) {
                String contactName = contacts.get(i).getContactName();
                if (contactName != null && contactName.trim().length() > 0) {
                    contactCount++;
                }
            }
            return contactCount < MAX_CONTACTS;
        }
        return adapter != null && (adapter == null || adapter.getItemCount() < MAX_CONTACTS);
    }

    public void saveContacts(List<PhoneListBean> contacts) {
        pendingContacts = contacts;
        // Permission handling continues in onRequestPermissionsResult, which forwards to
        // ContactsPermissions.
        ContactsPermissions.requestContacts(this, contacts);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode,permissions,grantResults);
        ContactsPermissions.onContactsResult(this, requestCode, grantResults);
    }

    void openNewFriend(List<PhoneListBean> phoneListBeans) {
        Intent intent = new Intent(activity, NewFriendActivity.class);
        // The extra keys must match the ones the receiving activities read.
        intent.putExtra("IsEdit_515665", false);
        intent.putParcelableArrayListExtra("PhoneListBeanList_489646", (ArrayList<? extends Parcelable>) phoneListBeans);
        startActivityForResult(intent, 888);
    }

    void openEditContact() {
        Intent intent = new Intent(activity, EditContactActivity.class);
        intent.putExtra("IsEdit_515665", false);
        intent.putParcelableArrayListExtra("PhoneListBeanList_489646", (ArrayList<? extends Parcelable>) pendingContacts);
        startActivityForResult(intent, 888);
        // Cleared after hand-off, so a later call can't resend an old list.
        pendingContacts = null;
    }

    /**
     * Every received intent shows the dialog and reloads. The dialog is created once; dismissing
     * it calls cancel() on pendingCall when one is set.
     */
    @Override
    protected void onIntentReceived(Intent intent) {
        if (loadingDialog == null) {
            loadingDialog = new LoadingDialog(activity);
            loadingDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    loadingDialog.cancelAnim();
                    if (pendingCall != null) {
                        pendingCall.cancel();
                    }
                }
            });
        }

        loadingDialog.show();
        onRefresh();
    }

    @Override
    protected void loadViewAndDataAfterOnCreate(Bundle savedInstanceState) {
        super.loadViewAndDataAfterOnCreate(savedInstanceState);

        // The static set may still hold numbers from an earlier instance, so it is emptied before
        // the first load.
        savedNumbers.clear();

        recyclerView.setLayoutManager(new LinearLayoutManager(activity));
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        refreshLayout.setOnRefreshListener(this);
        loadingLayout.setOnReloadListener(this);
        loadingLayout.setEmptyImage(R.drawable.contact_placehold);
        loadingLayout.setErrorImage(R.drawable.contact_placehold);

        adapter = createAdapter();
        adapter.bindToRecyclerView(recyclerView);
        // Fires for btn_item, which createBaseViewHolder registers; it opens the editor with the
        // clicked position and the whole list.
        adapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                Intent intent = new Intent(activity, EditContactActivity.class);
                intent.putExtra("Position_165563", position);
                intent.putExtra("IsEdit_515665", true);
                intent.putParcelableArrayListExtra("PhoneListBeanList_489646", (ArrayList<? extends Parcelable>) contacts);
                activity.startActivityForResult(intent, 888);
            }
        });
        getContentView().setBackgroundColor(activity.getResources().getColor(R.color.app_bgcolor));
        // Images live in a per-user directory, and head images are named "<index>_head.jpg".
        imageDirectory = FileUtils.rootDir + VellezaConfig.getUserId() + File.separator + "images" + File.separator;
        FileUtils.createDirectory(imageDirectory);

        onRefresh();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    private BaseQuickAdapter<PhoneListBean, BaseViewHolder> adapter;
    /**
     * Each array has ten slots, where slot i mirrors entry i of the server arrays, blanks
     * included; deleteContact sends them back whole.
     */
    private String[] contactIcons = new String[]{"", "", "", "", "", "", "", "", "", ""};
    private String[] phoneNumbers = new String[]{"", "", "", "", "", "", "", "", "", ""};
    private String[] contactNames = new String[]{"", "", "", "", "", "", "", "", "", ""};
    private List<PhoneListBean> contacts = new ArrayList<>();
    private String imageDirectory = "";

    private BaseQuickAdapter<PhoneListBean, BaseViewHolder> createAdapter() {

        return new BaseQuickAdapter<PhoneListBean, BaseViewHolder>(R.layout.list_item_eduresource_small) {

            // Set by the parent-based overload and consumed by the view-based one, so only views
            // inflated here get wrapped, and only once.
            private boolean needsInit;

            @Override
            protected void convert(BaseViewHolder helper, PhoneListBean item) {
                bindContact(helper, item);
            }

            @Override
            protected BaseViewHolder createBaseViewHolder(ViewGroup parent, int layoutResId) {
                needsInit = true;
                return super.createBaseViewHolder(parent, layoutResId);
            }

            @Override
            protected BaseViewHolder createBaseViewHolder(View view) {
                if (needsInit) {
                    ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
                    view.setClickable(true);
                    needsInit = false;
                    // Gives the item a selector built from a white rectangle and listview_item_on.
                    view.setBackgroundDrawable(StatedButton.newSelector(
                            StatedButton.parseSescribedBackgroundDrawable(activity, "$shape{'Shape':'rectangle','SolidColor':'#FFFFFF'}"),
                            activity.getResources().getDrawable(R.drawable.listview_item_on)
                    ));
                    // Wraps the row in a swipe menu with left_menu and right_menu_2 hidden, so
                    // right_menu_1 is left as the delete action; the original layout params go to
                    // the wrapper so it keeps the row's size.
                    SwipeMenuBuilder sb = new SwipeMenuBuilder().setContentView(view).build();
                    sb.setVisibility(R.id.left_menu, false);
                    sb.setVisibility(R.id.right_menu_2, false);
                    view = sb.getSwipeMenuLayout();
                    view.setLayoutParams(layoutParams);
                }
                BaseViewHolder baseViewHolder = super.createBaseViewHolder(view);
                baseViewHolder.addOnClickListener(R.id.btn_item);
                return baseViewHolder;
            }

            @Override
            public BaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                return super.onCreateViewHolder(parent, viewType);
            }

            @Override
            public void setNewData(@Nullable List<PhoneListBean> data) {
                super.setNewData(data);
            }

            protected void bindContact(BaseViewHolder baseViewHolder, final PhoneListBean phoneListBean) {

                // The position is looked up by equality in the adapter data, then used for the
                // file name.
                final int index = getData().indexOf(phoneListBean);
                // The list holds only the filled slots, so the slot is found by its number.
                final int slot = Arrays.asList(phoneNumbers).indexOf(phoneListBean.getContactNumber());
                SwipeMenuBuilder sb = SwipeMenuBuilder.getSwipeMenuBuilder(baseViewHolder.itemView);
                sb.setOnClickListener(R.id.right_menu_1, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The change is optimistic: the entry, its image and its slot are cleared
                        // before the request, so the sent arrays leave this contact out. The
                        // Runnable puts back the bean, number and slot on failure, but not the
                        // deleted image file.
                        contacts.set(index, new PhoneListBean());
                        FileUtils.deleteFile(new File(imageDirectory + index + "_head.jpg"));
                        phoneNumbers[slot] = "";
                        contactNames[slot] = "";
                        contactIcons[slot] = "";
                        savedNumbers.remove(phoneListBean.getContactNumber());
                        deleteContact(index, new Runnable() {
                            @Override
                            public void run() {
                                contacts.set(index, phoneListBean);
                                savedNumbers.add(phoneListBean.getContactNumber());
                                phoneNumbers[slot] = phoneListBean.getContactNumber();
                                contactNames[slot] = phoneListBean.getContactName();
                                contactIcons[slot] = phoneListBean.getIconStr();
                            }
                        });
                    }
                });

                // A placeholder is shown first and replaced only when an image file exists.
                baseViewHolder.setImageResource(R.id.iv_edu_icon, R.drawable.gray_head);
                baseViewHolder.setText(R.id.tv_edu_name, phoneListBean.getContactName());
                baseViewHolder.setText(R.id.tv_edu_performer, phoneListBean.getContactNumber());

                try {
                    final File f = new File(imageDirectory + index + "_head.jpg");
                    // The icon is fetched into the file and then decoded; a file over 30000 bytes
                    // goes through decodeSampledBitmap instead of a plain decode.
                    FileUtils.downloadFile(phoneListBean.getIconStr(), imageDirectory + index + "_head.jpg");
                    if (f.exists() && f.length() > 0) {
                        Bitmap bmp = f.length() > 30000 ?
                                PhotoHelper.decodeSampledBitmap(f.getAbsolutePath()) :
                                BitmapFactory.decodeFile(f.getAbsolutePath());
                        ImageView iv_icon = (ImageView) baseViewHolder.getView(R.id.iv_edu_icon);
                        // The bitmap is cropped to a circle before display; any decode or download
                        // exception is only logged, and the placeholder stays.
                        iv_icon.setImageBitmap(CircleCropTransformation.circleCrop(null, bmp));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };
    }

    @Override
    public void onRefresh() {
        // Hidden while loading; the result handler sets it again.
        rightButton.setVisibility(View.INVISIBLE);
        // Without a user id nothing is requested, and only the dialog is dismissed.
        if (TextUtils.isEmpty(VellezaConfig.getUserId())) {
            if (loadingDialog != null) {
                loadingDialog.dismiss();
            }
            return;
        }
        apiExecutor.executeRequest(Api.SHX520GetPhoneBook_V2, new BaseRequester(activity) {
            @Override
            public retrofit2.Call createRequest(Api api, @ResponseType Class responseType, final RequestParams requestParams) {

                // Wraps requestParams to supply a client with 40-second connect, read and write
                // timeouts, and forwards responses and failures unchanged.
                RequestParams callback = new RequestParams<JsonObject>() {

                    @Override
                    public void onResponse(retrofit2.Call<JsonObject> call, retrofit2.Response<JsonObject> response) {
                        requestParams.onResponse(call, response);
                    }

                    @Override
                    public OkHttpClient getHttpClient() {
                        return new OkHttpClient.Builder()
                                .connectTimeout(40L, TimeUnit.SECONDS)
                                .readTimeout(40L, TimeUnit.SECONDS)
                                .writeTimeout(40L, TimeUnit.SECONDS)
                                .build();
                    }

                    @Override
                    public void onFailure(retrofit2.Call<JsonObject> call, Throwable e) {
                        requestParams.onFailure(call, e);
                    }
                };
                // The result is parsed as a JSONObject, which matches the cast in onResult.
                requestParams.setResultType(false, JSONObject.class);
                // The body is a single-quoted JSON-like string that carries the user id as
                // Serialnumber.
                String content = String.format("{'Serialnumber':'%s'}", VellezaConfig.getUserId());
                return apiClient.request(api.name(), false, content, responseType, callback);
            }

            @Override
            public void onError(Throwable e) {
                if (loadingDialog != null) {
                    loadingDialog.dismiss();
                }
                refreshLayout.setRefreshing(false);
                // error state
                loadingLayout.setStatus(2);
                e.printStackTrace();
            }

            @Override
            public void onResult(Object content, boolean success) {
                Log.e(tag, "response " + success + ";" + content);
                refreshLayout.setRefreshing(false);
                if (loadingDialog != null) {
                    loadingDialog.dismiss();
                }
                if (success) {

                    JSONObject jo = (JSONObject) content;
                    try {
                        JSONArray pl = jo.optJSONArray("PL");
                        JSONArray names = jo.optJSONArray("Name");
                        JSONArray icons = jo.optJSONArray("Icon");
                        contacts.clear();
                        savedNumbers.clear();
                        // Always reads ten entries. getString(i) throws when an array is shorter,
                        // and the catch below turns that into the error state. For example, PL
                        // ["111","",…] with Name ["A","",…] lists only slot 0, while a missing PL
                        // array leaves every number empty and lists nothing.
                        for (int i = 0; i < MAX_CONTACTS; i++) {
                            String name = "";
                            String number = "";

                            PhoneListBean phoneListBean = new PhoneListBean();
                            if (pl != null) {
                                number = pl.getString(i);
                                phoneListBean.setContactNumber(number);
                                phoneNumbers[i] = number;
                            }
                            if (icons != null) {
                                phoneListBean.setIconStr(icons.getString(i));
                                contactIcons[i] = icons.getString(i);
                            }
                            if (names != null) {
                                name = names.getString(i);
                                phoneListBean.setContactName(name);
                                contactNames[i] = name;
                            }
                            if (!TextUtils.isEmpty(name) && !TextUtils.isEmpty(number)) {
                                savedNumbers.add(phoneListBean.getContactNumber());
                                contacts.add(phoneListBean);
                            }
                        }
                        // Status 1 is the empty state and 0 the content state, as the comments
                        // below mark.
                        if (contacts.size() <= 0) {
                            // empty state
                            loadingLayout.setStatus(1);
                        } else {
                            // The add ripple is shown only below ten contacts.
                            activity.getRightRipple().setVisibility(contacts.size() < MAX_CONTACTS ? View.VISIBLE : View.INVISIBLE);
                            // content state
                            loadingLayout.setStatus(0);
                        }
                        adapter.setNewData(contacts);
                        if (hasRoomForMore()) {
                            rightButton.setVisibility(View.VISIBLE);
                        } else {
                            rightButton.setVisibility(View.INVISIBLE);
                        }
                    } catch (Exception e) {
                        onError(e);
                    }

                } else {
                    // When the server reports failure, the empty state is shown and the add button
                    // is made visible.
                    loadingLayout.setStatus(1);
                    rightButton.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    @Override
    public void onReload(View v) {
        onRefresh();
    }

    /**
     * The delete request in flight; dismissing the loading dialog cancels it.
     */
    retrofit2.Call pendingCall;

    private void deleteContact(final int position, final Runnable callback) {
        rightButton.setVisibility(View.INVISIBLE);
        JSONObject jo = new JSONObject();
        JSONArray pl = new JSONArray();
        JSONArray names = new JSONArray();
        JSONArray icons = new JSONArray();
        // All ten slots are sent, including the one just blanked as an empty string, so the server
        // list replaces the old one.
        for (int i = 0; i < phoneNumbers.length; i++) {
            pl.put(phoneNumbers[i]);
            names.put(contactNames[i]);
            icons.put(contactIcons[i]);
        }

        try {
            jo.put("_id", VellezaConfig.getUserId());
            jo.put("PL", pl);
            jo.put("Name", names);
            jo.put("Icon", icons);
            // The server expects the phone book wrapped under an "entity" key.
            final String content = "{\"entity\":" + jo.toString() + "}";
            // The same lazy dialog set-up as in onIntentReceived, because a delete can come before
            // any intent.
            if (loadingDialog == null) {
                loadingDialog = new LoadingDialog(activity);
                loadingDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        loadingDialog.cancelAnim();
                        if (pendingCall != null) {
                            pendingCall.cancel();
                        }
                    }
                });
            }
            loadingDialog.show();
            apiExecutor.executeRequest(Api.SHX520SetPhoneBook_V2, new BaseRequester(activity) {
                @Override
                public retrofit2.Call createRequest(Api api, @ResponseType Class responseType, final RequestParams requestParams) {
                    RequestParams requestCallback = new RequestParams<JsonObject>() {

                        @Override
                        public void onResponse(retrofit2.Call<JsonObject> call, retrofit2.Response<JsonObject> response) {
                            requestParams.onResponse(call, response);
                        }

                        @Override
                        public OkHttpClient getHttpClient() {
                            return new OkHttpClient.Builder()
                                    .connectTimeout(40L, TimeUnit.SECONDS)
                                    .readTimeout(40L, TimeUnit.SECONDS)
                                    .writeTimeout(40L, TimeUnit.SECONDS)
                                    .build();
                        }

                        @Override
                        public void onFailure(retrofit2.Call<JsonObject> call, Throwable e) {
                            requestParams.onFailure(call, e);
                        }
                    };
                    // The set call's result is handled as a String, unlike the JSONObject of the
                    // fetch.
                    requestParams.setResultType(false, String.class);
                    // Kept so dismissing the dialog can call cancel() on it; cleared when a result or
                    // error arrives.
                    pendingCall = apiClient.request(api.name(), false, content, responseType, requestCallback);
                    return pendingCall;
                }

                @Override
                public void onError(Throwable e) {
                    e.printStackTrace();
                    loadingDialog.dismiss();
                    ToastUtils.showToastRes(activity, R.string.tips_delete_failed);
                    pendingCall = null;
                    // Runs the rollback, so the arrays and set again match the server's unchanged
                    // list.
                    if (callback != null) {
                        callback.run();
                    }
                }

                @Override
                public void onResult(Object content, boolean success) {
                    pendingCall = null;
                    loadingDialog.dismiss();
                    if (success) {
                        // Removes by the position captured at bind time, then refreshes the empty
                        // or content state and the add controls.
                        contacts.remove(position);
                        if (contacts.size() <= 0) {
                            loadingLayout.setStatus(1);
                        } else {
                            activity.getRightRipple().setVisibility(contacts.size() < MAX_CONTACTS ? View.VISIBLE : View.INVISIBLE);
                            loadingLayout.setStatus(0);
                        }
                        adapter.setNewData(contacts);
                        if (hasRoomForMore()) {
                            rightButton.setVisibility(View.VISIBLE);
                        } else {
                            rightButton.setVisibility(View.INVISIBLE);
                        }
                        ToastUtils.showToastRes(activity, R.string.tips_delete_successed);
                    } else {
                        // The server answered but refused, so the rollback runs just as it does on
                        // error.
                        if (callback != null) {
                            callback.run();
                        }
                        ToastUtils.showToastRes(activity, R.string.tips_delete_failed);
                    }
                }
            });

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Checked on every resume, so a warning dialog appears each time notifications are off.
        boolean isOpened = isNotificationEnabled(getApplicationContext());
        if (!isOpened){
            showToastDialog("通知权限未授予，您可能接收不到消息通知");
        }
    }

    @SuppressLint("NewApi")
    public static boolean isNotificationEnabled(Context context) {

        // Uses reflection to call checkOpNoThrow with the OP_POST_NOTIFICATION value for this
        // app's uid and package. It returns true only for MODE_ALLOWED, and any reflection failure
        // returns false, which also triggers the warning.
        AppOpsManager mAppOps = (AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE);
        ApplicationInfo appInfo = context.getApplicationInfo();
        String pkg = context.getApplicationContext().getPackageName();
        int uid = appInfo.uid;

        Class appOpsClass = null;
        try {
            appOpsClass = Class.forName(AppOpsManager.class.getName());
            Method checkOpNoThrowMethod = appOpsClass.getMethod("checkOpNoThrow", Integer.TYPE, Integer.TYPE, String.class);
            Field opPostNotificationValue = appOpsClass.getDeclaredField("OP_POST_NOTIFICATION");

            // The field is static, so the object passed to get is ignored.
            int value = (Integer) opPostNotificationValue.get(Integer.class);
            return ((Integer) checkOpNoThrowMethod.invoke(mAppOps, value, uid, pkg) == AppOpsManager.MODE_ALLOWED);

        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
        return false;
    }
}
