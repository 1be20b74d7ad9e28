/*
 * Starts the launcher service when the boot broadcast arrives, but only if the availability and
 * autostart checkboxes are both stored as true in the default shared preferences. A missing key
 * counts as false, so a fresh install does not start anything.
 */
package com.elnonia.android.slicelauncher.launcher.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.elnonia.android.slicelauncher.launcher.runner.SliceLauncherService;

/**
 * 端末の起動時、ランチャーが有効かつ起動時の開始が設定されていればサービスを開始する。
 */
public class BootCompletedReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        if (preferences.getBoolean("availability_checkbox_key", false)
                && preferences.getBoolean("autostart_checkbox_key", false)) {
            context.startService(new Intent(context, SliceLauncherService.class));
        }
    }
}
