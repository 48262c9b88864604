package util;

/**
 * Compares dotted version strings part by part as numbers; a missing part counts as 0.
 */
public abstract class VersionComparer {
    /**
     * Positive when a is newer than b, negative when older, 0 when equal.
     */
    public static int compare(String a, String b) {
        String[] partsA = a.split("\\.");
        String[] partsB = b.split("\\.");
        for (int i = 0; i < Math.max(partsA.length, partsB.length); i++) {
            int cmp = Long.compare(part(partsA, i), part(partsB, i));
            if (cmp != 0) {
                return cmp;
            }
        }
        return 0;
    }

    // Only the leading digits of a part count, so "3-beta" reads as 3.
    private static long part(String[] parts, int index) {
        if (index >= parts.length) {
            return 0;
        }
        String digits = parts[index].replaceAll("^(\\d*).*$", "$1");
        return digits.isEmpty() ? 0 : Long.parseLong(digits);
    }
}
