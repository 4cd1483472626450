/*
 * Starts Jetty from the shipped jetty.xml, on a temporary home holding copies of the etc files and
 * web.xml, after rewriting them for a free loopback port, a temporary upload path and the test
 * database. The first start has no upload directory: it must fail with the upload-directory
 * message and leave no live Daemon thread. The second start, after creating the directory, must
 * leave a Daemon running and set trackstudio.siteURL for that port. System properties are saved
 * first and restored at the end.
 */
package gran.app;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import gran.model.TestDatabase;

import java.io.File;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Properties;

import org.junit.Test;
import org.mortbay.jetty.Server;
import org.mortbay.util.MultiException;

/** The start servlet of WEB-INF/web.xml run by Jetty 4 from the shipped etc/jetty.xml, on a free loopback port. */
public class StartServletTest {
    /**
     * Scans every live thread for a running Daemon. This is how the test tells whether the
     * application's startup went through.
     */
    private static boolean daemonRuns() {
        for (Object t : Thread.getAllStackTraces().keySet())
            if (t instanceof Daemon && ((Daemon) t).isAlive())
                return true;
        return false;
    }

    /**
     * Files.copy refuses an existing target, which is why the copy goes into a fresh temporary
     * directory.
     */
    private static void copy(Path from, Path to, String name) throws Exception {
        Files.createDirectories(to);
        Files.copy(from.resolve(name), to.resolve(name));
    }

    @Test
    public void jettyStartsTheApplicationAndAWrongSettingStopsIt() throws Exception {
        TestKernel.start();
        Properties saved = (Properties) System.getProperties().clone();
        Path home = Files.createTempDirectory("web"), etc = home.resolve("etc");
        String[] files = {"trackstudio.properties", "trackstudio.hibernate.properties", "trackstudio.mail.properties",
                "trackstudio.license.properties", "trackstudio.adapters.properties", "jetty.xml", "webdefault.xml"};
        for (int i = 0; i < files.length; i++)
            copy(Paths.get("../etc"), etc, files[i]);
        copy(Paths.get("src/main/webapp/WEB-INF"), home.resolve("webapps/TrackStudio/WEB-INF"), "web.xml");
        // Binding port 0 makes the system pick a free port. The socket is closed so that Jetty can
        // bind that port itself.
        ServerSocket free = new ServerSocket(0);
        String port = "" + free.getLocalPort();
        free.close();
        Path props = etc.resolve("trackstudio.properties"), hibernate = etc.resolve("trackstudio.hibernate.properties");
        // The upload path now points at a directory that does not exist yet, which makes the first
        // start fail.
        Files.write(props, new String(Files.readAllBytes(props)).replace("localhost:8080", "127.0.0.1:" + port)
                .replace("./upload", home.resolve("upload").toString()).getBytes());
        // This replaces every jdbc: token up to the next whitespace with the test database URL.
        Files.write(hibernate, new String(Files.readAllBytes(hibernate)).replaceAll("jdbc:\\S+", TestDatabase.URL).getBytes());
        System.setProperty("jetty.home", home.toString());
        System.setProperty("jetty.host", "127.0.0.1");
        System.setProperty("jetty.port", port);
        System.setProperty("trackstudio.Home", etc.toString());
        try {
            Server server = new Server(etc.resolve("jetty.xml").toString());
            try {
                server.start();
                fail("started without the upload directory");
            } catch (MultiException e) {
                assertTrue(e.toString(), e.toString().contains("Invalid trackstudio.uploadDir parameter"));
            } finally {
                // stop runs even after a failed start, so the second Server starts from a clean
                // state.
                server.stop();
            }
            assertFalse(daemonRuns());

            new File(home.toFile(), "upload").mkdir();
            server = new Server(etc.resolve("jetty.xml").toString());
            server.start();
            server.stop();
            // The Daemon outlives server.stop(), so its presence here shows that the second start
            // went through.
            assertTrue(daemonRuns());
            assertTrue(System.getProperty("trackstudio.siteURL").endsWith(":" + port + "/TrackStudio"));
        } finally {
            // Restores the cloned properties, which drops jetty.*, trackstudio.Home and the
            // siteURL set by the run.
            System.setProperties(saved);
        }
    }
}
