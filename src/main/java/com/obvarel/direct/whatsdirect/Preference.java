/*
 * Declares the stored settings that AndroidAnnotations wraps in a generated shared-preferences
 * class. UNIQUE scope stores them in a file named after this interface.
 */
package com.obvarel.direct.whatsdirect;

import org.androidannotations.annotations.sharedpreferences.DefaultBoolean;
import org.androidannotations.annotations.sharedpreferences.DefaultInt;
import org.androidannotations.annotations.sharedpreferences.SharedPref;

@SharedPref(value=SharedPref.Scope.UNIQUE)
public interface Preference {
    /**
     * MainFragment's floating switch writes this value and reads it back to restore the switch.
     */
    @DefaultBoolean(false)
    boolean isFloatingEnabled();

    @DefaultBoolean(false)
    boolean showNever();
    @DefaultBoolean(false)
    boolean showMaybeNever();

    @DefaultInt(1)
    int sessionCount();

    String contactList();
}
