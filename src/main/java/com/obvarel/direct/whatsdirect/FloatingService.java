/*
 * Keeps a draggable shortcut icon and a hidden trash target above other apps, each added to the
 * window manager as its own overlay window. onStartCommand calls handleStart, which builds both
 * views once, wires the icon's touch listener and puts the service in the foreground. A quick tap
 * launches an app; holding 600 ms reveals the trash, and releasing inside it stops the service.
 * Any other release clamps the icon vertically and animates it to the nearer side edge. The touch
 * listener, edge animations and onLongClick share point, the drag start fields and both window
 * roots; onDestroy removes both windows.
 */
package com.obvarel.direct.whatsdirect;

import android.app.Notification;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.graphics.Point;
import android.os.Build;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.IBinder;
import android.provider.Settings;
import android.support.v4.app.NotificationCompat;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;

public class FloatingService extends Service {

    /**
     * Set in onCreate and used for every addView, updateViewLayout and removeView on the two
     * overlay windows.
     */
    WindowManager windowManager;
    /**
     * Each root is a separate overlay window; relThrashRoot also marks that handleStart has
     * already built the views.
     */
    private RelativeLayout relFloatingRoot, relThrashRoot;
    private ImageView imageOpenView, imageThrash;
    /**
     * 25 dp in pixels; at rest the icon sits this far past the left or right screen edge.
     */
    private int minMargin = 0;
    /**
     * Screen size in pixels, filled in handleStart; every drag bound, trash position and edge
     * target is measured against it.
     */
    private Point point = new Point();
    /**
     * Records which edge resetPosition last chose.
     */
    private boolean isLeft = true;
    /**
     * startX/startY hold the raw finger position at ACTION_DOWN and xDiff/yDiff the icon window's
     * position at that moment; MOVE and UP add the finger's travel to these.
     */
    private int startX, startY, xDiff, yDiff;
    private String sMsg = "Drag to bottom to Delete";

    @Override
    public IBinder onBind(Intent intent) {
        throw new UnsupportedOperationException("Not yet implemented");
    }

    @Override
    public void onCreate() {
        super.onCreate();

        windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);

