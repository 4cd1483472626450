/*
 * Lets a Swing file chooser show every folder, plus the files whose lowercased name ends in one of
 * the registered extensions. Types must be added with addType before the chooser uses the filter,
 * and setDescription supplies the label the chooser lists.
 */
package gran.sman;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.swing.filechooser.FileFilter;

/**
 * File chooser filter: folders and the files with one of the added extensions.
 */
public class MyFileFilter extends FileFilter {
    private List types = new ArrayList();
    private String description = "";

    public void addType(String extension) {
        // The dot is stored with the extension, so addType("XML") matches "a.xml" but not "axml".
        types.add("." + extension.toLowerCase());
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getDescription() {
        return description;
    }

    public boolean accept(File f) {
        if (f.isDirectory()) {
            return true;
        }
        // Lowercasing here matches the lowercase stored types; with no types added, only folders
        // pass.
        String name = f.getName().toLowerCase();
        for (Iterator it = types.iterator(); it.hasNext();) {
            if (name.endsWith((String) it.next())) {
                return true;
            }
        }
        return false;
    }
}
