package gran.app;

import java.io.File;
import java.net.Socket;

/** GreenMail (the jar of the greenmail.jar property) in its own process, on 127.0.0.1. */
public class TestMail {
    /** starts it with those ports and users ("login:password@domain,...") and waits until POP3 answers */
    public static Process start(int smtp, int pop3, String users, String log) throws Exception {
        // The greenmail.jar system property must be set, because ProcessBuilder rejects a null
        // argument.
        Process greenMail = new ProcessBuilder(System.getProperty("java.home") + "/bin/java",
                "-Dgreenmail.smtp.hostname=127.0.0.1", "-Dgreenmail.smtp.port=" + smtp,
                "-Dgreenmail.pop3.hostname=127.0.0.1", "-Dgreenmail.pop3.port=" + pop3,
                "-Dgreenmail.users=" + users, "-jar", System.getProperty("greenmail.jar"))
                .redirectErrorStream(true).redirectOutput(new File(log)).start();
        // Waits up to 300 × 100 ms, about 30 s, for POP3 to accept a connection. After that it
        // returns anyway, possibly with a process that is not listening yet.
        for (int i = 0; i < 300; i++) {
            try {
                new Socket("127.0.0.1", pop3).close();
                break;
            } catch (Exception e) {
                Thread.sleep(100);
            }
        }
        return greenMail;
    }
}
