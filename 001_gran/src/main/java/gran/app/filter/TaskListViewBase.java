/*
 * Builds the HTML for a task list: one header row and one row per task. Which columns appear
 * depends on the filter value's USE list. The budget, actual budget and subtask columns also need
 * an ACL check. The constructor reads the user's rights, the ACL result and the UDF collection
 * once for the parent task. getHeaderLine and getTaskLine then test the same conditions in the
 * same order, while subclasses supply the actual cell markup, links and message pieces through the
 * abstract hooks. After the task row, getTaskLine can add a nested message table and a bulk
 * message form.
 */
package gran.app.filter;

import gran.app.I18n;
import gran.app.adapter.AdapterManager;
import gran.app.adapter.kernel.udf.UDFValue;
import gran.cache.TaskCacheItem;
import gran.cache.TaskCacheManager;
import gran.cache.UserCacheManager;
import gran.exception.GranException;
import gran.model.Message;
import gran.model.Udf;
import gran.model.User;
import gran.tools.Logger;
import gran.tools.Null;
import gran.tools.formatter.DateFormatter;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;

public abstract class TaskListViewBase
{
    /**
     * Colour and font settings read by the static wrappers below. They are static and not final,
     * so changing one affects every instance and every subclass.
     */
    protected static String FORE_COLOR = "#FFFFFF";
    protected static String TD_FORE_COLOR = "#00129D";
    protected static String TH_BG_COLOR = "#547ED9";

    protected static String TD_BG_COLOR = "#B1C5EA";
    protected static String LTABLE_BG_COLOR = "#F0F0F0";
    protected static String DTABLE_BG_COLOR = "#0047BE";

    protected static String LITTLE_FONT_SIZE = "2";
    protected static String LITTLE_FONT_FAMILY = "Tahoma, Arial";

    protected static Logger log = new Logger("gran.filter.TaskListViewBase");

    /**
     * Puts data inside a small font tag in the body-cell text colour. The data string is inserted
     * exactly as given.
     */
    protected static String _TDFONT(String data)
    {
        return "<font color=\"" + TD_FORE_COLOR + "\" " + "size=\"" + LITTLE_FONT_SIZE + "\" " + "face=\"" + LITTLE_FONT_FAMILY + "\">" + data + "</font>\n";
    }

    /**
     * Same markup as _TDFONT, but uses FORE_COLOR, the colour meant for text on the header
     * background.
     */
    protected static String _THFONT(String data)
    {
        return "<font color=\"" + FORE_COLOR + "\" " + "size=\"" + LITTLE_FONT_SIZE + "\" " + "face=\"" + LITTLE_FONT_FAMILY + "\">" + data + "</font>\n";
    }


    /**
     * Wraps data in a TD cell with the light table background colour.
     */
    protected static String _TD2(String data)
    {
        return "<TD bgcolor=\"" + LTABLE_BG_COLOR + "\">" + data + "</TD>\n";
    }

    /**
     * Produces exactly the same markup as _TDFONT.
     */
    protected static String _TD2FONT(String data)
    {
        return "<font color=\"" + TD_FORE_COLOR + "\" " + "size=\"" + LITTLE_FONT_SIZE + "\" " + "face=\"" + LITTLE_FONT_FAMILY + "\">" + data + "</font>\n";
    }

    /**
     * Uses DTABLE_BG_COLOR as the font colour, not a background colour.
     */
    protected static String _FONT(String data)
    {
        return "<font color=\"" + DTABLE_BG_COLOR + "\" " + "size=\"" + LITTLE_FONT_SIZE + "\" " + "face=\"" + LITTLE_FONT_FAMILY + "\">" + data + "</font>\n";
    }

    /**
     * Id of the parent task whose list is shown. The constructor uses it for the ACL check, the
     * cache lookups and the UDF collection, and getTaskLine passes it to getTaskChain.
     */
    protected String taskid;
    /**
     * Result of viewAllowedByACL for taskid and the user. It gates the budget, actual budget and
     * subtask count columns in both the header and each row, so the two stay consistent.
     */
    protected boolean vABACL;

    /**
     * The constructor fills these flags from the user's cached action rights. In this class only
     * taskUDFView is read.
     */
    protected boolean taskView;
    protected boolean uploadView;
    protected boolean taskDelete;
    protected boolean messageView;
    protected boolean messageDelete;
    protected boolean taskUDFView;
    /**
     * Starts as true and is reset to true by resetDefaults. The constructor then overwrites it
     * with the TASK_LIST right.
     */
    protected boolean subtasksView = true;

