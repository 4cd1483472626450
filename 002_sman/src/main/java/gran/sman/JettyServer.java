/*
 * Keeps a server's settings as string and flag fields, fills them from three space-separated
 * key/value files under ./etc, writes them back when they change, and starts a Jetty server in a
 * separate JVM. The constructor calls loadParametersFromConfig, which reads the general, mail and
 * Hibernate files in that order. Each loader splits every non-comment line at its first space,
 * matches the lower-cased key and stores the value. A loader that finds keys missing appends them
 * to its file. Callers change fields through the setters, then call updateConfig: for each file
 * that differs from the fields, it comments out the old key lines and appends a timestamped block
 * of current values. startServer builds the child JVM command from siteUrlVal and serverPortVal.
 * Each exception is caught inside its method and only logged, so no call here throws.
 */
package gran.sman;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.PrintWriter;
import java.sql.Timestamp;

public class JettyServer implements Server {

  /**
   * Relative paths resolve against the process working directory, and so do the three URIs below;
   * getSqlFilesDirectory returns this value unchanged.
   */
  private final String SQL_FILES_DIR = "./etc/sql";
  /**
   * Holds the site URL with the application label removed. The general loader strips the label,
   * and updatePropConfig adds it back both when comparing and when writing, so a round trip leaves
   * the file value as it was.
   */
  private String siteUrlVal = "";
  /**
   * The HTTP and HTTPS URLs below are only set and read through their accessors; no loader or
   * writer in this class touches them.
   */
  private String siteHTTPUrlVal = "";
  private String siteHTTPSUrlVal = "";
  private String uploadDirectoryVal = "";
  /**
   * Derived from siteUrlVal in loadFromProp rather than read as its own key, and used by
   * startServer for the Jetty ports.
   */
  private String serverPortVal = "";

  private String databaseUrlVal = "";
  private String databaseDriverVal = "";
  private String databaseLoginVal = "";
  private String databasePasswordVal = "";

  private String smtpHostVal = "";
  private String mailFromVal = "";
  private String transportProtocolVal = "";
  private String smtpLoginVal = "";
  private String smtpPasswordVal = "";

  private String storeHostVal = "";
  private String storeProtocolVal = "";
  private String storeLoginVal = "";
  private String storePasswordVal = "";
  private String encodingVal = "";
  private String dialectVal = "";
  /**
   * Each URI carries a five-character "file:" prefix, which every reader and writer removes with
   * substring(5) to get a plain file path.
   */
  private final String PROPERTY_URI = "file:./etc/trackstudio.properties";
  private final String MAIL_SERVICE_URI = "file:./etc/trackstudio.mail.properties";
  private final String HIBERNATE_URI = "file:./etc/trackstudio.hibernate.properties";
  /**
   * These flags start false. When a key is missing, the loader appends its current value as "no",
   * and the file holds "yes" only where it was set so.
   */
  boolean useMailNotification = false;
  boolean useSubmitByEmail = false;


  boolean useDebug = false;


  /**
   * get and set interface
   */
  public String getSiteUrl() {
    // The returned URL has no application label, even if the file's value ended with it.
    return siteUrlVal;
  }
  /**
   * @param siteUrlVal
   * set site url
   */

  public void setSiteUrl(String siteUrlVal) {
    this.siteUrlVal = siteUrlVal;
  }

  public String getHTTPSiteUrl() {
    return this.siteHTTPUrlVal;
  }

  public void setHTTPSiteUrl(String siteHTTPUrlVal) {
    this.siteHTTPUrlVal = siteHTTPUrlVal;
  }

  public String getHTTPSSiteUrl() {
    return this.siteHTTPSUrlVal;
  }

  public void setHTTPSSiteUrl(String siteHTTPSUrlVal) {
    this.siteHTTPSUrlVal = siteHTTPSUrlVal;
  }

  public String getUploadDirectory() { return uploadDirectoryVal; }

  public void setUploadDirectory(String uploadDirectoryVal) {
    this.uploadDirectoryVal = uploadDirectoryVal;
  }

  public boolean isUseDebug() { return useDebug; }

  public void setUseDebug(boolean useDebug) {
    this.useDebug = useDebug;
  }

  public String getServerPort() { return serverPortVal; }

  public void setServerPort(String serverPortVal) {
    this.serverPortVal = serverPortVal;
  }

  public String getDatabaseUrl() {
    return databaseUrlVal;
  }

  public void setDatabaseUrl(String databaseUrlVal) {
    this.databaseUrlVal = databaseUrlVal;
  }

   public String getDatabaseDriver() {
    return databaseDriverVal;
  }

  public void setDatabaseDriver(String databaseDriverVal) {
    this.databaseDriverVal = databaseDriverVal;
  }

   public String getDatabaseLogin() {
    return databaseLoginVal;
  }

  public void setDatabaseLogin(String databaseLoginVal) {
    this.databaseLoginVal = databaseLoginVal;
  }

