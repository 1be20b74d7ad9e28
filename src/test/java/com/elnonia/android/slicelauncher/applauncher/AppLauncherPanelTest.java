/*
 * Runs the launcher end to end: installs three apps, puts a custom app launcher panel on slot 0,
 * starts the settings screen, turns the launcher on, then slides a finger from the slot's window
 * onto the panel's second row and lifts it. The first test changes the panel's mode between lifts
 * and checks which app is started. The second test turns vibration and the touch delay on and off
 * from the settings screen and checks that the service applies them on the next touch. The third
 * test lays out panels directly and checks where the menu pane starts or ends.
 */
package com.elnonia.android.slicelauncher.applauncher;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Vibrator;
import android.preference.PreferenceManager;
import android.support.v7.app.AppCompatActivity;

import com.elnonia.android.slicelauncher.launcher.setting.SliceLauncherSettings;
import com.elnonia.android.slicelauncher.sliceui.Panel;
import com.elnonia.android.slicelauncher_beta.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowVibrator;

import java.util.Arrays;

import static com.elnonia.android.slicelauncher.LauncherTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Touching slot 1, sliding over an app and lifting the finger launches exactly that app. */
@RunWith(RobolectricTestRunner.class)
public class AppLauncherPanelTest {

    // at mdpi a list row is 50px high and the menu lies right of the 50px slider
    private static final float ITEM_X = 150;
    /**
     * Rows are 50px high, so y 75 lies in the middle of the second row, which spans 50 to 100.
     */
    private static final float SECOND_ITEM_Y = 75;

    private ComponentName mAlpha;
    private ComponentName mBravo;
    private ComponentName mCharlie;
    private Uri mPanelUri;
    private AppLauncherPanelSettings mPanelSettings;

    /**
     * Apps are installed out of label order, so a sorted list differs from the install order.
     */
    @Before
    public void setUp() {
        mCharlie = installApp("org.example.charlie", "Charlie");
        mAlpha = installApp("org.example.alpha", "Alpha");
        mBravo = installApp("org.example.bravo", "Bravo");
        mPanelUri = addCustomPanel("panel");
        mPanelSettings = new AppLauncherPanelSettings(mPanelUri, app());
        SliceLauncherSettings settings = SliceLauncherSettings.convertFromPreferences(app());
        // Slot 0 gets the custom panel's row id, taken from the last path segment of its Uri, and
        // convertToPreferences saves the change.
        settings.slotItems.set(0, Long.parseLong(mPanelUri.getLastPathSegment()));
        settings.convertToPreferences(app());
    }

    @Test
    public void liftingOverTheSecondItemLaunchesItInEachMode() throws Exception {
        launcherOn(startApp());

        // all apps, sorted by label: Alpha, Bravo, Charlie, Slice Launcher
        Intent started = slideAndLift(slotView(0), 10, ITEM_X, SECOND_ITEM_Y);
        // With all apps sorted by label the second row is Bravo.
        assertEquals(mBravo, started.getComponent());
        assertEquals(Intent.ACTION_MAIN, started.getAction());
        // Only the NEW_TASK bit is checked, so other flags on the intent don't fail the test.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK, started.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK);

        // recent apps: only those the recent tasks name, sorted by label
        mPanelSettings.setMode(AppLauncherPanelSettings.RECENT_APP, app());
        ActivityManager activityManager = (ActivityManager) app().getSystemService(Context.ACTIVITY_SERVICE);
        // The recent tasks name Charlie, then Alpha; sorted by label they become Alpha, Charlie,
        // so the second row is Charlie.
        shadowOf(activityManager).setRecentTasks(Arrays.asList(recentTask(mCharlie), recentTask(mAlpha)));
        assertEquals(mCharlie, slideAndLift(slotView(0), 10, ITEM_X, SECOND_ITEM_Y).getComponent());

        // custom items in their set order: Charlie, Alpha
        mPanelSettings.setMode(AppLauncherPanelSettings.CUSTOM_APP, app());
        // Order 1 keeps the items in the order they were added, so Charlie, then Alpha, and the
        // second row is Alpha.
        mPanelSettings.setCustomOrder(1, app());
        mPanelSettings.addLaunchableItem(new ApplicationLink(null, null, mCharlie, app()), app());
        mPanelSettings.addLaunchableItem(new ApplicationLink(null, null, mAlpha, app()), app());
        assertEquals(mAlpha, slideAndLift(slotView(0), 10, ITEM_X, SECOND_ITEM_Y).getComponent());

        // custom items by name: Alpha, Charlie
        mPanelSettings.setCustomOrder(0, app());
        // Order 0 sorts by label into Alpha, Charlie, so the second row is now Charlie.
        assertEquals(mCharlie, slideAndLift(slotView(0), 10, ITEM_X, SECOND_ITEM_Y).getComponent());
    }

