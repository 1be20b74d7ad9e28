/*
 * Wraps a stored shortcut (label, icon drawable and intent URI string) as a launchable item. When
 * a value is null, the getters fall back to a resource label or a built-in help icon. getIntent
 * rebuilds an Intent from the URI on each call, flagged to start a new task and bounded by the
 * full display size.
 */
package com.elnonia.android.slicelauncher.applauncher;

import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.Display;
import android.view.WindowManager;

import com.elnonia.android.slicelauncher_beta.R;

import java.net.URISyntaxException;

public class Shortcut extends LaunchableItem {
    String mLabel;
    String mIntentUri;
    Drawable mIcon;
    Context mContext;

    Shortcut(String label, Drawable icon, String intentUri, Context context){
        mLabel = label;
        mIcon = icon;
        mIntentUri = intentUri;
        mContext = context;
    }

    @Override
    public String getLabel() {
        // Without a context the string resource can't be read, so the fixed "NO TITLE" text is
        // used instead.
        return mLabel != null ? mLabel :
                (mContext == null ? "NO TITLE" : mContext.getResources().getString(R.string.notitle_label));
    }

    @Override
    public Drawable getIcon() {
        return mIcon != null ? mIcon :
                (mContext == null ? null : mContext.getResources().getDrawable(android.R.drawable.ic_menu_help));
    }

    @Override
    public Intent getIntent() {
        Intent i;
        // A null URI, or one that fails to parse, yields a null intent, so callers must check
        // before launching.
        if (mIntentUri == null) {
            i = null;
        } else {
            try {
                i = Intent.parseUri(mIntentUri, 0);
                i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                //画面サイズ取得
                WindowManager wm = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
                Display disp = wm.getDefaultDisplay();
                int width = disp.getWidth();
                int height = disp.getHeight();
                // The source bounds span the whole default display: a 1080x1920 screen gives
                // Rect(0, 0, 1080, 1920).
                Rect sourceRect = new Rect(0, 0, width, height);
                i.setSourceBounds(sourceRect);
            } catch (URISyntaxException e) {
                i = null;
            }
        }
        return i;
    }

    public String getShortcutLabel(){
        return mLabel;
    }

    public String getIntentUri(){
        return mIntentUri;
    }

    public Drawable getDrawable(){
        return mIcon;
    }

}
