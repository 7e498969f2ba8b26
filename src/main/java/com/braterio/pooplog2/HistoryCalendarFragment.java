package com.braterio.pooplog2;

import android.app.Activity;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

/* 
 * SUMMARY: FRAGMENT CONTROLS DISPLAYING CALENDAR WITH MARKED DATES ON 
 * WHICH USER HAS ADDED ITEMS
 * */

public class HistoryCalendarFragment extends Fragment {

	private String logTag = "fragment_history_calendar";
	private ProgressBar progressBar;
	private Resources resources = null;
	private ArrayList<BackupEntry> parentItems = new ArrayList<BackupEntry>();
	private LinearLayout listContainer = null;
	private CalendarPickerView calendar = null;
	private View headerView = null;
	
	//CALLBACK OBJECT
	HistoryCallback callback = noOpCallback;

	boolean stateFlag = false;
	int stateValue = 0;

	//CALLBACK INTERFACE
    public interface HistoryCallback {
    	public void openDate(long date);
    	public long getRecordCount();
    	public void loadCalendarDays(boolean preloadOnly);
    	public void openItem(int id);
    	public void showPlaceholder();
    	public boolean isDualPaneDetailsDisplayed();
    }
    
    /** A no-op implementation of the Callback interface, used temporarily before being attached to an activity */
    private static HistoryCallback noOpCallback = new HistoryCallback() {
        public void openDate(long date) {  };
        public void showPlaceholder() {  };
        public void openItem(int id) {  };
    	public void loadCalendarDays(boolean preloadOnly) { ; }
		@Override
		public boolean isDualPaneDetailsDisplayed() { return false; }
		@Override
		public long getRecordCount() {
			return 0;
		}
    };
	
    /**
     * Routes a tapped calendar cell: a date-only cell opens that day, otherwise a cell with a
     * positive item id opens that item; cells without tags do nothing.
     */
    private final CalendarPickerView.OnDateSelectedListener dateSelectedListener =
            new CalendarPickerView.OnDateSelectedListener() {
                @Override
                public void onDateSelected(Date date, CalendarCell cell) {
                	SimpleDateFormat sdf = new SimpleDateFormat("MMMM dd yyyy");
                	AppLog.debug("running onDateSelected(" + calendar.getSelectedDate() + ")");
                    //CHECK WHAT KIND OF TEXT WAS CLICKED IN CALENDAR CELL
                	Calendar cal = Calendar.getInstance();
                	cal.setTimeInMillis(date.getTime());
                	
                	//CHECK TAGS
                	Object tags = cell.getTags();           	
                	if (tags != null ) {
            			boolean dateOnly = cell.isDateOnly();
                		if (dateOnly) {
                			callback.openDate(date.getTime()); 
                		} else {
                			long id = cell.getItemId();
                			if (id > 0) {
                    			// The long id is narrowed to int for openItem; ids above
                    			// Integer.MAX_VALUE would wrap.
                    			callback.openItem((int) id);
                			}
                		}
                	}
                }
            };
            
            
	private View initViews(View view) {
      	AppLog.debug(logTag, "running setupUI()" );
      	
      	
		resources = getActivity().getResources();

    	//FIND VIEWS
		calendar = (CalendarPickerView) view.findViewById(R.id.calendar_history0);
		listContainer = (LinearLayout) view.findViewById(R.id.history_listview_container);
		progressBar = (ProgressBar) view.findViewById(R.id.async_progress);
    	headerView = View.inflate(getActivity(), R.layout.layout_title_history_calendar, null);


		
		if (calendar != null) {
			if (calendar.getAdapter() == null) {
				if (calendar.getHeaderViewsCount() < 1) {
					// Adds the header once, before any adapter is set, as list-style views need.
					calendar.addHeaderView(headerView, null, false);
					calendar.setHeaderDividersEnabled(true);
				} else {
					AppLog.debug(logTag, "list header already added");
				}
			}

			// Starts the calendar with no entries; the real summaries arrive later through
			// showResults.
			calendar.setMonths(null);
			calendar.setOnDateSelectedListener(dateSelectedListener);

			// The progress bar borrows the list container's layout params so it fills the same
			// area while the calendar is empty.
			progressBar.setLayoutParams(listContainer.getLayoutParams());
			calendar.setEmptyView(progressBar);
		}

		
        return view;
    }

    public void refreshLayout() {
    	resizeListviewsPadding(false);
    }
	
