package com.telvatro.radiolite.player;

import android.content.Context;
import android.os.Environment;

import com.telvatro.radiolite.models.RadioRecord;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Where podcast caches, downloaded episodes and recordings live: under the app's external files
 * folder, or its internal one when there is none.
 */
public class CacheUtil {
    private static final String FOLDER_PODCAST_CACHE = "podcast_cache";
    private static final String FOLDER_PODCASTS = "podcasts";
    private static final String FOLDER_RECORDS = "records";

    private CacheUtil() {
    }

    public static boolean isExternalStorageWritable() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    /**
     * The stream cache folder of one podcast episode.
     */
    public static File getFileToCachePodcast(Context context, String code) {
        return new File(getFolder(context, FOLDER_PODCAST_CACHE), code);
    }

    /**
     * The file a downloaded episode is kept in; it exists only once the download has completed.
     */
    public static File getDownloadedPodcastFile(Context context, String code) {
        return new File(getFolder(context, FOLDER_PODCASTS), code);
    }

    public static void deletePodcastFile(Context context, String code) {
        getDownloadedPodcastFile(context, code).delete();
    }

    public static File getFileToRecordRadio(Context context, String name) {
        return new File(getFolder(context, FOLDER_RECORDS), name);
    }

    /**
     * The recordings, newest first.
     */
    public static List<RadioRecord> getAllRecordedFile(Context context) {
        File[] files = getFolder(context, FOLDER_RECORDS).listFiles(File::isFile);
        List<RadioRecord> records = new ArrayList<>();
        if (files == null) {
            return records;
        }
        Arrays.sort(files, (a, b) -> Long.compare(b.lastModified(), a.lastModified()));
        for (File file : files) {
            records.add(new RadioRecord(file));
        }
        return records;
    }

    public static boolean deleteRecordedRadioFile(File file) {
        return file.delete();
    }

    private static File getFolder(Context context, String name) {
        File root = context.getExternalFilesDir(null);
        File folder = new File(root != null ? root : context.getFilesDir(), name);
        folder.mkdirs();
        return folder;
    }
}
