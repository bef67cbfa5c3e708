/*
 * Answers directory queries against an LDAP server through JNDI: a user's email addresses and
 * telephone numbers, the members of a group, login service URLs, and manager/assistant
 * relationships between user profiles. Each public method builds an LDAP filter from the
 * baseFilter, uidAttrName or objectClassForGroup fields, runs it on the shared ctx under a base
 * taken from config or DirConfigInfo, and collects the requested attributes from the results.
 * Every directory call goes through the same retry loop: a CommunicationException triggers
 * makeConnection, with Sleep before every reconnect after the first, and error -1101 is raised
 * once the attempts run out. Failures are logged through trace and usually reported as an
 * OperationError with a code specific to the method.
 */
package DirUser;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;
import javax.naming.CommunicationException;
import javax.naming.NamingEnumeration;
import javax.naming.PartialResultException;
import javax.naming.directory.Attribute;
import javax.naming.directory.Attributes;
import javax.naming.directory.DirContext;
import javax.naming.directory.SearchControls;
import javax.naming.directory.SearchResult;

/*
 * <p>
 * Purpose:
 * <p>
 * The DirUser class implements ManagerAssistantDirectoryInterface,
 * ART Directory interface.
 */
public class DirUser_2 implements ARTInterface, ManagerAssistantDirectoryInterface
{
    /**
     * Static, so all instances share it; every method dereferences it on entry, so it must be set
     * before any method here is called.
     */
    public static TraceModuleImpl trace;
    /**
     * With iLoops starting at 0 and the loop test being iLoops <= MAX_TRIES, a directory call is
     * tried up to MAX_TRIES + 1 = 4 times, with at most 3 reconnects in between.
     */
    private static int MAX_TRIES = 3;
    /**
     * Object class used in the group search filter of getListOfUsersForGroup.
     */
    private String objectClassForGroup;
    /**
     * Attribute that holds a user's uid; used both in search filters and as the attribute returned
     * by isManager.
     */
    private String uidAttrName;
    /**
     * Filter fragment that selects user entries; it is combined by AND with a uid or Manager
     * clause, or used alone when no uid is given.
     */
    private String baseFilter;
	/**
	 * Every search and attribute read goes through this context, and it starts as null. A
	 * NullPointerException from a call on it is not a CommunicationException, so the retry loops
	 * do not catch it.
	 */
	private DirContext ctx = null;
	/**
	 * Supplies the user base (getUserBase) under which user searches run and which the error
	 * traces log.
	 */
	private DirConfigInfo config;
    /**
     * <p>
     * Purpose : get a list of email addresses associated with the Person
     * specified. If no uid is provided then the list of all emails accessible
     * are returned.
     * <p>
     *
     * @param uid  - the user uid associated with the email address.
     * @return Vector of email addresses.
     * @exception       OperationError.
     */
    public Vector getListOfEmail(String uid) throws OperationError
    {
        trace.infoTraceEnter("getListOfEmail");
        String filter="";
        NamingEnumeration ne = null;
        String result="";
        Vector vEmails = new Vector();

        // Raise exception if uid is empty. The case where no uid is present
        // is valid.
        if( null != uid && uid.equals(""))
            throw new OperationError(300, "Operation not supported");
        try
        {
            SearchControls controls = new SearchControls();

            // Only the mail attribute is requested, so each result carries nothing else.
            String[] attrIDs = {"mail"};
            controls.setReturningAttributes(attrIDs);
            // With a uid the filter ANDs the base filter with an escaped uid clause. For example,
            // if baseFilter were "(objectclass=person)", uidAttrName "uid" and uid "jdoe", the
            // filter would be "(&(objectclass=person)(uid=jdoe))". A null uid uses baseFilter
            // alone and so returns every user's address.
            if (null != uid && uid.length() > 0)
            {
                filter = filter + "(&" + baseFilter;
                filter = filter + "(" + uidAttrName + "=" + escapeFilter(uid) + "))";
            }
            else
                filter = baseFilter;
            // Subtree scope searches the whole tree below the user base, not just its direct
            // children.
            controls.setSearchScope(SearchControls.SUBTREE_SCOPE);

            // Retry trace: attempt 0 fails, reconnect without sleeping, iLoops=1; attempts 1 and 2
            // fail, sleep and reconnect each time, iLoops=3; attempt 3 fails, no reconnect,
            // iLoops=4, so the loop ends and the check below raises -1101.
            int iLoops = 0;
            boolean done = false;
            while( done == false && iLoops <= MAX_TRIES )
            {
                try
                {
                    ne = ctx.search(config.getUserBase(), filter, controls);
                    done = true;
                }
                catch(CommunicationException exc)
                {
                    if(iLoops < MAX_TRIES)
                    {
                        // If this is not the first time through, wait before reconnecting.
                        if(iLoops > 0)
                            Sleep();

                        // Make the connection to the Directory server.
                        makeConnection();
                    }
                    iLoops++;
                }
            }
            // iLoops only passes MAX_TRIES when every attempt threw CommunicationException; a
            // successful search leaves it at or below MAX_TRIES.
            if(iLoops > MAX_TRIES)
            {
                trace.errorTrace( "Could not connect to LDAP Server\n" );

                OperationError err = new OperationError( -1101, 
														"Error: Cannot Conenct to LDAP directory. Exceeded the max# of tries");
                err.fillInStackTrace();
                throw err;
            }
			
			// attr.get() returns only the first value of mail, so each entry adds at most one
			// address; entries without mail, or with a null value, add nothing.
			for(;null != ne && ne.hasMore();)
			{
				SearchResult se = (SearchResult)ne.next();
				if (se != null)
				{
					Attributes attrs = se.getAttributes();
					Attribute attr=null;
					attr = attrs.get("mail");
					if (attr != null)
					{
						result = (String) attr.get();
						if (result != null)
						{
							vEmails.addElement(result);
						}
					}
				}
			}
			ne.close();
        }
        catch (Exception ex)
        {
            // Any exception in the try is printed, logged with the user base and the filter used,
            // and rethrown as error 1000 carrying the original message.
            ex.printStackTrace();
            trace.errorTrace(new StringBuffer().append("User Base = ").append(config.getUserBase()).append(" Filter =").append(filter ).toString()  );
            trace.exceptionTrace(ex);
            trace.infoTraceError("getListOfEmail");
            throw new OperationError(1000, ex.getMessage());
        }
        trace.infoTraceExit("getListOfEmail");
        return vEmails;
    }

