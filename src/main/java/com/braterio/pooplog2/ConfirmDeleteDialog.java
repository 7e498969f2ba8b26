/*
 * Asks the user to confirm deleting an entry, and words the message and the positive button
 * differently when a photo is attached. The caller passes "bPhotoAttached" and "poopID" in the
 * arguments bundle. Both are read in onCreateDialog and handed back unchanged through
 * onDeleteConfirmed. Cancel calls onDeleteCancelled, and closing the dialog by any means also
 * calls onDeleteDialogDismissed, so the host sees a confirm or a cancel followed by a dismiss.
 */
package com.braterio.pooplog2;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v7.view.ContextThemeWrapper;

public class ConfirmDeleteDialog extends DialogFragment {
	
	public interface DeleteConfirmListener {
		public void onDeleteConfirmed(DialogFragment which, boolean bPhotoAttached, long PoopID);
		public void onDeleteCancelled(DialogFragment which);
		public void onDeleteDialogDismissed(DialogFragment which);
	}
	
	DeleteConfirmListener listener;
	
	@Override
	public void onAttach(Activity activity)
	{
		super.onAttach(activity);
		
		try {
			// The host activity must implement DeleteConfirmListener, or attaching throws with a
			// message naming the activity.
			listener = (DeleteConfirmListener) activity;
		} catch(ClassCastException e) {
			throw new ClassCastException(activity.toString() + " must implement Dialog_ConfirmDelete");
		}
	}
	
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState)
	{
		super.onCreateDialog(savedInstanceState);
		// within here we have data from the caller again
		// check to see if an attached photo exists or no

		Bundle b = this.getArguments();
		// Missing keys default to no photo and ID 0. getArguments() must return a bundle, because
		// b is used without a null check.
		final boolean bPhotoAttached = b.getBoolean("bPhotoAttached", false);
		final long PoopID = b.getLong("poopID", 0);
		
		// make a context to combine with the set theme
		ContextThemeWrapper themedContext = new ContextThemeWrapper(getActivity(), R.style.AppThemeMaterial);
		// This allows us to make the dialog, respect the custom theme
		AlertDialog.Builder builder = new AlertDialog.Builder(themedContext);
		if(bPhotoAttached)
			builder.setMessage(R.string.confirm_delete_dialog_message_with_photo);
		else
			builder.setMessage(R.string.confirm_delete_dialog_message_without_photo);
		// The same flag picks the positive button label, so the message and the button always
		// agree.
		builder.setPositiveButton((bPhotoAttached ? R.string.confirm_delete_dialog_positive_with_photo : R.string.confirm_delete_dialog_positive_without_photo),
			new DialogInterface.OnClickListener()
		{
			@Override
			public void onClick(DialogInterface dialog, int which)
			{
				listener.onDeleteConfirmed(ConfirmDeleteDialog.this, bPhotoAttached, PoopID);
			}
		});
		builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener()
		{
			
			@Override
			public void onClick(DialogInterface dialog, int which)
			{
				listener.onDeleteCancelled(ConfirmDeleteDialog.this);
			}
		});
		
		return builder.create();
	}

	@Override
	public void onDismiss(DialogInterface dialog)
	{
		super.onDismiss(dialog);
		// Runs on every dismissal, including a back press or a tap outside the dialog, after the
		// base class has finished dismissing.
		listener.onDeleteDialogDismissed(this);
		
	}
	
	
	
}
