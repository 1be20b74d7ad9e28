package com.elnonia.android.slicelauncher;

import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.support.v7.app.AppCompatActivity;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;

import com.elnonia.android.slicelauncher.applauncher.ApplicationDataHolder;
import com.elnonia.android.slicelauncher.launcher.frontend.ReferView;
import com.elnonia.android.slicelauncher.launcher.provider.custompanelinfo.CustomPanelInfo;
import com.elnonia.android.slicelauncher.launcher.provider.custompanelinfo.CustomPanelInfoRepository;
import com.elnonia.android.slicelauncher.launcher.provider.panelinfo.PanelInfo;
import com.elnonia.android.slicelauncher.launcher.provider.panelinfo.PanelInfoRepository;
import com.elnonia.android.slicelauncher.launcher.runner.SliceLauncherService;
import com.elnonia.android.slicelauncher.ui.SliceLauncherSettingActivity;
import com.elnonia.android.slicelauncher_beta.R;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowWindowManagerImpl;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** What the tests share: installed apps, a custom panel, the running service and a finger on a slot. */
public final class LauncherTestSupport {

    /**
     * Only static helpers live here, so there are no instances.
     */
    private LauncherTestSupport() {
    }

    public static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /**
     * Runs the main looper's tasks that are already due. It does not move the clock, so delayed
     * posts stay queued.
     */
    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Installs a package with one launcher activity labelled label. */
    public static ComponentName installApp(String packageName, String label) {
        // The package is installed before the activity is added, and the activity gets the same
        // label.
        PackageInfo packageInfo = new PackageInfo();
        packageInfo.packageName = packageName;
        packageInfo.applicationInfo = new ApplicationInfo();
        packageInfo.applicationInfo.packageName = packageName;
        packageInfo.applicationInfo.nonLocalizedLabel = label;
        shadowOf(app().getPackageManager()).installPackage(packageInfo);
        // The activity class is the package name plus ".Main", e.g. "org.example.alpha" gives
        // "org.example.alpha.Main".
        ComponentName componentName = new ComponentName(packageName, packageName + ".Main");
        shadowOf(app().getPackageManager()).addActivityIfNotPresent(componentName).nonLocalizedLabel = label;
        // Without a MAIN/LAUNCHER filter, a query for launcher activities would not find the app.
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(app().getPackageManager()).addIntentFilterForActivity(componentName, filter);
        return componentName;
    }

    /** Registers the built-in panel as the settings screen does and adds a custom panel of it. */
    public static Uri addCustomPanel(String label) {
        // The built-in panel is inserted only when it is missing, so a second call in one test
        // reuses the same PanelInfo row.
        PanelInfoRepository panels = new PanelInfoRepository(app());
        PanelInfo panelInfo = panels.get("com.elnonia.android.slicelauncher_beta",
                "com.elnonia.android.slicelauncher.applauncher.AppLauncherPanel");
        if (panelInfo == null) {
            panels.insert(new PanelInfo(0, "com.elnonia.android.slicelauncher.applauncher.AppLauncherPanel",
                    "com.elnonia.android.slicelauncher_beta", "", "AppLauncherPanel"));
            // Reads the row again so the id comes from the stored row.
            panelInfo = panels.get("com.elnonia.android.slicelauncher_beta",
                    "com.elnonia.android.slicelauncher.applauncher.AppLauncherPanel");
        }
        // AppLauncherPanelTest uses the last path segment of the returned Uri as a slot item id.
        return new CustomPanelInfoRepository(app()).insert(new CustomPanelInfo(0, label, panelInfo.getId()));
    }

    /** Android's part of startService: creates the service and runs onStartCommand, then lets it settle. */
    public static SliceLauncherService startService(Intent intent) throws InterruptedException {
        // Flags are 0 and the start id is 1.
        SliceLauncherService service = Robolectric.buildService(SliceLauncherService.class, intent)
                .create().startCommand(0, 1).get();
        // The service reads the apps on its own thread, and this join lets tests see the full
        // list.
        waitForAppList(service);
        return service;
    }

    /** Starts the app's launcher activity as the home screen does. */
    public static AppCompatActivity startApp() {
        Intent intent = app().getPackageManager().getLaunchIntentForPackage(app().getPackageName());
        // Fails if the manifest's launch intent stops pointing at the settings screen.
        assertEquals(SliceLauncherSettingActivity.class.getName(), intent.getComponent().getClassName());
        AppCompatActivity activity = Robolectric.buildActivity(SliceLauncherSettingActivity.class, intent).setup().get();
        idle();
        return activity;
    }

