/*
 * Shows one robot action at a time from a list handed in by Intent or restored from saved state,
 * above a two-tab pager holding an action-list page and a comments page. Previous and next buttons
 * move a shared index through the list with wrap-around, and recordState redraws the title, icon
 * and counts and points the comments page at that action's id. The send button pushes the current
 * action to the controlled robot over the IoT channel, and the praise button posts a like to the
 * server and animates a +1 label. Comment text goes to the comments page, which reports back
 * through EventBus. A ScrollableLayout hands vertical scrolling and leftover fling to whichever
 * page fragment is current.
 */
package com.velleza.smartrobot.activity;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.andexert.library.RippleView;
import com.bumptech.glide.Glide;
import com.velleza.smartrobot.R;
import com.velleza.smartrobot.config.VellezaApplication;
import com.velleza.smartrobot.config.VellezaConfig;
import com.velleza.smartrobot.entity.ActionComment;
import com.velleza.smartrobot.entity.ActionPlayMessage;
import com.velleza.smartrobot.entity.VellezaUser;
import com.velleza.smartrobot.entity.PageMessage;
import com.velleza.smartrobot.entity.RobotActionInfo;
import com.velleza.smartrobot.fragment.BasePageFragmnet;
import com.velleza.smartrobot.fragment.actionplay.ActionPlayFragmentOne;
import com.velleza.smartrobot.fragment.actionplay.ActionPlayFragmentTwo;
import com.velleza.smartrobot.iot.Api;
import com.velleza.smartrobot.iot.DataPackage;
import com.velleza.smartrobot.iot.IotConfig;
import com.velleza.smartrobot.iot.IotRequest;
import com.velleza.smartrobot.utils.BaseRequester;
import com.velleza.smartrobot.utils.RoundedCornersTransformation;
import com.velleza.smartrobot.utils.ToastUtils;
import com.velleza.smartrobot.utils.ViewUtils;
import com.velleza.smartrobot.utils.ClickGuard;
import com.velleza.smartrobot.view.EditTextClearable;
import com.velleza.smartrobot.view.StatedButton;
import com.nineoldandroids.animation.ValueAnimator;

import org.simple.eventbus.EventBus;
import org.simple.eventbus.Subscriber;

import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import ru.noties.scrollable.CanScrollVerticallyDelegate;
import ru.noties.scrollable.OnFlingOverListener;
import ru.noties.scrollable.ScrollableLayout;

/**
 * Registers itself as ripple-complete listener, but onComplete is empty; every tap is handled by a
 * plain click listener set in loadViewAndDataAfterOnCreate.
 */
public class ActionPlayActivity1 extends BaseActivity implements RippleView.OnRippleCompleteListener {

    // 登陆用户
    private VellezaUser curUser;
    // 动作信息
    private List<RobotActionInfo> robotActionList = null;
    // 当前动作信息索引
    private int curActionIndex;
    // 当前动作评论的条目数量
    private int commentCount;
    // 当前动作评论当前页索引
    private int commentPageIndex;
    // 每页当前动作的评论数
    private int commentPageSize = 30;
    // 当前动作评论列表
    private List<ActionComment> commentList = null;

    /**
     * Gate against double-sending a comment; the only place that sets it back is
     * onActionPlayMessage.
     */
    private boolean commentSendEnabled = true;
    private StatedButton sendCommentButton;

    /**
     * Cleared while a praise request is in flight so repeated taps send only one request; onResult
     * and onError both set it back.
     */
    private boolean praiseEnabled = true;

    private TabPagerAdapter pagerAdapter;
    // region widgets
    private ImageView actionIcon;
    RippleView sendActionButton;
    RippleView previousButton;
    RippleView nextButton;
    private RippleView praiseButton;
    private TextView praiseCountView;
    private TextView addPraiseView;
    private TextView downloadCountView;
    TabLayout tabLayout;
    private ViewPager viewPager;
    private View bottomInputBox;
    private EditText commentEdit;
    private Button commentSendButton;
    private ScrollableLayout scrollableLayout;
    /**
     * Resolves the fragment on the ViewPager's current page for the scroll delegate and the fling
     * listener.
     */
    private FragmentProvider fragmentProvider;
    // endregion

    public ActionPlayActivity1() {
        // The theme styler is created here and applied at the very end of
        // loadViewAndDataAfterOnCreate, after every view has been looked up.
        lifecycle = new ActionPlayThemeStyler(this);
    }

