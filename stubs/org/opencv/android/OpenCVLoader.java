// Stand-in for OpenCV's Android loader: loads the native library of OpenCV's desktop build
// (org.openpnp:opencv), once.
package org.opencv.android;

public class OpenCVLoader {
    private static boolean loaded;

    public static synchronized boolean initDebug() {
        if (!loaded) {
            nu.pattern.OpenCV.loadLocally();
            loaded = true;
        }
        return loaded;
    }
}
