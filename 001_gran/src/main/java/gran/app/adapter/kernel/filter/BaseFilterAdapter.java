/*
 * Reads and writes filters, their key/value attributes, subscriptions, each user's default filter
 * and notifications through Hibernate sessions taken from the session factory in Config. Most
 * methods open their own session, begin a transaction when they write, and close the session in a
 * finally block; any failure is rethrown as a GranException. The listing methods walk the task id
 * chain supplied by the task adapter manager, so they gather rows for every task in that chain
 * rather than only the given one. subscribeImpl and hasParentNotificationImpl call back through
 * the filter adapter manager for part of their work instead of calling this class directly. Apart
 * from the static logger the class keeps no state between calls.
 */
package gran.app.adapter.kernel.filter;

import cirrus.hibernate.Hibernate;
import cirrus.hibernate.Query;
import cirrus.hibernate.Transaction;
import cirrus.hibernate.type.Type;

import gran.app.Config;
import gran.app.adapter.AdapterManager;
import gran.app.filter.FValue;
import gran.exception.GranException;
import gran.model.Filter;
import gran.model.Notification;
import gran.model.Pruser;
import gran.model.Subscriber;
import gran.model.Task;
import gran.model.User;
import gran.tools.Logger;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

/**
 * Has no instance fields, so each call depends only on its arguments and on what the database
 * holds when it runs.
 */
public class BaseFilterAdapter implements FilterAdapter {
    
    /**
     * The logger is named with this class's fully qualified name and is shared by all instances.
     */
    private static Logger log=new Logger("gran.app.adapter.kernel.filter.BaseFilterAdapter");
    
    /**
     * Always reports success, because nothing has to be prepared in advance; every method opens
     * its session when it is called.
     */
    public boolean init() {
        return true;
    }
        
    /**
     * Get Base Filter adapter description
     */
    public String getDescription(){
        return "Base Filter Kernel Adapter";
    }
    
    /**
     * Delete domain filters.<br>
     * @param filterIdList domain filter list
     * @throws GranException
     */
    public void deleteFiltersImpl(String[] filterIdList) throws GranException{
        log.debug("deleteFilters called");
        try {
            // A null array returns before any session is opened. An empty array still opens a
            // session and commits an empty transaction.
            if(filterIdList==null){
                //  Empty filterIdList
                return;
            }
            // One session and one transaction cover the whole array, so the deletions take effect
            // together at the commit and none are kept if one of them fails.
            cirrus.hibernate.Session sess=Config.getInstance().getSessionFactory().openSession();
            try {    
                cirrus.hibernate.Transaction tx=sess.beginTransaction();
                for(int i=0;i<filterIdList.length;i++){
		    gran.model.Filter filter=null;
                    try {    
                        // The flush after each delete runs the SQL inside that iteration. Any
                        // database error is therefore raised for this particular id, and the
                        // message can name the filter.
                        filter=(gran.model.Filter)sess.load(gran.model.Filter.class, filterIdList[i]);
                        sess.delete(filter);
                        sess.flush();
                    } catch(Exception e){
                        // The rollback discards the deletions already made for earlier ids in the
                        // array. The message uses the filter's name when the load succeeded and
                        // otherwise the raw id.
                        tx.rollback();
                        throw new GranException("Filter "+(filter!=null?filter.getName():filterIdList[i])+" could not be deleted");
                    }
                }
                tx.commit();
            } finally {
                sess.close();
            }
        } catch(Exception e){
            // This outer wrap keeps only the message text, so the "could not be deleted" message
            // from the inner catch reaches the caller unchanged.
            throw new GranException(e.getMessage());
        }
    }   
    
