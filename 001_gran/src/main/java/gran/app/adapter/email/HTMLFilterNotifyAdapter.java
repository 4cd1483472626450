/*
 * Builds and sends HTML notification mail for a filter subscription on a task. sendMsgImpl gets
 * the subject, body and content type through the filter-notify adapter manager and hands them to
 * MailWriter for the user's email address. getMsgTextImpl builds the body from several parts in
 * order: the caller's message, a task header from getTaskHeader, a table of filtered tasks, one
 * row per task message from convertMessageToText, and then either the reply form from addForms or
 * closing markup. The static underscore helpers wrap fragments in cell and font tags using the
 * shared colour fields, so every table uses the same palette.
 */
package gran.app.adapter.email;

import cirrus.hibernate.Session;

import gran.app.Config;
import gran.app.Find;
import gran.app.I18n;
import gran.app.adapter.AdapterManager;
import gran.app.filter.FValue;
import gran.app.filter.TaskList;
import gran.app.filter.TaskListViewEmail;
import gran.app.task.MstatusHandlerResolutionListItem;
import gran.cache.TaskCacheItem;
import gran.cache.TaskCacheManager;
import gran.cache.UserCacheItem;
import gran.cache.UserCacheManager;
import gran.exception.GranException;
import gran.model.Message;
import gran.model.Resolution;
import gran.model.Udf;
import gran.model.User;
import gran.tools.BaseWrapper;
import gran.tools.Logger;
import gran.tools.MailWriter;
import gran.tools.formatter.DateFormatter;
import gran.tools.formatter.HourFormatter;

import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;
import java.util.TreeSet;

import javax.mail.internet.InternetAddress;

public class HTMLFilterNotifyAdapter implements FilterNotifyAdapter {

    private static Logger log = new Logger("gran.app.adapter.email.HTMLFilterNotifyAdapter");

    /**
     * Nothing needs setting up, so initialization always reports success.
     */
    public boolean init() {
        return true;
    }

    public String getDescription() {
        return "HTML Filter Notify Adapter";
    }

    /**
     * These colour and font fields are static and not final, so assigning one anywhere changes
     * every mail rendered after that point.
     */
    protected static String FORE_COLOR = "#FFFFFF";
    protected static String LTABLE_BG_COLOR = "#F0F0F0";
    protected static String DTABLE_BG_COLOR = "#0047BE";
    protected static String TD_FORE_COLOR = "#00129D";
    protected static String TD_BG_COLOR = "#B1C5EA";
    protected static String TH_BG_COLOR = "#547ED9";
    protected static String GRAY_COLOR = "#666666";
    protected static String LITTLE_FONT_SIZE = "2";
    protected static String LITTLE_FONT_FAMILY = "Tahoma, Arial";

    /**
     * Produces exactly the same markup as _TDFONT. convertMessageToText uses it for the cells of
     * each message.
     */
    protected static String _TD2FONT(String str) {
        return "<font" +
                " color=\"" + TD_FORE_COLOR + "\"" +
                " size=\"" + LITTLE_FONT_SIZE + "\"" +
                " face=\"" + LITTLE_FONT_FAMILY + "\""  +
                ">" + str + "</font>\n";
    }

    /**
     * Header cell on the darker header background. Its text is normally wrapped by _THFONT so that
     * it shows white.
     */
    protected static String _TH(String str) {
        return "<TH bgcolor=\"" + TH_BG_COLOR + "\">" + str + "</TH>\n";
    }

    /**
     * Small dark-blue text with a trailing newline, meant to sit inside _TD or _TD2 cells. Like
     * every wrapper here, it does not escape its argument, so callers pass user text through
     * escapeHtml first.
     */
    protected static String _TDFONT(String str) {
        return "<font" +
                " color=\"" + TD_FORE_COLOR + "\"" +
                " size=\"" + LITTLE_FONT_SIZE + "\"" +
                " face=\"" + LITTLE_FONT_FAMILY + "\""  +
                ">" + str + "</font>\n";
    }

    /**
     * Small text in FORE_COLOR, white, so it is readable on the TH_BG_COLOR and DTABLE_BG_COLOR
     * header backgrounds.
     */
    protected static String _THFONT(String str) {
        return "<font" +
                " color=\"" + FORE_COLOR + "\"" +
                " size=\"" + LITTLE_FONT_SIZE + "\"" +
                " face=\"" + LITTLE_FONT_FAMILY + "\"" +
                ">" + str + "</font>\n";
    }

    /**
     * Data cell on the light blue TD_BG_COLOR background. The task header uses it for its value
     * column.
     */
    protected static String _TD(String str) {
        return "<TD bgcolor=\"" + TD_BG_COLOR + "\">" + str + "</TD>\n";
    }

