/*
 * Lists the device's launchable activities in a multi-choice list and keeps the checked rows in
 * step with the app links stored in the panel settings named by the "custompanel_uri" extra.
 * onCreate reads that extra, builds the settings and starts a background task. The task loads the
 * sorted app info, fills the adapter and checks each row whose component matches a stored link.
 * After that, each tap adds a link when a row becomes checked and none exists, or removes the
 * matching link when it becomes unchecked, so every change goes to the settings object at the
 * moment of the tap.
 */
package com.elnonia.android.slicelauncher.applauncher;

import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.AttributeSet;
import android.util.SparseBooleanArray;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.Checkable;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.elnonia.android.slicelauncher_beta.R;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class ApplicationSelectActivity extends AppCompatActivity {

    private Toolbar mToolbar;
    private ListView mListView;
    private ApplicationArrayAdapter mAdapter;
    private Uri mCustomPanelUri;
    private AppLauncherPanelSettings mSettings;

    /**
     * onCreate
     *
     * @param savedInstanceState
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.applicationselect_activity);

        // ツールバーの設定
        mToolbar = (Toolbar) findViewById(R.id.application_select_toolbar);

        // ViewMemberの関連付け
        mListView = (ListView) findViewById(R.id.app_listview);

        // リストビューの設定
        mAdapter = new ApplicationArrayAdapter(this);
        // Multiple-choice mode makes the ListView track checked positions itself and push them
        // into each Checkable AppMenuItem through setChecked, which both the click handler and the
        // row highlight depend on.
        mListView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
        mListView.setAdapter(mAdapter);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // リストビューのチェック状態を取得する
                SparseBooleanArray array = mListView.getCheckedItemPositions();
                // The ListView has already toggled this position before onItemClick runs, so
                // checked is the state after the tap, not before it.
                boolean checked = array.get(position);

                // コンポーネント名を求める
                AppInfoResources appInfoResources = (AppInfoResources)mListView.getItemAtPosition(position);
                // Rows are matched to stored links by ComponentName, the same key onPostExecute
                // uses when it restores checks.
                ComponentName componentName = ApplicationDataHolder.makeKey(
                        appInfoResources.activityInfo);

                // コンポーネント名に対応するアプリケーションリンクを取得する
                // なかった場合はnull.

                // 現在の設定から、当該コンポーネント名のアプリリンクを取得する
                List<LaunchableItem> list = mSettings.getLaunchableItemList(
                        ApplicationSelectActivity.this);
                // Linear search that stops at the first link with the same component, so an untap
                // removes only that one entry.
                ApplicationLink applicationLink = null;
                for (LaunchableItem target : list) {
                    // アプリリンク以外なら処理しない.
                    if (!(target instanceof ApplicationLink)) {
                        continue;
                    }

                    ComponentName name = ((ApplicationLink)target).getComponentName();
                    if (name.equals(componentName)) {
                        // この項目を設定する
                        applicationLink = (ApplicationLink)target;
                        break;
                    }
                }

                // Checking a row that already has a link, or unchecking one that has none, does
                // nothing, so repeated taps never add duplicates.
                if (checked) {
                    if (applicationLink == null) {
                        // チェックされた&指定したコンポーネントが存在しないので追加する.
                        ApplicationLink link = new ApplicationLink(null, null,
                                componentName, getApplicationContext());
                        // Only the component name and application context are given; the first two
                        // arguments are passed as null.
                        mSettings.addLaunchableItem(link, ApplicationSelectActivity.this);
                    }
                } else {
                    if (applicationLink != null) {
                        // チェックがはずれたので要素を消す.
                        mSettings.removeLaunchableItem(
                                applicationLink.getId(), ApplicationSelectActivity.this);
                    }
                }
            }
        });

        // A missing intent and a missing extra both show the same toast and finish; returning here
        // keeps the task from starting while mSettings is still null.
        Intent intent = getIntent();
        if (intent == null) {
            Toast.makeText(this, getResources().getString(R.string.illegalparameters_message), Toast.LENGTH_SHORT).show();
            finish();
            return;
        }
        mCustomPanelUri = intent.getParcelableExtra("custompanel_uri");
        if (mCustomPanelUri == null) {
            Toast.makeText(this, getResources().getString(
                    R.string.illegalparameters_message), Toast.LENGTH_SHORT).show();
            finish();
            return;
        }

        // 設定の読み込み.
        mSettings = new AppLauncherPanelSettings(mCustomPanelUri, this);

        // 初期設定.
        // スレッドを起動
        LocalAsyncTask task = new LocalAsyncTask();
        // The argument is not read by doInBackground.
        task.execute(0);
    }


    /**
     * onStart
     */
    @Override
    public void onStart() {
        super.onStart();

        // The toolbar is attached again on every start, with the app name as title and no up
        // indicator.
        setToolbar(mToolbar);
    }

    /**
     * onOptionItemSelected
     * @param item
     * @return
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = false;
        switch (item.getItemId()) {
            // Home is treated as back; any other item returns false so default handling continues.
            case android.R.id.home:
                onBackPressed();
                result = true;
                break;
        }

        return result;
    }

    private void setToolbar(Toolbar toolbar) {
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle(R.string.app_name);
        getSupportActionBar().setDisplayHomeAsUpEnabled(false);
    }

    /**
     * Rows are built in code rather than from a layout resource, so super gets resource id 0 and
     * getView always supplies an AppMenuItem.
     */
    class ApplicationArrayAdapter extends ArrayAdapter<AppInfoResources> {
        public ApplicationArrayAdapter(Context context) {
            super(context, 0);
        }
        public ApplicationArrayAdapter(Context context, List<AppInfoResources> list) {
            super(context, 0, list);
        }
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Recycled rows are reused, so label and icon are reset on every bind; the check state
            // is not set here but applied by the ListView to the Checkable row.
            if (convertView == null) {
                convertView = new AppMenuItem(this.getContext());
            }
            AppMenuItem item = (AppMenuItem)convertView;
            AppInfoResources appInfo = getItem(position);
            item.setText(appInfo.labelText);
            item.setImageDrawable(appInfo.icon);
            // Restores the selector on each bind, because setChecked on a recycled row replaces
            // the background with a solid color.
            item.setBackgroundResource(android.R.drawable.list_selector_background);

            return convertView;
        }
    }
    // アプリメニュー項目
    class AppMenuItem extends LinearLayout implements Checkable {

        TextView mTextView; // アプリケーションラベル
        ImageView mImageView; // アプリケーションアイコン
        CheckBox mCheckBox;

        // コンストラクタ
        public AppMenuItem(Context context) {
            super(context);
            // Vertical layout holding the single inflated child view that contains the label, icon
            // and checkbox.
            this.setOrientation(LinearLayout.VERTICAL);

            // 内部ビューをIDから割り当て
            addView(View.inflate(getContext(), R.layout.applistitem_view, null));

            // 内部Viewの生成
            mTextView = (TextView)this.findViewById(R.id.applicationitem_textview);
            mImageView = (ImageView)this.findViewById(R.id.applicationitem_imageview);
            mCheckBox = (CheckBox)this.findViewById(R.id.applicationitem_checkbox);
        }

        public AppMenuItem(Context context, AttributeSet attrs) {
            super(context, attrs);
            this.setOrientation(LinearLayout.VERTICAL);

            // 内部ビューをIDから割り当て
            addView(View.inflate(getContext(), R.layout.applistitem_view, null));

            // 内部Viewの生成
            mTextView = (TextView)this.findViewById(R.id.applicationitem_textview);
            mImageView = (ImageView)this.findViewById(R.id.applicationitem_imageview);
            mCheckBox = (CheckBox)this.findViewById(R.id.applicationitem_checkbox);

        }

        @Override
        public boolean isChecked() {
            // The row keeps no check state of its own; the CheckBox holds whatever the ListView
            // last pushed.
            return mCheckBox.isChecked();
        }

        @Override
        public void setChecked(boolean checked) {
            // Checked rows are shown dark gray and unchecked ones transparent, on top of the
            // CheckBox state.
            mCheckBox.setChecked(checked);
            if (checked) {
                this.setBackgroundColor(Color.DKGRAY);
            } else {
                this.setBackgroundColor(Color.TRANSPARENT);
            }
        }

        /**
         * Left empty because the ListView toggles its own checked state and then calls setChecked.
         */
        @Override
        public void toggle() {
            // not implement
        }

        public void setText(String text) {
            mTextView.setText(text);
        }
        public void setImageDrawable(Drawable drawable) {
            mImageView.setImageDrawable(drawable);
        }
    }

    // アプリ一覧情報を非同期で取得するAsyncTask
    class LocalAsyncTask extends AsyncTask<Integer, Integer, Boolean> {

        /**
         * Written on the background thread and read in onPostExecute; insertion order from
         * getSortedAppInfoResources becomes the list order.
         */
        LinkedHashMap<ComponentName, AppInfoResources> mHashMap;
        // プログレスダイアログ
        ProgressDialog mDialog;

        // onPreExecute
        @Override
        protected void onPreExecute() {
            // プログレスダイアログの生成
            mDialog = new ProgressDialog(ApplicationSelectActivity.this);
            mDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            mDialog.setMessage(getResources().getString(R.string.loading_message));
            // Not cancelable, so the list can't be tapped before the saved check states are
            // restored.
            mDialog.setCancelable(false);
            // 表示
            mDialog.show();
        }

        @Override
        protected Boolean doInBackground(Integer... params) {
            // アプリケーション情報の取得
            ApplicationDataHolder holder = new ApplicationDataHolder();
            mHashMap = holder.getSortedAppInfoResources(ApplicationSelectActivity.this);
            // Always returns true; onPostExecute does not look at the result.
            return true;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            // Adds entries in map order, so the adapter shows them sorted as the holder returned
            // them.
            Iterator<Map.Entry<ComponentName, AppInfoResources>> iterator = mHashMap.entrySet().iterator();

            while (iterator.hasNext()) {
                Map.Entry<ComponentName, AppInfoResources> hash = iterator.next();
                mAdapter.add(hash.getValue());
            }

            // チェック状態を取得する
            List<ComponentName> componentNameList = new ArrayList<ComponentName>();
            // Gathers the component names of stored app links, skipping other item types and null
            // names.
            List<LaunchableItem> list = mSettings.getLaunchableItemList(
                    ApplicationSelectActivity.this);
            for (LaunchableItem target : list) {
                if (target instanceof ApplicationLink) {
                    ComponentName name = ((ApplicationLink)target).getComponentName();
                    if (name != null) {
                        // nullの場合はリストに追加しない.
                        componentNameList.add(name);
                    }
                }
            }

            // リストビューのチェックボックスを設定する
            for (int i = 0; i < mListView.getCount(); i++) {
                AppInfoResources appInfoResources = (AppInfoResources)mListView.getItemAtPosition(i);
                ComponentName componentName = ApplicationDataHolder.makeKey(
                        appInfoResources.activityInfo);
                // Equality is by ComponentName, so a row is checked only when package and class
                // both match a stored link.
                if (componentNameList.contains(componentName)) {
                    mListView.setItemChecked(i, true);
                }
            }

            // Dismissed only after adapter fill and check restore are done, keeping the list
            // hidden behind the dialog until then.
            mDialog.dismiss();
        }

        @Override
        protected void onCancelled() {
            // onPostExecute does not run after a cancel, so the dialog must be dismissed here as
            // well.
            mDialog.dismiss();
        }
    }
}