    @Override
    protected void initToolbar2() {
        super.initToolbar2();
        toolbarTitle.setText(R.string.home);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Index, comment count, page index, action list and comment list go into the bundle under
        // the keys the restore path reads; the list cast needs an ArrayList, which
        // getParcelableArrayListExtra returns.
        outState.putInt("mCurRobotActionInfoIndex", curActionIndex);
        outState.putInt("curActionCommentCount", commentCount);
        outState.putInt("mCurActionCommentPageIndex", commentPageIndex);
        outState.putParcelableArrayList("mRobotActionInfoList", (ArrayList<RobotActionInfo>) robotActionList);
        outState.putSerializable("mCurActionCommentList", (Serializable) commentList);
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void loadViewAndDataAfterOnCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_action_play);

        // Registered here so onActionPlayMessage receives comment results; unregistered in
        // onDestroy.
        EventBus.getDefault().register(this);

        curUser = VellezaConfig.getObject(VellezaConfig.Config.CurUser, VellezaUser.class);

        // A fresh start reads the index (default 0) and the action list from the launching Intent
        // and begins with an empty comment list; a restore reads them back from the bundle written
        // in onSaveInstanceState.
        if (savedInstanceState == null) {
            commentList = new ArrayList<>();
            // 获取传递过来的数据
            Intent intent = getIntent();
            curActionIndex = intent.getIntExtra("mCurRobotActionInfoIndex", 0);
            robotActionList = intent.getParcelableArrayListExtra("mRobotActionInfoList");
        } else {
            curActionIndex = savedInstanceState.getInt("mCurRobotActionInfoIndex");
            commentCount = savedInstanceState.getInt("curActionCommentCount");
            robotActionList = savedInstanceState.getParcelableArrayList("mRobotActionInfoList");
            commentList = (List<ActionComment>) savedInstanceState.getSerializable("mCurActionCommentList");
        }

        initToolbar2();
        setToolbarBackground(getResources().getColor(R.color.toolbar_bgcolor));
        actionIcon = (ImageView) ViewUtils.findView(this, R.id.iv_action_icon);
        sendActionButton = (RippleView) ViewUtils.findView(this, R.id.btn_action_send);
        previousButton = (RippleView) ViewUtils.findView(this, R.id.btn_previous);
        nextButton = (RippleView) ViewUtils.findView(this, R.id.btn_next);
        praiseButton = (RippleView) ViewUtils.findView(this, R.id.btn_praise);
        praiseCountView = (TextView) ViewUtils.findView(this, R.id.tv_praise_count);
        addPraiseView = (TextView) ViewUtils.findView(this, R.id.tv_add_praise);
        downloadCountView = (TextView) ViewUtils.findView(this, R.id.tv_download_count);
        tabLayout = (TabLayout) ViewUtils.findView(this, com.velleza.smartrobot.R.id.tabs);
        viewPager = (ViewPager) ViewUtils.findView(this, R.id.viewpager);
        bottomInputBox = ViewUtils.findView(this, R.id.ll_bottom_input_box);
        commentEdit = (EditText) ViewUtils.findChildView(bottomInputBox, R.id.et_comment_enter);
        commentSendButton = (Button) ViewUtils.findChildView(bottomInputBox, R.id.btn_comment_send);
        scrollableLayout = (ScrollableLayout) findViewById(R.id.scrollable_layout);

        // Page 0 is the action list and page 1 the comments page; commentsPage and the
        // send-comment handler depend on this order and on there being two pages.
        pagerAdapter = new TabPagerAdapter(getSupportFragmentManager());
        pagerAdapter.addPage(getResources().getString(R.string.action_list), new ActionPlayFragmentOne());

        RobotActionInfo pageData = robotActionList.get(curActionIndex);
        Fragment fragment2 = new ActionPlayFragmentTwo();
        // A newly created fragment carries no arguments unless its constructor sets them, so here
        // the comments page gets the current action id and the logged-in account.
        Bundle bundle = fragment2.getArguments();
        if (bundle == null) {
            bundle = new Bundle();
            bundle.putString("ID", pageData._id);
            bundle.putString("Account", curUser.getAccount());
            fragment2.setArguments(bundle);
        }

