/*
 * Labels chart values as a count followed by a singular or plural noun, using one decimal place
 * unless the constructor is given false.
 */
package com.braterio.pooplog2;

import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.formatter.ValueFormatter;
import com.github.mikephil.charting.utils.ViewPortHandler;

import java.text.DecimalFormat;

public class PoopCountFormatter implements ValueFormatter
{
	private DecimalFormat numberFormat;

	public PoopCountFormatter() {
		numberFormat = new DecimalFormat("###,###,###,##0.0");
	}
	public PoopCountFormatter(boolean oneDecimal) {
		if(oneDecimal)
			numberFormat = new DecimalFormat("###,###,###,##0.0");
		else
			numberFormat = new DecimalFormat("###,###,###,##0");
	}

	@Override
	public String getFormattedValue(float value, Entry entry, int dataSetIndex, ViewPortHandler viewPortHandler)
	{
		// The int cast truncates, so values from 1.0 up to just under 2.0 take the singular. With
		// the default pattern, 1 prints "1.0 Poop" and 3 prints "3.0 Poops".
		if((int)value == 1)
			return numberFormat.format(value) + " Poop";
		else
			return numberFormat.format(value) + " Poops";
	}

}
