/*
 * A LinearLayout subclass that adds no behavior. Its two-argument constructor lets it be inflated
 * from XML with attributes.
 */
package com.braterio.pooplog2;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

public class layout_cardsui extends LinearLayout {

	public layout_cardsui(Context context) {
		super(context);
	}
	
	public layout_cardsui(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
}
