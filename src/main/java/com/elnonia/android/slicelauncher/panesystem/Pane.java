package com.elnonia.android.slicelauncher.panesystem;

import android.graphics.Canvas;
import android.graphics.Rect;

public abstract class Pane {
  private Rect mRegion;
  private boolean mIsVisible;

  public Pane(Rect region) {
    this.mRegion = new Rect(region);
  }

  /**
   * show this pane
   */
  public final void show() {
    preShow();
    mIsVisible = true;
  }

  /**
   * Occured before isVisible be true. You must override this method if you
   * want to additional processing.
   */
  public void preShow() {}

  /**
   * hide this pane
   */
  public final void hide() {
    preHide();
    mIsVisible = false;
  }

  /**
   * Occured before isVisible false. You must override this method if you
   * want to additional processing.
   */
  public void preHide() {}

  /**
   * Get visibility pane when drawing.
   */
  public boolean getVisibility() { return mIsVisible; }

  // ==================== Region ====================
  /**
   * Get region pane
   * @return region.clone()
   */
  public Rect getRegion() { return new Rect(mRegion); }

  /**
   * Set region pane
   * @param region
   */
  public void setRegion(Rect region) { this.mRegion = new Rect(region); }

  // ==================== Interface ====================
  /**
   * This method is called once when a pointer enter a pane.
   */
  public void onEnter() {}

  /**
   * This method is called once when a pointer leave a pane.
   */
  public void onLeave() {}

  /**
   * When the screen is touched, call this method.
   * @return if event consumed, return true.
   */
  public boolean onTouchEvent(PaneMotionEvent event) {
    return false;
  }

  /**
   * Updater. Override member variables in a overridden method.
   * Don't execute heavy load procedure.
   * Unsafety, don't use Canvas and Paint.
   */
  public void onAction() {}

  /**
   * Be drawn.
   * This is unsafety.
   */
  public void onDraw(Canvas canvas) {}
}
