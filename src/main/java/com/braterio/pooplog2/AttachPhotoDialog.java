/*
 * Shows a themed list dialog of photo sources and reports the tapped index to the hosting activity
 * through AttachPhotoListener. The list comes from app resources unless
 * activity_entry.photoSources is set, in which case that array replaces it. onAttach binds the
 * listener before any item can be tapped.
 */
package com.braterio.pooplog2;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v7.view.ContextThemeWrapper;

public class AttachPhotoDialog extends DialogFragment {
	
	public interface AttachPhotoListener {
		public void onPhotoSourceSelected(
				DialogFragment which,
				int sourceselection);
	}
	
	AttachPhotoListener listener;
	
	@Override
	public void onAttach(Activity activity)
	{
		super.onAttach(activity);
		
		try {
			// The cast fails at attach time with a ClassCastException naming the activity if the
			// host does not implement the callback.
			listener = (AttachPhotoListener) activity;
		} catch(ClassCastException e) {
			throw new ClassCastException(activity.toString() + " must implement DialogListener_AttachPhoto");
		}
	}
	
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState)
	{
		String[] data = getResources().getStringArray(R.array.attach_photo_sources_primary);
		
		// When the static array is non-null, the index passed back refers to that array rather
		// than the resource list.
		if(activity_entry.photoSources != null)
			data = activity_entry.photoSources;
		
		ContextThemeWrapper themedContext = new ContextThemeWrapper(getActivity(), R.style.AppThemeMaterial);
		AlertDialog.Builder builder = new AlertDialog.Builder(themedContext);
		builder.setItems(data, new android.content.DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog,
 int which)
			{
				listener.onPhotoSourceSelected(AttachPhotoDialog.this, which);
			}
		});
		
		return builder.create();
	}
}
