/*
 * Hosts the settings screen and puts the root settings fragment into the main container the first
 * time the activity is created.
 */
package com.elnonia.android.slicelauncher.ui;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.elnonia.android.slicelauncher_beta.R;

/**
 * 設定画面。各設定FragmentはR.id.main_containerで入れ替わる。
 */
public class SliceLauncherSettingActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.slicelaunchersetting_activity);

        // After a configuration change the fragment manager restores the existing fragment, so
        // adding it again would stack a duplicate.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.main_container, new SliceLauncherSettingFragment())
                    .commit();
        }
    }
}
