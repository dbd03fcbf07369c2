/*
 * Checks that ConfigProvider is enabled and serves an object of exactly class ConfigFactory, and
 * that Providers.memoize runs its source once and then keeps returning that same instance.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class ConfigProviderTest {
    @Test
    public void isEnabledAnswersTheSharedConfigsFlag() {
        assertTrue(ConfigProvider.isEnabled());
        assertSame(new ConfigProvider().get().getClass(), ConfigFactory.class);
    }

    @Test
    public void memoizedProviderAsksItsSourceOnce() {
        // A one-element array lets the lambda count its calls, because a lambda can capture only
        // effectively final locals but may still change an array's contents.
        int[] asked = {0};
        Provider<Config> memo = Providers.memoize(() -> {
            asked[0]++;
            return new ConfigFactory();
        });
        assertSame(memo.get(), memo.get());
        assertEquals(1, asked[0]);
    }
}