    @Test
    public void vibrationAndDelayTogglesAreReadOnTheNextTouch() throws Exception {
        AppCompatActivity activity = startApp();
        // Both checkboxes are clicked before launcherOn, and the preferences below show the clicks
        // were saved.
        activity.findViewById(R.id.vibrationavailability_checker).performClick();
        activity.findViewById(R.id.delayavailability_checker).performClick();
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(app());
        assertTrue(preferences.getBoolean("vibrationavailability_checkbox_key", false));
        assertTrue(preferences.getBoolean("delayavailability_checkbox_key", false));
        launcherOn(activity);

        // the panel opens only once the delay is over
        assertNull(slideAndLift(slotView(0), 100, ITEM_X, SECOND_ITEM_Y));
        Vibrator vibrator = (Vibrator) app().getSystemService(Context.VIBRATOR_SERVICE);
        assertEquals(50, shadowOf(vibrator).getMilliseconds());
        // Waiting 400 ms opens the panel, and the second row launches Bravo.
        assertEquals(mBravo, slideAndLift(slotView(0), 400, ITEM_X, SECOND_ITEM_Y).getComponent());

        activity.findViewById(R.id.vibrationavailability_checker).performClick();
        activity.findViewById(R.id.delayavailability_checker).performClick();
        // Resetting the vibrator shadow clears the recorded length, so 0 below shows that the
        // touch caused no vibration.
        ShadowVibrator.reset();
        assertEquals(mBravo, slideAndLift(slotView(0), 10, ITEM_X, SECOND_ITEM_Y).getComponent());
        assertEquals(0, shadowOf(vibrator).getMilliseconds());
    }

    @Test
    public void firstLayoutPutsTheMenuBesideTheSlider() {
        // The slider is 50 dp wide, turned into pixels with the screen density.
        int slider = (int) (50 * app().getResources().getDisplayMetrics().density);
        AppLauncherPanel left = (AppLauncherPanel) AppLauncherPanel.getPanel(app(), new ApplicationDataHolder(),
                mPanelUri, Panel.Direction.LEFT);
        // The panels are laid out directly at 480 by 800, with no service or window involved;
        // mAppMenuPane is readable because this class shares its package.
        left.updateLayout(480, 800);
        assertEquals(slider, left.mAppMenuPane.getRegion().left);
        AppLauncherPanel right = (AppLauncherPanel) AppLauncherPanel.getPanel(app(), new ApplicationDataHolder(),
                mPanelUri, Panel.Direction.RIGHT);
        right.updateLayout(480, 800);
        // A right-side panel mirrors the left one: the menu pane ends the slider's width short of
        // the right edge.
        assertEquals(480 - slider, right.mAppMenuPane.getRegion().right);
    }

    /**
     * Only baseIntent is set, since its component is what names the app for recent mode.
     */
    private static ActivityManager.RecentTaskInfo recentTask(ComponentName componentName) {
        ActivityManager.RecentTaskInfo info = new ActivityManager.RecentTaskInfo();
        info.baseIntent = new Intent(Intent.ACTION_MAIN).setComponent(componentName);
        return info;
    }
}
