// Stand-in for uCrop's GestureCropImageView (the library isn't usable here): crops the shown image
// to the area under the OverlayView's frame.
package com.yalantis.ucrop.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;

import com.yalantis.ucrop.callback.BitmapCropCallback2;

public class GestureCropImageView extends TransformImageView {
    /**
     * These flags are only stored, because this view handles no touch. In uCrop they turn the
     * rotate and scale gestures on or off.
     */
    private boolean rotateEnabled = true;
    private boolean scaleEnabled = true;
    private OverlayView overlayView;

    public GestureCropImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    void setOverlayView(OverlayView overlayView) {
        this.overlayView = overlayView;
    }

    public boolean isRotateEnabled() {
        return rotateEnabled;
    }

    public void setRotateEnabled(boolean rotateEnabled) {
        this.rotateEnabled = rotateEnabled;
    }

    public boolean isScaleEnabled() {
        return scaleEnabled;
    }

    public void setScaleEnabled(boolean scaleEnabled) {
        this.scaleEnabled = scaleEnabled;
    }

    /**
     * This does nothing, since this view runs no animations. uCrop stops its pending zoom and
     * wrap-to-bounds animations here.
     */
    public void cancelAllAnimations() {
    }

    /** Maps the frame (overlay coordinates, which are this view's) into the bitmap and cuts it out. */
    public void cropAndSaveImage(BitmapCropCallback2 callback) {
        Bitmap bitmap = getViewBitmap();
        Matrix inverse = new Matrix();
        if (bitmap == null || overlayView == null || !getImageMatrix().invert(inverse)) {
            callback.onCropFailure();
            return;
        }
        RectF frame = new RectF(overlayView.getCropViewRect());
        inverse.mapRect(frame);
        Rect area = new Rect();
        frame.round(area);
        if (!area.intersect(0, 0, bitmap.getWidth(), bitmap.getHeight())) {
            callback.onCropFailure();
            return;
        }
        Bitmap cropped = Bitmap.createBitmap(bitmap, area.left, area.top, area.width(), area.height());
        callback.onBitmapCropped(cropped, area.left, area.top, area.width(), area.height());
    }
}
