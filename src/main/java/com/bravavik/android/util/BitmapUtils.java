package com.bravavik.android.util;

import android.graphics.Bitmap;

import java.io.ByteArrayOutputStream;

/** Bitmap encoding for share thumbnails. */
public class BitmapUtils {
    /**
     * The bitmap as JPEG bytes of at most maxBytes: the quality is lowered first, then the picture
     * is halved. Null for a null bitmap.
     */
    public static byte[] compressToJpeg(Bitmap bitmap, int maxBytes) {
        if (bitmap == null) return null;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        Bitmap bmp = bitmap;
        int quality = 100;
        while (true) {
            out.reset();
            bmp.compress(Bitmap.CompressFormat.JPEG, quality, out);
            if (out.size() <= maxBytes || (bmp.getWidth() == 1 && bmp.getHeight() == 1)) {
                return out.toByteArray();
            }
            if (quality > 10) {
                quality -= 10;
            } else {
                bmp = Bitmap.createScaledBitmap(bmp, Math.max(1, bmp.getWidth() / 2), Math.max(1, bmp.getHeight() / 2), true);
            }
        }
    }
}
