/*
 * Saves a bitmap as a JPEG in a fixed folder under external storage, naming the file from the
 * current time.
 */
package com.ellaren.cameraeatsfirst.dashboard.camera.utils;

import android.graphics.Bitmap;
import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class ImageSaver {
    // Writes the bitmap as a timestamped JPEG under external storage and returns its path, or null
    // when the file could not be written.
    public static String saveBitmap(Bitmap bitmap) {
        String file_path = Environment.getExternalStorageDirectory() + "/CameraEatsFirst";
        // Names have one-second resolution, so a save at 14:05:09 ends in _14_05_09.jpg, and a
        // second save in that same second overwrites it.
        String sTimeStamp = new SimpleDateFormat("yyyyMMdd_HH_mm_ss", Locale.getDefault()).format(new Date());
        File dest = new File(file_path + "/cef" + sTimeStamp + ".jpg");
        File parent = dest.getParentFile();
        try {
            // mkdirs also returns false when the folder already exists, so only a missing or
            // non-directory path throws.
            if (!parent.mkdirs() && (!parent.exists() || !parent.isDirectory())) {
                throw new IOException("Cannot ensure parent directory for file " + dest);
            }
            FileOutputStream fOut = new FileOutputStream(dest);
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, fOut);
            fOut.flush();
            fOut.close();
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }

        return dest.getPath();
    }
}
