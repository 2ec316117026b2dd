/*
 * A single Robolectric test serves as the app's host. It sets RequestManager.serverUrl and the
 * signed-in user before any activity exists, then drives the launcher through its lifecycle and
 * dumps the screen by walking the decor view. The dump relies on Robolectric shadows for the
 * latest dialog, the next started activity and the resource each drawable came from.
 */
package com.company.project;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.company.project.global.JiMiUserManager;
import com.company.project.global.RequestManager;
import com.company.project.model.jimimodel.JiMiUser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.nio.file.Paths;

import accountserver.AccountServer;

/**
 * The start (README): runs the app in Robolectric, its host here. It starts the stand-in account
 * server, signs in its user 1000 as sign-in would, launches the activity that the manifest names as
 * launcher, lets the splash run its 2 s and prints what the screen shows before and after.
 * Run with: mvn -q test -Dtest=AppStart
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

    @Test
    @SuppressWarnings("unchecked")
    public void start() throws Exception {
        AccountServer server = new AccountServer(0, Paths.get("stubs/accountserver/accounts.csv"));
        // The port in use is read back with getPort. serverUrl is a static that each request
        // reads, so it must be set before the first RequestManager call below.
        RequestManager.serverUrl = "http://localhost:" + server.getPort();
        // getData().get(0) takes the first account of the answer, so an answer with no accounts
        // throws here, before any screen is built.
        JiMiUserManager.getInstance().setCurrentUser(new RequestManager().getResultListSync(
                "/LocationService/api.Servlet?method=GetUser&userId=1000", JiMiUser.class).getData().get(0));

        Context context = RuntimeEnvironment.getApplication();
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        Class<Activity> launcher = (Class<Activity>) Class.forName(launch.getComponent().getClassName());
        // The first print shows the screen right after resume. visible() then attaches the window,
        // and the second print's elapsed time shows how far the clock moved through that step.
        ActivityController<Activity> controller = Robolectric.buildActivity(launcher, launch).create().start().resume();
        long start = SystemClock.uptimeMillis();
        print(controller.get(), start);
        controller.visible();
        print(controller.get(), start);
        server.stop();
    }

    private static void print(Activity activity, long start) {
        System.out.println("[" + (SystemClock.uptimeMillis() - start) + " ms] " + activity.getClass().getSimpleName());
        print(activity.getWindow().getDecorView(), "  ");
        // This is the most recent dialog Robolectric saw created, so isShowing filters out one
        // that has already been dismissed.
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            System.out.println("  dialog:");
            print(dialog.getWindow().getDecorView(), "    ");
        }
        // peekNextStartedActivity leaves the intent queued, so an activity started before the
        // first print is listed again in the second.
        Intent next = shadowOf(activity).peekNextStartedActivity();
        if (next != null) {
            System.out.println("  started " + next.getComponent().getShortClassName());
        }
    }

    // Each shown view with an id, text or image, indented by depth.
    private static void print(View view, String indent) {
        // Returning here skips the whole subtree, so the children of a hidden view are never
        // printed.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // Only positive ids whose top byte, taken with the unsigned shift, is 0x7f get a name.
        // View.NO_ID (-1) fails the first test.
        String line = view.getId() > 0 && view.getId() >>> 24 == 0x7f
                ? view.getResources().getResourceEntryName(view.getId()) : "";
        // Line breaks are removed so each view stays on one line. A CheckBox adds [x] or [ ], and
        // a disabled view adds (disabled).
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            line += " \"" + ((TextView) view).getText().toString().replace("\n", "") + "\""
                    + (view instanceof CheckBox ? (((CheckBox) view).isChecked() ? " [x]" : " [ ]") : "")
                    + (view.isEnabled() ? "" : " (disabled)");
        }
        if (view instanceof ImageView && ((ImageView) view).getDrawable() != null) {
            // getCreatedFromResId gives the resource the drawable was loaded from, and values not
            // above 0 add nothing.
            int image = shadowOf(((ImageView) view).getDrawable()).getCreatedFromResId();
            line += image > 0 ? " image " + view.getResources().getResourceEntryName(image) : "";
        }
        // A value of -1 gives -1 >>> 24 = 255, not 0x7f, so such a background is skipped.
        if (view.getBackground() != null && shadowOf(view.getBackground()).getCreatedFromResId() >>> 24 == 0x7f) {
            line += " on " + view.getResources().getResourceEntryName(shadowOf(view.getBackground()).getCreatedFromResId());
        }
        if (view instanceof ViewPager) {
            // getCurrentItem counts from 0, so the first of three pages prints as page 1 of 3.
            line += " page " + (((ViewPager) view).getCurrentItem() + 1) + " of " + ((ViewPager) view).getAdapter().getCount();
        }
        if (!line.isEmpty()) {
            System.out.println(indent + view.getClass().getSimpleName() + " " + line.trim());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                // Children are indented one step deeper only under a view that printed a line, so
                // unlabeled wrapper layouts add no depth. For example, a TextView inside an
                // unnamed FrameLayout inside a named layout prints just one step in from that
                // layout.
                print(((ViewGroup) view).getChildAt(i), line.isEmpty() ? indent : indent + "  ");
            }
        }
    }
}
