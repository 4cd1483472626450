/*
 * Declares the configuration contract for a server: paired getters and setters for site URLs,
 * upload directory, port, debug flag, database connection, mail sending and mail store settings,
 * SQL file locations and encoding. Other methods load or save these settings and start or stop the
 * server process.
 */
package gran.sman;

public interface Server {
    public String getSiteUrl();
    public void setSiteUrl(String url);
    
    public String getHTTPSiteUrl();
    public void setHTTPSiteUrl(String url);
    
    public String getHTTPSSiteUrl();
    public void setHTTPSSiteUrl(String url);
    
    public String getUploadDirectory();
    public void setUploadDirectory(String directory);
    
    public String getServerPort();
    public void setServerPort(String serverPort);
    
    public boolean isUseDebug();
    public void setUseDebug(boolean useDebug);
    
    /**
     * Database connection settings: URL, driver class name, login and password.
     */
    public String getDatabaseUrl();
    public void setDatabaseUrl(String url);
    
    public String getDatabaseDriver();
    public void setDatabaseDriver(String driver);
    
    public String getDatabaseLogin();
    public void setDatabaseLogin(String login);
    
    public String getDatabasePassword();
    public void setDatabasePassword(String password);
    
    public boolean isUseNotification();
    public void setUseNotification(boolean useNotification);
    
    /**
     * Outgoing mail settings, used when notification is enabled.
     */
    public String getSmtpHost();
    public void setSmtpHost(String smtpHost);
    
    public String getMailFrom();
    public void setMailFrom(String mailFrom);
    
    public String getTransportProtocol();
    public void setTransportProtocol(String transportProtocol);
    
    public String getSmtpLogin();
    public void setSmtpLogin(String smtpLogin);
    
    public String getSmtpPassword();
    public void setSmtpPassword(String smtpPassword);
    
    public boolean isUseSubmitByEmail();
    public void setUseSubmitByEmail(boolean useSubmitByEmail);
    
    /**
     * Mail store settings, which sit next to the submit-by-email flag.
     */
    public String getStoreHost();
    public void setStoreHost(String storeHost);
    
    public String getStoreProtocol();
    public void setStoreProtocol(String storeProtocol);
    
    public String getStoreLogin();
    public void setStoreLogin(String storeLogin);
    
    public String getStorePassword();
    public void setStorePassword(String storePassword);
    
    public String getSqlFilesDirectory();
    public void setSqlFilesDirectory(String sqlFilesDirectory);
    
    public String getInitalSqlFile();
    public void setInitalSqlFile(String initalSqlFile);
  
    public String getEncoding();
    public void setEncoding(String encoding);
    
    /**
     * The dialect can only be set; no matching getter is declared.
     */
    public void setDialect(String dialect);
    
    /**
     * One method reads the settings from configuration and the other writes them back.
     */
    public void loadParametersFromConfig();
    public void updateConfig();
    
    public void changeDSMapping(String url);
    
    /**
     * Returns a message text for when the server cannot start.
     */
    public String getCanNotStartMess();
    
    /**
     * Both return a java.lang.Process handle for the launched operating system process.
     */
    public Process startServer();
    public Process stopServer();
}
