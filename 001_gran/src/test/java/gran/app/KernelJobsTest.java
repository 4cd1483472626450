/*
 * Integration tests that drive the kernel through AdapterManager's sub-managers against the test
 * database, which TestKernel starts once per run. Every test shares one database and cache, so
 * each one creates its own users, tasks and categories under distinct logins. Each test then
 * checks the results both through the managers and through the cache managers. User "1" and task
 * "1" are the seeded root entries, as logOn shows.
 */
package gran.app;

import static org.junit.Assert.*;

import com.oreilly.servlet.MultipartRequest;
import gran.app.adapter.AdapterManager;
import gran.app.adapter.kernel.acl.ACLAdapterManager;
import gran.app.adapter.kernel.attachment.AttachmentAdapterManager;
import gran.app.adapter.kernel.attachment.MyFileRenamePolicy;
import gran.app.adapter.kernel.category.CategoryAdapterManager;
import gran.app.adapter.kernel.task.TaskAdapterManager;
import gran.app.adapter.kernel.user.UserAdapterManager;
import gran.app.filter.FValue;
import gran.app.slider.TaskSlider;
import gran.app.task.ProjectListItem;
import gran.cache.TaskCacheItem;
import gran.cache.TaskCacheManager;
import gran.cache.UserCacheManager;
import gran.exception.GranException;
import gran.exception.PasswordMismatchException;
import gran.exception.UsersLimitExceedException;
import gran.model.Category;
import gran.model.TestDatabase;
import gran.model.User;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.nio.file.Files;
import java.sql.DriverManager;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

import javax.servlet.ServletInputStream;
import javax.servlet.http.HttpServletRequest;

import org.junit.BeforeClass;
import org.junit.Test;

/** The kernel's jobs through the managers, with the shipped configuration, on a fresh database. */
public class KernelJobsTest {
    static AdapterManager am;

    @BeforeClass
    public static void start() throws Exception {
        // This is idempotent: later test classes reuse the same schema and configuration.
        TestKernel.start();
        // The directory is created before its path is published, because the kernel rejects an
        // upload directory that does not exist, as StartServletTest shows.
        File upload = new File("target/upload");
        upload.mkdirs();
        System.setProperty("trackstudio.uploadDir", upload.getPath());
        am = AdapterManager.getInstance();
    }

    /**
     * Joins the message of every exception in the cause chain, each followed by "|". An assertion
     * can then find text that a wrapper exception hides. For example, an outer "x" caused by
     * "Invalid license" gives "x|Invalid license|", and a null message adds "null|".
     */
    static String failure(Exception e) {
        String s = "";
        for (Throwable t = e; t != null; t = t.getCause())
            s += t.getMessage() + "|";
        return s;
    }

    @Test
    public void logOn() throws Exception {
        // fail throws AssertionError, which is not an Exception, so the catch below cannot swallow
        // it.
        try {
            new AppClass().logon("root", "root");
            fail("logged on without a licence");
        } catch (Exception e) {
            // The licence check sits on AppClass.logon only: authenticate below accepts the same
            // root credentials.
            assertTrue(failure(e), failure(e).indexOf("Invalid license") >= 0);
        }
        UserAdapterManager um = am.getUserAdapterManager();
        assertEquals("1", um.authenticate("root", "root").getId());
        try {
            um.authenticate("root", "wrong");
            fail("wrong password accepted");
        } catch (Exception e) {
            assertTrue(failure(e).indexOf("Authentication failed") >= 0);
        }
        User d = um.createUser("1", "dave", "Dave", "2");
        um.changePassword(d.getId(), "dpw", "dpw");
        // The flag is written straight to the table, so the lock takes effect without any manager
        // method. authenticate must then refuse dave even though his password is right.
        DriverManager.getConnection(TestDatabase.URL, TestDatabase.USER, TestDatabase.PASSWORD).createStatement()
                .executeUpdate("update gr_user set user_active=0 where user_id='" + d.getId() + "'");
        try {
            um.authenticate("dave", "dpw");
            fail("locked user accepted");
        } catch (Exception e) {
            assertTrue(failure(e).indexOf("locked") >= 0);
        }
        // Rights come from the cached user entries. The seeded root has TASK_VIEW, and a newly
        // created user lacks TASK_DELETE.
        assertTrue(UserCacheManager.getInstance().find("1").canAction("TASK_VIEW"));
        assertFalse(UserCacheManager.getInstance().find(d.getId()).canAction("TASK_DELETE"));
        Collection projects = am.getTaskAdapterManager().getProjectList("1");
        assertEquals("Root", ((ProjectListItem) projects.iterator().next()).getName());
    }

