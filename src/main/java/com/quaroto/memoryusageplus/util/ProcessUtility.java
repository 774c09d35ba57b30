/*
 * Gathers the running app processes with their labels, icons and memory use, reads system memory
 * totals from /proc/meminfo and ActivityManager, and kills background processes that are not on
 * the ignore list. getRunningApps builds one AndroidProcess per running process, resolving names
 * through PackageManager and reading per-process memory from /proc/<pid>/status through
 * getProcessInfo. killProcesses rereads the ignore list and the running processes on every call,
 * so each pass works on current data. Memory values are converted from kB to whole megabytes by
 * integer division. Lookup and parse failures are caught, logged or ignored, and leave the
 * defaults in place.
 */
package com.quaroto.memoryusageplus.util;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.util.Log;

import com.quaroto.memoryusageplus.db.DBAdaptor;
import com.quaroto.memoryusageplus.domain.AndroidProcess;
import com.quaroto.memoryusageplus.domain.MemInfo;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

public class ProcessUtility {

    private static final String TAG = ProcessUtility.class.getName();

    private final PackageManager packageManager;
    private final ActivityManager activityManager;
    private final DBAdaptor dbAdaptor;

    public ProcessUtility(Context context) {
        packageManager = context.getPackageManager();
        activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        dbAdaptor = DBAdaptor.getInstance(context);
    }


    /**
     * Looks up the icon by process name, which resolves only when a package has that exact name;
     * otherwise the result is null.
     */
    private Drawable getProcessIcon(String processName) {
        Drawable d = null;
        try {
            d = packageManager.getApplicationIcon(processName);
        } catch (PackageManager.NameNotFoundException e) {
        }

        return d;
    }

    public void killProcesses() {

        Log.w(TAG, "START Kill processes");

        // Ignore entries are matched against the display name built by getRunningApps, not against
        // the package name.
        List<String> ignored = dbAdaptor.getIgnoreNames();

        List<AndroidProcess> list = getRunningApps();

        for (AndroidProcess process : list) {
            // Larger importance values mean less important processes, so this selects background
            // processes and anything ranked lower, such as empty ones.
            if (process.importance >= ActivityManager.RunningAppProcessInfo.IMPORTANCE_BACKGROUND) {

                if (!ignored.contains(process.name)) {
                    Log.w(TAG, "killing app: " + process.name + " with importance " + process.importance);
                    // Called with process.pkg, which is the last package of the process that
                    // resolved in getRunningApps.
                    activityManager.restartPackage(process.pkg);
                } else {
                    Log.w(TAG, "IGNORED app: " + process.name + " with importance " + process.importance);
                }
            }

        }
        System.gc();
    }


    public ArrayList<AndroidProcess> getRunningApps() {

        List<ActivityManager.RunningAppProcessInfo> procInfos = activityManager.getRunningAppProcesses();
        ArrayList<AndroidProcess> vlist = new ArrayList<AndroidProcess>();

        for (ActivityManager.RunningAppProcessInfo info : procInfos) {
            AndroidProcess theProcess = new AndroidProcess();

            // Holds a fallback name from a label that starts with "com.", used only when no other
            // label is found.
            String comname = "";

            theProcess.processName = info.processName;
            theProcess.importance = info.importance;
            theProcess.pid = info.pid;
            theProcess.icon = getProcessIcon(theProcess.processName);

            int size = info.pkgList.length;
            // A process can host several packages, and their readable labels are joined with "/",
            // e.g. "Maps" and "Navigation" give "Maps/Navigation".
            for (int i = 0; i < size; i++) {

                ApplicationInfo appInfo = null;

                try {
                    // GET_UNINSTALLED_PACKAGES also finds packages that were uninstalled while
                    // their data was kept.
                    appInfo = packageManager.getApplicationInfo(info.pkgList[i],
                            PackageManager.GET_UNINSTALLED_PACKAGES);

                    String label = null;

                    try {
                        label = appInfo.loadLabel(packageManager).toString();
                    } catch(Resources.NotFoundException e) {
                        Logger.e(TAG, "Resource not found loading label");
                    } catch(Exception e) {
                        Logger.e(TAG, "Error loading label");
                    }

                    // pkg is overwritten by each package that resolves, so the last one wins.
                    theProcess.pkg = appInfo.packageName;
                    if (label != null) {
                        if (!label.startsWith("com.")) {

                            if (theProcess.name == null) {
                                theProcess.name = label;
                            } else {
                                theProcess.name += "/" + label;

                            }
                        } else {
                            comname = label;
                        }

                    } else {
                        // With no label, the name becomes the package name and replaces any labels
                        // joined so far.
                        theProcess.name = theProcess.pkg;
                    }

                } catch (Resources.NotFoundException e1) {
                } catch (PackageManager.NameNotFoundException e1) {
                } catch (Exception e1) {
                }
            }

            //set label to com name if all else fails
            if (theProcess.name == null || theProcess.name.length() < 1) {
                // When no package resolved, comname is still "", so the name ends up empty.
                theProcess.name = comname;
            }

            getProcessInfo(info, theProcess);

            vlist.add(theProcess);
        }

        return vlist;
    }

