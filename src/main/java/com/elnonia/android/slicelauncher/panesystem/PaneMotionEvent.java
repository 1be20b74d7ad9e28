/*
 * Records one pointer event: its x and y position, whether it is a down, move or up action, and
 * the pane that has focus. All four values are set once in the constructor and are only read back
 * through getters.
 */
package com.elnonia.android.slicelauncher.panesystem;

public class PaneMotionEvent{

  // ==================== variable ====================
  private float mX;
  private float mY;
  private Type mType;
  private Pane mFocusedPane;

  // ==================== constracter ====================
  public PaneMotionEvent(float x, float y, Type type, Pane focusedPane) {
    mX = x;
    mY = y;
    mType = type;
    // The focused pane is stored as given, with no null check.
    mFocusedPane = focusedPane;
  }

  // ==================== public ====================
  public float getX(){
    return this.mX;
  }


  public float getY(){
    return this.mY;
  }


  public Type getType(){
    return this.mType;
  }


  public Pane getFocusedPane(){
    return this.mFocusedPane;
  }


  // ==================== inner control ====================
  public static enum OptType{
    ENTER,
    LEAVE,
    INNER,
    OUTER
  }

  /**
   * This is the action kind that each event carries through getType.
   */
  public static enum Type{
    DOWN,
    MOVE,
    UP
  }
}
