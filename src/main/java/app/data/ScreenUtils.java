/*
 * Estimates the physical screen size in inches and classifies the device as a tablet or phone by
 * its diagonal. A resolver chosen once when the class loads supplies DisplayMetrics. toInches
 * divides pixel counts by dpi on each axis, and isTablet passes the result to isTabletSize.
 */
package app.data;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.PointF;
import android.hardware.display.DisplayManager;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;

public class ScreenUtils {
    /**
     * Picked once by createResolver from the running API level.
     */
    private static final DisplayResolver resolver = createResolver();

    private interface DisplayResolver {
        DisplayMetrics getMetrics(Context context);
    }

    @TargetApi(17)
    public static class DisplayManagerApi {
        public static Display getDisplay2(Context context) {
            // Display 0 is the default display; getRealMetrics reports its full size without
            // subtracting system decoration.
            return ((DisplayManager) context.getSystemService("display")).getDisplay(0);
        }

        public static DisplayMetrics getRealDisplayMetrics(Display display) {
            DisplayMetrics displayMetrics = new DisplayMetrics();
            display.getRealMetrics(displayMetrics);
            return displayMetrics;
        }
    }

    private static class LegacyResolver implements DisplayResolver {
        @Override
        public DisplayMetrics getMetrics(Context context) {
            // getMetrics excludes system decoration, so it can report a smaller size than the API
            // 17 path.
            return WindowManagerApi.getDisplayMetrics(WindowManagerApi.getDefaultDisplay2(context));
        }
    }

    @TargetApi(17)
    private static class ResolverApi17 implements DisplayResolver {
        @Override
        public DisplayMetrics getMetrics(Context context) {
            return DisplayManagerApi.getRealDisplayMetrics(DisplayManagerApi.getDisplay2(context));
        }
    }

    public static class WindowManagerApi {
        public static Display getDefaultDisplay2(Context context) {
            return ((WindowManager) context.getSystemService("window")).getDefaultDisplay();
        }

        public static DisplayMetrics getDisplayMetrics(Display display) {
            DisplayMetrics displayMetrics = new DisplayMetrics();
            display.getMetrics(displayMetrics);
            return displayMetrics;
        }
    }

    public static PointF getScreenSize(Context context) {
        return toInches(resolver.getMetrics(context));
    }

    // A screen diagonal of at least 6.9 inches counts as a tablet.
    public static boolean isTabletSize(float widthInches, float heightInches) {
        // Example: 4 by 6 inches gives sqrt(16 + 36) ≈ 7.21, a tablet; 2.7 by 5.6 gives
        // sqrt(38.65) ≈ 6.22, a phone.
        return Math.sqrt((widthInches * widthInches) + (heightInches * heightInches)) >= 6.9;
    }

    public static boolean isTablet(Context context) {
        PointF screenSize = getScreenSize(context);
        return isTabletSize(screenSize.x, screenSize.y);
    }

    private static DisplayResolver createResolver() {
        // API 17 and later use DisplayManager real metrics, and older releases use the
        // WindowManager default display.
        if (Build.VERSION.SDK_INT >= 17) {
            return new ResolverApi17();
        }
        return new LegacyResolver();
    }

    public static PointF toInches(DisplayMetrics displayMetrics) {
        // Each axis uses its own dpi, so 1080 px at xdpi 400 gives 2.7 inches; a dpi of 0 would
        // give an infinite float.
        return new PointF(((float) displayMetrics.widthPixels) / displayMetrics.xdpi, ((float) displayMetrics.heightPixels) / displayMetrics.ydpi);
    }
}
