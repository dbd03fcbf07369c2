/*
 * Hosts the bottom navigation bound to the nav host, and shows the bar only on the pic and history
 * destinations. When the billing helper reports that it is ready, it queries purchases, and
 * onPurchasesUpdated stores a subscription flag in MMKV's default instance. At creation, once a
 * day has passed since install, it may open BillingActivity and the rate dialog. A local broadcast
 * for a newly saved result also offers the rate dialog, and the receiver is registered in onCreate
 * and unregistered in onDestroy.
 */
package com.fenbelix.textscanner.imagetotext.pdf.ui

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import androidx.databinding.DataBindingUtil
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import androidx.navigation.NavController
import androidx.navigation.NavDestination
import androidx.navigation.findNavController
import androidx.navigation.ui.NavigationUI
import com.android.billingclient.api.Purchase
import com.fenbelix.textscanner.imagetotext.pdf.R
import com.tencent.mmkv.MMKV
import unnamed.ActivityMainBinding
import unnamed.BillingHelper
import unnamed.RateDialog

class MainActivity : AppCompatActivity(), BillingHelper.BillingCallback {
    private lateinit var binding: ActivityMainBinding
    /**
     * Created in onCreate with this activity as both context and callback.
     */
    private lateinit var billingManager: BillingHelper

    private fun hideBottomNavigation() {
        binding.bottomNavigation.visibility = View.GONE
    }

    private fun showBottomNavigation() {
        binding.bottomNavigation.visibility = View.VISIBLE
    }

    /*
     Check the subscription Status when billing has updated
     */
    override fun onPurchasesUpdated(purchases: MutableList<Purchase>?) {
        // A null or empty list writes false, but a non-empty list only ever writes true, so a list
        // holding just five_time_ocr leaves the earlier value unchanged.
        if (purchases != null && purchases.size > 0) {
            for (purchase in purchases) {
                val orderId = purchase.orderId
                val signature = purchase.signature
                val sku = purchase.sku
                val orderIdInfo = "orderId: $orderId"
                val stateInfo = "purchaseState: ${purchase}.purchaseState"
                val signatureInfo = "signature: $signature"
                val skuInfo = "sku: $sku"
                // Any purchased item other than the one-off OCR pack unlocks the subscription
                if ("five_time_ocr" != sku && purchase.purchaseState == Purchase.PurchaseState.PURCHASED) {
                    MMKV.defaultMMKV().encode("OCR_subscription", true)
                }
            }
        } else {
            MMKV.defaultMMKV().encode("OCR_subscription", false)
        }
    }

    /*
     Query purchases when billing is ready
     */
    override fun onBillingReady() {
        // Purchases are queried only after the helper reports it is ready.
        billingManager.queryPurchases()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = DataBindingUtil.setContentView(this, R.layout.activity_main)
        // A null tint list keeps the icons' own colours instead of tinting them.
        binding.bottomNavigation.itemIconTintList = null

        //Set up the bottom navigation with the nav controller
        val navController = findNavController(R.id.nav_host_fragment)
        NavigationUI.setupWithNavController(
            binding.bottomNavigation, navController)

        navController.addOnDestinationChangedListener(object :
            NavController.OnDestinationChangedListener {
            override fun onDestinationChanged(
                controller: NavController,
                destination: NavDestination,
                arguments: Bundle?
            ) {
                // Only the pic and history destinations show the bar; every other destination
                // hides it.
                when (destination.id) {
                    R.id.navigation_pic -> showBottomNavigation()
                    R.id.navigation_history -> showBottomNavigation()
                    else -> hideBottomNavigation()

                }
            }
        })

        billingManager = BillingHelper(this, this)


        // A day after install: show the billing screen if it was not shown in the last half day,
        // then the rate dialog if due
        if (System.currentTimeMillis() - MMKV.defaultMMKV()
                .decodeLong("install_time") > 86400000L
        ) {
            // 86400000 ms is 24 hours, so half is 43200000 ms, or 12 hours; a key never written
            // decodes as 0, which makes its check pass.
            if (System.currentTimeMillis() - MMKV.defaultMMKV()
                    .decodeLong("billing_view_time") > 86400000L / 2
            ) {
                // "ShowSelf" is passed to BillingActivity as the reason it was opened.
                BillingActivity.start(this, "ShowSelf")
            }

            if (RateDialog.shouldShow()) {
                RateDialog(this).show()
            }

        }

        // Assigned before the registration below; it is kept in the lateinit field so onDestroy
        // can unregister the same instance.
        receiver = object : BroadcastReceiver() {
            override fun onReceive(context: Context?, intent: Intent?) {
                //entrance to show rate dialog
                if (RateDialog.shouldShow()) {
                    RateDialog(this@MainActivity).show()
                }
            }
        }

        var intentFilter = IntentFilter()
        // Only this action reaches the receiver.
        intentFilter.addAction("intent_save_new_result")

        LocalBroadcastManager.getInstance(this).registerReceiver(receiver, intentFilter)
    }

    private lateinit var receiver: BroadcastReceiver

    /**
     * Required by BillingCallback; a dismissed dialog triggers no action here.
     */
    override fun onDialogDismissed(ref: String, action: Int) {

    }

    override fun onDestroy() {
        super.onDestroy()
        // Pairs with the registration in onCreate, on the same LocalBroadcastManager instance.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(receiver)
    }
}
