/*
 * Forwards package install, update and removal broadcasts to a SliceLauncherService that is
 * already running, so it can refresh or drop its cached data for that package. Because it only
 * peeks for an existing binder, the broadcast is ignored whenever the service isn't running.
 */
package com.elnonia.android.slicelauncher.applauncher;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.IBinder;

import com.elnonia.android.slicelauncher.launcher.runner.SliceLauncherService;

public class ApplicationUpdateReceiver extends BroadcastReceiver {

    // サービス
    private SliceLauncherService mService;

    @Override
    public void onReceive(Context context, Intent intent) {
        Uri uri = intent.getData();

        // サービスの呼び出し
        mService = bind(context);
        if (mService == null) {
            // 何もせず終了する.
            return;
        }
        String action = intent.getAction();
        // During an update the platform also sends removal and added broadcasts flagged as
        // replacing; this branch filters them out so an updated package is refreshed once and
        // never dropped.
        if(intent.getBooleanExtra(Intent.EXTRA_REPLACING, false)) {
            // パッケージがアップデートされたことを検知
            // このパターンでは、onReceive()は PACKAGE_REPLACEDとPACKAGE_ADDEDで2回起動される.
            if(Intent.ACTION_PACKAGE_REPLACED.equals(intent.getAction())) {
                // The package data URI carries the package name as its scheme-specific part.
                updateDataHolder(uri.getSchemeSpecificPart());
            }
        } else if(action.equals(Intent.ACTION_PACKAGE_ADDED)) {
            // パッケージがインストールされたことを検知
            updateDataHolder(uri.getSchemeSpecificPart());
        } else if(action.equals(Intent.ACTION_PACKAGE_REMOVED)) {
            // パッケージが削除されたことを検知
            removeFromDataHolder(uri.getSchemeSpecificPart());
        }
    }

    private void updateDataHolder(String packageName) {
        if (mService != null) {
            mService.updateDataHolder(packageName);
        }
    }

    private void removeFromDataHolder(String packageName) {
        if (mService != null) {
            mService.removeFromDataHolder(packageName);
        }
    }

    // サービスをバインドする
    private SliceLauncherService bind(Context context) {

        Intent intent = new Intent(context, SliceLauncherService.class);
        // peekService returns a binder only for a service that is already running, since a
        // receiver cannot bind from onReceive; otherwise null.
        IBinder binder = this.peekService(context, intent);
        if (binder == null) {
            return null;
        }
        return SliceLauncherService.convertBinder(binder);
    }

}
