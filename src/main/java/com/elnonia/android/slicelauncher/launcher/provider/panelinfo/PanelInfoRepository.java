/*
 * Maps panel rows held by the content provider to PanelInfo objects and back. Every query goes
 * through ContentProviderAssistant and the private convertFromCursor helper, which builds one
 * PanelInfo per row and closes the cursor. Lookups by id, by package and class name, or by URI
 * return the first matching row or null. Inserts and updates send the class name, package name,
 * activity class name and label. Updates and deletes locate the row by package and class name
 * rather than by id, so that pair acts as the panel's key in this class.
 */
package com.elnonia.android.slicelauncher.launcher.provider.panelinfo;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.util.Log;

import com.elnonia.android.slicelauncher.launcher.provider.ContentProviderAssistant;

import java.util.ArrayList;
import java.util.List;

public class PanelInfoRepository {
    private final Context mContext;

    public PanelInfoRepository(final Context context) {
        mContext = context;
    }

    public List<PanelInfo> getAll() {
        final Cursor cursor = ContentProviderAssistant.getPanels(mContext);

        return convertFromCursor(cursor);
    }

    public PanelInfo get(final long id) {
        final Cursor cursor = ContentProviderAssistant.getPanel(mContext, Long.valueOf(id));
        final List<PanelInfo> panelInfoList = convertFromCursor(cursor);

        // An empty cursor yields an empty list and therefore null.
        return panelInfoList.isEmpty() ? null : panelInfoList.get(0);
    }

    public PanelInfo get(final String packageName, final String className) {
        final Cursor cursor = ContentProviderAssistant.getPanel(mContext, packageName, className);
        final List<PanelInfo> panelInfoList = convertFromCursor(cursor);

        // When more than one row has the same package and class name, the first one in cursor
        // order is returned.
        return panelInfoList.isEmpty() ? null : panelInfoList.get(0);
    }

    public PanelInfo get(final Uri uri) {
        final Cursor cursor = ContentProviderAssistant.getPanel(mContext, uri);
        final List<PanelInfo> panelInfoList = convertFromCursor(cursor);

        return panelInfoList.isEmpty() ? null : panelInfoList.get(0);
    }

    /**
     * The provider's result is not passed back, so a caller that needs the stored row must look it
     * up again, for example by package and class name.
     */
    public void insert(final PanelInfo panelInfo) {
        final ContentValues values = new ContentValues();
        values.put("class_name", panelInfo.getClassName());
        values.put("package_name", panelInfo.getPackageName());
        values.put("activityclass_name", panelInfo.getActivityClassName());
        values.put("label", panelInfo.getLabel());

        ContentProviderAssistant.insertPanel(mContext, values);
    }

    public void update(final PanelInfo panelInfo) {
        final ContentValues values = new ContentValues();
        values.put("class_name", panelInfo.getClassName());
        values.put("package_name", panelInfo.getPackageName());
        values.put("activityclass_name", panelInfo.getActivityClassName());
        values.put("label", panelInfo.getLabel());

        // The package and class name act both as the key that selects the row and as values
        // written into it, so this call cannot rename a panel: changing either field makes it
        // target a different row.
        ContentProviderAssistant.updatePanel(mContext, panelInfo.getPackageName(), panelInfo.getClassName(), values);
    }

    public void delete(final String packageName, final String className) {
        // Removes rows by the same package and class name pair that update uses as its key.
        ContentProviderAssistant.deletePanel(mContext, packageName, className);
    }

    /**
     * Debug helper that re-queries all rows and logs every field of each, followed by a separator
     * line; nothing is modified.
     */
    public void dump() {
        final List<PanelInfo> panelInfoList = getAll();

        for (final PanelInfo panelInfo : panelInfoList) {
            Log.d("PanelInfoRepository", "id: " + Long.toString(panelInfo.getId()));
            Log.d("PanelInfoRepository", "className: " + panelInfo.getClassName());
            Log.d("PanelInfoRepository", "packageName: " + panelInfo.getPackageName());
            Log.d("PanelInfoRepository", "activityClassName: " + panelInfo.getActivityClassName());
            Log.d("PanelInfoRepository", "label: " + panelInfo.getLabel());
            Log.d("PanelInfoRepository", "============================");
        }
    }

    private List<PanelInfo> convertFromCursor(final Cursor cursor) {
        final List<PanelInfo> list = new ArrayList<>();

        // An empty result skips the loop and returns an empty list; the cursor is closed on every
        // path, so it must not be reused.
        if (cursor.moveToFirst()) {
            do {
                // The _ID column becomes the id, and the four text columns go to the constructor
                // in the order class name, package name, activity class name, label.
                final long panelId = cursor.getLong(cursor.getColumnIndex("_ID"));
                final String panelClassName = cursor.getString(cursor.getColumnIndex("class_name"));
                final String panelPackageName = cursor.getString(cursor.getColumnIndex("package_name"));
                final String panelActivityClassName = cursor.getString(cursor.getColumnIndex("activityclass_name"));
                final String panelLabel = cursor.getString(cursor.getColumnIndex("label"));
                final PanelInfo panelInfo = new PanelInfo(panelId, panelClassName, panelPackageName, panelActivityClassName, panelLabel);

                list.add(panelInfo);
            } while (cursor.moveToNext());
        }
        cursor.close();

        return list;
    }
}
