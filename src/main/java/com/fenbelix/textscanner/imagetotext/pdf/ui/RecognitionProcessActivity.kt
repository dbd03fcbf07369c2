/*
 * Shows a picked image in a crop view, runs Firebase ML Kit text recognition on it, and lets the
 * user open the recognized text or save the image as a PDF. onCreate loads the input URI into the
 * crop view. Tapping the OCR button goes through startRecognition, which either crops the framed
 * area or takes the whole view bitmap, and then calls recognizeBitmap. The success and failure
 * listeners then either switch the screen to the result state or reset it through showIdleState.
 * The shared offlineMode field picks the on-device or the cloud recognizer, and it is re-read from
 * UsageQuota on resume, before each recognition and in refreshMode. Interstitial and native banner
 * ads are requested and shown around these steps, keyed by placement strings.
 */
package com.fenbelix.textscanner.imagetotext.pdf.ui

import android.app.ActivityOptions
import android.content.DialogInterface
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Rect
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.animation.AccelerateInterpolator
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.databinding.DataBindingUtil
import com.facebook.ads.NativeBannerAd
import com.google.android.gms.tasks.OnFailureListener
import com.google.android.gms.tasks.OnSuccessListener
import com.google.android.material.textfield.TextInputEditText
import com.google.firebase.ml.vision.FirebaseVision
import com.google.firebase.ml.vision.common.FirebaseVisionImage
import com.google.firebase.ml.vision.text.FirebaseVisionCloudTextRecognizerOptions
import com.google.firebase.ml.vision.text.FirebaseVisionText
import com.microsoft.appcenter.analytics.Analytics
import com.microsoft.appcenter.crashes.Crashes
import com.fenbelix.textscanner.imagetotext.pdf.R
import com.jaltetix.ad.core.AdCallbackAdapter
import com.jaltetix.ad.core.AdMate
import com.jaltetix.ad.core.AdRewardCallback
import com.jaltetix.ad.core.InterstitialAdManager
import com.jaltetix.ad.core.NativeAdManager
import com.jaltetix.ad.view.InterAlertDialogFragment
import com.tencent.mmkv.MMKV
import com.yalantis.ucrop.callback.BitmapCropCallback2
import com.yalantis.ucrop.view.GestureCropImageView
import com.yalantis.ucrop.view.OverlayView
import com.yalantis.ucrop.view.TransformImageView
import java.io.File
import unnamed.ActivityRecognitionProcessBinding
import unnamed.AppExecutors
import unnamed.SavePathHelper
import unnamed.TipShowcase
import unnamed.ToastUtils
import unnamed.UsageQuota

/**
 * Acts as the click listener for the back, crop, OCR and save-PDF buttons, which onClick tells
 * apart by view id; the mode label has its own listener.
 */
