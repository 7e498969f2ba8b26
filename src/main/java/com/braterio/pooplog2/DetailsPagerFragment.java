package com.braterio.pooplog2;

import android.app.Activity;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

/**
 * Hosts one DetailsFragment per id in poopIds inside a ViewPager; the page shown is the index of
 * poopId in that array, found again each time the id list changes.
 */
public class DetailsPagerFragment extends Fragment {

	private View rootView;
	private DetailsPagerAdapter pagerAdapter = null;
	private ViewPager pager;
	private String logTag = "fragment_details_pager";
	private Resources resources;
	private int[] poopIds;
	/**
	 * Keeps one page on each side of the current page alive, so a single swipe shows an already
	 * built fragment.
	 */
	private int defaultPageLimit = 1;
	private int poopId = 0;
	private int pagerPosition = 0;
	private boolean pagerInitialized = false;
	private boolean needsReload = false;
	private boolean dualPaneVisible = false;
	
	//CALLBACK OBJECT
	DetailsPagerCallback callback = noOpCallback;

	//PAGE CHANGE LISTENER (NO-OP)
	ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {
		@Override
		public void onPageScrollStateChanged(int state) { }
		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) { }
		@Override
		public void onPageSelected(int position) { }
	};
	
    /** An interface that the Callback class (Activity) will implement */
    public interface DetailsPagerCallback {
	    public void onContainerIdSet(int containerId);
	    public int[] getPoopIds();
	    public boolean isDualPane();
		public boolean isHistoryVisible();
		public boolean isOverviewVisible();
    }
    
    /** A no-op implementation of the Callback interface, used temporarily before being attached to an activity */
    private static DetailsPagerCallback noOpCallback = new DetailsPagerCallback() {
        // Before attach, getPoopIds returns two zero ids, so the adapter's count is 2 rather than
        // 0 and lookups never see a null array.
        public void onContainerIdSet(int containerId) { }
        @Override
        public int[] getPoopIds() {
            return new int[] {0, 0}; }
        @Override
        public boolean isDualPane() {
            return false; }
    	@Override
    	public boolean isHistoryVisible() {
    		return false;
    	}
		@Override
		public boolean isOverviewVisible() {
			return false;
		}
    };
	
    private View initViews(View view) {
		resources = getActivity().getResources();

		//INITIALIZE OPTIONS MENU
		setHasOptionsMenu(false);	
		
		if (resources != null) {
			
		}

    	//FIND VIEWS
		pager = (ViewPager) view.findViewById(R.id.pager_details);
		// A new view brings a new pager without an adapter, so the pager is set up again.
		pagerInitialized = false;
		
		return view;
    }
	

	/**
	 * Creates the adapter and attaches it once per view; later id lists go through updatePager
	 * instead, since pagerInitialized is set here.
	 */
	private void initPager(int indexOfIncomingId) {
		AppLog.debug(logTag, "running initPager(): indexOfIncomingId: " + indexOfIncomingId);

		if (pager != null ) {									
			//create adapter for pager
			pagerAdapter = new DetailsPagerAdapter(getChildFragmentManager());
			pager.setOffscreenPageLimit(defaultPageLimit);

			//set adapter
            pager.setAdapter(pagerAdapter);
            
            //mark pager as initialized
            pagerInitialized = true;
            
            // Index 0 is already the adapter's first page, so only a positive index needs an
            // explicit jump; false skips the scroll animation.
            if ( (indexOfIncomingId > 0 ) ) {
	            //set pager to selected item
				pager.setCurrentItem(indexOfIncomingId, false);
            }			
		}
	}
	
	public void updatePager(int newIndex) {
		AppLog.debug(logTag, "running updatePager(): indexOfIncomingId: " + newIndex);
		
		if ( (pager != null) && (pagerAdapter == null) ) {
		}
	}
	

	/**
	 * Handles finished worker tasks: 606 delivers one loaded entry for a page, 607 delivers the
	 * full id list for the pager.
	 */
	public void showResults(WorkerFragment.TaskResult pair, int localTaskId) {		
		AppLog.debug(logTag, "running showResults():" + pair );
        AppLog.debug(logTag, "resultPair null? " + ((pair == null) ? "true" : "false") );		

		if (pair != null) {
	        
	        //UPDATE UI ACCORDING TO TASK WHICH FINISHED
	        switch(localTaskId) {
	        
	        case 606:	//single pager entry loaded
		        if ( (pair.entry != null) ) {
			        AppLog.debug(logTag, "FLAG_ASYNC_DB_GET_SINGLE_PAGER --> DETAILS: ID: " + pair.entry.getId());

			        //FIND Id
			        pagerPosition = 0;
			        for (int i = 0; i < poopIds.length; i++) {
			        	if (poopIds[i] == (pair.entry.getId())) {
			        		pagerPosition = i;
			        		break;
			        	}
			        }
					
					DetailsPagerAdapter dpa = (DetailsPagerAdapter) pager.getAdapter();
					// instantiateItem returns the page already held by the adapter for this
					// position, or builds it if absent; finishUpdate commits the page it added,
					// so the result reaches a live fragment.
					dpa.startUpdate(pager);
					DetailsFragment f = (DetailsFragment) dpa.instantiateItem(pager, pagerPosition);
					dpa.finishUpdate(pager);
					AppLog.info(logTag, (f==null)?"f is null":"f is not null");
					if (f != null) {
						f.showResults(pair, 0);
					}
		        }
	        	break;
	        	
	        case 607:	//list of ids loaded
	        	// An empty or null id list is ignored, which keeps the previous poopIds and pager
	        	// untouched.
	        	if ( (pair.counts != null) && (pair.counts.length > 0) ) {
	        		poopIds = pair.counts;		//update global variable of poopIds
		        	//FIND Id
		        	for (int i = 0; i < poopIds.length; i++) {
		        		// When poopId is not in the new list, pagerPosition keeps its earlier
		        		// value.
		        		if (poopIds[i] == poopId ) {
		        			pagerPosition = i;
		        			break;
		        		}
		        	}
		        	//INITIALIZE PAGER
		    		if (!pagerInitialized) {
						//start new pagerAdapter
						initPager(pagerPosition);
					}
		    		
		    		else {
		    			updatePager(pagerPosition);
		    		}
	        	}		        
	        	break;
	        default:
	        	break;
        }
    }

	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	@Override
    /** Called when a fragment is first attached to its activity. onCreate(Bundle)
    will be called after this.*/
    public void onAttach(Activity activity) {
		super.onAttach(activity);
    	try {
    		// The host activity must implement DetailsPagerCallback; otherwise attaching fails
    		// with a message naming the activity.
    		callback = (DetailsPagerCallback) activity;
    	} catch (ClassCastException e) {
    		throw new ClassCastException(activity.toString() +
    				" must implement details_pager_Callback callback functions");
    	}
    }

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
    }
    
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);

        AppLog.debug(logTag, "running onCreateView(container: " + ((container == null) ? "null" : container.getId()) + ")" );

		//SET PARENT CONTAINER ID
        if (container == null) {
        	// -1 tells the activity there is no parent container, as when the fragment is shown
        	// without a view group.
        	callback.onContainerIdSet(-1);
        } else {
			//set container id  
	        callback.onContainerIdSet(container.getId());
        }

        
		//INFLATE LAYOUT, FIND VIEWS
		rootView = inflater.inflate(R.layout.fragment_details_pager, container, false);
		rootView = initViews(rootView);
		
		// Restored state wins over the arguments, so a rotation keeps both the id and the page
		// last shown.
		if (savedInstanceState != null) {
			AppLog.debug(logTag, "restoring savedInstanceState..");
			poopId = savedInstanceState.getInt("poopID");
			pagerPosition = savedInstanceState.getInt("iPagerPosition");
		} else {
			poopId = (getArguments().getInt("poopID"));
		}
		
		poopIds = callback.getPoopIds();

		//FIND Id
		if (pagerPosition == 0) {
			for (int i = 0; i < poopIds.length; i++) {
				if (poopIds[i] == poopId ) {
					pagerPosition = i;
					break;
				}
			}
		}
    	        	
		//INITIALIZE PAGER
		if (!pagerInitialized) {
			//start new pagerAdapter
			initPager(pagerPosition);
		}

		return rootView;
	}
	
	@Override
	/** Called when the fragment is no longer attached to its activity.  This
	is called after onDestroy(). */
	public void onDetach() {
		super.onDetach();
		// Reset to the no-op callback so late calls after detach do not reach the old activity.
		callback = noOpCallback;
    	setHasOptionsMenu(false);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		return false;
	}
	
	@Override
	public void onResume() {
		super.onResume();

		// The field stores the isDualPane answer; needsReload is only set when that is true and
		// History or Overview is visible.
		dualPaneVisible = callback.isDualPane();		
		
		if (dualPaneVisible) {
			if (callback.isHistoryVisible() || callback.isOverviewVisible()) {
				needsReload = true;
			}
		}
	}
	
	@Override
	public void onSaveInstanceState(Bundle outState) {
	    super.onSaveInstanceState(outState);
	    outState.putInt("poopID", poopId);
	    outState.putInt("iPagerPosition", pagerPosition);
	}

	@Override
	public void onStart() {
		super.onStart();
	}
	
	//CLASSES
	public class DetailsPagerAdapter extends FragmentStatePagerAdapter {
		
	        public DetailsPagerAdapter(FragmentManager fm) {
	            super(fm);
	        }

	        @Override
	        public int getCount() {
	            // The page count follows poopIds at call time, so replacing the array changes the
	            // count the adapter reports.
	            return poopIds.length;
	        }

	        @Override
	        public Fragment getItem(int position) {
	            Bundle args = new Bundle();
	            // Each page gets its own id and index in its arguments, which
	            // FragmentStatePagerAdapter keeps when it rebuilds pages.
	            args.putInt("poopID", poopIds[position]);
	            args.putInt("iPagerPosition", position);
	        
	            DetailsFragment df = (DetailsFragment) Fragment.instantiate(getActivity(), DetailsFragment.class.getName(), args);
	            df.setPagerPosition(position);
	            
	            return df;
	        }

		}


	
}
