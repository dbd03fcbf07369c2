/*
 * TextView whose isFocused returns the focusEnabled flag instead of its real focus state. The flag
 * starts true and nothing here sets it false.
 */
package com.jaltetix.ad.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

public class MarqueeTextView extends TextView {
    private boolean focusEnabled = true;

    public MarqueeTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    // Always reports focus so the marquee keeps scrolling
    @Override
    public boolean isFocused() {
        return focusEnabled;
    }
}