   public String getDatabasePassword() {
    return databasePasswordVal;
  }

  public void setDatabasePassword(String databasePasswordVal) {
    this.databasePasswordVal = databasePasswordVal;
  }

  public boolean isUseNotification() { return useMailNotification; }

  public void setUseNotification(boolean useMailNotification) {
    this.useMailNotification = useMailNotification;
  }

  public String getSmtpHost() {
    return smtpHostVal;
  }

  public void setSmtpHost(String smtpHostVal) {
    this.smtpHostVal = smtpHostVal;
  }

  public String getMailFrom() {  return mailFromVal; }

  public void setMailFrom(String mailFromVal) {
    this.mailFromVal = mailFromVal;
  }

  public String getTransportProtocol() {
    return transportProtocolVal;
  }

  public void setTransportProtocol(String transportProtocolVal) {
    this.transportProtocolVal = transportProtocolVal;
  }

  public String getSmtpLogin() {
    return smtpLoginVal;
  }

  public void setSmtpLogin(String smtpLoginVal) {
    this.smtpLoginVal = smtpLoginVal;
  }

  public String getSmtpPassword() {
    return smtpPasswordVal;
  }

  public void setSmtpPassword(String smtpPasswordVal) {
    this.smtpPasswordVal = smtpPasswordVal;
  }

  public boolean isUseSubmitByEmail() {  return useSubmitByEmail; }

  public void setUseSubmitByEmail(boolean useSubmitByEmail) {
    this.useSubmitByEmail = useSubmitByEmail;
  }

  public String getStoreHost() {
    return storeHostVal;
  }

  public  void setStoreHost(String storeHostVal) {
    this.storeHostVal = storeHostVal;
  }

  public String getStoreProtocol() {
    return storeProtocolVal;
  }

  public  void setStoreProtocol(String storeProtocolVal) {
    this.storeProtocolVal = storeProtocolVal;
  }

  public String getStoreLogin() {
    return storeLoginVal;
  }

  public  void setStoreLogin(String storeLoginVal) {
    this.storeLoginVal = storeLoginVal;
  }

  public String getStorePassword() {
    return storePasswordVal;
  }

  public  void setStorePassword(String storePasswordVal) {
    this.storePasswordVal = storePasswordVal;
  }
  public String getEncoding() { return encodingVal; }
  public  void setEncoding(String encodingVal) {
    this.encodingVal = encodingVal;
  }
  public void setDialect(String dialectVal) {
    this.dialectVal = dialectVal;
  }

