/*
 * Runs MediaRepository against three PNGs in two folders and checks the folder list and paged
 * loads, all newest first. load starts a repository call with a callback that keeps the delivered
 * list and hasMore flag, lets settle pump the background work, then returns what arrived; names
 * reduces a page to its file names.
 */
package unnamed

import android.net.Uri
import com.fenbelix.textscanner.imagetotext.pdf.media.ui.MediaLoadCallback
import mediastore.MediaStoreHost
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import unnamed.GalleryTestSupport.image
import unnamed.GalleryTestSupport.settle
import java.io.File

@RunWith(RobolectricTestRunner::class)
class MediaRepositoryTest {
    @get:Rule
    val tmp = TemporaryFolder()

    private fun <T> load(start: (MediaLoadCallback<T>) -> Unit): Pair<List<T>, Boolean> {
        var result: Pair<List<T>, Boolean>? = null
        start(object : MediaLoadCallback<T> {
            override fun onLoaded(data: MutableList<T>, total: Int, hasMore: Boolean) {
                result = data to hasMore
            }
        })
        settle()
        // Throws NullPointerException when the callback did not fire within settle's rounds, so a
        // silent repository fails the test.
        return result!!
    }

    private fun names(page: Pair<List<MediaItem>, Boolean>) = page.first.map { it.name } to page.second

    @Test
    fun foldersAndPagesComeNewestFirst() {
        // Times of 1000, 2000 and 3000 s give the order c2, s1, c1 across all folders, and c2, c1
        // within Camera.
        image(File(tmp.root, "Camera"), "c1.png", 1000)
        image(File(tmp.root, "Screenshots"), "s1.png", 2000)
        image(File(tmp.root, "Camera"), "c2.png", 3000)
        MediaStoreHost.register(tmp.root)
        val repository = MediaRepository.getInstance(RuntimeEnvironment.getApplication())

        val folders = load { repository.loadFolders(it) }.first
        // The entry with id -1 leads and counts every image (3); the real folders follow with
        // their own counts.
        assertEquals(listOf("-1 All 3", "Camera 2", "Screenshots 1"),
            folders.map { (if (it.id == -1L) "-1 " else "") + "${it.name} ${it.count}" })

        assertEquals(listOf("c2.png", "s1.png") to true, names(load { repository.loadMoreFolderMedia(-1, 1, 2, it) }))
        // Page 2 of size 2 holds only c1 yet still reports more; only the empty page 3 reports
        // false.
        assertEquals(listOf("c1.png") to true, names(load { repository.loadMoreFolderMedia(-1, 2, 2, it) }))
        assertEquals(emptyList<String>() to false, names(load { repository.loadMoreFolderMedia(-1, 3, 2, it) }))
        val camera = load { repository.loadFolderMedia(folders[1].id, 1, it) }.first
        assertEquals(listOf("c2.png", "c1.png"), camera.map { it.name })
        // The path of a loaded item, parsed as a Uri, looks up that same image again.
        assertEquals("c1.png", repository.queryMediaByUri(Uri.parse(camera[1].path))!!.name)
    }
}
