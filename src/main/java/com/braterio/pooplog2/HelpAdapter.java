/*
 * List adapter that renders each help line as HTML. It also acts as the Html.ImageGetter for those
 * lines. Image sources named in the text are matched case-insensitively against a fixed table of
 * icon names, which index into a parallel table of drawable resources. Matched icons are padded in
 * height, pinned to the top and usually tinted grey. Rows strip a trailing line break before being
 * parsed, and links in them are made clickable.
 */
package com.braterio.pooplog2;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.LightingColorFilter;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LevelListDrawable;
import android.support.v4.content.ContextCompat;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.ArrayList;

public class HelpAdapter extends ArrayAdapter<String> implements Html.ImageGetter {
	private static class ViewHolder {
		TextView textView;
	}
	private String logTag = "adapter_help";
	Context context;
	ArrayList<String> items = null;
	/**
	 * Must stay in the same order as iconResIds, since a name's index selects its drawable.
	 */
	private final String[] iconNames = { "icon_menu", "icon_overflow", "icon_addnew", "icon_overview", "icon_history",
			"icon_calendar", "icon_reports", "icon_trends", "icon_settings", "icon_viewreport", "icon_share",
			"icon_edit", "icon_save", "icon_delete", "icon_folder", "icon0_ilovemyusers" };
	private final int[] iconResIds = { R.drawable.help_menu, R.drawable.help_overflow, R.drawable.help_addnew,
			R.drawable.help_overview, R.drawable.help_history, R.drawable.help_calendar, R.drawable.help_reports,
			R.drawable.help_trends, R.drawable.help_settings, R.drawable.help_viewreport, R.drawable.help_share,
			R.drawable.help_edit, R.drawable.help_save, R.drawable.help_delete, R.drawable.help_folder,
			R.drawable.about_ilovemyusers };
	
	public HelpAdapter(Context context, ArrayList<String> strings) {
		super(context, R.layout.row_help_single, strings);
		this.items = strings;
		this.context = context;
	}

	/**
	 * Only this adapter's own items field is replaced; getCount, getView and isEmpty read that
	 * field.
	 */
	public void updateList(ArrayList<String> strings) {
		AppLog.info(logTag, "updateList() called with strings = [" + (strings != null ? strings.size() : "null") + "]");
		this.items = strings;
		notifyDataSetChanged();
	}
	
	@Override
	public int getCount() {
		return this.items.size();
	}
	
	@Override
	public Drawable getDrawable(String source) {
		BitmapDrawable drawable = null;
		LevelListDrawable d = null;
		int iconResId = 0;
		if (source.equalsIgnoreCase(iconNames[0])) iconResId = iconResIds[0];			// icon_menu
		else if (source.equalsIgnoreCase(iconNames[1])) iconResId = iconResIds[1];		// icon_overflow
		else if (source.equalsIgnoreCase(iconNames[2])) iconResId = iconResIds[2];		// icon_addnew
		else if (source.equalsIgnoreCase(iconNames[3])) iconResId = iconResIds[3];		// icon_overview
		else if (source.equalsIgnoreCase(iconNames[4])) iconResId = iconResIds[4];		// icon_history
		else if (source.equalsIgnoreCase(iconNames[5])) iconResId = iconResIds[5];		// icon_calendar
		else if (source.equalsIgnoreCase(iconNames[6])) iconResId = iconResIds[6];		// icon_reports
		else if (source.equalsIgnoreCase(iconNames[7])) iconResId = iconResIds[7];		// icon_trends
		else if (source.equalsIgnoreCase(iconNames[8])) iconResId = iconResIds[8];		// icon_settings
		else if (source.equalsIgnoreCase(iconNames[9])) iconResId = iconResIds[9];		// icon_viewreport
		else if (source.equalsIgnoreCase(iconNames[10])) iconResId = iconResIds[10];	// icon_share
		else if (source.equalsIgnoreCase(iconNames[11])) iconResId = iconResIds[11];	// icon_edit
		else if (source.equalsIgnoreCase(iconNames[12])) iconResId = iconResIds[12];	// icon_save
		else if (source.equalsIgnoreCase(iconNames[13])) iconResId = iconResIds[13];	// icon_delete
		else if (source.equalsIgnoreCase(iconNames[14])) iconResId = iconResIds[14];	// icon_folder
		else if (source.equalsIgnoreCase(iconNames[15])) iconResId = iconResIds[15];	// icon about
		// An unmatched name leaves iconResId at 0, so no drawable is built and null is returned.
		if (iconResId != 0 && this.context != null) {
			Resources res = this.context.getResources();
			float multiplier = 4.2f;
			// The height padding grows with screen density: at density 2.0 it is 6.2, so a
			// 48-pixel icon gets bounds 54 pixels tall.
			multiplier = res.getDisplayMetrics().density + multiplier;
			d = new LevelListDrawable();
			drawable = (BitmapDrawable) ContextCompat.getDrawable(this.context, iconResId);
			// Top gravity keeps the bitmap at the top of its taller bounds, leaving the extra
			// space below it.
			drawable.setGravity(Gravity.TOP);
			d.addLevel(0, 0, drawable);
			d.setBounds(0, 0, drawable.getIntrinsicWidth(), (int) (multiplier + drawable.getIntrinsicHeight()));
			// icons whose name starts with "icon0" keep their own colours
			if (!source.substring(0, 5).equalsIgnoreCase("icon0")) {
				// Multiplies the icon's colours by the grey and adds 1 to each channel, tinting
				// it.
				drawable.setColorFilter(new LightingColorFilter(res.getColor(R.color.darker_grey), 1));
			}
		} else {
			drawable = null;
		}
		return d;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		View view = convertView;
		// take a single line of text, and take off any <br /> from the end for formatting on the screen
		String line = items.get(position);
		// Six is the length of "<br />"; the cut only happens when the line is long enough and
		// really ends with it, so "Tap here<br />" becomes "Tap here".
		int lastBreakPos = line.length() - 6;
		if (line.length() >= 6 && line.endsWith("<br />")) {
			line = line.substring(0, lastBreakPos);
		}
		if (view == null) {
			holder = new ViewHolder();
			LayoutInflater inflater = LayoutInflater.from(getContext());
			view = inflater.inflate(R.layout.row_help_single, parent, false);
			holder.textView = (TextView) view.findViewById(R.id.help_text);
			view.setTag (holder);
		} else {
			holder = (ViewHolder) view.getTag();	// reuse existing view holder
		}
		// This adapter is passed as the ImageGetter, so every img tag in the line goes through
		// getDrawable.
		holder.textView.setText(Html.fromHtml(line, this, null));
		holder.textView.setTransformationMethod(null);
		// Needed for anchor links in the HTML to respond to taps.
		holder.textView.setMovementMethod(LinkMovementMethod.getInstance());
		return view;
	}

	@Override
	public boolean isEmpty() {
		// A null list also counts as empty, which lets the list keep showing its empty view before
		// any lines are loaded.
		return ((this.items == null) || (this.items.isEmpty()));
	}
	
	@Override
	public void notifyDataSetChanged() {
		super.notifyDataSetChanged();
		AppLog.debug(logTag, "notifyDataSetChanged()");
	}
	
}
