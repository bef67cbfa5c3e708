/*
 * Looks up directory entries over a shared JNDI LDAP connection. It authenticates users by finding
 * their DN and binding with their password, resolves user and application profile names and DNs,
 * lists device names or descriptions, and collects key pad mappings. Every search on ctx uses the
 * same retry pattern: a CommunicationException triggers makeConnection, with Sleep from the second
 * retry on, until MAX_TRIES reconnects are spent; after that OperationError -1101 is thrown. Names
 * returned by the server are passed through processName, and URL-form names through isLDAPURL and
 * convertToBindDN, before they are used. The static trace starts out null and every traced method
 * calls it, so it and config must be assigned before any call.
 */
package DirUser;

import com.sun.jndi.ldap.ctl.PagedResultsResponseControl;
import java.net.URLDecoder;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.naming.AuthenticationException;
import javax.naming.CommunicationException;
import javax.naming.Context;
import javax.naming.NamingEnumeration;
import javax.naming.NamingException;
import javax.naming.directory.Attribute;
import javax.naming.directory.Attributes;
import javax.naming.directory.DirContext;
import javax.naming.directory.InitialDirContext;
import javax.naming.directory.SearchControls;
import javax.naming.directory.SearchResult;
import javax.naming.ldap.Control;

/**
 * Each instance holds its own connection state (config, ctx and the filter pieces), while the
 * static helpers processName, isLDAPURL, convertToBindDN and parseControls touch none of it.
 */
public class DirUser_2 implements ARTInterface, ManagerAssistantDirectoryInterface
{

	// trace variable
	public static TraceModuleImpl trace = null;

	// CONSTANTS
	private static int MAX_TRIES = 3; // Number of tries to recover a broken LDAP
										// connection

	private DirConfigInfo config;
	/**
	 * Directory context shared by every search in this class; the retry loops call makeConnection
	 * to re-establish it after a CommunicationException.
	 */
	private DirContext ctx = null;
	/**
	 * Fragment that validateUser ANDs with the user ID clause, so it must itself be a complete
	 * parenthesised filter.
	 */
	private String baseFilter;
	/**
	 * Attribute holding the login ID; validateUser and getApplicationProfileDN match the escaped
	 * user name against it.
	 */
	private String uidAttrName;

	/**
	 * When true, getAllKeyMappings searches through searchInternalExact instead of calling
	 * ctx.search directly.
	 */
	private boolean pageControlSupported = false;

	/**
	 * Delegates unchanged to updateUser and returns its result.
	 */
	public int updateUserNew(String dirUserID, String dirPassword, Hashtable props) throws java.lang.Exception
	{
		return updateUser (dirUserID, dirPassword, props);
	}

	public boolean userMidNameEnabled()
	{
		return this.config.userMidNameEnabled();
	}

	public boolean userModEnabled()
	{
		return this.config.userModEnabled();
	}

