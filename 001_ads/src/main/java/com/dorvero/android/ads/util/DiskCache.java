package com.dorvero.android.ads.util;

import android.util.Log;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileWriter;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Keeps string data as files in one directory and hands back their paths; the map spares repeat
 * lookups a disk check.
 */
public final class DiskCache {
    /**
     * The initial capacity of the map used to store entries.
     */
    private static final int INITIAL_CAPACITY = 32;

    /**
     * The load factor to use to store entries.
     */
    private static final float LOAD_FACTOR = 0.75f;

    /**
     * A mapping of already cached items. Effectively being an in-memory cache of this disk cache.
     */
    private final Map<String, String> entries;

    /**
     * The current size of the disk cache
     */
    private int size = 0;

    /**
     * The directory that stores the cached files.
     */
    private final File cacheDir;

    private DiskCache(File cacheDir, long maxSize) {
        // With access order on, get() reorders the map too, so reads need the synchronized wrapper
        // as much as writes do.
        this.entries = Collections.synchronizedMap(new LinkedHashMap<String, String>(
                INITIAL_CAPACITY, LOAD_FACTOR, true));

        this.cacheDir = cacheDir;
    }

    /**
     * mkdir() makes only the last directory level, so a missing parent yields null; callers must
     * handle null.
     */
    public static DiskCache open(File cacheDir, long maxSize) {
        if (!cacheDir.exists()) {
            cacheDir.mkdir();
        }

        if (cacheDir.isDirectory() && cacheDir.canWrite()) {
            return new DiskCache(cacheDir, 1024 * 1024 * 5);

        }

        return null;
    }

    /**
     * Removes "*" and URL-encodes the key so it stays one file name: "a/b*c" becomes
     * "story_a%2Fbc".
     */
    private static String buildFilePath(File cacheDir, String key) {
        String fileName = "";
        try {

            fileName = key.replace("*", "");
            fileName = cacheDir.getAbsolutePath() + File.separator + "story_"
                    + URLEncoder.encode(fileName, "UTF-8");

        } catch (UnsupportedEncodingException e) {
            Log.e("DiskLruCache", "createFilePath - " + e);
            return null;
        }

        return fileName;
    }

    private static boolean writeFile(String data, String filePath) throws IOException,
            FileNotFoundException {

        BufferedWriter bufferedWriter = null;
        try {
            bufferedWriter = new BufferedWriter(new FileWriter(filePath));
            bufferedWriter.write(data);

        } finally {
            if (bufferedWriter != null) {
                bufferedWriter.close();
            }
        }
        return true;
    }

    /**
     * A key already in the map is not rewritten. The map entry is added only after a successful
     * write, and I/O errors are only logged.
     */
    public final void put(String key, String data) {
        if (entries.get(key) == null) {
            try {
                String filePath = buildFilePath(cacheDir, key);

                // Write out the data to a file
                writeFile(data, filePath);

                entries.put(key, filePath);

                entries.size();

                // This isn't the most efficient way to determine the file size
                // as the file itself probably takes up a full block, but it's
                // close enough for our purposes
                size += new File(filePath).length();

            } catch (FileNotFoundException e) {
                Log.e("DiskLruCache", "Error in put: " + e.getMessage());

            } catch (IOException e) {
                Log.e("DiskLruCache", "Error in put: " + e.getMessage());

            }
        }

        return;
    }

    /**
     * Returns a path, not the data. Disk hits from earlier instances are not added to the map.
     */
    public final String get(String key) {
        // Check the in memory cache
        String filePath = entries.get(key);

        if (filePath != null) {
            Log.d("DiskLruCache", "Disk cache hit");
            return filePath;
        } else {
            // Check for the file on disk
            filePath = buildFilePath(cacheDir, key);

            File file = new File(filePath);
            if (file.exists()) {
                return filePath;
            }
        }
        return null;
    }
}
