/*
 * Copies one file onto another in 8 KB chunks.
 */
package com.lanlatra.him.utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class FileUtils {

    public static void copyFile(String source, String target) {
        // Wraps both paths in File objects and defers to the File version.
        copyFile(new File(source), new File(target));
    }

    /**
     * Copies source over target, creating target's folder. A failure is only printed.
     */
    public static void copyFile(File source, File target) {
        // mkdirs does nothing if the folder already exists, so copying into an existing folder
        // works too.
        target.getParentFile().mkdirs();
        try {
            InputStream in = new FileInputStream(source);
            OutputStream out = new FileOutputStream(target);
            byte[] buffer = new byte[8192];
            int read;
            while ((read = in.read(buffer)) != -1) {
                // Only the bytes read are written, so a short last chunk isn't padded.
                out.write(buffer, 0, read);
            }
            in.close();
            out.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
