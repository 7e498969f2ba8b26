/*
 * Shows the settings entries in a single-choice ListView and passes taps to the host activity
 * through SettingsMasterCallback, which also reports the layout mode and whether a passkey is set.
 * Row texts come from one of two string-array pairs chosen by isPasskeyEnabled. On first creation
 * it asks the callback to reload; a worker result with task id 1024 then re-reads the arrays and
 * gives them, with the total, to the adapter. List state saved in onSaveInstanceState is applied
 * in onResume, which also sets side padding and clears the selection outside dual pane.
 */
package com.braterio.pooplog2;

import android.app.Activity;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Settings list UI fragment
 */
public class SettingsMasterFragment extends Fragment {

    /**
     * Answers false to every query, so while detached the list behaves as single pane with no
     * passkey set.
     */
    private static SettingsMasterCallback NO_OP_CALLBACK = new SettingsMasterCallback() {
        @Override
        public void onSettingSelected(int position) {
        }

        @Override
        public boolean isTwoPaneLayout() {
            return false;
        }

        @Override
        public boolean isDualPane() {
            return false;
        }

        @Override
        public boolean isPasskeyEnabled() {
            return false;
        }

        @Override
        public void reloadList() {
        }
    };
    /**
     * Filled from the saved bundle in onCreateView and applied to the list in onResume.
     */
    Parcelable listState;
    private String logTag = "fragment_settings_master";
    private Resources resources = null;
    private List<String> rowItems = new ArrayList();
    private List<String> rowSubitems = new ArrayList();
    /**
     * Created in onCreateView; while null, refreshListWithCount changes only the row lists.
     */
    SettingsMasterAdapter adapter = null;
    private View rootView = null;
    private TextView titleView = null;
    private ListView listView;
    /**
     * Replaced by the attached activity in onAttach and restored to NO_OP_CALLBACK in onDetach.
     */
    SettingsMasterCallback callback = NO_OP_CALLBACK;
    boolean pendingFlag = false;
    String pendingText = "";
    int listPosition = 0;
    public interface SettingsMasterCallback {
        public boolean isTwoPaneLayout();

        public boolean isDualPane();

        public boolean isPasskeyEnabled();

        public void onSettingSelected(final int position);

        public void reloadList();
    }

    /**
     * LISTENER: list view entries
     */
    private final AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            AppLog.info(logTag, "running onItemClick(): position: " + position);

            // Handle SELECTION state
            callback.onSettingSelected(DefaultOptionKeys.displayOptionCodes[position]);