        pagerAdapter.addPage(getResources().getString(R.string.comments_section), fragment2);
        viewPager.setAdapter(pagerAdapter);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            // The comment input box is visible only on the comments page (position 1) and hidden
            // on the action list.
            @Override
            public void onPageSelected(int position) {
                // 页卡切换
                if (position > 0) {
                    bottomInputBox.setVisibility(View.VISIBLE);
                } else {
                    bottomInputBox.setVisibility(View.GONE);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
        tabLayout.setupWithViewPager(viewPager);
        scrollableLayout.setDraggableView(tabLayout);

        EditTextClearable.addClearable(commentEdit);

        sendActionButton.setOnRippleCompleteListener(this);
        previousButton.setOnRippleCompleteListener(this);
        nextButton.setOnRippleCompleteListener(this);
        praiseButton.setOnRippleCompleteListener(this);

        commentEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // The send button is enabled while the box holds any text; whitespace-only text
                // still enables it, and the click handler drops such text after trimming.
                commentSendButton.setEnabled(!TextUtils.isEmpty(s.toString()));
            }
        });

        sendCommentButton = (StatedButton) findViewById(R.id.btn_comment_send);
        sendCommentButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!commentSendEnabled) return;
                String trim = commentEdit.getText().toString().trim();
                if (TextUtils.isEmpty(trim)) {
                    return;
                }
                // Set true again when the comments page reports the result (ActionPlayMessage 30).
                commentSendEnabled = false;
                // The trimmed text reaches the comments page as the data of a PageMessage; that
                // page does the posting.
                if (pagerAdapter != null && pagerAdapter.getCount() >= 2) {
                    ActionPlayFragmentTwo fragment = commentsPage();
                    PageMessage msg = new PageMessage<>();
                    msg.data = trim;
                    fragment.onPageMessage(msg);
                }
            }
        });

        // Must come after setAdapter, because the provider reads the adapter from the ViewPager in
        // its constructor.
        fragmentProvider = new CurrentFragmentProvider(viewPager, getSupportFragmentManager());
        scrollableLayout.setCanScrollVerticallyDelegate(new CanScrollVerticallyDelegate() {
            @Override
            public boolean canScrollVertically(int direction) {
                // With no attached page fragment this reports that the page cannot scroll.
                @Nullable BasePageFragmnet fragment = fragmentProvider.getCurrentFragment();
                return fragment != null && fragment.canScrollVertically(direction);
            }
        });
        scrollableLayout.setOnFlingOverListener(new OnFlingOverListener() {
            @Override
            public void onFlingOver(int y, long duration) {
                // The distance y and duration the layout could not use are passed on as a scroll
                // of the current page.
                @Nullable BasePageFragmnet fragment = fragmentProvider.getCurrentFragment();
                if (fragment != null) {
                    fragment.scrollBy(y, duration);
                }
            }
        });

        logger.info(tag, "onCreate " + pagerAdapter.getCount());

        ((VellezaApplication) getApplication()).setRobotActions(robotActionList);

        if (pagerAdapter != null && pagerAdapter.getCount() >= 2 && robotActionList != null) {
            logger.info(tag, "onCreate " + robotActionList.size());
        }

        findViewById(R.id.btn_action_send).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Nothing is sent without a controlled device, or when the index lies outside the
                // list.
                if (VellezaConfig.getCurrentDevice() == null) {
                    ToastUtils.showToastRes(activity, R.string.tips_no_controled_device);
                    return;
                }
                if (robotActionList == null || curActionIndex < 0 || curActionIndex >= robotActionList.size()) {
                    return;
                }
                // The view's ClickGuard, when it exists, blocks taps while a send is pending; it
                // is marked busy with a 1500 ms delay and cleared in the request callback.
                ClickGuard clickGuard = ClickGuard.forView(view);
                if (clickGuard != null) {
                    if (clickGuard.isBusy()) {
                        return;
                    }
                    clickGuard.busy = true;
                    clickGuard.delayMillis = 1500;
                }

                // Addresses come from the stored main IoT config: its remote address is the
                // destination and its local address the source.
                IotConfig mainIotConfig = VellezaConfig.getObject(VellezaConfig.Config.CurMainIotConfig, IotConfig.class);
                DataPackage dataPackage = new DataPackage();
                dataPackage.setApi(Api.ExcuteNetworkAction);
                dataPackage.setDestAddr(DataPackage.Address.create(mainIotConfig.remoteAddress, false));
                dataPackage.setSrcAddr(DataPackage.Address.create(mainIotConfig.localAddress, false));
                final RobotActionInfo actionInfo = robotActionList.get(curActionIndex);
                // Payload example: an action named Wave with _id a1 becomes name:Wave;id:a1, sent
                // as UTF-8 bytes.
                String content = String.format("name:%s;id:%s", actionInfo.Name, actionInfo._id);
                try {
                    dataPackage.content = content.getBytes("UTF-8");
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }

                iotManager.sendRequest(mainIotConfig, dataPackage, new IotRequest() {
                    @Override
                    public void onResult(boolean isSuccess, DataPackage dataPackage) {
                        if (clickGuard != null) clickGuard.busy = false;
                        ToastUtils.showToastRes(activity, isSuccess ? R.string.tips_send_successed : R.string.tips_send_failed);
                    }
                });
            }
        });

        previousButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Steps back with wrap-around: in a list of 5, index 0 becomes -1 and then 4.
                if (robotActionList == null || robotActionList.size() <= 0) {
                    return;
                }
                curActionIndex--;
                if (curActionIndex < 0) {
                    curActionIndex = robotActionList.size() - 1;
                }
                recordState(curActionIndex);
            }
        });

        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (robotActionList == null || robotActionList.size() <= 0) {
                    return;
                }
                // Steps forward with wrap-around: in a list of 5, index 4 becomes 5 and then 0.
                curActionIndex++;
                if (curActionIndex >= robotActionList.size()) {
                    curActionIndex = 0;
                }
                recordState(curActionIndex);
            }
        });

        // 点赞操作
        praiseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Requires a controlled device, then blocks re-entry through praiseEnabled until
                // the server answers.
                if (VellezaConfig.getCurrentDevice() == null) {
                    showToastDialog(R.string.tips_no_controled_device);
                    return;
                }

                if (!praiseEnabled) {
                    return;
                }

                praiseEnabled = false;
                // The action is captured now so the like is credited to it even if the user moves
                // to another action before the reply.
                final RobotActionInfo praisedAction = robotActionList.get(curActionIndex);

                apiExecutor.executeInBackground(com.velleza.smartrobot.config.Api.R_ActionLibs_dianzan, new BaseRequester(activity) {
                    @Override
                    public void execute(com.velleza.smartrobot.config.Api command, Handler handler) {
                        // Runs in the background: the reply string of the synchronous call is
                        // posted to the handler as message 0, and isValid treats an empty reply as
                        // invalid.
                        Message.obtain(handler, 0,
                                apiClient.invokeSync(command.name(), String.format("{'_id':'%s'}", praisedAction._id), String.class)).sendToTarget();
                    }

                    @Override
                    public boolean isValid(Object result) {
                        return !TextUtils.isEmpty((String) result);
                    }

                    @Override
                    public void onError(Throwable error) {
                        super.onError(error);
                        praiseEnabled = true;
                    }

                    @Override
                    public void onResult(Object result1, boolean isSuccess) {
                        praiseEnabled = true;
                        if (isSuccess) {
                            RobotActionInfo curActionInfo = praisedAction;
                            curActionInfo.FabulousCount++;
                            // The count text changes only if the praised action is still on
                            // screen, compared by identity with the current list entry.
                            if (curActionInfo == robotActionList.get(curActionIndex)) {
                                praiseCountView.setText("" + curActionInfo.FabulousCount);
                            }
                            //点赞动画

                            ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) addPraiseView.getLayoutParams();
                            // The +1 label rises by its own top margin while fading out over 400
                            // ms: with a 40 px margin, halfway through it sits 20 px up at alpha
                            // 0.5.
                            final int topMargin = lp.topMargin;

                            // Reset first so a second like restarts the animation from the label's
                            // resting place, fully opaque.
                            com.nineoldandroids.view.ViewHelper.setTranslationY(addPraiseView, 0.0F);
                            com.nineoldandroids.view.ViewHelper.setAlpha(addPraiseView, 1.0F);
                            ValueAnimator animator = ValueAnimator.ofFloat(0.0F, 1.0F).setDuration(400L);
                            animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                                @Override
                                public void onAnimationUpdate(ValueAnimator animation) {
                                    float value = (Float) animation.getAnimatedValue();
                                    com.nineoldandroids.view.ViewHelper.setTranslationY(addPraiseView, -value * topMargin);
                                    com.nineoldandroids.view.ViewHelper.setAlpha(addPraiseView, 1.0F - value);
                                }
                            });
                            animator.start();
                            ((VellezaApplication) getApplication()).setFlagB(true);
                        }
                    }

                });

            }
        });

        // Draws the starting action; the comments page may not be attached yet, in which case
        // commentsPage falls back to the adapter's own instance.
        recordState(curActionIndex);

        lifecycle.applyTheme();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * Redraws the header for the action at the given index, which must lie within the list, and
     * points the comments page at its id. The parameter shadows the field of the same name.
     */
    private void recordState(int curActionIndex) {
        RobotActionInfo curActionInfo = robotActionList.get(curActionIndex);
        toolbarTitle.setText(curActionInfo.Name);
        // The icon is loaded with rounded corners into the ImageView background; a failed load
        // shows the picture1 drawable given to error().
        Glide.with(activity).load(Uri.parse(curActionInfo.Img_url))
                .transform(new com.bumptech.glide.load.resource.bitmap.BitmapTransformation[]{new RoundedCornersTransformation(activity)})
                .error(R.drawable.picture1)
                .into(new com.bumptech.glide.request.target.SimpleTarget<com.bumptech.glide.load.resource.drawable.GlideDrawable>() {
                    @Override
                    public void onResourceReady(com.bumptech.glide.load.resource.drawable.GlideDrawable resource, com.bumptech.glide.request.animation.GlideAnimation<? super com.bumptech.glide.load.resource.drawable.GlideDrawable> anim) {
                        actionIcon.setBackgroundDrawable(resource);
                    }

                    @Override
                    public void onLoadFailed(Exception e, Drawable errorDrawable) {
                        actionIcon.setBackgroundDrawable(errorDrawable);
                    }
                });
        praiseCountView.setText("" + curActionInfo.FabulousCount);
        downloadCountView.setText("" + curActionInfo.DownCount);
        commentsPage().setActionId(curActionInfo._id);
    }

    /**
     * Looks up the comments page first by the tag FragmentPagerAdapter gives attached pages, so
     * after a restore it returns the instance the FragmentManager recreated, not the adapter's
     * unattached one. The item id is the position, 1, because getItemId is not overridden.
     */
    private ActionPlayFragmentTwo commentsPage() {
        Fragment attached = getSupportFragmentManager().findFragmentByTag(
                CurrentFragmentProvider.buildFragmentTag(viewPager.getId(), pagerAdapter.getItemId(1)));
        return (ActionPlayFragmentTwo) (attached != null ? attached : pagerAdapter.getItem(1));
    }

    @Subscriber
    private void onActionPlayMessage(ActionPlayMessage message) {
        // Type 30 is the comments page's report on a comment send; only it reopens the send
        // button.
        if (message.type == 30) {
            commentSendEnabled = true;
        }
    }

    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    @Override
    public void onComplete(RippleView rippleView) {

    }

    private interface FragmentProvider {

        @Nullable
        BasePageFragmnet getCurrentFragment();
    }

    /**
     * Finds the fragment on the ViewPager's current page by the tag FragmentPagerAdapter uses, and
     * returns null for a page out of range or not yet added.
     */
    private static class CurrentFragmentProvider implements FragmentProvider {

        private final ViewPager viewPager;
        private final FragmentManager fragmentManager;
        private final TabPagerAdapter adapter;

        CurrentFragmentProvider(ViewPager viewPager, FragmentManager fragmentManager) {
            this.viewPager = viewPager;
            this.fragmentManager = fragmentManager;
            this.adapter = (TabPagerAdapter) viewPager.getAdapter();
        }

        @Nullable
        @Override
        public BasePageFragmnet getCurrentFragment() {
            final int currentItem = viewPager.getCurrentItem();
            BasePageFragmnet fragment = null;
            if (currentItem >= 0 && currentItem < adapter.getCount()) {
                final String tag = buildFragmentTag(viewPager.getId(), adapter.getItemId(currentItem));
                final Fragment fragment1 = fragmentManager.findFragmentByTag(tag);
                if (fragment1 != null) {
                    fragment = (BasePageFragmnet) fragment1;
                }
            }
            return fragment;
        }

        private static String buildFragmentTag(int viewId, long itemId) {
            // Matches FragmentPagerAdapter's naming: view id 7 and item 1 give
            // android:switcher:7:1.
            return "android:switcher:" + viewId + ":" + itemId;
        }
    }

    /**
     * Keeps pre-built fragments and their titles in two lists indexed by page; addPage appends to
     * both, so positions stay aligned.
     */
    private class TabPagerAdapter extends FragmentPagerAdapter {
        private FragmentManager fragmentManager = null;
        private final List<Fragment> fragments = new ArrayList<>();
        private final Map<Integer, String> pageTags = new HashMap<>();
        private final List<CharSequence> pageTitles = new ArrayList<>();

        public TabPagerAdapter(FragmentManager fragmentManager) {
            super(fragmentManager);
        }

        public void addPage(CharSequence pageTitle, Fragment pageFragment) {
            pageTitles.add(pageTitle);
            fragments.add(pageFragment);
            notifyDataSetChanged();
        }

        @Override
        public Fragment getItem(int position) {
            Log.e(tag, "getItem=" + fragments.get(position));
            return fragments.get(position);
        }

        @Override
        public int getCount() {
            return fragments.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return pageTitles.get(position);
        }

    }

}
