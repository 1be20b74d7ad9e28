/*
 * Mutable holder that groups an ActivityInfo with its icon Drawable and label text; it has no
 * behaviour.
 */
package com.elnonia.android.slicelauncher.applauncher;

import android.content.pm.ActivityInfo;
import android.graphics.drawable.Drawable;

/**
 * AppInfo
 *
 */
public class AppInfoResources {
    public ActivityInfo activityInfo;
    public Drawable icon;
    public String labelText;
}
