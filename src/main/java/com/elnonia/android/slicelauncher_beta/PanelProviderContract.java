/*
 * Holds the shared names that a content provider and its clients agree on: the authority, the base
 * and per-table URIs, the MIME types for list and single-row results, and the column names for
 * panels, custom panels and params. All members are static constants, and the four URIs are parsed
 * once when the class is first loaded.
 */
package com.elnonia.android.slicelauncher_beta;

import android.net.Uri;

public class PanelProviderContract {
    /**
     * The URI constants have no initializer here and are assigned exactly once in the static block
     * below.
     */
    public static final Uri CONTENT_CUSTOMPANELS_URI;
    public static final String CONTENT_CUSTOMPANELINFO_TYPE = "vnd.android.cursor.dir/com.elnonia.android.slicelauncher_beta.custompanelprovider.custompanelinfo";
    public static final String CONTENT_CUSTOMPANELPARAMS_TYPE = "vnd.android.cursor.dir/com.elnonia.android.slicelauncher_beta.custompanelprovider.custompanelparams";
    /**
     * This is the only item type; the others use the dir prefix for multi-row results.
     */
    public static final String CONTENT_CUSTOMPANELPARAM_TYPE = "vnd.android.cursor.item/com.elnonia.android.slicelauncher_beta.custompanelprovider.custompanelparam";
    public static final String CONTENT_PANELINFO_TYPE = "vnd.android.cursor.dir/com.elnonia.android.slicelauncher_beta.custompanelprovider.panelinfo";
    public static final Uri CONTENT_PANELS_URI;
    public static final Uri CONTENT_PARAMS_URI;
    public static final Uri CONTENT_URI;
    /**
     * The three tables share the "_ID" and "label" column names.
     */
    public static final String CUSTOMPANELS_ID = "_ID";
    public static final String CUSTOMPANELS_LABEL = "label";
    public static final String CUSTOMPANELS_PANELID = "panel_id";
    public static final String PANELS_ACTIVITYCLASSNAME = "activityclass_name";
    public static final String PANELS_CLASSNAME = "class_name";
    public static final String PANELS_ID = "_ID";
    public static final String PANELS_LABEL = "label";
    public static final String PANELS_PACKAGENAME = "package_name";
    public static final String PARAMS_CUSTOMPANELID = "custompanel_id";
    public static final String PARAMS_ID = "_ID";
    public static final String PARAMS_PARAM = "param";
    public static final String PARAMS_PARAMNAME = "param_name";
    /**
     * The authority string is repeated literally in each URI below, so changing it means updating
     * all four.
     */
    public static final String PROVIDER_NAME = "com.elnonia.android.slicelauncher_beta.panelprovider";
    public static final String CATEGORY_INFO = "info";
    public static final String CATEGORY_PARAMS = "params";

    static {
        CONTENT_URI = Uri.parse("content://com.elnonia.android.slicelauncher_beta.panelprovider");
        CONTENT_PANELS_URI = Uri.parse("content://com.elnonia.android.slicelauncher_beta.panelprovider/panels");
        CONTENT_CUSTOMPANELS_URI = Uri.parse("content://com.elnonia.android.slicelauncher_beta.panelprovider/custompanels");
        CONTENT_PARAMS_URI = Uri.parse("content://com.elnonia.android.slicelauncher_beta.panelprovider/params");
    }
}
