/*
 * Exercises the panel content provider through the app's ContentResolver, covering its three
 * tables of panels, custom panels and params. Rows are written with insert, then read back by the
 * column helper, which turns any query into a list of strings. The tests check the URIs returned
 * by inserts, updates and deletes by item or by selection, and the MIME types reported by getType.
 * They also check refused URIs and ids, cascading deletes, and the upgrade of a hand-built version
 * 1 database file. Each test relies on starting from empty tables, since it expects new ids to
 * begin at 1.
 */
package com.elnonia.android.slicelauncher.launcher.provider;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static com.elnonia.android.slicelauncher.LauncherTestSupport.app;
import static com.elnonia.android.slicelauncher_beta.PanelProviderContract.*;
import static org.junit.Assert.*;

@RunWith(RobolectricTestRunner.class)
public class PanelProviderTest {

    /**
     * Every request in these tests goes through this resolver, so each one reaches the provider
     * the same way any other caller would.
     */
    private final ContentResolver mResolver = app().getContentResolver();

    /**
     * Takes alternating key and value arguments and stores every value as text through
     * String.valueOf, so the number 1 arrives as "1". An odd count of arguments makes pairs[i + 1]
     * throw ArrayIndexOutOfBoundsException, and a key that is not a String throws
     * ClassCastException.
     */
    private static ContentValues values(Object... pairs) {
        ContentValues values = new ContentValues();
        for (int i = 0; i < pairs.length; i += 2) {
            values.put((String) pairs[i], String.valueOf(pairs[i + 1]));
        }
        return values;
    }

    /**
     * Builds all four columns from the label, so "p" gives class_name "p.Panel", package_name "p",
     * activityclass_name "p.Setting" and label "p".
     */
    private Uri addPanel(String label) {
        return mResolver.insert(CONTENT_PANELS_URI, values("class_name", label + ".Panel",
                "package_name", label, "activityclass_name", label + ".Setting", "label", label));
    }

    private Uri addCustomPanel(Uri panel, String label) {
        // The panel id is the last segment of the panel's URI, so ".../panels/1" links the new
        // custom panel to panel "1".
        return mResolver.insert(CONTENT_CUSTOMPANELS_URI, values("label", label, "panel_id", panel.getLastPathSegment()));
    }

    /** The values of column in the rows uri answers, in order. */
    private List<String> column(Uri uri, String column, String selection, String... args) {
        List<String> list = new ArrayList<>();
        // Selection arguments are passed only when there is a selection, and no sort order is
        // given, so the list keeps the order the provider returns.
        Cursor cursor = mResolver.query(uri, null, selection, selection == null ? null : args, null);
        while (cursor.moveToNext()) {
            // getString reads integer columns as text as well, which is why numeric params compare
            // against strings such as "3".
            list.add(cursor.getString(cursor.getColumnIndex(column)));
        }
        cursor.close();
        return list;
    }

