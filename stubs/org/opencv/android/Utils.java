// Stand-in for OpenCV's Android Utils: copies an ARGB_8888 Bitmap to an RGBA Mat (CV_8UC4) and back.
package org.opencv.android;

import android.graphics.Bitmap;

import org.opencv.core.CvType;
import org.opencv.core.Mat;

public class Utils {
    public static void bitmapToMat(Bitmap bitmap, Mat mat) {
        int width = bitmap.getWidth(), height = bitmap.getHeight();
        int[] pixels = new int[width * height];
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
        byte[] rgba = new byte[pixels.length * 4];
        for (int i = 0; i < pixels.length; i++) {
            for (int c = 0; c < 4; c++) {
                rgba[4 * i + c] = (byte) (pixels[i] >>> SHIFTS[c]);
            }
        }
        mat.create(height, width, CvType.CV_8UC4);
        mat.put(0, 0, rgba);
    }

    public static void matToBitmap(Mat mat, Bitmap bitmap) {
        int width = mat.cols(), height = mat.rows();
        byte[] rgba = new byte[width * height * 4];
        mat.get(0, 0, rgba);
        int[] pixels = new int[width * height];
        for (int i = 0; i < pixels.length; i++) {
            for (int c = 0; c < 4; c++) {
                pixels[i] |= (rgba[4 * i + c] & 0xFF) << SHIFTS[c];
            }
        }
        bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
    }

    // Where R, G, B and A sit in an ARGB int.
    private static final int[] SHIFTS = {16, 8, 0, 24};
}
