/*
 * Mutable holder of four public string fields, each null until a caller assigns it.
 */
package com.elnonia.android.slicelauncher.launcher.plugin;

public class PluginInfo {

	public String panelPackageName = null;
	public String panelClassName = null;
	public String panelLabel = null;
	public String panelActivityClassName = null;
	
	public PluginInfo() {}
}
