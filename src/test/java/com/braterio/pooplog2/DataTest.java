/*
 * Drives PoopLogDatabase, BackupExporter and BackupManager directly under Robolectric, from a
 * fresh install in each test. The tests check ordering by time, edits through JSON, gap
 * statistics, restores that add only missing entries, neighbour lookups and the conversion of a
 * first-version table. Entries are built as PoopLogEntry objects and handed to the store as Gson
 * JSON.
 */
package com.braterio.pooplog2;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;
import android.os.Environment;

import com.google.gson.Gson;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.nio.file.Files;

/** Rules of the entry store that the jobs rest on, driven through PoopLogDatabase itself. */
@RunWith(RobolectricTestRunner.class)
public class DataTest {

	/**
	 * One hour in milliseconds; entries are spaced in whole hours from BASE so gaps compare
	 * exactly.
	 */
	private static final long HOUR = 3600000L;
	private static final long BASE = 1577880000000L; // 2020-01-01 12:00 UTC

	@Before
	public void setUp() {
		AppTestSupport.freshInstall();
	}

	private static PoopLogDatabase db() {
		return PoopLogDatabase.getInstance(AppTestSupport.context());
	}

	/**
	 * Builds the JSON that the store's insert takes, with the save time equal to the event time.
	 */
	private static String json(int type, int volume, long when, String note) {
		PoopLogEntry e = new PoopLogEntry();
		e.setType(type);
		e.setVolume(volume);
		e.setWhen(when);
		e.setSavetime(when);
		e.setNote(note);
		return new Gson().toJson(e);
	}

	@Test
	public void savedEntryIsPlacedByTimeAndEditRewritesItsRow() {
		PoopLogDatabase db = db();
		db.insertEntryWithPosition(json(3, 2, BASE + 3 * HOUR, "later"));
		// Inserted at one hour, before the entry at three hours: index 0 of the result is the row
		// id, then position 1, then count 2.
		long[] saved = db.insertEntryWithPosition(json(5, 1, BASE + HOUR, "first"));
		assertEquals(1, saved[1]);
		assertEquals(2, saved[2]);

		// The editor sends back the loaded entry as JSON, with its changes.
		PoopLogEntry edited = db.getEntryById(saved[0]);
		edited.setNote("edited");
		edited.setWhen(BASE + 5 * HOUR);
		assertTrue(db.updateEntryFromJson(new Gson().toJson(edited)));

		assertEquals("edited", db.getEntryById(saved[0]).getNote());
		// Moving the edited entry to five hours puts it after the three-hour one, so it becomes
		// position 2 of 2 and the most recent entry.
		assertArrayEquals(new long[]{2, 2}, db.getEntryPositionAndCount(saved[0]));
		assertEquals("edited", db.getMostRecentEntry().getNote());
	}

	@Test
	public void newEntryDefaultsOnAnEmptyLog() {
		assertArrayEquals(new int[]{4, 2, 4, 2}, db().getMostFrequentAndRecentTypeAndVolume());
	}

	@Test
	public void overviewGapsAreMeasuredBetweenNeighbours() {
		PoopLogDatabase db = db();
		db.insertEntryWithPosition(json(4, 2, BASE, null));
		db.insertEntryWithPosition(json(4, 2, BASE + 4 * HOUR, null));
		// Inserted out of order; sorted by time they sit at 0, 1 and 4 hours, so the gaps are 1
		// and 3 hours: shortest 1, longest 3, average 2.
		db.insertEntryWithPosition(json(4, 2, BASE + HOUR, null));

		Totals totals = db.getOverviewTotals();
		assertEquals(3, totals.getNumberOfEntries());
		assertEquals(HOUR, totals.getShortestTimeBetweenEntries());
		assertEquals(3 * HOUR, totals.getLongestTimeBetweenEntries());
		assertEquals(2 * HOUR, totals.getAverageTimeBetweenEntries());
	}

