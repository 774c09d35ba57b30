/*
 * Drives MainActivity on Robolectric: each test sets the device's running apps, starts the screen,
 * then idles the main looper so the finished load's broadcast fills the list. It then checks the
 * figures, the rows, the kill and the ignore marks.
 */
package com.quaroto.memoryusageplus.activity;

import static android.app.ActivityManager.RunningAppProcessInfo.IMPORTANCE_BACKGROUND;
import static android.app.ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.quaroto.memoryusageplus.Device;
import com.quaroto.memoryusageplus.R;
import com.quaroto.memoryusageplus.db.DBAdaptor;
import com.quaroto.memoryusageplus.service.AutoKillService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * This JVM's own pid, a process that exists; the test expects a readable memory figure for it
     * and "n/a (peak n/a)" for pid 999999.
     */
    private static final int MY_PID = (int) ProcessHandle.current().pid();

    @Before
    public void setUp() throws Exception {
        Device.reset();
    }

    /**
     * setupActivity runs onCreate, which leaves the load's result queued on the main thread; idle
     * delivers it so the list is filled before any check.
     */
    private MainActivity start() {
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        Device.idle();
        return activity;
    }

    private View row(MainActivity activity, int position) {
        ListView list = activity.getListView();
        // A null convertView makes the adapter inflate a new row, so each call reads the ignore
        // mark from the database afresh.
        return list.getAdapter().getView(position, null, list);
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void showsMemoryAndOneRowPerRunningApp() {
        Device.running(Device.app("org.maps", MY_PID, IMPORTANCE_FOREGROUND, "Maps"),
                Device.app("org.gone", 999999, IMPORTANCE_BACKGROUND, "Gone"));
        MainActivity activity = start();

        String figures = ((TextView) activity.findViewById(R.id.meminfo)).getText().toString();
        for (String figure : new String[] {"Total", "Active", "Inactive", "Cached", "Available", "Threshold", "Low memory"}) {
            assertTrue(figures, figures.contains(figure + ": "));
        }
        // No figure may come out as null or n/a, so every MemInfo field has to be filled on this
        // host.
        assertFalse(figures, figures.contains("null") || figures.contains("n/a"));

        assertEquals(2, activity.getListView().getAdapter().getCount());
        View first = row(activity, 0);
        assertEquals("Maps", text(first, R.id.name));
        assertFalse(text(first, R.id.memory).startsWith("n/a"));
        assertEquals("n/a (peak n/a)", text(row(activity, 1), R.id.memory));

        assertEquals(AutoKillService.class.getName(),
                shadowOf(activity).getNextStartedService().getComponent().getClassName());
    }

    @Test
    public void killStopsBackgroundAppsThatAreNotIgnored() {
        Device.running(Device.app("org.killable", 1001, IMPORTANCE_BACKGROUND, "Killable"),
                Device.app("org.ignored", 1002, IMPORTANCE_BACKGROUND, "Ignored"),
                Device.app("org.front", 1003, IMPORTANCE_FOREGROUND, "Front"));
        MainActivity activity = start();
        // The mark is added after the screen has loaded, and the test still expects Kill to leave
        // org.ignored alone.
        DBAdaptor.getInstance(activity).insertIgnore("Ignored", "org.ignored");

        // Item 1 is MENU_KILL; idling afterwards delivers the reload's broadcast.
        assertTrue(shadowOf(activity).clickMenuItem(1));
        Device.idle();

        // Robolectric keeps only the last package killed: the ignored and foreground apps come later.
        assertEquals("org.killable", shadowOf(Device.activityManager()).getBackgroundPackage());
    }

    @Test
    public void ignoreMarkIsKept() {
        Device.running(Device.app("org.maps", 1001, IMPORTANCE_BACKGROUND, "Maps"));
        MainActivity activity = start();
        DBAdaptor db = DBAdaptor.getInstance(activity);

        // The first click checks the box and inserts "Maps"; a freshly built row then shows it
        // checked from the database. The second click lands on that new, checked row, unchecks it
        // and deletes the mark.
        row(activity, 0).findViewById(R.id.ignore).performClick();
        assertTrue(db.getIgnoreNames().contains("Maps"));
        assertTrue(((CheckBox) row(activity, 0).findViewById(R.id.ignore)).isChecked());

        row(activity, 0).findViewById(R.id.ignore).performClick();
        assertFalse(db.exists("Maps"));
    }

    @Test
    public void preferencesOpensThePreferenceScreen() {
        MainActivity activity = start();

        // Item 2 is MENU_PREFERENCES.
        assertTrue(shadowOf(activity).clickMenuItem(2));
        assertEquals(PreferenceActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }
}
