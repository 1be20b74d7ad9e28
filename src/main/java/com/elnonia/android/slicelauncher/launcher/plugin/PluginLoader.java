/*
 * Finds installed applications that act as launcher plugins and reads their panel descriptions.
 * searchPlugin first keeps each package that requests the DETECTOR permission. It then scans each
 * kept package's dex entries for a class named after the package plus .MetaInfo, loads that class
 * through ApplicationClassLoader, and hands it to getPluginInfo. getPluginInfo accepts the class
 * only if its public static TYPE equals PLUGIN_TYPE and its VERSION is 1. A package that fails at
 * any step is skipped, so the result holds only fully read plugins, in PackageManager's listing
 * order.
 */
package com.elnonia.android.slicelauncher.launcher.plugin;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import dalvik.system.DexFile;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;

public class PluginLoader {
	/**
	 * This is the permission name a package must request to be considered; it is matched by exact
	 * string equality.
	 */
	private static final String DETECTOR = "com.elnonia.android.slicelauncher.permission.LOAD_AS_PLUGIN";
	/**
	 * This is the value the MetaInfo class's TYPE field must hold.
	 */
	private static final String PLUGIN_TYPE = "com.elnonia.android.slicelauncher.plugin";

	public List<PluginInfo> searchPlugin(Context _context) {
		List<PluginInfo> pluginInfoList = new ArrayList<PluginInfo>();
		ArrayList<ApplicationInfo> requestedApplicationInfoList = new ArrayList<ApplicationInfo>();
		
		// Scan Permissions
		PackageManager packageManager = _context.getPackageManager();
		// Flag 0 asks for no extra data, so permissions are fetched separately for each package
		// below.
		List<ApplicationInfo> applicationInfoList = packageManager.getInstalledApplications(0);
		for (ApplicationInfo applicationInfo : applicationInfoList) {
			try {
				PackageInfo packageInfo = packageManager.getPackageInfo(applicationInfo.packageName, PackageManager.GET_PERMISSIONS);

				String[] requestedPermissions = packageInfo.requestedPermissions;
				// requestedPermissions is null for a package that requests none, and such a
				// package is skipped.
				if (requestedPermissions != null) {
					for (int i = 0; i < requestedPermissions.length; i++) {
						if (requestedPermissions[i].equals(DETECTOR)) {
							requestedApplicationInfoList.add(applicationInfo);
							// Stopping at the first match adds each application at most once.
							break;
						}
					}
				}
			} catch (PackageManager.NameNotFoundException e) {
				// A package that can no longer be found is skipped.
				continue;
			}				
		}

		// Scan MetaInfo
		for (ApplicationInfo applicationInfo : requestedApplicationInfoList) {
			String sourceDir = applicationInfo.sourceDir;
			DexFile dexFile = null;

			try {
				// Only the class names in the installed APK are listed here; no class is loaded.
				// An unreadable file skips the package.
				dexFile = new DexFile(new File(sourceDir));
			}
			catch (IOException e) {
				continue;
			}

			Enumeration<String> classFileEntries = dexFile.entries();
			while(classFileEntries.hasMoreElements()) {
				String className = classFileEntries.nextElement();
				// For example, package com.example.panel must contain the class
				// com.example.panel.MetaInfo.
				if (className.equals(applicationInfo.packageName + ".MetaInfo")) {
					Class<?> clazz = null;
					try {
						ApplicationClassLoader applicationClassLoader = new ApplicationClassLoader(applicationInfo);
						clazz = applicationClassLoader.getClass(_context, className);
					}
					catch (ClassNotFoundException e) {
						// Leaving the loop still reaches the close below.
						break;
					}
					PluginInfo pluginInfo = getPluginInfo(clazz, applicationInfo.packageName);
					if (pluginInfo != null) {
						pluginInfoList.add(pluginInfo);
					}
					// Only the first matching entry is considered, whether or not it was accepted.
					break;
				}
			}
			try {
				dexFile.close();
			} catch (IOException e) {
				// 閉じられなくても検索結果には影響しない
			}
		}
		return pluginInfoList;
	}
	
	private PluginInfo getPluginInfo(Class<?> _metaInfoClass, String _packageName) {
		PluginInfo pluginInfo = null;
		try {
			// get(null) reads a static field, and getField finds only public fields.
			String type = (String)_metaInfoClass.getField("TYPE").get(null);
			
			if (type.equals(PLUGIN_TYPE) == false) { return null; }
			
			int metaVer = _metaInfoClass.getField("VERSION").getInt(null);
			// Only version 1 is understood; any other value rejects the plugin.
			switch (metaVer) {
				case 1:
					break;
				default:
					return null;
			}
			
			pluginInfo = new PluginInfo();
			pluginInfo.panelPackageName = _packageName;
			pluginInfo.panelLabel = (String)_metaInfoClass.getField("PANEL_LABEL").get(null);
			pluginInfo.panelClassName = (String)_metaInfoClass.getField("PANEL_CLASSNAME").get(null);
			pluginInfo.panelActivityClassName = (String)_metaInfoClass.getField("PANEL_ACTIVITY_CLASSNAME").get(null);
		} catch (NoSuchFieldException e) {
			// A missing or unreadable field rejects the whole MetaInfo, so a partly filled
			// PluginInfo is never returned.
			pluginInfo = null;
		} catch (IllegalArgumentException e) {
			pluginInfo = null;
		} catch (IllegalAccessException e) {
			pluginInfo = null;
		}
		return pluginInfo;
	}
}
