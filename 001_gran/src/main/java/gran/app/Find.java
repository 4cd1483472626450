/*
 * Loads single persistent objects by their string primary key, one fresh Hibernate session per
 * call, taken from the Config singleton. After load, each method calls the getters for the fields
 * and associations its callers need while the session is still open, so those values can be read
 * after the finally block closes the session. Every method follows the same load, touch, close
 * sequence, and each turns any failure into ObjectNotFoundException carrying the entity name and
 * the key.
 */
package gran.app;

import cirrus.hibernate.Session;

import gran.exception.GranException;
import gran.exception.ObjectNotFoundException;
import gran.model.Category;
import gran.model.Filter;
import gran.model.Prstatus;
import gran.model.Report;
import gran.model.Rtype;
import gran.model.Task;
import gran.model.User;
import gran.model.Workflow;
import gran.tools.Logger;

public class Find
{
	private static Logger log = new Logger( "gran.app.Find" );
	
	public static Workflow findWorkflowByPrimaryKey( String key ) throws ObjectNotFoundException
	{
		log.debug( "findWorkflowByPrimaryKey called" );
		
		try
		{
			Session session = Config.getInstance().getSessionFactory().openSession();
			
			try
			{
				// The cast relies on Hibernate returning an instance of the requested class; the
				// getter calls that follow read its state before the session closes.
				Workflow obj = (Workflow) session.load( Workflow.class, key );
				
				obj.getName();
				obj.getTask();
				
				return obj;
			}
			catch( Exception e )
			{
				throw new GranException( e );
			}
			finally
			{
				session.close();
			}
		}
		catch( Exception e )
		{
			// The same exception is thrown whether the row is missing, the query failed or no
			// session could be opened, so a caller cannot tell a bad key from a database problem.
			throw new ObjectNotFoundException( e, "Workflow", key );
		}
	}
	
	public static Category findCategoryByPrimaryKey( String key ) throws ObjectNotFoundException
	{
		log.debug( "findCategoryByPrimaryKey called" );
		
		try
		{
			Session session = Config.getInstance().getSessionFactory().openSession();
			
			try
			{
				Category obj = (Category) session.load( Category.class, key );
				
				obj.getName();
				
				return obj;
			}
			catch( Exception e )
			{
				throw new GranException( e );
			}
			finally
			{
				session.close();
			}
		}
		catch( Exception e )
		{
			throw new ObjectNotFoundException( e, "Category", key );
		}
	}

	public static Filter findFilterByPrimaryKey( String key ) throws ObjectNotFoundException
	{
		log.debug( "findFilterByPrimaryKey called" );
		
		try
		{
			Session session = Config.getInstance().getSessionFactory().openSession();
			
			try
			{
				Filter obj = (Filter) session.load( Filter.class, key );
	
				obj.getName();
				obj.getOwner();
				obj.getPriv();
				
				return obj;
			}
			catch( Exception e )
			{
				throw new GranException( e );
			}
			finally
			{
				session.close();
			}
		}
		catch( Exception e )
		{
			throw new ObjectNotFoundException( e, "Filter", key );
		}
	}

	public static Task findTaskByPrimaryKey( String key ) throws ObjectNotFoundException
	{
		try
		{
			Session session = Config.getInstance().getSessionFactory().openSession();
			
			try
			{
				Task obj = (Task) session.load( Task.class, key );
				
				// A task pulls in seven associations here. A getter added later to Task must also
				// be touched here if callers read it after this method returns.
				obj.getCategory();
				obj.getHandler();
				obj.getParent();
				obj.getPriority();
				obj.getResolution();
				obj.getStatus();
				obj.getSubmitter();
				
				return obj;
			}
			catch( Exception e )
			{
				throw new GranException( e );
			}
			finally
			{
				session.close();
			}
		}
		catch( Exception e )
		{
			throw new ObjectNotFoundException( e, "Task", key );
		}
	}
	
	public static Prstatus findPrstatusByPrimaryKey( String key ) throws ObjectNotFoundException
	{
		log.debug( "findPrstatusByPrimaryKey called" );
		
		try
		{
			Session session = Config.getInstance().getSessionFactory().openSession();
			
			try
			{
				Prstatus obj = (Prstatus) session.load( Prstatus.class, key );
	
				obj.getName();
				obj.getUser();
				
				return obj;
			}
			catch( Exception e )
			{
				throw new GranException( e );
			}
			finally
			{
				session.close();
			}
		}
		catch( Exception e )
		{
			throw new ObjectNotFoundException( e, "Prstatus", key );
		}
	}
	
	public static User findUserByPrimaryKey( String key ) throws ObjectNotFoundException
	{
		log.debug( "findUserByPrimaryKey called" );
		
		try
		{
			Session session = Config.getInstance().getSessionFactory().openSession();
			
			try
			{
				User obj = (User) session.load( User.class, key );
	
				obj.getName();
				obj.getEmail();
				obj.getTimezone();
				obj.getLocale();
				// Prstatus and manager may be absent, so each is navigated only when non-null. The
				// status loads its name, but the manager is reached only as far as its id.
				if ( obj.getPrstatus() != null ) obj.getPrstatus().getName();
				if ( obj.getManager() != null ) obj.getManager().getId();
				
				return obj;
			}
			catch( Exception e )
			{
				throw new GranException( e );
			}
			finally
			{
				session.close();
			}
		}
		catch( Exception e )
		{
			throw new ObjectNotFoundException( e, "User", key );
		}
	}
	
	public static Report findReportByPrimaryKey( String key ) throws ObjectNotFoundException
	{
		log.debug( "findReportByPrimaryKey called" );
		
		try
		{
			Session session = Config.getInstance().getSessionFactory().openSession();
			
			try
			{
				// Besides its own name, a report touches its task, filter, owner and report type,
				// so pages can show these without a live session.
				Report obj = (Report) session.load( Report.class, key );
	
				obj.getName();
				obj.getTask();
				obj.getFilter();
				obj.getOwner();
				obj.getPriv();
				obj.getRtype();
				obj.getRtype();
				
				return obj;
			}
			catch( Exception e )
			{
				throw new GranException( e );
			}
			finally
			{
				session.close();
			}
		}
		catch( Exception e )
		{
			throw new ObjectNotFoundException( e, "Report", key );
		}
	}
	
	public static Rtype findRtypeByPrimaryKey( String key ) throws ObjectNotFoundException
	{
		log.debug( "findReportByPrimaryKey called" );
		
		try
		{
			Session session = Config.getInstance().getSessionFactory().openSession();
			
			try
			{
				// For a report type, only plain fields are read: name, description and file.
				Rtype obj = (Rtype) session.load( Rtype.class, key );
	
				obj.getName();
				obj.getDescription();
				obj.getFile();
				
				return obj;
			}
			catch( Exception e )
			{
				throw new GranException( e );
			}
			finally
			{
				session.close();
			}
		}
		catch( Exception e )
		{
			throw new ObjectNotFoundException( e, "Rtype", key );
		}
	}
}