    /**
     * Creates domain filter.<br>
     * @param filterName filter name
     * @param filterDescription filter description
     * @param filterPriv filter private attribute
     * @param filterMode filter mode
     * @param filterTaskId filter task id
     * @param filterUserId filter user id
     * @return filter id
     * @throws GranException
     */    
    public String createFilterImpl(String filterName,String filterDescription,Integer filterPriv,Integer filterMode,String filterTaskId, String filterUserId,String rval) throws GranException{
        log.debug("createFilter called");
        try {
        cirrus.hibernate.Session sess=Config.getInstance().getSessionFactory().openSession();
        cirrus.hibernate.Transaction tx=sess.beginTransaction();
        gran.model.Filter filter=null;
        String id=null;
        try {
            // The id is a hex UUID generated on the client before the save, so it can be passed to
            // the Filter constructor and returned to the caller without reading anything back.
            id=(String)new cirrus.hibernate.id.UUIDHexGenerator().generate(null,null);
            // The task and the owner are attached by id through sess.load, and both are stored on
            // the new filter together with the given privacy and mode values.
            gran.model.Task task=(gran.model.Task)sess.load(gran.model.Task.class, filterTaskId);
            gran.model.User owner=(gran.model.User)sess.load(gran.model.User.class, filterUserId);
            filter=new gran.model.Filter(id,filterName,filterDescription,filterPriv,filterMode,task,owner);
            sess.save(filter);
            tx.commit();
        } catch(Exception e){
            tx.rollback();
            throw new GranException(e);
        } finally {
            sess.close();
        }
        // The method only returns after the commit has succeeded; every failure path throws
        // instead.
        return id;
        }catch(Exception e){throw new GranException(e);}
    }
    
    /**
     * Browse domain filters.
     * @param filterUserId filter user id
     * @param filterAttrcList filter attribute list
     * @return filter collection
     * @throws GranException
     */    
    public Collection listFiltersImpl(String filterTaskId,String filterUserId,Collection filterAttrcList) throws GranException{
        try{
            log.debug("listFilters called");
            ArrayList filterlist=new ArrayList();
            cirrus.hibernate.Session sess=Config.getInstance().getSessionFactory().openSession();
            try{
                // The filters gathered come from every task in the chain of filterTaskId, not just
                // one.
                for(Iterator it=AdapterManager.getInstance().getTaskAdapterManager().getTaskIdChain(null,filterTaskId).iterator();it.hasNext();) {
                    String taskId=(String)it.next();
		    // First pass: collects the public filters (priv=0) of each task in the chain, in chain
		    // order, whoever owns them.
		    List publicFilters=sess.find("from f in class gran.model.Filter where f.priv=0 and f.task=?",taskId,Hibernate.STRING);

                    for(Iterator pit=publicFilters.iterator();pit.hasNext();){
			Object  filter=pit.next();
			filterlist.add(filter);
                    }
                }
		
		// Second pass: asks for the chain again and adds the private filters (priv=1) owned by
		// filterUserId. The contains check relies on Filter.equals to skip filters that are
		// already in the list. For a chain [A,B] the result is public(A), public(B), private(A),
		// private(B).
		for(Iterator it=AdapterManager.getInstance().getTaskAdapterManager().getTaskIdChain(null,filterTaskId).iterator();it.hasNext();) {
                    String taskId=(String)it.next();
		    List privFilters=sess.find("from f in class gran.model.Filter where f.priv=1 and f.owner=? and f.task=?",new Object[]{filterUserId,taskId},new Type[]{Hibernate.STRING,Hibernate.STRING});
		    
		    for(Iterator pit=privFilters.iterator();pit.hasNext();){
			gran.model.Filter filter=(gran.model.Filter)pit.next();
			if(!filterlist.contains(filter))
			    filterlist.add(filter);
                    }
                }
            }catch(Exception e){throw new GranException(e); }
            finally {
                sess.close();
            }
            // The filters are returned after the session has closed. Unlike findNotificationImpl,
            // this method does not touch any of their associations first.
            return filterlist;
        }catch(Exception e){throw new GranException(e);}
    }
    
    /**
     * Get domain filter attributes.<br>
     * @param filterId filter id
     * @param fvalue filter attributes
     * @return filter attributes
     * @throws GranException
     */        
    public FValue getFValueImpl(String filterId,FValue fvalue) throws GranException{
        log.debug("getFValue called");
        try {
            // A new FValue is built and returned. The fvalue argument is not read.
            FValue rval=new FValue();
            //Read from base the fvalue(s)
            cirrus.hibernate.Session sess=Config.getInstance().getSessionFactory().openSession();
            try {
                gran.model.Filter filter=(gran.model.Filter)sess.load(gran.model.Filter.class,filterId);
                // The filter's fvalue set is read while the session is still open, and each stored
                // key is copied into rval with its value.
                java.util.Set fvalset=filter.getFvalueSet();
                Iterator it=fvalset.iterator();
                while (it.hasNext()){
                    gran.model.Fvalue fval=(gran.model.Fvalue)it.next();
                    rval.put(fval.getKey(),fval.getValue());
                }
            }catch(Exception e){
                throw new GranException(e);
            } finally {
                sess.close();
            }
            return rval;
        }catch(Exception e){throw new GranException(e);}
    }
    
