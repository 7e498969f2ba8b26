/*
 * Shows an overview screen of three cards: the most recent log entry, an expandable list of recent
 * entries, and a text block of totals. onResume asks the host Activity (through OverviewCallback)
 * for the record count and to start loading. Results come back through showResults, keyed by task
 * id, and each populate step reveals its card by swapping out a progress view. The feature card's
 * overflow button tag carries the current entry id, which both the card click and the popup menu
 * parse back. listState tracks whether the history list is expanded; it is saved in the instance
 * state and replayed once the history rows are rebuilt.
 */
package com.braterio.pooplog2;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.PopupMenu;
import android.text.Html;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;
import java.util.Map;

public class OverviewFragment extends Fragment {

	// no-op callback used while the fragment is not attached to an Activity
	private static OverviewCallback NO_OP_CALLBACK = new OverviewCallback() {
		public void onEdit(long rowID) {}
		public void onDelete(Boolean hasPhoto, long rowID) {}
		public void onShare(PoopLogEntry poopLogEntry) {}
		public void openItem(int position) {}
		public void showFullHistory() {}
		public void showPlaceholder() {}
		// Both pane queries answer false, so padding and row highlighting fall back to single-pane
		// behaviour while no Activity is attached.
		public boolean isDualPane() {
			return false;
		}
		public boolean isDualPaneDetailsDisplayed() {
			return false;
		}
		public void loadLastEntries(int count) {}
		public void loadMostRecentEntry() {}
		public void loadOverviewTotals() {}
		// A zero count sends onResume down the placeholder branch if it runs before a real
		// callback is set.
		public long getRecordCount() {
			return 0;
		};
	};

	private String logTag = "fragment_overview";

	/**
	 * Set only by populateMostRecentEntry and read by the share menu action, so it stays null
	 * until an entry has been displayed.
	 */
	private PoopLogEntry currentEntry;
    private LayoutInflater inflater;
	private Resources resources = null;

    /**
     * Loaded from resources in setupViews and indexed directly by an entry's type or volume, so
     * each array needs an element for every stored type and volume value.
     */
    private String[] poopTypes;
    private String[] poopVolumes;
    private String[] poopDescriptions;

    private RelativeLayout overviewContainer;
    
    private LinearLayout historyExpandable;
    private LinearLayout historyHeader;
    private LinearLayout historyChildren;
    private FrameLayout historyFrame;
    
    private LinearLayout totalsSubheader;
    private LinearLayout totalsCard;
    private FrameLayout totalsFrame;
    
    private LinearLayout featureCard;
    private FrameLayout featureFrame;

    private TextView featureTitle = null;
    private TextView poopTypeTitle = null;
    private TextView volumeTitle = null;
    private TextView descriptionText = null;
    private TextView historyHeaderTitle = null;
    private TextView totalsText = null;

    private ImageView overflowButton = null;
    private ImageView typeImage = null;
	private ImageView chevronImage = null;

	// these animation added at runtime
	private Animation slideUpAnimation;
	private Animation slideDownAnimation;
	private Animation fadeInAnimation;
	private Animation fadeOutAnimation;

    /**
     * Replaced by the ids of each feature-card result (task 56); element 0 is used as the shared
     * entry's position, and it stays 0 before any result arrives.
     */
    private long[] selectedIds = {0,0};

    OverviewCallback callback = NO_OP_CALLBACK;

	private String historySummary = "";
	int spareCount = 0;

	// 1 when the history list is expanded, 0 when collapsed
	int listState = 0;

	/**
	 * Indexed by entry type 0 to 7 for the feature card, in parallel with poopTypes; poopIcons
	 * below holds the smaller icons used on history rows, in the same order.
	 */
	private final Integer[] normalIcons = {
	    	R.drawable.p0np,
	    	R.drawable.p1np,
	    	R.drawable.p2np,
	    	R.drawable.p3np,
	    	R.drawable.p4np,
	    	R.drawable.p5np,
	    	R.drawable.p6np,
	    	R.drawable.p7np
		};

	private final Integer[] poopIcons = {
	    	R.drawable.p0icon,
	    	R.drawable.p1icon,
	    	R.drawable.p2icon,
	    	R.drawable.p3icon,
	    	R.drawable.p4icon,
	    	R.drawable.p5icon,
	    	R.drawable.p6icon,
	    	R.drawable.p7icon
		};

	// date formatters
	private SimpleDateFormat dayFormat = new SimpleDateFormat("dd", Locale.getDefault());
	/**
	 * Gives the abbreviated weekday name shown, upper-cased, on each history row.
	 */
	private SimpleDateFormat weekdayFormat = new SimpleDateFormat("E", Locale.getDefault());
	private SimpleDateFormat hourFormat = new SimpleDateFormat("HH", Locale.getDefault());
	private SimpleDateFormat hourFormat12 = new SimpleDateFormat("hh", Locale.getDefault());
	private SimpleDateFormat minuteFormat = new SimpleDateFormat("mm", Locale.getDefault());
	private SimpleDateFormat amPmFormat = new SimpleDateFormat("a", Locale.getDefault());

	/**
	 * An empty string means the displayed entry has no photo; populateMostRecentEntry resets it
	 * each time, so a previous entry's photo never leaks into the delete action.
	 */
	private String photoPath = "";

