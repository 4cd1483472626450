/*
 * Builds one XML document for a task and every id its task adapter reports as a child. The root
 * task comes last, so each task becomes a defect element with its fields, user-defined fields,
 * attachment names and messages. The text is zipped into the task's upload directory, and the
 * task's cached attachments are then invalidated. Dates and user-defined field values are rendered
 * with the exporting user's date formatter, timezone and locale.
 */
package gran.app.adapter.export;

import cirrus.hibernate.Session;

import gran.app.Config;
import gran.app.adapter.AdapterManager;
import gran.app.task.Attachment;
import gran.cache.TaskCacheItem;
import gran.cache.TaskCacheManager;
import gran.cache.UserCacheItem;
import gran.cache.UserCacheManager;
import gran.exception.GranException;
import gran.model.Message;
import gran.model.Udf;
import gran.tools.Logger;
import gran.tools.Zip;
import gran.tools.formatter.DateFormatter;
import gran.tools.formatter.HourFormatter;

import java.io.File;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;

/**
 * Exports a task and its subtasks as XML into a zip file in the task's upload directory.
 */
public class XMLExportAdapter implements ExportAdapter {
	private static Logger log = new Logger("gran.app.adapter.export.XMLExportAdapter");

    /**
     * No setup is needed, so initialisation always reports success.
     */
    public boolean init() {
		return true;
	}

	public String getDescription() {
		return "Basic XML Export Adapter";
	}

	/**
	 * Escapes the five XML special characters so the value can go into element text or a
	 * double-quoted attribute. String.valueOf turns null into the text "null". For example, a<b &
	 * "c" becomes a&lt;b &amp; &quot;c&quot;.
	 */
	private static String escapeXml(Object value) {
		String s = String.valueOf(value);
		StringBuffer sb = new StringBuffer(s.length());
		for (int k = 0; k < s.length(); k++) {
			char c = s.charAt(k);
			switch (c) {
				case '&': sb.append("&amp;"); break;
				case '<': sb.append("&lt;"); break;
				case '>': sb.append("&gt;"); break;
				case '"': sb.append("&quot;"); break;
				case '\'': sb.append("&apos;"); break;
				default: sb.append(c);
			}
		}
		return sb.toString();
	}

