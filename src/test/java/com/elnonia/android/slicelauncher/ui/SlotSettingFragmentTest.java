/*
 * Opens the slot settings screen from the main settings row while the launcher is running. It
 * checks that the list and text-entry rows write to the default shared preferences, and that slot
 * changes reach the running service's slot views at once. One test covers hiding rows by slot
 * count, range and format checks on the width, and assigning and then clearing slot 1.
 */
package com.elnonia.android.slicelauncher.ui;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.WindowManager;

import com.elnonia.android.slicelauncher.ui.preference.EditTextPreferenceUI;
import com.elnonia.android.slicelauncher.ui.preference.ListPreferenceUI;
import com.elnonia.android.slicelauncher_beta.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import static com.elnonia.android.slicelauncher.LauncherTestSupport.*;
import static org.junit.Assert.*;

@RunWith(RobolectricTestRunner.class)
public class SlotSettingFragmentTest {

    @Test
    public void slotSettingsReachThePreferencesAndTheRunningService() throws Exception {
        // The last path segment of the returned Uri is the new panel's id. It is the value slot 1
        // must store once the panel is chosen.
        long panelId = Long.parseLong(addCustomPanel("panel").getLastPathSegment());
        AppCompatActivity activity = startApp();
        launcherOn(activity);
        activity.findViewById(R.id.slotsetting_clickedbase).performClick();
        idle();
        Fragment fragment = activity.getSupportFragmentManager().findFragmentById(R.id.main_container);
        assertTrue(fragment instanceof SlotSettingFragment);
        List<ListPreferenceUI> lists = findAll(fragment.getView(), ListPreferenceUI.class);
        EditTextPreferenceUI width = findAll(fragment.getView(), EditTextPreferenceUI.class).get(0);
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(app());

        // number of slots: the rows of the slots beyond it are hidden
        assertEquals(1 + 8, lists.size());
        assertEquals(View.VISIBLE, ((View) lists.get(2).getParent()).getVisibility());
        lists.get(0).performClick();
        // Choice index 0 stores a count of 1. The row of slot 2 (list index 2) must then be
        // hidden.
        pickInLatestDialog(0);
        assertEquals(1, preferences.getInt("slot_number", 0));
        assertEquals(View.GONE, ((View) lists.get(2).getParent()).getVisibility());

        // width in dip, 2 to 20
        width.performClick();
        enterInLatestDialog("50");
        assertEquals(activity.getString(R.string.illegalparameters_message), ShadowToast.getTextOfLatestToast());
        // 50 lies outside 2 to 20, so a toast appears and the width keeps its default of 10.
        assertEquals(10, preferences.getInt("slot_width", 10));
        // The toast is cleared so the next assertion sees a new toast for the non-numeric entry,
        // not this one.
        ShadowToast.reset();
        width.performClick();
        enterInLatestDialog("wide");
        assertEquals(activity.getString(R.string.illegalparameters_message), ShadowToast.getTextOfLatestToast());
        width.performClick();
        enterInLatestDialog("15");
        assertEquals(15, preferences.getInt("slot_width", 0));

        // slot 1 opens the custom panel; the running service shows its slot at once
        lists.get(1).performClick();
        pickInLatestDialog(1);
        assertEquals(panelId, preferences.getLong("slotitem_1", 0));
        idle();
        assertEquals(1, slotViews().size());
        // The window width is compared with the raw 15. This holds only where one dip equals one
        // pixel, as on Robolectric's default display.
        assertEquals(15, ((WindowManager.LayoutParams) slotView(0).getLayoutParams()).width);

        lists.get(1).performClick();
        // Choice 0 clears the slot and stores 0. The slot view is gone without another idle call.
        pickInLatestDialog(0);
        assertEquals(0, preferences.getLong("slotitem_1", -1));
        assertEquals(0, slotViews().size());
    }
}
