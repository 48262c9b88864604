package text;

public final class MessageUtils {
    public static String concat(String first, String second) {
        return first + second;
    }

    // The message comes second and the count is appended to it.
    public static String concat(long count, String message) {
        return message + count;
    }
}
