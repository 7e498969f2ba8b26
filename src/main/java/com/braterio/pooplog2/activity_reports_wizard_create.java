/*
 * Builds a report in the background, summarises it, and lets the user view, save or share the
 * file. On a fresh start, onResume finds no report path and calls generateReport, which asks the
 * WorkerFragment tagged fragmentWorker to run task 63. Its result comes back through onPostExecute
 * to handleResult, which stores the cache path and type and fills the header and buttons through
 * populateSummary and showButtons. Tapping save runs task 64 through copyReportFromCache, and its
 * result turns the save button to a saved state with a slide-down then slide-up animation. The
 * fields reportFileName, reportSaved, outOfMemory, reportType and summaryText hold the screen
 * state and go into the instance bundle, so a recreated screen redraws from them instead of
 * generating again.
 */
package com.braterio.pooplog2;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v7.widget.Toolbar;
import android.text.Html;
import android.view.Menu;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.readystatesoftware.systembartint.SystemBarTintManager;
import com.braterio.pooplog2.WorkerFragment.TaskCallbacks;
import com.braterio.pooplog2.WorkerFragment.TaskResult;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Locale;

/**
 * Receives WorkerFragment task callbacks through the TaskCallbacks methods near the end;
 * onPostExecute acts only on tasks 63 and 64.
 */
public class activity_reports_wizard_create extends android.support.v7.app.AppCompatActivity implements TaskCallbacks
{
    private String logTag = "activity_reports_wizard_create";

    /**
     * Opened by setupPrefs at the start of onCreate, before anything reads them; submitAnalytics
     * and clearJustCreatedFlag use them without null checks.
     */
    private SharedPreferences prefs = null;
    private SharedPreferences.Editor prefsEditor = null;

    private Resources resources = null;

    /**
     * Filled in setupUI. Report types start at 1, so this array is read at the report type minus
     * one.
     */
    private String[] reportTypes;
    private String headerTitleText;
    private String headerSubtitle2Text;
    private String headerSubtitle3Text;
    private String summarySubtitle;

    /**
     * shortPoopDescriptions and poopVolumes are read at the raw value from the summary, so index 0
     * is never used for a non-zero value.
     */
    private String[] shortPoopDescriptions;
    private String[] poopVolumes;
    private String[] poopDescriptions;

    private String titleReportCreated;
    private String titleCreatingReport;
    private String errorTitle;
    private String memoryErrorTitle;
    private String memoryErrorSubtitle;

    /**
     * Path that view and share use. It is empty until task 63 returns, then holds the cache path,
     * then the saved path after a successful copy. onResume treats any value shorter than ten
     * characters as no report and starts generation.
     */
    private String reportFileName = "";
    /**
     * Becomes true only when task 64 returns a path. It gates the save click, the saved look of
     * the button and the exit dialog in onBackPressed.
     */
    private boolean reportSaved = false;
    /**
     * Set by showOutOfMemoryError and kept across recreation, so onResume shows the error again
     * instead of generating.
     */
    private boolean outOfMemory = false;
    /**
     * Report kind taken from the summary. The switches here treat 1 as plain text, 2 as HTML and 3
     * as CSV, and ignore any other value.
     */
    private int reportType = 0;
    /**
     * Cache path returned by task 63; a failed save puts reportFileName back to it.
     */
    private String reportPath = "";
    /**
     * Full header subtitle built by populateSummary. It is saved in the bundle so
     * repopulateSummary can redraw it without the summary object.
     */
    private String summaryText = "";

    private Menu menu;

    private ProgressBar progressBar;

    private TextView headerTitleView;
    private TextView headerSubtitleView;
    private LinearLayout cardContainer;
    private LinearLayout buttonContainer;
    private LinearLayout viewButtonContainer;
    private LinearLayout saveButtonContainer;
    private LinearLayout shareButtonContainer;

    private Toolbar toolbar;
    private TextView toolbarTitle;
    private ImageView toolbarLogo;

    private Animation slideDownAnimation;
    private Animation slideUpAnimation;

    private SimpleDateFormat[] dateFormats = {new SimpleDateFormat("EEE MMM", Locale.getDefault()), new SimpleDateFormat("dd", Locale.getDefault()), new SimpleDateFormat("h:mm", Locale.getDefault()), new SimpleDateFormat("a", Locale.getDefault())};

    public final View.OnClickListener viewReportListener = new View.OnClickListener()
    {
        @Override
        public void onClick(View view)
        {
            openReportView();
        }
    };

