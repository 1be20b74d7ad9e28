/*
 * Binder base type that hands its client the bound Service instance.
 */
package com.elnonia.android.slicelauncher.launcher.binder;

import android.app.Service;
import android.os.Binder;

public abstract class ServiceBinder extends Binder {

    public abstract Service getService();

}
