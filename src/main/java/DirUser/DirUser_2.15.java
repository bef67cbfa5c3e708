/*
 * Reads a user's call-control settings from an LDAP directory through JNDI and copies them into a
 * DirUserInfo. Both methods first run an object-scope search on the user-profile entry to read its
 * locale and its list of application-profile DNs. They then pick the first profile DN containing
 * the marker "-ccnprofile" and run a second object-scope search on it to read device, extension
 * and feature attributes. Each search retries on CommunicationException against the shared ctx,
 * and both methods need ctx to hold a usable connection before they are called.
 * getAssociatedDevicesBulk also fetches the user's PIN, whose attribute depends on the
 * activeDirectory flag.
 */
package DirUser;
import java.util.Vector;
import javax.naming.CommunicationException;
import javax.naming.NamingEnumeration;
import javax.naming.directory.Attribute;
import javax.naming.directory.Attributes;
import javax.naming.directory.DirContext;
import javax.naming.directory.SearchControls;
import javax.naming.directory.SearchResult;

/**
 * Holds one directory connection (ctx) plus two flags that decide how searches run and which PIN
 * attribute is read; the two lookup methods share these fields and the static retry limit.
 */
public class DirUser_2 implements ARTInterface, ManagerAssistantDirectoryInterface
{
    /**
     * Static tracer shared by all instances; every lookup logs entry, errors, exceptions and exit
     * through it, so it must be set before either method runs.
     */
    public   static TraceModuleImpl trace;
    /**
     * Retry limit for a single search: with 3, a search is attempted up to four times, with three
     * reconnects between attempts.
     */
    private  static int      	MAX_TRIES   = 3;

    /**
     * Live directory context used both to run searches and by CommonUtil.reFormatDN;
     * makeConnection is called on it after a communication failure, and the DN is reformatted
     * again before each retry.
     */
    private  DirContext         ctx                     = null;
    /**
     * Chooses the PIN source in getAssociatedDevicesBulk: when false the password attribute is
     * requested and its value is read as bytes, when true a PIN attribute is read as a String.
     */
    private  boolean            activeDirectory         = false;
    /**
     * When true, searches go through searchInternalExact instead of calling ctx.search directly;
     * the two paths take the same DN, filter and controls.
     */
    private  boolean            pageControlSupported    = false; //Page Control capability by default set to false


