/*
 * Builds the slot settings screen in code: a slot count picker, a slot width editor and one
 * custom-panel picker for each possible slot, all editing one settings object loaded from
 * preferences. Every accepted change goes through applySettings, which saves it, refreshes the
 * rows and, while bound, pushes the settings to the launcher service. The fragment binds in
 * onStart only if the service is already running, unbinds in onStop, and pushes the current
 * settings as soon as the connection is made.
 */
package com.elnonia.android.slicelauncher.ui;

import android.app.Service;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.Toast;

import com.elnonia.android.slicelauncher.launcher.binder.ServiceConnectionListener;
import com.elnonia.android.slicelauncher.launcher.binder.ServiceConnector;
import com.elnonia.android.slicelauncher.launcher.provider.custompanelinfo.CustomPanelInfo;
import com.elnonia.android.slicelauncher.launcher.provider.custompanelinfo.CustomPanelInfoRepository;
import com.elnonia.android.slicelauncher.launcher.runner.SliceLauncherService;
import com.elnonia.android.slicelauncher.launcher.setting.SliceLauncherSettings;
import com.elnonia.android.slicelauncher.ui.preference.EditTextPreferenceUI;
import com.elnonia.android.slicelauncher.ui.preference.ListPreferenceUI;
import com.elnonia.android.slicelauncher.ui.preference.PreferenceLabel;
import com.elnonia.android.slicelauncher_beta.R;

import java.util.ArrayList;

/**
 * スロット設定画面。スロット数、スロット幅、各スロットで開くカスタムパネルを設定する。
 * 表示中はサービスのスロットを色付きで表示する。
 */
public class SlotSettingFragment extends Fragment implements ServiceConnectionListener {

    /**
     * Created in onCreateView, so onStart and onStop depend on the view having been built first.
     */
    private ServiceConnector mServiceConnector;
    private SliceLauncherSettings mSettings;

    private Toolbar mToolbar;
    private ListPreferenceUI mSlotNumberSelector;
    private EditTextPreferenceUI mSlotWidthLineEditor;
    // スロットごとのラベルとカスタムパネル選択をまとめたLinearLayout
    private ArrayList<LinearLayout> mSlotItemLinearLayoutList;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Needed so that onOptionsItemSelected receives the toolbar's up button.
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        View view = inflater.inflate(R.layout.slotsetting_fragment, null, false);
        mToolbar = (Toolbar) view.findViewById(R.id.slot_setting_toolbar);
        // Read once each time the view is created; later edits change this object and
        // applySettings writes it back.
        mSettings = SliceLauncherSettings.convertFromPreferences(getActivity());

        LinearLayout baseLinearLayout = new LinearLayout(getActivity());
        baseLinearLayout.setOrientation(LinearLayout.VERTICAL);

        // スロット数
        PreferenceLabel slotNumberLabel = new PreferenceLabel(getActivity());
        slotNumberLabel.setText(getString(R.string.slotnumber_label));
        mSlotNumberSelector = new ListPreferenceUI(getActivity());
        mSlotNumberSelector.setSummaryVisible(false);
        mSlotNumberSelector.setDialogTitle(getString(R.string.slotnumber_label));
        ArrayList<String> slotNumberChoices = new ArrayList<String>();
        // Choice index i stands for a slot count of i + 1, so index 0 means one slot; the listener
        // and refrectSettings both rely on this offset.
        for (int i = 1; i <= SliceLauncherSettings.MAX_SLOTNUMBER; i++) {
            slotNumberChoices.add(Integer.toString(i));
        }
        mSlotNumberSelector.setChoices(slotNumberChoices);
        mSlotNumberSelector.setOnSelectedListener(new ListPreferenceUI.OnSelectedListener() {
            @Override
            public void onSelected(int selected) {
                // For example, picking the third entry gives selected 2 and slotNumber 3.
                mSettings.slotNumber = selected + 1;
                applySettings();
            }
        });
        baseLinearLayout.addView(slotNumberLabel);
        baseLinearLayout.addView(mSlotNumberSelector);

        // スロット幅(dip)
        PreferenceLabel slotWidthLabel = new PreferenceLabel(getActivity());
        slotWidthLabel.setText(getString(R.string.slotwidth_label));
        mSlotWidthLineEditor = new EditTextPreferenceUI(getActivity());
        mSlotWidthLineEditor.setSummaryVisible(false);
        mSlotWidthLineEditor.setDialogTitle(getString(R.string.slotwidth_label));
        mSlotWidthLineEditor.setOnEditedListener(new EditTextPreferenceUI.OnEditedListener() {
            @Override
            public boolean onEdited(String value) {
                int width;
                try {
                    width = Integer.parseInt(value);
                } catch (NumberFormatException e) {
                    // Text that does not parse is mapped to -1 and goes through the same range
                    // check as a typed number.
                    width = -1;
                }
                if (width < SliceLauncherSettings.MIN_SLOTWIDTH_DIP || SliceLauncherSettings.MAX_SLOTWIDTH_DIP < width) {
                    Toast.makeText(getActivity(), getString(R.string.illegalparameters_message), Toast.LENGTH_SHORT).show();
                    // Returning false makes EditTextPreferenceUI keep the value it already shows.
                    return false;
                }
                mSettings.slotWidth = width;
                applySettings();
                return true;
            }
        });
        baseLinearLayout.addView(slotWidthLabel);
        baseLinearLayout.addView(mSlotWidthLineEditor);

