/*
 * Checks the result screen: it shows the recognised text passed in the intent, and copy, share,
 * save and finish all act on the text as edited rather than as received. Saving goes through a
 * popup that picks a format and a create-document picker whose result the test delivers; finishing
 * and going back write the record to the database and send a local broadcast, while re-scanning
 * cancels. The id extra tells the screen whether to insert a new row (0) or update an existing
 * one.
 */
package com.fenbelix.textscanner.imagetotext.pdf.ui;

import static com.fenbelix.textscanner.imagetotext.pdf.db.ScannerDatabaseTest.all;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Looper;
import android.widget.EditText;
import android.widget.PopupWindow;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.fenbelix.textscanner.imagetotext.pdf.R;
import com.fenbelix.textscanner.imagetotext.pdf.db.ScannerBean;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class TextResultActivityTest {
    /**
     * The path extra is stored with the record, so later assertions compare against the same fixed
     * path.
     */
    private static TextResultActivity start(int id, String text) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), TextResultActivity.class)
                .putExtra("id", id).putExtra("path", "/images/a.png").putExtra("text", text);
        return Robolectric.buildActivity(TextResultActivity.class, intent).setup().get();
    }

    private static EditText editor(Activity activity) {
        return activity.findViewById(R.id.edit_text_result);
    }

    /** Lets dialogs, ads and broadcasts run their course. */
    private static void settle() {
        // Advances the main looper's clock by 30 seconds so that delayed posts run before the
        // assertions.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
    }

    @Test
    public void showsTheTextCopiesAndSharesTheEditedText() {
        TextResultActivity activity = start(0, "Hello OCR");
        assertEquals("Hello OCR", editor(activity).getText().toString());
        editor(activity).setText("Hello edited");

        activity.findViewById(R.id.copy_view).performClick();
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("Hello edited", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        // Copying also shows the text_copied toast.
        assertEquals(activity.getString(R.string.text_copied), ShadowToast.getTextOfLatestToast());

        activity.findViewById(R.id.share_view).performClick();
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // Sharing wraps a send intent in a chooser, so the text is read from the wrapped intent.
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("Hello edited", share.getStringExtra(Intent.EXTRA_TEXT));
    }

    /**
     * Opens the save popup, taps the given format and checks that a create-document picker with
     * the matching MIME type starts; the caller then delivers the picked Uri.
     */
    private static Intent pick(TextResultActivity activity, int format, String type) {
        activity.findViewById(R.id.save_view).performClick();
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        popup.getContentView().findViewById(format).performClick();
        Intent picker = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CREATE_DOCUMENT, picker.getAction());
        assertEquals(type, picker.getType());
        return picker;
    }

    @Test
    public void savesTheEditedTextAsTxtAndPdfToThePickedDocument() throws Exception {
        TextResultActivity activity = start(0, "Saved words");
        editor(activity).setText("Saved words, edited");
        File txt = new File(activity.getCacheDir(), "picked.txt");
        Intent picker = pick(activity, R.id.tv_txt, "text/plain");
        // A file Uri in the cache directory stands as the picked document, so the written text can
        // be read straight back from disk.
        shadowOf(activity).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(txt)));
        assertEquals("Saved words, edited", new String(Files.readAllBytes(txt.toPath()), StandardCharsets.UTF_8));

        File pdf = new File(activity.getCacheDir(), "picked.pdf");
        picker = pick(activity, R.id.tv_pdf, "application/pdf");
        shadowOf(activity).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(pdf)));
        try (PDDocument document = PDDocument.load(pdf)) {
            assertEquals(1, document.getNumberOfPages());
        }
    }

    @Test
    public void finishAndBackStoreTheResultAndReOcrCancels() throws Exception {
        // Counts broadcasts on the save action; an array lets the anonymous receiver change it.
        int[] saved = {0};
        LocalBroadcastManager.getInstance(RuntimeEnvironment.getApplication()).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                saved[0]++;
            }
        }, new IntentFilter("intent_save_new_result"));

        TextResultActivity activity = start(0, "fresh scan");
        editor(activity).setText("fresh scan, edited");
        // With id 0, finishing inserts a new row holding the edited text and the path, sends one
        // broadcast and finishes with RESULT_OK.
        activity.findViewById(R.id.finish_view).performClick();
        settle();
        List<ScannerBean> rows = all();
        assertEquals(1, rows.size());
        assertEquals("fresh scan, edited", rows.get(0).result);
        assertEquals("/images/a.png", rows.get(0).path);
        assertEquals(1, saved[0]);
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());

        // Reopening with the stored id makes back update that row in place: still one row, same
        // id, new text.
        int id = rows.get(0).id;
        activity = start(id, "fresh scan, edited");
        editor(activity).setText("record, edited");
        activity.onBackPressed();
        settle();
        rows = all();
        assertEquals(1, rows.size());
        assertEquals(id, rows.get(0).id);
        assertEquals("record, edited", rows.get(0).result);
        assertTrue(activity.isFinishing());

        activity = start(0, "scan again");
        // Re-OCR finishes with RESULT_CANCELED and stores nothing, so the row count stays at 1.
        activity.findViewById(R.id.tv_refresh).performClick();
        settle();
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).getResultCode());
        assertEquals(1, all().size());
    }
}
