/*
 * Reads and writes custom panel rows through ContentProviderAssistant and turns each returned
 * cursor into CustomPanelInfo objects with the shared convertFromCursor helper, which also closes
 * the cursor. Lookups of one row by id, label or URI all use that query-and-convert path, keep
 * only the first row, and give null when nothing matches. Writes build ContentValues from the
 * label and panel id. Updates and deletes address a row by its id, and inserts return the
 * provider's URI for the new row.
 */
package com.elnonia.android.slicelauncher.launcher.provider.custompanelinfo;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.util.Log;

import com.elnonia.android.slicelauncher.launcher.provider.ContentProviderAssistant;

import java.util.ArrayList;
import java.util.List;

public class CustomPanelInfoRepository {
    private final Context mContext;

    public CustomPanelInfoRepository(final Context context) {
        mContext = context;
    }

    public List<CustomPanelInfo> getAll() {
        final Cursor cursor = ContentProviderAssistant.getCustomPanels(mContext);

        return convertFromCursor(cursor);
    }

    public CustomPanelInfo get(final long id) {
        final Cursor cursor = ContentProviderAssistant.getCustomPanel(mContext, Long.valueOf(id));
        final List<CustomPanelInfo> customPanelInfoList = convertFromCursor(cursor);

        // Only the first converted row is returned, so an empty result gives null rather than an
        // exception.
        return customPanelInfoList.isEmpty() ? null : customPanelInfoList.get(0);
    }

    public CustomPanelInfo get(final String label) {
        final Cursor cursor = ContentProviderAssistant.getCustomPanel(mContext, label);
        final List<CustomPanelInfo> customPanelInfoList = convertFromCursor(cursor);

        // A label may match more than one row; only the first one in cursor order is returned and
        // the rest are dropped.
        return customPanelInfoList.isEmpty() ? null : customPanelInfoList.get(0);
    }

    public CustomPanelInfo get(final Uri uri) {
        final Cursor cursor = ContentProviderAssistant.getCustomPanel(mContext, uri);
        final List<CustomPanelInfo> customPanelInfoList = convertFromCursor(cursor);

        return customPanelInfoList.isEmpty() ? null : customPanelInfoList.get(0);
    }

    public Uri insert(final CustomPanelInfo customPanelInfo) {
        final ContentValues values = new ContentValues();
        values.put("label", customPanelInfo.getLabel());
        values.put("panel_id", customPanelInfo.getPanelId());

        return ContentProviderAssistant.insertCustomPanel(mContext, values);
    }

    public void update(final CustomPanelInfo customPanelInfo) {
        final ContentValues values = new ContentValues();
        values.put("label", customPanelInfo.getLabel());
        values.put("panel_id", customPanelInfo.getPanelId());

        // The id goes in separately as the row selector and is not put into values, so only the
        // label and panel id are rewritten.
        ContentProviderAssistant.updateCustomPanel(mContext, customPanelInfo.getId(), values);
    }

    public void delete(final long id) {
        ContentProviderAssistant.deleteCustomPanel(mContext, id);
    }

    /**
     * Debug helper that re-queries every row and logs its id, label and panel id followed by a
     * separator line; it changes nothing.
     */
    public void dump() {
        final List<CustomPanelInfo> panelInfoList = getAll();

        for (final CustomPanelInfo customPanelInfo : panelInfoList) {
            Log.d("CustomPanelInfoRepository", "id: " + Long.toString(customPanelInfo.getId()));
            Log.d("CustomPanelInfoRepository", "label: " + customPanelInfo.getLabel());
            Log.d("CustomPanelInfoRepository", "panelId: " + Long.toString(customPanelInfo.getPanelId()));
            Log.d("CustomPanelInfoRepository", "============================");
        }
    }

    private List<CustomPanelInfo> convertFromCursor(final Cursor cursor) {
        final List<CustomPanelInfo> list = new ArrayList<>();

        // moveToFirst is false for an empty result, so the loop is skipped and an empty list comes
        // back; the cursor is closed in both cases, so callers must not reuse it afterwards.
        if (cursor.moveToFirst()) {
            do {
                // Columns are read by name, so the order in which the provider returns them does
                // not matter here.
                final long customPanelId = cursor.getLong(cursor.getColumnIndex("_ID"));
                final String customPanelLabel = cursor.getString(cursor.getColumnIndex("label"));
                final long panelid = cursor.getLong(cursor.getColumnIndex("panel_id"));
                final CustomPanelInfo customPanelInfo = new CustomPanelInfo(customPanelId, customPanelLabel, panelid);

                list.add(customPanelInfo);
            } while (cursor.moveToNext());
        }
        cursor.close();

        return list;
    }
}
