/*
 * Settings screen for one launcher panel, identified by a Uri passed in the "custompanel_uri"
 * extra. onCreate builds the preference rows in code inside a vertical layout placed in the
 * ScrollView, and each selector listener writes straight through AppLauncherPanelSettings. After
 * the views are built it reads the Uri, creates mSettings for it and loads the stored values
 * through refrectSettings. The visibility of the history, custom-item and column rows depends on
 * the stored launcher mode and display mode, and is set both on load and after each selection. Two
 * rows open CustomItemSelectActivity and DetailSettingActivity, passing the same Uri.
 */
package com.elnonia.android.slicelauncher.applauncher;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.Toast;

import com.elnonia.android.slicelauncher.ui.preference.EditTextPreferenceUI;
import com.elnonia.android.slicelauncher.ui.preference.ListPreferenceUI;
import com.elnonia.android.slicelauncher.ui.preference.PreferenceLabel;
import com.elnonia.android.slicelauncher.ui.preference.PreferenceUI;
import com.elnonia.android.slicelauncher_beta.R;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * AppLauncherパネル設定画面
 *
 */
public class AppLauncherPanelSettingActivity extends AppCompatActivity {

    // 履歴表示件数の最大
    private static final int HISTORY_COUNT_MAX = 99;

    // ツールバーのインスタンス
    private Toolbar mToolbar;

    // 設定パラメータ用IF
    private AppLauncherPanelSettings mSettings;

    // 設定ファイルUri取得用
    private Uri mCustomPanelUri;

    // Preferenceの定義 **************************************************
    private PreferenceLabel mSettingNameLabel;
    /**
     * Displays the panel's stored label as its text (set in refrectSettings); unlike the two other
     * PreferenceUI rows, it overrides no click handler here.
     */
    private PreferenceUI    mSettingNameClickedBase;

    private PreferenceLabel mLauncherModeLabel;
    /**
     * The selected index is stored directly as the launcher mode code: 0 all apps, 1 recent, 2
     * custom, the codes AppLauncherPanel.getPanel reads.
     */
    private ListPreferenceUI mModeSelector;

    private PreferenceLabel mDisplayModeLabel;
    /**
     * The selected index is stored as the display mode code: 0 list, 1 table.
     */
    private ListPreferenceUI mDisplayModeSelector;

    private PreferenceLabel mTableColumnsLabel;
    /**
     * The index is the column count minus one, converted in the listener and in refrectSettings.
     */
    private ListPreferenceUI mTableColumnsSelector;

    private PreferenceLabel mHistorySettingLabel;
    private EditTextPreferenceUI mHistorySettingLineEditor;
    /**
     * Wraps the history label and editor so one visibility call shows or hides both; it is visible
     * only in launcher mode 1.
     */
    private LinearLayout    mHistorySettingLinearLayout;

    private PreferenceLabel mCustomOrderLabel;
    private ListPreferenceUI mCustomOrderSelector;

    private PreferenceLabel mCustomItemSettingLabel;
    private PreferenceUI    mCustomItemSettingClickedBase;
    /**
     * Wraps the custom order and custom item rows together; visible only in launcher mode 2.
     */
    private LinearLayout    mCustomItemSettingLinearLayout;

    private PreferenceLabel mDetailSettingLabel;
    private PreferenceUI    mDetailSettingClickedBase;

    /** 作成時に呼ばれる */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must provide the toolbar and scroll view ids that are looked up below.
        setContentView(R.layout.activity_app_launcher_setting);

        // ツールバーを取得
        mToolbar = (Toolbar) findViewById(R.id.app_launcher_setting_toolbar);

        // ParentPreferenceの生成
        LinearLayout baseLinearLayout = new LinearLayout(this);
        baseLinearLayout.setOrientation(LinearLayout.VERTICAL);

        // 設定名Labelの生成
        mSettingNameLabel = new PreferenceLabel(this);
        mSettingNameLabel.setText(getResources().getString(R.string.settingname_label));
        // 設定名編集の設定
        mSettingNameClickedBase = new PreferenceUI(this);
        mSettingNameClickedBase.setSummaryVisible(false);
        mSettingNameClickedBase.setText(getResources().getString(R.string.settingname_label));

