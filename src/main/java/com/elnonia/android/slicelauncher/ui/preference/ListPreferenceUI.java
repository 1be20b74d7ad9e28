/*
 * Shows the chosen entry of a string list as the row title and opens a single-choice dialog on
 * click. Picking an entry closes the dialog, updates the shown text and then passes its index to
 * the listener.
 */
package com.elnonia.android.slicelauncher.ui.preference;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import java.util.ArrayList;

/**
 * 選択中の項目を表示する設定行。クリックで選択ダイアログを開き、選ばれた項目をOnSelectedListenerに通知する。
 */
public class ListPreferenceUI extends PreferenceUI {

    public interface OnSelectedListener {
        void onSelected(int selected);
    }

    private ArrayList<String> mChoices = new ArrayList<String>();
    private String mDialogTitle;
    /**
     * -1 means nothing is selected, and the dialog then opens with no item checked.
     */
    private int mSelection = -1;
    private OnSelectedListener mOnSelectedListener;

    public ListPreferenceUI(Context context) {
        super(context);
    }

    public void setChoices(ArrayList<String> choices) {
        // Keeps the caller's list itself, not a copy. Choices must be set before setSelection, or
        // the text is not updated.
        mChoices = choices;
    }

    public void setDialogTitle(String title) {
        mDialogTitle = title;
    }

    public void setOnSelectedListener(OnSelectedListener listener) {
        mOnSelectedListener = listener;
    }

    public void setSelection(int selection) {
        mSelection = selection;
        // An index out of range is still stored, but the shown text stays as it was.
        if (0 <= selection && selection < mChoices.size()) {
            setText(mChoices.get(selection));
        }
    }

    @Override
    public void onClick() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        builder.setTitle(mDialogTitle);
        builder.setSingleChoiceItems(mChoices.toArray(new String[mChoices.size()]), mSelection,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        setSelection(which);
                        if (mOnSelectedListener != null) {
                            mOnSelectedListener.onSelected(which);
                        }
                    }
                });
        builder.show();
    }
}
