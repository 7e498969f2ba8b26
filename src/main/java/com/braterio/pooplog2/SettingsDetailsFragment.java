/*
 * Builds the detail pane of a settings screen: an integer entry mode picks which page is drawn,
 * and each page turns settings into radio buttons, check boxes, a PIN entry or a confirm/cancel
 * pair whose choices go back through the host's SettingsDetailsCallback. The entry mode comes from
 * the fragment arguments in onCreateView and may be replaced by saved state. The page is drawn in
 * onResume through updatePage, which clears and refills the body each time. Backup and database
 * reset are started through the callback, and the host reports the outcome through showResults,
 * which switches to a success or error page. While detached, the callback is an object whose
 * methods do nothing.
 */
package com.braterio.pooplog2;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Every page is rebuilt from scratch from entryMode, so a page change means calling setEntryMode
 * or navigateTo rather than editing views in place; views built for one page are thrown away on
 * the next redraw.
 */
public class SettingsDetailsFragment extends Fragment {

    // region ::::: DECLARE VIEWS

    // **********MASTER ROW VIEWS**********
    private View rootView;

    // RELATIVE LAYOUTS
    private RelativeLayout bodyRoot;
    // LINEAR LAYOUTS
    private LinearLayout headerContainer, bodyContainer, bottomButtonContainer, passKeySaveContainer;
    // TEXT VIEWS
    private TextView titleView, subtitleView;
    // PROGRESS BAR
    private ProgressBar progressBar;
    // VIEWS
    private View divider1, divider2;
    // ANIMATIONS
    private Animation slideDownAnim, slideUpAnim, slideOutUpAnim, slideInDownAnim, exitAnim, fadeInAnim, fadeOutAnim;
    // DRAWABLES
    private Drawable checkDrawable;
    // PIN ENTRY VIEW
    private PinEntryView pinEntryView;

    // endregion

    // region ::::: INITIALIZE VARIABLES

    // **********PRIMITIVE & OBJECT VARIABLES**********
    // GENERAL
    private String logTag = "fragment_settings_details";
    /**
     * Stays null until initViews runs; populateSettingsDetails and resizeDetailsPadding both do
     * nothing while it is null, so no page can be drawn before onCreateView.
     */
    private Resources resources = null;

    // LISTS
    private List<String> masterRowItems = new ArrayList<>(), masterRowSubitems = new ArrayList<>(),
            defaultPoopTypeValues = new ArrayList<>(), defaultVolumeValues = new ArrayList<>(), poopOptions = new ArrayList<>(),
            settingsValues = new ArrayList<>(), hideShowValues = new ArrayList<>(), enableDisableValues = new ArrayList<>(),
            historyViewValues = new ArrayList<>(), analyticsValues2 = new ArrayList<>(), analyticsValues = new ArrayList<>();

    // ENTRY MODE
    private int entryMode = -1;

    /**
     * PIN digits typed on the set-passkey page, filled only from saved state in onCreateView; when
     * non-empty they are put back into the PIN entry when that page is rebuilt.
     */
    private String passKeyTemp = "";
    /**
     * Backup location taken from the backup task's message in showResults, shown on the
     * backup-complete page and kept across recreation; it stays empty until a backup succeeds.
     */
    private String backupPath = "";

    /**
     * True from the moment the backup is requested until showResults receives task 171; while set,
     * the backup page shows only the progress bar and updatePage leaves that bar visible.
     */
    private boolean operationStarted = false;


    // **********CALLBACK VARIABLES**********
    SettingsDetailsCallback callback = NO_OP_CALLBACK;

    // endregion

    // region ::::: INITIALIZE

    // INITIALIZE VIEWS
    private View initViews(View v) {
        // Loads the string arrays and animations and finds the shared header, body and progress
        // views in the inflated layout, then returns the same view so onCreateView can keep it as
        // rootView. The lists from Arrays.asList are fixed-size views over the resource arrays.
        resources = getActivity().getResources();
        if (resources != null) {
            // Pages read their titles by fixed position in these two parallel arrays (positions 1
            // to 5, 14 and 15), so both must hold at least sixteen entries in matching order.
            masterRowItems = Arrays.asList(resources.getStringArray(R.array.settings_master_row_items));
            masterRowSubitems = Arrays.asList(resources.getStringArray(R.array.settings_master_row_subitems));
            // The radio pages turn a button's position in these arrays into the stored value, so
            // the order of entries decides which value each button writes.
            defaultPoopTypeValues = Arrays.asList(resources.getStringArray(R.array.settings_details_defaults_default_poop_type_values));
            defaultVolumeValues = Arrays.asList(resources.getStringArray(R.array.settings_details_defaults_default_poop_volume_values));
            poopOptions = Arrays.asList(resources.getStringArray(R.array.poop_options));
            hideShowValues = Arrays.asList(resources.getStringArray(R.array.settings_details_hide_show_values));
            enableDisableValues = Arrays.asList(resources.getStringArray(R.array.settings_details_enable_disable_values));
            historyViewValues = Arrays.asList(resources.getStringArray(R.array.settings_details_history_view_values));
            analyticsValues2 = Arrays.asList(resources.getStringArray(R.array.settings_details_analytics_values2));
            analyticsValues = Arrays.asList(resources.getStringArray(R.array.settings_details_analytics_values));

            checkDrawable = resources.getDrawable(R.drawable.action_check);
        }

        // ==========MASTER ROW INITIALIZATION==========
        bodyRoot = (RelativeLayout) v.findViewById(R.id.fragment_settings_body_root);

        // These three containers are part of the guard in populateSettingsDetails; if the layout
        // lacks any of them, no page is drawn.
        headerContainer = (LinearLayout) v.findViewById(R.id.fragment_settings_header_container);
        bodyContainer = (LinearLayout) v.findViewById(R.id.fragment_settings_body_container);
        bottomButtonContainer = (LinearLayout) v.findViewById(R.id.fragment_settings_bottom_button_container);

        titleView = (TextView) v.findViewById(R.id.fragment_settings_title);
        subtitleView = (TextView) v.findViewById(R.id.fragment_settings_subtitle);

        progressBar = (ProgressBar) v.findViewById(R.id.async_progress);

        // Each animation is its own instance because pages set listeners on them; slideOutUpAnim
        // and exitAnim load the same resource but stay separate, so the PIN save row's hide
        // listener and the page-exit listener do not replace each other.
        slideDownAnim = AnimationUtils.loadAnimation(getActivity(), R.anim.slide_down);
        slideUpAnim = AnimationUtils.loadAnimation(getActivity(), R.anim.slide_up);
        fadeInAnim = AnimationUtils.loadAnimation(getActivity(), android.R.anim.fade_in);
        fadeOutAnim = AnimationUtils.loadAnimation(getActivity(), android.R.anim.fade_out);
        slideOutUpAnim = AnimationUtils.loadAnimation(getActivity(), R.anim.slide_out_up);
        slideInDownAnim = AnimationUtils.loadAnimation(getActivity(), R.anim.slide_in_down);
        exitAnim = AnimationUtils.loadAnimation(getActivity(), R.anim.slide_out_up);

        setupFonts();

        return v;
    }