  /**
   *  Internal implementation
   */
  private final void loadFromProp() {
    try {
      Logger.consoleDebug("loadFromProp called");
      // Opens the general properties file. If it is missing, the FileReader throws, nothing is
      // appended, and every field keeps its default.
      BufferedReader in = new BufferedReader(new FileReader(PROPERTY_URI.substring(5)));
      String str = "";
      // Each flag records whether its key appeared at least once. When a key repeats, the last
      // occurrence wins, because later lines overwrite the field.
      boolean encodingFlag  = false;
      boolean uploadDirFlag = false;
      boolean siteUrlFlag   = false;
      boolean formMailFlag  = false;
      boolean sendMailFlag  = false;
      boolean debugFlag     = false;

      while ((str = in.readLine()) != null) {
        str = str.trim();
        if (!str.startsWith("#")) {
          // Only the key is lower-cased, so matching ignores case while the value keeps its case.
          // A blank line gives key "" and matches nothing. A "key=value" line with no space gives
          // the whole line as key with value "", so it is ignored too.
          String key   = getPropertyKey(str).toLowerCase();
          String value = getPropertyValue(str);
          Logger.consoleDebug(key);
          Logger.consoleDebug(value);
          if (key.equals("trackstudio.encoding")) {
            encodingFlag = true;
            encodingVal  = value;
            Logger.consoleDebug(key + "= " + value);
          }
          if (key.equals("trackstudio.uploaddir")) {
            uploadDirFlag = true;
            uploadDirectoryVal = value;
            Logger.consoleDebug(key + "= " + value);
          }
          if (key.equals("trackstudio.siteurl")) {
            siteUrlFlag = true;
            // If the label occurs anywhere in the value, the code cuts as many characters from the
            // end as the label is long; it does not check that the label is actually at the end.
            if (value.indexOf(SMNaming.applicationLabel)!=-1) {
              siteUrlVal = value.substring(0, value.length()-SMNaming.applicationLabel.length());
            } else {
              siteUrlVal = value ;
            }
            Logger.consoleDebug(key + "= " + value);
          }
          if (key.equals("trackstudio.formmailnotification")) {
            formMailFlag   = true;
            // Only the exact lowercase "yes" sets the flag; "Yes", "true" or an empty value all
            // give false.
            useSubmitByEmail = value.equals("yes") ? true : false;
            Logger.consoleDebug(key + "= " + value);
          }
          if (key.equals("trackstudio.sendmail")) {
            sendMailFlag   = true;
            useMailNotification = value.equals("yes") ? true : false;
            Logger.consoleDebug(key + "= " + value);
          }
          if (key.equals("trackstudio.debug")) {
            debugFlag = true;
            useDebug = value.equals("yes") ? true : false;
            Logger.consoleDebug(key + "= " + value);
          }

        }
        // This block sits inside the read loop, so it runs after every line. serverPortVal ends up
        // computed from whatever siteUrlVal holds after the last line, which is the default ""
        // when no siteurl key exists.
        int schemeEnd = 0;
        if (siteUrlVal.toLowerCase().startsWith("http")) {
          schemeEnd = siteUrlVal.indexOf("//");
        }

        String hostPort = (schemeEnd != 0 && schemeEnd != -1) ? siteUrlVal.substring(schemeEnd + 2) : siteUrlVal;

        // A path after the host and port is cut off before the port is read.
        if (hostPort.indexOf("/") != -1) hostPort = hostPort.substring(0, hostPort.indexOf("/"));
        int serverPortIndex = hostPort.indexOf(":");
        // Everything after the first ':' becomes the port: "host:8888/" gives "8888", and "host"
        // with no colon gives the scheme's port, "443" for https and "80" otherwise.
        serverPortVal = serverPortIndex != -1 ? hostPort.substring(serverPortIndex + 1) : (siteUrlVal.toLowerCase().startsWith("https://") ? "443" : "80");

      }
      in.close();
      // Runs only when at least one of the six keys was absent. The original text is copied
      // verbatim and each missing key is appended; encoding, siteURL and uploadDir get an empty
      // value, and the three flags get their current "yes"/"no".
      if (!(encodingFlag && debugFlag && formMailFlag && siteUrlFlag && uploadDirFlag && sendMailFlag)) {
        String newContent = getPropFileContent2("file:./etc/trackstudio.properties");
        if (!encodingFlag) {
          newContent = newContent + "trackstudio.encoding " + "\n";
        }
        if (!debugFlag) {
          newContent = newContent + "trackstudio.debug " + (useDebug ? "yes" : "no") + '\n';
        }
        if (!formMailFlag) {
          newContent = newContent + "trackstudio.FormMailNotification " + (useSubmitByEmail ? "yes" : "no") + '\n';
        }
        if (!siteUrlFlag) {
          newContent = newContent + "trackstudio.siteURL " + "\n";
        }
        if (!uploadDirFlag) {
          newContent = newContent + "trackstudio.uploadDir " + "\n";
        }
        if (!sendMailFlag) {
          newContent = newContent + "trackstudio.sendMail " + (useMailNotification ? "yes" : "no") + '\n';
        }

        savePropFile("file:./etc/trackstudio.properties", newContent);
      }

    } catch (Exception ex) {
      // A failure partway through leaves the fields filled only from the lines read before it, and
      // the append step is skipped.
      if (ServerManager.isDebug())
        ex.printStackTrace();
      if (ServerManager.log != null)
        ServerManager.log.debug("" + ex);
    }

  }

