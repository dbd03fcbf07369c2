/*
 * Alert dialog built entirely in its constructor, with the yearly plan's price formatted into the
 * message.
 */
package unnamed;

import android.app.Activity;

import androidx.appcompat.app.AlertDialog;

import com.android.billingclient.api.SkuDetails;
import com.fenbelix.textscanner.imagetotext.pdf.R;

/** Offers the yearly plan once more as the billing screen closes; declining closes it. */
public class ExitOfferDialog extends AlertDialog {
    public interface ExitOfferListener {
        void onRetryPurchase();
    }

    public ExitOfferDialog(Activity activity, ExitOfferListener listener, SkuDetails yearlySkuDetails) {
        super(activity);
        setTitle(R.string.exit_offer_title);
        setMessage(activity.getString(R.string.exit_offer_message, yearlySkuDetails.getPrice()));
        // Accept only calls onRetryPurchase; the dialog dismisses itself, as AlertDialog buttons
        // do.
        setButton(BUTTON_POSITIVE, activity.getString(R.string.exit_offer_accept), (dialog, which) -> listener.onRetryPurchase());
        // Finishes the whole activity passed in, not only the dialog.
        setButton(BUTTON_NEGATIVE, activity.getString(R.string.exit_offer_decline), (dialog, which) -> activity.finish());
    }
}
