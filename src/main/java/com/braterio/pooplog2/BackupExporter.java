package com.braterio.pooplog2;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Type;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/*
Helper class that takes the entries from the database and writes them as a json backup file
in a common location
 */

public class BackupExporter {

    private String logTag = "BackupData";

    private PoopLogDatabase entryDb = null;

    public BackupExporter(PoopLogDatabase entryDb) {
        this.entryDb = entryDb;
    }
    public BackupExporter() { }

    private ArrayList<PoopLogEntry> loadEntries() {
        ArrayList<PoopLogEntry> entries = null;

        if (this.entryDb != null) {

            // Entries are read in ascending order, so the backup lists them oldest first when the
            // database sorts by date.
            entries = this.entryDb.getEntriesSorted("ASC");
        }
        return entries;
    }

    private File getBackupFile() {
        AppLog.info(logTag, "running getBackupFile()");
        String timeStamp;

        File backupFile = null;
        String jsonFileName;


        Date now = new Date();
        // The timestamp includes seconds, so two exports in the same second get the same name and
        // the later one overwrites the earlier.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");
        timeStamp = new String(sdf.format(now));
        jsonFileName = "PoopLog Backup " + timeStamp + ".txt";
        backupFile = new File(StorageUtil.getBackupDirectory() + "/" + jsonFileName);
        AppLog.info(logTag, "Created getBackupFile File: " + backupFile.getAbsolutePath());

        return backupFile;
    }

    // writes all entries to a new backup file and returns its name, or "" on failure
    public String exportBackup() {
        String filename = "";

        // Without a database no file is written and "" is returned.
        if (this.entryDb != null) {
            ArrayList<PoopLogEntry> entries = this.loadEntries();

            // transform tables into json string

            Gson gson = new Gson();
            Type listType = new TypeToken<List<PoopLogEntry>>(){}.getType();
            String json = gson.toJson(entries, listType);

            try {
                File backupFile = this.getBackupFile();

                if (backupFile != null) {
                    FileOutputStream outputStream = new FileOutputStream(backupFile);
                    // Uses the platform default charset; if write throws, the stream is closed and
                    // "" is returned.
                    try {
                        outputStream.write(json.getBytes());
                        outputStream.flush();
                    } finally {
                        outputStream.close();
                    }
                    filename = backupFile.getName();
                    AppLog.info(logTag, "Backup Saved!: " + filename);
                }
            }
            catch (IOException e) {
                AppLog.debug(logTag, e.getMessage());
            }        }
        return filename;
    }
}
