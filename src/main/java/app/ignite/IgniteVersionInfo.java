package app.ignite;

/**
 * The version that {@code IgniteVersionParser} reads, and whether GET_PROPERTY is supported.
 */
public class IgniteVersionInfo {

    public final String version;

    public final boolean supportGetProperty;

    public IgniteVersionInfo(String version, boolean supportGetProperty) {
        this.version = version;
        this.supportGetProperty = supportGetProperty;
    }
}
