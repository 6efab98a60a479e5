/*
 * Pairs a flat x, y array into points, dropping an odd trailing value, and cuts the first 33 of
 * them out for the face contour.
 */
package com.altarel.aiportrait.utils;

import android.graphics.PointF;

import java.util.Arrays;

public class DeepFakeUtil {
    public static PointF[] convertPoints(float[] xy) {
        PointF[] points = new PointF[xy.length / 2];
        for (int i = 0; i < points.length; i++) {
            points[i] = new PointF(xy[2 * i], xy[2 * i + 1]);
        }
        return points;
    }

    // Points 0..32 of the 106-point layout trace the face contour.
    public static PointF[] getFeaturePoints(PointF[] points) {
        // With fewer than 33 points, copyOfRange pads the result with null to length 33.
        return Arrays.copyOfRange(points, 0, 33);
    }
}
