/*
 * Robolectric tests of the main activity's shell: the preferences a first start writes, the
 * drawer's screens, a volume-key sequence that seeds test entries, the Help and About lists, and a
 * help-loading task that finishes after its worker fragment is removed. Each test starts from
 * AppTestSupport.freshInstall and opens activity_main through AppTestSupport.startMain. After each
 * simulated user action, AppTestSupport.settle runs the posted work and fragment transactions
 * before the test asserts. Screens are found by fragment tag, and the shown helper requires the
 * fragment to be both added and visible.
 */
package com.braterio.pooplog2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.design.widget.NavigationView;
import android.support.v4.app.Fragment;
import android.support.v7.widget.Toolbar;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.text.style.URLSpan;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;


import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class MainShellTest {

	/** The database helper is a static singleton; each test starts on a fresh install. */
	@Before
	public void freshDatabase() throws Exception {
		AppTestSupport.freshInstall();
	}

	/**
	 * Drives the drawer menu as a tap on the item would. The assertion fails if the menu has no
	 * handler for itemId, and settle lets the resulting fragment transaction finish before the
	 * caller looks the fragment up.
	 */
	private static void openFromDrawer(activity_main activity, int itemId) {
		NavigationView drawer = (NavigationView) activity.findViewById(R.id.drawer);
		assertTrue(drawer.getMenu().performIdentifierAction(itemId, 0));
		AppTestSupport.settle();
	}

	/**
	 * Fails with the tag in the message when the fragment is missing, or when it is added but
	 * hidden, so a screen left behind another screen does not pass.
	 */
	private static Fragment shown(activity_main activity, String tag) {
		Fragment fragment = activity.getSupportFragmentManager().findFragmentByTag(tag);
		assertNotNull(tag + " not added", fragment);
		assertTrue(tag + " not visible", fragment.isVisible());
		return fragment;
	}

	/** Rows of the Help or About list as the user sees them (the header row is skipped). */
	private static Spanned row(ListView list, int position) {
		// Adding getHeaderViewsCount moves the caller's zero-based line position past any header
		// rows, so position 0 is always the first text line. A null convertView makes the adapter
		// build a fresh row.
		View row = list.getAdapter().getView(list.getHeaderViewsCount() + position, null, list);
		return (Spanned) ((TextView) row.findViewById(R.id.help_text)).getText();
	}

	@Test
	public void freshStartShowsToolbarAndEmptyStateAndWritesFirstRunPrefs() {
		activity_main activity = AppTestSupport.startMain().get();

		Toolbar toolbar = (Toolbar) activity.findViewById(R.id.toolbar);
		assertTrue(toolbar.isShown());
		assertNotNull(toolbar.getMenu().findItem(R.id.action_addnew));
		shown(activity, "fragmentPlaceholder");
		assertTrue(activity.findViewById(R.id.page_placeholder_nodata_textview).isShown());

		// Each value is read with a default that differs from the expected value, so a missing key
		// fails the check; for example, iAnalytics is read with default -1 and must come back 0.
		assertEquals(6, AppTestSupport.prefs().getInt("iAppVersionCode", 0));
		assertEquals(1, AppTestSupport.prefs().getInt("iDefaultHistoryView", 0));
		assertEquals(0, AppTestSupport.prefs().getInt("iAnalytics", -1));
		assertEquals(-1, AppTestSupport.prefs().getInt("iDefaultVolume", 0));
		assertFalse(AppTestSupport.prefs().getBoolean("bUpgradedUser", true));
		// Every key in defaultDisplayKeys must be stored as true; the default false would fail the
		// check if a key were absent.
		for (String key : DefaultOptionKeys.defaultDisplayKeys) {
			assertTrue(key, AppTestSupport.prefs().getBoolean(key, false));
		}
		assertEquals(0L, AppTestSupport.prefs().getLong("lNumberOfRecords", -1));
	}

	@Test
	public void firstRunAfterUpgradeMovesTheDefaultVolumeUpOne() {
		// A leftover sGoingTo key makes this start count as an upgrade. The stored volume 2 must
		// come out as 3, bUpgradedUser must be set, and the key must be removed.
		AppTestSupport.prefs().edit().putString("sGoingTo", "x").putInt("iDefaultVolume", 2).commit();

		AppTestSupport.startMain();

		assertEquals(3, AppTestSupport.prefs().getInt("iDefaultVolume", 0));
		assertTrue(AppTestSupport.prefs().getBoolean("bUpgradedUser", false));
		assertFalse(AppTestSupport.prefs().contains("sGoingTo"));
	}

	@Test
	public void drawerOpensEachScreenOnAnEmptyLog() {
		activity_main activity = AppTestSupport.startMain().get();

		openFromDrawer(activity, R.id.nav_reports);
		shown(activity, "fragmentReports");
		openFromDrawer(activity, R.id.nav_trends);
		shown(activity, "fragmentTrends");
		openFromDrawer(activity, R.id.nav_help);
		shown(activity, "fragmentHelp");
		openFromDrawer(activity, R.id.nav_about);
		shown(activity, "fragmentAbout");
		// With no entries, Overview and History both lead to the empty-state screen.
		openFromDrawer(activity, R.id.nav_overview);
		shown(activity, "fragmentPlaceholder");
		openFromDrawer(activity, R.id.nav_history);
		shown(activity, "fragmentPlaceholder");
	}

	@Test
	public void hiddenKeySequenceThenAddCreatesTwentyFiveEntriesAndOpensOverview() {
		activity_main activity = AppTestSupport.startMain().get();
		// Down, up, down, up on the volume keys, sent as key-down events only, changes the next
		// add action so that it seeds entries.
		for (int key : new int[] {KeyEvent.KEYCODE_VOLUME_DOWN, KeyEvent.KEYCODE_VOLUME_UP,
				KeyEvent.KEYCODE_VOLUME_DOWN, KeyEvent.KEYCODE_VOLUME_UP}) {
			activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, key));
		}
		assertTrue(shadowOf(activity).clickMenuItem(R.id.action_addnew));
		AppTestSupport.settle();

		// The counter and the toast both report 25. Overview replaces the empty state because the
		// log now has entries.
		assertEquals(25L, AppTestSupport.prefs().getLong("lNumberOfRecords", 0));
		assertEquals("25 test entries added", ShadowToast.getTextOfLatestToast());
		shown(activity, "fragmentOverview");
		// No activity was started, so the add action seeded entries without also opening the
		// new-entry screen.
		assertTrue(shadowOf(activity).getNextStartedActivity() == null);
	}

	@Test
	public void helpAndAboutShowEachLineAsARowWithVisibleIconsAndWorkingLinks() {
		activity_main activity = AppTestSupport.startMain().get();
		openFromDrawer(activity, R.id.nav_help);

		ListView list = (ListView) activity.findViewById(R.id.listview_help);
		// Adapter rows minus header rows gives the number of text lines shown: 18 for Help here
		// and 7 for About below.
		assertEquals(18, list.getAdapter().getCount() - list.getHeaderViewsCount());
		assertTrue(list.isShown());

		// Row 2 embeds exactly one icon. A drawable with zero-size bounds would draw nothing, and
		// the row must not keep a trailing newline from its source line.
		Spanned addRow = row(list, 2);
		ImageSpan[] icons = addRow.getSpans(0, addRow.length(), ImageSpan.class);
		assertEquals(1, icons.length);
		assertTrue(icons[0].getDrawable().getBounds().width() > 0);
		assertTrue(icons[0].getDrawable().getBounds().height() > 0);
		assertFalse(addRow.toString().endsWith("\n"));

		// Position 17 is the last of the 18 Help rows, the one that holds the link.
		TextView lastRow = (TextView) list.getAdapter().getView(list.getHeaderViewsCount() + 17, null, list)
				.findViewById(R.id.help_text);
		URLSpan[] links = ((Spanned) lastRow.getText()).getSpans(0, lastRow.getText().length(), URLSpan.class);
		assertEquals(1, links.length);
		// Clicking the span hands an ACTION_VIEW intent to the activity, which Robolectric records
		// instead of launching.
		links[0].onClick(lastRow);
		Intent view = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals("https://en.wikipedia.org/wiki/Bristol_stool_scale", view.getDataString());

		// About is the same list, with its own lines
		openFromDrawer(activity, R.id.nav_about);
		ListView about = (ListView) activity.findViewById(R.id.listview_about);
		assertEquals(7, about.getAdapter().getCount() - about.getHeaderViewsCount());
	}

	@Test
	public void helpLinesAreReadWhileTheWorkerIsDetached() {
		activity_main activity = AppTestSupport.startMain().get();
		WorkerFragment worker = (WorkerFragment) activity.getSupportFragmentManager().findFragmentByTag("fragmentWorker");
		ArrayList<Runnable> held = new ArrayList<>();
		// Queues the task's background work instead of running it, so the worker can be removed
		// between scheduling and execution.
		ShadowPausedAsyncTask.overrideExecutor(held::add);
		// Schedules task code 751 with the raw help text resource as its argument.
		worker.executeAsyncTask(751, R.raw.help_textview);
		// detached from its activity, as between the two activities of a rotation
		activity.getSupportFragmentManager().beginTransaction().remove(worker).commitNow();
		// Running the held work after the removal must complete without throwing; the test asserts
		// nothing more.
		held.get(0).run();
	}
}