class RecognitionProcessActivity : AppCompatActivity(), View.OnClickListener {
    private lateinit var binding: ActivityRecognitionProcessBinding
    private lateinit var cropImageView: GestureCropImageView
    private lateinit var overlayView: OverlayView
    /**
     * Set once in onCreate from the intent extra and later passed as the "path" extra to the text
     * result screen; outside code can read it but not change it.
     */
    var inputUri: Uri? = null
        private set
    /**
     * The success and failure listeners read this field when they fire, so the value they see is
     * the one stored at that moment.
     */
    private var offlineMode = UsageQuota.isOfflineMode()
    /**
     * Reused for every shown interstitial; its "attr" key is overwritten each time before the
     * event is tracked.
     */
    private val attributes = HashMap<String, String>()
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = DataBindingUtil.setContentView(this, R.layout.activity_recognition_process)
        cropImageView = binding.ucropView.cropImageView
        overlayView = binding.ucropView.overlayView
        // Registered before setImageUri so that the load result reaches onLoadComplete or
        // onLoadFailure.
        cropImageView.setTransformImageListener(transformListener)
        // The user may zoom the image but not rotate it, and freestyle crop lets the frame take
        // any aspect ratio.
        cropImageView.isRotateEnabled = false
        cropImageView.isScaleEnabled = true
        overlayView.isFreestyleCropEnabled = true
        overlayView.setDimmedColor(resources.getColor(R.color.ucrop_color_default_dimmed))
        overlayView.setCircleDimmedLayer(false)
        overlayView.setShowCropFrame(true)
        overlayView.setCropFrameColor(resources.getColor(R.color.ucrop_color_default_crop_frame))
        overlayView.setCropFrameStrokeWidth(resources.getDimensionPixelSize(R.dimen.ucrop_default_crop_frame_stoke_width))
        overlayView.setShowCropGrid(false)
        // The overlay starts hidden. Whether it is visible later decides, in startRecognition, if
        // only the framed area is cropped or the whole view bitmap is used.
        overlayView.setVisibility(View.INVISIBLE)
        // The local value shadows the property until it is copied into it on the next line.
        val inputUri = intent.getParcelableExtra<Uri>("com.fenbelix.textscanner.imagetotext.pdf.InputUri")
        val outputUri = intent.getParcelableExtra<Uri>("com.fenbelix.textscanner.imagetotext.pdf.OutputUri")
        this.inputUri = inputUri
        // Errors from loading the URI are only printed here, and onCreate carries on wiring the
        // buttons.
        try {
            cropImageView.setImageUri(inputUri, outputUri)
        } catch (e: Exception) {
            e.printStackTrace()
        }
        // The block view stays clickable while the image loads; onLoadComplete sets it back to
        // false.
        binding.blockView.setClickable(true)
        binding.ivBack.setOnClickListener(this)
        binding.ivCrop.setOnClickListener(this)
        binding.ivOcr.setOnClickListener(this)
        binding.ivSavePdf.setOnClickListener(this)
        // Only acts while in offline mode; tapping the label in online mode does nothing.
        binding.tvMode.setOnClickListener(object : View.OnClickListener {
            public override fun onClick(view: View) {
                // Switching back to online mode needs remaining quota or a subscription
                if (offlineMode) {
                    // For example, with remaining() at 0 and no "OCR_subscription" flag, the
                    // billing screen opens with "ClickFlag". Otherwise the offline flag is cleared
                    // in MMKV and the label is refreshed.
                    if (UsageQuota.remaining() <= 0 && !MMKV.defaultMMKV().decodeBool("OCR_subscription")) {
                        BillingActivity.start(this@RecognitionProcessActivity, "ClickFlag")
                    } else {
                        MMKV.defaultMMKV().putBoolean("ocr_offline_mode", false)
                        refreshMode()
                    }
                }
            }
        })
    }

    /**
     * Drops the listeners held under both placement keys so the ad managers do not keep calling
     * back into this activity.
     */
    override fun onDestroy() {
        super.onDestroy()
        NativeAdManager.getInstance().removeAdListener("FB_NATIVE_BANNER_PLACEMENT_ID")
        InterstitialAdManager.getInstance().removeAdListener("FB_INTERSTITIAL_PLACEMENT_ID")
    }

    override fun onResume() {
        super.onResume()
        // Re-read on every resume, because the mode may have changed while another screen such as
        // BillingActivity was on top.
        offlineMode = UsageQuota.isOfflineMode()
        updateModeLabel(offlineMode)
        // A banner is requested on every resume. On load the view is shown and bound; on failure
        // it is removed from layout with GONE.
        NativeAdManager.getInstance().requestAd("FB_NATIVE_BANNER_PLACEMENT_ID", object : AdCallbackAdapter() {
            public override fun onBannerLoaded(ad: NativeBannerAd, adMate: AdMate) {
                binding.adBannerView.setVisibility(View.VISIBLE)
                binding.adBannerView.bindAd(ad, adMate)
            }

            public override fun onBannerFailed() {
                binding.adBannerView.setVisibility(View.GONE)
            }
        })
    }

    override fun onStop() {
        super.onStop()
        cropImageView.cancelAllAnimations()
    }

    /**
     * The crop offsets and sizes reported by the callback are ignored; only the cropped bitmap
     * goes on to recognition, and a crop failure restores the idle buttons.
     */
    private fun cropAndSaveImage() {
        cropImageView.cropAndSaveImage(object : BitmapCropCallback2 {
            public override fun onBitmapCropped(bitmap: Bitmap,offsetX: Int, offsetY: Int, imageWidth: Int, imageHeight: Int) {
                recognizeBitmap(bitmap)
            }

            public override fun onCropFailure() {
                showIdleState()
            }
        })
    }

    /**
     * Entry point for the OCR button. The block view is made clickable and the crop view's scan()
     * is started before the image source is chosen.
     */
    private fun startRecognition() {
        binding.blockView.setClickable(true)
        binding.ucropView.scan()
        if (overlayView.isShown()) {
            cropAndSaveImage()
            Analytics.trackEvent("CropImage")
        } else {
            val bitmap = cropImageView.viewBitmap
            // When viewBitmap is null, nothing further runs, so the block view keeps the clickable
            // state set above.
            if (bitmap != null) {
                recognizeBitmap(bitmap)
            }
        }
    }

    private fun recognizeBitmap(bitmap: Bitmap) {
        // Preloading here gives the interstitial time to load before the empty-result or error
        // paths may try to show it.
        InterstitialAdManager.getInstance().preloadAd("FB_INTERSTITIAL_PLACEMENT_ID")
        offlineMode = UsageQuota.isOfflineMode()
        val options = FirebaseVisionCloudTextRecognizerOptions.Builder()
        // These cloud options are built even in offline mode, but only the cloud recognizer uses
        // them.
        options.enforceCertFingerprintMatch()
        val attrs = HashMap<String, String>()
        attrs.put("mode", if (offlineMode) "offline" else "online")
        Analytics.trackEvent("recognize", attrs)
        updateModeLabel(offlineMode)
        val cloudOptions = options.build()
        val input = FirebaseVisionImage.fromBitmap(bitmap)
        // offlineMode true selects the on-device recognizer, and false selects the cloud
        // recognizer with the fingerprint-checked options.
        val detector = if (offlineMode) FirebaseVision.getInstance().onDeviceTextRecognizer else FirebaseVision.getInstance().getCloudTextRecognizer(cloudOptions)
        val task = detector.processImage(input)
        task.addOnSuccessListener(object : OnSuccessListener<FirebaseVisionText> {
            public override fun onSuccess(result: FirebaseVisionText) {
                // Online recognitions count against the free quota
                if (!offlineMode && !MMKV.defaultMMKV().decodeBool("OCR_subscription")) {
                    UsageQuota.consume()
                }
                val text = result.text
                // An empty result is treated like a miss. The buttons are reset, and then offline
                // mode opens billing with "OCRNull" if the activity is still alive, while online
                // mode goes to the interstitial path, which may toast "No text detected".
                if (text.length == 0) {
                    showIdleState()
                    if (offlineMode) {
                        if (!isFinishing && !isDestroyed) {
                            BillingActivity.start(
                                this@RecognitionProcessActivity, "OCRNull"
                            )
                        }
                    } else {
                        showInterstitialAd("resultTextEmpty")
                    }
                    return
                }
                Analytics.trackEvent("recognizeSuccess")
                // Collects one box per recognized line, not per block, and skips lines without a
                // box; for example, blocks with 3 lines and 1 line give up to 4 rects.
                val rects = ArrayList<Rect>()
                for (block in result.textBlocks) {
                    for (line in block.lines) {
                        val boundingBox = line.boundingBox
                        if (boundingBox != null) {
                            rects.add(boundingBox)
                        }
                    }
                }
                binding.blockView.setClickable(true)
                // The same bitmap that was recognized is handed over with the line boxes, so the
                // boxes line up with its pixel coordinates.
                binding.ucropView.setRecognition(bitmap, rects)
                // Switches to the result state: crop and OCR are hidden and the result button
                // appears. showIdleState reverses exactly these three changes.
                binding.ivCrop.setVisibility(View.INVISIBLE)
                binding.ivOcr.setVisibility(View.INVISIBLE)
                binding.ivResult.setVisibility(View.VISIBLE)
                // The listener keeps the trimmed text from this run. Request code 10 is handled in
                // onActivityResult, which closes this screen when the result screen returns
                // RESULT_OK.
                binding.ivResult.setOnClickListener(object : View.OnClickListener {
                    public override fun onClick(view: View) {
                        val intent = Intent(this@RecognitionProcessActivity, TextResultActivity::class.java)
                        intent.putExtra("text", text.trim())
                        intent.putExtra("path", if (inputUri == null) null else inputUri.toString())
                        startActivityForResult(
                            intent,
                            10,
                            ActivityOptions.makeSceneTransitionAnimation(this@RecognitionProcessActivity).toBundle()
                        )
                    }
                })
                // The tip targets ivResult, so it has to run after that button has been made
                // visible.
                showShowcase()
            }
        })
        // On failure the screen is reset, and offline mode opens billing with "OCRError" while
        // online mode tries an interstitial. The exception is also reported to Crashes with the
        // mode attribute.
        task.addOnFailureListener(object : OnFailureListener {
            public override fun onFailure(e: Exception) {
                showIdleState()
                if (offlineMode) {
                    if (!isFinishing && !isDestroyed) {
                        BillingActivity.start(
                            this@RecognitionProcessActivity, "OCRError"
                        )
                    }
                } else {
                    showInterstitialAd("onlineError")
                }
                val map = HashMap<String, String>()
                map.put("mode", if (offlineMode) "offline" else "online")
                Crashes.trackError(e, map, null)
            }
        })
    }

    /**
     * Resets to the pre-recognition state: it unblocks the view, clears the drawn recognition and
     * shows the crop and OCR buttons again.
     */
    private fun showIdleState() {
        binding.blockView.setClickable(false)
        binding.ucropView.clearRecognition()
        binding.ivCrop.setVisibility(View.VISIBLE)
        binding.ivOcr.setVisibility(View.VISIBLE)
        binding.ivResult.setVisibility(View.INVISIBLE)
    }

    /**
     * Sets the mode label's text, color and leading icon together so they never disagree.
     */
    private fun updateModeLabel(isOfflineNow: Boolean) {
        if (isOfflineNow) {
            binding.tvMode.setText(R.string.offline)
            binding.tvMode.setTextColor(resources.getColor(R.color.colorAccent))
            binding.tvMode.setCompoundDrawablesRelativeWithIntrinsicBounds(R.drawable.offline, 0, 0, 0)
        } else {
            binding.tvMode.setText(R.string.online)
            binding.tvMode.setTextColor(resources.getColor(R.color.online))
            binding.tvMode.setCompoundDrawablesRelativeWithIntrinsicBounds(R.drawable.online, 0, 0, 0)
        }
    }

    /**
     * A loaded ad shows the alert and then the ad on dismiss, followed by a toast picked by attr.
     * If hasAd is true instead, the alert is shown with a 5000 duration value and no toast. With
     * neither, nothing is shown.
     */
    private fun showInterstitialAd(attr: String) {
        // A finishing or destroyed activity cannot host the dialog fragment, so the method returns
        // before touching the ad manager.
        if (isFinishing || isDestroyed) {
            return
        }
        if (InterstitialAdManager.getInstance().isAdLoaded("FB_INTERSTITIAL_PLACEMENT_ID")) {
            InterAlertDialogFragment.show(this@RecognitionProcessActivity,
                DialogInterface.OnDismissListener {
                    InterstitialAdManager.getInstance().showAd(
                        "FB_INTERSTITIAL_PLACEMENT_ID",
                        object : AdRewardCallback() {
                            public override fun onFinished(isShow: Boolean) {
                                InterstitialAdManager.getInstance().removeAdListener("FB_INTERSTITIAL_PLACEMENT_ID")
                                if (isShow) {
                                    attributes.put("attr", attr)
                                    Analytics.trackEvent("showInterstitial", attributes)
                                }

                                // Only "resultTextEmpty" and "onlineError" produce toasts; any
                                // other attr value shows none.
                                if ("resultTextEmpty" == attr) {
                                    ToastUtils.show(this@RecognitionProcessActivity, "No text detected")
                                } else if ("onlineError" == attr) {
                                    ToastUtils.show(this@RecognitionProcessActivity, "please check your network connection")
                                }
                            }
                        })
                })
        } else if (InterstitialAdManager.getInstance().hasAd("FB_INTERSTITIAL_PLACEMENT_ID")) {
            InterAlertDialogFragment.showWithDuration(this@RecognitionProcessActivity, DialogInterface.OnDismissListener {
                InterstitialAdManager.getInstance().showAd(
                    "FB_INTERSTITIAL_PLACEMENT_ID",
                    object : AdRewardCallback() {
                        public override fun onFinished(isShow: Boolean) {
                            InterstitialAdManager.getInstance().removeAdListener("FB_INTERSTITIAL_PLACEMENT_ID")
                            if (isShow) {
                                attributes.put("attr", attr)
                                Analytics.trackEvent("showInterstitial", attributes)
                            }
                        }
                    })
            }, 5000)
        }
    }

    /**
     * The "showcase" flag is written right after show(), so the tip appears at most once for the
     * default MMKV store.
     */
    private fun showShowcase() {
        if (MMKV.defaultMMKV().decodeBool("showcase", false)) {
            return
        }
        val builder = TipShowcase.Builder(this)
        builder.setTarget(binding.ivResult)
        builder.withRectangleShape()
        builder.renderOverNavigationBar()
        builder.setDismissOnTouch(true)
        builder.setDismissOnTargetTouch(true)
        builder.setContentText(R.string.result_show_case)
        // Extra padding around the result button's rectangle highlight.
        builder.setShapePadding(120)
        builder.show()
        MMKV.defaultMMKV().encode("showcase", true)
    }

    /**
     * Reacts to image loading: on success the crop view fades to full alpha over 300 ms and the
     * block view is unblocked, and a load failure closes the screen.
     */
    private val transformListener: TransformImageView.TransformImageListener = object : TransformImageView.TransformImageListener {
        public override fun onLoadComplete() {
            val animator = binding.ucropView.animate().alpha(1f).setDuration(300)
            animator.setInterpolator(AccelerateInterpolator())
            binding.blockView.setClickable(false)
        }

        public override fun onLoadFailure(e: Exception) {
            this@RecognitionProcessActivity.finish()
        }

        public override fun onRotate(currentAngle: Float) {}
        public override fun onScale(currentScale: Float) {}
    }

    /**
     * The result screen answering RESULT_OK closes this screen, and any other result returns to
     * the idle state. For the picker, the chosen document URI, which may be null when data is
     * null, receives the PDF.
     */
    protected override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // 10: text result screen, 200: PDF document picker
        if (requestCode == 10) {
            if (resultCode == RESULT_OK) {
                finish()
            } else {
                showIdleState()
            }
        } else if (200 == requestCode) {
            if (resultCode == RESULT_OK) {
                SavePathHelper.savePdfToUri(cropImageView, this@RecognitionProcessActivity, data?.data)
            }
        }
    }

    override fun onBackPressed() {
        // Without a loaded interstitial, the default back handling runs at once.
        if (InterstitialAdManager.getInstance().isAdLoaded("FB_INTERSTITIAL_PLACEMENT_ID")) {
            // The screen closes once the alert is gone and the ad is shown over it.
            InterAlertDialogFragment.show(this@RecognitionProcessActivity) {
                // finish() is called right after showAd is started, so the ad's own finish
                // callback does not hold the screen open.
                DismissListener.onDismiss(it)
                finish()
            }
        } else {
            super.onBackPressed()
        }
    }

    /**
     * A single stateless dismiss handler that shows the interstitial and then releases its
     * listener once the ad reports it has finished.
     */
    private object DismissListener : DialogInterface.OnDismissListener {
        override fun onDismiss(dialog: DialogInterface?) {
            InterstitialAdManager.getInstance().showAd("FB_INTERSTITIAL_PLACEMENT_ID", object : AdRewardCallback() {
                override fun onFinished(isShow: Boolean) {
                    InterstitialAdManager.getInstance().removeAdListener("FB_INTERSTITIAL_PLACEMENT_ID")
                }
            })
        }
    }

    /**
     * The nested checks amount to a switch on the view id: back finishes, crop toggles the
     * overlay, OCR starts recognition, and save PDF saves. A null view or an unknown id does
     * nothing.
     */
    override fun onClick(view: View?) {
        val id: Int? = view?.id
        if (id == null || id != R.id.iv_back) {
            if (id == null || id != R.id.iv_crop) {
                if (id == null || id != R.id.iv_ocr) {
                    if (id != null && id == R.id.iv_save_pdf) {
                            // From Android 10 on, the system document picker chooses the target
                            // and the result arrives with request code 200. Older versions use the
                            // in-app dialog with the app's save directory.
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                                val intent: Intent =
                                    Intent(Intent.ACTION_CREATE_DOCUMENT)
                                intent.addCategory(Intent.CATEGORY_OPENABLE)
                                intent.setType("application/pdf")
                                // The suggested name is "image_" plus the current epoch
                                // milliseconds plus ".pdf".
                                intent.putExtra(Intent.EXTRA_TITLE, "image_${System.currentTimeMillis()}.pdf")
                                startActivityForResult(intent, 200)
                            } else {

                                showSaveDialog()
                            }
                    }
                } else {
                    startRecognition()
                }
            } else {
                // Toggling the overlay also changes the recognition path: when it is visible,
                // startRecognition crops the frame first.
                binding.blockView.setClickable(false)
                overlayView.setVisibility(if (overlayView.isShown()) View.INVISIBLE else View.VISIBLE)
            }
        } else {
            finish()
        }
    }

    fun showSaveDialog() {
        val editView: View = LayoutInflater.from(this@RecognitionProcessActivity)
            .inflate(R.layout.dialog_save, null)
        val pathTextView: TextView = editView.findViewById(R.id.pathTextView)
        val fileNameEditText: TextInputEditText = editView.findViewById(R.id.fileNameEditText)
        // fileName is a captured var. The watcher updates it on every edit, and the Save button
        // reads the latest value.
        var fileName = "image_${System.currentTimeMillis()}.pdf"
        var folder: String =
            SavePathHelper.getSaveDir(this@RecognitionProcessActivity) + File.separator
        pathTextView.text = "Location: $folder$fileName"
        fileNameEditText.setText(fileName)
        fileNameEditText.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(
                charSequence: CharSequence,
                start: Int,
                count: Int,
                after: Int
            ) {
            }

            public override fun onTextChanged(
                charSequence: CharSequence,
                start: Int,
                before: Int,
                count: Int
            ) {
                fileName = charSequence.toString()
                pathTextView.text = "Location: $folder$fileName"
            }

            override fun afterTextChanged(editable: Editable) {}
        })
        val builder: AlertDialog.Builder =
            AlertDialog.Builder(this@RecognitionProcessActivity)
        builder.setView(editView)
            .setTitle(R.string.dialog_save_title)
            .setPositiveButton(R.string.save, object : DialogInterface.OnClickListener {
                public override fun onClick(dialog: DialogInterface, which: Int) {
                    // The PDF is written on the disk executor so the main thread is not blocked.
                    // No result is reported back to the UI.
                    AppExecutors.getInstance().diskIO().execute(object : Runnable {
                        public override fun run() {
                            SavePathHelper.savePdf(
                                cropImageView,
                                folder + fileName
                            )
                        }
                    })
                }
            })
            .setNegativeButton(R.string.cancel, null)
            .create()
            .show()
    }

    /**
     * Public so that other code can make the label match the stored mode again.
     */
    fun refreshMode() {
        offlineMode = UsageQuota.isOfflineMode()
        updateModeLabel(offlineMode)
    }
}
