/*
 * Rebuilds a checklist of report fields from the shared report state each time the step is shown.
 * onStepShown (the StepPageActions hook, also called from onResume) runs updateFields.
 * updateFields filters every label index by the logged-section map, the enabled flags, report type
 * and record count, and passes each kept index to addFieldRow. addFieldRow inflates a checkbox
 * row, stores default selections for unset fields, and labels the box through styleCheckBox.
 * bindViews must run first: it loads fieldLabels and sets fieldsContainer, which updateFields
 * treats as proof the view exists. Toggling a box writes 1 or 0 back and notifies the host's
 * FieldsCallback.
 */
package com.braterio.pooplog2;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;

/**
 * Step three of the reports wizard: one checkbox per report field. Each checkbox writes 1 or 0
 * into DateRange for that field's index, and the rows shown depend on the report type and on the
 * user's selections.
 */
public class ReportsWizardStepThreeFragment extends Fragment implements StepPage.StepPageActions {

    // region * * * * *  ~  ~  ~  ~  ~      DECLARATIONS      ~  ~  ~  ~  ~  * * * * *
    private String logTag="fragment_reports_wizard_step_three";
    private Resources resources=null;
    private String[] fieldLabels;
    /**
     * This holds the "include" string plus a trailing space, or stays empty when no resources were
     * loaded.
     */
    private String includePrefix="";

    private DateRange reportState=DateRange.getInstance();
    /**
     * The no-op default makes toggles before onAttach or after onDetach harmless.
     */
    FieldsCallback callback=noOpCallback;
    private static FieldsCallback noOpCallback=new FieldsCallback(){
        public void onFieldToggled(){
        }
    };

    private LinearLayout fieldsContainer;

    private Animation slideOutAnimation,slideInAnimation;

    //endregion

    //region ______________________________  Interfaces  _______________________________
    public interface FieldsCallback{
        public void onFieldToggled();
    }

    CompoundButton.OnCheckedChangeListener fieldCheckListener=new CompoundButton.OnCheckedChangeListener(){
        @Override
        public void onCheckedChanged(CompoundButton buttonView,boolean isChecked){
            // The instance is re-fetched and null-checked before writing, so a toggle never
            // dereferences a stale or missing state object.
            reportState=DateRange.getInstance();
            if(reportState!=null){
                // The tag is the field index stored by styleCheckBox; converting it through a
                // string parses the Integer back to an int. A checked box stores 1 and an
                // unchecked one stores 0.
                reportState.setSelected(Integer.parseInt(""+buttonView.getTag()),isChecked ? 1 : 0);

                callback.onFieldToggled();
            }
        }
    };
    //endregion

    Animation.AnimationListener slideOutListener=new Animation.AnimationListener(){
        @Override
        public void onAnimationStart(Animation animation){}

        @Override
        public void onAnimationEnd(Animation animation){
        }

        @Override
        public void onAnimationRepeat(Animation animation){}
    };

    Animation.AnimationListener slideInListener=new Animation.AnimationListener(){
        @Override
        public void onAnimationStart(Animation animation){}

        @Override
        public void onAnimationEnd(Animation animation){

        }

        @Override
        public void onAnimationRepeat(Animation animation){}
    };

    /* =======================~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~(--_======
                * Methods *
       =-_~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~=================== */
    //region ______________________________  Methods for Binding Views  ______________________________

    private CheckBox styleCheckBox(CheckBox checkbox,int index,String fieldLabel,boolean enableMe){

        // A null checkbox returns null without styling; addFieldRow ignores the return value.
        if(checkbox==null)
            return null;
        // The box is checked before the listener is attached on the next lines, so seeding it from
        // stored state does not write back or fire onFieldToggled.
        checkbox.setChecked(enableMe);

        // Index 3 is labeled without the include prefix. With a prefix P and label L, other boxes
        // read P followed by L and "?" in bold, while box 3 reads just L and "?" in bold.
        if(index==3)
            checkbox.setText(Html.fromHtml("<b>"+fieldLabel+"?</b>"));
        else
            checkbox.setText(Html.fromHtml("<b>"+includePrefix+fieldLabel+"?</b>"));

        checkbox.setTag(index);
        checkbox.setOnCheckedChangeListener(fieldCheckListener);
        return checkbox;
    }

