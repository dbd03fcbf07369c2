/*
 * Runs the whole app for inspection rather than as a check: nothing is asserted, and the outputs
 * are the printed screen texts and a PNG. Permissions, the image folder and the billing products
 * are set before the activity is built, so the app finds them on its first start. After launch,
 * background work gets about two seconds to post results, then the window's view tree is walked
 * for visible texts and drawn into a bitmap.
 */
package com.fenbelix.textscanner.imagetotext.pdf;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.billingclient.api.BillingClient;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.time.Duration;

import mediastore.MediaStoreHost;

/**
 * The start (mvn -q test -Dtest=StartApp -Dimages=DIR): Robolectric is the host. It grants the
 * storage permissions, puts the images under DIR in the media store, lists the store's products,
 * starts the app from its manifest, prints the texts on screen and writes target/start-screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {
    @Test
    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Granted up front, so storage permission checks pass from the first start.
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // The images property picks the folder; without it the test resources folder is used.
        MediaStoreHost.register(new File(System.getProperty("images", "src/test/resources")));
        // These ids are the ones SkuList returns, so the app finds a price for each of them.
        BillingClient.addProduct("five_time_ocr", BillingClient.SkuType.INAPP, "$0.99");
        BillingClient.addProduct("monthly_5.99", BillingClient.SkuType.SUBS, "$5.99");
        BillingClient.addProduct("yearly_19.99", BillingClient.SkuType.SUBS, "$19.99");

        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // The launcher class is read from the manifest's launch intent rather than named, so the
        // start follows whatever activity the manifest declares.
        Class<? extends Activity> launcher =
                Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(launcher, launch).setup().get();
        // Twenty rounds of 100 ms real sleep plus 100 ms of main looper time give background
        // threads about two seconds of wall clock to finish, and give the looper the same span to
        // run what they post and any delayed messages.
        for (int i = 0; i < 20; i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }

        View screen = activity.getWindow().getDecorView();
        System.out.println("Screen of " + activity.getClass().getSimpleName() + ":");
        printTexts(screen);
        // createBitmap rejects a width or height of 0, so each side has 1 as its floor in case the
        // window was not laid out.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, screen.getWidth()), Math.max(1, screen.getHeight()),
                Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        // The path is relative to the working directory, and the target folder must already exist
        // there for the stream to open.
        File png = new File("target/start-screen.png");
        try (OutputStream out = new FileOutputStream(png)) {
            // PNG is lossless, so the quality argument 100 has no effect on the output.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Picture of the screen: " + png.getAbsolutePath());
    }

    private static void printTexts(View view) {
        // An invisible or gone view skips its whole subtree, so text inside hidden containers is
        // not printed.
        if (view.getVisibility() != View.VISIBLE) return;
        // Buttons and edit fields are TextView subclasses, so their labels and content print too;
        // empty texts are skipped.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            // Children are visited depth first in index order, so texts print in the order of the
            // view hierarchy.
            for (int i = 0; i < group.getChildCount(); i++) printTexts(group.getChildAt(i));
        }
    }
}
