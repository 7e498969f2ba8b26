/*
 * Turns the choice of report type into stored state: the radio group's change listener writes the
 * matching type into the shared report state and persists it only when the stored value differs.
 * It then asks the host activity to refresh its bottom bar. bindViews runs once from onCreateView
 * after inflation: it loads strings, builds two-line labels, wires the listeners and finally
 * applies fonts. onAttach enforces that the host implements ReportTypeCallback, and onDetach swaps
 * in a no-op so late events go nowhere. Long-pressing the section title clears the selection,
 * which flows through the same change listener as a cleared choice.
 */
package com.braterio.pooplog2;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

/**
 * Step one of the reports wizard, where the user picks plain text, rich text or CSV through a
 * radio group. The choice is written to the shared DateRange as type 1, 2 or 3, or -1 when
 * nothing is checked.
 */
public class ReportsWizardStepOneFragment extends Fragment {

    // region * * * * *  ~  ~  ~  ~  ~      DECLARATIONS      ~  ~  ~  ~  ~  * * * * *
    private String logTag = "fragment_reports_wizard_step_one";
    private Resources resources = null;
    /**
     * Fetched once when the fragment object is constructed and never re-read, unlike step three,
     * which calls getInstance again before each use.
     */
    private DateRange reportState = DateRange.getInstance();
    private RadioGroup typeGroup;
    private RadioButton plainTextRadio, richTextRadio, csvRadio;

    /**
     * These start empty so that, when no Resources are available, each label becomes just "\n" and
     * the span offsets (title length 0) stay inside the string.
     */
    String plainTextTitle = "";
    String plainTextSubtitle = "";
    String richTextTitle = "";
    String richTextSubtitle = "";
    String csvTitle = "";
    String csvSubtitle = "";
    /**
     * Stays 0 if resources were never loaded, and that value is then used as the subtitle's
     * foreground color.
     */
    int subtitleColor;
    /**
     * One field reused for all three labels: it is reassigned per radio button, so after bindViews
     * it holds the CSV label.
     */
    SpannableString styledLabel;

    /**
     * Starts as the no-op so that check changes arriving before onAttach or after onDetach call an
     * empty method instead of a missing host.
     */
    ReportTypeCallback callback = noOpCallback;
    /**
     * A single static instance shared by all fragments of this class; it has no state, so sharing
     * it is harmless.
     */
    private static ReportTypeCallback noOpCallback = new ReportTypeCallback() {
        public void updateBottomBar() {
        }
    };
    //endregion

    //region ______________________________  Interfaces  _______________________________
    public interface ReportTypeCallback {
        /**
         * Called after every check change, including a clear, so the host can re-read the report
         * type and update its navigation.
         */
        public void updateBottomBar();
    }
    //endregion

        View.OnLongClickListener titleLongClickListener=new View.OnLongClickListener(){
            public boolean onLongClick(View v){
                // RadioGroup.clearCheck reports a change with id -1 to the group's listener, so
                // this lands in the default branch below.
                typeGroup.clearCheck();
                // Returning false reports the long press as not handled.
                return false;
            }
        };

        View.OnClickListener radioClickListener=new View.OnClickListener(){
            public void onClick(View v){
            }
        };

        RadioGroup.OnCheckedChangeListener checkedChangeListener=new RadioGroup.OnCheckedChangeListener(){
            @Override
            public void onCheckedChanged(RadioGroup group,int checkedId){
                // For example, tapping CSV while the stored type is already 3 skips both the set
                // and persist calls but still reaches updateBottomBar below.
                switch(checkedId){
                    case R.id.page_reports_wizard_step_one_types_radiogroup_radio_plaintext:
                        AppLog.verbose(logTag,"running onCheckedChanged(PLAIN-TEXT)");
                        // The guard avoids a redundant persist when the radio being checked
                        // already matches the stored type.
                        if(reportState.getReportType()!=1){
                            reportState.setReportType(1);
                            reportState.persist();
                        }
                        break;
                    case R.id.page_reports_wizard_step_one_types_radiogroup_radio_richtext:
                        AppLog.verbose(logTag,"running onCheckedChanged(RICH-TEXT)");
                        if(reportState.getReportType()!=2){
                            reportState.setReportType(2);
                            reportState.persist();
                        }
                        break;
                    case R.id.page_reports_wizard_step_one_types_radiogroup_radio_csv:
                        AppLog.verbose(logTag,"running onCheckedChanged(CSV)");
                        if(reportState.getReportType()!=3){
                            reportState.setReportType(3);
                            reportState.persist();
                        }
                        break;
                    // Clearing sets the type to -1, which keeps Next off until a type is picked
                    // again.
                    default: // -1 when the selection is cleared
                        AppLog.verbose(logTag,"running onCheckedChanged(NONE)");
                        // This value is only set in memory; unlike the three type branches,
                        // persist is not called here.
                        reportState.setReportType(-1);
                        break;
                }
                callback.updateBottomBar();
            }
        };

