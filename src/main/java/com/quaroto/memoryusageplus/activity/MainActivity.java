/*
 * Shows the device's memory figures and one row per running app, and lets the user mark apps to
 * ignore or start a kill. onCreate registers loadedReceiver before the first load so that load's
 * broadcast is caught. The receiver then reads the results ProcessLoadTask keeps in static fields
 * and hands them to show, which rebuilds the text and a fresh ProcessAdapter. The Kill item runs
 * the same load with its kill flag on. Rows read and write ignore marks through the shared
 * DBAdaptor instance, keyed by process name.
 */
package com.quaroto.memoryusageplus.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockListActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.quaroto.memoryusageplus.R;
import com.quaroto.memoryusageplus.async.ProcessLoadTask;
import com.quaroto.memoryusageplus.db.DBAdaptor;
import com.quaroto.memoryusageplus.domain.AndroidProcess;
import com.quaroto.memoryusageplus.domain.MemInfo;
import com.quaroto.memoryusageplus.service.AutoKillService;
import com.quaroto.memoryusageplus.util.ProcessUtility;

import java.util.List;

/**
 * Launcher screen: system memory figures and the running apps, each with its ignore mark. Kill
 * stops background apps that are not ignored, then the list reloads.
 */
public class MainActivity extends SherlockListActivity {

    /**
     * Action the receiver is registered for and that each ProcessLoadTask is given, so this one
     * string ties a load's completion to the screen.
     */
    public static final String ACTION_LOADED = "com.quaroto.memoryusageplus.LOADED";
    /**
     * Menu ids; the tests click items 1 and 2 by number, so renumbering these breaks them.
     */
    private static final int MENU_KILL = 1;
    private static final int MENU_PREFERENCES = 2;

    private ProcessUtility processUtility;
    private DBAdaptor dbAdaptor;
    private TextView memInfoView;

    /**
     * The intent's extras are not read: the figures come from ProcessLoadTask's statics, so they
     * are whatever the latest finished load left there.
     */
    private final BroadcastReceiver loadedReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            show(ProcessLoadTask.MEM_INFO, ProcessLoadTask.RESULT);
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The theme is set before super.onCreate and setContentView so the inflated layout picks
        // it up.
        setTheme(R.style.Theme_Styled);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main);
        memInfoView = (TextView) findViewById(R.id.meminfo);
        processUtility = new ProcessUtility(this);
        dbAdaptor = DBAdaptor.getInstance(this);

        // Registered before load runs, so a load that finishes at once still has a listener.
        registerReceiver(loadedReceiver, new IntentFilter(ACTION_LOADED));
        startService(new Intent(this, AutoKillService.class));
        load(false);
    }

    @Override
    protected void onDestroy() {
        // Pairs with the registration in onCreate; without it the receiver would outlive the
        // activity.
        unregisterReceiver(loadedReceiver);
        super.onDestroy();
    }

    private void load(boolean kill) {
        new ProcessLoadTask(this, ACTION_LOADED, kill).execute(processUtility);
    }

    private void show(MemInfo m, List<AndroidProcess> processes) {
        memInfoView.setText("Total: " + m.total + "\nActive: " + m.active + "\nInactive: " + m.inactive
                + "\nCached: " + m.cached + "\nAvailable: " + m.available + "\nThreshold: " + m.threshold
                + "\nLow memory: " + m.lowMemory);
        setListAdapter(new ProcessAdapter(processes));
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        menu.add(0, MENU_KILL, 0, "Kill").setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
        menu.add(0, MENU_PREFERENCES, 0, "Preferences").setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case MENU_KILL:
                load(true);
                return true;
            case MENU_PREFERENCES:
                startActivity(new Intent(this, PreferenceActivity.class));
                return true;
            default:
                return false;
        }
    }

    /**
     * One row per process: icon, name, current and peak memory, and the ignore mark.
     */
    private class ProcessAdapter extends ArrayAdapter<AndroidProcess> {

        ProcessAdapter(List<AndroidProcess> processes) {
            super(MainActivity.this, 0, processes);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A recycled row is rebound in full, including a new click listener, so it keeps
            // nothing of the process it showed before.
            View row = convertView != null ? convertView
                    : getLayoutInflater().inflate(R.layout.row, parent, false);
            final AndroidProcess p = getItem(position);

            ((ImageView) row.findViewById(R.id.icon)).setImageDrawable(p.icon);
            ((TextView) row.findViewById(R.id.name)).setText(p.name);
            ((TextView) row.findViewById(R.id.memory)).setText(p.processMemory.currentMemory
                    + " (peak " + p.processMemory.peakMemory + ")");

            CheckBox ignore = (CheckBox) row.findViewById(R.id.ignore);
            ignore.setChecked(dbAdaptor.exists(p.name));
            // A click listener rather than a checked-change one, so the setChecked above does not
            // write to the database when a row is bound. By the time onClick runs the box already
            // shows its new state: checked inserts the mark, unchecked deletes it by name.
            ignore.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (((CheckBox) v).isChecked()) {
                        dbAdaptor.insertIgnore(p.name, p.pkg);
                    } else {
                        dbAdaptor.deleteIgnoreRowWithName(p.name);
                    }
                }
            });
            return row;
        }
    }
}
