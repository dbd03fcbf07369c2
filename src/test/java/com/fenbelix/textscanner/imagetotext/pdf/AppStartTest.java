/*
 * Checks that the app starts as its manifest declares and that the bottom navigation switches to
 * the history screen. The manifest's own application class runs here, so what its startup writes
 * to MMKV can be asserted. The test then builds the launcher activity, selects the history tab,
 * lets the main looper run the navigation and reads which fragment the navigation host shows.
 */
package com.fenbelix.textscanner.imagetotext.pdf;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.navigation.fragment.NavHostFragment;

import com.fenbelix.textscanner.imagetotext.pdf.ui.HistoryFragment;
import com.fenbelix.textscanner.imagetotext.pdf.ui.MainActivity;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.tencent.mmkv.MMKV;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {
    @Test
    public void appStartsFromItsManifestAndTheHistoryTabShowsHistory() {
        Application app = RuntimeEnvironment.getApplication();
        assertTrue(app instanceof App);
        // decodeLong defaults to 0, so a positive value shows that startup stored an install time.
        assertTrue(MMKV.defaultMMKV().decodeLong("install_time") > 0);
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // The launcher found through the package manager must be MainActivity, which ties the
        // manifest's launcher entry to the class built below.
        assertEquals(MainActivity.class.getName(), launch.getComponent().getClassName());

        // setup() takes the activity through create, start, resume and visible, so its layout is
        // inflated before the checks.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, launch).setup().get();
        BottomNavigationView navigation = activity.findViewById(R.id.bottom_navigation);
        assertEquals(View.VISIBLE, navigation.getVisibility());
        navigation.setSelectedItemId(R.id.navigation_history);
        // Fragment changes are committed through the main looper; idle() runs them so the host
        // shows the new destination before it is read.
        shadowOf(Looper.getMainLooper()).idle();

        NavHostFragment host = (NavHostFragment) activity.getSupportFragmentManager()
                .findFragmentById(R.id.nav_host_fragment);
        // The host's child manager marks the fragment it currently shows as primary, which is how
        // the shown destination is read.
        Fragment shown = host.getChildFragmentManager().getPrimaryNavigationFragment();
        assertTrue(shown instanceof HistoryFragment);
        // The bar must still be visible after the switch, so the history destination does not hide
        // it.
        assertEquals(View.VISIBLE, navigation.getVisibility());
    }
}
