/*
 * Turns an incoming mail message into a note on an existing task, saves its named attachments in
 * the task's upload folder, and mails a reply to the sender. processImpl collects the From
 * address, the plain-text body and the attachments into instance fields. parse then reads the
 * control values placed between two markers in the subject. newExternalMessage checks the sender
 * and the ACL, writes the files and adds the message. sendMessage replies using the user_id and
 * task_id set along the way, so one instance handles one message at a time.
 */
package gran.app.adapter.pop3;

import cirrus.hibernate.Session;

import gran.app.Config;
import gran.app.I18n;
import gran.app.adapter.AdapterManager;
import gran.cache.TaskCacheManager;
import gran.cache.UserCacheManager;
import gran.exception.GranException;
import gran.model.Mstatus;
import gran.model.Task;
import gran.model.User;
import gran.tools.BaseWrapper;
import gran.tools.Logger;
import gran.tools.MailWriter;
import gran.tools.MessageWrapper;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.Iterator;

import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeBodyPart;
import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeMultipart;

public class BasePOP3Adapter implements POP3Adapter {
    private static Logger log = new Logger("gran.app.adapter.pop3.BasePOP3Adapter");

    public boolean init(){return true;}
    public String getDescription() { return "Base POP3 Adapter"; }

    /**
     * Set only after the sender matches the user named in the subject; while null, sendMessage
     * mails the raw From address instead of the user's stored one.
     */
    private String user_id;
    /**
     * Set only once the ACL check passes; sendMessage puts the project and task name in the reply
     * subject only when this is non-null.
     */
    private String task_id;
    /**
     * Maps each attachment file name to a buffered stream over that part; a repeated file name
     * replaces the earlier entry.
     */
    private HashMap attaches;
    /**
     * From address of the current message, compared in newExternalMessage with the stored email of
     * the user named in the subject.
     */
    private String sender;

