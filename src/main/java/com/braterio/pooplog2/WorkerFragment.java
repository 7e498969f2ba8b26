/*
 * Runs the app's background work inside a retained fragment that has no UI. A caller picks a job
 * by its integer id through one of the executeAsyncTask overloads or executeTaskWithFieldArgument,
 * which builds a WorkerTask carrying that job's inputs. doInBackground switches on the id to query
 * or change PoopLogDatabase, build share text and images, write or copy report files, handle
 * backups, read raw resources or post a network request, and packs the answer into a TaskResult.
 * Results, progress and cancellation reach the host activity's TaskCallbacks on the main thread,
 * tagged with the id. runningTasks allows one task per id unless forced, and setRetainInstance
 * keeps running tasks alive while the activity is re-created.
 */
package com.braterio.pooplog2;

import android.app.Activity;
import android.content.res.Resources;
import android.database.SQLException;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.util.Base64;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.channels.FileChannel;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.TimeUnit;

/**
 * The host activity must implement TaskCallbacks; otherwise onAttach throws a ClassCastException
 * with a message naming the activity.
 */
public class WorkerFragment extends Fragment {
    
    
    /**
     * Shared by every WorkerTask. It is set in onAttach, and doInBackground fetches it again
     * through getActivity() if it is still null when a job starts.
     */
    private PoopLogDatabase database = null;

    /**
     * Starts as NO_OP_CALLBACKS and goes back to it in onDetach. A task that finishes while no
     * activity is attached therefore reports into empty methods instead of into an activity that
     * has gone.
     */
    private TaskCallbacks callbacks = NO_OP_CALLBACKS;

    private long lastUpdate  = 0L;

    /**
     * Running state per task id. It is put true when a task for that id is started and false in
     * deliverResult, onCancelled or cancelTask. A missing key counts the same as false, so the
     * first request for any id always starts.
     */
    private Map<Integer, Boolean> runningTasks = new HashMap<Integer, Boolean>();


    /**
     * Holds only the most recently started task; starting another overwrites it.
     */
    private WorkerTask task;

    /**
     * The task last started for each id, put in by onPreExecute; cancelTask cancels the one for
     * its id.
     */
    private Map<Integer, WorkerTask> tasksById = new HashMap<Integer, WorkerTask>();

    /**
     * The application's resources, kept from onAttach so the raw text can still be read while a
     * re-created activity is not yet attached.
     */
    private Resources resources = null;

    /**
     * Empty implementations that drop every event. They are used before the first attach and after
     * each detach, so WorkerTask can call its callbacks without knowing whether an activity is
     * present.
     */
    private static TaskCallbacks NO_OP_CALLBACKS = new TaskCallbacks() {


        @Override
        public void onProgress(int progress, int taskId) {}
        @Override
        public void onPostExecute(TaskResult result, int taskId) {}
        @Override
        public void onPreExecute(int taskId){}
        @Override
        public void onCancelled(int taskId) {}

    };


    /**
     * Implemented by the host activity. AsyncTask calls these on the main thread, each with the
     * taskId of the request that started the work, so one activity can tell several jobs apart.
     * onProgress receives a percentage, and only job 555 publishes one.
     */
    public static interface TaskCallbacks {
        void onProgress(int progress, int taskId);
        void onPostExecute(TaskResult result, int taskId);
        void onPreExecute(int taskId);
        void onCancelled(int taskId);
    }


    /**
     * The framework re-creates fragments by reflection, so a public no-argument constructor is
     * required.
     */
    public WorkerFragment() {

    }

