/*
 * One yes-or-no switch; ConfigFactory always answers true.
 */
package unnamed;

public interface Config {
    boolean isEnabled();
}