        // 起動モードLabelの生成
        mLauncherModeLabel = new PreferenceLabel(this);
        mLauncherModeLabel.setText(getResources().getString(R.string.mode_label));
        // 起動モード選択の設定
        mModeSelector = new ListPreferenceUI(this);
        mModeSelector.setSummaryVisible(false);
        mModeSelector.setDialogTitle(getResources().getString(R.string.mode_label));
        // The entry order in this array must match the mode codes, because the selected index is
        // saved as the code.
        ArrayList<String> choices = new ArrayList<String>(Arrays.asList(getResources().getStringArray(R.array.modeitems_array)));
        mModeSelector.setChoices(choices);
        mModeSelector.setOnSelectedListener(new ListPreferenceUI.OnSelectedListener() {
                public void onSelected(int selected) {
                    // Saves first, then re-reads the stored mode to decide visibility, so the rows
                    // follow the saved value; any code other than 1 or 2 hides both groups.
                    mSettings.setMode(selected, AppLauncherPanelSettingActivity.this);
                    switch(mSettings.getLauncherMode(AppLauncherPanelSettingActivity.this)) {
                      case 1:
                        mHistorySettingLinearLayout.setVisibility(View.VISIBLE);
                        mCustomItemSettingLinearLayout.setVisibility(View.GONE);
                        break;
                      case 2:
                        mHistorySettingLinearLayout.setVisibility(View.GONE);
                        mCustomItemSettingLinearLayout.setVisibility(View.VISIBLE);
                        break;
                      default:
                        mHistorySettingLinearLayout.setVisibility(View.GONE);
                        mCustomItemSettingLinearLayout.setVisibility(View.GONE);
                        break;
                    }
                }
            });

        // 表示モードLabelの生成
        mDisplayModeLabel = new PreferenceLabel(this);
        mDisplayModeLabel.setText(getResources().getString(R.string.displaymode_label)); 
        // 表示モード選択の設定
        mDisplayModeSelector = new ListPreferenceUI(this);
        mDisplayModeSelector.setSummaryVisible(false);
        mDisplayModeSelector.setDialogTitle(getResources().getString(R.string.displaymode_label));
        ArrayList<String> displayModeChoices = new ArrayList<String>(Arrays.asList(getResources().getStringArray(R.array.displaymodeitems_array)));
        mDisplayModeSelector.setChoices(displayModeChoices);
        mDisplayModeSelector.setOnSelectedListener(new ListPreferenceUI.OnSelectedListener() {
                public void onSelected(int selected) {
                    mSettings.setDisplayMode(selected, AppLauncherPanelSettingActivity.this);
                    // The column label and selector appear only for display mode 1 (table); list
                    // and unknown codes hide them.
                    switch(mSettings.getDisplayMode(AppLauncherPanelSettingActivity.this)) {
                      case 0:
                        mTableColumnsLabel.setVisibility(View.GONE);
                        mTableColumnsSelector.setVisibility(View.GONE);
                        break;
                      case 1:
                        mTableColumnsLabel.setVisibility(View.VISIBLE);
                        mTableColumnsSelector.setVisibility(View.VISIBLE);
                        break;
                      default:
                        mTableColumnsLabel.setVisibility(View.GONE);
                        mTableColumnsSelector.setVisibility(View.GONE);
                        break;
                    }
                }
            });

        // 列数設定Labelの生成
        mTableColumnsLabel = new PreferenceLabel(this);
        mTableColumnsLabel.setText(getResources().getString(R.string.tablecolumns_label));
        // 列数設定値の選択項目生成
        mTableColumnsSelector = new ListPreferenceUI(this);
        mTableColumnsSelector.setSummaryVisible(false);
        mTableColumnsSelector.setDialogTitle(getResources().getString(R.string.tablecolumns_label));
        ArrayList<String> tableColumnsChoices =
            new ArrayList<String>(Arrays.asList(getResources().getStringArray(R.array.tablecolumnsitems_array)));
        mTableColumnsSelector.setChoices(tableColumnsChoices);
        mTableColumnsSelector.setOnSelectedListener(new ListPreferenceUI.OnSelectedListener(){
            public void onSelected(int selected) {
                // Stores index plus one, e.g. picking the third entry (index 2) saves 3 columns.
                mSettings.setTableColumns(selected + 1, AppLauncherPanelSettingActivity.this);
            }
        });