    //UI RUNNABLE (DO NOT RUN IN BACKGROUND!)
	public void showResults(WorkerFragment.TaskResult pair, int localTaskId) {		
		AppLog.debug(logTag, "running showResults():" + pair );		
        AppLog.debug(logTag, "resultPair null? " + ((pair == null) ? "true" : "false") );		

        
		if (pair != null) {
			
			// parentItems is replaced by the task's list even when null; a null list (no saved
			// entries) clears the calendar's marks.
			parentItems = pair.timelineSections;
			
			AppLog.debug(logTag, "calLog null? " + ((calendar == null) ? "true" : "false") );		
			AppLog.debug(logTag, "parents null? " + ((parentItems == null) ? "true" : "false") );		

			if (calendar != null) {
				
				// get(0) throws on an empty list, so an empty summaries list must not reach this
				// line; the task gives null, never an empty list, when there are no entries.
				if (parentItems == null) {
					calendar.setMonths(null);
				} else if (parentItems.get(0) != null) {
					AppLog.debug(logTag, "parents(0) null? " + ((parentItems.get(0) == null) ? "true" : "false") );		
					calendar.setMonths(parentItems);
				}
			}

        	//refresh listview paddings
        	refreshLayout();

		}
	}

	/**
	 * Picks side padding for the calendar: the narrower dual pane value when details are shown
	 * beside it or dualLayout is asked for, the portrait value otherwise.
	 */
	public void resizeListviewsPadding(boolean dualLayout) {
		
		if ( (resources != null) && (calendar != null) ) {
			// scale is density plus 0.5 and is only logged; the paddings come straight from
			// dimension resources, already in pixels.
			final float scale = getActivity().getResources().getDisplayMetrics().density + 0.5f;
			// getDimension returns pixels as a float; the cast drops the fraction, e.g. 16.8
			// becomes 16.
			final int defaultSide = (int) (resources.getDimension(R.dimen.CardContainerPortraitPaddingSides));
			final int defaultSideDualPane = (int) (resources.getDimension(R.dimen.CardContainerPortraitPaddingSidesDualPane));
			boolean showDetails = callback.isDualPaneDetailsDisplayed();

			AppLog.debug("fragment_history_calendar: mCallback.isDualDetailsVisible(): " + showDetails + "; Scale: " + scale);

			if (showDetails || dualLayout) {

				//PAD CALENDAR SIDES
				calendar.setPadding(defaultSideDualPane, calendar.getPaddingTop(), defaultSideDualPane, calendar.getPaddingBottom());
				AppLog.debug(logTag, "resizeListviewsPadding(defaultSideDualPane: " + defaultSideDualPane + "dp from " + resources.getDimension(R.dimen.CardContainerPortraitPaddingSidesDualPane) + ")");

			} else {

				calendar.setPadding(defaultSide, calendar.getPaddingTop(), defaultSide, calendar.getPaddingBottom());
				AppLog.debug(logTag, "resizeListviewsPadding(defaultSide:" + defaultSide + "dp from " + resources.getDimension(R.dimen.CardContainerPortraitPaddingSides) + ")");



			}
		}
		
	}
	
	@Override
/** Called when a fragment is first attached to its activity. onCreate(Bundle)
* will be called after this.*/
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		AppLog.debug(logTag, "running onAttach()" );		        
		try {
			callback = (HistoryCallback) activity;
		} catch (ClassCastException e) {
			throw new ClassCastException(activity.toString() +
					" must implement history_Callback callback functions");
		}
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        AppLog.debug(logTag, "running onCreateOptionsMenu()" );		
		if (menu != null) {
			inflater.inflate(R.menu.actionbar_menu_listview, menu);
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
        AppLog.debug(logTag, "running onCreateView()" );		        
		setHasOptionsMenu(true);

		//INFLATE LAYOUT
		View rootView = inflater.inflate(R.layout.fragment_history_calendar, container, false);
		
		//FIND VIEWS
		rootView = initViews(rootView);
		
		if (savedInstanceState != null) {
			AppLog.debug(logTag, "restoring savedInstanceState..");
		}
		
		return rootView;
	}

	/** Called when the fragment is no longer attached to its activity.  This
	is called after onDestroy(). */
	@Override
	public void onDetach() {
		super.onDetach();
        AppLog.debug(logTag, "running onDetach()" );		        
		
		// Reset the active callbacks interface to the no-op one
		callback = noOpCallback;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			
			case R.id.action_history_listview:
	    		AppLog.debug(logTag, "LISTVIEW selected");
				// Date 0 means no particular day, which the activity takes as a request for the
				// plain list.
				callback.openDate(0);
				return true;

			default:
				return false;
		}
	}
	
	@Override
	public void onResume() {
		super.onResume();
		AppLog.debug(logTag, "running onResume()" );		
		
		// Paddings are recomputed on every resume, because the layout the callback reports can
		// change while paused.
		refreshLayout();

		// With entries, the calendar's days are loaded; otherwise the placeholder is shown.
		if (callback.getRecordCount() > 0) {
			callback.loadCalendarDays(false); 
		} else {
			callback.showPlaceholder();
		}
		
	}
	
	@Override
	public void onSaveInstanceState(Bundle outState) {
	    super.onSaveInstanceState(outState);
        AppLog.debug(logTag, "running onSaveInstanceState()" );		

	}

	@Override
	public void onStart() {
		super.onStart();
        AppLog.debug(logTag, "running onStart()" );		
	}
	
}