    /**
     * Set domain filter attributes.<br>
     * @param filterId filter id
     * @param fvalue filter attributes
     * @throws GranException
     */            
    public void setFValueImpl(String filterId,FValue fvalue) throws GranException{
        log.debug("setFValue called");
        try{
            //Delete old fvalue(s)
            log.debug("delete old filter");         
            // Replaces all values: every existing Fvalue row of the filter is deleted and one row
            // is inserted for each key in fvalue, all within one transaction, so a failure leaves
            // the old values in place.
            cirrus.hibernate.Session sess=Config.getInstance().getSessionFactory().openSession();
            Transaction tx=sess.beginTransaction();
            try {
                gran.model.Filter filter=(gran.model.Filter)sess.load(gran.model.Filter.class,filterId);
                java.util.Set oldfvalues=filter.getFvalueSet();
                for(Iterator it=oldfvalues.iterator();it.hasNext();){
                    sess.delete(it.next());
                }
                
                //Insert new fvalue(s)
                log.debug("insert filter values");
                for(Iterator it=fvalue.keySet().iterator();it.hasNext();){
                    String key=(String)it.next();
                    String id=(String)new cirrus.hibernate.id.UUIDHexGenerator().generate(null,null);
                    // Each new row gets its own UUID. Calling sess.load again inside the same
                    // session returns the same Filter instance as above. An FValue with no keys
                    // leaves the filter with no stored values.
                    sess.save(new gran.model.Fvalue(id,(gran.model.Filter)sess.load(gran.model.Filter.class,filterId),key,fvalue.get(key)));
                }
                tx.commit();
            } catch (Exception e) {
                tx.rollback();
                throw new GranException(e);
            } finally {
                sess.close();
            }
        }catch(Exception e){throw new GranException(e);}
    }
    
    /**
     * Get task filter subscription.
     * @param filterId filter id
     * @param filterUserId filter user id
     * @param filterTaskId filter task id
     * @param reportSubscriber filter subscriber
     * @return subscription
     * @throws GranException
     */    
    public Subscriber getSubscribeImpl(String filterId,String filterUserId,String filterTaskId,Subscriber reportSubscriber) throws GranException{
	log.debug("isSubscribe called");
	try{
	    cirrus.hibernate.Session sess=Config.getInstance().getSessionFactory().openSession();
            
            try {
		// Matches on filter, user and task ids and returns the first row found, or null when none
		// matches. The reportSubscriber argument is not used.
		List subscriberlist=sess.find("from s in class gran.model.Subscriber where s.filter = ? and s.user = ? and s.task = ?",new Object[]{  filterId, filterUserId, filterTaskId },new Type[]{Hibernate.STRING,Hibernate.STRING,Hibernate.STRING});
            if (subscriberlist.size() > 0) {
		return (Subscriber)subscriberlist.get(0);
            }
            return null;
            } catch(Exception e){
                // The return inside the try block still runs this finally block, so the session is
                // closed on every path.
                throw new GranException(e);}finally{sess.close();}
	}catch(Exception e){ throw new GranException(e); }
    }
    