    /**
     * <p>
     * Purpose : get a list of telephone numbers for the Person
     * specified by the associated uid.
     * If the uid is not provided then all accessible
     * telephone numbers are returned.
     * <p>
     *
     * @param       uid   - is the user uid.
     * @return      Vector of telephone numbers.
     * @exception   OperationError.
     */
    public Vector getListOfTelephoneNumbers(String uid) throws OperationError
    {
        trace.infoTraceEnter("getListOfTelephoneNumbers");
        String filter="";
        NamingEnumeration ne = null;
        String result="";
        Vector vTelephones = new Vector();

        // Raise exception if uid is empty. The case where no uid is present
        // is valid.
        if( null != uid && uid.equals(""))
            throw new OperationError(300, "Operation not supported");
        try 
        {
			SearchControls controls = new SearchControls();

			// Only telephoneNumber is requested; the filter below is built the same way as in
			// getListOfEmail, so a null uid lists the numbers of all users.
			String[] attrIDs = {"telephoneNumber"};
			controls.setReturningAttributes(attrIDs);
			if (null != uid && uid.length() > 0)
			{
				filter = filter + "(&" + baseFilter;
				filter = filter + "(" + uidAttrName + "=" + escapeFilter(uid) + "))";
			}
			else
				filter = baseFilter;
			controls.setSearchScope(SearchControls.SUBTREE_SCOPE);

            int iLoops = 0;
            boolean done = false;
            while( done == false && iLoops <= MAX_TRIES )
            {
                try
                {
                    ne = ctx.search(config.getUserBase(), filter, controls);
                    done = true;
                }
                catch(CommunicationException exc)
                {
                    if(iLoops < MAX_TRIES)
                    {
                        // If this is not the first time through, wait before reconnecting.
                        if(iLoops > 0)
                            Sleep();

                        // Make the connection to the Directory server.
                        makeConnection();
                    }
                    iLoops++;
                }
            }
            if(iLoops > MAX_TRIES)
            {
                trace.errorTrace( "Could not connect to LDAP Server\n" );

                OperationError err = new OperationError( -1101, 
														"Error: Cannot Conenct to LDAP directory. Exceeded the max# of tries");
                err.fillInStackTrace();
                throw err;
            }
			
			// As with email, attr.get() yields only the first telephone number of each entry;
			// entries without one are skipped.
			for(;null != ne && ne.hasMore();)
			{
				SearchResult se = (SearchResult)ne.next();
				if (se != null)
				{
					Attributes attrs = se.getAttributes();
					Attribute attr=null;
					attr = attrs.get("telephoneNumber");
					if (attr != null)
					{
						result = (String) attr.get();
						if (result != null)
						{
							vTelephones.addElement(result);
						}
					}
				}
			}
			ne.close();
		}
		catch (Exception ex)
		{
			// Failures are logged with the user base and filter, without a printed stack trace,
			// and rethrown as error 1001.
			trace.errorTrace(new StringBuffer().append("User Base = ").append(config.getUserBase()).append(" Filter =").append(filter ).toString()  );
			trace.exceptionTrace(ex);
			trace.infoTraceError("getListOfTelephoneNumbers");
			throw new OperationError(1001, ex.getMessage());
		}
		trace.infoTraceExit("getListOfTelephoneNumbers");
		return vTelephones;
    }

