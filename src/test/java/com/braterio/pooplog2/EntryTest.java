/*
 * Drives the whole app under Robolectric. It launches activity_main, follows its Add or Edit
 * action into the editor activity_entry, and works the editor's controls and dialogs. It then
 * presses Done, hands the editor's result back to activity_main and checks the stored row through
 * PoopLogDatabase. Each test starts from a fresh install with location permissions granted, and
 * any entries it needs beforehand are stored straight through the database. The helpers settle
 * background tasks and the main looper after each step, and they use the editor only once a view
 * shows that becomes visible when it is ready.
 */
package com.braterio.pooplog2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.EditText;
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
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Calendar;

@RunWith(RobolectricTestRunner.class)
public class EntryTest {

	/**
	 * Set by each test through startMain before any helper clicks in activity_main.
	 */
	private ActivityController<activity_main> main;
	/** What activity_main last started for a result (the editor). */
	private IntentForResult started;

	@Before
	public void setUp() throws Exception {
		// each test has a new app with a new database file: drop the helper the last test opened
		AppTestSupport.freshInstall();
		// Granted up front, so the editor may read the location that deviceIsAt plants.
		shadowOf((Application) AppTestSupport.context()).grantPermissions(
				Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
	}

	/** Stores an entry as the app stores one (the row activity_main and the editor read). */
	private static long seed(int type, int volume, long when, String note, String location) {
		PoopLogEntry entry = new PoopLogEntry();
		entry.setType(type);
		entry.setVolume(volume);
		entry.setWhen(when);
		entry.setSavetime(when);
		entry.setShow(1);
		entry.setVisible(true);
		if (note != null) entry.setNote(note);
		if (location != null) {
			// Location is given as "lat, long" text, split at the comma and space: "1.5, 2.5"
			// gives latitude "1.5" and longitude "1.5"'s partner "2.5", and the whole text goes to
			// the altitude field, which the tests compare later.
			entry.setGpslat(location.split(", ")[0]);
			entry.setGpslong(location.split(", ")[1]);
			entry.setGpsalt(location);
		}
		entry.setPain(3);
		entry.setMedication(false);
		// Element 0 of the insert result is the new row's id.
		return PoopLogDatabase.getInstance(AppTestSupport.context()).insertEntryWithPosition(new Gson().toJson(entry))[0];
	}

	private static PoopLogEntry row(long id) {
		return PoopLogDatabase.getInstance(AppTestSupport.context()).getEntryById(id);
	}

	/** Toolbar Add in activity_main; returns the editor it starts (request 1977). */
	private IntentForResult clickAdd() {
		shadowOf(main.get()).clickMenuItem(R.id.action_addnew);
		AppTestSupport.settle();
		// Kept in started so that done can hand the editor's result back under the same request.
		started = shadowOf(main.get()).getNextStartedActivityForResult();
		assertEquals(1977, started.requestCode);
		return started;
	}

	/** The overview card's Edit action in activity_main; returns the editor it starts (request 1337). */
	private IntentForResult clickEdit() {
		main.get().findViewById(R.id.card_feature_single_title_button_overflow).performClick();
		AppTestSupport.settle();
		// the card's popup menu (support PopupMenu): Details, Edit, Share, Delete
		ListView items = findList(shadowOf((Application) AppTestSupport.context()).getLatestPopupWindow().getContentView());
		// Position 1 follows the order listed above, which makes it Edit.
		items.performItemClick(null, 1, 1);
		AppTestSupport.settle();
		started = shadowOf(main.get()).getNextStartedActivityForResult();
		assertEquals(1337, started.requestCode);
		return started;
	}

	/** The device's last known location, which the app's location client hands on. */
	private static void deviceIsAt(activity_entry entry, double latitude, double longitude) {
		Location here = new Location(LocationManager.GPS_PROVIDER);
		here.setLatitude(latitude);
		here.setLongitude(longitude);
		here.setTime(System.currentTimeMillis());
		LocationManager lm = (LocationManager) entry.getSystemService(Context.LOCATION_SERVICE);
		// The shadow LocationManager returns this fix for the GPS provider until it is replaced,
		// as the Refresh step does.
		shadowOf(lm).setLastKnownLocation(LocationManager.GPS_PROVIDER, here);
	}

	/**
	 * A depth-first search that returns the first ListView in the tree, the view itself included,
	 * or null if there is none.
	 */
	private static ListView findList(View view) {
		if (view instanceof ListView) return (ListView) view;
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				ListView list = findList(((ViewGroup) view).getChildAt(i));
				if (list != null) return list;
			}
		}
		return null;
	}

	/** Starts the editor main asked for and waits until it is ready (type pager shown / entry loaded). */
	private static activity_entry open(IntentForResult started, int readyView) {
		// Built from the intent activity_main asked for, so the editor sees the same extras, such
		// as poopID.
		activity_entry entry = Robolectric.buildActivity(activity_entry.class, started.intent).setup().get();
		// settleUntil fails the test if the view never becomes visible.
		AppTestSupport.settleUntil(() -> entry.findViewById(readyView).getVisibility() == View.VISIBLE);
		return entry;
	}

	private activity_entry openAdd() {
		return open(clickAdd(), R.id.poop_type_pager_container); // hidden until task 601 answers
	}

	private activity_entry openEdit() {
		return open(clickEdit(), R.id.more_options_selection_container); // hidden until task 53 answers
	}

	/** Done in the editor, then hands its result back to activity_main. */
	private long done(activity_entry entry) {
		entry.findViewById(R.id.actionbar_done).performClick();
		AppTestSupport.settle();
		AppTestSupport.settleUntil(entry::isFinishing); // the editor closes itself 1300 ms after the save
		assertEquals(Activity.RESULT_OK, shadowOf(entry).getResultCode());
		Intent result = shadowOf(entry).getResultIntent();
		// The result is fed back to activity_main under the original request intent, as it would
		// be when the editor returns.
		shadowOf(main.get()).receiveResult(started.intent, Activity.RESULT_OK, result);
		AppTestSupport.settle();
		// The saved entry's id comes back as poopID; 0 is what getLongExtra gives when the extra
		// is missing.
		return result.getLongExtra("poopID", 0);
	}

	/** Ticks items of the More options dialog and accepts it. */
	private static void moreOptions(activity_entry entry, int... items) {
		entry.findViewById(R.id.more_options_selection_container).performClick();
		AppTestSupport.settle();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// Each position is clicked once in the dialog's list, and then the positive button accepts
		// the choice.
		for (int item : items) {
			dialog.getListView().performItemClick(null, item, item);
		}
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		AppTestSupport.settle();
	}

	@Test
	public void addEntryWithNotePhotoLocationAndColour() throws IOException {
		main = AppTestSupport.startMain();
		activity_entry entry = openAdd();

		((ViewPager) entry.findViewById(R.id.poop_type_pager)).setCurrentItem(6);
		((SeekBar) entry.findViewById(R.id.poop_volume_seekbar)).setProgress(4);
		((EditText) entry.findViewById(R.id.poop_note_edittext)).setText("after lunch");
		entry.findViewById(R.id.poop_date_button).performClick();
		AppTestSupport.settle();
		// updateDate and updateTime set the pickers before their positive buttons are pressed, so
		// the values reach the editor through the dialogs.
		DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
		date.updateDate(2026, Calendar.MARCH, 14);
		date.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		entry.findViewById(R.id.poop_time_button).performClick();
		AppTestSupport.settle();
		TimePickerDialog time = (TimePickerDialog) ShadowDialog.getLatestDialog();
		time.updateTime(7, 45);
		time.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		moreOptions(entry, 4, 6); // photo, colour
		entry.findViewById(R.id.poop_color_red).performClick();

		// gallery photo
		File picked = new File(AppTestSupport.context().getFilesDir(), "picked.png");
		// Only a few PNG-like leading bytes are written; the test checks where the file ends up,
		// not what it shows.
		FileOutputStream out = new FileOutputStream(picked);
		out.write(new byte[] { (byte) 0x89, 'P', 'N', 'G' });
		out.close();
		entry.findViewById(R.id.poop_photo_title_textview).performClick();
		AppTestSupport.settle();
		// Item 1 of the photo dialog picks from the gallery: the editor starts a chooser that
		// wraps an ACTION_GET_CONTENT intent, and the chooser is answered with the file's Uri.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		Intent chooser = shadowOf(entry).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_GET_CONTENT, ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getAction());
		shadowOf(entry).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));

		// last known location
		deviceIsAt(entry, 51.5, -0.12);
		entry.findViewById(R.id.poop_location_title_textview).performClick();
		AppTestSupport.settle();
		// The cast shows the map fragment's view is a TextView here, so the location is read as
		// text.
		TextView map = (TextView) entry.getSupportFragmentManager().findFragmentByTag("fragmentLocationMap").getView();
		assertTrue(map.getText().toString().contains("51.5, -0.12"));
		// Refresh asks the device again
		deviceIsAt(entry, 48.5, 2.25);
		// Called directly, as the layout's click handler would be, with no view.
		entry.onclickRefreshLocation(null);
		AppTestSupport.settle();
		map = (TextView) entry.getSupportFragmentManager().findFragmentByTag("fragmentLocationMap").getView();
		assertTrue(map.getText().toString(), map.getText().toString().contains("48.5, 2.25"));
		assertTrue(map.getText().toString().contains(entry.getString(R.string.select_location_marker_text_just_pooped)));

		long id = done(entry);

		PoopLogEntry saved = row(id);
		assertEquals(6, (int) saved.getType());
		assertEquals(4, (int) saved.getVolume());
		assertEquals("after lunch", saved.getNote());
		// Read back in the default time zone, which the pickers also used, so every field from
		// year to minute must match what was set.
		Calendar when = Calendar.getInstance();
		when.setTimeInMillis(saved.getWhen());
		assertEquals(2026, when.get(Calendar.YEAR));
		assertEquals(Calendar.MARCH, when.get(Calendar.MONTH));
		assertEquals(14, when.get(Calendar.DAY_OF_MONTH));
		assertEquals(7, when.get(Calendar.HOUR_OF_DAY));
		assertEquals(45, when.get(Calendar.MINUTE));
		assertEquals("Red", saved.getColor());
		// The altitude field holds the refreshed location text, not the first fix.
		assertEquals("48.5, 2.25", saved.getGpsalt());
		assertTrue(new File(saved.getPhotopath()).exists());
		assertTrue(saved.getPhotopath().startsWith(StorageUtil.getPhotoDirectory().getPath()));
		// activity_main shows the overview and the new count
		assertNotNull(main.get().getSupportFragmentManager().findFragmentByTag("fragmentOverview"));
		// The entry count kept in preferences shows the one new entry.
		assertEquals(1, AppTestSupport.prefs().getLong("lNumberOfRecords", 0));
	}

	/** The device's media provider, which Robolectric lacks: Android has it scan the camera's file:// output. */
	public static class MediaProvider extends ContentProvider {
		@Override
		public Bundle call(String method, String arg, Bundle extras) {
			Bundle out = new Bundle();
			out.putParcelable(Intent.EXTRA_STREAM, Uri.parse("content://media/external/images/media/1"));
			return out;
		}

		/**
		 * The other members answer empty, so only call matters.
		 */
		@Override public boolean onCreate() { return true; }
		@Override public Cursor query(Uri uri, String[] p, String s, String[] a, String o) { return null; }
		@Override public String getType(Uri uri) { return null; }
		@Override public Uri insert(Uri uri, ContentValues values) { return null; }
		@Override public int delete(Uri uri, String s, String[] a) { return 0; }
		@Override public int update(Uri uri, ContentValues values, String s, String[] a) { return 0; }
	}

	@Test
	public void cameraPhotoIsAttachedAndMovedToThePhotoFolder() throws IOException {
		// Registered under MediaStore's authority before the app starts.
		Robolectric.setupContentProvider(MediaProvider.class, MediaStore.AUTHORITY);
		main = AppTestSupport.startMain();
		activity_entry entry = openAdd();
		moreOptions(entry, 4); // photo
		entry.findViewById(R.id.poop_photo_title_textview).performClick();
		AppTestSupport.settle();
		// Item 0 picks the camera; by now the editor has stored, under sPhotoFileCache, the cache
		// file it expects the capture to fill.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		IntentForResult camera = shadowOf(entry).getNextStartedActivityForResult();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
		File shot = new File(AppTestSupport.prefs().getString("sPhotoFileCache", ""));
		assertTrue(shot.getPath().contains("/cache/"));
		// Writes a few bytes to that file and answers the capture with RESULT_OK and no data, so
		// the photo can only come from the cached path.
		FileOutputStream out = new FileOutputStream(shot);
		out.write(new byte[] { (byte) 0xFF, (byte) 0xD8, (byte) 0xFF });
		out.close();
		shadowOf(entry).receiveResult(camera.intent, Activity.RESULT_OK, null);
		AppTestSupport.settle();

		PoopLogEntry saved = row(done(entry));
		// The photo ends up in the photo folder rather than in the cache.
		assertTrue(new File(saved.getPhotopath()).exists());
		assertTrue(saved.getPhotopath().startsWith(StorageUtil.getPhotoDirectory().getPath()));
	}

	@Test
	public void editEntryKeepsLocationAndSavesChange() {
		// One hour old, with a note and a location; as the only entry, it is the one the overview
		// card edits.
		long id = seed(3, 1, System.currentTimeMillis() - 3600000, "old note", "1.5, 2.5");
		main = AppTestSupport.startMain();
		activity_entry entry = openEdit();
		// The editor was asked for exactly that row through poopID.
		assertEquals(id, started.intent.getLongExtra("poopID", 0));

		EditText note = (EditText) entry.findViewById(R.id.poop_note_edittext);
		assertEquals("old note", note.getText().toString());
		// The editor opens on the stored type, page 3 of the type pager.
		assertEquals(3, ((ViewPager) entry.findViewById(R.id.poop_type_pager)).getCurrentItem());
		note.setText("new note");
		((ViewPager) entry.findViewById(R.id.poop_type_pager)).setCurrentItem(5);
		assertEquals(id, done(entry));

		PoopLogEntry saved = row(id);
		assertEquals("new note", saved.getNote());
		assertEquals(5, (int) saved.getType());
		// the overview card in activity_main shows the edited type
		String type5 = main.get().getResources().getStringArray(R.array.display_poop_types)[5];
		// settleUntil lets the card's title catch up with the edit before the remaining checks
		// run.
		AppTestSupport.settleUntil(() -> type5.equals(((TextView) main.get().findViewById(R.id.card_feature_single_poop_type_title_textview)).getText().toString()));
		// The location survives the edit, and the edit rewrote the row rather than adding a second
		// one.
		assertEquals("1.5, 2.5", saved.getGpsalt());
		assertEquals(1, PoopLogDatabase.getInstance(AppTestSupport.context()).getEntriesCount());
	}

	@Test
	public void backOnUnchangedEditLeavesAndOnChangedEditAsks() {
		seed(3, 1, System.currentTimeMillis() - 3600000, null, null);
		main = AppTestSupport.startMain();
		activity_entry unchanged = openEdit();
		// With nothing changed, Back finishes the editor at once.
		unchanged.onBackPressed();
		assertTrue(unchanged.isFinishing());

		activity_entry entry = openEdit();
		((SeekBar) entry.findViewById(R.id.poop_pain_seekbar)).setProgress(7);
		// Changing pain makes the edit count as changed, so Back shows the confirm dialog and the
		// editor stays open.
		entry.onBackPressed();
		AppTestSupport.settle();
		assertFalse(entry.isFinishing());
		assertNotNull(entry.getSupportFragmentManager().findFragmentByTag("Dialog_ConfirmExitEditEntry"));
	}

	@Test
	public void newEntryDefaultsToMostFrequentOrMostRecent() {
		long now = System.currentTimeMillis();
		// Type 2 with volume 1 occurs twice and type 5 with volume 4 is the newest, so the two
		// default settings give different answers.
		seed(2, 1, now - 3000000, null, null);
		seed(2, 1, now - 2000000, null, null);
		seed(5, 4, now - 1000000, null, null);
		main = AppTestSupport.startMain();

		// The value -1 gives the most frequent type and volume, here 2 and 1.
		AppTestSupport.prefs().edit().putInt("iDefaultType", -1).putInt("iDefaultVolume", -1).commit();
		activity_entry entry = openAdd();
		assertEquals(2, ((ViewPager) entry.findViewById(R.id.poop_type_pager)).getCurrentItem());
		assertEquals(1, ((SeekBar) entry.findViewById(R.id.poop_volume_seekbar)).getProgress());
		// The first editor is finished before a second is opened from the same activity_main.
		entry.finish();

		// The value -2 gives the most recent entry's type and volume, here 5 and 4.
		AppTestSupport.prefs().edit().putInt("iDefaultType", -2).putInt("iDefaultVolume", -2).commit();
		entry = openAdd();
		assertEquals(5, ((ViewPager) entry.findViewById(R.id.poop_type_pager)).getCurrentItem());
		assertEquals(4, ((SeekBar) entry.findViewById(R.id.poop_volume_seekbar)).getProgress());
		moreOptions(entry, 12); // pain starts at its reset value
		assertEquals(2, ((SeekBar) entry.findViewById(R.id.poop_pain_seekbar)).getProgress());
	}

	@Test
	public void editScreenRestoredBeforeItsEntryLoadedLoadsThatEntry() {
		seed(3, 1, System.currentTimeMillis() - 3600000, "old note", null);
		main = AppTestSupport.startMain();
		clickEdit();
		// the system saves the screen before onResume asked for the entry, then restores it
		ActivityController<activity_entry> first = Robolectric.buildActivity(activity_entry.class, started.intent).create().start();
		// The first instance is stopped after start and destroyed, and the second is set up from
		// its saved Bundle with the same intent; the note shows that the entry still loads.
		Bundle state = new Bundle();
		first.saveInstanceState(state).stop().destroy();
		activity_entry entry = Robolectric.buildActivity(activity_entry.class, started.intent).setup(state).get();
		AppTestSupport.settleUntil(() -> entry.findViewById(R.id.more_options_selection_container).getVisibility() == View.VISIBLE);
		assertEquals("old note", ((EditText) entry.findViewById(R.id.poop_note_edittext)).getText().toString());
	}

	@Test
	public void failedSaveLeavesDoneEnabledToTryAgain() {
		seed(3, 1, System.currentTimeMillis() - 3600000, null, null);
		main = AppTestSupport.startMain();
		activity_entry entry = openEdit();
		PoopLogDatabase.getInstance(AppTestSupport.context()).resetDatabase(); // the row is gone, so the update fails
		View doneButton = entry.findViewById(R.id.actionbar_done);
		doneButton.performClick();
		AppTestSupport.settle();
		assertFalse(entry.isFinishing());
		assertTrue(doneButton.isEnabled());
	}

	private static void touch(View view, int action, float x, float y, long time) {
		// A single-pointer event with down time 0 and the given event time, recycled after it is
		// dispatched.
		MotionEvent event = MotionEvent.obtain(0, time, action, x, y, 0);
		view.dispatchTouchEvent(event);
		event.recycle();
	}

	/** An option's switch: a drag from beside the thumb, new labels, the label colours of a wide switch, top padding. */
	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void optionSwitchDragsMeasuresAndDrawsItsParts() {
		main = AppTestSupport.startMain();
		activity_entry entry = openAdd();
		moreOptions(entry, 7); // blood
		SwitchComp blood = (SwitchComp) entry.findViewById(R.id.poop_blood_switch);
		// Native graphics mode lets the canvas draw real pixels, which the colour check reads
		// back.
		Bitmap bitmap = Bitmap.createBitmap(blood.getWidth(), blood.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		blood.draw(canvas);

		// touched just right of the thumb (within the touch slop) and dragged a little: a drag, not a tap
		Rect thumb = new Rect(blood.getThumbDrawable().getBounds());
		// The touch starts half a slop right of the thumb (with an 8 px slop, 4 px past its right
		// edge) and moves more than a slop, so it counts as a drag; ending close to the start
		// leaves the switch off.
		int slop = ViewConfiguration.get(entry).getScaledTouchSlop(), x = thumb.right + slop / 2;
		touch(blood, MotionEvent.ACTION_DOWN, x, thumb.centerY(), 0);
		touch(blood, MotionEvent.ACTION_MOVE, x + slop + 2, thumb.centerY(), 1000);
		touch(blood, MotionEvent.ACTION_MOVE, x + slop + 6, thumb.centerY(), 2000);
		touch(blood, MotionEvent.ACTION_UP, x + slop + 6, thumb.centerY(), 3000);
		AppTestSupport.settle();
		assertFalse(blood.isChecked());

		// a longer label, set after the first measure, widens the switch
		int before = blood.getCompoundPaddingRight();
		// The wider label is expected to show up as more compound padding on the right.
		blood.setTextOn("Yes, blood");
		AppTestSupport.settle();
		assertTrue(blood.getCompoundPaddingRight() > before);

		// as wide as the view and on: the visible label is drawn in its dark colour, not a garbled one
		blood.setSwitchMinWidth(blood.getWidth());
		blood.setChecked(true);
		AppTestSupport.settle();
		bitmap.eraseColor(Color.TRANSPARENT);
		blood.draw(canvas);
		Rect track = blood.getTrackDrawable().getBounds();
		// Scans the left half of the track, 5 px in from its edges, for the lowest green value; a
		// dark label there brings it below 0x80.
		int darkest = 255;
		for (int px = track.left + 5; px < track.centerX(); px++) {
			for (int py = track.top + 5; py < track.bottom - 5; py++) {
				darkest = Math.min(darkest, Color.green(bitmap.getPixel(px, py)));
			}
		}
		assertTrue("darkest green " + darkest, darkest < 0x80);

		// with top padding the track is drawn where the thumb is
		blood.setPadding(0, 40, 0, 0);
		AppTestSupport.settle();
		blood.draw(canvas);
		// The top padding of 40 moves the thumb down, and the track must move with it.
		assertEquals(blood.getThumbDrawable().getBounds().top, blood.getTrackDrawable().getBounds().top);
	}
}
