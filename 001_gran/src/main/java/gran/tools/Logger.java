package gran.tools;

import java.util.Calendar;

public class Logger {
    private String subs;
    boolean debug = false;

    public void debug(Object msg) {
        if (debug) {
            System.out.println(new StringBuffer().append(getTime()).append(subs)
                    .append(" | ").append(msg.toString()).toString());
        }
    }

    public void assertVal(boolean b, String s) {
        if (!b) {
            System.out.println(new StringBuffer().append(getTime()).append('!')
                    .append(subs).append(" | ").append(s).toString());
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

        return new StringBuffer().append(month).append('/').append(day).append(' ')
                .append(hour).append(':').append(minute).append(':').append(second)
                .append('.').append(millisecond).append('|').toString();
    }

    private final String padNumber(int a, int len) {
        String result = new StringBuffer().append(a).toString();
        for (int i = 1; i <= len; i++)
            if (result.length() < i)
                result = new StringBuffer("0").append(result).toString();
        return result;
    }

    public Logger(String class_) {
        subs = class_;
        if (System.getProperty("trackstudio.debug") != null
                && System.getProperty("trackstudio.debug").compareTo("yes") == 0)
            debug = true;
    }
}
