/*
 * Turns the probed GL info, CPU count and display size into a DeviceTier. forContext gathers CPU
 * count and display size from GpuInfo; forCurrentDevice reads the cached GlInfo, picks a vendor
 * family by substring of vendor or renderer, and hands off to that family's resolver. Each
 * resolver tests model numbers in order and maps CPU counts to tiers through pickTier, while
 * unmatched models of several families go to resolveGenericTier, which derives a flagged tier from
 * GL level and CPU count.
 */
package device.tier;

import android.content.Context;
import android.graphics.Point;
import android.text.TextUtils;

public class GpuTierResolver {

    /**
     * Branches are substring tests on the renderer taken in order, so the first listed model
     * number found anywhere in the string wins; a single-CPU device is tier 1 before any model
     * check.
     */
    private static DeviceTier resolveAdrenoTier(String renderer, int cpuCount, Point displaySize, int glTier) {
        if (cpuCount == 1) {
            return new DeviceTier(1);
        }
        if (renderer.contains("225") || renderer.contains("220") || renderer.contains("305")) {
            // Example: 3 CPUs fall between the 2 and 4 entries, and since both are tier 2,
            // pickTier returns tier 2 unflagged.
            return pickTier(cpuCount, 2, new DeviceTier(2), 4, new DeviceTier(2));
        } else if (renderer.contains("320")) {
            return pickTier(cpuCount, 2, new DeviceTier(2), 4, new DeviceTier(4));
        } else if (renderer.contains("308") || renderer.contains("330")
                || renderer.contains("405") || renderer.contains("418") || renderer.contains("420")
                || renderer.contains("430") || renderer.contains("505") || renderer.contains("510")
                || renderer.contains("610")) {
            return pickTier(cpuCount, 4, new DeviceTier(5), 6, new DeviceTier(5), 8, new DeviceTier(5));
        } else if (renderer.contains("506") || renderer.contains("530") || renderer.contains("616")
                || renderer.contains("618") || renderer.contains("630")) {
            return pickTier(cpuCount, 4, new DeviceTier(6), 8, new DeviceTier(6));
        } else if (renderer.contains("306")) {
            return pickTier(cpuCount, 4, new DeviceTier(3));
        } else if (renderer.contains("304")) {
            return pickTier(cpuCount, 4, new DeviceTier(3));
        } else if (renderer.contains("203")) {
            return pickTier(cpuCount, 4, new DeviceTier(1));
        } else if (renderer.contains("540")) {
            return pickTier(cpuCount, 8, new DeviceTier(6));
        } else if (renderer.contains("640") || renderer.contains("642") || renderer.contains("650")
                || renderer.contains("660")) {
            return pickTier(cpuCount, 8, new DeviceTier(7));
        } else {
            return resolveGenericTier(renderer, cpuCount, displaySize, glTier);
        }
    }

    private static DeviceTier resolveMaliTier(String renderer, int cpuCount, Point displaySize, int glTier) {
        if (renderer.contains("400")) {
            return pickTier(cpuCount, 2, new DeviceTier(2), 4, new DeviceTier(4));
        } else if (renderer.contains("604")) {
            return pickTier(cpuCount, 2, new DeviceTier(4));
        } else if (renderer.contains("628")) {
            return pickTier(cpuCount, 4, new DeviceTier(4), 8, new DeviceTier(5));
        } else if (renderer.contains("760") || renderer.contains("860")) {
            return pickTier(cpuCount, 8, new DeviceTier(5));
        } else if (renderer.contains("880")) {
            return pickTier(cpuCount, 4, new DeviceTier(5), 8, new DeviceTier(6));
        } else if (renderer.contains("624")) {
            return pickTier(cpuCount, 6, new DeviceTier(4));
        } else if (renderer.contains("450")) {
            // Both entries are tier 3, so 5 to 7 CPUs also get an unflagged tier 3.
            return pickTier(cpuCount, 4, new DeviceTier(3), 8, new DeviceTier(3));
        } else if (renderer.contains("720")) {
            return pickTier(cpuCount, 4, new DeviceTier(2), 8, new DeviceTier(4));
        } else if (renderer.contains("830")) {
            return pickTier(cpuCount, 8, new DeviceTier(4));
        } else if (renderer.contains("G71") || renderer.contains("G72") || renderer.contains("G76")
                || renderer.contains("G77")) {
            return pickTier(cpuCount, 8, new DeviceTier(6));
        } else if (renderer.contains("G78")) {
            return pickTier(cpuCount, 8, new DeviceTier(7));
        } else {
            return resolveGenericTier(renderer, cpuCount, displaySize, glTier);
        }
    }

