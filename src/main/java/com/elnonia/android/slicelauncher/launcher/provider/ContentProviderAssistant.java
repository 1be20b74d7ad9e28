/*
 * Wraps reads and writes of the panel content provider in static helpers. Each helper takes a
 * Context and returns the ContentResolver's Cursor, Uri or row count unchanged. Panels are
 * selected by _ID or by the package_name and class_name pair, and custom panels by _ID or label. A
 * custom panel's item URI is extended with /params or /info to reach its parameters or info.
 * Callers own any Cursor returned and must close it, and a query may return null, which is passed
 * through.
 */
package com.elnonia.android.slicelauncher.launcher.provider;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.elnonia.android.slicelauncher_beta.PanelProviderContract;

public class ContentProviderAssistant {
	public static Cursor getPanels(Context _context) {
		// A null projection, selection and sort order ask for every column of every panel in the
		// provider's default order.
		return _context.getContentResolver().query(
				PanelProviderContract.CONTENT_PANELS_URI,
				null, 
				null, 
				null, 
				null
			);
	}
	
	public static Cursor getPanel(Context _context, Long _panelId) {
		// Long.toString unboxes _panelId, so a null id throws NullPointerException before any
		// query runs.
		return _context.getContentResolver().query(
				PanelProviderContract.CONTENT_PANELS_URI,
				null, 
				"_ID=?", 
				new String[] { Long.toString(_panelId) },
				null
			);
	}
	
	public static Cursor getPanel(Context _context, String _packageName, String _className) {
		// Both values are bound as selection arguments, so they need no quoting or escaping.
		return _context.getContentResolver().query(
				PanelProviderContract.CONTENT_PANELS_URI,
				null, 
				"package_name=? AND class_name=?",
				new String[] { _packageName, _className },
				null
			);
	}

	public static Cursor getPanel(Context _context, Uri _panelUri) {
		// The URI is queried with no further filter, so it selects whatever rows it names, for
		// example a URI returned by insertPanel.
		return _context.getContentResolver().query(
				_panelUri,
				null, 
				null, 
				null, 
				null
			);
	}

	public static Uri insertPanel(Context _context, ContentValues _contentValues) {
		// Whatever Uri the provider returns for the new row is passed back unchanged.
		return _context.getContentResolver().insert(
				PanelProviderContract.CONTENT_PANELS_URI, 
				_contentValues
			);
	}
	
	public static int updatePanel(Context _context, String _packageName, String _className, ContentValues _contentValues) {
		// The count is the number of rows the provider reports as changed; zero means no panel
		// matched the pair.
		return _context.getContentResolver().update(
				PanelProviderContract.CONTENT_PANELS_URI, 
				_contentValues, 
				"package_name=? AND class_name=?",
				new String[] { _packageName, _className }
			);
	}
	
	public static int deletePanel(Context _context, String _packageName, String _className) {
		// The count is the number of rows deleted; zero means nothing matched.
		return _context.getContentResolver().delete(
				PanelProviderContract.CONTENT_PANELS_URI, 
				"package_name=? AND class_name=?",
				new String[] { _packageName, _className }
			);
	}
	
	public static Cursor getCustomPanels(Context _context) {
		return _context.getContentResolver().query(
				PanelProviderContract.CONTENT_CUSTOMPANELS_URI,
				null, 
				null, 
				null, 
				null
			);
	}
	
	public static Cursor getCustomPanel(Context _context, Long _customPanelId) {
		return _context.getContentResolver().query(
				PanelProviderContract.CONTENT_CUSTOMPANELS_URI,
				null, 
				"_ID=?", 
				new String[] { Long.toString(_customPanelId) },
				null
			);
	}
	
	public static Cursor getCustomPanel(Context _context, String _customPanelLabel) {
		// Labels are matched exactly, and every custom panel sharing a label is returned.
		return _context.getContentResolver().query(
				PanelProviderContract.CONTENT_CUSTOMPANELS_URI,
				null, 
				"label=?", 
				new String[] { _customPanelLabel },
				null
			);
	}

	public static Cursor getCustomPanel(Context _context, Uri _customPanelUri) {
		return _context.getContentResolver().query(
				_customPanelUri,
				null, 
				null, 
				null, 
				null
			);
	}
	
	public static Uri insertCustomPanel(Context _context, ContentValues _contentValues) {
		return _context.getContentResolver().insert(
				PanelProviderContract.CONTENT_CUSTOMPANELS_URI, 
				_contentValues
			);
	}
	
	public static int updateCustomPanel(Context _context,  Long _customPanelId, ContentValues _contentValues) {
		// Unlike deleteCustomPanel, this targets the collection URI and selects the row with an
		// _ID argument.
		return _context.getContentResolver().update(
				PanelProviderContract.CONTENT_CUSTOMPANELS_URI, 
				_contentValues, 
				"_ID=?", 
				new String[] { Long.toString(_customPanelId) }
			);
	}
	
	public static int deleteCustomPanel(Context _context, Long _customPanelId) {
		return _context.getContentResolver().delete(
				Uri.parse(PanelProviderContract.CONTENT_CUSTOMPANELS_URI + "/" + _customPanelId),
				null, 
				null
			);
	}
	
	public static Cursor getCustomPanelParam(Context _context, Uri _customPanelUri, String _customPanelParamName) {
		return _context.getContentResolver().query(
				Uri.parse(_customPanelUri + "/params"),
				null, 
				"param_name=?", 
				new String[] { _customPanelParamName },
				null
			);
	}
	
	public static Cursor getCustomPanelParams(Context _context, Uri _customPanelUri) {
		// With no selection, every parameter of the given custom panel is returned.
		return _context.getContentResolver().query(
				Uri.parse(_customPanelUri + "/params"),
				null, 
				null, 
				null,
				null
			);
	}
	
	public static Uri insertCustomPanelParam(Context _context, Uri _customPanelUri, ContentValues _contentValues) {
		// The new parameter is inserted under the given panel's /params path.
		return _context.getContentResolver().insert(
				Uri.parse(_customPanelUri + "/params"), 
				_contentValues
			);
	}
	
	public static int updateCustomPanelParam(Context _context, Uri _customPanelUri, String _customPanelParamName, ContentValues _contentValues) {
		// Only parameters with the given name under this panel's /params path are updated.
		return _context.getContentResolver().update(
				Uri.parse(_customPanelUri + "/params"), 
				_contentValues, 
				"param_name=?", 
				new String[] { _customPanelParamName }
			);
	}
	
	public static int deleteCustomPanelParam(Context _context, Uri _customPanelUri, String _customPanelParamName) {
		// The returned count is zero when the panel has no parameter with this name.
		return _context.getContentResolver().delete(
				Uri.parse(_customPanelUri + "/params"),
				"param_name=?",
				new String[] { _customPanelParamName }
			);
	}
	
	public static Cursor getCustomPanelInfo(Context _context, Uri _customPanelUri) {
		// The /info path is queried unfiltered.
		return _context.getContentResolver().query(
				Uri.parse(_customPanelUri + "/info"),
				null, 
				null, 
				null, 
				null
			);
	}
}