	/**
	 * Fills info from two chained lookups, user profile then application profile, without reading
	 * any PIN. Any failure other than exhausted retries is logged with the DN and filter being
	 * searched at the time and rethrown as OperationError code -1200 carrying the original
	 * message.
	 */
	private void getAssociatedDevices(String userProfile, DirUserInfo info)
			throws Exception {
            
    	trace.infoTraceEnter("getAssociatedDevices");
		Attributes attr				= null;
		String pUserProfile			= userProfile;
		String searchString			= "";
		NamingEnumeration <SearchResult>em			= null;
		NamingEnumeration <SearchResult>opEm			= null;
		NamingEnumeration <?>sub			= null;
		Attribute allDevices		= null;
		Attribute controlDevices	= null;
		Attribute ownedDevices	= null;
		Attribute extensions		= null;
		Attribute aAPromptName		= null;
		Attribute aAKeyPadMapping	= null;
		Attribute associatedPC		= null;
		Attribute IAQExtension		= null;
		Attribute CTIUseEnabled		= null;
		Attribute callParkRetrieval = null;
		Attribute authenticationProxyRights		= null;
		Attribute deviceProfileRights		= null;
		Attribute defaultDeviceProfileRights		= null;
		Attribute defaultCallingNumberModAllowed	= null;	
		Attribute userPin			= null;
		String trueFalse			= "";
		String strAAPromptName		= "";
		String strAAKeyPadMapping	= "";
		String strAssociatedPC		= "";
		String strIAQExtension		= "";
		String strCTIFlag			= "";
		String strCallPark			= "";
		String strAuthenticationProxyRights		= "";
		Vector <String>deviceProfilesVector	= new Vector<String>();
		String strDefaultDeviceProfileRights	= "";
		String strCallingNumberModAllowed	= "";
		String strPIN				= "";
		Vector <String>deviceVector			= new Vector<String>();
		Vector <String>ownedDeviceVector			= new Vector<String>();
		Vector <String>extensionVector		= new Vector<String>();
		Vector <DeviceInfo>deviceInfoVector	= new Vector<DeviceInfo>();
		Vector <DeviceInfo>ownedDeviceInfoVector	= new Vector<DeviceInfo>();

		String udd					= "";
		String deviceName			= "";
		String deviceDescription	= "";
		int pState					= 0;
		int state			= 0;

        String szRepairRoles = "";

		try
		{
			// Only the application-profile list and the locale are requested from the user entry,
			// which keeps the first reply small.
			SearchControls ric = new SearchControls();
			String[] attr0				= new String[2];
			attr0[0] = "ciscoatAppProfile";
            attr0[1] = "ciscoCCNatUserLocale";
			ric.setReturningAttributes(attr0);

			// The filter only checks the object class; with object scope the search can return at
			// most the named entry itself, so em is empty if the entry exists but has a different
			// class.
			searchString = "(objectclass=ciscoocUserProfile)";
			// The escaped value replaces pUserProfile, so the retries and the error message below
			// both use the escaped form.
			pUserProfile = escapeJNDI(pUserProfile);
			ric.setSearchScope(SearchControls.OBJECT_SCOPE);
			// iTries counts failed attempts and success ends the loop; the same pattern guards the
			// second search with iTries0.
			int iTries=0;
            boolean success=false;
            
            // Trace for repeated CommunicationException: attempt 1 fails, reconnect at once,
            // iTries=1; attempts 2 and 3 fail, sleep then reconnect, iTries=2 then 3; attempt 4
            // fails with no reconnect, iTries=4, and the loop exits.
            while(!success && iTries <= MAX_TRIES ) 
            {
                try
                {
                	// Runs inside the loop because the DN is reformatted against ctx, which may be
                	// a new connection after makeConnection.
                	pUserProfile = CommonUtil.reFormatDN(pUserProfile, ctx);
                	if(!pageControlSupported){
                	    // Plain single-request search when page control is not available.
                	    em = ctx.search(pUserProfile, searchString, ric);
                	}    
                	else{
                	    em = searchInternalExact(pUserProfile, searchString, ric);
                	}
                	success = true;
                } 
                catch(CommunicationException commEx)
                {
                    // No reconnect after the last allowed failure, because no further attempt
                    // follows it.
                    if(iTries < MAX_TRIES)
                    {
                        // The first reconnect happens without a delay; only later reconnects wait
                        // in Sleep first.
                        if(iTries > 0)
                            Sleep();

                        makeConnection();
                    }
                    // Only CommunicationException is counted and retried; any other exception from
                    // the search leaves the loop and reaches the outer catch at once.
                    iTries++;
                }
            }
            // iTries exceeds MAX_TRIES only when every attempt failed with CommunicationException,
            // so this throws code -1101 instead of using em.
            if(iTries > MAX_TRIES)
            {
                trace.errorTrace("Could not connect to LDAP Server\n");
                trace.infoTraceError("getAssociatedDevices");
		        OperationError oe = new OperationError( -1101, "Error: Cannot Conenct to LDAP directory. Exceeded the max# of tries");
		        oe.fillInStackTrace();
		 	    throw oe ;
	        }
            
			// An absent or non-matching user entry leaves info untouched and skips the second
			// search entirely.
			if (null != em && em.hasMore())
			{
				SearchResult searchResult	= (SearchResult)em.next();
				
				Attributes      opAttrs         = (Attributes)searchResult.getAttributes();
 				// The locale is set only when the attribute exists; get() returns its first value.
 				Attribute       opAttr          = opAttrs.get("ciscoCCNatUserLocale");
                if(null != opAttr)
                {
                    info.setLocale((String)opAttr.get());
                }

				String szAttr				= "";
				String usedAppProfile		= "";
				// Marker used to choose which of the user's application profiles holds the device
				// settings.
				String strToLookFor			= "-ccnprofile";
				Attribute aAppProfile		= opAttrs.get("ciscoatAppProfile");

				NamingEnumeration  nm			= aAppProfile.getAll();
				// Scans values in the order the directory returns them and stops at the first
				// match, so later matching profiles are ignored.
				while( nm.hasMoreElements() )
				{
					szAttr		= (String)nm.nextElement();
					trace.infoTrace("Applications Profile " + szAttr);

					// Matching is case-insensitive and the marker must not start the value:
					// "cn=Sales-CCNProfile,..." lowercases with the marker at index 8 and is
					// chosen, while a value beginning with "-ccnprofile" gives index 0 and is
					// skipped.
					if( szAttr.toLowerCase().indexOf(strToLookFor) > 0)
					{
						usedAppProfile = szAttr;
						trace.infoTrace("Application Profile(used) " + usedAppProfile);
						break;
					}
				}

			if( null != usedAppProfile )
			{
				String appProfileDN		   = usedAppProfile;
				// The chosen DN is escaped before the second search, as the user-profile DN was.
				appProfileDN			= escapeJNDI(appProfileDN);

				// Fourteen attributes are requested; every name read from attrs2 below must also
				// appear here or the directory will not return it.
				String attribs0[ ]			= new String[14];

                attribs0[0]	= "ciscoCCNatControlDevices";
                attribs0[1]	= "ciscoCCNatExtensions";
                attribs0[2]	= "ciscoCCNatAllDevices";
                attribs0[3]	= "ciscoCCNatAAPromptName";
                attribs0[4]	= "ciscoCCNatAAKeyPadMapping";
                attribs0[5]	= "ciscoCCNatAssociatedPC";
                attribs0[6]	= "ciscoCCNatIAQExtension";
                attribs0[7]	= "ciscoCCNatCTIUseEnabled";
                attribs0[8]	= "ciscoCCNatAuthenticationProxyRights";
                attribs0[9]	= "ciscoCCNatDeviceProfile";
                attribs0[10]	= "ciscoCCNatDefaultDeviceProfile";
                attribs0[11]	= "ciscoCCNatCallParkRetrieval";
                attribs0[12]	= "ciscoCCNatOwnedDevices";
			 	attribs0[13]	= "ciscoCCNatCallingNumModAllowed";

                SearchControls ric0			= new SearchControls();
				ric0.setSearchScope(SearchControls.OBJECT_SCOPE);
                ric0.setReturningAttributes(attribs0);
				// Object class checked on the application-profile entry; with object scope this
				// again yields at most one result.
				searchString 	   = "objectclass=ciscoCCNocAppProfile";
                int iTries0=0;
                success=false;
                // Same retry rules as the user-profile search, with its own counter iTries0 reset
                // to 0 and success reset to false.
                while(!success && iTries0 <= MAX_TRIES) 
                {
                    try
                    {
                    	appProfileDN = CommonUtil.reFormatDN(appProfileDN, ctx);
                    	if(!pageControlSupported){
                    		opEm 	   = ctx.search(appProfileDN, searchString, ric0);
                    	}
                    	else{
                    		opEm	   = searchInternalExact(appProfileDN, searchString, ric0);
                    	}
                    	success = true;
                    } 
                    catch(CommunicationException commEx)
                    {
                        if(iTries0 < MAX_TRIES)
                        {
                            if(iTries0 > 0)
                                Sleep();

                            makeConnection();
                        }
                        iTries0++;
                    }
                }
                // Exhausting retries on the second search also ends the call with code -1101 and
                // leaves info holding only the locale.
                if(iTries0 > MAX_TRIES)
                {
                    trace.errorTrace("Could not connect to LDAP Server\n");
		            trace.infoTraceError("getAssociatedDevices");
				    OperationError oe = new OperationError( -1101, "Error: Cannot Conenct to LDAP directory. Exceeded the max# of tries");
				    oe.fillInStackTrace();
				    throw oe ;
		        }
                
				// If the application-profile entry is missing or of another class, only the locale
				// has been stored in info.
				if ( null != opEm && opEm.hasMore() )
				{
					SearchResult result	= (SearchResult)opEm.next();
					Attributes attrs2	= (Attributes)result.getAttributes();

					// Each get returns null when the entry lacks that attribute; every use below
					// checks for null first.
					allDevices			= (Attribute)attrs2.get("ciscoCCNatAllDevices");
					controlDevices		= (Attribute)attrs2.get("ciscoCCNatControlDevices");
					ownedDevices	    = (Attribute)attrs2.get("ciscoCCNatOwnedDevices");
					extensions			= (Attribute)attrs2.get("ciscoCCNatExtensions");
					aAPromptName		= (Attribute)attrs2.get("ciscoCCNatAAPromptName");
					aAKeyPadMapping		= (Attribute)attrs2.get("ciscoCCNatAAKeyPadMapping");
					associatedPC		= (Attribute)attrs2.get("ciscoCCNatAssociatedPC");
					IAQExtension		= (Attribute)attrs2.get("ciscoCCNatIAQExtension");
					CTIUseEnabled		= (Attribute)attrs2.get("ciscoCCNatCTIUseEnabled");
					authenticationProxyRights = (Attribute)attrs2.get("ciscoCCNatAuthenticationProxyRights");
					deviceProfileRights		= (Attribute)attrs2.get("ciscoCCNatDeviceProfile");
					defaultDeviceProfileRights = (Attribute)attrs2.get("ciscoCCNatDefaultDeviceProfile");                    

					// trueFalse starts as an empty string, so a missing attribute counts as not
					// true and falls through to the explicit device list.
					if (null != allDevices)
						trueFalse = (String)allDevices.get();

					// When all devices are allowed, the control-device list is never read and
					// deviceVector stays empty.
					if( trueFalse.equalsIgnoreCase("true") )
					{
						info.setAllDevicesAllowed(true);
					}
					else
					{
						if (null != controlDevices)
						{
							sub = controlDevices.getAll();
							// Empty device values are dropped; order and duplicates from the
							// directory are kept.
							while (null != sub && sub.hasMore())
							{
								udd = (String)sub.next();
								if ( udd.length() > 0)
								{
									deviceVector.addElement(udd);
								}
							}
							sub.close();
						}
                    }
                    // Owned devices are collected whatever the all-devices flag says, again
                    // skipping empty values.
                    if (null != ownedDevices)
                    {
                        sub = ownedDevices.getAll();
                        while (null != sub && sub.hasMore())
                        {
                            udd = (String)sub.next();
                            if ( udd.length() > 0)
                            {
                                ownedDeviceVector.addElement(udd);
                            }
                        }
                        sub.close();
                    }

					// Unlike the device lists, extensions are copied without filtering, so empty
					// values are kept.
					if (null != extensions)
					{
						sub = extensions.getAll();
						while (null != sub && sub.hasMore())
						{
							extensionVector.addElement((String)sub.next());
						}
						sub.close();
					}

					// These setters always run once the entry is found, so info receives lists
					// that may be empty; the two DeviceInfo vectors are passed as new, empty
					// vectors here.
					info.setControlDevices(deviceVector);
					info.setExtensions(extensionVector);
					info.setControlDevicesInfo(deviceInfoVector);
                    info.setOwnedDevices(ownedDeviceVector);
					info.setOwnedDevicesInfo(ownedDeviceInfoVector);

					// Each single-valued setting below follows the same rule: get() takes the
					// first value, and the setter runs only if the attribute exists and that value
					// is non-null, otherwise info keeps what it had.
					if (null != aAPromptName)
					{
						strAAPromptName = (String)aAPromptName.get();
						if( null != strAAPromptName )
							info.setAAPromptName(strAAPromptName);
					}

					if (null != aAKeyPadMapping)
					{
						strAAKeyPadMapping = (String)aAKeyPadMapping.get();
						if( null != strAAKeyPadMapping )
							info.setAAKeyPadMapping(strAAKeyPadMapping);
					}

					if (null != associatedPC)
					{
						strAssociatedPC = (String)associatedPC.get();
						if( null != strAssociatedPC )
							info.setAssociatedPC(strAssociatedPC);
					}

					if (null != IAQExtension)
					{
						strIAQExtension = (String)IAQExtension.get();
						if( null != strIAQExtension )
							info.setIAQExtension(strIAQExtension);
					}

					if (null != CTIUseEnabled)
					{
						strCTIFlag = (String)CTIUseEnabled.get();
						if( null != strCTIFlag )
							info.setCTIFlag(strCTIFlag);
					}

					if (null != authenticationProxyRights)
					{
						strAuthenticationProxyRights = (String)authenticationProxyRights.get();
						if( null != strAuthenticationProxyRights )
							info.setAuthenticationProxyRights(strAuthenticationProxyRights);
					}

					if (null != defaultDeviceProfileRights)
					{
						strDefaultDeviceProfileRights = (String)defaultDeviceProfileRights.get();
						if( null != strDefaultDeviceProfileRights )
							info.setDefaultDeviceProfile(strDefaultDeviceProfileRights);
					}

					// All device-profile values are copied in order, and setDeviceProfiles runs
					// only when the attribute exists.
					if (null != deviceProfileRights)
					{
						String mEnt = "";
						NamingEnumeration devProfEnum = null;

						devProfEnum = deviceProfileRights.getAll();
						while (null != devProfEnum && devProfEnum.hasMore())
						{
							mEnt = (String)devProfEnum.next();
							deviceProfilesVector.addElement(mEnt);							
						}
						info.setDeviceProfiles(deviceProfilesVector);
						devProfEnum.close();
					}

					// Read from the same attrs2 as the rest; these attributes are fetched here
					// rather than with the others above.
					callParkRetrieval = (Attribute)attrs2.get("ciscoCCNatCallParkRetrieval");
					if (null != callParkRetrieval)
					{
						strCallPark = (String)callParkRetrieval.get();
						if( null != strCallPark )
							info.setCallPark(strCallPark);
					}
			  		
					defaultCallingNumberModAllowed = (Attribute)attrs2.get("ciscoCCNatCallingNumModAllowed");
					if (null != defaultCallingNumberModAllowed)
					{
						strCallingNumberModAllowed = (String)defaultCallingNumberModAllowed.get();
						if( null != strCallingNumberModAllowed )
							info.setCallingNumberModAllowed(strCallingNumberModAllowed);
					}
			  		
					// The enumerations are closed only on the paths that consumed a result.
					opEm.close();
				}
			}
			// Reached only when the user entry was found; em is left open when the first search
			// returned nothing.
			em.close();
			}
		}
		catch(Exception e)
		{
			// Logs the DN and filter in use when the failure happened: after the first search
			// starts, searchString already holds the application-profile filter, so the log shows
			// which of the two steps failed.
			String sError = new StringBuffer()
				.append("userProfile= ")
				.append(pUserProfile)
				.append(" Filter= ")
				.append(searchString)
				.toString();
			trace.errorTrace(sError);
			trace.exceptionTrace(e);
            trace.infoTraceError("getAssociatedDevices");
			// The original exception is replaced by OperationError -1200 carrying only its
			// message; the stack trace survives only through exceptionTrace above.
			OperationError oe = new OperationError( -1200, e.getMessage());
			oe.fillInStackTrace();
			throw  oe ;
		}
		
		// Reached only when no exception escaped, so error exits log through infoTraceError
		// instead of this.
		trace.infoTraceExit("getAssociatedDevices");	
	}

