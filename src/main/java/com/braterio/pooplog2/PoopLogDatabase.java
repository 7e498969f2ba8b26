/*
 * Stores log entries as JSON rows in one SQLite table and derives lists, statistics, timeline
 * groups, chart data and text, HTML or CSV reports from them. One helper, created through
 * getInstance, opens a writable connection in its constructor and keeps it in a static field that
 * every query method uses; opening it runs onCreate or onUpgrade first, and the upgrade copies
 * rows from an older column-per-field table into the JSON table. Writers insert a row and then
 * rewrite its JSON so the stored object carries its own row id. Readers parse sJson with Gson and
 * then overwrite id, visibility and save time from the row's columns, and nearly every read skips
 * rows whose iShow is not 1.
 */
package com.braterio.pooplog2;

import android.content.ContentValues;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.os.Environment;
import android.text.Html;
import android.text.TextUtils;
import android.util.Base64;

import com.github.mikephil.charting.data.ChartData;
import com.google.gson.Gson;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Every public method works through the static connection opened by the private constructor, so
 * the methods can only be reached on the instance that getInstance hands out.
 */
public class PoopLogDatabase extends SQLiteOpenHelper {

    // columns of the legacy table tblPoopLogData
    public static final String[] LEGACY_COLUMNS = {"_id", "iType", "iVolume", "lWhen", "lSaveTime", "sNote", "sPhotoPath", "gpsLat",
            "gpsLong", "gpsAlt", "sharedVia", "iShow", "sTags", "iPain"};
    /**
     * Column names of the JSON table, in the order onCreate declares them; database.query calls
     * pass this array, and the getColumnIndex lookups below depend on these exact names.
     */
    public static final String[] ENTRY_COLUMNS = {"_id", "sJson", "sUser", "lSaveTime", "lEntryTime", "iShow"};

    /**
     * The single shared helper, built once by getInstance under the class lock and never cleared,
     * so every caller in the process works on the same connection.
     */
    private static PoopLogDatabase instance = null;
    /**
     * Writable connection opened by the constructor and shared by every reading and writing method
     * here, which use it directly instead of asking the helper for a database again.
     */
    private static SQLiteDatabase database;

    private String logTag = "dbAssist";
    /**
     * Application context from getInstance. It is still null while the constructor opens the
     * database, so onCreate and onUpgrade run without it. Methods that read resources check it and
     * return an empty string or null when it is missing.
     */
    private Context context = null;


    /**
     * Private so creation goes through getInstance. The file name and schema version 3 go to
     * SQLiteOpenHelper, and opening the writable database here creates the table or runs the
     * upgrade at once instead of on the first query.
     */
    private PoopLogDatabase(Context context) {
        super(context, "dbPoopLog.db", (SQLiteDatabase.CursorFactory)null, 3);

        // Runs before context is assigned, so nothing reached from onCreate or onUpgrade may rely
        // on the context field.
        database = this.getWritableDatabase();
        this.context = context;

    }

    /**
     * Lazily builds the singleton from the application context, so the helper does not keep
     * whichever activity asked first alive. Being synchronized, two threads cannot both see null
     * and open two helpers.
     */
    public static synchronized PoopLogDatabase getInstance(Context context) {
        if (instance == null) {
            instance = new PoopLogDatabase(context.getApplicationContext());
        }
        return instance;
    }

    /**
     * Closes only the static connection opened in the constructor; the cached instance is left in
     * place, so getInstance keeps returning the same helper afterwards.
     */
    @Override
    public synchronized void close() {
        database.close();
    }



    /**
     * Builds a localised phrase for the gap between two entry times, the previous entry as
     * starttime and the current one as endtime. DateDiffUtil.breakDownBetween splits the gap into
     * fields; this code reads weeks, days, hours and minutes from slots 0 to 3 and the total
     * duration in milliseconds from slot 6. Each unit uses its singular word at exactly 1, its
     * plural word above 1, and is left out at 0. Returns an empty string when there is no context
     * to read the words from.
     */
    private String formatElapsedTime(long starttime, long endtime) {
        AppLog.info(logTag, "getElapsedTime() called with starttime = [" + starttime + "], endtime = [" + endtime + "]");

        if(context == null) {
            return new String("");
        }

        Date starttimedate = new Date(starttime);
        Date endtimedate = new Date(endtime);

        String nweeks = "";
        String ndays = "";
        String nhours = "";
        String nminutes = "";
        String sMinute = context.getString(R.string.minute);
        String sMinutes = context.getString(R.string.minutes);
        String sHour = context.getString(R.string.hour);
        String sHours = context.getString(R.string.hours);
        String sDay = context.getString(R.string.day);
        String sDays = context.getString(R.string.days);
        String sWeek = context.getString(R.string.week);
        String sWeeks = context.getString(R.string.weeks);
        String snip = context.getString(R.string.since_previous_entry);
        String lessthanminutesnip = context.getString(R.string.less_than_one_min_since_previous_entry);

        // Arguments go in as end date first and start date second; only slots 0 to 3 and slot 6 of
        // the returned array are used below.
        long[] diffs = DateDiffUtil.breakDownBetween(endtimedate, starttimedate);

        long weeks = diffs[0];
        long days = diffs[1];
        long hours = diffs[2];
        long minutes = diffs[3];
        long duration = diffs[6];

        if(weeks == 1) {
            nweeks = weeks + " " + sWeek + " ";
        }
        else if(weeks > 1) {
            nweeks = weeks + " " + sWeeks + " ";
        }

        if(days == 1) {
            ndays = days + " " + sDay + " ";
        }
        else if(days > 1) {
            ndays = days + " " + sDays + " ";
        }

        if(hours == 1) {
            nhours = hours + " " + sHour + " ";
        }
        else if(hours > 1) {
            nhours = hours + " " + sHours + " ";
        }

        if(minutes == 1) {
            nminutes = minutes + " " + sMinute;
        }
        else if(minutes > 1) {
            nminutes = minutes + " " + sMinutes;
        }

        // Default phrase joins every non-empty unit and then the since-previous text, e.g. 0
        // weeks, 1 day, 3 hours and 20 minutes gives the day, hour and minute parts in that order.
        String fmt = nweeks + ndays + nhours + nminutes + " " + snip;

        // Overrides in priority order: a positive gap under 60 000 ms uses the dedicated
        // less-than-a-minute string; a gap of one week or more keeps only weeks and days, so 3
        // weeks 2 days 5 hours drops the hours; with no weeks and 2 or more days, days and hours
        // are kept and minutes dropped. A zero duration falls through to the joined default.
        if(duration < (1000 * 60)  && duration > 0) {
            fmt = lessthanminutesnip;
        } else if(weeks >= 1) {
            fmt = nweeks + ndays + snip;
        } else if(weeks == 0 && days >= 2) {
            fmt = ndays + nhours + snip;
        }

        return fmt;
    }

    /**
     * Counts pieces after splitting on a character class holding newline and carriage return.
     * String.split drops trailing empty pieces, so a body ending in a newline is not
     * counted one extra and an empty body still counts as 1; a CRLF pair leaves one empty piece
     * between its two characters, so it counts twice.
     */
    private static int countLines(String str){
        String[] lines = str.split("[\n\r]");
        return lines.length;
    }


    /**
     * Returns the row ids of all visible entries ordered oldest to newest by entry time. When
     * there are no visible rows, or the query throws, it returns the three-element array {0, 0, 0}
     * instead of an empty array.
     */
    public int[] getEntryIds() {

        AppLog.info(logTag, "running getEntryIds()");
        String query = "SELECT * FROM tblPoopLogEntries WHERE iShow=1 ORDER BY lEntryTime ASC";
        int[] ids;

        try {
            Cursor cursor = database.rawQuery(query, null);

            if( cursor != null && cursor.moveToFirst() ) {
                cursor.moveToFirst();
                // getCount is the full row count, so the array is sized once and filled in cursor
                // order.
                int numRows = cursor.getCount();
                ids = new int[numRows];

                int pos = 0;
                while(!cursor.isAfterLast()){
                    ids[pos] = cursor.getInt( cursor.getColumnIndex("_id") );

                    pos++;
                    cursor.moveToNext();
                }

                cursor.close();
                return ids;

            }
        }
        catch(SQLException e) {
            AppLog.error(logTag, "Exception on query: " + e.getMessage());
        }
        ids = new int[]{0, 0, 0};
        return ids;
    }

    /**
     * Builds an array of 2n+1 ids, n being howManySurrounds, with the given entry in the middle
     * slot and zeros elsewhere, then runs two neighbour queries: visible rows with a smaller _id,
     * latest entry time first, and visible rows with a larger _id, earliest entry time first, each
     * limited to n rows that fill the slots outward from the middle. For n = 1 and entry 12 the
     * result is {9, 12, 15}, where 9 is the lower-id row with the latest entry time and 15 the
     * higher-id row with the earliest; a slot without a neighbour stays 0.
     */
    public int[] getSurroundingIds(int entryId, int howManySurrounds) {

        AppLog.info(logTag, "running getSurroundingsIds(baseId: " + entryId + "; howManyOnEachSide: " + howManySurrounds + ")");
        String query = "";
        int middle = howManySurrounds;
        int[] ids = new int[(middle*2)+1];

        // With n = 0 the array has one slot holding the entry itself, and LIMIT 0 makes both
        // queries return no rows, so nothing else is written. A negative n gives a negative array
        // size and the allocation above throws.
        if(howManySurrounds > 0) {
            for(int i = 0; i < (middle*2)+1; i ++) {
                ids[i] = 0;
            }
            ids[middle] = entryId;
        }
        else {
            ids[0] = entryId;
        }

        try {
            // up
            query = "SELECT * FROM tblPoopLogEntries WHERE iShow=1 AND _id<" + entryId + " ORDER BY lEntryTime DESC LIMIT " + howManySurrounds;

            Cursor beforeCursor = database.rawQuery(query, null);

            if( beforeCursor != null && beforeCursor.moveToFirst() ) {
                beforeCursor.moveToFirst();
                // nearest first, filling the slots from just before the middle outwards
                for(int i = middle - 1; i >= 0 && !beforeCursor.isAfterLast(); i--) {
                    ids[i] = beforeCursor.getInt( beforeCursor.getColumnIndex("_id") );
                    beforeCursor.moveToNext();
                }
                beforeCursor.close();
            }

            // down
            query = "SELECT * FROM tblPoopLogEntries WHERE iShow=1 AND _id>" + entryId +" ORDER BY lEntryTime ASC LIMIT " + howManySurrounds;

            Cursor afterCursor = database.rawQuery(query, null);

            if( afterCursor != null && afterCursor.moveToFirst() ) {
                afterCursor.moveToFirst();
                for(int i = middle + 1; i < ids.length && !afterCursor.isAfterLast(); i++) {
                    ids[i] = afterCursor.getInt( afterCursor.getColumnIndex("_id") );
                    afterCursor.moveToNext();
                }
                afterCursor.close();
            }
        }
        catch(SQLException e) {
            AppLog.error(logTag, "Exception on query: " + e.getMessage());
        }

        return ids;
    }





    /**
     * Unboxes a list into a new primitive array of the same size in iteration order; a null
     * element would throw NullPointerException at intValue.
     */
    private int[] toIntArray(List<Integer> list){
        int[] ret = new int[list.size()];
        int i = 0;
        for(Integer e : list) {
            ret[i++] = e.intValue();
        }
        return ret;
    }

    /**
     * List overload: unboxes into a fresh array and delegates, so the in-place sort below only
     * reorders that copy and never the caller's list.
     */
    public int mostFrequentValue(ArrayList<Integer> list) {
        return mostFrequentValue(toIntArray(list));
    }

    /**
     * Returns 0 for an empty array and otherwise a value taken from the array after sorting it;
     * the sort works in place, so the caller's array comes back reordered.
     */
    public int mostFrequentValue(int[] arr) {

        if (arr.length < 1) {
            return 0;
        }

        // Sorting puts equal values next to each other and changes the order of the argument
        // itself.
        Arrays.sort(arr);

        int max = 1;
        int res = arr[0];
        for (int i = 0; i < arr.length - 1; i++) {
            int cur = arr[i];
            int currentMax = 0;
            for (int j = 1; j < arr.length; j++) {
                if (cur == arr[j]) {
                    currentMax++;
                }
            }
            if (currentMax > max) {
                max = currentMax;
                res = cur;
            }
        }

        return res;
    }

    /**
     * Counts visible rows by running the full ordered query and reading getCount; no visible rows
     * gives 0, and a query error is logged and also leaves 0. getDateRangeStats calls this to
     * decide whether a range covers every visible entry.
     */
    public long getEntriesCount() {

        String query = "SELECT _id, iShow FROM tblPoopLogEntries WHERE iShow=1 ORDER BY lEntryTime ASC";
        long cc = 0L;

        try {
            Cursor cursor = database.rawQuery(query, null);

            // moveToFirst returning false means no rows, so getCount is only read once there is at
            // least one.
            if( cursor != null && cursor.moveToFirst() ) {
                cc = cursor.getCount();
            }
            else {
                cc = 0L;
            }

            AppLog.info(logTag, "getEntriesCount(): " + cc);
            cursor.close();
        }
        catch(SQLException e) {
            AppLog.error(logTag, "Exception on query: " + e.getMessage());
        }

        return cc;
    }

    /**
     * Returns {position, count}: the 1-based place of the given id among visible entries ordered
     * oldest first, and the number of visible entries. With visible ids 7, 4, 9 in entry-time
     * order, id 4 gives {2, 3}. An id that is hidden or absent keeps position 0 while the count is
     * still filled; an empty table gives {0, 0}.
     */
    public long[] getEntryPositionAndCount(long id) {
        String query = "SELECT _id, iShow FROM tblPoopLogEntries WHERE iShow=1 ORDER BY lEntryTime ASC";
        long[] positions = new long[]{0L, 0L};

        try {
            Cursor cursor = database.rawQuery(query, null);

            if( cursor != null && cursor.moveToFirst() ) {
                cursor.moveToFirst();

                // The whole cursor is walked; a match only records its cursor position plus one,
                // so the row at position 0 reports 1.
                while(!cursor.isAfterLast()) {
                    long _id = cursor.getLong( cursor.getColumnIndex("_id") );
                    if(id == _id) {
                        positions[0] = cursor.getPosition() + 1;
                    }

                    cursor.moveToNext();
                }
                positions[1] = cursor.getCount();
                cursor.close();
            }
        }
        catch(SQLException e) {
            AppLog.error(logTag, "Exception on query: " + e.getMessage());
        }

        return positions;
    }

    /**
     * Finds the entry |offset| steps away from refTime in entry-time order: a positive offset
     * looks at later entries in ascending order, zero or a negative offset at earlier ones in
     * descending order. The query keeps the first |offset| rows and the last of them is the
     * answer, e.g. offset -2 fetches the two entries just before refTime and returns the older of
     * the two. Fewer rows than |offset| returns null, and offset 0 becomes LIMIT 0, so no row and
     * null as well.
     */
    public PoopLogEntry getEntryAtOffset(long refTime, int offset) {
        AppLog.info(logTag, "running getSingleEntryWithOffset(entrytime: " + refTime + "; offset: " + offset + ")");

        String comparator = "<";
        String direction = "DESC";
        String query;

        if(offset > 0) {
            direction = "ASC";
            comparator = ">";
        }

        PoopLogEntry retEntry = null;


        try {
            // refTime is concatenated as a number, and the strict comparison leaves out any entry
            // at exactly refTime, so the entry the caller starts from is never returned.
            query = "SELECT * FROM tblPoopLogEntries WHERE iShow=1 AND lEntryTime" +comparator+ refTime +" ORDER BY lEntryTime " + direction + " LIMIT " + Math.abs(offset);
            AppLog.verbose(logTag, "getSingleEntryWithOffset: sql: " + query);
            Cursor cursor = database.rawQuery(query, null);
            Gson gson = new Gson();

            // moveToLast lands on row |offset| only when that many rows came back; the count check
            // below rejects shorter results before anything is parsed.
            if( cursor != null && cursor.moveToLast() ) {
                cursor.moveToLast();
                if(cursor.getCount() < Math.abs(offset)) {
                    cursor.close();
                    return null;
                }
                retEntry = gson.fromJson(cursor.getString( cursor.getColumnIndex("sJson") ), PoopLogEntry.class);

                retEntry.setId(cursor.getLong( cursor.getColumnIndex("_id") ));
                // Visibility is set to true without reading iShow because the query only returns
                // rows with iShow=1.
                retEntry.setVisible(true);
                retEntry.setSavetime( cursor.getLong( cursor.getColumnIndex("lSaveTime") ) );


                AppLog.info(logTag, "getSingleEntryWithOffset: " + retEntry.toString());
                cursor.close();
            }
        }
        catch(SQLException e) {
            AppLog.error(logTag, "Exception on query: " + e.getMessage());
        }

        return retEntry;
    }

