/*
 * MediaView that derives its height from the width it is given and ignores the parent's height
 * constraint.
 */
package com.jaltetix.ad.view;

import android.content.Context;
import android.util.AttributeSet;

import com.facebook.ads.MediaView;

public class ScaledFacebookMediaView extends MediaView {
    public ScaledFacebookMediaView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    // Height follows the width at a 1.91:1 aspect ratio
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        // The float result is truncated, so a 1080 px width gives 565 px; a width spec of size 0
        // gives height 0.
        int height = (int) (width / 1.91f);
        // Both sizes go to the superclass as EXACTLY, so any AT_MOST or UNSPECIFIED mode from the
        // parent is dropped.
        super.onMeasure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                        MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
    }
}
