package com.quaroto.memoryusageplus;

import static android.app.ActivityManager.RunningAppProcessInfo.IMPORTANCE_BACKGROUND;
import static android.app.ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;

import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.quaroto.memoryusageplus.activity.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Starts the app on Robolectric, its host, as the launcher would, and prints what the main screen
 * shows. Not part of the test run: README gives the command.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

    @Test
    public void start() throws Exception {
        Device.reset();
        // The device's running apps: this one, in this JVM's own process, and one in the background.
        Device.running(Device.app("com.quaroto.memoryusageplus", (int) ProcessHandle.current().pid(),
                        IMPORTANCE_FOREGROUND, "Memory Usage Plus"),
                Device.app("org.example.notes", 999999, IMPORTANCE_BACKGROUND, "Notes"));

        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        Device.idle();

        System.out.println(((TextView) activity.findViewById(R.id.meminfo)).getText());
        ListView list = activity.getListView();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            System.out.println(((TextView) row.findViewById(R.id.name)).getText() + "  "
                    + ((TextView) row.findViewById(R.id.memory)).getText()
                    + (((CheckBox) row.findViewById(R.id.ignore)).isChecked() ? "  ignored" : ""));
        }
    }
}
