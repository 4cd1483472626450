/*
 * Holds the user-visible text of the server manager as public static String fields: window titles,
 * menu and button captions, tab and panel titles, dialog prompts, error messages and log lines.
 * The fields are not final, so any class can both read and reassign them at runtime, and a
 * reassignment is seen by every later reader in the same class loader. There are no methods.
 * Several values are fragments that keep a leading or trailing space, a colon or an equals sign,
 * so that a value written after them reads as a label and its value.
 */
package gran.sman;

/**
 * Contains strings and text labels for all GUI components and messages
 */

public class SMNaming {
    /**
     * The title and the shorter name are separate fields, so changing one leaves the other as it
     * is.
     */
    public static String toolsTitle = "TrackStudio Enterprise Server Manager";
    public static String toolsName = "TrackStudio Enterprise";

    /**
     * The surrounding spaces are part of each value and widen the caption wherever it is drawn, so
     * trimming them changes the menu bar's spacing.
     */
    public static String fileMenuName = "  File  ";
    public static String editMenuName = "Edit";
    public static String serverMenuName = " Server ";
    public static String aboutMenuName = " About ";

    /**
     * Each item caption ends in a run of spaces, which pads the item's drawn width; the runs
     * differ in length between the file and server items.
     */
    public static String saveMenuItemName = "Save     ";
    public static String loadMenuItemName = "Load     ";
    public static String saveLogMenuItemName = "Save Output As...     ";
    public static String exitMenuItemName = "Exit     ";

    public static String startMenuItemName = "Start        ";
    public static String stopMenuItemName = "Stop         ";
    public static String openWindowMenuItemName = "Open window         ";

    public static String aboutMenuItemName = "About         ";


    public static String siteUrlLabel = "Site URL:";
    public static String httpLabel = "http://";
    public static String uploadDirectoryLabel = "Upload directory:";
    public static String debugCheckbox = "Use debug mode";



    /**
     * The two test buttons share the same caption but are separate fields, so either can be
     * reworded without touching the other.
     */
    public static String testSmtpConnButton = "Test connection";
    public static String testStoreConnButton = "Test connection";

    public static String dbSelectLabel = "Select DBMS:";
    /**
     * The leading space in the URL, login and password labels is part of the text and offsets them
     * from the label before them; the driver label has none.
     */
    public static String dbUrlLabel = " URL:";
    public static String dbDriverLabel = "JDBC driver:";
    public static String dbLoginLabel = " Login:";
    public static String dbPasswdLabel = " Password:";
    /**
     * The two ">>" captions are separate fields with equal text, so changing one does not change
     * the other.
     */
    public static String chooseFileButton = ">>";
    public static String createDbButton = "Create Database";


    public static String genenalTabName = "General";
    public static String genericDbConnTabName = "Database connectivity";
    public static String emailNotifTabName = "Email notification";
    public static String submitByEmailName = "Submit by email";
    public static String dbManagementTabName = "Database management";

    public static String reloadButton = "Reload";
    public static String saveButton = "Save";

    public static String startButton = "Start";
    public static String stopButton = "Stop";
    public static String openWindowButton = "Open window";

    public static String chooseBrowserOkButton = "OK";
    public static String chooseBrowserCancelButton = "CANCEL";
    public static String browserLabel = "Browser: ";
    public static String chooseBrowserButton = ">>";


    /**
     * The first part ends with a space and the second begins with one, so a port number placed
     * between them, e.g. 8080, gives "Port 8080 already used. Continue ?".
     */
    public static String portAlreadyUsedFirst = "Port ";
    public static String portAlreadyUsedSecond = " already used. Continue ?";
    public static String stopServerNowButton = "Stop server now";

    public static String shutdownCompleteMess = "Shutdown complete";
    public static String stopServerCuncelButton = "Cancel";

    public static String dbCreationCloseButton = "Close";
    public static String dbCreationDetailButton = "Details";
    public static String dbCreationStopButton = "Stop";

    /**
     * Column headers for the two-column table of queries and their outcomes; queryExecOk and
     * queryExecFailed hold the matching outcome cells.
     */
    public static String dbCreatianFirstColumnName = "Query";
    public static String dbCreatianSecondColumnName = "Result";

    public static String dirExistsMess = "Directory already exists";
    public static String dirCreatedMess = "Directory was created";
    public static String canNtCreateDir = "Can't create directory";

