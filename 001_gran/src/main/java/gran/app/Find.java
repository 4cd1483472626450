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

/**
 * Loads model objects by key, each in a short-lived session that is closed before the object is
 * returned.
 */
public class Find
{
	private static Logger log = new Logger( "gran.app.Find" );
	
	/**
	 * Cached entity classes, filled lazily on first use; an unsynchronised race only repeats the
	 * same lookup.
	 */
	static Class workflowClass;
	static Class categoryClass;
	static Class filterClass;
	static Class taskClass;
	static Class prstatusClass;
	static Class userClass;
	static Class reportClass;
	static Class rtypeClass;
	
	public static Workflow findWorkflowByPrimaryKey( String key ) throws ObjectNotFoundException
	{
		log.debug( "findWorkflowByPrimaryKey called" );
		
		try
		{
			Session session = Config.getInstance().getSessionFactory().openSession();
			
			try
			{
				if ( workflowClass == null )
				{
					// The array descriptor names the element class, and loadClass with false
					// returns its component type, gran.model.Workflow.
					workflowClass = loadClass( "[Lgran.model.Workflow;", false );
				}
				
				Workflow obj = (Workflow) session.load( workflowClass, key );
				
				// Getters are called while the session is open so these properties can be read
				// after close; reading anything not touched here may fail.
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
			// Every failure, including a missing session factory or an unknown class, is reported
			// as ObjectNotFoundException with the type name and key.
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
				if ( categoryClass == null )
				{
					categoryClass = loadClass( "[Lgran.model.Category;", false );
				}
				
				Category obj = (Category) session.load( categoryClass, key );
				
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
				if ( filterClass == null )
				{
					filterClass = loadClass( "[Lgran.model.Filter;", false );
				}
				
				Filter obj = (Filter) session.load( filterClass, key );
	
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

	/**
	 * Unlike the other finders this one logs nothing on entry.
	 */
	public static Task findTaskByPrimaryKey( String key ) throws ObjectNotFoundException
	{
		try
		{
			Session session = Config.getInstance().getSessionFactory().openSession();
			
			try
			{
				if ( taskClass == null )
				{
					taskClass = loadClass( "[Lgran.model.Task;", false );
				}
				
				Task obj = (Task) session.load( taskClass, key );
				
				// Every association of the task is touched so callers can follow them after the
				// session closes.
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
				if ( prstatusClass == null )
				{
					prstatusClass = loadClass( "[Lgran.model.Prstatus;", false );
				}
				
				Prstatus obj = (Prstatus) session.load( prstatusClass, key );
	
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
				if ( userClass == null )
				{
					userClass = loadClass( "[Lgran.model.User;", false );
				}
				
				User obj = (User) session.load( userClass, key );
	
				obj.getName();
				obj.getEmail();
				obj.getTimezone();
				obj.getLocale();
				// Associations that may be null are checked first, so a user with no status or
				// manager still loads.
				if ( obj.getPrstatus() != null ) obj.getPrstatus().getName();
				// Only the manager's id is touched, so the manager's other properties may not be
				// readable after close.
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
				if ( reportClass == null )
				{
					reportClass = loadClass( "[Lgran.model.Report;", false );
				}
				
				Report obj = (Report) session.load( reportClass, key );
	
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
		// The log text names the report finder although this method loads Rtype.
		log.debug( "findReportByPrimaryKey called" );
		
		try
		{
			Session session = Config.getInstance().getSessionFactory().openSession();
			
			try
			{
				if ( rtypeClass == null )
				{
					rtypeClass = loadClass( "[Lgran.model.Rtype;", false );
				}
				
				Rtype obj = (Rtype) session.load( rtypeClass, key );
	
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
	
	// Resolves a class by name; with component false the name denotes an array and its element type is returned.
	static Class loadClass( String name, boolean component )
	{
		try
		{
			Class result = null;
			
			result = Class.forName( name );
			
			// For "[Lgran.model.X;" this turns the array class into gran.model.X; with component
			// true the named class itself is returned.
			if ( ! component ) result = result.getComponentType();
			
			return result;
		}
		catch( ClassNotFoundException e )
		{
			// A missing class is raised as an Error, not an exception, so only the finders' broad
			// catch blocks turn it into ObjectNotFoundException.
			throw new NoClassDefFoundError( e.getMessage() );
		}
	}
}
