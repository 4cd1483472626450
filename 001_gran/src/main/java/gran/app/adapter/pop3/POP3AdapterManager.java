/*
 * Passes each incoming message to every adapter in the given collection, in iteration order.
 */
package gran.app.adapter.pop3;

import gran.exception.GranException;

import java.util.Collection;
import java.util.Iterator;

import javax.mail.internet.MimeMessage;

public class POP3AdapterManager {
    private Collection am;

    public boolean process(MimeMessage message) throws GranException {
        final Iterator it = am.iterator();
        POP3Adapter adapter;
        boolean processed=false;
        for(;it.hasNext();) {
            adapter = (POP3Adapter)it.next();
            // Each adapter gets the previous adapter's result, and only the last adapter's result
            // is returned.
            processed = adapter.processImpl(message,processed);
        }
        return processed;
    }

    public POP3AdapterManager(final Collection am) {
        this.am = am;
    }
}