    /**
     * Swing renders a label text starting with "<html>" as HTML, so the &nbsp; runs indent each
     * centered line and the <br> tags break the lines. Keep the opening and closing html tags if
     * the text is changed.
     */
    public static String aboutMess =
        "<html><center>" +
        " &nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;TrackStudio Enterprise 2.7<br>" +
        " &nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;Copyright 2002,2003 by TrackStudio, Ltd.<br>"+
        " &nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;All Rights Reserved.<br>"+
        " &nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;Support: <a href='mailto=''>support@vendor.example</a>" +
        "</center>"+
        "</html>";
    /**
     * Title for the dialog that shows aboutMess; the text inside the dialog comes from aboutMess,
     * not from this field.
     */
    public static String aboutDialogTitle="About";

    /**
     * Ends with a colon and no space, so anything appended follows the colon directly.
     */
    public static String canNtSaveLogFileMess = "Can't save file:";

    public static String saveLogFileChooserType = "Save";

    //GUI text constants
    public static String siteUrlPBTitle = "Site configuration";
    public static String uploadPBTitle = "Upload configuration";
    public static String debugPBTitle = "Debug";
    public static String encodPBTitle = "Encoding";
    public static String genericDbConnPBTitle = "Database configuration";

    public static String useNotifCheckbox = "Use email notification";
    /**
     * These labels use the dotted mail property names as their visible text, the same keys the
     * saveLog mail fields below write with an equals sign.
     */
    public static String smtpHostLabel = "mail.smtp.host:";
    public static String mailFromLabel = "mail.from:";
    public static String smtpProtocolLabel = "mail.transport.protocol:";
    public static String smtpLoginLabel = "SMTP server login:";
    public static String smtpPasswordLabel = "SMTP server password:";
    public static String emailNotifPBTitle = "E-mail notification configuration";

    public static String useSubmitCheckbox = "Use submit by email";
    public static String storeHostLabel = "mail.pop3.host:";
    public static String storeProtocolLabel = "mail.store.protocol:";
    public static String storeLoginLabel = "Store login:";
    public static String storePasswordLabel = "Store password:";
    public static String emailSubmitPBTitle = "Submit by e-mail configuration";


    /**
     * Describes the action of choosing the XML file; DbInitFileUrlObtaining near the end holds the
     * message for a chosen file that does not exist.
     */
    public static String DbInitFileButton = "Choose XML file to initialize database.";
    public static String dbManagementPBTitle = "Database initialization";

    //errors and notifications
    public static String dbConnFaildMess = "Database connection failed: ";
    public static String smtpConnFaildMess = "SMTP server connection failed: ";
    public static String storeConnFaildMess = "POP3 server connection failed: ";
    public static String uploadDirCreationFailedMess = "Can't create the upload directory";
    /**
     * The "incorrect ... configuration" messages all end with a full stop and take no appended
     * text.
     */
    public static String incorrectStoreConfMess =
        "Incorrect store (POP3) configuration, one or more required fields are empty.";
    public static String incorrectSmtpConfMess =
        "Incorrect e-mail notification (SMTP) configuration, one or more required fields are empty.";
    public static String incorrectDbConfMess =
        "Incorrect database configuration, one or more required fields are empty.";
    public static String incorrectSiteConfMess =
        "Incorrect site configuration, one or more required fields are empty.";
    public static String incorrectUploadConfMess =
        "Incorrect upload configuration, one or more required fields are empty.";
    public static String incorrectEncodingfMess =
        "Selected encoding is not supported.";


    /**
     * The exit and start prompts differ only by the space before the question mark, so the two are
     * not interchangeable if text is compared exactly.
     */
    public static String confNotSavedExitMess = "Configuration not saved yet. Save it now ?";
    public static String serverNotStoped = "Stop server and exit?";
    public static String confNotSavedStartMess = "Configuration not saved yet. Save it now?";
    public static String confNotSavedReloadMess = "Configuration not saved. Reload it now?";

    public static String parseInitalDbFileFailedMess = "Can't parse and execute script.";
    public static String queriesExecFailedMess = "Can't execute queries:";
    public static String dbConnFailedMess = "Can't get database connection ";
    /**
     * The three parts join with counts between them; for 10 queries with 9 passing and 1 failing,
     * the joined text is "Total executed queries: 10. Successfull 9, failed 1".
     */
    public static  String totalExecQueriesMess = "Total executed queries: ";
    public static String okExecQueriesMess = ". Successfull ";
    public static String failedExecQueriesMess = ", failed ";


