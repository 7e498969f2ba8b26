/*
 * Turns a chart value into a type label using a whole-number pattern.
 */
package com.braterio.pooplog2;

import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.formatter.ValueFormatter;
import com.github.mikephil.charting.utils.ViewPortHandler;

import java.text.DecimalFormat;

public class PoopTypeFormatter implements ValueFormatter {
	
	private DecimalFormat numberFormat;
	public PoopTypeFormatter() {
		numberFormat = new DecimalFormat("###,###,###,##0");
	}
	
	@Override
	public String getFormattedValue(float value, Entry entry, int dataSetIndex, ViewPortHandler viewPortHandler) {
		// Values strictly between 0 and 8 print as "Type n" with no decimals, so 3 gives "Type 3"
		// and 3.6 rounds to "Type 4". Exactly 8 gives an empty label, and anything else, including
		// 0, gives "Unknown".
		if(value > 0 && value < 8)
			return "Type " + numberFormat.format(value);
		else if(value == 8)
			return "";
		else
			return "Unknown";
	}
}
