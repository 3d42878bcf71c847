/*
 * Maps a file path's extension to a MIME type through a fixed table of JPEG and PNG entries.
 */
package com.lanlatra.him.utils;

import java.util.HashMap;
import java.util.Locale;

/**
 * MIME type of a media file, taken from its extension.
 */
public class MediaFile {

    public static class MediaFileType {
        public final String mimeType;

        MediaFileType(String mimeType) {
            this.mimeType = mimeType;
        }
    }

    /**
     * Keys are upper case, matching the lookup, which upper-cases the extension.
     */
    private static final HashMap<String, MediaFileType> sFileTypeMap = new HashMap<>();

    static {
        sFileTypeMap.put("JPG", new MediaFileType("image/jpeg"));
        sFileTypeMap.put("JPEG", new MediaFileType("image/jpeg"));
        sFileTypeMap.put("PNG", new MediaFileType("image/png"));
    }

    /**
     * Null when the path has no extension or an unknown one.
     */
    public static MediaFileType getFileType(String path) {
        int lastDot = path.lastIndexOf('.');
        if (lastDot < 0) {
            return null;
        }
        // For example, photo.jpg looks up JPG and gives image/jpeg, while a.tar.gz looks up GZ and
        // gives null; Locale.ROOT keeps the upper-casing the same on every device.
        return sFileTypeMap.get(path.substring(lastDot + 1).toUpperCase(Locale.ROOT));
    }
}
