/*
 * Opens a ServerManager window on a fresh etc copy for each test and drives it through its own
 * listeners, reaching some members by reflection. The tests cover the fields shown on open, save
 * validation, the connection test and log save, starting a browser, and the close question. Calls
 * that block on a dialog run on another thread while Etc answers the dialog, and @After disposes
 * every window.
 */
package gran.sman;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.lang.reflect.Field;

import javax.swing.JFileChooser;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/** The Server Manager's window jobs, run through its own listeners (under Xvfb). */
public class ServerManagerTest {
    private ServerManager sm;

    @Before
    public void open() throws Exception {
        Etc.fresh();
        sm = new ServerManager();
    }

    @After
    public void close() {
        Etc.closeAll();
    }

    private JTextField field(String name) throws Exception {
        // Reflection reaches the private text fields, which the same-package tests cannot access
        // directly.
        Field f = ServerManager.class.getDeclaredField(name);
        f.setAccessible(true);
        return (JTextField) f.get(sm);
    }

    @Test
    public void openShowsTheFilesAndSaveRefusesABadFieldThenWrites() throws Exception {
        // The site URL field shows only the host, and the port shown comes from the copied file.
        assertEquals("localhost", field("siteUrl").getText());
        assertEquals("8080", field("serverPort").getText());
        assertEquals("jdbc:postgresql://127.0.0.1:5432/" + Etc.DB, sm.databaseUrl.getText());
        assertEquals("PostgreSQL", sm.selectDbComboBox.getSelectedItem());
        // The database choice must offer exactly two entries.
        assertEquals(2, sm.selectDbComboBox.getItemCount());

        String before = Etc.read("etc/trackstudio.properties");
        sm.encodingCB.setSelectedItem("");
        // An empty encoding must be refused with its message; the file comparison below confirms
        // that neither refusal wrote anything.
        assertEquals(SMNaming.incorrectEncodingfMess, Etc.message(() -> sm.new SaveListener().actionPerformed(null)));
        sm.encodingCB.setSelectedItem("UTF-8");
        field("serverPort").setText("80x");
        assertEquals(SMNaming.incorrectServerPortMess, Etc.message(() -> sm.new SaveListener().actionPerformed(null)));
        assertEquals(before, Etc.read("etc/trackstudio.properties"));

        field("serverPort").setText("8090");
        sm.new SaveListener().actionPerformed(null);
        assertTrue(Etc.read("etc/trackstudio.properties").endsWith("trackstudio.siteURL http://localhost:8090/TrackStudio\n"
                + "trackstudio.uploadDir ./upload\ntrackstudio.debug no\ntrackstudio.encoding UTF-8\n"
                + "trackstudio.sendMail no\ntrackstudio.FormMailNotification no\n"));
    }

    @Test
    public void testConnectionAndSaveOutput() throws Exception {
        // The copied login connects, and after the login is changed, the failure message must
        // quote "nobody".
        assertEquals(Database.OK_RESULT, Etc.message(() -> sm.new TestConnectionListener().actionPerformed(null)));
        sm.databaseLogin.setText("nobody");
        assertTrue(Etc.message(() -> sm.new TestConnectionListener().actionPerformed(null)).contains("\"nobody\""));

        // The log listener blocks on its file chooser, so it runs on its own thread while the
        // chooser is found and approved on the event thread.
        new Thread(() -> sm.new SaveLogListener().actionPerformed(null)).start();
        final JFileChooser chooser = (JFileChooser) Etc.shown(JFileChooser.class);
        SwingUtilities.invokeAndWait(() -> {
            chooser.setSelectedFile(new File("output.txt").getAbsoluteFile());
            chooser.approveSelection();
        });
        Thread.sleep(500);
        // The saved output must hold the login line followed by PostgreSQL's error from the failed
        // connection test.
        assertTrue(Etc.read("output.txt").contains("login=nobody\nFATAL: role \"nobody\" does not exist"));
    }

    @Test
    public void openWindowStartsTheGivenProgramOnTheUrl() throws Exception {
        File browser = new File("browser.sh").getAbsoluteFile(), out = new File("browser.out");
        // The shell script used as the browser writes its first argument to browser.out, so the
        // URL it was given can be read back.
        java.nio.file.Files.write(browser.toPath(), "#!/bin/sh\necho \"$1\" > browser.out\n".getBytes());
        browser.setExecutable(true);
        out.delete();
        final ServerManager.OpenWindowListener l = sm.new OpenWindowListener();
        SwingUtilities.invokeAndWait(() -> l.actionPerformed(null));
        l.browserField.setText(browser.getPath());
        SwingUtilities.invokeAndWait(() -> l.okButton.doClick());
        // Polls for up to five seconds for the script to write its file.
        for (int i = 0; i < 50 && !out.exists(); i++)
            Thread.sleep(100);
        assertEquals("http://localhost:8080/TrackStudio\n", Etc.read("browser.out"));
    }

    @Test
    public void closingTheUnsavedChangesQuestionKeepsTheWindow() throws Exception {
        field("serverPort").setText("8090");
        // Before tringToClose runs, the port field is edited and serverProcess is set to a live
        // process.
        sm.serverProcess = new ProcessBuilder("sleep", "30").start();
        final java.lang.reflect.Method close = ServerManager.class.getDeclaredMethod("tringToClose");
        close.setAccessible(true);
        Thread t = new Thread(() -> {
            try {
                close.invoke(sm);
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        });
        t.start();
        final java.awt.Window question = SwingUtilities.getWindowAncestor(Etc.shown(javax.swing.JOptionPane.class));
        // The question window is closed instead of answered; the closing thread must then end
        // within three seconds with the window still displayable.
        SwingUtilities.invokeAndWait(() -> question.dispatchEvent(new java.awt.event.WindowEvent(question,
                java.awt.event.WindowEvent.WINDOW_CLOSING)));
        t.join(3000);
        // The sleep process is destroyed before the assertion so it never outlives the test.
        sm.serverProcess.destroy();
        assertTrue("no further question after the closed one", !t.isAlive() && sm.isDisplayable());
    }
}
