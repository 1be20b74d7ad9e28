/*
 * Opens the detail settings screen for a new custom panel and enters values into its size, alpha
 * and vertical-align preferences through their dialogs. It checks which values are stored, which
 * are refused with a toast and which are clamped, counting toasts across the whole test.
 */
package com.elnonia.android.slicelauncher.applauncher;

import android.net.Uri;
import android.view.View;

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
public class DetailSettingActivityTest {

    @Test
    public void sizesAreRefusedOutsideTheirRangeAndAlphaIsClamped() {
        Uri uri = addCustomPanel("panel");
        AppLauncherPanelSettings settings = new AppLauncherPanelSettings(uri, app());
        DetailSettingActivity activity = AppLauncherPanelSettingActivityTest.open(DetailSettingActivity.class, uri);
        View root = activity.findViewById(R.id.detail_setting_scroll);
        List<EditTextPreferenceUI> editors = findAll(root, EditTextPreferenceUI.class);
        // findAll returns editors in layout order, and the indexes below depend on it.
        EditTextPreferenceUI tableHeight = editors.get(0), tableLabel = editors.get(1),
                listHeight = editors.get(2), listLabel = editors.get(3), alpha = editors.get(4);
        // list display: only the list's sizes are shown
        assertFalse(tableHeight.isShown());
        assertTrue(listHeight.isShown());

        EditTextPreferenceUI[] sizes = {tableHeight, tableLabel, listHeight, listLabel};
        // For each size "0" and "1000" are refused and "999" is stored: 4 sizes with 2 refusals
        // each make 8 toasts.
        for (EditTextPreferenceUI size : sizes) {
            size.performClick();
            enterInLatestDialog("0");
            size.performClick();
            enterInLatestDialog("1000");
            size.performClick();
            enterInLatestDialog("999");
        }
        assertEquals(8, ShadowToast.shownToastCount());
        assertEquals(activity.getString(R.string.illegalparameters_message), ShadowToast.getTextOfLatestToast());
        assertEquals(999, settings.getTableItemHeightDip(app()));
        assertEquals(999, settings.getTableLabelDip(app()));
        assertEquals(999, settings.getListItemHeightDip(app()));
        assertEquals(999, settings.getListLabelDip(app()));

        alpha.performClick();
        // Alpha is clamped, not refused: 5 becomes 10 and 300 becomes 255, with no toast.
        enterInLatestDialog("5");
        assertEquals(10, settings.getAlphaValue(app()));
        alpha.performClick();
        enterInLatestDialog("300");
        assertEquals(255, settings.getAlphaValue(app()));
        alpha.performClick();
        // A non-number is refused: the value stays 255 and a ninth toast is shown.
        enterInLatestDialog("half");
        assertEquals(255, settings.getAlphaValue(app()));
        assertEquals(9, ShadowToast.shownToastCount());

        findAll(root, ListPreferenceUI.class).get(0).performClick();
        // The dialog item index equals the constant, so BOTTOM is both the item picked and the
        // value stored.
        pickInLatestDialog(AppLauncherPanelSettings.BOTTOM);
        assertEquals(AppLauncherPanelSettings.BOTTOM, settings.getVerticalAlign(app()));
    }
}
