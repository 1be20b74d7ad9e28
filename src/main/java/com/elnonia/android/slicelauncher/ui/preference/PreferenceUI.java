/*
 * Lays out a clickable settings row as a horizontal LinearLayout with a weighted text column that
 * holds a title above a summary. Subclasses add widgets after it and override onClick to react to
 * taps, because the default click listener forwards each tap to onClick, which does nothing here.
 */
package com.elnonia.android.slicelauncher.ui.preference;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * 設定画面の1行。タイトルと概要を表示し、クリックされるとonClick()を呼ぶ。
 * レイアウトから生成した場合、タイトルと概要はandroid:title、android:summaryから取る。
 */
public class PreferenceUI extends LinearLayout {

    /**
     * The order matters: index 0 is read as the title and index 1 as the summary.
     */
    private static final int[] ATTRS = {android.R.attr.title, android.R.attr.summary};

    private TextView mTitleTextView;
    private TextView mSummaryTextView;

    public PreferenceUI(Context context) {
        this(context, null);
    }

    public PreferenceUI(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        // 16dp in pixels; at density 2 this gives 32px on the sides and 16px at the top and
        // bottom.
        int padding = (int) (16 * getResources().getDisplayMetrics().density);
        setPadding(padding, padding / 2, padding, padding / 2);
        setBackgroundResource(android.R.drawable.list_selector_background);

        LinearLayout textLinearLayout = new LinearLayout(context);
        textLinearLayout.setOrientation(VERTICAL);
        mTitleTextView = new TextView(context);
        mTitleTextView.setTextAppearance(context, android.R.style.TextAppearance_Medium);
        mSummaryTextView = new TextView(context);
        textLinearLayout.addView(mTitleTextView);
        textLinearLayout.addView(mSummaryTextView);
        // Width 0 with weight 1 lets the text column take the space that later widgets, such as a
        // checkbox, leave over.
        addView(textLinearLayout, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));

        // With null attrs, as from the one-argument constructor, both strings come back null and
        // the views show empty text.
        TypedArray typedArray = context.obtainStyledAttributes(attrs, ATTRS);
        mTitleTextView.setText(typedArray.getString(0));
        mSummaryTextView.setText(typedArray.getString(1));
        typedArray.recycle();

        // setOnClickListenerで別のリスナーを設定した場合はそちらに置き換わる
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                PreferenceUI.this.onClick();
            }
        });
    }

    public void setText(String text) {
        mTitleTextView.setText(text);
    }

    public void setSummary(String summary) {
        mSummaryTextView.setText(summary);
    }

    public void setSummaryVisible(boolean visible) {
        mSummaryTextView.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    /**
     * クリック時の処理。必要なサブクラスがオーバーライドする。
     */
    public void onClick() {
    }
}
