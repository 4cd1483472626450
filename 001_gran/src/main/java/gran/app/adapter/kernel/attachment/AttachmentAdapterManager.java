/*
 * Sends each attachment operation to every adapter in the collection given to the constructor, in
 * its iteration order. For getAttachments and buttonClicked, each adapter receives the previous
 * adapter's return value, so the last adapter's answer is returned. An empty collection yields
 * null or false.
 */
package gran.app.adapter.kernel.attachment;

import com.oreilly.servlet.MultipartRequest;

import gran.exception.GranException;

import java.util.Collection;
import java.util.Iterator;

public class AttachmentAdapterManager
{

	private Collection ata;	

	public Collection getAttachments (String taskId) 
	throws GranException
	{
		Collection result = null;
		Iterator it = ata.iterator();
		while (it.hasNext())
			result = ((AttachmentAdapter) it.next()).getAttachmentsImpl (taskId, result);
		return result;
	}

	public boolean buttonClicked (String buttonName, MultipartRequest multi)
	throws GranException
	{
		boolean result = false;
		Iterator it = ata.iterator();
		while (it.hasNext())
			result = ((AttachmentAdapter) it.next()).buttonClickedImpl (buttonName, multi, result);
		return result;
	}

	public void deleteAttachments (String taskId, MultipartRequest multi)
	throws GranException
	{
		// Void operations call every adapter in turn; a GranException from one adapter stops the
		// adapters after it.
		Iterator it = ata.iterator();
		while (it.hasNext())
			((AttachmentAdapter) it.next()).deleteAttachmentsImpl (taskId, multi);
	}

	public void saveAttachment (String taskId, MultipartRequest multi)
	throws GranException
	{
		Iterator it = ata.iterator();
		while (it.hasNext())
			((AttachmentAdapter) it.next()).saveAttachmentImpl (taskId, multi);

	}

	public AttachmentAdapterManager (Collection ata)
	{
		this.ata = ata;
	}

}
