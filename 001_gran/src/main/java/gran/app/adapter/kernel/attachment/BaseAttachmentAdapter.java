/*
 * Keeps task attachments as files in one directory per task under the configured upload dir, named
 * by the task id. checkInside resolves each path against its base before use, so a task id or file
 * name that leads outside it fails with an IOException wrapped in GranException. Saving moves the
 * temp file written while the multipart request was parsed into place. Deleting and saving then
 * invalidate the task's cached attachment list.
 */
package gran.app.adapter.kernel.attachment;

import com.oreilly.servlet.MultipartRequest;

import gran.app.Config;
import gran.app.task.Attachment;
import gran.cache.TaskCacheManager;
import gran.exception.GranException;
import gran.tools.Logger;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;

public class BaseAttachmentAdapter implements AttachmentAdapter
{
	private static Logger log = new Logger ("gran.app.adapter.kernel.attachment.BaseAttachmentAdapter");

	public boolean init()
	{
		return true;
	}

	public String getDescription() 
	{
		return "Base Attachment Kernel Adapter";
	}

	public Collection getAttachmentsImpl (String taskId, Collection lastList)
	throws GranException
	{
		log.debug("getAttachmentsImpl called");
		File dir;
		try
		{
			dir=checkInside(uploadBase(), new File(Config.getInstance().getUploadDir() + '/' + taskId));
		}
		catch (IOException e)
		{
			throw new GranException (e);
		}
		Collection files=new ArrayList();
		// A task with no directory yet gets an empty list; lastList is ignored, so this adapter
		// replaces any earlier adapter's result.
		if (dir.isDirectory())
		{
			File attachments[]=dir.listFiles();
			for (int i=0; i<attachments.length; i++)
				files.add(new Attachment(attachments[i]));
			return files;
		}
		return files;
	}

	public boolean buttonClickedImpl (String buttonName, MultipartRequest multi, boolean lastClicked)
	throws GranException
	{
		log.debug("buttonClickedImpl called");
		try
		{
			log.debug (multi.getParameter(buttonName) + " clicked");
			// A button counts as clicked when the form sent any value under its name; lastClicked
			// is not consulted.
			if (multi.getParameter(buttonName) == null)
				return false;
			else 
				return true;
		}
		catch (Exception e)
		{
			throw new GranException (e);
		}
	}

	public void deleteAttachmentsImpl (String taskId, MultipartRequest multi)
	throws GranException
	{
		log.debug("deleteAttachmentsImpl called");
		try
		{
			String values[]=multi.getParameterValues("FILE");
			if((values!=null) && (taskId!=null))
			{
				File dir=checkInside(uploadBase(), new File(Config.getInstance().getUploadDir() + '/' + taskId));
				String failed=null;
				for(int i=0; i<values.length; i++)
				{
					// only the plain file name is used, so no file outside the task directory is touched
					File file=checkInside(dir, new File(Config.getInstance().getUploadDir() + '/' + taskId + '/' + new File(values[i]).getName()));
					// A file counts as failed only if it still exists after delete, so an already
					// missing file is no error. The loop goes on, only the last failing name is
					// reported, and that happens after the cache is invalidated.
					if(!file.delete() && file.exists())
						failed=file.getName();
				}
				TaskCacheManager.getInstance().find(taskId).invalidateAttachments();
				if(failed!=null)
					throw new IOException("Can't delete "+failed);
			}
		}
		catch (Exception e)
		{
			throw new GranException (e);
		}
	}
	
	public void saveAttachmentImpl (String taskId, MultipartRequest multi)
	throws GranException
	{
		log.debug("saveAttachmentImpl called");
		try
		{
			// the temp file that MyFileRenamePolicy gave this upload
			String tempPath=multi.getFile("att").getPath();
			if(taskId!=null)
			{
				File dir=checkInside(uploadBase(), new File(Config.getInstance().getUploadDir() + '/' + taskId));
				File target=checkInside(dir, new File(Config.getInstance().getUploadDir() + '/' + taskId + '/' + multi.getOriginalFileName("att")));
				// The task directory is created on first upload, after the target path has passed
				// checkInside.
				if(!dir.isDirectory())
					dir.mkdirs();
				// The upload has already been written to its temp file by
				// MyFileRenamePolicy; it is moved into place here.
				if(!new File(tempPath).renameTo(target))
					throw new IOException("Can't move the upload to "+target.getPath());
			}
			else
				new File(tempPath).delete();	
			TaskCacheManager.getInstance().find(taskId).invalidateAttachments();
		}
		catch (Exception e)
		{
			throw new GranException (e);
		}
	}

	private static File uploadBase()
	{
		return new File(Config.getInstance().getUploadDir() + '/');
	}

	private static File checkInside(File base, File file) throws IOException
	{
		String root=base.getCanonicalPath();
		// Adding the separator makes the check match whole directory names: with base /up, root
		// becomes /up/, so /up2/x is rejected although its path starts with /up.
		if (!root.endsWith(File.separator))
			root=root+File.separator;
		if (!file.getCanonicalPath().startsWith(root))
			throw new IOException("Invalid path: "+file.getPath());
		return file;
	}
}
