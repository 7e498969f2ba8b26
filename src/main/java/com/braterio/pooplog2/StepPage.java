package com.braterio.pooplog2;

/**
 * Hooks the report wizard calls on its pages.
 */
public class StepPage {

	public interface StepPageActions {
		/** The page has become the one on screen. */
		public void onStepShown();
	}
}
