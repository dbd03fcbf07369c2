/*
 * Shows saved scan results as a list and lets the user delete some of them or open one. The
 * database query is observed with the view's lifecycle, so every change to the stored rows,
 * deletions from edit mode included, reaches the adapter through the observer and not through
 * direct list edits. A toolbar menu item starts an action mode that switches the adapter into
 * selection. Confirming deletion copies the selection and removes those rows on the disk executor.
 * Tapping an item opens TextResultActivity, and a native banner ad is requested on each resume,
 * with its listener removed when the view is destroyed.
 */
package com.fenbelix.textscanner.imagetotext.pdf.ui

import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import android.view.ActionMode
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.Toolbar
import androidx.databinding.DataBindingUtil
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager
import com.facebook.ads.NativeBannerAd
import com.fenbelix.textscanner.imagetotext.pdf.R
import com.fenbelix.textscanner.imagetotext.pdf.db.ScannerBean
import com.fenbelix.textscanner.imagetotext.pdf.db.ScannerDatabase
import com.jaltetix.ad.core.AdCallbackAdapter
import com.jaltetix.ad.core.AdMate
import com.jaltetix.ad.core.NativeAdManager
import unnamed.AppExecutors
import unnamed.CollectionUtils
import unnamed.DimenUtils
import unnamed.FragmentHistoryBinding
import unnamed.HistoryAdapter
import unnamed.SpacingItemDecoration

/*
 Fragment to show the history of the user
 */
class HistoryFragment : Fragment(
), HistoryAdapter.HistoryItemListener {
    /**
     * Set in onCreateView; every other method reads it, so all of them must run after the view is
     * inflated.
     */
    private lateinit var binding: FragmentHistoryBinding
    /**
     * Created in onViewCreated and used by startEditMode, the observer and the dialog, which reads
     * its selectedData; the toolbar menu only works once the view exists, so edit mode cannot
     * start before this is set.
     */
    private lateinit var adapter: HistoryAdapter

    /*
    * Edit my history result
     */
    private fun startEditMode() {
        // Edit mode on the adapter is turned on after the action mode starts and turned off only
        // in onDestroyActionMode, so it ends however the mode is closed, by deletion or by the
        // user.
        binding.toolbar.startActionMode(object : ActionMode.Callback {
            override fun onActionItemClicked(mode: ActionMode?, item: MenuItem?): Boolean {
                // Any action item asks for confirmation first; if the fragment has no activity,
                // nothing happens, yet the click is still reported as handled.
                activity?.let {
                    val builder = AlertDialog.Builder(it)
                    builder.setTitle(R.string.dialog_del_title)
                    // A null listener means Cancel only dismisses the dialog and keeps the
                    // selection and edit mode.
                    builder.setNegativeButton(R.string.cancel, null)
                    builder.setPositiveButton(R.string.yes,
                        object : DialogInterface.OnClickListener {
                            override fun onClick(dialogInterface: DialogInterface?, which: Int) {
                                // The selection is copied and cleared here, on the UI thread that
                                // reads it.
                                val selected = CollectionUtils.copy(adapter.selectedData)
                                adapter.selectedData.clear()
                                // The delete runs on the disk IO executor, off the main thread,
                                // using the copied list so the cleared selectedData cannot change
                                // what gets deleted.
                                AppExecutors.getInstance().diskIO().execute(object : Runnable {
                                    override fun run() {
                                        ScannerDatabase.getDatabase(requireContext())
                                            .scannerDao().delete(
                                                * selected.toTypedArray())
                                    }
                                })
                                // Finishing the mode triggers onDestroyActionMode and leaves edit
                                // mode; the rows vanish later, when the observer receives the
                                // updated query result.
                                mode?.finish()
                            }
                        })
                    builder.create().show()
                }
                return true
            }

            override fun onCreateActionMode(mode: ActionMode?, menu: Menu?): Boolean {
                mode?.menuInflater?.inflate(R.menu.menu_history_edit,
                    menu)
                mode?.setTitle(R.string.edit)
                return true
            }

            override fun onDestroyActionMode(mode: ActionMode?) {
                adapter.setEditMode(false)
            }

            override fun onPrepareActionMode(mode: ActionMode?, menu: Menu?): Boolean {
                return true
            }
        })
        adapter.setEditMode(true)
    }

    override fun onResume() {
        super.onResume()
        // Asked again on every resume; a loaded banner shows the container and binds the ad, while
        // a failure hides the container.
        NativeAdManager.getInstance().requestAd("YOUR_PLACEMENT_ID", object : AdCallbackAdapter() {
            override fun onBannerLoaded(ad: NativeBannerAd, adMate: AdMate) {
                binding.adContainer.visibility = View.VISIBLE
                binding.bannerAdView.bindAd(ad, adMate)
            }

            override fun onBannerFailed() {
                binding.adContainer.visibility = View.GONE
            }
        })
    }

    /*
    * Show the History files
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val manager = LinearLayoutManager(context)
        manager.orientation = LinearLayoutManager.VERTICAL
        binding.recyclerView.layoutManager = manager
        // Both spacing values are 10 dp converted to pixels for the current screen density.
        binding.recyclerView.addItemDecoration(SpacingItemDecoration(
            1,
            DimenUtils.dpToPx(context, 10.0f),
            DimenUtils.dpToPx(context, 10.0f),
            true))
        // This fragment is passed as both constructor arguments, and it also implements
        // HistoryItemListener for item clicks.
        adapter = HistoryAdapter(this, this)
        binding.recyclerView.adapter = adapter

        // Observing with viewLifecycleOwner stops updates when the view is destroyed, and a
        // recreated view registers again; each emission replaces the adapter's whole data set.
        ScannerDatabase.getDatabase(requireContext()).scannerDao().getAll()
            .observe(viewLifecycleOwner, object : Observer<List<ScannerBean>> {
                override fun onChanged(dataList: List<ScannerBean>?) {
                    adapter.setData(dataList)
                }
            })
    }

    /*
     Go to Result Activity
     */
    override fun onItemClick(item: ScannerBean?) {
        val intent = Intent(activity, TextResultActivity::class.java)
        // If item is null, all three extras are put as null.
        intent.putExtra("text", item?.result)
        intent.putExtra("path", item?.path)
        intent.putExtra("id", item?.id)
        startActivity(intent)
    }

    override fun onCreateView(inflater: LayoutInflater,
                              container: ViewGroup?,
                              savedInstanceState: Bundle?): View {
        // attachToParent is false because the fragment manager adds the returned root itself.
        binding = DataBindingUtil.inflate(
            inflater, R.layout.fragment_history, container, false)
        binding.toolbar.setTitle(R.string.history)
        binding.toolbar.inflateMenu(R.menu.menu_history)
        // Any item in the history menu starts edit mode.
        binding.toolbar.setOnMenuItemClickListener(object : Toolbar.OnMenuItemClickListener {
            override fun onMenuItemClick(item: MenuItem?): Boolean {
                startEditMode()
                return true
            }
        })

        return binding.root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Pairs with the request in onResume, using the same placement key.
        NativeAdManager.getInstance().removeAdListener("YOUR_PLACEMENT_ID")
    }
}
