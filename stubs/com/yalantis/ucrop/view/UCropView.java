// Stand-in for the app's variant of uCrop's UCropView (the library isn't usable here): the image
// with its crop frame, a scanning state, and the recognised image with its lines' boxes drawn over.
package com.yalantis.ucrop.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;

import java.util.ArrayList;
import java.util.List;

public class UCropView extends FrameLayout {
    private final GestureCropImageView cropImageView;
    private final OverlayView overlayView;
    private final ImageView resultView;
    private final ProgressBar progressBar;
    private final List<Rect> boxes = new ArrayList<>();
    private final Paint boxPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public UCropView(Context context, AttributeSet attrs) {
        super(context, attrs);
        boxPaint.setStyle(Paint.Style.STROKE);
        boxPaint.setColor(Color.GREEN);
        cropImageView = new GestureCropImageView(context, null);
        overlayView = new OverlayView(context, null);
        // The overlay is given to the image view only so it can crop. Unlike uCrop's UCropView, a
        // change to the frame does not move or refit the image under it.
        cropImageView.setOverlayView(overlayView);
        resultView = new ImageView(context) {
            @Override
            protected void onDraw(Canvas canvas) {
                super.onDraw(canvas);
                canvas.save();
                canvas.concat(getImageMatrix());
                for (Rect r : boxes) canvas.drawRect(r.left, r.top, r.right, r.bottom, boxPaint);
                canvas.restore();
            }
        };
        resultView.setBackgroundColor(Color.BLACK);
        resultView.setVisibility(GONE);
        progressBar = new ProgressBar(context);
        progressBar.setIndeterminate(true);
        progressBar.setVisibility(GONE);
        addView(cropImageView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        addView(overlayView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        addView(resultView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        addView(progressBar, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
    }

    public GestureCropImageView getCropImageView() {
        return cropImageView;
    }

    public OverlayView getOverlayView() {
        return overlayView;
    }

    /** The scanning state: a spinner over the image until setRecognition or clearRecognition. */
    public void scan() {
        progressBar.setVisibility(VISIBLE);
    }

    /** Shows the recognised bitmap with a box around each found line (boxes in bitmap coordinates). */
    public void setRecognition(Bitmap bitmap, List<Rect> rects) {
        progressBar.setVisibility(GONE);
        boxes.clear();
        boxes.addAll(rects);
        boxPaint.setStrokeWidth(Math.max(2, bitmap.getWidth() / 200f));
        resultView.setImageBitmap(bitmap);
        resultView.setVisibility(VISIBLE);
    }

    public void clearRecognition() {
        progressBar.setVisibility(GONE);
        boxes.clear();
        resultView.setImageDrawable(null);
        resultView.setVisibility(GONE);
    }
}
