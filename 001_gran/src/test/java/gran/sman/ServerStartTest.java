/*
 * Runs the Server Manager's Start and Stop listeners twice against a copy of the built runtime
 * folder. The copy holds lib, webapps and etc, uses a freshly seeded database and has the web port
 * moved to a free one. After each start the test waits for the Open window button. After each stop
 * it checks that the child process exits, that no dialog appears and that the buttons return to
 * their stopped state. It finally checks the console text, and it is skipped on a headless
 * display.
 */
package gran.sman;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import gran.model.TestDatabase;

import java.awt.GraphicsEnvironment;
import java.awt.Window;
import java.lang.reflect.Field;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.Iterator;
import java.util.concurrent.TimeUnit;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JTextArea;

import org.junit.Assume;
import org.junit.Test;

/**
 * Start, Stop and Start again from the Server Manager's listeners in a copy of the assembled runtime folder
 * with the repository's etc/ (the working directory; run after the package phase, under Xvfb).
 */
public class ServerStartTest {
    /**
     * Assigned before the listeners run; field reads private members of this instance.
     */
    private ServerManager sm;

    /**
     * Reads a private ServerManager field by reflection, so it needs sm to be set first.
     */
    private Object field(String name) throws Exception {
        Field f = ServerManager.class.getDeclaredField(name);
        f.setAccessible(true);
        return f.get(sm);
    }

    /**
     * Files.walk yields each directory before its contents, so directories exist before files are
     * copied into them. Existing files are overwritten.
     */
    private static void copy(Path from, Path to) throws Exception {
        for (Iterator it = Files.walk(from).iterator(); it.hasNext();) {
            Path p = (Path) it.next(), q = to.resolve(from.relativize(p).toString());
            if (Files.isDirectory(p))
                Files.createDirectories(q);
            else
                Files.copy(p, q, StandardCopyOption.REPLACE_EXISTING);
        }
    }

    /**
     * Rewrites the whole file as UTF-8. In the replacement, '$' and '\' have their replaceAll
     * meaning.
     */
    private static void replace(String file, String regex, String to) throws Exception {
        Path p = Paths.get(file);
        Files.write(p, new String(Files.readAllBytes(p), "UTF-8").replaceAll(regex, to).getBytes("UTF-8"));
    }

    /**
     * A JDialog that is showing after Stop is taken as the termination warning.
     */
    private static boolean dialogShown() {
        Window[] ws = Window.getWindows();
        for (int i = 0; i < ws.length; i++)
            if (ws[i] instanceof JDialog && ws[i].isShowing())
                return true;
        return false;
    }

    /**
     * 180 s covers two starts of up to 60 s each, plus the stops.
     */
    @Test(timeout = 180000)
    public void startOpensTheApplicationAndStopEndsItQuietly() throws Exception {
        // On a headless display the test is skipped, not failed.
        Assume.assumeFalse("needs a display (xvfb-run)", GraphicsEnvironment.isHeadless());
        Path server = Paths.get(System.getProperty("server.dir")), etc = server.resolve("../../etc");
        copy(server.resolve("lib"), Paths.get("lib"));
        copy(server.resolve("webapps"), Paths.get("webapps"));
        copy(etc, Paths.get("etc"));
        // The copy one level up is for TestDatabase, which reads ../etc/sql.
        copy(etc, Paths.get("../etc")); // TestDatabase reads ../etc/sql
        TestDatabase.create();
        // Port 0 asks for any free port. The socket is closed so the server can bind that port.
        ServerSocket free = new ServerSocket(0);
        int port = free.getLocalPort();
        free.close();
        // Every localhost:8080 becomes the free port; every jdbc: URL becomes the test database.
        replace("etc/trackstudio.properties", "localhost:8080", "localhost:" + port);
        replace("etc/trackstudio.hibernate.properties", "jdbc:\\S+", TestDatabase.URL);
        sm = new ServerManager();
        try {
            // The second run checks that a stopped server can be started again.
            for (int run = 0; run < 2; run++) {
                sm.new StartListener().actionPerformed(null);
                // Polls at most 300 times at 200 ms, that is up to 60 s, for the started state.
                for (int i = 0; i < 300 && !sm.openWindow.isEnabled(); i++)
                    Thread.sleep(200);
                assertTrue("Open window enabled", sm.openWindow.isEnabled());
                // Taken before Stop so the test can wait on the same process.
                Process child = sm.serverProcess;
                sm.new StopListener().actionPerformed(null);
                assertTrue(child.waitFor(20, TimeUnit.SECONDS));
                // Gives a late warning dialog time to appear before checking for one.
                Thread.sleep(1500);
                assertFalse("no termination warning", dialogShown());
                assertTrue(((JButton) field("start")).isEnabled());
                assertFalse(sm.openWindow.isEnabled());
            }
            String console = ((JTextArea) field("console")).getText();
            assertTrue(console, console.contains("java --add-opens=java.base/java.lang=ALL-UNNAMED -Xmx384m -classpath"));
            // The number of pieces minus one counts the markers: two runs, two "start: init"
            // events.
            assertEquals(console, 2, console.split("EVENT  start: init").length - 1);
            assertFalse(console, console.contains("WARN"));
        } finally {
            // Disposed even on failure so the windows close.
            sm.dispose();
        }
    }
}