    /**
     * Turns the launcher on in the started app and does Android's part: runs the service from the intent the
     * toggle sent, hands its binder to bindService and lists it as running.
     */
    public static SliceLauncherService launcherOn(AppCompatActivity activity) throws InterruptedException {
        // The service is registered for bindService and listed as running before the toggle is
        // clicked. Whatever the click looks up therefore finds this instance.
        SliceLauncherService service = Robolectric.buildService(SliceLauncherService.class).create().get();
        ComponentName component = new ComponentName(app(), SliceLauncherService.class);
        shadowOf(app()).setComponentNameAndServiceForBindService(component, service.onBind(null));
        ActivityManager.RunningServiceInfo info = new ActivityManager.RunningServiceInfo();
        info.service = component;
        shadowOf((ActivityManager) app().getSystemService(Context.ACTIVITY_SERVICE))
                .setServices(Collections.singletonList(info));

        activity.findViewById(R.id.availability_checker).performClick();
        // The click only records a startService intent. It is delivered here by hand to the same
        // instance that bindService hands out.
        Intent intent = shadowOf(app()).getNextStartedService();
        assertEquals(component, intent.getComponent());
        service.onStartCommand(intent, 0, 1);
        waitForAppList(service);
        return service;
    }

    /** Waits for the service's background reading of the installed apps. */
    public static void waitForAppList(SliceLauncherService service) throws InterruptedException {
        // Private fields are read by name, so renaming mDataHolder or mThread breaks this only at
        // run time. The join has no timeout, and a null thread throws here.
        ApplicationDataHolder holder = ReflectionHelpers.getField(service, "mDataHolder");
        Thread thread = ReflectionHelpers.getField(holder, "mThread");
        thread.join();
        idle();
    }

    /**
     * Every view added to the window manager, in the order it was added.
     */
    public static List<View> windowViews() {
        WindowManager windowManager = (WindowManager) app().getSystemService(Context.WINDOW_SERVICE);
        return ((ShadowWindowManagerImpl) Shadow.extract(windowManager)).getViews();
    }

    public static List<ReferView> slotViews() {
        List<ReferView> slots = new ArrayList<>();
        for (View view : windowViews()) {
            if (view instanceof ReferView) {
                slots.add((ReferView) view);
            }
        }
        return slots;
    }

    /**
     * Returns null when no slot has that index.
     */
    public static ReferView slotView(int slotIndex) {
        for (ReferView view : slotViews()) {
            if (view.getSlotIndex() == slotIndex) {
                return view;
            }
        }
        return null;
    }

    public static void touch(View view, int action, float x, float y) {
        // Down and event times are 0 and metaState is 0. The event is recycled after dispatch, so
        // handlers must not keep it.
        MotionEvent event = MotionEvent.obtain(0, 0, action, x, y, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }

    /**
     * Puts a finger on the slot, waits waitMillis, slides to (x, y) and lifts it there.
     * Returns the activity the launcher started, or null.
     */
    public static Intent slideAndLift(View slot, long waitMillis, float x, float y) throws InterruptedException {
        // The finger goes down at (1, 1), inside the slot.
        touch(slot, MotionEvent.ACTION_DOWN, 1, 1);
        Thread.sleep(waitMillis); // SliceLauncherView times the delay by the wall clock
        // Also moves the looper clock by waitMillis, so posts timed by the looper and by the wall
        // clock both come due.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(waitMillis));
        touch(slot, MotionEvent.ACTION_MOVE, 1, 1);
        touch(slot, MotionEvent.ACTION_MOVE, x, y);
        Thread.sleep(150); // the panel's thread selects the item under the finger
        touch(slot, MotionEvent.ACTION_UP, x, y);
        idle();
        // Takes the oldest started activity not yet taken. Null means none was started since the
        // last one taken.
        return shadowOf(app()).getNextStartedActivity();
    }

    /** The views of a type under root, in layout order. */
    public static <T extends View> List<T> findAll(View root, Class<T> type) {
        // Depth first, with root before its children; the layout-order indexes in the tests rely
        // on this.
        List<T> found = new ArrayList<>();
        if (type.isInstance(root)) {
            found.add(type.cast(root));
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                found.addAll(findAll(((ViewGroup) root).getChildAt(i), type));
            }
        }
        return found;
    }

    /** The texts shown under root. */
    public static List<String> texts(View root) {
        List<String> texts = new ArrayList<>();
        for (TextView textView : findAll(root, TextView.class)) {
            texts.add(textView.getText().toString());
        }
        return texts;
    }

    /** Types text into the latest dialog's edit field and presses its OK button. */
    public static void enterInLatestDialog(String text) {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // Uses the dialog's first EditText and throws if there is none.
        findAll(dialog.getWindow().getDecorView(), EditText.class).get(0).setText(text);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    /** Picks an item of the latest list dialog. */
    public static void pickInLatestDialog(int index) {
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(index);
        idle();
    }

    /** Lets the screens' background tasks finish. */
    public static void waitFor(java.util.function.BooleanSupplier condition) throws InterruptedException {
        // At most 200 rounds of 10 ms, about 2 s. It returns quietly if the condition is still
        // false, so the caller's assertions must catch a timeout.
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            Thread.sleep(10);
            idle();
        }
    }
}
