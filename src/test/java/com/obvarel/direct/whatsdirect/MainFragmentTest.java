/*
 * Tests of the home screen: sending a number, the WhatsApp button, number suggestions and the
 * floating switch. send types into input_number, gives it focus, taps btnSend and idles. The tests
 * then read the started chat intent, the Snackbar text through TestApp.snackbar, the contactList
 * preference and the switch state. WhatsApp is installed only where a test needs it, and the
 * overlay permission is granted only where the switch must be usable.
 */
package com.obvarel.direct.whatsdirect;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.database.DataSetObserver;
import android.os.Looper;
import android.support.v7.widget.SwitchCompat;
import android.widget.AutoCompleteTextView;
import android.widget.ListAdapter;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowSettings;

@RunWith(RobolectricTestRunner.class)
public class MainFragmentTest {

    @Test
    public void sendSavesTheNumberAndOpensTheChat() {
        TestApp.installWhatsApp();
        MainActivityApp activity = TestApp.start().get();

        send(activity, "919812345678");

        ShadowActivity.IntentForResult chat = shadowOf(activity).getNextStartedActivityForResult();
        // A send opens WhatsApp's Conversation activity directly, with the number plus
        // @s.whatsapp.net as jid and request code 1, and stores the number with a trailing
        // semicolon.
        assertEquals(new ComponentName("com.whatsapp", "com.whatsapp.Conversation"), chat.intent.getComponent());
        assertEquals("919812345678@s.whatsapp.net", chat.intent.getStringExtra("jid"));
        assertEquals(1, chat.requestCode);
        assertEquals("919812345678;", TestApp.preference().contactList().get());
    }

    @Test
    public void sendRefusesWhatTheNumberRulesReject() {
        TestApp.installWhatsApp();
        MainActivityApp activity = TestApp.start().get();
        // Each pair holds an input and the Snackbar text it must produce.
        String[][] cases = {
                {"98-1234567", "Enter Number Only"},
                {"1234567", "Invalid Mobile Number"},
                {"12345678901234567", "Invalid Mobile Number"},
                {"9198123456789", "Invalid Mobile Number"},
                {"915812345678", "Invalid Mobile Number"}};
        for (String[] rejected : cases) {
            send(activity, rejected[0]);
            // The input is used as the assertion message, so a failure names the case.
            assertEquals(rejected[0], rejected[1], TestApp.snackbar(activity));
            assertNull(shadowOf(activity).getNextStartedActivityForResult());
        }
        // None of the rejected inputs may be saved.
        assertEquals("", TestApp.preference().contactList().get());
    }

    @Test
    public void withoutWhatsAppNothingOpens() {
        // WhatsApp is not installed in this test.
        MainActivityApp activity = TestApp.start().get();

        send(activity, "919812345678");
        assertEquals("WhatsApp not installed", TestApp.snackbar(activity));
        home(activity).fab.performClick();
        assertNull(shadowOf(activity).getNextStartedActivity());
        // Without WhatsApp the floating switch cannot be turned on.
        assertFalse(home(activity).switch_enable_floating.isEnabled());
    }

    @Test
    public void fabOpensWhatsApp() {
        TestApp.installWhatsApp();
        MainActivityApp activity = TestApp.start().get();

        home(activity).fab.performClick();

        assertEquals("com.whatsapp", shadowOf(activity).getNextStartedActivity().getComponent().getPackageName());
    }

    @Test
    public void savedNumbersAreSuggestedAndReloadedWhenHomeShowsAgain() {
        TestApp.preference().contactList().put("12345678;87654321;");
        MainActivityApp activity = TestApp.start().get();
        AutoCompleteTextView input = home(activity).input_number;
        // The dropdown adapter holds the two seeded numbers.
        assertEquals(2, input.getAdapter().getCount());

        LocalDb.getInstance().addContact("11223344");
        TestApp.select(activity, R.id.nav_history);
        // Leaving home and showing it again reloads the suggestions, with the new number appended
        // last.
        TestApp.select(activity, R.id.nav_home);

        assertEquals(3, input.getAdapter().getCount());
        assertEquals("11223344", input.getAdapter().getItem(2));
    }

    @Test
    public void suggestionsChangeOnlyOnTheUiThread() {
        TestApp.installWhatsApp();
        TestApp.preference().contactList().put("12345678;");
        MainActivityApp activity = TestApp.start().get();
        ListAdapter suggestions = home(activity).input_number.getAdapter();
        List<Boolean> changesOnUiThread = new ArrayList<>();
        // Records, for each change to the dropdown's list, whether it ran on the main looper's
        // thread.
        suggestions.registerDataSetObserver(new DataSetObserver() {
            @Override
            public void onChanged() {
                changesOnUiThread.add(Looper.getMainLooper().isCurrentThread());
            }
        });
        TestApp.select(activity, R.id.nav_history);
        LocalDb.getInstance().addContact("87654321");
        // The empty callback only moves @Background work onto threads of its own.
        TestApp.backgroundOnItsOwnThread(() -> { });

        // The reload and the save each leave the dropdown's list to the UI thread.
        TestApp.select(activity, R.id.nav_home);
        // The reload has added 87654321.
        assertEquals(2, suggestions.getCount());
        send(activity, "11223344");
        assertEquals("12345678;87654321;11223344;", TestApp.preference().contactList().get());
        // At least one change must have been seen, and none of them off the UI thread.
        assertFalse(changesOnUiThread.isEmpty() || changesOnUiThread.contains(false));
    }

    @Test
    public void floatingSwitchStoresItsStateAndStartsOrStopsTheService() {
        TestApp.installWhatsApp();
        ShadowSettings.setCanDrawOverlays(true);
        MainActivityApp activity = TestApp.start().get();
        SwitchCompat floating = home(activity).switch_enable_floating;
        // The switch is enabled because WhatsApp is installed and the overlay permission is
        // granted.
        assertTrue(floating.isEnabled());

        floating.performClick();
        // Each click stores the new state and starts, then stops, FloatingService.
        assertTrue(TestApp.preference().isFloatingEnabled().get());
        assertEquals(FloatingService.class.getName(), shadowOf(activity).getNextStartedService().getComponent().getClassName());
        floating.performClick();
        assertFalse(TestApp.preference().isFloatingEnabled().get());
        assertEquals(FloatingService.class.getName(), shadowOf(activity).getNextStoppedService().getComponent().getClassName());
    }

    @Test
    public void floatingSwitchIsRestoredAtStartButNeedsTheOverlayPermission() {
        TestApp.installWhatsApp();
        // The state is stored as on before start, and no overlay permission is granted.
        TestApp.preference().isFloatingEnabled().put(true);
        MainActivityApp activity = TestApp.start().get();

        SwitchCompat floating = home(activity).switch_enable_floating;
        assertTrue(floating.isChecked());
        // The switch shows the stored state but stays disabled, while the service is still
        // started.
        assertFalse(floating.isEnabled());
        assertEquals(FloatingService.class.getName(), shadowOf(activity).getNextStartedService().getComponent().getClassName());
    }

    private static MainFragmentApp home(MainActivityApp activity) {
        return (MainFragmentApp) activity.fragmentMain;
    }

    private static void send(MainActivityApp activity, String number) {
        home(activity).input_number.setText(number);
        // The user typed into the field; Robolectric keeps the activity's focus apart from the views'.
        shadowOf(activity).setCurrentFocus(home(activity).input_number);
        activity.findViewById(R.id.btnSend).performClick();
        // Lets work posted by the click run before the caller reads the results.
        TestApp.idle(0);
    }
}
