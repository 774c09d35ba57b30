/*
 * Shows the preference screen built from the prefs XML resource, with an action bar Up button that
 * closes it, and restarts AutoKillService whenever the screen is left so the service sets itself
 * up again from the saved values.
 */
package com.quaroto.memoryusageplus.activity;

import android.content.Intent;
import android.os.Bundle;

import com.actionbarsherlock.app.SherlockPreferenceActivity;
import com.actionbarsherlock.view.MenuItem;
import com.quaroto.memoryusageplus.R;
import com.quaroto.memoryusageplus.service.AutoKillService;

public class PreferenceActivity extends SherlockPreferenceActivity {

    /**
     * Keys that AutoKillService reads from the default shared preferences.
     */
    public static final String PREF_AUTOKILL = "autokill";
    public static final String PREF_TIMERKILL = "timerkill";
    public static final String PREF_TIMERMINUTES = "timerkillminutes";
    public static final String PREF_RESTART = "restart";
    private Intent serviceIntent;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The theme is set before super.onCreate so that it applies to the views the activity
        // creates.
        setTheme(R.style.Theme_Styled);
        super.onCreate(savedInstanceState);
        setTitle("Preferences");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        addPreferencesFromResource(R.xml.prefs);
        serviceIntent = new Intent(this, AutoKillService.class);
    }

    /**
     * AutoKillService reads the preferences only when it starts, so it is stopped and started
     * again whenever this screen is left.
     */
    @Override
    protected void onPause() {
        super.onPause();
        stopService(serviceIntent);
        startService(serviceIntent);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        super.onOptionsItemSelected(item);
        // Up (home) closes this screen; every other item is reported as not handled.
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                return true;
            default:
                return false;
        }
    }
}
