/*
 * Runs every authentication adapter it was given, in collection order, both for login checks and
 * for password changes.
 */
package gran.app.adapter.auth;

import gran.exception.GranException;
import gran.model.User;

import java.util.Collection;
import java.util.Iterator;

public class AuthAdapterManager {
  private Collection am;

  //~ Constructors

  public AuthAdapterManager(Collection am) {
    this.am = am;
  }

  //~ Methods

  public boolean authorize(User user, String pwd) throws GranException {
    boolean res = false;
    for (Iterator it = am.iterator(); it.hasNext(); ) {
      // Each adapter receives the previous adapter's verdict and returns the new one, so the last
      // adapter decides the result. With no adapters, the result is false.
      res = ((AuthAdapter) it.next()).authorizeImpl(user, pwd, res);
    }
    return res;
  }

  public void changePassword(User user, String pwd) throws GranException {
    // An exception from one adapter stops the loop, so the adapters after it are not called.
    for (Iterator it = am.iterator(); it.hasNext(); ) {
      ( (AuthAdapter) it.next()).changePasswordImpl(user, pwd);
    }
  }
}
