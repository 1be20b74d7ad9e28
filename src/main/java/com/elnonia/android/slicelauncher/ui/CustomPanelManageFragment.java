/*
 * Lists the user's custom panels, each tied to an installed panel definition, and lets the user
 * add, rename, configure or remove them. Rows come from CustomPanelInfoRepository, labels for the
 * underlying panels come from PanelInfoRepository, and updateAdapter rebuilds the list after every
 * change. Adding a panel goes through four steps: the options menu checks a count limit, a dialog
 * picks a panel, a second dialog picks a name, and then the row is inserted and that panel's
 * settings activity is opened. Removal goes through a confirmation dialog fragment whose result
 * returns through onActivityResult. That path deletes the row, clears slot references in the saved
 * settings, and pushes the settings to SliceLauncherService when the fragment is bound to it
 * between onStart and onStop.
 */
package com.elnonia.android.slicelauncher.ui;

import android.app.AlertDialog;
import android.app.Service;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.elnonia.android.slicelauncher.applauncher.AppLauncherPanelSettingActivity;
import com.elnonia.android.slicelauncher.launcher.binder.ServiceConnectionListener;
import com.elnonia.android.slicelauncher.launcher.binder.ServiceConnector;
import com.elnonia.android.slicelauncher.launcher.provider.custompanelinfo.CustomPanelInfo;
import com.elnonia.android.slicelauncher.launcher.provider.custompanelinfo.CustomPanelInfoRepository;
import com.elnonia.android.slicelauncher.launcher.provider.panelinfo.PanelInfo;
import com.elnonia.android.slicelauncher.launcher.provider.panelinfo.PanelInfoRepository;
import com.elnonia.android.slicelauncher.launcher.runner.SliceLauncherService;
import com.elnonia.android.slicelauncher.launcher.setting.SliceLauncherSettings;
import com.elnonia.android.slicelauncher_beta.PanelProviderContract;
import com.elnonia.android.slicelauncher_beta.R;

import java.util.ArrayList;
import java.util.List;

public class CustomPanelManageFragment extends Fragment implements ServiceConnectionListener {

    /**
     * Item id of the add action; onCreateOptionsMenu assigns it and onOptionsItemSelected matches
     * it.
     */
    private static final int MENU_ID_ADD = 0;

    /**
     * Upper bound on stored custom panels. With 7 rows already in the provider, the check 7 >= 7
     * refuses an eighth with a toast before any dialog opens.
     */
    private static final int MAX_CUSTOMPANELS = 7;

    /**
     * Created in onCreateView and used by onStart, onStop and removeCustomPanel to reach the
     * running service.
     */
    private ServiceConnector mServiceConnector;
    /**
     * Holds one ArrayAdapterData per custom panel; it is refilled from the repository by
     * updateAdapter.
     */
    private CustomPanelArrayAdapter mArrayAdapter;

    private Toolbar mToolbar;
    private TextView mNoItemNoticeTextView;
    private ListView mListView;

    /**
     * Fragment manager tag under which the remove confirmation dialog is shown.
     */
    private static final String DIALOG_TAG_CUSTOM_PANEL_REMOVE = "custom_panel_remove";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this the fragment's onCreateOptionsMenu is not called, and the add action never
        // appears.
        setHasOptionsMenu(true);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        String menuName = getActivity().getResources().getString(R.string.addcustompanel_label);
        MenuItem addMenuItem = menu.add(Menu.NONE, MENU_ID_ADD, Menu.NONE, menuName)
                .setIcon(R.drawable.ic_add_white_24dp);
        MenuItemCompat.setShowAsAction(addMenuItem, MenuItem.SHOW_AS_ACTION_IF_ROOM | MenuItem.SHOW_AS_ACTION_WITH_TEXT);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result;

