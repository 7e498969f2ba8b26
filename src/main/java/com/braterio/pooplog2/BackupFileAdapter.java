/*
 * Supplies the rows of a list of backup files. Each row's title shows the save date built from
 * several date patterns, with the day's ordinal suffix as small superscript HTML, and its second
 * line shows the file's info. Views are recycled through a ViewHolder kept in the row's tag.
 */
package com.braterio.pooplog2;

import android.content.Context;
import android.content.res.Resources;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Locale;

public class BackupFileAdapter extends BaseAdapter {
	private static class ViewHolder {
		TextView titleView;
		TextView infoView;
	}
	private ArrayList<BackupFile> backupFiles;
	private LayoutInflater inflater;
	private Context context;
	private final String logTag = "adapter_SettingsRestoreData";

	private SimpleDateFormat dateFormat = new SimpleDateFormat("MMM dd  h:mm a", Locale.getDefault());
	/**
	 * Each pattern formats one piece of the title, so the day number and the AM/PM marker can be
	 * reshaped separately.
	 */
	private SimpleDateFormat[] dateFormats = {
			new SimpleDateFormat("EEE MMM", Locale.getDefault()),
			new SimpleDateFormat("dd", Locale.getDefault()),
			new SimpleDateFormat("h:mm", Locale.getDefault()),
			new SimpleDateFormat("a", Locale.getDefault())
	};

	public BackupFileAdapter(Context context, ArrayList<BackupFile> list) {
		this.context = context;
		this.backupFiles = list;
		this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	public BackupFile getFile(int position) {
		return backupFiles.get(position);
	}
	
	/**
	 * Replaces the list reference outright rather than copying into it, then redraws.
	 */
	public void updateList(ArrayList<BackupFile> backupFiles) {
		AppLog.debug(logTag, "running updateList(): " + backupFiles.size());
		this.backupFiles = backupFiles;
		notifyDataSetChanged();
	}
	
	@Override
	public int getCount() {
		return this.backupFiles.size();
	}

	@Override
	public Object getItem(int position) {
		return getFile(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id, so ids are not stable across list updates.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		View v = convertView;
		if (v == null) {
			holder = new ViewHolder();
			v = inflater.inflate(R.layout.row_restore_data_file, parent, false);
			holder.titleView =
					(TextView) v.findViewById(R.id.settings_restore_data_file_list_single_row_title_textview);
			holder.infoView =
					(TextView) v.findViewById(R.id.settings_restore_data_file_list_single_row_info_textview);
			// Holding the looked-up TextViews in the tag saves repeating findViewById when the row
			// is recycled.
			v.setTag (holder);
		} else {
			holder = (ViewHolder) v.getTag();	// reuse existing view holder
		}
		BackupFile file = backupFiles.get(position);
		if (file != null) {
			// display a date formatted like "Sat May 2nd 10:30a", with the day suffix as superscript
			Resources resources = context.getResources();
			String dateString;
			String prefix = "";
			StringBuilder sb = new StringBuilder();
			long dt = file.getDate().getTime();
			// Parsing the "dd" text drops the leading zero, so "02" becomes 2 before the suffix is
			// added.
			int day = Integer.parseInt(dateFormats[1].format(dt));
			if (resources != null) {
				// Without resources the title just has no "saved on" prefix.
				prefix = (resources.getString(R.string.saved_on) + " ");
			}
			sb.append(prefix);
			sb.append(dateFormats[0].format(dt) + " ");
			sb.append(day + "<small><small><sup>" + AppUtils.ordinalSuffix(day) + "</sup></small></small> ");
			// Only the first letter of the AM/PM marker is kept, lower-cased, so 10:30 PM in an
			// English locale shows as "10:30p".
			sb.append(dateFormats[2].format(dt) + dateFormats[3].format(dt).substring(0, 1).toLowerCase());
			dateString = sb.toString();
			holder.titleView.setText(Html.fromHtml(dateString));
			holder.infoView.setText(file.getInfo());
		}
		return v;
	}

}
