/*
 * Lists the stored numbers from LocalDb in a RecyclerView, with one placeholder row when none are
 * stored. Reads run on a background thread through AndroidAnnotations @Background, and each result
 * is handed to a @UiThread method that touches the view or adapter. The list loads once after the
 * views are bound and again whenever the fragment is shown after being hidden. Each row can delete
 * its number, which rewrites the whole stored list, or open a conversation for it; the clear menu
 * item erases every number.
 */
package com.obvarel.direct.whatsdirect;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.telephony.PhoneNumberUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.OptionsItem;
import org.androidannotations.annotations.OptionsMenu;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;

@EFragment(R.layout.content_history)
@OptionsMenu(R.menu.main)
public class HistoryFragment extends Fragment {

    @ViewById
    RecyclerView recylerView;

    /**
     * The adapter starts out holding this same list object, but loadContacts later points the
     * field at a fresh list while the adapter keeps its own and only copies into it.
     */
    List<String> contacts = new ArrayList<>();
    private HistoryAdapter adapter;

    @AfterViews
    void initViews() {
        initAdapter();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Called on show and hide transitions, so the list is reloaded each time the fragment
        // becomes visible again.
        if(!hidden) {
            loadContacts();
        }
    }

    @Background
    void loadContacts() {
        contacts = LocalDb.getInstance().getContacts();
        // The adapter's list and its change notification belong to the UI thread, hence the
        // @UiThread hop from the background load.
        updateAdapter(contacts);
    }
    @UiThread
    void updateAdapter(List<String> contacts) {
        // addAll clears before copying, so repeated loads replace rows instead of duplicating
        // them.
        adapter.addAll(contacts);
        adapter.notifyDataSetChanged();
    }

    @Background
    void initAdapter() {
        // Reading the stored list stays off the UI thread; showAdapter attaches the adapter
        // afterwards on the UI thread.
        contacts = LocalDb.getInstance().getContacts();
        adapter = new HistoryAdapter(this, contacts);
        showAdapter();
    }

    @UiThread
    void showAdapter () {
        recylerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        recylerView.setAdapter(adapter);
    }

    @OptionsItem(R.id.action_clear)
    void delete() {
        // Saving the now empty list stores an empty string, erasing every number, and the adapter
        // then shows its placeholder row.
        contacts.clear();
        LocalDb.getInstance().removeContact(contacts);
        adapter.addAll(contacts);
        adapter.notifyDataSetChanged();
    }

    /**
     * Uses view type 1 for number rows and 2 for a single placeholder row shown when the list is
     * empty.
     */
    private static class HistoryAdapter extends RecyclerView.Adapter<HistoryAdapter.ContactHolder> {

        private LayoutInflater mInflater;
        private List<String> contacts;
        private Activity mActivity;
        private HistoryFragment fragment;

        HistoryAdapter(HistoryFragment fragment, List<String> contacts) {
            this.fragment = fragment;
            mActivity = fragment.getActivity();
            mInflater = mActivity.getLayoutInflater();
            this.contacts = contacts;
        }

        /**
         * Replaces the held list's contents in place; if handed its own list, clear() empties it
         * first and nothing is copied back.
         */
        public void addAll(List<String> contacts) {
            this.contacts.clear();
            this.contacts.addAll(contacts);
        }

        @Override
        public ContactHolder onCreateViewHolder(ViewGroup parent, int viewType) {

            ContactHolder holder;
            if(viewType == 1) {
                holder = new ContactHolder(mInflater.inflate(R.layout.layout_historyitem, parent, false));
                holder.itemView.setClickable(true);
            } else {
                holder = new ContactHolder(mInflater.inflate(R.layout.layout_empty, parent, false));
            }
            return holder;
        }

        @Override
        public void onBindViewHolder(final ContactHolder holder, int position) {

            if(getItemViewType(position) == 1) {

                final int pos = holder.getAdapterPosition();
                String text = contacts.get(pos);

                ((TextView) holder.itemView.findViewById(R.id.item_text_number)).setText(text);

                holder.itemView.findViewById(R.id.item_delete).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // the bound position goes stale once earlier items are removed
                        int current = holder.getAdapterPosition();
                        if (current == RecyclerView.NO_POSITION) {
                            return;
                        }
                        // The row is removed from the adapter's list, and that whole remaining
                        // list is then written to LocalDb, replacing what was stored.
                        contacts.remove(current);
                        LocalDb.getInstance().removeContact(contacts);
                        // Removing the last number does not lower the item count, which stays 1
                        // for the placeholder, so a single-item removal notice would not match; a
                        // full refresh rebuilds the row as the placeholder.
                        if(contacts.size() > 0) {
                            notifyItemRemoved(current);
                        } else {
                            notifyDataSetChanged();
                        }
                    }
                });

                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        int current = holder.getAdapterPosition();
                        if (current == RecyclerView.NO_POSITION) {
                            return;
                        }
                        whatsappNumber(contacts.get(current));
                    }
                });

            }
        }

        @Override
        public int getItemViewType(int position) {
            // The type depends only on whether the list is empty, never on the position.
            return contacts.size() > 0 ? 1 :2;
        }

        private void whatsappNumber(String number) {
            String whatsapp_pkg = "com.whatsapp";

            if (mActivity.getPackageManager().getLaunchIntentForPackage(whatsapp_pkg) != null) {

                // stripSeparators drops formatting such as spaces and dashes, e.g. "12 34-56"
                // becomes "123456"; those digits plus a fixed domain suffix go as the jid extra to
                // an explicit activity in that package, with request code 2.
                String contact = PhoneNumberUtils.stripSeparators(number);
                Intent sendIntent = new Intent(Intent.ACTION_MAIN);
                sendIntent.setComponent(new ComponentName(whatsapp_pkg, "com.whatsapp.Conversation"));
                sendIntent.putExtra("jid", contact + "@s.whatsapp.net");
                mActivity.startActivityForResult(sendIntent, 2);
            } else {
                // When the package has no launch intent, a snackbar anchored on the fragment's
                // list reports it.
                Snackbar.make(fragment.recylerView, "WhatsApp not installed", Snackbar.LENGTH_LONG)
                        .setAction("OK", null).show();
            }
        }

        @Override
        public int getItemCount() {
            // The placeholder counts as one item; otherwise there is one item per number.
            return getItemViewType(0) == 2 ? 1 : contacts.size() ;
        }

        static class ContactHolder extends RecyclerView.ViewHolder {
            public ContactHolder(View itemView) {
                super(itemView);
            }
        }
    }

}
