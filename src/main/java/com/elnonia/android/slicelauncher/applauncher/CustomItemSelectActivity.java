/*
 * Lets the user edit the item list of one custom launcher panel, identified by a Uri passed in the
 * "custompanel_uri" extra. A header row opens a picker: applications go to
 * ApplicationSelectActivity, and shortcuts go through a two-step result chain (choose a
 * shortcut-creating activity, then run it) whose result is stored through
 * AppLauncherPanelSettings. refrectSettings rebuilds the adapter from those settings after
 * onCreate and on every onResume, so items added on other screens appear on return. Each row's
 * delete, up and down buttons change both the adapter and the stored settings.
 */
package com.elnonia.android.slicelauncher.applauncher;

import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.elnonia.android.slicelauncher.ui.PickDialog;
import com.elnonia.android.slicelauncher.ui.preference.PreferenceUI;
import com.elnonia.android.slicelauncher_beta.R;

import java.util.ArrayList;
import java.util.List;

/**
 * このクラスはユーザーにカスタムメニューに表示するアプリケーションとショートカットを選択させる.
 */
public class CustomItemSelectActivity extends AppCompatActivity {

    // ショートカット選択時にActivityResultで使用するコード
    private static final int REQUEST_CODE_SELECTSHORTCUT = 1;
    // ショートカット作成時にActivityResultで使用するコード
    private static final int REQUEST_CODE_EDITSHORTCUT = 2;

    /**
     * Header row shown above the list; clicking it opens the application/shortcut picker.
     */
    private PreferenceUI mCustomItemAddClickedBase;

    // カスタムメニューの選択用リストビュー
    private ListView mCustomItemSettingListView;
    // 上記に使用するアダプタ
    private CustomAdapter mCustomAdapter;
    // カスタムパネルのuri
    private Uri mCustomPanelUri;
    // 設定データ
    private AppLauncherPanelSettings mSettings;
    private Toolbar mToolbar;

    /**
     * onCreate
     * @param savedInstanceState
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_custom_item_select);

        // ViewMemberの関連付け
        this.mCustomItemSettingListView = (ListView) this.findViewById(R.id.custom_item_select_list);
        // アダプターの設定
        this.mCustomAdapter = new CustomAdapter(this);
        // ツールバーの設定
        this.mToolbar = (Toolbar) this.findViewById(R.id.custom_item_select_toolbar);

        // リストの最初に表示する「追加」ボタン
        this.mCustomItemAddClickedBase = new PreferenceUI(this) {

            // The dialog's "which" index follows the order of the itemList adds: 0 is the
            // application label and 1 is the shortcut label, so the two must stay in step with the
            // switch below.
            @Override
            public void onClick() {
                // Build Dialog.
                List<String> itemList = new ArrayList<String>();
                itemList.add(getResources().getString(R.string.application_label));
                itemList.add(getResources().getString(R.string.shortcut_label));

                // メニューを表示する
                PickDialog.show(getContext(), getResources().getString(R.string.selectitem_label), itemList,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                switch (which) {
                                    case 0:
                                        // アプリ
                                        // アプリ一覧を取得して表示する
                                        Intent intent = new Intent(getContext(), ApplicationSelectActivity.class);
                                        // The same panel Uri is forwarded so the selection screen
                                        // works on this panel; when it returns, onResume reloads
                                        // the list.
                                        intent.putExtra("custompanel_uri", mCustomPanelUri);
                                        CustomItemSelectActivity.this.startActivity(intent);
                                        break;
                                    case 1:
                                        // ショートカット
                                        // ショートカット作成用アプリを開く
                                        Intent createIntent
                                                = new Intent("android.intent.action.PICK_ACTIVITY");
                                        // PICK_ACTIVITY wrapping a CREATE_SHORTCUT intent lists
                                        // the activities that can create shortcuts; the chosen one
                                        // comes back under REQUEST_CODE_SELECTSHORTCUT and is
                                        // launched in onActivityResult.
                                        createIntent.putExtra(Intent.EXTRA_INTENT,
                                                new Intent("android.intent.action.CREATE_SHORTCUT"));
                                        createIntent.putExtra(Intent.EXTRA_TITLE,
                                                getResources().getString(R.string.selectshortcut_label));

                                        CustomItemSelectActivity.this.startActivityForResult(createIntent, REQUEST_CODE_SELECTSHORTCUT);
                                        break;
                                }
                            }
                        });
            }
        };
        this.mCustomItemAddClickedBase.setSummaryVisible(false);
        this.mCustomItemAddClickedBase.setText(getResources().getString(R.string.selectitem_label));
        // The header is added before setAdapter, as older platform versions require, and it takes
        // ListView position 0, so list positions are one ahead of adapter positions.
        this.mCustomItemSettingListView.addHeaderView(this.mCustomItemAddClickedBase);
        this.mCustomItemSettingListView.setAdapter(this.mCustomAdapter);
        // インテントから設定用URIキーを抜き出す

        Intent intent = this.getIntent();
        // If the launching intent or its panel Uri is missing, an error toast is shown and the
        // screen is closed.
        if (intent == null) {
            Toast.makeText(this, this.getResources().getString(
                    R.string.illegalparameters_message), Toast.LENGTH_SHORT).show();
            finish();
        }
        this.mCustomPanelUri = intent.getParcelableExtra("custompanel_uri");
        if (this.mCustomPanelUri == null) {
            Toast.makeText(this, this.getResources().getString(
                    R.string.illegalparameters_message), Toast.LENGTH_SHORT).show();
            finish();
        }

        // 設定の読み込み
        this.mSettings = new AppLauncherPanelSettings(this.mCustomPanelUri, this);

        // 設定の反映
        this.refrectSettings();
    }

    /**
     * onStart
     */
    @Override
    public void onStart() {
        super.onStart();

        // Runs on every start, making the toolbar the action bar with the app name and an up
        // arrow.
        setToolbar(mToolbar);
    }

