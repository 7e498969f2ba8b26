/*
 * Fixed tables of display-option key names and numeric option codes. allDisplayKeys holds 21
 * names. defaultDisplayKeys holds 6 of those same names. displayOptionCodes holds 16 integers,
 * four of which are -1.
 */
package com.braterio.pooplog2;

public class DefaultOptionKeys {
	public final static String[] allDisplayKeys = {
			"bDefaultOptionsToDisplayType",
			"bDefaultOptionsToDisplayVolume",
			"bDefaultOptionsToDisplayDate",
			"bDefaultOptionsToDisplayNote",	
			"bDefaultOptionsToDisplayPhoto",
			"bDefaultOptionsToDisplayLocation",
			"bDefaultOptionsToDisplayColor",
			"bDefaultOptionsToDisplayBlood",
			"bDefaultOptionsToDisplayMucus",
			"bDefaultOptionsToDisplayUrgency",
			"bDefaultOptionsToDisplayAccident",
			"bDefaultOptionsToDisplayEvacuation",
			"bDefaultOptionsToDisplayPain",
			"bDefaultOptionsToDisplayPriorDiscomfort",
			"bDefaultOptionsToDisplayMedication",
			"bDefaultOptionsToDisplayHeadache",
			"bDefaultOptionsToDisplayNausea",
			"bDefaultOptionsToDisplayFever",
			"bDefaultOptionsToDisplayBackache",
			"bDefaultOptionsToDisplayCramps",
			"bDefaultOptionsToDisplayCorn"
	};
	/**
	 * Every name here also appears in allDisplayKeys.
	 */
	public static final String[] defaultDisplayKeys = {
		"bDefaultOptionsToDisplayType",
		"bDefaultOptionsToDisplayVolume",
		"bDefaultOptionsToDisplayDate",
		"bDefaultOptionsToDisplayNote",
		"bDefaultOptionsToDisplayLocation",
		"bDefaultOptionsToDisplayMedication"
	};
	public final static int[] displayOptionCodes = {
			-1,
			10,
			11,
			12,
			13,
			14,
			-1,
			30,
			32,
			37,
			-1,
			50,
			55,
			-1,
			36,
			81
	};
}
