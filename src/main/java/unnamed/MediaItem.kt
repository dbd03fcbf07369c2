package unnamed

/** One image of the media store: its content URI (or file path) and display name. */
class MediaItem(val path: String?, val name: String?) {
    companion object {
        @JvmStatic
        fun isContentUri(path: String?): Boolean = path?.startsWith("content://") == true
    }
}
