/*
 * Holds one DBMS entry. Name, SchemaGenerator key and dialect are fixed at construction, while
 * login, password and driver map can be replaced through setters. compareTo orders entries by name
 * alone. Comparing with an object that is not a DBMSItem throws ClassCastException, and a null
 * name throws NullPointerException.
 */
package gran.sman;

import java.util.Map;

/**
 * One DBMS of etc/dbms.xml: its name, default login, the SchemaGenerator key, the Hibernate
 * dialect and its JDBC drivers (driver class to URL). Sorted by name.
 */
public class DBMSItem implements Comparable {
    private String name;
    private String login;
    private String password;
    private String sgenName;
    private String dialect;
    private Map drivers;

    public DBMSItem(String name, String login, String password, String sgenName, String dialect,
            Map drivers) {
        this.name = name;
        this.login = login;
        this.password = password;
        this.sgenName = sgenName;
        this.dialect = dialect;
        this.drivers = drivers;
    }

    public String getName() {
        return name;
    }

    public String getLogin() {
        return login;
    }

    public void setLogin(String login) {
        this.login = login;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getSgenName() {
        return sgenName;
    }

    public String getDialect() {
        return dialect;
    }

    public Map getDrivers() {
        return drivers;
    }

    public void setDrivers(Map drivers) {
        this.drivers = drivers;
    }

    public int compareTo(Object o) {
        return name.compareTo(((DBMSItem) o).getName());
    }
}
