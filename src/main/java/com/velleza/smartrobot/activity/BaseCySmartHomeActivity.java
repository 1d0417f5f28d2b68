/*
 * Provides the base for smart-home activities that show a stack of fragments in one container,
 * with this activity as their FragmentHost through a lazily created UiController.
 * loadViewAndDataAfterOnCreate builds the layout and creates the controller. It wires the toolbar
 * ripples to the controller's action listeners and re-creates a fragment named by the
 * CyFragmentTarget and CyFragmentData extras. putFragmentExtras writes those two extras, so a
 * fragment can be moved into another activity by intent. handleNotificationIntent adds a list
 * fragment for notification launches and needs uiCallbacks to be set first. loginUser either asks
 * for a missing phone number or posts a delayed session login.
 */
package com.velleza.smartrobot.activity;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.view.ContextThemeWrapper;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewGroup;

import com.andexert.library.RippleView;
import com.crypto.util.Cipher;
import com.quavarel.mobile.sdk.SdkManager;
import com.quavarel.mobile.sdk.dev.Device;
import com.quavarel.mobile.sdk.callback.BrandCallback;
import com.quavarel.mobile.sdk.user.UserSession;
import com.velleza.smarthome.cylife.FragmentHost;
import com.velleza.smarthome.cylife.ui.fragments.BaseSmartHomeFragment;
import com.velleza.smarthome.cylife.ui.fragments.MessageListFragment;
import com.velleza.smarthome.cylife.ui.fragments.NewDeviceFoundMsgListFragment;
import com.velleza.smarthome.cylife.ui.fragments.SecurityListFragment;
import com.velleza.smartrobot.R;
import com.velleza.smartrobot.entity.VellezaUser;
import com.velleza.smartrobot.utils.DensityUtils;
import com.velleza.smartrobot.utils.ToastUtils;
import com.widget.toast.CustomToast;

public abstract class BaseCySmartHomeActivity extends BaseActivity implements FragmentHost.HostProvider {
    /**
     * The one progress dialog tracked for this activity; showProgress replaces it and hideProgress
     * dismisses it.
     */
    Dialog progressDialog = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * Returns false and finishes the activity when there is no logged-in smart-home session. For a
     * notification launch, it picks the fragment matching the intent action. It then records that
     * fragment in this same intent as CyFragmentTarget and CyFragmentData, and adds it to the view
     * built by loadViewAndDataAfterOnCreate.
     */
    protected boolean handleNotificationIntent() {
        // With no session the activity ends, and the false result tells the caller to stop setting
        // up.
        if (!UserSession.isLoggedIn()) {
            finish();
            return false;
        }
        Intent intent = getIntent();
        // The extra defaults to false, so ordinary launches skip straight to returning true.
        if (intent.getBooleanExtra("Cy_IsFromNotification", false)) {
            BaseSmartHomeFragment fragment = null;
            // SOS messages open no fragment
            switch (intent.getAction()) {
                case "com.quavarel.mobile.Action_Common_Message":
                    fragment = new MessageListFragment();
                    break;
                case "com.quavarel.mobile.Action_Security_Message":
                    fragment = new SecurityListFragment();
                    break;
                case "com.quavarel.mobile.Action_NewDevice_Message":
                    fragment = new NewDeviceFoundMsgListFragment();
                    break;
                default:
                    break;
            }
            if (fragment != null) {
                // The fragment receives the whole notification extras bundle as its arguments.
                fragment.setArguments(intent.getExtras());
                // Records the chosen list in the activity's own intent under the same extras that
                // loadViewAndDataAfterOnCreate reads.
                putFragmentExtras(intent, fragment);
                // the view is built by now (in onCreate or before onNewIntent): the list goes on top
                if (uiCallbacks != null) {
                    fragment.setHost(uiCallbacks);
                    addFragment(fragment);
                }
            }
        }
        return true;
    }

    @Override
    protected void startMainActivity() {
        Intent result = new Intent(this, CySmartHomeActivity.class);
        result.putExtra("key_home_action", 1);
        startActivityWithAnimation(result);
    }

