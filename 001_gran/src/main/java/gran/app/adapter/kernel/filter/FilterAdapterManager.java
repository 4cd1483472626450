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

        private Collection fla;

	public Collection listFilters(String type,String userId) throws GranException {
            Collection c= null;
            for (Iterator i = fla.iterator();i.hasNext();) {
                FilterAdapter fa = (FilterAdapter)i.next();
                c=fa.listFiltersImpl(type,userId,c);
            }
            return c;
	}
        
	public FValue getFValue(String filterId) throws GranException {
            FValue fv= null;
            for (Iterator i = fla.iterator();i.hasNext();) {
                FilterAdapter fa = (FilterAdapter)i.next();
                fv=fa.getFValueImpl(filterId,fv);
            }
            return fv;
	}
        
        public void setFValue(String filterId,FValue fv) throws GranException {
            for (Iterator i = fla.iterator();i.hasNext();) {
                FilterAdapter fa = (FilterAdapter)i.next();
                fa.setFValueImpl(filterId,fv);
            }
	}

        public Subscriber getSubscribe(String subscribeId, String type, String filterId) throws GranException {
            Subscriber  s= null;
            for (Iterator i = fla.iterator();i.hasNext();) {
                FilterAdapter fa = (FilterAdapter)i.next();
                s=fa.getSubscribeImpl(subscribeId, type, filterId,s);
            }
            return s;
        }

        public void subscribe(String filterId,Subscriber sc) throws GranException {
            for (Iterator i = fla.iterator();i.hasNext();) {
                FilterAdapter fa = (FilterAdapter)i.next();
                fa.subscribeImpl(filterId,sc);
            }
        }

        public void unSubscribe(String type, String subscribeId,String filterId) throws GranException {
            for (Iterator i = fla.iterator();i.hasNext();) {
                FilterAdapter fa = (FilterAdapter)i.next();
                fa.unSubscribeImpl(type, subscribeId, filterId);
            }
        }
        public Subscriber createSubscriber(String filterId, String email, String userId, String name,  Timestamp lastnotification,  Timestamp mth,  Timestamp time,  Integer period) throws GranException {
            Subscriber sc= null;
            for (Iterator i = fla.iterator();i.hasNext();) {
                FilterAdapter fa = (FilterAdapter)i.next();
                sc=fa.createSubscriberImpl(filterId, email,userId,name, lastnotification,mth,time,period,sc);
            }
            return sc;
        }
        public String createFilter(String userId, String name, Integer sortorder, Integer sortdirect,String query, String type ) throws GranException {
            String flt=null;
            for (Iterator i = fla.iterator();i.hasNext();) {
                FilterAdapter fa = (FilterAdapter)i.next();
                flt=fa.createFilterImpl(userId,name,sortorder,sortdirect,query,type, flt);
            }
            return flt;
        }
        public void deleteFilters(String[] filterId) throws GranException {
            for (Iterator i = fla.iterator();i.hasNext();) {
                FilterAdapter fa = (FilterAdapter)i.next();
                fa.deleteFiltersImpl(filterId);
            }
        }

        public String getFilter(String filterId,String userId) throws GranException {
            String flt=null;
            for (Iterator i = fla.iterator();i.hasNext();) {
                FilterAdapter fa = (FilterAdapter)i.next();
                flt=fa.getFilterImpl(filterId,userId,flt);
            }
            return flt;
        }
        
        public String setFilter(String filterId,String name,String query) throws GranException {
            String flt=null;
            for (Iterator i = fla.iterator();i.hasNext();) {
                FilterAdapter fa = (FilterAdapter)i.next();
                flt=fa.setFilterImpl(filterId,name,query,flt);
            }
            return flt;
        }
        
        public String getNotification(String subscribeId, String parentId, String filterId) throws GranException {
            String flt=null;
            for (Iterator i = fla.iterator();i.hasNext();) {
                FilterAdapter fa = (FilterAdapter)i.next();
                flt=fa.getNotificationImpl(subscribeId,parentId,filterId,flt);
            }
            return flt;
        }
        public  boolean hasParentNotification( String parentId,  String subscribeId,  String filterId) throws GranException {
            boolean b= false;
            for (Iterator i = fla.iterator();i.hasNext();) {
                FilterAdapter fa = (FilterAdapter)i.next();
                b=fa.hasParentNotificationImpl(parentId,subscribeId,filterId,b);
            }
            return b ;
        }
        public void addNotification(String subscribeId, String filterId, String parentId) throws GranException {
            for (Iterator i = fla.iterator();i.hasNext();) {
                FilterAdapter fa = (FilterAdapter)i.next();
                fa.addNotificationImpl(subscribeId, filterId, parentId);
            }
        }
        public void deleteNotification(String subscribeId, String filterid, String parentid) throws GranException {
            for (Iterator i = fla.iterator();i.hasNext();) {
                FilterAdapter fa = (FilterAdapter)i.next();
                fa.deleteNotificationImpl(subscribeId, filterid, parentid);
            }
        }
        public Collection listNotifications(String subscribeId) throws GranException {
            Collection c= null;
            for (Iterator i = fla.iterator();i.hasNext();) {
                FilterAdapter fa = (FilterAdapter)i.next();
                c=fa.listNotificationsImpl(subscribeId,c);
            }
            return c;
        }
        public LinkedList findNotification(String query, String desc) throws GranException {
            LinkedList l= new LinkedList();
            for (Iterator i = fla.iterator();i.hasNext();) {
                FilterAdapter fa = (FilterAdapter)i.next();
                l=fa.findNotificationImpl(query,desc,l);
            }
            return l;
        }

    private final void resetFla() {
        fla = null;
    }
        public FilterAdapterManager(Collection c) {
            resetFla();
            fla=c;
        }
}
