package gran.app.adapter.kernel.attachment;

import com.oreilly.servlet.multipart.FileRenamePolicy;

import gran.app.Config;

import java.io.File;

public class MyFileRenamePolicy implements FileRenamePolicy {

public String getTempFile()
{
    return new StringBuffer().append(Config.getInstance().getUploadDir()).append("/temp_file").toString();
}

/**
 * Every upload is saved under the same temp_file name, whatever the incoming name, so two uploads
 * at once write to one file.
 */
public File rename(File f) {

    return new File(getTempFile());
}
}
