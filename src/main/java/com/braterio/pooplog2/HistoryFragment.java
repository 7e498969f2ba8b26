package com.braterio.pooplog2;

import android.app.Activity;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.app.Fragment;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.RelativeSizeSpan;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ExpandableListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;

public class HistoryFragment extends Fragment {

	private String tag = "fragment_history_list_exp";
	private Resources resources = null;
	private ProgressBar progressBar;

	private HistoryExpandableListAdapter adapter = null;
	private ArrayList<EntryGroup> parents = new ArrayList<EntryGroup>();
	private ExpandableListView listView;
	private TextView headerTitle = null;
	private View headerView = null;
	ArrayAdapter<String> arrayAdapter = null;
	
	HistoryCallback callback = HistoryFragment.DUMMY_CALLBACK;

	boolean calendarMode = false;

	private long dateMillis = 0L;
	private Date date = new Date();
	private int listType = 0;

	private int unusedIndex = 0;
	Parcelable listState;
	int listPosition = 0;
	String title;

	/**
	 * Callback interface that should be implemented by any activity
	 * hosting this fragment.
	 */
	public interface HistoryCallback {
		public boolean shouldReload();
		public void showHistory();
		public void onCalendarSelected();
		public void showDate(Date date);
		public void openItem(int index);
		public void showList();
		public boolean prepareLayout();
		public long getPendingDate();
	}