    /**
     * Setting the mode redraws the whole page at once; navigateTo and showResults both switch
     * pages through here.
     */
    private void setEntryMode(int entryMode) {
        this.entryMode = entryMode;
        updatePage();
    }

    // ADD DIVIDERS
    private void addDividers(LayoutInflater mInflater, LinearLayout v) {
        // Inserts an inflated divider after each existing child. Each insertion grows endIndex by
        // one, and index steps by two to skip the divider just added. Traced for children a, b, c:
        // inserts at 1, 3 and 5, giving a, divider, b, divider, c, divider. With no children
        // nothing is added; with one child the result is that child followed by a divider.
        int endIndex = v.getChildCount();
        for (int index = 1; index <= endIndex; index++) {
            View divider = mInflater.inflate(R.layout.layout_horizontal_divider, v, false);
            v.addView(divider, index);
            endIndex++;
            index++;
        }
    }

    /**
     * Only logs at present; initViews calls it once, after the views are found.
     */
    private void setupFonts() {
        // TODO - SETUP FONTS
        AppLog.debug(logTag, "running setupFonts()");
    }

    /**
     * Draws the page for the current entryMode, then hides the progress bar unless a backup is
     * running, then sets the side padding for one- or two-pane layouts.
     */
    private void updatePage() {
        populateSettingsDetails();
        // onResume shows the progress bar right before calling this, so the bar stays on screen
        // only while operationStarted is true.
        if (!operationStarted)
            hideProgressBar();
        resizeDetailsPadding();
    }

    // endregion

    // region ::::: DATA POPULATION: show @TextViews, @ImageViews, @ProgressViews

