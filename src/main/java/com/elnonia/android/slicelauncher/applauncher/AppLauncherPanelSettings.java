/*
 * Reads and writes the settings of one custom launcher panel, identified by a content URI, as
 * name/param rows through ContentProviderAssistant. Integer settings go through getIntFromParams
 * and setIntToParams, which return a default when a row is missing and update-then-insert on
 * write. Each launchable item is stored as several rows named item_<id><suffix>, while an ordered
 * id list, serialized as "<id1,id2>" under item_id, decides which items are listed and in what
 * order. The constructor upgrades older storage formats before any other call can run.
 */
package com.elnonia.android.slicelauncher.applauncher;

import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;

import com.elnonia.android.slicelauncher.launcher.provider.ContentProviderAssistant;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class AppLauncherPanelSettings {

	// 共通設定の設定名
	private static final String KEY_LAUNCHERMODE = "launcher_mode";
	private static final String KEY_DISPLAYMODE = "display_mode";
	private static final String KEY_HISTORYCOUNT = "history_count";
	private static final String KEY_TABLELABELDIP = "tablelabel_dip";
	private static final String KEY_TABLEITEMHEIGHTDIP = "tableitemheight_dip";
	private static final String KEY_TABLECOLUMNS = "table_columns";
	private static final String KEY_LISTLABELDIP = "listlabel_dip";
	private static final String KEY_LISTITEMHEIGHTDIP = "listitemheight_dip";
	private static final String KEY_CUSTOMORDER = "custom_order";
	private static final String KEY_VERTICALALIGN = "vertical_align";
	private static final String KEY_ALPHAVALUE = "alpha_value";
	private static final String KEY_FORMATVERSION = "format_version";
	/**
	 * Defaults returned by the getters when the panel has no row for that setting.
	 */
	private static final int DEFAULT_HISTORY_COUNT = 30;
	private static final int DEFAULT_TABLECOLUMNS = 2;
	private static final int DEFAULT_TABLELABEL_DIP = 15;
	private static final int DEFAULT_TABLEITEMHEIGHT_DIP = 100;
	private static final int DEFAULT_LISTLABEL_DIP = 20;
	private static final int DEFAULT_LISTITEMHEIGHT_DIP = 50;
	private static final int DEFAULT_CUSTOM_ORDER = 0;
	private static final int DEFAULT_VERTICAL_ALIGN = 0;
	private static final int DEFAULT_ALPHA_VALUE = 255;

	// 起動アイテム用の設定フォーマットの値
	private static final String KEY_ITEMID = "item_id";
	/**
	 * Item rows are named prefix + id + suffix, e.g. "item_" + id + "_label"; removeLaunchableItem
	 * deletes by the same five names.
	 */
	private static final String PREFIX_ITEM = "item_";
	private static final String SUFFIX_ITEM_TYPE = "_type";
	private static final String SUFFIX_ITEM_LABEL = "_label";
	private static final String SUFFIX_ITEM_ICON = "_icon";
	private static final String SUFFIX_ITEM_APP = "_app";
	private static final String SUFFIX_ITEM_INTENT = "_intent";
	/**
	 * Type codes stored in an item's _type row; getLaunchableItemList builds objects only for
	 * these two codes and drops any other id.
	 */
	private static final int ITEMTYPE_APPLINK = 1;
	private static final int ITEMTYPE_SHORTCUT = 2;

	// フォーマットのバージョンを管理する値
	private static final int FORMAT_VERSION = 3;

	// 共通設定の値
	public static final int ALL_APP = 0;
	public static final int RECENT_APP = 1;
	public static final int CUSTOM_APP = 2;
	/**
	 * DISP_LIST is the default getDisplayMode returns when no row exists.
	 */
	public static final int DISP_LIST = 0;
	public static final int DISP_ICON = 1;
	public static final int TOP = 0;
	public static final int CENTER = 1;
	public static final int BOTTOM = 2;

	/**
	 * Panel URI passed to every provider call; it must be set before checkUpgradeFormat runs,
	 * since the upgrade calls methods that read it.
	 */
	private Uri mUri;


	public AppLauncherPanelSettings(Uri uri, Context context) {
		mUri = uri;
		// Runs on every construction, so each new instance queries the provider at least once for
		// the format version.
		checkUpgradeFormat(uri, context);
	}

	// カスタムパネルのラベルを取得
	public String getLabel(Context context) {
		Cursor cursor;
		String param;

		// The label comes from the panel info, not the param rows; a missing row or null column
		// gives "", so callers never receive null.
		cursor = ContentProviderAssistant.getCustomPanelInfo(context, mUri);
		if (cursor.moveToFirst()) {
			param = cursor.getString(cursor.getColumnIndex("label"));
		} else {
			param = null;
		}
		cursor.close();

		if (param == null) {
			param = "";
		}
		return param;
	}

	// 以下、共通設定用GET
	public int getLauncherMode(Context context) {
		// Each getter reads one integer row and returns its default when the row is absent; stored
		// values come back unchecked, with no range limits applied.
		return getIntFromParams(mUri, KEY_LAUNCHERMODE, ALL_APP, context);
	}

	public int getDisplayMode(Context context) {
		return getIntFromParams(mUri, KEY_DISPLAYMODE, DISP_LIST, context);
	}

	public int getHistoryCount(Context context) {
		return getIntFromParams(mUri, KEY_HISTORYCOUNT, DEFAULT_HISTORY_COUNT, context);
	}

	public int getTableLabelDip(Context context) {
		return getIntFromParams(mUri, KEY_TABLELABELDIP, DEFAULT_TABLELABEL_DIP, context);
	}

	public int getTableItemHeightDip(Context context) {
		return getIntFromParams(mUri, KEY_TABLEITEMHEIGHTDIP, DEFAULT_TABLEITEMHEIGHT_DIP,
				context);
	}

	public int getTableColumns(Context context) {
		return getIntFromParams(mUri, KEY_TABLECOLUMNS, DEFAULT_TABLECOLUMNS, context);
	}

	public int getListLabelDip(Context context) {
		return getIntFromParams(mUri, KEY_LISTLABELDIP, DEFAULT_LISTLABEL_DIP, context);
	}

	public int getListItemHeightDip(Context context) {
		return getIntFromParams(mUri, KEY_LISTITEMHEIGHTDIP, DEFAULT_LISTITEMHEIGHT_DIP,
				context);
	}

	public int getCustomOrder(Context context) {
		return getIntFromParams(mUri, KEY_CUSTOMORDER, DEFAULT_CUSTOM_ORDER, context);
	}

	public int getVerticalAlign(Context context) {
		return getIntFromParams(mUri, KEY_VERTICALALIGN, DEFAULT_VERTICAL_ALIGN, context);
	}

	public int getAlphaValue(Context context) {
		return getIntFromParams(mUri, KEY_ALPHAVALUE, DEFAULT_ALPHA_VALUE, context);
	}

	// 起動アイテムリストを作成
	public List<LaunchableItem> getLaunchableItemList(Context context) {
		// Items come back in id-list order, and each id costs five provider queries.
		List<LaunchableItem> launchableItemList = new ArrayList<LaunchableItem>();
		List<String> idList = getLaunchableItemIdList(context);

		for (String itemId : idList) {
			LaunchableItem item = null;
			// -1 marks a missing _type row, so the switch below matches nothing and the item is
			// skipped.
			int itemType = -1;
			String label = null;
			Drawable icon = null;
			ComponentName componentName = null;
			String intentUri = null;
			Cursor cursor;

			// type
			cursor = ContentProviderAssistant.getCustomPanelParam(context, mUri, PREFIX_ITEM + itemId
					+ SUFFIX_ITEM_TYPE);
			if (cursor.moveToFirst()) {
				itemType = cursor.getInt(cursor.getColumnIndex("param"));
			}
			cursor.close();

			// label
			cursor = ContentProviderAssistant.getCustomPanelParam(context, mUri, PREFIX_ITEM + itemId
					+ SUFFIX_ITEM_LABEL);
			if (cursor.moveToFirst()) {
				label = cursor.getString(cursor.getColumnIndex("param"));
			}
			cursor.close();

			// icon
			cursor = ContentProviderAssistant.getCustomPanelParam(context, mUri, PREFIX_ITEM + itemId
					+ SUFFIX_ITEM_ICON);
			if (cursor.moveToFirst()) {
				// The blob holds PNG bytes written by addLaunchableItem and is decoded back into a
				// bitmap.
				byte[] array = cursor.getBlob(cursor.getColumnIndex("param"));
				BitmapFactory.Options options = new BitmapFactory.Options();
				icon = new BitmapDrawable(context.getResources(),
						BitmapFactory.decodeByteArray(array, 0, array.length, options));
			}
			cursor.close();

			// app
			cursor = ContentProviderAssistant.getCustomPanelParam(context, mUri, PREFIX_ITEM + itemId
					+ SUFFIX_ITEM_APP);
			if (cursor.moveToFirst()) {
				String flattenedName = cursor.getString(cursor.getColumnIndex("param"));
				// The stored text is a short flattened name such as "pkg/.Main", which
				// unflattenFromString turns back into a ComponentName.
				componentName = ComponentName.unflattenFromString(flattenedName);
			}
			cursor.close();

			// intent
			cursor = ContentProviderAssistant.getCustomPanelParam(context, mUri, PREFIX_ITEM + itemId
					+ SUFFIX_ITEM_INTENT);
			if (cursor.moveToFirst()) {
				intentUri = cursor.getString(cursor.getColumnIndex("param"));
			}
			cursor.close();

			// item用インスタンスを作成
			switch (itemType) {
				case ITEMTYPE_APPLINK:
					item = new ApplicationLink(label, icon, componentName, context);
					break;
				case ITEMTYPE_SHORTCUT:
					item = new Shortcut(label, icon, intentUri, context);
					break;
			}

			// 種別が判別できたアイテムだけ設定
			if (item != null) {
				// The stored id is attached so later remove and reorder calls can address this
				// item.
				item.setId(itemId);
				launchableItemList.add(item);
			}
		}
		return launchableItemList;
	}

	// カスタムパネル設定用SET
	public void setMode(int param, Context context) {
		// Each setter goes through setIntToParams, so repeated calls overwrite one row instead of
		// adding more.
		setIntToParams(mUri, KEY_LAUNCHERMODE, param, context);
	}

	public void setDisplayMode(int param, Context context) {
		setIntToParams(mUri, KEY_DISPLAYMODE, param, context);
	}

	public void setHistoryCount(int param, Context context) {
		setIntToParams(mUri, KEY_HISTORYCOUNT, param, context);
	}

	public void setTableLabelDip(int param, Context context) {
		setIntToParams(mUri, KEY_TABLELABELDIP, param, context);
	}

	public void setTableItemHeightDip(int param, Context context) {
		setIntToParams(mUri, KEY_TABLEITEMHEIGHTDIP, param, context);
	}

	public void setTableColumns(int param, Context context) {
		setIntToParams(mUri, KEY_TABLECOLUMNS, param, context);
	}

	public void setListLabelDip(int param, Context context) {
		setIntToParams(mUri, KEY_LISTLABELDIP, param, context);
	}

	public void setListItemHeightDip(int param, Context context) {
		setIntToParams(mUri, KEY_LISTITEMHEIGHTDIP, param, context);
	}

	public void setCustomOrder(int param, Context context) {
		setIntToParams(mUri, KEY_CUSTOMORDER, param, context);
	}

	public void setVerticalAlign(int param, Context context) {
		setIntToParams(mUri, KEY_VERTICALALIGN, param, context);
	}

	public void setAlphaValue(int param, Context context) {
		setIntToParams(mUri, KEY_ALPHAVALUE, param, context);
	}

	// アプリケーションリンクの保存
	public void addLaunchableItem(ApplicationLink applicationlink, Context context) {
		List<String> idList;

		String label = null;
		Drawable icon = null;
		ComponentName componentName = null;

		// IDが登録済みの場合、何もせず終了
		if (applicationlink.getId() != null) {
			// An id already in the list makes the call a no-op; an id absent from the list is kept
			// and its rows are written under it.
			idList = getLaunchableItemIdList(context);
			if (idList.contains(applicationlink.getId()) == true) {
				return;
			}
		} else {
			// IDがない場合、一意な値を生成
			String id = makeUniqueId(context);
			// setId changes the caller's object, so the caller can read the generated id
			// afterwards.
			applicationlink.setId(id);
		}

		ContentValues contentValues = new ContentValues();
		// type登録
		contentValues.put("param_name", PREFIX_ITEM + applicationlink.getId()
				+ SUFFIX_ITEM_TYPE);
		// The type row is written first; without it getLaunchableItemList skips the id.
		contentValues.put("param", ITEMTYPE_APPLINK);
		ContentProviderAssistant.insertCustomPanelParam(context, mUri, contentValues);
		contentValues.clear();

		// label登録
		label = applicationlink.getApplicationLinkLabel();
		// Null fields write no row, so reading back yields null for them.
		if (applicationlink.getApplicationLinkLabel() != null) {
			contentValues.put("param_name", PREFIX_ITEM + applicationlink.getId()
					+ SUFFIX_ITEM_LABEL);
			contentValues.put("param", label);
			ContentProviderAssistant.insertCustomPanelParam(context, mUri, contentValues);
			contentValues.clear();
		}

		// component登録
		componentName = applicationlink.getComponentName();
		if (applicationlink.getComponentName() != null) {
			contentValues.put("param_name", PREFIX_ITEM + applicationlink.getId()
					+ SUFFIX_ITEM_APP);
			contentValues.put("param", componentName.flattenToShortString()); // ComponentNameをflattenで使う
			ContentProviderAssistant.insertCustomPanelParam(context, mUri, contentValues);
			contentValues.clear();
		}

		// icon登録
		icon = applicationlink.getDrawable();
		if (applicationlink.getDrawable() != null) {
			// The icon must be a BitmapDrawable for the cast; it is re-encoded as PNG, which is
			// lossless, so the quality argument has no effect.
			ByteArrayOutputStream stream = new ByteArrayOutputStream();
			((BitmapDrawable) icon).getBitmap().compress(Bitmap.CompressFormat.PNG, 100, stream);
			byte[] array = stream.toByteArray();
			contentValues.put("param_name", PREFIX_ITEM + applicationlink.getId()
					+ SUFFIX_ITEM_ICON);
			contentValues.put("param", array);
			ContentProviderAssistant.insertCustomPanelParam(context, mUri, contentValues);
			contentValues.clear();
		}

		// id登録
		idList = getLaunchableItemIdList(context);
		// The list is re-read here because it was loaded only when the id was preset; appending
		// puts the new item last in order.
		idList.add(applicationlink.getId());
		setLaunchableItemIdList(idList, context);
	}

	// ショートカットの保存
	public void addLaunchableItem(Shortcut shortcut, Context context) {
		List<String> idList;

		String label = null;
		Drawable icon = null;
		String intentUri = null;

		// IDが登録済みの場合、何もせず終了
		if (shortcut.getId() != null) {
			idList = getLaunchableItemIdList(context);
			if (idList.contains(shortcut.getId()) == true) {
				return;
			}
		} else {
			// IDがない場合、一意な値を生成
			String id = makeUniqueId(context);
			shortcut.setId(id);
		}

		ContentValues contentValues = new ContentValues();
		// type登録
		contentValues.put("param_name", PREFIX_ITEM + shortcut.getId() + SUFFIX_ITEM_TYPE);
		// Shortcuts store type 2 and an intent URI string where application links store a
		// component.
		contentValues.put("param", ITEMTYPE_SHORTCUT);
		ContentProviderAssistant.insertCustomPanelParam(context, mUri, contentValues);
		contentValues.clear();

		// label登録
		label = shortcut.getShortcutLabel();
		if (shortcut.getShortcutLabel() != null) {
			contentValues.put("param_name", PREFIX_ITEM + shortcut.getId() + SUFFIX_ITEM_LABEL);
			contentValues.put("param", label);
			ContentProviderAssistant.insertCustomPanelParam(context, mUri, contentValues);
			contentValues.clear();
		}

		// Intent登録
		intentUri = shortcut.getIntentUri();
		if (shortcut.getIntentUri() != null) {
			contentValues.put("param_name", PREFIX_ITEM + shortcut.getId() + SUFFIX_ITEM_INTENT);
			contentValues.put("param", intentUri);
			ContentProviderAssistant.insertCustomPanelParam(context, mUri, contentValues);
			contentValues.clear();
		}

		// icon登録
		icon = shortcut.getDrawable();
		if (shortcut.getDrawable() != null) {
			ByteArrayOutputStream stream = new ByteArrayOutputStream();
			((BitmapDrawable) icon).getBitmap().compress(Bitmap.CompressFormat.PNG, 100, stream);
			byte[] array = stream.toByteArray();
			contentValues.put("param_name", PREFIX_ITEM + shortcut.getId() + SUFFIX_ITEM_ICON);
			contentValues.put("param", array);
			ContentProviderAssistant.insertCustomPanelParam(context, mUri, contentValues);
			contentValues.clear();
		}
		// id登録
		idList = getLaunchableItemIdList(context);
		// As with links, the new id goes to the end of the order.
		idList.add(shortcut.getId());
		setLaunchableItemIdList(idList, context);
	}

	// 起動アイテムの削除
	public void removeLaunchableItem(String itemId, Context context) {
		List<String> idList;

		// A null id does nothing.
		if (itemId != null) {
			// id削除
			idList = getLaunchableItemIdList(context);
			// remove(Object) drops the first match; an unknown id leaves the list as it was, but
			// the row deletes below still run.
			idList.remove(itemId);
			setLaunchableItemIdList(idList, context);
			// data削除
			ContentProviderAssistant.deleteCustomPanelParam(context, mUri, PREFIX_ITEM + itemId
					+ SUFFIX_ITEM_TYPE);
			// All five suffixes are deleted whatever the item's type, since names with no row
			// simply match nothing.
			ContentProviderAssistant.deleteCustomPanelParam(context, mUri, PREFIX_ITEM + itemId
					+ SUFFIX_ITEM_APP);
			ContentProviderAssistant.deleteCustomPanelParam(context, mUri, PREFIX_ITEM + itemId
					+ SUFFIX_ITEM_LABEL);
			ContentProviderAssistant.deleteCustomPanelParam(context, mUri, PREFIX_ITEM + itemId
					+ SUFFIX_ITEM_INTENT);
			ContentProviderAssistant.deleteCustomPanelParam(context, mUri, PREFIX_ITEM + itemId
					+ SUFFIX_ITEM_ICON);
		}
	}

	/**
	 * Returns the index in the id list, or -1 for a null or unlisted id.
	 */
	public int getLaunchableItemOrder(String itemId, Context context) {
		int order;

		if (itemId == null) {
			order = -1;
		} else {
			List<String> idList = getLaunchableItemIdList(context);
			order = idList.indexOf(itemId);
		}
		return order;
	}

	public void setLaunchableItemOrder(String itemId, int order, Context context) {
		// Negative orders are ignored; larger ones are clamped to the end. Example: [a,b,c] with a
		// moved to 5 gives [b,c] after removal, order clamped to 2, result [b,c,a]. An id not yet
		// listed is inserted.
		if (itemId != null && order >= 0) {
			List<String> idList = getLaunchableItemIdList(context);
			idList.remove(itemId);
			if (order > idList.size()) {
				order = idList.size();
			}
			idList.add(order, itemId);
			setLaunchableItemIdList(idList, context);
		}
	}

	// 整数型の設定値を取り出し
	private int getIntFromParams(Uri uri, String name, int defValue, Context context) {
		Cursor cursor = ContentProviderAssistant.getCustomPanelParam(context, uri, name);
		Integer param = null;
		// A null Integer tells a missing row apart from a stored 0, so only a missing row yields
		// the default.
		if (cursor.moveToFirst()) {
			param = cursor.getInt(cursor.getColumnIndex("param"));
		}
		cursor.close();
		if (param == null) {
			param = defValue;
		}
		return param;
	}

	// 整数型の設定値をSet
	private void setIntToParams(Uri uri, String name, int number, Context context) {
		ContentValues cv = new ContentValues();
		cv.put("param_name", name);
		cv.put("param", number);
		// Updates first and inserts only when no row matched, which keeps a single row per setting
		// name.
		int ret = ContentProviderAssistant.updateCustomPanelParam(context, uri, name, cv);
		if (ret == 0) {
			ContentProviderAssistant.insertCustomPanelParam(context, uri, cv);
		}
	}

	// アイテムのID配列を取得
	private List<String> getLaunchableItemIdList(Context context) {
		Cursor cursor = ContentProviderAssistant
				.getCustomPanelParam(context, mUri, KEY_ITEMID);
		List<String> idList = new ArrayList<String>();
		String s;
		if (cursor.moveToFirst()) {
			s = cursor.getString(cursor.getColumnIndex("param"));
			// Strips the brackets written by setLaunchableItemIdList and splits on commas; empty
			// pieces are dropped, so "<>" gives an empty list and "<a,b>" gives [a,b].
			s = s.replaceAll("<", "");
			s = s.replaceAll(">", "");
			String idArray[] = s.split(",");
			for (int i = 0; i < idArray.length; i++) {
				if (idArray[i].equals("") == false) {
					idList.add(idArray[i]);
				}
			}
		}
		cursor.close();
		return idList;
	}

	// アイテムのID配列を設定
	private void setLaunchableItemIdList(List<String> idList, Context context) {
		// Example: [a,b] becomes "<a,b>" and an empty list becomes "<>"; ids must not contain
		// commas or angle brackets, which UUID strings never do.
		String setStr = "<";
		for (int i = 0; i < idList.size(); i++) {
			if (i == 0) {
				setStr = setStr + idList.get(i);
			} else {
				setStr = setStr + "," + idList.get(i);
			}
		}
		setStr = setStr + ">";
		ContentValues cv = new ContentValues();
		cv.put("param_name", KEY_ITEMID);
		cv.put("param", setStr);
		int ret = ContentProviderAssistant.updateCustomPanelParam(context, mUri, KEY_ITEMID, cv);
		if (ret == 0) {
			ContentProviderAssistant.insertCustomPanelParam(context, mUri, cv);
		}
	}

	// フォーマットバージョンを取得
	private int getFormatVersion(Uri uri, Context context) {
		// A panel with no version row counts as version 1, the oldest format.
		return getIntFromParams(uri, KEY_FORMATVERSION, 1, context);
	}

	// フォーマットバージョンを設定
	private void setFormatVersion(Uri uri, Context context) {
		// Always writes the current FORMAT_VERSION, whatever the stored value was.
		setIntToParams(uri, KEY_FORMATVERSION, FORMAT_VERSION, context);
	}

	// 一意のIDを発行
	private String makeUniqueId(Context context) {
		UUID uuid;
		String id;
		// The list is read once, and new UUIDs are drawn until one is not already used.
		List<String> idList = getLaunchableItemIdList(context);
		do {
			// IDを発行
			uuid = UUID.randomUUID();
			id = uuid.toString();
		} while (idList.contains(id) == true);
		return id;
	}

	// フォーマットが古い場合、バージョンアップする
	private void checkUpgradeFormat(Uri uri, Context context) {
		int formatVersion = getFormatVersion(uri, context);
		// Case 1 has no break, so a version-1 panel gets both upgrade steps; version 3 or higher
		// matches no case.
		switch (formatVersion) {
			case 1: {
				// 古い起動アイテムのID情報を削除
				List<String> deleteKey = new ArrayList<String>();
				List<String> originalComponentName = new ArrayList<String>();
				// Version-1 items are single rows named item_<digits> whose param holds
				// "package:class".
				Pattern pattern = Pattern.compile("^item_[0-9]+$");
				Cursor cursor = ContentProviderAssistant.getCustomPanelParams(context, uri);
				String name;
				if (cursor.moveToFirst()) {
					do {
						// itemの登録情報を取り出し
						name = cursor.getString(cursor.getColumnIndex("param_name"));
						Matcher matcher = pattern.matcher(name);
						if (matcher.matches() == true) {
							// 古い起動アイテム
							// packagename:classnameを一時作業用に保存
							deleteKey.add(name);
							name = cursor.getString(cursor.getColumnIndex("param"));
							originalComponentName.add(name);
						}
					} while (cursor.moveToNext() == true);
				}
				cursor.close();
				// DBから起動アイテムIDを削除
				for (String key : deleteKey) {
					// Old rows are deleted only after the cursor loop ends, so the cursor is never
					// read during deletes.
					ContentProviderAssistant.deleteCustomPanelParam(context, uri, key);
				}

				// 共通設定でintで保存する値を取得
				Map<String, Integer> dataMap = new HashMap<String, Integer>();
				int value;
				String key;
				// A second pass re-reads the rows after the deletes; a non-item row whose text
				// parses as an integer, e.g. "30", is stored again as the number 30, and any other
				// text is left alone.
				cursor = ContentProviderAssistant.getCustomPanelParams(context, uri);
				String valueStr;
				if (cursor.moveToFirst()) {
					do {
						// itemの登録情報を取り出し
						key = cursor.getString(cursor.getColumnIndex("param_name"));
						valueStr = cursor.getString(cursor.getColumnIndex("param"));
						// Any name containing "item_" is excluded, which also skips the item_id
						// row.
						if (key.contains("item_") == false) {
							// 共通設定項目
							// 数値であれば保持
							try {
								value = Integer.parseInt(valueStr);
								dataMap.put(key, value);
							} catch (NumberFormatException e) {
							}
						}
					} while (cursor.moveToNext() == true);
				}
				cursor.close();
				// INTにあうように再保存
				for (Map.Entry<String, Integer> datas : dataMap.entrySet()) {
					key = datas.getKey();
					value = datas.getValue();
					ContentValues content = new ContentValues();
					content.put("param_name", key);
					content.put("param", value);
					// Update only, since each of these rows was just read and so exists.
					ContentProviderAssistant.updateCustomPanelParam(context, uri, key, content);
				}
				// 起動アイテムを再登録
				String ownerName;
				String activityName;
				// Each old entry becomes an ApplicationLink with null label and icon, gets a fresh
				// UUID id and is appended in cursor order.
				for (String componentNameText : originalComponentName) {
					// packagename:classnameを分解
					String nameParts[] = null;
					// Part 0 is the package and part 1 the class; text without a colon makes
					// parts[1] throw.
					nameParts = componentNameText.split(":");
					ownerName = nameParts[0];
					activityName = nameParts[1];
					// ApplicationLinkに変換
					ComponentName cn = new ComponentName(ownerName, activityName);
					ApplicationLink al = new ApplicationLink(null, null, cn, context);
					// 起動アイテムとして追加
					addLaunchableItem(al, context);
				}
			}
			case 2: {
				// The version-2 step writes the default of 2 columns, replacing any stored value.
				setTableColumns(DEFAULT_TABLECOLUMNS, context);
				break;
			}
		}
		// フォーマットバージョン更新
		if (formatVersion < FORMAT_VERSION) {
			setFormatVersion(uri, context);
		}
	}
}
