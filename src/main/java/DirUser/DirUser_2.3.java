/*
 * Answers directory lookups over one JNDI DirContext: the employees of a manager, the GUID of a
 * user, the users enabled for CTI, and the manager and assistant tables, plus a few flags read
 * from DirConfigInfo statics. Every search uses the same retry loop. On a CommunicationException
 * it calls makeConnection, calling Sleep first from the second reconnect on, and tries again.
 * After MAX_TRIES + 1 failed attempts it throws code -1101. All queries read the instance state
 * config, ctx, baseFilter, uidAttrName and pageControlSupported, so it has to be set up before the
 * first call. getListOfCTIEnabledUsers chains several searches, and the GUIDs and DNs from one
 * step become the filters of the next.
 */
package DirUser;

import java.util.Vector;
import javax.naming.CommunicationException;
import javax.naming.NamingEnumeration;
import javax.naming.PartialResultException;
import javax.naming.directory.Attribute;
import javax.naming.directory.Attributes;
import javax.naming.directory.DirContext;
import javax.naming.directory.SearchControls;
import javax.naming.directory.SearchResult;

/**
 * One directory connection serves both interfaces; all instances share the static trace and
 * MAX_TRIES.
 */
public class DirUser_2 implements ARTInterface, ManagerAssistantDirectoryInterface  {

    /**
     * Static and shared: every public method logs its entry, errors and exit here, so it must be
     * set before any method runs.
     */
    public static TraceModuleImpl trace;
    /**
     * With 3, a search runs at most four times (counter 0 to 3) and makeConnection is called at
     * most three times; changing it changes every retry loop in the class.
     */
    private static int MAX_TRIES = 3;
    /**
     * Supplies the user base for the user searches; the CTI-related bases and limits come from
     * DirConfigInfo statics instead.
     */
    private DirConfigInfo config;
    /**
     * Must be usable before the first query, because the retry loops call makeConnection only
     * after a CommunicationException, not before the first attempt.
     */
    private DirContext ctx = null;
    /**
     * Placed inside the AND of the manager search, so it must itself be a complete parenthesised
     * filter.
     */
    private String baseFilter;
    /**
     * Attribute treated as the user id: getGUIDFromUserSearchAttr matches on it, and the employee
     * and CTI user lists return it.
     */
    private String uidAttrName;
    /**
     * When true, the CTI searches run through searchInternalExact instead of calling ctx.search
     * directly; it starts false.
     */
    private boolean pageControlSupported = false;

	/**
	 * Returns the uidAttrName values of all entries under the user base whose Manager attribute
	 * equals the manager's DN, which comes from getDNForUserId and is then escaped. A null or
	 * empty uid is rejected with code 300 before any search. Any Exception while building,
	 * searching or reading is logged with the base and filter and rethrown as code 1005 carrying
	 * the original message.
	 */
	public Vector getEmployeesForManager(String managerUid) throws OperationError	{
		trace.infoTraceEnter("getEmployeesForManager");
		if ((null == managerUid) || (managerUid.equals(""))){
				throw (new OperationError(300, "Not supported"));
		}
		else {
			String filter = "";
			NamingEnumeration results = null;
			SearchControls controls = null;
			String dn = "";
			Vector employees = new Vector();
			try
			{
				controls = new SearchControls();
				controls.setReturningAttributes(new String[]{uidAttrName});			
				if (null != managerUid && 0 < managerUid.length()){
					filter += "(&" + baseFilter;
					// With a baseFilter of (objectclass=person), the filter becomes
					// (&(objectclass=person)(Manager=<escaped manager DN>)).
					filter += "(Manager=" + escapeFilter(getDNForUserId(managerUid)) + "))";
				}
					// Search the UserBase tree
				controls.setSearchScope(SearchControls.SUBTREE_SCOPE);
				boolean bFlagDone = false;
				int count = 0;
				// Trace with MAX_TRIES 3: a failure at count 0 reconnects without sleeping,
				// failures at 1 and 2 sleep and then reconnect, and a failure at 3 only raises
				// count to 4, which ends the loop. Only CommunicationException is retried; other
				// naming errors go to the outer catch.
				while ((!bFlagDone) && (count <= MAX_TRIES)) {
					try {
						results = ctx.search(config.getUserBase(), filter, controls);
						bFlagDone = true;
					} catch (CommunicationException ce) {
						if (count < MAX_TRIES) {
							if (count>0)
								Sleep();
							makeConnection();
						}
    					count ++;
				   }
				}
				// count passes MAX_TRIES only when every attempt failed; after a successful search
				// it stays at 3 or below.
				if (count > MAX_TRIES) {
					trace.errorTrace("Could not connect to LDAP Server\n");
 			 	    OperationError op = new OperationError(-1101, "Error: Cannot Conenct to LDAP directory. Exceeded the max# of tries");
 					op.fillInStackTrace();
 					throw op;
				}
				
				while ((null != results) && (results.hasMore())) {
				   // Fetch the next result
				   SearchResult result = (SearchResult)results.next();
				   // Extract the attributes
				   Attributes attrs = result.getAttributes();
				   // Only uidAttrName was requested, so each entry carries just that attribute;
				   // the list keeps server order and does not remove duplicates.
				   Attribute attr = attrs.get(uidAttrName);
				   String uid = (String)attr.get();
				   employees.addElement(uid);
				}	
				results.close();
			}
			catch (Exception e)
			{
				e.printStackTrace();		
				trace.errorTrace("User Base = " + config.getUserBase() + " Filter =" + filter );
				trace.exceptionTrace(e);
				trace.infoTraceError("getEmployeesForManager");
				throw (new OperationError(1005, e.getMessage()));
			}
			trace.infoTraceExit("getEmployeesForManager");
			return employees;
		}
	}