	/*
	 * Implemented by the host Activity to receive card actions from this fragment.
	 */
	public interface OverviewCallback {
		void showPlaceholder();
		void showFullHistory();
		void openItem(int position);
		void onShare(PoopLogEntry entry);
		void onDelete(Boolean hasPhoto, long rowID);
		void onEdit(long rowID);
		boolean isDualPane();
		boolean isDualPaneDetailsDisplayed();
		/**
		 * onResume calls this with 7; the comment on showResults maps task 55 to the history card
		 * these rows fill.
		 */
		void loadLastEntries(int count);
		void loadMostRecentEntry();
		void loadOverviewTotals();
		long getRecordCount();
	}


	/**
	 * Must run before the listeners in setupViews are attached, because those calls go to these
	 * Animation objects.
	 */
	private void setupAnimations() {
		fadeInAnimation = AnimationUtils.loadAnimation(getActivity(), R.anim.fade_in_slow);
        fadeOutAnimation = AnimationUtils.loadAnimation(getActivity(), R.anim.fade_out_fast);
        slideUpAnimation = AnimationUtils.loadAnimation(getActivity(), R.anim.slide_out_up);
        slideDownAnimation = AnimationUtils.loadAnimation(getActivity(), R.anim.slide_in_down);
	}

	// more setup
	private void setupViews(View v) {

		// Cached here; formatDuration, populateTotals, showResults and resizeOverviewPadding each
		// check it for null before use.
		resources = this.getActivity().getResources();
	    inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

	    // If resources were null the three label arrays stay null, and every later index into them
	    // would throw.
	    if (resources != null) {
		    poopTypes = resources.getStringArray(R.array.display_poop_types);
		    poopVolumes = resources.getStringArray(R.array.display_poop_volume);
		    poopDescriptions = resources.getStringArray(R.array.display_poop_descriptions);
	    }

	    // Called before the animation listeners below are set, since slideDownAnimation and
	    // slideUpAnimation would otherwise still be null.
	    setupAnimations();

	    // container holding cards
		overviewContainer = (RelativeLayout) v.findViewById(R.id.page_container_overview);
	    
		// Previous 7 Days expandable
		historyExpandable = (LinearLayout) v.findViewById(R.id.history_previous_faux_expandable);

		// Totals header and card
		totalsSubheader = (LinearLayout) v.findViewById(R.id.page_subheader_container_totals);
		totalsCard = (LinearLayout) v.findViewById(R.id.card_totals);

	    // Single feature card objects
		featureFrame = (FrameLayout) v.findViewById(R.id.frame_card_feature_single);
        featureCard = (LinearLayout) v.findViewById(R.id.card_feature_single);

        // hierarchy Frame > History Card > Expandable > Header
		historyFrame = (FrameLayout) v.findViewById(R.id.frame_history_previous_faux_expandable);
		historyHeader = (LinearLayout) v.findViewById(R.id.history_previous_faux_expandable_header);
		historyChildren = (LinearLayout) v.findViewById(R.id.history_previous_faux_expandable_children);

	    totalsFrame = (FrameLayout) v.findViewById(R.id.frame_totals);
	    
        // Single feature card objects
        featureTitle = (TextView) v.findViewById(R.id.card_feature_single_title_textview);
        overflowButton = (ImageView) v.findViewById(R.id.card_feature_single_title_button_overflow);
        poopTypeTitle = (TextView) v.findViewById(R.id.card_feature_single_poop_type_title_textview);
        volumeTitle = (TextView) v.findViewById(R.id.card_feature_single_poop_volume_title_textview);
        descriptionText = (TextView) v.findViewById(R.id.card_feature_single_poop_type_description_textview);
        typeImage = (ImageView) v.findViewById(R.id.card_feature_single_poop_type_imageview);

        // history card
		chevronImage = (ImageView) v.findViewById(R.id.history_header_row_chevron_imageview);
		historyHeaderTitle = (TextView) v.findViewById(R.id.history_header_row_title_textview);

        // totals card
		totalsText = (TextView) v.findViewById(R.id.totals1);

		// set click listeners
        overflowButton.setOnClickListener(overflowMenuListener);
        // The listener fields are final instance fields initialised at construction, so they
        // already exist when setupViews runs.
        historyHeader.setOnClickListener(headerClickListener);
        
        // set animation listeners
        slideDownAnimation.setAnimationListener(new Animation.AnimationListener() {
			// The children become visible when the slide-down starts, so the rows are seen sliding
			// in instead of appearing after the animation.
			public void onAnimationStart(Animation animation) {
				AppLog.info(logTag,"SLIDE DOWN ANIM STARING!");
				historyChildren.setVisibility(View.VISIBLE);
			}
            public void onAnimationRepeat(Animation animation) {}
			public void onAnimationEnd(Animation animation) {
				AppLog.info(logTag,"SLIDE DOWN ANIM DONE!");
			}
		});
        
        slideUpAnimation.setAnimationListener(new Animation.AnimationListener() {
			public void onAnimationStart(Animation animation) {
				AppLog.info(logTag,"SLIDE UP ANIM STARING!");
			}
            public void onAnimationRepeat(Animation animation) {}
			// Visibility drops to GONE only after the slide-up ends. headerClickListener decides
			// direction from this visibility, so a click during a slide-up still sees VISIBLE.
			public void onAnimationEnd(Animation animation) {
				AppLog.info(logTag,"SLIDE UP ANIM DONE!");
				historyChildren.setVisibility(View.GONE);
			}
		});
	}

	

