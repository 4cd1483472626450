/*
 * Captures standard output while DateFormatter.main parses a date and time in a zone and locale.
 * It checks the printed timestamp and the reformatted date. System.out is restored in finally so
 * later output is not lost.
 */
package gran.tools.formatter;

import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.sql.Timestamp;

import org.junit.Test;

public class DateFormatterTest {
    @Test
    public void mainParsesDateAndTimeInTheZoneAndFormatsThemBack() {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        PrintStream old = System.out;
        System.setOut(new PrintStream(out));
        try {
            DateFormatter.main(new String[] {"1/2/03", "4:05 PM", "Europe/Berlin", "en_US"});
        } finally {
            System.setOut(old);
        }
        String text = out.toString();
        // 16:05 in Berlin is 15:05 UTC, printed in this JVM's zone
        assertTrue(text, text.contains("Timestamp: " + new Timestamp(1041519900000L)));
        assertTrue(text, text.contains("New date: 1/2/03 4:05 PM"));
    }
}
