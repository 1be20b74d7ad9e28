/*
 * Runs the launcher as a foreground service that places floating overlay windows on the screen.
 * The first start registers a screen on/off receiver, posts the notification, loads application
 * data, creates the central launcher view, adds two one-pixel measuring windows and then fills the
 * slot windows through applySettings. Later starts do nothing unless they ask to hide the central
 * view. applySettings keeps the slot list in step with the settings by adding, updating or
 * removing ReferView windows and subscribing them to the measuring views' layout listeners. Bound
 * clients in the same process reach this instance through convertBinder and call applySettings,
 * setViewVisible and the data-holder methods, which all need the first start to have finished.
 */
package com.elnonia.android.slicelauncher.launcher.runner;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.PixelFormat;
import android.os.IBinder;
import android.support.v7.app.NotificationCompat;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;

import com.elnonia.android.slicelauncher.applauncher.ApplicationDataHolder;
import com.elnonia.android.slicelauncher.launcher.binder.ServiceBinder;
import com.elnonia.android.slicelauncher.launcher.frontend.MeasureView;
import com.elnonia.android.slicelauncher.launcher.frontend.ReferView;
import com.elnonia.android.slicelauncher.launcher.frontend.SliceLauncherView;
import com.elnonia.android.slicelauncher.launcher.receiver.ScreenPowerReceiver;
import com.elnonia.android.slicelauncher.launcher.setting.SliceLauncherSettings;
import com.elnonia.android.slicelauncher.ui.SliceLauncherSettingActivity;
import com.elnonia.android.slicelauncher_beta.R;

import java.util.ArrayList;

public class SliceLauncherService extends Service {
    /**
     * Intent extra key read by onStartCommand; when the extra is absent the value 0 is used,
     * which, like REQUEST_SHOW, falls through to the normal start path.
     */
    public static final String REQUEST_TYPE = "requestType";
    public static final int REQUEST_SHOW = 1;
    public static final int REQUEST_HIDE = 2;

    /**
     * A single binder instance is handed to every client, and it returns this service object
     * directly.
     */
    private final IBinder mIBinder = new LocalBinder();
    private SliceLauncherView mCenterView;
    private MeasureView mWidthMeasureView;
    private MeasureView mHeightMeasureView;
    /**
     * One entry per possible slot, the list index being the slot index; a null entry means no
     * window is shown for that slot.
     */
    private ArrayList<ReferView> mViewSlot;
    private ScreenPowerReceiver mScreenPowerReceiver;
    private ApplicationDataHolder mDataHolder;
    /**
     * Last visibility given to setViewVisible; it applies only to the slot windows, not to the
     * measuring or central views.
     */
    private boolean mViewVisible;

    /*
     * Binderの実装
     */
    class LocalBinder extends ServiceBinder {
        /**
         * Returns the enclosing service, so a client that gets this binder in the same process can
         * call the service's public methods directly.
         */
        @Override
        public Service getService() {
            return SliceLauncherService.this;
        }
    }

    /*
     * Serviceの実装
     */
    @Override
    public IBinder onBind(final Intent intent) {
        return mIBinder;
    }