    /**
     * Authenticates in two phases: a search on the shared ctx finds the user's DN, then a new
     * context is opened with that DN and the given password. True means that bind succeeded; false
     * means the input was blank, no entry matched, or the server rejected the credentials.
     */
    public boolean validateUser(String dirUserID, String dirPassword) throws OperationError
	{
		trace.infoTraceEnter("validateUser");
		boolean ret;

		DirContext ds = null;
		String[] returningAttrs = null;
		NamingEnumeration enum1 = null;
		String dnStr = new String();

        try
		{
			// Verify we were given a userID and password
            if ((dirUserID == null) || (dirUserID.trim().equals("")) || (dirPassword == null) ||
					(dirPassword.trim().equals("")))
			{
				// Blank input is rejected before any server call, because a simple bind with an
				// empty password is an unauthenticated bind that LDAP servers commonly accept
				// without checking a password.
				return false;
			}
			else
			{

				// First look up the DN of the user, then bind to the
				// directory with that DN and the user entered password

				// Create a set of search controls that are going to
				// specify the scope of teh search and which attributes
				// are going to be returned for a match
				SearchControls controls = new SearchControls();

                // Only the DN is needed from the search, so no other attribute of the entry is
                // requested.
                returningAttrs = new String[]{ "distinguishedName" };
				controls.setReturningAttributes(returningAttrs);

                String xfilter = "(&" + this.baseFilter;

                // Example: with baseFilter (objectclass=person), uidAttrName uid and ID bob this
                // gives (&(objectclass=person)(uid=bob)), where the ID first goes through
                // escapeFilter.
                String afFilter = xfilter + "(" + uidAttrName + "=" + escapeFilter(dirUserID) + "))";

                // Search across the whole tree (SUBTREE_SCOPE)
				controls.setSearchScope(SearchControls.SUBTREE_SCOPE);

				// Retry trace with MAX_TRIES 3: attempts at tries 0, 1 and 2 fail and each
				// reconnects, with Sleep only before the second and third reconnect. The fourth
				// attempt, at tries 3, fails without reconnecting, tries becomes 4, the loop ends
				// and the check below throws -1101. Any success ends the loop at once.
				boolean searched = false;
				int tries = 0;

				// Search the LDAP directory for the userID value we were given
				// keep trying until MAX_TRIES retries have been made
				while ((searched == false) && (tries <= MAX_TRIES))
				{
					try
					{
                        enum1 = ctx.search(config.getUserBase(), afFilter, controls);

                        // Successed completed the search
						searched = true;
					}
					catch (CommunicationException cce)
					{
						// there was a communication error, probably because we
						// have
						// not tried to connect in too long a time. Try to
						// reconnect
						if (tries < MAX_TRIES)
						{
							if (tries > 0)
								Sleep();
							makeConnection();
						}
						tries++;

					}
				}

				// exceeded the max number of tries
				if (tries > MAX_TRIES)
				{
					String errmsg = "Could not connect to LDAP Server\n";
					trace.errorTrace(errmsg);
					OperationError Oe = new OperationError(-1101, "Error: Cannot Connect to LDAP directory. "
							+ "Exceeded the max# of tries");
					Oe.fillInStackTrace();
					throw Oe;
				}
				SearchResult sr;
				// loop over the entries returned

				while ((enum1 != null) && (enum1.hasMore()))
				{
					// When several entries match, each one overwrites dnStr, so the DN of the last
					// entry is the one used for the bind.
					sr = (SearchResult) enum1.next();
					if (sr == null)
						break;
					// retrieve entry
					sr.getAttributes();
					// A relative name is relative to the search base, so the user base is
					// appended: cn=Bob under ou=People,o=X becomes cn=Bob, ou=People,o=X.
					if (sr.isRelative() == true)
					{
						dnStr = sr.getName();
						dnStr = processName(dnStr) + ", " + config.getUserBase();
						trace.infoTrace("DN (relative) " + dnStr);
					}
					else
					{
						dnStr = processName(sr.getName());

						// the dn may come back as an ldap:// URL string;
						// parse it to get the bind DN
						if (isLDAPURL(dnStr))
						{

							trace.infoTrace("URL DN returned  " + dnStr);
							// decode URL
							dnStr = URLDecoder.decode(dnStr);

							dnStr = convertToBindDN(dnStr);
							// A null or empty result aborts with -2010 instead of attempting a
							// bind with no DN.
							if (null == dnStr || dnStr.length() == 0)
							{
								String msg = "Failed to parse dn \n";
								throw (new OperationError(-2010, msg));
							}

							trace.infoTrace("Bind DN  " + dnStr);
						}

						trace.infoTrace("DN (absolute) " + dnStr);
					}

				}

				// if exit the for statement with a NULL dnStr then we
				// were not able to find a value for the dnStr
				if ((null == enum1) || (dnStr.equals("")))
				{
					// A missing enumeration or an empty dnStr means no user entry was found; the
					// enumeration is closed before returning false.
					if (null != enum1)
						enum1.close();
					return (false);
				}
				else
				{

					// we found a value for the dnStr, now we need to bind the
					// context on it
					enum1.close();
					// Create a set of properties (environment) to control the
					// connection
					Hashtable env = new Hashtable(5, 0.75f);
					// We are going to use the Sun JNDI LDAP service provider
					env.put(Context.INITIAL_CONTEXT_FACTORY, "com.sun.jndi.ldap.LdapCtxFactory");
					// Specify the directory URL we want to work with
					env.put(Context.PROVIDER_URL, DirConfigInfo.ldapURL);
					// Simple authentication
					env.put(Context.SECURITY_AUTHENTICATION, "simple");
					// The user distinguished name
					env.put(Context.SECURITY_PRINCIPAL, dnStr);

					// The password for the connection
					env.put(Context.SECURITY_CREDENTIALS, dirPassword);
					// Tell the directory to follow any referrals it sends back
					env.put(Context.REFERRAL, "follow");

					if (DirConfigInfo.bUseSSL)
					{
						// SSL protocol will be used to access the directory
						env.put(Context.SECURITY_PROTOCOL, "ssl");
					}

					// Creating the InitialDirContext performs the simple bind with the user's DN
					// and password, and a rejected password surfaces as the
					// AuthenticationException caught below. The context is closed at once because
					// only the outcome of the bind matters.
					ds = new InitialDirContext(env);

					// close this context
					ds.close();
				}

				ret = true;

			} // end else for initial checks

		}
		catch (AuthenticationException ae)
		{
			// the bind with the user's DN and password was rejected,
			// so the authentication attempt failed
			return false;
		}
		catch (Exception e)
		{
			// Any other failure, including a NamingException from the search or the bind, is
			// traced and rethrown as OperationError 1000 carrying the original message.
			trace.exceptionTrace(e);
			throw new OperationError(1000, e.getMessage());
		}
		trace.infoTraceExit("validateUser");
		return (ret);
    }//validateUser