  public void loadFromMailConfig() {
    try {
      Logger.consoleDebug("loadFromMailConfig called");
      // Same line format and rules as the general loader; nine mail keys are recognised.
      BufferedReader in = new BufferedReader(new FileReader(MAIL_SERVICE_URI.substring(5)));

      boolean mailTransportProtocolFlag = false;
      boolean mailStoreProtocolFlag = false;
      boolean mailSmtpHostFlag = false;
      boolean mailSmtpUserFlag = false;
      boolean mailSmtpPasswordFlag = false;
      boolean mailFromFlag = false;
      boolean mailPop3HostFlag = false;
      boolean mailPop3UserFlag = false;
      boolean mailPop3PasswordFlag = false;

      String str = "";

      while ((str = in.readLine()) != null) {
        str = str.trim();
        if (!str.startsWith("#")) {
          String key = getPropertyKey(str).toLowerCase();
          String value = getPropertyValue(str);
          if (key.equals("mail.transport.protocol")) {
            mailTransportProtocolFlag = true;
            transportProtocolVal = value;
            Logger.consoleDebug(key + "= " + value);
          }
          if (key.equals("mail.store.protocol")) {
            mailStoreProtocolFlag = true;
            storeProtocolVal = value;
            Logger.consoleDebug(key + "= " + value);
          }
          if (key.equals("mail.smtp.host")) {
            mailSmtpHostFlag = true;
            smtpHostVal = value;
            Logger.consoleDebug(key + "= " + value);
          }
            if (key.equals("mail.smtp.user")) {
            mailSmtpUserFlag = true;
            smtpLoginVal = value;
            Logger.consoleDebug(key + "= " + value);
          }
          if (key.equals("mail.smtp.password")) {
            mailSmtpPasswordFlag = true;
            smtpPasswordVal = value;
            // Password values are stored but logged masked, here and for the POP3 and database
            // passwords.
            Logger.consoleDebug(key + "= ****");
          }
          if (key.equals("mail.from")) {
            mailFromFlag = true;
            mailFromVal = value;
            Logger.consoleDebug(key + "= " + value);
          }
          // The store keys are read under pop3 names whatever mail.store.protocol holds, and
          // updateMailConfig writes them back under the same names.
          if (key.equals("mail.pop3.host")) {
            mailPop3HostFlag = true;
            storeHostVal = value;
            Logger.consoleDebug(key + "= " + value);
          }
          if (key.equals("mail.pop3.user")) {
            mailPop3UserFlag = true;
            storeLoginVal = value;
            Logger.consoleDebug(key + "= " + value);
          }
          if (key.equals("mail.pop3.password")) {
            mailPop3PasswordFlag = true;
            storePasswordVal = value;
            Logger.consoleDebug(key + "= ****");
          }
        }
      }
      in.close();

      // Each key missing from the mail file is appended with an empty value. The order follows the
      // if statements below, not the order used when updateMailConfig rewrites the file.
      if (!(mailTransportProtocolFlag && mailStoreProtocolFlag && mailSmtpHostFlag && mailFromFlag && mailSmtpUserFlag && mailSmtpPasswordFlag && mailPop3HostFlag && mailPop3UserFlag && mailPop3PasswordFlag)) {
        String newContent = getPropFileContent2("file:./etc/trackstudio.mail.properties");
        if (!mailTransportProtocolFlag) {
          newContent = newContent + "mail.transport.protocol " + "\n";
        }
        if (!mailStoreProtocolFlag) {
          newContent = newContent + "mail.store.protocol " + "\n";
        }
        if (!mailSmtpHostFlag) {
          newContent = newContent + "mail.smtp.host " + "\n";
        }
        if (!mailFromFlag) {
          newContent = newContent + "mail.from " + "\n";
        }
        if (!mailSmtpUserFlag) {
          newContent = newContent + "mail.smtp.user " + "\n";
        }
        if (!mailSmtpPasswordFlag) {
          newContent = newContent + "mail.smtp.password " + "\n";
        }
        if (!mailPop3HostFlag) {
          newContent = newContent + "mail.pop3.host " + "\n";
        }
        if (!mailPop3PasswordFlag) {
          newContent = newContent + "mail.pop3.password " + "\n";
        }
        if (!mailPop3UserFlag) {
          newContent = newContent + "mail.pop3.user " + "\n";
        }


        savePropFile("file:./etc/trackstudio.mail.properties", newContent);
      }

    } catch (Exception ex) {
      if (ServerManager.isDebug())
        ex.printStackTrace();

      if (ServerManager.log != null)
        ServerManager.log.debug("" + ex);

    }


  }

  public void loadFromDbConfig() {
    try {
      Logger.consoleDebug("loadFromDbConfig called");
      // Reads four connection keys. The dialect key is not read here, so dialectVal changes only
      // through setDialect.
      BufferedReader in = new BufferedReader(new FileReader(HIBERNATE_URI.substring(5)));

      boolean hibernateDriverClassFlag = false;
      boolean hibernateConnectionUrlFlag = false;
      boolean hibernateUsername = false;
      boolean hibernatePassword = false;

      String str = "";

      while ((str = in.readLine()) != null) {
        str = str.trim();
        if (!str.startsWith("#")) {
          String key = getPropertyKey(str).toLowerCase();
          String value = getPropertyValue(str);
          if (key.equals("hibernate.connection.driver_class")) {
            hibernateDriverClassFlag = true;
            databaseDriverVal = value;
            Logger.consoleDebug(key + "= " + value);
          }
          if (key.equals("hibernate.connection.url")) {
            hibernateConnectionUrlFlag = true;
            databaseUrlVal = value;
            Logger.consoleDebug(key + "= " + value);
          }
          if (key.equals("hibernate.connection.username")) {
            hibernateUsername = true;
            databaseLoginVal = value;
            Logger.consoleDebug(key + "= " + value);
          }
          if (key.equals("hibernate.connection.password")) {
            hibernatePassword = true;
            databasePasswordVal = value;
            Logger.consoleDebug(key + "= ****");
          }
        }
      }
      in.close();

      // Missing connection keys are appended with empty values so the file afterwards lists all
      // four.
      if (!(hibernateDriverClassFlag && hibernateConnectionUrlFlag && hibernateUsername && hibernatePassword)) {
        String newContent = getPropFileContent2("file:./etc/trackstudio.hibernate.properties");
        if (!hibernateDriverClassFlag) {
          newContent = newContent + "hibernate.connection.driver_class " + "\n";
        }
        if (!hibernateConnectionUrlFlag) {
          newContent = newContent + "hibernate.connection.url " + "\n";
        }
        if (!hibernateUsername) {
          newContent = newContent + "hibernate.connection.username " + "\n";
        }
        if (!hibernatePassword) {
          newContent = newContent + "hibernate.connection.password " + "\n";
        }

        savePropFile("file:./etc/trackstudio.hibernate.properties", newContent);
      }

    } catch (Exception ex) {
      if (ServerManager.isDebug())
        ex.printStackTrace();

      if (ServerManager.log != null)
        ServerManager.log.debug("" + ex);

    }


  }

