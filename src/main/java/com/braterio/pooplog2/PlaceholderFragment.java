/*
 * Shows the no-data placeholder page. onCreateView inflates fragment_placeholder, keeps references
 * to its views and loads a fade-in and a slide animation. The host can later call hidePlaceholder
 * to hide the no-data text. Attaching requires the host activity to implement the empty
 * PlaceholderCallback, and detaching swaps in a no-op dummy. The other lifecycle methods only log.
 * hidePlaceholder depends on onCreateView having run first, because until then noDataText is null
 * and the call does nothing.
 */
package com.braterio.pooplog2;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

public class PlaceholderFragment extends Fragment {

	private String TAG = "fragment_placeholder";
	private Resources resources = null;

	private TextView noDataText;
	private TextView subtitleText;
	private ImageView arrowView;
	private LinearLayout headerContainer;
	private RelativeLayout pageContainer;

	private Animation fadeInAnimation;
	private Animation slideAnimation;
	/**
	 * Holds the attached host, or the shared dummy while detached, so the field is never null.
	 */
	PlaceholderCallback callback = PlaceholderFragment.DUMMY_CALLBACK;

	private boolean loading = false;
	private boolean ready = true;

	/**
	 * Callback interface that should be implemented by any activity
	 * hosting this fragment.
	 */
	public interface PlaceholderCallback {

	}


	/**
	 * A dummy {@link PlaceholderCallback PlaceholderCallback} object to use when the Fragment
	 * is not attached to an Activity.
	 **/
	private static PlaceholderCallback DUMMY_CALLBACK = new PlaceholderCallback() {};


	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		AppLog.debug(TAG, "running onAttach()");
		try {
			// The cast fails for a host that does not implement PlaceholderCallback. The rethrown
			// exception names the activity, so the error shows at attach time.
			callback = (PlaceholderCallback) activity;
		} catch (ClassCastException e) {
			throw new ClassCastException(activity.toString() + " must implement placeholder_Callback callback functions");
		}
	}

	@Override
	public void onDetach() {
		super.onDetach();
		AppLog.debug(TAG, "running onDetach()");
		// Swapping in the dummy drops the reference to the old activity once the fragment is
		// detached.
		callback = DUMMY_CALLBACK;
	}

	@Override
	public void onStart() {
		super.onStart();
		AppLog.debug(TAG, "running onStart()");
	}

	@Override
	@TargetApi(Build.VERSION_CODES.HONEYCOMB_MR2)
	public void onResume() {
		super.onResume();
		AppLog.debug(TAG, "running onResume()");
	}

	@Override
	public void onSaveInstanceState(Bundle savedInstanceState) {
		super.onSaveInstanceState(savedInstanceState);
		AppLog.debug(TAG, "running onSaveInstanceState()");
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		AppLog.debug(TAG, "running onCreateOptionsMenu()");
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		AppLog.debug(TAG, "running onCreateView()");
		
		View rootView = inflater.inflate(R.layout.fragment_placeholder, container, false);
		rootView = setupUI(rootView);

		if (savedInstanceState != null) {
			AppLog.debug(TAG, "restoring savedInstanceState..");
		}
		// This makes the framework call onCreateOptionsMenu, which here only logs, so the fragment
		// adds no menu items.
		setHasOptionsMenu(true);

		loading = false;
		ready = true;
		return rootView;
	}


	private View setupUI(View view) {
		resources = getActivity().getResources();
		if (resources != null) {
		}
		
		// Both animations are loaded again on every view creation. Only slideAnimation is played,
		// by hidePlaceholder.
		fadeInAnimation = AnimationUtils.loadAnimation(getActivity(), android.R.anim.fade_in);
		slideAnimation = AnimationUtils.loadAnimation(getActivity(), R.anim.slide_updown);

		pageContainer = (RelativeLayout)	view.findViewById(R.id.page_container);
		headerContainer = (LinearLayout)	view.findViewById(R.id.page_placeholder_header_title_container);
		arrowView = (ImageView)				view.findViewById(R.id.placeholder_arrow);
		subtitleText = (TextView)			view.findViewById(R.id.page_placeholder_header_subtitle_text);
		noDataText = (TextView)				view.findViewById(R.id.page_placeholder_nodata_textview);

		return view;
	}


	/**
	 * The text is set INVISIBLE before the slide starts, and slideAnimation has no listener, so
	 * nothing makes the text visible again.
	 */
	public void hidePlaceholder() {
		
		if (noDataText != null) {
			noDataText.setVisibility(View.INVISIBLE);
			noDataText.startAnimation(slideAnimation);
		}
		
	}

}
