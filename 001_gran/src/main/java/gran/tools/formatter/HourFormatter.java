package gran.tools.formatter;

import java.text.NumberFormat;
import java.text.ParseException;
import java.util.Locale;

/**
 * Hours as a number of hours and minutes. A pattern names the hours "HH" and the minutes "MM";
 * the rest of the pattern is kept as it is ("HH hh MM mm" gives "2 hh 30 mm" for 2.5 hours).
 */
public class HourFormatter {
    private Double value;

    public HourFormatter(float hours) {
        this.value = new Double(hours);
    }

    /**
     * Reads a number of hours written in the given locale ("2.5", or "2,5" for "ru"); an empty text
     * gives no value.
     */
    public HourFormatter(String text, String locale) throws ParseException {
        if (text != null && text.trim().length() > 0) {
            Locale loc = new DateFormatter(null, locale).getLocale();
            // NumberFormat reads up to the first character it cannot use, so "2.5h" gives 2.5,
            // while a text with no leading number throws ParseException.
            this.value = new Double(NumberFormat.getInstance(loc).parse(text.trim()).doubleValue());
        }
    }

    public Double DoubleValue() {
        return value;
    }

    private int totalMinutes() {
        // The value is rounded to whole minutes before it is split. 2.5 gives 150 minutes, that is
        // 2 and 30, and 1.999 gives 120, that is 2 and 0, never 1 and 60. No value counts as 0.
        return value == null ? 0 : (int) Math.round(value.doubleValue() * 60);
    }

    public Integer getHours() {
        return new Integer(totalMinutes() / 60);
    }

    public Integer getMinutes() {
        return new Integer(totalMinutes() % 60);
    }

    public String toString(String pattern) {
        StringBuffer sb = new StringBuffer(pattern);
        replace(sb, "HH", getHours().toString());
        replace(sb, "MM", getMinutes().toString());
        return sb.toString();
    }

    private static void replace(StringBuffer sb, String token, String text) {
        // Only the first occurrence is replaced, so a pattern holding "HH" twice keeps the second
        // one.
        int i = sb.indexOf(token);
        if (i >= 0)
            sb.replace(i, i + token.length(), text);
    }

    /**
     * Formats a number of hours with a pattern; null hours give null.
     */
    public static String format(Double hours, String pattern) {
        if (hours == null)
            return null;
        // The Double is narrowed to float here. That loss is far below the one-minute rounding.
        return new HourFormatter(hours.floatValue()).toString(pattern);
    }
}
