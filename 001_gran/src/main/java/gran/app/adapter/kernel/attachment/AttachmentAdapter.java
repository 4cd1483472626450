/*
 * Declares the attachment kernel adapter contract: listing, checking for a pressed button,
 * deleting and saving task files. Listing and button checks receive the previous adapter's result
 * so adapters can be chained.
 */
package gran.app.adapter.kernel.attachment;

import com.oreilly.servlet.MultipartRequest;

import gran.app.adapter.kernel.KernelAdapter;
import gran.exception.GranException;

import java.util.Collection;

public interface AttachmentAdapter extends KernelAdapter
{
	public Collection getAttachmentsImpl (String taskId, Collection lastList)
	throws GranException;

	public boolean buttonClickedImpl (String buttonName, MultipartRequest multi, boolean lastClicked)
	throws GranException;
	
	public void deleteAttachmentsImpl (String taskId, MultipartRequest multi)
	throws GranException;
	
	public void saveAttachmentImpl (String taskId, MultipartRequest multi)
	throws GranException;

}
