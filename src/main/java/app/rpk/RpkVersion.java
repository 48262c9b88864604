/*
 * Immutable pair of a model name and a version parsed from a file name.
 */
package app.rpk;

public final class RpkVersion {
    public final String model;
    public final String version;

    public RpkVersion(String model, String version) {
        this.model = model;
        this.version = version;
    }
}
