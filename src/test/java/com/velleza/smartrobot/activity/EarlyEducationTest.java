package com.velleza.smartrobot.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.velleza.smartrobot.AppStart;
import com.velleza.smartrobot.R;
import com.velleza.smartrobot.config.VellezaConfig;
import com.velleza.smartrobot.entity.Device_Bind;
import com.velleza.smartrobot.entity.Classification;
import com.velleza.smartrobot.entity.EduResource;
import com.velleza.smartrobot.fragment.EarlyEducationWithMoreFunctionsFragment;
import com.velleza.smartrobot.utils.ApiClient;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import stubs.robot.RobotServer;

@RunWith(RobolectricTestRunner.class)
public class EarlyEducationTest {
    private AppStart start;

    @Before
    public void setUp() throws Exception {
        start = new AppStart();
    }

    @After
    public void tearDown() {
        start.stop();
    }

    /** The seed user logs in and opens the early-education tab. */
    private MainActivity openTab() throws Exception {
        MainActivity main = logIn();
        main.findViewById(R.id.btn_early_edu).performClick();
        AppStart.idle(200);
        return main;
    }

    /** The seed user logs in; the main screen has loaded the bound robots. */
    private MainActivity logIn() throws Exception {
        return (MainActivity) start.logInToMain("demo", "demo123");
    }