    private static DeviceTier resolveTegraTier(String renderer, int cpuCount, Point displaySize, int glTier) {
        // K1-64 is tested before the plain K1 match because its string also contains K1; either it
        // or X1 gives tier 6 at 2 CPUs.
        if (renderer.contains("K1-64") || renderer.contains("X1")) {
            return pickTier(cpuCount, 2, new DeviceTier(6));
        }
        // A GL level of 3 alone also routes an unlisted Tegra renderer here.
        if (renderer.contains("K1") || glTier >= 3) {
            return pickTier(cpuCount, 2, new DeviceTier(5), 4, new DeviceTier(6));
        } else {
            if (cpuCount >= 2) {
                // With 2 CPUs a long side above 1024 pixels gives tier 1 and a smaller screen tier
                // 2; 4 CPUs give tier 4, and 3 CPUs the lower of the two as a fallback.
                return pickTier(cpuCount, 2, maxDimension(displaySize) > 1024 ? new DeviceTier(1) : new DeviceTier(2), 4, new DeviceTier(4));
            } else {
                return resolveGenericTier(renderer, cpuCount, displaySize, glTier);
            }
        }
    }

    /**
     * Unlisted Vivante and VideoCore renderers get a flat fallback tier 1 rather than the generic
     * estimate.
     */
    private static DeviceTier resolveVivanteTier(String renderer, int cpuCount, Point displaySize, int glTier) {
        if (renderer.contains("GC1000") || renderer.contains("GC2000")) {
            return pickTier(cpuCount, 2, new DeviceTier(1), 4, new DeviceTier(1));
        } else if (renderer.contains("GC7000UL")) {
            return pickTier(cpuCount, 4, new DeviceTier(2));
        } else {
            return fallbackTier(1);
        }
    }

    private static DeviceTier resolveVideoCoreTier(String renderer, int cpuCount, Point displaySize, int glTier) {
        if (renderer.contains("IV HW")) {
            return pickTier(cpuCount, 2, new DeviceTier(2));
        } else {
            return fallbackTier(1);
        }
    }

    private static DeviceTier resolvePowerVrTier(String renderer, int cpuCount, Point displaySize, int glTier) {
        // This is the only place an unflagged tier 0 is produced.
        if (cpuCount == 1) {
            return new DeviceTier(0);
        }
        // These models skip pickTier and choose by CPU count and the display's long side: 4 or
        // more CPUs give tier 4 above 1800 pixels, otherwise 3; fewer CPUs give 3 above 1024,
        // otherwise 2, all unflagged.
        if (renderer.contains("540") || renderer.contains("544") || renderer.contains("531")) {
            if (cpuCount >= 4) {
                return maxDimension(displaySize) > 1800 ? new DeviceTier(4) : new DeviceTier(3);
            } else {
                return maxDimension(displaySize) > 1024 ? new DeviceTier(3) : new DeviceTier(2);
            }
        } else if (renderer.contains("Rogue Han")) {
            return pickTier(cpuCount, 4, new DeviceTier(3));
        } else if (renderer.contains("Rogue Hood")) {
            return pickTier(cpuCount, 4, new DeviceTier(3));
        } else if (renderer.contains("6250")) {
            return pickTier(cpuCount, 4, new DeviceTier(4));
        } else if (renderer.contains("G6200")) {
            return pickTier(cpuCount, 4, new DeviceTier(3), 8, new DeviceTier(5));
        } else if (renderer.contains("G6430")) {
            // A short side from 1081 to 1200 pixels lowers the 4-CPU tier from 5 to 3.
            if (minDimension(displaySize) > 1080 && minDimension(displaySize) <= 1200) {
                return pickTier(cpuCount, 4, new DeviceTier(3));
            } else {
                return pickTier(cpuCount, 4, new DeviceTier(5));
            }
        } else if (renderer.contains("GM9446") || renderer.contains("GXA6850")) {
            return pickTier(cpuCount, 8, new DeviceTier(6));
        } else {
            return resolveGenericTier(renderer, cpuCount, displaySize, glTier);
        }
    }

    /**
     * Starts from the GL level and adds 2 for more than 4 CPUs, 1 for exactly 4 and nothing below
     * that, always flagged. Example: GL level 3 gives 5 at 8 CPUs, 4 at 4 CPUs and 3 at 2 CPUs; GL
     * level 0 at one CPU gives 0.
     */
    private static DeviceTier resolveGenericTier(String renderer, int cpuCount, Point displaySize, int glTier) {
        glTier -= 2;
        if (cpuCount >= 4) {
            if (cpuCount > 4) {
                glTier += 4;
            } else {
                glTier += 3;
            }
            return fallbackTier(glTier);
        } else {
            glTier += 2;
            return fallbackTier(glTier);
        }
    }

