/*
 * Keeps one process-wide registry of adapters and hands out per-kind manager objects built from
 * it. Callers register adapters by class name through the shared instance. Each adapter is created
 * reflectively, kept only if its init succeeds, and skipped if one of the same class is already
 * present. Each getter filters the registry by a fully qualified interface name on its first call
 * and caches the resulting manager, so adapters must be registered before that getter is first
 * used.
 */
package gran.app.adapter;

import gran.app.adapter.auth.AuthAdapterManager;
import gran.app.adapter.email.FilterNotifyAdapterManager;
import gran.app.adapter.export.ExportAdapterManager;
import gran.app.adapter.kernel.acl.ACLAdapterManager;
import gran.app.adapter.kernel.attachment.AttachmentAdapterManager;
import gran.app.adapter.kernel.category.CategoryAdapterManager;
import gran.app.adapter.kernel.filter.FilterAdapterManager;
import gran.app.adapter.kernel.license.LicenseAdapterManager;
import gran.app.adapter.kernel.message.MessageAdapterManager;
import gran.app.adapter.kernel.prstatus.PrstatusAdapterManager;
import gran.app.adapter.kernel.registration.RegistrationAdapterManager;
import gran.app.adapter.kernel.step.StepAdapterManager;
import gran.app.adapter.kernel.task.TaskAdapterManager;
import gran.app.adapter.kernel.udf.UDFAdapterManager;
import gran.app.adapter.kernel.user.UserAdapterManager;
import gran.app.adapter.kernel.workflow.WorkflowAdapterManager;
import gran.app.adapter.pop3.POP3AdapterManager;
import gran.app.adapter.service.ServiceAdapterManager;
import gran.exception.GranException;
import gran.tools.Logger;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;

public class AdapterManager {
  /**
   * Registered adapters in registration order. This field is declared before instance, so the
   * private constructor assigns the list while instance is initialized, and it is non-null before
   * any method can run.
   */
  private static ArrayList adapters;
  /**
   * Created eagerly; the constructor is private, so this is the only object and its cached
   * managers are shared by every caller of getInstance.
   */
  private static AdapterManager instance = new AdapterManager();
  private static Logger log = new Logger("gran.app.adapter.AdapterManager");

  /**
   * Each manager field starts null and is filled by its getter on first use, then returned
   * unchanged. It is built from a list of matching adapters made at that moment, and later
   * registrations do not update that list.
   */
  private ACLAdapterManager aclAdapterManager;
  private UserAdapterManager userAdapterManager;
  private AttachmentAdapterManager attachmentAdapterManager;
  private FilterAdapterManager filterAdapterManager;
  private LicenseAdapterManager licenseAdapterManager;
  private MessageAdapterManager messageAdapterManager;
  private PrstatusAdapterManager prstatusAdapterManager;
  private RegistrationAdapterManager registrationAdapterManager;
  private StepAdapterManager stepAdapterManager;
  private TaskAdapterManager taskAdapterManager;
  private UDFAdapterManager udfAdapterManager;
  /**
   * Held statically, unlike the other managers; since the class has a single instance, the cached
   * workflow manager is shared in the same way.
   */
  private static WorkflowAdapterManager wamm;
  private AuthAdapterManager authAdapterManager;
  private ExportAdapterManager exportAdapterManager;
  private FilterNotifyAdapterManager filterNotifyAdapterManager;
  private POP3AdapterManager pop3AdapterManager;
  private ServiceAdapterManager serviceAdapterManager;
  private CategoryAdapterManager categoryAdapterManager;

  public static AdapterManager getInstance() {
    return instance;
  }