    private void addFieldRow(LayoutInflater inflater,LinearLayout fieldsContainer,int fieldIndex){
        boolean enableMe=true;
        // With attachToRoot true the row is added to the container, so the new checkbox is the
        // container's last child, fetched below. The row layout's root must be a CheckBox for that
        // cast.
        inflater.inflate(R.layout.row_reports_wizard_fields_checkbox_only,fieldsContainer,true);
        // -1 marks a field never set. The defaults below are written into reportState, so later
        // rebuilds read them as real selections.
        int fieldValue=reportState.getSelected(fieldIndex);
        /*
         * If the value hasn't been set yet, default field 3 to off and every other field to on.
         */
        if(fieldValue==-1){
            if(fieldIndex==3)
                reportState.setSelected(fieldIndex,0);
            else
                reportState.setSelected(fieldIndex,1);
        }

        // Any stored value other than 0 (normally 1) leaves the box checked.
        if(reportState.getSelected(fieldIndex)==0)
            enableMe=false;

        CheckBox checkbox=(CheckBox) fieldsContainer.getChildAt(fieldsContainer.getChildCount()-1);
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
            checkbox.setOnTouchListener(new CheckBox.OnTouchListener(){
                @TargetApi(21)
                @Override
                public boolean onTouch(View v,MotionEvent event){
                    AppLog.verbose(logTag,"onTouch() called with v = [" + "top: "+ v.getTop() + "]");
                    AppLog.verbose(logTag, "Overriding setOnTouchListener: View: v; x: "+event.getX()+";y: "+event.getY());

                    ((CheckBox)v).getBackground().setHotspot(event.getX(),event.getY());

                    return false;
                }
            });
        }

        String fieldLabel=fieldLabels[fieldIndex];
        // For CSV (type 3), index 0 takes the CSV legend string instead of its array label, and
        // indices 4 and 5 get " (ms)" appended. For example, label L at index 4 becomes "L (ms)"
        // before the include prefix is added.
        if(reportState.getReportType()==3){
            if(fieldIndex==0)
                fieldLabel=resources.getString(R.string.report_wizard_report_field_csv_legend);
            else if(fieldIndex==4 || fieldIndex==5)
                fieldLabel+=" (ms)";
        }

