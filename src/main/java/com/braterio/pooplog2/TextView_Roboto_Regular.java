/*
 * TextView set in Roboto-Regular, read from the app's fonts assets. Every constructor records the
 * context and then calls applyFont to install that face.
 */
package com.braterio.pooplog2;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

public class TextView_Roboto_Regular extends TextView 
{
	private Context context;
	
	
	public TextView_Roboto_Regular(Context context) 
	{
		super(context);
		this.context = context;
		applyFont();
	}

	public TextView_Roboto_Regular(Context context, AttributeSet attrs) 
	{
		super(context, attrs);
		this.context = context;
		applyFont();
	}

	public TextView_Roboto_Regular(Context context, AttributeSet attrs, int defStyle) 
	{
		super(context, attrs, defStyle);
		this.context = context;
		applyFont();
	}

	/**
	 * This runs after the superclass constructor, so the asset face replaces any typeface supplied
	 * by attributes or styles.
	 */
	public void applyFont() 
	{
		Typeface myTypeface = 
				Typeface.createFromAsset(
						this.context.getAssets(), "fonts/"+"Roboto-Regular.ttf");	
		
		setTypeface(myTypeface);
	}

	public void setTypeface(Typeface tf) 
	{
		super.setTypeface(tf);
	}
	
}