        // 各スロットのカスタムパネル(先頭は「なし」、IDは0)
        final ArrayList<Long> customPanelIdList = new ArrayList<Long>();
        ArrayList<String> customPanelChoices = new ArrayList<String>();
        // Index 0 in both lists is the no-panel entry with id 0, which keeps the labels and ids
        // aligned, so a choice index maps straight to a panel id.
        customPanelIdList.add(Long.valueOf(0));
        customPanelChoices.add(getString(R.string.nopanel_label));
        for (CustomPanelInfo customPanelInfo : new CustomPanelInfoRepository(getActivity()).getAll()) {
            customPanelIdList.add(customPanelInfo.getId());
            customPanelChoices.add(customPanelInfo.getLabel());
        }
        mSlotItemLinearLayoutList = new ArrayList<LinearLayout>();
        // A row is built for every possible slot, not only the current count, so changing the
        // count only toggles visibility.
        for (int i = 0; i < SliceLauncherSettings.MAX_SLOTNUMBER; i++) {
            final int slotIndex = i;
            // 奇数番目のスロットは左端、偶数番目は右端
            String label = getString(i % 2 == 0 ? R.string.slotitemleft_label : R.string.slotitemright_label, i + 1);
            PreferenceLabel slotItemLabel = new PreferenceLabel(getActivity());
            slotItemLabel.setText(label);
            ListPreferenceUI slotItemSelector = new ListPreferenceUI(getActivity());
            slotItemSelector.setSummaryVisible(false);
            slotItemSelector.setDialogTitle(label);
            slotItemSelector.setChoices(customPanelChoices);
            // If the saved id is not in the list, indexOf gives -1 and the row shows no selected
            // text.
            slotItemSelector.setSelection(customPanelIdList.indexOf(mSettings.slotItems.get(i)));
            slotItemSelector.setOnSelectedListener(new ListPreferenceUI.OnSelectedListener() {
                @Override
                public void onSelected(int selected) {
                    // Maps the dialog index back to a panel id through the aligned id list.
                    mSettings.slotItems.set(slotIndex, customPanelIdList.get(selected));
                    applySettings();
                }
            });
            LinearLayout slotItemLinearLayout = new LinearLayout(getActivity());
            slotItemLinearLayout.setOrientation(LinearLayout.VERTICAL);
            slotItemLinearLayout.addView(slotItemLabel);
            slotItemLinearLayout.addView(slotItemSelector);
            mSlotItemLinearLayoutList.add(slotItemLinearLayout);
            baseLinearLayout.addView(slotItemLinearLayout);
        }

        ScrollView scrollView = (ScrollView) view.findViewById(R.id.slot_setting_scroll);
        scrollView.addView(baseLinearLayout);

        // Connection events come back to this fragment through the ServiceConnectionListener
        // methods below.
        mServiceConnector = new ServiceConnector(SliceLauncherService.class, this);

        // Fills the rows from the loaded settings and hides rows past the slot count before the
        // view is first shown.
        refrectSettings();

        return view;
    }

    @Override
    public void onStart() {
        super.onStart();

        setToolbar(mToolbar);

        // If the service is not running, nothing is bound, and applySettings then only saves and
        // refreshes.
        if (mServiceConnector.isServiceRunning(getActivity())) {
            mServiceConnector.bind(getActivity());
        }
    }

    @Override
    public void onStop() {
        super.onStop();

        mServiceConnector.unbind(getActivity());
    }

    /**
     * Sends the current settings as soon as the connection is made, so the service shows edits
     * made before binding.
     */
    @Override
    public void onServiceConnected(Service service) {
        ((SliceLauncherService) service).applySettings(mSettings, true);
    }

    /**
     * Nothing to do here, because applySettings checks isBound before it uses the service.
     */
    @Override
    public void onServiceDisconnected() {
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Only the up button is handled; any other item returns false so that others can process
        // it.
        boolean consumed = true;

        switch (item.getItemId()) {
            case android.R.id.home:
                getActivity().onBackPressed();
                break;
            default:
                consumed = false;
        }

        return consumed;
    }

    /**
     * The cast assumes the host activity is an AppCompatActivity, and the title is the app name.
     */
    private void setToolbar(Toolbar toolbar) {
        ((AppCompatActivity) getActivity()).setSupportActionBar(toolbar);
        ((AppCompatActivity) getActivity()).getSupportActionBar().setTitle(R.string.app_name);
        ((AppCompatActivity) getActivity()).getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    /**
     * 設定を保存し、画面と起動中のサービスに反映する。
     */
    private void applySettings() {
        // Saved first, so the preferences hold the same values that the service receives.
        mSettings.convertToPreferences(getActivity());
        refrectSettings();

        if (mServiceConnector.isBound()) {
            ((SliceLauncherService) mServiceConnector.getService()).applySettings(mSettings, true);
        }
    }

    /**
     * 設定値を画面に反映する。スロット数を超えるスロットの設定は隠す。
     */
    private void refrectSettings() {
        mSlotNumberSelector.setSelection(mSettings.slotNumber - 1);
        mSlotWidthLineEditor.setText(Integer.toString(mSettings.slotWidth));
        for (int i = 0; i < mSlotItemLinearLayoutList.size(); i++) {
            // For example, with slotNumber 2, rows 0 and 1 stay visible and the rest are GONE,
            // while their stored panel ids stay in mSettings.
            mSlotItemLinearLayoutList.get(i).setVisibility(i < mSettings.slotNumber ? View.VISIBLE : View.GONE);
        }
    }
}
