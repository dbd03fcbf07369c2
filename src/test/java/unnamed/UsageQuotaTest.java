/*
 * Takes UsageQuota through a full cycle on MMKV storage: the 10 default uses run out and turn on
 * offline mode, addTimes(5) restores uses, and two MMKV flags then decide offline mode on their
 * own.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.tencent.mmkv.MMKV;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class UsageQuotaTest {
    @Test
    public void quotaIsConsumedAddedAndLiftedBySubscription() {
        // MMKV must be initialized before defaultMMKV can be used, and UsageQuota and the later
        // encode calls rely on it.
        MMKV.initialize(RuntimeEnvironment.getApplication());
        assertEquals(10, UsageQuota.remaining());
        // Eleven calls against 10 uses: remaining stops at 0 rather than going negative.
        for (int i = 0; i < 11; i++) UsageQuota.consume();
        assertEquals(0, UsageQuota.remaining());
        assertTrue(UsageQuota.isOfflineMode());

        UsageQuota.addTimes(5);
        assertEquals(15, UsageQuota.total());
        assertEquals(5, UsageQuota.remaining());
        assertFalse(UsageQuota.isOfflineMode());

        for (int i = 0; i < 5; i++) UsageQuota.consume();
        MMKV.defaultMMKV().encode("OCR_subscription", true);
        assertFalse(UsageQuota.isOfflineMode());
        // Setting this key turns offline mode on even while the subscription flag is set, so it
        // outranks the subscription.
        MMKV.defaultMMKV().encode("ocr_offline_mode", true);
        assertTrue(UsageQuota.isOfflineMode());
    }
}
