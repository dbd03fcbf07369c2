/*
 * Settings screen that slides in from the end edge, slides out toward the start, and shows the
 * save folder and the remaining OCR quota. Its switch means online OCR, while MMKV stores the
 * inverse in "ocr_offline_mode". onResume sets the switch from that flag, "OCR_subscription" and
 * UsageQuota. The change listener writes the flag back, or opens BillingActivity if online is
 * chosen with no subscription and no quota left.
 */
package com.fenbelix.textscanner.imagetotext.pdf.ui

import android.graphics.Color
import android.os.Bundle
import android.transition.Slide
import android.view.Gravity
import android.view.MenuItem
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import androidx.core.view.GravityCompat
import androidx.databinding.DataBindingUtil
import com.fenbelix.textscanner.imagetotext.pdf.R
import unnamed.ActivitySettingBinding
import com.tencent.mmkv.MMKV
import unnamed.SavePathHelper
import unnamed.UsageQuota

class SettingActivity : AppCompatActivity() {
    private lateinit var binding: ActivitySettingBinding

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Resolving END against the layout direction makes the slide come from the right in
        // left-to-right layouts and from the left in right-to-left ones.
        window.enterTransition = Slide().apply {
            duration = 180
            slideEdge = GravityCompat.getAbsoluteGravity(
                Gravity.END,
                resources.configuration.layoutDirection
            )
        }

        window.exitTransition = Slide().apply {
            duration = 120
            slideEdge = GravityCompat.getAbsoluteGravity(
                Gravity.START,
                resources.configuration.layoutDirection
            )
        }
        binding = DataBindingUtil.setContentView(this, R.layout.activity_setting)
        setSupportActionBar(binding.toolbar)
        supportActionBar?.apply {
            setTitle(R.string.setting)
            setDisplayHomeAsUpEnabled(true)
            setDisplayShowHomeEnabled(true)
        }
        binding.toolbar.navigationIcon?.setTint(Color.BLACK)
        binding.subscribeTextView.setOnClickListener {
            BillingActivity.start(this, "SettingGetMore")
        }

        // When billing opens, the early return leaves the stored flag unchanged, and onResume sets
        // the switch again when the user comes back.
        binding.scOffline.setOnCheckedChangeListener { _, isChecked ->
            if (isChecked && !MMKV.defaultMMKV().decodeBool("OCR_subscription") && UsageQuota.remaining() <= 0) {
                BillingActivity.start(this, "SettingSwitchOnline")
                return@setOnCheckedChangeListener
            }
            MMKV.defaultMMKV().putBoolean("ocr_offline_mode", !isChecked)
        }
        binding.autoSaveTextView.text = "Saved path: ${SavePathHelper.getSaveDir(this)}"
        binding.infoTextView.text = "Version 1.0.7"
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == android.R.id.home) {
            // finishAfterTransition plays the exit slide before closing, and the call still falls
            // through to super.
            finishAfterTransition()
        }
        return super.onOptionsItemSelected(item)
    }

    override fun onResume() {
        super.onResume()

        // Setting isChecked here fires the listener when the state changes. For example, with no
        // subscription and zero quota the switch turns off and the listener stores offline mode as
        // true.
        if (MMKV.defaultMMKV().decodeBool("ocr_offline_mode")) binding.scOffline.isChecked = false
        else binding.scOffline.isChecked =
            MMKV.defaultMMKV().decodeBool("OCR_subscription") || UsageQuota.remaining() > 0

        if (MMKV.defaultMMKV().decodeBool("OCR_subscription", false)) {
            binding.countTextView.text = getString(R.string.infinite)
            // INVISIBLE hides the subscribe link but keeps its space in the layout.
            binding.subscribeTextView.visibility = View.INVISIBLE
        } else {
            val remaining = UsageQuota.remaining()
            if (remaining > 5) {
                binding.countTextView.text = remaining.toString()
            } else {
                // At five or fewer, this shows a fraction, e.g. remaining 2 and total 10 give
                // "2/10".
                binding.countTextView.text = "$remaining/${UsageQuota.total()}"
            }
        }
    }

}
