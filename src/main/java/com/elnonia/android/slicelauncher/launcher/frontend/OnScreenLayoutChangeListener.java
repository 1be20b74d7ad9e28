/*
 * Receives a new screen width or height in pixels from a measuring view.
 */
package com.elnonia.android.slicelauncher.launcher.frontend;

public interface OnScreenLayoutChangeListener {

    void onScreenWidthChange(int width);
    void onScreenHeightChange(int height);

}
