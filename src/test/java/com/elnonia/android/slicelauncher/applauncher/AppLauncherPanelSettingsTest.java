/*
 * Checks how AppLauncherPanelSettings reads and writes a custom panel's parameter rows through
 * ContentProviderAssistant. One test writes rows in the first format by hand and checks that
 * building the settings object upgrades them in place. The other test adds, reorders and removes
 * launchable items and checks the "item_id" row that lists them.
 */
package com.elnonia.android.slicelauncher.applauncher;

import android.content.ComponentName;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import com.elnonia.android.slicelauncher.launcher.provider.ContentProviderAssistant;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import static com.elnonia.android.slicelauncher.LauncherTestSupport.*;
import static org.junit.Assert.*;

@RunWith(RobolectricTestRunner.class)
public class AppLauncherPanelSettingsTest {

    /**
     * Writes a raw parameter row, bypassing AppLauncherPanelSettings, so a test can set up data in
     * an older format.
     */
    private static void putParam(Uri uri, String name, String value) {
        ContentValues values = new ContentValues();
        values.put("param_name", name);
        values.put("param", value);
        ContentProviderAssistant.insertCustomPanelParam(app(), uri, values);
    }

    /**
     * Returns the "param" column of the first matching row, or null when there is none.
     */
    private static String param(Uri uri, String name) {
        Cursor cursor = ContentProviderAssistant.getCustomPanelParam(app(), uri, name);
        String value = cursor.moveToFirst() ? cursor.getString(cursor.getColumnIndex("param")) : null;
        cursor.close();
        return value;
    }

    private static List<String> ids(AppLauncherPanelSettings settings) {
        List<String> ids = new ArrayList<>();
        for (LaunchableItem item : settings.getLaunchableItemList(app())) {
            ids.add(item.getId());
        }
        return ids;
    }

    /**
     * In the first format each item is one "package:class" row, numbered item_1, item_2 and so on.
     */
    @Test
    public void version1FormatIsUpgraded() {
        Uri uri = addCustomPanel("old");
        putParam(uri, "item_1", "org.example.alpha:org.example.alpha.Main");
        putParam(uri, "item_2", "org.example.bravo:org.example.bravo.Main");
        putParam(uri, "launcher_mode", "2");
        putParam(uri, "history_count", "15");
        putParam(uri, "table_columns", "4");

        // Building the settings object triggers the upgrade; the asserts below show its results.
        AppLauncherPanelSettings settings = new AppLauncherPanelSettings(uri, app());

        List<LaunchableItem> items = settings.getLaunchableItemList(app());
        assertEquals(2, items.size());
        assertEquals(new ComponentName("org.example.alpha", "org.example.alpha.Main"),
                ((ApplicationLink) items.get(0)).getComponentName());
        assertEquals(new ComponentName("org.example.bravo", "org.example.bravo.Main"),
                ((ApplicationLink) items.get(1)).getComponentName());
        assertNull(param(uri, "item_1"));
        // The stored "2" reads back as CUSTOM_APP; history stays 15, and table columns stored as 4
        // read back as 2.
        assertEquals(AppLauncherPanelSettings.CUSTOM_APP, settings.getLauncherMode(app()));
        assertEquals(15, settings.getHistoryCount(app()));
        assertEquals(2, settings.getTableColumns(app()));
        assertEquals("3", param(uri, "format_version"));
        Cursor cursor = ContentProviderAssistant.getCustomPanelParam(app(), uri, "launcher_mode");
        cursor.moveToFirst();
        // The upgrade rewrites launcher_mode as an integer, not a string, so a raw cursor reports
        // FIELD_TYPE_INTEGER.
        assertEquals(Cursor.FIELD_TYPE_INTEGER, cursor.getType(cursor.getColumnIndex("param")));
        cursor.close();

        // an upgraded panel is left as it is
        settings.setTableColumns(4, app());
        // A fresh settings object reads back the 4 just written instead of converting it again, so
        // the upgrade runs only while format_version is below 3.
        assertEquals(4, new AppLauncherPanelSettings(uri, app()).getTableColumns(app()));
    }

    @Test
    public void itemIdListAndOrder() {
        Uri uri = addCustomPanel("panel");
        AppLauncherPanelSettings settings = new AppLauncherPanelSettings(uri, app());
        for (String name : new String[]{"a", "b", "c"}) {
            settings.addLaunchableItem(new ApplicationLink(name, null, new ComponentName("org.example", name), app()), app());
        }
        List<String> ids = ids(settings);
        String a = ids.get(0), b = ids.get(1), c = ids.get(2);
        // Item ids are kept in insertion order in one row written as "<a,b,c>".
        assertEquals("<" + a + "," + b + "," + c + ">", param(uri, "item_id"));

        ApplicationLink again = new ApplicationLink("a", null, new ComponentName("org.example", "a"), app());
        again.setId(a);
        // Adding an item whose id is already listed leaves the count at 3.
        settings.addLaunchableItem(again, app());
        assertEquals(3, ids(settings).size());

        assertEquals(1, settings.getLaunchableItemOrder(b, app()));
        // A null id has order -1.
        assertEquals(-1, settings.getLaunchableItemOrder(null, app()));
        // An order past the end, here 10, moves a to the last place; -1 leaves the list unchanged;
        // 0 moves a back to the front.
        settings.setLaunchableItemOrder(a, 10, app());
        assertEquals(List.of(b, c, a), ids(settings));
        settings.setLaunchableItemOrder(a, -1, app());
        assertEquals(List.of(b, c, a), ids(settings));
        settings.setLaunchableItemOrder(a, 0, app());
        assertEquals(List.of(a, b, c), ids(settings));

        settings.removeLaunchableItem(b, app());
        // Removing b drops it from the id list and deletes its "item_<id>_app" row.
        assertEquals("<" + a + "," + c + ">", param(uri, "item_id"));
        assertNull(param(uri, "item_" + b + "_app"));
        assertEquals("a", settings.getLaunchableItemList(app()).get(0).getLabel());
    }
}
