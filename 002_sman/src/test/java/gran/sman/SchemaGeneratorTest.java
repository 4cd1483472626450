/*
 * Runs SchemaGenerator.main in command-line mode on small files in a temporary folder. The script
 * mixes #ifdef blocks and #parsexml lines, and the tests check the SQL written to the output file.
 * A missing data file must end in FileNotFoundException.
 */
package gran.sman;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileWriter;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class SchemaGeneratorTest {
    @Rule
    public TemporaryFolder dir = new TemporaryFolder();

    private File write(String name, String text) throws Exception {
        File f = new File(dir.getRoot(), name);
        FileWriter w = new FileWriter(f);
        w.write(text);
        w.close();
        return f;
    }

    @Test
    public void mainWritesTheKeysLinesAndTheDataInserts() throws Exception {
        // Only PG is defined on the command line, so the %PG% block is kept and the %MYSQL% block,
        // including its #parsexml, is dropped; the data is therefore inserted once.
        File script = write("in.gsql", "create table t (id varchar(32), n int);\n"
                + "#ifdef %PG%\ncreate index t_pg on t (id);\n#endif\n"
                + "#ifdef %MYSQL%\ncreate index t_my on t (id);\n#parsexml %DATA%\n#endif\n"
                + "#parsexml %DATA%\n");
        // The file is written beside the script, and the DATA=data.xml argument gives only its
        // bare name.
        write("data.xml", "<?xml version=\"1.0\"?>\n<data><table name=\"t\">"
                + "<row><data name=\"id\">it's</data><data name=\"n\" type=\"num\">5</data></row>"
                + "<row><data name=\"id\">b</data><data name=\"n\" type=\"num\"/></row>"
                + "</table></data>\n");
        File out = new File(dir.getRoot(), "out.sql");

        SchemaGenerator.sman = false; // command-line mode; the Server Manager's calls set it
        SchemaGenerator.main(new String[] {"-script", script.getPath(), "-out", out.getPath(), "DATA=data.xml", "PG"});

        String sql = new String(Files.readAllBytes(out.toPath()), "UTF-8");
        assertTrue(sql, sql.startsWith("create table t (id varchar(32), n int);"));
        assertTrue(sql, sql.contains("create index t_pg on t (id);"));
        assertFalse(sql, sql.contains("t_my"));
        // A single quote is doubled inside the string, and a value typed num is written without
        // quotes.
        assertTrue(sql, sql.contains("insert into t (id, n) values ('it''s', 5);"));
        // An empty num element becomes NULL.
        assertTrue(sql, sql.contains("insert into t (id, n) values ('b', NULL);"));
        // Splitting gives one more piece than there are occurrences, so this checks for exactly
        // two inserts, one per row.
        assertEquals(sql, 2, sql.split("insert into").length - 1);
    }

    @Test(expected = FileNotFoundException.class)
    public void aMissingDataFileIsAnError() throws Exception {
        File script = write("in.gsql", "create table t (id int);\n#parsexml %DATA%\n");
        SchemaGenerator.sman = false;
        // missing.xml is never written, so main must throw.
        SchemaGenerator.main(new String[] {"-script", script.getPath(), "-out", script.getPath() + ".sql", "DATA=missing.xml", "PG"});
    }
}
