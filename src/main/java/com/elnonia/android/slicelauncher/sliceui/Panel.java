/*
 * Abstract pane container marked as facing left or right, where each subclass must supply its own
 * layout for a given width and height.
 */
package com.elnonia.android.slicelauncher.sliceui;

import android.content.Context;

import com.elnonia.android.slicelauncher.applauncher.ApplicationDataHolder;
import com.elnonia.android.slicelauncher.panesystem.PaneContainer;

public abstract class Panel extends PaneContainer {
  public static enum Direction {
    LEFT,
    RIGHT
  }
  
  /**
   * The context, data holder and direction are not stored; only the superclass constructor runs,
   * which leaves an empty pane list.
   */
  public Panel(Context context, ApplicationDataHolder appDataHolder, Direction direction) {
  }
  
  /**
   * サイズの変更
   * @param width
   * @param height
   */
  @Override
  public abstract void updateLayout(int width, int height);
}