	/**
	 * Any exception raised while building or writing the export, checked or not, reaches the outer
	 * catch and is rethrown as GranException, so no zip is written on failure.
	 */
	public void exportImpl(String taskId, String userId) throws GranException {
		try {
			UserCacheItem userItem =  UserCacheManager.getInstance().find(userId);
			DateFormatter dateFormatter = userItem.getUser().getDateFormatter();
            // The cast requires the task adapter to return an ArrayList. The root id is appended,
            // so it is exported after its children.
            ArrayList subTasks = (ArrayList) AdapterManager.getInstance().getTaskAdapterManager().getChildrenIdCollection(taskId);
            subTasks.add(taskId);
			StringBuffer buffer = new StringBuffer("");
			// The declared encoding comes from Config, and it has to match the bytes Zip.compress
			// writes for the document to parse correctly.
			buffer.append("<?xml version=\"1.0\" encoding=\"" + Config.getInstance().getEncoding() + "\"?>\n");
			buffer.append("<trackstudio-export>\n");
			for (Iterator i = subTasks.iterator(); i.hasNext();) {
				String id = (String) i.next();
				TaskCacheItem taskItem = TaskCacheManager.getInstance().find(id);
				HashMap hash = taskItem.getHash();
                buffer.append("<defect>\n");
				// print task content
            	if (taskItem.getTask().getId() != null)
            		buffer.append(" <id>" + escapeXml(taskItem.getTask().getId()) + "</id>\n");
            	// Fields from the cached hash are emitted only when present, so an absent key
            	// simply omits its element.
            	if (((String) hash.get("task_parent")) != null)
            		buffer.append(" <parent_id>" + escapeXml((String) hash.get("task_parent")) + "</parent_id>\n");
            	if (taskItem.getTask().getShortname() != null)
            		buffer.append(" <shortname>" + escapeXml(taskItem.getTask().getShortname()) + "</shortname>\n");
            	if (((String) hash.get("task_name")) != null)
            		buffer.append(" <name>" + escapeXml((String) hash.get("task_name")) + "</name>\n");
            	// The budget keys must be present, because a null Double here throws and aborts
            	// the whole export. Values at or below 0.01 are left out: 0.005 is skipped and 2.5
            	// is written using its preformatted text.
            	if (((Double) hash.get("task_budget")).floatValue() > 0.01f)
            		buffer.append(" <budget>" + escapeXml((String) hash.get("task_budget_fmt_txt")) + "</budget>\n");
            	if (((Double) hash.get("task_abudget")).floatValue() > 0.01f)
            		buffer.append(" <abudget>" + escapeXml((String) hash.get("task_abudget_fmt_txt")) + "</abudget>\n");
            	if (hash.get("task_submitdate") != null)
            		buffer.append(" <submitdate>" + escapeXml(dateFormatter.parse((java.sql.Timestamp)hash.get("task_submitdate"))) + "</submitdate>\n");
            	if (hash.get("task_updatedate") != null)
            		buffer.append(" <updatedate>" + escapeXml(dateFormatter.parse((java.sql.Timestamp)hash.get("task_updatedate"))) + "</updatedate>\n");
            	if (hash.get("task_closedate") != null)
            		buffer.append(" <closedate>" + escapeXml(dateFormatter.parse((java.sql.Timestamp)hash.get("task_closedate"))) + "</closedate>\n");
            	if (hash.get("task_deadline") != null)
            		buffer.append(" <deadline>" + escapeXml(dateFormatter.parse((java.sql.Timestamp)hash.get("task_deadline"))) + "</deadline>\n");
            	// Presence is tested on the priority key, but the text written is the name the
            	// cache item resolves.
            	if (hash.get("task_priority") != null)
            		buffer.append(" <priority>" + escapeXml(taskItem.getPriorityName()) + "</priority>\n");
            	// Category, status and resolution are each gated on the id-style key, while their
            	// display names come from separate name keys.
            	if (hash.get("task_category") != null)
            		buffer.append(" <category>" + escapeXml((String) hash.get("category_name")) + "</category>\n");
            	if (hash.get("task_status") != null)
            		buffer.append(" <status>" + escapeXml((String) hash.get("status_name")) + "</status>\n");
            	if (hash.get("task_resolution") != null)
            		buffer.append(" <resolution>" + escapeXml((String) hash.get("resolution_name")) + "</resolution>\n");
            	if (hash.get("task_submittername") != null)
            		buffer.append(" <submitter>" + escapeXml((String) hash.get("task_submittername")) + "</submitter>\n");
            	if (hash.get("task_handlername") != null)
            		buffer.append(" <handler>" + escapeXml((String) hash.get("task_handlername")) + "</handler>\n");
            	if (hash.get("task_description") != null)
            		buffer.append(" <description>" + escapeXml((String) hash.get("task_description")) + "</description>\n");
            	// The udfs element is written only when the count is non-null and positive. Fields
            	// whose string value is null are left out, so the element can end up empty.
            	if ((taskItem.getCountUDF() != null) && (taskItem.getCountUDF().intValue() > 0)) {
            		buffer.append(" <udfs>\n");
                	for (Iterator i2 = taskItem.getUDFHash().iterator(); i2.hasNext();) {
                		Udf udf = (Udf) i2.next();
                		// Values are formatted in the exporting user's timezone and locale, so two
                		// users can get different text for the same field.
                		String udfVal = udf.getValueAsString(userItem.getUser().getTimezone(), userItem.getUser().getLocale());
                		if (udfVal != null)
                			buffer.append("  <udf name=\"" + escapeXml(udf.getCaption()) + "\" value=\"" + escapeXml(udfVal) + "\"/>\n");

                	}
            		buffer.append(" </udfs>\n");
            	}
            	// getAttachments must not return null, since isEmpty is called on it. Only file
            	// names are exported, not file contents.
            	Collection files = taskItem.getAttachments();
            	if (!files.isEmpty()) {
            		buffer.append(" <files>\n");
	            	for (Iterator f = files.iterator(); f.hasNext();) {
	            		Attachment file = (Attachment) f.next();
	            		buffer.append("  <file>\n");
            			buffer.append("   <name>" + escapeXml(file.getName()) + "</name>\n");
	            		buffer.append("  </file>\n");
	            	}
            		buffer.append(" </files>\n");
            	}
            	// The messages element is always written, even when the task has no messages.
            	buffer.append(" <messages>\n");

                Collection mList = taskItem.getMessages();
                log.assertVal(mList != null, "listMessages() return null");
                if (!mList.isEmpty()) {
                    // The session is opened only when there are messages, and the finally block
                    // closes it whether or not building a message fails.
                    cirrus.hibernate.Session gse = Config.getInstance().getSessionFactory().openSession();
                    try {
                        Iterator iter = mList.iterator();
                    	while (iter.hasNext()) {
                    		// Each message is assembled in its own buffer and added to the
                    		// document only after all of its parts are built.
                    		StringBuffer buf = new StringBuffer("");
                    		Message msg = (Message) iter.next();

                            // print message header
                    		buf.append("     <message>\n");
                    		buf.append("       <status>" + escapeXml(msg.getMstatus().getName()) + "</status>\n");
                            // print message content
                    		buf.append("       <timestamp>" + escapeXml(dateFormatter.parse(msg.getTime())) + "</timestamp>\n");
                    		// The author's display name is looked up in the user cache by the id
                    		// of the message's user.
                    		buf.append("       <user>" + escapeXml(UserCacheManager.getInstance().find(msg.getPruser().getUser().getId()).getUser().getName()) + "</user>\n");
                    		// Spent hours, handler, resolution and description are optional per
                    		// message and are skipped when null.
                    		if (msg.getHrs()!=null)
                    			buf.append("       <time>" + escapeXml(HourFormatter.format(msg.getHrs(), "HH hh MM mm")) + "</time>\n");
                    		if (msg.getHandler() != null)
                    			buf.append("       <handler>" + escapeXml(msg.getHandler().getName()) + "</handler>\n");
                    		if (msg.getResolution() != null)
                    			buf.append("       <resolution>" + escapeXml(msg.getResolution().getName()) + "</resolution>\n");
                    		if (msg.getDescription() != null)
                    			buf.append("       <description>" + escapeXml(msg.getDescription()) + "</description>\n");
                            buf.append("     </message>\n");
                            buffer.append(buf.toString());
                    	}
                    } catch (Exception e) {
                    	throw new GranException(e);
                    } finally {
                    	gse.close();
                    }
                }
                buffer.append(" </messages>\n");
				buffer.append("</defect>\n");
			}
			buffer.append("</trackstudio-export>\n");

			// The full XML text is logged at debug level before compression.
			log.debug("Now compress:" + buffer.toString());
			log.debug("Save zipped file");
			// With upload dir /data/up and task 42, the file becomes /data/up/42/export.zip.
			// mkdirs creates missing directories, and its result is not checked.
			String homeDir = Config.getInstance().getUploadDir() + '/' + taskId + '/';
			File homeDirFile = new File(homeDir);
			homeDirFile.mkdirs();
			Zip.compress(buffer.toString(),homeDir + "export.zip");

			// The root task's upload directory has just received export.zip, so its cached
			// attachment list is invalidated.
			TaskCacheManager.getInstance().find(taskId).invalidateAttachments();
		} catch (Exception e) {
			throw new GranException(e);
		}
	}
}