    @Test
    public void users() throws Exception {
        UserAdapterManager um = am.getUserAdapterManager();
        User a = um.createUser("1", "alice", "Alice", "2");
        um.changePassword(a.getId(), "apw", "apw");
        assertEquals(a.getId(), um.authenticate("alice", "apw").getId());
        try {
            // The new password and its confirmation differ, so changePassword must throw before
            // changing anything.
            um.changePassword(a.getId(), "x", "y");
            fail();
        } catch (PasswordMismatchException e) {
        }
        um.updateUser(a.getId(), "alice", "Alice B", "1", "a@localhost", null, "2", "1", null, "en_US");
        assertEquals("Alice B", Find.findUserByPrimaryKey(a.getId()).getName());
        User b = um.createUser(a.getId(), "bob", "Bob", "2");
        // The first createUser argument is the manager, so bob is counted as alice's child.
        assertEquals(1, um.getChildren(a.getId()).size());
        // A user must not be offered as their own manager.
        assertFalse(um.getPossibleManager(b.getId(), a.getId()).contains(b));
        um.deleteUsers(new String[] { b.getId() });
        assertEquals(0, um.getChildren(a.getId()).size());
        // a quota of 2 counts the manager itself: one subordinate
        am.getLicenseAdapterManager().setMaximumChildAllowed(a.getId(), new Integer(2));
        // After bob's deletion, alice plus bob2 reaches the quota of 2. Creating bob3 would make
        // 3, so it must throw.
        User b2 = um.createUser(a.getId(), "bob2", "Bob", "2");
        try {
            um.createUser(a.getId(), "bob3", "Bob", "2");
            fail("quota exceeded");
        } catch (UsersLimitExceedException e) {
        }
        // an empty manager id removes the manager
        um.updateUser(b2.getId(), "bob2", "Bob", null, null, null, "2", "", null, "en_US");
        assertNull(Find.findUserByPrimaryKey(b2.getId()).getManager());
    }

    @Test
    public void tasks() throws Exception {
        TaskAdapterManager tm = am.getTaskAdapterManager();
        // One parent with three subtasks, so the paging below has one full page and one partial
        // page.
        String parent = tm.newTask("1", "1", "1", "Tasks job").getId();
        String[] ids = new String[3];
        for (int i = 0; i < 3; i++)
            ids[i] = tm.newTask(parent, "1", "2", "Sub " + i).getId();
        assertEquals("New", Find.findTaskByPrimaryKey(ids[0]).getStatus().getName());
        // "2.5" is read as an en_US number of hours.
        tm.saveTask(ids[0], "TJ0", "Sub zero", "text", "2.5", "en_US", null, "2", null, parent, "1", false);
        assertEquals(ids[0], tm.findByShortName("TJ0"));
        // 2.5 hours is 150 minutes, which is 2 hours and 30 minutes once it is put into the HH/MM
        // pattern.
        assertEquals("2 hh 30 mm", TaskCacheManager.getInstance().find(ids[0]).getHash().get("task_budget_fmt_txt"));
        FValue f = am.getFilterAdapterManager().getFValue("1");
        // Two tasks per page over three subtasks gives two pages, and page index 1 holds the one
        // left over, so page numbers start at 0.
        f.put(FValue.ONPAGE, "2");
        TaskSlider page = tm.getTaskList(parent, "1", f, false, false, 1);
        assertEquals(2, page.getPagesCount());
        assertEquals(1, page.getCol().size());
        // with no sort order the pages keep one order: each subtask once
        List seen = new ArrayList();
        // Both pages are read in order, pages 0 then 1, and every id is collected to check for
        // repeats or gaps.
        for (int p = 0; p < 2; p++)
            for (Iterator i = tm.getTaskList(parent, "1", f, false, false, p).getCol().iterator(); i.hasNext();)
                seen.add(((TaskCacheItem) i.next()).getTask().getId());
        assertEquals(Arrays.asList(ids), seen);
        // After deleting one subtask, both the count query and the cached parent's task_childcount
        // must show 2. A stale cache would still say 3.
        tm.deleteTasks(new String[] { ids[2] });
        assertEquals(2, tm.getChildCount(parent));
        assertEquals(new Integer(2), TaskCacheManager.getInstance().find(parent).getHash().get("task_childcount"));
    }

