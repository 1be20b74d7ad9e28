/*
 * Shows a single-line text editor prefilled with a given string and passes the typed text to a
 * callback only when OK is pressed. Cancelling or dismissing reports nothing.
 */
package com.elnonia.android.slicelauncher.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.widget.EditText;

import com.elnonia.android.slicelauncher_beta.R;

public class LineEditDialog {

    public interface OnEditedListener {
        void onEdited(String text);
    }

    public static AlertDialog show(Context context,
                                   String title,
                                   String text,
                                   final OnEditedListener listener) {
        final EditText editText = new EditText(context);
        editText.setSingleLine();
        editText.setText(text);

        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(title);
        builder.setView(editText);
        builder.setPositiveButton(context.getString(R.string.ok_label), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int which) {
                // The text is read when OK is clicked, so the callback gets what the user typed,
                // not the initial value. A null listener would throw here.
                listener.onEdited(editText.getText().toString());
            }
        });
        builder.setNegativeButton(context.getString(R.string.cancel_label), null);
        return builder.show();
    }

}
