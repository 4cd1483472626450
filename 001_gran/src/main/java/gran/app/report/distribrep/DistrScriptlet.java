/*
 * JasperReports scriptlet that builds a cross-tab grid before the detail band is evaluated. The
 * report's filter selects tasks; each task is placed in a column by the x field and a row by the y
 * field, and its chosen value is combined into that cell with the chosen function.
 * beforeDetailEval loads the filter, then fillRows calls getValues, which feeds each task through
 * getField, getValue and setValue into the values array. Row totals then go in column xlist.size()
 * and column totals in row ylist.size(). The grid is formatted to strings and added as RowBean
 * objects to the RowCollection and TitleCollection report variables. The instance fields hold the
 * state of a single run and are all rebuilt by the next beforeDetailEval call.
 */
package gran.app.report.distribrep;

import cirrus.hibernate.Session;

import dori.jasper.engine.JRDefaultScriptlet;
import dori.jasper.engine.JRScriptletException;

import gran.app.Config;
import gran.app.adapter.AdapterManager;
import gran.app.adapter.kernel.udf.UDFValue;
import gran.app.filter.FValue;
import gran.app.filter.TaskList;
import gran.cache.TaskCacheItem;
import gran.cache.TaskCacheManager;
import gran.exception.GranException;
import gran.model.Report;
import gran.tools.Logger;
import gran.tools.formatter.HourFormatter;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class DistrScriptlet extends JRDefaultScriptlet {
  private static Logger log = new Logger("DistrScriptlet");

  /**
   * Grid capacity in rows (YD) and columns (XD); each includes one slot for the totals.
   */
  protected int YD;
  protected int XD;
  protected Collection subusers, subtasks, rows, title, col;
  protected String report_id, filter_id;
  protected FValue fv;
  protected List xlist, ylist, xlistNames, ylistNames;
  protected Object[][] values;
  protected DecimalFormat df;
  /**
   * Label shown for a task whose grouping field has no value.
   */
  protected static String NONE = "None";

  public void beforeDetailEval() throws dori.jasper.engine.JRScriptletException {
    // Allows up to 19 data columns plus the total column and up to 4999 data rows plus the total
    // row.
    XD = 20;
    YD = 5000;
    // Two fixed decimals, e.g. 3.5 formats as "3.50".
    df = new DecimalFormat("######0.00");

    rows = (Collection) this.getVariableValue("RowCollection");
    // Empties the collection in place, so the report variable keeps the same object but loses rows
    // from any earlier evaluation.
    rows.removeAll(rows);
    title = (Collection) this.getVariableValue("TitleCollection");
    title.removeAll(title);
    report_id = (String) getParameterValue("report_id");
    try {
      Session session = (Config.getInstance()).getSessionFactory().openSession();
      try {
        (TaskCacheManager.getInstance()).find(((Report) session.load(Report.class, report_id)).getFilter().getTask().getId());
        filter_id = ((Report) session.load(Report.class, report_id)).getFilter().getId();
        fv = (AdapterManager.getInstance().getFilterAdapterManager()).getFValue(filter_id);
        subtasks = (AdapterManager.getInstance().getTaskAdapterManager()).getChildsHash((String) getParameterValue("task_id")).values();
        // fillRows needs filter_id and fv set first, since getValues reads fv.
        fillRows();
      } catch (Exception e) {
        // The inner catch wraps the failure in GranException, and the outer one wraps that in
        // JRScriptletException, the exception this Jasper callback declares; the session is closed
        // in finally either way.
        throw new GranException(e);
      } finally {
        session.close();
      }
    } catch (Exception e) {
      throw new JRScriptletException(e);
    }
  }

  /**
   * Order matters: getValues fills the cells and both name lists, then row totals, then
   * countTotal, then padding and formatting.
   */
  protected void fillRows() throws Exception {
    xlist = new ArrayList();
    ylist = new ArrayList();
    xlistNames = new ArrayList();
    ylistNames = new ArrayList();
    values = new Object[YD][XD];
    getValues();

    Object val = null;
    // Folds each data row across its columns into the total column; getFunction skips nulls, so
    // with "sum" the cells 2, empty, 5 give 7.
    for (int i = 0; i < ylist.size(); i++) {
      val = null;
      for (int j = 0; j < xlist.size(); j++) {
        val = getFunction(val, values[i][j], (String) getParameterValue("function"));
      }
      putValue(i, xlist.size(), val);
    }
    // The total column's heading is the function key itself, e.g. "sum".
    xlistNames.add(xlistNames.size(), (String) getParameterValue("function"));
    // Must run after the row totals and the extra heading are in place: countTotal loops over
    // xlistNames.size() columns, so the total row also folds the row-total column into the corner
    // cell.
    countTotal();
    // Pads the headings to XD entries so the title row has as many cells as each data row.
    while (xlistNames.size() < XD) {
      xlistNames.add(xlistNames.size(), "");
    }
    title.add(new RowBean(xlistNames.toArray(), ""));
    String[][] data = formatValues(values, (String) getParameterValue("value"));
    // ylistNames now includes the total row name added by countTotal, so this emits every data row
    // and then the total row.
    for (int j = 0; j < ylistNames.size(); j++) {
      rows.add(new RowBean(data[j], (String) ylistNames.get(j)));
    }
  }

  /**
   * Folds each column, including the row-total column, down its data rows into row ylist.size().
   */
  protected void countTotal() throws Exception {
    Object val = null;
    for (int i = 0; i < xlistNames.size(); i++) {
      val = null;
      for (int j = 0; j < ylist.size(); j++) {
        val = getFunction(val, values[j][i], (String) getParameterValue("function"));
      }
      putValue(ylist.size(), i, val);
    }
    ylistNames.add(ylistNames.size(), (String) getParameterValue("function"));
  }

  /**
   * An index past the array bounds is logged and the write dropped instead of failing the report.
   */
  protected void putValue(int i, int j, Object value) {
    try {
      values[i][j] = value;
    } catch (ArrayIndexOutOfBoundsException ex) {
      log.debug("java.lang.ArrayIndexOutOfBoundsException catched! i=" + i + ", j=" + j + '.');
    }
  }

  /**
   * Uses the task and user parameters and the filter value fv to fetch the tasks, then places each
   * one in the grid.
   */
  protected void getValues() throws Exception {
    col = new TaskList((String) getParameterValue("task_id"), (String) getParameterValue("user_id")).getTaskList2(fv, true, true);
    for (Iterator i = col.iterator(); i.hasNext(); ) {
      TaskCacheItem tci = (TaskCacheItem) i.next();
      // getField returns null when a submitter or handler fails testUser, and setValue then skips
      // that task entirely.
      setValue(getField((String) getParameterValue("xfield"), tci.getHash(), tci.getUDFValues()),
               getField((String) getParameterValue("yfield"), tci.getHash(), tci.getUDFValues()), getValue((String) getParameterValue("value"), tci.getHash(), tci.getUDFValues()));
    }
  }

  /**
   * Merges value into the cell through getFunction; the first task to reach a cell finds it null,
   * so the cell simply takes that task's value.
   */
  protected void setValue(Map wx, Map wy, Object value) throws Exception {
    if (wx != null && wy != null) {
      // Rows and columns appear in order of first occurrence. The names lists stay index-aligned
      // with the key lists. Keys past XD - 1 columns or YD - 1 rows, whose slots hold the totals,
      // are not added, and their tasks add to no cell.
      if (!xlist.contains(wx.get("key")) && xlist.size() < XD - 1) {
        xlist.add(xlist.size(), wx.get("key"));
        xlistNames.add(xlistNames.size(), wx.get("value"));
      }
      if (!ylist.contains(wy.get("key")) && ylist.size() < YD - 1) {
        ylist.add(ylist.size(), wy.get("key"));
        ylistNames.add(ylistNames.size(), wy.get("value"));
      }
      // The cell is only updated when both keys were found or added; a task whose row or column
      // did not fit is dropped.
      if (xlist.contains(wx.get("key")) && ylist.contains(wy.get("key")))
        putValue(ylist.indexOf(wy.get("key")), xlist.indexOf(wx.get("key")),
                 getFunction(value, values[ylist.indexOf(wy.get("key"))][xlist.indexOf(wx.get("key"))], (String) getParameterValue("function")));
    }
  }

  /**
   * Returns a map whose "key" identifies the group and whose "value" is its display label. A null
   * key becomes its own group labelled NONE. An unknown name yields an empty map, which then acts
   * as a null key.
   */
  protected Map getField(String name, Map task, Map udfs) throws Exception {
    HashMap result = new HashMap();
    if (name.equals("priority")) {
      result.put("key", (String) task.get("task_priority"));
      result.put("value", task.get("task_priority") != null ? (String) task.get("priority_name") : NONE);
    } else if (name.equals("category")) {
      result.put("key", (String) task.get("task_category"));
      result.put("value", task.get("task_category") != null ? (String) task.get("category_name") : NONE);
    } else if (name.equals("status")) {
      result.put("key", (String) task.get("task_status"));
      result.put("value", task.get("task_status") != null ? (String) task.get("status_name") : NONE);
    } else if (name.equals("resolution")) {
      result.put("key", (String) task.get("task_resolution"));
      result.put("value", task.get("task_resolution") != null ? (String) task.get("resolution_name") : NONE);
    } else if (name.equals("submitter")) {
      // Submitter and handler based groupings only count tasks whose person passes testUser; other
      // tasks are excluded from the report.
      if (!testUser(task.get("task_submitter")))return null;
      result.put("key", (String) task.get("task_submitter"));
      result.put("value", task.get("task_submitter") != null ? (String) task.get("task_submittername") : NONE);
    } else if (name.equals("submitter_status")) {
      if (!testUser(task.get("task_submitter")))return null;
      result.put("key", (String) task.get("task_submitterstatus"));
      result.put("value", task.get("task_submitterstatus") != null ? (String) task.get("task_submitterstatusname") : NONE);
    } else if (name.equals("handler")) {
      if (!testUser(task.get("task_handler")))return null;
      result.put("key", (String) task.get("task_handler"));
      result.put("value", task.get("task_handler") != null ? (String) task.get("task_handlername") : NONE);
    } else if (name.equals("handler_status")) {
      if (!testUser(task.get("task_handler")))return null;
      result.put("key", (String) task.get("task_handlerstatus"));
      result.put("value", task.get("task_handlerstatus") != null ? (String) task.get("task_handlerstatusname") : NONE);
    } else if (name.indexOf("_udf_") == 0) {
      log.debug("udfs=" + udfs);
      log.debug("name.substring(5)=" + name.substring(5));
      log.debug("udfs.get(name.substring(5))=" + udfs.get(name.substring(5)));
      if (udfs.get(name.substring(5)) != null) {
        result.put("key", ( (UDFValue) udfs.get(name.substring(5))).getUdfList());
        result.put("value", ( (UDFValue) udfs.get(name.substring(5))).getList());
      } else {
        // A task without this custom field value is grouped under the string "null" and labelled
        // NONE.
        result.put("key", "null");
        result.put("value", NONE);
      }
    } else {
      log.debug("Unknown field name!");
    }
    return result;
  }

  /**
   * Returns the number folded into a cell, or null, which getFunction ignores.
   */
  protected Object getValue(String name, Map task, Map udfs) {
    if (name.equals("budget")) {
      return (Double) task.get("task_budget");
    } else if (name.equals("abudget")) {
      return (Double) task.get("this_task_abudget");
    } else if (name.equals("msgcount")) {
      return (Integer) task.get("task_messagecount");
    } else if (name.equals("taskcount")) {
      // Each task counts as 1, so with "sum" a cell holds the number of tasks in it.
      return new Integer(1);
    } else if (name.indexOf("_udf_") == 0) {
      log.debug("udfs=" + udfs);
      log.debug("name.substring(5)=" + name.substring(5));
      log.debug("udfs.get(name.substring(5))=" + udfs.get(name.substring(5)));
      if (udfs.get(name.substring(5)) != null) {
        return ( (UDFValue) udfs.get(name.substring(5))).getNum();
      } else {
        return null;
      }
    } else {
      log.debug("Unknown value name!");
      return null;
    }
  }

  /**
   * Combines a running result with one more value; a null on either side returns the other, and an
   * unknown function name returns null. The result type follows v1, so mixing Double and Integer
   * values throws ClassCastException.
   */
  protected Object getFunction(Object v1, Object v2, String name) {
    if (v2 == null) {
      return v1;
    }
    if (v1 == null) {
      return v2;
    }
    if (name.equals("sum")) {
      return (v1 instanceof Double ? (Object) new Double(((Double) v1).doubleValue() + ((Double) v2).doubleValue())
                                     : new Integer(((Integer) v1).intValue() + ((Integer) v2).intValue()));
    } else if (name.equals("avg")) {
      // Averages pairwise, halving at each step: for Integer values 2, 4, 6 the result goes 3,
      // then (3+6)/2 = 4, with integer division truncating.
      return (v1 instanceof Double ? (Object) new Double((((Double) v1).doubleValue() + ((Double) v2).doubleValue()) / 2)
                                     : new Integer((((Integer) v1).intValue() + ((Integer) v2).intValue()) / 2));
    } else if (name.equals("min")) {
      return (v1 instanceof Double ? (Object) new Double(((Double) v1).doubleValue() < ((Double) v2).doubleValue() ? ((Double) v1).doubleValue() : ((Double) v2).doubleValue()) :
              new Integer(((Integer) v1).intValue() < ((Integer) v2).intValue() ? ((Integer) v1).intValue() : ((Integer) v2).intValue()));
    } else if (name.equals("max")) {
      return (v1 instanceof Double ? (Object) new Double(((Double) v1).doubleValue() > ((Double) v2).doubleValue() ? ((Double) v1).doubleValue() : ((Double) v2).doubleValue()) :
              new Integer(((Integer) v1).intValue() > ((Integer) v2).intValue() ? ((Integer) v1).intValue() : ((Integer) v2).intValue()));
    } else {
      log.debug("Unknown function name!");
    }
    return null;
  }

  /**
   * Formats the data rows and the total row across all XD columns; empty cells become "". Budgets
   * show the hour format followed by two decimals in parentheses, counts show as integers and
   * custom fields as Double text.
   */
  protected String[][] formatValues(Object[][] values, String name) throws Exception {
    String[][] result = new String[YD][XD];
    for (int j = 0; j < ylistNames.size(); j++) {
      for (int i = 0; i < XD; i++) {
        if (values[j][i] == null) {
          result[j][i] = new String("");
        } else {
          if (name.equals("budget") || name.equals("abudget")) {
            result[j][i] = HourFormatter.format( (Double) values[j][i], (String) getParameterValue("HoursFormat")) + " (" + df.
                format( ( (Double) values[j][i]).doubleValue()) + ')';
          } else if (name.equals("msgcount") || name.equals("taskcount")) {
            result[j][i] = ( (Integer) values[j][i]).toString();
          } else if (name.indexOf("_udf_") == 0) {
            result[j][i] = ( (Double) values[j][i]).toString();
          }
        }
      }
    }
    return result;
  }

  /**
   * Accepts a task with no person set, or one whose person is the requesting user or someone the
   * requesting user is a parent of according to the user adapter.
   */
  protected boolean testUser(Object handler) throws Exception {
    if (handler == null) {
      return true;
    } else if ( ( (String) handler).equals( (String) getParameterValue("user_id")) ||
               (AdapterManager.getInstance().getUserAdapterManager()).isParentOf( (String) getParameterValue("user_id"), (String) handler)) {
      return true;
    } else {
      return false;
    }
  }
}
