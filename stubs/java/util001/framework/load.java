// Stand-in for the app packer's loader hook util001.framework.load. The packer (which unpacks the
// protected dex at start) is not rebuilt: here the classes are already loaded, so entry() has
// nothing to do.
package util001.framework;

public final class load {
    private load() {
    }

    public static void entry() {
    }
}
