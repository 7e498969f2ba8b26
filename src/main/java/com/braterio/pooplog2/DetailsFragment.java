/*
 * Shows one log entry as a card: a header with the entry's position out of the total, a formatted
 * date title, the type, volume and description with a face image, and then optional rows that
 * appear only when the entry holds a value. The hosting activity supplies a Callback when the
 * fragment attaches, and it is swapped back to a do-nothing callback on detach, so calls made
 * while detached have no effect. A load goes through loadPoop and displayPoop, which may ask the
 * host to reset its list padding. The result comes back through showResults, which stores the
 * entry, fills the views with setEntry and hides the progress bar. onCreateView must run findViews
 * before any fill, and the id, pager position, entry and counts pass through the instance-state
 * bundle so they survive re-creation.
 */
package com.braterio.pooplog2;

import android.app.Activity;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TableRow;
import android.widget.TextView;

import com.mikhaellopez.circularimageview.CircularImageView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.text.SimpleDateFormat;
import java.util.Locale;

/**
 * A fragment showing the details of a single poop log entry.
 */

public class DetailsFragment extends Fragment {
	/**
	 * Tag passed to AppLog for this fragment's debug and warning messages.
	 */
	private final static String	LOG_TAG		= "fragment_details";

	private View							rootView;
	/**
	 * Cached by findViews from the activity; updateCardPadding reads its dimensions through this
	 * field, so findViews must have run first.
	 */
	private Resources				 resources;
	/**
	 * Set to INVISIBLE while the progress bar shows, and its side padding is rewritten by
	 * updateCardPadding.
	 */
	private LinearLayout		 cardContainer;
	private ProgressBar			 progressBar;
	private ScrollView			 scrollRoot;

	/** - card details areas - */
	private TextView				 pageHeaderTitle;
	private TextView				 titleView									= null;
	private TextView				 poopTypeTitleView					= null;
	private TextView				 poopVolumeTitleView				= null;
	private TextView				 poopTypeDescriptionView		= null;
	private TextView				 noteTitleView							= null;
	private TextView				 noteValueView							= null;
	private ImageView				 poopTypeImage							= null;
	/**
	 * setEntry casts child 1 to CircularImageView and child 2 to AdjustableImageView, so the
	 * layout must keep the children in that order.
	 */
	private TableRow				 photoRow;
	/**
	 * setEntry expects child 1 to be a CircularImageView and child 2 a TextView.
	 */
	private TableRow				 locationRow;
	/**
	 * Child 1 must be a RelativeLayout holding the color name TextView at index 0 and the tile
	 * AdjustableImageView at index 1.
	 */
	private TableRow				 colorRow;
	/**
	 * Each value row from here down must have its value TextView at child index 1, because
	 * setEntry casts getChildAt(1) directly.
	 */
	private TableRow				 bloodRow;
	private TableRow				 mucusRow;
	private TableRow				 urgencyRow;
	private TableRow				 accidentRow;
	private TableRow				 evacuationRow;
	private TableRow				 painRow;
	private TableRow				 priorDiscomfortRow;
	private TableRow				 medicationRow;
	private TableRow				 headacheRow;
	private TableRow				 nauseaRow;
	private TableRow				 feverRow;
	private TableRow				 backacheRow;
	private TableRow				 crampsRow;
	private TableRow				 cornRow;

	/** - end card details areas - */

	/** string values */
	private String[]				 poopTypes;
	/**
	 * Loaded in findViews; poopTypes and poopDescriptions are indexed by the entry's type, and
	 * poopVolumes by its volume.
	 */
	private String[]				 poopVolumes;
	private String[]				 poopDescriptions;
	private String[]				 poopColors;
	/**
	 * Parallel to poopColors: the same index gives the name fragment used to build a drawable
	 * resource name for the color tile.
	 */
	private String[]				 poopColorFilenames;
	/**
	 * Index 0 is shown for a false evacuation value and index 1 for true.
	 */
	private String[]				 evacuationValues;
	/**
	 * urgencyValues and painValues are indexed by the entry's level, and length minus one is shown
	 * as the top of the scale.
	 */
	private String[]				 urgencyValues;
	private String[]				 painValues;
	/**
	 * Cached once so the many yes/no rows do not look the strings up on every fill.
	 */
	private String 					 valueYes;
	private String 					 valueNo;
	private String 					 valueNone;
	private String 					 unknownValue;
	/** Callback used while the fragment is not attached to an activity.
	 * 
	 * Initialized to a no_op detailscallback */
	private static Callback		 noOpCallback				= new Callback() {
		@Override
		public boolean isDualPane() {
			// Returning false keeps displayPoop from clearing or preparing data while no activity
			// is attached.
			return false;
		}

		@Override
		public void resetOverviewPadding() {}

		@Override
		public void resetHistoryListPadding() {}

		@Override
		public void loadEntry(final long id) {}

		@Override
		public void onShare(PoopLogEntry currentEntry) {}

		@Override
		public void onDelete(Boolean hasPhoto, long poop_Id) {}

		@Override
		public void onPhotoClicked(String externalStoragePath) {}

		@Override
		public void onLocationClicked(String location) {}

		@Override
		public void onEdit(long poop_Id) {}

		@Override
		public void onContainerIdSet(int id) {}

		@Override
		public boolean isDualPaneDetailsDisplayed() {
			return false;
		}

		@Override
		public int getDetailFrameId() {
			// A generated resource id is never -1, so while detached updateCardPadding always
			// takes the single-pane branch.
			return -1;
		}

		@Override
		public boolean isHistoryVisible() {
			return false;
		}

		@Override
		public boolean isOverviewVisible() {
			return false;
		}
	};

