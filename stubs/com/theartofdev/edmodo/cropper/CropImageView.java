// Stand-in for Android-Image-Cropper's CropImageView (com.theartofdev.edmodo:android-image-cropper),
// which isn't served here. It loads the image from a Uri off the main thread, turns it in steps
// of the given degrees, and keeps a crop window: the largest centred rectangle of the set aspect
// ratio (the whole image when none is set). It shows the image fitted to the view with the crop
// window outlined; getCroppedImage cuts that window out of the turned bitmap; resetCropRect
// undoes the turns and restores the window.
package com.theartofdev.edmodo.cropper;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.FrameLayout;

import java.io.IOException;
import java.io.InputStream;

public class CropImageView extends FrameLayout {

    private final Paint borderPaint = new Paint();
    private Bitmap bitmap;
    private int degrees;
    private int aspectRatioX;
    private int aspectRatioY;

    public CropImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setWillNotDraw(false);
        borderPaint.setColor(Color.WHITE);
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setStrokeWidth(3 * getResources().getDisplayMetrics().density);
    }

    public void setAspectRatio(int aspectRatioX, int aspectRatioY) {
        this.aspectRatioX = aspectRatioX;
        this.aspectRatioY = aspectRatioY;
        invalidate();
    }

    public void setImageUriAsync(final Uri uri) {
        new Thread(() -> {
            Bitmap loaded = null;
            try (InputStream in = getContext().getContentResolver().openInputStream(uri)) {
                // The image is decoded at full size and its EXIF orientation is not applied, while
                // the library samples a large image down and turns it by its EXIF orientation.
                loaded = BitmapFactory.decodeStream(in);
            } catch (IOException e) {
                Log.e("CropImageView", "Unable to load " + uri, e);
            }
            final Bitmap image = loaded;
            new Handler(Looper.getMainLooper()).post(() -> {
                bitmap = image;
                degrees = 0;
                invalidate();
            });
        }).start();
    }

    public void rotateImage(int degrees) {
        this.degrees = ((this.degrees + degrees) % 360 + 360) % 360;
        invalidate();
    }

    public void resetCropRect() {
        degrees = 0;
        invalidate();
    }

    public Bitmap getCroppedImage() {
        Bitmap rotated = rotatedBitmap();
        if (rotated == null) {
            return null;
        }
        Rect crop = cropRect(rotated.getWidth(), rotated.getHeight());
        return Bitmap.createBitmap(rotated, crop.left, crop.top, crop.width(), crop.height());
    }

    private Bitmap rotatedBitmap() {
        if (bitmap == null || degrees == 0) {
            return bitmap;
        }
        Matrix matrix = new Matrix();
        matrix.postRotate(degrees);
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }

    /**
     * The window is always this centred one, because the view has no touch handling, while the
     * library lets the user drag and resize its crop window.
     */
    private Rect cropRect(int width, int height) {
        if (aspectRatioX <= 0 || aspectRatioY <= 0) {
            return new Rect(0, 0, width, height);
        }
        int cropWidth = width;
        int cropHeight = Math.round(width * aspectRatioY / (float) aspectRatioX);
        if (cropHeight > height) {
            cropHeight = height;
            cropWidth = Math.round(height * aspectRatioX / (float) aspectRatioY);
        }
        int left = (width - cropWidth) / 2;
        int top = (height - cropHeight) / 2;
        return new Rect(left, top, left + cropWidth, top + cropHeight);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        Bitmap rotated = rotatedBitmap();
        if (rotated == null || getWidth() == 0 || getHeight() == 0) {
            return;
        }
        float scale = Math.min(getWidth() / (float) rotated.getWidth(), getHeight() / (float) rotated.getHeight());
        float left = (getWidth() - rotated.getWidth() * scale) / 2;
        float top = (getHeight() - rotated.getHeight() * scale) / 2;
        canvas.drawBitmap(rotated, null, new RectF(left, top, left + rotated.getWidth() * scale,
                top + rotated.getHeight() * scale), null);
        Rect crop = cropRect(rotated.getWidth(), rotated.getHeight());
        canvas.drawRect(left + crop.left * scale, top + crop.top * scale,
                left + crop.right * scale, top + crop.bottom * scale, borderPaint);
    }
}