    public static DeviceTier forCurrentDevice(int cpuCount, Point displaySize) {
        GpuInfo.GlInfo glInfo = GpuInfo.getGlInfo();

        // A null GlInfo, from a failed EGL initialize or config query or a failed earlier probe,
        // gives fallback tier 1.
        if (glInfo == null) {
            return fallbackTier(1);
        }

        // Families are tried in this order and the first substring match wins, so a string naming
        // two families goes to the earlier one.
        if (matchesRenderer("PowerVR", glInfo.vendor, glInfo.renderer)) {
            return resolvePowerVrTier(glInfo.renderer, cpuCount, displaySize, glInfo.tier);
        } else if (matchesRenderer("Adreno", glInfo.vendor, glInfo.renderer)) {
            return resolveAdrenoTier(glInfo.renderer, cpuCount, displaySize, glInfo.tier);
        } else if (matchesRenderer("Mali", glInfo.vendor, glInfo.renderer)) {
            return resolveMaliTier(glInfo.renderer, cpuCount, displaySize, glInfo.tier);
        } else if (matchesRenderer("NVIDIA Tegra", glInfo.vendor, glInfo.renderer) ||
                matchesRenderer("ULP GeForce", glInfo.vendor, glInfo.renderer)) {
            return resolveTegraTier(glInfo.renderer, cpuCount, displaySize, glInfo.tier);
        } else if (matchesRenderer("Vivante", glInfo.vendor, glInfo.renderer)) {
            return resolveVivanteTier(glInfo.renderer, cpuCount, displaySize, glInfo.tier);
        } else if (matchesRenderer("VideoCore", glInfo.vendor, glInfo.renderer)) {
            return resolveVideoCoreTier(glInfo.renderer, cpuCount, displaySize, glInfo.tier);
        } else {
            return fallbackTier(1);
        }
    }

    public static DeviceTier forDisplaySize(int cpuCount, int width, int height) {
        return forCurrentDevice(cpuCount, new Point(width, height));
    }

    /**
     * Uses the display size and CPU count of the running device; forDisplaySize lets a caller
     * supply both instead, while GL info is still probed.
     */
    public static DeviceTier forContext(Context context) {
        Point displaySize = GpuInfo.getDisplaySize(context);
        return forDisplaySize(GpuInfo.getCpuCount(), displaySize.x, displaySize.y);
    }

    private static boolean matchesRenderer(final String type, final String vendor, final String renderer) {
        // Either string may be null or empty; the family matches if either one contains the type
        // text.
        return (!TextUtils.isEmpty(vendor) && vendor.contains(type) ||
                !TextUtils.isEmpty(renderer) && renderer.contains(type));
    }

    private static int maxDimension(Point displaySize) {
        return Math.max(displaySize.x, displaySize.y);
    }

    private static int minDimension(Point displaySize) {
        return Math.min(displaySize.x, displaySize.y);
    }

    // tierValues holds pairs of (cpu count, tier); counts between two entries get an interpolated fallback
    private static DeviceTier pickTier(int cpuCount, Object... tierValues) {
        // Entries must be in ascending CPU-count order, and an exact count returns the listed
        // object unchanged. largerTier holds the entry for the last count passed below cpuCount,
        // and stays null until one is passed.
        DeviceTier largerTier = null;
        for (int i = 0; i < tierValues.length; i += 2) {
            int tierCount = (Integer) tierValues[i];
            DeviceTier tier = (DeviceTier) tierValues[i + 1];
            if (cpuCount <= tierCount) {
                if (cpuCount == tierCount) {
                    return tier;
                }
                if (largerTier == null) {
                    // Below the first entry the result is one less than its tier, at least 1.
                    // Example: 2 CPUs with (4, tier 3) give fallback tier 2.
                    return fallbackTier(Math.max(1, tier.tier - 1));
                } else {
                    // Between two entries with equal tiers the listed object comes back unflagged;
                    // otherwise the lower tier comes back flagged. Example: 6 CPUs with (4, tier
                    // 5), (8, tier 6) give fallback tier 5.
                    if (largerTier.tier == tier.tier) {
                        return tier;
                    } else {
                        return fallbackTier(Math.min(largerTier.tier, tier.tier));
                    }
                }
            }
            largerTier = tier;
        }
        // Above every entry the last tier comes back flagged, e.g. 16 CPUs with (8, tier 6) give
        // fallback tier 6; the 1 applies only to an empty list.
        return fallbackTier(largerTier != null ? largerTier.tier : 1);
    }

    private static DeviceTier fallbackTier(int tier) {
        return new DeviceTier(tier, true);
    }
}
