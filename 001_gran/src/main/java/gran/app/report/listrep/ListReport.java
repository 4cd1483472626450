/*
 * Builds the data for a JasperReports list report of tasks, with one row per task and one column
 * per field the report's filter marks as used. getListFieldsMap decides the column order once and
 * is called in two ways. With captions, it gives the header parameters that getReportParameters
 * returns along with the user, locale, footer and subreport values. With field names, it tells
 * getDatasource which task value goes in each numbered column. Every row also ends with its task
 * id. MessagesScriptlet reads that id and the parameters set here to fill the message subreport.
 */
package gran.app.report.listrep;

import cirrus.hibernate.Session;

import dori.jasper.engine.JRDataSource;
import dori.jasper.engine.util.JRLoader;

import gran.app.Config;
import gran.app.Find;
import gran.app.I18n;
import gran.app.adapter.AdapterManager;
import gran.app.adapter.kernel.udf.UDFValue;
import gran.app.filter.FValue;
import gran.app.filter.TaskList;
import gran.app.report.GeneralReport;
import gran.app.report.HibernateQueryResultDataSource;
import gran.app.report.ReportGenerator;
import gran.cache.TaskCacheItem;
import gran.cache.TaskCacheManager;
import gran.exception.GranException;
import gran.model.Filter;
import gran.model.Report;
import gran.model.Rtype;
import gran.model.Task;
import gran.model.Udf;
import gran.model.User;
import gran.tools.Logger;
import gran.tools.formatter.DateFormatter;
import gran.tools.formatter.HourFormatter;

import java.io.InputStream;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.servlet.ServletContext;

public class ListReport implements GeneralReport {
	
	private static final Logger log = new Logger("ReportGenerator");
	/**
	 * The fixed number of report columns, f1 to f21. Both the header map and each data row are
	 * padded with nulls up to this count.
	 */
	private static int FIELD_QTY = 21;
	
	private Report report;
	private String taskId;
	private String userId;
	private Map initParameters;

	public ListReport(Report report, String taskId, String userId, Map initParameters) {
		this.report = report; this.taskId = taskId; this.userId = userId; this.initParameters = initParameters;
	}
	
	/**
	 * Returns the report parameters. These are the column captions name1 to name21 (unused slots
	 * are null), plus titles, the ids and locale the scriptlet reads, the message subreport's
	 * labels, and the compiled subreport itself. Any failure comes out as a GranException.
	 */
	public Map getReportParameters(ServletContext context) throws GranException {
		//Get record fields on this report in i18n format to be able to put them on top of list as report header
		Map activeFields = getListFieldsMap(
			ReportGenerator.getInstance().getFValue(report.getId()), Find.findUserByPrimaryKey(userId), false);
	
		User user = Find.findUserByPrimaryKey(userId);	
		
		activeFields.put("topTitle", report.getName());
		activeFields.put("report_id", report.getId());
		activeFields.put("user_id", userId);
		// MessagesScriptlet reads tz and lc to format message dates the same way as the task
		// cells.
		activeFields.put("tz", user.getTimezone());
		activeFields.put("lc", user.getLocale());

		//subreport variables and texts
		activeFields.put("msgInfo", I18n.getString(user, "Messages.inc.INFO"));
		activeFields.put("msgDescription", I18n.getString(user, "Messages.inc.DESCRIPTION"));
		activeFields.put("msgTypeTitle", I18n.getString(user, "Messages.inc.MESSAGE_TYPE"));
		activeFields.put("msgHandlerTitle", I18n.getString(user, "Messages.inc.HANDLER"));
		activeFields.put("msgResolutionTitle", I18n.getString(user, "Messages.inc.RESOLUTION"));
		activeFields.put("msgHoursTitle", I18n.getString(user, "Messages.inc.HOURS"));
		// MessagesScriptlet reads this back as msgHoursFormat to format message hours. It is the
		// same pattern getDatasource uses for budgets.
		activeFields.put("msgHoursFormat", I18n.getString(user, "ListReport.java.FORMAT"));

		//Get report filter, task and record type names
		Session sess;
		try {
			// This session only loads the three names for the footer, and the inner finally closes
			// it even if a load fails.
			sess = Config.getInstance().getSessionFactory().openSession();
			try {
				// The footer joins the filter, task and record type names with localized labels,
				// for example "Filter: Open; Task: Root; Type: Bug".
				String footer =
					I18n.getString(user, "ListReport.java.FILTER") + ": " +
						((Filter)sess.load(Filter.class, report.getFilter().getId())).getName() + "; " +
					I18n.getString(user, "ListReport.java.TASK") + ": " +
						((Task)sess.load(Task.class, report.getTask().getId())).getName() + "; " +
					I18n.getString(user, "ListReport.java.TYPE") + ": " +
						((Rtype)sess.load(Rtype.class, report.getRtype().getId())).getName();
				activeFields.put("bottomTitle", footer);
			} catch (Exception ex) {
				throw new GranException(ex);
			} finally {
				sess.close();
			}
			
			// The compiled subreport is passed in as a parameter object so that the main report
			// can embed it.
			activeFields.put("MessagesSubreport", JRLoader.loadObject(context.getResourceAsStream("/html/reports/MessagesSubreport.jasper")));					
		} catch (Exception ex) {
			throw new GranException(ex);
		}

		return activeFields;
	}
	