    /**
     * Summarises visible entries whose entry time lies in [start, end], both ends included as
     * BETWEEN does, or all visible entries when either bound is null. The result carries the row
     * count, whether that count equals the total visible count, the first and last dates, and the
     * union of logged options both as a flag array and as a string such as "0;1;2;7;". A null
     * bound's date is taken from the first or last row of the ascending cursor.
     */
    public DateRange getDateRangeStats(Date start, Date end) {
        Gson gson = new Gson();
        DateRange range = new DateRange();
        range.setRecordCount(0);

        if(start != null) {
            range.setFirstDate(start.getTime());
        }
        if(end != null) {
            range.setLastDate(end.getTime());
        }

        try {
            Cursor cursor;

            // Both bounds are needed for the range query; a single null bound drops the filter
            // entirely and falls through to all visible rows.
            if(start != null && end != null) {
                if(start.getTime() > end.getTime()) {
                    range.setRecordCount(0);
                    range.setFirstDate(start.getTime());
                    range.setLastDate(end.getTime());
                }
                String from = "" + start.getTime();
                String to = "" + end.getTime();
                cursor = database.query("tblPoopLogEntries", ENTRY_COLUMNS, "iShow=? AND lEntryTime BETWEEN ? AND ?", new String[]{"1", from, to}, null, null, "lEntryTime ASC", null);
            }
            else {
                cursor = database.query("tblPoopLogEntries", ENTRY_COLUMNS, "iShow=?", new String[]{"1"}, null, null, "lEntryTime ASC", null);
            }

            // An empty result skips the whole summary, so the count stays 0 and the dates stay as
            // the given bounds set them, with any missing bound's date left unset.
            if( cursor != null && cursor.moveToFirst() ) {
                cursor.moveToFirst();

                range.setRecordCount(cursor.getCount());
                // Costs one more full query through getEntriesCount; the flag is true only when
                // the range holds every visible entry, e.g. 12 of 12.
                range.setRecordCountAll(range.getRecordCount() == getEntriesCount());

                if(start == null) {
                    range.setFirstDate(cursor.getLong(cursor.getColumnIndex("lEntryTime")));
                }
                else {
                    range.setFirstDate(start.getTime());
                }

                // union of the options logged in any entry of the range
                boolean[] loggedOptions = new boolean[30];
                // Thirty slots match the arrays fillEntryFlags is given; only indexes 0 to 20 are
                // ever set there.
                Arrays.fill(loggedOptions, false);

                while(!cursor.isAfterLast()) {
                    PoopLogEntry entry = gson.fromJson(cursor.getString( cursor.getColumnIndex("sJson") ), PoopLogEntry.class);
                    // A fresh array per row; fillEntryFlags clears and fills it, and each true
                    // slot is ORed into the union, so a slot ends true when any entry in the range
                    // logged that option.
                    boolean[] entryFlags = fillEntryFlags(new boolean[30], entry);

                    for(int i = 0; i < entryFlags.length; i++) {
                        if(entryFlags[i]) {
                            loggedOptions[i] = true;
                        }
                    }
                    cursor.moveToNext();
                }

                // The scan left the cursor after the end, so it is moved back; in ascending order
                // the last row has the latest entry time, which becomes the last date when no end
                // bound was given.
                cursor.moveToLast();

                if(end == null) {
                    range.setLastDate(cursor.getLong(cursor.getColumnIndex("lEntryTime")));
                }
                else {
                    range.setLastDate(end.getTime());
                }

                // Builds the index list with a trailing separator, e.g. flags at 0, 1 and 7 give
                // "0;1;7;", the same format flagsToString produces.
                String str = "";
                for( int i = 0; i < loggedOptions.length; i++ ) {
                    if(loggedOptions[i]) {
                        str += i + ";";
                    }
                }

                range.setLoggedOptionFlags(loggedOptions);
                range.setLoggedOptions(str);
                AppLog.info(logTag, "+++++Updated: " + range.toString());
            }
        }
        catch(SQLException e) {
            AppLog.error(logTag, "Exception on query: " + e.getMessage());
        }

        return range;
    }

    /**
     * Reads a raw resource fully into memory and returns it as a string decoded with the platform
     * default charset, or an empty string when the resource id is missing or reading fails. The
     * HTML report uses it to pull a stored fragment into its header.
     */
    public String readRawResource(int resId) {
        InputStream in = null;
        Resources resources;

        if(context != null) {
            resources = context.getResources();
        }
        else {
            resources = null;
        }

        if(resources != null) {
            try {
                in = resources.openRawResource(resId);
            }
            catch (Resources.NotFoundException e) {
                AppLog.error(logTag, "raw resource not found in res/raw, yo! looking for id:" + resId);
                return "";
            }
        }

        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            // Copies one byte per read call until read returns -1 at the end of the stream.
            for(int read = in.read(); read != -1; read = in.read()) {
                out.write(read);
            }
            in.close();
        }
        catch (IOException e) {
            e.printStackTrace();
            return "";
        }