	/**
	 * Resolves an application profile name using the -CCNProfile suffix. Any exception that
	 * escapes, including one from creating the instance, is traced and yields the empty string.
	 */
	protected static String getAppProfile( String pAttrStr, String fullName )
	{
		String attrStr = "";

		try
		{
			attrStr = new DirUser_2().verifyProfile( pAttrStr, "-CCNProfile", fullName);
		}
		catch(Exception ex)
		{
			ex.printStackTrace();
			trace.exceptionTrace(ex);
			trace.infoTraceError("getAppProfile");
		}
		return attrStr;
	}

	/**
	 * Works like getAppProfile but uses the -profile suffix.
	 */
	protected static String getUserProfile( String pAttrStr, String fullName )
	{
		String attrStr = "";
		try
		{
			attrStr = (new DirUser_2()).verifyProfile( pAttrStr, "-profile", fullName);
		}
		catch(Exception ex)
		{
			ex.printStackTrace();
			trace.exceptionTrace(ex);
			trace.infoTraceError("getUserProfile");
		}
		return attrStr;
	}


	/**
	 * Builds a candidate cn from prefix, suffix and full name, so sales, -profile and u1 give
	 * sales-profileu1, and searches one level below the profile base for it. If nothing matches,
	 * the generic sales-profile is returned instead. If the search throws, the user-specific
	 * candidate is returned unchanged.
	 */
	private String verifyProfile( String pAttrStr, String _attr, String fullName)
	{
		SearchControls ctls = null;
		NamingEnumeration result = null;
		String templUserStr = "";
		ctls = new SearchControls();
		templUserStr = pAttrStr + _attr+fullName;
		ctls.setSearchScope(SearchControls.ONELEVEL_SCOPE);
		// The profile base sits below the configured base and is then adapted to the connected
		// directory's DN form by CommonUtil.reFormatDN.
		String profileBase = "ou=profiles,ou=CCN,"+DirConfigInfo.ciscoBase;
		try
		{
			 // Bring the profile base into the DN format of this directory
			 profileBase = CommonUtil.reFormatDN(profileBase,ctx);
			 
			 // make the LDAP api call with that filter
			result = ctx.search( profileBase,
								 "(cn=" + escapeFilter(templUserStr) + ")",
								 ctls);
			// if there is no user specific profile fall back to the
			// generic profile name

			if ( null == result || !result.hasMore() )
				templUserStr = pAttrStr + _attr;

		}
		catch(Exception ex)
		{
			ex.printStackTrace();
			trace.exceptionTrace(ex);
			trace.infoTraceError("verifyProfile");
		}
		return templUserStr;
    }

