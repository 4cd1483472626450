package gran.app.filter;

import java.util.HashMap;
import java.util.StringTokenizer;

/**
 * The settings of a filter: key to String value, one value per key (as BaseFilterAdapter stores
 * them). A key holding a list (e.g. USE, the fields the filter shows and matches) keeps its items
 * in one value separated by LIST_DELIMITER.
 * A criterion stored under a field's key is the text of a customizer; a leading "_" selects the
 * customizer's second mode (see TextCustomizer and TaskList).
 */
public class FValue extends HashMap {

    /**
     * An item that contains ";" would be read back as two items.
     */
    public static final String LIST_DELIMITER = ";";

    public static final String USE = "use";
    public static final String CATEGORY = "category";
    public static final String STATUS = "status";
    public static final String RESOLUTION = "resolution";
    public static final String SUBMITTER = "submitter";
    public static final String HANDLER = "handler";
    public static final String DEADLINE = "deadline";
    public static final String SUBMITDATE = "submitdate";
    public static final String UPDATEDATE = "updatedate";
    public static final String CLOSEDATE = "closedate";
    public static final String BUDGET = "budget";
    public static final String ABUDGET = "abudget";
    public static final String CHILDCOUNT = "childcount";
    public static final String MESSAGECOUNT = "messagecount";
    public static final String PRIORITY = "priority";
    /** prefix of a custom field's key: UDF + udf id */
    public static final String UDF = "udf_";
    public static final String NAVIGATOR = "navigator";
    public static final String DESCRIPTION = "description";
    public static final String MESSAGEVIEW = "messageview";
    public static final String BULKPROCESSINGTOOL = "bulkprocessingtool";
    /** sort column; a leading "_" sorts descending */
    public static final String SORTORDER = "sortorder";
    /** tasks per page */
    public static final String ONPAGE = "onpage";
    /** set: the list holds all subtasks, not only the children */
    public static final String SUBTASK = "subtask";
    /** criterion on the message type of a task's messages */
    public static final String MESSAGEFILTER = "messagefilter";

    public FValue() {
    }

    /**
     * A value that is not a String makes this throw ClassCastException.
     */
    public String get(String key) {
        return (String) super.get(key);
    }

    public void put(String key, String value) {
        super.put(key, value);
    }

    /**
     * Matches whole items exactly and case-sensitively. For example, "status;udf_3" holds "status"
     * but not "stat". A null list or item gives false.
     */
    public boolean hasListValue(String key, String item) {
        String list = get(key);
        if (list == null || item == null)
            return false;
        for (StringTokenizer st = new StringTokenizer(list, LIST_DELIMITER); st.hasMoreTokens(); )
            if (st.nextToken().equals(item))
                return true;
        return false;
    }
}
