package com.elnonia.android.slicelauncher.launcher.provider;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.elnonia.android.slicelauncher_beta.PanelProviderContract;

public class ContentProviderAssistant {
	public static Cursor getPanels(Context _context) {
		Cursor cursor = _context.getContentResolver().query(
				PanelProviderContract.CONTENT_PANELS_URI,
				null, 
				null, 
				null, 
				null
			);
		return cursor;
	}
	
	public static Cursor getPanel(Context _context, Long _panelId) {
		Cursor cursor = _context.getContentResolver().query(
				PanelProviderContract.CONTENT_PANELS_URI,
				null, 
				"_ID=?", 
				new String[] { Long.toString(_panelId) },
				null
			);
		return cursor;
	}
	
	public static Cursor getPanel(Context _context, String _packageName, String _className) {
		Cursor cursor = _context.getContentResolver().query(
				PanelProviderContract.CONTENT_PANELS_URI,
				null, 
				"package_name=? AND class_name=?",
				new String[] { _packageName, _className },
				null
			);
		return cursor;
	}

	public static Cursor getPanel(Context _context, Uri _panelUri) {
		Cursor cursor = _context.getContentResolver().query(
				_panelUri,
				null, 
				null, 
				null, 
				null
			);
		return cursor;
	}

	public static Uri insertPanel(Context _context, ContentValues _contentValues) {
		Uri uri = _context.getContentResolver().insert(
				PanelProviderContract.CONTENT_PANELS_URI, 
				_contentValues
			);
		return uri;
	}
	
	public static int updatePanel(Context _context, String _packageName, String _className, ContentValues _contentValues) {
		int id = _context.getContentResolver().update(
				PanelProviderContract.CONTENT_PANELS_URI, 
				_contentValues, 
				"package_name=? AND class_name=?",
				new String[] { _packageName, _className }
			);
		return id;
	}
	
	public static int deletePanel(Context _context, String _packageName, String _className) {
		int id = _context.getContentResolver().delete(
				PanelProviderContract.CONTENT_PANELS_URI, 
				"package_name=? AND class_name=?",
				new String[] { _packageName, _className }
			);
		return id;
	}
	
	public static Cursor getCustomPanels(Context _context) {
		Cursor cursor = _context.getContentResolver().query(
				PanelProviderContract.CONTENT_CUSTOMPANELS_URI,
				null, 
				null, 
				null, 
				null
			);
		return cursor;
	}
	
	public static Cursor getCustomPanel(Context _context, Long _customPanelId) {
		Cursor cursor =  _context.getContentResolver().query(
				PanelProviderContract.CONTENT_CUSTOMPANELS_URI,
				null, 
				"_ID=?", 
				new String[] { Long.toString(_customPanelId) },
				null
			);
		return cursor;
	}
	
	public static Cursor getCustomPanel(Context _context, String _customPanelLabel) {
		Cursor cursor =  _context.getContentResolver().query(
				PanelProviderContract.CONTENT_CUSTOMPANELS_URI,
				null, 
				"label=?", 
				new String[] { _customPanelLabel },
				null
			);
		return cursor;
	}

	public static Cursor getCustomPanel(Context _context, Uri _customPanelUri) {
		Cursor cursor =  _context.getContentResolver().query(
				_customPanelUri,
				null, 
				null, 
				null, 
				null
			);
		return cursor;
	}
	
	public static Uri insertCustomPanel(Context _context, ContentValues _contentValues) {
		Uri newCustomPanelUri = _context.getContentResolver().insert(
				PanelProviderContract.CONTENT_CUSTOMPANELS_URI, 
				_contentValues
			);
		return newCustomPanelUri;
	}
	
	public static int updateCustomPanel(Context _context,  Long _customPanelId, ContentValues _contentValues) {
		int updatedCustomPanelNumber = _context.getContentResolver().update(
				PanelProviderContract.CONTENT_CUSTOMPANELS_URI, 
				_contentValues, 
				"_ID=?", 
				new String[] { Long.toString(_customPanelId) }
			);
		return updatedCustomPanelNumber;
	}
	
	public static int deleteCustomPanel(Context _context, Long _customPanelId) {
		return _context.getContentResolver().delete(
				Uri.parse(PanelProviderContract.CONTENT_CUSTOMPANELS_URI + "/" + _customPanelId),
				null, 
				null
			);
	}
	
	public static Cursor getCustomPanelParam(Context _context, Uri _customPanelUri, String _customPanelParamName) {
		Cursor cursor =  _context.getContentResolver().query(
				Uri.parse(_customPanelUri + "/params"),
				null, 
				"param_name=?", 
				new String[] { _customPanelParamName },
				null
			);
		return cursor;
	}
	
	public static Cursor getCustomPanelParams(Context _context, Uri _customPanelUri) {
		Cursor cursor =  _context.getContentResolver().query(
				Uri.parse(_customPanelUri + "/params"),
				null, 
				null, 
				null,
				null
			);
		return cursor;
	}
	
	public static Uri insertCustomPanelParam(Context _context, Uri _customPanelUri, ContentValues _contentValues) {
		Uri customPanelParamUri = _context.getContentResolver().insert(
				Uri.parse(_customPanelUri + "/params"), 
				_contentValues
			);
		return customPanelParamUri;
	}
	
	public static int updateCustomPanelParam(Context _context, Uri _customPanelUri, String _customPanelParamName, ContentValues _contentValues) {
		int updatedCustomPanelParamNumber = _context.getContentResolver().update(
				Uri.parse(_customPanelUri + "/params"), 
				_contentValues, 
				"param_name=?", 
				new String[] { _customPanelParamName }
			);
		return updatedCustomPanelParamNumber;
	}
	
	public static int deleteCustomPanelParam(Context _context, Uri _customPanelUri, String _customPanelParamName) {
		int deletedCustomPanelParamNumber =	_context.getContentResolver().delete(
				Uri.parse(_customPanelUri + "/params"),
				"param_name=?",
				new String[] { _customPanelParamName }
			);
		return deletedCustomPanelParamNumber;
	}
	
	public static Cursor getCustomPanelInfo(Context _context, Uri _customPanelUri) {
		Cursor cursor =  _context.getContentResolver().query(
				Uri.parse(_customPanelUri + "/info"),
				null, 
				null, 
				null, 
				null
			);
		return cursor;
	}
}
