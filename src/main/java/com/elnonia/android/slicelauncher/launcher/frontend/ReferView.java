/*
 * A translucent SurfaceView that occupies one slot of a two-column grid as a system alert overlay
 * window. Even slot indexes sit in the left column and odd ones in the right. The row count is
 * half the even-rounded slot total. Screen width and height changes each rebuild the window layout
 * from the stored slot fields. Touches are passed to the listener in screen coordinates together
 * with the slot index. setVisible fills the surface with a per-slot colour or clears it.
 */
package com.elnonia.android.slicelauncher.launcher.frontend;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.PixelFormat;
import android.graphics.PorterDuff;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.WindowManager;
import android.view.WindowManager.LayoutParams;

import com.elnonia.android.slicelauncher_beta.R;

public class ReferView extends SurfaceView implements SurfaceHolder.Callback, OnScreenLayoutChangeListener {


    private int mWidth;

    private int mBackgroundColor = 0;

    private int mAllSlotIndex;
    private int mSlotIndex;

    // screenLayoutが変わった際、updateViewLayoutに渡すために保持するパラメータ
    private int slotX, slotY, slotWidth, slotHeight;

    private OnReferTouchListener mOnReferTouchListener;

    public ReferView(Context context, OnReferTouchListener listener, int width, int slotIndex, int allSlotIndex) {
        super(context);
        mOnReferTouchListener = listener;
        mWidth = width;
        mSlotIndex = slotIndex;
        // Zero is rejected because onScreenHeightChange divides by half this count. Odd counts are
        // rounded up so every row holds two slots, e.g. 5 becomes 6, giving three rows.
        if(allSlotIndex == 0)
        	throw new IllegalArgumentException();
        else if(allSlotIndex % 2 == 0)
        	mAllSlotIndex = allSlotIndex;
        else
        	mAllSlotIndex = allSlotIndex + 1;
        getHolder().addCallback(this);
        getHolder().setFormat(PixelFormat.TRANSLUCENT);
    }

    public ReferView(Context context, AttributeSet attrs, OnReferTouchListener listener, int width, int slotIndex, int allSlotIndex) {
        super(context, attrs);
        mOnReferTouchListener = listener;
        mWidth = width;
        mSlotIndex = slotIndex;
        if(allSlotIndex == 0)
        	throw new IllegalArgumentException();
        else if(allSlotIndex % 2 == 0)
        	mAllSlotIndex = allSlotIndex;
        else
        	mAllSlotIndex = allSlotIndex + 1;
        getHolder().addCallback(this);
        getHolder().setFormat(PixelFormat.TRANSLUCENT);
    }


