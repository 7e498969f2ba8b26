/*
 * Holds one log entry as nullable boxed fields, where null means the value was never recorded, and
 * passes it between Android components as a Parcelable. Gson @Since tags mark the format version
 * of each field. The Parcel constructor reads fields in the same order that writeToParcel writes
 * them, and CREATOR rebuilds entries through that constructor. generateRandom builds a sample
 * entry with a random time, random ratings and random symptom flags, and it can copy a bundled
 * image into the photo directory. Getters and setters read and write fields directly, with no
 * checks.
 */
package com.braterio.pooplog2;

import android.content.Context;
import android.os.Build;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Since;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.Random;

public class PoopLogEntry implements Parcelable {
	/**
	 * Used as the log tag when copying the sample photo fails, and printed at the start of
	 * toString.
	 */
	private String DEBUG_TAG = "PoopLogEntry";

	@Since(1.0)
	private Long _id = null;
	
	/**
	 * With Gson, a version set on GsonBuilder below 1.1 leaves this field out of serialization,
	 * while the 1.0 fields stay in for any version of 1.0 or higher.
	 */
	@Since(1.1)
	private Long position = null;
	
	@Since(1.0)
	private Integer type = null;
	
	@Since(1.0)
	private Integer volume = null;
	
	@Since(1.0)
	private Long when = null;
	
	@Since(1.0)
	private Long savetime = null;
	
	@Since(1.0)
	private String note = null;
	
	@Since(1.0)
	private String photopath = null;
	
	@Since(1.0)
	private String gpslat = null;
	
	@Since(1.0)
	private String gpslong = null;
	
	@Since(1.0)
	private String gpsalt = null;

	@Since(1.0)
	private String gpsphotopath = null;

	@Since(1.0)
	private String color = null;
	
	@Since(1.0)
	private String colorhex = null;
	
	@Since(1.0)
	private Integer pain = null;
	
	@Since(1.0)
	private Integer urgency = null;
	
	@Since(1.0)
	private Boolean blood = null;

	@Since(1.0)
	private Boolean mucus = null;

	@Since(1.0)
	private Boolean accident = null;

	@Since(1.0)
	private Boolean evacuation = null;

	@Since(1.0)
	private Boolean priordiscomfort = null;
	
	@Since(1.0)
	private Boolean medication = null;
	
	@Since(1.0)
	private Boolean headache = null;
	
	@Since(1.0)
	private Boolean nausea = null;
	
	@Since(1.0)
	private Boolean fever = null;
	
	@Since(1.0)
	private Boolean backache = null;
	
	@Since(1.0)
	private Boolean cramps = null;
	
	@Since(1.0)
	private Boolean corn = null;
	
	@Since(1.0)
	private Integer show = null;

	@Since(1.0)
	private Boolean visible = null;

	public PoopLogEntry() {
	}

	/**
	 * Each field must be read in exactly the order writeToParcel writes it, or values land in the
	 * wrong fields or the cast fails. readValue and readString keep nulls, so an unrecorded field
	 * stays null after the round trip.
	 */
	protected PoopLogEntry(Parcel in) {
		_id = (Long) in.readValue(Long.class.getClassLoader());
		type = (Integer) in.readValue(Integer.class.getClassLoader());
		volume = (Integer) in.readValue(Integer.class.getClassLoader());
		when = (Long) in.readValue(Long.class.getClassLoader());
		savetime = (Long) in.readValue(Long.class.getClassLoader());
		note = in.readString();
		photopath = in.readString();
		gpslat = in.readString();
		gpslong = in.readString();
		gpsalt = in.readString();
		gpsphotopath = in.readString();
		color = in.readString();
		colorhex = in.readString();
		pain = (Integer) in.readValue(Integer.class.getClassLoader());
		urgency = (Integer) in.readValue(Integer.class.getClassLoader());
		blood = (Boolean) in.readValue(Boolean.class.getClassLoader());
		mucus = (Boolean) in.readValue(Boolean.class.getClassLoader());
		accident = (Boolean) in.readValue(Boolean.class.getClassLoader());
		evacuation = (Boolean) in.readValue(Boolean.class.getClassLoader());
		priordiscomfort = (Boolean) in.readValue(Boolean.class.getClassLoader());
		medication = (Boolean) in.readValue(Boolean.class.getClassLoader());
		headache = (Boolean) in.readValue(Boolean.class.getClassLoader());
		nausea = (Boolean) in.readValue(Boolean.class.getClassLoader());
		fever = (Boolean) in.readValue(Boolean.class.getClassLoader());
		backache = (Boolean) in.readValue(Boolean.class.getClassLoader());
		cramps = (Boolean) in.readValue(Boolean.class.getClassLoader());
		corn = (Boolean) in.readValue(Boolean.class.getClassLoader());
		show = (Integer) in.readValue(Integer.class.getClassLoader());
		visible = (Boolean) in.readValue(Boolean.class.getClassLoader());
	}

