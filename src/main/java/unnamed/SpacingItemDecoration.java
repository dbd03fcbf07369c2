/*
 * Gives every item of a spanCount-column grid left and right offsets computed from its column, so
 * every column ends up the same width and every gap between columns is horizontal pixels wide. The
 * column comes from the adapter position, which assumes each item takes one span and items fill
 * rows in order. Vertical gaps go between rows, and with includeEdge also above the first row and
 * below the last.
 */
package unnamed;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/** Even gaps between the items of a grid of spanCount columns, and around it when includeEdge. */
public class SpacingItemDecoration extends RecyclerView.ItemDecoration {
    private final int spanCount;
    private final int horizontal;
    private final int vertical;
    private final boolean includeEdge;

    public SpacingItemDecoration(int spanCount, int horizontal, int vertical, boolean includeEdge) {
        this.spanCount = spanCount;
        this.horizontal = horizontal;
        this.vertical = vertical;
        this.includeEdge = includeEdge;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        int position = parent.getChildAdapterPosition(view);
        int column = position % spanCount;
        if (includeEdge) {
            // With edges, spanCount 3 and horizontal 30: column 0 gets left 30 and right 10,
            // column 1 left 20 and right 20, column 2 left 10 and right 30, so each item loses 40
            // and each inner gap is 10 + 20 = 30, like the outer edges. Integer division can shift
            // a pixel when horizontal is not a multiple of spanCount.
            outRect.left = horizontal - column * horizontal / spanCount;
            outRect.right = (column + 1) * horizontal / spanCount;
            // The first row also gets a top gap and every row a bottom one, so vertical space is
            // equal between and around rows.
            if (position < spanCount) outRect.top = vertical;
            outRect.bottom = vertical;
        } else {
            // Without edges, with the same 3 and 30: column 0 gets 0 and 20, column 1 gets 10 and
            // 10, column 2 gets 20 and 0, so the outer edges stay flush, each item loses 20 and
            // each inner gap is 20 + 10 = 30.
            outRect.left = column * horizontal / spanCount;
            outRect.right = horizontal - (column + 1) * horizontal / spanCount;
            // Only rows after the first get a top gap and no item gets a bottom one, so vertical
            // space appears only between rows.
            if (position >= spanCount) outRect.top = vertical;
        }
    }
}
