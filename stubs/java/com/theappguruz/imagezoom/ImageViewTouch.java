package com.theappguruz.imagezoom;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * Stand-in for the zoomable image view: an ImageView that shows a bitmap turned by the given
 * degrees. There is no pinch zoom here; a reset puts the image back to fit the view, centred.
 */
public class ImageViewTouch extends ImageView {

    public ImageViewTouch(Context context, AttributeSet attrs) {
        super(context, attrs);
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
}
