package com.braterio.pooplog2;

import android.app.Activity;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.util.ArrayList;

///////////////////////////////////////////////////////////////////////////////////////
//
// RestoreData List Fragment
// -------------------------
// Lists available backup files to restore from
//
///////////////////////////////////////////////////////////////////////////////////////

public class RestoreDataListFragment extends Fragment
{
   private static RestoreDataListCallback noOpCallback = new RestoreDataListCallback() {
       public void onBackupFileClicked(String filename) {
           // Do nothing
       }

       public boolean isDualPaneMode() {
           return false;
       }

       public boolean isDualPane() {
           return false;
       }

       public void onListEmpty() {
           // Do nothing
       }
   };
    
    //////////////////////////////////////
    // VIEW VARIABLES
    /////////////////////////////////////
   private ListView listView; // listview to fill    
   private ProgressBar progressBar; // progress bar for async operations
    
    /////////////////////////////////////
    // GENERIC VARIABLES
    /////////////////////////////////////  
    
    private String logTag = "fragment_settings_restore_data_list"; // logging tag
    
    
    /////////////////////////////////////
    // DATA VARIABLES
    /////////////////////////////////////  
   
    private Resources resources = null; // resources
    private ArrayList<BackupFile> backupFiles = new ArrayList<BackupFile>(); // available backup files
    private BackupFileAdapter adapter = null; // adapter to manage listview
    
    //////////////////////////////////////
    // EXTERNAL VARIABLES
    /////////////////////////////////////

    private TextView emptyLabel = null; // reference to empty text view for refreshing
    private View headerView = null; // reference to header view for manipulation
    
    //////////////////////////////////////
    // CALLBACK INTERFACE
    /////////////////////////////////////

    // Required methods
    public interface RestoreDataListCallback
    {  
       void onBackupFileClicked(String filename);
       boolean isDualPaneMode();
       boolean isDualPane();
       void onListEmpty();
    }
    
    // Set up callback
    RestoreDataListFragment.RestoreDataListCallback callback = RestoreDataListFragment.noOpCallback;

    boolean isLoaded = false; // has setup() been loaded?
    int listPosition = 0; // store current listview position 
    Parcelable savedListState; // parcelable of listivew position to persist state of listview upon rotation and back-button
   
    //////////////////////////////////////
    // CUSTOM LISTENERS
    /////////////////////////////////////
   
    // anonymous class for click handling each backup file row
    private final AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener()
    {
       @Override
       public void onItemClick(AdapterView<?> parent, View view, int position, long id)
       {    
          // check list items and get backup file info
          if (callback.isDualPane())
          {
             // In dual pane the tapped row stays checked to mark the file shown in the other pane;
             // in single pane -1 clears the check.
             listView.setItemChecked(position, true);
          }
          else
          {
             listView.setItemChecked(-1, true);
          }
          // Position counts the header row added in setupViews, so one is subtracted to index the
          // adapter's files.
          BackupFile file = adapter.getFile(position - 1);
          AppLog.info(logTag, "mCallback.onclickFile " + file.getFileName());
          callback.onBackupFileClicked(file.getFileName());
       }
    };    
    
    //////////////////////////////////////
    // HELPER METHODS
    //////////////////////////////////////  

    // setupView(view)
    // ---------------
    // prepares the view for inflation
    
    private View setupViews(View view) // view: main root view
    {
       AppLog.info(logTag, "running setupUI()");
       
       // get resources
       this.resources = getActivity().getResources();           
       if (this.resources != null)
       {
       }
       
       this.listView = (ListView) view.findViewById(R.id.listview_settings_restore_data);
       this.progressBar = (ProgressBar) view.findViewById(R.id.async_progress);
       
       // setup header view
       this.headerView = View.inflate(getActivity(), R.layout.layout_title_restore_data_listview, null);
       // Adding the header only when none exists prevents duplicate headers when the same ListView
       // is set up again.
       if (this.listView.getHeaderViewsCount() < 1)
       {
          // Header is not selectable, so taps on it never reach the item click listener with
          // position 0.
          this.listView.addHeaderView(headerView, null, false);
          this.listView.setHeaderDividersEnabled(true);
       }
       
       // setup listview to single choice
       this.listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
       
       // finish listeners
       this.listView.setOnItemClickListener(itemClickListener);
       return view;
    }
    
    // refreshPadding()
    // ----------------
    // sets the padding for the listview

    public void refreshPadding()
    {
       resizeListPadding(false);
    }
    
    // showResults()
    // -------------
    // shows results of loader task

    public void showResults(WorkerFragment.TaskResult resultPair, int flagLoader)
    {            
       AppLog.info(logTag, "running showResults(): incoming flagTask: " + flagLoader);
       AppLog.info(logTag, "resultPair " + (resultPair == null ? "null" : "not null"));
       AppLog.info(logTag, "adapterRestoreData " + (this.adapter == null ? "null" : "not null"));
       AppLog.info(logTag, "listRestoreData " + (this.listView == null ? "null" : "not null"));
      
       if (resultPair != null)
       {
          // A result whose folder could not be listed carries a null list; it is kept as an empty
          // list, since onResume and onSaveInstanceState read this field.
          this.backupFiles = (resultPair.backupFiles == null ? new ArrayList<BackupFile>() : resultPair.backupFiles);
          
          // update adapter and list
          if (this.adapter != null && this.listView != null)
          {
             // update adapter with results
             if (backupFiles != null)
             {
                this.adapter.updateList(this.backupFiles);
             }
             
             // restore position, if applicable      
             if (this.savedListState != null)
             {
                // Saved list state is applied before the scroll so the explicit listPosition wins
                // if the two disagree.
                this.listView.onRestoreInstanceState(this.savedListState);            
             }    
             this.listView.setSelectionFromTop(this.listPosition,0);
             
             // set default selection -- only if not dual pane
             if (!callback.isDualPaneMode())
             {
                this.listView.setItemChecked(-1, true);
             }
          }
       }
       
    }
 
