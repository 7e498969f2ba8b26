/*
 * Shows the app's about text as a scrolling list of HTML lines. When the fragment attaches, it
 * takes its host activity as an AboutCallback. Each onResume asks the host to load the raw about
 * text under task id 761. The host later hands the lines back through showResults, which passes
 * them to the HelpAdapter and installs a scroll listener that sends one analytics event near the
 * end of the list. Until the adapter has lines, the progress bar serves as the list's empty view,
 * and on detach the callback is replaced by a no-op.
 */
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

public class AboutFragment extends Fragment {
	/* UI handles */
	private ProgressBar progressBar;
	private HelpAdapter adapter;
	private String logTag = "fragment_about2";
	
	private LinearLayout listContainer = null;
	private View headerView = null;
	
	private ListView listView;
	/**
	 * Stands in for the host whenever no activity is attached, so calls made before onAttach or
	 * after onDetach do nothing.
	 */
	private static AboutCallback NO_OP_CALLBACK =
			new AboutCallback() {
				@Override
				public void loadRawText(int taskId, int resourceId) { }
				@Override
				public void submitAnalytics(int eventId) { }
				};
	private ArrayList<String> items = new ArrayList<String>();
	private boolean loadingMore = false;
	public interface AboutCallback {
		public void loadRawText(int taskId, int resourceId);
		public void submitAnalytics(int eventId);
	}
	AboutCallback callback = NO_OP_CALLBACK;
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		AppLog.debug(logTag, "running onAttach()");
		// verify that the activity implemented the required callback(s)
		try {
			// Any host that does not implement AboutCallback fails here, with a message naming
			// that activity.
			callback = (AboutCallback) activity;
		} catch (ClassCastException e) {
			throw new ClassCastException(activity.toString() + " must implement about_Callback callback functions");
		}
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {
		/* layout views */
		AppLog.debug(logTag, "running onCreateView()");
		View view = inflater.inflate(R.layout.fragment_about2, container, false);
		view = initViews(view);
		// Built over the fragment's current items, which are empty on first creation but keep
		// previously loaded lines if the view is recreated.
		adapter = new HelpAdapter(getActivity(), items);
		listView.setAdapter(adapter);
		return view;
	}
	
	/* Map layout views */
	private View initViews(View view) {
		listContainer = (LinearLayout) view.findViewById(R.id.about_listview_container);
		headerView = View.inflate(getActivity(), R.layout.layout_title_about, null);
		listView = (ListView) view.findViewById(R.id.listview_about);
		progressBar = (ProgressBar) view.findViewById(R.id.async_progress);
		// The header is added only while no adapter is set, because older platform versions
		// require headers before setAdapter; the count check keeps a second header from being
		// added.
		if (listView != null && listView.getAdapter() == null) {
			if (listView.getHeaderViewsCount() < 1) {
				listView.addHeaderView(headerView, null, false);
				listView.setHeaderDividersEnabled(false);
			} else {
				AppLog.debug(logTag, "list header already added");
			}
		}
		// The progress bar takes the list container's layout params so it fills the same space
		// while acting as the empty view.
		progressBar.setLayoutParams(listContainer.getLayoutParams());
		listView.setEmptyView(progressBar);
		return view;
	}
	
	@Override
	public void onResume() {
		super.onResume();
		AppLog.debug(logTag, "running onResume()");
		// Runs on every resume, so the text is reloaded each time; the id 761 must match the case
		// handled in showResults.
		callback.loadRawText(761, R.raw.about_textview);
	}
	
	public void showResults(WorkerFragment.TaskResult result, int taskId) {
		AppLog.debug(logTag, "running showResults(TASK ID: " + taskId + ")");
		AppLog.debug(logTag, "resultPair null? " + (result == null ? "true" : "false"));
		if (result != null) {
			switch (taskId) {
				case 761:	// about text file read
					// Items are replaced even by a null or empty result, but the adapter and
					// scroll listener are only touched when at least one line came back.
					items = result.lines;
					if (adapter != null && listView != null) {
						if (items != null && items.size() > 0) {
							adapter.updateList(items);
							AbsListView.OnScrollListener listener =
									new AbsListView.OnScrollListener() {
										@Override
										public void onScrollStateChanged(AbsListView view, int scrollState) {}
										@Override
										public void onScroll(AbsListView view, int firstVisibleItem,
															 int visibleItemCount, int totalItemCount) {
											// The header sits at list position 0, so with 20 lines
											// the event fires once the last visible position
											// exceeds 16. Lists of four or fewer lines never send
											// it.
											if (items.size() > 4) {
												// Once the last visible row is within four of the
												// end, one analytics event (132) is sent;
												// loadingMore is never reset, so this fires at most
												// once.
												if (listView.getLastVisiblePosition() > items.size()-4 && !loadingMore) {
													callback.submitAnalytics(132);
													loadingMore = true;
												}
											}
										}
									};
							listView.setOnScrollListener(listener);
						}
					}
					break;
				default:
					break;
			}
		}
	}
	
	@Override
	public void onDetach() {
		super.onDetach();
		// Drops the reference to the departing activity so later calls reach the no-op.
		callback = NO_OP_CALLBACK;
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