	/**
	 * Parcelable requires this static CREATOR, and Android uses it to unpack entries and arrays of
	 * entries from a Parcel.
	 */
	public static final Creator<PoopLogEntry> CREATOR = new Creator<PoopLogEntry>() {
		@Override
		public PoopLogEntry createFromParcel(Parcel in) {
			return new PoopLogEntry(in);
		}

		@Override
		public PoopLogEntry[] newArray(int size) {
			return new PoopLogEntry[size];
		}
	};

	/**
	 * Latitudes are kept between -70 and 70 degrees rather than the full ±90.
	 */
	private static double randomLatitude() {
		double min_lat = -70.0;
		double max_lat = 70.0;
		return randomInRange(min_lat, max_lat);
	}

	private static double randomLongitude() {
		double min_lng = -180.0;
		double max_lng = 180.0;
		return randomInRange(min_lng, max_lng);
	}
	
	/**
	 * nextDouble gives a value in [0, 1), which is scaled by the width and shifted by min, so the
	 * result falls in [min, max). For example, min -70 and max 70 with a draw of 0.25 gives 0.25 ×
	 * 140 − 70 = −35. A new Random is made on every call.
	 */
	private static double randomInRange(double min, double max) {
		double range = max - min;		
		Random rand = new Random();
		double random = rand.nextDouble();		
		double scaled = random * range;		
		return scaled + min;
	}

	public Boolean getCorn() {
		return corn;
	}

	public Boolean getVisible() {
		return visible;
	}
	
