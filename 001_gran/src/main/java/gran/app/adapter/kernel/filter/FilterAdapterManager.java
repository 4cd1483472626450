/*
 * Fans every filter, subscription and notification operation out to an ordered chain of
 * FilterAdapter objects held in the one collection given to the constructor. Query methods pass an
 * accumulator along the chain: each adapter receives the previous adapter's result, and what it
 * returns is handed to the next, so the caller gets the last adapter's return. Command methods
 * call every adapter in turn with the same arguments and return nothing. An exception from any
 * adapter ends the walk at once and propagates, so later adapters are not called.
 */
package gran.app.adapter.kernel.filter;

import gran.app.filter.FValue;
import gran.exception.GranException;
import gran.model.Subscriber;

import java.sql.Timestamp;
import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedList;

/**
 *
 * Контейнер для kernel-адаптеров
 *
 */
public class FilterAdapterManager {

        /**
         * Adapter chain, walked in the collection's iteration order on every call; each element is
         * cast to FilterAdapter, so any other element type fails with ClassCastException, and a
         * null collection fails on the first call.
         */
        private Collection fla;

	public Collection listFilters(String taskId,String userId) throws GranException {
            // Starts at null so the first adapter sees no earlier list; with an empty chain the
            // caller gets null, not an empty collection.
            Collection c= null;
            for (Iterator i = fla.iterator();i.hasNext();) {
                FilterAdapter fa = (FilterAdapter)i.next();
                c=fa.listFiltersImpl(taskId,userId,c);
            }
            return c;
	}
        
	public FValue getFValue(String filterId) throws GranException {
            FValue fv= null;
            for (Iterator i = fla.iterator();i.hasNext();) {
                FilterAdapter fa = (FilterAdapter)i.next();
                // Whatever each adapter returns replaces fv, so a later adapter can keep, change
                // or drop the value produced before it.
                fv=fa.getFValueImpl(filterId,fv);
            }
            return fv;
	}
        
        public void setFValue(String filterId,FValue fv) throws GranException {
            // Every adapter gets the same FValue; no adapter's result feeds into another here.
            for (Iterator i = fla.iterator();i.hasNext();) {
                FilterAdapter fa = (FilterAdapter)i.next();
                fa.setFValueImpl(filterId,fv);
            }
	}

        public Subscriber getSubscribe(String filterId, String userId, String taskId) throws GranException {
            // Example: with adapters A then B, A receives null and returns s1, B receives s1, and
            // B's return is the result.
            Subscriber  s= null;
            for (Iterator i = fla.iterator();i.hasNext();) {
                FilterAdapter fa = (FilterAdapter)i.next();
                s=fa.getSubscribeImpl(filterId, userId, taskId,s);
            }
            return s;
        }

        public void subscribe(String filterId,Subscriber sc) throws GranException {
            for (Iterator i = fla.iterator();i.hasNext();) {
                FilterAdapter fa = (FilterAdapter)i.next();
                fa.subscribeImpl(filterId,sc);
            }
        }

        public void unSubscribe(String filterId, String userId,String taskId) throws GranException {
            for (Iterator i = fla.iterator();i.hasNext();) {
                FilterAdapter fa = (FilterAdapter)i.next();
                fa.unSubscribeImpl(filterId, userId, taskId);
            }
        }
        public Subscriber createSubscriber(String subscriberId, String userId, String filterId, String taskId,  Timestamp startDate,  Timestamp stopDate,  Timestamp nextRun,  Integer interval) throws GranException {
            Subscriber sc= null;
            for (Iterator i = fla.iterator();i.hasNext();) {
                FilterAdapter fa = (FilterAdapter)i.next();
                // The subscriber object is built up along the chain; each adapter gets the
                // previous one's result as its last argument.
                sc=fa.createSubscriberImpl(subscriberId, userId,filterId,taskId, startDate,stopDate,nextRun,interval,sc);
            }
            return sc;
        }
        public String createFilter(String name, String description, Integer priv, Integer mode,String taskId, String userId ) throws GranException {
            String flt=null;
            for (Iterator i = fla.iterator();i.hasNext();) {
                FilterAdapter fa = (FilterAdapter)i.next();
                // The new filter id is whatever the last adapter returns, or null when the chain
                // is empty.
                flt=fa.createFilterImpl(name,description,priv,mode,taskId,userId, flt);
            }
            return flt;
        }
        public void deleteFilters(String[] filterId) throws GranException {
            for (Iterator i = fla.iterator();i.hasNext();) {
                FilterAdapter fa = (FilterAdapter)i.next();
                // The whole id array goes to each adapter unchanged.
                fa.deleteFiltersImpl(filterId);
            }
        }

        public String getFilter(String taskId,String userId) throws GranException {
            String flt=null;
            for (Iterator i = fla.iterator();i.hasNext();) {
                FilterAdapter fa = (FilterAdapter)i.next();
                flt=fa.getFilterImpl(taskId,userId,flt);
            }
            return flt;
        }
        
        public String setFilter(String taskId,String userId,String filterId) throws GranException {
            String flt=null;
            for (Iterator i = fla.iterator();i.hasNext();) {
                FilterAdapter fa = (FilterAdapter)i.next();
                flt=fa.setFilterImpl(taskId,userId,filterId,flt);
            }
            return flt;
        }
        
        public String getNotification(String filterId, String userId, String taskId) throws GranException {
            String flt=null;
            for (Iterator i = fla.iterator();i.hasNext();) {
                FilterAdapter fa = (FilterAdapter)i.next();
                flt=fa.getNotificationImpl(filterId,userId,taskId,flt);
            }
            return flt;
        }
        public  boolean hasParentNotification( String filterId,  String userId,  String taskId) throws GranException {
            // Starts false and each adapter's return overwrites it, so the result is the last
            // adapter's answer; it is an OR of all adapters only if the adapters combine it
            // themselves.
            boolean b= false;
            for (Iterator i = fla.iterator();i.hasNext();) {
                FilterAdapter fa = (FilterAdapter)i.next();
                b=fa.hasParentNotificationImpl(filterId,userId,taskId,b);
            }
            return b ;
        }
        public void addNotification(String filterId, String userId, String taskId) throws GranException {
            for (Iterator i = fla.iterator();i.hasNext();) {
                FilterAdapter fa = (FilterAdapter)i.next();
                fa.addNotificationImpl(filterId, userId, taskId);
            }
        }
        public void deleteNotification(String filterId, String userId, String taskId) throws GranException {
            for (Iterator i = fla.iterator();i.hasNext();) {
                FilterAdapter fa = (FilterAdapter)i.next();
                fa.deleteNotificationImpl(filterId, userId, taskId);
            }
        }
        public Collection listNotifications(String taskId) throws GranException {
            Collection c= null;
            for (Iterator i = fla.iterator();i.hasNext();) {
                FilterAdapter fa = (FilterAdapter)i.next();
                c=fa.listNotificationsImpl(taskId,c);
            }
            return c;
        }
        public LinkedList findNotification(String taskId, String userId) throws GranException {
            // Unlike the other queries this starts with an empty LinkedList, so an empty chain
            // yields an empty list rather than null.
            LinkedList l= new LinkedList();
            for (Iterator i = fla.iterator();i.hasNext();) {
                FilterAdapter fa = (FilterAdapter)i.next();
                l=fa.findNotificationImpl(taskId,userId,l);
            }
            return l;
        }

        public FilterAdapterManager(Collection c) {
            // Keeps the given collection itself, so changes made to it later by the caller change
            // the chain.
            fla=c;
        }
}
