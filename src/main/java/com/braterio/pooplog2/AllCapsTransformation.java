/*
 * Uppercases text with the locale read from the context at construction, but only after
 * setAutoFormat(true) has been called; before that, text passes through unchanged and a warning is
 * logged.
 */
package com.braterio.pooplog2;

import android.content.Context;
import android.view.View;

import java.util.Locale;

public class AllCapsTransformation implements ToggleableTextFormatter 
{
	private Locale locale;
	private boolean allCapsEnabled;

	public AllCapsTransformation(Context context) 
	{
		locale = context.getResources().getConfiguration().locale;
	}

	@Override
	public CharSequence transform(CharSequence source, View view) 
	{
		if (allCapsEnabled) 
		{
			// A null source stays null rather than being uppercased.
			return source != null ? source.toString().toUpperCase(locale) : null;
		} 
		else 
		{
			AppLog.warn("AllCapsTransformation",
					"Caller did not enable length changes; not transforming text");
			return source;
		}
	}

	@Override
	public void setAutoFormat(boolean autoFormat) 
	{
		allCapsEnabled = autoFormat;
	}
}