    /*
	* This function is responsible to do some adjustments to the name values
	* extracted from read operations, e.g Enumeration of Attributes
	*/

   protected static	String processName( String pStr)
   {

	   if(pStr== null || pStr.trim().equals(""))
		   return pStr;

	   // A name wrapped in double quotes loses the quotes, and each backslash-backslash-quote
	   // inside becomes backslash-quote; no further processing is applied to it.
	   if( pStr.startsWith("\"")&&
		   pStr.endsWith("\""))
	   {
		   pStr = pStr.substring(1,pStr.length() -1 );
		   pStr = replaceString(pStr,"\\\\\"","\\\"");

		   return pStr;
	   }

	   // remove redundant backslash
	   pStr = replaceString(pStr,"\\\\\"","\\\"");

	   int len = pStr.length();

	   int k = 0;
	   // Collapses backslash runs. For example a, three backslashes, b becomes a, two backslashes,
	   // b; four backslashes become two; and three at the very end become two. The search resumes
	   // at k+2 so that the two backslashes just written are skipped.
	   k = pStr.indexOf("\\\\\\",0);

	   while(k!= -1)
	   {
		   // k+3 >= len means the triple is the end of the string, so there is nothing after it to
		   // keep.
		   if((k+3) >= len)
		   {
			   pStr = pStr.substring(0,k) + "\\\\";
			   k = -1;
		   }
		   else
			if(pStr.charAt(k+3) != '\\')
			{
			   pStr = pStr.substring(0,k) + "\\\\" + pStr.substring(k + 3,len);
			   k = pStr.indexOf("\\\\\\",k+2);
			}
			else
			{
			   pStr = pStr.substring(0,k) + "\\\\" + pStr.substring(k + 4,len);
			   k = pStr.indexOf("\\\\\\",k + 2);
			}
		   // len is refreshed because every replacement shortens the string.
		   len = pStr.length();
	   }

	   return pStr;
   }

	/**
	 * Finds devices under DirConfigInfo.deviceBase whose description attribute equals the given
	 * value and returns the first description value of each match, in the order the server returns
	 * them. Any failure is wrapped as OperationError -1900.
	 */
	Vector getDeviceDescByFilter(String filter) throws Exception
	{
		 trace.infoTraceEnter("getDeviceNamesByFilter");
		 NamingEnumeration results = null;
		 String returningAttrs[] = null;
		 String finalFilter = null;

		 SearchControls controls = new SearchControls();
		 returningAttrs = new String[1];
		 returningAttrs[0] = "cn";
		 Vector vecNames= new Vector();

		// set up filter for the search
		finalFilter = "(&(objectclass=" + "ciscoCCNocDevice" + ")(" + "ciscoCCNatDescription" + "="
					+ escapeFilter(filter) + "))";


		try
		{
			controls.setSearchScope(SearchControls.SUBTREE_SCOPE);

			// Same four-attempt retry pattern as in validateUser.
			boolean searched = false;
			int tries = 0;

			// // Search the LDAP directory
			// keep trying until MAX_TRIES retries have been made
			while ((searched == false) && (tries <= MAX_TRIES))
			{
				try
				{

					results = ctx.search(DirConfigInfo.deviceBase, finalFilter, controls);
					searched = true;
				}
				catch (CommunicationException cce)
				{
					// there was a communication error, probably because we have
					// not tried to connect in too long a time. Try to reconnect
					if (tries < MAX_TRIES)
					{
						if (tries > 0)
							Sleep();
						makeConnection();
					}
					tries++;
				}

			} // while searched
			// exceeded the max number of tries
			if (tries > MAX_TRIES)
			{
				String errmsg = "Could not connect to LDAP Server\n";
				trace.errorTrace(errmsg);
				OperationError Oe = new OperationError(-1101, "Error: Cannot Conenct to LDAP directory. "
						+ "Exceeded the max# of tries");
				Oe.fillInStackTrace();
				throw Oe;

			}

			// process devices
			while ((null != results) && (results.hasMore()))
			{

				SearchResult result = (SearchResult) results.next();

				Attributes attrs = result.getAttributes();
				Attribute attr = attrs.get("ciscoCCNatDescription");
				// Only the first value of each entry's description is taken, and equal values from
				// different entries are all kept.
				vecNames.addElement(attr.get());

			}

			results.close(); // close naming enumeration

		} // try
		catch (Exception ex)
		{
			ex.printStackTrace();
			trace.errorTrace("DeviceBase = " + DirConfigInfo.deviceBase + " filter= " + finalFilter);
			trace.exceptionTrace(ex);
			trace.infoTraceExit("getDeviceDescByFilter");
			OperationError Oe = new OperationError(-1900, "Error in getting device description: " + ex.getMessage());
			Oe.fillInStackTrace();
			throw Oe;
		}

		trace.infoTraceExit("getDeviceNamesByFilter");
		return vecNames;
	} // getDeviceDescByFilter