    /*
     * Serviceの実装
     */
    @Override
    public int onStartCommand(final Intent intent, final int flags, final int startId) {
        super.onStartCommand(intent, flags, startId);


        // A null intent skips request handling and goes straight to the initialization check
        // below.
        if (intent != null) {
            final int requestType = intent.getIntExtra(REQUEST_TYPE, 0);

            switch (requestType) {
                // 開放要求
                case REQUEST_HIDE:
                    // Hiding touches only the central view; if the service was never initialized
                    // nothing happens, and the request still returns START_STICKY without setting
                    // anything up.
                    if (mCenterView != null) {
                        mCenterView.hide();

                        try {   // 同じViewを複数回破棄しようとすると例外となる
                            final WindowManager windowManager = (WindowManager) getSystemService(WINDOW_SERVICE);
                            windowManager.removeView(mCenterView);
                        } catch (final java.lang.IllegalArgumentException e) {
                            /* 例外の場合は何もしない */
                        }

                    }

                    return START_STICKY;
            }
        }

        // 初期化済みの場合は重複して初期化させない
        if (mCenterView != null) {
            // A repeated start that is not a hide request leaves the existing views, receiver and
            // notification untouched.
            return START_NOT_STICKY;
        }

        // Settings are read once here and used both to choose the notification and for the first
        // applySettings call at the end.
        final SliceLauncherSettings settings = SliceLauncherSettings.convertFromPreferences(this);

        // スクリーンの電源on/offを検知するように登録
        final IntentFilter intentFilter = new IntentFilter(Intent.ACTION_SCREEN_ON);
        intentFilter.addAction(Intent.ACTION_SCREEN_OFF);
        mScreenPowerReceiver = new ScreenPowerReceiver();
        // The receiver is registered only on the first start; onDestroy unregisters it behind the
        // same mCenterView check, so the two stay paired.
        registerReceiver(mScreenPowerReceiver, intentFilter);

        // Notification生成
        final PendingIntent intentSlicesetting = PendingIntent.getActivity(this, 0, new Intent(this, SliceLauncherSettingActivity.class), 0);
        // 通知が無効の場合は空のNotificationを使う
        @SuppressWarnings("deprecation")
        final Notification notification = settings.notificationEnabled ?
                    new NotificationCompat.Builder(this)
                            .setContentTitle(getString(R.string.app_name))  // <ApplicationName>
                            .setContentText(getString(R.string.running_message))    // <Notification>
                            .setContentIntent(intentSlicesetting)
                            .setTicker(getString(R.string.running_message))
                            .setSmallIcon(R.drawable.ic_notification)
                            .setWhen(System.currentTimeMillis())
                            .build()  // Notification設定
                :
                    new Notification();

        // R.string.app_name doubles as the notification id; onDestroy cancels with the same id.
        startForeground(R.string.app_name, notification);   // service開始

        // アプリ情報の読み込み
        mDataHolder = new ApplicationDataHolder();
        // Application info is loaded before the central view is built, because the view receives
        // this holder.
        mDataHolder.resolveAppInfoResources(this);

        // ディスプレイに追加するView群のGenerate
        final WindowManager windowManager = (WindowManager) getSystemService(WINDOW_SERVICE);

        // The central view is only created here and not added to the window manager; each slot
        // view created later gets a reference to it.
        mCenterView = new SliceLauncherView(this, mDataHolder);

        // 幅測定用View設定
        mWidthMeasureView = new MeasureView(this, MeasureView.TYPE_WIDTH);
        // A full-width, one-pixel-tall window for measuring width; it takes neither focus nor
        // touches, so it does not get in the way of the screen beneath.
        final WindowManager.LayoutParams paramsW = new WindowManager.LayoutParams(
                WindowManager.LayoutParams.MATCH_PARENT,
                1,
                WindowManager.LayoutParams.TYPE_SYSTEM_ALERT,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                        | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE,
                PixelFormat.TRANSLUCENT);
        paramsW.gravity = Gravity.TOP | Gravity.LEFT;
        windowManager.addView(mWidthMeasureView, paramsW);

        // スクリーン高測定用View設定
        mHeightMeasureView = new MeasureView(this, MeasureView.TYPE_HEIGHT);
        // The counterpart of the width window: one pixel wide and full height, to measure the
        // screen height.
        final WindowManager.LayoutParams paramsH = new WindowManager.LayoutParams(
                1,
                WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.TYPE_SYSTEM_ALERT,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                        | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE,
                PixelFormat.TRANSLUCENT);
        paramsH.gravity = Gravity.TOP | Gravity.LEFT;
        windowManager.addView(mHeightMeasureView, paramsH);

        // View枠生成
        mViewSlot = new ArrayList<ReferView>();
        // Filled with nulls so get(i) and set(i, ...) in applySettings are valid for every index
        // below MAX_SLOTNUMBER.
        for (int i=0; i<SliceLauncherSettings.MAX_SLOTNUMBER; ++i) {
            mViewSlot.add(null);
        }

        // 生成後の設定を反映
        applySettings(settings, false);

        // With START_STICKY the system may recreate the service after killing it and call this
        // with a null intent, which then runs this initialization again.
        return START_STICKY;
    }

