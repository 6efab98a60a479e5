/*
 * Checks the per-pixel rules of StyleTransferModel and changeBitmapContrastBrightness on bitmaps
 * of a few pixels, with expected values worked out by hand.
 */
package com.altarel.aiportrait;

import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;
import android.graphics.Color;

import com.altarel.aiportrait.utils.BitmapCustomUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ImageRulesTest {
    private static Bitmap bitmap(int width, int... pixels) {
        return Bitmap.createBitmap(pixels, width, pixels.length / width, Bitmap.Config.ARGB_8888);
    }

    @Test
    public void styleTransferTakesTheStyleChannelMeansAndSpreads() {
        Bitmap content = bitmap(2, Color.rgb(10, 100, 0), Color.rgb(30, 100, 40), Color.rgb(50, 100, 80), Color.rgb(70, 100, 120));
        Bitmap style = bitmap(2, Color.rgb(200, 0, 90), Color.rgb(100, 50, 110));
        Bitmap out = new StyleTransferModel(null).execute(content, style);
        // Red: mean 150 and spread 50 from the style; green has no spread in the content; blue: mean 100, spread 10.
        int[] expectedRed = {83, 128, 172, 217}, expectedBlue = {87, 96, 104, 113};
        // Content red 10, 30, 50, 70 has mean 40 and spread sqrt(500) ≈ 22.36, so 10 maps to 150 +
        // (10 - 40) * 50 / 22.36 ≈ 82.9, which rounds to 83.
        for (int i = 0; i < 4; i++) {
            int pixel = out.getPixel(i % 2, i / 2);
            assertEquals(expectedRed[i], Color.red(pixel));
            assertEquals(25, Color.green(pixel));
            assertEquals(expectedBlue[i], Color.blue(pixel));
        }
    }

    @Test
    public void contrastScalesBrightnessShiftsAndBothClamp() {
        // Alpha 128 is kept: 100 * 1.5 + 20 = 170, 0 gives 20, and 250 gives 395, which clamps to
        // 255. In the second call every channel drops below zero and clamps to 0.
        Bitmap out = BitmapCustomUtils.changeBitmapContrastBrightness(bitmap(1, Color.argb(128, 100, 0, 250)), 1.5f, 20);
        assertEquals(Color.argb(128, 170, 20, 255), out.getPixel(0, 0));
        out = BitmapCustomUtils.changeBitmapContrastBrightness(bitmap(1, Color.rgb(10, 20, 30)), 1f, -30);
        assertEquals(Color.rgb(0, 0, 0), out.getPixel(0, 0));
    }
}
