/*
 * Drives the settings activity under Robolectric and checks what the user sees and what is saved.
 * It covers the start screen's fragment, title and rows, and a plugin reload that drops a panel
 * registered under a package that is not installed. It also covers the launcher toggle that
 * starts, binds, unbinds and stops the service, the notification toggle, and the version dialog.
 * Most tests open the activity through startApp. Each test asserts on the default shared
 * preferences, the panel repository or Robolectric's shadows of dialogs, services and bindings.
 */
package com.elnonia.android.slicelauncher.ui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.support.v7.app.AppCompatActivity;

import com.elnonia.android.slicelauncher.launcher.provider.panelinfo.PanelInfo;
import com.elnonia.android.slicelauncher.launcher.provider.panelinfo.PanelInfoRepository;
import com.elnonia.android.slicelauncher.launcher.runner.SliceLauncherService;
import com.elnonia.android.slicelauncher_beta.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.util.ArrayList;
import java.util.List;

import static com.elnonia.android.slicelauncher.LauncherTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SliceLauncherSettingTest {

    @Test
    public void startOpensTheMainSettingsWithItsRowsAndReloadsPlugins() throws Exception {
        final PanelInfoRepository panels = new PanelInfoRepository(app());
        // The repository is seeded before the activity starts, so the reload that runs on start
        // can drop this entry and the test can see that it happened.
        panels.insert(new PanelInfo(0, "org.example.gone.Panel", "org.example.gone", "org.example.gone.Setting", "Gone"));

        AppCompatActivity activity = startApp();

        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.main_container)
                instanceof SliceLauncherSettingFragment);
        assertEquals(activity.getString(R.string.app_name), activity.getSupportActionBar().getTitle());
        List<String> texts = texts(activity.findViewById(R.id.main_container));
        // These are label and summary pairs. A row counts as shown when its text appears anywhere
        // in the collected texts under main_container, not by view id.
        int[] shown = {R.string.serviceavailability_label, R.string.serviceavailability_summary,
                R.string.autostart_label, R.string.autostart_summary,
                R.string.notifyenable_label, R.string.notifyenable_summary,
                R.string.slotsetting_label, R.string.slotsetting_summary,
                R.string.vibrationavailability_label, R.string.vibrationavailability_summary,
                R.string.delayavailability_label, R.string.delayailability_summary,
                R.string.custompanelmanage_label, R.string.custompanelmanage_summary,
                R.string.versioninfo_label, R.string.versioninfo_summary};
        for (int id : shown) {
            assertTrue(activity.getString(id), texts.contains(activity.getString(id)));
        }
        // Until the launcher is switched on, the autostart row stays disabled; the toggle test
        // shows it becoming enabled.
        assertFalse(activity.findViewById(R.id.autostart_checker).isEnabled());

        // the built-in panel is registered, a panel whose package is gone is dropped
        waitFor(() -> panels.get("org.example.gone", "org.example.gone.Panel") == null);
        // This runs after the wait, so it checks the settled repository. The built-in app launcher
        // panel must then be registered under the beta package name.
        assertNull(panels.get("org.example.gone", "org.example.gone.Panel"));
        assertNotNull(panels.get("com.elnonia.android.slicelauncher_beta",
                "com.elnonia.android.slicelauncher.applauncher.AppLauncherPanel"));
    }

    @Test
    public void pluginReloadOutlivesRotationAndClosingOfTheScreen() {
        final List<Runnable> background = new ArrayList<>();
        // Queued AsyncTask work is collected in the list instead of running. The test can then run
        // the reload itself after the activity is gone.
        ShadowPausedAsyncTask.overrideExecutor(background::add);
        PanelInfoRepository panels = new PanelInfoRepository(app());
        panels.insert(new PanelInfo(0, "org.example.gone.Panel", "org.example.gone", "org.example.gone.Setting", "Gone"));
        ActivityController<SliceLauncherSettingActivity> controller =
                Robolectric.buildActivity(SliceLauncherSettingActivity.class).setup();
        // The dialog shown while the reload is still pending, before any background task has run.
        Dialog loading = ShadowDialog.getLatestDialog();
        assertTrue(loading.isShowing());

        // rotated while loading: the old window's dialog is closed
        controller.recreate();
        assertFalse(loading.isShowing());

        // closed before the plugins are read: the reload still finishes
        controller.pause().stop().destroy();
        // The first queued task is taken to be the reload. If nothing was queued, this get throws
        // and the test fails.
        background.get(0).run();
        // Idling follows so that any work the task posts back to the main thread also runs before
        // the repository is checked.
        idle();
        assertNull(panels.get("org.example.gone", "org.example.gone.Panel"));
    }

    @Test
    public void launcherToggleStartsAndBindsThenUnbindsAndStops() throws Exception {
        AppCompatActivity activity = startApp();
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(app());

        SliceLauncherService service = launcherOn(activity);
        idle();
        assertTrue(preferences.getBoolean("availability_checkbox_key", false));
        assertTrue(activity.findViewById(R.id.autostart_checker).isEnabled());
        assertNotNull(shadowOf(service).getLastForegroundNotification());
        // Exactly one connection must be bound after switching on. Turning off later must unbind
        // exactly one.
        assertEquals(1, shadowOf(app()).getBoundServiceConnections().size());

        // Now that the row is enabled, one click stores true for autostart.
        activity.findViewById(R.id.autostart_checker).performClick();
        assertTrue(preferences.getBoolean("autostart_checkbox_key", false));

        activity.findViewById(R.id.availability_checker).performClick();
        idle();
        assertFalse(preferences.getBoolean("availability_checkbox_key", true));
        assertFalse(activity.findViewById(R.id.autostart_checker).isEnabled());
        assertEquals(1, shadowOf(app()).getUnboundServiceConnections().size());
        assertEquals(SliceLauncherService.class.getName(),
                shadowOf(app()).getNextStoppedService().getComponent().getClassName());

        // a disabled row ignores clicks
        activity.findViewById(R.id.autostart_checker).performClick();
        // The click on the disabled row changes nothing. The earlier true also survives switching
        // the launcher off, so turning it off does not reset autostart.
        assertTrue(preferences.getBoolean("autostart_checkbox_key", false));
    }

    @Test
    public void notificationToggleIsSaved() {
        AppCompatActivity activity = startApp();
        activity.findViewById(R.id.notifyenable_checker).performClick();
        // The key is read with true as its default, so one click must actively store false. If the
        // key were never written, the test would fail.
        assertFalse(PreferenceManager.getDefaultSharedPreferences(app()).getBoolean("notifyenable_checkbox_key", true));
    }

    @Test
    public void versionInfoShowsTheManifestsVersionName() {
        AppCompatActivity activity = startApp();
        activity.findViewById(R.id.versioninfo_clickedbase).performClick();
        idle();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertEquals(activity.getString(R.string.app_name), shadowOf(dialog).getTitle().toString());
        // The expected message depends on the version name in the test build's manifest.
        assertEquals("Version 1.0", shadowOf(dialog).getMessage().toString());
    }
}
