/*
 * Looks up users in an LDAP directory through one shared DirContext and returns user-ids, user
 * handles or DirUserInfo records. Each search method builds an LDAP filter string from its
 * arguments, escaping the values first. It then runs a subtree search under the configured user
 * base or under DirConfigInfo.profileBase and walks the returned NamingEnumeration. All searches
 * share one retry scheme: a CommunicationException triggers makeConnection, with Sleep before
 * later attempts, and when every attempt fails an OperationError -1101 is raised. The ctx,
 * baseFilter and attribute-name fields must be set before any lookup runs; when
 * pageControlSupported is true, user searches go through searchInternal or searchInternalExact
 * instead of ctx.search.
 */
package DirUser;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;
import javax.naming.CommunicationException;
import javax.naming.NamingEnumeration;
import javax.naming.SizeLimitExceededException;
import javax.naming.directory.Attribute;
import javax.naming.directory.Attributes;
import javax.naming.directory.DirContext;
import javax.naming.directory.SearchControls;
import javax.naming.directory.SearchResult;

/**
 * This class provides methods for extracting data from and modifying 
 * the LDAP directory.
 */
public class DirUser_2 implements ARTInterface, ManagerAssistantDirectoryInterface
{
    /**
     * Static trace sink shared by all instances; every public lookup logs entry, exit and errors
     * through it, so it must be assigned before any method here runs.
     */
    public static TraceModuleImpl trace;

    /**
     * Retry bound for the search loops, which run while loop <= MAX_TRIES starting at 0. With 3, a
     * search is tried up to four times and makeConnection is called at most three times before
     * -1101 is thrown.
     */
    private static int MAX_TRIES = 3;

	/** filter part added to user searches unless system users are searched too */
	private static String SYSTEM_USER = "";

	/**
	 * Supplies the user base DN that every user search starts from and that is logged when
	 * getUserIds fails.
	 */
	private DirConfigInfo config;
	/**
	 * Directory context used by every search; the retry loops call makeConnection when a search on
	 * it fails with a CommunicationException.
	 */
	private DirContext ctx = null;

	/**
	 * Filter fragment that restricts matches to user entries; getUserIds and getUserInfo AND it
	 * into their filters, and getUserIds uses it alone when no name is given.
	 */
	private String baseFilter;        
	/**
	 * Attribute holding the department number; getUserInfo copies it into DirUserInfo, and
	 * getUserInfoByFilter always matches it non-exactly.
	 */
	private String departmentAttrName;
    /**
     * Attribute holding the user-id; every user search requests it, and entries without it are
     * skipped.
     */
    private String uidAttrName;
    
    /**
     * When true, user searches use searchInternalExact or searchInternal rather than ctx.search;
     * only getUserInfo gets a size-limit flag back from that path, through its searchCookie
     * vector.
     */
    private boolean pageControlSupported = false;    

	/**
	 * Resolves a user-id to a UserHandle that pairs the id with the DN returned by getDNForUserId.
	 * Null, empty or blank ids fail with -5201 before any lookup, and a null or blank DN fails
	 * with -5202.
	 */
	public UserHandle getUserHandleFromUserId(String uid) throws OperationError{


			if (null == uid || uid.trim().equals("")){
				throw new OperationError(-5201, "UserId is empty");
			}
			else
			{                
				// An OperationError from inside the block, including the -5202 raised below, is
				// rethrown unchanged; any other exception becomes -5203, and its own message is
				// not carried over.
				try {
					String la = getDNForUserId(uid);
					if (null == la  || la.trim().equals("")){
						throw new OperationError(-5202, "UserId doesn't exist");                    
					}else{
						UserHandle uh = new UserHandle(uid, la);
						return uh;
					}
					
				} catch (OperationError oe) {
					throw oe;
				} catch (Exception eau) {
					throw new OperationError(-5203, "getUserHandleFromUserId");
				}                               
			}
			
			


	}


    /**
     * Returns the user-ids of all users matching the base filter.
     *
     * @return a vector of user-ids as String objects
     * @exception OperationError
     */
    public Vector getUserID() throws OperationError {

        // Passing null makes getUserIds skip the name split and search with baseFilter alone, so
        // every matching user under the user base is returned.
        return getUserIds(null);

    }

