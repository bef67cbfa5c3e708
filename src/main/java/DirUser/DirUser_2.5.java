/*
 * Answers questions about users, managers, groups, photos and devices against an LDAP directory
 * through a JNDI DirContext, and exposes directory-wide settings held as static DirConfigInfo
 * fields. Each lookup builds a filter that ANDs the configured baseFilter with one escaped
 * attribute test, runs a subtree search, and reads a few named attributes from the results. Every
 * search runs inside the same retry loop: a CommunicationException triggers makeConnection, and
 * once the attempts run out an OperationError -1101 is raised. The fields ctx, config, baseFilter,
 * uidAttrName and the attribute-name fields are read directly by every lookup without any null
 * check.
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

public class DirUser_2 implements ARTInterface, ManagerAssistantDirectoryInterface
{
	/**
	 * Bounds the retry loops. With ntries starting at 0 and the loop running while ntries <=
	 * MAX_TRIES, a search is tried up to four times. makeConnection is called after each of the
	 * first three failures, and Sleep runs before the second and third reconnect.
	 */
	private static int MAX_TRIES = 3;
	
    
    /**
     * Directory context shared by every search in this class; the retry loops call makeConnection
     * when a search on it fails with a CommunicationException.
     */
    private DirContext ctx = null;

    private DirConfigInfo config;
	/**
	 * When true, getPhoto passes its search to searchInternal with a cookies vector instead of
	 * calling ctx.search directly; no other method reads it.
	 */
	private boolean pageControlSupported = false;

	private String photoAttrName;
	private String departmentAttrName;
    private String baseFilter;
	private String objectClassForGroup, uidAttrName;
    /**
     * Static, so all instances share one trace sink; each public lookup logs its entry, exit and
     * errors through it.
     */
    public static TraceModuleImpl trace;

    

    
    /**
     * Maps userid to the user id of the manager named in its entry's Manager DN, using
     * getUserIdForDN. It returns userid itself when the entry has no Manager value, when the
     * mapping yields an empty string, or when an exception reaches the outer catch. It returns an
     * empty string only when the search finds no entry at all.
     */
    public String getManagerId(String userid)
			   throws OperationError {
		trace.infoTraceEnter("getManagerId");
		String result="";
        String allAttributes[] = { "Manager" };
        String filter = "";
		NamingEnumeration answer = null;
		SearchResult sr = null;
        SearchControls ctls = null;
		Attributes a = null;
		Attribute attr = null;
		
		if ( null == userid || userid.equals("") )
			throw new OperationError(300, "Not supported");	

		try {
		    ctls = new SearchControls();
		    ctls.setReturningAttributes(allAttributes);
		    // For example, with baseFilter "(objectClass=person)", uidAttrName "uid" and userid
		    // "jdoe", the filter becomes "(&(objectClass=person)(uid=jdoe))". The appended "))"
		    // closes both the attribute test and the opening "(&". The precondition above makes
		    // the inner check always true, so the filter is always complete.
		    StringBuffer sb = new StringBuffer("(&");
		    sb.append(baseFilter);
		    if ( null != userid && userid.length() > 0 )
		    {
		        sb.append("(").append(uidAttrName).append("=").append(escapeFilter(userid)).append("))");
		    }
		    filter = sb.toString();
		    int search_scope = SearchControls.SUBTREE_SCOPE;
		    ctls.setSearchScope(search_scope);
		    int ntries = 0;
		    boolean search_succeed = false;
			// Traced: failed attempts at ntries 0, 1 and 2 reconnect and then increment. A failure
			// at ntries 3 only increments to 4, which ends the loop and fires the error below. A
			// success leaves ntries at 3 or less, so that check cannot fire.
			while ((!search_succeed) && (ntries <= MAX_TRIES))
			{
				try
				{
				    answer = ctx.search(config.getUserBase(), filter, ctls);				
					search_succeed = true;
				}
				catch (CommunicationException ce)
				{
					if (ntries < MAX_TRIES)
					{
						if (ntries > 0)
						{
							Sleep();
						}
						makeConnection();
					}					
					ntries++;
				}
			}

			if (ntries > MAX_TRIES)
			{
				trace.errorTrace("Could not connect to LDAP Server\n");
				OperationError exc = new OperationError(-1101, "Error: Cannot Conenct to LDAP directory. Exceeded the max# of tries");
				exc.fillInStackTrace();
				throw exc;
			}

			// No match means the user is unknown, and this is reported as an empty string rather
			// than as the caller's own id.
			if (null != answer && !answer.hasMore())
			{
				return "";
			}
			// When several entries match, each one overwrites result, so the last entry's manager
			// wins. A matching entry without a Manager value ends the method at once with userid.
			while (null != answer && answer.hasMore())
			{
			     sr = (SearchResult)answer.next();
                 a = sr.getAttributes();
        		 attr = a.get("Manager");					
				if(attr==null)
					return userid; // no manager: the user id itself is returned
					
				String thisdn = (String)attr.get();
				if (thisdn == null)
					return userid;
				// The Manager value is a DN; it is run through escapeJNDI before getUserIdForDN
				// maps it back to a user id.
				result =  getUserIdForDN(escapeJNDI(thisdn));
			}
			answer.close();
		}
        catch (Exception e)
        {
            // Failures inside the try are logged together with the search base and filter, and are
            // answered with userid instead of an error.
            e.printStackTrace();
            trace.errorTrace("User Base = " + config.getUserBase() + " Filter =" + filter);
            trace.exceptionTrace(e);
            trace.infoTraceError("getUserName");
			return userid;
        }
        trace.infoTraceExit("getManagerId");
		if(result.equals(""))
			return userid;
        return result;
    }

    
    
	/**
	 * This DN and the encrypted password below come from static DirConfigInfo fields, so every
	 * instance reports the same values.
	 */
	public String getManagerDN ()
	{
		return DirConfigInfo.dn;
	} // end getManagerDN()

    public String getManagerPW ()
    {
        return DirConfigInfo.encryptedpasswd;
    } // end getManagerPW()

	/**
	 * Checks membership by finding a group entry whose objectclass is objectClassForGroup and
	 * whose cn equals groupdn; the parameter is matched as a cn value. Each member value of that
	 * entry is then compared with userid.
	 */
	public boolean isMemberOfGroup(String userid, String groupdn)
                throws OperationError {
        trace.infoTraceEnter("isMemberOfGroup");
        String allAttributes[] = { "member" };
        SearchControls ctls = null;
		NamingEnumeration answer = null;
		SearchResult sr = null;
		Attributes a = null;
		Attribute attr = null;
        String filter1;

		if ( null == groupdn || groupdn.equals("") )
			throw new OperationError(300, "Not supported");		

		if ( null == userid || userid.equals("") )
			throw new OperationError(300, "Not supported");		

		try {

            ctls = new SearchControls();
            ctls.setReturningAttributes(allAttributes);
			StringBuffer sbTemp = new StringBuffer("(&(objectclass=");
                        sbTemp.append(objectClassForGroup).append(")");
            sbTemp.append("(cn=").append(escapeFilter(groupdn)).append("))");
            filter1 = sbTemp.toString();
            int search_scope = SearchControls.SUBTREE_SCOPE;
            ctls.setSearchScope(search_scope);
			int ntries = 0;
			boolean search_succeed = false;
			while ((!search_succeed) && (ntries <= MAX_TRIES))
			{
				try
				{
            		answer = ctx.search(config.getUserBase(), filter1, ctls);          
					search_succeed = true;
				}
				catch (CommunicationException ce)
				{
					if (ntries < MAX_TRIES)
					{
						if (ntries > 0)
						{
							Sleep();
						}
						makeConnection();
					}					
					ntries++;
				}
			}

			if (ntries > MAX_TRIES)
			{
				trace.errorTrace("Could not connect to LDAP Server\n");
				OperationError exc = new OperationError(-1101, "Error: Cannot Conenct to LDAP directory. Exceeded the max# of tries");
				exc.fillInStackTrace();
				throw exc;
			}


			// not found under the user base: retry under the groups base
			if (answer == null || !answer.hasMore())
			{
				// The counters are reset so the search under the second base gets its own full set
				// of four attempts.
				ntries = 0;
				search_succeed = false;
				while ((!search_succeed) && (ntries <= MAX_TRIES))
				{
					try
					{
						answer = ctx.search(DirConfigInfo.groupsBase, filter1, ctls);          
						search_succeed = true;
					}
					catch (CommunicationException ce)
					{
						if (ntries < MAX_TRIES)
						{
							if (ntries > 0)
							{
								Sleep();
							}
							makeConnection();
						}					
						ntries++;
					}
				}

				if (ntries > MAX_TRIES)
				{
					trace.errorTrace("Could not connect to LDAP Server\n");
					OperationError exc = new OperationError(-1101, "Error: Cannot Conenct to LDAP directory. Exceeded the max# of tries");
					exc.fillInStackTrace();
					throw exc;
				}
			}

            while (null != answer && answer.hasMore()) 
			{
                sr = (SearchResult)answer.next();
                a = sr.getAttributes(); 
                attr = a.get("member");
				if(attr==null)
					continue;
				// Each member value is a DN. It is mapped to a user id and compared with userid
				// ignoring case, and the first match closes the enumeration and returns true. When
				// getUserIdForDN returns null, that value is skipped.
				NamingEnumeration attrList = attr.getAll();
				String memberid = "";
				while(attrList.hasMore())
				{
					memberid = (String)attrList.next();
					try
					{
						memberid = getUserIdForDN(escapeJNDI(memberid));				
					}
					catch(Exception e)
					{
						// the raw member value is compared instead
						trace.infoTrace("member Not found, or Deleted! = " + memberid);
					}
					if(memberid!=null && memberid.equalsIgnoreCase(userid))
					{
						answer.close();
						return true;
					}
				}
            }
            answer.close();
        }
        catch (PartialResultException pre)
        {
			// A PartialResultException from the search or the enumeration, as JNDI raises for
			// referrals it does not follow, ends the check with false rather than an error.
			return false;
        }
        catch (Exception e)
        {
            // Other failures are rethrown as OperationError 1006 carrying the original exception's
            // message.
            System.err.println("Could\tnot\tupdate/add user\t<" + userid + ">.");
            e.printStackTrace();
            trace.errorTrace("DN= " + DirConfigInfo.dn + " URL= " + DirConfigInfo.ldapURL);
            trace.exceptionTrace(e);
			throw new OperationError(1006, e.getMessage());
        }
        trace.infoTraceExit("isMemberOfGroup");
        return false;
    }

    /**
     * This and the configuration getters below read static DirConfigInfo fields only; none of them
     * touches the directory.
     */
    public int getMaxSearchEntries ()
    {
		return DirConfigInfo.max_search_entries;
    }



    public int getPasswordLength ()
    {
        return DirConfigInfo.valPasswordLength;
    }
	
    public int getPINLength ()
    {
        return DirConfigInfo.valPINLength;
    }

    public boolean isSoftPhoneInstalled () 
    {
	    return DirConfigInfo.valSoftPhoneInstalled;
    }

    public int getMaxHotelDuration ()
    {
        return DirConfigInfo.valMaxHotelDuration;
    }

    public boolean isMultiDeviceHotellingAllowed () 
    {
	    return DirConfigInfo.valMultiDevHotellingAllowed;
    }

    public boolean isMultiDeviceHotellingLogout () 
    {
	    return DirConfigInfo.valMultiDevHotellingAutologout;
    }

	/**
	 * Delegates to getUserIdForOwnedDeviceName: a device counts as owned when that call yields a
	 * non-empty user id, and null or empty means not owned.
	 */
	public boolean isOwnedDevice(String deviceName) throws OperationError
	{
		trace.infoTraceEnter("isOwnedDevice");
		String userId = getUserIdForOwnedDeviceName(deviceName);
		if ( userId != null && userId.length() != 0 )
		{
			trace.infoTraceExit("isOwnedDevice");
		     return true;
		}
		else
		 	return false;
	} // end isOwnedDevice()

	// true if any of the device names in Vector deviceNames is an owned device
	public boolean isOwnedDevice(Vector deviceNames) throws OperationError
	{
		trace.infoTraceEnter("isOwnedDevice");
		trace.infoTrace("Vector Input Version");

		if ( deviceNames == null || deviceNames.size() == 0 )
			throw new OperationError(300, "Not supported");		


		String deviceName = "%";

		// The owned-device table is fetched once, outside the try, so a failure there propagates
		// unchanged. Each name is then tested with containsKey, which matches keys by equals, so
		// the comparison is exact and case-sensitive.
		Hashtable htManagedDeviceNames = getAllOwnedDevices();
		
		
		try {			
				Enumeration en = deviceNames.elements();
				while ( en.hasMoreElements() )
				{					
					// An element that is not a String raises ClassCastException, which the catch
					// turns into OperationError 350.
					deviceName = (String)en.nextElement();
					if ( htManagedDeviceNames.containsKey(deviceName) )
						return true;
				}

			} 
		catch (Exception e) 
		{
			e.printStackTrace();
			trace.exceptionTrace(e);
			trace.infoTraceError("isOwnedDevice");
			OperationError ae = new OperationError(350, "Error getting the user-id corresponding to the Owned deviceName\n");
			throw ae;
		}
		trace.infoTraceExit("isOwnedDevice");
		return false;
	} // end isOwnedDevice()

    /**
     * Fetches the photo attribute of the user named by the handle. Both the id and the DN must be
     * non-blank, though only the id goes into the filter.
     */
    public byte[] getPhoto (UserHandle uh)
         throws OperationError
    {
		trace.infoTraceEnter("getPhoto");
        String userId = uh.getUserId();
        String userDN = uh.getUserDN();
		
		if ( userId == null || userDN == null )
		    throw new OperationError(-5001, "Invalid UserHandle");
		if ( userId.trim().length() == 0 || userDN.trim().length() == 0 )
		    throw new OperationError(-5001, "Malformed UserHandle");
		
        String allAttributes[] = { photoAttrName };

        String filter = "";

		NamingEnumeration answer = null;
		SearchResult sr = null;
		Attributes a = null;
		Attribute attr = null;
		SearchControls ctls = new SearchControls();
		Vector cookies = new Vector();

		try
		{
			ctls.setReturningAttributes(allAttributes);
			// A positive max_search_entries caps the result count. Zero or a negative value leaves
			// the SearchControls default of no limit.
			if (DirConfigInfo.max_search_entries > 0)
			{
				ctls.setCountLimit(DirConfigInfo.max_search_entries);
			}
			StringBuffer sbTemp = new StringBuffer("(&");
			sbTemp.append(baseFilter);
			sbTemp.append("(").append(uidAttrName).append("=").append(escapeFilter(uh.getUserId())).append("))");
			filter = sbTemp.toString();
			trace.infoTraceEnter("Main Filter " + filter);
			int search_scope = SearchControls.SUBTREE_SCOPE;
			ctls.setSearchScope(search_scope);
			int ntries = 0;
			boolean search_succeed = false;
			while ((!search_succeed) && (ntries <= MAX_TRIES))
			{
				try
				{
					if (!pageControlSupported)
					{
						answer=ctx.search(config.getUserBase(), filter, ctls);					
					}
					else
					{
						// With paging supported, searchInternal receives the cookies vector along
						// with the base, filter and controls.
						answer = searchInternal(config.getUserBase(), filter, ctls, cookies);
					}
					search_succeed = true;
				}
				catch (CommunicationException ce)
				{
					if (ntries < MAX_TRIES)
					{
						if (ntries > 0)
						{
							Sleep();
						}
						makeConnection();
					}					
					ntries++;
				}
			}

			if (ntries > MAX_TRIES)
			{
				trace.errorTrace("Could not connect to LDAP Server\n");
				OperationError exc = new OperationError(-1101, "Error: Cannot Connect to LDAP directory. Exceeded the max# of tries");
				exc.fillInStackTrace();
				throw exc;
			}
			if (cookies.size() > 0)
			{
				boolean moreResults = ((Boolean)cookies.elementAt(0)).booleanValue();
			}
			// only the first entry is considered
			if (null != answer && answer.hasMore()) 
			{
				sr = (SearchResult)answer.next();
				a = sr.getAttributes();
				attr = a.get(photoAttrName);
				if (null != attr) 
				{
					// The value is cast to byte[], so JNDI must return the attribute as binary; a
					// String value raises ClassCastException, which surfaces as -5090. When the
					// entry lacks the attribute, the method closes the enumeration and returns
					// null.
					return (byte[])attr.get();
				}
			}
			
			answer.close();
		}
		catch (Exception e)
		{
            // Every failure inside the try, a cast error included, is rethrown as -5090 without
            // the cause's message.
            trace.infoTraceError("getPhoto");
			e.printStackTrace();
			trace.exceptionTrace(e);
			OperationError ae = new OperationError(-5090, "getPhoto failed ");
			throw ae;
		}
		trace.infoTraceExit("getPhoto");
        return null;
	} // end getPhoto()


    /**
     * Builds the chain of managers above userId, nearest first. Each pass searches for currUid,
     * maps its Manager DN to a user id, appends that id and searches again for it. For example, if
     * a reports to b, b to c, and c has no Manager, the passes add b, then c, then find no Manager
     * on c and stop with [b, c].
     */
    public Vector getReportingHierarchy (String userId)
				   throws OperationError {
        trace.infoTraceEnter("getReportingHierarchy");
		
		if ( null == userId || userId.equals("") )
			throw new OperationError(300, "Not supported");		
        
		String allAttributes[] = { "Manager", "distinguishedName" };
		String filter = "";
		String currUid = "";
		NamingEnumeration answer = null;
		SearchResult sr = null;
		SearchControls ctls = null;
		Attributes a = null;
		Attribute attr = null;
		Vector retValue = new Vector();
		// Set to true only when a pass found a Manager value; this is what drives the next pass of
		// the do-while.
		boolean doWhile = false;
		currUid = userId;
		
		try
		{
			ctls = new SearchControls();
			ctls.setReturningAttributes(allAttributes);
			// walk up the chain of managers
			do
			{
				doWhile = false;
				filter = "";
				
				StringBuffer sb = new StringBuffer("(&");
				sb.append(baseFilter);
				
				if ( null != userId && userId.length() > 0 )
				{
					// The filter tests currUid, the id found in the previous pass, not the
					// original userId. The guard checks userId, which the precondition has already
					// made non-empty.
					sb.append("(").append(uidAttrName).append("=").append(escapeFilter(currUid)).append("))");
				}
				filter = sb.toString();
				int search_scope = SearchControls.SUBTREE_SCOPE;
				ctls.setSearchScope(search_scope);

				int ntries = 0;
				boolean search_succeed = false;
				while ((!search_succeed) && (ntries <= MAX_TRIES))
				{
					try
					{
						answer = ctx.search(config.getUserBase(), filter, ctls);
						search_succeed = true;
					}
					catch (CommunicationException ce)
					{
						if (ntries < MAX_TRIES)
						{
							if (ntries > 0)
							{
								Sleep();
							}
							makeConnection();
						}					
						ntries++;
					}
				}
			
				if (ntries > MAX_TRIES)
				{
					trace.errorTrace("Could not connect to LDAP Server\n");
					OperationError exc = new OperationError(-1101, "Error: Cannot Conenct to LDAP directory. Exceeded the max# of tries");
					exc.fillInStackTrace();
					throw exc;
				}

				if ( null != answer ) 
				{
					String thisdn = "";

					while ( null != answer && answer.hasMore() ) 
					{
						sr = (SearchResult)answer.next();
						
						if ( null == sr ) 
							break;
						a =	sr.getAttributes();
						if ( null == a ) 
							break;
						attr = a.get("Manager");
						if (attr == null)
							continue;
				
						thisdn = (String)attr.get();
						if (thisdn == null)
							continue;
							
						// The mapped id becomes the next pass's search target and, when non-null,
						// is also added to the result.
						currUid = getUserIdForDN(escapeJNDI(thisdn));		
											
						if ( null != currUid ) 
						{
							retValue.addElement(currUid);
						}
						doWhile = true;
					}
					answer.close();
				}
			} while (doWhile);
		}
		catch (Exception e)
		{
			// Failures are logged and swallowed, so the caller gets whatever managers were
			// collected before the error.
			e.printStackTrace();
			trace.errorTrace("User Base = " + config.getUserBase() + " Filter =" + filter);
			trace.exceptionTrace(e);
			trace.infoTraceError("getReportingHierarchy");
		}
		trace.infoTraceExit("getReportingHierarchy");
		return retValue;
	}


    /**
     * Returns telephone numbers of the direct reports of managerUid. The manager's DN comes from
     * getDNForUserId and is matched against the Manager attribute of every user entry.
     */
    public Vector getTelephoneNumbersForAllUsers (String managerUid)
						    throws OperationError {
        trace.infoTraceEnter("getTelephoneNumbersForAllUsers");

		NamingEnumeration answer = null;
        String allAttributes[] = { "telephoneNumber" };
        String filter = "";
        String managerDN = "";
		SearchResult sr = null;
		SearchControls ctls = null;
		Attributes a = null;
		Attribute attr = null;

		Vector retValue = new Vector();

		if ( null == managerUid || managerUid.equals("") )
			throw new OperationError(300, "Not supported");		

		try {
			ctls = new SearchControls();
			ctls.setReturningAttributes(allAttributes);
			StringBuffer searchSb = new StringBuffer("(&");
			searchSb.append(baseFilter);
			if ( null != managerUid && managerUid.length() > 0 )
			{
				managerDN = getDNForUserId(managerUid);
				searchSb.append("(Manager=").append(escapeFilter(managerDN)).append("))");
			}
			filter = searchSb.toString();
			int search_scope = SearchControls.SUBTREE_SCOPE;
			ctls.setSearchScope(search_scope);
			int ntries = 0;
			boolean search_succeed = false;
			while ((!search_succeed) && (ntries <= MAX_TRIES))
			{
				try
				{
		    		answer = ctx.search(config.getUserBase(), filter, ctls);          
					search_succeed = true;
				}
				catch (CommunicationException ce)
				{
					if (ntries < MAX_TRIES)
					{
						if (ntries > 0)
						{
							Sleep();
						}
						makeConnection();
					}					
					ntries++;
				}
			}

			if (ntries > MAX_TRIES)
			{
				trace.errorTrace("Could not connect to LDAP Server\n");
				OperationError exc = new OperationError(-1101, "Error: Cannot Conenct to LDAP directory. Exceeded the max# of tries");
				exc.fillInStackTrace();
				throw exc;
			}
			String tempAttr = "";
			while (null != answer && answer.hasMore()) 
			{
				sr = (SearchResult)answer.next();
				if ( null == sr) 
					continue;
				a = sr.getAttributes();
				if ( null == a) 
					continue;
				attr = a.get("telephoneNumber");
				if ( null == attr) 
				{
					continue;
				}
				else
				{
					// attr.get returns only the first value, so a user with several numbers
					// contributes just one, and a user without the attribute contributes nothing.
					tempAttr = (String)attr.get();		
				}					
				
				retValue.addElement(tempAttr);//only 1 
		    }
		    answer.close();	
		} catch (Exception e) {
			// Errors return the numbers collected so far instead of throwing.
			e.printStackTrace();
			trace.errorTrace("User Base = " + config.getUserBase() + " Filter =" + filter);
			trace.exceptionTrace(e);
			trace.infoTraceError("getTelephoneNumbersForAllUsers");
			return retValue;
		}
		trace.infoTraceExit("getTelephoneNumbersForAllUsers");
		return retValue;
    }

	/**
	 * Changes the base DN used by every later search in this class, through the shared config
	 * object.
	 */
	public void setUserBase (String userBase)
	{
		config.setUserBase(userBase);
	}

	/**
	 * Returns one DirUserInformation per entry whose uidAttrName equals filterInfo. Each record
	 * carries the id, given name, surname, telephone numbers, the departmentAttrName value, the
	 * Manager DN after removeEscDnAttr, and mail.
	 */
	public Vector getUserDetails (String filterInfo)
			     throws OperationError {
		trace.infoTraceEnter("getUserDetails");
		
		if ( null == filterInfo || filterInfo.equals("") )
			throw new OperationError(300, "Not supported");		

        String allAttributes[] = { uidAttrName, "givenName", "sn", "mail", "telephoneNumber", "Manager", departmentAttrName };
		NamingEnumeration answer = null;
        String filter = "";
		SearchResult sr = null;
		SearchControls ctls = null;
		NamingEnumeration telefax = null;
		Attributes a = null;
		Attribute attr = null;
		String tempAttr = "";
		String thisUserId = "";
		String thisGivenName = "";
		String thisSurname = "";
		String thisEmail = "";
		String thisManager = "";
		String thisOfficeAddress = "";
		Vector telephoneNumbers = new Vector();
		Vector retValue = new Vector();

		try {

			ctls = new SearchControls();
			ctls.setReturningAttributes(allAttributes);
			if ( null != filterInfo && filterInfo.length() > 0 )
			{
				StringBuffer sb = new StringBuffer("(&");        
				sb.append(baseFilter);
				sb.append("(").append(uidAttrName).append("=").append(escapeFilter(filterInfo)).append("))");
				filter = sb.toString();
			}
			else
			{
				filter = baseFilter;
			}
			int search_scope = SearchControls.SUBTREE_SCOPE;
			ctls.setSearchScope(search_scope);
			int ntries = 0;
			boolean search_succeed = false;
			while ((!search_succeed) && (ntries <= MAX_TRIES))
			{
				try
				{
					answer = ctx.search(config.getUserBase(), filter, ctls);
					search_succeed = true;
				}
				catch (CommunicationException ce)
				{
					if (ntries < MAX_TRIES)
					{
						if (ntries > 0)
						{
							Sleep();
						}
						makeConnection();
					}					
					ntries++;
				}
			}

			if (ntries > MAX_TRIES)
			{
				trace.errorTrace("Could not connect to LDAP Server\n");
				OperationError exc = new OperationError(-1101, "Error: Cannot Conenct to LDAP directory. Exceeded the max# of tries");
				exc.fillInStackTrace();
				throw exc;
			}
			
		    while ( null != answer && answer.hasMore() ) 
		    {
					
				sr = (SearchResult)answer.next();               				

				a = sr.getAttributes();
								
				// Entries without a user id or without mail are skipped. Both checks come before
				// telephone numbers are gathered, so a skipped entry leaves nothing in
				// telephoneNumbers.
				attr = a.get(uidAttrName);

				if ( attr == null ) 
					continue;
				
				thisUserId = (String)attr.get();
			
				attr = a.get("givenName");
				if ( null != attr ) 
					thisGivenName = (String)attr.get();
				else
					thisGivenName = "";
				
				attr = a.get("sn");
				if ( null != attr ) 
					thisSurname = (String)attr.get();
				else 
					thisSurname = "";
			

				
				attr = a.get("mail");
				if ( attr == null ) 
					continue;
				thisEmail = (String)attr.get();
				if ( null == thisEmail ) 
					thisEmail = "";


				// The loop body runs once and then breaks; it copies every telephoneNumber value
				// into the reused buffer.
				for ( int i=1 ; ; i++ ) 
				{
					attr = a.get("telephoneNumber");
					if ( null != attr ) 
					{
						telefax = attr.getAll();
						while ( null != telefax && telefax.hasMore() ) 
						{
							tempAttr = (String)telefax.next();
							telephoneNumbers.addElement(tempAttr);
						}
						telefax.close();
					}
					break;
				}					
				

				attr = a.get(departmentAttrName);
				if ( null != attr ) 
				{
					thisOfficeAddress = (String)attr.get();
					if ( null == thisOfficeAddress )
						thisOfficeAddress = "";
				}
				else 
				{
					thisOfficeAddress = "";
				}


				attr = a.get("Manager");
				if ( null != attr ) 
				{
					thisManager = removeEscDnAttr((String)attr.get());
				}
				else 
				{
					thisManager = "";
				}
				if ( null == thisManager )
					thisManager = "";

				// The buffer is cloned for each record and cleared right after, so the same Vector
				// is reused for the next entry. The department value goes into the
				// thisOfficeAddress slot.
				DirUserInformation d = new DirUserInformation(thisUserId, "", thisGivenName, "", thisSurname, (Vector)telephoneNumbers.clone(), thisOfficeAddress, thisManager, thisEmail);

				telephoneNumbers.removeAllElements();
				retValue.addElement(d);

			}

			answer.close();
		} catch (Exception e) {
			// Errors return the records built so far instead of throwing.
			e.printStackTrace();
			trace.errorTrace("User Base = " + config.getUserBase() + " Filter =" + filter);
			trace.exceptionTrace(e);
			trace.infoTraceError("getUserDetails");
			return retValue;
		}
		trace.infoTraceExit("getUserDetails");
		return retValue;
	}
	
	

}
