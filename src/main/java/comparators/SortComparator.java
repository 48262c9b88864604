package comparators;

import app.rpk.AuthKeyHelper;

import java.util.Comparator;

/**
 * Sort orders by mode; mode 2 puts the newest rpk version first.
 */
public final class SortComparator implements Comparator {
    public final int mode;

    public SortComparator(int mode) {
        this.mode = mode;
    }

    @Override
    public final int compare(Object a, Object b) {
        switch (mode) {
            case 2:
            default:
                return AuthKeyHelper.compareVersions((String) a, (String) b);
        }
    }
}
