package com.renlevex.visiomoveessential.internal.utils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayDeque;
import java.util.Deque;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * Finds files in a folder tree and reads text from files and zip archives as UTF-8.
 */
public class TextFileReader {

    /**
     * Searches the folder and its subfolders, nearest level first, for a file with that name.
     *
     * @return the file, or null when there is none
     */
    public static File findFile(File folder, String name) {
        return find(folder, name, false);
    }

    /**
     * Like findFile, for a folder with that name.
     */
    public static File findDirectory(File folder, String name) {
        return find(folder, name, true);
    }

    private static File find(File folder, String name, boolean directory) {
        // Breadth-first: a match in a shallower folder wins over one deeper down.
        Deque<File> pending = new ArrayDeque<>();
        pending.add(folder);
        while (!pending.isEmpty()) {
            File[] children = pending.poll().listFiles();
            // listFiles gives null for a file or an unreadable folder; that entry is skipped and
            // is not treated as an error.
            if (children == null) {
                continue;
            }
            for (File child : children) {
                // Every child at this level is checked before any subfolder is queued. Within one
                // level, the listing order decides which match wins.
                if (child.getName().equals(name) && child.isDirectory() == directory) {
                    return child;
                }
            }
            for (File child : children) {
                if (child.isDirectory()) {
                    pending.add(child);
                }
            }
        }
        return null;
    }

    /**
     * Reads the first entry of the archive with that name, at its root or in a folder.
     *
     * @return the entry's text, or null when the archive has no such entry
     */
    public static String readZipEntry(String name, ZipInputStream zipStream) throws IOException {
        ZipEntry entry;
        while ((entry = zipStream.getNextEntry()) != null) {
            // This matches "name" at the root or "dir/name" at any depth, but not "xname": the
            // slash keeps out other names that merely end the same way.
            if (!entry.isDirectory() && (entry.getName().equals(name) || entry.getName().endsWith("/" + name))) {
                // ZipInputStream reads only to the end of the current entry, and the stream is
                // left open.
                return readStream(zipStream);
            }
        }
        return null;
    }

    public static String readFile(String path) throws IOException {
        try (InputStream input = new FileInputStream(path)) {
            return readStream(input);
        }
    }

    static String readStream(InputStream input) throws IOException {
        ByteArrayOutputStream output = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int count;
        while ((count = input.read(buffer)) != -1) {
            output.write(buffer, 0, count);
        }
        // The bytes are gathered first and decoded once, so a multi-byte character split across
        // two buffers still decodes whole.
        return new String(output.toByteArray(), StandardCharsets.UTF_8);
    }
}
