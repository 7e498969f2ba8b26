/*
 * Holds a backup's file name, save time and info text, and can travel in a Bundle or Intent
 * through Parcelable. writeToParcel and CREATOR must keep the same field order.
 */
package com.braterio.pooplog2;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Date;

/**
 * One backup file in the restore list: its name, when it was saved and a line of info.
 */
public class BackupFile implements Parcelable {

    private String fileName;
    private Date date;
    private String info;

    public BackupFile(String fileName, Date date, String info) {
        this.fileName = fileName;
        this.date = date;
        this.info = info;
    }

    public String getFileName() {
        return fileName;
    }

    public Date getDate() {
        return date;
    }

    public String getInfo() {
        return info;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeString(fileName);
        // The date must not be null, since only its millisecond value is written; CREATOR builds a
        // new Date from that value.
        out.writeLong(date.getTime());
        out.writeString(info);
    }

    public static final Parcelable.Creator<BackupFile> CREATOR = new Parcelable.Creator<BackupFile>() {
        @Override
        public BackupFile createFromParcel(Parcel in) {
            // Reads the fields in the order they were written: name, time, info. Java evaluates
            // the arguments left to right, which keeps that order.
            return new BackupFile(in.readString(), new Date(in.readLong()), in.readString());
        }

        @Override
        public BackupFile[] newArray(int size) {
            return new BackupFile[size];
        }
    };
}
