/*
 * Builds Provider instances: one that always returns a fixed value, and one that wraps another
 * provider so the wrapped get() is asked once per wrapper and its answer is reused after that.
 */
package unnamed;

public final class Providers {
    private Providers() {
    }

    /** A provider that always answers the given value. */
    public static <T> Provider<T> wrapValue(final T value) {
        return () -> value;
    }

    /** A provider that asks its source once and keeps the answer. */
    public static <T> Provider<T> memoize(final Provider<T> source) {
        return new Provider<T>() {
            private boolean done;
            private T value;

            @Override
            public synchronized T get() {
                // The done flag, not a null check, records that the source was asked, so a null
                // answer is cached too; synchronized makes concurrent first callers wait rather
                // than ask twice, and if source.get() throws, done stays false and the next call
                // asks again.
                if (!done) {
                    value = source.get();
                    done = true;
                }
                return value;
            }
        };
    }
}