        // 履歴表示件数Labelの生成
        mHistorySettingLabel = new PreferenceLabel(this);
        mHistorySettingLabel.setText(getResources().getString(R.string.historysetting_label));
        // 履歴表示件数値の編集項目生成
        mHistorySettingLineEditor = new EditTextPreferenceUI(this);
        mHistorySettingLineEditor.setSummaryVisible(false);
        mHistorySettingLineEditor.setDialogTitle(getResources().getString(R.string.historysetting_label));
        mHistorySettingLineEditor.setOnEditedListener(new EditTextPreferenceUI.OnEditedListener() {
            public boolean onEdited(String value) {
                boolean validated = false;
                int intValue;
                try {
                    // Non-numeric or empty text falls back to -1 so it fails the range check
                    // below.
                    intValue = Integer.parseInt(value);
                } catch (NumberFormatException e) {
                    intValue = -1;
                }
                // Accepts 1 to 99 inclusive; e.g. "5" is saved, while "0" or "100" is rejected and
                // nothing is written.
                if(0 < intValue && intValue <= HISTORY_COUNT_MAX) {
                    // 値を設定
                    mSettings.setHistoryCount(intValue, AppLauncherPanelSettingActivity.this);
                    validated = true;
                }
                if(!validated) {
                    Toast.makeText(AppLauncherPanelSettingActivity.this,
                                   getResources().getString(R.string.illegalhistorynumber_message),
                                   Toast.LENGTH_SHORT).show();
                    // The returned boolean tells the editor whether the value was accepted; a
                    // rejected value also shows the warning toast.
                    return false;
                }
                return true;
            }
        });
        // 履歴表示設定の編集項目をひとまとめにするLinearLayoutの生成
        mHistorySettingLinearLayout = new LinearLayout(this);
        mHistorySettingLinearLayout.setOrientation(LinearLayout.VERTICAL);
        mHistorySettingLinearLayout.addView(mHistorySettingLabel);
        mHistorySettingLinearLayout.addView(mHistorySettingLineEditor);

        // カスタムメニュー並び順Labelの生成
        mCustomOrderLabel = new PreferenceLabel(this);
        mCustomOrderLabel.setText(getResources().getString(R.string.customordersetting_label));
        // カスタムメニュー並び順値の選択項目生成
        mCustomOrderSelector = new ListPreferenceUI(this);
        mCustomOrderSelector.setSummaryVisible(false);
        mCustomOrderSelector.setDialogTitle(getResources().getString(R.string.customordersetting_label));
        ArrayList<String> customOrderChoices = new ArrayList<String>(Arrays.asList(getResources().getStringArray(R.array.customorder_array)));
        mCustomOrderSelector.setChoices(customOrderChoices);
        mCustomOrderSelector.setOnSelectedListener(new ListPreferenceUI.OnSelectedListener(){
            public void onSelected(int selected) {
                mSettings.setCustomOrder(selected, AppLauncherPanelSettingActivity.this);
            }
        });

        // カスタムアイテム設定Labelの生成
        mCustomItemSettingLabel = new PreferenceLabel(this);
        mCustomItemSettingLabel.setText(getResources().getString(R.string.customitemsetting_label));
        // カスタムアイテム設定の画面に遷移編集項目生成
        mCustomItemSettingClickedBase = new PreferenceUI(this) {
                @Override
                public void onClick() {
                    //カスタムアイテム設定画面に遷移
                    Intent intent = new Intent(AppLauncherPanelSettingActivity.this,
                                               CustomItemSelectActivity.class);
                    // mCustomPanelUri is read when the row is clicked, not when the handler is
                    // created, so it holds the Uri assigned later in onCreate.
                    intent.putExtra("custompanel_uri", mCustomPanelUri);
                    startActivity(intent);
                }
            };
        mCustomItemSettingClickedBase.setSummaryVisible(false);
        mCustomItemSettingClickedBase.setText(getResources().getString(R.string.opensetting_label));
        // カスタムアイテム設定の編集項目をひとまとめにするLinearLayoutの生成
        mCustomItemSettingLinearLayout = new LinearLayout(this);
        mCustomItemSettingLinearLayout.setOrientation(LinearLayout.VERTICAL);
        mCustomItemSettingLinearLayout.addView(mCustomOrderLabel);
        mCustomItemSettingLinearLayout.addView(mCustomOrderSelector);
        mCustomItemSettingLinearLayout.addView(mCustomItemSettingLabel);
        mCustomItemSettingLinearLayout.addView(mCustomItemSettingClickedBase);

        // 詳細設定Labelの生成
        mDetailSettingLabel = new PreferenceLabel(this);
        mDetailSettingLabel.setText(getResources().getString(R.string.detailsetting_label));
        // 詳細設定の画面に遷移編集項目生成
        mDetailSettingClickedBase = new PreferenceUI(this) {
                @Override
                public void onClick() {
                    //詳細設定画面に遷移
                    Intent intent = new Intent(AppLauncherPanelSettingActivity.this,
                                               DetailSettingActivity.class);
                    // Passes the same Uri under the same key, so the detail screen edits this same
                    // panel.
                    intent.putExtra("custompanel_uri", mCustomPanelUri);
                    startActivity(intent);
                }
            };
        mDetailSettingClickedBase.setSummaryVisible(false);
        mDetailSettingClickedBase.setText(getResources().getString(R.string.opensetting_label));