        switch (item.getItemId()) {
            case MENU_ID_ADD:
                // Counts rows behind the custom panels URI so the limit is checked against stored
                // data, not against the list currently on screen.
                Cursor cursor = getActivity().getContentResolver().query(
                        PanelProviderContract.CONTENT_CUSTOMPANELS_URI, null, null, null, null);
                int count = cursor.getCount();
                cursor.close();
                if (count >= MAX_CUSTOMPANELS) {
                    String message = getActivity().getResources().getString(R.string.exceedednumbersettings_message);
                    Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT).show();
                    result = true;
                } else {
                    showSelectPanelDialog();
                    result = true;
                }
                break;
            // Arrives here because setToolbar enables the up arrow; it is handled as a back press.
            case android.R.id.home:
                getActivity().onBackPressed();
                result = true;
                break;
            // Returning false leaves unknown items to other handlers.
            default:
                result = false;
                break;
        }

        return result;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        // Inflated without a parent; the fragment framework attaches the returned view to its
        // container.
        View view = inflater.inflate(R.layout.custompanelmanage_fragment, null, false);

        mToolbar = (Toolbar) view.findViewById(R.id.custom_panel_manage_toolbar);
        mNoItemNoticeTextView = (TextView) view.findViewById(R.id.noitemnotice_textview);
        mListView = (ListView) view.findViewById(R.id.custompanellist_listview);

        mArrayAdapter = new CustomPanelArrayAdapter(getActivity());
        mListView.setAdapter(mArrayAdapter);
        // Filled before the view is returned, so the list or the empty notice is correct on first
        // display.
        updateAdapter();

        // Must exist before onStart runs, because onStart and onStop call it unconditionally.
        mServiceConnector = new ServiceConnector(SliceLauncherService.class, this);

        return view;
    }

    @Override
    public void onStart() {
        super.onStart();

        // Re-applied on every start so the host activity's action bar is this toolbar, with the
        // app name and an up arrow.
        setToolbar(mToolbar);

        // Binds only when the service is already running, so opening this screen does not start
        // it. While unbound, removals still save settings but do not push them to the service.
        if (mServiceConnector.isServiceRunning(getActivity())) {
            mServiceConnector.bind(getActivity());
        }
    }

    @Override
    public void onStop() {
        super.onStop();

        // Releases the binding taken in onStart.
        mServiceConnector.unbind(getActivity());
    }

    /**
     * Left empty: removeCustomPanel asks the connector for the service only when it needs it.
     */
    @Override
    public void onServiceConnected(Service service) {
    }

    @Override
    public void onServiceDisconnected() {
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch(requestCode) {
            // Result posted by CustomPanelRemoveDialogFragment, which is created with this
            // fragment as its target. The panel id extra falls back to -1 when it is absent.
            case CustomPanelRemoveDialogFragment.REQUEST_CODE:
                removeCustomPanel(
                        new CustomPanelInfoRepository(getActivity()),
                        data.getLongExtra(CustomPanelRemoveDialogFragment.KEY_CUSTOM_PANEL_ID, -1));
                break;
            default:
                break;
        }
    }

    /**
     * Casts the host to AppCompatActivity, so this fragment needs that kind of activity.
     */
    private void setToolbar(Toolbar toolbar) {
        ((AppCompatActivity) getActivity()).setSupportActionBar(toolbar);
        ((AppCompatActivity) getActivity()).getSupportActionBar().setTitle(R.string.app_name);
        ((AppCompatActivity) getActivity()).getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    /**
     * Maps every stored custom panel to an adapter row, keeping the repository's order.
     */
    private ArrayList<ArrayAdapterData> getCustomPanelData() {
        ArrayList<ArrayAdapterData> items = new ArrayList<>();

        CustomPanelInfoRepository customPanelInfoRepository
                = new CustomPanelInfoRepository(getActivity());
        List<CustomPanelInfo> customPanelInfoList = customPanelInfoRepository.getAll();

        for (CustomPanelInfo customPanelInfo : customPanelInfoList) {
            String label = customPanelInfo.getLabel();
            Long customPanelId = customPanelInfo.getId();
            Long panelId = customPanelInfo.getPanelId();
            ArrayAdapterData data = new ArrayAdapterData(customPanelId, label, panelId);
            items.add(data);
        }

        return items;
    }

    /**
     * Fills two parallel lists, so the position a dialog click reports is also the index of the
     * matching panel id. When no panels are installed, only a toast is shown.
     */
    private void showSelectPanelDialog() {
        ArrayList<String> items = new ArrayList<>();
        ArrayList<Long> panelIdList = new ArrayList<>();

        PanelInfoRepository panelInfoRepository
                = new PanelInfoRepository(getActivity());
        List<PanelInfo> panelInfoList = panelInfoRepository.getAll();

        if (panelInfoList.isEmpty()) {
            Toast.makeText(getActivity(), getResources().getString(R.string.nopanels_message), Toast.LENGTH_SHORT).show();
        } else {
            for (PanelInfo panelInfo : panelInfoList) {
                items.add(panelInfo.getLabel());
                panelIdList.add(panelInfo.getId());
            }
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setTitle(getResources().getString(R.string.selectpanel_label));
            builder.setItems(
                    items.toArray(new String[items.size()]),
                    new DialogInterface.OnClickListener() {
                        // Filled by setter below, which returns this so the listener can be built
                        // and passed to setItems in one expression.
                        ArrayList<Long> mPanelIdList;
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // For example, tapping the third label gives which = 2 and opens the
                            // name dialog for panelIdList.get(2).
                            showAddCustomPanelDialog(mPanelIdList.get(which));
                        }
                        public DialogInterface.OnClickListener setter(ArrayList<Long> panelIdList) {
                            mPanelIdList = panelIdList;
                            return this;
                        }
                    }.setter(panelIdList)
            );
            builder.show();
        }
    }

    /**
     * Proposes a label not used by any custom panel, then opens a name dialog. On confirm it
     * validates the name, inserts the row and opens the panel's settings activity.
     */
    private void showAddCustomPanelDialog(final long panelId) {
        final String defaultNewLabel = getActivity().getResources().getString(R.string.defaultnewname_label);
        String newLabel = defaultNewLabel;

        CustomPanelInfoRepository customPanelInfoRepository
                = new CustomPanelInfoRepository(getActivity());
        List<CustomPanelInfo> customPanelInfoList = customPanelInfoRepository.getAll();

        // Pick the first default label ("name", "name_1", ...) not used yet
        for (int i = 0; ; i++) {
            // Worked case with default D, where D and D_1 already exist. At i = 0 the candidate is
            // D, which is taken. At i = 1 it is D_1, also taken. At i = 2 D_2 is free and the loop
            // exits. The list is finite, so some suffix is always free.
            if (i != 0) {
                newLabel = defaultNewLabel + "_" + Integer.toString(i);
            }
            boolean existence = false;
            for (CustomPanelInfo customPanelInfo : customPanelInfoList) {
                String label = customPanelInfo.getLabel();
                if (newLabel.equals(label)) {
                    existence = true;
                    break;
                }
            }
            if (existence == false) {
                break;
            }
        }

        LineEditDialog.OnEditedListener listener = new LineEditDialog.OnEditedListener() {
            // Panel id handed in through setter, the same pattern as the panel selection dialog.
            long mPanelId;
            @Override
            public void onEdited(String text) {
                // Empty names are refused with a toast, and nothing is inserted.
                if (text.equals("")) {
                    Toast.makeText(getActivity(),
                            getActivity().getResources().getString(R.string.illegalsettingname_message),
                            Toast.LENGTH_SHORT).show();
                } else {
                    CustomPanelInfoRepository customPanelInfoRepository
                            = new CustomPanelInfoRepository(getActivity());
                    // Labels must be unique across custom panels; an existing row with this label
                    // blocks the insert.
                    CustomPanelInfo customPanelInfo = customPanelInfoRepository.get(text);
                    if (customPanelInfo != null) {
                        Toast.makeText(getActivity(),
                                getActivity().getResources().getString(R.string.existssettingname_message),
                                Toast.LENGTH_SHORT).show();
                    } else {
                        PanelInfoRepository panelInfoRepository
                                = new PanelInfoRepository(getActivity());
                        // If the chosen panel is no longer in the repository, nothing is inserted
                        // and no message is shown.
                        PanelInfo panelInfo = panelInfoRepository.get(mPanelId);
                        if (panelInfo != null) {
                            String panelPackageName = panelInfo.getPackageName();
                            String panelClassName = panelInfo.getClassName();
                            String panelActivityClassName = panelInfo.getActivityClassName();
                            CustomPanelInfo insertedCustomPanelInfo
                                    = new CustomPanelInfo(0, text, mPanelId);
                            Uri uri = customPanelInfoRepository.insert(insertedCustomPanelInfo);
                            // The built-in app launcher panel is opened through an explicit in-app
                            // intent. Other panels are opened with ACTION_MAIN on their declared
                            // activity class. Both receive the new row's Uri under
                            // custompanel_uri.
                            if (panelPackageName.equals("com.elnonia.android.slicelauncher_beta")
                                    && panelClassName.equals("com.elnonia.android.slicelauncher.applauncher.AppLauncherPanel")) {
                                Intent intent = new Intent(getActivity(), AppLauncherPanelSettingActivity.class);
                                intent.putExtra("custompanel_uri", uri);
                                getActivity().startActivity(intent);
                            } else {
                                Intent intent = new Intent();
                                intent.setAction(Intent.ACTION_MAIN);
                                intent.setClassName(panelPackageName, panelActivityClassName);
                                intent.putExtra("custompanel_uri", uri);
                                getActivity().startActivity(intent);
                            }
                            // Refreshes the list so the new row appears after the settings
                            // activity is left.
                            updateAdapter();
                        }
                    }
                }
            }
            public LineEditDialog.OnEditedListener setter(long panelId) {
                mPanelId = panelId;
                return this;
            }
        }.setter(panelId);

        // Opens the name dialog prefilled with the generated free label.
        LineEditDialog.show(
            getActivity(),
            getActivity().getResources().getString(R.string.inputnewname_label),
            newLabel,
            listener
        );
    }

    /**
     * Shows a three-choice action dialog for one custom panel. Click positions 0, 1 and 2 mean
     * rename, settings and remove, matching the order of the items.add calls below.
     */
    private void showSelectEditsDialog(long customPanelId) {
        ArrayList<String> items = new ArrayList<>();
        items.add(
            getActivity().getResources().getString(R.string.custompaneleditlabel_label)
        );
        items.add(
            getActivity().getResources().getString(R.string.custompaneleditsettings_label)
        );
        items.add(
            getActivity().getResources().getString(R.string.custompanelremove_label)
        );

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(
            getActivity().getResources().getString(R.string.selectedits_label)
        );
        builder.setItems(
            items.toArray(new String[items.size()]),
            new DialogInterface.OnClickListener() {
                // The custom panel this dialog acts on, set through setter below.
                private long mCustomPanelId;
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Also used by the rename listener created in case 0.
                    CustomPanelInfoRepository customPanelInfoRepository
                            = new CustomPanelInfoRepository(getActivity());
                    CustomPanelInfo customPanelInfo;
                    switch (which) {
                        case 0:
                            // Stays empty when the row no longer exists, so the rename dialog
                            // opens blank.
                            String currentLabel = "";
                            customPanelInfo = customPanelInfoRepository.get(mCustomPanelId);
                            if (customPanelInfo != null) {
                                currentLabel = customPanelInfo.getLabel();
                            }
                            LineEditDialog.OnEditedListener listener = new LineEditDialog.OnEditedListener() {
                                @Override
                                public void onEdited(String text) {
                                    if (text.equals("")) {
                                        Toast.makeText(getActivity(),
                                                getActivity().getResources().getString(R.string.illegalsettingname_message),
                                                Toast.LENGTH_SHORT).show();
                                    } else {
                                        CustomPanelInfo existingCustomPanelInfo
                                                = customPanelInfoRepository.get(text);
                                        // A label held by this same row is allowed. For example,
                                        // renaming panel 5 from A to A finds id 5 equal to
                                        // mCustomPanelId, so the update goes ahead instead of
                                        // reporting a duplicate.
                                        if (existingCustomPanelInfo != null
                                                && existingCustomPanelInfo.getId() != mCustomPanelId) {
                                            Toast.makeText(getActivity(),
                                                    getActivity().getResources().getString(R.string.existssettingname_message),
                                                    Toast.LENGTH_SHORT).show();
                                        } else {
                                            // The current row is reloaded so that its id and panel
                                            // id are kept and only the label changes.
                                            CustomPanelInfo currentCustomPanelInfo
                                                    = customPanelInfoRepository.get(mCustomPanelId);
                                            CustomPanelInfo updatedCustomPanelInfo
                                                    = new CustomPanelInfo(
                                                            currentCustomPanelInfo.getId(),
                                                            text,
                                                            currentCustomPanelInfo.getPanelId()
                                                    );
                                            customPanelInfoRepository.update(updatedCustomPanelInfo);
                                            updateAdapter();
                                        }
                                    }
                                }
                            };
                            LineEditDialog.show(
                                    getActivity(),
                                    getActivity().getResources().getString(R.string.inputname_label),
                                    currentLabel,
                                    listener
                            );
                            break;
                        case 1:
                            // Opens the settings activity for an existing row. Its Uri is built by
                            // appending the id to the custom panels URI, so id 12 gives that URI
                            // followed by /12. Nothing happens if either row is missing.
                            customPanelInfo = customPanelInfoRepository.get(mCustomPanelId);
                            if (customPanelInfo != null) {
                                long panelId = customPanelInfo.getPanelId();

                                PanelInfoRepository panelInfoRepository
                                        = new PanelInfoRepository(getActivity());
                                PanelInfo panelInfo = panelInfoRepository.get(panelId);
                                if (panelInfo != null) {
                                    String panelPackageName = panelInfo.getPackageName();
                                    String panelClassName = panelInfo.getClassName();
                                    String panelActivityClassName = panelInfo.getActivityClassName();
                                    if (panelPackageName.equals("com.elnonia.android.slicelauncher_beta")
                                            && panelClassName.equals("com.elnonia.android.slicelauncher.applauncher.AppLauncherPanel")) {
                                        Intent intent = new Intent(getActivity(), AppLauncherPanelSettingActivity.class);
                                        Uri uri = Uri.parse(
                                                PanelProviderContract.CONTENT_CUSTOMPANELS_URI + "/" + mCustomPanelId
                                        );
                                        intent.putExtra("custompanel_uri", uri);
                                        getActivity().startActivity(intent);
                                    } else {
                                        Intent intent = new Intent();
                                        intent.setAction(Intent.ACTION_MAIN);
                                        intent.setClassName(panelPackageName, panelActivityClassName);
                                        Uri uri = Uri.parse(
                                                PanelProviderContract.CONTENT_CUSTOMPANELS_URI + "/" + mCustomPanelId
                                        );
                                        intent.putExtra("custompanel_uri", uri);
                                        getActivity().startActivity(intent);
                                    }
                                }
                            }
                            break;
                        case 2:
                            // Deletion is not done here. It waits for confirmation and arrives
                            // through onActivityResult.
                            DialogFragment dialogFragment = CustomPanelRemoveDialogFragment.newInstance(
                                    CustomPanelManageFragment.this, mCustomPanelId);
                            dialogFragment.show(getFragmentManager(), DIALOG_TAG_CUSTOM_PANEL_REMOVE);
                            break;
                        default:
                            break;
                    }
                }
                public DialogInterface.OnClickListener setter(long customPanelId) {
                    mCustomPanelId = customPanelId;
                    return this;
                }
            }.setter(customPanelId)
        );

        builder.show();
    }

    /**
     * Deletes the row, clears every settings slot that pointed to it, saves the settings, gives
     * them to the service if bound, and refreshes the list.
     */
    private void removeCustomPanel(CustomPanelInfoRepository customPanelInfoRepository,
                                   long customPanelId) {

        customPanelInfoRepository.delete(customPanelId);

        SliceLauncherSettings settings
                = SliceLauncherSettings.convertFromPreferences(getActivity());
        // Every slot holding the deleted id is set to 0. Deleting id 3 turns slots [3, 0, 5, 3]
        // into [0, 0, 5, 0]. Slots already at 0 are skipped.
        for (int i = 0; i < settings.slotItems.size(); i++) {
            long slotItem = settings.slotItems.get(i);
            if (slotItem != 0) {
                if (slotItem == customPanelId) {
                    settings.slotItems.set(i, 0L);
                }
            }
        }
        // Written back so the cleared slots persist even when the service is not bound.
        settings.convertToPreferences(getActivity());

        // Only a bound service gets the updated settings right away.
        if (mServiceConnector.isBound()) {
            ((SliceLauncherService) mServiceConnector.getService()).applySettings(settings, false);
        }

        updateAdapter();
    }

    /**
     * Rebuilds the adapter from the repository. An empty result hides the list and shows the
     * notice, and any other result does the reverse.
     */
    private void updateAdapter() {
        mArrayAdapter.clear();
        ArrayList<ArrayAdapterData> items = getCustomPanelData();
        if (items.size() == 0) {
            mListView.setVisibility(View.GONE);
            mNoItemNoticeTextView.setVisibility(View.VISIBLE);
        } else {
            mListView.setVisibility(View.VISIBLE);
            mNoItemNoticeTextView.setVisibility(View.GONE);
        }
        for (ArrayAdapterData item : items) {
            mArrayAdapter.add(item);
        }
        // Tells the ListView to redraw after the rows are added.
        mArrayAdapter.notifyDataSetChanged();
    }

    /**
     * Row model for the list: the custom panel id, its label, and the id of the panel it is based
     * on.
     */
    class ArrayAdapterData {
        Long customPanelId;
        String label;
        Long panelId;
        ArrayAdapterData(Long customPanelId, String label, Long panelId) {
            this.customPanelId = customPanelId;
            this.label = label;
            this.panelId = panelId;
        }
    }

    /**
     * Adapter that shows, for each row, the underlying panel's label next to the custom label.
     * Tapping a row opens the action dialog.
     */
    class CustomPanelArrayAdapter extends ArrayAdapter<ArrayAdapterData> {

        private LayoutInflater mInflater;

        public CustomPanelArrayAdapter(Context context) {
            // Resource 0 is passed because getView inflates its own item layout.
            super(context, 0);
            mInflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        public CustomPanelArrayAdapter(Context context, List<ArrayAdapterData> lst) {
            super(context, 0, lst);
            mInflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public View getView(final int position, View convertView, final ViewGroup parent) {
            final View view;
            // Reuses a recycled row view when one is given, and inflates a new one only otherwise.
            if (convertView == null) {
                view = mInflater.inflate(R.layout.custompanellistitem_view, null);
            } else {
                view = convertView;
            }

            final TextView panelLabelTextView = (TextView) view.findViewById(R.id.itempanellabel_textview);
            final TextView customPanelLabelTextView = (TextView) view.findViewById(R.id.itemcustompanellabel_textview);

            ArrayAdapterData item = getItem(position);
            String customPanelLabel = item.label;
            long panelId = item.panelId;

            String panelLabel;
            // The panel label is looked up on each bind, so a panel removed from the repository
            // shows as N/A.
            PanelInfoRepository panelInfoRepository
                    = new PanelInfoRepository(getActivity());
            PanelInfo panelInfo = panelInfoRepository.get(panelId);
            if (panelInfo != null) {
                panelLabel = panelInfo.getLabel();
            } else {
                panelLabel = "N/A";
            }

            panelLabelTextView.setText(panelLabel);
            customPanelLabelTextView.setText(customPanelLabel);
            view.setBackgroundResource(android.R.drawable.list_selector_background);
            // A new listener is set on each bind, so a recycled view opens the dialog for the item
            // now at this position, not the one it showed before.
            view.setOnClickListener(
                    new View.OnClickListener() {
                        ArrayAdapterData mItem;
                        @Override
                        public void onClick(View v) {
                            showSelectEditsDialog(mItem.customPanelId);
                        }
                        public View.OnClickListener setter(ArrayAdapterData item) {
                            mItem = item;
                            return this;
                        }
                    }.setter(item)
            );

            return view;
        }
    }
}