    // resizeListPadding()
    // -------------------
    // set padding to the list view for single or dual pane

    public void resizeListPadding(boolean forceDualPane)
    {
       // debug
       AppLog.info(logTag, "exec resizeSettingsRestoreDataListviewsPadding(forceDual: " + forceDualPane + ")");
      
       if (this.resources != null && this.listView != null)
       {
          // Unused: padding comes from resource dimensions, which getDimension already returns in
          // pixels.
          float dpFactor = getActivity().getResources().getDisplayMetrics().density + 0.5f;
          int defaultSide = (int) this.resources.getDimension(R.dimen.CardContainerPortraitPaddingSides); // compress left/right padding of cards
          int defaultSideDualPane = (int) this.resources.getDimension(R.dimen.CardContainerPortraitPaddingSidesDualPane); // wider left/right padding of cards for dual-pane definition

          // forceDualPane lets a caller apply the dual-pane padding before the activity reports
          // dual-pane mode.
          if (callback.isDualPaneMode() || forceDualPane)
          {
             this.listView.setPadding(defaultSideDualPane, this.listView.getPaddingTop(), defaultSideDualPane, this.listView.getPaddingBottom());
             AppLog.info(logTag, "!resizeSettingsRestoreDataListviewsPadding(defaultSideDualPane: " + defaultSideDualPane + "dp from " + this.resources.getDimension(R.dimen.CardContainerPortraitPaddingSidesDualPane) + ")");
          }
          else
          {
             this.listView.setPadding(defaultSide, this.listView.getPaddingTop(), defaultSide, this.listView.getPaddingBottom());    
             this.listView.setItemChecked(-1, true);
             AppLog.info(logTag, "resizeSettingsRestoreDataListviewsPadding(defaultSide:" + defaultSide + "dp from " + this.resources.getDimension(R.dimen.CardContainerPortraitPaddingSides) + ")");
          }
          
       }
    }
    
    //////////////////////////////////////
    // ON___() HANDLERS
    //////////////////////////////////////  

    @Override
    public void onAttach(Activity activityParent)
    {
       super.onAttach(activityParent);
       AppLog.info(logTag, "running onAttach()");
       
       // This makes sure that the container activity has implemented
       // the callback interface. If not, it throws an exception
       try
       {
          callback = (RestoreDataListFragment.RestoreDataListCallback) activityParent;
       }
       catch (ClassCastException e)
       {
          throw new ClassCastException(activityParent.toString() + " must implement settingsRestoreData_Callback callback functions");
       }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
       super.onCreateView(inflater, container, savedInstanceState);
       AppLog.info(logTag, "running onCreateView()");
       AppLog.info(logTag, " savedInstanceState " + (savedInstanceState == null ? "null" : "not null"));
       AppLog.info(logTag, " adapterRestoreData " + (this.adapter == null ? "null" : "not null"));
       AppLog.info(logTag, " listRestoreData " + (this.listView == null ? "null" : "not null"));
       

       // inflate layout resource here
       View currentView = setupViews(inflater.inflate(R.layout.fragment_settings_restore_data_list, container, false));
       
       // restore state
       if (savedInstanceState != null)
       {
          AppLog.info(logTag, "restoring savedInstanceState..");
          // Files are saved under key "K" in onSaveInstanceState; the adapter below is built from
          // whatever list is restored here.
          this.backupFiles = savedInstanceState.getParcelableArrayList("K");           
          this.listPosition = savedInstanceState.getInt("listviewPosition");
          AppLog.debug(logTag, "listPosition: " + listPosition);
       }

       this.adapter = new BackupFileAdapter(getActivity(), backupFiles);
       this.listView.setAdapter(this.adapter);
       // Progress bar doubles as the empty view, so it shows whenever the adapter has no rows.
       this.listView.setEmptyView(this.progressBar);
       
       return currentView; 
    }
    
    @Override
    public void onDetach()
    {
       super.onDetach();
       AppLog.info(logTag, "running onDetach()");
       callback = noOpCallback;
    }

    @Override
    public void onResume()
    {
       super.onResume();
       AppLog.info(logTag, "running onResume()");
       
       // refresh padding
       refreshPadding();
       
       // handle empty list
       if (this.backupFiles.size() < 1)
       {
          this.callback.onListEmpty();
       }
    }
    
    @Override
    public void onSaveInstanceState(Bundle outState)
    {
       super.onSaveInstanceState(outState);
       AppLog.info(logTag, "running onSaveInstanceState()");
       if (this.listView != null)
       {
          // Only the first visible index is saved; scroll offset within that row is lost.
          outState.putInt("listviewPosition", this.listView.getFirstVisiblePosition());
       }
       outState.putParcelableArrayList("K", this.backupFiles);           
    }
    
    @Override
    public void onStart()
    {
       super.onStart();
       AppLog.info(logTag, "running onStart()");
    }
}
