/*
 * Represents one launchable app activity. Its label and icon come from values given at
 * construction; if those are null, they are looked up by component name through
 * ApplicationDataHolder. When the lookup finds nothing, a placeholder text and a system help icon
 * are used instead. getIntent builds a launch intent from the same component name, while the plain
 * getters return the stored fields with no lookup.
 */
package com.elnonia.android.slicelauncher.applauncher;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;

import com.elnonia.android.slicelauncher_beta.R;

public class ApplicationLink extends LaunchableItem{

    String mLabel;
    Drawable mIcon;
    Context mContext;
    ComponentName mComponentName;

    ApplicationLink(String label, Drawable icon, ComponentName componentName, Context context) {
        mLabel = label;
        mIcon = icon;
        mComponentName = componentName;
        mContext = context;
    }

    @Override
    public String getLabel() {

        String label;

        // The stored label wins. With no context nothing can be looked up, so a fixed text is
        // returned.
        if (mLabel != null) {
            label = mLabel;
        } else if (mContext == null) {
            label = "NO TITLE";
        } else {
            AppInfoResources resources = ApplicationDataHolder.getAppInfoResourcesFromComponentName(mContext, mComponentName);
            // A null lookup result is treated as an uninstalled app, so the uninstalled-item
            // string is shown.
            if(resources == null) {
                label = mContext.getResources().getString(R.string.uninstalleditem_label);
            }else{
                label = resources.labelText;
            }
        }

        return label;
    }

    @Override
    public Drawable getIcon() {

        Drawable drawable;

        // Follows the same order as getLabel: stored icon first, then null when there is no
        // context, then a lookup.
        if(mIcon != null) {
            drawable = mIcon;
        } else if (mContext == null) {
            drawable = null;
        } else {
            AppInfoResources resources = ApplicationDataHolder.getAppInfoResourcesFromComponentName(mContext, mComponentName);
            if(resources == null) {
                drawable = mContext.getResources().getDrawable(android.R.drawable.ic_menu_help);
            } else {
                drawable = resources.icon;
            }
        }

        return drawable;
    }

    @Override
    public Intent getIntent() {

        Intent intent;

        if (mComponentName == null) {
            intent = null;
        } else {
            // Builds the same kind of intent a home screen uses to start an app.
            // FLAG_ACTIVITY_NEW_TASK lets it start from a non-activity context.
            intent = new Intent(Intent.ACTION_MAIN);
            intent.addCategory(Intent.CATEGORY_LAUNCHER);
            intent.setClassName(mComponentName.getPackageName(), mComponentName.getClassName());
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                    | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
        }

        return intent;
    }

    /**
     * Returns the stored label, which may be null, unlike getLabel.
     */
    public String getApplicationLinkLabel() {
        return mLabel;
    }

    public ComponentName getComponentName() {
        return mComponentName;
    }

    public Drawable getDrawable() {
        return mIcon;
    }

}