	/** The fragment's current callback object. */
	Callback								 callback						= noOpCallback;

	/**
	 * Formatted with the first two elements of the ids array as long arguments, and the result is
	 * rendered through Html.fromHtml, so the string may contain markup.
	 */
	String							 headerTitleFormat;

	/**
	 * Replaced as a whole by the array from the task result; element 0 becomes the entry's
	 * position when sharing, and elements 0 and 1 feed the header format.
	 */
	private long[]					 positionAndCount		= { 0, 0 };
	/**
	 * Null until showResults receives an entry or a saved state restores one.
	 */
	private PoopLogEntry		 currentEntry					= null;
	/**
	 * Zero means no entry has been chosen, and onResume returns early in that case; showResults
	 * narrows the entry's long id to int here.
	 */
	private int					 poopId							= 0;
	private int					 pagerPosition			= 0;
	/** whether the shown entry has a photo */
	private boolean				 hasPhoto						= false;
	/** store the bitmap of the photo for onSaveInstanceState */
	private Bitmap					 photoBitmap				= null;

	/** poop type images, indexed by poop type */
	private final Integer[] poopFaceDrawables = {
			R.drawable.p0np,
			R.drawable.p1np,
			R.drawable.p2np,
			R.drawable.p3np,
			R.drawable.p4np,
			R.drawable.p5np,
			R.drawable.p6np,
			R.drawable.p7np,
	};

	/**
	 * setEntry depends on these indices: 0 gives weekday and month, 1 the day of month, 2 the
	 * 12-hour time and 3 the AM/PM marker; the locale is fixed when the fragment is constructed.
	 */
	private SimpleDateFormat[]	dateFormats	= new SimpleDateFormat[] {
		new SimpleDateFormat("EEE MMM", Locale.getDefault()),
		new SimpleDateFormat("dd", Locale.getDefault()),
		new SimpleDateFormat("h:mm", Locale.getDefault()),
		new SimpleDateFormat("a", Locale.getDefault())
	};

	/**
	 * Implemented by the hosting activity and cast in onAttach. isDualPane gates the
	 * padding resets in displayPoop, and getDetailFrameId decides the padding branch in
	 * updateCardPadding.
	 */
	public interface Callback {
		boolean isDualPane();

		void resetOverviewPadding();

		void resetHistoryListPadding();

		/**
		 * Asks the host to load the entry with this id.
		 */
		void loadEntry(long id);

		void onShare(PoopLogEntry currentEntry);

		void onDelete(Boolean hasPhoto, long poop_Id);

		void onPhotoClicked(String externalStoragePath);

		void onLocationClicked(String locationString);

		void onEdit(long poop_Id);

		/**
		 * Callback reporting the id of the container holding this fragment.
		 */
		void onContainerIdSet(int containerId);

		boolean isDualPaneDetailsDisplayed();

		int getDetailFrameId();

		boolean isHistoryVisible();

		boolean isOverviewVisible();
	}

	/** Mandatory empty constructor for the fragment manager to instantiate the
	 * fragment (e.g. upon screen orientation changes). */
	public DetailsFragment() {}

