/*
 * Probes the device for the inputs of tier resolution: GL capabilities through EGL, the CPU count
 * and the display size. getGlInfo runs queryGlInfo once under a class lock and caches the result.
 * queryGlInfo picks the highest GL ES level any EGL config offers, then querySupportedTextures
 * makes a throwaway context on a helper thread to read vendor, renderer and ETC2 support into the
 * same GlInfo. The EGL display is initialized and terminated within each probe, so no EGL object
 * is kept between calls.
 */
package device.tier;

import android.content.Context;
import android.graphics.Point;
import android.opengl.EGL14;
import android.opengl.EGLExt;
import android.opengl.GLES10;
import android.opengl.GLES30;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;

import java.io.File;
import java.util.Scanner;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.egl.EGLDisplay;
import javax.microedition.khronos.egl.EGLSurface;

public class GpuInfo {

    /**
     * tier is the highest GL ES level found, 0 to 3; vendor and renderer stay null when no context
     * could be made current, and compression stays null unless ETC2 RGB8 is listed.
     */
    public static class GlInfo {
        public int tier;
        public String vendor;
        public String renderer;
        public String compression;
    }

    private static GlInfo cachedGlInfo;
    private static boolean initialized;

    private static void querySupportedTextures(final EGL10 egl, final EGLDisplay display, final EGLConfig config, final GlInfo glInfo) {
        // The GL strings are read on a separate thread through a pbuffer context; the caller waits for it
        Thread t = new Thread() {
            @Override
            public void run() {
                // For level 2 or 3 the context asks for that client version; levels 0 and 1 pass
                // null attributes and get EGL's default.
                int[] attribs = glInfo.tier >= 2 ? new int[]{EGL14.EGL_CONTEXT_CLIENT_VERSION, glInfo.tier, EGL10.EGL_NONE} : null;
                EGLContext context = egl.eglCreateContext(display, config, EGL10.EGL_NO_CONTEXT, attribs);
                // Returning here leaves vendor, renderer and compression unset; the caller still
                // gets a GlInfo with only tier filled.
                if (context == null) {
                    return;
                }
                EGLSurface surface = null;
                try {
                    surface = egl.eglCreatePbufferSurface(display, config, new int[]{EGL10.EGL_WIDTH, 16, EGL10.EGL_HEIGHT, 16, EGL10.EGL_NONE});
                    if (egl.eglMakeCurrent(display, surface, surface, context)) {
                        glInfo.vendor = GLES10.glGetString(GLES10.GL_VENDOR);
                        glInfo.renderer = GLES10.glGetString(GLES10.GL_RENDERER);
                        // Element 0 first receives only the format count; if the count exceeds 20
                        // the array is replaced by one of that exact size before the list is read,
                        // e.g. a count of 30 gives int[30].
                        int[] formats = new int[20];
                        GLES10.glGetIntegerv(GLES10.GL_NUM_COMPRESSED_TEXTURE_FORMATS, formats, 0);
                        int supportedFormatCount = formats[0];
                        // Counts at or above this bound skip the list read, leaving compression
                        // null.
                        if (supportedFormatCount < 4194304) {
                            if (supportedFormatCount > formats.length) {
                                formats = new int[supportedFormatCount];
                            }
                            GLES10.glGetIntegerv(GLES10.GL_COMPRESSED_TEXTURE_FORMATS, formats, 0);
                            for (int i = 0; i < supportedFormatCount; ++i) {
                                // The first ETC2 RGB8 entry sets compression and ends the scan;
                                // the finally block still releases the context.
                                if (formats[i] == GLES30.GL_COMPRESSED_RGB8_ETC2) {
                                    glInfo.compression = "ETC2";
                                    return;
                                }
                            }
                        }
                    }
                } finally {
                    // The context is unbound from this thread before the surface and context are
                    // destroyed; this runs on every exit once the context exists, including the
                    // early ETC2 return.
                    egl.eglMakeCurrent(display, EGL10.EGL_NO_SURFACE, EGL10.EGL_NO_SURFACE, EGL10.EGL_NO_CONTEXT);
                    if (surface != null) {
                        egl.eglDestroySurface(display, surface);
                    }
                    egl.eglDestroyContext(display, context);
                }
            }
        };
        t.start();
        try {
            t.join();
        } catch (InterruptedException e) {
            // An interrupt while waiting becomes an unchecked exception, which getGlInfo lets
            // propagate.
            throw new RuntimeException(e);
        }
    }