	/**
	 * Runs the same search as getDeviceDescByFilter but matches on and returns cn; here the
	 * original exception is rethrown instead of being wrapped.
	 */
	Vector getDeviceNamesByFilter(String filter) throws Exception
	{
		 trace.infoTraceEnter("getDeviceNamesByFilter");
		 NamingEnumeration results = null;
		 String returningAttrs[] = null;
		 String finalFilter = null;

		 SearchControls controls = new SearchControls();
		 returningAttrs = new String[1];
		 returningAttrs[0] = "cn";
		 Vector vecNames= new Vector();

		// set up filter for the search
		finalFilter = "(&(objectclass=" + "ciscoCCNocDevice" + ")(" + "cn" + "="
					+ escapeFilter(filter) + "))";


		try
		{
			controls.setSearchScope(SearchControls.SUBTREE_SCOPE);

			boolean searched = false;
			int tries = 0;

			// // Search the LDAP directory
			// keep trying until MAX_TRIES retries have been made
			while ((searched == false) && (tries <= MAX_TRIES))
			{
				try
				{

					results = ctx.search(DirConfigInfo.deviceBase, finalFilter, controls);
					searched = true;
				}
				catch (CommunicationException cce)
				{
					// there was a communication error, probably because we have
					// not tried to connect in too long a time. Try to reconnect
					if (tries < MAX_TRIES)
					{
						if (tries > 0)
							Sleep();
						makeConnection();
					}
					tries++;
				}

			} // while searched
			// exceeded the max number of tries
			if (tries > MAX_TRIES)
			{
				String errmsg = "Could not connect to LDAP Server\n";
				trace.errorTrace(errmsg);
				OperationError Oe = new OperationError(-1101, "Error: Cannot Conenct to LDAP directory. "
						+ "Exceeded the max# of tries");
				Oe.fillInStackTrace();
				throw Oe;

			}

			// process devices
			while ((null != results) && (results.hasMore()))
			{

				SearchResult result = (SearchResult) results.next();

				Attributes attrs = result.getAttributes();
				Attribute attr = attrs.get("cn");
				// Each match contributes the first value of its cn.
				vecNames.addElement(attr.get());

			}

			results.close(); // close naming enumeration

		} // try
		catch (Exception ex)
		{
			System.err.println("Could\tnot\tcreate DirUser object .");
			ex.printStackTrace();
			trace.errorTrace("DeviceBase = " + DirConfigInfo.deviceBase + " filter= " + finalFilter);
			trace.exceptionTrace(ex);
			trace.infoTraceExit("getDeviceNamesByFilter");
			throw ex;
		}

		trace.infoTraceExit("getDeviceNamesByFilter");
		return vecNames;
	} // getDeviceNamesByFilter

	// Check if the dn is a URL
	// return true if yes, false otherwise
	static boolean isLDAPURL(String dn)
	{

		if (null == dn || dn.length() == 0)
			return false;

		if (dn.toLowerCase().indexOf("ldap://") >= 0)
			return true;
		return false;

	}

	// Extract the bind DN from the URL string
	static String convertToBindDN(String url)
	{

		if (null == url || url.length() == 0)
			return null;

		String dnStr = new String("ldap://");
		String bindStr = new String("");
		int start = url.indexOf("ldap://");

		int offset = url.indexOf("/", start + dnStr.length());

		bindStr = url.substring(offset + 1);
		if (bindStr.endsWith("\""))
			bindStr = bindStr.substring(0, bindStr.length() - 1);

		return bindStr;

	}