    /**
     * onResume
     */
    @Override
    public void onResume() {
        super.onResume();
        // Reloads from the settings so that items saved while another screen was in front,
        // including in onActivityResult, which runs before onResume, are shown.
        this.refrectSettings();
    }

    /**
     * onActivityResult
     * @param requestCode
     * @param resultCode
     * @param data
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Cancelled or failed results are ignored for both request codes.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
            case REQUEST_CODE_SELECTSHORTCUT:
                // ChooseDialogからの返り値ならShortcut作成アプリを起動
                startActivityForResult(data, REQUEST_CODE_EDITSHORTCUT);
                break;
            case REQUEST_CODE_EDITSHORTCUT:
                // ショートカット作成アプリでのアクセスからの折り返しならショートカット情報を取得する
                Parcelable intentParcelable = data.getParcelableExtra(Intent.EXTRA_SHORTCUT_INTENT);
                // The shortcut's launch intent is kept as a URI string with flags 0.
                String shortcutIntent = ((Intent) intentParcelable).toUri(0);
                String shortcutLabel = data.getStringExtra(Intent.EXTRA_SHORTCUT_NAME);
                Parcelable icon = data.getParcelableExtra(Intent.EXTRA_SHORTCUT_ICON);
                Parcelable iconResource = data.getParcelableExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE);
                // Iconの取得
                Drawable iconDrawable = null;
                // A bitmap icon takes priority over an icon resource; if neither is present,
                // iconDrawable stays null and the row shows the help icon.
                if (icon != null && icon instanceof Bitmap) {
                    iconDrawable = new BitmapDrawable(this.getResources(), (Bitmap) icon);
                } else if (iconResource != null && iconResource instanceof Intent.ShortcutIconResource) {
                    Intent.ShortcutIconResource iconResourceEx = (Intent.ShortcutIconResource) iconResource;
                    iconDrawable = this.getIconDrawable(iconResourceEx);
                }
                // ユーザー定義Linkの生成
                Shortcut shortcut = new Shortcut(shortcutLabel, iconDrawable, shortcutIntent,
                        this.getApplicationContext());
                // Only the settings are updated here; the adapter picks up the new item when
                // onResume calls refrectSettings.
                this.mSettings.addLaunchableItem(shortcut, this);
                break;
            default:
                // 何もしない
                break;
            }
        }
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
            case android.R.id.home:
                // The toolbar's up arrow acts the same as the back button.
                onBackPressed();
                result = true;
                break;
        }

        return result;
    }

    /**
     * Makes the layout's toolbar the support action bar so the home/up item reaches
     * onOptionsItemSelected.
     */
    private void setToolbar(Toolbar toolbar) {
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle(R.string.app_name);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    /**
     * getIconDrawable
     * @param iconResource IconResource
     * @return Icon
     */
    private Drawable getIconDrawable(Intent.ShortcutIconResource iconResource) {
        Drawable iconDrawable;
        try {
            // Loads the resources of the package that supplied the icon; an unknown package yields
            // a null drawable through the catch below.
            Resources resources = this.getPackageManager().getResourcesForApplication(
                    iconResource.packageName);
            if (resources != null) {
                // With null type and package arguments, resourceName is looked up as a full
                // "package:type/name" identifier.
                int id = resources.getIdentifier(iconResource.resourceName, null, null);
                iconDrawable = resources.getDrawable(id);
            } else {
                iconDrawable = null;
            }
        } catch (PackageManager.NameNotFoundException e) {
            // パッケージ名が取得できなければそのまま終了
            iconDrawable = null;
        }
        return iconDrawable;
    }

    /**
     * 設定値を反映させる.
     */
    private void refrectSettings() {
        // Clearing first means repeated calls from onCreate and onResume never duplicate rows;
        // rows follow the order returned by getLaunchableItemList.
        this.mCustomAdapter.clear();
        // リスト作成
        List<LaunchableItem> launchables = this.mSettings.getLaunchableItemList(this);
        for (LaunchableItem target : launchables) {
            this.mCustomAdapter.add(target);
        }
        this.mCustomAdapter.notifyDataSetChanged();
    }

    // アダプタの作成
    class CustomAdapter extends ArrayAdapter<LaunchableItem> {
        private LayoutInflater mInflater;
        /**
         * Resource id 0 is passed because getView inflates its own row layout and never uses the
         * ArrayAdapter default.
         */
        public CustomAdapter(Context context) {
            super(context, 0);
            this.mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Recycled rows are reused, and because every listener below is set again on each
            // call, a recycled row always acts on its current item.
            if(convertView == null) {
                convertView = this.mInflater.inflate(R.layout.customapplistitem_view, null);
            }
            // 各種表示リソースの取得
            TextView labelTextView = (TextView) convertView.findViewById(R.id.customitemlabel_textview);
            ImageView iconImageView = (ImageView) convertView.findViewById(R.id.customitemicon_imageview);
            ImageView deleteBtnImageView = (ImageView) convertView.findViewById(R.id.customitemerase_imageview);

            // リストからアイテムを取得
            LaunchableItem item = this.getItem(position);
            // Application rows get their label and icon from the installed app; a null lookup
            // means the app is gone, so a placeholder label and the help icon are shown.
            if (item instanceof ApplicationLink) {
                // アプリケーション
                ApplicationLink applicationLink = (ApplicationLink)item;
                // コンポーネント名の取得
                ComponentName componentName = applicationLink.getComponentName();
                // アプリケーションデータの取得
                AppInfoResources appInfoResources =
                        ApplicationDataHolder.getAppInfoResourcesFromComponentName(
                                CustomItemSelectActivity.this, componentName);
                if (appInfoResources == null) {
                    labelTextView.setText(this.getContext().getResources().getString(
                            R.string.uninstalleditem_label));
                    iconImageView.setImageDrawable(
                            this.getContext().getResources().getDrawable(android.R.drawable.ic_menu_help));
                } else {
                    labelTextView.setText(appInfoResources.labelText);
                    iconImageView.setImageDrawable(appInfoResources.icon);
                }
            } else if (item instanceof Shortcut) {
                // ショートカット.
                Shortcut shortcut = (Shortcut)item;
                // アイコン
                if (shortcut.getDrawable() == null) {
                    iconImageView.setImageDrawable(
                            this.getContext().getResources().getDrawable(android.R.drawable.ic_menu_help));
                } else {
                    iconImageView.setImageDrawable(shortcut.getDrawable());
                }
                // ラベル
                if (shortcut.getShortcutLabel() == null) {
                    labelTextView.setText(this.getContext().getResources().getString(
                            R.string.notitle_label));
                } else {
                    labelTextView.setText(shortcut.getShortcutLabel());
                }
            }
            // 削除ボタンの作成.
            deleteBtnImageView.setOnClickListener(new View.OnClickListener() {
                // Anonymous classes have no constructor, so setter stores the row's item in this
                // field and returns the listener for chaining into setOnClickListener.
                LaunchableItem mItem;
                @Override
                public void onClick(View v) {
                    // 消去をリクエストする
                    List<LaunchableItem> list
                            = CustomItemSelectActivity.this.mSettings
                            .getLaunchableItemList(CustomItemSelectActivity.this);
                    // Removes from the settings every stored item whose id equals this row's item,
                    // then drops it from the adapter.
                    for (LaunchableItem each : list) {
                        if (each.getId().equals(mItem.getId())) {
                            CustomItemSelectActivity.this.mSettings
                                .removeLaunchableItem(each.getId(), CustomItemSelectActivity.this);
                        }
                    }
                    CustomAdapter.this.remove(mItem);
                    CustomAdapter.this.notifyDataSetChanged();
                }

                View.OnClickListener setter(LaunchableItem item) {
                    this.mItem = item;
                    return this;
                }
            }.setter(item));
            // UPボタンの作成.
            ImageView upBtnImageView = (ImageView) convertView.findViewById(R.id.customitemup_imageview);
            upBtnImageView.setOnClickListener(new View.OnClickListener() {
                LaunchableItem mItem;

                @Override
                public void onClick(View v) {
                    // The position is the adapter index, header excluded, and -1 if the item is
                    // absent, which the check below also rejects.
                    int position = CustomAdapter.this.getPosition(this.mItem);
                    // Example: an item at index 2 is removed and reinserted at index 1, and its
                    // stored order is read and set to one less; index 0 does nothing.
                    if (position <= 0) {
                        // アイテムが先頭なら何もせずリターン.
                        return;
                    }

                    // アイテムを一つ前に移動する.
                    CustomAdapter.this.remove(this.mItem);
                    CustomAdapter.this.insert(this.mItem, position - 1);

                    // オーダーを変更
                    int order = CustomItemSelectActivity.this.mSettings
                            .getLaunchableItemOrder(mItem.getId(), CustomItemSelectActivity.this);
                    CustomItemSelectActivity.this.mSettings.setLaunchableItemOrder(
                            mItem.getId(), order - 1, CustomItemSelectActivity.this);
                    CustomAdapter.this.notifyDataSetChanged();
                }

                View.OnClickListener setter(LaunchableItem item) {
                    this.mItem = item;
                    return this;
                }
            }.setter(item));
            // DOWNボタンの作成.
            ImageView downBtnImageView = (ImageView) convertView.findViewById(R.id.customitemdown_imageview);
            downBtnImageView.setOnClickListener(new View.OnClickListener() {
                LaunchableItem mItem;

                @Override
                public void onClick(View v) {
                    int position = CustomAdapter.this.getPosition(this.mItem);
                    // Example: with 3 items, index 2 gives 3 - 1 <= 2 and returns; index 1 moves
                    // to 2 and its stored order goes up by one.
                    if (CustomAdapter.this.getCount() - 1 <= position) {
                        // アイテムが末尾なら何もせずリターン.
                        return;
                    }

                    // アイテムを一つ後ろに移動する.
                    CustomAdapter.this.remove(this.mItem);
                    CustomAdapter.this.insert(this.mItem, position + 1);

                    // オーダーを変更
                    int order = CustomItemSelectActivity.this.mSettings
                            .getLaunchableItemOrder(mItem.getId(), CustomItemSelectActivity.this);
                    CustomItemSelectActivity.this.mSettings.setLaunchableItemOrder(
                            mItem.getId(), order + 1, CustomItemSelectActivity.this);
                    CustomAdapter.this.notifyDataSetChanged();
                }

                View.OnClickListener setter(LaunchableItem item) {
                    this.mItem = item;
                    return this;
                }
            }.setter(item));

            // The same row view is returned with fresh content and listeners.
            return convertView;
        }
    }
}
