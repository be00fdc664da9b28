/*
 * Takes a phone number typed into an autocomplete field, checks it and opens a WhatsApp
 * conversation for it, saving the number so it appears among the suggestions. Suggestions come
 * from LocalDb: reads and writes run on background threads and pass the list to UI-thread methods
 * that update the adapter, and the list is reloaded each time the fragment is shown again. A
 * switch stores isFloatingEnabled and starts or stops FloatingService. The switch is enabled only
 * when WhatsApp is installed and overlays may be drawn.
 */
package com.obvarel.direct.whatsdirect;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.provider.Settings;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.Snackbar;
import android.support.design.widget.TextInputLayout;
import android.support.v4.app.Fragment;
import android.support.v7.widget.SwitchCompat;
import android.telephony.PhoneNumberUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.CompoundButton;

import java.util.ArrayList;
import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;
import org.androidannotations.annotations.sharedpreferences.Pref;

@EFragment(R.layout.content_main)
public class MainFragment extends Fragment {

    /**
     * Set in initViews. The install checks and launch-intent lookups below read it, so they need
     * initViews to have run first.
     */
    private PackageManager packageManager;
    @Pref
    PreferenceApp preference;
    @ViewById
    protected FloatingActionButton fab;
    @ViewById
    protected AutoCompleteTextView input_number;
    @ViewById
    protected TextInputLayout input_layout_number;
    @ViewById
    protected SwitchCompat switch_enable_floating;
    /**
     * Replaced by each LocalDb read or write. initAdapter hands this list to the adapter, and
     * updateAdapter copies later lists into it.
     */
    List<String> contacts = new ArrayList<>();
    private ArrayAdapter<String> mNumbersAdapter;