    /**
     * <p>
     * Purpose : get a list of users for the group name specified.
     * <p>
     *
     * @param       groupname - the group name, required.
     * @return      Vector of uid.
     * @exception   OperationError if no group name is given.
     */
    public Vector getListOfUsersForGroup(String groupname) throws OperationError
    {
        trace.infoTraceEnter("getListOfUsersForGroup");
        // A null or empty group name is rejected with error 300, so the filter built below always
        // contains a cn clause.
        if (null == groupname || groupname.equals(""))
            throw new OperationError(300, "Not supported");
        String filter="";
        NamingEnumeration ne = null;
        String result="";
        Vector vUsers = new Vector();
        try 
        {
            SearchControls controls = new SearchControls();

            String[] attrIDs = {"member"};
            controls.setReturningAttributes(attrIDs);
            if (null != groupname && groupname.length() > 0)
            {
                // For objectClassForGroup "groupOfNames" and group "sales", the filter becomes
                // "(&(objectclass=groupOfNames)(cn=sales))"; the name is filter-escaped so special
                // characters in it cannot change the filter's structure.
                filter = filter + "(&(objectclass="+objectClassForGroup+")";
                filter = filter + "(cn=" + escapeFilter(groupname) + "))";
            }
            controls.setSearchScope(SearchControls.SUBTREE_SCOPE);

            int iLoops = 0;
            boolean done = false;
            while( done == false && iLoops <= MAX_TRIES )
            {
                try
                {
                    // The group is looked for first under the user base.
                    ne = ctx.search(config.getUserBase(), filter, controls);
                    done = true;
                }
                catch(CommunicationException exc)
                {
                    if(iLoops < MAX_TRIES)
                    {
                        // If this is not the first time through, wait before reconnecting.
                        if(iLoops > 0)
                            Sleep();

                        // Make the connection to the Directory server.
                        makeConnection();
                    }
                    iLoops++;
                }
            }
            if(iLoops > MAX_TRIES)
            {
                trace.errorTrace( "Could not connect to LDAP Server\n" );

                OperationError err = new OperationError( -1101, 
														"Error: Cannot Conenct to LDAP directory. Exceeded the max# of tries");
                err.fillInStackTrace();
                throw err;
            }
            // hasMore() only peeks, so when the user base search did find entries they are still
            // there to read in the loop below.
            if (null==ne || !ne.hasMore())
			{
                // nothing found under the user base, search the groups base
				iLoops = 0;
				done = false;
				while( done == false && iLoops <= MAX_TRIES )
				{
					try
					{
                        // Fallback search under DirConfigInfo.groupsBase with the same filter and
                        // controls, with its own full set of retries.
                        ne = ctx.search(DirConfigInfo.groupsBase, filter, controls);
                        done = true;
                    }
                    catch(CommunicationException exc)
                    {
                        if(iLoops < MAX_TRIES)
                        {
                            // If this is not the first time through, wait before reconnecting.
                            if(iLoops > 0)
                                Sleep();

                            // Make the connection to the Directory server.
                            makeConnection();
                        }
                        iLoops++;
                    }
                }
                if(iLoops > MAX_TRIES)
                {
                    trace.errorTrace( "Could not connect to LDAP Server\n" );

                    OperationError err = new OperationError( -1101, 
														"Error: Cannot Conenct to LDAP directory. Exceeded the max# of tries");
                    err.fillInStackTrace();
                    throw err;
                }
            }

            for(; null != ne && ne.hasMore(); )
            {
                SearchResult se = (SearchResult)ne.next();
                Attributes attrs = se.getAttributes();
                Attribute attr=null;
                attr = attrs.get("member");
                if (null != attr)
                {
                    // member is multi-valued, so every value is walked. Each value is a DN that is
                    // JNDI-escaped and then mapped back to a uid.
                    for(NamingEnumeration e = attr.getAll(); e.hasMore();)
                    {
                        result = (String)e.next();
                        try
                        {
                            // members whose DN cannot be resolved to a uid are skipped
                            result = getUserIdForDN(escapeJNDI(result));
                        }
                        catch(Exception le)
                        {
                            trace.infoTrace(new StringBuffer().append("User Not found, or Deleted! Inside Exception = ").append(result).toString());
                            continue;
                        }
                        // Only uids that resolve to a non-null value are added; the same user
                        // listed in two matching groups is added twice.
                        if (result != null)
                        {
                            vUsers.addElement(result);
                        }
                    }
                }
            }
			ne.close();
        }
        catch (PartialResultException pe)
        {
            pe.printStackTrace();
            trace.errorTrace(new StringBuffer().append("User Base = ").append(config.getUserBase()).append(" Filter =").append(filter ).toString()  );
            trace.exceptionTrace(pe);
            trace.infoTraceError("getListOfUsersForGroup");
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
            trace.errorTrace(new StringBuffer().append("User Base = ").append(config.getUserBase()).append(" Filter =").append(filter ).toString()  );
            trace.exceptionTrace(ex);
            trace.infoTraceError("getListOfUsersForGroup");
            return vUsers;
        }
        trace.infoTraceExit("getListOfUsersForGroup");
        return vUsers;
    }

