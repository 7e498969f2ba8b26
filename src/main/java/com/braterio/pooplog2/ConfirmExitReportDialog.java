/*
 * Asks for confirmation before leaving after a report has been created. Confirming finishes the
 * host activity, and Cancel only closes the dialog. Both buttons act locally, so the host gets no
 * callback, and the dialog uses the app's material theme through a ContextThemeWrapper.
 */
package com.braterio.pooplog2;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v7.view.ContextThemeWrapper;

public class ConfirmExitReportDialog extends DialogFragment {
	
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState)
	{
		super.onCreateDialog(savedInstanceState);
		
		ContextThemeWrapper themedContext = new ContextThemeWrapper(getActivity(), R.style.AppThemeMaterial);
		AlertDialog.Builder builder = new AlertDialog.Builder(themedContext);
		
		builder.setMessage(R.string.confirm_exit_report_created_dialog_message);
		builder.setPositiveButton(R.string.confirm_exit_report_created_dialog_positive, new DialogInterface.OnClickListener()
		{
			@Override
			public void onClick(DialogInterface dialog, int which)
			{
				// Finishes the activity that shows this dialog.
				getActivity().finish();
			}
		});
		builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener()
		{
			
			// No action is needed because the builder dismisses the dialog, leaving the report
			// screen in place.
			@Override
			public void onClick(DialogInterface dialog, int which)
			{
				// do nothing
			}
		});
		
		return builder.create();
	}
	
	
	
}
