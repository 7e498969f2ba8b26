/*
 * Pager adapter for a fixed set of eight image pages. Each page is a PoopImageFragment built from
 * the matching entry of pageIcons, and a separate icon table supplies the page-indicator icons. A
 * registered listener is told once, the first time a page is requested.
 */
package com.braterio.pooplog2;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.viewpagerindicator.IconPagerAdapter;

public class ImagePagerAdapter extends FragmentPagerAdapter implements IconPagerAdapter {
	public interface PagerListener {
		public void onPagerStarted();
	};
	private PagerListener listener;
	protected static final int[] vpiIcons = {
		R.drawable.vpi_type0,
		R.drawable.vpi_type1,
		R.drawable.vpi_type2,
		R.drawable.vpi_type3,
		R.drawable.vpi_type4,
		R.drawable.vpi_type5,
		R.drawable.vpi_type6,
		R.drawable.vpi_type7
	};
	private static int[] pageIcons = {
		R.drawable.p0,
		R.drawable.p1,
		R.drawable.p2,
		R.drawable.p3,
		R.drawable.p4,
		R.drawable.p5,
		R.drawable.p6,
		R.drawable.p7
	};
	protected static final String[] pageLabels =
			{"?", "1", "2", "3", "4", "5", "6", "7"};
	private int pageCount = pageIcons.length;
	private boolean listenerNotified = false;
	
	public ImagePagerAdapter(FragmentManager fm) {
		super(fm);
	}

	public void setPagerListener(PagerListener listener) {
		this.listener = listener;
	}
	
	@Override
	public int getIconResId(int position) {
		// The modulo wraps positions past the table, so position 9 maps to icon 1.
		return vpiIcons[position % vpiIcons.length];
	}
	
	@Override
	public int getCount() {
		return pageCount;
	}
	
	@Override
	public Fragment getItem(int position) {
		// If no listener is set yet the flag stays false, so a listener set later is still told on
		// the next page request.
		if (!listenerNotified) {
			if (listener != null) {
				listenerNotified = true;
				listener.onPagerStarted();
			}
		}
		AppLog.info("adapter_poopimages", "running getItem(): position: " + position);
			return new PoopImageFragment(pageIcons[position]);
	}
	
	@Override
	public int getItemPosition(Object obj) {
		// Reporting every page as gone makes the pager treat all pages as changed whenever
		// notifyDataSetChanged is called.
		return POSITION_NONE;	// always refresh this data set (force refresh)
	}
	
	@Override
	public float getPageWidth(int position) {
		// Pages take 95% of the pager's width, leaving part of the next page visible.
		return (0.95f);
	}
	
}
