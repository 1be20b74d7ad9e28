/*
 * Builds, in code, a settings screen for one custom launcher panel, identified by a Uri passed in
 * the intent extra "custompanel_uri". onCreate creates label and editor pairs for item height and
 * label size in table and list styles, plus a vertical-alignment selector and an alpha editor. It
 * stacks them in a vertical LinearLayout inside the layout's ScrollView, then loads
 * AppLauncherPanelSettings for the Uri and calls refrectSettings to fill the editors. Each
 * listener checks its input and writes it straight through mSettings, so there is no separate save
 * step. The listeners use mSettings, which is assigned only after the view tree is built and both
 * intent checks pass.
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
import com.elnonia.android.slicelauncher_beta.R;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * Screen for one panel's detail settings; the toolbar is attached in onStart rather than onCreate,
 * and the Up button acts as Back.
 */
public class DetailSettingActivity extends AppCompatActivity {
    //for Toolbar
    private Toolbar mToolbar;

    /**
     * Inclusive upper bound shared by all four dp editors, so accepted sizes are 1 to 999;
     * anything else is rejected, not clamped.
     */
    private static final int SIZE_DIP_MAX = 999;
    /**
     * Alpha input is clamped into MIN_ALPHA_VALUE..MAX_ALPHA_VALUE instead of rejected, e.g. 5
     * becomes 10 and 300 becomes 255.
     */
    private static final int MIN_ALPHA_VALUE = 10;
    private static final int MAX_ALPHA_VALUE = 255;
    /**
     * Stays null until the end of onCreate; every listener and refrectSettings dereference it.
     */
    private AppLauncherPanelSettings mSettings;
    /**
     * Read from the launching intent; onCreate finishes the activity if it is absent.
     */
    private Uri mCustomPanelUri;

    /**
     * Holds both table-style rows so refrectSettings can hide or show them with one visibility
     * call.
     */
    private LinearLayout mTableSettingLinearLayout;
    private PreferenceLabel mTableItemHeightDipLabel;
    private EditTextPreferenceUI mTableItemHeightDipLineEditor;
    private PreferenceLabel mTableLabelDipLabel;
    private EditTextPreferenceUI mTableLabelDipLineEditor;

    /**
     * Same grouping for the list-style rows, toggled opposite to the table group.
     */
    private LinearLayout mListSettingLinearLayout;
    private PreferenceLabel mListItemHeightDipLabel;
    private EditTextPreferenceUI mListItemHeightDipLineEditor;
    private PreferenceLabel mListLabelDipLabel;
    private EditTextPreferenceUI mListLabelDipLineEditor;

    private PreferenceLabel mVerticalAlignSettingLabel;
    private ListPreferenceUI mVerticalAlignSettingSelector;

    private PreferenceLabel mAlphaValueLabel;
    private EditTextPreferenceUI mAlphaValueLineEditor;


