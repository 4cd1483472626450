/*
 * Splits SQL script text into single statements by a dialect guessed from the text, runs such
 * statements over JDBC and records an outcome for each, exports a fixed list of tables into an XML
 * document, and checks whether the schema is present. Schema scripts come from SchemaGenerator
 * through getScript, are split by getQueryCollectionFromString and are then run by
 * executeQueryCollection; createDatabase with a StatementIterator wraps that run and turns any
 * failure into an exception. Saved connection settings come from the Server given to the
 * constructor. The two stop flags are shared state: the loops read them between statements and
 * between rows, and a caller sets them to end a run early.
 */
package gran.sman;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.Statement;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.StringTokenizer;

import javax.swing.JLabel;
import javax.swing.JProgressBar;

import manager.dbupdate.StatementIterator;

import org.apache.xerces.dom.DOMImplementationImpl;
import org.apache.xerces.impl.dv.util.HexBin;
import org.apache.xerces.parsers.DOMParser;
import org.apache.xml.serialize.OutputFormat;
import org.apache.xml.serialize.XMLSerializer;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Server database manager: runs SQL scripts, checks and exports data.
 */
public class GeneralDatabase extends Database {

  /**
   * Schema script path used by createDatabase and getDatabaseFile; it is relative, so it resolves
   * against the process's working directory.
   */
  private static final String SCRIPT = "./etc/sql/script.gsql";
  private Server                  server;
  /**
   * Dialect codes, set to 1 to 4 in initialize; a base_prod of 0 in getQueryCollectionFromString
   * therefore means no dialect has been picked yet.
   */
  private int ORCL, FIRE_BIRD, MS_SQL, DB_2;
  /**
   * Read before each statement in executeQueryCollection; once true, the remaining statements are
   * skipped, and after construction only the setter clears it.
   */
  private boolean                 stopQueriesExecuting;
  /**
   * Read between tables and between rows by the export; exportData clears it at the start of each
   * export, so a stop affects only the running export.
   */
  private boolean                 stopExportExecuting;
  /**
   * Tables read by the export, in this order; filled by initialize.
   */
  private String[]                tables;

  public boolean isStopQueriesExecuting() {
    return stopQueriesExecuting;
  }

  public void setStopQueriesExecuting(boolean stopQueriesExecuting) {
    this.stopQueriesExecuting = stopQueriesExecuting;
  }

  public void setStopExportExecuting(boolean stopExportExecuting) {
    this.stopExportExecuting = stopExportExecuting;
  }

  /**
   * file2string reads with the platform default charset and returns null if the file can't be
   * read, in which case the parse below returns an empty collection.
   */
  public Collection getQueryCollection(String filePath) {
    return getQueryCollectionFromString(file2string(filePath));
  }