    /** Waits until the adapter holds rows and gives them. */
    @SuppressWarnings("unchecked")
    static <T> List<T> rows(final BaseQuickAdapter adapter) throws Exception {
        AppStart.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return !adapter.getData().isEmpty();
            }
        });
        return adapter.getData();
    }

    /** Lays the list out tall enough for its rows and taps the view of that row (NO_ID: the row). */
    static void tap(ViewGroup list, int position, int viewId) throws Exception {
        layOut(list);
        View row = list instanceof RecyclerView ? ((RecyclerView) list).findViewHolderForAdapterPosition(position).itemView : list.getChildAt(position);
        (viewId == View.NO_ID ? row : row.findViewById(viewId)).performClick();
    }

    static void layOut(View list) {
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(8000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 8000);
    }

    static List<String> resourceNames(List<EduResource> list) {
        List<String> names = new ArrayList<>();
        for (EduResource r : list) names.add(r.name);
        return names;
    }

    static List<String> catNames(List<Classification> list) {
        List<String> names = new ArrayList<>();
        for (Classification c : list) names.add(c.cat_name);
        return names;
    }

    /** The tab's hot lists come from the catalogue; its grid opens a category's sub-categories and all categories. */
    @Test
    public void tabListsResourcesAndOpensCategories() throws Exception {
        MainActivity main = openTab();
        EarlyEducationWithMoreFunctionsFragment tab = (EarlyEducationWithMoreFunctionsFragment) main.fragments[2];
        // hot this week first; the second page is the bedtime stories (6711)
        List<EduResource> hot = rows((BaseQuickAdapter) tab.getEduContentViews().get(0).getAdapter());
        assertEquals(17, hot.size());
        assertEquals("晚安小故事", hot.get(0).name);
        assertEquals("经典儿歌精选", hot.get(1).name);
        List<EduResource> stories = rows((BaseQuickAdapter) tab.getEduContentViews().get(1).getAdapter());
        assertEquals(List.of("晚安小故事", "月亮船", "365夜故事"), resourceNames(stories));

        main.findViewById(R.string.child_song).performClick();
        SecondLevelClassificationListActivity songs = (SecondLevelClassificationListActivity) start.next(main);
        RecyclerView grid = songs.findViewById(R.id.mRecyclerView);
        assertEquals(List.of("经典儿歌", "英文儿歌"), catNames(rows((BaseQuickAdapter) grid.getAdapter())));

        main.findViewById(R.string.more).performClick();
        final GridView all = start.next(main).findViewById(R.id.mGridView);
        AppStart.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return all.getAdapter().getCount() == 8;
            }
        });
    }

    /** A sub-category grid opens deeper sub-categories under the school classes, else the resources of the tapped one. */
    @Test
    public void subCategoriesOpenDeeperOrResources() throws Exception {
        MainActivity main = openTab();
        main.findViewById(R.string.more).performClick();
        Activity all = start.next(main);
        final GridView grid = all.findViewById(R.id.mGridView);
        AppStart.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return grid.getAdapter().getCount() == 8;
            }
        });
        tap(grid, 7, R.id.iv_icon);
        Activity school = start.next(all);
        RecyclerView list = school.findViewById(R.id.mRecyclerView);
        assertEquals(List.of("一年级", "二年级"), catNames(rows((BaseQuickAdapter) list.getAdapter())));
        tap(list, 0, R.id.iv_icon);
        Activity grade = start.next(school);
        list = grade.findViewById(R.id.mRecyclerView);
        assertEquals(List.of("语文", "数学"), catNames(rows((BaseQuickAdapter) list.getAdapter())));
        tap(list, 0, R.id.iv_icon);
        Activity subject = start.next(grade);
        list = subject.findViewById(R.id.mRecyclerView);
        assertEquals(List.of("课文朗读"), catNames(rows((BaseQuickAdapter) list.getAdapter())));
        tap(list, 0, R.id.iv_icon);
        Activity resources = start.next(subject);
        assertTrue(resources instanceof EduResourceListActivity);
        list = resources.findViewById(R.id.mRecyclerView);
        assertEquals(List.of("一年级语文课文"), resourceNames(rows((BaseQuickAdapter) list.getAdapter())));
    }

    /** A resource's chapters arrive, refresh and page; play and stop reach the robot. */
    @Test
    public void resourceChaptersPlayOnTheRobot() throws Exception {
        MainActivity main = openTab();
        RecyclerView hot = ((EarlyEducationWithMoreFunctionsFragment) main.fragments[2]).getEduContentViews().get(0);
        assertEquals("365夜故事", EarlyEducationTest.<EduResource>rows((BaseQuickAdapter) hot.getAdapter()).get(8).name);
        tap(hot, 8, View.NO_ID);
        EduResourcePlayActivity play = (EduResourcePlayActivity) start.next(main);
        // the hot list has no chapters: the first page of 50 is asked for
        final RecyclerView chapters = play.findViewById(R.id.mRecyclerView);
        AppStart.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return chapters.getAdapter() != null && ((BaseQuickAdapter) chapters.getAdapter()).getData().size() == 50;
            }
        });
        assertEquals("第1夜", play.getToolbarTitle().getText().toString());
        assertEquals("免费", ((TextView) play.findViewById(R.id.tv_edu_price)).getText().toString());
        // scrolled to its end, the list asks for the rest
        layOut(chapters);
        chapters.scrollToPosition(50);
        layOut(chapters);
        AppStart.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return ((BaseQuickAdapter) chapters.getAdapter()).getData().size() == 60;
            }
        });
        // pulled down, it reloads all 60 at once
        play.onRefresh();
        AppStart.idle(500);
        assertEquals(60, ((BaseQuickAdapter) chapters.getAdapter()).getData().size());
        // at the end again, an empty page: the 60 stay, and stay playable
        layOut(chapters);
        AppStart.idle(500);
        assertEquals(60, ((BaseQuickAdapter) chapters.getAdapter()).getData().size());

        tap(chapters, 2, View.NO_ID);
        assertEquals("第3夜", play.getToolbarTitle().getText().toString());
        final RobotServer.Robot robot = start.robots.robot("10000000000001");
        play.findViewById(R.id.btn_play).performClick();
        AppStart.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return robot.lastCommand != null;
            }
        });
        assertEquals("{'providerId':1,'resId':'c1017','chapterId':'c1017_03','chapter_no':3}", robot.lastCommand);
        AppStart.idle(600);
        play.findViewById(R.id.btn_stop).performClick();
        AppStart.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return "{'providerId':-1}".equals(robot.lastCommand);
            }
        });
        // rebuilt, as on a rotation, with its chapters loaded: the header still names the chapter
        assertEquals("第3夜", ((EduResourcePlayActivity) start.recreate(play)).getToolbarTitle().getText().toString());
    }

    /** With the HongKai robot current, the tab leads with Wi-Fi, reminders and intercom, and shows the banner. */
    @Test
    public void hongKaiRobotAddsItsFunctionsAndBanner() throws Exception {
        // the app as built for the HongKai robot (this build's SmartRobotInitializer leaves the type out);
        // the user bound one and chose it on an earlier run
        VellezaConfig.SupportDeivceType.HongKaiDesktopRobot.setSupport(true);
        assertEquals("6", ApiClient.getInstance().invokeSync("R_BindDevice_V1", "{'LoginName':'demo','Serialnumber':'10000000000003','Name':''}", String.class));
        Device_Bind chosen = new Device_Bind();
        chosen.LoginName = "demo";
        chosen.Serialnumber = "10000000000003";
        VellezaConfig.putObject(VellezaConfig.Config.CurDeviceBind, chosen);

        final MainActivity main = logIn();
        // the HongKai robot's app has two tabs, early education first
        AppStart.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return main.fragments.length == 2;
            }
        });
        AppStart.idle(200);
        View tab = main.fragments[0].getView();
        assertTrue(tab.isShown());
        RecyclerView grid = tab.findViewById(R.id.rv_main_functions);
        layOut(grid);
        // each cell's button has its function's string id
        List<Integer> cells = new ArrayList<>();
        for (int i = 0; i < grid.getChildCount(); i++) {
            cells.add(((ViewGroup) ((ViewGroup) grid.getChildAt(i)).getChildAt(0)).getChildAt(0).getId());
        }
        assertEquals(List.of(R.string.wifi_connection, R.string.daily_reminders, R.string.intercom_speaking, R.string.child_song,
                R.string.story, R.string.music, R.string.english, R.string.more), cells);
        assertTrue(tab.findViewById(R.id.mFlashView).isShown());
    }
}
