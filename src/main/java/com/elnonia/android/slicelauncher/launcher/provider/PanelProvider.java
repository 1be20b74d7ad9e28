/*
 * Serves three SQLite tables (panels, custompanels and params) through a content provider whose
 * URIs are routed by a static UriMatcher. Each CRUD method matches the URI, then works on one
 * table; single-row forms read the numeric id from the second path segment and AND it with any
 * caller selection. The nested custompanels/#/params and custompanels/#/info forms reach the
 * params of one custom panel, or the label of one custom panel. Deletes sweep child rows whose
 * parent is gone, in the order panels, custompanels, params. Inserts fall back to the lowest free
 * _ID when a plain insert fails. All methods share the one LocalHelper that onCreate builds.
 */
package com.elnonia.android.slicelauncher.launcher.provider;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;

import com.elnonia.android.slicelauncher_beta.PanelProviderContract;

public class PanelProvider extends ContentProvider {

	/**
	 * Match codes 1 to 6 come in pairs: each odd code is a whole table and the even code after it
	 * is one row of that table by id.
	 */
	private static final int CUSTOMPANELS = 1;
	private static final int CUSTOMPANELS_ID = 2;
	private static final int PARAMS = 3;
	private static final int PARAMS_ID = 4;
	private static final int PANELS = 5;
	private static final int PANELS_ID = 6;
	
	private static final int CUSTOMPANELS_ID_PARAMS = 7;
	private static final int CUSTOMPANELS_ID_INFO = 8;
	
	/**
	 * Unregistered URIs match NO_MATCH (-1). These reach the default branches, so insert, query,
	 * update and delete throw IllegalArgumentException and getType returns null. "#" only matches
	 * digits, but a digit string too long for a long still makes parseLong throw
	 * NumberFormatException.
	 */
	private static final UriMatcher sUriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
	static {
		sUriMatcher.addURI("com.elnonia.android.slicelauncher_beta.panelprovider", "custompanels", CUSTOMPANELS);
		sUriMatcher.addURI("com.elnonia.android.slicelauncher_beta.panelprovider", "custompanels/#", CUSTOMPANELS_ID);
		
		sUriMatcher.addURI("com.elnonia.android.slicelauncher_beta.panelprovider", "params", PARAMS);
		sUriMatcher.addURI("com.elnonia.android.slicelauncher_beta.panelprovider", "params/#", PARAMS_ID);
		
		sUriMatcher.addURI("com.elnonia.android.slicelauncher_beta.panelprovider", "panels", PANELS);
		sUriMatcher.addURI("com.elnonia.android.slicelauncher_beta.panelprovider", "panels/#", PANELS_ID);
		
		// In these nested paths the custom panel id is path segment 1. For example
		// custompanels/5/params gives the segments [custompanels, 5, params], so 5 is used.
		sUriMatcher.addURI("com.elnonia.android.slicelauncher_beta.panelprovider", "custompanels/#/params", CUSTOMPANELS_ID_PARAMS);
		sUriMatcher.addURI("com.elnonia.android.slicelauncher_beta.panelprovider", "custompanels/#/info", CUSTOMPANELS_ID_INFO);
	}
	
	/**
	 * Primary-key column in all three tables. Callers may not put it in the values for insert or
	 * update.
	 */
	private static final String KEY_ID = "_ID";
	
	/**
	 * onUpgrade only handles the step from 1 to 2.
	 */
	private static final int DB_VERSION = 2;
	private static final String TABLE_CUSTOMPANELS = "custompanels";
	private static final String TABLE_PARAMS = "params";
	private static final String TABLE_PANELS = "panels";
	private static final String TABLE_INFO = "info";
	
