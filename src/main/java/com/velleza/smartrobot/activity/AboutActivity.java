/*
 * Shows the installed app's version name on the about screen and lets the user ask the Bugly Beta
 * SDK to check for an upgrade. View setup reads the version from the package manager. The upgrade
 * action is guarded against repeated taps.
 */
package com.velleza.smartrobot.activity;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.velleza.smartrobot.R;
import com.velleza.smartrobot.utils.ClickGuard;
import com.velleza.smartrobot.utils.ViewUtils;
import com.tencent.bugly.beta.Beta;

public class AboutActivity extends BaseActivity {
    private TextView versionView;

    @Override
    protected void loadViewAndDataAfterOnCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_about);
        initToolbar2();
        setToolbarBackground(getResources().getColor(R.color.toolbar_bgcolor));
        versionView = ViewUtils.findView(this, R.id.curent_vision);
        PackageManager packageManager = activity.getPackageManager();
        PackageInfo packageInfo = null;
        try {
            packageInfo = packageManager.getPackageInfo(
                    activity.getPackageName(), 0x00000001);
            String version = packageInfo.versionName;
            // A missing version name is written out as the word null after the label.
            if (version == null) {
                version = "null";
            }
            String versionCode = packageInfo.versionCode + "";

            versionView.setText(getResources().getString(R.string.current_version) + ":" + version);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void initToolbar2() {
        super.initToolbar2();
        toolbarTitle.setText(R.string.about);
    }

    public void updateVersion(View v) {
        // A tap while the guard reports the view as busy starts no upgrade check.
        if (ClickGuard.forView(v).isBusy()) {
            return;
        }

        Beta.checkUpgrade();
    }

}