        /**
         * Expects v to be the inflated step-one layout; each findViewById result is dereferenced,
         * so a missing id fails with a NullPointerException. Resources come from the attached
         * activity, so this must run while the fragment is attached.
         */
        private View bindViews(View v){

            // set references to raw string resources
            if(this.getActivity()!=null)
                resources=this.getActivity().getResources();
            // When the fragment has no activity, every title and subtitle stays empty and
            // subtitleColor stays 0.
            if(resources!=null){
                // get string resources
                plainTextTitle=resources.getString(R.string.report_type_plain_text_title);
                plainTextSubtitle=resources.getString(R.string.report_type_plain_text_subtitle);
                richTextTitle=resources.getString(R.string.report_type_rich_text_title);
                richTextSubtitle=resources.getString(R.string.report_type_rich_text_subtitle);
                csvTitle=resources.getString(R.string.report_type_csv_title);
                csvSubtitle=resources.getString(R.string.report_type_csv_subtitle);

                subtitleColor=resources.getColor(R.color.darkest_grey2);
            }

            plainTextRadio=(RadioButton) v.findViewById(R.id.page_reports_wizard_step_one_types_radiogroup_radio_plaintext);
            richTextRadio=(RadioButton) v.findViewById(R.id.page_reports_wizard_step_one_types_radiogroup_radio_richtext);
            csvRadio=(RadioButton) v.findViewById(R.id.page_reports_wizard_step_one_types_radiogroup_radio_csv);


            // The label is the title, a newline, then the subtitle. Bold covers the title only,
            // and the color and 0.8× size cover the newline and subtitle. For example, a
            // 5-character title and 2-character subtitle give length 8, bold on 0–5 and color/size
            // on 5–8.
            styledLabel=new SpannableString(plainTextTitle+'\n'+plainTextSubtitle);
            styledLabel.setSpan(new StyleSpan(Typeface.BOLD),0,plainTextTitle.length(),Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            styledLabel.setSpan(new ForegroundColorSpan(subtitleColor),plainTextTitle.length(),styledLabel.length(),Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            styledLabel.setSpan(new RelativeSizeSpan(.8f),plainTextTitle.length(),styledLabel.length(),Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            plainTextRadio.setText(styledLabel);
            styledLabel=new SpannableString(richTextTitle+'\n'+richTextSubtitle);
            styledLabel.setSpan(new StyleSpan(Typeface.BOLD),0,richTextTitle.length(),Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            styledLabel.setSpan(new ForegroundColorSpan(subtitleColor),richTextTitle.length(),styledLabel.length(),Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            styledLabel.setSpan(new RelativeSizeSpan(.8f),richTextTitle.length(),styledLabel.length(),Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            richTextRadio.setText(styledLabel);
            styledLabel=new SpannableString(csvTitle+'\n'+csvSubtitle);
            styledLabel.setSpan(new StyleSpan(Typeface.BOLD),0,csvTitle.length(),Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            styledLabel.setSpan(new ForegroundColorSpan(subtitleColor),csvTitle.length(),styledLabel.length(),Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            styledLabel.setSpan(new RelativeSizeSpan(.8f),csvTitle.length(),styledLabel.length(),Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            csvRadio.setText(styledLabel);

            // The group listener is attached after the labels are set and the views are inflated,
            // so the layout's initial checked state is not reported or written to reportState.
            typeGroup=(RadioGroup) v.findViewById(R.id.page_reports_wizard_step_one_types_radiogroup);
            typeGroup.setOnCheckedChangeListener(checkedChangeListener);
            plainTextRadio.setOnClickListener(radioClickListener);
            richTextRadio.setOnClickListener(radioClickListener);
            csvRadio.setOnClickListener(radioClickListener);

            TextView labelTitle=(TextView) v.findViewById(R.id.page_reports_wizard_step_one_types_title);
            labelTitle.setOnLongClickListener(titleLongClickListener);
            // Drawable.setHotspot exists only from API 21, hence this version check and the
            // @TargetApi annotations inside.
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
                plainTextRadio.setOnTouchListener(new RadioButton.OnTouchListener(){
                    @TargetApi(21)
                    @Override
                    public boolean onTouch(View v,MotionEvent event){
                        AppLog.verbose(logTag,"onTouch() called with radioStepOne = [" + "top: "+ v.getTop() + "]");
                        AppLog.verbose(logTag, "Overriding setOnTouchListener: View: v; x: "+event.getX()+";y: "+event.getY());

                        ((RadioButton)v).getBackground().setHotspot(event.getX(),event.getY());

                        return false;
                    }
                });
                richTextRadio.setOnTouchListener(new RadioButton.OnTouchListener(){
                    @TargetApi(21)
                    @Override
                    public boolean onTouch(View v,MotionEvent event){
                        AppLog.verbose(logTag,"onTouch() called with radioStepTwo = [" + "top: "+ v.getTop() + "]");
                        AppLog.verbose(logTag, "Overriding setOnTouchListener: View: radioStepTwo; x: "+event.getX()+";y: "+event.getY());

                        ((RadioButton)v).getBackground().setHotspot(event.getX(),event.getY());

                        return false;
                    }
                });
                csvRadio.setOnTouchListener(new RadioButton.OnTouchListener(){
                    @TargetApi(21)
                    @Override
                    public boolean onTouch(View v,MotionEvent event){
                        AppLog.verbose(logTag,"onTouch() called with radioStepThree = [" + "top: "+ v.getTop() + "]");
                        AppLog.verbose(logTag, "Overriding setOnTouchListener: View: radioStepThree; x: "+event.getX()+";y: "+event.getY());

                        ((RadioButton)v).getBackground().setHotspot(event.getX(),event.getY());

                        return false;
                    }
                });
            }

            // Runs last so the fonts apply to the radio buttons after their spanned labels are in
            // place.
            setupFonts();
            return v;
        }

        //region ______________________________  Setup & Update Methods  ______________________________
        private void setupFonts(){
            AppLog.verbose(logTag,"running setupFonts()");
            if(this.getActivity()!=null){
                FontHelper.applyFont(this.getActivity(),plainTextRadio);
                FontHelper.applyFont(this.getActivity(),richTextRadio);
                FontHelper.applyFont(this.getActivity(),csvRadio);
            }
        }
        //endregion

        /* Initialize callback */
        @Override
        public void onAttach(Activity activity){
            super.onAttach(activity);
            AppLog.verbose(logTag,"running onAttach()");
            try{
                // A host that does not implement ReportTypeCallback fails here at attach time with
                // a message naming the activity, rather than later on the first check change.
                this.callback=(ReportTypeCallback)activity;
            }catch(ClassCastException e){
                throw new ClassCastException(activity.toString()+" must implement reportsWizardStepOne_Callback callback functions");
            }
        }

        @Override
        public View onCreateView(LayoutInflater inflater,ViewGroup container,Bundle savedInstanceState){
            AppLog.verbose(logTag,"running onCreateView()");
            // attachToRoot is false because the fragment returns the view and the fragment manager
            // adds it to the container.
            View v=inflater.inflate(R.layout.fragment_reports_wizard_step_one,container,false);
            v=bindViews(v);
            // Nothing is read from the saved bundle; its presence is only logged.
            if(savedInstanceState!=null){
                AppLog.verbose(logTag,"restoring savedInstanceState..");
            }
            return v;
        }

        @Override
        public void onDetach(){
            super.onDetach();
            AppLog.verbose(logTag,"running onDetach()");
            // Swapping back to the no-op means a check change after detach does not call into the
            // old activity.
            callback=noOpCallback;
        }

        @Override
        public void onResume(){
            super.onResume();
            AppLog.verbose(logTag,"running onResume()");
        }

        @Override
        public void onSaveInstanceState(Bundle outState) {
            super.onSaveInstanceState(outState);
            AppLog.verbose(logTag, "running onSaveInstanceState()");
        }

        @Override
        public void onStart(){
            super.onStart();
            AppLog.verbose(logTag,"running onStart()");
        }
    }