    /**
     * Subscribes domain filter.
     * @param filterId filter id
     * @param reportSubscriber filter subscriber
     * @throws GranException
     */        
    public void subscribeImpl(String filterId,Subscriber reportSubscriber) throws GranException{
	log.debug("subscribe called");
	try{
	    cirrus.hibernate.Session sess=Config.getInstance().getSessionFactory().openSession();
            cirrus.hibernate.Transaction tx=sess.beginTransaction();
            try {
		// Deletes every existing subscription of this user to this filter for this task, in its
		// own transaction. That transaction is committed and its session is closed before the new
		// subscription is created.
		List subscriberlist=sess.find("from s in class gran.model.Subscriber where s.user = ? and s.filter = ? and s.task = ?",
					      new Object[]{reportSubscriber.getUser().getId(),filterId,reportSubscriber.getTask().getId()},
					      new Type[]{Hibernate.STRING,Hibernate.STRING,Hibernate.STRING});
		for(Iterator it=subscriberlist.iterator();it.hasNext();){
		    sess.delete(it.next());
		}
		tx.commit();
	    }catch(Exception e){
		    tx.rollback();
		    throw new GranException(e);
		}finally{sess.close();}
	    
	    // The new subscription is created in a separate step after the delete has been committed,
	    // so the delete and the insert do not share a transaction.
	    log.debug("insert subscriber values");
	    String id=(String)new cirrus.hibernate.id.UUIDHexGenerator().generate(null,null);
	    // User, task, dates, next run and interval are all read from reportSubscriber. Only the
	    // filter comes from filterId.
	    AdapterManager.getInstance().getFilterAdapterManager().createSubscriber(id,reportSubscriber.getUser().getId(),filterId,reportSubscriber.getTask().getId(),reportSubscriber.getStartdate(),reportSubscriber.getStopdate(),reportSubscriber.getNextrun(),reportSubscriber.getInterval());
	}catch(Exception e){throw new GranException(e);}
    }
    
    /**
     * Unsubscribes domain filter.<br>
     * @param filterId filter id
     * @param filterUserId filter user id
     * @param filterTaskId filter task id
     * @throws GranException
     */            
    public void unSubscribeImpl(String filterId,String filterUserId,String filterTaskId) throws GranException{
        log.debug("unSubscribe called");
        try {
            log.debug("delete old subscribers");
            cirrus.hibernate.Session sess=Config.getInstance().getSessionFactory().openSession();
            cirrus.hibernate.Transaction tx=sess.beginTransaction();
            try {
                // Deletes every row matching filter, user and task. When nothing matches, an empty
                // transaction is committed.
                List suscriblist=sess.find("from s in class gran.model.Subscriber where s.filter = ? and s.user = ?  and s.task = ?",new Object[]{ filterId,filterUserId, filterTaskId },new Type[]{Hibernate.STRING,Hibernate.STRING, Hibernate.STRING});
                for(Iterator it=suscriblist.iterator();it.hasNext();){
                    sess.delete(it.next());
                }
                tx.commit();
            }catch(Exception e){
                tx.rollback();
                throw new GranException(e); }
            finally{sess.close();}
        }catch(Exception e){throw new GranException(e);}
    }
    
    /**
     * Creates domain filter subscriber.
     * @param subscriberId subscriber id
     * @param subscriberUserId subscriber user id
     * @param filterId subscriber filter id
     * @param subscriberTaskId subscriber task id
     * @param startDate subscriber start time
     * @param stopDate subscriber stop time
     * @param nextRun subscriber next run time
     * @param interval subscriber interval
     * @param subscriber subscriber filters
     * @return subscriber
     * @throws GranException
     */
    public Subscriber createSubscriberImpl(String subscriberId,String subscriberUserId,String filterId,String subscriberTaskId,Timestamp startDate,
					   Timestamp stopDate,Timestamp nextRun,Integer interval,Subscriber subscriber) throws GranException{
        log.debug("createSubscriber called");
        try {
            cirrus.hibernate.Session sess=Config.getInstance().getSessionFactory().openSession();
            cirrus.hibernate.Transaction tx=sess.beginTransaction();
            Subscriber newSubscriber=null;
            String id=null;
            try {
                // A non-null subscriberId first removes the subscriber with that id. The flush
                // runs the delete before the new row is saved, and any failure in this step is
                // swallowed by the catch below.
                if (subscriberId != null){
                    try{
                        List oldSubscribers=sess.find("from s in class gran.model.Subscriber where s.id=?",subscriberId,Hibernate.STRING);
                        if(oldSubscribers.size()>0){
                            sess.delete(oldSubscribers.get(0));
                            sess.flush();
                        }} catch(Exception e){
                            // failing to remove the old subscriber is ignored
                        }
                }
                // The new subscriber always receives a fresh UUID, not subscriberId. Calling with
                // id "X" therefore deletes "X" and inserts a row under a different id.
                id=(String)new cirrus.hibernate.id.UUIDHexGenerator().generate(null,null);
                User user=(User)sess.load(gran.model.User.class,subscriberUserId);
                Filter filter=(Filter)sess.load(gran.model.Filter.class,filterId);
                Task task=(Task)sess.load(gran.model.Task.class,subscriberTaskId);
                // User, filter and task are attached by id through sess.load. The dates and the
                // interval are stored exactly as passed, and the subscriber argument is not used.
                newSubscriber=new Subscriber(id,user,filter,task,startDate,stopDate,nextRun,interval);
                sess.save(newSubscriber);
                tx.commit();
            } catch(Exception e){
                tx.rollback();
                throw new GranException(e);
            } finally{
                sess.close();
            }
            return newSubscriber;
        }catch(Exception e){throw new GranException(e);}
    }
    