	// get Hotelling login service
	public Vector getLoginServiceURLS() throws OperationError
    {
        String filter = null;
        Vector urls = null;
		trace.infoTraceEnter("getLoginServiceURLS");
        try
        {
            SearchControls controls = new SearchControls();
            // labeledURI holds the service URLs on each hotelling profile entry.
            String[] attrIDs = {"labeledURI"};
            controls.setReturningAttributes(attrIDs);

            // Search for the hotelling profiles.
            filter = "(objectclass=ciscoCCNocHotellingProfile)";

            // One-level scope reads only the direct children of the systemProfile container built
            // from DirConfigInfo.ciscoBase.
            controls.setSearchScope(SearchControls.ONELEVEL_SCOPE);
            NamingEnumeration ne = null;

            int iLoops = 0;
            boolean done = false;
            while( done == false && iLoops <= MAX_TRIES )
            {
                try
                {
                    ne = ctx.search("ou=systemProfile, ou=CCN, " + DirConfigInfo.ciscoBase, filter, controls);
                    done = true;
                }
                catch(CommunicationException exc)
                {
                    if(iLoops < MAX_TRIES)
                    {
                        // If this is not the first time through, wait before reconnecting.
                        if(iLoops > 0)
                            Sleep();
                        // Make the connection to the Directory server.
                        makeConnection();
                    }
                    iLoops++;
                }
            }
            if(iLoops > MAX_TRIES)
            {
                trace.errorTrace( "Could not connect to LDAP Server\n" );
                
                OperationError err = new OperationError( -1101, 
														"Error: Cannot Conenct to LDAP directory. Exceeded the max# of tries");
                err.fillInStackTrace();
                throw err;
            }

            for(; null != ne && ne.hasMore(); )
            {
                SearchResult se = (SearchResult)ne.next();
                Attribute attr=null;
                Attributes attrs = se.getAttributes();
                // urls is replaced for every result, so only the URLs of the last profile
                // enumerated are returned. If there are no profiles at all, urls stays null and
                // null is returned.
                urls = new Vector();
                if ( null == attrs)
    				continue;
                attr = attrs.get("labeledURI");
                if( null != attr)
                {
                    // Every value of the multi-valued labeledURI attribute is copied, without any
                    // type conversion.
                    for(NamingEnumeration e = attr.getAll(); e.hasMoreElements();)
                    {
                        urls.addElement(e.nextElement());
                    }
                }
            }
            ne.close();
        }
        catch(Exception ex)
        {
			trace.infoTraceError("getLoginServiceURLS");
			throw new  OperationError(-7000, "Error getting Hotelling URL \n");
        }
		trace.infoTraceEnter(new StringBuffer().append("Hotelling URLs returned ").append(String.valueOf(urls)).toString());
		trace.infoTraceExit("getLoginServiceURLS");
        return urls;
    }

