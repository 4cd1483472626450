package gran.tools;

import gran.app.Config;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * Writes a text into a zip file.
 */
public class Zip {
    private static Logger log = new Logger("gran.tools.Zip");

    /**
     * Writes the text, in the application's encoding, as the one entry of a new zip file; the entry
     * is named after the file, with ".xml" in place of ".zip".
     */
    public static void compress(String content, String zipFilePath) throws IOException {
        String entry = new File(zipFilePath).getName();
        // Only a trailing lowercase ".zip" is cut: "export.zip" gives the entry "export.xml", but
        // "data.ZIP" gives "data.ZIP.xml".
        if (entry.endsWith(".zip"))
            entry = entry.substring(0, entry.length() - 4);
        entry += ".xml";
        log.debug("compress " + zipFilePath + " as " + entry);
        // An existing file at this path is truncated and overwritten.
        ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zipFilePath));
        try {
            out.putNextEntry(new ZipEntry(entry));
            // The bytes use the configured encoding, so whoever reads the entry must decode it
            // with the same encoding.
            out.write(content.getBytes(Config.getInstance().getEncoding()));
            out.closeEntry();
        } finally {
            // Closing in finally releases the file even when writing throws.
            out.close();
        }
    }
}