    /**
     * Returns the user-id belonging to the given GUID.
     *
     * @return a String containing the user-id.
     * @exception OperationError
     */
    public String getUserId(String userId) throws OperationError {
    	// Delegates entirely to getGUIDandUID with false as its second argument.
    	return getGUIDandUID(userId, false);
    }

    /**
     * Returns the first user-id that owns the given device.
     * @param devName The name of the Device whose owner USER-ID is to be retrieved
     * @return a String containing the user-id, or null
     * @exception OperationError
     */
    public String getUserIdForOwnedDeviceName(String devName) throws OperationError {

        trace.infoTraceEnter("getUserIdForOwnedDeviceName");

        // mode 1 selects owned devices
        Vector admins = getUserIdsForDevice(devName, 1);
        // More than one owner is only logged as an error; the first id in the vector is still
        // returned, and an empty vector leaves owner null.
        if (admins.size() > 1){
            
            String gname = "The device "+ devName + " is Owned by more than one User";
            trace.infoTraceError(gname);
        }
        String owner = null;        
        Enumeration en = admins.elements();

        if (en.hasMoreElements()){
        
            owner = (String)en.nextElement();
            
        }
        trace.infoTraceExit("getUserIdForOwnedDeviceName");
                
        return owner;



    }


    /**
     * Returns the user-ids of the users matching the given name.
     * The name is split at the first blank into first and last name.
     *
     * @return a Vector of user-ids as String objects.
     * @exception OperationError
     */
    public Vector getUserIds(String name) throws OperationError {

        trace.infoTraceEnter("getUserIds");
        
        NamingEnumeration enumeration = null;
        SearchControls controls = null;
        String filter = "";
        Attributes attributes = null;
        Attribute attribute = null;
        String userid = "";
        String firstName = "", lastName = "";
        Vector searchResults = new Vector();


        // The name is split at its first blank: "John Smith" gives "John" and "Smith", and "Mary
        // Ann Lee" gives "Mary" and "Ann Lee". "Ann" leaves lastName empty, so only givenName is
        // matched. A leading blank, as in " Lee", gives an empty firstName.
        if (null != name && name.length() > 0){
            
            int index = name.indexOf(' ');
            if (index != -1){
                
                firstName = name.substring(0, index);
                lastName = name.substring(index+1);
                
            }else{
                
                firstName = name;
                
            }
            
        }
        
        try {
            
            controls = new SearchControls();
            // Only the uid attribute is requested, because nothing but user-ids is collected from
            // the results.
            String attrList[] = new String[1];
            attrList[0] = uidAttrName;
            controls.setReturningAttributes(attrList);

            
            // For name "John Smith" the filter becomes "(&" + baseFilter +
            // "(givenName=John)(sn=Smith))", with each value passed through escapeFilter; with no
            // name, baseFilter is used unchanged.
            if (null != name && name.length() > 0){
                
                filter += "(&";
                filter += this.baseFilter;
                
                if (lastName.equals("")){
                    
                    filter += "(" + "givenName" + "=" + escapeFilter(firstName) + "))";
                    
                }else{
                    
                    filter += "(" + "givenName" + "=" + escapeFilter(firstName) + ")(" + 
                              "sn"    + "=" + escapeFilter(lastName) + "))";
                    
                }
                
            }else{
            
                filter = this.baseFilter;
                
            }
          
			controls.setSearchScope(SearchControls.SUBTREE_SCOPE);


                // Attempt 0 reconnects without sleeping, and attempts 1 and 2 sleep and then
                // reconnect. A failure on attempt 3 neither sleeps nor reconnects and leaves loop
                // at 4, which ends the loop. Only CommunicationException is retried; other naming
                // errors go straight to the outer catch.
                int loop = 0;
                boolean bSuccess = false;
                while( !bSuccess && loop <= MAX_TRIES )
                {
                    try {
                        if(!this.pageControlSupported ){
                        
                            enumeration = ctx.search(config.getUserBase(), filter, controls);
                            
                        }else{
                            
                            enumeration = searchInternalExact(config.getUserBase(), filter, controls);
                            
                        }

                        bSuccess = true;
                        
                    }
                    catch (CommunicationException ce)
                    {
                        if( loop < MAX_TRIES ){
                            if( loop > 0 ){
                                Sleep();
                            }
                            makeConnection();
                        }
                        
                        loop++;
                        
                        
                    }
                }
                // loop goes past MAX_TRIES only when all four attempts failed; a success leaves it
                // at 3 or less.
                if (loop > MAX_TRIES)
                {
                    trace.errorTrace("Could not connect to LDAP Server\n");
                    OperationError je = new OperationError(-1101, "Error: Cannot Conenct to LDAP directory. Exceeded the max# of tries");
                    je.fillInStackTrace();
                    throw je;
                }
			
            
            // Results without the uid attribute are skipped; attribute.get() returns the first
            // value, so a multi-valued uid contributes a single id.
            while (null != enumeration && enumeration.hasMore()){
                
                SearchResult res = (SearchResult) enumeration.next();
                
                if (null == res){
                    continue;
                }
                
                attributes = res.getAttributes();
                
                if (null == attributes){
                    continue;
                }
                
                attribute = attributes.get(uidAttrName);
                
                if (null != attribute){
                    
                    userid = (String) attribute.get();
                    
                    searchResults.addElement(userid);
                    
                }
                
            }

            enumeration.close();
            
        } catch (Exception e) {
            // Every failure is caught here, including the -1101 OperationError thrown above, and
            // is reissued as OperationError 1004 with the original message after the base and
            // filter are logged.
            e.printStackTrace();
            trace.errorTrace( "User Base = " + 
                              config.getUserBase() +
                              " Filter =" + filter);

            trace.exceptionTrace(e);
            trace.infoTraceError("getUserIds");
            throw new OperationError( 1004, e.getMessage() );
        }

        
        trace.infoTraceExit("getUserIds");

        
        return searchResults;

    }
 
