/*
 * Opens PreferenceActivity and checks that each of the four keys the services read has a
 * preference on screen, and that the home item finishes the activity.
 */
package com.quaroto.memoryusageplus.activity;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.quaroto.memoryusageplus.Device;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PreferenceActivityTest {

    @Before
    public void setUp() throws Exception {
        Device.reset();
    }

    @Test
    public void showsTheFourPreferencesAndHomeCloses() {
        PreferenceActivity activity = Robolectric.setupActivity(PreferenceActivity.class);
        for (String key : new String[] {PreferenceActivity.PREF_AUTOKILL, PreferenceActivity.PREF_TIMERKILL,
                PreferenceActivity.PREF_TIMERMINUTES, PreferenceActivity.PREF_RESTART}) {
            // findPreference returns null for a key missing from the screen's preferences.
            assertNotNull(key, activity.findPreference(key));
        }

        // android.R.id.home is the action bar's home item; selecting it must end the screen.
        shadowOf(activity).clickMenuItem(android.R.id.home);
        assertTrue(activity.isFinishing());
    }
}
