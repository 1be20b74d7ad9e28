/*
 * Draws a thin vertical slider along one edge of a pane region and reports the cursor's position
 * as a fraction from 0 to 1. MOVE touch events store a target y relative to the region top, and
 * each onAction call then moves the cursor toward that target. It keeps the cursor inside the
 * region and notifies the listener through getPos when the cursor moved. updateLayout sizes the
 * cursor from the ratio of visible to total height, and onLeave stops the tracking.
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

public class SliderPane extends Pane {
	public enum Direction {
		LEFT, RIGHT
	}

	private Direction mDirection;
	public boolean isTouched = false;
	private static final int CURSOR_MERGIN = 20;
	private static final int CURSOR_WIDTH = 5;
	private static final int CURSOR_MIN_HEIGHT = 300;
	private float mCursorPosition;
	private float mTouchedPosition;
	private int mCursorHeight = 10;
	private int mBackgroundColor;

	private OnSliderPositionChangeListener mOnSliderPositionChangeListener;

	public SliderPane(Rect region, Direction direction) {
		super(region);
		mDirection = direction;
		mBackgroundColor = Color.BLACK;

		// 高さを設定
		updateLayout(1, 1);
	}

	@Override
	public void onAction() {
		if (isTouched == true) {
			float prePosition = mCursorPosition;
			// Differences within CURSOR_MERGIN are ignored, and larger ones are shortened by it,
			// so the cursor stops 20 px short of the touch point. For example, a cursor at 100
			// with a touch at 150 moves to 130, while a touch at 110 leaves it at 100.
			float diffPosition = mTouchedPosition - prePosition;
			if (diffPosition < 0) {
				if (diffPosition < -CURSOR_MERGIN) {
					diffPosition += CURSOR_MERGIN;
				} else {
					diffPosition = 0;
				}
			} else if (diffPosition > 0) {
				if (diffPosition > CURSOR_MERGIN) {
					diffPosition -= CURSOR_MERGIN;
				} else {
					diffPosition = 0;
				}
			}
			mCursorPosition = prePosition + diffPosition;
			// Keeps the cursor centre at least half a cursor height from both ends of the region;
			// the half height uses integer division.
			if (mCursorPosition < mCursorHeight / 2) {
				mCursorPosition = mCursorHeight / 2;
			} else if (mCursorPosition > getRegion().height()
					- mCursorHeight / 2) {
				mCursorPosition = getRegion().height() - mCursorHeight / 2;
			}
			float afterPosition = mCursorPosition;
			if (prePosition != afterPosition
					&& mOnSliderPositionChangeListener != null) {
				mOnSliderPositionChangeListener.onSliderPositionChange(getPos());
			}
		}
	}

	@Override
	public void onDraw(Canvas canvas) {
		int alpha = Color.alpha(mBackgroundColor);
		Paint paint = new Paint();
		// 背景色を透過
		if (alpha != 255) {
			paint.reset();
			paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
			canvas.drawRect(getRegion(), paint);
		}
		
		// 背景色
		if (mBackgroundColor != 0) {
			paint.reset();
			paint.setColor(mBackgroundColor);
			canvas.drawRect(getRegion(), paint);
		}
		
		
		paint.reset();
		// RIGHT places the track on the region's left edge and LEFT places it on the right edge;
		// the cursor is centred on mCursorPosition.
		if (mDirection == Direction.RIGHT) {
			paint.setColor(Color.GRAY);
			canvas.drawRect(new Rect(getRegion().left, getRegion().top,
					getRegion().left + CURSOR_WIDTH, getRegion().bottom), paint);
			paint.setColor(Color.rgb(0, 153, 204));
			canvas.drawRect(new Rect(getRegion().left, getRegion().top
					+ (int) mCursorPosition - mCursorHeight / 2,
					getRegion().left + CURSOR_WIDTH, getRegion().top
							+ (int) mCursorPosition + mCursorHeight / 2), paint);
		} else if (mDirection == Direction.LEFT) {
			paint.setColor(Color.GRAY);
			canvas.drawRect(new Rect(getRegion().right - CURSOR_WIDTH,
					getRegion().top, getRegion().right, getRegion().bottom),
					paint);
			paint.setColor(Color.rgb(0, 153, 204));
			canvas.drawRect(new Rect(getRegion().right - CURSOR_WIDTH,
					getRegion().top + (int) mCursorPosition - mCursorHeight / 2,
					getRegion().right, getRegion().top + (int) mCursorPosition
							+ mCursorHeight / 2), paint);
		}
	}

	public void addOnSliderPositionChangeListener(
			OnSliderPositionChangeListener onSliderPositionChangeListener) {
		// Only one listener is kept, and each call replaces the previous one.
		mOnSliderPositionChangeListener = onSliderPositionChangeListener;
	}

	/**
	 * With a region 1000 high, allHeight 4000 and screenHeight 1000, the result is 250, which is
	 * then raised to the 300 minimum.
	 */
	public void updateLayout(int allHeight, int screenHeight) {
		if (screenHeight > allHeight) {
			mCursorHeight = getRegion().height();
		} else {
			mCursorHeight = getRegion().height() * screenHeight / allHeight;
		}
		// 最小を300とする
		if (mCursorHeight < CURSOR_MIN_HEIGHT) {
			mCursorHeight = CURSOR_MIN_HEIGHT;
		}
	}

	/**
	 * Maps the cursor centre across its travel range. With a region of 1000 and a cursor of 300, a
	 * centre at 150 gives 0 and one at 850 gives 1. A cursor as tall as the region gives 0/0,
	 * which yields NaN and is turned into 0.
	 */
	public float getPos() {
		float returnValue = (mCursorPosition - mCursorHeight / 2)
				/ (getRegion().height() - mCursorHeight);
		if (returnValue < 0 || Float.isNaN(returnValue)) {
			returnValue = 0;
		} else if (returnValue > 1) {
			returnValue = 1;
		}
		return returnValue;
	}

	@Override
	public void onLeave() {
		isTouched = false;
	}

	@Override
	public boolean onTouchEvent(PaneMotionEvent event) {
		switch (event.getType()) {
		// MOVE has no break, so it falls through into default, which only breaks; every event
		// returns false.
		case MOVE:
			isTouched = true;
			mTouchedPosition = event.getY() - getRegion().top;
		default:
			break;
		}
		return false;
	}

	/**
	 * @param backgroundColor
	 *            設定する backgroundColor
	 */
	public void setBackgroundColor(int backgroundColor) {
		mBackgroundColor = backgroundColor;
	}

}
