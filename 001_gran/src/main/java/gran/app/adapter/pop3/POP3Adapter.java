/*
 * Handles one incoming mail message and returns true when it was processed.
 */
package gran.app.adapter.pop3;

import gran.app.adapter.Adapter;
import gran.exception.GranException;

import javax.mail.internet.MimeMessage;

public interface POP3Adapter extends Adapter {

    /**
     *   создание сообщения
     *   @param m MimeMessage
     */
    public boolean processImpl(final MimeMessage m, boolean processed) throws GranException;
}
