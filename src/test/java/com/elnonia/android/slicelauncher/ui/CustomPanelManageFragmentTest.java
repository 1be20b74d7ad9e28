/*
 * Drives the custom panel management screen from a started app through its options menu, list rows
 * and dialogs. It checks the stored custom panels through CustomPanelInfoRepository and the
 * started activities through Robolectric shadows. One test runs a single sequence: add, refuse bad
 * names, enforce the limit of seven, rename, open settings and remove. Later steps therefore
 * depend on the panels created earlier, and removing a panel must also clear a slot that points to
 * it.
 */
package com.elnonia.android.slicelauncher.ui;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ListView;

import com.elnonia.android.slicelauncher.applauncher.AppLauncherPanelSettingActivity;
import com.elnonia.android.slicelauncher.launcher.provider.custompanelinfo.CustomPanelInfoRepository;
import com.elnonia.android.slicelauncher_beta.PanelProviderContract;
import com.elnonia.android.slicelauncher_beta.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import static com.elnonia.android.slicelauncher.LauncherTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class CustomPanelManageFragmentTest {

    private AppCompatActivity mActivity;
    private Fragment mFragment;

    /** The options menu's add action, then the built-in panel in the panel dialog. */
    private void add() {
        // Clicks the options menu item with id 0, lets the dialog appear, then picks its first
        // entry.
        shadowOf(mActivity).clickMenuItem(0);
        idle();
        pickInLatestDialog(0);
    }

    /** Clicks row position of the list, then the edit at which. */
    private void edit(int position, int which) {
        ListView listView = (ListView) mFragment.getView().findViewById(R.id.custompanellist_listview);
        // Builds the row view through the adapter and clicks it directly, so the row view must
        // carry its own click handling rather than the ListView's item listener.
        listView.getAdapter().getView(position, null, listView).performClick();
        idle();
        pickInLatestDialog(which);
    }

    private void assertToast(int message) {
        assertEquals(mActivity.getString(message), ShadowToast.getTextOfLatestToast());
        // Clearing after each check keeps an old toast from satisfying a later assertion.
        ShadowToast.reset();
    }

    @Test
    public void customPanelsAreAddedRenamedEditedAndRemoved() {
        mActivity = startApp();
        // Clicking this view swaps the management fragment into main_container, where the lookup
        // below finds it.
        mActivity.findViewById(R.id.custompanelmanage_clickedbase).performClick();
        idle();
        mFragment = mActivity.getSupportFragmentManager().findFragmentById(R.id.main_container);
        assertTrue(mFragment instanceof CustomPanelManageFragment);
        assertEquals(View.VISIBLE, mFragment.getView().findViewById(R.id.noitemnotice_textview).getVisibility());
        CustomPanelInfoRepository repository = new CustomPanelInfoRepository(app());

        // the name dialog offers the first free default name; a new panel opens its settings
        add();
        // Accepting the offered name stores a panel called "Custom panel" and starts its settings
        // activity with the new panel's URI.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        long firstId = repository.get("Custom panel").getId();
        Intent settings = shadowOf(mActivity).getNextStartedActivity();
        assertEquals(AppLauncherPanelSettingActivity.class.getName(), settings.getComponent().getClassName());
        assertEquals(Uri.parse(PanelProviderContract.CONTENT_CUSTOMPANELS_URI + "/" + firstId),
                settings.getParcelableExtra("custompanel_uri"));
        assertEquals(View.GONE, mFragment.getView().findViewById(R.id.noitemnotice_textview).getVisibility());

        // an empty name and a taken name are refused
        add();
        enterInLatestDialog("");
        assertToast(R.string.illegalsettingname_message);
        add();
        enterInLatestDialog("Custom panel");
        assertToast(R.string.existssettingname_message);
        // Neither refused name added a panel, so only the first one exists.
        assertEquals(1, repository.getAll().size());

        // seven at most
        for (int i = 1; i < 7; i++) {
            add();
            enterInLatestDialog("Panel " + i);
        }
        assertEquals(7, repository.getAll().size());
        shadowOf(mActivity).clickMenuItem(0);
        idle();
        assertToast(R.string.exceedednumbersettings_message);
        assertEquals(7, repository.getAll().size());

        // rename: a taken name is refused
        edit(0, 0);
        enterInLatestDialog("Panel 1");
        assertToast(R.string.existssettingname_message);
        edit(0, 0);
        enterInLatestDialog("Renamed");
        assertEquals(firstId, repository.get("Renamed").getId());

        // edit settings opens the panel's settings screen
        edit(0, 1);
        assertEquals(Uri.parse(PanelProviderContract.CONTENT_CUSTOMPANELS_URI + "/" + firstId),
                shadowOf(mActivity).getNextStartedActivity().getParcelableExtra("custompanel_uri"));

        // remove after the confirmation; the slot that opened it is cleared
        PreferenceManager.getDefaultSharedPreferences(app()).edit().putLong("slotitem_1", firstId).commit();
        edit(0, 2);
        // The negative button cancels the removal, so the panel is still stored.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        assertNotNull(repository.get(firstId));
        edit(0, 2);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertNull(repository.get(firstId));
        assertEquals(0, PreferenceManager.getDefaultSharedPreferences(app()).getLong("slotitem_1", -1));
        assertEquals(6, repository.getAll().size());
    }
}
