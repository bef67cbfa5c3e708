/*
 * Answers manager and assistant queries against an LDAP directory through JNDI. The constructor
 * binds to the URL held in DirConfigInfo, retrying through config.makeConnection. It then reads
 * the server's supportedcontrol attribute to decide whether searches are paged, and picks
 * attribute names for Active Directory or other servers. Every later directory call repeats one
 * retry pattern on CommunicationException: it calls makeConnection and tries again on the shared
 * ctx field. The getAll methods search ciscoocUserProfile entries, resolve each related user and
 * its CCN application profile, and return a Vector whose first element is a flag record telling
 * whether a size limit cut the results short.
 */
package DirUser;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;
import javax.naming.CommunicationException;
import javax.naming.Context;
import javax.naming.NamingEnumeration;
import javax.naming.SizeLimitExceededException;
import javax.naming.directory.Attribute;
import javax.naming.directory.Attributes;
import javax.naming.directory.DirContext;
import javax.naming.directory.InitialDirContext;
import javax.naming.directory.SearchControls;
import javax.naming.directory.SearchResult;
import javax.naming.ldap.LdapContext;

public class DirUser_2 implements ARTInterface,
														ManagerAssistantDirectoryInterface
{
	/**
	 * Suffix that marks the CCN application profile among ciscoatAppProfile values. A value
	 * matches only when the suffix appears after position 0, so a value that starts with it is not
	 * chosen.
	 */
	private static final String CCN_PROFILE_EXTENSION = "-CCNProfile";
	private static final String USER_PROFILE_EXTENSION = "-profile";
	private static final String encryptionKey = "ENCRYPTION_KEY_PLACEHOLDER";

	/**
	 * Static and shared by all instances; it is created by the first constructor call that finds
	 * it null.
	 */
	public static TraceModuleImpl		trace;

	/**
	 * Every retry loop allows MAX_TRIES + 1 attempts. With 3, a fourth failed attempt raises tries
	 * to 4, which ends the loop, and the caller then throws error -1101.
	 */
	private static int MAX_TRIES = 3;

	/**
	 * Static, so each constructor call overwrites it. It becomes a clause that excludes entries
	 * whose Description marks PAB or private users, and it is ANDed into the owner lookup in
	 * getAllARTMAManagers.
	 */
	private static String SYSTEM_USER = "";

	private Boolean				ctx1Flag = new Boolean(true);

    private DirConfigInfo		config;

	/**
	 * Directory context used by every query. After a communication failure the retry loops call
	 * makeConnection before trying again with it.
	 */
	private DirContext			ctx = null;
	private LdapContext			ctx1 = null;

	private Hashtable			env;
	private Hashtable			deviceTableByDesc = null;
	private Hashtable			deviceTableByExt = null;
	private Hashtable			deviceTableByName = null;
	private Hashtable			deviceTableByType = null;

	private String				baseFilter;
	private String				departmentAttrName;
	private String				photoAttrName;
	private String				uidAttrName;
	private String				objectClassForGroup;

	private Vector				devInfoList = null;
	private Vector				vctJNDIspchars = null;
	private Vector				vctLDAPspchars = null;

	private boolean				activeDirectory = false;
	/**
	 * Set by the constructor when the server lists the control that the trace message calls paged.
	 * When true, searches go through searchInternalExact instead of ctx.search.
	 */
	private boolean				pageControlSupported = false;
	private boolean				tablesPopulated = false;

	private int					NumOfURLs;
	/**
	 * Copied from config.currURLIndex on every connection attempt, so it tracks the index the
	 * configuration held when the bind last tried.
	 */
	private int					currURLIndex;
	private int					ldapURLIndex;


	public DirUser_2() throws Exception
    {
		if (null == trace)
			trace = new TraceModuleImpl();

		trace.infoTraceEnter("DirUser");

		ldapURLIndex = 0;

		currURLIndex = -1;

   		config = new DirConfigInfo();

		NumOfURLs = (DirConfigInfo.ldapURLS).size();

        // Set up environment for creating initial context

        env = new Hashtable(5, 0.75f);

        env.put(Context.INITIAL_CONTEXT_FACTORY, "com.sun.jndi.ldap.LdapCtxFactory");

        // Simple bind with the configured DN and password. The provider follows referrals, and
        // userPassword;hash-md5 values come back as byte arrays rather than strings.
        env.put("java.naming.security.authentication", "simple");
        env.put(Context.SECURITY_PRINCIPAL,DirConfigInfo.dn);
        env.put(Context.SECURITY_CREDENTIALS,DirConfigInfo.passwd);
        env.put(Context.REFERRAL,"follow");
        env.put("java.naming.ldap.attributes.binary","userPassword;hash-md5");

        // Need to password protect and encrypted LDAP directory

		if (DirConfigInfo.bUseSSL)
			env.put(Context.SECURITY_PROTOCOL, "ssl");

        // Create the initial context
        try
        {
			int tries = 0;
			boolean connected = false;

			// Worked trace: failure at tries 0 reconnects, then tries is 1. Failures at 1 and 2
			// sleep and reconnect. A failure at 3 only increments to 4, so at most four binds and
			// three reconnects happen.
			while (!connected && tries <= MAX_TRIES) {
				// The URL is re-read on every attempt, so any change config.makeConnection makes
				// to DirConfigInfo.ldapURL is used by the next try.
				env.put(Context.PROVIDER_URL, DirConfigInfo.ldapURL);
				currURLIndex = config.currURLIndex;
				try {
					ctx = new InitialDirContext(env);
					connected = true;

					trace.infoTrace("*********************\n" +
									" DIRUSER CONNECTED TO "+ DirConfigInfo.ldapURL +
									"\n**************************");

				} catch (CommunicationException ce) {
					if (tries < MAX_TRIES) {
						if (tries > 0)
							Sleep();
						config.makeConnection();
					}
					tries++;
				}
			}

			if (tries > MAX_TRIES) {
				trace.errorTrace("DN= " + DirConfigInfo.dn + " URL= " + DirConfigInfo.ldapURL);
				OperationError ex = new OperationError(-1101,
					"Error: Cannot Conenct to LDAP directory. Exceeded the max# of tries");
				ex.fillInStackTrace();
				throw ex;
			}

			System.out.println("The URL used for connection is " + DirConfigInfo.ldapURL);
			System.out.println("The index is " + currURLIndex);

			String[] attrIDs = { "supportedcontrol" };
            Attributes attrs = null;

			tries = 0;
			connected = false;
			while (!connected && tries <= MAX_TRIES) {
				try {
					// Reads the server's supportedcontrol values to learn which controls it
					// offers.
					attrs = ctx.getAttributes(DirConfigInfo.ldapURL, attrIDs);
					connected = true;
				} catch (CommunicationException ce) {
					if (tries < MAX_TRIES) {
						if (tries > 0)
							Sleep();
						makeConnection();
					}
					tries++;
				}
			}

			if (tries > MAX_TRIES) {
				trace.errorTrace("Could not connect to LDAP Server\n");
				OperationError ex = new OperationError(-1101,
					"Error: Cannot Conenct to LDAP directory. Exceeded the max# of tries");
				ex.fillInStackTrace();
				throw ex;
			}

			// If the attribute is absent, get returns null and the NullPointerException that
			// follows is turned into OperationError -1100 by the outer catch.
			Attribute peerExtensionAttr = attrs.get("supportedcontrol");
			NamingEnumeration attrsEnum = peerExtensionAttr.getAll();
			while (attrsEnum.hasMoreElements()) {
				String objectClass = (String)attrsEnum.nextElement();
				// Only this one value switches paging on. The loop keeps scanning, but no other
				// value changes anything.
				if (objectClass.equalsIgnoreCase("1.2.840.113556.1.4.319")) {
					trace.infoTrace("The Paged Control is available & will be used");
					pageControlSupported = true;
				}
			}
        }
        catch (Exception ex)
        {
            ex.printStackTrace();

			trace.errorTrace("DN= " + DirConfigInfo.dn + " URL= " + DirConfigInfo.ldapURL);
			trace.exceptionTrace(ex);

			OperationError e = new OperationError(-1100, ex.getMessage());
			e.fillInStackTrace();
			throw e;
        }

        baseFilter = "(objectclass=" + DirConfigInfo.userObjectClass + ")";

		// Any dirType other than ADS, compared without regard to case, gets the non-Active
		// Directory attribute and group class names.
		if (false == DirConfigInfo.dirType.equalsIgnoreCase("ADS"))
		{
			departmentAttrName = "departmentNumber";
			objectClassForGroup = "groupOfNames";
			activeDirectory = false;
			photoAttrName = "jpegPhoto";
		}
		else
		{
			objectClassForGroup = "group";
			departmentAttrName = "department";
			activeDirectory = true;
			photoAttrName = "thumbnailPhoto";
		}

		// A configured userSearchAttr always wins; otherwise the id attribute defaults by
		// directory type. getAllARTMAManagers uses it as the key when it looks up profile owners.
		if (null == DirConfigInfo.userSearchAttr)
			if (false == DirConfigInfo.dirType.equalsIgnoreCase("ADS"))
				uidAttrName = "mail";
			else
				uidAttrName = "sAMAccountName";
		else
			uidAttrName = DirConfigInfo.userSearchAttr;

		SYSTEM_USER = "(!(|(Description=ciscoPABUser)(Description=ciscoPrivateUser)))";

		trace.infoTrace("Search Attribute getting used is " + uidAttrName);

        vctLDAPspchars = new Vector(10);

		//they are in the order with which they need to be quoted
		//don't insert before the backslash
		vctLDAPspchars.addElement (new Character ('\\'));
        // With backslash first, backslashes added while quoting the later characters are not
        // themselves quoted again.
        vctLDAPspchars.addElement (new Character ('+'));
		vctLDAPspchars.addElement (new Character ('='));
		vctLDAPspchars.addElement (new Character (' '));
		vctLDAPspchars.addElement (new Character (','));
		vctLDAPspchars.addElement (new Character (';'));
		vctLDAPspchars.addElement (new Character ('#'));
		vctLDAPspchars.addElement (new Character ('<'));
		vctLDAPspchars.addElement (new Character ('>'));
		vctLDAPspchars.addElement (new Character ('"'));

        // Characters treated as special in JNDI names, with backslash again placed first.
        vctJNDIspchars = new Vector(4);
		vctJNDIspchars.addElement (new Character ('\\'));
		vctJNDIspchars.addElement (new Character ('/'));
        vctJNDIspchars.addElement (new Character ('\''));
        vctJNDIspchars.addElement (new Character ('"'));

		trace.infoTraceExit("DirUser");
	}


	//API to indicate wether MessageAssitant is installed or not.
    public boolean isAAInstalled ( ) {
		return DirConfigInfo.valAAInstalled;
	}


	/**
	 * Runs the caller's filter through getUserInfoByFilter. The first returned element is kept
	 * unchecked; each later one is kept only if isMAAssistant accepts a handle built from its user
	 * id and escaped DN. Any failure becomes OperationError -5130.
	 */
	public Vector getARTMAAssistants(Hashtable hashUserData)
                                                     throws OperationError
    {
		trace.infoTraceEnter("getARTMAAssistants ");

		try
        {
			boolean isFirstTime = true;
			Vector AssistantData, intermediateData;

			AssistantData = new Vector();

			intermediateData = getUserInfoByFilter(hashUserData);

			Enumeration enumUserObjData = intermediateData.elements();

			while(enumUserObjData.hasMoreElements()) {
				DirUserInfo dirUserInfo = (DirUserInfo) enumUserObjData.nextElement();
				if(isFirstTime) {
					AssistantData.addElement(dirUserInfo);
					isFirstTime = false;
					continue;
				}
				else{
					if(isMAAssistant(new UserHandle(dirUserInfo.getUserId(),dirUserInfo.getLDAPEscapedDN())))
						AssistantData.addElement(dirUserInfo);
				}
			}

			trace.infoTraceExit("getARTMAAssistants");

			return AssistantData;
        }
		catch (Exception ex){
			trace.infoTraceError("getARTMAAssistants");
            ex.printStackTrace();
			trace.exceptionTrace(ex);
			throw new OperationError(-5130, "Failed (getARTMAAssistants)");
		}
    }


    /**
     * Turns the user id into a handle and returns what getMAAssistant finds for it. Errors from
     * either call reach the caller unchanged.
     */
    public Vector getARTMAManagerDetails(String userId)
											throws OperationError
	{
		 return getMAAssistant(getUserHandleFromUserId(userId) );
	}


    /**
     * Same shape as getARTMAAssistants, but later elements are kept only when isMAManager accepts
     * them. Failures become -5120.
     */
    public Vector getARTMAManagers(Hashtable hashUserData)
                                                    throws OperationError
	{
		trace.infoTraceEnter("getARTMAManagers ");

		try
		{
			boolean isFirstTime = true;
			Vector ManagerData,intermediateData;

			ManagerData = new Vector();

			intermediateData = getUserInfoByFilter(hashUserData);

			Enumeration enumUserObjData = intermediateData.elements();

			while(enumUserObjData.hasMoreElements()){
				DirUserInfo dirUserInfo = (DirUserInfo) enumUserObjData.nextElement();
				if(isFirstTime){
					ManagerData.addElement(dirUserInfo);
					isFirstTime = false;
					continue;
				}
				else{
					if(isMAManager(new UserHandle(dirUserInfo.getUserId(),dirUserInfo.getLDAPEscapedDN())))
						ManagerData.addElement(dirUserInfo);
				}
			}

			trace.infoTraceExit("getARTMAManagers ");

			return ManagerData;
		}
		catch (Exception ex){
			trace.infoTraceError("getARTMAManagers");
			ex.printStackTrace();
			trace.exceptionTrace(ex);
			throw new OperationError(-5120, "Failed (getARTMAManagers)");
		}
	}


    public boolean isASRInstalled ( ) {
		return DirConfigInfo.valASRInstalled;
	}


	// This method gets all CCN pilot ART Assistants Data from Directory Server
	// This includes User Attributes information and MA-specific (CCN) application Profile attributes
	public Vector getAllARTMAAssistants () throws OperationError
    {

        trace.infoTraceEnter("getAllARTMAAssistants ");

		String strLHSUserDN = "";
		String strLHSAppProfileDN = "";

		Attributes attrs = null;

		Attributes attrsApp = null;
		Attributes attrsAssistant = null;
		Attribute AppProfileAttr = null;
		NamingEnumeration ne = null;

		Vector vtrAACcnArtList = new Vector();
		boolean SizeLimitExceeded = false;

		SearchResult sr = null;

		try {
			DirUserInfo dirUserInfo = null;
			SearchControls sc = new SearchControls();
			String[] attrIDs = {
					"ciscoCCNatAdminAssistant",
					"ciscoatProfileOwner",
					"ciscoatAppProfile"
				};
		   		sc.setReturningAttributes(attrIDs);

				// Selects user profiles that name at least one admin assistant; only the three
				// listed attributes are returned.
				String filter =
					"(&(objectclass=ciscoocUserProfile)" +
							"(ciscoCCNatAdminAssistant=*)" +
							")";

					sc.setSearchScope(SearchControls.SUBTREE_SCOPE);

					int tries = 0;
					boolean connected = false;

					while (!connected && tries <= MAX_TRIES) {
						try {
							// Paging is used only if the constructor found that the server
							// supports it.
							if(false == pageControlSupported)
								ne = ctx.search( DirConfigInfo.ciscoBase,filter,sc);
							else
								ne = searchInternalExact(DirConfigInfo.ciscoBase, filter, sc);

							connected = true;
						} catch (CommunicationException ce) {
							if (tries < MAX_TRIES) {
								if (tries > 0)
									Sleep();
								makeConnection();
							}
							tries++;
						}
					}

					if (tries > MAX_TRIES) {
						trace.infoTraceError("getAllARTMAManagers");
						OperationError ex = new OperationError(-1101,
							"Error: Cannot Connect to LDAP directory. Exceeded the max# of tries");
						ex.fillInStackTrace();
						throw ex;
					}

					String strApp = "", strAttrorg = "";
					NamingEnumeration allAttrs1 = null;
					NamingEnumeration allAttrs2 = null;

					Hashtable htTemp = new Hashtable();
					Enumeration enuList = null;

					int iLoopCount = 0;

					// collect the distinct assistant DNs
					while(ne != null && ne.hasMore()) {
						sr = (SearchResult)ne.next();

						attrs = sr.getAttributes();

						allAttrs1 = attrs.get("ciscoCCNatAdminAssistant").getAll();

						while(allAttrs1.hasMoreElements()) {
							String strDN = (String)allAttrs1.nextElement();
							htTemp.put(strDN, strDN);

							iLoopCount++;

							// Calls sleep(100) after every 1000 DN values counted across all
							// results, for example at the 1000th and the 2000th.
							if ((iLoopCount % 1000) == 0)
								sleep(100);
						}
					}


					enuList = htTemp.elements();

					while(enuList.hasMoreElements()) {

						String strResult = (String)enuList.nextElement();

						tries = 0;
						connected = false;

						while (!connected && tries <= MAX_TRIES) {
							try {
								// Each assistant DN is escaped for JNDI before its entry is read.
								attrsAssistant = ctx.getAttributes(escapeJNDI(strResult));
								connected = true;
							} catch (CommunicationException ce) {
								if (tries < MAX_TRIES) {
									if (tries > 0)
										Sleep();
									makeConnection();
								}
								tries++;
							}
						}

						if (tries > MAX_TRIES) {
							trace.errorTrace("Could not connect to LDAP Server\n");
							OperationError ex = new OperationError(-1101,
								"Error: Cannot Conenct to LDAP directory. Exceeded the max# of tries");
							ex.fillInStackTrace();
							throw ex;
						}

						if(null != attrsAssistant) {
							Attribute theUserProfileAttr = attrsAssistant.get("ciscoatUserProfileString"); // get the value of ciscoatUserProfileString attr
							if(null != theUserProfileAttr) {
								// This value is used as the DN of a second entry whose
								// ciscoatAppProfile values list the application profiles.
								strAttrorg = (String)theUserProfileAttr.get();

								if(null != strAttrorg) {
									tries = 0;
									connected = false;

									while (!connected && tries <= MAX_TRIES) {
										try {
											attrsApp = ctx.getAttributes(escapeJNDI(strAttrorg));
											connected = true;
										} catch (CommunicationException ce) {
											if (tries < MAX_TRIES) {
												if (tries > 0)
													Sleep();
												makeConnection();
											}
											tries++;
										}
									}

									if (tries > MAX_TRIES) {
										trace.errorTrace("Could not connect to LDAP Server\n");
										OperationError ex = new OperationError(-1101,
											"Error: Cannot Conenct to LDAP directory. Exceeded the max# of tries");
										ex.fillInStackTrace();
										throw ex;
									}

									if(null != attrsApp) {
										// get ciscoatAppProfile attr...
										AppProfileAttr = attrsApp.get("ciscoatAppProfile");
										if(null != AppProfileAttr) {
											allAttrs2 = AppProfileAttr.getAll();

											// Picks the first value that contains -CCNProfile
											// after position 0. If none does, strApp ends as the
											// last value scanned. For example, [a-profile,
											// jo-CCNProfile] gives jo-CCNProfile, while
											// [a-profile] gives a-profile.
											while(allAttrs2.hasMoreElements()) {
												strApp = (String)allAttrs2.nextElement();

												if(strApp.indexOf(CCN_PROFILE_EXTENSION) > 0) {
													break;
												}
											}

											// The user fields come from the assistant's own entry.
											// getCCNApplicationProfileDetails then adds the chosen
											// profile's details to the same object before it is
											// listed.
											dirUserInfo = getUserAttributes(attrsAssistant);
											if (null != dirUserInfo) {
												strLHSAppProfileDN = strApp;
												getCCNApplicationProfileDetails(strLHSAppProfileDN,dirUserInfo);
												vtrAACcnArtList.addElement(dirUserInfo);
											}
										}
									}
								}
							}
						}
					}
		}
       	catch (SizeLimitExceededException  slee) {
			// A size-limit stop keeps the entries gathered so far and puts an all-true flag record
			// at index 0. Any other failure discards them and raises -5170.
			vtrAACcnArtList.insertElementAt(new DirUserInfo("true","true","true","true","true","true","true","true"),0);
			SizeLimitExceeded = true;
		}
		catch (Exception ex) {
			trace.infoTraceError("getAllARTMAAssistants ");
			throw new OperationError(-5170, "Error");
		}

		// Normal completion puts an all-false flag record at index 0, so callers always find the
		// flag first and real entries from index 1 on.
		if (SizeLimitExceeded == false)
			vtrAACcnArtList.insertElementAt(new DirUserInfo("false","false","false","false","false","false","false", "false"),0);

        trace.infoTraceExit("getAllARTMAManagers");

        return vtrAACcnArtList;
    }


	// This method gets all CCN pilot ART Managers Data from Directory Server
	// This includes User Attributes information and MA-specific (CCN) application Profile attributes
    public Vector getAllARTMAManagers () throws OperationError
    {
        trace.infoTraceEnter("getAllARTMAManagers ");

		String strLHSUserDN = "";
		String strLHSAppProfileDN = "";

		Attributes attrs;

		Attribute attr = null;
		NamingEnumeration ne = null;

		Vector vtrCcnArtList = new Vector();
		boolean SizeLimitExceeded = false;

		trace.infoTraceEnter("getAllARTMAManagers ");

		try {
			DirUserInfo dirUserInfo = null;
			SearchControls sc = new SearchControls();
			String[] attrIDs = {
					"ciscoCCNatAdminAssistant",
					"ciscoatProfileOwner",
					"ciscoatAppProfile"
				};
		   		sc.setReturningAttributes(attrIDs);

				String filter =
					"(&(objectclass=ciscoocUserProfile)" +
							"(ciscoCCNatAdminAssistant=*)" +
							")";

					sc.setSearchScope(SearchControls.SUBTREE_SCOPE);

					int tries = 0;
					boolean connected = false;

					while (!connected && tries <= MAX_TRIES) {
						try {
							if(false == pageControlSupported)
								ne = ctx.search( DirConfigInfo.ciscoBase,filter,sc);
							else
								ne = searchInternalExact(DirConfigInfo.ciscoBase, filter, sc);

							connected = true;
						} catch (CommunicationException ce) {
							if (tries < MAX_TRIES) {
								if (tries > 0)
									Sleep();
								makeConnection();
							}
							tries++;
						}
					}

					if (tries > MAX_TRIES) {
						trace.infoTraceError("getAllARTMAManagers");
						OperationError ex = new OperationError(-1101,
							"Error: Cannot Connect to LDAP directory. Exceeded the max# of tries");
						ex.fillInStackTrace();
						throw ex;
					}

					String strApp = "";
					NamingEnumeration allAttrs2 = null;

					// Each matched profile yields at most one manager: its owner id is looked up
					// in the user base, and only the first hit is used.
					while(ne != null && ne.hasMore()) {
					SearchResult sr = (SearchResult)ne.next();

						attrs = sr.getAttributes();

						// If either ciscoatProfileOwner or ciscoatAppProfile is missing, get
						// returns null. The resulting exception ends the whole call with -5160
						// instead of skipping the entry.
						attr = attrs.get("ciscoatProfileOwner"); // get the value of ciscoatProfileOwner

						allAttrs2 = attrs.get("ciscoatAppProfile").getAll();

						while(allAttrs2.hasMoreElements()) {
							strApp = (String)allAttrs2.nextElement();

							if(strApp.indexOf(CCN_PROFILE_EXTENSION) > 0) {
								break;
							}

						}

						String strAttr = (String)attr.get();

						SearchControls scMAManager = new SearchControls();
						String [] attrIDsMAManager = {
								uidAttrName,
								"cn",
								"givenName",
								"middleName",
								"sn",
								"telephoneNumber",
								"Manager",
								"ciscoatUserProfileString",
								departmentAttrName
							};
						scMAManager.setReturningAttributes(attrIDsMAManager);
						// A positive max_search_entries caps the lookup. A
						// SizeLimitExceededException raised by this or any other search lands in
						// the catch that adds the true flag record.
						if (DirConfigInfo.max_search_entries > 0)
							scMAManager.setCountLimit(DirConfigInfo.max_search_entries);

						NamingEnumeration neMAManager=null;

						// The owner id is filter-escaped and then wrapped. For example, with
						// uidAttrName mail, owner jo gives (&(mail=jo) followed by the SYSTEM_USER
						// clause and a closing parenthesis.
						String MAManagerFilter = "(" + uidAttrName + "=" + escapeFilter(strAttr) +")";

						String tmpFilter = "(&" + MAManagerFilter + SYSTEM_USER + ")";

						scMAManager.setSearchScope(SearchControls.SUBTREE_SCOPE);

						tries = 0;
						connected = false;

						while (!connected && tries <= MAX_TRIES) {
							try {
								if(false == pageControlSupported)
									neMAManager = ctx.search( config.getUserBase(),tmpFilter,scMAManager);
								else
									neMAManager = searchInternalExact(config.getUserBase(), tmpFilter, scMAManager);

								connected = true;
							} catch (CommunicationException ce) {
								if (tries < MAX_TRIES) {
									if (tries > 0)
										Sleep();
									makeConnection();
								}
								tries++;
							}
						}

						if (tries > MAX_TRIES) {
							trace.errorTrace("Could not connect to LDAP Server\n");
							OperationError ex = new OperationError(-1101,
								"Error: Cannot Connect to LDAP directory. Exceeded the max# of tries");
							ex.fillInStackTrace();
							throw ex;
						}

						String strResultManager = new String("");
						if((neMAManager!= null) && neMAManager.hasMore()) {
							SearchResult srMAManager = (SearchResult)neMAManager.next();

							String userDN = "";

								// A relative name is joined to the user base: a processed name
								// cn=Jo with base ou=users gives cn=Jo,ou=users. An absolute name
								// is used as processed.
								if( srMAManager.isRelative() )
								{
									String	theName = processName(srMAManager.getName());	// USER DN RELATIVE TO TOP OF RESEARCH BASE
									userDN = theName + "," + config.getUserBase();	// DN RELATIVE TO BASE: NOT ESCAPED BUT PROCESSED !
									trace.infoTrace("userDN (relative) " + userDN);
								}
								else											// DN WITH BASE ROOT CONTEXT (ABSOLUTE)
								{
									userDN = processName(srMAManager.getName());		// UNESCAPE BUT PROCESSED !
									trace.infoTrace("userDN (absolute) " + userDN);
								}

							strResultManager = userDN;

							Attributes attrsResultManager = srMAManager.getAttributes();

							if(attrsResultManager != null) {
								dirUserInfo = getUserAttributes(attrsResultManager);
								if (null != dirUserInfo) {
									// The DN is stored twice: once with escapes removed, and once
									// as built, for LDAP use such as the handles that
									// getARTMAManagers builds from getLDAPEscapedDN.
									dirUserInfo.setDistinguishedName(removeEscDnAttr(strResultManager));
									dirUserInfo.setLDAPEscapedDN(strResultManager);
									strLHSAppProfileDN = strApp;
									// strApp is the profile picked above from this same search
									// result, so the details come from the owner's CCN application
									// profile.
									getCCNApplicationProfileDetails(strLHSAppProfileDN,dirUserInfo);
									vtrCcnArtList.addElement(dirUserInfo);
								}
							}
						}
					}
        }
       	catch (SizeLimitExceededException  slee) {
			// As in getAllARTMAAssistants, partial results survive a size-limit stop behind an
			// all-true flag record at index 0.
			vtrCcnArtList.insertElementAt(new DirUserInfo("true","true","true","true","true","true","true","true"),0);
			SizeLimitExceeded = true;
		}
        catch (Exception ex) {
			trace.infoTraceError("getAllARTMAManagers ");
			throw new OperationError(-5160, "Error");
		}

		// Without a size-limit stop, an all-false flag record goes first, which keeps index 0
		// reserved for the flag in every normal return.
		if (SizeLimitExceeded == false)
			vtrCcnArtList.insertElementAt(new DirUserInfo("false","false","false","false","false","false","false", "false"),0);

        trace.infoTraceExit("getAllARTMAManagers ");

        return vtrCcnArtList;
    }

}
