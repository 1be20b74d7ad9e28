/*
 * Shows a value as the row title and edits it through LineEditDialog, keeping the last accepted
 * text in mValue so that the dialog opens prefilled with it.
 */
package com.elnonia.android.slicelauncher.ui.preference;

import android.content.Context;

import com.elnonia.android.slicelauncher.ui.LineEditDialog;

/**
 * 現在の値を表示する設定行。クリックで編集ダイアログを開き、
 * OnEditedListenerがtrueを返した場合だけ表示する値を更新する。
 */
public class EditTextPreferenceUI extends PreferenceUI {

    public interface OnEditedListener {
        boolean onEdited(String value);
    }

    private String mValue = "";
    private String mDialogTitle;
    private OnEditedListener mOnEditedListener;

    public EditTextPreferenceUI(Context context) {
        super(context);
    }

    @Override
    public void setText(String text) {
        // Kept apart from the title view so that the dialog gets the raw value.
        mValue = text;
        super.setText(text);
    }

    public void setDialogTitle(String title) {
        mDialogTitle = title;
    }

    public void setOnEditedListener(OnEditedListener listener) {
        mOnEditedListener = listener;
    }

    @Override
    public void onClick() {
        LineEditDialog.show(getContext(), mDialogTitle, mValue, new LineEditDialog.OnEditedListener() {
            @Override
            public void onEdited(String text) {
                // With no listener every edit is accepted; if the listener returns false, both the
                // title and the stored value stay unchanged.
                if (mOnEditedListener == null || mOnEditedListener.onEdited(text)) {
                    setText(text);
                }
            }
        });
    }
}
