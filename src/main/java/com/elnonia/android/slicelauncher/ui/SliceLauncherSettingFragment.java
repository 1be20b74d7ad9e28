/*
 * Settings screen for the launcher. On start it copies the stored flags from the default
 * SharedPreferences into the toggle views, and each toggle writes its flag back at once. The
 * availability toggle also starts and binds the SliceLauncherService, or unbinds and stops it,
 * through a ServiceConnector. The link rows open other screens in the activity's main container.
 * On creation the fragment registers the built-in panel in the panel database, then runs a
 * background task that syncs the database with the plugins that are found, showing a spinner
 * dialog until the task ends.
 */
package com.elnonia.android.slicelauncher.ui;

import android.app.ProgressDialog;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import com.elnonia.android.slicelauncher.launcher.binder.ServiceConnectionListener;
import com.elnonia.android.slicelauncher.launcher.binder.ServiceConnector;
import com.elnonia.android.slicelauncher.launcher.plugin.PluginInfo;
import com.elnonia.android.slicelauncher.launcher.plugin.PluginLoader;
import com.elnonia.android.slicelauncher.launcher.provider.panelinfo.PanelInfo;
import com.elnonia.android.slicelauncher.launcher.provider.panelinfo.PanelInfoRepository;
import com.elnonia.android.slicelauncher.launcher.runner.SliceLauncherService;
import com.elnonia.android.slicelauncher.ui.preference.CheckBoxPreferenceUI;
import com.elnonia.android.slicelauncher.ui.preference.PreferenceUI;
import com.elnonia.android.slicelauncher_beta.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Implements ServiceConnectionListener so the ServiceConnector created in onCreateView can report
 * the bound service back here.
 */