  /**
   * Picks the dialect by markers: "end;" means Oracle, "!!" Firebird, a line starting with "go"
   * SQL Server, and none of them DB2; later checks override earlier ones, so a script with both
   * "end;" and "!!" is treated as Firebird. Semicolon-split statements that are blank or start
   * with "set " are dropped. On any exception the statements gathered so far are returned.
   */
  public Collection getQueryCollectionFromString(String gsql) {
    Collection queries = new ArrayList();
    int base_prod = 0;
    try {
      if (gsql.toLowerCase().indexOf("end;") != -1)
        base_prod = ORCL;
      if (gsql.toLowerCase().indexOf("!!") != -1)
        base_prod = FIRE_BIRD;
      if (gsql.toLowerCase()
          .indexOf("\ngo") != -1 || gsql.toLowerCase().indexOf("\rgo") != -1)
        base_prod = MS_SQL;

      if (base_prod == 0) // no Oracle, Firebird or SQL Server markers found:
                          // assume DB2
        base_prod = DB_2;

      // Prints the chosen dialect code, 1 to 4, to standard output.
      System.out.println(base_prod);

      StringTokenizer stoken;
      String line;

      {
        // For DB2 the whole text, trigger definitions included, is split on ';'.
        if (base_prod == DB_2) {
          stoken = new StringTokenizer(gsql, ";");
          while (stoken.hasMoreTokens()) {
            line = stoken.nextToken().trim();
            if (line.equals("") || line.toLowerCase().trim().startsWith("set "))
              continue;
            queries.add(line);
          }
          return queries;
        }

        // the earliest trigger definition splits plain statements from
        // trigger bodies
        int trig, ftr;
        // Finds the earliest of the four trigger openings: each check takes the new match when it
        // is non-negative and not later, or when trig is still -1. E.g. "create or replace
        // trigger" at 40 and "create trigger" at 120 gives trig = 40; "replace trigger" inside it,
        // at 50, is later and doesn't replace it.
        trig = gsql.toLowerCase().indexOf("create trigger");
        ftr = gsql.toLowerCase().indexOf("create or replace trigger");
        if (((trig >= ftr) && (ftr != -1)) || (trig == -1))
          trig = ftr;

        ftr = gsql.toLowerCase().indexOf("replace or create trigger");
        if (((trig >= ftr) && (ftr != -1)) || (trig == -1))
          trig = ftr;

        ftr = gsql.toLowerCase().indexOf("replace trigger");
        if (((trig >= ftr) && (ftr != -1)) || (trig == -1))
          trig = ftr;

        String terminator = (base_prod == ORCL) ? "end;" : "!!";
        String triggerPart = "";
        String plainPart;
        // Without any trigger opening, the whole text counts as plain statements and triggerPart
        // stays empty.
        if (trig != -1) {
          plainPart = gsql.substring(0, trig);
          triggerPart = gsql.substring(trig);
        } else {
          plainPart = gsql;
        }
        gsql = plainPart;
        // prefixLength stays 0; each loop instead cuts the consumed text off the front of the
        // string it searches.
        int prefixLength = 0;
        int ind = -1;
        String tmp;
        String terminatorGo = "\ngo";

        if (base_prod == MS_SQL) {
          // Each batch ends at "\ngo" (the text's end counts as one); the line break after "go" is
          // left to the later trim.
          gsql += terminatorGo;
          // The trigger part gets the same end marker so its last batch is taken too; with no
          // triggers it is just "\ngo", which yields an empty body that the check below skips.
          triggerPart += terminatorGo;
          while ((ind = gsql.indexOf(terminatorGo)) != -1) {
            tmp = gsql.substring(prefixLength, ind).trim();
            gsql = gsql.substring(ind + terminatorGo.length());

            // Within a batch, statements are still split on ';' and filtered as in the other
            // dialects.
            stoken = new StringTokenizer(tmp, ";");
            while (stoken.hasMoreTokens()) {
              line = stoken.nextToken().trim();
              if (line.equals("") || line.toLowerCase().trim().startsWith("set "))
                continue;
              queries.add(line);
            }

          }

          prefixLength = 0;
          ind = -1;
          // Trigger batches are kept whole, with any ';' inside them, and are passed through
          // ServerManager.removeSimbol with '\r'.
          while ((ind = triggerPart.indexOf(terminatorGo)) != -1) {
            tmp = triggerPart.substring(prefixLength, ind).trim();
            triggerPart = triggerPart.substring(ind + terminatorGo.length());
            tmp = ServerManager.removeSimbol(tmp, '\r');
            if (!tmp.equals(""))
              queries.add(tmp);
          }

          return queries;
        }

        // Oracle and Firebird: the plain statements before the first trigger are split on ';' with
        // the same filter.
        stoken = new StringTokenizer(gsql, ";");
        while (stoken.hasMoreTokens()) {
          line = stoken.nextToken().trim();
          if (line.equals("") || line.toLowerCase().trim().startsWith("set "))
            continue;
          queries.add(line);
        }

        prefixLength = 0;
        ind = -1;
        // Each trigger body runs up to its terminator, and text after the last terminator is not
        // added. E.g. Oracle "create trigger a ... end;\ncreate trigger b ... end;" gives two
        // statements, each ending in "end;".
        while ((ind = triggerPart.indexOf(terminator)) != -1) {
          // For Oracle the body keeps "end;"; for Firebird the "!!" marker is excluded.
          tmp = (base_prod == ORCL) ? triggerPart.substring(prefixLength, ind
              + terminator.length()).trim() : triggerPart.substring(prefixLength,
              ind).trim();
          // Skips the terminator only; the line break after it is trimmed from the next body.
          triggerPart = triggerPart.substring(ind + terminator.length());
          tmp = ServerManager.removeSimbol(tmp, '\r');
          queries.add(tmp);
        }
      }
    }
     catch (Exception e) {
      // Parse failures are logged only when a log exists; debug mode adds the stack trace.
      if (ServerManager.log != null) {
        ServerManager.log.println(SMNaming.parseInitalDbFileFailedMess);
        ServerManager.log.println(e + "");
      }
      if (ServerManager.isDebug())
        e.printStackTrace();
    }

    return queries;
  }

