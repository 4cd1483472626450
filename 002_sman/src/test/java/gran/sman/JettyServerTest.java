/*
 * Checks how JettyServer reads and saves etc/trackstudio.properties. After a fresh copy, each test
 * overwrites the file with a few keys and builds a new JettyServer, whose constructor reads the
 * files.
 */
package gran.sman;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.Test;

public class JettyServerTest {
    @Before
    public void etc() throws Exception {
        Etc.fresh();
    }

    @Test
    public void loadAppendsMissingKeysAndSaveCommentsOnlyChangedFiles() throws Exception {
        // Only two keys are written, so loading must append the missing ones.
        java.nio.file.Files.write(java.nio.file.Paths.get("etc/trackstudio.properties"),
                "trackstudio.siteURL https://h:8443/TrackStudio\ntrackstudio.encoding KOI8-R\n".getBytes());
        String mail = Etc.read("etc/trackstudio.mail.properties");
        JettyServer srv = new JettyServer();
        // The site URL is reported without its /TrackStudio path, and the port comes from the
        // explicit ":8443".
        assertEquals("https://h:8443", srv.getSiteUrl());
        assertEquals("8443", srv.getServerPort());
        assertEquals("127.0.0.1", srv.getSmtpHost());
        String prop = Etc.read("etc/trackstudio.properties");
        // Missing keys are appended after the existing lines, with these defaults and in this
        // order.
        assertTrue(prop, prop.endsWith("trackstudio.encoding KOI8-R\ntrackstudio.debug no\n"
                + "trackstudio.FormMailNotification no\ntrackstudio.uploadDir \ntrackstudio.sendMail no\n"));

        srv.setUploadDirectory("up");
        srv.setUseDebug(true);
        srv.updateConfig();
        prop = Etc.read("etc/trackstudio.properties");
        // After a save, the old lines return commented out with "#", followed by a "# Saved" line
        // and the full new set. The mail file is left byte-equal because nothing in it changed.
        assertTrue(prop, prop.startsWith("#trackstudio.siteURL https://h:8443/TrackStudio\n#trackstudio.encoding KOI8-R\n"));
        assertTrue(prop, prop.contains("\n# Saved "));
        assertTrue(prop, prop.endsWith("trackstudio.siteURL https://h:8443/TrackStudio\ntrackstudio.uploadDir up\n"
                + "trackstudio.debug yes\ntrackstudio.encoding KOI8-R\ntrackstudio.sendMail no\n"
                + "trackstudio.FormMailNotification no\n"));
        assertEquals(mail, Etc.read("etc/trackstudio.mail.properties"));
    }

    @Test
    public void portComesFromTheSiteUrlsSchemeOrItsPortAlone() throws Exception {
        java.nio.file.Files.write(java.nio.file.Paths.get("etc/trackstudio.properties"),
                "trackstudio.siteURL https://h/TrackStudio\n".getBytes());
        // An https URL without a port gives the scheme's default port, 443.
        assertEquals("443", new JettyServer().getServerPort());
        java.nio.file.Files.write(java.nio.file.Paths.get("etc/trackstudio.properties"),
                "trackstudio.siteURL http://h:8090/\n".getBytes());
        assertEquals("8090", new JettyServer().getServerPort());
    }
}
