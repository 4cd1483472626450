/*
 * Returns the content of a whole MIME message, or of one body part, as HTML-escaped text through
 * getValue, without wrapping or re-encoding; the content must be a String or the cast fails.
 */
package gran.tools;

import javax.mail.internet.MimeBodyPart;
import javax.mail.internet.MimeMessage;

public class MessageWrapper extends BaseWrapper {
    private MimeMessage message;
    public String getContent() throws Exception {
    	return getValue((String)message.getContent(), false, false);
    }
    public String getContent(MimeBodyPart p) throws Exception {
		return getValue((String)p.getContent(), false, false);
    }

    private final void initFields(){
		message = null;
    }
    public MessageWrapper(MimeMessage message) {
        initFields();
		this.message = message;
    }
}
