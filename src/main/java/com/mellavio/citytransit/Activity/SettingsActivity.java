package com.mellavio.citytransit.Activity;

import android.os.Bundle;
import android.preference.PreferenceActivity;

import com.mellavio.citytransit.R;

/**
 * The settings the app reads, stored in the default preferences under their Prefs.PrefKey names.
 */
public class SettingsActivity extends PreferenceActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //noinspection deprecation
        addPreferencesFromResource(R.xml.settings);
    }
}
