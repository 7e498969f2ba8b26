/*
 * Confirms leaving a new, unsaved entry in a titled, themed dialog. The positive button finishes
 * the host activity, and the negative button leaves it open. No callback is sent to the activity
 * either way.
 */
package com.braterio.pooplog2;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v7.view.ContextThemeWrapper;

public class ConfirmExitNewDialog extends DialogFragment {
	
	
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState)
	{
		super.onCreateDialog(savedInstanceState);
		
		ContextThemeWrapper themedContext = new ContextThemeWrapper(getActivity(), R.style.AppThemeMaterial);
		AlertDialog.Builder builder = new AlertDialog.Builder(themedContext);

		// The title is set in addition to the message.
		builder.setTitle(R.string.confirm_exit_new_entry);
		builder.setMessage(R.string.confirm_exit_new_entry_dialog_message);
		builder.setPositiveButton(R.string.confirm_exit_new_entry_dialog_positive,
				new DialogInterface.OnClickListener()
		{
			@Override
			public void onClick(DialogInterface dialog, int which)
			{
				// Closes the whole host activity, not just the dialog.
				getActivity().finish();
			}
		});
		builder.setNegativeButton(R.string.confirm_exit_new_entry_dialog_negative,
						new DialogInterface.OnClickListener()
		{
			
			// Empty by design: the dialog dismisses itself and the user stays on the new-entry
			// screen.
			@Override
			public void onClick(DialogInterface dialog, int which)
			{
			}
		});
		
		return builder.create();
	}
	
	
}
