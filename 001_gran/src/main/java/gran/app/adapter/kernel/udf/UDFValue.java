/*
 * Holds one stored user-defined field value, with a slot for each kind of data and an Integer type
 * code saying which slot counts. getValueAsString chooses the slot from that code and turns it
 * into display text, using a DateFormatter for dates.
 */
package gran.app.adapter.kernel.udf;

import gran.exception.GranException;
import gran.tools.formatter.DateFormatter;

import java.sql.Timestamp;

public class UDFValue {
    private String str;
    private Double num;
    private Timestamp dat;
    private String list;
    private Integer type;
    private String udflist;
    /**
     * Type codes compared against type in getValueAsString. Codes outside 0 to 5 match no branch
     * and give an empty string.
     */
    public static int STRING = 0;
    public static int FLOAT = 1;
    public static int DATE = 2;
    public static int LIST = 3;
    public static int INTEGER = 4;
    public static int MEMO = 5;

    public UDFValue(Integer type, String str, Double num, Timestamp dat,
                    String list, String udflist)
            throws GranException {
        try {
            this.type = type;
            this.str = str;
            this.num = num;
            this.dat = dat;
            this.list = list;
            this.udflist = udflist;
        } catch (Exception e) {
            throw new GranException(e);
        }
    }

    /**
     * type stays null here, so getValueAsString returns an empty string.
     */
    public UDFValue() {
        str = null;
        num = null;
        dat = null;
        list = null;
        udflist = null;
    }

    public String getValueAsString(DateFormatter df) {
        if (type == null) return "";
        // A type whose slot is null also falls through to the empty string, for example DATE with
        // dat null.
        if ( (type.intValue() == STRING || type.intValue() == MEMO) && getStr() != null) {
            return getStr();
        } else if (type.intValue() == LIST && getList() != null) {
            return getList();
        } else if (type.intValue() == FLOAT && getNum() != null) {
            return getNum().toString();
        } else if (type.intValue() == INTEGER && getNum() != null) {
            // INTEGER values are stored in the Double slot and truncated toward zero: num 3.7
            // gives "3", while the same number under FLOAT gives "3.7".
            return new Integer(getNum().intValue()).toString();
        } else if (type.intValue() == DATE && getDat() != null) {
            return df.parse(getDat());
        } else {
            return "";
        }
    }

    public String getStr() {
        return str;
    }

    public Double getNum() {
        return num;
    }

    public Timestamp getDat() {
        return dat;
    }

    public String getList() {
        return list;
    }

    public String getUdfList() {
        return udflist;
    }

}