	/**
	 * Picks the English ordinal suffix from the last digit, with 11 to 13 handled first: 21 gives
	 * tens 1 and "st", 22 gives "nd", 12 gives "th", 30 gives "th".
	 */
	private String getOrdinalSuffix(int value) {

		int tens = value % 10;
		String ordinalSuffix;
		
	    // Needed because 11, 12 and 13 end in 1, 2 and 3 yet take "th"; without this check 12
	    // would come out as "12nd".
	    if (value >= 11 && value <= 13)
	    	ordinalSuffix = "th";
	    else
	    
		    switch (tens) {
			    case 1:  ordinalSuffix="st";
			    break;
			    case 2:  ordinalSuffix="nd";
			    break;
			    case 3:  ordinalSuffix="rd";
			    break;
			    default: ordinalSuffix="th";
		    }
	    
		return ordinalSuffix;
	}
	
	/**
	 * Type 0 gets " of an ", every other type " of ". With volume v and type 0 the result is
	 * poopVolumes[v] + " of an " + poopTypes[0]. populateTotals builds its most-common line with
	 * the same article rule from resource strings.
	 */
	private String describeEntry(int type, int volume) {
		String articleString = type == 0 ? " of " + "an " : " of ";
		return poopVolumes[volume] + articleString + poopTypes[type];
	}
	
	/**
	 * Turns a millisecond span into a label of weeks, days, hours and minutes using
	 * DateDiffUtil.breakDown, then trims it to the two largest meaningful units.
	 */
	private String formatDuration (long duration) {
		
		String result = null;
		
		if (resources != null && duration >= 0) {
					
			String inMinutesDisplay = "";
			String inHoursDisplay = "";
			String inDaysDisplay = "";
			String inWeeksDisplay = "";
			
			// unit names, capitalised
			String minutePlural = resources.getString(R.string.minute);
			// Upper-cases the first character of each unit name; substring(0,1) requires every
			// unit resource string to be non-empty.
			minutePlural = minutePlural.substring(0,1).toUpperCase() + minutePlural.substring(1);
			String minutesPlural = resources.getString(R.string.minutes);
			minutesPlural = minutesPlural.substring(0,1).toUpperCase() + minutesPlural.substring(1);
			String hourPlural = resources.getString(R.string.hour);
			hourPlural = hourPlural.substring(0,1).toUpperCase() + hourPlural.substring(1);
			String hoursPlural = resources.getString(R.string.hours);
			hoursPlural = hoursPlural.substring(0,1).toUpperCase() + hoursPlural.substring(1);
			String dayPlural = resources.getString(R.string.day);
			dayPlural = dayPlural.substring(0,1).toUpperCase() + dayPlural.substring(1);
			String daysPlural = resources.getString(R.string.days);
			daysPlural = daysPlural.substring(0,1).toUpperCase() + daysPlural.substring(1);
			String weekPlural = resources.getString(R.string.week);
			weekPlural = weekPlural.substring(0,1).toUpperCase() + weekPlural.substring(1);
			String weeksPlural = resources.getString(R.string.weeks);
			weeksPlural = weeksPlural.substring(0,1).toUpperCase() + weeksPlural.substring(1);
			String lessThanOneMinutePlural = resources.getString(R.string.less_than_one_min);
			lessThanOneMinutePlural = lessThanOneMinutePlural.substring(0,1).toUpperCase() + lessThanOneMinutePlural.substring(1);
			
			// process the result array returned from DateDiffUtil.breakDown()
			long[] parts = DateDiffUtil.breakDown(duration);

			// Indices 0 to 3 of the breakdown are read as whole weeks, days, hours and minutes;
			// index 6 is compared against one minute in milliseconds further down.
			long inWeeks = parts[0];
			long inDays = parts[1];
			long inHours = parts[2];
			long inMinutes = parts[3];
			
			// weeks units
			if (inWeeks == 1)
				inWeeksDisplay = inWeeks + " " + weekPlural + " ";
			else if (inWeeks > 1) {
				// Exactly 1 takes the singular unit and 0 leaves the part empty, so zero units
				// never appear; the same pattern repeats for days, hours and minutes.
				inWeeksDisplay = inWeeks + " " + weeksPlural + " ";
			}
			
			// days units
			if (inDays == 1)
				inDaysDisplay = inDays + " " + dayPlural + " ";
			else if (inDays > 1) {
				inDaysDisplay = inDays + " " + daysPlural + " ";
			}
			
			// hours units
			if (inHours == 1)
				inHoursDisplay = inHours + " " + hourPlural + " ";
			else if (inHours > 1) {
				inHoursDisplay = inHours + " " + hoursPlural + " ";
			}
			
			// minutes units
			if (inMinutes == 1)
				inMinutesDisplay = inMinutes + " " + minutePlural;
			else if (inMinutes > 1) {
				inMinutesDisplay = inMinutes + " " + minutesPlural;
			}
			
			// Default result is every non-empty part in order. For example 0 weeks, 1 day, 3 hours
			// and 20 minutes gives "1 Day 3 Hours 20 Minutes" with the capitalised unit strings.
			// When all four counts are 0 and no override below applies, the result is an empty
			// string.
			result = inWeeksDisplay + inDaysDisplay + inHoursDisplay + inMinutesDisplay;
			
			// durations under one minute (but above zero) get the "less than one minute" text
			if (parts[6] < DateUtils.MINUTE_IN_MILLIS && parts[6] > 0)
				result = lessThanOneMinutePlural;
			// weeks: show only weeks and days
			else if (inWeeks >= 1)
				result = inWeeksDisplay + inDaysDisplay;
			// two or more days: show only days and hours
			else if (inWeeks == 0 && inDays >= 2)
				result = inDaysDisplay + inHoursDisplay;
				
		}	
		
		// Returns null when resources are not yet loaded or the duration is negative. Otherwise
		// the overrides above decide: 1 week 2 days 4 hours gives "1 Week 2 Days ", 3 days 5 hours
		// 10 minutes gives "3 Days 5 Hours ", and 1 day 5 hours 10 minutes keeps all three parts.
		return result;
	}

