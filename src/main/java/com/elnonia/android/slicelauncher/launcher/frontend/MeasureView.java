/*
 * A SurfaceView that reports its size to registered listeners on every measure pass. The type set
 * at construction picks the axis: TYPE_WIDTH calls onScreenWidthChange with the width spec size,
 * and any other value calls onScreenHeightChange with the height spec size.
 */
package com.elnonia.android.slicelauncher.launcher.frontend;

import android.content.Context;
import android.util.AttributeSet;
import android.view.SurfaceView;

import java.util.ArrayList;

public class MeasureView extends SurfaceView {

    /**
     * Defaults to TYPE_WIDTH, but both constructors overwrite it with their argument.
     */
    private int mType = TYPE_WIDTH;
    private ArrayList<OnScreenLayoutChangeListener> mOnScreenLayoutChangeListenerList;

    public static final int TYPE_WIDTH = 0;
    public static final int TYPE_HEIGHT = 1;


    public MeasureView(Context context, int type) {
        super(context);
        mOnScreenLayoutChangeListenerList = new ArrayList<OnScreenLayoutChangeListener>();
        mType = type;
    }

    public MeasureView(Context context, AttributeSet attrs, int type) {
        super(context, attrs);
        mOnScreenLayoutChangeListenerList = new ArrayList<OnScreenLayoutChangeListener>();
        mType = type;
    }


    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // The raw spec sizes are reported, not the dimension that super.onMeasure set.
        int w = MeasureSpec.getSize(widthMeasureSpec);
        int h = MeasureSpec.getSize(heightMeasureSpec);
        for (OnScreenLayoutChangeListener listener : mOnScreenLayoutChangeListenerList) {
            if(mType == TYPE_WIDTH)
                listener.onScreenWidthChange(w);
            else
                listener.onScreenHeightChange(h);
        }
    }

    /**
     * Duplicates are kept, so a listener added twice is notified twice per pass.
     */
    public void addOnScreenLayoutChangedListener(OnScreenLayoutChangeListener listener) {
        mOnScreenLayoutChangeListenerList.add(listener);
    }

    public void removeOnScreenLayoutChangedListener(OnScreenLayoutChangeListener listener) {
        // Removing a listener that is not registered does nothing, and only the first of duplicate
        // registrations is removed.
        if(mOnScreenLayoutChangeListenerList.contains(listener))
            mOnScreenLayoutChangeListenerList.remove(listener);
    }

}
