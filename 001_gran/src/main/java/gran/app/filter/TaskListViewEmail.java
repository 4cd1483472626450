package gran.app.filter;

import gran.app.Config;
import gran.app.I18n;
import gran.cache.TaskCacheItem;
import gran.cache.UserCacheManager;
import gran.exception.GranException;
import gran.model.Message;
import gran.model.User;
import gran.tools.Null;
import gran.tools.formatter.DateFormatter;
import gran.tools.formatter.HourFormatter;

import java.util.Collection;

/**
 * Task list view rendered for e-mail.
 * Task links point to the site URL; delete controls, navigator links and message forms are left out.
 */
public class TaskListViewEmail extends TaskListViewBase {

    /**
     * Header cell whose width is given as a percentage; the callers' widths, 10 and 90 here, add
     * up to 100.
     */
    String th(String field, int w) {
        return "<th bgcolor=\"" + TH_BG_COLOR + "\" width=\"" + w + "%\">" + _THFONT(field) + "</th>";
    }

    /**
     * Same as th, but uses the data-cell background and plain font, for the inner header row of a
     * message.
     */
    String th2(String field, int w) {
        return "<th bgcolor=\"" + TD_BG_COLOR + "\" width=\"" + w + "%\">" + _FONT(field) + "</th>";
    }

    /**
     * The color argument is placed directly into the CSS background-color, so it has to be a
     * valid color value.
     */
    String tdStatus(Object s, String color) {
        return "<td style=\"background-color: " + color + ";border: #0047BE 1px solid; font-weight: bolder; margin-left: 12px; margin-right: 12px\" ><center>" + _TDFONT(s.toString()) + "</center></td>";
    }

    String td(Object s) {
        return "<td>" + _TDFONT(s.toString()) + "</td>";
    }

    String td2(Object s) {
        return _TD2(_TD2FONT(s.toString()));
    }

    /**
     * No task id for email
     */
    String addTaskId(String taskid) {
        return "";
    }

    /**
     * No "action" header for email view
     */
    String addDeleteHeader() throws GranException {
        return "";
    }

    /**
     * No delete link for email view
     */
    String addDeleteLink(TaskCacheItem task, String cgitextHtm) throws GranException {
        return "";
    }

    /**
     * This method is task link without any markers allowed
     */
    void taskLinkSimple(StringBuffer sb, TaskCacheItem task, String cgitextHtm) throws GranException {
        String URL = Config.getInstance().getSiteURL();
        // The link targets the configured site URL with go=jumpmail, since a mail client has no
        // page context for a relative link; the task name is escaped because it comes from user
        // data.
        sb.append("=&gt;&nbsp;" + "<a href=\"" + URL + "/jsp/Index.jsp?go=jumpmail&ID=" + task.getTask().getId() + "\">" + escapeHtml(Null.stripNull((String) task.getHash().get("task_name"))) + "</a>");
    }

    /**
     * No navigator link for email view
     */
    String taskLinkNavigator(TaskCacheItem task, String cgitextHtm) throws GranException {
        return "";
    }

    /**
     * This method has a link that is used only for subtasks
     */
    void taskLinkSubtasks(StringBuffer sb, TaskCacheItem task, String cgitextHtm) {
        String URL = Config.getInstance().getSiteURL();
        // Builds the same link as taskLinkSimple, but reads the name through getProperty rather
        // than the raw hash.
        sb.append("=&gt;&nbsp;" + "<a href=\"" + URL + "/jsp/Index.jsp?go=jumpmail&ID=" + task.getTask().getId() + "\">" + escapeHtml(Null.stripNull(task.getProperty("task_name"))) + "</a>");
    }

    /**
     * This method provides heading for message table
     */
    String messageHeader() throws GranException {
        StringBuffer sb = new StringBuffer();
        sb.append("");
        sb.append("<tr>");
        // The two widths, 10 and 90, together fill the whole message table.
        sb.append(th(I18n.getString(user, "Messages.inc.INFO"), 10));
        sb.append(th(I18n.getString(user, "Messages.inc.DESCRIPTION"), 90));
        sb.append("</tr>\n");
        return sb.toString();
    }

    /**
     * This method provides table attributes for message table
     */
    String messageTable() {
        return "<table  width=\"100%\" cellpadding=\"0\" cellspacing=\"1\" border=\"0\" bgcolor=\"" + DTABLE_BG_COLOR + "\">\n";
    }