	@Test
	public void restoreAddsOnlyEntriesMissingFromTheLog() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		PoopLogDatabase db = db();
		db.insertEntryWithPosition(json(2, 2, BASE, "a"));
		long gone = db.insertEntryWithPosition(json(3, 3, BASE + HOUR, "b"))[0];
		db.insertEntryWithPosition(json(4, 4, BASE + 2 * HOUR, "c"));

		String name = new BackupExporter(db).exportBackup();
		assertTrue(name.startsWith("PoopLog Backup "));
		assertTrue(db.discardEntry(gone));
		assertEquals(2, db.getEntriesCount());

		BackupManager backups = new BackupManager(db);
		assertEquals(1, backups.listBackupFiles().size());
		// The backup holds three entries and the log two, so one is found to import and the
		// restore adds exactly that one; a second restore adds none, and the entry comes back in
		// the middle.
		assertEquals(Integer.valueOf(1), backups.compareBackupWithDatabase(name).get("importCount"));
		assertEquals(1, backups.restoreBackup(name));
		assertEquals(3, db.getEntriesCount());
		assertEquals(0, backups.restoreBackup(name));
		assertEquals("b", db.getEntriesSorted("ASC").get(1).getNote());

		// a backup cut short while it was written compares to nothing and restores nothing
		File cut = new File(StorageUtil.getBackupDirectory(), "PoopLog Backup 20200101000000.txt");
		Files.write(cut.toPath(), "[{".getBytes());
		assertNull(backups.compareBackupWithDatabase(cut.getName()));
		assertEquals(0, backups.restoreBackup(cut.getName()));
	}

	@Test
	public void neighboursFillTheSlotsAroundTheEntry() {
		PoopLogDatabase db = db();
		int first = (int) db.insertEntryWithPosition(json(4, 2, BASE, null))[0];
		int middle = (int) db.insertEntryWithPosition(json(4, 2, BASE + HOUR, null))[0];
		int last = (int) db.insertEntryWithPosition(json(4, 2, BASE + 2 * HOUR, null))[0];
		// Two neighbours on each side of the middle of three entries gives five slots, with the
		// entry in the centre and 0 where no entry exists.
		assertArrayEquals(new int[]{0, first, middle, last, 0}, db.getSurroundingIds(middle, 2));
	}

	@Test
	public void newestOnlyTimelineOfAnEmptyLogIsNull() {
		assertNull(db().getTimelineGroups(true));
	}

	@Test
	public void firstVersionLogIsConvertedOnOpen() {
		// A table in the first-version layout is written straight with SQLite under the file name
		// the store opens, at version 1, so getInstance has to convert it.
		File file = AppTestSupport.context().getDatabasePath("dbPoopLog.db");
		file.getParentFile().mkdirs();
		SQLiteDatabase old = SQLiteDatabase.openOrCreateDatabase(file, null);
		old.execSQL("create table tblPoopLogData (_id integer primary key autoincrement, iType, iVolume, lWhen,"
				+ " lSaveTime, sNote, sPhotoPath, gpsLat, gpsLong, gpsAlt, sharedVia, iShow, sTags)");
		// Two rows that differ only in iShow, time and note: afterwards just the row with iShow 1
		// remains, with its note, volume 1 reads back as 2 and pain is null.
		for (int show = 0; show < 2; show++) {
			ContentValues row = new ContentValues();
			row.put("iType", 6);
			row.put("iVolume", 1);
			row.put("lWhen", BASE + show);
			row.put("lSaveTime", BASE);
			row.put("sNote", show == 1 ? "old" : "");
			for (String text : new String[]{"sPhotoPath", "gpsLat", "gpsLong", "gpsAlt", "sharedVia", "sTags"}) {
				row.put(text, "");
			}
			row.put("iShow", show);
			old.insert("tblPoopLogData", null, row);
		}
		old.setVersion(1);
		old.close();

		PoopLogDatabase db = db();
		assertEquals(1, db.getEntriesCount());
		PoopLogEntry entry = db.getMostRecentEntry();
		assertEquals(Integer.valueOf(6), entry.getType());
		assertEquals(Integer.valueOf(2), entry.getVolume());
		assertEquals("old", entry.getNote());
		assertNull(entry.getPain());
	}
}
