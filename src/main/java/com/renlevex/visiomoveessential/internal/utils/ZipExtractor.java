package com.renlevex.visiomoveessential.internal.utils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * Unpacks a zip archive into a folder, keeping its folder structure.
 */
public class ZipExtractor {

    /**
     * Files already in the folder are overwritten; the stream is closed at the end.
     */
    public static void extract(ZipInputStream zipStream, String folder) throws IOException {
        byte[] buffer = new byte[8192];
        ZipEntry entry;
        while ((entry = zipStream.getNextEntry()) != null) {
            // Entry names keep their folders, and each entry is placed under the target folder.
            File target = new File(folder, entry.getName());
            if (entry.isDirectory()) {
                target.mkdirs();
                continue;
            }
            // Parent folders are made here too, because an archive need not list a folder entry
            // before the files in it.
            target.getParentFile().mkdirs();
            try (OutputStream output = new FileOutputStream(target)) {
                int count;
                // read returns -1 at the end of this entry, not at the end of the archive.
                while ((count = zipStream.read(buffer)) != -1) {
                    output.write(buffer, 0, count);
                }
            }
        }
        zipStream.close();
    }
}
