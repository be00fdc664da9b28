/*
 * Hands the preference store generated by AndroidAnnotations to the LocalDb singleton at process
 * start, before any screen or service runs.
 */
package com.obvarel.direct.whatsdirect;

import android.app.Application;

import org.androidannotations.annotations.EApplication;
import org.androidannotations.annotations.sharedpreferences.Pref;

@EApplication
public class D2WApplication extends Application {

    @Pref
    PreferenceApp preference;

    @Override
    public void onCreate() {
        super.onCreate();
        LocalDb.getInstance().init(preference);
    }

}
