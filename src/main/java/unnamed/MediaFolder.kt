package unnamed

/** A bucket of the media store ("All" has id -1), with the list and paging state shown for it. */
class MediaFolder(
    val id: Long,
    val name: String,
    var count: Int = 0,
    var items: MutableList<MediaItem>? = null,
    var page: Int = 1,
    var hasMore: Boolean = true,
)
