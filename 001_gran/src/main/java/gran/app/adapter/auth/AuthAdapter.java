/*
 * Contract for adapters that check a password against the running verdict and apply password
 * changes.
 */
package gran.app.adapter.auth;

import gran.app.adapter.Adapter;
import gran.exception.GranException;
import gran.model.User;

public interface AuthAdapter extends Adapter {

  boolean authorizeImpl(User user, String pwd, boolean res) throws GranException;

  void changePasswordImpl(User user, String pwd) throws GranException;

}
