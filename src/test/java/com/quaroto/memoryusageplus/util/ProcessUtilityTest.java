/*
 * Checks how ProcessUtility names running apps from their packages' labels.
 */
package com.quaroto.memoryusageplus.util;

import static android.app.ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
import static org.junit.Assert.assertEquals;

import com.quaroto.memoryusageplus.Device;
import com.quaroto.memoryusageplus.domain.AndroidProcess;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ProcessUtilityTest {

    @Test
    public void namesJoinReadableLabelsAndFallBackToAComLabel() throws Exception {
        Device.reset();
        // org.maps has three packages labelled Maps, com.maps.helper and Search; the expected name
        // joins Maps and Search with a slash, dropping the com. label. org.plain has only
        // com.plain.app, which is then used as the name.
        Device.running(Device.app("org.maps", 1001, IMPORTANCE_FOREGROUND, "Maps", "com.maps.helper", "Search"),
                Device.app("org.plain", 1002, IMPORTANCE_FOREGROUND, "com.plain.app"));

        List<AndroidProcess> apps = new ProcessUtility(Device.application()).getRunningApps();
        assertEquals("Maps/Search", apps.get(0).name);
        assertEquals("com.plain.app", apps.get(1).name);
    }
}
