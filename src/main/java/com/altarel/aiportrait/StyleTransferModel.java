package com.altarel.aiportrait;

import android.content.Context;
import android.graphics.Bitmap;

import com.altarel.aiportrait.utils.BitmapCustomUtils;

// Colour-statistics style transfer: each RGB channel of the content is shifted and scaled so that its
// mean and standard deviation match the style image's.
public class StyleTransferModel {
    public StyleTransferModel(Context context) {
        // The model is computed from the two images alone and loads nothing.
    }

    public Bitmap execute(Bitmap content, Bitmap style) {
        int width = content.getWidth(), height = content.getHeight();
        int[] pixels = BitmapCustomUtils.getPixels(content);
        double[] from = stats(pixels), to = stats(BitmapCustomUtils.getPixels(style));
        for (int i = 0; i < pixels.length; i++) {
            int pixel = pixels[i] & 0xFF000000;
            for (int c = 0; c < 3; c++) {
                double deviation = (pixels[i] >> 8 * c & 0xFF) - from[c];
                double scale = from[c + 3] == 0 ? 0 : to[c + 3] / from[c + 3];
                pixel |= BitmapCustomUtils.clamp(to[c] + deviation * scale) << 8 * c;
            }
            pixels[i] = pixel;
        }
        return Bitmap.createBitmap(pixels, width, height, Bitmap.Config.ARGB_8888);
    }

    // Means of the channels (blue, green, red) followed by their standard deviations.
    private static double[] stats(int[] pixels) {
        double[] sum = new double[3], squares = new double[3], result = new double[6];
        for (int pixel : pixels) {
            for (int c = 0; c < 3; c++) {
                int value = pixel >> 8 * c & 0xFF;
                sum[c] += value;
                squares[c] += value * value;
            }
        }
        for (int c = 0; c < 3; c++) {
            result[c] = sum[c] / pixels.length;
            result[c + 3] = Math.sqrt(Math.max(0, squares[c] / pixels.length - result[c] * result[c]));
        }
        return result;
    }
}
