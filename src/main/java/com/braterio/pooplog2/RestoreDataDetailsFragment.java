/*
 * Shows the details page for restoring one backup file and moves it through four states: analysis,
 * a summary with Start Restore and Cancel buttons, a complete page and an error page. The hosting
 * activity must implement the nested callback interface, and the fragment asks it to analyze or
 * restore the file. Finished task results are passed to showResults, which sets entryMode and
 * calls updateUi. populateViews draws whatever state entryMode and operationStarted describe, so
 * it runs again on every resume and after every result. fileName, entryMode, operationStarted, the
 * summary counts and the imported count are saved with the instance state and read back in
 * onCreateView, so a recreated fragment returns to the same state.
 */
package com.braterio.pooplog2;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

///////////////////////////////////////////////////////////////////////////////////////
//
// RestoreData Details Fragment
// ----------------------------
// Details for Restore Data option
//
///////////////////////////////////////////////////////////////////////////////////////

public class RestoreDataDetailsFragment extends Fragment
{
   /**
    * Callback used before onAttach and after onDetach. Calls made while no activity is attached do
    * nothing, and both screen-size questions answer false.
    */
   private static RestoreDataDetailsCallback noOpCallback = new RestoreDataDetailsCallback() {
        public void setContainerId(int id) {}
        public void trackScreen(int screenId) {}
        public void analyzeBackupFile(String backupFileName) {}
        public void restoreBackupFile(String backupFileName) {}
        public boolean isWideLayout() { return false; }
        public boolean isDualPane() { return false; }
        public void onRestoreCancelled() {}
    };
   
    //////////////////////////////////////
    // VIEW VARIABLES
    /////////////////////////////////////
    
   private View rootView; // root view to pass for rendering
   /**
    * Every view field is filled by setupViews from the inflated layout and stays null until
    * onCreateView has run. For that reason showProgress and hideProgress check progressBar before
    * using it.
    */
   private TextView titleView; // title text view
   private TextView subtitleView; // subtitle text view
   private ProgressBar progressBar; // progressbar
   private LinearLayout cardContainer; // card container for entry card
   private LinearLayout headerContainer;
   private LinearLayout buttonContainer;
    
    /////////////////////////////////////
    // ANIMATIONS
    /////////////////////////////////////  
    
   private Animation slideDownAnim;
   private Animation slideUpAnim;
   /**
    * Shared by the complete and error pages. Each page sets a new listener on it before starting
    * it, which replaces the previous listener.
    */
   private Animation fadeInAnim;
   private Animation fadeOutAnim;
   /**
    * Played on both the header and the button row when Start Restore is pressed. Its listener
    * requests the restore when the animation ends.
    */
   private Animation slideOutUpAnim;
   private Animation slideInDownAnim;

    /////////////////////////////////////
    // GENERIC VARIABLES
    /////////////////////////////////////  
   
   private String logTag = "fragment_settings_restore_data_details"; // logging tag    
   /**
    * Set in setupViews. populateViews returns early while this is null, because every string and
    * drawable is read through it.
    */
   private Resources resources = null; // resources
    
    /////////////////////////////////////
    // OTHER VARIABLES
    /////////////////////////////////////  
    
    private int entryMode = -1; // current entry mode: analyzing/loaded/complete/error
    /**
     * Only 65, 66, 68 and 69 have a case in populateViews. Any other value, such as the starting
     * -1, matches none of them, so the page only hides the progress bar.
     */
    private String fileName = ""; // current backup filename
    /**
     * True from the moment analysis or restore is requested until showResults receives the result.
     * While it is true, populateViews hides the header and keeps the progress bar up instead of
     * drawing entryMode.
     */
    private boolean operationStarted = false; // has restore operation started?
    /**
     * Filled from the analysis result, or from saved state, with the keys numberOfBackupEntries,
     * numberOfDBEntries and importCount. Case 66 reads the three keys by name.
     */
    private Map <String, Integer> backupCounts = new HashMap <String, Integer> (); // map summary statistics of backup file
    /**
     * Set from the restore result. A value above zero leads to the complete page; zero leads to
     * the error page.
     */
    private int actuallyImported = 0; // number actually imported
    
