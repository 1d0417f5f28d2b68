/*
 * Hosts the smart-home fragments in one activity. getUiCallbacks lazily builds a FragmentHost
 * bound to the title view, two action buttons and a progress dialog. onCreate routes button clicks
 * to whatever listener a fragment registered on that host. Each fragment is stacked in the
 * container with its own back-stack entry, and the activity closes when Back empties the
 * container.
 */
package com.velleza.smarthome.cylife.ui;

import android.app.ProgressDialog;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.velleza.smarthome.cylife.FragmentHost;
import com.velleza.smarthome.cylife.R;
import com.velleza.smarthome.cylife.ui.fragments.BaseSmartHomeFragment;
import com.velleza.smarthome.cylife.ui.fragments.MainFragment;

/**
 * Test screen for the smart-home fragments: opens MainFragment in a plain host with the title bar,
 * progress and toasts, outside the app's own smart-home activities.
 */
public class TestActivity extends AppCompatActivity implements FragmentHost.HostProvider {
    private FragmentHost host;
    private TextView titleView;
    /**
     * Sized three so the action numbers index it directly; only slots 0 and 2 are filled.
     */
    private Button[] actionButtons = new Button[3];
    private ProgressDialog progressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cy_smarthome);
        titleView = (TextView) findViewById(R.id.toolbar_title);
        actionButtons[0] = (Button) findViewById(R.id.btn_left);
        actionButtons[2] = (Button) findViewById(R.id.btn_right);
        // The listener is looked up at click time, so a fragment can change it later, and a button
        // with no listener does nothing.
        for (final int which : new int[]{0, 2}) {
            actionButtons[which].setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    View.OnClickListener l = host.getActionListener(which);
                    if (l != null)
                        l.onClick(v);
                }
            });
        }
        // Builds the host and gives it this activity as the context for its strings and dialogs,
        // before any fragment is added.
        getUiCallbacks().setProvider(this);
        // After recreation the fragment manager restores the stack itself, so the first fragment
        // is added only on a fresh start.
        if (savedInstanceState == null)
            host.addFragmentToStack(0, new MainFragment());
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Once Back has popped the last fragment the container is empty, so the activity closes
        // instead of showing a blank screen.
        if (getSupportFragmentManager().findFragmentById(R.id.mfragment_container) == null)
            finish();
    }

    @Override
    public FragmentHost getUiCallbacks() {
        if (host == null) {
            host = new FragmentHost() {
                @Override
                public void setTitleText(CharSequence text) {
                    titleView.setText(text);
                }

                @Override
                public void setActionButton(int which, CharSequence text, Drawable bg) {
                    actionButtons[which].setText(text);
                    actionButtons[which].setBackgroundDrawable(bg);
                }

                @Override
                public void setActionVisibility(int which, int visibility) {
                    actionButtons[which].setVisibility(visibility);
                }

                @Override
                public void showProgress(CharSequence message, boolean cancelable, boolean canceledOnTouchOutside) {
                    // Dismisses any earlier dialog first, so only one progress dialog is on
                    // screen.
                    hideProgress();
                    progressDialog = new ProgressDialog(TestActivity.this);
                    progressDialog.setMessage(message);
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
                    // gravity is ignored here.
                    Toast.makeText(TestActivity.this, message, Toast.LENGTH_SHORT).show();
                }

                @Override
                public void addFragmentToStack(int which, BaseSmartHomeFragment fragment) {
                    // this is the host itself, not the activity.
                    fragment.setHost(this);
                    // add keeps the previous fragment under the new one, and each back-stack entry
                    // lets Back remove exactly one fragment.
                    getSupportFragmentManager().beginTransaction().add(R.id.mfragment_container, fragment)
                            .addToBackStack(null).commit();
                }
            };
        }
        return host;
    }
}