    public final View.OnClickListener shareReportListener = new View.OnClickListener()
    {
        @Override
        public void onClick(View view)
        {
            shareReport();
        }
    };

    /**
     * Blocks a second copy: the container is made unclickable as soon as task 64 starts, and
     * handleResult re-enables it only when the copy fails. Once the report is saved, clicks do
     * nothing.
     */
    public final View.OnClickListener saveReportListener = new View.OnClickListener()
    {
        @Override
        public void onClick(View view)
        {
            if (!reportSaved)
            {
                showProgress();
                copyReportFromCache();
                saveButtonContainer.setClickable(false);
            }
        }
    };


/**
 * Runs when slideDownAnimation ends, which handleResult starts after a successful save. It swaps
 * the icon and title to the saved or unsaved state and then starts slideUpAnimation on them.
 */
Animation.AnimationListener slideDownListener = new Animation.AnimationListener()
{
    @Override
    public void onAnimationStart(Animation animation)
    {

    }

    @Override
    public void onAnimationEnd(Animation animation)
    {
        if (saveButtonContainer != null)
        {
            ImageView ivIcon = (ImageView) saveButtonContainer.findViewById(R.id.page_report_details_button_icon_save);
            TextView tvTitle = (TextView) saveButtonContainer.findViewById(R.id.page_report_details_button_title_save);
            TextView tvSubtitle = (TextView) saveButtonContainer.findViewById(R.id.page_report_details_button_subtitle_save);

            if (ivIcon != null && tvTitle != null && tvSubtitle != null)
            {
                // The subtitle slides back only in the saved state, because the unsaved state
                // hides it.
                if (reportSaved)
                {
                    ivIcon.setImageResource(R.drawable.page_check);
                    tvTitle.setText(R.string.reports_details_report_saved);

                    ivIcon.startAnimation(slideUpAnimation);
                    tvTitle.startAnimation(slideUpAnimation);
                    tvSubtitle.startAnimation(slideUpAnimation);
                }
                else
                {
                    ivIcon.setImageResource(R.drawable.page_pin);
                    tvTitle.setText(R.string.reports_details_save_report);
                    tvSubtitle.setVisibility(View.GONE);

                    ivIcon.startAnimation(slideUpAnimation);
                    tvTitle.startAnimation(slideUpAnimation);
                }
            }
        }
    }

    @Override
    public void onAnimationRepeat(Animation animation)
    {

    }
};

/**
 * Before the slide-up plays, makes the icon and title visible and shows the subtitle only when
 * saved, matching the state slideDownListener just set.
 */
Animation.AnimationListener slideUpListener = new Animation.AnimationListener()
{
    @Override
    public void onAnimationStart(Animation animation)
    {
        if (saveButtonContainer != null)
        {
            ImageView ivIcon = (ImageView) saveButtonContainer.findViewById(R.id.page_report_details_button_icon_save);
            TextView tvTitle = (TextView) saveButtonContainer.findViewById(R.id.page_report_details_button_title_save);
            TextView tvSubtitle = (TextView) saveButtonContainer.findViewById(R.id.page_report_details_button_subtitle_save);

            if (ivIcon != null && tvTitle != null && tvSubtitle != null)
            {
                ivIcon.setVisibility(View.VISIBLE);
                tvTitle.setVisibility(View.VISIBLE);
                if (reportSaved)
                {
                    tvSubtitle.setVisibility(View.VISIBLE);
                }
                else
                {
                    tvSubtitle.setVisibility(View.GONE);
                }
            }
        }
    }

    @Override
    public void onAnimationEnd(Animation animation)
    {

    }

    @Override
    public void onAnimationRepeat(Animation animation)
    {

    }
};



