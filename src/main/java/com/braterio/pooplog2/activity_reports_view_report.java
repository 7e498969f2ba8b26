/*
 * Shows a saved report file and offers to share it. onCreate takes the file name and report type
 * from the launching intent, or from saved state on re-creation. onResume then either draws the
 * text already held or shows the progress bar and asks the worker fragment under the tag
 * fragmentWorker to read the file as task 65. That result comes back through onPostExecute and
 * showResults into populateWebView, which sets hasReport and refreshes the menu so
 * onPrepareOptionsMenu can show the share item. Text, file name, type and scroll position are
 * saved in onSaveInstanceState, so a re-created screen does not read the file again.
 */
package com.braterio.pooplog2;

import android.annotation.TargetApi;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.io.File;

public class activity_reports_view_report extends android.support.v7.app.AppCompatActivity implements
    WorkerFragment.TaskCallbacks {

  // Context and miscellaneous
  private String TAG = "activity_reports_view_report";

  // Objects
  private ProgressBar progressBar;
  private LinearLayout cardContainer;
  private WebView reportWebView;
  private Animation slideUpAnimation;
  private Animation slideDownAnimation;
  private Animation slideDownUpAnimation;
  private Toolbar toolbar;
  private TextView toolbarTitle;
  private ImageView toolbarLogo;
  private Menu optionsMenu;
  // Preferences
  private SharedPreferences prefs = null;
  // Resources
  private Resources resources = null;

  // Other vars
  private int scrollY = 0;
  private String reportText = "";
  private String reportFileName = "";
  private DateRange reportOptions = DateRange.getInstance();
  private int reportType = 0;
  private boolean hasReport = false;

  /**
   * Builds an ACTION_SEND intent that carries a subject string and the report file as a stream URI
   * made from reportFileName. If an app can handle it and mainShare is true, it opens a chooser
   * and returns null. If no app can handle it, it shows an error and returns the intent without
   * launching it, as it also does when mainShare is false.
   */
  private Intent shareReport (boolean mainShare) {
    String mimeTypeStr = "text/*";
    switch (reportType) {
    case 1:
      // plain text txt
      mimeTypeStr = "text/plain";
      break;

    case 2:
      // html
      mimeTypeStr = "text/html";
      break;

    case 3:
      // csv
      mimeTypeStr = "text/csv";
      break;
    }
    Intent share = new Intent (android.content.Intent.ACTION_SEND);
    share.setType (mimeTypeStr);
    share.putExtra (android.content.Intent.EXTRA_SUBJECT, resources.getString (R.string.pooplog_report));
    share.putExtra (android.content.Intent.EXTRA_STREAM, Uri.fromFile (new File (reportFileName)));

    // Verify the intent will resolve to at least one activity
    if (share.resolveActivity (getPackageManager()) != null) {
      if (mainShare) {
        startActivity (Intent.createChooser (share, resources.getString (R.string.report_share_via)));
        // also animate
        overridePendingTransition (R.anim.enter, R.anim.exit);
        share = null;
      }
    } else {
      // Show message that we can't find an app to use to perform the Share
      // operation
      MessageHelper.showWarning (this, resources.getString (R.string.error_unable_to_share_report));
    }
    return share;
  }

  // Tracker stuff
  private void submitAnalytics (int eventID) {
    boolean analyticsEnabled = true;
    // Analytics run only when the stored value is exactly 1; a missing key reads as 0, which
    // leaves them off.
    analyticsEnabled = (prefs.getInt ("iAnalytics", 0) == 1 ? true : false);
    AppLog.info (TAG, "running ASYNCsubmitAnalytics(): eventId = [" + eventID + "]; analyticsEnabled = [" + analyticsEnabled + "]");

    if (analyticsEnabled) {
      // Reuses the fragment already registered under fragmentWorker, so this method and
      // openReportFile share one worker. A missing one is added without a view; the task is
      // started on the object directly and does not wait for the commit.
      WorkerFragment workerFragment = (WorkerFragment) getSupportFragmentManager().findFragmentByTag ("fragmentWorker");

      if (workerFragment == null) {
        workerFragment = new WorkerFragment();
        getSupportFragmentManager().beginTransaction().add (workerFragment, "fragmentWorker").commit();
      }

      // The event ID goes to task 906 as its count argument.
      workerFragment.executeAsyncTask (906, eventID);
    }
  }

  /**
   * Handles only task 65. A null result is ignored, so the progress bar shown by onResume stays on
   * screen.
   */
  private void showResults (WorkerFragment.TaskResult result, int taskID) {
    AppLog.warn (TAG, "running showResults(TASK ID: " + taskID + ")");
    AppLog.warn (TAG, "resultPair null? " + (result == null ? "true" : "false"));

    if (result != null) {
      // non-null result
      switch (taskID) {

      case 65:
        // Report file has been opened
        // show in WebView, set flag
        reportText = result.detail;
        // A null result, or text shorter than 10 characters, counts as a failed read. The error
        // string replaces it and event 39 is reported, so for example a 5-character file shows the
        // error message instead of its content.
        if (reportText == null || reportText.length() < 10) {
          reportText = resources.getString (R.string.error_view_report_failed);
          // track if report was not received
          submitAnalytics (39);
        }

        // The WebView is filled before showContent swaps the progress bar for the card, so the
        // card appears with content already loaded.
        populateWebView();
        showContent();
        break;

      }
    }

  }

  /**
   * Setup our views and variables
   */
  private void setupUI() {
    AppLog.debug(TAG, "running setupUI()");

    setContentView(R.layout.activity_reports_view_report);

    resources = getResources();
    if (resources != null) {
      // do nothing
    }

    // Setup our toolbar
    setupToolbar();

    cardContainer = (LinearLayout) findViewById(R.id.card_container_view_report);
    reportWebView = (WebView) findViewById(R.id.card_view_report_content_webview);
    reportWebView.getSettings().setJavaScriptEnabled(true);
    reportWebView.getSettings().setAllowFileAccess(true);
    reportWebView.getSettings().setSupportZoom(true);
    reportWebView.getSettings().setBuiltInZoomControls(true);
    reportWebView.getSettings().setDefaultFontSize(14);
    reportWebView.getSettings().setMinimumFontSize(10);

    reportWebView.setBackgroundColor(Color.TRANSPARENT);

    // disable long-press selection
    reportWebView.destroyDrawingCache();
    reportWebView.clearCache(true);
    // Consuming the long press and turning off long-clicking stops text selection from starting in
    // the report.
    reportWebView.setOnLongClickListener(new View.OnLongClickListener() {
      @Override
      public boolean onLongClick(View v) {
        return true;
      }
    });
    reportWebView.setLongClickable(false);
    reportWebView.setHapticFeedbackEnabled(false);

    // These WebView settings need API 19 and 11 respectively, so each is guarded by a version
    // check.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
      // KitKat
      reportWebView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.TEXT_AUTOSIZING);
    }
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
      // Honeycomb
      reportWebView.getSettings().setDisplayZoomControls(true);
    }

    progressBar = (ProgressBar) findViewById(R.id.async_progress);
    slideUpAnimation = AnimationUtils.loadAnimation(this, R.anim.slide_up);
    slideDownAnimation = AnimationUtils.loadAnimation(this, R.anim.slide_down);
    slideDownUpAnimation = AnimationUtils.loadAnimation(this, R.anim.slide_downup);

    // Setup Status Bar + Action Bar Translucency
    setupTranslucency();
  }

  /**
   * Setup toolbar attributes
   */
  private void setupToolbar () {
    AppLog.verbose (TAG, "setupToolbar() called with ");

    // lookup views
    toolbar = (Toolbar) findViewById (R.id.toolbar);

    // The logo is hidden so that only the title shows in this screen's toolbar.
    toolbarLogo = (ImageView) toolbar.findViewById (R.id.toolbar_logo);
    toolbarLogo.setVisibility (View.GONE);

    toolbarTitle = (TextView) toolbar.findViewById (R.id.toolbar_title);
    toolbarTitle.setText (R.string.reports_details_view_report);

    // Replace ActionBar
    setSupportActionBar (toolbar);

    getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    getSupportActionBar().setHomeButtonEnabled(true);

    // The toolbar's navigation icon behaves like the Back key.
    toolbar.setNavigationOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        onBackPressed();
      }
    });
    toolbar.setClickable(true);
  }

  /**
   * Get the status bar height because of translucent status bars
   * 
   * @return (int) Height in pixels
   */
  private int getStatusBarHeight() {
    int result = 0;
    // Looks up the platform's status_bar_height dimension; getIdentifier returns 0 when it is
    // missing, and the result then stays 0. It needs resources from setupUI.
    int resourceId = resources.getIdentifier ("status_bar_height", "dimen", "android");
    if (resourceId > 0) {
      result = getResources().getDimensionPixelSize(resourceId);
    }
    return result;
  }

  /**
   * Apply translucency to Status and Navigation bars
   */
  @TargetApi(Build.VERSION_CODES.KITKAT)
  private void setupTranslucency() {
    AppLog.debug(TAG, "running setupTranslucency()");
    // Applies only on API levels 14 through 20.
    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP && Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
      // for KitKat Translucency
      getWindow().setFlags (WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS, 
          WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);

      // and kitkat nicer translucency
      com.readystatesoftware.systembartint.SystemBarTintManager mTintManager = new com.readystatesoftware.systembartint.SystemBarTintManager (this);

      if (mTintManager != null) {
        mTintManager.setStatusBarTintEnabled (true);
        mTintManager.setStatusBarTintColor (getResources().getColor (R.color.darker_brown));
        mTintManager.setStatusBarAlpha (1.0f);

        com.readystatesoftware.systembartint.SystemBarTintManager.SystemBarConfig mSystemBarConfig = mTintManager.getConfig();

        AppLog.warn (TAG, "mToolbar is "+(toolbar == null ? "null" : "  not   null"));
        AppLog.warn (TAG, "config is "+(mSystemBarConfig == null ? "null" : "  not   null"));

        if (toolbar != null && mSystemBarConfig != null) {
          AppLog.warn (TAG, "setupTranslucency set padding!: getStatusBarHeight(): "+getStatusBarHeight()+"; config.getPixelInsetTop(false): "+mSystemBarConfig.getPixelInsetTop(false));

          // The toolbar keeps its width and height; the top and bottom margins come from
          // mSystemBarConfig, and the side margins are set to zero.
          LinearLayout.LayoutParams tbLayParams = new LinearLayout.LayoutParams (toolbar.getLayoutParams());
          tbLayParams.topMargin = mSystemBarConfig.getPixelInsetTop(false);
          tbLayParams.bottomMargin = mSystemBarConfig.getPixelInsetBottom();
          tbLayParams.rightMargin = 0;
          tbLayParams.leftMargin = 0;
          toolbar.setLayoutParams (tbLayParams);
        }
      }
    }
  }

  /**
   * Setup our preferences
   */
  private void setupPrefs () {
    AppLog.debug(TAG, "running setupPrefs()");
    prefs = getSharedPreferences("PoopLogPrefs", MODE_PRIVATE);
  }

  /*
   * Show the report text in the WebView, wrapping plain text and CSV reports in HTML
   */
  private void populateWebView() {
    AppLog.debug(TAG, "running populateWebView()");

    if (reportWebView != null) {
      String webReport = "";
      // Text is treated as HTML only when it contains this exact doctype marker. Its web-font
      // source is then rewritten to a font file in the app's assets.
      if (reportText.contains ("<!DOCTYPE html>")) {
        AppLog.verbose(TAG, "HTML REPORT INCOMING!");
        webReport = reportText.replace ("src: url('roboto_regular_webfont.eot');", "src: url('file:///android_asset/fonts/Roboto-Regular.ttf');");
      } else {
        AppLog.verbose(TAG, "PLAIN TEXT OR CSV REPORT INCOMING!");
        // Any other text is HTML-escaped and newlines become br tags, so CSV and plain text keep
        // their line breaks and characters such as < show literally; for example "a<b" then a
        // newline then "c" becomes a&lt;b<br>c.
        webReport = "<html>"
            + "<head>"
            + "<style>"
            + "@font-face {"
            + "font-family: 'verdana';"
            + "src: url('file:///android_asset/fonts/RobotoCondensed-Regular.ttf');"
            + "}body {"
            + "font-family: 'verdana'; "
            + "color: #555; "
            + "margin: 2em;"
            + "}"
            + "</style>"
            + "</head>"
            + "<body>"
            + TextUtils.htmlEncode (reportText).replace ("\n", "<br>")
            + "</body>"
            + "</html>";
      }
      reportWebView.loadDataWithBaseURL ("file:///android_asset/", webReport, "text/html", "UTF-8", "");
      // scrollY is nonzero only after re-creation, when onCreate reads back the value that
      // onSaveInstanceState stored. It is applied once the page has loaded, so it is not clamped
      // to the top of an empty page.
      if (scrollY > 0) {
        reportWebView.setWebViewClient (new WebViewClient() {
          @Override
          public void onPageFinished (WebView view, String url) {
            view.scrollTo (0, scrollY);
          }
        });
      }
      // Set on every render, including the error-text case, so the share item appears even when
      // the read failed.
      hasReport = true;
      // refresh menu so the share item shows
      supportInvalidateOptionsMenu();
    }
  }

  /**
   * Callback events for WorkerFragment class
   */

  @Override
  public void onProgress(int percent, int taskID) {
    AppLog.debug(TAG, "onProgressUpdate(" + percent + "%)");
  }

  @Override
  public void onPostExecute (WorkerFragment.TaskResult result, int taskID) {
    AppLog.debug(TAG, "ASYNC: onPostExecute()");

    // Results for other task IDs, such as the analytics task 906, reach here and are ignored.
    switch (taskID) {
    case 65:
      showResults (result, taskID);
      break;
    }
  }

  @Override
  public void onPreExecute(int taskID) {
    AppLog.debug(TAG, "ASYNC: onPreExecute()");
  }

  @Override
  public void onCancelled(int taskID) {
    AppLog.debug(TAG, "ASYNC: onCancelled()");
  }

  /**
   * Hides the content card while the file is read; this does nothing until setupUI has found both
   * views.
   */
  public void showProgress() {
    if (progressBar != null && cardContainer != null) {
      // show progress, hide content
      progressBar.setVisibility(View.VISIBLE);
      cardContainer.setVisibility (View.GONE);
    }
  }

  /**
   * Swaps the progress bar back out for the content card, with the same null guard as
   * showProgress.
   */
  public void showContent() {
    if (progressBar != null && cardContainer != null) {
      progressBar.setVisibility(View.GONE);
      cardContainer.setVisibility (View.VISIBLE);
    }
  }

  public void openReportFile () {
    AppLog.debug (TAG, "running ASYNCopenReportFile()");

    WorkerFragment workerFragment = (WorkerFragment) getSupportFragmentManager().findFragmentByTag (
        "fragmentWorker");

    if (workerFragment == null) {
      workerFragment = new WorkerFragment();
      getSupportFragmentManager().beginTransaction().add (workerFragment, "fragmentWorker").commit();
    }

    // The file name is sent as the task text, and its result returns through onPostExecute under
    // the same ID, 65.
    workerFragment.executeAsyncTask (65, reportFileName);
  }

  @Override
  protected void onActivityResult(int requestCode, int resultCode,
                                  Intent data) {
    super.onActivityResult(requestCode, resultCode, data);

    AppLog.debug(TAG, "onActivityResult(requestCode: " + requestCode + "; resultCode: "
        + resultCode + ")");
  }

  @Override
  public void onConfigurationChanged(Configuration newConfig) {
    super.onConfigurationChanged(newConfig);
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    setupPrefs();

    setupUI();

    if (savedInstanceState == null) {
      // first creation
      AppLog.debug(TAG, "running onCreate(new)");

      // When started without extras, the screen goes back at once and no file name is read.
      Bundle extras = getIntent().getExtras();
      if (extras == null) { // no intent data
        // go back
        onBackPressed();
      } else {
        // Runs only on first creation, not when the screen is re-created.
        AppUtils.copyWebfontToCache (getApplicationContext());
        reportFileName = extras.getString ("sReportFileName");
        reportType = extras.getInt ("iReportType");
      }

    } else {
      // re-creation
      AppLog.debug(TAG, "running onCreate(old)");

      reportText = savedInstanceState.getString ("sExtraViewReport");
      // The file name falls back to an empty string when no saved value is present.
      reportFileName = (savedInstanceState.getString ("sReportFileName") == null ? "" : savedInstanceState.getString ("sReportFileName"));
      reportType = savedInstanceState.getInt ("iReportType");
      scrollY = savedInstanceState.getInt ("sViewY");
    }
  }

  @Override
  public boolean onCreateOptionsMenu(Menu menu) {
    AppLog.debug(TAG, "running onCreateOptionsMenu()");
    getMenuInflater().inflate(R.menu.actionbar_menu_report_view, menu);
    optionsMenu = menu;
    return super.onCreateOptionsMenu(menu);
  }

  @Override
  public void onLowMemory() {
    AppLog.warn (TAG, "onLowMemory() called ");
    super.onLowMemory();
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    // Handle all of the possible menu actions.
    switch (item.getItemId()) {
    case R.id.action_share:
      // Share report with others
      shareReport (true);
      break;
    }
    return super.onOptionsItemSelected(item);
  }

  @Override
  public void onPause() {
    super.onPause();

    AppLog.debug(TAG, "running onPause()");

  }

  @Override
  protected void onPostCreate(Bundle savedInstanceState) {
    super.onPostCreate(savedInstanceState);

  }

  @Override
  public boolean onPrepareOptionsMenu(Menu menu) {
    // Show or hide buttons conditionally
    MenuItem shareMI = menu.findItem (R.id.action_share);
    // The share item shows only after populateWebView has set hasReport; its menu refresh calls
    // this method again.
    if (menu.findItem (R.id.action_share) != null) {
      MenuItem viewReportMI = menu.findItem (R.id.action_share);
      // cross check hasReport
      viewReportMI.setVisible (hasReport);
    }
    return super.onPrepareOptionsMenu(menu);
  }

  @Override
  protected void onResume() {
    super.onResume();

    AppLog.debug(TAG, "running onResume()");

    // After re-creation the saved text is drawn straight away. On first start reportText is empty,
    // so the file is read in the background and drawn later by showResults.
    if (reportText.length() > 0) {
      // Show text
      populateWebView();
      showContent();
    } else {
      // load the report file in the background
      showProgress();
      openReportFile();

    }
  }

  @Override
  public void onSaveInstanceState(Bundle outState) {
    // Always call the superclass so it can save the view hierarchy state
    super.onSaveInstanceState (outState);

    // The keys written here are the ones onCreate reads back on re-creation; sViewY becomes
    // scrollY.
    outState.putString ("sExtraViewReport", reportText);
    outState.putString ("sReportFileName", reportFileName);
    outState.putInt ("iReportType", reportType);
    // The scroll position is stored only when the WebView exists; without it, the key stays
    // absent.
    if (reportWebView != null) {
      outState.putInt ("sViewY", reportWebView.getScrollY());
    }
  }

}
