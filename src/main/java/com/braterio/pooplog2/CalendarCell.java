package com.braterio.pooplog2;

import android.content.Context;
import android.graphics.Typeface;
import android.view.Gravity;
import android.widget.TextView;

import java.util.Date;

/**
 * One day of a CalendarPickerView month. A day with entries holds its OptionValue as tags: the
 * newest entry's id, whether the day has several entries, and the day's most frequent type.
 */
public class CalendarCell extends TextView {

	private Date date;
	private OptionValue tags;

	public CalendarCell(Context context, Date date, int dayOfMonth) {
		super(context);
		this.date = date;
		setText(String.valueOf(dayOfMonth));
		setGravity(Gravity.CENTER);
	}

	public Date getDate() {
		return date;
	}

	/** Marks the day: the type icon as background, bold text when it has several entries. */
	public void setTags(OptionValue tags, int iconResource) {
		this.tags = tags;
		setBackgroundResource(iconResource);
		setTypeface(null, tags.hasMultipleEntries() ? Typeface.BOLD : Typeface.NORMAL);
	}

	/** The day's OptionValue, or null for a day without entries. */
	public Object getTags() {
		return tags;
	}

	/** True when the day has several entries, so only the date (the day's list) can be opened. */
	public boolean isDateOnly() {
		return tags != null && tags.hasMultipleEntries();
	}

	/** The id of the day's newest entry, 0 without entries. */
	public long getItemId() {
		return tags == null ? 0 : tags.getEntryId();
	}
}
