/*
 * Fills the message list for each task row of the list report before its detail band is evaluated.
 * It reads the row's task_id field and the report_id, user_id, tz, lc and msgHoursFormat
 * parameters set by ListReport. If the report's filter includes the message view, it fills the
 * MsgsCollection variable with a MsgBean per message.
 */
package gran.app.report.listrep;

import cirrus.hibernate.Session;

import dori.jasper.engine.JRDefaultScriptlet;
import dori.jasper.engine.JRScriptletException;

import gran.app.Config;
import gran.app.adapter.AdapterManager;
import gran.app.filter.FValue;
import gran.app.filter.MessageList;
import gran.cache.TaskCacheManager;
import gran.exception.GranException;
import gran.model.Message;
import gran.model.Report;
import gran.tools.Logger;
import gran.tools.formatter.DateFormatter;
import gran.tools.formatter.HourFormatter;

import java.util.Collection;
import java.util.Iterator;

public class MessagesScriptlet extends JRDefaultScriptlet{
	
	private static final Logger log = new Logger("MessagesScriptlet");
	
	public MessagesScriptlet() {
		super();
	}

	/**
	 * JasperReports calls this before each detail band. The shared MsgsCollection is emptied
	 * first, so each task's subreport shows only its own messages and rows do not pile up.
	 */
	public void beforeDetailEval() throws JRScriptletException {
	     log.debug("MessagesScriptlet started");
	   //Get collection from Variable
	     Collection var = (Collection) getVariableValue("MsgsCollection");
	     
	   //Clear it
	     var.removeAll(var);
	     
	   //See what's happening with our report_id
	     String report_id = (String) getParameterValue("report_id");
	     log.debug("report_id=" + report_id);
	     
	     try {

	     // The session only loads the Report to find its filter id and is closed in the finally. A
	     // GranException raised inside is then wrapped as a JRScriptletException.
	     Session sess = Config.getInstance().getSessionFactory().openSession();			
	     try {

	   //Get filter id
	     String filter_id = ((Report)sess.load(Report.class, report_id)).getFilter().getId();
	     log.debug("filter_id=" + filter_id);
	     
	   //Get filter
	     FValue filter = AdapterManager.getInstance().getFilterAdapterManager().getFValue(filter_id);
	     
	   //See what's happening with our task_id
	     
	     log.debug("task_id=" + (String) getFieldValue("task_id"));
	     log.debug("tz=" + (String)getParameterValue("tz"));
	     log.debug("lc=" + (String)getParameterValue("lc"));
	     	
	   //If this filter shows messages
	   	  //If it shows this task's messages
		  if (filter.hasListValue(FValue.USE, FValue.MESSAGEVIEW)) {
			TaskCacheManager.getInstance().find((String)getFieldValue("task_id")).getHash();
			DateFormatter formatter = new DateFormatter((String)getParameterValue("tz"),(String)getParameterValue("lc"));
			
			// The messages are selected by MessageList for the row's task and the report's user,
			// using the same filter.
			for (Iterator it = new MessageList((String)getFieldValue("task_id"), (String)getParameterValue("user_id")).getMessageList(filter).iterator(); it.hasNext();) {
				log.debug("getMessageList iterator called");
				Message msg = (Message)it.next();
				// A null handler, resolution or description becomes an empty string. Zero hours
				// are also blank.
				MsgBean mymsg = new MsgBean(          
			    msg.getPruser().getUser().getName(),
			    formatter.parse(msg.getTime()), 
				msg.getMstatus().getName(),			    	   
                (msg.getHandler()!=null?msg.getHandler().getName():""),
                (msg.getResolution()!=null?msg.getResolution().getName():""),
                (msg.getHrs()==null || msg.getHrs().doubleValue()==0?"":HourFormatter.format(msg.getHrs(), (String)getParameterValue("msgHoursFormat"))),
                (msg.getDescription()!=null?msg.getDescription():""));

				// Beans are added in the order MessageList returns them.
				var.add(mymsg);
			}
		  }
		  
		} catch (Exception ex) {
			throw new GranException(ex);
		} finally {
			sess.close();
		}
	     } catch (Exception ex) {
	    	 throw new JRScriptletException(ex);
	     }
	}
}
