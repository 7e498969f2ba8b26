/*
 * Shows the reports page. When the host has records, a bottom bar holds a button that opens the
 * report wizard activity; when it has none, a no-data text is shown. onCreateView finds the views
 * and builds one slide-in animation. The end listener of that animation picks which view to reveal
 * by checking the bottom bar's visibility. onResume sets that visibility and then starts the
 * animation on the chosen view. The host must implement ReportsCallback to supply the record count
 * and to receive analytics when the wizard is launched. While detached, a dummy reports zero
 * records.
 */
package com.braterio.pooplog2;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

public class ReportsFragment extends Fragment {

	private String TAG = "fragment_reports";
	private Resources resources = null;

	private FrameLayout actionBarBegin;
	private LinearLayout bottomBarContainer;
	private TextView noDataText;
	private TextView viewPreviousLink;
	private Animation slideInAnimation;

	ReportsCallback callback = ReportsFragment.DUMMY_CALLBACK;

	/**
	 * Callback interface that should be implemented by any activity
	 * hosting this fragment.
	 */
	public interface ReportsCallback {
		public void submitAnalytics(int taskType);
		public long getRecordCount();
	}

	/**
	 * A dummy {@link ReportsCallback ReportsCallback} object to use when the Fragment
	 * is not attached to an Activity.
	 **/
	private static ReportsCallback DUMMY_CALLBACK = new ReportsCallback() {
		public void submitAnalytics(int taskType) {}
		public long getRecordCount() {return 0L;}
	};

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		AppLog.debug(TAG, "running onAttach()");
		try {
			callback = (ReportsCallback) activity;
		} catch (ClassCastException e) {
			throw new ClassCastException(activity.toString() + " must implement reports_Callback callback functions");
		}
	}

	@Override
	public void onDetach() {
		super.onDetach();
		AppLog.debug(TAG, "running onDetach()");
		callback = DUMMY_CALLBACK;
	}

	@Override
	public void onStart() {
		super.onStart();
		AppLog.debug(TAG, "running onStart()");
	}

	@Override
	public void onResume() {
		super.onResume();
		AppLog.debug(TAG, "running onResume()");
		
		// While detached the dummy returns 0, so the no-data branch runs.
		if (callback.getRecordCount() > 0L) {
			// Show the wizard button
			if ((actionBarBegin != null) && (actionBarBegin.getVisibility() != View.VISIBLE)) {
				// An earlier resume with no pending date hid the bottom bar and showed the no-data
				// text, so both are set back before the animation end reveals the button.
				bottomBarContainer.setVisibility(View.VISIBLE);
				noDataText.setVisibility(View.INVISIBLE);
				actionBarBegin.startAnimation(slideInAnimation);
				actionBarBegin.setOnClickListener(wizardClickListener);
			}
		} else {
			if (bottomBarContainer != null) {
				// GONE sends the animation end listener into its else branch. Example with zero
				// records: the bar becomes GONE, the text INVISIBLE, the slide plays, and at its
				// end the text becomes VISIBLE.
				bottomBarContainer.setVisibility(View.GONE);
				if (noDataText != null) {
					noDataText.setVisibility(View.INVISIBLE);
					noDataText.startAnimation(slideInAnimation);
				}
			}
		}
		
	}

	@Override
	public void onSaveInstanceState(Bundle savedInstanceState) {
		super.onSaveInstanceState(savedInstanceState);
		AppLog.debug(TAG, "running onSaveInstanceState()");
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		AppLog.debug(TAG, "running onCreateView()");
		View rootView = inflater.inflate(R.layout.fragment_reports, container, false);
		rootView = setupUI(rootView);

		if (savedInstanceState != null) {
			AppLog.debug(TAG, "restoring savedInstanceState..");
		}

		return rootView;
	}


	private View setupUI(View rootView) {
		resources = getActivity().getResources();

		actionBarBegin			= (FrameLayout)		rootView.findViewById(R.id.actionbar_begin);
		bottomBarContainer		= (LinearLayout)	rootView.findViewById(R.id.bottombar_button_container);
		noDataText				= (TextView)		rootView.findViewById(R.id.report_wizard_nodata_textview);
		viewPreviousLink		= (TextView)		rootView.findViewById(R.id.page_description_wizard_viewprevious_link);

		slideInAnimation = AnimationUtils.loadAnimation(getActivity(), R.anim.slide_in_up);
		// Both branches of onResume share this one listener, and it decides what to reveal from
		// bottomBarContainer's visibility at animation end. onResume must therefore set that
		// visibility before it starts the animation.
		slideInAnimation.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationEnd(Animation animation) {
				if (bottomBarContainer.getVisibility() == View.VISIBLE) {
					if (actionBarBegin != null) {
						actionBarBegin.setVisibility(View.VISIBLE);
					}
				} else {
					if (noDataText != null) {
						noDataText.setVisibility(View.VISIBLE);
					}
				}
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationStart(Animation animation) {	
			}
			
		});


		setupFonts();
		
		return rootView;
	}

	private void setupFonts() {
		AppLog.debug(TAG, "running setupFonts()");
		// Only below Ice Cream Sandwich are the two views passed to FontHelper's applyFont and
		// applyUppercase. On newer versions they are left as inflated.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
			
			FontHelper.applyFont(getActivity(), actionBarBegin);
			FontHelper.applyFont(getActivity(), noDataText);
			
			FontHelper.applyUppercase(getActivity(), actionBarBegin);
			FontHelper.applyUppercase(getActivity(), noDataText);
			
		}
	}

	View.OnClickListener wizardClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			Intent intent = new Intent();
			// The wizard activity is named by a string, so renaming that class still compiles but
			// breaks this launch.
			intent.setClassName(getActivity(), "com.braterio.pooplog2.activity_reports_wizard");
			getActivity().startActivity(intent);
			// This must follow startActivity so that the enter and exit animations apply to this
			// transition.
			getActivity().overridePendingTransition(R.anim.enter, R.anim.exit);
			// Reports the wizard launch to the host with task type 31, after the activity has been
			// started.
			callback.submitAnalytics(31);

		}
	};

}
