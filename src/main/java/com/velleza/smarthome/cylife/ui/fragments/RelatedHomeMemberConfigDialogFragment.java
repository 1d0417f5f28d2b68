/*
 * Shows a single-choice dialog of the cached family members, with the one now bound to the channel
 * pre-checked, and saves the choice on the health device. The chosen index lives in checked, which
 * item taps set and the OK button reads. Saving goes through addOrUpdateRelatedUser. Its callbacks
 * run on the UI thread and use the host's progress and toast, and success reports back to the
 * target fragment.
 */
package com.velleza.smarthome.cylife.ui.fragments;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatDialogFragment;

import com.quavarel.mobile.sdk.ErrorMessages;
import com.quavarel.mobile.sdk.callback.BrandCallback;
import com.quavarel.mobile.sdk.dev.HealthDevice;
import com.quavarel.mobile.sdk.user.FamilyMember;
import com.quavarel.mobile.sdk.user.UserCache;
import com.velleza.smarthome.cylife.FragmentHost;
import com.velleza.smarthome.cylife.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Picks the family member whose measurements a health device's channel records (arguments
 * "HealthDevice", "DevChannel", and "BindUserId" for the one related now); when saved the target
 * fragment gets RESULT_OK with its request code.
 */
public class RelatedHomeMemberConfigDialogFragment extends AppCompatDialogFragment {
    private FragmentHost dialogHost;
    /**
     * Index into the members snapshot; -1 means nothing is checked, and the dialog then opens with
     * no item selected.
     */
    private int checked = -1;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        dialogHost = ((FragmentHost.HostProvider) context).getUiCallbacks();
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Bundle args = getArguments();
        final HealthDevice healthDevice = (HealthDevice) args.getSerializable("HealthDevice");
        final int channel = args.getInt("DevChannel");
        String boundUserId = args.getString("BindUserId");
        // A copy, so positions in names keep matching members even if the cache changes while the
        // dialog is open.
        final List<FamilyMember> members = new ArrayList<>(UserCache.cachedUsers);
        String[] names = new String[members.size()];
        for (int i = 0; i < names.length; i++) {
            names[i] = members.get(i).getName();
            // Compared with equals on the member's id, so a null BindUserId matches no one and
            // leaves checked at -1.
            if (members.get(i).getUserId().equals(boundUserId))
                checked = i;
        }
        return new AlertDialog.Builder(getActivity())
                .setTitle(R.string.cy_relation_configuration)
                .setSingleChoiceItems(names, checked, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        checked = which;
                    }
                })
                .setNegativeButton(R.string.cy_cancel, null)
                .setPositiveButton(R.string.cy_ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Pressing OK with nothing picked closes the dialog without saving.
                        if (checked >= 0)
                            save(healthDevice, members.get(checked).getUserId(), channel);
                    }
                })
                .create();
    }

    private void save(HealthDevice healthDevice, String userId, int channel) {
        // Read before the request starts; the callbacks arrive after the dialog has closed and use
        // these captured values.
        final Fragment target = getTargetFragment();
        final int requestCode = getTargetRequestCode();
        final Activity activity = getActivity();
        healthDevice.addOrUpdateRelatedUser(userId, channel, new BrandCallback() {
            @Override
            public void onStart() {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        dialogHost.showProgress(activity.getString(R.string.cy_submitting));
                    }
                });
            }

            @Override
            public void onError(final int code, final String message) {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        dialogHost.hideProgress();
                        dialogHost.showToast(ErrorMessages.format(code, message));
                    }
                });
            }

            @Override
            public void onComplete() {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        dialogHost.hideProgress();
                        // Only success reaches the target fragment. An error is just a toast, and
                        // a missing target skips the result.
                        if (target != null)
                            target.onActivityResult(requestCode, Activity.RESULT_OK, null);
                    }
                });
            }
        });
    }
}