	/**
	 * Must run once on the freshly inflated view before setEntry, because it caches both the views
	 * and the string arrays. It ends by showing the progress bar, so the unfilled card stays
	 * hidden, and it returns the same view it was given.
	 */
	private View findViews(View view) {
		// getActivity() is non-null here only because this is called from onCreateView while the
		// fragment is attached.
		resources = getActivity().getResources();
		
		if (resources != null) {
			headerTitleFormat = resources.getString(R.string.details_header_title);
			poopTypes = resources.getStringArray(R.array.display_poop_types);
			poopVolumes = resources.getStringArray(R.array.display_poop_volume);
			poopDescriptions = resources.getStringArray(R.array.display_poop_descriptions);
			poopColors = resources.getStringArray(R.array.poop_colors);
			poopColorFilenames = resources.getStringArray(R.array.poop_colors_filenames);
			evacuationValues = resources.getStringArray(R.array.poop_details_evacuation_values);
			urgencyValues = resources.getStringArray(R.array.poop_urgency);
			painValues = resources.getStringArray(R.array.poop_pain_details);

			//cache common values
			valueYes = resources.getString(R.string.value_yes);
			valueNo = resources.getString(R.string.value_no);
			valueNone = resources.getString(R.string.value_none);
			unknownValue = resources.getString(R.string.unknown);
		}

		//root layout
		scrollRoot = (ScrollView ) view.findViewById(R.id.sv_fragment_details_root);
		
		//containers
		cardContainer = (LinearLayout) view.findViewById(R.id.card_container_details);
		progressBar = (ProgressBar) view.findViewById(R.id.async_progress);
		
		//header
		pageHeaderTitle = (TextView) view.findViewById(R.id.page_header_title_details); //main title
		
		//title
		titleView = (TextView) view.findViewById(R.id.card_feature_single_title_textview); //head date
		
		//primary shared features
		poopTypeTitleView = (TextView) view.findViewById(R.id.card_feature_single_poop_type_title_textview);
		poopVolumeTitleView = (TextView) view.findViewById(R.id.card_feature_single_poop_volume_title_textview);
		poopTypeDescriptionView = (TextView) view.findViewById(R.id.card_feature_single_poop_type_description_textview);
		poopTypeImage = (ImageView) view.findViewById(R.id.card_feature_single_poop_type_imageview);
		
		//note 
		noteTitleView = (TextView) view.findViewById(R.id.card_feature_tablerow_content_note_title);
		noteValueView = (TextView) view.findViewById(R.id.card_feature_tablerow_content_note_value);
		
		//details features
		photoRow = (TableRow) view.findViewById(R.id.details_tablerow_photo);
		locationRow = (TableRow) view.findViewById(R.id.details_tablerow_location);
		colorRow = (TableRow) view.findViewById(R.id.details_tablerow_color);
		bloodRow = (TableRow) view.findViewById(R.id.details_tablerow_blood);
		mucusRow = (TableRow) view.findViewById(R.id.details_tablerow_mucus);
		urgencyRow = (TableRow) view.findViewById(R.id.details_tablerow_urgency);
		accidentRow = (TableRow) view.findViewById(R.id.details_tablerow_accident);
		evacuationRow = (TableRow) view.findViewById(R.id.details_tablerow_evacuation);
		painRow = (TableRow) view.findViewById(R.id.details_tablerow_pain);
		priorDiscomfortRow = (TableRow) view.findViewById(R.id.details_tablerow_prior_discomfort);
		medicationRow = (TableRow) view.findViewById(R.id.details_tablerow_medication);
		headacheRow = (TableRow) view.findViewById(R.id.details_tablerow_headache);
		nauseaRow = (TableRow) view.findViewById(R.id.details_tablerow_nausea);
		feverRow = (TableRow) view.findViewById(R.id.details_tablerow_fever);
		backacheRow = (TableRow) view.findViewById(R.id.details_tablerow_backache);
		crampsRow = (TableRow) view.findViewById(R.id.details_tablerow_cramps);
		cornRow = (TableRow) view.findViewById(R.id.details_tablerow_corn);
		
		// Keeps the template card hidden until showResults fills it and calls hideProgress.
		showProgress();
		return view;
	}

