/*
 * Lists backup files and shows a details pane for analyzing or restoring one, using a single-pane
 * or two-pane layout. onCreate loads shared prefs and builds the layout, where the presence of
 * detail_frame sets dualPane. On a fresh start it also places the list fragment in content_frame.
 * A clicked file opens a details fragment on the back stack: beside the list at equal widths in
 * dual pane, or in place of the list in single pane. Back, home-up and restore-cancel all close it
 * through cleanupSettingsRestoreDataDetails. Long work runs on a headless WorkerFragment tagged
 * "fragmentWorker", and onPostExecute routes each result to the list or details fragment by task
 * id.
 */
package com.braterio.pooplog2;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.Toolbar;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

public class activity_settings_restore_data extends android.support.v7.app.AppCompatActivity
        implements RestoreDataDetailsFragment.RestoreDataDetailsCallback, RestoreDataListFragment.RestoreDataListCallback,
        WorkerFragment.TaskCallbacks {
    //CLASS VARIABLE
    private String logTag = "activity_settings_restore_data";

    //ACTIVITY VARIABLE
    public boolean dualPane = false;
    /**
     * Set once in setupUI from a dimension resource; it only feeds isWideLayout and logging.
     */
    @SuppressWarnings("FieldCanBeLocal")
    private boolean is600dp = false;

    //FRAGMENT VARIABLES
    private FragmentManager fragmentManager;
    /**
     * Holds whichever transaction was begun last; every use begins a fresh one before committing.
     */
    private FragmentTransaction fragmentTransaction;

    //LAYOUT VARIABLES
    private TextView titleView;
    private Toolbar toolbar;
    private Menu menu;

    /**
     * Both stay null until setupPrefs runs in onCreate, so every pref read or write here depends
     * on onCreate having run first.
     */
    private SharedPreferences prefs = null;
    private SharedPreferences.Editor prefsEditor = null;

    /**
     * detailFrame is null in the single-pane layout, and the code tells the two layouts apart by
     * that null.
     */
    private LinearLayout detailFrame;
    private LinearLayout contentFrame;
    private LinearLayout parentLayout;

    private Resources resources = null;

    /**
     * Commits at once, because onResume reads this id back to decide whether an open details pane
     * must close after a layout change.
     */
    @Override
    public void setContainerId(int id) {
        AppLog.debug(logTag, "running setSettingsRestoreDataDetailsContainer(" + id + ")");
        prefsEditor.putInt("settingsRestoreDataDetailsContainer", id).commit();
    }

    @Override
    public boolean isDualPane() {
        AppLog.debug(logTag, "running isDual(" + dualPane + ")");
        return dualPane;
    }

    /**
     * True only in the two-pane layout with the details fragment added and visible; the log calls
     * have no effect on the result.
     */
    @Override
    public boolean isDualPaneMode() {
        AppLog.debug(logTag, "getSettingsRestoreDataDetailsContainer(): "
                + getSettingsRestoreDataDetailsContainer());
        AppLog.debug(logTag, "R.id.detail_frame: " + R.id.detail_frame);
        AppLog.debug(logTag, "isDualDetailsVisible: " + dualPane);

        RestoreDataDetailsFragment frag = (RestoreDataDetailsFragment) getSupportFragmentManager().findFragmentByTag(
                "fragmentSettingsRestoreDataDetails");

        return frag != null && dualPane && frag != null && frag.isVisible();
    }

    /**
     * Also false when the list fragment is added but hidden, since isVisible must be true as well.
     */
    @Override
    public boolean isWideLayout() {
        RestoreDataListFragment frag = (RestoreDataListFragment) getSupportFragmentManager().findFragmentByTag(
                "fragmentSettingsRestoreDataList");

        // This is false below sw600dp and when the list fragment has not been added yet.
        return is600dp && frag != null && frag != null && frag.isVisible();
    }

    //LAYOUT METHODS
    private void setupUI() {
        AppLog.debug(logTag, "running setupUI()");

        // Must come before every findViewById call; the resource system picks the layout variant
        // here, and that variant decides whether detail_frame exists.
        setContentView(R.layout.activity_settings_restore_data);

        resources = getResources();

        // Runs after setContentView, because the toolbar is looked up in the inflated layout.
        setupToolbar();

        parentLayout = (LinearLayout) findViewById(R.id.settings_restore_data_parent);

        contentFrame = (LinearLayout) findViewById(R.id.content_frame);
        detailFrame = (LinearLayout) findViewById(R.id.detail_frame);
        // the detail frame only exists in the dual pane layout
        dualPane = detailFrame != null;

        // getDimension returns pixels as a float, and any positive value marks the sw600dp case; a
        // value of 0 leaves is600dp false.
        Float inSw600dp = getResources().getDimension(R.dimen.is_in_sw600dp);

        if (inSw600dp > 0) {
            is600dp = true;
        }

        AppLog.debug(logTag, "isDualPane: " + (dualPane ? "true" : "false"));
        AppLog.debug(logTag, "isIn600dp(" + inSw600dp + "): " + (is600dp ? "true" : "false"));

        // Runs last because it changes the margins of the toolbar that setupToolbar just found.
        setupTranslucency();
    }

    private void setupToolbar() {
        AppLog.verbose(this.logTag, "setupToolbar() called with ");

        toolbar = (Toolbar) findViewById(R.id.toolbar);

        titleView = (TextView) toolbar.findViewById(R.id.toolbar_title);
        titleView.setText(R.string.title_settings_restore_data);

        // The toolbar must be installed before the calls on getSupportActionBar() that follow, so the same instance
        // is used.
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);

        // Makes the same choice as the home menu item and the back key: if the details fragment is
        // visible, close it; if it is missing or only added but hidden, leave the screen.
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                fragmentManager = getSupportFragmentManager();

                RestoreDataDetailsFragment detailsFrag = (RestoreDataDetailsFragment) getSupportFragmentManager().findFragmentByTag(
                        "fragmentSettingsRestoreDataDetails");

                if (detailsFrag != null) {
                    if (detailsFrag.isVisible()) {
                        AppLog.debug(logTag + " BACK", "from homeAsUp");
                        cleanupSettingsRestoreDataDetails();
                    } else {
                        finish();
                    }
                } else {
                    finish();
                }
            }
        });

        toolbar.setClickable(true);
    }

    /**
     * Order matters: the options menu is turned off and refreshed, then the details back stack
     * entry is popped, then the frames are resized and the list padding reset.
     */
    private void cleanupSettingsRestoreDataDetails() {
        AppLog.debug(this.logTag, "running cleanupSettingsRestoreDataDetails()");

        fragmentManager = getSupportFragmentManager();
        RestoreDataDetailsFragment fragment = (RestoreDataDetailsFragment) fragmentManager.findFragmentByTag(
                "fragmentSettingsRestoreDataDetails");

        if (fragment != null) {
            fragment.setHasOptionsMenu(false);
            supportInvalidateOptionsMenu();
            // popBackStackImmediate runs at once, so the details fragment is gone before the
            // frames below are resized; it pops the top entry, which is the details transaction
            // added in onBackupFileClicked.
            fragmentManager.popBackStackImmediate();

            AppLog.info(this.logTag, "killed fragmentSettingsRestoreDataDetails1");
        }

        if (dualPane) {
            if (contentFrame != null) {
                // Full width and height with weight 100 lets the list fill the row again once the
                // detail frame is emptied.
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                                                                                 ViewGroup.LayoutParams.MATCH_PARENT,
                                                                                 100.0f
                );
                params.gravity = Gravity.CENTER;

                contentFrame.setLayoutParams(params);
            }

            if (detailFrame != null) {
                detailFrame.removeAllViews();
            }
        }

        resetListviewsPadding();
    }

    /**
     * Hands the padding change to the list fragment and does nothing if the list is not added;
     * true is passed when a details pane opens, false on reset.
     */
    public void resizeListviewsPadding(boolean forceDual) {
        AppLog.debug(logTag, "running resizeSettingsRestoreDataListviewsPadding(forceDual: " + forceDual + ")");

        fragmentManager = getSupportFragmentManager();
        RestoreDataListFragment fragment = (RestoreDataListFragment) fragmentManager.findFragmentByTag(
                "fragmentSettingsRestoreDataList");

        if (fragment != null) {
            fragment.resizeListPadding(forceDual);
        }
    }

    @TargetApi(Build.VERSION_CODES.KITKAT)
    private void setupTranslucency() {
        AppLog.debug(logTag, "running setupTranslucency()");

        int sdkCurrent = Build.VERSION.SDK_INT;

        // Runs only from API 14 up to but not including API 21; Lollipop and later skip the
        // translucent status bar and tint.
        if (sdkCurrent < Build.VERSION_CODES.LOLLIPOP && sdkCurrent >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS,
                                 WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS
            );

            // The SystemBarTint library draws a colored view behind the translucent status bar,
            // and its config supplies the insets used below.
            com.readystatesoftware.systembartint.SystemBarTintManager tintManager = new com.readystatesoftware.systembartint.SystemBarTintManager(this);

            if (tintManager != null) {
                tintManager.setStatusBarTintEnabled(true);

                // set a custom tint color
                tintManager.setStatusBarTintColor(getResources().getColor(R.color.darker_brown));

                // An alpha of 1 makes the tint fully opaque over the status bar area.
                tintManager.setStatusBarAlpha(1f);
                com.readystatesoftware.systembartint.SystemBarTintManager.SystemBarConfig config = tintManager.getConfig();

                AppLog.warn(logTag, "mToolbar is " + (toolbar == null ? "null" : "  not   null"));
                AppLog.warn(logTag, "config is " + (config == null ? "null" : "  not   null"));

                // The toolbar is pushed down by the value config.getPixelInsetTop(false) returns and given
                // config.getPixelInsetBottom() as its bottom margin. Side margins are zeroed.
                if (toolbar != null && config != null) {
                    // move the toolbar out from under the translucent status bar
                    LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(toolbar.getLayoutParams());
                    layoutParams.topMargin = config.getPixelInsetTop(false);
                    layoutParams.bottomMargin = config.getPixelInsetBottom();
                    layoutParams.rightMargin = 0;
                    layoutParams.leftMargin = 0;
                    toolbar.setLayoutParams(layoutParams);

                }
            }
        }
    }

    //PREF METHODS
    private void setupPrefs() {
        AppLog.debug(logTag, "running setupPrefs()");

        // Every pref this screen reads or writes lives in this one private file, so the editor
        // below writes to it too.
        prefs = getSharedPreferences("PoopLogPrefs", Activity.MODE_PRIVATE);
        prefsEditor = prefs.edit();
    }

    /**
     * Removes the saved details state in a single commit. Afterwards
     * getSettingsRestoreDataDetailsContainer returns -1 until setContainerId runs again.
     */
    private void clearDetailsPrefs() {
        prefsEditor.remove("isSettingsRestoreDataDetailsFragmentDisplayed");
        prefsEditor.remove("sSettingsRestoreDataDetailsEntryMode");
        prefsEditor.remove("settingsRestoreDataDetailsContainer");

        prefsEditor.commit();
    }

    //ACTIVITY METHODS
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        AppLog.debug(logTag, "onActivityResult(requestCode: " + requestCode + "; resultCode: " + resultCode + ")");

    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Prefs are loaded first, so clearDetailsPrefs and any fragment callback that reads prefs
        // find them ready.
        setupPrefs();
        setupUI();

        PoopLogDatabase.getInstance(this);

        fragmentManager = getSupportFragmentManager();
        // savedInstanceState is null only on a fresh start. When the activity is recreated, the
        // framework restores the fragments itself, and adding the list again would place a second
        // copy.
        if (savedInstanceState == null) {
            AppLog.debug(logTag, "running onCreate(new)");

            clearDetailsPrefs();
            RestoreDataListFragment fragment;
            fragmentManager = getSupportFragmentManager();

            fragmentTransaction = fragmentManager.beginTransaction();
            // The four animations are for enter, exit, pop-enter and pop-exit, in that order.
            fragmentTransaction.setCustomAnimations(R.anim.enter, R.anim.exit, R.anim.pop_enter, R.anim.pop_exit);

            // Reuses a list fragment found by its tag, or creates one, and the replace puts it in
            // content_frame under that same tag.
            fragment = (RestoreDataListFragment) fragmentManager.findFragmentByTag("fragmentSettingsRestoreDataList");
            if (fragment == null || !(fragment instanceof RestoreDataListFragment)) {
                fragment = new RestoreDataListFragment();
            }

            fragmentTransaction.replace(R.id.content_frame, fragment, "fragmentSettingsRestoreDataList");
            fragmentTransaction.commit();
        } else {
            AppLog.debug(logTag, "running onCreate(old)");
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        AppLog.debug(this.logTag, "running onCreateOptionsMenu()");

        this.menu = menu;

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        fragmentManager = getSupportFragmentManager();
        AppLog.info(this.logTag, "BUTTON INTERCEPTED: KEY CODE: " + keyCode + "; KEY REPEAT: " + event.getRepeatCount());

        // A repeat count of 0 limits this to the first press, so holding back does not run it over
        // and over.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            AppLog.debug(this.logTag, "BACK BUTTON INTERCEPTED");

            RestoreDataDetailsFragment detailsFrag = (RestoreDataDetailsFragment) fragmentManager.findFragmentByTag(
                    "fragmentSettingsRestoreDataDetails");

            if (detailsFrag != null && detailsFrag.isVisible()) {
                AppLog.debug(this.logTag + " BACK", "third condition HYBRID");

                cleanupSettingsRestoreDataDetails();
                // super.onKeyDown is skipped on this path, so the default back handling does not
                // start for this press and only the details pane closes.
                return false;
            } else {
                // With no visible details fragment, the screen closes, and the key still passes to
                // super below.
                finish();
            }
        }

        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean itemHandled;

        switch (item.getItemId()) {
            // Same rule as the toolbar navigation listener: a visible details pane closes, and
            // otherwise the activity finishes.
            case android.R.id.home:
                RestoreDataDetailsFragment frag = (RestoreDataDetailsFragment) getSupportFragmentManager().findFragmentByTag(
                        "fragmentSettingsRestoreDataDetails");

                if (frag != null && frag.isVisible()) {
                    AppLog.debug(this.logTag + " BACK", "from homeAsUp");

                    cleanupSettingsRestoreDataDetails();
                } else {
                    finish();
                }

                itemHandled = true;
                break;

            default:
                // Any other item goes to the framework's default handling, and its result is
                // returned unchanged.
                itemHandled = super.onOptionsItemSelected(item);
                break;
        }

        return itemHandled;
    }

    @Override
    public void onPause() {
        super.onPause();
        AppLog.debug(this.logTag, "running onPause()");
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    protected void onResume() {
        super.onResume();
        AppLog.debug(this.logTag, "running onResume()");

        int orientationNew = getResources().getConfiguration().orientation;
        int orientationPortrait = Configuration.ORIENTATION_PORTRAIT;

        // Portrait is judged only from the current configuration's orientation.
        boolean isPhonePortrait = orientationNew == orientationPortrait;

        AppLog.debug(logTag, "running onResume(isDualPane: " + dualPane +
                         "; isIn600dp: " + is600dp +
                         "; isPortrait: " + isPhonePortrait +
                         "; orientation: " + orientationNew + ")");

        RestoreDataDetailsFragment fragEntry = (RestoreDataDetailsFragment) getSupportFragmentManager().findFragmentByTag(
                "fragmentSettingsRestoreDataDetails");
        // True whenever the details fragment is added, whether or not it is shown.
        boolean isDetailsVisible = fragEntry != null;

        if (isDetailsVisible) {
            // Closes details in portrait single pane unless the saved container is content_frame.
            // If details were opened beside the list and the screen turns to a portrait
            // single-pane layout, detailFrame is null. The saved id is then not content_frame, so
            // the pane closes; a cleared id of -1 closes it as well.
            if (isPhonePortrait && detailFrame == null &&
                    getSettingsRestoreDataDetailsContainer() != R.id.content_frame) {
                cleanupSettingsRestoreDataDetails();
            }
        }
    }

    //ASYNC METHODS
    @Override
    public void onPreExecute(int TASK_ID) {
        AppLog.debug(this.logTag, "ASYNC: onPreExecute()");
    }

    @Override
    public void onProgress(int percentComplete, int containerId) {
        AppLog.debug(this.logTag, "onProgressUpdate(" + percentComplete + "%)");
    }

    @Override
    public void onCancelled(int TASK_ID) {
        AppLog.debug(this.logTag, "ASYNC: onCancelled()");
    }


    /**
     * A result is dropped when it is null or the target fragment is not found, and task ids not
     * listed below do nothing.
     */
    @Override
    public void onPostExecute(WorkerFragment.TaskResult resultPair, int TASK_ID) {
        AppLog.debug(this.logTag, "ASYNC: onPostExecute()");

        Fragment fragment;

        // Task ids tie each result to the caller that started it: 185 from onListEmpty, 191 from
        // analyzeBackupFile, 193 from restoreBackupFile and 906 from trackScreen. Unknown ids are
        // ignored.
        switch (TASK_ID) {
            case 185: // get backup files
                //pass resultPair to Data List fragment
                fragment = getSupportFragmentManager().findFragmentByTag("fragmentSettingsRestoreDataList");

                if (fragment != null && resultPair != null) {
                    ((RestoreDataListFragment) fragment).showResults(resultPair, TASK_ID);
                }

                break;
            case 191: // analyze backup file
                //pass resultPair to Details fragment
                fragment = getSupportFragmentManager().findFragmentByTag("fragmentSettingsRestoreDataDetails");

                if (fragment != null && resultPair != null) {
                    ((RestoreDataDetailsFragment) fragment).showResults(resultPair, TASK_ID);
                }

                break;
            case 193: // restore backup file
                fragment = getSupportFragmentManager().findFragmentByTag("fragmentSettingsRestoreDataDetails");

                if (fragment != null && resultPair != null) {
                    ((RestoreDataDetailsFragment) fragment).showResults(resultPair, TASK_ID);
                }

                break;
            case 906: // analytics request
                showResults(resultPair, TASK_ID);
                break;
        }
    }

    /**
     * Only the analytics task is handled here, and only a failed result changes prefs.
     */
    private void showResults(WorkerFragment.TaskResult resultPair, int TASK_ID) {
        AppLog.debug(logTag, "running showResults(TASK ID: " + TASK_ID + ")");
        AppLog.debug(logTag, "resultPair null? " + (resultPair == null ? "true" : "false"));

        if (resultPair != null) {
            switch (TASK_ID) {
                case 906:
                    AppLog.debug(logTag, "    switched into FLAG_ASYNC_HTTP_ANALYTICS");

                    AppLog.debug(logTag, "    successful? " + resultPair.success);

                    if (!resultPair.success) {
                        // Failures build up across calls and are never reset on success, only when
                        // the limit trips.
                        final int failedHTTPRequests = prefs.getInt("iFailedHTTPRequests", 0) + 1;

                        AppLog.info(logTag, failedHTTPRequests + " failedHTTPRequests");

                        // too many failures: turn analytics off
                        if (failedHTTPRequests >= 10) {
                            prefsEditor.putInt("iAnalytics", 0);
                            prefsEditor.putInt("iFailedHTTPRequests", 0);

                            prefsEditor.commit();
                        } else {
                            prefsEditor.putInt("iFailedHTTPRequests", failedHTTPRequests).commit();
                        }
                    }
                    break;
            }
        }
    }

    //ASYNCTASK CALLER METHODS
    @Override
    public void trackScreen(int eventId) {
        // Analytics is on only when iAnalytics is exactly 1; a missing key reads as 0, so it is
        // off by default.
        boolean analyticsEnabled = prefs.getInt("iAnalytics", 0) == 1;
        AppLog.info(logTag, "running ASYNCsubmitAnalytics(): eventId = [" + eventId + "]; analyticsEnabled = ["
                         + analyticsEnabled + "]");

        if (analyticsEnabled) {
            // The headless worker is found by tag or added without a view, and later calls reuse
            // the same instance.
            WorkerFragment fragmentWorker = (WorkerFragment) getSupportFragmentManager().findFragmentByTag("fragmentWorker");

            if (fragmentWorker == null) {
                /* add the fragment */
                fragmentWorker = new WorkerFragment();
                getSupportFragmentManager().beginTransaction().add(fragmentWorker, "fragmentWorker").commit();
            }

            fragmentWorker.executeAsyncTask(906, eventId);
        }
    }

    //FRAGMENT INTERFACE METHODS
    @Override
    public void onListEmpty() {
        AppLog.debug(this.logTag, "running ASYNCgetBackupFiles()");
        WorkerFragment fragmentWorker = (WorkerFragment) getSupportFragmentManager().findFragmentByTag("fragmentWorker");

        if (fragmentWorker == null) {
            /* add the fragment */
            fragmentWorker = new WorkerFragment();
            getSupportFragmentManager().beginTransaction().add(fragmentWorker, "fragmentWorker").commit();
        }

        fragmentWorker.executeAsyncTask(185);
    }

    @Override
    public void analyzeBackupFile(String sBackupFile) {
        AppLog.debug(this.logTag, "running ASYNCanalyzeBackupFile(filename: " + sBackupFile + ")");
        WorkerFragment fragmentWorker = (WorkerFragment) getSupportFragmentManager().findFragmentByTag("fragmentWorker");

        if (fragmentWorker == null) {
            /* add the fragment */
            fragmentWorker = new WorkerFragment();
            getSupportFragmentManager().beginTransaction().add(fragmentWorker, "fragmentWorker").commit();
        }

        fragmentWorker.executeAsyncTask(191, sBackupFile);
    }

    @Override
    public void restoreBackupFile(String sBackupFile) {
        //start asyncrestorebackupfile
        AppLog.debug(this.logTag, "running ASYNCrestoreFromBackupFile(filename: " + sBackupFile + ")");
        WorkerFragment fragmentWorker = (WorkerFragment) getSupportFragmentManager().findFragmentByTag("fragmentWorker");

        if (fragmentWorker == null) {
            /* add the fragment */
            fragmentWorker = new WorkerFragment();
            getSupportFragmentManager().beginTransaction().add(fragmentWorker, "fragmentWorker").commit();
        }

        fragmentWorker.executeAsyncTask(193, sBackupFile);
    }

    @Override
    public void onBackupFileClicked(String sFileName) {
        AppLog.debug(this.logTag,
                 "running onclickFile(sBackupFileName:" + sFileName + ", Dual Pane Mode: " + dualPane + ")");

        // Uses the fragmentManager field, which onCreate sets before any click can arrive.
        RestoreDataDetailsFragment fragment = (RestoreDataDetailsFragment) fragmentManager.findFragmentByTag(
                "fragmentSettingsRestoreDataDetails");

        if (dualPane) {
            // The list padding is switched to the two-pane layout before the details pane appears.
            resizeListviewsPadding(true);

            AppLog.debug(this.logTag, "fragmentSettingsRestoreDataDetails: null: " + (fragment == null));

            if (fragment == null) {
                //start new fragment
                fragmentManager = getSupportFragmentManager();
                fragmentTransaction = fragmentManager.beginTransaction();

                fragment = new RestoreDataDetailsFragment();
                // The back stack entry is what cleanupSettingsRestoreDataDetails pops, which
                // restores the frame's earlier content.
                fragmentTransaction.addToBackStack("fragmentSettingsRestoreDataDetails");

                Bundle args = new Bundle();
                // The file name reaches the details fragment only through this argument bundle.
                args.putString("sSettingsRestoreDataFileName", sFileName);
                fragment.setArguments(args);

                fragmentTransaction.replace(R.id.detail_frame, fragment, "fragmentSettingsRestoreDataDetails");
                fragmentTransaction.commit();

                //resize layout params
                LinearLayout.LayoutParams paramsCal = new LinearLayout.LayoutParams(0,
                                                                                    ViewGroup.LayoutParams.MATCH_PARENT, 50.0f
                );
                // Both frames get width 0 with weight 50, so the row is split by weight alone: 50
                // / (50 + 50) gives each pane half.
                paramsCal.gravity = Gravity.LEFT;

                contentFrame.setLayoutParams(paramsCal);

                paramsCal = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 50.0f);
                paramsCal.gravity = Gravity.RIGHT;

                detailFrame.setLayoutParams(paramsCal);
                detailFrame.setVisibility(View.VISIBLE);

                AppLog.debug(this.logTag, "added new details pane");
            } else {
                AppLog.debug(this.logTag, "updating details pane");

                if (fragment instanceof RestoreDataDetailsFragment) {
                    // Reusing the open fragment avoids adding another back stack entry for each
                    // clicked file.
                    fragment.startAnalysis(sFileName, true);

                    //resize layout params
                    LinearLayout.LayoutParams paramsCal = new LinearLayout.LayoutParams(0,
                                                                                        ViewGroup.LayoutParams.MATCH_PARENT, 50.0f
                    );
                    paramsCal.gravity = Gravity.LEFT;

                    contentFrame.setLayoutParams(paramsCal);

                    paramsCal = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 50.0f);
                    paramsCal.gravity = Gravity.RIGHT;

                    detailFrame.setLayoutParams(paramsCal);
                    detailFrame.setVisibility(View.VISIBLE);
                }
            }
        } else {
            AppLog.debug(this.logTag, (fragment == null ?
                    "single view:" + "     FRAGMENT SETTINGS RESTORE DATA DETAILS IS NULL!" :
                    "     FRAGMENT SETTINGS RESTORE DATA DETAILS IS NOT NULL!"));

            if (fragment == null) {
                fragment = new RestoreDataDetailsFragment();
            } else {
                // Popping the existing pane first keeps a single details entry on the back stack
                // before the new replace.
                cleanupSettingsRestoreDataDetails();
            }

            fragmentManager = getSupportFragmentManager();
            fragmentTransaction = fragmentManager.beginTransaction();

            fragmentTransaction.addToBackStack("fragmentSettingsRestoreDataDetails");

            Bundle args = new Bundle();
            args.putString("sSettingsRestoreDataFileName", sFileName);
            fragment.setArguments(args);

            // The list is swapped out of content_frame until the back stack entry is popped.
            fragmentTransaction.replace(R.id.content_frame, fragment, "fragmentSettingsRestoreDataDetails");
            fragmentTransaction.commit();
        }
    }

    @Override
    public void onRestoreCancelled() {
        AppLog.debug(this.logTag, "running killSettingsRestoreDataDetails()");

        cleanupSettingsRestoreDataDetails();
    }


    /**
     * Puts the list padding back to its single-pane form.
     */
    public void resetListviewsPadding() {
        resizeListviewsPadding(false);
    }

    public int getSettingsRestoreDataDetailsContainer() {
        AppLog.debug(this.logTag, "running getSettingsRestoreDataDetailsContainer()");

        // Returns -1 when the id was never stored or clearDetailsPrefs removed it.
        return prefs.getInt("settingsRestoreDataDetailsContainer", -1);
    }
}
