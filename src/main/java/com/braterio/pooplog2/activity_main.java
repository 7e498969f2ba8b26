/*
 * Runs the main screen: a navigation drawer over one content frame, plus a second detail frame on
 * layouts that define one. Drawer choices become page numbers for selectItem. That method either
 * starts the entry or settings activity for a result, or it replaces content_frame with a tagged
 * fragment and removes the other page fragments by tag. All database and network work goes through
 * one headless WorkerFragment tagged "fragmentWorker", started with a numeric task id.
 * onPostExecute then sends each result, by that id, to the fragment that asked or to showResults
 * here. Record count, detail-pane state and entry-editing keys live in "PoopLogPrefs", so
 * setupPrefs must run before anything that reads them.
 */
package com.braterio.pooplog2;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.support.design.widget.NavigationView;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.readystatesoftware.systembartint.SystemBarTintManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;

import java.io.File;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

/**
 * Acts as the single callback target for every fragment and dialog named here. Fragments never
 * reach each other; they call back into this activity, which runs the fragment transaction, starts
 * the worker task or reads the shared preferences for them.
 */
public class activity_main extends AppCompatActivity
        implements AboutFragment.AboutCallback, DetailsFragment.Callback,
        DetailsPagerFragment.DetailsPagerCallback, HelpFragment.HelpCallback,
        HistoryCalendarFragment.HistoryCallback, HistoryFragment.HistoryCallback,
        OverviewFragment.OverviewCallback, PlaceholderFragment.PlaceholderCallback,
        ReportsFragment.ReportsCallback, TrendsFragment.TrendsCallback, WorkerFragment.TaskCallbacks,
        ConfirmDeleteDialog.DeleteConfirmListener, ShareDialog.ShareListener {

    // Drawer Layout.
    private DrawerLayout drawerLayout;
    /**
     * Created in setupNavigationView only when the layout has a navigation view.
     * setupDrawerIndicator, cleanupDetails, animateDrawerIcon, onPostCreate and
     * onConfigurationChanged all use it directly, so they expect that setup to have run first.
     */
    private ActionBarDrawerToggle drawerToggle;
    private NavigationView navigationView;
    private Toolbar toolbar;
    private Menu optionsMenu;

    // Fragment Management
    private FragmentManager fragmentManager;
    /**
     * Shared by nearly every method, each of which begins a new transaction into it and commits
     * before moving on. A method that calls another in between must have committed first, because
     * the callee overwrites this field.
     */
    private FragmentTransaction fragmentTransaction;
    /**
     * Entry ids from the task 608 result, stored by showResults. They are written to the saved
     * state under "_iAllEntryIds" and read back in onCreate after a recreation; getPoopIds hands
     * out {0} while this is null.
     */
    private int[] allPoopLogEntryIds;
    /**
     * Entries keyed by id from the same task 608 result. They are replaced together with
     * allPoopLogEntryIds and only when both are non-empty; unlike the ids, they are not kept
     * across a recreation.
     */
    private Map<Long, PoopLogEntry> allPoopLogEntries;

    // Activity Stuff.
    private String TAG = "activity_main";
    /**
     * Set to true only by setDestroyed, from onDestroy; onCreate logs its value.
     */
    private boolean destroyed = false;

    // UI Stuff.
    public boolean dualPane = false;
    /**
     * content_frame and detail_frame, found in setupUI. detailContainer is null on a layout
     * without detail_frame, and that alone makes the public dualPane flag false, so openItem puts
     * details in place of the page instead of beside it.
     */
    private LinearLayout contentContainer, detailContainer;
    /**
     * Set when the is_in_sw600dp dimension resolves above zero; in this class it feeds only the
     * log lines in setupDrawerIndicator and onResume.
     */
    private boolean isIn600dp = false;

    // Preferences and Resources.
    private SharedPreferences prefs = null;
    /**
     * Default shared preferences, loaded only by onFirstRun to bring a four-character password
     * over from the older settings keys.
     */
    private SharedPreferences defaultPrefs = null;
    /**
     * Editor of the "PoopLogPrefs" file that setupPrefs opens into prefs; both stay null until
     * then, so onCreate calls setupPrefs first. This one editor is reused by every writer in the
     * class, and each writer's commit also writes any puts or removes another method left staged
     * on it.
     */
    private SharedPreferences.Editor prefsEditor = null;
    private Resources resources = null;

    private boolean firstRun = false;
    private boolean unusedFlag = false;
    /**
     * Cleared while a share, delete or entry screen is pending, and set again on each outcome:
     * cancel, confirm, dismiss, finished share task or activity result. onPrepareOptionsMenu
     * enables or disables the add, edit, share and delete items from it, so a second action cannot
     * start during the first.
     */
    private boolean menuEnabled = true;

    /**
     * Progress through a volume-key sequence kept by onKeyDown: volume down, up, down, up set
     * elements 0 to 3 in turn, and out-of-order presses clear or restart it there. With all four
     * true, the add action in onOptionsItemSelected creates 25 random entries instead of opening
     * the entry screen.
     */
    private boolean[] easterEggSequence = {false, false, false, false};

    /**
     * Setup Toolbar
     */
    private void setupToolbar() {
        AppLog.verbose(TAG, "setupToolbar() called with ");

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        // Registering the toolbar as the action bar must come before the getSupportActionBar calls
        // below, which would otherwise have no action bar to configure.
        setSupportActionBar(toolbar);

        // The home button provides the navigation icon that drawerToggle later draws as the
        // hamburger or the back arrow.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);

        // A do-nothing handler for now; setupNavigationView builds drawerToggle on this same
        // toolbar, and that toggle takes over navigation clicks.
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Intentionally empty.
            }
        });
    }

    /**
     * Setup Navigation view (just menu items really).
     */
    private void setupNavigationView() {
        AppLog.verbose(TAG, "setupNavigationView() called with ");
        // A layout without the navigation view skips all drawer wiring, which leaves drawerToggle
        // null.
        if (navigationView != null) {
            // The history icon is set before any listener, so the drawer opens with the icon that
            // matches the stored default history view.
            updateNavigationView();

            navigationView.setNavigationItemSelectedListener(new NavigationView.OnNavigationItemSelectedListener() {
                @Override
                public boolean onNavigationItemSelected(final MenuItem item) {

                    // Asks for onPrepareOptionsMenu to run again, so the toolbar items follow the
                    // drawer state.
                    supportInvalidateOptionsMenu();

                    drawerLayout.closeDrawers();

                    // The page switch waits 265 ms so the drawer can slide shut before the
                    // fragment transaction starts. Drawer items map to selectItem page numbers: 0
                    // overview, 1 history, 2 reports, 3 trends, 23 settings activity, 6 help and 7
                    // about. An item outside this switch does nothing.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            switch (item.getItemId()) {
                                case R.id.nav_overview:
                                    selectItemAt(0);
                                    break;
                                case R.id.nav_history:
                                    selectItemAt(1);
                                    break;
                                case R.id.nav_reports:
                                    selectItemAt(2);
                                    break;
                                case R.id.nav_trends:
                                    selectItemAt(3);
                                    break;
                                case R.id.nav_settings:
                                    selectItemAt(23);
                                    break;
                                case R.id.nav_help:
                                    selectItemAt(6);
                                    break;
                                case R.id.nav_about:
                                    selectItemAt(7);
                                    break;
                            }
                        }
                    }, 265);

                    // Returning true marks the tapped item as selected in the navigation view.
                    return true;
                }
            });

            // Another empty handler; the toggle built next is what handles the navigation icon.
            toolbar.setNavigationOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Intentionally empty.
                }
            });

            // Both drawer callbacks re-run options-menu preparation, which hides every toolbar
            // item while the drawer shows.
            drawerToggle = new ActionBarDrawerToggle(this, drawerLayout, toolbar, R.string.drawer_open, R.string.drawer_close) {
                @Override
                public void onDrawerClosed(View drawerView) {
                    supportInvalidateOptionsMenu();
                    // With no records, the placeholder's onResume is called again after the drawer
                    // closes, letting it redo its resume work.
                    if (getRecordCount() == 0) {
                        resumePlaceholder();
                    }
                    super.onDrawerClosed(drawerView);
                }

                @Override
                public void onDrawerOpened(View drawerView) {
                    supportInvalidateOptionsMenu();
                    super.onDrawerOpened(drawerView);
                }
            };
            // Once setDrawerIndicatorEnabled(false) turns the icon into an arrow, taps on it come
            // here instead of toggling the drawer. A drawer locked closed means single-pane
            // details are up, so they are closed and the icon animates back to the hamburger.
            drawerToggle.setToolbarNavigationClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (drawerLayout.getDrawerLockMode(navigationView) == DrawerLayout.LOCK_MODE_LOCKED_CLOSED) {
                        cleanupDetails(true);
                    }
                }
            });

            // The toggle listens to drawer slides so the icon moves with the drawer; syncState
            // then draws the icon for the current open or closed state.
            drawerLayout.setDrawerListener(drawerToggle);
            drawerToggle.syncState();
        }
    }

    /**
     * Sets the history menu icon to match the default history view (calendar or list).
     */
    private void updateNavigationView() {
        AppLog.verbose(TAG, "updateNavigationView() called with " + prefs.getInt("iDefaultHistoryView", 100));
        // A stored value of 1, which is also the default, means calendar and gets the calendar
        // icon. Any other value, such as the 0 that selectItem treats as the list view, gets the
        // list icon.
        if (prefs.getInt("iDefaultHistoryView", 1) == 1 &&
                navigationView != null &&
                navigationView.getMenu() != null &&
                navigationView.getMenu().findItem(R.id.nav_history) != null) {
            AppLog.verbose(TAG, "updateNavigationView(): nav_history.setIcon: nav_history_calendar");
            navigationView.getMenu().findItem(R.id.nav_history).setIcon(R.drawable.nav_history_calendar);
        } else {
            AppLog.verbose(TAG, "updateNavigationView(): nav_history.setIcon: nav_history_list");
            navigationView.getMenu().findItem(R.id.nav_history).setIcon(R.drawable.nav_history_list);
        }
    }

    /**
     * Translucent Theme support
     */
    @TargetApi(Build.VERSION_CODES.KITKAT)
    private void setupTranslucency() {
        AppLog.debug(TAG, "running setupTranslucency()");

        // Runs only on API levels 14 through 20; on any other level the window is left untouched.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP && Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {

            // A translucent status bar lets the layout draw underneath it. The tint manager
            // therefore paints a solid bar behind it, and the toolbar is pushed down by the bar's
            // inset.
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS, WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);

            SystemBarTintManager tintManager = new SystemBarTintManager(this);

            if (tintManager != null) {
                tintManager.setStatusBarTintEnabled(true);
                // The darker_brown tint at full alpha makes the bar look solid even though the
                // window draws under it.
                tintManager.setStatusBarTintColor(getResources().getColor(R.color.darker_brown));
                tintManager.setStatusBarAlpha(1.0f);

                SystemBarTintManager.SystemBarConfig config = tintManager.getConfig();

                if (drawerLayout != null && toolbar != null && config != null) {
                    // set MARGININGS

                    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                            toolbar.getLayoutParams());
                    // The top margin equals the status bar height reported by the tint manager's
                    // config, and the side margins are zeroed. Example: an inset of 50 px moves
                    // the toolbar down 50 px.
                    params.topMargin = config.getPixelInsetTop(false);
                    params.bottomMargin = config.getPixelInsetBottom();
                    params.rightMargin = 0;
                    params.leftMargin = 0;
                    // After the margin is applied, the drawer stops fitting system windows, so it
                    // does not add its own status bar padding on top of that margin.
                    toolbar.setLayoutParams(params);

                    // Account for translucency.
                    drawerLayout.setFitsSystemWindows(false);
                }
            }
        }
    }

    /**
     * When we add an entry, click edit, or click share, we store certain values in SharedPreferences.
     * After it is added, shared, or edited, we call this method to reset those preferences.
     */
    private void clearEntryPrefs() {
        // Each removal below is only staged on the shared editor, and all of them land in the
        // single commit at the end. Removing a key that is not stored changes nothing.
        AppLog.debug(TAG, "running clearEntryPrefs()");

        // Edit Mode & Misc.
        prefsEditor.remove("iPoopPosition");
        prefsEditor.remove("iPoopCount");
        prefsEditor.remove("poopID");
        prefsEditor.remove("bPoopLogged");

        // Log Items.
        prefsEditor.remove("iPoopType");
        prefsEditor.remove("iVolume");
        prefsEditor.remove("lWhen");
        prefsEditor.remove("sNote");
        prefsEditor.remove("sPhoto");
        prefsEditor.remove("sLocation");
        prefsEditor.remove("sColor");
        prefsEditor.remove("bBlood");
        prefsEditor.remove("bMucus");
        prefsEditor.remove("iUrgency");
        prefsEditor.remove("bAccident");
        prefsEditor.remove("bEvacuation");
        prefsEditor.remove("iPain");
        prefsEditor.remove("bPriorDiscomfort");
        prefsEditor.remove("bMedication");
        prefsEditor.remove("bHeadache");
        prefsEditor.remove("bNausea");
        prefsEditor.remove("bFever");
        prefsEditor.remove("bBackache");
        prefsEditor.remove("bCramps");
        prefsEditor.remove("bCorn");

        // Attachments.
        prefsEditor.remove("bNoteAttached");
        prefsEditor.remove("bPhotoAttached");
        prefsEditor.remove("sPhotoFileAbsoluteTemp");
        prefsEditor.remove("sPhotoFileAbsolutePerm");
        prefsEditor.remove("sPhotoFileCache");
        prefsEditor.remove("bLocationAttached");

        // ItemsAdded Flags.
        prefsEditor.remove("bAddedPoopType");
        prefsEditor.remove("bAddedVolume");
        prefsEditor.remove("bAddedDate");
        prefsEditor.remove("bAddedNote");
        prefsEditor.remove("bAddedLocation");
        prefsEditor.remove("bAddedPhoto");
        prefsEditor.remove("bAddedColor");
        prefsEditor.remove("bAddedBlood");
        prefsEditor.remove("bAddedMucus");
        prefsEditor.remove("bAddedUrgency");
        prefsEditor.remove("bAddedAccident");
        prefsEditor.remove("bAddedEvacuation");
        prefsEditor.remove("bAddedPain");
        prefsEditor.remove("bAddedPriorDiscomfort");
        prefsEditor.remove("bAddedMedication");
        prefsEditor.remove("bAddedHeadache");
        prefsEditor.remove("bAddedNausea");
        prefsEditor.remove("bAddedFever");
        prefsEditor.remove("bAddedBackache");
        prefsEditor.remove("bAddedCramps");
        prefsEditor.remove("bAddedCorn");

        // Entry Mode.
        prefsEditor.remove("iEntryMode");

        // commit writes synchronously, so the cleared keys are gone before onActivityResult or
        // resetPrefs continue.
        prefsEditor.commit();
    }

    /**
     * Locks the drawer and disables the hamburger while details fill the content frame.
     */
    private void setupDrawerIndicator() {
        AppLog.debug(TAG, "running setupDrawerIndicator(isDualPane: " + dualPane + "; isIn600dp: " + isIn600dp + "; isPortrait: " +
                isPortrait() + "; isDetailsVisible: " + isDetailsDisplayed() + "; isOverviewVisible: " +
                isOverviewVisible() + "; isHistoryVisible: " + isHistoryVisible() +
                "; orientation: " + getResources().getConfiguration().orientation + ")");

        // Redraws the toggle for the current drawer state before it may be disabled below.
        drawerToggle.syncState();

        // Both checks below need a details fragment that reported content_frame through
        // onContainerIdSet. When neither check matches, the drawer lock and indicator stay as they
        // were.
        DetailsFragment detailsFragment = (DetailsFragment) getSupportFragmentManager().findFragmentByTag("fragmentDetails");
        // In dual-pane mode isDualPane is true, so this first check locks the drawer only in
        // single-pane layouts where details fill content_frame.
        if (detailsFragment != null && !isDualPane() && getDetailFrameId() == R.id.content_frame && drawerLayout != null && navigationView != null && drawerToggle != null) {

            AppLog.info(TAG, "setupDrawerIndicator is (disabling the hamburger)");

            // Locking the drawer closed also changes what the navigation tap does: the toolbar
            // listener in setupNavigationView and the home case in onOptionsItemSelected treat
            // LOCK_MODE_LOCKED_CLOSED as closing details.
            drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
            drawerToggle.setDrawerIndicatorEnabled(false);
        }

        // isPortrait returns true in portrait. This branch therefore applies in landscape,
        // when details are shown and neither Overview nor History is visible.
        if (detailsFragment != null && !isPortrait() && getDetailFrameId() == R.id.content_frame && isDetailsDisplayed() && !isOverviewVisible() && !isHistoryVisible()) {

            AppLog.info(TAG, "setupDrawerIndicator is (disabling the hamburger)");

            drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
            drawerToggle.setDrawerIndicatorEnabled(false);
        }
    }

    private void setDestroyed() {
        AppLog.warn(TAG, "running setDestroyed()");
        this.destroyed = true;
    }

    private void showPasskeyScreen() {
        // Acts only when the stored key is exactly four characters after trimming. It starts the
        // passkey activity, finishes this one and turns off both the launch and exit animations,
        // so the swap is not seen.
        if (prefs.getString("sSecurityPassKey", "").toString().trim().length() == 4) {
            Intent passkeyIntent = new Intent();
            passkeyIntent.setClassName(this, "com.braterio.pooplog2.activity_passkey");
            passkeyIntent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
            // CLEAR_TOP removes any activities above an existing passkey instance in the task
            // instead of stacking another one.
            passkeyIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(passkeyIntent);
            finish();
            overridePendingTransition(0, 0);
        }
    }

    private boolean isPasskeySet() {
        // Only the raw stored length counts here, with no trimming: "1234" passes, while "123" and
        // "12345" do not.
        String newPasskey = prefs.getString("sSecurityPassKey", "");
        AppLog.warn(TAG, "running isPasskeySet()");
        return newPasskey.length() == 4;
    }

    /**
     * When running the app for the first time.
     */
    private void onFirstRun() {
        // Reached from onCreate only when "iAppVersionCode" is absent. This method writes that key
        // before its commit, so later launches skip it.
        firstRun = true;

        boolean bUpgraded;
        // A leftover "sGoingTo" key marks preferences written by an older version of the app,
        // which selects the migration path below.
        if (prefs.contains("sGoingTo")) {
            bUpgraded = true;
        } else {
            bUpgraded = false;
        }
        AppLog.debug(TAG, "running onFirstRun(bUpgraded: " + bUpgraded + ")");

        if (bUpgraded) {
            // The stored default type is rewritten as it is, or as -1 when it was missing.
            prefsEditor.putInt("iDefaultType", prefs.getInt("iDefaultType", -1));
            int iDefaultVolume = prefs.getInt("iDefaultVolume", -1);
            // Upgraded default volumes 1 to 4 move up by one, so 3 becomes 4. A missing value (-1)
            // and anything outside 1 to 4 stay unchanged.
            if (iDefaultVolume >= 1 && iDefaultVolume <= 4) {
                iDefaultVolume = iDefaultVolume + 1;
            }
            prefsEditor.putInt("iDefaultVolume", iDefaultVolume);

            defaultPrefs = PreferenceManager.getDefaultSharedPreferences(this);

            if (defaultPrefs != null) {
                // The old password moves into "sSecurityPassKey" only when one of the two password
                // options was on and the text is exactly four characters, the length isPasskeySet
                // expects.
                if ((defaultPrefs.getBoolean("bPasswordOnCreate", false) ||
                        defaultPrefs.getBoolean("bPasswordOnView", false)) &&
                        defaultPrefs.getString("sPasswordText", "").length() == 4) {
                    prefsEditor.putString("sSecurityPassKey", defaultPrefs.getString("sPasswordText", ""));
                }
            }

            prefsEditor.putBoolean("bUpgradedUser", true);

            // Old keys are removed after their values were carried over.
            prefsEditor.remove("sGoingTo");
            prefsEditor.remove("");
            prefsEditor.remove("bAddedGPS");
            prefsEditor.remove("sFullReport");
            prefsEditor.remove("sFileDate");
        } else {
            // A fresh install starts with no default type or volume, each stored as -1.
            prefsEditor.putInt("iDefaultType", -1);
            prefsEditor.putInt("iDefaultVolume", -1);
            prefsEditor.putBoolean("bUpgradedUser", false);
        }

        // Set default preferences for first time use.
        prefsEditor.putInt("iHideShowDescriptions", 1);
        // iDefaultHistoryView 1 makes selectItem open the calendar for History, and iAnalytics 0
        // makes submitAnalytics skip every event until the value is changed elsewhere.
        prefsEditor.putInt("iDefaultHistoryView", 1);

        prefsEditor.putInt("iAnalytics", 0);
        prefsEditor.putInt("iHideShowMedia", 0);

        // Starts worker task 195 right away, while the preferences above are still only staged
        // until the commit below.
        createNoMediaFile();

        // Writing the version code marks first run as done, and this commit saves every value
        // staged above.
        prefsEditor.putInt("iAppVersionCode", 6);
        prefsEditor.commit();

        // Runs after that commit, so the display options go out in a second commit of their own.
        setDefaultDisplayOptions();

        // The forced variant sends event 0 even though iAnalytics was just set to 0, a value that
        // would make submitAnalytics skip it.
        submitAnalyticsByForce(0);
   }

    /**
     * Turns on every default display option.
     */
    private void setDefaultDisplayOptions() {
        // Sets every key listed in DefaultOptionKeys.defaultDisplayKeys to true; with an empty
        // list the commit writes nothing.
        for (int i = 0; i < DefaultOptionKeys.defaultDisplayKeys.length; i++) {
            prefsEditor.putBoolean(DefaultOptionKeys.defaultDisplayKeys[i], true);
        }
        prefsEditor.commit();
    }

    /**
     * Closes details without animating the drawer icon. The up-arrow listener and the single-pane
     * back key animate instead.
     */
    private void dismissDetails() {
        cleanupDetails(false);
    }

    private void createNoMediaFile() {
        AppLog.debug(TAG, "running ASYNCcreateNoMedia()");

        // This is the find-or-add pattern used by every task launcher in this class: the worker is
        // looked up by "fragmentWorker", and when it is missing it is added with no container and
        // committed before the task starts.
        WorkerFragment mTaskFragment = (WorkerFragment) getSupportFragmentManager().findFragmentByTag("fragmentWorker");

        if (mTaskFragment == null) {
            // add the fragment
            mTaskFragment = new WorkerFragment();
            getSupportFragmentManager().beginTransaction().add(mTaskFragment, "fragmentWorker").commit();
        }

        // Task 195 has no case in onPostExecute, so its result is not routed anywhere here.
        mTaskFragment.executeAsyncTask(195);
    }

    /**
     * Calls onResume directly on whichever history fragments exist, so each one re-runs its
     * resume-time work after the record count or an entry changes.
     */
    private void resumeHistoryFragments() {
        HistoryFragment listFragment = (HistoryFragment) getSupportFragmentManager().findFragmentByTag("fragmentHistoryListExp");
        HistoryCalendarFragment calendarFragment = (HistoryCalendarFragment) getSupportFragmentManager().findFragmentByTag("fragmentHistoryCalendar");

        if (listFragment != null) {
            listFragment.onResume();
        }

        if (calendarFragment != null) {
            calendarFragment.onResume();
        }
    }

    private void updatePlaceholder() {
        PlaceholderFragment placeholderFragment = (PlaceholderFragment) getSupportFragmentManager().findFragmentByTag("fragmentPlaceholder");

        AppLog.debug(TAG, "running updatePlaceholder() fragmentPlaceholder is " + (placeholderFragment == null ? "null" : "not null"));

        // With no placeholder present, one is created through showPlaceholder before being told to
        // hide.
        if (placeholderFragment == null || !(placeholderFragment instanceof PlaceholderFragment)) {
            showPlaceholder();
        }

        // The reference was taken before showPlaceholder ran, so hidePlaceholder reaches only a
        // placeholder that already existed; a newly created one is left as shown.
        if (placeholderFragment != null) {
            placeholderFragment.hidePlaceholder();
        }
    }

    private void resumePlaceholder() {
        PlaceholderFragment placeholderFragment = (PlaceholderFragment) getSupportFragmentManager().findFragmentByTag("fragmentPlaceholder");

        AppLog.debug(TAG, "running updatePlaceholder() fragmentPlaceholder is " + (placeholderFragment == null ? "null" : "not null"));

        // Unlike updatePlaceholder, this never creates a placeholder; it only re-runs onResume on
        // one that exists.
        if (placeholderFragment != null) {
            placeholderFragment.onResume();
        }
    }

    /**
     * Page numbers 77, 88 and 23 start the add, edit and settings activities for a result. The
     * rest swap fragments into content_frame: 0 overview, 1 history, 2 reports, 3 trends, 6 help,
     * 7 about, 31 passkey and 60 full history list. Any other number only closes the drawer.
     */
    private void selectItem(int iPosition, Bundle args) {
        AppLog.verbose(TAG, "selectItem() called with " + "position = [" + iPosition + "], args = [" + args + "]");

        // Check for special fragment navigation actions.

        if (iPosition == 77) {
            // Go to a different activity (ADD MODE).

            Intent dataIntent = new Intent();
            dataIntent.setClassName(this, "com.braterio.pooplog2.activity_entry");
            // onActivityResult treats request code 1977 as a new entry.
            startActivityForResult(dataIntent, 1977);

            drawerLayout.closeDrawers();

        } else if (iPosition == 88) {
            // Go to a different activity (EDIT MODE).

            Intent dataIntent = new Intent();
            dataIntent.setClassName(this, "com.braterio.pooplog2.activity_entry");
            // args must not be null here; onEdit supplies a bundle holding the entry id as a long
            // under "poopID".
            dataIntent.putExtras(args);
            // Request code 1337 comes back to onActivityResult as an edited entry, which refreshes
            // the overview, the history and any open details.
            startActivityForResult(dataIntent, 1337);

            submitAnalytics(21);

            drawerLayout.closeDrawers();

        } else if (iPosition == 23) {
            // Go to a different activity (Settings).

            Intent dataIntent = new Intent();
            dataIntent.setClassName(this, "com.braterio.pooplog2.activity_settings");

            // Request code 6549 makes onActivityResult re-count records and refresh the history
            // icon after settings close.
            startActivityForResult(dataIntent, 6549);

            // Must follow startActivityForResult, because it replaces the transition of that
            // launch with the enter and exit slides.
            overridePendingTransition(R.anim.enter, R.anim.exit);

            drawerLayout.closeDrawers();

        } else {
            if (args == null) {
                args = new Bundle();
            }

            OverviewFragment overviewFragment;
            ReportsFragment reportsFragment;
            TrendsFragment trendsFragment;
            HelpFragment helpFragment;
            AboutFragment aboutFragment;

            switch (iPosition) {
                case 0:
                    // Go to Overview, but remove the Placeholder if it's around!

                    if (getRecordCount() == 0) {
                        // With zero stored records the overview is never shown; the placeholder
                        // takes its place.
                        updatePlaceholder();
                    } else {
                        overviewFragment = (OverviewFragment) getSupportFragmentManager().findFragmentByTag("fragmentOverview");
                        // Reuses the tagged overview when it exists and otherwise creates one; the
                        // replace below then puts it into content_frame.
                        if (overviewFragment == null || !(overviewFragment instanceof OverviewFragment)) {
                            overviewFragment = new OverviewFragment();
                        }

                        try {
                            fragmentTransaction = getSupportFragmentManager().beginTransaction();
                            fragmentTransaction.setCustomAnimations(R.anim.enter, R.anim.exit, R.anim.pop_enter, R.anim.pop_exit);
                            fragmentTransaction.replace(R.id.content_frame, overviewFragment, "fragmentOverview");
                            fragmentTransaction.commit();

                            // The other page fragments are removed one by one, each in its own
                            // transaction committed with state loss allowed.
                            cleanupFragment("fragmentPlaceholder");
                            cleanupFragment("fragmentHistoryCalendar");
                            cleanupFragment("fragmentHistoryListExp");
                            cleanupFragment("fragmentReports");
                            cleanupFragment("fragmentTrends");
                            cleanupFragment("fragmentHelp");
                            cleanupFragment("fragmentAbout");

                            dismissDetails();
                        } catch (IllegalStateException e1) {
                            // commit throws IllegalStateException once the activity's state has
                            // been saved. The fallback tries commitAllowingStateLoss; if that
                            // fails too, it pops the whole back stack and retries page 0 after 500
                            // ms.
                            AppLog.warn(TAG, "!e1! failed commit! trying commitAllowingStateLoss! " + e1.getMessage());
                            try {
                                fragmentTransaction = getSupportFragmentManager().beginTransaction();
                                fragmentTransaction.replace(R.id.content_frame, overviewFragment, "fragmentOverview");
                                fragmentTransaction.commitAllowingStateLoss();
                            } catch (IllegalStateException e2) {
                                AppLog.warn(TAG, "!e2! failed commitAllowingStateLoss! trying popbackstack! " + e2.getMessage());
                                try {
                                    getSupportFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
                                    AppLog.warn(TAG, "popBackStack SUCCESS! " + e1.getMessage());

                                    new Handler().postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            selectItemAt(0);
                                        }
                                    }, 500);
                                } catch (IllegalStateException e3) {
                                    AppLog.warn(TAG, "!e3! failed on popBackStack! " + e3.getMessage());
                                }

                            }
                        }
                        // Event 27 is sent after any of the three paths above, whether or not the
                        // overview commit worked.
                        submitAnalytics(27);
                    }
                    break;
                case 1:
                    // History
                    if (getRecordCount() == 0) {
                        updatePlaceholder();
                    } else {

                        // Stored view 0 opens the full list and 1 opens the calendar; any other
                        // value shows nothing new.
                        switch (prefs.getInt("iDefaultHistoryView", 1)) {
                            case 0:
                                showHistoryListExp(0, true);
                                break;
                            case 1:
                                showHistoryCalendar();
                                break;
                        }
                    }
                    break;
                case 2:
                    // Reports
                    fragmentTransaction = getSupportFragmentManager().beginTransaction();

                    reportsFragment = (ReportsFragment) getSupportFragmentManager().findFragmentByTag("fragmentReports");
                    if (reportsFragment == null || !(reportsFragment instanceof ReportsFragment)) {
                        reportsFragment = new ReportsFragment();
                    }

                    if (reportsFragment.isAdded()) {
                        // Nothing for now.
                    }

                    fragmentTransaction.replace(R.id.content_frame, reportsFragment, "fragmentReports");
                    fragmentTransaction.commit();

                    cleanupFragment("fragmentPlaceholder");
                    cleanupFragment("fragmentOverview");
                    cleanupFragment("fragmentHistoryCalendar");
                    cleanupFragment("fragmentHistoryListExp");
                    cleanupFragment("fragmentTrends");
                    cleanupFragment("fragmentHelp");
                    cleanupFragment("fragmentAbout");

                    dismissDetails();
                    submitAnalytics(30);
                    break;
                case 3:
                    // Trends

                    prefsEditor.putBoolean("bDisplayingEasterEgg", false).commit();

                    // isEasterEggDisplayed reports the flag cleared just above, so Trends opens
                    // with its normal charts rather than the alternate set that volume-down
                    // switches to.
                    fragmentTransaction = getSupportFragmentManager().beginTransaction();
                    trendsFragment = (TrendsFragment) getSupportFragmentManager().findFragmentByTag("fragmentTrends");
                    if (trendsFragment == null || !(trendsFragment instanceof TrendsFragment)) {
                        trendsFragment = new TrendsFragment();
                    }

                    if (trendsFragment.isAdded()) {
                        // Nothing for now.
                    }

                    fragmentTransaction.replace(R.id.content_frame, trendsFragment, "fragmentTrends");
                    fragmentTransaction.commit();

                    cleanupFragment("fragmentPlaceholder");
                    cleanupFragment("fragmentOverview");
                    cleanupFragment("fragmentHistoryCalendar");
                    cleanupFragment("fragmentHistoryListExp");
                    cleanupFragment("fragmentReports");
                    cleanupFragment("fragmentHelp");
                    cleanupFragment("fragmentAbout");

                    dismissDetails();
                    submitAnalytics(40);
                    break;
                case 6:
                    // Help
                    fragmentTransaction = getSupportFragmentManager().beginTransaction();
                    helpFragment = (HelpFragment) getSupportFragmentManager().findFragmentByTag("fragmentHelp");
                    if (helpFragment == null || !(helpFragment instanceof HelpFragment)) {
                        helpFragment = new HelpFragment();
                    }

                    if (helpFragment.isAdded()) {
                        // Nothing for now.
                    }

                    fragmentTransaction.replace(R.id.content_frame, helpFragment, "fragmentHelp");
                    fragmentTransaction.commit();

                    cleanupFragment("fragmentPlaceholder");
                    cleanupFragment("fragmentOverview");
                    cleanupFragment("fragmentHistoryCalendar");
                    cleanupFragment("fragmentHistoryListExp");
                    cleanupFragment("fragmentReports");
                    cleanupFragment("fragmentTrends");
                    cleanupFragment("fragmentAbout");

                    dismissDetails();

                    submitAnalytics(121);
                    break;
                case 7:
                    // About
                    fragmentTransaction = getSupportFragmentManager().beginTransaction();
                    aboutFragment = (AboutFragment) getSupportFragmentManager().findFragmentByTag("fragmentAbout");
                    if (aboutFragment == null || !(aboutFragment instanceof AboutFragment)) {
                        aboutFragment = new AboutFragment();
                    }

                    if (aboutFragment.isAdded()) {
                        // Nothing for now.
                    }

                    fragmentTransaction.replace(R.id.content_frame, aboutFragment, "fragmentAbout");
                    fragmentTransaction.commit();

                    cleanupFragment("fragmentPlaceholder");
                    cleanupFragment("fragmentOverview");
                    cleanupFragment("fragmentHistoryCalendar");
                    cleanupFragment("fragmentHistoryListExp");
                    cleanupFragment("fragmentReports");
                    cleanupFragment("fragmentTrends");
                    cleanupFragment("fragmentHelp");

                    dismissDetails();
                    submitAnalytics(131);
                    break;
                // Page 31 leaves for the passkey screen only when a four-character key is stored,
                // and in that case showPasskeyScreen finishes this activity.
                case 31:
                    // Passkey
                    showPasskeyScreen();
                    break;
                // Page 60 opens the list with date 0, the same call the History page makes when
                // the stored view is 0.
                case 60:
                    // Full history list
                    showHistoryListExp(0, true);
                    break;
            }

            // Every fragment page closes the drawer afterwards, and so do page numbers the switch
            // does not know.
            drawerLayout.closeDrawers();
        }
    }

    /**
     * Configures the shared image loader with thread priority 2, MD5 file names on disk, a 50 MB
     * disk cache (52,428,800 bytes) and LIFO order, so the most recently requested image loads
     * first.
     */
    private static void initImageLoader(Context context) {

        ImageLoaderConfiguration.Builder config = new ImageLoaderConfiguration.Builder(context);
        config.threadPriority(2);
        config.diskCacheFileNameGenerator(new Md5FileNameGenerator());
        config.diskCacheSize(50 * 1024 * 1024); // 50 Mb
        config.tasksProcessingOrder(QueueProcessingType.LIFO);

        // The loader is a process-wide singleton and init runs only once, so a recreated activity
        // keeps the first configuration.
        if (!ImageLoader.getInstance().isInited()) {
            ImageLoader.getInstance().init(config.build());
        }
    }

    /**
     * Handles, by task id, the results the activity consumes itself: 1024 record count, 608 all
     * entries, 59 discard, 60 share, 906 analytics and 555 random entries. A null result is only
     * logged.
     */
    private void showResults(WorkerFragment.TaskResult resultPair, int iFlag) {
        AppLog.debug(TAG, "running showResults(TASK ID: " + iFlag + ")");
        AppLog.debug(TAG, "resultPair null? " + (resultPair == null ? "true" : "false"));

        if (resultPair != null) {
            switch (iFlag) {
                case 1024:
                    AppLog.debug(TAG, "switched into FLAG_ASYNC_DB_GET_NUMBER_OF_ENTRIES");
                    // The previous count is read before storeRecordCount overwrites it, so the
                    // jump from zero to some records can be detected below.
                    long lOldCount = prefs.getLong("lNumberOfRecords", 0);
                    long lCount = resultPair.total;

                    AppLog.debug(TAG, "previous entry count: " + lOldCount);
                    AppLog.debug(TAG, "current entry count: " + lCount);

                    storeRecordCount(lCount);

                    // With no records left, open details are closed and the placeholder replaces
                    // the page, unless Trends, Reports, Help or About is on screen.
                    if (lCount == 0) {
                        if (isDetailsDisplayed()) {
                            cleanupDetails(false);
                        }

                        fragmentManager = getSupportFragmentManager();
                        TrendsFragment trendsFragment = (TrendsFragment) fragmentManager.findFragmentByTag("fragmentTrends");
                        ReportsFragment reportsFragment = (ReportsFragment) fragmentManager.findFragmentByTag("fragmentReports");
                        HelpFragment helpFragment = (HelpFragment) fragmentManager.findFragmentByTag("fragmentHelp");
                        AboutFragment aboutFragment = (AboutFragment) fragmentManager.findFragmentByTag("fragmentAbout");

                        // Each of the four clauses is true when that fragment exists, is added and
                        // is visible. If any clause is true, the empty branch leaves the page
                        // alone.
                        if ((!(trendsFragment == null || !(trendsFragment instanceof TrendsFragment) ||
                                !trendsFragment.isAdded() ||
                                !trendsFragment.isVisible())) ||
                                (!(reportsFragment == null || !(reportsFragment instanceof ReportsFragment) ||
                                        !reportsFragment.isAdded() ||
                                        !reportsFragment.isVisible())) ||
                                (!(helpFragment == null || !(helpFragment instanceof HelpFragment) ||
                                        !helpFragment.isAdded() ||
                                        !helpFragment.isVisible())) ||
                                (!(aboutFragment == null || !(aboutFragment instanceof AboutFragment) ||
                                        !aboutFragment.isAdded() ||
                                        !aboutFragment.isVisible()))) {

                        } else {
                            showPlaceholder();    // Catch-all.
                        }
                    } else {
                        // With records present, the existing overview and history fragments
                        // refresh in place; updateOverview(false) never creates an overview.
                        updateOverview(false);
                        resumeHistoryFragments();
                    }
                    // Only the change from zero to some records jumps to the overview. Example:
                    // old 0 and new 3 opens page 0, while old 3 and new 4 does not.
                    if (lOldCount == 0 && lCount > lOldCount) {
                        selectItemAt(0);
                    }
                    break;
                case 608:
                    AppLog.debug(TAG, "switched into FLAG_ASYNC_DB_GET_ALL_POOPLOG_ENTRIES");

                    // The cache is replaced only when both the map and the id array hold at least
                    // one element; an empty or partial result keeps the previous cache.
                    if (resultPair.entriesById != null && resultPair.entriesById.size() >= 1 &&
                            resultPair.counts != null && resultPair.counts.length >= 1) {
                        allPoopLogEntries = resultPair.entriesById;
                        allPoopLogEntryIds = resultPair.counts;

                        AppLog.warn(TAG, "allPoopLogEntries.size(): " + allPoopLogEntries.size());
                        AppLog.warn(TAG, "allPoopLogEntryIds.length: " + allPoopLogEntryIds.length);
                        AppLog.warn(TAG, "allPoopLogEntryIds: " + Arrays.toString(allPoopLogEntryIds));
                    }
                    break;
                case 59:
                    AppLog.debug(TAG, "    switched into FLAG_ASYNC_DB_DISCARD_SINGLE_ENTRY");

                    AppLog.debug(TAG, "    successful? " + resultPair.success);
                    long oldCount = prefs.getLong("lNumberOfRecords", 0);
                    // The stored count drops by one whatever resultPair.success says, and then
                    // task 1024 reads the real count and overwrites it. Example: 12 becomes 11
                    // right away.
                    long newCount = oldCount - 1;
                    prefsEditor.putLong("lNumberOfRecords", newCount).commit();
                    updateRecordCount();
                    menuEnabled = true;
                    supportInvalidateOptionsMenu();

                    submitAnalytics(5);
                    break;
                case 60:

                    // The share text is shown as a toast and is also placed in EXTRA_TEXT of a
                    // plain-text send intent.
                    MessageHelper.showToast(this, resultPair.shareText);

                    Intent sendIntent = new Intent(Intent.ACTION_SEND);
                    sendIntent.setType("text/plain");
                    // A file is attached as EXTRA_STREAM only when the worker produced a URI;
                    // otherwise only text is sent.
                    if (resultPair.fileUri != null) {
                        sendIntent.putExtra(Intent.EXTRA_STREAM, resultPair.fileUri);
                    }
                    sendIntent.putExtra(Intent.EXTRA_SUBJECT, resources.getString(R.string.app_name));
                    sendIntent.putExtra(Intent.EXTRA_TEXT, resultPair.shareText);

                    // A chooser lets the user pick the receiving app each time.
                    startActivity(Intent.createChooser(sendIntent, resources.getString(R.string.share_pooplog_via)));

                    menuEnabled = true;
                    supportInvalidateOptionsMenu();

                    submitAnalytics(6);

                    break;
                case 906:
                    AppLog.debug(TAG, "    switched into FLAG_ASYNC_HTTP_ANALYTICS");

                    AppLog.debug(TAG, "    successful? " + resultPair.success);

                    // Failed sends are counted in "iFailedHTTPRequests", and a success leaves the
                    // counter unchanged. The tenth failure turns analytics off and zeroes the
                    // counter: a stored 9 plus one gives 10, so "iAnalytics" becomes 0.
                    if (!resultPair.success) {
                        int failedHTTPRequests = prefs.getInt("iFailedHTTPRequests", 0);
                        failedHTTPRequests = failedHTTPRequests + 1;

                        AppLog.info(TAG, failedHTTPRequests + " failedHTTPRequests");

                        if (failedHTTPRequests >= 10) {

                            prefsEditor.putInt("iAnalytics", 0);
                            prefsEditor.putInt("iFailedHTTPRequests", 0);
                            prefsEditor.commit();

                        } else {
                            prefsEditor.putInt("iFailedHTTPRequests", failedHTTPRequests).commit();
                        }
                    }
                    break;
                case 555:
                    // For random entries, a non-empty id array triggers a recount and a plural
                    // toast with the number created; an empty array does nothing.
                    if (resultPair.ids != null && resultPair.ids.length > 0) {
                        AppLog.debug(TAG, "random entries created: " + Arrays.toString(resultPair.ids));

                        updateRecordCount();
                        MessageHelper.showToast(this, String.format(resources.getQuantityString(R.plurals.debug_add_entries, resultPair.ids.length), resultPair.ids.length));
                        submitAnalytics(311);
                    }
                    break;
            }
        }
    }

    /**
     * Removes every known fragment except the one with the given tag.
     *
     * @param fragmentTag tag of the fragment to keep
     */
    private void cleanupAllFragments(String fragmentTag) {
        // Builds one transaction that removes every added page or details fragment whose tag
        // differs from fragmentTag, then commits it. A fragment that exists but is not added is
        // left alone, unlike in cleanupFragment.
        AppLog.debug(TAG, "running cleanupAllFragments(but not " + fragmentTag + ")");

        fragmentManager = getSupportFragmentManager();
        fragmentTransaction = fragmentManager.beginTransaction();

        PlaceholderFragment placeholderFragment = (PlaceholderFragment) fragmentManager.findFragmentByTag("fragmentPlaceholder");
        OverviewFragment overviewFragment = (OverviewFragment) fragmentManager.findFragmentByTag("fragmentOverview");
        HistoryFragment historyFragmentExp = (HistoryFragment) fragmentManager.findFragmentByTag("fragmentHistoryListExp");
        HistoryCalendarFragment historyCalendarFragment = (HistoryCalendarFragment) fragmentManager.findFragmentByTag("fragmentHistoryCalendar");
        DetailsFragment detailsFragment = (DetailsFragment) fragmentManager.findFragmentByTag("fragmentDetails");
        DetailsPagerFragment pagerFragment = (DetailsPagerFragment) getSupportFragmentManager().findFragmentByTag("fragmentDetailsPager");
        ReportsFragment reportsFragment = (ReportsFragment) fragmentManager.findFragmentByTag("fragmentReports");
        TrendsFragment trendsFragment = (TrendsFragment) fragmentManager.findFragmentByTag("fragmentTrends");
        HelpFragment helpFragment = (HelpFragment) fragmentManager.findFragmentByTag("fragmentHelp");
        AboutFragment aboutFragment = (AboutFragment) fragmentManager.findFragmentByTag("fragmentAbout");

        if (!fragmentTag.equals("fragmentPlaceholder") && placeholderFragment != null && placeholderFragment.isAdded()) {

            fragmentTransaction.remove(placeholderFragment);
            AppLog.debug("cleaned up fragmentPlaceholder");
        }

        if (!fragmentTag.equals("fragmentOverview") && overviewFragment != null && overviewFragment.isAdded()) {

            fragmentTransaction.remove(overviewFragment);
            AppLog.debug("cleaned up fragmentOverview");
        }

        if (!fragmentTag.equals("fragmentHistoryListExp") && historyFragmentExp != null && historyFragmentExp.isAdded()) {

            fragmentTransaction.remove(historyFragmentExp);
            AppLog.debug("cleaned up fragmentHistoryListExp");
        }

        if (!fragmentTag.equals("fragmentHistoryCalendar") && historyCalendarFragment != null && historyCalendarFragment.isAdded()) {

            fragmentTransaction.remove(historyCalendarFragment);
            AppLog.debug("cleaned up fragmentHistoryCalendar");
        }

        if (!fragmentTag.equals("fragmentDetailsPager") && pagerFragment != null && pagerFragment.isAdded()) {

            fragmentTransaction.remove(pagerFragment);
            AppLog.debug("cleaned up fragmentDetailsPager");
        }

        if (!fragmentTag.equals("fragmentDetails") && detailsFragment != null && detailsFragment.isAdded()) {

            fragmentTransaction.remove(detailsFragment);
            AppLog.debug("cleaned up fragmentDetails");
        }

        if (!fragmentTag.equals("fragmentReports") && reportsFragment != null && reportsFragment.isAdded()) {

            fragmentTransaction.remove(reportsFragment);
            AppLog.debug("cleaned up fragmentReports");
        }

        if (!fragmentTag.equals("fragmentTrends") && trendsFragment != null && trendsFragment.isAdded()) {

            fragmentTransaction.remove(trendsFragment);
            AppLog.debug("cleaned up fragmentTrends");
        }

        if (!fragmentTag.equals("fragmentHelp") && helpFragment != null && helpFragment.isAdded()) {

            fragmentTransaction.remove(helpFragment);
            AppLog.debug("cleaned up fragmentHelp");
        }

        if (!fragmentTag.equals("fragmentAbout") && aboutFragment != null && aboutFragment.isAdded()) {

            fragmentTransaction.remove(aboutFragment);
            AppLog.debug("cleaned up fragmentAbout");
        }

        // This is a plain commit, so it throws if called after the activity's state was saved.
        fragmentTransaction.commit();

        // In dual pane the content frame goes back to full width with weight 100, closing the
        // split that openItem made.
        if (dualPane && contentContainer != null) {
            LinearLayout.LayoutParams params_main = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, 100);
            params_main.gravity = Gravity.CENTER;
            contentContainer.setLayoutParams(params_main);
        }
    }

    /**
     * Removes the fragment with the given tag, if present.
     *
     * @param fragmentTag tag of the fragment to remove
     */
    private void cleanupFragment(String fragmentTag) {
        // Removes any fragment found under the tag, whether added or not, in its own transaction.
        // commitAllowingStateLoss keeps it from throwing after state was saved, but the removal
        // can be lost if the activity is later restored.
        AppLog.debug(TAG, "running cleanupFragment(" + fragmentTag + ")");

        Fragment fragment = getSupportFragmentManager().findFragmentByTag(fragmentTag);
        if (fragment != null) {
            fragmentTransaction = getSupportFragmentManager().beginTransaction();
            fragmentTransaction.remove(fragment);
            fragmentTransaction.commitAllowingStateLoss();
            AppLog.debug(TAG, "cleanupFragment( " + fragmentTag + ") removed successfully");
        }
    }

    /**
     * Switch to a new page.
     *
     * @param position page position
     */
    private void selectItemAt(int position) {
        // Shorthand for selectItem with no extras; page 88 needs extras, so it goes through onEdit
        // instead.
        selectItem(position, null);
    }

    /**
     * UI VISUAL STUFF
     *
     * @param showHamburger true to animate towards the hamburger icon
     */
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    private void animateDrawerIcon(final boolean showHamburger) {
        AppLog.verbose(TAG, "animateDrawerIcon() called with " + "showHamburger = [" + showHamburger + "]");
        AppLog.verbose(TAG, "    mDrawerToggle.isDrawerIndicatorEnabled() = [" + drawerToggle.isDrawerIndicatorEnabled() + "]");

        // A slide offset of 0 draws the hamburger and 1 draws the back arrow, so by default the
        // animation runs 0 to 1, toward the arrow.
        float start = 0;
        float end = 1;
        // When going back to the hamburger, the indicator is enabled first so the 1-to-0 animation
        // is drawn.
        if (showHamburger) {
            drawerToggle.setDrawerIndicatorEnabled(true);
            start = 1;
            end = 0;
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {

            ValueAnimator anim = ValueAnimator.ofFloat(start, end);
            anim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator valueAnimator) {
                    float slideOffset = (Float) valueAnimator.getAnimatedValue();
                    // Feeding offsets to onDrawerSlide draws the in-between icon without moving
                    // the drawer; the state-change call reports dragging.
                    drawerToggle.onDrawerSlide(drawerLayout, slideOffset);
                    drawerToggle.onDrawerStateChanged(DrawerLayout.STATE_DRAGGING);
                }
            });
            anim.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {

                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    // At the end the indicator is left as requested: on for the hamburger, or off
                    // for the arrow, after which taps reach the toolbar navigation listener.
                    drawerToggle.setDrawerIndicatorEnabled(showHamburger);
                    drawerToggle.syncState();
                }

                @Override
                public void onAnimationCancel(Animator animation) {

                }

                @Override
                public void onAnimationRepeat(Animator animation) {

                }
            });
            anim.setDuration(245);
            anim.start();
        } else {
            // Before Honeycomb there is no ValueAnimator, so the final state is set at once.
            drawerToggle.setDrawerIndicatorEnabled(showHamburger);
            drawerToggle.syncState();
        }
    }

    /**
     * Closes the details fragment wherever it is, undoes the split and the drawer lock, and
     * restores the hamburger, animated or not. With no details open, only the layout and drawer
     * resets run.
     */
    private void cleanupDetails(boolean animateDrawerIcon) {
        AppLog.verbose(TAG, "cleanupDetails() called with " + "animateDrawerIcon = [" + animateDrawerIcon + "]");

        DetailsFragment detailsFragment = (DetailsFragment) getSupportFragmentManager().findFragmentByTag("fragmentDetails");

        if (detailsFragment != null) {
            // Stops details from contributing toolbar items before it is torn down, then rebuilds
            // the menu.
            detailsFragment.setHasOptionsMenu(false);
            supportInvalidateOptionsMenu();

            try {
                // openItem adds details to the back stack, so popping first undoes that entry. The
                // explicit removal that follows covers the case where the popped entry was not the
                // details one.
                getSupportFragmentManager().popBackStackImmediate();

                fragmentTransaction = getSupportFragmentManager().beginTransaction();
                fragmentTransaction.remove(detailsFragment);
                fragmentTransaction.commitAllowingStateLoss();
                AppLog.info(TAG, "  try popBackStackImmediate() success!");
            } catch (IllegalStateException e) {
                // popBackStackImmediate throws IllegalStateException after state is saved; the
                // removal is then done with state loss allowed.
                AppLog.warn(TAG, e.getMessage());
                AppLog.info(TAG, "    popBackStackImmediate() failed but trying this!");
                fragmentTransaction = getSupportFragmentManager().beginTransaction();
                fragmentTransaction.remove(detailsFragment);
                fragmentTransaction.commitAllowingStateLoss();
                // Cleared only so the log below reports this path as null.
                detailsFragment = null;
            }

            AppLog.info(TAG, "killed fragmentDetails1");
            debugFragment(detailsFragment, " from cleanupDetails() after popBackStackImmediate");
            // Clears the persisted flag that isDetailsDisplayed, onResume and setupDrawerIndicator
            // read.
            setDetailsVisibility(false);
        }

        // In dual pane the content frame goes back to full width, and the detail frame's views are
        // dropped.
        if (dualPane) {

            if (contentContainer != null) {
                LinearLayout.LayoutParams params_main = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, 100);
                params_main.gravity = Gravity.CENTER;
                contentContainer.setLayoutParams(params_main);
            }

            if (detailContainer != null) {
                detailContainer.removeAllViews();
            }
        }

        // The drawer unlocks in every layout, undoing the lock that openItem and
        // setupDrawerIndicator set in single pane.
        drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);

        if (animateDrawerIcon) {
            animateDrawerIcon(true);
        } else {
            drawerToggle.setDrawerIndicatorEnabled(true);
        }

        // The paddings set for the split in openItem go back to their normal values.
        resetOverviewPadding();
        resetHistoryListPadding();
    }

    /**
     * With showOverview false this only refreshes an existing overview and never creates one; with
     * true it also creates the overview, or shows it when hidden.
     */
    private void updateOverview(boolean showOverview) {
        OverviewFragment overviewFragment = (OverviewFragment) getSupportFragmentManager().findFragmentByTag("fragmentOverview");

        AppLog.debug(TAG, "running updateOverview() fragmentOverview is " + (overviewFragment == null ? "null" : "not null"));

        if (overviewFragment == null || !(overviewFragment instanceof OverviewFragment)) {
            // Overview missing.
            if (showOverview) {
                overviewFragment = new OverviewFragment();
                debugFragment(overviewFragment, " fragmentOverview; from updateOverview");
                fragmentTransaction = getSupportFragmentManager().beginTransaction();
                fragmentTransaction.replace(R.id.content_frame, overviewFragment, "fragmentOverview");
                fragmentTransaction.commit();
            }
        } else {
            // Overview found.
            if (!overviewFragment.isVisible() && showOverview) {
                fragmentTransaction = getSupportFragmentManager().beginTransaction();
                fragmentTransaction.show(overviewFragment);
                fragmentTransaction.commit();
            }
            // Called directly as a refresh on the overview that was found, whether or not it was
            // just shown.
            overviewFragment.onResume();
        }
    }

    @Override
    public boolean isDualPane() {
        return dualPane;
    }

    @Override
    public void resetOverviewPadding() {

        // Passing false is the reset counterpart of the true that openItem passes in dual pane.
        resizeOverviewPadding(false);
    }

    @Override
    public void resetHistoryListPadding() {

        resizeHistoryListviewsPadding(false);
    }

    // OVERVIEW CALLBACKS

    @Override
    public void showPlaceholder() {
        AppLog.debug(TAG, "running showPlaceholder()");

        // All other fragments, details included, are removed in one transaction first; the replace
        // below is a second transaction queued after it.
        cleanupAllFragments("fragmentPlaceholder");

        fragmentTransaction = getSupportFragmentManager().beginTransaction();
        fragmentTransaction.setCustomAnimations(R.anim.enter, R.anim.exit, R.anim.pop_enter, R.anim.pop_exit);

        PlaceholderFragment placeholderFragment = (PlaceholderFragment) getSupportFragmentManager().findFragmentByTag("fragmentPlaceholder");
        // Reuses an existing placeholder when there is one.
        if (placeholderFragment == null || !(placeholderFragment instanceof PlaceholderFragment)) {
            placeholderFragment = new PlaceholderFragment();
        }

        fragmentTransaction.replace(R.id.content_frame, placeholderFragment, "fragmentPlaceholder");
        fragmentTransaction.commit();
    }

    @Override
    public void showHistoryCalendar() {
        AppLog.debug(TAG, "running showHistoryCalendar()");

        // The calendar page always closes details first, then removes every page fragment, an
        // older calendar included, before a fresh one goes in.
        dismissDetails();

        cleanupFragment("fragmentOverview");
        cleanupFragment("fragmentHistoryCalendar");
        cleanupFragment("fragmentHistoryListExp");
        cleanupFragment("fragmentReports");
        cleanupFragment("fragmentTrends");
        cleanupFragment("fragmentHelp");
        cleanupFragment("fragmentAbout");

        fragmentTransaction = getSupportFragmentManager().beginTransaction();
        HistoryCalendarFragment historyCalendarFragment = new HistoryCalendarFragment();

        // The calendar is kept on the back stack under its tag, so a pop can return from it.
        fragmentTransaction.addToBackStack("fragmentHistoryCalendar");

        fragmentTransaction.replace(R.id.content_frame, historyCalendarFragment, "fragmentHistoryCalendar");

        fragmentTransaction.commit();

        submitAnalytics(29);
    }

    // HISTORY CALLBACKS

    @Override
    public void openItem(int iLogID) {
        AppLog.debug(TAG, "running history_onPoopLogSelected(ID:" + iLogID + ", Dual Pane Mode: " + dualPane + ")");
        // Runs queued transactions first, so the lookups below see fragments that were just added
        // or removed.
        getSupportFragmentManager().executePendingTransactions();

        DetailsFragment detailsFragment = (DetailsFragment) getSupportFragmentManager().findFragmentByTag("fragmentDetails");
        HistoryFragment historyFragmentExp = (HistoryFragment) getSupportFragmentManager().findFragmentByTag("fragmentHistoryListExp");

        // The flag is saved before any transaction, so isDetailsDisplayed already reports true
        // while the details fragment is still being created.
        setDetailsVisibility(true);

        if (dualPane) {

            // Tells the overview and the history lists that they now share the screen with
            // details.
            resizeOverviewPadding(true);
            resizeHistoryListviewsPadding(true);

            AppLog.debug(TAG, "fragmentDetails: null: " + (detailsFragment == null));

            // With no details yet, a new fragment gets the id as "poopID" and goes into
            // detail_frame on the back stack, and the two frames split the width.
            if (detailsFragment == null) {

                fragmentTransaction = getSupportFragmentManager().beginTransaction();
                detailsFragment = new DetailsFragment();

                fragmentTransaction.addToBackStack("fragmentDetails");
                Bundle bundleDetails = new Bundle();
                bundleDetails.putInt("poopID", iLogID);
                detailsFragment.setArguments(bundleDetails);

                fragmentTransaction.replace(R.id.detail_frame, detailsFragment, "fragmentDetails");
                fragmentTransaction.commit();

                // Width 0 with weight 50 on each side gives each frame half of the row.
                LinearLayout.LayoutParams params_main_left = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 50);
                params_main_left.gravity = Gravity.LEFT;
                contentContainer.setLayoutParams(params_main_left);

                LinearLayout.LayoutParams params_main_right = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 50);
                params_main_right.gravity = Gravity.RIGHT;
                detailContainer.setLayoutParams(params_main_right);
                detailContainer.setVisibility(View.VISIBLE);

                AppLog.info(TAG, "added new details pane");

            } else if (detailsFragment instanceof DetailsFragment) {

                // A details fragment that is on its way out cannot be reused, so a fresh one
                // replaces it.
                if (detailsFragment.isRemoving()) {
                    AppLog.debug(TAG, "thought details pager pane was good, but it wasnt, killing it softly");

                    fragmentTransaction = getSupportFragmentManager().beginTransaction();
                    detailsFragment = new DetailsFragment();

                    fragmentTransaction.addToBackStack("fragmentDetails");
                    Bundle bundleDetails = new Bundle();
                    bundleDetails.putInt("poopID", iLogID);
                    detailsFragment.setArguments(bundleDetails);

                    fragmentTransaction.replace(R.id.detail_frame, detailsFragment, "fragmentDetails");
                    fragmentTransaction.commit();

                } else {

                    // Update details
                    AppLog.debug(TAG, " details pane is good, init!");
                    // A live details pane loads the new entry in place, without a new transaction.
                    detailsFragment.loadPoop(iLogID, true);
                }

                LinearLayout.LayoutParams params_main_left = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 50);
                params_main_left.gravity = Gravity.LEFT;
                contentContainer.setLayoutParams(params_main_left);

                LinearLayout.LayoutParams params_main_right = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 50);
                params_main_right.gravity = Gravity.RIGHT;
                detailContainer.setLayoutParams(params_main_right);
                detailContainer.setVisibility(View.VISIBLE);

                AppLog.debug(TAG, "updated details pane");

            } else {
                AppLog.warn(TAG, "WTF! should not happen, fragment_details not an instance of fragmentDetails??");
                // Should never happen.
            }

            debugFragment(detailsFragment, "fragmentDetails; from history_onPoopLogSelected if(isDualPane)");

            // Event 8 is sent for details opened in dual pane; single pane sends 7.
            submitAnalytics(8);
        } else {
            AppLog.info(TAG, new StringBuilder().append((detailsFragment == null ? "     FRAGMENT DETAILS IS NULL!" : "     FRAGMENT DETAILS IS NOT NULL!")).toString());

            // In single pane, details replace the page in content_frame. An existing details
            // fragment is first closed through dismissDetails, and then the same instance gets the
            // new id and is added again.
            if (detailsFragment == null) {
                detailsFragment = new DetailsFragment();
            } else {
                dismissDetails();
            }

            fragmentTransaction = getSupportFragmentManager().beginTransaction();
            // The back stack entry lets a pop return to the page that was underneath.
            fragmentTransaction.addToBackStack("fragmentDetails");

            Bundle bundleDetails = new Bundle();
            bundleDetails.putInt("poopID", iLogID);
            detailsFragment.setArguments(bundleDetails);

            fragmentTransaction.replace(R.id.content_frame, detailsFragment, "fragmentDetails");
            fragmentTransaction.commit();

            // With the drawer locked, the icon tap and the home item close details, and the icon
            // animates to the arrow.
            drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
            animateDrawerIcon(false);

            debugFragment(detailsFragment, "fragmentDetails; single view");

            submitAnalytics(7);
        }
    }

