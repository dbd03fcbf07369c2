/*
 * Reports a picked folder: its row position, id, name and image list.
 */
package com.fenbelix.textscanner.imagetotext.pdf.media.ui

import unnamed.MediaItem

interface FolderSelectListener {
    fun onFolderSelected(folderPosition: Int, currentId: Long, folderName: String, items: List<MediaItem>)
}
