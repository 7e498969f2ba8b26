/*
 * Warns that the report about to be created is large and lets the user go ahead or go back to the
 * wizard. Going ahead calls onFinishReportConfirmed on the host activity, which onAttach binds as
 * the listener. Going back only closes the dialog and sends no callback, so the host hears only
 * about confirmations.
 */
package com.braterio.pooplog2;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v7.view.ContextThemeWrapper;

public class ConfirmFinishReportDialog extends DialogFragment {
	
	public interface FinishReportListener {
		public void onFinishReportConfirmed(DialogFragment which);
	}
	
	FinishReportListener listener;
	
	@Override
	public void onAttach(Activity activity)
	{
		super.onAttach(activity);
		
		try {
			// The host must implement FinishReportListener, or attaching throws a
			// ClassCastException naming the activity.
			listener = (FinishReportListener) activity;
		} catch(ClassCastException e) {
			throw new ClassCastException(activity.toString() + " must implement DialogListener_ConfirmFinishReport");
		}
	}
	
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState)
	{
		super.onCreateDialog(savedInstanceState);
		
		ContextThemeWrapper themedContext = new ContextThemeWrapper(getActivity(), R.style.AppThemeMaterial);
		AlertDialog.Builder builder = new AlertDialog.Builder(themedContext);
		
		builder.setMessage(R.string.warning_create_large_report);
		builder.setPositiveButton(R.string.confirm_finish_report, new DialogInterface.OnClickListener()
		{
			@Override
			public void onClick(DialogInterface dialog, int which)
			{
				// Passes this fragment so the host can tell which dialog confirmed.
				listener.onFinishReportConfirmed(ConfirmFinishReportDialog.this);
			}
		});
		
		builder.setNegativeButton(R.string.confirm_return_to_wizard, new DialogInterface.OnClickListener()
		{
			
			// Nothing is reported; dismissal alone returns the user to the wizard.
			@Override
			public void onClick(DialogInterface dialog, int which)
			{
				// returns to the wizard, nothing else to do
			}
		});
		
		return builder.create();
	}
	
	
	
}
