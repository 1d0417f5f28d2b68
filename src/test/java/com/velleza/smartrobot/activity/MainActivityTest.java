package com.velleza.smartrobot.activity;

import static org.junit.Assert.assertEquals;

import android.app.Activity;

import com.velleza.smartrobot.AppStart;
import com.velleza.smartrobot.R;
import com.velleza.smartrobot.config.VellezaApplication;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private AppStart start;

    @Before
    public void setUp() throws Exception {
        start = new AppStart();
    }

    @After
    public void tearDown() {
        start.stop();
    }

    /** Each tab button shows its own tab's content and hides the others'. */
    @Test
    public void eachTabShowsItsContent() throws Exception {
        Activity login = start.launch();
        start.logIn(login, "demo", "demo123");
        final Activity main = start.next(login);
        // the actions tab opens once the bound robots are loaded
        AppStart.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return ((VellezaApplication) main.getApplication()).getStateCode() > 0;
            }
        });

        int[] tabs = {R.id.btn_home_page, R.id.btn_action, R.id.btn_early_edu, R.id.btn_my};
        int[] contents = {R.id.tv_lastest_recommendation, R.id.btn_basic_action, R.id.mViewPager, R.id.btn_personal_info};
        for (int tab = 0; tab < tabs.length; tab++) {
            main.findViewById(tabs[tab]).performClick();
            AppStart.idle(200);
            for (int content = 0; content < contents.length; content++) {
                assertEquals("tab " + tab + ", content " + content, tab == content, main.findViewById(contents[content]).isShown());
            }
        }
    }
}