    private static GlInfo queryGlInfo() {
        EGL10 egl = (EGL10) EGLContext.getEGL();
        EGLDisplay display = egl.eglGetDisplay(EGL10.EGL_DEFAULT_DISPLAY);
        // Holds the config count from eglGetConfigs, not a version number.
        int[] version = new int[1];
        if (!egl.eglInitialize(display, null)) {
            return null;
        }
        try {
            boolean createContext = containsExtension(egl.eglQueryString(display, EGL10.EGL_EXTENSIONS), "EGL_KHR_create_context");
            // The first call passes no array to learn how many configs exist; the second fills an
            // array of that size.
            if (!egl.eglGetConfigs(display, null, 0, version)) {
                return null;
            }
            EGLConfig[] configs = new EGLConfig[version[0]];
            if (!egl.eglGetConfigs(display, configs, version[0], version)) {
                return null;
            }
            int[] value = new int[1];
            int tier = 0;
            EGLConfig config = null;
            // Each config's renderable type raises tier to the best level seen, and config keeps
            // the first config reaching that level, since later ones of equal or lower level fail
            // the tier checks. The ES3 bit counts only when EGL_KHR_create_context is listed.
            // Example: configs [ES2, ES3|ES2] give tier 3 and the second config with the
            // extension, but tier 2 and the first config without it.
            for (int i = 0; i < version[0]; ++i) {
                if (!egl.eglGetConfigAttrib(display, configs[i], EGL10.EGL_RENDERABLE_TYPE, value)) {
                    continue;
                }
                if (createContext && (value[0] & EGLExt.EGL_OPENGL_ES3_BIT_KHR) == EGLExt.EGL_OPENGL_ES3_BIT_KHR) {
                    if (tier < 3) {
                        tier = 3;
                        config = configs[i];
                    }
                } else if ((value[0] & EGL14.EGL_OPENGL_ES2_BIT) == EGL14.EGL_OPENGL_ES2_BIT) {
                    if (tier < 2) {
                        tier = 2;
                        config = configs[i];
                    }
                } else if ((value[0] & EGL14.EGL_OPENGL_ES_BIT) == EGL14.EGL_OPENGL_ES_BIT) {
                    if (tier < 1) {
                        tier = 1;
                        config = configs[i];
                    }
                }
            }
            GlInfo glInfo = new GlInfo();
            glInfo.tier = tier;
            // querySupportedTextures joins its helper thread, so the display stays initialized for
            // the whole probe and is terminated only afterwards.
            querySupportedTextures(egl, display, config, glInfo);
            return glInfo;
        } finally {
            egl.eglTerminate(display);
        }
    }

    /**
     * On API 17 and later the runtime count is used directly; older releases read the sysfs
     * present-CPU list first.
     */
    public static int getCpuCount() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            return Runtime.getRuntime().availableProcessors();
        }
        Scanner s = null;
        try {
            s = new Scanner(new File("/sys/devices/system/cpu/present"));
            // The first line longer than two characters is taken as a range; its last digit is the highest cpu index
            while (s.hasNextLine()) {
                String line = s.nextLine();
                if (line.length() > 2) {
                    // Example: a line of "0-7" gives 7 + 1 = 8.
                    return Integer.parseInt(line.substring(line.length() - 1)) + 1;
                }
            }
            // A file with no line longer than two characters, such as just "0", yields 1.
            return 1;
        } catch (Exception ignored) {
            // Use Java call in case anything fails
        } finally {
            if (s != null) {
                s.close();
            }
        }
        return Runtime.getRuntime().availableProcessors();
    }

    /**
     * The class lock makes the EGL probe run at most once per process; later calls return the
     * cached value, null included.
     */
    public static GlInfo getGlInfo() {
        synchronized (GpuInfo.class) {
            if (!initialized) {
                try {
                    cachedGlInfo = queryGlInfo();
                } finally {
                    // Set even when queryGlInfo throws, so a failed first probe is never retried
                    // and later calls return null.
                    initialized = true;
                }
            }
            return cachedGlInfo;
        }
    }

    /**
     * Uses the real display size on API 17 and later, the size from getSize on 13 to 16, and
     * resource display metrics before that.
     */
    public static Point getDisplaySize(Context context) {
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        Point maxSize = new Point();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            display.getRealSize(maxSize);
        } else if (Build.VERSION.SDK_INT >= 13) {
            display.getSize(maxSize);
        } else {
            DisplayMetrics metrics = context.getResources().getDisplayMetrics();
            return new Point(metrics.widthPixels, metrics.heightPixels);
        }
        return maxSize;
    }

    /**
     * A hit counts only if it ends at the string end or a space. Example: in
     * "EGL_KHR_create_context_no_error EGL_KHR_create_context" the first hit is followed by '_',
     * so the search resumes past it and the second hit, ending the string, returns true.
     */
    private static boolean containsExtension(String extensions, String extension) {
        for (int a = extensions.indexOf(extension); a >= 0; a = extensions.indexOf(extension, a)) {
            a += extension.length();
            if (a == extensions.length() || extensions.charAt(a) == ' ') {
                return true;
            }
        }
        return false;
    }
}
