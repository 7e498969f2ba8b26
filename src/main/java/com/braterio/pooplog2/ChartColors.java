/*
 * Holds fixed color palettes for the charts, stored as packed ints from Color.rgb. The arrays are
 * public static final, so the references cannot change, but any caller can overwrite their
 * elements.
 */
package com.braterio.pooplog2;

import android.graphics.Color;

public class ChartColors {
	//contains all the colors used within different charts in pooplog
	
	public final static int[] materialColors = new int[] {
		Color.rgb(245, 67, 55),  
		Color.rgb(234, 30, 99),		
		Color.rgb(156, 40, 177),
		Color.rgb(103, 59, 183),	
		Color.rgb(62, 82, 181),	
		Color.rgb(33, 150, 243),	
		
		Color.rgb(3, 169, 245),		
		Color.rgb(0, 188, 213), 	
		Color.rgb(0, 151, 136),		
		Color.rgb(76, 176, 80),	
		Color.rgb(140, 195, 75),	
		Color.rgb(205, 220, 57),
		
		Color.rgb(255, 235, 60),	
		Color.rgb(254, 193, 7), 
		Color.rgb(255, 152, 1),
		Color.rgb(254, 87, 34), 
		Color.rgb(115, 81, 71)
	};

	/**
	 * Two browns, dark first and then light; the light one matches the first entry of
	 * brownGradientAscending.
	 */
	public final static int[] brownPair = new int[] {
		Color.rgb(82,52,26),
		Color.rgb(178,148,90)
	};
	
	/**
	 * Eight browns running from lightest (178,148,90) to darkest (68,41,17), with every channel
	 * lower at each step.
	 */
	public final static int[] brownGradientAscending = new int[] {
		Color.rgb(178,148,90),
		Color.rgb(166, 136, 82),
		Color.rgb(142, 112, 66),
		Color.rgb(130, 100, 58),
		Color.rgb(118, 88, 50),
		Color.rgb(94, 64, 34),
		Color.rgb(82, 52, 26),
		Color.rgb(68, 41, 17)
	};

	/**
	 * The same eight browns in reverse order, darkest first.
	 */
	public final static int[] brownGradientDescending = new int[] {
		Color.rgb(68, 41, 17),
		Color.rgb(82, 52, 26),
		Color.rgb(94, 64, 34),
		Color.rgb(118, 88, 50),
		Color.rgb(130, 100, 58),
		Color.rgb(142, 112, 66),
		Color.rgb(166, 136, 82),
		Color.rgb(178,148,90)
	};
	
	/**
	 * Eighteen earth and teal tones grouped as four browns, seven blue-greens, five greens and two
	 * reddish browns.
	 */
	public final static int[] naturePalette = new int[] {
		Color.rgb(67,63,51),
		Color.rgb(81,74,52),
		Color.rgb(97,87,58),
		Color.rgb(102,94,70),

		Color.rgb(104,122,105),
		Color.rgb(104,156,146),
		Color.rgb(78,149,150),
		Color.rgb(64,142,145),
		Color.rgb(61,138,137),
		Color.rgb(55,120,109),
		Color.rgb(51,99,78),

		Color.rgb(93,125,71),
		Color.rgb(130,154,73),
		Color.rgb(157,184,79),
		Color.rgb(154,171,79),
		Color.rgb(116,110,71),

		Color.rgb(84,50,53),
		Color.rgb(84,36,37)
	};

}
