package com.braterio.pooplog2;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.LinearLayout;

import java.util.Calendar;
import java.util.Date;

/**
 * Fragment step two content that asks user to
 * select statistics date range
 */
public class ReportsWizardStepTwoFragment extends Fragment {
    private static ReportsWizardCallback NO_OP_CALLBACK = new ReportsWizardCallback() {
        @Override
        public void onDateRangeChanged(Date dateStart, Date dateEnd) {
        }
    };
    private String logTag = "fragment_reports_wizard_step_two";
    private Resources resources = null;
    private int unusedCounter = 0;
    private Calendar fromCalendar = Calendar.getInstance();
    private Calendar toCalendar = Calendar.getInstance();
    private ReportOptions dateRange = ReportOptions.getInstance();
    private LinearLayout dateOnlyContainer;
    private LinearLayout fromDateContainer;
    private LinearLayout toDateContainer;
    private CheckBox allDaysCheckBox;
    private Button fromDateButton;
    private Button toDateButton;
    private Animation slideOutAnimation;
    private Animation slideInAnimation;
    /**
     * Replaced by the host activity in onAttach() and reset to NO_OP_CALLBACK in onDetach().
     */
    ReportsWizardCallback callback = NO_OP_CALLBACK;
    CompoundButton.OnCheckedChangeListener allDaysCheckedListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            AppLog.verbose(logTag, "onCheckedChanged() called with " + "buttonView = [" + buttonView.getText() + "], isChecked = [" + isChecked + "]");
            AppLog.debug(logTag, "BEFORE: layoutDateOnlyContainer: " + (dateOnlyContainer == null ? "null" : "not null; " + "visibility: " + AppUtils.visibilityName(dateOnlyContainer.getVisibility())));

