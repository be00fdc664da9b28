package com.obvarel.direct.whatsdirect;

import android.content.Context;
import android.content.SharedPreferences;

import org.androidannotations.api.sharedpreferences.BooleanPrefEditorField;
import org.androidannotations.api.sharedpreferences.BooleanPrefField;
import org.androidannotations.api.sharedpreferences.EditorHelper;
import org.androidannotations.api.sharedpreferences.IntPrefEditorField;
import org.androidannotations.api.sharedpreferences.IntPrefField;
import org.androidannotations.api.sharedpreferences.SharedPreferencesHelper;
import org.androidannotations.api.sharedpreferences.StringPrefEditorField;
import org.androidannotations.api.sharedpreferences.StringPrefField;

/**
 * Typed access to the private "Preference" file. Key strings and defaults must match Preference
 * and the editor below.
 */
public final class PreferenceApp extends SharedPreferencesHelper {
  
  public PreferenceApp(Context context) {
    super(context.getSharedPreferences("Preference", Context.MODE_PRIVATE));
  }

  /**
   * Each call returns a new editor. Its changes are written only when apply() or commit() is
   * called on it.
   */
  public PreferenceEditorApp edit() {
    return new PreferenceEditorApp(getSharedPreferences());
  }

  public BooleanPrefField isFloatingEnabled() {
    return booleanField("isFloatingEnabled", false);
  }

  public BooleanPrefField showNever() {
    return booleanField("showNever", false);
  }

  public BooleanPrefField showMaybeNever() {
    return booleanField("showMaybeNever", false);
  }

  public IntPrefField sessionCount() {
    // Starts at 1, not 0, when nothing has been stored.
    return intField("sessionCount", 1);
  }

  public StringPrefField contactList() {
    // An empty string is returned until a contact list is saved.
    return stringField("contactList", "");
  }

  public static final class PreferenceEditorApp extends EditorHelper<PreferenceEditorApp> {

    PreferenceEditorApp(SharedPreferences sharedPreferences) {
      super(sharedPreferences);
    }

    public BooleanPrefEditorField<PreferenceEditorApp> isFloatingEnabled() {
      return booleanField("isFloatingEnabled");
    }

    public BooleanPrefEditorField<PreferenceEditorApp> showNever() {
      return booleanField("showNever");
    }

    public BooleanPrefEditorField<PreferenceEditorApp> showMaybeNever() {
      return booleanField("showMaybeNever");
    }

    public IntPrefEditorField<PreferenceEditorApp> sessionCount() {
      return intField("sessionCount");
    }

    public StringPrefEditorField<PreferenceEditorApp> contactList() {
      return stringField("contactList");
    }
  }
}