	/**
	 * Builds one Object[] row of 22 cells per task in the filtered task list. Cells 0 to 20 hold
	 * formatted values in column order and cell 21 holds the task id. These are mapped to the
	 * names f1 to f21 and task_id.
	 */
	public JRDataSource getDatasource() throws GranException {
		List data = new ArrayList();
		List fields = null; 
		Map fieldsMap = null;
		
		try {

			FValue filter = ReportGenerator.getInstance().getFValue(report.getId());
			User user = Find.findUserByPrimaryKey(userId);
			DateFormatter formatter = new DateFormatter(user.getTimezone(), user.getLocale());			
			// Each element is a TaskCacheItem. Its getHash map supplies the standard fields and
			// getUDFValues supplies the UDF cells.
			Collection taskList = new TaskList(taskId, userId).getTaskList2(filter, true, true);	
			Map activeFields = getListFieldsMap(filter, user, true);
			// The keys are Integer positions, so sorting them gives the numeric column order 1, 2,
			// ... 21 fixed by getListFieldsMap.
			List fieldsOrdered = new ArrayList(activeFields.keySet());
			Collections.sort(fieldsOrdered);		
	        
	        Session sess = Config.getInstance().getSessionFactory().openSession();			
				try {
					
					for (Iterator it = taskList.iterator(); it.hasNext(); ) {
						TaskCacheItem item = (TaskCacheItem)it.next();
						fieldsMap = item.getHash();
						fields = new ArrayList();

						for (Iterator i2 = fieldsOrdered.iterator(); i2.hasNext(); ) {
							Object cur = i2.next();
							String fieldName = (String)activeFields.get(cur);

							// A null name is one of the padding columns past the last used field,
							// so the cell stays null.
							if (fieldName == null) {
								fields.add(null); 
							} else if (fieldName.startsWith("udf_")) {
								// UDF cell value
								UDFValue udfval = (UDFValue)item.getUDFValues().get(fieldName.substring("udf_".length()));
								// The UDF key is the name without its "udf_" prefix. A task with
								// no value for that UDF gets an empty cell.
								if (udfval == null) {
									fields.add("");
								} else {
									fields.add(udfval.getValueAsString(new DateFormatter(user.getTimezone(), user.getLocale())));
								}
							} else {
								// Standard cell value
								Object obj = fieldsMap.get(fieldName);

								if (obj == null) {
									fields.add("");
								} else if (obj instanceof Timestamp) {
									//format dates according to the user's timezone and locale
									fields.add(formatter.parse((Timestamp)obj));									
								} else if (fieldName.equals("task_budget") || fieldName.equals("task_abudget")) {
									// A zero budget is shown blank; any other, such as 0.75 or
									// 1.5, is formatted.
									if (((Double)obj).doubleValue() == 0) {
										fields.add("");
									} else {
										fields.add(HourFormatter.format((Double)obj, 
												I18n.getString(user, "ListReport.java.FORMAT")));
									}
								} else if (fieldName.equals("task_name")){
									// prefix the task name with its ancestors when subtasks are shown
									StringBuffer path = new StringBuffer("");
									
									// Ancestor paths are added only when the filter has a subtask
									// value.
									if (filter!= null && filter.get("subtask") != null) {
										ArrayList ancestors = AdapterManager.getInstance().getTaskAdapterManager().getTaskChain(taskId, (String)fieldsMap.get("task_id"));

										for (Iterator iterator = ancestors.iterator(); iterator.hasNext();) {
											TaskCacheItem ancestor = (TaskCacheItem) iterator.next();
											// Every chain entry except the row's own task is
											// added. For a chain A, B, C where C is the row's
											// task, the cell becomes "A=>B=>C", in the order
											// getTaskChain returns the entries.
											if (!((String)fieldsMap.get("task_id")).equals(ancestor.getTask().getId()))
											path.append(ancestor.getProperty("task_name") + "=>");
										}
									}
									
									fields.add(path.toString() + fieldsMap.get("task_name"));
								} else {
									fields.add(obj.toString()); 
								}
							}
						}
						
						// The width is brought up to FIELD_QTY so that the task id always lands at
						// index 21.
						for (int i=fields.size(); i < FIELD_QTY; i++) {
							fields.add(null);
						}
						
						// With 21 cells already present, this appends the id as the 22nd cell,
						// which matches the "task_id" mapping.
						fields.add(FIELD_QTY, (String)fieldsMap.get("task_id"));
						
						data.add(fields.toArray());
				}
			} catch (Exception ex) {
				throw new GranException(ex);
			} finally {
				sess.close();
			}
	
			// The names line up by position with the row cells: f1 is cell 0, and task_id is cell
			// 21.
			String[] mappings = new String[] {
				"f1","f2","f3","f4","f5","f6","f7","f8","f9","f10",
				"f11","f12","f13","f14","f15","f16","f17","f18","f19","f20","f21","task_id"
			};
			
			return new HibernateQueryResultDataSource(data, mappings);
		} catch (Exception ex) {
			throw new GranException(ex);
		}
	}

