/*
 * Shows device images in a three-column grid grouped by folder, and opens the recognition screen
 * for a tapped image. Folder lists and pages come from MediaRepository through callbacks. A
 * folder's first page replaces the adapter's list, and each later page of 30 is appended when the
 * grid reports it has reached the bottom. The title view's tags hold the current folder id, its
 * popup position and its count, while page and hasMore track paging; switching folders caches
 * these on the folder left behind and restores them on return. A ContentObserver on a background
 * HandlerThread reloads the folders when the image store changes; it is registered in
 * onViewCreated and released in onDestroyView.
 */
package com.fenbelix.textscanner.imagetotext.pdf.ui

import android.Manifest
import android.app.ActivityOptions
import android.content.ContentResolver
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.database.ContentObserver
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.os.HandlerThread
import android.provider.MediaStore
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import androidx.databinding.DataBindingUtil
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.GridLayoutManager
import com.microsoft.appcenter.analytics.Analytics
import com.fenbelix.textscanner.imagetotext.pdf.R
import com.fenbelix.textscanner.imagetotext.pdf.media.ui.FolderPopupWindow
import com.fenbelix.textscanner.imagetotext.pdf.media.ui.FolderSelectListener
import com.fenbelix.textscanner.imagetotext.pdf.media.ui.GridSpacingDecoration
import com.fenbelix.textscanner.imagetotext.pdf.media.ui.MediaAdapter
import com.fenbelix.textscanner.imagetotext.pdf.media.ui.MediaLoadCallback
import com.fenbelix.textscanner.imagetotext.pdf.media.ui.FolderPopupWindow.FolderPopupListener
import com.fenbelix.textscanner.imagetotext.pdf.media.ui.MediaAdapter.PreloadListener
import unnamed.DimenUtils
import unnamed.FragmentPicBinding
import unnamed.MediaFolder
import unnamed.MediaItem
import unnamed.MediaRepository
import java.io.File

/**
 * Registers itself for the popup's folder choice, the grid's reach-bottom preload, adapter item
 * taps and clicks on the title and toolbar.
 */
