/*
 * Runs the settings screen as a master list fragment plus a details fragment, shown side by side
 * when the layout has a detail frame or else swapped in one frame. The fragments call back into
 * the activity through the implemented interfaces. They read and write the private "PoopLogPrefs"
 * store, open details for a chosen setting, and start background work on one headless
 * WorkerFragment found by tag. Worker results return through onPostExecute, which routes each task
 * id to the details fragment, the master fragment or this activity's showResults. Fragments are
 * always looked up by the tags "fragmentSettingsMaster", "fragmentSettingsDetails" and
 * "fragmentWorker", so those strings must stay in step everywhere.
 */
package com.braterio.pooplog2;

import android.annotation.TargetApi;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.Toolbar;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.readystatesoftware.systembartint.SystemBarTintManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class activity_settings extends android.support.v7.app.AppCompatActivity implements
        SettingsMasterAdapter.SettingsCallback,
        SettingsDetailsFragment.SettingsDetailsCallback,
        SettingsMasterFragment.SettingsMasterCallback,
        WorkerFragment.TaskCallbacks
{

    //references for debugging
    private String TAG = "activity_settings";

    /**
     * Set once in setupUI from whether the inflated layout contains detail_frame. True means
     * details open beside the list rather than replacing it in content_frame.
     */
    public boolean dualPane = false;


    //general
    private FragmentManager fragmentManager;
    /**
     * Each beginTransaction call overwrites this field, and a stored transaction is spent once it
     * is committed, so it is only meaningful between a begin and its commit.
     */
    private FragmentTransaction fragmentTransaction;  //one to rule them all


    /**
     * True when the dimension resource is_in_sw600dp is greater than zero; in this class it is
     * only logged.
     */
    private boolean isIn600dp = false;

    //variables
    private boolean[] flags = new boolean[4];
    /**
     * Created once in setupPrefs before anything else runs. Every setter below writes through
     * prefsEditor and calls commit(), which writes synchronously.
     */
    private SharedPreferences prefs = null;  //class - wide prefs object
    private SharedPreferences.Editor prefsEditor = null; //class - wide editor object

    private Resources resources = null;
    /**
     * These start as empty lists so they are non-null even if setupUI cannot load the string
     * arrays.
     */
    private List<String> rowItems = new ArrayList<String>();
    private List<String> rowSubitems = new ArrayList<String>();

    /**
     * Stays empty until setupUI loads it, and is shown as a toast when setting 32 clears the
     * passkey.
     */
    private String passkeyClearedMessage = "";

    //UI
    private Toolbar toolbar;
    private ImageView logoView;
    private TextView titleView;

    private LinearLayout defaultsParent;
    /**
     * In layouts without detail_frame, detailFrame stays null, and that null is what makes
     * dualPane false.
     */
    private LinearLayout contentFrame;
    private LinearLayout detailFrame;

    /**
     * Kept from onCreateOptionsMenu; the menu itself is left to the superclass.
     */
    private Menu optionsMenu;

    //  SETUP methods ----------------------

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // Prefs must come first: clearSettingsDetailsPrefs and trackScreen below use prefs and the
        // editor. setupUI must also run before the trackScreen choice, because it sets dualPane.
        setupPrefs();
        setupUI();

        // The returned instance is not kept here.
        PoopLogDatabase.getInstance(this);

        // A null bundle means a fresh start. On recreation the fragment manager restores the
        // master and details fragments itself, so nothing is added again.
        if (savedInstanceState == null)
        {
            AppLog.debug(TAG, "running onCreate(new)");

            // A fresh start wipes any detail-screen keys left in prefs by an earlier run.
            this.clearSettingsDetailsPrefs();

            fragmentManager = getSupportFragmentManager();
            fragmentTransaction = fragmentManager.beginTransaction();
            fragmentTransaction.setCustomAnimations(R.anim.enter, R.anim.exit, R.anim.pop_enter, R.anim.pop_exit);
            SettingsMasterFragment fragmentSettingsMaster = (SettingsMasterFragment) fragmentManager.findFragmentByTag("fragmentSettingsMaster");

            // An existing master fragment found by tag is reused; otherwise a new one is made.
            if (fragmentSettingsMaster == null || (!(fragmentSettingsMaster instanceof SettingsMasterFragment)))
            {
                fragmentSettingsMaster = new SettingsMasterFragment();
            }
            // The tag given here is the one every later lookup of the master fragment uses.
            fragmentTransaction.replace(R.id.content_frame, fragmentSettingsMaster, "fragmentSettingsMaster");
            fragmentTransaction.commit();

            // The screen id depends on the layout: 53 for two panes, 51 for single pane in
            // portrait, 52 for single pane in landscape. trackScreen sends nothing unless
            // analytics is enabled.
            if (dualPane)
            {
                trackScreen(53);
            }
            else
            {
                if (isPortrait())
                {
                    trackScreen(51);
                }
                else
                {
                    trackScreen(52);
                }
            }
        }
        else
        {
            AppLog.debug(TAG, "running onCreate(old)");
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        AppLog.debug(TAG, "running onCreateOptionsMenu()");

        optionsMenu = menu;

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
        AppLog.debug(TAG, "running onDestroy()");
        // Clears the same detail-state keys as a fresh onCreate, so a finished instance leaves
        // none behind.
        clearSettingsDetailsPrefs();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {

        fragmentManager = getSupportFragmentManager();

        AppLog.info(TAG, "BUTTON INTERCEPTED: KEY CODE: " + keyCode + "; KEY REPEAT: " + event.getRepeatCount());

        // Only the first back press is handled here; auto-repeat events (repeat count above 0) and
        // other keys go straight to the superclass.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && event.getRepeatCount() == 0)
        {
            AppLog.debug(TAG, "BACK BUTTON INTERCEPTED");

            SettingsDetailsFragment fragmentSettingsDetails = (SettingsDetailsFragment) fragmentManager.findFragmentByTag("fragmentSettingsDetails");

            // When details are visible, back closes them and consumes the event, keeping the
            // activity open.
            if ((fragmentSettingsDetails != null) && (fragmentSettingsDetails.isVisible()))
            {
                AppLog.debug(TAG + " BACK", "third condition HYBRID");
                this.cleanupSettingsDetails();
                return true;
            }
            else
            {
                // After finish() the method still falls through to super.onKeyDown at the end.
                finish();
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {

        fragmentManager = getSupportFragmentManager();

        switch (item.getItemId())
        {
            // The home arrow follows the same rule as the back key, but always reports the item as
            // handled.
            case android.R.id.home:
                // What happens when BACK button (home button) is tapped
                SettingsDetailsFragment fragmentSettingsDetails = (SettingsDetailsFragment) fragmentManager.findFragmentByTag("fragmentSettingsDetails");

                if ((fragmentSettingsDetails != null) && (fragmentSettingsDetails.isVisible()))
                {
                    AppLog.debug(TAG + " BACK", "from homeAsUp");
                    this.cleanupSettingsDetails();
                }
                else
                {
                    finish();
                }
                return true;

            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onPause()
    {
        super.onPause();
        AppLog.debug(TAG, "running onPause()");
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState)
    {
        super.onPostCreate(savedInstanceState);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu)
    {
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        AppLog.debug(TAG, "running onResume()");
        boolean isPortrait = getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
        int orientation = getResources().getConfiguration().orientation;

        AppLog.debug(TAG, "running onResume(isDualPane: " + dualPane + "; isIn600dp: " + isIn600dp + "; isPortrait: " + isPortrait + "; orientation: " + orientation + ")");

        SettingsDetailsFragment fragmentSettingsDetails = (SettingsDetailsFragment) getSupportFragmentManager().findFragmentByTag("fragmentSettingsDetails");

        // edge case: phone rotated
        if (fragmentSettingsDetails != null && isPortrait && detailFrame == null && getSettingsDetailsContainer() != R.id.content_frame )
        {
            cleanupSettingsDetails();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);

        AppLog.debug(TAG,"onActivityResult(requestCode: " + requestCode + "; resultCode: " + resultCode + ")" );

        // Request code 1550 makes reloadList start task 1024, which refreshes the master fragment.
        // Any other request code returns without doing anything.
        switch (requestCode){
            case 1550:
                AppLog.error(TAG, " onActivityResult received from KEY_RESULT_RESTORE_DATA");
                this.reloadList();
                break;
            default:
                return;
        }

    }

    @Override
    public void onConfigurationChanged(Configuration newConfig)
    {
        super.onConfigurationChanged(newConfig);
    }


/*  --------------------- SETUP ---------------------  */

    private void setupPrefs()
    {
        AppLog.debug(TAG,  "running setupPrefs()");
        // Every method in this class reads and writes this same private preferences file.
        prefs = getSharedPreferences("PoopLogPrefs", MODE_PRIVATE);
        prefsEditor = prefs.edit();
    }


    private void setupUI()
    {
        AppLog.debug(TAG,  "running setupUI()");
        // The content view must be set before any findViewById call. The resource system picks the
        // layout variant, and only some variants contain detail_frame.
        setContentView(R.layout.activity_settings);

        resources = getResources();
        if (resources != null)
        {
            rowItems = Arrays.asList(resources.getStringArray(R.array.settings_master_row_items));
            rowSubitems = Arrays.asList(resources.getStringArray(R.array.settings_master_row_subitems));
            passkeyClearedMessage = resources.getString(R.string.settings_passkey_cleared);
        }

        this.setupToolbar();

        //get broad-sweeping layout elements
        defaultsParent = (LinearLayout) findViewById(R.id.settings_defaults_parent);
        contentFrame = (LinearLayout) findViewById(R.id.content_frame);
        detailFrame = (LinearLayout) findViewById(R.id.detail_frame);

        // The two-pane decision rests only on whether the chosen layout contains detail_frame.
        dualPane = (detailFrame != null);
        Float checkValue = getResources().getDimension(R.dimen.is_in_sw600dp);

        // Any positive value of the dimension marks the 600dp bucket; a value of 0 leaves
        // isIn600dp false.
        if (checkValue > 0)
        {
            isIn600dp = true;
        }

        AppLog.debug(TAG, "isDualPane: " + ((dualPane) ? "true" : "false"));
        AppLog.debug(TAG, "isIn600dp(" + checkValue + "): " + ((isIn600dp) ? "true" : "false"));

        // This runs after setupToolbar because it adjusts the toolbar's margins.
        setupTranslucency();
    }

    private void  setupToolbar() {
        AppLog.verbose(TAG,  "setupToolbar() called with ");

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        logoView = (ImageView) toolbar.findViewById(R.id.toolbar_logo);
        // The logo is hidden and the text title replaces it.
        logoView.setVisibility(View.GONE);

        titleView = (TextView) toolbar.findViewById(R.id.toolbar_title);
        titleView.setText(R.string.title_settings);

        this.setSupportActionBar(toolbar);

        this.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        this.getSupportActionBar().setHomeButtonEnabled(true);

        // Same rule as the back key: visible details are closed, while hidden or absent details
        // finish the activity.
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                fragmentManager = getSupportFragmentManager();

                SettingsDetailsFragment fragmentSettingsDetails = (SettingsDetailsFragment) fragmentManager
                        .findFragmentByTag("fragmentSettingsDetails");

                if (fragmentSettingsDetails != null)
                {
                    if (fragmentSettingsDetails.isVisible())
                    {
                        AppLog.debug(TAG + " BACK", "from homeAsUp");
                        cleanupSettingsDetails();
                    }
                    else
                    {
                        finish();
                    }
                }
                else
                {
                    finish();
                }
            }
        });

        toolbar.setClickable(true);
    }

    // translucent status bar below Lollipop
    @TargetApi(19)
    private void setupTranslucency() {
        AppLog.debug(TAG,  "running setupTranslucency()");

        // The translucency code runs only between ICE_CREAM_SANDWICH and below LOLLIPOP; on
        // Lollipop and later the window is left unchanged.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP)
        {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH)
            {
                getWindow().setFlags(
                        WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS,
                        WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);

                // The tint manager paints darker_brown at full alpha behind the translucent status
                // bar.
                SystemBarTintManager tintManager = new SystemBarTintManager(this);

                if (tintManager != null)
                {
                    tintManager.setStatusBarTintEnabled(true);

                    tintManager.setStatusBarTintColor(getResources().getColor(R.color.darker_brown));
                    tintManager.setStatusBarAlpha(1.0f);

                    SystemBarTintManager.SystemBarConfig tintConfig = tintManager.getConfig();

                    AppLog.warn(TAG, "mToolbar is " + ((toolbar== null) ? "null" : "  not   null"));
                    AppLog.warn(TAG, "config is " + ((tintConfig == null) ? "null" : "  not   null"));


                    // The toolbar gets a top margin equal to the status bar inset so it sits below
                    // the translucent bar. The bottom margin is the bottom inset, and the side
                    // margins are zeroed on a copy of its current params.
                    if ((toolbar != null) && (tintConfig != null))
                    {
                        LinearLayout.LayoutParams toolbarLayoutParams = new LinearLayout.LayoutParams(toolbar.getLayoutParams());
                        toolbarLayoutParams.topMargin = tintConfig.getPixelInsetTop(false);
                        toolbarLayoutParams.bottomMargin = tintConfig.getPixelInsetBottom();
                        toolbarLayoutParams.rightMargin = 0;
                        toolbarLayoutParams.leftMargin = 0;

                        toolbar.setLayoutParams(toolbarLayoutParams);
                    }

                }
            }
        }
    }

    // END SETUP methods ----------------------



  /*---------------------- NAVIGATION methods  -----------------------*/

    @Override
    public Object getSetting(final String whichSetting)
    {
        AppLog.verbose(TAG,  "running getSettingPref(prefKey: " + whichSetting + ")");
        // Returns the stored int boxed as an Integer, or 0 when the key is missing.
        // SharedPreferences.getInt throws ClassCastException if the key holds another type.
        return prefs.getInt(whichSetting, 0);
    }

    @Override
    public void onSettingSelected(int whichSetting) {
        AppLog.debug(TAG, "running settingsMaster_onSettingSelected(entrymode: " + whichSetting + ")");

        // Setting 32 is handled here without any details screen: it closes open details, clears
        // the passkey, shows a toast, tracks screen 88 and restores single-pane padding. Every
        // other value opens details.
        boolean isMasterList = (whichSetting == 32);

        if (isMasterList) {
            this.cleanupSettingsDetails();

            switch (whichSetting){
                case 32:
                    // Storing an empty string makes isPasskeyEnabled report false, because its
                    // length of 0 is not 4.
                    setStringSetting("sSecurityPassKey", "");
                    MessageHelper.showToast(activity_settings.this, passkeyClearedMessage);

                    this.trackScreen(88);
                    break;
                default:
                    break;
            }

            this.resizeSettingsMasterPadding(false);
        }
        else
        {
            this.fragmentManager = getSupportFragmentManager();

            // Pending commits run first, so the tag lookup below sees fragments whose transactions
            // were committed asynchronously.
            this.fragmentManager.executePendingTransactions();

            SettingsDetailsFragment fragmentSettingsDetails =
                    (SettingsDetailsFragment) fragmentManager.findFragmentByTag("fragmentSettingsDetails");

            // The displayed flag is written as true before the fragment is added or updated.
            this.setSettingsDetailsVisibility(true);

            if (dualPane)
            {
                this.resizeSettingsMasterPadding(true);

                AppLog.debug(TAG, "fragmentSettingsDetails: " + "null: " + (fragmentSettingsDetails == null));
                // With no details yet, a new fragment is placed in detail_frame with the setting
                // as its argument. With an existing one, navigateTo switches it in place, with no
                // new transaction and no new back stack entry.
                if (fragmentSettingsDetails == null)
                {
                    this.fragmentTransaction = fragmentManager.beginTransaction();

                    fragmentSettingsDetails = new SettingsDetailsFragment();

                    // Adding to the back stack is what lets cleanupSettingsDetails() remove the
                    // details again by popping.
                    this.fragmentTransaction.addToBackStack("fragmentSettingsDetails");

                    Bundle args = new Bundle();
                    // The argument key matches one of the keys clearSettingsDetailsPrefs removes
                    // from prefs.
                    args.putInt("sSettingsDetailsEntryMode", whichSetting);

                    fragmentSettingsDetails.setArguments(args);

                    this.fragmentTransaction.replace(R.id.detail_frame, fragmentSettingsDetails, "fragmentSettingsDetails");            //    uses detailFrame becuase isDualPane
                    this.fragmentTransaction.commit();

                    //resize
                    LinearLayout.LayoutParams contentFrameLayoutParams = new LinearLayout.LayoutParams(
                            0,
                            LinearLayout.LayoutParams.MATCH_PARENT,
                            50.0f);
                    // Zero width with weight 50 on both frames splits the row in half.
                    // cleanupSettingsDetails later restores the content frame to full width with
                    // weight 100.
                    contentFrameLayoutParams.gravity = Gravity.LEFT;

                    contentFrame.setLayoutParams(contentFrameLayoutParams);

                    LinearLayout.LayoutParams detailFrameLayoutParams = new LinearLayout.LayoutParams(
                            0,
                            LinearLayout.LayoutParams.MATCH_PARENT,
                            50.0f);
                    detailFrameLayoutParams.gravity = Gravity.RIGHT;

                    detailFrame.setLayoutParams(detailFrameLayoutParams);
                    detailFrame.setVisibility(View.VISIBLE);

                    AppLog.debug(TAG, "added new settings details pane");
                }
                else if (fragmentSettingsDetails instanceof SettingsDetailsFragment)
                {
                    // The existing fragment is reused, so the back stack holds the single entry
                    // added when details were first opened.
                    fragmentSettingsDetails.navigateTo(whichSetting, true);

                    //resize
                    LinearLayout.LayoutParams contentFrameLayoutParams = new LinearLayout.LayoutParams(
                            0,
                            LinearLayout.LayoutParams.MATCH_PARENT,
                            50.0f);
                    contentFrameLayoutParams.gravity = Gravity.LEFT;

                    contentFrame.setLayoutParams(contentFrameLayoutParams);

                    LinearLayout.LayoutParams detailFrameLayoutParams = new LinearLayout.LayoutParams(
                            0,
                            LinearLayout.LayoutParams.MATCH_PARENT,
                            50.0f);
                    detailFrameLayoutParams.gravity = Gravity.RIGHT;

                    detailFrame.setLayoutParams(detailFrameLayoutParams);
                    detailFrame.setVisibility(View.VISIBLE);

                    AppLog.debug(TAG, "updated settings details pane");
                }
                else
                {
                    AppLog.warn(TAG, "WTF! should not happen, fragment__settings_details not an instance of fragmentSettingsDetails??");

                }
            }
            else
            {
                AppLog.debug(TAG, (fragmentSettingsDetails == null) ? "     FRAGMENT SETTINGS DETAILS IS NULL!" : "     FRAGMENT SETTINGS DETAILS IS NOT NULL!");

                // In single pane, an existing details fragment is first popped by
                // cleanupSettingsDetails, then the same instance gets new arguments and is added
                // again.
                if (fragmentSettingsDetails == null)
                {
                    fragmentSettingsDetails = new SettingsDetailsFragment();
                }
                else
                {
                    this.cleanupSettingsDetails();
                }

                this.fragmentTransaction = fragmentManager.beginTransaction();
                this.fragmentTransaction.addToBackStack("fragmentSettingsDetails");

                Bundle args = new Bundle();
                args.putInt("sSettingsDetailsEntryMode", whichSetting);

                fragmentSettingsDetails.setArguments(args);

                // The details replace the master fragment in content_frame, and the back stack
                // entry lets a later pop bring the master back.
                this.fragmentTransaction.replace(R.id.content_frame, fragmentSettingsDetails, "fragmentSettingsDetails");   //  uses content_frame because NOT isDualPane
                this.fragmentTransaction.commit();
            }
        }
    }

    /**
     * This delegates to the master fragment and does nothing when none is found by tag.
     */
    public void resizeSettingsMasterPadding(boolean forceDualPane)
    {
        AppLog.debug(TAG,  "running resizeSettingsMasterPadding(forceDual: " + forceDualPane + ")");

        fragmentManager = getSupportFragmentManager();

        SettingsMasterFragment fragmentSettingsMaster = (SettingsMasterFragment) fragmentManager
                .findFragmentByTag("fragmentSettingsMaster");

        if (fragmentSettingsMaster != null)
        {
            fragmentSettingsMaster.resizeSettingsMasterPadding(forceDualPane);
        }
    }

    /**
     * Shorthand for single-pane padding.
     */
    public void resetSettingsMasterPadding()
    {
        this.resizeSettingsMasterPadding(false);
    }

    /**
     * WORKER methods
     */

    public void cancelTask(int associatedTask)
    {
        AppLog.debug(TAG, "running cancelTask()");

        WorkerFragment fragmentWorker = (WorkerFragment) getSupportFragmentManager()
                .findFragmentByTag("fragmentWorker");

        // Every worker method finds the headless fragment by tag and adds it if missing, so all
        // tasks run through one retained WorkerFragment. Here and in trackScreen the add is
        // committed at once, so a worker call later in the same frame finds this instance; the
        // others commit asynchronously, but start the task on the instance right away.
        if (fragmentWorker == null)
        {
            fragmentWorker = new WorkerFragment();
            getSupportFragmentManager().beginTransaction().add(fragmentWorker, "fragmentWorker").commitNow();
        }

        // The worker receives the task id to cancel.
        fragmentWorker.cancelTask(associatedTask);
    }


    @Override
    public void onPreExecute(int associatedTask)
    {
        AppLog.debug(TAG, "ASYNC: onPreExecute()");
    }

    @Override
    public void onProgress(int index, int volume)
    {
        AppLog.debug(TAG, "onProgressUpdate(" + index + "%)");
    }

    @Override
    public void onPostExecute(final WorkerFragment.TaskResult result, final int associatedTask)
    {
        AppLog.debug(TAG, "ASYNC: onPostExecute()");

        fragmentManager = getSupportFragmentManager();

        SettingsMasterFragment fragmentSettingsMaster;
        SettingsDetailsFragment fragmentSettingsDetails;

        switch (associatedTask)
        {
            // Task 161 is the one resetDatabase starts. Details show the result if present, then
            // the master list is refreshed with its scroll reset, whether or not details exist.
            case 161:
                fragmentSettingsDetails = (SettingsDetailsFragment) fragmentManager.findFragmentByTag("fragmentSettingsDetails");

                if ((fragmentSettingsDetails != null) && (result != null))
                {
                    fragmentSettingsDetails.showResults(result, associatedTask);
                }

                this.updateSettingsMasterList(true);
                break;
            // Task 171 is the one backupData starts; only the details fragment receives its
            // result.
            case 171:
                fragmentSettingsDetails = (SettingsDetailsFragment) getSupportFragmentManager()
                        .findFragmentByTag("fragmentSettingsDetails");

                if ((fragmentSettingsDetails != null) && (result != null))
                {
                    fragmentSettingsDetails.showResults(result, associatedTask);
                }
                break;
            // Task 1024 is the one reloadList starts; its result goes to the master fragment.
            case 1024:
                fragmentSettingsMaster = (SettingsMasterFragment) fragmentManager.findFragmentByTag("fragmentSettingsMaster");

                if ((fragmentSettingsMaster != null) && (result != null))
                {
                    fragmentSettingsMaster.showResults(result, associatedTask);
                }
                break;
            // Task 906 is the one trackScreen starts. showResults copes with a null result itself.
            case 906:
                showResults(result, associatedTask);
                break;
            // Tasks 195 and 196, started by disableMedia and enableMedia, reach this default
            // branch and get no further handling.
            default:
                break;
        }
    }

    @Override
    public void setIntSetting(final String whichSetting, final int newInt)
    {
        AppLog.verbose(TAG,  "running setSettingPref(prefKey: " + whichSetting + "; prefValue: " + newInt + ")");
        // After the synchronous write, the master list is refreshed while keeping its scroll
        // position.
        prefsEditor.putInt(whichSetting, newInt).commit();

        this.refreshSettingsMaster();
    }

    @Override
    public void setBooleanSetting(final String whichSetting, final boolean newBoolean)
    {
        AppLog.verbose(TAG,  "running setSettingPref(prefKey: " + whichSetting + "; prefValue: " + newBoolean + ")");

        prefsEditor.putBoolean(whichSetting, newBoolean).commit();

        this.refreshSettingsMaster();
    }

    @Override
    public boolean setStringSetting(final String whichSetting, final String newString)
    {
        // the passkey is never written to the log
        AppLog.verbose(TAG,  "running setSettingPref(prefKey: " + whichSetting + "; prefValue: "
                + ("sSecurityPassKey".equalsIgnoreCase(whichSetting) ? "****" : newString) + ")");
        // commit() reports whether the write reached storage, and that result is returned to the
        // caller.
        boolean success = prefsEditor.putString(whichSetting, newString).commit();

        // Only a passkey change resets the list's scroll position; other strings keep it.
        boolean changePasskey = (whichSetting.equalsIgnoreCase("sSecurityPassKey"));
        this.updateSettingsMasterList(changePasskey);

        return success;
    }

    @Override
    public void setSettingsDetailsContainer(int newContainer)
    {
        AppLog.debug(TAG, "running setSettingsDetailsContainer(" + newContainer + ")");
        // Kept in prefs rather than a field, so the value survives recreation. onResume compares
        // it with content_frame.
        prefsEditor.putInt("settingsDetailsContainer", newContainer).commit();
    }

    public int getSettingsDetailsContainer()
    {
        AppLog.debug(TAG, "running getSettingsDetailsContainer()");
        // Returns -1 when nothing was stored or after clearSettingsDetailsPrefs ran.
        return prefs.getInt("settingsDetailsContainer", -1);
    }

    public void setSettingsDetailsVisibility(boolean newBoolean)
    {
        AppLog.verbose(TAG, "running setSettingsDetailsVisibility(" + newBoolean + ")");
        // onSettingSelected sets this to true, and clearSettingsDetailsPrefs removes it.
        prefsEditor.putBoolean("isSettingsDetailsFragmentDisplayed", newBoolean).commit();

    }

    /* ------ CLEANUP ------ */

    private void clearSettingsDetailsPrefs()
    {
        // All three detail-state keys are removed in a single commit.
        prefsEditor.remove("isSettingsDetailsFragmentDisplayed");
        prefsEditor.remove("sSettingsDetailsEntryMode");
        prefsEditor.remove("settingsDetailsContainer");

        prefsEditor.commit();
    }

    @Override
    public void backupData()
    {
        AppLog.debug(TAG, "running ASYNCbackupData()");
        WorkerFragment fragmentWorker = (WorkerFragment) getSupportFragmentManager()
                .findFragmentByTag("fragmentWorker");

        if (fragmentWorker == null)
        {
            fragmentWorker = new WorkerFragment();
            getSupportFragmentManager().beginTransaction().add(fragmentWorker, "fragmentWorker").commit();
        }

        // The result comes back as task 171 and goes to the details fragment.
        fragmentWorker.executeAsyncTask(171);
    }



    @Override
    public void reloadList()
    {
        AppLog.error( TAG, "running ASYNCgetNumberOfEntriesFromDB()");

        WorkerFragment fragmentWorker = (WorkerFragment) getSupportFragmentManager()
                .findFragmentByTag("fragmentWorker");

        if (fragmentWorker == null)
        {
            AppLog.debug(TAG, "fragmentWorker is " + ((fragmentWorker == null) ? "null" : "not null") + ")");

            fragmentWorker = new WorkerFragment();
            getSupportFragmentManager().beginTransaction().add(fragmentWorker, "fragmentWorker").commit();
        }

        // The result comes back as task 1024 and goes to the master fragment's showResults.
        fragmentWorker.executeAsyncTask(1024);
    }

    @Override
    public void resetDatabase()
    {
        AppLog.debug(TAG, "running ASYNCresetDB()");
        WorkerFragment fragmentWorker = (WorkerFragment) getSupportFragmentManager()
                .findFragmentByTag("fragmentWorker");

        if (fragmentWorker == null)
        {
            fragmentWorker = new WorkerFragment();
            getSupportFragmentManager().beginTransaction().add(fragmentWorker, "fragmentWorker").commit();
        }
        // The result comes back as task 161; details show it and the master list is refreshed and
        // scrolled back.
        fragmentWorker.executeAsyncTask(161);
    }


    private void showResults(WorkerFragment.TaskResult result, int associatedTask) {

        AppLog.verbose(TAG, "running showResults(TASK ID: " + associatedTask + ")");
        AppLog.verbose(TAG, "resultPair null? " + ((result == null) ? "true" : "false"));

        // The counter is read from prefs, so failures accumulate across runs; success leaves it as
        // it is. For example, a stored 9 plus one failure gives 10, which turns analytics off and
        // resets the counter to 0. A stored 3 plus one failure just saves 4.
        int failedHTTPRequests = 0;

        if (result != null) {
            switch (associatedTask) {
                case 906:
                    AppLog.debug(TAG, "    switched into FLAG_ASYNC_HTTP_ANALYTICS");
                    AppLog.debug(TAG, "    successful? " + result.success);

                    if (!result.success) {
                        failedHTTPRequests = prefs.getInt("iFailedHTTPRequests", 0);
                        failedHTTPRequests += 1;
                        AppLog.info(TAG, failedHTTPRequests + " failedHTTPRequests");

                        // too many failures: turn analytics off
                        if (failedHTTPRequests >= 10)
                        {
                            prefsEditor.putInt("iAnalytics", 0);
                            prefsEditor.putInt("iFailedHTTPRequests", 0);

                            prefsEditor.commit();
                        }
                        else
                        {
                            prefsEditor.putInt("iFailedHTTPRequests", failedHTTPRequests).commit();
                        }
                    }

                    break;
                default:
                    break;
            }
        }
    }

    private void updateSettingsMasterList(boolean resetListScrollPosition) {

        AppLog.debug(TAG, "running updateSettingsMasterList(resetlist: " + resetListScrollPosition + ")");

        SettingsMasterFragment fragmentSettingsMaster = (SettingsMasterFragment) getSupportFragmentManager()
                .findFragmentByTag("fragmentSettingsMaster");

        // A missing master fragment is only logged, and a hidden one is left as it is. Only a
        // visible master is refreshed, with its selection reset on request.
        if (fragmentSettingsMaster == null) {
            AppLog.error(TAG, "fragment_settings_master is null");
        } else if ((fragmentSettingsMaster != null) && (fragmentSettingsMaster.isVisible())) {
            fragmentSettingsMaster.refreshList();
            if (resetListScrollPosition) {
                fragmentSettingsMaster.resetListSelection();
            }
        }
    }

    private void refreshSettingsMaster()
    {
        this.updateSettingsMasterList(false);
    }


    public boolean isPortrait()
    {
        boolean isPortrait = this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;

        AppLog.debug(TAG, "running isPortrait(" + isPortrait + ")");

        return isPortrait;
    }

    // override of public method in interface
    @Override
    public boolean isDualPane()
    {
        AppLog.debug(TAG, "getSettingsDetailsContainer(): " + getSettingsDetailsContainer());
        AppLog.debug(TAG, "R.id.detail_frame: " + R.id.detail_frame);
        AppLog.debug(TAG, "isDualDetailsVisible: " + dualPane);

        SettingsDetailsFragment fragmentSettingsDetails  =
                (SettingsDetailsFragment) getSupportFragmentManager().findFragmentByTag("fragmentSettingsDetails");

        // True only when the details fragment exists, the layout has two panes, and those details
        // are visible.
        return (fragmentSettingsDetails != null)
                && (dualPane)
                && ((fragmentSettingsDetails != null) && (fragmentSettingsDetails.isVisible()));

    }

    // override of public method in interface
    @Override
    public boolean isSettingsMasterVisible()
    {
        SettingsMasterFragment fragmentSettingsMaster  =
                (SettingsMasterFragment) getSupportFragmentManager().findFragmentByTag("fragmentSettingsMaster");

        // True only when the master fragment exists and is visible.
        return (fragmentSettingsMaster != null) && ((fragmentSettingsMaster != null) && (fragmentSettingsMaster.isVisible()));

    }


    @Override
    public boolean isTwoPaneLayout()
    {
        // Reflects the layout alone, unlike isDualPane, which also requires visible details.
        return dualPane;
    }

    @Override
    public boolean isPasskeyEnabled()
    {
        String passkey = prefs.getString("sSecurityPassKey", "");
        // Only a passkey of exactly four characters counts as set; an empty or other-length value
        // does not.
        boolean passkeySet = (passkey.length() == 4);
        // the passkey is never written to the log
        AppLog.verbose(TAG,  "running isPasskeySet(" + passkeySet + ")");

        return passkeySet;
    }


    @Override
    public List<Boolean> getBooleanList()
    {
        // The list has 21 entries at indexes 0 to 20, and an entry's index is its only link to its
        // key. The first three default to true and the rest to false.
        List<Boolean> booleanList = new ArrayList<Boolean>();

        booleanList.add(0, prefs.getBoolean("bDefaultOptionsToDisplayType", true));
        booleanList.add(1, prefs.getBoolean("bDefaultOptionsToDisplayVolume", true));
        booleanList.add(2, prefs.getBoolean("bDefaultOptionsToDisplayDate", true));
        booleanList.add(3, prefs.getBoolean("bDefaultOptionsToDisplayNote", false));
        booleanList.add(4, prefs.getBoolean("bDefaultOptionsToDisplayPhoto", false));
        booleanList.add(5, prefs.getBoolean("bDefaultOptionsToDisplayLocation", false));
        booleanList.add(6, prefs.getBoolean("bDefaultOptionsToDisplayColor", false));
        booleanList.add(7, prefs.getBoolean("bDefaultOptionsToDisplayBlood", false));
        booleanList.add(8, prefs.getBoolean("bDefaultOptionsToDisplayMucus", false));
        booleanList.add(9, prefs.getBoolean("bDefaultOptionsToDisplayUrgency", false));
        booleanList.add(10, prefs.getBoolean("bDefaultOptionsToDisplayAccident", false));
        booleanList.add(11, prefs.getBoolean("bDefaultOptionsToDisplayEvacuation", false));
        booleanList.add(12, prefs.getBoolean("bDefaultOptionsToDisplayPain", false));
        booleanList.add(13, prefs.getBoolean("bDefaultOptionsToDisplayPriorDiscomfort", false));


        booleanList.add(14, prefs.getBoolean("bDefaultOptionsToDisplayMedication", false));
        booleanList.add(15, prefs.getBoolean("bDefaultOptionsToDisplayHeadache", false));
        booleanList.add(16, prefs.getBoolean("bDefaultOptionsToDisplayNausea", false));
        booleanList.add(17, prefs.getBoolean("bDefaultOptionsToDisplayFever", false));
        booleanList.add(18, prefs.getBoolean("bDefaultOptionsToDisplayBackache", false));
        booleanList.add(19, prefs.getBoolean("bDefaultOptionsToDisplayCramps", false));
        booleanList.add(20, prefs.getBoolean("bDefaultOptionsToDisplayCorn", false));



        return booleanList;
    }

    //  ANALYTICS
    @Override
    public void trackScreen(int screenId)
    {
        // Analytics runs only when iAnalytics is exactly 1. The default of 0 keeps it off until it
        // is enabled, and showResults sets it back to 0 after repeated failures.
        boolean analyticsEnabled = prefs.getInt("iAnalytics", 0) == 1;

        AppLog.info(TAG, "running ASYNCsubmitAnalytics(): eventId = [" + screenId + "]; analyticsEnabled = [" + analyticsEnabled + "]");

        if (analyticsEnabled)
        {
            WorkerFragment fragmentWorker = (WorkerFragment) getSupportFragmentManager()
                    .findFragmentByTag("fragmentWorker");

            if (fragmentWorker == null)
            {
                fragmentWorker = new WorkerFragment();
                getSupportFragmentManager().beginTransaction().add(fragmentWorker, "fragmentWorker").commitNow();
            }
            // The screen id is passed through as the task count. The result comes back as task 906
            // and is handled in showResults.
            fragmentWorker.executeAsyncTask(906, screenId);
        }
    }

    @Override
    public int getBackupCount()
    {
        AppLog.debug(TAG, "running getBackupFileCount()");
        // A new BackupManager is created on each call to count the backup files.
        return new BackupManager().countBackupFiles();
    }

    @Override
    public void cancelOperation()
    {
        AppLog.debug(TAG, "running killSettingsDetails()");
        // Cancelling from a fragment closes details the same way back does.
        this.cleanupSettingsDetails();
    }

    @Override
    public void disableMedia()
    {
        AppLog.debug(TAG, "running ASYNCcreateNoMedia()");
        WorkerFragment fragmentWorker = (WorkerFragment) getSupportFragmentManager().findFragmentByTag("fragmentWorker");

        if (fragmentWorker == null)
        {
            fragmentWorker = new WorkerFragment();
            getSupportFragmentManager().beginTransaction().add(fragmentWorker, "fragmentWorker").commit();
        }
        // The result comes back as task 195, which onPostExecute leaves to its default branch.
        fragmentWorker.executeAsyncTask(195);
    }

    @Override
    public void enableMedia()
    {
        AppLog.debug(TAG, "running ASYNCdeleteNoMedia()");
        WorkerFragment fragmentWorker = (WorkerFragment) getSupportFragmentManager().findFragmentByTag("fragmentWorker");

        if (fragmentWorker == null)
        {
            fragmentWorker = new WorkerFragment();
            getSupportFragmentManager().beginTransaction().add(fragmentWorker, "fragmentWorker").commit();
        }
        // The result comes back as task 196, which onPostExecute leaves to its default branch.
        fragmentWorker.executeAsyncTask(196);
    }


    @Override
    public void onCancelled(int associatedTask)
    {

        AppLog.debug(TAG, "ASYNC: onCancelled()");
    }

    private void cleanupSettingsDetails()
    {
        AppLog.debug(TAG, "running cleanupSettingsDetails()");

        fragmentManager = getSupportFragmentManager();

        SettingsDetailsFragment fragmentSettingsDetails = (SettingsDetailsFragment) fragmentManager
                .findFragmentByTag("fragmentSettingsDetails");

        if (fragmentSettingsDetails != null) {
            // The details' menu items are dropped and the options menu is rebuilt before the
            // fragment goes.
            fragmentSettingsDetails.setHasOptionsMenu(false);
            supportInvalidateOptionsMenu();

            // The pop runs synchronously and removes the top back stack entry, which holds the
            // details added with addToBackStack. In single pane this brings the master fragment
            // back into content_frame.
            fragmentManager.popBackStackImmediate();
            AppLog.info(TAG, "killed fragmentSettingsDetails1");
        }

        // In two panes, the content frame goes back to full width with weight 100, centred, and
        // the detail frame loses its views.
        if (dualPane)
        {
            if (contentFrame != null)
            {
                //resize
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT,
                        LinearLayout.LayoutParams.MATCH_PARENT,
                        100.0f);
                layoutParams.gravity = Gravity.CENTER;

                contentFrame.setLayoutParams(layoutParams);
            }

            if (detailFrame != null)
            {
                //destroy extra detail frame
                detailFrame.removeAllViews();
            }
        }

        // Closing details always restores single-pane padding and cancels task 171, the backup
        // task. cancelTask adds the worker with commitNow if none exists yet.
        this.resetSettingsMasterPadding();
        this.cancelTask(171);
    }


} // end main class
