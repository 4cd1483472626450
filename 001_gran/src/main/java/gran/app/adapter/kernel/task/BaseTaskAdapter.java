/*
 * Implements the task operations on a Hibernate store: editing, creating and deleting tasks,
 * listing them, walking parent chains, collecting subtasks, messages and users. Write methods open
 * a session, begin a transaction, roll back and rethrow on failure, close the session in finally,
 * and only then invalidate entries in TaskCacheManager. Hierarchy reads mostly go through
 * TaskCacheManager items, reading the "task_parent" property and the child hash rather than
 * querying. ACL checks and chain walks are reached through AdapterManager, so several methods here
 * call each other indirectly through the task adapter manager.
 */
package gran.app.adapter.kernel.task;

import cirrus.hibernate.Hibernate;
import cirrus.hibernate.Session;
import cirrus.hibernate.Transaction;
import cirrus.hibernate.id.UUIDHexGenerator;

import gran.app.Config;
import gran.app.Defaults;
import gran.app.Find;
import gran.app.adapter.AdapterManager;
import gran.app.filter.FValue;
import gran.app.filter.TaskList;
import gran.app.slider.TaskSlider;
import gran.app.task.ProjectListItem;
import gran.cache.TaskCacheItem;
import gran.cache.TaskCacheManager;
import gran.exception.CantCreateTaskException;
import gran.exception.GranException;
import gran.model.Category;
import gran.model.Message;
import gran.model.Priority;
import gran.model.Status;
import gran.model.Task;
import gran.model.User;
import gran.tools.Logger;
import gran.tools.formatter.DateFormatter;
import gran.tools.formatter.HourFormatter;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

public class BaseTaskAdapter implements TaskAdapter {
	
	/**
	 * Shared by all instances; used for debug tracing and for assertVal checks on values that must
	 * not be null.
	 */
	private static Logger log=new Logger("gran.app.adapter.kernel.task.BaseTaskAdapter");
		
	/**
	 * Needs no setup, so it always reports success.
	 */
	public boolean init() {
		return true;
	}
	
	public String getDescription()
	{
		return "Base Task Kernel Adapter";
	}
		
	/**
	 * Updates an existing task in one transaction, then invalidates the cache and may send
	 * notifications; any failure, including the GranException thrown inside, reaches the caller as
	 * CantCreateTaskException.
	 */
	public void saveTaskImpl(String taskid,
			  String shortname,
			  String name,
			  String description,
			  String budget,
			  String locale,
			  String deadline,
			  String category,
			  String priority,
			  String parent,
			  String userId,
			  boolean sendmail
			) throws CantCreateTaskException,GranException 
	{
		log.debug("saveTask called");
		Task task;
		Category cat;
		Task parenttask;
		String oldparent=null;
		Priority pri=null;
		Session session;
		Double desbudget;
		Timestamp timestamp;
		
		try
		{

			
			// Only null is rejected here; an empty string passes and later clears the task's
			// priority.
			log.assertVal(priority!=null,"Priority is NULL");
			
			// The budget is parsed with the caller's locale, because locale is replaced by the
			// user's own locale two lines below.
			desbudget=new HourFormatter(budget,locale).DoubleValue();
			
			User user=Find.findUserByPrimaryKey(userId);
			String timezone=user.getTimezone();
			locale=user.getLocale();

			DateFormatter df;
			
			// The deadline string is parsed with the user's timezone and locale, not the caller's.
			df=new DateFormatter(timezone,locale);

			session = Config.getInstance().getSessionFactory().openSession();
           	Transaction tx=session.beginTransaction();

			try
			{
	            task=(Task)session.load(Task.class,taskid);
				// A null or empty parent id makes the task top-level.
				if(parent==null || parent.equals(""))
	            {
					parenttask=null;
	            }
				else
				{
	               	parenttask=(Task)session.load(Task.class,parent);
				}
				 
	            cat=(Category)session.load(Category.class,category);
				
				// The old parent id is kept so that, after commit, the cache invalidation can be
				// limited when the parent did not change.
				if(task.getParent()!=null)oldparent=task.getParent().getId();
				
				// A task cannot be its own parent; because this runs inside the try, the
				// transaction is rolled back.
				if(taskid.equals(parent))throw new GranException("Invalid parent");
		
				if(priority!=null && !priority.equals(""))
				{
					pri=(Priority)session.load(Priority.class,priority);
				}
			
			
				task.setShortname(shortname);
				task.setName(name);
				task.setDescription(description);
	            task.setBudget(desbudget);
				// An empty deadline clears any stored deadline instead of keeping it.
				if(deadline!=null && !deadline.equals(""))task.setDeadline(df.parse(deadline));
				else task.setDeadline(null);
				timestamp=new Timestamp(System.currentTimeMillis());
	            task.setUpdatedate(timestamp);
				task.setCategory(cat);
				task.setPriority(pri);
				task.setParent(parenttask);
	            		           
	            session.flush();
	            tx.commit();
	        }
	        catch(Exception e)
	        {
	        	tx.rollback();
	            throw new GranException(e);
	        }
	        finally
			{
				session.close();
			}
	            
			// Normalises "" to null so it compares the same way as the stored parent id.
			if(parent!=null && parent.equals(""))parent=null;
		
			// Only an unchanged parent keeps invalidation local: old "A" and new "A" invalidates
			// this task and its ancestors. A move, or a task that had no parent before, clears the
			// whole cache.
			if(oldparent!=null && oldparent.equals(parent)) {
				TaskCacheManager.getInstance().invalidateTaskAndParents(taskid);
			}else {
				TaskCacheManager.getInstance().invalidate();
			}
			
			// Mail goes out only when the caller asks and the configuration allows it; each
			// allowed recipient gets its own notification for this task.
			if(sendmail && Config.getInstance().isSendMail())
			{
				Collection rcps=AdapterManager.getInstance().getStepAdapterManager().getAllowedMsgRecepient(taskid,null);
	        	if(rcps!=null)
                {
					log.debug("Total Recepients: " + rcps.size());
	                Iterator i=rcps.iterator();
	                while(i.hasNext())
	                {
						AdapterManager.getInstance().getStepAdapterManager().sendNotification(null, taskid, (String)i.next(),false);
	                }
                }
			}
		}
		catch(Exception e)
		{
			// Wraps every failure, including the GranException from the inner block.
			throw new CantCreateTaskException(e);
		}
		
	}
	
