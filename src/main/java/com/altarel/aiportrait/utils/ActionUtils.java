/*
 * Starts the two ways of getting a photo, a picker for any image type and the camera, through
 * startActivityForResult so the answer comes back under the caller's request code.
 */
package com.altarel.aiportrait.utils;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;

import com.altarel.aiportrait.consts.AppConst;

import java.io.File;

public class ActionUtils {
    public static void startImageContentAction(Activity activity, int requestCode) {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("image/*");
        activity.startActivityForResult(intent, requestCode);
    }

    public static void startCamera(Activity activity, int requestCode) {
        File file = new File(AppConst.CAMERA_TMP_IMAGE_PATH);
        // The folder is created before the camera is told to write its picture into a file there.
        file.getParentFile().mkdirs();
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(file));
        activity.startActivityForResult(intent, requestCode);
    }
}
