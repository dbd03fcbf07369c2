/*
 * Callbacks that NativeBannerView sends around its call-to-action confirmation dialog and its
 * close view.
 */
package com.jaltetix.ad.view;

public interface InterceptListener {
    void onClose();

    void onDialogShown();

    void onConfirm();

    void onCancel();
}