  /**
   * Runs each statement with executeUpdate on one connection and one Statement, and returns one
   * entry per attempted statement, in order: queryExecOk or queryExecFailed. A failing statement
   * is logged and the run goes on. If the connection or Statement can't be made, the error is
   * logged and an empty collection comes back; a stop request leaves the result shorter than the
   * input, which createDatabase(StatementIterator, ...) checks.
   */
  public Collection executeQueryCollection(Collection queries,
      JProgressBar progressBar, String dbms, String base_url, String drv,
      String user, String pswd) {
    boolean errorInExecuteQueries = false;
    Collection ret = new ArrayList();
    Connection con;

    try {
      // getConnection returns null on failure, so createStatement then throws and the outer catch
      // handles it.
      con = this.getConnection(base_url, drv, user, pswd);

      Statement stmt = con.createStatement();
      String err_query = "";

      // 1-based count of attempted statements shown on the bar; the caller sets the bar's maximum
      // to the statement count, as createDatabase does.
      int j = 1;
      ServerManager.log.setPrefix("");
      for (Iterator it = queries.iterator(); it.hasNext()
          && !stopQueriesExecuting;) {
        try {
          String query = ((String) it.next());
          // Held outside the failing call so the failure log can name the statement.
          err_query = query;
          stmt.executeUpdate(query.trim());
          ServerManager.log.println(query);
          ret.add(SMNaming.queryExecOk);
        }
         catch (Exception e) {
          if (ServerManager.isDebug())
            e.printStackTrace();
          errorInExecuteQueries = true;

          ServerManager.log.println(SMNaming.queryExecFailedLogStart);
          ServerManager.log.println(err_query);
          ServerManager.log.println(SMNaming.queryExecFailedLogFin);
          ServerManager.log.println(e + "");

          ret.add(SMNaming.queryExecFailed);
        }
        progressBar.setValue(j);
        progressBar.repaint();
        j++;
      }

      // Summary line: dbInitFailed if any statement failed, dbInitOk otherwise, including when a
      // stop cut the run short.
      if (errorInExecuteQueries)
        ServerManager.log.println(SMNaming.dbInitFailed);
      else
        ServerManager.log.println(SMNaming.dbInitOk);

      stmt.close();
      con.close();
    }
     catch (Exception e) {
      if (ServerManager.isDebug())
        e.printStackTrace();
      ServerManager.log.println(SMNaming.queriesExecFailedMess + e);
    }

    return ret;
  }

  /**
   * SchemaGenerator builds script text from the generator file, the data XML and the DBMS name; it
   * is then split by the dialect rules. On failure the error is logged and an empty collection is
   * returned.
   */
  private final Collection getScript(String sgenPath, String dataXml, String
      dbms) {
    Collection ret = new ArrayList();

    try {
      String script = SchemaGenerator.getQueryList(sgenPath, dataXml, dbms);
      ret.addAll(this.getQueryCollectionFromString(script));
    }
     catch (Exception e) {
      if (ServerManager.isDebug())
        e.printStackTrace();
      ServerManager.log.println(SMNaming.queriesExecFailedMess + e);
    }

    return ret;
  }

  /**
   * Statements for a new schema, built from SCRIPT and the given data file.
   */
  public Collection createDatabase(String dbms, String dataXml) {
    return getScript(SCRIPT, dataXml, dbms);
  }