    /**
     * Get user default filter.<br>
     * @param filterTaskId filter task id
     * @param filterUserId filter user id
     * @param rval user filter id
     * @return user filter id
     * @throws GranException
     */        
    public String getFilterImpl(String filterTaskId,String filterUserId,String rval) throws GranException{
        try{
            log.debug("getFilter called");
            // A user id is required here, because the lookup below is keyed on both the task and
            // the user.
            log.assertVal(filterUserId != null, "userid is null");
            Filter filter=null;
            //Read from base the user default filter id
            cirrus.hibernate.Session sess=Config.getInstance().getSessionFactory().openSession();
            try {
                // Selects the filter referenced by the Pruser row for this task and user. If
                // several rows match, the first one wins.
                List pruserlist=sess.find("select p.filter from p in class gran.model.Pruser where p.task=? and p.user=?",new Object[]{filterTaskId,filterUserId},new Type[]{Hibernate.STRING,Hibernate.STRING});
                if (pruserlist.size()>0){
                    filter=(Filter)pruserlist.get(0);
                    rval=filter.getId();
                }
                else {
                    // With no Pruser row, the registration adapter manager's default filter id is
                    // returned. The incoming rval is overwritten in both branches.
                    rval=AdapterManager.getInstance().getRegistrationAdapterManager().getDefaultFilterId();
                }
            } catch(Exception e){
                throw new GranException(e);
            }finally{
                sess.close();}
            return rval;
        }catch(Exception e){throw new GranException(e);}
    }
    
    /**
     * Set user default filter.<br>
     * @param filterTaskId filter task id
     * @param filterUserId filter user id
     * @param filterId filter id
     * @param rval user filter id
     * @throws GranException
     */            
    public String setFilterImpl(String filterTaskId,String filterUserId,String filterId,String rval) throws GranException{
        log.debug("setFilter called");
        try{
            log.assertVal(filterUserId != null, "userid is null");
            log.assertVal(filterId != null, "filterid is null");
            Filter filter=null;
            Pruser pruser=null;
            // The id is generated even when an existing Pruser row is later found; it is only used
            // if a new row has to be built.
            String id=(String)new cirrus.hibernate.id.UUIDHexGenerator().generate(null,null);
            //Update base, set default filter
            cirrus.hibernate.Session sess=Config.getInstance().getSessionFactory().openSession();
            cirrus.hibernate.Transaction tx=sess.beginTransaction();
            try {	
                
                Query query=sess.createQuery("from p in class gran.model.Pruser where p.user=:u and p.task=:t");
		query.setParameter("u",filterUserId);
		query.setParameter("t",filterTaskId);
		// Only the first matching Pruser row is taken; the loop breaks right after it.
		for(Iterator it=query.list().iterator();it.hasNext();){
                    pruser=(Pruser)it.next();
                    break;
                }
                // When the user has no row for this task, a new Pruser is created with acl set to
                // 0.
                if(pruser==null) {
                    Task task=(Task)sess.load(gran.model.Task.class,filterTaskId);
                    User user=(User)sess.load(gran.model.User.class,filterUserId);
                    pruser=new Pruser(id,task,user);
                    pruser.setAcl(new Integer(0));
                }
                filter=(Filter)sess.load(gran.model.Filter.class,filterId);
                pruser.setFilter(filter);
		
                // saveOrUpdate handles both cases: it inserts the new row or updates the existing
                // one with the new filter.
                sess.saveOrUpdate(pruser);
                tx.commit();
            }catch(Exception e){
                tx.rollback();
                throw new GranException(e); }
            finally{sess.close();}
            // Returns the Pruser row's id, which is either the existing row's id or the id
            // generated above. It is not the filter id.
            rval=pruser.getId();
            return rval;
        }catch(Exception e){throw new GranException(e);}
    }
    
    
    