    /*
     * Serviceの実装
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        // 初期化前に破棄された場合は開放するものがない
        if (mCenterView == null) {
            return;
        }
        unregisterReceiver(mScreenPowerReceiver);
        // Notificationの開放
        final NotificationManager notificationManager = (NotificationManager)getSystemService(NOTIFICATION_SERVICE);
        // Uses the same id that was given to startForeground on the first start.
        notificationManager.cancel(R.string.app_name);

        final WindowManager windowManager = (WindowManager)getSystemService(WINDOW_SERVICE);
        // Only the slot windows still present are removed; empty slots are null and skipped.
        for (final View view : mViewSlot) {
            if (view != null) {
                windowManager.removeView(view);
            }
        }
        // 測定用Viewの開放
        windowManager.removeView(mWidthMeasureView);
        windowManager.removeView(mHeightMeasureView);
    }

    public void updateDataHolder(final String packageName) {
        // Refreshes the cached info for one package; mDataHolder stays null until the first start,
        // so this and removeFromDataHolder need the service to be initialized.
        mDataHolder.resolveAppInfoResources(this, packageName);
    }

    public void removeFromDataHolder(final String packageName) {
        mDataHolder.removeAppInfoResources(this, packageName);
    }

    /**
     * Activityに対してServiceをバインドするためのWrapMethod
     * @param binder IBinder
     * @return Myself
     */
    public static SliceLauncherService convertBinder(final IBinder binder) {
        // The cast holds only for the binder returned by this service's onBind in the same
        // process; any other IBinder causes a ClassCastException.
        final LocalBinder localBinder = (LocalBinder)binder;
        return (SliceLauncherService)localBinder.getService();
    }

    /*
     * スライスバーの設定を反映させる
     */
    public void applySettings(final SliceLauncherSettings settings, final boolean viewVisible) {
        // Both measuring windows and the slot list must already exist, so this may only run after
        // onStartCommand has finished its first-start setup.
        final WindowManager windowManager = (WindowManager)getSystemService(WINDOW_SERVICE);

        // 測定用Viewのレイアウト更新
        mWidthMeasureView.requestLayout();
        mHeightMeasureView.requestLayout();

        // 存在しているViewに対する変更(幅、スロットインデックスなど)と、Disabledされたスロット開放の処理
        final float scale = getResources().getDisplayMetrics().density;
        for (int i=0; i<SliceLauncherSettings.MAX_SLOTNUMBER; ++i) {
            // 0の場合はDisabled
            final long value = settings.slotItems.get(i);
            final ReferView view = mViewSlot.get(i);

            // A slot is disabled when its item is 0 or its index is at or past slotNumber: with
            // slotNumber 3, indices 0, 1 and 2 stay, and index 3 and above are cleared even if
            // they hold an item.
            if (value == 0 || settings.slotNumber < (i+1)) {
                if (view != null) {
                    // 不要になったViewの削除
                    mWidthMeasureView.removeOnScreenLayoutChangedListener(view);
                    mHeightMeasureView.removeOnScreenLayoutChangedListener(view);
                    windowManager.removeView(view);
                    mViewSlot.set(i, null);
                }
            } else if (view != null) {
                // 既存のViewの更新
                view.setWidth((int)(settings.slotWidth * scale));
                // An existing window is reused and only gets its new width, index and total slot
                // count, without being removed and added again.
                view.setSlotIndex(i);
                view.setAllSlotIndex(settings.slotNumber);
            } else {
                // 新規のViewを追加
                final ReferView referView = new ReferView(this, mCenterView, (int)(settings.slotWidth * scale), i, settings.slotNumber);
                mViewSlot.set(i, referView);
                // 移動先通知用ListenerにViewを追加
                mWidthMeasureView.addOnScreenLayoutChangedListener(referView);
                mHeightMeasureView.addOnScreenLayoutChangedListener(referView);

                // LayoutParamsの設定
                final WindowManager.LayoutParams params = new WindowManager.LayoutParams(
                        10, 10,
                        WindowManager.LayoutParams.TYPE_SYSTEM_ALERT,
                        WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
                                | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                                | WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH,
                        PixelFormat.TRANSLUCENT);
                params.gravity = Gravity.LEFT | Gravity.TOP;

                // Viewの追加
                windowManager.addView(referView, params);
            }
        }

        // Viewの可視を初期化
        setViewVisible(viewVisible);
    }

    /**
     * Applies the flag to every slot window that exists now; because applySettings ends by calling
     * this, windows it creates take the visibility given to that call.
     */
    public void setViewVisible(final boolean visible) {
        mViewVisible = visible;
        for (final ReferView referView : mViewSlot) {
            if (referView != null) {
                referView.setVisible(mViewVisible);
            }
        }
    }
}
