/*
 * Stores and reads user-defined fields (UDFs) through Hibernate: field definitions (Udf), their
 * list entries (Udflist), per-owner value containers (Udfsource) and stored values (Udfval).
 * Callers pass an owner code. Codes 1 and 3 mean a task, 2 and 4 a user, and 5 and 6 a workflow.
 * Code 0, where accepted, means the id is already a source id. Each method opens its own session
 * from Config's session factory and closes it in finally. Writes run in a transaction that is
 * rolled back on failure, and changes to UDFs, list entries or values clear the task and user UDF
 * caches.
 */
package gran.app.adapter.kernel.udf;

import cirrus.hibernate.Hibernate;
import cirrus.hibernate.Session;
import cirrus.hibernate.Transaction;
import cirrus.hibernate.id.UUIDHexGenerator;
import cirrus.hibernate.type.Type;

import gran.app.Config;
import gran.app.I18n;
import gran.app.adapter.AdapterManager;
import gran.cache.TaskCacheManager;
import gran.cache.UserCacheManager;
import gran.exception.DuplicateUDFCaptionException;
import gran.exception.GranException;
import gran.model.Task;
import gran.model.Udf;
import gran.model.Udflist;
import gran.model.Udfsource;
import gran.model.Udfval;
import gran.model.User;
import gran.model.Workflow;
import gran.tools.Logger;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

/**
 * Holds no instance state. All data lives in the database or the two caches it clears, so separate
 * calls share nothing in memory.
 */