    /**
     * Returns the user-ids of the application profiles that hold the given
     * device profile.
     */
    public synchronized Vector getUserIdsForControlledDeviceProfiles(String devProfileName)  throws OperationError {

        // Runs while holding this object's lock, so it never overlaps with
        // getUserIdsForControlledOrOwnedDevice on the same instance.
        trace.infoTraceEnter("getUserIdsForControlledDeviceProfiles");
        
        // A null or empty profile name is rejected with code 300 before any search runs.
        if (null == devProfileName || devProfileName.equals("")){
            throw new OperationError( 300, "Not supported" );
        }
        
        SearchControls searchCtls = null;
        String filter = "";
        NamingEnumeration ne = null;
        

        try {
            searchCtls = new SearchControls();
            // GUID and profile owner are requested because getUserIdsFromApplicationProfiles
            // derives the user-ids from these profile entries.
            String attrIDs[] = new String[2];
            attrIDs[0] = "ciscoatGUID";
            attrIDs[1] = "ciscoatProfileOwner";

            searchCtls.setReturningAttributes(attrIDs);

            // For profile "P1" the filter is
            // "(&(ciscoCCNatDeviceProfile=P1)(objectclass=ciscoCCNocAppProfile))", searched under
            // the static DirConfigInfo.profileBase rather than the user base.
            filter = "(&(" + "ciscoCCNatDeviceProfile" + "=" + escapeFilter(devProfileName) + ")";
                
            filter = filter + "(objectclass=" + "ciscoCCNocAppProfile" + "))";

			searchCtls.setSearchScope(SearchControls.SUBTREE_SCOPE);
            
            
            // Same four-attempt reconnect scheme as getUserIds, but this search always calls
            // ctx.search directly, whatever pageControlSupported holds.
            int loop = 0;
            boolean bSuccess = false;
            while( !bSuccess && loop <= MAX_TRIES )
            {
                try {
                    ne = ctx.search(DirConfigInfo.profileBase, filter, searchCtls);
                    bSuccess = true;
                }
                catch (CommunicationException ce)
                {
                    if( loop < MAX_TRIES ){
                        if( loop > 0 ){
                            Sleep();
                        }
                        makeConnection();
                    }
                    
                    loop++;
                    
                    
                }
            }
            if (loop > MAX_TRIES)
            {
                trace.errorTrace("Could not connect to LDAP Server\n");
                OperationError je = new OperationError(-1101, "Error: Cannot Conenct to LDAP directory. Exceeded the max# of tries");
                je.fillInStackTrace();
                throw je;
            }
            
            
            trace.infoTrace("User-ids corresponding to device profile names " + devProfileName);
            
            // The open enumeration and ctx are passed on; turning the profile entries into
            // user-ids is done by getUserIdsFromApplicationProfiles.
            return getUserIdsFromApplicationProfiles(ctx, ne);

        } catch (Exception e) {
            // Any failure, including -1101 from the retry loop, ends as OperationError 350 with a
            // fixed message; the original cause reaches only the trace.
            e.printStackTrace();
            trace.exceptionTrace(e);
            trace.infoTraceError("getUserIdsForControlledDeviceProfiles");
            throw new OperationError( 350, "Error getting the user-id corresponding to the deviceName\n");

        }


    }

