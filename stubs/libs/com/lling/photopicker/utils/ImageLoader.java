/*
 * Stand-in for the PhotoPicker library's ImageLoader (com.lling.photopicker.utils), written for
 * this app from its one call, getInstance().display(path, imageView, width, height): it decodes
 * the file scaled down to about the given size (BitmapFactory inSampleSize) on a small pool of
 * background threads, keeps the results in an LruCache, and sets the bitmap on the main thread
 * only if the ImageView still waits for that picture (its tag), so recycled grid cells never
 * show a wrong picture.
 */
package com.lling.photopicker.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.util.LruCache;
import android.widget.ImageView;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

public class ImageLoader {

    private static ImageLoader sInstance;

    private final LruCache<String, Bitmap> mCache;
    private final ExecutorService mExecutor = Executors.newFixedThreadPool(3, new ThreadFactory() {
        @Override
        public Thread newThread(Runnable runnable) {
            Thread thread = new Thread(runnable, "photopicker-image-loader");
            thread.setDaemon(true);
            return thread;
        }
    });
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());

    private ImageLoader() {
        // An eighth of the heap, counted in KB.
        int cacheSize = (int) (Runtime.getRuntime().maxMemory() / 1024 / 8);
        mCache = new LruCache<String, Bitmap>(cacheSize) {
            @Override
            protected int sizeOf(String key, Bitmap bitmap) {
                return Math.max(1, bitmap.getRowBytes() * bitmap.getHeight() / 1024);
            }
        };
    }

    public static synchronized ImageLoader getInstance() {
        if (sInstance == null) {
            sInstance = new ImageLoader();
        }
        return sInstance;
    }

    /**
     * Shows the picture at path in imageView, decoded at about width x height pixels (a size of
     * 0 or less means no scaling on that side).
     */
    public void display(final String path, final ImageView imageView, final int width, final int height) {
        if (path == null || imageView == null) {
            return;
        }
        final String key = path + "@" + width + "x" + height;
        imageView.setTag(key);
        Bitmap cached = mCache.get(key);
        if (cached != null) {
            imageView.setImageBitmap(cached);
            return;
        }
        imageView.setImageDrawable(null);
        mExecutor.execute(new Runnable() {
            @Override
            public void run() {
                final Bitmap bitmap = decode(path, width, height);
                if (bitmap != null) {
                    mCache.put(key, bitmap);
                }
                mMainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (bitmap != null && key.equals(imageView.getTag())) {
                            imageView.setImageBitmap(bitmap);
                        }
                    }
                });
            }
        });
    }

    private static Bitmap decode(String path, int reqWidth, int reqHeight) {
        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(path, options);
            int sample = 1;
            if (options.outWidth > 0 && options.outHeight > 0) {
                // Largest power of two that keeps both sides at least the requested size.
                while ((reqWidth <= 0 || options.outWidth / (sample * 2) >= reqWidth)
                        && (reqHeight <= 0 || options.outHeight / (sample * 2) >= reqHeight)
                        && (reqWidth > 0 || reqHeight > 0)) {
                    sample *= 2;
                }
            }
            options.inJustDecodeBounds = false;
            options.inSampleSize = sample;
            return BitmapFactory.decodeFile(path, options);
        } catch (OutOfMemoryError e) {
            return null;
        }
    }
}
