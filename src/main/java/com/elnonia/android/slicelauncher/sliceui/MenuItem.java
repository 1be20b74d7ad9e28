/*
 * Ties a rectangle to a payload of any type, with a selection flag that starts false.
 */
package com.elnonia.android.slicelauncher.sliceui;

import android.graphics.Rect;

public class MenuItem<T> {
    public boolean selected = false;
    public Rect region;
    public T resources;

    public MenuItem(Rect region, T resources){
        this.region = region;
        this.resources = resources;
    }

}