    @Override
    protected void loadViewAndDataAfterOnCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_cy_smarthome);
        initToolbar2();
        setToolbarBackground(getResources().getColor(R.color.toolbar_bgcolor));
        // getUiCallbacks creates the controller on first use, so later calls return this same
        // instance; it must exist before the ripple listeners below run.
        uiCallbacks = getUiCallbacks();
        uiCallbacks.setProvider(this);
        rightButton.setBackgroundResource(R.drawable.icon_add);
        ViewGroup.LayoutParams lp = rightButton.getLayoutParams();
        // Makes the right button a 28 dp square, the same size setActionButton gives an icon-only
        // right button.
        lp.width = DensityUtils.dpToPx(activity, 28.0F);
        lp.height = lp.width;
        leftRipple.setOnRippleCompleteListener(new RippleView.OnRippleCompleteListener() {
            @Override
            public void onComplete(RippleView view) {
                // Slot 0 is the left action and slot 2 the right one; when no listener is returned
                // for the slot, the tap does nothing.
                View.OnClickListener clickListener = uiCallbacks.getActionListener(0);
                if (clickListener != null)
                    clickListener.onClick(view);
            }
        });

        rightRipple.setOnRippleCompleteListener(new RippleView.OnRippleCompleteListener() {
            @Override
            public void onComplete(RippleView view) {
                View.OnClickListener clickListener = uiCallbacks.getActionListener(2);
                if (clickListener != null)
                    clickListener.onClick(view);
            }
        });
        Intent intent = getIntent();
        // The Class value here is the one putFragmentExtras stored with getClass().
        Class<? extends BaseSmartHomeFragment> fragmentTarget = (Class<? extends BaseSmartHomeFragment>) intent.getSerializableExtra("CyFragmentTarget");
        Bundle extras = intent.getBundleExtra("CyFragmentData");
        // On a recreated activity the fragment manager restores its own back stack, so adding the
        // fragment again would show it twice.
        if (fragmentTarget != null && savedInstanceState == null) {
            BaseSmartHomeFragment fragmentInstance;
            try {
                // newInstance needs a public no-argument constructor; on failure the stack trace
                // is printed and no fragment is added.
                fragmentInstance = fragmentTarget.newInstance();
                fragmentInstance.setHost(uiCallbacks);
                fragmentInstance.setArguments(extras);
                addFragment(fragmentInstance);
            } catch (InstantiationException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            }

        }
    }

    /**
     * Each fragment is added on top and pushed on the back stack, so Back removes it and uncovers
     * the one below.
     */
    protected void addFragment(BaseSmartHomeFragment fragment) {
        getSupportFragmentManager().beginTransaction().add(R.id.mfragment_container, fragment).addToBackStack(null).commit();
    }

    protected FragmentHost uiCallbacks;

    /**
     * Stores the arguments bundle and the fragment class, the pair loadViewAndDataAfterOnCreate
     * later turns back into a fragment.
     */
    public static void putFragmentExtras(Intent intent, BaseSmartHomeFragment fragment) {
        intent.putExtra("CyFragmentData", fragment.getArguments())
                .putExtra("CyFragmentTarget", fragment.getClass());
    }

    @Override
    public void onBackPressed() {
        // After super pops the top entry, the fragment now in the container is told it is shown
        // again; an empty container ends the activity.
        super.onBackPressed();
        Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.mfragment_container);
        if (fragment != null)
            fragment.onHiddenChanged(false);
        else
            finish();
    }

    /**
     * Routes requests from fragments to this activity's toolbar, dialogs, toasts and fragment
     * manager; slots 0 and 2 are handled and any other slot is ignored.
     */
    protected class UiController extends FragmentHost {
        @Override
        public void setTitleText(CharSequence text) {
            toolbarTitle.setText(text);
        }

        @Override
        public void setActionButton(int which, CharSequence text, Drawable bg) {
            switch (which) {
                case 0:
                    leftButton.setText(text);
                    leftButton.setBackgroundDrawable(bg);
                    break;
                case 2:
                    rightButton.setText(text);
                    rightButton.setBackgroundDrawable(bg);
                    // An icon without text gives a 28 dp square, text without an icon wraps its
                    // content, and other combinations leave the size unchanged.
                    if (TextUtils.isEmpty(text) && bg != null) {
                        ViewGroup.LayoutParams lp = rightButton.getLayoutParams();
                        lp.width = DensityUtils.dpToPx(activity, 28.0F);
                        lp.height = lp.width;
                    } else if (bg == null && !TextUtils.isEmpty(text)) {
                        ViewGroup.LayoutParams lp = rightButton.getLayoutParams();
                        lp.width = ViewGroup.LayoutParams.WRAP_CONTENT;
                        lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                    }
                    break;
            }
        }

        @Override
        public void setActionVisibility(int which, int visibility) {
            switch (which) {
                case 0:
                    leftRipple.setVisibility(visibility);
                    break;
                case 2:
                    rightRipple.setVisibility(visibility);
                    // Hiding slot 2 hides both the ripple and the button inside it.
                    rightButton.setVisibility(visibility);
                    break;
            }
        }

        @Override
        public void showProgress(CharSequence message, boolean cancelable, boolean canceledOnTouchOutside) {
            // The old dialog is dismissed before it is replaced, so only one stays on screen.
            if (progressDialog != null)
                progressDialog.dismiss();
            // An empty message gives a dialog with the plain progress layout; any other message
            // gives a themed ProgressDialog that shows it.
            if (TextUtils.isEmpty(message))
                progressDialog = new Dialog(activity) {
                    @Override
                    protected void onCreate(Bundle savedInstanceState) {
                        super.onCreate(savedInstanceState);
                        setContentView(R.layout.layout_progress_dialog);
                    }
                };
            else {
                ProgressDialog dialog = new ProgressDialog(
                        new ContextThemeWrapper(activity, android.R.style.Theme_Material_Light_Dialog_Alert));
                dialog.setMessage(message);
                progressDialog = dialog;
            }
            progressDialog.setCancelable(cancelable);
            progressDialog.setCanceledOnTouchOutside(canceledOnTouchOutside);
            progressDialog.show();
        }

        @Override
        public void hideProgress() {
            if (progressDialog != null)
                progressDialog.dismiss();
        }

        @Override
        public void showToast(CharSequence message, int... gravity) {
            if (!TextUtils.isEmpty(message)) {
                CustomToast toast = ToastUtils.makeToast(activity, message);
                // Only the first gravity value is used, and 0 is used when none is passed.
                toast.setGravity(gravity != null && gravity.length > 0 ? gravity[0] : 0);
                toast.show();
            }

        }

        @Override
        public void addFragmentToStack(int which, BaseSmartHomeFragment fragment) {
            // A device's control (1), the hosts (3), found devices (4) and security (17) open in
            // their own activity, unless this is already it; the rest stay on this stack.
            Class<? extends BaseCySmartHomeActivity> target = null;
            // For slot 1 the target activity is chosen from the Device stored under "dev" in the
            // fragment's arguments.
            if (which == 1)
                target = CyDeviceControlActivity.getActivityClass((Device) fragment.getArguments().getSerializable("dev"));
            else if (which == 3)
                target = CyAddHostActivity.class;
            else if (which == 4)
                target = CyAddDeviceActivity.class;
            else if (which == 17)
                target = CyHomeSecurityActivity.class;
            // When this activity already is the target, for example slot 3 opened inside
            // CyAddHostActivity, the fragment falls through and is added to this stack.
            if (target != null && !target.isInstance(BaseCySmartHomeActivity.this)) {
                Intent intent = new Intent(activity, target);
                putFragmentExtras(intent, fragment);
                startActivityWithAnimation(intent);
                return;
            }
            getSupportFragmentManager().beginTransaction().add(R.id.mfragment_container, fragment).addToBackStack(null).commit();
        }

        @Override
        public void replaceFragment(int which, BaseSmartHomeFragment fragment) {
            // Replace removes the current fragment, but the back-stack entry lets Back bring it
            // back.
            getSupportFragmentManager().beginTransaction().replace(R.id.mfragment_container, fragment).addToBackStack(null).commit();
        }
    }

    @Override
    public FragmentHost getUiCallbacks() {
        if (uiCallbacks == null)
            uiCallbacks = new UiController();
        return uiCallbacks;
    }

    /**
     * A null user ends the activity without calling the callback.
     */
    protected void loginUser(final VellezaUser user, BrandCallback callback) {
        if (user == null) {
            finish();
            return;
        }
        final String phone = user.getPhone();
        String sessionMobile = UserSession.getUserInfo().getMobile();
        // A session whose mobile differs from the user's phone triggers SdkManager.reconnect
        // before logging in; a null session mobile skips it.
        if (sessionMobile != null && !sessionMobile.equals(phone))
            SdkManager.reconnect();
        // The value that Cipher.encrypt derives from the account and password is what
        // UserSession.login receives.
        final String password = Cipher.encrypt(user.getAccount(), user.getPwd());
        if (TextUtils.isEmpty(phone)) {
            String tips = getString(R.string.cy_tips_smarthome_no_phone);
            // The index is taken before '@' is replaced, so the red span covers exactly the
            // inserted path: with '@' at index 4, the span runs from 4 to 4 plus the path's
            // length.
            int start = tips.indexOf('@');
            String toReplace = String.format("%s -> %s ->%s", getString(R.string.my), getString(R.string.personal_info), getString(R.string.phone_number));
            tips = tips.replace("@", toReplace);
            SpannableString ss = new SpannableString(tips);
            ForegroundColorSpan fcs = new ForegroundColorSpan(Color.RED);  //设置为红色
            ss.setSpan(fcs, start, start + toReplace.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
            // The positive button opens UpdateUserInfoActivity; either button dismisses the dialog
            // and ends this activity.
            AlertDialog ad = uiCallbacks.showDialog(null, getString(R.string.cy_tips), ss, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if (which == DialogInterface.BUTTON_POSITIVE)
                        startActivityWithAnimation(new Intent(activity, UpdateUserInfoActivity.class));
                    dialog.dismiss();
                    finish();
                }
            }, new int[]{R.string.cy_cancel, R.string.to_setting});
            // The dialog cannot be cancelled, so the user has to choose one of the two buttons.
            ad.setCanceledOnTouchOutside(false);
            ad.setCancelable(false);
            ad.show();
        } else {
            // The login runs 300 ms later on the main thread, and its outcome goes to the given
            // callback.
            new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                @Override
                public void run() {
                    UserSession.login(phone, password, callback);
                }
            }, 300L);
        }
    }
}
