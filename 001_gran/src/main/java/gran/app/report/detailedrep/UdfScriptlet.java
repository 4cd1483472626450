/*
 * Fills the UdfCollection report variable before each detail row with one caption and value pair
 * per user-defined field of the report filter's task. It runs after MessagesScriptlet's own
 * per-row work. It relies on the report_id, tz and lc parameters and the row's task_id field, all
 * of which DetailedReport provides.
 */
package gran.app.report.detailedrep;

import cirrus.hibernate.Session;

import dori.jasper.engine.JRScriptletException;

import gran.app.Config;
import gran.app.adapter.kernel.udf.UDFValue;
import gran.app.report.listrep.MessagesScriptlet;
import gran.cache.TaskCacheItem;
import gran.cache.TaskCacheManager;
import gran.exception.GranException;
import gran.model.Report;
import gran.model.Udf;
import gran.tools.formatter.DateFormatter;

import java.util.Collection;
import java.util.Iterator;

public class UdfScriptlet extends MessagesScriptlet {
     public void beforeDetailEval() throws JRScriptletException {
         super.beforeDetailEval();
         Collection lstUDF = (Collection) this.getVariableValue("UdfCollection");
         // The same collection object is reused for every row, so it is emptied first; otherwise
         // the fields of earlier rows would pile up.
         lstUDF.removeAll(lstUDF);

         String report_id = (String) this.getParameterValue("report_id");
         try {
             Session session = Config.getInstance().getSessionFactory().openSession();

             try {
                 Report report = (Report) session.load(Report.class, report_id);

                 // The list of fields comes from the filter's task in the task cache, while the
                 // values are looked up on the row's task. A field with no value for that task
                 // shows as an empty string.
                 TaskCacheItem tci = TaskCacheManager.getInstance().find(report.getFilter().getTask().getId());

                 for (Iterator i = tci.getUDFHash().iterator(); i.hasNext();) {
                     String value = "";
                     Udf udf = (Udf) i.next();
                     UDFValue udfValue = (UDFValue) TaskCacheManager.getInstance().find((String)this.getFieldValue("task_id")).getUDFValues().get(udf.getId());
                     if (udfValue != null)
                          value = udfValue.getValueAsString(new DateFormatter((String)this.getParameterValue("tz"), (String)this.getParameterValue("lc")));

                     lstUDF.add(new UdfBean(udf.getCaption(), value));
                 }
             }
             catch (Exception e) {
                 throw new GranException(e);
             }
             finally {
                 session.close();
             }
         }
         catch (Exception ex) {
             // Any failure, including the wrapped GranException, reaches the report engine as a
             // JRScriptletException.
             throw new JRScriptletException(ex);
         }
     }

}
