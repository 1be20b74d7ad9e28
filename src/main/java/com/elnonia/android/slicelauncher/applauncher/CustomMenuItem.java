/*
 * Holds a target package name and its icon drawable in public, mutable fields.
 */
package com.elnonia.android.slicelauncher.applauncher;

import android.graphics.drawable.Drawable;

public class CustomMenuItem {

    public String targetPackage;
    public Drawable icon;

    public CustomMenuItem(String targetPackage, Drawable icon) {
        this.targetPackage = targetPackage;
        this.icon = icon;
    }
}
