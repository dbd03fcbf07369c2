/*
 * Supplies a Config made by a ConfigFactory, wrapped and passed through Providers.memoize, and a
 * static shared instance answers isEnabled.
 */
package unnamed;

public final class ConfigProvider implements Provider<Config> {
    private static ConfigProvider instance = new ConfigProvider();

    public static boolean isEnabled() {
        // Reads from the static shared instance, never from a ConfigProvider the caller built.
        return instance.get().isEnabled();
    }

    private final Provider<Config> delegate;

    public ConfigProvider() {
        this(Providers.wrapValue(new ConfigFactory()));
    }

    private ConfigProvider(Provider<Config> provider) {
        this.delegate = Providers.memoize(provider);
    }

    @Override
    public final Config get() {
        return delegate.get();
    }
}
