package com.velleza.smartrobot.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.velleza.smartrobot.AppStart;
import com.velleza.smartrobot.R;
import com.velleza.smartrobot.entity.ActionComment;
import com.velleza.smartrobot.entity.RobotActionInfo;
import com.velleza.smartrobot.iot.Api;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

import stubs.robot.RobotServer;

/** The action library: the home tab's grid, the category lists, the player, praise and comments. */
@RunWith(RobolectricTestRunner.class)
public class ActionLibraryTest {
    private AppStart start;

    @Before
    public void setUp() throws Exception {
        start = new AppStart();
    }

    @After
    public void tearDown() {
        start.stop();
    }

    private Activity mainScreen() throws Exception {
        return start.logInToMain("demo", "demo123");
    }

    private static String name(View row) {
        return ((TextView) row.findViewById(R.id.tv_action_name)).getText().toString();
    }

    private static String title(Activity screen) {
        return ((BaseActivity) screen).getToolbarTitle().getText().toString();
    }

    /** Waits until the list has this many rows bound and shows them. */
    private static void waitForRows(final RecyclerView list, final int count) throws Exception {
        AppStart.waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() >= count && list.getChildCount() > 0);
    }

    /** Posts to the backend as another client (the PC uploader) does. */
    private void post(String method, String body) throws IOException {
        HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:" + start.backend.getPort() + "/" + method).openConnection();
        c.setDoOutput(true);
        try (OutputStream out = c.getOutputStream()) {
            out.write(body.getBytes(StandardCharsets.UTF_8));
        }
        assertEquals(200, c.getResponseCode());
        c.getInputStream().close();
    }

    /** Home tab: the recommended grid shows its images through Glide; a tap plays the action, "more" lists them. */
    @Test
    public void homeGridOpensPlayerAndMoreOpensList() throws Exception {
        Activity main = mainScreen();
        final RecyclerView grid = main.findViewById(R.id.rv_newest_recommended_actions);
        AppStart.waitFor(() -> grid.getChildCount() > 1 && grid.getChildAt(1).findViewById(R.id.iv_action_icon).getBackground() instanceof GlideDrawable);
        assertEquals("龟兔赛跑", name(grid.getChildAt(0)));
        grid.getChildAt(1).findViewById(R.id.iv_action_icon).performClick();
        assertEquals("静夜思", title(start.next(main)));

        main.findViewById(R.id.btn_more_actions).performClick();
        Activity list = start.next(main);
        assertEquals("最新推荐", title(list));
        RecyclerView rows = list.findViewById(R.id.mRecyclerView);
        waitForRows(rows, 6);
        assertEquals("龟兔赛跑", name(rows.getChildAt(0)));
    }

    /** Actions tab: a category lists its actions; pull-to-refresh and load-more keep the whole list. */
    @Test
    public void categoryListRefreshesAndLoadsNextPage() throws Exception {
        for (int i = 1; i <= 35; i++) {
            post("R_AddActionLibs_V1", "{'Name':'舞" + i + "','Type':'舞蹈','CreateUser':'demo'}");
        }
        Activity main = mainScreen();
        main.findViewById(R.id.btn_action).performClick();
        AppStart.idle(200);
        main.findViewById(R.id.btn_dance).performClick();
        ActionListActivity list = (ActionListActivity) start.next(main);
        assertEquals("舞蹈", title(list));
        final RecyclerView rows = list.findViewById(R.id.mRecyclerView);
        waitForRows(rows, 30);
        assertEquals("舞35", name(rows.getChildAt(0)));
        // the first page is 30 of the 37 approved; the end of the list loads the rest
        rows.scrollToPosition(rows.getAdapter().getItemCount() - 1);
        AppStart.waitFor(() -> data(rows).size() == 37);

        // two more uploads, pulled in by a refresh of the 37 shown, then a partial page reloaded
        post("R_AddActionLibs_V1", "{'Name':'舞36','Type':'舞蹈','CreateUser':'demo'}");
        post("R_AddActionLibs_V1", "{'Name':'舞37','Type':'舞蹈','CreateUser':'demo'}");
        list.onRefresh();
        AppStart.waitFor(() -> "舞37".equals(data(rows).get(0)));
        rows.scrollToPosition(rows.getAdapter().getItemCount() - 1);
        AppStart.waitFor(() -> data(rows).size() == 39);
        assertEquals(39, new HashSet<>(data(rows)).size());
        assertEquals("小苹果", data(rows).get(38));
    }

    /** The names a page of a pager lists, once its list shows. */
    private static List<String> page(ViewPager pager, int position) throws Exception {
        pager.setCurrentItem(position);
        final Fragment page = ((FragmentPagerAdapter) pager.getAdapter()).getItem(position);
        AppStart.waitFor(() -> page.getView() != null && ((RecyclerView) page.getView().findViewById(R.id.recyclerview)).getChildCount() > 0);
        return data((RecyclerView) page.getView().findViewById(R.id.recyclerview));
    }

    /** Actions tab: the pages list the newest uploads, the recommended actions and the robot's own action groups; a tap plays a group. */
    @Test
    public void actionPagesShowTheirLists() throws Exception {
        Activity main = mainScreen();
        main.findViewById(R.id.btn_action).performClick();
        ViewPager pager = main.findViewById(R.id.viewpager);
        assertEquals(Arrays.asList("小红帽", "拔萝卜", "龟兔赛跑"), page(pager, 0).subList(0, 3));
        assertEquals(Arrays.asList("龟兔赛跑", "静夜思", "两只老虎"), page(pager, 1).subList(0, 3));
        assertEquals(Arrays.asList("wave", "dance", "bow"), page(pager, 2));

        RecyclerView groups = ((FragmentPagerAdapter) pager.getAdapter()).getItem(2).getView().findViewById(R.id.recyclerview);
        groups.getChildAt(1).findViewById(R.id.iv_action_icon).performClick();
        final RobotServer.Robot robot = start.robots.robot("10000000000001");
        AppStart.waitFor(() -> "dance".equals(robot.lastCommand));
        assertTrue(robot.requests.contains(Api.ExcuteActionGroupByName));
    }

    /** Opens the player from the home tab's grid at the given cell. */
    private Activity player(int cell) throws Exception {
        Activity main = mainScreen();
        final RecyclerView grid = main.findViewById(R.id.rv_newest_recommended_actions);
        AppStart.waitFor(() -> grid.getChildCount() > cell);
        grid.getChildAt(cell).findViewById(R.id.iv_action_icon).performClick();
        return start.next(main);
    }

    /** Player: previous and next wrap around, the action goes to the robot, praise adds one, the list tab lists the actions. */
    @Test
    public void playerStepsSendsAndPraises() throws Exception {
        final Activity player = player(0);
        assertEquals("龟兔赛跑", title(player));
        player.findViewById(R.id.btn_previous).performClick();
        assertEquals("挥手问好", title(player));
        player.findViewById(R.id.btn_next).performClick();
        player.findViewById(R.id.btn_next).performClick();
        assertEquals("静夜思", title(player));

        player.findViewById(R.id.btn_action_send).performClick();
        final RobotServer.Robot robot = start.robots.robot("10000000000001");
        AppStart.waitFor(() -> "name:静夜思;id:A401".equals(robot.lastCommand));

        final TextView praise = player.findViewById(R.id.tv_praise_count);
        assertEquals("47", praise.getText().toString());
        player.findViewById(R.id.btn_praise).performClick();
        AppStart.waitFor(() -> "48".equals(praise.getText().toString()));

        ViewPager pager = player.findViewById(R.id.viewpager);
        assertEquals(Arrays.asList("龟兔赛跑", "静夜思", "两只老虎", "骑马舞", "小苹果", "挥手问好"), page(pager, 0));
    }

    /** Comments tab: the open action's comments; comments posted one after another; a blank one is refused; next shows the next action's. */
    @Test
    public void commentsOfTheOpenActionPostedMoreThanOnce() throws Exception {
        Activity player = player(4);
        assertEquals("小苹果", title(player));
        ViewPager pager = player.findViewById(R.id.viewpager);
        assertEquals(Arrays.asList("跳得真好"), page(pager, 1));
        EditText edit = player.findViewById(R.id.et_comment_enter);
        View send = player.findViewById(R.id.btn_comment_send);
        edit.setText("好看");
        send.performClick();
        AppStart.waitFor(() -> page(pager, 1).size() == 2);
        edit.setText("  ");
        send.performClick();
        edit.setText("再来一次");
        send.performClick();
        AppStart.waitFor(() -> page(pager, 1).size() == 3);
        assertEquals(Arrays.asList("跳得真好", "好看", "再来一次"), page(pager, 1));
        // the next action's comments
        player.findViewById(R.id.btn_next).performClick();
        AppStart.waitFor(() -> page(pager, 1).size() == 2);
        assertEquals(Arrays.asList("孩子很喜欢", "动作很流畅"), page(pager, 1));
    }

    /** Comments tab: thirty comments a page; the end of the list loads the next page; a post lists the new one last, once. */
    @Test
    public void commentsLoadTheNextPage() throws Exception {
        for (int i = 1; i <= 58; i++) {
            post("R_Add_Robot_DZ_Comment_V1", "{'Robot_DZ_Id':'A101','CreateUser':'grandpa','Context':'评论" + i + "'}");
        }
        Activity player = player(5);
        ViewPager pager = player.findViewById(R.id.viewpager);
        assertEquals(30, page(pager, 1).size());
        final RecyclerView rows = ((FragmentPagerAdapter) pager.getAdapter()).getItem(1).getView().findViewById(R.id.recyclerview);
        rows.scrollToPosition(rows.getAdapter().getItemCount() - 1);
        AppStart.waitFor(() -> data(rows).size() == 60);
        assertEquals("评论58", data(rows).get(59));
        // a post after two full pages loads page 3; one more reloads page 3, each comment once
        for (final String text : new String[]{"新评论1", "新评论2"}) {
            ((EditText) player.findViewById(R.id.et_comment_enter)).setText(text);
            player.findViewById(R.id.btn_comment_send).performClick();
            AppStart.waitFor(() -> data(rows).contains(text));
        }
        assertEquals(62, data(rows).size());
        assertEquals(Arrays.asList("评论58", "新评论1", "新评论2"), data(rows).subList(59, 62));
    }

    private static List<String> data(RecyclerView rows) {
        List<String> names = new ArrayList<>();
        for (Object o : ((BaseQuickAdapter<?, ?>) rows.getAdapter()).getData()) {
            names.add(o instanceof RobotActionInfo ? ((RobotActionInfo) o).Name : o instanceof ActionComment ? ((ActionComment) o).Context : o.toString());
        }
        return names;
    }
}