        return out.toString();
    }




    /**
     * Minimal mutable Map.Entry: the key is fixed at construction and setValue swaps in the new
     * value and returns the old one, which lets mostFrequentPair raise a count in place. equals,
     * hashCode and toString are not overridden, so the debug log prints the default object text.
     */
    private static final class KeyValuePair<K, V> implements Map.Entry<K, V> {

        private final K key;
        private V value;

        public KeyValuePair(K key, V value) {
            super();
            this.key = key;
            this.value = value;
        }

        @Override
        public K getKey() {
            return key;
        }

        @Override
        public V getValue() {
            return value;
        }

        @Override
        public V setValue(V value) {
            V old = this.value;
            this.value = value;
            return old;
        }
    }

    /**
     * Holds one row of the legacy tblPoopLogData table during the version-3 upgrade; fields follow
     * LEGACY_COLUMNS, and onUpgrade fills them by cursor position 0 to 13, so that array, these
     * fields and those reads must change together.
     */
    static class LegacyRow {
        public int id;
        public int type;
        public int volume;
        public long when;
        public long saveTime;
        public String note;
        public String photoPath;
        public String gpsLat;
        public String gpsLong;
        public String gpsAlt;
        public String sharedVia;
        public int show;
        public String tags;
        public int pain;
    }

    /**
     * Returns the pair of the most frequent value and its count, with logging switched off.
     */
    private static KeyValuePair<Integer,Integer> mostFrequent(ArrayList<Integer> list) {
        return mostFrequentPair(list, "", 0);
    }

    /**
     * Counts each distinct value with a linear search over the pairs seen so far and tracks the
     * index of the pair with the largest count. The index only moves when a repeated value's count
     * strictly passes the current best, so ties go to the value that reached the count first and a
     * list of all-distinct values returns its first element. Example: 3, 5, 5, 3 gives (5, 2)
     * because 3 only ties 5 at 2. An empty list makes result.get(0) throw
     * IndexOutOfBoundsException; newSegment and extendSegment always pass at least one value.
     */
    private  static KeyValuePair<Integer,Integer> mostFrequentPair(ArrayList<Integer> list, String label, int debug) {
        ArrayList<KeyValuePair<Integer,Integer>> result = new ArrayList<>();

        int indexOfPairWithMaxValue = 0;

        for (int i = 0; i < list.size(); i++) {
            int value = list.get(i);
            boolean exists = false;
            for (int j = 0; j < result.size(); j++) {

                // getKey returns an Integer compared with an int, so the key is unboxed and
                // compared by value rather than by reference.
                if (result.get(j).getKey() == value) {
                    result.get(j).setValue(result.get(j).getValue() + 1);
                    exists = true;

                    if (result.get(indexOfPairWithMaxValue).getValue() < result.get(j).getValue()) {
                        indexOfPairWithMaxValue = j;
                    }

                    break;
                }
            }

            if (!exists) {
                result.add(new KeyValuePair<>(value, 1));
            }
        }

        // Logs the winning pair only for positive debug levels; mostFrequent passes 0, so nothing
        // is logged through that path.
        if(debug > 0) {
            AppLog.info("GETTING MOST FREQ (" + debug +" " +  label + "): " + result.get(indexOfPairWithMaxValue).toString());
        }
        return result.get(indexOfPairWithMaxValue);
    }


    /**
     * Returns a LinkedHashMap whose iteration runs from the highest value to the lowest. The list
     * is sorted ascending with a raw comparator and then reversed; since Collections.sort is
     * stable, keys with equal values end up in the reverse of the input map's iteration order.
     * Example: a=2, b=5, c=2 in that order sorts to a, c, b and reverses to b=5, c=2, a=2.
     */
    private static Map<String, Integer> sortByValueDescending(Map<String, Integer> unsortedMap) {
        List<Map.Entry<String, Integer>> list = new LinkedList<>(unsortedMap.entrySet());

        // The raw Comparator casts each value to Comparable, which works because every value here
        // is an Integer.
        Collections.sort(list, new Comparator() {
            public int compare(Object o1, Object o2) {
                return ((Comparable) ((Map.Entry) (o1)).getValue())
                        .compareTo(((Map.Entry) (o2)).getValue());
            }
        });
        Collections.reverse(list);

        // LinkedHashMap keeps insertion order, which is how the sorted order survives into the
        // returned Map.
        Map<String, Integer> result = new LinkedHashMap<>();
        for (Iterator<Map.Entry<String, Integer>> it = list.iterator(); it.hasNext();) {
            Map.Entry<String, Integer> entry = (Map.Entry<String, Integer>) it.next();
            result.put(entry.getKey(), entry.getValue());
        }
        return result;
    }

    /**
     * Inserts a visible row with the given JSON and times, then calls tryAndAlignEntry so the
     * stored JSON carries the new row id, visible set to true and the save time. Returns the row
     * id from SQLiteDatabase.insert, which is -1 on failure; the follow-up update then matches no
     * row.
     */
    public long insertEntry(String json, long entrySaveTime, long when) {
        ContentValues initialValues = new ContentValues();
        initialValues.put("sJson", json);
        initialValues.put("sUser", "");
        initialValues.put("lSaveTime", entrySaveTime);
        initialValues.put("lEntryTime", when);
        // New rows always start visible.
        initialValues.put("iShow", 1);

        long rowId = database.insert("tblPoopLogEntries", null, initialValues);

        // Has to come after the insert, because the row id only exists once the row does.
        tryAndAlignEntry(rowId, json, 1, entrySaveTime);
        return rowId;
    }

    /**
     * Builds an entry through PoopLogEntry.generateRandom with the context, serialises it with
     * Gson and stores it through insertEntry using the entry's own save and entry times, returning
     * the new row id.
     */
    public long createRandomEntry() {
        AppLog.error(logTag, "running createReandomEntryRow()");
        PoopLogEntry entry = new PoopLogEntry().generateRandom(context, true);
        Gson gson = new Gson();
        String jsonforinsert = gson.toJson(entry);

        return insertEntry(jsonforinsert, entry.getSavetime(), entry.getWhen());
    }

    /**
     * Hides an entry by setting iShow to 0 instead of deleting it: the JSON stays in the table,
     * getEntryById and getPhotoPath still find it, and every iShow=1 query skips it. Returns true
     * when a row was changed.
     */
    public boolean discardEntry(long entryId) {
        AppLog.info(logTag, "running discardEntry( " + entryId + ")");
        ContentValues updatedValues = new ContentValues();
        updatedValues.put("iShow", 0);

        return database.update("tblPoopLogEntries", updatedValues, "_id=" + entryId, null) > 0;
    }

    /**
     * Parses the JSON, forces its id to entryId, serialises it again and writes only the sJson
     * column; lSaveTime, lEntryTime and iShow keep their old values, so a new time inside the JSON
     * does not move the row in queries ordered by the lEntryTime column. Returns true when a row
     * matched.
     */
    public boolean updateEntry(long entryId, String json) {

        Gson gson = new Gson();
        PoopLogEntry updatedlog = gson.fromJson(json, PoopLogEntry.class);
        updatedlog.setId(entryId);
        // Round-tripping through Gson writes the JSON in Gson's own layout, so the stored text can
        // differ in field order and omitted nulls from the text the caller passed.
        String updatedJson = gson.toJson(updatedlog);

        ContentValues updatedValues = new ContentValues();
        updatedValues.put("sJson", updatedJson);

        return database.update("tblPoopLogEntries", updatedValues, "_id=" + entryId, null) > 0;
    }

    /**
     * Deletes every visible row permanently; rows already hidden by discardEntry stay in the
     * table. Returns true when at least one row was deleted.
     */
    public boolean resetDatabase() {
        AppLog.error(logTag, "running resetDatabase()");
        return database.delete("tblPoopLogEntries", "iShow=?", new String[]{"1"}) > 0;
    }

    /**
     * Walks all visible entries newest first and fills a Totals object: overall, last-7-day and
     * previous-7-day counts with their most common type and volume, gaps between consecutive
     * entries, same-day repeats, counts by time of day, and per-option counts keyed by each
     * option's localised title, sorted from most to least used. Returns null when there is no
     * context, because the option keys come from resources.
     */
    public Totals getOverviewTotals() {
        AppLog.info(logTag, "running getOverviewTotals()");

        if(context == null)return null;

        Totals totals = new Totals();
        // Newest-first order makes timelast, the previous loop entry, the later of each pair, so
        // timelast - ecd is a non-negative gap in milliseconds.
        ArrayList<PoopLogEntry> entries = getAllEntriesDesc();

        // This count decides below whether gaps are measured at all.
        totals.setNumberOfEntries(entries.size());
        ArrayList<Integer> typesForOverall = new ArrayList<>();
        ArrayList<Integer> volumesForOverall = new ArrayList<>();

        ArrayList<Integer> typesFor7Days = new ArrayList<>();
        ArrayList<Integer> volumesFor7Days = new ArrayList<>();

        ArrayList<Integer> typesFor14Days = new ArrayList<>();
        ArrayList<Integer> volumesFor14Days = new ArrayList<>();

        long timelast = 0;
        long lowestTimeBetweenEntries = 0;
        long highestTimeBetweenEntries = 0;
        long totalTimeBetweenEntries = 0;
        long timenow = 0;
        long age7Dime = 0;
        long age14Dime = 0;
        int multiEnteries = 0;
        // Advances only when there are at least two entries; its value 2 marks the second entry,
        // the first one with a gap to measure.
        int entryID = 1;
        int numberOf7DayEntries = 0;
        int numberOf14DayEntries = 0;
        int morningEntriesCount = 0;
        int afternoonEntriesCount = 0;
        int nightEntriesCount = 0;

        Calendar now = Calendar.getInstance();

        Calendar entryDate = Calendar.getInstance();
        Calendar lastEntryDate = Calendar.getInstance();

        // Truncating to local midnight makes the windows start on day boundaries: with today's
        // midnight as M, the last 7 days are entry times at or after M minus 7 days, including
        // anything later today.
        now.set(Calendar.HOUR_OF_DAY, 0);
        now.set(Calendar.MINUTE, 0);
        now.set(Calendar.SECOND, 0);
        now.set(Calendar.MILLISECOND, 0);
        timenow = now.getTimeInMillis();
        // 604800000 ms is 7 × 24 × 3600 × 1000, one week; 1209600000 on the next line is two
        // weeks.
        age7Dime = timenow - (604800000);
        age14Dime = timenow - (1209600000);


        for(PoopLogEntry entry : entries) {

            // TOTALS FOR OVERALL

            typesForOverall.add(entry.getType());
            volumesForOverall.add(entry.getVolume());

            long ecd = entry.getWhen();

            entryDate.setTimeInMillis(ecd);

            // With one entry or none there is no gap, so the shortest, longest and total gap stay
            // 0.
            if(totals.getNumberOfEntries() > 1) {

                // The second entry seeds the minimum with the first gap; comparing against the
                // initial 0 alone would never let the minimum rise above 0.
                if (entryID == 2) {
                    lowestTimeBetweenEntries = timelast - ecd;
                }
                // Example: entries at 18:00, 12:00 and 11:00 of one day, in newest-first order,
                // give gaps of 6 h and 1 h, so the shortest is 1 h, the longest 6 h and the total
                // 7 h.
                if (entryID > 1 && ((timelast - ecd) < lowestTimeBetweenEntries)) {
                    lowestTimeBetweenEntries = timelast - ecd;
                }

                if (entryID > 1 && ((timelast - ecd) > highestTimeBetweenEntries)) {
                    highestTimeBetweenEntries = timelast - ecd;
                }

                if (entryID > 1) {
                    totalTimeBetweenEntries += (timelast - ecd);

                    // lastEntryDate still holds the previous, newer entry here, so each entry on
                    // the same calendar day as its newer neighbour adds one; three entries on one
                    // day add 2.
                    if(isSameDay(entryDate, lastEntryDate))multiEnteries++;
                }

                entryID++;
            }

            // TOTALS FOR LAST 7 DAYS

            if(entry.getWhen() >= age7Dime) {
                numberOf7DayEntries++;
                typesFor7Days.add(entry.getType());
                volumesFor7Days.add(entry.getVolume());
            }

            // TOTALS FOR PREVIOUS 7 DAYS

            if(entry.getWhen() >= age14Dime && entry.getWhen() < age7Dime) {
                // The previous week is the half-open span from M minus 14 days up to M minus 7
                // days, so an entry counts in at most one of the two windows.
                numberOf14DayEntries++;
                typesFor14Days.add(entry.getType());
                volumesFor14Days.add(entry.getVolume());
            }

            // Updated only after the same-day check, so that check compares against the newer
            // entry rather than the entry itself.
            lastEntryDate.setTimeInMillis(ecd);

            // Buckets by local hour: 4 to 11 morning, 12 to 17 afternoon, 18 to 23 and 0 to 3
            // night, so every hour lands in exactly one bucket.
            int hourOfDay = entryDate.get(Calendar.HOUR_OF_DAY);
            if(hourOfDay >= 4 && hourOfDay < 12) {
                morningEntriesCount++;
            }
            else if((hourOfDay >= 12) && hourOfDay < 18) {
                afternoonEntriesCount++;
            }
            else if(hourOfDay >= 18 || hourOfDay < 4) {
                nightEntriesCount++;
            }

            // TOTALS FOR MISC OPTIONS

            if(entry.getNote() != null && entry.getNote().trim().length() > 0) {
                // Options are counted under their localised titles, so the map keys follow the
                // device language; a note only counts when it has non-whitespace text.
                totals.incrementCount(context.getResources().getString(R.string.details_note_title));
            }
            // A photo path with text also raises the separate count of entries with photos.
            if(entry.getPhotopath() != null && entry.getPhotopath().trim().length() > 0) {
                totals.incrementCount(context.getResources().getString(R.string.details_photo_title));

                totals.setNumberOfEntriesWithPhotos(totals.getNumberOfEntriesWithPhotos() + 1);
            }
            // Location counts when gpsalt is non-empty; latitude and longitude are not checked.
            if(entry.getGpsalt() != null && entry.getGpsalt().length() > 0) {
                totals.incrementCount(context.getResources().getString(R.string.details_location_title));
            }

            if(entry.getColor() != null && entry.getColor().length() > 0) {
                totals.incrementCount(context.getResources().getString(R.string.details_color_title));
            }
            // These options count whenever a value was recorded, true or false alike; only null
            // means the option was left unset.
            if(entry.getBlood() != null) {
                totals.incrementCount(context.getResources().getString(R.string.details_blood_title));
            }
            if(entry.getMucus() != null) {
                totals.incrementCount(context.getResources().getString(R.string.details_mucus_title));
            }
            if(entry.getUrgency() != null ) {
                totals.incrementCount(context.getResources().getString(R.string.details_urgency_title));
            }
            if(entry.getAccident() != null) {
                totals.incrementCount(context.getResources().getString(R.string.details_accident_title));
            }
            if(entry.getEvacuation() != null) {
                totals.incrementCount(context.getResources().getString(R.string.details_evacuation_title));
            }
            if(entry.getPain() != null) {
                totals.incrementCount(context.getResources().getString(R.string.details_pain_title));
            }
            if(entry.getPriorDiscomfort() != null) {
                totals.incrementCount(context.getResources().getString(R.string.details_prior_discomfort_title));
            }
            if(entry.getMedication() != null) {
                totals.incrementCount(context.getResources().getString(R.string.details_medication_title));
            }
            if(entry.getHeadache() != null) {
                totals.incrementCount(context.getResources().getString(R.string.details_headache_title));
            }
            if(entry.getNausea() != null) {
                totals.incrementCount(context.getResources().getString(R.string.details_nausea_title));
            }
            if(entry.getFever() != null) {
                totals.incrementCount(context.getResources().getString(R.string.details_fever_title));
            }
            if(entry.getBackache() != null) {
                totals.incrementCount(context.getResources().getString(R.string.details_backache_title));
            }
            if(entry.getCramps() != null) {
                totals.incrementCount(context.getResources().getString(R.string.details_cramps_title));
            }
            if(entry.getCorn() != null) {
                totals.incrementCount(context.getResources().getString(R.string.details_corn_title));
            }


            timelast = ecd;
        }

        // TOTALS FOR OVERALL

        // mostFrequentValue returns 0 for an empty list, e.g. when no entry falls in the matching
        // window.
        totals.setMostCommonType(mostFrequentValue(toIntArray(typesForOverall)));

        totals.setMostCommonVolume(mostFrequentValue(toIntArray(volumesForOverall)));


        // TOTALS FOR LAST 7 DAYS

        totals.setNumberOfEntries7Days(numberOf7DayEntries);

        totals.setMostCommonType7Days(mostFrequentValue(toIntArray(typesFor7Days)));

        totals.setMostCommonVolume7Days(mostFrequentValue(toIntArray(volumesFor7Days)));

        // TOTALS FOR PREVIOUS 7 DAYS

        totals.setNumberOfEntries14Days(numberOf14DayEntries);

        totals.setMostCommonType14Days(mostFrequentValue(toIntArray(typesFor14Days)));

        totals.setMostCommonVolume14Days(mostFrequentValue(toIntArray(volumesFor14Days)));

        totals.setMultiEntryDayCount(multiEnteries);

        // Sorted from most to least used, so the first map entry becomes the most common option,
        // written as its title followed by its count in brackets, e.g. the note title and (12).
        Map<String, Integer> sortedMap = sortByValueDescending(totals.getMapTotals());
        totals.setMapTotals(sortedMap);

        if(sortedMap.entrySet().size() > 0) {
            totals.setMostCommonOption(sortedMap.entrySet().iterator().next().getKey() + " (" + sortedMap.entrySet().iterator().next().getValue() + ")");
        }

        totals.setMorningEntriesCount(morningEntriesCount);
        totals.setAfternoonEntriesCount(afternoonEntriesCount);
        totals.setNightEntriesCount(nightEntriesCount);
        totals.setLongestTimeBetweenEntries(highestTimeBetweenEntries);
        totals.setShortestTimeBetweenEntries(lowestTimeBetweenEntries);
        totals.setAverageTimeBetweenEntries((totalTimeBetweenEntries /(entryID - 2)));

        return totals;
    }

    /**
     * Loads one row by _id whatever its iShow value, so hidden entries come back too, with visible
     * set to false; returns null when no row has that id or the query fails.
     */
    public PoopLogEntry getEntryById(long entryId) {

        String query = "SELECT * FROM tblPoopLogEntries where _id=" + entryId;

        PoopLogEntry recentEntry = null;

        try {
            Cursor cursor = database.rawQuery(query, null);
            Gson gson = new Gson();

            if( cursor != null && cursor.moveToFirst() ) {
                cursor.moveToFirst();

                recentEntry = gson.fromJson(cursor.getString( cursor.getColumnIndex("sJson") ), PoopLogEntry.class);

                recentEntry.setId(cursor.getLong( cursor.getColumnIndex("_id") ));
                recentEntry.setVisible(cursor.getInt(cursor.getColumnIndex("iShow")) == 1);
                recentEntry.setSavetime( cursor.getLong( cursor.getColumnIndex("lSaveTime") ) );

                cursor.close();
            }
        }
        catch(SQLException e) {
            AppLog.error(logTag, "Exception on query: " + e.getMessage());
        }

        return recentEntry;
    }

    /**
     * Rewrites a freshly inserted row's JSON with the row id, the visibility flag (1 means
     * visible) and the save time, then hands it to updateEntry, which writes only sJson and sets
     * the id once more. The outcome is only logged, not returned.
     */
    private void tryAndAlignEntry(long rowId, String json, int isVisible, long entrySaveTime) {
        Gson gson = new Gson();
        PoopLogEntry entry = gson.fromJson(json, PoopLogEntry.class);

        entry.setId(rowId);
        entry.setVisible(isVisible == 1);
        entry.setSavetime(entrySaveTime);
        String toSave = gson.toJson(entry);

        boolean success = updateEntry(rowId, toSave);
        AppLog.debug(logTag, "ran tryAndAlignEntry() with success? " + success);
    }

    /**
     * English ordinal suffix for a day of month: 11, 12 and 13 take "th" before the last-digit
     * rule applies, so 12 gives th while 22 gives nd, 31 st and 23 rd.
     */
    private String ordinalSuffix(int day) {
        if (day >= 11 && day <= 13) {
            return "th";
        }
        switch (day % 10) {
            case 1:  return "st";
            case 2:  return "nd";
            case 3:  return "rd";
            default: return "th";
        }
    }

    /**
     * Same calendar day when year, month and day of month all match, each read in its own
     * Calendar's time zone; hours are ignored, so 00:05 and 23:55 of one day match.
     */
    private static boolean isSameDay(Calendar cal1, Calendar cal2) {
        return cal1.get(Calendar.MONTH) == cal2.get(Calendar.MONTH) &&
                cal1.get(Calendar.YEAR) == cal2.get(Calendar.YEAR) &&
                cal1.get(Calendar.DAY_OF_MONTH) == cal2.get(Calendar.DAY_OF_MONTH);
    }

    /**
     * Same year and month; getTimelineGroups uses this to decide when a new section starts.
     */
    private static boolean isSameMonth(Calendar cal1, Calendar cal2) {
        return cal1.get(Calendar.MONTH) == cal2.get(Calendar.MONTH) &&
                cal1.get(Calendar.YEAR) == cal2.get(Calendar.YEAR);
    }


    /**
     * Returns a snapshot holding the visible rows' ids in entry-time order (newest first only for
     * "DESC" in any letter case, otherwise oldest first) and a map from id to parsed entry. With
     * no visible rows the snapshot comes back with both fields unset; a query error returns null.
     */
    public EntrySnapshot getEntryMap(String sortBy) {

        EntrySnapshot snapshot = new EntrySnapshot();
        Map<Long, PoopLogEntry> entryMap = new HashMap<Long, PoopLogEntry>();
        Gson gson = new Gson();
        try {
            String query = "SELECT _id, sJson, sUser, lSaveTime, lEntryTime, iShow FROM tblPoopLogEntries WHERE iShow=1 ORDER BY lEntryTime " + ("DESC".equalsIgnoreCase(sortBy) ? "DESC" : "ASC");
            Cursor cursor = database.rawQuery(query, null);

            if( cursor != null && cursor.moveToFirst() ) {

                int[] index = new int[cursor.getCount()];
                int pos = 0;

                cursor.moveToFirst();

                while(!cursor.isAfterLast()) {
                    PoopLogEntry parsedEntry = gson.fromJson(cursor.getString( cursor.getColumnIndex("sJson") ), PoopLogEntry.class);

                    parsedEntry.setId(cursor.getLong( cursor.getColumnIndex("_id") ));
                    parsedEntry.setVisible(cursor.getInt(cursor.getColumnIndex("iShow")) == 1);
                    parsedEntry.setSavetime( cursor.getLong( cursor.getColumnIndex("lSaveTime") ) );

                    entryMap.put(parsedEntry.getId(), parsedEntry);
                    index[pos] = cursor.getInt( cursor.getColumnIndex("_id") );

                    cursor.moveToNext();
                    pos++;
                }

                cursor.close();
                snapshot.sortedIds = index;
                snapshot.entriesById = entryMap;

            }
        }
        catch(SQLException e) {
            AppLog.error(logTag, "Exception on query: " + e.getMessage());
            snapshot = null;
        }

        return snapshot;
    }

    /**
     * Returns the entry times from each visible row's JSON (getWhen) in the requested order, an
     * empty array when there are none, and null on a query error. The lEntryTime column itself is
     * not read, so the JSON value decides.
     */
    public long[] getEntryTimes(String sortBy) {
        ArrayList<PoopLogEntry> parsedEntries = new ArrayList<PoopLogEntry>();
        Gson gson = new Gson();

        try {
            String query = "SELECT _id, sJson, sUser, lSaveTime, lEntryTime, iShow FROM tblPoopLogEntries WHERE iShow=1 ORDER BY lEntryTime " + ("DESC".equalsIgnoreCase(sortBy) ? "DESC" : "ASC");
            Cursor cursor = database.rawQuery(query, null);

            if( cursor != null && cursor.moveToFirst() ) {
                cursor.moveToFirst();

                while(!cursor.isAfterLast()){
                    PoopLogEntry parsedEntry = gson.fromJson(cursor.getString( cursor.getColumnIndex("sJson") ), PoopLogEntry.class);

                    parsedEntry.setId(cursor.getLong( cursor.getColumnIndex("_id") ));
                    parsedEntry.setVisible(cursor.getInt(cursor.getColumnIndex("iShow")) == 1);
                    parsedEntry.setSavetime( cursor.getLong( cursor.getColumnIndex("lSaveTime") ) );

                    parsedEntries.add(parsedEntry);
                    cursor.moveToNext();
                }

                cursor.close();
            }
        }
        catch(SQLException e) {
            AppLog.error(logTag, "Exception on query: " + e.getMessage());
            return null;
        }


        long[] entryDates = new long[parsedEntries.size()];
        for(int i = 0; i < parsedEntries.size(); i ++) {
            entryDates[i] = parsedEntries.get(i).getWhen();
        }

        return entryDates;
    }


    /**
     * Loader used by most readers here: parses every visible row into an entry whose id,
     * visibility and save time are taken from the columns. Only a case-insensitive "DESC" sorts
     * newest first; any other direction, null included, sorts oldest first, so only one of the two
     * fixed keywords ever reaches the SQL. Returns an empty list when nothing is visible and null
     * on a query error.
     */
    public ArrayList<PoopLogEntry> getEntriesSorted(String direction) {

        ArrayList<PoopLogEntry> parsedEntries = new ArrayList<PoopLogEntry>();
        Gson gson = new Gson();

        try {
            String query = "SELECT _id, sJson, sUser, lSaveTime, lEntryTime, iShow FROM tblPoopLogEntries WHERE iShow=1 ORDER BY lEntryTime " + ("DESC".equalsIgnoreCase(direction) ? "DESC" : "ASC");
            Cursor cursor = database.rawQuery(query, null);

            if( cursor != null && cursor.moveToFirst() ) {
                cursor.moveToFirst();

                while(!cursor.isAfterLast()){
                    PoopLogEntry parsedEntry = gson.fromJson(cursor.getString( cursor.getColumnIndex("sJson") ), PoopLogEntry.class);

                    parsedEntry.setId(cursor.getLong( cursor.getColumnIndex("_id") ));
                    parsedEntry.setVisible(cursor.getInt(cursor.getColumnIndex("iShow")) == 1);
                    parsedEntry.setSavetime( cursor.getLong( cursor.getColumnIndex("lSaveTime") ) );

                    parsedEntries.add(parsedEntry);
                    cursor.moveToNext();
                }

                cursor.close();
            }
        }
        catch(SQLException e) {
            AppLog.error(logTag, "Exception on query: " + e.getMessage());
            return null;
        }

        return parsedEntries;
    }

    /**
     * Newest-first shortcut used by the totals, timeline and grouping methods.
     */
    public ArrayList<PoopLogEntry> getAllEntriesDesc() {

        return getEntriesSorted("DESC");
    }

    /**
     * Lists one label per calendar month that has entries, oldest first, using the device locale's
     * short month name and the year. Because entries arrive in ascending time order, comparing
     * each label with the previous one is enough to drop repeats: three entries in one month and
     * two in the next give two labels.
     */
    public List<String> getMonthYearLabels(){

        AppLog.debug(logTag, "running getListOfAllMonthsAndYears()");
        java.util.List<PoopLogEntry> result = getEntriesSorted("ASC");
        java.text.SimpleDateFormat sdf = new java.text.SimpleDateFormat("MMM yyyy", Locale.getDefault());
        java.util.List<String> names = new java.util.ArrayList<String>();
        String last = "";

        for(PoopLogEntry e :result) {
            if (!TextUtils.equals(last, sdf.format(e.getWhen())))
                names.add(sdf.format(e.getWhen()));

            last = sdf.format(e.getWhen());
        }

        return names;
    }

    /**
     * Returns {most common type, most common volume, latest type, latest volume} over visible
     * entries. The list is ascending, so the values left after the loop belong to the newest
     * entry. With no entries all four keep the literal defaults 4 and 2 set below.
     */
    public int[] getMostFrequentAndRecentTypeAndVolume() {
        AppLog.info(logTag, "running getMostFrequentAndRecentTypeAndVolume()");

        ArrayList<Integer> mostTypes = new ArrayList<>();
        ArrayList<Integer> mostVolumes = new ArrayList<>();

        int recentType = 4;
        int recentVolume = 2;

        int mostFrequentType = 4;
        int mostFrequentVolume = 2;

        java.util.List<PoopLogEntry> result = getEntriesSorted("ASC");
        for(PoopLogEntry e : result) {
            recentType = e.getType();
            recentVolume = e.getVolume();

            mostTypes.add(e.getType());
            mostVolumes.add(e.getVolume());
        }
        // The size checks keep the defaults when nothing was collected; otherwise the list
        // overload unboxes and picks the value.
        mostFrequentType = mostTypes.size() > 0 ? mostFrequentValue(mostTypes) : 4;
        mostFrequentVolume = mostVolumes.size() > 0 ? mostFrequentValue(mostVolumes) : 2;

        return new int []{mostFrequentType, mostFrequentVolume, recentType, recentVolume};
    }

    /**
     * False for a null or missing file; otherwise decided only by the lower-cased file name ending
     * with one of the listed extensions, without reading the file's content.
     */
    private boolean isImageFile(File file) {

        if(file == null || !file.exists()) {
            return false;
        }

        // Get the file extension
        String[] extensions = {"jpg", "jpeg", "png", "gif", "bmp", "tiff"};
        String fileName = file.getName().toLowerCase();

        // Check if the file extension matches any of the image extensions
        for (String extension : extensions) {
            if (fileName.endsWith(extension)) {
                return true;
            }
        }
        return false;
    }

    /**
     * A null path gives false; otherwise, when the path is non-empty or external storage reports
     * "mounted", the answer is whether the file exists, and false in the remaining case.
     */
    private boolean isFileAvailable(String path) {

        AppLog.debug(logTag, "running isFileOk(" + path +")");

        if (path == null) {
            return false;
        }
        if(!TextUtils.isEmpty(path) || "mounted".equals(Environment.getExternalStorageState())) {

            File file = new File(path);
            return file.exists() ? true : false;

        }
        else {
            return false;
        }
    }

    /**
     * Loads an image scaled to fit inside 400 by 225 pixels while keeping its aspect ratio. The
     * file is read twice: first for the dimensions only, then decoded with a subsampling factor,
     * and the rough bitmap is then scaled exactly with a fit-centre matrix. Returns null when the
     * file cannot be read.
     */
    private Bitmap downscaleBitmap(String path) {

        Bitmap scaledBitmap = null;
        AppLog.debug(logTag, "running downscaleBitmap(" + path +")");

        try {
            InputStream in = new FileInputStream(path);
            // decode image size (decode metadata only, not the whole image)
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeStream(in, null, options);
            in.close();

            // save width and height
            int inWidth = options.outWidth;
            int inHeight = options.outHeight;

            final int IN_IMAGE_MAX_WIDTH = 400;
            final int IN_IMAGE_MAX_HEIGHT = 225;

            // decode full image pre-resized
            in = new FileInputStream(path);
            // A fresh Options object clears inJustDecodeBounds, so this decode returns pixels; the
            // stream was reopened just before because the first decode consumed it.
            options = new BitmapFactory.Options();
            // calc rough re-size (this is no exact resize)
            options.inSampleSize = Math.max(inWidth / IN_IMAGE_MAX_WIDTH, inHeight / IN_IMAGE_MAX_HEIGHT);

            Bitmap roughBitmap = BitmapFactory.decodeStream(in, null, options);
            in.close();

            // calc exact destination size
            Matrix m = new Matrix();
            RectF inRect = new RectF(0, 0, roughBitmap.getWidth(), roughBitmap.getHeight());
            RectF outRect = new RectF(0, 0, IN_IMAGE_MAX_WIDTH, IN_IMAGE_MAX_HEIGHT);
            // CENTER fitting uses the smaller of the two ratios: 500 × 375 into 400 × 225 gives
            // min(0.8, 0.6) = 0.6, so the result is 300 × 225.
            m.setRectToRect(inRect, outRect, Matrix.ScaleToFit.CENTER);
            float[] values = new float[9];
            // Slots 0 and 4 of the 3 × 3 matrix values are the x and y scale factors read on the
            // next line.
            m.getValues(values);

            // resize bitmap
            scaledBitmap = Bitmap.createScaledBitmap(roughBitmap, (int) (roughBitmap.getWidth() * values[0]),
                    (int) (roughBitmap.getHeight() * values[4]), true);

        } catch (IOException e) {
            AppLog.error(logTag, "IOException on query: " + e.getMessage());
        }

        return scaledBitmap;
    }
    /**
     * Each chart getter loads all visible entries oldest first with its own full query and passes
     * them to a ChartDataBuilder built with the dummyData flag; this one builds the
     * month-over-month type scatter for the date range.
     */
    public ChartData<?> getTypeScatterChartForRange(Date start, Date end, boolean dummyData) {
        ArrayList<PoopLogEntry> entries = getEntriesSorted("ASC");
        return new ChartDataBuilder(dummyData).buildMonthOverMonthTypeScatter(entries, start, end);
    }

    /**
     * Builds the volume pie chart over all visible entries.
     */
    public ChartData<?> getVolumePieChart(boolean dummyData) {
        ArrayList<PoopLogEntry> entries = getEntriesSorted("ASC");
        return new ChartDataBuilder(dummyData).buildVolumePieChart(entries);
    }

    /**
     * Builds the month-over-month volume scatter for the date range.
     */
    public ChartData<?> getVolumeScatterChartForRange(Date start, Date end, boolean dummyData) {
        ArrayList<PoopLogEntry> entries = getEntriesSorted("ASC");
        return new ChartDataBuilder(dummyData).buildMonthOverMonthVolumeScatter(entries, start, end);
    }

    /**
     * Builds the volume bar chart.
     */
    public ChartData<?> getVolumeBarChart(boolean dummyData) {
        ArrayList<PoopLogEntry> entries = getEntriesSorted("ASC");
        return new ChartDataBuilder(dummyData).buildVolumeBarChart(entries);
    }

    /**
     * Builds the type pie chart.
     */
    public ChartData<?> getTypePieChart(boolean dummyData) {
        ArrayList<PoopLogEntry> entries = getEntriesSorted("ASC");
        return new ChartDataBuilder(dummyData).buildTypePieChart(entries);
    }

    /**
     * Builds the time-of-day bar chart.
     */
    public ChartData<?> getTimeOfDayBarChart(boolean dummyData) {
        ArrayList<PoopLogEntry> entries = getEntriesSorted("ASC");
        return new ChartDataBuilder(dummyData).buildTimeOfDayBarChart(entries);
    }

    /**
     * Builds the type bar chart.
     */
    public ChartData<?> getTypeBarChart(boolean dummyData) {
        ArrayList<PoopLogEntry> entries = getEntriesSorted("ASC");
        return new ChartDataBuilder(dummyData).buildTypeBarChart(entries);
    }

    /**
     * Groups entries newest first into month sections (BackupEntry), each holding one day segment
     * (OptionValue) per day with entries. A segment keeps the newest entry's id and time of that
     * day, the day of month, whether the day had more than one entry, and the day's most
     * frequent type. With newestOnly set only the most recent entry is used.
     * Returns null when there were no entries.
     */
    public ArrayList<BackupEntry> getTimelineGroups(boolean newestOnly) {

        ArrayList<BackupEntry> groups = new ArrayList<>();

        java.text.SimpleDateFormat sdfMonthName = new java.text.SimpleDateFormat("MMMM");
        java.text.SimpleDateFormat sdfYear = new java.text.SimpleDateFormat("yyyy");

        Calendar  calEntry = Calendar.getInstance();
        Calendar  calEntryBefore = Calendar.getInstance();
        Calendar  calNow = Calendar.getInstance();
        // Starting the previous-entry calendar at epoch 0 makes the first entry look like a new
        // month, so the first branch below opens the first section.
        calEntryBefore.setTimeInMillis(0L);

        ArrayList<Integer> mostTypes = new ArrayList<>();
        ArrayList<PoopLogEntry> entries = new ArrayList<>();

        if(newestOnly) {
            PoopLogEntry newest = getMostRecentEntry();
            if(newest != null) {
                entries.add(newest);
            }
        }
        else {
            entries = getAllEntriesDesc();
        }

        OptionValue sd = null;
        BackupEntry currentGroup = null;

        for(PoopLogEntry e : entries) {

            long id = e.getId();
            int type = e.getType();
            long time = e.getWhen();

            calEntry.setTimeInMillis(time);

            String label = sdfMonthName.format(time).toString();

            // The year is appended only for other years, so this year's sections read as just the
            // month name.
            if(calEntry.get(Calendar.YEAR) != calNow.get(Calendar.YEAR)) {
                label += " " + sdfYear.format(time).toString();
            }

            // Day of month becomes the segment level.
            int day = calEntry.get(Calendar.DAY_OF_MONTH);

            // A pending day segment is attached only once something proves it finished, a new day
            // in the same month or a new month; the last one is attached after the loop.
            if (!isSameMonth(calEntry, calEntryBefore)) {
                // month is different
                if(currentGroup == null) {
                    // month is different and we have no group
                    currentGroup = newSection(id, label, time);
                    mostTypes.add(type);
                    sd = newSegment(id, time, day, mostTypes);
                }
                else {
                    // month is DIFFERENT and we already have one group

                    // add previous group to the result
                    groups = addSection(addSegmentToSection(sd, currentGroup), groups);

                    // create a new, apparently "current", group
                    currentGroup = newSection(id, label, time);
                    // A new list per day keeps the previous day's types out of this day's
                    // majority.
                    mostTypes = new ArrayList<>();
                    mostTypes.add(type);
                    sd = newSegment(id, time, day, mostTypes);
                }
            }
            else {
                // month is the same

                if(isSameDay(calEntry, calEntryBefore)) {
                    // day is the same, month is the same
                    mostTypes.add(type);
                    // Same day: the type joins the list and the existing segment is updated in
                    // place, marked selected and given the new majority, while its id and time
                    // stay those of the day's newest entry.
                    sd = extendSegment(sd, mostTypes);
                }
                else {
                    // day is different, month is the same

                    // add the previous "sd" to current group
                    currentGroup = addSegmentToSection(sd, currentGroup);

                    // create a new "sd"

                    mostTypes = new ArrayList<>();
                    mostTypes.add(type);
                    sd = newSegment(id, time, day, mostTypes);

                }
            }

            // Copies the time rather than the Calendar object, so the next round compares against
            // this entry.
            calEntryBefore.setTimeInMillis(calEntry.getTimeInMillis());
        }


        // After the loop the last day and month are still pending, so they are attached and added
        // here.
        if(currentGroup != null && sd != null && groups != null) {
            return addSection(addSegmentToSection(sd, currentGroup), groups);
        }
        else {
            return null;
        }
    }

    /**
     * Sets a section's day count to its number of day segments, then appends it and returns the
     * same list.
     */
    private ArrayList<BackupEntry> addSection(BackupEntry section, ArrayList<BackupEntry> sections) {
        section.setDayCount(section.getDays().size());
        sections.add(section);

        return sections;
    }

    /**
     * New empty section whose name joins the label and the first entry's id, e.g. label L and id
     * 42 give L42, so two sections with the same label still get different names; the plain label
     * goes into the note.
     */
    private BackupEntry newSection(long entryId, String groupTag, long startTime) {

        BackupEntry section = new BackupEntry();

        section.setName(groupTag + entryId);
        section.setDate(startTime);
        section.setNote(groupTag);
        section.setDays(new ArrayList<OptionValue>());

        return section;
    }

    /**
     * New day segment for the first entry of a day: entry id, time, day of month, a single entry,
     * and the most frequent type in the list. The list always holds the entry's
     * own type, so mostFrequent never sees an empty list.
     */
    private OptionValue newSegment(long entryId, long startTime, int day, ArrayList<Integer> mostTypes) {

        OptionValue sd = new OptionValue();

        sd.setEntryId(entryId);
        sd.setTimestamp(startTime);
        sd.setDayOfMonth(day);
        sd.setMultipleEntries(false);
        sd.setMostFrequentType(mostFrequent(mostTypes).getKey());

        return sd;
    }

    /**
     * Marks a segment as covering several entries and recomputes its most frequent type from the
     * grown list.
     */
    private OptionValue extendSegment(OptionValue segment, ArrayList<Integer> mostTypes) {

        segment.setMultipleEntries(true);
        segment.setMostFrequentType(mostFrequent(mostTypes).getKey());

        return segment;
    }

    /**
     * Appends the segment and returns the section, or returns null when either is null;
     * getTimelineGroups assigns that result back, so a null here leaves no current section.
     */
    private BackupEntry addSegmentToSection(OptionValue segment, BackupEntry section) {
        if (section != null && segment != null) {
            section.getDays().add(segment);
            return section;
        }
        else {
            return null;
        }
    }

    /**
     * Returns a list with one LogRecord titled with the row count, holding one PeriodRecord per
     * row the LIMIT clause fetches in newest-first order. PeriodRecord fields carry the row id in
     * id, type in type, volume in volume and entry time in when, and entryCount
     * ends as the item count. A count below 1, a fetch with no rows or a query error
     * returns null; an offset below 1 is replaced by 0. The LIMIT skips offset rows
     * and fetches count rows: task 55 passes (7, 1) for the seven entries after the newest.
     */
    public ArrayList<LogRecord> getPagedEntries(int count, int offset) {
        LogRecord currentGroup = null;
        ArrayList<LogRecord> result = null;

        if (count < 1) {
            return null;
        }
        if (offset < 1) {
            offset = 0;
        }
        result = new ArrayList<>();

        Gson gson = new Gson();
        PoopLogEntry pe = null;


        try {
            String query = "SELECT * FROM tblPoopLogEntries WHERE iShow=1 ORDER BY lEntryTime DESC LIMIT " + offset + "," + count;
            Cursor cursor = database.rawQuery(query, null);

            if( cursor != null && cursor.moveToFirst() ) {
                cursor.moveToFirst();


                while(!cursor.isAfterLast()){
                    if(currentGroup == null) {
                        currentGroup = new LogRecord();
                        currentGroup.setTitle(String.valueOf(count));
                        currentGroup.setDescription("");
                        currentGroup.setEntries(new ArrayList<PeriodRecord>());

                    }

                    PeriodRecord item = new PeriodRecord();

                    pe = gson.fromJson(cursor.getString( cursor.getColumnIndex("sJson") ), PoopLogEntry.class);

                    item.setId(Long.valueOf(cursor.getLong( cursor.getColumnIndex("_id")) ));
                    item.setType(pe.getType());
                    item.setVolume(pe.getVolume());
                    item.setWhen(pe.getWhen());

                    currentGroup.getEntries().add(item);
                    currentGroup.setEntryCount(currentGroup.getEntries().size());

                    cursor.moveToNext();
                }

                result.add(currentGroup);
                cursor.close();

            }
            else {
                result = null;
            }

        }
        catch(SQLException e) {
            AppLog.error(logTag, "Exception on query: " + e.getMessage());
            return null;
        }

        return result;
    }

    /**
     * Groups visible entries newest first into one LogRecord per month, labelled with the full
     * month name and year. A record joins the result only when the next month starts, and the last
     * one after the loop, so with no entries the list holds a single null. Items use the same
     * field mapping as getPagedEntries, and entryCount is the item count.
     */
    public ArrayList<LogRecord> getEntriesGroupedByMonth() {
        ArrayList<PoopLogEntry> entries = getAllEntriesDesc();

        ArrayList<LogRecord> result = new ArrayList<>();

        java.text.SimpleDateFormat sdfMonthName = new java.text.SimpleDateFormat("MMMM");
        java.text.SimpleDateFormat sdfYear = new java.text.SimpleDateFormat("yyyy");

        LogRecord currentGroup = null;
        String last = "";
        for(PoopLogEntry e : entries) {
            long id = e.getId();
            long time = e.getWhen();
            String label = sdfMonthName.format(time).toString() + " " + sdfYear.format(time).toString();

            if(!(last.equals(label))) {
                // month is different
                if(currentGroup != null) {
                    // month is DIFFERENT and we already have one group
                    result.add(currentGroup);

                }

                currentGroup = new LogRecord();
                // The title adds the first, newest entry's id to the label.
                currentGroup.setTitle(label + id);
                currentGroup.setDate(time);
                currentGroup.setDescription(label);
                currentGroup.setEntries(new ArrayList<PeriodRecord>());
            }

            PeriodRecord item = new PeriodRecord();
            item.setId(e.getId());
            item.setType(e.getType());
            item.setVolume(e.getVolume());
            item.setWhen(time);

            currentGroup.getEntries().add(item);
            currentGroup.setEntryCount(currentGroup.getEntries().size());
            last = label;
        }

        result.add(currentGroup);

        return result;
    }

    /**
     * Collects the visible entries that fall on the same calendar day as the given date into one
     * LogRecord, newest first. The description is the month and day with its ordinal suffix;
     * Html.fromHtml turns the sup markup into styled text and toString drops it, leaving plain
     * text such as the day number followed by nd. The list always has one element, which is null
     * when no entry matched.
     */
    public ArrayList<LogRecord> getDayGroups(Date day) {

        Calendar refcalendar = Calendar.getInstance();
        refcalendar.setTime(day);

        Calendar calEntry = Calendar.getInstance();
        ArrayList<PoopLogEntry> entries = getAllEntriesDesc();


        ArrayList<LogRecord> result = new ArrayList<>();
        LogRecord dayGroup = null;

        java.text.SimpleDateFormat sdfMonthDay = new java.text.SimpleDateFormat("MMMM dd");
        for(PoopLogEntry e : entries) {

            long id = e.getId();
            long time = e.getWhen();

            calEntry.setTimeInMillis(time);

            String label = sdfMonthDay.format(time).toString();
            String labelSup = Html.fromHtml(label + "<sup>" + ordinalSuffix(calEntry.get(Calendar.DAY_OF_MONTH)) + "</sup>").toString();

            if (isSameDay(calEntry, refcalendar)) {
                if (dayGroup == null) {
                    dayGroup = new LogRecord();

                    dayGroup.setTitle(label + id);
                    dayGroup.setDate(time);
                    dayGroup.setDescription(labelSup);
                    dayGroup.setEntries(new ArrayList<PeriodRecord>());
                }

                PeriodRecord item = new PeriodRecord();
                item.setId(e.getId());
                item.setType(e.getType());
                item.setVolume(e.getVolume());
                item.setWhen(time);

                dayGroup.getEntries().add(item);
                dayGroup.setEntryCount(dayGroup.getEntries().size());
            }
        }

        result.add(dayGroup);

        return result;
    }

    /**
     * Writes every column from a full entry JSON: sJson as given, plus save time, entry time and
     * iShow from the parsed entry, with the row picked by the id inside the JSON. Unlike
     * updateEntry this keeps the time columns in step with the JSON. Returns true when a row
     * matched.
     */
    public boolean updateEntryFromJson(String entryJsonWithChanges) {
        Gson gson = new Gson();
        PoopLogEntry updatedEntry = gson.fromJson(entryJsonWithChanges, PoopLogEntry.class);

        ContentValues updatedValues = new ContentValues();
        updatedValues.put("sJson", entryJsonWithChanges);
        updatedValues.put("sUser", "");
        updatedValues.put("lSaveTime", updatedEntry.getSavetime());
        updatedValues.put("lEntryTime", updatedEntry.getWhen());
        updatedValues.put("iShow", updatedEntry.getVisible());


        return database.update("tblPoopLogEntries", updatedValues, "_id=" + updatedEntry.getId(), null) > 0;
    }

    /**
     * Counts visible rows whose lEntryTime equals the given value exactly; 0 when there are none
     * or the query fails.
     */
    public int countEntriesAtTime(long whenEntryTime) {

        AppLog.info(logTag, "running getEntryCountBasedOnEntryTime( " + whenEntryTime + ")");
        String query = "SELECT * FROM tblPoopLogEntries WHERE iShow=1 AND lEntryTime=" +whenEntryTime;


        try {
            Cursor cursor = database.rawQuery(query, null);
            int count = 0;

            if( cursor != null && cursor.moveToFirst() ) {
                cursor.moveToFirst();
                AppLog.debug(logTag, "getEntryCountBasedOnEntryTime() count:" + cursor.getCount());
                count = cursor.getCount();
                cursor.close();
            }
            else {
                count = 0;
            }

            return count;
        }
        catch(SQLException e) {
            AppLog.error(logTag, "Exception on query: " + e.getMessage());
        }

        return 0;
    }

    /**
     * Inserts a visible row taking both times from the parsed JSON, aligns the stored JSON with
     * the new id, then returns {rowId, 1-based position among visible entries by entry time,
     * visible count}, e.g. {57, 3, 10} when the new entry is the third oldest of ten.
     */
    public long[] insertEntryWithPosition(String jsonforinsert) {
        ContentValues initialValues = new ContentValues();
        initialValues.put("sJson", jsonforinsert);
        initialValues.put("sUser", "");

        Gson gson = new Gson();
        PoopLogEntry entry = gson.fromJson(jsonforinsert, PoopLogEntry.class);

        initialValues.put("lSaveTime", entry.getSavetime());
        initialValues.put("lEntryTime", entry.getWhen());
        initialValues.put("iShow", 1);

        long rowId = database.insert("tblPoopLogEntries", null, initialValues);

        tryAndAlignEntry(rowId, jsonforinsert, 1, entry.getSavetime());

        long[] positions = getEntryPositionAndCount(rowId);

        return new long[]{rowId, positions[0], positions[1]};
    }



    /**
     * Builds a report from the shared DateRange settings: visible entries with entry time in
     * [first date, last date] become plain text (report type 1), HTML from templates (2) or CSV
     * (3). getSelected(i) == 1 switches parts on: 0 title or header row, 1 stool scale, 2 entry
     * number, 3 newest on top, 4 date and time, 5 time since previous, 6 type, 7 type description,
     * 8 volume, 9 note, 10 embedded photo, 11 photo file name, 12 location, 13 color, 14 to 29 the
     * remaining options. Returns null without settings, without context or when the query fails.
     */
    public ReportSummary generateReport() {

        final long time_start_gen = System.currentTimeMillis();
        Gson gson = new Gson();

        DateRange stats = DateRange.getInstance();
        if(stats == null) {
            return null;
        }

        if(context == null) {
            return null;
        }

        ReportSummary summary = new ReportSummary();
        // Generation time is taken before the query and shown in the title.
        summary.setGeneratedTime(Calendar.getInstance(Locale.getDefault()).getTimeInMillis());
        summary.setFormat(1);
        // Record count and report type are copied from the settings; totals, line count and most
        // common values start at 0 and are filled at the end.
        summary.setRecordCount(stats.getRecordCount());
        summary.setReportType(stats.getReportType());
        summary.setTotalEntries(0);
        summary.setLineCount(0);
        summary.setMostCommonType(0);
        summary.setMostCommonVolume(0);



        Cursor cursor;
        // Option 3 picks newest first; entry numbering, the start and end times and the
        // since-or-before wording all follow from this order.
        String sortDirection = stats.getSelected(3) == 1 ? "DESC": "ASC";

        try {
            // Bounds are passed as strings, so the settings must hold both dates; a null date
            // would make toString throw before the query runs.
            cursor = database.query("tblPoopLogEntries", ENTRY_COLUMNS, "iShow=? AND lEntryTime BETWEEN ? AND ?", new String[]{"1", stats.getFirstDate().toString(), stats.getLastDate().toString()}, null, null, "lEntryTime " +sortDirection , null);
        }
        catch (SQLException e) {
            AppLog.error(logTag, "generateReport(): Exception on query: " + e.getMessage());
            return null;
        }

        StringBuilder reportHeader = new StringBuilder();
        StringBuilder reportBody = new StringBuilder();
        StringBuilder reportFooter = new StringBuilder();

        ArrayList<Integer> typeTotals = new ArrayList<Integer>();
        ArrayList<Integer> volumeTotals = new ArrayList<Integer>();

        // Twelve-hour clock with an AM/PM marker in the default locale, used for the title and
        // entry times.
        SimpleDateFormat sdfDateTime = new SimpleDateFormat("yyyy-MM-dd hh:mm:ss aa");

        switch (stats.getReportType()) {
            case 1: // TEXT
            {
                if(stats.getSelected(0) == 1) {
                    String version = "";
                    try {
                        version = " " + context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
                    } catch (PackageManager.NameNotFoundException e) {
                        AppLog.error(logTag, "getPackageManager().getPackageInfo(): Exception on query: " + e.getMessage());
                    }

                    // The title format receives the generation time and the app version name with
                    // a leading space, or an empty version when the package lookup fails.
                    reportHeader.append(String.format(context.getResources().getString(R.string.report_title), sdfDateTime.format(Long.valueOf(summary.getGeneratedTime())), version)).append("\n\n");

                }
                if(stats.getSelected(1) == 1) {
                    // The stool scale is a fixed resource string followed by a blank line.
                    reportHeader.append(context.getResources().getString(R.string.report_bristolstoolscale)).append("\n\n");
                }

                if(cursor != null && cursor.moveToFirst()) {
                    cursor.moveToFirst();
                    // The start value only matters after the first row has replaced it, since the
                    // time-since line is skipped at position 0.
                    long lastEntryTime = Long.MAX_VALUE;

                    // The first row fixes one end of the covered span and every row overwrites the
                    // other end, so after the loop start and end are the oldest and newest entry
                    // times whichever way the rows run.
                    if(stats.getSelected(3) == 1) {
                        // newest on top
                        summary.setEndTime(cursor.getLong(cursor.getColumnIndex("lEntryTime")));
                    }
                    else {
                        // newest on bottom
                        summary.setStartTime(cursor.getLong(cursor.getColumnIndex("lEntryTime")));
                    }

                    while (!cursor.isAfterLast()) {
                        PoopLogEntry pe = gson.fromJson(cursor.getString(cursor.getColumnIndex("sJson")), PoopLogEntry.class);
                        // entryFlags is a string like "0;1;2;7;"; the checks below look for ";n;"
                        // with separators on both sides, so ";1;" cannot match inside ";11;".
                        String entryFlags = flagsToString(fillEntryFlags(new boolean[30], pe));

                        StringBuilder entryText = new StringBuilder();
                        String entryTimeLabel = "";
                        int entryNumber = 1;

                        // Numbers count from the oldest entry either way: with 5 rows in
                        // newest-first order, position 0 is number 5; in oldest-first order it is
                        // number 1.
                        if(stats.getSelected(3) == 1) {
                            // newest on top
                            entryNumber = cursor.getCount() - cursor.getPosition();
                        }
                        else {
                            // newest on bottom
                            entryNumber = cursor.getPosition() + 1;
                        }

                        // Header line of the entry: number and time together, either one alone, or
                        // no line when both are off.
                        if (stats.getSelected(2) == 1 && stats.getSelected(4) == 1) {
                            entryText.append("| ");
                            entryText.append(String.format(context.getResources().getString(R.string.report_entry_number_on), entryNumber) + " ");
                            entryText.append(sdfDateTime.format(pe.getWhen()));
                            entryText.append("\n");
                        }
                        else if (stats.getSelected(2) == 1 && stats.getSelected(4) == 0) {
                            entryText.append("| ");
                            entryText.append(String.format(context.getResources().getString(R.string.report_entry_number), entryNumber));
                            entryText.append("\n");
                        }
                        else if (stats.getSelected(2) == 0 && stats.getSelected(4) == 1) {
                            entryText.append("| ");
                            entryText.append(sdfDateTime.format(pe.getWhen()));
                            entryText.append("\n");
                        }

                        if (stats.getSelected(5) == 1) {
                            // The first row has no predecessor, so it gets no time-since line.
                            if (cursor.getPosition() > 0) {
                                entryText.append("| ");

                                if(stats.getSelected(3) == 0) {
                                    entryTimeLabel = formatElapsedTime(lastEntryTime, pe.getWhen());
                                }
                                else {
                                    // In newest-first order the previous row is the later one, so
                                    // the localised word for since is swapped for the word for
                                    // before inside the phrase.
                                    entryTimeLabel = formatElapsedTime(lastEntryTime, pe.getWhen());
                                    entryTimeLabel = entryTimeLabel.replace(context.getResources().getString(R.string.since), context.getResources().getString(R.string.before));
                                }

                                entryText.append(entryTimeLabel);
                                entryText.append("\n");
                            }
                            // Updated only when the option is on, which is also the only case in
                            // which it is read.
                            lastEntryTime = pe.getWhen();
                        }

                        boolean detailsVolume = stats.getSelected(8) == 1;
                        boolean detailsType = stats.getSelected(6) == 1;
                        boolean detailsTypeDescription = stats.getSelected(7) == 1;

                        //Volume    Type    Description
                        //v            n            n            Large
                        //v            y            n            Large of       Separate
                        //n/a            n            y
                        //n/a            y            y            Separate: Separate Descr
                        //v            n            y            Large, Separate Descr
                        //v            y            y            Large of Separate: Separate Descr

                        String itemVolume = "";
                        String itemType = "";
                        String itemTypeDescription = "";

                        boolean entryHasVolume = false;
                        boolean entryHasType = false;

                        String of = context.getResources().getString(R.string.of);
                        // Labels are picked by indexing resource arrays with the stored volume and
                        // type, so those values must stay inside the arrays' bounds.
                        itemVolume = context.getResources().getStringArray(R.array.display_poop_volume_secondary)[pe.getVolume()];
                        itemType = context.getResources().getStringArray(R.array.display_poop_types_secondary)[pe.getType()];
                        itemTypeDescription = context.getResources().getStringArray(R.array.display_poop_descriptions_short)[pe.getType()];

                        // Seven combinations of volume, type and description follow the table
                        // above; the description for type 0 is dropped in the combined forms. Type
                        // totals count when type or description is shown, volume totals only when
                        // volume is shown.
                        if(detailsVolume && !detailsType && !detailsTypeDescription) {
                            entryText.append("| ").append(itemVolume).append("\n");
                            entryHasVolume = true;

                        }
                        else if(detailsVolume && detailsType && !detailsTypeDescription) {
                            entryText.append("| ").append(itemVolume + " " + of + " " + itemType).append("\n");
                            entryHasVolume = true;
                            entryHasType = true;

                        }
                        else if(detailsVolume && detailsType && detailsTypeDescription) {
                            if(pe.getType() > 0) {
                                entryText.append("| ").append(itemVolume + " " + of + " " + itemType + ": " + itemTypeDescription).append("\n");
                            }
                            else {
                                entryText.append("| ").append(itemVolume + " " + of + " " + itemType).append("\n");
                            }
                            entryHasVolume = true;
                            entryHasType = true;

                        }
                        else if(detailsVolume && !detailsType && detailsTypeDescription) {
                            entryText.append("| ").append(itemVolume + ", " + itemTypeDescription).append("\n");
                            entryHasVolume = true;
                            entryHasType = true;

                        }
                        else if(!detailsVolume && detailsType && !detailsTypeDescription) {
                            entryText.append("| ").append(itemType).append("\n");
                            entryHasType = true;
                        }
                        else if(!detailsVolume && detailsType && detailsTypeDescription) {
                            if(pe.getType() > 0) {
                                entryText.append("| ").append(itemType + ": " + itemTypeDescription).append("\n");
                            }
                            else {
                                entryText.append("| ").append(itemTypeDescription).append("\n");
                            }
                            entryHasType = true;
                        }
                        else if(!detailsVolume && !detailsType && detailsTypeDescription) {
                            entryText.append("| ").append(itemTypeDescription).append("\n");
                            entryHasType = true;
                        }


                        if(entryHasType) {
                            typeTotals.add(pe.getType());
                            // markIncluded records which fields appeared in the report, under
                            // names such as iPoopType and sNote.
                            summary.markIncluded("iPoopType");
                        }

                        if(entryHasVolume) {
                            volumeTotals.add(pe.getVolume());
                            summary.markIncluded("iVolume");
                        }

                        if (stats.getSelected(9) == 1) {
                            if (pe.getNote() != null && pe.getNote().trim().length() > 0) {
                                entryText.append("| ").append(String.format(context.getResources().getString(R.string.report_note), pe.getNote().trim())).append("\n");
                                summary.markIncluded("sNote");
                            }
                        }
                        if (stats.getSelected(11) == 1) {
                            if (pe.getPhotopath() != null && pe.getPhotopath().length() > 0) {
                                String photoname = pe.getPhotopath();
                                // Only the part after the last slash is printed, so the full path
                                // never appears.
                                String photoBaseName = photoname.substring(photoname.lastIndexOf("/") + 1);
                                entryText.append("| ").append(String.format(context.getResources().getString(R.string.report_photo_file), photoBaseName)).append("\n");
                                summary.markIncluded("sPhoto");
                            }
                        }
                        if (stats.getSelected(12) == 1) {

                            if (pe.getGpsalt() != null && pe.getGpsalt().length() > 0) {
                                // The text report prints the gpsalt value in the location line.
                                entryText.append("| ").append(String.format(context.getResources().getString(R.string.report_location_coords), pe.getGpsalt())).append("\n");
                                summary.markIncluded("sLocation");
                            }
                        }
                        if (stats.getSelected(13) == 1) {
                            if (pe.getColor() != null && pe.getColor().length() > 0) {
                                entryText.append("| ").append(String.format(context.getResources().getString(R.string.report_color), pe.getColor())).append("\n");
                                summary.markIncluded("sColor");
                            }
                        }
                        boolean detailsBlood = stats.getSelected(14) == 1;
                        boolean detailsMucus = stats.getSelected(15) == 1;

                        // Blood and mucus lines need the option both selected and recorded for
                        // this entry; a recorded false still prints the no value.
                        if (!entryFlags.contains(";7;")) {
                            detailsBlood = false;
                        }
                        if (!entryFlags.contains(";8;")) {
                            detailsMucus = false;
                        }

                        String yes = context.getResources().getString(R.string.value_yes);
                        String no = context.getResources().getString(R.string.value_no);

                        // A missing value would read as no, though the flag checks above already
                        // drop missing ones.
                        String itemBlood = pe.getBlood() != null && pe.getBlood() == true ? yes : no;
                        String itemMucus = pe.getMucus() != null && pe.getMucus() == true ? yes : no;

                        if (detailsBlood && detailsMucus) {
                            // Blood    Mucus
                            // y        y
                            entryText.append("| ").append(String.format(context.getResources().getString(R.string.report_blood), itemBlood)).append(", " + String.format(context.getResources().getString(R.string.report_mucus), itemMucus)).append("\n");
                        }
                        else if(detailsBlood && !detailsMucus) {
                            // Blood    Mucus
                            // y        n
                            entryText.append("| ").append(String.format(context.getResources().getString(R.string.report_blood), itemBlood)).append("\n");
                        }
                        else if(!detailsBlood && detailsMucus) {
                            // Blood    Mucus
                            //  n        y
                            entryText.append("| ").append(String.format(context.getResources().getString(R.string.report_mucus), itemMucus)).append("\n");
                        }

                        if(detailsBlood) {
                            summary.markIncluded("bBlood");
                        }
                        if(detailsMucus) {
                            summary.markIncluded("bMucus");
                        }

                        boolean detailsUrgency = stats.getSelected(16) == 1;
                        boolean detailsUrgencyDescription = stats.getSelected(17) == 1;

                        // Without a recorded urgency of 0 or more, neither urgency line is
                        // printed.
                        if (!entryFlags.contains(";9;")) {
                            detailsUrgency = false;
                            detailsUrgencyDescription = false;
                        }

                        //Level Description
                        //  y           y            Urgency: 5/5 (Cant Wait)
                        //  y           n            Urgency: 5/5
                        //  n           y            Urgency: Cant Wait

                        if (detailsUrgency && detailsUrgencyDescription) {
                            entryText.append("| ");
                            entryText.append(String.format(context.getResources().getString(R.string.report_urgency), pe.getUrgency()));
                            entryText.append("/5");
                            // The description is looked up with the urgency value itself as the
                            // array index.
                            entryText.append(" (" + context.getResources().getStringArray(R.array.poop_urgency_description)[pe.getUrgency()] + ")");
                            entryText.append("\n");
                        }
                        else if(detailsUrgency && !detailsUrgencyDescription) {
                            entryText.append("| ");
                            entryText.append(String.format(context.getResources().getString(R.string.report_urgency), pe.getUrgency()));
                            entryText.append("/5");
                            entryText.append("\n");
                        }
                        else if(!detailsUrgency && detailsUrgencyDescription) {
                            entryText.append("| ");
                            entryText.append(String.format(context.getResources().getString(R.string.report_urgency), context.getResources().getStringArray(R.array.poop_urgency_description)[pe.getUrgency()]));
                            entryText.append("\n");
                        }

                        if(detailsUrgency || detailsUrgencyDescription) {
                            summary.markIncluded("iUrgency");
                        }

                        boolean detailsAccident = stats.getSelected(18) == 1;
                        boolean detailsEvacuation = stats.getSelected(19) == 1;

                        if (!entryFlags.contains(";10;")) {
                            detailsAccident = false;
                        }
                        if (!entryFlags.contains(";11;")) {
                            detailsEvacuation = false;
                        }

                        String itemEvacuation = "";
                        // A missing evacuation value reads as continuous here, while the line
                        // itself still needs the option recorded.
                        if(pe.getEvacuation() == null || pe.getEvacuation() == false) {
                            itemEvacuation = context.getResources().getString(R.string.value_continuous);
                        }
                        else {
                            itemEvacuation = context.getResources().getString(R.string.value_complete);
                        }

                        if(detailsAccident && detailsEvacuation) {
                            entryText.append("| ");
                            if(pe.getAccident() != null && pe.getAccident()) {
                                entryText.append(String.format(context.getResources().getString(R.string.report_accident), context.getResources().getString(R.string.value_yes)));
                                entryText.append(", " + String.format(context.getResources().getString(R.string.report_evacucation_completeness), itemEvacuation));
                            }
                            else {
                                entryText.append(context.getResources().getString(R.string.report_no_accident));
                                entryText.append(", " + String.format(context.getResources().getString(R.string.report_evacucation_completeness), itemEvacuation));
                            }
                            entryText.append("\n");
                        }
                        else if(detailsAccident && !detailsEvacuation) {
                            entryText.append("| ");
                            if(pe.getAccident() != null && pe.getAccident()) {
                                entryText.append(String.format(context.getResources().getString(R.string.report_accident), context.getResources().getString(R.string.value_yes)));
                            }
                            else {
                                entryText.append(context.getResources().getString(R.string.report_no_accident));
                            }
                            entryText.append("\n");
                        }
                        else if(!detailsAccident && detailsEvacuation) {
                            entryText.append("| ").append(String.format(context.getResources().getString(R.string.report_evacucation_completeness), itemEvacuation)).append("\n");
                        }
                        if(detailsAccident) {
                            summary.markIncluded("bAccident");
                        }
                        if(detailsEvacuation) {
                            summary.markIncluded("bEvacuation");
                        }

                        boolean detailsPain = stats.getSelected(20) == 1;
                        boolean detailsPainDescription = stats.getSelected(21) == 1;

                        // Pain lines need a pain value of 0 or more; -1 or null leaves them out,
                        // as fillEntryFlags decides.
                        if (!entryFlags.contains(";12;")) {
                            detailsPain = false;
                            detailsPainDescription = false;
                        }


                        if(detailsPain && detailsPainDescription) {
                            entryText.append("| ");
                            entryText.append(String.format(context.getResources().getString(R.string.report_pain_level), pe.getPain()));
                            entryText.append("/10");
                            // The pain description is looked up with the pain value itself as the
                            // array index.
                            entryText.append(" (" + context.getResources().getStringArray(R.array.poop_pain_details)[pe.getPain()] + ")");
                            entryText.append("\n");
                        }
                        else if (detailsPain && !detailsPainDescription) {
                            entryText.append("| ");
                            entryText.append(String.format(context.getResources().getString(R.string.report_pain_level), pe.getPain()));
                            entryText.append("/10");
                            entryText.append("\n");
                        }
                        else if (!detailsPain && detailsPainDescription) {
                            entryText.append("| ");
                            entryText.append(String.format(context.getResources().getString(R.string.report_pain_level), context.getResources().getStringArray(R.array.poop_pain_details)[pe.getPain()]));
                            entryText.append("\n");
                        }
                        if(detailsPain || detailsPainDescription) {
                            summary.markIncluded("iPain");
                        }

                        boolean detailsDiscomfort = stats.getSelected(22) == 1;
                        boolean detailsMedication = stats.getSelected(23) == 1;

                        if (!entryFlags.contains(";13;")) {
                            detailsDiscomfort = false;
                        }
                        if (!entryFlags.contains(";14;")) {
                            detailsMedication = false;
                        }

                        String priorVal = "";
                        // Prior discomfort and medication print none rather than no when false or
                        // missing.
                        if(pe.getPriorDiscomfort() == null || pe.getPriorDiscomfort() == false) {
                            priorVal = context.getResources().getString(R.string.value_none);
                        }
                        else {
                            priorVal = context.getResources().getString(R.string.value_yes);
                        }

                        String medVal = "";
                        if(pe.getMedication() == null || pe.getMedication() == false) {
                            medVal = context.getResources().getString(R.string.value_none);
                        }
                        else {
                            medVal = context.getResources().getString(R.string.value_yes);
                        }

                        if(detailsDiscomfort && detailsMedication) {
                            entryText.append("| ").append(String.format(context.getResources().getString(R.string.report_prior_discomfort), priorVal)).append(", " + String.format(context.getResources().getString(R.string.report_medication), medVal)).append("\n");
                        }
                        else if(detailsDiscomfort && !detailsMedication) {
                            entryText.append("| ").append(String.format(context.getResources().getString(R.string.report_prior_discomfort), priorVal)).append("\n");
                        }
                        else if(!detailsDiscomfort && detailsMedication) {
                            entryText.append("| ").append(String.format(context.getResources().getString(R.string.report_medication), medVal)).append("\n");
                        }

                        if(detailsDiscomfort) {
                            summary.markIncluded("bPriorDiscomfort");
                        }
                        if(detailsMedication) {
                            summary.markIncluded("bMedication");
                        }

                        boolean detailsHeadache = stats.getSelected(24) == 1;
                        boolean detailsNause = stats.getSelected(25) == 1;
                        boolean detailsFever = stats.getSelected(26) == 1;

                        if (!entryFlags.contains(";15;")) {
                            detailsHeadache = false;
                        }
                        if (!entryFlags.contains(";16;")) {
                            detailsNause = false;
                        }
                        if (!entryFlags.contains(";17;")) {
                            detailsFever = false;
                        }

                        String headacheVal = pe.getHeadache() != null && pe.getHeadache() == true ? yes : no;
                        String nauseVal = pe.getNausea() != null && pe.getNausea() == true ? yes : no;
                        String feverVal = pe.getFever() != null && pe.getFever() == true ? yes : no;


                        // Seven branches cover every non-empty mix of headache, nausea and fever
                        // and join the shown ones with commas in that fixed order.
                        if(detailsHeadache && !detailsNause && !detailsFever) {
                            entryText.append("| ").append(String.format(context.getResources().getString(R.string.report_headache), headacheVal)).append("\n");
                        }
                        else if(detailsHeadache && detailsNause && !detailsFever) {
                            entryText.append("| ").append(String.format(context.getResources().getString(R.string.report_headache), headacheVal)).append(", " + String.format(context.getResources().getString(R.string.report_nausea), nauseVal)).append("\n");
                        }
                        else if(detailsHeadache && detailsNause && detailsFever) {
                            entryText.append("| ").append(String.format(context.getResources().getString(R.string.report_headache), headacheVal)).append(", " + String.format(context.getResources().getString(R.string.report_nausea), nauseVal)).append(", " + String.format(context.getResources().getString(R.string.report_fever), feverVal)).append("\n");
                        }
                        else if(detailsHeadache && !detailsNause && detailsFever) {
                            entryText.append("| ").append(String.format(context.getResources().getString(R.string.report_headache), headacheVal)).append(", " + String.format(context.getResources().getString(R.string.report_fever), feverVal)).append("\n");
                        }
                        else if(!detailsHeadache && detailsNause && detailsFever) {
                            entryText.append("| ").append(String.format(context.getResources().getString(R.string.report_nausea), nauseVal)).append(", " + String.format(context.getResources().getString(R.string.report_fever), feverVal)).append("\n");
                        }
                        else if(!detailsHeadache && !detailsNause && detailsFever) {
                            entryText.append("| ").append(String.format(context.getResources().getString(R.string.report_fever), feverVal)).append("\n");
                        }
                        else if(!detailsHeadache && detailsNause && !detailsFever) {
                            entryText.append("| ").append(String.format(context.getResources().getString(R.string.report_nausea), nauseVal)).append("\n");
                        }

                        if(detailsHeadache) {
                            summary.markIncluded("bHeadache");
                        }
                        if(detailsNause) {
                            summary.markIncluded("bNausea");
                        }
                        if(detailsFever) {
                            summary.markIncluded("bFever");
                        }

                        boolean detailsBackache = stats.getSelected(27) == 1;
                        boolean detailsCramps = stats.getSelected(28) == 1;

                        if (!entryFlags.contains(";18;")) {
                            detailsBackache = false;
                        }
                        if (!entryFlags.contains(";19;")) {
                            detailsCramps = false;
                        }

                        String backacheVal = pe.getBackache() != null && pe.getBackache() == true ? yes : no;
                        String crampsVal = pe.getCramps() != null && pe.getCramps() == true ? yes : no;

                        if(detailsBackache && detailsCramps) {
                            entryText.append("| ").append(String.format(context.getResources().getString(R.string.report_backache), backacheVal)).append(", " + String.format(context.getResources().getString(R.string.report_cramps), crampsVal)).append("\n");
                        }
                        else if(detailsBackache && !detailsCramps) {
                            entryText.append("| ").append(String.format(context.getResources().getString(R.string.report_backache), backacheVal)).append("\n");
                        }
                        else if(!detailsBackache && detailsCramps) {
                            entryText.append("| ").append(String.format(context.getResources().getString(R.string.report_cramps), crampsVal)).append("\n");
                        }
                        if(detailsBackache) {
                            summary.markIncluded("bBackache");
                        }
                        if(detailsCramps) {
                            summary.markIncluded("bCramps");
                        }

                        // Corn prints one line only when selected and recorded.
                        if(stats.getSelected(29) == 1 && entryFlags.contains(";20;")) {
                            entryText.append("| ").append(String.format(context.getResources().getString(R.string.report_corn), pe.getCorn() != null && pe.getCorn() == true ? context.getResources().getString(R.string.value_yes) : context.getResources().getString(R.string.value_no))).append("\n");
                            summary.markIncluded("bCorn");
                        }



                        // Each entry block is followed by a blank line; an entry with nothing
                        // selected adds nothing.
                        if (entryText.length() > 0) {
                            reportBody.append(entryText.toString()).append("\n\n");
                        }

                        if(stats.getSelected(3) == 1) {
                            // newest on top
                            summary.setStartTime(pe.getWhen());
                        }
                        else {
                            // newest on bottom
                            summary.setEndTime(pe.getWhen());
                        }

                        cursor.moveToNext();
                    }
                    cursor.close();
                }

                reportFooter.append(context.getResources().getString(R.string.report_footer));
                // The footer ends with the elapsed generation time in milliseconds, measured from
                // the start of this method.
                reportFooter.append("\n").append("proc time: " + (System.currentTimeMillis() - time_start_gen) + "ms");

                // Header, body and footer are concatenated as they are.
                summary.setBody(reportHeader.toString() + reportBody.toString() + reportFooter.toString());

                break;
            }

            // Fills a page template from ReportTemplateLoader by replacing $-placeholders with
            // String.replace, which replaces every occurrence; a part that is switched off is
            // replaced with an empty string, so no placeholder text is left. Each row renders into
            // its own fresh copy of the entry container template.
            case 2: // HTML

                try {
                    ReportTemplateLoader reportLoader = new ReportTemplateLoader(context);

                    // The page title is filled first; header, body and footer slots are filled
                    // later.
                    String htmlTemplate = reportLoader.getReportTemplate().replace("$title", context.getResources().getString(R.string.report_html_title));

                    if(stats.getSelected(0) == 1) {
                        String version;
                        try {
                            version = " " + context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
                        } catch (PackageManager.NameNotFoundException e) {
                            AppLog.error(logTag, "getPackageManager().getPackageInfo(): Exception on query: " + e.getMessage());
                            version = "";
                        }

                        reportHeader.append("<h2>" + String.format(context.getResources().getString(R.string.report_title), sdfDateTime.format(Long.valueOf(summary.getGeneratedTime())), version) + "</h2>");
                    }

                    if(stats.getSelected(1) == 1) {
                        // The stool scale is inserted as a stored HTML fragment read from a raw
                        // resource.
                        reportHeader.append(readRawResource(R.raw.richtext_report_template_stool_scale));
                    }

                    // The header slot is filled before any row is built.
                    htmlTemplate = htmlTemplate.replace("$report_header", reportHeader.toString());

                    // The start value matters only after it is replaced at the first row.
                    long lastEntryTime = 0;

                    String yes = context.getResources().getString(R.string.value_yes);
                    String noo = context.getResources().getString(R.string.value_no);
                    String none = context.getResources().getString(R.string.value_none);

                    if(cursor != null && cursor.moveToFirst()) {
                        cursor.moveToFirst();

                        if(stats.getSelected(3) == 1) {
                            // newest on top
                            summary.setEndTime(cursor.getLong(cursor.getColumnIndex("lEntryTime")));
                        }
                        else {
                            // newest on bottom
                            summary.setStartTime(cursor.getLong(cursor.getColumnIndex("lEntryTime")));
                        }


                        while (!cursor.isAfterLast()) {
                            String htmlTimeSince = "";
                            String occurrence = "";
                            String htmlIndexSrc = "";
                            String htmlIndexNum = "";
                            String htmlIndexAlt = "";
                            String htmlIndexDesc = "";
                            String htmlNote = "";
                            String noteBody = "";
                            String htmlPhoto = "";
                            String photoSrc = "";
                            String photoFilename = "";

                            PoopLogEntry pe = gson.fromJson(cursor.getString(cursor.getColumnIndex("sJson")), PoopLogEntry.class);
                            String containerTemplate = reportLoader.getEntryContainerTemplate();

                            String htmlIndex;
                            String htmlEntryNumber;
                            // The body title template is taken when any of number, date and time,
                            // or time since is on; its three placeholders are then filled with
                            // whichever parts were built, possibly empty.
                            if(stats.getSelected(2) == 1) {
                                htmlIndex = reportLoader.getReportBodyTitleTemplate();
                                String entryNumberTemplate = reportLoader.getEntryNumberTemplate();
                                int entryNumber = 1;

                                if(stats.getSelected(3) == 1) {
                                    // newest on top
                                    entryNumber = cursor.getCount() - cursor.getPosition();
                                }
                                else {
                                    // newest on bottom
                                    entryNumber = cursor.getPosition() + 1;
                                }
                                htmlEntryNumber = entryNumberTemplate.replace("$entry_number", entryNumber + "");
                            }
                            else {
                                htmlIndex = "";
                                htmlEntryNumber = "";
                            }

                            String htmlDateAndTime;
                            if(stats.getSelected(4) == 1) {
                                htmlIndex = reportLoader.getReportBodyTitleTemplate();
                                // Date and time use the same twelve-hour format as the text
                                // report.
                                htmlDateAndTime = reportLoader.getEntryDateTimeTemplate().replace("$entry_date_and_time", sdfDateTime.format(pe.getWhen()) + "");
                            }
                            else {
                                htmlDateAndTime = "";
                            }

                            if(stats.getSelected(5) == 1) {
                                htmlIndex = reportLoader.getReportBodyTitleTemplate();
                                if (cursor.getPosition() > 0) {
                                    String timeSinceTemplate = reportLoader.getTimeSincePreviousTemplate();

                                    if (stats.getSelected(3) == 0) {
                                        // Same since-to-before swap as in the text report when
                                        // rows run newest first.
                                        htmlTimeSince = timeSinceTemplate.replace("$time_since_previous_entry", formatElapsedTime(lastEntryTime, pe.getWhen()) + "");
                                    } else {
                                        htmlTimeSince = timeSinceTemplate.replace("$time_since_previous_entry", formatElapsedTime(lastEntryTime, pe.getWhen()).replace(context.getResources().getString(R.string.since), context.getResources().getString(R.string.before)));
                                    }
                                }

                                lastEntryTime = pe.getWhen();
                            }

                            // With all three options off, htmlIndex is empty and these
                            // replacements change nothing.
                            htmlIndex = htmlIndex.replace("$entry_number", htmlEntryNumber);
                            htmlIndex = htmlIndex.replace("$entry_date_and_time", htmlDateAndTime);
                            htmlIndex = htmlIndex.replace("$time_since_previous_entry", htmlTimeSince);

                            boolean detailsVolume = stats.getSelected(8) == 1;
                            boolean detailsType = stats.getSelected(6) == 1;
                            boolean detailsTypeDescription = stats.getSelected(7) == 1;

                            String itemVolume = "";
                            String itemType = "";
                            String itemTypeDescription = "";

                            itemVolume = context.getResources().getStringArray(R.array.display_poop_volume_secondary)[pe.getVolume()];
                            itemType = context.getResources().getStringArray(R.array.display_poop_types_secondary)[pe.getType()];
                            itemTypeDescription = context.getResources().getStringArray(R.array.display_poop_descriptions_short)[pe.getType()];

                            if(detailsVolume || detailsType || detailsTypeDescription) {
                                // The type-and-volume block appears when any of volume, type or
                                // description is selected; each part inside is filled only if its
                                // own option is on.
                                occurrence = reportLoader.getTypeAndVolumeTemplate();

                                // The type image comes from the loader's base64Images indexed by
                                // type, with the type label as alt text.
                                htmlIndexSrc = "<td rowspan=\"3\"><img src=\"" + reportLoader.base64Images[pe.getType()] + "\" alt=\""+itemType+"\" /></td>";
                                if(detailsType) {
                                    htmlIndexNum = "<h4>" + itemType + "</h4>";
                                }
                                if(detailsVolume) {
                                    htmlIndexAlt = "<h5>" + itemVolume + "</h5>";
                                }
                                if(detailsTypeDescription) {
                                    htmlIndexDesc = "<p>" + itemTypeDescription + "</p>";
                                }
                            }

                            occurrence = occurrence.replace("$entry_poop_type_image", htmlIndexSrc);
                            occurrence = occurrence.replace("$entry_poop_type_number", htmlIndexNum);
                            occurrence = occurrence.replace("$entry_poop_volume", htmlIndexAlt);
                            occurrence = occurrence.replace("$entry_poop_type_description", htmlIndexDesc);


                            // Same rule as the text report: type totals count when type or
                            // description is shown.
                            if(detailsType || detailsTypeDescription) {
                                typeTotals.add(pe.getType());
                                summary.markIncluded("iPoopType");
                            }

                            if(detailsVolume) {
                                volumeTotals.add(pe.getVolume());
                                summary.markIncluded("iVolume");
                            }

                            if (stats.getSelected(9) == 1) {
                                if (pe.getNote() != null && pe.getNote().trim().length() > 0) {
                                    htmlNote = reportLoader.getNoteTemplate();
                                    noteBody = pe.getNote().trim();
                                    summary.markIncluded("sNote");
                                }
                            }
                            // Replacing inside an empty htmlNote changes nothing, so a
                            // switched-off or blank note leaves the note slot empty.
                            htmlNote = htmlNote.replace("$entry_note", noteBody);

                            // Option 10 embeds the picture, 11 shows its file name. Embedding
                            // needs the path to exist and end in an image extension; the picture
                            // is then downscaled, compressed as JPEG at quality 50 and
                            // Base64-encoded with Android's DEFAULT flags, which insert line
                            // breaks. The photo counts as included whenever either option is on
                            // and a path is stored, even when no picture was embedded.
                            if (pe.getPhotopath() != null && pe.getPhotopath().length() > 0) {
                                if (stats.getSelected(10) == 1 || stats.getSelected(11) == 1) {

                                    htmlPhoto = reportLoader.getPhotoTemplate();

                                    if (stats.getSelected(10) == 1 && stats.getSelected(11) == 1) {
                                        // Both options: the embedded picture and the file name are
                                        // set only when the file exists and has an image
                                        // extension.
                                        if (isFileAvailable(pe.getPhotopath().trim())) {
                                            if (isImageFile(new File(pe.getPhotopath().trim()))) {

                                                photoFilename = pe.getPhotopath().trim();

                                                Bitmap image = downscaleBitmap(photoFilename);
                                                ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
                                                image.compress(Bitmap.CompressFormat.JPEG, 50, outputStream);
                                                byte[] byteArray = outputStream.toByteArray();

                                                photoSrc = Base64.encodeToString(byteArray, Base64.DEFAULT);
                                            }
                                        }
                                    }
                                    else if (stats.getSelected(10) == 1 && stats.getSelected(11) == 0) {
                                        if (isFileAvailable(pe.getPhotopath().trim())) {
                                            if (isImageFile(new File(pe.getPhotopath().trim()))) {
                                                Bitmap image = downscaleBitmap(pe.getPhotopath().trim());
                                                ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
                                                image.compress(Bitmap.CompressFormat.JPEG, 50, outputStream);
                                                byte[] byteArray = outputStream.toByteArray();

                                                photoSrc = Base64.encodeToString(byteArray, Base64.DEFAULT);
                                            }
                                        }
                                    }
                                    else if (stats.getSelected(10) == 0 && stats.getSelected(11) == 1) {
                                        // File name only: the file is not checked, only the stored
                                        // path is used.
                                        photoFilename = pe.getPhotopath().trim();

                                    }
                                    summary.markIncluded("sPhoto");
                                }
                            }

                            if (photoSrc.trim().length() > 0) {
                                // Base64 text becomes an inline data URI image; without text the
                                // photo slot is left empty.
                                photoSrc = "<img class=\"photo\" src=\"data:image/jpeg;base64," + photoSrc + "\" />";
                            }
                            else {
                                photoSrc = "";
                            }

                            // An empty file name has no slash, so lastIndexOf gives -1 and
                            // substring(0) keeps the empty string; a full path shrinks to its last
                            // segment.
                            htmlPhoto = htmlPhoto.replace("$entry_photo_path", photoFilename.substring(photoFilename.lastIndexOf("/") + 1));
                            htmlPhoto = htmlPhoto.replace("$entry_photo_base64_src", photoSrc);

                            String htmlLocation;
                            String latitudeLabel;
                            String longitudeLabel;
                            // Location is shown only when gpsalt is non-empty, but the labels show
                            // latitude and longitude.
                            if (stats.getSelected(12) == 1 && pe.getGpsalt() != null && pe.getGpsalt().length() > 0) {
                                htmlLocation = reportLoader.getLocationTemplate();
                                pe.getGpsphotopath();

                                // Latitude and longitude are formatted through localised label
                                // strings.
                                latitudeLabel = String.format(context.getResources().getString(R.string.latitude), pe.getGpslat());
                                longitudeLabel = String.format(context.getResources().getString(R.string.longitude), pe.getGpslong());

                                summary.markIncluded("sLocation");
                            }
                            else {
                                longitudeLabel = "";
                                latitudeLabel = "";
                                htmlLocation = "";
                            }

                            // With location off the template is empty, so the joined labels are
                            // dropped.
                            htmlLocation = htmlLocation.replace("$entry_location_coordinates", latitudeLabel + ", " + longitudeLabel);

                            StringBuilder htmlOtherOptions = new StringBuilder();

                            if (stats.getSelected(13) == 1) {
                                if (pe.getColor() != null && pe.getColor().length() > 0) {
                                    // Every option is wrapped in the same span and concatenated;
                                    // the group template is used only when at least one option was
                                    // produced.
                                    String builtOption = "<span class=\"option\">$entry_option</span>";
                                    builtOption = builtOption.replace("$entry_option", String.format(context.getResources().getString(R.string.report_color), pe.getColor()));
                                    htmlOtherOptions.append(builtOption);
                                    summary.markIncluded("sColor");
                                }
                            }
                            if (stats.getSelected(14) == 1) {
                                if (pe.getBlood() != null) {
                                    String builtOption = "<span class=\"option\">$entry_option</span>";
                                    builtOption = builtOption.replace("$entry_option", String.format(context.getResources().getString(R.string.report_blood), pe.getBlood() == true ? yes : noo));
                                    htmlOtherOptions.append(builtOption);
                                    summary.markIncluded("bBlood");
                                }
                            }
                            if (stats.getSelected(15) == 1) {
                                if (pe.getMucus() != null) {
                                    String builtOption = "<span class=\"option\">$entry_option</span>";
                                    builtOption = builtOption.replace("$entry_option", String.format(context.getResources().getString(R.string.report_mucus), pe.getMucus() == true ? yes : noo));
                                    htmlOtherOptions.append(builtOption);
                                    summary.markIncluded("bMucus");
                                }
                            }
                            // Urgency and pain need a stored value, then print the level with /5
                            // or /10, the description from its array, or both, chosen by options
                            // 16 and 17 or 20 and 21.
                            if (pe.getUrgency() != null) {
                                if (stats.getSelected(16) == 1 || stats.getSelected(17) == 1) {
                                    if (stats.getSelected(16) == 1 && stats.getSelected(17) == 1) {
                                        String builtOption = "<span class=\"option\">$entry_option</span>";
                                        String levelText = String.format(context.getResources().getString(R.string.report_urgency), pe.getUrgency());
                                        String descriptionText = " (" + context.getResources().getStringArray(R.array.poop_urgency_description)[pe.getUrgency()] + ")";
                                        builtOption = builtOption.replace("$entry_option", levelText + "/5" + descriptionText);
                                        htmlOtherOptions.append(builtOption);
                                    }
                                    else if (stats.getSelected(16) == 1 && stats.getSelected(17) == 0) {
                                        String builtOption = "<span class=\"option\">$entry_option</span>";
                                        String levelText = String.format(context.getResources().getString(R.string.report_urgency), pe.getUrgency());
                                        builtOption = builtOption.replace("$entry_option", levelText + "/5");
                                        htmlOtherOptions.append(builtOption);
                                    }
                                    else if (stats.getSelected(16) == 0 && stats.getSelected(17) == 1) {
                                        String builtOption = "<span class=\"option\">$entry_option</span>";
                                        String descriptionText = String.format(context.getResources().getString(R.string.report_urgency), context.getResources().getStringArray(R.array.poop_urgency_description)[pe.getUrgency()]);
                                        builtOption = builtOption.replace("$entry_option", "" + descriptionText);
                                        htmlOtherOptions.append(builtOption);
                                    }
                                    summary.markIncluded("iUrgency");
                                }
                            }
                            if (stats.getSelected(18) == 1) {
                                if (pe.getAccident() != null) {
                                    String builtOption = "<span class=\"option\">$entry_option</span>";
                                    builtOption = builtOption.replace("$entry_option", pe.getAccident() == true ? String.format(context.getResources().getString(R.string.report_accident), yes) : context.getResources().getString(R.string.report_no_accident));
                                    htmlOtherOptions.append(builtOption);
                                    summary.markIncluded("bAccident");
                                }
                            }
                            if (stats.getSelected(19) == 1) {
                                if (pe.getEvacuation() != null) {
                                    // In HTML a recorded false evacuation reads as continuous and
                                    // true as complete.
                                    String theValue = pe.getEvacuation() == false ? context.getResources().getString(R.string.value_continuous) : context.getResources().getString(R.string.value_complete);
                                    String builtOption = "<span class=\"option\">$entry_option</span>";
                                    builtOption = builtOption.replace("$entry_option", String.format(context.getResources().getString(R.string.report_evacucation_completeness), theValue));
                                    htmlOtherOptions.append(builtOption);
                                    summary.markIncluded("bEvacuation");
                                }
                            }
                            if (pe.getPain() != null) {
                                if (stats.getSelected(20) == 1 || stats.getSelected(21) == 1) {
                                    if (stats.getSelected(20) == 1 && stats.getSelected(21) == 1) {
                                        String builtOption = "<span class=\"option\">$entry_option</span>";
                                        String levelText = String.format(context.getResources().getString(R.string.report_pain_level), pe.getPain());
                                        String descriptionText = " (" + context.getResources().getStringArray(R.array.poop_pain_details)[pe.getPain()] + ")";
                                        builtOption = builtOption.replace("$entry_option", levelText + "/10" + descriptionText);
                                        htmlOtherOptions.append(builtOption);
                                    }
                                    else if (stats.getSelected(20) == 1 && stats.getSelected(21) == 0) {
                                        String builtOption = "<span class=\"option\">$entry_option</span>";
                                        String levelText = String.format(context.getResources().getString(R.string.report_pain_level), pe.getPain());
                                        builtOption = builtOption.replace("$entry_option", levelText + "/10");
                                        htmlOtherOptions.append(builtOption);
                                    }
                                    else if (stats.getSelected(20) == 0 && stats.getSelected(21) == 1) {
                                        String builtOption = "<span class=\"option\">$entry_option</span>";
                                        String descriptionText = String.format(context.getResources().getString(R.string.report_pain_level), context.getResources().getStringArray(R.array.poop_pain_details)[pe.getPain()]);
                                        builtOption = builtOption.replace("$entry_option", "" + descriptionText);
                                        htmlOtherOptions.append(builtOption);
                                    }
                                    summary.markIncluded("iPain");
                                }
                            }
                            if (stats.getSelected(22) == 1) {
                                if (pe.getPriorDiscomfort() != null) {
                                    // Prior discomfort and medication show none for false, while
                                    // the other yes-or-no options show no.
                                    String theValle = pe.getPriorDiscomfort() == true ? yes : none;
                                    String builtOption = "<span class=\"option\">$entry_option</span>";
                                    builtOption = builtOption.replace("$entry_option", String.format(context.getResources().getString(R.string.report_prior_discomfort), theValle));
                                    htmlOtherOptions.append(builtOption);
                                    summary.markIncluded("bPriorDiscomfort");
                                }
                            }
                            if (stats.getSelected(23) == 1) {
                                if (pe.getMedication() != null) {
                                    String theValle = pe.getMedication() == true ? yes : none;
                                    String builtOption = "<span class=\"option\">$entry_option</span>";
                                    builtOption = builtOption.replace("$entry_option", String.format(context.getResources().getString(R.string.report_medication), theValle));
                                    htmlOtherOptions.append(builtOption);
                                    summary.markIncluded("bMedication");
                                }
                            }
                            if (stats.getSelected(24) == 1) {
                                if (pe.getHeadache() != null) {
                                    String theValle = pe.getHeadache() == true ? yes : noo;
                                    String builtOption = "<span class=\"option\">$entry_option</span>";
                                    builtOption = builtOption.replace("$entry_option", String.format(context.getResources().getString(R.string.report_headache), theValle));
                                    htmlOtherOptions.append(builtOption);
                                    summary.markIncluded("bHeadache");
                                }
                            }
                            if (stats.getSelected(25) == 1) {
                                if (pe.getNausea() != null) {
                                    String theValle = pe.getNausea() == true ? yes : noo;
                                    String builtOption = "<span class=\"option\">$entry_option</span>";
                                    builtOption = builtOption.replace("$entry_option", String.format(context.getResources().getString(R.string.report_nausea), theValle));
                                    htmlOtherOptions.append(builtOption);
                                    summary.markIncluded("bNausea");
                                }
                            }
                            if (stats.getSelected(26) == 1) {
                                if (pe.getFever() != null) {
                                    String theValle = pe.getFever() == true ? yes : noo;
                                    String builtOption = "<span class=\"option\">$entry_option</span>";
                                    builtOption = builtOption.replace("$entry_option", String.format(context.getResources().getString(R.string.report_fever), theValle));
                                    htmlOtherOptions.append(builtOption);
                                    summary.markIncluded("bFever");
                                }
                            }
                            if (stats.getSelected(27) == 1) {
                                if (pe.getBackache() != null) {
                                    String theValle = pe.getBackache() == true ? yes : noo;
                                    String builtOption = "<span class=\"option\">$entry_option</span>";
                                    builtOption = builtOption.replace("$entry_option", String.format(context.getResources().getString(R.string.report_backache), theValle));
                                    htmlOtherOptions.append(builtOption);
                                    summary.markIncluded("bBackache");
                                }
                            }
                            if (stats.getSelected(28) == 1) {
                                if (pe.getCramps() != null) {
                                    String theValle = pe.getCramps() == true ? yes : noo;
                                    String builtOption = "<span class=\"option\">$entry_option</span>";
                                    builtOption = builtOption.replace("$entry_option", String.format(context.getResources().getString(R.string.report_cramps), theValle));
                                    htmlOtherOptions.append(builtOption);
                                    summary.markIncluded("bCramps");
                                }
                            }
                            if (stats.getSelected(29) == 1) {
                                if (pe.getCorn() != null) {
                                    String theValle = pe.getCorn() == true ? yes : noo;
                                    String builtOption = "<span class=\"option\">$entry_option</span>";
                                    builtOption = builtOption.replace("$entry_option", String.format(context.getResources().getString(R.string.report_corn), theValle));
                                    htmlOtherOptions.append(builtOption);
                                    summary.markIncluded("bCorn");
                                }
                            }

                            // The trimmed text decides whether the options group appears at all.
                            String builtElement = htmlOtherOptions.toString().trim().length() > 0 ? reportLoader.getOtherOptionsTemplate().replace("$entry_option", htmlOtherOptions.toString().trim()) : "";

                            // Fills the six body slots of this row's container before it is
                            // appended to the body.
                            containerTemplate = containerTemplate.replace("$report_body_title", htmlIndex);
                            containerTemplate = containerTemplate.replace("$report_body_type_and_volume", occurrence);
                            containerTemplate = containerTemplate.replace("$report_body_note", htmlNote);
                            containerTemplate = containerTemplate.replace("$report_body_photo", htmlPhoto);
                            containerTemplate = containerTemplate.replace("$report_body_location", htmlLocation);
                            containerTemplate = containerTemplate.replace("$report_body_options", builtElement);

                            reportBody.append(containerTemplate);

                            if(stats.getSelected(3) == 1) {
                                // newest on top
                                summary.setStartTime(pe.getWhen());
                            }
                            else {
                                // newest on bottom
                                summary.setEndTime(pe.getWhen());
                            }

                            cursor.moveToNext();
                        }
                        cursor.close();
                    }

                    // The footer slot gets an empty string because nothing is appended to
                    // reportFooter on this path.
                    summary.setBody(htmlTemplate.replace("$report_body", reportBody.toString()).replace("$report_footer", reportFooter.toString()));

                }
                catch(OutOfMemoryError e) {
                    // Out-of-memory from decoding or encoding photos is caught so a summary is
                    // still returned, with the literal body OutOfMemoryError and whatever summary
                    // fields were set before.
                    AppLog.error(logTag, "OutOfMemoryError: " + e.getMessage());
                    AppLog.error(logTag, "OutOfMemoryError: " + e.getStackTrace().toString());
                    summary.setBody("OutOfMemoryError");
                }
                break;

            // Builds one String[] per row with up to 24 cells, filling only the selected columns
            // in a fixed order and advancing colIndexNumber after each, so a given column always
            // lands at the same index. headers is rewritten on every row with the same localised
            // titles.
            case 3: // CSV
            {
                ArrayList<String[]> csvRows = new ArrayList<>();
                // The header array has the same length as a row; its slots are written while the
                // rows are built.
                String[] headers = new String[24];

                // Time since previous is the absolute difference in milliseconds, so it is
                // positive in both sort orders; the first row gets 0.
                long lastEntryTimeCv = 0;
                String yesCsv = context.getResources().getString(R.string.value_yes);
                String noCsv = context.getResources().getString(R.string.value_no);
                context.getResources().getString(R.string.value_none);

                int colMaxCount = 0;
                if(cursor != null && cursor.moveToFirst()) {
                    cursor.moveToFirst();

                    if(stats.getSelected(3) == 1) {
                        // newest on top
                        summary.setEndTime(cursor.getLong(cursor.getColumnIndex("lEntryTime")));
                    }
                    else {
                        // newest on bottom
                        summary.setStartTime(cursor.getLong(cursor.getColumnIndex("lEntryTime")));
                    }

                    while (!cursor.isAfterLast()) {

                        String[] rows = new String[24];

                        PoopLogEntry pe = gson.fromJson(cursor.getString(cursor.getColumnIndex("sJson")), PoopLogEntry.class);
                        int colIndexNumber;

                        if(stats.getSelected(2) == 1) {
                            // Same numbering as the text report, counting from the oldest entry.
                            int entryNumber = stats.getSelected(3) == 1 ? cursor.getCount() - cursor.getPosition() : cursor.getPosition() + 1;
                            headers[0] = context.getResources().getStringArray(R.array.poop_report_csv_column_headers)[0];
                            rows[0] = Integer.toString(entryNumber);
                            colIndexNumber = 1;
                        }
                        else {
                            colIndexNumber = 0;
                        }

                        if (stats.getSelected(6) == 1) {
                            headers[colIndexNumber] = context.getResources().getStringArray(R.array.poop_report_csv_column_headers)[1];
                            // Type is written as its raw number, while volume below uses its
                            // display label.
                            rows[colIndexNumber] = Integer.toString(pe.getType());
                            typeTotals.add(pe.getType());
                            summary.markIncluded("iPoopType");
                            colIndexNumber++;
                        }

                        if (stats.getSelected(8) == 1) {
                            headers[colIndexNumber] = context.getResources().getStringArray(R.array.poop_report_csv_column_headers)[2];
                            rows[colIndexNumber] = context.getResources().getStringArray(R.array.display_poop_volume_secondary)[pe.getVolume()];
                            volumeTotals.add(pe.getVolume());
                            summary.markIncluded("iVolume");
                            colIndexNumber++;
                        }

                        if(stats.getSelected(4) == 1) {
                            headers[colIndexNumber] = context.getResources().getStringArray(R.array.poop_report_csv_column_headers)[3];
                            rows[colIndexNumber] = Long.toString(pe.getWhen());
                            colIndexNumber++;
                        }

                        if (stats.getSelected(5) == 1) {
                            headers[colIndexNumber] = context.getResources().getStringArray(R.array.poop_report_csv_column_headers)[4];

                            if(cursor.getPosition() > 0) {
                                rows[colIndexNumber] = Long.toString(Math.abs(pe.getWhen() - lastEntryTimeCv));
                            }
                            else {
                                rows[colIndexNumber] = Long.toString(0L);
                            }

                            colIndexNumber++;
                            lastEntryTimeCv = pe.getWhen();
                        }

                        if (stats.getSelected(9) == 1) {
                            headers[colIndexNumber] = context.getResources().getStringArray(R.array.poop_report_csv_column_headers)[5];

                            if(pe.getNote() != null && pe.getNote().trim().length() > 0) {
                                // Commas are stripped from notes because cells are joined with
                                // commas and not quoted.
                                rows[colIndexNumber] = pe.getNote().trim().replace(",", "");
                                summary.markIncluded("sNote");
                            }
                            else {
                                rows[colIndexNumber] = "";
                            }

                            colIndexNumber ++;
                        }

                        if (stats.getSelected(11) == 1) {
                            headers[colIndexNumber] = context.getResources().getStringArray(R.array.poop_report_csv_column_headers)[6];

                            if(pe.getPhotopath() != null && pe.getPhotopath().trim().length() > 0) {
                                rows[colIndexNumber] = pe.getPhotopath().trim().substring(pe.getPhotopath().trim().lastIndexOf("/") + 1);
                                summary.markIncluded("sPhoto");
                            }
                            else {
                                rows[colIndexNumber] = "";
                            }

                            colIndexNumber ++;
                        }
                        if (stats.getSelected(12) == 1) {
                            headers[colIndexNumber] = context.getResources().getStringArray(R.array.poop_report_csv_column_headers)[7];

                            if (pe.getGpsalt() != null && pe.getGpsalt().length() > 0) {
                                // Location is written as latitude:longitude with a colon, so it
                                // stays one cell.
                                rows[colIndexNumber] = pe.getGpslat() + ":"+ pe.getGpslong();
                                summary.markIncluded("sLocation");
                            }
                            else {
                                rows[colIndexNumber] = "";
                            }

                            colIndexNumber ++;
                        }
                        if (stats.getSelected(13) == 1) {
                            headers[colIndexNumber] = context.getResources().getStringArray(R.array.poop_report_csv_column_headers)[8];

                            if (pe.getColor() != null && pe.getColor().length() > 0) {
                                rows[colIndexNumber] = pe.getColor();
                                summary.markIncluded("sColor");
                            }
                            else {
                                rows[colIndexNumber] = "";
                            }

                            colIndexNumber ++;
                        }
                        if (stats.getSelected(14) == 1) {
                            headers[colIndexNumber] = context.getResources().getStringArray(R.array.poop_report_csv_column_headers)[9];

                            if (pe.getBlood() != null) {
                                rows[colIndexNumber] = pe.getBlood() == true ? yesCsv : noCsv;
                                summary.markIncluded("bBlood");
                            }
                            else {
                                rows[colIndexNumber] = "";
                            }

                            colIndexNumber ++;
                        }
                        if (stats.getSelected(15) == 1) {
                            headers[colIndexNumber] = context.getResources().getStringArray(R.array.poop_report_csv_column_headers)[10];

                            if (pe.getMucus() != null) {
                                rows[colIndexNumber] = pe.getMucus() == true ? yesCsv : noCsv;
                                summary.markIncluded("bMucus");
                            }
                            else {
                                rows[colIndexNumber] = "";
                            }

                            colIndexNumber ++;
                        }
                        if (stats.getSelected(16) == 1) {
                            headers[colIndexNumber] = context.getResources().getStringArray(R.array.poop_report_csv_column_headers)[11];

                            if (pe.getUrgency() != null) {
                                rows[colIndexNumber] = Integer.toString(pe.getUrgency());
                                summary.markIncluded("iUrgency");
                            }
                            else {
                                rows[colIndexNumber] = "";
                            }

                            colIndexNumber ++;
                        }
                        if (stats.getSelected(18) == 1) {
                            headers[colIndexNumber] = context.getResources().getStringArray(R.array.poop_report_csv_column_headers)[12];

                            if (pe.getAccident() != null) {
                                rows[colIndexNumber] = pe.getAccident() == true ? yesCsv : noCsv;
                                summary.markIncluded("bAccident");
                            }
                            else {
                                rows[colIndexNumber] = "";
                            }
                            colIndexNumber ++;
                        }
                        if (stats.getSelected(19) == 1) {
                            headers[colIndexNumber] = context.getResources().getStringArray(R.array.poop_report_csv_column_headers)[13];

                            if (pe.getEvacuation() != null) {
                                // Evacuation uses the localised complete and continuous words
                                // rather than yes or no.
                                rows[colIndexNumber] = pe.getEvacuation() == true ? context.getResources().getString(R.string.value_complete) : context.getResources().getString(R.string.value_continuous);
                                summary.markIncluded("bEvacuation");
                            }
                            else {
                                rows[colIndexNumber] = "";
                            }

                            colIndexNumber ++;
                        }
                        if (stats.getSelected(20) == 1) {
                            headers[colIndexNumber] = context.getResources().getStringArray(R.array.poop_report_csv_column_headers)[14];

                            if (pe.getPain() != null) {
                                // Pain, like urgency, is written as a plain integer.
                                rows[colIndexNumber] = Integer.toString(pe.getPain());
                                summary.markIncluded("iPain");
                            }
                            else {
                                rows[colIndexNumber] = "";
                            }

                            colIndexNumber ++;
                        }
                        if (stats.getSelected(22) == 1) {
                            headers[colIndexNumber] = context.getResources().getStringArray(R.array.poop_report_csv_column_headers)[15];

                            if (pe.getPriorDiscomfort() != null) {
                                rows[colIndexNumber] = pe.getPriorDiscomfort() == true ? yesCsv : noCsv;
                                summary.markIncluded("bPriorDiscomfort");
                            }
                            else {
                                rows[colIndexNumber] = "";
                            }

                            colIndexNumber ++;
                        }
                        if (stats.getSelected(23) == 1) {
                            headers[colIndexNumber] = context.getResources().getStringArray(R.array.poop_report_csv_column_headers)[16];

                            if (pe.getMedication() != null) {
                                rows[colIndexNumber] = pe.getMedication() == true ? yesCsv : noCsv;
                                summary.markIncluded("bMedication");
                            }
                            else {
                                rows[colIndexNumber] = "";
                            }

                            colIndexNumber ++;
                        }
                        if (stats.getSelected(24) == 1) {
                            headers[colIndexNumber] = context.getResources().getStringArray(R.array.poop_report_csv_column_headers)[17];

                            if (pe.getHeadache() != null) {
                                rows[colIndexNumber] = pe.getHeadache() == true ? yesCsv : noCsv;
                                summary.markIncluded("bHeadache");
                            }
                            else {
                                rows[colIndexNumber] = "";
                            }

                            colIndexNumber ++;
                        }
                        if (stats.getSelected(25) == 1) {
                            headers[colIndexNumber] = context.getResources().getStringArray(R.array.poop_report_csv_column_headers)[18];

                            if (pe.getNausea() != null) {
                                rows[colIndexNumber] = pe.getNausea() == true ? yesCsv : noCsv;
                                summary.markIncluded("bNausea");
                            }
                            else {
                                rows[colIndexNumber] = "";
                            }

                            colIndexNumber ++;
                        }
                        if (stats.getSelected(26) == 1) {
                            headers[colIndexNumber] = context.getResources().getStringArray(R.array.poop_report_csv_column_headers)[19];

                            if (pe.getFever() != null) {
                                rows[colIndexNumber] = pe.getFever() == true ? yesCsv : noCsv;
                                summary.markIncluded("bFever");
                            }
                            else {
                                rows[colIndexNumber] = "";
                            }

                            colIndexNumber ++;
                        }
                        if (stats.getSelected(27) == 1) {
                            headers[colIndexNumber] = context.getResources().getStringArray(R.array.poop_report_csv_column_headers)[20];

                            if (pe.getBackache() != null) {
                                rows[colIndexNumber] = pe.getBackache() == true ? yesCsv : noCsv;
                                summary.markIncluded("bBackache");
                            }
                            else {
                                rows[colIndexNumber] = "";
                            }

                            colIndexNumber ++;
                        }
                        if (stats.getSelected(28) == 1) {
                            headers[colIndexNumber] = context.getResources().getStringArray(R.array.poop_report_csv_column_headers)[21];

                            if (pe.getCramps() != null) {
                                rows[colIndexNumber] = pe.getCramps() == true ? yesCsv : noCsv;
                                summary.markIncluded("bCramps");
                            }
                            else {
                                rows[colIndexNumber] = "";
                            }

                            colIndexNumber ++;
                        }
                        if (stats.getSelected(29) == 1) {
                            headers[colIndexNumber] = context.getResources().getStringArray(R.array.poop_report_csv_column_headers)[22];

                            if (pe.getCorn() != null) {
                                rows[colIndexNumber] = pe.getCorn() == true ? yesCsv : noCsv;
                                summary.markIncluded("bCorn");
                            }
                            else {
                                rows[colIndexNumber] = "";
                            }

                            colIndexNumber ++;
                        }

                        // Same span rule as the text report: after the last row, start and end
                        // hold the oldest and newest times.
                        if(stats.getSelected(3) == 1) {
                            // newest on top
                            summary.setStartTime(pe.getWhen());
                        }
                        else {
                            // newest on bottom
                            summary.setEndTime(pe.getWhen());
                        }

                        // The full row array is kept; trimming to the column count happens when
                        // lines are written.
                        csvRows.add(rows);
                        cursor.moveToNext();
                        // Set on every row; all rows share one column count because the selection
                        // stays fixed for the whole report.
                        colMaxCount = colIndexNumber;
                    }
                    cursor.close();
                }

                StringBuilder reportCsv = new StringBuilder();
                if (stats.getSelected(0) == 1) {
                    // Arrays.toString gives [a, b, c]; cutting the brackets leaves cells joined by
                    // comma and space. The header line appears only with option 0, and with no
                    // rows colMaxCount stays 0, so the line is empty.
                    String line = Arrays.toString((String[]) ArrayUtils.copyOf(headers, colMaxCount));
                    reportCsv.append(line.substring(1, line.length() - 1)+"\n");
                }

                for (String[] row : csvRows) {
                    // Each row is trimmed to the column count before joining, so the 24-slot tail
                    // never reaches the output.
                    String line2 = Arrays.toString((String[]) ArrayUtils.copyOf(row, colMaxCount));
                    reportCsv.append(line2.substring(1, line2.length() - 1)+"\n");
                }

                summary.setBody(reportCsv.toString());

                break;
            }

            // Any other report type leaves the body unset.
            default:
                break;
        }
        // Every branch above closes the cursor only when it had rows.
        if(cursor != null) {
            cursor.close();
        }


        int[] tempArrTypeTotals = new int [typeTotals.size()];
        // Most common type and volume come only from entries where type or volume was shown; with
        // none, mostFrequentValue gives 0.
        summary.setMostCommonType(mostFrequentValue(toIntArray(typeTotals)));

        int[] tempArrVolumeTotals = new int [volumeTotals.size()];
        summary.setMostCommonVolume(mostFrequentValue(toIntArray(volumeTotals)));

        // Line count runs countLines on the finished body, and the day span comes from DateDiffUtil
        // with the start and end times recorded while walking the rows.
        summary.setLineCount(countLines(summary.getBody()));
        summary.setDayDiff(DateDiffUtil.getDayDiff(summary.getStartTime(), summary.getEndTime()));

        return summary;
    }



    /**
     * Joins the indexes of true slots, each followed by a semicolon: true at 0, 1 and 7 gives
     * "0;1;7;", and no true slot gives an empty string.
     */
    private String flagsToString(boolean[] flags) {
        String ret = "";
        for( int i = 0; i < flags.length; i++ ) {
            if(flags[i] == true) {
                ret += i + ";";
            }
        }
        return ret;
    }

    /**
     * Clears the given array and marks which options an entry holds, one slot per option from 0
     * (type) to 20 (corn), so the array needs at least 21 slots and any beyond stay false. Most
     * options count as present when not null; a note needs non-whitespace text, and urgency and
     * pain must be 0 or more, so a stored -1 counts as absent.
     */
    private boolean[] fillEntryFlags(boolean[] entryFlags, PoopLogEntry pe) {
        Arrays.fill(entryFlags, false);
        entryFlags[0] = pe.getType() != null;
        entryFlags[1] = pe.getVolume() != null;
        entryFlags[2] = pe.getWhen() != null;
        entryFlags[3] = pe.getNote() != null && pe.getNote().trim().length() > 0;
        entryFlags[4] = pe.getPhotopath() != null;
        entryFlags[5] = pe.getGpsalt() != null;
        entryFlags[6] = pe.getColor() != null;
        entryFlags[7] = pe.getBlood() != null;
        entryFlags[8] = pe.getMucus() != null;
        entryFlags[9] = pe.getUrgency() != null && pe.getUrgency() > -1;
        entryFlags[10] = pe.getAccident() != null;
        entryFlags[11] = pe.getEvacuation() != null;
        entryFlags[12] = pe.getPain() != null && pe.getPain() > -1;
        entryFlags[13] = pe.getPriorDiscomfort() != null;
        entryFlags[14] = pe.getMedication() != null;
        entryFlags[15] = pe.getHeadache() != null;
        entryFlags[16] = pe.getNausea() != null;
        entryFlags[17] = pe.getFever() != null;
        entryFlags[18] = pe.getBackache() != null;
        entryFlags[19] = pe.getCramps() != null;
        entryFlags[20] = pe.getCorn() != null;
        return entryFlags;
    }

    /**
     * Creates only the JSON table on a fresh install. The columns use the type name none, which by
     * SQLite's affinity rules gives NUMERIC affinity: integer times stay integers and JSON text
     * that does not look like a number stays text.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("create table tblPoopLogEntries ( _id integer primary key autoincrement, sJson none,sUser none,lSaveTime none,lEntryTime none,iShow none);");
    }

    /**
     * Steps run in order, so an install at version 1 first adds iPain to the legacy table and then
     * copies rows that already have it. The version-3 step creates the JSON table and converts
     * every legacy row, hidden ones included; the legacy table is left in place.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        AppLog.debug("dbAssist: ", "Upgrading database from version " + oldVersion + " to " + newVersion + ", which will NOT destroy all old data");

        if(oldVersion < 2) {
            // The default -1 marks pain as not recorded; the conversion below copies only values
            // of 0 or more.
            db.execSQL("ALTER TABLE tblPoopLogData ADD COLUMN iPain NONE DEFAULT -1;");
        }

        if(oldVersion < 3) {
            // Same statement as onCreate, because a database at version 1 or 2 never ran the
            // current onCreate.
            db.execSQL("create table tblPoopLogEntries ( _id integer primary key autoincrement, sJson none,sUser none,lSaveTime none,lEntryTime none,iShow none);");

            // read the rows of the legacy table and convert them into json entries
            ArrayList<LegacyRow> legacyRows = new ArrayList<>();
            try {
                // Reads by fixed cursor position, matching the order of LEGACY_COLUMNS and the
                // LegacyRow fields.
                Cursor cursor = db.query("tblPoopLogData", LEGACY_COLUMNS, null, null, null, null, null);

                if( cursor != null && cursor.moveToFirst() ) {
                    cursor.moveToFirst();

                    while(!cursor.isAfterLast()) {
                        LegacyRow row = new LegacyRow();
                        row.id = cursor.getInt(0);
                        row.type = cursor.getInt(1);
                        row.volume = cursor.getInt(2);
                        row.when = cursor.getLong(3);
                        row.saveTime = cursor.getLong(4);
                        row.note = cursor.getString(5);
                        row.photoPath = cursor.getString(6);
                        row.gpsLat = cursor.getString(7);
                        row.gpsLong = cursor.getString(8);
                        row.gpsAlt = cursor.getString(9);
                        row.sharedVia = cursor.getString(10);
                        row.show = cursor.getInt(11);
                        row.tags = cursor.getString(12);
                        row.pain = cursor.getInt(13);
                        legacyRows.add(row);
                        cursor.moveToNext();
                    }
                    cursor.close();
                }
            }
            catch(SQLException e) {
                // A failed read is logged and the loop below then converts nothing, leaving the
                // new table empty.
                AppLog.verbose("Exception on query: " + e.getMessage());
            }

            for(LegacyRow row : legacyRows) {
                PoopLogEntry entry = new PoopLogEntry();
                entry.setType(row.type);
                // Legacy volumes above 0 move up by one, e.g. 1 becomes 2 and 3 becomes 4, while 0
                // stays 0.
                entry.setVolume(row.volume > 0 ? row.volume + 1 : row.volume);
                entry.setWhen(row.when);
                entry.setSavetime(row.saveTime);

                // Empty strings are left unset, so Gson's default settings leave those fields out
                // of the JSON.
                if(row.note.length() > 0) {
                    entry.setNote(row.note);
                }
                if(row.photoPath.length() > 0) {
                    entry.setPhotopath(row.photoPath);
                }
                if(row.gpsLat.length() > 0) {
                    entry.setGpslat(row.gpsLat);
                }
                if(row.gpsLong.length() > 0) {
                    entry.setGpslong(row.gpsLong);
                }
                if(row.gpsAlt.length() > 0) {
                    entry.setGpsalt(row.gpsAlt);
                }

                // The numeric show value and the visible flag both come from the legacy show
                // column, and the same value goes into iShow, so hidden legacy rows stay hidden.
                entry.setShow(row.show);
                entry.setVisible(row.show > 0);

                if(row.pain >= 0) {
                    entry.setPain(row.pain);
                }

                String jsonforinsert = new Gson().toJson(entry);

                ContentValues initialValues = new ContentValues();
                initialValues.put("sJson", jsonforinsert);
                initialValues.put("sUser", "");
                initialValues.put("lSaveTime", row.saveTime);
                initialValues.put("lEntryTime", row.when);
                initialValues.put("iShow", row.show);

                // Legacy row ids are not kept: new ids come from autoincrement, and no id is set
                // in the JSON here because tryAndAlignEntry is not called.
                db.insert("tblPoopLogEntries", null, initialValues);
            }
        }
    }

    /**
     * Returns the visible entry with the largest lEntryTime column (not the largest save time), or
     * null when there is none or the query fails. After Gson parses sJson, id, visibility and save
     * time are replaced by the row's column values, so they follow the table even where the stored
     * JSON differs.
     */
    public PoopLogEntry getMostRecentEntry() {
        AppLog.info(logTag, "running getMostRecentEntry()");
        String query = "SELECT * FROM tblPoopLogEntries WHERE iShow=1 ORDER BY lEntryTime DESC LIMIT 1";
        PoopLogEntry recentEntry = null;

        try {
            Cursor cursor = database.rawQuery(query, null);
            Gson gson = new Gson();

            if( cursor != null && cursor.moveToFirst() ) {
                cursor.moveToFirst();

                recentEntry = gson.fromJson(cursor.getString( cursor.getColumnIndex("sJson") ), PoopLogEntry.class);

                recentEntry.setId(cursor.getLong( cursor.getColumnIndex("_id") ));
                recentEntry.setVisible(cursor.getInt(cursor.getColumnIndex("iShow")) == 1);
                recentEntry.setSavetime( cursor.getLong( cursor.getColumnIndex("lSaveTime") ) );


                cursor.close();
            }
        }
        catch(SQLException e) {
            AppLog.error(logTag, "Exception on query: " + e.getMessage());
        }

        return recentEntry;
    }

    /**
     * Returns the photo path stored in an entry's JSON, whatever its iShow value: an empty string
     * when no row has that id, null on a query error, and otherwise whatever the JSON holds,
     * possibly null.
     */
    public String getPhotoPath(long entryId) {

        AppLog.debug(logTag, "running getPhotoPath(" + entryId + ")");
        String query = "SELECT _id, sJson FROM tblPoopLogEntries WHERE _id="+entryId;
        String returnValue = "";


        try {
            Cursor cursor = database.rawQuery(query, null);
            Gson gson = new Gson();

            if( cursor != null && cursor.moveToFirst() ) {
                cursor.moveToFirst();

                PoopLogEntry existingEntry = gson.fromJson(cursor.getString( cursor.getColumnIndex("sJson") ), PoopLogEntry.class);
                returnValue = existingEntry.getPhotopath();

                cursor.close();
            }
        }
        catch(SQLException e) {
            AppLog.error(logTag, "Exception on query: " + e.getMessage());
            returnValue = null;
        }
        return returnValue;
    }

}