    /**
     * Fires when MainActivity shows or hides this fragment. When it is shown, the suggestions are
     * reloaded so that numbers saved since then appear.
     */
    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden)
            loadContacts();
    }

    /**
     * Below API 23 the overlay permission is granted at install, so only newer versions call
     * Settings.canDrawOverlays.
     */
    private boolean candraw() {
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.M || Settings.canDrawOverlays(getActivity());
    }

    /**
     * The switch listener is attached before setChecked restores the stored value. If that value
     * differs from the switch's current state, the listener runs, writing the preference again and
     * starting or stopping the service. The value is restored even when the switch is disabled.
     */
    @AfterViews
    void initViews() {
        packageManager = getActivity().getPackageManager();
        switch_enable_floating.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                preference.edit().isFloatingEnabled().put(isChecked).apply();
                Intent startIntent = new Intent(getActivity(), FloatingService.class);
                if (isChecked)
                    getActivity().startService(startIntent);
                else
                    getActivity().stopService(startIntent);

            }
        });

        switch_enable_floating.setEnabled(isWhatsAppInstalled()&&candraw());
        switch_enable_floating.setChecked(preference.isFloatingEnabled().get());
        initAdapter();
    }


    private void hideKeyboard() {
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(getActivity().getCurrentFocus().getWindowToken(), 0);
    }

    /**
     * getPackageInfo throws when the package is absent, and any exception is read as not
     * installed.
     */
    private boolean isWhatsAppInstalled() {
        boolean found = true;
        try {
            packageManager.getPackageInfo("com.whatsapp", PackageManager.GET_META_DATA);
        } catch (Exception e) {
            found = false;
        }

        return found;
    }

    /**
     * Runs in the background. It reads the saved contacts, builds the adapter around that list and
     * then passes it to showAdapter on the UI thread.
     */
    @Background
    void initAdapter() {
        contacts = LocalDb.getInstance().getContacts();
        mNumbersAdapter = new ArrayAdapter<>(getActivity(), android.R.layout.simple_dropdown_item_1line, contacts);
        showAdapter();
    }

    @Background
    void loadContacts() {
        contacts = LocalDb.getInstance().getContacts();
        updateAdapter(contacts);
    }

    @UiThread
    void showAdapter() {
        input_number.setAdapter(mNumbersAdapter);
    }

    @Click
    protected void btnSend() {
        hideKeyboard();
        parseNumber();
    }

    /**
     * Checks in order: digits only, then 8 to 16 digits, then the 91 rule below. Each failure
     * shows a Snackbar and stops. For example, +919876543210 fails the digit check and 1234567
     * fails the length check.
     */
    private void parseNumber() {
        if (isWhatsAppInstalled()) {
            String regex = "[0-9]+";
            String number = input_number.getText().toString();

            if (!number.matches(regex)) {
                Snackbar.make(fab, "Enter Number Only", Snackbar.LENGTH_LONG)
                        .setAction("OK", null).show();
            } else if (number.length() < 8 || number.length() > 16) {
                Snackbar.make(fab, "Invalid Mobile Number", Snackbar.LENGTH_LONG)
                        .setAction("OK", null).show();
            } else {

                // Numbers with the 91 prefix must have 12 digits and a first subscriber digit of 7 or more
                if (number.startsWith("91")) {
                    // For example, 919876543210 has 12 digits and a 9 after the prefix, so it
                    // passes. 915876543210 is rejected for its 5, and 91987654321 is rejected for
                    // having 11 digits.
                    if (number.length() == 12) {
                        try {
                            int firstDigit = Integer.parseInt(number.substring(2, 3));
                            if (firstDigit < 7) {
                                Snackbar.make(fab, "Invalid Mobile Number", Snackbar.LENGTH_LONG)
                                        .setAction("OK", null).show();
                                return;
                            }
                        } catch (Exception e) {
                        }
                    } else {
                        Snackbar.make(fab, "Invalid Mobile Number", Snackbar.LENGTH_LONG)
                                .setAction("OK", null).show();
                        return;
                    }
                }

                openWhatsApp(number);

            }
        } else {
            Snackbar.make(fab, "WhatsApp not installed", Snackbar.LENGTH_LONG)
                    .setAction("OK", null).show();
        }
    }

    @UiThread
    protected void openWhatsApp(String number) {
        if (packageManager.getLaunchIntentForPackage("com.whatsapp") != null) {

            String mnumber = PhoneNumberUtils.stripSeparators(number);
            saveContact(mnumber);
            Intent sendIntent = new Intent(Intent.ACTION_MAIN);
            sendIntent.setComponent(new ComponentName("com.whatsapp", "com.whatsapp.Conversation"));
            sendIntent.putExtra("jid", mnumber +
                    "@s.whatsapp.net");
            getActivity().startActivityForResult(sendIntent, 1);

        } else {
            Snackbar.make(fab, "WhatsApp not installed", Snackbar.LENGTH_LONG)
                    .setAction("OK", null).show();
        }
    }

    @Background
    void saveContact(String number) {
        // The list returned by addContact replaces the adapter contents. That change and the UI
        // refresh are posted to the UI thread.
        contacts = LocalDb.getInstance().addContact(number);
        updateAdapter(contacts);
    }

    /**
     * Clears and refills the adapter that initAdapter created. This runs on the UI thread, where
     * adapter changes must happen.
     */
    @UiThread
    void updateAdapter(List<String> contacts) {
        mNumbersAdapter.clear();
        mNumbersAdapter.addAll(contacts);
        mNumbersAdapter.notifyDataSetChanged();
    }

    /**
     * Opens WhatsApp's launch screen, or shows a Snackbar when the package has no launch intent.
     */
    @Click
    protected void fab() {
        if (packageManager.getLaunchIntentForPackage("com.whatsapp") != null) {
            Intent sendIntent = packageManager.getLaunchIntentForPackage("com.whatsapp");
            startActivity(sendIntent);

        } else {
            Snackbar.make(fab, "WhatsApp not installed", Snackbar.LENGTH_LONG)
                    .setAction("Action", null).show();
        }
    }

}