	public Vector getMAAssistant(UserHandle thisUser) throws OperationError
	{
		trace.infoTraceExit ("getMAAssistant");

		// validate the input
		String userId = thisUser.getUserId();
		String userDN = thisUser.getUserDN();

		// The handle must carry both a uid and a DN: null values give "Invalid UserHandle", blank
		// or whitespace-only values give "Malformed UserHandle", both with code -5001.
		if(userId == null || userDN == null)
		{
			throw new OperationError(-5001, "Invalid UserHandle");
		}

		if(userId.trim().length() == 0 || userDN.trim().length() == 0)
		{
			throw new OperationError(-5001, "Malformed UserHandle");
		}

		// build Vector
		Vector userHandleVec = new Vector();
		Hashtable MATable = null;

		// add the the single userHandle to the Vector
		userHandleVec.addElement( thisUser );

		// The single handle is wrapped so that the batch lookup can serve one user; a null table
		// means the lookup failed.
		MATable	= getAllMAAssistants ( userHandleVec );

		if (MATable == null)
		{
			throw new OperationError(-5020, "getMAAssistant failed"); 
		}

		// strip off the UserHandle key from the Hashtable, return the value of the first entry
		Enumeration en = MATable.elements();

		Vector dirUserInfoVec = null;

		// An empty table returns null rather than an empty Vector.
		if ( en.hasMoreElements() )
		{
			dirUserInfoVec = (Vector) en.nextElement ();
		}

		
		trace.infoTraceExit ("getMAAssistant");
		return dirUserInfoVec;
	}

