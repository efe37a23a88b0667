package com.dorrezo.reader.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Base64;

/**
 * Resizes bitmaps and decodes images sent as Base64 text.
 */
public class BitmapUtils2 {

    public static Bitmap scaleBitmap(Bitmap bitmap, int width, int height) {
        return Bitmap.createScaledBitmap(bitmap, width, height, true);
    }

    /**
     * @return the image whose bytes {@code base64} holds, or null if they are no image
     */
    public static Bitmap toBitmap(String base64) {
        byte[] bytes = Base64.decode(base64, Base64.DEFAULT);
        return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
    }
}
