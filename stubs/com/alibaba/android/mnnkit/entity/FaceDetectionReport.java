// Stand-in for MNN Kit's face detection result: the face's 106 key points as x,y pairs.
package com.alibaba.android.mnnkit.entity;

public class FaceDetectionReport {
    public float[] keyPoints;
}
