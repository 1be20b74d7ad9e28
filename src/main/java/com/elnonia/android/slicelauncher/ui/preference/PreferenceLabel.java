/*
 * Creates a bold section heading with 16dp padding on three sides and a quarter of that below, so
 * it sits close to the row it titles.
 */
package com.elnonia.android.slicelauncher.ui.preference;

import android.content.Context;
import android.graphics.Typeface;
import android.widget.TextView;

/**
 * 設定行の上に置く見出し。
 */
public class PreferenceLabel extends TextView {

    public PreferenceLabel(Context context) {
        super(context);
        int padding = (int) (16 * getResources().getDisplayMetrics().density);
        setPadding(padding, padding, padding, padding / 4);
        setTypeface(Typeface.DEFAULT_BOLD);
    }
}