        // Preferenceのaddview
        baseLinearLayout.addView(mSettingNameLabel);
        baseLinearLayout.addView(mSettingNameClickedBase);
        baseLinearLayout.addView(mLauncherModeLabel);
        baseLinearLayout.addView(mModeSelector);
        baseLinearLayout.addView(mDisplayModeLabel);
        baseLinearLayout.addView(mDisplayModeSelector);
        baseLinearLayout.addView(mTableColumnsLabel);
        baseLinearLayout.addView(mTableColumnsSelector);
        baseLinearLayout.addView(mHistorySettingLinearLayout);
        baseLinearLayout.addView(mCustomItemSettingLinearLayout);
        baseLinearLayout.addView(mDetailSettingLabel);
        baseLinearLayout.addView(mDetailSettingClickedBase);

        // ScrollViewにaddview
        ScrollView scrollView = (ScrollView) findViewById(R.id.app_launcher_setting_scroll);
        scrollView.addView(baseLinearLayout);

        // Preference*****************************************************************

        // パラメータの取得
        Intent intent = getIntent();
        // The views are already built at this point, so a missing intent or Uri shows a toast and
        // finishes without loading settings.
        if(intent == null) {
            Toast.makeText(this, getResources().getString(R.string.illegalparameters_message), Toast.LENGTH_SHORT).show();
            finish();
            return;
        }
        // This key must match the one put into the intents for the two sub-screens below.
        mCustomPanelUri = (Uri) intent.getParcelableExtra("custompanel_uri");
        if(mCustomPanelUri == null) {
            Toast.makeText(this, getResources().getString(R.string.illegalparameters_message), Toast.LENGTH_SHORT).show();
            finish();
            return;
        }
        // Every later read and write of this panel's values goes through this object, bound to the
        // Uri.
        mSettings = new AppLauncherPanelSettings(mCustomPanelUri, AppLauncherPanelSettingActivity.this);

        // 現在の設定を画面に反映
        refrectSettings();
    }

    // 現在の設定を画面に反映
    private void refrectSettings() {
        // 設定値をUIに設定
        mSettingNameClickedBase.setText(mSettings.getLabel(this));
        // The stored history count is shown as decimal text in the editor.
        mHistorySettingLineEditor.setText(Integer.toString(mSettings.getHistoryCount(this)));
        mModeSelector.setSelection(mSettings.getLauncherMode(this));
        mDisplayModeSelector.setSelection(mSettings.getDisplayMode(this));

        mCustomOrderSelector.setSelection(mSettings.getCustomOrder(this));
        // Converts the stored column count back to an index, e.g. 3 columns selects index 2.
        mTableColumnsSelector.setSelection(mSettings.getTableColumns(this) - 1);

        // 履歴表示件数欄の表示切り替え
        switch(mSettings.getLauncherMode(this)) {
          case 1:
            mHistorySettingLinearLayout.setVisibility(View.VISIBLE);
            mCustomItemSettingLinearLayout.setVisibility(View.GONE);
            break;
          case 2:
            mHistorySettingLinearLayout.setVisibility(View.GONE);
            mCustomItemSettingLinearLayout.setVisibility(View.VISIBLE);
            break;
          default:
            mHistorySettingLinearLayout.setVisibility(View.GONE);
            mCustomItemSettingLinearLayout.setVisibility(View.GONE);
        }
        // 列数設定ペインの表示切り替え
        switch(mSettings.getDisplayMode(this)) {
          case 0:
            mTableColumnsLabel.setVisibility(View.GONE);
            mTableColumnsSelector.setVisibility(View.GONE);
            break;
          case 1:
            mTableColumnsLabel.setVisibility(View.VISIBLE);
            mTableColumnsSelector.setVisibility(View.VISIBLE);
            break;
          default:
            mTableColumnsLabel.setVisibility(View.GONE);
            mTableColumnsSelector.setVisibility(View.GONE);
            break;
        }
    }

    /** ACTIVITYがアクティブになると呼ばれる */
    @Override
    public void onStart() {
        super.onStart();

        // ツールバーの設定
        setToolbar(mToolbar);
    }

    // オプションメニューが選択された時に呼ばれる
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        boolean handled;
        switch(item.getItemId()) {
          // The up arrow in the toolbar behaves like the back key and leaves this screen.
          case android.R.id.home:
            // 戻るボタンの挙動
            onBackPressed();
            handled = true;
            break;
          default:
            // Items not handled here report false.
            handled = false;
            break;
        }
        return handled;
    }

    // ツールバーの設定
    private void setToolbar(Toolbar toolbar) {
        setSupportActionBar(toolbar);
        // キャプションのセット
        getSupportActionBar().setTitle(R.string.app_name);
        // 戻るボタンの表示
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }
}
