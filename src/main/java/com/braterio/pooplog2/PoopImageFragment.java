/*
 * Shows one drawable, given by resource id, centred and scaled to fit inside a LinearLayout that
 * carries ViewPager layout params, so it can serve as a pager page. The id comes in through the
 * constructor and is kept across recreation in the saved-state bundle under "viewpooptype".
 */
package com.braterio.pooplog2;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

public final class PoopImageFragment extends Fragment {

    int imageResourceId = 0;

    /**
     * The framework recreates fragments through this no-argument constructor, which leaves
     * imageResourceId at 0. onCreateView then reads the id from the saved bundle instead.
     */
    public PoopImageFragment() {}

    public PoopImageFragment(int imageResourceId) {
    	this();
        this.imageResourceId  =  imageResourceId;
    }

    @Override
    public void onCreate(Bundle b) {
        super.onCreate(b);
    }

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		if (savedInstanceState != null) {
			// A bundle without the key gives 0.
			imageResourceId = savedInstanceState.getInt("viewpooptype", 0);
		}	
		AppLog.debug("PoopLog", "fragment_poopimages: running onCreateView(): " +
				 "imageResourceId: " + imageResourceId + "; " +
				 "savedInstanceState: " + (savedInstanceState == null ? "null" : "not null") + ")");
		
		ImageView imageView = new ImageView(getActivity());
		imageView.setImageResource(imageResourceId);
		imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
		final LinearLayout layout = new LinearLayout(getActivity());
		final ViewPager.LayoutParams lp = new ViewPager.LayoutParams();
		layout.setLayoutParams(lp);
		layout.setGravity(Gravity.CENTER);
		layout.addView(imageView);
		return layout;
	}
	
	@Override
	public void onSaveInstanceState(Bundle savedInstanceState) {
		super.onSaveInstanceState(savedInstanceState);
		savedInstanceState.putInt("viewpooptype", imageResourceId);
	}
    
}