  /**
   * load parameters method.
   */
  public void loadParametersFromConfig () {

    // Also usable to reload. A key that is absent from a file leaves its field unchanged instead
    // of resetting it, though that loader then appends the key to the file.
    Logger.consoleDebug("loadParametersFromConfig called");
    //load parameters
    loadFromProp();
    loadFromMailConfig();
    loadFromDbConfig();


  }
  /**
   * update configs methods
   *
   */
  private final void updatePropConfig()
  {
    // Scans the general file and stops at the first managed key whose value differs from its
    // field. A field whose key is absent from the file is never compared, so changing only that
    // field does not trigger a write.
    try {
      Logger.consoleDebug("updatePropConfig called");
      boolean changed = false;
      BufferedReader in = new BufferedReader(new FileReader(PROPERTY_URI.substring(5)));
      String str = "";

      while ((str = in.readLine()) != null) {
        str = str.trim();
        if (str.startsWith("#"))
          continue;
        String key   = getPropertyKey(str).toLowerCase();
        String value = getPropertyValue(str);
        if (key.equals("trackstudio.encoding") && !encodingVal.equals(value)) {
          changed = true;
          break;
        } else if (key.equals("trackstudio.uploaddir") && !( uploadDirectoryVal ).equals(value)) {
          changed = true;
          break;
        } else if (key.equals("trackstudio.siteurl") && !(siteUrlVal + SMNaming.applicationLabel ).equals(value)) {
          changed = true;
          break;
        } else if (key.equals("trackstudio.formmailnotification") && value.equals("yes") != useSubmitByEmail) {
          changed = true;
          break;
        } else if (key.equals("trackstudio.sendmail") && value.equals("yes") != useMailNotification) {
          changed = true;
          break;
        } else if (key.equals("trackstudio.debug") && value.equals("yes") != useDebug) {
          changed = true;
          break;
        }
      }
      in.close();

      if (changed) {
        // Keeps the whole old file, with managed key lines turned into comments. The new block
        // below then holds the only active values, so each save makes the file longer by one
        // block.
        String propContent = getPropFileContent("file:./etc/trackstudio.properties");
        String dateTime = (new Timestamp(System.currentTimeMillis())).toString();
        // Cutting at the '.' removes the fractional seconds, however many digits Timestamp prints,
        // so "2001-01-01 12:00:00.123" and "2001-01-01 12:00:00.1" become "2001-01-01 12:00:00".
        dateTime = dateTime.substring(0, dateTime.indexOf('.'));
        String newContent = "";
        newContent = propContent + "\n# Saved " + dateTime + '\n';
        // Here siteUrlVal is written with the label appended, which is the form the loader strips
        // again.
        newContent+= "trackstudio.siteURL " + siteUrlVal + SMNaming.applicationLabel + '\n';
        newContent+= "trackstudio.uploadDir " + uploadDirectoryVal + '\n';
        newContent+= "trackstudio.debug " + (useDebug ? "yes" : "no") + '\n';
        newContent+= "trackstudio.encoding " + encodingVal + '\n';
        newContent+= "trackstudio.sendMail " + (useMailNotification ? "yes" : "no") + '\n';
        newContent+= "trackstudio.FormMailNotification " + (useSubmitByEmail ? "yes" : "no") + '\n';
        savePropFile("file:./etc/trackstudio.properties", newContent);
      }
    } catch (Exception ex) {
      if (ServerManager.isDebug())
			  ex.printStackTrace();

      if (ServerManager.log != null)
			  ServerManager.log.debug("" + ex);
    }

  }

