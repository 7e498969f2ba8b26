/*
 * Robolectric tests of the overview, history list, history calendar and entry details pages, run
 * on a tall screen 360dp wide. Each test starts from an empty database with preferences set as
 * after the first run. It then inserts four entries: one five days back, two three days back and
 * one a day back. Only the morning entry carries a note, colour, urgency and an empty photo file.
 * Pages are opened by firing drawer menu items, and rows are found through the entry id kept as a
 * view tag. Results are read from text and visibility, from started intents and from the database
 * after a delete.
 */
package com.braterio.pooplog2;

import static com.braterio.pooplog2.AppTestSupport.prefs;
import static com.braterio.pooplog2.AppTestSupport.settle;
import static com.braterio.pooplog2.AppTestSupport.startMain;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.support.design.widget.NavigationView;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

/** Overview, history list and calendar, details, delete and share, on a log of four entries. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h2000dp")
public class ViewsTest {

	/**
	 * These hold the database ids that insertEntry returned, used to find rows by tag and to
	 * discard entries.
	 */
	private long first, busyMorning, busyEvening, newest;
	private File photo;

	@Before
	public void setUp() throws Exception {
		Locale.setDefault(Locale.US);
		AppTestSupport.freshInstall();
		// set up as after the first run, without analytics
		prefs().edit().putInt("iAppVersionCode", 6).putInt("iAnalytics", 0).putInt("iDefaultHistoryView", 0).commit();

		// createNewFile returns false if the file already exists, so the assertion requires that
		// no earlier photo is left behind.
		photo = new File(StorageUtil.getPhotoDirectory(), "photo1.jpg");
		photo.getParentFile().mkdirs();
		assertTrue(photo.createNewFile());

		// In time order these are first, busyMorning, busyEvening and newest, and ids are taken in
		// the same order, which is why busyMorning later shows as entry 2 of 4.
		first = add(5, 10, 4, 3, null);
		// two entries on one day; the morning one has a note, colour, urgency and photo
		PoopLogEntry busy = new PoopLogEntry();
		busy.setNote("after coffee");
		busy.setColor("Brown");
		busy.setUrgency(2);
		busy.setPhotopath(photo.getAbsolutePath());
		busyMorning = add(3, 8, 2, 2, busy);
		busyEvening = add(3, 20, 6, 4, null);
		newest = add(1, 12, 3, 1, null);
		// The stored record count is written by hand to match the four direct inserts, and the
		// delete test expects it to drop to 3.
		prefs().edit().putLong("lNumberOfRecords", 4).commit();
	}

	/**
	 * A given entry is filled in place, so its extra fields reach the JSON. The time is moved back
	 * by whole days, then set to the hour with zero minutes while keeping the current seconds and
	 * milliseconds. The id that insertEntry returns is passed back to the caller.
	 */
	private static long add(int daysAgo, int hour, int type, int volume, PoopLogEntry entry) {
		Calendar when = Calendar.getInstance();
		// Adding a negative DAY_OF_MONTH rolls into the previous month when needed, so the entries
		// can span two months. For that reason the history test sums its children over every
		// group.
		when.add(Calendar.DAY_OF_MONTH, -daysAgo);
		when.set(Calendar.HOUR_OF_DAY, hour);
		when.set(Calendar.MINUTE, 0);
		entry = entry == null ? new PoopLogEntry() : entry;
		entry.setWhen(when.getTimeInMillis());
		entry.setSavetime(when.getTimeInMillis());
		entry.setType(type);
		entry.setVolume(volume);
		return PoopLogDatabase.getInstance(AppTestSupport.context())
				.insertEntry(new Gson().toJson(entry), when.getTimeInMillis(), when.getTimeInMillis());
	}

	private static activity_main openDrawerItem(int item) {
		// This runs on a new activity each call and settles after the menu action, so the chosen
		// page has finished its pending work.
		activity_main main = startMain().get();
		((NavigationView) main.findViewById(R.id.drawer)).getMenu().performIdentifierAction(item, 0);
		settle();
		return main;
	}

	private static String text(activity_main root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	private static Fragment fragment(activity_main main, String tag) {
		// This gives null when no fragment has the tag, which the assertNotNull and assertNull
		// checks rely on.
		return main.getSupportFragmentManager().findFragmentByTag(tag);
	}

	/** Opens the details of one entry from the overview's "previous entries" card. */
	private activity_main openDetails(long id) {
		// Rows are matched by the entry id stored as the date view's tag, with String.valueOf
		// applied on both sides. The footer row has no such view and is passed over by the null
		// check. If no row matches, nothing is clicked and the assertion below fails.
		activity_main main = openDrawerItem(R.id.nav_overview);
		ViewGroup rows = (ViewGroup) main.findViewById(R.id.history_previous_faux_expandable_children);
		for (int i = 0; i < rows.getChildCount(); i++) {
			View tagged = rows.getChildAt(i).findViewById(R.id.history_single_row_date_number_textview);
			if (tagged != null && String.valueOf(id).equals(String.valueOf(tagged.getTag()))) {
				rows.getChildAt(i).performClick();
			}
		}
		settle();
		assertNotNull(fragment(main, "fragmentDetails"));
		return main;
	}

	/**
	 * The walk is depth-first through the calendar's view tree. A cell with tags counts as a
	 * marked day, and the children of a marked cell are not searched.
	 */
	private static List<CalendarCell> markedDays(activity_main main) {
		List<CalendarCell> cells = new ArrayList<>();
		collectMarked(main.findViewById(R.id.calendar_history0), cells);
		return cells;
	}

	private static void collectMarked(View view, List<CalendarCell> cells) {
		if (view instanceof CalendarCell && ((CalendarCell) view).getTags() != null) {
			cells.add((CalendarCell) view);
		} else if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				collectMarked(((ViewGroup) view).getChildAt(i), cells);
			}
		}
	}

	@Test
	public void overviewShowsNewestEntryPreviousEntriesAndTotals() {
		activity_main main = openDrawerItem(R.id.nav_overview);

		assertEquals(View.VISIBLE, main.findViewById(R.id.card_feature_single).getVisibility());
		// "Type 3" and "Tiny" come from the newest entry, which has type 3 and volume 1.
		assertEquals("Type 3", text(main, R.id.card_feature_single_poop_type_title_textview));
		assertEquals("Tiny", text(main, R.id.card_feature_single_poop_volume_title_textview));
		assertEquals("Previous 3 entries", text(main, R.id.history_header_row_title_textview));
		// three rows and the "show the entire history" footer
		assertEquals(4, ((ViewGroup) main.findViewById(R.id.history_previous_faux_expandable_children)).getChildCount());
		String totals = text(main, R.id.totals1);
		// The four entries fall at 10h, 8h, 20h and 12h. Only 10h and 8h count as morning, which
		// gives "2 morning entries". All four are within five days, so the last-7-days line counts
		// 4.
		assertTrue(totals, totals.contains("4 entries in total"));
		assertTrue(totals, totals.contains("2 morning entries"));
		assertTrue(totals, totals.contains("Last 7 days\n4 entries, mostly"));
	}

	@Test
	public void historyListShowsEntriesAndOpensOne() {
		activity_main main = openDrawerItem(R.id.nav_history);

		ExpandableListView list = (ExpandableListView) main.findViewById(R.id.expandablelistview_history);
		HistoryExpandableListAdapter adapter = (HistoryExpandableListAdapter) list.getExpandableListAdapter();
		int entries = 0;
		// A count of children per group is added up because the entries may fall in two month
		// groups.
		for (int g = 0; g < adapter.getGroupCount(); g++) {
			entries += adapter.getChildrenCount(g);
		}
		assertEquals(4, entries);
		// the newest entry is the first row of the first (expanded) month
		int flat = list.getFlatListPosition(ExpandableListView.getPackedPositionForChild(0, 0));
		View row = list.getChildAt(flat - list.getFirstVisiblePosition());
		assertEquals(String.valueOf(newest), row.findViewById(R.id.history_single_row_date_number_textview).getTag());
		// The id argument is the newest entry's database id, the same value that the row's tag
		// carries.
		list.performItemClick(row, flat, newest);
		settle();

		assertNotNull(fragment(main, "fragmentDetails"));
		assertEquals("Type 3", text(main, R.id.card_feature_single_poop_type_title_textview));
	}

	@Test
	public void calendarMarksDaysAndOpensASingleEntryDay() {
		// Setting the value to 1 makes the history open as the calendar, which the fragment tag
		// check below confirms.
		prefs().edit().putInt("iDefaultHistoryView", 1).commit();
		activity_main main = openDrawerItem(R.id.nav_history);

		assertNotNull(fragment(main, "fragmentHistoryCalendar"));
		List<CalendarCell> days = markedDays(main);
		// Four entries give three marked days because busyMorning and busyEvening share a day.
		assertEquals(3, days.size());
		CalendarCell single = null;
		for (CalendarCell day : days) {
			if (day.getItemId() == newest) {
				single = day;
			}
		}
		single.performClick();
		settle();

		assertNotNull(fragment(main, "fragmentDetails"));
		assertEquals("Type 3", text(main, R.id.card_feature_single_poop_type_title_textview));
	}

	@Test
	public void calendarDayWithTwoEntriesOpensThatDaysList() {
		prefs().edit().putInt("iDefaultHistoryView", 1).commit();
		activity_main main = openDrawerItem(R.id.nav_history);

		for (CalendarCell day : markedDays(main)) {
			// The shared day is the only date-only cell. Its item id is busyEvening, and clicking
			// it opens a list of that day rather than the details page.
			if (day.isDateOnly()) {
				assertEquals(busyEvening, day.getItemId());
				day.performClick();
			}
		}
		settle();

		HistoryFragment dayList = (HistoryFragment) fragment(main, "fragmentHistoryListExp");
		ExpandableListView list = (ExpandableListView) dayList.getView().findViewById(R.id.expandablelistview_history);
		// The day list holds one group with both entries of that day.
		assertEquals(1, list.getExpandableListAdapter().getGroupCount());
		assertEquals(2, list.getExpandableListAdapter().getChildrenCount(0));
	}

	@Test
	public void detailsShowTheEntryFields() {
		activity_main main = openDetails(busyMorning);

		// busyMorning is second of the four both by time and by insertion order.
		assertEquals("Entry 2 of 4", text(main, R.id.page_header_title_details));
		assertEquals("Type 2", text(main, R.id.card_feature_single_poop_type_title_textview));
		// A volume of 2 shows as "Small", just as the volume 1 entry shows "Tiny" on the overview.
		assertEquals("Small", text(main, R.id.card_feature_single_poop_volume_title_textview));
		assertEquals("after coffee", text(main, R.id.card_feature_tablerow_content_note_value));
		assertEquals(View.VISIBLE, main.findViewById(R.id.details_tablerow_photo).getVisibility());
		assertEquals(View.VISIBLE, main.findViewById(R.id.details_tablerow_color).getVisibility());
		// the colour swatch shows right beside the colour's name
		ViewGroup colour = (ViewGroup) ((ViewGroup) main.findViewById(R.id.details_tablerow_color)).getChildAt(1);
		View name = colour.getChildAt(0), swatch = colour.getChildAt(1);
		int[] nameAt = new int[2], swatchAt = new int[2];
		name.getLocationOnScreen(nameAt);
		swatch.getLocationOnScreen(swatchAt);
		assertTrue(swatch.isShown() && swatchAt[0] - (nameAt[0] + name.getWidth()) <= swatch.getWidth());
		// An urgency of 2 shows as "Moderate (2/4)". No pain was set, so that row stays GONE.
		assertEquals("Moderate (2/4)", ((TextView) ((ViewGroup) main.findViewById(R.id.details_tablerow_urgency)).getChildAt(1)).getText().toString());
		assertEquals(View.GONE, main.findViewById(R.id.details_tablerow_pain).getVisibility());

		// the photo opens in an image viewer
		((ViewGroup) main.findViewById(R.id.details_tablerow_photo)).getChildAt(1).performClick();
		// The photo click must start an ACTION_VIEW intent whose data path is the photo's absolute
		// path.
		Intent view = shadowOf(main).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals(photo.getAbsolutePath(), view.getData().getPath());
	}

	@Test
	public void deleteRemovesTheEntryAndItsPhoto() {
		activity_main main = openDetails(busyMorning);

		// clickMenuItem fires the activity's options menu item directly, without opening the menu.
		shadowOf(main).clickMenuItem(R.id.action_delete);
		settle();
		DialogFragment confirm = (DialogFragment) fragment(main, "Dialog_ConfirmDelete");
		((AlertDialog) confirm.getDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		settle();

		// The delete removes the photo file and the database row, and it lowers the stored count
		// from 4 to 3. The header then counts the two entries older than the newest of the three
		// left.
		assertFalse(photo.exists());
		assertEquals(3, PoopLogDatabase.getInstance(main).getEntriesCount());
		assertEquals(3, prefs().getLong("lNumberOfRecords", 0));
		assertEquals("Previous 2 entries", text(main, R.id.history_header_row_title_textview));
	}

	@Test
	public void shareSendsTheChosenFields() {
		activity_main main = openDetails(busyMorning);

		shadowOf(main).clickMenuItem(R.id.action_share);
		settle();
		DialogFragment share = (DialogFragment) fragment(main, "Dialog_Share");
		ListView options = ((AlertDialog) share.getDialog()).getListView();
		// the five fixed options, then note, photo, colour, urgency (two), then "one line"
		assertEquals(11, options.getCount());
		// Position 4, Volume, is the last fixed option, and the note is the first of the options
		// that this entry's own fields add.
		assertEquals("Volume", options.getItemAtPosition(4));
		assertEquals("Note", options.getItemAtPosition(5));
		assertEquals("All on one line", options.getItemAtPosition(10));
		((AlertDialog) share.getDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		settle();

		// The share sends an ACTION_SEND intent wrapped in a chooser, and the inner intent is read
		// from EXTRA_INTENT.
		Intent chooser = shadowOf(main).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		String text = send.getStringExtra(Intent.EXTRA_TEXT);
		// description, volume and note are checked by default, the type is not
		assertTrue(text, text.contains("after coffee"));
		// "lumpy sausage" comes from the description of this type 2 entry. The lower-case check
		// makes sure no spelling of "Type 2" appears.
		assertTrue(text, text.contains("lumpy sausage"));
		assertFalse(text, text.toLowerCase(Locale.US).contains("type 2"));
	}

	/** Opens the history in the given view, then every entry is discarded while the app is away. */
	private activity_main emptyTheLogBehindHistory(int view) {
		// The chosen view is stored before the activity starts, so the history opens in that view
		// directly.
		prefs().edit().putInt("iDefaultHistoryView", view).commit();
		ActivityController<activity_main> app = startMain();
		((NavigationView) app.get().findViewById(R.id.drawer)).getMenu().performIdentifierAction(R.id.nav_history, 0);
		settle();
		// Discarding goes straight to the database, so the stored count still says 4 while no
		// entry is left.
		for (long id : new long[] {first, busyMorning, busyEvening, newest}) {
			PoopLogDatabase.getInstance(app.get()).discardEntry(id);
		}
		// back in the app, before its stored count is reloaded, the view reloads its entries
		app.pause().resume();
		settle();
		return app.get();
	}

	@Test
	public void historyListReloadOfAnEmptiedLogShowsNoEntries() {
		activity_main main = emptyTheLogBehindHistory(0);
		ExpandableListView list = (ExpandableListView) main.findViewById(R.id.expandablelistview_history);
		// Zero groups shows the list reloaded from the database instead of keeping its four old
		// rows.
		assertEquals(0, list.getExpandableListAdapter().getGroupCount());
	}

	@Test
	public void calendarReloadOfAnEmptiedLogMarksNoDay() {
		activity_main main = emptyTheLogBehindHistory(1);
		assertNotNull(fragment(main, "fragmentHistoryCalendar"));
		// An empty result means that no cell of the calendar tree still carries tags after the
		// reload.
		assertTrue(markedDays(main).isEmpty());
	}

	@Test
	public void shareBeforeTheEntryLoadsSharesNothing() {
		// overrideExecutor with a lambda that does nothing drops every AsyncTask submitted after
		// this point. The work that the row click starts therefore never runs.
		activity_main main = openDrawerItem(R.id.nav_overview);
		// the worker's tasks are held, so the details never receive their entry
		ShadowPausedAsyncTask.overrideExecutor(task -> { });
		((ViewGroup) main.findViewById(R.id.history_previous_faux_expandable_children)).getChildAt(0).performClick();
		settle();
		assertNotNull(fragment(main, "fragmentDetails"));

		shadowOf(main).clickMenuItem(R.id.action_share);
		settle();
		// A null here means that no share dialog was created while the details page had no entry.
		assertNull(fragment(main, "Dialog_Share"));
	}
}
