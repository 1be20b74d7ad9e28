/*
 * Lends a Canvas for drawing, takes it back through releaseCanvas, and reports the drawer's screen
 * position.
 */
package com.elnonia.android.slicelauncher.panesystem;

import android.graphics.Canvas;

public interface ScreenDrawer {
  public Canvas getCanvas();
  public void releaseCanvas(Canvas canvas);
  public int getXOnScreen();
  public int getYOnScreen();
}
