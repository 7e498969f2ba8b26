/*
 * Shows a themed multi-choice list of entry options seeded from the boolean array passed as
 * "_moSelections". It reports toggles, acceptance and cancellation to the host activity through
 * MoreOptionsListener. The dialog keeps that array in selections, overrides some taps in the click
 * handler, and hands the array back on Accept. The first three items are locked on and marked with
 * an asterisk, and item 5 cannot be switched on at API level 10 or below.
 */
package com.braterio.pooplog2;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v7.view.ContextThemeWrapper;

public class MoreOptionsDialog extends DialogFragment {
	// activity callback interface
	public interface MoreOptionsListener {
		
		public void onOptionToggled(DialogFragment which, int itemPosition, boolean newState);
		
		public void onMoreOptionsAccepted(DialogFragment which, boolean[] mSelections);
		
		public void onMoreOptionsCancelled(DialogFragment which);
	}
	
	/**
	 * Bound in onAttach. Each callback is called on it, so it must be set before any click
	 * arrives.
	 */
	MoreOptionsListener listener;
	private String tag = "Dialog_MoreOptions";
	
	/**
	 * Replaced in onCreateDialog by the array from the arguments, so this 30-slot default applies
	 * only before that runs.
	 */
	private boolean[] selections = new boolean[30];
	
	
	@Override
	public void onAttach(Activity activity)
	{
		super.onAttach(activity);
		
		try {
			listener = (MoreOptionsListener) activity;
		} catch(ClassCastException e) {
			throw new ClassCastException(activity.toString() + " must implement DialogListener_MoreOptions");
		}
	}




	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		String[] poopOptions = getResources().getStringArray(R.array.poop_options);
		// The arguments must carry this array, and each item's initial checked state is read from
		// it.
		this.selections = this.getArguments().getBooleanArray("_moSelections");
		// mark the first three options
		poopOptions[0] += "*";
		poopOptions[1] += "*";
		poopOptions[2] += "*";

		
		ContextThemeWrapper themedContext = new ContextThemeWrapper(getActivity(), R.style.AppThemeMaterial);
		AlertDialog.Builder mBuilder = new AlertDialog.Builder(themedContext);
		
		mBuilder.setTitle(R.string.more_options);
		
		
		mBuilder.setMultiChoiceItems(poopOptions, 
			this.selections, new DialogInterface.OnMultiChoiceClickListener(){

				@Override
				public void onClick(DialogInterface dlgInt, int which, boolean bChecked)
				{
					
					// Logs every tap at error level.
					AppLog.error(tag, "clicked: " + which);
					
					// Taps on items 0 to 2 are undone: the entry is set back to true, the row is
					// rechecked, and no onOptionToggled is sent for them.
					if(which < 3) {
						// the first three options always stay checked
						MoreOptionsDialog.this.selections[which] = true;
						((AlertDialog) dlgInt).getListView().setItemChecked(which,true);
					} 
					
					else if(which==5 && Build.VERSION.SDK_INT <= Build.VERSION_CODES.GINGERBREAD_MR1) {
						// this is where we deny them the possibility of setting gps / location 
						// on these 'older devices'
						MoreOptionsDialog.this.selections[which] = false;
						((AlertDialog) dlgInt).getListView().setItemChecked(which,false);
						// On API 10 (GINGERBREAD_MR1) or below, item 5 has just been forced off.
						// The toast puts the error text on one line and the running SDK level on
						// the next, and no callback is sent.
						MessageHelper.showToast(
								MoreOptionsDialog.this.getContext(),
								MoreOptionsDialog.this.getContext().getString(R.string.error_location_not_allowed) + "\n" + 
									MoreOptionsDialog.this.getContext().getString(R.string.android_version) + ": " + Build.VERSION.SDK_INT);
					}
					
					else {
						// Every other item is forwarded with its new checked state.
						listener.onOptionToggled(
								MoreOptionsDialog.this,
								which, bChecked);
					}
				}
			});
	
		mBuilder.setPositiveButton(R.string.accept, new DialogInterface.OnClickListener(){

			@Override
			public void onClick(DialogInterface dialog, int which)
			{
				// Returns the selections array itself, including the forced values for items 0 to
				// 2 and 5.
				listener.onMoreOptionsAccepted(
						MoreOptionsDialog.this,
						selections);
			}});
		
		mBuilder.setNegativeButton(R.string.cancel,
			new DialogInterface.OnClickListener()
		{
			
			@Override
			public void onClick(DialogInterface dialog, int which)
			{
				// Cancel reports only that the dialog was cancelled; no selections are passed.
				listener.onMoreOptionsCancelled(MoreOptionsDialog.this);		
			}
		});




		return mBuilder.create();
	}
	
} // end MoreOptionsDialog class