	/**
	 * Generate a randomized PoopLogEntry object with some of the values filled
	 * in.
	 * 
	 * @param context
	 *            Application context used to access our resources.
	 * @param allpopulated
	 *            set to true to fill in all values. False for semi-random.
	 * @return the new PoopLogEntry
	 */
	public PoopLogEntry generateRandom(Context context, boolean allpopulated) {
		// The result is a new object and this instance is not changed. Each optional block below
		// is gated by two nextBoolean calls joined with &&, which is true about one time in four,
		// unless allpopulated forces the block to run.
		Random rg = new Random();
		
		// create our sample entry
		PoopLogEntry sample = new PoopLogEntry();

		long timenow = Calendar.getInstance(Locale.getDefault())
				.getTimeInMillis();
		// go back a random time of up to 47304000000 ms (about 18 months)
		long taketime = timenow - AppUtils.randomLong(1, 47304000000L);

		// Every sample is marked with show 1 and visible true, whatever allpopulated says.
		sample.setShow(1);
		sample.setVisible(true);
		// offset savetime slightly from the taken time
		sample.setSavetime(taketime - (AppUtils.randomInt(1, 60) * 60));

		// randomly generate a type
		sample.setType(AppUtils.randomInt(0, 7));
		// randomly generate a size
		sample.setVolume(AppUtils.randomInt(0, 5));
		// when carries the same taketime that the photo name and savetime are based on.
		sample.setWhen(taketime);

		// create a note sometimes
		if ((rg.nextBoolean() && rg.nextBoolean()) || allpopulated) {
			sample.setNote("This is a randomly generated note.");
		}

		// create a photo from our samples sometimes
		if ((rg.nextBoolean() && rg.nextBoolean()) || allpopulated) {
			try {
				// Fix the create date and time to a few seconds in the future.
				// Read the image from resources.
				Date imagedate = new Date();
				// The photo timestamp is placed 5000 ms after the entry time, so the file name
				// follows the entry it belongs to.
				imagedate.setTime(taketime + 5000);
				// The pattern turns the timestamp into a 14-digit local-time stamp, which makes
				// the file name. Two samples whose times fall in the same second get the same
				// name.
				String photofile = "PoopLog Photo "
						+ (new SimpleDateFormat("yyyyMMddHHmmss"))
								.format(imagedate) + ".jpg";
				// FileOutputStream creates the file or truncates an existing one with this name.
				File copyTo = new File(StorageUtil.getPhotoDirectory() + "/" + photofile);
				InputStream in = context.getResources().openRawResource(
						R.drawable.sample_image);
				// The nested try/finally blocks close the output stream and then the input stream,
				// even when a read or write throws.
				try {
					OutputStream out = new FileOutputStream(copyTo);
					try {
						byte[] buf = new byte[1024];
						int len;
						// read returns -1 at the end of the resource, so the copy stops there.
						// Each chunk writes only the len bytes actually read.
						while ((len = in.read(buf)) > 0) {
							out.write(buf, 0, len);
						}
					} finally {
						out.close();
					}
				} finally {
					in.close();
				}

				// The path is set only after the copy finishes. If an IOException occurs,
				// photopath stays null and the rest of the sample is still built.
				sample.setPhotopath(copyTo.getAbsolutePath());
			} catch (IOException e) {
				AppLog.debug(DEBUG_TAG, "copyFile() error: " + e.getMessage().toString());
			}
		}

		// GPS fields are filled only on Honeycomb or later, so older devices never get coordinates
		// in a sample.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			// create gps entries sometimes
			if ((rg.nextBoolean() && rg.nextBoolean()) || allpopulated) {
				// A double's string form never contains ", ", so splitting gives exactly two
				// parts. For example, "-35.2, 120.5" splits into "-35.2" and "120.5".
				String latlng = randomLatitude() + ", " + randomLongitude();
				String[] latlngvalues = latlng.split(", ");
				sample.setGpslat(latlngvalues[0]);
				sample.setGpslong(latlngvalues[1]);
				// gpsalt holds the combined lat/long string
				sample.setGpsalt(latlng);
			}
		}

		// create color entries sometimes
		if ((rg.nextBoolean() && rg.nextBoolean()) || allpopulated) {
			// The colour comes from the poop_colors string-array resource. The bounds passed for
			// the index run from 0 to length − 1, and colorhex is never set here.
			String[] pooplogcolors = context.getResources().getStringArray(
					R.array.poop_colors);
			sample.setColor(pooplogcolors[AppUtils.randomInt(0,
					pooplogcolors.length - 1)]);
		}

		// create pain entries sometimes
		if ((rg.nextBoolean() && rg.nextBoolean()) || allpopulated) {
			// The bounds passed for pain are 0 and 10, and for urgency further down they are 0 and
			// 4.
			sample.setPain(AppUtils.randomInt(0, 10));
		}

		// create blood and mucus entries sometimes
		if ((rg.nextBoolean() && rg.nextBoolean()) || allpopulated) {
			// The gate decides whether the flag is recorded at all, and a separate nextBoolean
			// picks its value. With allpopulated each flag is non-null but still true or false at
			// random. The same pattern repeats for every Boolean symptom below.
			sample.setBlood(rg.nextBoolean());
		}
		if ((rg.nextBoolean() && rg.nextBoolean()) || allpopulated) {
			sample.setMucus(rg.nextBoolean());
		}

