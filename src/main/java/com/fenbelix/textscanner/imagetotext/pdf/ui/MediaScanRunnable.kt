/*
 * Runnable that passes one media item's path and the given context to MediaScanner.scanFile when
 * it runs.
 */
package com.fenbelix.textscanner.imagetotext.pdf.ui

import android.content.Context
import unnamed.MediaItem
import unnamed.MediaScanner

internal class MediaScanRunnable(private val item: MediaItem, private val context: Context) :
    Runnable {
    override fun run() {
        MediaScanner.scanFile(item.path, context)
    }
}
