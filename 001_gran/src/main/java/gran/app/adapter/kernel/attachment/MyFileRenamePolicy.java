package gran.app.adapter.kernel.attachment;

import cirrus.hibernate.id.UUIDHexGenerator;

import com.oreilly.servlet.multipart.FileRenamePolicy;

import gran.app.Config;

import java.io.File;

public class MyFileRenamePolicy implements FileRenamePolicy {

public String getTempFile()
{
    return Config.getInstance().getUploadDir() + "/temp_file";
}

/**
 * Every upload is saved under its own temp_file name (a fresh id appended), whatever the incoming
 * name, so two uploads at once write to two files; MultipartRequest.getFile tells which one.
 */
public File rename(File f) {

    return new File(getTempFile()+'_'+new UUIDHexGenerator().generate(null,null));
}
}