    /**
     * Fills the header from a freshly generated summary, then shows the action buttons. The
     * finished subtitle is kept in summaryText for later redraws. Called only from the task 63
     * branch of handleResult.
     */
    private void populateSummary(ReportSummary report)
    {
        AppLog.debug(logTag, "running populateSummary()");

        if (resources == null || report == null)
        {
            AppLog.error(logTag, "RETURNING!!");
            return;
        }

        AppLog.debug(logTag, report.describe());

        // A summary with at most one line but more than one record counts as an out-of-memory run.
        // For example, 1 line for 40 records shows the memory error and no buttons.
        if ((report.getLineCount() <= 1 && report.getRecordCount() > 1))
        {
            AppLog.error(logTag, "out of memory, exiting populateSummary()");
            showOutOfMemoryError();
        }
        else
        {

            if (headerTitleView != null)
            {
                headerTitleView.setText(Html.fromHtml(headerTitleText));
            }

            if (headerSubtitleView != null)
            {
                // The plural form is chosen by record count and then formatted with type, line
                // count, record count and day count, in that order.
                summarySubtitle = resources.getQuantityString(R.plurals.reports_details_header_subtitle1_plural, report.getRecordCount());
                StringBuilder subtitle = new StringBuilder();

                if (report.getReportType() > 0)
                {
                    // Report type 2 reads reportTypes[1]; the name is lowercased, then CSV and
                    // HTML are put back in capitals.
                    String reportTypeString = reportTypes[report.getReportType() - 1].toLowerCase().replace("csv", "CSV").replace("html", "HTML");

                    summarySubtitle = String.format(summarySubtitle,
                            reportTypeString,
                            report.getLineCount(),
                            report.getRecordCount(),
                            report.getDayCount());

                    // use the singular form for a single line or day
                    if (report.getLineCount() == 1)
                    {
                        // Replacement works on the formatted text, so it changes the wording only
                        // where the plural resource contains the exact words lines or days.
                        summarySubtitle = summarySubtitle.replace("lines", "line");
                    }
                    if (report.getDayCount() == 1)
                    {
                        summarySubtitle = summarySubtitle.replace("days", "day");
                    }

                    subtitle.append(summarySubtitle);
                }

                // A value of 0 adds nothing. Otherwise the number is formatted with a trailing
                // comma and followed by its short description; type 4 fills the template with "4,"
                // and then appends shortPoopDescriptions[4] in lowercase.
                if (report.getMostCommonType() > 0)
                {
                    subtitle.append(". " + String.format(headerSubtitle2Text, report.getMostCommonType() + ","));
                    subtitle.append(" " + shortPoopDescriptions[(report.getMostCommonType())].toLowerCase());
                }

                // The volume is used directly as an index into poopVolumes, and 0 is skipped.
                if (report.getMostCommonVolume() > 0)
                {
                    subtitle.append(". " + String.format(headerSubtitle3Text, poopVolumes[(report.getMostCommonVolume())].toLowerCase()));
                }

                subtitle.append(".");

                // Kept as the HTML source text so that onSaveInstanceState and repopulateSummary
                // reuse exactly this subtitle.
                summaryText = subtitle.toString();

                headerSubtitleView.setText(Html.fromHtml(subtitle.toString()));
            }

            showButtons(report.getReportType());

        }
    }

    /**
     * The title must not be null, since it is converted with toString for the log before the view
     * check.
     */
    private void updateToolbarTitle(CharSequence title)
    {
        AppLog.debug(logTag, "running updateToolbarTitle(" + title.toString() + ")");
        if (toolbarTitle != null)
        {
            toolbarTitle.setText(title);
        }
    }