  /**
   * A duplicate is detected by exact class name, so a second call with the same name returns
   * without creating anything. The class needs an accessible no-argument constructor and must
   * implement Adapter. A missing class, a failed construction, a failed cast or an exception from
   * init is wrapped in GranException.
   */
  public void registerAdapter(String adapterClassName) throws GranException {
    try {
      // check if already registered
      for (Iterator it = adapters.iterator(); it.hasNext(); ) {
        if (((Adapter) it.next()).getClass().getName()
            .equals(adapterClassName)) {
          return;
        }
      }
      Adapter adapter = (Adapter) Class.forName(adapterClassName).newInstance();
      // If init returns false, the adapter is dropped without an exception or a log entry, so no
      // getter will ever see it.
      if (adapter.init()) {
        log.debug("registerAdapter: " + adapterClassName + " (" +
                  adapter.getDescription() + ')');
        adapters.add(adapter);
      }
    }
    catch (Exception ex) {
      throw new GranException(ex);
    }
  }

  /**
   * Returns a new list of registered adapters, in registration order, whose own class directly
   * names the interface ic. getInterfaces lists only interfaces in that class's implements clause,
   * so an adapter that gets the interface from a superclass or through a sub-interface is not
   * matched. The break stops scanning the interfaces once a match is found, so each adapter is
   * added at most once.
   */
  private final Collection getAdaptersByInterface(String ic) {
    ArrayList al = new ArrayList();
    for (Iterator it = adapters.iterator(); it.hasNext(); ) {
      Adapter a = (Adapter) it.next();
      Class[] ifs = a.getClass().getInterfaces();
      for (int i = 0; i < ifs.length; i++) {
        if (ifs[i].getName().equals(ic)) {
          al.add(a);
          break;
        }
      }
    }
    return al;
  }

  /**
   * All getters below follow this pattern. The string must equal the interface's fully qualified
   * name exactly. When nothing matches, an empty collection is passed, and the manager is still
   * created and cached.
   */
  public ACLAdapterManager getACLAdapterManager() {
    if (aclAdapterManager == null) {
      Collection c = getAdaptersByInterface(
          "gran.app.adapter.kernel.acl.ACLAdapter");
      aclAdapterManager = new ACLAdapterManager(c);
    }
    return aclAdapterManager;
  }

  public AttachmentAdapterManager getAttachmentAdapterManager() {
    if (attachmentAdapterManager == null) {
      Collection c = getAdaptersByInterface(
          "gran.app.adapter.kernel.attachment.AttachmentAdapter");
      attachmentAdapterManager = new AttachmentAdapterManager(c);
    }
    return attachmentAdapterManager;
  }

  public FilterAdapterManager getFilterAdapterManager() {
    if (filterAdapterManager == null) {
      Collection c = getAdaptersByInterface(
          "gran.app.adapter.kernel.filter.FilterAdapter");
      filterAdapterManager = new FilterAdapterManager(c);
    }
    return filterAdapterManager;
  }

  public LicenseAdapterManager getLicenseAdapterManager() {
    if (licenseAdapterManager == null) {
      Collection c = getAdaptersByInterface(
          "gran.app.adapter.kernel.license.LicenseAdapter");
      licenseAdapterManager = new LicenseAdapterManager(c);
    }
    return licenseAdapterManager;
  }

  public MessageAdapterManager getMessageAdapterManager() {
    if (messageAdapterManager == null) {
      Collection c = getAdaptersByInterface(
          "gran.app.adapter.kernel.message.MessageAdapter");
      messageAdapterManager = new MessageAdapterManager(c);
    }
    return messageAdapterManager;
  }

  public PrstatusAdapterManager getPrstatusAdapterManager() {
    if (prstatusAdapterManager == null) {
      Collection c = getAdaptersByInterface(
          "gran.app.adapter.kernel.prstatus.PrstatusAdapter");
      prstatusAdapterManager = new PrstatusAdapterManager(c);
    }
    return prstatusAdapterManager;
  }

  public RegistrationAdapterManager getRegistrationAdapterManager() {
    if (registrationAdapterManager == null) {
      Collection c = getAdaptersByInterface(
          "gran.app.adapter.kernel.registration.RegistrationAdapter");
      registrationAdapterManager = new RegistrationAdapterManager(c);
    }
    return registrationAdapterManager;
  }

