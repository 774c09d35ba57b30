/*
 * Background service that kills low-importance processes on a fixed timer, when the screen turns
 * off, or both, depending on preferences read when it starts. The static started flag lets setup
 * run only on the first start. Later start commands do nothing until onDestroy clears the flag, so
 * the service has to be stopped before a new start will reread settings. onDestroy undoes only the
 * parts that were set up, tracked by the timered and registered flags.
 */
package com.quaroto.memoryusageplus.service;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.IBinder;
import android.preference.PreferenceManager;
import android.util.Log;

import com.quaroto.memoryusageplus.activity.PreferenceActivity;
import com.quaroto.memoryusageplus.util.ProcessUtility;

import java.util.Timer;
import java.util.TimerTask;

public class AutoKillService extends Service {

    private static final String TAG = AutoKillService.class.getName();

    Timer timer;
    private boolean registered = false;
    private boolean timered = false;

    public static boolean started = false;

    private ProcessUtility pu;
    
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
    
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        super.onStartCommand(intent, flags, startId);
        onStart(intent, startId);
        // START_STICKY asks the system to restart the service if its process is killed.
        return START_STICKY;
    }

	@Override  
    public void onStart(Intent intent, int startId) {
        Log.w(TAG, "Starting AutoKillService now......");
        final SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(this);

        // Guard so that repeated start commands do not add a second timer or receiver.
        if ( ! started) {
            started = true;
            pu = new ProcessUtility(this);

            super.onStart(intent, startId);
            boolean screenoff = settings.getBoolean(PreferenceActivity.PREF_AUTOKILL, false);
            boolean timerkill = settings.getBoolean(PreferenceActivity.PREF_TIMERKILL, false);
            String minutes = settings.getString(PreferenceActivity.PREF_TIMERMINUTES, null);

            int interval = 0;

            try {
                // Converts minutes to milliseconds, e.g. "5" gives 5 * 60 * 1000 = 300000. A null
                // or non-numeric value throws, which leaves interval at 0 and the timer off.
                interval = Integer.parseInt(minutes) * 60 * 1000;
            } catch (Exception e) {
            }

            if (timerkill && interval > 0) {
                //kill every X minutes
                timer = new Timer();
                timered = true;

                Log.w(TAG, "starting timer with interval : " + interval);
                // The task runs on the Timer's own thread, not the main thread.
                timer.scheduleAtFixedRate(
                        new TimerTask() {
                            @Override
                            public void run() {
                                pu.killProcesses();
                            }
                        },
                        interval, //first run after X minutes
                        interval); //interval is in millis, i.e. X minutes

                Log.w(TAG, "Timer started!!!");

            } else {
                timered = false;
                Log.w(TAG, "Timer disabled");
            }

            // ACTION_SCREEN_OFF is delivered only to receivers registered in code, so
            // registerReceiver is used here rather than a manifest entry.
            if (screenoff) {
                Log.w(TAG, "Register to kill when screen turns off");
                IntentFilter filter = new IntentFilter();
                filter.addAction(Intent.ACTION_SCREEN_OFF);
                registerReceiver(mIntentReceiver, filter);
                registered = true;

            } else {
                registered = false;
                Log.w(TAG, "Do not register for screen turn off");
            }
        }
    }


    @Override
    public void onDestroy() {
        Log.w(TAG, "onDestroy called on AutoKillService, clean up");

        started = false; //notify we are dead

        // timer is only created when timered is set, so the flag guards the cancel.
        if (timered) timer.cancel();
        if (registered) unregisterReceiver(mIntentReceiver);
    }

    BroadcastReceiver mIntentReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();

            // Kills background processes on the main thread each time the screen turns off.
            if (action.equals(Intent.ACTION_SCREEN_OFF)) {

                Log.w(TAG, "caught ACTION_SCREEN_OFF");
                pu.getRunningApps();
                pu.killProcesses();
            }

        }
    };

}
