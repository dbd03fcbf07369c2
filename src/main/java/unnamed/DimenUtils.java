/*
 * Converts dp to pixels at the display density, rounded: 10 dp at 2.75 gives 27.5, so 28 px.
 */
package unnamed;

import android.content.Context;

public class DimenUtils {
    private DimenUtils() {
    }

    public static int dpToPx(Context context, float dp) {
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }
}
