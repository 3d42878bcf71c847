/*
 * Routes every image call through toUri, so a local path and a URL both go to the shared
 * ImageLoader instance. getImageCachePath looks up the loader's disk cache using the same URI as
 * the display calls, so a path maps to the same cache key it was loaded under.
 */
package com.lanlatra.him.wrapper;

import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.download.ImageDownloader;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.utils.DiskCacheUtils;

import java.io.File;

/**
 * Universal Image Loader (configured in BaseApplication) for URLs and for local paths, such as a
 * sent picture that is not uploaded yet.
 */
public class MImageLoader {

    public static void displayImage(String uri, ImageView imageView) {
        // Loading, caching and the default options come from the ImageLoader configuration.
        ImageLoader.getInstance().displayImage(toUri(uri), imageView);
    }

    public static void displayImage(String uri, ImageView imageView, ImageLoadingListener listener) {
        ImageLoader.getInstance().displayImage(toUri(uri), imageView, listener);
    }

    /**
     * The disk-cache file of the image, or the given string itself when it is not cached (a local
     * path is then usable as it is).
     */
    public static String getImageCachePath(String uri) {
        // The lookup uses the converted URI, because that string is the cache key the display
        // calls stored it under.
        File file = DiskCacheUtils.findInCache(toUri(uri), ImageLoader.getInstance().getDiskCache());
        return file == null ? uri : file.getAbsolutePath();
    }

    // A plain file path becomes a file:// URI, which is what the loader reads local files from.
    private static String toUri(String uri) {
        return uri != null && uri.startsWith("/") ? ImageDownloader.Scheme.FILE.wrap(uri) : uri;
    }
}
