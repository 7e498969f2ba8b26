/*
 * Runs the screen for adding a new log entry or editing an existing one, shown as a column of
 * cards, one per option. The private SharedPreferences file "PoopLogPrefs" holds the working copy
 * of every field. onCreate resets that copy and picks the mode from the intent's poopID extra.
 * onResume then either asks the worker fragment to load the entry (task 53) or calls
 * updateActivity, which reads prefs back into fields and rebuilds the cards from the selections
 * flags. Every widget listener commits its value straight to prefs, so a recreated activity picks
 * up where it left off. Done builds a PoopLogEntry, serializes it with Gson and hands it to the
 * worker (602 new, 603 edit); the result comes back through onPostExecute into showResults, which
 * shows a saved overlay and finishes after a short delay.
 */
package com.braterio.pooplog2;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.location.Location;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.Html;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationServices;
import com.viewpagerindicator.IconPageIndicator;
import com.viewpagerindicator.PageIndicator;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.channels.FileChannel;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Locale;

public class activity_entry extends android.support.v7.app.AppCompatActivity
  implements GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener, ImagePagerAdapter.PagerListener, WorkerFragment.TaskCallbacks, AttachPhotoDialog.AttachPhotoListener, DatePickerFragment.DatePickerListener, MoreOptionsDialog.MoreOptionsListener, TimePickerFragment.TimePickerListener
{
    /**
     * Tag passed to every AppLog call in this class.
     */
    private String TAG = "activity_entry";
    /**
     * Created by buildLocationClient, connected in updateActivity and onStart, and disconnected in
     * onDestroy; its connection callbacks land in onConnected.
     */
    private GoogleApiClient locationClient;
    /**
     * Static, so it outlives any single activity instance; onclickAttachPhoto fills it with the
     * primary or secondary list and passes it to AttachPhotoDialog in a Bundle.
     */
    public static String[] photoSources;
    private PageIndicator typeIndicator;
    /**
     * Each page index of this pager is a poop type index, the same index used for typeNames and
     * the iPoopType pref.
     */
    private ViewPager poopTypePager;
    private ImagePagerAdapter typeAdapter;
    /**
     * The thirteen colour tiles exist only while the colour card is inflated; updateActivity sets
     * them all together and nulls them all together, which is why resetColorTiles checks
     * yellowTile alone.
     */
    private RadioButton yellowTile;
    private RadioButton lightBrownTile;
    private RadioButton brownTile;
    private RadioButton darkBrownTile;
    private RadioButton greenTile;
    private RadioButton yellowGreenTile;
    private RadioButton orangeTile;
    private RadioButton redTile;
    private RadioButton maroonTile;
    private RadioButton whiteTile;
    private RadioButton clayTile;
    private RadioButton tarryTile;
    private RadioButton blackTile;
    /**
     * Loaded in setupUI; slideDown and fadeOut carry listeners that show and hide
     * fullscreenLayout.
     */
    private Animation slideUpAnimation;
    private Animation slideDownAnimation;
    private Animation fadeInAnimation;
    private Animation fadeOutAnimation;
    private Animation fadeInFastAnimation;
    private Toolbar toolbar;
    /**
     * Null until setupPrefs runs at the top of onCreate; nearly every method after that reads or
     * writes through these two.
     */
    private SharedPreferences prefs = null;
    private SharedPreferences.Editor prefsEditor = null;
    private Resources resources = null;
    /**
     * Compared by length with the number of cards shown, to choose between the "show more" and
     * "show fewer" labels.
     */
    private String[] optionNames;
    private String[] typeNames;
    /**
     * Volume, urgency and pain names are indexed by seek bar progress, so each seek bar's maximum
     * must stay below its array's length.
     */
    private String[] volumeNames;
    private String[] colorNames;
    private String[] urgencyNames;
    private String[] painNames;
    /**
     * Filled from task 53's ids: index 0 is the entry's position and index 1 the total count,
     * which setPrefs stores as iPoopPosition and iPoopCount.
     */
    private long[] poopCounts;
    private View scrollView = null;
    private RelativeLayout fullscreenLayout = null;
    private TextView fullscreenText = null;
    private TextView headerTitleText;
    /**
     * Parent of every card; the optional cards are removed from and added back into it on each
     * updateActivity.
     */
    private LinearLayout cardContainer = null;
    /**
     * The type, volume and date cards come from the activity layout and are only shown or hidden;
     * the others are inflated on demand.
     */
    private LinearLayout typeCard = null;
    private LinearLayout volumeCard = null;
    private LinearLayout dateCard = null;
    private LinearLayout noteCard = null;
    private LinearLayout photoCard = null;
    private LinearLayout locationCard = null;
    private LinearLayout colorCard = null;
    private LinearLayout bloodCard = null;
    private LinearLayout mucusCard = null;
    private LinearLayout urgencyCard = null;
    private LinearLayout accidentCard = null;
    private LinearLayout evacuationCard = null;
    private LinearLayout painCard = null;
    private LinearLayout priorDiscomfortCard = null;
    private LinearLayout medicationCard = null;
    private LinearLayout headacheCard = null;
    private LinearLayout nauseaCard = null;
    private LinearLayout feverCard = null;
    private LinearLayout backacheCard = null;
    private LinearLayout crampsCard = null;
    private LinearLayout cornCard = null;
    /**
     * Its child at index 1 must be the TextView whose label updateActivity switches.
     */
    private RelativeLayout moreOptionsContainer = null;
    private RelativeLayout typePagerContainer = null;
    private TextView typeValueText = null;
    private TextView volumeValueText = null;
    private TextView urgencyValueText = null;
    private TextView painValueText = null;
    private SeekBar volumeSeekBar = null;
    private SeekBar urgencySeekBar = null;
    private SeekBar painSeekBar = null;
    private Button dateButton = null;
    private Button timeButton = null;
    private EditText noteEditText = null;
    private TextView photoTitleText = null;
    private LinearLayout photoImageContainer = null;
    private LinearLayout photoTitleButtonContainer = null;
    private LinearLayout photoInitialButtonContainer = null;
    private ImageView photoImageView;
    private Bitmap photoBitmap;
    private TextView locationTitleText = null;
    private LinearLayout locationMapContainer = null;
    private LinearLayout locationTitleButtonContainer = null;
    private LinearLayout locationInitialButtonContainer = null;
    /**
     * Tracks the map fragment committed under the tag "fragmentLocationMap"; the click handlers
     * also look it up by that tag.
     */
    private LocationMapFragment mapFragment = null;
    /**
     * Captured at field initialisation and refreshed by cleanupFragment and attachLocationMap
     * before they begin transactions.
     */
    private FragmentManager fragmentManager = getSupportFragmentManager();
    private LinearLayout colorRadioContainer = null;
    private TextView colorValueText = null;
    private SwitchComp bloodSwitch = null;
    private SwitchComp mucusSwitch = null;
    private SwitchComp accidentSwitch = null;
    private SwitchComp evacuationSwitch = null;
    private SwitchComp priorDiscomfortSwitch = null;
    private SwitchComp medicationSwitch = null;
    private SwitchComp headacheSwitch = null;
    private SwitchComp nauseaSwitch = null;
    private SwitchComp feverSwitch = null;
    private SwitchComp backacheSwitch = null;
    private SwitchComp crampsSwitch = null;
    private SwitchComp cornSwitch = null;
    private Boolean updatingActivity = false;
    /**
     * True after a successful save; updateActivity then shows the saved overlay instead of the
     * form.
     */
    private boolean poopLogged = false;
    /**
     * Database row id of the entry; 0 in prefs means no entry has been loaded or saved yet.
     */
    private long poopId = 0;
    private long poopCount = 0;
    private long poopPosition = 0;
    /**
     * Selected page in the type pager and index into typeNames.
     */
    private int poopType = 0;
    private int poopVolume = 0;
    /**
     * One calendar reused by the date and time wizards and by onDateSet and onTimeSet; each use
     * first loads poopWhen into it.
     */
    private Calendar calendar = Calendar.getInstance();
    /**
     * Entry time in epoch milliseconds; resetPrefs sets it to now for a new entry.
     */
    private long poopWhen = 0;
    private String note = "";
    /**
     * Stored as "latitude, longitude" as built by formatLocation; the save methods and
     * attachLocationMap split it on ", ".
     */
    private String location = "";
    /**
     * Tag string of the chosen colour tile, and the text shown in the colour card; defaults to
     * unknownText.
     */
    private String color = "";
    private int urgency = 0;
    private int pain = 0;
    private boolean blood = false;
    private boolean mucus = false;
    private boolean accident = false;
    private boolean evacuation = false;
    private boolean priorDiscomfort = false;
    private boolean medication = false;
    private boolean headache = false;
    private boolean nausea = false;
    private boolean fever = false;
    private boolean backache = false;
    private boolean cramps = false;
    private boolean corn = false;
    /**
     * True when the iHideShowDescriptions pref is 0; updateActivity then hides every view tagged
     * "DESC".
     */
    private boolean hideDescriptions = false;
    private boolean unusedFlag = false;;
    /**
     * Path of a photo copied into the cache directory and not yet saved; a "/cache/" substring is
     * how the save and modified checks recognise a new photo.
     */
    private String tempPhotoPath = "";
    /**
     * Path of the photo in permanent storage, set after a save copies it there or when an existing
     * entry is loaded.
     */
    private String permPhotoPath = "";
    /**
     * Target file handed to the camera; it is also stored under sPhotoFileCache because the
     * activity can be recreated while the camera runs.
     */
    private String cameraPhotoPath = "";
    /**
     * Boxed Boolean that starts out null. getPrefs must run before any code unboxes it, or that
     * code throws a NullPointerException.
     */
    private Boolean photoAttached = null;
    private boolean locationAttached = false;
    /**
     * Set in updateActivity for a new entry that already has a location; onConnected clears it
     * after re-attaching the map.
     */
    private Boolean updateLocationPending = false;
    private boolean locationConnecting = false;
    /**
     * Localised "unknown" label, used as the default colour in prefs and for comparisons.
     */
    private String unknownText = "";
    /**
     * One flag per option card, in this index order: 0 type, 1 volume, 2 date, 3 note, 4 photo, 5
     * location, 6 colour, 7 blood, 8 mucus, 9 urgency, 10 accident, 11 evacuation, 12 pain, 13
     * prior discomfort, 14 medication, 15 headache, 16 nausea, 17 fever, 18 backache, 19 cramps,
     * 20 corn; slots above 20 stay false.
     */
    private boolean[] selections = new boolean[30];
    /**
     * Entry returned by task 53; setSelectionsFromJson and setPrefs read it.
     */
    private PoopLogEntry loadedEntry = null;
    /**
     * Vertical scroll offset saved across recreation and after the options dialog; updateActivity
     * scrolls back to it once the cards are rebuilt.
     */
    private int scrollY = 0;
    private int entryMode = EMODE_ADDNEW; // 1=addnew, 0=editexisting
    // constants
    private static final int EMODE_EDITEXISTING = 0;
    private static final int EMODE_ADDNEW = 1;

    /**
     * Attached to slideDownAnimation: makes the fullscreen overlay visible as soon as that
     * animation begins.
     */
    Animation.AnimationListener showOnStartListener = new Animation.AnimationListener(){
        public void onAnimationEnd(Animation anim) {}
        public void onAnimationRepeat(Animation anim) {}

        public void onAnimationStart(Animation anim) {
            if (fullscreenLayout != null) {
                fullscreenLayout.setVisibility(View.VISIBLE);
            }
        }
    };

    Animation.AnimationListener noOpAnimationListener = new Animation.AnimationListener(){
        public void onAnimationEnd(Animation anim) {}
        public void onAnimationRepeat(Animation anim) {}
        public void onAnimationStart(Animation anim) {}
    };

    /**
     * Attached to fadeOutAnimation: after a failed save the overlay fades out and is then made
     * invisible so the form can be used again.
     */
    Animation.AnimationListener hideOnEndListener = new Animation.AnimationListener() {
        public void onAnimationEnd(Animation anim) {
            if (fullscreenLayout != null) {
                fullscreenLayout.setVisibility(View.INVISIBLE);
            }
        }
        public void onAnimationRepeat(Animation anim) {}
        public void onAnimationStart(Animation anim) {}
    };

    /**
     * Keeps the note field and the sNote pref in step with the EditText on every edit.
     */
    private final TextWatcher noteWatcher = new TextWatcher() {
        public void beforeTextChanged(CharSequence sequence, int start, int count, int after) {}
        public void onTextChanged(CharSequence sequence, int start, int before, int count) {}

        public void afterTextChanged(Editable editable) {
            // Trimmed before storing, so leading and trailing blanks typed by the user never reach
            // prefs or the saved entry.
            activity_entry.this.note = editable.toString().trim();
            activity_entry.this.prefsEditor.putString("sNote", activity_entry.this.note).commit();
            AppLog.debug(activity_entry.this.TAG, "Poop Note: " + activity_entry.this.note);
        }
    };

    /**
     * onProgressChanged also fires for programmatic setProgress calls, since fromUser is ignored,
     * so updateActivity's setProgress writes the same value back to prefs.
     */
    public final SeekBar.OnSeekBarChangeListener volumeListener = new SeekBar.OnSeekBarChangeListener() {
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            AppLog.debug(activity_entry.this.TAG, "Poop Volume Changed [progress]: " + progress);
            activity_entry.this.poopVolume = progress;
            // Progress indexes volumeNames directly; for example progress 2 formats volumeNames[2]
            // into the select_volume_value string.
            activity_entry.this.volumeValueText.setText(String.format(activity_entry.this.resources.getString(R.string.select_volume_value), new Object[] { String.valueOf(activity_entry.this.volumeNames[activity_entry.this.poopVolume]) }));
            activity_entry.this.prefsEditor.putInt("iVolume", activity_entry.this.poopVolume).commit();
        }
        public void onStartTrackingTouch(SeekBar seekBar) {}
        public void onStopTrackingTouch(SeekBar seekBar) {}
    };

    /**
     * Each switch listener below follows one pattern: copy the new state into its field and commit
     * it under its own bBlood, bMucus, etc. key, which getPrefs reads back.
     */
    public final CompoundButton.OnCheckedChangeListener bloodListener = new CompoundButton.OnCheckedChangeListener()
    {
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            AppLog.debug(activity_entry.this.TAG, "Poop Blood Changed [switch]: " + isChecked);
            activity_entry.this.blood = isChecked;
            activity_entry.this.prefsEditor.putBoolean("bBlood", activity_entry.this.blood).commit();
        }
    };

    public final CompoundButton.OnCheckedChangeListener mucusListener = new CompoundButton.OnCheckedChangeListener() {
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            AppLog.debug(activity_entry.this.TAG, "Poop Mucus Changed [switch]: " + isChecked);
            activity_entry.this.mucus = isChecked;
            activity_entry.this.prefsEditor.putBoolean("bMucus", activity_entry.this.mucus).commit();
        }
    };

    /**
     * Urgency follows the volume pattern: progress is stored in iUrgency and labelled from
     * urgencyNames.
     */
    public final SeekBar.OnSeekBarChangeListener urgencyListener = new SeekBar.OnSeekBarChangeListener() {
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            AppLog.debug(activity_entry.this.TAG, "Poop Urgency Changed [progress]: " + progress);
            activity_entry.this.urgency = progress;
            activity_entry.this.urgencyValueText.setText(String.format(activity_entry.this.resources.getString(R.string.select_urgency_value), new Object[] { String.valueOf(activity_entry.this.urgencyNames[activity_entry.this.urgency]) }));
            activity_entry.this.prefsEditor.putInt("iUrgency", activity_entry.this.urgency).commit();
        }
        public void onStartTrackingTouch(SeekBar seekBar) {}
        public void onStopTrackingTouch(SeekBar seekBar) {}
    };

    public final CompoundButton.OnCheckedChangeListener accidentListener = new CompoundButton.OnCheckedChangeListener()
    {
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            AppLog.debug(activity_entry.this.TAG, "Poop Accident Changed [switch]: " + isChecked);
            activity_entry.this.accident = isChecked;
            activity_entry.this.prefsEditor.putBoolean("bAccident", activity_entry.this.accident).commit();
        }
    };

    public final CompoundButton.OnCheckedChangeListener evacuationListener = new CompoundButton.OnCheckedChangeListener()
    {
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            AppLog.debug(activity_entry.this.TAG, "Poop Evacuation Changed [switch]: " + isChecked);
            activity_entry.this.evacuation = isChecked;
            activity_entry.this.prefsEditor.putBoolean("bEvacuation", activity_entry.this.evacuation).commit();
        }
    };

    /**
     * Pain follows the volume pattern: progress is stored in iPain and labelled from painNames.
     */
    public final SeekBar.OnSeekBarChangeListener painListener = new SeekBar.OnSeekBarChangeListener()
    {
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            AppLog.debug(activity_entry.this.TAG, "Poop Pain Changed [progress]: " + progress);
            activity_entry.this.pain = progress;
            activity_entry.this.painValueText.setText(String.format(activity_entry.this.resources.getString(R.string.select_pain_value), new Object[] { String.valueOf(activity_entry.this.painNames[activity_entry.this.pain]) }));
            activity_entry.this.prefsEditor.putInt("iPain", activity_entry.this.pain).commit();
        }
        public void onStartTrackingTouch(SeekBar seekBar) {}
        public void onStopTrackingTouch(SeekBar seekBar) {}
    };

    public final CompoundButton.OnCheckedChangeListener priorDiscomfortListener = new CompoundButton.OnCheckedChangeListener()
    {
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            AppLog.debug(activity_entry.this.TAG, "Poop Prior Discomfort Changed [switch]: " + isChecked);
            activity_entry.this.priorDiscomfort = isChecked;
            activity_entry.this.prefsEditor.putBoolean("bPriorDiscomfort", activity_entry.this.priorDiscomfort).commit();
        }
    };

    public final CompoundButton.OnCheckedChangeListener medicationListener = new CompoundButton.OnCheckedChangeListener()
    {
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            AppLog.debug(activity_entry.this.TAG, "Poop Medication Changed [switch]: " + isChecked);
            activity_entry.this.medication = isChecked;
            activity_entry.this.prefsEditor.putBoolean("bMedication", activity_entry.this.medication).commit();
        }
    };

    public final CompoundButton.OnCheckedChangeListener headacheListener = new CompoundButton.OnCheckedChangeListener() {
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            AppLog.debug(activity_entry.this.TAG, "Poop Headache Changed [switch]: " + isChecked);
            activity_entry.this.headache = isChecked;
            activity_entry.this.prefsEditor.putBoolean("bHeadache", activity_entry.this.headache).commit();
        }
    };
    public final CompoundButton.OnCheckedChangeListener nauseaListener = new CompoundButton.OnCheckedChangeListener()
    {
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            AppLog.debug(activity_entry.this.TAG, "Poop Nausea Changed [switch]: " + isChecked);
            activity_entry.this.nausea = isChecked;
            activity_entry.this.prefsEditor.putBoolean("bNausea", activity_entry.this.nausea).commit();
        }
    };

    public final CompoundButton.OnCheckedChangeListener feverListener = new CompoundButton.OnCheckedChangeListener()
    {
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            AppLog.debug(activity_entry.this.TAG, "Poop Fever Changed [switch]: " + isChecked);
            activity_entry.this.fever = isChecked;
            activity_entry.this.prefsEditor.putBoolean("bFever", activity_entry.this.fever).commit();
        }
    };

    public final CompoundButton.OnCheckedChangeListener backacheListener = new CompoundButton.OnCheckedChangeListener()
    {
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            AppLog.debug(activity_entry.this.TAG, "Poop Backache Changed [switch]: " + isChecked);
            activity_entry.this.backache = isChecked;
            activity_entry.this.prefsEditor.putBoolean("bBackache", activity_entry.this.backache).commit();
        }
    };

    public final CompoundButton.OnCheckedChangeListener crampsListener = new CompoundButton.OnCheckedChangeListener()
    {
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            AppLog.debug(activity_entry.this.TAG, "Poop Cramps Changed [switch]: " + isChecked);
            activity_entry.this.cramps = isChecked;
            activity_entry.this.prefsEditor.putBoolean("bCramps", activity_entry.this.cramps).commit();
        }
    };

    public final CompoundButton.OnCheckedChangeListener cornListener = new CompoundButton.OnCheckedChangeListener()
    {
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            AppLog.debug(activity_entry.this.TAG, "Poop Corn Changed [switch]: " + isChecked);
            activity_entry.this.corn = isChecked;
            activity_entry.this.prefsEditor.putBoolean("bCorn", activity_entry.this.corn).commit();
        }
    };

    /**
     * Shows a map for the entry and returns true only when a map fragment was committed. The point
     * comes from the stored location when the location option is on and one is already attached;
     * otherwise from the fused provider's last known location; otherwise the Play Services dialog
     * is shown and false is returned. For example, a stored "51.5, -0.12" splits into "51.5" and
     * "-0.12" and parses to 51.5 and -0.12.
     */
    private boolean attachLocationMap() {
        AppLog.error(TAG, "running attachLocationMap()");
        String[] latLon = {"", ""};
        String markerText = resources.getString(R.string.select_location_marker_text_just_pooped);
        // The old map is removed before any source is tried, so every false return leaves the card
        // without a map fragment.
        cleanupFragment("fragmentLocationMap");

        // The ", " check guarantees that the split below yields two parts.
        if (selections[5] && locationAttached && location.length() > 0 && location.contains(", ")) {
            // location retrieved previously (i.e. from SharedPreferences)
            AppLog.debug(TAG, "Location retrieved previously: " + location);
            latLon = location.split(", ");
            markerText = resources.getString(R.string.select_location_marker_text_pooped);

        } else if (isLocationAvailable()) {
		    // Google Play Services available: get the latest location from the client
            Location currentLocation = null;

    		// An IllegalStateException from the client ends the attempt with false and no prefs
    		// change.
    		try {
               currentLocation = LocationServices.FusedLocationApi.getLastLocation(locationClient);
	        } catch (IllegalStateException e) {
		        AppLog.warn(TAG, e.getMessage());
		        return false;
	        }

            AppLog.warn(TAG, "currentLocation: " + (currentLocation == null ? "null" : "not null"));
            // A null result means the provider has no last fix, so the user is warned and nothing
            // is stored.
            if (currentLocation != null) {
                locationAttached = true; // set location presence
                AppLog.debug(TAG, "Location retrieved from Google: " + currentLocation.getLatitude() + ", " + currentLocation.getLongitude());
                // Storing the point and the attached flag in prefs means later rebuilds take the
                // first branch and reuse it instead of asking the provider again.
                location = formatLocation(activity_entry.this, currentLocation);
                latLon = location.split(", ");  // format: latitude, longitude
                prefsEditor.putString("sLocation", location).commit();
                prefsEditor.putBoolean("bLocationAttached", locationAttached).commit();
                AppLog.debug(TAG, "Location set in prefs: " + location);

            } else { // failed to get location
                MessageHelper.showWarning(activity_entry.this, resources.getString(R.string.error_location_unavailable));
		        return false;
            }
        } else { // Google Play Services is unavailable
            checkPlayServices(true);
		    return false;
        }

		// check again if values exist for lat and lon
		boolean validMap = false;
        // Reached with both parts empty only if no branch above filled latLon; then no map is
        // built and false is returned.
        if (latLon[0].length() >= 1 && latLon[1].length() >= 1) {
            // the replaced strings are discarded; the values are parsed unchanged
            latLon[0].replace(",", ".");
            latLon[1].replace(",", ".");
            AppLog.debug(TAG, "Location set as Strings: '" + latLon[0] + "', '" + latLon[1] + "'");
            double latitude = Double.parseDouble(latLon[0]);
            double longitude = Double.parseDouble(latLon[1]);
            AppLog.debug(TAG, "Location set as Doubles: " + latitude + ", " + longitude);

            // A fragment created by an earlier call is removed so only one map exists under the
            // tag.
            if (mapFragment != null) {
                cleanupFragment("fragmentLocationMap");
                mapFragment = null;
            }

            fragmentManager = getSupportFragmentManager();
            // Set up transaction
            final android.support.v4.app.FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
            // Replace
            mapFragment = LocationMapFragment.newInstance(latitude, longitude, markerText);

            // setArguments replaces whatever bundle newInstance attached, so these three keys are
            // what the fragment finds in getArguments.
            Bundle locationBundle = new Bundle();
            locationBundle.putDouble("argFragmentLocationLat", latitude);
            locationBundle.putDouble("argFragmentLocationLong", longitude);
            locationBundle.putString("argFragmentLocationMarkerText", markerText);
            mapFragment.setArguments(locationBundle);

            // The container lives inside the location card, so the card must be inflated before
            // this runs; the tag is how cleanupFragment and the click handlers find the map again.
            fragmentTransaction.replace(R.id.poop_location_map_fragment_container, mapFragment, "fragmentLocationMap");
            // Commit
            fragmentTransaction.commit();
            validMap = true;
        }
        return validMap;
    }

    /**
     * Builds the record for a new entry from the prefs-backed fields and sends it to worker task
     * 602. The result arrives in showResults.
     */
    private void saveNewLog() {
        AppLog.debug(TAG, "running saveNewLog()");
        // Reloads fields and option flags from prefs, so the record reflects everything the
        // listeners have committed.
        getPrefs();
        getAddedPrefs();

        PoopLogEntry poopLogEntry = new PoopLogEntry();

        // Type, volume and time are set whatever the first three selection flags say.
        poopLogEntry.setType(poopType); // required
        poopLogEntry.setVolume(poopVolume); // required
        poopLogEntry.setWhen(poopWhen); // required

        // optional
        if (selections[3] && !TextUtils.isEmpty(note.trim())) { poopLogEntry.setNote(note); }

        // The cached photo is copied into the photo directory under the same file name, e.g.
        // "PoopLog Photo <timestamp>.jpg", and the entry points at the permanent copy.
        if (selections[4] && photoAttached) {
            File photoFile = null;
            try {
                photoFile = new File(tempPhotoPath);
                String photoFileName = photoFile.getName();
                photoFile = new File(StorageUtil.getPhotoDirectory() + "/" + photoFileName);
                copyFile(new File(tempPhotoPath), photoFile);
                AppLog.debug(TAG, "copied photo file from cache to perm: " + photoFile.getAbsolutePath());
                permPhotoPath = photoFile.getAbsolutePath();
                prefsEditor.putString("sPhotoFileAbsolutePerm", permPhotoPath).commit();
                poopLogEntry.setPhotopath(permPhotoPath);
            } catch (IOException e) {
                // A failed copy drops the photo flag, so the entry is saved without a photo path
                // and the user sees a warning.
                photoAttached = false;
                prefsEditor.putBoolean("bPhotoAttached", photoAttached).commit();
                MessageHelper.showWarning(activity_entry.this, resources.getString(R.string.error_copy_failed));
            }
        }

        // gpslat and gpslong take the two halves and gpsalt the whole "lat, lon" string; setPrefs
        // reads gpsalt back as sLocation when the entry is edited.
        if (selections[5] && locationAttached) {
            String[] latLon = location.split(", ");
            poopLogEntry.setGpslat(latLon[0]);
            poopLogEntry.setGpslong(latLon[1]);
            poopLogEntry.setGpsalt(location);
        }
        // Each optional value is written only when its card is on; for a card that is off the
        // field stays unset in the entry.
        if (selections[12]) { poopLogEntry.setPain(pain); }
        if (selections[6]) { poopLogEntry.setColor(color); }
        if (selections[7]) { poopLogEntry.setBlood(blood); }
        if (selections[8]) { poopLogEntry.setMucus(mucus); }
        if (selections[9]) { poopLogEntry.setUrgency(urgency); }
        if (selections[10]) { poopLogEntry.setAccident(accident); }
        if (selections[11]) { poopLogEntry.setEvacuation(evacuation); }
        if (selections[13]) { poopLogEntry.setPriorDiscomfort(priorDiscomfort); }
        if (selections[14]) { poopLogEntry.setMedication(medication); }
        if (selections[15]) { poopLogEntry.setHeadache(headache); }
        if (selections[16]) { poopLogEntry.setNausea(nausea); }
        if (selections[17]) { poopLogEntry.setFever(fever); }
        if (selections[18]) { poopLogEntry.setBackache(backache); }
        if (selections[19]) { poopLogEntry.setCramps(cramps); }
        if (selections[20]) { poopLogEntry.setCorn(corn); }
        // Save time is taken when Done is pressed, in epoch milliseconds.
        poopLogEntry.setSavetime(Calendar.getInstance().getTimeInMillis()); // ms
        poopLogEntry.setShow(1); // show entry
        poopLogEntry.setVisible(true);
        // finally save everything to the database
        AppLog.debug(TAG, "Saving New PoopLog......");
        AppLog.debug(TAG, poopLogEntry.toString());
        // The worker runs task 602 with the JSON string and reports back through onPostExecute,
        // where showResults handles the outcome.
        asyncSaveNewLog(new com.google.gson.Gson().toJson(poopLogEntry));
    }

    /**
     * Same as saveNewLog, but it carries poopId so the worker (task 603) updates that row instead
     * of inserting a new one.
     */
    private void saveExistingLog() {
        AppLog.debug(TAG, "running saveExistingLog()");
        // Reloads fields and flags from prefs before building the record.
        getPrefs();
        getAddedPrefs();
        // save all edits to the database
        PoopLogEntry poopLogEntry = new PoopLogEntry();
        // Carrying the loaded id is what lets task 603 update that row.
        poopLogEntry.setId(poopId);
        AppLog.debug(TAG, " ID: " + poopLogEntry.getId());
        poopLogEntry.setType(poopType); // required
        poopLogEntry.setVolume(poopVolume); // required
        poopLogEntry.setWhen(poopWhen); // required
        // optional
        if (selections[3] && !TextUtils.isEmpty(note.trim())) { poopLogEntry.setNote(note); }

        if (selections[4] && photoAttached) {

            // The permanent path is set first; if a new cached photo exists, the branch below
            // overwrites it with the new copy's path.
            if (permPhotoPath != null && permPhotoPath.length() > 0) {
            // keep the previous photo
            poopLogEntry.setPhotopath(permPhotoPath);
                AppLog.debug(TAG, "no changes to the photo: " + permPhotoPath);
            }

            // A "/cache/" path can only come from getCachePhotoFile via the camera or gallery, so
            // it marks a photo added during this edit.
            if (tempPhotoPath != null && tempPhotoPath.contains("/cache/")) {
            // new photo: copy the cache file to permanent storage
            File photoFile = null;
                try {
                    photoFile = new File(tempPhotoPath);
                    String photoFileName = photoFile.getName();
                    photoFile = new File(StorageUtil.getPhotoDirectory() + "/" + photoFileName);
                    copyFile(new File(tempPhotoPath), photoFile);
                AppLog.debug(TAG, " copied photo file from cache to perm: " + photoFile.getAbsolutePath());
                permPhotoPath = photoFile.getAbsolutePath();
                prefsEditor.putString("sPhotoFileAbsolutePerm", permPhotoPath).commit();
                poopLogEntry.setPhotopath(permPhotoPath);
                    } catch (IOException e) {
                    // A failed copy clears the photo flag in prefs, but the entry keeps any
                    // permanent path already set above.
                    photoAttached = false;
                    prefsEditor.putBoolean("bPhotoAttached", photoAttached).commit();
                    MessageHelper.showWarning(activity_entry.this, resources.getString(R.string.error_copy_failed));
                }
            }
        }

        if (selections[5] && locationAttached) {
            String[] latLon = location.split(", ");
            poopLogEntry.setGpslat(latLon[0]);
            poopLogEntry.setGpslong(latLon[1]);
            poopLogEntry.setGpsalt(location);
        }

        if (selections[12]) { poopLogEntry.setPain(pain); }
        if (selections[6]) { poopLogEntry.setColor(color); }
        if (selections[7]) { poopLogEntry.setBlood(blood); }
        if (selections[8]) { poopLogEntry.setMucus(mucus); }
        if (selections[9]) { poopLogEntry.setUrgency(urgency); }
        if (selections[10]) { poopLogEntry.setAccident(accident); }
        if (selections[11]) { poopLogEntry.setEvacuation(evacuation); }
        if (selections[13]) { poopLogEntry.setPriorDiscomfort(priorDiscomfort); }
        if (selections[14]) { poopLogEntry.setMedication(medication); }
        if (selections[15]) { poopLogEntry.setHeadache(headache); }
        if (selections[16]) { poopLogEntry.setNausea(nausea); }
        if (selections[17]) { poopLogEntry.setFever(fever); }
        if (selections[18]) { poopLogEntry.setBackache(backache); }
        if (selections[19]) { poopLogEntry.setCramps(cramps); }
        if (selections[20]) { poopLogEntry.setCorn(corn); }
        poopLogEntry.setSavetime(Calendar.getInstance().getTimeInMillis()); // ms
        poopLogEntry.setShow(1); // show entry
        poopLogEntry.setVisible(true);
        // now save everything to the database
        AppLog.debug(TAG, "Saving EXISTING PoopLog: " + poopLogEntry.toString());
        // Task 603 answers through onPostExecute into showResults case 603.
        asyncSaveExistingLog(new com.google.gson.Gson().toJson(poopLogEntry));
        AppLog.debug(TAG, "---");
        AppLog.debug(TAG, poopLogEntry.toString());
        AppLog.debug(TAG, "---");
    }

    /**
     * Unchecks every tile so the tapped one can be the only checked tile; when the colour card is
     * not inflated it does nothing.
     */
    private void resetColorTiles() {
        AppLog.debug(TAG, "running resetColorTiles()");
        if (yellowTile != null) {
            yellowTile.setChecked(false); lightBrownTile.setChecked(false); brownTile.setChecked(false);
            darkBrownTile.setChecked(false); greenTile.setChecked(false); yellowGreenTile.setChecked(false);
            orangeTile.setChecked(false); redTile.setChecked(false); maroonTile.setChecked(false);
            whiteTile.setChecked(false); clayTile.setChecked(false); tarryTile.setChecked(false);
            blackTile.setChecked(false);
        }
    }

	//
    // Process the date wizard
	//
    private void startDateWizard() {
        // Seeds the dialog with poopWhen's date; month is Calendar's zero-based value, e.g. March
        // is 2. The chosen date returns through onDateSet.
        AppLog.debug(TAG, "running startDateWizard()");
        calendar.setTimeInMillis(poopWhen);
        int day = calendar.get(Calendar.DAY_OF_MONTH);
        int month = calendar.get(Calendar.MONTH);
        int year = calendar.get(Calendar.YEAR);
        android.os.Bundle args = new Bundle();
        args.putInt("dayofmonth", day);
        args.putInt("month", month);
        args.putInt("year", year);

        final DatePickerFragment datePickerFragment = new DatePickerFragment();
        datePickerFragment.setArguments(args);
        datePickerFragment.show(getSupportFragmentManager(), "Dialog_DatePicker");
    }

	//
    // Process the time wizard
	//
    private void startTimeWizard() {
        // Seeds the dialog with poopWhen's hour in 24-hour form and its minute; the choice returns
        // through onTimeSet.
        AppLog.debug(TAG, "running startTimeWizard()");
        calendar.setTimeInMillis(poopWhen);
        int hour = calendar.get(Calendar.HOUR_OF_DAY);
        int min = calendar.get(Calendar.MINUTE);

        android.os.Bundle args = new Bundle();
        args.putInt("hourOfDay", hour);
        args.putInt("minute", min);

        final TimePickerFragment timePickerFragment = new TimePickerFragment();
        timePickerFragment.setArguments(args);
        timePickerFragment.show(getSupportFragmentManager(), "Dialog_TimePicker");
    }

	//
    // Open the camera
	//
    private void openCamera() {
        // Sends a capture intent that writes into a new cache file; the result arrives in
        // onActivityResult with request code 0.
        AppLog.debug(TAG, "running openCamera()");
        File photoFile = null;
        try {
            photoFile = newCachePhotoFile();
            cameraPhotoPath = photoFile.getAbsolutePath();
            // onActivityResult reads the path back from prefs, which survive if the activity is
            // recreated while the camera is open.
            prefsEditor.putString("sPhotoFileCache", cameraPhotoPath).commit(); // need cameraPhotoPath when activity recreates
        } catch (IOException e) {
            e.printStackTrace();
            photoFile = null;
            cameraPhotoPath = "";
        }

        // Without a target file the camera is not started and the user sees a storage warning.
        if (null != photoFile) {
            AppLog.debug(TAG, "startActivityForResult: resultCamera");
            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(photoFile));
            startActivityForResult(intent, 0);
        } else {
            MessageHelper.showWarning(activity_entry.this, resources.getString(R.string.error_storage_unavailable));
        }
    }

	//
    // Open the gallery
	//
    private void openGallery() {
        // Asks any app that offers image content to return one; the result arrives in
        // onActivityResult with request code 1.
        AppLog.debug(TAG, "running openGallery()");
        Intent intent = new Intent();
        intent.setType("image/*");
        intent.setAction(Intent.ACTION_GET_CONTENT);
        intent.putExtra("return-data", true);
        startActivityForResult(Intent.createChooser(intent, resources.getString(R.string.select_photo_title)), 1);
    }

    private File newCachePhotoFile() throws IOException {
	    // Every cached photo gets a .jpg name, including gallery images copied from other formats.
	    return getCachePhotoFile("jpg");
    }

	//
    // Asynchronously get the most frequent poop type and volume
	// do the DB query on a thread
	//
    private void loadMostFrequentTypeAndVolume() {
        // Requests the most frequent and most recent type and volume from the worker as task 601;
        // showResults passes the counts to setTypeAndVolumeFromSettings.
        AppLog.debug(TAG, "running ASYNCgetDBGetMostFrequentAndRecentTypeAndVolume()");
        // The worker is looked up by tag and created only if absent, so the worker methods below
        // share one fragment.
        WorkerFragment worker = (WorkerFragment) getSupportFragmentManager().findFragmentByTag("fragmentWorker");
        if (worker == null) {
            worker = new WorkerFragment();
            getSupportFragmentManager().beginTransaction().add(worker, "fragmentWorker").commit();
        }
        worker.executeAsyncTask(601);
    }

    // format: "latitude, longitude"
    private static String formatLocation(Context context, Location location) {
        // For example, latitude 51.5 and longitude -0.12 give "51.5, -0.12"; a null location gives
        // an empty string.
        return location != null ? location.getLatitude() + ", " + location.getLongitude() : "";
    }

    /**
     * Collects every descendant whose tag equals the given string, depth first, so a child's own
     * matches are listed before the child itself.
     */
    private static ArrayList<View> findViewsByTag(ViewGroup root, String tag) {
        ArrayList<View> views = new ArrayList<View>();
        final int childCount = root.getChildCount();
        for (int i = 0; i < childCount; i++) {
            final View child = root.getChildAt(i);
            if (child instanceof ViewGroup) {
                views.addAll(findViewsByTag((ViewGroup) child, tag));
            }
            final Object tagObj = child.getTag();
            if (tagObj != null && tagObj.equals(tag)) {
                views.add(child);
            }
        }
        return views;
    }

    //
    //  Asynchronously load a single poop entry from the database
    //
    private void loadSinglePoop(long poopID) {
        // Task 53 receives the id as an int; its result comes back to showResults case 53.
        AppLog.debug(TAG, "running ASYNCgetDBSinglePoop(id: " + poopID + ")");
        WorkerFragment worker = (WorkerFragment) getSupportFragmentManager().findFragmentByTag("fragmentWorker");
        if (worker == null) {
            worker = new WorkerFragment();
            getSupportFragmentManager().beginTransaction().add(worker, "fragmentWorker").commit();
        }
        worker.executeAsyncTask(53, (int)poopID);
    }

    /**
     * Copies the file in a single transferFrom; a missing source returns without error and without
     * creating the destination.
     */
    private void copyFile(File src, File dst) throws IOException {
        AppLog.debug(TAG, "running copyFile(: " + src.getAbsolutePath() + ", " + dst.getAbsolutePath() + ")");
        if ( src.exists() ) {
                FileChannel src2 = new FileInputStream(src).getChannel();
                FileChannel dst2 = null;
                try {
                    dst2 = new FileOutputStream(dst).getChannel();
                    AppLog.warn(TAG, " copyFile():      source is " + (src2 == null ? "null" : "not null"));
                    AppLog.warn(TAG, " copyFile(): destination is " + (dst2 == null ? "null" : "not null"));
                    if (dst2 != null && src2 != null) {
                        dst2.transferFrom(src2, 0, src2.size());
                    }
                } finally {
                    // Both channels are closed in finally, so a failure while opening or writing
                    // the destination still releases the source.
                    if (src2 != null) {
                        src2.close();
                    }
                    if (dst2 != null) {
                        dst2.close();
                    }
                }
        }
    }

    /**
     * Removes the fragment with the given tag if present; commitAllowingStateLoss lets it run even
     * after instance state has been saved.
     */
    private void cleanupFragment(String tag) {
        AppLog.debug(TAG, "running cleanupFragment(" + tag + ")");
        fragmentManager = getSupportFragmentManager();
        Fragment frag = fragmentManager.findFragmentByTag(tag);
        if (frag != null) {
            FragmentTransaction ft = fragmentManager.beginTransaction();
            // removes the fragment
            ft.remove(frag);
            ft.commitAllowingStateLoss();
            AppLog.debug(TAG, "cleanupFragment( " + tag + ") removed successfully");
        }
    }

    /**
     * Builds a location client with this activity as its callbacks; force disconnects and replaces
     * an existing client, otherwise an existing one is kept. The new client is not connected here.
     */
    private void buildLocationClient(boolean force) {
        if (null == locationClient || force) {
            if (locationClient != null) locationClient.disconnect();
            locationClient = new GoogleApiClient.Builder(this)
                    .addConnectionCallbacks(this)
                    .addOnConnectionFailedListener(this)
                    .addApi(LocationServices.API)
                    .build();
        }
    }

	//
    // Set the default poop type and volume from Settings
	//
    private void setTypeAndVolumeFromSettings(int[] tv) {
        // Applies the type and volume defaults once task 601 returns. tv holds [0] most frequent
        // type, [1] most frequent volume, [2] most recent type, [3] most recent volume. A setting
        // of -2 takes the recent value, -1 the frequent one, and 0 or above is used as is; a
        // missing key reads -3 and changes nothing. Example: iDefaultType -2 with tv {3,1,5,2}
        // gives type 5.
        AppLog.debug(TAG, "running setTypeAndVolumeFromSettings(tv): tv null? " + (tv == null ? "true" : "false: " + Arrays.toString(tv)));
		// get prefs
		if (prefsEditor != null && prefs != null && tv != null) {
            int iDefaultPoopTypeFromSettings = prefs.getInt("iDefaultType", -3);
            int iDefaultPoopVolumeFromSettings = prefs.getInt("iDefaultVolume", -3);
            // DEBUG
            AppLog.debug(TAG, "iDefaultPoopTypeFromSettings=" + iDefaultPoopTypeFromSettings);
            AppLog.debug(TAG, "iDefaultPoopVolumeFromSettings=" + iDefaultPoopVolumeFromSettings);

			// process default_type (or use setting)
			if (iDefaultPoopTypeFromSettings == -2) { // get most recently used type
                poopType = tv[2];
                prefsEditor.putInt("iPoopType", poopType);
			} else if (iDefaultPoopTypeFromSettings == -1) { // get most frequently used type
                poopType = tv[0];
                prefsEditor.putInt("iPoopType", poopType);
			} else if (iDefaultPoopTypeFromSettings >= 0) { // get default type from settings
                poopType = iDefaultPoopTypeFromSettings;
                prefsEditor.putInt("iPoopType", poopType);
			}

            // process default_volume (or use setting)
			if (iDefaultPoopVolumeFromSettings == -2) { // get most recently used volume
                poopVolume = tv[3];
                prefsEditor.putInt("iVolume", poopVolume);
			} else if (iDefaultPoopVolumeFromSettings == -1) { // get most frequently used volume
                poopVolume = tv[1];
                prefsEditor.putInt("iVolume", poopVolume);
			} else if (iDefaultPoopVolumeFromSettings >= 0) { // get default volume from settings
                poopVolume = iDefaultPoopVolumeFromSettings;
                prefsEditor.putInt("iVolume", poopVolume);
			}
            // A single commit writes both values.
            prefsEditor.commit();

            // DEBUG
            AppLog.debug(TAG, "iPoopType=" + poopType);
            AppLog.debug(TAG, "iPoopVolume=" + poopVolume);
            // Shows the pager again, which getTypeAndVolumeFromSettings hid while the task was
            // running.
            poopTypePager.setCurrentItem(poopType, false);
			typePagerContainer.setVisibility(View.VISIBLE);
            volumeSeekBar.setProgress(poopVolume);
            volumeValueText.setText(String.format(resources.getString(R.string.select_volume_value), new Object[] { String.valueOf(volumeNames[poopVolume]) }));
		}
    }

    private boolean isImageFile(File filePath) {
        // Accepts an existing file whose lowercase name ends with one of these suffixes, e.g.
        // "IMG.PNG" becomes "img.png" and matches.
        if (filePath != null && filePath.exists()) {
            String allowedExtensions[] = new String[] { "jpg", "jpeg", "png", "gif", "bmp", "tiff"};
            String fileName = filePath.getName().toLowerCase();
            for (final String ext : allowedExtensions) {
                if (fileName.endsWith(ext)) return true;
            }
        }
        return false;
    }

    //
    //  Create a timestamped photo file in the cache directory
    //
    private File getCachePhotoFile(String fileType) {
        // Builds a path in the cache directory named from the current time to the second; the file
        // itself is not created, and two calls within the same second give the same path.
        AppLog.debug(TAG, "running getCachePhotoFile(" + fileType + ")");
        File newPhotoFile = null;

        Date date = new Date();
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");
        String photoFileName = "PoopLog Photo " + new String(sdf.format(date)) + "." + fileType;
        newPhotoFile = new File(StorageUtil.getCacheDirectory(getBaseContext()) + "/" + photoFileName);
        AppLog.debug(TAG, "Created getCachePhotoFile File: " + newPhotoFile.getAbsolutePath());

        return newPhotoFile;
    }

    //
    // Show onPostExecute results
    //
    private void showResults(WorkerFragment.TaskResult resultPair, int taskId) {
        // Dispatches a worker result by task id; a null result is ignored. getPrefs runs first so
        // each case starts from the stored fields.
        AppLog.debug(TAG, "running showResults(TASK ID: " + taskId + ")");
        AppLog.debug(TAG, "resultPair null? " + (resultPair == null ? "true" : "false"));
        if (resultPair != null) {
            getPrefs();
            switch (taskId) {
                case 53: // SHOW SINGLE ENTRY
                    // load single poop entry
                    setupEntryToolbar(); // entrymode already determined by this point
                    loadedEntry = resultPair.entry;
                    poopCounts = resultPair.ids;

                    // The order matters: option flags come from the loaded fields first, setPrefs
                    // then uses those flags to pick values, and updateActivity reads everything
                    // back from prefs.
                    setSelectionsFromJson();
                    setPrefs();
                    updateActivity();
                    break;
                case 601: // LOAD settings defaults
                    // Defaults are applied only when the worker returned counts; with none the
                    // pager stays hidden.
                    int[] tv = resultPair.counts;
                    AppLog.error(TAG, "tv null? " + (tv == null ? "true" : "false: " + Arrays.toString(tv)));
                    if (tv != null) {
                        setTypeAndVolumeFromSettings(tv);
                    }
                    break;
                case 602: // SAVE NEW entry
                    AppLog.error(TAG, "resultPair.success? " + resultPair.success);
                    AppLog.error(TAG, "resultPair.i[]? " + (resultPair.ids == null ? "null" : Arrays.toString(resultPair.ids)));

                    // On success ids hold [0] the new row id, [1] its position and [2] the total
                    // count.
                    if (resultPair.success) {
                        poopId = resultPair.ids[0];
                        poopPosition = resultPair.ids[1];
                        poopCount = resultPair.ids[2];
                        // Save the new row's values to prefs
                        prefsEditor.putBoolean("bPoopLogged", true);
                        prefsEditor.putLong("poopID", poopId);
                        prefsEditor.putLong("iPoopPosition", poopPosition);
                        prefsEditor.putLong("iPoopCount", poopCount);
                        prefsEditor.commit();
                        // The launching intent is returned as the result with the saved row's id
                        // attached.
                        Intent returnIntent = getIntent();
                        returnIntent.putExtra("poopID", prefs.getLong("poopID", 0));
                        setResult(RESULT_OK, returnIntent);
                        AppLog.error(TAG, "tvFullscreenText " + (fullscreenText == null ? "null" : "not null"));
                        AppLog.error(TAG, "fadeIn " + (fadeInAnimation == null ? "null" : "not null"));
                        if (fullscreenText != null) {
                            // The position is formatted into an HTML string, e.g. position 12
                            // fills the placeholder of saved_new_entry.
                            fullscreenText.setText(Html.fromHtml(String.format(resources.getString(R.string.saved_new_entry), poopPosition)));
                            fullscreenText.setVisibility(View.VISIBLE);
                            // Tapping the overlay closes the screen at once instead of waiting for
                            // the timer.
                            fullscreenText.setOnClickListener(new View.OnClickListener() {
                                public void onClick(View v) {
                                    finish();
                                    activity_entry.this.overridePendingTransition(0, android.R.anim.fade_out);
                                }
                            });
                        }
                        // Closes the screen 1300 ms after the overlay appears, with a fade-out
                        // transition.
                        new Handler().postDelayed(new Runnable(){
                            public void run() {
                                finish();
                                activity_entry.this.overridePendingTransition(0, android.R.anim.fade_out);
                            }
                        }, 1300);
                    } else {
                        AppLog.warn(TAG, "CRITICAL: saveNewLog() FAILED! THIS SHOULD NEVER HAPPEN!");
                        // The fade-out listener hides the overlay at the end, the Done button is
                        // enabled again and analytics event 16 is submitted.
                        if (fullscreenLayout != null && fadeOutAnimation != null) {
                            fullscreenLayout.startAnimation(fadeOutAnimation);
                        }
                        MessageHelper.showWarning(activity_entry.this, resources.getString(R.string.error_save_new_failed));
                        findViewById(R.id.actionbar_done).setEnabled(true);
                        submitAnalytics(16);
                    }
                    break;
                case 603: // SAVE EDITED entry
                    if (resultPair.success) {
                        // Only bPoopLogged is updated here, since the row id, position and count
                        // were stored when the entry was loaded.
                        prefsEditor.putBoolean("bPoopLogged", true).commit();
                        Intent returnIntent = getIntent();
                        returnIntent.putExtra("poopID", prefs.getLong("poopID", 0));
                        setResult(RESULT_OK, returnIntent);
                        if (fullscreenText != null) {
                            // Both position and count fill saved_existing_entry.
                            fullscreenText.setText(Html.fromHtml(String.format(resources.getString(R.string.saved_existing_entry), poopPosition, poopCount)));
                            fullscreenText.setVisibility(View.VISIBLE);
                            fullscreenText.setOnClickListener(new View.OnClickListener() {
                                public void onClick(View v) {
                                    finish();
                                    activity_entry.this.overridePendingTransition(0, android.R.anim.fade_out);
                                }
                            });
                        }
                        // Closes the screen 1350 ms after the overlay appears.
                        new Handler().postDelayed(new Runnable(){
                            @Override
                            public void run() {
                                finish();
                                activity_entry.this.overridePendingTransition(0, android.R.anim.fade_out);
                            }
                        }, 1350);
                    } else {
                        AppLog.warn(TAG, "CRITICAL: saveExistingLog() FAILED! THIS SHOULD NEVER HAPPEN!");
                        // Same recovery as a failed new save, with analytics event 26.
                        if (fullscreenLayout != null && fadeOutAnimation != null) {
                            fullscreenLayout.startAnimation(fadeOutAnimation);
                        }
                        MessageHelper.showWarning(activity_entry.this, resources.getString(R.string.error_save_existing_failed));
                        findViewById(R.id.actionbar_done).setEnabled(true);
                        submitAnalytics(26);
                    }
                    break;
                case 906: // ANALYTICS
                    AppLog.debug(TAG, "    switched into FLAG_ASYNC_HTTP_ANALYTICS");
                    AppLog.debug(TAG, "    successful? " + resultPair.success);
                    if (!resultPair.success) {
                        // Each failed analytics request increments the stored count; for example a
                        // stored 9 becomes 10, which switches analytics off (iAnalytics 0) and
                        // resets the count to 0.
                        int failedHTTPRequests = prefs.getInt("iFailedHTTPRequests", 0) + 1;
                        AppLog.info(TAG, failedHTTPRequests + " failedHTTPRequests");
                        if (failedHTTPRequests >= 10) {
                            // disable analytics after 10 failed HTTP requests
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

    // check if Google Play Services is available and optionally show an error dialog
    private boolean checkPlayServices(boolean notify) {
        // Returns true only when Play Services report SUCCESS; with notify set, a resolvable
        // problem also shows the library's error dialog.
        final GoogleApiAvailability googleAPI = GoogleApiAvailability.getInstance();
        // result is one of the ConnectionResult values
        final int result = googleAPI.isGooglePlayServicesAvailable(this);
        if(result != ConnectionResult.SUCCESS) {
            if(googleAPI.isUserResolvableError(result) && notify) {
                googleAPI.getErrorDialog(this, result, 2).show();
            }
            return false;
        }
        return true;
    }

    private boolean isFileOk(String filePath) {
        // Returns false for a null path or a missing file; an empty path while external storage is
        // unmounted also returns false before the existence check.
        AppLog.debug(TAG, "running isFileOk(" + filePath + ")");

        if (filePath == null || (TextUtils.isEmpty(filePath) && !(Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())))) // fail
            return false;
        File checkFile = new File(filePath);

        if (!checkFile.exists()) // fail
            return false;
        return true;
    }

	//
    //  Asynchronously save entries
	//
    private void asyncSaveNewLog(String newEntry) {
        // Hands the serialized new entry to the worker as task 602.
        AppLog.debug(TAG, "running ASYNCsaveNewLog()");
        WorkerFragment worker = (WorkerFragment) getSupportFragmentManager().findFragmentByTag("fragmentWorker");
        if (worker == null) {
            worker = new WorkerFragment();
            getSupportFragmentManager().beginTransaction().add(worker, "fragmentWorker").commit();
        }

        worker.executeAsyncTask(602, newEntry);
    }

    private void asyncSaveExistingLog(String existingEntry) {
        // Hands the serialized edited entry to the worker as task 603.
        AppLog.debug(TAG, "running ASYNCsaveExistingLog()");
        WorkerFragment worker = (WorkerFragment) getSupportFragmentManager().findFragmentByTag("fragmentWorker");
        if (worker == null) {
            worker = new WorkerFragment();
            getSupportFragmentManager().beginTransaction().add(worker, "fragmentWorker").commit();
        }

        worker.executeAsyncTask(603, existingEntry);
    }

	//
    //  Returns true if current entry was modified, false otherwise
	//  (compares the current values with the remembered virgin values)
	//
    private boolean isEntryModified() {
        // Compares the current fields with the Virgin values that setPrefs stored when the entry
        // was loaded and returns true at the first difference. Note and photo are compared trimmed
        // and ignoring case, so "Ok" against "ok" counts as unchanged. Location and colour compare
        // ignoring case. A cached new photo counts as a change even if the paths match. Only
        // onBackPressed in edit mode calls it.
        AppLog.debug(TAG, "running isEntryModified()");
        // Refreshes the fields from prefs so the comparison uses what the listeners committed.
        getPrefs();
        int iPoopTypeVirgin = prefs.getInt("iPoopTypeVirgin", 4);
        int iVolumeVirgin = prefs.getInt("iVolumeVirgin", 2);
        long lWhenVirgin = prefs.getLong("lWhenVirgin", 0);
        String sNoteVirgin = prefs.getString("sNoteVirgin", "");
        String sPhotoVirgin = prefs.getString("sPhotoVirgin", "");
        // A missing Virgin location defaults to the current location, so that key alone never
        // reports a change.
        String sLocationVirgin = prefs.getString("sLocationVirgin", location);
        String sColorVirgin = prefs.getString("sColorVirgin", unknownText);
        boolean bBloodVirgin = prefs.getBoolean("bBloodVirgin", false);
        boolean bMucusVirgin = prefs.getBoolean("bMucusVirgin", false);
        int iUrgencyVirgin = prefs.getInt("iUrgencyVirgin", 1);
        boolean bAccidentVirgin = prefs.getBoolean("bAccidentVirgin", false);
        boolean bEvacuationVirgin = prefs.getBoolean("bEvacuationVirgin", false);
        int iPainVirgin = prefs.getInt("iPainVirgin", 4);
        boolean bPriorDiscomfortVirgin = prefs.getBoolean("bPriorDiscomfortVirgin", false);
        boolean bMedicationVirgin = prefs.getBoolean("bMedicationVirgin", false);
        boolean bHeadacheVirgin = prefs.getBoolean("bHeadacheVirgin", false);
        boolean bNauseaVirgin = prefs.getBoolean("bNauseaVirgin", false);
        boolean bFeverVirgin = prefs.getBoolean("bFeverVirgin", false);
        boolean bBackacheVirgin = prefs.getBoolean("bBackacheVirgin", false);
        boolean bCrampsVirgin = prefs.getBoolean("bCrampsVirgin", false);
        boolean bCornVirgin = prefs.getBoolean("bCornVirgin", false);

        boolean modified;
        if (iPoopTypeVirgin != poopType) {
	        AppLog.warnUntagged("iPoopType");
            modified = true; // a change to the poop type was made
        } else if (iVolumeVirgin != poopVolume) {
	        AppLog.warnUntagged("iPoopVolume");
            modified = true; // a change to the poop volume was made
        } else if (lWhenVirgin != poopWhen) {
	        AppLog.warnUntagged("lPoopWhen");
            modified = true; // a change to the date was made
        } else if (!sNoteVirgin.trim().equalsIgnoreCase(note.trim())) {
	        AppLog.warnUntagged("sPoopNote: '" + note + "'; sPoopNoteVirgin: '" + sNoteVirgin + "'");
            modified = true; // a change to the note was made
        } else if (!sPhotoVirgin.trim()
                .equalsIgnoreCase(permPhotoPath.trim())) {
	        AppLog.warnUntagged("sPhotoFileAbsolutePerm");
            modified = true; // a change to the perm photo was made
        } else if (tempPhotoPath != null && tempPhotoPath.contains("/cache/")) {
	        AppLog.warnUntagged("sPhotoFileAbsoluteTemp exists: " + tempPhotoPath);
            modified = true; // a photo that was cached has been added
        } else if (!sLocationVirgin.equalsIgnoreCase(location)) {
	        AppLog.warnUntagged("sLocation");
            modified = true; // a change to the location was made
        } else if (!sColorVirgin.equalsIgnoreCase(color)) {
	        AppLog.warnUntagged("sPoopColor");
            modified = true; // a change to the color was made
        } else if (bBloodVirgin != blood) {
	        AppLog.warnUntagged("bBlood");
            modified = true; // a change to the blood was made
        } else if (bMucusVirgin != mucus) {
	        AppLog.warnUntagged("bMucus");
            modified = true; // a change to the mucus was made
        } else if (iUrgencyVirgin != urgency) {
	        AppLog.warnUntagged("iUrgency");
            modified = true; // a change to the urgency was made
        } else if (bAccidentVirgin != accident) {
	        AppLog.warnUntagged("bAccident");
            modified = true; // a change to the accident was made
        } else if (bEvacuationVirgin != evacuation) {
	        AppLog.warnUntagged("bEvacuation");
            modified = true; // a change to the evacuation was made
        } else if (iPainVirgin != pain) {
	        AppLog.warnUntagged("iPain");
            modified = true; // a change to the pain status was made
        } else if (bPriorDiscomfortVirgin != priorDiscomfort) {
	        AppLog.warnUntagged("bPriorDiscomfort");
            modified = true; // a change to the prior discomfort was made
        } else if (bMedicationVirgin != medication) {
	        AppLog.warnUntagged("bMedication");
            modified = true; // a change to the medication was made
        } else if (bHeadacheVirgin != headache) {
	        AppLog.warnUntagged("bHeadache");
            modified = true; // a change to the headache was made
        } else if (bNauseaVirgin != nausea) {
	        AppLog.warnUntagged("bNausea");
            modified = true; // a change to the nausea was made
        } else if (bFeverVirgin != fever) {
	        AppLog.warnUntagged("bFever");
            modified = true; // a change to the fever was made
        } else if (bBackacheVirgin != backache) {
	        AppLog.warnUntagged("bBackache");
            modified = true; // a change to the backache was made
        } else if (bCrampsVirgin != cramps) {
	        AppLog.warnUntagged("bCramps");
            modified = true; // a change to the cramps was made
        } else if (bCornVirgin != corn) {
	        AppLog.warnUntagged("bCorn");
            modified = true; // a change to the corn was made
        } else {
	        AppLog.debug(TAG, "isEntryModified() returning false");
            modified = false; // no changes were made
        }
        return modified;
    }

	//
    // Set up the layout, references, listeners and animations
	//
    private void setupUI() {
        AppLog.debug(TAG, "running setupUI()");
        // Inflates the layout, loads the string arrays and wires the fixed views; it must run
        // before any method that touches views, as the later onCreate steps do.
        setContentView(R.layout.activity_entry);
        // get resources
		resources = this.getResources();
        if (resources != null) {
			// The name arrays must be loaded before setupPoopTypeViewPager below, which reads
			// typeNames.
			unknownText = resources.getString(R.string.unknown);
			optionNames = resources.getStringArray(R.array.poop_options);
			typeNames = resources.getStringArray(R.array.poop_types);
			volumeNames = resources.getStringArray(R.array.poop_volume);
			colorNames = resources.getStringArray(R.array.poop_colors);
			urgencyNames  = resources.getStringArray(R.array.poop_urgency);
			painNames = resources.getStringArray(R.array.poop_pain);
		}
        // get references
        scrollView = findViewById(R.id.sv_entry_root);
        fullscreenLayout = (RelativeLayout)findViewById(R.id.entry_fullscreen);
        fullscreenText = (TextView)findViewById(R.id.entry_fullscreen_textview);
        headerTitleText = (TextView)findViewById(R.id.page_header_title_entry);
        cardContainer = (LinearLayout)findViewById(R.id.layout_entry_card_container);
        typeCard = (LinearLayout)findViewById(R.id.card_poop_type);
        volumeCard = (LinearLayout)findViewById(R.id.card_poop_volume);
        dateCard = (LinearLayout)findViewById(R.id.card_poop_date);
        moreOptionsContainer = (RelativeLayout)findViewById(R.id.more_options_selection_container);
        typePagerContainer = (RelativeLayout)findViewById(R.id.poop_type_pager_container);
        poopTypePager = (ViewPager)findViewById(R.id.poop_type_pager);
        typeValueText = (TextView)findViewById(R.id.poop_type_text_value);
        // Not clipping to padding lets neighbouring type pages show at the edges.
        poopTypePager.setClipToPadding(false);
        poopTypePager.setPageMargin(4);
        volumeSeekBar = (SeekBar)findViewById(R.id.poop_volume_seekbar);
        volumeValueText = (TextView)findViewById(R.id.poop_volume_text_value);
        dateButton = (Button)findViewById(R.id.poop_date_button);
        timeButton = (Button)findViewById(R.id.poop_time_button);
        typeAdapter = new ImagePagerAdapter(getSupportFragmentManager());
        // The adapter calls onPagerStarted, which moves the pager to the stored type once pages
        // exist.
        typeAdapter.setPagerListener(this);
        poopTypePager.setAdapter(typeAdapter);
        // set listeners
        volumeSeekBar.setOnSeekBarChangeListener(volumeListener);
        // set fonts
        setupFonts();
        // set the view pager
        setupPoopTypeViewPager();
        // instantiate the animations
        slideUpAnimation = AnimationUtils.loadAnimation(this, R.anim.slide_up);
        slideDownAnimation = AnimationUtils.loadAnimation(this, R.anim.slide_down);
        fadeInAnimation = AnimationUtils.loadAnimation(this, android.R.anim.fade_in);
        fadeOutAnimation = AnimationUtils.loadAnimation(this, android.R.anim.fade_out);
        fadeInFastAnimation = AnimationUtils.loadAnimation(this, R.anim.fade_in_fast);
        // set the animation listeners
        slideUpAnimation.setAnimationListener(noOpAnimationListener);
        slideDownAnimation.setAnimationListener(showOnStartListener);
        fadeInAnimation.setAnimationListener(noOpAnimationListener);
        fadeOutAnimation.setAnimationListener(hideOnEndListener);
        fadeInFastAnimation.setAnimationListener(noOpAnimationListener);
    }

	//
    // Show the toolbar while the entry is loading
	//
    private void setupLoadingToolbar() {
        // Used while task 53 loads an entry: shows the toolbar title as loading and no
        // Done/Discard view, so the entry cannot be saved or discarded until setupEntryToolbar
        // replaces it.
        AppLog.verbose(TAG, "setupLoadingToolbar() called with ");
        toolbar = (Toolbar)findViewById(R.id.toolbar_entry);
        LinearLayout logoAndTitleContainer = (LinearLayout) toolbar.findViewById(R.id.toolbar_logo_and_title_container);
        logoAndTitleContainer.setVisibility(View.VISIBLE);
        TextView toolbarTitleText = (TextView) toolbar.findViewById(R.id.toolbar_title);
        toolbarTitleText.setText(R.string.edit_header_title_loading);
        toolbar.setContentInsetsAbsolute(0, 0);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(false);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        // The navigation button does nothing, so leaving goes through Back and the confirm
        // dialogs.
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) { /* do nothing, force Done or Discard */}
        });
        // disable toolbar
        toolbar.setClickable(false);
    }

	//
    // Show the entry toolbar with Done / Discard actions
	//
    private void setupEntryToolbar() {
        // Replaces the title area with the Done/Discard view from setupCAB; setupCAB reads
        // entryMode, so the mode must be settled before this call.
        AppLog.debug(TAG, "setupEntryToolbar() called with ");
        toolbar = (Toolbar)findViewById(R.id.toolbar_entry);
        LinearLayout logoAndTitleContainer = (LinearLayout) toolbar.findViewById(R.id.toolbar_logo_and_title_container);
        logoAndTitleContainer.setVisibility(View.GONE);
        toolbar.setContentInsetsAbsolute(0, 0);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(false);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setDisplayShowHomeEnabled(false);
        // Turns on only the custom view and turns off title and home in one call by passing all
        // three in the mask.
        getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM, ActionBar.DISPLAY_SHOW_CUSTOM | ActionBar.DISPLAY_SHOW_TITLE | ActionBar.DISPLAY_SHOW_HOME);
        getSupportActionBar().setCustomView(setupCAB(), new Toolbar.LayoutParams(Toolbar.LayoutParams.MATCH_PARENT, Toolbar.LayoutParams.MATCH_PARENT));
        // no action occurs when navigation button is pressed
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) { /* do nothing, force Done or Discard */}
        });
        // setup translucent system bar
        setupTranslucency();
    }

	//
    // Set up a translucent, tinted system bar on API 14 to 20
	//
    @TargetApi(Build.VERSION_CODES.KITKAT)
    private void setupTranslucency() {
        // On API 14 to 20 the status bar is made translucent and tinted, and the toolbar gets top
        // and bottom margins equal to the bar insets so it does not slide under the status bar.
        AppLog.debug(TAG, "running setupTranslucency()");
        // enable translucency
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP && Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS, WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            com.readystatesoftware.systembartint.SystemBarTintManager tintManager = new com.readystatesoftware.systembartint.SystemBarTintManager(this);
            if (null != tintManager) {
                tintManager.setStatusBarTintEnabled(true);
                tintManager.setStatusBarTintColor(getResources().getColor(R.color.darker_brown));
                tintManager.setStatusBarAlpha(1F);
                com.readystatesoftware.systembartint.SystemBarTintManager.SystemBarConfig config = tintManager.getConfig();
                if (toolbar != null && config != null) {
                    // 1. create the layout params for the toolbar
                    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(toolbar.getLayoutParams());
                    // 2. set marginTop for the toolbar
                    params.topMargin = config.getPixelInsetTop(false);
                    // 3. set marginBottom for the toolbar
                    params.bottomMargin = config.getPixelInsetBottom();
                    // 4. set marginRight for the toolbar
                    params.rightMargin = 0;
                    // 5. set marginLeft for the toolbar
                    params.leftMargin = 0;
                    // 6. set the params for the toolbar
                    toolbar.setLayoutParams(params);
                }
            }
        }
    }

	//
    // Set up the shared preferences
	//
    private void setupPrefs() {
        // Must run before anything else in onCreate, since nearly every method reads prefs or
        // writes through prefsEditor.
        AppLog.debug(TAG, "running setupPrefs()");
        prefs = this.getSharedPreferences("PoopLogPrefs", this.MODE_PRIVATE);
        prefsEditor = prefs.edit();
    }

    /**
     * Writes the starting values of a blank entry, e.g. type 4, volume 2, urgency 2 and pain 2,
     * and removes the photo paths and every Virgin key.
     */
    private void resetPrefs() {
        AppLog.debug(TAG, "running resetPrefs()");
        // poopID 0 is what onResume treats as "not loaded yet" in edit mode.
        prefsEditor.putLong("poopID", 0);
        prefsEditor.putBoolean("bPoopLogged", false);
        prefsEditor.putInt("iPoopType", 4);
        prefsEditor.putInt("iVolume", 2);
        prefsEditor.putLong("lWhen", 0);
        prefsEditor.putString("sNote", "");
        prefsEditor.putString("sPhoto", "");
        prefsEditor.putString("sLocation", "");
        prefsEditor.putString("sColor", unknownText);
        prefsEditor.putBoolean("bBlood", false);
        prefsEditor.putBoolean("bMucus", false);
        prefsEditor.putInt("iUrgency", 2);
        prefsEditor.putBoolean("bAccident", false);
        prefsEditor.putBoolean("bEvacuation", false);
        prefsEditor.putInt("iPain", 2);
        prefsEditor.putBoolean("bPriorDiscomfort", false);
        prefsEditor.putBoolean("bMedication", false);
        prefsEditor.putBoolean("bHeadache", false);
        prefsEditor.putBoolean("bNausea", false);
        prefsEditor.putBoolean("bFever", false);
        prefsEditor.putBoolean("bBackache", false);
        prefsEditor.putBoolean("bCramps", false);
        prefsEditor.putBoolean("bCorn", false);

        prefsEditor.putBoolean("bNoteAttached", false);
        prefsEditor.putBoolean("bPhotoAttached", false);
        prefsEditor.remove("sPhotoFileAbsoluteTemp");
        prefsEditor.remove("sPhotoFileAbsolutePerm");
        prefsEditor.remove("sPhotoFileCache");
        prefsEditor.putBoolean("bLocationAttached", false);
        // remove the remembered virgin values
        prefsEditor.remove("iPoopTypeVirgin");
        prefsEditor.remove("iVolumeVirgin");
        prefsEditor.remove("lWhenVirgin");
        prefsEditor.remove("sNoteVirgin");
        prefsEditor.remove("sPhotoVirgin");
        prefsEditor.remove("sLocationVirgin");
        prefsEditor.remove("sColorVirgin");
        prefsEditor.remove("bBloodVirgin");
        prefsEditor.remove("bMucusVirgin");
        prefsEditor.remove("iUrgencyVirgin");
        prefsEditor.remove("bAccidentVirgin");
        prefsEditor.remove("bEvacuationVirgin");
        prefsEditor.remove("iPainVirgin");
        prefsEditor.remove("bPriorDiscomfortVirgin");
        prefsEditor.remove("bMedicationVirgin");
        prefsEditor.remove("bHeadacheVirgin");
        prefsEditor.remove("bNauseaVirgin");
        prefsEditor.remove("bFeverVirgin");
        prefsEditor.remove("bBackacheVirgin");
        prefsEditor.remove("bCrampsVirgin");
        prefsEditor.remove("bCornVirgin");
        // Commits the reset before setting the time, then stores the current time as the new
        // entry's time.
        prefsEditor.commit();
        // reset defaults
        poopWhen = new GregorianCalendar().getTimeInMillis();
        prefsEditor.putLong("lWhen", poopWhen).commit();
    }

	//
    // Get the preferences for this activity
	//
    private void getPrefs() {
        // Copies every field from prefs; the defaults here apply only when a key is missing, since
        // resetPrefs and setPrefs write most keys.
        AppLog.debug(TAG, "running getPrefs()");
        // Reading the mode here means updateActivity and the save path follow whatever mode
        // onCreate stored.
        entryMode = prefs.getInt("iEntryMode", EMODE_ADDNEW);
        poopId = prefs.getLong("poopID", 0);
        poopLogged = prefs.getBoolean("bPoopLogged", false);
        poopCount = prefs.getLong("iPoopCount", 0);
        poopPosition = prefs.getLong("iPoopPosition", 0);
        poopType = prefs.getInt("iPoopType", 2);
        poopVolume = prefs.getInt("iVolume", 2);
        poopWhen = prefs.getLong("lWhen", 0);
        note = prefs.getString("sNote", "");
        tempPhotoPath = prefs.getString("sPhotoFileAbsoluteTemp", "");
        permPhotoPath = prefs.getString("sPhotoFileAbsolutePerm", "");
        cameraPhotoPath = prefs.getString("sPhotoFileCache", "");
        photoAttached = prefs.getBoolean("bPhotoAttached", false);
        locationAttached = prefs.getBoolean("bLocationAttached", false);
        // A missing location key keeps the current field value.
        location = prefs.getString("sLocation", location);
        color = prefs.getString("sColor", unknownText);
        blood = prefs.getBoolean("bBlood", false);
        mucus = prefs.getBoolean("bMucus", false);
        urgency = prefs.getInt("iUrgency", 1);
        accident = prefs.getBoolean("bAccident", false);
        evacuation = prefs.getBoolean("bEvacuation", false);
        pain = prefs.getInt("iPain", 4);
        priorDiscomfort = prefs.getBoolean("bPriorDiscomfort", false);
        medication = prefs.getBoolean("bMedication", false);
        headache = prefs.getBoolean("bHeadache", false);
        nausea = prefs.getBoolean("bNausea", false);
        fever = prefs.getBoolean("bFever", false);
        backache = prefs.getBoolean("bBackache", false);
        cramps = prefs.getBoolean("bCramps", false);
        corn = prefs.getBoolean("bCorn", false);
        // entry display settings prefs
        hideDescriptions = prefs.getInt("iHideShowDescriptions", 1) == 0; // 0 = hide
    }

	//
    // Get the preferences for this activity, from More Options preferences
	//
    private void getAddedPrefs() {
        // Loads the per-entry option flags; with no stored keys the first three cards are on and
        // the rest off.
        AppLog.debug(TAG, "running getAddedPrefs()");
        selections[0] = prefs.getBoolean("bAddedPoopType", true);
        selections[1] = prefs.getBoolean("bAddedVolume", true);
        selections[2] = prefs.getBoolean("bAddedDate", true);
        selections[3] = prefs.getBoolean("bAddedNote", false);
        selections[4] = prefs.getBoolean("bAddedPhoto", false);
        selections[5] = prefs.getBoolean("bAddedLocation", false);
        selections[6] = prefs.getBoolean("bAddedColor", false);
        selections[7] = prefs.getBoolean("bAddedBlood", false);
        selections[8] = prefs.getBoolean("bAddedMucus", false);
        selections[9] = prefs.getBoolean("bAddedUrgency", false);
        selections[10] = prefs.getBoolean("bAddedAccident", false);
        selections[11] = prefs.getBoolean("bAddedEvacuation", false);
        selections[12] = prefs.getBoolean("bAddedPain", false);
        selections[13] = prefs.getBoolean("bAddedPriorDiscomfort", false);
        selections[14] = prefs.getBoolean("bAddedMedication", false);
        selections[15] = prefs.getBoolean("bAddedHeadache", false);
        selections[16] = prefs.getBoolean("bAddedNausea", false);
        selections[17] = prefs.getBoolean("bAddedFever", false);
        selections[18] = prefs.getBoolean("bAddedBackache", false);
        selections[19] = prefs.getBoolean("bAddedCramps", false);
        selections[20] = prefs.getBoolean("bAddedCorn", false);
    }

	//
    // Set the preferences for this activity, from Options to Show By Default preferences.
	//	Used by onCreate when creating a new entry
	//
    private void getShowByDefaultPrefs() {
        // Seeds a new entry's option flags from the settings and then saves them as this entry's
        // added options, which getAddedPrefs and updateActivity read later.
        AppLog.debug(TAG, "running getShowByDefaultPrefs()");
        selections[0] = prefs.getBoolean("bDefaultOptionsToDisplayType", true);
        selections[1] = prefs.getBoolean("bDefaultOptionsToDisplayVolume", true);
        selections[2] = prefs.getBoolean("bDefaultOptionsToDisplayDate", true);
        selections[3] = prefs.getBoolean("bDefaultOptionsToDisplayNote", false);
        selections[4] = prefs.getBoolean("bDefaultOptionsToDisplayPhoto", false);
        selections[5] = prefs.getBoolean("bDefaultOptionsToDisplayLocation", false);
        selections[6] = prefs.getBoolean("bDefaultOptionsToDisplayColor", false);
        selections[7] = prefs.getBoolean("bDefaultOptionsToDisplayBlood", false);
        selections[8] = prefs.getBoolean("bDefaultOptionsToDisplayMucus", false);
        selections[9] = prefs.getBoolean("bDefaultOptionsToDisplayUrgency", false);
        selections[10] = prefs.getBoolean("bDefaultOptionsToDisplayAccident", false);
        selections[11] = prefs.getBoolean("bDefaultOptionsToDisplayEvacuation", false);
        selections[12] = prefs.getBoolean("bDefaultOptionsToDisplayPain", false);
        selections[13] = prefs.getBoolean("bDefaultOptionsToDisplayPriorDiscomfort", false);
        selections[14] = prefs.getBoolean("bDefaultOptionsToDisplayMedication", false);
        selections[15] = prefs.getBoolean("bDefaultOptionsToDisplayHeadache", false);
        selections[16] = prefs.getBoolean("bDefaultOptionsToDisplayNausea", false);
        selections[17] = prefs.getBoolean("bDefaultOptionsToDisplayFever", false);
        selections[18] = prefs.getBoolean("bDefaultOptionsToDisplayBackache", false);
        selections[19] = prefs.getBoolean("bDefaultOptionsToDisplayCramps", false);
        selections[20] = prefs.getBoolean("bDefaultOptionsToDisplayCorn", false);
        // Persisting these as bAdded keys is what makes them survive the getAddedPrefs call at the
        // start of updateActivity.
        setAddedPrefs(); // write these selections to prefs as added options
    }

	//
    // Get the default poop type and volume from Settings
	//
    private void getTypeAndVolumeFromSettings() {
        // Applies fixed defaults at once when both settings are 0 or above; if either is negative
        // the choice depends on past entries, so task 601 is started. Example: type 3 and volume
        // -2 takes the async path, and setTypeAndVolumeFromSettings then sets type 3 and the most
        // recent volume.
        AppLog.debug(TAG, "running getTypeAndVolumeFromSettings()");
		// get prefs
		if (prefsEditor != null && prefs != null) {
            int iDefaultPoopTypeFromSettings = prefs.getInt("iDefaultType", 4);
            int iDefaultPoopVolumeFromSettings = prefs.getInt("iDefaultVolume", 2);
            // DEBUG
            AppLog.debug(TAG, "iDefaultPoopTypeFromSettings=" + iDefaultPoopTypeFromSettings);
            AppLog.debug(TAG, "iDefaultPoopVolumeFromSettings=" + iDefaultPoopVolumeFromSettings);
            if (iDefaultPoopTypeFromSettings >= 0 && iDefaultPoopVolumeFromSettings >= 0) {
                // get default type from settings
                poopType = iDefaultPoopTypeFromSettings;
                poopVolume = iDefaultPoopVolumeFromSettings;

                prefsEditor.putInt("iPoopType", poopType);
                prefsEditor.putInt("iVolume", poopVolume);
                prefsEditor.commit();
            } else {
                // The pager is hidden until setTypeAndVolumeFromSettings shows it again; if task
                // 601 returns no counts it stays hidden.
                loadMostFrequentTypeAndVolume();
                // hide the pager until the async result arrives
                typePagerContainer.setVisibility(View.INVISIBLE);
            }
            // DEBUG
            AppLog.debug(TAG, "iPoopType=" + poopType);
            AppLog.debug(TAG, "iPoopVolume=" + poopVolume);
		}
    }

	//
    // Save the current selections to prefs as added options
	//
    private void setAddedPrefs() {
        // Stores all 21 option flags under their bAdded keys in one commit.
        AppLog.debug(TAG, "running setAddedPrefs()");
        prefsEditor.putBoolean("bAddedPoopType", selections[0]);
        prefsEditor.putBoolean("bAddedVolume", selections[1]);
        prefsEditor.putBoolean("bAddedDate", selections[2]);
        prefsEditor.putBoolean("bAddedNote", selections[3]);
        prefsEditor.putBoolean("bAddedPhoto", selections[4]);
        prefsEditor.putBoolean("bAddedLocation", selections[5]);
        prefsEditor.putBoolean("bAddedColor", selections[6]);
        prefsEditor.putBoolean("bAddedBlood", selections[7]);
        prefsEditor.putBoolean("bAddedMucus", selections[8]);
        prefsEditor.putBoolean("bAddedUrgency", selections[9]);
        prefsEditor.putBoolean("bAddedAccident", selections[10]);
        prefsEditor.putBoolean("bAddedEvacuation", selections[11]);
        prefsEditor.putBoolean("bAddedPain", selections[12]);
        prefsEditor.putBoolean("bAddedPriorDiscomfort", selections[13]);
        prefsEditor.putBoolean("bAddedMedication", selections[14]);
        prefsEditor.putBoolean("bAddedHeadache", selections[15]);
        prefsEditor.putBoolean("bAddedNausea", selections[16]);
        prefsEditor.putBoolean("bAddedFever", selections[17]);
        prefsEditor.putBoolean("bAddedBackache", selections[18]);
        prefsEditor.putBoolean("bAddedCramps", selections[19]);
        prefsEditor.putBoolean("bAddedCorn", selections[20]);
        prefsEditor.commit();
    }

    private void clearAddedPrefs() {
        // Removing the keys makes getAddedPrefs fall back to its defaults until new flags are
        // stored.
        AppLog.debug(TAG, "running clearAddedPrefs()");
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
        prefsEditor.commit();
    }

	//
    // Set the preferences for this activity from the loaded entry
	//
    private void setPrefs() {
        // Copies the loaded entry into the working prefs. Requires setSelectionsFromJson to have
        // run, because each optional value is taken from the entry only when its flag is on;
        // otherwise a blank default is stored.
        boolean no = false, yes = true;
        AppLog.debug(TAG, "running setPrefs()");
        // Storing a non-zero id stops onResume from loading the entry again.
        prefsEditor.putLong("poopID", loadedEntry.getId());
        prefsEditor.putLong("iPoopPosition", poopCounts[0]);
        prefsEditor.putLong("iPoopCount", poopCounts[1]);
        // false keeps updateActivity in edit mode rather than showing the saved overlay.
        prefsEditor.putBoolean("bPoopLogged", no);
        prefsEditor.putInt("iPoopType", loadedEntry.getType());
        prefsEditor.putInt("iVolume", loadedEntry.getVolume());
        prefsEditor.putLong("lWhen", loadedEntry.getWhen());
        prefsEditor.putString("sNote", (selections[3]) ? loadedEntry.getNote() : "");
        prefsEditor.putString("sPhoto", (selections[4]) ? loadedEntry.getPhotopath() : "");
        prefsEditor.putString("sLocation", (selections[5]) ? loadedEntry.getGpsalt() : "");
        prefsEditor.putString("sColor", (selections[6]) ? loadedEntry.getColor() : resources.getString(R.string.unknown));
        prefsEditor.putBoolean("bBlood", (selections[7]) ? loadedEntry.getBlood() : no);
        prefsEditor.putBoolean("bMucus", (selections[8]) ? loadedEntry.getMucus() : no);
        prefsEditor.putInt("iUrgency", (selections[9]) ? loadedEntry.getUrgency() : 2);
        prefsEditor.putBoolean("bAccident", (selections[10]) ? loadedEntry.getAccident() : no);
        prefsEditor.putBoolean("bEvacuation", (selections[11]) ? loadedEntry.getEvacuation() : no);
        prefsEditor.putInt("iPain", (selections[12]) ? loadedEntry.getPain() : 2);
        prefsEditor.putBoolean("bPriorDiscomfort", (selections[13]) ? loadedEntry.getPriorDiscomfort() : no);
        prefsEditor.putBoolean("bMedication", (selections[14]) ? loadedEntry.getMedication() : no);
        prefsEditor.putBoolean("bHeadache", (selections[15]) ? loadedEntry.getHeadache() : no);
        prefsEditor.putBoolean("bNausea", (selections[16]) ? loadedEntry.getNausea() : no);
        prefsEditor.putBoolean("bFever", (selections[17]) ? loadedEntry.getFever() : no);
        prefsEditor.putBoolean("bBackache", (selections[18]) ? loadedEntry.getBackache() : no);
        prefsEditor.putBoolean("bCramps", (selections[19]) ? loadedEntry.getCramps() : no);
        prefsEditor.putBoolean("bCorn", (selections[20]) ? loadedEntry.getCorn() : no);

        prefsEditor.putBoolean("bNoteAttached", (selections[3]) ? yes : no);
        prefsEditor.putBoolean("bPhotoAttached", (selections[4]) ? yes : no);
        prefsEditor.putString("sPhotoFileAbsolutePerm", (selections[4]) ? loadedEntry.getPhotopath() : "");
        // Clearing the temporary and camera paths makes sure a cached photo from an earlier
        // session is not taken for a new one.
        prefsEditor.putString("sPhotoFileAbsoluteTemp", "");
        prefsEditor.putString("sPhotoFileCache", "");
        prefsEditor.putBoolean("bLocationAttached", (selections[5]) ? yes : no);

        // remember the loaded values to detect changes later
        prefsEditor.putInt("iPoopTypeVirgin", loadedEntry.getType());
        prefsEditor.putInt("iVolumeVirgin", loadedEntry.getVolume());
        prefsEditor.putLong("lWhenVirgin", loadedEntry.getWhen());
        prefsEditor.putString("sNoteVirgin", (selections[3]) ? loadedEntry.getNote() : "");
        prefsEditor.putString("sPhotoVirgin", (selections[4]) ? loadedEntry.getPhotopath() : "");
        prefsEditor.putString("sLocationVirgin", (selections[5]) ? loadedEntry.getGpsalt() : "");
        prefsEditor.putString("sColorVirgin", (selections[6]) ? loadedEntry.getColor() : resources.getString(R.string.unknown));
        prefsEditor.putBoolean("bBloodVirgin", (selections[7]) ? loadedEntry.getBlood() : no);
        prefsEditor.putBoolean("bMucusVirgin", (selections[8]) ? loadedEntry.getMucus() : no);
        prefsEditor.putInt("iUrgencyVirgin", (selections[9]) ? loadedEntry.getUrgency() : 2);
        prefsEditor.putBoolean("bAccidentVirgin", (selections[10]) ? loadedEntry.getAccident() : no);
        prefsEditor.putBoolean("bEvacuationVirgin", (selections[11]) ? loadedEntry.getEvacuation() : no);
        prefsEditor.putInt("iPainVirgin", (selections[12]) ? loadedEntry.getPain() : 2);
        prefsEditor.putBoolean("bPriorDiscomfortVirgin", (selections[13]) ? loadedEntry.getPriorDiscomfort() : no);
        prefsEditor.putBoolean("bMedicationVirgin", (selections[14]) ? loadedEntry.getMedication() : no);
        prefsEditor.putBoolean("bHeadacheVirgin", (selections[15]) ? loadedEntry.getHeadache() : no);
        prefsEditor.putBoolean("bNauseaVirgin", (selections[16]) ? loadedEntry.getNausea() : no);
        prefsEditor.putBoolean("bFeverVirgin", (selections[17]) ? loadedEntry.getFever() : no);
        prefsEditor.putBoolean("bBackacheVirgin", (selections[18]) ? loadedEntry.getBackache() : no);
        prefsEditor.putBoolean("bCrampsVirgin", (selections[19]) ? loadedEntry.getCramps() : no);
        prefsEditor.putBoolean("bCornVirgin", (selections[20]) ? loadedEntry.getCorn() : no);
        prefsEditor.commit();
    }

	//
    // Set the selected options from the fields present in the loaded entry
	//
    private void setSelectionsFromJson() {
        // Turns on each option whose field is present (non-null) in the loaded entry, then stores
        // the flags as added options. For example, an entry with type, volume, time, a note and
        // blood gives flags 0, 1, 2, 3 and 7.
        AppLog.debug(TAG, "running setSelectionsfromJson()");
        boolean yes = true;
		boolean[] tempSelections = new boolean[30];
		Arrays.fill(tempSelections, false);

		tempSelections[0] = loadedEntry.getType() == null ? false : yes;
		tempSelections[1] = loadedEntry.getVolume() == null ? false : yes;
		tempSelections[2] = loadedEntry.getWhen() == null ? false : yes;
		tempSelections[3] = loadedEntry.getNote() == null ? false : yes;
		tempSelections[4] = loadedEntry.getPhotopath() == null ? false : yes;
		tempSelections[5] = loadedEntry.getGpsalt() == null ? false : yes;
		tempSelections[6] = loadedEntry.getColor() == null ? false : yes;
		tempSelections[7] = loadedEntry.getBlood() == null ? false : yes;
		tempSelections[8] = loadedEntry.getMucus() == null ? false : yes;
		tempSelections[9] = loadedEntry.getUrgency() == null ? false : yes;
		tempSelections[10] = loadedEntry.getAccident() == null ? false : yes;
		tempSelections[11] = loadedEntry.getEvacuation() == null ? false : yes;
		tempSelections[12] = loadedEntry.getPain() == null ? false : yes;
		tempSelections[13] = loadedEntry.getPriorDiscomfort() == null ? false : yes;
		tempSelections[14] = loadedEntry.getMedication() == null ? false : yes;
		tempSelections[15] = loadedEntry.getHeadache() == null ? false : yes;
		tempSelections[16] = loadedEntry.getNausea() == null ? false : yes;
		tempSelections[17] = loadedEntry.getFever() == null ? false : yes;
        tempSelections[18] = loadedEntry.getBackache() == null ? false : yes;
        tempSelections[19] = loadedEntry.getCramps() == null ? false : yes;
        tempSelections[20] = loadedEntry.getCorn() == null ? false : yes;

		// All 30 slots are copied, so slots above 20 end up false.
		System.arraycopy(tempSelections, 0, selections, 0, selections.length);
        setAddedPrefs();
    }

    //
    // Show or refresh components by iEntryMode
	//
    private void updateActivity() {
        // Rebuilds the screen from prefs. When the entry is already saved it shows only the
        // overlay; otherwise it sets the header by mode, reconnects location if needed, shows or
        // hides the fixed cards and removes and re-inflates each optional card, counting the cards
        // shown. Reading prefs first means calls from onResume, the options dialog and showResults
        // all draw the same state.
        long startTime = System.currentTimeMillis();
        updatingActivity = true;
        getPrefs();
        getAddedPrefs();
        AppLog.debug(TAG, "running updateActivity( iEntryMode: " + entryMode + "; bPoopLogged = " + poopLogged + ")");

        // A saved entry needs only the overlay text; none of the cards are rebuilt.
        if (poopLogged && (fullscreenLayout != null) && (fullscreenText != null)) {
            if (entryMode == EMODE_ADDNEW) {
                fullscreenText.setText(Html.fromHtml(String.format(resources.getString(R.string.saved_new_entry), poopPosition)));
            }
            if (entryMode == EMODE_EDITEXISTING) {
                fullscreenText.setText(Html.fromHtml(String.format(resources.getString(R.string.saved_existing_entry), poopPosition, poopCount)));
            }
            fullscreenText.setVisibility(View.VISIBLE);
            fullscreenLayout.setVisibility(View.VISIBLE);
            // Release the lock
            updatingActivity = false;
            long endTime = System.currentTimeMillis();
            AppLog.debug(TAG, (endTime - startTime) + "ms to run updateActivity() (logged mode)");

        } else {
            // not logged mode, so prepare the entry
            switch(entryMode) {
                case EMODE_ADDNEW: // add new entry
                    headerTitleText.setText(Html.fromHtml(resources.getString(R.string.title_addnew)));
                    break;
                case EMODE_EDITEXISTING: // edit existing entry
                    headerTitleText.setText(Html.fromHtml(String.format(resources.getString(R.string.edit_header_title2), poopPosition)));
                    setTitle(R.string.title_edit);
                    if (moreOptionsContainer != null) {
                        moreOptionsContainer.setVisibility(View.VISIBLE);
                    }
                    break;
            }

            // A new client is built and connected on every rebuild with the location option on;
            // onConnected then attaches the map if a pending update was set.
            if (selections[5]) {
                // try to connect to location client (again)
                AppLog.debug(TAG, " updateActivity(): location option is on: connecting to location client");
                AppLog.debug(TAG, "mGoogleApiClient is " + (locationClient == null ? "null" : "not null"));
                buildLocationClient(true);
                if (locationAttached && entryMode == EMODE_ADDNEW) { // update pending until mapview is reloaded
                    updateLocationPending = true;
                }
                if (locationClient != null) {
                    AppLog.debug(TAG, "connecting to already existing mGoogleApiClient");
                    AppLog.debug(TAG, "mGoogleApiClient: " + locationClient.toString());
                    locationClient.connect(); // connect to Google Play Services
                }
            }

            LayoutInflater inflater = (LayoutInflater) this.getSystemService(LAYOUT_INFLATER_SERVICE);

            int addedCardCount = 0;

            // set the type to show
            if (selections[0]) {
                // Type, volume and date are fixed cards, so they are only shown or hidden.
                poopTypePager.setCurrentItem(poopType);
                typeCard.setVisibility(View.VISIBLE);
                addedCardCount++;
            } else {
                typeCard.setVisibility(View.GONE);
            }

            // set the volume
            if (selections[1]) {
                volumeSeekBar.setProgress(poopVolume);
                volumeValueText.setText(String.format(resources.getString(R.string.select_volume_value), new Object[]{String.valueOf(volumeNames[poopVolume])}));
                volumeCard.setVisibility(View.VISIBLE);
                addedCardCount++;
            } else {
                volumeCard.setVisibility(View.GONE);
            }

            if (selections[2]) { // choose date and time
                calendar.setTimeInMillis(poopWhen);
                dateButton.setText(DateFormat.format("E, MMM dd, yyyy", calendar.getTimeInMillis()));
                timeButton.setText(DateFormat.format("h:mm aa", calendar.getTimeInMillis()));
                dateCard.setVisibility(View.VISIBLE);
                addedCardCount++;
            } else {
                dateCard.setVisibility(View.GONE);
            }

            // do stuff for option 3
            if (noteCard != null) { // if the card is already inflated, remove it and inflate a fresh one
                cardContainer.removeView(noteCard);
                noteEditText = null;
                noteCard = null;
            }
            if (selections[3]) { // include note option
                noteCard = (LinearLayout) inflater.inflate(R.layout.layout_card_note, cardContainer, false);
                noteEditText = (EditText) noteCard.findViewById(R.id.poop_note_edittext);
                // The watcher is added before setText, so setting the text writes the same note
                // back to prefs.
                noteEditText.addTextChangedListener(noteWatcher);
                if (note.trim().length() > 0) {
                    noteEditText.setText(note);
                }
                cardContainer.addView(noteCard);
                addedCardCount++;
            }

            // do stuff for option 4
            if (photoCard != null) { // if the card is already inflated, remove it and inflate a fresh one
                cardContainer.removeView(photoCard);
                photoTitleText = null;
                photoImageContainer = null;
                photoTitleButtonContainer = null;
                photoInitialButtonContainer = null;
                photoImageView = null;
                photoCard = null;
            }
            if (selections[4]) { // include photo option
                photoCard = (LinearLayout) inflater.inflate(R.layout.layout_card_photo, cardContainer, false);
                photoTitleText = (TextView) photoCard.findViewById(R.id.poop_photo_title_textview);
                photoImageContainer = (LinearLayout) photoCard.findViewById(R.id.poop_photo_imageview_container);
                photoTitleButtonContainer = (LinearLayout) photoCard.findViewById(R.id.poop_photo_title_button_container);
                photoInitialButtonContainer = (LinearLayout) photoCard.findViewById(R.id.poop_photo_title_initial_button_container);
                photoImageView = (ImageView) photoCard.findViewById(R.id.poop_photo_imageview);
                RelativeLayout errorContainer = (RelativeLayout) photoCard.findViewById(R.id.poop_photo_error_container);
                // With no photo attached the card keeps its inflated default layout with the
                // initial attach button.
                if (photoAttached) {
                    photoImageView.setVisibility(View.VISIBLE);
                    photoImageContainer.setVisibility(View.VISIBLE);
                    errorContainer.setVisibility(View.GONE);
                    // setup button container
                    photoInitialButtonContainer.setVisibility(View.GONE);
                    photoTitleText.setText(R.string.select_photo_title_attached);
                    photoTitleButtonContainer.setVisibility(View.VISIBLE);
                    photoTitleText.setClickable(false);
                    photoTitleText.setFocusable(false);

                    ImageLoader imageLoader = ImageLoader.getInstance();
                    com.nostra13.universalimageloader.core.DisplayImageOptions photoOptions = new com.nostra13.universalimageloader.core.DisplayImageOptions.Builder()
                            .cacheInMemory(true)
                            .cacheOnDisk(true)
                            .resetViewBeforeLoading(false)
                            .considerExifParams(true)
                            .bitmapConfig(Bitmap.Config.RGB_565)
                            .imageScaleType(com.nostra13.universalimageloader.core.assist.ImageScaleType.EXACTLY_STRETCHED)
                            .build();

                    // A new cached photo is preferred over the permanent one, so an unsaved
                    // replacement is what the user sees.
                    if (isFileOk(tempPhotoPath)) {
                        imageLoader.displayImage("file://" + tempPhotoPath, photoImageView, photoOptions);
                    } else if (isFileOk(permPhotoPath)) {
                        imageLoader.displayImage("file://" + permPhotoPath, photoImageView, photoOptions);
                    } else { // missing file, show the error layout
                        TextView photoErrorSubtitleText = (TextView) photoCard.findViewById(R.id.poop_photo_error_subtitle_textview);
                        photoTitleText.setText(R.string.select_photo_title_error);
                        // The error text names the temporary path, or the permanent one when the
                        // temporary path is empty.
                        photoErrorSubtitleText.setText(String.format(Locale.getDefault(), resources.getString(R.string.select_photo_subtitle_error), ((tempPhotoPath.length() < 1) ? permPhotoPath : tempPhotoPath)));

                        photoImageView.setVisibility(View.GONE);
                        errorContainer.setVisibility(View.VISIBLE);
                    }
                }
                addedCardCount++;
                cardContainer.addView(photoCard);
            }

            // do stuff for option 5
            if (locationCard != null) { // if the card is already inflated, detach it
                cardContainer.removeView(locationCard);
            }
            if (selections[5]) { // include location option
                // if the card isn't inflated, inflate a fresh one
                if (locationCard == null) {
                locationCard = (LinearLayout) inflater.inflate(R.layout.layout_card_location, cardContainer, false);
                    // get references
                    locationTitleText = (TextView)locationCard.findViewById(R.id.poop_location_title_textview);
                    locationMapContainer = (LinearLayout)locationCard.findViewById(R.id.poop_location_map_fragment_container);
                    locationInitialButtonContainer = (LinearLayout)locationCard.findViewById(R.id.poop_location_title_initial_button_container);
                    locationTitleButtonContainer = (LinearLayout)locationCard.findViewById(R.id.poop_location_title_button_container);
                }
                AppLog.debug(TAG, " updateActivity(): bLocationAttached:" + locationAttached);
                if (locationAttached) {
                    // attachLocationMap runs only when Play Services are available; a false result
                    // from either leads to the error layout.
                    if (isLocationAvailable() && attachLocationMap()) {
                        // remove initial (first run) button
                        locationInitialButtonContainer.setVisibility(View.GONE);
                        // change title to location attached
                        locationTitleText.setText(R.string.select_location_title_attached);
                        // show the map
                        locationMapContainer.setVisibility(View.VISIBLE);
                        // hide the error layout
                        RelativeLayout errorContainer = (RelativeLayout)locationCard.findViewById(R.id.poop_location_error_container);
                        errorContainer.setVisibility(View.GONE);
                        // show clear/refresh buttons
                        locationTitleButtonContainer.setVisibility(View.VISIBLE);
                        locationTitleText.setClickable(false);
                        locationTitleText.setFocusable(false);
                    } else { // failed to attach
                        locationInitialButtonContainer.setVisibility(View.GONE); // remove initial (first run) button
                        locationTitleButtonContainer.setVisibility(View.VISIBLE); // show clear/refresh buttons
                        locationTitleText.setClickable(false);
                        locationTitleText.setFocusable(false);
                        locationTitleText.setText(R.string.select_location_title_error);
                        TextView locationErrorSubtitleText = (TextView)locationCard.findViewById(R.id.poop_location_error_subtitle_textview);
                        // The error subtitle shows the stored location string.
                        locationErrorSubtitleText.setText(String.format(Locale.getDefault(), resources.getString(R.string.select_location_subtitle_error), location));
                        // hide the map
                        locationMapContainer.setVisibility(View.GONE);
                        // show the error layout
                        RelativeLayout errorContainer = (RelativeLayout)locationCard.findViewById(R.id.poop_location_error_container);
                        errorContainer.setVisibility(View.VISIBLE);
                    }
                }
                addedCardCount++;
                cardContainer.addView(locationCard);
            }

            // The colour card follows the note card's pattern, and all tile references are cleared
            // with it.
            if (colorCard != null) { // if the card is already inflated, remove it and inflate a fresh one
                cardContainer.removeView(colorCard);
                yellowTile = null;
                lightBrownTile = null;
                brownTile = null;
                darkBrownTile = null;
                greenTile = null;
                yellowGreenTile = null;
                orangeTile = null;
                redTile = null;
                maroonTile = null;
                whiteTile = null;
                clayTile = null;
                tarryTile = null;
                blackTile = null;
                colorRadioContainer = null;
                colorValueText = null;
            }
            // do stuff for option 6
            if (selections[6]) { // include color option
                colorCard = (LinearLayout)inflater.inflate(R.layout.layout_card_color, cardContainer, false);
                // get references
                yellowTile = (RadioButton)colorCard.findViewById(R.id.poop_color_yellow);
                lightBrownTile = (RadioButton)colorCard.findViewById(R.id.poop_color_light_brown);
                brownTile = (RadioButton)colorCard.findViewById(R.id.poop_color_brown);
                darkBrownTile = (RadioButton)colorCard.findViewById(R.id.poop_color_dark_brown);
                greenTile = (RadioButton)colorCard.findViewById(R.id.poop_color_green);
                yellowGreenTile = (RadioButton)colorCard.findViewById(R.id.poop_color_yellow_green);
                orangeTile = (RadioButton)colorCard.findViewById(R.id.poop_color_orange);
                redTile = (RadioButton)colorCard.findViewById(R.id.poop_color_red);
                maroonTile = (RadioButton)colorCard.findViewById(R.id.poop_color_maroon);
                whiteTile = (RadioButton)colorCard.findViewById(R.id.poop_color_white);
                clayTile = (RadioButton)colorCard.findViewById(R.id.poop_color_clay);
                tarryTile = (RadioButton)colorCard.findViewById(R.id.poop_color_tarry);
                blackTile = (RadioButton)colorCard.findViewById(R.id.poop_color_black);
                colorRadioContainer = (LinearLayout)colorCard.findViewById(R.id.poop_color_radio_container);
                colorValueText = (TextView)colorCard.findViewById(R.id.poop_color_text_value);
                // The tile whose tag equals the stored colour string is checked; if no tile has
                // that tag, none is checked.
                if (color.length() > 0) {
                    colorValueText.setText(String.format(resources.getString(R.string.select_color_value), color));
                    RadioButton colorTile = (RadioButton)colorRadioContainer.findViewWithTag(color);
                    if (colorTile != null) colorTile.setChecked(true);
                }
                addedCardCount++;
                cardContainer.addView(colorCard);
            }
            if (bloodCard != null) { // if the card is already inflated, remove it and inflate a fresh one
                cardContainer.removeView(bloodCard);
                bloodSwitch = null;
            }
            if (selections[7]) { // include blood option
                bloodCard = (LinearLayout) inflater.inflate(R.layout.layout_card_blood, cardContainer, false);
                // get reference
                bloodSwitch = (SwitchComp) bloodCard.findViewById(R.id.poop_blood_switch);
                // Each switch gets its listener before setChecked, so a state change here writes
                // the same value back to prefs.
                bloodSwitch.setOnCheckedChangeListener(bloodListener);
                bloodSwitch.setChecked(blood);
                cardContainer.addView(bloodCard);
                addedCardCount++;
            }
            if (mucusCard != null) { // if the card is already inflated, remove it and inflate a fresh one
                cardContainer.removeView(mucusCard);
                mucusSwitch = null;
            }
            if (selections[8]) { // include mucus option
                mucusCard = (LinearLayout)inflater.inflate(R.layout.layout_card_mucus, cardContainer, false);
                mucusSwitch = (SwitchComp)mucusCard.findViewById(R.id.poop_mucus_switch);
                mucusSwitch.setOnCheckedChangeListener(mucusListener);
                mucusSwitch.setChecked(mucus);
                cardContainer.addView(mucusCard);
                addedCardCount++;
            }
            if (urgencyCard != null) { // if the card is already inflated, remove it and inflate a fresh one
                cardContainer.removeView(urgencyCard);
                urgencySeekBar = null;
                urgencyValueText = null;
            }
            if (selections[9]) { // include urgency option
                urgencyCard = (LinearLayout)inflater.inflate(R.layout.layout_card_urgency, cardContainer, false);
                // get references
                urgencySeekBar = (SeekBar)urgencyCard.findViewById(R.id.poop_urgency_seekbar);
                urgencyValueText = (TextView)urgencyCard.findViewById(R.id.poop_urgency_text_value);
                urgencySeekBar.setOnSeekBarChangeListener(urgencyListener);
                // Setting progress fires urgencyListener, which stores and labels the value; the
                // next line sets the same label.
                urgencySeekBar.setProgress(urgency);
                urgencyValueText.setText(String.format(resources.getString(R.string.select_urgency_value), new Object[] { String.valueOf(urgencyNames[urgency]) }));
                cardContainer.addView(urgencyCard);
                addedCardCount++;
            }
            if (accidentCard != null) { // if the card is already inflated, remove it and inflate a fresh one
                cardContainer.removeView(accidentCard);
                accidentSwitch = null;
            }
            if (selections[10]) { // include accident option
                accidentCard = (LinearLayout)inflater.inflate(R.layout.layout_card_accident, cardContainer, false);
                accidentSwitch = (SwitchComp)accidentCard.findViewById(R.id.poop_accident_switch);
                accidentSwitch.setOnCheckedChangeListener(accidentListener);
                accidentSwitch.setChecked(accident);
                cardContainer.addView(accidentCard);
                addedCardCount++;
            }
            if (evacuationCard != null) { // if the card is already inflated, remove it and inflate a fresh one
                cardContainer.removeView(evacuationCard);
                evacuationSwitch = null;
            }
            if (selections[11]) { // include evacuation option
                evacuationCard = (LinearLayout)inflater.inflate(R.layout.layout_card_evacuation, cardContainer, false);
                evacuationSwitch = (SwitchComp)evacuationCard.findViewById(R.id.poop_evacuation_switch);
                evacuationSwitch.setOnCheckedChangeListener(evacuationListener);
                evacuationSwitch.setChecked(evacuation);
                cardContainer.addView(evacuationCard);
                addedCardCount++;
            }
            if (painCard != null) { // if the card is already inflated, remove it and inflate a fresh one
                cardContainer.removeView(painCard);
                painSeekBar = null;
                painValueText = null;
            }
            if (selections[12]) { // include pain option
                painCard = (LinearLayout)inflater.inflate(R.layout.layout_card_pain, cardContainer, false);
                // get references
                painSeekBar = (SeekBar)painCard.findViewById(R.id.poop_pain_seekbar);
                painValueText = (TextView)painCard.findViewById(R.id.poop_pain_text_value);
                painSeekBar.setOnSeekBarChangeListener(painListener);
                // Setting progress fires painListener, which stores and labels the value.
                painSeekBar.setProgress(pain);
                painValueText.setText(String.format(resources.getString(R.string.select_pain_value), new Object[] { String.valueOf(painNames[pain]) }));
                cardContainer.addView(painCard);
                addedCardCount++;
            }
            if (priorDiscomfortCard != null) { // if the card is already inflated, remove it and inflate a fresh one
                cardContainer.removeView(priorDiscomfortCard);
                priorDiscomfortSwitch = null;
            }
            if (selections[13]) { // include prior discomfort option
                priorDiscomfortCard = (LinearLayout) inflater.inflate(R.layout.layout_card_prior_discomfort, cardContainer, false);
                priorDiscomfortSwitch = (SwitchComp) priorDiscomfortCard.findViewById(R.id.poop_prior_discomfort_switch);
                priorDiscomfortSwitch.setOnCheckedChangeListener(priorDiscomfortListener);
                priorDiscomfortSwitch.setChecked(priorDiscomfort);
                cardContainer.addView(priorDiscomfortCard);
                addedCardCount++;
            }
            if (medicationCard != null) { // if the card is already inflated, remove it and inflate a fresh one
                cardContainer.removeView(medicationCard);
                medicationSwitch = null;
            }
            if (selections[14]) { // include medication option
                medicationCard = (LinearLayout)inflater.inflate(R.layout.layout_card_medication, cardContainer, false);
                medicationSwitch = (SwitchComp)medicationCard.findViewById(R.id.poop_medication_switch);
                medicationSwitch.setOnCheckedChangeListener(medicationListener);
                medicationSwitch.setChecked(medication);
                cardContainer.addView(medicationCard);
                addedCardCount++;
            }
            if (headacheCard != null) { // if the card is already inflated, remove it and inflate a fresh one
                cardContainer.removeView(headacheCard);
                headacheSwitch = null;
            }
            if (selections[15]) { // include headache option
                headacheCard = (LinearLayout)inflater.inflate(R.layout.layout_card_headache, cardContainer, false);
                headacheSwitch = (SwitchComp)headacheCard.findViewById(R.id.poop_headache_switch);
                headacheSwitch.setOnCheckedChangeListener(headacheListener);
                headacheSwitch.setChecked(headache);
                cardContainer.addView(headacheCard);
                addedCardCount++;
            }
            if (nauseaCard != null) { // if the card is already inflated, remove it and inflate a fresh one
                cardContainer.removeView(nauseaCard);
                nauseaSwitch = null;
            }
            if (selections[16]) { // include nausea option
                nauseaCard = (LinearLayout)inflater.inflate(R.layout.layout_card_nausea, cardContainer, false);
                nauseaSwitch = (SwitchComp)nauseaCard.findViewById(R.id.poop_nausea_switch);
                nauseaSwitch.setOnCheckedChangeListener(nauseaListener);
                nauseaSwitch.setChecked(nausea);
                cardContainer.addView(nauseaCard);
                addedCardCount++;
            }
            if (feverCard != null) { // if the card is already inflated, remove it and inflate a fresh one
                cardContainer.removeView(feverCard);
                feverSwitch = null;
            }
            if (selections[17]) { // include fever option
                feverCard = (LinearLayout)inflater.inflate(R.layout.layout_card_fever, cardContainer, false);
                feverSwitch = (SwitchComp)feverCard.findViewById(R.id.poop_fever_switch);
                feverSwitch.setOnCheckedChangeListener(feverListener);
                feverSwitch.setChecked(fever);
                cardContainer.addView(feverCard);
                addedCardCount++;
            }

            if (backacheCard != null) { // if the card is already inflated, remove it and inflate a fresh one
                cardContainer.removeView(backacheCard);
                backacheSwitch = null;
            }
            if (selections[18]) { // include backache option
                backacheCard = (LinearLayout)inflater.inflate(R.layout.layout_card_backache, cardContainer, false);
                backacheSwitch = (SwitchComp)backacheCard.findViewById(R.id.poop_backache_switch);
                backacheSwitch.setOnCheckedChangeListener(backacheListener);
                backacheSwitch.setChecked(backache);
                cardContainer.addView(backacheCard);
                addedCardCount++;
            }
            if (crampsCard != null) { // if the card is already inflated, remove it and inflate a fresh one
                cardContainer.removeView(crampsCard);
                crampsSwitch = null;
            }
            if (selections[19]) { // include cramps option
                crampsCard = (LinearLayout)inflater.inflate(R.layout.layout_card_cramps, cardContainer, false);
                crampsSwitch = (SwitchComp)crampsCard.findViewById(R.id.poop_cramps_switch);
                crampsSwitch.setOnCheckedChangeListener(crampsListener);
                crampsSwitch.setChecked(cramps);
                cardContainer.addView(crampsCard);
                addedCardCount++;
            }
            if (cornCard != null) { // if the card is already inflated, remove it and inflate a fresh one
                cardContainer.removeView(cornCard);
                cornSwitch= null;
            }
            if (selections[20]) { // include corn option
                cornCard = (LinearLayout)inflater.inflate(R.layout.layout_card_corn, cardContainer, false);
                cornSwitch = (SwitchComp)cornCard.findViewById(R.id.poop_corn_switch);
                cornSwitch.setOnCheckedChangeListener(cornListener);
                cornSwitch.setChecked(corn);
                cardContainer.addView(cornCard);
                addedCardCount++;
            }

            // hide descriptions if needed
            if (hideDescriptions) {
                // Views tagged "DESC" anywhere under the card container are hidden, including
                // those in the newly inflated cards.
                for (View v : findViewsByTag(cardContainer, "DESC")) {
                    if (v != null) {
                        v.setVisibility(View.GONE);
                    }
                }
            }

            // update more options text
            TextView showMoreOptionsText = (TextView) moreOptionsContainer.getChildAt(1);
            // Example: with 21 option names and all 21 cards shown, the label switches to
            // show_fewer_options.
            showMoreOptionsText.setText((optionNames.length == addedCardCount) ? R.string.show_fewer_options : R.string.show_more_options);
            // do a few last things on the UI thread
            if (scrollView != null) {
                // Queued on the UI thread, so it runs after this method returns; it shows the
                // action bar and restores the saved scroll offset.
                scrollView.post(new Runnable() {
                    @Override
                    public void run() {
                        AppLog.info(TAG, "updateActivity: sViewY: " + scrollY);
                        getSupportActionBar().show();
                        if (scrollY > 0) { scrollView.scrollTo(scrollView.getScrollX(), scrollY); }
                    }
                });
            }

			// Release the lock
            updatingActivity = false;
            long endTime = System.currentTimeMillis();
            AppLog.debug(TAG, (endTime - startTime) + "ms to run updateActivity()");
		}
    }

    /**
     * Builds the custom Done/Discard view for the action bar. Edit mode relabels the buttons as
     * save changes and cancel; both labels are then upper-cased.
     */
    private View setupCAB() {
        AppLog.debug(TAG, "running setupCAB( Entry Mode: " + entryMode + ")");
        LayoutInflater inflater = (LayoutInflater) getSupportActionBar().getThemedContext().getSystemService(LAYOUT_INFLATER_SERVICE);
        View v = inflater.inflate(R.layout.actionbar_contextual_entry, null);
        // doneView and doneLayout are the same view found by one id; the FrameLayout cast gives
        // access to its label child.
        final View doneView = v.findViewById(R.id.actionbar_done);
        final View discardView = v.findViewById(R.id.actionbar_discard);
        final FrameLayout doneLayout = (FrameLayout) v.findViewById(R.id.actionbar_done);
        final FrameLayout discardLayout = (FrameLayout) v.findViewById(R.id.actionbar_discard);
        final TextView doneText = (TextView) doneLayout.getChildAt(0);
        final TextView discardText = (TextView) discardLayout.getChildAt(0);

        doneText.setBackgroundColor(Color.TRANSPARENT);
        discardText.setBackgroundColor(Color.TRANSPARENT);

        if (entryMode == EMODE_EDITEXISTING) {
            doneText.setText(R.string.save_changes);
            discardText.setText(R.string.cancel);
        }
        doneText.setText(doneText.getText().toString().toUpperCase());
        discardText.setText(discardText.getText().toString().toUpperCase());
        doneView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Disabled on the first tap so a second tap cannot start a second save. A failed save
                // (tasks 602 and 603) enables it again.
                doneView.setEnabled(false);
                // hide the keyboard
                if (noteEditText != null) {
                // The keyboard is hidden only when a note field exists.
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(noteEditText.getWindowToken(), 0);
                }

                // Fading the overlay in covers the form while the save runs; showResults then
                // fills its text or fades it out.
                if (fullscreenLayout != null && fadeInFastAnimation != null) {
                    fullscreenLayout.startAnimation(fadeInFastAnimation);
                }

                // The save method is chosen by mode; each reports back through showResults.
                switch(entryMode) {
                    case EMODE_ADDNEW: // addnew
                        saveNewLog();
                        break;
                    case EMODE_EDITEXISTING: // editexisting
                        saveExistingLog();
                        break;
                }
            }
        });
        // discard changes button
        discardView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // hide the keyboard
                if (noteEditText != null) {
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(noteEditText.getWindowToken(), 0);
                }
                // now handle the back press since we've hidden the keyboard
                onBackPressed();
            }
        });
        discardView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                return false;
            }
        });
        return v;
    }

	//
    // Setup fonts (used by setupUI)
	//
    private void setupFonts() {
        AppLog.debug(TAG, "running setupFonts()");
        FontHelper.applyFont(this, dateButton);
        FontHelper.applyFont(this, timeButton);
    }

	//
    // Setup the view pager (used by setupUI)
	//
    private void setupPoopTypeViewPager() {
        // Sets the pager to the current type, labels it, and saves each newly selected page as
        // iPoopType; eight offscreen pages are kept alive on each side.
        AppLog.debug(TAG, "running setupPoopTypeViewPager()");
        // Returning false lets the pager handle touches normally.
        poopTypePager.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                return false;
            }
        });

        typeIndicator = (IconPageIndicator)findViewById(R.id.poop_type_indicator);
        typeIndicator.setViewPager(poopTypePager);
        typeIndicator.setCurrentItem(poopType);
        poopTypePager.setCurrentItem(poopType);
        typeValueText.setText(typeNames[poopType]);

        // The listener is registered on the indicator, which is bound to the pager above.
        typeIndicator.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrollStateChanged(int state) {
                // Both the direct parent and the root view are asked not to intercept while a
                // swipe is in progress.
                if (state == ViewPager.SCROLL_STATE_DRAGGING) { // dragging: keep parents from intercepting the touch
                    poopTypePager.getParent().requestDisallowInterceptTouchEvent(true);
                    ((ViewGroup)poopTypePager.getRootView()).requestDisallowInterceptTouchEvent(true);
                }
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) { }

            @Override
            public void onPageSelected(int position) {
                poopType = position;
                typeValueText.setText(typeNames[poopType]);
                prefsEditor.putInt("iPoopType", poopType).commit();
            }
        });
        poopTypePager.setOffscreenPageLimit(8);
    }

	//
    // Check if location services are available
	//
    private boolean isLocationAvailable() {
        // Checks Play Services without showing any dialog.
        return checkPlayServices(false);
    }

	//
    // Handle Google Play Services connection
	//
    @Override
    public void onConnectionSuspended(int cause) {
        AppLog.verbose(TAG, "onConnectionSuspended() called with cause = [" + cause + "]");
    }

    @Override
    public void onProgress(int i, int i2) {
        // do nothing
    }

    @Override
    public void onConnected(Bundle dataBundle) {
        AppLog.verbose(TAG, "running onConnected(bUpdatingLocation: " + updateLocationPending + ")");
        AppLog.debug(TAG, "mGoogleApiClient is " + (locationClient == null ? "null" : "not null" + locationClient.toString()));
        // The pending flag is consumed once, so the map is re-attached only on the first
        // connection after updateActivity set it.
        if (updateLocationPending && locationClient != null) {
            attachLocationMap();
            updateLocationPending = false;
        }
    }

    @Override
    public void onMoreOptionsCancelled(DialogFragment dialog) {
        AppLog.debug(TAG, "more options: dialog CANCEL");
        // nothing
    }

    @Override
    public void onPhotoSourceSelected(DialogFragment dialog, int selectedItem) {
        // Index 0 opens the camera and 1 the gallery; any other index does nothing.
        switch (selectedItem) {
            case 0: // Take Camera Shot
                openCamera();
                break;
            case 1: // Choose Existing Gallery Photo
                openGallery();
                break;
        }
    }

    @Override
    public void onTimeSet(DialogFragment dialog, int hourOfDay, int minute) {
        // Keeps the date from poopWhen and replaces only the hour and minute; for example 14:05 on
        // the stored day gives that day at 2:05 PM, with seconds unchanged.
        calendar.setTimeInMillis(poopWhen);
        calendar.set (Calendar.HOUR_OF_DAY, hourOfDay);
        calendar.set (Calendar.MINUTE, minute);

        AppLog.debug(TAG, "Poop TIME set: " + DateFormat.format("EEEE, MMMM dd yyyy h:mmaa", calendar.getTimeInMillis()));
        dateButton.setText(DateFormat.format("E, MMM dd, yyyy", calendar.getTimeInMillis()));
        timeButton.setText(DateFormat.format("h:mm aa", calendar.getTimeInMillis()));

        // The new time is stored in prefs, so a rebuild shows it.
        poopWhen = calendar.getTimeInMillis();
        prefsEditor.putLong("lWhen", poopWhen).commit();
    }

    @Override
    public void onDateSet(DialogFragment dialog, int year, int month, int day) {
        // Keeps the time of day and replaces year, month and day; month is zero-based as in
        // Calendar.
        calendar.setTimeInMillis(poopWhen);
        calendar.set (Calendar.YEAR, year);
        calendar.set (Calendar.MONTH, month);
        calendar.set (Calendar.DAY_OF_MONTH, day);

        AppLog.debug(TAG, "Poop DATE set: " + DateFormat.format("EEEE, MMMM dd yyyy h:mmaa", calendar.getTimeInMillis()));
        dateButton.setText(DateFormat.format("E, MMM dd, yyyy", calendar.getTimeInMillis()));
        timeButton.setText(DateFormat.format("h:mm aa", calendar.getTimeInMillis()));

        poopWhen = calendar.getTimeInMillis();
        prefsEditor.putLong("lWhen", poopWhen).commit();
    }

    @Override
    public void onOptionToggled(DialogFragment dialog, int which, boolean isChecked) {
        // Only logs; the dialog reports the final choices through onMoreOptionsAccepted.
        AppLog.debug(TAG, optionNames[which] + " selected: " + isChecked);
    }

    @Override
    public void onMoreOptionsAccepted(DialogFragment dialog, boolean[] selections) {
        // The parameter hides the field, so the three fixed flags are forced on in the dialog's
        // array before it is copied. The copy length is the field's 30 slots, so the incoming
        // array must have at least 30 entries or System.arraycopy throws.
        AppLog.debug(TAG, "more options: dialog ACCEPT");
        // find the required options and check them
        selections[0] = true; // Type ckbk
        selections[1] = true; // Amount ckbk
        selections[2] = true; // Date ckbk

        if(Build.VERSION.SDK_INT <= Build.VERSION_CODES.GINGERBREAD_MR1) { // no location on API 10 and below
            // Location is forced off on API 10 and below.
            selections[5] = false; // Location ckbk
        }
		// a.) setup array first
        System.arraycopy(selections, 0, this.selections, 0, this.selections.length);
		// b.) now save to prefs
        setAddedPrefs();
		// c.) now show the contents (core methods)
        updateActivity();
    }

    //
    // Handle Google Play Services connection problem
	//
    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {
        AppLog.verbose(TAG, "onConnectionFailed() called with " + "connectionResult = [" + (connectionResult == null ? "null" : connectionResult) + "]");
    }

    @Override
    public void onPostExecute(WorkerFragment.TaskResult resultPair, int eventID) {
        AppLog.debug(TAG, "ASYNC: onPostExecute(" + eventID + ")");
        // Every worker task result goes through showResults.
        showResults(resultPair, eventID);
    }

    // submits an analytics event when analytics are enabled
    public void submitAnalytics(int eventId) {
        // Analytics run only when iAnalytics is exactly 1; the result returns as task 906.
        boolean analyticsEnabled = (prefs.getInt("iAnalytics", 0) == 1);
        AppLog.info(TAG, "running ASYNCsubmitAnalytics(): eventId = [" + eventId + "]; analyticsEnabled = [" + analyticsEnabled + "]");

        if (analyticsEnabled) {
            WorkerFragment worker = (WorkerFragment) getSupportFragmentManager().findFragmentByTag("fragmentWorker");
            if (worker == null) {
                worker = new WorkerFragment();
                getSupportFragmentManager().beginTransaction().add(worker, "fragmentWorker").commit();
            }

            worker.executeAsyncTask(906, eventId);
        }
    }

    @Override
    public void onPreExecute(int entryMode) {
        // intentionally does nothing
    }

    @Override
    public void onCancelled(int entryMode) {
        // intentionally does nothing
    }

    @Override
    public void onPagerStarted() {
        // Posted so the move happens after the pager has its pages, without animation.
        poopTypePager.post(new Runnable() {
            public void run() {
                // show the selected poop type page
                poopTypePager.setCurrentItem(poopType, false);
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request code 0 is the camera and 1 the gallery. This callback comes before onResume,
        // whose updateActivity then shows the new photo.
        super.onActivityResult(requestCode, resultCode, data);
        switch(requestCode) {
            case 0: // resultCamera
                if (resultCode == RESULT_OK) {
                    photoAttached = true;

                    // The camera target path is read back from prefs, not the field, since the
                    // activity may have been recreated while the camera was open.
                    cameraPhotoPath = prefs.getString("sPhotoFileCache", "");
                    tempPhotoPath = cameraPhotoPath;
                    cameraPhotoPath = ""; // no longer needed
                    permPhotoPath = "";
                    prefsEditor.putString("sPhotoFileAbsolutePerm", permPhotoPath);
                    prefsEditor.putBoolean("bPhotoAttached", photoAttached);
                    prefsEditor.putString("sPhotoFileAbsoluteTemp", tempPhotoPath);
                    // The cached file now becomes the temporary photo and its camera-path key is
                    // removed.
                    prefsEditor.remove("sPhotoFileCache");
                    prefsEditor.commit();
                    // clear the saved bitmap
                    photoBitmap = null;
                    AppLog.debug(TAG, "onActivityResult.resultCamera: temp file is " + tempPhotoPath);
                } else {
                    // On cancel or failure the file the camera may have started is deleted and the
                    // camera path is cleared.
                    File cacheFile = new File(cameraPhotoPath);
                    if (cacheFile.exists()) cacheFile.delete();
                    cameraPhotoPath = "";
                    prefsEditor.remove("sPhotoFileCache").commit();
                }
                break;
            case 1: // resultGallery
                if (resultCode == RESULT_OK) {
                    final Uri uri = data.getData();
                    // The content Uri is resolved to a file path; a null path makes new File throw
                    // NullPointerException, which is caught below as an unreadable photo.
                    final String selection = AppUtils.getPathFromUri(getBaseContext(), uri);
                    AppLog.debug(TAG, "resultGallery: returning file: " + selection);
                    AppLog.debug(TAG, "resultGallery: returning file type: " + getBaseContext().getContentResolver().getType(uri));

                    try {
                        File selectedFile = new File(selection);
                        // A file without an image suffix is ignored without any message.
                        if (isImageFile(selectedFile)) {
                            File cacheFile = newCachePhotoFile();
                            // The gallery file is copied into the cache so it follows the same
                            // route as a camera photo: shown from the temporary path, then copied
                            // to permanent storage on save.
                            copyFile(selectedFile, cacheFile);
                            photoAttached = true;
                            tempPhotoPath = cacheFile.getAbsolutePath();
                            permPhotoPath = "";
                            prefsEditor.putString("sPhotoFileAbsolutePerm", permPhotoPath);
                            prefsEditor.putBoolean("bPhotoAttached", photoAttached);
                            prefsEditor.putString("sPhotoFileAbsoluteTemp", tempPhotoPath);
                            prefsEditor.commit();
                            // clear the saved bitmap
                            photoBitmap = null;
                            AppLog.debug(TAG, "onActivityResult.resultGallery: temp file is " + tempPhotoPath);
                        }
                    } catch (IOException e) {
                        MessageHelper.showWarning(activity_entry.this, resources.getString(R.string.error_copy_failed));
                    } catch (NullPointerException e) {
                        MessageHelper.showWarning(activity_entry.this, resources.getString(R.string.error_unreadable_photo));
                    }
                }
                break;
        }
    }

    @Override public void onBackPressed() {
        // Edit mode confirms only if isEntryModified finds a change; a new entry always asks
        // before leaving.
        AppLog.verbose(TAG, "onBackPressed() called with " + "iEntryMode=" + entryMode);
        switch(entryMode) {
            case EMODE_EDITEXISTING: // edit entry
                if (isEntryModified()) {
                    DialogFragment confirmEditDialog = new ConfirmExitEditDialog();
                    confirmEditDialog.show(getSupportFragmentManager(), "Dialog_ConfirmExitEditEntry");
                } else {
                    finish();
                }
                break;
            case EMODE_ADDNEW: // add new entry
                DialogFragment confirmNewDialog = new ConfirmExitNewDialog();
                confirmNewDialog.show(getSupportFragmentManager(), "Dialog_ConfirmExitNewEntry");
                break;
            default: finish(); break;
        }
    }

    // Handle onClick for the date button
    public void onClickButtonPoopDate(View v) {
        AppLog.debug(TAG, "running onClickButtonPoopDate()");
        // Opens the date dialog; the choice returns through onDateSet.
        startDateWizard();
    }

    //  Handle onClick for the time button
    public void onClickButtonPoopTime(View v) {
        AppLog.debug(TAG, "running onClickButtonPoopTime()");
        // Opens the time dialog; the choice returns through onTimeSet.
        startTimeWizard();
    }

    // lifecycle stuff
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Always call the superclass's implementation
        super.onCreate(savedInstanceState);

        // set up preferences before anything else
        setupPrefs();

        // Runs before the branches below, which rely on its views: getTypeAndVolumeFromSettings
        // may hide the pager container and the toolbar setups find the toolbar.
        setupUI();

        // A fresh start clears every added flag and working value, then picks the mode. No extras,
        // or extras whose poopID is missing or negative (read as -1), mean a new entry; a poopID
        // of 0 or more means editing that row. For example, poopID 42 leads to edit mode with the
        // loading toolbar, and onResume loads row 42.
        if (savedInstanceState == null) { // onCreate
            AppLog.debug(TAG, "running NEW onCreate()");
            // clear all added prefs on startup
            clearAddedPrefs();
            // clear all earlier settings from prefs new logs always start blank
            resetPrefs();
            // extract from bundle: optional poopID
            Bundle extras = getIntent().getExtras();
            if (extras == null) {
                entryMode = EMODE_ADDNEW; // addnew
                prefsEditor.putInt("iEntryMode", entryMode).commit();
                // Option flags must be stored before getTypeAndVolumeFromSettings and before
                // onResume's updateActivity reads them back.
                getShowByDefaultPrefs();
                getTypeAndVolumeFromSettings();
                setupEntryToolbar();
            } else {
                poopId = extras.getLong("poopID", -1);
                if (poopId > -1) {
                    entryMode = EMODE_EDITEXISTING; // editexisting
                    prefsEditor.putInt("iEntryMode", entryMode).commit();
                    setupLoadingToolbar(); // entrymode already determined by this point
                } else {
                    entryMode = EMODE_ADDNEW; // addnew; bad input
                    prefsEditor.putInt("iEntryMode", entryMode).commit();
                    // set show by default, set entry
                    getShowByDefaultPrefs();
                    getTypeAndVolumeFromSettings();
                    setupEntryToolbar();
                }
            }

        } else { // restore old UI
            AppLog.debug(TAG, "running OLD onCreate()");
            // On recreation the prefs still hold every field, so only the mode and the intent's id
            // are read; the toolbar is set straight to Done/Discard.
            entryMode = prefs.getInt("iEntryMode", EMODE_ADDNEW);
            // An entry that had not loaded yet is asked for again in onResume, by the intent's id.
            poopId = getIntent().getLongExtra("poopID", 0);
            setupEntryToolbar();
        }
        AppLog.debug(TAG, "entry mode: " + entryMode);
    }

    @Override
    public void onDestroy() {
        AppLog.debug(TAG, "running onDestroy()");
        // Disconnects a connected client and drops the reference; nothing else here releases it.
        if (locationClient != null) {
            if (locationClient.isConnected()) locationClient.disconnect();
        }
        locationClient = null;
        super.onDestroy();
    }

    @Override
    public void onPause() {
        super.onPause();
        AppLog.debug(TAG, "running onPause()");
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        // Runs between onStart and onResume, so the restored scroll offset is set before
        // onResume's updateActivity queues the scroll.
        AppLog.debug(TAG, "running onRestoreInstanceState(isEmpty(): " + savedInstanceState.isEmpty() + ")");
        // Always call the superclass so it can restore the view hierarchy
        super.onRestoreInstanceState(savedInstanceState);
        // Restore state members from saved instance
        scrollY = savedInstanceState.getInt("sViewY");
        AppLog.info(TAG, "onRestoreInstanceState sViewY: " + scrollY);
        photoBitmap = savedInstanceState.getParcelable("viewphoto");
    }

    @Override
    protected void onResume() {
        // Always call the superclass method first
        super.onResume();
        // A recreated edit whose id is already in prefs skips the reload and redraws straight from
        // prefs.
        AppLog.debug(TAG, "running onResume(bPoopLogged = " + poopLogged + ")");
        // In edit mode with no stored id (which resetPrefs sets to 0), the entry must be loaded
        // first. Task 53 then rebuilds the screen.
        if (entryMode == EMODE_EDITEXISTING && prefs.getLong("poopID", 0) < 1) {
            // The options control stays hidden until the loaded entry has been drawn.
            if (moreOptionsContainer != null) {
                moreOptionsContainer.setVisibility(View.GONE);
            }
            loadSinglePoop(poopId);
        } else {
            updateActivity();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle savedInstanceState) {
        AppLog.debug(TAG, "running onSaveInstanceState(isEmpty(): " + savedInstanceState.isEmpty() + ")");
        // The photo bitmap and the current scroll offset are saved; onRestoreInstanceState reads
        // both back.
        savedInstanceState.putParcelable("viewphoto", photoBitmap);
        // save the scrollY
        scrollY = (scrollView == null) ? 0 : scrollView.getScrollY();
        AppLog.info(TAG, "onSaveInstanceState: sViewY: " + scrollY);
        savedInstanceState.putInt("sViewY", scrollY);
        // save other elements
        super.onSaveInstanceState(savedInstanceState);
    }

    @Override
    public void onStart() {
        // On a first start the client is still null, so only a client built by an earlier
        // updateActivity is connected here.
        AppLog.debug(TAG, "running onStart()");
        AppLog.debug(TAG, "mGoogleApiClient is " + (locationClient == null ? "null" : "not null"));
        if (locationClient != null) {
            if (!locationConnecting) locationClient.connect();
        }
        super.onStart();
    }

	//
	// Attach location
	//
	public void onclickAttachLocation(View v) {
        // Shows the Play Services dialog if they are missing, otherwise tries to attach the map;
        // the card switches to its attached layout whenever the location flag is set, whether it
        // was set before or just now.
        AppLog.debug(TAG, "running onclickAttachLocation()");
        if (checkPlayServices(true)) attachLocationMap();
		if (locationAttached) {
            AppLog.debug(TAG, " onclickAttachLocation(): bLocationAttached: " + locationAttached);
			// remove initial (first run) button
			locationInitialButtonContainer.setVisibility(View.GONE);
			// change title to location attached
			locationTitleText.setText(R.string.select_location_title_attached);
			// show the map
			locationMapContainer.setVisibility(View.VISIBLE);
            // show clear/refresh buttons
            locationTitleButtonContainer.setVisibility(View.VISIBLE);
            locationTitleText.setClickable(false);
            locationTitleText.setFocusable(false);
		}
	}

	//
	// Show Dialog: Attach Photo options
	//
	public void onclickAttachPhoto(View v) {
        AppLog.debug(TAG, "running onclickAttachPhoto()");
		// Shows the secondary source list when a photo is already attached, otherwise the primary
		// one; the choice returns through onPhotoSourceSelected.
		photoSources = resources.getStringArray(R.array.attach_photo_sources_primary);
        // update the key values
		if (photoAttached) photoSources = resources.getStringArray(R.array.attach_photo_sources_secondary);
		// now pass the values to the dialog fragment...
		Bundle argsAttachPhoto = new Bundle();
        argsAttachPhoto.putStringArray("_attachPhotoSources", photoSources);
        DialogFragment attachPhotoDialog = new AttachPhotoDialog();
        attachPhotoDialog.setArguments(argsAttachPhoto);
        attachPhotoDialog.show(getSupportFragmentManager(), "Dialog_AttachPhoto");
	}

	//
	// Discard location
	//
	public void onclickClearLocation(View v) {
        // Clears the location in the field and in prefs, resets the card to its initial attach
        // layout and removes the map fragment found by tag.
        AppLog.debug(TAG, "running onclickClearLocation()");
        location = "";
        locationAttached = false;
        prefsEditor.putString("sLocation", location).commit();
        prefsEditor.putBoolean("bLocationAttached", locationAttached).commit();
        // hide the map
        locationMapContainer.setVisibility(View.GONE);
        // change title to default map title
        locationTitleText.setText(R.string.select_location_title_attach);
        // remove clear/refresh buttons
        locationTitleButtonContainer.setVisibility(View.GONE);
        // show the initial layout
        locationInitialButtonContainer.setVisibility(View.VISIBLE);
        locationTitleText.setClickable(true);
        locationTitleText.setFocusable(true);
        // begin transaction
        FragmentTransaction fragTrans = fragmentManager.beginTransaction();
        // find map fragment
        mapFragment = (LocationMapFragment)fragmentManager.findFragmentByTag("fragmentLocationMap");
        if (mapFragment != null) { // found by tag
            AppLog.debug(TAG, " onclickClearLocation(): retrieved fragmentLocationMap via TAG, removing");
            // remove map fragment
            fragTrans.remove(mapFragment);
            fragTrans.commit();
        }
        mapFragment = null;
        // hide the error layout
        RelativeLayout errorContainer = (RelativeLayout)locationCard.findViewById(R.id.poop_location_error_container);
        if (errorContainer != null) {
            errorContainer.setVisibility(View.GONE);
        }
    }

	//
	// Discard photo
	//
	public void onclickClearPhoto(View v) {
		//
		// DISCARD ALL EXISTING LINKS / PATHS
		//
        tempPhotoPath = "";
        // Both photo path keys end up empty and the photo flag false, so the next save carries no
        // photo path.
        permPhotoPath = "";
        photoAttached = false;
        prefsEditor.putBoolean("bPhotoAttached", photoAttached);
        prefsEditor.putString("sPhotoFileAbsolutePerm", tempPhotoPath);
        prefsEditor.putString("sPhotoFileAbsoluteTemp", permPhotoPath);
        prefsEditor.commit();
        // hide and clear the image view
        photoImageView.setVisibility(View.GONE);
		photoImageView.setImageDrawable(null);
        // hide the image container
        photoImageContainer.setVisibility(View.GONE);
		// change title to default photo title
		photoTitleText.setText(R.string.select_photo_title_attach);
        // remove clear/refresh buttons
        photoTitleButtonContainer.setVisibility(View.GONE);
        // show the initial layout
        photoInitialButtonContainer.setVisibility(View.VISIBLE);
        photoTitleText.setClickable(true);
        photoTitleText.setFocusable(true);
        // hide the error layout
        RelativeLayout errorContainer = (RelativeLayout)photoCard.findViewById(R.id.poop_photo_error_container);
        if (errorContainer != null) {
            errorContainer.setVisibility(View.GONE);
        }
		photoBitmap = null;
	}

	//
	// Refresh location
	// reload the map
	//
	public void onclickRefreshLocation(View v) {
        // Removes the current map and, by clearing the attached flag, makes attachLocationMap
        // fetch a fresh point from the provider.
        AppLog.debug(TAG, "running onclickRefreshLocation()");
        // begin transaction
        FragmentTransaction fragTrans = fragmentManager.beginTransaction();
        // find the map fragment
        mapFragment = (LocationMapFragment) fragmentManager.findFragmentByTag("fragmentLocationMap");
        if (mapFragment != null) {
            AppLog.debug(TAG, " running onclickRefreshLocation(): retrieved fragmentLocationMap via TAG, removing");
            fragTrans.remove(mapFragment).commit();
            // Runs the removal at once, so the cleanup call below and attachLocationMap's own
            // cleanup find no leftover map fragment.
            fragmentManager.executePendingTransactions();
        }
        mapFragment = null;
        cleanupFragment("fragmentLocationMap");
        // now reattach, asking the device again rather than reusing the stored location
        locationAttached = false;
        if (checkPlayServices(true)) attachLocationMap();
	}


	//
	// Handles tapping on "More Options" text view
	//
	public void onclickShowMoreOptions(View v) {
        // Opens the options dialog with the current flags; the accepted choices return through
        // onMoreOptionsAccepted, which rebuilds the cards.
        AppLog.debug(TAG, "running onclickShowMoreOptions()");
		// The scroll offset is captured so updateActivity can return to it after the options
		// change.
		scrollY = (scrollView == null) ? 0 : scrollView.getScrollY();
        // Flags are reloaded from prefs so the dialog starts from the stored choices.
        getAddedPrefs(); // get the added options from prefs
		Bundle argsMoreOptions = new Bundle();
        argsMoreOptions.putBooleanArray("_moSelections", selections);
        DialogFragment moreOptionsDialog = new MoreOptionsDialog();
        moreOptionsDialog.setArguments(argsMoreOptions);
        moreOptionsDialog.show(getSupportFragmentManager(), "Dialog_MoreOptions");
	}

	//
	// Handles tapping any of our color tiles
	//
	public void onlickRadioColorTile(View v) {
        // The tapped tile's tag is the colour value stored in sColor and shown in the card.
        RadioButton colorTile = (RadioButton) v;
        color = String.valueOf(colorTile.getTag());
        AppLog.debug(TAG, "running onlickRadioColorTile(" + color + ")");
        colorValueText.setText(String.format(resources.getString(R.string.select_color_value), color));
        // All tiles are unchecked before the tapped one is checked, so only one tile stays
        // checked.
        resetColorTiles();
        colorTile.setChecked(true);
        prefsEditor.putString("sColor", color).commit();
    }
}
