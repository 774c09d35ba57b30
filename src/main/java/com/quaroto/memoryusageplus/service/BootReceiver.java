/*
 * Reacts to the boot broadcast by starting AutoKillService, but only when the restart preference
 * is set.
 */
package com.quaroto.memoryusageplus.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.preference.PreferenceManager;

import com.quaroto.memoryusageplus.activity.PreferenceActivity;

/**
 * Starts AutoKillService after the device boots when the "restart" preference is on.
 */
public class BootReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        // An unset preference reads as false, so nothing starts until the user turns restart on.
        if (PreferenceManager.getDefaultSharedPreferences(context)
                .getBoolean(PreferenceActivity.PREF_RESTART, false)) {
            context.startService(new Intent(context, AutoKillService.class));
        }
    }
}
