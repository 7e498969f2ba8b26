/*
 * Rows come from parallel lists: items gives the titles and subitems the subtitles at the same
 * position. Whether a row is a header is looked up by position in
 * DefaultOptionKeys.displayOptionCodes, so all three must line up. Two view types keep header and
 * item layouts apart when rows are recycled. updateList swaps all three values and redraws the
 * list.
 */
package com.braterio.pooplog2;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;

/**
 * Adapter of the settings list. Rows follow DefaultOptionKeys.displayOptionCodes: rows with code
 * -1 are section headers and cannot be clicked. A "%d" in a subitem shows the number of entries.
 */
public class SettingsMasterAdapter extends BaseAdapter {

    /**
     * Implemented by the activity that hosts the settings list.
     */
    public interface SettingsCallback {
    }

    private LayoutInflater inflater;
    private List<String> items;
    private List<String> subitems;
    private long numOfEntries;

    public SettingsMasterAdapter(Context context, List<String> items, List<String> subitems, long numOfEntries) {
        this.inflater = LayoutInflater.from(context);
        this.items = items;
        this.subitems = subitems;
        this.numOfEntries = numOfEntries;
    }

    public void updateList(List<String> items, List<String> subitems, long numOfEntries) {
        this.items = items;
        this.subitems = subitems;
        this.numOfEntries = numOfEntries;
        notifyDataSetChanged();
    }

    private boolean isHeader(int position) {
        // The position must lie within displayOptionCodes; a list longer than that array throws
        // here.
        return DefaultOptionKeys.displayOptionCodes[position] == -1;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public boolean areAllItemsEnabled() {
        // Returns false so the list asks isEnabled for each row and can skip the headers.
        return false;
    }

    @Override
    public boolean isEnabled(int position) {
        return !isHeader(position);
    }

    @Override
    public int getViewTypeCount() {
        // Must match the values getItemViewType returns: 0 for headers, 1 for items.
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        return isHeader(position) ? 0 : 1;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View v = convertView;
        if (v == null) {
            v = inflater.inflate(isHeader(position) ? R.layout.row_settings_master_header : R.layout.row_settings_master_item, parent, false);
        }
        ((TextView) v.findViewById(R.id.settings_master_row_title)).setText(items.get(position));
        TextView subtitleView = (TextView) v.findViewById(R.id.settings_master_row_subtitle);
        // findViewById returns null when the inflated layout has no subtitle view, so only layouts
        // that contain one get a subtitle.
        if (subtitleView != null) {
            String subitem = subitems.get(position);
            // Example: the subitem "%d entries" with numOfEntries 12 shows "12 entries", since %d
            // formats the long directly. Text without %d is shown as it is.
            subtitleView.setText(subitem.contains("%d") ? String.format(subitem, numOfEntries) : subitem);
        }
        return v;
    }
}