  public File getDatabaseFile() {
    return new File(SCRIPT);
  }

  /**
   * The statements of the schema script with the given data file, for the DBMS of the saved
   * driver.
   */
  public StatementIterator getDatabaseIterator(String fileName) {
    // The last DBMS entry whose driver map has the saved driver class as a key wins; with no
    // match, sgenName stays null and null is passed on as the DBMS name.
    String sgenName = null;
    for (Iterator it = getDBMSCollection().iterator(); it.hasNext();) {
      DBMSItem item = (DBMSItem) it.next();
      if (item.getDrivers().containsKey(server.getDatabaseDriver()))
        sgenName = item.getSgenName();
    }
    return new StatementIterator(new ArrayList(createDatabase(sgenName, fileName)));
  }

  /**
   * Runs the statements on the saved connection, counting them on the window's bar (the window
   * may be null); throws when one fails or none is given.
   */
  public void createDatabase(StatementIterator iterator, ProcessFeedback progress)
      throws Exception {
    // Drains the iterator first so the bar's maximum can be set to the statement count before the
    // run.
    Collection queries = new ArrayList();
    while (iterator.hasNext())
      queries.add(iterator.next());
    // With no window, a detached bar takes the updates.
    JProgressBar bar = (progress != null) ? progress.getProgressBar() : new JProgressBar();
    bar.setMaximum(queries.size());
    Collection results = executeQueryCollection(queries, bar, null,
        server.getDatabaseUrl(), server.getDatabaseDriver(),
        server.getDatabaseLogin(), server.getDatabasePassword());
    // Fails on empty input, on a run cut short (a stop request, or a connection failure that gives
    // no results at all) and on any failed statement. E.g. 10 statements with a failed connection
    // give 0 results, 0 < 10, so it throws.
    if (queries.isEmpty() || results.size() < queries.size()
        || results.contains(SMNaming.queryExecFailed))
      throw new Exception(SMNaming.dbInitFailed);
  }

  /**
   * Statements from the fixed update script, with en.xml for the English language setting and
   * ru.xml for any other value.
   */
  public Collection upgradeDatabase(String dbms, String language) {
    String sgenPath = "./etc/sql/update-25-27/update-25-27.gsql";
    boolean eng = language.equals(SMNaming.engLanguage);
    String dataXml = new File("etc/sql/update-25-27/" + (eng ? "en.xml"
        : "ru.xml")).getAbsolutePath();
    return getScript(sgenPath, dataXml, dbms);
  }

  public void exportData(JLabel progressLabel, String fileName, String
      base_url, String drv, String user, String pswd, String encoding) {
    // Builds the export document, then writes it to fileName in the given encoding with indented
    // output; errors are logged, not thrown.
    try {
      Connection con = this.getConnection(base_url, drv, user, pswd);
      Document doc = exportData(con, progressLabel);
      Writer f = new OutputStreamWriter(new FileOutputStream(fileName), encoding);
      new XMLSerializer(f, new OutputFormat(doc, encoding, true))
          .serialize(doc);
      f.close();
    }
     catch (Exception e) {
      if (ServerManager.isDebug())
        e.printStackTrace();
      ServerManager.log.println(SMNaming.queriesExecFailedMess + e);
    }
  }