	/**
	 * Each card frame is expected to hold a progress view at child 0 and the card at child 1; the
	 * frame needs at least two children. INVISIBLE, not GONE, keeps the progress view's space in
	 * the layout.
	 */
	private void showSecondChild(FrameLayout fl) {
		if (fl != null) {

			// reveal card under progressbar
			fl.getChildAt(1).setVisibility(View.VISIBLE);

			// hide progressbar containing card
			fl.getChildAt(0).setVisibility(View.INVISIBLE);
		}
	}

    // MAIN feature card
    private void populateMostRecentEntry(PoopLogEntry entry) {
    	// A null entry leaves the card untouched, so its progress view stays visible.
    	AppLog.debug(logTag, "running populateMostRecentEntry(PoopLogEntry is "+ (entry== null?"null":"not null")+")");
    	
    	if (entry != null) {
    		if (featureFrame != null) {
				long nowMillis = Calendar.getInstance().getTimeInMillis();
				// Relative time from the entry's timestamp to now, at one-second granularity with
				// abbreviated units, then title-cased for the card heading.
				CharSequence relativeTime = DateUtils.getRelativeTimeSpanString(entry.getWhen(), nowMillis, DateUtils.SECOND_IN_MILLIS, DateUtils.FORMAT_ABBREV_ALL);
		        featureTitle.setText(TextCaseUtil.toTitleCase(relativeTime.toString(), null));
		        // The same type index selects the title, description and icon, so all three arrays
		        // must line up by type.
		        poopTypeTitle.setText(poopTypes[entry.getType()]);
		        volumeTitle.setText(poopVolumes[entry.getVolume()]);
		        descriptionText.setText(poopDescriptions[entry.getType()]);
		        typeImage.setImageResource(normalIcons[entry.getType()]);
				photoPath = "";
		        if (entry.getPhotopath() != null && entry.getPhotopath().length() > 0) {
			        // The overflow menu's delete action reports a non-empty photo path as hasPhoto.
			        photoPath = entry.getPhotopath();
		        }
				// The entry id is stored as the button's tag. The card click below and
				// overflowMenuListener both read it back with toString and Integer.parseInt, so
				// the id must fit in an int.
				overflowButton.setTag(entry.getId());
		        currentEntry = entry;

				// listener to handle a click on the single feature card directly
				featureCard.setOnClickListener(new View.OnClickListener() {
					// Replaced on every population. The padding is saved and restored because
					// setting a background drawable can replace the view's padding with the
					// drawable's own.
					@Override
					public void onClick(View view) {

						// save existing padding FROM
						int[] origPadding = new int[]{ featureCard.getPaddingLeft(),
								featureCard.getPaddingTop(),
								featureCard.getPaddingRight(),
								featureCard.getPaddingBottom()};

						// swap in spiffed sheet TO
						featureCard.setBackgroundResource(R.drawable.shape_cardbg_spiffed);

						// restore the padding of the old grey cardbg so we don't get an offset
						featureCard.setPadding(origPadding[0],origPadding[1],origPadding[2],origPadding[3]);

						// An empty tag string skips opening; the card still keeps the highlighted
						// background set just above.
						String idString = overflowButton.getTag().toString();
						if (idString.length() > 0) {

							// Clears any highlighted history row first, so the feature card is the
							// only item that looks selected.
							clearActivatedRows();
							int id = Integer.parseInt(idString);
							callback.openItem(id);
						}
					}

				});


				// show the card under progressbar
				showSecondChild(featureFrame);
        	}
        }
    }
    