    /**
     * Hides the whole button row, sets the save and view buttons for the current state and type,
     * then shows the row again so it appears fully configured. Used both after generation and
     * after recreation.
     */
    private void showButtons(int reportType)
    {
        if (buttonContainer != null)
        {
            buttonContainer.setVisibility(View.GONE);
        }

        if (saveButtonContainer != null)
        {
            ImageView ivIcon = (ImageView) saveButtonContainer.findViewById(R.id.page_report_details_button_icon_save);
            TextView tvTitle = (TextView) saveButtonContainer.findViewById(R.id.page_report_details_button_title_save);
            TextView tvSubtitle = (TextView) saveButtonContainer.findViewById(R.id.page_report_details_button_subtitle_save);

            if (ivIcon != null && tvTitle != null && tvSubtitle != null)
            {
                // A report saved before recreation shows the saved icon, stays unclickable and
                // shows where it was saved.
                if (reportSaved)
                {
                    ivIcon.setImageResource(R.drawable.page_check);
                    tvTitle.setText(R.string.reports_details_report_saved);
                    saveButtonContainer.setClickable(false);
                    populateSaveSubtitle();
                    tvSubtitle.setVisibility(View.VISIBLE);
                }
                else
                {
                    ivIcon.setImageResource(R.drawable.selector_pin_default);
                    tvTitle.setText(R.string.reports_details_save_report);

                    tvSubtitle.setVisibility(View.GONE);
                }
            }
            saveButtonContainer.setVisibility(View.VISIBLE);
        }

        if (viewButtonContainer != null)
        {
            ImageView ivIcon = (ImageView) viewButtonContainer.findViewById(R.id.page_report_details_button_icon_view);
            // Any type other than 1, 2 or 3 keeps the icon set by the layout.
            switch (reportType)
            {
                case 1:
                    //plain text
                    ivIcon.setImageResource(R.drawable.selector_report_plaintext_default);
                    break;
                case 2:
                    //html
                    ivIcon.setImageResource(R.drawable.selector_report_richtext_default);
                    break;
                case 3:
                    //csv
                    ivIcon.setImageResource(R.drawable.selector_report_csv_default);
                    break;
                default:
                    break;
            }
            viewButtonContainer.setVisibility(View.VISIBLE);
        }

        if (shareButtonContainer != null)
        {
            shareButtonContainer.setVisibility(View.VISIBLE);
        }

        if (buttonContainer != null)
        {
            buttonContainer.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Applies a worker result for task 64 (the copy) or task 63 (generation). A null result is
     * ignored and leaves the screen as it is, progress bar included.
     */
    private void handleResult(TaskResult result, int command)
    {
        AppLog.debug(logTag, "running showResults(TASK ID: " + command + ")");

        AppLog.debug(logTag, "resultPair null? " + ((result == null) ? "true" : "false"));

        if (result == null)
        {
            return;
        }

        switch (command)
        {
            case 64:
                hideProgress();

                // The worker signals failure with a message shorter than ten characters; anything
                // longer is taken as the saved file path.
                if (result.message.length() < 10)
                {
                    AppLog.warn(logTag, "unable to copy report cache file: " + result.message);
                    // Re-enables the button that saveReportListener disabled, and goes back to the
                    // cache copy for viewing and sharing.
                    saveButtonContainer.setClickable(true);
                    MessageHelper.showWarning(this, resources.getString(R.string.error_save_report_failed));
                    submitAnalytics(38);
                    reportSaved = false;
                    reportFileName = reportPath;
                }
                else
                {
                    // From here on, view and share use the saved copy.
                    reportFileName = result.message;
                    reportSaved = true;

                    if (saveButtonContainer != null)
                    {
                        // Sets the path text before the slide, so it is already in place when
                        // slideUpListener makes the subtitle visible.
                        populateSaveSubtitle();

                        TextView tvSubtitle = (TextView) saveButtonContainer.findViewById(R.id.page_report_details_button_subtitle_save);
                        ImageView ivIcon = (ImageView) saveButtonContainer.findViewById(R.id.page_report_details_button_icon_save);
                        TextView tvTitle = (TextView) saveButtonContainer.findViewById(R.id.page_report_details_button_title_save);

                        // missing views: skip the animation and the success event
                        if (ivIcon == null || tvTitle == null || tvSubtitle == null)
                        {
                            break;
                        }

                        // slideDownListener finishes the swap when this animation ends.
                        ivIcon.startAnimation(slideDownAnimation);
                        tvTitle.startAnimation(slideDownAnimation);
                        tvSubtitle.startAnimation(slideDownAnimation);
                    }
                    submitAnalytics(37);
                }
                break;

            case 63:
                ReportSummary summary = result.summary;
                // On failure, showOutOfMemoryError sets outOfMemory, so later resumes show the
                // error rather than generating again.
                reportPath = result.message;

                // A missing summary or a path shorter than ten characters is shown as the memory
                // error.
                if (summary == null || reportPath.length() < 10)
                {
                    showOutOfMemoryError();
                    break;
                }

                updateToolbarTitle(titleReportCreated);
                hideProgress();

                // The cache copy stays the working file until the user saves.
                reportFileName = reportPath;
                reportType = summary.getReportType();

                populateSummary(summary);

                switch (reportType)
                {
                    case 1:
                        //plain text
                        submitAnalytics(32);
                        break;
                    case 2:
                        //html
                        submitAnalytics(33);
                        break;
                    case 3:
                        //csv
                        submitAnalytics(34);
                        break;
                    default:
                        break;
                }
                break;
            default:
                break;
        }
    }




    /**
     * Inflates the layout and caches strings, views and animations once. It must run before
     * onResume, which relies on the progress bar, the containers and the cached titles.
     */
    private void setupUI()
    {
        AppLog.debug(logTag, "running setupUI()");
        setContentView(R.layout.activity_reports_wizard_create);

        // Get to the resources
        resources = this.getResources();

        if (resources != null)
        {
            headerTitleText = resources.getString(R.string.reports_details_header_title);
            headerSubtitle2Text = resources.getString(R.string.reports_details_header_subtitle_2);
            headerSubtitle3Text = resources.getString(R.string.reports_details_header_subtitle_3);
            reportTypes = resources.getStringArray(R.array.report_types);
            shortPoopDescriptions = resources.getStringArray(R.array.display_poop_descriptions_short);
            poopVolumes = resources.getStringArray(R.array.poop_volume);
            poopDescriptions = resources.getStringArray(R.array.display_poop_descriptions);

            titleReportCreated = resources.getString(R.string.title_report_created);
            titleCreatingReport = resources.getString(R.string.title_creating_report);
            errorTitle = resources.getString(R.string.error);
            memoryErrorTitle = resources.getString(R.string.error_not_enough_memory_title);
            memoryErrorSubtitle = resources.getString(R.string.error_not_enough_memory_subtitle);
        }

        // The toolbar is looked up here, before setupTranslucency adjusts its margins.
        setupToolbar();

        headerTitleView = (TextView) findViewById(R.id.page_header_title_report_details);
        headerSubtitleView = (TextView) findViewById(R.id.page_header_subtitle_report_details);

        cardContainer = (LinearLayout) findViewById(R.id.card_container_report_details);
        buttonContainer = (LinearLayout) findViewById(R.id.page_report_details_button_container);
        viewButtonContainer = (LinearLayout) findViewById(R.id.page_report_details_button_container_view);
        saveButtonContainer = (LinearLayout) findViewById(R.id.page_report_details_button_container_save);
        shareButtonContainer = (LinearLayout) findViewById(R.id.page_report_details_button_container_share);

        // These three containers are used without null checks, so the layout must contain all of
        // them.
        viewButtonContainer.setOnClickListener(viewReportListener);
        saveButtonContainer.setOnClickListener(saveReportListener);
        shareButtonContainer.setOnClickListener(shareReportListener);

        progressBar = (ProgressBar) findViewById(R.id.async_progress);

        slideDownAnimation = AnimationUtils.loadAnimation(this, R.anim.slide_down);
        slideUpAnimation = AnimationUtils.loadAnimation(this, R.anim.slide_up);

        // The listeners chain the save animation: the slide down ends in slideDownListener, which
        // starts the slide up.
        slideDownAnimation.setAnimationListener(slideDownListener);
        slideUpAnimation.setAnimationListener(slideUpListener);

        setupFonts();
        setupTranslucency();
    }

    /**
     * Acts only from Ice Cream Sandwich up to, but not including, Lollipop. It makes the status
     * bar translucent, tints it dark brown at full opacity and pushes the toolbar down by the
     * system insets so it does not sit under the bar. On Lollipop and later nothing changes.
     */
    @TargetApi(Build.VERSION_CODES.KITKAT)
    private void setupTranslucency()
    {
        AppLog.debug(logTag, "running setupTranslucency()");
        // before Lollipop: translucent status bar with a tinted background
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP)
        {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH)
            {
                getWindow().setFlags(
                        WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS,
                        WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);

                //create our manager instance after the content view is set
                SystemBarTintManager tintManager = new SystemBarTintManager(this);
                if (tintManager != null)
                {
                    tintManager.setStatusBarTintEnabled(true);

                    tintManager.setStatusBarTintColor(getResources().getColor(R.color.darker_brown));

                    tintManager.setStatusBarAlpha(1.0f);

                    SystemBarTintManager.SystemBarConfig tintedAppConfig = tintManager.getConfig();

                    AppLog.error(logTag, "mToolbar is " + (toolbar == null ? "null" : "  not   null"));
                    AppLog.error(logTag, "config is " + (tintedAppConfig == null ? "null" : "  not   null"));

                    if (toolbar != null && tintedAppConfig != null)
                    {
                        // Copies the toolbar's current size into new LinearLayout params and
                        // replaces the margins; for example, a top inset of 48 pixels gives a top
                        // margin of 48.
                        LinearLayout.LayoutParams p = new LinearLayout.LayoutParams(toolbar.getLayoutParams());
                        p.topMargin = tintedAppConfig.getPixelInsetTop(false);
                        p.bottomMargin = tintedAppConfig.getPixelInsetBottom();
                        p.rightMargin = 0;
                        p.leftMargin = 0;

                        toolbar.setLayoutParams(p);
                    }
                }
            }
        }
    }