    /**
     * Returns the user-ids of the application profiles that control or own
     * the given device.
     * @param devName device name 
	 * @return a Vector of user-ids.  
     * @exception OperationError deviceName is empty or the directory search failed
     */

	public synchronized Vector getUserIdsForControlledOrOwnedDevice(String devName) throws OperationError{

        trace.infoTraceEnter("getUserIdsForControlledOrOwnedDevice");
                
        // A null or empty device name is rejected with code 300 before any search runs.
        if (null == devName || devName.equals("")){
                
            throw new OperationError( 300, "Not supported" );
                
        }
                
        SearchControls searchCtls = null;
        String filter = "";
        NamingEnumeration ne = null;
        

        try {
            searchCtls = new SearchControls();
            String attrIDs[] = new String[2];
            attrIDs[0] = "ciscoatGUID";
            attrIDs[1] = "ciscoatProfileOwner";

            searchCtls.setReturningAttributes(attrIDs);

			// For device "D1" the filter is
			// "(&(|(ciscoCCNatControlDevices=D1)(ciscoCCNatOwnedDevices=D1))(objectclass=ciscoCCNocAppProfile))",
			// so a profile matches when it either controls or owns the device.
			filter = "(&(|(" + "ciscoCCNatControlDevices" + "=" + escapeFilter(devName) + ")";
			filter = filter + "(" + "ciscoCCNatOwnedDevices" + "=" + escapeFilter(devName) + "))";
                
            filter = filter + "(objectclass=" + "ciscoCCNocAppProfile" + "))";

			searchCtls.setSearchScope(SearchControls.SUBTREE_SCOPE);
            
            trace.infoTrace("User-ids corresponding to deviceName " + devName);
            
            
            // Same four-attempt reconnect scheme, always on ctx.search under the profile base.
            int loop = 0;
            boolean bSuccess = false;
            while( !bSuccess && loop <= MAX_TRIES )
            {
                try {
                    ne = ctx.search(DirConfigInfo.profileBase, filter, searchCtls);
                    bSuccess = true;
                }
                catch (CommunicationException ce)
                {
                    if( loop < MAX_TRIES ){
                        if( loop > 0 ){
                            Sleep();
                        }
                        makeConnection();
                    }
                    
                    loop++;
                    
                    
                }
            }
            if (loop > MAX_TRIES)
            {
                trace.errorTrace("Could not connect to LDAP Server\n");
                OperationError je = new OperationError(-1101, "Error: Cannot Conenct to LDAP directory. Exceeded the max# of tries");
                je.fillInStackTrace();
                throw je;
            }
            
            return getUserIdsFromApplicationProfiles(ctx, ne);

            

        } catch (Exception e) {
            // As in the device-profile lookup, every failure, the retry error included, is
            // reported as OperationError 350 with a fixed message.
            e.printStackTrace();
            trace.exceptionTrace(e);
            trace.infoTraceError("getUserIdsForControlledOrOwnedDevice");
            throw new OperationError( 350, "Error getting the user-id corresponding to the deviceName\n");

        }



	}


