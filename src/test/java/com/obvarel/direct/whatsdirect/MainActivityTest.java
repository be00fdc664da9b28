/*
 * Tests of MainActivityApp's drawer navigation, back handling and ad rotation. Each test starts
 * the activity through TestApp.start and switches screens with TestApp.select, which also idles
 * the main looper. It then checks the toolbar title, fragment visibility, started intents and the
 * log lines tagged Ads. MainActivity's static counters count and showAdIndex are set to 0 before
 * the ad checks, so the rotation starts at a known point.
 */
package com.obvarel.direct.whatsdirect;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.GravityCompat;
import android.support.v7.app.AlertDialog;
import android.widget.TextView;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

/** Starts the app as Android does: MainActivityApp inside D2WApplicationApp. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void startShowsHomeInTheDrawerScreen() {
        MainActivityApp activity = TestApp.start().get();

        assertEquals(activity.getString(R.string.app_name), activity.toolbar.getTitle().toString());
        assertTrue(activity.nav_view.getMenu().findItem(R.id.nav_home).isChecked());
        // Home is looked up by its container, content_frame, rather than through the activity's
        // field.
        Fragment home = activity.getSupportFragmentManager().findFragmentById(R.id.content_frame);
        assertTrue(home instanceof MainFragmentApp && home.isVisible());
        // The start counts one session toward the rating dialog's five.
        assertEquals(2, (int) TestApp.preference().sessionCount().get());
        // Starting configures and preloads each of these ad networks; their order is not checked.
        assertTrue(TestApp.adLog().containsAll(Arrays.asList("AdColony configure", "AdColony requestInterstitial",
                "AppNext Interstitial loadAd", "AppNext FullScreenVideo loadAd", "StartApp init")));
    }

    @Test
    public void drawerSwitchesScreensAndShares() {
        MainActivityApp activity = TestApp.start().get();

        TestApp.select(activity, R.id.nav_history);
        assertEquals("History", activity.toolbar.getTitle().toString());
        // Switching screens hides the other fragment rather than removing it.
        assertTrue(activity.fragmentHistory.isVisible() && activity.fragmentMain.isHidden());
        TestApp.select(activity, R.id.nav_home);
        assertEquals(activity.getString(R.string.app_name), activity.toolbar.getTitle().toString());
        assertTrue(activity.fragmentMain.isVisible() && activity.fragmentHistory.isHidden());

        TestApp.select(activity, R.id.nav_share);
        ShadowActivity.IntentForResult share = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_CHOOSER, share.intent.getAction());
        // Share goes out as a chooser with request code 200, wrapping a text intent whose text
        // carries the store id.
        assertEquals(200, share.requestCode);
        Intent text = share.intent.getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(text.getStringExtra(Intent.EXTRA_TEXT).contains("id=" + activity.getPackageName()));
    }

    @Test
    public void screensStillSwitchAfterTheActivityIsRecreated() {
        ActivityController<MainActivityApp> controller = TestApp.start();
        TestApp.select(controller.get(), R.id.nav_history);

        // After recreate the activity object is new, so the fragments are found by their tags,
        // which are the menu ids as strings; selecting must still reach these restored fragments.
        MainActivityApp activity = controller.recreate().get();
        // Runs the fragment work posted during the recreate.
        TestApp.idle(0);
        FragmentManager fragments = activity.getSupportFragmentManager();
        Fragment home = fragments.findFragmentByTag("" + R.id.nav_home);
        Fragment history = fragments.findFragmentByTag("" + R.id.nav_history);
        assertTrue(home.isVisible() && history.isHidden());
        TestApp.select(activity, R.id.nav_history);
        assertTrue(history.isVisible() && home.isHidden());
    }

    @Test
    public void backClosesTheDrawerThenGoesHomeThenExits() {
        MainActivityApp activity = TestApp.start().get();
        // The drawer is opened without animation so that back sees it open at once.
        activity.drawer_layout.openDrawer(GravityCompat.START, false);
        activity.onBackPressed();
        // Closing is animated, so the drawer must settle before its state is read.
        settleDrawer(activity);
        assertFalse(activity.drawer_layout.isDrawerOpen(GravityCompat.START));

        TestApp.select(activity, R.id.nav_history);
        activity.onBackPressed();
        TestApp.idle(0);
        // Back from history returns to home and checks home's drawer item.
        assertTrue(activity.fragmentMain.isVisible() && activity.fragmentHistory.isHidden());
        assertTrue(activity.nav_view.getMenu().findItem(R.id.nav_home).isChecked());

        // From home, back finishes at random or asks first, where Rate opens the store.
        boolean finished = false, asked = false;
        // At most 40 presses; the loop stops early once both outcomes have been seen. A finished
        // activity cannot be pressed again, so a fresh one is started.
        for (int i = 0; i < 40 && !(finished && asked); i++) {
            activity.onBackPressed();
            if (activity.isFinishing()) {
                finished = true;
                activity = TestApp.start().get();
                continue;
            }
            asked = true;
            AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
            assertEquals("Thank you :)", ((TextView) dialog.findViewById(android.support.v7.appcompat.R.id.alertTitle)).getText().toString());
            // The dialog's positive button leaves the activity running and opens the store page.
            dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            TestApp.idle(0);
            assertFalse(activity.isFinishing());
            assertEquals("market://details?id=" + activity.getPackageName(), shadowOf(activity).getNextStartedActivity().getDataString());
        }
        assertTrue(finished && asked);
    }

    @Test
    public void adsRotateOverTheNetworks() {
        ActivityController<MainActivityApp> controller = TestApp.start();
        MainActivityApp activity = controller.get();
        assertTrue(TestApp.adLog().contains("StartApp enableAutoInterstitial"));
        // Count starts at 0 so that the five calls below cover counts 1 to 5.
        MainActivity.count = 0;
        for (int i = 0; i < 5; i++) {
            activity.showAds();
        }
        // Counts 1 to 5: interstitial, interstitial again (just consumed: AppBrain), video, AdColony, AppBrain.
        assertEquals(Arrays.asList("AppNext Interstitial showAd", "AppNext Interstitial loadAd", "AppBrain showInterstitial",
                "AppNext FullScreenVideo showAd", "AdColony show", "AdColony requestInterstitial", "AppBrain showInterstitial"),
                TestApp.adLog().subList(TestApp.adLog().indexOf("AppNext Interstitial showAd"), TestApp.adLog().size()));

        // Every sixth back from history shows one, and so does every activity result.
        MainActivity.showAdIndex = 0;
        // Only log lines added after this point are counted.
        int before = TestApp.adLog().size();
        for (int i = 0; i < 6; i++) {
            TestApp.select(activity, R.id.nav_history);
            activity.onBackPressed();
            // Presses 1 to 5 add no ad lines; the sixth, with i equal to 5, adds at least one.
            assertEquals(i < 5, TestApp.adLog().size() == before);
        }
        before = TestApp.adLog().size();
        TestApp.select(activity, R.id.nav_share);
        // Delivering RESULT_OK for the share chooser is an activity result, so it must add ad
        // lines.
        shadowOf(activity).receiveResult(shadowOf(activity).peekNextStartedActivity(), Activity.RESULT_OK, null);
        assertTrue(TestApp.adLog().size() > before);

        controller.destroy();
        // Destroying the activity turns StartApp's auto interstitial off again.
        assertTrue(TestApp.adLog().contains("StartApp disableAutoInterstitial"));
    }

    /** DrawerLayout slides only in computeScroll, which nothing calls here. */
    private static void settleDrawer(MainActivityApp activity) {
        // 20 steps of 50 ms give the slide one second of looper time, with one scroll step after
        // each.
        for (int i = 0; i < 20; i++) {
            TestApp.idle(50);
            activity.drawer_layout.computeScroll();
        }
    }
}