	/**
	 * Create a new task in a category entered
	 * @param parent The parent of the task
	 * @param userId The user who is entering the task
	 * @param category The category of the task
	 * @return Task The task created
	 */
	public Task newTaskImpl(String parent,String userId,String category,String name,Task parent_task) 
		throws GranException
	{
		Task task;
		Session session;
		Category cat;
		Task parenttask;
		User user;
		Priority pri;
                String taskid;
		
		log.debug("newTask called");
		
		try
		{
			session = Config.getInstance().getSessionFactory().openSession();
			Transaction tx=session.beginTransaction();
            try
            {
               // The parent must exist, since the new task takes the parent's handler and
               // deadline.
               parenttask=(Task)session.load(Task.class,parent);
               user=Find.findUserByPrimaryKey(userId);
				
               cat=(Category)session.load(Category.class,category);
                    
                // The priority is the default for the category's workflow, not a value from the
                // caller.
                pri=Defaults.getPriority(cat.getWorkflow());

               /* Generate New TaskId */
               taskid=(String)new UUIDHexGenerator().generate(null,null);
               
               // The new task starts in the workflow's start status; a workflow without one aborts
               // before anything is saved.
               String init_status=AdapterManager.getInstance().getWorkflowAdapterManager().getStartStatus(cat.getWorkflow().getId());
               if(init_status==null)throw new GranException("Workflow for category " + cat.getWorkflow().getName() + " has no start (initial) state");
               task=new Task(
                            taskid,
                            name,
                            cat,
                            (Status)session.load(Status.class,init_status),
                            null,
                            user,
                            parenttask.getHandler(),
                            parenttask
                            );
               // Submit and update dates come from two separate clock reads, so they can differ by
               // a millisecond.
               task.setSubmitdate(new Timestamp(System.currentTimeMillis()));
               task.setUpdatedate(new Timestamp(System.currentTimeMillis()));
               // The deadline is inherited from the parent.
               task.setDeadline(parenttask.getDeadline());
               task.setPriority(pri);
               session.save(task);
               tx.commit();
			}
			catch(Exception e)
			{
				 tx.rollback();
				 throw new GranException(e);
			}
			finally
			{
				session.close();
			}
                    // After commit, the new task and its ancestors are invalidated so cached child
                    // lists include it, and the task is then looked up once through the cache.
                    TaskCacheManager.getInstance().invalidateTaskAndParents(taskid);
                    TaskCacheManager.getInstance().find(taskid);
			return task;
		}
		catch(GranException e)
		{
			// GranException is rewrapped; any other exception becomes CantCreateTaskException
			// without its cause.
			throw new GranException(e);
		}
		catch(Exception e)
		{
			throw new CantCreateTaskException();
		}
	}		
		