	private static class LocalHelper extends SQLiteOpenHelper {
		public LocalHelper(Context context) {
			super(context, "panelprovider.db", null, DB_VERSION);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			// A fresh install gets every table at the version-2 schema directly, so onUpgrade
			// never runs for it.
			createPanelsTable(db);
			createCustomPanelsTable(db);
			createParamsTable(db);
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			// Any other old/new pair leaves the schema untouched. The 1-to-2 step rebuilds params
			// by renaming the table, creating the new one, copying each row and then dropping the
			// old one.
			if(oldVersion == 1 && newVersion == 2) {
				db.execSQL("ALTER TABLE " + TABLE_PARAMS + " RENAME TO old_params");
				createParamsTable(db);
				Cursor cursor = db.query("old_params", null, null, null, null, null, null);
				if(cursor.moveToFirst()) {
					do {
						// Columns are looked up by name, so the version-1 table must have these
						// four columns.
						long id = cursor.getLong(cursor.getColumnIndex(KEY_ID));
						String name = cursor.getString(cursor.getColumnIndex("param_name"));
						String param = cursor.getString(cursor.getColumnIndex("param"));
						long panelId = cursor.getLong(cursor.getColumnIndex("custompanel_id"));
						
						ContentValues values = new ContentValues();
						// The old _ID is copied too, so params/# URIs that were handed out earlier
						// still point at the same rows.
						values.put(KEY_ID, id);
						values.put("param_name", name);
						values.put("param", param);
						values.put("custompanel_id", panelId);
						db.insert(TABLE_PARAMS, null, values);
					} while(cursor.moveToNext());
				}
				
				cursor.close();
				// Dropping comes after the cursor is closed, once every row has been copied.
				db.execSQL("DROP TABLE IF EXISTS old_params");
			}
		}
		
		private void createPanelsTable(SQLiteDatabase db) {
			db.execSQL("CREATE TABLE " + TABLE_PANELS + " (" +
					"_ID INTEGER PRIMARY KEY, " +
					"class_name TEXT NOT NULL, " +
					"package_name TEXT NOT NULL, " +
					"activityclass_name TEXT NOT NULL, " +
					"label TEXT NOT NULL" +
					")");
		}
		
		/**
		 * panel_id holds a panels _ID. No foreign key is declared, so delete() keeps the link by
		 * removing custom panels whose panel is gone.
		 */
		private void createCustomPanelsTable(SQLiteDatabase db) {
			db.execSQL("CREATE TABLE " + TABLE_CUSTOMPANELS + " (" +
					"_ID INTEGER PRIMARY KEY, " +
					"label TEXT NOT NULL, " +
					"panel_id INTEGER NOT NULL" +
					")");
		}
		
		private void createParamsTable(SQLiteDatabase db) {
			// The param column has no declared type, so SQLite stores any value type in it as
			// given; only NOT NULL is enforced.
			db.execSQL("CREATE TABLE " + TABLE_PARAMS + " (" +
					"_ID INTEGER PRIMARY KEY, " +
					"param_name TEXT NOT NULL, " +
					"param NOT NULL, " +
					"custompanel_id INTEGER NOT NULL" +
					")");
		}

	}
	
	private LocalHelper mHelper;
	
	@Override
	public boolean onCreate() {
		mHelper = new LocalHelper(getContext());
		return true;
	}

	@Override
	public String getType(Uri uri) {
		// Unmatched URIs leave this null. The nested forms reuse the list types of params and
		// custom panel info.
		String type = null;
		switch(sUriMatcher.match(uri)) {
		case CUSTOMPANELS:
			type = "vnd.android.cursor.dir/com.elnonia.android.slicelauncher_beta.custompanelprovider.custompanelinfo";
			break;
		case CUSTOMPANELS_ID:
			type = "vnd.android.cursor.item/com.elnonia.android.slicelauncher_beta.custompanelprovider.custompanelinfo";
			break;
		case PARAMS:
			type = "vnd.android.cursor.dir/com.elnonia.android.slicelauncher_beta.custompanelprovider.custompanelparams";
			break;
		case PARAMS_ID:
			type = "vnd.android.cursor.item/com.elnonia.android.slicelauncher_beta.custompanelprovider.custompanelparam";
			break;
		case PANELS:
			type = "vnd.android.cursor.dir/com.elnonia.android.slicelauncher_beta.custompanelprovider.panelinfo";
			break;
		case PANELS_ID:
			type = "vnd.android.cursor.item/com.elnonia.android.slicelauncher_beta.custompanelprovider.panelinfo";
			break;
		case CUSTOMPANELS_ID_PARAMS:
			type = "vnd.android.cursor.dir/com.elnonia.android.slicelauncher_beta.custompanelprovider.custompanelparams";
			break;
		case CUSTOMPANELS_ID_INFO:
			type = "vnd.android.cursor.dir/com.elnonia.android.slicelauncher_beta.custompanelprovider.custompanelinfo";
			break;
		}
		
		return type;
	}
	
