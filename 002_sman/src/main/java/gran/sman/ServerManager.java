/*
 * Swing window that edits a server's settings, checks its database and mail connections, starts
 * and stops the server as a child process, and creates, upgrades or exports its database. The
 * constructor builds the menus, five tabs, a log console and the buttons, then fills the fields
 * from srv through updateFields. Each text edit runs anyFieldsChanged, which keeps the incorrect*
 * flags and fieldsChanged up to date. saveChanges checks those flags and copies the fields into
 * srv via updateServerParam. Starting spawns two reader threads that log the process output; when
 * both streams end, serverOutputStreamClosed restores the buttons. Database jobs run on their own
 * threads and lock the database buttons meanwhile.
 */
package gran.sman;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Event;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.GridLayout;
import java.awt.Image;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.io.UnsupportedEncodingException;
import java.net.Socket;
import java.nio.charset.Charset;
import java.sql.Connection;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.KeyStroke;
import javax.swing.ProgressMonitor;
import javax.swing.UIManager;
import javax.swing.border.TitledBorder;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.text.DefaultEditorKit;
import javax.swing.text.JTextComponent;

/**
 * сервис менеджер для Jetty
 */
public class ServerManager extends JFrame {

    /**
     * Assigned by the constructor to a Logger that writes into the console text area. The inner
     * listeners and the reader threads all print through it, so it must exist before any of them
     * runs. Being static, it is replaced if another ServerManager is ever constructed.
     */
    protected static Logger log;                
    /**
     * Index of the database management tab in tabPane. Tabs are added as general (0), database
     * connection (1), database management (2), e-mail notification (3) and submit by e-mail (4).
     * The tab ChangeListener compares the selected index with this value, so reordering the
     * tabPane.add calls requires changing it.
     */
    protected static int INIT_DB_IND = 2;
    /**
     * Loaded once per class from a path relative to the working directory and set as the frame
     * icon in main. Toolkit.getImage returns an Image without loading it, so a missing file raises
     * no error here.
     */
    private static Image Icon;
    static {
        Icon = Toolkit.getDefaultToolkit().getImage("sman.gif");
    }
    
    
    /**
     * The running server process, or null when none runs. StartListener sets it; StopListener,
     * tringToClose, serverOutputStreamClosed and the stderr reader thread clear it. Several
     * controls are enabled or disabled by testing it.
     */
    protected Process serverProcess;
    protected Process shutdownProcess;
    protected JDialog runServerDialog;
    protected JDialog createDbDialog;
    protected JPanel panel;
    protected JMenuBar menuBar;
    protected JTabbedPane tabPane;
    
    /**
     * Maps each Action name of the console to its Action. createActionTable fills it, and the Edit
     * menu takes its copy, paste and select-all items from it.
     */
    protected Hashtable actions; 
    /**
     * StopListener sets this to true before the process is destroyed, and StartListener sets it to
     * false before launching. The stderr reader uses it to tell a requested stop from the server
     * ending on its own; only the latter shows the unexpected-termination warning.
     */
    protected boolean shutdown;
    /**
     * Set in initFields and used for the line and title colours of every titled border in the
     * window.
     */
    protected Color borderColor, borderTitleColor;

    /**
     * Holds every setting shown in the window. updateFields reads it and updateServerParam writes
     * it. updateConfig and loadParametersFromConfig move it to and from the configuration, and
     * startServer launches the process from it.
     */
    Server srv;
    /**
     * Database helper built from srv. saveChanges replaces it after writing the config, so later
     * connections, DBMS lists and exports use the new settings. CreateDBListener casts it to
     * GeneralDatabase, which holds because only GeneralDatabase instances are ever assigned to it.
     */
    Database db;
    /**
     * Browser program last confirmed in the open-window dialog. It pre-fills the dialog's field
     * the next time the dialog opens, and starts empty.
     */
    protected String defaultBrowser;

    /**
     * DBMSItem entries behind selectDbComboBox, rebuilt by updateFields. The combo listeners and
     * updateServerParam find an entry by comparing its name with the selected combo text, so names
     * must be unique to pick the right one.
     */
    protected Collection dbmsList;
    JComboBox encodingCB;
    /**
     * Its items are driver names padded with two spaces on each side, so every reader trims the
     * selected text before using it.
     */
    JComboBox jdbcDriver;
    JComboBox selectDbComboBox;
    private JComboBox protocolCB;
    JComboBox languageCB;                       // устанавливает файл для инициализации в зависимости от выбранного языка
    private JTextField siteUrl;                 // URL сервера
    private JTextField uploadDirectory;         // директория для хранения загружаемых файлов пользователей
    private JTextField serverPort;              // порт сервера
    JTextField databaseUrl;                     // ссылка на БД 
    JTextField databaseLogin;                   // логин для соединения с БД
    private JTextField smtpHost;                // SMTP-хост
    private JTextField mailFrom;                // отправитель рассылки
    private JTextField transportProtocol;       // тр. протокл
    private JTextField smtpLogin;               // логин для SMTP
    private JTextField storeHost;               // Store-хост
    private JTextField storeProtocol;           // протокол Store'а
    private JTextField storeLogin;              // логин для Store
    JTextField upgradeDatabaseFile;             // окно, в которое вводится имя файла для создания/обновления БД
    JTextField exportDatabaseFile;              // окно, в которое вводится имя файла для экспотра данных
    JPasswordField databasePassword;            // пароль к БД
    private JPasswordField smtpPassword;        // SMTP-пароль
    private JPasswordField storePassword;       // Store-пароль
    
    private JButton testConnection;             // кнопка проверки соединения с БД
    JButton createDatabase;                     // кнопка создания новой БД
    private JButton testSmtp;                   // кнопка проверки соединения с SMTP-сервером
    private JButton testStore;                  // кнопка проверки соединения с Store-сервером
    JButton exportData;                         // кнопка экспорта данных
    JButton upgradeDatabase;                    // кнопка обновления БД
    
    private JButton reload;                     // перезагрузка параметров
    private JButton start;                      // запуск сервера
    private JButton stop;                       // остановка сервера
    private JButton save;                       // сохранить параметры
    JButton openWindow;
    
    private JMenuItem stopMenuItem;             // пункт меню "остановить сервер"
    private JMenuItem startMenuItem;            // пункт меню "запустить сервер"
    JMenuItem openWindowMenuItem;
    private JMenuItem saveMenuItem;             // пункт меню "сохранить настройки"
    private JMenuItem loadMenuItem;             // пункт меню "загрузить сохраненные настройки"
    private JCheckBox useEmailNotification;     // флаг, в соответствии с которым идет разсылка 
    private JCheckBox useSubmitByEmail;         // флаг, в соответствии с которым сервер принимает сообщения по почте
    private JCheckBox useDebug;                 // флаг, в соответствии с которым сервер включает режим отладки
    private JTextArea console;
    private JScrollPane scrolledConsole;
    private JLabel databaseState;
    
    /**
     * True when java.specification.version starts with 1.1, 1.2 or 1.3. In that case updateFields
     * uses a fixed charset list, and the constructor adds a spacer label instead of setting the
     * scrolling tab layout.
     */
    private boolean jdkLower14;
    /**
     * True when the lower-case os.name contains "win"; it is used only to choose the scrolling tab
     * layout.
     */
    private boolean osIsWin;
    private boolean fieldsChanged;              // была ли изменена информация в каком-либо из текствых полей
    private boolean incorrectSmtpConf;          // строки SMTP-хоста заданы неверно 
    private boolean incorrectUploadConf;        // строки хранения файлов заданы неверно
    private boolean incorrectStoreConf;         // строки Store'а заданы неверно 
    private boolean incorrectDbConf;            // данные для доступа к базе заданы неверно
    private boolean incorrectSiteConf;          // данные об URL сервера
    private boolean incorrectServerPort;        // данные о порте сервера
    /**
     * Counts how many of the two output streams of the current server process have ended. It runs
     * 0, 1, 2 and is reset to 0 by serverOutputStreamClosed.
     */
    private int streamClosedCounter;

    
    /**
     * Called once by each of the two stream-reader threads when its stream ends, so the UI resets
     * only after both stdout and stderr of the server process are closed; the counter is reset to
     * 0 so the next start again waits for two calls. Synchronized because both readers may call
     * it at the same moment.
     */
    final synchronized void serverOutputStreamClosed() { 
        streamClosedCounter ++;
        if(streamClosedCounter == 2) {                
            // StopListener, tringToClose or the stderr reader may already have destroyed the
            // process and set the field to null, hence the check.
            if (serverProcess != null) {
                serverProcess.destroy();
            }
            serverProcess = null;
            
            // This block undoes the disabling done by StartListener. The configuration, database
            // and start controls become usable again, and the stop and open-window controls do
            // not.
            start.setEnabled(true);
            startMenuItem.setEnabled(true);

            stop.setEnabled(false);
            stopMenuItem.setEnabled(false);
            openWindow.setEnabled(false);
            openWindowMenuItem.setEnabled(false);

            exportData.setEnabled(true);
            createDatabase.setEnabled(true);
            upgradeDatabase.setEnabled(true);
            reload.setEnabled(true);
            save.setEnabled(true);
            loadMenuItem.setEnabled(true);
            saveMenuItem.setEnabled(true);
            
            streamClosedCounter = 0;
        }
    }

    /**
     * обновляет поля диалога, отражающие заначения параметров
     *
     */
    private final void updateFields(boolean saved) {
        // The flags are read before the checkboxes are set. setSelected does not fire
        // ActionListeners, so the checkbox listeners that disable the SMTP and store fields do not
        // run here. This method disables those fields itself, and only the disabling branch is
        // applied.
        boolean oldUseEmailNotif = srv.isUseNotification();
        boolean oldSubmitByEmail = srv.isUseSubmitByEmail();
        String url = srv.getSiteUrl();
        String trunc = "";
        if(url.startsWith("http://")) {
            trunc = url.substring(7).trim();
            protocolCB.setSelectedItem("http://");
        } else
        if(url.startsWith("https://")) {
            trunc = url.substring(8).trim();
            protocolCB.setSelectedItem("https://");
        } else {
            trunc = url;
        } 
        int k = trunc.indexOf(":");
        if(k == -1) k = trunc.length();
        siteUrl.setText(trunc.substring(0,k));
        // Each setText fires the field's ChangeTextFieldsListener, so anyFieldsChanged runs many
        // times during this method and keeps setting fieldsChanged; the flag is cleared at the
        // end.
        uploadDirectory.setText(srv.getUploadDirectory());
        // The port comes from its own setting, not from the part of the URL after the colon.
        serverPort.setText(srv.getServerPort());
        smtpHost.setText(srv.getSmtpHost());
        mailFrom.setText(srv.getMailFrom());
        transportProtocol.setText(srv.getTransportProtocol());
        smtpLogin.setText(srv.getSmtpLogin());
        smtpPassword.setText(srv.getSmtpPassword());
        storeHost.setText(srv.getStoreHost());
        storeProtocol.setText(srv.getStoreProtocol());
        storeLogin.setText(srv.getStoreLogin());
        storePassword.setText(srv.getStorePassword());
        if(srv.isUseNotification()) {
            useEmailNotification.setSelected(true);
        } else {
            useEmailNotification.setSelected(false);
        }
        if(srv.isUseSubmitByEmail()) {
            useSubmitByEmail.setSelected(true);
        } else {
            useSubmitByEmail.setSelected(false);
        }
        if(srv.isUseDebug()) {
            useDebug.setSelected(true);
        } else {
            useDebug.setSelected(false);
        }
        // блокируем строки заполнения параметров, не нужных, если задано, что
        // рассылка не использует e-mail или что почту рассылать не нужно
        if(!oldUseEmailNotif) {
            smtpHost.disable();
            mailFrom.disable();
            transportProtocol.disable();
            smtpLogin.disable();
            smtpPassword.setForeground(smtpPassword.getDisabledTextColor());
            smtpPassword.disable();
            testSmtp.setEnabled(false);
        }
        if(!oldSubmitByEmail) {
            storeHost.disable();
            storeProtocol.disable();
            storeLogin.disable();
            storePassword.setForeground(storePassword.getDisabledTextColor());
            storePassword.disable();
            testStore.setEnabled(false);
        }
        // Candidate encodings differ by runtime. On 1.4 and later they are the names of all
        // charsets the runtime supports, in the sorted key order of Charset.availableCharsets. On
        // older runtimes they are a fixed list of seven names, in HashSet order.
        Set cset = new HashSet();
        if(!jdkLower14) {            
            Map map = Charset.availableCharsets();
            cset = map.keySet();            
        } else {
            cset.add("ISO-8859-1");
            cset.add("ISO-8859-15");
            cset.add("US-ASCII");
            cset.add("UTF-16");
            cset.add("UTF-16BE");
            cset.add("UTF-16LE");
            cset.add("UTF-8");
        }
        encodingCB.removeAllItems();
        String currentEnc = srv.getEncoding();
        // A saved encoding outside the list is added first so that setSelectedItem below can show
        // it. An empty saved encoding is not added.
        if(!currentEnc.equals("") && !cset.contains(currentEnc) ) {
            encodingCB.addItem(srv.getEncoding());
        }
        for(Iterator it = cset.iterator(); it.hasNext();) {
            encodingCB.addItem(it.next());
        }
        encodingCB.setSelectedItem(srv.getEncoding());

        // ------ список СУБД ------ //
        DBMSItem currentDBMS = null;
        // Collections.sort needs the collection to be a List whose DBMSItem elements are mutually
        // Comparable. The removeAllItems that follows fires the selectDbComboBox listener with no
        // selection, and the listener then returns early.
        dbmsList = db.getDBMSCollection();
        Collections.sort((List )dbmsList);
        selectDbComboBox.removeAllItems();
        String currentDriver = srv.getDatabaseDriver();
        Collection indexedDbList = new ArrayList();
        for(Iterator it = dbmsList.iterator(); it.hasNext();) {
            DBMSItem item = (DBMSItem )it.next();
            selectDbComboBox.addItem(item.getName());
            // Every entry whose driver map contains the saved driver gets the saved URL, login and
            // password written into it, so selecting it later restores them. If several entries
            // match, the last one becomes currentDBMS. Entries are collected into indexedDbList in
            // the same order.
            if(item.getDrivers().keySet().contains(currentDriver)) {
                currentDBMS = item;
                Map drivers = currentDBMS.getDrivers();
                drivers.put(currentDriver,srv.getDatabaseUrl());
                currentDBMS.setDrivers(drivers);
                currentDBMS.setLogin(srv.getDatabaseLogin());
                currentDBMS.setPassword(srv.getDatabasePassword());
                indexedDbList.add(currentDBMS);                
            } else {
                indexedDbList.add(item); 
            }    
        }
        dbmsList = indexedDbList;
        // No entry knows the saved driver. A synthetic entry named SMNaming.unknownDBMS is
        // appended with the saved login and password, a generic dialect and a one-driver map to
        // the saved URL. Its name is added to the combo so the setting can still be shown and
        // saved.
        if(currentDBMS == null) {
            Map drivers = new HashMap();
            drivers.put(currentDriver,srv.getDatabaseUrl());
            currentDBMS = new DBMSItem(SMNaming.unknownDBMS, srv.getDatabaseLogin(), srv.getDatabasePassword(), "UNKNOWN", "cirrus.hibernate.sql.GenericDialect", drivers);
            dbmsList.add(currentDBMS);
            selectDbComboBox.addItem(SMNaming.unknownDBMS);
            // setSelectedItem fires the selectDbComboBox listener, which copies this entry's login
            // and password into the fields and refills jdbcDriver. databaseUrl, databaseLogin and
            // databasePassword are never set directly in this method.
            selectDbComboBox.setSelectedItem(currentDBMS.getName());
        } else {
            selectDbComboBox.setSelectedItem(currentDBMS.getName());
        }

        jdbcDriver.removeAllItems();
        if(currentDBMS != null) {
            // Driver names are listed in sorted order with two spaces of padding on each side.
            for(Iterator it = (new TreeSet(currentDBMS.getDrivers().keySet())).iterator(); it.hasNext();) {
                jdbcDriver.addItem("  " + (String )it.next() + "  ");
            }
            // currentDriver has no padding, so it matches no item, but the editable combo accepts
            // it anyway. The resulting event makes the jdbcDriver listener look up the trimmed
            // name in currentDBMS and copy the saved URL into databaseUrl.
            jdbcDriver.setSelectedItem(currentDriver);
        } else {
            jdbcDriver.addItem("no available drivers");
        }
        // проверка заполненности полей, разблокирует кнопки проверки соединений
        anyFieldsChanged();
        fieldsChanged = false;
    }


