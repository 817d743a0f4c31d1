/*
 * Holds one on/off switch in a static field, so every instance and the static getter share the
 * same value.
 */
package unnamed;

public class FeatureFlags {

    private static boolean enabled = false;

    public void setEnabled(boolean enabled) {
        FeatureFlags.enabled = enabled;
    }

    public static boolean isEnabled() {
        return enabled;
    }
}
