/*
 * Gives the tests a working copy of the configuration and a way to drive the GUI. fresh copies etc
 * and points the Hibernate properties at the test database. shown polls the open dialogs for a
 * component, and message runs an action on its own thread, reads the option pane's text, answers
 * OK, and waits for the action to finish.
 */
package gran.sman;

import static org.junit.Assert.fail;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.Iterator;

import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

/** Test helpers: a fresh ./etc from the repository's etc/, and answering the dialogs. */
class Etc {
    /**
     * The system property gran.test.db names the database, with "gran" as the default.
     */
    static final String DB = System.getProperty("gran.test.db", "gran");

    /** Copies the repository's etc/ to ./etc (the working directory), on the test database. */
    static void fresh() throws Exception {
        // The basedir system property must be set; the etc folder is looked up one level above it.
        Path from = Paths.get(System.getProperty("basedir"), "..", "etc");
        // Files.walk lists each folder before its contents, so every folder exists before files
        // are copied into it.
        for (Iterator it = Files.walk(from).iterator(); it.hasNext();) {
            Path p = (Path) it.next();
            Path to = Paths.get("etc").resolve(from.relativize(p).toString());
            if (Files.isDirectory(p))
                Files.createDirectories(to);
            else
                Files.copy(p, to, StandardCopyOption.REPLACE_EXISTING);
        }
        // Only the exact text "5432/gran" followed by a newline is replaced; a URL written any
        // other way stays unchanged.
        replace("etc/trackstudio.hibernate.properties", "5432/gran\n", "5432/" + DB + "\n");
    }

    static String read(String file) throws Exception {
        return new String(Files.readAllBytes(Paths.get(file)), "UTF-8");
    }

    static void replace(String file, String from, String to) throws Exception {
        Files.write(Paths.get(file), read(file).replace(from, to).getBytes("UTF-8"));
    }

    static Component find(Container c, Class type) {
        for (int i = 0; i < c.getComponentCount(); i++) {
            Component x = c.getComponent(i);
            // Searches depth first and returns the first match in component order; the container
            // passed in is never tested itself.
            Component found = type.isInstance(x) ? x : x instanceof Container ? find((Container) x, type) : null;
            if (found != null)
                return found;
        }
        return null;
    }

    static void closeAll() {
        Window[] ws = Window.getWindows();
        for (int i = 0; i < ws.length; i++)
            ws[i].dispose();
    }

    /** Waits for a shown dialog holding a component of the type. */
    static Component shown(Class type) throws Exception {
        // 400 tries 50 ms apart give a dialog about 20 seconds to appear.
        for (int i = 0; i < 400; i++) {
            Window[] ws = Window.getWindows();
            for (int j = 0; j < ws.length; j++) {
                Component c = ws[j] instanceof JDialog && ws[j].isShowing() ? find((JDialog) ws[j], type) : null;
                if (c != null)
                    return c;
            }
            Thread.sleep(50);
        }
        fail("no dialog with " + type.getName());
        // fail throws, so this return only satisfies the compiler.
        return null;
    }

    /** Runs the action on its own thread and closes the message dialog it shows; gives the message. */
    static String message(Runnable action) throws Exception {
        Thread t = new Thread(action);
        t.start();
        final JOptionPane pane = (JOptionPane) shown(JOptionPane.class);
        String text = String.valueOf(pane.getMessage());
        // Setting the value on the event thread closes the pane's dialog as if OK were pressed,
        // which lets the action's blocked call return.
        SwingUtilities.invokeAndWait(() -> pane.setValue(Integer.valueOf(JOptionPane.OK_OPTION)));
        // Waits at most 30 seconds, and returns the text even if the action is still running.
        t.join(30000);
        return text;
    }
}