    //////////////////////////////////////
    // CALLBACK INTERFACE
    /////////////////////////////////////

    // Required methods
    public interface RestoreDataDetailsCallback
    {
       // perform futher setup based on container mode
       void setContainerId(int containerMode);
       
       // report the screen shown to analytics
       void trackScreen(int screenId);
       
       // perform analysis of the backup file
       void analyzeBackupFile(String backupFileName);
       
       // start restore of backup file
       void restoreBackupFile(String backupFileName);
       
       // request for screen size properties
       boolean isWideLayout();
       boolean isDualPane();

       // user cancelled restore
       void onRestoreCancelled();
    }
    // Set up callback
    RestoreDataDetailsFragment.RestoreDataDetailsCallback callback = RestoreDataDetailsFragment.noOpCallback;
     
    //////////////////////////////////////
    // HELPER METHODS
    //////////////////////////////////////  
    
    // setupViews(view)
    // ----------------
    // prepares the views for inflation

    private View setupViews(View view) // view: main root view
    {
       // get resources
       this.resources = getActivity().getResources();           
       if (this.resources != null)
       {            
       }
      

       // load views
       this.titleView = (TextView) view.findViewById(R.id.page_header_title_settings_restore_data_details);
       // These ids must exist in fragment_settings_restore_data_details. populateViews uses
       // headerContainer and buttonContainer without checking them for null.
       this.subtitleView = (TextView) view.findViewById(R.id.page_header_subtitle_settings_restore_data_details);      
       this.progressBar = (ProgressBar)view.findViewById(R.id.async_progress);       
       this.cardContainer = (LinearLayout) view.findViewById(R.id.card_container_settings_restore_data_details);
       this.headerContainer = (LinearLayout) view.findViewById(R.id.page_header_container_settings_restore_data_details);
       this.buttonContainer = (LinearLayout) view.findViewById(R.id.fragment_settings_restore_data_button_container);
       
      // create animations
       this.slideDownAnim = AnimationUtils.loadAnimation(getActivity(), R.anim.slide_down);
       // Animations are loaded against the activity, so setupViews must run while the fragment is
       // attached. onCreateView calls it only when getActivity() is non-null.
       this.slideUpAnim = AnimationUtils.loadAnimation(getActivity(), R.anim.slide_up);
       this.fadeInAnim = AnimationUtils.loadAnimation(getActivity(), android.R.anim.fade_in);
       this.fadeOutAnim = AnimationUtils.loadAnimation(getActivity(), android.R.anim.fade_out);
       this.slideOutUpAnim = AnimationUtils.loadAnimation(getActivity(), R.anim.slide_out_up);
       this.slideInDownAnim = AnimationUtils.loadAnimation(getActivity(), R.anim.slide_in_down);
      
       // setup fonts
       setupFonts();      

       // Returns the view it was given, so onCreateView can inflate and set up in one expression.
       return view;      
    }
    
    // setupFonts()
    private void setupFonts()    
    {        
       // Only logs; no font is changed here.
       AppLog.info(this.logTag, "running setupFonts()");             
    }
    
    // updateUi()
    // ----------
    // wrapper to populate views and set scrolling abilities

    private void updateUi()
    {
       // populateViews runs first because it may set operationStarted (case 65). The bar is hidden
       // afterwards only when no operation is running, so a pending analysis or restore keeps it
       // visible.
       populateViews();
       
       if (this.operationStarted == false)
       {
          hideProgress();
       }
       resizeRestoreDataDetailsPadding();
    }

    
    // populateViews()
    // ---------------
    // loads data

    private void populateViews()
    {
       // log entry mode
       AppLog.info(this.logTag, "running populateViews(entry mode: " + this.entryMode + ")");
       
       // Draws nothing if the views are not found yet or the fragment has lost its activity, for
       // example when a result arrives after detach.
       if (this.resources == null || titleView == null || subtitleView == null || getActivity() == null)
       {          
          return;
       }

       // reset views
       final LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);       
       // Each run first clears what the previous state drew: placeholder texts, a visible header,
       // no title icon and no buttons. Without removeAllViews, every resume in the summary state
       // would add another button row.
       this.titleView.setText(R.string.templatetext);
       this.subtitleView.setText(R.string.templatetext);
       this.headerContainer.setVisibility(View.VISIBLE);
       this.titleView.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
       this.titleView.setCompoundDrawablePadding(0);
       this.buttonContainer.removeAllViews();
       