        // densityDpi / 160 is the dp-to-pixel factor, so at 480 dpi this gives 3.0 * 25 = 75 px.
        minMargin = (int)((getResources().getDisplayMetrics().densityDpi / 160.0f) * 25);

    }

    //////////////////////////////////////////////////////////////////////////////////////////
    private void handleStart() {
        // relThrashRoot is only assigned in this branch, so a later start of a running service
        // leaves the existing windows alone. From API 23 an overlay window needs the
        // draw-over-other-apps permission, so without it the service stops itself instead of
        // adding views.
        if (relThrashRoot == null) {
            //if first launch, create a new floating view
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !Settings.canDrawOverlays(this)) {
                stopSelf();
            } else {
                LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                // Inflated with no parent because the view becomes the root of its own window.
                relThrashRoot = (RelativeLayout) inflater.inflate(R.layout.floating_layout_remove, null);
                // Not focusable, so key input stays with the app underneath; the window is a
                // TYPE_PHONE overlay sized to its content.
                WindowManager.LayoutParams paramRemove = new WindowManager.LayoutParams(
                        WindowManager.LayoutParams.WRAP_CONTENT,
                        WindowManager.LayoutParams.WRAP_CONTENT,
                        WindowManager.LayoutParams.TYPE_PHONE,
                        WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH |
                                WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS |
                                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                        PixelFormat.TRANSLUCENT);
                // Top-left gravity makes x and y absolute pixel offsets from the screen's top-left
                // corner, which all later position math relies on.
                paramRemove.gravity = Gravity.TOP | Gravity.LEFT;
                // Stays hidden until a long press shows it.
                relThrashRoot.setVisibility(View.GONE);

                imageThrash = relThrashRoot.findViewById(R.id.remove_img);
                relFloatingRoot = (RelativeLayout) inflater.inflate(R.layout.floating_layout_shortcut, null);

                imageOpenView = relFloatingRoot.findViewById(R.id.image_shortcut);

                // getSize needs API 13; older devices fall back to the deprecated width and height
                // getters.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2) {
                    windowManager.getDefaultDisplay().getSize(point);
                } else {
                    int width = windowManager.getDefaultDisplay().getWidth();
                    int height = windowManager.getDefaultDisplay().getHeight();
                    point.set(width, height);
                }
                WindowManager.LayoutParams params = new WindowManager.LayoutParams(
                        WindowManager.LayoutParams.WRAP_CONTENT,
                        WindowManager.LayoutParams.WRAP_CONTENT,
                        WindowManager.LayoutParams.TYPE_PHONE,
                        WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH |
                                WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS |
                                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                        PixelFormat.TRANSLUCENT);
                params.gravity = Gravity.TOP | Gravity.LEFT;
                // Starts on the left edge, minMargin pixels off screen and 100 px from the top.
                params.x = 0 - minMargin;
                params.y = 100;
                relFloatingRoot.setOnTouchListener(new View.OnTouchListener() {
                    // These fields live as long as the listener, so values set on ACTION_DOWN are
                    // still there on MOVE and UP.
                    long time_start = 0, time_end = 0;
                    // isLongclick turns true once the 600 ms runnable fires; inBounded is true
                    // while the finger is inside the trash drop zone.
                    boolean isLongclick = false, inBounded = false;
                    // Trash image size taken at ACTION_DOWN, before any 1.5x enlargement, so the
                    // original size can be restored.
                    int remove_img_width = 0, remove_img_height = 0;

                    Handler handler_longClick = new Handler();
                    // Runs only if the finger is still down 600 ms after ACTION_DOWN, since
                    // ACTION_UP removes it; it enables trash dragging and places the trash at the
                    // bottom centre.
                    Runnable runnable_longClick = new Runnable() {
                        @Override
                        public void run() {
                            Log.d("NavService",  "Into runnable_longClick");

                            isLongclick = true;
                            relThrashRoot.setVisibility(View.VISIBLE);
                            onLongClick();
                        }
                    };

                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        // The window's own params object: changing x or y here and calling
                        // updateViewLayout moves the window.
                        WindowManager.LayoutParams layoutParams = (WindowManager.LayoutParams) relFloatingRoot.getLayoutParams();
                        // Raw coordinates are screen-based, so they stay stable while the view
                        // under the finger moves.
                        int x_cord = (int) event.getRawX();
                        int y_cord = (int) event.getRawY();

                        switch (event.getAction()) {
                            case MotionEvent.ACTION_DOWN:
                                time_start = System.currentTimeMillis();
                                handler_longClick.postDelayed(runnable_longClick, 600);

                                remove_img_width = imageThrash.getLayoutParams().width;
                                remove_img_height = imageThrash.getLayoutParams().height;

                                startX = x_cord;
                                startY = y_cord;
                                xDiff = layoutParams.x;
                                yDiff = layoutParams.y;
                                break;
                            case MotionEvent.ACTION_UP:
                                isLongclick = false;
                                // Every release hides the trash and undoes any enlargement,
                                // whatever happens next.
                                relThrashRoot.setVisibility(View.GONE);
                                imageThrash.getLayoutParams().height = remove_img_height;
                                imageThrash.getLayoutParams().width = remove_img_width;
                                // A release within 600 ms cancels the pending long press, so the
                                // trash never shows for taps or quick drags.
                                handler_longClick.removeCallbacks(runnable_longClick);

                                // Releasing inside the trash zone stops the service; onDestroy
                                // then removes both windows, so no repositioning is done.
                                if (inBounded) {
                                    FloatingService.this.stopSelf();
                                    inBounded = false;
                                    break;
                                }

                                // A tap is travel under 5 px on both axes within 300 ms; e.g. down
                                // at (100, 400) and up at (103, 398) after 120 ms calls
                                // chathead_click, while the same travel after 400 ms does nothing.
                                int x_diff = x_cord - startX;
                                int y_diff = y_cord - startY;

                                //if click on floting icon
                                if (Math.abs(x_diff) < 5 && Math.abs(y_diff) < 5) {
                                    time_end = System.currentTimeMillis();

                                    //limit of the time when its click to (300)
                                    if ((time_end - time_start) < 300) {
                                        chathead_click();
                                    }
                                }

                                // Turns the finger travel into the icon's absolute y, e.g. start y
                                // 100 plus 300 px of travel gives 400. It is then clamped to 0 at
                                // the top and, at the bottom, to point.y minus icon height minus
                                // status bar, e.g. 1920 - (150 + 63) = 1707.
                                y_diff = yDiff + y_diff;

                                // get status bar height
                                int BarHeight = getStatusBarHeight();

                                //when <minus> where is the>> move to top
                                if (y_diff < 0) {
                                    y_diff = 0;
                                }
                                //when <larger> where is the>> move to bottom
                                else if ((relFloatingRoot.getHeight() + BarHeight + y_diff) > point.y)
                                    y_diff = point.y - (relFloatingRoot.getHeight() + BarHeight);


                                // Only y is set here; x is left to resetPosition, which animates
                                // the icon to the edge on the same side as the finger.
                                layoutParams.y = y_diff;
                                inBounded = false;
                                resetPosition(x_cord);
                                break;

                            case MotionEvent.ACTION_MOVE:
                                int x_diff_move = x_cord - startX;
                                int y_diff_move = y_cord - startY;

                                // Where the icon would be if it simply followed the finger: its
                                // ACTION_DOWN position plus the finger's travel.
                                int x_cord_Destination = xDiff + x_diff_move;
                                int y_cord_Destination = yDiff + y_diff_move;

                                // The trash zone is only checked after a long press has shown the
                                // trash.
                                if (isLongclick) {
                                    // The drop zone spans 1.5 trash widths either side of the
                                    // screen centre and the bottom 1.5 trash heights, tested
                                    // against the finger, not the icon; on a 1080 x 1920 screen
                                    // with a 100 x 100 trash image that is x 390 to 690 and y from
                                    // 1770 down.
                                    int x_bound_left = point.x / 2 - (int) (remove_img_width * 1.5);
                                    int x_bound_right = point.x / 2 + (int) (remove_img_width * 1.5);
                                    int y_bound_top = point.y - (int) (remove_img_height * 1.5);

                                    // If float icon - drop inside the range of <thrash> they will be stick to middle
                                    if ((x_cord >= x_bound_left && x_cord <= x_bound_right) && y_cord >= y_bound_top) {
                                        inBounded = true;

                                        //param of <thrash> icon
                                        int x_cord_remove = (int) ((point.x - (this.remove_img_width * 1.5)) / 2);
                                        int y_cord_remove = (int) (point.y - ((this.remove_img_height * 1.5) + getStatusBarHeight()));

                                        // An unchanged height means the trash has not been
                                        // enlarged yet, so it grows and is repositioned once per
                                        // entry into the zone rather than on every move.
                                        if (imageThrash.getLayoutParams().height == remove_img_height) {
                                            imageThrash.getLayoutParams().height = (int) (remove_img_height * 1.5);
                                            imageThrash.getLayoutParams().width = (int) (remove_img_width * 1.5);

                                            WindowManager.LayoutParams param_remove = (WindowManager.LayoutParams) relThrashRoot.getLayoutParams();
                                            param_remove.x = x_cord_remove;
                                            param_remove.y = y_cord_remove;

                                            windowManager.updateViewLayout(relThrashRoot, param_remove);
                                        }

                                        //param of <chathead> icon
                                        layoutParams.x = x_cord_remove + (Math.abs(relThrashRoot.getWidth() - relFloatingRoot.getWidth())) / 2;
                                        // Together with x above, this centres the icon on the
                                        // trash by offsetting half the size difference between the
                                        // two windows.
                                        layoutParams.y = y_cord_remove + (Math.abs(relThrashRoot.getHeight() - relFloatingRoot.getHeight())) / 2;

                                        windowManager.updateViewLayout(relFloatingRoot, layoutParams);
                                        // Leaving the switch here skips the follow-the-finger
                                        // update below, so the icon stays snapped while in the
                                        // zone.
                                        break;
                                    } else {
                                        // Outside the zone the trash returns to its recorded size
                                        // and is re-centred at the bottom from its measured window
                                        // size.
                                        inBounded = false;
                                        imageThrash.getLayoutParams().height = remove_img_height;
                                        imageThrash.getLayoutParams().width = remove_img_width;

                                        WindowManager.LayoutParams param_remove = (WindowManager.LayoutParams) relThrashRoot.getLayoutParams();
                                        int x_cord_remove = (point.x - relThrashRoot.getWidth()) / 2;
                                        int y_cord_remove = point.y - (relThrashRoot.getHeight() + getStatusBarHeight() );

                                        param_remove.x = x_cord_remove;
                                        param_remove.y = y_cord_remove;

                                        windowManager.updateViewLayout(relThrashRoot, param_remove);
                                    }
                                }

                                // Outside the zone, or before a long press, the icon follows the
                                // finger without bounds; clamping waits for ACTION_UP.
                                layoutParams.x = x_cord_Destination;
                                layoutParams.y = y_cord_Destination;

                                //Update the layout with new X & Y coordinate
                                windowManager.updateViewLayout(relFloatingRoot, layoutParams);
                                break;
                            default:
                                Log.d("NavService",  "relFloatingRoot.setOnTouchListener  -> event.getAction() : default");
                                break;
                        }
                        // Consuming every event keeps the following MOVE and UP events coming to
                        // this listener.
                        return true;
                    }
                });

                WindowManager.LayoutParams paramT = new WindowManager.LayoutParams(
                        WindowManager.LayoutParams.WRAP_CONTENT,
                        WindowManager.LayoutParams.WRAP_CONTENT,
                        WindowManager.LayoutParams.TYPE_PHONE,
                        WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH |
                                WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS |
                                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                        PixelFormat.TRANSLUCENT);
                paramT.gravity = Gravity.TOP | Gravity.LEFT;

                //add trash icon to window manager
                windowManager.addView(relThrashRoot, paramRemove);
                //add floating view to windows manager
                windowManager.addView(relFloatingRoot, params);
                // Foreground mode starts only on the path where both windows were added.
                notification();
            }
        }
    }

    /**
     * Builds an ongoing, minimum-priority notification and starts foreground with it. The
     * framework builder is tried from API 18, adding a colour and a different small icon from API
     * 21; if that is skipped or throws, nf stays null and the support-library builder makes an
     * equivalent one.
     */
    void notification() {
        Notification nf  = null;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            try {
                Notification.Builder builder = new Notification.Builder(this);
                builder.setAutoCancel(false);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    builder.setColor(0xff43a047);
                    builder.setSmallIcon(R.drawable.ic_menu_send);
                } else
                    builder.setSmallIcon(R.mipmap.ic_launcher);
                builder.setPriority(Notification.PRIORITY_MIN);
                builder.setShowWhen(false);
                builder.setOngoing(true);
                builder.setContentTitle("" + getString(R.string.app_name));
                builder.setContentText(getString(R.string.app_name) + " Running");
                nf = builder.build();
            } catch (Exception e) {
            }
        }
        if (nf == null) {
            NotificationCompat.Builder nc = new NotificationCompat.Builder(this);
            nc.setContentTitle("" + getString(R.string.app_name));
            nc.setContentText(getString(R.string.app_name) + " Running");
            nc.setSmallIcon(R.mipmap.ic_launcher);
            nc.setOngoing(true);
            nc.setShowWhen(false);
            nc.setPriority(NotificationCompat.PRIORITY_MIN);
            nf = nc.build();
        }
        // Id 1234 is the notification that stopForeground(true) in onDestroy clears.
        if (nf != null)
            this.startForeground( 1234, nf); //start our service in foreground mode
    }

    //Reset chathead icon position
    private void resetPosition(int x_cord_now) {
        // The screen middle decides the side: on a 1080 px screen a release at x 540 goes left and
        // one at 541 goes right.
        if (x_cord_now <= point.x / 2) {
            isLeft = true;
            moveToLeft(x_cord_now);

        } else {
            isLeft = false;
            moveToRight(x_cord_now);

        }

    }


    //Method to move the chathead to left side
    private void moveToLeft(final int x_cord_now) {
        // The amplitude is the finger's distance from the right edge, so the icon starts that far
        // off the left edge and swings back; e.g. a release at x 300 on a 1080 px screen gives
        // 780, so x starts near -780 and settles towards 0.
        final int x = point.x - x_cord_now;
        // Ticks about every 5 ms for 500 ms; step is derived from the remaining time rather than a
        // tick count, so it runs from 0 to about 100 and follows elapsed time even when ticks are
        // late.
        new CountDownTimer(500, 5) {
            //get params of chatheadview
            WindowManager.LayoutParams mParams = (WindowManager.LayoutParams) relFloatingRoot.getLayoutParams();

            public void onTick(long t) {
                long step = (500 - t) / 5;

                mParams.x = 0 - (int) bounceValue(step, x);

                //If Big <chathead> is in use
                if (relFloatingRoot != null) windowManager.updateViewLayout(relFloatingRoot, mParams);
            }

            public void onFinish() {
                // Lands exactly on the resting spot, minMargin past the left edge, whatever the
                // last tick left.
                mParams.x = 0 - minMargin;

                //If Big <chathead> is in use
                if (relFloatingRoot != null) windowManager.updateViewLayout(relFloatingRoot, mParams);
            }


        }.start();
    }


    //Method to move the chathead to right side
    private void moveToRight(final int x_cord_now) {
        // Mirrors moveToLeft against the right edge, but the amplitude is the finger's x itself,
        // so the icon starts that far past the right edge and decays back to it.
        new CountDownTimer(500, 5) {
            //get params of chatheadview
            WindowManager.LayoutParams mParams = (WindowManager.LayoutParams) relFloatingRoot.getLayoutParams();

            public void onTick(long t) {
                long step = (500 - t) / 5;
                mParams.x = point.x + (int) bounceValue(step, x_cord_now) - relFloatingRoot.getWidth();

                //If Big <chathead> is in use
                if (relFloatingRoot != null) windowManager.updateViewLayout(relFloatingRoot, mParams);
            }

            public void onFinish() {
                // The rest position puts the icon's right side minMargin past the right screen
                // edge.
                mParams.x = point.x - relFloatingRoot.getWidth() + minMargin;

                //If Big <chathead> is in use
                if (relFloatingRoot != null) windowManager.updateViewLayout(relFloatingRoot, mParams);
            }


        }.start();
    }

    /**
     * Damped cosine: at step 10 it is about 0.40 * scale, near step 20 it crosses zero (cos 1.6 is
     * about -0.03) and swings slightly negative, and by step 100 the envelope is about 0.004, so
     * the motion has settled before onFinish.
     */
    private double bounceValue(long step, long scale) {
        return scale * Math.exp(-0.055 * step) * Math.cos(0.08 * step);
    }

    /**
     * Reads the platform's status_bar_height dimension; if the lookup finds no id it falls back to
     * 25 dp rounded up, e.g. 66 px at density 2.625.
     */
    private int getStatusBarHeight() {
        int result = 0;
        int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            result = getResources().getDimensionPixelSize(resourceId);
        } else {
            result = (int) Math.ceil(25 * getApplicationContext().getResources().getDisplayMetrics().density);
        }
        return result;
    }


    /**
     * Opens the launch activity of the package in whatsapp_pkg only when the package manager
     * returns one. FLAG_ACTIVITY_NEW_TASK is needed because a Service has no activity task to
     * start into.
     */
    private void chathead_click() {
        String whatsapp_pkg = "com.whatsapp";

        if (getPackageManager().getLaunchIntentForPackage(whatsapp_pkg) != null) {

            Intent sendIntent = getPackageManager().getLaunchIntentForPackage(whatsapp_pkg);
            sendIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(sendIntent);
        }
    }
    /**
     * Places the trash window centred at the bottom, lifted by the status bar height, from its
     * current measured size; e.g. a 200 x 200 trash on 1080 x 1920 with a 63 px bar goes to x 440,
     * y 1657.
     */
    private void onLongClick() {
        WindowManager.LayoutParams param_remove = (WindowManager.LayoutParams) relThrashRoot.getLayoutParams();
        int x_cord_remove = (point.x - relThrashRoot.getWidth()) / 2;
        int y_cord_remove = point.y - (relThrashRoot.getHeight() + getStatusBarHeight() );

        param_remove.x =  x_cord_remove;
        param_remove.y = y_cord_remove;

        windowManager.updateViewLayout(relThrashRoot, param_remove);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // START_STICKY asks the system to recreate the service and call this again if its process
        // is killed.
        handleStart();
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        // The null checks cover the path where handleStart stopped the service for lack of overlay
        // permission before any view was created.
        if (relFloatingRoot != null) windowManager.removeView(relFloatingRoot);
        if (relThrashRoot != null) windowManager.removeView(relThrashRoot);
        this.stopForeground(true);
        super.onDestroy();
    }
}
