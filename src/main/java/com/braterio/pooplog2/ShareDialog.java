package com.braterio.pooplog2;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v7.view.ContextThemeWrapper;

import java.util.HashMap;

/**
 * Lets the user check which of an entry's fields to share. Arguments: "_shareOptions" (the labels
 * shown), "_shareOptionsSelected" (checked state by list position), "_shareOptionsToShow" (by
 * option number) and "PoopLogEntry"; the option-to-position map is kept in the arguments too.
 */
public class ShareDialog extends DialogFragment {

	public interface ShareListener {
		public void onShareConfirmed(DialogFragment which, boolean[] _shareOptionsSelected, boolean[] _shareOptionsToShow,
				PoopLogEntry poopLogEntry, HashMap<Integer, Integer> map);

		public void onShareCancelled(DialogFragment which);
	}

	ShareListener listener;
	private HashMap<Integer, Integer> map;

	public ShareDialog() {
	}

	public ShareDialog(HashMap<Integer, Integer> map) {
		this.map = map;
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);

		try {
			listener = (ShareListener) activity;
		} catch (ClassCastException e) {
			throw new ClassCastException(activity.toString() + " must implement Dialog_Share");
		}
	}

	@Override
	@SuppressWarnings("unchecked")
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// the map goes into the arguments, so a re-created dialog has it again
		if (map != null) {
			getArguments().putSerializable("_shareMap", map);
		} else {
			map = (HashMap<Integer, Integer>) getArguments().getSerializable("_shareMap");
		}
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		Bundle b = getArguments();
		final String[] options = b.getStringArray("_shareOptions");
		final boolean[] selected = b.getBooleanArray("_shareOptionsSelected");
		final boolean[] toShow = b.getBooleanArray("_shareOptionsToShow");
		final PoopLogEntry entry = b.getParcelable("PoopLogEntry");

		ContextThemeWrapper themedContext = new ContextThemeWrapper(getActivity(), R.style.AppThemeMaterial);
		AlertDialog.Builder builder = new AlertDialog.Builder(themedContext);
		builder.setTitle(R.string.share_dialog_title);
		builder.setMultiChoiceItems(options, selected, new DialogInterface.OnMultiChoiceClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which, boolean isChecked) {
				selected[which] = isChecked;
			}
		});
		builder.setPositiveButton(R.string.share, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				listener.onShareConfirmed(ShareDialog.this, selected, toShow, entry, map);
			}
		});
		builder.setNegativeButton(R.string.cancel, null);
		return builder.create();
	}

	/** Cancel, the Cancel button and Share all dismiss the dialog; the menu comes back each time. */
	@Override
	public void onDismiss(DialogInterface dialog) {
		super.onDismiss(dialog);
		listener.onShareCancelled(this);
	}
}
