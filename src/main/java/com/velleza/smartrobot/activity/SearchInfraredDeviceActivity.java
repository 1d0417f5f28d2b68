/*
 * Lists remote-control brands for the device type passed in the intent, and lets the user filter
 * them by text, jump by initial letter and open the pairing screen for one. Devices load on a
 * background thread, then the handler builds one SortModel per device on the main thread. Each
 * model is tagged with the uppercase first letter of its pinyin or with #, and the list is sorted
 * by the pinyin comparator into sortedModels. The filter works from sortedModels and returns early
 * until that load has filled it. Tapping a row passes the row's InfraredDevice to
 * InfraredPairActivity.
 */
package com.velleza.smartrobot.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.TextView;

import cc.velleza.smarthome.utils.InfraredTools;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.velleza.smartrobot.R;
import com.velleza.smartrobot.entity.InfraredDevice;
import com.velleza.smartrobot.utils.ViewUtils;
import com.velleza.smartrobot.view.sortlistview.CharacterParser;
import com.velleza.smartrobot.view.sortlistview.ClearEditText;
import com.velleza.smartrobot.view.sortlistview.PinyinComparator;
import com.velleza.smartrobot.view.sortlistview.SideBar;
import com.velleza.smartrobot.view.sortlistview.SortAdapter;
import com.velleza.smartrobot.view.sortlistview.SortModel;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class SearchInfraredDeviceActivity extends BaseActivity {

    // 用于字符串转换成拼音
    private CharacterParser characterParser;
    // 根据拼音来排列列表里面的数据
    private PinyinComparator pinyinComparator;
    private ClearEditText filterEdit;
    private SideBar sideBar;
    private RecyclerView deviceList;
    private TextView sectionTextView;

    /**
     * Holds the full sorted list from the last load, and each filter pass builds its results from
     * it.
     */
    private List<SortModel> sortedModels;
    private List<InfraredDevice> devices;
    private SortAdapter adapter;
    private InfraredTools.InfraredDeviceType deviceType;

    @Override
    protected void initToolbar2() {
        super.initToolbar2();
        toolbarTitle.setText(R.string.remote_control);
    }

    @Override
    protected void loadViewAndDataAfterOnCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_search_infrared_device);
        // Comes from the Extra_InfraredDeviceType extra set by the caller, and decides which
        // devices the background load fetches.
        deviceType = (InfraredTools.InfraredDeviceType)
                             getIntent()
                                        .getSerializableExtra(
                                                              "Extra_InfraredDeviceType");
        initToolbar2();
        setToolbarBackground(getResources().getColor(
                                                     R.color.toolbar_bgcolor));
        sideBar = (SideBar) ViewUtils.findView(this, R.id.sidebar);
        deviceList = (RecyclerView) ViewUtils.findView(this, R.id.list_infrared);
        filterEdit = (ClearEditText) ViewUtils.findView(this, R.id.filter_edit);

        characterParser = CharacterParser.getInstance();
        pinyinComparator = new PinyinComparator();

        sideBar.setTextView(sectionTextView);

        // 设置右侧触摸监听
        sideBar.setOnTouchingLetterChangedListener(new SideBar.OnTouchingLetterChangedListener() {

            // Scrolls to the first item whose section letter matches the touched letter; -1 means
            // no item has that letter, and the list stays where it is.
            @Override
            public void onTouchingLetterChanged(String s) {
                // 该字母首次出现的位置
                int position = adapter
                                              .getPositionForSection(s.charAt(0));
                if (position != -1) {
                    deviceList
                                      .getLayoutManager()
                                      .scrollToPosition(position);
                }
            }
        });

        deviceList.setLayoutManager(new LinearLayoutManager(
                                                            activity));
        deviceList.setItemAnimator(new DefaultItemAnimator());

        adapter = new SortAdapter();
        adapter.bindToRecyclerView(deviceList);

        adapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {

            @Override
            public void onItemClick(BaseQuickAdapter adapter,
                                    View view, int position) {
                // Reads the row from the activity's adapter field rather than the callback
                // parameter, and forwards the row's stored InfraredDevice under the key
                // InfraredDevice.
                SortModel sortModel = (SortModel) SearchInfraredDeviceActivity.this.adapter
                                                                         .getItem(position);
                InfraredDevice extra = (InfraredDevice) sortModel
                                                                                                                 .getExtra();
                Intent intent = new Intent(activity,
                                           InfraredPairActivity.class);
                intent.putExtra("InfraredDevice", extra);
                startActivityWithAnimation(intent);
            }
        });

        // 加载数据
        new Thread() {

            @Override
            public void run() {
                // Loading runs off the main thread. The result goes into devices, and the empty
                // message hands control to the handler, which does the list work.
                devices = InfraredTools
                                               .getDevices(activity, deviceType);
                handler.sendEmptyMessage(0);
            }
        }.start();

        // 根据输入框输入值的改变来过滤搜索
        filterEdit.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start,
                                      int before, int count) {
                // 当输入框里面的值为空，更新为原来的列表，否则为过滤数据列表
                filterDevices(s.toString());
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * Created during construction on the main thread, so it is tied to the main looper and
     * handleMessage runs there. It ignores the message code and rebuilds the list from devices on
     * each call.
     */
    private Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            sortedModels = buildSortModels(devices);
            // 根据a-z进行排序源数据
            Collections.sort(sortedModels, pinyinComparator);
            adapter.setNewData(sortedModels);
        }
    };

    /**
     * 将设备转换为列表的排序数据
     * 
     * @param devices
     */
    private List<SortModel> buildSortModels(List<InfraredDevice> devices) {
        // The sort letter comes from the first pinyin character: a name whose pinyin begins with
        // "s" gets S, while one starting with a digit such as "3" gets #.
        List<SortModel> sortModels = new ArrayList<>();

        for (InfraredDevice device : devices) {
            SortModel sortModel = new SortModel();
            sortModel.setName(device.getBrandName());
            sortModel.setExtra(device);
            // 汉字转换成拼音
            String pinyin = characterParser
                                               .getSelling(sortModel
                                                                    .getName());
            String sortString = pinyin.substring(0, 1)
                                      .toUpperCase();

            // 正则表达式，判断首字母是否是英文字母
            if (sortString.matches("[A-Z]")) {
                sortModel.setSortLetters(sortString.toUpperCase());
            }
            else {
                sortModel.setSortLetters("#");
            }

            sortModels.add(sortModel);
        }
        return sortModels;

    }

    /**
     * 根据输入框中的值来过滤数据并更新列表
     * 
     * @param filterStr
     */
    private void filterDevices(String filterStr) {
        // An empty filter reuses sortedModels itself, which is null before loading and then skips
        // the sort below. Otherwise a row is kept when its name contains the text or its pinyin
        // starts with it, both case-sensitive; for example, "ge" keeps a name whose pinyin is
        // "geli".
        List<SortModel> filterDateList = new ArrayList<>();

        if (TextUtils.isEmpty(filterStr)) {
            filterDateList = sortedModels;
        }
        else {
            filterDateList.clear();
            if (sortedModels == null) {
                return;
            }
            for (SortModel sortModel : sortedModels) {
                String name = sortModel.getName();
                if (name.indexOf(filterStr.toString()) != -1
                    || characterParser
                                               .getSelling(name)
                                               .startsWith(filterStr.toString())) {
                    filterDateList.add(sortModel);
                }
            }
        }

        // 根据a-z进行排序
        if (filterDateList != null) {
            Collections.sort(filterDateList, pinyinComparator);
            adapter.setNewData(filterDateList);
        }
    }
}