public class SliceLauncherSettingFragment
        extends Fragment
    implements ServiceConnectionListener {

    /**
     * Created in onCreateView, which runs before onStart, so onStart, onStop and the availability
     * toggle always find it set.
     */
    private ServiceConnector mServiceConnector;

    private Toolbar mToolbar;

    /**
     * Kept as a field so onDetach can reach its progress dialog.
     */
    private PluginReloadAsyncTask mPluginReloadAsyncTask;

    //各種設定項目
    private CheckBoxPreferenceUI mAvailabilityCheckBoxPreferenceUI;  //常駐有効・無効
    private CheckBoxPreferenceUI mAutostartCheckBoxPreferenceUI; //Android起動時のランチャー起動・未起動
    private CheckBoxPreferenceUI mNotifyEnableCheckBoxPreferenceUI; //ランチャー常駐時の通知バー表示・非表示
    private PreferenceUI mSlotsettingPreferenceUI; //スロット設定画面へのリンク
    private CheckBoxPreferenceUI mVibrationAvailabilityCheckBoxPreferenceUI; //バイブレーション有効・無効
    private CheckBoxPreferenceUI mDelayAvailabilityCheckBoxPreferenceUI; //非同期表示有効・無効
    private PreferenceUI mCustomPanelManagePreferenceUI; //カスタムパネル管理画面へのリンク
    private PreferenceUI mVersionInfoPreferenceUI; //バージョン情報画面へのリンク

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // With the instance retained, onCreate is not repeated on rotation, so built-in
        // registration and the plugin reload run once per fragment instance.
        setRetainInstance(true);
        setHasOptionsMenu(true);
        // Runs before the task starts, so the task's database snapshot already holds the built-in
        // row.
        setBuiltinPanel();
        mPluginReloadAsyncTask = new PluginReloadAsyncTask();
        // execute calls onPreExecute right away on the UI thread, so the dialog shows and mContext
        // is captured while getActivity() is still attached.
        mPluginReloadAsyncTask.execute();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        View view = inflater.inflate(R.layout.slicelaunchersetting_flagment, null, false);

        mToolbar = (Toolbar) view.findViewById(R.id.setting_screen_toolbar);
        mAvailabilityCheckBoxPreferenceUI = (CheckBoxPreferenceUI) view.findViewById(R.id.availability_checker);
        mAutostartCheckBoxPreferenceUI = (CheckBoxPreferenceUI) view.findViewById(R.id.autostart_checker);
        mNotifyEnableCheckBoxPreferenceUI = (CheckBoxPreferenceUI) view.findViewById(R.id.notifyenable_checker);
        mSlotsettingPreferenceUI = (PreferenceUI) view.findViewById(R.id.slotsetting_clickedbase);
        mVibrationAvailabilityCheckBoxPreferenceUI = (CheckBoxPreferenceUI) view.findViewById(R.id.vibrationavailability_checker);
        mDelayAvailabilityCheckBoxPreferenceUI = (CheckBoxPreferenceUI) view.findViewById(R.id.delayavailability_checker);
        mCustomPanelManagePreferenceUI = (PreferenceUI) view.findViewById(R.id.custompanelmanage_clickedbase);
        mVersionInfoPreferenceUI = (PreferenceUI) view.findViewById(R.id.versioninfo_clickedbase);

        mAvailabilityCheckBoxPreferenceUI.setSummary(getResources().getString(R.string.serviceavailability_summary));
        mAutostartCheckBoxPreferenceUI.setSummary(getResources().getString(R.string.autostart_summary));
        mNotifyEnableCheckBoxPreferenceUI.setSummary(getResources().getString(R.string.notifyenable_summary));
        mSlotsettingPreferenceUI.setSummary(getResources().getString(R.string.slotsetting_summary));
        mVibrationAvailabilityCheckBoxPreferenceUI.setSummary(getResources().getString(R.string.vibrationavailability_summary));
        mDelayAvailabilityCheckBoxPreferenceUI.setSummary(getResources().getString(R.string.delayailability_summary));
        mCustomPanelManagePreferenceUI.setSummary(getResources().getString(R.string.custompanelmanage_summary));

        // Created again each time the view is rebuilt; onStop has already unbound through the
        // previous connector by then.
        mServiceConnector = new ServiceConnector(SliceLauncherService.class, this);

        //各種チェックボックス・リンククリック設定
        mAvailabilityCheckBoxPreferenceUI.setOnToggleListener(new CheckBoxPreferenceUI.OnToggleListener() {
            @Override
            public void onToggle(boolean check) {
                SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(getActivity());
                SharedPreferences.Editor editor = preferences.edit();
                editor.putBoolean("availability_checkbox_key", check);
                // commit writes synchronously, so the flag is stored before the service is started
                // or stopped below; its boolean result is ignored.
                editor.commit();

                // Autostart is only editable while the launcher is enabled; setValues applies the
                // same rule when the screen starts.
                if(check) {
                    mAutostartCheckBoxPreferenceUI.setEnabled(true);
                }
                else{
                    mAutostartCheckBoxPreferenceUI.setEnabled(false);
                }

                if (check) {
                    Log.d("SW", "start");
                    // Start comes before bind, so the service keeps running after onStop unbinds.
                    // Turning it off unbinds first and then stops, because a service is only
                    // destroyed once it is stopped and has no bound clients.
                    mServiceConnector.start(getActivity());
                    mServiceConnector.bind(getActivity());
                } else {
                    mServiceConnector.unbind(getActivity());
                    mServiceConnector.stop(getActivity());
                }
            }
        });
        mAutostartCheckBoxPreferenceUI.setOnToggleListener(new CheckBoxPreferenceUI.OnToggleListener() {
            @Override
            public void onToggle(boolean check) {
                SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(getActivity());
                SharedPreferences.Editor editor = preferences.edit();
                editor.putBoolean("autostart_checkbox_key", check);
                editor.commit();

            }
        });
        mNotifyEnableCheckBoxPreferenceUI.setOnToggleListener(new CheckBoxPreferenceUI.OnToggleListener() {
            @Override
            public void onToggle(boolean check) {
                SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(getActivity());
                SharedPreferences.Editor editor = preferences.edit();
                editor.putBoolean("notifyenable_checkbox_key", check);
                editor.commit();
            }
        });
        mSlotsettingPreferenceUI.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                FragmentManager manager = getFragmentManager();
                FragmentTransaction fragmentTransaction = manager.beginTransaction();
                fragmentTransaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
                // Replaces this fragment in the activity's main_container; addToBackStack lets the
                // back key return to this screen.
                fragmentTransaction.replace(R.id.main_container, new SlotSettingFragment());
                fragmentTransaction.addToBackStack(null);
                fragmentTransaction.commit();
            }
        });
        mVibrationAvailabilityCheckBoxPreferenceUI.setOnToggleListener(new CheckBoxPreferenceUI.OnToggleListener() {
            @Override
            public void onToggle(boolean check) {
                SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(getActivity());
                SharedPreferences.Editor editor = preferences.edit();
                editor.putBoolean("vibrationavailability_checkbox_key", check);
                editor.commit();
            }
        });
        mDelayAvailabilityCheckBoxPreferenceUI.setOnToggleListener(new CheckBoxPreferenceUI.OnToggleListener() {
            @Override
            public void onToggle(boolean check) {
                SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(getActivity());
                SharedPreferences.Editor editor = preferences.edit();
                editor.putBoolean("delayavailability_checkbox_key", check);
                editor.commit();
            }
        });
        mCustomPanelManagePreferenceUI.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                FragmentManager manager = getFragmentManager();
                FragmentTransaction fragmentTransaction = manager.beginTransaction();
                fragmentTransaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
                fragmentTransaction.replace(R.id.main_container, new CustomPanelManageFragment());
                fragmentTransaction.addToBackStack(null);
                fragmentTransaction.commit();
            }
        });
        mVersionInfoPreferenceUI.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                VersionInfoFragment versionInfoFragment = new VersionInfoFragment();
                // Shown as a dialog on top of this screen, through the activity's fragment
                // manager, instead of replacing the container.
                versionInfoFragment.show(getActivity().getSupportFragmentManager(), "versionInfo");
            }
        });

        return view;
    }

    @Override
    public void onStart() {
        super.onStart();

        // Runs on every start, for example when the user comes back from a back-stack screen, so
        // the toggles show the stored values again.
        setValues();
        // The view, and with it the toolbar, is rebuilt after rotation, so the toolbar is handed
        // to the activity again on each start.
        setToolbar(mToolbar);

        // Defaults to false, so the service is not started until the user has enabled it once.
        boolean isAvailable = PreferenceManager.getDefaultSharedPreferences(getActivity()).getBoolean("availability_checkbox_key", false);

        if(isAvailable) {
            // Both start and bind, as in the toggle, so the unbind in onStop leaves the service
            // running.
            mServiceConnector.start(getActivity());
            mServiceConnector.bind(getActivity());
        }
    }


    @Override
    public void onStop() {
        super.onStop();

        // Only unbinds; a started service keeps running while the settings screen is hidden.
        mServiceConnector.unbind(getActivity());
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // 破棄されるActivityのウィンドウにダイアログを残さない
        mPluginReloadAsyncTask.mDialog.dismiss();
    }

    /**
     * Called by the ServiceConnector once binding succeeds; hides the service's view while
     * settings are shown.
     */
    @Override
    public void onServiceConnected(Service service) {
        ((SliceLauncherService) service).setViewVisible(false);
    }

    @Override
    public void onServiceDisconnected() {
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item){
        // Assumed handled; only the default branch clears it.
        boolean consumed = true;

        switch (item.getItemId()) {
            case android.R.id.home:
                // The toolbar's home button acts like the back key.
                getActivity().onBackPressed();
                break;
            default:
                // Unhandled items return false so the activity or other fragments can still handle
                // them.
                consumed = false;
        }

        return  consumed;

    }

    /**
     * 組み込みのパネルをDBに登録する。
     * （AppLauncherPanel）
     */
    public void setBuiltinPanel() {
        //リポジトリの生成
        PanelInfoRepository repo = new PanelInfoRepository(getActivity());
        // Looks the built-in panel up by package and class name.
        PanelInfo panelInfo = repo.get("com.elnonia.android.slicelauncher_beta", "com.elnonia.android.slicelauncher.applauncher.AppLauncherPanel");
        // Inserts only when the row is missing, so later launches do not add duplicates.
        if(panelInfo == null) {
            //PanelInfoの生成(コンストラクタで格納)
            panelInfo = new PanelInfo(0, "com.elnonia.android.slicelauncher.applauncher.AppLauncherPanel", "com.elnonia.android.slicelauncher_beta", "com.elnonia.android.slicelauncher.applauncher.AppLauncherSettingActivity", "AppLauncherPanel");
            repo.insert(panelInfo);
        }
    }

    /**
     * Expects the host to be an AppCompatActivity, as the casts show.
     */
    private void setToolbar(Toolbar toolbar) {
        ((AppCompatActivity) getActivity()).setSupportActionBar(toolbar);
        ((AppCompatActivity) getActivity()).getSupportActionBar().setTitle(R.string.app_name);
        ((AppCompatActivity) getActivity()).getSupportActionBar().setDisplayHomeAsUpEnabled(false);
    }

    /**
     * SharedPreferenceの値に応じて、Widgetを設定する。
     */
    private void setValues() {
        // The defaults here must match the ones used by onStart and other readers; only
        // notifyenable defaults to true.
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(getActivity());
        mAvailabilityCheckBoxPreferenceUI.setChecked(
                preferences.getBoolean("availability_checkbox_key", false)
        );
        mAutostartCheckBoxPreferenceUI.setChecked(
                preferences.getBoolean("autostart_checkbox_key", false)
        );
        // Only disables; the toggle is enabled again from the availability toggle's listener.
        if(!preferences.getBoolean("availability_checkbox_key", false)){
            mAutostartCheckBoxPreferenceUI.setEnabled(false);
        }
        mNotifyEnableCheckBoxPreferenceUI.setChecked(
                preferences.getBoolean("notifyenable_checkbox_key", true)
        );
        mVibrationAvailabilityCheckBoxPreferenceUI.setChecked(
                preferences.getBoolean("vibrationavailability_checkbox_key", false)
        );
        mDelayAvailabilityCheckBoxPreferenceUI.setChecked(
                preferences.getBoolean("delayavailability_checkbox_key", false)
        );

    }

    /**
     * Pluginのリロード処理をバックグランドで行う非同期タスク。
     */
    private class PluginReloadAsyncTask extends AsyncTask<Void, Void, Boolean> {
        /**
         * Created in onPreExecute; dismissed on completion, on cancel, or when the fragment
         * detaches.
         */
        ProgressDialog mDialog;
        Context mContext; // 回転中はgetActivity()がnullになるため、バックグラウンドではこちらを使う

        @Override
        protected void onPreExecute() {
            // The application context outlives the activity, so doInBackground can use it after a
            // rotation.
            mContext = getActivity().getApplicationContext();
            mDialog = new ProgressDialog(getActivity());
            mDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            mDialog.setMessage(getActivity().getResources().getString(R.string.loading_message));
            // Cancelable only lets the back key close the dialog; the task itself keeps running.
            mDialog.setCancelable(true);
            mDialog.show();
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            /* 1.データベースから現在保存されているパネルリストを取得する
               2.パッケージマネージャからprovideされているパネルを取得する
               3.パッケージマネージャから取得したものは、データベースにあれば更新し、
               　なければ追加する。
               4.データベースから取得したものでパッケージマネージャから取得したリストに含まれていないものを
               5.消す
             */

            //1.データベースから現在保存されているパネルの情報を取得する
            List<ComponentName> existPanel = new ArrayList<ComponentName>();
            PanelInfoRepository repo = new PanelInfoRepository(mContext);
            // Snapshot taken before any writes, so rows inserted in step 3 are not in existPanel
            // and cannot be deleted in step 4.
            List<PanelInfo> dbPluginList = repo.getAll();
            for (PanelInfo panelInfo : dbPluginList) {
                String dbPluginPackagename = panelInfo.getPackageName();
                String dbPluginClassname = panelInfo.getClassName();

                // ComponentName equality compares both package and class, so the contains check
                // below matches the exact pair.
                ComponentName componentName = new ComponentName(dbPluginPackagename, dbPluginClassname);
                existPanel.add(componentName);
            }

            PluginLoader pluginLoader = new PluginLoader();

            //2.パッケージマネージャからprovideされているパネルを取得する
            //3.更新または追加する
            List<PluginInfo> providedPanel = pluginLoader.searchPlugin(mContext);
            for (PluginInfo info : providedPanel) {
                ComponentName componentName = new ComponentName(info.panelPackageName, info.panelClassName);
                // Linear search of the snapshot; rows that are already stored are updated, new
                // ones are inserted.
                if (existPanel.contains(componentName)) {
                    PanelInfo panelInfo = new PanelInfo(0, info.panelClassName, info.panelPackageName,info.panelActivityClassName,info.panelLabel);
                    repo.update(panelInfo);
                } else {
                    PanelInfo panelInfo = new PanelInfo(0, info.panelClassName, info.panelPackageName, info.panelActivityClassName, info.panelLabel);
                    repo.insert(panelInfo);
                }
            }

          // 4.データベースから取得したものでパッケージマネージャから取得したリストに含まれていないものを
          // 5.消す
            for (ComponentName panelComponentName : existPanel) {
                // Example: the database holds A and B and the loader finds A and C. A is updated,
                // C is inserted, and B has no match here, so it is deleted.
                boolean delete_flag = true;
                for (PluginInfo pluginInfo : providedPanel) {
                    if (panelComponentName.getPackageName().equals(pluginInfo.panelPackageName) && panelComponentName.getClassName().equals(pluginInfo.panelClassName)) {
                        delete_flag = false;
                        break;
                    }
                }
                //自アプリの組み込みパネルは消さない
                if (panelComponentName.getPackageName().equals(mContext.getApplicationInfo().packageName)) continue;
                if (delete_flag) {
                    repo.delete(panelComponentName.getPackageName(), panelComponentName.getClassName());
                }


            }
            // Always true; onPostExecute does not read the result.
            return true;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            // Runs on the UI thread once doInBackground returns.
            mDialog.dismiss();
        }

        @Override
        protected void onCancelled() {
            // Called instead of onPostExecute if the task is cancelled, so the dialog is closed on
            // that path too.
            mDialog.dismiss();
        }
    }
}