	/**
	 * This method returns a Vector of user-ids that control a device
	 * @param deviceName The name of the device that we are interested in                  
	 * @return Vector of userids
	 * @exception OperationError
	 */
	public Vector getUserIdsForDeviceName(String deviceName) throws OperationError {

		// mode 0 selects controlled devices
		return getUserIdsForDevice(deviceName, 0);


	}

    /**
     * Reads the matching user entries from the directory and returns
     * them as DirUserInfo objects. When no uid is given, the first
     * element flags whether the size limit was exceeded.
     *
     * @param uid user-id as String
     * @return a vector of DirUserInfo objects
     * @exception Exception
     */
    public Vector getUserInfo(String uid) throws Exception {
        // Defaults are: profile errors are ignored, the uid is escaped with escapeFilterPartial,
        // and system users are excluded.
        return getUserInfo(uid, true, false);
    }
    public Vector getUserInfo(String uid, boolean ignoreDirProfileError) throws Exception {
        return getUserInfo(uid, ignoreDirProfileError, false);
    }
    /**
     * extact set to true makes the uid go through escapeFilter instead of escapeFilterPartial;
     * system users stay excluded.
     */
    public Vector getUserInfo(String uid, boolean ignoreDirProfileError, boolean extact) throws Exception {
        return getUserInfo(uid, ignoreDirProfileError, extact, false);
    }