  /**
   * Reads every table into a tsExportData document and closes the connection.
   */
  public Document exportData(Connection con, JLabel progressLabel) throws Exception {
      // One Statement serves every table; under JDBC each executeQuery closes the result set the
      // Statement had open from the previous table.
      Statement stmt = con.createStatement();
      ResultSet rs = null;
      String sql = null;
      int numRows = 0;
      stopExportExecuting = false;
      Document doc = new DOMImplementationImpl().createDocument(null,
          "tsExportData", null);
      Element root = doc.getDocumentElement();

      // Each table gives a table element with its lowercased name, holding a row element per row
      // and a data element per column named by the lowercased column name. A stop request ends the
      // row loop, the rows read so far are still appended, and then no further table is read.
      for (int ti = 0; !stopExportExecuting && ti < tables.length; ti++) {
        String tableName = tables[ti];
        numRows = 0;

        progressLabel.setText("<html><center>" + tableName.toUpperCase()
            + "</center></html>");
        progressLabel.repaint();

        ServerManager.log.print("Processing " + tableName.toUpperCase() + ' ');
        Element table = doc.createElement("table");

        table.setAttribute("name", tableName.toLowerCase());
        try {
          sql = "select * from "
              + tableName;
          rs = stmt.executeQuery(sql);
          ResultSetMetaData rsmd = rs.getMetaData();
          int numColumns = rsmd.getColumnCount();
          Map columnTypes = new HashMap();

          // Column types are read once per table, keyed by 1-based column index.
          for (int i = 1; i <= numColumns; i++)
            columnTypes.put(new Integer(i), new Integer(rsmd
                .getColumnType(i)));
          while (rs.next() && !stopExportExecuting) {
            Element row = doc.createElement("row");
            for (int i = 1; i <= numColumns; i++) {
              Element col = doc.createElement("data");
              col.setAttribute("name", rsmd.getColumnName(i).toLowerCase());
              // SQL NULL becomes the text "NULL", the same text that empty CHAR, VARCHAR and
              // LONGVARCHAR values get below, so the two look alike in the file.
              if (rs.getObject(i) == null)
                col.appendChild(doc.createTextNode("NULL"));

              else
                switch (((Integer) columnTypes.get(new Integer(i)))
                    .intValue()) {
                case Types.BIGINT:
                  sql = ("" + rs.getLong(i)).equals("") ? "0" : "" + rs.getLong(i);
                  col.appendChild(doc.createTextNode(sql));
                  // Numeric columns are marked type="num"; other columns get no type attribute.
                  col.setAttribute("type", "num");
                  break;
                case Types.FLOAT:
                  sql = ("" + rs.getFloat(i)).equals("") ? "0" : "" + rs.getFloat(i);
                  col.appendChild(doc.createTextNode(sql));
                  col.setAttribute("type", "num");
                  break;
                case Types.INTEGER:
                  sql = ("" + rs.getInt(i)).equals("") ? "0" : "" + rs.getInt(i);
                  col.appendChild(doc.createTextNode(sql));
                  col.setAttribute("type", "num");
                  break;
                case Types.SMALLINT:
                  sql = ("" + rs.getShort(i)).equals("") ? "0" : "" + rs.getShort(i);
                  col.appendChild(doc.createTextNode(sql));
                  col.setAttribute("type", "num");

                  break;
                case Types.TINYINT:
                  sql = ("" + rs.getByte(i)).equals("") ? "0" : "" + rs.getByte(i);
                  col.appendChild(doc.createTextNode(sql));
                  col.setAttribute("type", "num");

                  break;
                case Types.REAL:
                  sql = ("" + rs.getDouble(i)).equals("") ? "0" : "" + rs.getDouble(i);
                  col.appendChild(doc.createTextNode(sql));
                  col.setAttribute("type", "num");

                  break;
                case Types.DOUBLE:
                  sql = ("" + rs.getDouble(i)).equals("") ? "0" : "" + rs.getDouble(i);
                  col.appendChild(doc.createTextNode(sql));
                  col.setAttribute("type", "num");

                  break;
                case Types.NUMERIC:
                  sql = ("" + rs.getDouble(i)).equals("") ? "0" : "" + rs.getDouble(i);
                  col.appendChild(doc.createTextNode(sql));
                  col.setAttribute("type", "num");

                  break;
                case Types.VARCHAR:
                  sql = rs.getString(i).equals("") ? "NULL" : rs.getString(i);
                  col.appendChild(doc.createTextNode(sql));
                  break;
                case Types.CHAR:
                  sql = rs.getString(i).equals("") ? "NULL" : rs.getString(i);
                  col.appendChild(doc.createTextNode(sql));
                  break;
                case Types.LONGVARCHAR:
                  sql = rs.getString(i).equals("") ? "NULL" : rs.getString(i);
                  col.appendChild(doc.createTextNode(sql));
                  break;
                case Types.DATE:
                  sql = "" + rs.getDate(i);
                  col.appendChild(doc.createTextNode(sql));
                  break;
                case Types.TIME:
                  sql = rs.getTime(i).toString();
                  col.appendChild(doc.createTextNode(sql));
                  break;
                case Types.TIMESTAMP:
                  sql = rs.getTimestamp(i).toString();
                  // Drops an empty fraction; e.g. "2001-01-01 10:00:00.0" becomes "2001-01-01
                  // 10:00:00".
                  if (sql.endsWith(".0"))
                  sql = sql.substring(0, sql.length() - 2);
                  col.appendChild(doc.createTextNode(sql));
                  break;
                case Types.BLOB:
                  // BLOB bytes are written as hexadecimal text.
                  sql = HexBin.encode(rs.getBytes(i));
                  col.appendChild(doc.createTextNode(sql));
                  break;
                // Types without a case (DECIMAL, BIT, CLOB...) are exported as the driver's text.
                default:
                  sql = rs.getString(i);
                  col.appendChild(doc.createTextNode(sql));
                  break;
                }
              row.appendChild(col);
            }
            numRows++;
            // Prints a dot at numRows 999, 1999 and so on, once per thousand rows.
            if (numRows % 1000 == 999)
              ServerManager.log.print(".");
            table.appendChild(row);
          }

        }
         catch (Exception e) {
          if (ServerManager.isDebug())
            e.printStackTrace();
          // On a failed table the connection is closed and the error rethrown, so no document is
          // returned and that table is not added.
          con.close();
          throw e;
        }
        ServerManager.log.print(". done. " + numRows + " rows.\n");
        root.appendChild(table);
      }
      {
        // Closes the last table's result set along with the Statement and the connection.
        rs.close();
        stmt.close();
        con.close();
      }
      return doc;
  }

