/*
 * Immutable record of five values fixed at construction: a numeric id and four strings (class
 * name, package name, activity class name and label), each returned unchanged by its getter.
 */
package com.elnonia.android.slicelauncher.launcher.provider.panelinfo;

public class PanelInfo {
    private final long mId;
    private final String mClassName;
    private final String mPackageName;
    private final String mActivityClassName;
    private final String mLabel;

    /**
     * Stores each argument as given, with no null or empty checks, so the string getters can
     * return null.
     */
    public PanelInfo (final long id, final String className, final String packageName, final String activityClassName, final String label) {
        mId = id;
        mClassName = className;
        mPackageName = packageName;
        mActivityClassName = activityClassName;
        mLabel = label;
    }

    public long getId() {
        return mId;
    }

    public String getClassName() {
        return mClassName;
    }

    public String getPackageName() {
        return mPackageName;
    }

    public String getActivityClassName() {
        return mActivityClassName;
    }

    public String getLabel() {
        return mLabel;
    }
}
