/*
 * Bitmap helpers for reading assets, scaling, turning upright by EXIF, writing PNG files, changing
 * contrast and brightness per pixel and joining four bitmaps into a grid. Read and write errors
 * are logged under TAG and answered with null, the unchanged input or nothing, rather than thrown.
 * The pixel methods, like StyleTransferModel, take an ARGB int array from getPixels and keep each
 * channel in 0..255 with clamp.
 */
package com.altarel.aiportrait.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.util.Log;

import androidx.exifinterface.media.ExifInterface;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class BitmapCustomUtils {
    private static final String TAG = "BitmapCustomUtils";
    // Longest side of a photo after getResizedBitmap(Bitmap).
    private static final int MAX_SIZE = 1024;

    // Null when the asset can't be read.
    public static Bitmap getBitmapFromAsset(Context context, String path) {
        try (InputStream in = context.getAssets().open(path)) {
            return BitmapFactory.decodeStream(in);
        } catch (IOException e) {
            Log.e(TAG, Log.getStackTraceString(e));
            return null;
        }
    }

    public static Bitmap getResizedBitmap(Bitmap bitmap, int width, int height) {
        return Bitmap.createScaledBitmap(bitmap, width, height, true);
    }

    /**
     * Only shrinks, never enlarges: 2048 by 1536 gives scale 0.5 and 1024 by 768, while 800 by 600
     * keeps scale 1 and its size.
     */
    public static Bitmap getResizedBitmap(Bitmap bitmap) {
        float scale = Math.min(1f, (float) MAX_SIZE / Math.max(bitmap.getWidth(), bitmap.getHeight()));
        return getResizedBitmap(bitmap, Math.round(bitmap.getWidth() * scale), Math.round(bitmap.getHeight() * scale));
    }

    // Turns the bitmap upright as the EXIF orientation of the file at path says.
    public static Bitmap checkImageRotation(String path, Bitmap bitmap) {
        try {
            // getRotationDegrees gives 0, 90, 180 or 270, with 0 also for a file without the
            // orientation tag, in which case the same bitmap object is returned.
            int degrees = new ExifInterface(path).getRotationDegrees();
            if (degrees == 0) return bitmap;
            Matrix matrix = new Matrix();
            matrix.postRotate(degrees);
            // For 90 or 270 degrees the new bitmap has width and height swapped.
            return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
        } catch (IOException e) {
            Log.e(TAG, Log.getStackTraceString(e));
            return bitmap;
        }
    }

    public static void saveBitmap(String path, Bitmap bitmap) {
        File file = new File(path);
        // Missing parent folders are made first; when the write fails the method still returns
        // normally after logging.
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (IOException e) {
            Log.e(TAG, Log.getStackTraceString(e));
        }
    }

    // The colour matrix scale = contrast, offset = brightness on R, G and B, as a new bitmap.
    public static Bitmap changeBitmapContrastBrightness(Bitmap bitmap, float contrast, float brightness) {
        int[] pixels = getPixels(bitmap);
        for (int i = 0; i < pixels.length; i++) {
            // Alpha is copied unchanged, and blue (shift 0), green (8) and red (16) each become
            // value * contrast + brightness, rounded and clamped: 200 with contrast 0.5 and
            // brightness 10 gives 110.
            int pixel = pixels[i] & 0xFF000000;
            for (int shift = 0; shift <= 16; shift += 8) {
                pixel |= clamp((pixels[i] >> shift & 0xFF) * contrast + brightness) << shift;
            }
            pixels[i] = pixel;
        }
        return Bitmap.createBitmap(pixels, bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
    }

    // The ARGB pixels, row by row.
    public static int[] getPixels(Bitmap bitmap) {
        int[] pixels = new int[bitmap.getWidth() * bitmap.getHeight()];
        bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
        return pixels;
    }

    /**
     * Rounds half up, then limits to 0..255: -3.2 gives 0, 127.5 gives 128 and 300 gives 255.
     */
    public static int clamp(double value) {
        return (int) Math.max(0, Math.min(255, Math.round(value)));
    }

    // A 2x2 grid, b0 top left, b1 top right, b2 bottom left, b3 bottom right, each the size of b0.
    public static Bitmap makeGridBitmaps(Bitmap b0, Bitmap b1, Bitmap b2, Bitmap b3) {
        int width = b0.getWidth(), height = b0.getHeight();
        // Only b0 sets the cell size: a smaller bitmap leaves transparent space in its cell, and a
        // larger one spreads past it, where later drawings or the grid edge cover it.
        Bitmap grid = Bitmap.createBitmap(2 * width, 2 * height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(grid);
        canvas.drawBitmap(b0, 0, 0, null);
        canvas.drawBitmap(b1, width, 0, null);
        canvas.drawBitmap(b2, 0, height, null);
        canvas.drawBitmap(b3, width, height, null);
        return grid;
    }
}