	/**
	 * Deletes all given tasks in one transaction; a null array does nothing.
	 */
	public void deleteTasksImpl(String[] tasks) throws GranException
	{
		Task task=null;
		Session session;
		
		log.debug("deleteTasks called");
		
		if(tasks==null)return;
		
		try
		{
			int i;
			// Cache entries are invalidated while the rows still exist (the chain is read through
			// them), whether the batch then succeeds or rolls back.
			for(i=0;i<tasks.length;i++)
				TaskCacheManager.getInstance().invalidateTaskAndParents(tasks[i]);
			session = Config.getInstance().getSessionFactory().openSession();
			try
			{
				Transaction tx=session.beginTransaction();
			
				for(i=0;i<tasks.length;i++)
				{
					// Reset so that, if load fails, the error message falls back to the raw id.
					task=null;
					try
					{
						task=(Task)session.load(Task.class,tasks[i]);
						session.delete(task);
						// Flushing after each delete makes a failure surface on the task that
						// caused it, so the message names the right task and the whole batch rolls
						// back.
						session.flush();
					}
					catch(Exception e)
					{
						tx.rollback();
						throw new GranException("Task " + (task!=null?task.getName():tasks[i]) + " could not be deleted");
					}
				}
				tx.commit();
			}
			finally
			{
				session.close();
			}         
		}
		catch(Exception e)
		{
			// Only the message text survives; the original exception is not attached.
			throw new GranException(e.getMessage());
		}
	}

	/**
	 * Builds a paged TaskSlider over the filtered subtasks of the given task for the given user.
	 */
	public TaskSlider getTaskListImpl(
		String task,
		String userId,
		FValue fvalue,
		boolean viewAllowed,
		boolean closed,
		int page,
		TaskSlider cursor
	  ) throws Exception
	{
			
		log.debug("getTaskList called");
		
		Task t=Find.findTaskByPrimaryKey(task);
		User user=Find.findUserByPrimaryKey(userId);
		
		log.assertVal(t!=null,"Task is null");
		
		TaskList taskList;
		TaskSlider sc;
			
		String onpagestr=fvalue.get(FValue.ONPAGE);

		log.debug("onPageStr=" + onpagestr);
		int onpage;
		// With no ONPAGE value, 20 tasks per page are shown; a non-numeric value throws
		// NumberFormatException to the caller.
		if(onpagestr==null || onpagestr.equals(""))onpage=20;
		else onpage=new Integer(onpagestr).intValue();
                
                taskList=new TaskList(t.getId(),user.getId());
                            
                // The list is filtered by fvalue, the view flag and the closed flag before paging,
                // and the page is set after the slider is built.
                sc=new TaskSlider(taskList.getTaskList2(fvalue, viewAllowed, closed) , onpage,t.getId());
                sc.setPage(page);
		return sc;
	}


	/**
	 * Returns the id of the first task whose shortname matches, or null; a null shortname returns
	 * null without a query.
	 */
	public String findByShortNameImpl(String shortname,String task) throws GranException
	{
		try
		{
			log.debug("findByShortName called");
		
			if(shortname==null)return null;
		
			Session session = Config.getInstance().getSessionFactory().openSession();
			try
			{	
				List lista;
		
				lista=session.find("select t.id from t in class gran.model.Task where t.shortname=?",shortname,Hibernate.STRING);
		
				// If several tasks share the shortname, only the first row returned is used, and
				// the query sets no order.
				if(lista.size()>0)return (String)lista.get(0);
		
				return null;
			}
			catch(Exception e)
			{
				throw new GranException(e);
			}
			finally
			{
				session.close();
			}
		}
		catch(Exception e)
		{
			throw new GranException(e);
		}
	}

