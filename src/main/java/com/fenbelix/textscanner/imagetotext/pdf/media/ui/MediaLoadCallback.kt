/*
 * Callback for MediaRepository's loads: the list, its size and whether more pages follow.
 */
package com.fenbelix.textscanner.imagetotext.pdf.media.ui

/** Receives a load's result on the main thread; [hasMore] is false once a page comes back empty. */
interface MediaLoadCallback<T> {
    fun onLoaded(data: MutableList<T>, total: Int, hasMore: Boolean)
}
