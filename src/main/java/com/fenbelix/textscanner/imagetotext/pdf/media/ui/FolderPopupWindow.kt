/*
 * Popup whose content is a ListView, set up white, full width and focusable; the owner calls
 * setData, setListener and setAnchor, then shows it as a drop-down, and getFolder and isEmpty read
 * the same folder list the rows were built from.
 */
package com.fenbelix.textscanner.imagetotext.pdf.media.ui

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.View
import android.view.ViewGroup
import android.widget.ListView
import android.widget.PopupWindow
import android.widget.SimpleAdapter
import com.fenbelix.textscanner.imagetotext.pdf.R
import unnamed.MediaFolder

/** The folder drop-down: one row per folder with its image count; picking a row tells the listener. */
class FolderPopupWindow(private val context: Context?) : PopupWindow(context) {
    /**
     * Adds nothing to FolderSelectListener; it is the type setListener accepts.
     */
    interface FolderPopupListener : FolderSelectListener

    private val listView = ListView(context)
    private var folders: List<MediaFolder> = emptyList()
    private var anchor: View? = null
    private var listener: FolderPopupListener? = null

    val isEmpty: Boolean
        get() = folders.isEmpty()

    init {
        contentView = listView
        width = ViewGroup.LayoutParams.MATCH_PARENT
        height = ViewGroup.LayoutParams.WRAP_CONTENT
        isFocusable = true
        setBackgroundDrawable(ColorDrawable(Color.WHITE))
        listView.setOnItemClickListener { _, _, position, _ ->
            val folder = folders[position]
            // The row position indexes folders directly, since the rows are built from that list
            // in order; a folder whose items are null is reported with an empty list.
            listener?.onFolderSelected(position, folder.id, folder.name, folder.items ?: emptyList())
        }
    }

    fun setAnchor(anchor: View) {
        this.anchor = anchor
    }

    fun setListener(listener: FolderPopupListener) {
        this.listener = listener
    }

    fun setData(folders: List<MediaFolder>) {
        this.folders = folders
        // SimpleAdapter copies each map's name and count into tv_folder_name and tv_folder_count
        // of an item_folder row.
        listView.adapter = SimpleAdapter(context, folders.map { mapOf("name" to it.name, "count" to it.count) },
            R.layout.item_folder, arrayOf("name", "count"), intArrayOf(R.id.tv_folder_name, R.id.tv_folder_count))
    }

    fun getFolder(position: Int): MediaFolder? = folders.getOrNull(position)

    /** The list is as wide as the anchor set by [setAnchor]. */
    override fun showAsDropDown(view: View?) {
        // Without an anchor the width stays as it was, MATCH_PARENT at first; the anchor's width
        // is read at each show.
        anchor?.let { width = it.width }
        super.showAsDropDown(view)
    }
}
