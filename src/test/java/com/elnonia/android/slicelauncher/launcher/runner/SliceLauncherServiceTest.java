/*
 * Runs the slice launcher service under Robolectric and checks its foreground notification, the
 * placement of its slot windows, its reaction to screen-off and package broadcasts, and its start
 * on boot. The settingsWithSlots helper creates a fresh custom panel for each slot and returns
 * settings that are either saved before startService or passed to applySettings on a running
 * service. Window views and slot views are looked up through the shared test-support helpers.
 * Private fields of the service are read by reflection.
 */
package com.elnonia.android.slicelauncher.launcher.runner;

import android.app.Notification;
import android.content.ComponentName;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.WindowManager;

import com.elnonia.android.slicelauncher.applauncher.ApplicationDataHolder;
import com.elnonia.android.slicelauncher.launcher.frontend.ReferView;
import com.elnonia.android.slicelauncher.launcher.frontend.SliceLauncherView;
import com.elnonia.android.slicelauncher.launcher.setting.SliceLauncherSettings;
import com.elnonia.android.slicelauncher.panesystem.PaneManager;
import com.elnonia.android.slicelauncher_beta.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import static com.elnonia.android.slicelauncher.LauncherTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SliceLauncherServiceTest {

    /**
     * Takes the id from the new custom panel's URI, so ".../custompanels/4" gives 4.
     */
    private static long panelId(String label) {
        return Long.parseLong(addCustomPanel(label).getLastPathSegment());
    }

    /**
     * Starts from whatever settings are stored and fills the first slotNumber items with new
     * custom panels. Each call inserts new panels, so two calls never share ids, and items past
     * slotNumber keep their stored values.
     */
    private static SliceLauncherSettings settingsWithSlots(int slotNumber) {
        SliceLauncherSettings settings = SliceLauncherSettings.convertFromPreferences(app());
        settings.slotNumber = slotNumber;
        for (int i = 0; i < slotNumber; i++) {
            settings.slotItems.set(i, panelId("panel " + i));
        }
        return settings;
    }

    /**
     * Slot views are placed as window views, so their layout params are expected to be
     * WindowManager.LayoutParams; any other type would throw ClassCastException here.
     */
    private static WindowManager.LayoutParams place(ReferView view) {
        return (WindowManager.LayoutParams) view.getLayoutParams();
    }

    @Test
    public void notificationCarriesRunningMessageOrIsEmpty() throws Exception {
        SliceLauncherService service = startService(new Intent(app(), SliceLauncherService.class));
        Notification notification = shadowOf(service).getLastForegroundNotification();
        // The foreground notification's id is the R.string.app_name resource id itself.
        assertEquals(R.string.app_name, shadowOf(service).getLastForegroundNotificationId());
        assertEquals(app().getString(R.string.app_name), notification.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals(app().getString(R.string.running_message), notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertNotNull(notification.contentIntent);

        // onDestroy must take every view the service added back out of the window.
        service.onDestroy();
        assertTrue(windowViews().isEmpty());
        // With notifications turned off, the restarted service still posts a foreground
        // notification, but with no text and no content intent.
        PreferenceManager.getDefaultSharedPreferences(app()).edit().putBoolean("notifyenable_checkbox_key", false).commit();
        service = startService(new Intent(app(), SliceLauncherService.class));
        notification = shadowOf(service).getLastForegroundNotification();
        assertNull(notification.extras.getCharSequence(Notification.EXTRA_TEXT));
        assertNull(notification.contentIntent);
    }

    @Test
    public void slotsLieOnTheEdgesInRowsSizedBySettings() throws Exception {
        SliceLauncherSettings settings = settingsWithSlots(2);
        settings.slotWidth = 20;
        // Saved before startService so that the service reads a width of 20 dip when it starts.
        settings.convertToPreferences(app());
        SliceLauncherService service = startService(new Intent(app(), SliceLauncherService.class));

        int width = app().getResources().getDisplayMetrics().widthPixels;
        int height = app().getResources().getDisplayMetrics().heightPixels;
        // The dip width converted to pixels and truncated; at density 1.0 that is 20 px, which
        // puts the right slot at x = width - 20.
        int slotWidth = (int) (20 * app().getResources().getDisplayMetrics().density);
        assertEquals(2, slotViews().size());
        WindowManager.LayoutParams left = place(slotView(0));
        WindowManager.LayoutParams right = place(slotView(1));
        assertEquals(0, left.x);
        // With two slots there is one row: slot 0 lies on the left edge and slot 1 on the right
        // edge, each spanning the full height from y 0.
        assertEquals(width - slotWidth, right.x);
        assertEquals(slotWidth, left.width);
        assertEquals(slotWidth, right.width);
        assertEquals(0, left.y);
        assertEquals(height, left.height);
        assertEquals(height, right.height);

        // an odd number of slots takes as many rows as the next even number, for new and existing slots alike
        service.applySettings(settingsWithSlots(3), false);
        idle();
        assertEquals(3, slotViews().size());
        // Three slots are laid out like four, in two rows of height / 2; on an 800 px screen each
        // is 400 px high and slot 2 starts on the left at y 400.
        assertEquals(height / 2, place(slotView(0)).height);
        assertEquals(height / 2, place(slotView(1)).height);
        assertEquals(0, place(slotView(2)).x);
        assertEquals(height / 2, place(slotView(2)).y);

        // a slot without a custom panel gets no view
        SliceLauncherSettings oneSlot = settingsWithSlots(3);
        // Slot item 0 means the slot holds no custom panel.
        oneSlot.slotItems.set(1, 0L);
        service.applySettings(oneSlot, false);
        assertNull(slotView(1));
        assertEquals(2, slotViews().size());
    }

    @Test
    public void screenOffClosesTheOpenPanel() throws Exception {
        // An installed app gives the opened panel something to list.
        installApp("org.example.alpha", "Alpha");
        settingsWithSlots(1).convertToPreferences(app());
        SliceLauncherService service = startService(new Intent(app(), SliceLauncherService.class));
        ReferView slot = slotView(0);
        // The down is followed by a short sleep and idle before the move; the move from y 1 to y
        // 100 on the slot is what this test expects to open the panel.
        touch(slot, MotionEvent.ACTION_DOWN, 1, 1);
        Thread.sleep(10);
        idle();
        touch(slot, MotionEvent.ACTION_MOVE, 1, 100);
        SliceLauncherView panelView = ReflectionHelpers.getField(service, "mCenterView");
        assertTrue(windowViews().contains(panelView));
        assertTrue(((PaneManager) ReflectionHelpers.getField(panelView, "mPaneManager")).isRunning());

        // On screen-off the service asks for a hide by starting itself with REQUEST_HIDE.
        // Robolectric only records that start, so the recorded intent is handed to onStartCommand
        // by hand.
        app().sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        idle();
        Intent request = shadowOf(app()).getNextStartedService();
        assertEquals(SliceLauncherService.REQUEST_HIDE, request.getIntExtra(SliceLauncherService.REQUEST_TYPE, 0));
        service.onStartCommand(request, 0, 2);

        assertFalse(windowViews().contains(panelView));
        assertFalse(((PaneManager) ReflectionHelpers.getField(panelView, "mPaneManager")).isRunning());
    }

    @Test
    public void packageAddedAndRemovedUpdateTheAppList() throws Exception {
        SliceLauncherService service = startService(new Intent(app(), SliceLauncherService.class));
        ApplicationDataHolder holder = ReflectionHelpers.getField(service, "mDataHolder");
        ComponentName delta = installApp("org.example.delta", "Delta");
        // An app installed after the service started is absent from the holder until
        // updateDataHolder is called for its package.
        assertNull(holder.getAppInfoResources(delta));

        service.updateDataHolder("org.example.delta");
        waitForAppList(service);
        assertEquals("Delta", holder.getAppInfoResources(delta).labelText);

        service.removeFromDataHolder("org.example.delta");
        waitForAppList(service);
        assertNull(holder.getAppInfoResources(delta));
        // Removing one package leaves the other entries, such as this app's own settings activity,
        // in place.
        assertNotNull(holder.getAppInfoResources(new ComponentName(app(),
                "com.elnonia.android.slicelauncher.ui.SliceLauncherSettingActivity")));
    }

    @Test
    public void bootStartsTheServiceOnlyWhenEnabledAndAutostartOn() {
        Intent boot = new Intent(Intent.ACTION_BOOT_COMPLETED);
        // Availability alone must not start the service; the next case has autostart alone, and
        // only the last case with both on expects a start.
        PreferenceManager.getDefaultSharedPreferences(app()).edit()
                .putBoolean("availability_checkbox_key", true).commit();
        app().sendBroadcast(boot);
        idle();
        // getNextStartedService takes recorded starts off a queue, so null here means the boot
        // broadcast started nothing.
        assertNull(shadowOf(app()).getNextStartedService());

        PreferenceManager.getDefaultSharedPreferences(app()).edit()
                .putBoolean("availability_checkbox_key", false)
                .putBoolean("autostart_checkbox_key", true).commit();
        app().sendBroadcast(boot);
        idle();
        assertNull(shadowOf(app()).getNextStartedService());

        PreferenceManager.getDefaultSharedPreferences(app()).edit()
                .putBoolean("availability_checkbox_key", true).commit();
        app().sendBroadcast(boot);
        idle();
        assertEquals(SliceLauncherService.class.getName(),
                shadowOf(app()).getNextStartedService().getComponent().getClassName());
    }
}
