/*
 * Hosts the navigation drawer, switches between the home and history fragments, and schedules
 * full-screen ads from several ad libraries. Views are injected first, then initViews builds both
 * fragments, shows home, wires the drawer and starts ad loading, which needs the activity field it
 * assigns just before. Back presses, drawer navigation and returns from launched activities all
 * lead into mayBeShow or showAds, which rotate among the ad networks using a static call counter.
 * cId records the visible section, so back from history returns home and back from home leads to
 * exit.
 */
package com.obvarel.direct.whatsdirect;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.NavigationView;
import android.support.v4.app.Fragment;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;

import com.adcolony.sdk.AdColony;
import com.adcolony.sdk.AdColonyInterstitial;
import com.adcolony.sdk.AdColonyInterstitialListener;
import com.appbrain.AppBrain;
import com.appnext.ads.fullscreen.FullScreenVideo;
import com.appnext.ads.interstitial.Interstitial;
import com.startapp.android.publish.adsCommon.AutoInterstitialPreferences;
import com.startapp.android.publish.adsCommon.StartAppAd;
import com.startapp.android.publish.adsCommon.StartAppSDK;

import java.util.Random;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.FragmentByTag;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;
import org.androidannotations.annotations.sharedpreferences.Pref;

@EActivity(R.layout.activity_main)
public class MainActivity extends AppCompatActivity
        implements NavigationView.OnNavigationItemSelectedListener {
    @ViewById
    protected Toolbar toolbar;
    @ViewById
    protected DrawerLayout drawer_layout;
    @ViewById
    protected NavigationView nav_view;
    /**
     * Counts showAds calls. It is static, so every instance shares it and it keeps counting when
     * the activity is recreated within the same process.
     */
    static int count = 0;
    /**
     * The tag is the menu id as a decimal string, the same string that showFragment and
     * hideFragment register and look up.
     */
    @FragmentByTag("" + R.id.nav_history)
    Fragment fragmentHistory;
    @FragmentByTag("" + R.id.nav_home)
    Fragment fragmentMain;
    /**
     * Both values go to AdColony.configure in loadAds, and ZONE_ID is also the zone that each
     * adColonyLoad request asks for.
     */
    private final String APP_ID = "YOUR_ADCOLONY_APP_ID";
    private final String ZONE_ID = "YOUR_ADCOLONY_ZONE_ID";
    /**
     * Holds the most recently filled AdColony interstitial. It is null until the first request
     * fills, and adColonyShow checks it for expiry before showing it.
     */
    private AdColonyInterstitial adColony;
    private FullScreenVideo rewarded_ad;

    /**
     * Every AdColony listener callback sets this to true, and each adColonyShow attempt on API 14
     * and up sets it to false. A successful show while it is already false is reported as not
     * shown.
     */
    private boolean YesShow=true;
    private Interstitial interstitial_Ad;
    @Pref
    PreferenceApp preference;
    /**
     * Menu id of the section on screen. initFragment updates it and onBackPressed reads it.
     */
    private int cId=R.id.nav_home;
    /**
     * Assigned in initViews before loadAds runs. appBrainShow returns false while it is null.
     */
    private Activity activity;

    /**
     * The ad objects are created only on API 14 and up. On older devices the AppNext fields stay
     * null and showAds uses AppBrain alone.
     */
    private void loadAds() {
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            AdColony.configure(activity, APP_ID, ZONE_ID);
            adColonyLoad();

            interstitial_Ad = new Interstitial(activity, "YOUR_APPNEXT_PLACEMENT_ID");
            interstitial_Ad.loadAd();

            rewarded_ad = new FullScreenVideo(activity, "YOUR_APPNEXT_PLACEMENT_ID");
            rewarded_ad.loadAd();
        }

    }

    /**
     * Requests one AdColony interstitial. The listener stores each filled ad in adColony,
     * replacing any earlier one, and requests a new ad once one is closed.
     */
    private void adColonyLoad(){
        AdColonyInterstitialListener listener = new AdColonyInterstitialListener() {
            @Override
            public void onRequestFilled ( AdColonyInterstitial ad){
                adColony = ad;
                YesShow=true;
            }

            @Override
            public void onClosed(AdColonyInterstitial ad) {
                super.onClosed(ad);
                YesShow=true;
                // Reloading here keeps an ad queued for the next adColonyShow after the user
                // dismisses this one.
                adColonyLoad();
            }

            @Override
            public void onOpened(AdColonyInterstitial ad) {
                super.onOpened(ad);
                YesShow=true;
            }
        };

        AdColony.requestInterstitial(ZONE_ID,listener);// ad colony

    }

    private boolean appBrainShow(Activity activity){
        if(activity!=null)
        {
            // Returns whatever AppBrain reports for showing an interstitial, and showAds passes
            // that on as its own result.
            return AppBrain.getAds().showInterstitial(activity);
        }
        return false;
    }

    /**
     * Shows the preloaded AppNext full-screen video if it is ready and returns true. Otherwise it
     * starts a new load so a later call can succeed, and returns false. Below API 14 it does
     * nothing and returns false.
     */
    private boolean showAppNextReward(){
        boolean isADShow = false;
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            if (rewarded_ad!=null&&rewarded_ad.isAdLoaded()) {
                rewarded_ad.showAd();
                isADShow = true;
            } else {
                rewarded_ad.loadAd();
            }
        }
        return isADShow;
    }

    /**
     * Follows the same pattern as showAppNextReward for the AppNext interstitial. showAds falls
     * back to it for every counter value not handled earlier.
     */
    private boolean showAppNextInterstitial(){
        boolean isADShow = false;
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            if (interstitial_Ad!=null&&interstitial_Ad.isAdLoaded()) {
                interstitial_Ad.showAd();
                isADShow = true;
            } else {
                interstitial_Ad.loadAd();
            }
        }
        return isADShow;
    }

    /**
     * Shows the cached AdColony ad if one is present and not expired. When nothing was shown, it
     * requests a fresh ad. When a show succeeded but YesShow was already false, it returns false
     * without touching the flag. Otherwise it clears YesShow, which the listener sets again on
     * fill, open or close.
     */
    private boolean adColonyShow(){

        boolean shown=false;
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            if (adColony != null && !adColony.isExpired()) {
                shown= adColony.show();
            }
            if(!shown)
            {
                adColonyLoad();
            }
            else
            {
                if(!YesShow)
                {
                    return false;
                }
            }
            YesShow=false;
        }
        return shown;
    }

    /**
     * Counts mayBeShow calls since the last showAds. It is static like count, so it survives
     * recreation of the activity.
     */
    static int showAdIndex=0;
    /**
     * On API 14 and up, the network is chosen by count modulo 5. For example, count 5 or 10 gives
     * remainder 0 and uses AppBrain only, count 4 tries AdColony and count 3 tries the AppNext
     * video. A failed attempt, and remainders 1 and 2, fall through to the AppNext interstitial
     * and then to AppBrain. Returns true when an AdColony or AppNext ad was shown, otherwise
     * AppBrain's result. Below API 14 every call goes to AppBrain.
     */
    boolean showAds() {
        count++;
        int ad_count = 1;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            ad_count = 5;//appBrainShow(activity),adColony, appNextReward AppNext,
        }
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH || count % ad_count == 0) {
            return appBrainShow(activity);
        }
        else if ((count % ad_count == 4) && adColonyShow()) {

        }
        else if ((count % ad_count == 3) && showAppNextReward()) {
        } else if (showAppNextInterstitial()) {

        } else {
            return appBrainShow(activity);
        }
        return true;
    }

    /**
     * Throttles ads so that only the sixth call after a reset runs showAds. Calls 1 to 5 do
     * nothing, and call 6 shows an ad and resets the index to 0. The result of showAds is ignored.
     */
    public void mayBeShow()
    {
        showAdIndex++;
        if(showAdIndex>5)
        {
            showAds();
            showAdIndex=0;
        }
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        // StartApp is initialised before super.onCreate. Its auto interstitial is then enabled
        // with 120 seconds set between ads, and onDestroy disables it again.
        StartAppSDK.init(this, "YOUR_STARTAPP_APP_ID", true);
        super.onCreate(savedInstanceState);
        StartAppAd.enableAutoInterstitial();
        AutoInterstitialPreferences p = new AutoInterstitialPreferences();
        p.setSecondsBetweenAds(120);
        StartAppAd.setAutoInterstitialPreferences(p);
    }

    /**
     * Runs after the layout's views are injected. Both fragments are built fresh here, and
     * initFragment adds or shows home under its tag. activity is assigned before loadAds because
     * the ad objects are created with it and appBrainShow needs it.
     */
    @AfterViews
    protected void initViews() {
        fragmentHistory=HistoryFragmentApp.builder().build();
        fragmentMain=MainFragmentApp.builder().build();
        initFragment(R.id.nav_home);
        nav_view.setCheckedItem(R.id.nav_home);
        activity=this;
        setSupportActionBar(toolbar);
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                this, drawer_layout, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawer_layout.addDrawerListener(toggle);
        toggle.syncState();
        nav_view.setNavigationItemSelectedListener(this);
        // Shows the rating prompt with the stored preferences, session 5 and threshold 4. The
        // drawer's like item opens the same prompt with session 1 and threshold 5.
        new RatingDialog.Builder(this,preference)
                .positiveButtonText("Later")
                .session(5)
                .threshold(4)
                .build().show();
        loadAds();
    }

    /**
     * Every result triggers showAds, whatever its request code. That includes returning from the
     * share chooser (code 200) and from the WhatsApp conversation that MainFragment starts with
     * code 1.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        showAds();

    }

    /**
     * Back first closes an open drawer, then returns from history to home, and both of these count
     * toward mayBeShow. Only back on the home section with the drawer closed leads to exit.
     */
    @Override
    public void onBackPressed() {
        if (drawer_layout.isDrawerOpen(GravityCompat.START)) {
            drawer_layout.closeDrawer(GravityCompat.START);
            mayBeShow();
        }else if(cId!=R.id.nav_home){
            initFragment(R.id.nav_home);
            nav_view.setCheckedItem(R.id.nav_home);
            mayBeShow();
        }else {
            exit();
        }
    }

    /**
     * Finishes at random half the time. Otherwise it asks the user to rate, with one of two
     * messages also picked at random. Rate opens the store through rate, Exit finishes, and Cancel
     * has no listener, so it only dismisses the dialog.
     */
    private void exit() {
        if (new Random().nextBoolean()) {
            finish();
        } else {
            final AlertDialog alertDialog = new AlertDialog.Builder(this).setTitle("Thank you :)")
                    .setMessage(new Random().nextBoolean() ? "If you like app take a moment to rate this app" : "If you not rated yet please rate app")
                    .setPositiveButton("Rate", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            rate(MainActivity.this);
                        }
                    }).setNegativeButton("Exit", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            finish();
                        }
                    }).setNeutralButton("Cancel",null).create();
            alertDialog.show();
        }
    }

    /**
     * Records the section in cId before swapping fragments, so onBackPressed sees the new section.
     * Any id other than history is treated as home.
     */
    private void initFragment(int id) {
        cId=id;
        if (id == R.id.nav_history) {
            showFragment(fragmentHistory, R.id.nav_history);
            hideFragment(fragmentMain, R.id.nav_home);
            toolbar.setTitle(R.string.menu_history);
        } else {
            toolbar.setTitle(R.string.app_name);
            showFragment(fragmentMain, R.id.nav_home);
            hideFragment(fragmentHistory, R.id.nav_history);
        }
    }

    /**
     * Shows whatever fragment is already registered under the tag, which may differ from the
     * argument after recreation. The argument is added into content_frame, tagged with the id's
     * decimal string, only when nothing is registered under that tag yet.
     */
    public void showFragment(Fragment fragment, int tag) {
        if (getSupportFragmentManager().findFragmentByTag(tag + "") != null) {
            getSupportFragmentManager().beginTransaction().show(getSupportFragmentManager().findFragmentByTag(tag + "")).commit();
        } else {
            getSupportFragmentManager().beginTransaction().add(R.id.content_frame, fragment, tag + "").commit();
        }
    }

    public void hideFragment(Fragment fragment, int tag) {
        // Hides the fragment registered under the tag, which after the activity is recreated is
        // not the given instance. Does nothing before one is added, such as history before it is
        // first opened.
        if (getSupportFragmentManager().findFragmentByTag(tag + "") != null) {
            getSupportFragmentManager().beginTransaction().hide(getSupportFragmentManager().findFragmentByTag(tag + "")).commit();
        }
    }

    /**
     * The generated subclass runs this on the UI thread. onNavigationItemSelected calls it after
     * handling any item.
     */
    @UiThread
    void closeDrawer() {
        drawer_layout.closeDrawer(GravityCompat.START);
    }


    /**
     * Returns true for every item, including ids it does not handle, which only close the drawer.
     */
    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.nav_home) {
            initFragment(id);
        } else if (id == R.id.nav_history) {
            initFragment(id);
        } else if (id == R.id.nav_share) {
            shareApp();
        } else if (id == R.id.nav_like_me) {
            new RatingDialog.Builder(this,preference)
                    .positiveButtonText("Later")
                    .session(1)
                    .threshold(5)
                    .build().show();
        }
        closeDrawer();
        return true;
    }

    /**
     * Shares a text containing a store link built from the package name. The chooser is started
     * for a result with code 200, so returning from it triggers showAds in onActivityResult. Any
     * exception while building or starting it is ignored.
     */
    private void shareApp() {
        try {
            Intent i = new Intent(Intent.ACTION_SEND);
            i.setType("text/plain");
            i.putExtra(Intent.EXTRA_SUBJECT, "I got New App " + getResources().getString(R.string.app_name));
            String sAux = "  Hey, Check this new app " + getResources().getString(R.string.app_name) + " app " +
                    "\nNow available on Google play store," +
                    "You can also download it from \"https://play.google.com/store/apps/details?id=" + getPackageName() +
                    "\" \n" +
                    "Now I can whatsapp without saving contact & for FREE";
            i.putExtra(Intent.EXTRA_TEXT, sAux);
            startActivityForResult(Intent.createChooser(i, "Share via"), 200);
        } catch (Exception e) {
        }
    }


    /**
     * Turns off the StartApp auto interstitial that onCreate enabled.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        StartAppAd.disableAutoInterstitial();
    }

    /**
     * Tries the market: scheme first. If starting it throws, for example when no app handles that
     * scheme, the same package page is opened over http instead.
     */
    static void rate(Context context) {
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + context.getPackageName()));
            context.startActivity(intent);
        } catch (Exception e) {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + context.getPackageName()));
            context.startActivity(intent);
        }
    }
}
