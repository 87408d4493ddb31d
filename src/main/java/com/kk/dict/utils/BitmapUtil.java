/*
 * Decodes image files at a reduced size. readBounds reads the dimensions without decoding pixels,
 * a loop picks a power-of-two sample size, and decode loads the pixels. Null is returned for an
 * unreadable file or on out-of-memory. decodeScaled builds on the size-based sampling and then
 * resizes to an exact size.
 */
package com.kk.dict.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

public class BitmapUtil {

    /**
     * 解码成不超过 maxPixels 个像素（按 2 的幂缩小）
     */
    public static Bitmap decodeSampledBitmap(String path, int maxPixels, Bitmap.Config config) {
        BitmapFactory.Options options = readBounds(path);
        if (options == null) {
            return null;
        }
        int sampleSize = 1;
        // For 4000x3000 and maxPixels 2000000, 12M and 3M pixels are too many and 1000x750 fits,
        // so sampleSize becomes 4; the long cast keeps the product from overflowing.
        while ((long) (options.outWidth / sampleSize) * (options.outHeight / sampleSize) > maxPixels) {
            sampleSize *= 2;
        }
        return decode(path, sampleSize, config);
    }

    /**
     * 解码成不小于 reqWidth x reqHeight 的最小的 2 的幂缩小尺寸
     */
    public static Bitmap decodeSampledBitmap(String path, int reqWidth, int reqHeight, Bitmap.Config config) {
        BitmapFactory.Options options = readBounds(path);
        if (options == null) {
            return null;
        }
        int sampleSize = 1;
        // Doubles only while the next step would still meet both requested sides: 4000x3000 asked
        // for 1080x720 stops at 2 (2000x1500), since 1000 is below 1080.
        while (options.outWidth / (sampleSize * 2) >= reqWidth
                && options.outHeight / (sampleSize * 2) >= reqHeight) {
            sampleSize *= 2;
        }
        return decode(path, sampleSize, config);
    }

    /**
     * 解码并缩放到恰好 width x height（用作整屏背景）
     */
    public static Bitmap decodeScaled(String path, int width, int height, Bitmap.Config config) {
        Bitmap sampled = decodeSampledBitmap(path, width, height, config);
        if (sampled == null) {
            return null;
        }
        if (sampled.getWidth() == width && sampled.getHeight() == height) {
            return sampled;
        }
        Bitmap scaled = Bitmap.createScaledBitmap(sampled, width, height, true);
        // createScaledBitmap may hand back the source itself, which must not be recycled.
        if (scaled != sampled) {
            sampled.recycle();
        }
        return scaled;
    }

    private static BitmapFactory.Options readBounds(String path) {
        if (path == null) {
            return null;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        // Bounds of zero or less mean the file could not be read as an image.
        if (options.outWidth <= 0 || options.outHeight <= 0) {
            return null;
        }
        return options;
    }

    private static Bitmap decode(String path, int sampleSize, Bitmap.Config config) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = sampleSize;
        options.inPreferredConfig = config;
        try {
            return BitmapFactory.decodeFile(path, options);
        } catch (OutOfMemoryError e) {
            LogUtils.logError(e.toString());
            return null;
        }
    }
}