	public boolean isMAAssistant (UserHandle userHandle) throws OperationError
	{
        trace.infoTraceEnter("isMAAssistant");
		// validate the input
		String userId = userHandle.getUserId();
		String userDN = userHandle.getUserDN();

		if(userId == null || userDN == null)
		{
			throw new OperationError(-5001, "Invalid UserHandle");
		}

		if(userId.trim().length() == 0 || userDN.trim().length() == 0)
		{
			throw new OperationError(-5001, "Malformed UserHandle");
		}

        String filter="";
        NamingEnumeration ne = null;

        try 
        {
            // make the search control
            SearchControls controls = new SearchControls();

            // attributes to retrieve
            String[] attrIDs = {"ciscoCCNatAdminAssistant"};
            controls.setReturningAttributes(attrIDs);

			// The handle's DN is filter-escaped before it is put in the clause on the admin
			// assistant attribute, and the object class clause limits matches to user profiles.
			filter = "(&(";
			filter = filter + "(ciscoCCNatAdminAssistant=" + escapeFilter(userHandle.getUserDN()) +")";
            filter = filter + ")(objectclass=ciscoocUserProfile))";

            controls.setSearchScope(SearchControls.SUBTREE_SCOPE);

            int iLoops = 0;
            boolean done = false;

            while( done == false && iLoops <= MAX_TRIES )
            {
                try
                {
                    // do the search for the Admin Assistant Profile
					System.out.println ("ccnBase = " + DirConfigInfo.ccnBase );
                    // The search runs under DirConfigInfo.ccnBase across the whole subtree.
                    ne =  ctx.search(DirConfigInfo.ccnBase, filter, controls);

                    done = true;
                }
                catch(CommunicationException exc)
                {
                    if(iLoops < MAX_TRIES)
                    {
                        // If this is not the first time through, wait before reconnecting.
                        if(iLoops > 0)
                            Sleep();

                        // Make the connection to the Directory server.
                        makeConnection();
                    }

                    iLoops++;
                }
            }

            if(iLoops > MAX_TRIES)
            {
				trace.infoTraceError("getApplicationProfileDN");

                OperationError err = new OperationError( -1101, 
														"Error: Cannot Connect to LDAP directory. Exceeded the max# of tries");
                err.fillInStackTrace();
                throw err;
            }

            // Only whether a match exists matters; no attribute values are read, and the
            // enumeration is not closed.
            if (null != ne && ne.hasMore() )
            {
				trace.infoTraceExit ("isMAAssistant true");
				return true;
			}
			else
			{
				trace.infoTraceExit ("isMAAssistant false");
				return false;
			}
        }
        catch (PartialResultException pe)
        {
			trace.infoTraceError("isMAManager");
            pe.printStackTrace();

            trace.exceptionTrace(pe);
            return false;
        }
        catch (Exception ex)
        {
			trace.infoTraceError ("isMAAssistant Error");
			ex.printStackTrace();

			trace.exceptionTrace(ex);
			throw new OperationError(-5060, 
									"isMAAssistant failed ");
        }
	}

	public Vector getMAAssistantInfoBySimpleFilter (Vector userHandleVec, Vector attributeVec) throws OperationError
	{
		trace.infoTraceEnter("getMAAssistantInfoBySimpleFilter");

		boolean firstTime = true;

		Vector dirUserInfo = new Vector();

		// Note that this way of searching can be an expensive operation.
		try
		{
			// user info for the given handles and attributes
			Enumeration en = getUserInfoBySimpleFilter( userHandleVec, attributeVec ).elements();
			
			while(en.hasMoreElements())
			{
				DirUserInfo info = (DirUserInfo) en.nextElement();
			
				if(firstTime)
				{
					// the first entry is always kept
					dirUserInfo.addElement(info);
					firstTime = false;
				}
				else
				{
					// Every entry after the first costs one more directory search through
					// isMAAssistant, built from the entry's uid and LDAP-escaped DN; entries that
					// fail the check are dropped.
					if( isMAAssistant( new UserHandle( info.getUserId(), info.getLDAPEscapedDN() ) ) )
					{
						dirUserInfo.addElement(info);
					}
				}
			}
		}
		catch(Exception e)
		{
			trace.infoTraceError("getMAAssistantInfoBySimpleFilter");
			e.printStackTrace();
			trace.exceptionTrace(e);
			throw new OperationError(-5080, "getMAAssistantInfoBySimpleFilter failed ");
		}

		trace.infoTraceExit("getMAAssistantInfoBySimpleFilter");

		return dirUserInfo;

	}
	public Vector getMAManager (UserHandle thisUser) throws OperationError
	{
		trace.infoTraceEnter ("getMAManager");

		// validate the input
		String userId = thisUser.getUserId();
		String userDN = thisUser.getUserDN();

		if(userId == null || userDN == null)
		{
			throw new OperationError(-5001, "Invalid UserHandle");
		}

		if(userId.trim().length() == 0 || userDN.trim().length() == 0)
		{
			throw new OperationError(-5001, "Malformed UserHandle");
		}

		// build Vector
		Vector userHandleVec = new Vector();
		Hashtable MATable = null;

		// add the the single userHandle to the Vector
		userHandleVec.addElement( thisUser );

		// Delegates to the batch manager lookup with a one-element vector; a null table becomes
		// error -5030.
		MATable	= getAllMAManagers ( userHandleVec );

		if ( MATable == null )
		{
			throw new OperationError(-5030, 
								"getMAManager failed ");
		}

		Enumeration en = MATable.elements();

		Vector tmpVec = null;
		
		// As in getMAAssistant, whichever value the table enumerates first is returned, and an
		// empty table gives null.
		if ( en.hasMoreElements() )
		{
			tmpVec = (Vector) en.nextElement();
		}

		trace.infoTraceExit ("getMAManager");
		return tmpVec;
	}

