/*
 * Runs a three-page report wizard: a ViewPager holds step fragments for choosing a report type, a
 * date range and the fields to include. As pages change, this activity updates the toolbar step
 * label, the Previous/Next/Finish bar and a record-count banner. All wizard choices live in the
 * shared DateRange singleton, which this activity reads and writes and which is reset only when
 * the activity starts without saved state. A date-range change starts task 62 on a worker fragment
 * found by tag, and its result is copied into DateRange, shown on step two and fed back into the
 * button states. Finish either opens the report creation activity directly or, for large reports,
 * first asks through a dialog that calls back into onFinishReportConfirmed.
 */
package com.braterio.pooplog2;

import android.annotation.TargetApi;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.text.Html;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;

/**
 * Implements the callbacks of the step fragments, the worker fragment and the confirm dialog, so
 * updateBottomBar, onFieldToggled, onDateRangeChanged and the task callbacks all arrive here and
 * end in a recomputed bottom bar.
 */
public class activity_reports_wizard extends android.support.v7.app.AppCompatActivity implements ReportsWizardStepOneFragment.ReportTypeCallback, ReportsWizardStepThreeFragment.FieldsCallback, ReportsWizardStepTwoFragment.ReportsWizardCallback, WorkerFragment.TaskCallbacks, ConfirmFinishReportDialog.FinishReportListener {

    private String logTag = "activity_reports_wizard";

    private SharedPreferences prefs = null;
    private SharedPreferences.Editor prefsEditor = null;
    private Resources resources = null;
    /**
     * Shared singleton holding report type, record count, dates, logged options and field
     * selections; every button decision below reads it, so it must be current before
     * updateBottomBar runs.
     */
    private DateRange dateRange = DateRange.getInstance();

    private Menu menu;
    private WizardViewPager pager;
    /**
     * Fragments created once in initPager; the adapter's getItem hands out these exact instances
     * by position.
     */
    private List<Fragment> pages;
    private WizardPagerAdapter adapter;

    /**
     * Rebuilt on each onFieldToggled call from the pager's view tree; until the first call it is
     * null, which anyCheckBoxChecked treats as nothing checked.
     */
    private List<CheckBox> checkBoxes;

    /**
     * Record count last shown in the banner; -2 is the starting value meaning nothing has been
     * shown yet, so the first pass through step two always animates.
     */
    private int lastCount = -2;

    /**
     * Format strings loaded in setupUI, each filled with one argument, the bolded count markup;
     * they stay empty if resources were unavailable.
     */
    private String reportCountSingle = "";
    private String reportCountPlural = "";
    private String allLabel = "";

    private Toolbar toolbar;
    private ImageView toolbarLogo;
    private TextView toolbarTitle;

    private RelativeLayout rootLayout;

    private LinearLayout bottomButtonContainer;
    private FrameLayout previousButton;
    private FrameLayout nextButton;
    private FrameLayout finishButton;

    private TextView recordCountView;

    private Animation slideUpAnimation;
    private Animation slideDownAnimation;
    private Animation slideDownUpAnimation;


    /**
     * Keeps the toolbar label and bottom bar in step with the pager; it fires for swipes and for
     * the setCurrentItem calls made by the buttons, toolbar and Back key.
     */
    ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {

        @Override
        public void onPageSelected(int position) {
            if (pager != null) {

                // update the text in the toolbar indicating the current step
                updateStepsText(position + 1);


                // Steps are counted from 1 here, so case 3 is the fields page; only that page is
                // told it was shown, and only if the adapter currently holds a live instance at
                // that position.
                switch (position + 1) {
                    case 3:
                        StepPage.StepPageActions page3 = (StepPage.StepPageActions) adapter.getFragment(position);
                        if (page3 != null) {
                            page3.onStepShown();
                        }
                        break;
                }

                // update button bar
                updateBottomBar();
            }
        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        }

        @Override
        public void onPageScrollStateChanged(int state) {
            AppLog.verbose(logTag, "onPageScrollStateChanged(state:" + state);
        }
    };


