/*
 * Lists the device's phone contacts so the user can pick one to add, with a search box that
 * filters them by number. During setup, loadContacts reads the contacts provider into allContacts,
 * copies the result into copiedContacts and starts filterTask. While useFullList is true,
 * filterTask posts copyDoneWhat; once the user has typed, it calls filterContacts, which posts
 * filterResultWhat with the matching copies. uiHandler takes both messages on the main thread,
 * updates the loading status and hands the list to the adapter. phoneListBeans comes in through
 * the intent or the saved state and is passed on to EditContactActivity, and a RESULT_OK from that
 * editor is returned to the caller before this screen closes.
 */
package com.velleza.smartrobot.activity;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.provider.ContactsContract;
import android.provider.ContactsContract.Contacts;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.velleza.smartrobot.R;
import com.velleza.smartrobot.config.VellezaConfig;
import com.velleza.smartrobot.entity.ContactEntity;
import com.velleza.smartrobot.entity.PhoneListBean;
import com.velleza.smartrobot.utils.FileUtils;
import com.velleza.smartrobot.utils.ViewUtils;
import com.velleza.smartrobot.view.StatedButton;
import com.weavey.loading.lib.LoadingLayout;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class NewFriendActivity extends BaseActivity {

    // 查询的列
    private final static String[] PROJECTION = {
            ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME,
            ContactsContract.CommonDataKinds.Phone.NUMBER,
            ContactsContract.CommonDataKinds.Phone.PHOTO_ID,
            ContactsContract.CommonDataKinds.Phone.CONTACT_ID};

    private EditText searchEdit;
    private LoadingLayout loadingLayout;
    private RecyclerView recyclerView;
    private BaseQuickAdapter<ContactEntity, BaseViewHolder> contactAdapter;

    private String imageDir;


    /**
     * allContacts holds the entities read from the provider; copiedContacts holds the copies that
     * filtering and display work from.
     */
    private List<ContactEntity> allContacts = new ArrayList<ContactEntity>();
    private List<ContactEntity> copiedContacts = new ArrayList<>();
    /**
     * Stays true until the first search edit; while it is true, filterTask posts the full copy
     * list instead of filtering.
     */
    private boolean useFullList = true;
    /**
     * Message codes for uiHandler: one carries a filtered list in msg.obj, the other signals that
     * copiedContacts should be shown.
     */
    private final int filterResultWhat = 0x10;
    private final int copyDoneWhat = 0x11;

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Saved under the same key that setup reads back after the activity is recreated.
        outState.putParcelableArrayList("PhoneListBeanList_489646", (ArrayList<? extends Parcelable>) phoneListBeans);
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void initToolbar2() {
        super.initToolbar2();

        toolbarTitle.setText(R.string.new_friend);
        rightButton.setVisibility(View.VISIBLE);

        rightButton.setBackgroundDrawable(null);
        rightButton.setTextSize(16f);
        rightButton.setTextColor(Color.WHITE);
        rightButton.setText(R.string.add);
        rightButton.setGravity(21);
        rightButton.getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
        rightButton.getLayoutParams().width = ViewGroup.LayoutParams.WRAP_CONTENT;
        // Opens the editor without a name or number, using the same request code 888 as the add
        // buttons in the rows.
        rightButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 添加新的联系人
                Intent intent = new Intent(activity, EditContactActivity.class);
                intent.putParcelableArrayListExtra("PhoneListBeanList_489646", (ArrayList<? extends Parcelable>) phoneListBeans);
                startActivityForResult(intent, 888);
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // A RESULT_OK with data from either launch path is handed back unchanged to whatever
        // started this activity, and the activity then closes; a cancel or null data leaves it
        // open.
        if (requestCode == 888) {

            if (resultCode == Activity.RESULT_OK && data != null) {
                setResult(Activity.RESULT_OK, data);
                finish();
            }
        }
    }

    @Override
    protected void loadViewAndDataAfterOnCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_new_friend);
        // On first creation the list comes from the launching intent, whose extras must be
        // non-null; after recreation it comes from the bundle written in onSaveInstanceState.
        List<PhoneListBean> beans = savedInstanceState == null ? getIntent().getExtras().getParcelableArrayList("PhoneListBeanList_489646") : savedInstanceState.getParcelableArrayList("PhoneListBeanList_489646");
        phoneListBeans = beans;
        initToolbar2();
        setToolbarBackground(getResources().getColor(R.color.toolbar_bgcolor));

        searchEdit = (EditText) ViewUtils.findView(this, R.id.et_Search);
        loadingLayout = (LoadingLayout) ViewUtils.findView(this, R.id.mLoadingLayout);
        recyclerView = (RecyclerView) ViewUtils.findView(this, R.id.mRecyclerView);

        loadingLayout.setEmptyImage(R.drawable.contact_placehold);
        loadingLayout.setErrorImage(R.drawable.contact_placehold);


        recyclerView.setLayoutManager(new LinearLayoutManager(activity));
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setBackgroundColor(getResources().getColor(R.color.app_bgcolor));
        contactAdapter = new BaseQuickAdapter<ContactEntity, BaseViewHolder>(R.layout.list_item_contact) {
            @Override
            protected void convert(BaseViewHolder helper, ContactEntity item) {
                bindContact(helper, item);
            }

            protected void bindContact(BaseViewHolder holder, final ContactEntity contact) {
                holder.setImageBitmap(R.id.iv_icon, contact.getPhoto());
                holder.setText(R.id.tv_name, contact.getName());
                holder.setText(R.id.tv_num, contact.getNumber());

                StatedButton addButton = holder.getView(R.id.btn_add);


                // A number already in ContactsActivity.savedNumbers counts as added: its button
                // gets a grey background, the added label and is disabled.
                boolean pair = ContactsActivity.savedNumbers.contains(contact.getNumber());
                // 已添加的号码显示为灰色
                addButton.setBackgroundDrawable(StatedButton.parseSescribedBackgroundDrawable(activity, pair ? "$shape{'Shape':'rectangle','SolidColor':'#B2B2B8','CornersRadius':['5dp']}" : getString(R.string.describedDrawable_btn_pair)));
                addButton.setText(pair ? R.string.has_added : R.string.add);
                addButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Bitmap bp = contact.getPhoto();
                        long photoid = contact.getPhotoid();
                        // 如果存在头像，保存头像
                        if (bp != null && photoid > 0) {
                            // Every tap writes to the same file name under imageDir, so a later
                            // tap overwrites the photo saved by an earlier one; a contact without
                            // a stored photo id writes nothing.
                            FileUtils.saveBitmap(bp, imageDir + "-1" + "_head.jpg");

                        }

                        // Passes IsEdit as false together with this contact's name, number and the
                        // phone list, under request code 888.
                        Intent intent = new Intent(activity, EditContactActivity.class);
                        intent.putExtra("IsEdit_515665", false);
                        intent.putExtra("Name", contact.getName());
                        intent.putExtra("Number", contact.getNumber());
                        intent.putParcelableArrayListExtra("PhoneListBeanList_489646", (ArrayList<? extends Parcelable>) phoneListBeans);
                        startActivityForResult(intent, 888);
                    }
                });

                // Both states are set on every bind because rows are recycled; otherwise a reused
                // row could keep the disabled state of an added contact.
                if (pair) {
                    addButton.setEnabled(false);
                } else {
                    addButton.setEnabled(true);
                }

            }
        };

        contactAdapter.bindToRecyclerView(recyclerView);

        // Built from the app root directory, the user id and an images folder; it is assigned
        // before the first tap can reach the add button.
        imageDir = FileUtils.rootDir + VellezaConfig.getUserId() + File.separator + "images" + File.separator;

        searchEdit.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Each change starts its own thread. filterContacts is synchronized, so runs never
                // overlap; they take the lock in any order, so a run whose query is stale posts nothing.
                // useFullList never returns to true, so after the first edit every run filters,
                // and clearing the box shows all copies through the empty-string case.
                searchText = s.toString();
                // 输入后改为按搜索文本过滤
                if (useFullList) {
                    useFullList = false;
                }
                new Thread(filterTask).start();

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        // Runs synchronously on the UI thread once the adapter and the search listener are in
        // place.
        loadContacts();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }


    /**
     * Runs on the calling thread and decodes every photo before anything is shown. The phone URI
     * yields one row per phone number, so a contact with two numbers appears twice. A null cursor
     * leaves filterTask unstarted, so nothing reaches uiHandler until the search text changes; an
     * exception posts the empty copy list.
     */
    private void loadContacts() {

        ContentResolver cr = activity.getContentResolver();
        Cursor cursor = null;
        try {
            cursor = cr.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, // 数据表
                    PROJECTION, // 查询的列
                    null, // 查询的条件
                    null, // 查询条件的参数
                    null); // 排序方式
            if (cursor != null) {
                String name;
                String number;
                Long contactId;
                Long photoId;
                while (cursor.moveToNext()) {
                    // Column indexes follow the order of PROJECTION: 0 name, 1 number, 2 photo id,
                    // 3 contact id; reordering PROJECTION breaks these reads.
                    number = cursor.getString(1);
                    // 过滤掉电话号码为空的项目
                    if (TextUtils.isEmpty(number)) {
                        continue;
                    }
                    name = cursor.getString(0);
                    contactId = cursor.getLong(3);
                    photoId = cursor.getLong(2);

                    //将图片转换成位图。如果头像不存在则使用默认头像
                    Bitmap bmap = photoId > 0 ? BitmapFactory.decodeStream(Contacts.openContactPhotoInputStream(cr, ContentUris.
                            withAppendedId(Contacts.CONTENT_URI, contactId))) : BitmapFactory.decodeResource(getResources(), R.drawable.gray_head);
                    // A photo id above 0 leads to decoding the contact's photo stream; any other
                    // value gets the grey default head; the contact id is used only to build the
                    // photo URI and is not stored in the entity.
                    ContactEntity pair = new ContactEntity(name, number, bmap, photoId);

                    allContacts.add(pair);
                }
                // Closed here on success; the finally block closes the cursor only if an exception
                // left it open.
                cursor.close();

                // 拷贝一份全的数据
                copiedContacts = copyContacts(allContacts);
                // The first display goes through filterTask, which, with useFullList still true,
                // copies allContacts again and posts copyDoneWhat.
                new Thread(filterTask).start();
            }
        } catch (Exception e) {
            e.printStackTrace();
            uiHandler.sendEmptyMessage(copyDoneWhat);
        } finally {
            // Reached on both the success and the failure path; the isClosed check avoids closing
            // the cursor twice.
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }
    }


    /**
     * Builds a new ContactEntity for each entry from its name, number, photo and photo id, so the
     * displayed list holds entity objects separate from those in allContacts.
     */
    private List<ContactEntity> copyContacts(List<ContactEntity> fromList) {
        List<ContactEntity> copies = new ArrayList<>();
        for (int i = 0; i < fromList.size(); i++) {
            ContactEntity entity = fromList.get(i);

            ContactEntity copy = new ContactEntity();
            copy.setName(entity.getName());
            copy.setNumber(entity.getNumber());
            copy.setPhoto(entity.getPhoto());
            copy.setPhotoid(entity.getPhotoid());
            copies.add(copy);
        }

        return copies;
    }

    /**
     * 按号码过滤联系人，结果发送给 uiHandler
     *
     * @param str 搜索文本
     */
    private synchronized void filterContacts(String str) {
        // Checked against the volatile field at this moment; returning early leaves the list
        // showing the last result that was posted.
        if (!str.equals(searchText)) {
            return;
        }
        List<ContactEntity> filterFriendsList = new ArrayList<>();
        // Empty text posts copiedContacts itself rather than a new list, the same list the
        // copyDoneWhat case shows.
        if (TextUtils.isEmpty(str)) {
            filterFriendsList = copiedContacts;
        } else {
            filterFriendsList.clear();
            for (ContactEntity mContent : copiedContacts) {

                // Matches a substring of the number only and never the name: "138" matches both
                // 13812345678 and 02013800000; numbers are never null here because loadContacts
                // skips empty ones.
                if (mContent.getNumber().contains(str)) {
                    filterFriendsList.add(mContent);
                }
            }
        }

        // Sent to the main thread, where uiHandler swaps the adapter data.
        Message message = uiHandler.obtainMessage(filterResultWhat, filterFriendsList);
        message.sendToTarget();

    }

    /**
     * Each start runs on a new thread, and useFullList is read when the task runs, not when it was
     * started.
     */
    final Runnable filterTask = new Runnable() {

        @Override
        public void run() {
            if (useFullList) {
                // Rebuilds copiedContacts from allContacts before copyDoneWhat is handled.
                copiedContacts = copyContacts(allContacts);
                uiHandler.sendEmptyMessage(copyDoneWhat);
            } else {
                filterContacts(searchText);
            }
        }
    };


    /**
     * Volatile so that filter threads read the latest text written on the UI thread.
     */
    private volatile String searchText = "";
    /**
     * Only passed on, to EditContactActivity and into the saved state; this activity never reads
     * its contents.
     */
    private List<PhoneListBean> phoneListBeans;
    /**
     * Created while the activity's fields are set up, so it is bound to the main thread's looper
     * and handles both message kinds there.
     */
    private Handler uiHandler = new Handler() {

        @SuppressWarnings("unchecked")
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            switch (msg.what) {
                case filterResultWhat:
                    List<ContactEntity> filterFriendsList = (List<ContactEntity>) msg.obj;
                    // 如果有数据，显示内容
                    if (filterFriendsList != null && !filterFriendsList.isEmpty()) {
                        // Status 0 is set when the result has rows and status 1 otherwise; the
                        // copyDoneWhat case applies the same rule.
                        loadingLayout.setStatus(0);
                    } else {
                        loadingLayout.setStatus(1);
                    }

                    contactAdapter.setNewData(filterFriendsList);
                    break;
                case copyDoneWhat:
                    // 如果有数据，显示内容
                    if (copiedContacts != null && !copiedContacts.isEmpty()) {
                        loadingLayout.setStatus(0);
                    } else {
                        loadingLayout.setStatus(1);
                    }

                    // Reads the field when the message is handled, so it shows whatever
                    // copiedContacts holds at that point rather than the list as it was when the
                    // message was sent.
                    contactAdapter.setNewData(copiedContacts);
                    break;
                default:
                    break;
            }
        }
    };
}
