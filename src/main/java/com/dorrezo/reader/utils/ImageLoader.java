package com.dorrezo.reader.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.widget.ImageView;

import com.kong.app.book.R;

import java.io.File;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Puts images into ImageViews: from a file (scaled down to the size asked for), from a resource,
 * or from a URL (loaded in the background).
 */
public class ImageLoader {

    private static final Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * Decodes {@code file} at no more than about {@code width} x {@code height} pixels.
     */
    public static void loadFile(File file, ImageView imageView, int width, int height) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(file.getPath(), options);
        int sampleSize = 1;
        while (width > 0 && height > 0
                && options.outWidth / (sampleSize * 2) >= width && options.outHeight / (sampleSize * 2) >= height) {
            sampleSize *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sampleSize;
        imageView.setImageBitmap(BitmapFactory.decodeFile(file.getPath(), options));
    }

    public static void loadResource(Context context, int resId, ImageView imageView) {
        imageView.setImageResource(resId);
    }

    public static void loadUrl(Context context, String url, ImageView imageView) {
        loadUrl(context, url, imageView, 0, 0);
    }

    /**
     * Shows {@code placeholder} (if not 0) while the image at {@code url} loads, and
     * {@code error} (if not 0) when it cannot be loaded. A view that has been given another URL
     * meanwhile keeps the newer one.
     */
    public static void loadUrl(Context context, final String url, final ImageView imageView, int placeholder, final int error) {
        imageView.setTag(R.id.image_url, url);
        if (placeholder != 0) {
            imageView.setImageResource(placeholder);
        }
        if (TextUtils.isEmpty(url)) {
            if (error != 0) {
                imageView.setImageResource(error);
            }
            return;
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                final Bitmap bitmap = download(url);
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (!url.equals(imageView.getTag(R.id.image_url))) {
                            return;
                        }
                        if (bitmap != null) {
                            imageView.setImageBitmap(bitmap);
                        } else if (error != 0) {
                            imageView.setImageResource(error);
                        }
                    }
                });
            }
        }).start();
    }

    private static Bitmap download(String url) {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(10000);
            InputStream in = connection.getInputStream();
            try {
                return BitmapFactory.decodeStream(in);
            } finally {
                in.close();
            }
        } catch (Exception e) {
            Logger.getInstance().log("image not loaded: " + url + " " + e);
            return null;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }
}