            // turn selection highlight
            if (!callback.isTwoPaneLayout() || (DefaultOptionKeys.displayOptionCodes[position] == 32)) {
                // deselect if not in landscape
                // OR if the selected option code is 32
                listView.setItemChecked(AdapterView.INVALID_POSITION, true);
            } else {
                // landscape and was clicked
                listView.setItemChecked(position, true);
            }

        } // onItemClick()
    };

    /**
     * Setup UI controls and button listeners
     */
    private View setupUI(View rootView) {
        AppLog.info(logTag, "running setupUI()");

        resources = getActivity().getResources();
        if (resources != null) {
            // defaults for first run
            if (callback.isPasskeyEnabled()) {
                // The two arrays of each pair are read together, so titles and subtitles stay
                // index-aligned for the adapter.
                rowItems = Arrays.asList(resources.getStringArray(R.array.settings_master_row_items_passkey_set));
                rowSubitems = Arrays.asList(resources.getStringArray(R.array.settings_master_row_subitems_passkey_set));
            } else {
                rowItems = Arrays.asList(resources.getStringArray(R.array.settings_master_row_items));
                rowSubitems = Arrays.asList(resources.getStringArray(R.array.settings_master_row_subitems));
            }
        }

        // link
        listView = (ListView) rootView.findViewById(R.id.listview_settings);

        // listener
        listView.setOnItemClickListener(itemClickListener);
        // Single choice is what lets setItemChecked keep one highlighted row.
        listView.setChoiceMode(AbsListView.CHOICE_MODE_SINGLE);

        return rootView;
    }

    /**
     * Asks the callback to reload the list
     */
    public void refreshList() {
        AppLog.info(logTag, "running refreshList()");
        // Nothing changes here; the rows are updated only when a count later reaches
        // refreshListWithCount.
        callback.reloadList();
    }

    /**
     * Reloads the row texts and passes the number of entries to the adapter
     */
    public void refreshListWithCount(long numOfEntries) {
        AppLog.info(logTag, "running refreshList(numOfEntries: " + numOfEntries + ")");
        // Arrays are read again so a passkey change since setup picks the other row texts.
        resources = getActivity().getResources();
        if (resources != null) {
            // defaults for first run
            if (callback.isPasskeyEnabled()) {
                this.rowItems = Arrays.asList(resources.getStringArray(R.array.settings_master_row_items_passkey_set));
    rowSubitems = Arrays.asList(resources.getStringArray(R.array.settings_master_row_subitems_passkey_set));
            } else {
    this.rowItems = Arrays.asList(resources.getStringArray(R.array.settings_master_row_items));
    rowSubitems = Arrays.asList(resources.getStringArray(R.array.settings_master_row_subitems));
            }

            if (adapter != null) {
                adapter.updateList(rowItems, rowSubitems, numOfEntries);
            }
        } // /content resources ready?
    }

    /**
     * Updates the list from a worker result
     */
    public void showResults(WorkerFragment.TaskResult resultPair, int taskId) {
        AppLog.info(logTag, "running showResults():" + resultPair);
        AppLog.info(logTag, "resultPair null? " + (resultPair == null ? "true" : "false"));

        if (resultPair != null) {
            // Only task id 1024 is handled and its total becomes the entry count; any other id is
            // ignored.
            switch (taskId) {
                case 1024:
                    AppLog.info(logTag, "switched into FLAG_ASYNC_DB_GET_NUMBER_OF_ENTRIES");
                    // refresh list after receiving new number of records
                    this.refreshListWithCount(resultPair.total);
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Set side padding
     */
    public void resizeSettingsMasterPadding(boolean forceDualPaneStyling) {
        AppLog.info(logTag, "exec resizeSettingsMasterPadding(forceDual: " + forceDualPaneStyling + ")");
// Does nothing before setupUI has set resources and listView.
if (resources != null && listView != null) {
    final float scale = getActivity().getResources().getDisplayMetrics().density + 0.5f;
    // getDimension returns pixels as a float and the cast truncates, so 16.8 becomes 16.
    int defaultSide = (int) resources.getDimension(R.dimen.CardContainerPortraitPaddingSides);
    int defaultSideDualPane = (int) resources.getDimension(R.dimen.CardContainerPortraitPaddingSidesDualPane);

    // Only the left and right padding change; top and bottom are kept.
    if (callback.isDualPane() || forceDualPaneStyling) {
        listView.setPadding(defaultSideDualPane, listView.getPaddingTop(), defaultSideDualPane, listView.getPaddingBottom());
        AppLog.info(logTag, "!resizeSettingsMasterPadding(defaultSideDualPane: " + defaultSideDualPane + "dp from " + resources.getDimension(R.dimen.CardContainerPortraitPaddingSidesDualPane) + ")");
    } else {
        listView.setPadding(defaultSide, listView.getPaddingTop(), defaultSide, listView.getPaddingBottom());
        // deselect when not in dual pane
        listView.setItemChecked(AbsListView.INVALID_POSITION, true);
        AppLog.info(logTag, "resizeSettingsMasterPadding(defaultSide:" + defaultSide + "dp from " + resources.getDimension(R.dimen.CardContainerPortraitPaddingSides) + ")");
    }
        }
    } // /resizeSettingsMasterPadding()

    /**
     * Clears the list selection
     */
    public void resetListSelection() {
        AppLog.info(logTag, "running resetListSelection()");
        if (listView != null) {
            listView.setItemChecked(AbsListView.INVALID_POSITION, true);
        }
    } // /resetListSelection()

    /**
     * Set side padding without forcing dual pane styling
     */
    public void resizePaddingDefault() {
        // Called from onResume, so padding follows the callback's current isDualPane answer.
        this.resizeSettingsMasterPadding(false);
    } // /resizePaddingDefault()



    // region FRAMEWORK METHODS
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        AppLog.info(logTag, "running onAttach()");
        try {
            callback = (SettingsMasterCallback) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + " must implement settings_master_Callback callback functions");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        AppLog.info(logTag, "running onCreateView()");
        AppLog.info(logTag, " savedInstanceState: " + (savedInstanceState == null ? "null" : "not null"));

        View rootView = inflater.inflate(R.layout.fragment_settings_master, container, false);

        rootView = setupUI(rootView);

        // Starts with a count of 0; refreshListWithCount passes the real total later.
        adapter = new SettingsMasterAdapter(getActivity(), rowItems, rowSubitems, 0);
        // listView exists only after setupUI, so the adapter must be set after that call.
        listView.setAdapter(adapter);

        // init state
        if (savedInstanceState != null) {
            AppLog.info(logTag, "restoring savedInstanceState..");
            // Keys match those written in onSaveInstanceState.
            listState = savedInstanceState.getParcelable("listviewState");
            listPosition = savedInstanceState.getInt("listviewPosition");
        }
        // default state
        else {
            // Reloads only on first creation; after recreation the list relies on its restored
            // state.
            this.refreshList();
        }
        return rootView;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        AppLog.info(logTag, "running onDetach()");
        callback = NO_OP_CALLBACK;
    }

    @Override
    public void onResume() {
        super.onResume();
        AppLog.info(logTag, "running onResume()");
        AppLog.info(logTag, "listSettings null? " + (listView == null ? "true" : "false"));

        this.resizePaddingDefault();

        if (listState != null) {
            listView.onRestoreInstanceState(listState);
        }
        // Position 0 is skipped since a fresh list already starts at the top.
        if (listPosition > 0) {
            listView.setSelectionFromTop(listPosition, 0);
        }
        if (!callback.isDualPane()) {
            listView.setItemChecked(AbsListView.INVALID_POSITION, true);
        }
    } // /onResume()

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        AppLog.info(logTag, "running onSaveInstanceState()");

        if (listView != null) {
            outState.putParcelable("listviewState", listView.onSaveInstanceState());

            // Only the first visible row is stored, so the scroll offset within that row is not
            // kept.
            outState.putInt("listviewPosition", listView.getFirstVisiblePosition());
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        AppLog.info(logTag, "running onStart()");
    }
    // endregion
}
