// Stand-in for MNN Kit's face detector: finds faces with OpenCV's frontal-face Haar cascade from
// Debian's opencv-data. The cascade gives no landmarks, so the 106 key points are spread evenly on
// the ellipse inscribed in each face's rect.
package com.alibaba.android.mnnkit.actor;

import android.content.Context;
import android.graphics.Bitmap;

import com.alibaba.android.mnnkit.entity.FaceDetectionReport;

import org.opencv.android.OpenCVLoader;
import org.opencv.android.Utils;
import org.opencv.core.Mat;
import org.opencv.core.MatOfRect;
import org.opencv.core.Rect;
import org.opencv.core.Size;
import org.opencv.imgproc.Imgproc;
import org.opencv.objdetect.CascadeClassifier;

public class FaceDetector {
    private static final String CASCADE = "/usr/share/opencv4/haarcascades/haarcascade_frontalface_default.xml";
    private static final int KEY_POINTS = 106;
    private final CascadeClassifier classifier;

    private FaceDetector() {
        OpenCVLoader.initDebug();
        classifier = new CascadeClassifier(CASCADE);
    }

    public static FaceDetector createInstance(Context context) {
        return new FaceDetector();
    }

    public FaceDetectionReport[] inference(Bitmap bitmap) {
        Mat rgba = new Mat(), gray = new Mat();
        Utils.bitmapToMat(bitmap, rgba);
        Imgproc.cvtColor(rgba, gray, Imgproc.COLOR_RGBA2GRAY);
        MatOfRect faces = new MatOfRect();
        classifier.detectMultiScale(gray, faces, 1.1, 5, 0, new Size(30, 30), new Size());
        Rect[] rects = faces.toArray();
        FaceDetectionReport[] reports = new FaceDetectionReport[rects.length];
        for (int i = 0; i < rects.length; i++) {
            Rect r = rects[i];
            reports[i] = new FaceDetectionReport();
            reports[i].keyPoints = new float[2 * KEY_POINTS];
            for (int p = 0; p < KEY_POINTS; p++) {
                double angle = 2 * Math.PI * p / KEY_POINTS;
                reports[i].keyPoints[2 * p] = (float) (r.x + r.width * (1 + Math.cos(angle)) / 2);
                reports[i].keyPoints[2 * p + 1] = (float) (r.y + r.height * (1 + Math.sin(angle)) / 2);
            }
        }
        return reports;
    }
}
