/*
 * Drives the report wizard end to end over the four entries that setUp inserts. The tests pick a
 * format, narrow the date range, untick fields and finish, then check the report file written to
 * the external cache, its saved copy, the viewer and the share intent. Each helper mirrors a user
 * step and calls settle, so dialogs, fragment transactions and background work finish before the
 * next step, and follow takes over the activity that the previous step started. Other tests cover
 * resume, rotation, an empty range, a paging gesture and the confirmation shown before a large
 * HTML report.
 */
package com.braterio.pooplog2;

import static com.braterio.pooplog2.AppTestSupport.follow;
import static com.braterio.pooplog2.AppTestSupport.settle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.SystemClock;
import android.os.Environment;
import android.support.design.widget.NavigationView;
import android.support.v4.app.DialogFragment;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.TextView;

import com.google.gson.Gson;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

/** The report wizard, then creating, saving, viewing and sharing a report, on a log of four entries. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h2000dp")
public class ReportsTest {

	/**
	 * Date and time of each entry inserted in setUp, kept so tests can pick dates and format
	 * expected timestamps. Index 0 is the oldest entry and index 3 the newest.
	 */
	private final Calendar[] days = new Calendar[4];
	/**
	 * notes[i] belongs to the entry at days[i].
	 */
	private final String[] notes = {"old note", "morning note", "evening note", "newest note"};

	@Before
	public void setUp() throws Exception {
		// The US locale fixes the month and AM/PM text that when() formats, so the strings
		// compared with report contents come out the same on any machine.
		Locale.setDefault(Locale.US);
		AppTestSupport.freshInstall();
		// Presets the same values that a first start writes in MainShellTest, 6 and 0.
		AppTestSupport.prefs().edit().putInt("iAppVersionCode", 6).putInt("iAnalytics", 0).commit();
		// Each pair is days back from today and hour of day. Entry 0 is five days back at 10:00,
		// entries 1 and 2 share the day three back at 08:00 and 20:00, and entry 3 is one day back
		// at 12:00.
		int[][] entries = {{5, 10}, {3, 8}, {3, 20}, {1, 12}};
		for (int i = 0; i < 4; i++) {
			days[i] = Calendar.getInstance();
			days[i].add(Calendar.DAY_OF_MONTH, -entries[i][0]);
			days[i].set(Calendar.HOUR_OF_DAY, entries[i][1]);
			days[i].set(Calendar.MINUTE, 0);
			PoopLogEntry entry = new PoopLogEntry();
			entry.setWhen(days[i].getTimeInMillis());
			entry.setSavetime(days[i].getTimeInMillis());
			// Types run from 2 to 5 and all volumes are 2. The when value, the savetime value and
			// both time arguments of insertEntry use the same millisecond value.
			entry.setType(i + 2);
			entry.setVolume(2);
			entry.setNote(notes[i]);
			PoopLogDatabase.getInstance(AppTestSupport.context())
					.insertEntry(new Gson().toJson(entry), days[i].getTimeInMillis(), days[i].getTimeInMillis());
		}
		// The record counter lives in preferences, apart from the table, so it is set to match the
		// four inserted rows for the screens that read it.
		AppTestSupport.prefs().edit().putLong("lNumberOfRecords", 4).commit();
	}

	/**
	 * performClick fires a listener even on a disabled view, so the enabled check stops a test
	 * from passing through a button the user could not tap.
	 */
	private static void click(Activity activity, int id) {
		View view = activity.findViewById(id);
		assertTrue(view.isEnabled());
		view.performClick();
		settle();
	}

	/** Drawer → Reports → begin. */
	private static activity_reports_wizard openWizard() {
		return startWizard().get();
	}

	@SuppressWarnings("unchecked")
	private static ActivityController<activity_reports_wizard> startWizard() {
		activity_main main = AppTestSupport.startMain().get();
		((NavigationView) main.findViewById(R.id.drawer)).getMenu().performIdentifierAction(R.id.nav_reports, 0);
		settle();
		click(main, R.id.actionbar_begin);
		// follow returns the controller of the activity that main started; the unchecked cast
		// narrows it to the wizard.
		ActivityController<activity_reports_wizard> wizard = (ActivityController<activity_reports_wizard>) follow(main);
		settle();
		return wizard;
	}

	private static void pickDate(activity_reports_wizard wizard, int button, Calendar day) {
		click(wizard, button);
		// The date button leaves its picker as the latest dialog. The month passes through
		// unchanged because Calendar and DatePickerDialog both number months from zero.
		DatePickerDialog dialog = (DatePickerDialog) ShadowDialog.getLatestDialog();
		dialog.updateDate(day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH));
		// Pressing the positive button applies the date, and the settle lets the wizard recount
		// the records in range.
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		settle();
	}

	private static String recordCount(activity_reports_wizard wizard) {
		// Step two's count label, compared as displayed text such as "All 4 records", "2 records"
		// or "1 record".
		return ((TextView) wizard.findViewById(R.id.page_reports_wizard_step_two_record_count_value)).getText().toString();
	}

	/** Step 3: unticks the given fields, then Finish. */
	private static void finish(activity_reports_wizard wizard, int... fieldsOff) {
		// Moves from step two to step three, whose checkboxes carry their field number as a view
		// tag.
		click(wizard, R.id.actionbar_next);
		ViewGroup fields = (ViewGroup) wizard.findViewById(R.id.page_reports_wizard_step_three_fields_container);
		for (int field : fieldsOff) {
			((CheckBox) fields.findViewWithTag(field)).performClick();
		}
		click(wizard, R.id.actionbar_finish);
	}

	/** Finish opens the create screen, which makes the report. */
	private static activity_reports_wizard_create create(activity_reports_wizard wizard, int... fieldsOff) {
		finish(wizard, fieldsOff);
		// Finish starts the create activity, and the settle lets it write the report file before
		// the caller reads it.
		activity_reports_wizard_create create = (activity_reports_wizard_create) follow(wizard).get();
		settle();
		return create;
	}

	private static File cachedReport(Activity activity, String extension) throws Exception {
		// Filters the cache to report files by name and then requires exactly one, so a second
		// report in the same test would fail this check.
		File[] files = activity.getExternalCacheDir().listFiles((dir, name) -> name.startsWith("PoopLog Report "));
		assertEquals(1, files.length);
		// The name must be the prefix, exactly fourteen digits, a dot and the given extension.
		assertTrue(files[0].getName(), files[0].getName().matches("PoopLog Report \\d{14}\\." + extension));
		return files[0];
	}

	private static String read(File file) throws Exception {
		return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
	}

	private String when(int entry) {
		// hh with aa gives a 12-hour clock with an AM/PM marker, so entry 2 at 20:00 appears with
		// the time 08:00:00 PM under the US locale.
		return new SimpleDateFormat("yyyy-MM-dd hh:mm:ss aa").format(days[entry].getTime());
	}

	/** An app that takes ACTION_SEND of the given type. */
	private static void installMailApp(Activity activity, String type) {
		// Registers a handler for ACTION_SEND with this MIME type in Robolectric's package
		// manager, so the share action finds an app that can take the intent.
		ResolveInfo handler = new ResolveInfo();
		handler.activityInfo = new ActivityInfo();
		handler.activityInfo.packageName = "mail";
		handler.activityInfo.name = "mail.Send";
		shadowOf(activity.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_SEND).setType(type), handler);
	}

	private static Intent sentFrom(Activity activity) {
		// Sharing goes through a chooser; the actual send intent travels as the chooser's
		// EXTRA_INTENT.
		Intent chooser = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		return send;
	}

	private static void confirm(android.support.v7.app.AppCompatActivity activity, String tag) {
		// The confirmation is a DialogFragment found by tag; its positive button accepts it.
		DialogFragment ask = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag(tag);
		assertNotNull(tag, ask);
		((AlertDialog) ask.getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		settle();
	}

	@Test
	public void textReportOverAllDaysHoldsEveryEntryWithoutTheFieldLeftOut_andIsSavedAndShared() throws Exception {
		activity_reports_wizard wizard = openWizard();
		// Next stays disabled until a report format is chosen.
		assertFalse(wizard.findViewById(R.id.actionbar_next).isEnabled());
		click(wizard, R.id.page_reports_wizard_step_one_types_radiogroup_radio_plaintext);
		click(wizard, R.id.actionbar_next);
		assertEquals("All 4 records", recordCount(wizard));

		// With field 9 unticked, the text report holds the formatted time of every entry and none
		// of the notes, as the loop checks for all four entries.
		activity_reports_wizard_create create = create(wizard, 9);
		String text = read(cachedReport(create, "txt"));
		for (int i = 0; i < 4; i++) {
			assertTrue(text, text.contains(when(i)));
			assertFalse(text, text.contains(notes[i]));
		}

		click(create, R.id.page_report_details_button_container_save);
		// Save writes a copy with the same name and content under PoopLog/Reports on external
		// storage. The subtitle shows that path from the storage root.
		File saved = new File(Environment.getExternalStorageDirectory(), "PoopLog/Reports/" + cachedReport(create, "txt").getName());
		assertEquals(text, read(saved));
		assertTrue(((TextView) create.findViewById(R.id.page_report_details_button_subtitle_save)).getText().toString()
				.startsWith("/PoopLog/Reports/PoopLog Report "));

		installMailApp(create, "text/*");
		click(create, R.id.page_report_details_button_container_share);
		// After a save, the share intent's stream is the saved file, not the cached one.
		assertEquals(Uri.fromFile(saved), sentFrom(create).getParcelableExtra(Intent.EXTRA_STREAM));
	}

	@Test
	public void htmlReportOverARangeLeavesOutEarlierEntries_andIsViewedAndShared() throws Exception {
		activity_reports_wizard wizard = openWizard();
		click(wizard, R.id.page_reports_wizard_step_one_types_radiogroup_radio_richtext);
		click(wizard, R.id.actionbar_next);
		// Unticking all days lets the from and to dates apply. days[1] and days[2] are the same
		// day, which holds the two middle entries at 08:00 and 20:00.
		click(wizard, R.id.page_reports_wizard_step_two_dates_alldays_checkbox);
		pickDate(wizard, R.id.page_reports_wizard_step_two_dates_from_button, days[1]);
		pickDate(wizard, R.id.page_reports_wizard_step_two_dates_to_button, days[2]);
		assertEquals("2 records", recordCount(wizard));

		activity_reports_wizard_create create = create(wizard, 4);
		String html = read(cachedReport(create, "html"));
		assertTrue(html.startsWith("<!DOCTYPE html>"));
		assertFalse(html, html.contains("$"));
		assertFalse(html.contains(notes[0]) || html.contains(notes[3]));
		assertTrue(html.contains(notes[1]) && html.contains(notes[2]));
		// Field 4 is unticked, so entry 1's formatted time is absent even though its note is
		// present.
		assertFalse(html.contains(when(1)));

		click(create, R.id.page_report_details_button_container_view);
		activity_reports_view_report view = (activity_reports_view_report) follow(create).get();
		settle();
		WebView web = (WebView) view.findViewById(R.id.card_view_report_content_webview);
		// The viewer loads the HTML as data with a base URL, and the shown page refers to the
		// bundled Roboto font by its asset path.
		String shown = shadowOf(web).getLastLoadDataWithBaseURL().data;
		assertTrue(shown.contains(notes[1]));
		assertTrue(shown.contains("file:///android_asset/fonts/Roboto-Regular.ttf"));

		installMailApp(view, "text/html");
		assertTrue(((android.support.v7.widget.Toolbar) view.findViewById(R.id.toolbar)).getMenu().findItem(R.id.action_share).isVisible());
		shadowOf(view).clickMenuItem(R.id.action_share);
		// Only the .html ending of the shared stream's path is checked, not its folder.
		assertTrue(((Uri) sentFrom(view).getParcelableExtra(Intent.EXTRA_STREAM)).getPath().endsWith(".html"));
	}

	@Test
	public void csvReportHasAHeaderAndOneRowPerEntry_andLeavingUnsavedAsks() throws Exception {
		activity_reports_wizard wizard = openWizard();
		click(wizard, R.id.page_reports_wizard_step_one_types_radiogroup_radio_csv);
		click(wizard, R.id.actionbar_next);

		// With fields 8 and 9 off, the header and the four entry rows, five lines in all, must
		// each split into the same number of cells. Each entry row carries its millisecond time in
		// quotes.
		activity_reports_wizard_create create = create(wizard, 8, 9);
		ViewGroup fields = (ViewGroup) wizard.findViewById(R.id.page_reports_wizard_step_three_fields_container);
		// In a CSV report, step three's tag 0 is the header-row option.
		assertEquals("Include a header row?", ((CheckBox) fields.findViewWithTag(0)).getText().toString());
		String csv = read(cachedReport(create, "csv"));
		String[] lines = csv.split("\n");
		assertEquals(5, lines.length);
		for (int i = 0; i < 4; i++) {
			assertEquals(lines[0].split(",").length, lines[i + 1].split(",").length);
			assertTrue(lines[i + 1], lines[i + 1].contains("\"" + days[i].getTimeInMillis() + "\""));
			assertFalse(csv, csv.contains(notes[i]));
		}

		// Backing out of a report that was not saved asks first, and confirming finishes the
		// create activity.
		create.onBackPressed();
		settle();
		confirm(create, "Dialog_ConfirmExitReportCreated");
		assertTrue(create.isFinishing());
	}

	@Test
	public void aRangeWithoutEntriesBlocksTheNextStep() {
		activity_reports_wizard wizard = openWizard();
		click(wizard, R.id.page_reports_wizard_step_one_types_radiogroup_radio_plaintext);
		click(wizard, R.id.actionbar_next);
		click(wizard, R.id.page_reports_wizard_step_two_dates_alldays_checkbox);
		// One day before days[3] is two days back, a day with no entries, since the entries lie
		// five, three and one day back.
		Calendar empty = (Calendar) days[3].clone();
		empty.add(Calendar.DAY_OF_MONTH, -1);
		pickDate(wizard, R.id.page_reports_wizard_step_two_dates_from_button, empty);
		pickDate(wizard, R.id.page_reports_wizard_step_two_dates_to_button, empty);
		assertEquals("0 records", recordCount(wizard));
		assertFalse(wizard.findViewById(R.id.actionbar_next).isEnabled());

		// a drag that starts slowly back towards step one and then swipes forward does not page;
		// no frames are drawn here, so the pager's scroll to step two is finished first
		ViewPager pager = (ViewPager) wizard.findViewById(R.id.page_reports_wizard_pager);
		pager.computeScroll();
		// The gesture starts at x=200, moves right to 250 towards step one, then left to 120 and
		// 20, and lifts at 10, a net leftward move of 190 pixels.
		float[] xs = {200, 250, 120, 20, 10};
		long t = SystemClock.uptimeMillis();
		for (int i = 0; i < xs.length; i++) {
			int action = i == 0 ? MotionEvent.ACTION_DOWN : i == xs.length - 1 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
			// Events after the down come at 200, 220, 240 and 260 ms, a slow drag; y stays at 300
			// throughout.
			pager.dispatchTouchEvent(MotionEvent.obtain(t, t + (i == 0 ? 0 : 180 + i * 20), action, xs[i], 300, 0));
		}
		settle();
		// Item 1 is step two; the pager did not advance to step three.
		assertEquals(1, pager.getCurrentItem());
	}

	@Test
	public void theBeginButtonShowsOnResumeOnceTheLogHasEntries() {
		ActivityController<activity_main> controller = AppTestSupport.startMain();
		activity_main main = controller.get();
		// Zeroing the counter after main has started makes Reports open with its no-data text.
		AppTestSupport.prefs().edit().putLong("lNumberOfRecords", 0).commit();
		((NavigationView) main.findViewById(R.id.drawer)).getMenu().performIdentifierAction(R.id.nav_reports, 0);
		settle();
		assertEquals(View.VISIBLE, main.findViewById(R.id.report_wizard_nodata_textview).getVisibility());

		AppTestSupport.prefs().edit().putLong("lNumberOfRecords", 4).commit();
		// Pausing and resuming re-reads the counter, so Begin appears and the no-data text becomes
		// invisible without reopening the screen.
		controller.pause().resume();
		settle();
		assertEquals(View.VISIBLE, main.findViewById(R.id.actionbar_begin).getVisibility());
		assertEquals(View.INVISIBLE, main.findViewById(R.id.report_wizard_nodata_textview).getVisibility());
	}

	@Test
	public void allDaysStayAllDaysWhenTheWizardResumes() {
		ActivityController<activity_reports_wizard> controller = startWizard();
		activity_reports_wizard wizard = controller.get();
		click(wizard, R.id.page_reports_wizard_step_one_types_radiogroup_radio_plaintext);
		click(wizard, R.id.actionbar_next);
		assertEquals("All 4 records", recordCount(wizard));

		PoopLogEntry entry = new PoopLogEntry();
		entry.setWhen(System.currentTimeMillis());
		entry.setType(4);
		entry.setVolume(2);
		// The row goes straight into the database while lNumberOfRecords stays at 4. The resumed
		// wizard shows 5, so step two counts rows in the database.
		PoopLogDatabase.getInstance(AppTestSupport.context()).insertEntry(new Gson().toJson(entry), 0, entry.getWhen());
		controller.pause().resume();
		settle();
		assertEquals("All 5 records", recordCount(wizard));
	}

	@Test
	public void afterARotationTheOpenPickerAndStepThreeFollowStepTwo() {
		ActivityController<activity_reports_wizard> controller = startWizard();
		click(controller.get(), R.id.page_reports_wizard_step_one_types_radiogroup_radio_plaintext);
		click(controller.get(), R.id.actionbar_next);
		click(controller.get(), R.id.page_reports_wizard_step_two_dates_alldays_checkbox);
		click(controller.get(), R.id.page_reports_wizard_step_two_dates_from_button);
		// Recreates the wizard while the from picker is open; step three's fields and the picker
		// must both come back in the new instance.
		controller.recreate();
		settle();
		activity_reports_wizard wizard = controller.get();
		ViewGroup fields = (ViewGroup) wizard.findViewById(R.id.page_reports_wizard_step_three_fields_container);
		// Before any date is picked, step three offers field 5.
		assertNotNull(fields.findViewWithTag(5));

		// The latest dialog is the picker restored by the recreated activity. Picking days[3] as
		// the from date leaves one record in range.
		DatePickerDialog dialog = (DatePickerDialog) ShadowDialog.getLatestDialog();
		dialog.updateDate(days[3].get(Calendar.YEAR), days[3].get(Calendar.MONTH), days[3].get(Calendar.DAY_OF_MONTH));
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		settle();
		assertEquals("1 record", recordCount(wizard));

		// step three drops the field that needs two entries
		click(wizard, R.id.actionbar_next);
		assertEquals(null, fields.findViewWithTag(5));
	}

	@Test
	public void aLargeHtmlReportWithPhotosAsksBeforeItIsMade() {
		// Adds 27 entries with photo paths, one minute apart from entry 0's time, for 31 entries
		// in all.
		for (int i = 0; i < 27; i++) {
			PoopLogEntry entry = new PoopLogEntry();
			entry.setWhen(days[0].getTimeInMillis() + i * 60000L);
			entry.setType(4);
			entry.setVolume(2);
			entry.setPhotopath("/sdcard/PoopLog/Photos/p" + i + ".jpg");
			PoopLogDatabase.getInstance(AppTestSupport.context()).insertEntry(new Gson().toJson(entry), 0, entry.getWhen());
		}
		AppTestSupport.prefs().edit().putLong("lNumberOfRecords", 31).commit();
		activity_reports_wizard wizard = openWizard();
		click(wizard, R.id.page_reports_wizard_step_one_types_radiogroup_radio_richtext);
		click(wizard, R.id.actionbar_next);
		finish(wizard);

		// With this log and the HTML format, Finish starts nothing until the confirmation dialog
		// is accepted.
		assertEquals(null, shadowOf(wizard).getNextStartedActivity());
		confirm(wizard, "Dialog_ConfirmFinishReport");
		assertEquals(activity_reports_wizard_create.class.getName(),
				shadowOf(wizard).getNextStartedActivity().getComponent().getClassName());
	}
}