	/**
	 * Filters the given project list down to the items that the task can be moved under.
	 */
	public Collection getPossibleParentListImpl(String task,Collection prl,Collection cont)
		throws GranException
	{
	    try
	    {
	    	Session session = Config.getInstance().getSessionFactory().openSession();
	    	try
			{
	    		log.debug("getPossibleParentList called");
	    	
	    		Collection ret=new ArrayList();
	       	
	    		TaskCacheManager.getInstance();
	    		
	    		Task tsk=(Task)session.load(Task.class,task);
	    					
	    		Iterator i=prl.iterator();
	    		ProjectListItem pli;
	    				
	    		while(i.hasNext())
	    		{
	    			pli=(ProjectListItem)i.next();
				
	    			// A null chain from the task down to the candidate means the candidate is not
	    			// below the task. The task itself and its current parent are also excluded.
	    			// Example: with A above B, moving A keeps neither B nor A.
	    			if(AdapterManager.getInstance().getTaskAdapterManager().getTaskChain(task,pli.getId())==null && 
	    					! pli.getId().equals(task) && !pli.getId().equals(tsk.getParent().getId()))
	    			{
	    				ret.add(pli);
	    			}
				}
	    				
				return ret;
			}
			catch(Exception e)
			{
	    		throw new GranException(e);
	    	}
	    	finally
	    	{
	    		session.close();
	    	}
		}
		catch(Exception e)
		{
			throw new GranException(e);
		}
	}

	/**
	 * Counts the tasks whose parent is taskid, using the same query as getChildCountImpl.
	 */
	public int containSubtaskImpl(String taskid,int cont)
	throws GranException
	{
	   try {
		   log.debug("containSubtask called");
	       Session session = Config.getInstance().getSessionFactory().openSession();
           try
           {
               List l=session.find("select count(t.id) from t in class gran.model.Task where t.parent=?",taskid,Hibernate.STRING);
               return (Integer)l.get(0);
           }
           catch(Exception e)
           {
               throw new GranException(e);
           }
           finally
           {
               session.close();
           }
	  }
	  catch(Exception e)
	  {
		  throw new GranException(e);
	  }
	}

	/**
	 * Walks up from bottomTask through its parents. Returns the chain (top first) when
	 * topTask is reached, or when the root is reached and topTask is null; returns null
	 * when the root is reached without meeting topTask.
	 */
	public ArrayList getTaskChainImpl(String topTask,String bottomTask,ArrayList cont)
	throws GranException
	{
		try
		{		
			ArrayList alist=new ArrayList();
			TaskCacheItem tci;
			String parentid;	
		
			// A null bottom task gives an empty list, not null.
			if(bottomTask==null) return alist;
			else
			{
				parentid=bottomTask;
				do
				{
					tci=TaskCacheManager.getInstance().find(parentid);
					log.assertVal(tci!=null,"tci is null");
					// Each ancestor is inserted at the front, so the topmost task ends up first.
					alist.add(0,tci);
					parentid=tci.getProperty("task_parent");
					// Trace for R above P above T: top "P" and bottom "T" returns [T], so topTask
					// itself is not included. A null top returns [R,P,T]. An unrelated top returns
					// null once the root is reached, and so does top equal to bottom.
					if((topTask==null && (parentid==null || parentid.equals("") || parentid.length()==0)) ||
						(topTask!=null && parentid!=null && !parentid.equals("") && parentid.length()!=0 && parentid.equals(topTask)))
						return alist;
				}
				while(topTask==null || (parentid!=null && !parentid.equals("") && parentid.length()!=0));
				return null;
			}
			
		 }
		 catch(Exception e)
		 {
		 	throw new GranException(e);
		 }
	}

	
	/**
	 * Same walk as getTaskChainImpl, but collects task ids instead of cache items.
	 */
	public ArrayList getTaskIdChainImpl(String topTask,String bottomTask,ArrayList cont)
	throws GranException
	{
		try
		{
			ArrayList alist=new ArrayList();
			TaskCacheItem tci;
			String parentid;
			if(bottomTask==null) return alist;
			else{
				parentid=bottomTask;
				do
				{
					// There is no null check here, so a missing cache item throws
					// NullPointerException, which is rethrown as GranException.
					tci=TaskCacheManager.getInstance().find(parentid);
					alist.add(0,tci.getTask().getId());
					parentid=tci.getProperty("task_parent");
					if((topTask==null && (parentid==null || parentid.equals("") || parentid.length()==0)) ||
						(topTask!=null && parentid!=null && !parentid.equals("") && parentid.length()!=0 && parentid.equals(topTask)))
						return alist;
				}
				while(topTask==null || (parentid!=null && !parentid.equals("") && parentid.length()!=0));
				return null;
			}
		
		}
		catch(Exception e)
		{
			throw new GranException(e);
		}
	}