    @Test
    public void eachUriInsertsQueriesUpdatesAndDeletes() {
        // The expected URI ends in "/1" because nothing has been inserted before this call.
        Uri panel = addPanel("p");
        assertEquals(Uri.parse(CONTENT_PANELS_URI + "/1"), panel);
        Uri custom = addCustomPanel(panel, "c");
        assertEquals(Uri.parse(CONTENT_CUSTOMPANELS_URI + "/1"), custom);
        // This nested URI addresses the params of custom panel 1, and the insert below leaves out
        // custompanel_id. It still appears among that panel's params at the later query, so the
        // provider takes the owner from the path.
        Uri customParams = Uri.parse(custom + "/params");
        assertEquals(Uri.parse(CONTENT_PARAMS_URI + "/1"), mResolver.insert(customParams, values("param_name", "a", "param", 1)));
        // Through the flat params URI the owner must be named in the values instead, here custom
        // panel 1.
        assertEquals(Uri.parse(CONTENT_PARAMS_URI + "/2"), mResolver.insert(CONTENT_PARAMS_URI,
                values("param_name", "b", "param", 2, "custompanel_id", 1)));

        assertEquals(Arrays.asList("p"), column(panel, "label", null));
        assertEquals(Arrays.asList("p"), column(CONTENT_PANELS_URI, "label", "package_name=?", "p"));
        assertEquals(Arrays.asList("c"), column(custom, "label", null));
        assertEquals(Arrays.asList("c"), column(CONTENT_CUSTOMPANELS_URI, "label", null));
        // The "/info" subpath of a custom panel answers the same row as the plain item URI.
        assertEquals(Arrays.asList("c"), column(Uri.parse(custom + "/info"), "label", null));
        assertEquals(Arrays.asList("a", "b"), column(customParams, "param_name", null));
        // The selection narrows the nested params query, and "2" comes back as the text that
        // values() stored.
        assertEquals(Arrays.asList("2"), column(customParams, "param", "param_name=?", "b"));
        assertEquals(Arrays.asList("a"), column(Uri.parse(CONTENT_PARAMS_URI + "/1"), "param_name", null));
        assertEquals(Arrays.asList("a", "b"), column(CONTENT_PARAMS_URI, "param_name", null));

        // Each update returns the number of rows it changed; an item URI with a selection changes
        // only rows matching both.
        assertEquals(1, mResolver.update(custom, values("label", "c2"), null, null));
        assertEquals(1, mResolver.update(panel, values("label", "p2"), "package_name=?", new String[]{"p"}));
        assertEquals(1, mResolver.update(customParams, values("param", 3), "param_name=?", new String[]{"a"}));
        assertEquals(1, mResolver.update(Uri.parse(CONTENT_PARAMS_URI + "/2"), values("param", 4), null, null));
        assertEquals(Arrays.asList("c2"), column(CONTENT_CUSTOMPANELS_URI, "label", null));
        assertEquals(Arrays.asList("p2"), column(CONTENT_PANELS_URI, "label", null));
        assertEquals(Arrays.asList("3", "4"), column(customParams, "param", null));

        // After deleting params 2 by id and params 1 by selection through the nested URI, the flat
        // params table is empty.
        assertEquals(1, mResolver.delete(Uri.parse(CONTENT_PARAMS_URI + "/2"), null, null));
        assertEquals(1, mResolver.delete(customParams, "param_name=?", new String[]{"a"}));
        assertEquals(0, column(CONTENT_PARAMS_URI, "param_name", null).size());

        // Collection URIs and item URIs report different MIME types, so each of the four URI kinds
        // is checked separately.
        assertEquals(CONTENT_PANELINFO_TYPE, mResolver.getType(CONTENT_PANELS_URI));
        assertEquals(CONTENT_CUSTOMPANELINFO_TYPE, mResolver.getType(CONTENT_CUSTOMPANELS_URI));
        assertEquals(CONTENT_CUSTOMPANELPARAMS_TYPE, mResolver.getType(customParams));
        assertEquals(CONTENT_CUSTOMPANELPARAM_TYPE, mResolver.getType(Uri.parse(CONTENT_PARAMS_URI + "/1")));
    }

    @Test
    public void unknownUrisAndIdsInValuesAreRefused() {
        Uri custom = addCustomPanel(addPanel("p"), "c");
        // "unknown" matches no pattern of the provider, and all four operations are expected to
        // reject it with IllegalArgumentException.
        Uri unknown = Uri.parse(CONTENT_URI + "/unknown");
        try {
            mResolver.insert(unknown, values("label", "x"));
            fail();
        } catch (IllegalArgumentException expected) {
        }
        try {
            mResolver.query(unknown, null, null, null, null);
            fail();
        } catch (IllegalArgumentException expected) {
        }
        try {
            mResolver.update(unknown, values("label", "x"), null, null);
            fail();
        } catch (IllegalArgumentException expected) {
        }
        try {
            mResolver.delete(unknown, null, null);
            fail();
        } catch (IllegalArgumentException expected) {
        }
        try {
            // Supplying _ID in the values is refused with SecurityException on insert and, below,
            // on update.
            mResolver.insert(CONTENT_CUSTOMPANELS_URI, values("_ID", 5, "label", "x", "panel_id", 1));
            fail();
        } catch (SecurityException expected) {
        }
        try {
            mResolver.update(custom, values("_ID", 5), null, null);
            fail();
        } catch (SecurityException expected) {
        }
        try {
            // The values name custom panel 2 while the path names custom panel 1; this mismatch is
            // refused as well.
            mResolver.insert(Uri.parse(custom + "/params"), values("param_name", "a", "param", 1, "custompanel_id", 2));
            fail();
        } catch (SecurityException expected) {
        }
        // The refused update left the label as it was, and the refused insert added no second
        // custom panel.
        assertEquals(Arrays.asList("c"), column(CONTENT_CUSTOMPANELS_URI, "label", null));
    }

