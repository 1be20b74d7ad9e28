/*
 * Drives the screen that edits a custom panel's item list: its first row opens a dialog that adds
 * either an app, picked in ApplicationSelectActivity, or a shortcut, made by a chosen shortcut
 * maker. The app step runs the select screen from the intent it was started with; the shortcut
 * step feeds the two results back through the activity shadow. Each step checks the stored items
 * through AppLauncherPanelSettings. The controller is kept so the screen can be paused and resumed
 * to rebuild its list before the row buttons are clicked.
 */
package com.elnonia.android.slicelauncher.applauncher;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.widget.ListView;

import com.elnonia.android.slicelauncher_beta.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import java.util.ArrayList;
import java.util.List;

import static com.elnonia.android.slicelauncher.LauncherTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class CustomItemSelectActivityTest {

    private static List<String> labels(AppLauncherPanelSettings settings) {
        List<String> labels = new ArrayList<>();
        for (LaunchableItem item : settings.getLaunchableItemList(app())) {
            labels.add(item.getLabel());
        }
        return labels;
    }

    /**
     * Creates a detached row view for the position and clicks one of its buttons.
     */
    private static void clickRow(ListView list, int position, int button) {
        list.getAdapter().getView(position, null, list).findViewById(button).performClick();
    }

    @Test
    public void appsShortcutsAndTheirOrderAreStored() throws Exception {
        installApp("org.example.alpha", "Alpha");
        installApp("org.example.bravo", "Bravo");
        Uri uri = addCustomPanel("panel");
        AppLauncherPanelSettings settings = new AppLauncherPanelSettings(uri, app());
        ActivityController<CustomItemSelectActivity> controller = Robolectric.buildActivity(CustomItemSelectActivity.class,
                new Intent(app(), CustomItemSelectActivity.class).putExtra("custompanel_uri", uri)).setup();
        CustomItemSelectActivity activity = controller.get();
        ListView items = (ListView) activity.findViewById(R.id.custom_item_select_list);

        // an application, picked in ApplicationSelectActivity; unchecking it removes it
        items.getAdapter().getView(0, null, items).performClick();
        // Item 0 of the add dialog chooses an app; item 1 below chooses a shortcut.
        pickInLatestDialog(0);
        Intent select = shadowOf(activity).getNextStartedActivity();
        // The select screen is started with the same panel Uri, so its picks are stored on this
        // panel.
        assertEquals(uri, select.getParcelableExtra("custompanel_uri"));
        ApplicationSelectActivity selectActivity = Robolectric.buildActivity(ApplicationSelectActivity.class, select).setup().get();
        final ListView apps = (ListView) selectActivity.findViewById(R.id.app_listview);
        // The select screen loads its app list in the background; waitFor polls for up to 200
        // rounds of 10 ms.
        waitFor(() -> apps.getCount() > 0);
        assertEquals("Alpha", ((AppInfoResources) apps.getItemAtPosition(0)).labelText);
        apps.performItemClick(apps.getAdapter().getView(0, null, apps), 0, 0);
        // Clicking an app row adds it, so Alpha and Bravo are stored in click order; clicking
        // Alpha again below removes it.
        apps.performItemClick(apps.getAdapter().getView(1, null, apps), 1, 1);
        assertEquals(List.of("Alpha", "Bravo"), labels(settings));
        apps.performItemClick(apps.getAdapter().getView(0, null, apps), 0, 0);
        assertEquals(List.of("Bravo"), labels(settings));

        // a shortcut: the chosen shortcut maker's result
        items.getAdapter().getView(0, null, items).performClick();
        pickInLatestDialog(1);
        ShadowActivity shadow = shadowOf(activity);
        Intent pick = shadow.getNextStartedActivityForResult().intent;
        // The first result is the picked shortcut maker, which the screen then starts for a result
        // of its own.
        assertEquals("android.intent.action.PICK_ACTIVITY", pick.getAction());
        Intent maker = new Intent("android.intent.action.CREATE_SHORTCUT").setClassName("org.example.dialer", "org.example.dialer.Make");
        shadow.receiveResult(pick, Activity.RESULT_OK, maker);
        assertEquals(maker, shadow.getNextStartedActivityForResult().intent);
        Intent call = new Intent(Intent.ACTION_VIEW, Uri.parse("tel:123"));
        // The maker's result carries the shortcut's intent and name, which are stored as a new
        // item labelled "Call home".
        shadow.receiveResult(maker, Activity.RESULT_OK, new Intent()
                .putExtra(Intent.EXTRA_SHORTCUT_INTENT, call)
                .putExtra(Intent.EXTRA_SHORTCUT_NAME, "Call home"));
        assertEquals(List.of("Bravo", "Call home"), labels(settings));
        // The stored item keeps the shortcut intent's data Uri.
        assertEquals(call.getData(), settings.getLaunchableItemList(app()).get(1).getIntent().getData());

        // up, down and delete (the list's first row is the add row)
        controller.pause().resume();
        assertEquals(3, items.getAdapter().getCount());
        // Row 1 is the first item, so moving it down swaps the two items; moving it up again does
        // nothing because it is already first.
        clickRow(items, 1, R.id.customitemdown_imageview);
        assertEquals(List.of("Call home", "Bravo"), labels(settings));
        clickRow(items, 1, R.id.customitemup_imageview);
        assertEquals(List.of("Call home", "Bravo"), labels(settings));
        // Moving row 2 up restores Bravo, Call home.
        clickRow(items, 2, R.id.customitemup_imageview);
        assertEquals(List.of("Bravo", "Call home"), labels(settings));
        // Erasing row 1 removes Bravo and leaves two rows, the add row and Call home.
        clickRow(items, 1, R.id.customitemerase_imageview);
        assertEquals(List.of("Call home"), labels(settings));
        assertEquals(2, items.getAdapter().getCount());
    }
}
