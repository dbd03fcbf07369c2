/*
 * Exercises the recognition screen end to end under Robolectric: each test copies or draws an
 * image into the cache directory, launches the activity on it, then drives the OCR, crop, mode and
 * save buttons. Recognition runs off the main thread, so results are awaited by polling and idling
 * the main looper. Usage quota and offline mode live in MMKV and are read back through UsageQuota,
 * so the assertions show how many recognitions each path charges and when the billing screen opens
 * instead.
 */
package com.fenbelix.textscanner.imagetotext.pdf.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.fenbelix.textscanner.imagetotext.pdf.R;
import com.tencent.mmkv.MMKV;
import com.yalantis.ucrop.view.UCropView;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowCanvas;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.function.BooleanSupplier;

import unnamed.UsageQuota;

@RunWith(RobolectricTestRunner.class)
public class RecognitionProcessActivityTest {
    /**
     * Passes the image as a file Uri under the InputUri extra; setup() runs the activity through
     * resume, and the idle lets work it posted during start-up run before the test touches views.
     */
    private RecognitionProcessActivity start(File image) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), RecognitionProcessActivity.class)
                .putExtra("com.fenbelix.textscanner.imagetotext.pdf.InputUri", Uri.fromFile(image));
        RecognitionProcessActivity activity = Robolectric.buildActivity(RecognitionProcessActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    private File twoLines() throws Exception {
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "two_lines.png");
        // REPLACE_EXISTING lets the copy overwrite a file left in the cache directory by an
        // earlier test instead of throwing.
        Files.copy(getClass().getResourceAsStream("/two_lines.png"), file.toPath(), StandardCopyOption.REPLACE_EXISTING);
        return file;
    }

    /**
     * Polls up to 600 times with 50 ms sleeps, so about 30 seconds of real time. Idling the main
     * looper after each sleep delivers results that background work has posted to it; without this
     * the condition could never become true.
     */
    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 600; i++) {
            if (done.getAsBoolean()) return;
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        fail("timed out");
    }

    /**
     * Waits for the result button to appear, which marks the end of recognition, then clicks it
     * and returns the intent it starts, or null if none started.
     */
    private static Intent recognizeAndOpenResult(Activity activity) throws InterruptedException {
        activity.findViewById(R.id.iv_ocr).performClick();
        View result = activity.findViewById(R.id.iv_result);
        waitFor(() -> result.getVisibility() == View.VISIBLE);
        result.performClick();
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void onlineRecognitionOutlinesLinesOpensResultAndTakesOneFromTheQuota() throws Exception {
        File image = twoLines();
        RecognitionProcessActivity activity = start(image);
        Intent result = recognizeAndOpenResult(activity);

        assertEquals(TextResultActivity.class.getName(), result.getComponent().getClassName());
        assertEquals("HELLO WORLD\nSECOND LINE", result.getStringExtra("text"));
        assertEquals(Uri.fromFile(image).toString(), result.getStringExtra("path"));
        // One successful online recognition leaves 9, so the quota starts at 10 and each online
        // run takes exactly one.
        assertEquals(9, UsageQuota.remaining());
        UCropView cropView = activity.findViewById(R.id.ucrop_view);
        // Drawing the crop view into an off-screen canvas lets ShadowCanvas record every rectangle
        // drawn; stroked rectangles are the outlines around recognised lines, and the image has
        // two lines of text.
        Canvas canvas = new Canvas(Bitmap.createBitmap(cropView.getWidth(), cropView.getHeight(), Bitmap.Config.ARGB_8888));
        cropView.draw(canvas);
        ShadowCanvas drawn = shadowOf(canvas);
        int outlines = 0;
        for (int i = 0; i < drawn.getRectPaintHistoryCount(); i++) {
            if (drawn.getDrawnRect(i).paint.getStyle() == Paint.Style.STROKE) outlines++;
        }
        assertEquals(2, outlines);
    }

    @Test
    public void offlineEmptyResultReturnsToIdleOpensBillingAndTakesNoQuota() throws Exception {
        // Forces offline mode before launch so the activity reads it at start-up.
        MMKV.defaultMMKV().encode("ocr_offline_mode", true);
        File blank = new File(RuntimeEnvironment.getApplication().getCacheDir(), "blank.png");
        // An all-white 300x120 PNG has no text, so offline recognition comes back empty.
        Bitmap white = Bitmap.createBitmap(300, 120, Bitmap.Config.ARGB_8888);
        white.eraseColor(Color.WHITE);
        try (FileOutputStream out = new FileOutputStream(blank)) {
            white.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        RecognitionProcessActivity activity = start(blank);
        activity.findViewById(R.id.iv_ocr).performClick();
        ShadowActivity shadow = shadowOf(activity);
        Intent[] started = new Intent[1];
        // The one-element array lets the lambda keep the intent it finally got, since
        // getNextStartedActivity consumes each intent it returns.
        waitFor(() -> (started[0] = shadow.getNextStartedActivity()) != null);

        assertEquals(BillingActivity.class.getName(), started[0].getComponent().getClassName());
        // After an empty result the OCR button is back and the result button hidden, and the quota
        // is untouched at 10.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.iv_ocr).getVisibility());
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.iv_result).getVisibility());
        assertEquals(10, UsageQuota.remaining());
    }

    @Test
    public void cropFrameLimitsRecognitionToTheFramedLine() throws Exception {
        RecognitionProcessActivity activity = start(twoLines());
        activity.findViewById(R.id.iv_crop).performClick();
        UCropView cropView = activity.findViewById(R.id.ucrop_view);
        // The image matrix maps image pixels to view pixels, so the frames below are given in
        // image coordinates and mapped onto the overlay.
        Matrix toView = cropView.getCropImageView().getImageMatrix();
        RectF belowTheImage = new RectF(0, 200, 440, 220);
        toView.mapRect(belowTheImage);
        cropView.getOverlayView().setCropViewRect(belowTheImage);
        // With a frame lying below the image, recognition is not started: the block view never
        // becomes clickable, which is what it does while work is running.
        activity.findViewById(R.id.iv_ocr).performClick();
        assertFalse(activity.findViewById(R.id.block_view).isClickable());

        RectF firstLine = new RectF(0, 0, 440, 90);
        toView.mapRect(firstLine);
        cropView.getOverlayView().setCropViewRect(firstLine);

        assertEquals("HELLO WORLD", recognizeAndOpenResult(activity).getStringExtra("text"));
    }

    @Test
    public void modeLabelGoesOnlineWhenQuotaAllowsElseOpensBilling() throws Exception {
        // Ten used recognitions leave no quota, so the screen opens in offline mode.
        MMKV.defaultMMKV().encode("ocr_used_times", 10);
        RecognitionProcessActivity activity = start(twoLines());
        TextView mode = activity.findViewById(R.id.tv_mode);
        assertEquals("Offline", mode.getText().toString());

        mode.performClick();
        // Switching online without quota opens billing; after five more times are added the same
        // click switches the label and the stored mode to online.
        assertEquals(BillingActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        UsageQuota.addTimes(5);
        mode.performClick();
        assertEquals("Online", mode.getText().toString());
        assertFalse(UsageQuota.isOfflineMode());
    }

    @Test
    public void savePdfWritesThePickedDocument() throws Exception {
        RecognitionProcessActivity activity = start(twoLines());
        activity.findViewById(R.id.iv_save_pdf).performClick();
        // The save button starts a create-document picker for result; the test answers it as the
        // system would.
        ShadowActivity.IntentForResult picker = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_CREATE_DOCUMENT, picker.intent.getAction());
        Uri document = Uri.parse("content://com.android.externalstorage.documents/document/scan.pdf");
        ByteArrayOutputStream written = new ByteArrayOutputStream();
        // The output stream must be registered before the result is delivered, because the
        // activity opens the picked Uri through the content resolver when it receives the result.
        // The bytes are read right after receiveResult, so the test relies on the write finishing
        // within that call.
        shadowOf(activity.getContentResolver()).registerOutputStream(document, written);

        shadowOf(activity).receiveResult(picker.intent, Activity.RESULT_OK, new Intent().setData(document));
        try (PDDocument pdf = PDDocument.load(written.toByteArray())) {
            assertEquals(1, pdf.getNumberOfPages());
        }
    }
}
