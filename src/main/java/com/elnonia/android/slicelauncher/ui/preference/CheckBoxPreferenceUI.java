/*
 * Adds a checkbox at the end of a preference row. The row takes the clicks, toggles the box and
 * reports the new state, while setChecked changes the box without notifying anyone.
 */
package com.elnonia.android.slicelauncher.ui.preference;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.CheckBox;

/**
 * チェックボックス付きの設定行。クリックでチェックを切り替え、OnToggleListenerに通知する。
 */
public class CheckBoxPreferenceUI extends PreferenceUI {

    public interface OnToggleListener {
        void onToggle(boolean check);
    }

    private CheckBox mCheckBox;
    private OnToggleListener mOnToggleListener;

    public CheckBoxPreferenceUI(Context context, AttributeSet attrs) {
        super(context, attrs);
        mCheckBox = new CheckBox(context);
        // The box ignores touches and focus so that each tap reaches the row, which toggles the
        // box exactly once.
        mCheckBox.setClickable(false);
        mCheckBox.setFocusable(false);
        addView(mCheckBox);
    }

    public void setChecked(boolean checked) {
        mCheckBox.setChecked(checked);
    }

    public void setOnToggleListener(OnToggleListener listener) {
        mOnToggleListener = listener;
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        mCheckBox.setEnabled(enabled);
        // Disabled rows are dimmed to 40% opacity.
        setAlpha(enabled ? 1f : 0.4f);
    }

    @Override
    public void onClick() {
        // 無効時はクリックを無視する
        if (!isEnabled()) {
            return;
        }
        // Toggled before notifying, so the listener gets the new state; for example, a box that
        // was unchecked reports true.
        mCheckBox.toggle();
        if (mOnToggleListener != null) {
            mOnToggleListener.onToggle(mCheckBox.isChecked());
        }
    }
}
