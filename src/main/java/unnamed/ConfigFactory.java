/*
 * Holds no state, so every isEnabled call returns the same true.
 */
package unnamed;

/** The default Config: enabled. */
public class ConfigFactory implements Config {
    @Override
    public boolean isEnabled() {
        return true;
    }
}
