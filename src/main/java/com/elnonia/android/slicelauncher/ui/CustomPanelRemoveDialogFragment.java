/*
 * Asks the user to confirm removing a custom panel and, on OK, reports that panel's id back to the
 * fragment that opened the dialog. newInstance stores the id in the fragment arguments and records
 * the caller as target fragment. onCreateDialog builds the alert, and the positive button reads
 * the id back and passes it to the target's onActivityResult.
 */
package com.elnonia.android.slicelauncher.ui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;

import com.elnonia.android.slicelauncher_beta.R;

public class CustomPanelRemoveDialogFragment extends DialogFragment {

    /**
     * Serves as the key both in the argument bundle and in the result intent's extras.
     */
    public static final String KEY_CUSTOM_PANEL_ID = "customPanelId";

    public static final int REQUEST_CODE = 0;
    public static final int RESULT_CODE_OK = 0;

    /**
     * Keeping the id in the arguments bundle rather than a field lets it survive the framework
     * recreating the fragment.
     */
    public static CustomPanelRemoveDialogFragment newInstance(Fragment fragment,
                                                              long customPanelId) {
        CustomPanelRemoveDialogFragment customPanelRemoveDialogFragment
                = new CustomPanelRemoveDialogFragment();
        customPanelRemoveDialogFragment.setTargetFragment(fragment, REQUEST_CODE);
        Bundle args = new Bundle();
        args.putLong(KEY_CUSTOM_PANEL_ID, customPanelId);
        customPanelRemoveDialogFragment.setArguments(args);
        return customPanelRemoveDialogFragment;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(getString(R.string.custompanelremove_label));
        builder.setMessage(getString(R.string.custompanelremove_summary));
        builder.setPositiveButton(getString(R.string.ok_label), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int which) {
                // The id is read from the arguments at click time, so it is the one supplied to
                // newInstance.
                long customPanelId = getArguments().getLong(KEY_CUSTOM_PANEL_ID);
                Intent intent = new Intent();
                intent.putExtra(KEY_CUSTOM_PANEL_ID, customPanelId);
                // The target is called directly, so a result is delivered only when the user
                // presses OK.
                getTargetFragment().onActivityResult(getTargetRequestCode(), RESULT_CODE_OK, intent);
            }
        });
        // With a null listener the button just dismisses the dialog, and the target gets no
        // callback.
        builder.setNegativeButton(getString(R.string.cancel_label), null);
        return builder.create();
    }
}
