/*
 * Receives down, move and up positions tagged with the slot index they belong to.
 */
package com.elnonia.android.slicelauncher.launcher.frontend;

public interface OnReferTouchListener {

    void onReferDown(float x, float y, int slotIndex);
    void onReferMove(float x, float y, int slotIndex);
    void onReferUp(float x, float y, int slotIndex);

}