    @Test
    public void deletingAPanelRemovesItsCustomPanelsAndTheirParams() {
        Uri panelA = addPanel("a");
        Uri panelB = addPanel("b");
        Uri customA = addCustomPanel(panelA, "ca");
        Uri customB = addCustomPanel(panelB, "cb");
        mResolver.insert(Uri.parse(customA + "/params"), values("param_name", "x", "param", 1));
        mResolver.insert(Uri.parse(customB + "/params"), values("param_name", "y", "param", 1));

        // The delete counts only the one panel row, yet custom panel "ca" and its param "x"
        // disappear with it while panel b's rows stay.
        assertEquals(1, mResolver.delete(CONTENT_PANELS_URI, "package_name=?", new String[]{"a"}));
        assertEquals(Arrays.asList("cb"), column(CONTENT_CUSTOMPANELS_URI, "label", null));
        assertEquals(Arrays.asList("y"), column(CONTENT_PARAMS_URI, "param_name", null));

        // Deleting a custom panel by its item URI also removes its params.
        assertEquals(1, mResolver.delete(customB, null, null));
        assertEquals(0, column(CONTENT_PARAMS_URI, "param_name", null).size());
    }

    @Test
    public void upgradeOfAVersion1DatabaseKeepsItsParams() {
        // Writes the version 1 schema straight into the provider's database file before any
        // resolver call opens it; in this schema param is a TEXT column.
        SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(app().getDatabasePath("panelprovider.db"), null);
        db.execSQL("CREATE TABLE panels (_ID INTEGER PRIMARY KEY, class_name TEXT NOT NULL, package_name TEXT NOT NULL, "
                + "activityclass_name TEXT NOT NULL, label TEXT NOT NULL)");
        db.execSQL("CREATE TABLE custompanels (_ID INTEGER PRIMARY KEY, label TEXT NOT NULL, panel_id INTEGER NOT NULL)");
        db.execSQL("CREATE TABLE params (_ID INTEGER PRIMARY KEY, param_name TEXT NOT NULL, param TEXT NOT NULL, "
                + "custompanel_id INTEGER NOT NULL)");
        // The row ids 3 and 7 are chosen so that the queries below prove the upgrade kept the
        // original ids.
        db.execSQL("INSERT INTO custompanels VALUES (3, 'c', 1)");
        db.execSQL("INSERT INTO params VALUES (7, 'launcher_mode', '2', 3)");
        // Setting the user version to 1 marks the file as older than the provider's schema when
        // the provider first opens it.
        db.setVersion(1);
        db.close();

        Uri customParams = Uri.parse(CONTENT_CUSTOMPANELS_URI + "/3/params");
        assertEquals(Arrays.asList("2"), column(customParams, "param", "param_name=?", "launcher_mode"));
        assertEquals(Arrays.asList("launcher_mode"), column(Uri.parse(CONTENT_PARAMS_URI + "/7"), "param_name", null));
        // the new params table keeps a number a number
        ContentValues number = new ContentValues();
        number.put("param_name", "n");
        number.put("param", 5);
        mResolver.insert(customParams, number);
        Cursor cursor = mResolver.query(customParams, null, "param_name=?", new String[]{"n"}, null);
        cursor.moveToFirst();
        assertEquals(Cursor.FIELD_TYPE_INTEGER, cursor.getType(cursor.getColumnIndex("param")));
        cursor.close();
    }
}
