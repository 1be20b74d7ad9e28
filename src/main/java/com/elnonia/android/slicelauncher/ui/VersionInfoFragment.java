/*
 * Builds an information dialog that shows the app name and the installed version name read from
 * the package manager, with one OK button that only closes it.
 */
package com.elnonia.android.slicelauncher.ui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

import com.elnonia.android.slicelauncher_beta.R;

public class VersionInfoFragment extends DialogFragment {

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        String versionName;
        try {
            versionName = getActivity().getPackageManager()
                    .getPackageInfo(getActivity().getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            // If the package lookup fails, an empty version string still lets the dialog be built.
            versionName = "";
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(getString(R.string.app_name));
        builder.setMessage(getString(R.string.versioninfo_message, versionName));
        builder.setPositiveButton(getString(R.string.ok_label), null);
        return builder.create();
    }
}
