/*
 * Checks the start screen's flow in Robolectric: the splash, a three-page guide with marker dots,
 * and a consent dialog whose answer decides whether the app goes on to MainActivity, closes, or
 * asks again. Most tests use launch() and then act on the dialog Robolectric recorded last.
 * Consent is expected under "1.0showPrivacy" in the "config" preferences, and a changed version
 * name brings the dialog back.
 */
package com.company.project.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.company.project.CommConstants;
import com.company.project.R;
import com.company.project.global.StartBlueToothManager;
import com.company.project.utils.OrdinaryDialog;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

// By name, so that agreeingStoresConsentForThisVersionAndRunsSetup is the first to agree: the setup
// runs once in a process.
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
@RunWith(RobolectricTestRunner.class)
public class StartUpActivityTest {

    /**
     * The application Robolectric builds for the test. Its package manager supplies the launch
     * intent, and its preferences hold the consent flag.
     */
    private final Context context = RuntimeEnvironment.getApplication();

    private Intent launchIntent() {
        return context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
    }

    // Launches the manifest's launcher and lets the splash run.
    private StartUpActivity launch() {
        // setup() takes the activity through its whole lifecycle up to visible, so the returned
        // activity already shows the guide and, when no consent is stored, the dialog.
        return Robolectric.buildActivity(StartUpActivity.class, launchIntent()).setup().get();
    }

    private static Dialog dialog() {
        // Robolectric keeps only the most recent dialog here, so after a second launch this
        // returns the newer activity's dialog.
        return ShadowDialog.getLatestDialog();
    }

    private static void agree() {
        // Ticks the box before pressing submit, the order a user must follow, since submit is
        // disabled until the box is ticked.
        dialog().findViewById(R.id.ckb_agree).performClick();
        dialog().findViewById(R.id.submit).performClick();
    }

    private static int background(View view) {
        // Returns the resource id the background drawable was created from, so the tests compare
        // it against R.drawable and R.mipmap ids.
        return shadowOf(view.getBackground()).getCreatedFromResId();
    }

    /**
     * Returns the index of the one dot drawn with lunbodian1, fails if a second one is, and
     * returns -1 if none is. Every other dot must use lunbodian2.
     */
    private static int markedDot(StartUpActivity activity) {
        ViewGroup dots = activity.findViewById(R.id.ll_dot);
        int marked = -1;
        for (int i = 0; i < dots.getChildCount(); i++) {
            if (background(dots.getChildAt(i).findViewById(R.id.img_dot)) == R.mipmap.lunbodian1) {
                assertEquals("one marked dot", -1, marked);
                marked = i;
            } else {
                assertEquals(R.mipmap.lunbodian2, background(dots.getChildAt(i).findViewById(R.id.img_dot)));
            }
        }
        return marked;
    }