    /**
     * переносит значения полей диалога в параметры сервера
     *
     */
    final void updateServerParam() {
        // Finds the DBMSItem named in the combo to take its dialect. If no name matches, the loop
        // ends with currentDBMS set to the last item examined.
        String dbmsName = (String )selectDbComboBox.getSelectedItem();
        Iterator it = dbmsList.iterator();
        DBMSItem currentDBMS = null;
        while(it.hasNext()) {
            currentDBMS = (DBMSItem )it.next();
            if(currentDBMS.getName().equals(dbmsName)) {
                break;
            }
        }

        String https_url = "";
        String http_url = "";
        String plainUrl = (String )protocolCB.getSelectedItem()+siteUrl.getText()+':'+serverPort.getText();
        String firmPort = "8080";  // базовый порт сервлет контейнера для http-протокола  
        if (plainUrl.trim().startsWith("http://")) {
            firmPort = serverPort.getText();
        }
        http_url = "http://"+siteUrl.getText()+':'+firmPort;
        firmPort = "443"; // базовый порт сервлет контейнера для https-протокола
        if (plainUrl.trim().startsWith("https://")) {
            firmPort = serverPort.getText();
        } 
        https_url = "https://"+siteUrl.getText()+':'+firmPort;

        srv.setSiteUrl(plainUrl);
        srv.setHTTPSiteUrl(http_url);
        srv.setHTTPSSiteUrl(https_url);          
        srv.setUploadDirectory(uploadDirectory.getText());
        srv.setUseDebug(useDebug.isSelected());
        // The encoding comes from the selected item of the editable combo, which may be text the
        // user typed; saveChanges validates it before calling this method.
        srv.setEncoding(encodingCB.getSelectedItem().toString());
        srv.setServerPort(serverPort.getText());
        srv.setDatabaseUrl(databaseUrl.getText());
        // trim removes the two-space padding that the driver items carry.
        srv.setDatabaseDriver(jdbcDriver.getSelectedItem().toString().trim());
        srv.setDatabaseLogin(databaseLogin.getText());
        srv.setDatabasePassword(new String(databasePassword.getPassword()));
        srv.setDialect(currentDBMS.getDialect());
        srv.setSmtpHost(smtpHost.getText());
        srv.setMailFrom(mailFrom.getText());
        srv.setTransportProtocol(transportProtocol.getText());
        srv.setSmtpLogin(smtpLogin.getText());
        srv.setSmtpPassword(new String(smtpPassword.getPassword()));

        srv.setStoreHost(storeHost.getText());          
        srv.setStoreProtocol(storeProtocol.getText());          
        srv.setStoreLogin(storeLogin.getText());          
        srv.setStorePassword(new String(storePassword.getPassword()));
        srv.setUseNotification(useEmailNotification.isSelected());
        srv.setUseSubmitByEmail(useSubmitByEmail.isSelected());
    }


    /**
     * проверяет и сохраняет параметры
     * @return true только в том случае, если все сохранено нормально
     */
    private final boolean saveChanges() {
        // The checks run in a fixed order. The first failure shows one message and returns false
        // before anything is written to srv. checkUploadParameters comes first and may create the
        // upload directory as a side effect.
        if(!checkUploadParameters()) {
            return false;
        }
        // Store and SMTP settings block saving only when the matching checkbox is ticked.
        // Database, site and port settings always block it.
        if (incorrectStoreConf && useSubmitByEmail.isSelected() ) {
            JOptionPane.showMessageDialog(this, SMNaming.incorrectStoreConfMess, SMNaming.toolsName,  JOptionPane.ERROR_MESSAGE);
            return false;
        }        
        if (incorrectSmtpConf && useEmailNotification.isSelected() ) {
            JOptionPane.showMessageDialog(this, SMNaming.incorrectSmtpConfMess, SMNaming.toolsName,  JOptionPane.ERROR_MESSAGE);
            return false;
        }        
        if (incorrectDbConf) {
            JOptionPane.showMessageDialog(this, SMNaming.incorrectDbConfMess, SMNaming.toolsName,  JOptionPane.ERROR_MESSAGE);
            return false;
        }        
        if (incorrectSiteConf) {
            JOptionPane.showMessageDialog(this, SMNaming.incorrectSiteConfMess, SMNaming.toolsName,  JOptionPane.ERROR_MESSAGE);
            return false;        
        }
        if (incorrectServerPort) {
            JOptionPane.showMessageDialog(this, SMNaming.incorrectServerPortMess, SMNaming.toolsName, JOptionPane.ERROR_MESSAGE);
            return false;
        }       
        // Receiving submissions by e-mail is accepted only together with e-mail notification.
        if (!useEmailNotification.isSelected() && useSubmitByEmail.isSelected()) {
            JOptionPane.showMessageDialog(this, SMNaming.submitByEmailWitoutNotif, SMNaming.toolsName,  JOptionPane.ERROR_MESSAGE);
            return false;
        }

        // Decoding a few bytes with the chosen charset name throws UnsupportedEncodingException
        // for a name the runtime does not know. This catches a bad name typed into the editable
        // encoding combo before it is saved.
        try {
            new String((new String("123")).getBytes("ISO-8859-1"), encodingCB.getSelectedItem().toString());
        } catch(UnsupportedEncodingException e) {
            JOptionPane.showMessageDialog(this, SMNaming.incorrectEncodingfMess, SMNaming.toolsName, JOptionPane.ERROR_MESSAGE);
            return false;
        }
        // Order matters here. Fields go into srv first, then the log is saved and srv writes its
        // configuration. Only then is db rebuilt from srv, so it sees the new database settings.
        updateServerParam();
        log.saveLog();
        srv.updateConfig();
        db = new GeneralDatabase(srv);
        fieldsChanged = false;
        
        return true;
    }


    /**
     * при наличии несохраненных изменений предлагает их сохранить,
     * при запущенном сервере предлагает его остановить,
     * после чего закрывает окно и завершает приложение
     */
    private final void tringToClose() {
        // Yes saves, and stops the exit if saving fails. No exits without saving. Cancel or
        // closing the dialog aborts.
        if(fieldsChanged) {
            int result = JOptionPane.showConfirmDialog(this, SMNaming.confNotSavedExitMess, SMNaming.toolsName,  JOptionPane.YES_NO_CANCEL_OPTION);
            if(result == JOptionPane.YES_OPTION) {
                if(!saveChanges()) return;
            } else
            if(result == JOptionPane.CANCEL_OPTION || result == JOptionPane.CLOSED_OPTION) {
                return;
            }
        }
        
        // A running server must be confirmed before exit. Yes destroys it and re-enables the
        // database buttons; No keeps the window open. System.exit then ends the JVM, including the
        // reader threads.
        if(serverProcess != null) {
            int result = JOptionPane.showConfirmDialog(this, SMNaming.serverNotStoped, SMNaming.toolsName,  JOptionPane.YES_NO_OPTION);
            if(result == JOptionPane.YES_OPTION) {
                serverProcess.destroy();
                serverProcess = null;
                exportData.setEnabled(true);
                upgradeDatabase.setEnabled(true);
                createDatabase.setEnabled(true);
            } else {
                return;
            }
        }
        this.setVisible(false);
        this.dispose();
        System.exit(0);
    }


    /**
     * вызывается каждый раз, когда меняется содержимое какого-либо из текстовых полей;
     * проверяет заполненность параметров и блокирует или разблокирует
     * кнопки проверки соединений
     *
     */
    private final void anyFieldsChanged() {
        // Runs on every text change through ChangeTextFieldsListener, from the checkbox listeners
        // and from updateFields. It first marks the settings as changed, then recomputes each
        // incorrect* flag from the current field contents.
        fieldsChanged = true;
        boolean error = false;
        boolean notFull = false;
        // проверяем данные SMTP-host'а
        if(smtpHost.getText().equals("")) error = true;
        if(transportProtocol.getText().equals("")) error = true;
        if(mailFrom.getText().equals("")) {
            if(!error) notFull = true; 
            error = true;
        }
        if(error) {
            incorrectSmtpConf = true;
            if(!notFull) testSmtp.setEnabled(false);
        } else {
            incorrectSmtpConf = false;
            // The SMTP test is enabled only while notification is ticked, so a disabled section
            // keeps a disabled test button.
            if(useEmailNotification.isSelected()) testSmtp.setEnabled(true);
        }
        error = false;
        // проверяем заданы ли строки хранения файлов 
        if(uploadDirectory.getText().equals("")) {
            error = true;
        } 
        if(error) {
            incorrectUploadConf = true;
        } else {
            incorrectUploadConf = false;
        }
        error = false;
        // проверяем заданость параметров Store-сервера
        if(storeHost.getText().equals("")) error = true;
        if(storeProtocol.getText().equals("")) error = true;
        if(storeLogin.getText().equals("")) error = true;
        if((new String(storePassword.getPassword())).equals("")) error = true;
        if(error) {
            incorrectStoreConf = true;
            testStore.setEnabled(false);
        } else {
            incorrectStoreConf = false;
            if(useSubmitByEmail.isSelected()) testStore.setEnabled(true);
        }
        
        error = false;
        // Only URL and login are required for the database; an empty password is accepted.
        if(databaseUrl.getText().equals("")) error = true;
        if(databaseLogin.getText().equals("")) error = true;
        if(error) {
            incorrectDbConf = true;
            testConnection.setEnabled(false);
        } else {
            incorrectDbConf = false;
            testConnection.setEnabled(true);
        }
        if(siteUrl.getText().equals("")) {
            incorrectSiteConf = true;
        }else {
            incorrectSiteConf = false;
        }        
        // Any text that parses as an int is taken as a port. "-1" or "70000" pass, while "80a"
        // sets incorrectServerPort.
        try {
            Integer.parseInt(serverPort.getText());
            incorrectServerPort = false;
        } catch (Exception e) {
            if (isDebug()) {
                e.printStackTrace();
            };
            incorrectServerPort = true;
        }   
    }


