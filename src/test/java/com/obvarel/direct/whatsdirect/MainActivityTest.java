package com.obvarel.direct.whatsdirect;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v4.app.Fragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Starts the app as Android does: MainActivityApp inside D2WApplicationApp. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void startShowsHomeInTheDrawerScreen() {
        MainActivityApp activity = TestApp.start();

        assertEquals(activity.getString(R.string.app_name), activity.toolbar.getTitle().toString());
        assertTrue(activity.nav_view.getMenu().findItem(R.id.nav_home).isChecked());
        Fragment home = activity.getSupportFragmentManager().findFragmentById(R.id.content_frame);
        assertTrue(home instanceof MainFragmentApp && home.isVisible());
        // The start counts one session toward the rating dialog's five.
        assertEquals(2, (int) TestApp.preference().sessionCount().get());
        assertTrue(TestApp.adLog().contains("AdColony configure"));
        assertTrue(TestApp.adLog().contains("StartApp enableAutoInterstitial"));
    }
}
