/*
 * Receives a slider's new position as a float.
 */
package com.elnonia.android.slicelauncher.sliceui;

public interface OnSliderPositionChangeListener {
  void onSliderPositionChange(float position);
}
