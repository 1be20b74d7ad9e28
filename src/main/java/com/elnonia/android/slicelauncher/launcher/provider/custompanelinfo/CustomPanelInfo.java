/*
 * Holds an id, a label and a panel id, each set once by the constructor and returned unchanged by
 * its getter, so no field can change afterwards.
 */
package com.elnonia.android.slicelauncher.launcher.provider.custompanelinfo;

public class CustomPanelInfo {
    private final long mId;
    private final String mLabel;
    private final long mPanelId;

    public CustomPanelInfo(final long id, final String label, final long panelId) {
        mId = id;
        mLabel = label;
        mPanelId = panelId;
    }

    public long getId() {
        return mId;
    }

    public String getLabel() {
        return mLabel;
    }

    public long getPanelId() {
        return mPanelId;
    }
}
