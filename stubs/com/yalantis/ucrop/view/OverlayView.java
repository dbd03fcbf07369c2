// Stand-in for uCrop's OverlayView (the library isn't usable here): the crop frame over the image,
// with the outside dimmed; with freestyle crop on, a corner follows the finger.
package com.yalantis.ucrop.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

public class OverlayView extends View {
    private final RectF cropViewRect = new RectF();
    private final Paint framePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path dimmedPath = new Path();
    private boolean freestyleCropEnabled;
    private boolean circleDimmedLayer;
    private boolean showCropFrame = true;
    private boolean showCropGrid = true;
    private int dimmedColor = 0x8c000000;
    private int touchCorner = -1;

    public OverlayView(Context context, AttributeSet attrs) {
        super(context, attrs);
        framePaint.setStyle(Paint.Style.STROKE);
        framePaint.setColor(0xffffffff);
    }

    public boolean isFreestyleCropEnabled() {
        return freestyleCropEnabled;
    }

    public void setFreestyleCropEnabled(boolean freestyleCropEnabled) {
        this.freestyleCropEnabled = freestyleCropEnabled;
    }

    public void setDimmedColor(int dimmedColor) {
        this.dimmedColor = dimmedColor;
    }

    public void setCircleDimmedLayer(boolean circleDimmedLayer) {
        this.circleDimmedLayer = circleDimmedLayer;
    }

    public void setShowCropFrame(boolean showCropFrame) {
        this.showCropFrame = showCropFrame;
    }

    public void setCropFrameColor(int color) {
        framePaint.setColor(color);
    }

    public void setCropFrameStrokeWidth(int width) {
        framePaint.setStrokeWidth(width);
    }

    public void setShowCropGrid(boolean showCropGrid) {
        this.showCropGrid = showCropGrid;
    }

    public RectF getCropViewRect() {
        return cropViewRect;
    }

    public void setCropViewRect(RectF rect) {
        cropViewRect.set(rect);
        invalidate();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // On every size change the frame is reset to the middle 80% of each side, so a rect given
        // earlier to setCropViewRect is lost. uCrop instead fits the frame to its target aspect
        // ratio.
        cropViewRect.set(w * 0.1f, h * 0.1f, w * 0.9f, h * 0.9f);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        dimmedPath.reset();
        if (circleDimmedLayer) {
            dimmedPath.addOval(cropViewRect, Path.Direction.CW);
        } else {
            dimmedPath.addRect(cropViewRect, Path.Direction.CW);
        }
        canvas.save();
        canvas.clipOutPath(dimmedPath);
        canvas.drawColor(dimmedColor);
        canvas.restore();
        RectF r = cropViewRect;
        if (showCropFrame) canvas.drawRect(r.left, r.top, r.right, r.bottom, framePaint);
        if (showCropGrid) {
            // The grid always has two lines each way. In uCrop the row and column counts can be
            // set.
            for (int i = 1; i < 3; i++) {
                float x = r.left + r.width() * i / 3;
                float y = r.top + r.height() * i / 3;
                canvas.drawLine(x, r.top, x, r.bottom, framePaint);
                canvas.drawLine(r.left, y, r.right, y, framePaint);
            }
        }
    }

    /** Freestyle crop: the corner nearest the touch follows the finger. */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // A touch anywhere grabs the nearest corner. There is no distance threshold, and the whole
        // frame can't be moved from inside it. uCrop ignores touches far from the frame and moves
        // the frame when a touch starts inside it.
        if (!freestyleCropEnabled) return false;
        float x = Math.max(0, Math.min(getWidth(), event.getX()));
        float y = Math.max(0, Math.min(getHeight(), event.getY()));
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            float best = Float.MAX_VALUE;
            for (int i = 0; i < 4; i++) {
                float dx = (i % 2 == 0 ? cropViewRect.left : cropViewRect.right) - x;
                float dy = (i < 2 ? cropViewRect.top : cropViewRect.bottom) - y;
                if (dx * dx + dy * dy < best) {
                    best = dx * dx + dy * dy;
                    touchCorner = i;
                }
            }
        } else if (event.getAction() == MotionEvent.ACTION_MOVE && touchCorner >= 0) {
            if (touchCorner % 2 == 0) cropViewRect.left = Math.min(x, cropViewRect.right - 1);
            else cropViewRect.right = Math.max(x, cropViewRect.left + 1);
            if (touchCorner < 2) cropViewRect.top = Math.min(y, cropViewRect.bottom - 1);
            else cropViewRect.bottom = Math.max(y, cropViewRect.top + 1);
            invalidate();
        } else if (event.getAction() == MotionEvent.ACTION_UP) {
            touchCorner = -1;
        }
        return true;
    }
}
