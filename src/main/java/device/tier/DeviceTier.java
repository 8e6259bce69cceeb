/*
 * Immutable pair of a numeric tier and a fallback flag, which the one-argument constructor leaves
 * false; toString formats with an English locale.
 */
package device.tier;

import java.util.Locale;

public class DeviceTier {

    public final int tier;
    public final boolean fallback;

    public DeviceTier(int tier) {
        this(tier, false);
    }

    public DeviceTier(int tier, boolean fallback) {
        this.tier = tier;
        this.fallback = fallback;
    }

    @Override
    public String toString() {
        return String.format(Locale.ENGLISH, "DeviceTier[tier: %d, fallback: %s]", tier, fallback);
    }
}
