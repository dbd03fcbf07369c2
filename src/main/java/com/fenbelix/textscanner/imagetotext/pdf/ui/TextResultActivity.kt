/*
 * Shows recognized text in an editable field and lets the user copy it, share it, save it as a txt
 * or pdf file, or keep it as a database record. Its input comes from the intent extras id, path
 * and text, and a positive id marks an existing record. On Android 10 and newer, saving goes
 * through the system document picker and is finished in onActivityResult; older versions use an
 * in-app file-name dialog that also stores the chosen path in savedTextPath or savedPdfPath.
 * Finishing or pressing back writes a ScannerBean with the current text and those paths on the
 * disk executor. Each exit then passes through showInterstitialAd, so the activity closes only
 * after any ad it shows has finished.
 */
package com.fenbelix.textscanner.imagetotext.pdf.ui

import android.app.Activity
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.transition.Slide
import android.view.Gravity
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.PopupWindow
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.core.app.ShareCompat
import androidx.core.view.GravityCompat
import androidx.databinding.DataBindingUtil
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.facebook.ads.NativeBannerAd
import com.google.android.material.textfield.TextInputEditText
import com.microsoft.appcenter.analytics.Analytics
import com.fenbelix.textscanner.imagetotext.pdf.R
import com.fenbelix.textscanner.imagetotext.pdf.db.ScannerBean
import com.fenbelix.textscanner.imagetotext.pdf.db.ScannerDatabase
import com.jaltetix.ad.core.AdCallbackAdapter
import com.jaltetix.ad.core.AdMate
import com.jaltetix.ad.core.AdRewardCallback
import com.jaltetix.ad.core.InterstitialAdManager
import com.jaltetix.ad.core.NativeAdManager
import com.jaltetix.ad.view.InterAlertDialogFragment
import java.io.File
import java.util.HashMap
import unnamed.ActivityTextResultBinding
import unnamed.AppExecutors
import unnamed.DimenUtils
import unnamed.RateDialog
import unnamed.SavePathHelper
import unnamed.ToastUtils

class TextResultActivity:AppCompatActivity() {
    companion object{
        /**
         * Request codes that onActivityResult matches to decide whether the picked Uri receives
         * plain text or a PDF.
         */
        private const val REQUEST_CODE_TEXT = 100
        private const val REQUEST_CODE_PDF = 200
    }
    /**
     * Its "attr" key is set once in onCreate to "record" or "source" and sent with most result
     * events.
     */
    private val analyticsParams = HashMap<String, String>()
    /**
     * One map is reused for every interstitial event, and its "attr" key is overwritten each time
     * an ad finishes.
     */
    private val interstitialParams = HashMap<String, String>()
    private var initialText: String? = null
    private var imagePath:String? = null
    private lateinit var binding:ActivityTextResultBinding
    /**
     * Set only by showSaveDialog from its background task; saves through the document picker leave
     * both paths null, and both are written into the ScannerBean on finish or back.
     */
    private var savedTextPath:String? = null
    private var savedPdfPath:String? = null
    /**
     * Defaults to 0 when the "id" extra is absent, and any value above 0 is treated as an existing
     * record.
     */
    private var recordId:Int = 0
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        //transition

        // set an enter transition
        val enterSlide = Slide()
        enterSlide.duration = 180
        // getAbsoluteGravity turns END into a concrete side for the current layout direction, so
        // in a right-to-left layout the screen slides in from the left.
        enterSlide.slideEdge = GravityCompat.getAbsoluteGravity(
            Gravity.END, resources.configuration.layoutDirection)
        window.enterTransition = enterSlide
        // set an exit transition
        val exitSlide = Slide()
        exitSlide.duration = 120
        exitSlide.slideEdge = GravityCompat.getAbsoluteGravity(
            Gravity.START, resources.configuration.layoutDirection)
        window.exitTransition = exitSlide

        //view
        binding = DataBindingUtil.setContentView<ActivityTextResultBinding>(this, R.layout.activity_text_result)
        setSupportActionBar(binding.toolbar)

        supportActionBar?.apply {
            title = ""
            setDisplayHomeAsUpEnabled(false)
            setDisplayShowTitleEnabled(false)
        }

