package com.google.firebase.ml.vision;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.google.android.gms.tasks.Task;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import unnamed.FirebaseVisionImage;
import unnamed.FirebaseVisionText;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class FirebaseVisionTextRecognizerTest {
    @Test
    public void readsLinesWithTheirBoxes() throws Exception {
        Bitmap bitmap = BitmapFactory.decodeStream(getClass().getResourceAsStream("/two_lines.png"));
        Task<FirebaseVisionText> task = FirebaseVision.getInstance().getOnDeviceTextRecognizer()
                .processImage(FirebaseVisionImage.fromBitmap(bitmap));
        for (int i = 0; i < 300 && !task.isComplete(); i++) Thread.sleep(100);
        FirebaseVisionText text = task.getResult();
        assertEquals("HELLO WORLD\nSECOND LINE", text.getText());
        FirebaseVisionText.Line second = text.getTextBlocks().get(0).getLines().get(1);
        assertTrue(second.getBoundingBox().top > 90);
        Bitmap cropped = Bitmap.createBitmap(bitmap, 0, 0, 440, 90);
        task = FirebaseVision.getInstance().getOnDeviceTextRecognizer().processImage(FirebaseVisionImage.fromBitmap(cropped));
        for (int i = 0; i < 300 && !task.isComplete(); i++) Thread.sleep(100);
        assertEquals("HELLO WORLD", task.getResult().getText());
    }
}