    /**
     * This does the message data
     */
    public String taskMessage(Message message, DateFormatter df) throws GranException {
        // Any failure while rendering, including a null status or a null author chain, is wrapped
        // into GranException so callers see a single checked type.
        try {
            StringBuffer sb = new StringBuffer(1024);
            sb.append("<tr>\n");
            sb.append("<th rowspan=1 valign=\"top\" bgcolor=\"" + TH_BG_COLOR + "\">\n");

            // The date and the author name are wrapped in nobr, so the narrow 10% info column does
            // not wrap them mid-value.
            sb.append(_THFONT("<nobr>" + Null.stripNull(df.parse(message.getTime())) + "</nobr>") + '\n');
            // The author is looked up again through UserCacheManager by id, so the name comes from
            // the cached user rather than from the message's own user object.
            sb.append(_THFONT("<br><nobr>" + escapeHtml(Null.stripNull(UserCacheManager.getInstance().find(message.getPruser().getUser().getId()).getUser().getName())) + "</nobr>") + "<br></th>\n");
            sb.append("<th>\n");
            sb.append("<table width=\"100%\" cellpadding=4 cellspacing=2 border=0 bgcolor=\"" + FORE_COLOR + "\">\n");
            sb.append("<tr>\n");
            sb.append(th2(I18n.getString(user, "Messages.inc.MESSAGE_TYPE"), 25));
            sb.append(th2(I18n.getString(user, "Messages.inc.HANDLER"), 25));
            sb.append(th2(I18n.getString(user, "Messages.inc.RESOLUTION"), 25));
            sb.append(th2(I18n.getString(user, "Messages.inc.HOURS"), 10));
            // The delete header is still emitted even though its cell is always empty, so this
            // header row and the data row below both keep five columns.
            sb.append(th2(I18n.getString(user, "Messages.inc.DELETE"), 5));
            sb.append("</tr>\n");
            sb.append("<tr>\n");
            sb.append(td2(Null.stripNull(message.getMstatus().getName())));
            if (message.getHandler() != null)
                sb.append(td2(Null.stripNull(message.getHandler().getName())));
            else
                sb.append(td2(""));
            if (message.getResolution() != null)
                sb.append(td2(Null.stripNull(message.getResolution().getName())));
            else
                sb.append(td2(""));
            // A null or exactly zero hour count leaves the cell blank instead of printing a
            // formatted zero; the check uses Double.equals, so only a value equal to 0.0 counts as
            // zero.
            if (message.getHrs() != null && !message.getHrs().equals(new Double(0)))
                sb.append(td2("<nobr>" + Null.stripNull(HourFormatter.format(message.getHrs(), I18n.getString(user, "Messages.inc.FORMAT"))) + "</nobr>"));
            else
                sb.append(td2(""));
            // the delete column stays empty in e-mail
            sb.append(td2(""));
            sb.append("</tr>\n");

            sb.append("<tr>\n");

            // colspan=5 must match the five header cells above; adding or removing a column means
            // changing this value too.
            sb.append("<td colspan=5  bgcolor=\"" + LTABLE_BG_COLOR + "\">\n");
            // The description is escaped before it goes into pre, so line breaks and spacing are
            // kept while markup in the text is shown as plain characters.
            sb.append("<div><pre>" + _TD2FONT(escapeHtml(Null.stripNull(message.getDescription()))) + "</pre></div>\n");

            sb.append("</td>\n");
            sb.append("</tr>");
            sb.append("</table>");
            sb.append("</th>");
            sb.append("</tr>");
            return sb.toString();
        } catch (Exception e) {
            throw new GranException(e);
        }
    }

    /**
     * No message form for email view
     */
    public String addMsgForm(String ID, Collection rlist) throws GranException {
        return "";
    }

    /**
     * No navigator header for email view
     */
    String taskHeaderNavigator() throws GranException {
        return "";
    }

    public TaskListViewEmail(User user, String taskid, FValue filter) throws GranException {
        super(user, taskid, filter);
    }

    /**
     * Escapes the five HTML-special characters so names and descriptions cannot open tags or break
     * out of a quoted href attribute; null becomes "", and all other characters pass through
     * unchanged, so "a<b" becomes "a&lt;b".
     */
    private static String escapeHtml(String s) {
        if (s == null) return "";
        StringBuilder out = new StringBuilder(s.length() + 16);
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            switch (c) {
                case '&': out.append("&amp;"); break;
                case '<': out.append("&lt;"); break;
                case '>': out.append("&gt;"); break;
                case '"': out.append("&quot;"); break;
                case '\'': out.append("&#39;"); break;
                default: out.append(c);
            }
        }
        return out.toString();
    }

}