  /**
   * Works like updatePropConfig over the nine mail keys: it compares until the first difference,
   * then comments out the old lines and appends the full current set.
   */
  private final void updateMailConfig() {
    try {
      boolean changed = false;
      BufferedReader in = new BufferedReader(new FileReader(MAIL_SERVICE_URI.substring(5)));
      String str = "";
      while ((str = in.readLine()) != null) {
        str = str.trim();
        if (str.startsWith("#")) {
          continue;
        }
        String key = getPropertyKey(str).toLowerCase();
        String value = getPropertyValue(str);
        if (key.equals("mail.transport.protocol") && !transportProtocolVal.equals(value)) {
          changed = true;
          break;
        } else if (key.equals("mail.store.protocol") && !storeProtocolVal.equals(value)) {
          changed = true;
          break;
        } else if (key.equals("mail.smtp.host") && !smtpHostVal.equals(value)) {
          changed = true;
          break;
        } else if (key.equals("mail.smtp.user") && !smtpLoginVal.equals(value)) {
          changed = true;
          break;
        } else if (key.equals("mail.smtp.password") && !smtpPasswordVal.equals(value)) {
          changed = true;
          break;
        } else if (key.equals("mail.from") && !mailFromVal.equals(value)) {
          changed = true;
          break;
        } else if (key.equals("mail.pop3.host") && !storeHostVal.equals(value)) {
          changed = true;
          break;
        } else if (key.equals("mail.pop3.user") && !storeLoginVal.equals(value)) {
          changed = true;
          break;
        } else if (key.equals("mail.pop3.password") && !storePasswordVal.equals(value)) {
          changed = true;
          break;
        }
      }
      in.close();

      if (changed) {
        String propContent = getPropFileContent("file:./etc/trackstudio.mail.properties");
        String dateTime = (new Timestamp(System.currentTimeMillis())).toString();
        dateTime = dateTime.substring(0, dateTime.indexOf('.'));
        String newContent = "";
        newContent = propContent + "\n# Saved " + dateTime + '\n';
        newContent += "mail.transport.protocol " + transportProtocolVal + '\n';
        newContent += "mail.smtp.host " + smtpHostVal + '\n';
        newContent += "mail.from " + mailFromVal + '\n';
        newContent += "mail.smtp.user " + smtpLoginVal + '\n';
        // The extra newline puts a blank line between the sending (SMTP) group and the store group
        // in the written file.
        newContent += "mail.smtp.password " + smtpPasswordVal + "\n\n";
        newContent += "mail.store.protocol " + storeProtocolVal + '\n';
        newContent += "mail.pop3.host " + storeHostVal + '\n';
        newContent += "mail.pop3.user " + storeLoginVal + '\n';
        newContent += "mail.pop3.password " + storePasswordVal + '\n';
        savePropFile("file:./etc/trackstudio.mail.properties", newContent);
      }

    } catch (Exception ex) {
      if (ServerManager.isDebug())
        ex.printStackTrace();

      if (ServerManager.log != null)
        ServerManager.log.debug("" + ex);

    }


  }

  private final void updateDbConfig() {
    try {
      //compare current parameters with hibernate config
      boolean changed = false;
      // Only the four connection keys are compared. A dialect change alone, made with setDialect,
      // does not cause a rewrite.
      BufferedReader in = new BufferedReader(new FileReader(HIBERNATE_URI.substring(5)));
      String str = "";

      while ((str = in.readLine()) != null) {
        str = str.trim();
        if (str.startsWith("#"))
          continue;
        String key   = getPropertyKey(str).toLowerCase();
        String value = getPropertyValue(str);
        if (key.equals("hibernate.connection.driver_class") && !databaseDriverVal.equals(value)) {
          changed = true;
          break;
        } else if (key.equals("hibernate.connection.url") && !databaseUrlVal.equals(value)) {
          changed = true;
          break;
        } else if (key.equals("hibernate.connection.username") && !databaseLoginVal.equals(value)) {
          changed = true;
          break;
        } else if (key.equals("hibernate.connection.password") && !databasePasswordVal.equals(value)) {
          changed = true;
          break;
        }
      }
      in.close();


      if (changed) {
        String propContent = getPropFileContent("file:./etc/trackstudio.hibernate.properties");
        String dateTime    = (new Timestamp(System.currentTimeMillis())).toString();
        dateTime           = dateTime.substring(0, dateTime.indexOf('.'));
        String newContent  = "";
        newContent = propContent + "\n# Saved " + dateTime + '\n';
        // An unset dialect writes the generic dialect class. Because getPropFileContent comments
        // out any existing dialect line, the dialect the file held before is replaced either by
        // this default or by the setDialect value.
        newContent+= "hibernate.dialect " + (dialectVal.equals("")?"cirrus.hibernate.sql.GenericDialect":dialectVal) + '\n';
        newContent+= "hibernate.connection.url " + databaseUrlVal + '\n';
        newContent+= "hibernate.connection.driver_class " + databaseDriverVal + '\n';
        newContent+= "hibernate.connection.username " + databaseLoginVal + '\n';
        newContent+= "hibernate.connection.password " + databasePasswordVal + '\n';
        savePropFile("file:./etc/trackstudio.hibernate.properties", newContent);
      }

    } catch (Exception ex) {
      if (ServerManager.isDebug())
        ex.printStackTrace();

      if (ServerManager.log != null)
        ServerManager.log.debug("" + ex);

    }

  }

  /**
   * Each step reads, compares and writes its own file and catches its own exceptions, so a failure
   * with one file does not stop the other two.
   */
  public void updateConfig () {

    updatePropConfig();
    updateMailConfig();
    updateDbConfig();

  }