		// create urgency entries sometimes
		if ((rg.nextBoolean() && rg.nextBoolean()) || allpopulated) {
			sample.setUrgency(AppUtils.randomInt(0, 4));
		}

		if ((rg.nextBoolean() && rg.nextBoolean()) || allpopulated) {
			sample.setAccident(rg.nextBoolean());
		}
		if ((rg.nextBoolean() && rg.nextBoolean()) || allpopulated) {
			sample.setEvacuation(rg.nextBoolean());
		}
		if ((rg.nextBoolean() && rg.nextBoolean()) || allpopulated) {
			sample.setPriorDiscomfort(rg.nextBoolean());
		}

		if ((rg.nextBoolean() && rg.nextBoolean()) || allpopulated) {
			sample.setMedication(rg.nextBoolean());
		}

		if ((rg.nextBoolean() && rg.nextBoolean()) || allpopulated) {
			sample.setHeadache(rg.nextBoolean());
		}
		if ((rg.nextBoolean() && rg.nextBoolean()) || allpopulated) {
			sample.setNausea(rg.nextBoolean());
		}
		if ((rg.nextBoolean() && rg.nextBoolean()) || allpopulated) {
			sample.setFever(rg.nextBoolean());
		}

		if ((rg.nextBoolean() && rg.nextBoolean()) || allpopulated) {
			sample.setBackache(rg.nextBoolean());
		}
		if ((rg.nextBoolean() && rg.nextBoolean()) || allpopulated) {
			sample.setCramps(rg.nextBoolean());
		}
		if ((rg.nextBoolean() && rg.nextBoolean()) || allpopulated) {
			// corn is the last optional field, and the sample is complete once this block runs.
			sample.setCorn(rg.nextBoolean());
		}

