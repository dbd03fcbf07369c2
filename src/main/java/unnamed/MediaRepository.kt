/*
 * Process-wide singleton over the application's content resolver. Every public load hands its
 * query to load, which runs it on the shared disk executor, while queryMediaByUri runs on the
 * caller's thread.
 */
package unnamed

import android.annotation.SuppressLint
import android.content.ContentUris
import android.content.Context
import android.database.Cursor
import android.net.Uri
import android.os.Handler
import android.os.Looper
import android.provider.MediaStore.Images.Media
import com.fenbelix.textscanner.imagetotext.pdf.media.ui.MediaLoadCallback

/**
 * Reads the device's images from the media store, newest first: the folders (buckets) and pages
 * of a folder. Queries run on the disk executor; results are handed over on the main thread.
 */
class MediaRepository private constructor(context: Context) {
    private val resolver = context.contentResolver
    private val mainHandler = Handler(Looper.getMainLooper())

    fun loadFolders(callback: MediaLoadCallback<MediaFolder>) = load(callback) {
        val all = MediaFolder(-1, "All")
        // Insertion order lists buckets by their newest image, since rows arrive newest first:
        // rows from buckets A, B, A give All 3, A 2, B 1, listed All, A, B.
        val buckets = LinkedHashMap<Long, MediaFolder>()
        query(Media.EXTERNAL_CONTENT_URI, arrayOf(Media.BUCKET_ID, Media.BUCKET_DISPLAY_NAME), null, null)?.use {
            while (it.moveToNext()) {
                all.count++
                buckets.getOrPut(it.getLong(0)) { MediaFolder(it.getLong(0), it.getString(1) ?: "") }.count++
            }
        }
        (listOf(all) + buckets.values).toMutableList()
    }

    fun loadFolderMedia(bucketId: Long, page: Int, callback: MediaLoadCallback<MediaItem>) =
        loadMoreFolderMedia(bucketId, page, PAGE_SIZE, callback)

    /** Page [page] (from 1) of [pageSize] items of the bucket, or of all images for id -1. */
    fun loadMoreFolderMedia(bucketId: Long, page: Int, pageSize: Int, callback: MediaLoadCallback<MediaItem>) =
        load(callback) {
            val all = bucketId == -1L
            // Page 3 of 30 skips 60 rows and returns up to 30; id -1 drops the bucket filter so
            // every image is included.
            items(query(Media.EXTERNAL_CONTENT_URI, ITEM_COLUMNS, if (all) null else "${Media.BUCKET_ID}=?",
                if (all) null else arrayOf(bucketId.toString())), (page - 1) * pageSize, pageSize)
        }

    /**
     * The result's path is rebuilt from the row's _ID on the external images URI, not taken from
     * uri.
     */
    fun queryMediaByUri(uri: Uri?): MediaItem? =
        if (uri == null) null else items(query(uri, ITEM_COLUMNS, null, null), 0, 1).firstOrNull()

    /**
     * _ID breaks ties between equal modification times, so the order, and with it each page's
     * offset, stays the same between queries.
     */
    private fun query(uri: Uri, projection: Array<String>, selection: String?, args: Array<String>?): Cursor? =
        resolver.query(uri, projection, selection, args, "${Media.DATE_MODIFIED} DESC, ${Media._ID} DESC")

    private fun items(cursor: Cursor?, offset: Int, limit: Int): MutableList<MediaItem> {
        val items = ArrayList<MediaItem>()
        cursor?.use {
            // An offset past the end fails moveToPosition and gives an empty list, which load
            // reports as having no more; otherwise the loop stops at limit items or the last row.
            if (it.moveToPosition(offset)) do {
                items.add(MediaItem(ContentUris.withAppendedId(Media.EXTERNAL_CONTENT_URI, it.getLong(0)).toString(),
                    it.getString(1)))
            } while (items.size < limit && it.moveToNext())
        }
        return items
    }

    /** The page is empty when the store has nothing past it, which ends the paging. */
    private fun <T> load(callback: MediaLoadCallback<T>, query: () -> MutableList<T>) {
        AppExecutors.getInstance().diskIO().execute {
            val data = query()
            // total is this list's size, not the store's count.
            mainHandler.post { callback.onLoaded(data, data.size, data.isNotEmpty()) }
        }
    }

    companion object {
        private const val PAGE_SIZE = 30
        private val ITEM_COLUMNS = arrayOf(Media._ID, Media.DISPLAY_NAME)

        @SuppressLint("StaticFieldLeak")
        private var instance: MediaRepository? = null

        /**
         * The first call needs a non-null context, or !! throws; later calls ignore the context
         * and return the first instance.
         */
        @JvmStatic
        @Synchronized
        fun getInstance(context: Context?): MediaRepository =
            instance ?: MediaRepository(context!!.applicationContext).also { instance = it }
    }
}