    /**
     * Вспомагательный метод для менеджера действий над текстом
     */
    private final void createActionTable(JTextComponent textComponent) {
        // Maps each Action by its Action.NAME value. The keys match the DefaultEditorKit constants
        // used when building the Edit menu.
        actions = new Hashtable();
        Action actionsArray[] = textComponent.getActions();
        for (int i = 0; i < actionsArray.length; i++) {
            Action a = actionsArray[i];
            actions.put(a.getValue(Action.NAME), a);
        }
    }

    /**
     * Returns null for a name that is not in the table. The table must be built by
     * createActionTable first.
     */
    private final Action getActionByName(String name) {
        return (Action)(actions.get(name));
    }

    /**
     * @return true если на сконфигурированном порту уже принимаются соединения
     */
    public boolean isPortAlreadyUsed() {        
        try {
            // A successful connect means something is already listening on the port; the socket is
            // closed again. A non-numeric port throws and is reported as free.
            new Socket("localhost", Integer.parseInt(srv.getServerPort())).close();
            return true;
        } catch (Exception e) {
            if (isDebug()) {
                e.printStackTrace();
            };
            return false;
        }        
    }
    

    /**
     * Центрует фрейм
     * @param w фрейм для центрования
     */
    public static void centre(Window w) {
        // Places the window's top-left corner so the window is centred on the screen. Example: a
        // 400x300 window on a 1280x1024 screen goes to (440, 362). The size must already be set,
        // which is why main calls pack before centre.
        Dimension us = w.getSize(),
        them = Toolkit.getDefaultToolkit().getScreenSize();
        int newX = (them.width - us.width) / 2;
        int newY = (them.height - us.height) / 2;
        w.setLocation(newX, newY);
    }
    
    
    /**
     * Removes every occurrence of simbol by appending the text before each one to result. Example:
     * "a:b:" with ':' gives "a", then "ab" with copy emptied, and returns "ab". Text without the
     * character is returned unchanged.
     */
    public static String removeSimbol(String text, char simbol) { 
        String result = "";
        int k;
        k = 0;
        String copy = text;
        while((k = copy.indexOf(simbol)) != -1) {
            result += copy.substring(0,k);
            k++;
            if(k < copy.length()) {
                copy = copy.substring(k);
            } else {
                copy = "";
            }
        }
        result += copy;
        return result;
    }
    
    
    /**
     * Shortcut for a bold, 14-point Arial label in black, the style used for most field labels.
     */
    final JLabel getLabel(String s) {
        return getLabel(s, Font.BOLD, 14 );
    } 
    
    
    private final JLabel getLabel(String s, int style, int size ) {
        JLabel label = new JLabel(s);
        label.setFont( new Font("Arial", style, size) );
        label.setForeground(Color.black);
        return label;
    }  
    
    
    /**
     * @return true если проверка выполнена успешно
     */
    public boolean checkUploadParameters() {
        // проверяем созданы ли строки для хранения файлов и если нет, то создаем
        boolean filesHostOk = false;
        // A missing directory is created together with all missing parents. A failed mkdirs or an
        // exception logs the failure and leads to the creation-failed dialog. Even when the
        // directory is fine, the incorrectUploadConf flag from anyFieldsChanged is still checked.
        String uploadPath = uploadDirectory.getText();
        try {
            File f = new File(uploadPath);
            if (!f.exists()) {
                if (f.mkdirs()) {
                   filesHostOk = true;     
                } else {
                    log.println( SMNaming.uploadDirCreationFailedMess );
                }
            } else {
               filesHostOk = true;                  
            }
        } catch (Exception e) {
            if (isDebug()) {
                e.printStackTrace();
            }
            log.println( SMNaming.uploadDirCreationFailedMess+':');
            log.println(e + "");
        }
        if (!filesHostOk) {
            JOptionPane.showMessageDialog(this, SMNaming.uploadDirCreationFailedMess, SMNaming.toolsName, JOptionPane.ERROR_MESSAGE);
            return false;
        } else if (incorrectUploadConf) {
            JOptionPane.showMessageDialog(this, SMNaming.incorrectUploadConfMess, SMNaming.toolsName, JOptionPane.ERROR_MESSAGE);     
            return false;
        } 
        return true;
    }
    

    /**
     * True only when the JVM is started with the system property debug set to "yes", for example
     * -Ddebug=yes. The stack traces printed in this class appear only in that case.
     */
    public static boolean isDebug() {
        if (System.getProperty ("debug")!=null && System.getProperty("debug").equals ("yes")) {
            return true;
        } else {
            return false; 
        }
    }

 	/**
 	 * Service manager
     */
    public static void main(String[] args) {
        // Standard error is redirected to standard output, so stack traces printed in debug mode
        // appear in the same stream as other output.
        System.setErr(System.out);
        
    	ServerManager sman = new ServerManager(); 
        sman.setIconImage(ServerManager.Icon);
        try {
            // A failure to install the cross-platform look and feel is ignored, and the default
            // look and feel stays.
            UIManager.setLookAndFeel(UIManager.getCrossPlatformLookAndFeelClassName());
        } catch(Exception e) {
            if (isDebug()) {
                e.printStackTrace();
            };
        }        
    	// The constructor only builds menuBar and panel. main installs them, packs, centres the
    	// window using the packed size and shows it.
    	sman.setJMenuBar(sman.menuBar);
        sman.getContentPane().add(sman.panel);
        sman.pack();
        ServerManager.centre(sman);
    	sman.setVisible(true);
        sman.setResizable(false);
    }


    /**
     * Must run before the Logger is created, since it creates the console and srv that the Logger
     * receives. It must also run before updateFields, which reads srv and db.
     */
    private final void initFields() {
        shutdown = false;
        borderColor = new Color(6, 61, 113);
        borderTitleColor = new Color(3, 51, 98);

        srv = new JettyServer();
        db = new GeneralDatabase(srv);
        
        defaultBrowser = "";
        console = new JTextArea();
        fieldsChanged = false;
        incorrectSmtpConf = false;
        incorrectUploadConf = false;
        incorrectStoreConf = false;
        incorrectDbConf = false;
        incorrectSiteConf = false;
        incorrectServerPort = false;
        streamClosedCounter = 0;
    }    
    /**
     * основной конструктор
     * самый главный диалог сервис мэнеджера
     */
    public ServerManager() {
        initFields();
        log = new Logger(console,srv);

        // версия jdk
        String vers = System.getProperty("java.specification.version");
        // Only runtimes reporting specification 1.1, 1.2 or 1.3 count as older than 1.4; anything
        // else, such as 1.4 or 17, does not.
        boolean vl = false;
        if( vers.startsWith("1.2")
            || vers.startsWith("1.3") 
            || vers.startsWith("1.1") 
            || vers.startsWith("1.1")) {
            vl = true;
        }
        jdkLower14 = vl;

        // данная жава виртуальная машина работает на win основе ?
        vl = false;
        String os = System.getProperty("os.name");
        if(os.toLowerCase().indexOf("win") != -1) vl = true;
        osIsWin = vl;

        console.setEditable(false);
        
        setTitle(SMNaming.toolsTitle);
        addWindowListener(new MainFrameWindowAdapter(this));
        // The close box does nothing by itself. MainFrameWindowAdapter routes it to tringToClose,
        // which can ask to save, ask to stop the server, or cancel.
        setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);
        
        // Must come before the Edit menu is built, because getActionByName reads the table that
        // this call fills.
        createActionTable(console);
        
        menuBar = new JMenuBar();
        JMenu fileMenu = new JMenu(SMNaming.fileMenuName);
        JMenu editMenu = new JMenu(SMNaming.editMenuName);
        JMenu serverMenu = new JMenu(SMNaming.serverMenuName);
        JMenu aboutMenu = new JMenu(SMNaming.aboutMenuName);

        menuBar.add(fileMenu);
        
        // Copy, paste and select-all are the console's own text actions, so they act on the log
        // area.
        editMenu.add(getActionByName(DefaultEditorKit.copyAction));
        editMenu.add(getActionByName(DefaultEditorKit.pasteAction));
        editMenu.addSeparator();
        editMenu.add(getActionByName(DefaultEditorKit.selectAllAction));
        menuBar.add(editMenu);