	/**
	 * Does the same two-step lookup as getAssociatedDevices and also requests and stores the
	 * user's PIN from the application-profile entry, so callers needing the PIN must use this
	 * method.
	 */
	private void getAssociatedDevicesBulk(String userProfile, DirUserInfo info)
        throws Exception
    {
        Attributes attr             = null;
        String pUserProfile         = userProfile;
        String searchString         = "";
        
        NamingEnumeration <SearchResult>em           = null;
        NamingEnumeration <SearchResult>opEm          = null;
        
        NamingEnumeration <?>sub          = null;

        NamingEnumeration     nm            = null;

        Attribute allDevices          = null;
        Attribute controlDevices      = null;
        Attribute ownedDevices        = null;
        Attribute extensions          = null;
        Attribute aAPromptName        = null;
        Attribute aAKeyPadMapping     = null;
        Attribute associatedPC        = null;
        Attribute IAQExtension        = null;
        Attribute CTIUseEnabled       = null;
        Attribute callParkRetrieval = null;
        Attribute authenticationProxyRights     = null;
        Attribute deviceProfileRights     = null;
        Attribute defaultDeviceProfileRights     = null;
        Attribute defaultCallingNumberModAllowed	= null;	
        Attribute userPin             = null;     

        String trueFalse          = "";
        String strAAPromptName        = "";
        String strAAKeyPadMapping     = "";
        String strAssociatedPC        = "";
        String strIAQExtension        = "";
        String strCTIFlag             = "";
        String strCallPark          = "";
        String strAuthenticationProxyRights      = "";
        Vector  <String>deviceProfilesVector           = new Vector<String>();
        String strDefaultDeviceProfileRights      = "";
        String strCallingNumberModAllowed = "";
        String strPIN               = "";

        String deviceName         = "";
        String deviceDescription  = "";
        
        Vector <String> deviceVector         = new Vector<String>();
        Vector <String> ownedDeviceVector         = new Vector<String>();
        Vector <String> extensionVector      = new Vector<String>();
        Vector <DeviceInfo> deviceInfoVector     = new Vector<DeviceInfo>();
        Vector <DeviceInfo> ownedDeviceInfoVector     = new Vector<DeviceInfo>();

        String udd                = "";
        int pState                = 0;
        int state           = 0;

        String szRepairRoles = "";

        // Entry is traced before the try, so it is logged even if the lookup fails immediately.
        trace.infoTraceEnter("getAssociatedDevicesBulk");
        try
        {
            SearchControls ric = new SearchControls();
            String[] attr0              = new String[2];
            attr0[0] = "ciscoatAppProfile";
            attr0[1] = "ciscoCCNatUserLocale";
            ric.setReturningAttributes(attr0);

            searchString = "(objectclass=ciscoocUserProfile)";
            // Same DN handling as the single lookup: escaped once, then reformatted against ctx
            // before every attempt.
            pUserProfile = escapeJNDI(pUserProfile);
            ric.setSearchScope(SearchControls.OBJECT_SCOPE);
            int iTries=0;
            boolean success=false;
                
            // Same retry schedule as the other method: up to four attempts, an immediate first
            // reconnect, Sleep before the second and third, then code -1101.
            while(!success && iTries <= MAX_TRIES ) 
            {
                try
                {
                	pUserProfile = CommonUtil.reFormatDN(pUserProfile, ctx);
                	if(!pageControlSupported){
                	    em = ctx.search(pUserProfile, searchString, ric);
                	}	      
                	else{
                	    em = searchInternalExact(pUserProfile, searchString, ric);
                	}
                	success = true;
                } 
                catch(CommunicationException commEx)
                {
                    if(iTries < MAX_TRIES)
                    {
                        if(iTries > 0)
                            Sleep();

                        makeConnection();
                    }
                    iTries++;
                }
            }

            if(iTries > MAX_TRIES)
            {
                trace.errorTrace("Could not connect to LDAP Server\n");
                trace.infoTraceError("getAssociatedDevices");
		        OperationError oe = new OperationError( -1101, "Error: Cannot Connect to LDAP directory. Exceeded the max# of tries");
		        oe.fillInStackTrace();
			    throw oe ;
	        }
            
            // A missing user entry again leaves info untouched and skips the application-profile
            // search.
            if (null != em && em.hasMore())
            {
                SearchResult searchResult =  (SearchResult)em.next();
                Attributes      opAttrs   =  (Attributes)searchResult.getAttributes();
                Attribute       opAttr    =  opAttrs.get("ciscoCCNatUserLocale");                  
 				if(null != opAttr)
                {
                    info.setLocale((String)opAttr.get());
                }

                String szAttr           = "";
                String usedAppProfile   = "";
                String strToLookFor     = "-ccnprofile";
                Attribute aAppProfile   = opAttrs.get("ciscoatAppProfile");

                // Picks the first application profile whose lowercase value contains "-ccnprofile"
                // past index 0, exactly as the single lookup does.
                nm                      = aAppProfile.getAll();
                while( nm.hasMoreElements() )
                {
                    szAttr = (String)nm.nextElement();
                    trace.infoTrace("Applications Profile " + szAttr);
                    if( szAttr.toLowerCase().indexOf(strToLookFor) > 0)
                    {
                        usedAppProfile = szAttr;
                        trace.infoTrace("Application Profile(used) " + usedAppProfile);
                        break;
                    }
                }

            if( null != usedAppProfile )
            {
                String appProfileDN     = usedAppProfile;
                appProfileDN            = escapeJNDI(appProfileDN);

                // Fifteen attributes: the fourteen of the single lookup plus one PIN attribute at
                // index 12, chosen by activeDirectory.
                String attribs0[ ]      = new String[15];
                attribs0[0] = "ciscoCCNatControlDevices";
                attribs0[1] = "ciscoCCNatExtensions";
                attribs0[2] = "ciscoCCNatAllDevices";
                attribs0[3] = "ciscoCCNatAAPromptName";
                attribs0[4] = "ciscoCCNatAAKeyPadMapping";
                attribs0[5] = "ciscoCCNatAssociatedPC";
                attribs0[6] = "ciscoCCNatIAQExtension";
                attribs0[7] = "ciscoCCNatCTIUseEnabled";
                attribs0[8] = "ciscoCCNatAuthenticationProxyRights";
                attribs0[9] = "ciscoCCNatDeviceProfile";
                attribs0[10] = "ciscoCCNatDefaultDeviceProfile";
                attribs0[11] = "ciscoCCNatCallParkRetrieval";
                
                // Directory mode decides which attribute carries the PIN, and the reading code
                // below must follow the same split.
                if (!activeDirectory)
                    attribs0[12] = "userPassword";
                else
                attribs0[12] = "ciscoCCNatPIN";

			    // Owned devices and the calling-number flag move to indexes 13 and 14 to make room
			    // for the PIN entry.
			    attribs0[13] = "ciscoCCNatOwnedDevices";
				attribs0[14] = "ciscoCCNatCallingNumModAllowed";

                SearchControls ric0     = new SearchControls();
                ric0.setSearchScope(SearchControls.OBJECT_SCOPE);
                ric0.setReturningAttributes(attribs0);
                                
                searchString = "objectclass=ciscoCCNocAppProfile";
                int iTries0=0;
                success=false;
                // Second search retried under the same rules, with its own counter iTries0 reset
                // to 0.
                while(!success && iTries0 <= MAX_TRIES) 
                {
                    try
                    {
                    	appProfileDN = CommonUtil.reFormatDN(appProfileDN, ctx);
                    	if(!pageControlSupported){
                		    opEm = ctx.search(appProfileDN, searchString, ric0);
                	    }
                    	else{
                    		opEm = searchInternalExact(appProfileDN, searchString, ric0);
                    	}
                    	success = true;
                    } 
                    catch(CommunicationException commEx)
                    {
                        if(iTries0 < MAX_TRIES)
                        {
                            if(iTries0 > 0)
                                Sleep();

                            makeConnection();
                        }
                        iTries0++;
                    }
                }

                // Exhausted retries here end the call with -1101 and leave only the locale in
                // info.
                if(iTries0 > MAX_TRIES)
                {
                    trace.errorTrace("Could not connect to LDAP Server\n");
		            trace.infoTraceError("getAssociatedDevices");
			        OperationError oe = new OperationError( -1101, "Error: Cannot Connect to LDAP directory. Exceeded the max# of tries");
			        oe.fillInStackTrace();
			        throw oe ;
		        }
                
                // Without the application-profile entry, no device data or PIN is stored.
                if ( null != opEm && opEm.hasMore() )
                {
                    SearchResult result = (SearchResult)opEm.next();
                    Attributes attrs2   = (Attributes)result.getAttributes();

                    allDevices          = (Attribute)attrs2.get("ciscoCCNatAllDevices");
                    controlDevices      = (Attribute)attrs2.get("ciscoCCNatControlDevices");
                    ownedDevices      = (Attribute)attrs2.get("ciscoCCNatOwnedDevices");
                    extensions          = (Attribute)attrs2.get("ciscoCCNatExtensions");
                    aAPromptName        = (Attribute)attrs2.get("ciscoCCNatAAPromptName");
                    aAKeyPadMapping     = (Attribute)attrs2.get("ciscoCCNatAAKeyPadMapping");
                    associatedPC        = (Attribute)attrs2.get("ciscoCCNatAssociatedPC");
                    IAQExtension        = (Attribute)attrs2.get("ciscoCCNatIAQExtension");
                    CTIUseEnabled       = (Attribute)attrs2.get("ciscoCCNatCTIUseEnabled");
                    authenticationProxyRights = (Attribute)attrs2.get("ciscoCCNatAuthenticationProxyRights");
                    deviceProfileRights       = (Attribute)attrs2.get("ciscoCCNatDeviceProfile");
                    defaultDeviceProfileRights = (Attribute)attrs2.get("ciscoCCNatDefaultDeviceProfile");                    
                    // The PIN attribute name is chosen from activeDirectory and, when it is false,
                    // from the configured directory type in DirConfigInfo.dirType compared without
                    // regard to case.
                    if (!activeDirectory)
                    {
                        // For the configured type the plain password attribute is read; any other
                        // type reads the password attribute with the hash option attached to its
                        // name.
                        if ( true == DirConfigInfo.dirType.equalsIgnoreCase("Netscape") ) // DB is netscape
                            userPin = attrs2.get("userPassword");
                        else
                            userPin = attrs2.get("userPassword;hash-md5");
                    }
                    else
                        userPin = attrs2.get("ciscoCCNatPIN");

                    // A missing all-devices attribute leaves trueFalse empty, so the explicit
                    // control-device list is used.
                    if (null != allDevices)
                        trueFalse = (String)allDevices.get();
                        
                    if( trueFalse.equalsIgnoreCase("true") )
                    {
                        info.setAllDevicesAllowed(true);
                        
                    }
                    else
                    {
                        if (null != controlDevices)
                        {
                            sub = controlDevices.getAll();
                            while (null != sub && sub.hasMore())
                            {
                                udd = (String)sub.next();
                                if ( udd.length() > 0)
                                {
                                    deviceVector.addElement(udd);
                                }
                            }
                            sub.close();
                        }
                    }
                    // Owned devices are read whether or not all devices are allowed, skipping
                    // empty values.
                    if (null != ownedDevices)
                    {
                        sub = ownedDevices.getAll();
                        while (null != sub && sub.hasMore())
                        {
                            udd = (String)sub.next();
                            if ( udd.length() > 0)
                            {
                                ownedDeviceVector.addElement(udd);
                            }
                        }
                        sub.close();
                    }
                    
                    if (null != extensions)
                    {
                        sub = extensions.getAll();
                        while (null != sub && sub.hasMore())
                        {
                            extensionVector.addElement((String)sub.next());
                        }
                        sub.close();
                    }
                    
                    // Always stores the collected lists, possibly empty, and fresh empty
                    // DeviceInfo vectors, as in the single lookup.
                    info.setControlDevices(deviceVector);
                    info.setExtensions(extensionVector);
                    info.setControlDevicesInfo(deviceInfoVector);
                    info.setOwnedDevices(ownedDeviceVector);
					info.setOwnedDevicesInfo(ownedDeviceInfoVector);                    
                    
                    if (null != aAPromptName)
                    {
                        strAAPromptName = (String)aAPromptName.get();
                        if( null != strAAPromptName )
                            info.setAAPromptName(strAAPromptName);
                    }

                    if (null != aAKeyPadMapping)
                    {
                        strAAKeyPadMapping = (String)aAKeyPadMapping.get();
                        if( null != strAAKeyPadMapping )
                            info.setAAKeyPadMapping(strAAKeyPadMapping);
                    }

                    if (null != associatedPC)
                    {
                        strAssociatedPC = (String)associatedPC.get();
                        if( null != strAssociatedPC )
                            info.setAssociatedPC(strAssociatedPC);
                    }

                    if (null != IAQExtension)
                    {
                        strIAQExtension = (String)IAQExtension.get();
                        if( null != strIAQExtension )
                            info.setIAQExtension(strIAQExtension);
                    }

                    if (null != CTIUseEnabled)
                    {
                        strCTIFlag = (String)CTIUseEnabled.get();
                        if( null != strCTIFlag )
                            info.setCTIFlag(strCTIFlag);
                    }

                    if (null != authenticationProxyRights)
                    {
                        strAuthenticationProxyRights = (String)authenticationProxyRights.get();
                        if( null != strAuthenticationProxyRights )
                            info.setAuthenticationProxyRights(strAuthenticationProxyRights);
                    }

                    if (null != defaultDeviceProfileRights)
                    {
                        strDefaultDeviceProfileRights = (String)defaultDeviceProfileRights.get();
                        if( null != strDefaultDeviceProfileRights )
                            info.setDefaultDeviceProfile(strDefaultDeviceProfileRights);
                    }

                    // Device profiles are copied in directory order; the setter runs only if the
                    // attribute is present.
                    if (null != deviceProfileRights)
                    {
                        String mEnt = "";
                        NamingEnumeration devProfEnum = null;

                        devProfEnum = deviceProfileRights.getAll();
                        while (null != devProfEnum && devProfEnum.hasMore())
                        {
                            mEnt = (String)devProfEnum.next();
                            deviceProfilesVector.addElement(mEnt);
                            
                        }
                        info.setDeviceProfiles(deviceProfilesVector);
                        devProfEnum.close();
                    }
                    callParkRetrieval = (Attribute)attrs2.get("ciscoCCNatCallParkRetrieval");
 					if (null != callParkRetrieval)
					{
						strCallPark = (String)callParkRetrieval.get();
						if( null != strCallPark )
							info.setCallPark(strCallPark);
					}

					defaultCallingNumberModAllowed = (Attribute)attrs2.get("ciscoCCNatCallingNumModAllowed");
					if (null != defaultCallingNumberModAllowed)
					{
						strCallingNumberModAllowed = (String)defaultCallingNumberModAllowed.get();
						if( null != strCallingNumberModAllowed )
							info.setCallingNumberModAllowed(strCallingNumberModAllowed);
					}
                    
                    // The PIN is stored only when the chosen attribute came back; otherwise info
                    // keeps any earlier PIN.
                    if (null != userPin)
                    {
                    	// The cast follows the directory mode: the password value is cast to
                    	// byte[] and stored as the encrypted PIN, while the PIN attribute is cast
                    	// to String.
                    	if (!activeDirectory)
                    		info.setEncryptedUserPin((byte[])userPin.get());
                    	else
                    		info.setPIN((String)userPin.get());
                    }
                    
                    opEm.close();
                }
            }
            // Closed only on the path where the user entry was found.
            em.close();
            }
        }
        catch(Exception e)
        {
            // Logs the DN and filter active at the moment of failure, which shows whether the user
            // or the application-profile search was running.
            String sError = "userProfile= " + pUserProfile + " Filter= " + searchString;
            trace.errorTrace(sError);
            trace.exceptionTrace(e);
            trace.infoTraceError("getAssociatedDevices");
			// Any failure that reaches here becomes OperationError -1200 with a message that names
			// the profile lookup and appends the original message.
			OperationError oe = new OperationError( -1200, "Error: Cannot get the profile information for the user - " + e.getMessage());
			oe.fillInStackTrace();
		 	throw  oe ;
        }

        // Logged only on normal completion; failures exit through the catch above.
        trace.infoTraceExit("getAssociatedDevicesBulk"); 
    }

}
