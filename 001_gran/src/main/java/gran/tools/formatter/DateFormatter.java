/*
 * Holds one time zone and one locale, and converts between Timestamp values and text with them.
 * Each call to getDateFormat or getShortDateFormat creates a fresh format whose calendar is a
 * GregorianCalendar in the stored zone and locale, so no format object is shared between calls.
 * Text is parsed first as a short date-time and then as a short date only, while Timestamps are
 * formatted in the short date-time style. The constructors that take strings or a User resolve a
 * zone ID and match a locale name against the JVM's available locales, falling back to the default
 * zone and the US locale.
 */
package gran.tools.formatter;

import gran.model.User;

import java.io.Serializable;
import java.sql.Timestamp;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Locale;
import java.util.SimpleTimeZone;
import java.util.TimeZone;

/**
 * Class DateFormatter designed to format Dates in
 * different time zones and different locales
 */
public class DateFormatter
        implements Serializable
{
    /**
     * The zone and locale used by every calendar and format built here. They are set by the
     * constructors and have no setters.
     */
    private TimeZone timezone;
    private Locale locale;

    public Locale getLocale()
    {
        return locale;
    }

    public TimeZone getTimeZone()
    {
        return timezone;
    }

    public Calendar getCalendar()
    {
        // A new calendar on each call, so changing one format's calendar cannot affect another.
        return new GregorianCalendar(timezone, locale);
    }

    public DateFormat getDateFormat()
    {
        DateFormat df = SimpleDateFormat.getDateTimeInstance(SimpleDateFormat.SHORT, SimpleDateFormat.SHORT, getLocale());
        // Setting the calendar makes the format read and print times in the stored zone rather
        // than the JVM default.
        df.setCalendar(getCalendar());
        return df;
    }

    /**
     * Package-private; parse uses it as the fallback when the date-time format fails.
     */
    DateFormat getShortDateFormat()
    {
        DateFormat df = SimpleDateFormat.getDateInstance(SimpleDateFormat.SHORT, getLocale());
        df.setCalendar(getCalendar());
        return df;
    }

    public Timestamp parse(String date)
            throws Exception
    {
        if (date == null)
        {
            return null;
        }

        // The first attempt expects both a date and a time in the locale's short style. Any
        // failure falls through to the date-only attempt.
        try
        {
            DateFormat df = getDateFormat();
            Date d = df.parse(date.trim());
            return new Timestamp(d.getTime());
        }
        catch (Exception e)
        {
        }

        // The date-only fallback: text with no time part yields midnight of that day in the stored
        // zone.
        try
        {
            DateFormat df = getShortDateFormat();
            Date d = df.parse(date.trim());
            return new Timestamp(d.getTime());
        }
        catch (Exception e)
        {
        }

        // Reached only when neither format accepted the trimmed text.
        throw new Exception("Can't parse this date");
    }

    /**
     * Despite its name, this method formats: a Timestamp becomes short date-time text in the
     * stored zone, and null gives null.
     */
    public String parse(Timestamp timestamp)
    {
        if (timestamp == null)
        {
            return null;
        }
        DateFormat df = getDateFormat();
        if (timestamp == null)
        {
            return null;
        }
        return new String(df.format(timestamp));
    }

    /**
     * Returns the pattern of the same date-time format that parse tries first. The cast requires
     * the locale's format to be a SimpleDateFormat.
     */
    public String getPattern()
    {
        SimpleDateFormat sdf = (SimpleDateFormat) getDateFormat();
        return sdf.toPattern();
    }

    /**
     * Expects four arguments: date, time, zone ID and locale name. It parses the date and time,
     * formats the result back, then prints the current time and the zone and pattern in use. Fewer
     * than four arguments throws before any output.
     */
    public static void main(String args[])
    {
        String date = args[0];
        String time = args[1];
        String timezone = args[2];
        String locale = args[3];

        DateFormatter df = new DateFormatter(timezone, locale);

        System.out.println("Was: " + date + ' ' + time);
        try
        {
            Timestamp dateTime = df.parse(date + ' ' + time);
            System.out.println("Timestamp: " + dateTime);
            System.out.println("New date: " + df.parse(dateTime));
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }

        Timestamp now = new Timestamp((new Date()).getTime());
        System.out.println("Now date: " + df.parse(now));

        System.out.println("Time zone: " + df.getTimeZone().getID());
        System.out.println("Locale: " + df.getLocale());
        System.out.println("Calendar tz: " + df.getDateFormat().getCalendar().getTimeZone().getID());
        System.out.println("DateFormat tz: " + df.getDateFormat().getTimeZone().getID());
        System.out.println("DateFormat tz: " + ((SimpleDateFormat) df.getDateFormat()).toPattern());
    }


    private final void init()
    {
        // The defaults are the JVM default zone and the US locale.
        timezone = SimpleTimeZone.getDefault();
        locale = Locale.US;
    }

    public DateFormatter(TimeZone timeZone, Locale locale)
    {
        init();
        this.timezone = timeZone;
        this.locale = locale;
    }

    public DateFormatter(User user)
    {
        init();
        TimeZone tz = SimpleTimeZone.getDefault();
        Locale lc = Locale.US;
        // The zone ID and locale name come from the user. A null or empty value keeps the matching
        // default.
        String timeZone = user.getTimezone();
        String locale = user.getLocale();
        if (timeZone != null && timeZone.length() > 0)
        {
            // TimeZone.getTimeZone returns GMT for an unrecognised ID rather than failing.
            tz = SimpleTimeZone.getTimeZone(timeZone);
        }
        if (locale != null && locale.length() > 0)
        {
            Locale[] availableLocales = Locale.getAvailableLocales();
            lc = Locale.US;
            // Compares the name with Locale.toString forms such as en_US. A name that matches
            // none, for example en-US with a hyphen, leaves the locale as US.
            for (int i = 0; i < availableLocales.length; i++)
            {
                if (availableLocales[i].toString().equals(locale))
                {
                    lc = availableLocales[i];
                }
            }
        }
        this.timezone = tz;
        this.locale = lc;
    }

    /**
     * Resolves the zone and locale the same way as the User constructor, but from plain strings.
     */
    public DateFormatter(String timezone, String locale)
    {
        init();
        TimeZone tz = SimpleTimeZone.getDefault();
        Locale lc = Locale.US;
        if (timezone != null && timezone.length() > 0)
        {
            tz = SimpleTimeZone.getTimeZone(timezone);
        }
        if (locale != null && locale.length() > 0)
        {
            Locale[] availableLocales = Locale.getAvailableLocales();
            lc = Locale.US;
            for (int i = 0; i < availableLocales.length; i++)
            {
                if (availableLocales[i].toString().equals(locale))
                {
                    lc = availableLocales[i];
                }
            }
        }
        this.timezone = tz;
        this.locale = lc;
    }
}