        saveMenuItem = new JMenuItem(SMNaming.saveMenuItemName, KeyEvent.VK_T);
        saveMenuItem.addActionListener(new SaveListener());
        saveMenuItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_S, Event.CTRL_MASK));
        loadMenuItem = new JMenuItem(SMNaming.loadMenuItemName, KeyEvent.VK_T);
        loadMenuItem.addActionListener(new ReloadListener());
        saveMenuItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_S, Event.CTRL_MASK));
        JMenuItem saveLogItem = new JMenuItem(SMNaming.saveLogMenuItemName, KeyEvent.VK_T);
        saveLogItem.addActionListener(new SaveLogListener());
        JMenuItem exitMenuItem = new JMenuItem(SMNaming.exitMenuItemName);
        exitMenuItem.addActionListener(new ActionListener() {
            public final void actionPerformed( ActionEvent actionEvent) {
                tringToClose();
            }
        });
        fileMenu.add(saveMenuItem);
        fileMenu.add(loadMenuItem);
        fileMenu.add(saveLogItem);
        fileMenu.add(exitMenuItem);

        menuBar.add(serverMenu);
        startMenuItem = new JMenuItem(SMNaming.startMenuItemName, KeyEvent.VK_T);
        startMenuItem.addActionListener(new StartListener());
        // Alt+R starts the server, Alt+S stops it and Alt+W opens the application window; saving
        // uses Ctrl+S.
        startMenuItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_R, Event.ALT_MASK));
        stopMenuItem = new JMenuItem(SMNaming.stopMenuItemName, KeyEvent.VK_T);
        stopMenuItem.addActionListener(new StopListener());
        stopMenuItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_S, Event.ALT_MASK));
        openWindowMenuItem = new JMenuItem(SMNaming.openWindowMenuItemName, KeyEvent.VK_T);
        openWindowMenuItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_W, Event.ALT_MASK));
        openWindowMenuItem.addActionListener(new OpenWindowListener());

        serverMenu.add(startMenuItem);
        serverMenu.add(stopMenuItem);
        serverMenu.add(openWindowMenuItem);
        
        menuBar.add(aboutMenu);
        JMenuItem aboutMenuItem = new JMenuItem(SMNaming.aboutMenuItemName);
        aboutMenuItem.addActionListener(new AboutListener());
        aboutMenu.add(aboutMenuItem);        

        // ------ создаем табулированную панель с настройками ------ //
        tabPane = new JTabbedPane();
        // Each time the database management tab is selected, a connection is tried with the values
        // currently in the fields, saved or not. On failure the create, export and upgrade buttons
        // are disabled and the message is logged and shown in databaseState. On success those
        // buttons are enabled only while no server process runs.
        tabPane.addChangeListener(new ChangeListener() {
            public final void stateChanged(ChangeEvent e) {
                // проверяем работу с базой данных после перехода на таб БД  
             if(tabPane.getSelectedIndex() == INIT_DB_IND) {
                if(db.getConnection( 
                    databaseUrl.getText(), 
                    jdbcDriver.getSelectedItem().toString().trim(),
                    databaseLogin.getText(), 
                    new String(databasePassword.getPassword()) ) == null
                ) {
                     createDatabase.setEnabled(false);
                     exportData.setEnabled(false);
                     upgradeDatabase.setEnabled(false);
                     log.setPrefix("");
                     log.println(SMNaming.dbConnFailedMess);
                     databaseState.setText(SMNaming.dbConnFailedMess);
                 } else {
                     if(serverProcess == null) {
                        createDatabase.setEnabled(true);
                        exportData.setEnabled(true);
                        upgradeDatabase.setEnabled(true);
                     }
                 }  
              }
             }
            }
        );    
        // setTabLayoutPolicy exists only from 1.4 on, so older runtimes get a spacer label before
        // the debug checkbox instead. Newer runtimes use scrolling tabs only on Windows.
        String spacerText = "";
        if(jdkLower14) {
            spacerText = " ";
        } else {
            if(osIsWin) tabPane.setTabLayoutPolicy(JTabbedPane.SCROLL_TAB_LAYOUT );
        }
        
        panel = new JPanel();
        JPanel generalPanel = new JPanel();
        JPanel dbConnPanel = new JPanel();  
        JPanel emailPanel = new JPanel();
        JPanel submitByEmailPanel = new JPanel();
        JPanel dbManagmentPanel = new JPanel();
        
        generalPanel.setLayout(new BorderLayout());

        siteUrl = new JTextField(18);
        // Each text field gets its own ChangeTextFieldsListener, so any typing re-runs
        // anyFieldsChanged and refreshes the error flags and test buttons.
        siteUrl.getDocument().addDocumentListener(new ChangeTextFieldsListener());
        // строка с указанием адреса сервера
        JPanel siteUrlPanel = new JPanel();
        siteUrlPanel.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createTitledBorder( 
            BorderFactory.createLineBorder(borderColor),
            SMNaming.siteUrlPBTitle, 
            TitledBorder.LEFT, 
            TitledBorder.TOP, 
            new Font("Arial", Font.ITALIC, 12),
            borderTitleColor),
            BorderFactory.createEmptyBorder(5,5,5,5)
        ));
        siteUrlPanel.setLayout(new BorderLayout());

        protocolCB = new JComboBox();
        protocolCB.addItem("http://");
        protocolCB.addItem("https://");
        JLabel protocolLabel = getLabel(SMNaming.siteUrlLabel);
        siteUrlPanel.add(protocolLabel, BorderLayout.WEST);
        // Changing the scheme only marks the settings as changed; it does not affect the
        // validation flags.
        protocolCB.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                fieldsChanged = true;
            }
        });
        JPanel sup = new JPanel();
        sup.setLayout(new FlowLayout());

        sup.add(protocolCB);
        sup.add(siteUrl);
        sup.add(getLabel(":"));
        serverPort = new JTextField(4);
        serverPort.getDocument().addDocumentListener(new ChangeTextFieldsListener());
        sup.add(serverPort);
        sup.add(getLabel(SMNaming.applicationLabel, Font.PLAIN, 13));
        siteUrlPanel.add(sup, BorderLayout.EAST);
       
        generalPanel.add(siteUrlPanel, BorderLayout.NORTH);   

        // путь к папке для хранения загружаемых файлов
        JPanel sub = new JPanel(); 
        sub.setLayout(new BorderLayout());
        sub.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createTitledBorder( 
            BorderFactory.createLineBorder(borderColor),
            SMNaming.uploadPBTitle, 
            TitledBorder.LEFT, 
            TitledBorder.TOP, 
            new Font("Arial", Font.ITALIC, 12),
            borderTitleColor),
            BorderFactory.createEmptyBorder(5,5,5,5)
        ));
        sup = new JPanel();   
        sup.setLayout(new EntryLayout( new double[] {0.3, 0.7} ) );
        sup.add(getLabel(SMNaming.uploadDirectoryLabel));

        uploadDirectory = new JTextField(20);
        uploadDirectory.getDocument().addDocumentListener(new ChangeTextFieldsListener());
        sup.add(uploadDirectory);
        
        sub.add(sup, BorderLayout.CENTER);
        
        generalPanel.add(sub, BorderLayout.CENTER); 
        
        JPanel debugAndEncodPanel = new JPanel();
        debugAndEncodPanel.setLayout(new GridLayout( 1, 2 ) );
        
        JPanel bottomPanel = new JPanel();
        bottomPanel.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createTitledBorder( 
            BorderFactory.createLineBorder(borderColor),
            SMNaming.encodPBTitle, 
            TitledBorder.LEFT, 
            TitledBorder.TOP, 
            new Font("Arial", Font.ITALIC, 12),
            borderTitleColor),
            BorderFactory.createEmptyBorder(5,7,5,5)
        ));
        bottomPanel.setLayout(new BorderLayout());
        sup = new JPanel();
        sup.setLayout(new FlowLayout());
        sup.add(getLabel(SMNaming.chooseEncLabel));
        encodingCB = new JComboBox();
        encodingCB.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                fieldsChanged = true;
            }
        });
        // Editable so that a charset missing from the list can be typed in; saveChanges checks the
        // name before saving.
        encodingCB.setEditable(true);
        sup.add(encodingCB);
        bottomPanel.add(sup, BorderLayout.WEST);

        sup = new JPanel();
        sup.setLayout(new BorderLayout());
        sup.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createTitledBorder( 
            BorderFactory.createLineBorder(borderColor),
            SMNaming.debugPBTitle, 
            TitledBorder.LEFT, 
            TitledBorder.TOP, 
            new Font("Arial", Font.ITALIC, 12),
            borderTitleColor),
            BorderFactory.createEmptyBorder(5,5,5,7)
        ));
        useDebug = new JCheckBox(SMNaming.debugCheckbox);
        useDebug.setFont(new Font("Arial", Font.BOLD, 14));
        useDebug.setForeground(Color.black);
        // Toggling debug only marks the settings as changed; the value reaches srv on save.
        useDebug.addActionListener(new UseDebugListener());
        JPanel aUpsup = new JPanel();
        aUpsup.setLayout(new FlowLayout());
        if(!spacerText.equals("")) aUpsup.add(getLabel(spacerText));
        aUpsup.add(useDebug);
        sup.add(aUpsup, BorderLayout.WEST);        
        debugAndEncodPanel.add(sup);
        
        debugAndEncodPanel.add(bottomPanel);

        JPanel lastGroup = new JPanel();
        lastGroup.setLayout(new BorderLayout());
        lastGroup.add(debugAndEncodPanel, BorderLayout.CENTER);

        JPanel lastprop = new JPanel();
        lastprop.setLayout(new BorderLayout());
        lastprop.setBorder(BorderFactory.createEmptyBorder(0, 1, 40, 1));
        lastGroup.add(lastprop, BorderLayout.SOUTH);

        generalPanel.add(lastGroup, BorderLayout.SOUTH); 
        
        dbConnPanel.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createTitledBorder( 
            BorderFactory.createLineBorder(borderColor),
            SMNaming.genericDbConnPBTitle, 
            TitledBorder.LEFT, 
            TitledBorder.TOP, 
            new Font("Arial", Font.ITALIC, 12),
            borderTitleColor),
            BorderFactory.createEmptyBorder(5,5,5,5)
        ));
        dbConnPanel.setLayout(new BorderLayout());
        
        JPanel combinedDbPanel = new JPanel();
        combinedDbPanel.setLayout(new EntryLayout(new double[] {0.27, 0.73})); 

        combinedDbPanel.add(getLabel(SMNaming.dbUrlLabel));        
        databaseUrl = new JTextField(10);
        databaseUrl.getDocument().addDocumentListener(new ChangeTextFieldsListener());
        
        combinedDbPanel.add(databaseUrl);
        combinedDbPanel.add(getLabel(SMNaming.dbLoginLabel));
        databaseLogin = new JTextField(10);
        databaseLogin.getDocument().addDocumentListener(new ChangeTextFieldsListener());
        combinedDbPanel.add(databaseLogin);
        combinedDbPanel.add(getLabel(SMNaming.dbPasswdLabel));
        databasePassword = new JPasswordField(10);
        databasePassword.getDocument().addDocumentListener(new ChangeTextFieldsListener());
        
        combinedDbPanel.add(databasePassword);
        sup = new JPanel();
        sup.setLayout(new BorderLayout());        
        
        
        JPanel rowPanel = new JPanel();
        rowPanel.setLayout(new BoxLayout(rowPanel, BoxLayout.X_AXIS));
        rowPanel.add(Box.createHorizontalStrut(5));
        rowPanel.add(getLabel(SMNaming.dbSelectLabel));
        sub = new JPanel();
        sub.setLayout(new BorderLayout());
        rowPanel.add(Box.createHorizontalStrut(56));
        selectDbComboBox = new JComboBox();
        JPanel comboPanel = new JPanel();
        comboPanel.setLayout(new BoxLayout(comboPanel, BoxLayout.Y_AXIS));
        comboPanel.add(selectDbComboBox);
        comboPanel.add(Box.createVerticalStrut(5));
        rowPanel.add(comboPanel);
        // Looks up the chosen DBMSItem by name; a null selection, as during removeAllItems,
        // matches nothing and returns. It copies the item's login and password, then refills
        // jdbcDriver. Adding the first driver selects it, which fires the jdbcDriver listener and
        // fills databaseUrl with that driver's URL.
        selectDbComboBox.addActionListener(new ActionListener() {
            public final void actionPerformed(ActionEvent actionEvent) {
                String dbmsName = (String )selectDbComboBox.getSelectedItem();
                Iterator it = dbmsList.iterator();
                DBMSItem currentDBMS = null;
                while(it.hasNext()) {
                    DBMSItem item = (DBMSItem )it.next();
                    if(item.getName().equals(dbmsName)) {
                        currentDBMS = item;
                        break;
                    }
                }
                if(currentDBMS == null) return;
                databaseLogin.setText(currentDBMS.getLogin());
                databasePassword.setText(currentDBMS.getPassword());

                jdbcDriver.removeAllItems();
                for(Iterator it2 = (new TreeSet(currentDBMS.getDrivers().keySet())).iterator(); it2.hasNext();) {
                    jdbcDriver.addItem("  " + (String )it2.next() + "  ");
                }
                fieldsChanged = true;
            }
        });
        sub.add(rowPanel, BorderLayout.WEST);

        sup.add(sub, BorderLayout.NORTH);

        sub = new JPanel();
        sub.setLayout(new BorderLayout());

        rowPanel = new JPanel();
        rowPanel.setLayout(new BoxLayout(rowPanel, BoxLayout.X_AXIS));
        rowPanel.add(Box.createHorizontalStrut(5));
        rowPanel.add( getLabel( SMNaming.dbDriverLabel ) );    
        rowPanel.add(Box.createHorizontalStrut(62));

        jdbcDriver = new JComboBox();
        // Editable so that a driver class not listed in any DBMSItem can be typed; databaseUrl
        // then keeps its current text.
        jdbcDriver.setEditable(true);
        comboPanel = new JPanel();
        comboPanel.setLayout(new BoxLayout(comboPanel, BoxLayout.Y_AXIS));
        comboPanel.add(jdbcDriver);
        comboPanel.add(Box.createVerticalStrut(5));

        rowPanel.add(comboPanel);
        // Fills databaseUrl with the URL that the current DBMSItem maps to the trimmed driver
        // name. The null check covers events fired while the list is being emptied. A typed driver
        // name with no mapping leaves the URL unchanged.
        jdbcDriver.addActionListener(new ActionListener() {
            public final void actionPerformed(ActionEvent actionEvent) {
                String dbmsName = (String )selectDbComboBox.getSelectedItem();
                Iterator it = dbmsList.iterator();
                DBMSItem currentDBMS = null;
                while(it.hasNext()) {
                    DBMSItem item = (DBMSItem )it.next();
                    if(item.getName().equals(dbmsName)) {
                        currentDBMS = item;
                        break;
                    }
                }
                if(currentDBMS == null) return;
                if(jdbcDriver.getSelectedItem() != null) {
                    String url = (String )currentDBMS.getDrivers().get(jdbcDriver.getSelectedItem().toString().trim());
                    if(url != null) databaseUrl.setText(url.trim());
                }
                fieldsChanged = true;
            }
        });

        sub.add(rowPanel, BorderLayout.WEST);
        sup.add(sub, BorderLayout.CENTER);
        JPanel dbSelectPanel = sup;
        sup = new JPanel();
        sup.setLayout(new BorderLayout());
        sup.add(dbSelectPanel, BorderLayout.NORTH);
        sup.add(combinedDbPanel, BorderLayout.CENTER);
        
        JPanel checkTestingPanel = new JPanel();
        checkTestingPanel.setLayout(new EntryLayout(new double[] {0.7, 0.3}));
        checkTestingPanel.add(getLabel(""));
        testConnection = new JButton(SMNaming.testConnectionButton);
        // Tests the connection with the field values and shows whatever message
        // Database.testConnection returns, always as an information dialog.
        testConnection.addActionListener(new TestConnectionListener());
        checkTestingPanel.add(testConnection);
        
        dbConnPanel.add(sup, BorderLayout.CENTER);
        dbConnPanel.add(checkTestingPanel, BorderLayout.SOUTH);
        
        sup = new JPanel();
        sup.setLayout(new EntryLayout(new double[] {0.05, 0.95}));
        JLabel lab = getLabel(" ");
        sup.add(lab);
        useEmailNotification = new JCheckBox(SMNaming.useNotifCheckbox);
        useEmailNotification.setForeground(Color.black);
        useEmailNotification.addActionListener(new UseEmailNotificationListener());
        sup.add(useEmailNotification);
        
        JPanel  useEmailNotifPanel = new JPanel();
        useEmailNotifPanel.setLayout(new EntryLayout(new double[] {0.3, 0.7})); 
        useEmailNotifPanel.add(getLabel(SMNaming.smtpHostLabel));   
        smtpHost = new JTextField(10);
        smtpHost.getDocument().addDocumentListener(new ChangeTextFieldsListener());
        useEmailNotifPanel.add(smtpHost);
        useEmailNotifPanel.add(getLabel(SMNaming.mailFromLabel));
        mailFrom = new JTextField(10);
        mailFrom.getDocument().addDocumentListener(new ChangeTextFieldsListener());
        
        useEmailNotifPanel.add(mailFrom);        
        useEmailNotifPanel.add(getLabel(SMNaming.smtpProtocolLabel));
        transportProtocol = new JTextField(10);
        transportProtocol.getDocument().addDocumentListener(new ChangeTextFieldsListener());
        useEmailNotifPanel.add(transportProtocol);
        useEmailNotifPanel.add(getLabel(SMNaming.smtpLoginLabel));
        smtpLogin = new JTextField(10);
        smtpLogin.getDocument().addDocumentListener(new ChangeTextFieldsListener());
        useEmailNotifPanel.add(smtpLogin);        
        useEmailNotifPanel.add(getLabel(SMNaming.smtpPasswordLabel));
        smtpPassword = new JPasswordField(10);
        smtpPassword.getDocument().addDocumentListener(new ChangeTextFieldsListener());
        useEmailNotifPanel.add(smtpPassword);
        
        combinedDbPanel = new JPanel();
        combinedDbPanel.setLayout(new BorderLayout());
        combinedDbPanel.add(sup, BorderLayout.CENTER);

        combinedDbPanel.add(useEmailNotifPanel, BorderLayout.SOUTH);

        checkTestingPanel = new JPanel();
        checkTestingPanel.setLayout(new EntryLayout(new double[] {0.7, 0.3}));
        checkTestingPanel.add(getLabel(" ")); 
        testSmtp = new JButton(SMNaming.testSmtpConnButton);
        checkTestingPanel.add(testSmtp);
        testSmtp.addActionListener(new TestSmtpListener());
        
        JPanel emailNotifPanel = new JPanel();
        emailNotifPanel.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createTitledBorder( 
            BorderFactory.createLineBorder(borderColor),
            SMNaming.emailNotifPBTitle, 
            TitledBorder.LEFT, 
            TitledBorder.TOP, 
            new Font("Arial", Font.ITALIC, 12),
            borderTitleColor),
            BorderFactory.createEmptyBorder(5,5,5,5)
        ));
        emailNotifPanel.setLayout(new BorderLayout());        
        emailNotifPanel.add(combinedDbPanel, BorderLayout.NORTH);
        emailNotifPanel.add(checkTestingPanel, BorderLayout.SOUTH);

        sup = new JPanel();
        sup.setLayout(new EntryLayout(new double[] {0.05, 0.95}));
        sup.add(getLabel(" "));
        useSubmitByEmail = new JCheckBox(SMNaming.useSubmitCheckbox);
        useSubmitByEmail.setForeground(Color.black);
        useSubmitByEmail.addActionListener(new UseSubmitByEmailListener());
        sup.add(useSubmitByEmail);

        useEmailNotifPanel = new JPanel();
        useEmailNotifPanel.setLayout(new EntryLayout( new double[] {0.3, 0.7})); 
        useEmailNotifPanel.add(getLabel(SMNaming.storeHostLabel));   
        storeHost = new JTextField(10);
        storeHost.getDocument().addDocumentListener(new ChangeTextFieldsListener());
        useEmailNotifPanel.add(storeHost);
        useEmailNotifPanel.add(getLabel(SMNaming.storeProtocolLabel));
        storeProtocol = new JTextField(10);
        storeProtocol.getDocument().addDocumentListener(new ChangeTextFieldsListener());
        useEmailNotifPanel.add(storeProtocol);
        useEmailNotifPanel.add(getLabel(SMNaming.storeLoginLabel));        
        storeLogin = new JTextField(10);
        storeLogin.getDocument().addDocumentListener(new ChangeTextFieldsListener());
        useEmailNotifPanel.add(storeLogin);        
        useEmailNotifPanel.add(getLabel(SMNaming.storePasswordLabel));
        storePassword = new JPasswordField(10);
        storePassword.getDocument().addDocumentListener(new ChangeTextFieldsListener());
        useEmailNotifPanel.add(storePassword);
        
        combinedDbPanel = new JPanel();
        combinedDbPanel.setLayout(new BorderLayout());        
        combinedDbPanel.add(sup, BorderLayout.NORTH);
        combinedDbPanel.add(useEmailNotifPanel, BorderLayout.CENTER);


        checkTestingPanel = new JPanel();
        checkTestingPanel.setLayout(new EntryLayout(new double[] {0.7, 0.3}));
        checkTestingPanel.add(getLabel(" "));
        testStore = new JButton(SMNaming.testStoreConnButton);
        checkTestingPanel.add(testStore);
        testStore.addActionListener(new TestStoreListener());
        
        submitByEmailPanel = new JPanel();
        submitByEmailPanel.setLayout(new BorderLayout());
        submitByEmailPanel.add(combinedDbPanel, BorderLayout.NORTH);
        submitByEmailPanel.add(checkTestingPanel, BorderLayout.SOUTH);
        
        emailPanel.setLayout(new BorderLayout());
        submitByEmailPanel.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createTitledBorder( 
            BorderFactory.createLineBorder(borderColor),
            SMNaming.submitByEmailName, 
            TitledBorder.LEFT, 
            TitledBorder.TOP, 
            new Font("Arial", Font.ITALIC, 12),
            borderTitleColor),
            BorderFactory.createEmptyBorder(5,5,5,5)
        ));
        emailPanel.add(emailNotifPanel, BorderLayout.CENTER);

        // вкладка управления базой данных

        // панель с кнопкой обновления БД
        JPanel updgroup = new JPanel();
        updgroup.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createTitledBorder( 
            BorderFactory.createLineBorder(borderColor),
            SMNaming.dbManagementUpdatePBTitle, 
            TitledBorder.LEFT, 
            TitledBorder.TOP, 
            new Font("Arial", Font.ITALIC, 12),
            borderTitleColor),
            BorderFactory.createEmptyBorder(10,5,10,5)
        ));
        updgroup.setLayout(new BoxLayout(updgroup, BoxLayout.X_AXIS));
        // метка состояния соединения с БД
        this.databaseState = getLabel("", Font.PLAIN, 12);
        updgroup.add(Box.createHorizontalStrut(10));
        // кнопка вызова обновления базы данных из указанного файла
        upgradeDatabase = new MediumButton(SMNaming.upgradeDatabaseButtonTitle);
        upgradeDatabase.addActionListener(new CreateDBListener());        
        updgroup.add(Box.createHorizontalStrut(120));
        updgroup.add(upgradeDatabase);

        // язык обновления базы данных
        JPanel languageGroup = new JPanel();
        languageGroup.setLayout(new BorderLayout());
        languageGroup.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createTitledBorder( 
            BorderFactory.createLineBorder(borderColor),
            SMNaming.dbManagementLanguagePBTitle, 
            TitledBorder.LEFT, 
            TitledBorder.TOP, 
            new Font("Arial", Font.ITALIC, 12),
            borderTitleColor),
            BorderFactory.createEmptyBorder(5,0,5,20)
        ));

        sup = new JPanel();
        sup.setLayout(new FlowLayout());
        sup.add(getLabel(SMNaming.chooseLanguageLabel));
        languageCB = new JComboBox();
        languageCB.addItem(SMNaming.engLanguage);
        languageCB.addItem(SMNaming.rusLanguage);
        sup.add(languageCB);
        // выбор языка обновления
        languageCB.addActionListener(new ActionListener() {
            public final void actionPerformed(ActionEvent e) {
                String language = (String )languageCB.getSelectedItem();
                File f = new File((language.equals(SMNaming.rusLanguage))?"etc/sql/ru.xml":"etc/sql/en.xml");
                upgradeDatabaseFile.setText(f.getAbsolutePath());
            }
        });
        languageGroup.add(sup, BorderLayout.CENTER);

        // вторая группа, пояснительные сообщения
        // пояснительная надпись
        sub = new JPanel();  
        sub.setLayout(new EntryLayout( new double[] {0.05, 0.96}, 0, 0 ) );
        sub.add(getLabel(" "));
        sub.add(getLabel(SMNaming.DbInitFileButton, Font.PLAIN, 12));
        // поле ввода имени файла
        sup = new JPanel();  
        sup.setLayout(new EntryLayout( new double[] {0.06, 0.94}, 0, 0 ) );
        sup.add(getLabel(" "));
        upgradeDatabaseFile = new JTextField(30);
        // The English script is the initial default, matching the first language in languageCB.
        File f = new File("etc/sql/en.xml");
        upgradeDatabaseFile.setText(f.getAbsolutePath());
        sup.add(upgradeDatabaseFile);
        // вспомогательная кнопка
        JButton chooseFile = new SmallButton(SMNaming.chooseFileButton);
        chooseFile.addActionListener(new ChooseFileListener());
        // сборка кнопки и поля выбора файла
        JPanel forchooseFile = new JPanel();
        forchooseFile.setLayout(new BoxLayout(forchooseFile, BoxLayout.X_AXIS));
        JPanel semiforchooseFile = new JPanel();
        semiforchooseFile.setLayout(new BoxLayout(semiforchooseFile, BoxLayout.Y_AXIS));
        semiforchooseFile.add(Box.createVerticalStrut(8));
        semiforchooseFile.add(sup);
        forchooseFile.add(semiforchooseFile);
        forchooseFile.add(Box.createHorizontalStrut(4));
        semiforchooseFile = new JPanel();
        semiforchooseFile.setLayout(new BoxLayout(semiforchooseFile, BoxLayout.Y_AXIS));
        semiforchooseFile.add(Box.createVerticalStrut(2));
        semiforchooseFile.add(chooseFile);        
        forchooseFile.add(semiforchooseFile);
        
        sup = new JPanel();
        sup.setLayout(new BorderLayout());
        sup.add(sub, BorderLayout.NORTH);
        sup.add(forchooseFile, BorderLayout.CENTER);
        
        sub = new JPanel();
        // кнопка создания базы данных из указанного файла
        sub.setLayout(new BoxLayout(sub, BoxLayout.X_AXIS));
        JButton createDB = new MediumButton(SMNaming.createDbButton);
        createDB.addActionListener(new CreateDBListener());
        semiforchooseFile = new JPanel();
        semiforchooseFile.setLayout(new BoxLayout(semiforchooseFile, BoxLayout.Y_AXIS));
        semiforchooseFile.add(Box.createVerticalStrut(14));
        semiforchooseFile.add(createDB);
        sub.add(semiforchooseFile);
        
        // Other code enables and disables the createDatabase field, which refers to this same
        // button.
        createDatabase = createDB;
        
        // панель создания БД
        JPanel updateDBPanel = new JPanel();
        updateDBPanel.setLayout(new BorderLayout());
        updateDBPanel.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createTitledBorder( 
            BorderFactory.createLineBorder(borderColor),
            SMNaming.dbManagementPBTitle, 
            TitledBorder.LEFT, 
            TitledBorder.TOP, 
            new Font("Arial", Font.ITALIC, 12),
            borderTitleColor),
            BorderFactory.createEmptyBorder(0,5,5,5)
        ));
        updateDBPanel.add(sup, BorderLayout.CENTER);
        updateDBPanel.add(sub, BorderLayout.EAST);

        JPanel exportDataPanel = new JPanel();
        // часть вкладки, отвечающая за экспорт данных в файл
        // пояснительная надпись
        sub = new JPanel();  
        sub.setLayout(new EntryLayout( new double[] {0.05, 0.95}, 0, 0 ) );
        sub.add(getLabel(" "));
        sub.add(getLabel(SMNaming.chooseFileForExport, Font.PLAIN, 12));
        // поле ввода имени файла
        sup = new JPanel();  
        sup.setLayout(new EntryLayout( new double[] {0.06, 0.94}, 0, 0 ) );
        sup.add(getLabel(" "));
        exportDatabaseFile = new JTextField(30);
        sup.add(exportDatabaseFile);
        // вспомогательная кнопка
        JButton chooseFile2 = new SmallButton(SMNaming.chooseFileButton);
        chooseFile2.addActionListener(new ChooseFileListener2());
        // сборка кнопки и поля ввода вместе
        forchooseFile = new JPanel();
        forchooseFile.setLayout(new BoxLayout(forchooseFile, BoxLayout.X_AXIS));
        semiforchooseFile = new JPanel();
        semiforchooseFile.setLayout(new BoxLayout(semiforchooseFile, BoxLayout.Y_AXIS));
        semiforchooseFile.add(Box.createVerticalStrut(8));
        semiforchooseFile.add(sup);
        forchooseFile.add(semiforchooseFile);
        forchooseFile.add(Box.createHorizontalStrut(4));
        semiforchooseFile = new JPanel();
        semiforchooseFile.setLayout(new BoxLayout(semiforchooseFile, BoxLayout.Y_AXIS));
        semiforchooseFile.add(Box.createVerticalStrut(6));
        semiforchooseFile.add(chooseFile2);        
        forchooseFile.add(semiforchooseFile);
        
        sup = new JPanel();
        sup.setLayout(new BorderLayout());
        sup.add(sub, BorderLayout.NORTH);
        sup.add(forchooseFile, BorderLayout.CENTER);
        
        sub = new JPanel();
        // кнопка экспорта данных в указанный файл
        sub.setLayout(new BoxLayout(sub, BoxLayout.X_AXIS));
        JButton exportBut = new MediumButton(SMNaming.exportButtonTitle);
        exportBut.addActionListener(new ExportDataListener());
        semiforchooseFile = new JPanel();
        semiforchooseFile.setLayout(new BoxLayout(semiforchooseFile, BoxLayout.Y_AXIS));
        semiforchooseFile.add(Box.createVerticalStrut(20));
        semiforchooseFile.add(exportBut);
        sub.add(semiforchooseFile);
        
        exportData = exportBut;
        
        exportDataPanel.setLayout(new BorderLayout());
        exportDataPanel.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createTitledBorder( 
            BorderFactory.createLineBorder(borderColor),
            SMNaming.exportPBTitle, 
            TitledBorder.LEFT, 
            TitledBorder.TOP, 
            new Font("Arial", Font.ITALIC, 12),
            borderTitleColor),
            BorderFactory.createEmptyBorder(0,5,10,5)
        ));
        exportDataPanel.add(sup, BorderLayout.CENTER);
        exportDataPanel.add(sub, BorderLayout.EAST);        
        
        dbManagmentPanel.setLayout(new BorderLayout());
        exportDataPanel.add(sup, BorderLayout.CENTER);
        exportDataPanel.add(sub, BorderLayout.EAST);
        

        debugAndEncodPanel = new JPanel();
        debugAndEncodPanel.setLayout(new GridLayout( 1, 2 ) );
        debugAndEncodPanel.add(languageGroup);
        debugAndEncodPanel.add(updgroup);        
        
        dbManagmentPanel.add(debugAndEncodPanel, BorderLayout.NORTH);

        dbManagmentPanel.add(updateDBPanel, BorderLayout.CENTER);
        dbManagmentPanel.add(exportDataPanel, BorderLayout.SOUTH);

        tabPane.setFont(new Font("Arial", Font.BOLD, 11));
        tabPane.setForeground(Color.black);
        // The order of these add calls fixes the tab indexes that INIT_DB_IND relies on.
        tabPane.add(generalPanel, SMNaming.genenalTabName);        
        tabPane.add(dbConnPanel, SMNaming.genericDbConnTabName);
        tabPane.add(dbManagmentPanel, SMNaming.dbManagementTabName);
        tabPane.add(emailNotifPanel, SMNaming.emailNotifTabName);
        tabPane.add(submitByEmailPanel, SMNaming.submitByEmailName);
        // ------ конец блока табулированной области ----------------------------- //
        
        // ------ панель внизу диалога с кнопками управления сервером ----------------- //
        JPanel buttonsPane = new JPanel();

        // кнопка "обновить" - перечитывает настройки
        reload = new JButton(SMNaming.reloadButton);
        // кнопка "сохранить" - сохраняет настройки
        save = new JButton(SMNaming.saveButton);
        // кнопка для запуска сервера
        start = new JButton(SMNaming.startButton);
        // кнопка для остановки сервера
        stop = new JButton(SMNaming.stopButton);
        // кнопка для открытия окна приложения
        openWindow = new JButton(SMNaming.openWindowButton);

        start.addActionListener(new StartListener());
        stop.addActionListener(new StopListener());
        save.addActionListener(new SaveListener());
        reload.addActionListener(new ReloadListener());
        openWindow.addActionListener(new OpenWindowListener());
        
        buttonsPane.setLayout(new BoxLayout(buttonsPane, BoxLayout.X_AXIS));
        buttonsPane.setBorder(BorderFactory.createEmptyBorder(5,5,5,10));
        buttonsPane.add(Box.createHorizontalGlue());        
        buttonsPane.add(reload);
        buttonsPane.add(Box.createRigidArea(new Dimension(10, 0)));        
        buttonsPane.add(save);
        buttonsPane.add(Box.createRigidArea(new Dimension(10, 0)));
        buttonsPane.add(start);
        buttonsPane.add(Box.createRigidArea(new Dimension(10, 0)));
        buttonsPane.add(stop);
        buttonsPane.add(Box.createRigidArea(new Dimension(10, 0)));
        buttonsPane.add(openWindow);
        
        // No server runs at start, so the stop and open-window controls begin disabled.
        stop.setEnabled(false);
        stopMenuItem.setEnabled(false);
        openWindow.setEnabled(false);
        openWindowMenuItem.setEnabled(false);
        // ------ конец блока панели кнопок ------------------------ //

        JPanel tabPaneHolder = new JPanel();
        tabPaneHolder.add(tabPane);
        tabPaneHolder.setBorder(BorderFactory.createEmptyBorder(2,6,2,6));

        // ------ панель с объектом для логгирования ------------------------ //
        JPanel loggerPanel = new JPanel();
        loggerPanel.setLayout(new BorderLayout());
        loggerPanel.setBorder(BorderFactory.createEmptyBorder(2,10,2,10));
        scrolledConsole = new JScrollPane(console, JScrollPane.VERTICAL_SCROLLBAR_ALWAYS, JScrollPane.HORIZONTAL_SCROLLBAR_ALWAYS);
        scrolledConsole.setAutoscrolls(true);
        console.setRows(10);
        console.setAutoscrolls(true);
        loggerPanel.add(new JScrollPane(console));
        // ------ конец блока панели со скроллинг интерфейсом лога  ------------------- //
        

        // ------- общая сборка элементов  ----------------- //
        /*
        панель состоит из трех областей:
        1. вкладки параметров сервера и соединений
        2. коносоль для логгирования
        3. кнопки управления сервером
        */
        panel.setLayout(new BorderLayout());

        panel.add(tabPaneHolder, BorderLayout.NORTH);
        panel.add(BorderLayout.CENTER, loggerPanel);
        panel.add(BorderLayout.SOUTH, buttonsPane);
        
        // ------- конец блока общей сборки  ----------------- //

        // обновление полей с параметрами  
        updateFields(false);

        // пробный запуск сервера для проверки возможности старта
        Process p = srv.startServer();
        console.setText("");
        if(p == null) {
            start.setEnabled(false);        
            save.setEnabled(false);        
            reload.setEnabled(false);        
            startMenuItem.setEnabled(false);
            saveMenuItem.setEnabled(false);
            loadMenuItem.setEnabled(false);
            log.println(srv.getCanNotStartMess());
        }
        if(p != null) p.destroy();
    }

    class TestConnectionListener implements ActionListener {
        public void actionPerformed(ActionEvent e) {
            String result = Database.testConnection( 
                databaseUrl.getText(), 
                jdbcDriver.getSelectedItem().toString().trim(),
                databaseLogin.getText(), 
                new String(databasePassword.getPassword()) );
            JOptionPane.showMessageDialog(ServerManager.this, result, SMNaming.toolsName, JOptionPane.INFORMATION_MESSAGE);
        }
    }


    class UseEmailNotificationListener implements ActionListener {
        public void actionPerformed(ActionEvent event) {
            JCheckBox c = (JCheckBox )event.getSource();
            // Unticking disables the SMTP fields and greys the password text by hand. Ticking
            // enables them, restores the password colour from smtpHost and re-runs
            // anyFieldsChanged, which may disable testSmtp again when the host or protocol is
            // empty.
            if(!c.isSelected()) {
                smtpHost.disable();
                smtpHost.repaint();
                mailFrom.disable();
                mailFrom.repaint();
                transportProtocol.disable();
                transportProtocol.repaint();
                smtpLogin.disable();
                smtpLogin.repaint();
                smtpPassword.setForeground(smtpPassword.getDisabledTextColor());
                smtpPassword.disable();
                smtpPassword.repaint();
                testSmtp.setEnabled(false);
                testSmtp.repaint();
            } else {
                smtpHost.enable();
                smtpHost.repaint();
                mailFrom.enable();
                mailFrom.repaint();
                transportProtocol.enable();
                transportProtocol.repaint();
                smtpLogin.enable();
                smtpLogin.repaint();
                smtpPassword.setForeground(smtpHost.getForeground());
                smtpPassword.enable();
                smtpPassword.repaint();
                testSmtp.setEnabled(true);
                anyFieldsChanged();
            }
            // Set after anyFieldsChanged so that a toggle always counts as an unsaved change,
            // whichever branch ran.
            fieldsChanged = true;
        }
    }

    class UseDebugListener implements ActionListener {
        public void actionPerformed(ActionEvent event) {
            fieldsChanged = true;
        }
    }

    class UseSubmitByEmailListener implements ActionListener {
        public void actionPerformed(ActionEvent event) {
            JCheckBox c = (JCheckBox )event.getSource();
            // Mirrors the SMTP checkbox for the store fields. On ticking, anyFieldsChanged
            // disables testStore again unless all four store fields are filled.
            if(c.isSelected()) {
                storeHost.enable();                
                storeHost.repaint();
                storeProtocol.enable();
                storeProtocol.repaint();
                storeLogin.enable();
                storeLogin.repaint();
                storePassword.setForeground(storeHost.getForeground());
                storePassword.enable();
                storePassword.repaint();
                testStore.setEnabled(true);
                anyFieldsChanged();
            } else {
                storeHost.disable();
                storeHost.repaint();
                storeProtocol.disable();
                storeProtocol.repaint();
                storeLogin.disable();
                storeLogin.repaint();
                storePassword.setForeground(storePassword.getDisabledTextColor());
                storePassword.disable();
                storePassword.repaint();
                testStore.setEnabled(false);
                testStore.repaint();
            }
            fieldsChanged = true;
        }
    }
    class OpenWindowListener implements ActionListener {
        ServerManager serverManager = ServerManager.this;
        JDialog chooseBrowserDialog;
        JButton okButton;
        JButton cancelButton;
        JButton chooseBrowserButton;
        JTextField browserField;
        
        /**
         * On Windows, the URL built from the saved site URL and SMNaming.applicationLabel is
         * handed to explorer and the method returns. If that exec throws, and on other systems, a
         * non-modal dialog asks for a browser program instead.
         */
        public void actionPerformed(ActionEvent event) {
            String os = System.getProperty("os.name");
            if(os.toLowerCase().indexOf("win") != -1) {
                try {
                    String cmd[] = new String[2];
                    cmd[0] = "explorer";
                    cmd[1] = srv.getSiteUrl() + SMNaming.applicationLabel;
                    Runtime.getRuntime().exec(cmd);
                    return;
                } catch (Exception e) {
                    if (isDebug()) {
                        e.printStackTrace();
                    };
                }
            }
            chooseBrowserDialog = new JDialog(ServerManager.this, SMNaming.toolsName, false);
            Container cont = chooseBrowserDialog.getContentPane();
            
            JPanel buttons = new JPanel();
            
            okButton = new JButton(SMNaming.chooseBrowserOkButton);
            okButton.addActionListener(new ActionListener() {
               public void actionPerformed(ActionEvent event) {
                   // OK remembers the browser, then waits up to ten steps of 500 ms, about five
                   // seconds, with a progress monitor that appears after 1.5 seconds. Cancelling
                   // or an interruption ends the wait early. The browser is then started with the
                   // URL, and the dialog is closed whether or not that worked.
                   defaultBrowser = browserField.getText();
                   Runtime run = Runtime.getRuntime();
                   String cmd[] = new String[2];
                   cmd[0] = defaultBrowser;
                   cmd[1] = srv.getSiteUrl() + SMNaming.applicationLabel;
                   ProgressMonitor pmonitor = new ProgressMonitor(null, SMNaming.openWindowProgressTitle, "", 0, 10);
                   pmonitor.setMillisToPopup(1500);
                   pmonitor.setProgress(0);
                   for(int i = 0; i < 10; i++) {
                        try {
                            pmonitor.setProgress(i);
                            pmonitor.setNote(SMNaming.openWindowProgressNoteMess+i);
                            Thread.sleep(500);
                            if(pmonitor.isCanceled()) {
                                break;
                            }
                        } catch (Exception e) {
                            if (isDebug()) {
                                e.printStackTrace();
                            };
                            break;
                        }
                   }
                   pmonitor.close();
                   try {
                       run.exec(cmd);
                   } catch (Exception e) {
                        if (isDebug()) {
                            e.printStackTrace();
                        };
                       // An exec failure is shown in an error dialog before the browser dialog is
                       // closed as usual.
                       JOptionPane.showMessageDialog(chooseBrowserDialog, e.toString(), SMNaming.toolsName, JOptionPane.ERROR_MESSAGE);
                       openWindow.setEnabled(true); 
                       openWindowMenuItem.setEnabled(true); 
                   }            
                   chooseBrowserDialog.setVisible(false);
                   chooseBrowserDialog.dispose();
                   chooseBrowserDialog = null;
                   openWindow.setEnabled(true);
                   openWindowMenuItem.setEnabled(true);
               }
            });
            
            cancelButton = new JButton(SMNaming.chooseBrowserCancelButton);
            cancelButton.addActionListener(new ActionListener() {
               public void actionPerformed(ActionEvent event) {
                   chooseBrowserDialog.setVisible(false);
                   chooseBrowserDialog.dispose();
                   chooseBrowserDialog = null;
                   openWindow.setEnabled(true);
                   openWindowMenuItem.setEnabled(true);
               }
            });            
            
            buttons.add(Box.createRigidArea(new Dimension(10, 0)));
            buttons.add(okButton);
            buttons.add(Box.createRigidArea(new Dimension(10, 0)));
            buttons.add(cancelButton);
                        
            JPanel tempPanel = new JPanel();
            tempPanel.setLayout(new FlowLayout());
            tempPanel.add(getLabel(SMNaming.browserLabel));

            browserField = new JTextField(12);
            tempPanel.add(browserField);
            // Pre-filled with the browser chosen last time.
            browserField.setText(defaultBrowser);
            
            chooseBrowserButton = new JButton(SMNaming.chooseBrowserButton);
            chooseBrowserButton.addActionListener(new ActionListener() {
               public void actionPerformed(ActionEvent event) {
                    JFileChooser jfChooser = new JFileChooser("");
                    int i = jfChooser.showOpenDialog(chooseBrowserDialog);
                    if(i == JFileChooser.APPROVE_OPTION) {
                        // Only an approved choice that yields a file replaces the browser field.
                        if(jfChooser.getSelectedFile() == null) {  // выбор файла с помощью file chooser'a
                            return;
                        }
                        browserField.setText(jfChooser.getSelectedFile().getAbsolutePath());
                    }
               }
            });          
            tempPanel.add(chooseBrowserButton);
            
            
            JPanel mess = new JPanel();
            mess.setLayout(new BorderLayout());
            mess.setBorder(BorderFactory.createEmptyBorder(5,5,5,5));
            mess.add(tempPanel, BorderLayout.NORTH);
            mess.add(buttons, BorderLayout.CENTER);
            
            cont.add(mess); 
            
            chooseBrowserDialog.pack();
            chooseBrowserDialog.setLocationRelativeTo(ServerManager.this);
            chooseBrowserDialog.setVisible(true);
        }
    }
    
    class StartListener implements ActionListener {
        ServerManager serverManager = ServerManager.this;
        
        public void actionPerformed(ActionEvent event) {
            // Unsaved changes must be saved before starting; declining or a failed save aborts.
            // The server is therefore started only from the saved configuration.
            if(fieldsChanged) {
                int result = JOptionPane.showConfirmDialog(ServerManager.this, SMNaming.confNotSavedStartMess, SMNaming.toolsName, JOptionPane.YES_NO_OPTION );
                if(result != JOptionPane.YES_OPTION) {
                    return;
                }
                if(!saveChanges()) return;
            }
            String error = "";
            // The upload directory is checked again, since it may have been removed after the last
            // save.
            if(!checkUploadParameters() ) return;
            // проверяем соединение с БД, при невозможно - соединиться выдаем пояснительное сообщение
            String result = Database.testConnection( 
                databaseUrl.getText(), 
                jdbcDriver.getSelectedItem().toString().trim(),
                databaseLogin.getText(), 
                new String(databasePassword.getPassword()) 
            );
            if(!result.equals(Database.OK_RESULT)) {
                error += SMNaming.dbConnFaildMess + result + '\n';
            }  else {
                if (!db.isDbInitialized()) {
                    JOptionPane.showMessageDialog(ServerManager.this, SMNaming.dbNotInit, SMNaming.toolsName, JOptionPane.ERROR_MESSAGE);
                    return;
                }                
            }
            // если включена рассылка почты -  проверяем почтовые хосты
            if(srv.isUseNotification()) {
                result = MailManager.checkSmtpHost( smtpHost.getText(), transportProtocol.getText(), smtpLogin.getText(), new String(smtpPassword.getPassword()) );
                if(!result.equals(MailManager.OK_RESULT)) {
                    error += SMNaming.smtpConnFaildMess + result + '\n';
                }
            }  
            // если включена возможность получения почты, проверяем store хост
            if(srv.isUseSubmitByEmail()) {
                result = MailManager.checkStoreHost(  storeHost.getText(), storeProtocol.getText(), storeLogin.getText(), new String(storePassword.getPassword()) );
                if(!result.equals(MailManager.OK_RESULT)) {
                    error += SMNaming.storeConnFaildMess + result + '\n';
                }
            }                        
            
            // All collected failures are shown in one message, and nothing is started.
            if(!error.equals("") ) {
                JOptionPane.showMessageDialog(ServerManager.this, error, SMNaming.toolsName, JOptionPane.ERROR_MESSAGE);               
            } else {
                // если все проверки пройдены нормально, запускаем сервер
               if(isPortAlreadyUsed()) {
                    int answer = JOptionPane.showConfirmDialog(ServerManager.this, SMNaming.portAlreadyUsedFirst + srv.getServerPort() + SMNaming.portAlreadyUsedSecond, SMNaming.toolsName, JOptionPane.YES_NO_OPTION);
                    if(answer != JOptionPane.YES_OPTION) return;
                }             
                // While the server runs, start, the database jobs and everything that edits or
                // reloads the configuration are disabled, and stop is enabled.
                start.setEnabled(false);
                stop.setEnabled(true);
                stopMenuItem.setEnabled(true);
                startMenuItem.setEnabled(false);
                start.repaint();
                createDatabase.setEnabled(false);
                exportData.setEnabled(false);
                upgradeDatabase.setEnabled(false);
                
                reload.setEnabled(false);
                save.setEnabled(false);
                loadMenuItem.setEnabled(false);
                saveMenuItem.setEnabled(false);
                // Reset before launching, so that the end of the new process's streams counts as
                // unexpected until Stop is pressed.
                shutdown = false;
                serverProcess = srv.startServer();
                // Читаем строку из страндартного потока ошибок
                Thread errorThread = new Thread("error stream grabber") {
                    public void run() {
                         BufferedReader err = new BufferedReader(new InputStreamReader(serverProcess.getErrorStream()));
                         String currentLine = null;
                         while(true) {
                            try {
                                currentLine  = err.readLine();
                                if(currentLine == null) break;
                                log.println("[JETTY ERROR] "+currentLine);
                            } catch(IOException e) {
                                log.println(e.toString());
                                break;
                            }
                         }
                         // произошла ошибка, которая сделала невозможной дальнейшую работу сервера
                        if(!shutdown) {
                            if (serverProcess != null) {
                                serverProcess.destroy();
                            }
                            serverProcess = null;


                            start.setEnabled(true);
                            startMenuItem.setEnabled(true);

                            stop.setEnabled(false);
                            stopMenuItem.setEnabled(false);
                            openWindow.setEnabled(false);
                            openWindowMenuItem.setEnabled(false);

                            exportData.setEnabled(true);
                            createDatabase.setEnabled(true);
                            upgradeDatabase.setEnabled(true);

                            reload.setEnabled(true);
                            save.setEnabled(true);
                            loadMenuItem.setEnabled(true);
                            saveMenuItem.setEnabled(true);
                            
                            JOptionPane.showMessageDialog(ServerManager.this, SMNaming.serverUnexpectedTermination, SMNaming.toolsName, JOptionPane.WARNING_MESSAGE);
                       }
                        // Called in every case, even after the warning branch, so the counter
                        // still reaches two once the stdout reader finishes.
                        serverOutputStreamClosed(); 
                    }
                };
                errorThread.start();
                // Читаем строку из страндартного потока вывода
                Thread outThread = new Thread("std out stream grabber") {
                    public void run() {
                         // With debug on, every stdout line is logged, tagged ERROR when it
                         // contains "error" in any case and STDOUT otherwise. With debug off, only
                         // the error lines are logged. Example: "Error binding port" is logged as
                         // an error in both modes, while "Started" is logged only in debug mode.
                         BufferedReader out = new BufferedReader(new InputStreamReader(serverProcess.getInputStream()));
                         String currentLine = null;
                         while(true) {
                            try {
                                currentLine  = out.readLine();
                                if(currentLine == null) break;
                                if (srv.isUseDebug()) {
                                    if (currentLine.toLowerCase().indexOf("error")!= -1) {
                                        log.println("[JETTY  ERROR] "+currentLine);
                                    } else {
                                        log.println("[JETTY  STDOUT] "+currentLine);
                                    }                                        
                                } else {
                                    if (currentLine.toLowerCase().indexOf("error")!= -1) {
                                        log.println("[JETTY  ERROR] "+currentLine);
                                    }                                    
                                }

                            } catch(IOException e) {
                                log.println(e.toString());
                                break;
                            }
                         }
                        // Together with the stderr reader's call, this completes the pair that
                        // serverOutputStreamClosed waits for; the order of the two threads does
                        // not matter.
                        serverOutputStreamClosed(); 
                    }
                };
                outThread.start(); 
                // Prints the lines of SMNaming.serverStartMess to the log 200 ms apart.
                // Afterwards, if the process is still set, it starts WaitForServerThread with this
                // listener.
                Thread messageLoop = new Thread("server messages obtainer") {
                    public void run() {
                         BufferedReader messages = new BufferedReader(new InputStreamReader(new ByteArrayInputStream(SMNaming.serverStartMess.getBytes())));
                         String currentLine = null;
                         while(true) {
                            try {
                                currentLine  = messages.readLine();
                                if(currentLine == null) break;
                                Thread.sleep(200);
                                log.println(currentLine);
                            } catch(Exception e) {
                                if (isDebug()) {
                                    e.printStackTrace();
                                };
                                log.println(e.toString());
                                break;
                            }
                         }
                         if(serverProcess != null) {
                            Thread progressBarMonitor = new WaitForServerThread(StartListener.this);
                            progressBarMonitor.start();
                         }
                    }
                };
                messageLoop.start();
        }
        }
    }

    
    
    class StopListener implements ActionListener {
        public void actionPerformed(ActionEvent event) {
            start.setEnabled(true);
            startMenuItem.setEnabled(true);
            stop.setEnabled(false);   
            stopMenuItem.setEnabled(false);
            // shutdown is set before destroy so that the stderr reader, whose stream ends as a
            // result, does not report an unexpected termination. Both readers still call
            // serverOutputStreamClosed, which then finds serverProcess already null.
            shutdown = true;
            if (serverProcess != null) {
                serverProcess.destroy();
                serverProcess = null;
            }     
            exportData.setEnabled(true);
            upgradeDatabase.setEnabled(true);
            createDatabase.setEnabled(true);
            reload.setEnabled(true);
            save.setEnabled(true);
            loadMenuItem.setEnabled(true);
            saveMenuItem.setEnabled(true);   
            openWindow.setEnabled(false);
            openWindowMenuItem.setEnabled(false);
            log.println(SMNaming.shutdownCompleteMess);
        }
    }

    class ChooseFileListener implements ActionListener {
        public void actionPerformed(ActionEvent e){
            // Opens in the SQL files directory of srv with an extra filter configured for the xml
            // extension. Only an approved choice changes upgradeDatabaseFile.
            JFileChooser jfChooser = new JFileChooser(srv.getSqlFilesDirectory());
            // ограничим видимые файлы XML файлами
            MyFileFilter filter = new MyFileFilter();
            filter.addType("xml");
            filter.setDescription("XML files");
            jfChooser.addChoosableFileFilter(filter);
            int i = jfChooser.showOpenDialog(null);
            if(i == JFileChooser.APPROVE_OPTION) {
                upgradeDatabaseFile.setText(jfChooser.getSelectedFile().getAbsolutePath());
            }
        }
    }
    
    class ChooseFileListener2 implements ActionListener {
        public void actionPerformed(ActionEvent e){
            // Works like the script chooser but without a filter, and picks the export target.
            JFileChooser jfChooser = new JFileChooser(srv.getSqlFilesDirectory());
            int i = jfChooser.showOpenDialog(null);
            if(i == JFileChooser.APPROVE_OPTION) {
                exportDatabaseFile.setText(jfChooser.getSelectedFile().getAbsolutePath());
            }
        }
    }    

    class CreateDBListener implements ActionListener {
        ServerManager serverManager = ServerManager.this;
        JButton close;
        JButton detail;
        JButton stopDbInit;
        JButton closeDetail;
        JDialog detailsDialog;
        JPanel dialogPanel;
        // таблица представления результатов выполнения указанного xml - файла
        ArrayList executeResults;
        // фаил-скрипт (запросы для обновления таблиц или создания БД)
        ArrayList queries;
        JTable table;
        JTextArea viewQuery;
        JScrollPane sp;
        int currentSel;
        
        public void actionPerformed(ActionEvent event) {
            // The job runs on its own thread so the window keeps responding. The clicked button
            // and the export button stay disabled until the job ends.
            final boolean upg_db = event.getSource().equals(upgradeDatabase);
            new Thread() {
                public void run() {
                    if(upg_db) {
                        upgradeDatabase.setEnabled(false);
                    } else {
                        createDatabase.setEnabled(false);
                    }
                    exportData.setEnabled(false);                    
                    
                    String createUpgradeFileName = upgradeDatabaseFile.getText();
                    File exCreateUpgradeFile = new File(createUpgradeFileName);
                    // The job stops before doing anything when the named file does not exist and
                    // db.getDatabaseFile() returns a value. All three buttons are then re-enabled.
                    if(!exCreateUpgradeFile.exists() && db.getDatabaseFile() != null ) {
                        javax.swing.JOptionPane.showMessageDialog( new java.awt.Frame(), SMNaming.DbInitFileUrlObtaining, SMNaming.toolsName, javax.swing.JOptionPane.ERROR_MESSAGE);
                        upgradeDatabase.setEnabled(true);
                        createDatabase.setEnabled(true);
                        exportData.setEnabled(true);
                        return;
                    }
                    log.setPrefix("");
                    // The statement iterator is built from the chosen file. The cast holds because
                    // db is always a GeneralDatabase here.
                    manager.dbupdate.StatementIterator iterator = ((GeneralDatabase )db).getDatabaseIterator(createUpgradeFileName);
                    ProcessFeedback progress;
                    if(upg_db) {
                        progress = new ProcessFeedback(" Database update",990,25);
                        progress.setJMessageText(" Database update in progress, Please wait ...");
                    } else {
                        progress = new ProcessFeedback(" Database creation",990,25);
                        progress.setJMessageText(" Database creating in progress, Please wait ...");
                    }
                    progress.pack();
                    progress.setVisible(true);
                    progress.setLocationRelativeTo(ServerManager.this);
                    try {
                        // Creation and upgrade both run the file's statements through
                        // createDatabase and differ only in the texts shown. Any exception becomes
                        // a failure message, so the cleanup below always runs.
                        db.createDatabase(iterator, progress);
                        if(upg_db) {
                            JOptionPane.showMessageDialog(ServerManager.this, SMNaming.dbUpdateComplete, SMNaming.toolsName, JOptionPane.INFORMATION_MESSAGE);
                            log.println(SMNaming.dbUpdateComplete);
                        } else {
                            JOptionPane.showMessageDialog(ServerManager.this, SMNaming.dbCreateComplete, SMNaming.toolsName, JOptionPane.INFORMATION_MESSAGE);
                            log.println(SMNaming.dbCreateComplete);
                        }
                    } catch (Exception e) {
                        if (isDebug()) {
                            e.printStackTrace();
                        };
                        if(upg_db) {
                            JOptionPane.showMessageDialog(ServerManager.this, SMNaming.dbUpdateCompleteFail, SMNaming.toolsName, JOptionPane.ERROR_MESSAGE);
                            log.println(SMNaming.dbUpdateCompleteFail);
                        } else {
                            JOptionPane.showMessageDialog(ServerManager.this, SMNaming.dbCreateCompleteFail, SMNaming.toolsName, JOptionPane.ERROR_MESSAGE);
                            log.println(SMNaming.dbCreateCompleteFail);
                        }                        
                    }
                    // The progress window is closed after both outcomes.
                    progress.setVisible(false);
                    progress.dispose();
                    progress = null;
                    iterator = null;
                    
                    // Re-enables just the button that was disabled at the start, plus export.
                    if(upg_db) {
                        upgradeDatabase.setEnabled(true);
                    } else {
                        createDatabase.setEnabled(true);
                    }
                    exportData.setEnabled(true);
                }
            }.start();
        }
        
        private final void initFields() {
            currentSel = 0;
        }
        
        CreateDBListener() {
            initFields();
        }
    }
    
    class TestSmtpListener implements ActionListener {
      public void actionPerformed(ActionEvent e){
             // Tests the SMTP settings from the fields. The result is shown as information only
             // when it equals MailManager.OK_RESULT, otherwise as an error.
             String result = MailManager.checkSmtpHost( 
                smtpHost.getText(), 
                transportProtocol.getText(), 
                smtpLogin.getText(), 
                new String(smtpPassword.getPassword()) 
             );
            int msgtype = result.equals(MailManager.OK_RESULT)?JOptionPane.INFORMATION_MESSAGE:JOptionPane.ERROR_MESSAGE;
            JOptionPane.showMessageDialog(ServerManager.this, result, SMNaming.toolsName, msgtype);
      }
    }
    
    class TestStoreListener implements ActionListener {
      public void actionPerformed(ActionEvent e){
             // Works like the SMTP test, for the four store fields.
             String result = MailManager.checkStoreHost(  
                storeHost.getText(), 
                storeProtocol.getText(), 
                storeLogin.getText(), 
                new String(storePassword.getPassword()) );
            int msgtype = result.equals(MailManager.OK_RESULT)?JOptionPane.INFORMATION_MESSAGE:JOptionPane.ERROR_MESSAGE;
            JOptionPane.showMessageDialog(ServerManager.this, result, SMNaming.toolsName, msgtype);
      }
    }    
    
    class ReloadListener implements ActionListener {
      public void actionPerformed(ActionEvent e){
            // Unsaved edits are discarded only after confirmation. The configuration is then read
            // again into srv and copied to the fields.
            if(fieldsChanged) {
                int result = JOptionPane.showConfirmDialog(ServerManager.this, SMNaming.confNotSavedReloadMess, SMNaming.toolsName, JOptionPane.YES_NO_OPTION );
                if(result != JOptionPane.YES_OPTION) return;
            }
            srv.loadParametersFromConfig();
            updateFields(false);
            log.println(SMNaming.fieldsReloadedMess);
      }
    }

    
    
    class AboutListener implements ActionListener {
      public void actionPerformed(ActionEvent e){
        JOptionPane.showMessageDialog(ServerManager.this, SMNaming.aboutMess, SMNaming.aboutDialogTitle, JOptionPane.PLAIN_MESSAGE);
      }
    }

	static class MainFrameWindowAdapter extends WindowAdapter {
        final ServerManager frame;
        
        /**
         * Because the frame's close operation does nothing, the window closes only when
         * tringToClose reaches System.exit.
         */
        public void windowClosing(WindowEvent event) {
            frame.tringToClose();
        }
        
        MainFrameWindowAdapter(ServerManager frame) {
            this.frame = frame;
        }
    }
    
    
    class SaveListener implements ActionListener {
      public void actionPerformed(ActionEvent e){
        // After a successful save, the configuration is read back and the fields refreshed, so the
        // window shows what was stored. A failed save changes nothing.
        if(!saveChanges()) return;
        srv.loadParametersFromConfig();
        updateFields(true);
      }
    }

    class ChangeTextFieldsListener implements DocumentListener {
      /**
       * All three document events lead to the same full recheck in anyFieldsChanged.
       */
      public void changedUpdate( DocumentEvent e) {
            anyFieldsChanged();
      }
      public void insertUpdate(DocumentEvent e) {
            anyFieldsChanged();
      }
      public void removeUpdate(DocumentEvent e) {
            anyFieldsChanged();
      }
    }  
    class ExportDataListener implements ActionListener {
      ServerManager serverManager = ServerManager.this;
      JButton stopButton;
      JPanel dialogPanel;
      JLabel tableLabel;
      public void actionPerformed(ActionEvent e){
            Thread t = new Thread() {
                public void run() {
                    // Runs on its own thread with the three database buttons disabled. The
                    // connection comes from db, which uses the saved settings rather than the
                    // fields; without a connection the job ends after a message.
                    upgradeDatabase.setEnabled(false);
                    createDatabase.setEnabled(false);
                    exportData.setEnabled(false);           
                    Connection conn = db.getConnection();
                    if(conn == null) {
                        JOptionPane.showMessageDialog(ServerManager.this, Database.noConnection, SMNaming.toolsName, JOptionPane.ERROR_MESSAGE);
                        log.println(Database.noConnection);
                        upgradeDatabase.setEnabled(true);
                        createDatabase.setEnabled(true);
                        exportData.setEnabled(true);
                        return;
                    }
                    String fileName = exportDatabaseFile.getText();
                    File xmlFile = new File(fileName);
                    // A directory gets a fixed file name inside it: "/tmp" and "/tmp/" both become
                    // "/tmp/srv_export_file.xml".
                    if(xmlFile.isDirectory()) {
                        xmlFile = new File(xmlFile, "srv_export_file.xml");
                    }
                    // An existing file is overwritten only after confirmation; declining gives the
                    // buttons back.
                    if(xmlFile.exists()) {
                        int i = JOptionPane.showConfirmDialog(ServerManager.this, SMNaming.confirmRewriteExFile, SMNaming.toolsName, JOptionPane.YES_NO_OPTION);
                        if(i != JOptionPane.YES_OPTION) {
                            upgradeDatabase.setEnabled(true);
                            createDatabase.setEnabled(true);
                            exportData.setEnabled(true);
                            return;
                        }
                    }
                    JDialog jd = null;
                    try {
                        dialogPanel = new JPanel();
                        dialogPanel.setLayout(new BorderLayout());
                        tableLabel = getLabel(SMNaming.exportTableMess);
                        dialogPanel.add(tableLabel, BorderLayout.NORTH);
                        stopButton = new JButton(SMNaming.stopExportButtonTitle);
                        dialogPanel.add(stopButton, BorderLayout.CENTER);
                        // A non-modal dialog shows the current table and a stop button that asks
                        // db to stop the scanner.
                        jd = new JDialog(ServerManager.this, SMNaming.exportMonitorTitle, false);
                        jd.setContentPane(dialogPanel);
                        jd.setLocationRelativeTo(ServerManager.this);
                        jd.pack();
                        jd.setResizable(false);
                        // The scanner thread is created here but started only after the stop
                        // button is wired and the dialog is visible.
                        scanTable new_thread = db.startTableScanner(conn);
                        stopButton.addActionListener(
                            new ActionListener() {
                                public void actionPerformed(ActionEvent e) {
                                    db.stopTableScanner();
                                }
                             }
                         );
                        jd.setVisible(true);
                        new_thread.start();
                        // The scanner thread is polled every 50 ms to show the current table name
                        // in the dialog.
                        while (new_thread.isAlive()) {
                            Thread.sleep(50);
                            tableLabel.setText(db.currentTable());
                        }
                        PrintWriter writer = null;
                        // Once the scanner ends, the collected XML is written as UTF-8 unless db
                        // reports an export error. The scanner is then stopped again, and the
                        // buttons and dialog are released.
                        if(!db.isExportError()) {
                            OutputStreamWriter osw = new OutputStreamWriter(new FileOutputStream(xmlFile), "UTF-8");
                            writer  = new PrintWriter(osw);
                            tableLabel.setText(SMNaming.writeXmlToFile+xmlFile.getAbsolutePath());
                            writer.println((String )db.getCurrentXML().getResult());
                            writer.flush();
                            writer.close();
                            tableLabel.setText(SMNaming.fileTransferComplete);
                            JOptionPane.showMessageDialog(ServerManager.this, SMNaming.fileTransferComplete, SMNaming.toolsName, JOptionPane.INFORMATION_MESSAGE);
                            log.println(SMNaming.fileTransferComplete);
                        } else {
                            log.println(SMNaming.fileTransferFailed);
                            JOptionPane.showMessageDialog(ServerManager.this, SMNaming.fileTransferFailed, SMNaming.toolsName, JOptionPane.ERROR_MESSAGE);
                        }
                        db.stopTableScanner();
                        upgradeDatabase.setEnabled(true);
                        createDatabase.setEnabled(true);
                        exportData.setEnabled(true);
                        jd.setVisible(false);
                        jd.dispose();                        
                    } catch (Exception ex) {
                        if (isDebug()) {
                            ex.printStackTrace();
                        };
                        // A failed write or scan is reported and the buttons are given back.
                        if (jd != null) jd.dispose();
                        upgradeDatabase.setEnabled(true);
                        createDatabase.setEnabled(true);
                        exportData.setEnabled(true);
                        log.println(SMNaming.fileTransferFailed + " " + ex);
                        JOptionPane.showMessageDialog(ServerManager.this, SMNaming.fileTransferFailed, SMNaming.toolsName, JOptionPane.ERROR_MESSAGE);
                    }
                }
            };
            t.start();
        }
        /**
         * Gives tableLabel a value before the first run; each run replaces it.
         */
        private final void initFields() {
            tableLabel = new JLabel();
        }
        ExportDataListener() {
            initFields();
        }        
    }
    
    
    class SaveLogListener implements ActionListener {
      public void actionPerformed(ActionEvent e) {
        // Writes the whole console text to the chosen file in the platform default encoding,
        // replacing any existing file. On IOException, a fixed message and the exception are
        // logged to the console.
        JFileChooser jfChooser = new JFileChooser();
        int i = jfChooser.showDialog(null,SMNaming.saveLogFileChooserType);
        if(i == JFileChooser.APPROVE_OPTION) {
            String fileName = jfChooser.getSelectedFile().getAbsolutePath();
            try {
                OutputStreamWriter osw = new OutputStreamWriter(new FileOutputStream(fileName));
                PrintWriter writer  = new PrintWriter(osw);
                writer.print(console.getText());
                writer.close();
            } catch (IOException err) {
                log.println( SMNaming.uploadDirCreationFailedMess);
                log.println(err + "");
            }
        }
      }
    }    
}
