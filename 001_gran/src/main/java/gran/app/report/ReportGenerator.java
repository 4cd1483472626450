/*
 * Singleton service that lists, creates, updates and deletes stored reports through short-lived
 * Hibernate sessions, and builds the report object that matches a report's type. Each method opens
 * its own session and closes it in a finally block. Writing methods wrap their work in one
 * transaction that is rolled back on failure. Report parameters are kept as one string of
 * key=value; pairs, written by saveReportParams and parsed back by getReportParams.
 */
package gran.app.report;

import cirrus.hibernate.Hibernate;
import cirrus.hibernate.Session;
import cirrus.hibernate.Transaction;
import cirrus.hibernate.id.UUIDHexGenerator;
import cirrus.hibernate.type.Type;

import gran.app.Config;
import gran.app.Find;
import gran.app.adapter.AdapterManager;
import gran.app.filter.FValue;
import gran.app.report.detailedrep.DetailedReport;
import gran.app.report.distribrep.DistributionReport;
import gran.app.report.listrep.ListReport;
import gran.app.report.moneyrep.MoneyReport;
import gran.exception.GranException;
import gran.model.Filter;
import gran.model.Fvalue;
import gran.model.Report;
import gran.model.Rtype;
import gran.model.Task;
import gran.model.User;
import gran.tools.Logger;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.StringTokenizer;

public class ReportGenerator {
 private static Logger log = new Logger("ReportGenerator");
 /**
  * Created when the class loads; getInstance always returns this single object.
  */
 private static ReportGenerator instance = new ReportGenerator();

 public static ReportGenerator getInstance() {
  return instance;
 }

 /**
  * Get a Report object given its id
  * @param repId
  */
 public GeneralReport getReport(String repId, String lang, String client, Map parms) throws GranException {
  GeneralReport rep=null;
  Report report=Find.findReportByPrimaryKey(repId);

  // The Rtype id picks the implementation: 1 list, 2 detailed, 3 distribution, 4 money; any other
  // id leaves rep null and returns null.
  switch(new Integer(report.getRtype().getId())) {
   case 1 : rep=new ListReport(report,lang,client,parms); break;
   case 2 : rep=new DetailedReport(report,lang,client,parms); break;
   case 3 : rep=new DistributionReport(report,lang,client,parms); break;
   case 4 : rep=new MoneyReport(report,lang,client,parms); break;
  }

  return rep;
 }

 /**
  * 
  * Return the public reports of the task chain and the private reports of the owner
  * @param task
  * @param owner
  */
 public Collection reportsList(String task, String owner) throws GranException {
  try {
   log.debug("reportsList called");
   ArrayList rep=new ArrayList();
   Session s=Config.getInstance().getSessionFactory().openSession();

   try {
    // The task id chain from the task adapter is walked twice, once for public reports (priv 0)
    // and once for the owner's private ones (priv 1).
    Iterator i=AdapterManager.getInstance().getTaskAdapterManager().getTaskIdChain(null,task).iterator();

    // Adding public reports
    while(i.hasNext()) {
     // Public reports are added without a duplicate check; each task id in the chain contributes
     // its own rows.
     List r=s.find("from r in class gran.model.Report where r.priv=0 and r.task=?",i.next(),Hibernate.STRING);

     for(Iterator j=r.iterator();j.hasNext();)
      rep.add(j.next());
    }

    i=AdapterManager.getInstance().getTaskAdapterManager().getTaskIdChain(null,task).iterator();

    // Adding private reports which owner is just the user
    while(i.hasNext()) {
     List r=s.find("from r in class gran.model.Report where r.priv=1 and r.owner=? and r.task=?",new Object[]{owner,i.next()},new Type[]{Hibernate.STRING,Hibernate.STRING});

     for(Iterator j=r.iterator();j.hasNext();) {
      Report report=(Report)j.next();
      // A private report already in the list is skipped, which relies on Report's equals.
      if(!rep.contains(report)) rep.add(report);
     }
    }
   } catch(Exception e) {
    throw new GranException(e);
   } finally {
    s.close();
   }

   return rep;
  } catch(Exception e) {
   // Any exception, including the GranException from the inner block, is wrapped again, so callers
   // always receive a GranException.
   throw new GranException(e);
  }
 }

 /**
  * 
  * Create a report bound to the task referenced by parameter
  * @param task
  */
 public String createReport(String name, String type, Integer priv, String filter, String task, String owner) throws GranException {
  log.debug("createReport called. name="+name+" type="+type+" priv="+priv+" filter="+filter+" task= "+task+" owner="+owner);

  try {
   Session s=Config.getInstance().getSessionFactory().openSession();
   Transaction tx=s.beginTransaction();
   String k=null;

   try {
    // The new key is a UUID hex string from Hibernate's generator, returned to the caller once the
    // commit succeeds.
    k=(String)new UUIDHexGenerator().generate(null,null);
    // The type, filter, task and owner are loaded by id in this session so the new Report refers
    // to persistent objects.
    Rtype rt=(Rtype)s.load(Rtype.class,type);
    Filter fil=(Filter)s.load(Filter.class,filter);
    Task tas=(Task)s.load(Task.class,task);
    User u=(User)s.load(User.class,owner);
  
    s.save(new Report(k,name,priv,rt,fil,tas,u));
    tx.commit();     
   } catch(Exception e) {
    tx.rollback();
    throw new GranException(e);
   } finally {
    s.close();
   }

   return k;
  } catch(Exception e) {
   throw new GranException(e);
  }
 }