    /**
     * Searches the user base and builds one DirUserInfo for each entry that has both a uid and a
     * non-null cn. When uid is null, element 0 is always a marker record whose fields are all
     * "true" if the size limit was hit and all "false" otherwise, and the real users follow it.
     * With a non-null uid, a "true" marker appears only when the paged search reports the size
     * limit. Failures are reported as OperationError -2800.
     */
    public Vector getUserInfo( String uid , boolean ignoreDirProfileError, boolean extact, boolean search_system_user) throws Exception
    {
        trace.infoTraceEnter("getUserInfo");
        trace.infoTrace("UID = " + uid);

        SearchResult sr = null;
        SearchControls searchCtls = null;
        String filter = null;
		String distinguishedName = "";
		String escapedDN = "";
		NamingEnumeration ne = null;
		Attributes attrs = null;
		Attribute attr = null;
		String userId = "";
		String fullName = "";
		String deptNo = "";
		String phone = "";
		String first = null;
		String middle = null;
		String last = null;
        String managerName = "";
        Vector userList = new Vector();
        // Set to 1 once a "true" marker is inserted, which keeps the "false" marker from also
        // being added for a null uid.
        int replyDueToSizeLimitExceptionHack = 0;

        // Filled by searchInternal when page control is on; element 0, if present, is a Boolean
        // saying whether the size limit was reached.
        Vector searchCookie = new Vector();
        
		try {
			//
			// search based on user's uid
			//
			searchCtls = new SearchControls();
			String[] retAttrs = {
                this.uidAttrName,
                "cn",
                "givenName",
                "middleName",
                "sn", 
                "telephoneNumber",    
                "Manager",
                "ciscoatUserProfileString",
                this.departmentAttrName,
                "ciscoatUserProfile"};

			searchCtls.setReturningAttributes(retAttrs);
            
             // Note that if # of entries are greater than Max,
		// Size Limit Exceeded exception will be thrown
            if( DirConfigInfo.max_search_entries > 0 ){
                // A value of zero or less leaves the SearchControls count limit at its default of
                // 0, meaning no limit.
                searchCtls.setCountLimit(DirConfigInfo.max_search_entries);                
            }
            
            
            filter = "";
			// Unless system users are wanted, SYSTEM_USER goes inside the AND, so it restricts the
			// match.
			if (!search_system_user)
				filter += "(&" + SYSTEM_USER;
			else
				filter += "(&";
			
 			
            // With uid "jsmith" and extact true the filter is "(&" + SYSTEM_USER + "(" +
            // uidAttrName + "=jsmith)" + baseFilter + ")". An empty or null uid leaves only the
            // optional system-user part and baseFilter.
            if (null != uid && uid.length() > 0){

                if( extact )
                {
                    filter += "(" + this.uidAttrName + "=" +  escapeFilter(uid) + ")";                }
                else
                {
                    filter += "(" + this.uidAttrName + "=" +  escapeFilterPartial(uid) + ")";                    
                }

                filter += baseFilter;
            }
            else 
            {
            	filter += baseFilter;
            }
			filter += ")";
			searchCtls.setSearchScope(SearchControls.SUBTREE_SCOPE);

			trace.infoTrace( "Search Filter  = " + filter);
            
            // Same four-attempt reconnect scheme as the other searches; only the paged path can
            // report the size limit, through searchCookie.
            int loop = 0;
            boolean bSuccess = false;
            while( !bSuccess && loop <= MAX_TRIES )
            {
                try {
                    if(!this.pageControlSupported ){
                        ne = ctx.search(config.getUserBase(), filter, searchCtls);

                    }else{
                        ne = searchInternal( config.getUserBase(), filter, searchCtls, searchCookie);

                    }


                    bSuccess = true;
                }
                catch (CommunicationException ce)
                {
                    if( loop < MAX_TRIES )
                    {
                        if( loop > 0 )
                        {
                            Sleep();
                        }
                        makeConnection();
                    }
                    
                    loop++;
                    
                    
                }
            }
            if (loop > MAX_TRIES)
            {
                trace.errorTrace("Could not connect to LDAP Server\n");
                OperationError je = new OperationError(-1101, "Error: Cannot Conenct to LDAP directory. Exceeded the max# of tries");
                je.fillInStackTrace();
                throw je;
            }
            
            boolean sizeLimit = false;

            if( searchCookie.size() > 0){
                
                sizeLimit = ((Boolean)searchCookie.elementAt(0)).booleanValue();
                
            }
            
			try
            {
                
                // An entry is skipped if it lacks the uid attribute, lacks cn, or has a null cn
                // value; given, middle and last name, phone and department default to "".
                while ((null != ne) && (ne.hasMore()))
                {
 					sr = (SearchResult)ne.next();
					attrs = sr.getAttributes();
					attr = attrs.get(this.uidAttrName);
					if (null == attr)
                    {
						continue;
                    }

					userId = (String)attr.get();

					fullName = "";
					attr = attrs.get("cn");
                    if( null == attr ){
                    	continue;
                    }
                    fullName = (String)attr.get();

                    if( null == fullName )
                    {
                    	continue;
                    }
                    
                    trace.infoTrace( "CommonName Found  = " + fullName);
					
                    first = "";
                    attr = attrs.get("givenName");
                    if (null != attr)
                    {
                        first = (String)attr.get();
                    }
					middle = "";
                    attr = attrs.get("middleName");
                    if (null != attr)
                    {
                    	middle = (String)attr.get();
                    }
					last = "";
                    attr = attrs.get("sn");
                    if (null != attr)
                    {
                        last = (String)attr.get();
                    }

					phone = "";
					attr = attrs.get("telephoneNumber");
					if (null != attr) phone = (String)attr.get();

					deptNo = "";
					attr = attrs.get(this.departmentAttrName);
					if (null != attr) deptNo = (String)attr.get();

                    // manager
                    managerName = "";
                    attr = attrs.get("Manager");
                    if( null != attr )
                    {
                        String managerDN = (String)attr.get();
			    // The manager DN is escaped with escapeJNDI before getNameFromManagerDN resolves
			    // it, so the record stores the looked-up name rather than the DN.
			    String escapedManagerDN = escapeJNDI(managerDN);
                        managerName = getNameFromManagerDN(escapedManagerDN);
                        trace.infoTrace( "Manager is named = "  +  managerName + " in directory");
                    }

					DirUserInfo dui = new DirUserInfo(userId, "", first, middle, last,
						phone, deptNo, managerName);

					//ciscoatUserProfileString & ciscoatUserProfile

					String profileString = "";
					// Try to get the string attr first!
					attr = attrs.get( "ciscoatUserProfileString");
                    // The string-typed profile attribute wins; the DN-typed ciscoatUserProfile is
                    // read only when the string-typed one is absent.
                    if (null != attr)
                    {
                        profileString = (String)attr.get();
                    }
                    else
                    {
						
						// if not avail, use the DN syntax one                    
						attr = attrs.get("ciscoatUserProfile");

						if (null != attr){
							profileString = (String)attr.get();
						}
                    }

					if (null != profileString && !profileString.equals(""))
                    {
                        // The record stores the profile after removeEscDnAttr, while
                        // getAssociatedDevices receives the raw value.
                        dui.setUserProfile(removeEscDnAttr(profileString));

                        // With ignoreDirProfileError true, a failing device lookup is swallowed
                        // and the user is still added. Otherwise the call fails with -1600, which
                        // the outer catch turns into -2800.
                        try
                        {
                            getAssociatedDevices(profileString, dui);
                        }
                        catch(Exception e)
                        {
							// if ignore is on, then we process to next one
							// else exit the loop
							if (!ignoreDirProfileError)
							{
								trace.exceptionTrace(e);
								OperationError e1 = new OperationError(-1600, "Error: Cannot get the profile information for the user " + uid + " -  " + e.getMessage());
								e1.fillInStackTrace();
								throw e1;
							}
                        }
                    }
                        
                    // A relative name is completed with ", " plus the user base, so "cn=A" under
                    // base "o=X" becomes "cn=A, o=X". escapedDN keeps processName's output, while
                    // distinguishedName also goes through removeEscDnAttr.
                    if( sr.isRelative() == true)
                    {
                        String dn = processName (sr.getName());

                        distinguishedName = removeEscDnAttr(dn) + ", " + config.getUserBase();
                        escapedDN = dn + ", " + config.getUserBase();
                        trace.infoTrace( "DN (relative ) " + distinguishedName );
                    }
                    else
                    {
			    String dn = processName (sr.getName());
                        distinguishedName = removeEscDnAttr(dn);
                        escapedDN = dn;
                        trace.infoTrace( "DN (absolute ) " + distinguishedName );
                    }
                    dui.setDistinguishedName(distinguishedName);
                    dui.setLDAPEscapedDN(escapedDN);
                    userList.addElement(dui);
				}
			} catch (SizeLimitExceededException slee) {
                // A size-limit exception during iteration keeps the entries read so far. With a
                // null uid a "true" marker is put in front; with a non-null uid the exception is
                // dropped and no marker is added.
                if( uid == null )
                {
                    DirUserInfo dui = new DirUserInfo("true", "true","true","true","true","true","true","true");
                    userList.insertElementAt(dui, 0);
                    replyDueToSizeLimitExceptionHack = 1;
                }
            }
            // The paged search's size-limit flag adds a "true" marker whether or not a uid was
            // given.
            if( sizeLimit )
            {
            				
                DirUserInfo dui = new DirUserInfo("true", "true","true","true","true","true","true","true");
                userList.insertElementAt(dui, 0);
                replyDueToSizeLimitExceptionHack = 1;
            }

            // A null uid with no size limit gets a "false" marker first, so callers passing null
            // can always read element 0 as the flag.
            if( replyDueToSizeLimitExceptionHack == 0 )
            {
                if( uid == null )
                {
                    DirUserInfo dui = new DirUserInfo("false", "false","false","false","false","false","false","false");
                    userList.insertElementAt(dui, 0);
                }
            }
            
            ne.close();     
		} catch (Exception e) {
            // Every failure, including -1101 and -1600, ends as OperationError -2800 with the
            // original message appended.
            e.printStackTrace();
			trace.errorTrace( "DN= " + DirConfigInfo.dn + " URL= " + DirConfigInfo.ldapURL);
			trace.exceptionTrace(e);
			OperationError e1 = new OperationError(-2800, "Error getting user information - " + e.getMessage());
			e1.fillInStackTrace();
			throw e1;
		}
		trace.infoTraceExit("getUserInfo");

		if ( null == userList )
		{

			trace.infoTrace("==============Empty Vector ============");
			return new Vector();
		}
		
		trace.infoTrace("===========DETAILS =============");

		
        return userList;
    }