  public StepAdapterManager getStepAdapterManager() {
    if (stepAdapterManager == null) {
      Collection c = getAdaptersByInterface(
          "gran.app.adapter.kernel.step.StepAdapter");
      stepAdapterManager = new StepAdapterManager(c);
    }
    return stepAdapterManager;
  }

  public TaskAdapterManager getTaskAdapterManager() {
    if (taskAdapterManager == null) {
      Collection c = getAdaptersByInterface(
          "gran.app.adapter.kernel.task.TaskAdapter");
      taskAdapterManager = new TaskAdapterManager(c);
    }
    return taskAdapterManager;
  }

  public UDFAdapterManager getUDFAdapterManager() {
    if (udfAdapterManager == null) {
      Collection c = getAdaptersByInterface(
          "gran.app.adapter.kernel.udf.UDFAdapter");
      udfAdapterManager = new UDFAdapterManager(c);
    }
    return udfAdapterManager;
  }

  public UserAdapterManager getUserAdapterManager() {
    if (userAdapterManager == null) {
      Collection c = getAdaptersByInterface(
          "gran.app.adapter.kernel.user.UserAdapter");
      userAdapterManager = new UserAdapterManager(c);
    }
    return userAdapterManager;
  }

  /**
   * Checks and fills the static field, so the workflow manager is built only once for the class.
   */
  public WorkflowAdapterManager getWorkflowAdapterManager() {
    if (wamm == null) {
      Collection c = getAdaptersByInterface(
          "gran.app.adapter.kernel.workflow.WorkflowAdapter");
      wamm = new WorkflowAdapterManager(c);
    }
    return wamm;
  }

  /**
   * For example, an adapter whose class declares implements gran.app.adapter.auth.AuthAdapter ends
   * up in this manager's collection.
   */
  public AuthAdapterManager getAuthAdapterManager() {
    if (authAdapterManager == null) {
      Collection c = getAdaptersByInterface(
          "gran.app.adapter.auth.AuthAdapter");
      authAdapterManager = new AuthAdapterManager(c);
    }
    return authAdapterManager;
  }

  public ExportAdapterManager getExportAdapterManager() {
    if (exportAdapterManager == null) {
      Collection c = getAdaptersByInterface(
          "gran.app.adapter.export.ExportAdapter");
      exportAdapterManager = new ExportAdapterManager(c);
    }
    return exportAdapterManager;
  }

  public FilterNotifyAdapterManager getFilterNotifyAdapterManager() {
    if (filterNotifyAdapterManager == null) {
      Collection c = getAdaptersByInterface(
          "gran.app.adapter.email.FilterNotifyAdapter");
      filterNotifyAdapterManager = new FilterNotifyAdapterManager(c);
    }
    return filterNotifyAdapterManager;
  }

  public POP3AdapterManager getPOP3AdapterManager() {
    if (pop3AdapterManager == null) {
      Collection c = getAdaptersByInterface(
          "gran.app.adapter.pop3.POP3Adapter");
      pop3AdapterManager = new POP3AdapterManager(c);
    }
    return pop3AdapterManager;
  }

  public ServiceAdapterManager getServiceAdapterManager() {
    if (serviceAdapterManager == null) {
      Collection c = getAdaptersByInterface(
          "gran.app.adapter.service.ServiceAdapter");
      serviceAdapterManager = new ServiceAdapterManager(c);
    }
    return serviceAdapterManager;
  }

  public CategoryAdapterManager getCategoryAdapterManager() {
    if (categoryAdapterManager == null) {
      Collection c = getAdaptersByInterface(
          "gran.app.adapter.kernel.category.CategoryAdapter");
      categoryAdapterManager = new CategoryAdapterManager(c);
    }
    return categoryAdapterManager;
  }

  /**
   * Private, so getInstance is the only way to reach the registry. The list it creates is assigned
   * once, when the static instance field is initialized.
   */
  private AdapterManager() {
    adapters = new ArrayList();
  }

}
