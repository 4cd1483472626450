/*
 * Holds the display titles of the application's pages as string constants, shared by any class
 * that implements or references this interface.
 */
package gran.app;

/**
 * Fields of an interface are implicitly public, static and final, so implementing classes can use
 * these names unqualified.
 */
public interface PageNaming
{
	public static final String VIEW_SUBTASKS 			= "View Subtasks";
	public static final String LIST_FILTER				= "Filters";
	public static final String EDIT_FILTER				= "Edit Filter";
	public static final String LIST_REPORT				= "View Reports";
	public static final String VIEW_REPORT				= "View Report";
	public static final String EDIT_REPORT				= "Edit Report";
	public static final String SUBSCRIBE_FILTER = "Subscribe";
	public static final String CUSTOMIZE_SUBTASKS = "Customize Subtasks";
	public static final String REGISTER = "Register";
	public static final String LOGIN = "Login";
	public static final String PLATFORM = "Platform";
	public static final String ACCESS_CONTROL = "Access Control";
	public static final String EXPORT = "Export";
	public static final String MESSAGES = "View Messages";
	/**
	 * Has the same text as LIST_REPORT, so any comparison by value treats the two names as one
	 * page.
	 */
	public static final String VIEW_REPORTS = "View Reports";
	public static final String WORKFLOW = "View Workflow";
	public static final String UPLOADS = "Uploads";
	public static final String VIEW_TASK = "View Task";
	public static final String CUSTOMIZE_TASK = "Customize Task";
	public static final String USERS_LIST = "List Of Users";
	public static final String VIEW_CURRENT_USER = "View Current User";
	public static final String CHANGE_PASSWORD = "Change Password";
	public static final String CUSTOMIZE_USER = "Customize User";
	/**
	 * This value contains an apostrophe, so it must be escaped wherever it is written into
	 * single-quoted markup or script.
	 */
	public static final String EDIT_USER_PROPERTIES = "Edit User's Properties";
	public static final String EDIT_STATUS = "Edit User Status";
	public static final String EDIT_STATUS_LIST = "Status List";
	public static final String EDIT_CATEGORY = "Edit Categories";
	public static final String CATEGORY = "Categories";
	public static final String EDIT_MSTATUS_LIST = "Edit Message Types";
	public static final String EDIT_WORKFLOW = "Edit Workflow List";
	public static final String EDIT_TRANSITIONS = "Edit Workflow Transitions";
	public static final String EDIT_PRIORITY = "Priorities List";
	public static final String CUSTOMIZE_WORKFLOW = "Customize Workflow";
	/**
	 * NOTIFY_FILTER and SUBSCRIBE_FILTER name separate pages, with the titles "Notification" and
	 * "Subscribe".
	 */
	public static final String NOTIFY_FILTER = "Notification";
}
