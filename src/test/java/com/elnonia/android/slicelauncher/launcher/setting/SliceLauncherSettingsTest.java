/*
 * Checks how SliceLauncherSettings loads from and saves to the default shared preferences. One
 * test covers the defaults read from empty preferences. The other covers the stepwise format
 * upgrade from versions 0 and 1 to version 2 inside convertFromPreferences, followed by a save and
 * reload round trip.
 */
package com.elnonia.android.slicelauncher.launcher.setting;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static com.elnonia.android.slicelauncher.LauncherTestSupport.app;
import static org.junit.Assert.*;

@RunWith(RobolectricTestRunner.class)
public class SliceLauncherSettingsTest {

    @Test
    public void defaults() {
        // With no stored preferences every field takes its default value.
        SliceLauncherSettings settings = SliceLauncherSettings.convertFromPreferences(app());
        assertEquals(2, settings.slotNumber);
        assertEquals(SliceLauncherSettings.DEFAULT_SLOTWIDTH_DIP, settings.slotWidth);
        // slotItems always holds MAX_SLOTNUMBER entries whatever slotNumber is, and 0 in an entry
        // means an empty slot.
        assertEquals(SliceLauncherSettings.MAX_SLOTNUMBER, settings.slotItems.size());
        for (long item : settings.slotItems) {
            assertEquals(0, item);
        }
        assertFalse(settings.vibrationEnabled);
        assertFalse(settings.delayEnabled);
        assertTrue(settings.notificationEnabled);
    }

    @Test
    public void formatIsUpdatedFromVersions0And1() {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(app());
        // These keys are written with no format_version at all, which is what this test treats as
        // version 0.
        preferences.edit()
                .putBoolean("delayailability_checkbox_key", true)
                .putLong("slotitem_1", 5)
                .putInt("slot_width", 15)
                .commit();

        // version 0: the misspelt delay key is renamed, the slot items of old ids are dropped,
        // and on the same load the step from version 1 resets the width
        SliceLauncherSettings settings = SliceLauncherSettings.convertFromPreferences(app());
        assertTrue(settings.delayEnabled);
        assertFalse(preferences.contains("delayailability_checkbox_key"));
        // Preference slotitem_1 maps to list index 0; its old id 5 is dropped, leaving 0.
        assertEquals(0, (long) settings.slotItems.get(0));
        assertEquals(10, settings.slotWidth);
        // After the upgrade the current format version 2 is written back to the preferences.
        assertEquals(2, preferences.getInt("format_version", 0));

        // version 1: the width is reset to 10 dip
        preferences.edit().putInt("format_version", 1).putInt("slot_width", 15).commit();
        settings = SliceLauncherSettings.convertFromPreferences(app());
        assertEquals(10, settings.slotWidth);
        assertEquals(2, preferences.getInt("format_version", 0));

        // version 2 is current: saved values are read back as they are
        settings.slotWidth = 12;
        // List index 7 is saved under key slotitem_8, because the preference keys count slots from
        // 1.
        settings.slotItems.set(7, 9L);
        settings.convertToPreferences(app());
        settings = SliceLauncherSettings.convertFromPreferences(app());
        assertEquals(12, settings.slotWidth);
        assertEquals(9, (long) settings.slotItems.get(7));
        assertEquals(9, preferences.getLong("slotitem_8", 0));
    }
}
