/*
 * Shows a scrollable grid menu. Items are laid out in mLines columns of equal width and rows of
 * mItemHeight, shifted vertically by an alignment offset and a slider fraction. Touch events only
 * record the pointer. Each frame, onAction lays the items out again and marks the item under the
 * pointer as selected. On UP, the first selected item goes to onItemSelected, and subclasses draw
 * items and handle selection by overriding drawMenuItem and onItemSelected.
 */
package com.elnonia.android.slicelauncher.sliceui;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;

import com.elnonia.android.slicelauncher.panesystem.Pane;
import com.elnonia.android.slicelauncher.panesystem.PaneMotionEvent;

import java.util.ArrayList;
import java.util.List;

public class MenuPane<T> extends Pane {
  // ====================variable ====================
  private boolean mIsTouched;
  private int mItemHeight;
  private float mTouchedX;
  private float mTouchedY;
  /**
   * Fraction of the scroll travel; getViewPosition turns it into pixels.
   */
  private float mSliderPosition;
  private List<MenuItem<T>> mMenuItems;
  /**
   * Column count. It must be nonzero, since the layout methods and getItemsHeight divide by it.
   */
  private int mLines;
  private Paint mPaint;
  private int mBackgroundColor;
  private PorterDuffXfermode mPorterDuffXfermode;

  public static enum VerticalAlign {
    TOP,
    CENTER,
    BOTTOM
  }


  private VerticalAlign mVerticalAlign;

  // ==================== constracter ====================
  public MenuPane(Rect region, int itemHeight, int lines){
    super(region);
    this.mSliderPosition = 0f;
    this.mIsTouched = false;
    this.mBackgroundColor = 0;
    this.mVerticalAlign = VerticalAlign.TOP;

    this.mItemHeight = itemHeight;
    this.mMenuItems = new ArrayList<MenuItem<T>>();
    this.mLines = lines;

    this.mPaint = new Paint();
    this.mPorterDuffXfermode = new PorterDuffXfermode(PorterDuff.Mode.CLEAR);
  }

  /**
   * Keeps the given list itself rather than copying it. Its items get left and right coordinates
   * only when setRegion is called, since this constructor lays nothing out.
   */
  public MenuPane(Rect region, int itemHeight, List<MenuItem<T>> menuItems, int lines){
    super(region);
    this.mSliderPosition = 0f;
    this.mIsTouched = false;
    this.mBackgroundColor = 0;
    this.mVerticalAlign = VerticalAlign.TOP;

    this.mItemHeight = itemHeight;
    this.mMenuItems = menuItems;
    this.mLines = lines;

    this.mPaint = new Paint();
    this.mPorterDuffXfermode = new PorterDuffXfermode(PorterDuff.Mode.CLEAR);
  }

  // ==================== public ====================
  @Override
  public final void setRegion(Rect region) {
    // Only the columns are recomputed here; tops and bottoms are recomputed on the next onAction.
    super.setRegion(region);
    for (int i = 0; i < mMenuItems.size(); i++) {
      setItemsLeftAndRight(mMenuItems.get(i), i);
    }
  }

  // ==================== super ====================
  @Override
  public final void onEnter() {

  }

  @Override
  public final void onLeave() {
    // Leaving the pane clears every selected flag and the touched state.
    this.reset();
  }

  @Override
  public final boolean onTouchEvent(PaneMotionEvent event) {
    switch (event.getType()) {
      case DOWN:
      case MOVE:
        mIsTouched = true;
        mTouchedX = event.getX();
        mTouchedY = event.getY();
        break;
      case UP:
        mIsTouched = false;
        // The selection comes from the flags set by the last onAction, not from the UP
        // coordinates; null is passed when nothing is selected.
        this.onItemSelected(this.getSeledtedItem());
        break;
      default:
        break;
    }
    // Never consumes the event, so PaneManager keeps searching later containers for the same
    // event.
    return false;
  }

  @Override
  public final void onAction() {
          if (this.getVisibility()) {
            // Runs each frame from PaneManager's loop, so the layout follows slider changes and
            // the selection follows the latest touch point.
            Float[] position = new Float[]{mTouchedX, mTouchedY};
            this.move(position);
          }
  }

  @Override
  public final void onDraw(Canvas canvas) {
    mPaint.reset();

    // A background that is not fully opaque is first cleared to transparent with the CLEAR mode.
    // Color 0 therefore only clears, and an opaque color only fills.
    if (Color.alpha(this.mBackgroundColor) != 0xFF) {
      mPaint.reset();
      mPaint.setXfermode(this.mPorterDuffXfermode);
      canvas.drawRect(this.getRegion(), mPaint);
    }
    if (this.mBackgroundColor != 0) {
      mPaint.reset();
      mPaint.setColor(this.mBackgroundColor);
      canvas.drawRect(this.getRegion(), mPaint);
    }

    for (MenuItem<T> menuItem : this.mMenuItems) {
      // getRegion returns a copy, so intersect, which shrinks the Rect it is called on, leaves the
      // pane's region unchanged. Items scrolled fully outside the pane are not drawn.
      if (this.getRegion().intersect(menuItem.region))
        this.drawMenuItem(canvas, menuItem);
    }
  }

  // ====================public ====================
  public final void clearMenuItems(){
    mMenuItems.clear();
  }

  public final void addMenuItem(MenuItem<T> menuItem) {
    int index = mMenuItems.size();
    // Layout uses the count before the add, so the new item lands in the next cell. Its vertical
    // position uses view position 0 until the next onAction.
    this.setItemsLeftAndRight(menuItem, index);
    this.setItemsTopAndBottom(menuItem, index, 0);
    mMenuItems.add(menuItem);
  }

