package com.braterio.pooplog2;

import android.content.Context;
import android.os.Environment;

import java.io.File;

/**
 * The app's folders: photos, backups and cache files.
 */
public class StorageUtil {

	private static File externalDir(String name) {
		File dir = new File(Environment.getExternalStorageDirectory(), name);
		dir.mkdirs();
		return dir;
	}

	/** The folder that holds the photos attached to entries. */
	public static File getPhotoDirectory() {
		return externalDir("PoopLog/Photos");
	}

	/** Backups are written to and restored from this one folder. */
	public static File getBackupDirectory() {
		return externalDir("PoopLog/Backups");
	}

	public static File getCacheDirectory(Context context) {
		File dir = new File(context.getCacheDir(), "photos");
		dir.mkdirs();
		return dir;
	}

	public static File getShareCacheDir(Context context) {
		File dir = new File(context.getCacheDir(), "share");
		dir.mkdirs();
		return dir;
	}
}
