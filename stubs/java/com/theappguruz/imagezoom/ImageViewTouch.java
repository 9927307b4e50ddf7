package com.theappguruz.imagezoom;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/**
 * Replacement for the zoomable image view: an ImageView that shows a bitmap turned by the given
 * degrees, fitted to the view and centred. A two-finger pinch scales the image about the fingers,
 * between the fitted size and four times it; one finger moves the enlarged image. A reset puts the
 * image back to fit the view, centred.
 */
public class ImageViewTouch extends ImageView {

    private static final float MAX_ZOOM = 4f;

    private final Matrix matrix = new Matrix();
    private final ScaleGestureDetector pinch;
    private float fitScale, lastX, lastY;

    public ImageViewTouch(Context context, AttributeSet attrs) {
        super(context, attrs);
        pinch = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                float scale = scale();
                float target = Math.max(fitScale, Math.min(fitScale * MAX_ZOOM, scale * detector.getScaleFactor()));
                matrix.postScale(target / scale, target / scale, detector.getFocusX(), detector.getFocusY());
                show();
                return true;
            }
        });
    }

    public void setImageBitmapReset(Bitmap bitmap, int rotation, boolean reset) {
        if (bitmap != null && rotation % 360 != 0) {
            Matrix m = new Matrix();
            m.postRotate(rotation);
            bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), m, true);
        }
        if (reset) {
            setImageMatrix(new Matrix());
            setScaleType(ScaleType.FIT_CENTER);
        }
        setImageBitmap(bitmap);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (getDrawable() == null) {
            return false;
        }
        if (getScaleType() != ScaleType.MATRIX) {
            // The first touch since a reset starts from the fitted, centred image.
            matrix.set(getImageMatrix());
            fitScale = scale();
            setScaleType(ScaleType.MATRIX);
            setImageMatrix(matrix);
        }
        pinch.onTouchEvent(event);
        // When a finger of two is lifted, the one left on the screen moves the image on.
        int finger = event.getActionMasked() == MotionEvent.ACTION_POINTER_UP && event.getActionIndex() == 0 ? 1 : 0;
        float x = event.getX(finger), y = event.getY(finger);
        if (event.getActionMasked() == MotionEvent.ACTION_MOVE && event.getPointerCount() == 1 && !pinch.isInProgress()) {
            matrix.postTranslate(x - lastX, y - lastY);
            show();
        }
        lastX = x;
        lastY = y;
        return true;
    }

    private float scale() {
        float[] values = new float[9];
        matrix.getValues(values);
        return values[Matrix.MSCALE_X];
    }

    /** Shows the image through the matrix, covering the view where it is larger and centred where it is not. */
    private void show() {
        RectF image = new RectF(getDrawable().getBounds());
        matrix.mapRect(image);
        matrix.postTranslate(shift(image.left, image.right, getWidth()), shift(image.top, image.bottom, getHeight()));
        setImageMatrix(matrix);
    }

    private static float shift(float start, float end, int size) {
        if (end - start <= size) {
            return (size - start - end) / 2;
        }
        return start > 0 ? -start : end < size ? size - end : 0;
    }
}
