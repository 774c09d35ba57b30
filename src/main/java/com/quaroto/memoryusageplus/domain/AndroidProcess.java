/*
 * Holds one running process as gathered by ProcessUtility.getRunningApps: its identity, display
 * name, importance, icon and memory figures. processMemory is created with the object so that the
 * memory reader can fill its fields directly.
 */
package com.quaroto.memoryusageplus.domain;

import android.graphics.drawable.Drawable;

import java.io.Serializable;

public class AndroidProcess implements Serializable {

    public ProcessMemory processMemory = new ProcessMemory();

    public String processName;
    public String pkg;
    public int pid;
    public String name;
    public int importance;

    public Drawable icon;

    @Override
    public String toString() {
        return "AndroidProcess{" +
                "processMemory=" + processMemory +
                ", processName='" + processName + '\'' +
                ", pkg='" + pkg + '\'' +
                ", pid=" + pid +
                ", name='" + name + '\'' +
                ", importance=" + importance +
                '}';
    }
}
