/*
 * Shows a titled dialog listing the given strings and returns it already displayed. The listener's
 * which argument is the tapped item's index in the list.
 */
package com.elnonia.android.slicelauncher.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import java.util.List;

public class PickDialog {

    public static AlertDialog show(Context context,
                                   String title,
                                   List<String> items,
                                   DialogInterface.OnClickListener listener) {
        // The list is copied to an array because setItems takes an array.
        String[] itemArray = new String[items.size()];
        items.toArray(itemArray);

        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(title);
        builder.setItems(itemArray, listener);
        // show both creates and displays the dialog.
        return builder.show();
    }

}
