/*
 * Builds a time picker dialog, themed with the app's Material style, from the hour and minute in
 * the fragment's arguments. It passes the picked time, with the fragment itself, to the activity
 * it is attached to, which must implement TimePickerListener.
 */
package com.braterio.pooplog2;

import android.app.Activity;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v7.view.ContextThemeWrapper;
import android.text.format.DateFormat;
import android.widget.TimePicker;

/**
 * Shows a time picker and hands the chosen time to the host activity.
 */
public class TimePickerFragment extends DialogFragment {
	
	public interface TimePickerListener {
		public void onTimeSet(DialogFragment which, int hourOfDay, int minute);
	}
	TimePickerListener listener;
	
	@Override
	public void onAttach(Activity activity)
	{
		super.onAttach(activity);
		
		try {
			listener = (TimePickerListener) activity;
		} catch(ClassCastException e) {
			throw new ClassCastException(activity.toString() + " must implement DialogListener_TimePicker");
		}
	}
	
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState)
	{
		super.onCreateDialog(savedInstanceState);
		
		// Arguments must be set before the dialog is built, since b is used without a null check;
		// a missing hour or minute starts the picker at 0.
		Bundle b = this.getArguments();
		int hourOfDay = b.getInt("hourOfDay", 0);
		int minute = b.getInt("minute", 0);
		ContextThemeWrapper themedContext = new ContextThemeWrapper(getActivity(), R.style.AppThemeMaterial);
		
		return new TimePickerDialog(themedContext, timeSetListener, hourOfDay, minute, DateFormat.is24HourFormat(getActivity()));
	}
	
	TimePickerDialog.OnTimeSetListener timeSetListener = new TimePickerDialog.OnTimeSetListener()
	{
		
		@Override
		public void onTimeSet(TimePicker view, int hourOfDay, int minute)
		{
			// The fragment is passed as which, so a host can tell this picker's answer from others
			// it shows.
			listener.onTimeSet(TimePickerFragment.this, hourOfDay, minute);
		}
	};
	
}