	/**
	 * Loads the compiled main report from the web application's resources.
	 */
	public InputStream getReportFile(ServletContext context) throws GranException {
		try {
			return context.getResourceAsStream("/html/reports/ListReport.jasper");
		} catch (Exception ex) {
			throw new GranException(ex);
		}
	}

	/**
	 * Return a map for active fields on this report. Either the keys are
	 * sequential names such as name1 and values are the field's caption (i18n),
	 * or, if byIndex is set, the keys are the field positions and values are
	 * the field names.
	 * 
	 * @param user User (used to display captions)
	 * @return a Map of captions or field names for each field on report
	 * @throws GranException
	 */
	private final Map getListFieldsMap(FValue filter, User user, boolean byIndex) throws GranException {
		log.debug("getActiveFieldsMap called");
		Map ret = null;
		Session sess;
		// Column counter, starting at 1. Each used field takes the next number, so the columns
		// have no gaps.
		int i=1;
		
		try {
			ret = new HashMap();
			Map index = new HashMap();

			// The fixed fields are checked in a set order, from category to priority. For example,
			// with only STATUS and HANDLER used, they become columns 1 and 2.
			if (filter.hasListValue(FValue.USE, FValue.CATEGORY)) {
				ret.put("name" + i, I18n.getString(user, "ReportGenerator.java.CATEGORY"));
				index.put(new Integer(i), "category_name");
		        i++;
			}

			if (filter.hasListValue(FValue.USE, FValue.STATUS)) {
				ret.put("name" + i, I18n.getString(user, "ReportGenerator.java.STATUS"));
				index.put(new Integer(i), "status_name");
		        i++;
		    }

			if (filter.hasListValue(FValue.USE, FValue.RESOLUTION)) {
				ret.put("name" + i, I18n.getString(user, "ReportGenerator.java.RESOLUTION"));
				index.put(new Integer(i), "resolution_name");
		        i++;
		    }

			if (filter.hasListValue(FValue.USE, FValue.SUBMITTER)) {
				ret.put("name" + i, I18n.getString(user, "ReportGenerator.java.SUBMITTER"));
				index.put(new Integer(i), "task_submittername");
		        i++;
		    }

			if (filter.hasListValue(FValue.USE, FValue.HANDLER)) {
				ret.put("name" + i, I18n.getString(user, "ReportGenerator.java.HANDLER"));
				index.put(new Integer(i), "task_handlername");
		        i++;
		    }

			if (filter.hasListValue(FValue.USE, FValue.DEADLINE)) {
				ret.put("name" + i, I18n.getString(user, "ReportGenerator.java.DEADLINE"));
				index.put(new Integer(i), "task_deadline");
		        i++;
		    }

			if (filter.hasListValue(FValue.USE, FValue.SUBMITDATE)) {
				ret.put("name" + i, I18n.getString(user, "ReportGenerator.java.SUBMIT_DATE"));
				index.put(new Integer(i), "task_submitdate");
		        i++;
		    }

			if (filter.hasListValue(FValue.USE, FValue.UPDATEDATE)) {
				ret.put("name" + i, I18n.getString(user, "ReportGenerator.java.UPDATE_DATE"));
				index.put(new Integer(i), "task_updatedate");
		        i++;
		    }

			if (filter.hasListValue(FValue.USE, FValue.CLOSEDATE)) {
				ret.put("name" + i, I18n.getString(user, "ReportGenerator.java.CLOSE_DATE"));
				index.put(new Integer(i), "task_closedate");
		        i++;
		    }

			if (filter.hasListValue(FValue.USE, FValue.BUDGET)) {
				ret.put("name" + i, I18n.getString(user, "ReportGenerator.java.BUDGET"));
				index.put(new Integer(i), "task_budget");
		        i++;
		    }

			if (filter.hasListValue(FValue.USE, FValue.ABUDGET)) {
				ret.put("name" + i, I18n.getString(user, "ReportGenerator.java.ABUDGET"));
				index.put(new Integer(i), "task_abudget");
		        i++;
		    }

			if (filter.hasListValue(FValue.USE, FValue.CHILDCOUNT)) {
				ret.put("name" + i, I18n.getString(user, "ReportGenerator.java.CHILDCOUNT"));
				index.put(new Integer(i), "task_childcount");
		        i++;
		    }

			if (filter.hasListValue(FValue.USE, FValue.MESSAGECOUNT)) {
				ret.put("name" + i, I18n.getString(user, "ReportGenerator.java.MESSAGECOUNT"));
				index.put(new Integer(i), "task_messagecount");
		        i++;
		    }

			if (filter.hasListValue(FValue.USE, FValue.PRIORITY)) {
				ret.put("name" + i, I18n.getString(user, "ReportGenerator.java.PRIORITY"));
				index.put(new Integer(i), "priority_name");
		        i++;
			}
			
			sess = Config.getInstance().getSessionFactory().openSession();			
			try {
				// The UDFs come from the task cache entry of the report filter's task. Only those
				// whose UDF id is in the filter's USE list become columns, and they follow the
				// fixed fields.
				for (Iterator it = TaskCacheManager.getInstance().find(((Report)sess.load(Report.class, report.getId())).getFilter().getTask().getId()).getFilterUDFHash().iterator(); it.hasNext(); ) {
					Udf udf = (Udf)it.next();
					if (filter.hasListValue(FValue.USE, FValue.UDF + udf.getId())) {
						ret.put("name" + i, udf.getCaption());
						index.put(new Integer(i), "udf_" + udf.getId());
				        i++;
					}
				}
			} catch (Exception ex) {
				throw new GranException(ex);
			} finally {
				sess.close();
			}

			
			// The task name is always a column, whatever the filter says, and is placed after
			// every UDF column.
			ret.put("name" + i, I18n.getString(user, "ReportGenerator.java.TASKNAME"));
			index.put(new Integer(i), "task_name");
	        i++;

			if (filter.hasListValue(FValue.USE, FValue.DESCRIPTION)) {
				ret.put("name" + i, I18n.getString(user, "ReportGenerator.java.DESCRIPTION"));
				index.put(new Integer(i), "task_description");
		        i++;
		    }

			// The remaining positions up to FIELD_QTY get null. In the example with STATUS and
			// HANDLER, task name is column 3 and columns 4 to 21 are null.
			for (;i<=FIELD_QTY;i++) {
				ret.put("name" + i, null);
				index.put(new Integer(i), null);
		    }
			
			// byIndex gives Integer positions mapped to internal field names for getDatasource.
			// Otherwise the result has "nameN" keys mapped to captions for the header.
			return byIndex?index:ret;		
		} catch (Exception ex) {
			throw new GranException(ex);
		}		
	}

	public ListReport() {
	}}
