/*
 * Helpers for Android permissions and storage used by the ads code: asking an activity for missing
 * runtime permissions, building a disk cache in the best available cache directory and storing one
 * entry in it, and reading or writing a single text file in a vmax folder on external storage.
 * Reading and writing that file both first call getStorageState and give up unless external
 * storage is mounted read-write, and openUniversalFile supplies the stream that readUniversalFile
 * drains. The activity passed to verifyPermissions is kept in a static field.
 */
package com.dorvero.android.ads.util;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Environment;
import android.util.Log;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;

public final class StorageHelper {
    /**
     * On API 23 and above these are checked in this order, and only the ones not yet granted are
     * requested.
     */
    private static String[] requiredPermissions = new String[] {
            "android.permission.READ_PHONE_STATE", "android.permission.ACCESS_COARSE_LOCATION",
            "android.permission.ACCESS_FINE_LOCATION", "android.permission.READ_EXTERNAL_STORAGE",
            "android.permission.WRITE_EXTERNAL_STORAGE" };

    private static ArrayList<String> missingPermissions;
    private static Activity activity = null;

    @TargetApi(Build.VERSION_CODES.M)
    public static void verifyPermissions(Activity activity) {
        StorageHelper.activity = activity;
        Log.i("vmax","verifyPermissions ");
        try {
            // Below API 23 permissions are granted at install time, so nothing is checked or
            // requested.
            if ((isRuntimePermissionSupported())) {
                missingPermissions = new ArrayList<String>();
                for (String permission : StorageHelper.requiredPermissions) {
                    // Below runtime permissions every permission counts as granted
                    boolean granted = !isRuntimePermissionSupported()
                            || StorageHelper.activity.checkSelfPermission(permission)
                            == PackageManager.PERMISSION_GRANTED;
                    if (!granted) {
                        missingPermissions.add(permission);
                    }
                }
                if (missingPermissions.size() > 0) {
                    // The system shows one request for all missing permissions, and the result
                    // comes back to the activity with request code 4.
                    StorageHelper.activity.requestPermissions(missingPermissions
                                    .toArray(new String[missingPermissions.size()]),
                            4);
                }
            }
        } catch (Exception e){
            // Any failure while checking or requesting is only logged, so the caller never learns
            // whether the request was made.
            Log.i("vmax","verifyPermissions "+ e);
        }
    }

    public static DiskCache createDiskCache(String data, String key, Context context) {
        DiskCache cache = null;
        try {
            File cacheDir = null;
            String cachePath = "cache";

            // App-specific external storage is preferred; if it is not mounted or
            // getExternalFilesDir returns null, the internal cache directory is used, each with a
            // "cache" subfolder.
            if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())
                    && context.getExternalFilesDir(null) != null) {
                cacheDir = new File(context.getExternalFilesDir(null).getAbsolutePath()
                        + File.separator + cachePath);
            } else {
                cacheDir = new File(context.getCacheDir().getPath() + File.separator + cachePath);
            }

            // Create the disk cache and store the data in it
            cache = DiskCache.open(cacheDir, 1024 * 1024 * 5);
            // DiskCache.open returns null when the folder cannot be made into a writable
            // directory, and then nothing is stored and null is returned.
            if (cache != null) {
                // The new cache's map starts empty, so put always tries to write the data to a
                // file named from the key; write failures are only logged inside put.
                cache.put(key, data);

            }
        } catch (Exception e) {
            // Any exception, such as a null context, gives null rather than a half-built cache.
            return null;
        }
        return cache;

    }

    /**
     * Returns 2 when external storage is mounted read-write, 1 when it is mounted read-only and 0
     * otherwise; callers compare against these raw numbers.
     */
    private static int getStorageState() {
        final int NOT_AVAILABLE = 0;
        final int READ_ONLY = 1;
        final int WRITABLE = 2;

        final String state = Environment.getExternalStorageState();

        if (Environment.MEDIA_MOUNTED.equals(state)) {
            return WRITABLE;

        } else if (Environment.MEDIA_MOUNTED_READ_ONLY.equals(state)) {
            return READ_ONLY;

        }

        return NOT_AVAILABLE;
    }

    public static String readUniversalFile(Context context) {
        String retString = "";

        final int storageState = getStorageState();

        if (storageState == 0 || storageState == 1) {
            return retString;
        }

        try {
            InputStream inputStream = openUniversalFile();

            if (inputStream != null) {
                InputStreamReader inputStreamReader = new InputStreamReader(inputStream);
                BufferedReader bufferedReader = new BufferedReader(inputStreamReader);
                String receiveString = "";
                StringBuilder stringBuilder = new StringBuilder();

                // readLine drops line terminators, so the lines are joined with nothing between
                // them: "a\nb" comes back as "ab".
                while ((receiveString = bufferedReader.readLine()) != null) {
                    stringBuilder.append(receiveString);
                }

                inputStream.close();
                retString = stringBuilder.toString();
            }
        } catch (FileNotFoundException e) {
            Log.e("login activity", "File not found: " + e.toString());
        } catch (IOException e) {
            Log.e("login activity", "Can not read file: " + e.toString());
        }

        return retString;
    }

    public static boolean writeUniversalFile(String str) {
        File fileUniversal;
        FileOutputStream fos = null;
        final int storageState = getStorageState();

        // Writing needs state 2, so unavailable or read-only storage returns false without
        // touching the disk.
        if (storageState == 0 || storageState == 1) {
            return false;
        }

        try {

            String path = "";
            File sdDir = null;
            File dir = null;

            sdDir = Environment.getExternalStorageDirectory();
            if (sdDir != null) {
                path = sdDir.getPath() + "/vmax" + "/";
                dir = new File(path);
                if (!dir.exists()) {
                    dir.mkdirs();
                }

            }

            /*
             * Keep the file at a fixed location with the same name,
             * so every write replaces the previous content.
             */

            fileUniversal = new File(dir.getPath() + "/" + "VmaxUniversal.txt");

            if (!fileUniversal.exists()) {
                fileUniversal.createNewFile();
            }

            fos = new FileOutputStream(fileUniversal);
            // The string is encoded with the platform default charset.
            fos.write(str.getBytes());
            fos.close();
            return true;
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {

            e.printStackTrace();

        } finally {

            // On success the stream was already closed above; this second close covers paths that
            // threw after the stream was opened.
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException e) {
                    e.printStackTrace();

                }
            }

        }
        // Reached only when a write step threw, so false means the content may not be on disk.
        return false;

    }

    private static InputStream openUniversalFile() {
        InputStream inStream = null;
        File path = null;
        String pathStr = "";
        File sdDir = null;

        try {
            sdDir = Environment.getExternalStorageDirectory();
            pathStr = sdDir.getPath() + "/vmax" + "/";
            path = new File(pathStr);

            Log.i("vmax", "path: " + pathStr);
            File file = new File(pathStr + "/" + "VmaxUniversal.txt");
            Log.i("vmax", "path file: " + file.getPath());
            // A missing file throws FileNotFoundException here, which is logged and leads to a
            // null return.
            inStream = new FileInputStream(file);
            return inStream;
        } catch (FileNotFoundException e) {
            Log.i("vmax", "path FileNotFoundException: " + e);
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return inStream;
    }

    private static boolean isRuntimePermissionSupported() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M;
    }

}