	/**
	 * Finds the entry whose uidAttrName equals the escaped input and returns its GUID attribute as
	 * a string. Only the first match is read. No match, or a match without the attribute, yields
	 * the empty string rather than an error. A null or empty input is rejected with code 300.
	 */
	public String getGUIDFromUserSearchAttr(String userSearch) throws OperationError
	{
		trace.infoTraceEnter("getGUIDFromUserSearchAttr " + userSearch);
		if ((null == userSearch) || (userSearch.equals(""))){
				throw (new OperationError(300, "Operation not supported"));
		}
		else {
			String filter = "";
			NamingEnumeration results = null;
			SearchControls controls = null;
			String guid = "";
			Attribute guidAttr = null;
			try
			{
				controls = new SearchControls();
				controls.setReturningAttributes((new String[]{"ciscoatGUID"}));
				// With uidAttrName uid and input jdoe, the filter is (uid=jdoe), with the value
				// escaped by escapeFilter.
				filter += "("+uidAttrName+"="+escapeFilter(userSearch)+")";
					// Search the UserBase tree
				controls.setSearchScope(SearchControls.SUBTREE_SCOPE);
				boolean bFlagDone = false;
				int jj = 0;
				while ((!bFlagDone) && (jj <= MAX_TRIES)) {
					try {
						results = ctx.search(config.getUserBase(), filter, controls);
						bFlagDone = true;
					} catch (CommunicationException ce) {
						if (jj < MAX_TRIES) {
							if(jj>0)
							Sleep();
							makeConnection();
						}
						jj ++;
					}
				}
				if (jj > MAX_TRIES) {
					trace.errorTrace("Could not connect to LDAP Server\n");
 				 	OperationError op = new OperationError(-1101, "Error: Cannot Conenct to LDAP directory. Exceeded the max# of tries");
 					op.fillInStackTrace(); 
 					throw op;
				}
				// Even if several entries share the value, only the first is used; the rest stay
				// unread until the enumeration is closed.
				if ((null != results) && (results.hasMore())) {
					// Fetch the next result
					SearchResult result = (SearchResult)results.next();
					if(null != result)
					{
					  Attributes attrs = result.getAttributes();
					  if(null != attrs)
						guidAttr = attrs.get("ciscoatGUID");
					  if(null != guidAttr)
						guid = (String)guidAttr.get();
					}
				}
				results.close();
			}
			catch (Exception e)
			{
				e.printStackTrace();
				trace.exceptionTrace(e);
				trace.infoTraceError("getUserName");
				// Any Exception here, from the search or from reading the attribute, becomes code
				// 1002 with the original message.
				throw (new OperationError(1002, e.getMessage()));
			}
			trace.infoTraceExit("getGUIDFromUserSearchAttr UID="+userSearch+" UserGUID="+guid);
			return guid;
		}
	}

    /**
     * Reads a static field of DirConfigInfo, so every instance gives the same answer.
     */
    public boolean isHotellingInstalled() {
        return DirConfigInfo.valHotellingInstalled;
    }

