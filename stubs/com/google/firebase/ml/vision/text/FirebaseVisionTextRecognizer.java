// Stand-in for Firebase ML Vision's text recognizer (not served): runs `tesseract stdin stdout tsv`
// on the image as PNG and builds blocks (level 2 rows) and lines (level 4 boxes, level 5 words).
package com.google.firebase.ml.vision.text;

import android.graphics.Bitmap;
import android.graphics.Rect;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

import com.google.firebase.ml.vision.common.FirebaseVisionImage;

public class FirebaseVisionTextRecognizer {
    private static final Executor EXECUTOR = Executors.newCachedThreadPool();

    /** Recognises on a background thread; the Task's listeners run on the main thread. */
    public Task<FirebaseVisionText> processImage(FirebaseVisionImage image) {
        return Tasks.call(EXECUTOR, () -> parse(runTesseract(image.getBitmap())));
    }

    private static String runTesseract(Bitmap bitmap) throws IOException, InterruptedException {
        Process process = new ProcessBuilder("tesseract", "stdin", "stdout", "tsv").start();
        try (OutputStream in = process.getOutputStream()) {
            if (!bitmap.compress(Bitmap.CompressFormat.PNG, 100, in)) throw new IOException("PNG not written");
        } catch (IOException e) {
            process.destroy();
            throw e;
        }
        String tsv = new String(process.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        String errors = new String(process.getErrorStream().readAllBytes(), StandardCharsets.UTF_8);
        // When tesseract is not installed or exits with an error, the Task fails with an
        // IOException. The Firebase recognizer runs its own model and starts no outside program.
        if (process.waitFor() != 0) throw new IOException("tesseract failed: " + errors.trim());
        return tsv;
    }

    private static FirebaseVisionText parse(String tsv) {
        List<FirebaseVisionText.TextBlock> blocks = new ArrayList<>();
        FirebaseVisionText.TextBlock block = null;
        Rect box = null;
        StringBuilder words = new StringBuilder();
        for (String row : tsv.split("\n")) {
            String[] column = row.split("\t", -1);
            if (column.length < 12 || !column[0].matches("\\d+")) continue;
            int level = Integer.parseInt(column[0]);
            if (level == 2 || level == 4) {
                addLine(block, box, words);
                box = null;
                words.setLength(0);
            }
            if (level == 2) {
                block = new FirebaseVisionText.TextBlock();
                blocks.add(block);
            } else if (level == 4) {
                int left = Integer.parseInt(column[6]);
                int top = Integer.parseInt(column[7]);
                box = new Rect(left, top, left + Integer.parseInt(column[8]), top + Integer.parseInt(column[9]));
            } else if (level == 5 && !column[11].trim().isEmpty()) {
                if (words.length() > 0) words.append(' ');
                words.append(column[11].trim());
            }
        }
        addLine(block, box, words);
        blocks.removeIf(b -> b.getLines().isEmpty());
        return new FirebaseVisionText(blocks);
    }

    private static void addLine(FirebaseVisionText.TextBlock block, Rect box, StringBuilder words) {
        if (block != null && box != null && words.length() > 0) {
            block.getLines().add(new FirebaseVisionText.Line(words.toString(), box));
        }
    }
}