	/**
	 * Lists the project tasks, those whose category has isproject=1, that the user may view,
	 * ordered by shortname.
	 */
	public Collection getProjectListImpl(String userId,Collection cont) throws GranException
	{
		log.debug("getProjectList called:" + userId);
		Collection pl=new ArrayList();
	   
		try
		{
			Session session = Config.getInstance().getSessionFactory().openSession();
			try
			{
				List projects=session.find("select t.id, t.name, t.shortname "+
											"from t in class gran.model.Task, "+
												 "c in class gran.model.Category "+
											"where t.category=c.id and c.isproject=1 "+
											"order by t.shortname");
					
				Iterator i=projects.iterator();
				String name,shortname,id;
				while(i.hasNext())
				{
					Object[] row=(Object[])i.next();
				
					id=(String)row[0];
				
					name=(String)row[1];
					shortname=(String)row[2];
					if(AdapterManager.getInstance().getACLAdapterManager().viewAllowedByACL(id,userId))
					{
						// The label is the shortname, or the name when no shortname is set, cut to
						// 30 characters; a task with neither is left out.
						String shortguy=null;
						if(shortname==null || shortname.equals("")){
							if(name==null || name.equals(""))
							{
							}else{
								shortguy=sizeTrim(name);
							}
						}else{
							shortguy=sizeTrim(shortname);
						}
						if(shortguy!=null){
							pl.add(new ProjectListItem(
											id,
											shortguy
									  )
								  );
						}
					}
				}	
				
				return pl;
			}
			catch(Exception e)
			{
				throw new GranException(e);
			}
			finally
			{
				session.close();
			}
		}
		catch(Exception e)
		{
			throw new GranException(e);
		}
	}

	/**
	 * Returns cache items for the children of taskid that the user may see.
	 */
	public HashSet allowedChildsImpl(String taskid,String userId,HashSet cont) throws GranException
	{
		Collection c;
		List l;
		ArrayList ch;
		TaskCacheItem tci;
		Iterator i;
		log.debug("allowedChilds called:" + taskid + ':' + userId);
		HashSet res=new HashSet();
		
		tci=TaskCacheManager.getInstance().find(taskid);
		if(AdapterManager.getInstance().getACLAdapterManager().viewAllowedByACL(taskid,userId))
		{
			// A user who can view the task sees all of its direct children.
			c=tci.getChildsHash().values();
			i=c.iterator();
			while(i.hasNext())
			{
				res.add(TaskCacheManager.getInstance().find((String)i.next()));
			}
		}else{
			/**
			* iterate over the tasks the user has direct access to and keep those below taskid
			*/
			l=hasDirectAccess(userId);
			i=l.iterator();
			String direc;
			while(i.hasNext())
			{
				direc=((Task)i.next()).getId();
				ch=AdapterManager.getInstance().getTaskAdapterManager().getTaskChain(taskid,direc);
				// A non-null chain means the accessible task lies below taskid, and its first
				// element is the direct child on that path. Example: with A above B above D and
				// access to D, the chain is [B,D] and B is added.
				if(ch!=null){
					res.add((TaskCacheItem)ch.get(0));
				}
			}
		}

		return res;
	}

	/**
	 * Like allowedChildsImpl but collects whole subtrees. Full view yields every descendant of
	 * taskid, not taskid itself.
	 */
	public HashSet allowedChildsWithSubtasksImpl(String taskid,String userId,HashSet cont) throws GranException
	{
		log.debug("allowedChildsWithSubtasks called:" + taskid + ':' + userId);
		HashSet res=new HashSet();
		Collection ch;
		List l;
		ArrayList aux;
		Iterator i,j;

		if(AdapterManager.getInstance().getACLAdapterManager().viewAllowedByACL(taskid,userId))
		{
			ch=getChilds(taskid,new ArrayList());
			i=ch.iterator();
			while(i.hasNext())
			{
				res.add(TaskCacheManager.getInstance().find((String)i.next()));
			}
		}else{		
			/**
			* iterate over the tasks the user has direct access to and keep those below taskid,
			* together with all their subtasks
			*/
			l=hasDirectAccess(userId);
			i=l.iterator();
			String direc;
			while(i.hasNext()){
				direc=((Task)i.next()).getId();
				if( (AdapterManager.getInstance().getTaskAdapterManager().getTaskChain(taskid,direc))!=null){
					aux=new ArrayList();
					// Each accessible task below taskid is added together with all of its
					// descendants.
					res.add(TaskCacheManager.getInstance().find(direc));
					ch=getChilds(direc,aux);
					j=ch.iterator();
					while(j.hasNext())
					{
						res.add(TaskCacheManager.getInstance().find((String)j.next()));
					}
				}
			}
		}
		return res;
	}
	