    @Override
    public void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_detail_setting);

        //Toolbar
        mToolbar = (Toolbar)findViewById(R.id.detail_setting_toolbar);

        //コンテンツ構築
        LinearLayout ll = new LinearLayout(this);
        // Root column that collects every group; it is added to the ScrollView further down.
        ll.setOrientation(LinearLayout.VERTICAL);

        /*****************
         * 表示スタイル：表
         ****************/
        //各アイテムの高さ(dp)
        mTableItemHeightDipLabel = new PreferenceLabel(this);
        mTableItemHeightDipLabel.setText(getResources().getString(R.string.itemheightdip_label));
        mTableItemHeightDipLineEditor = new EditTextPreferenceUI(this);
        mTableItemHeightDipLineEditor.setSummaryVisible(false);
        mTableItemHeightDipLineEditor.setDialogTitle(getResources().getString(R.string.itemheightdip_label));
        mTableItemHeightDipLineEditor.setOnEditedListener(new EditTextPreferenceUI.OnEditedListener() {
            @Override
            public boolean onEdited(String value) {
                // Starts false so both parse failure and a range miss fall through to the same
                // toast. E.g. "120" is saved and returns true, while "0", "1000", "" or "abc" show
                // the toast and return false to EditTextPreferenceUI.
                boolean result = false;
                try {
                    int height = Integer.parseInt(value);
                    // Zero and negatives are excluded as well as anything above SIZE_DIP_MAX.
                    if ((height > 0) && (height <= SIZE_DIP_MAX)) {
                        mSettings.setTableItemHeightDip(height, DetailSettingActivity.this);
                        result = true;
                    }
                } catch (NumberFormatException e) {
                    //そのままfalseを返す
                }
                // One toast covers both failure paths, because result only turns true after a
                // successful save.
                if(!result){
                    Toast.makeText(DetailSettingActivity.this, getResources().getString(R.string.
                            illegalparameters_message), Toast.LENGTH_SHORT).show();
                }
                return result;
            }
        });
        //ラベルのサイズ(dp)
        mTableLabelDipLabel = new PreferenceLabel(this);
        mTableLabelDipLabel.setText(getResources().getString(R.string.labeldip_label));
        mTableLabelDipLineEditor = new EditTextPreferenceUI(this);
        mTableLabelDipLineEditor.setSummaryVisible(false);
        mTableLabelDipLineEditor.setDialogTitle(getResources().getString(R.string.labeldip_label));
        mTableLabelDipLineEditor.setOnEditedListener(new EditTextPreferenceUI.OnEditedListener() {
            @Override
            public boolean onEdited(String value) {
                // Same validation as the table height editor, but the value goes to the table
                // label size.
                boolean result = false;
                try {
                    int labelDip = Integer.parseInt(value);
                    if ((labelDip > 0) && (labelDip <= SIZE_DIP_MAX)) {
                        mSettings.setTableLabelDip(labelDip, DetailSettingActivity.this);
                        result = true;
                    }
                } catch (NumberFormatException e) {
                    //そのままfalseを返す
                }
                if(!result){
                    Toast.makeText(DetailSettingActivity.this, getResources().getString(R.string.
                            illegalparameters_message), Toast.LENGTH_SHORT).show();
                }
                return result;
            }
        });
        // Order of addView is the on-screen order: height label, height editor, label-size label,
        // label-size editor.
        mTableSettingLinearLayout = new LinearLayout(this);
        mTableSettingLinearLayout.setOrientation(LinearLayout.VERTICAL);
        mTableSettingLinearLayout.addView(mTableItemHeightDipLabel);
        mTableSettingLinearLayout.addView(mTableItemHeightDipLineEditor);
        mTableSettingLinearLayout.addView(mTableLabelDipLabel);
        mTableSettingLinearLayout.addView(mTableLabelDipLineEditor);

        /*******************
         * 表示スタイル：リスト
         */
        //各アイテムの高さ(dp)
        mListItemHeightDipLabel = new PreferenceLabel(this);
        mListItemHeightDipLabel.setText(getResources().getString(R.string.itemheightdip_label));
        mListItemHeightDipLineEditor = new EditTextPreferenceUI(this);
        mListItemHeightDipLineEditor.setSummaryVisible(false);
        mListItemHeightDipLineEditor.setDialogTitle(getResources().getString(R.string.itemheightdip_label));
        mListItemHeightDipLineEditor.setOnEditedListener(new EditTextPreferenceUI.OnEditedListener() {
            @Override
            public boolean onEdited(String value) {
                // Same rule as the table editors, 1 to 999 or a toast; the value is stored as the
                // list item height.
                boolean result = false;
                try {
                    int height = Integer.parseInt(value);
                    if ((height > 0) && (height <= SIZE_DIP_MAX)) {
                        mSettings.setListItemHeightDip(height, DetailSettingActivity.this);
                        result = true;
                    }
                } catch (NumberFormatException e) {
                    //そのままfalseを返す
                }
                if(!result){
                    Toast.makeText(DetailSettingActivity.this, getResources().getString(R.string.
                            illegalparameters_message), Toast.LENGTH_SHORT).show();
                }
                return result;
            }
        });
        //ラベルのサイズ(dp)
        mListLabelDipLabel = new PreferenceLabel(this);
        mListLabelDipLabel.setText(getResources().getString(R.string.labeldip_label));
        mListLabelDipLineEditor = new EditTextPreferenceUI(this);
        mListLabelDipLineEditor.setSummaryVisible(false);
        mListLabelDipLineEditor.setDialogTitle(getResources().getString(R.string.labeldip_label));
        mListLabelDipLineEditor.setOnEditedListener(new EditTextPreferenceUI.OnEditedListener() {
            @Override
            public boolean onEdited(String value) {
                // Same rule again, stored as the list label size.
                boolean result = false;
                try {
                    int labelDip = Integer.parseInt(value);
                    if ((labelDip > 0) && (labelDip <= SIZE_DIP_MAX)) {
                        mSettings.setListLabelDip(labelDip, DetailSettingActivity.this);
                        result = true;
                    }
                } catch (NumberFormatException e) {
                    //そのままfalseを返す
                }
                if(!result){
                    Toast.makeText(DetailSettingActivity.this, getResources().getString(R.string.
                            illegalparameters_message), Toast.LENGTH_SHORT).show();
                }
                return result;
            }
        });
        mListSettingLinearLayout = new LinearLayout(this);
        mListSettingLinearLayout.setOrientation(LinearLayout.VERTICAL);
        mListSettingLinearLayout.addView(mListItemHeightDipLabel);
        mListSettingLinearLayout.addView(mListItemHeightDipLineEditor);
        mListSettingLinearLayout.addView(mListLabelDipLabel);
        mListSettingLinearLayout.addView(mListLabelDipLineEditor);

        /*******************
         * 縦方向の配置
         */
        mVerticalAlignSettingLabel = new PreferenceLabel(this);
        mVerticalAlignSettingLabel.setText(getResources().getString(R.string.verticalalignsetting_label));
        mVerticalAlignSettingSelector = new ListPreferenceUI(this);
        mVerticalAlignSettingSelector.setSummaryVisible(false);
        mVerticalAlignSettingSelector.setDialogTitle(getResources().getString(R.string.verticalalignsetting_label));
        // Wrapped in an ArrayList because setChoices is handed one. The index reported to
        // onSelected is a position in this resource array.
        ArrayList<String> choices = new ArrayList<String>(Arrays.asList(getResources().
                getStringArray(R.array.verticalalignitems_array)));
        mVerticalAlignSettingSelector.setChoices(choices);
        mVerticalAlignSettingSelector.setOnSelectedListener(new ListPreferenceUI.OnSelectedListener() {
            @Override
            public void onSelected(int choiceIndex) {
                // The index is stored without any range check; refrectSettings later passes the
                // stored value back to setSelection.
                mSettings.setVerticalAlign(choiceIndex, DetailSettingActivity.this);
            }
        });

        /*******************
         * 透明度
         */
        mAlphaValueLabel = new PreferenceLabel(this);
        mAlphaValueLabel.setText(getResources().getString(R.string.alphavaluesetting_label));
        mAlphaValueLineEditor = new EditTextPreferenceUI(this);
        mAlphaValueLineEditor.setSummaryVisible(false);
        mAlphaValueLineEditor.setDialogTitle(getResources().getString(R.string.alphavaluesetting_label));
        mAlphaValueLineEditor.setOnEditedListener(new EditTextPreferenceUI.OnEditedListener() {
            @Override
            public boolean onEdited(String value) {
                // Here only a parse failure leaves result false. Any integer is accepted after
                // clamping, e.g. "-3" is saved as 10.
                boolean result = false;
                try {
                    int alphaValue = Integer.parseInt(value);
                    if(alphaValue < MIN_ALPHA_VALUE){
                        alphaValue = MIN_ALPHA_VALUE;
                    }else if(MAX_ALPHA_VALUE < alphaValue){
                        alphaValue = MAX_ALPHA_VALUE;
                    }
                    // The clamped value is what gets stored, not the raw input.
                    mSettings.setAlphaValue(alphaValue,DetailSettingActivity.this);
                    result = true;
                } catch (NumberFormatException e) {
                    //そのままfalseを返す
                }
                if(!result){
                    Toast.makeText(DetailSettingActivity.this, getResources().getString(R.string.
                            illegalparameters_message), Toast.LENGTH_SHORT).show();
                }
                return result;
            }
        });

        // Both style groups are always added; refrectSettings decides which, if either, is
        // visible.
        ll.addView(mTableSettingLinearLayout);
        ll.addView(mListSettingLinearLayout);
        ll.addView(mVerticalAlignSettingLabel);
        ll.addView(mVerticalAlignSettingSelector);
        ll.addView(mAlphaValueLabel);
        ll.addView(mAlphaValueLineEditor);

        //スクローラーにコンテンツを追加する
        ScrollView sv = (ScrollView)findViewById(R.id.detail_setting_scroll);
        // The view tree is attached before the intent is checked, so the early-finish paths below
        // still leave it built.
        sv.addView(ll);

        //設定読み込み
        //intent取り出し
        Intent i = getIntent();
        // Missing input is shown as the same illegal-parameters toast the editors use, and the
        // screen closes.
        if (i == null) {
            Toast.makeText(this, getResources().getString(R.string.
                    illegalparameters_message), Toast.LENGTH_SHORT).show();
            finish();
            return;
        }
        //Uriを取り出す
        mCustomPanelUri = i.getParcelableExtra("custompanel_uri");
        if (mCustomPanelUri == null) {
            Toast.makeText(this, getResources().getString(R.string.
                    illegalparameters_message), Toast.LENGTH_SHORT).show();
            finish();
            return;
        }

        //カスタムパネル設定
        mSettings = new AppLauncherPanelSettings(mCustomPanelUri, this);

        //設定の表示
        refrectSettings();
    }

    //Toolbarの初期設定
    @Override
    public void onStart() {
        // setToolbar runs on every start, so the action bar is set up again after the activity
        // returns from the background.
        super.onStart();
        setToolbar(mToolbar);
    }

    //OptionsMenuへの対応
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result;
        // Only the Up button is handled; false for other items lets the framework handle them.
        switch (item.getItemId()) {
            //ホームボタン
            case android.R.id.home:
                // Up simply behaves as Back, returning to whatever launched this screen.
                this.onBackPressed();
                result = true;
                break;

            default:
                result = false;
                break;
        }
        return result;
    }

    //Toolbarの設定をするメソッド
    private void setToolbar(Toolbar toolbar) {
        // Must come before getSupportActionBar, which needs the toolbar installed as the action
        // bar to return one.
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle(R.string.app_name);
        //アップボタン
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    /**
     * Reads every stored value through mSettings and writes it into its editor as text, so
     * mSettings must already be set. It then shows only the group that matches the panel's display
     * mode.
     */
    public void refrectSettings(){
        //表示内容を各プリファレンスUIに反映
        mTableItemHeightDipLineEditor.setText(Integer.toString(mSettings.getTableItemHeightDip(this)));
        mTableLabelDipLineEditor.setText(Integer.toString(mSettings.getTableLabelDip(this)));
        mListItemHeightDipLineEditor.setText(Integer.toString(mSettings.getListItemHeightDip(this)));
        mListLabelDipLineEditor.setText(Integer.toString(mSettings.getListLabelDip(this)));
        mVerticalAlignSettingSelector.setSelection(mSettings.getVerticalAlign(this));
        mAlphaValueLineEditor.setText(Integer.toString(mSettings.getAlphaValue(this)));

        // Mode 0 shows the list rows and mode 1 the table rows; any other value hides both groups.
        switch (mSettings.getDisplayMode(this)) {
            case 0:
                //リストのセッティングのみ表示、テーブル用は非表示
                mTableSettingLinearLayout.setVisibility(View.GONE);
                mListSettingLinearLayout.setVisibility(View.VISIBLE);
                break;
            case 1:
                //テーブルのセッティングのみ表示、リスト用は非表示
                mTableSettingLinearLayout.setVisibility(View.VISIBLE);
                mListSettingLinearLayout.setVisibility(View.GONE);
                break;
            // An unknown display mode leaves only the alignment and alpha settings visible.
            default:
                mTableSettingLinearLayout.setVisibility(View.GONE);
                mListSettingLinearLayout.setVisibility(View.GONE);
                break;
        }
    }
}