    /**
     * Example: report type 2 with 31 records and selection 10 equal to 1 asks for confirmation, as
     * does any type with 300 or more records; type 2 with exactly 30 records, or 299 records with
     * selection 10 not equal to 1, goes straight to openWizard.
     */
    View.OnClickListener finishListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {

            // SHOW CONFIRMATION DIALOG FOR BIG REPORT
            if ((dateRange.getReportType() == 2 && dateRange.getRecordCount() > 30 && dateRange.getSelected(10)==1)
                    ||
                dateRange.getRecordCount()>=300) {

                DialogFragment dlg = new ConfirmFinishReportDialog();
                FontHelper.applyFont(getApplicationContext(), dlg.getView());
                dlg.show(getSupportFragmentManager(), "Dialog_ConfirmFinishReport");

            } else {
                openWizard();
            }


        }
    };

    /**
     * Starts the creation activity by class name, plays the enter/exit animation, and finishes
     * this wizard so Back from the next screen does not return here.
     */
    private void openWizard() {

        AppLog.debug(logTag, "running openWizard()");

        Intent intent = new Intent();
        intent.setClassName(getBaseContext(), "com.braterio.pooplog2.activity_reports_wizard_create");
        startActivity(intent);
        overridePendingTransition(R.anim.enter, R.anim.exit);
        finish();
    }



    /**
     * Makes the banner visible as it starts sliding in; hiding is left to slideDownListener.
     */
    Animation.AnimationListener slideUpListener = new Animation.AnimationListener() {

        @Override
        public void onAnimationEnd(Animation animation) {

        }

        @Override
        public void onAnimationRepeat(Animation animation) {
        }

        @Override
        public void onAnimationStart(Animation animation) {
            if (recordCountView != null) {
                recordCountView.setVisibility(View.VISIBLE);
            }
        }
    };



    /**
     * Fills the banner with the current count when the animation ends, using the same
     * singular/plural choice as the other listeners.
     */
    Animation.AnimationListener slideDownUpListener = new Animation.AnimationListener() {

        @Override
        public void onAnimationEnd(Animation animation) {
            if (dateRange.getRecordCount() == 1) {
                recordCountView.setText(Html.fromHtml(String.format(reportCountSingle, "<b>" + dateRange.getRecordCount()  + "</b>")));
            } else {
                recordCountView.setText(Html.fromHtml(String.format(reportCountPlural, "<b>" + (dateRange.isRecordCountAll() ? allLabel + " " : "") + dateRange.getRecordCount() + "</b>")));
            }
        }

        @Override
        public void onAnimationRepeat(Animation animation) {
        }

        @Override
        public void onAnimationStart(Animation animation) {
            if (recordCountView != null) {
                recordCountView.setVisibility(View.VISIBLE);
            }
        }
    };



    /**
     * Ends a slide-out: if the pager has left step two the banner is hidden; if it is still on
     * step two the text is refreshed with the new count and the banner slides back in, so a count
     * change there shows as a down-then-up motion.
     */
    Animation.AnimationListener slideDownListener = new Animation.AnimationListener() {

        @Override
        public void onAnimationEnd(Animation animation) {

            if (recordCountView != null) {

                if (pager != null && pager.getCurrentItem()!=1) {
                    recordCountView.setVisibility(View.GONE);
                }

                if (pager != null && pager.getCurrentItem()==1) {

                    // With a count of 1 the singular format is used; with 42 and the all flag set,
                    // the argument is allLabel, a space and 42 inside b tags, which Html.fromHtml
                    // renders as bold.
                    if (dateRange.getRecordCount() == 1) {
                        recordCountView.setText(Html.fromHtml(String.format(reportCountSingle, "<b>" + dateRange.getRecordCount()  + "</b>")));
                    } else {
                        recordCountView.setText(Html.fromHtml(String.format(reportCountPlural, "<b>" + (dateRange.isRecordCountAll() ? allLabel + " " : "") + dateRange.getRecordCount() + "</b>")));
                    }
                    recordCountView.startAnimation(slideUpAnimation);
                }
            }
        }

        @Override
        public void onAnimationRepeat(Animation animation) {
        }

        @Override
        public void onAnimationStart(Animation animation) {

        }
    };



    /** update bottom bar button states */
    @Override
    public void updateBottomBar() {
        // Does nothing until setupUI has found every view and loaded resources, so calls that
        // arrive before that are ignored.
        if (pager != null
                && previousButton != null
                && nextButton != null
                && finishButton !=null
                && resources != null) {

            int position = pager.getCurrentItem();

            AppLog.verbose(logTag, "running updateBottomBar() in position " + position);

            // Position is zero-based: 0 is the report type page, 1 the date page, 2 the fields
            // page; any other position falls into default.
            switch (position) {

                case 1:

                    finishButton.setVisibility(View.GONE);
                    nextButton.setVisibility(View.VISIBLE);


                    // With no records the user can still swipe back but not forward, and Next and
                    // its first child are disabled together so the child's enabled state matches
                    // its frame.
                    if (dateRange.getRecordCount()>0) {
                        nextButton.setEnabled(true);
                        nextButton.getChildAt(0).setEnabled(true);
                        pager.setPagingEnabled(true);
                        pager.setPagingRightEnabled(true);
                        pager.setPagingLeftEnabled(true);
                    } else {
                        nextButton.setEnabled(false);
                        nextButton.getChildAt(0).setEnabled(false);
                        pager.setPagingEnabled(true);
                        pager.setPagingRightEnabled(false);
                        pager.setPagingLeftEnabled(true);
                    }

                    if (recordCountView != null) {

                        // A showing banner slides out only when the count differs from the last
                        // one shown or nothing was shown yet; slideDownListener then refills it
                        // and slides it back in. Example: lastCount 5 and a new count of 5 leaves
                        // it still, while 5 to 8 animates. A hidden banner gets its text first and
                        // slides in.
                        if (recordCountView.getVisibility() == View.VISIBLE) {
                            if (lastCount != dateRange.getRecordCount() || lastCount == -2) {
                                recordCountView.startAnimation(slideDownAnimation);
                            }
                        } else {
                            if (dateRange.getRecordCount() == 1) {
                                recordCountView.setText(Html.fromHtml(String.format(reportCountSingle, "<b>" + dateRange.getRecordCount()  + "</b>")));
                            } else {
                                recordCountView.setText(Html.fromHtml(String.format(reportCountPlural, "<b>" + (dateRange.isRecordCountAll() ? allLabel + " " : "") + dateRange.getRecordCount() + "</b>")));
                            }
                            recordCountView.startAnimation(slideUpAnimation);
                        }
                        // Stored after the comparison so the next call compares against what is
                        // now on screen.
                        lastCount = dateRange.getRecordCount();
                    }
                    break;
                // On the fields page the banner slides out, and slideDownListener hides it because
                // the page is no longer 1; onFieldToggled then shows Finish, enabled or not.
                case 2:
                    if (recordCountView != null && recordCountView.getVisibility() == View.VISIBLE) {
                        recordCountView.startAnimation(slideDownAnimation);
                    }
                    onFieldToggled();
                    break;
                default:
                    finishButton.setVisibility(View.GONE);
                    nextButton.setVisibility(View.VISIBLE);
                    // A report type above 0 counts as chosen; until then Next is disabled and all
                    // swiping is blocked, which keeps the user on the first page.
                    if (dateRange.getReportType() >0) {
                        nextButton.setEnabled(true);
                        nextButton.getChildAt(0).setEnabled(true);
                        pager.setPagingEnabled(true);
                    } else {
                        nextButton.setEnabled(false);
                        nextButton.getChildAt(0).setEnabled(false);
                        pager.setPagingEnabled(false);
                    }
                    if (recordCountView != null && recordCountView.getVisibility() == View.VISIBLE) {
                        recordCountView.startAnimation(slideDownAnimation);
                    }
            }

            AppLog.verbose(logTag, "FUCK!" + dateRange.toString());
        }
    }





    /**
     * At the first page Previous leaves the wizard; elsewhere it moves back one page, and
     * pageChangeListener then refreshes the label and buttons.
     */
    View.OnClickListener previousListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            if (pager.getCurrentItem() < 1) {
                finish();
            } else {
                pager.setCurrentItem(pager.getCurrentItem() - 1);
            }
        }

    };


    View.OnClickListener nextListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            if (pager != null) {
                // On the last page Next only logs the state; finishing goes through
                // finishListener, and onFieldToggled hides Next on that page.
                if (pager.getCurrentItem() == 2) {

                    AppLog.warn(logTag, dateRange.toString());

                } else {
                    pager.setCurrentItem(pager.getCurrentItem() + 1);
                }
            }
        }
    };


    /** update top bar text to reflect current step */
    public void updateStepsText(int step) {

        AppLog.warn(logTag, "running updateStepsText() step: " + step);

        // menu stays null until onCreateOptionsMenu stores it, so earlier calls do nothing;
        // onCreateOptionsMenu sets the label itself once the menu exists.
        if (menu!=null) {
            MenuItem item = menu.findItem(R.id.step);

            if (item != null) {
                // step counts from 1; any value other than 2 or 3, including the -1 passed while
                // the pager is hidden, shows the step-one title.
                switch (step) {
                    case 2:
                        item.setTitle(R.string.report_step_two);
                        break;
                    case 3:
                        item.setTitle(R.string.report_step_three);
                        break;
                    default:
                        item.setTitle(R.string.report_step_one);
                        break;
                }
            }
        }
    }


    /** collect a list of tagged checkboxes generated from all pages, skipping the ALLDAYS one */
    private void collectCheckBoxes(ViewGroup vg) {

        if (vg != null) {

            int cc = vg.getChildCount();

            AppLog.debug(logTag, "running getCheckboxes(ViewGroup.getChildCount: " + cc + ")");

            // Depth-first walk: nested groups are searched recursively, and only tagged checkboxes
            // are kept, so untagged ones and the one tagged ALLDAYS never count toward enabling
            // Finish. Because the walk starts at the pager, boxes in every page view currently
            // attached to it are included.
            for (int i = 0; i < cc; i++) {
                View v = vg.getChildAt(i);

                if (v instanceof CheckBox) {
                    if (v.getTag() != null && !v.getTag().equals("ALLDAYS")) {
                        checkBoxes.add((CheckBox) v);
                    }
                } else if (v instanceof ViewGroup)
                    collectCheckBoxes((ViewGroup) v);
            }
        }
    }


    /** update count display fields based on async pair result */
    private void applyTaskResult(WorkerFragment.TaskResult result) {

        AppLog.warn(logTag, "setReportWizardCountTextView: resultPair null? " + (result == null ? "true" : "false"));

        // A null result skips the copy, but the bottom bar is still refreshed at the end.
        if (result != null) {

            DateRange dr = result.stats;

            if (dr!=null) {

                // Values are copied field by field into the shared instance rather than replacing
                // it, so every holder of DateRange.getInstance sees them.
                dateRange.setRecordCount(dr.getRecordCount());
                dateRange.setRecordCountAll(dr.isRecordCountAll());
                dateRange.setFirstDate(dr.getFirstDate());
                dateRange.setLastDate(dr.getLastDate());
                dateRange.setLoggedOptions(dr.getLoggedOptions());


                // Logged options arrive as semicolon-separated indexes; example: "3;7" sets
                // flags[3] and flags[7]. Each piece must be an integer from 0 to 29, or parseInt
                // or the array access throws.
                String[] fStrings = dr.getLoggedOptions().split(";");


                boolean[] flags = new boolean[30];
                Arrays.fill(flags, false);

                // Splitting an empty string yields one empty piece, which parseInt would reject,
                // so the loop runs only for non-empty input.
                if (dr.getLoggedOptions().length() > 0) {
                    for (int i = 0; i < fStrings.length; i++)
                        flags[Integer.parseInt(fStrings[i])] = true;
                }

                dateRange.setLoggedOptionFlags(flags);

                // When the count differs from the previous one, the field choices are reset before the
                // previous count is replaced with the new value.
                if (dateRange.getRecordCount() != dateRange.getPreviousRecordCount()) {
                    dateRange.resetSelected();
                }
                // Example: previous 12 and new 15 resets the selections and stores 15; a later
                // result of 15 keeps them.
                dateRange.setPreviousRecordCount(dr.getRecordCount());
            }
        }

        // Refreshes Next, paging and the banner for the new count.
        updateBottomBar();

    }


    /** setup and populate the view pager */
    private void initPager() {
        // A WizardViewPager is used so updateBottomBar can switch paging on or off per direction.
        pager = (WizardViewPager) findViewById(R.id.page_reports_wizard_pager);

        if (pager != null) {

            AppLog.warn(logTag, "initPager()");

            // PAGER
            pages = new Vector<>();
            // The order here fixes the positions (0 type, 1 dates, 2 fields) that updateBottomBar,
            // onPostExecute and the page listener test against.
            pages.add(Fragment.instantiate(this, ReportsWizardStepOneFragment.class.getName()));
            pages.add(Fragment.instantiate(this, ReportsWizardStepTwoFragment.class.getName()));
            pages.add(Fragment.instantiate(this, ReportsWizardStepThreeFragment.class.getName()));

            // FragmentPagerAdapter looks up previously added fragments by position in this
            // manager, so after recreation instantiateItem can return restored instances instead
            // of those in pages.
            adapter = new WizardPagerAdapter(super.getSupportFragmentManager(), pages);
            pager.setAdapter(adapter);
            pager.addOnPageChangeListener(pageChangeListener);
        }
    }


    /** initial ui setup */
    private void setupUI() {

        AppLog.debug(logTag, "running setupUI()");

        // The layout must be set before any findViewById below, and the strings are loaded before
        // any count text is built.
        setContentView(R.layout.activity_reports_wizard);

        resources = getResources();

        if (resources != null) {

            reportCountSingle = resources.getString(R.string.report_dates_record_count_single);
            reportCountPlural = resources.getString(R.string.report_dates_record_count_plural);
            allLabel = resources.getString(R.string.all);
        }

        setupToolbar();


        // No bar state is computed here; onResume calls updateBottomBar once all views and
        // animations are ready.
        initPager();

        rootLayout = (RelativeLayout) findViewById(R.id.layout_reports_wizard_root);

        // record count text display on step 2
        recordCountView = (TextView) findViewById(R.id.page_reports_wizard_step_two_record_count_value);

        // 3-button bar
        bottomButtonContainer = (LinearLayout) findViewById(R.id.page_reports_wizard_bottom_button_container);
        previousButton = (FrameLayout) findViewById(R.id.actionbar_previous);
        nextButton = (FrameLayout) findViewById(R.id.actionbar_next);
        finishButton = (FrameLayout) findViewById(R.id.actionbar_finish);

        // button listeners
        previousButton.setOnClickListener(previousListener);
        nextButton.setOnClickListener(nextListener);
        finishButton.setOnClickListener(finishListener);

        // load transition animations
        slideUpAnimation = AnimationUtils.loadAnimation(this, R.anim.slide_up);
        slideDownAnimation = AnimationUtils.loadAnimation(this, R.anim.slide_down);
        slideDownUpAnimation = AnimationUtils.loadAnimation(this, R.anim.slide_downup);

        // bind listeners to animations
        slideUpAnimation.setAnimationListener(slideUpListener);
        // With these listeners the animations drive recordCountView: slide-up makes it visible,
        // slide-down hides or refills it depending on the current page.
        slideDownAnimation.setAnimationListener(slideDownListener);
        slideDownUpAnimation.setAnimationListener(slideDownUpListener);

        // setupFonts needs the buttons found above, and setupTranslucency needs the toolbar from
        // setupToolbar.
        setupFonts();

        setupTranslucency();
    }


    /** setup the toolbar at the top of the activity */
    private void setupToolbar() {

        AppLog.info(logTag, "setupToolbar() called with ");

        toolbar = (Toolbar) findViewById(R.id.toolbar);

        toolbarLogo = (ImageView) toolbar.findViewById(R.id.toolbar_logo);
        toolbarLogo.setVisibility(View.GONE);
        toolbarTitle = (TextView) toolbar.findViewById(R.id.toolbar_title);
        toolbarTitle.setText(R.string.title_report_wizard);

        setSupportActionBar(toolbar);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);

        // The navigation icon enabled above behaves like Previous: back one page, or finish on
        // page 0.
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (pager != null) {
                    if (pager.getCurrentItem() < 1) {
                        finish();
                    } else {
                        pager.setCurrentItem(pager.getCurrentItem() - 1);
                    }
                }
            }
        });

        toolbar.setClickable(true);
    }


    @TargetApi(Build.VERSION_CODES.KITKAT)
    private void setupTranslucency() {

        AppLog.debug(logTag, "running setupTranslucency()");

        // Only on API 14 to 20 is the status bar made translucent and tinted dark brown; on
        // Lollipop and later nothing here runs.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP && Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            Window w = getWindow();
            w.setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS, WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);

            com.readystatesoftware.systembartint.SystemBarTintManager tintManager = new com.readystatesoftware.systembartint.SystemBarTintManager(this);
            if (tintManager != null) {
                tintManager.setStatusBarTintEnabled(true);
                tintManager.setStatusBarTintColor(getResources().getColor(R.color.darker_brown));
                tintManager.setStatusBarAlpha(1f);


                com.readystatesoftware.systembartint.SystemBarTintManager.SystemBarConfig config = tintManager.getConfig();

                AppLog.warn(logTag, "mToolbar is " + (toolbar == null ? "null" : "  not   null"));
                AppLog.warn(logTag, "config is " + (config == null ? "null" : "  not   null"));


                // shift the toolbar by the bar insets
                if (toolbar != null && config!=null) {
                    // The toolbar's current params are copied and only the margins changed: top
                    // margin is the status bar inset without the action bar, bottom margin the
                    // navigation bar inset, so the toolbar is not drawn under the translucent bar.
                    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(toolbar.getLayoutParams());
                    params.topMargin = config.getPixelInsetTop(false);
                    params.bottomMargin = config.getPixelInsetBottom();

                    params.rightMargin = 0;
                    params.leftMargin = 0;

                    toolbar.setLayoutParams(params);
                }
            }
        }
    }


    /** apply custom fonts to the bottom bar buttons on old devices */
    private void setupFonts() {

        AppLog.debug(logTag, "running setupFonts()");

        // Below ICE_CREAM_SANDWICH the button labels get the custom font and uppercase through
        // FontHelper; newer versions keep the layout's styling.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            FontHelper.applyFont(this, previousButton);
            FontHelper.applyFont(this, nextButton);
            FontHelper.applyFont(this, finishButton);
            FontHelper.applyUppercase(this, previousButton);
            FontHelper.applyUppercase(this, nextButton);
            FontHelper.applyUppercase(this, finishButton);
        }
    }


    private void setupPrefs() {

        AppLog.debug(logTag, "running setupPrefs()");

        // Mode 0 is MODE_PRIVATE; the editor is kept for clearJustCreatedFlag, so this must run
        // before that call in onCreate.
        prefs = getSharedPreferences("PoopLogPrefs", 0);
        prefsEditor = prefs.edit();
    }



    /**
     * Returns true at the first checked box; a null or empty list gives false.
     */
    private boolean anyCheckBoxChecked() {

        if (checkBoxes != null) {

            for (CheckBox cb : checkBoxes) {
                if (cb != null && cb.isChecked()) {
                    return true;
                }
            }
        }
        return false;
    }


    /**
     * Removes the bReportJustCreated key and commits synchronously; called only on a fresh start
     * from onCreate.
     */
    private void clearJustCreatedFlag() {

        if (prefsEditor != null) {
            prefsEditor.remove("bReportJustCreated");
            prefsEditor.commit();
        }
    }


    // FRAGMENT CALLBACK INTERFACE

    /** callback to enable the finish button when any field checkbox is checked */
    @Override
    public void onFieldToggled() {

        AppLog.warn(logTag, "running enableCreate()");

        if (pager != null) {

            AppLog.warn(logTag, "pagerSteps CHILD COUNT: " + pager.getChildCount());

            // The list is rebuilt from scratch on each call so it matches the page views attached
            // now. Next is always hidden and Finish always shown here; Finish is enabled only if
            // at least one collected box is checked.
            checkBoxes = null;
            checkBoxes = new ArrayList<>();

            collectCheckBoxes(pager);

            AppLog.warn(logTag, "allCB SIZE: " + checkBoxes.size());

            if (anyCheckBoxChecked()) {

                nextButton.setVisibility(View.GONE);
                finishButton.setEnabled(true);
                finishButton.getChildAt(0).setEnabled(true);
                finishButton.setVisibility(View.VISIBLE);

            } else {
                nextButton.setVisibility(View.GONE);
                finishButton.setEnabled(false);
                finishButton.getChildAt(0).setEnabled(false);
                finishButton.setVisibility(View.VISIBLE);

            }
        }
    }



    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }




    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        AppLog.debug(logTag, "onActivityResult(requestCode: " + requestCode + "; resultCode: " + resultCode + ")");

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setupPrefs();

        setupUI();


        // No saved state means a fresh start, so the DateRange left from an earlier wizard and the
        // just-created flag are cleared; on recreation both are kept, so earlier choices survive.
        if (savedInstanceState == null) {
            AppLog.debug(logTag, "running onCreate(new)");
            dateRange.reset();
            clearJustCreatedFlag();
        } else {
            AppLog.debug(logTag, "running onCreate(old)");
        }
    }



    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        AppLog.warn(logTag, "running onCreateOptionsMenu()");

        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.actionbar_menu_wizard_steps, menu);


        // Kept so updateStepsText can relabel the step item as pages change.
        this.menu = menu;

        // With the pager showing, the label matches the current page counted from 1; otherwise -1
        // falls through to the step-one title.
        if (pager != null && pager.getVisibility() != View.GONE) {

            AppLog.warn(logTag, "BOOYA:" + pager.getVisibility() + ";" + pager.getTag());


            updateStepsText(pager.getCurrentItem()+1);
        } else {
            AppLog.warn(logTag, "BOOYA2");
            updateStepsText(-1);
        }

        return super.onCreateOptionsMenu(menu);
    }



    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        AppLog.debug(logTag, "BUTTON INTERCEPTED: KEY CODE: " + keyCode + "; KEY REPEAT: " + event.getRepeatCount());

        // Only the first press of Back is handled, moving back one page or finishing at page 0;
        // held-down repeats are ignored.
        if (keyCode==KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {

                    AppLog.debug(logTag, "BACK BUTTON INTERCEPTED");

                    if (pager != null) {
                        if (pager.getCurrentItem() < 1) {
                            finish();
                        } else {
                            pager.setCurrentItem(pager.getCurrentItem() - 1);
                        }
                    }

        }
        // Returns false for every key, including a handled Back, and super is not called.
        return false;
    }



    @Override
    public void onPause() {
        super.onPause();

        AppLog.debug(logTag, "running onPause()");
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

        AppLog.warn(logTag, "running onResume()");

        // onCreate itself never calls updateBottomBar, so this is where the bar first gets its
        // state and where it is recomputed from DateRange on every return to the front.
        if (pager != null && pager.getVisibility() != View.GONE) {

            updateBottomBar();
        }
    }

    @Override
    public void onPreExecute(int taskId) {
        AppLog.debug(logTag, "ASYNC: onPreExecute()");
    }


    @Override
    public void onProgress(int percent, int taskId) {
        AppLog.debug(logTag, "onProgressUpdate(" + percent + "%)");
    }



    @Override
    public void onPostExecute(WorkerFragment.TaskResult result, int taskId) {
        AppLog.warn(logTag, "ASYNC: onPostExecute()");
        // 62 is the id onDateRangeChanged passes to the worker, so only that task's result is
        // handled and other ids are ignored.
        switch (taskId) {

            case 62:

                if (result != null) {
                    // The shared state is updated first, so both showResults and the bar see the
                    // new count.
                    applyTaskResult(result);
                }

                    if (pager != null) {

                        // The step-two fragment is looked up through the adapter's cache, so it is
                        // found only while position 1 is instantiated.
                        ReportsWizardStepTwoFragment frag = (ReportsWizardStepTwoFragment) ((WizardPagerAdapter) pager.getAdapter()).getFragment(1);

                        if (frag != null && result != null) {

                            frag.showResults(result, taskId);
                        }
                    }
                break;

        }
    }

    @Override
    public void onCancelled(int taskId) {
        AppLog.debug(logTag, "ASYNC: onCancelled()");
    }



    @Override
    public void onDateRangeChanged(Date start, Date end) {

        AppLog.debug(logTag, "running ASYNCupdateReportRecordCount()");

        FragmentManager fragMan = getSupportFragmentManager();
        // Finding the worker by tag lets repeated date changes reuse one worker fragment instead
        // of adding another each time; the task is started on the instance directly, so the
        // asynchronous commit does not delay it.
        WorkerFragment frag = (WorkerFragment) fragMan.findFragmentByTag("fragmentWorker");

        if (frag == null) {
            frag = new WorkerFragment();
            fragMan.beginTransaction().add(frag, "fragmentWorker").commit();
        }

        // Id 62 routes the result to the matching case in onPostExecute.
        frag.executeAsyncTask(62, start, end);
    }


    @Override
    public void onFinishReportConfirmed(DialogFragment dlg) {
        openWizard();
    }

    /**
     * FragmentPagerAdapter over a fixed list that also remembers the live fragment at each
     * position, so the activity can reach the current page objects.
     */
    public static class WizardPagerAdapter extends FragmentPagerAdapter {

        private int unusedCounter = 1;
        /**
         * This maps each position to the fragment last instantiated there, so getFragment can
         * reach a live page.
         */
        private Map<Integer, Fragment> fragments = new HashMap<>();

        private List<Fragment> pages;

        public WizardPagerAdapter(FragmentManager fm, List<Fragment> pages) {
            super(fm);
            this.pages = pages;
        }

        /**
         * Returns null for positions not instantiated or already destroyed, which is why every
         * caller checks for null.
         */
        public Fragment getFragment(int position) {
            return fragments.get(position);
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            super.destroyItem(container, position, object);
            // When a page is destroyed its cache entry is dropped, so getFragment returns null
            // until the page is instantiated again.
            fragments.remove(position);
            // A fragment at a position beyond the current count is removed from its manager
            // outright; for positions still in range only the base class's detach applies.
            if (position >= this.getCount()) {
                FragmentManager manager = ((Fragment) object).getFragmentManager();
                FragmentTransaction trans = manager.beginTransaction();
                trans.remove((Fragment) object);
                trans.commit();
            }
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // A page restored by the fragment manager after a recreation never passes through
            // getItem, so the live instance is recorded here as well.
            Fragment fragment = (Fragment) super.instantiateItem(container, position);
            fragments.put(position, fragment);
            return fragment;
        }

        @Override
        public int getCount() {
            return pages.size();
        }

        @Override
        public Fragment getItem(int position) {
            // Called only when the manager has no fragment for this position; the list's instance
            // is recorded and returned. Example: a first visit to position 2 records pages.get(2).
            fragments.put(position, pages.get(position));
            return pages.get(position);
        }
    }
}