    @Test
    public void access() throws Exception {
        ACLAdapterManager acl = am.getACLAdapterManager();
        TaskAdapterManager tm = am.getTaskAdapterManager();
        String c = am.getUserAdapterManager().createUser("1", "carol", "Carol", "2").getId();
        String project = tm.newTask("1", "1", "1", "Carol's project").getId();
        String sub = tm.newTask(project, "1", "2", "Carol's task").getId();
        // A new user has no view right on the subtask until an ACL is added.
        assertFalse(acl.viewAllowedByACL(sub, c));
        acl.addUserACL(project, c);
        // The ACL on the project reaches its subtask, but not the root task above it.
        assertTrue(acl.viewAllowedByACL(sub, c));
        assertFalse(acl.viewAllowedByACL("1", c));
        assertEquals(1, tm.getProjectList(c).size());
        assertEquals(1, tm.allowedChilds("1", c).size());
        assertTrue(acl.listUserACL(project, "1").toString().indexOf("Carol") >= 0);
        // Removing the ACL takes away both the subtask view and the project listing.
        acl.deleteUserACLs(project, new String[] { c });
        assertFalse(acl.viewAllowedByACL(sub, c));
        assertEquals(0, tm.getProjectList(c).size());
    }

    @Test
    public void categories() throws Exception {
        CategoryAdapterManager cm = am.getCategoryAdapterManager();
        // addCategory returns the new category's id, which is used by every later call.
        String bug = cm.addCategory("1", "Bug", "1", "3");
        cm.updateCategory(bug, "Defect", "1", "0");
        assertEquals("Defect", cm.availableCategoryMap("1").get(bug));
        // Two rules for the same second argument "2" must both be kept.
        cm.addCategoryRule(bug, "2", "C");
        cm.addCategoryRule(bug, "2", "E");
        assertEquals(2, cm.getCategoryRule(bug, "2").size());
        String u = am.getUserAdapterManager().createUser("1", "erin", "Erin", "2").getId();
        // erin can create nothing until the category is linked as a child of task "1", even though
        // the rules already exist.
        assertEquals(0, cm.listCreatableCategories(u, "1").size());
        cm.addChildCategory("1", bug);
        assertEquals(bug, ((Category) cm.listCreatableCategories(u, "1").iterator().next()).getId());
        assertEquals(1, cm.listEditableCategories(u, "1").size());
        assertEquals(0, cm.listDeletableCategories(u, "1").size());
        // Links are removed one at a time, and each removal is checked through its own listing
        // before the category itself is deleted.
        cm.deleteEditableCategory(bug, "2");
        assertEquals(0, cm.listEditableCategories(u, "1").size());
        cm.deleteChildCategory("1", bug);
        assertEquals(0, cm.listCreatableCategories(u, "1").size());
        cm.deleteCreatableCategory(bug, "2");
        cm.deleteCategories(new String[] { bug });
        assertNull(cm.availableCategoryMap("1").get(bug));
    }

