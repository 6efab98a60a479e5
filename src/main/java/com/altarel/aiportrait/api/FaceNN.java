/*
 * Wraps the face detector: initialize must run before getDetectionReport, because detector is null
 * until then and the call would throw NullPointerException.
 */
package com.altarel.aiportrait.api;

import android.content.Context;
import android.graphics.Bitmap;

import com.alibaba.android.mnnkit.actor.FaceDetector;
import com.alibaba.android.mnnkit.entity.FaceDetectionReport;

public class FaceNN {
    private FaceDetector detector;

    public void initialize(Context context) {
        detector = FaceDetector.createInstance(context);
    }

    // Null or empty when the bitmap shows no face.
    public FaceDetectionReport[] getDetectionReport(Bitmap bitmap) {
        return detector.inference(bitmap);
    }
}
