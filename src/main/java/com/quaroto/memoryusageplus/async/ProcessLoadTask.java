/*
 * Runs a process scan off the UI thread with the ProcessUtility passed to execute. It can first
 * kill background processes, then it reads system memory figures and the running process list. It
 * publishes them in static fields and sends a broadcast with the constructor's action so that
 * receivers know to read them.
 */
package com.quaroto.memoryusageplus.async;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;

import com.quaroto.memoryusageplus.domain.AndroidProcess;
import com.quaroto.memoryusageplus.domain.MemInfo;
import com.quaroto.memoryusageplus.util.ProcessUtility;

import java.util.ArrayList;

public class ProcessLoadTask extends AsyncTask<ProcessUtility, Void, ArrayList<AndroidProcess>> {

    private static final String TAG = ProcessLoadTask.class.getName();
    /**
     * Written on the background thread before the list is returned, so it is already set when the
     * broadcast goes out.
     */
    public static MemInfo MEM_INFO;
    public static ArrayList<AndroidProcess> RESULT;

    private final Context context;
    private final String action;
    private final boolean kill;

    public ProcessLoadTask(Context context, String action, boolean kill) {
        this.context = context;
        this.action = action;
        this.kill = kill;
    }

    @Override
    protected ArrayList<AndroidProcess> doInBackground(ProcessUtility... params) {

        // Only the first ProcessUtility argument is used.
        ProcessUtility pu = params[0];

        if (kill) {
            pu.killProcesses();
        }

        MEM_INFO = pu.getMemInfo();
        return pu.getRunningApps();
    }

    @Override
    protected void onPostExecute(ArrayList<AndroidProcess> result) {

        // results are shared through static fields; receivers of the broadcast read them
        RESULT = result;

        Intent intent = new Intent(action);
        context.sendBroadcast(intent);
    }

}