	// Check whether the user's profile has an admin assistant assigned
	public boolean isMAManager (UserHandle thisUser) throws OperationError
	{
		try {

			trace.infoTraceEnter ("isMAManager");
			// validate the input
			String userId = thisUser.getUserId();
			String userDN = thisUser.getUserDN();

			// These validation errors are thrown inside the outer try, so they pass through the
			// catch clauses below before they reach the caller.
			if(userId == null || userDN == null)
			{
				throw new OperationError(-5001, "Invalid UserHandle");
			}

			if(userId.trim().length() == 0 || userDN.trim().length() == 0)
			{
				throw new OperationError(-5001, "Malformed UserHandle");
			}

			String userProfileDN = "";

			// A user whose profile DN cannot be resolved is reported as not a manager instead of
			// causing an error.
			try
			{
				userProfileDN = getUserProfileDNFromUserId( thisUser.getUserId() );
			}
			catch(OperationError e)
			{
				return false;
			}

			Attributes attrs = null;

			int iLoops = 0;
			boolean done = false;
			while( done == false && iLoops <= MAX_TRIES )
			{
				try
				{
					// Reads the profile entry's attributes directly by its escaped DN rather than
					// searching, using the same retry and reconnect scheme.
					attrs = ctx.getAttributes( escapeJNDI(userProfileDN) );
					done = true;
				}
				catch(CommunicationException ex)
				{
					if(iLoops < MAX_TRIES)
					{
						// If this is not the first time through, wait before reconnecting.
						if(iLoops > 0)
							Sleep();
						makeConnection();
					}
					iLoops++;
				}
			}
			if(iLoops > MAX_TRIES)
			{
				trace.errorTrace( "Could not connect to LDAP Server\n" );

				OperationError err = new OperationError( -1101, 
														"Error: Cannot Conenct to LDAP directory. Exceeded the max# of tries");
				err.fillInStackTrace();
				throw err;
			}

			// The admin assistant attribute is the one examined here; a profile without it is not
			// a manager.
			Attribute attr = attrs.get("ciscoCCNatAdminAssistant");

			if (null == attr)
			{
				return false;
			}

			Enumeration ne = attr.getAll();

			// At least one assistant value makes the user a manager; an attribute with no values
			// returns false.
			if ( ne.hasMoreElements() )
			{
				trace.infoTraceExit("isMAManager");
				return true;
			}
			else
			{
				trace.infoTraceExit("isMAManager");
				return false;
			}
		}
		catch (PartialResultException pe)
		{
			trace.infoTraceError ("isMAManager");

			pe.printStackTrace();
			trace.exceptionTrace(pe);
			return false;
		}
		catch (Exception e)
		{
			trace.infoTraceError ("isMAManager");

			e.printStackTrace();
			trace.exceptionTrace(e);
			throw new OperationError(-5060, 
									"isMAManager failed ");
		}

	}
	