		// Unfilled optional fields stay null, so callers have to handle nulls when reading the
		// sample.
		return sample;
	}

	/**
	 * Returns null until setId is called or a Parcel supplies a value.
	 */
	public Long getId() {
		return _id;
	}

	public void setBlood(Boolean blood) {
		this.blood = blood;
	}

	public void setType(Integer type) {
		this.type = type;
	}

	public void setPosition(Long position) {
		this.position = position;
	}

	public void setNote(String note) {
		this.note = note;
	}

	public Integer getType() {
		return type;
	}

	public void setMucus(Boolean mucus) {
		this.mucus = mucus;
	}

	public void setVolume(Integer volume) {
		this.volume = volume;
	}

	public void setId(Long _id) {
		this._id = _id;
	}

	public void setPhotopath(String photopath) {
		this.photopath = photopath;
	}

	public Integer getVolume() {
		return volume;
	}

	public void setAccident(Boolean accident) {
		this.accident = accident;
	}

	public void setPain(Integer pain) {
		this.pain = pain;
	}

	public void setWhen(Long when) {
		this.when = when;
	}

	public void setGpslat(String gpslat) {
		this.gpslat = gpslat;
	}

	public Long getWhen() {
		return when;
	}

	public void setEvacuation(Boolean evacuation) {
		this.evacuation = evacuation;
	}

	public void setUrgency(Integer urgency) {
		this.urgency = urgency;
	}

	public void setSavetime(Long savetime) {
		this.savetime = savetime;
	}

	public void setGpslong(String gpslong) {
		this.gpslong = gpslong;
	}

	/**
	 * Returning 0 means the Parcel carries no file descriptors.
	 */
	@Override
	public int describeContents() {
		return 0;
	}

	public Long getSavetime() {
		return savetime;
	}

	public void setPriorDiscomfort(Boolean priordiscomfort) {
		this.priordiscomfort = priordiscomfort;
	}

	public void setShow(Integer show) {
		this.show = show;
	}

	public void setGpsalt(String gpsalt) {
		this.gpsalt = gpsalt;
	}

	public String getNote() {
		return note;
	}

	public void setMedication(Boolean medication) {
		this.medication = medication;
	}

	public void setColor(String color) {
		this.color = color;
	}

	public Long getPosition() {
		return position;
	}

	public void setHeadache(Boolean headache) {
		this.headache = headache;
	}

	public String getPhotopath() {
		return photopath;
	}

	public void setNausea(Boolean nausea) {
		this.nausea = nausea;
	}

	public String getGpslat() {
		return gpslat;
	}

	public void setFever(Boolean fever) {
		this.fever = fever;
	}

	public String getGpslong() {
		return gpslong;
	}

	public void setBackache(Boolean backache) {
		this.backache = backache;
	}

	public String getGpsalt() {
		return gpsalt;
	}

	public void setCramps(Boolean cramps) {
		this.cramps = cramps;
	}

	public String getGpsphotopath() {
		return gpsphotopath;
	}

	public void setCorn(Boolean corn) {
		this.corn = corn;
	}

	public String getColor() {
		return color;
	}

	public void setVisible(Boolean visible) {
		this.visible = visible;
	}

	public Integer getPain() {
		return pain;
	}

	public Integer getUrgency() {
		return urgency;
	}

	public Boolean getBlood() {
		return blood;
	}

	public Boolean getMucus() {
		return mucus;
	}

	public Boolean getAccident() {
		return accident;
	}

	public Boolean getEvacuation() {
		return evacuation;
	}

	public Boolean getPriorDiscomfort() {
		return priordiscomfort;
	}

	@Override
	public String toString() {
		// Prints every field, including null ones, and also the log tag, which helps when checking
		// an entry in debug output.
		return "PoopLogEntry [DEBUG_TAG=" + DEBUG_TAG + ", _id=" + _id
				+ ", position=" + position + ", type=" + type + ", volume="
				+ volume + ", when=" + when + ", savetime=" + savetime
				+ ", note=" + note + ", photopath=" + photopath + ", gpslat="
				+ gpslat + ", gpslong=" + gpslong + ", gpsalt=" + gpsalt
				+ ", gpsphotopath=" + gpsphotopath + ", color=" + color
				+ ", colorhex=" + colorhex + ", pain=" + pain + ", urgency="
				+ urgency + ", blood=" + blood + ", mucus=" + mucus
				+ ", accident=" + accident + ", evacuation=" + evacuation
				+ ", priordiscomfort=" + priordiscomfort + ", medication="
				+ medication + ", headache=" + headache + ", nausea=" + nausea
				+ ", fever=" + fever + ", backache=" + backache + ", cramps="
				+ cramps + ", corn=" + corn + ", show=" + show + ", visible="
				+ visible + "]";
	}

	public Boolean getMedication() {
		return medication;
	}

	public Boolean getHeadache() {
		return headache;
	}

	public Boolean getNausea() {
		return nausea;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// Writes fields in the exact order the Parcel constructor reads them, so adding or moving
		// a field means changing both places the same way. writeValue keeps boxed nulls, and
		// writeString keeps null strings.
		dest.writeValue(_id);
		dest.writeValue(type);
		dest.writeValue(volume);
		dest.writeValue(when);
		dest.writeValue(savetime);
		dest.writeString(note);
		dest.writeString(photopath);
		dest.writeString(gpslat);
		dest.writeString(gpslong);
		dest.writeString(gpsalt);
		dest.writeString(gpsphotopath);
		dest.writeString(color);
		dest.writeString(colorhex);
		dest.writeValue(pain);
		dest.writeValue(urgency);
		dest.writeValue(blood);
		dest.writeValue(mucus);
		dest.writeValue(accident);
		dest.writeValue(evacuation);
		dest.writeValue(priordiscomfort);
		dest.writeValue(medication);
		dest.writeValue(headache);
		dest.writeValue(nausea);
		dest.writeValue(fever);
		dest.writeValue(backache);
		dest.writeValue(cramps);
		dest.writeValue(corn);
		dest.writeValue(show);
		dest.writeValue(visible);
	}

	public Boolean getFever() {
		return fever;
	}

	public Boolean getBackache() {
		return backache;
	}

	public Boolean getCramps() {
		return cramps;
	}

}
