/*
 * Swaps the typefaces of text views for bundled Roboto fonts loaded from assets. Style names map
 * to asset paths, and each loaded Typeface is cached by name so an asset is read only once.
 * Walkers descend a view tree and restyle or upper-case every TextView they reach.
 */
package com.braterio.pooplog2;

import android.content.Context;
import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.HashMap;
import java.util.Map;

public class FontHelper {
	private static Map<String, String> fontPaths = new HashMap<String, String>();
	
	private static Map<String, Typeface> loadedTypefaces =
			new HashMap<String, Typeface>();
	
	static {
		fontPaths.put("Regular", "fonts/Roboto-Regular.ttf");
		fontPaths.put("Bold", "fonts/Roboto-Bold.ttf");
		fontPaths.put("Thin", "fonts/Roboto-Thin.ttf");
		fontPaths.put("Light", "fonts/Roboto-Light.ttf");
		fontPaths.put("Black", "fonts/Roboto-Black.ttf");
		fontPaths.put("Medium", "fonts/Roboto-Medium.ttf");
	}
	
	/**
	 * Bold maps to "Bold" and italic to "Light". Every other style, and a null typeface, falls to
	 * "Thin", so bold-italic text becomes Thin.
	 */
	private static Typeface typefaceForStyle(Context context, Typeface original) {
		String fontName = "Thin";
		if (original != null) {
			switch (original.getStyle()) {
				case Typeface.BOLD: fontName = "Bold"; break;
				case Typeface.ITALIC: fontName = "Light"; break;
				default: break;
			}
		}
		return (loadTypeface(context, fontName));
	}
	
	public static Typeface loadTypeface(Context context, String fontName) {
		String font = fontPaths.get(fontName);
		// Caches by style name on first use, so later calls reuse the same Typeface instance.
		if (loadedTypefaces.containsKey(fontName) == false) {
			loadedTypefaces.put(fontName, Typeface.createFromAsset(context.getAssets(), font));
		}
		return (loadedTypefaces.get(fontName));
	}
	
	/* Recursively apply a font to a view */
	public static void applyFont(Context context, View root) {
		// ViewGroups are only recursed into; TextView subclasses such as buttons are restyled.
		if (root instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
				applyFont(context, ((ViewGroup) root).getChildAt(i));
			}
		} else if (root instanceof TextView) {
			Typeface origTypeface = ((TextView) root).getTypeface();
			((TextView) root).setTypeface(typefaceForStyle(context, origTypeface));
		}
	}
	
	/* Recursively apply uppercase to a view */
	public static void applyUppercase(Context context, View root) {
		if (root instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
				applyUppercase(context, ((ViewGroup) root).getChildAt(i));
			}
		} else if (root instanceof TextView) {
			// toString drops any spans, so styled or linked text comes back as plain upper-case
			// text.
			CharSequence origText = ((TextView) root).getText();
			((TextView) root).setText(origText.toString().toUpperCase());
		}
	}
	
}
