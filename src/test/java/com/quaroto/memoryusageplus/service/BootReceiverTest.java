/*
 * Sends the boot broadcast with the restart preference off and then on, and checks which service
 * start each one asks for.
 */
package com.quaroto.memoryusageplus.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.preference.PreferenceManager;

import com.quaroto.memoryusageplus.Device;
import com.quaroto.memoryusageplus.activity.PreferenceActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BootReceiverTest {

    private static Intent boot(boolean restart) {
        PreferenceManager.getDefaultSharedPreferences(Device.application()).edit()
                .putBoolean(PreferenceActivity.PREF_RESTART, restart).commit();
        Device.application().sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        Device.idle();
        // Returns the next start request recorded by the application, or null when none was made.
        return shadowOf(Device.application()).getNextStartedService();
    }

    @Test
    public void bootStartsTheServiceOnlyWhenRestartIsOn() {
        // With restart off the receiver starts nothing; once it is on, the boot starts
        // AutoKillService.
        assertNull(boot(false));
        assertEquals(AutoKillService.class.getName(), boot(true).getComponent().getClassName());
    }
}
