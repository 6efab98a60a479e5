// Stand-in for the native face swapper, with OpenCV: warps img1's face onto img2 by the affine
// transform that maps pts1 to pts2, inside the convex hull of pts2, into dst. All are Mat addresses.
package com.pixeleyes.faceswap;

import org.opencv.calib3d.Calib3d;
import org.opencv.core.CvType;
import org.opencv.core.Mat;
import org.opencv.core.MatOfInt;
import org.opencv.core.MatOfPoint;
import org.opencv.core.MatOfPoint2f;
import org.opencv.core.Point;
import org.opencv.core.Scalar;
import org.opencv.imgproc.Imgproc;

public class IFaceSwapper {
    public static void deepFake(long img1, long img2, long dst, long pts1, long pts2) {
        Mat source = new Mat(img1), target = new Mat(img2), out = new Mat(dst);
        MatOfPoint2f to = MatOfPoint2f.fromNativeAddr(pts2);
        Mat warped = new Mat();
        Imgproc.warpAffine(source, warped, Calib3d.estimateAffine2D(MatOfPoint2f.fromNativeAddr(pts1), to), target.size());
        MatOfPoint outline = new MatOfPoint(to.toArray());
        MatOfInt hull = new MatOfInt();
        Imgproc.convexHull(outline, hull);
        Point[] points = outline.toArray();
        int[] indices = hull.toArray();
        Point[] polygon = new Point[indices.length];
        for (int i = 0; i < indices.length; i++) {
            polygon[i] = points[indices[i]];
        }
        Mat mask = Mat.zeros(target.size(), CvType.CV_8UC1);
        Imgproc.fillConvexPoly(mask, new MatOfPoint(polygon), new Scalar(255));
        target.copyTo(out);
        warped.copyTo(out, mask);
    }
}