    /**
     * Installs the custom toolbar as the action bar, with the logo hidden and the wizard title
     * shown. The navigation arrow calls onBackPressed, so it gets the same unsaved-report
     * confirmation as the back key.
     */
    private void setupToolbar()
    {
        AppLog.debug(logTag, "running setupToolbar()");
        toolbar = (android.support.v7.widget.Toolbar) findViewById(R.id.toolbar);
        toolbarLogo = (ImageView) toolbar.findViewById(R.id.toolbar_logo);
        toolbarLogo.setVisibility(View.GONE);
        toolbarTitle = (TextView) toolbar.findViewById(R.id.toolbar_title);
        toolbarTitle.setText(R.string.title_report_wizard);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
        toolbar.setNavigationOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                onBackPressed();
            }
        });

        toolbar.setClickable(true);
    }

    private void setupFonts()
    {
        AppLog.debug(logTag, "running setupFonts()");
    }

    /**
     * Called first in onCreate, so prefs and prefsEditor exist before setupUI, the flag writes and
     * submitAnalytics.
     */
    private void setupPrefs()
    {
        AppLog.debug(logTag, "running setupPrefs()");
        prefs = getSharedPreferences("PoopLogPrefs", Context.MODE_PRIVATE);
        prefsEditor = prefs.edit();
    }

    /**
     * Removes the flag and commits synchronously. On a fresh start, onCreate then writes it back
     * as true, so the flag ends up set.
     */
    private void clearJustCreatedFlag()
    {
        prefsEditor.remove("bReportJustCreated");
        prefsEditor.commit();
    }

    /**
     * Redraws the header and buttons from the restored summaryText and reportType after
     * recreation, without the ReportSummary object that generation produced.
     */
    private void repopulateSummary()
    {
        AppLog.debug(logTag, "running repopulateSummary()");

        if (resources == null)
        {
            AppLog.error(logTag, "RETURNING!!");
            return;
        }

        if (headerTitleView != null)
        {
            headerTitleView.setText(Html.fromHtml(headerTitleText));
        }

        if (headerSubtitleView != null)
        {
            headerSubtitleView.setText(Html.fromHtml(summaryText));
        }

        showButtons(reportType);

    }

    /**
     * Puts the screen in the error state. outOfMemory makes back exit directly and makes onResume
     * repeat this call.
     */
    private void showOutOfMemoryError()
    {
        outOfMemory = true;
        hideProgress();
        updateToolbarTitle(resources.getString(R.string.error));

        if (headerTitleView != null)
        {
            headerTitleView.setText(Html.fromHtml(memoryErrorTitle));
        }

        if (headerSubtitleView != null)
        {
            headerSubtitleView.setText(Html.fromHtml(memoryErrorSubtitle));
        }

        // hideProgress has just made the button row visible, so it is hidden again here.
        if (buttonContainer != null)
        {
            buttonContainer.setVisibility(View.GONE);
        }
    }

    /**
     * Shows the report path starting at /PoopLog when that part is present. For example,
     * /storage/emulated/0/PoopLog/Reports/a.txt is shown as /PoopLog/Reports/a.txt; a path without
     * it is shown whole.
     */
    private void populateSaveSubtitle()
    {
        if (saveButtonContainer != null)
        {
            TextView tvSubtitle = (TextView) saveButtonContainer.findViewById(R.id.page_report_details_button_subtitle_save);

            if (tvSubtitle != null)
            {
                String subtitleText = reportFileName;

                AppLog.debug(logTag, "running populateSaveSubtitle(): " + subtitleText);

                if (reportFileName.indexOf("/PoopLog") >= 0)
                {
                    subtitleText = subtitleText.substring(reportFileName.indexOf("/PoopLog"), subtitleText.length());
                }

                tvSubtitle.setText(subtitleText);
            }
        }
    }

    /**
     * Starts the viewer by class name, with the current path and type as extras, then logs a view
     * event for the type. Before saving, the path is the cache copy.
     */
    private void openReportView()
    {
        Intent intent = new Intent();
        intent.setClassName(getBaseContext(), "com.braterio.pooplog2.activity_reports_view_report");

        intent.putExtra("sReportFileName", reportFileName);
        intent.putExtra("iReportType", reportType);
        startActivity(intent);
        overridePendingTransition(R.anim.enter, R.anim.exit);

        switch (reportType)
        {
            case 1:
                //plain text
                submitAnalytics(352);
                break;
            case 2:
                //html
                submitAnalytics(353);
                break;
            case 3:
                //csv
                submitAnalytics(354);
                break;
            default:
                break;
        }
    }

    /**
     * Logs a share event for the type, then offers the file through a chooser as a file URI stream
     * with a generic text type.
     */
    private void shareReport()
    {
        switch (reportType)
        {
            case 1:
                //plain text
                submitAnalytics(362);
                break;
            case 2:
                //html
                submitAnalytics(363);
                break;
            case 3:
                //csv
                submitAnalytics(364);
                break;
            default:
                break;
        }

        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setType("text/*");
        shareIntent.putExtra(Intent.EXTRA_SUBJECT, resources.getString(R.string.pooplog_report));
        shareIntent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(reportFileName)));


        // resolveActivity returns null when no installed app handles ACTION_SEND for this type,
        // and a warning is shown instead.
        if (shareIntent.resolveActivity(getPackageManager()) != null)
        {
            startActivity(Intent.createChooser(shareIntent, resources.getString(R.string.report_share_via)));
        }
        else
        {
            MessageHelper.showWarning(this, resources.getString(R.string.error_unable_to_share_report));
        }
    }

    /**
     * Sends the event id through worker task 906 only when the iAnalytics preference is 1; an
     * absent or any other value disables it. Needs prefs from setupPrefs.
     */
    public void submitAnalytics(int analyticsTask)
    {
        boolean submit = prefs.getInt("iAnalytics", 0) == 1;

        AppLog.warn(logTag, "running ASYNCsubmitAnalytics(): eventId = [" + analyticsTask + "]; analyticsEnabled = [" + submit + "]");
        if (submit)
        {
            FragmentManager fm = getSupportFragmentManager();
            WorkerFragment mWorkerFragment = (WorkerFragment) fm.findFragmentByTag("fragmentWorker");

            if (mWorkerFragment == null)
            {
                mWorkerFragment = new WorkerFragment();
                fm.beginTransaction().add(mWorkerFragment, "fragmentWorker").commit();
            }

            // Start the task.
            mWorkerFragment.executeAsyncTask(906, analyticsTask);

        }
    }



    /**
     * *********************************************
     * Interface implementation allowing the app to receive updates from our Task Fragment
     * *********************************************
     */

    @Override
    public void onProgress(int progress, int task)
    {
        AppLog.debug(logTag, "onProgressUpdate(" + progress + "%)");
    }

    /**
     * Passes results for tasks 63 and 64 to handleResult; results for any other task, such as the
     * analytics task 906, are dropped.
     */
    @Override
    public void onPostExecute(TaskResult result, int task)
    {
        AppLog.debug(logTag, "ASYNC: onPostExecute()");

        switch (task)
        {
            case 63:
                handleResult(result, task);
                break;
            case 64:
                handleResult(result, task);
                break;
            default:
                break;
        }
    }

    @Override
    public void onPreExecute(int task)
    {
        AppLog.debug(logTag, "ASYNC: onPreExecute()");
    }

    @Override
    public void onCancelled(int task)
    {
        AppLog.debug(logTag, "ASYNC: onCancelled()");
    }

    /**
     * Shows only the spinner; the cards and buttons keep their current visibility. Like
     * hideProgress, it acts only when all three views were found.
     */
    public void showProgress()
    {
        if (progressBar != null && cardContainer != null && buttonContainer != null)
        {
            progressBar.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Hides the spinner and shows the cards and the button row. Callers that want the buttons
     * hidden, such as showOutOfMemoryError, hide them after this call.
     */
    public void hideProgress()
    {
        if (progressBar != null && cardContainer != null && buttonContainer != null)
        {
            progressBar.setVisibility(View.GONE);
            cardContainer.setVisibility(View.VISIBLE);
            buttonContainer.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Passes reportFileName, which is the cache path at that point, to worker task 64. The result
     * returns through onPostExecute to the task 64 branch of handleResult.
     */
    public void copyReportFromCache()
    {
        AppLog.debug(logTag, "running ASYNCcopyReportFileFromCache()");

        FragmentManager fm = getSupportFragmentManager();
        WorkerFragment mWorkerFragment = (WorkerFragment) fm.findFragmentByTag("fragmentWorker");

        if (mWorkerFragment == null)
        {
            mWorkerFragment = new WorkerFragment();
            fm.beginTransaction().add(mWorkerFragment, "fragmentWorker").commit();
        }

        // Start the task.
        mWorkerFragment.executeAsyncTask(64, reportFileName);
    }

    /**
     * Starts worker task 63 with no argument; onResume calls it whenever no report path is known.
     */
    public void generateReport()
    {
        AppLog.debug(logTag, "running ASYNCgenerateReport()");

        FragmentManager fm = getSupportFragmentManager();
        WorkerFragment mWorkerFragment = (WorkerFragment) fm.findFragmentByTag("fragmentWorker");

        if (mWorkerFragment == null)
        {
            mWorkerFragment = new WorkerFragment();
            // commitNow attaches the fragment before executeAsyncTask is called, unlike the plain
            // commit in the other two helpers.
            fm.beginTransaction().add(mWorkerFragment, "fragmentWorker").commitNow();
        }

        // Start the task.
        mWorkerFragment.executeAsyncTask(63);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        AppLog.debug(logTag, "onActivityResult(requestCode: " + requestCode + "; resultCode: " + resultCode + ")");
    }

    /**
     * Exits directly after an out-of-memory error or once the report is saved. Otherwise it shows
     * ConfirmExitReportDialog and keeps the screen open.
     */
    @Override
    public void onBackPressed()
    {
        AppLog.debug(logTag, "onBackPressed()");
        if (outOfMemory)
        {
            super.onBackPressed();
            return;
        }
        else if (!reportSaved)
        {
            ConfirmExitReportDialog exitConfirmDialog = new ConfirmExitReportDialog();

            exitConfirmDialog.show(getSupportFragmentManager(), "Dialog_ConfirmExitReportCreated");

            return;
        }


        super.onBackPressed();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig)
    {
        super.onConfigurationChanged(newConfig);
    }

    /**
     * Sets up prefs before the UI. A fresh start marks bReportJustCreated true. A recreation
     * restores the five values written by onSaveInstanceState, using empty strings for missing
     * text so later length and indexOf calls never see null.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        setupPrefs();
        setupUI();

        if (savedInstanceState == null)
        {
            clearJustCreatedFlag();

            if (prefsEditor != null)
            {
                prefsEditor.putBoolean("bReportJustCreated", true).commit();
            }
        }
        else
        {
            AppLog.debug(logTag, "running onCreate(old)");

            //populate member variables to be their last values in onSaveInstanceState()
            String reportFileNameOld = savedInstanceState.getString("sReportFileName");
            reportFileName = (reportFileNameOld == null) ? "" : savedInstanceState.getString("sReportFileName");
            reportSaved = savedInstanceState.getBoolean("bReportSaved");
            outOfMemory = savedInstanceState.getBoolean("bReportOutOfMemory");
            reportType = savedInstanceState.getInt("iReportType");

            String summaryTextOld = savedInstanceState.getString("sReportSummaryComplete");
            summaryText = (summaryTextOld == null) ? "" : summaryTextOld;
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        AppLog.debug(logTag, "running onCreateOptionsMenu()");
        this.menu = menu;
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();

        AppLog.debug(logTag, "running onDestroy()");
    }

    @Override
    public void onLowMemory()
    {
        AppLog.error(logTag, "onLowMemory() called with ");
        super.onLowMemory();
    }

    @Override
    public void onPause()
    {
        super.onPause();

        AppLog.debug(logTag, "running onPause()");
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

    /**
     * Picks one of three states each time the screen returns: the memory error; no report yet,
     * meaning a path shorter than ten characters such as the empty start value, which starts
     * generation; or an existing report redrawn from the saved fields. Any resume before task 63
     * has returned calls generateReport again.
     */
    @Override
    protected void onResume()
    {
        super.onResume();
        AppLog.debug(logTag, "running onResume()");

        if (outOfMemory)
        {
            showOutOfMemoryError();
        }
        else if (reportFileName.length() < 10)
        {
            showProgress();
            updateToolbarTitle(titleCreatingReport);

            generateReport();
        }
        else
        {
            updateToolbarTitle(titleReportCreated);
            repopulateSummary();
            hideProgress();
        }
    }

    /**
     * Writes the state that onCreate reads back, so the keys here must match the ones read there.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState)
    {
        AppLog.debug(logTag, "running onSaveInstanceState(isEmpty(): " + outState.isEmpty() + ")");

        //save
        outState.putString("sReportFileName", reportFileName);
        outState.putBoolean("bReportSaved", reportSaved);
        outState.putBoolean("bReportOutOfMemory", outOfMemory);
        outState.putInt("iReportType", reportType);
        outState.putString("sReportSummaryComplete", summaryText);

        super.onSaveInstanceState(outState);
    }

}
