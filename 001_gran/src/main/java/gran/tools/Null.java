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

    /**
     * Returns the text made safe inside a double-quoted HTML attribute, or "" for null.
     */
    public static String stripNullInput(String s) {
        if (s == null)
            return "";
        // The input is read once, character by character, so the & of an added entity is never
        // escaped again ("a<b" gives "a&lt;b"). A single quote is kept as it is.
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            if (c == '&') sb.append("&amp;");
            else if (c == '"') sb.append("&quot;");
            else if (c == '<') sb.append("&lt;");
            else if (c == '>') sb.append("&gt;");
            else sb.append(c);
        }
        return sb.toString();
    }
}
