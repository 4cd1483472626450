/*
 * Prints timestamped lines for one named source to standard output. debug prints only when the
 * trackstudio.debug system property equals yes at the moment the Logger is built. assertVal prints
 * a line marked with ! whenever its condition is false, whatever that flag says. Each stamp reads
 * month/day hour:minute:second.millis from the default Calendar.
 */
package gran.tools;

import java.util.Calendar;

public class Logger {
    private String subs;
    boolean debug = false;

    public void debug(Object msg) {
        if (debug) {
            System.out.println(getTime() + subs + " | " + msg.toString());
        }
    }

    public void assertVal(boolean condition, String message) {
        if (!condition) {
            System.out.println(getTime() + '!' + subs + " | " + message);
        }
    }

    private final String getTime() {
        Calendar c = Calendar.getInstance();
        String month = padNumber(c.get(Calendar.MONTH) + 1, 2);
        String day = padNumber(c.get(Calendar.DAY_OF_MONTH), 2);
        String hour = padNumber(c.get(Calendar.HOUR_OF_DAY), 2);
        String minute = padNumber(c.get(Calendar.MINUTE), 2);
        String second = padNumber(c.get(Calendar.SECOND), 2);
        String millisecond = padNumber(c.get(Calendar.MILLISECOND), 3);

        return month + '/' + day + ' ' + hour + ':' + minute + ':' + second + '.' + millisecond + '|';
    }

    /**
     * Adds leading zeros up to len digits: 7 with len 3 becomes 07, then 007. A number that is
     * already longer is left as is.
     */
    private final String padNumber(int number, int len) {
        String result = String.valueOf(number);
        for (int i = 1; i <= len; i++)
            if (result.length() < i)
                result = "0" + result;
        return result;
    }

    public Logger(String class_) {
        subs = class_;
        if (System.getProperty("trackstudio.debug") != null
                && System.getProperty("trackstudio.debug").compareTo("yes") == 0)
            debug = true;
    }
}