        styleCheckBox(checkbox,fieldIndex,fieldLabel,enableMe);

    }

    /**
     * If the activity is gone, fieldLabels stays null and includePrefix stays empty; updateFields
     * later reads fieldLabels.length, so it relies on this having loaded them.
     */
    private View bindViews(View pV){
        if(this.getActivity()!=null)
            resources=this.getActivity().getResources();
        if(resources!=null){
            fieldLabels=resources.getStringArray(R.array.poop_report_wizard_fields);
            includePrefix=resources.getString(R.string.include)+" ";
        }

        fieldsContainer=(LinearLayout) pV.findViewById(R.id.page_reports_wizard_step_three_fields_container);

        slideOutAnimation=AnimationUtils.loadAnimation(this.getActivity(),R.anim.slide_out_up);
        slideInAnimation=AnimationUtils.loadAnimation(this.getActivity(),R.anim.slide_in_down);
        slideOutAnimation.setAnimationListener(slideOutListener);
        slideInAnimation.setAnimationListener(slideInListener);

        setupFonts();
        return pV;
    }

    /*
     * Loop through the enabled flags and the saved field selections to build one checkbox row
     * per shown field, with a divider between rows
     */
    private void updateFields(){
        AppLog.verbose(logTag,"running updateFields()");
        // A string of logged section ids. The contains check below wraps an id in semicolons, so
        // ";2;5;" matches id 5 while ";25;" does not.
        String fieldSelections="";
        /*
         * Use fieldsContainer to check if the Fragment is created
         */
        if(fieldsContainer!=null){
            reportState=DateRange.getInstance();
            if(reportState!=null){
                fieldSelections=reportState.getLoggedOptions();
                boolean[] enabledFlags=reportState.getLoggedOptionFlags();

                if(this.getActivity()!=null && enabledFlags!=null){
                    LayoutInflater inflater=(LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                    // Clearing first makes repeated onStepShown calls replace the rows instead of
                    // appending duplicates.
                    fieldsContainer.removeAllViews();
                    int childCount;
                    for(int i=0;i<fieldLabels.length;i++){
                        /*
                         *  keep the field if it has id 0 or is in the user's selected fields, and it is enabled
                         */
                        if(DateRange.sectionIndexMap[i]==0 || fieldSelections.contains(';'+""+DateRange.sectionIndexMap[i]+';')){
                            if(enabledFlags[DateRange.sectionIndexMap[i]]){
                                // Indices 1, 7, 17 and 21 are shown for every type except CSV (3).
                                if(i==1 || i==7
                                        || i==17 || i==21){
                                    if(reportState.getReportType()!=3){
                                        addFieldRow(inflater,fieldsContainer,i);
                                    }
                                }
                                else if(i==5){
                                    // Field 5 appears only when the range holds more than one
                                    // entry, and field 10 only for rich text.
                                    if(reportState.getRecordCount()>1){
                                        addFieldRow(inflater,fieldsContainer,i);
                                    }
                                }
                                else if(i==10){
                                    if(reportState.getReportType()==2){
                                        addFieldRow(inflater,fieldsContainer,i);
                                    }
                                }
                                else if(i!=1 && i!=5
                                        && i!=7 && i!=10
                                        && i!=17 && i!=21){
                                    addFieldRow(inflater,fieldsContainer,i);
                                }


                            }
                        }

                    }
                    // The font is applied to the whole container after the rows are added and
                    // before the dividers are inserted.
                    FontHelper.applyFont(getActivity(),fieldsContainer);
                    childCount=fieldsContainer.getChildCount();
                    // i advances by 2 each pass while childCount grows by 1, so a divider lands
                    // after every row, including the last. For three rows, dividers go in at 1, 3
                    // and 5, giving row, divider, row, divider, row, divider. With no rows, the
                    // loop never runs.
                    for(int i=1;i<=childCount;i++){
                        View dividerView=inflater.inflate(R.layout.layout_horizontal_divider,fieldsContainer,false);
                        fieldsContainer.addView(dividerView,i);
                        childCount++;
                        i++;
                    }
                }
            }
        }
    }

    private void setupFonts(){
        AppLog.verbose(logTag,"running setupFonts()");
    }
    //endregion

    //region ______________________________  StepPageActions Interface Implementation  ______________________________
    @Override
    public void onStepShown(){
        AppLog.verbose(logTag,"running onFragmentResume()");
        updateFields();
    }
    //endregion

    /* Initialize callback */
    @Override
    public void onAttach(Activity activity){
        super.onAttach(activity);
        AppLog.verbose(logTag,"running onAttach()");
        try{
            // A host that does not implement FieldsCallback fails here at attach time.
            this.callback=(FieldsCallback)activity;
        }catch(ClassCastException e){
            throw new ClassCastException(activity.toString()+" must implement reportsWizardStepThree_Callback callback functions");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater,ViewGroup container,Bundle savedInstanceState){
        AppLog.verbose(logTag,"running onCreateView()..");
        // attachToRoot is false because the fragment manager attaches the returned view.
        View v=inflater.inflate(R.layout.fragment_reports_wizard_step_three,container,false);
        v=bindViews(v);
        if(savedInstanceState!=null){
            AppLog.verbose(logTag,"restoring savedInstanceState");
        }
        else{
            AppLog.verbose(logTag,"new instance");
        }
        return v;
    }

    @Override
    public void onDetach(){
        super.onDetach();
        AppLog.verbose(logTag,"running onDetach()");
        // Resetting to the no-op keeps toggles after detach from reaching the old activity.
        callback=noOpCallback;
    }

    @Override
    public void onResume(){
        super.onResume();
        AppLog.verbose(logTag,"running onResume()");
        // Rebuilding on every resume picks up report type, selection and record-count changes made
        // while away from this step.
        onStepShown();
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
