/*
 * Base class for the app's screens. onCreate gates on the app state from AppAnalytics: -1
 * redirects to MainActivity, any value but 2 stops early, and only 2 sets up the shared helpers,
 * the immersion bar and two broadcast receivers before calling the subclass's
 * loadViewAndDataAfterOnCreate. Each lifecycle callback is logged and forwarded to the lifecycle
 * object after super runs. onPause stamps VellezaConfig.lastActiveTime, and onResume uses it to
 * force a logout check after a long absence. A kickout broadcast shows a blocking dialog that
 * clears the session and restarts at LoginActivity.
 */
package com.velleza.smartrobot.activity;

import android.annotation.TargetApi;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.annotation.Keep;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.andexert.library.RippleView;
import com.quavarel.mobile.sdk.annotation.DeviceMarker;
import com.gyf.barlibrary.ImmersionBar;
import com.velleza.smartrobot.AppAnalytics;
import com.velleza.smartrobot.R;
import com.velleza.smartrobot.config.VellezaApplication;
import com.velleza.smartrobot.config.VellezaConfig;
import com.velleza.smartrobot.config.VellezaConfig.Config;
import com.velleza.smartrobot.entity.Device_Bind;
import com.velleza.smartrobot.entity.VellezaUser;
import com.velleza.smartrobot.fragment.BaseFragment;
import com.velleza.smartrobot.iot.IotManager;
import com.velleza.smartrobot.push.PushMessageService;
import com.velleza.smartrobot.utils.ApiClient;
import com.velleza.smartrobot.utils.ApiExecutor;
import com.velleza.smartrobot.utils.CustomToast;
import com.velleza.smartrobot.utils.DateUtil;
import com.velleza.smartrobot.utils.EntityDao;
import com.velleza.smartrobot.utils.SmartRobotDbHelper;
import com.velleza.smartrobot.utils.ViewUtils;
import com.velleza.smartrobot.view.dialog.ToastDialog;
import com.yzx.tools.UIDfineAction;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public abstract class BaseActivity extends AppCompatActivity {

    /**
     * Simple class name of the concrete subclass, used as the log tag in every lifecycle message.
     */
    protected String tag = getClass().getSimpleName();
    /**
     * Lets anonymous listeners and threads below refer to the activity without writing
     * BaseActivity.this.
     */
    protected BaseActivity activity = this;
    protected static IotManager.IotLogger logger = IotManager.log;
    private static final String[] deviceTypes = new String[]{"Android Pad", "Android", "iPhone", "iPad", "PC", "Web"};

    protected ImmersionBar immersionBar;
    protected int savedState = -1;
    protected Toolbar toolbar;
    protected TextView toolbarTitle;
    protected Button rightButton;
    protected Button leftButton;
    protected RippleView leftRipple;
    protected RippleView rightRipple;
    protected ApiExecutor apiExecutor;
    protected ApiClient apiClient;
    protected IotManager iotManager;
    protected InputMethodManager inputMethodManager;
    /**
     * Dialogs tracked here are dismissed in onDestroy; the kickout dialog adds itself when shown
     * and removes itself when dismissed.
     */
    protected List<Dialog> dialogs = new ArrayList<Dialog>();
    /**
     * Created lazily by showToastDialog and then reused, so an activity shows at most one of these
     * at a time.
     */
    private ToastDialog toastDialog = null;

    public TextView getToolbarTitle() {
        return toolbarTitle;
    }

    public View getRightRipple() {
        return rightRipple;
    }

    @Override
    public View onCreateView(String name, Context context, AttributeSet attrs) {
        return super.onCreateView(name, context, attrs);
    }

    /**
     * Receives every lifecycle callback after the matching super call; its start-for-result hook
     * also applies the open/close transition, so screens started for a result animate the same way
     * as startActivityWithAnimation.
     */
    public ThemeStyler lifecycle = new ThemeStyler() {
        @Override
        public void onStartActivityForResult(Intent intent, int requestCode) {
            super.onStartActivityForResult(intent, requestCode);
            activity.overridePendingTransition(R.anim.activity_open_enter, R.anim.activity_close_exit);
        }
    };

    @Override
    public void startActivityForResult(Intent intent, int requestCode) {
        super.startActivityForResult(intent, requestCode);
        lifecycle.onStartActivityForResult(intent, requestCode);
    }

    /**
     * The first call builds the dialog and later calls only replace its message; show is skipped
     * while it is already visible, so repeated calls update the text without stacking windows.
     */
    public void showToastDialog(String msg) {
        if (toastDialog == null) {
            toastDialog = new ToastDialog(this, msg).setTouch(false);
        } else {
            toastDialog.setMessage(msg);
        }
        if(toastDialog != null && !toastDialog.isShowing()){
            toastDialog.show();
        }
    }

    public void showToastDialog(int msgId) {
        showToastDialog(getResources().getString(msgId));
    }

    public void showToast(int msgId) {
        CustomToast.showCustomToast(getApplication(), getResources().getString(msgId));
    }

    public void showToast(String msg) {
        CustomToast.showCustomToast(getApplication(), msg);
    }

    /**
     * overridePendingTransition has to follow startActivity directly to apply to that transition.
     */
    public void startActivityWithAnimation(Intent intent) {
        startActivity(intent);
        activity.overridePendingTransition(R.anim.activity_open_enter, R.anim.activity_close_exit);
    }

    @Override
    public void finish() {
        // Runs before super.finish so the focused view still has a window token to close the
        // keyboard with; getContentView may return null, which hideInputMethod ignores.
        hideInputMethod(getContentView());
        super.finish();
    }

    /**
     * True only when the focused view is an EditText and the touch lies outside its window bounds;
     * the comparisons are strict, so a touch exactly on an edge counts as outside. A null or
     * non-EditText focus always gives false, leaving the keyboard alone.
     */
    private boolean isOutsideEditText(View v, MotionEvent event) {
        if (v != null && (v instanceof EditText)) {
            int[] l = {0, 0};
            v.getLocationInWindow(l);
            int left = l[0];
            int top = l[1];
            int bottom = top + v.getHeight();
            int right = left + v.getWidth();
            return !(event.getX() > left) || !(event.getX() < right) || !(event.getY() > top)
                    || !(event.getY() < bottom);
        }
        return false;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // Only ACTION_DOWN is checked, so the keyboard is hidden at most once per gesture, and the
        // event still goes to super so the touched view gets it.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            View v = getCurrentFocus();
            if (isOutsideEditText(v, event)) {
                hideInputMethod(v);
            }
        }
        return super.dispatchTouchEvent(event);
    }

    /**
     * 隐藏软键盘
     *
     * @param v
     */
    public void hideInputMethod(View v) {
        // inputMethodManager is assigned only when onCreate reaches the app-state-2 path, so this
        // relies on that setup having run.
        if (v != null) {
            inputMethodManager.hideSoftInputFromWindow(v.getWindowToken(), 0);
        }
    }

    protected void postDelayed2(View view, Runnable r, long delay) {
        view.postDelayed(r, delay);
    }

    /**
     * Posts through the window's decor view, so callers need no view of their own.
     */
    protected void postDelayed3(Runnable r, long delay) {
        postDelayed2(getWindow().getDecorView(), r, delay);
    }

    @Override
    @TargetApi(11)
    public View onCreateView(View parent, String name, Context context, AttributeSet attrs) {
        return super.onCreateView(parent, name, context, attrs);
    }

    public View getContentView() {
        // Root of the layout given to setContentView; it is null before any content is set.
        return ((ViewGroup) findViewById(android.R.id.content)).getChildAt(0);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // A window feature has to be requested before content is added, so this precedes
        // super.onCreate and any setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        logger.warn(tag, "********************onCreate()****************");
        // Registers with the application's activity list; onDestroy removes it from
        // VellezaApplication.activityStack again.
        VellezaApplication.getInstance().addActivity(this);

        lifecycle.onCreate(savedInstanceState);

        // Example: state -1 opens MainActivity and finishes this screen; state 0 or 1 returns here
        // with inputMethodManager, immersionBar and the receivers unset and the subclass layout
        // never loaded; only 2 continues.
        int appState = AppAnalytics.getInstance().getState();
        if(appState == -1){
            startMainActivity();
            // After this early return onDestroy still runs, which is why it null-checks
            // immersionBar and why unregisterReceiver tolerates receivers that were never
            // registered.
            finish();
            return;
        }else if(appState != 2){
            return;
        }

        // 全局设置
        inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        this.apiExecutor = ApiExecutor.create2(this);
        this.apiClient = ApiClient.getInstance();
        iotManager = IotManager.getInstance();

        // Only configured here; the setContentView overrides call init, so the bar is applied once
        // a layout exists.
        immersionBar = ImmersionBar.with(this)
                .barColor(R.color.toolbar_bgcolor)
                .fullScreen(false)
                .fitsSystemWindows(true);

        // Both receivers are registered before the subclass loads its views, so broadcasts
        // arriving during loadViewAndDataAfterOnCreate are already handled.
        IntentFilter filter = new IntentFilter(UIDfineAction.ACTION_NET_ERROR_KICKOUT);
        registerReceiver(kickoutReceiver, new IntentFilter(UIDfineAction.ACTION_NET_ERROR_KICKOUT));
        registerReceiver(actionReceiver, new IntentFilter(BaseFragment.ACTION_NEED_TO_UPDATE));
        // 加载界面
        loadViewAndDataAfterOnCreate(savedInstanceState);
    }

    protected void startMainActivity(){
        Intent intent = new Intent(this, MainActivity.class);
        // MainActivity reads this extra; the value 1 is passed through unchanged.
        intent.putExtra("key_home_action", 1);
        startActivityWithAnimation(intent);
    }

    /**
     * Subclasses call this after setContentView with a layout holding R.id.toolbar whose btn_left
     * and btn_right buttons sit directly inside RippleViews, since the parents are cast to
     * RippleView. The toolbar's own title is blanked so only toolbarTitle shows text, and the left
     * ripple is wired to returnBack.
     */
    protected void initToolbar2() {
        toolbar = (Toolbar) ViewUtils.findView(this, R.id.toolbar);
        toolbar.setTitle("");
        toolbarTitle = (TextView) ViewUtils.findChildView(toolbar, R.id.toolbar_title);
        rightButton = (Button) ViewUtils.findChildView(toolbar, R.id.btn_right);
        leftButton = (Button) ViewUtils.findChildView(toolbar, R.id.btn_left);

        leftRipple = (RippleView) leftButton.getParent();
        rightRipple = (RippleView) rightButton.getParent();

        // Unboxed into an int, so Config.ScreenWidth must already hold a value when this runs.
        int screenWidth = VellezaConfig.getObject(Config.ScreenWidth, Integer.class);
        toolbarTitle.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Each text change queues a one-shot pre-draw pass, so the width is recalculated
                // with the ripples' measured sizes rather than during the text change itself.
                toolbarTitle.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {

                    @Override
                    public boolean onPreDraw() {
                        logger.warn("initToolbar()", "重新设置toolbar_title的宽度");
                        ViewGroup.MarginLayoutParams lp1 = (android.view.ViewGroup.MarginLayoutParams) toolbarTitle
                                .getLayoutParams();
                        // Reserves the wider of the two button areas on both sides plus 48 px;
                        // with a 1080 px screen and ripples of 120 and 150 px the title gets 1080
                        // - 300 - 48 = 732 px.
                        lp1.width = screenWidth - 2 * Math.max(leftRipple.getMeasuredWidth(), rightRipple.getMeasuredWidth()) - 6 * 8;
                        if (toolbarTitle.getViewTreeObserver().isAlive()) {
                            // Removing itself keeps the listener from running on every frame;
                            // returning true lets the current draw proceed.
                            toolbarTitle.getViewTreeObserver().removeOnPreDrawListener(this);
                        }
                        return true;
                    }
                });
            }
        });

        leftRipple.setOnRippleCompleteListener(new RippleView.OnRippleCompleteListener() {
            @Override
            public void onComplete(RippleView rippleView) {
                returnBack(rippleView);
            }
        });
        setSupportActionBar(toolbar);
    }

    protected void setToolbarBackground(int colorInt) {
        if (toolbar != null) {
            toolbar.setBackgroundColor(colorInt);
        }
    }

    /**
     * All three setContentView overrides apply the immersion bar, so they depend on onCreate
     * having built immersionBar first.
     */
    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        immersionBar.init();
    }

    @Override
    public void setContentView(View view) {
        super.setContentView(view);
        immersionBar.init();
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        super.setContentView(view, params);
        immersionBar.init();
    }

    /**
     * 初始化界面，以及数据，在onCreate之后.
     *
     * @param savedInstanceState
     */
    @DeviceMarker
    @Keep
    protected abstract void loadViewAndDataAfterOnCreate(Bundle savedInstanceState);

    /**
     * Empty default; subclasses override it to handle clicks.
     */
    public void onButtonClick(View view) {
    }

    @Override
    protected void onRestart() {
        logger.warn(tag, "********************onRestart()****************");
        super.onRestart();

        lifecycle.onRestart();
    }

    @Override
    protected void onStart() {
        logger.warn(tag, "********************onStart()****************");
        super.onStart();

        lifecycle.onStart();
    }

    @Override
    protected void onResume() {
        logger.warn(tag, "********************onResume()****************");
        super.onResume();

        lifecycle.onResume();

        Class activityClass = getClass();
        // The running, register, login and password-reset screens skip the idle logout check.
        if (activityClass == RunningActivity.class || activityClass == RegisterActivity.class
                || activityClass == LoginActivity.class || activityClass == ForgetPasswordActivity.class) {
            return;
        }
        long lastActiveTime = VellezaConfig.lastActiveTime;
        // 1000 * 1000 ms is 1,000,000 ms, about 16.7 minutes since the last onPause. A value of 0
        // means no pause has been recorded yet or the kickout handler reset it, so no check runs.
        if (lastActiveTime != 0 && System.currentTimeMillis() - lastActiveTime >= 1000 * 1000) {
            // checkLogin runs on a background thread. If it fails, this screen and all others are
            // finished and LoginActivity is started as a new task with auto-login turned off.
            new Thread() {
                @Override
                public void run() {
                    if (!VellezaConfig.checkLogin()) {
                        new EntityDao(activity, SmartRobotDbHelper.databaseName, null,
                                SmartRobotDbHelper.databaseVersion, 0).close();
                        stopService(new Intent(activity, PushMessageService.class));
                        PushMessageService.cancelTimerAlarmTask();
                        VellezaConfig.putObject(Config.CurClientUser, null);
                        VellezaUser user = VellezaConfig.getObject(Config.CurUser, VellezaUser.class);
                        if (user != null) {
                            user.setLogined(false);
                        }
                        iotManager.unbind();
                        VellezaApplication.activityStack.remove(activity);
                        activity.finish();
                        Intent intent = new Intent(activity, LoginActivity.class);
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        VellezaApplication.finishAllActivities();
                        startActivity(intent);
                        VellezaConfig.putObject(Config.AutoLogin, false);
                    }
                }
            }.start();
        }
    }

    @Override
    protected void onPause() {
        logger.warn(tag, "********************onPause()****************");
        super.onPause();
        // the time the user was last here, which the idle check in onResume measures from
        VellezaConfig.lastActiveTime = System.currentTimeMillis();

        lifecycle.onPause();
    }

    @Override
    protected void onStop() {
        logger.warn(tag, "********************onStop()****************");
        super.onStop();

        lifecycle.onStop();
    }

    @Override
    protected void onDestroy() {
        logger.warn(tag, "********************onDestroy()****************");
        // Null when onCreate returned before building the bar.
        if (immersionBar != null) {
            immersionBar.destroy();
        }

        // Dialogs are dismissed before super.onDestroy so none stays attached to the closing
        // window; any exception is printed so the rest of teardown still runs.
        try {
            for (Dialog dialog : dialogs) {
                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                }
            }
            dialogs.clear();
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onDestroy();

        lifecycle.onDestroy();
        unregisterReceiver(kickoutReceiver);
        unregisterReceiver(actionReceiver);
        // Matches the addActivity call in onCreate.
        VellezaApplication.activityStack.remove(this);
    }

    @Override
    public void unregisterReceiver(BroadcastReceiver receiver) {
        try {// the receiver may never have been registered
            super.unregisterReceiver(receiver);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onLowMemory() {
        logger.warn(tag, "********************onLowMemory()****************");
        super.onLowMemory();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        logger.warn(tag, "********************onSaveInstanceState()****************");
        super.onSaveInstanceState(outState);
        recordState(savedState);

        lifecycle.onSaveInstanceState(outState);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        logger.debug(tag, "********************onRestoreInstanceState()****************");
        super.onRestoreInstanceState(savedInstanceState);

        lifecycle.onRestoreInstanceState(savedInstanceState);
    }

    /**
     * Default back action used by the left toolbar ripple; subclasses can override it to intercept
     * navigation.
     */
    public void returnBack(View view) {
        finish();
    }

    private void recordState(int savedAction) {
    }

    /**
     * Forwards BaseFragment.ACTION_NEED_TO_UPDATE broadcasts to onIntentReceived, which subclasses
     * override.
     */
    private BroadcastReceiver actionReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (BaseFragment.ACTION_NEED_TO_UPDATE.equals(action)) {
                BaseActivity.this.onIntentReceived(intent);
            }
        }
    };

    protected void onIntentReceived(Intent intent) {
    }

    /**
     * Every live BaseActivity that got through onCreate registers its own copy of this receiver,
     * so each non-finishing instance builds its own kickout dialog.
     */
    private BroadcastReceiver kickoutReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(final Context context, Intent intent) {
            String action = intent.getAction();

            if (UIDfineAction.ACTION_NET_ERROR_KICKOUT.equals(intent.getAction())) {
                if (isFinishing()) {
                    return;
                }
                // tips_kickoff is formatted with the current date and an empty string for its
                // second argument.
                String date = DateUtil.formatDate(new Date());
                String ip = "";
                final AlertDialog dialog = new AlertDialog.Builder(context).setTitle(R.string.long_distance_login)
                        .setMessage(String.format(getString(R.string.tips_kickoff), date, ip))
                        .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // OK tears down the session. It stops the push service and its
                                // alarm, clears the client user, saves the current user as logged
                                // out, disables auto-login, and clears configValues. Setting
                                // lastActiveTime to 0 keeps the idle check in onResume from
                                // firing. Finally it unbinds IoT and starts LoginActivity with
                                // NEW_TASK | CLEAR_TASK, which removes the existing back stack.
                                new EntityDao(context, SmartRobotDbHelper.databaseName, null, SmartRobotDbHelper.databaseVersion, 0).close();
                                stopService(new Intent(context, PushMessageService.class));
                                PushMessageService.cancelTimerAlarmTask();

                                VellezaConfig.putObject(Config.CurClientUser, null);
                                VellezaUser user = VellezaConfig.getObject(Config.CurUser, VellezaUser.class);
                                if (user != null) {
                                    user.setLogined(false);
                                    VellezaConfig.putObject(Config.CurUser, user);
                                }
                                VellezaConfig.putObject(Config.AutoLogin, false);

                                VellezaApplication.configValues.clear();
                                VellezaConfig.lastActiveTime = 0;

                                iotManager.unbind();
                                Intent intent = new Intent(context, LoginActivity.class);
                                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                startActivity(intent);
                            }
                        }).create();
                // Neither an outside touch nor back can close it, so OK is the only way out.
                dialog.setCanceledOnTouchOutside(false);
                dialog.setCancelable(false);
                dialog.setOnShowListener(VellezaApplication.getInstance());

                // Removing on dismiss keeps dialogs limited to windows that are still open, which
                // is the set onDestroy dismisses.
                dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        dialogs.remove(dialog);
                    }
                });
                dialog.show();

                dialogs.add(dialog);

            } else if (BaseFragment.ACTION_DEVICE_SELECTED_CHANGED.equals(action)) {
                // Passes whatever the config holds for the current device binding to the
                // onDeviceBind hook.
                Device_Bind deviceBind = VellezaConfig.getObject(Config.CurDeviceBind, Device_Bind.class);
                onDeviceBind(deviceBind);
            }
        }
    };

    /**
     * Empty default; subclasses override it to react to a device binding.
     */
    public void onDeviceBind(Device_Bind deviceBind) {
    }
}
