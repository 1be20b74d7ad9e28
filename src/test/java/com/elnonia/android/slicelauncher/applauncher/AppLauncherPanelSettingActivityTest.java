/*
 * Opens the app launcher panel's settings screen for a new custom panel, works its list and text
 * preferences through their dialogs, and checks each value against a separate
 * AppLauncherPanelSettings for the same Uri. It also checks which preferences are shown for each
 * launcher mode and display mode.
 */
package com.elnonia.android.slicelauncher.applauncher;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

import com.elnonia.android.slicelauncher.ui.preference.EditTextPreferenceUI;
import com.elnonia.android.slicelauncher.ui.preference.ListPreferenceUI;
import com.elnonia.android.slicelauncher_beta.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import static com.elnonia.android.slicelauncher.LauncherTestSupport.*;
import static org.junit.Assert.*;

@RunWith(RobolectricTestRunner.class)
public class AppLauncherPanelSettingActivityTest {

    /**
     * Shared with DetailSettingActivityTest: passes the panel Uri under the "custompanel_uri"
     * extra and idles so the screen's posted work has run before the test reads it.
     */
    static <T extends Activity> T open(Class<T> screen, Uri customPanelUri) {
        Intent intent = new Intent(app(), screen).putExtra("custompanel_uri", customPanelUri);
        T activity = Robolectric.buildActivity(screen, intent).setup().get();
        idle();
        return activity;
    }

    @Test
    public void panelSettingsAreStored() {
        Uri uri = addCustomPanel("panel");
        AppLauncherPanelSettingActivity activity = open(AppLauncherPanelSettingActivity.class, uri);
        View root = activity.findViewById(R.id.app_launcher_setting_scroll);
        List<ListPreferenceUI> lists = findAll(root, ListPreferenceUI.class);
        // findAll walks depth-first, so the indexes follow layout order and must change if the
        // layout's preferences are reordered.
        ListPreferenceUI mode = lists.get(0), displayMode = lists.get(1), columns = lists.get(2), order = lists.get(3);
        EditTextPreferenceUI history = findAll(root, EditTextPreferenceUI.class).get(0);
        AppLauncherPanelSettings settings = new AppLauncherPanelSettings(uri, app());
        assertTrue(texts(root).contains("panel"));
        // In the starting state the columns preference is GONE, and the history and order
        // preferences are not shown.
        assertEquals(View.GONE, columns.getVisibility());
        assertFalse(history.isShown());
        assertFalse(order.isShown());

        mode.performClick();
        // The dialog item index equals the mode constant, so the test relies on the dialog's items
        // being ordered like the constants.
        pickInLatestDialog(AppLauncherPanelSettings.RECENT_APP);
        assertEquals(AppLauncherPanelSettings.RECENT_APP, settings.getLauncherMode(app()));
        assertTrue(history.isShown());
        assertFalse(order.isShown());

        // recent apps shown: 1 to 99
        history.performClick();
        // "0" is refused with the illegal-history toast.
        enterInLatestDialog("0");
        assertEquals(activity.getString(R.string.illegalhistorynumber_message), ShadowToast.getTextOfLatestToast());
        history.performClick();
        // "100" is refused as well: the count still reads 30 and there are now two toasts, one for
        // each refused entry, so 1 to 99 is the accepted range.
        enterInLatestDialog("100");
        assertEquals(30, settings.getHistoryCount(app()));
        assertEquals(2, ShadowToast.shownToastCount());
        history.performClick();
        enterInLatestDialog("99");
        assertEquals(99, settings.getHistoryCount(app()));
        assertTrue(texts(history).contains("99"));

        displayMode.performClick();
        pickInLatestDialog(AppLauncherPanelSettings.DISP_ICON);
        assertEquals(AppLauncherPanelSettings.DISP_ICON, settings.getDisplayMode(app()));
        assertEquals(View.VISIBLE, columns.getVisibility());
        columns.performClick();
        // Picking item 2 stores 3 columns.
        pickInLatestDialog(2);
        assertEquals(3, settings.getTableColumns(app()));

        mode.performClick();
        // Custom mode shows the order preference, and picking item 1 stores order 1.
        pickInLatestDialog(AppLauncherPanelSettings.CUSTOM_APP);
        assertTrue(order.isShown());
        order.performClick();
        pickInLatestDialog(1);
        assertEquals(1, settings.getCustomOrder(app()));
    }
}
