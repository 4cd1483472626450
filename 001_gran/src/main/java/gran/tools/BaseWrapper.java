/*
 * Turns raw text into HTML-escaped text and back. getValue can wrap long lines through
 * fixLongString and can re-decode the string's ISO-8859-1 bytes in encoding; it then escapes
 * double quotes and angle brackets through replace. decodeString undoes those three escapes.
 * encoding starts null, so a subclass must set it before asking for the byte conversion.
 */
package gran.tools;

import gran.exception.GranException;

import java.util.StringTokenizer;

public class BaseWrapper {
    protected String encoding;

    protected String getValue(String line, boolean trunc, boolean utf)
            throws GranException {
        try {
            // A null reference and the literal text null both return null.
            if (isNull(line))
                return null;
            if (trunc)
                line = fixLongString(line, 73);
            if (utf)
                line = new String(line.getBytes("ISO-8859-1"), encoding);

            StringBuffer sb = new StringBuffer(line);
            replace(sb, "\"", "&#34;");
            replace(sb, "<", "&lt;");
            replace(sb, ">", "&gt;");
            return sb.toString();
        } catch (Exception ex) {
            throw new GranException(ex);
        }
    }

    protected boolean isNull(String line) {
        return (line == null) || line.equals("null");
    }

    /**
     * Breaks each line into pieces of at most max+2 characters. It breaks at the last space, or at
     * the last hyphen if that comes later, and does not keep the break character. Example: max 10
     * turns aaaa bbbb cccc into aaaa bbbb, a newline, then cccc. With no usable break point, it
     * cuts hard at max+2.
     */
    public static String fixLongString(String val, int max) {
        String result = new String();
        max = max + 2;
        // Newlines come back as tokens, so existing line breaks are kept and each line is wrapped
        // on its own.
        StringTokenizer st = new StringTokenizer(val, "\n", true);

        while (st.hasMoreTokens()) {
            int index = 0;
            String token = st.nextToken();
            if (token.length() < max) {
                result = result + token;
            } else {
                String res = new String();
                while (true) {
                    if (token.length() < max) {
                        res = res + token;
                        result = result + res;
                        break;
                    }
                    String sub = token.substring(0, max);
                    index = sub.lastIndexOf(" ");
                    if (index == -1 || index < sub.lastIndexOf("-"))
                        index = sub.lastIndexOf("-");
                    if (index == -1 || index == 0) {
                        res = res + sub + '\n';
                        token = token.substring(max);
                    } else {
                        res = res + sub.substring(0, index) + '\n';
                        token = token.substring(index + 1);
                    }
                }
            }
        }
        return result;
    }

    /**
     * Rescans from the start after each change and edits the given buffer in place. A to that
     * contains from is refused, because the rescan would find the new text again without end.
     */
    protected static StringBuffer replace(StringBuffer line, String from, String to)
            throws Exception {
        if ((line == null) || (from == null) || (to == null) || (to.indexOf(from) > -1))
            throw new Exception("Can't replace '" + from + "' with '" + to + '\'');
        String str = line.toString();
        while (str.indexOf(from) > -1) {
            line = line.replace(str.indexOf(from), str.indexOf(from) + from.length(), to);
            str = line.toString();
        }
        return line;
    }

    public static String decodeString(String value) throws Exception {
        if (value == null)
            throw new Exception("Can't decode string! ");
        StringBuffer sb = new StringBuffer(value);
        replace(sb, "&#34;", "\"");
        replace(sb, "&lt;", "<");
        replace(sb, "&gt;", ">");

        return sb.toString();
    }

    private final void initFields(){
        encoding = null;
    }
    public BaseWrapper() {
        initFields();
    }
}