  /**
   * True when a select on gr_user runs; an empty table still counts, since the result of rs.next
   * is ignored. Any exception, including one from a failed connection, gives false.
   */
  public boolean isDbInitialized(String base_url, String drv, String user,
      String pswd) {
    try {
      Connection con = this.getConnection(base_url, drv, user, pswd);

      try {
      Statement stmt = con.createStatement();
      ResultSet rs = stmt.executeQuery("select * from gr_user");
      rs.next();
      stmt.close();
      } finally {
      con.close();
      }
      return true;
    }
     catch (Exception e) {
      if (ServerManager.isDebug())
        e.printStackTrace();
      return false;
    }
  }

  /**
   * The same check, using the server's saved connection settings.
   */
  public boolean isDbInitialized() {
    try {
      Connection con = this.getConnection();

      try {
      Statement stmt = con.createStatement();
      ResultSet rs = stmt.executeQuery("select * from gr_user");
      rs.next();
      stmt.close();
      } finally {
      con.close();
      }
      return true;
    }
     catch (Exception e) {
      if (ServerManager.isDebug())
        e.printStackTrace();
      return false;
    }
  }

  /**
   * Reads the whole file in 512-char chunks with the platform default charset; returns null if
   * opening or reading fails.
   */
  private final String file2string(String fileName) {
    StringBuffer sqltxt = new StringBuffer();
    try {
      InputStreamReader sr = new InputStreamReader(new FileInputStream(
          fileName));
      try {
      char tmp[] = new char[512];
      int readedSymbols = 0;
      while ((readedSymbols = sr.read(tmp)) > 0) {
        sqltxt.append(tmp, 0, readedSymbols);
      }
      } finally {
      sr.close();
      }
    }
     catch (IOException ioe) {
      if (ServerManager.isDebug())
        ioe.printStackTrace();
      System.err.println(ioe);
      return null;
    }
    return sqltxt.toString();
  }

  public Connection getConnection(String url, String driver, String user,
      String password) {
    try {
      // Loading the driver class lets it register with DriverManager; any failure gives null
      // rather than an exception.
      Class.forName(driver);
      return DriverManager.getConnection(url, user, password);
    }
     catch (Exception e) {
      if (ServerManager.isDebug())
        e.printStackTrace();
      return null;
    }
  }