        binding.toolbar.navigationIcon?.setTint(Color.BLACK)
        recordId = intent.getIntExtra("id",0)
        imagePath = intent.getStringExtra("path")
        initialText = intent.getStringExtra("text")
        binding.editTextResult.setText(initialText)
        analyticsParams["attr"] = if (recordId>0)"record" else "source"
        // INVISIBLE rather than GONE keeps the button's space, so the rest of the toolbar layout
        // does not shift for existing records.
        if (recordId>0) binding.tvRefresh.visibility = View.INVISIBLE
        binding.tvRefresh.setOnClickListener {
            if (recordId>0){
                val intent = Intent(this@TextResultActivity, RecognitionProcessActivity::class.java)
                intent.putExtra("com.fenbelix.textscanner.imagetotext.pdf.InputUri",Uri.parse(imagePath))
                startActivity(intent)
            }
            Analytics.trackEvent("ResultReOCR")
            // Passing true lets an ad that is available but not yet loaded still be shown behind
            // the timed dialog; the caller gets RESULT_CANCELED only once the ad flow ends.
            showInterstitialAd("activityReOCR", true) {
                setResult(Activity.RESULT_CANCELED)
                finishAfterTransition()
            }
        }
        binding.finishView.setOnClickListener {
            Analytics.trackEvent("ResultFinish",analyticsParams)
            // The bean is built when the task runs on the disk executor, so it takes the editor
            // text as it is at that moment, along with whatever paths have been saved by then.
            AppExecutors.getInstance().diskIO().execute {
                ScannerDatabase.getDatabase(applicationContext).scannerDao()
                    .insert(
                        ScannerBean(
                            recordId,
                            imagePath,
                            binding.editTextResult.text.toString(),
                            System.currentTimeMillis(),
                            savedPdfPath,
                            "",
                            savedTextPath)
                    )
            }
            // The broadcast goes out right after the insert is queued and does not wait for it to
            // finish.
            LocalBroadcastManager.getInstance(this@TextResultActivity)
                .sendBroadcast(Intent("intent_save_new_result"))

            showInterstitialAd("activityFinish", true) {
                setResult(Activity.RESULT_OK)
                finish()
            }
        }
        binding.copyView.setOnClickListener {
            Analytics.trackEvent("ResultCopy",analyticsParams)
            // The clipboard write and the rate prompt share one try block, so a failure in either
            // is only printed, and the interstitial call after the block still runs.
            try {
                val clipboard = getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
                val clip = ClipData.newPlainText(null, binding.editTextResult.text.toString())
                clipboard.setPrimaryClip(clip)
                ToastUtils.show(this@TextResultActivity, R.string.text_copied)
                if (RateDialog.shouldShow()) {
                    RateDialog(this@TextResultActivity).show()
                }
            }catch (e: Exception) {
                e.printStackTrace()
            }
            // With false, only an ad that is already loaded can appear, and the empty callback
            // means nothing else happens afterwards.
            showInterstitialAd("copyText", false) { }
        }
        binding.saveView.setOnClickListener {
            Analytics.trackEvent("ResultSaveFile",analyticsParams)
            showSaveMenu()
        }
        binding.shareView.setOnClickListener {
            Analytics.trackEvent("ResultShare")
            val shareIntent = ShareCompat.IntentBuilder.from(this)
            shareIntent.setType("text/plain")
            shareIntent.setSubject("Share Scanned Text")
            shareIntent.setText(binding.editTextResult.text.toString())
            shareIntent.startChooser()
        }
        // Screen creation also tries an ad, but only one that is already loaded.
        showInterstitialAd("ResultActivityCreate", false) { }
    }

    /**
     * Pops up the save format menu (txt / pdf) above the save button.
     */
    fun showSaveMenu() {
        val popup = PopupWindow(this)
        val popupMenu = LayoutInflater.from(this).inflate(
            R.layout.layout_save_result_pop_action, null)
        popup.setContentView(popupMenu)
        popup.width = ViewGroup.LayoutParams.WRAP_CONTENT
        popup.height = ViewGroup.LayoutParams.WRAP_CONTENT
        popup.elevation = DimenUtils.dpToPx(this, 6.0F).toFloat()
        // Making the popup both outside-touchable and focusable lets a tap outside it, or the back
        // key, dismiss it.
        popup.isOutsideTouchable = true
        popup.isFocusable = true
        // A half-transparent black background, with alpha 0x88 out of 0xFF.
        popup.setBackgroundDrawable(ColorDrawable(0x88000000.toInt()))

        popupMenu.findViewById<View>(R.id.tv_txt).setOnClickListener {
            // From Android 10 the system picker creates the file, and its Uri comes back to
            // onActivityResult under REQUEST_CODE_TEXT; older versions use the in-app dialog and
            // its fixed directory instead.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                val intent = Intent(Intent.ACTION_CREATE_DOCUMENT)
                intent.addCategory(Intent.CATEGORY_OPENABLE)
                intent.type = "text/plain"
                // The suggested name has the form text_<current millis>.txt, and the user may
                // change it in the picker.
                intent.putExtra(Intent.EXTRA_TITLE, "text_" + System.currentTimeMillis() + ".txt")
                startActivityForResult(intent, REQUEST_CODE_TEXT)
            }else{
                showSaveDialog("txt")
            }
            popup.dismiss()
        }
        popupMenu.findViewById<View>(R.id.tv_pdf).setOnClickListener {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                val intent = Intent(Intent.ACTION_CREATE_DOCUMENT)
                intent.addCategory(Intent.CATEGORY_OPENABLE)
                intent.type = "application/pdf"
                intent.putExtra(Intent.EXTRA_TITLE, "text_" + System.currentTimeMillis() + ".pdf")
                startActivityForResult(intent, REQUEST_CODE_PDF)
            }else{
                showSaveDialog("pdf")
            }
            popup.dismiss()
        }
        // The offset is computed before showing, because showAtLocation needs absolute screen
        // coordinates.
        val offset = computePopupOffset(binding.saveView, popupMenu)
        popup.showAtLocation(binding.saveView, Gravity.START.or(Gravity.TOP),offset[0],offset[1])
    }

    /**
     * Measures the unattached popup content with no size limit to learn its height, then returns
     * the anchor's left x and its top y minus that height, so the popup's bottom edge rests on the
     * anchor's top. For example, an anchor at (40, 1800) with a 300-pixel-tall menu gives (40,
     * 1500).
     */
    private fun computePopupOffset(anchor: View, owner: View):IntArray {
        val offset = IntArray(2)
        val anchorLocation = IntArray(2)
        anchor.getLocationOnScreen(anchorLocation)
        owner.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED)
        val ownerHeight = owner.measuredHeight
        offset[0] = anchorLocation[0]
        offset[1] = anchorLocation[1]-ownerHeight
        return offset
    }

    /**
     * type acts both as the file extension and as the branch selector: "pdf" renders the editor
     * view, and any other value saves plain text.
     */
    fun showSaveDialog(type:String){
        val dialogView = LayoutInflater.from(this).inflate(R.layout.dialog_save,null)
        val pathTextView = dialogView.findViewById<TextView>(R.id.pathTextView)
        val fileNameEditText = dialogView.findViewById<TextInputEditText>(R.id.fileNameEditText)
        // Declared var because the TextWatcher rewrites it, so the Save button uses whatever name
        // the field holds when it is pressed.
        var fileName = "text_" + System.currentTimeMillis() + "."+type
        val path = SavePathHelper.getSaveDir(this) + File.separator
        pathTextView.text = "Location: $path$fileName"
        fileNameEditText.setText(fileName)
        fileNameEditText.addTextChangedListener(object :TextWatcher{
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            // Runs on every edit and keeps the location label in step with the name; clearing the
            // field leaves fileName empty, so the label shows just the directory.
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                fileName = s.toString()
                pathTextView.text = "Location: $path$fileName"
            }

            override fun afterTextChanged(s: Editable?) {
            }

        })
        val builder = AlertDialog.Builder(this)
        builder.setView(dialogView)
        builder.setTitle(R.string.dialog_save_title)
        // The file is written on the disk executor, while the toast and the follow-up appear at
        // once, before the write has finished; the user sees either the rate dialog or an ad,
        // never both.
        builder.setPositiveButton(R.string.save) { _: DialogInterface, _: Int ->
            AppExecutors.getInstance().diskIO().execute {
                // do save text
                if (type == "pdf") {
                    savedPdfPath = "$path$fileName"
                    SavePathHelper.savePdf(binding.editTextResult, savedPdfPath)
                }else{
                    savedTextPath = "$path$fileName"
                    SavePathHelper.saveText(binding.editTextResult.text.toString(), savedTextPath)
                }
            }
            ToastUtils.show(this@TextResultActivity, R.string.text_saved)
            if (RateDialog.shouldShow()) {
                RateDialog(this@TextResultActivity).show()
            }else{
                showInterstitialAd("saveText", false) { }
            }
        }

        // A null listener means Cancel only closes the dialog, and the dialog's file name is
        // dropped.
        builder.setNegativeButton(R.string.cancel, null)
        builder.create().show()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Both branches require RESULT_OK, so a cancelled picker writes nothing, and the Uri from
        // data?.data is passed on even when it is null.
        if (REQUEST_CODE_TEXT == requestCode && resultCode == Activity.RESULT_OK) {
            SavePathHelper.saveTextToUri(binding.editTextResult.text.toString(), this, data?.data)
        }else if (REQUEST_CODE_PDF == requestCode && resultCode == Activity.RESULT_OK){
            SavePathHelper.savePdfToUri(binding.editTextResult, this, data?.data)
        }
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // The toolbar's up action closes the screen without storing a record or showing an ad.
        if (item.itemId == android.R.id.home) {
            finish()
        }
        return super.onOptionsItemSelected(item)
    }

    /**
     * super.onBackPressed is not called; the record is queued, and the screen closes only inside
     * the ad callback with RESULT_OK.
     */
    override fun onBackPressed() {
        Analytics.trackEvent("ResultBackPress",analyticsParams)
        AppExecutors.getInstance().diskIO().execute {
            ScannerDatabase.getDatabase(applicationContext).scannerDao()
                .insert(
                    ScannerBean(
                        recordId,
                        imagePath,
                        binding.editTextResult.text.toString(),
                        System.currentTimeMillis(),
                        savedPdfPath,
                        "",
                        savedTextPath)
                )
        }

        showInterstitialAd("backPress", true) {
            setResult(Activity.RESULT_OK)
            finish()
        }
    }

    /**
     * Shows the interstitial ad if one is ready (or, when [alertDialog] is set, one is available)
     * and runs [onContinue] afterwards; otherwise runs [onContinue] right away.
     */
    private fun showInterstitialAd(attr: String, alertDialog: Boolean, onContinue: () -> Unit) {
        // A finishing or destroyed activity gets neither an ad nor onContinue, so a late call from
        // a button does not set a result or finish again.
        if (isFinishing || isDestroyed) {
            return
        }
        val placementId = "FB_INTERSTITIAL_PLACEMENT_ID"
        val interstitialAdManager = InterstitialAdManager.getInstance()
        // A loaded ad is shown only after InterAlertDialogFragment is dismissed. onFinished always
        // removes the listener and runs onContinue, while the analytics event is sent only when ok
        // is true.
        if (interstitialAdManager.isAdLoaded(placementId)) {
            val dismissListener = DialogInterface.OnDismissListener {
                interstitialAdManager.showAd(placementId, object : AdRewardCallback() {
                    override fun onFinished(ok: Boolean) {
                        if (ok) {
                            interstitialParams["attr"] = attr
                            Analytics.trackEvent("showInterstitial", interstitialParams)
                        }
                        interstitialAdManager.removeAdListener(placementId)
                        onContinue()
                    }
                })
            }
            InterAlertDialogFragment.show(this, dismissListener)
        } else if (alertDialog && interstitialAdManager.hasAd(placementId)) {
            val dismissListener = DialogInterface.OnDismissListener {
                interstitialAdManager.showAd(placementId, object : AdRewardCallback() {
                    override fun onFinished(ok: Boolean) {
                        if (ok) {
                            interstitialParams["attr"] = attr
                            Analytics.trackEvent("showInterstitial", interstitialParams)
                        }
                        interstitialAdManager.removeAdListener(placementId)
                        onContinue()
                    }
                })
            }
            InterAlertDialogFragment.showWithDuration(this, dismissListener, 5000L)
        } else {
            // No ad can be shown, so the caller's continuation runs at once on the current call.
            onContinue()
        }
    }

    override fun onResume() {
        super.onResume()
        // A new banner is requested on every resume; a load shows the container and binds the ad,
        // and a failure hides the container entirely.
        NativeAdManager.getInstance().requestAd("YOUR_NATIVE_BANNER_PLACEMENT_ID",object:
            AdCallbackAdapter() {
            override fun onBannerLoaded(nativeBannerAd: NativeBannerAd, mate: AdMate) {
                binding.adContainer.visibility = View.VISIBLE
                binding.adView.bindAd(nativeBannerAd, mate)
            }

            override fun onBannerFailed() {
                binding.adContainer.visibility = View.GONE
            }
        })
    }

    override fun onDestroy() {
        super.onDestroy()
        // Drops the listeners registered under both placement ids used by this screen, so ad
        // callbacks are no longer routed to it after destruction.
        NativeAdManager.getInstance().removeAdListener("YOUR_NATIVE_BANNER_PLACEMENT_ID")
        InterstitialAdManager.getInstance().removeAdListener("FB_INTERSTITIAL_PLACEMENT_ID")
    }
}
