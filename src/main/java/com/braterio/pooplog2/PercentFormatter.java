/*
 * Formats chart values as percent labels. It hides zero and negative values and drops the decimal
 * when the fractional part is small.
 */
package com.braterio.pooplog2;

import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.formatter.ValueFormatter;
import com.github.mikephil.charting.utils.ViewPortHandler;

import java.text.DecimalFormat;

public class PercentFormatter  implements ValueFormatter
{
	private DecimalFormat numberFormat;
	
	public PercentFormatter() {
		numberFormat = new DecimalFormat("###,###,###,##0.0");
	}
	public PercentFormatter(boolean oneDecimal) {
		if(oneDecimal)
			numberFormat = new DecimalFormat("###,###,###,##0.0");
		else
			numberFormat = new DecimalFormat("###,###,###,##0");
	}

	
	
	@Override
	public String getFormattedValue(float value, Entry entry, int dataSetIndex, ViewPortHandler viewPortHandler)
	{
		// A value of 0 or below gives an empty label.
		if(value > 0) {
			// A fraction under 0.1 is truncated, so 12.05 gives "12%". With one decimal, 12.3
			// gives "12.3%", and with oneDecimal false it gives "12%".
			if((value - Math.floor(value)) >= .1)
				return numberFormat.format(value) + "%";
			else
				return ((int)value) + "%";
		}
		else
			return "";
	}

}
