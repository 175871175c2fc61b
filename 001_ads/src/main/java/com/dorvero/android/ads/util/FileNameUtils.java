/*
 * Strips the directory and the extension from a path string, treating both slash and backslash as
 * separators so Unix and Windows paths give the same base name.
 */
package com.dorvero.android.ads.util;

import java.io.File;

public final class FileNameUtils
{
    private static final char separator = File.separatorChar;

    private static int lastSeparatorIndex(String filename)
    {
        if (filename == null)
            return -1;
        int lastUnixPos = filename.lastIndexOf('/');
        int lastWindowsPos = filename.lastIndexOf('\\');
        return Math.max(lastUnixPos, lastWindowsPos);
    }

    public static String getBaseName(String filename)
    {
        // For "dir/a.b.txt" the name is "a.b.txt", and cutting at the last dot gives "a.b"; a name
        // with no dot comes back whole, and null gives null.
        String name = filename == null ? null : filename.substring(lastSeparatorIndex(filename) + 1);
        if (name == null)
            return null;
        int extensionIndex = indexOfExtension(name);
        if (extensionIndex == -1)
            return name;
        return name.substring(0, extensionIndex);
    }

    private static int indexOfExtension(String filename)
    {
        if (filename == null)
            return -1;
        int extensionPos = filename.lastIndexOf('.');
        int lastSeparator = lastSeparatorIndex(filename);
        return lastSeparator <= extensionPos ? extensionPos : -1;
    }
}