	// Reads the value of the feature flag in ccnAppProfile for 
	//  IAQ feature.
    public boolean isIAQFlag() {
		return DirConfigInfo.IAQFlag;
	}

	/**
	 * Passes true as the flag, so callers of this form get the same behaviour as
	 * getIPMAUsers(clientId, true).
	 */
	public IPMAInfo getIPMAUsers(String clientId) throws Exception {
		return this.getIPMAUsers(clientId, true);
	}

    /**
     * Creates a fresh IPMAInfo and passes its manager and assistant tables, the client id and the
     * flag to getIPMAManagersAssistants, then returns that same object. A null or empty client id
     * and any Exception from the fill both end in code -6000. The cause appears only in the trace
     * and the printed stack.
     */
    public IPMAInfo getIPMAUsers(String clientId, boolean _flag) throws Exception {

	  trace.infoTraceEnter("getIPMAUsers with ignoreInvalidUser flag="+_flag+"appName="+clientId);
      IPMAInfo returnVal = new IPMAInfo();

      try {
        if (null != clientId && clientId.length() != 0) {
		  trace.infoTrace("Calling getIPMAManagersAssistants");
          getIPMAManagersAssistants(returnVal.getManagerInfoTable(), returnVal.getAssistantInfoTable(),clientId, _flag);
        } else {
			trace.infoTraceError("Input parameter appName is null");
            throw new OperationError(-6000, "AppName parameter cannot be null \n") ;
         }
      } catch (Exception e) {
	    trace.infoTraceError("getIPMAUsers");
        e.printStackTrace () ;
		trace.exceptionTrace(e);
        throw new OperationError (-6000, "getIPMAUsers failed ");
      }
      return returnVal;
    }

    /**
     * Returns the static URL held by DirConfigInfo, not one read from ctx.
     */
    public String getLDAPURL() {
    	return DirConfigInfo.ldapURL;
    }

    /**
     * Passes false, so the list holds only user ids, with no common names and no empty
     * placeholders.
     */
    public Vector getListOfCTIEnabledUsers() {
	  boolean _flag = false;
      return getListOfCTIEnabledUsers(_flag);
    }