       // While an operation runs, only the progress bar is shown and entryMode is left as it is,
       // so the matching page is drawn once showResults clears operationStarted. Example: after
       // rotating during analysis, entryMode 65 comes back with operationStarted true, so analysis
       // is not requested a second time.
       if (this.operationStarted)
       {
          this.headerContainer.setVisibility(View.GONE);
          showProgress();
       }
       else
       {
          // Only the four listed modes draw anything. For any other value the switch does nothing
          // and control falls to hideProgress.
          switch (this.entryMode)
          {
             // analyze backup file
             
             case 65:
                // Case 65 returns once the analysis is asked for, before the hideProgress call at
                // the end of the switch, so the progress bar shows while analysis runs and an
                // earlier file's summary is not shown.
                showProgress();
                // Set before the callback so that any updateUi during the analysis, such as one
                // from onResume, takes the progress branch above.
                operationStarted = true;
                
                this.titleView.setText(R.string.settings_restore_data_details_title_analyzing);
                this.subtitleView.setText(R.string.blank);
                // When showResults receives the analysis result, it moves entryMode to 66 or 69;
                // nothing here waits for that result.
                callback.analyzeBackupFile(this.fileName);
                return;
                
             // backup loaded
                
             case 66:
                
                // make sure summary data exists
                if (backupCounts == null || backupCounts.size() < 1)
                {
                   // A missing or empty summary leaves the reset placeholder texts and no buttons.
                   // It also skips the hideProgress call at the end of the switch.
                   return;
                }

                // assign to variables for easier handling
                int numberOfBackupEntries = backupCounts.get("numberOfBackupEntries");
                int numberOfDBEntries = backupCounts.get("numberOfDBEntries");
                int importCount = backupCounts.get("importCount");
                
                String bTitle = this.resources.getString(R.string.settings_restore_data_details_title_bold);
                String bSubtitle = String.format(this.resources.getQuantityString(R.plurals.settings_restore_data_details_subtitle_0a, numberOfBackupEntries), numberOfBackupEntries);
                String bAll = this.resources.getString(R.string.all).toLowerCase();
                
                // summarize title
                this.titleView.setText(Html.fromHtml(bTitle));
                
                // summarize subtitle
                StringBuilder subtitleBuffer = new StringBuilder();
                // The subtitle is built as HTML: the file name, a blank line, the entry count and,
                // when there is not exactly one entry, the number of entries that will not be
                // imported. Example: 10 entries with importCount 3 appends the plural text for 7,
                // formatted with "7". With importCount 0 the argument becomes the lower-cased
                // R.string.all text in bold, followed by " 10".
                subtitleBuffer.append(this.fileName + "<br/><br/>");

                subtitleBuffer.append(bSubtitle);
                if (numberOfBackupEntries != 1)
                {
                   subtitleBuffer.append(String.format(this.resources.getQuantityString(R.plurals.settings_restore_data_details_subtitle_0b, numberOfBackupEntries - importCount),
                         (importCount == 0 ? "<b>" + bAll + "</b> " : "") + (numberOfBackupEntries - importCount)));
                }
                subtitleBuffer.append("<br/><br/>");
                // The bold closing line gives the number of entries to be imported. When that
                // number is zero, settings_restore_data_details_subtitle_1 is shown instead.
                if (importCount != 0)
                {
                   subtitleBuffer.append("<b>" + String.format(this.resources.getQuantityString(R.plurals.settings_restore_data_details_subtitle_2, importCount), importCount) + "</b>");
                }
                else
                {
                   subtitleBuffer.append("<b>" + this.resources.getString(R.string.settings_restore_data_details_subtitle_1) + "</b>");
                }                
                this.subtitleView.setText(Html.fromHtml(subtitleBuffer.toString()));                
                
                AppLog.debug(logTag, Arrays.toString(backupCounts.keySet().toArray()));
                AppLog.debug(logTag, Arrays.toString(backupCounts.values().toArray()));
                                
                // prepare option container
                final View buttonsView = inflater.inflate(R.layout.layout_settings_restore_data_buttons, this.buttonContainer, false);
                final LinearLayout startRestoreContainer = (LinearLayout) buttonsView.findViewById(R.id.button_start_restore_container);                
                final LinearLayout cancelContainer = (LinearLayout) buttonsView.findViewById(R.id.button_cancel_container);
                final View divider = buttonsView.findViewById(R.id.page_divider2);
                
                // anonymous class for click handling each button
                
                if (importCount < 1)
                {
                   // With nothing to import, the Start Restore button and its divider are hidden
                   // and only Cancel remains.
                   startRestoreContainer.setVisibility(View.GONE);
                   divider.setVisibility(View.GONE);
                }
                else
                {
                   // input button text
                   TextView startRestoreTitle = (TextView) startRestoreContainer.findViewById(R.id.button_start_restore_title);
                   String startRestoreTitleText = String.format(this.resources.getQuantityString(R.plurals.settings_restore_data_details_begin, importCount), importCount);
                   // The label is set only when the title view is found in the button layout.
                   if (startRestoreTitle != null)
                   {
                      startRestoreTitle.setText(startRestoreTitleText);
                   }
                   
                   // handle users pressing "Start Restore"
                   startRestoreContainer.setOnClickListener(new View.OnClickListener()
                   {
                      @Override
                      public void onClick(final View v)
                      {
                         // slide out options
                         slideOutUpAnim.setAnimationListener(new Animation.AnimationListener()
                         {
   
                            // The restore is requested only after the slide-out has finished.
                            // Header and buttons are then removed and operationStarted is set, so
                            // any redraw before the result arrives shows only the progress bar.
                            @Override
                            public void onAnimationEnd(Animation animation)
                            {
                               headerContainer.setVisibility(View.GONE);
                               buttonsView.setVisibility(View.GONE);
                               showProgress();                               
                               operationStarted = true;
                               callback.restoreBackupFile(fileName);
                            }
   
                            @Override
                            public void onAnimationRepeat(Animation animation)
                            {
                            }
                            
                            @Override
                            public void onAnimationStart(Animation animation)
                            {
                            }
   
                         });
                         
                         // Both buttons are disabled before the animation starts, so neither a
                         // second tap on Start Restore nor a tap on Cancel acts during the
                         // slide-out.
                         v.setEnabled(false); 
                         v.setFocusable(false);
                         v.setFocusableInTouchMode(false);
                         cancelContainer.setEnabled(false); 
                         cancelContainer.setFocusable(false);
                         cancelContainer.setFocusableInTouchMode(false);
                         headerContainer.startAnimation(slideOutUpAnim);                                   
                         buttonsView.startAnimation(slideOutUpAnim);
   
                      }
                   });
                }
                
                // handle users pressing "Cancel"
                cancelContainer.setOnClickListener(new View.OnClickListener()
                {
                   @Override
                   public void onClick(final View v)
                   {
                      // Cancel only notifies the activity; the fragment's own state is left as it
                      // is.
                      callback.onRestoreCancelled();
                   }
                });
                buttonContainer.addView(buttonsView);
                break;

             // complete
                
             case 68:
                // A complete state with nothing imported is shown as the error page. entryMode
                // becomes 69 and updateUi draws again through the case below, and then this outer
                // run continues to hideProgress.
                if (this.actuallyImported == 0)
                {
                   this.entryMode = 69;
                   updateUi();
                   break;
                }

                // perform fade-in of lines
                this.headerContainer.setVisibility(View.INVISIBLE);
                // The header is hidden first and becomes visible only when the fade-in starts, so
                // the new text does not show before the animation.
                this.fadeInAnim.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {
                        // Set the view to visible at the start of the animation
                        headerContainer.setVisibility(View.VISIBLE);
                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        // Keep the view visible after the animation ends
                        headerContainer.setVisibility(View.VISIBLE);
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {
                        // No action needed for repeat event
                    }
                });

                this.titleView.setText(this.resources.getString(R.string.settings_restore_complete_title)); 
                // The icon set here is removed at the top of the next populateViews run. The 32 is
                // the gap in pixels between the icon and the title.
                this.titleView.setCompoundDrawablesWithIntrinsicBounds(this.resources.getDrawable(R.drawable.selector_save_default), null, null, null);               
                this.titleView.setCompoundDrawablePadding(32);
                
                // summarize subtitle
                StringBuilder subTitleBuffer3 = new StringBuilder();                
                // The subtitle is plain text rather than HTML, so newlines separate the file name
                // from the count of imported entries.
                subTitleBuffer3.append(this.fileName + "\n\n");
                subTitleBuffer3.append(String.format(this.resources.getQuantityString(R.plurals.settings_restore_data_details_success, this.actuallyImported), this.actuallyImported));
                this.subtitleView.setText(subTitleBuffer3);

                // start animation
                this.headerContainer.startAnimation(fadeInAnim);
                

                
                // Sent each time this page is drawn, and that includes every resume while in this
                // state.
                callback.trackScreen(97);
                break;

             // error
                
             case 69:
                // perform fade-in of lines
                this.headerContainer.setVisibility(View.INVISIBLE);
                this.fadeInAnim.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {
                        // Set the view to visible at the start of the animation
                        headerContainer.setVisibility(View.VISIBLE);
                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        // Keep the view visible after the animation ends
                        headerContainer.setVisibility(View.VISIBLE);
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {
                        // No action needed for repeat event
                    }
                });