    /**
     * Data cell on the light grey background. The reply form and message rows use it.
     */
    protected static String _TD2(String str) {
        return "<TD bgcolor=\"" + LTABLE_BG_COLOR + "\">" + str + "</TD>\n";
    }

    /**
     * Header cell that uses the light blue data colour, not TH_BG_COLOR. It gives column captions
     * such as message type and hours a lighter look than the main headers.
     */
    protected static String _TH2(String str) {
        return "<TH bgcolor=\"" + TD_BG_COLOR + "\">" + str + "</TH>\n";
    }

    /**
     * Small text in the dark header colour, for captions inside the light _TH2 cells.
     */
    protected static String _FONT(String str) {
        return "<font" +
                " color=\"" + DTABLE_BG_COLOR + "\"" +
                " size=\"" + LITTLE_FONT_SIZE + "\"" +
                " face=\"" + LITTLE_FONT_FAMILY + "\"" +
                ">" + str + "</font>\n";
    }

    /**
     * Replaces the five HTML-special characters with entities and copies everything else
     * unchanged. For example, a<b & "c" becomes a&lt;b &amp; &quot;c&quot;. A null input is
     * returned as null, and string concatenation then renders it as the word null.
     */
    private static String escapeHtml(String s) {
        if (s == null)
            return null;
        // The initial capacity is only a hint. The buffer grows when an entity expands one
        // character into several.
        StringBuffer sb = new StringBuffer(s.length());
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            switch (c) {
                case '&': sb.append("&amp;"); break;
                case '<': sb.append("&lt;"); break;
                case '>': sb.append("&gt;"); break;
                case '"': sb.append("&quot;"); break;
                case '\'': sb.append("&#39;"); break;
                default: sb.append(c);
            }
        }
        return sb.toString();
    }

    /**
     * Returns a self-contained nested table: an outer dark-bordered table with an optional title
     * row, and an inner white table of label/value rows. The path and alias rows always appear.
     * Budgets, dates, workflow fields, people, description and mail-enabled UDFs appear only when
     * the ACL adapter lets pruserId view the task.
     */
    protected String getTaskHeader(String taskId, String pruserId) throws GranException {
        log.debug("printTaskTitle called");
        String result = "";
        // The cached hash maps column-style keys such as task_name to raw values. Formatted
        // variants such as task_budget_fmt are stored alongside the raw ones.
        HashMap task = TaskCacheManager.getInstance().find(taskId).getHash();
        boolean viewAllowedByACL = AdapterManager.getInstance().getACLAdapterManager().viewAllowedByACL(taskId, pruserId);
        User entry = Find.findUserByPrimaryKey(pruserId);
        // All dates in the header are rendered in the recipient's own timezone and locale, not the
        // server's.
        DateFormatter df = new DateFormatter(entry.getTimezone(), entry.getLocale());

        result += "<table width=\"100%\" cellpadding=0 cellspacing=0 border=1 bgcolor=\""+DTABLE_BG_COLOR+"\" bordercolor=\""+DTABLE_BG_COLOR+"\">\n";
        // The title row is skipped when the name is null or empty, so the header then starts
        // directly with the path.
        if( task.get("task_name") != null
                && !((String)task.get("task_name")).equals("") ) {
            result += "<tr height=\"28\">\n" +
                    "<th>"+_THFONT(escapeHtml((String)task.get("task_name")))+"</th>\n" +
                    "</tr>\n";
        }
        result += "<tr>\n" +
                "<td>\n" +
                "<table width=\"100%\" cellpadding=4 cellspacing=2 border=0 bgcolor=\""+FORE_COLOR+"\">\n";

        // Строим путь к задаче
        String path = "<tr><th width=\"20%\" bgcolor=\""+TH_BG_COLOR+"\">" + _THFONT(I18n.getString(entry,"Notify.java.PATH")) + "</th>\n";
        String tmpStr = "";

        // Each task returned by getTaskChain becomes a link to Index.jsp with go=jumpmail and the
        // task ID, prefixed by " => ". The links are concatenated in the order the chain returns
        // them into a single value cell.
        for(Iterator i = AdapterManager.getInstance().getTaskAdapterManager().getTaskChain(null,taskId).iterator();i.hasNext();) {
            TaskCacheItem t = (TaskCacheItem)i.next();
            String url =  Config.getInstance().getSiteURL();
            log.assertVal(url!=null, "trackstudio.siteURL should be specified");
            String link_title = "<a href=\""+url+"/jsp/Index.jsp?go=jumpmail&ID="+t.getTask().getId()+"\">" + escapeHtml((String)t.getProperty("task_name")) + "</a>";
            tmpStr += (" => " + link_title) + '\n';
        }
        path += _TD(_TDFONT(tmpStr)) + "</tr>\n";
        result += path;

        // The alias row appears only for a non-empty short name.
        if( task.get("task_shortname") != null
                && !((String)task.get("task_shortname")).equals("") ) {
            result += "<tr>"+_TH(_THFONT(I18n.getString(entry,"Notify.java.ALIAS"))) + _TD(_TDFONT(escapeHtml((String)task.get("task_shortname")))) + "</tr>\n";
        }

        // Every row inside this block depends on the ACL check done above. A user without view
        // permission gets only the title, path and alias.
        if ( viewAllowedByACL ) {
            // Budgets are compared as floats and shown only above 0.01, so a zero budget produces
            // no row. The displayed text is the preformatted task_budget_fmt string, wrapped in
            // nobr so it does not wrap.
            if( ((Double)task.get("task_budget")).floatValue() > 0.01 ) {
                result += "<tr>"+ _TH(_THFONT(I18n.getString(entry,"Notify.java.BUDGET"))) + _TD(_TDFONT("<nobr>"+(String)task.get("task_budget_fmt")+"</nobr>")) + "</tr>\n";
            }
            if( ((Double)task.get("task_abudget")).floatValue() > 0.01 ) {
                result += "<tr>" + _TH(_THFONT(I18n.getString(entry,"Notify.java.ABUDGET"))) + _TD(_TDFONT("<nobr>"+(String)task.get("task_abudget_fmt")+"</nobr>")) + "</tr>\n";
            }
            // Each date row is added only when its timestamp is present. The DateFormatter built
            // for the recipient turns it into text.
            if( task.get("task_submitdate") != null) {
                result += "<tr>" + _TH(_THFONT(I18n.getString(entry,"Notify.java.SUBMIT_DATE"))) + _TD(_TDFONT(df.parse((java.sql.Timestamp)task.get("task_submitdate")))) + "</tr>\n";
            }
            if( task.get("task_updatedate") != null) {
                result += "<tr>" + _TH(_THFONT(I18n.getString(entry,"Notify.java.UPDATE_DATE")))+ _TD(_TDFONT(df.parse((java.sql.Timestamp)task.get("task_updatedate")))) + "</tr>\n";
            }
            if( task.get("task_closedate") != null) {
                result += "<tr>" + _TH(_THFONT(I18n.getString(entry,"Notify.java.CLOSE_DATE"))) + _TD(_TDFONT(df.parse((java.sql.Timestamp)task.get("task_closedate")))) + "</tr>\n";
            }
            if( task.get("task_deadline") != null) {
                result += "<tr>" + _TH(_THFONT(I18n.getString(entry,"Notify.java.DEADLINE"))) + _TD(_TDFONT(df.parse((java.sql.Timestamp)task.get("task_deadline")))) + "</tr>\n";
            }

            // Priority text comes from the cache item's getPriorityName rather than from the hash,
            // which holds only the task_priority key tested here.
            if( task.get("task_priority") != null) {
                result += "<tr>" + _TH(_THFONT(I18n.getString(entry,"Notify.java.PRIORITY")))  + _TD(_TDFONT(TaskCacheManager.getInstance().find(taskId).getPriorityName())) + "</tr>\n";
            }
            // The row is keyed on task_category being set, but it displays the separate
            // category_name entry. Status and resolution below follow the same pattern.
            if( task.get("task_category") != null) {
                result += "<tr>" + _TH(_THFONT(I18n.getString(entry,"Notify.java.CATEGORY"))) + _TD(_TDFONT((String)task.get("category_name"))) + "</tr>\n";
            }
            if( task.get("task_status") != null) {
                result += "<tr>" + _TH(_THFONT(I18n.getString(entry,"Notify.java.STATUS"))) + _TD(_TDFONT((String)task.get("status_name"))) + "</tr>\n";
            }
            if( task.get("task_resolution") != null) {
                result += "<tr>" + _TH(_THFONT(I18n.getString(entry,"Notify.java.RESOLUTION"))) + _TD(_TDFONT((String)task.get("resolution_name"))) + "</tr>\n";
            }
            if( task.get("task_submittername") != null) {
                result += "<tr>" + _TH(_THFONT(I18n.getString(entry,"Notify.java.SUBMITTER"))) + _TD(_TDFONT(escapeHtml((String)task.get("task_submittername")))) + "</tr>\n";
            }
            if( task.get("task_handlername") != null) {
                result += "<tr>" + _TH(_THFONT(I18n.getString(entry,"Notify.java.HANDLER"))) + _TD(_TDFONT(escapeHtml((String)task.get("task_handlername")))) + "</tr>\n";
            }
            // The description sits inside pre, so its line breaks and spacing survive in the mail.
            // It is escaped before being wrapped.
            if( task.get("task_description") != null
                    && !((String)task.get("task_description")).equals("") ) {
                result += "<tr>" + _TH(_THFONT(I18n.getString(entry,"Notify.java.DESCRIPTION")))+ _TD2("<pre>"+_TDFONT(escapeHtml((String)task.get("task_description")))+"</pre>") + "</tr>\n";
            }

// UDF
            log.debug("Listing UDF");
            // Each UDF value is converted using the recipient's timezone ID and locale string. A
            // row is added only when the UDF's mail flag equals 1 and the converted value is not
            // null.
            TaskCacheItem t = TaskCacheManager.getInstance().find(taskId);
            for(Iterator i = t.getUDFHash().iterator(); i.hasNext();) {
                Udf udf = (Udf) i.next();

                String s = "";
                s = udf.getValueAsString(df.getTimeZone().getID(),df.getLocale().toString());

                log.debug("UDF value="+s);

                if(udf.getMail()!=null && udf.getMail().intValue()==1 && s!=null)
                    result += "<tr>" + _TH(_THFONT(udf.getCaption())) + _TD(_TDFONT(escapeHtml(s))) + "</tr>\n";
            }
        }

// end of task info

        result += "</table></td>\n</tr>\n</table><br>\n";
        return result;
    }



    /**
     * The pieces are appended in a fixed order. The messages table opened below is left open, and
     * either addForms or the else branch closes it, so both paths must emit the closing table tag.
     * Any exception is wrapped in GranException by the inner catch, and that is wrapped again by
     * the outer catch.
     */
    public String getMsgTextImpl(String message, String fltId, String pruserId, String taskId, String previous) throws GranException {
        String result = new String("");

        // The cached member supplies both the User used for formatting and the permission check
        // for MESSAGE_CREATE.
        UserCacheItem member = UserCacheManager.getInstance().find(pruserId);
        HashMap task = TaskCacheManager.getInstance().find(taskId).getHash();
        try{
			// The Hibernate session is opened for the duration of the body build and is always
			// closed in the finally block, on both success and failure.
			Session session = Config.getInstance().getSessionFactory().openSession();
        try {
        	User entry = member.getUser();

			boolean viewAllowedByACL = AdapterManager.getInstance().getACLAdapterManager().viewAllowedByACL(taskId, pruserId);

			DateFormatter df = new DateFormatter(entry.getTimezone(), entry.getLocale());

            // The message is placed inside italics as given, without escaping, so callers supply
            // text that is already valid in HTML.
            result += "<i>" + message + "</i>";
            result += getTaskHeader(taskId,pruserId);
// отчет пишется тут
            FValue fValue = AdapterManager.getInstance().getFilterAdapterManager().getFValue( fltId );
            TaskList taskList = new TaskList(taskId,pruserId);
            Collection list = taskList.getTaskList2( fValue,viewAllowedByACL,true );
            TaskListViewEmail taskListView = new TaskListViewEmail(entry,taskId,fValue);
            // The task table is emitted only for a non-null, non-empty list. Otherwise the body
            // goes straight from the header to the messages section.
            if( list != null && !list.isEmpty() ) {
                result += "<table width=\"100%\" cellpadding=\"2\" cellspacing=\"2\" border=\"1\" bgcolor=\""+FORE_COLOR+"\">\n";
                result += taskListView.getHeaderLine();
                for(Iterator itr=list.iterator();itr.hasNext();) {
                    TaskCacheItem task2 = (TaskCacheItem)itr.next();
                    // Each task line is rendered by the email list view with the recipient's
                    // DateFormatter, so dates match the header.
                    result += taskListView.getTaskLine("", df,task2);
                }
                result += "</table>";
            }

            // получить все сообщения для указанной задачи
            Collection collMessages = AdapterManager.getInstance().getStepAdapterManager().listMessages( taskId,pruserId );
            Iterator iterator = collMessages.iterator();
                log.assertVal( collMessages != null, "listMessages() return null" );
            // The title cell spans two columns to match the info/description layout of each
            // message row.
            result += "<br><table width=\"100%\" cellpadding=\"0\" cellspacing=\"1\" border=\"0\" bgcolor=\""+DTABLE_BG_COLOR+"\">\n";
            result += "<tr height=\"28\">\n" +
                    "<th colspan=2>"+_THFONT(I18n.getString(entry,"Notify.java.MESSAGES"))+"</th>\n</tr>\n";
            // The column captions are added only when at least one message exists. An empty
            // history leaves just the title row.
            if (iterator.hasNext()){
                String ft = "<tr>";
                ft += "<th bgcolor=\""+TH_BG_COLOR+"\" width=\"5%\">" + _THFONT(I18n.getString(entry,"Notify.java.INFO")) + "</th>\n";
                ft += _TH(_THFONT(I18n.getString(entry,"Notify.java.DESCRIPTION")));
                ft += "</tr>\n";
                result += ft;
            }
            while (iterator.hasNext()) {
              Message msg = (Message) iterator.next();
              String messageId = msg.getId();
              // Each message is reloaded by ID inside convertMessageToText and becomes one
              // two-cell row of this table.
              result += convertMessageToText(entry,messageId) + '\n';
            }
            // The reply form is appended only when the recipient may create messages and the
            // configuration enables form mail notifications. Otherwise the table is closed and a
            // localized reply hint ends the body.
            if( member.canAction("MESSAGE_CREATE") && Config.getInstance().isFormMailNotification() )
                result += addForms(taskId,entry,task);
            else
                result += "</table>\n" +
                        "<p><center>" + I18n.getString(entry,"Notify.java.REPLY")+"</center></p>" +
                        "</body></html>\n";
            return result;
        } catch( Exception ex_ ) {
            throw new GranException( ex_ );
        } finally {
            session.close();
        }
        } catch (Exception e) {
            throw new gran.exception.GranException (e);
        }
    }

    /**
     * The subject is the prefix, then the project name in angle brackets, then the task name. For
     * example, prefix "[N] ", project "Web" and task "Login" give "[N] <Web>:Login".
     */
    public String getMsgSubjectImpl(String taskId, String pruserId, String prefix, String oldData) throws GranException {
        // получить путь к задаче из дерева
        String Path = AdapterManager.getInstance().getTaskAdapterManager().getProjectName( taskId );
        String task_info = (String)TaskCacheManager.getInstance().find(taskId).getProperty("task_name");        
        return prefix + '<' + Path + ">:" + task_info;
    }

    /**
     * Every filter gets the same content type, because the body is always HTML.
     */
    public String getMsgTypeImpl(String fltId) {
        return "text/html";
    }

    /**
     * Does nothing when the user has no email address. Otherwise the subject and text are fetched
     * through the adapter manager, with an empty subject prefix, and sent as one mail to that
     * address. Failures are wrapped in GranException twice, as in getMsgTextImpl.
     */
    public void sendMsgImpl(String message, String fltId, String pruserId, String taskId) throws GranException {
        try{
			Session session = Config.getInstance().getSessionFactory().openSession();
        	try {
            log.debug("sendByMail called");
            User user = UserCacheManager.getInstance().find( pruserId ).getUser();
            javax.mail.Session mailSession  = Config.getInstance().getSession();

            if( ( user.getEmail() != null ) && ( user.getEmail().length() > 0 ) ) {
                log.debug("get mw");
                MailWriter mw = new MailWriter( mailSession );
                log.debug("Send message to " + user.getEmail());
                    String subject = BaseWrapper.decodeString(AdapterManager.getInstance().getFilterNotifyAdapterManager().getMsgSubject( taskId,pruserId,""));
                    // The message parameter is overwritten with the full rendered body. From here
                    // on, the raw text is used only inside that body.
                    message = AdapterManager.getInstance().getFilterNotifyAdapterManager().getMsgText( message,fltId, pruserId, taskId);
                    String type = AdapterManager.getInstance().getFilterNotifyAdapterManager().getMsgType();
                    // A null body means nothing is sent. The recipient's display name is encoded
                    // with the charset from the trackstudio.encoding system property.
                    if (message!=null)
                   		mw.send( mw.getDefaultFrom(),new InternetAddress[] { new InternetAddress(user.getEmail(), user.getName(), System.getProperty("trackstudio.encoding"))}, null, null, subject,  message, null, Config.getInstance().getEncoding(), "8bit", type, 3 );
        	}
        } catch( Exception ex_ ) {
            throw new GranException( ex_ );
        } finally {
            session.close();
        }
        } catch (Exception e) {
            throw new gran.exception.GranException (e);
        }
    }

    /**
     * Builds a mailto form whose subject field carries a pipe-separated token: task, user, message
     * status, hours, minutes, handler, resolution, framed by ***DO_NOT_EDIT*** markers. It adds
     * one row per available message status, each with a radio button, handler select, resolution
     * select and hour/minute fields. The embedded script rewrites the token from whichever row the
     * user touches. It ends by closing the messages table and the document in both branches.
     */
    private final String addForms(String taskId,User user,HashMap task) throws Exception {
        log.debug("addForms called");
        String result = new String("");
        String mailServer = Config.getInstance().getSession().getProperty("mail.from");
        String subject = "";
        String defaultHandler = "";
        String defaultResolution = "";
        final Collection availableMstatus = AdapterManager.getInstance().getStepAdapterManager().availableMstatus( taskId, user.getId() );
    	log.debug("addForms: availableMstatus done");
        if( availableMstatus != null && !availableMstatus.isEmpty()) {
            // disableControls climbs four parents from the control to reach the whole form table,
            // and three parents to reach its own row. The climb assumes each control is wrapped
            // exactly as cell > font > control, so changing the _TH2/_TD2/_TDFONT nesting breaks
            // it. Unless the sender is an hour or minute field, it disables every other row's
            // controls and enables the sender's row. It then rebuilds the token, with blank hours
            // or minutes defaulting to 00.
            result += "<script language='JavaScript'>\n"+
                    "var currentElement;\n"+
                    "function disableControls(Sender){\n"+
                    "var disable = true;"+
                    "if(Sender.name=='HRS' || Sender.name=='MNS')disable = false;"+
                    "var to; var element = Sender.parentNode.parentNode.parentNode.parentNode;"+
                    "var col = element.getElementsByTagName('input');"+
                    "for (var i =0; i < col.length; i++){\n"+
            "    if(col[i].type!='radio' && disable) {\n"+
            "         col[i].disabled = true;\n"+
            "         col[i].style.backgroundColor='#d7d7d7';\n"+
            "     }\n"+
            "}\n"+
            "to = document.getElementById('subject_id');\n"+
            "to.value='***DO_NOT_EDIT***'+(document.getElementById('task_id')).value+'|';\n"+
            "to.value+=(document.getElementById('user_id')).value+'|';\n"+
            "col = element.getElementsByTagName('select');\n"+
            "if(disable)for (var i =0; i < col.length; i++)col[i].disabled = true;\n"+
            "element = Sender.parentNode.parentNode.parentNode;\n"+
            "col = element.getElementsByTagName('input');\n"+

            "var hours='', min='', mstat='';\n"+
            "for (var i =0; i < col.length; i++){\n"+
            "    if(col[i].type!='radio') {\n"+
            "        if(disable)col[i].disabled = false;\n"+
            "        col[i].style.backgroundColor='white';\n"+
            "    }\n"+
            "    if(col[i].type=='text' && col[i].name=='HRS')hours=col[i].value;\n"+
            "    if(col[i].type=='text' && col[i].name=='MNS')min=col[i].value;\n"+
            "    if(col[i].type=='radio')mstat=col[i].value;\n"+
            "}\n"+
            "if(hours=='')hours='00';\n"+
            "if(min=='')min='00';\n"+
           " to.value+=mstat+'|'+hours+'|'+min+'|';\n"+

            "col = element.getElementsByTagName('select');\n"+
            "for (var i =0; i < col.length; i++){\n"+
            "    if(disable)col[i].disabled = false;\n"+
            "    to.value+=col[i].value+'|';\n"+
            "} to.value+='***DO_NOT_EDIT***';}</script>\n";
        	
        	result += "<tr>\n";
            result += "<th align=\"center\" valign=\"middle\" bgcolor=\""+TH_BG_COLOR+"\" rowspan=2>"+_THFONT(escapeHtml(user.getName()))+"</th>\n";
            result += "<td bgcolor=\""+TD_BG_COLOR+"\">\n";
            result += "<table width=\"100%\" cellpadding=4 cellspacing=2 border=0 bgcolor=\""+FORE_COLOR+"\">\n"+"<tr>\n";
            result += _TH2(_FONT(I18n.getString(user,"Notify.java.MESSAGE_TYPE"))) + _TH2(_FONT(I18n.getString(user,"Notify.java.HANDLER"))) + _TH2(_FONT(I18n.getString(user,"Notify.java.RESOLUTION"))) + _TH2(_FONT(I18n.getString(user,"Notify.java.HOURS")));
            result += "</tr>\n";
            // The form posts to the address in the mail session's mail.from property, so
            // submitting it composes a mail back to the server with the token as subject.
            result += "<form action='mailto:"+mailServer+"'><tbody>\n";
log.debug("addForms: iterator1");
            Iterator itr = null;
            boolean firststep = true;
            boolean defsel = false;
            // The first pass only finds out whether any status is marked default, because the
            // second pass needs that before it renders the first row.
            for( itr=availableMstatus.iterator(); itr.hasNext(); )
                if( ((MstatusHandlerResolutionListItem)itr.next()).isDefault() == true ) {
                    defsel = true;
                    break;
                }
log.debug("addForms: iterator2");
            for( itr=availableMstatus.iterator(); itr.hasNext(); ) {
                MstatusHandlerResolutionListItem item =
                        (MstatusHandlerResolutionListItem)itr.next();

                // A row is checked when its status is default, or when none is default and it is
                // the first row. With statuses A and B where only B is default, B is checked. With
                // neither default, A is checked.
                boolean checked = false;
                if( item.isDefault() || !defsel && firststep==true)
                    checked=true;

                result += "<tr>";
                result += _TH2(_TDFONT("<input "+((checked==true)?"checked":"")+
                        " id=\""+item.getId()+"\" class=\"checkbox\" type=\"radio\" name=\"MSTATUS\" onclick=\"disableControls(this);\" onkeydown=\"disableControls(this);\"\nvalue=\""+item.getId()+"\">"+item.getName()));

                // Copying into a TreeSet sorts the handler IDs and drops duplicates. With no
                // handlers, a hidden input of the same name and a "no handlers" text take the
                // place of the select.
                Set hIds = new TreeSet(item.getHandlerList());
                Iterator handlersIterator = hIds.iterator();
                String users = "";
                if (handlersIterator.hasNext()) {
                  // Selects in unchecked rows start disabled, so only the checked row's values are
                  // active until the script changes them.
                  users += "<select name='HANDLER"+item.getId()+"'"+((checked==true)?"":"disabled")+" onChange='disableControls(this);'>\n";
                } else {
                  users += "<input type='hidden' name='HANDLER"+item.getId()+"'>"+I18n.getString(user,"Messages.inc.NO_HANDLERS")+'\n';
                }

                boolean firstHandler = true;
                while( handlersIterator.hasNext() ) {
log.debug("addForms: handler iterator");
                    String handlerId = (String)handlersIterator.next();
                    UserCacheItem handler = UserCacheManager.getInstance().find(handlerId);
                    // The default handler starts as the first handler in sorted order. It is
                    // replaced by the task's current handler when that user is in the list, and
                    // that option is also marked selected.
                    if( firstHandler )
                        defaultHandler = handler.getUser().getId();

                    firstHandler = false;
                    if(task.get("task_handler")!=null){
                      String task_handler = task.get("task_handler").toString();
                      if (task_handler.equals(handler.getUser().getId())){
                          defaultHandler = handler.getUser().getId();
                      }
                    }
                    String checkedHandler = "";
                    if (task.get("task_handler")!=null){
                        if (task.get("task_handler").toString().equals(handler.getUser().getId()))
                            checkedHandler = "selected";
                    }
                    users += "<option value="+handler.getUser().getId()+" "+checkedHandler+">"+escapeHtml(handler.getUser().getName())+"</option>\n";
                }
                if (!hIds.isEmpty())
                    users += "</select>\n";
                result += _TD2(_TDFONT(users));

                boolean firstResolution = true;
                String resolutions = "";
                // A TreeSet with natural ordering requires the Resolution objects to be mutually
                // comparable. It also decides which resolution comes first and becomes
                // defaultResolution.
                Set set = new TreeSet(item.getResolutionList());
                if (set.size()>0){
                    resolutions += "<select name=\"RESOLUTION"+item.getId()+"\" style=\"width: 100px\" "+((checked==true)?"":"disabled")+" onChange=\"disableControls(this);\">\n";
                    boolean hasDefault = false;
                    for( Iterator resolutionIterator = set.iterator(); resolutionIterator.hasNext(); ) {
log.debug("addForms: resolution iterator");
                        Resolution resolution = (Resolution)resolutionIterator.next();
                        if( firstResolution && resolution != null )
                            defaultResolution = resolution.getId();

                        if (!hasDefault)
                            hasDefault = resolution.isDefault();
                        
                        boolean selected = false;
                        // Default resolutions are marked selected. If no default has been seen by
                        // the last element, the last one is selected. For R1, R2, R3 with none
                        // default, R3 is selected. With R2 default, only R2 is selected.
                        if( (!resolutionIterator.hasNext() && !hasDefault) || resolution.isDefault() )
                            selected = true;
                        resolutions += "<option "+(selected?"selected":"")+" value="+resolution.getId()+'>'+ resolution.getName() +"</option>\n";
                        firstResolution = false;
                    }
                    resolutions += "</select>";
                } else
                    resolutions = "&nbsp;";

                result += _TD2(_TDFONT(resolutions));

                // Every row uses the same HRS and MNS names. The script reads only the fields in
                // the sender's row, and focusing one records it in currentElement for the submit
                // button.
                result += _TD2(_TDFONT("<input "+((checked==true)?"":"disabled")+" type=\"text\" style=\"font-size: 8pt; background-color:"+((checked==true)?"white":"#d7d7d7")+"\" name=\"HRS\" value=\"\" size=3 maxlength=4 onChange=\"disableControls(this);\" onBlur = \"disableControls(this);\" onFocus = \"currentElement = this;\"> "+I18n.getString(user,"Notify.java.HH")+" <input "+((checked==true)?"":"disabled")+" type=\"text\" name=\"MNS\"  style=\"font-size: 8pt; background-color:"+((checked==true)?"white":"#d7d7d7")+"\" value=\"\" size=2 maxlength=2  onChange=\"disableControls(this);\" onBlur = \"disableControls(this);\" onFocus = \"currentElement = this;\"> "+I18n.getString(user,"Notify.java.MM")));
                result += "</tr>";
                // The subject is preset from the first row only, with 00 hours and minutes. The
                // handler and resolution values computed while that row was rendered are used.
                // This way a form submitted without any interaction still carries a complete
                // token, for example ***DO_NOT_EDIT***T1|U1|M1|00|00|H1|R1|***DO_NOT_EDIT***.
                if(firststep==true)
                    subject = "***DO_NOT_EDIT***" + taskId + '|' + user.getId() + '|' +
                            (item!=null?item.getId():"") + '|' + "00|"+"00|"+defaultHandler+'|'+defaultResolution+"|***DO_NOT_EDIT***";

                firststep=false;
            }
log.debug("addForms: iterator2 done");
            result += "</table>\n";
            result += "</td></tr></tbody>";

            // The script looks up these hidden fields by ID to start each rebuilt token with the
            // task and user.
            result += "<input type='hidden' id='task_id' value='"+taskId+"'>\n";
            result += "<input type='hidden' id='user_id' value='"+user.getId()+"'>\n";
            result += "<input type='hidden' name='subject' value='"+subject+"' id='subject_id'>\n";

            // Before submitting, the button reruns disableControls on the last focused hour or
            // minute field, so values typed there are folded into the subject.
            result += "<tr><td colspan=2>" +
                    "<center><input type=\"submit\" value=\"" + I18n.getString(user,"Notify.java.CREATE") + "\" name=\"ADDMESSAGE\" onSubmit = \"if(currentElement)disableControls(currentElement); return true;\" onClick=\"if(currentElement)disableControls(currentElement); return true;\"></center>";
            result += "</td></form>\n";
            result += "</tr>\n</table>";
        } else
            result += "</table>\n";
        result += "</body></html>\n";
        log.debug("addForms: done");
        return result;
    }

    /**
     * Loads the message by ID in its own Hibernate session, which is always closed in the finally
     * block. It renders a left header cell with the time and author name, and a right cell holding
     * a nested table. That table has a caption row, a row for type, handler, resolution and hours,
     * and a full-width description row.
     */
    private final String convertMessageToText(User user,String boxID) throws Exception {
        log.debug("convertMessageToText called");

		Session session = Config.getInstance().getSessionFactory().openSession();
        String result = new String("");
        try{
        	Message message = (Message) session.load(Message.class, boxID);        	
        	String fc = "";
            DateFormatter df = new DateFormatter(user);
            // The time is formatted with a DateFormatter built from the viewing user. The author
            // name is fetched through the user cache rather than from the loaded message's own
            // object graph.
            result += "<tr>\n<th valign=\"top\" bgcolor=\""+TH_BG_COLOR+"\">"+_THFONT("<nobr>"+df.parse(message.getTime())+"</nobr><br><nobr>"+escapeHtml(UserCacheManager.getInstance().find(message.getPruser().getUser().getId()).getUser().getName())+"</nobr><br>")+"</th>"+"<td bgcolor=\""+TH_BG_COLOR+"\">\n";
            result += "<table width=\"100%\" cellpadding=4 cellspacing=2 border=0 bgcolor=\""+FORE_COLOR+"\">\n";
            result += "<tr>\n";
            result += _TH2(_FONT(I18n.getString(user,"Notify.java.MESSAGE_TYPE"))) + _TH2(_FONT(I18n.getString(user,"Notify.java.HANDLER")))+ _TH2(_FONT(I18n.getString(user,"Notify.java.RESOLUTION"))) + _TH2(_FONT(I18n.getString(user,"Notify.java.HOURS")));
            result += "</tr>\n";
            result += "<tr>\n";
            result += _TD2(_TD2FONT(message.getMstatus().getName())) + '\n';
            result += _TD2(_TD2FONT(message.getHandler()!=null?escapeHtml(message.getHandler().getName()):"&nbsp;")) + '\n';
            result += _TD2(_TD2FONT(message.getResolution()!=null?message.getResolution().getName():"&nbsp;")) + '\n';
            String hra="";
            // Hours are shown only when present and not exactly 0.0. Otherwise the cell gets a
            // non-breaking space so the table keeps its shape.
            if (message.getHrs()!=null && !message.getHrs().equals(new Double((double)0))){
                hra = "<nobr>"+HourFormatter.format(message.getHrs(),"HH&nbsp;hh&nbsp;MM&nbsp;mm")+"</nobr>\n";
            } else hra = "&nbsp;";
            result += _TD2(_TD2FONT(hra)) + '\n';
            result += "</tr><tr>\n";
            // The description is escaped and kept in pre. A null description becomes a single
            // space, so the row still renders.
            result += "<td bgcolor=\""+LTABLE_BG_COLOR+"\" colspan=4><pre>"+_TD2FONT(message.getDescription()!=null?escapeHtml(message.getDescription()):" ")+"</pre></td>\n";
            result += "</tr>\n</table>"+"</td>\n</tr>";
        } catch( Exception ex_ ) {
            throw new GranException( ex_ );
        } finally {
            session.close();
        }
        return result;
    }
}
