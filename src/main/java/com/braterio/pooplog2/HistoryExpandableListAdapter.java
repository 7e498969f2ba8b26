/*
 * Group rows show a LogRecord's description and entry count. Child rows are filled from a
 * PeriodRecord, and its type and volume numbers are used directly as indexes into the display
 * string arrays and the icon table. A view passed back as convertView is reused and every field in
 * it is filled again. setGroups replaces the list and redraws it.
 */
package com.braterio.pooplog2;

import android.app.Activity;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Locale;

/**
 * The history list: one group per LogRecord (a month, or the single day) and one row per entry
 * (PeriodRecord: when = entry time, type, volume, id = entry id).
 * A row's date number view carries the entry id as its tag, which HistoryFragment opens on a click.
 */
public class HistoryExpandableListAdapter extends BaseExpandableListAdapter {

	private LayoutInflater inflater;
	/**
	 * May be null, which getGroupCount reports as no groups; the other methods index the list
	 * directly and expect it to be loaded.
	 */
	private ArrayList<LogRecord> groups;

	private String[] poopTypes;
	private String[] poopVolumes;
	/**
	 * Localised joining words placed into the row description.
	 */
	private String of;
	private String an;

	private final int[] poopIcons = {
			R.drawable.p0icon,
			R.drawable.p1icon,
			R.drawable.p2icon,
			R.drawable.p3icon,
			R.drawable.p4icon,
			R.drawable.p5icon,
			R.drawable.p6icon,
			R.drawable.p7icon
	};

	/**
	 * Pattern "d" gives the bare day number and "E" the short weekday name, which getChildView
	 * turns to upper case.
	 */
	private SimpleDateFormat dayFormat = new SimpleDateFormat("d", Locale.getDefault());
	private SimpleDateFormat weekdayFormat = new SimpleDateFormat("E", Locale.getDefault());

	public HistoryExpandableListAdapter(Activity activity, HistoryFragment fragment, ArrayList<LogRecord> groups, int listType) {
		this.inflater = LayoutInflater.from(activity);
		this.groups = groups;
		poopTypes = activity.getResources().getStringArray(R.array.display_poop_types);
		poopVolumes = activity.getResources().getStringArray(R.array.display_poop_volume);
		of = activity.getResources().getString(R.string.of);
		an = activity.getResources().getString(R.string.an);
	}

	public void setGroups(ArrayList<LogRecord> groups) {
		this.groups = groups;
		// Redraws every visible group and row from the new list.
		notifyDataSetChanged();
	}

	@Override
	public int getGroupCount() {
		return groups == null ? 0 : groups.size();
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		return groups.get(groupPosition).getEntries().size();
	}

	@Override
	public LogRecord getGroup(int groupPosition) {
		return groups.get(groupPosition);
	}

	@Override
	public PeriodRecord getChild(int groupPosition, int childPosition) {
		return groups.get(groupPosition).getEntries().get(childPosition);
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		// Child ids are entry ids, and hasStableIds tells the list that each id stays tied to the
		// same entry when the data changes.
		return getChild(groupPosition, childPosition).getId();
	}

	@Override
	public boolean hasStableIds() {
		return true;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
		View view = convertView != null ? convertView : inflater.inflate(R.layout.row_history_group, parent, false);
		LogRecord group = getGroup(groupPosition);
		((TextView) view.findViewById(R.id.history_group_title_textview)).setText(group.getDescription());
		((TextView) view.findViewById(R.id.history_group_count_textview)).setText(String.valueOf(group.getEntryCount()));
		return view;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
		// A reused row still holds another entry's values, so every field must be set again on
		// each call.
		View row = convertView != null ? convertView : inflater.inflate(R.layout.row_history_single3, parent, false);
		PeriodRecord period = getChild(groupPosition, childPosition);

		// Gets the day of the month by formatting with "d" and parsing it back. The same number
		// picks the ordinal suffix; for example, 22 gets "nd".
		int day = Integer.parseInt(dayFormat.format(period.getWhen()));
		TextView dayOfMonth = (TextView) row.findViewById(R.id.history_single_row_date_number_textview);
		dayOfMonth.setText(String.valueOf(day));
		// The tag is the entry id as a String, not a Long, so the click handler must read it as
		// text.
		dayOfMonth.setTag(String.valueOf(period.getId()));
		((TextView) row.findViewById(R.id.history_single_row_date_number_suffix_textview))
				.setText(Html.fromHtml("<sup>" + AppUtils.ordinalSuffix(day) + "</sup>"));
		((TextView) row.findViewById(R.id.history_single_row_date_dayofweek_textview))
				.setText(weekdayFormat.format(period.getWhen()).toUpperCase());
		((ImageView) row.findViewById(R.id.history_single_row_poop_icon)).setImageResource(poopIcons[period.getType()]);
		// "<volume> of <type>", type 0 with "an" as on the overview rows
		((TextView) row.findViewById(R.id.history_single_row_description_textview))
				.setText(poopVolumes[period.getVolume()] + " " + of + " " + (period.getType() == 0 ? an + " " : "") + poopTypes[period.getType()]);
		return row;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		// Children must be selectable for the list to pass child clicks to its listener.
		return true;
	}
}