    /**
     * Scans the response controls for a paged-results response, prints its reported result size (0
     * is shown as unknown), and returns its cookie; when several are present the last cookie wins.
     * An empty array rather than null is returned when there is no cookie, which under the
     * paged-results convention marks the last page.
     */
    static byte[] parseControls(Control[] controls) throws NamingException
    {

	    byte[] cookie = null;

	    if (controls != null)
	    {
		    for (int i = 0; i < controls.length; i++)
		    {
			    if (controls[i] instanceof PagedResultsResponseControl)
			    {
				    PagedResultsResponseControl prrc =
					    (PagedResultsResponseControl)controls[i];
				    int total = prrc.getResultSize();

				    if (total != 0)
				    {
					    System.out.println("***************** END-OF-PAGE " + "(result size: " +
							    total + ") *****************\n");
				    }
				    else
				    {
					    System.out.println("***************** END-OF-PAGE " + "(result size: " +
								"unknown) ***************\n");
				    }
				    cookie = prrc.getCookie();
			    }
		    }
	    }
	    // Handle null cookie.
	    return (cookie == null) ? new byte[0] : cookie;

    }


   // This method will give new devices added
   private Vector getAddedDevices (Vector inputDev, Vector oldDev)
   {
	   // Returns the entries of inputDev that oldDev does not contain, compared with equals and
	   // kept in input order. An entry repeated in inputDev is added each time it appears, and
	   // both vectors must hold Strings.
	   Vector addedDev = new Vector();

	   String device = new String();

	   Enumeration iEnum = inputDev.elements();
	   if (null != iEnum)
	   {
		   while (iEnum.hasMoreElements())
		   {
			   device = (String) iEnum.nextElement();
			   if (!oldDev.contains(device))
			   {
				   addedDev.addElement(device);
			   }
		   }

		   return addedDev; // return added devices

	   }

	   // Nothing added
       return addedDev;

   }// end of getAddedDevices

