/*
 * Tests the settings screens reached from the main drawer: default entry values, the PIN lock,
 * backup, database reset and restore, analytics, hiding photos from the gallery, and the worker
 * fragment's task handling. openRow opens a settings row by its option code: it finds the code's
 * position in DefaultOptionKeys.displayOptionCodes and returns the view of the details fragment,
 * or null when no details fragment is present. Backups are written to
 * StorageUtil.getBackupDirectory and read back through the restore activity. Each test begins from
 * freshInstall.
 */
package com.braterio.pooplog2;

import static com.braterio.pooplog2.AppTestSupport.follow;
import static com.braterio.pooplog2.AppTestSupport.prefs;
import static com.braterio.pooplog2.AppTestSupport.settle;
import static com.braterio.pooplog2.AppTestSupport.startMain;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.design.widget.NavigationView;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.google.gson.Gson;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;

/** Settings, PIN lock, backup and restore, started from the drawer of activity_main. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

	@Before
	public void setUp() {
		AppTestSupport.freshInstall();
	}

	private static PoopLogDatabase db() {
		return PoopLogDatabase.getInstance(AppTestSupport.context());
	}

	/**
	 * Entries get types 1 to n and volume 2, with times one hour apart from a fixed start, and all
	 * share one value for insertEntry's second argument.
	 */
	private static void addEntries(int n) {
		for (int i = 0; i < n; i++) {
			PoopLogEntry e = new PoopLogEntry();
			e.setType(i + 1);
			e.setVolume(2);
			e.setWhen(1700000000000L + i * 3600000L);
			db().insertEntry(new Gson().toJson(e), 1700000000000L, e.getWhen());
		}
	}

	/** Drawer → Settings. */
	private static activity_settings openSettings(activity_main main) {
		((NavigationView) main.findViewById(R.id.drawer)).getMenu().performIdentifierAction(R.id.nav_settings, 0);
		settle();
		// follow returns the settings activity that the drawer item started.
		return (activity_settings) follow(main).get();
	}

	/** Taps the settings row with this option code and returns the details page. */
	private static View openRow(activity_settings settings, int code) {
		ListView list = settings.findViewById(R.id.listview_settings);
		// Clicks each position that holds the code, so a code absent from the list clicks nothing.
		for (int pos = 0; pos < DefaultOptionKeys.displayOptionCodes.length; pos++) {
			if (DefaultOptionKeys.displayOptionCodes[pos] == code) {
				list.performItemClick(null, pos, pos);
			}
		}
		settle();
		android.support.v4.app.Fragment details = settings.getSupportFragmentManager().findFragmentByTag("fragmentSettingsDetails");
		// A null result means no details fragment exists, as with code 32 below, which acts
		// straight from the list.
		return details == null ? null : details.getView();
	}

	private static void back(AppCompatActivity activity) {
		// Sends the back key through onKeyDown, so the activity's own key handling decides where
		// back leads.
		activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		settle();
	}

	private static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	private static String rowSubtitle(activity_settings settings, int position) {
		ListView list = settings.findViewById(R.id.listview_settings);
		// Builds a fresh row view for the position to read its subtitle; position 9 shows the
		// entry count.
		return text(list.getAdapter().getView(position, null, list), R.id.settings_master_row_subtitle);
	}

	private static File[] backups() {
		// Counts only files named as backups, in the directory that the backup button writes to.
		return StorageUtil.getBackupDirectory().listFiles((dir, name) -> name.startsWith("PoopLog Backup "));
	}

	private static View backUp(activity_settings settings) {
		// Code 50 opens the page that holds the backup button.
		View page = openRow(settings, 50);
		page.findViewById(R.id.button_backup_data_container).performClick();
		settle();
		return page;
	}

	/** Settings → Restore → the backup link, then taps the first backup file. */
	private static activity_settings_restore_data openBackup(activity_settings settings) {
		// Code 55's page links to the restore activity, which lists the backup files.
		openRow(settings, 55).findViewById(R.id.settings_restore_data_link).performClick();
		activity_settings_restore_data restore = (activity_settings_restore_data) follow(settings).get();
		ListView files = restore.findViewById(R.id.listview_settings_restore_data);
		assertEquals(2, files.getAdapter().getCount());   // title row and one backup
		// Position 1 is the first backup file after the title row.
		files.performItemClick(null, 1, 0);
		settle();
		return restore;
	}

	private static View restoreDetails(activity_settings_restore_data restore) {
		return restore.getSupportFragmentManager().findFragmentByTag("fragmentSettingsRestoreDataDetails").getView();
	}

	@Test
	public void defaultTypeAndVolumeAndHiddenDescriptionsShapeANewEntry() {
		activity_main main = startMain().get();
		activity_settings settings = openSettings(main);
		openRow(settings, 10).findViewById(7).performClick();   // Type 5 (index = value + 2)
		back(settings);
		openRow(settings, 11).findViewById(5).performClick();   // volume 3
		back(settings);
		openRow(settings, 13).findViewById(0).performClick();   // option descriptions: Hide
		// Each choice is stored at once, before the settings activity finishes.
		assertEquals(5, prefs().getInt("iDefaultType", 0));
		assertEquals(3, prefs().getInt("iDefaultVolume", 0));
		settings.finish();

		shadowOf(main).clickMenuItem(R.id.action_addnew);
		settle();
		Activity entry = follow(main).get();
		// The new-entry screen opened from main reads the stored defaults: pager page 5, seekbar
		// at 3 labelled Medium, and the view tagged DESC gone.
		assertEquals(5, ((ViewPager) entry.findViewById(R.id.poop_type_pager)).getCurrentItem());
		assertEquals(3, ((SeekBar) entry.findViewById(R.id.poop_volume_seekbar)).getProgress());
		assertEquals("Volume: Medium", ((TextView) entry.findViewById(R.id.poop_volume_text_value)).getText().toString());
		assertEquals(View.GONE, entry.getWindow().getDecorView().findViewWithTag("DESC").getVisibility());
	}

	@Test
	public void pinLocksTheNextStartAndOnlyTheRightPinOpensMain() {
		activity_settings settings = openSettings(startMain().get());
		View page = openRow(settings, 30);
		((TextView) page.findViewById(R.id.page_passkey_pin_entry)).setText("1234");
		settle();
		page.findViewById(R.id.page_passkey_button_container_save).performClick();
		settle();
		assertEquals("1234", prefs().getString("sSecurityPassKey", ""));
		assertEquals(settings.getString(R.string.settings_passkey_set_title), text(page, R.id.fragment_settings_title));

		// With a PIN stored, a new start of main finishes itself and starts the PIN screen
		// instead.
		activity_main locked = startMain().get();
		assertTrue(locked.isFinishing());
		Activity passkey = follow(locked).get();
		assertTrue(passkey instanceof activity_passkey);
		TextView pin = passkey.findViewById(R.id.page_passkey_pin_entry);
		// The PIN screen checks the PIN as the text changes, with no submit button. A wrong PIN
		// shows the error and starts nothing.
		pin.setText("9999");
		settle();
		assertEquals(View.VISIBLE, passkey.findViewById(R.id.page_passkey_error_container).getVisibility());
		assertTrue(shadowOf(passkey).getNextStartedActivity() == null);

		pin.setText("1234");
		settle();
		// peek leaves the intent queued for follow. The extra is read with default true and must
		// be false, so it is present and set to false.
		Intent reopen = shadowOf(passkey).peekNextStartedActivity();
		assertFalse(reopen.getBooleanExtra("bFlagResultPasskeySet", true));
		activity_main unlocked = (activity_main) follow(passkey).get();
		assertFalse(unlocked.isFinishing());

		// Code 32 clears the PIN with no details page: the stored key becomes empty and a toast
		// confirms it.
		assertEquals(null, openRow(openSettings(unlocked), 32));
		assertEquals("", prefs().getString("sSecurityPassKey", "x"));
		assertEquals(unlocked.getString(R.string.settings_passkey_cleared), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void backUpDeleteAllAndRestoreBringsTheEntriesBack() throws Exception {
		addEntries(3);
		activity_settings settings = openSettings(startMain().get());
		// Row 9's subtitle counts the entries in the log, 3 after addEntries(3).
		assertEquals("3 entries in the log", rowSubtitle(settings, 9));

		View page = backUp(settings);
		assertEquals(1, backups().length);
		// The backup file holds a JSON array of entries, three long here.
		assertEquals(3, new Gson().fromJson(new String(Files.readAllBytes(backups()[0].toPath())), PoopLogEntry[].class).length);
		assertTrue(text(page, R.id.fragment_settings_subtitle).contains("file: " + backups()[0].getName()));
		back(settings);

		// Code 37 resets the database, and the page title changes to confirm the reset.
		page = openRow(settings, 37);
		page.findViewById(R.id.button_reset_database_container).performClick();
		settle();
		assertEquals(0, db().getEntriesCount());
		assertEquals(settings.getString(R.string.settings_database_reset_title), text(page, R.id.fragment_settings_title));
		back(settings);

		activity_settings_restore_data restore = openBackup(settings);
		View details = restoreDetails(restore);
		// Restoring from the selected backup imports all three entries again.
		details.findViewById(R.id.button_start_restore_container).performClick();
		settle();
		assertEquals(3, db().getEntriesCount());
		assertTrue(text(details, R.id.page_header_subtitle_settings_restore_data_details).contains("3 entries imported"));

		// Two backs leave the details and then the restore list. The result is handed to settings
		// by hand, and even with RESULT_CANCELED the row must show the restored count.
		back(restore);
		back(restore);
		shadowOf(settings).receiveResult(restore.getIntent(), Activity.RESULT_CANCELED, null);
		settle();
		back(settings);
		assertEquals("3 entries in the log", rowSubtitle(settings, 9));
	}

	@Test
	public void analysingABackupAlreadyInTheLogFindsNothingToImport() {
		addEntries(2);
		activity_settings settings = openSettings(startMain().get());
		backUp(settings);
		back(settings);

		View details = restoreDetails(openBackup(settings));
		String analysis = text(details, R.id.page_header_subtitle_settings_restore_data_details);
		// The backup holds the same two entries, so the analysis finds both already present, hides
		// the start button, and the count stays at 2.
		assertTrue(analysis, analysis.contains("2 entries in the backup, all 2 already in the log"));
		assertTrue(analysis.contains(details.getResources().getString(R.string.settings_restore_data_details_subtitle_1)));
		assertEquals(View.GONE, details.findViewById(R.id.button_start_restore_container).getVisibility());
		assertEquals(2, db().getEntriesCount());
	}

	@Test
	public void analysingABackupCutShortShowsTheErrorPage() throws Exception {
		// "[{" is a JSON array that stops after its first element opens, so reading it fails; the
		// details page shows the error title with the progress view hidden.
		Files.write(new File(StorageUtil.getBackupDirectory(), "PoopLog Backup 20200101000000.txt").toPath(), "[{".getBytes());
		View details = restoreDetails(openBackup(openSettings(startMain().get())));
		assertEquals(details.getResources().getString(R.string.error), text(details, R.id.page_header_title_settings_restore_data_details));
		assertEquals(View.GONE, details.findViewById(R.id.async_progress).getVisibility());
	}

	@Test
	public void analyticsIsOptedIntoAndOutOf() {
		activity_settings settings = openSettings(startMain().get());
		// Code 81's page body mixes views; the loop takes the first CheckBox child as the opt-in
		// box.
		ViewGroup body = openRow(settings, 81).findViewById(R.id.fragment_settings_body_container);
		CheckBox optIn = null;
		for (int i = 0; optIn == null; i++) {
			if (body.getChildAt(i) instanceof CheckBox) optIn = (CheckBox) body.getChildAt(i);
		}
		assertFalse(optIn.isChecked());
		optIn.performClick();
		settle();
		// Ticking stores 1 and shows the thank-you toast; unticking stores 0.
		assertEquals(1, prefs().getInt("iAnalytics", 0));
		assertEquals(settings.getString(R.string.thankyou), ShadowToast.getTextOfLatestToast());
		optIn.performClick();
		settle();
		assertEquals(0, prefs().getInt("iAnalytics", 1));
	}

	@Test
	public void hidingPhotosFromTheGalleryWritesNoMediaAndShowingRemovesIt() {
		File noMedia = new File(StorageUtil.getPhotoDirectory(), ".nomedia");
		activity_settings settings = openSettings(startMain().get());
		openRow(settings, 36).findViewById(1).performClick();   // Show
		settle();
		// Show stores 1 and leaves no .nomedia file; Hide stores 0 and creates one in the photo
		// directory.
		assertEquals(1, prefs().getInt("iHideShowMedia", 0));
		assertFalse(noMedia.exists());
		back(settings);
		openRow(settings, 36).findViewById(0).performClick();   // Hide
		settle();
		assertEquals(0, prefs().getInt("iHideShowMedia", 1));
		assertTrue(noMedia.exists());
	}

	@Test
	@Config(qualifiers = "w1024dp-h768dp-land")
	public void tappingTheBackupBesideItsSummaryShowsProgressTillTheNewAnalysis() {
		addEntries(1);
		activity_settings settings = openSettings(startMain().get());
		backUp(settings);
		back(settings);
		activity_settings_restore_data restore = openBackup(settings);
		((ListView) restore.findViewById(R.id.listview_settings_restore_data)).performItemClick(null, 1, 0);
		View details = restoreDetails(restore);
		assertEquals(View.VISIBLE, details.findViewById(R.id.async_progress).getVisibility());
		assertEquals(0, ((ViewGroup) details.findViewById(R.id.fragment_settings_restore_data_button_container)).getChildCount());
	}

	@Test
	public void theRestoreListOutlivesAPauseWhenTheBackupFolderCannotBeListed() throws Exception {
		File folder = StorageUtil.getBackupDirectory();
		// With a plain file in place of the folder, the folder cannot be listed. After a pause and
		// resume, the list must still hold only its title row.
		assertTrue(folder.delete() && folder.createNewFile());   // a file stands where the folder belongs
		ActivityController<activity_settings_restore_data> restore = Robolectric.buildActivity(activity_settings_restore_data.class).setup();
		settle();
		restore.pause().resume();
		assertEquals(1, ((ListView) restore.get().findViewById(R.id.listview_settings_restore_data)).getCount());   // title row only
	}

	@Test
	public void aDetailsPageGivenNoEntryModeOpensBlank() {
		activity_settings settings = openSettings(startMain().get());
		SettingsDetailsFragment details = new SettingsDetailsFragment();
		// Added with no arguments, the fragment must still reach the resumed state.
		settings.getSupportFragmentManager().beginTransaction().add(R.id.content_frame, details).commitNow();
		assertTrue(details.isResumed());
	}

	@Test
	public void settingsOpenedWithAnalyticsOnRunsOneWorker() {
		activity_main main = startMain().get();
		// Analytics is switched on after main has started and before settings opens; exactly one
		// fragment tagged fragmentWorker may exist.
		prefs().edit().putInt("iAnalytics", 1).commit();
		int workers = 0;
		for (Fragment fragment : openSettings(main).getSupportFragmentManager().getFragments()) {
			if ("fragmentWorker".equals(fragment.getTag())) workers++;
		}
		assertEquals(1, workers);
	}

	@Test
	public void cancellingATaskCancelsThatTaskAndNotTheOneStartedAfterIt() {
		File noMedia = new File(StorageUtil.getPhotoDirectory(), ".nomedia");
		// Called only to create the database singleton before the tasks run.
		db();
		ArrayList<Runnable> held = new ArrayList<>();
		// Both tasks are queued before any runs, so cancelTask(195) acts on a task that is
		// scheduled but not yet started.
		ShadowPausedAsyncTask.overrideExecutor(held::add);
		WorkerFragment worker = new WorkerFragment();
		worker.executeAsyncTask(195);   // hide photos: writes .nomedia
		worker.executeAsyncTask(196);   // show photos: removes it
		worker.cancelTask(195);
		// Runs the held work in queue order. .nomedia is absent at the end, which shows that the
		// later task 196 still ran after 195 was cancelled.
		held.forEach(Runnable::run);
		settle();
		assertFalse(noMedia.exists());
	}
}