public class BaseUDFAdapter
implements UDFAdapter {

  /**
   * One logger serves every instance; its messages are tagged with the class's full name.
   */
  private static Logger _log = new Logger("gran.app.adapter.kernel.udf.BaseUDFAdapter");

  /**
   * Needs no setup, so it always reports success.
   */
  public boolean init() {
    return true;
  }

  public String getDescription() {
    return "Base UDF Kernel Adapter";
  }

  /**
   * getUDFSourceImpl
   *
   * @param idOwner String
   * @param owner int
   * @param parentUDFsource String
   * @throws GranException
   * @return String
   */
  public String getUDFSourceImpl(String idOwner, int owner, String parentUDFsource) throws GranException {
    // Returns the id of the owner's UDF source, creating one when the owner has none. The source
    // set is read from the loaded Task, User or Workflow. If that set is empty, a fresh hex UUID
    // becomes the id of a new Udfsource that refers only to that owner.
    _log.debug("getUDFSource called");
    try
    {
      // Owner codes map to entities: 1 and 3 to Task, 2 and 4 to User, 5 and 6 to Workflow. Any
      // other code leaves sources null, and the size() call then fails, which comes back as a
      // GranException.
      Set sources = null;
      String UDFSourceId = null;
      // Each call opens its own session, which the inner finally closes whether or not the
      // transaction completes.
      Session s = (Config.getInstance()).getSessionFactory().openSession();
      Transaction tx = s.beginTransaction();
      try
      {
        // task owner
        if((owner == 1) || (owner == 3))
        {
          Task task = (Task)s.load(Task.class, idOwner);
          sources = task.getUdfsourceSet();
        }

        // user owner
        if((owner == 2) || (owner == 4))
        {
          User u = (User)s.load(User.class, idOwner);
          sources = u.getUdfsourceSet();
        }

        // workflow owner
        if((owner == 5) || (owner == 6))
        {
          Workflow wf = (Workflow)s.load(Workflow.class, idOwner);
          sources = wf.getUdfsourceSet();
        }

        // When an owner has several sources, the set's iterator decides which one is returned; no
        // ordering is applied.
        if(sources.size() > 0)
        {
          UDFSourceId = ((Udfsource)sources.iterator().next()).getId();
        } else
        {
          // The id is generated before saving, so it can be returned without reading it back after
          // the commit.
          UDFSourceId = (String)new UUIDHexGenerator().generate(null, null);
          Udfsource newUdfsource = null;

          if((owner == 1) || (owner == 3))
          {
            newUdfsource = new Udfsource(UDFSourceId,
                                         (Task)s.load(Task.class, idOwner),
                                         null,
                                         null);
          }

          if((owner == 2) || (owner == 4))
          {
            newUdfsource =  new Udfsource(UDFSourceId,
                                          null,
                                          (User)s.load(User.class, idOwner),
                                          null);
          }

          if((owner == 5) || (owner == 6))
          {
            newUdfsource = new Udfsource(UDFSourceId,
                                         null,
                                         null,
                                         (Workflow)s.load(Workflow.class, idOwner));
          }

          // Saving and committing happen only on the creation branch; when a source already
          // exists, nothing is written before the session closes.
          s.save(newUdfsource);
          tx.commit();
        }
      } catch(Exception e)
      {
        // Rollback discards the new source; the wrapped exception then passes through the outer
        // catch, which wraps it once more.
        tx.rollback();
        throw new GranException(e);
      } finally
      {
        s.close();
      }
      return UDFSourceId;
    } catch(Exception e)
    {
      throw new GranException(e);
    }
  }

  /**
   * addUDFImpl
   *
   * @param udfSourceId String
   * @param caption String
   * @param order String
   * @param def String
   * @param list String
   * @param required String
   * @param udftype String
   * @param visible String
   * @param mail String
   * @throws GranException
   */
  public void addUDFImpl(String udfSourceId,
                         String caption,
                         String order,
                         String def,
                         String list,
                         String required,
                         String udftype,
                         String visible,
                         String mail ) throws GranException {
    // Creates a UDF definition in the given source together with one Udflist row. It fills
    // defaults for caption, order and default value and checks the default against the type. It
    // then saves both rows in one transaction and clears the caches.
    _log.debug("addUDFImpl called");
    try
    {
      // Owner code 0 asks for the UDFs of this source by its own id, so captions are compared only
      // within the same source.
      Iterator iter = AdapterManager.getInstance().getUDFAdapterManager().listUDF(udfSourceId, 0).iterator();

      while(iter.hasNext())
      {
        Udf udf = (Udf)iter.next();

        // Captions are compared after trimming, so ' Cost ' clashes with an existing 'Cost'; the
        // comparison is case sensitive.
        if(udf.getCaption().trim().equals(caption.trim()))
        {
           throw new DuplicateUDFCaptionException();
        }
      }

      Udf newUDF = null;

      // An empty caption becomes the localized placeholder text. This happens after the duplicate
      // check, so the placeholder itself is never checked for clashes.
      if((caption == null) || caption.equals(""))
      {
        caption = I18n.getString(null, "UDFManager.java.NO_CAPTION");
      }

      // Without an order the field is placed at position 1.
      if((order == null) || order.equals(""))
      {
        order = "1";
      }

      if(def == null)
      {
        def = "";
      }

      Session s = (Config.getInstance()).getSessionFactory().openSession();
      Transaction tx = s.beginTransaction();

      try
      {
        String udfId = (String)new UUIDHexGenerator().generate(null, null);
        // Type '3' needs non-blank list text, because that text is stored below as the field's
        // first list entry.
        if((udftype.equals("3")) && (list.trim().equals("")))
        {
          throw new GranException("List cannot be empty");
        }

        // the default value must parse as the chosen type
        try
        {
          // The parsed objects are thrown away; building them only proves the text parses. For
          // example, '2.5' passes for type '1' but fails for type '4'.
          if(udftype.equals("1") && !def.equals(""))
          {
            Float f1 = new Float(def);
          }

          if(udftype.equals("4") && !def.equals(""))
          {
            Integer f1 = new Integer(def);
          }

          if(udftype.equals("2") && !def.equals(""))
          {
            // Date(String) follows the legacy Date.parse rules and throws IllegalArgumentException
            // for text it cannot read, which becomes the mismatch error.
            Date f1 = new Date(def);
          }

        } catch(Exception e)
        {
          throw new GranException("Value mismatches the type");
        }

        // order, required, udftype, visible and mail must be decimal integer text. A null or
        // non-numeric value throws NumberFormatException here, and the transaction is rolled back.
        newUDF = new Udf(udfId,
                         caption,
                         new Integer(order),
                         def,
                         new Integer(required),
                         new Integer(udftype),
                         new Integer(visible),
                         new Integer(mail),
                         (Udfsource)s.load(Udfsource.class, udfSourceId));

        s.save(newUDF);

        // Every new UDF gets an Udflist row with order 1 holding the list text, whatever its type;
        // for non-list types that text may be empty.
        s.save(new Udflist((String)new UUIDHexGenerator().generate(null, null),
                           list,
                           new Integer(1),
                           newUDF));
        tx.commit();
      }
      catch(Exception e)
      {
        tx.rollback();
        throw new GranException(e);
      } finally
      {
        s.close();
      }
      // Caches are cleared only after commit and session close, so the next read loads the
      // committed definition.
      TaskCacheManager.getInstance().invalidateUDF();
      UserCacheManager.getInstance().invalidateUDF();
    } catch(DuplicateUDFCaptionException e)
    {
      throw new DuplicateUDFCaptionException();
    } catch(Exception e)
    {
      throw new GranException(e);
    }
  }

  /**
   * deleteUDFsImpl
   *
   * @param udfs String[]
   * @throws GranException
   */
  public void deleteUDFsImpl(String[] udfs) throws GranException {

    // Deletes all given UDFs in one transaction. A null array returns at once, and an empty one
    // just commits nothing.
    _log.debug("deleteUDFs called");

    if(udfs == null)
    {
      return;
    }

    try
    {
      Session s = (Config.getInstance()).getSessionFactory().openSession();
      try
      {
        Transaction tx = s.beginTransaction();
        for(int i = 0; i < udfs.length; i++)
        {
          Udf udf = null;
          try
          {
            udf = (Udf)s.load(Udf.class, udfs[i]);

            s.delete(udf);
            // Flushing runs the database delete now, so a constraint failure surfaces in this
            // iteration's catch and is tied to this id rather than showing up at commit.
            s.flush();
          }
          catch(Exception e)
          {
            // Rollback also discards the deletions already flushed earlier in this call.
            tx.rollback();
            // The caption names the entry when the load succeeded; otherwise the raw id is used.
            throw new GranException("UDF " + (udf != null ? udf.getCaption() : udfs[i]) + " could not be deleted");
          }
        }
        tx.commit();
        TaskCacheManager.getInstance().invalidateUDF();
        UserCacheManager.getInstance().invalidateUDF();
      } finally
      {
        s.close();
      }
    }
    catch(Exception e)
    {
      // Only the message is kept, so the caller sees the 'could not be deleted' text instead of a
      // nested cause.
      throw new GranException(e.getMessage());
    }
  }

  /**
   * clearUDFValue
   *
   * @param idUDF String
   * @param idUDFSource String
   * @throws GranException
   */
  private final void clearUDFValue(String idUDF, String idUDFSource) throws GranException {
    // Removes the stored value of one UDF in one source in its own committed transaction. If the
    // query returns several rows, only the first is deleted, and finding none is not an error.
    _log.debug("clearUDFValue called");
    try
    {
      Session s = (Config.getInstance()).getSessionFactory().openSession();
      Transaction tx = s.beginTransaction();

      try
      {
        List l = s.find("from uv in class gran.model.Udfval where uv.udf=? and uv.udfsource=?",
                        new Object[]{idUDF, idUDFSource},
                        new Type[]{Hibernate.STRING, Hibernate.STRING});

        if(l.size() > 0) s.delete(l.get(0));

        tx.commit();
      } catch(Exception e)
      {
        tx.rollback();
        throw new GranException(e);
      } finally
      {
        s.close();
      }
      TaskCacheManager.getInstance().invalidateUDF();
      UserCacheManager.getInstance().invalidateUDF();
    }
    catch(Exception e)
    {
      throw new GranException(e);
    }
  }

  /**
   * setUDFValueImpl
   *
   * @param idUDF String
   * @param idUDFSource String
   * @param sValue String
   * @param udftype Integer
   * @throws GranException
   */
  public void setUDFValueImpl(String idUDF,
                              String idUDFSource,
                              String sValue,
                              Integer udftype) throws GranException {
    // Replaces a UDF's value in a source. It first clears any existing value, then saves one new
    // Udfval whose filled column depends on the type code.
    _log.debug("setUDFValueImpl called");
    try
    {
      // A null type code throws here, before anything is cleared.
      int udfType = (udftype).intValue();
      // The clear commits in its own session, so if the save below fails, the old value is already
      // gone.
      clearUDFValue(idUDF, idUDFSource);
      Session s = (Config.getInstance()).getSessionFactory().openSession();
      Transaction tx = s.beginTransaction();

      try
      {
        // Null or blank text skips the typed branches and goes to the else branch, so the field
        // still ends up with a value row.
        if(sValue != null && !sValue.trim().equals(""))
        {
          // stored as text
          if(udfType == UDFValue.STRING || udfType == UDFValue.MEMO)
          {
            String id = (String)new UUIDHexGenerator().generate(null, null);

            s.save(new Udfval(id,
                              sValue,
                              null,
                              null,
                              null,
                              (Udf)s.load(Udf.class, idUDF),
                              (Udfsource)s.load(Udfsource.class, idUDFSource)));
          }
          // float
          if(udfType == UDFValue.FLOAT)
          {
            String id = (String)new UUIDHexGenerator().generate(null, null);
            // Float values go into the numeric column as a Double; '3.75' is stored as 3.75.
            Double sValueD= new Double(sValue);
            s.save(new Udfval(id,
                              null,
                              sValueD,
                              null,
                              null,
                              (Udf)s.load(Udf.class, idUDF),
                              (Udfsource)s.load(Udfsource.class, idUDFSource)));
          }

          // integer
          if(udfType == UDFValue.INTEGER)
          {
            String id = (String)new UUIDHexGenerator().generate(null, null);
            // Integers share the numeric column with floats. Text such as '7' is stored as 7.0,
            // and '7.5' is also accepted because it is parsed as a Double.
            Double sValueD= new Double(sValue);
            s.save(new Udfval(id,
                              null,
                              sValueD,
                              null,
                              null,
                              (Udf)s.load(Udf.class, idUDF),
                              (Udfsource)s.load(Udfsource.class, idUDFSource)));
          }

          // date, given as milliseconds
          if(udfType == UDFValue.DATE)
          {
            String id = (String)new UUIDHexGenerator().generate(null, null);
            // The text is parsed twice, as a Double for the numeric column and as a Long for the
            // timestamp, so it must be whole milliseconds. '1.5' passes the Double parse, but the
            // Long parse throws and the save is rolled back.
            Double sValueD = new Double(sValue);
            Timestamp d = new Timestamp(new Long(sValue).longValue());
            s.save(new Udfval(id,
                              null,
                              sValueD,
                              d,
                              null,
                              (Udf)s.load(Udf.class, idUDF),
                              (Udfsource)s.load(Udfsource.class, idUDFSource)));
          }

          // list entry, sValue is the Udflist id
          if(udfType == UDFValue.LIST)
          {
            String id = (String)new UUIDHexGenerator().generate(null, null);
            // The list entry is referenced by its id rather than copied, so later changes to its
            // text show through this value.
            s.save(new Udfval(id,
                              null,
                              null,
                              null,
                              (Udflist)s.load(Udflist.class, sValue),
                              (Udf)s.load(Udf.class, idUDF),
                              (Udfsource)s.load(Udfsource.class, idUDFSource)));
          }

        } else
        {
          String id = (String)new UUIDHexGenerator().generate(null, null);
          s.save(new Udfval(id,
                            null,
                            null,
                            null,
                            null,
                            (Udf)s.load(Udf.class, idUDF),
                            (Udfsource)s.load(Udfsource.class, idUDFSource)));
        }

        // A type code that matches none of the branches saves nothing, yet the commit still
        // completes after the earlier clear.
        tx.commit();
      } catch(Exception e)
      {
        tx.rollback();
        throw new GranException(e);
      } finally
      {
        s.close();
      }
      TaskCacheManager.getInstance().invalidateUDF();
      UserCacheManager.getInstance().invalidateUDF();
    }
    catch(Exception e)
    {
      throw new GranException(e);
    }
  }

  /**
   * listUDFImpl
   *
   * @param idOwner String
   * @param owner int
   * @param udfList Collection
   * @throws GranException
   * @return Collection
   */
  public Collection listUDFImpl(String idOwner, int owner, Collection udfList) throws GranException {
    // Collects the UDF definitions that apply to an owner. listUdfsource yields the chain of ids
    // whose sources count, and one query per id appends that id's UDFs. Every list-type UDF then
    // gets its entries attached.
    _log.debug("listUDFImpl called");
    _log.assertVal(idOwner != null, "idUDF is null");

    try
    {
      // For owner 0 the chain holds a single placeholder, so the loop runs once and idOwner itself
      // is used as the source id.
      Iterator chain = listUdfsource(owner, idOwner).iterator();
      Collection listUDF = new ArrayList();

      // Reading only, so no transaction is begun; the session stays open until the list entries
      // below have been loaded.
      Session s = (Config.getInstance()).getSessionFactory().openSession();
      try
      {
        // owners 1, 2 and 5 list all UDFs; 3, 4 and 6 only the visible ones
        while(chain.hasNext())
        {
          List l = null;

          if(owner == 0)
          {
            l = s.find("from u in class gran.model.Udf where u.udfsource=? order by u.order",
                       idOwner,
                       Hibernate.STRING);

            // Each iteration must take exactly one element from the chain, or the loop would not
            // advance.
            chain.next();
          }

          if(owner == 1)
          {
            l = s.find("select u from u in class gran.model.Udf, us in class gran.model.Udfsource where u.udfsource=us.id and us.task=? order by u.order",
                       chain.next(),
                       Hibernate.STRING);
          }

          if(owner == 2)
          {
            l = s.find("select u from u in class gran.model.Udf, us in class gran.model.Udfsource where u.udfsource=us.id and us.user=? order by u.order",
                       chain.next(),
                       Hibernate.STRING);
          }

          if(owner == 5)
          {
            l = s.find("select u from u in class gran.model.Udf, us in class gran.model.Udfsource where u.udfsource=us.id and us.workflow=? order by u.order",
                       chain.next(),
                       Hibernate.STRING);
          }

          if(owner == 3)
          {
            l = s.find("select u from u in class gran.model.Udf, us in class gran.model.Udfsource where u.udfsource=us.id and us.task=? and u.visible=? order by u.order",
                       new Object[]{chain.next(), new Integer("1")},
                       new Type[]{Hibernate.STRING, Hibernate.INTEGER});
          }

          if(owner == 4)
          {
            l = s.find("select u from u in class gran.model.Udf, us in class gran.model.Udfsource where u.udfsource=us.id and us.user=? and u.visible=? order by u.order",
                       new Object[]{chain.next(), new Integer("1")},
                       new Type[]{Hibernate.STRING, Hibernate.INTEGER});
          }

          if(owner == 6)
          {
            l = s.find("select u from u in class gran.model.Udf, us in class gran.model.Udfsource where u.udfsource=us.id and us.workflow=? and u.visible=? order by u.order",
                       new Object[]{chain.next(), new Integer("1")},
                       new Type[]{Hibernate.STRING, Hibernate.INTEGER});
          }
          // Results are joined in chain order, with each block sorted by order, so the whole list
          // is not sorted as one.
          listUDF.addAll(l);
        }

        Iterator listUdfs = listUDF.iterator();

        while(listUdfs.hasNext())
        {
          Udf udf = (Udf)listUdfs.next();
          _log.assertVal(udf.getType() != null , "udf.getType is null");

          // only list UDFs carry list entries
          if(udf.getType().intValue() != UDFValue.LIST)
          {
            continue;
          }
          // Entries are sorted by their order column, which gives the list its display sequence.
          List udflListOrder = s.find("select udf from udf in class gran.model.Udflist where udf.udf=? order by udf.order",
                                      udf.getId(),
                                      Hibernate.STRING);
          ArrayList udfArrayList = new ArrayList();
          HashMap udfHashMap = new HashMap();
          Iterator it = udflListOrder.iterator();

          while (it.hasNext())
          {
            Udflist u = (Udflist)it.next();
            // An entry with a null value stays in the list but is left out of the id-to-value map.
            if(u.getVal() != null) udfHashMap.put(u.getId(), u.getVal());

            udfArrayList.add(u);
          }
          // These setters change the Udf objects returned to the caller, which keep the attached
          // entries after the session closes.
          udf.setUL(udfArrayList);
          udf.setHashMap(udfHashMap);
        }

      }
      catch(Exception e)
      {
        throw new GranException(e);
      } finally
      {
        s.close();
      }
      return listUDF;
    } catch(Exception e)
    {
      throw new GranException(e);
    }

  }

  /**
   * Returns the ids whose UDF sources apply to an owner. Task and user codes ask their adapter
   * managers for an id chain, and a workflow uses only its own id. Code 0 yields one empty string
   * that serves only to make the caller's loop run once. Any other code returns an empty list.
   */
  private final Collection listUdfsource(int typeId, String fatherId) throws GranException{
    Collection chain = new ArrayList();
    if(typeId == 0)
    {
      chain.add("");
    }

    if(typeId == 1 || typeId == 3)
    {
      chain = AdapterManager.getInstance().getTaskAdapterManager().getTaskIdChain(null, fatherId);
    }

    if(typeId == 2 || typeId == 4)
    {
      chain = AdapterManager.getInstance().getUserAdapterManager().getUserIdChain(null, fatherId);
    }

    if(typeId == 5 || typeId == 6)
    {
      chain.add(fatherId);
    }

    return chain;
  }

  /**
   * listUDFValuesImpl
   *
   * @param idOwner String
   * @param owner int
   * @param udfs Collection
   * @param udfValues Collection
   * @throws GranException
   * @return Collection
   */
  public Collection listUDFValuesImpl(String idOwner, int owner, Collection udfs, Collection udfValues) throws GranException {
    // Pairs each given UDF with its value in the owner's source. It resolves the source id, looks
    // up the first value row for each UDF and attaches it with setUV. Every UDF is returned,
    // whether or not a value was found.
    _log.debug("listUDFValuesImpl called");
    ArrayList result = new ArrayList();
    _log.assertVal(!udfs.isEmpty(), "udfList is empty!");

    try
    {
      Session s = (Config.getInstance()).getSessionFactory().openSession();
      try
      {
        String idUDFsource = null;
        // Owner 0 means idOwner already is the source id; other codes resolve it through the UDF
        // adapter manager.
        if(owner==0)
          idUDFsource = idOwner;
        else
          idUDFsource = AdapterManager.getInstance().getUDFAdapterManager().getUDFSource(idOwner, owner);

        _log.assertVal(idUDFsource != null , "udfsource_id is null");

        Iterator iterator = udfs.iterator();
        Udf udf;
        while (iterator.hasNext()) {
          udf = (Udf) iterator.next();
          List l = s.find("from udf in class gran.model.Udfval where udf.udfsource=? and udf.udf=?",
                          new Object[]{idUDFsource, udf.getId()},
                          new Type[]{Hibernate.STRING, Hibernate.STRING});
          if (l.size() > 0) {
            // The order read here is not used; reading it touches the list entry while the session
            // is open, so the entry is loaded before the session closes.
            if (((Udfval) l.get(0)).getUdflist() != null) {
              ((Udfval) l.get(0)).getUdflist().getOrder();
            }
            udf.setUV((Udfval) l.get(0));
          }
          // The same Udf objects from the input are returned, now carrying their values.
          result.add(udf);
        }
      }
      catch (Exception e) {
        throw new GranException(e);
      }
      finally {
        s.close();
      }
    }
    catch (Exception e) {
      throw new GranException(e);
    }
    return result;
  }

  /**
   * Builds a map from UDF id to UDFValue for the values in sources owned by the given user, task
   * or workflow, found by one join query without a transaction.
   */
  public HashMap getUDFValuesImpl(String idOwner, int owner, HashMap udfHM) throws GranException{
    try
    {
      HashMap result = new HashMap();
      Session s = (Config.getInstance()).getSessionFactory().openSession();
      try
      {
        List result_list = null;
        // Owners 3, 4 and 6 return all values, not only those of visible UDFs.
        if(owner==2 || owner==4)
        {
          result_list = s.find("select uv from uv in class gran.model.Udfval, us in class gran.model.Udfsource where uv.udfsource=us.id and us.user=?"
                                    ,idOwner,
                                    Hibernate.STRING);
        }

        if(owner==1|| owner==3)
        {
          result_list = s.find("select uv from uv in class gran.model.Udfval, us in class gran.model.Udfsource where uv.udfsource=us.id and us.task=?"
                                    ,idOwner,
                                    Hibernate.STRING);
        }
        if(owner==5|| owner==6)
        {
          result_list = s.find("select uv from uv in class gran.model.Udfval, us in class gran.model.Udfsource where uv.udfsource=us.id and us.workflow=?"
                                    ,idOwner,
                                    Hibernate.STRING);
        }

        Iterator it = result_list.iterator();
        while(it.hasNext())
        {
          Udfval val = (Udfval) it.next();
          // Values without a list entry report empty strings for the list text and id rather than
          // null.
          String ulvalue="";
          String udflId="";
          if(val.getUdflist() != null)
          {
            ulvalue = val.getUdflist().getVal();
            udflId = val.getUdflist().getId();
          }
          UDFValue uvalue = new UDFValue(val.getUdf().getType(), val.getStr(), val.getNum(), val.getDat(), ulvalue, udflId);

          // The map is keyed by UDF id, so if several value rows of one UDF match, the last one
          // read wins.
          result.put(val.getUdf().getId(), uvalue);
        }

      }
      catch(Exception e)
      {
        throw new GranException(e);
      }
      finally
      {
        s.close();
      }

      return result;

    }

    catch(Exception e)
    {
      throw new GranException(e);
    }
  }

  /**
   * updateUDFImpl
   *
   * @param idUDF String
   * @param caption String
   * @param order String
   * @param def String
   * @param required String
   * @param visible String
   * @param mail String
   * @throws GranException
   */
  public void updateUDFImpl(String idUDF,
                            String caption,
                            String order,
                            String def,
                            String required,
                            String visible,
                            String mail) throws GranException {
    // Changes the editable properties of an existing UDF; the type is read from the stored UDF and
    // is not changed here. The loaded object is modified in place, and the commit writes those
    // changes without an explicit save.
    _log.debug("updateUDFImpl called");
    try
    {
      if((caption == null) || caption.equals(""))
      {
        caption = I18n.getString(null,"UDFManager.java.NO_CAPTION");
      }

      if((order == null) || order.equals(""))
      {
        order = "1";
      }

      if(def == null)
      {
        def = "";
      }

      Session s = (Config.getInstance()).getSessionFactory().openSession();
      Transaction tx = s.beginTransaction();

      try
      {

        Udf udf = (Udf)s.load(Udf.class, idUDF);
        _log.debug("udf loaded");

        Integer udfType = udf.getType();
        _log.debug("type getted");

        // the default value must parse as the UDF's type
        try
        {
           // The check uses the untrimmed default, while the stored default is trimmed. So ' 5'
           // fails the integer check for type 4, even though '5' would have been stored.
           if(udfType.intValue()== 1 && !def.equals(""))
           {
             Float f1 = new Float(def);
           }

           if(udfType.intValue()== 4 && !def.equals(""))
           {
          	 Integer f1 = new Integer(def);
           }

           if(udfType.intValue()== 2 && !def.equals(""))
           {
          	 Date f1 = new Date(def);
           }

        } catch(Exception e)
        {
          throw new GranException("Value mismatches the type");
        }

        udf.setCaption(caption);

        udf.setOrder(new Integer(order));
        _log.debug("order setted");
        udf.setDef(def.trim());
        _log.debug("default setted");
        // required, visible and mail must be integer text. A parse failure here rolls back the
        // caption and order changes already set above.
        udf.setRequired(new Integer(required));
        _log.debug("required setted");
        udf.setVisible(new Integer(visible));
        _log.debug("visible setted");
        udf.setMail(new Integer(mail));
        _log.debug("mail setted");

        tx.commit();
      } catch(Exception e)
      {
        tx.rollback();
        throw new GranException(e);
      } finally
      {
        s.close();
      }

      TaskCacheManager.getInstance().invalidateUDF();
      UserCacheManager.getInstance().invalidateUDF();

    }
    catch(Exception e)
    {
      throw new GranException(e);
    }
  }

  /**
   * updateULImpl
   *
   * @param idUDFList String
   * @param value String
   * @throws GranException
   */
  public void updateULImpl(String idUDFList, String value) throws GranException {
    // Changes the text of one list entry, which the commit writes through Hibernate's dirty
    // checking. Null or empty text returns without change, while whitespace-only text such as '  '
    // is stored.
    _log.debug("updateULImpl called");
    if(value == null || value.length() == 0) return;

    try
    {
      Session s = (Config.getInstance()).getSessionFactory().openSession();
      Transaction tx = s.beginTransaction();

      try
      {
        Udflist ul = (Udflist)s.load(Udflist.class, idUDFList);
        ul.setVal(value);

        TaskCacheManager.getInstance().invalidateUDF();
        UserCacheManager.getInstance().invalidateUDF();
        tx.commit();
      } catch(Exception e)
      {
        tx.rollback();
        throw new GranException(e);
      } finally
      {
        s.close();
      }
    } catch(Exception e)
    {
      throw new GranException(e);
    }
  }

  public void deleteULsImpl(String[] uls) throws GranException {

    // Deletes list entries in one transaction, using the same flush-per-entry and rollback pattern
    // as deleteUDFsImpl. Here the error message does not name the failed entry.
    _log.debug("deleteULs called");
    if(uls == null)
    {
      return;
    }

    try
    {
      Session s = (Config.getInstance()).getSessionFactory().openSession();
      try
      {
        Transaction tx = s.beginTransaction();

        for(int i = 0; i < uls.length; i++)
        {
          Udflist entry = null;
          try
          {
            entry = (Udflist)s.load(Udflist.class, uls[i]);
            s.delete(entry);
            s.flush();
          }
          catch(Exception e)
          {
            tx.rollback();
            throw new GranException("UDFList could not be deleted");
          }
        }
        tx.commit();
        TaskCacheManager.getInstance().invalidateUDF();
        UserCacheManager.getInstance().invalidateUDF();
      } finally
      {
        s.close();
      }
    }
    catch(Exception e)
    {
      throw new GranException(e.getMessage());
    }
  }

  public void addULImpl(String idUDF, String value) throws GranException {
    // Appends an entry to a UDF's list, referencing the loaded Udf. Null or whitespace-only text
    // returns without change.
    _log.debug("updateULImpl called");
    if(value == null || value.trim().length() == 0) return;

    try
    {
      Session s = (Config.getInstance()).getSessionFactory().openSession();
      Transaction tx = s.beginTransaction();

      try
      {
        Udf u = (Udf)s.load(Udf.class, idUDF);
        // new entries are appended after the existing ones: with three entries it gets order 4
        int order = s.find("from ul in class gran.model.Udflist where ul.udf=?", idUDF, Hibernate.STRING).size()+1;

        s.save(new Udflist((String)new UUIDHexGenerator().generate(null, null),
                            value, new Integer(order), u));

                TaskCacheManager.getInstance().invalidateUDF();
                UserCacheManager.getInstance().invalidateUDF();

        tx.commit();
      } catch(Exception e)
      {
        tx.rollback();
        throw new GranException(e);
      } finally
      {
        s.close();
      }
    } catch(Exception e)
    {
      throw new GranException(e);
    }
  }
}
