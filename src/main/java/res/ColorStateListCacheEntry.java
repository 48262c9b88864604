package res;

import android.content.res.ColorStateList;
import android.content.res.Configuration;
import android.content.res.Resources;

/**
 * One cached color state list with the configuration and theme (0 = none) it was inflated for.
 */
public final class ColorStateListCacheEntry {
    public final ColorStateList value;
    public final Configuration configuration;
    public final int themeHash;

    public ColorStateListCacheEntry(ColorStateList value, Configuration configuration, Resources.Theme theme) {
        this.value = value;
        this.configuration = configuration;
        // Only the theme's hash is kept, so the entry holds no reference to the theme.
        this.themeHash = theme == null ? 0 : theme.hashCode();
    }
}
