/*
 * Holds the launcher's slot count, slot width, per-slot item ids and three feature flags, and
 * copies them to and from the default SharedPreferences. Both conversion methods first run update,
 * which upgrades the stored keys according to format_version, so reads and writes see the current
 * key layout.
 */
package com.elnonia.android.slicelauncher.launcher.setting;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import java.util.ArrayList;

public class SliceLauncherSettings {
	private static final int DEFAULT_SLOTNUMBER = 2;
	public static final int MIN_SLOTWIDTH_DIP = 2;
	public static final int MAX_SLOTWIDTH_DIP = 20;
	public static final int DEFAULT_SLOTWIDTH_DIP = 10;
	public static final int MAX_SLOTNUMBER = 8;

	public int formatVersion;
	public int slotNumber;
	public int slotWidth;
	/**
	 * The constructor always sizes this to MAX_SLOTNUMBER (8) entries, so indices 0..7 can be read
	 * and set; entries not otherwise set hold 0L, the same default read back when a stored key is
	 * missing.
	 */
	public ArrayList<Long> slotItems;
	public boolean vibrationEnabled;
	public boolean delayEnabled;
	public boolean notificationEnabled;

	public SliceLauncherSettings() {
		slotNumber = DEFAULT_SLOTNUMBER;
		slotWidth = DEFAULT_SLOTWIDTH_DIP;
		slotItems = new ArrayList<Long>(MAX_SLOTNUMBER);
		for (int i = 0; i < MAX_SLOTNUMBER; i++) {
			this.slotItems.add(0L);
		}
		vibrationEnabled = false;
		delayEnabled = false;
		notificationEnabled = true;
	}

	public void convertToPreferences(Context context) {
		update(context);

		SharedPreferences prefs = PreferenceManager
				.getDefaultSharedPreferences(context);
		SharedPreferences.Editor editor = prefs.edit();

		editor.putInt("slot_number", slotNumber);
		editor.putInt("slot_width", slotWidth);

		for (int i = 0; i < MAX_SLOTNUMBER; i++) {
			Long slotItemId = slotItems.get(i);
			// Keys are 1-based: list index 0 is stored as slotitem_1, and index 7 as slotitem_8.
			String prefsKey = "slotitem_"
					+ (i + 1);
			editor.putLong(prefsKey, slotItemId);
		}

		editor.putBoolean(
				"vibrationavailability_checkbox_key",
				vibrationEnabled);
		editor.putBoolean(
				"delayavailability_checkbox_key",
				delayEnabled);
		editor.putBoolean("notifyenable_checkbox_key",
				notificationEnabled);

		// commit writes synchronously, so a convertFromPreferences call made after this returns
		// reads these values.
		editor.commit();
	}

	public static SliceLauncherSettings convertFromPreferences(Context context) {
		update(context);

		SharedPreferences prefs = PreferenceManager
				.getDefaultSharedPreferences(context);
		SliceLauncherSettings settings = new SliceLauncherSettings();

		// The defaults for missing keys match the constructor's values, so an empty store yields
		// the same settings as new SliceLauncherSettings().
		settings.slotNumber = prefs.getInt(
				"slot_number",
				DEFAULT_SLOTNUMBER);
		settings.slotWidth = prefs.getInt(
				"slot_width",
				DEFAULT_SLOTWIDTH_DIP);
		for (int i = 0; i < MAX_SLOTNUMBER; i++) {
			String prefsKey = "slotitem_"
					+ String.valueOf(i + 1);
			settings.slotItems.set(i,
					prefs.getLong(prefsKey, 0L));
		}
		settings.vibrationEnabled = prefs.getBoolean(
				"vibrationavailability_checkbox_key",
				false);
		settings.delayEnabled = prefs.getBoolean(
				"delayavailability_checkbox_key",
				false);
		settings.notificationEnabled = prefs.getBoolean(
				"notifyenable_checkbox_key",
				true);

		return settings;
	}

	private static void update(Context context) {
		SharedPreferences prefs = PreferenceManager
				.getDefaultSharedPreferences(context);
		int version = prefs.getInt("format_version",
				0);

		// Migrations chain: a stored version 0 runs this step and the next one, ending at 2;
		// version 1 runs only the next one; version 2 or above runs neither. This step copies the
		// delay flag from its older key to the current key and deletes all slotitem keys, so slot
		// items read back as 0L.
		if (version < 1) {
			boolean delaySetting = prefs.getBoolean(
					"delayailability_checkbox_key", false);

			SharedPreferences.Editor editor = prefs.edit();
			editor.putBoolean(
					"delayavailability_checkbox_key",
					delaySetting);
			editor.remove("delayailability_checkbox_key");

			for (int i = 0; i < MAX_SLOTNUMBER; i++) {
				String prefsKey = "slotitem_"
						+ String.valueOf(i + 1);
				editor.remove(prefsKey);
			}

			editor.putInt("format_version", 1);
			editor.commit();
		}
		// Overwrites any stored slot width with the default, then records version 2.
		if (version <= 1) {
			SharedPreferences.Editor editor = prefs.edit();

			editor.putInt("slot_width", DEFAULT_SLOTWIDTH_DIP);

			editor.putInt("format_version", 2);
			editor.commit();
		}
	}
}
