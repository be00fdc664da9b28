/*
 * Eager singleton that keeps the saved numbers as one semicolon-terminated string in the
 * contactList preference. init must run first, as D2WApplication does at start, since every other
 * method dereferences preference.
 */
package com.obvarel.direct.whatsdirect;

import java.util.ArrayList;
import java.util.List;

public class LocalDb {

    private static LocalDb ourInstance = new LocalDb();

    public static LocalDb getInstance() {return ourInstance;}

    private PreferenceApp preference;

    private LocalDb() { }

    public void init(PreferenceApp preference) {
        this.preference = preference;
    }

    public List<String> getContacts() {
        List<String> contacts = new ArrayList<>();
        // split drops trailing empty pieces, and any entry shorter than 8 characters is skipped,
        // so "12345678;999;" yields only "12345678".
        String[] numbers = preference.contactList().get().split(";");
        for (String contact: numbers) {
            if(contact.length() >= 8) {
                contacts.add(contact);
            }
        }
        return contacts;
    }

    /**
     * Overwrites the stored string with exactly the given list, each entry followed by ';';
     * callers remove items first and pass what remains.
     */
    public List<String> removeContact(List<String> contacts) {
        StringBuilder contactList = new StringBuilder();
        for (String contact: contacts) {
            contactList.append(contact).append(";");
        }
        preference.edit().contactList().put(contactList.toString()).apply();
        return contacts;
    }

    public List<String> addContact(String  number) {
        List<String> contacts = getContacts();
        // Exact string match, so a number already present causes no write.
        if(!contacts.contains(number)) {
            contacts.add(number);
            StringBuilder contactList = new StringBuilder();
            for (String contact: contacts) {
                contactList.append(contact).append(";");
            }
            preference.edit().contactList().put(contactList.toString()).apply();
        }
        return contacts;
    }
}
