/*
 * Fixes the app's file locations in an AIPortrait folder on external storage: the saved portrait,
 * the camera's output file and the generated picture.
 */
package com.altarel.aiportrait.consts;

import android.os.Environment;

import java.io.File;

public class AppConst {
    public static final String MAIN_DIR = Environment.getExternalStorageDirectory() + File.separator + "AIPortrait";
    public static final String DEFAULT_IMAGE_PATH = MAIN_DIR + "/portrait.png";
    public static final String CAMERA_TMP_IMAGE_PATH = MAIN_DIR + "/camera.jpg";
    public static final String TMP_IMAGE_PATH = MAIN_DIR + "/art.png";
    // "assets dir,count": each dir holds 0.png .. count-1.png.
    public static final String[] IMG_MENUS = {"styles/warm,3", "styles/cool,3"};
}
