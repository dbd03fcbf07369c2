/*
 * Tests the image picker grid. MediaStoreHost serves the images made under a temporary folder, the
 * fragment is added to a themed AppCompatActivity, and the grid's MediaAdapter is read after
 * settle(). The cases cover ordering newest first, the folder popup, paging of 30 items, reloads
 * after a media store change notification, the lifetime of the observer thread, the permission
 * request and the intent a tapped image starts.
 */
package com.fenbelix.textscanner.imagetotext.pdf.ui

import android.Manifest
import android.net.Uri
import android.provider.MediaStore
import android.widget.ListView
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.RecyclerView
import com.fenbelix.textscanner.imagetotext.pdf.R
import com.fenbelix.textscanner.imagetotext.pdf.media.ui.MediaAdapter
import com.fenbelix.textscanner.imagetotext.pdf.media.ui.MediaRecyclerView
import mediastore.MediaStoreHost
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import unnamed.GalleryTestSupport.image
import unnamed.GalleryTestSupport.settle
import java.io.File

@RunWith(RobolectricTestRunner::class)
class PictureFragmentTest {
    @get:Rule
    val tmp = TemporaryFolder()
    private lateinit var activity: AppCompatActivity
    private lateinit var fragment: PictureFragment

    private fun start(granted: Boolean) {
        if (granted) {
            // Without this grant the fragment must request permission instead of loading, which
            // permissionIsRequestedWhenMissing checks.
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)
        }
        // Registered after the test made its files, so the store sees the folder's current
        // contents.
        MediaStoreHost.register(tmp.root)
        val controller = Robolectric.buildActivity(AppCompatActivity::class.java)
        // The theme is set before setup creates the activity, so the fragment's views inflate with
        // the app's theme.
        controller.get().setTheme(R.style.AppTheme)
        activity = controller.setup().get()
        fragment = PictureFragment()
        activity.supportFragmentManager.beginTransaction().add(android.R.id.content, fragment).commitNow()
        settle()
    }

    /**
     * Looked up through the fragment's view on each use, so these follow the current view and
     * adapter.
     */
    private val grid get() = fragment.requireView().findViewById<MediaRecyclerView>(R.id.recycler_view)
    private val adapter get() = grid.adapter as MediaAdapter
    private fun shown() = adapter.getData().map { it.name }

    private fun pickFolder(position: Int): List<String> {
        // Tapping the title opens the folder popup, and its ListView is taken from the latest
        // popup window.
        fragment.requireView().findViewById<TextView>(R.id.tv_title).performClick()
        val list = shadowOf(RuntimeEnvironment.getApplication()).latestPopupWindow.contentView as ListView
        // Each row is rendered from the adapter and read as "name count", such as "Camera 2".
        val rows = (0 until list.adapter.count).map { i ->
            val row = list.adapter.getView(i, null, list)
            "${row.findViewById<TextView>(R.id.tv_folder_name).text} ${row.findViewById<TextView>(R.id.tv_folder_count).text}"
        }
        // The rows were read before this click, so the returned list shows the popup as it was
        // opened.
        list.performItemClick(null, position, 0)
        settle()
        return rows
    }

    @Test
    fun gridShowsAllImagesNewestFirstAndSwitchesFolders() {
        // The third argument orders the grid: 3000, 2000 and 1000 put c2, s1 and c1 in that order
        // across both folders.
        image(File(tmp.root, "Camera"), "c1.png", 1000)
        image(File(tmp.root, "Screenshots"), "s1.png", 2000)
        image(File(tmp.root, "Camera"), "c2.png", 3000)
        start(granted = true)
        assertEquals(listOf("c2.png", "s1.png", "c1.png"), shown())
        val all = adapter.getData()

        // The popup lists All first with the total, then each folder with its count; position 2 is
        // Screenshots, which leaves only s1.
        assertEquals(listOf("All 3", "Camera 2", "Screenshots 1"), pickFolder(2))
        assertEquals(listOf("s1.png"), shown())
        pickFolder(0)
        // Going back to All must show the very same list object, so the full list is kept rather
        // than loaded again.
        assertSame(all, adapter.getData())
        assertEquals("All", fragment.requireView().findViewById<TextView>(R.id.tv_title).text)
    }

    @Test
    fun nextPageLoadsAtTheBottom() {
        // 35 images with times 1001 to 1035, of which the first page holds 30.
        for (i in 1..35) image(File(tmp.root, "Camera"), "p$i.png", 1000L + i)
        start(granted = true)
        assertEquals(30, adapter.itemCount)
        var inserted = ""
        // Records the last inserted range, to check that the second page is appended rather than
        // the list replaced.
        adapter.registerAdapterDataObserver(object : RecyclerView.AdapterDataObserver() {
            override fun onItemRangeInserted(start: Int, count: Int) { inserted = "$start+$count" }
        })
        // Scrolling to the last loaded item, 29, brings the next page: the remaining 5 are
        // inserted at 30, and the oldest, p1 at 1001, ends up last at 34.
        grid.scrollToPosition(29)
        settle()
        assertEquals(35, adapter.itemCount)
        assertEquals("30+5", inserted)
        assertEquals("p1.png", adapter.getItem(34)!!.name)
    }

    private fun mediaStoreChanged() {
        // Registering again updates the store with the files as they are now; the change
        // notification on the images Uri is what the fragment's observer reacts to.
        MediaStoreHost.register(tmp.root)
        activity.contentResolver.notifyChange(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, null)
        // The observer runs on its own thread, so real time is given for it to react before the
        // main looper settles.
        Thread.sleep(300)
        settle()
    }

    @Test
    fun mediaStoreChangeReloadsAllImagesInPlaceOfTheList() {
        val c1 = image(File(tmp.root, "Camera"), "c1.png", 1000)
        image(File(tmp.root, "Screenshots"), "s1.png", 2000)
        image(File(tmp.root, "Camera"), "c2.png", 3000)
        start(granted = true)
        // Deleting c1 and notifying must drop it from the list.
        c1.delete()
        mediaStoreChanged()
        assertEquals(listOf("c2.png", "s1.png"), shown())

        // Switching to Screenshots first shows that a change reload returns to All with every
        // image, not the chosen folder.
        pickFolder(2)
        image(File(tmp.root, "Camera"), "c3.png", 4000)
        mediaStoreChanged()
        assertEquals(listOf("c3.png", "c2.png", "s1.png"), shown())
        assertEquals("All", fragment.requireView().findViewById<TextView>(R.id.tv_title).text)
    }

    @Test
    fun theObserverThreadEndsWithTheView() {
        // Threads alive before start are noted, so the one new thread named ContentObserver can be
        // found; single() fails if there are none or several.
        val before = Thread.getAllStackTraces().keys
        start(granted = true)
        val observer = Thread.getAllStackTraces().keys.single { it.name == "ContentObserver" && it !in before }
        // Removing the fragment destroys its view, which must end that thread within five seconds.
        activity.supportFragmentManager.beginTransaction().remove(fragment).commitNow()
        observer.join(5000)
        assertFalse(observer.isAlive)
    }

    @Test
    fun permissionIsRequestedWhenMissing() {
        image(File(tmp.root, "Camera"), "c1.png", 1000)
        start(granted = false)
        val request = shadowOf(activity).lastRequestedPermission
        assertTrue(request.requestedPermissions.contains(Manifest.permission.READ_EXTERNAL_STORAGE))
        // The grid stays empty while permission is missing.
        assertEquals(0, adapter.itemCount)
    }

    @Test
    fun tappingAnImageOpensRecognitionWithItsUri() {
        image(File(tmp.root, "Camera"), "c1.png", 1000)
        start(granted = true)
        // The first grid item is tapped; the started intent must name RecognitionProcessActivity
        // and carry the item's path as a Uri under the InputUri extra key.
        grid.findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        val intent = shadowOf(activity).nextStartedActivity
        assertEquals(RecognitionProcessActivity::class.java.name, intent.component!!.className)
        assertEquals(Uri.parse(adapter.getItem(0)!!.path),
            intent.getParcelableExtra<Uri>("com.fenbelix.textscanner.imagetotext.pdf.InputUri"))
    }
}
