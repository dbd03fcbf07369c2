/*
 * Helpers for gallery tests: image writes a small PNG with a chosen modification time, and settle
 * drains the disk executor and the main looper in turns so that asynchronous results arrive before
 * a test asserts.
 */
package unnamed

import android.graphics.Bitmap
import android.os.Looper
import org.robolectric.Shadows.shadowOf
import java.io.File
import java.time.Duration
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit

/** Small PNGs in a folder tree, and a wait for the disk executor and the main looper. */
object GalleryTestSupport {
    @JvmStatic
    fun image(dir: File, name: String, seconds: Long): File {
        dir.mkdirs()
        val file = File(dir, name)
        file.outputStream().use { Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it) }
        // Seconds become milliseconds here, so seconds = 3000 stamps 3,000,000 ms; giving a later
        // image a larger value makes it newer.
        file.setLastModified(seconds * 1000)
        return file
    }

    @JvmStatic
    fun settle() {
        // Each round waits up to 5 s for a no-op posted to the disk executor, then runs the
        // main-looper messages due within 50 ms; eight rounds allow work to pass between the two
        // several times.
        repeat(8) {
            val latch = CountDownLatch(1)
            AppExecutors.getInstance().diskIO().execute { latch.countDown() }
            latch.await(5, TimeUnit.SECONDS)
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
        }
    }
}
