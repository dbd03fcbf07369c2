/*
 * Checks two ad views under Robolectric: the interstitial alert's countdown and self-dismissal on
 * the main looper's clock, and the measured size of the scaled media view together with the focus
 * reported by MarqueeTextView.
 */
package com.jaltetix.ad.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.jaltetix.ad.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class AdViewsTest {

    @Test
    public void alertCountsDownThenTellsTheDismissListener() {
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        boolean[] dismissed = new boolean[1];
        // The countdown runs on the main looper, so idleFor drives it: it shows 2, shows 1 after
        // 1000 ms, and by 2500 ms in all the dialog has called the dismiss listener and its
        // fragment has been removed.
        InterAlertDialogFragment.show(activity, dialog -> dismissed[0] = true);
        shadowOf(Looper.getMainLooper()).idle();
        TextView count = activity.findViewById(R.id.tv_count);
        assertEquals("2", count.getText().toString());

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        assertEquals("1", count.getText().toString());
        assertFalse(dismissed[0]);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        assertTrue(dismissed[0]);
        assertTrue(activity.getSupportFragmentManager().getFragments().isEmpty());
    }

    @Test
    public void mediaViewKeepsItsRatioAndMarqueeTextReportsFocus() {
        ScaledFacebookMediaView mediaView = new ScaledFacebookMediaView(RuntimeEnvironment.getApplication(), null);
        // With an exact width of 382 and no height limit, the view measures 382 by 200, keeping a
        // 1.91 to 1 width-to-height ratio.
        mediaView.measure(View.MeasureSpec.makeMeasureSpec(382, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        assertEquals(382, mediaView.getMeasuredWidth());
        assertEquals(200, mediaView.getMeasuredHeight());

        // A freshly built MarqueeTextView reports focus without any focus being requested.
        assertTrue(new MarqueeTextView(RuntimeEnvironment.getApplication(), null).isFocused());
    }
}
