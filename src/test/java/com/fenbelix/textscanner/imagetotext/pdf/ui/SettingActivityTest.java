/*
 * Checks the settings screen: how the remaining-quota text, save folder and version are shown, and
 * how the offline switch and subscribe button read and write the MMKV keys or send the user to
 * billing with a source tag. Each test builds fresh activities after changing MMKV values, because
 * the screen reads them only when it starts.
 */
package com.fenbelix.textscanner.imagetotext.pdf.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import com.tencent.mmkv.MMKV;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import unnamed.ActivitySettingBinding;
import unnamed.SavePathHelper;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class SettingActivityTest {
    @Before
    public void setUp() {
        // MMKV needs initialising against the context before any test reads or writes it; the
        // plain Application set in @Config does not do it.
        MMKV.initialize(RuntimeEnvironment.getApplication());
    }

    static SettingActivity start() {
        return Robolectric.buildActivity(SettingActivity.class).setup().get();
    }

    static ActivitySettingBinding binding(SettingActivity activity) {
        // Builds the binding over the activity's content view so the tests reach its views by
        // field.
        return new ActivitySettingBinding(activity.findViewById(android.R.id.content));
    }

    /**
     * Joins the started class name and its "source" extra into one string, or returns null if
     * nothing was started, so one assertion checks both where billing was opened from and that it
     * was opened at all.
     */
    static String nextStarted(SettingActivity activity) {
        Intent intent = shadowOf(activity).getNextStartedActivity();
        return intent == null ? null : intent.getComponent().getClassName() + ":" + intent.getStringExtra("source");
    }

    @Test
    public void showsCountFolderAndVersion() {
        ActivitySettingBinding view = binding(start());
        assertEquals("10", view.countTextView.getText().toString());
        assertEquals("Saved path: " + SavePathHelper.getSaveDir(RuntimeEnvironment.getApplication()),
                view.autoSaveTextView.getText().toString());
        assertEquals("Version 1.0.7", view.infoTextView.getText().toString());

        MMKV.defaultMMKV().encode("ocr_used_times", 8);
        // With 8 of 10 used the count reads "2/10"; with none used it reads plain "10".
        assertEquals("2/10", binding(start()).countTextView.getText().toString());

        // A subscription overrides the count text with "Unlimited" and hides the subscribe button.
        MMKV.defaultMMKV().encode("OCR_subscription", true);
        view = binding(start());
        assertEquals("Unlimited", view.countTextView.getText().toString());
        assertEquals(View.INVISIBLE, view.subscribeTextView.getVisibility());
    }

    @Test
    public void switchGoesOnlineOnlyWithQuotaElseOpensBilling() {
        SettingActivity activity = start();
        ActivitySettingBinding view = binding(activity);
        // The switch is checked when online: unchecking it stores offline mode as true and
        // checking it stores false.
        assertTrue(view.scOffline.isChecked());
        view.scOffline.setChecked(false);
        assertTrue(MMKV.defaultMMKV().decodeBool("ocr_offline_mode"));
        view.scOffline.setChecked(true);
        assertFalse(MMKV.defaultMMKV().decodeBool("ocr_offline_mode"));
        view.subscribeTextView.performClick();
        assertEquals(BillingActivity.class.getName() + ":SettingGetMore", nextStarted(activity));

        // With the quota used up the screen starts with the switch off and opens nothing by
        // itself; turning it on opens billing tagged SettingSwitchOnline instead of going online.
        MMKV.defaultMMKV().encode("ocr_used_times", 10);
        activity = start();
        view = binding(activity);
        assertFalse(view.scOffline.isChecked());
        assertNull(nextStarted(activity));
        view.scOffline.setChecked(true);
        assertEquals(BillingActivity.class.getName() + ":SettingSwitchOnline", nextStarted(activity));
    }
}
