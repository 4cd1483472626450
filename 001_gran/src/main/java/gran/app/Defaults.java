/*
 * Returns the default Priority for a workflow and the default Resolution for a message status,
 * each looked up in its own short-lived Hibernate session. Both methods run one query, return the
 * first match or null when none exists, and always close the session in a finally block. Any
 * failure, including a null argument or a session that cannot be opened, reaches the caller as
 * GranException.
 */
package gran.app;

import cirrus.hibernate.Hibernate;
import cirrus.hibernate.Session;

import gran.exception.GranException;
import gran.model.Priority;
import gran.model.Resolution;
import gran.model.Workflow;
import gran.tools.Logger;

import java.util.Collection;

public class Defaults
{
	private static Logger log = new Logger( "gran.app.Defaults" );
	
	public static Priority getPriority( Workflow workflow ) throws GranException
	{
		log.debug( "Defaults.getPriority called" );
		
		try
		{
			Session 	session	= Config.getInstance().getSessionFactory().openSession();
			
			try
			{
				// The workflow id is bound as a string parameter, so a null workflow throws inside
				// this try and comes back as GranException. The query sets no order, so if several
				// priorities are flagged def=1, the database decides which one comes first.
				Collection	coll 	= session.find( "from p in class gran.model.Priority where p.workflow=? and p.def=1", workflow.getId(), Hibernate.STRING );
				
				// Both a null result and an empty result count as "no default", and the caller
				// gets null rather than an exception.
				if ( coll == null || coll.isEmpty() ){
					return null;
				}
				else
				{
					Priority result=(Priority) coll.iterator().next();
					result.getId(); // initialize in session	
					
					return result;
				}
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
			throw new GranException( e );
		}
	}
	
	public static Resolution getResolution( String mstatus ) throws GranException
	{
		log.debug( "Defaults.getResolution called" );
		
		try
		{
			Session 	session	= Config.getInstance().getSessionFactory().openSession();
			
			try
			{
				// The lookup matches on the status string alone, so one default resolution is
				// chosen per message status.
				Collection	coll 	= session.find( "from res in class gran.model.Resolution where res.mstatus=? and res.isdefault=1", mstatus, Hibernate.STRING );
				
				if ( coll == null || coll.isEmpty() ){
					return null;
				}
				else
				{
					Resolution result=(Resolution) coll.iterator().next();
					result.getId(); // initialize in session	
					
					return result;
				}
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
			throw new GranException( e );
		}
	}

}