    private void populateSettingsDetails() {
        // Rebuilds the body for entryMode. Before the switch the header is made visible with the
        // templatetext string in both lines and no title icon, and the body is emptied, so icons
        // and views left by result pages do not carry over. An unknown mode, including the initial
        // -1, leaves just that reset state.
        AppLog.debug(logTag, "running populateSettingsDetails(entry mode: " + entryMode + ")");

        // If any piece is missing, such as views not yet created or the fragment detached, the
        // whole redraw is skipped without any message.
        if (resources != null && headerContainer != null && bodyContainer != null && bottomButtonContainer != null && getActivity() != null) {
            LayoutInflater mInflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            titleView.setText(R.string.templatetext);
            subtitleView.setText(R.string.templatetext);
            headerContainer.setVisibility(View.VISIBLE);
            // Result pages put a check or cancel icon with 32 pixels of padding beside the title;
            // clearing it here is what removes it from every other page.
            titleView.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
            titleView.setCompoundDrawablePadding(0);

            bodyContainer.removeAllViews();

            RadioGroup rg;

            switch (entryMode) {
                // **********SETTINGS DEFAULTS: DEFAULT POOP TYPE **********
                case 10:
                    titleView.setText(masterRowItems.get(1));
                    subtitleView.setText(masterRowSubitems.get(1));
                    // Stored default type values start at -2, so the setting is shifted by two to
                    // get a button position: stored -2 checks the first button, -1 the second, 0
                    // the third. getSetting must return an Integer for this key or the cast fails.
                    rg = createRadioGroup(mInflater, defaultPoopTypeValues, ((Integer) callback.getSetting("iDefaultType")) + 2);
                    // The listener is attached after createRadioGroup has already checked the
                    // initial button, so drawing the page never writes the current value back.
                    rg.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                        @Override
                        public void onCheckedChanged(RadioGroup group, int checkedId) {
                            // Undoes the shift: the tag is the button position, so position 0
                            // stores -2, position 1 stores -1 and position 2 stores 0.
                            int cb_id = (Integer) group.findViewById(checkedId).getTag() - 2;
                            callback.setIntSetting("iDefaultType", cb_id);
                            // Every value other than -2 and -1 reports the same tracking event.
                            if (cb_id == -2) {
                                callback.trackScreen(62);
                            } else if (cb_id == -1) {
                                callback.trackScreen(63);
                            } else {
                                callback.trackScreen(64);
                            }
                        }
                    });
                    FontHelper.applyFont(getActivity(), rg);
                    // The dividers go inside the radio group, so they sit between its buttons.
                    addDividers(mInflater, rg);
                    bodyContainer.addView(rg);

                    callback.trackScreen(61);
                    break;

                // **********SETTINGS DEFAULTS: DEFAULT POOP VOLUME **********
                case 11:
                    titleView.setText(masterRowItems.get(2));
                    subtitleView.setText(masterRowSubitems.get(2));
                    // Same shift by two as the default type page: position 0 stores -2, position 1
                    // stores -1, later positions store 0 upward.
                    rg = createRadioGroup(mInflater, defaultVolumeValues, ((Integer) callback.getSetting("iDefaultVolume")) + 2);
                    rg.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                        @Override
                        public void onCheckedChanged(RadioGroup group, int checkedId) {
                            RadioButton rb = (RadioButton) group.findViewById(checkedId);
                            int cb_id = (Integer) rb.getTag() - 2;
                            callback.setIntSetting("iDefaultVolume", cb_id);
                            if (cb_id == -2) {
                                callback.trackScreen(67);
                            } else if (cb_id == -1) {
                                callback.trackScreen(68);
                            } else {
                                callback.trackScreen(69);
                            }
                        }
                    });
                    FontHelper.applyFont(getActivity(), rg);
                    addDividers(mInflater, rg);
                    bodyContainer.addView(rg);

                    callback.trackScreen(66);
                    break;

                // **********SETTINGS DEFAULTS: DEFAULT POOP OPTIONS **********
                case 12:
                    titleView.setText(masterRowItems.get(3));
                    subtitleView.setText(masterRowSubitems.get(3));

                    List<String> cb_keys = new ArrayList<>();
                    List<Boolean> cb_values = new ArrayList<>();
                    List<CheckBox> cb = new ArrayList<>();

                    // Keys, stored booleans and option labels are matched by position in
                    // createCheckBoxes, so getBooleanList must return at least one value per
                    // option label, in the order of DefaultOptionKeys.allDisplayKeys.
                    cb_keys = Arrays.asList(DefaultOptionKeys.allDisplayKeys);
                    cb_values = callback.getBooleanList();
                    cb = createCheckBoxes(mInflater, bodyContainer, poopOptions, cb_keys, cb_values);

                    CompoundButton.OnCheckedChangeListener cb_listener = new CompoundButton.OnCheckedChangeListener() {
                        @Override
                        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                            // Each box's tag is its setting key, so one listener serves all of
                            // them.
                            callback.setBooleanSetting(String.valueOf(buttonView.getTag()), isChecked);
                        }
                    };

                    for (int index = 0; index < cb.size(); index++) {
                        // The listener is attached before the per-position adjustments below, so
                        // the forced uncheck of the sixth box is stored as well.
                        cb.get(index).setOnCheckedChangeListener(cb_listener);

                        // The first three options are shown bold with an asterisk and cannot be
                        // toggled; their checked state stays whatever the stored value was.
                        if (index <= 2 ) {
                            cb.get(index).setText(Html.fromHtml("<b>"
                                    + cb.get(index).getText()
                                    + "</b> *"));
                            cb.get(index).setEnabled(false);
                        }

                        // On Gingerbread MR1 and older the sixth option is marked unsupported,
                        // unchecked and disabled; since the listener is already attached,
                        // unchecking a box that was checked also stores false for its key.
                        if (index == 5 && Build.VERSION.SDK_INT <= Build.VERSION_CODES.GINGERBREAD_MR1) { // 10 = Gingerbread
                            cb.get(index).setText(Html.fromHtml("<b>"
                                    + cb.get(index).getText()
                                    + "</b> ("
                                    + resources.getString(R.string.unsupported)
                                    + ")"));
                            cb.get(index).setChecked(false);
                            cb.get(index).setEnabled(false);
                        }

                        // createCheckBoxes only inflates, so the boxes are added to the body here,
                        // after their text and state are final.
                        bodyContainer.addView(cb.get(index));
                    }

                    FontHelper.applyFont(getActivity(), bodyContainer);
                    // On this page the dividers go straight into the body container, between the
                    // check boxes.
                    addDividers(mInflater, bodyContainer);
                    callback.trackScreen(71);
                    break;

                // **********SETTINGS DISPLAY: HIDE/SHOW UNUSED DESCRIPTIONS **********
                case 13:
                    titleView.setText(masterRowItems.get(4));
                    subtitleView.setText(masterRowSubitems.get(4));
                    // No shift here: the stored value is the button position itself, so it must
                    // lie between 0 and one less than the number of hide/show labels for a button
                    // to be checked.
                    rg = createRadioGroup(mInflater, hideShowValues, (Integer) callback.getSetting("iHideShowDescriptions"));
                    rg.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                        @Override
                        public void onCheckedChanged(RadioGroup group, int checkedId) {
                            RadioButton rb = (RadioButton) group.findViewById(checkedId);
                            int cb_id = (Integer) rb.getTag();
                            callback.setIntSetting("iHideShowDescriptions", cb_id);
                            // Only position 0 reports the first event; any other position reports
                            // the second.
                            if (cb_id == 0) {
                                callback.trackScreen(76);
                            } else {
                                callback.trackScreen(78);
                            }
                        }
                    });
                    FontHelper.applyFont(getActivity(), rg);
                    addDividers(mInflater, rg);
                    bodyContainer.addView(rg);

                    callback.trackScreen(75);
                    break;

                // **********SETTINGS DISPLAY: HISTORY VIEW DEFAULT **********
                case 14:
                    titleView.setText(masterRowItems.get(5));
                    subtitleView.setText(masterRowSubitems.get(5));
                    // As on the hide/show page, the stored history view value is the button
                    // position; unlike the other radio pages, this one reports no tracking event
                    // when opened.
                    rg = createRadioGroup(mInflater, historyViewValues, (Integer) callback.getSetting("iDefaultHistoryView"));
                    rg.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                        @Override
                        public void onCheckedChanged(RadioGroup group, int checkedId) {
                            RadioButton rb = (RadioButton) group.findViewById(checkedId);
                            int cb_id = (Integer) rb.getTag();
                            callback.setIntSetting("iDefaultHistoryView", cb_id);
                            if (cb_id == 0) {
                                callback.trackScreen(81);
                            } else {
                                callback.trackScreen(82);
                            }
                        }
                    });
                    FontHelper.applyFont(getActivity(), rg);
                    addDividers(mInflater, rg);
                    bodyContainer.addView(rg);
                    break;

                // **********SETTINGS SECURITY: SET PASSKEY **********
                case 30:
                    // The set-passkey page inflates its own layout and keeps the PIN entry, save
                    // row and dividers in fields, so the animation listeners and
                    // onSaveInstanceState can reach them.
                    titleView.setText(resources.getString(R.string.settings_enter_desired_passkey_title));
                    subtitleView.setText(resources.getString(R.string.settings_enter_desired_passkey_subtitle));
                    headerContainer.setVisibility(View.VISIBLE);

                    final View v = mInflater.inflate(R.layout.layout_settings_passkey, bodyContainer, false);
                    pinEntryView = (PinEntryView) v.findViewById(R.id.page_passkey_pin_entry);
                    passKeySaveContainer = (LinearLayout) v.findViewById(R.id.page_passkey_button_container_save);

                    divider1 = (View) v.findViewById(R.id.page_divider1);
                    divider2 = (View) v.findViewById(R.id.page_divider2);

                    // The save row and its dividers start hidden and appear only once four digits
                    // are present.
                    passKeySaveContainer.setVisibility(View.GONE);
                    divider1.setVisibility(View.GONE);
                    divider2.setVisibility(View.GONE);

                    // Puts back digits restored from saved state, so recreating the fragment does
                    // not lose partial input.
                    if (passKeyTemp.length() > 0)
                        pinEntryView.setText(passKeyTemp);

                    // If the restored text is already four characters, the save row slides in at
                    // once instead of waiting for the next edit.
                    if (pinEntryView.getText().toString().length() == 4) {
                        passKeySaveContainer.startAnimation(slideInDownAnim);
                        passKeySaveContainer.setEnabled(true);
                    }

                    // When the slide-out ends, the save row and dividers become GONE, so they take
                    // no space while the PIN is incomplete.
                    slideOutUpAnim.setAnimationListener(new Animation.AnimationListener() {
                        @Override
                        public void onAnimationStart(Animation animation) {
                        }
                        @Override
                        public void onAnimationRepeat(Animation animation) {
                        }
                        @Override
                        public void onAnimationEnd(Animation animation) {
                            passKeySaveContainer.setVisibility(View.GONE);
                            divider1.setVisibility(View.GONE);
                            divider2.setVisibility(View.GONE);
                        }
                    });

                    // During the slide-in the row and dividers are INVISIBLE, holding their space
                    // without showing, and become VISIBLE when it ends.
                    slideInDownAnim.setAnimationListener(new Animation.AnimationListener() {
                        @Override
                        public void onAnimationStart(Animation animation) {
                            passKeySaveContainer.setVisibility(View.INVISIBLE);
                            divider1.setVisibility(View.INVISIBLE);
                            divider2.setVisibility(View.INVISIBLE);
                        }
                        @Override
                        public void onAnimationRepeat(Animation animation) {
                        }
                        @Override
                        public void onAnimationEnd(Animation animation) {
                            passKeySaveContainer.setVisibility(View.VISIBLE);
                            divider1.setVisibility(View.VISIBLE);
                            divider2.setVisibility(View.VISIBLE);
                        }
                    });

                    pinEntryView.addTextChangedListener(new TextWatcher() {
                        @Override
                        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                        }
                        @Override
                        public void onTextChanged(CharSequence s, int start, int before, int count) {
                        }
                        @Override
                        public void afterTextChanged(final Editable s) {
                            // A trimmed length of exactly four hides the soft keyboard and shows
                            // the save row; any other length, shorter or longer, slides the row
                            // out and disables it. Each such edit starts the slide-out again, and
                            // its end listener just sets GONE once more.
                            if (s.toString().trim().length() == 4) {
                                InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                                imm.hideSoftInputFromWindow(pinEntryView.getWindowToken(), 0);

                                passKeySaveContainer.startAnimation(slideInDownAnim);
                                passKeySaveContainer.setEnabled(true);
                            } else {
                                passKeySaveContainer.startAnimation(slideOutUpAnim);
                                passKeySaveContainer.setEnabled(false);
                            }
                        }
                    });

                    passKeySaveContainer.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // The message is shown with the typed digits before the exit animation
                            // starts; the passkey itself is stored only when that animation ends.
                            MessageHelper.showPassKeySetMessage(getActivity(), pinEntryView.getText().toString());
                            // exitAnim is shared by every page that exits, so its listener is
                            // replaced on each click, and the listener set last decides what
                            // happens when it ends.
                            exitAnim.setAnimationListener(new Animation.AnimationListener() {
                                @Override
                                public void onAnimationStart(Animation animation) {
                                }

                                @Override
                                public void onAnimationEnd(Animation animation) {
                                    // At the end the header and page are hidden, the progress bar
                                    // is shown, the PIN is stored under sSecurityPassKey and the
                                    // mode becomes 31; that redraw empties the body and, with no
                                    // backup running, hides the progress bar again.
                                    headerContainer.setVisibility(View.GONE);
                                    v.setVisibility(View.GONE);
                                    showProgressBar();
                                    callback.setStringSetting("sSecurityPassKey", pinEntryView.getText().toString());
                                    navigateTo(31, true);
                                }

                                @Override
                                public void onAnimationRepeat(Animation animation) {
                                }
                            });

                            // Disabling and unfocusing the save row stops a second tap from
                            // starting another exit, which would store the passkey again, while
                            // the animation runs.
                            passKeySaveContainer.setEnabled(false);
                            passKeySaveContainer.setFocusable(false);
                            passKeySaveContainer.setFocusableInTouchMode(false);

                            // The same Animation object runs on both the header and the page, so
                            // they leave together.
                            headerContainer.startAnimation(exitAnim);
                            v.startAnimation(exitAnim);

                        }
                    });

                    bodyContainer.addView(v);

                    callback.trackScreen(86);
                    break;

                // **********SETTINGS SECURITY: PASSKEY SET **********
                case 31:
                    // Result pages start with the header invisible; the fade-in listener makes it
                    // visible when the fade starts and again when it ends, so it is not drawn at
                    // full strength before fading.
                    headerContainer.setVisibility(View.INVISIBLE);
                    fadeInAnim.setAnimationListener(new Animation.AnimationListener() {
                        @Override
                        public void onAnimationStart(Animation animation) {
                            headerContainer.setVisibility(View.VISIBLE);
                        }

                        @Override
                        public void onAnimationEnd(Animation animation) {
                            headerContainer.setVisibility(View.VISIBLE);
                        }

                        @Override
                        public void onAnimationRepeat(Animation animation) {
                        }
                    });
                    titleView.setText(resources.getString(R.string.settings_passkey_set_title));
                    // The check icon sits left of the title with 32 pixels of padding until
                    // populateSettingsDetails clears it on the next redraw.
                    titleView.setCompoundDrawablesWithIntrinsicBounds(resources.getDrawable(R.drawable.page_check), null, null, null);
                    titleView.setCompoundDrawablePadding(32);
                    subtitleView.setText(resources.getString(R.string.settings_passkey_set_subtitle));

                    headerContainer.startAnimation(fadeInAnim);

                    callback.trackScreen(87);
                    break;

                // **********SETTINGS MEDIA: HIDE/SHOW MEDIA **********
                case 36:
                    titleView.setText(masterRowItems.get(14));
                    subtitleView.setText(masterRowSubitems.get(14));
                    // Any stored value above 0 counts as on and asks the host to enable media; 0
                    // or below asks it to disable media.
                    rg = createRadioGroup(mInflater, hideShowValues, (Integer) callback.getSetting("iHideShowMedia"));
                    rg.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                        @Override
                        public void onCheckedChanged(RadioGroup group, int checkedId) {
                            RadioButton rb = (RadioButton) group.findViewById(checkedId);
                            int cb_id = (Integer) rb.getTag();
                            callback.setIntSetting("iHideShowMedia", cb_id);
                            if (cb_id > 0) {
                                callback.enableMedia();
                                callback.trackScreen(105);
                            } else {
                                callback.disableMedia();
                                callback.trackScreen(106);
                            }
                        }
                    });
                    FontHelper.applyFont(getActivity(), rg);
                    addDividers(mInflater, rg);
                    bodyContainer.addView(rg);

                    callback.trackScreen(104);
                    break;

                // **********SETTINGS BACKUP/RESTORE: RESET DATABASE (WARNING FIRST STEP)**********
                case 37:
                    titleView.setText(resources.getString(R.string.settings_master_security_item_reset_database));
                    subtitleView.setText(Html.fromHtml(resources.getString(R.string.settings_reset_database_subtitle)));
                    headerContainer.setVisibility(View.VISIBLE);

                    // Two-step reset: this page only asks for confirmation. The reset starts when
                    // the exit animation ends, and its outcome returns through showResults as task
                    // 161, which picks mode 38 or 39.
                    final View v1 = mInflater.inflate(R.layout.layout_settings_reset_database, bodyContainer, false);

                    final LinearLayout resetDatabaseContainer = (LinearLayout) v1.findViewById(R.id.button_reset_database_container);
                    final LinearLayout cancelContainer = (LinearLayout) v1.findViewById(R.id.button_cancel_container);

                    resetDatabaseContainer.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                            exitAnim.setAnimationListener(new Animation.AnimationListener() {
                                @Override
                                public void onAnimationStart(Animation animation) {
                                }

                                @Override
                                public void onAnimationEnd(Animation animation) {
                                    headerContainer.setVisibility(View.GONE);
                                    v1.setVisibility(View.GONE);
                                    showProgressBar();
                                    callback.resetDatabase();
                                }

                                @Override
                                public void onAnimationRepeat(Animation animation) {
                                }
                            });


                            // Both buttons are disabled while the exit animation plays, so neither
                            // cancel nor a second reset can fire mid-transition.
                            resetDatabaseContainer.setEnabled(false);
                            resetDatabaseContainer.setFocusable(false);
                            resetDatabaseContainer.setFocusableInTouchMode(false);

                            cancelContainer.setEnabled(false);
                            cancelContainer.setFocusable(false);
                            cancelContainer.setFocusableInTouchMode(false);

                            headerContainer.startAnimation(exitAnim);
                            v1.startAnimation(exitAnim);

                        }
                    });
                    cancelContainer.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Cancel is handled entirely by the host; this fragment does not
                            // change page itself.
                            callback.cancelOperation();
                        }
                    });
                    bodyContainer.addView(v1);

                    break;

                // **********SETTINGS BACKUP/RESTORE: RESET DATABASE (fading-in checkmark)**********
                case 38:
                    headerContainer.setVisibility(View.INVISIBLE);
                    fadeInAnim.setAnimationListener(new Animation.AnimationListener() {
                        @Override
                        public void onAnimationStart(Animation animation) {
                            headerContainer.setVisibility(View.VISIBLE);
                        }

                        @Override
                        public void onAnimationEnd(Animation animation) {
                            headerContainer.setVisibility(View.VISIBLE);
                        }

                        @Override
                        public void onAnimationRepeat(Animation animation) {
                        }
                    });
                    titleView.setText(resources.getString(R.string.settings_database_reset_title));
                    titleView.setCompoundDrawablesWithIntrinsicBounds(resources.getDrawable(R.drawable.page_check), null, null, null);
                    titleView.setCompoundDrawablePadding(32);
                    subtitleView.setText(resources.getString(R.string.settings_database_reset_subtitle));

                    headerContainer.startAnimation(fadeInAnim);

                    callback.trackScreen(89);
                    break;

                // **********SETTINGS BACKUP/RESTORE: RESET DATABASE (fading-in error)**********
                case 39:
                    headerContainer.setVisibility(View.INVISIBLE);
                    fadeInAnim.setAnimationListener(new Animation.AnimationListener() {
                        @Override
                        public void onAnimationStart(Animation animation) {
                            headerContainer.setVisibility(View.VISIBLE);
                        }

                        @Override
                        public void onAnimationEnd(Animation animation) {
                            headerContainer.setVisibility(View.VISIBLE);
                        }

                        @Override
                        public void onAnimationRepeat(Animation animation) {
                        }
                    });
                    titleView.setText(resources.getString(R.string.error));
                    titleView.setCompoundDrawablesWithIntrinsicBounds(resources.getDrawable(R.drawable.page_cancel), null, null, null);
                    titleView.setCompoundDrawablePadding(32);
                    subtitleView.setText(resources.getString(R.string.error_settings_database_reset_subtitle));

                    headerContainer.startAnimation(fadeInAnim);

                    callback.trackScreen(90);
                    break;

                // **********SETTINGS BACKUP/RESTORE: BACKUP DATA (pre backup data)**********
                case 50:
                    AppLog.debug(logTag, "ENTRY_MODE_SETTINGS_BACKUP_RESTORE_BACKUP_DATA this.operationStarted " + operationStarted);

                    // When the fragment is recreated while a backup is still running, the page
                    // skips the buttons, removes the header and shows only the progress bar.
                    if (!operationStarted) {
                        titleView.setText(resources.getString(R.string.settings_master_backup_restore_item_backup_data));
                        subtitleView.setText(Html.fromHtml(resources.getString(R.string.settings_backup_subtitle)));
                        headerContainer.setVisibility(View.VISIBLE);

                        final View v6 = mInflater.inflate(R.layout.layout_settings_backup, bodyContainer, false);

                        final LinearLayout backupDataContainer = (LinearLayout) v6.findViewById(R.id.button_backup_data_container);
                        final LinearLayout cancelContainer1 = (LinearLayout) v6.findViewById(R.id.button_cancel_container);

                        backupDataContainer.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {

                                exitAnim.setAnimationListener(new Animation.AnimationListener() {
                                    @Override
                                    public void onAnimationStart(Animation animation) {
                                    }

                                    @Override
                                    public void onAnimationEnd(Animation animation) {
                                        headerContainer.setVisibility(View.GONE);
                                        v6.setVisibility(View.GONE);
                                        showProgressBar();
                                        // The flag is set before backupData is called. It is
                                        // cleared only when result 171 comes back in
                                        // showResults.
                                        operationStarted = true;
                                        callback.backupData();
                                    }

                                    @Override
                                    public void onAnimationRepeat(Animation animation) {
                                    }
                                });


                                // Both buttons are locked while the exit animation plays, as on
                                // the reset page.
                                backupDataContainer.setEnabled(false);
                                backupDataContainer.setFocusable(false);
                                backupDataContainer.setFocusableInTouchMode(false);

                                cancelContainer1.setEnabled(false);
                                cancelContainer1.setFocusable(false);
                                cancelContainer1.setFocusableInTouchMode(false);

                                headerContainer.startAnimation(exitAnim);
                                v6.startAnimation(exitAnim);

                            }
                        });
                        cancelContainer1.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                callback.cancelOperation();
                            }
                        });
                        // Fonts are applied to the whole backup layout before it is added to the
                        // body.
                        FontHelper.applyFont(getActivity(), v6);
                        bodyContainer.addView(v6);

                        callback.trackScreen(91);
                        break;
                    } else {
                        headerContainer.setVisibility(View.GONE);
                        showProgressBar();
                        break;
                    }

                // **********SETTINGS BACKUP/RESTORE: BACKUP DATA (fading-in checkmark)**********
                case 51:
                    headerContainer.setVisibility(View.INVISIBLE);
                    fadeInAnim.setAnimationListener(new Animation.AnimationListener() {
                        @Override
                        public void onAnimationStart(Animation animation) {
                            headerContainer.setVisibility(View.VISIBLE);
                        }

                        @Override
                        public void onAnimationEnd(Animation animation) {
                            headerContainer.setVisibility(View.VISIBLE);
                        }

                        @Override
                        public void onAnimationRepeat(Animation animation) {
                        }
                    });
                    titleView.setText(resources.getString(R.string.settings_backup_complete_title));

                    titleView.setCompoundDrawablesWithIntrinsicBounds(resources.getDrawable(R.drawable.page_check), null, null, null);
                    titleView.setCompoundDrawablePadding(32);

                    // The subtitle is the completion text, then the path prefix, then backupPath,
                    // which showResults set from the task message or saved state restored after
                    // recreation.
                    StringBuilder backupDataText = new StringBuilder(resources.getString(R.string.settings_backup_complete_subtitle));
                    backupDataText.append(resources.getString(R.string.settings_backup_path_prefix)).append(backupPath);
                    subtitleView.setText(backupDataText);

                    headerContainer.startAnimation(fadeInAnim);

                    callback.trackScreen(92);
                    break;

                // **********SETTINGS BACKUP/RESTORE: BACKUP DATA (fading-in error)**********
                case 53:
                    headerContainer.setVisibility(View.INVISIBLE);
                    fadeInAnim.setAnimationListener(new Animation.AnimationListener() {
                        @Override
                        public void onAnimationStart(Animation animation) {
                            headerContainer.setVisibility(View.VISIBLE);
                        }

                        @Override
                        public void onAnimationEnd(Animation animation) {
                            headerContainer.setVisibility(View.VISIBLE);
                        }

                        @Override
                        public void onAnimationRepeat(Animation animation) {
                        }
                    });
                    titleView.setText(resources.getString(R.string.error));
                    titleView.setCompoundDrawablesWithIntrinsicBounds(resources.getDrawable(R.drawable.page_cancel), null, null, null);
                    titleView.setCompoundDrawablePadding(32);
                    subtitleView.setText(resources.getString(R.string.error_settings_backup_data_subtitle));

                    headerContainer.startAnimation(fadeInAnim);

                    callback.trackScreen(93);
                    break;

                // **********SETTINGS BACKUP/RESTORE: RESTORE DATA **********
                case 55:
                    titleView.setText(resources.getString(R.string.settings_master_backup_restore_item_restore_data));
                    headerContainer.setVisibility(View.VISIBLE);
                    // With no backups the page shows an error subtitle and no link; with one or
                    // more, it adds a link that opens the restore screen.
                    if (callback.getBackupCount() > 0) {
                        subtitleView.setText(Html.fromHtml(resources.getString(R.string.settings_restore_subtitle)));

                        View v2 = mInflater.inflate(R.layout.layout_settings_restore_data_link, bodyContainer, false);
                        TextView restore_tv = (TextView) v2.findViewById(R.id.settings_restore_data_link);
                        // The link is wired and added only when the inflated layout actually
                        // contains it.
                        if (restore_tv != null) {
                            restore_tv.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {

                                    Intent intent = new Intent();
                                    // The restore screen is started by class name from the
                                    // activity, so its result with request code 1550 goes to the
                                    // activity's onActivityResult rather than to this fragment.
                                    intent.setClassName(getActivity(), "com.braterio.pooplog2.activity_settings_restore_data");
                                    getActivity().startActivityForResult(intent, 1550);
                                    getActivity().overridePendingTransition(R.anim.enter, R.anim.exit);

                                }
                            });
                            bodyContainer.addView(v2);
                        }
                    } else {
                        subtitleView.setText(Html.fromHtml(resources.getString(R.string.settings_restore_subtitle_error)));
                    }

                    callback.trackScreen(96);
                    break;

                // **********SETTINGS OTHER: SEND ANALYTICS **********
                case 81:
                    titleView.setText(masterRowItems.get(15));
                    subtitleView.setText(Html.fromHtml(resources.getString(R.string.settings_analytics_details_subtitle)));

                    List<String> analyticsKeys = new ArrayList<>();
                    analyticsKeys.add("iAnalytics");
                    List<Boolean> analyticsBool = new ArrayList<>();
                    // A stored 1 means enabled; any other value, including 0, shows the box
                    // unchecked. getSetting must return an Integer for this key.
                    boolean analyticsEnabled = (((Integer) callback.getSetting("iAnalytics") == 1) ? true : false);
                    analyticsBool.add(analyticsEnabled);

                    // createCheckBoxes walks the label list, so analyticsValues must hold just one
                    // label to match the single key and single boolean built above.
                    List<CheckBox> analyticsList = createCheckBoxes(mInflater, bodyContainer, analyticsValues, analyticsKeys, analyticsBool);
                    CompoundButton.OnCheckedChangeListener analytics_listener = new CompoundButton.OnCheckedChangeListener() {
                        @Override
                        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                            int analyticsState = 0;
                            if (isChecked)
                                analyticsState = 1;

                            callback.setIntSetting("iAnalytics", analyticsState);

                            // Turning analytics on clears the iFailedHTTPRequests counter, reports
                            // an event and shows a thank-you toast; turning it off only stores 0.
                            if (analyticsState == 1) {
                                callback.setIntSetting("iFailedHTTPRequests", 0);
                                callback.trackScreen(301);
                                MessageHelper.showToast(getContext(), resources.getString(R.string.thankyou));
                            }
                        }
                    };

                    for (int index = 0; index < analyticsList.size(); index++) {
                        analyticsList.get(index).setOnCheckedChangeListener(analytics_listener);
                        bodyContainer.addView(analyticsList.get(index));
                    }

                    FontHelper.applyFont(getActivity(), bodyContainer);
                    addDividers(mInflater, bodyContainer);
                    break;

                default:
                    break;

            }
        }
    }

    // SET SIDE PADDING FOR CARD
    private void resizeDetailsPadding() {
        // Does nothing until initViews has loaded resources, or once the fragment is detached.
        if (getActivity() != null && resources != null) {

            final float scale = getActivity().getResources().getDisplayMetrics().density + 0.5f;      // get the scale, rounded
            int paddingSide = (int) resources.getDimension(R.dimen.CardContainerPortraitPaddingSides);
            int paddingSideDualPane = (int) resources.getDimension(R.dimen.CardContainerPortraitPaddingSidesDualPane);

            // When the host is two-pane and the master list is shown beside this pane, the left
            // padding is dropped and the right uses the dual-pane size; otherwise both sides use
            // the single-pane size. Top and bottom padding are kept as they are.
            if (callback.isTwoPaneLayout() && callback.isSettingsMasterVisible()) {
                // if dual pane in landscape, drop the left padding

                if (bodyRoot != null)
                    bodyRoot.setPadding(0, bodyRoot.getPaddingTop(), paddingSideDualPane, bodyRoot.getPaddingBottom());

                AppLog.debug(logTag, "resizeSettingsDetailsPadding(defaultSideDualPane: " + paddingSideDualPane + "dp from )" + resources.getDimension(R.dimen.CardContainerPortraitPaddingSidesDualPane));

            } else {
                // otherwise, pad both sides equally

                if (bodyRoot != null)
                    bodyRoot.setPadding(paddingSide, bodyRoot.getPaddingTop(), paddingSide, bodyRoot.getPaddingBottom());

                AppLog.debug(logTag, "resizeSettingsDetailsPadding(defaultSide: " + paddingSide + "dp from )" + resources.getDimension(R.dimen.CardContainerPortraitPaddingSides));

            }
        }
    }

    // CREATE RADIO GROUPS - RETURN A RADIO GROUP
    public RadioGroup createRadioGroup(LayoutInflater mInflater, List<String> settingsValues, int settingsKey) {
        // NOTE: "settingsKey" is the index of the radio button checked initially.

        // use row_settings_radiobutton.xml
        RadioGroup rg = new RadioGroup(getActivity());
        // Builds one vertical RadioGroup with a button per label, giving each button its position
        // as both tag and id, which is what the page listeners read back. The button at position
        // settingsKey is checked; a settingsKey outside 0 to size minus one leaves none checked.
        // No listener is attached here, so the initial check fires none.
        rg.setOrientation(RadioGroup.VERTICAL);

        for (int index = 0; index < settingsValues.size(); index++) {
            RadioButton rb = (RadioButton) mInflater.inflate(R.layout.row_settings_radiobutton, rg, false);
            rb.setText(Html.fromHtml("<b>" + settingsValues.get(index) + "</b>"));
            // The page listeners read this tag, not the id, to learn the position.
            rb.setTag(index);
            rb.setId(index);

            // setHotspot exists only from API 21, hence the version check; it starts the touch
            // ripple at the finger's position. Returning false lets the button's own touch, click
            // and check handling continue.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                rb.setOnTouchListener(new View.OnTouchListener() {
                    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {

                        AppLog.error(logTag, "onTouch() called with rb = [top: " + v.getTop() + "]");

                        AppLog.error(logTag, "Overriding setOnTouchListener: View: v; x: " + event.getX() + ";y: " + event.getY());
                        ((RadioButton) v).getBackground().setHotspot(event.getX(), event.getY());

                        return false;
                    }
                });
            }

            rg.addView(rb);
            // check runs after addView because the group can only check a button it already
            // contains.
            if (index == settingsKey)
                rg.check(rb.getId());
        }

        return rg;
    }

    // CREATE SINGLE OR MULTIPLE CHECK BOXES
    public List<CheckBox> createCheckBoxes(LayoutInflater mInflater, LinearLayout ll, List<String> settingsValues, final List<String> settingsKeys, List<Boolean> settingsBooleans) {

        // Inflates one CheckBox per label, sets it from the boolean at the same position and tags
        // it with the key at the same position, so keys and booleans must be at least as long as
        // the labels. The boxes are returned, not added: ll only supplies layout parameters during
        // inflation, and the caller adds the boxes and attaches listeners.
        AppLog.verbose(logTag, "generateCheckBoxes():" +
                " items = [" + Arrays.toString(settingsValues.toArray()) + "]," +
                " tags = [" + Arrays.toString(settingsKeys.toArray()) + "]," +
                " checked = [" + Arrays.toString(settingsBooleans.toArray()) + "]");

        List<CheckBox> cb = new ArrayList<>();

        for (int index = 0; index < settingsValues.size(); index++) {
            CheckBox checkBox = (CheckBox) mInflater.inflate(R.layout.row_settings_checkbox, ll, false);
            checkBox.setText(Html.fromHtml("<b>" + settingsValues.get(index) + "</b>"));
            // The checked state is set before any listener exists, so building the boxes does not
            // write settings.
            checkBox.setChecked(settingsBooleans.get(index));
            checkBox.setTag(settingsKeys.get(index));

            // Same ripple hotspot handling as the radio buttons, on API 21 and above.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                checkBox.setOnTouchListener(new View.OnTouchListener() {
                    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {

                        AppLog.error(logTag, "onTouch() called with cb = [top: " + v.getTop() + "]");

                        AppLog.error(logTag, "Overriding setOnTouchListener: View: v; x: " + event.getX() + ";y: " + event.getY());

                        ((CheckBox) v).getBackground().setHotspot(event.getX(), event.getY());

                        return false;
                    }
                });
            }

            cb.add(checkBox);
        }
        return cb;
    }

    // endregion

    // region ::::: PROGRESS BAR

    public void showProgressBar() {
        // Both progress methods do nothing until initViews has found the bar.
        if (progressBar != null) {
            AppLog.debug(logTag, "showProgressBarSimple()");

            progressBar.setVisibility(View.VISIBLE);
        }
    }

    public void hideProgressBar() {
        if (progressBar != null) {
            AppLog.debug(logTag, "hideProgressBarSimple()");

            progressBar.setVisibility(View.GONE);
        }
    }

    // endregion

    // region ::::: UPDATE LISTENERS

    public void navigateTo(int destination, boolean updateCallback) {
        // Only destination is used; updateCallback has no effect. The new page is drawn at once
        // through setEntryMode.
        setEntryMode(destination);
    }

    // endregion

    // region ::::: PUBLIC METHODS

    // Called once the task identified by TASK_ID has finished.
    public void showResults(WorkerFragment.TaskResult results, int TASK_ID) {

        // Maps a finished task to a result page: task 171, the backup, clears operationStarted and
        // goes to 51 with the returned path or to 53; task 161, the reset, goes to 38 or 39. A
        // null result or any other task id changes nothing.
        AppLog.debug(logTag, "running showResults(TASK ID: " + TASK_ID + ")");
        AppLog.debug(logTag, "resultPair null? " + ((results == null) ? "true" : "false"));
        if (results != null) {
            boolean bSuccess = false;
            switch (TASK_ID) {

                case 171:
                    // Cleared before setEntryMode, so the redraw through updatePage hides the
                    // progress bar.
                    operationStarted = false;
                    bSuccess = results.success;
                    AppLog.debug(logTag, "FLAG_ASYNC_DB_BACKUP_DATA success? " + bSuccess);
                    if (bSuccess) {
                        // On success the task message is kept as the backup location shown on page
                        // 51.
                        backupPath = results.message;
                        AppLog.debug(logTag, "this.sBackupPath? " + backupPath);

                        setEntryMode(51);
                    } else {

                        setEntryMode(53);
                    }
                    break;

                case 161:
                    bSuccess = results.success;
                    AppLog.debug(logTag, "FLAG_ASYNC_DB_RESET_DATABASE success? " + bSuccess);

                    if (bSuccess) {
                        setEntryMode(38);
                    } else {
                        setEntryMode(39);
                    }
                    break;
            }
        }
    }

    // Interface definition for a callback to be invoked by this fragment
    public interface SettingsDetailsCallback {

        // Setting Values
        Object getSetting(String key);

        /**
         * The void setters return nothing to this fragment, and pages do not reread a value after
         * writing it; getSetting returns an Object that the pages cast to Integer, so the host
         * must return Integer for the keys read here.
         */
        void setIntSetting(String key, int value);

        void setBooleanSetting(String key, boolean enabled);

        boolean setStringSetting(String key, String value);

        /**
         * One boolean per default option check box, in the order of
         * DefaultOptionKeys.allDisplayKeys.
         */
        List<Boolean> getBooleanList();

        // Added extras
        void backupData();

        /**
         * Called from the cancel buttons of the reset and backup pages; any page change after that
         * is up to the host.
         */
        void cancelOperation();

        /**
         * Read by the restore page; a count above zero adds the restore link.
         */
        int  getBackupCount();

        void resetDatabase();

        void enableMedia();

        void disableMedia();

        // Screen tracking
        void trackScreen(int trackerEvent);

        /**
         * Together with isTwoPaneLayout, this decides the side padding in resizeDetailsPadding.
         */
        boolean isSettingsMasterVisible();

        boolean isTwoPaneLayout();

        // Navigate
        void setSettingsDetailsContainer(int containerId);
    }

    /**
     * Used before onAttach and after onDetach, so calls made then reach an object that does
     * nothing; its getters return null, false or 0. Because populateSettingsDetails requires
     * getActivity() to be non-null, pages are drawn only while the real callback is in place.
     */
    private static SettingsDetailsCallback NO_OP_CALLBACK = new SettingsDetailsCallback() {

        @Override
        public Object getSetting(String key) {
            return null;
        }

        @Override
        public void setIntSetting(String key, int value) {

        }

        @Override
        public void setBooleanSetting(String key, boolean enabled) {

        }

        @Override
        public boolean setStringSetting(String key, String value) {
            return false;
        }

        @Override
        public void setSettingsDetailsContainer(int containerId) {

        }

        @Override
        public void trackScreen(int trackerEvent) {

        }

        @Override
        public boolean isSettingsMasterVisible() {
            return false;
        }

        @Override
        public boolean isTwoPaneLayout() {
            return false;
        }

        @Override
        public void disableMedia() {
        }

        @Override
        public void enableMedia() {
        }

        @Override
        public void resetDatabase() {
        }

        @Override
        public int getBackupCount() {
            return 0;
        }

        @Override
        public void backupData() {
        }

        @Override
        public void cancelOperation() {
        }

        @Override
        public List<Boolean> getBooleanList()
        {
            return null;
        }


    };

    // endregion

    // region ::::: LIFECYCLE onAttach, onCreateView, onDestroy, onDetach, onResume, onSaveInstanceState, onStart

    @Override
    public void onAttach(Activity activity) {
        // The hosting activity must implement SettingsDetailsCallback; otherwise attaching fails
        // with a ClassCastException naming the activity.
        super.onAttach(activity);

        AppLog.debug(logTag, "running onAttach()");

        // This makes sure that the container activity has implemented
        // the callback interface. If not, it throws an exception
        try {
            callback = (SettingsDetailsCallback) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + " must implement settings_details_Callback callback functions");
        }
    }

    /**
     * Tells the host which container holds this fragment, or -1 when there is none, then inflates
     * the layout only if the arguments carry an entry mode other than -1; otherwise it returns no
     * view. Saved state, when present, replaces that entry mode and restores the pending PIN,
     * backup path and running flag. The page is not drawn here but in onResume.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        AppLog.debug(logTag, "running onCreateView(container: " + ((container == null) ? "null" : container.getId()) + ")");

        if (getActivity() == null)
            return null;

        if (container == null) {
            callback.setSettingsDetailsContainer(-1);
        } else {
            callback.setSettingsDetailsContainer(container.getId());
        }

        // the entry mode is passed in the fragment arguments
        if (getArguments() == null || getArguments().getInt("sSettingsDetailsEntryMode", -1) == -1)
            return null;

        entryMode = getArguments().getInt("sSettingsDetailsEntryMode", -1);

        rootView = initViews(inflater.inflate(R.layout.fragment_settings_details, container, false));

        if (savedInstanceState != null) {
            AppLog.debug(logTag, "restoring savedInstanceState");
            // The saved mode wins over the argument, so a page reached by navigation, such as a
            // result page, survives recreation.
            entryMode = savedInstanceState.getInt("sSettingsDetailsEntryMode", -1);
            // Missing strings become empty rather than null, which the passkey page's length check
            // relies on.
            passKeyTemp = (savedInstanceState.getString("sSecurityPassKeyTemp") == null) ? "" : savedInstanceState.getString("sSecurityPassKeyTemp");
            backupPath = (savedInstanceState.getString("sSettingsBackupDataPath") == null) ? "" : savedInstanceState.getString("sSettingsBackupDataPath");
            operationStarted = savedInstanceState.getBoolean("bOperationStarted", false);
        } else {
            AppLog.debug(logTag, "new instance");
        }

        AppLog.info(logTag, "this.operationStarted: " + operationStarted);

        return rootView;
    }

    /**
     * Only logs; nothing is released here.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        AppLog.debug(logTag, "running onDestroy()");
    }

    @Override
    public void onDetach() {
        super.onDetach();
        AppLog.debug(logTag, "running onDetach()");
        // Drops the reference to the activity, so later calls from animations or finished tasks
        // reach the object that does nothing instead.
        this.callback = NO_OP_CALLBACK;
        setHasOptionsMenu(false);
    }

    /**
     * Shows the progress bar, then redraws; updatePage hides the bar again unless a backup is
     * still running, so each return to the screen rebuilds the current page.
     */
    @Override
    public void onResume() {
        super.onResume();
        AppLog.debug(logTag, "running onResume()");

        showProgressBar();
        updatePage();
    }

    @Override
    public void onSaveInstanceState(Bundle savedState) {
        super.onSaveInstanceState(savedState);
        AppLog.debug(logTag, "running onSaveInstanceState()");

        // Save the current entry mode and pending input in case we need to recreate the fragment
        savedState.putInt("sSettingsDetailsEntryMode", entryMode);
        // The PIN is saved only when the passkey page has been built and holds digits; the backup
        // path and the running flag are always saved.
        if (pinEntryView != null)
            if (pinEntryView.getText().toString().length() > 0)
                savedState.putString("sSecurityPassKeyTemp", pinEntryView.getText().toString());

        savedState.putString("sSettingsBackupDataPath", backupPath);
        savedState.putBoolean("bOperationStarted", operationStarted);
    }

    /**
     * Only logs; the page is drawn later, in onResume.
     */
    @Override
    public void onStart() {
        super.onStart();
        AppLog.debug(logTag, "running onStart()");
    }

    // endregion

}