	/**
	 * Does nothing for a null entry. Otherwise the entry's type must be 0 to 7 (the face array has
	 * eight entries) and within the type and description arrays, its volume, urgency and pain must
	 * be within their arrays, and the ids array needs at least two elements, or an
	 * ArrayIndexOutOfBoundsException is thrown.
	 */
	private void setEntry(PoopLogEntry entry, long[] iPoopCountAndPosition) {
		if (entry != null) {
			pageHeaderTitle.setText(Html.fromHtml(String.format(headerTitleFormat, iPoopCountAndPosition[0], iPoopCountAndPosition[1])));

			//build up nice title
			int nDay = Integer.parseInt(dateFormats[1].format(entry.getWhen()));
			// Example for 3:05 PM on Tuesday, March 3 in an English locale: the day pattern gives
			// "03", which parseInt turns into 3; sDay is "Tue Mar", sTime "3:05" and sAMPM "p".
			// The title then reads "Tue Mar 3" with a small superscript suffix, three non-breaking
			// spaces, and "3:05p".
			String sDay = dateFormats[0].format(entry.getWhen());
			String sDaySuffix = "<small><small><sup>" + AppUtils.ordinalSuffix(nDay) + "</sup></small></small>";
			String sTime = dateFormats[2].format(entry.getWhen());
			// Only the first letter of the marker is kept and lowercased, so "PM" becomes "p".
			String sAMPM = dateFormats[3].format(entry.getWhen()).substring(0, 1).toLowerCase();
			titleView.setText(Html.fromHtml(sDay + " " + nDay + sDaySuffix + "&nbsp;&nbsp;&nbsp;" + sTime + sAMPM));

			// The type indexes the type names, the descriptions and the face drawables alike, so
			// all three must stay the same length and in the same order.
			poopTypeTitleView.setText(poopTypes[entry.getType()]);
			poopVolumeTitleView.setText(poopVolumes[entry.getVolume()]);
			poopTypeDescriptionView.setText(poopDescriptions[entry.getType()]);
			if (poopTypeImage.getId() != poopFaceDrawables[entry.getType()]) {
			}
			poopTypeImage.setImageResource(poopFaceDrawables[entry.getType()]);

			// check if we need to display the optional content areas:
			// ****************************
			if ((entry.getNote() != null) && (entry.getNote().trim().length() > 0)) {
				noteValueView.setText(entry.getNote());
				noteTitleView.setVisibility(View.VISIBLE);
				noteValueView.setVisibility(View.VISIBLE);
			} else {
				// A null, empty or whitespace-only note hides both views; the value is reset so
				// that a previous entry's note is not left in the reused view.
				noteValueView.setText(R.string.templatetext);
				noteTitleView.setVisibility(View.GONE);
				noteValueView.setVisibility(View.GONE);
			}
			///////////////////////////////////
			
			///////////photo//////////////
			if (entry.getPhotopath() != null) {
				// Both candidate views are fetched up front; the API level check below decides
				// which one shows, and the other is set to GONE.
				final CircularImageView photoImageViewIcs = ((CircularImageView) photoRow.getChildAt(1));
				final AdjustableImageView photoImageViewDonut = ((AdjustableImageView) photoRow.getChildAt(2));
				final String photoPath = entry.getPhotopath();

				final ImageLoader imageLoader = ImageLoader.getInstance();
				// RGB_565 uses two bytes per pixel instead of the four of ARGB_8888, and
				// EXACTLY_STRETCHED scales the decoded image to the size of the target view.
				final DisplayImageOptions options = new DisplayImageOptions.Builder()
					.showImageOnLoading(R.drawable.poop_placeholder)
					.showImageOnFail(R.drawable.poop_placeholder)
					.cacheInMemory(true)
					.cacheOnDisk(true)
					.resetViewBeforeLoading(false)
					.considerExifParams(false)
					.bitmapConfig(Bitmap.Config.RGB_565)
					.imageScaleType(ImageScaleType.EXACTLY_STRETCHED)
					.build();
				// API 11 and up gets the circular view; older versions get the
				// AdjustableImageView, and exactly one of the two is visible afterwards.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
					// honeycomb and up: circular photo view
					 imageLoader.displayImage("file://" + photoPath, photoImageViewIcs, options);

					photoImageViewIcs.setClickable(true);
					photoImageViewIcs.setFocusable(true);
					photoImageViewIcs.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(final View v) {
							callback.onPhotoClicked(photoPath);
						}

					});
					final float scale = resources.getDisplayMetrics().density + 0.5F;
					photoImageViewIcs.setVisibility(View.VISIBLE);
					photoImageViewDonut.setVisibility(View.GONE);
				} else {

					imageLoader.displayImage("file://" + photoPath, photoImageViewDonut, options);

					photoImageViewDonut.setClickable(true);
					photoImageViewDonut.setFocusable(true);
					photoImageViewDonut.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(final View v) {
							callback.onPhotoClicked(photoPath);
						}

					});
					photoImageViewDonut.setVisibility(View.VISIBLE);
					photoImageViewIcs.setVisibility(View.GONE);
				}

				photoRow.setVisibility(View.VISIBLE);
				// showResults clears this flag before calling setEntry, so it ends up true only
				// when the shown entry has a photo path; onDelete receives it.
				hasPhoto = true;
			} else {
				photoRow.setVisibility(View.GONE);
			}
			////////////end photo/////////////////
			
			//location
			if (entry.getGpsalt() != null) {
				final String location = entry.getGpsalt();
				// The location must contain ", ", because coordinates[1] is read next. For
				// example, "51.5, -0.12" splits into "51.5" and "-0.12"; both are longer than one
				// character, so the map view is set up.
				final String[] coordinates = location.split(", ");

				if ((coordinates[0].length() > 1) && (coordinates[1].length() > 1)) {

					final CircularImageView imageIcs = ((CircularImageView) locationRow.getChildAt(1));
					final TextView textViewDonut = ((TextView) locationRow.getChildAt(2));

					// On API 11 and up the map image is the click target; below that, the TextView
					// shows the yes string and takes the click instead.
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
						imageIcs.setImageResource(R.drawable.photo_map);
						imageIcs.setClickable(true);
						imageIcs.setFocusable(true);
						imageIcs.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(final View v) {
								// The host receives the whole original location string, not the
								// split parts.
								callback.onLocationClicked(location);
							}
						});
						final float scale = resources.getDisplayMetrics().density + 0.5F;
					} else {

						textViewDonut.setText(valueYes);
						textViewDonut.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(final View v) {
							  callback.onLocationClicked(location);
							}
						});
						
						imageIcs.setVisibility(View.GONE);
						textViewDonut.setVisibility(View.VISIBLE);
					}

				}

				// The row becomes visible for any non-null location, even when the coordinate
				// check skipped setting up its views.
				locationRow.setVisibility(View.VISIBLE);
			} else {
				locationRow.setVisibility(View.GONE);
			}
			
			/////color///////////
			if (entry.getColor() != null) {
				RelativeLayout colorViewContainer = (RelativeLayout) colorRow.getChildAt(1);
				TextView textViewColor = (TextView) colorViewContainer.getChildAt(0);
				AdjustableImageView imageViewColorTile = (AdjustableImageView) colorViewContainer.getChildAt(1);

				// The color's name text is always shown, and a matching tile image is added below
				// only when a drawable resource exists.
				colorViewContainer.setVisibility(View.VISIBLE);
				textViewColor.setText(entry.getColor());
				imageViewColorTile.setVisibility(View.GONE);
				//convert color to the right tile; nothing is shown for an unknown color
				for (int i = 0; i < poopColors.length; i++) {
					// The match ignores case, and the break means the first match in poopColors
					// wins.
					if (entry.getColor().equalsIgnoreCase(poopColors[i])) {
						// If the filename entry at the matching index is "x", the name looked up
						// is "color_tile_x_normal".
						final String sColorFNameNormal = "color_tile_" + poopColorFilenames[i] + "_normal";
						int imgResrcId = getActivity().getResources().getIdentifier(sColorFNameNormal, "drawable", getActivity()
								.getPackageName());
						// getIdentifier returns 0 when no drawable has that name, so a missing
						// tile leaves the image view hidden.
						if (imgResrcId > 0) {
							imageViewColorTile.setImageResource(imgResrcId);
							imageViewColorTile.setVisibility(View.VISIBLE);
							final int height = imageViewColorTile.getHeight();
							if (height > 0) {
							}
						}
						break;
					}
				}
				colorRow.setVisibility(View.VISIBLE);
			} else {
				colorRow.setVisibility(View.GONE);
			}
			
			//blood
			if (entry.getBlood() != null) {
				((TextView) bloodRow.getChildAt(1)).setText(entry.getBlood() ? valueYes : valueNone);
				// For these Boolean rows a null value means nothing was recorded and hides the
				// row. A false value shows the none string here and for mucus and medication,
				// while the other yes/no rows show the no string.
				bloodRow.setVisibility(View.VISIBLE);
			} else {
				bloodRow.setVisibility(View.GONE);
			}
			
			//mucus
			if (entry.getMucus() != null) {
				((TextView) mucusRow.getChildAt(1)).setText(entry.getMucus() ? valueYes : valueNone);
				mucusRow.setVisibility(View.VISIBLE);
			} else {
				mucusRow.setVisibility(View.GONE);
			}
			
			//urgency
			if ((entry.getUrgency() != null) && (entry.getUrgency() > -1)) {
				((TextView) urgencyRow.getChildAt(1)).setText(urgencyValues[entry.getUrgency()] + " (" + entry.getUrgency() + "/"
						+ (urgencyValues.length - 1) + ")");
				// Example: with five urgency strings and an urgency of 2, the text is the third
				// string followed by " (2/4)"; a value of -1, like null, hides the row.
				urgencyRow.setVisibility(View.VISIBLE);
			} else {
				urgencyRow.setVisibility(View.GONE);
			}
			
			//accident
			if (entry.getAccident() != null) {
				((TextView)accidentRow.getChildAt(1)).setText(entry.getAccident() ? valueYes : valueNo);
				accidentRow.setVisibility(View.VISIBLE);
			} else {
				accidentRow.setVisibility(View.GONE);
			}
			
			//evacuation
			if (entry.getEvacuation() != null) {
				((TextView) evacuationRow.getChildAt(1)).setText(entry.getEvacuation() ? evacuationValues[1]: evacuationValues[0]);
				// False shows evacuationValues[0] and true shows evacuationValues[1], so the array
				// needs at least two entries.
				evacuationRow.setVisibility(View.VISIBLE);
			} else {
				evacuationRow.setVisibility(View.GONE);
			}
			
			//pain
			if ((entry.getPain() != null)  && (entry.getPain() > -1)) {
				((TextView) painRow.getChildAt(1)).setText(painValues[entry.getPain()] + " (" + entry.getPain() + "/" + (painValues.length - 1) + ")");
				// Built the same way as urgency, with painValues supplying both the label and the
				// maximum.
				painRow.setVisibility(View.VISIBLE);
			} else {
				painRow.setVisibility(View.GONE);
			}
			
			//prior discomfort
			if (entry.getPriorDiscomfort() != null) {
				((TextView) priorDiscomfortRow.getChildAt(1)).setText(entry.getPriorDiscomfort() ? valueYes : valueNo);
				priorDiscomfortRow.setVisibility(View.VISIBLE);
			} else {
				priorDiscomfortRow.setVisibility(View.GONE);
			}
			
			//medication
			if (entry.getMedication() != null) {
				((TextView) medicationRow.getChildAt(1)).setText(entry.getMedication() ? valueYes : valueNone);
				// Like blood and mucus, false shows the none string rather than no.
				medicationRow.setVisibility(View.VISIBLE);
			} else {
				medicationRow.setVisibility(View.GONE);
			}
			
			//headache
			if (entry.getHeadache() != null) {
				((TextView) headacheRow.getChildAt(1)).setText(entry.getHeadache() ? valueYes : valueNo);
				headacheRow.setVisibility(View.VISIBLE);
			} else {
				headacheRow.setVisibility(View.GONE);
			}
			
			//nausea
			if (entry.getNausea() != null ) {
				((TextView) nauseaRow.getChildAt(1)).setText(entry.getNausea() ? valueYes : valueNo);
				nauseaRow.setVisibility(View.VISIBLE);
			} else {
				nauseaRow.setVisibility(View.GONE);
			}
			
			//fever
			if (entry.getFever() != null) {
				((TextView) feverRow.getChildAt(1)).setText(entry.getFever() ? valueYes : valueNo);
				feverRow.setVisibility(View.VISIBLE);
			} else {
				feverRow.setVisibility(View.GONE);
			}
			
			//backache
			if (entry.getBackache() != null) {
				((TextView) backacheRow.getChildAt(1)).setText(entry.getBackache() ? valueYes : valueNo);
				backacheRow.setVisibility(View.VISIBLE);
			} else {
				backacheRow.setVisibility(View.GONE);
			}
			
			//cramps
			if (entry.getCramps() != null) {
				((TextView) crampsRow.getChildAt(1)).setText(entry.getCramps() ? valueYes : valueNo);
				crampsRow.setVisibility(View.VISIBLE);
			} else {
				crampsRow.setVisibility(View.GONE);
			}
			
			//corn
			if (entry.getCorn() != null) {
				((TextView) cornRow.getChildAt(1)).setText(entry.getCorn() ? valueYes : valueNo);
				cornRow.setVisibility(View.VISIBLE);
			} else {
				// Each row's visibility is set on every fill, in either branch, so rows from a
				// previously shown entry never stay visible.
				cornRow.setVisibility(View.GONE);
			}

		}
	}

	/**
	 * updates the side padding of the card container for dual pane or single
	 * pane layouts
	 */
	private void updateCardPadding() {

		// Does nothing while detached, because getActivity() is null then.
		if ((getActivity() != null) && (getActivity().getResources() != null)
				&& (getActivity().getResources().getDisplayMetrics() != null)) {
			float scale = getActivity().getResources().getDisplayMetrics().density + 0.5F;
			// getDimension returns pixels for the current density, and the int cast drops the
			// fraction.
			final int cardContainerPortraitPaddingSides = (int) resources
					.getDimension(R.dimen.CardContainerPortraitPaddingSides);
			final int cardContainerPortraitPaddingSidesDualPane = (int) resources
					.getDimension(R.dimen.CardContainerPortraitPaddingSidesDualPane);
			final int cardContainerPortraitPaddingTop = (int) resources
					.getDimension(R.dimen.CardContainerPortraitPaddingTop);
			final int cardContainerPortraitPaddingBottom = (int) resources
					.getDimension(R.dimen.CardContainerPortraitPaddingBottom);
			//padding changes for dual pane or single pane
			callback.isDualPaneDetailsDisplayed();
			boolean isHistoryVisible = callback.isHistoryVisible();
			boolean isOverviewVisible = callback.isOverviewVisible();
			final int fragmentRootId = callback.getDetailFrameId();
			// The dual-pane case is recognised only by the host reporting the detail frame's id.
			// It gets no left padding and the dual-pane padding on the right; every other id,
			// including -1 from the no-op callback, gets equal side padding. Top and bottom
			// padding are always left as they are.
			if ((fragmentRootId == R.id.detail_frame)) {

				// dual pane
				if (cardContainer != null) {

					//no padding on the left, dual pane padding on the right
					cardContainer.setPadding(0, cardContainer.getPaddingTop(), cardContainerPortraitPaddingSidesDualPane,
							cardContainer.getPaddingBottom());
				}
			} else { // a regular single pane setup
				if (cardContainer != null) {
					cardContainer.setPadding(cardContainerPortraitPaddingSides, cardContainer.getPaddingTop(),
							cardContainerPortraitPaddingSides, cardContainer.getPaddingBottom());
				}
			}
		}
	}

	/**
	 * The pager position is set from the arguments or the saved state in onCreateView and saved
	 * again in onSaveInstanceState.
	 */
	public int getPagerPosition() {
		return pagerPosition;
	}

	public void setPagerPosition(final int iPagerPosition) {
		this.pagerPosition = iPagerPosition;
	}

	/** Loads the details of a poop entry.
	 * 
	 * @param incomingID
	 *          the id of the poop entry to load. */
	public void loadPoop(final int incomingID, final boolean reset) {
		// With reset, the new id replaces poopId and the photo state is cleared; without reset,
		// incomingID is ignored and the current poopId is shown again.
		if (reset) {
			this.photoBitmap = null;
			this.poopId = incomingID;
			this.pagerPosition = this.getPagerPosition();
			this.hasPhoto = false;
		}
		// displayPoop runs first, so the padding is reset before the host is asked to load the
		// id through loadEntry, as a long.
		displayPoop(poopId);
		callback.loadEntry(poopId);
	}

	/**
	 * Receives the result of the worker's load and is the only place that stores currentEntry and
	 * positionAndCount outside a state restore.
	 */
	public void showResults(WorkerFragment.TaskResult taskResult, final int totalEntries) {
		AppLog.debug(LOG_TAG, "running showResults():" + taskResult);
		// A null result changes nothing, and the progress state stays as it was.
		if (taskResult != null) {
			PoopLogEntry entry = taskResult.entry;
			long[] iPoopCountAndPosition = taskResult.ids;
			// The views are filled only when both the entry and its ids are present; otherwise
			// only the padding and the progress bar are updated.
			if ((entry != null) && (iPoopCountAndPosition != null)) {
				// Cleared before setEntry so the flag reflects only the entry about to be shown.
				hasPhoto = false;
				// The long id is narrowed to int, so ids above Integer.MAX_VALUE would wrap.
				poopId = (int) entry.getId().longValue();
				currentEntry = entry;
				positionAndCount = iPoopCountAndPosition;
				setEntry(entry, iPoopCountAndPosition);
			}
			updateCardPadding();
			hideProgress();
		}
	}

	/** Hides the card container and shows the progress bar. */
	public void showProgress() {
		// The null check covers calls made before findViews has cached the views. INVISIBLE rather
		// than GONE keeps the card's space in the layout.
		if ((cardContainer != null) && (progressBar != null)) {
			cardContainer.setVisibility(View.INVISIBLE);
			progressBar.setVisibility(View.VISIBLE);
		}
	}

	/** Shows a Poop entry and asks the callback to reload its data if needed.
	 * 
	 * @param poopEntryId
	 *          the id of the poop entry to load. */
	public void displayPoop(final int poopEntryId) {
		// Progress is shown and hidden within this same call, so the card stays visible. The host
		// is then asked, only in dual-pane mode, to reset the list and overview padding.
		showProgress();
		this.poopId = poopEntryId;
		this.hasPhoto = false;
		updateCardPadding();
		hideProgress();
		if (callback.isDualPane()) {
			callback.resetHistoryListPadding();
			callback.resetOverviewPadding();
		}
	}

	/** Shows the card container and hides the progress bar. */
	public void hideProgress() {
		// Same guard as showProgress; the card and the progress bar always toggle together.
		if ((cardContainer != null) && (progressBar != null)) {
			cardContainer.setVisibility(View.VISIBLE);
			progressBar.setVisibility(View.INVISIBLE);
		}
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// Activities containing this fragment must implement its callbacks.
		try {
			// A host that does not implement Callback fails here at attach time, with the activity
			// named in the message, rather than at its first callback use.
			callback = (Callback) activity;
		} catch (final ClassCastException e) {
			throw new ClassCastException(activity.toString() + " must implement details_Callback callback functions");
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		if (menu != null) {
			// The share item is looked up so the details menu is inflated only when that item is
			// not already in the menu and this fragment's menu is visible.
			final MenuItem menuItemShare = menu.findItem(R.id.action_share);
			if ((isMenuVisible()) && (menuItemShare == null) && (menuItemShare == null)) {
				inflater.inflate(R.menu.actionbar_menu_details, menu);
			}
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		AppLog.debug(LOG_TAG, "running onCreateView()");
		// Reports -1 when the view is created without a parent container.
		if (container == null) {
			callback.onContainerIdSet(-1);
		} else {
			callback.onContainerIdSet(container.getId());
		}
		setHasOptionsMenu(true);
		// attachToRoot is false because the fragment manager adds the returned view to the
		// container itself.
		rootView = inflater.inflate(R.layout.fragment_details, container, false);
		findViews(rootView);

		// Saved state takes precedence over arguments; the keys must match the ones written in
		// onSaveInstanceState.
		if (savedInstanceState != null) {
			AppLog.debug(LOG_TAG, "restoring savedInstanceState..");
			this.photoBitmap = savedInstanceState.getParcelable("viewphoto");
			this.poopId = savedInstanceState.getInt("poopID");
			this.pagerPosition = savedInstanceState.getInt("iPagerPosition");
			currentEntry = savedInstanceState.getParcelable("PoopLogEntry");
			positionAndCount = savedInstanceState.getLongArray("iPoopPositionAndCount");
		} else {
			// Arguments are read only on a fresh creation, and a missing key yields 0, which
			// onResume treats as no entry.
			if (getArguments() != null) this.poopId = getArguments().getInt("poopID");
			if (getArguments() != null) this.pagerPosition = getArguments().getInt("iPagerPosition");
		}

		AppLog.debug(LOG_TAG, "(onCreateView: incomingID: " + poopId + ")");
		AppLog.debug(LOG_TAG, "(onCreateView: pagerPosition" + pagerPosition + ")");
		return rootView;
	}

	@Override
	public void onDetach() {
		// After this, every callback call goes to noOpCallback and does nothing, and the options
		// menu is switched off.
		super.onDetach();
		// Reset the active callback interface to the noOpCallback.
		callback = noOpCallback;
		setHasOptionsMenu(false);
	}

	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Returns true for the three handled items and false otherwise, so unknown items pass on
		// to other handlers.
		boolean handled = true;
		switch (item.getItemId()) {
			case R.id.action_edit: {
				// The item is disabled only for the duration of the synchronous callback and then
				// enabled again.
				item.setEnabled(false);
				callback.onEdit(poopId);
				item.setEnabled(true);
				break;
			}
			case R.id.action_share: {
				// will be null if still loading; the tap then shares nothing
				if (currentEntry == null) {
					break;
				}
				currentEntry.setPosition(Long.valueOf(positionAndCount[0]));
				// The entry carries positionAndCount[0] as its position when it is handed to the
				// host.
				callback.onShare(currentEntry);
				item.setEnabled(true);
				break;
			}
			case R.id.action_delete: {
				item.setEnabled(false);
				// hasPhoto is boxed for the callback and is true only if the last fill found a
				// photo path.
				callback.onDelete(Boolean.valueOf(hasPhoto), poopId);
				item.setEnabled(true);
				break;
			}
			default: {
				handled = false;
				break;
			}
		}
		return handled;
	}

	@Override
	public void onResume() {
		super.onResume();
		AppLog.debug(LOG_TAG, "running onResume()");
		// Padding is worked out again from the callback's current answers each time the fragment
		// resumes.
		updateCardPadding();
		// A poopId of 0 means nothing to show, so the host is not asked to load anything.
		if (poopId == 0) {
			AppLog.warn(LOG_TAG, "exiting onResume(): incomingID is null");
			return;
		} else {
			callback.loadEntry(poopId);
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// The bitmap key is written only when a bitmap exists, and a restore of a missing key
		// yields null.
		if (photoBitmap != null) {
			outState.putParcelable("viewphoto", photoBitmap);
		}
		outState.putInt("poopID", poopId);
		outState.putInt("iPagerPosition", pagerPosition);
		// currentEntry may still be null here; Bundle stores the null and returns it on restore.
		outState.putParcelable("PoopLogEntry", currentEntry);
		outState.putLongArray("iPoopPositionAndCount", positionAndCount);
	};

	@Override
	public void onStart() {
		super.onStart();
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
	}
}
