/*
 * Maps a chart value to a size label from a fixed table.
 */
package com.braterio.pooplog2;

import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.formatter.ValueFormatter;
import com.github.mikephil.charting.utils.ViewPortHandler;

public class SizeFormatter implements ValueFormatter {

	@Override
	public String getFormattedValue(float value, Entry entry, int dataSetIndex, ViewPortHandler viewPortHandler)
	{
		String s = "";
		// The cast truncates, so 2.9 selects "Small". A value of 6 gives an empty label, and
		// values outside 0 to 6 print the raw float, such as "7.0".
		switch((int)value) {
		case 0 :
			s = "Unknown";
			break;
		case 1 :
			s = "Tiny";
			break;
		case 2 :
			s = "Small";
			break;
		case 3 :
			s = "Medium";
			break;
		case 4 :
			s = "Large";
			break;
		case 5 :
			s = "X-Large";
			break;
		case 6 :
			s = "";
			break;
		default :
			s = "" + value;
			break;
		}
		return s;
	}

}