  public final void addMenuItems(List<MenuItem<T>> menuItems) {
    for (int i = 0; i < menuItems.size(); i++) {
      int index = mMenuItems.size();
      setItemsLeftAndRight(menuItems.get(i), index);
      setItemsTopAndBottom(menuItems.get(i), index, 0);
      mMenuItems.add(menuItems.get(i));
    }
  }

  public final void setSliderPosition(float position) {
    mSliderPosition = position;
  }

  public final float getSliderPosition(float position) {
    return mSliderPosition;
  }

  // ==================== Interface ====================
  /**
   * called when you must draw an menu item
   * @param canvas
   * @param menuItem
   */
  public void drawMenuItem(Canvas canvas, MenuItem<T> menuItem) {
  }

  /**
   * called when an item is selected
   * @param menuItem
   */
  public void onItemSelected(MenuItem<T> menuItem) {
  }

  // ==================== layout / state ====================
  public final void setMenuItemHeight(int height) {
    // Negative heights are ignored and zero is accepted. Tops are recomputed with view position 0
    // until the next onAction applies the slider.
    if (height < 0) return;
    this.mItemHeight = height;
    for (int i = 0; i < mMenuItems.size(); i++) {
      MenuItem<T> menuItem = mMenuItems.get(i);
      setItemsTopAndBottom(menuItem, i, 0);
    }
  }


  /**
   * Get item to be selected less one.
   *
   * @return selected item : this item's selected flag == true & the index is minimum
   *         null : selected item is null
   *
   * TODO: selectedフラグが立ってるものを複数リストアップしてもいい
   */
  public final MenuItem<T> getSeledtedItem(){
    for (int i = 0; i < mMenuItems.size(); i++) {
      if (mMenuItems.get(i).selected) {
        return mMenuItems.get(i);
      }
    }

    return null;
  }

  public final void setBackgroundColor(int color) {
    this.mBackgroundColor = color;
  }

  public final void reset() {
    for (int i = 0; i < this.mMenuItems.size(); i++) {
      this.mMenuItems.get(i).selected = false;
    }
    this.mIsTouched = false;
  }

  public final int getItemsHeight() {
    // Rounds the row count up. Example: 7 items in 3 columns give 2 full rows plus one partial
    // row, so 3 rows; with height 50 the result is 150.
    int items = this.mMenuItems.size() / this.mLines;
    if (this.mMenuItems.size() % this.mLines > 0) {
      items++;
    }
    return items * this.mItemHeight;
  }

  public final void setVerticalAlign(VerticalAlign vAlign){
    this.mVerticalAlign = vAlign;
  }

  public int getLines() {
    return this.mLines;
  }

  public void setLines(int lines) {
    this.mLines = lines;
  }

  // ==================== private ====================
  private final void move(Object object) {
    // The cast expects the two-element Float array built in onAction, holding x then y.
    Float[] position = (Float[]) object;
    float touchedX = position[0];
    float touchedY = position[1];

    int viewPosition = getViewPosition();

    for (int i = 0; i < mMenuItems.size(); i++) {
      MenuItem<T> menuItem = mMenuItems.get(i);
      // Vertical layout is redone every frame, so changes to the slider, alignment and item count
      // take effect without other calls.
      setItemsTopAndBottom(menuItem, i, viewPosition);
    }

    if (mIsTouched) {
      // touched.
      // select item under the touched point.
      for (int i = 0; i < mMenuItems.size(); i++) {
        // Rect.contains excludes the right and bottom edges, so a point on a shared border selects
        // only the item below it or to its right.
        if (mMenuItems.get(i).region.contains((int) touchedX, (int) touchedY)) {
          mMenuItems.get(i).selected = true;
        } else {
          mMenuItems.get(i).selected = false;
        }
      }
    } else {
      this.reset();
    }
  }

  private final void setItemsLeftAndRight(MenuItem<T> menuItem, int index) {
    // Example: a region with left 0, width 300 and 3 columns gives a width of 100; index 4 is
    // column 1, so left is 100 and right is 200. Integer division drops remainder pixels at the
    // right.
    int width = this.getRegion().width()/mLines;
    menuItem.region.left = this.getRegion().left + (index % mLines) * width;
    menuItem.region.right = menuItem.region.left + width;
  }

  private final void setItemsTopAndBottom(MenuItem<T> menuItem, int index, int viewPosition) {
    int offset = this.getOffset();
    // The row is index / mLines. Example: offset 0, height 50, index 4 with 3 columns and view
    // position 25 give top 25 and bottom 75.
    menuItem.region.top = offset + mItemHeight * ( index / mLines) - viewPosition;
    menuItem.region.bottom = menuItem.region.top + mItemHeight;
  }

  private final int getViewPosition(){
    // Example: items 150 tall, a region 100 tall and slider 0.5 give (150 - 100) * 0.5 = 25,
    // moving every item up by 25. When the items are shorter than the region, the result is zero
    // or negative.
    return (int) ((getItemsHeight() - this.getRegion().height())  * mSliderPosition);
  }

  private final int getOffset(){
    int offset = 0;
    // Example: a region 200 tall and items 150 tall give a gap of 50, so CENTER gives 25 and
    // BOTTOM gives 50; a negative gap gives 0 for every alignment.
    int gap = this.getRegion().height() - this.getItemsHeight();

    switch(this.mVerticalAlign){
      case TOP:
        offset = 0;
        break;
      case CENTER:
        offset = gap >= 0 ? gap/2 : 0;
        break;
      case BOTTOM:
        offset = gap >= 0 ? gap : 0;
        break;
    }

    return offset;
  }
}
