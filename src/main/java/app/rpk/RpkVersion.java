package app.rpk;

/**
 * Model and version as parsed from an rpk file name.
 */
public final class RpkVersion {
    public final String model;
    public final String version;

    public RpkVersion(String model2, String version2) {
        this.model = model2;
        this.version = version2;
    }
}