 /**
  * Update name, type, visibility and filter of a report
  * @param id
  */
 public void updateReport(String id, String name, Integer priv, String type, String filter) throws GranException {
  log.debug("updateReport called. name="+name+" type="+type+" priv="+priv+" filter="+filter);

  try {
   Session s=Config.getInstance().getSessionFactory().openSession();
   Transaction tx=s.beginTransaction();

   try {
    // The loaded Report belongs to this session, so its changes are written by flush before commit
    // without an explicit update call.
    Report rep=(Report)s.load(Report.class,id);
    rep.setName(name);
    rep.setRtype((Rtype)s.load(Rtype.class,type));
    rep.setPriv(priv);
    rep.setFilter((Filter)s.load(Filter.class,filter));
    s.flush(); tx.commit();     
   } catch(Exception e) {
    tx.rollback();
    throw new GranException(e);
   } finally {
    s.close();
   }
  } catch(Exception e) {
   throw new GranException(e);
  }
 }

 public void saveReportParams(String id, Map params) throws GranException {
  log.debug("saveReportParams called. ");
  log.assertVal(params!=null,"params is null");
  log.assertVal(id!=null,"id is null");

  try {
   Session s=Config.getInstance().getSessionFactory().openSession();
   Transaction tx=s.beginTransaction();

   try {
    Report rep=(Report)s.load(Report.class,id);
    String p="";

    for(Iterator i=params.keySet().iterator();i.hasNext();) {
     String k=(String)i.next();
     log.assertVal(k!=null,"k is null");
     log.assertVal(params.get(k)!=null,"value is null");

     // Each pair is appended as key=value;, so a map holding a=1 and b=2 gives "a=1;b=2;" in the
     // map's iteration order. Keys must not contain '=' or ';' and values must not contain ';', or
     // getReportParams will split them differently.
     if(k!=null && params!=null && params.get(k)!=null)
      p+=k+'='+params.get(k)+';';
    }

    rep.setParams(p);
    s.flush(); tx.commit();     
   } catch(Exception e) {
    tx.rollback();
    throw new GranException(e);
   } finally {
    s.close();
   }
  } catch(Exception e) {
   throw new GranException(e);
  }
 }

 public Map getReportParams(String id) throws GranException {
  log.debug("getReportParams called. ");
  HashMap params=new HashMap();

  try {
   Session s=Config.getInstance().getSessionFactory().openSession();

   try {
    Report rep=(Report)s.load(Report.class,id);

    if(rep.getParams()!=null) {
     // Splitting on ';' and then at the first '=' reverses saveReportParams: "a=1;b=x=y;" gives a
     // to 1 and b to x=y. A token with no '=' makes substring throw, reported as GranException;
     // null params give an empty map.
     StringTokenizer st=new StringTokenizer(rep.getParams(),";");

     while(st.hasMoreTokens()) {
      String k=st.nextToken();
      params.put(k.substring(0,k.indexOf("=")),k.substring(k.indexOf("=")+1));
     }
    }
   } catch(Exception e) {
    throw new GranException(e);
   } finally {
    s.close();
   }
  } catch(Exception e) {
   throw new GranException(e);
  }

  return params;
 }

 /**
  * 
  * Deletes a report
  * @param id
  */
 public void deleteReports(String[] id) throws GranException {
  log.debug("deleteReports called");
  
  // A null array is a no-op.
  if(id==null)
   return;

  try {
   Session s=Config.getInstance().getSessionFactory().openSession();

   try {
    // All deletes share one transaction, so the first failure rolls back every earlier delete in
    // the batch and stops the loop.
    Transaction tx=s.beginTransaction();

    for(int i=0;i<id.length;i++) {
     Report rep=null;
  
     try {
      rep=(Report)s.load(Report.class,id[i]);
      s.delete(rep);
      s.flush();
     } catch(Exception e) {
      tx.rollback();
      // The message names the report if it was loaded, otherwise its id.
      throw new GranException("Report "+(rep!=null ? rep.getName() : id[i])+" could not be deleted");
     }
    }

    tx.commit();
   } finally {
    s.close();
   }
  } catch(Exception e) {
   // Only the message is kept, so the per-report text above reaches the caller without the
   // original cause.
   throw new GranException(e.getMessage());
  }
 }

 public Collection getRtypeCollection() throws GranException {
  log.debug("getRtypeCollection called");

  Collection coll=null;

  try {
   Session s=Config.getInstance().getSessionFactory().openSession();

   try {
    coll=s.find("from rt in class gran.model.Rtype");
   } catch(Exception e) {
    throw new GranException(e);
   } finally {
    s.close();
   }
  } catch(Exception e) {
   throw new GranException(e);
  }

  return coll;
 }

 public FValue getFValue(String id) throws GranException {
  log.debug("getFValue called");
  
  try {
   FValue fv=new FValue();

   Session s=Config.getInstance().getSessionFactory().openSession();

   try {
    Report rep=(Report)s.load(Report.class,id);
    // Copies each key and value of the report's saved filter into a new FValue, the structure the
    // filter customizers read from.
    Set ss=rep.getFilter().getFvalueSet();

    for(Iterator i = ss.iterator();i.hasNext();) {
     Fvalue val=(Fvalue)i.next();
     fv.put(val.getKey(),val.getValue());
    }
   } catch(Exception e) {
    throw new GranException(e);
   } finally {
    s.close();
   }

   return fv;
  } catch(Exception e) {
   throw new GranException(e);
  }
 }

 /**
  * Private so the static instance stays the only one.
  */
 private ReportGenerator() {
 }
}
