/*
 * Asks whether to leave the entry editor. The positive button finishes the host activity, and the
 * negative button only closes the dialog. It uses the activity's own theme rather than a
 * ContextThemeWrapper, and it reports nothing back through a listener.
 */
package com.braterio.pooplog2;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

public class ConfirmExitEditDialog extends DialogFragment {
	
	
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState)
	{
		super.onCreateDialog(savedInstanceState);

		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		
		builder.setMessage(R.string.confirm_exit_edit_entry_dialog_message);
		builder.setPositiveButton(R.string.confirm_exit_edit_entry_dialog_positive,
				new DialogInterface.OnClickListener()
		{
			@Override
			public void onClick(DialogInterface dialog, int which)
			{
				// Ends the host activity directly; this dialog saves nothing first.
				getActivity().finish();
			}
		});
		builder.setNegativeButton(R.string.confirm_exit_edit_entry_dialog_negative,
						new DialogInterface.OnClickListener()
		{
			
			// Left empty because the builder dismisses the dialog itself and the editor stays
			// open.
			@Override
			public void onClick(DialogInterface dialog, int which)
			{
			}
		});
		
		return builder.create();
	}
	
	
}
