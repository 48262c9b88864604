package support;

public abstract class StringBuilders {
    /**
     * A builder holding the three parts in order, ready for more appends.
     */
    public static StringBuilder start(String first, String second, String third) {
        return new StringBuilder(first).append(second).append(third);
    }
}