class PictureFragment : Fragment(), FolderSelectListener, PreloadListener, FolderPopupListener,
    View.OnClickListener {
    private lateinit var binding: FragmentPicBinding
    private lateinit var mAdapter: MediaAdapter
    /**
     * Running total of adapter content counts taken at each first-page load and never reset: loads
     * onto lists of 0, 20 and 20 items leave it at 40.
     */
    private var offset: Int = 0
    private lateinit var folderWindow: FolderPopupWindow
    private lateinit var mediaContentObserver: ContentObserver
    /**
     * Its looper runs the media observer's onChange; it is started in onViewCreated and quit in
     * onDestroyView.
     */
    private lateinit var thread: HandlerThread

    /**
     * Fills the popup, makes folder 0 current through the title tags and loads that folder's first
     * page. Null input changes nothing. An empty list stops after setData, with page already reset
     * to 1.
     */
    private fun updateFolders(folders: List<MediaFolder>?) {
        if (folders == null) {
            return
        }
        folderWindow.setData(folders)
        page = 1
        val folder: MediaFolder = folderWindow.getFolder(0) ?: return
        binding.tvTitle.setTag(R.id.view_count_tag, folder.count)
        binding.tvTitle.setTag(R.id.view_index_tag, 0)
        val bucketId: Long = folder.id
        binding.tvTitle.text = folder.name
        binding.tvTitle.setTag(R.id.view_tag, bucketId)
        binding.recyclerView.setEnabledLoadMore(true)
        MediaRepository.getInstance(context).loadFolderMedia(bucketId,
            page,
            object : MediaLoadCallback<MediaItem> {
                override fun onLoaded(data: MutableList<MediaItem>, total: Int, hasMore: Boolean) {
                    // Once the fragment is detached, the callback returns without touching the
                    // adapter or the binding.
                    if (isDetached()) {
                        return
                    }
                    // Set to true whatever the repository reported, so the next reach-bottom asks
                    // for page 2; loadMoreMedia then stores the repository's own flag.
                    this@PictureFragment.hasMore = true
                    // An empty first page that still reports more data moves straight on:
                    // loadMoreMedia raises page from 1 to 2 and requests up to 30 items.
                    if (hasMore && data.size == 0) {
                        onReachBottom()
                        return
                    }
                    val oldCount: Int = mAdapter.getContentCount()
                    val size: Int = data.size
                    offset += oldCount
                    // Paging starts again at page 1, so the new first page replaces the list in
                    // every case: a shorter result (images deleted) as well as one that starts
                    // with other items (images added).
                    if (size >= oldCount) {
                        if (oldCount <= 0 || oldCount >= size || offset == size) {
                            mAdapter.setData(data)
                        } else if (isDuplicateOfFirst(data[0])) {
                            mAdapter.setData(data)
                        } else {
                            mAdapter.setData(data)
                        }
                    } else {
                        mAdapter.setData(data)
                    }
                }
            })
    }

    private fun isDuplicateOfFirst(newFirst: MediaItem?): Boolean {
        val oldFirst: MediaItem? = mAdapter.getItem(0)
        if (oldFirst == null || newFirst == null) {
            return false
        }
        if (oldFirst.path == newFirst.path) {
            return true
        }
        if (isContentUri(newFirst.path) && isContentUri(oldFirst.path) && (!TextUtils.isEmpty(
                newFirst.path) && !TextUtils.isEmpty(oldFirst.path))) {
            val newFileName: String = newFirst.path!!.substring(
                newFirst.path!!.lastIndexOf("/") + 1)
            val oldFileName: String = oldFirst.path!!.substring(
                oldFirst.path!!.lastIndexOf("/") + 1)
            if (newFileName == oldFileName) {
                return true
            }
        }
        return false
    }

    private fun isContentUri(path: String?): Boolean {
        // Null or empty paths are never treated as content URIs.
        return if (!TextUtils.isEmpty(path)) path!!.startsWith("content://") else false
    }

    /**
     * Restores the items, page and hasMore that saveFolderState cached, then scrolls to the top.
     * Returns false when the folder is missing or has no cached items, and the caller then loads
     * page 1.
     */
    private fun selectFolder(position: Int): Boolean {
        // The index tag is set even when false is returned, so the next saveFolderState stores the
        // adapter under this position.
        binding.tvTitle.setTag(R.id.view_index_tag, position)
        val folder: MediaFolder? = folderWindow.getFolder(position)
        if (folder != null && folder.items != null && folder.items!!.size > 0) {
            mAdapter.setData(folder.items!!)
            page = folder.page
            hasMore = folder.hasMore
            binding.recyclerView.smoothScrollToPosition(0)
            return true
        }
        return false
    }

    /**
     * Loads folders only when both storage permissions are held; otherwise it requests them, and
     * the answer comes back to onRequestPermissionsResult with the same code. Without a context it
     * does nothing.
     */
    private fun loadAllImages() {
        if (context != null) {
            // Check permission
            if (ContextCompat.checkSelfPermission(requireContext(),
                    Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED
                && ContextCompat.checkSelfPermission(requireContext(),
                    Manifest.permission.WRITE_EXTERNAL_STORAGE)
                == PackageManager.PERMISSION_GRANTED) {
                // Load Local images
                MediaRepository.getInstance(context).loadFolders(
                    object : MediaLoadCallback<MediaFolder> {
                        override fun onLoaded(
                            data: MutableList<MediaFolder>,
                            total: Int,
                            hasMore: Boolean,
                        ) {
                            if (isDetached()) {
                                return
                            }
                            this@PictureFragment.hasMore = true
                            updateFolders(data)
                        }
                    })
            } else {
                requestPermissions(
                    arrayOf(Manifest.permission.READ_EXTERNAL_STORAGE,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE),
                    permissionRequestCode)
            }
        }
    }

    /**
     * Appends the next page of 30 for the folder id stored in the title's view_tag. It does
     * nothing once hasMore is false. Because page is raised before the request, the first call
     * after a first-page load asks for page 2.
     */
    private fun loadMoreMedia() {
        if (!hasMore) {
            return
        }
        page++
        val bucketId: Long = binding.tvTitle.getTag(R.id.view_tag) as Long
        MediaRepository.getInstance(context)
            .loadMoreFolderMedia(bucketId, page, 30, object : MediaLoadCallback<MediaItem> {
                override fun onLoaded(data: MutableList<MediaItem>, total: Int, hasMore: Boolean) {
                    if (isDetached()) {
                        return
                    }
                    // The repository's flag replaces the forced true, so a final page stops
                    // further requests.
                    this@PictureFragment.hasMore = hasMore
                    // The last page, reported with no more after it, is still appended.
                    if (hasMore || data.size > 0) {
                        val added: Int = data.size
                        if (added > 0) {
                            val positionStart: Int = mAdapter.getContentCount()
                            val oldData: MutableList<MediaItem> = mAdapter.getData()
                            oldData.addAll(data)
                            // The appended rows are notified as inserted after the old content
                            // count, so rows already bound keep their state.
                            mAdapter.notifyItemRangeInserted(positionStart, added)
                        } else {
                            // An empty page while more is reported calls loadMoreMedia again at
                            // once. This repeats until items arrive or hasMore turns false.
                            onReachBottom()
                        }
                        // With fewer than 10 new items, such as 4 filling under two rows of 3,
                        // onScrolled is called with the current offsets so the grid checks its
                        // position again without a user scroll.
                        if (added < 10) {
                            binding.recyclerView.onScrolled(binding.recyclerView.scrollX,
                                binding.recyclerView.scrollY)
                        }
                    }
                }
            })
    }

    /**
     * Caches the adapter's list, page and hasMore on the folder at the stored index, for
     * selectFolder to restore. It needs a folder at that position, since the !! throws otherwise.
     */
    private fun saveFolderState() {
        val previousFolderPosition: Int = binding.tvTitle.getTag(R.id.view_index_tag) as Int
        val previousFolder: MediaFolder = folderWindow.getFolder(previousFolderPosition)!!
        previousFolder.items = mAdapter.getData()
        previousFolder.page = page
        previousFolder.hasMore = hasMore
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray,
    ) {
        // Only grantResults[0] is checked, which is the read permission given the order passed to
        // requestPermissions. A denial leaves the grid empty.
        if (requestCode == permissionRequestCode
            && grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            // Load Local images
            MediaRepository.getInstance(context)
                .loadFolders(object : MediaLoadCallback<MediaFolder> {
                    override fun onLoaded(
                        data: MutableList<MediaFolder>,
                        total: Int,
                        hasMore: Boolean,
                    ) {
                        if (isDetached()) {
                            return
                        }
                        this@PictureFragment.hasMore = true
                        updateFolders(data)
                    }
                })
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        folderWindow = FolderPopupWindow(context)
        folderWindow.setAnchor(binding.toolbar)
        folderWindow.setListener(this@PictureFragment)
        binding.tvTitle.setOnClickListener(this)
        binding.toolbar.setOnClickListener(this)
        binding.tvTitle.text = "All"
        // -1L stands for no folder yet. onFolderSelected and loadMoreMedia read this tag with a
        // cast to Long, so it must stay a Long.
        binding.tvTitle.setTag(R.id.view_tag, -1L)
        val spanCount = 3
        binding.recyclerView.addItemDecoration(GridSpacingDecoration(spanCount,
            DimenUtils.dpToPx(context, 2f),
            false))
        binding.recyclerView.layoutManager = GridLayoutManager(context, spanCount)
        binding.recyclerView.setReachBottomRow(2)
        binding.recyclerView.setOnRecyclerViewPreloadListener(this)
        mAdapter = MediaAdapter(requireActivity(), this@PictureFragment)
        binding.recyclerView.adapter = mAdapter
        // Runs only after mAdapter and folderWindow are assigned, because updateFolders uses both
        // from the load callback.
        loadAllImages()
        binding.settingButton.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                startActivity(Intent(context, SettingActivity::class.java),
                    ActivityOptions.makeSceneTransitionAnimation(requireActivity()).toBundle())
            }
        })
        binding.billingButton.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                BillingActivity.start(requireActivity(), "HomeEntry")
            }
        })

        // Watch the media store for image changes
        thread = HandlerThread("ContentObserver")
        // Started before the looper is read for the observer's Handler; HandlerThread.getLooper
        // returns null for a thread that was never started.
        thread.start()
        mediaContentObserver = object : ContentObserver(Handler(thread.looper)) {
            // Runs on the HandlerThread for changes under the external images URI and its child
            // URIs. The folder list is reloaded on every change, which restarts paging at page 1.
            override fun onChange(selfChange: Boolean, uri: Uri?) {
                val context: Context? = context
                if (context != null) {
                    val mediaItem: MediaItem? =
                        MediaRepository.getInstance(context).queryMediaByUri(uri)
                    if (mediaItem != null) {
                        // The scan is posted to handler, which belongs to the thread that
                        // constructed the fragment, so it runs there and not on the observer
                        // thread.
                        handler.post(MediaScanRunnable(mediaItem, context))
                    }
                }
                // Also reached without a context; loadAllImages then does nothing.
                loadAllImages()
            }
        }
        val resolver: ContentResolver? = context?.contentResolver
        val mediaUri: Uri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI
        if (resolver != null) {
            // Passing true for descendants means changes to single image URIs are reported too.
            resolver.registerContentObserver(mediaUri, true, mediaContentObserver)
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View? {
        // Attaching the view to container is left to the fragment manager; the binding has to
        // exist before onViewCreated uses it.
        binding =
            DataBindingUtil.inflate<FragmentPicBinding>(inflater, R.layout.fragment_pic, container,
                false)
        return binding.root
    }

    /**
     * Input is a content URI when the path is one and a file URI otherwise. The analytics event is
     * sent even without a context.
     */
    override fun onItemClick(item: MediaItem?) {
        context?.let {
            val intent: Intent = Intent(context, RecognitionProcessActivity::class.java)
            if (MediaItem.isContentUri(item?.path)) {
                intent.putExtra("com.fenbelix.textscanner.imagetotext.pdf.InputUri", Uri.parse(item?.path))
            } else {
                intent.putExtra("com.fenbelix.textscanner.imagetotext.pdf.InputUri",
                    Uri.fromFile(File(item?.path)))
            }
            // The output is a bare file name, the item's name with out appended, so photo.jpg
            // becomes photo.jpgout.
            intent.putExtra("com.fenbelix.textscanner.imagetotext.pdf.OutputUri",
                Uri.fromFile(File("${item?.name}out")))
            startActivity(intent)
        }
        Analytics.trackEvent("OCR_Source", mapOf("attr" to "Album"))
    }

    /**
     * The old id is read from the tag before the new one is written at the end. When the two
     * differ, the old folder is saved first, then the new one is restored from its cache or loaded
     * from page 1.
     */
    override fun onFolderSelected(
        folderPosition: Int,
        currentId: Long,
        folderName: String,
        items: List<MediaItem>,
    ) {
        binding.tvTitle.text = folderName
        val previousFolderId: Long = binding.tvTitle.getTag(R.id.view_tag) as Long
        // The count falls back to 0 when the popup has no folder at that position.
        binding.tvTitle.setTag(R.id.view_count_tag,
            if (folderWindow.getFolder(folderPosition) != null) folderWindow.getFolder(
                folderPosition)!!.count else 0)
        if (previousFolderId != currentId) {
            saveFolderState()
            if (!selectFolder(folderPosition)) {
                page = 1
                MediaRepository.getInstance(context)
                    .loadFolderMedia(currentId,
                        page,
                        object : MediaLoadCallback<MediaItem> {
                            override fun onLoaded(
                                data: MutableList<MediaItem>,
                                total: Int,
                                hasMore: Boolean,
                            ) {
                                // hasMore is stored before the detach check, so paging state is
                                // updated even when the view is not.
                                this@PictureFragment.hasMore = hasMore
                                if (isDetached()) {
                                    return
                                }
                                mAdapter.setData(data)
                                // Calling onScrolled(0, 0) makes the grid check the bottom at
                                // once, which matters for a folder shorter than one screen.
                                binding.recyclerView.onScrolled(0, 0)
                                binding.recyclerView.smoothScrollToPosition(0)
                            }
                        })
            }
        }
        binding.tvTitle.setTag(R.id.view_tag, currentId)
        folderWindow.dismiss()
    }

    override fun onReachBottom() {
        loadMoreMedia()
    }

    /**
     * Taps on the title and toolbar toggle the popup, which opens only when it holds folders.
     */
    override fun onClick(v: View) {
        if (folderWindow.isShowing) {
            folderWindow.dismiss()
        } else if (!folderWindow.isEmpty) {
            folderWindow.showAsDropDown(binding.anchorView)
        }
    }

    /**
     * The observer is unregistered only while a context is available; the thread is quit either
     * way, which ends its looper.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        val resolver: ContentResolver? = context?.contentResolver
        if (resolver != null) {
            // Paired with the registration in onViewCreated; each view creation registers a new
            // observer on a new thread, which ends here.
            resolver.unregisterContentObserver(mediaContentObserver)
        }
        thread.quit()
    }

    /**
     * Cleared only by loadMoreMedia and the folder-load callback; once false, loadMoreMedia
     * returns at once.
     */
    private var hasMore: Boolean = true
    /**
     * The 1-based page of the current folder that was requested last.
     */
    private var page: Int = 1

    /**
     * Matched in onRequestPermissionsResult.
     */
    private val permissionRequestCode: Int = 10
    /**
     * Created with the looper of the thread that constructs the fragment; onChange posts media
     * scans to it.
     */
    private val handler: Handler = Handler()
}
