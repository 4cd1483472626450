package gran.tools;

/**
 * Helpers for values that may be null.
 */
public class Null {

    /**
     * Returns the text, or "" for null.
     */
    public static String stripNull(String s) {
        return s == null ? "" : s;
    }
}
