/*
 * Custom FrameLayout that shows a random loading indicator until an ad arrives. It then inflates
 * one of six banner layouts, chosen by the fbBannerType attribute, and fills it from a Facebook
 * NativeBannerAd. When the AdMate asks for interception, bindAd puts a confirmation dialog in
 * front of the call-to-action click and reports the outcome, and any close-view click, to an
 * InterceptListener. clearAd unregisters the previous ad and empties the view; bindAd calls it
 * first, so binding also removes the loading indicator.
 */
package com.jaltetix.ad.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.facebook.ads.AdIconView;
import com.facebook.ads.AdOptionsView;
import com.facebook.ads.NativeAdLayout;
import com.facebook.ads.NativeBannerAd;
import com.jaltetix.ad.core.AdMate;
import com.wang.avi.AVLoadingIndicatorView;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import com.jaltetix.ad.R;

public class NativeBannerView extends FrameLayout {
    /**
     * Indexed by the fbBannerType attribute, so only values 0 to 5 are valid; any other makes
     * bindAd throw ArrayIndexOutOfBoundsException.
     */
    private static final int[] bannerLayouts = new int[]{
            R.layout.ad_fb_banner_default,
            R.layout.ad_fb_banner_one,
            R.layout.ad_fb_banner_two,
            R.layout.ad_fb_banner_three,
            R.layout.ad_fb_banner_four,
            R.layout.ad_fb_banner_five
    };

    /**
     * Class names for AVLoadingIndicatorView.setIndicator; one is picked at random, and
     * BallClipRotatePulseIndicator, listed twice among 7, comes up with a 2 in 7 chance.
     */
    private static final String[] indicatorNames = new String[]{
            "SquareSpinIndicator",
            "LineScalePulseOutRapidIndicator",
            "BallClipRotatePulseIndicator",
            "BallSpinFadeLoaderIndicator",
            "PacmanIndicator",
            "BallClipRotatePulseIndicator",
            "LineScalePartyIndicator"
    };
    private int bannerType;
    private NativeBannerAd nativeBannerAd;
    private InterceptListener interceptListener;

