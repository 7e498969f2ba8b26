/*
 * setMonths swaps in the month list and attaches MonthAdapter on its first call. The adapter
 * builds each month view anew in getView through buildMonth and does not reuse convertView. Every
 * day cell shares one click listener, which records selectedDate and then notifies the listener.
 * The month rows themselves are disabled, so only the cells react to taps.
 */
package com.braterio.pooplog2;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * The history calendar: a list of months (one per BackupEntry, newest first), each a grid
 * of day cells; the days with entries are marked. A tap on a day reports its date and cell.
 */
public class CalendarPickerView extends ListView {

	/** Told of a tapped day. */
	public interface OnDateSelectedListener {
		void onDateSelected(Date date, CalendarCell cell);
	}

	/**
	 * Indexed by OptionValue.getMostFrequentType(), which must lie from 0 to 7 when a month is
	 * built.
	 */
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

	private ArrayList<BackupEntry> months = new ArrayList<BackupEntry>();
	private MonthAdapter adapter = new MonthAdapter();
	private OnDateSelectedListener listener;
	private Date selectedDate;
	private SimpleDateFormat monthFormat = new SimpleDateFormat("MMMM yyyy", Locale.getDefault());
	private SimpleDateFormat weekdayFormat = new SimpleDateFormat("EEE", Locale.getDefault());

	public CalendarPickerView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/** Loads the month sections (null for none) and shows them. */
	public void setMonths(ArrayList<BackupEntry> sections) {
		months = sections == null ? new ArrayList<BackupEntry>() : sections;
		// The adapter is attached only once; later calls only refresh it, so the list keeps the
		// same adapter instance.
		if (getAdapter() == null) {
			setAdapter(adapter);
		} else {
			adapter.notifyDataSetChanged();
		}
	}

	public void setOnDateSelectedListener(OnDateSelectedListener listener) {
		this.listener = listener;
	}

	public Date getSelectedDate() {
		return selectedDate;
	}

	private final OnClickListener cellClickListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			CalendarCell cell = (CalendarCell) v;
			// Stored before the listener runs, so getSelectedDate already returns the tapped day
			// inside the callback.
			selectedDate = cell.getDate();
			if (listener != null) {
				listener.onDateSelected(cell.getDate(), cell);
			}
		}
	};

	/** Builds one month: its title, the weekday names and a row of 7 cells per week. */
	private View buildMonth(BackupEntry section) {
		Context context = getContext();
		LinearLayout month = new LinearLayout(context);
		month.setOrientation(LinearLayout.VERTICAL);

		Calendar cal = Calendar.getInstance();
		cal.setTimeInMillis(section.getDate());
		// Set to midnight on the 1st, so the title and the cell dates do not carry the section's
		// time of day.
		cal.set(Calendar.DAY_OF_MONTH, 1);
		cal.set(Calendar.HOUR_OF_DAY, 0);
		cal.set(Calendar.MINUTE, 0);
		cal.set(Calendar.SECOND, 0);
		cal.set(Calendar.MILLISECOND, 0);

		TextView title = new TextView(context);
		title.setText(monthFormat.format(cal.getTime()));
		title.setGravity(Gravity.CENTER);
		title.setPadding(0, 16, 0, 8);
		month.addView(title);

		// weekday names, starting on the locale's first day of the week
		LinearLayout names = newWeek(context);
		Calendar weekday = (Calendar) cal.clone();
		// Moves to the first weekday within the same week. Only the weekday name is read from it,
		// so the actual date does not matter.
		weekday.set(Calendar.DAY_OF_WEEK, cal.getFirstDayOfWeek());
		for (int i = 0; i < 7; i++) {
			TextView name = new TextView(context);
			name.setText(weekdayFormat.format(weekday.getTime()));
			name.setGravity(Gravity.CENTER);
			names.addView(name, cellParams());
			weekday.add(Calendar.DAY_OF_MONTH, 1);
		}
		month.addView(names);

		int daysInMonth = cal.getActualMaximum(Calendar.DAY_OF_MONTH);
		// Counts the empty cells before the 1st. Example: if the 1st is a Wednesday (4) and Sunday
		// (1) comes first, (4 - 1 + 7) % 7 = 3 blanks; with Monday (2) first, there are 2.
		int blanks = (cal.get(Calendar.DAY_OF_WEEK) - cal.getFirstDayOfWeek() + 7) % 7;
		LinearLayout week = newWeek(context);
		for (int i = 0; i < blanks; i++) {
			week.addView(new View(context), cellParams());
		}
		for (int day = 1; day <= daysInMonth; day++) {
			// Reuses cal, which is no longer needed for the title or the blank count, so each cell
			// gets midnight of its own day.
			cal.set(Calendar.DAY_OF_MONTH, day);
			CalendarCell cell = new CalendarCell(context, cal.getTime(), day);
			if (section.getDays() != null) {
				// Every OptionValue with this day number is applied, so if several match, the last
				// one's tags and icon stay.
				for (OptionValue option : section.getDays()) {
					if (option.getDayOfMonth() == day) {
						cell.setTags(option, poopIcons[option.getMostFrequentType()]);
					}
				}
			}
			cell.setOnClickListener(cellClickListener);
			week.addView(cell, cellParams());
			if (week.getChildCount() == 7) {
				month.addView(week);
				week = newWeek(context);
			}
		}
		// Pads the last partial week with empty views, so its cells keep the same one-seventh
		// width as the cells in full rows.
		if (week.getChildCount() > 0) {
			while (week.getChildCount() < 7) {
				week.addView(new View(context), cellParams());
			}
			month.addView(week);
		}
		return month;
	}

	private LinearLayout newWeek(Context context) {
		LinearLayout week = new LinearLayout(context);
		week.setOrientation(LinearLayout.HORIZONTAL);
		return week;
	}

	private LinearLayout.LayoutParams cellParams() {
		// Converts 40 dp to pixels. Width 0 with weight 1 splits the row equally among its 7
		// children.
		int height = (int) (40 * getResources().getDisplayMetrics().density);
		return new LinearLayout.LayoutParams(0, height, 1f);
	}

	private class MonthAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return months.size();
		}

		@Override
		public BackupEntry getItem(int position) {
			return months.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public boolean isEnabled(int position) {
			// Disabled so the month rows do not take list clicks or highlight; taps reach the
			// cells instead.
			return false;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			return buildMonth(getItem(position));
		}
	}
}