    protected User user;
    /**
     * Filter value whose USE list switches the optional columns, the navigator, the message view
     * and the bulk form on or off.
     */
    protected FValue flthm;
    /**
     * UDF definitions from the parent task's getFilterUDFHash. getHeaderLine and getTaskLine walk
     * it in the same order whenever taskUDFView is true, so the UDF headers and UDF cells match.
     */
    Collection udfcol = null;

    /**
     * The int argument is a width weight. Fixed columns get 5, the name column gets a computed
     * value, and the description gets 50.
     */
    abstract String th(String col, int WIDTH);
    abstract String th2(String col, int WIDTH);
    /**
     * tdStatus receives the status colour taken from the row's status_color entry.
     */
    abstract String tdStatus(Object col, String tdclr);
    abstract String td(Object col);
    abstract String td2(Object col);

    public String getHeaderLine() throws GranException
    {
        log.debug("getHeaderLine called");
        StringBuffer sb = null;
        try
        {
            // Counts the optional columns placed before the name column, so the name column's
            // weight can shrink as more columns appear.
            int ncol = 0;

            sb = new StringBuffer ( 1024 );

            sb.append ( "<tr>" );

            if ( flthm.hasListValue(flthm.USE, FValue.CATEGORY) )
            {
                sb.append( th( I18n.getString(user, "TaskListViewHTML.java.CATEGORY"), 5) ); ncol++;
            }

            if ( flthm.hasListValue(flthm.USE, FValue.STATUS) )
            {
                sb.append( th( I18n.getString(user, "TaskListViewHTML.java.STATUS"), 5 ) ); ncol++;
            }

            if ( flthm.hasListValue(flthm.USE, FValue.RESOLUTION) )
            {
                sb.append( th( I18n.getString(user, "TaskListViewHTML.java.RESOLUTION"), 5 ) ); ncol++;
            }

            if ( flthm.hasListValue(flthm.USE, FValue.SUBMITTER) )
            {
                sb.append( th( I18n.getString(user, "TaskListViewHTML.java.SUBMITTER"), 5 ) ); ncol++;
            }

            if ( flthm.hasListValue(flthm.USE, FValue.HANDLER) )
            {
                sb.append( th( I18n.getString(user, "TaskListViewHTML.java.HANDLER"), 5 ) ); ncol++;
            }

            if ( flthm.hasListValue(flthm.USE, FValue.DEADLINE) )
            {
                sb.append( th( I18n.getString(user, "TaskListViewHTML.java.DEADLINE"), 5 ) ); ncol++;
            }

            if ( flthm.hasListValue(flthm.USE, FValue.SUBMITDATE) )
            {
                sb.append( th( I18n.getString(user, "TaskListViewHTML.java.SUBMIT_DATE"), 5 ) ); ncol++;
            }

            if ( flthm.hasListValue(flthm.USE, FValue.UPDATEDATE ) )
            {
                sb.append( th( I18n.getString(user, "TaskListViewHTML.java.UPDATE_DATE"), 5 ) ); ncol++;
            }

            if (flthm.hasListValue(flthm.USE, FValue.CLOSEDATE))
            {
                sb.append( th( I18n.getString(user, "TaskListViewHTML.java.CLOSE_DATE"), 5 ) ); ncol++;
            }

            // The three ACL-gated headers appear only when vABACL is true, matching the same
            // checks in getTaskLine.
            if ( vABACL && flthm.hasListValue(flthm.USE, FValue.BUDGET) )
            {
                sb.append( th( I18n.getString(user, "TaskListViewHTML.java.BUDGET"), 5 ) ); ncol++;
            }

            if ( vABACL && flthm.hasListValue(flthm.USE, FValue.ABUDGET) )
            {
                sb.append( th( I18n.getString(user, "TaskListViewHTML.java.ABUDGET"), 5 ) ); ncol++;
            }

            if ( vABACL && flthm.hasListValue(flthm.USE, FValue.CHILDCOUNT) )
            {
                sb.append( th( I18n.getString(user, "TaskListViewHTML.java.SUBTASKS"), 5 ) ); ncol++;
            }

            if ( flthm.hasListValue(flthm.USE, FValue.MESSAGECOUNT) )
            {
                sb.append( th( I18n.getString(user, "TaskListViewHTML.java.MESSAGES"), 5 ) ); ncol++;
            }

            if ( flthm.hasListValue(flthm.USE, FValue.PRIORITY ) )
            {
                sb.append( th( I18n.getString(user, "TaskListViewHTML.java.PRIORITY"), 5 ) ); ncol++;
            }

            // A UDF gets a header only if the UDF prefix joined with its id appears in the USE
            // list.
            if ( taskUDFView == true )
            {
                for( Iterator it = udfcol.iterator(); it.hasNext(); )
                {
                    Udf udf = (Udf) it.next();
                    log.debug( "flthm.hasListValue(flthm.USE, flthm.UDF + udf.getId())=" + flthm.hasListValue(flthm.USE, flthm.UDF + udf.getId()) );
                    log.debug("flthm.USE=" + flthm.USE );
                    log.debug("flthm.UDF + udf.getId()=" + flthm.UDF + udf.getId() );
                    if ( flthm.hasListValue(flthm.USE, flthm.UDF + udf.getId()) == true )
                    {
                        sb.append( th( udf.getCaption(), 5 ) ); ncol++;
                    }
                }
            }

            // The name column's weight depends on ncol. For example, 0 columns gives 95, 2 gives
            // 50, 4 gives 30, 6 gives 10, and 8 gives 5.
            int coeff = 0;
            if ( ncol == 0) coeff = 95;
            else if ( ncol < 3) coeff = 50;
            else if ( ncol < 5) coeff = 30;
            else if ( ncol < 7) coeff = 10;
            else coeff = 5;

            sb.append( th( I18n.getString(user, "TaskListViewHTML.java.NAME"), coeff ) );

            // The navigator and description headers come after the name column, in the same order
            // getTaskLine emits their cells.
            if ( flthm.hasListValue(flthm.USE, FValue.NAVIGATOR ) )
            {
                sb.append(taskHeaderNavigator());
            }

            if ( flthm.hasListValue(flthm.USE, FValue.DESCRIPTION ) )
            {
                sb.append( th( I18n.getString(user, "TaskListViewHTML.java.DESCRIPTION"), 50 ) );
            }

            // The subclass adds the delete column header last, mirroring addDeleteLink at the end
            // of each row.
            sb.append(addDeleteHeader());
            sb.append( "</tr>\n" );
        }
        catch ( Exception ex ) { throw new GranException( ex ); }

        return sb.toString();
    }