	@Override
	public Uri insert(Uri uri, ContentValues values) {
		if(uri == null) {
			throw new NullPointerException();
		}
		// A caller-supplied _ID is rejected, so ids come from SQLite or from the gap-filling
		// fallback in the helper insert. Null values fail here with a NullPointerException.
		if(values.containsKey(KEY_ID)) {
			throw new SecurityException();
		}
		Uri result = null;
		
		// The database is opened before matching, so even an unmatched URI opens it before the
		// exception.
		SQLiteDatabase db = mHelper.getWritableDatabase();
		
		switch(sUriMatcher.match(uri)) {
		case PANELS:
			// The returned URI is built from the contract URI plus the new row id, not from the
			// incoming URI.
			result = insert(db, PanelProviderContract.CONTENT_PANELS_URI, TABLE_PANELS, values);
			break;
		case CUSTOMPANELS:
			result = insert(db, PanelProviderContract.CONTENT_CUSTOMPANELS_URI, TABLE_CUSTOMPANELS, values);
			break;
		case PARAMS:
			result = insert(db, PanelProviderContract.CONTENT_PARAMS_URI, TABLE_PARAMS, values);
			break;
		case CUSTOMPANELS_ID_PARAMS:
			// The custom panel id comes only from the URI. For example, inserting {param_name,
			// param} into custompanels/3/params stores custompanel_id 3 and returns the params URI
			// with the new id. The caller's ContentValues object gains that key.
			if(values.containsKey("custompanel_id")) {
				throw new SecurityException();
			}
			long customId = Long.parseLong(uri.getPathSegments().get(1));
			values.put("custompanel_id", customId);
			result = insert(db, PanelProviderContract.CONTENT_PARAMS_URI, TABLE_PARAMS, values);
			break;
		default:
			throw new IllegalArgumentException();
		}
		
		return result;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection,
			String[] selectionArgs, String sortOrder) {
		if(uri == null) {
			throw new NullPointerException();
		}
		Cursor cursor;
		SQLiteQueryBuilder builder;
		SQLiteDatabase db = mHelper.getReadableDatabase();
		
		switch(sUriMatcher.match(uri)) {
		case PANELS_ID:
			builder = new SQLiteQueryBuilder();
			long id = Long.parseLong(uri.getPathSegments().get(1));
			builder.setTables(TABLE_PANELS);
			// Strict mode makes the builder compile the caller's selection on its own first, so a
			// selection that does not parse alone is rejected before the id clause is added.
			builder.setStrict(true);
			if(selection != null) {
				// The selection is wrapped in parentheses so that an OR inside it stays under the
				// id test. For example, id 4 with "label=? OR label=?" becomes "_ID=4 AND (label=?
				// OR label=?)". When selection is null, selectionArgs are dropped.
				cursor = builder.query(db, projection, KEY_ID + "=" + id + " AND (" + selection + ")", selectionArgs
			 , null, null, sortOrder);
			} else {
				cursor = builder.query(db, projection, KEY_ID + "=" + id, null
					, null, null, sortOrder);
			}
			break;
		case PANELS:
			builder = new SQLiteQueryBuilder();
			builder.setTables(TABLE_PANELS);
			// The whole-table forms pass the caller's selection through unchanged and leave strict
			// mode off.
			cursor = builder.query(db, projection, selection, selectionArgs
				 , null, null, sortOrder);
			break;
		case CUSTOMPANELS_ID:
			builder = new SQLiteQueryBuilder();
			long customId = Long.parseLong(uri.getPathSegments().get(1));
			builder.setTables(TABLE_CUSTOMPANELS);
			builder.setStrict(true);
			if(selection != null) {
				cursor = builder.query(db, projection, KEY_ID + "=" + customId + " AND (" + selection + ")", selectionArgs
			 , null, null, sortOrder);
			} else {
				cursor = builder.query(db, projection, KEY_ID + "=" + customId, null
					, null, null, sortOrder);
			}
			break;
		case CUSTOMPANELS:
			builder = new SQLiteQueryBuilder();
			builder.setTables(TABLE_CUSTOMPANELS);
			cursor = builder.query(db, projection, selection, selectionArgs
					 , null, null, sortOrder);
			break;
		case PARAMS_ID:
			builder = new SQLiteQueryBuilder();
			long paramId = Long.parseLong(uri.getPathSegments().get(1));
			builder.setTables(TABLE_PARAMS);
			builder.setStrict(true);
			if(selection != null) {
				cursor = builder.query(db, projection, KEY_ID + "=" + paramId + " AND (" + selection + ")", selectionArgs
			 , null, null, sortOrder);
			} else {
				cursor = builder.query(db, projection, KEY_ID + "=" + paramId, null
					, null, null, sortOrder);
			}
			break;
		case PARAMS:
			builder = new SQLiteQueryBuilder();
			builder.setTables(TABLE_PARAMS);
			cursor = builder.query(db, projection, selection, selectionArgs
					 , null, null, sortOrder);
			break;
		case CUSTOMPANELS_ID_PARAMS:
			builder = new SQLiteQueryBuilder();
			long panelId = Long.parseLong(uri.getPathSegments().get(1));
			builder.setTables(TABLE_PARAMS);
			builder.setStrict(true);
			if(selection != null) {
				// The caller's projection is ignored here; the cursor always has just param_name
				// and param for rows with this custompanel_id.
				cursor = builder.query(db, new String[]{"param_name", "param"}
					, "custompanel_id=" + panelId
						+ " AND (" + selection + ")"
			 		, selectionArgs
			 		, null, null, sortOrder);
			} else {
				cursor = builder.query(db, new String[]{"param_name", "param"}
					, "custompanel_id=" + panelId
			 		, null, null, null, sortOrder);
			}
			break;
		case CUSTOMPANELS_ID_INFO:
			builder = new SQLiteQueryBuilder();
			long infoId = Long.parseLong(uri.getPathSegments().get(1));
			builder.setTables(TABLE_CUSTOMPANELS);
			builder.setStrict(true);
			if(selection != null) {
				// The cursor always holds only the label column of the one custom panel row.
				cursor = builder.query(db, new String[]{"label"}
					, KEY_ID + "=" + infoId
						+ " AND (" + selection + ")"
					, selectionArgs
					, null, null, sortOrder);
			} else {
				cursor = builder.query(db, new String[]{"label"}
					, KEY_ID + "=" + infoId
					, null, null, null, sortOrder);
			}
			break;
		default:
			throw new IllegalArgumentException();
		}
		
		return cursor;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection,
			String[] selectionArgs) {
		if(uri == null) {
			throw new NullPointerException();
		}
		// Same _ID rule as insert. Null values throw a NullPointerException before the database is
		// opened.
		if(values.containsKey(KEY_ID)) {
			throw new SecurityException();
		}
		int numberOfRows = 0;
		
		SQLiteDatabase db = mHelper.getWritableDatabase();
		
		// There is no case for custompanels/#/info, so updating it throws
		// IllegalArgumentException.
		switch(sUriMatcher.match(uri)) {
		case CUSTOMPANELS_ID:
			long customId = Long.parseLong(uri.getPathSegments().get(1));
			if(selection != null) {
				numberOfRows = db.update(TABLE_CUSTOMPANELS, values, KEY_ID + "=" + customId + " AND (" + selection + ")", selectionArgs);
			} else {
				numberOfRows = db.update(TABLE_CUSTOMPANELS, values, KEY_ID + "=" + customId, null);
			}
			break;
		case PANELS_ID:
			long panelId = Long.parseLong(uri.getPathSegments().get(1));
			if(selection != null) {
				numberOfRows = db.update(TABLE_PANELS, values, KEY_ID + "=" + panelId + " AND (" + selection + ")", selectionArgs);
			} else {
				numberOfRows = db.update(TABLE_PANELS, values, KEY_ID + "=" + panelId, null);
			}
			break;
		case PARAMS_ID:
			long paramId = Long.parseLong(uri.getPathSegments().get(1));
			if(selection != null) {
				numberOfRows = db.update(TABLE_PARAMS, values, KEY_ID + "=" + paramId + " AND (" + selection + ")", selectionArgs);
			} else {
				numberOfRows = db.update(TABLE_PARAMS, values, KEY_ID + "=" + paramId, null);
			}
			break;
		case PANELS:
			numberOfRows = db.update(TABLE_PANELS, values, selection, selectionArgs);
			break;
		case CUSTOMPANELS:
			numberOfRows = db.update(TABLE_CUSTOMPANELS, values, selection, selectionArgs);
			break;
		case PARAMS:
			numberOfRows = db.update(TABLE_PARAMS, values, selection, selectionArgs);
			break;
		case CUSTOMPANELS_ID_PARAMS:
			// Params cannot be moved to another custom panel through this form.
			if(values.containsKey("custompanel_id")) {
				throw new SecurityException();
			}
			long panelIdInPanels = Long.parseLong(uri.getPathSegments().get(1));
			if(selection != null) {
				// This updates every param of that custom panel that also matches the selection,
				// and returns their count.
				numberOfRows = db.update(TABLE_PARAMS, values, "custompanel_id=" + panelIdInPanels + " AND (" + selection + ")", selectionArgs);
			} else {
				numberOfRows = db.update(TABLE_PARAMS, values, "custompanel_id=" + panelIdInPanels, null);
			}
			break;
		default:
			throw new IllegalArgumentException();
		}
		
		return numberOfRows;
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		if(uri == null) {
			throw new NullPointerException();
		}
		int numberOfRows = 0;
		
		SQLiteDatabase db = mHelper.getWritableDatabase();
		
		// Only rows removed from the addressed table are counted; rows removed by the sweeps that
		// follow are not added to numberOfRows. There is no case for custompanels/#/info.
		switch(sUriMatcher.match(uri)) {
		case CUSTOMPANELS_ID:
			long customId = Long.parseLong(uri.getPathSegments().get(1));
			if(selection != null) {
				numberOfRows = db.delete(TABLE_CUSTOMPANELS, KEY_ID + "=" + customId + " AND (" + selection + ")", selectionArgs);
			} else {
				numberOfRows = db.delete(TABLE_CUSTOMPANELS, KEY_ID + "=" + customId, null);
			}
			resetAutoincrement(db, TABLE_CUSTOMPANELS);
			
			// The sweep removes every params row whose custompanel_id is no longer a custompanels
			// _ID, not only the rows of the deleted panel.
			db.delete(TABLE_PARAMS, "custompanel_id"
						+ " NOT IN (SELECT " 
						+ KEY_ID
						+ " FROM " + TABLE_CUSTOMPANELS + ")", null);
			resetAutoincrement(db, TABLE_PARAMS);
			break;
		case PANELS_ID:
			long panelId = Long.parseLong(uri.getPathSegments().get(1));
			if(selection != null) {
				numberOfRows = db.delete(TABLE_PANELS, KEY_ID + "=" + panelId + " AND (" + selection + ")", selectionArgs);
			} else {
				numberOfRows = db.delete(TABLE_PANELS, KEY_ID + "=" + panelId, null);
			}
			resetAutoincrement(db, TABLE_PANELS);
			
			// The order matters: custom panels are swept first, so the params sweep after it also
			// catches the params of custom panels just removed. For example, deleting panel 2
			// removes custom panels with panel_id 2 and then their params.
			db.delete(TABLE_CUSTOMPANELS, "panel_id"
				       + " NOT IN (SELECT " 
				       + KEY_ID 
				       + " FROM " + TABLE_PANELS + ")", null);
			resetAutoincrement(db, TABLE_CUSTOMPANELS);
			
			db.delete(TABLE_PARAMS, "custompanel_id"
						+ " NOT IN (SELECT " 
						+ KEY_ID
						+ " FROM " + TABLE_CUSTOMPANELS + ")", null);
			resetAutoincrement(db, TABLE_PARAMS);
			break;
		case PARAMS_ID:
			long paramId = Long.parseLong(uri.getPathSegments().get(1));
			if(selection != null) {
				numberOfRows = db.delete(TABLE_PARAMS, KEY_ID + "=" + paramId + " AND (" + selection + ")", selectionArgs);
			} else {
				numberOfRows = db.delete(TABLE_PARAMS, KEY_ID + "=" + paramId, null);
			}
			resetAutoincrement(db, TABLE_PARAMS);
			break;
		case PANELS:
			numberOfRows = db.delete(TABLE_PANELS, selection, selectionArgs);
			resetAutoincrement(db, TABLE_PANELS);
			
			db.delete(TABLE_CUSTOMPANELS, "panel_id"
				       + " NOT IN (SELECT " 
				       + KEY_ID 
				       + " FROM " + TABLE_PANELS + ")", null);
			resetAutoincrement(db, TABLE_CUSTOMPANELS);
			
			db.delete(TABLE_PARAMS, "custompanel_id"
						+ " NOT IN (SELECT " 
						+ KEY_ID
						+ " FROM " + TABLE_CUSTOMPANELS + ")", null);
			resetAutoincrement(db, TABLE_PARAMS);
			break;
		case CUSTOMPANELS:
			// A null selection deletes every custom panel, so the sweep then empties params too.
			numberOfRows = db.delete(TABLE_CUSTOMPANELS, selection, selectionArgs);
			resetAutoincrement(db, TABLE_CUSTOMPANELS);
			
		    db.delete(TABLE_PARAMS, "custompanel_id"
							+ " NOT IN (SELECT " 
							+ KEY_ID
							+ " FROM " + TABLE_CUSTOMPANELS + ")", null);
		    resetAutoincrement(db, TABLE_PARAMS);
			break;
		case PARAMS:
			numberOfRows = db.delete(TABLE_PARAMS, selection, selectionArgs);
			resetAutoincrement(db, TABLE_PARAMS);
			break;
		case CUSTOMPANELS_ID_PARAMS:
			long panelIdInCustom = Long.parseLong(uri.getPathSegments().get(1));
			if(selection != null) {
				numberOfRows = db.delete(TABLE_PARAMS, "custompanel_id=" + panelIdInCustom + " AND (" + selection + ")", selectionArgs);
			} else {
				numberOfRows = db.delete(TABLE_PARAMS, "custompanel_id=" + panelIdInCustom, null);
			}
			resetAutoincrement(db, TABLE_PARAMS);
			break;
		default:
			throw new IllegalArgumentException();
		}
		
		return numberOfRows;
	}
	
