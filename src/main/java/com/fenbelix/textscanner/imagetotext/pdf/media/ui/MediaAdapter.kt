/*
 * Thumbnail adapter: setData swaps the list and redraws every cell, and each bind clears its cell,
 * queues a down-sampled decode on the shared disk executor, then sets the bitmap on the UI thread
 * only if the cell still waits for that path.
 */
package com.fenbelix.textscanner.imagetotext.pdf.media.ui

import android.app.Activity
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.ImageView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.fenbelix.textscanner.imagetotext.pdf.R
import unnamed.AppExecutors
import unnamed.MediaItem

/** The grid's thumbnails, square cells decoded off the main thread. */
class MediaAdapter(private val activity: Activity, private val listener: PreloadListener) :
    RecyclerView.Adapter<MediaAdapter.ViewHolder>() {
    /**
     * onItemClick receives null when the tapped holder no longer has an adapter position.
     */
    interface PreloadListener {
        fun onItemClick(item: MediaItem?)
        fun onReachBottom()
    }

    class ViewHolder(val imageView: ImageView) : RecyclerView.ViewHolder(imageView)

    private var data: MutableList<MediaItem> = ArrayList()

    fun getContentCount(): Int = data.size

    fun setData(data: MutableList<MediaItem>) {
        this.data = data
        notifyDataSetChanged()
    }

    /** The list shown, itself: items added to it are shown after the next notify. */
    fun getData(): MutableList<MediaItem> = data

    fun getItem(position: Int): MediaItem? = data.getOrNull(position)

    override fun getItemCount(): Int = data.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val imageView = LayoutInflater.from(activity).inflate(R.layout.item_media, parent, false) as ImageView
        val spanCount = ((parent as RecyclerView).layoutManager as GridLayoutManager).spanCount
        // Cell height is the grid width split by the column count, e.g. 1080 px across 3 columns
        // gives 360 px; the parent must be a RecyclerView with a GridLayoutManager or the casts
        // throw.
        imageView.layoutParams.height = parent.measuredWidth / spanCount
        val holder = ViewHolder(imageView)
        // The position is read at click time, so a recycled holder reports the item it shows now.
        imageView.setOnClickListener { listener.onItemClick(getItem(holder.adapterPosition)) }
        return holder
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val path = data[position].path
        val size = holder.imageView.layoutParams.height
        holder.imageView.setImageDrawable(null)
        // A decode that finishes after this cell was rebound finds another tag and is dropped, so
        // late bitmaps never land in the wrong cell.
        holder.imageView.tag = path
        AppExecutors.getInstance().diskIO().execute {
            val bitmap = decode(path, size)
            activity.runOnUiThread { if (holder.imageView.tag == path) holder.imageView.setImageBitmap(bitmap) }
        }
    }

    private fun decode(path: String?, size: Int): Bitmap? {
        val uri = Uri.parse(path ?: "")
        val options = BitmapFactory.Options()
        options.inJustDecodeBounds = true
        try {
            activity.contentResolver.openInputStream(uri)?.use { BitmapFactory.decodeStream(it, null, options) }
            // Samples so the shorter side lands near the cell size: 4000x3000 at size 360 gives
            // 3000 / 360 = 8; a failed bounds read or size 0 still yields at least 1.
            options.inSampleSize = maxOf(1, minOf(options.outWidth, options.outHeight) / maxOf(size, 1))
            options.inJustDecodeBounds = false
            return activity.contentResolver.openInputStream(uri)?.use { BitmapFactory.decodeStream(it, null, options) }
        } catch (e: Exception) {
            return null
        }
    }
}