    /**
     * Gets the report notification.
     * @param notificationFilterId notification filter id
     * @param notificationUserId notification user id
     * @param notificationReportId notification report id
     * @param rval notification
     * @return notification
     * @throws GranException
     */            
    public String getNotificationImpl(String notificationFilterId,String notificationUserId,String notificationReportId,String rval) throws GranException{
        log.debug("getNotificationImpl called");
        try{
            cirrus.hibernate.Session sess= Config.getInstance().getSessionFactory().openSession();
            try {
                // notificationReportId is matched against n.task. The method returns the id of the
                // first matching Notification, or null when there is none; the incoming rval is
                // ignored.
                List notificationlist=sess.find("from n in class gran.model.Notification where n.filter = ? and n.user = ? and n.task = ?",new Object[]{ notificationFilterId, notificationUserId, notificationReportId},new Type[]{Hibernate.STRING,Hibernate.STRING, Hibernate.STRING});
                if (notificationlist.size()>0){
                    Notification notification=(Notification)notificationlist.get(0);
                    rval=notification.getId();
                }
                else rval=null;
            }catch(Exception e){
                throw new GranException(e);
            } finally {
                sess.close();
            }
            return rval;
        }catch(Exception e){throw new GranException(e);}
    }
    
    /**
     * Checks report parent notifications.
     * @param notificationFilterId notification filter id
     * @param notificationUserId notification user id
     * @param notificationReportId notification report id
     * @param rval has parent notification
     * @return has parent notification
     * @throws GranException
     */            
    public boolean hasParentNotificationImpl(String notificationFilterId,String notificationUserId,String notificationReportId,boolean rval) throws GranException{
        log.debug("hasParentNotificationImpl called");
        // No session is opened here. The task itself is removed from its own chain, so only the
        // other tasks in the chain are checked.
        ArrayList chain = AdapterManager.getInstance().getTaskAdapterManager().getTaskIdChain(null,notificationReportId);
        if(chain!=null)
            chain.remove(notificationReportId);
        // For a chain [R,P1,P2] with R as notificationReportId, the method checks P1 and then P2,
        // and returns true at the first one that has a notification for this filter and user.
        for (Iterator it=chain.iterator();it.hasNext();) {
            String rep = (String)it.next();
            // The lookup goes through the filter adapter manager's getNotification, and a non-null
            // id counts as a match. The rval argument is not used.
            if(AdapterManager.getInstance().getFilterAdapterManager().getNotification(notificationFilterId,notificationUserId,rep)!=null)
                return true;
        }
        return false;
    }
    
    /**
     * Add report notification.
     * @param notificationFilterId notification filter id
     * @param notificationUserId notification user id
     * @param notificationReportId notification report id
     * @throws GranException
     */                
    public void addNotificationImpl(String notificationFilterId,String notificationUserId,String notificationReportId) throws GranException{
        log.debug("addNotificationImpl called");
        try{
            cirrus.hibernate.Session sess= Config.getInstance().getSessionFactory().openSession();
            cirrus.hibernate.Transaction tx=sess.beginTransaction();
            try {
                // Inserts a new row with a fresh UUID without first checking whether a matching
                // notification already exists.
                String id=(String)new cirrus.hibernate.id.UUIDHexGenerator().generate(null,null);
                User user =(User)sess.load(gran.model.User.class,notificationUserId);
                Filter filter=(Filter)sess.load(gran.model.Filter.class,notificationFilterId);
                // The report id is loaded as a Task, in keeping with the n.task field that the
                // other notification queries match on.
                Task task =(gran.model.Task)sess.load(gran.model.Task.class,notificationReportId);
                Notification notification =new Notification(id,user,filter,task);
                sess.save(notification);
                tx.commit();
            }catch(Exception e){
                tx.rollback();
                throw new GranException(e);
            } finally {
                sess.close();
            }       } catch(Exception e){throw new GranException(e);}
    }
    
