/*
 * Abstract base for launchable entries: subclasses supply the label, icon and intent, while the
 * base class only stores a string id set through setId.
 */
package com.elnonia.android.slicelauncher.applauncher;

import android.content.Intent;
import android.graphics.drawable.Drawable;

public abstract class LaunchableItem {
    String mId;

    public String getId(){
        return mId;
    }

    public void setId(String id){
        mId = id;
    }

    //ラベル取得
    public abstract String getLabel();

    //アイコン取得
    public abstract Drawable getIcon();

    //Intent取得
    public abstract Intent getIntent();
}