    public NativeBannerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.AdBannerViewStyle);
        // Defaults to 0, the default banner layout, when the attribute is absent.
        bannerType = a.getInt(R.styleable.AdBannerViewStyle_fbBannerType, 0);
        a.recycle();
        setupLoadingView();
    }

    private void setupLoadingView() {
        // Attached to this view and kept until clearAd's removeAllViews.
        LayoutInflater.from(getContext()).inflate(R.layout.ad_layout_loading, this, true);
        AVLoadingIndicatorView loadingIndicatorView = findViewById(R.id.ad_loading_view);
        if (loadingIndicatorView != null) {
            Random rand = new Random();
            int position = rand.nextInt(indicatorNames.length);
            loadingIndicatorView.setIndicator(indicatorNames[position]);
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    public void bindAd(NativeBannerAd nativeBannerAd, AdMate adMate) {
        // Unregisters any earlier ad and removes all children, the loading view included, before
        // the new layout goes in.
        clearAd();
        this.nativeBannerAd = nativeBannerAd;
        // With attachToRoot true, inflate returns this view itself, so adView registered below is
        // the whole NativeBannerView.
        View adView = LayoutInflater.from(getContext()).inflate(bannerLayouts[bannerType], this, true);
        NativeAdLayout container = findViewById(R.id.native_banner_ad_container);
        LinearLayout adChoicesContainer = findViewById(R.id.ad_choices_container);
        // The options view is built for this ad and container and replaces anything already in the
        // choices container.
        AdOptionsView adOptionsView = new AdOptionsView(getContext(), nativeBannerAd, container);
        adChoicesContainer.removeAllViews();
        adChoicesContainer.addView(adOptionsView, 0);

        AdIconView nativeAdIcon = findViewById(R.id.native_ad_icon);
        TextView nativeAdTitle = findViewById(R.id.native_ad_title);
        TextView nativeAdBody = findViewById(R.id.native_ad_body);
        TextView nativeAdCallToAction = findViewById(R.id.native_ad_call_to_action);

        nativeAdTitle.setText(nativeBannerAd.getAdvertiserName());
        nativeAdBody.setText(nativeBannerAd.getAdBodyText());
        // INVISIBLE keeps the button's space, so the layout does not shift when there is no call
        // to action.
        nativeAdCallToAction.setVisibility(nativeBannerAd.hasCallToAction() ? View.VISIBLE : View.INVISIBLE);
        nativeAdCallToAction.setText(nativeBannerAd.getAdCallToAction());

        List<View> clickableViews = new ArrayList<>();
        clickableViews.add(nativeAdCallToAction);
        // Only the call-to-action is registered as clickable; the icon view is passed as the ad's
        // icon.
        nativeBannerAd.registerViewForInteraction(adView, nativeAdIcon, clickableViews);

        // Ask for confirmation before the call-to-action click goes through
        if (adMate != null && adMate.isIntercept()) {
            nativeBannerAd.setOnTouchListener(new OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    // Only ACTION_DOWN on the call-to-action opens the dialog and returns true;
                    // other actions and other views get false and default handling.
                    if (event.getAction() != MotionEvent.ACTION_DOWN) return false;
                    if (v.getId() != R.id.native_ad_call_to_action) return false;
                    AlertDialog.Builder builder = new AlertDialog.Builder(getContext(), R.style.AdAlertDialogStyle);
                    builder.setMessage("continue to load ads?");
                    // isInterceptReverse swaps the buttons. Normally negative reads no and
                    // positive reads yes and clicks; reversed, negative reads ok and clicks while
                    // positive reads no. Either way, the clicking button reports onConfirm and the
                    // other onCancel.
                    builder.setNegativeButton(adMate.isInterceptReverse() ? "ok" : "no", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            if (adMate.isInterceptReverse()) {
                                nativeAdCallToAction.performClick();
                            }
                            if (interceptListener != null) {
                                if (adMate.isInterceptReverse()) {
                                    interceptListener.onConfirm();
                                } else interceptListener.onCancel();
                            }
                        }
                    });
                    builder.setPositiveButton(!adMate.isInterceptReverse() ? "yes" : "no", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            if (!adMate.isInterceptReverse()) nativeAdCallToAction.performClick();
                            if (interceptListener != null) {
                                if (adMate.isInterceptReverse()) {
                                    interceptListener.onCancel();
                                } else interceptListener.onConfirm();
                            }
                        }
                    });
                    AlertDialog dialog = builder.create();
                    dialog.show();
                    // Fires right after show, before either button can be pressed.
                    if (interceptListener != null) interceptListener.onDialogShown();
                    return true;
                }
            });
        }

        View closeAdView = findViewById(R.id.native_ad_close);
        // The close view is optional in the layout; its click only notifies the listener and
        // leaves the ad bound.
        if (closeAdView != null) {
            closeAdView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (interceptListener != null) interceptListener.onClose();
                }
            });
        }
    }

    /**
     * With no ad bound it only removes the child views, the loading indicator among them.
     */
    public void clearAd() {
        if (nativeBannerAd != null) {
            nativeBannerAd.unregisterView();
            nativeBannerAd = null;
        }
        removeAllViews();
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
    }

    public NativeBannerAd getNativeBannerAd() {
        return nativeBannerAd;
    }

    /**
     * Sets the field without binding or unregistering; a later clearAd will unregister whatever ad
     * is set here.
     */
    public void setNativeBannerAd(NativeBannerAd nativeBannerAd) {
        this.nativeBannerAd = nativeBannerAd;
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
    }

    /**
     * Can be set before or after bindAd, because each callback reads the field when it fires.
     */
    public void setInterceptAdListener(InterceptListener listener) {
        this.interceptListener = listener;
    }
}
