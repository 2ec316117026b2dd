/*
 * Drives the account switch screen end to end, with each test pointing RequestManager at a local
 * AccountServer, setting the current user, opening SwithcAccountActivity through MainActivity's
 * switch button and reading the adapter's rows. Answers reach the list later, so each check after
 * opening goes through await, which idles the main looper while it polls and lets posted work run.
 * Each test sets the current user before calling open. The server is started fresh for every test
 * and stopped after it, which frees its port.
 */
package com.company.project.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;
import android.widget.TextView;

import com.company.project.R;
import com.company.project.global.JiMiUserManager;
import com.company.project.global.RequestManager;
import com.company.project.model.AccountLevel;
import com.company.project.model.jimimodel.JiMiUser;
import com.google.gson.Gson;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import accountserver.AccountServer;

/**
 * Account switching from MainActivity's entry, against the stand-in account server.
 */
@RunWith(RobolectricTestRunner.class)
public class SwithcAccountActivityTest {

    private AccountServer server;
    /**
     * These two fields are kept by open, so that tappingAnAccountMakesItTheOneInUse can hand the
     * switch screen's result back to the activity that started it.
     */
    private MainActivity main;
    private Intent switchIntent;

    @Before
    public void startServer() throws Exception {
        // Port 0 lets the system pick a free port, and getPort then reads the one actually bound,
        // so tests never clash over a fixed port. The data path is resolved against the working
        // directory.
        server = new AccountServer(0, Paths.get("stubs/accountserver/accounts.csv"));
        // The field is static, so it points every RequestManager at this test's server.
        RequestManager.serverUrl = "http://localhost:" + server.getPort();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    // Sets the signed-in user as sign-in would, from the server's data.
    private static void signIn(String userId) throws Exception {
        // Takes the first entry of the GetUser answer's data list. AccountServer answers an id it
        // cannot find with code 1 and no data list, so this helper only works for ids the server
        // holds.
        JiMiUserManager.getInstance().setCurrentUser(new RequestManager().getResultListSync(
                "/LocationService/api.Servlet?method=GetUser&userId=" + userId, JiMiUser.class).getData().get(0));
    }

    /**
     * Polls up to 500 times with 20 ms pauses, about 10 seconds in all, and idles the main looper
     * each round so work posted back from requests gets to run. If the condition still fails, the
     * last assert fails the test.
     */
    private static void await(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(condition.getAsBoolean());
    }

    private SwithcAccountActivity open() throws InterruptedException {
        // setup takes MainActivity through create, start and resume so its button is live.
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.btn_switch_account).performClick();
        // The button's intent is caught rather than launched, and the switch screen is then built
        // from that same intent, so it receives exactly what MainActivity sent.
        switchIntent = shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals(SwithcAccountActivity.class.getName(), switchIntent.getComponent().getClassName());
        return Robolectric.buildActivity(SwithcAccountActivity.class, switchIntent).setup().get();
    }

    private static RecyclerView list(SwithcAccountActivity activity) {
        return activity.findViewById(R.id.recycler_view);
    }

    private static SwipeRefreshLayout spinner(SwithcAccountActivity activity) {
        return activity.findViewById(R.id.swipe_refresh_layout);
    }

    private static List<AccountLevel> rows(SwithcAccountActivity activity) {
        List<AccountLevel> rows = new ArrayList<>();
        // Copies the adapter's data into a new list, so the caller keeps a snapshot that later
        // reloads do not change; pullingDownReloadsAndStopsTheSpinner relies on this. Each item is
        // cast to AccountLevel, so a row of another type fails here.
        for (Object item : ((com.chad.library.adapter.base.BaseQuickAdapter<?, ?>) list(activity).getAdapter()).getData()) {
            rows.add((AccountLevel) item);
        }
        return rows;
    }

    private static List<String> names(SwithcAccountActivity activity) {
        List<String> names = new ArrayList<>();
        for (AccountLevel row : rows(activity)) {
            names.add(row.getUserName());
        }
        return names;
    }

    // The empty view is the one row while the list has no data.
    private static boolean showsEmptyView(SwithcAccountActivity activity) {
        RecyclerView list = list(activity);
        // Measuring and laying out at 480 by 800 makes the list create its row views, which
        // getChildAt needs. In BaseQuickAdapter the empty row is a FrameLayout that holds the
        // inflated empty layout, hence the inner getChildAt(0), which is read as a TextView and
        // its text compared.
        list.measure(0, 0);
        list.layout(0, 0, 480, 800);
        return list.getChildCount() == 1 && ((TextView) ((android.view.ViewGroup) list.getChildAt(0)).getChildAt(0))
                .getText().toString().equals("暂无数据");
    }

