/*
 * Holds one user-defined field caption and its display text, created by UdfScriptlet for each row.
 */
package gran.app.report.detailedrep;


public class UdfBean {
    private String udfName;
    private String udfValue;

    public String getUdfName() {
        return udfName;
    }

    public String getUdfValue() {
        return udfValue;
    }

    private final void initDefaults() {
        udfName = "";
        udfValue = "";
    }

    public UdfBean(String udfName, String udfValue) {
        // The defaults are overwritten at once, so null arguments stay null.
        initDefaults();
        this.udfName = udfName;
        this.udfValue = udfValue;
    }
}