	/**
	* Recursively collects the ids of all subtasks of a task
	* @param id Task to start the search
	* @param aux List to store the subtasks
	*/
	private final Collection getChilds(String id,Collection aux) throws GranException
	{
		String parent;
		Iterator i;
		TaskCacheItem tci=TaskCacheManager.getInstance().find(id);
		// The cached child count is checked first, so leaves stop before their child hash is read.
		if(((Integer)tci.getHash().get("task_childcount_without_subtasks")).intValue()==0) return aux;
		i=tci.getChildsHash().values().iterator();
		while(i.hasNext()){
			parent=(String)i.next();
			// Depth-first: each child is added before its own subtree. Example: A with children B
			// and C, and B with child D, gives B before D, but B and C come in whatever order the
			// hash yields.
			aux.add(parent);
			aux=getChilds(parent,aux);
		}
		return aux;
	}

	/**
	 * Returns the Task objects from this user's acl=1 Pruser rows; callers only read their ids
	 * after the session has closed.
	 */
	private final List hasDirectAccess(String userId) throws GranException
	{
		List l;
		log.debug("hasDirectAccess called:" + userId);
	    try
	    {
	    	Session session = Config.getInstance().getSessionFactory().openSession();
	    	try
			{
	    		l=session.find("select p.task from p in class gran.model.Pruser where p.acl = 1 and p.user = ?",userId,Hibernate.STRING);
				return l;
			}
			catch(Exception e)
			{
	    		throw new GranException(e);
	    	}
	    	finally
	    	{
	    		session.close();    	
	    	}
		}
		catch(Exception e)
		{
			throw new GranException(e);
		}	
		
	}

	/**
	 * Walks the chain from the root down to the task, and the last non-empty shortname wins, so
	 * the nearest shortname-bearing ancestor or the task itself names the project. Example: R
	 * "PRJ" above S "" above T gives "PRJ", and with no shortname at all the result is "ROOT".
	 */
	public String getProjectNameImpl(String taskid,String pri) throws GranException
	{
		Collection ch;
		String name="ROOT";
		ch=AdapterManager.getInstance().getTaskAdapterManager().getTaskChain(null,taskid);
		Iterator i=ch.iterator();
		TaskCacheItem tci;
		String shortname;
		while(i.hasNext())
		{
			tci=(TaskCacheItem)i.next();
			shortname=tci.getTask().getShortname();
			if(shortname!=null && !shortname.equals("")){
				name=shortname;
			}
		}
		return name;
	}

	public Collection getChildrenIdCollectionImpl(String taskid,Collection cont) throws GranException
	{
		ArrayList ch=new ArrayList();
		// A new list on each call keeps results from different calls apart.
		return getChilds(taskid,ch);
	}

	/**
	 * Returns the messages of all Pruser rows of the task, ordered by time.
	 */
	public Collection getMessagesImpl(String taskid,Collection cont) throws GranException
	{
	    try
		{
			Collection mess=new ArrayList();
			Session session = Config.getInstance().getSessionFactory().openSession();
			try
            {
				List lista;
				lista=session.find("select m from m in class gran.model.Message, p in class gran.model.Pruser where m.pruser=p.id and p.task=? order by m.time",taskid,Hibernate.STRING);


				Iterator i=lista.iterator();
				Message mess_=null;
				if(i.hasNext())
				{
					mess_=(Message)i.next(); 
				}
		
				// Each related name is read while the session is still open, so those objects are
				// loaded before it closes. The assertions require a status, a Pruser and its user
				// on every message.
				while(mess_!=null)
				{
					if(mess_.getHandler()!=null)mess_.getHandler().getName();
					log.assertVal(mess_.getMstatus()!=null,"mess.getMstatus is null");
					mess_.getMstatus().getName();
					log.assertVal(mess_.getPruser()!=null && mess_.getPruser().getUser()!=null,"mess.pruser or mess.pruser.user is null");
					mess_.getPruser().getUser().getName();
					mess_.getDescription();			 
					if(mess_.getResolution()!=null)mess_.getResolution().getName();
					mess.add(mess_);
		
					if(i.hasNext()){
						mess_=(Message)i.next();
					}else{
						mess_=null;
					}
				}

				return mess;
			}
			catch(Exception e)
			{
                throw new GranException(e);
            }
            finally
            {
				session.close();
			}
		}
		catch(Exception e)
		{
            throw new GranException(e);
		}
	}

