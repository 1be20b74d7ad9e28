/*
 * Turns a screen-off broadcast into a hide request to the launcher service, sent through
 * startService as an intent extra. Any other action is ignored.
 */
package com.elnonia.android.slicelauncher.launcher.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.elnonia.android.slicelauncher.launcher.runner.SliceLauncherService;

/**
 * 画面がOFFになったとき、開いているパネルを閉じるようサービスに要求する。
 */
public class ScreenPowerReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        if (Intent.ACTION_SCREEN_OFF.equals(intent.getAction())) {
            Intent hideIntent = new Intent(context, SliceLauncherService.class);
            // Without this extra the intent would be the same as a plain start request.
            hideIntent.putExtra(SliceLauncherService.REQUEST_TYPE, SliceLauncherService.REQUEST_HIDE);
            context.startService(hideIntent);
        }
    }
}
