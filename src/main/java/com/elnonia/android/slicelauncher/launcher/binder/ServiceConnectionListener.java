/*
 * Callback pair reporting when a bound Service becomes available or is lost.
 */
package com.elnonia.android.slicelauncher.launcher.binder;

import android.app.Service;

public interface ServiceConnectionListener {

    void onServiceConnected(Service service);

    void onServiceDisconnected();

}
