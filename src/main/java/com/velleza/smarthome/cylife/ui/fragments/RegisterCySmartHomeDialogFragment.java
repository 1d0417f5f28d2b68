package com.velleza.smarthome.cylife.ui.fragments;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.FragmentActivity;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatDialogFragment;

import com.quavarel.mobile.sdk.ErrorMessages;
import com.quavarel.mobile.sdk.callback.BrandCallback;
import com.quavarel.mobile.sdk.user.UserSession;
import com.velleza.smarthome.cylife.FragmentHost;
import com.velleza.smarthome.cylife.R;

import java.lang.reflect.Method;

/**
 * Registers the smart-home account of a phone number, or gives it a new password, while a dialog
 * that cannot be cancelled says so. When the cloud accepts, the activity gets RESULT_OK with request
 * code 18038782 (registered) or 18038783 (password reset), on which it logs in again; a failure is
 * shown as a toast.
 */
public class RegisterCySmartHomeDialogFragment extends AppCompatDialogFragment {
    public static final int REQUEST_CODE_REGISTER = 18038782;
    public static final int REQUEST_CODE_RESET_PASSWORD = 18038783;

    private FragmentHost dialogHost;

    public static void register(FragmentActivity activity, String phone, String password) {
        show(activity, REQUEST_CODE_REGISTER, phone, password);
    }

    public static void resetPassword(FragmentActivity activity, String account, String psd) {
        show(activity, REQUEST_CODE_RESET_PASSWORD, account, psd);
    }

    private static void show(FragmentActivity activity, int requestCode, String mobile, String password) {
        Bundle args = new Bundle();
        args.putInt("RequestCode", requestCode);
        args.putString("Mobile", mobile);
        args.putString("Password", password);
        RegisterCySmartHomeDialogFragment fragment = new RegisterCySmartHomeDialogFragment();
        fragment.setArguments(args);
        fragment.setCancelable(false);
        fragment.show(activity.getSupportFragmentManager(), "RegisterCySmartHome");
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        dialogHost = ((FragmentHost.HostProvider) context).getUiCallbacks();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Sent once: the fragment is kept over a configuration change, and its call answers
        // whichever activity holds it then.
        setRetainInstance(true);
        if (savedInstanceState == null)
            submit();
    }

    @Override
    public void onDestroyView() {
        // The kept fragment's dialog is only hidden with its view; its dismissal must not remove
        // the fragment before the call answers.
        if (getDialog() != null)
            getDialog().setDismissMessage(null);
        super.onDestroyView();
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return new AlertDialog.Builder(getActivity())
                .setTitle(R.string.cy_tips)
                .setMessage(R.string.cy_submitting)
                .create();
    }

    private void submit() {
        Bundle args = getArguments();
        final int requestCode = args.getInt("RequestCode");
        final Activity activity = getActivity();
        BrandCallback callback = new BrandCallback() {
            @Override
            public void onStart() {
            }

            @Override
            public void onError(final int code, final String message) {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        dismiss();
                        dialogHost.showToast(ErrorMessages.format(code, message));
                    }
                });
            }

            @Override
            public void onComplete() {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        dismiss();
                        // onActivityResult is protected: called reflectively, as LedModeConfigDialogFragment does
                        try {
                            Method onActivityResult = Activity.class.getDeclaredMethod("onActivityResult", int.class, int.class, Intent.class);
                            onActivityResult.setAccessible(true);
                            onActivityResult.invoke(getActivity(), requestCode, Activity.RESULT_OK, null);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
            }
        };
        if (requestCode == REQUEST_CODE_REGISTER)
            UserSession.register(args.getString("Mobile"), args.getString("Password"), callback);
        else
            UserSession.resetPassword(args.getString("Mobile"), args.getString("Password"), callback);
    }
}