    /**
     * Builds one HTML string, using <b> for counts and <br /> for line breaks, and shows it
     * through Html.fromHtml. A null totals or unset resources leaves the text unchanged, though
     * showResults still reveals the card.
     */
    private void populateTotals(Totals totals) {
    	if (totals != null && resources != null) {
    		if (totalsFrame != null) {
    			
    	        // Initial capacity only; the builder grows if the text gets longer.
    	        StringBuilder builder = new StringBuilder(1000);
    	        
    	        // total entries
    	        builder.append(
	    	        String.format(
	    	        		resources.getQuantityString(
	    	        				R.plurals.total_n_entries, totals.getNumberOfEntries()), 
        	        				"<b>"+totals.getNumberOfEntries()+"</b>"));    	        
    	        // The quantity string picks its plural form from the raw count, while the bold
    	        // markup is passed as the format argument.
    	        builder.append("<br />");
    	        
    	        // multiples
    	        if (totals.getNumberOfEntries() > 2 && totals.getMultiEntryDayCount() > 1) {

    	        	// Shown only with more than 2 entries and more than 1 day that has several
    	        	// entries; with exactly 2 entries this line is always skipped.
    	        	builder.append(
        	        			String.format(
    	        					resources.getString(R.string.total_multientry_days), 
    	        						"<b>"+totals.getMultiEntryDayCount()+"</b>"));
        	        builder.append("<br />");
    	        }
    	        
    	        // time of day
    	        builder.append("<br />");    	        
    	        // The format argument is the bold count followed by the part-of-day label, for
    	        // example "<b>3</b> " plus the morning string; the plural form is chosen by the
    	        // same count.
    	        builder.append(
	    			String.format(
	    					resources.getQuantityString(
				    				R.plurals.n_entries, totals.getMorningEntriesCount()), 
			        				"<b>"+totals.getMorningEntriesCount()+"</b> "+ resources.getString(R.string.morning)+" "));
    	        builder.append("<br />");
        	    builder.append(
	    			String.format(
	    					resources.getQuantityString(
				    				R.plurals.n_entries, totals.getAfternoonEntriesCount()), 
			        				"<b>"+totals.getAfternoonEntriesCount()+"</b> "+ resources.getString(R.string.afternoon)+" "));
    	        builder.append("<br />");
    	        builder.append(
	    	        String.format(
	    	        		resources.getQuantityString(
	    	        				R.plurals.n_entries, totals.getNightEntriesCount()), 
        	        				"<b>"+totals.getNightEntriesCount()+"</b> "+ resources.getString(R.string.night)+" "));
    	        builder.append("<br /><br />");
    	        
    	        // described common
    	        builder.append(resources.getString(R.string.total_most_common));    	        
    	        builder.append("<br />");
    	        // The most-common volume and type are used as array indexes, so they must be valid
    	        // label positions.
    	        builder.append(poopVolumes[totals.getMostCommonVolume()]);
    	        builder.append(" " + resources.getString(R.string.of) + " ");
    	        if (totals.getMostCommonType() == 0)
    	        	builder.append(resources.getString(R.string.an) + " ");
    	        // Type 0 is preceded by the article and shown without a description; any other
    	        // type gets ", " and its description appended.
    	        builder.append(poopTypes[totals.getMostCommonType()]);
    	        if (totals.getMostCommonType() != 0) 
    	        	builder.append(", " + poopDescriptions[totals.getMostCommonType()]);
    	        builder.append("<br /><br />");

    	        // last 7 days
    	        if (totals.getNumberOfEntries7Days() > 0) {
        	        // Omitted when there are no entries in the last 7 days. Here the count is
        	        // passed as a plain int, not wrapped in bold markup.
        	        builder.append(resources.getString(R.string.total_last_7_days));
        	        builder.append("<br />"); 
        	        
        	        builder.append(
        	        		String.format(
        	        				resources.getQuantityString(
		        	        				R.plurals.n_entries, totals.getNumberOfEntries7Days()), 
		        	        				totals.getNumberOfEntries7Days()));

        	        builder.append(", " + resources.getString(R.string.mostly) + " ");
        	        builder.append(poopTypes[totals.getMostCommonType7Days()]);
        	        builder.append("<br /><br />");
    	        }
    	        
    	        // previous 7 days
    	        if (totals.getNumberOfEntries14Days() > 0) {
    	        	
        	        // Uses the 14-day count and 14-day most-common type under the previous-7-days
        	        // heading.
        	        builder.append(resources.getString(R.string.total_previous_7_days));
        	        builder.append("<br />"); 

        	        builder.append(
    	        		String.format(
    	        				resources.getQuantityString(
	        	        				R.plurals.n_entries, totals.getNumberOfEntries14Days()), 
	        	        				totals.getNumberOfEntries14Days()));

        	        builder.append(", " + resources.getString(R.string.mostly) + " ");
        	        builder.append(poopTypes[totals.getMostCommonType14Days()]);
        	        builder.append("<br /><br />");
    	        }
    	        
    	        // times between entries
    	        if (totals.getLongestTimeBetweenEntries() > 0) {

        	        // The whole time-between section depends on the longest gap being positive;
        	        // each gap is formatted by formatDuration.
        	        builder.append(resources.getString(R.string.total_time_between_entries));
        	        builder.append("<br />"); 
        	        
        	        builder.append(
        	        		String.format(
        	        				resources.getString(R.string.total_shortest_time_between), 
        	        				formatDuration(totals.getShortestTimeBetweenEntries())));
        	        builder.append("<br />");

        	        // When shortest and longest are equal, for example both 3 hours, only the
        	        // shortest line is written.
        	        if (totals.getShortestTimeBetweenEntries() != totals.getLongestTimeBetweenEntries()) {
	        	        builder.append(
	    	        			String.format(
	    	        					resources.getString(R.string.total_longest_time_between), 
	    	        					formatDuration(totals.getLongestTimeBetweenEntries())));
	    	        	builder.append("<br />");
        	        }
        	        // The average line is written only for a positive average.
        	        if (totals.getAverageTimeBetweenEntries() > 0 ) {
	        	        builder.append(
	        	        		String.format(
	        	        				resources.getString(R.string.total_average_time_between),
	        	        				formatDuration(totals.getAverageTimeBetweenEntries())));
		    	        builder.append("<br />");
        	        }
    	        
    	        	// Blank line that closes the time-between section.
    	        	builder.append("<br />");
    	        }
    	        
    	        // stats for all entries
    	        Map<String, Integer> map = totals.getMapTotals();
    	        // Only keys with a positive count are listed, in the map's own iteration order, as
    	        // "key (count)" joined by ", ".
    	        if (map.size() > 0) {
    	        	builder.append("<b>"+resources.getString(R.string.poopsummary_options_title)+"</b>");
    	        	builder.append(": ");
    	        	
    	        	for (Map.Entry<String, Integer> entry : map.entrySet()) {
    	        		if (entry.getValue() > 0) {
    	        			builder.append(entry.getKey() + " (" + entry.getValue() + ")");
    	        			builder.append(", ");
    	        		}
    	        	}
    	        	
    	        	// delete last ", "
    	        	if (builder.length() > 2)
    	        		builder.delete(builder.length()-2, builder.length());
    	        	
    	        }
    	        
    	        // set the display text
    	        totalsText.setText(Html.fromHtml(builder.toString()));
    		}
    	}
    }
    
    
    /**
     * Toggles the history list. Direction is decided by the children's current visibility, not by
     * listState, and listState is then set to match the new direction.
     */
    public final View.OnClickListener headerClickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {

    		AppLog.debug(logTag, "iListState BEFORE:"+listState);
    		
    		if (historyChildren.getVisibility() == View.GONE) {
    			AppLog.info(logTag,"listenerLogHeaderClick SLIDING OUT!!");
    			// The children become VISIBLE from the slide-down listener's onAnimationStart, not
    			// here.
    			historyChildren.setAnimation(slideDownAnimation);
    			slideDownAnimation.startNow();

    			chevronImage.setImageResource(R.drawable.collapse_arrow_material_darkgrey);
    			historyChildren.startAnimation(slideDownAnimation);
				// Recorded at once so onSaveInstanceState keeps the expanded state even if the
				// animation is interrupted.
				listState = 1;
				
    		} else {
    			AppLog.info(logTag,"listenerLogHeaderClick SLIDING IN!!");
				historyChildren.setAnimation(slideUpAnimation);
    			slideUpAnimation.start();
    			
    			chevronImage.setImageResource(R.drawable.expand_arrow_material_darkgrey);
    			historyChildren.startAnimation(slideUpAnimation);
				// Collapsed state, reset at once; the children only turn GONE when the slide-up
				// ends.
				listState = 0;

    		}

    		AppLog.debug(logTag, "iListState AFTER :"+listState);

    	}
    };
    
    // overflow menu listener
    public final View.OnClickListener overflowMenuListener = new View.OnClickListener() {

		@Override
		public void onClick(final View v) {
    		// The popup is anchored to the tapped overflow button, which is also where the entry
    		// id tag is read from below.
    		PopupMenu menu = new PopupMenu(getActivity(), v);
    		menu.inflate(R.menu.overflow_menu_details);

    		// Reads the id that populateMostRecentEntry stored as the tag. The menu only works
    		// after an entry has been shown.
    		final int resultID = Integer.parseInt(v.getTag().toString());
    		
			menu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
				@Override
				public boolean onMenuItemClick(MenuItem item) {
					switch (item.getItemId()) {
						case R.id.action_share:
							// Stamps the shared entry with position selectedIds[0] from the latest
							// feature result before handing it to the host.
							currentEntry.setPosition(selectedIds[0]);
							callback.onShare(currentEntry);
							return true;
						case R.id.action_edit:
							callback.onEdit(resultID);
							return true;
						case R.id.action_delete:
							// hasPhoto is true exactly when populateMostRecentEntry found a
							// non-empty photo path for this entry.
							callback.onDelete(photoPath.length() > 0, resultID);
							return true;
						case R.id.action_details:

							callback.openItem(resultID);
							// Unlike a direct card click, which sets the highlighted background,
							// opening details from the menu puts back the plain background.
							resetFeatureCard();

							// remove highlight from the history rows
							clearActivatedRows();
							return true;
					}
					// Returning false leaves unhandled menu items to other handlers.
					return false;
				}
			});
    		menu.show();    		
		}
    };

	/**
	 * Restores the plain card background, undoing the highlighted one set by a card click; padding
	 * is preserved as in that click handler.
	 */
	public void resetFeatureCard() {

		if (featureCard != null) {

			// save existing padding FROM
			int[] origPadding = new int[]{ featureCard.getPaddingLeft(),
					featureCard.getPaddingTop(),
					featureCard.getPaddingRight(),
					featureCard.getPaddingBottom()};

			// swap in plain sheet TO
			featureCard.setBackgroundResource(R.drawable.shape_cardbg);

			// restore the padding of the shape so we don't get an offset
			featureCard.setPadding(origPadding[0],origPadding[1],origPadding[2],origPadding[3]);
		}
	}

    /*
     * res = task result
     * taskId = 55 for the history card, 56 for the feature card, 57 for the totals card
     */
    public void showResults(WorkerFragment.TaskResult res, int taskId) {
    	
    	// Dispatches on taskId. A null result does nothing at all; an unknown id changes no card,
    	// but the padding is still refreshed at the end.
    	AppLog.debug(logTag, "running showResults(TASK ID: "+taskId+")");
    	
    	AppLog.debug(logTag, "resultPair null? "+(res == null?"true":"false"));
    	
    	if (res != null) {

			switch (taskId) {

				case 56:

					// The id array is replaced even when latestEntry is null and the card stays
					// unchanged.
					populateMostRecentEntry(res.latestEntry);
					selectedIds = res.ids;
					break;

				case 57:

					Totals totals = res.entryStats;

					AppLog.debug(logTag, "totals null? " + (totals == null ? "true" : "false"));
					// The totals card is revealed even if totals is null, showing whatever text it
					// already held.
					populateTotals(totals);
					showSecondChild(totalsFrame);
					break;

				case 55:

					ArrayList<LogRecord> parents = res.entries;

					AppLog.debug(logTag, "parents null? " + (parents == null ? "true" : "false"));

					// Only the first LogRecord is read; its getEntryCount() is used as the row
					// count, so it must not exceed getEntries().size() or get(i) throws. An empty
					// list throws here too, because get(0) runs before any size check.
					if (parents != null && parents.get(0) != null && historyFrame != null) {

						AppLog.debug(logTag, "parents " + parents.toString());

						if (resources != null) {
							// The entry count both picks the plural form and fills the number in
							// the heading.
							historySummary = resources.getQuantityString(R.plurals.history_previous_n_entries, parents.get(0).getEntryCount(), parents.get(0).getEntryCount());
							historyHeaderTitle.setText(historySummary);
						}

						// Clears rows from any earlier result, so a repeated task 55 rebuilds the
						// list instead of appending duplicates.
						if (historyChildren.getChildCount() > 0)
							historyChildren.removeViews(0, historyChildren.getChildCount());

						// Loops over entries 0 to entryCount-1. With an entryCount of 0, no rows are
						// added, but the card is still shown.
						for (int i = 0; i <= parents.get(0).getEntryCount() - 1; i++) {

							// get single record
							final PeriodRecord period = parents.get(0).getEntries().get(i);

							View row = inflater.inflate(R.layout.row_history_single3, historyChildren, false);

							// find all views used in the layout
							TextView dayOfMonth = (TextView) row.findViewById(R.id.history_single_row_date_number_textview);
							TextView dayOfMonthSuffix = (TextView) row.findViewById(R.id.history_single_row_date_number_suffix_textview);
							TextView dayOfWeek = (TextView) row.findViewById(R.id.history_single_row_date_dayofweek_textview);
							ImageView poopIcon = (ImageView) row.findViewById(R.id.history_single_row_poop_icon);
							TextView description = (TextView) row.findViewById(R.id.history_single_row_description_textview);

							// fill views from local variables and methods
							int dayNumber = Integer.parseInt(dayFormat.format(period.getWhen()));
							long uid = period.getWhen();
							dayOfMonth.setText(String.valueOf(dayNumber));
							dayOfMonthSuffix.setText(Html.fromHtml("<sup>" + getOrdinalSuffix(dayNumber) + "</sup>"));        // 3rd
							dayOfWeek.setText(weekdayFormat.format(uid).toString().toUpperCase());        // Thu
							// Indexed by type into the eight small icons, which must cover every
							// type value.
							poopIcon.setImageResource(poopIcons[period.getType()]);    // fill image icon
							description.setText(describeEntry(period.getType(), period.getVolume()));
							// The row's click handler parses this tag back with Integer.parseInt,
							// so getId() must fit in an int. The tag is read as a position,
							// not as a time.
							dayOfMonth.setTag(period.getId());

							// configures the view
							row.setVisibility(View.VISIBLE);
							// Each row gets fresh MATCH_PARENT params in both directions.
							row.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

							// set a click listener for the child rows
							row.setOnClickListener(rowClickListener);

							// this will serve as our history card "row"
							historyChildren.addView(row);
						}

						// add footer
						if (parents.get(0).getEntryCount() > 2) {

							// A "show entire history" footer is added only with more than 2 rows,
							// for example 3 entries; it has its own listener.
							View footerRow = inflater.inflate(R.layout.row_history_single_show_entire_history, historyChildren, false);
							TextView showAll = (TextView) footerRow.findViewById(R.id.show_entire_history);
							showAll.setText(Html.fromHtml(resources.getString(R.string.show_entire_history)));
							footerRow.setVisibility(View.VISIBLE);
							footerRow.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
							footerRow.setOnClickListener(showAllListener);

							historyChildren.addView(footerRow);
						}

						// rows are built - show the card and hide the progress bar
						showSecondChild(historyFrame);

						AppLog.debug(logTag, "iListState:"+listState+";"+historyChildren.getVisibility());

						// Replays an expanded state, for example one restored from the bundle
						// after recreation. performClick runs headerClickListener, which slides
						// the list open while the children are GONE.
						if (listState == 1 && historyChildren.getVisibility() == View.GONE) {
							historyHeader.performClick();
						}

					} else {

						// With no history data, or a missing first record, the whole history frame
						// is hidden.
						if (historyFrame != null)
							historyFrame.setVisibility(View.GONE);

					}
					break;

				default:
					break;
			}


			/*
			 * set the side padding based on portrait / dual pane
			 */
			refreshOverviewPadding();
		}
    }

    // click on a history row
    public final View.OnClickListener rowClickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View view) {

			// Reads the position stored on the row's date view. An empty tag skips the row
			// entirely, so nothing opens and nothing is highlighted.
			View dateTextView = view.findViewById(R.id.history_single_row_date_number_textview);
			String dateTag = dateTextView.getTag().toString();
			
			// if DateRangeDividerHeader, tag will be empty
			if (dateTag.length() > 0) {

				// Integer.parseInt throws if the stored id does not fit in an int or is not
				// numeric.
				int position = Integer.parseInt(dateTag);
				callback.openItem(position);
				
				// Row highlighting happens only in dual-pane mode. The activated state exists only
				// from Honeycomb on.
				if (callback.isDualPane()) {
					
					// Single-pane mode opens the item but changes no highlight.
					AppLog.info(logTag,"isDual() and trying to select id: "+ dateTag);

					resetFeatureCard();

					// remove highlight from the history rows
					clearActivatedRows();

					// highlight the clicked row on 3.0 or higher
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
						// Marks the tapped row after all others were cleared, so at most one row
						// shows as activated.
						view.setActivated(true);
					}
				} 

			}
			
		}
	};
    
    // footer row: show the full history
    public final View.OnClickListener showAllListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {		

			// The footer row does nothing itself; the host decides how to show the full history.
			callback.showFullHistory();
		}
    };

    // this lets you clear the current activated row(s) if a new one is being chosen 
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
	public void clearActivatedRows() {

		// we only ever clear the portion that holds our rows
		if (historyChildren != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			// Walks every child of the history container, footer included; clearing a view that
			// was never activated has no effect.
			for (int i = 0; i < historyChildren.getChildCount(); i++) {
				historyChildren.getChildAt(i).setActivated(false);
			}
		}
	}


	/**
	 * Passes pad as false, so the chosen padding depends only on whether the host reports the
	 * dual-pane details as shown.
	 */
	public void refreshOverviewPadding() {

		resizeOverviewPadding(false);
	}


	/**
	 * Sets the side padding of the overview container; pad forces the dual-pane padding.
	 *
	 * @param pad
	 */
	public void resizeOverviewPadding(boolean pad) {

		if (resources != null && overviewContainer != null) {

			Resources myResources = getActivity().getResources();
			float scale = myResources.getDisplayMetrics().density;
			float px = 0.5f;
			float scale2 = scale + px;

			// getDimension returns pixels as a float, and the int cast truncates, so for example
			// 16.7 becomes 16.
			int defaultSide = (int) resources.getDimension(R.dimen.CardContainerPortraitPaddingSides);
			int defaultSideDualPane = (int) resources.getDimension(R.dimen.CardContainerPortraitPaddingSidesDualPane);

			// Either the host showing details or pad being true selects the dual-pane sides. In
			// both cases the top padding is kept and the bottom is forced to 0.
			if (callback.isDualPaneDetailsDisplayed() || pad) {
				// dual pane padding
				overviewContainer.setPadding(defaultSideDualPane, overviewContainer.getPaddingTop(), defaultSideDualPane, 0);

				AppLog.debug(logTag, "resizeOverviewPadding(defaultSideDualPane: "+defaultSideDualPane+"dp from " + resources.getDimension(R.dimen.CardContainerPortraitPaddingSidesDualPane) + ")");
			} else {

				// single pane padding
				overviewContainer.setPadding(defaultSide, overviewContainer.getPaddingTop(), defaultSide, 0);

				AppLog.debug(logTag, "resizeOverviewPadding(defaultSide:"+defaultSide+"dp from "+resources.getDimension(R.dimen.CardContainerPortraitPaddingSides)+")");
			}
		}
	}


	@Override
	public void onAttach(Activity activity) {

		super.onAttach(activity);
		AppLog.debug(logTag, "running onAttach()");

		try {
			// The host Activity must implement OverviewCallback; from here on every card action
			// and load request goes to it.
			callback = (OverviewCallback) activity;
		} catch (ClassCastException e) {
			// Rethrown with the Activity's name so a host that does not implement the interface
			// fails clearly at attach time.
			throw new ClassCastException(activity.toString() + " must implement overview_Callback callback functions");
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		AppLog.debug(logTag, "running onCreateView()");
		// attachToRoot is false because the fragment manager adds the returned view to the
		// container itself.
		View v = inflater.inflate(R.layout.fragment_overview, container, false);

		// Views, label arrays and listeners are set up before anything else can touch them, since
		// showResults and onResume assume they exist.
		setupViews(v);

		if (savedInstanceState != null) {
			AppLog.debug(logTag, "restoring savedInstanceState..");
			AppLog.debug(logTag, "iListState:" + listState);
			// Restores the expanded flag only; the rows themselves are rebuilt later, when the
			// next history result reaches showResults.
			listState = savedInstanceState.getInt("listviewState", listState);
		}

		return v;
	}

	@Override
	public void onDetach() {
		super.onDetach();
		AppLog.debug(logTag, "running onDetach()");
		// Swapping in the no-op callback means listener or lifecycle calls after detach reach
		// empty methods instead of a stale Activity.
		callback = NO_OP_CALLBACK;
	}

	@Override
	public void onResume() {
		super.onResume();
		AppLog.debug(logTag, "running onResume()");
		AppLog.debug(logTag, "iListState:" + listState);

		// Padding is recomputed on every resume because the host's pane state can change while the
		// fragment is stopped.
		refreshOverviewPadding();

		long recordCount = callback.getRecordCount();

		// The record count: with entries the newest one is loaded; with more than one the
		// previous 7 and the totals cards are loaded too; with none the empty state is shown.
		if (recordCount > 0) {
			// newest entry
			callback.loadMostRecentEntry();

			if (recordCount > 1) {
				// History and totals are requested only when there are at least two records; a
				// single record shows just the feature card.
				callback.loadLastEntries(7);
				callback.loadOverviewTotals();

				if (historyFrame != null)
					historyFrame.setVisibility(View.VISIBLE);
				if (totalsSubheader != null)
					totalsSubheader.setVisibility(View.VISIBLE);
				if (totalsFrame != null)
					totalsFrame.setVisibility(View.VISIBLE);
			} else {
				// With exactly one record the history card, totals subheader and totals card are
				// all hidden.
				if (historyFrame != null)
					historyFrame.setVisibility(View.GONE);
				if (totalsSubheader != null)
					totalsSubheader.setVisibility(View.GONE);
				if (totalsFrame != null)
					totalsFrame.setVisibility(View.GONE);
			}
		} else {

			// With zero records no load is requested; the host shows its placeholder instead.
			callback.showPlaceholder();
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		// The "listviewState" key must match the key read back in onCreateView.
		super.onSaveInstanceState(outState);

		AppLog.debug(logTag, "running onSaveInstanceState(iListState: "+listState+")");

		// save listview state
		outState.putInt("listviewState", listState);
	}

	@Override
	public void onStart() {
		AppLog.debug(logTag, "running onStart()");
		super.onStart();
	}

	@Override
	public void onStop() {
		AppLog.debug(logTag, "running onStop()");
		super.onStop();
	}
}