  public Process startServer () {

    Process serverProcess = null;

    try {
      // Any os.name containing "win" counts as Windows; this picks the javaw launcher, the
      // backslash paths and the ";" classpath separator.
      boolean isWindows = false;
      if (System.getProperty("os.name").toLowerCase().indexOf("win")!=-1)
      {
       isWindows=true;
      }

      String javaPath = System.getProperty("java.home") + (isWindows?"\\bin\\javaw":"/bin/java");
      if (ServerManager.log != null)  ServerManager.log.debug(javaPath);

      // form classpath
      String cpSeparator = (isWindows)?";":":";

      // Every classpath entry is relative, so the child JVM finds these jars only when the working
      // directory is the installation root.
      String classPath = "lib/jsse.jar"+cpSeparator+
                         "lib/jnet.jar"+cpSeparator+
                         "lib/jcert.jar"+cpSeparator+
                         "lib/javax.servlet.jar"+cpSeparator+
                         "lib/org.mortbay.jetty.jar"+cpSeparator+
                         "webapps/TrackStudio/WEB-INF/lib/xerces.jar" + cpSeparator+
                         "webapps/TrackStudio/WEB-INF/lib/jaxp.jar";

      if(ServerManager.log != null)
        ServerManager.log.debug(classPath);

      if(ServerManager.log != null)
        ServerManager.log.debug(System.getProperty("os.name").toLowerCase());

      String expParams[];
      String jettyPort = siteUrlVal.startsWith("https://")?"8080":serverPortVal;
      String jettySSLPort = siteUrlVal.startsWith("http://")?"443":serverPortVal;

      if  (ServerManager.log != null) {
        ServerManager.log.setPrefix("");
        // The logged command lists jetty.home last among the -D options, whereas the real argument
        // array passes it before jetty.port; the arguments themselves are the same.
        ServerManager.log.println("Start server: "+javaPath
                                         +" --add-opens=java.base/java.lang=ALL-UNNAMED"
                                         +" -Xmx384m"
                                         +" -classpath "+classPath
                                         +" -Djetty.port="+jettyPort
                                         +" -Djetty.ssl.port="+jettySSLPort
                                         +" -Dtrackstudio.Home="+(isWindows?".\\etc":"./etc")
                                         +" -Djetty.home=."
                                         +" org.mortbay.jetty.Server");
      }

      // The size 10 must match the indices filled below; adding an argument means growing the
      // array and shifting the main class index.
      expParams = new String [10];
      expParams[0] = javaPath;
      expParams[1] = "--add-opens=java.base/java.lang=ALL-UNNAMED";
      expParams[2] = "-Xmx384m";
      expParams[3] = "-classpath";
      expParams[4] = classPath;
      expParams[5] = "-Djetty.home=.";
      expParams[6] = "-Djetty.port=" + jettyPort;

      expParams[7] = "-Djetty.ssl.port=" + jettySSLPort;
      expParams[8] = "-Dtrackstudio.Home=" + (isWindows ? ".\\etc" : "./etc");

      expParams[9] = "org.mortbay.jetty.Server";

      // Passing an array gives each element to the JVM as one argument with no shell parsing, so a
      // classpath containing spaces stays one argument. Any failure leaves serverProcess null, and
      // that null is what the caller gets.
      serverProcess = Runtime.getRuntime().exec(expParams);

    } catch (Exception ex) {
      if (ServerManager.isDebug())
        ex.printStackTrace();

      if (ServerManager.log != null)
        ServerManager.log.debug("" + ex);

    }

    return serverProcess;


  }

  public Process stopServer() {
    // Always returns null and stops nothing; callers get no process handle from it.
    return null;
  }


  /**
   * private methods
   *
   */
  private final String getValue(String value, String str) {
    String res;
      // Looks for the first "name=" anywhere in str, so a longer key ending in the same text can
      // match first.
      int idx = str.indexOf(value + '=');
      if (idx == -1) {
        return "";
      }
      res = str.substring(idx + (value + '=').length());

      // The value ends at the nearest newline, or earlier at a tab or space found before that
      // newline. For "a=1 b\nc" and name "a", res is "1 b\nc", the newline is at 3 and the space
      // at 1, so the result is "1".
      int one = res.indexOf('\n');
      int two   = res.indexOf('\t');

      if (two != -1)
          if (one > two) {
            one = two;
          }

      int three = res.indexOf(' ');
      if (three != -1)
          if (one > three) {
            one = three;
          }

      if (one != -1) {
        res = res.substring(0, one);
      }
      return res.trim();
  }


  /**
  *  getSqlFilesDirectory
  */

  public String getSqlFilesDirectory() {
    return SQL_FILES_DIR;
  }

  public void setSqlFilesDirectory(String s) {
  }

  public String getInitalSqlFile() {
    return "";
  }

  public void setInitalSqlFile(String s) {
  }

  public String getCanNotStartMess() {
    return SMNaming.jbossCanNotStart;
  }

  public void changeDSMapping(String str) {
    return;
  }

  private final String getPropertyKey(String property) {
    // The key is everything before the first space, or the whole line when there is none;
    // "mail.smtp.host smtp" gives "mail.smtp.host".
    int spacePos = property.indexOf(" ");
    if (spacePos == -1)
      return property;
    return property.substring(0, spacePos);
  }