    /**
     * Fills viewInfo.processMemory from the kernel status file of the process; the values stay
     * "n/a" and 0 when the file cannot be read or the lines are absent.
     */
    private String getProcessInfo(ActivityManager.RunningAppProcessInfo info, AndroidProcess viewInfo) {

        viewInfo.processMemory.peakMemory = "n/a";
        viewInfo.processMemory.currentMemory = "n/a";
        viewInfo.processMemory.peakMem = 0;
        viewInfo.processMemory.currMem = 0;

        String filename = "/proc/" + info.pid + "/status";

        FileInputStream fileIS = null;
        BufferedReader buf = null;

        try {
            fileIS = new FileInputStream(filename);
            buf = new BufferedReader(new InputStreamReader(fileIS));

            String readString;
            int count = 0;

            // Stops once two matching lines have been counted: VmHWM, the peak resident size, and
            // VmRSS, the current resident size.
            while (((readString = buf.readLine()) != null) && count < 2) {
                if (readString.indexOf("VmHWM") != -1) {
                    count++;
                    // A line like "VmHWM:\t   20480 kB" splits on the tab to "   20480 kB", then
                    // is cut before "kB" and trimmed to 20480. 20480 / 1024 gives "20MB", and
                    // anything under 1024 kB gives "0MB".
                    String kb = readString.split("\t")[1].split("kB")[0].trim();
                    try {
                        int kbi = Integer.parseInt(kb);
                        int mb = kbi / 1024;
                        viewInfo.processMemory.peakMemory = mb + "MB";
                        viewInfo.processMemory.peakMem = mb;
                    } catch (NumberFormatException e1) {
                        e1.printStackTrace();
                    }

                }
                if (readString.indexOf("VmRSS") != -1) {
                    count++;
                    String kb = readString.split("\t")[1].split("kB")[0].trim();
                    try {
                        int kbi = Integer.parseInt(kb);
                        int mb = kbi / 1024;
                        viewInfo.processMemory.currentMemory = mb + "MB";
                        viewInfo.processMemory.currMem = mb;
                    } catch (NumberFormatException e1) {
                        e1.printStackTrace();
                    }
                }
            }


        } catch (FileNotFoundException e) {
        } catch (Exception e) {
        } finally {

            try {
                if (buf != null) buf.close();
                if (fileIS != null) fileIS.close();
            } catch (IOException e1) {
                e1.printStackTrace();
            }
        }

        return "";
    }

    /**
     * Reads four figures from /proc/meminfo and three from ActivityManager.MemoryInfo. total and
     * cached stay null if their lines are not found, while active and inactive default to "n/a".
     */
    public MemInfo getMemInfo() {

        MemInfo minfo = new MemInfo();
        minfo.active = "n/a";
        minfo.inactive = "n/a";

        String filename = "/proc/meminfo";
        FileInputStream fileIS = null;
        BufferedReader buf = null;


        try {
            fileIS = new FileInputStream(filename);
            buf = new BufferedReader(new InputStreamReader(fileIS));

            String readString;
            int count = 0;

            // Stops reading after four matched lines.
            while (((readString = buf.readLine()) != null) && count < 4) {

                Log.w("TTT",readString);

                // indexOf is case-sensitive, so the "Inactive:" line does not match "Active:".
                if (readString.indexOf("Active:") != -1) {
                    count++;
                    String kb = readString.split("Active:")[1].split("kB")[0].trim();
                    try {
                        int kbi = Integer.parseInt(kb);
                        int mb = kbi / 1024;
                        minfo.active = mb + "MB";
                    } catch (NumberFormatException e1) {
                        e1.printStackTrace();
                    }

                }
                if (readString.indexOf("Inactive:") != -1) {
                    count++;
                    String kb = readString.split("Inactive:")[1].split("kB")[0].trim();
                    try {
                        int kbi = Integer.parseInt(kb);
                        int mb = kbi / 1024;
                        minfo.inactive = mb + "MB";
                    } catch (NumberFormatException e1) {
                        e1.printStackTrace();
                    }
                }

                if (readString.indexOf("MemTotal:") != -1) {
                    count++;
                    // E.g. "MemTotal:        2048000 kB" is split after the label, cut before "kB"
                    // and trimmed to 2048000; 2048000 / 1024 gives "2000MB".
                    String kb = readString.split("MemTotal:")[1].split("kB")[0].trim();
                    try {
                        int kbi = Integer.parseInt(kb);
                        int mb = kbi / 1024;
                        minfo.total = mb + "MB";
                    } catch (NumberFormatException e1) {
                        e1.printStackTrace();
                    }
                }

                // startsWith is used instead of indexOf so that the "SwapCached:" line, which also
                // contains "Cached:", is not taken.
                if (readString.startsWith("Cached:")) {
                    count++;

                    Log.w("TTT", "found the cached line");

                    String kb = readString.split("Cached:")[1].split("kB")[0].trim();
                    Log.w("TTT", "kb :" + kb);

                    try {
                        int kbi = Integer.parseInt(kb);
                        int mb = kbi / 1024;
                        minfo.cached = mb + "MB";
                    } catch (NumberFormatException e1) {
                        e1.printStackTrace();
                    }
                }

            }


        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {

            try {
                if (buf != null) buf.close();
                if (fileIS != null) fileIS.close();
            } catch (IOException e1) {
                e1.printStackTrace();
            }
        }

        ActivityManager.MemoryInfo mem = new ActivityManager.MemoryInfo();
        activityManager.getMemoryInfo(mem);
        // availMem and threshold are in bytes, so two divisions by 1024 give whole megabytes, e.g.
        // 536870912 gives "512MB".
        minfo.available = (mem.availMem / 1024) / 1024 + "MB";
        minfo.threshold = (mem.threshold / 1024) / 1024 + "MB";
        minfo.lowMemory = mem.lowMemory ? "Yes" : "No";

        return minfo;
    }

}
