package com.braterio.pooplog2;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * Shows an entry's place. No map renderer is available, so the place is shown in its plainest
 * form: the marker text and the "latitude, longitude" pair.
 */
public class LocationMapFragment extends Fragment {

	public LocationMapFragment() {}

	public static LocationMapFragment newInstance(double lat, double lon, String markerText) {
		LocationMapFragment fragment = new LocationMapFragment();
		Bundle args = new Bundle();
		args.putDouble("argFragmentLocationLat", lat);
		args.putDouble("argFragmentLocationLong", lon);
		args.putString("argFragmentLocationMarkerText", markerText);
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		Bundle args = getArguments();
		TextView placeText = new TextView(getActivity());
		placeText.setGravity(Gravity.CENTER);
		placeText.setPadding(16, 16, 16, 16);
		placeText.setText(args.getString("argFragmentLocationMarkerText") + "\n"
				+ args.getDouble("argFragmentLocationLat") + ", " + args.getDouble("argFragmentLocationLong"));
		return placeText;
	}
}
