/*
 * Grid view whose load-more check stays off until setEnabledLoadMore(true), with reachBottomRow
 * starting at 1; it only checks under a GridLayoutManager.
 */
package com.fenbelix.textscanner.imagetotext.pdf.media.ui

import android.content.Context
import android.util.AttributeSet
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

/** The image grid; tells its listener when the last visible row comes within reachBottomRow rows of the end. */
class MediaRecyclerView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    RecyclerView(context, attrs) {
    private var enabledLoadMore = false
    private var reachBottomRow = 1
    private var preloadListener: MediaAdapter.PreloadListener? = null

    fun setEnabledLoadMore(enabled: Boolean) {
        enabledLoadMore = enabled
    }

    fun setReachBottomRow(rows: Int) {
        reachBottomRow = rows
    }

    fun setOnRecyclerViewPreloadListener(listener: MediaAdapter.PreloadListener) {
        preloadListener = listener
    }

    override fun onScrolled(dx: Int, dy: Int) {
        super.onScrolled(dx, dy)
        val manager = layoutManager as? GridLayoutManager ?: return
        val count = adapter?.itemCount ?: 0
        val last = manager.findLastVisibleItemPosition()
        // Rows are compared, not items: 100 items in 3 columns end at row 33, so last visible item
        // 96 (row 32) fires with reachBottomRow 1 and item 90 (row 30) does not; it fires again on
        // every further scroll near the end.
        if (enabledLoadMore && count > 0 && last >= 0
            && (count - 1) / manager.spanCount - last / manager.spanCount <= reachBottomRow) {
            preloadListener?.onReachBottom()
        }
    }
}