    /**
     * Starts a job whose only input is its id. The params array holds just that id, so this
     * overload does not suit jobs that read params[1]. If the id is already marked running, the
     * call returns silently and no callback follows.
     */
    public void executeAsyncTask(int taskId) {
        if (runningTasks.get(taskId) == null || !runningTasks.get(taskId)) {
            task = new WorkerTask(taskId);
            // On Honeycomb and later, tasks run on the shared thread pool, so jobs with different
            // ids run at the same time instead of queueing on AsyncTask's serial executor. Older
            // versions fall back to execute.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Integer[]{taskId});
            } else {
                task.execute(new Integer[]{taskId});
            }
            // Marked only after the task is handed to its executor. It is cleared again when the
            // task delivers its result or is cancelled.
            runningTasks.put(taskId, true);
        }
    }

    /**
     * Same as the forced variant with force false, so the request is ignored while the id is
     * running.
     */
    public void executeAsyncTask(int taskId, int argument) {
        executeAsyncTask(taskId, argument, false);
    }

    /**
     * The argument travels as params[1]. It is read as an entry id by 53, 59 and 606, as a count
     * by 555, as an offset or id by 604 and 605, as a raw resource id by 751 and 761, and as an
     * endpoint by 906. With force true, a second task starts even while one with the same id is
     * running. Both tasks then share the id, tasksById and task point to the newer one, and
     * whichever finishes first clears the running flag.
     */
    public void executeAsyncTask(int taskId, int argument, boolean force) {
        if (runningTasks.get(taskId) == null || !runningTasks.get(taskId) || force) {
            task = new WorkerTask(taskId);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Integer[]{taskId, argument});
            } else {
                task.execute(new Integer[]{taskId, argument});
            }
            runningTasks.put(taskId, true);
        }
    }

    /**
     * Starts a share job (60). The entry, the option flags, the chosen values and the
     * option-to-position map are stored on the task and read by buildShareText and buildShareUri
     * on the worker thread.
     */
    public void executeAsyncTask(int taskId, PoopLogEntry entry, boolean[] entryFlags, boolean[] entryValues, HashMap<Integer, Integer> positionMap) {
        if (runningTasks.get(taskId) == null || !runningTasks.get(taskId)) {
            task = new WorkerTask(taskId, entry, entryFlags, entryValues, positionMap);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Integer[]{taskId});
            } else {
                task.execute(new Integer[]{taskId});
            }
            runningTasks.put(taskId, true);
        }
    }

    /**
     * The text is stored on the task and read by jobs 64 and 65 as a report file path, by 191 and
     * 193 as a backup name, and by 602 and 603 as entry data passed to the database.
     */
    public void executeAsyncTask(int taskId, String text) {
        if (runningTasks.get(taskId) == null || !runningTasks.get(taskId)) {
            task = new WorkerTask(taskId, text);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Integer[]{taskId});
            } else {
                task.execute(new Integer[]{taskId});
            }
            runningTasks.put(taskId, true);
        }
    }

    /**
     * The start date is stored on the task for job 54, which asks the database for the day groups
     * from that date.
     */
    public void executeAsyncTask(int taskId, Date startDate) {
        if (runningTasks.get(taskId) == null || !runningTasks.get(taskId)) {
            task = new WorkerTask(taskId, startDate);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Integer[]{taskId});
            } else {
                task.execute(new Integer[]{taskId});
            }
            runningTasks.put(taskId, true);
        }
    }

    /**
     * The date range is stored on the task for job 62, which computes statistics between the two
     * dates.
     */
    public void executeAsyncTask(int taskId, Date fromDate, Date toDate) {
        if (runningTasks.get(taskId) == null || !runningTasks.get(taskId)) {
            task = new WorkerTask(taskId, fromDate, toDate);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Integer[]{taskId});
            } else {
                task.execute(new Integer[]{taskId});
            }
            runningTasks.put(taskId, true);
        }
    }

    /**
     * Used for the range charts (85, 86). The position and flag are echoed back in the TaskResult,
     * so the caller can tell which chart page a result belongs to.
     */
    public void executeAsyncTask(int taskId, Date fromDate, Date toDate, int position, boolean flag) {
        if (runningTasks.get(taskId) == null || !runningTasks.get(taskId)) {
            task = new WorkerTask(taskId, fromDate, toDate, position, flag);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Integer[]{taskId});
            } else {
                task.execute(new Integer[]{taskId});
            }
            runningTasks.put(taskId, true);
        }
    }

    /**
     * The flag is stored on the task and passed to the chart queries of jobs 81 to 84 and 87.
     */
    public void executeAsyncTask(int taskId, boolean flag) {
        if (runningTasks.get(taskId) == null || !runningTasks.get(taskId)) {
            task = new WorkerTask(taskId, flag);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Integer[]{taskId});
            } else {
                task.execute(new Integer[]{taskId});
            }
            runningTasks.put(taskId, true);
        }
    }

    /**
     * Unlike executeAsyncTask(int, int), this stores the argument in the task's field and sends
     * only the id in params. Job 55 reads that field as the page passed to getPagedEntries. The
     * field stays 0 when job 55 is started any other way.
     */
    public void executeTaskWithFieldArgument(int taskId, int argument) {
        if (runningTasks.get(taskId) == null || !runningTasks.get(taskId)) {
            task = new WorkerTask(taskId, argument);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Integer[]{taskId});
            } else {
                task.execute(new Integer[]{taskId});
            }
            runningTasks.put(taskId, true);
        }
    }

    /**
     * cancel(false) does not interrupt a doInBackground that is already running. The work runs to
     * its end, but AsyncTask then calls onCancelled instead of onPostExecute, so the result is
     * dropped. The lookup depends on onPreExecute having registered the task, which AsyncTask does
     * on the calling thread inside execute/executeOnExecutor before either returns.
     */
    public void cancelTask(int taskId) {
        if (runningTasks.get(taskId) != null && runningTasks.get(taskId)) {
            tasksById.get(taskId).cancel(false);
            task = null;
            // Cleared at once rather than waiting for onCancelled, so the same id can be started
            // again straight away.
            runningTasks.put(taskId, false);
        }
    }

    /**
     * Runs for every new activity, including each re-created one, while the retained fragment and
     * its tasks live on. Resources come from the application context, so they stay usable after
     * this activity is destroyed.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        AppLog.debug("fragment_worker", "running onAttach()");
        try {
            callbacks = (TaskCallbacks) activity;
            database = PoopLogDatabase.getInstance(activity);
            resources = activity.getApplicationContext().getResources();
        } catch (ClassCastException e) {
            // Rethrown with the activity's name, so a host that lacks the interface fails at
            // attach time and not at the first callback.
            throw new ClassCastException(activity.toString() + " must implement TaskCallbacks callback functions");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppLog.debug("fragment_worker", "running onCreate()");
        // Keeps this instance, its maps and its running tasks across configuration changes.
        // onCreate is not repeated then, only onAttach and onDetach.
        setRetainInstance(true);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        AppLog.debug("fragment_worker", "running onDetach()");
        // Results that arrive while no activity is attached go to the no-op callbacks.
        // runningTasks is still reset for them, because the callbacks field is not null.
        callbacks = NO_OP_CALLBACKS;
    }


    /**
     * Params are Integer, with params[0] the job id and some jobs reading params[1] or params[2].
     * Progress is an Integer percentage. The result is a TaskResult or null. Each constructor sets
     * only the fields its jobs read; the rest keep the defaults null, 0 or false.
     */
    private class WorkerTask extends AsyncTask<Integer, Integer, TaskResult> {

        private long entryId;
        private int taskId;
        private int position;
        private String text;
        private PoopLogEntry entry;
        private int argument;
        /**
         * Defaults to false for every constructor that does not take a flag, so the chart queries
         * get false unless the flag overload was used.
         */
        private boolean flag = false;

        private boolean[] entryFlags;
        private boolean[] entryValues;
        private HashMap<Integer, Integer> positionMap;

        private Date startDate;
        private Date fromDate;
        private Date toDate;

        public WorkerTask(int taskId) {
            this.taskId = taskId;
        }

        public WorkerTask(int taskId, boolean flag) {
            this.flag = flag;
            this.taskId = taskId;
        }


        public WorkerTask(int taskId, String text) {
            this.taskId = taskId;
            this.text = text;
        }

        /**
         * Used only by executeTaskWithFieldArgument. The value is read from this field by job 55
         * and does not go into params.
         */
        public WorkerTask(int taskId, int argument) {
            this.taskId = taskId;
            this.argument = argument;
        }

        public WorkerTask(int taskId, PoopLogEntry entry, boolean[] entryFlags, boolean[] entryValues, HashMap<Integer, Integer> positionMap) {
            this.taskId = taskId;
            this.entry = entry;
            this.entryFlags = entryFlags;
            this.entryValues = entryValues;
            this.positionMap =  positionMap;
        }

        public WorkerTask(int taskId, Date startDate) {
            this.taskId = taskId;
            this.startDate = startDate;
        }

        /**
         * Carries the range and also the position and flag that jobs 85 and 86 copy into their
         * result.
         */
        public WorkerTask(int taskId, Date fromDate, Date toDate, int position, boolean flag) {
            this.taskId = taskId;
            this.fromDate = fromDate;
            this.toDate = toDate;
            this.position = position;
            this.flag = flag;
        }

        public WorkerTask(int taskId, Date fromDate, Date toDate) {
            this.taskId = taskId;
            this.fromDate = fromDate;
            this.toDate = toDate;
        }

        /**
         * Adds an empty .nomedia marker to the photo folder, which tells Android's media scanner
         * to skip that folder. It does nothing if the folder does not exist yet. createNewFile
         * returns false, without throwing, when the marker is already there, so repeated calls do
         * no harm.
         */
        private void createNoMediaFile() {
            File sdcard = Environment.getExternalStorageDirectory();
            File photosDir = new File(sdcard, "PoopLog/Photos");
            if (photosDir != null && photosDir.exists()) {
                // getPhotosDir also creates the folder if it is missing and returns null when
                // external storage is not mounted.
                File noMedia = new File(getPhotosDir() + "/.nomedia");
                try {
                    noMedia.createNewFile();
                    AppLog.info("fragment_worker", "created .nomedia file!");
                }catch(IOException e) {
                    AppLog.error("fragment_worker", "Unable to add/create .nomedia file: Error: " + e.getMessage());
                }
            }
        }

        /**
         * File.delete returns false without throwing when the marker is absent or storage is
         * unavailable, and that result is ignored.
         */
        private void deleteNoMediaFile() {
            new File(getPhotosDir() + "/.nomedia").delete();
        }

        /**
         * Chooses the image to attach to a share. The photo wins: when option 6 is enabled, its
         * mapped value is chosen and the photo path is not empty, the result is a file Uri of the
         * photo. Otherwise, if values[3] is set, the image for the entry's type is used. It
         * returns null when the activity is detached, the entry is null, neither image is chosen,
         * or the cached image cannot be written. Example: positionMap {6→2}, flags[6] and
         * values[2] true, and a non-empty path give that photo's Uri.
         */
        private Uri buildShareUri(PoopLogEntry entry, boolean[] entryFlags, boolean[] entryValues, HashMap<Integer, Integer> positionMap) {
            Uri result = null;

            if(!(getActivity() == null) && !(getActivity().getResources() == null)) {

                if (!(entry == null)) {

                    //share either the captured photo (position 6) or the type image (value 3)
                    if ((entryValues[3]) ||
                            (!(positionMap.get(6) == null) && (entryValues[positionMap.get(6)]) && (entryFlags[6]))) {

                        if ((!(positionMap.get(6) == null) && (entryValues[positionMap.get(6)]) && (entryFlags[6])) &&
                                !(entry.getPhotopath() == null) && (entry.getPhotopath().length() > 0)) {

                            return Uri.fromFile(new File(entry.getPhotopath()));

                        }

                        if (entryValues[3]) {

                            // Indexed by entry.getType(), so the type must be in 0..7. Each
                            // resource holds one base64-encoded image.
                            Integer imageResources[] = new Integer[8];
                            imageResources[0] = R.raw.type0_550x412_whitebg_base64;
                            imageResources[1] = R.raw.type1_550x412_whitebg_base64;
                            imageResources[2] = R.raw.type2_550x412_whitebg_base64;
                            imageResources[3] = R.raw.type3_550x412_whitebg_base64;
                            imageResources[4] = R.raw.type4_550x412_whitebg_base64;
                            imageResources[5] = R.raw.type5_550x412_whitebg_base64;
                            imageResources[6] = R.raw.type6_550x412_whitebg_base64;
                            imageResources[7] = R.raw.type7_550x412_whitebg_base64;

                            // One cache file per type, named by formatting share_cache_filename
                            // with the type number. Each type's image is decoded and written once
                            // and then reused by later shares.
                            File file = new File(StorageUtil.getShareCacheDir(getActivity()), String.format(getActivity().getResources().getString(R.string.share_cache_filename), entry.getType()));

                            //check to see if the file is in the cache and if not, create it
                            if (!file.exists()) {

                                // Base64 text is turned into bytes and then into a Bitmap, which
                                // is re-encoded as PNG below so the share target gets an ordinary
                                // image file.
                                int id = imageResources[entry.getType()];
                                String base64 = readRawResource(id);
                                InputStream stream = new ByteArrayInputStream(Base64.decode(base64.getBytes(), Base64.DEFAULT));
                                Bitmap b = BitmapFactory.decodeStream(stream);
                                try {

                                    file.createNewFile();

                                    ByteArrayOutputStream bos = new ByteArrayOutputStream();
                                    // PNG is lossless, so Android ignores the quality value 0 for
                                    // this format.
                                    b.compress(Bitmap.CompressFormat.PNG, 0, bos);
                                    byte[] bitmapdata = bos.toByteArray();
                                    FileOutputStream fos;
                                    fos = new FileOutputStream(file);
                                    try {
                                        fos.write(bitmapdata);
                                        fos.flush();
                                    } finally {
                                        fos.close();
                                    }

                                } catch (IOException e) {
                                    AppLog.error("fragment_worker", "ERROR: " + e.getMessage());
                                    // no half-written image stays in the cache or is shared
                                    file.delete();
                                    return null;
                                }

                            }

                            return Uri.fromFile(file);

                        }
                    }

                }
            }

            return result;
        }

        /**
         * Returns false when storage is not mounted, when the file is missing, or when deletion
         * fails. Callers only log the outcome.
         */
        private boolean deleteFileIfExists(String filename) {
            boolean result = false;
            if(isStorageMounted()) {
                File file = new File(filename);
                result = file.delete();
            }
            return result;
        }

        private File getPhotosDir() {
            File result = null;
            if(isStorageMounted()) {
                result = getExternalDir("PoopLog/Photos");
            }
            return result;
        }

        /**
         * Resolves the path under the external storage root and creates any missing folders. The
         * File is returned even if mkdirs fails. It returns null only when storage is not mounted.
         */
        private File getExternalDir(String paths) {
            File result = null;
            if(isStorageMounted()) {
                File sdcard = Environment.getExternalStorageDirectory();
                result = new File(sdcard, paths);
                if (!(result == null) && !result.exists()) {
                    result.mkdirs();
                }
            }
            return result;
        }

        /**
         * Only MEDIA_MOUNTED counts. A read-only mount or a removed card gives false, and the
         * folder helpers then return null.
         */
        private boolean isStorageMounted() {
            boolean isMounted = false;
            String state = Environment.getExternalStorageState();

            if (state.equals(Environment.MEDIA_MOUNTED))  {
                isMounted = true;
            }

            return isMounted;
        }

        private File getReportsDir() {
            File result = null;
            if(isStorageMounted()) {
                result = getExternalDir("PoopLog/Reports");
            }
            return result;
        }

        /**
         * The app's own cache folder on external storage. It is null when storage is not mounted
         * or no activity is attached, because getActivity() supplies the context.
         */
        private File getCacheDirectory() {
            File result = null;
            if(isStorageMounted()) {

                if(!(getActivity() == null)) {

                    result = getActivity().getExternalCacheDir();
                }
            }
            return result;
        }

        /**
         * Copies the whole source by a channel transfer starting at position 0. FileOutputStream
         * creates or truncates the destination. A missing source is only logged, and the method
         * returns normally. The input channel opens before the try, but both channels are closed
         * in the finally once opened.
         */
        private void copyFile(File src, File dst) throws IOException {
            AppLog.debug("fragment_worker", "running copyFile(: " + src.getAbsolutePath() + ", " + dst.getAbsolutePath() + ")");

            if(!src.exists()) {
                AppLog.error("fragment_worker", " sourceFile does not exist, exiting");


            }else {

                FileChannel inChannel = new FileInputStream(src).getChannel();
                FileChannel outChannel = null;
                try {
                    outChannel = new FileOutputStream(dst).getChannel();
                    AppLog.info("fragment_worker", " copyFile():      source is " +  (inChannel == null ? "null" : "not null"));
                    AppLog.info("fragment_worker", " copyFile(): destination is " +  (outChannel == null ? "null" : "not null"));
                    if(!(outChannel == null) && !(inChannel == null)) {
                        outChannel.transferFrom(inChannel, 0, inChannel.size());
                    }
                } finally {
                    if (inChannel != null)
                        inChannel.close();
                    if (outChannel != null)
                        outChannel.close();
                }
            }
        }


        /**
         * Writes a report into the cache folder and returns its absolute path, or a status string:
         * "blank" when the text is only whitespace, "ioerror" when writing fails. Files are named
         * "PoopLog Report " plus a 14-digit yyyyMMddHHmmss stamp plus the extension, so two
         * reports made in the same second share a name and the later one overwrites the first.
         */
        private String saveReportFile(String sreport, int type) {
            String result;
            AppLog.debug("fragment_worker", "running saveCacheReportFile()");

            if(sreport.trim().length() < 1) {
                result = "blank";
            }else {
                try {

                    // 3 is CSV, 2 is HTML, anything else plain text
                    String extension = "txt";
                    if( type == 3) {
                        extension = "csv";
                    }else if(type == 2) {
                        extension = "html";
                    }

                    Date d = new Date();

                    SimpleDateFormat outDateFormat = new SimpleDateFormat("yyyyMMddHHmmss");
                    String sdate = new String (outDateFormat.format(d));

                    File f = new File(getCacheDirectory() + "/PoopLog Report " + sdate + "." + extension);
                    if (f == null) {
                        result = "null";
                    } else {

                        // For CSV, each line of the report becomes one row, split at ", " into
                        // cells. For example, "a, b\nc" gives rows [a, b] and [c]. opencsv then
                        // quotes the cells as it writes them.
                        if( type == 3) {

                            com.opencsv.CSVWriter writer = new com.opencsv.CSVWriter(new FileWriter(f));

                            List<String[]> data = new ArrayList<String[]>();

                            String[] lines = sreport.split("\n");
                            for (String line: lines) {
                                data.add(line.split(", "));
                            }
                            try {
                                writer.writeAll(data);
                            } finally {
                                writer.close();
                            }

                        }else{

                            // Text and HTML are written as the report's bytes in the platform
                            // default charset, with no conversion.
                            FileOutputStream fout = new FileOutputStream(f);
                            try {
                                fout.write(sreport.getBytes());
                                fout.flush();
                            } finally {
                                fout.close();
                            }

                        }

                        AppLog.info("fragment_worker", "Report Saved in CACHE!!: " + f.getAbsolutePath());
                        result = f.getAbsolutePath();

                    }

                } catch (IOException e) {
                    AppLog.error("fragment_worker", e.getMessage());
                    result = "ioerror";
                }
            }

            return result;

        }

        /**
         * Copies a cache report into the public Reports folder under the same file name and
         * returns the new absolute path. Otherwise it returns a status: "nocache" for a path
         * shorter than 10 characters, "!exists" when the file is gone, and "notry" after an
         * IOException or NullPointerException. Job 64 passes whichever string results back as the
         * message.
         */
        private String copyReportToPublic(String cacheFilename) {
            String result = "nocache";

            if(cacheFilename.length() < 10) {
                result = "nocache";
            }else {
                try {

                    File f = new File(cacheFilename);
                    if (f == null) {
                        return "null";
                    } else if (!f.exists()) {
                        return "!exists";
                    } else {

                        String destinationPath = getReportsDir() + "/" + f.getName();
                        File fileCopy = new File(destinationPath);

                        copyFile(f, fileCopy);

                        AppLog.info("fragment_worker", "Report Saved in PUBLIC!!: " + fileCopy.getAbsolutePath());
                        return fileCopy.getAbsolutePath();

                    }
                }catch (IOException e) {

                    AppLog.error("fragment_worker", e.getMessage());

                }catch (NullPointerException ne) {

                    AppLog.error("fragment_worker", ne.getMessage());

                }

                result = "notry";

            }


            return result;
        }

        /**
         * Reads a raw resource one byte at a time and decodes it with the default charset. It
         * returns "" when the resource is not found or reading fails. It depends on the resources
         * field kept in onAttach, not on the current activity.
         */
        private String readRawResource(int resource) {
            String output = "";

            InputStream fis = null;

            if(!(resources == null)) {
                try {
                    fis = resources.openRawResource(resource);
                } catch (Resources.NotFoundException nfe) {
                    AppLog.error("fragment_worker", "raw resource not found in res/raw, yo! looking for id:" + resource);
                    return output;
                }
            }

            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            try {
                int data = fis.read();
                while(data != -1) {
                    bos.write(data);
                    data = fis.read();
                }
                fis.close();
            } catch (IOException e) {
                e.printStackTrace();
                return output;
            }

            output = bos.toString();
            return output;
        }


        /**
         * Groups every linesperentry lines into one string, joined with no separator; line breaks
         * are dropped. With 3 over 7 lines the result is [1+2+3, 4+5+6, 7]. When linesperentry is
         * above 1, the last partial group is always added, so 6 lines with 3 give a third, empty
         * string. With 1, each line is its own entry.
         */
        private ArrayList<String> readRawLines(int resource, int linesperentry) {
            ArrayList<String> output = new ArrayList<String>();

            InputStream fis = null;

            if(!(resources == null)) {
                try {
                    fis = resources.openRawResource(resource);
                } catch (Resources.NotFoundException nfe) {
                    AppLog.error("fragment_worker", "raw resource not found in res/raw, yo! looking for id:" + resource);
                    return output;
                }
            }


            InputStreamReader isr = new InputStreamReader(fis);
            BufferedReader br = new BufferedReader(isr);
            StringBuilder sb = new StringBuilder();
            String line;
            int counter = 1;
            try {
                while ((line = br.readLine()) != null) {
                    sb.append(line);
                    if (counter == linesperentry) {
                        output.add(sb.toString());
                        sb = new StringBuilder();
                        counter = 1;
                    } else {
                        counter++;
                    }
                }
                // The leftover group is added only when grouping. With one line per entry the
                // builder is already empty here.
                if (linesperentry > 1) {
                    output.add(sb.toString());
                }
                fis.close();
            } catch(IOException ioe) {
                AppLog.error("fragment_worker", ioe.getLocalizedMessage());
                return output;
            }

            AppLog.info("fragment_worker", output.size());

            return output;
        }


        /**
         * Builds the share message line by line. The flags are indexed by option number, and the
         * values by the option's position from positionMap. values[0], [1], [2] and [4] are read
         * directly, as entry number, type, description and volume. It returns null when the
         * activity is detached or the entry is null. A grouped option whose map entry is missing
         * is skipped.
         */
        private String buildShareText(PoopLogEntry le, boolean[] flags, boolean[] values, HashMap<Integer, Integer> positionMap) {
            String result = null;

            if (!(getActivity() == null) && !(getActivity().getResources() == null) && !(le == null)) {

                Resources res = getActivity().getResources();
                StringBuilder sb = new StringBuilder();

                String yes = res.getString(R.string.value_yes);
                String no = res.getString(R.string.value_no);
                String none = res.getString(R.string.value_none);

                boolean location = false;

                //location is shared only if enabled and selected
                if(!(positionMap.get(7) == null)) {
                    if ((flags[7]) && (values[positionMap.get(7)])) {
                        location = true;
                    }
                }

                //entries from the past 2 hours use the "just pooped" wording
                long unixtimenow = Calendar.getInstance(Locale.getDefault()).getTimeInMillis();
                // 2*3600000 ms is two hours. An entry logged 90 minutes ago is 5,400,000 ms old,
                // which is below 7,200,000, so the "just" wording is used.
                if(unixtimenow - le.getWhen() < 2*3600000) {
                    sb.append(res.getString(location ? R.string.ijustpoopedhere : R.string.ijustpooped) + " ");
                }else {
                    sb.append(res.getString(location ? R.string.ipoopedhere : R.string.ipooped) + " ");
                }


                if (location) {
                    // The location text has its spaces removed before it is put into the map link
                    // format. For example, "12.3, 45.6" becomes "12.3,45.6".
                    sb.append(String.format(res.getString(R.string.mapsurl2), le.getGpsalt().replace(" ", "")) + " ");
                }

                sb.append(res.getString(R.string.hashtag));
                sb.append("\n");

                if (values[0]) {
                    sb.append(String.format(res.getString(R.string.entry_number), le.getPosition()));
                    sb.append("\n");

                }

                boolean first = false;
                boolean second = false;
                boolean extra = false;

                if (values[1]) {
                    first = true;
                }

                if (values[2]) {
                    second = true;
                }

                if (values[4]) {
                    extra = true;
                }

                String of = res.getString(R.string.of);


                // All three arrays are indexed directly. The volume must fit
                // display_poop_volume_secondary, and the type must fit both the type and the
                // description arrays.
                String volume = res.getStringArray((R.array.display_poop_volume_secondary))[le.getVolume()];
                String type = res.getStringArray((R.array.display_poop_types_secondary))[le.getType()];
                String desc = res.getStringArray((R.array.display_poop_descriptions_short))[le.getType()];


                // Combines volume (extra), type (first) and description (second). For example,
                // volume with description but no type gives "volume, desc". The description
                // follows the type after a colon only when the type is above 0. If none of the
                // three is chosen, the line is left empty and only its newline is added.
                if (extra && !first && !second) {
                    sb.append(volume);
                } else if (extra && first && !second) {
                    sb.append(volume + " " + of + " " + type);
                } else if (extra && first && second) {
                    if (le.getType() > 0) {
                        sb.append(volume + " " + of + " " + type + ": " + desc);
                    } else {
                        sb.append(volume + " " + of + " " + type);
                    }
                } else if (extra && !first && second) {
                    sb.append(volume + ", " + desc);
                } else if (!extra && first && !second) {
                    sb.append(type);
                } else if (!extra && first && second) {
                    if (le.getType() > 0) {
                        sb.append(type + ": " + desc);
                    } else {
                        sb.append(desc);
                    }
                } else if (!extra && !first && second) {
                    sb.append(desc);
                }
                sb.append("\n");


                //include if the user has enabled it and we're not null
                if ((!(positionMap.get(5) == null) && (flags[5]) && (values[positionMap.get(5)]))) {
                    sb.append(String.format(res.getString(R.string.share_note), le.getNote()));
                    sb.append("\n");
                }

                //include if the user has enabled it and we're not null
                if ((!(positionMap.get(8) == null) && (flags[8]) && (values[positionMap.get(8)]))) {
                    sb.append(String.format(res.getString(R.string.share_color), le.getColor()));
                    sb.append("\n");
                }

                boolean includeBlood = false;
                boolean includeMucus = false;

                //DO BLOOD & MUCUS
                if ((!(positionMap.get(9) == null) && (flags[9]) && (values[positionMap.get(9)]))) {
                    includeBlood = true;
                }

                if ((!(positionMap.get(10) == null) && (flags[10]) && (values[positionMap.get(10)]))) {
                    includeMucus = true;
                }

                String hasBlood = no;
                String hasMucus = no;

                // A null Boolean counts as no, just like false. The same rule holds for every
                // yes/no field below.
                if (!(le.getBlood() == null) && le.getBlood() == true) {
                    hasBlood = yes;
                }

                if (!(le.getMucus() == null) && le.getMucus() == true) {
                    hasMucus = yes;
                }

                if (includeBlood && includeMucus) {
                    sb.append(String.format(res.getString(R.string.share_blood), hasBlood));
                    sb.append(", " + String.format(res.getString(R.string.share_mucus), hasMucus));
                    sb.append("\n");
                } else if (includeBlood && !includeMucus) {
                    sb.append(String.format(res.getString(R.string.share_blood), hasBlood));
                    sb.append("\n");
                } else if (!includeBlood && includeMucus) {
                    sb.append(String.format(res.getString(R.string.share_mucus), hasMucus));
                    sb.append("\n");
                }


                //DO URGENCY
                boolean includeUrgency = false;
                boolean includeUrgencyDescription = false;

                if ((!(positionMap.get(11) == null) && (flags[11]) && (values[positionMap.get(11)]))) {
                    includeUrgency = true;
                }

                if ((!(positionMap.get(12) == null) && (flags[12]) && (values[positionMap.get(12)]))) {
                    includeUrgencyDescription = true;
                }


                // The urgency is shown as a number followed by "/5", with the description
                // optional. When only the description is chosen, it takes the number's place in
                // share_urgency. The urgency also indexes poop_urgency_description, so it must fit
                // that array.
                if (includeUrgency && includeUrgencyDescription) {
                    sb.append(String.format(res.getString(R.string.share_urgency), le.getUrgency()));
                    sb.append("/5");
                    sb.append(" (" + res.getStringArray(R.array.poop_urgency_description)[le.getUrgency()] + ")");
                    sb.append("\n");
                } else if (includeUrgency && !includeUrgencyDescription) {
                    sb.append(String.format(res.getString(R.string.share_urgency), le.getUrgency()));
                    sb.append("/5");
                    sb.append("\n");
                } else if (!includeUrgency && includeUrgencyDescription) {
                    sb.append(String.format(res.getString(R.string.share_urgency), res.getStringArray(R.array.poop_urgency_description)[le.getUrgency()]));
                    sb.append("\n");
                }


                //DO ACCIDENT & EVACUATION COMPLETENESS
                boolean includeAccident = false;
                boolean includeCompleteness = false;

                if ((!(positionMap.get(13) == null) && (flags[13]) && (values[positionMap.get(13)]))) {
                    includeAccident = true;
                }

                if ((!(positionMap.get(14) == null) && (flags[14]) && (values[positionMap.get(14)]))) {
                    includeCompleteness = true;
                }

                String evacuationCompleteness = "";

                // True gives the "complete" wording. Both false and null give "continuous".
                if (!(le.getEvacuation() == null) && le.getEvacuation() == true) {
                    evacuationCompleteness = res.getString(R.string.value_complete);
                } else {
                    evacuationCompleteness = res.getString(R.string.value_continuous);
                }


                // When both are chosen they share one line, with the accident part first. A
                // missing accident value uses the share_no_accident text instead of formatting
                // "no".
                if (includeAccident && includeCompleteness) {

                    if (!(le.getAccident() == null) && le.getAccident() == true) {
                        sb.append(String.format(res.getString(R.string.share_accident), yes));
                        sb.append(", " + String.format(res.getString(R.string.share_evacucation_completeness), evacuationCompleteness));
                    } else {
                        sb.append(res.getString(R.string.share_no_accident));
                        sb.append(", " + String.format(res.getString(R.string.share_evacucation_completeness), evacuationCompleteness));
                    }
                    sb.append("\n");

                } else if (includeAccident && !includeCompleteness) {

                    if (!(le.getAccident() == null) && le.getAccident() == true) {
                        sb.append(String.format(res.getString(R.string.share_accident), yes));
                    } else {
                        sb.append(res.getString(R.string.share_no_accident));
                    }
                    sb.append("\n");

                } else if (!includeAccident && includeCompleteness) {

                    sb.append(String.format(res.getString(R.string.share_evacucation_completeness), evacuationCompleteness));
                    sb.append("\n");

                }

                //DO PAIN
                boolean includePain = false;
                boolean includePainDetail = false;

                if ((!(positionMap.get(15) == null) && (flags[15]) && (values[positionMap.get(15)]))) {
                    includePain = true;
                }

                if ((!(positionMap.get(16) == null) && (flags[16]) && (values[positionMap.get(16)]))) {
                    includePainDetail = true;
                }


                // This works like urgency, but on a "/10" scale, and the pain level indexes
                // poop_pain_details.
                if (includePain && includePainDetail) {
                    sb.append(String.format(res.getString(R.string.share_pain_level), le.getPain()));
                    sb.append("/10");
                    sb.append(" (" + res.getStringArray(R.array.poop_pain_details)[le.getPain()] + ")");
                    sb.append("\n");
                } else if (includePain && !includePainDetail) {
                    sb.append(String.format(res.getString(R.string.share_pain_level), le.getPain()));
                    sb.append("/10");
                    sb.append("\n");
                } else if (!includePain && includePainDetail) {
                    sb.append(String.format(res.getString(R.string.share_pain_level), res.getStringArray(R.array.poop_pain_details)[le.getPain()]));
                    sb.append("\n");
                }


                //DO PRIOR & MEDICATION
                boolean includePriorDiscomfort = false;
                boolean includeMedication = false;

                if ((!(positionMap.get(17) == null) && (flags[17]) && (values[positionMap.get(17)]))) {
                    includePriorDiscomfort = true;
                }

                if ((!(positionMap.get(18) == null) && (flags[18]) && (values[positionMap.get(18)]))) {
                    includeMedication = true;
                }


                // Prior discomfort and medication fall back to the "none" wording, not "no", when
                // false or null.
                String hasPriorDiscomfort = none;
                if (!(le.getPriorDiscomfort() == null) && le.getPriorDiscomfort() == true) {
                    hasPriorDiscomfort = yes;
                }

                String hasMedication = none;
                if (!(le.getMedication() == null) && le.getMedication() == true) {
                    hasMedication = yes;
                }

                if (includePriorDiscomfort && includeMedication) {
                    sb.append(String.format(res.getString(R.string.share_prior_discomfort), hasPriorDiscomfort));
                    sb.append(", " + String.format(res.getString(R.string.share_medication), hasMedication));
                    sb.append("\n");
                } else if (includePriorDiscomfort && !includeMedication) {
                    sb.append(String.format(res.getString(R.string.share_prior_discomfort), hasPriorDiscomfort));
                    sb.append("\n");
                } else if (!includePriorDiscomfort && includeMedication) {
                    sb.append(String.format(res.getString(R.string.share_medication), hasMedication));
                    sb.append("\n");
                }


                //DO HN&F
                boolean includeHeadache = false;
                boolean includeNausea = false;
                boolean includeFever = false;

                if ((!(positionMap.get(19) == null) && (flags[19]) && (values[positionMap.get(19)]))) {
                    includeHeadache = true;
                }

                if ((!(positionMap.get(20) == null) && (flags[20]) && (values[positionMap.get(20)]))) {
                    includeNausea = true;
                }

                if ((!(positionMap.get(21) == null) && (flags[21]) && (values[positionMap.get(21)]))) {
                    includeFever = true;
                }


                String hasHeadache = no;
                if (!(le.getHeadache() == null) && le.getHeadache() == true) {
                    hasHeadache = yes;
                }

                String hasNausea = no;
                if (!(le.getNausea() == null) && le.getNausea() == true) {
                    hasNausea = yes;
                }

                String hasFever = no;
                if (!(le.getFever() == null) && le.getFever() == true) {
                    hasFever = yes;
                }


                // Each chosen symptom among headache, nausea and fever goes on one line in that
                // order, separated by ", ". All seven non-empty combinations have a branch, and if
                // none is chosen no line is added.
                if (includeHeadache && !includeNausea && !includeFever) {
                    sb.append(String.format(res.getString(R.string.share_headache), hasHeadache));
                    sb.append("\n");
                } else if (includeHeadache && includeNausea && !includeFever) {
                    sb.append(String.format(res.getString(R.string.share_headache), hasHeadache));
                    sb.append(", " + String.format(res.getString(R.string.share_nausea), hasNausea));
                    sb.append("\n");
                } else if (includeHeadache && includeNausea && includeFever) {
                    sb.append(String.format(res.getString(R.string.share_headache), hasHeadache));
                    sb.append(", " + String.format(res.getString(R.string.share_nausea), hasNausea));
                    sb.append(", " + String.format(res.getString(R.string.share_fever), hasFever));
                    sb.append("\n");
                } else if (includeHeadache && !includeNausea && includeFever) {
                    sb.append(String.format(res.getString(R.string.share_headache), hasHeadache));
                    sb.append(", " + String.format(res.getString(R.string.share_fever), hasFever));
                    sb.append("\n");
                } else if (!includeHeadache && includeNausea && includeFever) {
                    sb.append(String.format(res.getString(R.string.share_nausea), hasNausea));
                    sb.append(", " + String.format(res.getString(R.string.share_fever), hasFever));
                    sb.append("\n");
                } else if (!includeHeadache && !includeNausea && includeFever) {
                    sb.append(String.format(res.getString(R.string.share_fever), hasFever));
                    sb.append("\n");
                } else if (!includeHeadache && includeNausea && !includeFever) {
                    sb.append(String.format(res.getString(R.string.share_nausea), hasNausea));
                    sb.append("\n");
                }


                //DO CRAMPS & BACKACHE
                boolean includeBackache = false;
                boolean includeCramps = false;

                if ((!(positionMap.get(22) == null) && (flags[22]) && (values[positionMap.get(22)]))) {
                    includeBackache = true;
                }

                if ((!(positionMap.get(23) == null) && (flags[23]) && (values[positionMap.get(23)]))) {
                    includeCramps = true;
                }

                String hasBackache = no;
                if (!(le.getBackache() == null) && le.getBackache() == true) {
                    hasBackache = yes;
                }

                String hasCramps = no;
                if (!(le.getCramps() == null) && le.getCramps() == true) {
                    hasCramps = yes;
                }


                if (includeBackache && includeCramps) {
                    sb.append(String.format(res.getString(R.string.share_backache), hasBackache));
                    sb.append(", " + String.format(res.getString(R.string.share_cramps), hasCramps));
                    sb.append("\n");
                } else if (includeBackache && !includeCramps) {
                    sb.append(String.format(res.getString(R.string.share_backache), hasBackache));
                    sb.append("\n");
                } else if (!includeBackache && includeCramps) {
                    sb.append(String.format(res.getString(R.string.share_cramps), hasCramps));
                    sb.append("\n");
                }


                //DO INDIGESTIBLES
                boolean includeCorn = false;

                if ((!(positionMap.get(24) == null) && (flags[24]) && (values[positionMap.get(24)]))) {
                    includeCorn = true;
                }

                String hasCorn = no;
                if (!(le.getCorn() == null) && le.getCorn() == true) {
                    hasCorn = yes;
                }


                if (includeCorn) {
                    sb.append(String.format(res.getString(R.string.share_corn), hasCorn));
                    sb.append("\n");
                }


                result = sb.toString();
                AppLog.verbose("fragment_worker", result);

                //position 25 asks for everything on a single line
                if(!(positionMap.get(25) == null) && values[positionMap.get(25)]) {
                    AppLog.error("fragment_worker", "single lining it! position: " + positionMap.get(25));

                    result = result.replace("\n\n", ", ").replace("\n", ", ");
                    if (result.endsWith(", ")) {
                        AppLog.debug("fragment_worker", "trimming the last two too!");
                        result = result.substring(0, result.length() - 2);
                    }

                    AppLog.verbose("fragment_worker", result);
                }

            }

            return result;
        }

        /**
         * Reads a report file back as text for display. It returns "nofile" for a path shorter
         * than 10 characters and "!fexists" when the file is absent. Every line gets a '\n'
         * appended, so the text ends with a newline even if the file did not. On an IOException
         * the text read so far is returned.
         */
        private String readReportFile(String filename) {
            String result = "";
            AppLog.debug("fragment_worker", "running openReportFile()");

            if(filename.length() < 10) {
                result = "nofile";
            }else {
                File f = new File(filename);
                if (f == null) {
                    result = "fnull";
                } else if (!f.exists()) {
                    result = "!fexists";
                } else {

                    // This will reference one line at a time
                    String line = null;
                    StringBuilder sb = new StringBuilder();

                    try {
                        // FileReader reads text files in the default encoding.
                        FileReader fileReader = new FileReader(f);

                        BufferedReader bufferedReader = new BufferedReader(fileReader);
                        try {
                            while ((line = bufferedReader.readLine()) != null) {
                                sb.append(line);
                                sb.append('\n');

                            }
                        } finally {
                            bufferedReader.close();
                        }

                    } catch (IOException e) {
                        AppLog.error("fragment_worker", e.getMessage());
                    }

                    result = sb.toString();

                }
            }
            return result;

        }

        /**
         * Runs on a worker thread. Cases read the task's fields and the params, and return a
         * TaskResult or null, which onPostExecute passes on unchanged. No callback is touched
         * here, except that publishProgress leads to onProgress on the main thread.
         */
        @Override
        protected TaskResult doInBackground(Integer... params) {
            TaskResult result = null;

            if(database == null) {
                database = PoopLogDatabase.getInstance(getActivity());
            }

            switch (params[0]) {

                case 51: {

                    result = new TaskResult();
                    result.entries = database.getEntriesGroupedByMonth();

                    break;
                }

                case 52: {

                    result = new TaskResult();
                    result.timelineSections = database.getTimelineGroups(false);

                    break;
                }

                case 53: {

                    // The id comes from params[1], which is an int, so only ids that fit in an int
                    // can be asked for this way.
                    long targetId = Long.valueOf(params[1]);
                    result = new TaskResult();
                    result.entry = database.getEntryById(targetId);
                    result.ids = database.getEntryPositionAndCount(targetId);

                    break;
                }

                case 54: {

                    result = new TaskResult();
                    result.entries = database.getDayGroups(startDate);

                    break;
                }

                case 55: {

                    result = new TaskResult();
                    // argument is set only by executeTaskWithFieldArgument. When job 55 is started
                    // through another overload, page 0 is asked for.
                    result.entries = database.getPagedEntries(argument, 1);

                    break;
                }

                case 56: {

                    result = new TaskResult();
                    result.latestEntry = database.getMostRecentEntry();

                    // ids are filled only when a latest entry exists. With an empty log,
                    // latestEntry and ids stay null.
                    if (!(result == null) && !(result.latestEntry == null)) {
                        result.ids = database.getEntryPositionAndCount(result.latestEntry.getId());
                    }

                    break;
                }

                case 57: {

                    result = new TaskResult();
                    result.entryStats = database.getOverviewTotals();

                    break;
                }

                case 58: {

                    AppLog.warn("fragment_worker", "FLAG_ASYNC_DB_GET_NUMBER_OF_ENTRIES");

                    result = new TaskResult();
                    result.labels = database.getMonthYearLabels();

                    break;
                }

                case 59: {

                    long targetId = Long.valueOf(params[1]);

                    //delete the entry's photo file first
                    String photoPath = database.getPhotoPath(targetId);

                    if (!(photoPath == null)) {
                        if (photoPath.length() > 0) {
                            try {
                                // A missing or undeletable photo only skips the log line. The
                                // entry is discarded either way.
                                if (deleteFileIfExists(photoPath)) {
                                    AppLog.debug("fragment_worker", "photo deleted");
                                }

                            } catch (SQLException sql) {
                                AppLog.verbose(sql.getMessage());
                            }
                        }
                    }

                    result = new TaskResult();
                    result.success = database.discardEntry(targetId);

                    //then reload the entry list
                    EntrySnapshot entryMap = database.getEntryMap("ASC");
                    if (entryMap != null && entryMap.entriesById != null) {
                        result.entriesById = entryMap.entriesById;
                        result.total = entryMap.entriesById.size();
                        result.counts = entryMap.sortedIds;
                    }

                    break;
                }

                case 60: {

                    result = new TaskResult();
                    // Needs the share overload. Started any other way, the entry is null, and both
                    // builders return null.
                    result.shareText = buildShareText(entry, entryFlags, entryValues, positionMap);
                    result.fileUri = buildShareUri(entry, entryFlags, entryValues, positionMap);

                    break;
                }

                case 62: {

                    result = new TaskResult();
                    result.stats = database.getDateRangeStats(fromDate, toDate);

                    break;
                }

                case 63: {

                    result = new TaskResult();

                    result.summary = database.generateReport();

                    // The generated report body is saved into the cache folder. message then holds
                    // the cache path or a status such as "blank" or "ioerror", which a later job
                    // 64 or 65 takes as its text.
                    result.message = saveReportFile(result.summary.getBody(), result.summary.getReportType());
                    AppLog.debug("fragment_worker", "FLAG_ASYNC_DB_GENERATE_REPORT: " + result.message);

                    break;
                }

                case 64: {

                    result = new TaskResult();
                    // The text is expected to be a cache path produced by job 63. The returned
                    // public path or status string goes back as the message.
                    result.message = copyReportToPublic(text);

                    AppLog.debug("fragment_worker", "FLAG_ASYNC_DB_COPY_REPORT_CACHE_FILE: " + result.message);

                    break;
                }

                case 65: {

                    //just open it and return it as a string for display
                    result = new TaskResult();

                    result.detail = readReportFile(text);

                    AppLog.debug("fragment_worker", "FLAG_ASYNC_OPEN_REPORT_FILE: ");
                    AppLog.debug("fragment_worker", result.detail);

                    break;
                }

                case 81: {

                    result = new TaskResult();
                    result.chartData = database.getVolumeBarChart(flag);

                    break;
                }
                case 82: {

                    result = new TaskResult();
                    result.chartData = database.getTypeBarChart(flag);

                    break;
                }
                case 83: {

                    result = new TaskResult();
                    result.chartData = database.getTypePieChart(flag);

                    break;
                }
                case 84: {

                    result = new TaskResult();
                    result.chartData = database.getVolumePieChart(flag);

                    break;
                }

                case 85: {

                    result = new TaskResult();

                    // The position and flag from the range constructor are echoed back, so the
                    // caller can match the chart data to the page that asked for it.
                    result.position = position;
                    result.flagged = flag;

                    result.chartData = database.getTypeScatterChartForRange(fromDate, toDate, flag);

                    break;
                }

                case 86: {

                    result = new TaskResult();

                    result.position = position;
                    result.flagged = flag;

                    result.chartData = database.getVolumeScatterChartForRange(fromDate, toDate, flag);

                    break;
                }

                case 87: {

                    result = new TaskResult();
                    result.chartData = database.getTimeOfDayBarChart(flag);

                    break;
                }

                case 161: {

                    result = new TaskResult();
                    result.success = database.resetDatabase();

                    break;
                }

                case 171: {

                    result = new TaskResult();
                    result.message = new BackupExporter(database).exportBackup();
                    // A non-empty string from the exporter counts as success, and the same string
                    // is returned as the message.
                    result.success = result.message.length() > 0;

                    break;
                }

                case 185: {

                    result = new TaskResult();
                    // Listing backup files uses the no-argument BackupManager and does not touch
                    // the database.
                    result.backupFiles = new BackupManager().listBackupFiles();

                    break;
                }

                case 191: {

                    result = new TaskResult();

                    BackupManager manager = new BackupManager(database);
                    // The backup name is echoed so the caller knows which file the per-name counts
                    // refer to.
                    result.message = text;
                    result.countsByName = manager.compareBackupWithDatabase(text);

                    break;
                }

                case 193: {

                    result = new TaskResult();
                    result.importResult = new BackupManager(database).restoreBackup(text);

                    break;
                }

                // Cases 195 and 196 deliver a null result to onPostExecute.
                case 195: {

                    createNoMediaFile();
                    result = null;

                    break;
                }

                case 196: {

                    deleteNoMediaFile();
                    result = null;

                    break;
                }

                case 555: {

                    // Inserts the number of random entries given in params[1] and reports percent
                    // progress after each one. With 4 the steps are 25, 50, 75 and 100; with 3,
                    // integer division gives 33, 66 and 100. A count of 0 gives an empty id array
                    // and no progress, and a negative count throws when the array is created.
                    int insertCount = Integer.valueOf(params[1]);
                    AppLog.warn("fragment_worker", "FLAG_ASYNC_DEBUG_ADD_ENTRIES: " + insertCount);

                    long[] insertedIds = new long[insertCount];
                    for(int i = 0; i < insertCount; i++) {
                        insertedIds[i] = database.createRandomEntry();
                        // publishProgress leads to onProgressUpdate on the main thread, then to
                        // reportProgress, then to the activity's onProgress with this task's id.
                        publishProgress((i + 1) * 100 / insertCount);
                    }

                    result = new TaskResult();
                    result.ids = insertedIds;

                    break;
                }

                case 601: {

                    result = new TaskResult();
                    result.counts = database.getMostFrequentAndRecentTypeAndVolume();

                    break;
                }

                case 602: {

                    result = new TaskResult();

                    result.ids = database.insertEntryWithPosition(text);

                    // The first returned id must be positive for the insert to count as
                    // successful. Zero or a negative value reports failure.
                    if(result.ids[0] <= 0) {
                        result.success = false;
                    }else {
                        result.success = true;
                    }

                    break;
                }

                case 603: {

                    result = new TaskResult();
                    result.success = database.updateEntryFromJson(text);

                    break;
                }

                case 604: {

                    result = new TaskResult();

                    result.entry = database.getEntryAtOffset(this.entryId, params[1]);

                    // ids are filled only when an entry is found at that offset. Otherwise entry
                    // and ids stay null.
                    if (!(result == null) && !(result.entry == null)) {
                        result.ids = database.getEntryPositionAndCount(result.entry.getId());
                    }

                    break;
                }

                case 605: {

                    result = new TaskResult();

                    result.counts = database.getSurroundingIds(params[1], 1);

                    break;
                }

                case 606: {

                    long targetId = Long.valueOf(params[1]);

                    result = new TaskResult();

                    result.entry = database.getEntryById(targetId);
                    result.ids = database.getEntryPositionAndCount(targetId);
                    // An optional third parameter is copied into position and defaults to 0 when
                    // absent.
                    result.position = params.length > 2 ? params[2] : 0;

                    break;
                }

                case 607: {

                    result = new TaskResult();
                    result.counts = database.getEntryIds();

                    break;
                }

                case 608: {

                    result = new TaskResult();

                    // Same snapshot loading as the end of the delete job, without deleting
                    // anything first.
                    EntrySnapshot entryMap = database.getEntryMap("ASC");
                    if (entryMap != null && entryMap.entriesById != null) {
                        result.entriesById = entryMap.entriesById;
                        result.total = entryMap.entriesById.size();
                        result.counts = entryMap.sortedIds;
                    }
                    break;
                }

                case 751: {

                    result = new TaskResult();
                    // params[1] is a raw resource id. Each line of the file becomes one string in
                    // lines.
                    result.lines = readRawLines(params[1], 1);

                    break;
                }

                case 761: {

                    result = new TaskResult();
                    result.lines = readRawLines(params[1], 1);

                    break;
                }

                case 906: {

                    result = new TaskResult();

                    int endpoint = params[1];
                    AppLog.debug("fragment_worker", "FLAG_ASYNC_HTTP_ANALYTICS: endpoint: " + endpoint);

                    // Below Gingerbread the request is not sent, and null is delivered.
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.GINGERBREAD) {
                        result = null;
                        break;
                    }

                    // A 15-second connect timeout, and a synchronous call, which is fine because
                    // this already runs off the main thread.
                    okhttp3.OkHttpClient client = new okhttp3.OkHttpClient.Builder().connectTimeout(15L, TimeUnit.SECONDS).build();

                    try {

                        // A POST with one form field, sent to a path built from the endpoint
                        // number in params[1] and the device's SDK level.
                        okhttp3.FormBody formBody = new okhttp3.FormBody.Builder().add("0", "PoopLog").build();
                        okhttp3.Response response = client.newCall(new okhttp3.Request.Builder()
                                .url("https://www.app-analytics.example/PoopLog/" + endpoint + "/" + String.valueOf(Build.VERSION.SDK_INT) + "/")
                                .post(formBody)
                                .build()).execute();

                        if (response.isSuccessful()) {
                            AppLog.error("fragment_worker", "OK HTTP SUCCESS!");
                            AppLog.error(response.body().string());
                            result.success = true;
                            result = null;
                            break;
                        }

                        AppLog.error("fragment_worker", "OK HTTP FAIL!");
                        result.success = false;

                    } catch (IOException e) {
                        AppLog.error("fragment_worker", "IOException error on 906");
                        AppLog.error("fragment_worker", "OK HTTP FAIL!");
                        result.success = false;
                    }

                    break;
                }

                case 1024: {

                    AppLog.debug("fragment_worker", "FLAG_ASYNC_DB_GET_NUMBER_OF_ENTRIES");

                    result = new TaskResult();
                    // Only the total entry count is filled. The log tag repeats the text used by
                    // job 58.
                    result.total = database.getEntriesCount();

                    break;
                }

                // An unrecognised id delivers null to onPostExecute, and the running flag for that
                // id is still cleared.
                default: {
                    result = null;
                    break;
                }

            }
            return result;
        }

        /**
         * Forwards only the first progress value, with this task's id, and is called on the main
         * thread through onProgressUpdate.
         */
        protected void reportProgress(Integer... progress) {

            if (callbacks != null) {
                callbacks.onProgress(progress[0], taskId);
            }
        }

        /**
         * AsyncTask runs this on the thread that called execute/executeOnExecutor, before any
         * background work. The task is therefore in tasksById by the time the start call returns,
         * so cancelTask can find it. A later task with the same id replaces this entry.
         */
        @Override
        protected void onPreExecute() {
            tasksById.put(taskId, this);
            if (callbacks != null) {
                callbacks.onPreExecute(taskId);
            }
        }

        @Override
        protected void onProgressUpdate(Integer... progress) {
            reportProgress(progress);
        }

        /**
         * Clears the running flag before calling back. That way the activity can start the same id
         * again from inside onPostExecute without the request being ignored.
         */
        protected void deliverResult(TaskResult result) {

            if (callbacks != null) {
                runningTasks.put(taskId, false);
                callbacks.onPostExecute(result, taskId);
                task = null; //dont need it anymore
            }
        }

        @Override
        protected void onPostExecute(TaskResult result) {
            deliverResult(result);
        }

        /**
         * Called instead of onPostExecute once cancel has been requested. The computed result is
         * dropped, and the activity only learns the id.
         */
        @Override
        protected void onCancelled() {
            if (!(callbacks == null)) {
                runningTasks.put(taskId, false);
                callbacks.onCancelled(taskId);
                task = null;
            }
        }


    }

    /**
     * A plain holder. Each job fills only the fields it needs. Strings default to "" and lists and
     * maps to empty ones, so reading them after another job gives empty values. Arrays such as ids
     * and counts, and object fields, stay null unless set.
     */
    public class TaskResult {
        ArrayList<LogRecord> entries;
        ArrayList<BackupEntry> timelineSections;
        PoopLogEntry entry;
        PoopLogEntry latestEntry;
        long[] ids;
        int[] counts;
        /**
         * Set by job 1024 to the entry count, and by jobs 59 and 608 to the size of the loaded
         * entry map.
         */
        long total;
        DateRange stats;
        ReportSummary summary;
        ArrayList<BackupFile> backupFiles;
        Map<Long, PoopLogEntry> entriesById;
        Totals entryStats;
        com.github.mikephil.charting.data.ChartData<?> chartData;
        boolean success;
        boolean flagged;
        int position;
        int importResult;
        Uri fileUri;
        /**
         * Carries a file path or status string for report and backup jobs, or the backup name for
         * job 191.
         */
        String message = "";
        String detail = "";
        String[] names = new String[10];
        Map<String, Integer> countsByName = new HashMap<>();
        List<String> labels = new ArrayList<>();
        ArrayList<String> lines = new ArrayList<>();
        String shareText = "";
        boolean done = false;
    }

}
