/*
 * Asks the platform media scanner to index one file path, passing no MIME type and no completion
 * callback, so the call returns without waiting for the scan.
 */
package unnamed

import android.content.Context
import android.media.MediaScannerConnection

object MediaScanner {
    @JvmStatic
    fun scanFile(path: String?, context: Context) {
        MediaScannerConnection.scanFile(context, arrayOf(path), null, null)
    }
}