    /**
     * Collects the users enabled for CTI. It first searches application profiles under
     * DirConfigInfo.ciscoBase that have the CTI flag set. Then it finds users by those profiles'
     * GUIDs. For profiles without a GUID, it finds the user profiles that reference them and then
     * the users that reference those user profiles. With _flag true the result holds uid and cn in
     * pairs, with "" for a missing value, so entry 2i is a uid and 2i+1 its name. Failures are
     * logged, and whatever was collected so far is returned.
     */
    public Vector getListOfCTIEnabledUsers(boolean _flag) {
      trace.infoTraceEnter("getListOfCTIEnabledUsers");		
      String filter = "";
      NamingEnumeration results = null;
      String filterCtiUid = null;
      SearchControls controls = null;
      String userBase = null;
      String dn = "";
      Vector filters = new Vector();
      String user = new String();
      Vector tmpVector = new Vector();
	  Vector usersAttr = new Vector();
	  String uid = null;
	  String userName = null;
	  String uName = null;
      Vector guidVector = new Vector();
	  int jj = 0;
	  int k =0;
	  int iterationCount = 0;
	  int count = 0;
	  // DNs of the user profiles found for application profiles without a GUID
	  Vector profileDns = new Vector();

      try
      {
      userBase = config.getUserBase();
      controls = new SearchControls();
      controls.setReturningAttributes((new String[]{"ciscoatGUID"}));
	  controls.setReturningObjFlag(true);
      // Search the CTI-enabled application profiles under the Cisco base
	  filterCtiUid = "(&(ciscoCCNatCTIUseEnabled=true)" ;    
      filter+=filterCtiUid+"(objectclass=ciscoCCNocAppProfile))";
      String filterMgr = "";
	  controls.setSearchScope(SearchControls.SUBTREE_SCOPE);

	  boolean bFlagDone = false;
	  int cc = 0;
	  // Same retry pattern as in getEmployeesForManager: at most MAX_TRIES + 1 attempts, with
	  // makeConnection between them. pageControlSupported decides which search call each attempt
	  // makes.
	  while ((!bFlagDone) && (cc <= MAX_TRIES)) {
	    try {
		  if( pageControlSupported == true ) {
            results = (NamingEnumeration) searchInternalExact(DirConfigInfo.ciscoBase, filter, controls) ;
          } else {
            results = (NamingEnumeration) ctx.search(DirConfigInfo.ciscoBase, filter, controls) ;
		  }
		  bFlagDone = true;
	    } catch (CommunicationException ce) {
		  if (cc < MAX_TRIES) {
			if(cc>0)
		    Sleep();
			makeConnection();
		  }
		  cc ++;
	    }
	  }
	  if (cc > MAX_TRIES) {
           trace.errorTrace("Could not connect to LDAP Server\n");
 		   OperationError op = new OperationError(-1101, "Error: Cannot Connect to LDAP directory. Exceeded the max# of tries");
 		   op.fillInStackTrace();
 		   throw op;
	  }

      while ((null != results) && (results.hasMore()))
      {
        // Fetch the next result
	    SearchResult result = (SearchResult)results.next();

		String searchResultDN;
		// Relative names are made absolute by appending the search base after ", ": if processName
		// gives cn=App1, the DN is "cn=App1, " followed by ciscoBase. Absolute names go through
		// processName and then convertToBindDN.
		if (result.isRelative() == true) {
		  searchResultDN = processName(result.getName()) + ", " + DirConfigInfo.ciscoBase;
	      trace.infoTrace("DN (relative ) " + searchResultDN);
		} else {
		  searchResultDN = convertToBindDN(processName(result.getName()));
	      trace.infoTrace("DN (absolute) " + searchResultDN);
		}

			// put in a Vector, the GUID which are valid and those which are not.
			// if GUID is valid put it in a vector 
 		    // else put the DN in a string vector. These are then used to search the user object.
			Attribute guidVal = null;
			String guidValue = "" ;
		    guidVal = result.getAttributes().get("ciscoatGUID");
			if( guidVal != null ) {
		      guidValue= (String) guidVal.get();
			} 
			// Each profile lands in exactly one list: a non-blank GUID goes to guidVector,
			// otherwise its DN goes to tmpVector for the reference path. A GUID of only spaces
			// counts as missing because of the trim.
			if((  guidValue != null) && 
	 		   ( guidValue.trim().equalsIgnoreCase("") == false ) ) {
			  guidVector.addElement(guidValue);
			} else { // i.e. Null GUID or Empty GUID
				tmpVector.addElement(searchResultDN);
			}

     	// Throttles large result sets. The check runs before the counter grows and skips zero, so
     	// with a MAX_ITERATION_FOR_SLEEP of 50 the pause follows the 51st, 101st and later
     	// entries. An interrupt is only logged and the loop continues.
     	if((iterationCount != 0) && (iterationCount%DirConfigInfo.MAX_ITERATION_FOR_SLEEP ==0))
        {
        	try {
          		this.sleep(DirConfigInfo.MAX_ITERATION_SLEEP_TIME);
        	} catch (java.lang.InterruptedException ie) {
          		trace.infoTrace("getListOfCTIEnabledUsers[1] : After sleep. Caught InterruptyedException.");
        	}
        }
       iterationCount++;
			
      }
      results.close();
		
	  // Look up the users directly by their GUID
	  if (guidVector.isEmpty() == false) {
        // GUID path: new controls so the returned attributes follow _flag; cn is requested only
        // when the caller wants names.
        controls = new SearchControls();

		if (_flag == true) {
		  controls.setReturningAttributes((new String[]{uidAttrName, "cn"}));
		} else {
		  controls.setReturningAttributes((new String[]{uidAttrName}));
		}
		controls.setReturningObjFlag(true);

		String filterIpma = "";
		String filterOC = "";
    	filterOC = "(objectclass=" + DirConfigInfo.userObjectClass + ")";
        filters.removeAllElements();
      
        filters.addElement ("ciscoatGUID");
        int iDirTypeValue = 0;
	    // The value passed to createSearchFilterVector depends only on whether
	    // DirConfigInfo.dirType equals Default, ignoring case; any other type passes 0.
	    if(DirConfigInfo.dirType.equalsIgnoreCase("Default")) {	
		   iDirTypeValue = 198;
	    } else {
		   iDirTypeValue = 0;
	    }	 

    	// The GUID list becomes a vector of filter fragments; each fragment gets its own search
    	// and is ANDed with the user object class.
    	Vector _filtervector = createSearchFilterVector(iDirTypeValue, filters, guidVector);
    	int size = _filtervector.size();

        for ( k = 0; k < size; k++) {
       	    filterIpma = "";
            filterIpma = String.valueOf(_filtervector.elementAt(k));
       	    // With a userObjectClass of person and a fragment F, the filter is
       	    // (&(objectclass=person)F).
       	    filter = "(&"+filterOC+filterIpma+ ")" ;
			controls.setSearchScope(SearchControls.SUBTREE_SCOPE);
			bFlagDone = false;
			jj = 0;
			while ((!bFlagDone) && (jj <= MAX_TRIES)) {
	    	  try {
				// Searching for the users in the user base
				if( pageControlSupported == true ) {
				  results = (NamingEnumeration) searchInternalExact(userBase, filter, controls)  ;
				} else {
				  results = (NamingEnumeration) ctx.search(userBase, filter, controls)  ;
				}
				bFlagDone = true;
	    	  } catch (CommunicationException ce) {
				if (jj < MAX_TRIES) {
		    	  if(jj>0)
					  Sleep();
		    	  makeConnection();
				 }
				jj ++;
	     	  }
		   }
		   if (jj > MAX_TRIES) {
 				trace.errorTrace("Could not connect to LDAP Server\n");
 			 	OperationError op = new OperationError(-1101, "Error: Cannot Connect to LDAP directory. Exceeded the max# of tries");
 				op.fillInStackTrace(); 
 				throw op;
		   }

	       // count restarts for each fragment, so the per-entry pause applies within one result
	       // set; k throttles the number of searches the same way at the end of each pass.
	       count = 0;
           while ((null != results) && (results.hasMore()))
           {
            // Fetch the next result
	       	SearchResult result = (SearchResult)results.next();
	        // Extract the attributes
	       	Attributes attrs = result.getAttributes() ;
  	    	Attribute _attr = attrs.get(uidAttrName);
			// With _flag true, two entries are always appended per result, even when both
			// attributes are missing, so the uid/cn pairs stay aligned; with _flag false, a result
			// without a uid adds nothing.
			if(_flag == true) {
	   	            if( null != _attr)
				    {
	   			    	uid = (String)_attr.get();
	   			    	usersAttr.addElement(uid);
  		   	               
  		    		}
					else
		   			   	usersAttr.addElement(new String(""));
				   // Get the common name attribute		

				Attribute _attrCn =  attrs.get("cn");
                if( null != _attrCn) {
				  uName = (String) _attrCn.get();
				  usersAttr.addElement(uName);
				} else {
				  usersAttr.addElement(new String(""));
				}
			} else {
		    	if( null != _attr )
				{
		    		uid = (String)_attr.get();
		    		usersAttr.addElement(uid);
		    	}

			}

			if((count != 0) && ( count % DirConfigInfo.MAX_ITERATION_FOR_SLEEP == 0)) {
	        	try {
		          this.sleep(DirConfigInfo.MAX_ITERATION_SLEEP_TIME);
	        	} catch (java.lang.InterruptedException ie) {
		        trace.infoTrace("getListOfCTIEnabledUsers [3] : After sleep. Caught InterruptyedException.");
	        	}
	        }
			count++;
		}

        results.close();
		// k starts at 0 and is checked after its search, so the first pause between searches
		// follows search number MAX_ITERATION_FOR_SLEEP + 1.
		if((k != 0) && ( k % DirConfigInfo.MAX_ITERATION_FOR_SLEEP == 0)) {
			try {
                this.sleep(DirConfigInfo.MAX_ITERATION_SLEEP_TIME);
			} catch (java.lang.InterruptedException ie) {
				trace.infoTrace("getListOfCTIEnabledUsers[2] : After sleep. Caught InterruptyedException.");
			}
		}
	  }
	}

	  // Without a GUID, go through the user profiles that point at the application profiles
	  if (tmpVector.isEmpty() == false) {
        // No-GUID path, step one: find user profiles under ciscoBase whose application-profile
        // attribute holds one of the collected DNs. Only cn is requested because just each entry's
        // DN is kept.
        controls = new SearchControls();
        controls.setReturningAttributes((new String[]{"cn"}));
	    controls.setReturningObjFlag(true);

		String filterIpma = "";
		String filterOC = "";
    	filterOC = "(objectclass=ciscoocUserProfile)";
        filters.removeAllElements();
        filters.addElement ("ciscoatAppProfile");
        int iDirTypeValue = 0;
	    if(DirConfigInfo.dirType.equalsIgnoreCase("Default")) {	
		   iDirTypeValue = 198;
	    } else {
		   iDirTypeValue = 0;
	    }	 

    	Vector _filtervector = createSearchFilterVector(iDirTypeValue, filters, tmpVector);
    	int size = _filtervector.size();

        for ( k = 0; k < size; k++) {
       	    filterMgr = "";
       	    filterIpma = "";
            filterIpma = String.valueOf(_filtervector.elementAt(k));
       	    filter = "";
       	    filter += "(&"+filterOC+filterIpma+ ")" ;
			controls.setSearchScope(SearchControls.SUBTREE_SCOPE);
			bFlagDone = false;
			jj = 0;
			while ((!bFlagDone) && (jj <= MAX_TRIES)) {
         		try {
	   				//  Searching for Attribute ciscoatAppProfile
	   				// In ciscoBase
	   				if( pageControlSupported == true ) {
					  results = (NamingEnumeration) searchInternalExact(DirConfigInfo.ciscoBase, filter, controls) ;
	   				} else {
			   		  results = (NamingEnumeration) ctx.search(DirConfigInfo.ciscoBase, filter, controls) ;
	   				}
		    		bFlagDone = true;
			    } catch (CommunicationException ce) {
			       	if (jj < MAX_TRIES) {
					   if(jj>0)
			           Sleep();
			       	   makeConnection();
		     	    }
					jj ++;
	     		}
			}
		    if (jj > MAX_TRIES) {
 			    trace.errorTrace("Could not connect to LDAP Server\n");
 			    OperationError op = new OperationError(-1101, "Error: Cannot Connect to LDAP directory. Exceeded the max# of tries");
 			    op.fillInStackTrace();
 			    throw op;
			}

	        count = 0;
            while ((null != results) && (results.hasMore())) {
            	// Fetch the next result
			   	SearchResult result = (SearchResult)results.next();

 				String searchResultDN;
 				if (result.isRelative() == true) {
 				  searchResultDN = processName(result.getName()) + ", " + DirConfigInfo.ciscoBase;
 			      trace.infoTrace("DN (relative) " + searchResultDN);
 				} else {
 				  searchResultDN = convertToBindDN(processName(result.getName()));
 			      trace.infoTrace("DN (absolute) " + searchResultDN);
 				}

			   // DNs are rebuilt the same way as for the application profiles and gathered in
			   // profileDns for the final user search; this step adds nothing to usersAttr.
			   profileDns.addElement(searchResultDN);
			  if((count != 0) && ( count % DirConfigInfo.MAX_ITERATION_FOR_SLEEP == 0)) {
               	  try {
			       	  this.sleep(DirConfigInfo.MAX_ITERATION_SLEEP_TIME);
               	  } catch (java.lang.InterruptedException ie) {
			        trace.infoTrace("getListOfCTIEnabledUsers [5] : After sleep. Caught InterruptyedException.");
               	  }
            	}
			  count++;
			}


			results.close();
			if((k != 0) && ( k % DirConfigInfo.MAX_ITERATION_FOR_SLEEP == 0)) {
			  try {
	            this.sleep(DirConfigInfo.MAX_ITERATION_SLEEP_TIME);
			  } catch (java.lang.InterruptedException ie) {
				trace.infoTrace("getListOfCTIEnabledUsers[4] : After sleep. Caught InterruptyedException.");
			  }
			}
			
       	}
		
      // Search the users that reference the found user profiles
      controls = new SearchControls();
      // Step two runs inside the no-GUID branch only after all user-profile searches have
      // finished, so it sees the whole profileDns list.
      if (_flag == true) {
		controls.setReturningAttributes((new String[]{uidAttrName, "cn"}));
      } else {
        controls.setReturningAttributes((new String[]{uidAttrName}));
	  }

		filterIpma = "";
		filterOC = "";
    	filterOC = "(objectclass=" + DirConfigInfo.userObjectClass + ")";
        filters.removeAllElements();
      
        // Both reference attributes go into the filter vector, so a user can match through either.
        // Here the Default directory type passes 43 instead of 198.
        filters.addElement ("ciscoatUserProfileString");
        filters.addElement ("ciscoatUserProfile");
        iDirTypeValue = 0;
	    if(DirConfigInfo.dirType.equalsIgnoreCase("Default")) {	
		   iDirTypeValue = 43;
	    } else {
		   iDirTypeValue = 0;
	    }	 

    	_filtervector = createSearchFilterVector(iDirTypeValue, filters, profileDns);
    	size = _filtervector.size();

        for ( k = 0; k < size; k++) {
       	    filterMgr = "";
       	    filterIpma = "";
            filterIpma = String.valueOf(_filtervector.elementAt(k));
       	    filter = "(&"+filterOC+filterIpma+ ")" ;
			controls.setSearchScope(SearchControls.SUBTREE_SCOPE);
			bFlagDone = false;
			jj = 0;
			while ((!bFlagDone) && (jj <= MAX_TRIES)) {
	    	  try {
				//  Searching for Attribute ciscoatUserProfile and ciscoatUserProfileString
				// In the user base
				if( pageControlSupported == true ) {
				  results = (NamingEnumeration) searchInternalExact(userBase, filter, controls)  ;
				} else {
				  results = (NamingEnumeration) ctx.search(userBase, filter, controls)  ;
				}
				bFlagDone = true;
	    	  } catch (CommunicationException ce) {
				if (jj < MAX_TRIES) {
		    	  if(jj>0)
					  Sleep();
		    	  makeConnection();
				 }
				jj ++;
	     	  }
		   }
		   if (jj > MAX_TRIES) {
 				trace.errorTrace("Could not connect to LDAP Server\n");
 			 	OperationError op = new OperationError(-1101, "Error: Cannot Connect to LDAP directory. Exceeded the max# of tries");
 				op.fillInStackTrace(); 
 				throw op;
		   }

	       count = 0;
           while ((null != results) && (results.hasMore())) {
            // Fetch the next result
	       	SearchResult result = (SearchResult)results.next();
	        // Extract the attributes
	       	Attributes attrs = result.getAttributes() ;
  	    	Attribute _attr = attrs.get(uidAttrName);
			// Same pair layout as in the GUID path, so users from both paths share one list;
			// nothing removes a user that several searches return.
			if(_flag == true) {
	   	            if( null != _attr)
				    {
	   			    	uid = (String)_attr.get();
	   			    	usersAttr.addElement(uid);
  		   	               
  		    		}
					else
		   			   	usersAttr.addElement(new String(""));
				   // Get the common name attribute		

				Attribute _attrCn =  attrs.get("cn");
                if( null != _attrCn) {
				  uName = (String) _attrCn.get();
				  usersAttr.addElement(uName);
				} else {
				  usersAttr.addElement(new String(""));
				}
			} else {
		    	if( null != _attr )
				{
		    		uid = (String)_attr.get();
		    		usersAttr.addElement(uid);
		    	}

			}

			if((count != 0) && ( count % DirConfigInfo.MAX_ITERATION_FOR_SLEEP == 0)) {
	        	try {
		          this.sleep(DirConfigInfo.MAX_ITERATION_SLEEP_TIME);
	        	} catch (java.lang.InterruptedException ie) {
		        trace.infoTrace("getListOfCTIEnabledUsers [7] : After sleep. Caught InterruptyedException.");
	        	}
	        }
			count++;
		}

        results.close();
		if((k != 0) && ( k % DirConfigInfo.MAX_ITERATION_FOR_SLEEP == 0)) {
			try {
                this.sleep(DirConfigInfo.MAX_ITERATION_SLEEP_TIME);
			} catch (java.lang.InterruptedException ie) {
				trace.infoTrace("getListOfCTIEnabledUsers[6] : After sleep. Caught InterruptyedException.");
			}
		}
	  }
    
	  }
	  							
    	}
      catch (PartialResultException pe)
      {
        // A PartialResultException is logged like any other failure; in both catch blocks the
        // method falls through and returns the users gathered so far.
        pe.printStackTrace();
		trace.errorTrace("User Base = " + userBase + " Filter =" + filter );
		trace.exceptionTrace(pe);
		trace.infoTraceError("getListOfCTIEnabledUsers");
      }
      catch (Exception e)
      {
        e.printStackTrace();		
		trace.errorTrace("User Base = " + userBase + " Filter =" + filter );
		trace.exceptionTrace(e);
		trace.infoTraceError("getListOfCTIEnabledUsers");
      }

      trace.infoTraceExit("getListOfCTIEnabledUsers");
	  // Never null: callers get an empty Vector when nothing matched or when a caught failure came
	  // before any result.
	  return usersAttr;
    }

}