	public Vector getMAManagerInfoBySimpleFilter (Vector userHandleVec, Vector attributeVec ) throws OperationError
	{
		try
		{
			trace.infoTraceEnter("getMAManagerInfoBySimpleFilter");

			boolean firstTime = true;

			Vector dirUserInfo = new Vector();

			// Note that this way of searching can be an expensive operation.
			// user info for the given handles and attributes
			Enumeration en = getUserInfoBySimpleFilter( userHandleVec, attributeVec ).elements();
			
			while(en.hasMoreElements())
			{
				DirUserInfo info = (DirUserInfo) en.nextElement();
			
				if(firstTime)
				{
					// the first entry is always kept
					dirUserInfo.addElement(info);
					firstTime = false;
				}
				else
				{
					// Each entry after the first is kept only if isMAManager confirms it, which
					// costs one profile lookup and one attribute read per entry.
					if( isMAManager( new UserHandle( info.getUserId(), info.getLDAPEscapedDN() ) ) )
					{
						dirUserInfo.addElement(info);
					}
				}
			}

			trace.infoTraceExit("getMAManagerInfoBySimpleFilter");

			return dirUserInfo;
		}
		catch(Exception e)
		{
			trace.infoTraceError("getMAManagerInfoBySimpleFilter");
			e.printStackTrace();
			trace.exceptionTrace(e);

			throw new OperationError(-5070, "getMAManagerInfoBySimpleFilter failed ");
		}
	}

    /**
     * <p>
     * Purpose : check whether any user has the given uid as manager.
     * <p>
     *
     * @param       uid   - the uid of the possible manager.
     * @return      true if at least one user has this uid as manager.
     * @exception   OperationError if no uid is given.
     */
    public boolean isManager(String uid) throws OperationError
    {
        trace.infoTraceEnter("isManager");
        if (null == uid || uid.equals(""))
            throw new OperationError(300, "Operation not supported");
        String filter="";
        NamingEnumeration ne = null;
        String result="";
        try 
        {
            SearchControls controls = new SearchControls();

            // Only the uid attribute is requested, since the method just needs to know whether a
            // matching user exists.
            String[] attrIDs = {uidAttrName};
            controls.setReturningAttributes(attrIDs);
            if (null != uid && uid.length() > 0)
            {
                filter = filter + "(&" + baseFilter;
                // The candidate's uid is first turned into a DN, because Manager values are DNs.
                // For a DN "uid=boss,ou=people" the clause becomes "(Manager=uid=boss,ou=people)"
                // after escaping, ANDed with baseFilter.
                filter = filter + "(Manager=" + escapeFilter(getDNForUserId(uid)) + "))";
            }
            else
                filter = baseFilter;
            controls.setSearchScope(SearchControls.SUBTREE_SCOPE);

            int iLoops = 0;
            boolean done = false;
            while( done == false && iLoops <= MAX_TRIES )
            {
                try
                {
                    ne = ctx.search(config.getUserBase(), filter, controls);
                    done = true;
                }
                catch(CommunicationException exc)
                {
                    if(iLoops < MAX_TRIES)
                    {
                        // If this is not the first time through, wait before reconnecting.
                        if(iLoops > 0)
                            Sleep();

                        // Make the connection to the Directory server.
                        makeConnection();
                    }
                    iLoops++;
                }
            }
            if(iLoops > MAX_TRIES)
            {
                trace.errorTrace( "Could not connect to LDAP Server\n" );

                OperationError err = new OperationError( -1101, 
														"Error: Cannot Conenct to LDAP directory. Exceeded the max# of tries");
                err.fillInStackTrace();
                throw err;
            }

			// no user has this uid as manager
			if(false == ne.hasMoreElements())
			{
				return false;
			}

            // Only the first matching entry is examined; it must have a non-null uid value for the
            // result to be true.
            SearchResult se = (SearchResult)ne.next();
            Attributes attrs=null;
            Attribute attr=null;
            if (null == se)
                return false;
            attrs = se.getAttributes();

            attr = attrs.get(uidAttrName);
            if (null == attr)
                return false;
            result = (String) attr.get();
            if (null == result)
                return false;
            ne.close();
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
            trace.errorTrace(new StringBuffer().append("User Base = ").append(config.getUserBase()).append(" Filter =").append(filter).toString() );
            trace.exceptionTrace(ex);
			trace.infoTraceError("isManager");
			return false;
        }

        trace.infoTraceExit("isManager");
        // Reached only when a matching entry with a uid value was found.
        return true;
    }

}
