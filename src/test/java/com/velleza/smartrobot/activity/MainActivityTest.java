/*
 * Robolectric test of the main screen's four tab buttons. It logs in through the shared start
 * helper, clicks each tab in turn, and checks the toolbar title and which tab content is visible.
 */
package com.velleza.smartrobot.activity;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.widget.TextView;

import com.velleza.smartrobot.AppStart;
import com.velleza.smartrobot.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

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

    /** Each tab button shows its own tab's title and content and hides the others'. */
    @Test
    public void eachTabShowsItsContent() throws Exception {
        // the actions tab opens once the bound robots are loaded
        final Activity main = start.logInToMain("demo", "demo123");

        // The three arrays are index-aligned: entry i of each belongs to tab i. A button, its
        // content view and its title string must be added at the same position.
        int[] tabs = {R.id.btn_home_page, R.id.btn_action, R.id.btn_early_edu, R.id.btn_my};
        int[] contents = {R.id.tv_lastest_recommendation, R.id.btn_basic_action, R.id.mViewPager, R.id.btn_personal_info};
        int[] titles = {R.string.home, R.string.actions, R.string.early_edu, R.string.my};
        for (int tab = 0; tab < tabs.length; tab++) {
            main.findViewById(tabs[tab]).performClick();
            AppStart.idle(200);
            assertEquals(main.getString(titles[tab]), ((TextView) main.findViewById(R.id.toolbar_title)).getText().toString());
            for (int content = 0; content < contents.length; content++) {
                // Only the matching content may be shown. For tab 1, content 1 must be visible
                // while contents 0, 2 and 3 must not.
                assertEquals("tab " + tab + ", content " + content, tab == content, main.findViewById(contents[content]).isShown());
            }
        }
    }
}