	/**
	 * A dummy {@link HistoryCallback HistoryCallback} object to use when the Fragment
	 * is not attached to an Activity.
	**/
	private static HistoryCallback DUMMY_CALLBACK = new HistoryCallback() {
		public boolean shouldReload() {return false;}
		public void showHistory() {}
		public void onCalendarSelected() {}
		public void showDate(Date date) {}
		public void openItem(int index) {}
		public void showList() {}
		public boolean prepareLayout() {return false;}
		public long getPendingDate() {return 0L;}
	};

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		AppLog.log(tag, "running onAttach()");
		try {
			// The host activity must implement HistoryCallback, otherwise attaching fails with a
			// ClassCastException naming the activity.
			callback = (HistoryCallback) activity;
		} catch (ClassCastException e) {
			throw new ClassCastException(activity.toString() + " must implement history_Callback callback functions");
		}
	}

	@Override
	public void onDetach() {
		super.onDetach();
		AppLog.log(tag, "running onDetach()");
		// Going back to the dummy callback keeps calls made after detach from reaching the old
		// activity.
		callback = DUMMY_CALLBACK;
	}

	@Override
	public void onStart() {
		super.onStart();
		AppLog.log(tag, "running onStart()");
	}

	@Override
	public void onResume() {
		super.onResume();
		AppLog.log(tag, "running onResume()");
		AppLog.log(tag, "adapterPoop null? " + (adapter == null ? "true" : "false"));
		
		resizeListviews();
		
		// A pending date above zero reopens the view matching listType (0 shows the full list, 1
		// shows the single day), otherwise the host is told to show the history.
		if (callback.getPendingDate() > 0L) {
			switch (listType) {
				case 0:
					callback.showList();
					break;
				case 1:
					callback.showDate(date);
					break;
				default:
					break;
			}
		} else {
			callback.showHistory();
		}
	}

	@Override
	public void onSaveInstanceState(Bundle savedInstanceState) {
		super.onSaveInstanceState(savedInstanceState);
		AppLog.log(tag, "running onSaveInstanceState()");
		if (listView != null) {
			savedInstanceState.putParcelable("listviewState", listView.onSaveInstanceState());
			savedInstanceState.putInt("listviewPosition", listView.getFirstVisiblePosition());
		}
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		AppLog.log(tag, "running onCreateOptionsMenu()");
		if (menu != null) {
			// listType is set in onCreateView, so the calendar menu appears only for the full
			// list.
			if (listType == 0) {	// calendar menu only in the full list
				inflater.inflate(R.menu.actionbar_menu_calendar, menu);
			}
		}
	}
	

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		AppLog.log(tag, "running onCreateView()");

		setHasOptionsMenu(true);

		View rootView = inflater.inflate(R.layout.fragment_history_list_exp, container, false);
		rootView = setupUI6(rootView);
		
		if (getArguments() != null) {
			dateMillis = getArguments().getLong("sIncomingDate", 0L);
		}
		
		date.setTime(dateMillis);
		if (date.getTime() > 0L) {
			listType = 1;
		} else {
			listType = 0;
		}
		// A date of zero or below means the full list (listType 0) with no date passed on, and any
		// positive value means the single-day list (listType 1).
		init2(listType,  (date.getTime() > 0L ? date: null));
		
		adapter = new HistoryExpandableListAdapter(getActivity(), this, parents, listType);
		listView.setAdapter(adapter);
		listView.setEmptyView(progressBar);
		
		if (savedInstanceState != null) {
			AppLog.log(tag, "restoring savedInstanceState..");
			listState = savedInstanceState.getParcelable("listviewState");
			// The saved position is not applied here. showResults10 uses it once results arrive.
			listPosition = ((Integer) savedInstanceState.getInt("listviewPosition")).intValue();
		}

		return rootView;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean handled = false;

		switch (item.getItemId()) {
 			case R.id.action_history_calendar:
				AppLog.log(tag, "CALENDAR VIEW selected");
				callback.onCalendarSelected();
				handled = true;
				break;
			}
		return handled;
	}

	private View setupUI6(View view) {
		AppLog.log(tag, "running setupUI()");

		resources = getActivity().getResources();
	    if (resources != null) {
	    	title = resources.getString(R.string.title_historybold_singleday);			// Day header in bold
	    }

		listView	= (ExpandableListView)	view.findViewById(R.id.expandablelistview_history);
		progressBar	= (ProgressBar)			view.findViewById(R.id.async_progress);

		headerView	= View.inflate(getActivity(), R.layout.layout_title_history_list_exp, null);
		headerTitle	= (TextView) 			headerView.findViewById(R.id.page_header_title_history);

		listView.setOnChildClickListener(onChildClickListener);
		
		return view;
	}


	private void init2(int listType, Date dateParam) {
		AppLog.log(tag, "running init(listType:" + listType + ")");
		calendarMode = false;
		if (listType == 1) {
			calendarMode = true;
		}

		if ((listView != null)) {
			listView.setTag(String.valueOf(listType));

			// The header is added only once, so a view that is created again does not get a second
			// header. The single-day title is set only on this first add.
			if (listView.getHeaderViewsCount() < 1) {
				listView.addHeaderView(headerView, null, false);
				listView.setHeaderDividersEnabled(true);
				if (listType == 1) {
					SpannableStringBuilder sb = new SpannableStringBuilder(title);
					// The span runs from index 8 to the end, so the title string must be at least
					// 8 characters long or setSpan throws.
					sb.setSpan(new RelativeSizeSpan(0.5f), 8, sb.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE); // half text size from index 8 on
					headerTitle.setText(sb, TextView.BufferType.SPANNABLE);
				}
			} else {
				AppLog.log(tag, "list header already added");
			}
		} else {
			AppLog.log(tag, "listExpandableLog null or adapterPoop null");
		}
	}

	/**
	 * Adjusts the side padding of the list
	 */
	public void resizeListviews() {
		resizeListviewsPadding3(false);
	}

	/**
	 * Adjusts the side padding of the list depending on the dual pane layout
	 *  
	 * @param resetLayout (true: always use CardContainerPortraitPaddingSidesDualPane; false: depends on isDualDetailsVisible)
	 */
	public void resizeListviewsPadding3(boolean resetLayout) {
		if ((resources != null) && (listView != null)) {

			// Adding 0.5 to the density is the usual rounding step for dp to px conversion, but
			// scale is only logged here.
			float scale = getActivity().getResources().getDisplayMetrics().density;
			scale = scale + 0.5f;

			// getDimension already returns pixels, and the cast truncates them (for example 15.75
			// becomes 15).
			int paddingDpDefaultSide = (int) (resources.getDimension(R.dimen.CardContainerPortraitPaddingSides));
			int paddingDpDefaultSideDualPane = (int) (resources.getDimension(R.dimen.CardContainerPortraitPaddingSidesDualPane));
			// prepareLayout's answer picks the padding. While detached, the dummy callback returns
			// false, so the single-pane padding is used.
			boolean dualDetailsVisible = callback.prepareLayout();
			AppLog.logUntagged("fragment_history: mCallback.isDualDetailsVisible(): " + dualDetailsVisible + "; Scale: " + scale);

			if ((dualDetailsVisible) || (resetLayout)) {
				listView.setPadding(paddingDpDefaultSideDualPane, listView.getPaddingTop(), paddingDpDefaultSideDualPane, listView.getPaddingBottom());
				AppLog.log(tag, "resizeListviewsPadding(defaultSideDualPane: " + paddingDpDefaultSideDualPane + "dp from " + resources.getDimension(R.dimen.CardContainerPortraitPaddingSidesDualPane) + ")");
			} else {
				listView.setPadding(paddingDpDefaultSide, listView.getPaddingTop(), paddingDpDefaultSide, listView.getPaddingBottom());
				AppLog.log(tag, "resizeListviewsPadding(defaultSide:" + paddingDpDefaultSide + "dp from " + resources.getDimension(R.dimen.CardContainerPortraitPaddingSides) + ")");
			}
		}
	}


	/**
	 * Fill list with the records coming from the worker
	 *  
	 * @param taskResult (records to show)
	 * @param listType (0: full list; 1: per day)
	 */
	public void showResults10(WorkerFragment.TaskResult taskResult, int listType) {
		AppLog.log(tag, "running showResults():" + taskResult);

		AppLog.log(tag, "resultPair null? " + ((taskResult == null) ? "true" : "false"));
		if (taskResult != null) {
			
			parents = taskResult.entries;
			AppLog.log(tag, "parents null? " + ((parents == null) ? "true" : "false"));
			if (parents != null) {
				AppLog.log(tag, "parents size? " + parents.size());
				AppLog.log(tag, "parents content: " + Arrays.toString(parents.toArray()));
				// A reload with no entries brings a single null group; the list is refilled
				// without it, so it empties.
				parents.remove(null);
				if ((adapter != null) && (listView != null)) {
					adapter.setGroups(parents);
					// A single group is opened at once. The animated overload exists only from Ice
					// Cream Sandwich on.
					if (adapter.getGroupCount() == 1) {
						if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
							listView.expandGroup(0, true);
						} else {
							listView.expandGroup(0);
						}
					}

					// The saved state is applied once, so a later reload keeps the current scroll.
					if (listState != null) {
						listView.onRestoreInstanceState(listState);
						listState = null;
					}

					// Restore the position, offset by the header height
					if ((headerView != null) && (listPosition > 0)) {
						listView.setSelectionFromTop(listPosition, headerView.getHeight());
						listPosition = 0;
					}

					// Clearing the check here means no row stays highlighted after a reload.
					listView.setItemChecked(-1, true);
				}
			}
		}
	}


	/**
	 * Load record data to detail view when item is clicked
	 */
	public final ExpandableListView.OnChildClickListener onChildClickListener = new ExpandableListView.OnChildClickListener() {

		@Override
		public boolean onChildClick(ExpandableListView parent, View v,
				int groupPosition, int childPosition, long id) {
			// Get tag attached to child item from the view holder
			View view = v.findViewById(R.id.history_single_row_date_number_textview);
			// The row index is read from the tag on the date text view. An empty tag opens
			// nothing, and a tag that is not a number makes parseInt throw.
			String stringIndex = view.getTag().toString();
			if (stringIndex.length() > 0) {
				int index = Integer.parseInt(stringIndex);
				callback.openItem(index);
				if (callback.shouldReload()) {
					// The checked item needs a flat position, which counts group rows and the
					// header, not the group and child pair.
					long packedPosition = ExpandableListView.getPackedPositionForChild(groupPosition, childPosition);
					int flatPosition = parent.getFlatListPosition(packedPosition);
					AppLog.trace(tag, "setCheckedItem (index: " + flatPosition + ")");
					listView.setItemChecked(flatPosition, true);
				} else {
					listView.setItemChecked(-1, true);
				}
				// Returning false leaves the click unconsumed in both branches.
				return false;
			} else {
				return false;
			}
		}

	};

}