   	/**
   	 * Builds one table row from the task's cached hash. It may also add message rows and a bulk
   	 * form. cgitextHtm is passed on to every link hook.
   	 */
   	public String getTaskLine( String cgitextHtm, DateFormatter formatter, TaskCacheItem pitem ) throws GranException
	{
		StringBuffer sb = null;

		try
		{
			sb = new StringBuffer ( 1024 );

            HashMap hm = pitem.getHash();
			sb.append( "<tr class=\"body\">");


			// пусть типа <td> присутствует всегда
			sb.append(addTaskId(pitem.getTask().getId()));

			// Text columns are wrapped in nobr, so the cell contents do not wrap inside the cell.
			if ( flthm.hasListValue(flthm.USE, flthm.CATEGORY ) )
				sb.append( td("<nobr>" + Null.stripNull((String) hm.get("category_name")) + "</nobr>") );

            // The status cell gets the status colour as a separate argument, so the subclass can
            // colour the cell itself.
            if ( flthm.hasListValue(flthm.USE, flthm.STATUS) )
                sb.append( tdStatus("<nobr>" + Null.stripNull((String) hm.get("status_name")) + "</nobr>", (String) hm.get("status_color")) );

			if ( flthm.hasListValue(flthm.USE, flthm.RESOLUTION ) )
				sb.append( td("<nobr>" + Null.stripNull((String) hm.get("resolution_name"))+ "</nobr>") );

			if (flthm.hasListValue(flthm.USE, flthm.SUBMITTER ) )
				sb.append( td("<nobr>" + Null.stripNullInput((String) hm.get("task_submittername")) + "</nobr>") );

			if ( flthm.hasListValue(flthm.USE, flthm.HANDLER ) )
				sb.append( td("<nobr>" + Null.stripNullInput((String) hm.get("task_handlername")) + "</nobr>") );

			// The four date columns read Timestamps from the hash and turn them into text with the
			// supplied formatter.
			if ( flthm.hasListValue(flthm.USE, flthm.DEADLINE ) )
				sb.append( td("<nobr>" + Null.stripNull(formatter.parse((Timestamp) hm.get("task_deadline"))) + "</nobr>") );

			if ( flthm.hasListValue(flthm.USE, flthm.SUBMITDATE ) )
				sb.append( td("<nobr>" + Null.stripNull(formatter.parse((Timestamp) hm.get("task_submitdate"))) + "</nobr>") );

			if ( flthm.hasListValue(flthm.USE, flthm.UPDATEDATE) )
				sb.append( td("<nobr>" + Null.stripNull(formatter.parse((Timestamp) hm.get("task_updatedate"))) + "</nobr>") );

			if ( flthm.hasListValue(flthm.USE, flthm.CLOSEDATE) )
				sb.append( td("<nobr>" + Null.stripNull(formatter.parse((Timestamp) hm.get("task_closedate"))) + "</nobr>") );

            // The budget columns read strings that are already formatted, from the _fmt keys.
            if ( vABACL && flthm.hasListValue(flthm.USE, flthm.BUDGET ) )
            {
                sb.append( td(Null.stripNull((String) hm.get("task_budget_fmt"))) );
            }

            if ( vABACL && flthm.hasListValue(flthm.USE, flthm.ABUDGET ) )
            {
                sb.append( td(Null.stripNull((String) hm.get("task_abudget_fmt"))) );
            }

            if ( vABACL && flthm.hasListValue(flthm.USE, flthm.CHILDCOUNT ) )
            {
                // The child and message counts are passed to td as raw objects, not as strings.
                sb.append( td(hm.get("task_childcount")) );
            }

            if ( flthm.hasListValue(flthm.USE, flthm.MESSAGECOUNT ) )
            {
                sb.append( td(hm.get("task_messagecount")) );
            }

            if ( flthm.hasListValue(flthm.USE, flthm.PRIORITY ) )
            {
                // A missing priority still gets an empty cell, so the row keeps the same number of
                // cells as the header.
                if ( hm.get("priority_name") != null )
                    sb.append( td("<nobr>" + hm.get("priority_name") + "</nobr>") );
                else
                    sb.append( td("") );
            }

            if ( taskUDFView == true )
            {
                for( Iterator it = udfcol.iterator(); it.hasNext(); )
                {
                    Udf udf = (Udf) it.next();
                    // UDF values are keyed by UDF id. A missing value, or one whose string form is
                    // null, becomes an empty string before it goes into the cell.
                    HashMap hmUDFValues = pitem.getUDFValues();

                    if ( flthm.hasListValue(flthm.USE, flthm.UDF + udf.getId()) == true )
                    {
                        UDFValue udfval = (UDFValue) hmUDFValues.get(udf.getId());
                        String s = "";
                        if ( udfval != null)
                        {
                            s = udfval.getValueAsString(formatter);
                            if ( s == null ) s = "";
                        }
                        sb.append( td(Null.stripNullInput(s)) );
                    }
                }
            }


			// links to the subtasks in the chain, followed by the task itself
			StringBuffer _sb = new StringBuffer("");

            // The chain is built only when the filter holds a subtask entry. getTaskChain is
            // called with the parent taskid and this row's task_id.
            if ( flthm != null && flthm.get("subtask") != null )
            {
                ArrayList chain = AdapterManager.getInstance().getTaskAdapterManager().getTaskChain( taskid, (String) hm.get("task_id") );
                for ( Iterator it = chain.iterator(); it.hasNext(); )
                {
                    TaskCacheItem pitemSubtasks = (TaskCacheItem) it.next();
                    // Skips the row's own task in the chain, because taskLinkSimple appends that
                    // task's link after the chain links.
                    if ( pitem.getTask().getId().compareTo(pitemSubtasks.getTask().getId()) != 0 )
                    {
                        taskLinkSubtasks(_sb, pitemSubtasks, cgitextHtm);
                    }
                }
            }

            taskLinkSimple(_sb, pitem, cgitextHtm);
			// The chain links and the task link go into one name cell. td takes an Object, so the
			// StringBuffer is passed directly.
			sb.append( td(_sb) );


            // The navigator and description cells follow the name cell, in the same order as their
            // headers.
            if ( flthm.hasListValue(flthm.USE, flthm.NAVIGATOR ) )
            {
                sb.append(taskLinkNavigator(pitem, cgitextHtm));
            }

			if ( flthm.hasListValue(flthm.USE, flthm.DESCRIPTION ) )
				sb.append( td(Null.stripNullInput((String) hm.get("task_description"))) );

			sb.append(addDeleteLink(pitem, cgitextHtm));
			sb.append( "</tr>\n" );


            // сообщения
            if ( flthm.hasListValue(flthm.USE, flthm.MESSAGEVIEW ) )
            {
                Collection messageList = AdapterManager.getInstance().getMessageAdapterManager().getMessageList(pitem.getTask().getId(), user.getId(), flthm);
                if ( messageList.isEmpty() == false )
                {
                    sb.append( "<tr><td colspan=\"40\">");
                    sb.append(messageTable());

                    sb.append(messageHeader());
                    for ( Iterator it = messageList.iterator(); it.hasNext(); )
                    {
                        Message message = (Message) it.next();
                        sb.append(taskMessage(message, formatter));
                    }

                    sb.append("</table></td></tr>\n");
                }
            }

            // возможность послать доп.сообщения
            if ( flthm.hasListValue(flthm.USE, flthm.BULKPROCESSINGTOOL) )
            {
                Collection avst = AdapterManager.getInstance().getStepAdapterManager().availableMstatus(pitem.getTask().getId(), user.getId());
                sb.append(addMsgForm(pitem.getTask().getId(), avst));
            }
		}
        catch (Exception e)
        {
            // The stack trace is printed before the exception is wrapped, so any failure is both
            // logged to stderr and rethrown as a GranException.
            e.printStackTrace();
            throw new GranException(e);
        }
		return sb.toString();
   	}



