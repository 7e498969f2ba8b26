package com.braterio.pooplog2;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;

import java.util.ArrayList;

/**
 * Shows help text lines in a list with a fixed header; the lines arrive through task 751,
 * requested on each resume.
 */
public class HelpFragment extends Fragment {

	private String logTag = "fragment_help";
	private ListView listView;
	private ProgressBar progressBar;
	private LinearLayout listContainer = null;
	private View headerView = null;
	private ArrayList<String> items = new ArrayList<String>();
	private boolean loadingMore = false;
	private HelpAdapter adapter;
	
	//CALLBACK OBJECT
	HelpCallback callback = noOpCallback;

	//INTERFACE
    public interface HelpCallback {
    	public void loadRawText(int taskId, int resourceId);
    	public void submitAnalytics(int eventId);
    }
    /** A no-op implementation of the Callback interface, used temporarily before being attached to an activity */
    private static HelpCallback noOpCallback = new HelpCallback() {
    	public void loadRawText(int taskId, int resourceId) { ; }
    	public void submitAnalytics(int eventId) { ; }
    };
	
    private View initViews(View view) {
	      	
		//FIND VIEWS
		listContainer = (LinearLayout) view.findViewById(R.id.help_listview_container);
    	headerView = View.inflate(getActivity(), R.layout.layout_title_help, null);
		listView = (ListView) view.findViewById(R.id.listview_help);
		progressBar = (ProgressBar) view.findViewById(R.id.async_progress);
		
		if (listView != null) {
			if (listView.getAdapter() == null) {
				// Header views must be added before setAdapter on older list views, and only once,
				// so the count is checked first.
				if (listView.getHeaderViewsCount() < 1) {
					listView.addHeaderView(headerView, null, false);
					listView.setHeaderDividersEnabled(false);
				} else {
					AppLog.debug(logTag, "list header already added");
				}
			}
		}
		
		//MATCH PROGRESS BAR LAYOUT TO LIST CONTAINER
		progressBar.setLayoutParams(listContainer.getLayoutParams());
		listView.setEmptyView(progressBar);
		
		return view;
    }
    
    //UI RUNNABLE (DO NOT RUN IN BACKGROUND!)
	public void showResults(WorkerFragment.TaskResult pair, int localTaskId) {		
		AppLog.debug(logTag, "running showResults(TASK ID: " + localTaskId + ")");
        AppLog.debug(logTag, "resultPair null? " + ((pair == null) ? "true" : "false") );		
        
		if (pair != null) {
	        switch(localTaskId) {
	        	case 751:	//help lines loaded
		        	// items is replaced by the task's list even when that list is null or empty;
		        	// the adapter is only updated when it holds lines.
		        	items = pair.lines;
		        	
		        	//UPDATE 
		        	if ( (adapter != null) && (listView != null) && (items != null) && (items.size() > 0) ) {

		        		adapter.updateList(items);
		        		
		        		//CHECK IF SCROLLED NEAR END TO REQUEST MORE ITEMS
				        AbsListView.OnScrollListener osl = new AbsListView.OnScrollListener() {
				             @Override
				             public void onScrollStateChanged(AbsListView view, int scrollState) {
						     }
				
				             @Override
				             public void onScroll(AbsListView view, int firstVisibleItem,
						     int visibleItemCount, int totalItemCount) {
				                 // Reports once that the last visible row is within four of the end
				                 // (all lines are already loaded); loadingMore stops repeat reports on
				                 // every scroll event and is never cleared here.
				                 if ( (items.size() > 4) && (listView.getLastVisiblePosition() > (items.size()-4)) && !loadingMore) {
				                     // 122 is the analytics event the activity sends for "help read
				                     // to the end".
				                     callback.submitAnalytics(122);
				                     loadingMore = true;
				                 }
						     }
				        };
				        listView.setOnScrollListener(osl);
		        		
		        	}
	        		break;
		        	
		        default:
		        	break;
	        }	        
        }	
   }
    
	/** Called when a fragment is first attached to its activity. onCreate(Bundle)
    will be called after this.*/
    @Override
    public void onAttach(Activity activity) {
    	super.onAttach(activity);
        AppLog.debug(logTag, "running onAttach()" );		        
    	try {
    		callback = (HelpCallback) activity;
    	} catch (ClassCastException e) {
    		throw new ClassCastException(activity.toString() +
    				" must implement help_Callback callback functions");
    	}
    }

    @Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        AppLog.debug(logTag, "running onCreateView()" );		        

		//INFLATE LAYOUT
		View rootView = inflater.inflate(R.layout.fragment_help, container, false);
		
    	//FIND VIEWS
		rootView = initViews(rootView);

		//INITIALIZE LISTVIEW ADAPTERS
		adapter = new HelpAdapter(getActivity(), items);	
		listView.setAdapter(adapter);

		return rootView;
	}

	/** Called when the fragment is no longer attached to its activity.  This
	is called after onDestroy(). */
	@Override
	public void onDetach() {
		super.onDetach();
		
		// Reset the active callbacks interface to the no-op one
		callback = noOpCallback;
	}
	
	@Override
	public void onResume() {
		super.onResume();
        AppLog.debug(logTag, "running onResume()" );		
		// Asks for the help lines on every resume, with R.raw.help_textview as the resource to
		// read.
		callback.loadRawText(751, R.raw.help_textview);
		
	}
	
	@Override
	public void onSaveInstanceState(Bundle outState) {
	    super.onSaveInstanceState(outState);
	}

	@Override
	public void onStart() {
		super.onStart();
	}
	
	
	
}
