package com.quaroto.memoryusageplus;

import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.ActivityManager.RunningAppProcessInfo;
import android.app.Application;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Looper;

import com.quaroto.memoryusageplus.db.DBAdaptor;
import com.quaroto.memoryusageplus.service.AutoKillService;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.lang.reflect.Field;
import java.util.Arrays;

/**
 * The device's part in tests: installed apps, running processes, the main thread, and the
 * app's statics, which outlive one Robolectric test.
 */
public final class Device {

    /** One installed app running as its own process; labels are the app's packages' labels. */
    public static RunningAppProcessInfo app(String processName, int pid, int importance, String... labels) {
        String[] pkgs = new String[labels.length];
        for (int i = 0; i < labels.length; i++) {
            pkgs[i] = processName + (i == 0 ? "" : "." + i);
            ApplicationInfo ai = new ApplicationInfo();
            ai.packageName = pkgs[i];
            ai.nonLocalizedLabel = labels[i];
            PackageInfo pi = new PackageInfo();
            pi.packageName = pkgs[i];
            pi.applicationInfo = ai;
            shadowOf(application().getPackageManager()).installPackage(pi);
        }
        RunningAppProcessInfo info = new RunningAppProcessInfo(processName, pid, pkgs);
        info.importance = importance;
        return info;
    }

    public static void running(RunningAppProcessInfo... apps) {
        shadowOf(activityManager()).setProcesses(Arrays.asList(apps));
    }

    public static ActivityManager activityManager() {
        return (ActivityManager) application().getSystemService(Context.ACTIVITY_SERVICE);
    }

    /** Runs what the main thread has queued, such as a finished load's broadcast. */
    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static void reset() throws Exception {
        Field instance = DBAdaptor.class.getDeclaredField("INSTANCE");
        instance.setAccessible(true);
        if (instance.get(null) != null) {
            ((DBAdaptor) instance.get(null)).close();
        }
        instance.set(null, null);
        AutoKillService.started = false;
        // Background work runs at once; its result still comes through the main thread.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    public static Application application() {
        return RuntimeEnvironment.getApplication();
    }
}
