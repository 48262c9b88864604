package strings;

/**
 * String building steps shared by the TV request code.
 */
public final class MessageUtils {
    private MessageUtils() {
    }

    /**
     * Appends in order and returns the same builder for chaining.
     */
    public static StringBuilder appendBoth(StringBuilder sb, String first, String second) {
        sb.append(first);
        sb.append(second);
        return sb;
    }

    public static StringBuilder chain(StringBuilder sb) {
        return sb;
    }

    // acc plus the digit c (counted from zero) times mult
    public static int addDigit(char c, int zero, int mult, int acc) {
        // For example, addDigit('7', '0', 10, 3) gives 73.
        return acc + (c - zero) * mult;
    }

    public static StringBuilder startBuilder(String first, String second) {
        StringBuilder sb = new StringBuilder(first);
        sb.append(second);
        return sb;
    }

    public static String appendClassName(Class cls, StringBuilder sb, String suffix) {
        sb.append(cls.getName());
        sb.append(suffix);
        return sb.toString();
    }

    public static String buildName(String prefix, String middle, String suffix) {
        return prefix + middle + suffix;
    }
}
