/*
 * Builds a rating prompt on the given activity and keeps one boolean in the default MMKV store
 * recording that the user answered it. Callers check the static shouldShow() before constructing
 * the dialog and calling show(). Either button sets the flag, while closing the dialog without a
 * button leaves it unset, so the prompt can appear again later. The positive button also opens the
 * store listing for the activity's own package.
 */
package unnamed;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;

import androidx.appcompat.app.AlertDialog;

import com.fenbelix.textscanner.imagetotext.pdf.R;
import com.tencent.mmkv.MMKV;

/** Asks the user to rate the app until they rate it or decline. */
public class RateDialog {
    private static final String KEY_DONE = "rate_dialog_done";
    private final Activity activity;

    public RateDialog(Activity activity) {
        this.activity = activity;
    }

    public static boolean shouldShow() {
        // With nothing stored the default false applies, so a fresh install shows the prompt.
        return !MMKV.defaultMMKV().decodeBool(KEY_DONE, false);
    }

    public void show() {
        new AlertDialog.Builder(activity)
                .setTitle(R.string.rate_title)
                .setMessage(R.string.rate_message)
                .setPositiveButton(R.string.rate_now, (dialog, which) -> {
                    // The flag is written before the store is opened, so it stays set even if
                    // opening the store throws.
                    MMKV.defaultMMKV().encode(KEY_DONE, true);
                    openStorePage();
                })
                .setNegativeButton(R.string.rate_no, (dialog, which) -> MMKV.defaultMMKV().encode(KEY_DONE, true))
                .create()
                .show();
    }

    private void openStorePage() {
        String pkg = activity.getPackageName();
        try {
            // The market scheme needs an installed store app; when none handles it,
            // ActivityNotFoundException leads to the web listing for the same package instead, and
            // an exception from that second start is not caught here.
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + pkg)));
        } catch (ActivityNotFoundException e) {
            activity.startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse("https://play.google.com/store/apps/details?id=" + pkg)));
        }
    }
}