            // Checked means all days, so the parent gets a null range. Unchecked re-sends the
            // range stored in dateRange.
            if (isChecked) {
                // force widget set to callback
                callback.onDateRangeChanged(null, null);

                // turn off dateOnly container; it is hidden in 'onAnimationEnd()'
                if (dateOnlyContainer != null) {
                    // Only animates out when visible. The container becomes GONE in
                    // slideOutListener.onAnimationEnd(), not here.
                    if (dateOnlyContainer.getVisibility() == View.VISIBLE) {
                        dateOnlyContainer.startAnimation(slideOutAnimation);
                    }
                }
            } else {
                AppLog.verbose(logTag, "ro " + (dateRange == null ? " is null" : "is not null"));

                // force widget set to callback
                if (dateRange != null) {
                    Date dateStart = new Date(dateRange.getFirstDate());
                    Date dateEnd = new Date(dateRange.getLastDate());

                    // update UI buttons
                    if (fromDateButton != null) {
                        fromDateButton.setText(Html.fromHtml("<b>" + DateFormat.format("E, MMM dd, yyyy", dateStart.getTime()) + "</b>"));
                    }
                    if (toDateButton != null) {
                        toDateButton.setText(Html.fromHtml("<b>" + DateFormat.format("E, MMM dd, yyyy", dateEnd.getTime()) + "</b>"));
                    }

                    // pass to parent
                    callback.onDateRangeChanged(dateStart, dateEnd);
                }
                // turn on date Only Container; it is shown in 'onAnimationStart()'
                if (dateOnlyContainer != null) {
                    // The container becomes VISIBLE in slideInListener.onAnimationStart(), so the
                    // slide-in animation has a visible view to run on.
                    if (dateOnlyContainer.getVisibility() != View.VISIBLE) {
                        dateOnlyContainer.startAnimation(slideInAnimation);
                    }
                }
            }
            AppLog.debug(logTag, "AFTER: layoutDateOnlyContainer: " + (dateOnlyContainer == null ? "null" : "not null; " + "visibility: " + AppUtils.visibilityName(dateOnlyContainer.getVisibility())));
        } // /onCheckedChanged(CompoundButton buttonView, boolean isChecked)


    };
    View.OnClickListener fromClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            AppLog.info(logTag, "running listenerButtomFromClick()");

            // Seeds the picker with the stored start time so the dialog opens on the current start
            // date.
            fromCalendar.setTimeInMillis(dateRange.getFirstDate());
            DatePickerFragment datepickerFragment = new DatePickerFragment(
                    (android.support.v7.app.AppCompatActivity) getActivity(), fromCalendar, fromDateSetListener);
            datepickerFragment.show(getChildFragmentManager(), "datepickerFragment");
        }
    };
    View.OnClickListener toClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            AppLog.info(logTag, "running listenerButtonToClicked()");

            // Seeds the picker with the stored end time so the dialog opens on the current end
            // date.
            toCalendar.setTimeInMillis(dateRange.getLastDate());
            DatePickerFragment datepickerFragment = new DatePickerFragment(
                    (android.support.v7.app.AppCompatActivity) getActivity(), toCalendar, toDateSetListener);
            datepickerFragment.show(getChildFragmentManager(), "datepickerFragmentTo");
        }
    };

    /**
     * Animation listener for slide out
     */
    Animation.AnimationListener slideOutListener = new Animation.AnimationListener() {
        @Override
        public void onAnimationStart(Animation animation) {
        }

        @Override
        public void onAnimationEnd(Animation animation) {
            AppLog.debug(logTag, "running listenerSlideOutUp onAnimationEnd()");
            // Hides the container only after the slide finishes. Hiding it earlier would cut the
            // animation off. A box unchecked again during the slide keeps the pickers shown.
            if (allDaysCheckBox.isChecked()) {
                dateOnlyContainer.setVisibility(View.GONE);
            }
        }

        @Override
        public void onAnimationRepeat(Animation animation) {
        }
    };
    /**
     * Animation listener for slide in
     */
    Animation.AnimationListener slideInListener = new Animation.AnimationListener() {
        @Override
        public void onAnimationStart(Animation animation) {
            AppLog.debug(logTag, "running listenerSlideInDown onAnimationStart()");
            dateOnlyContainer.setVisibility(View.VISIBLE);
        }

        @Override
        public void onAnimationEnd(Animation animation) {
            AppLog.debug(logTag, "running listenerSlideInDown onAnimationEnd()");
        }

        @Override
        public void onAnimationRepeat(Animation animation) {
        }
    };
    /**
     * Date Set listener for fromDate dialog btn
     */
    DatePickerDialog.OnDateSetListener fromDateSetListener = new DatePickerDialog.OnDateSetListener() {
        @Override
        public void onDateSet(DatePicker view, int year, int month, int day) {
            Calendar cal = Calendar.getInstance();
            cal.set(Calendar.YEAR, year);
            cal.set(Calendar.MONTH, month);
            cal.set(Calendar.DATE, day);
            // The start of the range is the chosen day at 00:00, so that whole day falls inside
            // the range.
            cal.set(Calendar.HOUR_OF_DAY, 0);
            cal.set(Calendar.MINUTE, 0);
            cal.set(Calendar.SECOND, 0);
            cal.set(Calendar.MILLISECOND, 0);

            String myFormat = "EEEE, MMMM dd yyyy h:mmaa";
            AppLog.info(logTag, "FROM DATE set: " +
                    DateFormat.format(myFormat, cal.getTimeInMillis()
                    ));
            if (fromDateButton != null) {
                fromDateButton.setText(Html.fromHtml("<b>" + DateFormat.format("E, MMM dd, yyyy", cal.getTimeInMillis())
                        + "</b>"));
            }
            // force widget set to callback
            Date dateStart = new Date(cal.getTimeInMillis());
            // Only the start is taken from the picker. The end is read from dateRange, and
            // dateRange itself is not updated here.
            Date dateEnd = new Date(dateRange.getLastDate());
            callback.onDateRangeChanged(dateStart, dateEnd);
        }
    };
    DatePickerDialog.OnDateSetListener toDateSetListener = new DatePickerDialog.OnDateSetListener() {
        @Override
        public void onDateSet(DatePicker view, int year, int month, int day) {
            Calendar cal = Calendar.getInstance();
            cal.set(Calendar.YEAR, year);
            cal.set(Calendar.MONTH, month);
            cal.set(Calendar.DATE, day);
            // The end of the range is the chosen day at 23:59:59.999, so the whole day is included.
            cal.set(Calendar.HOUR_OF_DAY, 23);
            cal.set(Calendar.MINUTE, 59);
            cal.set(Calendar.SECOND, 59);
            cal.set(Calendar.MILLISECOND, 999);

            String myFormat = "EEEE, MMMM dd yyyy h:mmaa";
            AppLog.info(logTag, "TO DATE set: " +
                    DateFormat.format(myFormat, cal.getTimeInMillis()
                    ));
            if (toDateButton != null) {
                toDateButton.setText(Html.fromHtml("<b>" + DateFormat.format("E, MMM dd, yyyy", cal.getTimeInMillis())
                        + "</b>"));
            }
            // force widget set to callback
            Date dateStart = new Date(dateRange.getFirstDate());
            Date dateEnd = new Date(cal.getTimeInMillis());

            callback.onDateRangeChanged(dateStart, dateEnd);
        }
    };

    /**
     * Callback interface
     */
    public interface ReportsWizardCallback {
        public void onDateRangeChanged(Date dateStart, Date dateEnd);
    }

    /**
     * Links the views, animations and listeners of the inflated layout
     */
    private View initViews(View rootView) {
        // Requires the fragment to be attached, because getActivity() is dereferenced directly.
        resources = getActivity().getResources();
        if (resources != null) {
        }
        allDaysCheckBox = (CheckBox) rootView.findViewById(com.braterio.pooplog2.R.id.page_reports_wizard_step_two_dates_alldays_checkbox);
        fromDateButton = (Button) rootView.findViewById(com.braterio.pooplog2.R.id.page_reports_wizard_step_two_dates_from_button);
        toDateButton = (Button) rootView.findViewById(com.braterio.pooplog2.R.id.page_reports_wizard_step_two_dates_to_button);
        fromDateContainer = (LinearLayout) rootView.findViewById(R.id.page_reports_wizard_step_two_dates_from_container);
        toDateContainer = (LinearLayout) rootView.findViewById(R.id.page_reports_wizard_step_two_dates_to_container);

        dateOnlyContainer = (LinearLayout) rootView.findViewById(R.id.page_reports_wizard_step_two_dates_container_only);

        slideOutAnimation = AnimationUtils.loadAnimation(getActivity(), R.anim.slide_out_up);
        slideInAnimation = AnimationUtils.loadAnimation(getActivity(), R.anim.slide_in_down);
        // Listeners must be attached before the checkbox listener can start these animations.
        slideOutAnimation.setAnimationListener(slideOutListener);
        slideInAnimation.setAnimationListener(slideInListener);


        // Set before onCreateView() calls setChecked(true), so the default check fires this
        // listener and sends a null range.
        allDaysCheckBox.setOnCheckedChangeListener(allDaysCheckedListener);
        fromDateButton.setOnClickListener(fromClickListener);
        toDateButton.setOnClickListener(toClickListener);

        // move the touch ripple hotspot to the touch point
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Returning false lets the checkbox still handle the touch and toggle normally. This
            // listener only moves the ripple hotspot.
            allDaysCheckBox.setOnTouchListener(new View.OnTouchListener() {
                @TargetApi(Build.VERSION_CODES.LOLLIPOP)
                @Override
                public boolean onTouch(View checkboxAllDays, MotionEvent event) {
                    AppLog.error(logTag, "onTouch() called with checkboxAllDays = [" + "top: " + checkboxAllDays.getTop() + "]");
                    AppLog.error(logTag, "Overriding setOnTouchListener: View: v; x: " + event.getX() + ";" + "y: " + event.getY() + "");
                    ((CheckBox) checkboxAllDays).getBackground().setHotspot(event.getX(), event.getY());
                    return false;
                }
            });
        }
        setupFonts();

        return rootView;
    } // /initViews(View rootView)

    private void setupFonts() {
        AppLog.info(logTag, "running setupFonts()");
        FontHelper.applyFont(getActivity(), allDaysCheckBox);
        FontHelper.applyFont(getActivity(), fromDateButton);
        FontHelper.applyFont(getActivity(), toDateButton);
    } // /setupFonts()

    /**
     * Updates the stored date range and the date buttons from a worker result
     */
    public void showResults(WorkerFragment.TaskResult resultPair, int taskId) {
        AppLog.debug(logTag, "running showResults(TASK ID: " + taskId + ")");
        AppLog.debug(logTag, "resultPair null? " + (resultPair == null ? "true" : "false"));
        if (resultPair != null) {
            ReportOptions dr = resultPair.stats;
            if (dr != null) {
                // Copies the values into the shared ReportOptions instance rather than replacing the
                // reference, so other holders of it see the update.
                dateRange.setFirstDate(dr.getFirstDate());
                dateRange.setLastDate(dr.getLastDate());
                Date dateStart = new Date(dateRange.getFirstDate());
                Date dateEnd = new Date(dateRange.getLastDate());

                // update UI buttons
                if (fromDateButton != null) {
                    fromDateButton.setText(Html.fromHtml("<b>" + DateFormat.format("E, MMM dd, yyyy", dateStart.getTime()) + "</b>"));
                }
                if (toDateButton != null) {
                    toDateButton.setText(Html.fromHtml("<b>" + DateFormat.format("E, MMM dd, yyyy", dateEnd.getTime()) + "</b>"));
                }
            }
        }
    }

    // region FRAMEWORK METHODS
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        AppLog.info(logTag, "running onAttach()");
        try {
            // The host activity must implement ReportsWizardCallback. Otherwise attaching fails
            // with a ClassCastException that names the activity.
            callback = (ReportsWizardCallback) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + " must implement reportsWizardStepTwo_Callback callback functions");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        AppLog.info(logTag, "running onCreateView()");
        View rootView = inflater.inflate(R.layout.fragment_reports_wizard_step_two, container, false);

        rootView = initViews(rootView);

        // init state
        if (savedInstanceState != null) {
            AppLog.info(logTag, "restoring savedInstanceState..");
            // A picker kept over the recreation still holds the old fragment's listener, whose
            // callback no longer reaches the activity, so it is handed this fragment's one.
            DatePickerFragment picker = (DatePickerFragment) getChildFragmentManager().findFragmentByTag("datepickerFragment");
            if (picker != null) {
                picker.dateSetListener = fromDateSetListener;
            }
            picker = (DatePickerFragment) getChildFragmentManager().findFragmentByTag("datepickerFragmentTo");
            if (picker != null) {
                picker.dateSetListener = toDateSetListener;
            }
        }
        // default state
        else {
            // A fresh start defaults to all days, which triggers allDaysCheckedListener and sends
            // a null range to the parent.
            allDaysCheckBox.setChecked(true);
        }

        return rootView;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        AppLog.info(logTag, "running onDetach()");
        callback = NO_OP_CALLBACK;
    }

    @Override
    public void onResume() {
        super.onResume();
        AppLog.debug(logTag, "running onResume()");

        // With all days checked, or a start or end time of zero or less, there is no range, so
        // the parent receives nulls instead.
        if (dateRange != null && !allDaysCheckBox.isChecked() && dateRange.getFirstDate() > 0 && dateRange.getLastDate() > 0) {
            // force widget set to callback
            Date dateStart = new Date(dateRange.getFirstDate());
            Date dateEnd = new Date(dateRange.getLastDate());

            // pass to parent
            callback.onDateRangeChanged(dateStart, dateEnd);

            // update UI buttons
            if (fromDateButton != null) {
                fromDateButton.setText(Html.fromHtml("<b>" + DateFormat.format("E, MMM dd, yyyy", dateRange.getFirstDate()) +
                        "</b>"));
            }
            if (toDateButton != null) {
                toDateButton.setText(Html.fromHtml("<b>" + DateFormat.format("E, MMM dd, yyyy", dateRange.getLastDate()) +
                        "</b>"));
            }
        }
        // set null to callback widget
        else {
            callback.onDateRangeChanged(null, null);
        }
    } // /onResume()

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        AppLog.info(logTag, "running onSaveInstanceState()");
    }

    @Override
    public void onStart() {
        super.onStart();
        AppLog.info(logTag, "running onStart()");
    }
    // endregion

    public static class DatePickerFragment extends DialogFragment {
        private Calendar calendar;

        private android.support.v7.app.AppCompatActivity activity;
        private DatePickerDialog.OnDateSetListener dateSetListener;


        /**
         * Constructors
         */
        public DatePickerFragment(android.support.v7.app.AppCompatActivity activity, Calendar cal, DatePickerDialog.OnDateSetListener dateSetListener) {
            this();

            this.activity = activity;
            calendar = cal;
            this.dateSetListener = dateSetListener;
        }

        public DatePickerFragment() {
            super();
            // The fragment is retained across configuration changes, so calendar and
            // dateSetListener survive a rotation.
            this.setRetainInstance(true);
            activity = (android.support.v7.app.AppCompatActivity) getActivity();
            // Default date for the no-argument construction path. At this point the fragment is
            // not yet attached, so getActivity() is null.
            calendar = Calendar.getInstance();
        }

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            super.onCreateDialog(savedInstanceState);

            // Use the stored calendar date as the default date in the picker
            final int date = calendar.get(Calendar.DAY_OF_MONTH);
            final int month = calendar.get(Calendar.MONTH);
            final int year = calendar.get(Calendar.YEAR);

            //Done last, create the DatePicker dialog and return it
            return new DatePickerDialog(getActivity(), dateSetListener, year, month, date);
        }

    }
}
