/*
 * Robolectric tests of FloatingService's two overlay windows, the shortcut and the trash.
 * startService installs WhatsApp, grants the overlay permission and starts the service. It then
 * sorts the window manager's views into shortcut and trash by which one holds remove_img. Each
 * test feeds MotionEvents straight to the shortcut through touch, then reads the windows' layout
 * params, the started activity or the service's stop state.
 */
package com.obvarel.direct.whatsdirect;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.Point;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowWindowManagerImpl;

@RunWith(RobolectricTestRunner.class)
public class FloatingServiceTest {

    private ServiceController<FloatingService> controller;
    private WindowManager windowManager;
    private View shortcut, trash;
    private Point screen = new Point();

    /** Starts the service as MainFragment's switch does. */
    @Before
    public void startService() {
        TestApp.installWhatsApp();
        ShadowSettings.setCanDrawOverlays(true);
        Context context = RuntimeEnvironment.getApplication();
        controller = Robolectric.buildService(FloatingService.class, new Intent(context, FloatingService.class))
                .create().startCommand(0, 1);
        windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        windowManager.getDefaultDisplay().getSize(screen);
        List<View> views = views();
        // The order in which views were added is not assumed: the trash is whichever holds
        // remove_img, and the shortcut is the other one.
        trash = views.get(0).findViewById(R.id.remove_img) != null ? views.get(0) : views.get(1);
        shortcut = views.get(0) == trash ? views.get(1) : views.get(0);
    }

    @Test
    public void shortcutAndHiddenTrashAreAddedInTheForeground() {
        assertEquals(2, views().size());
        assertTrue(shortcut.findViewById(R.id.image_shortcut) != null);
        assertEquals(View.GONE, trash.getVisibility());
        // The service must have been put in the foreground with notification id 1234.
        assertEquals(1234, shadowOf(controller.get()).getLastForegroundNotificationId());
    }

    @Test
    public void tapOpensWhatsApp() {
        // A down and an up at the same point, with no looper time between them, counts as a tap
        // rather than a drag or a long press.
        touch(MotionEvent.ACTION_DOWN, 10, 150);
        touch(MotionEvent.ACTION_UP, 10, 150);

        Intent launch = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals("com.whatsapp", launch.getComponent().getPackageName());
        assertTrue((launch.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
    }

    @Test
    public void releaseSnapsToTheNearerEdge() {
        // This is 25dp in pixels: 25 px at 160 dpi, 50 px at 320 dpi.
        int minMargin = (int) (controller.get().getResources().getDisplayMetrics().densityDpi / 160.0f * 25);
        drag(screen.x - 20);
        // Released near the right edge, the shortcut overhangs the screen by minMargin; near the
        // left edge its x becomes -minMargin, the same overhang on that side.
        assertEquals(screen.x - shortcut.getWidth() + minMargin, params(shortcut).x);
        drag(20);
        assertEquals(-minMargin, params(shortcut).x);
    }

    @Test
    public void longPressAndDropOnTheTrashStopsTheService() {
        touch(MotionEvent.ACTION_DOWN, 10, 150);
        // 600 ms of main-looper time with the finger still down passes the long-press delay, and
        // the trash becomes visible.
        TestApp.idle(600);
        assertEquals(View.VISIBLE, trash.getVisibility());
        // The drop point is the bottom centre of the screen, inside the trash area.
        touch(MotionEvent.ACTION_MOVE, screen.x / 2, screen.y - 10);
        touch(MotionEvent.ACTION_UP, screen.x / 2, screen.y - 10);
        assertTrue(shadowOf(controller.get()).isStoppedBySelf());

        controller.destroy();
        // Destroying the service must remove both windows.
        assertTrue(views().isEmpty());
    }

    private List<View> views() {
        return ((ShadowWindowManagerImpl) Shadow.extract(windowManager)).getViews();
    }

    private void drag(int toX) {
        touch(MotionEvent.ACTION_DOWN, 10, 150);
        touch(MotionEvent.ACTION_MOVE, toX, 200);
        touch(MotionEvent.ACTION_UP, toX, 200);
        // Advances the looper so that delayed work queued by the release runs before the params
        // are read.
        TestApp.idle(600);
    }

    private void touch(int action, int x, int y) {
        long now = SystemClock.uptimeMillis();
        // Down time and event time are both now, and meta state is 0; the event goes straight to
        // the shortcut view, not through the window manager.
        shortcut.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
    }

    private static WindowManager.LayoutParams params(View view) {
        return (WindowManager.LayoutParams) view.getLayoutParams();
    }
}