    /**
     * Refers to the tab by its caption, so it must change together with dbManagementTabName to
     * stay accurate.
     */
    public static String dbNotInit ="Please open the 'Database management' tab and create new database.";

    //resume database creation
    public static String mailConnOkResult = "Test passed";
    public static String dbConnOkResult = "Test passed";
    public static String dbInitOk = "OK";
    /**
     * Refers to the menu path File->Save Output As..., so it goes stale if fileMenuName or
     * saveLogMenuItemName is reworded.
     */
    public static String dbInitFailed = "Can't initialize database, please save this log (File->Save Output As...) and report support@vendor.example";
    public static String details = "Details:";


    //logs
    public static String dbConnLogPrefix ="Database connection";
    public static String dbConnPropentiesTitle ="Connection properties:";
    /**
     * Each property prefix ends with an equals sign and no space, so a value appended to it, e.g.
     * a login of admin, gives "login=admin".
     */
    public static String dbUrlProp ="URL=";
    public static String dbDriverProp ="driver=";
    public static String dbLoginProp ="login=";
    public static String dbPasswdProp ="password=";
    public static String driverClassNotFoundMess = "Can't find JDBC driver. Please check your CLASSPATH.";
    /**
     * Holds HTML markup that colors and centers a single word, blue for a passed query and red for
     * a failed one, wherever the text is rendered as HTML.
     */
    public static String queryExecOk = "<HTML><FONT COLOR='BLUE'><CENTER>OK</CENTER></FONT></HTML>";
    public static String queryExecFailed = "<HTML><FONT COLOR='RED'><CENTER>FAILED</CENTER></FONT></HTML>";
    /**
     * The start and end dashes frame a failed query's text; both lines are 42 characters long, so
     * the frame's edges line up in a fixed-width font.
     */
    public static String queryExecFailedLogStart = "------------------FAILED------------------";
    public static String queryExecFailedLogFin = "------------------------------------------";

    public static String smtpConnLogPrefix = "SMTP connection";
    public static String smtpConnPropentiesTitle = "SMTP properties:";
    public static String smtpAuthEnabled = "Authentication enabled";
    public static String smtpAuthDisabled = "Authentication disabled";
    public static String smtpAuthFailed = "Authentication failed";
    public static String canNtGetSmtpConn = "Can't connect to SMTP server";

    public static String storeConnLogPrefix = "store connection";
    public static String storeConnPropentiesTitle = "store properties:";
    /**
     * This word is spelled differently from smtpAuthFailed, so the two outcomes do not print
     * identical text.
     */
    public static String storeAuthFailed = "Authentification failed";
    public static String canNtGetStoreConn = "Can't connect to POP3 server";

    /**
     * Names a null text component, so it only fits a failure where the component given to the
     * logger is null.
     */
    public static String logCreationFailed = "Logger creation failed, JTextComponent is null";

    public static String saveLogPrefix = "Save configuration";
    /**
     * Prefixes are written as key= with no space, so appending a value gives a properties-style
     * line, e.g. "jetty.port=8080".
     */
    public static String saveLogSiteUrl = "gran.siteUrl=";
    public static String saveLogUploadDir = "gran.uploadDir=";
    public static String saveLogDebug = "gran.debug=";
    public static String saveLogSendMail = "gran.sendMail=";
    public static String saveLogFormMailNotification = "gran.FormMailNotification=";
    public static String saveEnc = "gran.encoding=";
    public static String saveLogJettyPort = "jetty.port=";

    /**
     * Unlike the other save prefixes these use a colon and, except for the driver, a trailing
     * space, so the logged lines read as label and value rather than key=value.
     */
    public static String saveLogDbUrl = "database URL: ";
    public static String saveLogDbDriver = "database driver:";
    public static String saveLogDbUser = "database user: ";
    public static String saveLogDbPasswd = "database password: ";


    /**
     * The mail save prefixes repeat the dotted keys used as panel labels, here followed by an
     * equals sign instead of a colon.
     */
    public static String saveLogSmtpHost = "mail.smtp.host=";
    public static String saveLogMailFrom = "mail.from=";
    public static String saveLogSmtpProt = "mail.transport.protocol=";
    public static String saveLogSmtpLogin = "mail.smtp.login=";
    public static String saveLogSmtpPasswd = "mail.smtp.password=";

