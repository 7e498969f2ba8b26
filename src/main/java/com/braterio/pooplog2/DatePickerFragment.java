/*
 * Shows a themed DatePickerDialog seeded from the arguments bundle and forwards the chosen date to
 * the host activity's DatePickerListener. The host must implement that interface and supply
 * "year", "month" and "dayofmonth" as arguments before the dialog is shown.
 */
package com.braterio.pooplog2;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v7.view.ContextThemeWrapper;
import android.widget.DatePicker;

public class DatePickerFragment extends DialogFragment {
	
	public interface DatePickerListener {
		public void onDateSet(DialogFragment which, int year, int monthOfYear, int dayOfMonth);
	}
	DatePickerListener listener;
	
	@Override
	public void onAttach(Activity activity)
	{
		super.onAttach(activity);
		
		try {
			listener = (DatePickerListener) activity;
		} catch(ClassCastException e) {
			throw new ClassCastException(activity.toString() + " must implement DialogListener_DatePicker");
		}
	}
	
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState)
	{
		super.onCreateDialog(savedInstanceState);
		
		Bundle b = this.getArguments();
		int year = b.getInt("year", 1970);
		// The month goes straight to DatePickerDialog, which counts months from 0, so callers must
		// pass a zero-based month. With all defaults the picker opens on 1 February 1970.
		int month = b.getInt("month", 1);
		int day = b.getInt("dayofmonth", 1);
		ContextThemeWrapper themedContext = new ContextThemeWrapper(getActivity(), R.style.AppThemeMaterial);
		
		return new DatePickerDialog(themedContext, dateSetListener, year, month, day);
	}
	
	/**
	 * Built as a field initializer so it already exists when onCreateDialog passes it in.
	 * monthOfYear arrives zero-based from the picker and is forwarded unchanged.
	 */
	DatePickerDialog.OnDateSetListener dateSetListener = new DatePickerDialog.OnDateSetListener()
	{
		
		@Override
		public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth)
		{
			listener.onDateSet(DatePickerFragment.this, year, monthOfYear, dayOfMonth);
		}
	};
	
}
