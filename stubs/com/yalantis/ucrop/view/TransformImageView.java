// Stand-in for uCrop's TransformImageView (the library isn't usable here): an ImageView that loads
// and shows an image from a file or content URI and reports the load to its listener.
package com.yalantis.ucrop.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.util.AttributeSet;
import android.widget.ImageView;

import java.io.IOException;
import java.io.InputStream;

public class TransformImageView extends ImageView {
    public interface TransformImageListener {
        void onLoadComplete();

        void onLoadFailure(Exception e);

        void onRotate(float currentAngle);

        void onScale(float currentScale);
    }

    private TransformImageListener transformImageListener;
    private Bitmap viewBitmap;

    public TransformImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setScaleType(ScaleType.FIT_CENTER);
    }

    public void setTransformImageListener(TransformImageListener listener) {
        transformImageListener = listener;
    }

    public Bitmap getViewBitmap() {
        return viewBitmap;
    }

    /** Decodes the image at inputUri and shows it; outputUri is where uCrop would save a crop. */
    public void setImageUri(Uri inputUri, Uri outputUri) throws Exception {
        Bitmap bitmap = null;
        Exception error = null;
        // The image is decoded on the calling thread at full size. uCrop loads it in a background
        // task, scales it down and applies its EXIF rotation. onRotate and onScale are never
        // called here.
        try (InputStream in = getContext().getContentResolver().openInputStream(inputUri)) {
            bitmap = BitmapFactory.decodeStream(in);
        } catch (IOException | RuntimeException e) {
            error = e;
        }
        if (bitmap == null) {
            if (transformImageListener != null) {
                transformImageListener.onLoadFailure(error != null ? error : new IOException("Cannot decode " + inputUri));
            }
            return;
        }
        viewBitmap = bitmap;
        setImageBitmap(bitmap);
        if (transformImageListener != null) transformImageListener.onLoadComplete();
    }
}