	/**
	 * sqlite_sequence exists only after a table declared AUTOINCREMENT has been written to. When
	 * it is absent, nothing changes. When it is present, this table's counter is set to 0; if the
	 * table has no row in sqlite_sequence, the update matches nothing.
	 */
	private void resetAutoincrement(SQLiteDatabase db, String table) {
		Cursor cursor = db.query("sqlite_master", new String[]{"name"}, "type='table' AND name='sqlite_sequence'", null, null, null, null);
		if(cursor.moveToFirst()) {
			ContentValues values = new ContentValues();
			values.put("seq", 0);
			db.update("sqlite_sequence", values, "name='" + table + "'", null);
		}
		cursor.close();
	}
	
	/**
	 * insertOrThrow raises SQLiteException on failure. A -1 result is also turned into that
	 * exception so that both cases reach the gap-filling fallback.
	 */
	private Uri insert(SQLiteDatabase db, Uri contentUri, String table, ContentValues values) {
		long rowId = -1;
		Uri resultUri;
		try {
			rowId = db.insertOrThrow(table, null, values);
			if(rowId == -1) {
				throw new SQLiteException();
			}
			resultUri = Uri.parse(contentUri + "/" + Long.toString(rowId));
		} catch(SQLiteException e) {
			// 挿入に失敗した場合、_IDの最初の空き番号を指定して挿入を試みる。
			SQLiteQueryBuilder builder =new SQLiteQueryBuilder();
			builder.setTables(table);
			Cursor cursor = builder.query(db, new String[]{KEY_ID}, null, null, null, null, null);
			// The scan takes rows in the order the query returns them, with no ORDER BY, and looks
			// for the first step larger than 1. For example, ids 1, 2, 5 reach id 5 with
			// previousId 2; since 3 < 5, the insert is retried with _ID 3.
			long previousId = 0;
			if(cursor.moveToFirst()) {
				do {
					long id = cursor.getLong(cursor.getColumnIndex(KEY_ID));
					if(previousId + 1 < id) {
						// This writes _ID into the caller's ContentValues.
						values.put(KEY_ID, previousId + 1);
						cursor.close();
						try {
							// If the retry fails too, its exception is thrown instead of the
							// original one.
							rowId = db.insertOrThrow(table, null, values);
						} catch (SQLiteException e1) {
							cursor.close();
							throw e1;
						}
						break;
					}
					previousId = id;
				} while(cursor.moveToNext());
			}
			cursor.close();
			// No gap was found: the table is empty or its ids run 1..n without holes. rowId stays
			// -1, so the first exception is rethrown.
			if(rowId == -1) {
				throw e;
			}
			resultUri = Uri.parse(contentUri + "/" + Long.toString(rowId));
		}
		return resultUri;
	}

}
