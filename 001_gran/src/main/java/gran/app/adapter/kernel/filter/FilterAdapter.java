package gran.app.adapter.kernel.filter;

import gran.app.adapter.kernel.KernelAdapter;
import gran.app.filter.FValue;
import gran.exception.GranException;
import gran.model.Subscriber;

import java.sql.Timestamp;
import java.util.Collection;
import java.util.LinkedList;

/**
 * Each method takes an rval or result argument that implementations may ignore; callers should use
 * only the returned value.
 */
public interface FilterAdapter extends KernelAdapter {
    
    /**
     * Browse domain filters.
     * @param filterTaskId filter task id
     * @param filterUserId filter user id
     * @param filterAttrcList filter attribute list
     * @return filter collection
     * @throws GranException
     */     
    public Collection listFiltersImpl(String filterTaskId,String filterUserId,Collection filterAttrcList) throws GranException;
    
    /**
     * Get domain filter attributes.<br>
     * @param filterId filter id
     * @param rval filter attributes
     * @return filter attributes
     * @throws GranException
     */            
    public FValue getFValueImpl(String filterId,FValue rval) throws GranException;
    
    /**
     * Set domain filter attributes.<br>
     * @param filterId filter id
     * @param fvalue filter attributes
     * @throws GranException
     */                
    public void setFValueImpl(String filterId,FValue fvalue) throws GranException;
    
    /**
     * Get task filter subscription.
     * @param filterId filter id
     * @param filterUserId filter user id
     * @param filterTaskId filter task id
     * @param subscriber filter subscriber
     * @return subscription
     * @throws GranException
     */            
    public Subscriber getSubscribeImpl(String filterId,String filterUserId,String filterTaskId,Subscriber subscriber) throws GranException;

    /**
     * Subscribes domain filter.
     * @param filterId filter id
     * @param taskSubscriber filter subscriber
     * @throws GranException
     */            
    public void subscribeImpl(String filterId,Subscriber taskSubscriber) throws GranException;
   
    
    /**
     * Unsubscribes domain filter.<br>
     * @param filterId filter id
     * @param filterUserId filter user id
     * @param filterTaskId filter task id
     * @throws GranException
     */                
    public void unSubscribeImpl(String filterId,String filterUserId,String filterTaskId) throws GranException;
    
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
					   Timestamp stopDate,Timestamp nextRun,Integer interval,Subscriber subscriber) throws GranException;
    
    /**
     * Delete domain filters.<br>
     * @param filterId domain filter list
     * @throws GranException
     */                
    public void deleteFiltersImpl(String[] filterId) throws GranException;
    
    
    /**
     * Creates domain filter.<br>
     * @param filterName filter name
     * @param filterDescription filter description
     * @param filterPriv filter private attribute
     * @param filterMode filter mode
     * @param filterTaskId filter task id
     * @param filterUserId filter user id
     * @param rval filter id
     * @return filter id
     * @throws GranException
     */            
    public String createFilterImpl(String filterName,String filterDescription,Integer filterPriv,Integer filterMode,String filterTaskId, String filterUserId,String rval) throws GranException;
    
    
    /**
     * Get user default filter.<br>
     * @param filterTaskId filter task id
     * @param filterUserId filter user id
     * @param rval user filter id
     * @return user filter id
     * @throws GranException
     */            
    public String getFilterImpl(String filterTaskId,String filterUserId,String rval) throws GranException;
    
    /**
     * Set user default filter.<br>
     * @param filterTaskId filter task id
     * @param filterUserId filter user id
     * @param filterId filter id
     * @param rval user filter id
     * @return user filter id
     * @throws GranException
     */                
    public String setFilterImpl(String filterTaskId,String filterUserId,String filterId,String rval) throws GranException;

    /**
     * Gets the report notification.
     * @param notificationFilterId notification filter id
     * @param notificationUserId notification user id
     * @param notificationReportId notification report id
     * @param rval notification
     * @return notification
     * @throws GranException
     */                
    public String getNotificationImpl(String notificationFilterId,String notificationUserId,String notificationReportId,String rval) throws GranException;
    
    /**
     * Checks report parent notifications.
     * @param notificationFilterId notification filter id
     * @param notificationUserId notification user id
     * @param notificationReportId notification report id
     * @param rval has parent notification
     * @return has parent notification
     * @throws GranException
     */                
    public boolean hasParentNotificationImpl(String notificationFilterId,String notificationUserId,String notificationReportId,boolean rval) throws GranException;
    
    /**
     * Delete report notification.<br>
     * @param notificationFilterId notification filter id
     * @param notificationUserId notification user id
     * @param notificationReportId report id
     * @throws GranException
     */                           
    public void deleteNotificationImpl(String notificationFilterId,String notificationUserId,String notificationReportId) throws GranException;
  
    /**
     * Add report notification.
     * @param notificationFilterId notification filter id
     * @param notificationUserId notification user id
     * @param notificationReportId notification report id
     * @throws GranException
     */    
    public void addNotificationImpl(String notificationFilterId, String notificationUserId,String notificationReportId) throws GranException;
   
    /**
     * Browse task notification filters.<br>
     * @param filterTaskId filter report id
     * @param filterAttrList filter attributes
     * @return task notification filters
     * @throws GranException
     */                
    public Collection listNotificationsImpl(String filterTaskId,Collection filterAttrList) throws GranException;
 
    /**
     * Find report notification filters.<br>
     * @param filterTaskId filter report id
     * @param filterUserId filter user id
     * @param filterAttrList filter attributes
     * @return task notification filters
     * @throws GranException
     */                   
    public LinkedList findNotificationImpl(String filterTaskId,String filterUserId,LinkedList filterAttrList) throws GranException;
   
}