    @Test
    public void showsTheTreeUnderTheSignedInUserIndentedByLevel() throws Exception {
        signIn("1000");
        SwithcAccountActivity activity = open();
        await(() -> !rows(activity).isEmpty());
        List<String> names = new ArrayList<>();
        for (AccountLevel row : rows(activity)) {
            names.add(row.getUserName().trim());
            // Length minus trimmed length counts the padding, which is expected to be two spaces
            // per level: the fourth row is at level 3 and carries six.
            assertEquals(2 * row.getItemLevel(), row.getUserName().length() - row.getUserName().trim().length());
        }
        // The order is depth-first: each account is followed by everything under it before its
        // next sibling, the way BaseQuickAdapter.expandAll places sub items.
        assertEquals(List.of("总公司", "华东分公司", "上海门店", "张三", "华南分公司", "李四"), names);
        assertEquals(List.of(0, 1, 2, 3, 1, 2), rows(activity).stream().map(AccountLevel::getItemLevel).toList());
    }

    @Test
    public void aClientSeesItsParentAsTheRoot() throws Exception {
        signIn("1004");
        SwithcAccountActivity activity = open();
        await(() -> !rows(activity).isEmpty());
        assertEquals(List.of("上海门店"), names(activity));
        // The only row is account 1003, not the signed-in 1004, because for this user the tree
        // starts one level up.
        assertEquals("1003", rows(activity).get(0).getUserId());
    }

    @Test
    public void typingAKeywordReloadsTheList() throws Exception {
        signIn("1000");
        SwithcAccountActivity activity = open();
        await(() -> rows(activity).size() == 6);
        ((EditText) activity.findViewById(R.id.edit_warn_search)).setText("华东");
        await(() -> rows(activity).size() == 2);
        assertEquals(List.of("总公司", "  华东分公司"), names(activity));
    }

    @Test
    public void pullingDownReloadsAndStopsTheSpinner() throws Exception {
        signIn("1000");
        SwithcAccountActivity activity = open();
        await(() -> rows(activity).size() == 6);
        // The snapshot is taken before the refresh so the old row objects can be compared with the
        // new ones.
        List<AccountLevel> before = rows(activity);
        spinner(activity).setRefreshing(true);
        // onRefresh is called directly, as the pull gesture's listener would call it, after the
        // spinner has been set to showing.
        activity.onRefresh();
        await(() -> !spinner(activity).isRefreshing());
        assertEquals(6, rows(activity).size());
        // A different first object shows the rows were rebuilt from a new answer rather than left
        // in place.
        assertNotSame(before.get(0), rows(activity).get(0));

        // With the server down the request fails. The spinner must still stop and the screen must
        // stay open.
        server.stop();
        spinner(activity).setRefreshing(true);
        activity.onRefresh();
        await(() -> !spinner(activity).isRefreshing());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void tappingAnAccountMakesItTheOneInUse() throws Exception {
        signIn("1000");
        SwithcAccountActivity activity = open();
        await(() -> rows(activity).size() == 6);
        RecyclerView list = list(activity);
        // The list has to be laid out before findViewHolderForAdapterPosition can return a row's
        // holder.
        list.measure(0, 0);
        list.layout(0, 0, 480, 800);
        // Position 4 is the fifth row in the order checked above, which is the second branch at
        // level 1.
        list.findViewHolderForAdapterPosition(4).itemView.performClick();
        assertEquals("1002", JiMiUserManager.getInstance().getCurrentUseUserId());
        assertTrue(activity.isFinishing());
        // The screen is expected to finish with result code 2. Handing that code back to
        // MainActivity with the same intent is then expected to put the chosen account's name in
        // its label.
        assertEquals(2, shadowOf(activity).getResultCode());

        shadowOf(main).receiveResult(switchIntent, shadowOf(activity).getResultCode(), null);
        assertEquals("华南分公司", ((TextView) main.findViewById(R.id.text_current_account)).getText().toString().trim());
    }

    @Test
    public void anErrorCodeShowsItsMessageAndTheEmptyView() throws Exception {
        // Account 999 is built locally instead of fetched. AccountServer answers a userId it
        // cannot find with code 1 and the message asserted below.
        JiMiUserManager.getInstance().setCurrentUser(new Gson().fromJson(
                "{\"userId\":\"999\",\"parentId\":\"1000\",\"userName\":\"已删除\",\"clientFlag\":\"0\"}", JiMiUser.class));
        SwithcAccountActivity activity = open();
        // Exactly one toast is expected, and it is the error message.
        await(() -> ShadowToast.shownToastCount() == 1);
        assertEquals("用户不存在: 999", ShadowToast.getTextOfLatestToast());
        assertTrue(showsEmptyView(activity));
    }
}