    // get the key pad mappings of all application profiles
    // other than the given one
	private String [] getAllKeyMappings(String userProfile) throws Exception
	{
		// Collects one key pad mapping string from every application profile under
		// DirConfigInfo.profileBase except userProfile; any failure is wrapped as OperationError
		// -1800.
		trace.infoTraceEnter("getAllKeyMappings");
	   String filter = null;
	   String tmpFilter = "";
	   NamingEnumeration results = null;

	   String returningAttrs[] = null;

	   String newFilter = null;

	   int count = 0;

	   Vector vecKey = new Vector();

	   String	  keyEntries [];



        try
		{
			filter = "(&(objectclass=" + "ciscoCCNocAppProfile" + ")";
			newFilter = filter + "(!(cn=" + escapeFilter(userProfile) + "))";

            // The result has the form (&(objectclass=app profile class)(!(cn=userProfile))(mapping
            // attribute=*)), so for profile P it selects every other profile that has a mapping.
            filter = newFilter + "(" + "ciscoCCNatAAKeyPadMapping" + "=*))";

			SearchControls controls = new SearchControls();

			// set up scope and returning values
			returningAttrs = new String[1];
			returningAttrs[0] = "ciscoCCNatAAKeyPadMapping";
			controls.setReturningAttributes(returningAttrs);
			// tmpFilter keeps the filter so the catch block can trace it.
			tmpFilter = filter;

			controls.setSearchScope(SearchControls.SUBTREE_SCOPE);

			boolean searched = false;
			int tries = 0;

			// // Search the LDAP directory
			// keep trying until MAX_TRIES retries have been made
			while ((searched == false) && (tries <= MAX_TRIES))
			{
				try
				{
                    // use the paged search when the server supports it
                    if (!pageControlSupported)
					{
                        results = ctx.search(DirConfigInfo.profileBase, filter, controls);
                    }
                    else
                    {
                        results = searchInternalExact(DirConfigInfo.profileBase, filter, controls);
                    }//if pagecontrol supported

					searched = true;
				}
				catch (CommunicationException cce)
				{
					// there was a communication error, probably because we have
					// not tried to connect in too long a time. Try to reconnect
					if (tries < MAX_TRIES)
					{
						if (tries > 0)
							Sleep();
						makeConnection();
					}
					tries++;
				}

			} // while searched
			// exceeded the max number of tries
			if (tries > MAX_TRIES)
			{
				String errmsg = "Could not connect to LDAP Server\n";
				trace.errorTrace(errmsg);
				OperationError Oe = new OperationError(-1101, "Error: Cannot Conenct to LDAP directory. "
						+ "Exceeded the max# of tries");
				Oe.fillInStackTrace();
				throw Oe;

			}

			while ( (null != results) && (results.hasMore()))
			{
				SearchResult result = (SearchResult) results.next();
				Attributes attrs = result.getAttributes();
				Attribute attr;

				attr = attrs.get("ciscoCCNatAAKeyPadMapping");

				
                // Only the first value of each entry's mapping is kept, and count follows the
                // vector size so keyEntries is sized exactly.
                vecKey.addElement((String) attr.get());
				count++;

			}

			// keep all key pad mappings
			keyEntries = new String [count];
			vecKey.copyInto(keyEntries);
			results.close(); // close naming enumeration

		}
		catch (Exception ex)
		{
			ex.printStackTrace();
			trace.errorTrace("profileBase= " + DirConfigInfo.profileBase + " filter= " + tmpFilter);
			trace.exceptionTrace(ex);
			trace.infoTraceExit("getAllKeyMappings");
			OperationError Oe =
				new OperationError(-1800, "Error getting key pad mappings :" + ex.getMessage() + "\n");
			Oe.fillInStackTrace();
			throw Oe;

		}
		trace.infoTraceExit("getAllKeyMappings");

		return keyEntries;
	}

	
   // getApplicationProfileDN()
	private String getApplicationProfileDN(String userName) throws Exception
	{
		// local data
		String applicationProfileString = null;
		// Two-step lookup: first the user's profile DN string is read from the user entry, then
		// that profile entry is read and its first application profile value containing
		// -ccnprofile is returned through escapeJNDI. Returns the empty string when the user or
		// the profile entry is not found.
		Attribute userProfileAttr;
		Attribute userProfileAttrOld;
		NamingEnumeration result = null;
		Attributes userAttrs = null;
		SearchControls ctls = null;

	   trace.infoTraceEnter("getApplicationProfileDN ");
	   try
		{
			// Create the search controls
			ctls = new SearchControls();

			String attrs[] = { "ciscoatUserProfileString", "ciscoatUserProfile" };

			ctls.setReturningAttributes(attrs);

			// Users are matched on the configured user object class and the login ID attribute;
			// baseFilter is not used here.
			String templUserStr = "(&(objectclass=" + DirConfigInfo.userObjectClass +
					")(" + uidAttrName + "=" + escapeFilter(userName) + "))";

			// Specify the search scope
			ctls.setSearchScope(SearchControls.SUBTREE_SCOPE);

			boolean searched = false;
			int tries = 0;

			// // Search the LDAP directory
			// keep trying until MAX_TRIES retries have been made
			while ((searched == false) && (tries <= MAX_TRIES))
			{
				try
				{

					result = ctx.search( config.getUserBase(), templUserStr, // filter
							ctls);
					searched = true;
				}
				catch (CommunicationException cce)
				{
					// there was a communication error, probably because we have
					// not tried to connect in too long a time. Try to reconnect
					if (tries < MAX_TRIES)
					{
						if (tries > 0)
							Sleep();
						makeConnection();
					}
					tries++;
				}

			} // while searched
			// exceeded the max number of tries
			if (tries > MAX_TRIES)
			{
				trace.infoTraceError("getApplicationProfileDN");
				OperationError Oe = new OperationError(-1101, "Error: Cannot Conenct to LDAP directory. "
						+ "Exceeded the max# of tries");
				Oe.fillInStackTrace();
				throw Oe;

			}

			// Get the profile DN of the application
			if (null != result && result.hasMore())
			{
				SearchResult searhRs = (SearchResult) result.next();
				userAttrs = searhRs.getAttributes();

				// Find the Application Profile attribute List
				userProfileAttr = userAttrs.get("ciscoatUserProfileString");
				// The string-valued attribute is preferred and the second attribute is the
				// fallback; an entry with neither raises OperationError -5500.
				userProfileAttrOld = userAttrs.get("ciscoatUserProfile");

				// user profile attribute should not be null

				if (null != userProfileAttr)
				{
					applicationProfileString = (String) (userProfileAttr.get());
				}
				else
				{
					if (null != userProfileAttrOld)
					{
						applicationProfileString = (String) (userProfileAttrOld.get());
					}
					else
					{
						System.out.println("Both userProfileAttrr and userProfileAttrOld is null ");
						throw new OperationError(-5500, "Error getting User Profile attribute\n");
					}
				}
			}

			// get Applications from application profile
			if (null != applicationProfileString)
			{

				// Replace reserved charcters
				String profStr = escapeJNDI(applicationProfileString);

				// OBJECT_SCOPE reads only the entry named by the profile DN, and the objectclass
				// filter makes the search return nothing if that entry is not a user profile.
				String[] dnAttrs = { "ciscoatAppProfile" };
				String filt = "(objectclass=ciscoocUserProfile)";
				ctls.setReturningAttributes(dnAttrs);
				ctls.setSearchScope(SearchControls.OBJECT_SCOPE);

				searched = false;
				tries = 0;

				// // Search the LDAP directory
				// keep trying until MAX_TRIES retries have been made
				while ((searched == false) && (tries <= MAX_TRIES))
				{
					try
					{

                        // bring the profile DN into the DN format of this directory
                        profStr = CommonUtil.reFormatDN(profStr,ctx);

                        // CommonUtil.reFormatDN adapts the DN to the connected directory's form
                        // before the search.
                        result = ctx.search(profStr, filt, ctls);
						searched = true;
					}
					catch (CommunicationException cce)
					{
						// there was a communication error, probably because we
						// have
						// not tried to connect in too long a time. Try to
						// reconnect
						if (tries < MAX_TRIES)
						{
							if (tries > 0)
								Sleep();
							makeConnection();
						}
						tries++;
					}

				} // while searched
				// exceeded the max number of tries
				if (tries > MAX_TRIES)
				{
					trace.infoTraceError("getApplicationProfileDN");

					OperationError Oe = new OperationError(-1101, "Error: Cannot Conenct to LDAP directory. "
							+ "Exceeded the max# of tries");
					Oe.fillInStackTrace();
					throw Oe;

				}

				if (null != result && result.hasMore())
				{

					// Read the application profiles of the user profile
					SearchResult searhRs = (SearchResult) result.next();
					userAttrs = searhRs.getAttributes();

					String appPrfileTag = "";
					String appProfileAttr = "ciscoatAppProfile";
					String prfDn = "";

					// this could be multi-valued;
					// the first -CCNProfile value is used
					Attribute userProfileAttrD = null;
					NamingEnumeration all = null;
					userProfileAttrD = userAttrs.get(appProfileAttr);
					all = userProfileAttrD.getAll();

					while (all.hasMoreElements())
					{
						appPrfileTag = (String) all.nextElement();
						trace.infoTrace("Applications Profile " + appPrfileTag);
						// only accept a -CCNProfile value
						if (appPrfileTag.toLowerCase().indexOf("-ccnprofile") > 0)
						{
							// indexOf > 0 requires at least one character before the suffix, so a
							// value that starts with it is skipped; case is ignored.
							prfDn = appPrfileTag;
							trace.infoTrace("Application Profile(used) " + prfDn);
							break;

						}

					}

					trace.infoTraceExit("getApplicationProfileDN");
					// If no value matched, prfDn is still empty and the empty string goes through
					// escapeJNDI.
					return escapeJNDI(prfDn);

				}

			}

		}
		catch (Exception ex)
		{
			trace.infoTraceError("getApplicationProfileDN");
			ex.printStackTrace();
			trace.exceptionTrace(ex);
			// Exceptions are traced and rethrown unchanged, including the -1101 and -5500
			// OperationErrors raised above.
			throw ex;
		}

	  trace.infoTraceExit("getApplicationProfileDN");
	  // Reached when the user search or the profile entry search found nothing.
	  return "";
	}

}
