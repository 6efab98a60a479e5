// Stand-in for MNN Kit's face detection result: the face's rect and its 106 key points as x,y pairs.
package com.alibaba.android.mnnkit.entity;

import android.graphics.Rect;

public class FaceDetectionReport {
    public Rect rect;
    public float[] keyPoints;
}
