package com.braterio.pooplog2;

import java.io.File;
import java.io.FileInputStream;
import java.lang.reflect.Type;
import java.nio.MappedByteBuffer;
import java.nio.channels.FileChannel;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BackupManager {
	private String backupsTag = "Backups";
	private PoopLogDatabase database = null;
	
	
	public BackupManager() {
		this.database = null;
	}
	public BackupManager(PoopLogDatabase db) {
		this.database = db;
	}
	
	
	// reads a backup file and parses its JSON contents into a list of entries
	private ArrayList<PoopLogEntry> readBackupEntries(String name) {
		AppLog.debug(backupsTag, "running turnBackupFileintoArrayList(filename: " + name + ")");
		
		// Stays null when the name is too short or the file can't be read or parsed, so callers
		// get null rather than an empty list.
		ArrayList<PoopLogEntry> retval = null;
		// Names under 19 characters are turned away before any disk access.
		if(name.length() < 19)
			return null;

		AppLog.debug(backupsTag, "1running turnBackupFileintoArrayList(filename: " + name + ")");
		String filecontents = null;
		try  {
			File f = new File(StorageUtil.getBackupDirectory() + "/" + name);
			if(f == null)
				return null;
			if(!f.canRead())
				return null;
			if(!f.isFile())
				return null;
			if(!f.exists())
				return null;
			AppLog.debug(backupsTag, "2running turnBackupFileintoArrayList(filename: " + name + ")");

			FileInputStream is = new FileInputStream(f);
			try {
				FileChannel fc = is.getChannel();
				// The whole file is mapped read-only in one go, from offset 0 to its current size.
				MappedByteBuffer bb = fc.map(FileChannel.MapMode.READ_ONLY, 0L, fc.size());
				AppLog.debug(backupsTag, "3running turnBackupFileintoArrayList(filename: " + name + ")");
				// Decoded with the device default charset, so the bytes must be in that encoding
				// to parse.
				filecontents = Charset.defaultCharset().decode(bb).toString();

			} finally {
				is.close();
			}
			AppLog.debug(backupsTag, "4running turnBackupFileintoArrayList(filename: " + name + ")");
			if(filecontents == null)
				return null;
		} catch(Exception e) {
			AppLog.error(backupsTag, "reading " + name + " failed: " + e.getMessage());
			return null;
		}
		    
		AppLog.debug(backupsTag, "5running turnBackupFileintoArrayList(filename: " + name + ")");
		com.google.gson.Gson gson = new com.google.gson.Gson();        
		Type type = new com.google.gson.reflect.TypeToken<List<PoopLogEntry>>() {}.getType();
		// Gson needs the TypeToken to build PoopLogEntry objects instead of generic maps; contents
		// that do not parse give null as well.
		try {
			retval = gson.fromJson(filecontents, type);
		} catch(com.google.gson.JsonParseException e) {
			return null;
		}
		
		return retval;
	}
	
	/**
	 * Entries are keyed by their time in milliseconds, in ascending order; null when no database
	 * is set.
	 */
	private long[] getDatabaseEntryTimes() {
		long[] retval = null;
		
		if(database != null) {
			retval = database.getEntryTimes("ASC");
		}
		
		
		return retval;
	}
	
	public ArrayList<BackupFile> listBackupFiles() {
		try {
			ArrayList<BackupFile> entries = new ArrayList<BackupFile>();
			File dir = new File(StorageUtil.getBackupDirectory() + "/");
			File[] filelist = dir.listFiles();
			for(int i=0; i < filelist.length; i++)
			{
				File f = filelist[i];
				if(f.getName().contains("PoopLog Backup ") && f.getName().endsWith("txt"))
					entries.add(new BackupFile(f.getName(), new Date(f.lastModified()),
						f.length() + " bytes"));
			}
			
			// Reverses the directory listing order; that order comes from the file system and is
			// not sorted here.
			Collections.reverse(entries);
			return entries;
		} catch(Exception e) {
			return null;
		}

	}

	/**
	 * Counts backup entries whose time matches no database entry; each entry is checked against
	 * every database time, so cost grows with both sizes.
	 */
	public Map<String, Integer> compareBackupWithDatabase(String filename)
	{
		Map<String, Integer> retval = new HashMap<String, Integer>();
		ArrayList<PoopLogEntry> restoreentries = readBackupEntries(filename);
		long[] dbentries = getDatabaseEntryTimes();
		
		
		// No comparison, and null, when the backup could not be read or no database is set.
		if(restoreentries == null || dbentries == null)
			return null;
		retval.put("numberOfBackupEntries", restoreentries.size());
		retval.put("numberOfDBEntries", dbentries.length);
		
		int importcount = restoreentries.size();
		for(PoopLogEntry e : restoreentries) {
			for(int i = 0; i < dbentries.length; i++)
			{
				if(e.getWhen().longValue() == dbentries[i]) {
					importcount--;
					break;
				}
			}
		}
		retval.put("importCount", Integer.valueOf(importcount));
		
		return retval;		
	}

	
	/**
	 * Uses the same name test as listBackupFiles; returns 0 if the folder can't be listed.
	 */
	public int countBackupFiles() {
		int filecount = 0;
		try {
			File dir = new File(StorageUtil.getBackupDirectory() + "/");
			File[] filelist = dir.listFiles();
			for(int i=0; i < filelist.length; i++)
			{
				File f = filelist[i];
				if(f.getName().contains("PoopLog Backup ") && f.getName().endsWith("txt"))
					filecount++;
			}
		} catch(Exception e) {

		}
		return filecount;
	}

	
	/**
	 * Returns how many entries were added; entries whose time already exists are skipped, so
	 * running it twice adds nothing more.
	 */
	public int restoreBackup(String filename) {
		AppLog.debug(backupsTag, "running startRestoreProcess(filename: " + filename + ")");
		int importcount = 0;
		
		if(database != null) {
			com.google.gson.Gson gson = new com.google.gson.Gson();

			// read in the file into newitems
			ArrayList<PoopLogEntry> newitems = readBackupEntries(filename);
			
			// a backup that can't be read or parsed imports nothing
			if(newitems == null)
				return 0;

			// loop through the returned entries, 
			// see if they exist within database 
			// then re save them within database
			for(PoopLogEntry e : newitems) {
				// The entry time, not the stored ID, decides whether an entry already exists.
				long millisecondtime = e.getWhen().longValue();
				if(database.countEntriesAtTime(millisecondtime)==0) {
					AppLog.debug(backupsTag, " IMPORTING ID: " + e.getId());
					importcount++;
					// we've got a brand new entry from backup
					// make sure it becomes visible again
					e.setVisible(Boolean.valueOf(true));
					
					// process for inserting a new entry w/o ID #
					// now, insert this entry into the database
					long temptime = Calendar.getInstance().getTimeInMillis();
					// fill out the entry save time
					e.setSavetime(Long.valueOf(temptime));
					// convert the entry to JSON
					String jsonentry = gson.toJson(e);
					// we save the new refreshed entry
					long id = database.insertEntry(jsonentry, temptime, e.getWhen().longValue());
					// update the entry on account of its new ID# 
					e.setId(Long.valueOf(id));
					// then update json again, as json has entry id within
					jsonentry = gson.toJson(e);
					// A second write is needed because the JSON must hold the ID the insert just
					// assigned.
					database.updateEntry(id, jsonentry);   
					
					AppLog.debug(backupsTag, "  NOW AS : " + e.getId());
				} 
			}
		}
		return importcount;
	}

}
