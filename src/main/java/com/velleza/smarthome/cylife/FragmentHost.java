package com.velleza.smarthome.cylife;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.util.SparseArray;
import android.view.View;
import android.widget.Toast;

import com.velleza.smarthome.cylife.ui.fragments.BaseSmartHomeFragment;

/**
 * What a smart-home fragment asks of the screen that hosts it: the title bar (action 0 is the left
 * button, 2 the right one), progress, toasts, dialogs and opening another fragment. The activity
 * supplies the title bar, progress, toast and fragment-stack parts; the dialogs are built here.
 */
public abstract class FragmentHost {

    /**
     * Implemented by the activity, which hands the same host to every fragment it shows.
     */
    public interface HostProvider {
        FragmentHost getUiCallbacks();
    }

    private Context context;
    private final SparseArray<View.OnClickListener> actionListeners = new SparseArray<>();

    public abstract void setTitleText(CharSequence text);

    public abstract void setActionButton(int which, CharSequence text, Drawable bg);

    public abstract void setActionVisibility(int which, int visibility);

    public abstract void showProgress(CharSequence message, boolean cancelable, boolean canceledOnTouchOutside);

    public abstract void hideProgress();

    public abstract void showToast(CharSequence message, int... gravity);

    /**
     * which tells the host what is opened (1 device control, 2 device detail, 6 needs the camera,
     * ...); a host may treat some of them otherwise.
     */
    public abstract void addFragmentToStack(int which, BaseSmartHomeFragment fragment);

    /**
     * Opens the fragment in place of the shown one; Back brings that one back with a new view.
     */
    public void replaceFragment(int which, BaseSmartHomeFragment fragment) {
        addFragmentToStack(which, fragment);
    }

    public void setProvider(HostProvider provider) {
        // The provider is the activity, whose context the dialogs use.
        if (provider instanceof Context)
            context = (Context) provider;
    }

    public void setTitle(int textRes) {
        setTitleText(context.getString(textRes));
    }

    /**
     * Shows action button which; a non-zero iconRes replaces its icon, 0 keeps the host's own.
     */
    public void setButtonIcon(int which, int iconRes) {
        if (iconRes != 0)
            setActionButton(which, null, context.getResources().getDrawable(iconRes));
        setActionVisibility(which, View.VISIBLE);
    }

    public void setButtonListener(int which, View.OnClickListener listener) {
        actionListeners.put(which, listener);
    }

    public View.OnClickListener getActionListener(int which) {
        return actionListeners.get(which);
    }

    public void showProgress(CharSequence message) {
        showProgress(message, true, false);
    }

    public void showToast(int textRes, int... gravity) {
        showToast(context.getString(textRes), gravity);
    }

    /**
     * A dialog with an optional content view, title and message; buttonTextRes are the
     * {negative, positive} texts (one text gives a positive button only). The caller shows it.
     */
    public AlertDialog showDialog(View content, CharSequence title, CharSequence message,
                                  DialogInterface.OnClickListener listener, int... buttonTextRes) {
        CharSequence[] texts = new CharSequence[buttonTextRes.length];
        for (int i = 0; i < texts.length; i++)
            texts[i] = context.getString(buttonTextRes[i]);
        return showDialog(content, title, message, listener, texts);
    }

    public AlertDialog showDialog(View content, CharSequence title, CharSequence message,
                                  DialogInterface.OnClickListener listener, CharSequence[] buttonTexts) {
        return builder(title, message, listener, buttonTexts).setView(content).create();
    }

    /**
     * A single-choice list; a tap on row i reports which = i, the buttons report BUTTON_NEGATIVE
     * and BUTTON_POSITIVE.
     */
    public AlertDialog showListDialog(CharSequence title, CharSequence message, CharSequence[] items, int checkedItem,
                                      DialogInterface.OnClickListener listener, CharSequence[] buttonTexts) {
        return builder(title, message, listener, buttonTexts).setSingleChoiceItems(items, checkedItem, listener).create();
    }

    private AlertDialog.Builder builder(CharSequence title, CharSequence message,
                                        DialogInterface.OnClickListener listener, CharSequence[] buttonTexts) {
        AlertDialog.Builder b = new AlertDialog.Builder(context).setTitle(title).setMessage(message);
        if (buttonTexts.length > 1)
            b.setNegativeButton(buttonTexts[0], listener);
        if (buttonTexts.length > 0)
            b.setPositiveButton(buttonTexts[buttonTexts.length - 1], listener);
        return b;
    }

    /**
     * A layout the host wants its fragments to use instead of their own; 0 for none.
     */
    public int getLayoutOverride() {
        return 0;
    }

    /**
     * Called when a fragment is shown or hidden.
     */
    public void onFragmentChanged(Fragment fragment) {
    }

    /**
     * The dialogs alone, for a screen that hosts no fragment.
     */
    public static FragmentHost dialogs(Context context) {
        FragmentHost dialogs = new FragmentHost() {
            public void setTitleText(CharSequence text) {
            }

            public void setActionButton(int which, CharSequence text, Drawable bg) {
            }

            public void setActionVisibility(int which, int visibility) {
            }

            public void showProgress(CharSequence message, boolean cancelable, boolean canceledOnTouchOutside) {
            }

            public void hideProgress() {
            }

            public void showToast(CharSequence message, int... gravity) {
                Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
            }

            public void addFragmentToStack(int which, BaseSmartHomeFragment fragment) {
            }
        };
        dialogs.context = context;
        return dialogs;
    }
}
