/*
 * Builds per-thread lookup maps from report option keys to display labels for one user: the
 * grouping fields, the numeric values and the aggregate functions. Fixed keys get labels from I18n
 * for that user. Custom fields add entries keyed "_udf_" plus their id, labelled with their own
 * caption; list-type ones go to the field map and integer or float ones to the value map. Each
 * getter returns what its set call stored on the same thread, in sorted key order since the maps
 * are TreeMaps.
 */
package gran.app.report.distribrep;

import gran.app.I18n;
import gran.app.adapter.kernel.udf.UDFValue;
import gran.model.Udf;
import gran.model.User;

import java.util.Collection;
import java.util.Iterator;
import java.util.Map;
import java.util.TreeMap;

/**
 * <code>instance = DRLists.getInstance;<br>
 * instance.setFields(...);<br>
 * instance.setValues(...);<br>
 * instance.setFunctions(...);<br>
 */
public class DRLists {

  /**
   * One ThreadLocal per map, so requests on different threads never read each other's labels; they
   * hold raw Map objects, hence the casts in the getters.
   */
  private ThreadLocal fields = new ThreadLocal();
  private ThreadLocal values = new ThreadLocal();
  private ThreadLocal functions = new ThreadLocal();

  public static DRLists getInstance(){
    return instance;
  }
  /**
   * One shared instance serves every caller. Each set call replaces that map for the calling thread
   * only, and a getter returns null until its matching set call has run in that thread.
   */
  private static DRLists instance = new DRLists();

  /**
   * Rebuilds the field map from scratch. The udfs collection must not be null and must hold only
   * Udf objects, or the iterator or the cast throws.
   */
  public void setFields(User user, Collection udfs)throws Exception{
    Map fields = new TreeMap();
    fields.put("category",I18n.getString(user,"ReportGenerator.java.CATEGORY"));
    fields.put("handler",I18n.getString(user,"ReportGenerator.java.HANDLER"));
    fields.put("handler_status",I18n.getString(user,"ReportGenerator.java.HANDLERSTATUS"));
    fields.put("priority",I18n.getString(user,"ReportGenerator.java.PRIORITY"));
    fields.put("resolution",I18n.getString(user,"ReportGenerator.java.RESOLUTION"));
    fields.put("status",I18n.getString(user,"ReportGenerator.java.STATUS"));
    fields.put("submitter",I18n.getString(user,"ReportGenerator.java.SUBMITTER"));
    fields.put("submitter_status",I18n.getString(user,"ReportGenerator.java.SUBMITTERSTATUS"));
    for(Iterator i=udfs.iterator();i.hasNext();){
      Udf udf = (Udf) i.next();
      // Only list-type custom fields are offered as grouping fields, since DistrScriptlet.getField
      // groups a custom field by its list key.
      if(udf.getType().intValue()==UDFValue.LIST){
        fields.put("_udf_" + udf.getId(),udf.getCaption());
      }
    }
    this.fields.set(fields);
  }
  /**
   * Returns null if setFields has not yet run on this thread.
   */
  public Map getFields(){
    return (Map) fields.get();
  }
  /**
   * Rebuilds the value map; integer and float custom fields are added, any other custom field type
   * is left out.
   */
  public void setValues(User user, Collection udfs)throws Exception{
    Map values = new TreeMap();
    values.put("abudget",I18n.getString(user,"ReportGenerator.java.ABUDGET"));
    values.put("budget",I18n.getString(user,"ReportGenerator.java.BUDGET"));
    values.put("msgcount",I18n.getString(user,"ReportGenerator.java.MESSAGECOUNT"));
    values.put("taskcount",I18n.getString(user,"ViewReport.inc.TASKCOUNT"));
    for(Iterator i=udfs.iterator();i.hasNext();){
      Udf udf = (Udf) i.next();
      // Custom field keys share the "_udf_" prefix with the field map, so one list custom field
      // and one numeric custom field never collide only because their ids differ.
      if(udf.getType().intValue()==UDFValue.INTEGER||udf.getType().intValue()==UDFValue.FLOAT){
        values.put("_udf_" + udf.getId(),udf.getCaption());
      }
    }
    this.values.set(values);
  }
  public Map getValues(){
    return (Map) values.get();
  }
  /**
   * The four function keys match the names DistrScriptlet.getFunction recognises.
   */
  public void setFunctions(User user)throws Exception{
    Map functions = new TreeMap();
    functions.put("avg",I18n.getString(user,"ViewReport.inc.AVG"));
    functions.put("max",I18n.getString(user,"ViewReport.inc.MAX"));
    functions.put("min",I18n.getString(user,"ViewReport.inc.MIN"));
    functions.put("sum",I18n.getString(user,"ViewReport.inc.SUM"));
    this.functions.set(functions);
  }
  public Map getFunctions(){
    return (Map) functions.get();
  }
  /**
   * A private constructor keeps the static instance as the only one.
   */
  private DRLists(){}
}