    /**
     * Hooks each subclass must supply. They produce the delete column, the id cell, the task and
     * chain links, the navigator, and the message table pieces used above.
     */
    abstract String addDeleteHeader() throws GranException;
    abstract String addDeleteLink(TaskCacheItem pitem, String cgitextHtm) throws GranException;
    abstract String addTaskId(String taskid);
    abstract void taskLinkSimple(StringBuffer sb, TaskCacheItem pitemSubtasks, String cgitextHtm) throws GranException;
    abstract String taskHeaderNavigator() throws GranException;
    abstract String taskLinkNavigator(TaskCacheItem pitem, String cgitextHtm) throws GranException;
    abstract void taskLinkSubtasks(StringBuffer _sb, TaskCacheItem pitemSubtasks, String cgitextHtm);
    abstract String messageHeader() throws GranException;
    abstract String messageTable();
    abstract String taskMessage(Message message, DateFormatter formatter) throws GranException;
    abstract String addMsgForm(String taskid, Collection avst) throws GranException;


    /**
     * Runs first in the constructor, so these two fields hold their defaults before the rights are
     * read.
     */
    private final void resetDefaults() {
        subtasksView = true;
        udfcol = null;
    }

   	/**
   	 * Reads the ACL result, the user's rights and the parent task's UDF collection into fields
   	 * once. Any exception during these lookups is wrapped in a GranException.
   	 */
   	public TaskListViewBase( User user, String pTaskid, FValue f ) throws GranException
    {
        resetDefaults();
        try
        {
            taskid = pTaskid;
            flthm = f;
            this.user = user;
            vABACL = AdapterManager.getInstance().getACLAdapterManager().viewAllowedByACL(taskid, user.getId());

            UserCacheManager userCache = UserCacheManager.getInstance();
            TaskCacheItem task = TaskCacheManager.getInstance().find(taskid);

            // Each right comes from the cached user via canAction with an action name.
            taskDelete = userCache.find(user.getId()).canAction("TASK_DELETE");

            // UDF columns require both the TASKUDF_VIEW right and at least one UDF on the parent
            // task. For example, a count of 0 leaves them hidden even when the user has the right.
            taskUDFView = ( userCache.find(user.getId()).canAction("TASKUDF_VIEW") &&
            task.getCountUDF().intValue() > 0 );

            taskView = userCache.find(user.getId()).canAction("TASK_VIEW");
            messageView = userCache.find(user.getId()).canAction("MESSAGE_VIEW");
            subtasksView = userCache.find(user.getId()).canAction("TASK_LIST");
            uploadView = ( userCache.find(user.getId()).canAction("UPLOAD_VIEW") );
            messageDelete = ( userCache.find(user.getId()).canAction("MESSAGE_DELETE") );

            // Looks up the same parent task again to get its filter UDF collection.
            udfcol = TaskCacheManager.getInstance().find(taskid).getFilterUDFHash();

        }
        catch ( Exception ex ) { throw new GranException(ex); }
    }

}
