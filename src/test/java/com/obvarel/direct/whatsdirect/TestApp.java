/*
 * Helpers shared by the tests. start switches @Background work back to running inline and builds
 * MainActivityApp through create, start, resume and visible. backgroundOnItsOwnThread replaces
 * that executor, so it must be called after start. select and snackbar idle the main looper so
 * that posted work has run before a test reads the screen. preference and adLog read the state the
 * app leaves in preferences and in log lines tagged Ads.
 */
package com.obvarel.direct.whatsdirect;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.support.design.R;
import android.view.View;
import android.widget.TextView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.androidannotations.api.BackgroundExecutor;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowPackageManager;

/** Starts the app as Android does, runs @Background work at once, and installs WhatsApp. */
class TestApp {

    static ActivityController<MainActivityApp> start() {
        // Inline execution makes background loading finish before setup returns.
        BackgroundExecutor.setExecutor(Runnable::run);
        return Robolectric.buildActivity(MainActivityApp.class).setup();
    }

    /** Runs each @Background task on a thread of its own, as a phone does, then calls afterEachTask here. */
    static void backgroundOnItsOwnThread(Runnable afterEachTask) {
        BackgroundExecutor.setExecutor(task -> {
            // join makes the task finish before afterEachTask runs, so the callback sees the
            // task's direct effects but not the main-thread work it posted, which waits for the
            // next idle.
            Thread thread = new Thread(task);
            thread.start();
            try {
                thread.join();
            } catch (InterruptedException e) {
                // An interrupt fails the test instead of being swallowed.
                throw new AssertionError(e);
            }
            afterEachTask.run();
        });
    }

    static PreferenceApp preference() {
        // Built on the application context, so tests can seed and read values both before and
        // after an activity exists.
        return new PreferenceApp(RuntimeEnvironment.getApplication());
    }

    /** WhatsApp as another app on the phone: a package with the launcher activity Conversation. */
    static void installWhatsApp() {
        ShadowPackageManager packageManager = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
        PackageInfo info = new PackageInfo();
        info.packageName = "com.whatsapp";
        packageManager.installPackage(info);
        ComponentName conversation = new ComponentName("com.whatsapp", "com.whatsapp.Conversation");
        packageManager.addActivityIfNotPresent(conversation);
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        // The launcher filter lets a launch intent for com.whatsapp resolve to Conversation.
        packageManager.addIntentFilterForActivity(conversation, launcher);
    }

    static void select(MainActivityApp activity, int drawerItem) {
        // performIdentifierAction runs the item's handler as a drawer tap would.
        activity.nav_view.getMenu().performIdentifierAction(drawerItem, 0);
        idle(0);
    }

    static void idle(int millis) {
        // Runs the main-looper tasks due within millis; 0 runs only those due now.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** The text of the Snackbar on screen, or null. */
    static String snackbar(Activity activity) {
        // Gives queued work 500 ms so that a Snackbar shown by the last action is in the view
        // tree; snackbar_text comes from the design library's R imported above.
        idle(500);
        View text = activity.findViewById(R.id.snackbar_text);
        return text == null ? null : ((TextView) text).getText().toString();
    }

    static List<String> adLog() {
        List<String> lines = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Ads")) {
            lines.add(item.msg);
        }
        return lines;
    }
}
