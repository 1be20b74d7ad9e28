/*
 * Manages one service, given by its class, for a caller that can start it, bind to it, unbind from
 * it and stop it. The inner LocalServiceConnection shares the outer fields. It sets mService and
 * mBound when the system delivers the binder, and it forwards connect and disconnect events to the
 * listener. getService returns null until a connection has arrived after bind.
 */
package com.elnonia.android.slicelauncher.launcher.binder;

import android.app.ActivityManager;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;

import java.util.List;

public class ServiceConnector {

    private Class<?> mServiceClass;
    private Service mService;
    private LocalServiceConnection mServiceConnection;
    /**
     * Set from bindService's result and set again when the connection arrives. Only unbind clears
     * it, so a disconnect alone leaves it true.
     */
    private boolean mBound;


    public ServiceConnector(Class<?> serviceClass, ServiceConnectionListener listener) {
        mServiceClass = serviceClass;
        mServiceConnection = new LocalServiceConnection();
        mServiceConnection.setServiceConnectionListener(listener);
    }


    /**
     * サービス開始
     */
    public void start(Context context) {
        context.startService(new Intent(context, mServiceClass));
    }

    /**
     * サービス終了
     */
    public void stop(Context context) {
        // Unbinding first matters because a service that still has a BIND_AUTO_CREATE binding is
        // not destroyed by stopService alone.
        if(isBound())
            unbind(context);
        context.stopService(new Intent(context, mServiceClass));
    }

    /**
     * サービスへ接続
     */
    public void bind(Context context) {
        if(!isBound()) {
            Intent i = new Intent(context, mServiceClass);
            // A true result only means the bind request was accepted. The service object comes
            // later through onServiceConnected.
            mBound = context.bindService(i, mServiceConnection, Context.BIND_AUTO_CREATE);
        }
    }

    /**
     * サービスへの接続を解除
     */
    public void unbind(Context context) {
        if(isBound()) {
            context.unbindService(mServiceConnection);
            mBound = false;
        }
    }

    public boolean isBound() {
        return mBound;
    }

    /**
     * Null until the first onServiceConnected callback.
     */
    public Service getService() {
        return mService;
    }


    /**
     * サービス稼働状態取得
     */
    public boolean isServiceRunning(Context context) {
        //アクティビティマネージャーから稼働しているサービスの一覧を取得
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // Integer.MAX_VALUE as the limit asks for every running service the system reports.
        List<ActivityManager.RunningServiceInfo> runningServiceInfoList = am.getRunningServices(Integer.MAX_VALUE);

        for (ActivityManager.RunningServiceInfo runningServiceInfo : runningServiceInfoList) {
            if(mServiceClass.getCanonicalName().equals(runningServiceInfo.service.getClassName()))
                return true;
        }
        return false;
    }




    class LocalServiceConnection implements ServiceConnection {

        private ServiceConnectionListener mServiceConnectionListener;


        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // The cast requires the bound service's onBind to return a ServiceBinder; any other
            // binder type throws ClassCastException here.
            ServiceBinder binder = (ServiceBinder) service;
            mService = binder.getService();
            mBound = true;
            if(mServiceConnectionListener != null)
                mServiceConnectionListener.onServiceConnected(mService);
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // 接続は残っているので、mBoundはunbindまで保持する
            if(mServiceConnectionListener != null)
                mServiceConnectionListener.onServiceDisconnected();
        }


        public void setServiceConnectionListener(ServiceConnectionListener listener) {
            mServiceConnectionListener = listener;
        }
    }

}