	/**
	 * Returns a map from each direct child id to itself, built from the task's child set; callers
	 * use its values as the child ids.
	 */
	public HashMap getChildsHashImpl(String currentTaskId,HashMap cont) throws GranException
	{
		log.debug("getChildsHashImpl called");
		try
		{
		    HashMap parenta=new HashMap();
		    Set current_childs;
		    Task currenttask,currenttaskchild;
			Iterator j;
			String currenttaskchildid;

		    Session session = Config.getInstance().getSessionFactory().openSession();
            try
			{
	      		currenttask=(Task)session.load(Task.class,currentTaskId);
			    current_childs=currenttask.getChildSet();
					
				j=current_childs.iterator();
				while(j.hasNext())
				{
					currenttaskchild=(Task)j.next();
					currenttaskchildid=currenttaskchild.getId();
					parenta.put(currenttaskchildid,currenttaskchildid);
				}
					
			    return parenta;
		    }
			catch(Exception e)
			{
		    	throw new GranException(e);
		    }
			finally
			{
           		session.close();
			}
        }
		catch(Exception e)
		{
			throw new GranException(e);
		}
	}

	/**
	 * Returns the ids of the users with acl=1 on this task.
	 */
	public Collection getUsersImpl(String taskid,Collection cont) throws GranException
	{
		try
		{
			Collection users=new ArrayList();
			Session session = Config.getInstance().getSessionFactory().openSession();
			try
            {
            	List prusers=session.find("select u.id from u in class gran.model.User, p in class gran.model.Pruser where p.acl=1 and p.task=? and p.user = u.id",taskid,Hibernate.STRING);
                Iterator k=prusers.iterator();
            	while(k.hasNext())
             	{
       	    		users.add((String)k.next());
				}
				return users;
			}
			catch(Exception e)
			{
		    	throw new GranException(e);
            }
			finally
			{
				session.close();
			}
		}
		catch(Exception e)
		{
			throw new GranException(e);
		}
	}
	
	public int getMessageCountImpl(String taskid,int cont) throws GranException
	{
		int result=0;
		try
		{
			Session session = Config.getInstance().getSessionFactory().openSession();
			try
			{
				List lista;
				lista=session.find("select count(m.id) from m in class gran.model.Message, p in class gran.model.Pruser where m.pruser=p.id and p.task =?",taskid,Hibernate.STRING);

				                  
				// An empty result leaves the count at 0.
				if(lista.size()>0) result=((Integer)lista.get(0)).intValue();
			}
			catch(Exception e)
			{
	    		throw new GranException(e);
	    	}
	    	finally
	    	{
	    		session.close();
	    	}
			return result;
		}
		catch(Exception e)
		{
    		throw new GranException(e);
    	}
	}


	public int getChildCountImpl(String taskid,int cont) throws GranException
	{
		int result=0;
		try
		{
			Session session = Config.getInstance().getSessionFactory().openSession();
	     	try
	    	{
				List lista;
				lista=session.find("select count(t.id) from t in class gran.model.Task where t.parent=?",taskid,Hibernate.STRING);
	
				// An empty result leaves the count at 0.
				if(lista.size()>0) result=((Integer)lista.get(0)).intValue();
			}
			catch(Exception e)
			{
			    throw new GranException(e);
			}
			finally
			{
			    session.close();
            }       
			return result;
		}
		catch(Exception e)
		{
    		throw new GranException(e);
    	}
	}
	
	/**
	* Shortens a name to at most 30 characters for display; empty names become "NoName"
	*/
	private final String sizeTrim(String a) throws Exception
	{
		// Example: a 35-character name becomes its first 27 characters plus "...", 30 characters
		// in all.
		String name=a;
		if(name==null ||
		   name.equals(""))
		{
			name="NoName";
		}else{
			if(name.length()>30)
			{
				name=a.substring(0,27)+"...";
		   		}
			}
		return name;
	}
}