    public static String saveLogStoreHost = "mail.pop3.host=";
    public static String saveLogStoreProt = "mail.store.protocol=";
    public static String saveLogStoreUser = "mail.pop3.user=";
    public static String saveLogStorePasswd = "mail.pop3.password=";


    //dialog windows
    public static String testConnectionButton="Test connection";
    /**
     * The spaces around the word widen the button caption.
     */
    public static String closeDetailsButton="  Close  ";
    public static String queryResultWinTitle="SQL Script Execution Results";
    public static String queryDetailLabel="Query details:";

    /**
     * Built from two literals joined at compile time into one sentence; the second part starts
     * with a space so the words stay separated.
     */
    public static String backupYourData = "To prevent data loss please BACKUP YOUR DATA" +
            " (please refer your database documentation for details). Continue?";
    public static String fieldsReloadedMess = "Fields reloaded";

    public static String unknownDBMS="Unknown DBMS";
    /**
     * Begins with a slash, so appending it to a host and port, such as localhost:8080, yields a
     * path on that host.
     */
    public static String applicationLabel="/TrackStudio";
    /**
     * A single word with no spaces, unlike unknownDBMS above it.
     */
    public static  String unknownDatasource = "UnknownDatasource";


    public static String chooseFileForExport="Choose file to export your data.";
    public static String exportPBTitle = "Export";
    public static String exportButtonTitle = "Export";
    public static String exportProgress = "Export progress";



    public static String updateDatabaseButton = "  Upgrade Database  ";
    public static String dbManagementUpdatePBTitle = "Upgrade Database";
    public static String dbIsNotInitialized = "Database is not initialized.";
    public static String dbIsInitialized = "Database is already initialized.";
    public static String upgradeDatabaseButtonTitle = "Upgrade Database";


    /**
     * Joined from two literals; the first ends with a space so "and" and "JAVA_HOME" stay
     * separated.
     */
    public static String jbossCanNotStart = "Server startup failed. Please check that JDK/JRE is available and " +
            "JAVA_HOME is correct.";
    public static String incorrectServerPortMess = "Incorrect server port";
    /**
     * The sentence names the two features by their captions in single quotes, matching
     * submitByEmailName and emailNotifTabName.
     */
    public static String submitByEmailWitoutNotif = "Can't enable 'Submit by email' feature without " +
            "'Email notification' feature.";


    /**
     * The two trailing spaces separate the label from the control that follows it.
     */
    public static String chooseEncLabel = "Character encoding:  ";
    public static String chooseLanguageLabel = "Choose language:  ";
    public static String dbManagementLanguagePBTitle = "Language";
    /**
     * The two language names are plain captions; nothing in this class ties them to a locale.
     */
    public static String rusLanguage="Russian";
    public static String engLanguage="English";



    /**
     * Progress title and note are separate fields; the note ends with a space so appended text
     * stays separated.
     */
    public static String openWindowProgressTitle = "Waiting for the server before starting the browser";
    public static String openWindowProgressNoteMess = "Please wait... ";
    public static String serverUnexpectedTermination = "The server stopped unexpectedly. See the output for details.";
    /**
     * Printed to the console one line at a time while the server starts.
     */
    public static String serverStartMess = "Server is starting...\n" +
            "The application window can be opened when the server answers.";

    /**
     * The field is named for obtaining a file location, but its text reports a file that does not
     * exist.
     */
    public static String DbInitFileUrlObtaining = "The chosen XML file does not exist.";
    /**
     * Creation and update each have a success and a failure message; the failures point to the
     * output for details.
     */
    public static String dbCreateComplete = "Database creation complete.";
    public static String dbUpdateComplete = "Database update complete.";
    public static String dbCreateCompleteFail = "Database creation failed. See the output for details.";
    public static String dbUpdateCompleteFail = "Database update failed. See the output for details.";

    /**
     * Ends with a question mark, a yes or no prompt about overwriting the export file.
     */
    public static String confirmRewriteExFile = "The export file already exists. Overwrite it?";
    public static String exportMonitorTitle = "Data export";
    public static String exportTableMess = "Exporting tables...";
    public static String stopExportButtonTitle = "Stop";
    /**
     * Ends with "to " so a file path appended to it reads as a sentence, e.g. "Writing the data to
     * export.xml".
     */
    public static String writeXmlToFile = "Writing the data to ";
    public static String fileTransferComplete = "Data export complete.";
    public static String fileTransferFailed = "Data export failed. See the output for details.";
}