                this.titleView.setText(this.resources.getString(R.string.error)); 
                this.titleView.setCompoundDrawablesWithIntrinsicBounds(this.resources.getDrawable(R.drawable.selector_cancel_default), null, null, null);               
                this.titleView.setCompoundDrawablePadding(32);
                // This page is reached after a failed analysis, a restore that imported nothing,
                // or a complete state with zero entries imported.
                this.subtitleView.setText(this.resources.getString(R.string.error_settings_restore_data_details_subtitle));
 
                // start animation
                this.headerContainer.startAnimation(fadeInAnim);

                callback.trackScreen(98);
                break;               
          }          
          // Runs after every case except 65 and the empty-summary return, and it also runs inside
          // the nested updateUi from case 68.
          hideProgress();          
       }
       
    }    
    
    // resizeRestoreDataDetailsPadding()
    // ---------------------------------
    // sets the restore data details paddings based on dual pane or not

    private void resizeRestoreDataDetailsPadding()
    {
       
       if (getActivity() != null)
       {
          float dpFactor = getActivity().getResources().getDisplayMetrics().density + 0.5f;
          // getDimension returns pixels as a float, and the cast drops the fraction; for example,
          // 24.75 becomes 24.
          int defaultSide = (int) this.resources.getDimension(R.dimen.CardContainerPortraitPaddingSides); // compress left/right padding of cards
          int defaultSideDualPane = (int) this.resources.getDimension(R.dimen.CardContainerPortraitPaddingSidesDualPane); // wider left/right padding of cards for dual-pane definition
          
          // Dual-pane padding applies only when isDualPane and isWideLayout both answer true. In
          // that case the left padding is 0 and only the right side takes the dual-pane width. Top
          // and bottom padding are kept.
          if (callback.isDualPane() && callback.isWideLayout())
          {
             if (this.cardContainer != null)
             {
                this.cardContainer.setPadding(0, this.cardContainer.getPaddingTop(), defaultSideDualPane, this.cardContainer.getPaddingBottom());
             }
             
             AppLog.info(logTag, "resizeRestoreDataDetailsPadding(defaultSideDualPane: " + defaultSideDualPane + "dp from )" +this.resources.getDimension(R.dimen.CardContainerPortraitPaddingSidesDualPane));
          }
          else
          {
             if (this.cardContainer != null)
             {
                this.cardContainer.setPadding(defaultSide, this.cardContainer.getPaddingTop(), defaultSide, this.cardContainer.getPaddingBottom());
             }
             
             AppLog.info(logTag, "resizeRestoreDataDetailsPadding(defaultSide: " + defaultSide + "dp from )" + this.resources.getDimension(R.dimen.CardContainerPortraitPaddingSides));    
          }
       }
    }
    
    // shows progress bar of listing
    public void showProgress()
    {
       // Does nothing before setupViews has found the bar.
       if (this.progressBar != null)
       {
          this.progressBar.setVisibility(View.VISIBLE);
       }
    }
    
    // shows results of loader task
    public void showResults(WorkerFragment.TaskResult resultPair, int flagLoader)
    {
       // Applies a finished task result. Flag 191 carries the analysis counts and flag 193 the
       // number of entries imported. A null result or any other flag changes nothing. Each branch
       // clears operationStarted before updateUi, so the new page is drawn instead of the progress
       // bar.
       AppLog.debug(logTag, "running showResults(TASK ID: " + flagLoader + ")");
       AppLog.debug(logTag, "resultPair null? " + (resultPair == null ? "true" : "false"));

       if (resultPair != null)
       {
          switch (flagLoader)
          {
             case 191:
                AppLog.debug(logTag, "resultPair.mapBackupFileSummary null? " + (resultPair.countsByName == null ? "true" : "false"));
                // A result without counts (a backup that can't be read) shows the error page.
                if (resultPair.countsByName != null)
                {
                   this.operationStarted = false;
                   
                   this.entryMode = 66;
                   this.backupCounts = resultPair.countsByName;
                   
                   updateUi();
                }
                else
                {
                   this.operationStarted = false;
                   this.entryMode = 69;
                   updateUi();
                }
                
                break;
             case 193:
                this.operationStarted = false;
                // Example: an importResult of 12 leads to the complete page showing 12, while 0 or
                // a negative value leads to the error page.
                this.actuallyImported = resultPair.importResult;
                AppLog.info(logTag, "FLAG_ASYNC_RESTORE_BACKUP_FILE count: " + this.actuallyImported);
                if (this.actuallyImported > 0)
                {
                   this.entryMode = 68;
                   
                }
                else
                {
                   this.entryMode = 69;
                }
                updateUi();
                break;
          }
       }
    }
    
    // start analysis of backup file
    public void startAnalysis(String backupFile, boolean autoload)
    {
       // Replaces any earlier file and goes back to the analysis state. If an operation is still
       // running, this only redraws the progress bar, because populateViews checks
       // operationStarted first.
       this.fileName = backupFile;
       this.entryMode = 65;
       updateUi();
    }
    
    // hide progress bar of listview
    public void hideProgress()
    {
       if (this.progressBar != null)
       {
          this.progressBar.setVisibility(View.GONE);
       }
    }
    
    //////////////////////////////////////
    // ON___() HANDLERS
    //////////////////////////////////////  

    @Override
    public void onAttach(Activity activityParent) // activityParent: parent activity containing this class
    {
       // The cast fails with a ClassCastException that names the activity when the activity does
       // not implement the callback interface. After this, the callback is always either a real
       // implementation or the no-op one.
       super.onAttach(activityParent);
       AppLog.info(this.logTag, "running onAttach()");

       // This makes sure that the container activity has implemented
       // the callback interface. If not, it throws an exception
       try
       {
          callback = (RestoreDataDetailsFragment.RestoreDataDetailsCallback) activityParent;
       }
       catch (ClassCastException e)
       {
          throw new ClassCastException(activityParent.toString() + " must implement settingsRestoreDataDetails_Callback callback functions");
       }
    }
    
    /**
     * Only logs; no menu items are added.
     */
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater)
    {
       AppLog.info(logTag, "running onCreateOptionsMenu()");
    }
    
    // onCreateView
    // ------------
    // called when this Fragment is first created

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
       // log type of container
       AppLog.debug(logTag, "running onCreateView(container: " + (container == null ? "null" : container.getId()) + ")");
       
       // check if parent activity is valid
       View currentView = null;
       // Without an activity, no view is created and null is returned, because setupViews needs
       // the activity's resources.
       if (getActivity() == null)
       {
          currentView = null;
       }
       else
       {
          // A missing container is reported as -1; otherwise the container's id is passed to the
          // activity.
          if (container == null)
          {
             callback.setContainerId(-1);
          }
          else
          {
             callback.setContainerId(container.getId());
          }
          
          // inflate layout resource here
          this.rootView = setupViews(inflater.inflate(R.layout.fragment_settings_restore_data_details, container, false));            

          // get saved state
          if (savedInstanceState != null)
          {
             AppLog.info(logTag, "restoring savedInstanceState");

             // Saved state takes precedence over the arguments. Counts missing from the bundle
             // come back as -1, matching what onSaveInstanceState writes when no summary has been
             // loaded.
             this.fileName = (savedInstanceState.getString("sSettingsRestoreDataFileName") == null ? "" : savedInstanceState.getString("sSettingsRestoreDataFileName"));
             this.entryMode = savedInstanceState.getInt("sSettingsRestoreDataDetailsEntryMode", -1);             
             this.actuallyImported = savedInstanceState.getInt("actuallyImported",0);
             this.operationStarted = savedInstanceState.getBoolean("bOperationStarted", false);
             
             this.backupCounts.put("numberOfBackupEntries", savedInstanceState.getInt("numberOfBackupEntries", -1));
             this.backupCounts.put("numberOfDBEntries", savedInstanceState.getInt("numberOfDBEntries", -1));
             this.backupCounts.put("importCount", savedInstanceState.getInt("importCount", -1));

          }
          else
          {
             AppLog.info(logTag, "new instance");
             
             // get filename from arguments

             if (this.getArguments() != null && this.getArguments().getString("sSettingsRestoreDataFileName") != null && this.getArguments().getString("sSettingsRestoreDataFileName").length() >= 1)
             {
                // A new instance enters the analysis state only when the arguments carry a
                // non-empty file name. The analysis request itself is made later, when onResume
                // calls updateUi. Without a file name, entryMode stays -1.
                this.fileName = (this.getArguments().getString("sSettingsRestoreDataFileName") == null ? "" : this.getArguments().getString("sSettingsRestoreDataFileName"));
                this.entryMode = 65;

             }
          }
          
          AppLog.debug(logTag, "this.operationStarted: " + this.operationStarted);
          
          // finally inflate                  
          currentView = this.rootView;         
       }
       return currentView;
    }
    
    /**
     * Switches back to the no-op callback so that nothing reaches the former activity after
     * detach, and turns the options menu off.
     */
    @Override
    public void onDetach()
    {
       super.onDetach();
       
       AppLog.info(this.logTag, "running onDetach()");
       callback = noOpCallback;
       setHasOptionsMenu(false);
    }
    
    /**
     * No menu item is consumed: every id falls to the default branch and false is returned.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
       switch (item.getItemId())
       {
          default:
             break;
       }
       return false;
    }
    
    /**
     * The bar is shown before updateUi so that it stays up while an operation is still running;
     * updateUi hides it otherwise. Every resume redraws the page from the current state.
     */
    @Override
    public void onResume()
    {
       super.onResume();
       AppLog.info(this.logTag, "running onResume()");
       showProgress();
       updateUi();
    }
    
    /**
     * The keys written here must match the ones onCreateView reads back.
     */
    @Override
    public void onSaveInstanceState(Bundle outState)
    {
       super.onSaveInstanceState(outState);
       AppLog.info(logTag, "running onSaveInstanceState()");
  
       // get variables to save

       outState.putString("sSettingsRestoreDataFileName", this.fileName);
       outState.putInt("sSettingsRestoreDataDetailsEntryMode", this.entryMode);
       outState.putBoolean("bOperationStarted", this.operationStarted);

       // summary may not be loaded yet: store -1 as on restore
       Integer savedBackupEntries = this.backupCounts.get("numberOfBackupEntries");
       Integer savedDBEntries = this.backupCounts.get("numberOfDBEntries");
       Integer savedImportCount = this.backupCounts.get("importCount");
       outState.putInt("numberOfBackupEntries", savedBackupEntries == null ? -1 : savedBackupEntries);
       outState.putInt("numberOfDBEntries", savedDBEntries == null ? -1 : savedDBEntries);
       outState.putInt("importCount", savedImportCount == null ? -1 : savedImportCount);
       
       outState.putInt("actuallyImported", this.actuallyImported);
    }

    /**
     * Only logs this lifecycle step.
     */
    @Override
    public void onStart()
    {
       super.onStart();
       AppLog.info(this.logTag, "running onStart()");
    }
}