    private Intent nextStarted(StartUpActivity activity) {
        // getNextStartedActivity removes the intent it returns, so a second call sees the next
        // intent or null.
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void firstLaunchShowsSplashThenGuideAndConsentDialog() {
        // Confirms that the manifest's launcher is StartUpActivity, which the other tests rely on
        // when they build it from that intent.
        assertEquals(StartUpActivity.class.getName(), launchIntent().getComponent().getClassName());
        // Built step by step instead of through launch() so the splash can be checked before
        // visible() lets it run.
        ActivityController<StartUpActivity> controller =
                Robolectric.buildActivity(StartUpActivity.class, launchIntent()).create().start().resume();
        StartUpActivity activity = controller.get();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.img_start).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.rl_guide).getVisibility());

        long start = SystemClock.uptimeMillis();
        controller.visible();
        // visible() is expected to move the clock by at least 2000 ms, after which the guide has
        // replaced the splash image.
        assertTrue(SystemClock.uptimeMillis() - start >= 2000);
        assertEquals(View.GONE, activity.findViewById(R.id.img_start).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.rl_guide).getVisibility());
        ViewPager pager = activity.findViewById(R.id.viewpager);
        assertEquals(3, pager.getAdapter().getCount());
        assertEquals(0, pager.getCurrentItem());
        assertEquals(3, ((ViewGroup) activity.findViewById(R.id.ll_dot)).getChildCount());
        assertEquals(0, markedDot(activity));

        Dialog dialog = dialog();
        assertTrue(dialog.isShowing());
        assertTrue(((TextView) dialog.findViewById(R.id.content)).getText().toString().startsWith("请您阅读隐私协议与使用协议"));
        assertEquals("拒绝", ((TextView) dialog.findViewById(R.id.cancel)).getText().toString());
        assertEquals("同意", ((TextView) dialog.findViewById(R.id.submit)).getText().toString());
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.xieyi_container).getVisibility());
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.cancel).getVisibility());
    }

    @Test
    public void agreeIsEnabledOnlyWhileTheBoxIsTicked() {
        launch();
        View submit = dialog().findViewById(R.id.submit);
        // Submit starts disabled with the bg_btn_cancel background. Each tick of the box flips
        // both the enabled state and the background, so a second tick restores the starting state.
        assertFalse(submit.isEnabled());
        assertEquals(R.drawable.bg_btn_cancel, background(submit));
        dialog().findViewById(R.id.ckb_agree).performClick();
        assertTrue(submit.isEnabled());
        assertEquals(R.drawable.bg_lushu_btn, background(submit));
        dialog().findViewById(R.id.ckb_agree).performClick();
        assertFalse(submit.isEnabled());
        assertEquals(R.drawable.bg_btn_cancel, background(submit));
    }

    @Test
    public void refusingClosesTheAppAndTheNextLaunchAsksAgain() {
        StartUpActivity activity = launch();
        // Refusing finishes the activity without storing consent, so the next launch in the same
        // test shows the guide and the dialog again.
        dialog().findViewById(R.id.cancel).performClick();
        assertTrue(activity.isFinishing());

        StartUpActivity next = launch();
        assertEquals(View.VISIBLE, next.findViewById(R.id.rl_guide).getVisibility());
        assertTrue(dialog().isShowing());
    }

    @Test
    public void agreeingStoresConsentForThisVersionAndRunsSetup() {
        StartUpActivity activity = launch();
        // The adapter shows whether setup has run: it must be null before agreeing and set right
        // after, with the flag stored and the dialog closed.
        assertNull(StartBlueToothManager.getInstance().getBluetoothAdapter());
        agree();
        assertTrue(context.getSharedPreferences("config", Context.MODE_PRIVATE).getBoolean("1.0showPrivacy", false));
        assertNotNull(StartBlueToothManager.getInstance().getBluetoothAdapter());
        assertFalse(dialog().isShowing());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void theMarkedDotFollowsThePageAndTheLastPageShowsStart() {
        StartUpActivity activity = launch();
        ViewPager pager = activity.findViewById(R.id.viewpager);
        pager.setCurrentItem(1);
        assertEquals(1, markedDot(activity));
        pager.setCurrentItem(2);
        assertEquals(2, markedDot(activity));
        assertEquals(View.GONE, activity.findViewById(R.id.ll_dot).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.btn_start).getVisibility());
        pager.setCurrentItem(0);
        assertEquals(0, markedDot(activity));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.ll_dot).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.btn_start).getVisibility());
    }

    @Test
    public void skipOrStartWithoutConsentAsksAgain() {
        StartUpActivity activity = launch();
        // btn_start is hidden on the first page, but performClick still calls its listener, so
        // both buttons are tried from page 0.
        for (int id : new int[]{R.id.img_skip, R.id.btn_start}) {
            // The dialog is dismissed first, so the isShowing check below proves that the click
            // brought it back.
            dialog().dismiss();
            activity.findViewById(id).performClick();
            assertEquals("请同意协议才可进入App", ShadowToast.getTextOfLatestToast());
            assertTrue(dialog().isShowing());
            assertEquals(View.VISIBLE, activity.findViewById(R.id.rl_guide).getVisibility());
            // No activity is started and the screen stays open, so without consent neither button
            // gets past the guide.
            assertNull(nextStarted(activity));
            assertFalse(activity.isFinishing());
        }
    }

    @Test
    public void skipWithConsentOpensMain() {
        StartUpActivity activity = launch();
        agree();
        activity.findViewById(R.id.img_skip).performClick();
        assertEquals(MainActivity.class.getName(), nextStarted(activity).getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void laterLaunchGoesToMainUntilTheVersionChanges() {
        launch();
        agree();
        // The consent that agree() stored in this test makes this second launch go straight to
        // MainActivity and finish.
        StartUpActivity later = launch();
        assertEquals(MainActivity.class.getName(), nextStarted(later).getComponent().getClassName());
        assertTrue(later.isFinishing());

        // Changes the installed version name through the package manager shadow. Consent stored
        // under the old version then no longer counts, and the guide returns.
        shadowOf(context.getPackageManager()).getInternalMutablePackageInfo(context.getPackageName()).versionName = "2.0";
        StartUpActivity updated = launch();
        assertNull(nextStarted(updated));
        assertEquals(View.VISIBLE, updated.findViewById(R.id.rl_guide).getVisibility());
        assertTrue(dialog().isShowing());
    }

    @Test
    public void agreementLinksOpenTheirPages() {
        StartUpActivity activity = launch();
        // Each row holds a link's expected page title and the end of its address, paired by index
        // with ids.
        String[][] links = {{"使用协议", "agreement.html"}, {"隐私协议", "jmpolicy.htm"}};
        int[] ids = {R.id.shiyongxieyi, R.id.yinsixieyi};
        for (int i = 0; i < ids.length; i++) {
            dialog().findViewById(ids[i]).performClick();
            // The dialog stays open while a link page is shown, so both links are tried from the
            // same dialog.
            assertTrue(dialog().isShowing());
            Intent page = nextStarted(activity);
            assertEquals(WebViewActivity.class.getName(), page.getComponent().getClassName());
            // The page is built from the very intent the link started, so its title and loaded
            // address come from that intent's extras.
            WebViewActivity web = Robolectric.buildActivity(WebViewActivity.class, page).setup().get();
            assertEquals(links[i][0], web.getTitle().toString());
            String url = shadowOf((WebView) web.findViewById(R.id.web_view)).getLastLoadedUrl();
            assertEquals(page.getStringExtra(CommConstants.WEB_URL), url);
            assertTrue(url.endsWith(links[i][1]));
        }
    }

    @Test
    public void aTapOutsideOrTheCloseIconClosesTheDialogWithoutAnswering() {
        StartUpActivity activity = launch();
        Dialog dialog = dialog();
        // An ACTION_OUTSIDE event, as for a tap outside the window, is expected to cancel the
        // dialog.
        dialog.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_OUTSIDE, -50, -50, 0));
        assertFalse(dialog.isShowing());
        // Closing this way gives no answer: the activity stays open and no consent flag is
        // written.
        assertFalse(activity.isFinishing());
        assertFalse(context.getSharedPreferences("config", Context.MODE_PRIVATE).getBoolean("1.0showPrivacy", false));

        // The close icon closes a dialog built without a listener too.
        dialog = new OrdinaryDialog(activity, R.style.MyDialogStyle, "x");
        dialog.show();
        dialog.findViewById(R.id.img_close).performClick();
        assertFalse(dialog.isShowing());
    }
}