    public boolean processImpl(final MimeMessage m, boolean processed) throws GranException {
        log.debug("process caled");
        log.assertVal(m != null, "message is null");
        String content = "";
        String from=null;
        // Reset for each message so a reply never reuses the ids or files of an earlier message.
        attaches= new HashMap();
        task_id=null;
        user_id=null;
        MessageWrapper w = new MessageWrapper(m);
        try {
            // Only the first From address is used, both for the reply and for the sender check.
            from= ((InternetAddress)m.getFrom()[0]).getAddress();
            sender=from;

            if(m.isMimeType("multipart/*")) {
            log.debug("Mime type is multipart/*");
            MimeMultipart mp = (MimeMultipart)m.getContent();
            MimeBodyPart p;
            for (int i=0; i < mp.getCount(); i++) {
                p = (MimeBodyPart)mp.getBodyPart(i);
                String i_filename=p.getFileName();
                log.debug("Attach file name is "+i_filename);
                
                // A text/plain part without a file name is taken as the body; if there are
                // several, the last one wins.
                if(p.isMimeType("text/plain")&&(i_filename==null || i_filename.length()==0)) {
                    log.debug("MimeBodyPart's type is text/plain, and it is not attach file");
                    content=w.getContent(p);
                } else if(p.isMimeType("multipart/alternative")) {
                    log.debug("MimeBodyPart's type is multipart/alternative, lets try to find text/plain");
                    MimeMultipart mp1 = (MimeMultipart)p.getContent();
                    for(int i1 = 0; i1 < mp1.getCount(); i1++) {
                        MimeBodyPart p1=(MimeBodyPart) mp1.getBodyPart(i1);
                        if(p1.isMimeType("text/plain")) {
                            log.debug("text/plain founded");
                            content=w.getContent(p1);
                        }
                    }
                } else {
                    // Any other part is kept only if it has a file name, so unnamed parts such as
                    // text/html are dropped.
                    if(i_filename!=null&&i_filename.length()>0) {
                        attaches.put(i_filename,new BufferedInputStream(p.getInputStream()));
                        log.debug("Attach file founded size"+p.getSize());
                    }
                }
            }
            } else if(m.isMimeType("text/plain")) {
                log.debug("message's type is text/plain");
                content=w.getContent();
            }
            // A confirmation goes out only when parse returns true; a subject without the first
            // marker returns false and no reply is sent.
            boolean ret=parse(m.getSubject(),content);
            if(ret)
                sendMessage(true,from,"");
            return ret;
        } catch (Exception e) {
            sendMessage(false,from,"You message was not added: "+e.getMessage());
            throw new GranException(e , "process(message) failed");
        }
    }
    private final boolean parse(final String subject, final String content) throws Exception {
        String body = null;
        body=new String(content);
        log.debug("parse called");
        log.assertVal((attaches != null)||(!attaches.isEmpty()), "Attach not found");
        String note;
        String task_id="";
        String project_id="";
        String from_email="";
        String resolution=null;
        String hours="";
        String handler=null;
        String min="";
        String mstatus="";
        final String mask = "***DO_NOT_EDIT***";
        int i;
        // Example: subject "Re: ***DO_NOT_EDIT***12|42|3|1|30|7|9***DO_NOT_EDIT***" gives the note
        // "12|42|3|1|30|7|9", which the switch below reads as task 12, user 42, status 3, 1 hour,
        // 30 minutes, handler 7 and resolution 9.
        int pos = subject.indexOf(mask);
        log.assertVal(pos != -1, "Message note format is incorrected, can't find first '"+mask+"' delimiter in the note text: ");
        if(pos != -1)
            note = subject.substring(pos + mask.length());
        else
            return false;
        // Without a closing marker the method throws instead of returning false, so the sender
        // gets a FAIL reply.
        pos = note.indexOf(mask);
        log.assertVal(pos != -1, "Message note format is incorrected, can't find second '"+mask+"' delimiter in the note text: ");
        if(pos != -1) {
            note = note.substring(0,pos);
        } else
            throw new GranException("Message note format is incorrected");
        // wrap long lines of the message body
        body= BaseWrapper.fixLongString(body,73);
        // Tokens are split on a literal pipe and trimmed, and any after the seventh are ignored. A
        // note with fewer tokens leaves handler and resolution null and the other fields empty.
        // The second token is used as the user's primary key, not as an address.
        String[] tokens = note.split("\\|");
        for(i=0; i < tokens.length; i++) {
            String token = tokens[i].trim();
            switch (i) {
                case 0:
                    task_id = token;
                    break;
                case 1:
                    from_email = token;
                    break;
                case 2:
                    mstatus = token;
                    break;
                case 3:
                    hours= token;
                    break;
                case 4:
                    min=token;
                    break;
                case 5:
                    handler = token;
                    break;
                case 6:
                    resolution = token;
                    break;
                default:
            }
        }
        log.debug("Message note's parsing result: taskId="+task_id+ " userId="+from_email);
        log.debug(" mstatusId="+mstatus+" hours="+hours+" min="+min);
        log.debug(" handlerId="+handler+" resolutionId="+resolution);

        newExternalMessage(from_email, task_id, body, resolution, hours, min,mstatus,handler);
        return true;
    }
    /**
     * Runs the sender and ACL checks before anything is written, so a rejected mail stores no
     * files and adds no message.
     */
    private final void newExternalMessage(final String from, final String id, final String note, String resolution_id, String hours, String min,String mstatus,String handler) throws Exception {
        Session session = null;
        String upload=null;
        try {
            log.debug("newExternalMessage called");
            log.assertVal((from != null), "from is null");
            log.assertVal((id != null), "ID is null");
            log.assertVal((note != null), "note is null");
            log.assertVal((resolution_id != null), "resolution is null");
            log.assertVal((mstatus != null), "mstatus is null");
            log.assertVal((handler != null), "handler is null");
            // The session is opened here and closed in the finally block, whether or not the
            // message is added.
            session = Config.getInstance().getSessionFactory().openSession();
            User user=(User)session.load(User.class, from);
            // the note names the user; only mail from that user's own address may act as him
            if (user.getEmail()==null || !user.getEmail().trim().equalsIgnoreCase(sender)) {
                log.debug("sender "+sender+" is not the user named in the note, permission denied");
                throw new GranException(I18n.getString(user, "SubmitClass.java.PERMISSION_DENIED"));
            }
            // From here on, replies go to this user's stored address and name.
            user_id  = from;

            if (!AdapterManager.getInstance().getACLAdapterManager().viewAllowedByACL(id, user.getId())) {
                log.debug("vABACL == false for this user, permission denied");
                String noPermStr = I18n.getString(user, "SubmitClass.java.PERMISSION_DENIED");
                throw new GranException(noPermStr);
            }

            Task task = (Task)session.load(Task.class, id);
            task_id = id;
            // Attachments are saved only if the license allows uploads and the user may perform
            // UPLOAD_CREATE; files go to a folder named after the task id under the upload dir.
            if (AdapterManager.getInstance().getLicenseAdapterManager().canUploadFile(user) && UserCacheManager.getInstance().find(user.getId()).canAction("UPLOAD_CREATE"))
                upload = Config.getInstance().getUploadDir() + '/' + task.getId();
            // The workflow passed to addMessage comes from the status named in the subject, not
            // from the task.
            Mstatus mstat = (Mstatus)session.load(Mstatus.class, mstatus);
            String workflowId =mstat.getWorkflow().getId();
            log.assertVal((upload != null), "user can not upload files, permission denied");

            // Without upload rights, or without attachments, this step is skipped and only the
            // text message is added.
            if ((upload != null)&&(!attaches.isEmpty())) {
                Iterator it=attaches.keySet().iterator();
                while(it.hasNext()) {
                    String filename=(String)it.next();
                    InputStream in=(InputStream)attaches.get(filename);
                    log.debug("Open inputstream "+in);
                    byte[] buf=new byte[8192];
                    int n;
                    log.debug("file upload started");
                    // Called for every file; it does nothing when the folder already exists.
                    new File(upload).mkdirs();
                    // keep only the last path component so the file stays inside the upload directory
                    try {
                        // For example, "../x/report.pdf" is stored as "report.pdf". A file of the
                        // same name already in the task folder is overwritten.
                        OutputStream out = new FileOutputStream(upload + '/' + new File(filename).getName());
                        try {
                            // the bytes are copied as they are, so binary attachments stay intact
                            while ((n=in.read(buf))!=-1){
                                out.write(buf,0,n);
                            }
                        } finally {
                            out.close();
                        }
                    } finally {
                        // The attachment stream is closed even if opening or writing the output
                        // file fails.
                        in.close();
                    }
                    log.debug("file was uploaded");
                }
            }

            log.debug("We send hours as "+hours);
            // The message is added only after all files are written, using the ids set above.
            AdapterManager.getInstance().getMessageAdapterManager().addMessage(task_id,user_id,workflowId,mstatus,note,hours,min,handler,resolution_id);
        } catch (Exception e) {
            // Wrapping the exception sends it back to processImpl's handler, which mails the FAIL
            // reply.
            throw new GranException(e, "Can't add message");
        } finally{
            if (session!=null)
                session.close();
        }
    }
    private final void sendMessage(boolean success,String to,String msg) throws GranException {
        try {
            BasePOP3Adapter.log.debug("sendMessage called");
            // When mail sending is turned off, no reply of either kind goes out.
            if (!Config.getInstance().isSendMail())
                return;
            javax.mail.Session session = Config.getInstance().getSession();
            Session dbSession=null;
            String fio="";
            String mail_recipient="";
            String type="text/html";
            String subject="";
            String mail_body="";
            // The stored address, name and localized success text are used only for a user who
            // passed the sender check. Lookup errors are printed, and the reply then goes to the
            // To argument.
            if(user_id!=null) {
                try {
                    dbSession=Config.getInstance().getSessionFactory().openSession();
                    User user=(User)dbSession.load(User.class, user_id);
                    mail_recipient=user.getEmail();
                    fio = user.getName();
                    mail_body=I18n.getString(user,"BasePOP3Adapter.java.MESSAGE");
                } catch(Exception e){e.printStackTrace();}
                finally{
                   if (dbSession!=null)
                       dbSession.close();
                }
            }
            MailWriter w  = new MailWriter(session);
            if((mail_recipient==null)||(mail_recipient.equals("")))
                mail_recipient=to;
            // Example subject: "FAIL:<Project>:Task name" on failure, or "<Project>:Task name" on
            // success once the task id is set.
            if(!success)
                subject+="FAIL:";
            if(task_id!=null) {
                try {
                    subject+="<"+AdapterManager.getInstance().getTaskAdapterManager().getProjectName(task_id)+">:"+TaskCacheManager.getInstance().find(task_id).getProperty("task_name");
                    subject=BaseWrapper.decodeString(subject);
                } catch(Exception e){e.printStackTrace();}
            }
            // last argument is the mail priority
            if(!success)
                w.send(w.getDefaultFrom(), new InternetAddress[]{new InternetAddress(mail_recipient,fio,System.getProperty("trackstudio.encoding"))},
                       null, null , subject , msg, null, Config.getInstance().getEncoding(), "8bit", type, 1);
            else
                w.send(w.getDefaultFrom(), new InternetAddress[]{new InternetAddress(mail_recipient,fio,System.getProperty("trackstudio.encoding"))},
                       null, null , subject , mail_body, null, Config.getInstance().getEncoding(), "8bit", type, 5);
        } catch (Exception e){
            throw new GranException(e);
        }
    }
    /**
     * Called only from the constructor; processImpl resets the same fields itself.
     */
    private final void clearIds() {
        user_id=null;
        task_id=null;
    }

    public BasePOP3Adapter() {
        clearIds();
    }
}