// HISTORYCALENDAR CALLBACKS

    @Override
    public void onProgress(int i, int iFlag) {
        AppLog.debug(TAG, "onProgressUpdate(" + i + "%)");
        // Progress is acted on only for task 555, random entries, by refreshing the overview and
        // history as entries are added; other tasks only log.
        switch (iFlag) {
            case 555:

                updateOverview(false);
                resumeHistoryFragments();

                break;
        }
    }

    @Override
    public void loadEntry(long id) {
        AppLog.debug(TAG, "running ASYNCgetDBSinglePoop(id: " + id + ")");
        // Task 53 loads one entry, and onPostExecute sends its result to the details fragment. The
        // long id is narrowed to int, so only ids within int range pass through unchanged.
        WorkerFragment mTaskFragment = (WorkerFragment) getSupportFragmentManager().findFragmentByTag("fragmentWorker");

        if (mTaskFragment == null) {
            // add the fragment
            mTaskFragment = new WorkerFragment();
            getSupportFragmentManager().beginTransaction().add(mTaskFragment, "fragmentWorker").commit();
        }

        // Start the task
        mTaskFragment.executeAsyncTask(53, (int) id);
    }

    /**
     * Opens a new history list with "sIncomingDate" set to date. With date 0 details are closed
     * first, while a real date from openDate keeps them open. Either way every page fragment, an
     * older list included, is removed before the new one goes in.
     */
    public void showHistoryListExp(long date, boolean animate) {
        AppLog.debug(TAG, "running showHistoryListExp(date: " + date + ")");

        if (date == 0) {

            cleanupFragment("fragmentHistoryCalendar");
            dismissDetails();
        }

        cleanupFragment("fragmentOverview");
        cleanupFragment("fragmentHistoryCalendar");
        cleanupFragment("fragmentHistoryListExp");
        cleanupFragment("fragmentReports");
        cleanupFragment("fragmentTrends");
        cleanupFragment("fragmentHelp");
        cleanupFragment("fragmentAbout");

        HistoryFragment mHistoryListExpandableFragment = new HistoryFragment();
        Bundle bundle = new Bundle();

        fragmentTransaction = getSupportFragmentManager().beginTransaction();

        // openDate passes false, so a list opened from a calendar day appears without the slide.
        if (animate) {
            fragmentTransaction.setCustomAnimations(R.anim.enter, R.anim.exit, R.anim.pop_enter, R.anim.pop_exit);
        }

        // The list goes on the back stack under its own tag.
        fragmentTransaction.addToBackStack("fragmentHistoryListExp");

        bundle.putLong("sIncomingDate", date);
        mHistoryListExpandableFragment.setArguments(bundle);

        debugFragment(mHistoryListExpandableFragment, "fragmentHistoryListExp; from showHistoryListExp");

        fragmentTransaction.replace(R.id.content_frame, mHistoryListExpandableFragment, "fragmentHistoryListExp");
        fragmentTransaction.commit();

        submitAnalytics(28);
    }

    // DETAILS CALLBACKS

    @Override
    public void onDeleteCancelled(DialogFragment dialogFragment) {
        AppLog.debug(TAG, "delete: dialog CANCEL");
        // Re-enables the toolbar items that onDelete disabled.
        menuEnabled = true;
        supportInvalidateOptionsMenu();
    }

    @Override
    public void onDeleteConfirmed(DialogFragment dialogFragment, boolean bPhotoAttached, long id) {
        AppLog.debug(TAG, "deleting " + id + ": photo (" + (bPhotoAttached ? "yes" : "no") + ")");
        // The menu is re-enabled and any open details are closed before the worker removes the
        // entry; task 59 then lowers the count in showResults.
        menuEnabled = true;
        supportInvalidateOptionsMenu();

        if (isDetailsDisplayed()) {
            cleanupDetails(false);
        }

        discardEntry(id);
    }

    @Override
    public void onShareConfirmed(DialogFragment dialogFragment, boolean[] _shareOptionsSelected, boolean[] _shareOptionsToShow,
                              PoopLogEntry poopLogEntry, HashMap<Integer, Integer> map) {
        AppLog.debug(TAG, "Share Positive Clicked: _shareOptionsSelected:" + Arrays.toString(_shareOptionsSelected));
        AppLog.debug(TAG, "Share Positive Clicked: _shareOptionsToShow:" + Arrays.toString(_shareOptionsToShow));
        AppLog.debug(TAG, "Share Positive Clicked: map is Null? :" + (map == null ? "YES!" : "nope"));
        // Only a non-null entry starts the share task; the dialog's two arrays and map are passed
        // on unchanged.
        if (poopLogEntry != null) {
            asyncShareEntry(poopLogEntry, _shareOptionsSelected, _shareOptionsToShow, map);
            menuEnabled = true;
            supportInvalidateOptionsMenu();
        }
    }

    // DEBUG

    public void debugFragment(Fragment fragment, String s) {
        // Logs the fragment's tag and lifecycle flags, or a null marker, labelled with s.
        if (fragment != null) {
            AppLog.info(TAG, "debugFragment: " + "Tag: " + fragment.getTag() + "[" + s + "]:   isAdded:    " + fragment.isAdded() + ";  " +
                    "isDetached: " + fragment.isDetached() + ";  " +
                    "isHidden:   " + fragment.isHidden() + ";  " +
                    "isInLayout: " + fragment.isInLayout() + ";  " +
                    "isRemoving: " + fragment.isRemoving() + ";  " +
                    "isResumed:  " + fragment.isResumed() + ";  " +
                    "isVisible:  " + fragment.isVisible() + ";");
        } else {
            AppLog.info(TAG, "debugFragment: IS NULL [" + s + "]");
        }
    }

    // HISTORY HANDLER

    @Override
    public void onShare(PoopLogEntry poopLogEntry) {
        // Disables the menu until the share dialog reports back, then builds three parallel
        // structures. _shareOptionsToShow is indexed by position in the full option list,
        // _shareOptionsSlim holds only the labels shown, and _map goes from full position to shown
        // position.
        menuEnabled = false;
        supportInvalidateOptionsMenu();

        // Prepare Alert Dialog content:
        String[] _allOptions = resources.getStringArray(R.array.poop_share_options);

        boolean[] _shareOptionsSelected;
        // poop_share_options must hold at least 26 labels, because index 25 is written below in
        // every case.
        _shareOptionsSelected = new boolean[_allOptions.length];
        // Options 2 and 4 start selected and 3 starts cleared, while 0 and 1 keep the false
        // default.
        _shareOptionsSelected[2] = true;
        _shareOptionsSelected[3] = false;
        _shareOptionsSelected[4] = true;

        String[] _shareOptionsSlim;
        _shareOptionsSlim = new String[_allOptions.length];

        boolean[] _shareOptionsToShow = new boolean[_allOptions.length];

        HashMap<Integer, Integer> _map = new HashMap<>();

        // (Non-Optional-Always On)

        _map.put(0, 0);
        _map.put(1, 1);
        _map.put(2, 2);
        _map.put(3, 3);
        _map.put(4, 4);
        // Options 0 to 4 always show and keep their positions, so the next shown position is 5.
        Arrays.fill(_shareOptionsToShow, 0, 5, true);
        _shareOptionsSlim[0] = _allOptions[0];
        _shareOptionsSlim[1] = _allOptions[1];
        _shareOptionsSlim[2] = _allOptions[2];
        _shareOptionsSlim[3] = _allOptions[3];
        _shareOptionsSlim[4] = _allOptions[4];
        int count = 5;

        // ADD NOTE

        if (poopLogEntry.getNote() != null && poopLogEntry.getNote().trim().length() > 0) {
            // A note that is not blank adds option 5 and pre-selects it. Since no other optional
            // field comes before it, its full and shown positions are both 5.
            count++;
            _shareOptionsToShow[5] = true;
            _shareOptionsSelected[5] = true;
            _map.put(5, 5);
            _shareOptionsSlim[5] = _allOptions[5];
        }

        // ADD PHOTO

        if (poopLogEntry.getPhotopath() != null && poopLogEntry.getPhotopath().trim().length() > 0) {
            // From here on, each present field takes the next shown position, count - 1, while
            // _shareOptionsToShow keeps the full position. Example: an entry with only a photo
            // maps 6 to 5.
            count++;
            _shareOptionsToShow[6] = true;
            _shareOptionsSelected[count - 1] = false;
            _map.put(6, count - 1);
            _shareOptionsSlim[count - 1] = _allOptions[6];
        }

        // ADD LOCATION

        if (poopLogEntry.getGpsalt() != null && poopLogEntry.getGpsalt().trim().length() > 0) {
            // Location is offered when getGpsalt is not blank.
            count++;
            _shareOptionsToShow[7] = true;
            _map.put(7, count - 1);
            _shareOptionsSlim[count - 1] = _allOptions[7];
        }

        // ADD COLOR

        if (poopLogEntry.getColor() != null && poopLogEntry.getColor().trim().length() > 0) {
            count++;
            _shareOptionsToShow[8] = true;
            _map.put(8, count - 1);
            _shareOptionsSlim[count - 1] = _allOptions[8];
        }

        // ADD BLOOD

        if (poopLogEntry.getBlood() != null) {
            // Blood, mucus and each field after them are offered whenever their value is non-null,
            // even when that value is false.
            count++;
            _shareOptionsToShow[9] = true;
            _map.put(9, count - 1);
            _shareOptionsSlim[count - 1] = _allOptions[9];
        }

        // ADD MUCUS

        if (poopLogEntry.getMucus() != null) {
            count++;
            _shareOptionsToShow[10] = true;
            _map.put(10, count - 1);
            _shareOptionsSlim[count - 1] = _allOptions[10];
        }

        // ADD URGENCY (two options)

        if (poopLogEntry.getUrgency() != null) {
            // Urgency fills two shown positions in a row, for full options 11 and 12.
            count++;

            _map.put(11, count - 1);

            _shareOptionsToShow[11] = true;
            _shareOptionsSlim[count - 1] = _allOptions[11];

            count++;

            _map.put(12, count - 1);

            _shareOptionsToShow[12] = true;
            _shareOptionsSlim[count - 1] = _allOptions[12];
        }

        // ADD ACCIDENT

        if (poopLogEntry.getAccident() != null) {
            count++;
            _shareOptionsToShow[13] = true;
            _map.put(13, count - 1);
            _shareOptionsSlim[count - 1] = _allOptions[13];
        }

        // ADD EVACUATION

        if (poopLogEntry.getEvacuation() != null) {
            count++;
            _shareOptionsToShow[14] = true;
            _map.put(14, count - 1);
            _shareOptionsSlim[count - 1] = _allOptions[14];
        }

        // ADD PAIN (two options)

        if (poopLogEntry.getPain() != null) {
            // Pain likewise fills two positions, for options 15 and 16.
            count++;
            _shareOptionsToShow[15] = true;
            _map.put(15, count - 1);
            _shareOptionsSlim[count - 1] = _allOptions[15];

            count++;
            _shareOptionsToShow[16] = true;
            _map.put(16, count - 1);
            _shareOptionsSlim[count - 1] = _allOptions[16];
        }

        // ADD PRIOR_DISCOMFORT

        if (poopLogEntry.getPriorDiscomfort() != null) {
            count++;
            _shareOptionsToShow[17] = true;
            _map.put(17, count - 1);
            _shareOptionsSlim[count - 1] = _allOptions[17];
        }

        // ADD MEDICATION

        if (poopLogEntry.getMedication() != null) {
            count++;
            _shareOptionsToShow[18] = true;
            _map.put(18, count - 1);
            _shareOptionsSlim[count - 1] = _allOptions[18];
        }

        // ADD HEADACHE

        if (poopLogEntry.getHeadache() != null) {
            count++;
            _shareOptionsToShow[19] = true;
            _map.put(19, count - 1);
            _shareOptionsSlim[count - 1] = _allOptions[19];
        }

        // ADD NAUSEA

        if (poopLogEntry.getNausea() != null) {
            count++;
            _shareOptionsToShow[20] = true;
            _map.put(20, count - 1);
            _shareOptionsSlim[count - 1] = _allOptions[20];
        }

        // ADD FEVER

        if (poopLogEntry.getFever() != null) {
            count++;
            _shareOptionsToShow[21] = true;
            _map.put(21, count - 1);
            _shareOptionsSlim[count - 1] = _allOptions[21];
        }

        // ADD BACKACHE

        if (poopLogEntry.getBackache() != null) {
            count++;
            _shareOptionsToShow[22] = true;
            _map.put(22, count - 1);
            _shareOptionsSlim[count - 1] = _allOptions[22];
        }

        // ADD CRAMPS

        if (poopLogEntry.getCramps() != null) {
            count++;
            _shareOptionsToShow[23] = true;
            _map.put(23, count - 1);
            _shareOptionsSlim[count - 1] = _allOptions[23];
        }

        // ADD CORN

        if (poopLogEntry.getCorn() != null) {
            count++;
            _shareOptionsToShow[24] = true;
            _map.put(24, count - 1);
            _shareOptionsSlim[count - 1] = _allOptions[24];
        }

        // (Non-Optional-Always On)

        count++;
        // Option 25 always shows last. Example: an entry with only a note and blood maps 5 to 5, 9
        // to 6 and 25 to 7, so count ends at 8.
        _shareOptionsToShow[25] = true;
        _map.put(25, count - 1);
        _shareOptionsSlim[count - 1] = _allOptions[25];

        // The label array, sized for every option, is cut down by sliceArray with 0 and count, the
        // number of labels filled.
        _shareOptionsSlim = AppUtils.sliceArray(_shareOptionsSlim, 0, count);

        // END Prepare Alert Dialog content

        // FRAGMENT
        Bundle bundle = new Bundle();
        // The selection and visibility arrays stay full-length and only the labels are compacted;
        // the map given to the dialog links the two.
        bundle.putBooleanArray("_shareOptionsSelected", _shareOptionsSelected);
        bundle.putBooleanArray("_shareOptionsToShow", _shareOptionsToShow);
        bundle.putStringArray("_shareOptions", _shareOptionsSlim);
        bundle.putParcelable("PoopLogEntry", poopLogEntry);
        // Create an instance of the dialog fragment and show it
        DialogFragment dialog = new ShareDialog(_map);
        dialog.setArguments(bundle);
        dialog.show(getSupportFragmentManager(), "Dialog_Share");
    }

    public void asyncShareEntry(PoopLogEntry poopLogEntry, boolean[] _shareOptionsSelected, boolean[] _shareOptionsToShow,
                                HashMap<Integer, Integer> _map) {
        AppLog.debug(TAG, "running ASYNCShareEntry()");

        // Task 60 builds the shared content, and its result comes back through showResults case
        // 60. The worker receives _shareOptionsToShow before _shareOptionsSelected, the reverse of
        // this method's parameter order.
        WorkerFragment mTaskFragment = (WorkerFragment) getSupportFragmentManager().findFragmentByTag("fragmentWorker");

        if (mTaskFragment == null) {
            // add the fragment
            mTaskFragment = new WorkerFragment();
            getSupportFragmentManager().beginTransaction().add(mTaskFragment, "fragmentWorker").commit();
        }

        // Start the task
        mTaskFragment.executeAsyncTask(60, poopLogEntry, _shareOptionsToShow, _shareOptionsSelected, _map);
    }

    @Override
    public void onPostExecute(WorkerFragment.TaskResult task, int iFlag) {
        // Sends each result on by task id: list 51 and 54, calendar 52, details 53, overview 55 to
        // 57, trends 58 and 81 to 87, details pager 605 to 607, help 751, about 761. Ids 59, 60,
        // 555, 608, 906 and 1024 go to showResults. A result is dropped when its target fragment
        // is gone or it is null, and an unlisted id is ignored.
        AppLog.debug(TAG, "ASYNC: onPostExecute(" + iFlag + ")");
        // Route each finished task's result to the fragment that requested it.
        switch (iFlag) {
            case 51:
                HistoryFragment historyListFragment = (HistoryFragment) getSupportFragmentManager().findFragmentByTag("fragmentHistoryListExp");
                if (historyListFragment != null) {
                    if (task != null) {
                        historyListFragment.showResults(task, iFlag);
                    }
                }
                break;
            case 52:
                HistoryCalendarFragment historyCalendarFragment = (HistoryCalendarFragment) getSupportFragmentManager().findFragmentByTag("fragmentHistoryCalendar");
                if (historyCalendarFragment != null) {
                    if (task != null) {
                        historyCalendarFragment.showResults(task, iFlag);
                    }
                }
                break;
            case 53:
                DetailsFragment detailsFragment = (DetailsFragment) getSupportFragmentManager().findFragmentByTag("fragmentDetails");
                if (detailsFragment != null) {
                    if (task != null) {
                        detailsFragment.showResults(task, iFlag);
                    }
                }
                break;
            case 54:
                HistoryFragment historyListFragment2 = (HistoryFragment) getSupportFragmentManager().findFragmentByTag("fragmentHistoryListExp");
                if (historyListFragment2 != null) {
                    if (task != null) {
                        historyListFragment2.showResults(task, iFlag);
                    }
                }
                break;
            case 55:
                OverviewFragment overviewFragment = (OverviewFragment) getSupportFragmentManager().findFragmentByTag("fragmentOverview");
                if (overviewFragment != null) {
                    if (task != null) {
                        overviewFragment.showResults(task, iFlag);
                    }
                }
                break;
            case 56:
                OverviewFragment overviewFragment2 = (OverviewFragment) getSupportFragmentManager().findFragmentByTag("fragmentOverview");
                if (overviewFragment2 != null) {
                    if (task != null) {
                        overviewFragment2.showResults(task, iFlag);
                    }
                }
                break;
            case 57:
                OverviewFragment overviewFragment3 = (OverviewFragment) getSupportFragmentManager().findFragmentByTag("fragmentOverview");
                if (overviewFragment3 != null) {
                    if (task != null) {
                        overviewFragment3.showResults(task, iFlag);
                    }
                }
                break;
            case 58:
                TrendsFragment trendsFragment = (TrendsFragment) getSupportFragmentManager().findFragmentByTag("fragmentTrends");
                if (trendsFragment != null) {
                    if (task != null) {
                        trendsFragment.showResults(task, iFlag);
                    }
                }
                break;
            case 59:
                // showResults ignores a null result itself, so these ids need no check here.
                showResults(task, iFlag);
                break;
            case 60:
                showResults(task, iFlag);
                break;
            case 81:
                TrendsFragment trendsFragment2 = (TrendsFragment) getSupportFragmentManager().findFragmentByTag("fragmentTrends");
                if (trendsFragment2 != null) {
                    if (task != null) {
                        trendsFragment2.showResults(task, iFlag);
                    }
                }
                break;
            case 82:
                TrendsFragment trendsFragment3 = (TrendsFragment) getSupportFragmentManager().findFragmentByTag("fragmentTrends");
                if (trendsFragment3 != null) {
                    if (task != null) {
                        trendsFragment3.showResults(task, iFlag);
                    }
                }
                break;
            case 83:
                TrendsFragment trendsFragment4 = (TrendsFragment) getSupportFragmentManager().findFragmentByTag("fragmentTrends");
                if (trendsFragment4 != null) {
                    if (task != null) {
                        trendsFragment4.showResults(task, iFlag);
                    }
                }
                break;
            case 84:
                TrendsFragment trendsFragment5 = (TrendsFragment) getSupportFragmentManager().findFragmentByTag("fragmentTrends");
                if (trendsFragment5 != null) {
                    if (task != null) {
                        trendsFragment5.showResults(task, iFlag);
                    }
                }
                break;
            case 85:
                TrendsFragment trendsFragment6 = (TrendsFragment) getSupportFragmentManager().findFragmentByTag("fragmentTrends");
                if (trendsFragment6 != null) {
                    if (task != null) {
                        trendsFragment6.showResults(task, iFlag);
                    }
                }
                break;
            case 86:
                TrendsFragment trendsFragment7 = (TrendsFragment) getSupportFragmentManager().findFragmentByTag("fragmentTrends");
                if (trendsFragment7 != null) {
                    if (task != null) {
                        trendsFragment7.showResults(task, iFlag);
                    }
                }
                break;
            case 87:
                TrendsFragment trendsFragment8 = (TrendsFragment) getSupportFragmentManager().findFragmentByTag("fragmentTrends");
                if (trendsFragment8 != null) {
                    if (task != null) {
                        trendsFragment8.showResults(task, iFlag);
                    }
                }
                break;
            case 555:
                showResults(task, iFlag);
                break;
            case 605:
                DetailsPagerFragment pagerFragment = (DetailsPagerFragment) getSupportFragmentManager().findFragmentByTag("fragmentDetailsPager");
                if (pagerFragment != null) {
                    if (task != null) {
                        pagerFragment.showResults(task, iFlag);
                    }
                }
                break;
            case 606:
                DetailsPagerFragment pagerFragment2 = (DetailsPagerFragment) getSupportFragmentManager().findFragmentByTag("fragmentDetailsPager");
                if (pagerFragment2 != null) {
                    if (task != null) {
                        pagerFragment2.showResults(task, iFlag);
                    }
                }
                break;
            case 607:
                DetailsPagerFragment pagerFragment3 = (DetailsPagerFragment) getSupportFragmentManager().findFragmentByTag("fragmentDetailsPager");
                if (pagerFragment3 != null) {
                    if (task != null) {
                        pagerFragment3.showResults(task, iFlag);
                    }
                }
                break;
            case 608:
                showResults(task, iFlag);
                break;
            case 751:
                HelpFragment helpFragment = (HelpFragment) getSupportFragmentManager().findFragmentByTag("fragmentHelp");
                if (helpFragment != null) {
                    if (task != null) {
                        helpFragment.showResults(task, iFlag);
                    }
                }
                break;
            case 761:
                AboutFragment aboutFragment = (AboutFragment) getSupportFragmentManager().findFragmentByTag("fragmentAbout");
                if (aboutFragment != null) {
                    if (task != null) {
                        aboutFragment.showResults(task, iFlag);
                    }
                }
                break;
            case 906:
                showResults(task, iFlag);
                break;
            case 1024:
                showResults(task, iFlag);
                break;
        }
    }

    @Override
    public void onDelete(Boolean bPhotoAttached, long id) {
        // A null photo flag stops here without a dialog. Otherwise the menu stays disabled until
        // the confirm dialog reports cancel, confirm or dismiss, and the dialog receives the flag
        // and id under "bPhotoAttached" and "poopID".
        if (bPhotoAttached != null) {
            menuEnabled = false;
            supportInvalidateOptionsMenu();

            // Want to delete this entry:

            Bundle confirmDeleteBundle = new Bundle();
            confirmDeleteBundle.putBoolean("bPhotoAttached", bPhotoAttached);
            confirmDeleteBundle.putLong("poopID", id);

            DialogFragment dialog = new ConfirmDeleteDialog();
            dialog.setArguments(confirmDeleteBundle);
            dialog.show(getSupportFragmentManager(), "Dialog_ConfirmDelete");
        }
    }

    // TREND CALLBACKS

    public void showHiddenFragment(String fragment_tag) {
        // Shows a hidden fragment by tag and runs pending transactions at once, so the layout
        // changes the caller makes next see it shown; a missing tag does nothing.
        fragmentManager = getSupportFragmentManager();

        Fragment fragment = fragmentManager.findFragmentByTag(fragment_tag);
        if (fragment != null) {
            AppLog.verbose(TAG, "showHiddenFragment executed on " + fragment_tag);
            fragmentTransaction = fragmentManager.beginTransaction();
            fragmentTransaction.show(fragment).commit();
            fragmentManager.executePendingTransactions();
        }
    }

    @Override
    public void loadDayEntries(Date date) {
        // date must not be null, since its toString is logged. Task 54's result goes to the
        // history list fragment.
        AppLog.debug(TAG, "running ASYNCgetDBGetAllRowsInASingleDay(date: " + date.toString() + ")");

        WorkerFragment mTaskFragment = (WorkerFragment) getSupportFragmentManager().findFragmentByTag("fragmentWorker");

        if (mTaskFragment == null) {
            // add the fragment
            mTaskFragment = new WorkerFragment();
            getSupportFragmentManager().beginTransaction().add(mTaskFragment, "fragmentWorker").commit();
        }

        // Start the task
        mTaskFragment.executeAsyncTask(54, date);
    }

    /**
     * Task 85's result goes to Trends; the overload without iSpread passes 0.
     */
    public void loadTypeScatterChart(Date date, Date date2, int iSpread, boolean easterEgg) {
        AppLog.debug(TAG, "running ASYNCgetchartdataMonthOverMonthTypeByDay(egg: " + easterEgg + ")");
        WorkerFragment mTaskFragment = (WorkerFragment) getSupportFragmentManager().findFragmentByTag("fragmentWorker");

        if (mTaskFragment == null) {
            // add the fragment
            mTaskFragment = new WorkerFragment();
            getSupportFragmentManager().beginTransaction().add(mTaskFragment, "fragmentWorker").commit();
        }

        // Start the task
        mTaskFragment.executeAsyncTask(85, date, date2, iSpread, easterEgg);
    }

    @Override
    public void loadTypeScatterChart(Date date, Date date2, boolean easterEgg) {
        loadTypeScatterChart(date, date2, 0, easterEgg);
    }

    @Override
    public void loadCalendarDays(boolean preloadOnly) {
        // preloadOnly is only logged; task 52 runs the same either way, and its result goes to the
        // calendar fragment.
        AppLog.debug(TAG, "running ASYNCgetDBGetAllDaysInMonths(preloadOnly?: " + preloadOnly + ")");

        WorkerFragment mTaskFragment = (WorkerFragment) getSupportFragmentManager().findFragmentByTag("fragmentWorker");

        if (mTaskFragment == null) {
            // add the fragment
            mTaskFragment = new WorkerFragment();
            getSupportFragmentManager().beginTransaction().add(mTaskFragment, "fragmentWorker").commit();
        }

        // Start the task
        mTaskFragment.executeAsyncTask(52);
    }

    // OTHER

    public void submitAnalyticsByForce(int eventId) {
        // Sends the event through task 906 without checking "iAnalytics"; a failure is counted in
        // showResults like any other analytics send.
        AppLog.info(TAG, "running ASYNCsubmitAnalyticsByForce(): " + "eventId = [" + eventId + "];");
        WorkerFragment mTaskFragment = (WorkerFragment) getSupportFragmentManager().findFragmentByTag("fragmentWorker");

        if (mTaskFragment == null) {
            // add the fragment
            mTaskFragment = new WorkerFragment();
            getSupportFragmentManager().beginTransaction().add(mTaskFragment, "fragmentWorker").commit();
        }

        // Start the task
        mTaskFragment.executeAsyncTask(906, eventId);
    }

    @Override
    public void loadRawText(int taskId, int resourceId) {
        // The caller's taskId decides where onPostExecute routes the text: 751 reaches Help and
        // 761 reaches About.
        AppLog.debug(TAG, "running ASYNCgetRawText()");
        WorkerFragment mTaskFragment = (WorkerFragment) getSupportFragmentManager().findFragmentByTag("fragmentWorker");

        if (mTaskFragment == null) {
            // add the fragment
            mTaskFragment = new WorkerFragment();
            getSupportFragmentManager().beginTransaction().add(mTaskFragment, "fragmentWorker").commit();
        }

        // Start the task
        mTaskFragment.executeAsyncTask(taskId, resourceId);
    }

    public void discardEntry(long id) {
        // Task 59 deletes the entry in the worker, and showResults then lowers and re-reads the
        // record count. The id is narrowed to int, as in loadEntry.
        AppLog.debug(TAG, "running ASYNCgetDBSinglePoop(id: " + id + ")");
        WorkerFragment mTaskFragment = (WorkerFragment) getSupportFragmentManager().findFragmentByTag("fragmentWorker");

        if (mTaskFragment == null) {
            // add the fragment
            mTaskFragment = new WorkerFragment();
            getSupportFragmentManager().beginTransaction().add(mTaskFragment, "fragmentWorker").commit();
        }

        // Start the task
        mTaskFragment.executeAsyncTask(59, (int) id);
    }

    @Override
    public void onDeleteDialogDismissed(DialogFragment dialog) {
        AppLog.debug(TAG, "delete dialog interface: dismissed");

        // Any dismissal of the delete dialog re-enables the toolbar items, including one that
        // follows a confirm.
        menuEnabled = true;
        supportInvalidateOptionsMenu();
    }

    @Override
    public void onPhotoClicked(String absolutePath) {
        // Opens the photo by file URI in whatever app handles image views.
        File photo = new File(absolutePath);
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_VIEW);
        intent.setDataAndType(Uri.fromFile(photo), "image/*");
        startActivity(intent);
    }

    public void loadVolumeScatterChart(Date date, Date date2, int iSpread, boolean easterEgg) {
        // Task 86 runs with the given spread, and the three-argument overload uses 0; the result
        // goes to Trends.
        AppLog.debug(TAG, "running ASYNCgetchartdataMonthOverMonthVolumeByDay(egg: " + easterEgg + ")");
        WorkerFragment mTaskFragment = (WorkerFragment) getSupportFragmentManager().findFragmentByTag("fragmentWorker");

        if (mTaskFragment == null) {
            // add the fragment
            mTaskFragment = new WorkerFragment();
            getSupportFragmentManager().beginTransaction().add(mTaskFragment, "fragmentWorker").commit();
        }

        // Start the task
        mTaskFragment.executeAsyncTask(86, date, date2, iSpread, easterEgg);
    }

    @Override
    public void loadVolumeScatterChart(Date date, Date date2, boolean easterEgg) {
        loadVolumeScatterChart(date, date2, 0, easterEgg);
    }

    @Override
    public void loadVolumeBarChart(boolean easterEgg) {
        // Task 81; the result goes to Trends.
        AppLog.debug(TAG, "running ASYNCgetchartdataTotalsByVolumeStackedByType(egg: " + easterEgg + ")");
        WorkerFragment mTaskFragment = (WorkerFragment) getSupportFragmentManager().findFragmentByTag("fragmentWorker");

        if (mTaskFragment == null) {
            // add the fragment
            mTaskFragment = new WorkerFragment();
            getSupportFragmentManager().beginTransaction().add(mTaskFragment, "fragmentWorker").commit();
        }

        // Start the task
        mTaskFragment.executeAsyncTask(81, easterEgg);
    }

    @Override
    public void onPreExecute(int iFlag) {
        AppLog.debug(TAG, "ASYNC: onPreExecute(" + iFlag + ")");
    }

    public void storeRecordCount(long i) {
        AppLog.verbose(TAG, "running setDBCount(" + i + ")");
        // The count stored here is what getRecordCount returns, and task 1024 in showResults keeps
        // it current.
        prefsEditor.putLong("lNumberOfRecords", i).commit();
    }

    @Override
    public void onShareCancelled(DialogFragment dialog) {
        AppLog.debug(TAG, "share: dialog CANCEL");
        menuEnabled = true;
        supportInvalidateOptionsMenu();
    }

    @Override
    public void onLocationClicked(String latlong) {
        AppLog.info(TAG, "viewLocation() called with " + "latlong = [" + latlong + "]");

        // Spaces are stripped from the coordinates, which fill both the geo point and the query,
        // with the ipoopedhere string as the label and zoom 3. Example: "10.5, -3.25" gives
        // geo:10.5,-3.25?z=3&q=10.5,-3.25(label).
        Uri gmmIntentUri = Uri.parse("geo:" + latlong.replace(" ", "") + "?z=3&q=" + latlong.replace(" ", "") + "(" + resources.getString(R.string.ipoopedhere) + ")");
        AppLog.debug("geo:" + latlong.replace(" ", "") + "?z=3&q=" + latlong.replace(" ", "") + "(" + resources.getString(R.string.ipoopedhere) + ")");

        Intent mapIntent = new Intent();
        mapIntent.setAction(Intent.ACTION_VIEW);
        mapIntent.setData(gmmIntentUri);
        startActivity(mapIntent);
    }

    @Override
    public void loadTypeBarChart(boolean easterEgg) {
        // Task 82; the result goes to Trends.
        AppLog.debug(TAG, "running ASYNCgetchartdataTotalsByTypeStackedByVolume(egg: " + easterEgg + ")");
        WorkerFragment mTaskFragment = (WorkerFragment) getSupportFragmentManager().findFragmentByTag("fragmentWorker");

        if (mTaskFragment == null) {
            // add the fragment
            mTaskFragment = new WorkerFragment();
            getSupportFragmentManager().beginTransaction().add(mTaskFragment, "fragmentWorker").commit();
        }

        // Start the task
        mTaskFragment.executeAsyncTask(82, easterEgg);
    }

    @Override
    public void onCancelled(int iFlag) {
        AppLog.debug(TAG, "ASYNC: onCancelled(" + iFlag + ")");
    }

    @Override
    public void openDate(long date) {
        // A calendar day opens the list filtered by that date, without animation, and keeps any
        // details open.
        showHistoryListExp(date, false);
    }

    @Override
    public void loadTypePieChart(boolean easterEgg) {
        // Task 83; the result goes to Trends.
        AppLog.debug(TAG, "running ASYNCgetchartdataTotalsByTypePie(egg: " + easterEgg + ")");
        WorkerFragment mTaskFragment = (WorkerFragment) getSupportFragmentManager().findFragmentByTag("fragmentWorker");

        if (mTaskFragment == null) {
            // add the fragment
            mTaskFragment = new WorkerFragment();
            getSupportFragmentManager().beginTransaction().add(mTaskFragment, "fragmentWorker").commit();
        }

        // Start the task
        mTaskFragment.executeAsyncTask(83, easterEgg);
    }

    /**
     * Submits an analytics event when analytics are enabled.
     *
     * @param eventId analytics event id
     */
    @Override
    public void submitAnalytics(int eventId) {
        // Sends only when "iAnalytics" is 1. First run stores 0, and the tenth failed send in
        // showResults sets it back to 0.
        boolean analyticsEnabled = prefs.getInt("iAnalytics", 0) == 1;
        AppLog.info(TAG, "running ASYNCsubmitAnalytics(): " + "eventId = [" + eventId + "]; analyticsEnabled = [" + analyticsEnabled + "]");

        if (analyticsEnabled) {
            WorkerFragment mTaskFragment = (WorkerFragment) getSupportFragmentManager().findFragmentByTag("fragmentWorker");

            if (mTaskFragment == null) {
                // add the fragment
                mTaskFragment = new WorkerFragment();
                getSupportFragmentManager().beginTransaction().add(mTaskFragment, "fragmentWorker").commit();
            }

            // Start the task
            mTaskFragment.executeAsyncTask(906, eventId);
        }
    }

    @Override
    public void onEdit(long id) {
        // The toolbar items stay disabled until onActivityResult re-enables them; the id goes to
        // the edit page as a long under "poopID".
        menuEnabled = false;
        supportInvalidateOptionsMenu();

        Bundle bundle = new Bundle();
        bundle.putLong("poopID", id);

        selectItem(88, bundle);
        submitAnalytics(21);
    }

    @Override
    public void loadVolumePieChart(boolean easterEgg) {
        // Task 84; the result goes to Trends.
        AppLog.debug(TAG, "running ASYNCgetchartdataTotalsByVolumePie(egg: " + easterEgg + ")");
        WorkerFragment mTaskFragment = (WorkerFragment) getSupportFragmentManager().findFragmentByTag("fragmentWorker");

        if (mTaskFragment == null) {
            // add the fragment
            mTaskFragment = new WorkerFragment();
            getSupportFragmentManager().beginTransaction().add(mTaskFragment, "fragmentWorker").commit();
        }

        // Start the task
        mTaskFragment.executeAsyncTask(84, easterEgg);
    }

    public void setupUI() {
        AppLog.debug(TAG, "running setupUI()");
        // The layout must be set before any findViewById below, and whether the chosen layout
        // variant contains detail_frame decides dualPane.
        setContentView(R.layout.activity_main);

        resources = getResources();

        // The toolbar comes first because setupNavigationView builds drawerToggle on it and
        // setupTranslucency changes its margins.
        setupToolbar();    // Special setup for toolbar and drawer menus.

        // Detect which mode to use.
        contentContainer = (LinearLayout) findViewById(R.id.content_frame);
        detailContainer = (LinearLayout) findViewById(R.id.detail_frame);

        dualPane = detailContainer != null ? true : false;

        // A positive dimension value sets isIn600dp; zero or below leaves it false.
        Float fAdded = getResources().getDimension(R.dimen.is_in_sw600dp);
        if (fAdded > 0) {
            isIn600dp = true;
        }

        AppLog.verbose(TAG, "isDualPane: " + (dualPane ? "true" : "false"));
        AppLog.verbose(TAG, "isIn600dp(x=" + fAdded + "): " + (isIn600dp ? "true" : "false"));

        // Setup the drawer.
        navigationView = (NavigationView) findViewById(R.id.drawer);
        drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);

        // Setup drawer events.
        setupNavigationView();
        // Setup Translucency support.
        setupTranslucency();
        // Setup Image Loader.
        initImageLoader(this);
    }

    /**
     * @param count number of random entries to create (dev option)
     */
    public void createRandomEntries(int count) {
        AppLog.debug(TAG, "running ASYNCcreateRandomEntry() how many: " + count);

        // A count below 1 is raised to 1, so 0 or -5 still creates one entry.
        if (count < 1) {
            count = 1;
        }

        // Task 555 reports progress through onProgress, which refreshes the overview and history,
        // and completion through showResults, which recounts records.
        WorkerFragment mTaskFragment = (WorkerFragment) getSupportFragmentManager().findFragmentByTag("fragmentWorker");

        if (mTaskFragment == null) {
            // add the fragment
            mTaskFragment = new WorkerFragment();
            getSupportFragmentManager().beginTransaction().add(mTaskFragment, "fragmentWorker").commit();
        }

        // Start the task
        mTaskFragment.executeAsyncTask(555, count, false);
    }

    @Override
    public void loadTimeOfDayChart(boolean easterEgg) {
        AppLog.debug(TAG, "running ASYNCgetchartdataTotalsByTimeOfDay(egg: " + easterEgg + ")");
        // Task 87; the result goes to Trends.
        WorkerFragment mTaskFragment = (WorkerFragment) getSupportFragmentManager().findFragmentByTag("fragmentWorker");

        if (mTaskFragment == null) {
            // add the fragment
            mTaskFragment = new WorkerFragment();
            getSupportFragmentManager().beginTransaction().add(mTaskFragment, "fragmentWorker").commit();
        }

        // Start the task
        mTaskFragment.executeAsyncTask(87, easterEgg);
    }

    public void setupPrefs() {
        AppLog.debug(TAG, "running setupPrefs()");

        // The file is private to this app, and the editor is created once and reused by every
        // writer in the class.
        prefs = getSharedPreferences("PoopLogPrefs", MODE_PRIVATE);
        prefsEditor = prefs.edit();
    }

    // TABS & ENDLESS SCROLL

    @Override
    public void loadLastEntries(int numOfRecordsToFetch) {
        AppLog.debug(TAG, "running ASYNCgetDBGetLastNRecords(numOfRecordsToFetch: " + numOfRecordsToFetch + ")");

        WorkerFragment mTaskFragment = (WorkerFragment) getSupportFragmentManager().findFragmentByTag("fragmentWorker");

        if (mTaskFragment == null) {
            // add the fragment
            mTaskFragment = new WorkerFragment();
            getSupportFragmentManager().beginTransaction().add(mTaskFragment, "fragmentWorker").commit();
        }

        // Uses a different worker entry point from the other launchers; task 55's result goes to
        // the overview.
        mTaskFragment.executeTaskWithFieldArgument(55, numOfRecordsToFetch);
    }

    public void setDetailsVisibility(boolean visible) {
        AppLog.verbose(TAG, "running setDetailsVisibility(" + visible + ")");
        // The flag is persisted, so it outlives a recreation and lets onResume restore the split;
        // resetPrefs clears it on a fresh start.
        prefsEditor.putBoolean("isDetailsFragmentDisplayed", visible).commit();
    }

    public void resetPendingState() {

    }

    @Override
    public void onContainerIdSet(int containerId) {
        AppLog.verbose(TAG, "running setDetailsContainer(" + containerId + ")");
        // The details fragment reports which frame holds it; getDetailFrameId returns that value,
        // or -1 before any report.
        prefsEditor.putInt("detailsContainer", containerId).commit();
    }

    public void resizeOverviewPadding(boolean fromDetailsPage) {
        AppLog.debug(TAG, "running resizeOverviewPadding(forceDual: " + fromDetailsPage + ")");

        OverviewFragment overviewFragment = (OverviewFragment) getSupportFragmentManager().findFragmentByTag("fragmentOverview");
        if (overviewFragment != null) {
            // openItem passes true in dual pane, and resetOverviewPadding passes false.
            overviewFragment.resizeOverviewPadding(fromDetailsPage);
        }
    }

    public void resetPrefs() {
        AppLog.info(TAG, "running resetPrefs()");
        // Runs on a fresh start from onCreate. Besides the entry keys, it clears the saved
        // details, reports and settings pane state, so no pane from an earlier session comes back.
        clearEntryPrefs();

        prefsEditor.remove("detailsContainer");
        prefsEditor.remove("isDetailsFragmentDisplayed");
        prefsEditor.remove("bDisplayingEasterEgg");
        prefsEditor.remove("isReportDetailsFragmentDisplayed");
        prefsEditor.remove("sReportsDetailsEntryMode");
        prefsEditor.remove("reportsDetailsContainer");
        prefsEditor.remove("bReportSaved");
        prefsEditor.remove("bReportJustCreated");
        prefsEditor.remove("isSettingsDetailsFragmentDisplayed");
        prefsEditor.remove("sSettingsDetailsEntryMode");
        prefsEditor.remove("settingsDetailsContainer");
        prefsEditor.remove("isSettingsRestoreDataDetailsFragmentDisplayed");
        prefsEditor.remove("sSettingsRestoreDataDetailsEntryMode");
        prefsEditor.remove("settingsRestoreDataDetailsContainer");

        prefsEditor.commit();
    }

    public void resizeHistoryListviewsPadding(boolean fromDetailsPage) {
        AppLog.debug(TAG, "running resizeHistoryListviewsPadding(forceDual: " + fromDetailsPage + ")");

        HistoryFragment listFragment = (HistoryFragment) getSupportFragmentManager().findFragmentByTag("fragmentHistoryListExp");
        HistoryCalendarFragment calendarFragment = (HistoryCalendarFragment) getSupportFragmentManager().findFragmentByTag("fragmentHistoryCalendar");

        // Either history fragment, or both, gets the padding change; when neither is present
        // nothing happens.
        if (listFragment != null || calendarFragment != null) {
            if (listFragment != null) {
                listFragment.resizeListviewsPadding(fromDetailsPage);
            }

            if (calendarFragment != null) {
                calendarFragment.resizeListviewsPadding(fromDetailsPage);
            }
        }
    }

    @Override
    public void showFullHistory() {
        // Page 60 is the full history list opened with date 0.
        selectItemAt(60);
    }

    public void loadRecordCount() {
        AppLog.debug(TAG, "running ASYNCgetNumberOfEntriesFromDB()");

        WorkerFragment mTaskFragment = (WorkerFragment) getSupportFragmentManager().findFragmentByTag("fragmentWorker");

        // Task 1024 counts records; showResults then stores the count and switches between
        // placeholder and overview.
        debugFragment(mTaskFragment, "from ASYNCgetNumberOfEntriesFromDB");

        if (mTaskFragment == null) {
            AppLog.debug(TAG, new StringBuilder().append("fragmentWorker is ").append((mTaskFragment == null ? "null" : "not null")).append(")").toString());

            // add the fragment
            mTaskFragment = new WorkerFragment();
            getSupportFragmentManager().beginTransaction().add(mTaskFragment, "fragmentWorker").commit();
        }

        // Start the task
        mTaskFragment.executeAsyncTask(1024);
    }

    @Override
    public void loadEntriesByMonth() {
        AppLog.debug(TAG, "running ASYNCgetDBGetAllRowsInMonths()");

        // Task 51 runs with a null Date, and the cast picks the Date overload of executeAsyncTask;
        // the result goes to the history list.
        WorkerFragment mTaskFragment = (WorkerFragment) getSupportFragmentManager().findFragmentByTag("fragmentWorker");

        if (mTaskFragment == null) {
            // add the fragment
            mTaskFragment = new WorkerFragment();
            getSupportFragmentManager().beginTransaction().add(mTaskFragment, "fragmentWorker").commit();
        }

        // Start the task
        mTaskFragment.executeAsyncTask(51, (Date) null);
    }

    @Override
    public void loadMostRecentEntry() {
        AppLog.debug(TAG, "running ASYNCgetDBGetMostRecent()");

        // Task 56; the result goes to the overview.
        WorkerFragment mTaskFragment = (WorkerFragment) getSupportFragmentManager().findFragmentByTag("fragmentWorker");

        if (mTaskFragment == null) {
            // add the fragment
            mTaskFragment = new WorkerFragment();
            getSupportFragmentManager().beginTransaction().add(mTaskFragment, "fragmentWorker").commit();
        }

        // Start the task
        mTaskFragment.executeAsyncTask(56);
    }

    @Override
    public int[] getPoopIds() {
        AppLog.debug(TAG, "running getAllPoopLogEntryIds()");
        // Until task 608 has filled the cache, callers get a single 0 rather than null.
        if (allPoopLogEntryIds == null) {
            return new int[] {0};
        }
        return allPoopLogEntryIds;
    }

    @Override
    public void loadOverviewTotals() {
        AppLog.debug(TAG, "running ASYNCgetDBGetOverviewTotals()");

        // Task 57; the result goes to the overview.
        WorkerFragment mTaskFragment = (WorkerFragment) getSupportFragmentManager().findFragmentByTag("fragmentWorker");

        if (mTaskFragment == null) {
            // add the fragment
            mTaskFragment = new WorkerFragment();
            getSupportFragmentManager().beginTransaction().add(mTaskFragment, "fragmentWorker").commit();
        }

        // Start the task
        mTaskFragment.executeAsyncTask(57);
    }

    // ACTIVITY RESULT / CONFIGURATION CHANGES

    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        AppLog.verbose(TAG, "onActivityResult(requestCode: " + requestCode + "; resultCode: " + resultCode + ")");

        // Every result, whatever its request code, clears the entry keys that the entry screen
        // used and re-enables the toolbar items.
        clearEntryPrefs();
        resetPendingState();

        menuEnabled = true;
        supportInvalidateOptionsMenu();

        AppLog.warn(TAG, "onActivityResult menuButtonIsEnabled: " + menuEnabled);

        switch (requestCode) {
            // Request 8224 is logged as the passkey result. OK shows the overview; any other
            // result returns at once, skipping the drawer and padding resets at the end.
            case 8224:
                // Passkey
                AppLog.debug(TAG, " onActivityResult received from KEY_RESULT_PASSKEY");
                if (resultCode == RESULT_OK) {
                    updateOverview(true);
                } else {
                    return;
                }
                break;
            case 6549:
                // Returning from Settings.
                AppLog.debug(TAG, " onActivityResult received from KEY_RESULT_SETTINGS");
                // After settings, records are recounted and the history icon refreshed, since the
                // default history view may have changed.
                updateRecordCount();

                updateNavigationView();

                break;
            case 1977:
                // New entry
                AppLog.debug(TAG, " onActivityResult received from ADDNEWLOG");
                // A RESULT_OK reply is expected to carry extras, which are read without a null
                // check.
                if (resultCode == RESULT_OK) {
                    dismissDetails();
                    cleanupFragment("fragmentPlaceholder");
                    AppLog.debug(TAG, " onActivityResult received from ADDNEWLOG: RESULT_OK");
                    Bundle extras = data.getExtras();
                    if (extras.containsKey("poopID")) {

                        long addedId = data.getLongExtra("poopID", 0);
                        // A positive id returns to the overview and recounts. The break leaves the
                        // switch right away, so the drawer and padding resets below still run.
                        if (addedId > 0) {
                            AppLog.debug(TAG, "KEY_POOP_ID received:" + addedId);
                            selectItemAt(0);
                            updateRecordCount();

                            // Task 195 runs again after an add while "iHideShowMedia" is 0.
                            if (prefs.getInt("iHideShowMedia", 0) == 0) {
                                createNoMediaFile();
                            }

                            submitAnalytics(15);
                            break;
                        }
                    }
                } else {
                    // Resumed from Add New press without adding anything.
                    if (getRecordCount() == 0) {
                        // A cancelled add with no records brings the placeholder back.
                        showPlaceholder();
                    }
                }
                break;
            case 1337:
                // Edited entry
                AppLog.debug(TAG, " onActivityResult received from EDITLOG");
                if (resultCode == RESULT_OK) {
                    Bundle extras = data.getExtras();
                    if (extras.containsKey("poopID")) {
                        // A positive edited id refreshes the overview and history and reloads any
                        // open details with that id.
                        long editID = data.getLongExtra("poopID", 0);
                        if (editID > 0) {
                            updateOverview(false);
                            resumeHistoryFragments();

                            DetailsFragment dFragment = (DetailsFragment) getSupportFragmentManager().findFragmentByTag("fragmentDetails");
                            if (dFragment != null) {
                                // Update details
                                AppLog.debug(TAG, " updating details fragment..");

                                dFragment.loadPoop((int) editID, true);
                            }
                            submitAnalytics(25);
                        }
                    }
                }
                break;
        }

        // Every handled result except a failed passkey ends by re-checking the drawer lock and
        // resetting the paddings.
        setupDrawerIndicator();
        resetOverviewPadding();
        resetHistoryListPadding();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        // The toggle needs configuration changes to redraw its icon for the new size.
        drawerToggle.onConfigurationChanged(newConfig);
    }

    // ACTIVITY LIFECYCLE METHODS

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        AppLog.debug(TAG, "onCreate(" + ((savedInstanceState == null) ? "new" : "old") + ")");
        AppLog.error(TAG, "mDestroyed (" + destroyed + ")");

        // Order matters: preferences first, then the layout, then the database instance and the
        // record count task, whose result is written to preferences.
        setupPrefs();
        setupUI();

        PoopLogDatabase.getInstance(this);
        // Task 1024 runs on every creation, and its result may switch the page to the overview or
        // the placeholder.
        updateRecordCount();

        if (savedInstanceState == null) {
            // FIRST START.
            AppLog.debug(TAG, "running onCreate(new)");

            // Only a fresh start clears leftover pane and entry state; a recreation keeps it, so
            // details can be restored.
            resetPrefs();

            // A missing version code means first run.
            if (!prefs.contains("iAppVersionCode")) {
                onFirstRun();
            }

            if (isPasskeySet()) {
                // The extra defaults to true, so the passkey screen appears unless the launching
                // intent sets "bFlagResultPasskeySet" to false. showPasskeyScreen finishes this
                // activity, yet page 0 is still selected below.
                if (getIntent() != null && getIntent().getBooleanExtra("bFlagResultPasskeySet", true)) {
                    AppLog.warn(TAG, "KEY_FLAG_RESULT_PASSKEY_SET: " + getIntent().getBooleanExtra("bFlagResultPasskeySet", true));
                    showPasskeyScreen();
                }
            }

            // A fresh start always opens page 0, which shows the overview or the placeholder.
            selectItemAt(0);
        } else {
            // RECREATE START
            AppLog.debug(TAG, "running onCreate(old)");
            // Restore value of members from saved state

            allPoopLogEntryIds = savedInstanceState.getIntArray("_iAllEntryIds");
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.actionbar_menu_main_slim, menu);
        // The menu is kept after inflating; onPrepareOptionsMenu works on the menu it is handed.
        this.optionsMenu = menu;
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        AppLog.debug(TAG, "running onDestroy()");
        setDestroyed();
    }

    @Override
    public boolean onKeyDown(int keycode, KeyEvent event) {
        // Starts as handled; only the volume sequence branches and the default branch change it.
        boolean handled = true;
        AppLog.info(TAG, "onKeyDown: " + "BUTTON INTERCEPTED: " + "KEY CODE: " + keycode + "; " + "KEY REPEAT: " + event.getRepeatCount());

        // With Trends present, one volume-down flips the easter-egg flag and reloads every chart,
        // returning handled before the sequence below is touched. Switching back to the normal
        // charts sends event 42.
        if (keycode == KeyEvent.KEYCODE_VOLUME_DOWN && event.getRepeatCount() == 0) {
            TrendsFragment trendsFragment = (TrendsFragment) getSupportFragmentManager().findFragmentByTag("fragmentTrends");
            if (trendsFragment != null) {

                boolean easterEgg = !isEasterEggDisplayed();

                prefsEditor.putBoolean("bDisplayingEasterEgg", easterEgg).commit();

                trendsFragment.loadAllCharts(easterEgg);

                if (!easterEgg) {
                    submitAnalytics(42);
                }

                return handled;
            }
        }

        // Without Trends, volume-down advances the sequence: it starts it at element 0, or sets
        // element 2 once elements 0 and 1 are set. Each step shows a toast of dots and returns
        // false, leaving the key unhandled.
        if (keycode == KeyEvent.KEYCODE_VOLUME_DOWN && event.getRepeatCount() == 0) {
            if (!easterEggSequence[0]) {
                Arrays.fill(easterEggSequence, false);
                easterEggSequence[0] = true;
                handled = false;
                MessageHelper.showToast(this, ".");
            } else {
                if (easterEggSequence[1]) {
                    easterEggSequence[2] = true;
                    handled = false;
                    MessageHelper.showToast(this, "...");
                } else {
                    Arrays.fill(easterEggSequence, false);
                    easterEggSequence[0] = true;
                    handled = false;
                    MessageHelper.showToast(this, ".");
                }
            }
        } else if (keycode == KeyEvent.KEYCODE_VOLUME_UP && event.getRepeatCount() == 0) {
            // Volume-up sets element 1 after a lone volume-down, or element 3 after down, up,
            // down; in any other state it clears the sequence.
            if (easterEggSequence[0] && !easterEggSequence[1]) {
                easterEggSequence[1] = true;
                easterEggSequence[2] = false;
                handled = false;
                MessageHelper.showToast(this, "..");
            } else if (easterEggSequence[0] && easterEggSequence[1] && easterEggSequence[2]) {
                handled = false;
                MessageHelper.showToast(this, "....");
                easterEggSequence[3] = true;
            } else {
                Arrays.fill(easterEggSequence, false);
                handled = false;
            }
        } else if (keycode == KeyEvent.KEYCODE_MENU && event.getRepeatCount() == 0) {
            // Menu key is consumed here.
        } else {
            // Back goes through these checks in order and stops at the first match: open drawer,
            // calendar day list, visible details, visible placeholder, then missing or hidden
            // overview.
            if (keycode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
                AppLog.debug(TAG, "BACK BUTTON INTERCEPTED");

                if (drawerLayout.isDrawerOpen(navigationView)) {
                    // First, check if the drawer is open. If it's open, the back button should close
                    // it instead of the app.
                    AppLog.debug("activity_main: BACK", "mDrawer.isDrawerOpen > CLOSING");
                    drawerLayout.closeDrawer(Gravity.START);
                    return handled;    // We handled this! No need to exit.
                }

                HistoryFragment mHistoryListExpandableFragment = (HistoryFragment) getSupportFragmentManager().findFragmentByTag("fragmentHistoryListExp");
                HistoryCalendarFragment mHistoryCalendarFragment = (HistoryCalendarFragment) getSupportFragmentManager().findFragmentByTag("fragmentHistoryCalendar");
                // A day list opened from the calendar returns to the calendar fragment instead of
                // leaving the page.
                if (mHistoryListExpandableFragment != null && mHistoryCalendarFragment != null &&
                        mHistoryListExpandableFragment.isVisible() && mHistoryListExpandableFragment.calendarMode) {
                    // Second, check if we are viewing a calendar day from the month view.
                    // If we are, go back into the calendar and display it.
                    AppLog.debug("activity_main: BACK", "second condition successful");

                    fragmentTransaction = getSupportFragmentManager().beginTransaction();

                    fragmentTransaction.replace(R.id.content_frame, mHistoryCalendarFragment, "fragmentHistoryCalendar");
                    fragmentTransaction.commit();

                    return handled;    // We handled this! No need to exit.
                }

                // cleanupDetails animates the drawer icon only in single pane, where the icon was
                // showing the arrow.
                DetailsFragment mDetailsFragment = (DetailsFragment) getSupportFragmentManager().findFragmentByTag("fragmentDetails");
                if (mDetailsFragment != null && mDetailsFragment.isVisible()) {
                    AppLog.debug("activity_main: BACK", "third condition HYBRID");
                    // Otherwise check if details are showing from ANYWHERE.
                    // Dismiss them.
                    cleanupDetails(isDualPane() ? false : true);
                    return handled;    // We handled this! No need to exit.
                }

                PlaceholderFragment placeholderFragment = (PlaceholderFragment) getSupportFragmentManager().findFragmentByTag("fragmentPlaceholder");
                // Back on the placeholder leaves the app, and this screen fades out quickly.
                if (placeholderFragment != null && placeholderFragment.isVisible()) {
                    finish();
                    overridePendingTransition(0, R.anim.fade_out_fast);
                    return handled;    // We handled this!
                }

                OverviewFragment overviewFragment = (OverviewFragment) getSupportFragmentManager().findFragmentByTag("fragmentOverview");
                // Back on any page other than the overview returns to the overview.
                if (overviewFragment == null) {
                    // Overview missing: go to Overview.
                    selectItemAt(0);
                    return handled;    // We handled this! No need to exit.
                } else {
                    if (overviewFragment != null && !overviewFragment.isVisible()) {
                        // Overview hidden: go to Overview.
                        selectItemAt(0);
                        return handled;    // We handled this! No need to exit.
                    }
                }

                AppLog.info(TAG, "getSupportFragmentManager().getBackStackEntryCount(): " + getSupportFragmentManager().getBackStackEntryCount());
                // Reached only with the overview visible: the whole back stack is popped, and then
                // the key goes to the superclass.
                getSupportFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
            }

            // Other keys, including volume keys that are held down, go to the superclass, and its
            // answer is returned.
            handled = super.onKeyDown(keycode, event);
        }

        return handled;
    }

    @Override
    public boolean onKeyUp(int keycode, KeyEvent event) {
        AppLog.info(TAG, "onKeyUp:   " + "BUTTON INTERCEPTED: " + "KEY CODE: " + keycode + "; " + "KEY REPEAT: " + event.getRepeatCount());
        // The menu key is consumed on release as well as on press.
        return (keycode == KeyEvent.KEYCODE_MENU) ? true : super.onKeyUp(keycode, event);
    }

    @Override
    public void onLowMemory() {
        AppLog.warn(TAG, "onLowMemory() called with ");
        super.onLowMemory();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = true;
        // Every item closes the drawer first.
        drawerLayout.closeDrawers();
        Bundle args = new Bundle();
        switch (item.getItemId()) {
            case R.id.action_addnew:

                // A complete volume sequence turns the add button into a 25-entry generator and
                // clears the sequence. Otherwise the menu is disabled and the entry screen opens
                // for a new entry.
                if (easterEggSequence[0] && easterEggSequence[1] && easterEggSequence[2] && easterEggSequence[3]) {
                    Arrays.fill(easterEggSequence, false);
                    createRandomEntries(25);
                } else {
                    menuEnabled = false;
                    supportInvalidateOptionsMenu();
                    selectItemAt(77);
                    break;
                }
                break;
            // With the drawer locked closed, the hamburger has become an arrow, so the tap closes
            // details; otherwise the toggle opens or closes the drawer.
            case android.R.id.home:
                // Called when the hamburger is tapped.
                if (drawerLayout.getDrawerLockMode(navigationView) == DrawerLayout.LOCK_MODE_LOCKED_CLOSED) {
                    dismissDetails();
                } else {
                    drawerToggle.onOptionsItemSelected(item);
                }
                break;
            default:
                handled = super.onOptionsItemSelected(item);
                break;
        }
        return handled;
    }

    @Override
    public void onPause() {
        super.onPause();
        AppLog.debug(TAG, "running onPause()");
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        AppLog.debug(TAG, "running onPostCreate()");
        // Sync the toggle state after onRestoreInstanceState has occurred.
        super.onPostCreate(savedInstanceState);
        // The drawer lock is re-applied after state restore, so a recreated single-pane details
        // view keeps the drawer locked.
        setupDrawerIndicator();
        drawerToggle.syncState();
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // While the drawer is visible every toolbar item is hidden; otherwise all of them show,
        // and the four entry actions follow menuEnabled.
        boolean drawerOpen = drawerLayout.isDrawerVisible(Gravity.START);
        int i;
        for (i = 0; i < menu.size(); i++) {
            menu.getItem(i).setVisible(!drawerOpen);
        }

        MenuItem item_add = menu.findItem(R.id.action_addnew);
        MenuItem item_edit = menu.findItem(R.id.action_edit);
        MenuItem item_share = menu.findItem(R.id.action_share);
        MenuItem item_delete = menu.findItem(R.id.action_delete);
        if (menuEnabled) {
            if (item_add != null) {
                item_add.setEnabled(true);
            }
            if (item_edit != null) {
                item_edit.setEnabled(true);
            }
            if (item_share != null) {
                item_share.setEnabled(true);
            }
            if (item_delete != null) {
                item_delete.setEnabled(true);
            }
        } else {
            if (item_add != null) {
                item_add.setEnabled(false);
            }
            if (item_edit != null) {
                item_edit.setEnabled(false);
            }
            if (item_share != null) {
                item_share.setEnabled(false);
            }
            if (item_delete != null) {
                item_delete.setEnabled(false);
            }
        }

        // The placeholder's arrow and subtitle are found only while the placeholder layout is
        // attached, and they are hidden while the drawer is visible.
        ImageView mArrow = (ImageView) findViewById(R.id.placeholder_arrow);
        if (mArrow != null) {
            mArrow.setVisibility(drawerOpen ? View.INVISIBLE : View.VISIBLE);
        }

        TextView tvToolbarSubtitle = (TextView) findViewById(R.id.page_placeholder_header_subtitle_text);
        if (tvToolbarSubtitle != null) {
            tvToolbarSubtitle.setVisibility(drawerOpen ? View.INVISIBLE : View.VISIBLE);
        }
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    protected void onResume() {
        super.onResume();

        AppLog.verbose(TAG, "running onResume(isDualPane: " + dualPane + "; isIn600dp: " + isIn600dp + "; isPortrait: " + isPortrait() + "; isDetailsVisible: " + isDetailsDisplayed() + "; " +
                "isOverviewVisible: " + isOverviewVisible() + "; isHistoryVisible: " + isHistoryVisible() + "; " +
                "orientation: " + getResources().getConfiguration().orientation + ")");

        DetailsFragment detailsFragment = (DetailsFragment) getSupportFragmentManager().findFragmentByTag("fragmentDetails");

        // A portrait layout without detail_frame closes details whose recorded frame is not
        // content_frame, such as detail_frame left over from a dual-pane layout.
        if (detailsFragment != null && isPortrait() && detailContainer == null && getDetailFrameId() != R.id.content_frame) {
            dismissDetails();
        }

        // In dual pane with details recorded as shown, the details fragment is shown again and the
        // 50/50 split is restored.
        if (detailContainer != null && getDetailFrameId() == R.id.detail_frame && dualPane && isDetailsDisplayed()) {
            // Details are expected: show any fragment that has the details tag on it.
            showHiddenFragment("fragmentDetails");
            LinearLayout.LayoutParams params_main_left = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 50);
            params_main_left.gravity = Gravity.LEFT;
            contentContainer.setLayoutParams(params_main_left);
            LinearLayout.LayoutParams params_main_right = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 50);
            params_main_right.gravity = Gravity.RIGHT;
            detailContainer.setLayoutParams(params_main_right);
            detailContainer.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle savedInstanceState) {
        AppLog.debug(TAG, "running onSaveInstanceState(isEmpty(): " + savedInstanceState.isEmpty() + ")");

        // The id cache, which may be null, is saved for onCreate to restore.
        savedInstanceState.putIntArray("_iAllEntryIds", allPoopLogEntryIds);

        super.onSaveInstanceState(savedInstanceState);
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public boolean isEasterEggDisplayed() {
        AppLog.verbose(TAG, "running getPrefEasterEgg(): " + prefs.getBoolean("bDisplayingEasterEgg", false));
        // Set by the volume-down toggle on Trends and cleared each time page 3 opens.
        return prefs.getBoolean("bDisplayingEasterEgg", false);
    }

    @Override
    public void loadMonthLabels() {
        AppLog.debug(TAG, "running ASYNCgetAllMonthsInYears()");

        // Task 58; the result goes to Trends.
        WorkerFragment mTaskFragment = (WorkerFragment) getSupportFragmentManager().findFragmentByTag("fragmentWorker");

        if (mTaskFragment == null) {
            // add the fragment
            mTaskFragment = new WorkerFragment();
            getSupportFragmentManager().beginTransaction().add(mTaskFragment, "fragmentWorker").commit();
        }

        // Start the task
        mTaskFragment.executeAsyncTask(58);
    }

    @Override
    public boolean isDualPaneDetailsDisplayed() {
        // Always false in single pane; in dual pane it follows the saved details flag.
        return !dualPane ? false : prefs.getBoolean("isDetailsFragmentDisplayed", false);
    }

    public boolean isDetailsDisplayed() {
        return prefs.getBoolean("isDetailsFragmentDisplayed", false);
    }

    @Override
    public long getRecordCount() {
        // The cached count, which is 0 until task 1024 stores a value.
        long numberOfRows = prefs.getLong("lNumberOfRecords", 0);
        AppLog.verbose(TAG, "running getDBCountfromSP()=" + numberOfRows);
        return numberOfRows;
    }

    public void refreshRecordCount() {
        // refreshRecordCount and updateRecordCount both end in the same count task.
        loadRecordCount();
    }

    public void updateRecordCount() {
        AppLog.verbose(TAG, "running setDBCount()");
        refreshRecordCount();
    }

    @Override
    public int getDetailFrameId() {
        AppLog.verbose(TAG, "running getDetailsContainer()");
        // Returns -1 when no details fragment has reported its container.
        return prefs.getInt("detailsContainer", -1);
    }

    @Override
    public boolean isHistoryVisible() {
        HistoryFragment mHistoryFragmentExp = (HistoryFragment) getSupportFragmentManager().findFragmentByTag("fragmentHistoryListExp");
        HistoryCalendarFragment mHistoryFragmentCal = (HistoryCalendarFragment) getSupportFragmentManager().findFragmentByTag("fragmentHistoryCalendar");

        // The history counts as visible when either history fragment is visible.
        if (mHistoryFragmentExp == null && mHistoryFragmentCal == null) {
            return false;
        }

        return mHistoryFragmentExp != null && mHistoryFragmentExp.isVisible() ? true : mHistoryFragmentCal != null && mHistoryFragmentCal.isVisible();
    }

    @Override
    public boolean isOverviewVisible() {
        OverviewFragment overviewFragment = (OverviewFragment) getSupportFragmentManager().findFragmentByTag("fragmentOverview");
        return overviewFragment == null ? false : overviewFragment != null && overviewFragment.isVisible();
    }

    @Override
    public boolean isPortrait() {
        Configuration config = getResources().getConfiguration();
        // Only ORIENTATION_PORTRAIT counts; landscape or an undefined orientation returns false.
        boolean isPortrait = config.orientation == Configuration.ORIENTATION_PORTRAIT;

        AppLog.debug(TAG, "running isPortrait(" + isPortrait + ")");
        return isPortrait;
    }
}