    /**
     * Builds a MultipartRequest from a proxy HttpServletRequest that answers only content type,
     * content length and input stream. Every other method returns null. Newlines become CRLF, as
     * multipart bodies need, and ISO-8859-1 maps each character to one byte, so the reported
     * length matches the body.
     */
    static MultipartRequest multipart(String body) throws Exception {
        final byte[] bytes = body.replaceAll("\n", "\r\n").getBytes("ISO-8859-1");
        final ByteArrayInputStream in = new ByteArrayInputStream(bytes);
        HttpServletRequest request = (HttpServletRequest) Proxy.newProxyInstance(KernelJobsTest.class.getClassLoader(),
                new Class[] { HttpServletRequest.class }, new InvocationHandler() {
                    public Object invoke(Object proxy, Method m, Object[] args) {
                        if (m.getName().equals("getContentType"))
                            return "multipart/form-data; boundary=XyZ";
                        if (m.getName().equals("getContentLength"))
                            return new Integer(bytes.length);
                        if (m.getName().equals("getInputStream"))
                            return new ServletInputStream() {
                                public int read() {
                                    // This returns -1 once the body is used up, which ends the
                                    // parse.
                                    return in.read();
                                }
                            };
                        return null;
                    }
                });
        // The upload is parsed here, with a 100000-byte limit, into the configured upload
        // directory.
        return new MultipartRequest(request, Config.getInstance().getUploadDir(), 100000, new MyFileRenamePolicy());
    }

    /**
     * Concatenates attachment names with no separator. An empty collection gives "", which the
     * deletion checks rely on.
     */
    static String names(Collection attachments) {
        String s = "";
        for (Iterator i = attachments.iterator(); i.hasNext();)
            s += ((gran.app.task.Attachment) i.next()).getName();
        return s;
    }

    @Test
    public void attachments() throws Exception {
        AttachmentAdapterManager at = am.getAttachmentAdapterManager();
        String task = am.getTaskAdapterManager().newTask("1", "1", "2", "With a file").getId();
        MultipartRequest upload = multipart("--XyZ\nContent-Disposition: form-data; name=\"UPLOAD\"\n\ngo\n--XyZ\n"
                + "Content-Disposition: form-data; name=\"att\"; filename=\"notes.txt\"\nContent-Type: text/plain\n\nhello\n--XyZ--\n");
        // buttonClicked sees the UPLOAD form field, which has the value "go".
        assertTrue(at.buttonClicked("UPLOAD", upload));
        at.saveAttachment(task, upload);
        assertEquals("notes.txt", names(TaskCacheManager.getInstance().find(task).getAttachments()));
        // The file is deleted by a FILE form field naming it. The stored list and the cached task
        // must both be empty afterwards.
        at.deleteAttachments(task, multipart("--XyZ\nContent-Disposition: form-data; name=\"FILE\"\n\nnotes.txt\n--XyZ--\n"));
        assertEquals("", names(at.getAttachments(task)));
        assertEquals("", names(TaskCacheManager.getInstance().find(task).getAttachments()));
        // two uploads read before either is saved keep their own data; saving one twice fails
        MultipartRequest[] two = new MultipartRequest[2];
        for (int i = 0; i < 2; i++)
            two[i] = multipart("--XyZ\nContent-Disposition: form-data; name=\"att\"; filename=\"" + i + ".txt\"\nContent-Type: text/plain\n\nfile " + i + "\n--XyZ--\n");
        at.saveAttachment(task, two[0]);
        at.saveAttachment(task, two[1]);
        // The saved file sits under the upload directory, in a folder named after the task id.
        assertEquals("file 0", new String(Files.readAllBytes(new File(Config.getInstance().getUploadDir() + "/" + task + "/0.txt").toPath())));
        try {
            // Saving the same request again must throw GranException rather than report success.
            at.saveAttachment(task, two[0]);
            fail("a lost upload reported as saved");
        } catch (GranException e) {
        }
    }
}