    public Vector getUserInfoByFilter( Hashtable h ) throws Exception
    {
        // Defaults match getUserInfo: profile errors are ignored, matching is non-exact, and
        // system users are excluded.
        return getUserInfoByFilter( h , true, false);
    }
    public Vector getUserInfoByFilter( Hashtable h , boolean ignoreDirProfileError ) throws Exception
    {
        return getUserInfoByFilter( h , ignoreDirProfileError, false);
    }
    public Vector getUserInfoByFilter( Hashtable h , boolean ignoreDirProfileError, boolean exact ) throws Exception
    {
        return getUserInfoByFilter( h , ignoreDirProfileError, exact, false);
    }

    // Builds an AND filter from the FirstName, LastName, UserId and
    // DepartmentNumber vectors, unless a RawFilter is given.
    public Vector getUserInfoByFilter( Hashtable h , boolean ignoreDirProfileError, boolean exact, boolean search_system_user) throws Exception
    {
        trace.infoTraceEnter("getUserInfoByFilter");

        Vector userList = new Vector();

        String firstFilter = "";
        String lastFilter = "";
       	String userIdFilter = "";
        String deptFilter = "";

		int numberOfCriteria = 0;


		String finalFilter = "";
        
        // Each key holds a Vector of values, which createSearchFilter turns into one filter
        // fragment per key. A RawFilter string overrides all of them and is used as given, with no
        // escaping added here.
        Vector firstNames = (Vector)h.get("FirstName");
        Vector lastNames = (Vector)h.get("LastName");
        Vector userIds = (Vector)h.get("UserId");
        Vector deptNos = (Vector)h.get("DepartmentNumber");
		String rawFilter = (String)h.get("RawFilter");
		if( rawFilter != null)
		{
			finalFilter = rawFilter;
		}
        else
        {
            if( firstNames != null && firstNames.size() > 0)
            {
                firstFilter = createSearchFilter("givenName", firstNames, exact);
                numberOfCriteria++;
            }
            if( lastNames != null && lastNames.size() > 0)
            {
                lastFilter = createSearchFilter("sn", lastNames, exact);
                numberOfCriteria++;
            }
            if( userIds != null && userIds.size() > 0)
            {
                userIdFilter = createSearchFilter(this.uidAttrName, userIds, exact);
                numberOfCriteria++;
            }
            if( deptNos != null && deptNos.size() > 0)
            {
                // Department numbers are always matched non-exactly, whatever exact says.
                deptFilter = createSearchFilter(departmentAttrName, deptNos, false);
                numberOfCriteria++;
            }
        }

		// One criterion uses its fragment alone; two or more are ANDed, so FirstName and LastName
		// give "(&" + firstFilter + lastFilter + ")". A RawFilter leaves the count at 0, so
		// finalFilter keeps the raw string. No criteria and no raw filter leave it "".
		if( numberOfCriteria == 1 )
		{
			finalFilter =  firstFilter + lastFilter + userIdFilter + deptFilter;
		}
		else if( numberOfCriteria > 1)
		{
			finalFilter =  "(&" + firstFilter + lastFilter + userIdFilter + deptFilter + ")";
		}
                
		trace.infoTrace("FILTER " + finalFilter);

		// The filter and both flags go to getUserInfoHelper, whose result is returned unchanged
		// except in the empty case.
		userList = getUserInfoHelper(finalFilter, ignoreDirProfileError, search_system_user);
		// An empty result becomes a single all-"false" record; unlike getUserInfo with a null uid,
		// a non-empty result gets no marker in front.
		if( userList.size() == 0 )
		{
			userList.addElement(new DirUserInfo("false","false","false","false","false","false","false","false"));
		}
		
		trace.infoTraceExit("getUserInfoByFilter");
        
        return userList;
    }



    public Vector getUserInfoByFilterBulk( Hashtable h ) throws Exception
    {
        // Defaults are: profile errors are ignored and matching is non-exact; the three-argument
        // overload settles the rest.
        return getUserInfoByFilterBulk( h , true, false);
    }
    /**
     * Keeps the given profile-error setting and uses non-exact matching.
     */
    public Vector getUserInfoByFilterBulk( Hashtable h , boolean ignoreDirProfileError ) throws Exception
    {
        return getUserInfoByFilterBulk( h , ignoreDirProfileError, false);
    }

}
