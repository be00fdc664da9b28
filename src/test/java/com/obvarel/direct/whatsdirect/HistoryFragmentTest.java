/*
 * Tests of the history screen and of LocalDb, which keeps numbers in the contactList preference as
 * one string, with each number followed by a semicolon. The tests seed that string, open history
 * through the drawer, and check the rows, chat intents, deletion and clearing.
 */
package com.obvarel.direct.whatsdirect;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class HistoryFragmentTest {

    @Test
    public void historyListsOpensDeletesAndClearsNumbers() {
        TestApp.installWhatsApp();
        // The string is seeded before start so that history loads both numbers when it is first
        // shown.
        TestApp.preference().contactList().put("12345678;87654321;");
        MainActivityApp activity = TestApp.start().get();
        TestApp.select(activity, R.id.nav_history);
        RecyclerView list = ((HistoryFragmentApp) activity.fragmentHistory).recylerView;
        assertEquals(2, list.getChildCount());
        View first = list.getChildAt(0);
        assertEquals("12345678", ((TextView) first.findViewById(R.id.item_text_number)).getText().toString());

        first.performClick();
        ShadowActivity.IntentForResult chat = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals("12345678@s.whatsapp.net", chat.intent.getStringExtra("jid"));
        // History opens chats with request code 2; the home screen uses 1.
        assertEquals(2, chat.requestCode);

        first.findViewById(R.id.item_delete).performClick();
        // Deleting the first row rewrites the string so that only the second number remains.
        assertEquals("87654321;", TestApp.preference().contactList().get());

        shadowOf(activity).clickMenuItem(R.id.action_clear);
        TestApp.idle(100);
        assertEquals("", TestApp.preference().contactList().get());
        assertEquals(1, list.getChildCount());
        // An empty history shows a single row holding this text instead of number rows.
        assertEquals("No numbers yet", ((TextView) list.getChildAt(0)).getText().toString());
    }

    @Test
    public void historyShownAgainIsRefilledOnTheUiThread() {
        TestApp.preference().contactList().put("12345678;");
        MainActivityApp activity = TestApp.start().get();
        TestApp.select(activity, R.id.nav_history);
        RecyclerView.Adapter<?> adapter = ((HistoryFragmentApp) activity.fragmentHistory).recylerView.getAdapter();
        TestApp.select(activity, R.id.nav_home);
        LocalDb.getInstance().addContact("87654321");
        List<Integer> countsAfterLoading = new ArrayList<>();
        // From here on, each background task runs on its own thread and, once the task ends,
        // records the adapter's count before the UI thread runs anything the task posted.
        TestApp.backgroundOnItsOwnThread(() -> countsAfterLoading.add(adapter.getItemCount()));

        TestApp.select(activity, R.id.nav_history);

        // The list on screen changes only when the UI thread takes the new numbers.
        assertEquals(Arrays.asList(1), countsAfterLoading);
        assertEquals(2, adapter.getItemCount());
    }

    @Test
    public void numbersAreStoredJoinedBySemicolonsOncePerNumber() {
        TestApp.preference().contactList().put("12345678;1234567;87654321;");
        LocalDb db = LocalDb.getInstance();
        // getContacts leaves out 1234567 even though it is stored.
        assertEquals(Arrays.asList("12345678", "87654321"), db.getContacts());

        db.addContact("12345678");
        // Adding a number that is already present leaves the string untouched, 1234567 included.
        assertEquals("12345678;1234567;87654321;", TestApp.preference().contactList().get());
        db.addContact("11223344");
        // Adding a new number rewrites the string from the filtered list plus the new number, so
        // 1234567 is dropped and 12345678;1234567;87654321; becomes 12345678;87654321;11223344;.
        assertEquals("12345678;87654321;11223344;", TestApp.preference().contactList().get());
    }
}
