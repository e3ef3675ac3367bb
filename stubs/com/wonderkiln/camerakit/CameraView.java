// Stand-in for CameraKit's CameraView (com.wonderkiln:camerakit), which isn't served here, and
// there is no device camera on these machines. The "camera" sees the picture file that a run or
// test names with setPictureFile(File); by default the small JPEG next to this file
// (stubs/com/wonderkiln/camerakit/picture.jpg, relative to the working directory). While started
// the view shows that picture as its preview; captureImage delivers it as a CameraKitImage on the
// main thread, after the call returns. The flash mode is kept (0 off, 1 on).
package com.wonderkiln.camerakit;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.FrameLayout;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

public class CameraView extends FrameLayout {

    private static File pictureFile = new File("stubs/com/wonderkiln/camerakit/picture.jpg");

    private int flash;
    private boolean started;
    private Bitmap preview;

    public CameraView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setWillNotDraw(false);
    }

    /** The picture file the camera sees. */
    public static synchronized void setPictureFile(File file) {
        pictureFile = file;
    }

    private static synchronized File getPictureFile() {
        return pictureFile;
    }

    public void start() {
        started = true;
        try {
            byte[] jpeg = Files.readAllBytes(getPictureFile().toPath());
            preview = BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length);
        } catch (IOException e) {
            Log.e("CameraView", "Unable to read the picture " + getPictureFile(), e);
        }
        invalidate();
    }

    public void stop() {
        started = false;
        preview = null;
        invalidate();
    }

    public int getFlash() {
        return flash;
    }

    /**
     * The mode is only stored, so the picture is the same with either value, while the library
     * passes the flash mode to the camera.
     */
    public void setFlash(int flash) {
        this.flash = flash;
    }

    public void captureImage(final CameraKitEventCallback<CameraKitImage> callback) {
        if (!started) {
            return;
        }
        File file = getPictureFile();
        try {
            final CameraKitImage image = new CameraKitImage(Files.readAllBytes(file.toPath()));
            new Handler(Looper.getMainLooper()).post(() -> callback.callback(image));
        } catch (IOException e) {
            Log.e("CameraView", "Unable to read the picture " + file, e);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawColor(Color.BLACK);
        if (started && preview != null) {
            // Centre crop, as a camera preview fills its view.
            float scale = Math.max(getWidth() / (float) preview.getWidth(), getHeight() / (float) preview.getHeight());
            int w = Math.round(getWidth() / scale);
            int h = Math.round(getHeight() / scale);
            int left = (preview.getWidth() - w) / 2;
            int top = (preview.getHeight() - h) / 2;
            canvas.drawBitmap(preview, new Rect(left, top, left + w, top + h), new Rect(0, 0, getWidth(), getHeight()), null);
        }
        super.onDraw(canvas);
    }
}
