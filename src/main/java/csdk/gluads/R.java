package csdk.gluads;

/**
 * The resource ids of the ads module (res/values/public.xml pins them).
 */
public final class R {
    private R() {}

    public static final class style {
        private style() {}

        /** The theme of the loading indicator's dialog: GluAdsLoadingDialog. */
        public static final int a = 0x7f130000;
    }
}
