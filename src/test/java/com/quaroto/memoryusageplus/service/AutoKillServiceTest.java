/*
 * Runs AutoKillService under Robolectric with chosen preferences and checks what it kills when the
 * screen goes off, when it sets a timer, and how leaving the preference screen restarts it. Each
 * test writes the preferences before starting the service. It then sends the screen-off broadcast
 * and reads the last package the activity manager was asked to kill.
 */
package com.quaroto.memoryusageplus.service;

import static android.app.ActivityManager.RunningAppProcessInfo.IMPORTANCE_BACKGROUND;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.preference.PreferenceManager;

import com.quaroto.memoryusageplus.Device;
import com.quaroto.memoryusageplus.activity.PreferenceActivity;
import com.quaroto.memoryusageplus.db.DBAdaptor;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;

@RunWith(RobolectricTestRunner.class)
public class AutoKillServiceTest {

    /**
     * Held so tearDown destroys the service even when an assertion fails.
     */
    private ServiceController<AutoKillService> service;

    @Before
    public void setUp() throws Exception {
        Device.reset();
    }

    @After
    public void tearDown() {
        if (service != null) {
            service.destroy();
        }
    }

    /**
     * commit writes at once, so the service sees these values when it starts.
     */
    private static void prefs(boolean autokill, boolean timerkill, String minutes) {
        PreferenceManager.getDefaultSharedPreferences(Device.application()).edit()
                .putBoolean(PreferenceActivity.PREF_AUTOKILL, autokill)
                .putBoolean(PreferenceActivity.PREF_TIMERKILL, timerkill)
                .putString(PreferenceActivity.PREF_TIMERMINUTES, minutes)
                .commit();
    }

    private AutoKillService start(Intent intent) {
        // startCommand(0, 1) passes no flags and start id 1.
        service = Robolectric.buildService(AutoKillService.class, intent).create().startCommand(0, 1);
        return service.get();
    }

    /**
     * Returns the last package killed, or null when the broadcast killed nothing.
     */
    private static String screenOffKills() {
        Device.application().sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        Device.idle();
        return shadowOf(Device.activityManager()).getBackgroundPackage();
    }

    @Test
    public void screenOffKillsBackgroundAppsThatAreNotIgnored() {
        Device.running(Device.app("org.killable", 1001, IMPORTANCE_BACKGROUND, "Killable"),
                Device.app("org.ignored", 1002, IMPORTANCE_BACKGROUND, "Ignored"));
        DBAdaptor.getInstance(Device.application()).insertIgnore("Ignored", "org.ignored");
        prefs(true, false, null);
        start(null);

        assertEquals("org.killable", screenOffKills());
    }

    @Test
    public void timerIsSetOnlyForANumberOfMinutes() {
        prefs(false, true, "5");
        // "5" yields a timer; "five" is not a number, so the service starts without one.
        assertNotNull(start(null).timer);
        // Destroyed here because the field is reassigned below and tearDown only reaches the last
        // instance.
        service.destroy();

        prefs(false, true, "five");
        assertNull(start(null).timer);
    }

    @Test
    public void leavingPreferencesAppliesAChangedChoice() {
        Device.running(Device.app("org.killable", 1001, IMPORTANCE_BACKGROUND, "Killable"));
        prefs(false, false, null);
        start(null);
        // With autokill off, screen off kills nothing.
        assertNull(screenOffKills());

        ActivityController<PreferenceActivity> screen = Robolectric.buildActivity(PreferenceActivity.class).setup();
        prefs(true, false, null);
        // Pausing the screen after the preference changed requests the service's stop and a new
        // start.
        screen.pause();

        // The device carries out the stop and the start that leaving the screen asked for.
        assertEquals(AutoKillService.class.getName(),
                shadowOf(Device.application()).getNextStoppedService().getComponent().getClassName());
        // The old instance is destroyed and a new one built from the intent the screen sent, which
        // now reads autokill on.
        service.destroy();
        start(shadowOf(Device.application()).getNextStartedService());
        assertEquals("org.killable", screenOffKills());
    }
}
