package apps;

/**
 * One app installed on the band, as the band reports it.
 */
public final class AppInfo {
    public final String packageName;
    public final String name;

    public AppInfo(String packageName, String name) {
        this.packageName = packageName;
        this.name = name;
    }
}