	@Override
	public void surfaceCreated(SurfaceHolder holder) {
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width,
			int height) {
		// Repaints the stored colour whenever the surface size changes. With colour 0 nothing is
		// drawn, so the surface stays transparent.
		Canvas canvas = holder.lockCanvas();
		if(mBackgroundColor != 0)
			canvas.drawColor(mBackgroundColor);
		holder.unlockCanvasAndPost(canvas);
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		boolean handled = true;

        // Other actions, such as a second pointer going down, fall to default and return false.
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
            	// Event coordinates are relative to this view. Adding its on-screen position turns
            	// them into screen coordinates, so the listener can compare touches across slots.
            	mOnReferTouchListener.onReferDown(event.getX() + getLocationXOnScreen(), event.getY() + getLocationYOnScreen(), mSlotIndex);
                break;

            case MotionEvent.ACTION_UP:
            	mOnReferTouchListener.onReferUp(event.getX() + getLocationXOnScreen(), event.getY() + getLocationYOnScreen(), mSlotIndex);
                break;

            case MotionEvent.ACTION_MOVE:
            	mOnReferTouchListener.onReferMove(event.getX()  + getLocationXOnScreen(), event.getY()  + getLocationYOnScreen(), mSlotIndex);
                break;

            default:
                handled = false;
                break;
        }
        return handled;
	}

	@Override
	public void onScreenWidthChange(int width) {
		// Example: screen width 1080 and slot width 200 put an odd slot at x = 880, flush with the
		// right edge.
		if(mSlotIndex % 2 == 0)
			slotX = 0;
		else
			slotX = width - mWidth;
		slotWidth = mWidth;
		setDimension();
	}

	@Override
	public void onScreenHeightChange(int height) {
		// Example: height 1800 with 6 slots gives 3 rows of 600, so slot 5 (row 2) gets y = 1200.
		// Integer division leaves any remainder unused at the bottom, e.g. 1000 / 3 = 333.
		slotY = height / (mAllSlotIndex / 2) * (mSlotIndex / 2);
		slotHeight = height / (mAllSlotIndex / 2);

		setDimension();
	}

	/**
	 * Each call uses whatever slot fields are stored. Until both width and height callbacks have
	 * run, one dimension is still 0. updateViewLayout needs this view to be already added to the
	 * WindowManager.
	 */
	private void setDimension() {
		final WindowManager wm = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
		// Not focusable, so key input goes elsewhere. Not touch-modal, so touches outside the slot
		// reach the windows behind it.
		final LayoutParams params = new LayoutParams(slotWidth, slotHeight, LayoutParams.TYPE_SYSTEM_ALERT,
			LayoutParams.FLAG_NOT_FOCUSABLE |
			LayoutParams.FLAG_NOT_TOUCH_MODAL |
			LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH, PixelFormat.TRANSLUCENT);
		params.x = slotX;
		params.y = slotY;
		params.gravity = Gravity.LEFT | Gravity.TOP;

		wm.updateViewLayout(this, params);
		setMeasuredDimension(slotWidth, slotHeight);
	}

	public void setVisible(boolean visible) {
		if(visible == true) {
			// Only slots 0 to 7 have colours. A higher index keeps its previous mBackgroundColor.
			switch(mSlotIndex) {
			case 0:
				mBackgroundColor = getResources().getColor(R.color.red);
				break;
			case 1:
				mBackgroundColor = getResources().getColor(R.color.green);
				break;
			case 2:
				mBackgroundColor = getResources().getColor(R.color.blue);
				break;
			case 3:
				mBackgroundColor = getResources().getColor(R.color.cyan);
				break;
			case 4:
				mBackgroundColor = getResources().getColor(R.color.magenta);
				break;
			case 5:
				mBackgroundColor = getResources().getColor(R.color.yellow);
				break;
			case 6:
				mBackgroundColor = getResources().getColor(R.color.pink);
				break;
			case 7:
				mBackgroundColor = getResources().getColor(R.color.purple);
				break;
			}
		} else {
			mBackgroundColor = 0;
		}
		// lockCanvas returns null when no surface exists yet. The stored colour is then drawn
		// later by surfaceChanged.
		Canvas canvas = getHolder().lockCanvas();
		if(canvas != null) {
			if(mBackgroundColor == 0)
				canvas.drawColor(0, PorterDuff.Mode.CLEAR);
			else
				canvas.drawColor(mBackgroundColor);
			getHolder().unlockCanvasAndPost(canvas);
		}
	}

	/**
	 * Only stored here; the window moves at the next onScreenWidthChange.
	 */
	public void setWidth(int width) {
		mWidth = width;
	}

	public int getSlotIndex() {
		return mSlotIndex;
	}

	public void setSlotIndex(int slotIndex) {
		mSlotIndex = slotIndex;
	}


	public int getAllSlotIndex() {
		return mAllSlotIndex;
	}

	public void setAllSlotIndex(int allSlotIndex) {
		// Odd counts are rounded up as in the constructors. The new row height applies at the next
		// onScreenHeightChange.
		mAllSlotIndex = (allSlotIndex % 2 == 0) ? allSlotIndex : allSlotIndex + 1;
	}

	private int getLocationXOnScreen() {
		int[] location = new int[2];
		this.getLocationOnScreen(location);
		return location[0];
	}

	private int getLocationYOnScreen() {
		int[] location = new int[2];
		this.getLocationOnScreen(location);
		return location[1];
	}

}