  private final String getPropertyValue(String property) {
    int spacePos = property.indexOf(" ");
    // Returns everything after the first space, so "key  value" with two spaces gives " value"
    // with a leading space; callers compare that string as it is. A line with no space, or one
    // ending at its first space, gives "".
    if (spacePos == -1 || property.length() == spacePos + 1)
      return "";
    return property.substring(spacePos + 1);
  }

  // reads the config file and comments out every line holding a managed key
  private final String getPropFileContent(String configUri) {
    String content = "";
    try {
      BufferedReader in = new BufferedReader(new FileReader(configUri.substring(5)));
      String str = "";
      while ((str = in.readLine()) != null) {

        String outLine= str.trim();
        String lowerStr = str.trim().toLowerCase();
        // Lines that already start with '#' are copied as they are. Every other line is written
        // back trimmed, so its indentation is lost.
        if (!lowerStr.startsWith("#")) {

          // One list covers the keys of all three files, plus a license key that no method here
          // writes back, so that key ends up commented out too. Matching is by prefix, so any
          // longer key that begins with one of these names is commented out as well.
          if ( lowerStr.startsWith("trackstudio.FormMailNotification".toLowerCase()) ||
               lowerStr.startsWith("trackstudio.debug".toLowerCase()) ||
               lowerStr.startsWith("trackstudio.License".toLowerCase()) ||
               lowerStr.startsWith("trackstudio.uploadDir".toLowerCase()) ||
               lowerStr.startsWith("trackstudio.siteURL".toLowerCase()) ||
               lowerStr.startsWith("trackstudio.encoding".toLowerCase()) ||
               lowerStr.startsWith("trackstudio.sendMail".toLowerCase()) ||
               lowerStr.startsWith("trackstudio.debug".toLowerCase()) ||
               lowerStr.startsWith("mail.transport.protocol".toLowerCase()) ||
               lowerStr.startsWith("mail.store.protocol".toLowerCase()) ||
               lowerStr.startsWith("mail.pop3.host".toLowerCase()) ||
               lowerStr.startsWith("mail.from".toLowerCase()) ||
               lowerStr.startsWith("mail.pop3.user".toLowerCase()) ||
               lowerStr.startsWith("mail.smtp.host".toLowerCase()) ||
               lowerStr.startsWith("mail.smtp.user".toLowerCase()) ||
               lowerStr.startsWith("mail.smtp.password".toLowerCase()) ||
               lowerStr.startsWith("mail.pop3.password".toLowerCase()) ||
               lowerStr.startsWith("hibernate.dialect".toLowerCase()) ||
               lowerStr.startsWith("hibernate.connection.url".toLowerCase()) ||
               lowerStr.startsWith("hibernate.connection.driver_class".toLowerCase()) ||
               lowerStr.startsWith("hibernate.connection.username".toLowerCase()) ||
               lowerStr.startsWith("hibernate.connection.password".toLowerCase())
          )
            outLine= "#"+outLine;
        }
        content = content + outLine + '\n';
      }
      in.close();
    } catch (Exception ex) {
      if (ServerManager.isDebug())
        ex.printStackTrace();

      if (ServerManager.log != null)
        ServerManager.log.debug("" + ex);

    }

    // Returns "" if reading fails; the updater then writes only the header and new block,
    // replacing the whole file.
    return content;
  }

  /**
   * Copies the file as it is, ending every line with '\n'; the loaders append missing keys to this
   * copy so no existing line changes.
   */
  private final String getPropFileContent2(String configUri) {
    String content = "";
    try {
      BufferedReader in = new BufferedReader(new FileReader(configUri.substring(5)));
      String str = "";

      while ((str = in.readLine()) != null) {
          content = content + str + '\n';
      }
      in.close();
    } catch (Exception ex) {
      if (ServerManager.isDebug())
        ex.printStackTrace();

      if (ServerManager.log != null)
        ServerManager.log.debug("" + ex);
    }

    return content;
  }


  private final void savePropFile(String conFileUri, String newContent) {

    try {
      // FileWriter truncates the target, so the file holds exactly newContent afterwards; closing
      // the PrintWriter flushes the buffer to disk.
      PrintWriter out = new PrintWriter(
                          new BufferedWriter(new FileWriter(conFileUri.substring(5)))
                        );
      out.print(newContent);
      out.close();
    } catch (Exception ex) {
      if (ServerManager.isDebug())
        ex.printStackTrace();


      if (ServerManager.log != null)
        ServerManager.log.debug("" + ex);
    }
  }

  /**
   * Constructor
   */
  public JettyServer() {
    // The fields hold file values as soon as construction finishes, so setters and updateConfig
    // always start from what the files held then.
    Logger.consoleDebug("jetty server constructor");
    loadParametersFromConfig();
  }


}