    /**
     * Delete report notification.<br>
     * @param notificationFilterId notification filter id
     * @param notificationUserId notification user id
     * @param notificationReportId report id
     * @throws GranException
     */                
    public void deleteNotificationImpl(String notificationFilterId,String notificationUserId,String notificationReportId) throws GranException{
        log.debug("deleteNotificationImpl called");
        try{
            cirrus.hibernate.Session sess= Config.getInstance().getSessionFactory().openSession();
            cirrus.hibernate.Transaction tx=sess.beginTransaction();
            try {
                // Removes every notification matching filter, user and task in one transaction.
                List notificationlist=sess.find("from n in class gran.model.Notification where n.filter = ? and n.user = ?  and n.task = ?",new Object[]{ notificationFilterId, notificationUserId, notificationReportId },new Type[]{Hibernate.STRING,Hibernate.STRING, Hibernate.STRING});
                for(Iterator it=notificationlist.iterator();it.hasNext();){
                    sess.delete(it.next());
                }
                tx.commit();
            }catch(Exception e){
                tx.rollback();
                throw new GranException(e);
            } finally {
                sess.close();
            } } catch(Exception e){throw new GranException(e);}
    }
    
    /**
     * Browse task notification filters.<br>
     * @param filterTaskId filter report id
     * @param filterAttrList filter attributes
     * @return task notification filters
     * @throws GranException
     */                
    public Collection listNotificationsImpl(String filterTaskId,Collection filterAttrList) throws GranException{
        log.debug("listNotificationFiltersImpl called");
        try {
            ArrayList notificationFilters=new ArrayList();
            cirrus.hibernate.Session sess= Config.getInstance().getSessionFactory().openSession();
            try {
                // Collects the notifications of all users for each task in the chain, in chain
                // order.
                for(Iterator it=AdapterManager.getInstance().getTaskAdapterManager().getTaskIdChain(null,filterTaskId).iterator();it.hasNext();) {
                    String task=(String)it.next();
                    List notificationFilterlist=sess.find("from n in class gran.model.Notification where n.task=?",task,Hibernate.STRING);
                    log.debug("Found Notifications:"+notificationFilterlist.size());
                    // A task with no notifications is skipped.
                    if (notificationFilterlist == null || notificationFilterlist.isEmpty())
                        continue;
		
                    for(Iterator pit=notificationFilterlist.iterator();pit.hasNext();){
			Object  notificationFilter=pit.next();
			notificationFilters.add(notificationFilter);
                    }
                }
		
            } catch(Exception e){
                throw new GranException(e);}
            finally{sess.close();}
            return notificationFilters;
        }catch(Exception e){throw new GranException(e);}
    }
    
    /**
     * Find report notification filters.<br>
     * @param filterTaskId filter report id
     * @param filterUserId filter user id
     * @param filterAttrList filter attributes
     * @return task notification filters
     * @throws GranException
     */
    public LinkedList findNotificationImpl(String filterTaskId,String filterUserId,LinkedList filterAttrList) throws GranException{
        log.debug("findNotificationImpl called");
        // The result list is created before the session is opened and is filled while iterating
        // the chain.
        LinkedList filters = new LinkedList();
        try {
            cirrus.hibernate.Session sess=Config.getInstance().getSessionFactory().openSession();
            try {
                for(Iterator it= AdapterManager.getInstance().getTaskAdapterManager().getTaskIdChain(null,filterTaskId).iterator();it.hasNext();) {
                    String rep = (String)it.next();                
		    // Unlike listNotificationsImpl, this query is limited to notifications belonging to
		    // filterUserId.
		    List notificationFilterlist=sess.find("from n in class gran.model.Notification where n.task=? and n.user=?",new Object[]{rep,filterUserId},new Type[]{Hibernate.STRING,Hibernate.STRING});
                   

		    if (notificationFilterlist == null || notificationFilterlist.isEmpty())  continue;
		    
		    for( Iterator iter=notificationFilterlist.iterator();iter.hasNext();){
                        Notification n=(Notification)iter.next();
                        // touch lazy associations before the session is closed
                        n.getFilter().getName();
                        n.getTask().getName();
                        n.getUser().getName();
                        // addFirst reverses the order of discovery. For a chain [A,B] where A has
                        // a1 and a2 and B has b1, the result is [b1,a2,a1].
                        filters.addFirst(n);
                    }
                }
                
            }
            
            catch(Exception e){
                throw new GranException(e);}
            finally{sess.close();}
            return filters;
        }catch(Exception e){throw new GranException(e);}
    }
}