  public Connection getConnection() {
    return getConnection(server.getDatabaseUrl(), server.getDatabaseDriver(),
                         server.getDatabaseLogin(), server.getDatabasePassword());
  }

  /**
   * Parses ./etc/dbms.xml into DBMSItem objects: for each dbms element, login, password, sgenName
   * and hibernateDialect come from the name attribute of the first matching child, and each driver
   * element maps its name to its url. A missing child makes item(0) null, and the resulting
   * exception ends parsing with the items built so far returned.
   */
  public Collection getDBMSCollection() {
    Collection ret = new ArrayList();
    try {
      boolean linux = !(System.getProperty("os.name").toLowerCase().indexOf(
          "win") != -1);

      DOMParser parser = new DOMParser();
      parser.parse(new File("./etc/dbms.xml").toURL()
          .toString()
          );
      Document d = parser.getDocument();
      if (d == null)
        return ret;
      Logger.consoleDebug("getDBMSCollection:: dbms.xml finded");

      Element root = d.getDocumentElement();

      NodeList dbmsList = root.getElementsByTagName("dbms");
      int dbmsLength = dbmsList.getLength();
      for (int i = 0; i < dbmsLength; i++) {
        Element dbmsElement = (Element) dbmsList.item(i);
        if (dbmsElement != null) {
          String dbmsName = dbmsElement.getAttribute("name");
          String login = ( (Element) dbmsElement.getElementsByTagName("login").
                          item(0)).getAttribute("name");
          String password = ( (Element) dbmsElement.
                             getElementsByTagName("password").item(0)).
              getAttribute("name");
          String sgenName = ( (Element) dbmsElement.
                             getElementsByTagName("sgenName").item(0)).
              getAttribute("name");
          String hibernateDialect = ( (Element) dbmsElement.
                                     getElementsByTagName("hibernateDialect").
                                     item(0)).getAttribute("name");

          NodeList drivers = dbmsElement.getElementsByTagName("driver");
          int driversLength = drivers.getLength();
          Map drivers_map = new HashMap();
          for (int j = 0; j < driversLength; j++) {
            Element driver = (Element) drivers.item(j);
            if (driver != null) {
              drivers_map.put(driver.getAttribute("name"), driver.
                              getAttribute("url"));
            }
          }
          DBMSItem dbms = new DBMSItem(dbmsName, login, password, sgenName,
                                       hibernateDialect, drivers_map);
          ret.add(dbms);
        }
      }
    }
     catch (Exception e) {
      if (ServerManager.isDebug())
        e.printStackTrace();
      System.out.println(e);
    }
    return ret;
  }

  /**
   * Doubles each single quote, as SQL string literals need. E.g. "it's" becomes "it''s", and "a'"
   * becomes "a''" through the early return when the quote is last.
   */
  private final String replace(String str) {
    String ret = "";

    if (str.indexOf("'") == -1)
      return str;
    int ind = -1;

    while ( (ind = str.indexOf("'")) != -1) {
      ret = ret + str.substring(0, ind)
          + "''";

      if (ind == str.length() - 1)
        return ret;
      str = str.substring(ind + 1);
    }

    return ret + str;
  }

  /**
   * Called from the constructor before the server is stored.
   */
  private final void initialize() {
    ORCL = 1;
    FIRE_BIRD = 2;
    MS_SQL = 3;
    DB_2 = 4;

    stopQueriesExecuting = false;
    stopExportExecuting = false;

    tables = new String[] {
        "gr_category", "gr_catrelation", "gr_cprstatus", "gr_filter",
        "gr_fvalue", "gr_message", "gr_mprstatus", "gr_mstatus",
        "gr_notification", "gr_priority", "gr_prstatus", "gr_pruser",
        "gr_report", "gr_rtype", "gr_resolution", "gr_role", "gr_rolestatus",
        "gr_status", "gr_subscriber", "gr_task", "gr_transition", "gr_udf",
        "gr_udflist", "gr_udfsource", "gr_udfval", "gr_user", "gr_workflow"};
  }

  public GeneralDatabase(Server server) {
    initialize();
    this.server = server;
  }
}
