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
import com.sun.jndi.ldap.ctl.PagedResultsControl;
import com.sun.jndi.ldap.ctl.PagedResultsResponseControl;
import java.net.URLDecoder;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Enumeration;
import java.util.GregorianCalendar;
import java.util.Hashtable;
import java.util.StringTokenizer;
import java.util.Vector;
import javax.naming.AuthenticationException;
import javax.naming.CommunicationException;
import javax.naming.Context;
import javax.naming.NameAlreadyBoundException;
import javax.naming.NameClassPair;
import javax.naming.NameNotFoundException;
import javax.naming.NamingEnumeration;
import javax.naming.NamingException;
import javax.naming.NoPermissionException;
import javax.naming.PartialResultException;
import javax.naming.SizeLimitExceededException;
import javax.naming.directory.Attribute;
import javax.naming.directory.Attributes;
import javax.naming.directory.BasicAttribute;
import javax.naming.directory.BasicAttributes;
import javax.naming.directory.DirContext;
import javax.naming.directory.InitialDirContext;
import javax.naming.directory.ModificationItem;
import javax.naming.directory.NoSuchAttributeException;
import javax.naming.directory.SearchControls;
import javax.naming.directory.SearchResult;
import javax.naming.ldap.Control;
import javax.naming.ldap.InitialLdapContext;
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

	private Boolean				pagedCtxLock = new Boolean(true);

    private DirConfigInfo		config;

	/**
	 * Directory context used by every query. After a communication failure the retry loops call
	 * makeConnection before trying again with it.
	 */
	private DirContext			ctx = null;
	private LdapContext			pagedCtx = null;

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

        env.put(Context.INITIAL_CONTEXT_FACTORY, DirConfigInfo.INITIAL_CONTEXT);

        // Simple bind with the configured DN and password. The provider follows referrals, and
        // userPassword;hash-md5 and configuration blob values come back as byte arrays rather
        // than strings.
        env.put("java.naming.security.authentication", "simple");
        env.put(Context.SECURITY_PRINCIPAL,DirConfigInfo.dn);
        env.put(Context.SECURITY_CREDENTIALS,DirConfigInfo.passwd);
        env.put(Context.REFERRAL,"follow");
        env.put("java.naming.ldap.attributes.binary","userPassword;hash-md5 ciscoCCNatConfigInfoBlobValue");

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

					// collect the distinct assistant DNs; a size limit keeps those already collected
					try {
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
					} catch (SizeLimitExceededException slee) {
						vtrAACcnArtList.insertElementAt(new DirUserInfo("true","true","true","true","true","true","true","true"),0);
						SizeLimitExceeded = true;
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

											// Picks the first value that contains -CCNProfile,
											// in any case, after position 0. If none does, strApp ends as the
											// last value scanned. For example, [a-profile,
											// jo-CCNProfile] gives jo-CCNProfile, while
											// [a-profile] gives a-profile.
											while(allAttrs2.hasMoreElements()) {
												strApp = (String)allAttrs2.nextElement();

												if(strApp.toLowerCase().indexOf(CCN_PROFILE_EXTENSION.toLowerCase()) > 0) {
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

							if(strApp.toLowerCase().indexOf(CCN_PROFILE_EXTENSION.toLowerCase()) > 0) {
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


/*
 * Answers manager–assistant, manager, user and device questions against an LDAP directory through
 * JNDI, and returns the results as legacy Vector and Hashtable collections. Every method makes its
 * directory call through the shared ctx inside the same retry loop. On CommunicationException that
 * loop calls makeConnection, and it gives up with OperationError -1101 once the attempts MAX_TRIES
 * allows are used up. The assistant and manager lookups walk a caller-supplied Vector of
 * UserHandle objects and key their results by those same handles. The bulk methods run subtree
 * searches whose bases and filters come from DirConfigInfo and instance fields. Some bulk searches
 * go through searchInternal or searchInternalExact instead of ctx.search when pageControlSupported
 * is set.
 */
  /**
   * @param userIds
   * @return Hashtable with key as UserHandle and value contains the list of Assistants for that User.
   * @throws OperationError
   */
  public Hashtable getAllMAAssistants(Vector userIds) throws OperationError {

    trace.infoTraceEnter("getAllMAAssistants");

    // A null list is rejected before any directory work; an empty Vector is allowed and yields an
    // empty Hashtable.
    if (null == userIds) {
      OperationError opErr =
        new OperationError(-5003, "Null Vector not allowed for Operation");
      throw opErr;
    }

    Vector vAssistant = null;
    Hashtable resultHashtable = null;

    Attributes attrsRet = null;

    String userid = new String("");
    resultHashtable = new Hashtable();

    String assistDN = new String(""); // Assistant user DN

    try {

      Enumeration enum1 = userIds.elements();
      String managerDN;

      while (enum1.hasMoreElements()) {

        // A fresh Vector per user, so each handle's list is independent of the others.
        vAssistant = new Vector();

        boolean retCode = false;

        int errcount = 0;
        Attribute attrRet = null;
        NamingEnumeration attrenum = null;

        UserHandle uHandle = (UserHandle) enum1.nextElement();

        userid = uHandle.getUserId();

        // Get the User Profile DN for this User ID
        managerDN = getUserProfileDNFromUserId(userid);

        // Only CommunicationException causes a retry; any other naming exception falls to the
        // outer catch and ends the whole call with -5040.
        while (retCode == false && errcount <= MAX_TRIES) {
          try {
            attrsRet = this.ctx.getAttributes(escapeJNDI(managerDN));
            retCode = true;

          } catch (CommunicationException e1) {
            // reconnect to the directory
            if (errcount < MAX_TRIES) {
              if (errcount > 0) {
                Sleep();
              }

              makeConnection();
            }

            errcount++;
            continue;
          }
        } // End of While loop

        // Reached only when all four attempts failed with CommunicationException, leaving errcount
        // at MAX_TRIES + 1.
        if (errcount > MAX_TRIES) {
          trace.errorTrace("Could not connect to LDAP Server\n");

          OperationError e = new OperationError(-1101,
            "Error: Cannot Conenct to LDAP directory. Exceeded the max# of tries");
          e.fillInStackTrace();
          throw e;
        }

        // A user whose profile gives no attributes, or no assistant attribute below, is skipped
        // and gets no key in the result. By contrast, getAllMAManagers stores a Vector, possibly
        // empty, for every handle.
        if (null == attrsRet) {
          trace.infoTrace("attrsRet is null for id " + userid);
          continue;
        }

        // Multi-valued: each value is one assistant's DN, and getAll walks every value.
        attrRet = attrsRet.get("ciscoCCNatAdminAssistant");

        if (null == attrRet) {
          trace.infoTrace("attrRet is null for id " + userid);
          continue;
        } else {
          attrenum = attrRet.getAll();

          while (attrenum.hasMoreElements()) {

            assistDN = (String) attrenum.nextElement();
            if (null == assistDN) {
              trace.infoTrace("assist is null for ManagerId " + userid);
              continue;

            }

            // Get the Assistant Name from the DN
            String assistUserId = getUserIdForDN(escapeJNDI(assistDN));

            // Assistants whose DN maps to no user id are dropped silently, so the Vector can be
            // shorter than the attribute's value list, or empty.
            if (null == assistUserId) {
              trace.infoTrace("Assistant Id  is null for ManagerId " + userid);
              continue;

            } else {
              // The handle keeps the DN exactly as stored in the attribute, while the lookup above
              // received the escapeJNDI form.
              UserHandle myHandle = new UserHandle(assistUserId, assistDN);
              vAssistant.addElement(myHandle);
            }

          } // While .. Till We get all the assistant for a manager

        } // End - else

        // Keyed by the caller's own UserHandle, so lookups depend on UserHandle's equals and
        // hashCode; a handle given twice overwrites its earlier entry.
        resultHashtable.put(uHandle, vAssistant);

      } // This corresponds to the main enumeration

    } catch (Exception e) {
      trace.infoTraceError("getAllMAAssistants");
      e.printStackTrace();
      trace.exceptionTrace(e);
      // Any Exception inside the loop discards the results already gathered for earlier users and
      // surfaces only as -5040.
      throw new OperationError(-5040,
        "getAllMAAssistants failed ");
    }

    trace.infoTraceExit("getAllMAAssistants");
    return resultHashtable;
  }

  /**
   * @param userIds
   * @return Hashtable with the key as UserHandle and value contains the list of Manager for that User.
   * @throws OperationError
   */
  public Hashtable getAllMAManagers(Vector userIds) throws OperationError {

    trace.infoTraceEnter("getAllMAManagers");

    String basePath = "";
    String LDAPFilter = "";

    SearchControls searchCtrls = null;
    NamingEnumeration naming = null;

    Vector vManager = null;
    Hashtable resultHashtable = null;

    if (null == userIds) {
      OperationError opErr =
        new OperationError(-5003, "Null Vector not allowed for Operation");
      throw opErr;
    }

    resultHashtable = new Hashtable();

    Attributes retAttrs = null;

    Attribute attr = null; // Owner

    try {

      searchCtrls = new SearchControls();

      // Get all attributes from the Manager and Owner

      String attrListMAs[] = { "ciscoCCNatAdminAssistant", "ciscoatProfileOwner" };

      // Both the assistant list and the owner are requested, but only the owner is read below.
      searchCtrls.setReturningAttributes(attrListMAs);

      // Traverse thru each manager
      Enumeration myEnum = userIds.elements();
      String searchDN = new String("");
      String userDN = null;
      while (myEnum.hasMoreElements()) {

        vManager = new Vector();

        UserHandle uHandle = (UserHandle) myEnum.nextElement();
        userDN = uHandle.getUserDN();

        // Searches profile entries under DirConfigInfo.ccnBase rather than the user base, looking
        // for profiles whose assistant attribute names this user.
        basePath = DirConfigInfo.ccnBase;
        LDAPFilter = "(&(";
        String assistantStr = "(ciscoCCNatAdminAssistant=";
        LDAPFilter += assistantStr;
        // The user's DN is passed through escapeFilter before concatenation. The finished filter
        // ANDs an assistant-attribute match on that DN with the user-profile object class.
        LDAPFilter += escapeFilter(userDN);
        LDAPFilter = LDAPFilter + ")";

        LDAPFilter = LDAPFilter + ")(objectclass=ciscoocUserProfile))";

        searchCtrls.setSearchScope(SearchControls.SUBTREE_SCOPE);

        boolean retCode = false;

        int errcount = 0;
        while (retCode == false && errcount <= MAX_TRIES) {
          try {

            naming = ctx.search(basePath, LDAPFilter, searchCtrls);
            retCode = true;
          } catch (CommunicationException e1) {
            // reconnect to the directory
            if (errcount < MAX_TRIES) {
              if (errcount > 0) {
                Sleep();
              }
              makeConnection();
            }
            errcount++;
            continue;
          }
        } // End of While loop

        if (errcount > MAX_TRIES) {
          trace.infoTraceError("getAllMAManagers");
          OperationError e = new OperationError(-1101,
            "Error: Cannot Connect to LDAP directory. Exceeded the max# of tries");
          e.fillInStackTrace();
          throw e;
        }
        SearchResult srModule = null;
        searchDN = new String("");

        // Each matching profile adds its owner as one of this user's managers; a profile without
        // an owner attribute is skipped, and no matches still stores an empty Vector.
        while (null != naming && true == naming.hasMore()) {
          srModule = (SearchResult) naming.next();
          String name = srModule.getName();
          // The processed name is read only by the trace message for owner-less profiles.
          name = processName(name);
          retAttrs = srModule.getAttributes();
          attr = retAttrs.get("ciscoatProfileOwner");

          if (null == attr) {
            trace.infoTrace("Owner attribute is not defined for User Profile " + name);
            continue;
          }
          // Attribute.get returns one value, so only one owner per profile is taken even if the
          // attribute holds several.
          String owner = (String) attr.get();
          // The owner value is used as a user id and converted to a DN for the handle.
          searchDN = getDNForUserId(owner);

          UserHandle assistHandle = new UserHandle(owner, searchDN);
          vManager.addElement(assistHandle);

        }

        resultHashtable.put(uHandle, vManager);

      }

    } catch (Exception e) {
      trace.infoTraceError("getAllMAManagers");
      e.printStackTrace();
      trace.exceptionTrace(e);
      throw new OperationError(-5050,
        "getAllMAManagers failed ");
    }
    trace.infoTraceExit("getAllMAManagers ");
    return resultHashtable;
  }

  /**
   * Collects the distinct Manager DNs of all user entries under the user base, lowercased;
   * getAllManagers builds on this list.
   */
  public Vector getAllManagerDN() throws OperationError {

    trace.infoTraceEnter("getAllManagers");
    String filter = "";
    String manager = "Manager";
    NamingEnumeration naming = null;
    Vector allManagers = null;

    allManagers = new Vector();
    try {

      String[] attrNames = { manager };
      SearchControls ctls = new SearchControls();
      ctls.setReturningAttributes(attrNames);
      // query get all managers - return attribute manager
      if (false == DirConfigInfo.dirType.equalsIgnoreCase("ADS")) {
        filter = "(&(objectclass=" + DirConfigInfo.userObjectClass + ")(" + manager + "=*))";
      } else {
        filter = "(&(objectclass=" + DirConfigInfo.userObjectClass + ")(!(objectclass=Computer))(" + manager
          + "=*))";
      }

      ctls.setSearchScope(SearchControls.SUBTREE_SCOPE);

      boolean retCode = false;

      int errcount = 0;
      while (retCode == false && errcount <= MAX_TRIES) {
        try {
          if (pageControlSupported == false) {

            naming = ctx.search(config.getUserBase(), filter, ctls);
          } else {
            // The paged path uses searchInternalExact, the same helper getAllOwnedDevices uses,
            // not searchInternal.
            naming = searchInternalExact(config.getUserBase(), filter, ctls);

          }
          retCode = true;
        } catch (CommunicationException e1) {
          // reconnect to the directory
          if (errcount < MAX_TRIES) {
            if (errcount > 0) {
              Sleep();
            }
            makeConnection();

          }
          errcount++;
          continue;
        }
      } // End of While loop

      if (errcount > MAX_TRIES) {
        trace.errorTrace("Could not connect to LDAP Server\n");
        OperationError e = new OperationError(-1101,
          "Error: Cannot Conenct to LDAP directory. Exceeded the max# of tries");
        e.fillInStackTrace();
        throw e;
      }

      while (null != naming && true == naming.hasMore()) {
        SearchResult si = (SearchResult) naming.next();
        if (null == si) {
          continue;
        }
        // process the search result
        Attributes attrs = si.getAttributes();
        if (null == attrs) {
          continue;
        }
        Attribute attr = attrs.get(manager);
        if (null != attr) {
          // Only the first Manager value of each entry is read.
          String DN = (String) attr.get();
          // Both the stored and the probed values are lowercased, so CN=Ann,O=X and cn=ann,o=x
          // count as one manager.
          if (!allManagers.contains(DN.toLowerCase())) {
            allManagers.addElement(DN.toLowerCase());
            trace.infoTrace("retrieved Manager DN is: " + DN);

          }
        }
      }

      naming.close();

    } catch (Exception e) {
      e.printStackTrace();
      trace.errorTrace("User Base = " + config.getUserBase() + " Filter =" + filter);
      trace.exceptionTrace(e);
      trace.infoTraceError("getAllManagerDN");
      // Failures surface as 1004 carrying the underlying message, unlike the negative codes used
      // by the other methods.
      throw new OperationError(1004, e.getMessage());
    }
    trace.infoTraceExit("getAllManagerDN");
    return allManagers;
  }

  /**
   * Converts each DN from getAllManagerDN into a user id; DNs that map to no id are skipped, so
   * the result can be shorter than the DN list.
   */
  public Vector getAllManagers() throws OperationError {
    trace.infoTraceEnter("getAllManagers");
    String mgrDN = null;
    String mgrStr = null;
    Vector managerDNs = new Vector();
    Vector managerStr = new Vector();
    try {

      // Any Exception here or in the id lookups below is rethrown as 1004 with its message.
      managerDNs = getAllManagerDN();

      for (int i = 0; i < managerDNs.size(); i++) {
        mgrDN = (String) managerDNs.elementAt(i);
        // The id lookup receives the lowercased DN produced by getAllManagerDN, passed through
        // escapeJNDI.
        mgrStr = getUserIdForDN(escapeJNDI(mgrDN));
        if (mgrStr != null)
          managerStr.addElement(mgrStr);
      }

    } catch (Exception e) {
      e.printStackTrace();
      trace.exceptionTrace(e);
      trace.infoTraceError("getUserIds");
      throw new OperationError(1004, e.getMessage());
    }

    trace.infoTraceExit("getAllManagers");
    return managerStr;
  }

  /**
   * @return Hashtable with every owned device id as both key and value
   * @throws OperationError
   */
  public Hashtable getAllOwnedDevices() throws OperationError {

    trace.infoTraceEnter("getAllOwnedDevices ");

    NamingEnumeration naming = null;
    javax.naming.directory.Attributes retAttrs = null;

    Hashtable ownedDevices = new Hashtable();

    try {

      String attrListOwnedDevices[] = { "ciscoCCNatOwnedDevices" };

      SearchControls searchCtrls = new SearchControls();

      searchCtrls.setReturningAttributes(attrListOwnedDevices);

      // Matches only application profiles that carry owned devices, and returns only that
      // attribute.
      String LDAPFilter = "(&(objectclass=ciscoCCNocAppProfile)(ciscoCCNatOwnedDevices=*))";
      searchCtrls.setSearchScope(SearchControls.SUBTREE_SCOPE);

      boolean retCode = false;

      int errcount = 0;
      while (retCode == false && errcount <= MAX_TRIES) {
        try {
          if (pageControlSupported == false) {
            // Searched under DirConfigInfo.profileBase, not the user base.
            naming = ctx.search(DirConfigInfo.profileBase, LDAPFilter, searchCtrls);
          } else {
            naming = searchInternalExact(DirConfigInfo.profileBase, LDAPFilter, searchCtrls);
          }
          retCode = true;
        } catch (CommunicationException e) {
          // reconnect to the ldap directory
          if (errcount < MAX_TRIES) {
            if (errcount > 0) {
              Sleep();
            }
            makeConnection();
          }
          errcount++;
          continue;
        }
      } // End of While loop

      if (errcount > MAX_TRIES) {
        trace.infoTraceError("getAllOwnedDevices");
        OperationError e = new OperationError(-1101,
          "Error: Cannot Connect to LDAP directory. Exceeded the max# of tries");
        e.fillInStackTrace();
        throw e;
      }

      SearchResult srModule = null;
      Attribute tempAttr = null;
      int count = 0;

      // Values from all profiles go into one Hashtable used as a set, with each id as both key and
      // value, so a device owned by two profiles appears once.
      while (null != naming && true == naming.hasMore()) {
        srModule = (SearchResult) naming.next();
        retAttrs = srModule.getAttributes();
        tempAttr = retAttrs.get("ciscoCCNatOwnedDevices");
        // The presence test in the filter means each returned entry carries this attribute, and
        // getAll relies on that.
        NamingEnumeration ne = tempAttr.getAll();
        String id;
        while (ne.hasMoreElements()) {
          id = (String) ne.nextElement();
          ownedDevices.put(id, id);
          // count runs across all profiles, not per profile; with 2500 values the pause happens
          // after the 1000th and the 2000th.
          count++;
          // pause briefly every 1000 devices
          if (count % 1000 == 0) {
            sleep(100);

          }

        }

      }
    } catch (javax.naming.SizeLimitExceededException e) {
      // A size limit from the directory is logged, and the devices gathered so far are returned as
      // a normal result, indistinguishable from a full set.
      trace.infoTraceError("getAllOwnedDevices ");
    } catch (Exception e) {
      trace.infoTraceError("getAllOwnedDevices ");
      // Every other Exception becomes -5170 with no detail kept.
      throw new OperationError(-5170, "Error");
    }
    trace.infoTraceExit("getAllOwnedDevices");
    return ownedDevices;

  }

  /**
   * @return Vector of DirUserInfo; the first element is a marker whose fields are all "true" if the user list was
   *         truncated and all "false" otherwise
   * @throws Exception
   */
  public Vector getAllUserInfo() throws Exception {
    // Builds one DirUserInfo per user entry under the user base and puts the truncation marker
    // described above in front of them.
    trace.infoTraceEnter("getAllUserInfo");
    String userids = "";
    NamingEnumeration naming = null;

    SearchResult srModule = null;
    Attributes retAttrs = null;
    Attribute tempAttr = null;
    String managerName = "";
    Vector employeesVector = null;
    String firstName = "", middleName = "", lastName = "", employeeID = "", department = "";

    String departmentAttr = departmentAttrName;
    String uidAttr = uidAttrName;
    DirUserInfo userInfo = null;
    String userProfile = "";

    boolean sizeLimit = false;
    boolean hitMax = false;

    employeesVector = new Vector();
    Vector info = new Vector();

    try {

      SearchControls ctls = new SearchControls();
      String[] attrNames = { uidAttr, "cn", "givenName", "middleName", "sn", "telephoneNumber", "Manager",
        "ciscoatUserProfileString", departmentAttr, "ciscoatUserProfile" };

      ctls.setReturningAttributes(attrNames);
      // A positive max_search_entries caps the number of entries; zero or less sets no count limit
      // here.
      if (DirConfigInfo.max_search_entries > 0)
        ctls.setCountLimit(DirConfigInfo.max_search_entries);
      // The filter ANDs SYSTEM_USER with baseFilter.
      String filter = "(&" + SYSTEM_USER;
      filter = filter + baseFilter + ")";

      ctls.setSearchScope(SearchControls.SUBTREE_SCOPE);

      boolean retCode = false;

      int errcount = 0;
      while (retCode == false && errcount <= MAX_TRIES) {
        try {
          if (pageControlSupported == false) {
            naming = ctx.search(config.getUserBase(), filter, ctls);

          } else {
            // Only the paged path passes info; if searchInternal adds to it, its first element is
            // read below as a Boolean truncation flag.
            naming = searchInternal(config.getUserBase(), filter, ctls, info);
          }
          retCode = true;
        } catch (CommunicationException e1) {
          // reconnect to the directory
          if (errcount < MAX_TRIES) {
            if (errcount > 0) {
              Sleep();
            }
            makeConnection();

          }
          errcount++;
          continue;
        }
      } // End of While loop

      if (errcount > MAX_TRIES) {
        trace.errorTrace("Could not connect to LDAP Server\n");
        OperationError e = new OperationError(-1101,
          "Error: Cannot Conenct to LDAP directory. Exceeded the max# of tries");
        e.fillInStackTrace();
        throw e;
      }
      // An empty info means no truncation was reported; a first element that is not a Boolean
      // throws ClassCastException, which ends the call with -2900.
      if (info.size() > 0)
        sizeLimit = ((Boolean) info.elementAt(0)).booleanValue();
      // Inner try, so a SizeLimitExceededException during iteration keeps the entries already read
      // instead of failing the call.
      try {
        while (null != naming && true == naming.hasMore()) {
          srModule = (SearchResult) naming.next();
          retAttrs = srModule.getAttributes();

          // Get the User ID
          tempAttr = retAttrs.get(uidAttr);
          // Entries lacking the user-id attribute or cn are skipped entirely.
          if (null == tempAttr) {
            continue;
          }
          userids = (String) tempAttr.get();

          // Get the name
          tempAttr = retAttrs.get("cn");
          String tempNameLookup;
          String appUID = "";
          if (tempAttr == null)
            continue;
          tempNameLookup = (String) tempAttr.get();

          // first name
          tempAttr = retAttrs.get("givenName");
          // Each optional field falls back to an empty string, which also clears any value left
          // from the previous entry.
          if (null != tempAttr)
            firstName = (String) tempAttr.get();
          else
            firstName = "";

          // middle name
          tempAttr = retAttrs.get("middleName");
          if (null != tempAttr)
            middleName = (String) tempAttr.get();
          else
            middleName = "";

          // last name
          tempAttr = retAttrs.get("sn");
          if (null != tempAttr)
            lastName = (String) tempAttr.get();
          else
            lastName = "";

          // Phone #
          tempAttr = retAttrs.get("telephoneNumber");
          // The telephone number fills the employee-id argument of DirUserInfo.
          if (null != tempAttr)
            employeeID = (String) tempAttr.get();
          else
            employeeID = "";

          // department
          tempAttr = retAttrs.get(departmentAttr);
          if (null != tempAttr)
            department = (String) tempAttr.get();
          else
            department = "";

          // Manager
          tempAttr = retAttrs.get("Manager");
          String managerDN;
          if (null != tempAttr) {
            managerDN = (String) tempAttr.get();
            trace.infoTrace("getting Manager attribute " + managerDN);
            try {
              // A manager DN that cannot be resolved only blanks managerName; the entry is still
              // kept.
              managerName = getNameFromManagerDN(escapeJNDI(managerDN));
            } catch (Exception e) {
              trace.infoTrace("Exception getting the manager dn");
              managerName = "";
            }
          } else
            managerName = "";

          // appUID is always the empty string here.
          userInfo = new DirUserInfo(userids, appUID, firstName, middleName, lastName, employeeID, department,
            managerName);

          tempAttr = retAttrs.get("ciscoatUserProfileString");
          Attribute tempAttr2 = retAttrs.get("ciscoatUserProfile");

          // The string form of the profile takes precedence; the other attribute is used only when
          // it is absent, and with neither one setUserProfile is not called.
          if (null != tempAttr) {
            userProfile = (String) tempAttr.get();
            userInfo.setUserProfile(removeEscDnAttr(userProfile));
          } else if (null != tempAttr2) {
            userProfile = (String) tempAttr2.get();
            userInfo.setUserProfile(removeEscDnAttr(userProfile));
          }
          employeesVector.addElement(userInfo);
        }
      } catch (SizeLimitExceededException e1) {
        // A marker with every field "true" is inserted ahead of the entries already read, so
        // callers check element 0 for truncation before treating the rest as users.
        userInfo = new DirUserInfo("true", "true", "true", "true", "true", "true", "true", "true");
        employeesVector.insertElementAt(userInfo, 0);
        hitMax = true;
      }
      // Truncation can also come from the paged search's flag in info, even when iteration
      // finished without an exception.
      if (sizeLimit) {
        userInfo = new DirUserInfo("true", "true", "true", "true", "true", "true", "true", "true");
        employeesVector.insertElementAt(userInfo, 0);
        hitMax = true;
      }

      // Without truncation the marker has every field "false"; on any normal return element 0 is a
      // marker and the real users start at index 1.
      if (!hitMax) {

        userInfo = new DirUserInfo("false", "false", "false", "false", "false", "false", "false", "false");
        employeesVector.insertElementAt(userInfo, 0);

      }
      naming.close();

    } catch (Exception e) {
      trace.exceptionTrace(e);
      // Every Exception from the search, the iteration or the marker steps is reported as -2900
      // with the original message appended.
      OperationError err = new OperationError(-2900, "Error getting users - " + e.getMessage());
      err.fillInStackTrace();
      throw err;
    }
    trace.infoTraceExit("getAllUserInfo");
    if (employeesVector == null)
      return new Vector();
    return employeesVector;

  }

  /**
   * @return Returns the ciscoBase.
   */
  public String getCiscoBase() {
    return DirConfigInfo.ciscoBase;
  }

  /**
   * @return Returns the ctx.
   */
  public DirContext getConnection() {
    // Returns the live shared context, so a caller using it works on the same connection every
    // lookup here uses.
    return ctx;
  }

  /**
   * Lists the device ids in the user's application profile: controlled devices first, then owned
   * devices not already listed.
   */
  public Vector getControlledDevices(String uid) throws Exception {

    trace.infoTraceEnter("getControlledDevices");
    // A null or empty uid fails with -2640 before any directory call; whitespace alone passes this
    // check.
    if (null == uid || uid.length() == 0)
      throw new OperationError(-2640, "Null uid or zero length are not allowed \n");

    Vector resultVector = new Vector();
    String basePath = "";

    Attribute ownedDev;
    Attribute controlDev;

    NamingEnumeration naming = null;
    Attributes retAttrs = null;
    String filter = "objectclass=ciscoCCNocAppProfile";

    try {

      // A missing or blank profile DN is reported as -1002, and the catch below rethrows it
      // unchanged.
      String value = getApplicationProfileDN(uid);
      if (null == value || value.trim().length() == 0) {
        trace.infoTrace("Application Profile corresponding to user " + uid + " Not found\n");
        trace.infoTraceError("getControlledDevices");
        OperationError e = new OperationError(-1002,
          "Error: Cannot find the CCN profile for the user " + uid);
        e.fillInStackTrace();
        throw e;
      }
      String controlDevices[] = { "ciscoCCNatControlDevices", "ciscoCCNatOwnedDevices" };

      SearchControls searchCtrls = new SearchControls();
      // Object scope reads just the profile entry itself; the object-class filter only confirms
      // the entry's type.
      searchCtrls.setSearchScope(SearchControls.OBJECT_SCOPE);

      searchCtrls.setReturningAttributes(controlDevices);

      boolean retCode = false;

      int errcount = 0;
      while (retCode == false && errcount <= MAX_TRIES) {
        try {
          // need to replace value to add escape character
          basePath = CommonUtil.reFormatDN(value, ctx);

          naming = ctx.search(basePath, filter, searchCtrls);

          retCode = true;

        } catch (CommunicationException e) {
          if (errcount < MAX_TRIES) {
            if (errcount > 0) {
              Sleep();
            }
            makeConnection();
          }

          errcount++;
          continue;
        }
      } // End of While loop

      if (errcount > MAX_TRIES) {
        trace.errorTrace("Could not connect to LDAP Server\n");
        trace.infoTraceError("getControlledDevices");

        OperationError e = new OperationError(-1101,
          "Error: Cannot Connect to LDAP directory. Exceeded the max# of tries");
        e.fillInStackTrace();
        throw e;
      }

      SearchResult si = null;

      // Only the first result is read; with none, retAttrs stays null and an empty Vector is
      // returned.
      if (null != naming && naming.hasMore()) {
        si = (SearchResult) naming.next();
        retAttrs = si.getAttributes();
      }

      if (retAttrs != null) {
        controlDev = retAttrs.get("ciscoCCNatControlDevices");

        ownedDev = retAttrs.get("ciscoCCNatOwnedDevices");

        if (null != controlDev) {
          NamingEnumeration ne = controlDev.getAll();

          while ((null != ne) && (ne.hasMore() == true)) {
            String controlledDevice = (String) ne.next();
            // Empty values are skipped, and repeats within the controlled list are kept, while
            // owned values are added only if not yet present. Example: controlled [A, B] and owned
            // [B, C, ""] give [A, B, C].
            if (controlledDevice.length() > 0) {
              resultVector.addElement(controlledDevice);
            }
          }
          ne.close();
        }
        if (null != ownedDev) {
          NamingEnumeration ne = ownedDev.getAll();

          while ((null != ne) && (ne.hasMore() == true)) {
            String controlledDevice = (String) ne.next();
            if (controlledDevice.length() > 0 && !resultVector.contains(controlledDevice)) {
              resultVector.addElement(controlledDevice);
            }
          }
          ne.close();
        }

      }

    } catch (Exception e) {
      trace.infoTraceError("getControlledDevices");
      e.printStackTrace();
      trace.exceptionTrace(e);
      // Rethrown unchanged after tracing, so callers see the original -1002, -1101 or naming
      // exception rather than a wrapped one.
      throw e;
    }

    return resultVector;
  }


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
				   // Only uidAttrName was requested, and an entry without it is skipped;
				   // the list keeps server order and does not remove duplicates.
				   Attribute attr = attrs.get(uidAttrName);
				   if (null != attr) {
				       String uid = (String)attr.get();
				       employees.addElement(uid);
				   }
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
      Vector filters = new Vector();
      Vector tmpVector = new Vector();
	  Vector usersAttr = new Vector();
	  String uid = null;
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
	  controls.setSearchScope(SearchControls.SUBTREE_SCOPE);

	  boolean bFlagDone = false;
	  int cc = 0;
	  // Same retry pattern as in getEmployeesForManager: at most MAX_TRIES + 1 attempts, with
	  // makeConnection between them. pageControlSupported decides which search call each attempt
	  // makes.
	  while ((!bFlagDone) && (cc <= MAX_TRIES)) {
	    try {
		  if( pageControlSupported == true ) {
            results = searchInternalExact(DirConfigInfo.ciscoBase, filter, controls) ;
          } else {
            results = ctx.search(DirConfigInfo.ciscoBase, filter, controls) ;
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
				  results = searchInternalExact(userBase, filter, controls)  ;
				} else {
				  results = ctx.search(userBase, filter, controls)  ;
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
					  results = searchInternalExact(DirConfigInfo.ciscoBase, filter, controls) ;
	   				} else {
			   		  results = ctx.search(DirConfigInfo.ciscoBase, filter, controls) ;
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
				  results = searchInternalExact(userBase, filter, controls)  ;
				} else {
				  results = ctx.search(userBase, filter, controls)  ;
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
                // urls is made at the first result and collects the URLs of every profile. If there
                // are no profiles at all, urls stays null and null is returned.
                if (null == urls)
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
     * on c and stop with [b, c]. A manager already in the chain, or userId, ends it.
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
											
						// A manager met before, or the user, ends the walk, so a loop is not followed.
						if ( null != currUid && (currUid.equals(userId) || retValue.contains(currUid)) )
							break;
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

		// The filter and both flags go to getUserInfoHelper, which reads the devices; its result is
		// returned unchanged except in the empty case.
		userList = getUserInfoHelper(finalFilter, true, ignoreDirProfileError, search_system_user);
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
     * The bulk read has no profile-error setting: like the one-argument form it reads the
     * attributes and uses non-exact matching.
     */
    public Vector getUserInfoByFilterBulk( Hashtable h , boolean ignoreDirProfileError ) throws Exception
    {
        return getUserInfoByFilterBulk( h , true, false);
    }


    public Vector getUserInfoByFilterBulk(Hashtable filterInfoHash,  boolean bAttributes, boolean bSubstring) throws Exception 
    {

        trace.infoTraceEnter("getUserInfoByFilterBulk");
        String fn_substr = "";
        String ln_substr = "";
        String uid_substr = "";
        String deptno_substr = "";
        String filter = "";
        int filterCount=0;
        Vector dirInfoResults = new Vector();
        Vector fnVect = null;
        Vector uidVect = null;
        Vector deptnoVect = null;
        Vector lnVect = null;
        String pfilterinfo = "";
        
        // Extract the filter information passed into the method
        // These are some of the filters that is possible in filterInfoHash
        String FN_key = "FirstName";
        String LN_key = "LastName";
        String UID_key = "UserId";
        String DEPTNO_key = "DepartmentNumber";
        String pfilterinfo_key = "RawFilter";

        fnVect = (Vector)filterInfoHash.get(FN_key);
        lnVect = (Vector)filterInfoHash.get(LN_key);
        uidVect = (Vector)filterInfoHash.get(UID_key);
        deptnoVect = (Vector)filterInfoHash.get(DEPTNO_key);
		// A raw filter is used exactly as given
		pfilterinfo = (String)filterInfoHash.get(pfilterinfo_key);
		

		if((null!= pfilterinfo) ) {

			// Dont pay heed to the baseFilter at all because if the "filter" is specified then it means
			// that there is a filter that overrides the baseFilter.
            
            filter = pfilterinfo;
		}
		else {
            if ((null != fnVect) && (fnVect.size() >0)) {
                fn_substr = createSearchFilter("givenName", fnVect, bSubstring);
                filterCount = filterCount +1 ;
            }
            if ((null != lnVect) && (lnVect.size() >0)) {
                ln_substr = createSearchFilter("sn", lnVect, bSubstring);
                filterCount = filterCount +1 ;
            }
            
            if ((null != uidVect) && (uidVect.size() >0)) {
                uid_substr = createSearchFilter(uidAttrName,uidVect, bSubstring);
                filterCount = filterCount +1 ;
            }
            
            if ((null != deptnoVect) && (deptnoVect.size() >0)) {
                deptno_substr = createSearchFilter(departmentAttrName,deptnoVect, false);
                filterCount = filterCount +1 ;
            }
			if (filterCount ==1)
				filter = fn_substr + ln_substr+ uid_substr + deptno_substr;
			else if (filterCount > 1)
				filter = "(&" + fn_substr + ln_substr + uid_substr + deptno_substr + ")";
		}
        
        
        trace.infoTrace("FILTER " + filter);
		boolean gotresults = getUserInfoHelperBulk(filter,bAttributes ,dirInfoResults);
       
        if (gotresults == true)
        dirInfoResults.insertElementAt(new DirUserInfo("true", "true", "true", "true", "true", "true", "true", "true"), 0);
        else
		dirInfoResults.insertElementAt(new DirUserInfo("false", "false", "false", "false", "false", "false", "false", "false"), 0);
        
        if (dirInfoResults.size() == 0)
		dirInfoResults.addElement(new DirUserInfo("false", "false", "false", "false", "false", "false", "false", "false"));
		trace.infoTraceExit("getUserInfoByFilterBulk");
        return dirInfoResults;
        
    }

    public Vector getUserInfoBySimpleFilter (Vector attributes,Vector identifiers)
        throws Exception
    {
        return getUserInfoBySimpleFilter(attributes,identifiers,true,false);
    }
    public Vector getUserInfoBySimpleFilter (Vector attributes,Vector identifiers, boolean bAttributes)
        throws Exception
    {
        return getUserInfoBySimpleFilter(attributes,identifiers,bAttributes,false);
    }
    public Vector getUserInfoBySimpleFilter (Vector attributes,Vector identifiers, boolean bAttributes, boolean bSubstring)
        throws Exception
    {
        return getUserInfoBySimpleFilter(attributes,identifiers,bAttributes,bSubstring,false);
    }

    /**
     *  Builds an OR filter over the requested attributes and looks up the matching users.
     */
    public Vector getUserInfoBySimpleFilter (Vector attributes,Vector identifiers, boolean bAttributes, boolean bSubstring, boolean bSystem)
        throws Exception
    {


        trace.infoTraceEnter("getUserInfoBySimpleFilter");
        String temp_substr = "";
        String array_att = "FirstName";
        String array_att_2 = "LastName";
        String array_att_3 = "UserId";
        String fn_substr=""; 
        String ln_substr=""; 
        String uid_substr="";
        String filter = "";
        int filterCount=0;
        for ( Enumeration e = attributes.elements() ; null != e && e.hasMoreElements() ;)  
		{
            temp_substr = (String)e.nextElement();
            if (array_att.equalsIgnoreCase(temp_substr)) {
                fn_substr = createSearchFilter("givenName",identifiers, bSubstring);
                filterCount =  filterCount +1 ;
            }
            if (array_att_2.equalsIgnoreCase(temp_substr)) {
                ln_substr = createSearchFilter("sn",identifiers, bSubstring);
                filterCount =  filterCount +1 ;
            }
            if (array_att_3.equalsIgnoreCase(temp_substr)) {
                uid_substr = createSearchFilter(uidAttrName,identifiers, bSubstring);
                filterCount =  filterCount +1 ;
            }
        }			
        if (filterCount ==1)
			filter = fn_substr + ln_substr + uid_substr;
		else if (filterCount > 1)
			filter = "(|" + fn_substr + ln_substr + uid_substr + ")";
		
		Vector finalInfoVect =  getUserInfoHelper(filter, bAttributes, true, bSystem);
		trace.infoTraceExit("getUserInfoBySimpleFilter");
		if (finalInfoVect == null)
		return new Vector();
		else 
			return finalInfoVect;
    }

    public  Vector getUserInfoBySimpleFilterBulk(Vector attributes,Vector identifiers) throws Exception 
    {
        
        return getUserInfoBySimpleFilterBulk(attributes,identifiers,true,false);
    }
	
	public  Vector getUserInfoBySimpleFilterBulk(Vector attributes,Vector identifiers,boolean bAttributes, boolean bSubstring) throws Exception 
    {
        
        trace.infoTraceEnter("getUserInfoBySimpleFilterBulk");
        String temp_substr = "";
        String array_att = "FirstName";
        String array_att_2 = "LastName";
        String array_att_3 = "UserId";
        String fn_substr=""; 
        String ln_substr=""; 
        String uid_substr="";
        String filter = "";
        int filterCount=0;
        Vector dirInfoResults = new Vector();
	    boolean gotresults=false ;
        
        
        Enumeration e1 = attributes.elements();
        if(true == DirConfigInfo.dirType.equalsIgnoreCase("Default"))
        {
        
            Enumeration e2;
            e2 = identifiers.elements();
		// Chunk the list into sizes of 200 and then make a search into the directory.
        
            Vector chunkVect = new Vector();
            int cntVec=0;
		for ( ;null != e2 && e2.hasMoreElements();){
			chunkVect.addElement((String)e2.nextElement());
			cntVec++;
			if((cntVec == 200 ) || (e2.hasMoreElements() == false)) {
			// Now we have a vector of at most 200 items.
                for(Enumeration e = attributes.elements() ; null != e && e.hasMoreElements();)  
				{
				    temp_substr = (String)e.nextElement();
				
				    if(array_att.equalsIgnoreCase(temp_substr)) {
					    fn_substr  = createSearchFilter("givenName",chunkVect,bSubstring);
					    filterCount = filterCount + 1 ;
                    }
				    if(array_att_2.equalsIgnoreCase(temp_substr)) {
                        ln_substr =createSearchFilter("sn",chunkVect,bSubstring);
					    filterCount = filterCount + 1;
				    }
				    if(array_att_3.equalsIgnoreCase(temp_substr)) {
					    uid_substr = createSearchFilter(uidAttrName,chunkVect,bSubstring);
					    filterCount = filterCount + 1;
                    }
                }
                
        if (filterCount == 1)
            filter =  fn_substr + ln_substr + uid_substr;
        else if (filterCount > 1)
            filter = "(|" + fn_substr + ln_substr + uid_substr + ")";
        
			    // Any chunk with results marks the whole search as successful
			    if (getUserInfoHelperBulk(filter,bAttributes,dirInfoResults))
			        gotresults = true;
			    trace.infoTraceExit("getUserInfoBySimpleFilterBulk");
			    cntVec = 0;
			    chunkVect.removeAllElements();
            }
        }
		}
        
        
        else {
            for(Enumeration e = attributes.elements() ; null != e && e.hasMoreElements();)  
			{
				temp_substr =  (String)e.nextElement();
				if(array_att.equalsIgnoreCase(temp_substr)) {
					fn_substr  = createSearchFilter("givenName",identifiers,bSubstring);
					filterCount = filterCount + 1 ;
				}
				if(array_att_2.equalsIgnoreCase(temp_substr)) {
					ln_substr =createSearchFilter("sn",identifiers,bSubstring);
					filterCount = filterCount + 1;
				}
				if(array_att_3.equalsIgnoreCase(temp_substr)) {
					uid_substr = createSearchFilter(uidAttrName,identifiers,bSubstring);
					filterCount = filterCount + 1;
				}
			}
            
			if (filterCount ==1)
			filter = fn_substr + ln_substr + uid_substr;
			else if (filterCount > 1  )
			filter = "(|" + fn_substr + ln_substr + uid_substr + ")";
            
			if (getUserInfoHelperBulk(filter,bAttributes,dirInfoResults))
			    gotresults = true;
			
        }

       

      
        
        if (gotresults == true)
        dirInfoResults.insertElementAt(new DirUserInfo("true", "true", "true", "true", "true", "true", "true", "true"), 0);
        else
		dirInfoResults.insertElementAt(new DirUserInfo("false", "false", "false", "false", "false", "false", "false", "false"), 0);
		   
	    trace.infoTraceExit("getUserInfoBySimpleFilterBulk");
		return dirInfoResults;
	}
	
    
    public Vector getUserInfoSystem(String name) throws Exception{

        return getUserInfo(name, true, false, true);
        
    }
	
    /*************************************************************** 
     * This method gets the firt name
     * and last name of a user given their user id
	 ***************************************************************/
	public String getUserName(String phone)
        throws OperationError
    {

        trace.infoTraceEnter("getUserName");

        NamingEnumeration results = null;

        SearchControls ctls = null;
        String filter = "";

        String fullName = "";
        String lastName = "";
        String firstName = "";
        Attributes Attrs=null;

        if ((null == phone) || (phone.equals("")))
        throw new OperationError(300, "Operation not supported");

        try {
            ctls = new SearchControls ();
            String [] attrname = {"givenName","sn"};
            ctls.setReturningAttributes (attrname);

            if ((null != phone)&&(phone.length() > 0)) {
                filter = filter + "(&"+baseFilter;
                filter = filter +"(" + uidAttrName + "="+ escapeFilter(phone)+ "))";
            }
            else {
                filter = baseFilter;
            }

            ctls.setSearchScope(SearchControls.SUBTREE_SCOPE);
            SearchResult sr;
            sr = null;

            int tries=0;
	        boolean complete = false;
	        while( (!complete)&&(tries <= MAX_TRIES ) )
		    {
                try { 
                    results = ctx.search(config.getUserBase(), filter, ctls);
                    complete = true;
                }
                catch(CommunicationException ce) {
                    if(tries < MAX_TRIES) {
                        if(tries>0)
                            Sleep();
                        makeConnection();
                    }
                    tries++;
                }
            }

            if(tries > MAX_TRIES) {

                trace.errorTrace("Could not connect to LDAP Server\n");
                OperationError oe = new OperationError(
                    -1101,
			        "Error: Cannot Conenct to LDAP directory. Exceeded the max# of tries");
                oe.fillInStackTrace();
                throw oe;
            }

            if (results != null && results.hasMore()) 
            {

                sr = (SearchResult)results.next();
	
                if(sr != null )
                {
                    Attrs = sr.getAttributes();
	
                    if (Attrs == null) {
                        return "";
                    }
	
		            Attribute givenNameAttr = Attrs.get("givenName");
		            if (givenNameAttr != null)
		            firstName = (String) givenNameAttr.get();
		
		            Attribute snAttr = Attrs.get("sn");
		            if (snAttr != null)
		            lastName = (String) snAttr.get();
          		
		            fullName = firstName +" "+ lastName ;
                } // END IF SR!= null
            }
            results.close();
        } // end try
        catch (Exception e) 
        {
            e.printStackTrace();
            trace.errorTrace ("User Base = " + config.getUserBase()+ " Filter =" + filter);
            trace.exceptionTrace (e);
			trace.infoTraceError("getUserName");
            throw new OperationError(1002,
					 e.getMessage());
        }
        trace.infoTraceExit("getUserName");
        return(fullName);
    }

	/*************************************************************** 
     * This method gets the firt name
     * and last name of a user given their TelephoneNumber
	 ***************************************************************/

    public Vector getUserNames(String phone)
        throws OperationError
    {

        trace.infoTraceEnter("getUserNames");
        SearchControls ctls = null;
        String filter = "";
		NamingEnumeration results = null;
        String firstName = "";
        String lastName = "";
        String fullName="";
        Vector nameVector = new Vector();
        if ((null == phone) || (phone.equals("")))
        throw new OperationError(300, "Operation not supported");

        try {
            ctls = new SearchControls ();
            String [] attrname = {"givenName","sn"};
            ctls.setReturningAttributes (attrname);

            if ((null != phone)&&(phone.length() > 0)) {
                filter = filter + "(&"+baseFilter;
                filter = filter +"(" + "telephoneNumber" + "="+ escapeFilter(phone) + "))";
            }
            else {
                filter = baseFilter;
            }

            ctls.setSearchScope(SearchControls.SUBTREE_SCOPE);
            SearchResult sr;
            sr = null;

            boolean complete = false;
            int tries=0;
            while( (!complete)&&(tries <= MAX_TRIES ) )
            {
                try {
                    results = ctx.search(config.getUserBase(), filter, ctls);
                    complete = true;
                }
                catch(CommunicationException ce) {
                    if(tries < MAX_TRIES) {
                        if(tries>0)
                            Sleep();
                        makeConnection();
                    }
                    tries++;
                }
            }

            if(tries > MAX_TRIES) {

                trace.errorTrace("Could not connect to LDAP Server\n");
                OperationError oe = new OperationError(
                    -1101,
                    "Error: Cannot Conenct to LDAP directory. Exceeded the max# of tries");
                oe.fillInStackTrace();
                throw oe;
            }

            if (results != null) 
		    {
                while (results != null && results.hasMore())
                {

                    sr = (SearchResult)results.next();
		
                    if(sr == null )
                    continue;
		    
                    Attributes ablistattrs = sr.getAttributes();
                    if(ablistattrs == null)
                    continue;
		    
                    Attribute givenNameAttr = ablistattrs.get("givenName");
                    firstName = "";
                    if (givenNameAttr != null)
                    firstName = (String) givenNameAttr.get();
                    Attribute snAttr = ablistattrs.get("sn");
                    lastName = "";
                    if (snAttr != null)
                    lastName = (String) snAttr.get();
                    fullName = firstName +" "+ lastName;
                    nameVector.addElement(new String(fullName));
                }
            }
	    
            results.close();
         // end try
        }
        catch (Exception e) 
        {
            e.printStackTrace();
            trace.errorTrace ("User Base = " + config.getUserBase()+ " Filter =" + filter);
            trace.exceptionTrace (e);
			trace.infoTraceError("getUserNames");
            throw new OperationError(1003,
                                         e.getMessage());
        }
        trace.infoTraceExit("getUserNames");
        return(nameVector);
    }
	
    
    
    
    
    /*********************************************************************************
     *   THIS METHOD AUTHENTICATES A USER AUTHENTICATE_USERS_BY_ID_AND_PASSWORD  
     * INPUT: Requires both User ID and password
     *********************************************************************************/
    public boolean AuthenticateUserWithPassword(String userName ,String password) 
        throws Exception
    {

        NamingEnumeration results = null;

        trace.infoTraceEnter("authenticateUserWithPassword");
        try
        {   
	    
            if((null==userName)||(userName.trim().equals(""))||(password==null) || (password.trim().equals("")))
            {
                return false;
            }
		
            // Decrypt the password before use.
            String temppass = config.decryptPassword(password);

            SearchControls ctls = new SearchControls ();
            String [] attrname = {"ciscoatUserProfileString"};
            ctls.setReturningAttributes (attrname);

            String query1 = "(&(objectclass=" + DirConfigInfo.userObjectClass + ")"
                + "(" + uidAttrName + "="+ escapeFilter(userName) + "))";

	    
            ctls.setSearchScope(SearchControls.SUBTREE_SCOPE);

            boolean complete = false;
            int tries=0;
            while( (!complete)&&(tries <= MAX_TRIES ) )
		    {
			try
			{
			    results = ctx.search(config.getUserBase(), query1, ctls);
			    complete = true;
			}
			catch(CommunicationException ce)
			{
			    if(tries < MAX_TRIES)
			    {
				if(tries>0) Sleep(); // Sleep Here only after the 1st attempt
				makeConnection();
			    }
			    tries++;
                // Now lets try connecting again
			}
		    }

            if(tries > MAX_TRIES){

                trace.infoTraceError("authenticateUserWithPassword");
                OperationError oe = new OperationError(
                    -1101,
				 "Error: Cannot Connect to LDAP directory. Exceeded the max# of tries");
                oe.fillInStackTrace();
                throw oe;
            }// Max Tries failed does not even connect to the directory
	
            if((results != null) && (results.hasMore()))
            {

                String dn1 = "";

                SearchResult sr1 = (SearchResult)results.next();

                if(sr1.isRelative()) {

                    String result_string =sr1.getName();
                    dn1 = processName(result_string)+", " + config.getUserBase();
                    trace.infoTrace( "DN (relative ) " + dn1);
                }
                else {
                    dn1 = processName(sr1.getName());

                    if (isLDAPURL(dn1)) {
                        trace.infoTrace ("URL DN returned  "+ dn1);
                        // Decode of the dn. To convert it to printable characters
                        dn1 = convertToBindDN(URLDecoder.decode(dn1));

                        if (null == dn1  || dn1.length() ==0) {
                            throw new OperationError(-2010, "Failed to parse dn \n");
                        }

                        trace.infoTrace ("Bind DN  "+ dn1);
                    } // End of isLDAP URL

                    trace.infoTrace( "DN (absolute) " + dn1);
                } // End !IsRelative
		    
                trace.infoTraceExit("authenticateUserWithPassword ");
                return authenticate(dn1, temppass);
            }
            trace.infoTraceExit("authenticateUserWithPassword ");
            return(false);
	    
        }
        catch (Exception e) 
        {
            trace.infoTraceError("authenticateUserWithPassword");
            e.printStackTrace();
            trace.exceptionTrace (e);
            // Throw the exception to higher level to let them know
            // about the exception
            throw e;
        }
    }


/*
 * Authenticates a user by PIN and adds a user to a directory group, working through the shared
 * JNDI DirContext ctx, the DirConfigInfo settings and the static trace logger. Every directory
 * call runs inside the same retry loop: on CommunicationException it calls makeConnection and
 * tries again, pausing via Sleep before every reconnect except the first, and throws
 * OperationError -1101 once the tries run out. PIN checks go user entry → user profile → first
 * application profile whose name contains "-ccnprofile", then either delegate to authenticate or
 * compare the stored ciscoCCNatPIN. Group membership resolves the user DN first, then finds the
 * group under the user base or the groups base, adding the member or creating the group.
 */
    /**
     * Returns true only when the user's CCN application profile accepts the decrypted PIN; blank
     * input, a missing user, profile or CCN application profile all give false, while decryption
     * or directory errors are traced and rethrown.
     */
    public boolean AuthenticateUserWithPin(String userName, String userPin) throws Exception {
        Attribute attribute = null;
        Attributes attributes = null;
        SearchControls sc = null;
        String filter = "";
        String applicationProfile = "";
        String appProfName = "";
        NamingEnumeration app = null;
        NamingEnumeration namingenum2 = null;
        NamingEnumeration AppProfile = null;
        NamingEnumeration ccnNtPin = null;
        String profile = null;

        trace.infoTraceEnter("authenticateUserPIN ");
        trace.infoTrace("userName " + userName);

        // Both values must be non-null and non-blank after trimming; otherwise the method returns
        // false without touching the directory.
        if (userName != null && !userName.trim().equals("") && userPin != null && !userPin.trim().equals("")) {
            String clearTextPIN = "";
            try {
                // The supplied PIN arrives encrypted; its decrypted form is what both PIN checks
                // below compare against.
                clearTextPIN = config.decryptPassword(userPin);
            } catch (Exception ex) {
                trace.infoTraceError("authenticateUserPIN");
                ex.printStackTrace();
                throw ex;
            }

            try {

                sc = new SearchControls();
                // Both profile attributes are requested at once so the fallback below needs no
                // second search.
                String[] attrIDs = {"ciscoatUserProfileString", "ciscoatUserProfile"};
                sc.setReturningAttributes(attrIDs);
                // The user name is escaped before being placed in the filter, so characters such
                // as parentheses or asterisks match literally rather than changing the filter.
                filter = "(&(objectclass=" + DirConfigInfo.userObjectClass + ")("
                        + uidAttrName + "=" + escapeFilter(userName) + "))";

                // Scope 2 is SearchControls.SUBTREE_SCOPE: the user may sit at any depth under the
                // user base.
                sc.setSearchScope(SearchControls.SUBTREE_SCOPE);

                int k = 0;
                boolean success = false;
                // With MAX_TRIES = 3 the loop allows four attempts (k = 0..3); reconnects follow
                // failures at k = 0, 1 and 2, with Sleep only before the second and third, and a
                // fourth failure leaves k = 4.
                while (!success && k <= MAX_TRIES) {
                    try {
                        app = ctx.search(config.getUserBase(), filter, sc);
                        success = true;
                    } catch (CommunicationException e) {
                        // No reconnect after the final failed attempt, since nothing would use it.
                        if (k < MAX_TRIES) {

                            if (k > 0) {
                                Sleep();
                            }

                            makeConnection();

                        }
                        k++;
                    }
                }
                // k only exceeds MAX_TRIES when every attempt failed; success on the last try
                // leaves k at 3.
                if (k > MAX_TRIES) {
                    trace.infoTraceError("authenticateUserPIN");
                    OperationError oe = new OperationError(-1101, "Error: Cannot Connect to LDAP directory. Exceeded the max# of tries");
                    oe.fillInStackTrace();
                    throw oe;
                }
                // No matching user is a plain authentication failure, not an error; only the first
                // match is used.
                if (null == app || !app.hasMore()) {
                    return false;
                }
                attributes = ((SearchResult) app.next()).getAttributes();
                attribute = attributes.get("ciscoatUserProfileString");
                Attribute attributemapping = attributes.get("ciscoatUserProfile");
                // ciscoatUserProfileString wins when both are present; the profile value is
                // treated as the DN of the profile entry.
                if (attribute != null) {
                    profile = (String) attribute.get();
                } else if (attributemapping != null) {
                    // used when the profile string attribute is missing
                    profile = (String) attributemapping.get();
                } else {
                    profile = null;
                }
                // A user with neither profile attribute cannot authenticate.
                if (profile == null) {
                    return false;
                }

                // The profile DN is passed through CommonUtil.reFormatDN inside the retry loop and
                // escaped for JNDI where it is searched.
                String ldapEscapeduserProfileName = profile;
                filter = "(objectclass=ciscoocUserProfile)";
                String[] attrIDs6 = {"ciscoatAppProfile"};
                sc.setReturningAttributes(attrIDs6);
                // Scope 0 is SearchControls.OBJECT_SCOPE: only the profile entry itself is read,
                // checked against the ciscoocUserProfile class.
                sc.setSearchScope(SearchControls.OBJECT_SCOPE);

                k = 0;
                success = false;
                // Same four-attempt retry pattern as the user search, with k and success reset
                // first.
                while (!success && k <= MAX_TRIES) {
                    try {
                        // Runs on each attempt, so a reconnect between tries is taken into account
                        // by the reformatting.
                        ldapEscapeduserProfileName = CommonUtil.reFormatDN(ldapEscapeduserProfileName, ctx);
                        namingenum2 = ctx.search(escapeJNDI(ldapEscapeduserProfileName), filter, sc);
                        success = true;
                    } catch (CommunicationException e) {
                        if (k < MAX_TRIES) {
                            if (k > 0) {
                                Sleep();
                            }
                            makeConnection();
                        }
                        k++;
                    }
                }
                if (k > MAX_TRIES) {
                    trace.infoTraceError("authenticateUserPIN");
                    OperationError oe = new OperationError(-1101, "Error: Cannot Connect to LDAP directory. Exceeded the max# of tries");
                    oe.fillInStackTrace();
                    throw oe;
                }
                // If the profile entry is absent, applicationProfile stays empty and the check
                // below returns false.
                if (null != namingenum2) {
                    if (namingenum2.hasMore()) {
                        SearchResult si6 = (SearchResult) namingenum2.next();
                        Attributes att6 = si6.getAttributes();
                        appProfName = new String("");
                        applicationProfile = "";
                        // Values are scanned in the order the directory returns them.
                        Attribute appProfileAttr = att6.get("ciscoatAppProfile");
                        AppProfile = (null == appProfileAttr) ? null : appProfileAttr.getAll();
                        // use the first application profile that is a CCN profile
                        while (null != AppProfile && AppProfile.hasMoreElements()) {
                            appProfName = (String) AppProfile.nextElement();
                            trace.infoTrace("Applications Profile " + appProfName);
                            // Case-insensitive match that also needs the marker after the first
                            // character: "Sales-CCNProfile" matches (index 5), while a value
                            // beginning with "-ccnprofile" gives index 0 and is skipped.
                            if (appProfName.toLowerCase().indexOf("-ccnprofile") > 0) {
                                applicationProfile = appProfName;
                                trace.infoTrace("Application Profile(used) " + applicationProfile);
                                break;
                            }
                        }
                    }
                }

                // No CCN application profile means the user cannot authenticate.
                if (applicationProfile == null || applicationProfile.equals("")) {
                    return false;
                }

                // The authenticate method receives the application profile name and the decrypted
                // PIN and its result is returned as is.
                if (!activeDirectory) {
                    return authenticate(applicationProfile, clearTextPIN);
                } else {

                    // A fresh SearchControls replaces the one carrying the earlier returning
                    // attributes and scope.
                    sc = new SearchControls();
                    String[] attrIDs333 = {"ciscoCCNatPIN"};
                    sc.setReturningAttributes(attrIDs333);
                    String applicationProfileEscaped = escapeJNDI(applicationProfile);
                    filter = "(objectclass=ciscoCCNocAppProfile)";
                    // Object scope again: only the application profile entry is read, and only if
                    // it is of class ciscoCCNatPIN's holder ciscoCCNocAppProfile.
                    sc.setSearchScope(SearchControls.OBJECT_SCOPE);

                    k = 0;
                    success = false;

                    while (!success && k <= MAX_TRIES) {
                        try {
                            ccnNtPin = ctx.search(applicationProfileEscaped, filter, sc);
                            success = true;
                        } catch (CommunicationException e) {
                            if (k < MAX_TRIES) {
                                if (k > 0) {
                                    Sleep();
                                }
                                makeConnection();
                            }
                            k++;
                        }
                    }
                    if (k > MAX_TRIES) {
                        trace.infoTraceError("authenticateUserPIN");
                        OperationError oe = new OperationError(-1101, "Error: Cannot Connect to LDAP directory. Exceeded the max# of tries");
                        oe.fillInStackTrace();
                        throw oe;
                    }
                    // When the entry is not found the code falls through to the final return
                    // false.
                    if (null != ccnNtPin) {
                        if (ccnNtPin.hasMore()) {
                            SearchResult si3 = (SearchResult) ccnNtPin.next();
                            Attributes att3 = si3.getAttributes();
                            String sPin = (String) (att3.get("ciscoCCNatPIN").get());

                            // The stored PIN is compared with the decrypted PIN ignoring case.
                            if (clearTextPIN.equalsIgnoreCase(sPin)) {
                                return true;
                            } else {
                                return false;

                            }
                        }
                    }
                }
            } catch (Exception e) {
                // Any failure in the lookups, including the -1101 retry error, is logged both ways
                // and rethrown unchanged.
                trace.infoTraceError("authenticateUserPIN");
                e.printStackTrace();
                trace.exceptionTrace(e);
                throw e;
            }
            // Reached only when the Active Directory branch finds no application profile entry;
            // the earlier returns skip this exit trace.
            trace.infoTraceExit("authenticateUserPIN");
            return false;
        } else {
            return false;
        }
    }

    /**
     * Makes the user a member of the named group, creating the group under the groups base when no
     * group with that cn exists; blank arguments and unknown users raise OperationError, and other
     * failures are rethrown as OperationError 1007.
     */
    public void addUserToGroup(String userId, String groupName) throws Exception, OperationError {
        trace.infoTraceEnter("addUser");

        // A missing group name or user id is reported as code 300 before any lookup.
        if (groupName == null || groupName.equals("")) {
            throw new OperationError(300, "Not supported");
        }
        if (userId == null || userId.equals("")) {
            throw new OperationError(300, "Not supported");
        }

        String userDN = null;

        // Only the first DirUserInfo returned is used, and its id must equal userId ignoring case,
        // otherwise the user counts as missing (code 140).
        Enumeration e = getUserInfo(userId, true, true).elements();

        if (e != null && e.hasMoreElements()) {
            DirUserInfo myUser = (DirUserInfo) e.nextElement();
            if (!myUser.getUserId().equalsIgnoreCase(userId)) {
                throw new OperationError(140, "Userid doesnot exist");
            }
            // This DN is what gets stored in the group's member attribute and used in the
            // membership filter.
            userDN = myUser.getLDAPEscapedDN();

            // if the DN is an ldap URL, take the distinguished name out of it
            String tempUserDN = userDN;
            if (tempUserDN.substring(0, 4).equals("ldap")) {
                StringTokenizer st = new StringTokenizer(tempUserDN, "/");
                st.nextToken();  //skip ldap:
                st.nextToken();  //skip machine name
                tempUserDN = st.nextToken();
                userDN = tempUserDN;
            }

        } else {
            throw new OperationError(140, "Userid doesnot exist");
        }

        String grpDN = "";
        SearchControls sc = null;

        ModificationItem mods[] = null;
        Attributes attrs = null;
        Attribute attrTmp = null;
        NamingEnumeration namingenum1 = null;
        NamingEnumeration er1 = null;

        BasicAttribute basicattribute = null;
        SearchResult si = null;
        SearchResult si1 = null;

        try {

            String escapedGroupName = escapeFilter(groupName);

            sc = new SearchControls();
            String[] attrIDs = {"member"};
            sc.setReturningAttributes(attrIDs);

            String filter = "";

            // sub filter for the group object class, joined with the group name
            String filter1 = "";
            String subFilter = "";
            // filter is empty here, so the result is "(&(objectclass=<group class>)(cn=<escaped
            // name>))".
            filter1 = filter + "(&(objectclass=" + objectClassForGroup + ")";
            subFilter = filter1 + "(cn=" + escapedGroupName + "))";
            // Subtree scope, so groups nested anywhere under the search base are found.
            sc.setSearchScope(SearchControls.SUBTREE_SCOPE);
            int k = 0;
            boolean success = false;

            // callsearch records which base produced the group hit, because relative result names
            // are resolved against it below.
            String callsearch = config.getUserBase();
            while (!success && k <= MAX_TRIES) {
                try {
                    namingenum1 = ctx.search(config.getUserBase(), subFilter, sc);
                    success = true;
                } catch (CommunicationException ex) {
                    if (k < MAX_TRIES) {

                        if (k > 0) {
                            Sleep();
                        }
                        makeConnection();

                    }
                    k++;
                }
            }
            if (k > MAX_TRIES) {
                trace.errorTrace("Could not connect to LDAP Server\n");
                OperationError oe = new OperationError(-1101, "Error: Cannot Conenct to LDAP directory. Exceeded the max# of tries");
                oe.fillInStackTrace();
                throw oe;
            }

            // not found under the user base: look in the groups base
            if (namingenum1 == null || !namingenum1.hasMore()) {
                // Second chance: the same filter is run under the groups base, and callsearch is
                // switched so a relative name is joined to this base.
                callsearch = DirConfigInfo.groupsBase;
                k = 0;
                success = false;
                while (!success && k <= MAX_TRIES) {
                    try {
                        namingenum1 = ctx.search(DirConfigInfo.groupsBase, subFilter, sc);
                        success = true;
                    } catch (CommunicationException ex) {
                        if (k < MAX_TRIES) {
                            if (k > 0) {
                                Sleep();
                            }
                            makeConnection();
                        }
                        k++;
                    }
                }
                if (k > MAX_TRIES) {
                    trace.errorTrace("Could not connect to LDAP Server\n");
                    OperationError oe = new OperationError(-1101, "Error: Cannot Conenct to LDAP directory. Exceeded the max# of tries");
                    oe.fillInStackTrace();
                    throw oe;
                }

            }

            // Only the first matching group is used; with no match the group is created instead.
            if (null != namingenum1 && namingenum1.hasMore()) {
                si = (SearchResult) namingenum1.next();

                // Relative names are made absolute by appending the base that was searched, e.g.
                // "cn=Sales" becomes "cn=Sales,<groups base>".
                if (si.isRelative()) {
                    String stmp = processName(si.getName());
                    grpDN = stmp + "," + callsearch;
                    trace.infoTrace("grpDN (relative) " + grpDN);
                } else {
                    grpDN = processName(si.getName());
                    trace.infoTrace("grpDN (absolute) " + grpDN);
                }

                // The group search results are closed before namingenum1 is reused for the
                // membership check.
                namingenum1.close();
                filter = "";

                String[] attrIDs00 = {"cn"};
                sc.setReturningAttributes(attrIDs00);
                filter1 = filter + "(&(objectclass=" + objectClassForGroup + ")";
                // Requires both member = this user's DN and cn = the group name, so a hit means
                // the user already belongs to the group; the DN is filter-escaped like the name.
                subFilter = filter1 + "(member=" + escapeFilter(userDN) + ")";
                subFilter = subFilter + "(cn=" + escapedGroupName + "))";

                sc.setSearchScope(SearchControls.SUBTREE_SCOPE);

                // check whether the user is already a member of the group
                try {

                    k = 0;
                    success = false;
                    // The membership search uses the base where the group was found, not always
                    // the user base.
                    while (!success && k <= MAX_TRIES) {
                        try {
                            namingenum1 = ctx.search(callsearch, subFilter, sc);
                            success = true;
                        } catch (CommunicationException ex) {
                            if (k < MAX_TRIES) {

                                if (k > 0) {
                                    Sleep();
                                }
                                makeConnection();
                            }
                            k++;
                        }
                    }
                    if (k > MAX_TRIES) {
                        trace.errorTrace("Could not connect to LDAP Server\n");
                        OperationError oe = new OperationError(-1101, "Error: Cannot Conenct to LDAP directory. Exceeded the max# of tries");
                        oe.fillInStackTrace();
                        throw oe;
                    }


                    // A hit whose cn values include groupName (ignoring case) means the user is
                    // already a member and no change is made.
                    if (namingenum1 != null && namingenum1.hasMore()) {

                        si1 = (SearchResult) namingenum1.next();
                        attrs = si1.getAttributes();
                        attrTmp = attrs.get("cn");
                        // j becomes 1 when a cn value equals groupName; a null value ends the scan
                        // with j still 0.
                        int j = 0;
                        if (attrTmp != null) {
                            er1 = attrTmp.getAll();
                            while (er1.hasMore()) {
                                String s = (String) er1.next();
                                if (null == s) {
                                    break;
                                } else if (s.equalsIgnoreCase(groupName)) {
                                    j = 1;
                                    break;
                                }
                            }

                            // userDN is added as a new member value and existing members are kept.
                            if (j == 0) {
                                basicattribute = new BasicAttribute("member", userDN);
                                mods = new ModificationItem[1];
                                mods[0] = new ModificationItem(DirContext.ADD_ATTRIBUTE, basicattribute);
                            }
                        } else {
                            basicattribute = new BasicAttribute("member", userDN);
                            mods = new ModificationItem[1];
                            mods[0] = new ModificationItem(DirContext.ADD_ATTRIBUTE, basicattribute);
                        }
                    } else {
                        // No membership hit, so the member value is added.
                        basicattribute = new BasicAttribute("member", userDN);
                        mods = new ModificationItem[1];
                        mods[0] = new ModificationItem(DirContext.ADD_ATTRIBUTE, basicattribute);
                    }

                } catch (PartialResultException ex) {
                    // A PartialResultException from the membership search is treated as "not a
                    // member" and leads to the same add.
                    basicattribute = new BasicAttribute("member", userDN);
                    mods = new ModificationItem[1];
                    mods[0] = new ModificationItem(DirContext.ADD_ATTRIBUTE, basicattribute);
                }

                // mods stays null only when the user is already a member, so an existing
                // membership is never added twice.
                if (null != mods) {
                    k = 0;
                    success = false;
                    while (!success && k <= MAX_TRIES) {
                        try {
                            // The group DN is escaped for JNDI before the modify call, which uses
                            // the same four-attempt retry.
                            ctx.modifyAttributes(escapeJNDI(grpDN), mods);
                            success = true;
                        } catch (CommunicationException ex) {
                            if (k < MAX_TRIES) {

                                if (k > 0) {
                                    Sleep();
                                }
                                makeConnection();
                            }
                            k++;
                        }
                    }
                    if (k > MAX_TRIES) {
                        trace.errorTrace("Could not connect to LDAP Server\n");
                        OperationError oe = new OperationError(-1101, "Error: Cannot Conenct to LDAP directory. Exceeded the max# of tries");
                        oe.fillInStackTrace();
                        throw oe;
                    }
                }
                // Closes the membership search results.
                namingenum1.close();

            } else //of the main search
            {
                // group doesn't exist, create it with the user as member
                attrTmp = new BasicAttribute("objectclass");
                // New group entries carry objectclass top plus the configured group class.
                attrTmp.add("top");
                attrTmp.add(objectClassForGroup);
                BasicAttribute cnAttr = new BasicAttribute("cn", groupName);
                BasicAttribute memberAttr = new BasicAttribute("member", userDN);

                // The current millisecond time is appended to make sAMAccountName distinct, e.g.
                // group "Sales" at time 12345 gives "Sales12345".
                long currentTime = Calendar.getInstance().getTimeInMillis();
                trace.infoTrace("Creating a group with sAMAccountName" + groupName + currentTime);
                // The sAMAccountName attribute is built and added only when the directory type is
                // "ADS", ignoring case.
                if (true == DirConfigInfo.dirType.equalsIgnoreCase("ADS")) {
                    basicattribute = new BasicAttribute("sAMAccountName", groupName + currentTime);
                }
                attrs = new BasicAttributes();
                attrs.put(attrTmp);
                attrs.put(cnAttr);
                attrs.put(memberAttr);
                if (true == DirConfigInfo.dirType.equalsIgnoreCase("ADS")) {
                    // Added extra sAMAccountName attribute for ADS
                    attrs.put(basicattribute);
                }
                // The new group is always placed directly under the groups base, with its name
                // DN-escaped in the cn.
                grpDN = "cn=" + escapeDN(groupName) + ",";
                grpDN += DirConfigInfo.groupsBase;

                try {
                    k = 0;
                    success = false;
                    while (!success && k <= MAX_TRIES) {
                        try {
                            ctx.createSubcontext(grpDN, attrs);
                            success = true;
                        } catch (CommunicationException ex) {
                            if (k < MAX_TRIES) {

                                if (k > 0) {
                                    Sleep();
                                }
                                makeConnection();
                            }
                            k++;
                        }
                    }
                    if (k > MAX_TRIES) {
                        trace.errorTrace("Could not connect to LDAP Server\n");
                        OperationError oe = new OperationError(-1101, "Error: Cannot Conenct to LDAP directory. Exceeded the max# of tries");
                        oe.fillInStackTrace();
                        throw oe;
                    }

                } catch (Exception ex) {
                    // Creation failures, including the -1101 retry error, are traced and printed
                    // here and rethrown, so the outer catch reports them as OperationError 1007.
                    trace.exceptionTrace(ex);
                    System.out.println("Exception occurred \n");
                    throw ex;
                }
            }

        } catch (PartialResultException ne) {

//group doesn't exist, create group on this exception

            Attribute objClassAttr = new BasicAttribute("objectclass");
            // Same group entry as in the main path: top plus the group class, cn, the user as
            // member, and sAMAccountName for "ADS".
            objClassAttr.add("top");
            objClassAttr.add(objectClassForGroup);
            BasicAttribute cnAttr = new BasicAttribute("cn", groupName);
            BasicAttribute memberAttr = new BasicAttribute("member", userDN);
            long currentTime = Calendar.getInstance().getTimeInMillis();
            if (true == DirConfigInfo.dirType.equalsIgnoreCase("ADS")) {
                trace.infoTrace("Creating a new group with sAMAccountName" + groupName + currentTime);
                basicattribute = new BasicAttribute("sAMAccountName", groupName + currentTime);
            }
            Attributes newAttrs = new BasicAttributes();
            newAttrs.put(objClassAttr);
            newAttrs.put(cnAttr);
            newAttrs.put(memberAttr);
            if (true == DirConfigInfo.dirType.equalsIgnoreCase("ADS")) {
                // Added extra sAMAccountName attribute for ADS
                newAttrs.put(basicattribute);
            }

            // Created directly under the groups base, whichever base the failed search used.
            grpDN = "cn=" + escapeDN(groupName) + ",";
            grpDN += DirConfigInfo.groupsBase;
            try {
                int k = 0;
                boolean success = false;
                while (!success && k <= MAX_TRIES) {
                    try {
                        ctx.createSubcontext(grpDN, newAttrs);
                        success = true;
                    } catch (CommunicationException cexp) {
                        if (k < MAX_TRIES) {

                            if (k > 0) {
                                Sleep();
                            }
                            makeConnection();
                        }
                        k++;
                    }
                }
                if (k > MAX_TRIES) {
                    trace.errorTrace("Could not connect to LDAP Server\n");
                    OperationError oe = new OperationError(-1101, "Error: Cannot Conenct to LDAP directory. Exceeded the max# of tries");
                    oe.fillInStackTrace();
                    throw oe;
                }
            } catch (Exception exp) {
                // As in the main path, a creation failure is logged and the method
                // fails with OperationError 1007.
                trace.exceptionTrace(exp);
                System.out.println("Exception occurred \n");
                throw new OperationError(1007, exp.getMessage());
            }

        } catch (Exception exp) {
            // Every other exception, including a missing group base search failure, is printed
            // with the connection settings and then rethrown as OperationError 1007 with the
            // original message.
            System.err.println("Could\tnot\tupdate/add user\t<" + userId + ">.");
            exp.printStackTrace();
            trace.errorTrace("DN= " + DirConfigInfo.dn + " " + "URL= " + DirConfigInfo.ldapURL);

            trace.exceptionTrace(exp);
            throw new OperationError(1007, exp.getMessage());
        }
        // Reached only when no exception escaped, whether the user was added, already a member, or
        // group creation was attempted.
        trace.infoTraceExit("addUser");
    }

    /**
     * Convenience form that calls the four-argument appendDevice with two new empty Vectors as the
     * last two arguments.
     */
    public void appendDevice(String destDirUser, Vector devName) throws Exception {
        appendDevice(destDirUser, devName, new Vector(), new Vector());
    }


/*
 * Manages user data in an LDAP directory through JNDI. It appends device names to a user's
 * application-profile entry, checks a DN and password by binding, builds search filter strings,
 * and removes a user from group entries. Every directory read or write goes through the shared ctx
 * connection. Each search or modify sits in the same retry loop: on a CommunicationException it
 * reconnects through makeConnection and tries again, and after MAX_TRIES + 1 failed attempts it
 * gives up with OperationError -1101. delUserFromAllGroups finds every group that lists the user's
 * DN and passes each group's cn to delUserFromGroup, which removes that one member value or
 * deletes the group.
 */
    /**
     **Description:This method will append the devices to the UCM Application Profile, in chunks of
     *             DirConfigInfo.chunkSize values per modification.
     **@param uid:The user Id of the UCM end user to which the device should be associated.
     **@param deviceList:The Phone Device List which needs to be appended
     **@param ownedDeviceList:The Owned Device List which needs to be appended
     **@param previousDeviceList:Receives the owned devices that already belong to some user and are skipped
     **@exception Exception
     **/
    public void appendDevice(String uid, Vector deviceList, Vector ownedDeviceList, Vector previousDeviceList) throws Exception {
        trace.infoTraceEnter("appendDevice");
        // A null or empty uid fails at once with -2670, before any directory lookup.
        if ((null == uid) || (uid.length() == 0)) {
            throw new OperationError(-2670, "Null uid or uid will zero length is not allowed  \n");
        }
        // At least one of the two lists must have entries; either one may be null or empty on its
        // own.
        if ((null == deviceList || (deviceList.size() == 0)) && (null == ownedDeviceList || (ownedDeviceList.size() == 0))) {
            throw new OperationError(-2660, "Null vector or zero devices are not allowed \n");
        }
        String uid2 = "";
        // The profile DN is resolved before any change is made, so a missing profile fails with
        // -1002 and nothing is modified.
        String dn2 = getApplicationProfileDN(uid);
        boolean flg1 = false;
        boolean flg2 = false;
        int i = 0;
        int j = 0;
        int ichunk = 0;
        int iRemain = 0;
        int jchunk = 0;
        int jRemain = 0;
        int itemCount = 0;
        int attributeCount = 0;
        int attrCountTmp = 0;
        Vector notOwnedDevice = new Vector();
        Vector tempDevLst = new Vector();

        ModificationItem[] mods = new ModificationItem[1];
        if ((null == dn2) || (dn2.trim().length() == 0)) {
            trace.infoTrace("Application Profile corresponding to user " + uid + " Not found\n");
            trace.infoTraceError("appendDevice");
            OperationError op = new OperationError(-1002, "Application Profile corresponding to user " + uid + " Not found\n");
            op.fillInStackTrace();
            throw op;
        }
        try {
            if (null != deviceList && !deviceList.isEmpty()) {
                flg1 = true;
                trace.infoTrace("Number of devices to be appended " + deviceList.size());
                tempDevLst.addAll(deviceList);
                attributeCount = deviceList.size();
                // The chunk count is rounded up. With a chunk size of 50, 120 devices give 2 full
                // chunks and a remainder of 20, so ichunk becomes 3 and the last write carries 20
                // values.
                ichunk = attributeCount / DirConfigInfo.chunkSize;
                iRemain = attributeCount % DirConfigInfo.chunkSize;
                trace.infoTrace("size = " + attributeCount);
                if (iRemain > 0)
                    ichunk++;
                trace.infoTrace("Number of Times = " + ichunk + " Chunk Size= " + DirConfigInfo.chunkSize);
                trace.infoTrace("List of devices to be added(start) ==>");
            }
            if (null != ownedDeviceList && !ownedDeviceList.isEmpty()) {
                flg2 = true;
                trace.infoTrace("Number of Owned devices to be appended " + ownedDeviceList.size());
                // A requested owned device that isOwnedDevice reports as already owned goes into
                // the caller's previousDeviceList instead of being written, so that vector must
                // not be null whenever ownedDeviceList has entries.
                for (Enumeration ne1 = ownedDeviceList.elements(); ne1.hasMoreElements();) {
                    String dg1 = (String) ne1.nextElement();
                    if (isOwnedDevice(dg1))
                        previousDeviceList.addElement(dg1);
                    else
                        notOwnedDevice.addElement(dg1);
                }
                if (!previousDeviceList.isEmpty()) {
                    System.out.println("These Devices was previously Owned by some User\n");
                    System.out.println(previousDeviceList + "\n");
                    trace.infoTraceError("These Devices was previously Owned by some User\n");
                    trace.infoTraceError(previousDeviceList + "\n");
                    trace.infoTraceError("appendDevice");
                }
                // Only the devices not already owned are written from here on. If none remain and
                // deviceList was empty, both chunk counts stay 0, the loop below runs zero times,
                // and the method returns normally.
                ownedDeviceList = notOwnedDevice;
                if (ownedDeviceList.isEmpty()) {
                    flg2 = false;
                } else {
                    attrCountTmp = ownedDeviceList.size();
                    jchunk = attrCountTmp / DirConfigInfo.chunkSize;
                    jRemain = attrCountTmp % DirConfigInfo.chunkSize;
                    trace.infoTrace("sizeOwn = " + attrCountTmp);
                    if (jRemain > 0)
                        jchunk++;
                    trace.infoTrace("Owned Number of Times = " + jchunk + " Chunk Size= " + DirConfigInfo.chunkSize);
                    trace.infoTrace("List of owned devices to be added(start) ==>");
                }
            }
            // One pass runs for each chunk of the longer list; the shorter list stops contributing
            // once its flag is cleared at the bottom of the loop.
            int maxLoop = 0;
            if (ichunk >= jchunk)
                maxLoop = ichunk;
            else
                maxLoop = jchunk;
            // Both indices advance together and always hold the same value, so the condition
            // amounts to index < maxLoop.
            for (int iTimesLoop = 0, jTimesLoop = 0; iTimesLoop < maxLoop || jTimesLoop < maxLoop; iTimesLoop++, jTimesLoop++) //For 2 Attributes (Single value Attributes) maximum loop times is taken
            {

                // Each pass sends one modification per list that is still active. With both
                // active, itemCount is decremented before each store, so the phone attribute lands
                // in slot 1 and the owned attribute in slot 0.
                if ((flg1) && (flg2)) {
                    mods = new ModificationItem[2];
                    itemCount = 2;
                } else if ((flg1) || (flg2)) {
                    mods = new ModificationItem[1];
                    itemCount = 1;
                }
                if (flg1) {
                    Attribute phones = new BasicAttribute("ciscoCCNatControlDevices");
                    int count = 0;
                    // Only the final chunk of a list that did not divide evenly is short. The
                    // index i keeps counting across passes, so each value is sent exactly once.
                    if ((iTimesLoop == (ichunk - 1)) && (iRemain != 0))
                        count = iRemain;
                    else
                        count = DirConfigInfo.chunkSize;
                    for (int k = 0; k < count; k++) {
                        uid2 = (String) deviceList.elementAt(i);
                        phones.add(uid2);
                        trace.infoTrace(" " + uid2 + " ");
                        i++;
                    }
                    itemCount--;
                    // These values are added to whatever the attribute already holds rather than
                    // replacing it.
                    mods[itemCount] = new ModificationItem(DirContext.ADD_ATTRIBUTE, phones);
                }

                if (flg2) {
                    Attribute ownedDevices = new BasicAttribute("ciscoCCNatOwnedDevices");
                    int count1 = 0;
                    if ((jTimesLoop == (jchunk - 1)) && (jRemain != 0))
                        count1 = jRemain;
                    else
                        count1 = DirConfigInfo.chunkSize;
                    for (int k = 0; k < count1; k++) {
                        uid2 = (String) ownedDeviceList.elementAt(j);
                        tempDevLst.addElement(uid2);
                        ownedDevices.add(uid2);
                        trace.infoTrace(" " + uid2 + " ");
                        j++;
                    }
                    itemCount--;
                    mods[itemCount] = new ModificationItem(DirContext.ADD_ATTRIBUTE, ownedDevices);
                }
                boolean doneModifyAttributes = false;
                int counter = 0;
                // The first failure reconnects at once, and the next two failures sleep before
                // reconnecting. A fourth failure leaves counter at 4, which raises -1101 below.
                // Any exception other than CommunicationException leaves the loop immediately.
                while ((!doneModifyAttributes) && (counter <= MAX_TRIES)) {
                    try {
                        ctx.modifyAttributes(dn2, mods);
                        doneModifyAttributes = true;

                    } catch (CommunicationException ce) {
                        if (counter < MAX_TRIES) { //in the last loop we only check for success
                            if (counter > 0)
                                Sleep();
                            makeConnection();
                        }
                        counter++;
                    }
                }
                if (counter > MAX_TRIES) {
                    trace.errorTrace("Could not connect to LDAP Server\n");
                    OperationError op = new OperationError(-1101, "Error: Cannot Conenct to LDAP directory. Exceeded the max# of tries");
                    op.fillInStackTrace();
                    throw op;
                }
                // Clearing a flag after its list's last chunk keeps that list out of later passes;
                // without this, elementAt would read past the end of the shorter list.
                if ((iTimesLoop + 1) >= ichunk)
                    flg1 = false;
                if ((jTimesLoop + 1) >= jchunk)
                    flg2 = false;
            } //for loop end
            trace.infoTrace("List of devices to be added (end)==>");

        } catch (Exception e) {
            trace.infoTraceError("appendDevice");
            e.printStackTrace();
            trace.exceptionTrace(e);
            throw e;
        }

        trace.infoTraceExit("appendDevice");
    }


    /**
     **Description:This method authenticates a user for accessing the UCM by binding to the directory.
     **@param dn:The UCM DN where the username is located.
     **@param credential:The password of the user on UCM.
     **@return boolean
     **/
    public boolean authenticate(String dn, String credential) {
        DirContext ct = null;
        trace.infoTraceEnter("authenticate");
        // A blank DN or password is refused without contacting the server, because LDAP servers
        // may treat a simple bind with an empty password as an unauthenticated bind that succeeds.
        // Early returns skip the exit trace.
        if ((dn == null) || dn.trim().equals("") || (credential == null) || credential.trim().equals("")) {
            return false;
        }

        // Set up environment for creating initial context
        Hashtable env = new Hashtable(5, 0.75f);
        // This separate environment makes the bind with the caller's DN and password on its own
        // context and never touches the shared ctx.
        env.put(Context.INITIAL_CONTEXT_FACTORY, DirConfigInfo.INITIAL_CONTEXT);
        env.put(Context.PROVIDER_URL, DirConfigInfo.ldapURL);
        env.put(Context.SECURITY_AUTHENTICATION, "simple");
        env.put(Context.SECURITY_PRINCIPAL, dn);
        env.put(Context.SECURITY_CREDENTIALS, credential);
        // Referrals returned by the server are followed automatically, and SSL is added only when
        // the configuration asks for it.
        env.put(Context.REFERRAL, "follow");
        if (DirConfigInfo.bUseSSL) {
            env.put(Context.SECURITY_PROTOCOL, "ssl");
        }

        // Authenticate dn and credential against
        // the default directory
        try {
            // Creating the context performs the bind, so reaching close means the credentials were
            // accepted. Any exception, such as a wrong password or an unreachable server, returns
            // false in the same way.
            ct = new InitialDirContext(env);
            ct.close();
        } catch (Exception e2) {
            return false;
        }

        trace.infoTraceExit("authenticate");
        return true;
    }

    /**
     **Description:This method closes the connection to the LDAP Directory.
     **/
    public void closeConnection() throws Exception {
        // Setting ctx to null after closing it makes a second call do nothing.
        if (null != ctx) {
            ctx.close();
            ctx = null;
        }
    }
    /**
     * Returns a new empty Hashtable on every call.
     */
    public Hashtable createHashtable() {
        return new Hashtable();
    }
    /**
     * Builds LDAP filter strings that match any of the given values in any of the named
     * attributes, with at most numValuesPerFilter values per string, so a long value list can be
     * split across several searches.
     */
    public Vector createSearchFilterVector(int numValuesPerFilter, Vector attributeNames, Vector values) throws Exception {
        trace.infoTraceEnter("createSearchFilterVector");
        int noValues = 0;
        int noAttributes = 0;
        Vector fltrVector = new Vector();
        int i = 0;
        int j = 0;
        String value = null;
        Enumeration enum1 = null;
        boolean AndExpressionOpen = false;
        StringBuffer fltr = null;
        int nofiltersWithOr = 0;
        // Null or empty inputs return an empty vector rather than an error.
        if ((null == attributeNames) || (null == values)) {
            return fltrVector;
        }
        noValues = values.size();
        noAttributes = attributeNames.size();
        if ((noValues == 0) || (noAttributes == 0)) {
            return fltrVector;
        }

        // A value of zero means no splitting: all values go into one filter.
        if (numValuesPerFilter == 0)
            numValuesPerFilter = noValues;
        trace.infoTrace("The number of attribute values : " + noValues);
        // nofiltersWithOr is the expected filter count, rounded up, and is only traced; the loop
        // below decides the real split.
        nofiltersWithOr = noValues / numValuesPerFilter;
        if ((noValues % numValuesPerFilter > 0) && (noValues > 0))
            nofiltersWithOr++;
        trace.infoTrace("The number of filters: " + nofiltersWithOr);
        fltr = new StringBuffer("");
        enum1 = values.elements();

        i = 0;
        j = 0; //counts number of loops before a filter gets created
        // For example, with attributes cn and mail, values a, b, c and two values per filter, the
        // result is (|(|(cn=a)(mail=a))(|(cn=b)(mail=b))) and then (|(cn=c)(mail=c)), with each
        // value escaped by escapeFilterPartial.
        while (enum1.hasMoreElements()) {
            value = (String) enum1.nextElement();
            // An outer (| group opens at the start of a filter unless the filter will hold one
            // term. It never opens when numValuesPerFilter is 1, and it does not open for a final
            // value that stands alone.
            if ((!AndExpressionOpen) && (numValuesPerFilter > 1)
                && (((noValues - i) > 1))) {
                fltr.setLength(0);
                fltr.append("(|");
                AndExpressionOpen = true;
            }
            // With several attribute names, each value gets its own (| group across those
            // attributes.
            if (noAttributes > 1) {
                fltr.append("(|");
            }
            for (Enumeration e2 = attributeNames.elements(); e2.hasMoreElements();) {
                String str = (String) e2.nextElement();

                // For the user-profile-string attribute (matched ignoring case), the value is
                // treated as a DN. Its first component, from CommonUtil.getDNComponents using ctx,
                // becomes a prefix match of the form attribute=<dnSearchString result>,*. If no
                // component comes back, that attribute adds no term for the value.
                if (str.equalsIgnoreCase("ciscoatUserProfileString")) {
                    String currentAppUserName = null;
                    //get cn after interrogating the ctx
                    Vector vec = CommonUtil.getDNComponents(value, ctx);
                    if (!vec.isEmpty()) {
                        currentAppUserName = (String) vec.elementAt(0);
                        fltr.append("(");
                        fltr.append(str);
                        fltr.append("=");
                        fltr.append(escapeFilterPartial(dnSearchString(currentAppUserName) + ",*"));
                        fltr.append(")");

                    }

                    continue;
                } //end of if check for cn
                fltr.append("(");
                fltr.append(str);
                fltr.append("=");
                fltr.append(escapeFilterPartial(value));
                fltr.append(")");
            }	// end if enumeration

            j++;
            if (noAttributes > 1) {
                fltr.append(")");
            }
            // A filter is finished after numValuesPerFilter values or at the last value. The outer
            // group is closed first, then j and the buffer are reset for the next filter.
            if ((j == numValuesPerFilter) || (i == (noValues - 1))) {
                if (AndExpressionOpen) {
                    fltr.append(")");
                    AndExpressionOpen = false;
                }
                fltrVector.addElement(fltr.toString());
                j = 0;
                fltr.setLength(0);
            }
            // After every MAX_ITERATION_FOR_SLEEP values (not counting the first), the loop pauses
            // for MAX_ITERATION_SLEEP_TIME. An interruption is only traced, and building
            // continues.
            if (i != 0 && (i % DirConfigInfo.MAX_ITERATION_FOR_SLEEP == 0))
                try {
                    sleep(DirConfigInfo.MAX_ITERATION_SLEEP_TIME);
                } catch (InterruptedException ie) {
                    trace.infoTrace("createSearchFilterVector : After sleep. Caught InterruptyedException.");
                }
            i++;
        }
        trace.infoTraceExit("createSearchFilterVector");
        return fltrVector;

    }

    /**
     * Returns a new empty Vector on every call.
     */
    public Vector createVector() {
        return new Vector();
    }

    /**
     **Description:This method deletes a user from all group objects that list the user's DN as a member,
     *             searching first under the user base and then under the groups base.
     **@param uid:The User Identifer of the user who needs to be removed from the groups.
     **@exception OperationError
     **/
    public void delUserFromAllGroups(String uid) throws OperationError {
        trace.infoTraceEnter("delUserFromAllGroups");
        // A null or empty uid is rejected with OperationError 300.
        if ((null == uid) || (uid.equals(""))) {
            OperationError op = new OperationError(300, "Not supported");
            throw op;
        }
        NamingEnumeration results = null;
        String fltr = "";
        String group_cn = "";
        try {
            SearchControls sc1 = new SearchControls();
            String[] attrIDs = {"cn"};
            // specify the ids of the attributes to be returned
            // in the result. get cn of group to update the DN
            sc1.setReturningAttributes(attrIDs);

            // lets find the user who would be part of a group
            String tmp = getDNForUserId(uid); // get the full DN for this user
            // A uid with no directory entry is not an error; the method returns without touching
            // any group and without an exit trace.
            if ((null == tmp) || (tmp.length() <= 0)) { // no user
                return;
            }
            // The filter has the form (&(objectclass=<group class>)(member=<escaped user DN>)) and
            // asks only for each group's cn.
            fltr = fltr + "(&" + "(objectclass=" + objectClassForGroup + ")";
            fltr = fltr + "(" + "member=" + escapeFilter(tmp) + "))";

            // Search the whole subtree
            sc1.setSearchScope(SearchControls.SUBTREE_SCOPE);

            try {
                boolean done = false;
                int counter = 0;
                // This loop follows the same retry scheme as appendDevice: up to MAX_TRIES + 1
                // searches under the user base, reconnecting between them, then OperationError
                // -1101.
                while (!done && (counter <= MAX_TRIES)) {
                    try {
                        results = ctx.search(config.getUserBase(), fltr, sc1);
                        done = true;

                    } catch (CommunicationException ce) {
                        if (counter < MAX_TRIES) { //in the last loop we only check for success

                            if (counter > 0)
                                Sleep();
                            makeConnection();
                        }
                        counter++;
                    }

                }

                if (counter > MAX_TRIES) {
                    trace.errorTrace("Could not connect to LDAP Server\n");
                    OperationError op = new OperationError(-1101, "Error: Cannot Conenct to LDAP directory. Exceeded the max# of tries");
                    op.fillInStackTrace();
                    throw op;
                }
                // Each matching group goes to delUserFromGroup, which looks the group up again by
                // cn and then either removes this member or deletes the group.
                while (null != results && results.hasMore()) {
                    SearchResult sr = (SearchResult) results.next();
                    Attributes sAttrs = sr.getAttributes();
                    Attribute attr = sAttrs.get("cn");
                    if (null != attr) {
                        group_cn = (String) attr.get();
                        trace.infoTrace("User is removed from Group = " + group_cn);
                        // remove the user from this group
                        delUserFromGroup(uid, group_cn);
                    }
                } // end while
                results.close();

            }

            catch (NoPermissionException no) {
                trace.errorTrace("Error: No permission to modify entries in user base.."
                    + "Cannot delete the user " + uid + " from group " + group_cn + ".");
                trace.exceptionTrace(no);
            }
            int counter = 0;
            boolean done = false;
            while (!done && (counter <= MAX_TRIES)) {
                try {
                    // The second pass runs over the groups base with the same filter and search
                    // controls.
                    results = ctx.search(DirConfigInfo.groupsBase, fltr, sc1);
                    done = true;

                } catch (CommunicationException ce) {
                    if (counter < MAX_TRIES) { //in the last loop we only check for success
                        if (counter > 0)
                            Sleep();
                        makeConnection();
                    }
                    counter++;
                }
            }
            if (counter > MAX_TRIES) {
                trace.errorTrace("Could not connect to LDAP Server\n");
                OperationError op = new OperationError(-1101, "Error: Cannot Conenct to LDAP directory. Exceeded the max# of tries");
                op.fillInStackTrace();
                throw op;
            }
            while (null != results && results.hasMore()) {
                SearchResult sr = (SearchResult) results.next();
                Attributes sAttrs = sr.getAttributes();
                Attribute attr = sAttrs.get("cn");
                if (null != attr) {
                    group_cn = (String) attr.get();
                    trace.infoTrace("User is removed from Group = " + group_cn);
                    // remove the user from this group
                    delUserFromGroup(uid, group_cn);
                }
            } // end while
            results.close();
        }

        catch (Exception e) {
            // Any other failure, including the -1101 connection error and OperationErrors from
            // delUserFromGroup, is replaced by OperationError 850. Groups already updated stay
            // updated.
            e.printStackTrace();
            trace.errorTrace("User Base = " + config.getUserBase() + " Filter =" + fltr);
            trace.exceptionTrace(e);
            trace.infoTraceError("delUserFromAllGroups");
            OperationError op = new OperationError(850,
                "Error deleting the user from the groups, the User is a memeber\n");
            throw op;

        }
        trace.infoTraceExit("delUserFromAllGroups");
        return;
    }


    /**
     **Description:This method removes a user from a group. The group is looked up under the user base and,
     *             if not found there, under the groups base. A group whose only member is left is destroyed.
     **@param uid:The User id of the user who should be removed from the group.
     **@param group:The name of the  group from which the user has to be removed.
     **@exception OperationError
     **/
    public void delUserFromGroup(String uid, String group) throws OperationError {
        trace.infoTraceEnter("delUserFromGroup");
        // Both the group and the uid must be non-empty, or OperationError 300 is thrown.
        if ((null == group) || (group.equals(""))) {
            OperationError op = new OperationError(300, "Not supported");
            throw op;
        }
        if ((null == uid) || (uid.equals(""))) {
            OperationError op = new OperationError(300, "Not supported");
            throw op;
        }
        String filter = "";
        String group_dn = null;
        Attribute member = null;
        NamingEnumeration results = null;
        String olddn = "";
        String filter1 = "";
        try {
            SearchControls sc1 = new SearchControls();
            String[] attrIDs = {"member"};
            // specify the ids of the attributes to be returned
            // in the result. get member of group to update the
            // list of members
            sc1.setReturningAttributes(attrIDs);

            // lets find the group we want to remove the user from
            filter = filter + "(&" + "(objectclass=" + objectClassForGroup + ")";
            // Completes (&(objectclass=<group class>)(cn=<escaped group>)(member=<user DN>)), so
            // only a group that holds the user matches. filter1 is reused later to hold the found
            // entry's name.
            String userDN = getDNForUserId(uid);
            filter1 = filter1 + "(cn=" + escapeFilter(group) + ")(member=" + escapeFilter(userDN) + "))";
            filter = filter + filter1;
            // Search the whole subtree
            sc1.setSearchScope(SearchControls.SUBTREE_SCOPE);
            int counter = 0;
            boolean done = false;
            // olddn records which base the result came from, so a relative name can be turned into
            // a full DN below.
            olddn = config.getUserBase();
            while (!done && (counter <= MAX_TRIES)) {
                try {
                    results = ctx.search(config.getUserBase(), filter, sc1);
                    done = true;

                } catch (CommunicationException ce) {
                    if (counter < MAX_TRIES) { //in the last loop we only check for success
                        if (counter > 0)
                            Sleep();
                        makeConnection();
                    }
                    counter++;
                }
            }
            if (counter > MAX_TRIES) {
                trace.errorTrace("Could not connect to LDAP Server\n");
                OperationError op = new OperationError(-1101, "Error: Cannot Conenct to LDAP directory. Exceeded the max# of tries");
                op.fillInStackTrace();
                throw op;
            }
            // The groups base is searched only when the user base has no match, so a group of the
            // user's in the user base takes precedence over one in the groups base.
            if (null == results || !results.hasMore()) {
                olddn = DirConfigInfo.groupsBase;
                done = false;
                counter = 0;
                while (!done && (counter <= MAX_TRIES)) {
                    try {
                        results = ctx.search(DirConfigInfo.groupsBase, filter, sc1);
                        done = true;

                    } catch (CommunicationException ce) {
                        if (counter < MAX_TRIES) { //in the last loop we only check for success
                            if (counter > 0)
                                Sleep();
                            makeConnection();
                        }
                        counter++;
                    }
                }
                if (counter > MAX_TRIES) {
                    trace.errorTrace("Could not connect to LDAP Server\n");
                    OperationError op = new OperationError(-1101, "Error: Cannot Conenct to LDAP directory. Exceeded the max# of tries");
                    op.fillInStackTrace();
                    throw op;
                }
            }
            // Only the first match is used. If neither base matches, the method returns without
            // changing anything.
            if (null != results && results.hasMore()) { // an entry was found
                SearchResult sr = (SearchResult) results.next();
                // Absolute names are used as returned. Relative names get the searched base
                // appended, for example a name from the groups search followed by a comma and
                // DirConfigInfo.groupsBase.
                if (!sr.isRelative()) {
                    String tmp = processName(sr.getName());
                    group_dn = tmp;
                    trace.infoTrace("dn (absolute) " + group_dn);
                } else {
                    filter1 = processName(sr.getName());
                    group_dn = filter1 + "," + olddn;
                    trace.infoTrace("dn (relative) " + group_dn);
                }
                group_dn = escapeJNDI(group_dn);

                // get the attribute associated with the group
                Attributes gr_attrs = sr.getAttributes();
                Attribute mem = gr_attrs.get("member");
                // Counting the member values decides between removing one value and deleting the
                // whole entry.
                NamingEnumeration mems = mem.getAll();
                int count = 0;
                while ((null != mems) && (mems.hasMore())) {
                    count++;
                    mems.next();
                }
                // With more than one member, only the user's DN value is removed, because
                // REMOVE_ATTRIBUTE with a value deletes just that value. Otherwise the group entry
                // is deleted with destroySubcontext, which is not wrapped in a retry loop.
                if (count > 1) {
                    member = new BasicAttribute("member", userDN);
                    ModificationItem[] mods = new ModificationItem[1];
                    mods[0] = new ModificationItem(DirContext.REMOVE_ATTRIBUTE, member);
                    //make sure that modify attr is carried out
                    int counter1 = 0;
                    boolean done1 = false;
                    while (!done1 && (counter1 <= MAX_TRIES)) {
                        try {
                            ctx.modifyAttributes(group_dn, mods);
                            done1 = true;

                        } catch (CommunicationException ce) {
                            if (counter1 < MAX_TRIES) { //in the last loop we only check for success
                                if (counter1 > 0)
                                    Sleep();
                                makeConnection();
                            }
                            counter1++;
                        }
                    }
                    if (counter1 > MAX_TRIES) {
                        trace.errorTrace("Could not connect to LDAP Server\n");
                        OperationError op = new OperationError(-1101, "Error: Cannot Conenct to LDAP directory. Exceeded the max# of tries");
                        op.fillInStackTrace();
                        throw op;
                    }

                } else {
                    //destroy the group
                    ctx.destroySubcontext(group_dn);

                }
                results.close();
            }// end if
        }// end try
         catch (Exception e) {
            // Every failure, including the -1101 connection error, becomes OperationError 1008
            // carrying the original exception's message.
            System.err.println("Could\tnot\tupdate/add user\t" + "<" + uid + ">.");
            e.printStackTrace();
            trace.errorTrace("DN= " + DirConfigInfo.dn + " URL= " + DirConfigInfo.ldapURL);
            trace.exceptionTrace(e);
            throw new OperationError(1008, e.getMessage());
        }

        trace.infoTraceExit("delUserFromGroup");

    }

    /**
     **Description:This method removes the devices from the UCM Application Profile.
     **@param uid:The user Id of the UCM end user with which the devices are associated.
     **@param deviceList:The Phone Devices which need to be removed.
     **@exception Exception
     **/
    public void deleteDevice(String uid, Vector deviceList) throws Exception {
        // Delegates to the three-argument overload with a fresh vector, and whatever that overload
        // puts into the vector is discarded.
        Vector notUserOwned = new Vector();
        deleteDevice(uid, deviceList, notUserOwned);

    }


	/**
	 * Deletes the given devices of a user from the directory.
	 * @param uid the user whose associated devices are being removed.
	 * @param devices a Vector containing the names of the devices that are to be
	 *									deleted from ciscoCCNatControlDevices.
	 * @param ownedDevices a Vector containing the names of the devices that are to be
	 *									deleted from ciscoCCNatOwnedDevices.
	 */

	public void deleteDevice(String uid, Vector devices, Vector ownedDevices) 
		throws Exception
	{
		trace.infoTraceEnter ("deleteDevice");

		String fullDN = "";
		Vector allDevices = new Vector();
		int numAttr = 0;

		if( uid == null || uid.length() == 0 )
		{
			throw(new OperationError (-2640, 
				"Null uid or zero length are not allowed \n") );
		}

		if( (devices == null || devices.size() == 0) &&
			 (ownedDevices == null || ownedDevices.size() == 0) )
		{
			throw(new OperationError (-2650, 
				"Null vector or zero devices are not allowed \n") );
		}

		if( devices != null && devices.isEmpty() == false )
		{
			numAttr++;
			trace.infoTraceEnter("Number of devices to be deleted " 
					+ devices.size());
		}

		if( ownedDevices != null && ownedDevices.isEmpty() == false )
		{
			numAttr++;
			trace.infoTraceEnter("Number of Owned devices to be deleted " 
					+ ownedDevices.size());
		}
		

		ModificationItem [] mods = null;

		fullDN = getApplicationProfileDN(uid);

		if(fullDN == null || fullDN.trim().length() == 0)
		{
			trace.infoTrace("Application Profile corresponding to user " +
				uid + " Not found\n");

			trace.infoTraceError("deleteDevice");

			OperationError e = new OperationError (-1002, "Application Profile corresponding to user "+ uid + " Not found\n");

			e.fillInStackTrace();

			throw(e);
		}
		try
		{
			mods = new ModificationItem[numAttr];

			if(devices != null && devices.isEmpty() == false)
			{
					Attribute deleteDeviceVoiceMail = 
							new BasicAttribute("ciscoCCNatControlDevices");

					Enumeration deviceEnum = devices.elements();
					allDevices.addAll(devices);
					trace.infoTrace("List of devices to be deleted ==>");

					while(deviceEnum.hasMoreElements())
					{
							String oNxt = (String)deviceEnum.nextElement();

							trace.infoTrace(" " + oNxt + " ");

							deleteDeviceVoiceMail.add(oNxt);
					}
					trace.infoTrace("End of list of devices deleted");

					mods[--numAttr] = new ModificationItem(DirContext.REMOVE_ATTRIBUTE, 
									deleteDeviceVoiceMail);
			}

			
			if(ownedDevices != null && ownedDevices.isEmpty() == false)
			{
				// deleteDevices form ciscoCCNatOwnedDevices
					Attribute deleteDeviceVoiceMail = 
							new BasicAttribute("ciscoCCNatOwnedDevices");

					Enumeration deviceEnum = ownedDevices.elements();
					trace.infoTrace("List of Owned devices to be deleted ==>");

					while(deviceEnum.hasMoreElements())
					{
							String oNxt = (String)deviceEnum.nextElement();
							trace.infoTrace(" " + oNxt + " ");
							deleteDeviceVoiceMail.add(oNxt);
					}
					trace.infoTrace("End of list of owned devices deleted");

					int iOwn = ownedDevices.size();

					for(int iSize=0; iSize< iOwn; iSize++)
					{
							allDevices.addElement(ownedDevices.elementAt(iSize));
					}

					mods[--numAttr] = new ModificationItem(DirContext.REMOVE_ATTRIBUTE, 
									deleteDeviceVoiceMail);
			}

		    boolean success = false;
		    int numAttempts=0;

		    while (success == false && numAttempts <= MAX_TRIES)
		    {
			    try
			    {
					ctx.modifyAttributes(fullDN, mods);
				success = true;
			    } 
			    catch (CommunicationException ce)
			    {
				if (numAttempts < MAX_TRIES)
				{
				    if (numAttempts > 0)
					Sleep();  /* Sleep between tries. */
				    makeConnection();
				}
				numAttempts++;
			    }
		    } // while
		    if (numAttempts > MAX_TRIES)
		    {
		      trace.errorTrace("Could not connect to LDAP Server\n");
		      OperationError e = new OperationError(-1101, 
			"Error: Cannot Conenct to LDAP directory. Exceeded the max# of tries");
		      e.fillInStackTrace();
		      throw (e);
		    }

			trace.infoTrace ("Deletion of devices was successful.");
		}
		catch(Exception e)
		{
			trace.infoTraceError("deleteDevice");
			e.printStackTrace ();
			trace.exceptionTrace (e);
			throw (e);
		}

		trace.infoTraceExit ("deleteDevice");
	}


	/*
		This method does three things:
			1. Deletes the profile that is associated with the user.
			2. Deletes the entry of the user.
			3. Deletes the user's info entries from the LDAP directory.
	*/

	public void deleteUser(String uid) throws Exception
	{

    		trace.infoTraceEnter ("deleteUser");
	    	if (!DirConfigInfo.dirAccessFlag)
    		{
      			OperationError e = new  OperationError(-2600,
				   "Error: DirAccess Flag is Not TRUE.");
      			e.fillInStackTrace();
      			throw (e);
    		}

		NamingEnumeration entries = null;
		String dn = "";
		boolean success = false;
		SearchControls sch2 = null;
		Attribute ccnProfileStr = null;
		Attribute ccnProfileDN = null;
		String deleteProfile = "";
			int numAttempts = 0;
		
			    try
			    {
					// The GUID names the user_info container; it is read while the user entry is there.
					String guid = getGUIDFromUserSearchAttr(uid);
					sch2 = new SearchControls();
					String return_attrs[] = 
					{
							"ciscoatUserProfileString",
							"ciscoatUserProfile", 
					};

					sch2.setReturningAttributes(return_attrs);

					String  filter = "(&" + baseFilter;


					filter = filter + "("  + uidAttrName + "="  + 
									escapeFilter(uid) + "))";

					sch2.setSearchScope(SearchControls.SUBTREE_SCOPE);

					success = false;
					numAttempts = 0;

				while (success == false && numAttempts <= MAX_TRIES)
    			{
					try
					{
				    	entries = ctx.search (config.getUserBase(), filter, sch2);
								success = true;
					} 
					catch (CommunicationException ce)
					{
						if (numAttempts < MAX_TRIES)
						{
				    		if (numAttempts > 0)
								Sleep();  /* Sleep between tries. */
							makeConnection();
						}
                        numAttempts++;
				    }
				} // while
        		if (numAttempts > MAX_TRIES)
        		{
		    		trace.errorTrace("Could not connect to LDAP Server\n");
		    		OperationError e = new OperationError(-1101, 
						"Error: Cannot Conenct to LDAP directory. Exceeded the max# of tries");
		    		e.fillInStackTrace();
		    		throw (e);
        		}

					Attributes elements;
			String myStr = "";

					if (null != entries && entries.hasMore())
					{

				SearchResult nextElement = (SearchResult)(entries.nextElement());

								elements = nextElement.getAttributes();
														   
								ccnProfileStr = elements.get("ciscoatUserProfileString");

								ccnProfileDN = elements.get("ciscoatUserProfile");

								if( (null != ccnProfileStr && null != ccnProfileDN) ||
										(null != ccnProfileStr && null == ccnProfileDN) )
								{
									myStr = (String)(ccnProfileStr.get() );

									deleteProfile = myStr.substring(myStr.indexOf('=')+1,
														myStr.toLowerCase().indexOf((DirConfigInfo.profileBase.substring( 0, 
													DirConfigInfo.profileBase.indexOf(","))).toLowerCase()));

									//Since ciscoatUserProfileString is escaped in the directory , 
									//one needs to remove the escaped characters before processing it
									deleteProfile = deleteProfile.trim();
									deleteProfile = removeEscDnAttr(deleteProfile.substring
																(0, deleteProfile.length() - 1));
								} 
								else if ( null == ccnProfileStr && null != ccnProfileDN ) 
								{
									myStr = (String)(ccnProfileDN.get());
									deleteProfile = myStr.substring(myStr.indexOf('=')+1,
														myStr.toLowerCase().indexOf((DirConfigInfo.profileBase.substring( 0, 
													DirConfigInfo.profileBase.indexOf(","))).toLowerCase()));
									//Since ciscoatUserProfileString is escaped in the directory , 
									//one needs to remove the escaped character before processing it
									deleteProfile = deleteProfile.trim();
									deleteProfile = removeEscDnAttr(deleteProfile.substring(0,deleteProfile.length() - 1));
								}
								else if( null == ccnProfileStr && null == ccnProfileDN )
								{
									deleteProfile = null;
								}
								
							UserHandle userDN = getUserHandleFromUserId( uid );
							if(isMAManager(userDN))
							{
									removeMAManager(userDN, "MA");
							}
				
							if(isMAAssistant(userDN))
							{
									removeMAAssistant(userDN, "MA");
							}
				
								delUserFromAllGroups(uid);

								if( null != deleteProfile )
								{
						deleteUserProfile(ctx,uid,deleteProfile);
								}

								 String escDN = new String();
					if(nextElement.isRelative())
					{
						String absDN = nextElement.getName();
						escDN = escapeJNDI(processName (absDN));
						escDN += ", " + config.getUserBase();
						trace.infoTrace("DN (relative ) " + escDN);
					}
								else
					{
								String absDN = processName(nextElement.getName());
								trace.infoTrace("DN (absolute, after processName ) " + absDN);
														if(isLDAPURL(absDN) )
														{
							trace.infoTrace("URL DN returned  " + absDN);
							absDN = URLDecoder.decode(absDN);
							absDN = convertToBindDN (absDN);

							if(absDN == null || absDN.length() == 0)
							{
								throw new OperationError (-2010, "Failed to parse dn \n");
							}

							trace.infoTrace("Bind DN  " + absDN);
														}
					escDN = escapeJNDI(absDN);
								trace.infoTrace("Bind DN (after escaping )  " + escDN);
								}

								numAttempts = 0;
								success = false;
		
        	while (success == false && numAttempts <= MAX_TRIES)
        	{
					try
					{
                                		ctx.destroySubcontext(escDN);
								success = true;
					} 
					catch (CommunicationException ce)
					{
						if (numAttempts < MAX_TRIES)
						{
                    		if (numAttempts > 0)
								Sleep();  /* Sleep between tries. */
							makeConnection();
						}
                        numAttempts++;
			    }
				} // while
        		if (numAttempts > MAX_TRIES)
        		{
		    		trace.errorTrace("Could not connect to LDAP Server\n");
		    		OperationError e = new OperationError(-1101, 
						"Error: Cannot Conenct to LDAP directory. Exceeded the max# of tries");
		    		e.fillInStackTrace();
		    		throw (e);
        		}
			} // if entries
						
						entries.close();

						//Code to delete information related to a user from UserInfo


						String escRdn = escapeDN(uid) + "_info"+guid;
						String userInfoDN = "ou=" + escRdn +
							", ou=user_info, " + DirConfigInfo.ccnBase;

						recursiveDel(userInfoDN);

					} catch(Exception e)
					{
        				System.err.println("Could\tnot\tdelete user\t<" +
						   	uid +   ">.");
                		e.printStackTrace ();
				trace.errorTrace("DN= "+DirConfigInfo.dn + " URL= "+
						  	DirConfigInfo.ldapURL);
        				trace.exceptionTrace (e);
        				OperationError e1 = new  OperationError(-2700, "Error: Cannot delete the user "+ uid + " - "+e.getMessage() );
        				e1.fillInStackTrace();
        				throw (e1);
				}

    				trace.infoTraceExit ("deleteUser");

			} //deleteUser


	public static void dump( Vector devices )
	{
		DirTrace.traceIn( "dump()" );
		if( devices==null ) return;
		Enumeration vect = devices.elements();
		DeviceInfo dev =null;
			while(vect.hasMoreElements()){
				dev = (DeviceInfo)vect.nextElement();
				System.out.print("Device Name: "+dev.getDeviceName());
				System.out.print(", Device Type: "+dev.getDeviceType());
				System.out.println(", Extensions: ");
				Enumeration extensions = dev.getExtensionInfo().elements();
				while( (null != extensions) && extensions.hasMoreElements() ){
					String xtnStr=(String)extensions.nextElement();
					System.out.print( xtnStr );
					if( extensions.hasMoreElements()) System.out.print(", ");
				}
				System.out.println();
			}
		DirTrace.traceOut( "dump()" );
	} //dump


   public boolean isActiveDirectory()
   {
   	return activeDirectory;
   }


	/*
    Method to encrypt the password
      @param   String    password
      @return  String    password encrypted
      @exception  OperationError     All the exceptions are wrapped in this
    */
    public String encryptPassword(String password) throws Exception
    {
		String newString = new String();

		String originalToken = password;
		String key = encryptionKey;

		char[] arrayPw = originalToken.toCharArray();
		char[] arrayKey = key.toCharArray();
		int pwLen = arrayPw.length;

		try
		{
	    	int inIter=0;
            	int keyLen = arrayKey.length;

	    	for (int i=0; i < pwLen;i++)
	    	{
	    		inIter %= keyLen;
	    		int temp = arrayPw[i]^arrayKey[inIter];
	    		inIter++;
	    		int highNibble = temp>>4 ;
	    		int lowNibble = temp & 0xF;
	    		newString += Integer.toHexString(highNibble);
	    		newString += Integer.toHexString(lowNibble);
			}
		}

		catch(Throwable e)
		{
			e.printStackTrace();
			OperationError e2 = new OperationError(-1004,
				"Error: Cannot encrypt Password - "+ e.getMessage());
			e2.fillInStackTrace();
			throw(e2);
		}

		return newString;
     }

    /**
     * Method to escape strings so that they will not be considered 
     * as special characters, it is intended to escape distinguished 
     * name.
     *
     * @param input string to be escaped
     * @return escaped distinguished name
     *
     */

    public String escapeDN (String input)
    {
        String ret = input;
        if (input != null && !input.trim().equals(""))
        {
		// First escape for DN
                ret = escapeDNAttr (new String (input));
		// Once done, escape for JNDI call
		ret = escapeJNDI (ret);
        }

        return ret;
    }


    /**
     * Method to escape strings so that they will not be considered 
     * as special characters, it is intended to escape distinguished 
     * name.  Since we are converting DN into an attribute for searching,
     * we will need to escape some of the characters differently.
     *
     * @param input string to be escaped
     * @return escaped distinguished name attribute
     *
     */

    public String escapeDNAttr (String input)
    {
        String ret = input;
        if (input != null && !input.trim().equals(""))
        {
        ret = replaceString (new String (input), "\\", "\\\\");

        ret = replaceString (ret, "=", "\\="); // Equals

        ret = replaceString (ret, "+", "\\+"); // plus sign, not operator

        // Greaterthan and Less than
        ret = replaceString (ret, "<", "\\<");

        ret = replaceString (ret, ">", "\\>");

        ret = replaceString (ret, "#", "\\#"); // Pound sign
        ret = replaceString (ret, ";", "\\;"); // Semicolon
        ret = replaceString (ret, ",", "\\,"); // comma
        ret = replaceString (ret, "\"", "\\\""); // Quotes

        }

        return ret;
    }


    /**
     * Method to escape a filter so that the ldap search will 
     * match the literal value.
     *
     * @param input string to be escaped
     * @return escaped filter
     *
     */

    public static String escapeFilter (String input)
    {
        String ret = " ";
	String temp;
        if (input != null && !input.equals(""))
	{
	    temp = replaceString (new String (input), "\\", "\\\\");
            temp = replaceString (temp, "*", "\\*");
            temp = replaceString (temp, "(", "\\(");
            ret = replaceString (temp, ")", "\\)");
        }
        return ret;
    }


    /**
     * Method to escape strings so that jndi will replace
     * the escaped values properly.
     *
     * @param input string to be escaped
     * @return escaped string
     *
     */

    public static String escapeJNDI (String input)
    {
        String ret = input;
        String temp;

        if (input != null && !input.trim().equals(""))
        {

        ret = replaceString (new String (input), "\\", "\\\\");

		// Check if we are dealing with a ldapURL or just a normal 
		// Distinguished name.

			temp = ret;
			if (temp.startsWith("ldap://"))
			{
				StringTokenizer st = new StringTokenizer 
				(temp, "/");

				String dname = st.nextToken(); // ldap:
				dname += "//";
				dname += st.nextToken();
				dname += "/";
				String entryDN = st.nextToken("").substring(1);
				entryDN = replaceString (entryDN, "/", "\\/");
				dname += entryDN;

				ret = dname;
			}
			else
				ret = replaceString (ret, "/", "\\/");


		// Done processing LDAPURL

        ret = replaceString (ret, "'", "\\'");

        ret = replaceString (ret, "\"", "\\\"");

		}

		return ret;
	}


	 /**
	 * Gets the information of all Users from LDAP.
	 *
	 * @return Vector  of user information; its first element is a flag entry.
	 * The size of the vector is not checked in this method.
	 */
	public Vector getAllUserInfoBulk () throws Exception
	{
		trace.infoTraceEnter("getAllUserInfoBulk");
				Attribute sn = null;
				NamingEnumeration entries = null;
				SearchControls sch2 = null;
				Attributes attrs = null;
				Attribute cn = null;
				Attribute middleNameAtt = null;
				Attribute telephoneNumberAtt = null;
				Attribute givenNameAtt = null;
				Attribute managerDeptAttr = null;
				Attribute managerAtt = null;
				Attribute userIDAttr = null;
				Attribute UserPasswordAtt = null;
				Vector allUserInfo = new Vector();
				int unique = 0;
				byte[] encryptedPassword = null;
				String userIDAtt_str = "";
				Vector Flags = new Vector();

				try
				{
					sch2 = new SearchControls();
		  				String return_attrs[] = 
							{ 
				uidAttrName, 
				"cn", 
				"givenName",
							"middleName",
							"sn",
				"telephoneNumber",
				"Manager", 
							"ciscoatUserProfileString", 
								departmentAttrName,
								"ciscoatUserProfile",
								"userPassword",
							};

					sch2.setReturningAttributes(return_attrs);

					String  filter = "(&" + SYSTEM_USER + baseFilter + ")";

					sch2.setSearchScope(SearchControls.SUBTREE_SCOPE);

					boolean success = false;
		    		int numAttempts = 0;

		while (success == false && numAttempts <= MAX_TRIES)
    		{
					try
					{
						if( !pageControlSupported )
				    		entries = ctx.search(config.getUserBase(), 
										filter, sch2);
						else
						//Support for paged controls
							entries = searchInternalExact(config.getUserBase(), filter, sch2);
							success = true;
					} 
					catch (CommunicationException ce)
					{
						if (numAttempts < MAX_TRIES)
						{
                    		if (numAttempts > 0)
								Sleep();  /* Sleep between tries. */
							makeConnection();
						}
                        numAttempts++;
				    }
				} // while
        		if (numAttempts > MAX_TRIES)
        		{
		    		trace.errorTrace("Could not connect to LDAP Server\n");
		    		OperationError e = new OperationError(-1101, 
						"Error: Cannot Connect to LDAP directory. Exceeded the max# of tries");
		    		e.fillInStackTrace();
		    		throw (e);
        		}


						boolean bFlag = false;
						
						if(Flags.size()  > 0)
						{
								bFlag = ((Boolean)Flags.elementAt(0)).booleanValue();
						}

						try
						{
							while (null != entries && entries.hasMore())
							{

									Thread.sleep(10);

									encryptedPassword = null;

									SearchResult nextElement = (SearchResult)entries.next();

									attrs = nextElement.getAttributes();

									userIDAttr = null;

									userIDAttr = attrs.get(uidAttrName);

								if( null == userIDAttr )
								{
									continue;
								}

								userIDAtt_str = (String)(userIDAttr.get() );

                                                           if (true == DirConfigInfo.dirType.equalsIgnoreCase("Netscape"))
                                                           {
                                                                UserPasswordAtt = attrs.get("userPassword");

                                                                if (null != UserPasswordAtt)
                                                                {
                                                                        encryptedPassword =
                                                                                (byte[])(UserPasswordAtt.get());
                                                                }
                                                           }
                                                           else if (true == DirConfigInfo.dirType.equalsIgnoreCase("Default"))
                                                           {
                                                                UserPasswordAtt = attrs.get("userPassword;hash-md5");

                                                                if (null != UserPasswordAtt)
                                                                {
                                                                        encryptedPassword =
                                                                                (byte[])(UserPasswordAtt.get());
                                                                }
                                                           }

								cn = attrs.get("cn");
						String cn_str = "";
						if( cn == null )
						{
	/*
		Users without a cn attribute are skipped.
	*/
									continue;
						}
						else 
						{
							cn_str = (String)(cn.get() );
						}
	
								givenNameAtt = attrs.get("givenName");

						String  givenNameAtt_str = "";

					if( null != givenNameAtt )
					{
									givenNameAtt_str = (String)(givenNameAtt.get());
					}

						String  middleNameAtt_str = "";
							middleNameAtt = attrs.get("middleName");

						if( null != middleNameAtt )
						{
								middleNameAtt_str = (String)(middleNameAtt.get());
						}

								sn = attrs.get("sn");
						String  sn_str = "";

					if( null != sn )
						{
									sn_str = (String)(sn.get());
						}

								telephoneNumberAtt = attrs.get("telephoneNumber");
						String  telephoneNumberAtt_str = "";

					if( telephoneNumberAtt != null )
					{
								telephoneNumberAtt_str = 
									(String)(telephoneNumberAtt.get());
					}

							managerDeptAttr = attrs.get(departmentAttrName);
						String  managerDeptAttr_str = "";

					if( null != managerDeptAttr )
					{
									managerDeptAttr_str = 
										(String)(managerDeptAttr.get() );
					}

								managerAtt = attrs.get("Manager");
						String managerName = "";
						String  managerAtt_str = "";

					if( managerAtt != null )
					{
						managerAtt_str = (String)(managerAtt.get());
						trace.infoTrace("getting Manager attribute " + managerAtt_str);
										try {
											managerName = getNameFromManagerDN(escapeJNDI(managerAtt_str));
										}
										catch (Exception e) {
												trace.infoTrace("Exception getting the manager dn");
											managerName = "";
										}
								}

								DirUserInfo ui =  new DirUserInfo(userIDAtt_str, "",
											  givenNameAtt_str,
											  middleNameAtt_str,
											  sn_str,
											  telephoneNumberAtt_str,
											  managerDeptAttr_str,
											  managerName);
								
						Attribute ccnProfileStr = null;
						Attribute ccnProfileDN = null;
							ccnProfileStr = attrs.get("ciscoatUserProfileString");
							ccnProfileDN = attrs.get("ciscoatUserProfile");
					String profileStr = null;
								if( ccnProfileStr != null )
								{
										profileStr = (String)(ccnProfileStr.get() );
										ui.setUserProfile(removeEscDnAttr(profileStr));
								}
							else if( ccnProfileDN != null )
							{
									profileStr = (String)ccnProfileDN.get();
								ui.setUserProfile(removeEscDnAttr(profileStr));
							}

								if (null != encryptedPassword)
                            	{
                                	ui.setEncryptedUserPassword(encryptedPassword);
                            	}

						if( profileStr != null && 
								profileStr.length() > 0 )
						{
							// set the String
								ui.setUserProfile(removeEscDnAttr(profileStr));
	
							// find all Devices associated with this User
								try
								{
										getAssociatedDevicesBulk(profileStr, ui);
								}
								catch( Exception e )
								{
//don't do anything to keep on searching for remaining users
										continue;
								}
						}

							allUserInfo.addElement(ui);
							ui = null;
						}

					}
					catch (SizeLimitExceededException slee)
							{
								allUserInfo.insertElementAt
								(new DirUserInfo("true", "true", "true", "true","true","true","true","true"), unique++);
							}
					if( bFlag )
							{
								allUserInfo.insertElementAt
								(new DirUserInfo("true", "true", "true", "true","true","true","true","true"), 0);
								unique = 1;
							}
			if( unique == 0 )
					{
								allUserInfo.insertElementAt
								(new DirUserInfo("false", "false", "false", "false","false","false","false","false"), unique++);
					}

							entries.close();

				} 
				catch(Exception e)
				{
					trace.exceptionTrace (e);
					OperationError e1 = new  OperationError(-1101, 
		"Error: Cannot Connect to LDAP directory. Exceeded the max# of tries");
												
 					e1.fillInStackTrace();
					throw (e1);
				}

		trace.infoTraceExit("getAllUserInfoBulk ");

		if(allUserInfo == null)
		{
								allUserInfo = new Vector();
		}
		return allUserInfo;
	}//getAllUserInfoBulk


        public String getRestrictedCharsInUID()
        {
                return DirConfigInfo.userSearchAttrRestrictedChars;
        }


	/**
	 * Method to escape a filter so that the ldap search will match
	 * the literal value.   This method differs from escapeFilter
	 * in that the replacement chars will be other than \<char>,
	 * and '*' is left as it is, so the result can be used in a
	 * partial search string.
	 *
	 * @param input string to be escaped
	 * @return escaped filter
	 *
	 */
	public String escapeFilterPartial (String input)
	{
		String ret = " ";
		String temp;
		if (input != null && !input.equals(""))
		{
			temp = replaceString (new String (input), "\\", "\\5c");
			temp = replaceString (temp, "(", "\\28");
			ret = replaceString (temp, ")", "\\29");
		}
		return ret;
	
	}

	public int minimumForUnique( String String , String UIDName) throws Exception
	{
             String Name = UIDName+CCN_PROFILE_EXTENSION;
             String mapping = getMapping(String);

             String[]  allNameKeyMappings = getAllKeyMappings(Name);

             return minimumForUnique(mapping,allNameKeyMappings);
	}


	/*
    	Forces the configuration parameters to be read again.

	*/

	public void refreshDirConfig()
	{
		DirConfigInfo.configRead = false;
	}


/*
 * Implements directory-backed user operations over LDAP through JNDI: unescaping strings,
 * detaching assistants from managers and deleting their application profiles, resetting a PIN or
 * password after checking the current one, paged searches, and writing a manager's assistant list.
 * Two connections are shared per instance: ctx carries modifications and is re-established through
 * makeConnection after communication failures, while pagedCtx is created lazily for paged
 * searches and is only touched while holding pagedCtxLock. The removal methods must run their steps in
 * order: rewrite assistant lists through updateMAAssistant first, then remove the application
 * profile, and only then delete the profile subtree when its DN matches the expected branch.
 */
    /**
     * Drops a backslash that precedes a character held in vctJNDIspchars and keeps every other
     * character; null or blank input is returned unchanged. The loop looks one character ahead, so
     * the final character is appended afterwards, but only when it was not consumed as the target
     * of an escape. Example, with ',' in the set and input a\, (k=3): 'a' is copied, then the
     * backslash and comma yield ',' and i1 ends at 3, so nothing more is added and the result is
     * "a,". For "ab", i1 ends at 1, which equals k-1, so "b" is appended.
     */
    public String remEscJNDI(String value) {
        if (value == null || value.trim().equals("")) return value;
        String result = new String("");
        int k = value.length();
        int i1;
        for(i1 = 0; i1 < k - 1; i1++) {
            char c = value.charAt(i1);
            char c1 = value.charAt(i1 + 1);
            if(c == '\\' && vctJNDIspchars.contains(new Character(c1))) {
                result += c1;
                i1++;
            } else {
                result += c;
            }
        }

        // i1 equals k-1 only when the last character was not swallowed by an escape. A
        // one-character string skips the loop and is copied whole here.
        if(i1 == k - 1) {
            result += value.substring(k - 1);
        }
        return result;
    }

    /**
     * Works the same way as remEscJNDI, but the characters it unescapes come from vctLDAPspchars.
     */
    public String removeEscDnAttr(String value) {
        if (value == null || value.trim().equals("")) return value;
        String result = new String("");
        int k = value.length();
        int i1;
        for(i1 = 0; i1 < k - 1; i1++) {
            char c = value.charAt(i1);
            char c1 = value.charAt(i1 + 1);
            if(c == '\\' && vctLDAPspchars.contains(new Character(c1))) {
                result += c1;
                i1++;
            } else {
                result += c;
            }
        }

        if(i1 == k - 1) {
            result += value.substring(k - 1);
        }
        return result;
    }
    public void removeMAAssistant(UserHandle assistant, String applicationId)
        throws OperationError {

        trace.infoTraceEnter(new StringBuffer ("removeMAAssistant ")
            .append("AssistantId ")
            .append(assistant.getUserId())
            .append(" ApplicationID ")
            .append(applicationId)
            .toString());
        // The handle passed in is the assistant; its id and DN must both be non-null and not blank
        // before any directory change is made.
        String assistantId = assistant.getUserId();
        String assistantDN = assistant.getUserDN();
        if(assistantId == null ||  assistantDN == null)
            throw new OperationError(-5001, "Invalid UserHandle");
        if(assistantId.trim().length() == 0 ||  assistantDN.trim().length() == 0)
            throw new OperationError(-5001, "Malformed UserHandle");
        try {
            // Each manager of this assistant has its own assistant list rewritten without this
            // assistant. A list that ends up empty makes updateMAAssistant remove the attribute
            // entirely.
            Vector managers = getMAManager(assistant);
            Enumeration managerList = managers.elements();
            while(managerList.hasMoreElements()) {
                UserHandle manager = (UserHandle)managerList.nextElement();
                Vector assistants = getMAAssistant(manager);
                Enumeration assistantList = assistants.elements();
                // Removes only the first entry whose user id matches case-insensitively, then
                // stops. Stopping right after the removal also means the Vector is not enumerated
                // again after it has been changed.
                do {
                    if(!assistantList.hasMoreElements())
                        break;
                    UserHandle listed = (UserHandle)assistantList.nextElement();
                    if(listed.getUserId().equalsIgnoreCase(assistant.getUserId())) {
                        assistants.removeElement(listed);
                        break;
                    }
                } while(true);
                // The list is written back even when no entry matched, so the manager's stored
                // list is refreshed with its current contents.
                updateMAAssistant(manager, assistants);
            }

            String profileDN = removeMAApplicationProfile(assistant.getUserId(), applicationId);
            trace.infoTrace(new StringBuffer ("Application Profile getting deleted ")
                    .append(profileDN)
                    .toString());
            // The subtree delete runs only when the returned DN contains the configured base,
            // "ou=ccn" and "ou=ma", all compared in lower case. Any other DN leaves the directory
            // entries in place.
            if(null != profileDN && profileDN.length() > 2) {
                String lowerProfileDN = profileDN.toLowerCase();
                lowerProfileDN.trim();
                if(lowerProfileDN.indexOf(DirConfigInfo.ciscoBase.toLowerCase()) >= 0 && lowerProfileDN.indexOf("ou=ccn") >= 0 && lowerProfileDN.indexOf(new StringBuffer()
    .append("ou=")
    .append("MA".toLowerCase())
    .toString()) >= 0) {
                    trace.infoTrace("Calling Recursive Delete ....");
                    recursiveDel(escapeJNDI(profileDN));
                    trace.infoTrace("Recursive Delete sucessful....");
                }
            }
        } catch(Exception exception) {
            trace.infoTraceError("removeMAAssistant");
            exception.printStackTrace();
            trace.exceptionTrace(exception);
            throw new OperationError(-5110, "removeMAAssistant failed ");
        }
        trace.infoTraceExit("removeMAAssistant");
        return;
    }
    /**
     * Removes a manager's role for one application. An empty Vector is written first, which clears
     * the manager's whole assistant list, and then the manager's profile for the application is
     * removed.
     */
    public void removeMAManager(UserHandle handle, String appId)
        throws OperationError {

	System.out.println(new StringBuffer()
				.append("ciscoBase == ")
				.append(DirConfigInfo.ciscoBase).toString());
	System.out.println(new StringBuffer()
				.append("AppId == ou=")
				.append(appId).toString());
        trace.infoTraceEnter("removeMAManager");
        String userId = handle.getUserId();
        String userDN = handle.getUserDN();
        if(userId == null ||  userDN == null)
            throw new OperationError(-5001, "Invalid UserHandle");

        if(userId.trim().length() == 0 ||  userDN.trim().length() == 0)
            throw new OperationError(-5001, "Malformed UserHandle");

        // A null application id is rejected before anything is changed, because the id is
        // lowercased and used to match the profile DN.
        if(null == appId)
            throw new OperationError(-5101, "Failed to remove MA Manager");

        String applicationId = appId.toLowerCase();
        try {
            Vector noAssistants = new Vector();
            updateMAAssistant(handle, noAssistants);
            String profileDN = removeMAApplicationProfile(handle.getUserId(), applicationId);
            if(null != profileDN && profileDN.trim().length() > 2) {
                String lowerProfileDN = profileDN.toLowerCase().trim();
                // Example: appId "MyApp" becomes "myapp", so the profile DN must contain
                // "ou=myapp" as well as the base and "ou=ccn" before the recursive delete runs.
                if(lowerProfileDN.indexOf(DirConfigInfo.ciscoBase.toLowerCase()) >= 0 && lowerProfileDN.indexOf("ou=ccn") >= 0 && lowerProfileDN.indexOf(new StringBuffer()
    .append("ou=")
    .append(applicationId)
    .toString()) >= 0) {
                    trace.infoTrace("Calling Recursive Delete ....");
                    recursiveDel(escapeJNDI(profileDN));
                    trace.infoTrace("Recursive Delete successful....");
                }
            }
        } catch(Exception exception) {
            trace.infoTraceError("removeMAManager");
            exception.printStackTrace();
            trace.exceptionTrace(exception);
            throw new OperationError(5100, "removeMAManager ");
        }
        trace.infoTraceExit("removeMAManager");
    }
    /**
     * Vector element 0 holds the current PIN, which is checked as given. Element 1 holds the new
     * PIN, which is passed through config.decryptPassword and then stored under the "PIN" key.
     */
    public void resetPIN(String userName, Vector pins)
        throws Exception {
        trace.infoTraceEnter("resetPIN");
        // Exactly two elements are required. Any other size, or a null argument, throws
        // OperationError 300 before any authentication is attempted.
        if(userName == null || pins == null || pins.size() != 2) {
            trace.errorTrace("Operation not supported: parameters passed not proper.");
            throw new OperationError(300, "Operation Not Supported");
        }
        String currentPIN = (String)pins.elementAt(0);
        trace.infoTrace("Validating Existing PIN  ");
        if(!AuthenticateUserWithPin(userName, currentPIN)) {
            trace.errorTrace("Existing PIN not correct");
            throw new OperationError(1005, "Authentication Failed: Existing PIN not correct.");
        }
        String newPIN = (String)pins.elementAt(1);
        Hashtable changes = new Hashtable();
        changes.put("PIN", config.decryptPassword(newPIN));
        trace.infoTrace("Updating the pin ");
        // updateUser signals failure by returning -1, and that result is turned into
        // OperationError 2100. Because the PIN check comes first, a wrong current PIN never
        // reaches this update.
        if(updateUser(userName, null, changes) == -1) {
            trace.errorTrace("Updating the PIN failed");
            throw new OperationError(2100, "Updation of password failed.");
        }
        trace.infoTraceExit("resetPIN");
    }
    /**
     * Mirrors resetPIN for passwords. The current password (element 0) is authenticated as given,
     * and the new one (element 1) is decrypted and passed as updateUser's password argument with
     * no attribute table.
     */
    public void resetPassword(String userName, Vector passwords)
        throws Exception {
        if(userName == null || passwords == null || passwords.size() != 2) {
            trace.errorTrace("Operation not supported: parameters passed not proper.");
            throw new OperationError(300, "Operation Not Supported.");
        }
        String currentPassword = (String)passwords.elementAt(0);
        trace.infoTrace("Validating Existing Password  ");
        if(!AuthenticateUserWithPassword(userName, currentPassword)) {
            trace.errorTrace("Existing pwd not correct");
            throw new OperationError(1004, "Authentication Failed: Existing passsword not correct.");
        }
        String newPassword = config.decryptPassword((String)passwords.elementAt(1));
        trace.infoTrace("Updating the password ");
        if(updateUser(userName, newPassword, null) == -1) {
            trace.errorTrace("Updating the Password failed");
            throw new OperationError(2100, "Updation of password failed.");
        }
        trace.infoTraceExit("resetPassword");
    }
    /**
     * Runs a paged search on pagedCtx with 500 entries per page and stops once
     * DirConfigInfo.max_search_entries entries have been collected. One Boolean is appended to
     * result, true when the limit was reached, which tells the caller the results may be
     * truncated. The whole search holds pagedCtxLock, so the request controls and cookie of
     * one paged search cannot interleave with those of another.
     */
    public NamingEnumeration searchInternal(String ctxDN, String filter, SearchControls searchctrls, Vector result) throws Exception  {
            int count = 0;
            int pageSize = 500;
            byte[] cookie = null;
            synchronized(pagedCtxLock) {
            try {
            if(null == pagedCtx) {
                pagedCtx = new InitialLdapContext(env, null);
                pagedCtx.setRequestControls(new Control[] { new PagedResultsControl(pageSize)});
            }
               NamingEnumeration r = null;
               DirSearchObject results = new DirSearchObject();
               do {
               r = pagedCtx.search(ctxDN, filter, searchctrls);
               // count accumulates across pages. Example: with a limit of 1200, pages of 500 bring
               // count to 500 and then 1000, and the third page stops at 1200, so true is
               // reported.
               while(count < DirConfigInfo.max_search_entries && r != null && r.hasMore()) {
                   Object obj = r.next();
                   results.appendObject(obj);
                   count++;
               }
                   // The cookie from the server's response control is fed back into the next
                   // request. A null or empty cookie means the last page has been read.
                   cookie = parseControls(pagedCtx.getResponseControls());
                   pagedCtx.setRequestControls(new Control[] { new PagedResultsControl(pageSize, cookie,true) });
               } while(null != cookie && cookie.length != 0 && count < DirConfigInfo.max_search_entries);
               if(count >= DirConfigInfo.max_search_entries)
                       result.addElement(new Boolean(true));
               else
                  result.addElement(new Boolean(false));
               return results;
            } catch(Exception n) {
    System.out.println(new StringBuffer()
    .append("count ==")
    .append(count).toString());
                n.printStackTrace();
                throw n;
            }
            }
    }

    /**
     * Same paging loop as searchInternal but with no entry limit and no truncation flag, so every
     * page is read until the server returns no cookie. Exceptions propagate without being logged.
     */
    public NamingEnumeration searchInternalExact(String ctxDN, String filter, SearchControls searchctrls) throws Exception  {
            int pageSize = 500;
            byte[] cookie = null;
            synchronized(pagedCtxLock) {
            if(null == pagedCtx) {
                trace.infoTrace("ctx1 connection is null and new connection is getting allocated");
                pagedCtx = new InitialLdapContext(env, null);
                pagedCtx.setRequestControls(new Control[] { new PagedResultsControl(pageSize)});
            }
               NamingEnumeration r = null;
               DirSearchObject results = new DirSearchObject();
               do {
               r = pagedCtx.search(ctxDN, filter, searchctrls);
               while(r != null && r.hasMore()) {
                   Object obj = r.next();
                   results.appendObject(obj);
               }
                   cookie = parseControls(pagedCtx.getResponseControls());
                   pagedCtx.setRequestControls(new Control[] { new PagedResultsControl(pageSize, cookie,true) });
               } while(null != cookie && cookie.length != 0);
               return results;
            }
    }

    /**
     * Blocks the calling thread for the given number of milliseconds; an interrupt surfaces as
     * InterruptedException.
     */
    public void sleep(int time) throws InterruptedException {
            Thread.sleep(time);
    }

    /**
     * Replaces the ciscoCCNatAdminAssistant attribute on the manager's profile entry with the DNs
     * of the handles in assistants. An empty Vector removes the attribute instead. Validation failures
     * throw OperationError with codes from -5001 to -5006.
     */
    public void updateMAAssistant(UserHandle manager, Vector assistants)
        throws OperationError {

        trace.infoTraceEnter("updateMAAssistant");
        String profileDN = "";
        try {
            String userId = manager.getUserId();
            String userDN = manager.getUserDN();
            if(userId == null ||  userDN == null)
                throw new OperationError(-5001, "Invalid UserHandle");

            if(userId.trim().length() == 0 ||  userDN.trim().length() == 0)
                throw new OperationError(-5001, "Malformed UserHandle");

            if(assistants == null)
                throw new OperationError(-5003, "Null Vector not allowed for the Operation");
            // The entry that gets modified is the user profile DN looked up from the user id, not
            // the DN held in the handle. A null or empty lookup result stops the update.
            profileDN = getUserProfileDNFromUserId(manager.getUserId());
            if(profileDN == null)
                throw new OperationError(-5004, "updateMAAssistant failed");

            if(profileDN.length() == 0)
                throw new OperationError(-5005, "updateMAAssistant failed");
            trace.infoTraceEnter(new StringBuffer ("Number of Assistants to be added ")
                    .append(assistants.size())
                    .toString());
            ModificationItem mods[] = new ModificationItem[1];
            if(assistants.size() > 0) {
                Enumeration enumeration = assistants.elements();
                int seqNo = 0;
                int size = assistants.size();
                // The values are written in chunks of DirConfigInfo.chunkSize. Example: 7 handles
                // with a chunk size of 3 give noOfTimes 2 and rem 1, which is raised to 3 chunks
                // of sizes 3, 3 and 1.
                int noOfTimes = size / DirConfigInfo.chunkSize;
                int rem = size % DirConfigInfo.chunkSize;
                trace.infoTrace(new StringBuffer ("size = ")
        .append(size)
        .toString());
                if(rem > 0)
                    noOfTimes++;
                trace.infoTrace(new StringBuffer ("Number of Times = ")
                        .append(noOfTimes)
                        .append(" Chunk Size= ")
                        .append(DirConfigInfo.chunkSize)
                        .toString());
                trace.infoTrace("List of assistants to be added(start) ==>");
                int chunkIndex = 0;
                while(chunkIndex < noOfTimes) {
                    Attribute attribute = new BasicAttribute("ciscoCCNatAdminAssistant");
                    int chunkSize;
                    if(chunkIndex == noOfTimes - 1 && rem != 0)
                        chunkSize = rem;
                    else
                        chunkSize = DirConfigInfo.chunkSize;
                    int j = 0;
                    while(j < chunkSize) {
                        // seqNo runs across all chunks, so each handle is read exactly once. A
                        // null element aborts with -5006.
                        UserHandle assistant = (UserHandle)assistants.elementAt(seqNo++);
                        if(assistant == null)
                            throw new OperationError(-5006, "updateMAAssistant failed");
                        String value = assistant.getUserDN();
                        attribute.add(value);
                        trace.infoTrace(new StringBuffer(" ").append(value).append(" ").toString());
                        j++;
                    }
                    // The first chunk replaces the attribute with its DNs; each later chunk adds its
                    // DNs.
                    mods[0] = new ModificationItem(chunkIndex == 0 ? DirContext.REPLACE_ATTRIBUTE : DirContext.ADD_ATTRIBUTE, attribute);
                    boolean res = false;
                    int countcon = 0;
                    // Only CommunicationException is retried. The first failure reconnects at
                    // once, later failures call Sleep before reconnecting, and the failure at
                    // countcon == MAX_TRIES does not reconnect. With MAX_TRIES 3 that allows 4
                    // attempts before countcon exceeds the limit.
                    while(!res && countcon <= MAX_TRIES)
                        try {
                            ctx.modifyAttributes(escapeJNDI(profileDN), mods);
                            res = true;
                        } catch(CommunicationException commexp) {
                            if(countcon < MAX_TRIES) {
                                if(countcon > 0)
                                    Sleep();
                                makeConnection();
                            }
                            countcon++;
                        }
                    if(countcon > MAX_TRIES) {
                        trace.errorTrace("Could not connect to LDAP Server\n");
                        OperationError operationerror = new OperationError(-1101, "Error: Cannot Conenct to LDAP directory. Exceeded the max# of tries");
                        operationerror.fillInStackTrace();
                        throw operationerror;
                    }
                    chunkIndex++;
                }
                trace.infoTrace("List of assistants to be added (end)==>");
            } else {
                try {
                    BasicAttribute basicattribute = new BasicAttribute("ciscoCCNatAdminAssistant");
                    // Removing the attribute with no values removes every assistant value stored on
                    // the entry.
                    mods[0] = new ModificationItem(DirContext.REMOVE_ATTRIBUTE, basicattribute);
                    boolean res = false;
                    int countcon = 0;
                    while(!res && countcon <= MAX_TRIES)
                        try {
                            ctx.modifyAttributes(escapeJNDI(profileDN), mods);
                            res = true;
                        } catch(CommunicationException commexp) {
                            if(countcon < MAX_TRIES) {
                                if(countcon > 0)
                                    Sleep();
                                makeConnection();
                            }
                            countcon++;
                        }
                    if(countcon > MAX_TRIES) {
                        trace.errorTrace("Could not connect to LDAP Server\n");
                        OperationError operationerror1 = new OperationError(-1101, "Error: Cannot Conenct to LDAP directory. Exceeded the max# of tries");
                        operationerror1.fillInStackTrace();
                        throw operationerror1;
                    }
                } catch(NoSuchAttributeException nosuchattributeexception) {
                    return;
                }
            }
        } catch(OperationError operationerror) {
            trace.infoTraceError("updateMAAssistant");
            throw operationerror;
        } catch(NamingException namingexception) {
            trace.infoTraceError("updateMAAssistant");
            namingexception.printStackTrace();
            trace.exceptionTrace(namingexception);
            throw new OperationError(-5007, "updateMAAssistant failed");
        } catch(Exception exception) {
            trace.infoTraceError("updateMAAssistant");
            exception.printStackTrace();
            trace.exceptionTrace(exception);
            throw new OperationError(-5008, "updateMAAssistant failed");
        }
        trace.infoTraceExit("updateMAAssistant");
    }
    /**
     * Convenience overload that passes an empty Vector as the fourth argument. Callers here check
     * for a -1 return to detect failure.
     */
    public int updateUser(String userName, String password, Hashtable changes)
            throws Exception {
            return updateUser(userName, password, changes, new Vector());
    }


	/**
	 * The API to support user updates for the directory connection.
	 *
	 * The api looks for the user and sets the attributes specified by the caller.
	 * If the user exists, only the properties present in the changes hashtable are updated
	 * and the user profile is updated with the profile related changes.
	 * If the user does not exist, a user profile and a new user entry are created.
	 * 1. The password is in clear text.
	 * 2. The speed dials vector is handed to the user profile update.
	 */
	public int updateUser(String userName, String password, Hashtable changes,
			Vector speedDials) throws Exception
	{

		trace.infoTraceEnter("updateUserNew");
		String dn;
		StringBuffer filter = new StringBuffer();
		NamingEnumeration results = null;
		SearchControls ctls = null;
		Hashtable desiredChanges = new Hashtable();
		String allDevices = "";
		Vector controlDevices = null;
		Vector ownedDevices = null;
		Vector extensions = null;
		String aaPrompt = "";
		String associatedPC = "";
		String profileDN = "";
		String manager = "";
		String onLineCallAgent = "";
		String ctiEnabled = "";
		String authProxyRights = "";
		Vector deviceProfiles = null;
		String defaultDeviceProf = "";
		String pin = "";
		String userLocale = "";
		String callPark = "";
		String callingNumberModAllowed = "";
		String userProfile = "";
		Vector mods = new Vector();  //user attribute modifications
		Vector mods1 = new Vector();  //profile attribute modifications, applied after the others
		BasicAttribute bAttrUserPW = null;
		BasicAttribute bAttrFirstName = null;
		BasicAttribute bAttrUserFormattedName = null;
		BasicAttribute bAttrMiddleName = null;
		BasicAttribute bAttrLastName = null;
		BasicAttribute bAttrTelephone = null;
		BasicAttribute bAttrDepartment = null;
		BasicAttribute bAttrManager = null;
		String mail = null;

		int reason = 0;
		int deptChanged = 0;
		int managerChanged = 0;
		int telephoneChanged = 0;
		BasicAttribute accountControlAttr = null;	
		String userProfildDN = "";
		int changes2Process = 0;
		int addProfileData = 0;
		String guid = null;
		boolean isNewUserProfile = false;

		try {
			String escapedUserName = escapeDN(userName);
			
			// Set up the search controls
			ctls = new SearchControls();
			
			String [] retAttrs = new String[9];
			retAttrs[0] = "ciscoatUserProfileString";
			retAttrs[1] = "givenName";
			retAttrs[2] = "middleName";
			retAttrs[3] = "sn";
			retAttrs[4] = "telephoneNumber";
			retAttrs[5] = "Manager";
			retAttrs[6] = departmentAttrName;
			retAttrs[7] = "ciscoatUserProfile";
			retAttrs[8] = "ciscoatGUID";
			
			ctls.setReturningAttributes(retAttrs);

			filter = filter.append("(&")
				.append(SYSTEM_USER).append("(|(cn=")
				.append(escapeFilter(userName)).append(")")
				.append("(").append(uidAttrName).append("=")
				.append(escapeFilter(userName)).append("))").append(baseFilter).append(")");

			// Search for the correct object
			{
				ctls.setSearchScope(SearchControls.SUBTREE_SCOPE);
				int i = 0;
				boolean isConnected = false;
				while ((isConnected == false) && (i <= MAX_TRIES))
				{
					try
					{
						results = ctx.search(config.getUserBase(),
							filter.toString(), ctls);
						isConnected = true;
					}
					catch (CommunicationException ce)
					{
						if (i < MAX_TRIES)
						{
							if (i > 0)
							{
								Sleep();
							}
							makeConnection();
						}
						i++;
					}
				}
				if (i > MAX_TRIES)
				{
					trace.errorTrace("Could not connect to LDAP Server\n");
					OperationError noLDAPFound = new OperationError(-1101,
							"Error: Cannot Conenct to LDAP directory. Exceeded the max# of tries");
					noLDAPFound.fillInStackTrace();
					throw noLDAPFound;
				}
			}
			
			if (changes == null)
			{
				changes = new Hashtable();
				changes2Process = 1;
			}
			else if(changes.isEmpty() == true)
				changes2Process = 1;
			
			/* Collect the changes that belong to the user profile. */
			if (changes2Process == 0)
			{
				trace.infoTrace("Number of elements to be changed ="+changes.size());
				String keyStr =  "AllDevices";
				String keyStr1 = "ControlDevices";
				String keyStr2 = "OwnedDevices";
				String keyStr3 = "Extensions";
				String keyAA = "AAPrompt";
				String keyAC = "AssociatedPC";
				String keyManager = "Manager";
				String keyOnLineCallAgent = "IAQExtension";
				String keyCtiEnabled = "ctiEnabledFlag";
				String ListOfDeviceProfiles = "ListOfDeviceProfiles";
				String DefaultDeviceProfile = "DefaultDeviceProfile";
				String keyPin = "PIN";
				String keyUserLocale = "UserLocale";
				String keyCallPark = "CallPark";
				String keyCallingNumberModAllowed = "CallingNumberModAllowed";
			
				allDevices = (String)changes.get(keyStr);
				controlDevices = (Vector)changes.get(keyStr1);
				ownedDevices = (Vector)changes.get(keyStr2);
				extensions = (Vector)changes.get(keyStr3);
				aaPrompt = (String)changes.get(keyAA);
				associatedPC = (String)changes.get(keyAC);
				manager = (String)changes.get(keyManager);
				onLineCallAgent = (String)changes.get(keyOnLineCallAgent);
				ctiEnabled = (String)changes.get(keyCtiEnabled);
				trace.infoTrace("Manager ="+manager);
			
				authProxyRights = (String)changes.get("AuthenticationProxyRights");
			
				deviceProfiles = (Vector) changes.get(ListOfDeviceProfiles);
				defaultDeviceProf = (String)changes.get(DefaultDeviceProfile);
				pin = (String)changes.get(keyPin);
				userLocale = (String)changes.get(keyUserLocale);
			
				callPark = (String)changes.get(keyCallPark);

				callingNumberModAllowed = (String)changes.get(keyCallingNumberModAllowed);

				desiredChanges = new Hashtable();
				if(null != allDevices)
				{
					desiredChanges.put(keyStr, allDevices);
				}
			
				if(null != controlDevices)
				{
					desiredChanges.put(keyStr1, controlDevices);
				}	
				if(null != ownedDevices)
				{
					desiredChanges.put(keyStr2,ownedDevices);
				}
				if(null != extensions)
				{
					desiredChanges.put(keyStr3,extensions);
				}
				if(null != onLineCallAgent)
				{
					desiredChanges.put(keyOnLineCallAgent,onLineCallAgent);
				}
				if(null != aaPrompt)
				{
					desiredChanges.put(keyAA,aaPrompt);
				}
				if(null != associatedPC)
				{
					desiredChanges.put(keyAC,associatedPC);
				}
				if(null != ctiEnabled)
				{
					desiredChanges.put(keyCtiEnabled, ctiEnabled);
				}

				if(null != callPark)
				{
					desiredChanges.put(keyCallPark,callPark);
				}

				if(null != callingNumberModAllowed)
				{
					desiredChanges.put(keyCallingNumberModAllowed, callingNumberModAllowed);
				}
					
				if(null != authProxyRights){
					desiredChanges.put("AuthenticationProxyRights", authProxyRights);
				}
			
				if(null != deviceProfiles){
					trace.infoTrace(" List of are non NULL \n");
					desiredChanges.put("ListOfDeviceProfiles",deviceProfiles);
				}
				else{ 
					trace.infoTrace(" List of Device Profiles is NULL \n");
				}
				if(null != defaultDeviceProf){
					desiredChanges.put("DefaultDeviceProfile",defaultDeviceProf);
				}
				if(null != pin){
					desiredChanges.put("PIN",pin);
				}
				if(null != userLocale){
					desiredChanges.put("UserLocale",userLocale);
				}
			}
			
			if(desiredChanges != null && desiredChanges.isEmpty() != true)
				addProfileData = 1;
			
			if (null != results && results.hasMore())
			{
				SearchResult sr = (SearchResult) results.nextElement();
				Attributes attrs = sr.getAttributes();
				Attribute ciscoatGUIDattr = attrs.get("ciscoatGUID");
				if(null !=  ciscoatGUIDattr)
				{
					guid = (String)ciscoatGUIDattr.get();
				}
				else
					guid = null;
				
				if(null == guid || (null != guid && guid.length() == 0))
				{		
					guid = getGUID();
					isNewUserProfile = true;
				}				

				boolean noProfilesSet = false;
				Attribute ciscoatUserProfileStringAttr = attrs.get("ciscoatUserProfileString");
				Attribute ciscoatUserProfileDNAttr = attrs.get("ciscoatUserProfile");
				if(null == ciscoatUserProfileStringAttr && null == ciscoatUserProfileDNAttr)
				{
					noProfilesSet = true;
				}
				
				if(addProfileData == 1)
				{
					String value = "";
					if(null != ciscoatUserProfileStringAttr && null != ciscoatUserProfileDNAttr)
					{
						value = (String)ciscoatUserProfileStringAttr.get();
						int equalsPos = value.indexOf('=');
						int basePos = value.toLowerCase().indexOf(DirConfigInfo.profileBase.substring(0, DirConfigInfo.profileBase.indexOf(",")).toLowerCase());
						profileDN = value.substring(0, equalsPos+1);
						profileDN += escapeJNDI(value.substring(equalsPos+1, basePos));
						profileDN += value.substring(basePos);
						String temp = value.substring(0,equalsPos+1) + value.substring(equalsPos+1, basePos) + value.substring(basePos);
						String profileTemp = temp.substring(equalsPos+1, basePos).trim();
						String profileNameMod = removeEscDnAttr(profileTemp.substring(0,profileTemp.length()-1));
						userProfile = profileNameMod;
						trace.infoTrace("Profile Attribute Old & New exist ");
					}
					else if(null != ciscoatUserProfileStringAttr && null == ciscoatUserProfileDNAttr)
					{
						value = (String)ciscoatUserProfileStringAttr.get();
						int equalsPos = value.indexOf('=');
						int basePos = value.toLowerCase().indexOf(DirConfigInfo.profileBase.substring(0, DirConfigInfo.profileBase.indexOf(",")).toLowerCase());
						profileDN = value.substring(0, equalsPos+1);
						profileDN += escapeJNDI(value.substring(equalsPos+1, basePos));
						profileDN += value.substring(basePos);
						String temp = value.substring(0,equalsPos+1) + value.substring(equalsPos+1, basePos) + value.substring(basePos);
						String profileTemp = temp.substring(equalsPos+1, basePos).trim();
						String profileNameMod = removeEscDnAttr(profileTemp.substring(0,profileTemp.length()-1));
						userProfile = profileNameMod; 
						trace.infoTrace("Profile Attribute New exist ");
						BasicAttribute userProfileAttribute = new BasicAttribute("ciscoatUserProfile",temp);
						mods1.addElement(new ModificationItem(DirContext.ADD_ATTRIBUTE, userProfileAttribute));	
					}
					else if(null == ciscoatUserProfileStringAttr && null != ciscoatUserProfileDNAttr)
					{
						value = (String)ciscoatUserProfileDNAttr.get();
						int equalsPos = value.indexOf('=');
						int basePos = value.toLowerCase().indexOf(DirConfigInfo.profileBase.substring(0, DirConfigInfo.profileBase.indexOf(",")).toLowerCase());
						profileDN = value.substring(0, equalsPos+1);
						profileDN += escapeJNDI(value.substring(equalsPos+1, basePos));
						profileDN += value.substring(basePos);
						String temp = value.substring(0,equalsPos+1) + value.substring(equalsPos+1, basePos) + value.substring(basePos);
						String profileTemp = temp.substring(equalsPos+1, basePos).trim();
						String profileNameMod = removeEscDnAttr(profileTemp.substring(0,profileTemp.length()-1));
						userProfile = profileNameMod;
						BasicAttribute userProfileStringAttribute = new BasicAttribute("ciscoatUserProfileString",temp);
						mods.addElement(new ModificationItem(DirContext.ADD_ATTRIBUTE, userProfileStringAttribute));
						trace.infoTrace("Profile Attribute Old exist ");
					}
					else if(null == ciscoatUserProfileStringAttr && null == ciscoatUserProfileDNAttr)
					{
						userProfile = getUserProfile(userName,guid);
						profileDN = "cn=" + escapeDN(userProfile) +", " + DirConfigInfo.profileBase;
						String tempDN = "cn=" + escapeDNAttr(userProfile) +", " + DirConfigInfo.profileBase;
						tempDN = CommonUtil.reFormatDN(tempDN, ctx);
						trace.infoTrace("Profile Attribute Old & New doesnot exist ");
						BasicAttribute userProfileStringAttribute = new BasicAttribute("ciscoatUserProfileString",tempDN);
						mods.addElement(new ModificationItem(DirContext.ADD_ATTRIBUTE, userProfileStringAttribute));

						BasicAttribute userProfileAttribute = new BasicAttribute("ciscoatUserProfile",tempDN);
						mods1.addElement(new ModificationItem(DirContext.ADD_ATTRIBUTE, userProfileAttribute));
						if(true == DirConfigInfo.dirType.equalsIgnoreCase("Netscape"))
						{
							String objectClassStr = "ciscoocUser";
							BasicAttribute objectClassAttribute = new BasicAttribute("objectclass",objectClassStr);
							mods.addElement(new ModificationItem(DirContext.ADD_ATTRIBUTE, objectClassAttribute));
						}
					}
				}
				
				
				if(addProfileData == 1)
				{
					if(null == guid)
					{
						trace.infoTrace(" Guid is Null \n");
					}
					desiredChanges.put("Owner", userName);
					updateUserProfile(ctx, userName, userProfile, desiredChanges, profileDN, speedDials, guid);
				}

				if(DirConfigInfo.dirAccessFlag == true)
				{
				

				if(changes2Process == 0)
				{
					//Apply firstname/middlename/lastname/telephone/manager/department
					String changeStr = null;

					// Set the attribute for the first name
					changeStr = (String)changes.get("FirstName");
					String middleName = (String) changes.get("MiddleName");
					trace.infoTrace(" Middle Name ="+middleName);
				
					String lastName = (String)changes.get("LastName");
					String telephoneNumber = (String)changes.get("TelephoneNumber");
					trace.infoTrace(" telephoneNumber =\""+telephoneNumber+"\"");
					if(null != telephoneNumber)
					{
						telephoneChanged = 1;
					}

					String departmentNumber = (String)changes.get("DepartmentNumber");
					trace.infoTrace(" departmentNumber =\""+departmentNumber+"\"");
					if(null != departmentNumber)
					{
						trace.infoTrace(" Department Number ="+departmentNumber);
						deptChanged = 1;
					}

					String managerId = (String)changes.get("Manager");
					trace.infoTrace(" Manager =\""+managerId+"\"");
				
					if(null != managerId)
					{
						trace.infoTrace(" Manager Available ="+managerId);
						managerChanged = 1;
					}

					
					if(null != changeStr)
					{
						Attribute attribute = attrs.get("givenName");
						if ((changeStr.length() > 0) )
						{
							BasicAttribute basicatt = new BasicAttribute("givenName", changeStr);
							mods.addElement(new ModificationItem(DirContext.REPLACE_ATTRIBUTE, basicatt));
						}
						else if((attribute != null) && (changeStr.length() == 0))
						{
							BasicAttribute basicatt = new BasicAttribute("givenName");
							mods.addElement(new ModificationItem(DirContext.REMOVE_ATTRIBUTE, basicatt));
						}
					}

					if(DirConfigInfo.dirType.equalsIgnoreCase("ADS") && middleName != null)
					{
						trace.infoTrace("Active Directory Middle name Found ="+middleName);
						Attribute attribute = attrs.get("middleName");
						if ((null != attribute) && (middleName.length() > 0) )
						{
							BasicAttribute basicatt = new BasicAttribute("middleName", middleName);
							mods.addElement(new ModificationItem(DirContext.REPLACE_ATTRIBUTE, basicatt));
						}
						else if((null != attribute) && (middleName.length() == 0))
						{
							BasicAttribute basicatt = new BasicAttribute("middleName");
							mods.addElement(new ModificationItem(DirContext.REMOVE_ATTRIBUTE, basicatt));
						}
						else if((null == attribute) && (middleName.length() > 0))
						{
							BasicAttribute basicatt = new BasicAttribute("middleName", middleName);
							mods.addElement(new ModificationItem(DirContext.ADD_ATTRIBUTE, basicatt));
						}
					}


					if (lastName != null) //update the last name of the user.
					{
						trace.infoTrace("Last Name Found ="+lastName);
						Attribute attribute = attrs.get("sn");
						if (lastName.length() > 0)
						{
							BasicAttribute basicatt = new BasicAttribute("sn", lastName);
							mods.addElement(new ModificationItem(DirContext.REPLACE_ATTRIBUTE, basicatt));
						}
						else if(((attribute != null) && (lastName.length() == 0)))
						{
							BasicAttribute basicatt = new BasicAttribute("sn");
							mods.addElement(new ModificationItem(DirContext.REMOVE_ATTRIBUTE, basicatt));
						}
					}
					if(telephoneChanged == 1)
					{
						Attribute attribute = attrs.get("telephoneNumber");
						if (null != telephoneNumber)
						{
							if ((null != attribute) && (telephoneNumber.length() > 0))
							{
								trace.infoTrace("Telephone Number(Replace) ="+telephoneNumber);
								BasicAttribute basicatt = new BasicAttribute("telephoneNumber", telephoneNumber);
								mods.addElement(new ModificationItem(DirContext.REPLACE_ATTRIBUTE, basicatt));
							}
							else if((null != attribute) && (telephoneNumber.length() == 0))
							{
								trace.infoTrace("Telephone Number(Remove) ");
								BasicAttribute basicatt = new BasicAttribute("telephoneNumber");
								mods.addElement(new ModificationItem(DirContext.REMOVE_ATTRIBUTE, basicatt));
							}
							else if((null == attribute) && (telephoneNumber.length() > 0))
							{
							
								trace.infoTrace("Telephone Number(ADD) ="+telephoneNumber);
								BasicAttribute basicatt = new BasicAttribute("telephoneNumber", telephoneNumber);
								mods.addElement(new ModificationItem(DirContext.ADD_ATTRIBUTE, basicatt));
							}
						}
					}
					if ((managerChanged == 1) && (null != managerId))
					{
						trace.infoTrace("Manger = "+managerId);
						String managerDN = "";
						if(managerId.trim().length() != 0)
						{
						Vector managerV = getUserInfo(managerId,true ,true);
						Enumeration enum1 = managerV.elements();
						if(enum1.hasMoreElements()) {
							DirUserInfo di = (DirUserInfo)enum1.nextElement();
							managerDN = di.getLDAPEscapedDN();
						}
						else{
							managerDN ="";
							trace.infoTrace("Manager Dn not found ..\n");
						}		
						trace.infoTrace("MangerDN =  "+managerDN);
						}
						if (managerDN.equalsIgnoreCase(""))
						{
							trace.infoTrace("Manager (REMOVE) ");
							BasicAttribute basicatt = new BasicAttribute("Manager");
							if (null != attrs.get("Manager"))
								mods.addElement(new ModificationItem(DirContext.REMOVE_ATTRIBUTE, basicatt));
						}
						else
						{
							Attribute attribute = attrs.get("Manager");
							if (null != attribute)
							{
								trace.infoTrace("Manager (REPLACE) "+managerDN);
								BasicAttribute basicatt = new BasicAttribute("Manager", managerDN);
								mods.addElement(new ModificationItem(DirContext.REPLACE_ATTRIBUTE, basicatt));
							}
							else if((managerId.length() > 0))
							{
								trace.infoTrace("Manager (ADD) "+managerDN);
								BasicAttribute basicatt = new BasicAttribute("Manager", managerDN);
								mods.addElement(new ModificationItem(DirContext.ADD_ATTRIBUTE, basicatt));
							}
						}
					}
					if (deptChanged == 1)
					{
						Attribute attribute = attrs.get(departmentAttrName);

						if ((null != attribute) && (null != departmentNumber) && (departmentNumber.length() > 0))
						{
							trace.infoTrace("departmentNumber (REPLACE) "+departmentAttrName+" "+departmentNumber);
							BasicAttribute basicatt = new BasicAttribute(departmentAttrName, departmentNumber);
							mods.addElement(new ModificationItem(DirContext.REPLACE_ATTRIBUTE, basicatt));
						}
						else if((null != attribute) && ((null == departmentNumber) || (departmentNumber.length() == 0)))
						{
							trace.infoTrace("departmentNumber (REMOVE) "+departmentAttrName+" "+departmentNumber);
							BasicAttribute basicatt = new BasicAttribute(departmentAttrName);
							mods.addElement(new ModificationItem(DirContext.REMOVE_ATTRIBUTE, basicatt));
						}
						else if((null == attribute) && (null != departmentNumber) && (departmentNumber.length() > 0))
						{
							trace.infoTrace("departmentNumber (ADD) "+departmentAttrName+" "+departmentNumber);
							BasicAttribute basicatt = new BasicAttribute(departmentAttrName, departmentNumber);
							mods.addElement(new ModificationItem(DirContext.ADD_ATTRIBUTE, basicatt));
						}
					}
				} //changes2Process == 0

					if(true != activeDirectory && (null != password) && (false == password.trim().equals("")))
					{
						trace.infoTrace("Password (Replace) ");
						byte[] pw = password.getBytes("UTF8");
						BasicAttribute basicatt = new BasicAttribute("userPassword", pw);
						mods.addElement(new ModificationItem(DirContext.REPLACE_ATTRIBUTE, basicatt));
					}
				} //dirAccessFlag
				
				if((null != guid) && isNewUserProfile && noProfilesSet)
				{
					if(guid.length() > 0)
					{
						trace.infoTrace("GUID is added");
						BasicAttribute basicatt = new BasicAttribute("ciscoatGUID", guid);
						mods.addElement(new ModificationItem(DirContext.ADD_ATTRIBUTE, basicatt));
					}
				}
				else
				{
					trace.infoTrace("GUID Not added");
				}	

				int i = 0;
				ModificationItem[] modItems = new ModificationItem[mods.size()];
				Enumeration modsEnum = mods.elements();
				while((null != modsEnum) && (modsEnum.hasMoreElements()))
				{
					modItems[i++]=(ModificationItem)modsEnum.nextElement();
				}
				i = 0;
				ModificationItem[] modItems1 = new ModificationItem[mods1.size()];
				Enumeration modsEnum1 = mods1.elements();
				while((null != modsEnum1) && (modsEnum1.hasMoreElements()))
				{
					modItems1[i++]=(ModificationItem)modsEnum1.nextElement();
				}
				
				// Perform the requested modifications on the named object
				if (sr.isRelative()) {
					String dnRel = sr.getName();
					dn = escapeJNDI(processName(dnRel)) + ", " + config.getUserBase();
					trace.infoTrace("DN (relative) "+dn);
				}
				else
				{
					String dnAbs = sr.getName();
					//set the user dn
					dnAbs = processName(dnAbs);
					
					trace.infoTrace("DN (absolute) "+dnAbs);
					
					dn = URLDecoder.decode(dnAbs);
					dn = convertToBindDN(dn);
					if (null == dn || dn.length() == 0)
					{
						throw new OperationError(-2010,
								"Failed to parse dn \n");
					}
					trace.infoTrace("DN (Bind) "+dn);
				}

				{
					int k = 0;
					boolean isConnected = false;
					while ((isConnected == false) && (k <= MAX_TRIES))
					{
						try
						{
							ctx.modifyAttributes(dn,modItems);
							isConnected = true;
						}
						catch (CommunicationException ce)
						{
							if (k < MAX_TRIES)
							{
								if (k > 0)
								{
									Sleep();
								}
								makeConnection();
							}
							k++;
						}
					}
					if (k > MAX_TRIES)
					{
						trace.errorTrace("Could not connect to LDAP Server\n");
						OperationError noLDAPFound = new OperationError(-1101,
								"Error: Cannot Conenct to LDAP directory. Exceeded the max# of tries");
						noLDAPFound.fillInStackTrace();
						throw noLDAPFound;
					}
				}

				// a failure on the profile attributes is only traced
				try
				{
					int k = 0;
					boolean isConnected = false;
					while ((isConnected == false) && (k <= MAX_TRIES))
					{
						try
						{
							ctx.modifyAttributes(dn,modItems1);
							isConnected = true;
						}
						catch (CommunicationException ce)
						{
							if (k < MAX_TRIES)
							{
								if (k > 0)
								{
									Sleep();
								}
								makeConnection();
							}
							k++;
						}
					}
					if (k > MAX_TRIES)
					{
						trace.errorTrace("Could not connect to LDAP Server\n");
						OperationError noLDAPFound = new OperationError(-1101,
								"Error: Cannot Conenct to LDAP directory. Exceeded the max# of tries");
						noLDAPFound.fillInStackTrace();
						throw noLDAPFound;
					}
				}
				catch(Exception e)
				{
					trace.exceptionTrace(e);
					trace.infoTraceError("updateUser");
				}
				results.close();
			}
			else
			{
				if(DirConfigInfo.dirAccessFlag == false)
				{
					OperationError notAdded = new OperationError(-2000,
					"Error: DirAccess Flag is Not TRUE.");
					notAdded.fillInStackTrace();
					throw notAdded;
				}
				else 
				{
					//Create a new User 
					trace.infoTrace("Adding a new User ");
					/*** Construct the Basic Attributes for the users. */
					Attribute objectclass = new BasicAttribute("objectclass");
					objectclass.add("top");

					objectclass.add(DirConfigInfo.userObjectClass);

					String FirstName = (String) changes.get("FirstName");
					String MiddleName = (String) changes.get("MiddleName");
					String LastName = (String) changes.get("LastName");
					String DepartmentNumber = (String) changes.get("DepartmentNumber");
					String TelephoneNumber = (String) changes.get("TelephoneNumber");
					String cn = userName;
					String Manager = (String) changes.get("Manager");
					guid = getGUID();
					String userProfildValue = getUserProfile(userName,guid);
					trace.infoTrace("USERPROFILE "+userProfildValue);
					userProfildDN = "cn=" + escapeDN(userProfildValue) +", " + DirConfigInfo.profileBase;
					String tempDN = "cn=" + escapeDNAttr(userProfildValue) +", " + DirConfigInfo.profileBase;
					desiredChanges.put("Owner",userName);
					int createProfileRC = updateUserProfile(ctx, userName, userProfildValue,desiredChanges,userProfildDN,speedDials,guid);
					Hashtable existingAttr = new Hashtable();
					if(0 == createProfileRC)	//created user profile successfully
					{
						cn = new String(userName);
						BasicAttribute cnAttr =  new BasicAttribute("cn",cn);
						
						existingAttr.put("cn".toLowerCase(), "");
					
						mail = userName;
						BasicAttribute mailAttr =  new BasicAttribute("mail",mail);
						existingAttr.put("mail".toLowerCase(), "");

						if ( (null != password) && (password.length() > 0) )
						{
							// create the password attribute
							byte[] pw = password.getBytes("UTF8");
							bAttrUserPW = new BasicAttribute("userPassword", pw);
						}
						existingAttr.put("userPassword".toLowerCase(), "");
						if((null != FirstName) && (FirstName.length() > 0) )
						{
							bAttrFirstName = new  BasicAttribute("givenName", FirstName);
						}
						existingAttr.put("givenName".toLowerCase(), "");
						if((null != MiddleName) && (MiddleName.length() > 0) )
						{
							bAttrMiddleName = new  BasicAttribute("middleName", MiddleName);
						}
						existingAttr.put("middleName".toLowerCase(), "");
						if((null != LastName) && (LastName.length() > 0) )
						{
						
							bAttrLastName = new  BasicAttribute("sn", LastName);
						}
						if((null != TelephoneNumber) && (TelephoneNumber.length() > 0))
						{
							bAttrTelephone = new BasicAttribute("telephoneNumber", TelephoneNumber);
						}
						existingAttr.put("telephoneNumber".toLowerCase(), "");

						if((null != DepartmentNumber) && (DepartmentNumber.length() > 0))
						{
							bAttrDepartment = new  BasicAttribute(departmentAttrName, DepartmentNumber);
						}
						
						existingAttr.put(departmentAttrName.toLowerCase(), "");

						if((null != Manager) && (Manager.length() > 0))
						{
							String managerId = getDNForUserId(Manager);
							if((null != managerId) && !managerId.equals(""))
							{
								bAttrManager = new  BasicAttribute("Manager", managerId);
							}
						}

						tempDN = CommonUtil.reFormatDN(tempDN, ctx);
						BasicAttribute changeAttribute = new BasicAttribute("ciscoatUserProfileString",tempDN);

						existingAttr.put("Manager".toLowerCase(), "");
						existingAttr.put("ciscoatUserProfileString".toLowerCase(), "");
						
						if(false == DirConfigInfo.dirType.equalsIgnoreCase("ADS"))
						{
							if(true == DirConfigInfo.dirType.equalsIgnoreCase("Default"))
							{
								objectclass.add("person");
								objectclass.add("organizationalPerson");
							}
							objectclass.add("ciscoocUser");
							if(true == DirConfigInfo.dirType.equalsIgnoreCase("Default"))
							{
								objectclass.add("dcdPerson");
							}
						}
						
						if(true == activeDirectory)
						{
							accountControlAttr = new BasicAttribute("userAccountControl","514");
						}	
					
						Attributes entryAttrs = new BasicAttributes();						
						entryAttrs.put(objectclass);
						entryAttrs.put(cnAttr);
						entryAttrs.put(mailAttr);
						if(false == activeDirectory)
						{
							if(null != bAttrUserPW)
								entryAttrs.put(bAttrUserPW);
						}else
						{
							entryAttrs.put(accountControlAttr);
						}	
						if(null != bAttrFirstName)
							entryAttrs.put(bAttrFirstName);

						if((DirConfigInfo.dirType.equalsIgnoreCase("ADS")) && (null != bAttrMiddleName))
							entryAttrs.put(bAttrMiddleName);

						if(null != bAttrLastName)
							entryAttrs.put(bAttrLastName);

						if(null != bAttrTelephone)
							entryAttrs.put(bAttrTelephone);

						if(null != bAttrDepartment)
							entryAttrs.put(bAttrDepartment);

						if(null != bAttrManager)
							entryAttrs.put(bAttrManager);

						entryAttrs.put(changeAttribute);

						if(DirConfigInfo.dirType.equalsIgnoreCase("ADS"))
						{
							bAttrUserFormattedName = new BasicAttribute("sAMAccountName", userName);
							entryAttrs.put(bAttrUserFormattedName);
							existingAttr.put("sAMAccountName".toLowerCase(), "");
						}

						if(existingAttr.containsKey(uidAttrName.toLowerCase()) == false)
						{
							entryAttrs.put(new BasicAttribute(uidAttrName, userName));
						}
						
						if( (null != guid) && (guid.length() > 0) )
						{
													
							// create the guid attribute
							BasicAttribute guidAttribute = new BasicAttribute("ciscoatGUID",guid);
							trace.infoTrace("GUID (new GUID getting added to user record) "+guid);
							entryAttrs.put(guidAttribute);
						}
						// Determine the dn of the new subcontext to create
						String newUserDN = "cn=" + escapedUserName + "," + DirConfigInfo.userCreationBase;
					
						trace.infoTrace("User is being create at DN ="+newUserDN);

						{
							
							int m = 0;
							boolean isConnected = false;
							while ((isConnected == false) && (m <= MAX_TRIES))
							{
								try
								{
									ctx.createSubcontext(newUserDN, entryAttrs);
									isConnected = true;
								}
								catch (CommunicationException ce)
								{
									if (m < MAX_TRIES)
									{
										if (m > 0)
										{
											Sleep();
										}
										makeConnection();
									}
									m++;
								}
							}
							if (m > MAX_TRIES)
							{
								trace.errorTrace("Could not connect to LDAP Server\n");
								OperationError noLDAPFound = new OperationError(-1101,
										"Error: Cannot Conenct to LDAP directory. Exceeded the max# of tries");
								noLDAPFound.fillInStackTrace();
								throw noLDAPFound;
							}
						}

						userProfildDN = "cn=" + escapeDNAttr(userProfildValue) +", " + DirConfigInfo.profileBase;

						BasicAttribute profileAttribute = new BasicAttribute("ciscoatUserProfile",userProfildDN);
						ModificationItem[] profileMods = new ModificationItem[1];
						profileMods[0] = new ModificationItem(DirContext.ADD_ATTRIBUTE, profileAttribute);
							
						try{
							
							int o = 0;
							boolean isConnected = false;
							while ((isConnected == false) && (o <= MAX_TRIES))
							{
								try
								{
									ctx.modifyAttributes(newUserDN,profileMods);
									isConnected = true;
								}
								catch (CommunicationException ce)
								{
									if (o < MAX_TRIES)
									{
										if (o > 0)
										{
											Sleep();
										}
										makeConnection();
									}
									o++;
								}
							}
							if (o > MAX_TRIES)
							{
								trace.errorTrace("Could not connect to LDAP Server\n");
								OperationError noLDAPFound = new OperationError(-1101,
										"Error: Cannot Conenct to LDAP directory. Exceeded the max# of tries");
								noLDAPFound.fillInStackTrace();
								throw noLDAPFound;
							}
						}
						catch(Exception e){
							trace.exceptionTrace(e);
							trace.infoTraceError("updateUser");
						}

						trace.infoTrace("Added a new User "+newUserDN+".");
					}
					else
					{
						reason = -1;		
						trace.infoTrace("Error code received from updateUserProfile rc="+createProfileRC);
					}
				}
			}
		} catch (Exception e) {
			String str = "Could\tnot\tupdate/add user\t<" + userName + ">.";
			System.err.println(str);
			reason = -1;
			e.printStackTrace();
			trace.errorTrace("DN= "+ DirConfigInfo.dn + " URL= "+ DirConfigInfo.ldapURL);
			trace.exceptionTrace(e);
			trace.infoTraceError("updateUser");
			OperationError errObj = new OperationError(-2100,
					"Error: Cannot update the user " + userName + " - " + e.getMessage());
			errObj.fillInStackTrace();
			throw errObj;
		}

		trace.infoTraceExit("updateUser");
		return reason;
	}

	public int updateUserBulk(String userName, Hashtable changes) throws Exception
	{
		return updateUserBulk(userName, changes, new Vector());
	}


/*
 * Creates or updates one user's LDAP entry through JNDI and keeps the user's separate profile
 * record in step with it. updateUserBulk first searches under the configured user base for an
 * entry whose cn or configured uid attribute equals the user id. It then splits the caller's hash
 * table into profile values, which go to updateUserProfileBulk, and directory attributes, which
 * become ModificationItem lists. A found entry is modified in place; otherwise a new entry is
 * built and created, but only after its profile was written with a zero return code. Every
 * directory call runs inside the same retry loop, which re-establishes the shared ctx through
 * makeConnection when a CommunicationException occurs.
 */
    // Updates the directory entry of a user, or adds the entry when the user is not found,
    // and updates the user's profile.
    public int updateUserBulk(String user, Hashtable userInfoList, Vector deviceProfileList) throws Exception {
        /* ++++++++++++++++++++++++++++++++++++ */
        /* Local Variables                      */
        /* ++++++++++++++++++++++++++++++++++++ */

        trace.infoTraceEnter("updateUserBulk");
        // Returns 0 when the entry was modified or created, and -1 when updateUserProfileBulk gave
        // a non-zero code. Any Exception raised inside the try block ends
        // in an OperationError with code -2100.
        String aWholeFilter = "";
        // Result of the user search; only its first element is used, so when several entries match
        // the filter the others are ignored.
        NamingEnumeration<SearchResult> enumUsers = null;
        SearchControls cntrl;
        String password = "";
        // Attributes of the found entry. The update path compares each new value against them to
        // choose between ADD, REPLACE and REMOVE.
        Attributes attrs = null; //container for all the attributes
        DirUserInfo userInfo = null; //userInfo class object
        String profileName = "";
        String allDevices = "";
        Vector controlDevices = null;
        Vector ownedDevices = null;
        Vector extensions = null;
        String aaPrompt = "";
        String associatedPC = "";
        String CtiEnabled = "";
        String callingNumberModAllowed = "";

        java.util.Vector authRightsSet = null;
        String aaAuthenticationRights;
        // Changes to the user entry; this list is applied first, and if its modify call runs out
        // of retries the whole update fails.
        java.util.Vector modifyItems = new Vector();
        // Changes that add the profile attribute; they are applied in a second modify whose
        // failures are only traced, so the call can still succeed without them.
        java.util.Vector modifyProfileItems = new Vector();
        ModificationItem profileModifyList[] = null;
        BasicAttribute telephoneType = null;
        BasicAttribute departmentType = null;
        BasicAttribute givenNameType = null;
        BasicAttribute middleNameType = null;
        BasicAttribute mgrType = null;
        BasicAttribute snType = null;
        BasicAttribute userProfileString = null;
        BasicAttribute userProfile = null;
        BasicAttribute objClass = null;
        BasicAttribute mailType = null;
        BasicAttribute userPasswordType = null;
        BasicAttribute userAccountControlType = null;

        String iaqExtension = "";
        String mgr = "";

        String locale = "";

        // hintflag, employeeflag and mgrflag become 1 only when the caller supplied the telephone,
        // department or manager key, so a missing key leaves that attribute untouched.
        int hintflag = 0;
        int rc = 0;
        int employeeflag = 0;
        int mgrflag = 0;
        String profile = "";
        Hashtable profUpdateHashList = new Hashtable();
        // Set when at least one profile-related key was supplied; only then does the update path
        // touch the profile attributes or call updateUserProfileBulk.
        boolean userprofileflag = false;
        // Byte form of an encrypted password. It is only filled when the caller sent one, and then
        // it is preferred over the plain password.
        byte encryptedPassword[] = null;
        String encrypt_userPassword = "";
        String callPark = "";
        int i = 0;
        // guid is the id written to the profile and the entry; findguid is what the entry already
        // holds, and newguid marks that a fresh id has to be added to the entry.
        String guid = "";
        String findguid = null;
        boolean newguid = false;

        // Attempt counter reused by every retry loop. It is reset to 0 before each loop because a
        // leftover value would cut short the next operation's attempts.
        int retry = 0; //flag for ldap retry

        try {

            // DN-escaped form of the user id. Only the new-user path uses it, as the cn value of
            // the new DN and as input to getUserProfile.
            String newUserId = escapeDN(user);
            cntrl = new SearchControls();

            // The array holds exactly the ten names assigned below; adding another returned
            // attribute means enlarging it, or the next m++ throws ArrayIndexOutOfBoundsException.
            String entryAttrs[] = new String[10];
            int m = 0;

            entryAttrs[m++] = "ciscoatUserProfileString";
            entryAttrs[m++] = "givenName";
            entryAttrs[m++] = "middleName";
            entryAttrs[m++] = "sn";
            entryAttrs[m++] = "telephoneNumber";
            entryAttrs[m++] = "Manager";
            // The department attribute name comes from configuration, so the existing value is
            // fetched under whatever name the directory uses.
            entryAttrs[m++] = departmentAttrName;
            entryAttrs[m++] = "ciscoatUserProfile";
            entryAttrs[m++] = "userPassword";
            // Fetched so that a GUID already stored on the entry is reused rather than replaced by
            // a new one.
            entryAttrs[m++] = "ciscoatGUID";

            //only fetch the attributes needed below
            cntrl.setReturningAttributes(entryAttrs);

            // The filter is built in pieces. With uidAttrName "uid", user "jdoe" and baseFilter
            // "(objectclass=person)", the result is "(&" + SYSTEM_USER +
            // "(|(cn=jdoe)(uid=jdoe))(objectclass=person))".
            aWholeFilter = aWholeFilter + "(&" + SYSTEM_USER;
            // The user id goes through escapeFilter before being placed in the filter, both here
            // and in the uid clause.
            aWholeFilter = aWholeFilter + "(|" + "(cn=" + escapeFilter(user) + ")";

            //the user may also be matched on the uid attribute
            aWholeFilter = aWholeFilter + "(" + uidAttrName + "=" + escapeFilter(user) + "))";

            // The closing parenthesis ends the outer AND opened with "(&", so baseFilter has to be
            // a complete parenthesised filter.
            aWholeFilter = aWholeFilter + baseFilter + ")";

            rc = 0;
            // Subtree scope finds the user at any depth below the user base, not only among its
            // direct children.
            cntrl.setSearchScope(SearchControls.SUBTREE_SCOPE);
            retry = 0;
            boolean sucess = false;
            // Retry loop: attempt 0 fails, reconnect without pausing, retry=1; attempts 1 and 2
            // fail, Sleep then reconnect; attempt 3 fails with no reconnect, retry becomes 4 and
            // the loop ends. Only CommunicationException is retried, so other naming errors go
            // straight to the outer catch.
            while (sucess == false && retry <= MAX_TRIES) {
                try {
                    enumUsers =
                            ctx.search(
                                    config.getUserBase(),
                                    aWholeFilter,
                                    cntrl); //search for the user

                    sucess = true;

                } catch (javax.naming.CommunicationException e) {
                    if (retry < MAX_TRIES) {
                        // No pause before the first reconnect, so a single dropped connection is
                        // retried at once; later attempts wait in Sleep first.
                        if (retry > 0) {
                            Sleep();
                        }
                        this.makeConnection();
                    }
                    retry++;
                }
            }
            // retry only goes past MAX_TRIES when all four attempts failed with
            // CommunicationException, so this is the "gave up" case and it raises code -1101.
            if (retry > MAX_TRIES) {
                trace.errorTrace("Could not connect to LDAP Server\n");
                OperationError e_newObj = new OperationError(-1101,
                        "Error: Cannot Connect to LDAP directory. Exceeded the max# of tries");
                e_newObj.fillInStackTrace();
                throw e_newObj;
            }
            boolean nochanges = false;

            // A null or empty hash table counts as "no changes": no profile values are gathered
            // and no attributes are read from it in the update path.
            if (userInfoList == null) {
                nochanges = true;
                userInfoList = new Hashtable();
            } else {
                if (userInfoList.isEmpty() == true) {
                    nochanges = true;
                }
            }

            if (nochanges == false) {
                trace.infoTrace("Number of elements to be changed =" + userInfoList.size());
                // Keys the caller's hash table is read with. The same names are reused as keys in
                // profUpdateHashList, so the profile code sees the caller's spelling.
                final String ALLDEVICES = "AllDevices";
                final String CONTROLDEVICES = "ControlDevices";
                final String OWNEDDEVICES = "OwnedDevices";
                final String EXTENSIONS = "Extensions";
                final String AAPROMPT = "AAPrompt";
                final String ASSOCIATEDPC = "AssociatedPC";
                final String MANAGER = "Manager";
                final String IAQEXTENSION = "IAQExtension";
                final String CTIENABLED = "ctiEnabledFlag";
                final String LOCALE = "UserLocale";

                allDevices = (String) userInfoList.get(ALLDEVICES);
                controlDevices = (Vector) userInfoList.get(CONTROLDEVICES);
                ownedDevices = (Vector) userInfoList.get(OWNEDDEVICES);
                extensions = (Vector) userInfoList.get(EXTENSIONS);
                aaPrompt = (String) userInfoList.get(AAPROMPT);
                associatedPC = (String) userInfoList.get(ASSOCIATEDPC);
                mgr = (String) userInfoList.get(MANAGER);
                iaqExtension = (String) userInfoList.get(IAQEXTENSION);
                CtiEnabled = (String) userInfoList.get(CTIENABLED);
                encrypt_userPassword = (String) userInfoList.get("EncryptedUserPassword");
                // The encrypted form wins: when "EncryptedUserPassword" is present, "UserPassword"
                // is never read and password keeps its empty initial value.
                if (null == encrypt_userPassword) {
                    password = (String) userInfoList.get("UserPassword");
                } else {
                    // The encrypted text is converted to bytes here, and the password is later
                    // written as those bytes rather than as a string.
                    encryptedPassword = DirUserInfo.getEncryptedUserPasswordByte(encrypt_userPassword);
                }
                trace.infoTrace("Manager =" + mgr);

                aaAuthenticationRights = (String) userInfoList.get("AuthenticationProxyRights");
                // Value under "ListOfDeviceProfiles", expected to be a Vector; the cast throws
                // ClassCastException if it is anything else.
                authRightsSet = (Vector) userInfoList.get("ListOfDeviceProfiles");

                String defaultProfile = (String) userInfoList.get("DefaultDeviceProfile");
                String encryptedUserPin = (String) userInfoList.get("EncryptedPIN");
                String userPIN = (String) userInfoList.get("PIN");
                locale = (String) userInfoList.get(LOCALE);

                callPark = (String)userInfoList.get("CallPark");
                callingNumberModAllowed = (String) userInfoList.get("CallingNumberModAllowed");

                // Only keys that have a non-null value are copied, so updateUserProfileBulk
                // receives just the profile values the caller supplied.
                profUpdateHashList = new Hashtable();

                if (null != allDevices) {
                    profUpdateHashList.put(ALLDEVICES, allDevices);
                }
                if (null != controlDevices) {
                    profUpdateHashList.put(CONTROLDEVICES, controlDevices);
                }
                if (null != ownedDevices) {
                    profUpdateHashList.put(OWNEDDEVICES, ownedDevices);
                }
                if (null != extensions) {
                    profUpdateHashList.put(EXTENSIONS, extensions);
                }

                if (null != iaqExtension) {
                    profUpdateHashList.put(IAQEXTENSION, iaqExtension);
                }

                if (null != aaPrompt) {
                    profUpdateHashList.put(AAPROMPT, aaPrompt);
                }
                if (null != associatedPC) {
                    profUpdateHashList.put(ASSOCIATEDPC, associatedPC);
                }
                if (null != CtiEnabled) {
                    profUpdateHashList.put(CTIENABLED, CtiEnabled);
                }
                if (null != callPark ) {
                    profUpdateHashList.put("CallPark", callPark);
                }
                if (null != callingNumberModAllowed) {
                   profUpdateHashList.put("CallingNumberModAllowed", callingNumberModAllowed);
                }
                if (null != aaAuthenticationRights) {
                    profUpdateHashList.put("AuthenticationProxyRights", aaAuthenticationRights);
                }

                if (null != authRightsSet) {
                    trace.infoTrace(" List of are non NULL \n");
                    profUpdateHashList.put("ListOfDeviceProfiles", authRightsSet);
                } else {
                    trace.infoTrace(" List of Device Profiles is NULL \n");
                }

                if (null != defaultProfile) {
                    profUpdateHashList.put("DefaultDeviceProfile", defaultProfile);
                }

                // When both are given, the encrypted PIN is passed on and the plain PIN is
                // dropped.
                if (null != encryptedUserPin) {
                    profUpdateHashList.put("EncryptedPIN", encryptedUserPin);
                } else if (null != userPIN) {
                    profUpdateHashList.put("PIN", userPIN);
                }

                if (null != locale) {
                    profUpdateHashList.put(LOCALE, locale);
                }
            }

            // profUpdateHashList stays null when nochanges is true and can be empty when no
            // profile key was given; either way userprofileflag stays false.
            if (profUpdateHashList != null) {
                if (!profUpdateHashList.isEmpty()) {
                    userprofileflag = true;
                }
            }

            /*
             * If the user is present, modify the user, otherwise add the user!
             */
            //Modifying
            if (null != enumUsers && enumUsers.hasMore()) {
                // An entry matched, so this path modifies that entry in place instead of creating
                // one.
                trace.infoTrace(" The User Found ===============>");
                // nextElement takes only the first match; its attributes drive all the
                // add/replace/remove choices below.
                SearchResult result = enumUsers.nextElement();
                attrs = result.getAttributes();
                Attribute guidAttr = attrs.get("ciscoatGUID");
                if (null != guidAttr) {
                    findguid = (String) guidAttr.get();
                }
                // An entry without a GUID gets a fresh one from getGUID. newguid makes sure the
                // new id is added to the entry further down.
                if (null == findguid) {   //guid for user is null create new guid for the user
                    guid = getGUID();
                    newguid = true;
                } else {   //guid for the user is not null, use that guid
                    guid = findguid;
                }
                // The profile attributes are only checked or filled when profile values actually
                // change, so a plain attribute update never creates profile links.
                if (userprofileflag == true) {//if user profile info has to change then only reach here
                    Attribute uPString = attrs.get("ciscoatUserProfileString");
                    Attribute uIdent = attrs.get("ciscoatUserProfile");
                    // Both profile attributes exist, so nothing is added; the profile DN and name
                    // are only derived to pass to updateUserProfileBulk.
                    if ((null != uPString) && (null != uIdent)) {
                        String mProfile = (String) uPString.get();
                        // Parsing example: profileBase "ou=Profiles, o=example" gives the RDN
                        // "ou=profiles"; for "cn=jdoe-prof, ou=Profiles, o=example", charpos=2 and
                        // cnpos=14, the middle is "jdoe-prof, ", it trims to "jdoe-prof," and
                        // dropping the last char gives "jdoe-prof".
                        int charpos = mProfile.indexOf('=');
                        // The profile base RDN is matched case-insensitively. If it or the '=' is
                        // missing, indexOf gives -1, substring throws, and the outer catch turns
                        // that into -2100.
                        int cnpos = mProfile.toLowerCase().indexOf((DirConfigInfo.profileBase.substring(0, DirConfigInfo.profileBase.indexOf(","))).toLowerCase());
                        // Only the value between "cn=" and the base is escaped with escapeJNDI;
                        // the prefix and the base suffix are copied unchanged.
                        profile = mProfile.substring(0, charpos + 1) + escapeJNDI(mProfile.substring(charpos + 1, cnpos)) + mProfile.substring(cnpos);
                        String tmpstr = mProfile.substring(charpos + 1, cnpos).trim();
                        profileName = removeEscDnAttr(tmpstr.substring(0, tmpstr.length() - 1));// drop the last character
                        trace.infoTrace("Profile Attribute Old & New exist ");
                    } else if ((null != uPString) && (null == uIdent)) {
                        String mProfile = (String) uPString.get();
                        int charpos = mProfile.indexOf('=');
                        int cnpos = mProfile.toLowerCase().indexOf((DirConfigInfo.profileBase.substring(0, DirConfigInfo.profileBase.indexOf(","))).toLowerCase());
                        profile = mProfile.substring(0, charpos + 1) + escapeJNDI(mProfile.substring(charpos + 1, cnpos)) + mProfile.substring(cnpos);
                        String tmpstr = mProfile.substring(charpos + 1, cnpos).trim();
                        profileName = removeEscDnAttr(tmpstr.substring(0, tmpstr.length() - 1));// drop the last character
                        trace.infoTrace("Profile Attribute New exist ");
                        userProfile = new BasicAttribute("ciscoatUserProfile", profile);
                        modifyProfileItems.addElement(new ModificationItem(DirContext.ADD_ATTRIBUTE, userProfile));
                    } else if ((null == uPString) && (null != uIdent)) {
                        String mProfile = (String) uIdent.get();
                        int charpos = mProfile.indexOf('=');
                        int cnpos = mProfile.toLowerCase().indexOf((DirConfigInfo.profileBase.substring(0, DirConfigInfo.profileBase.indexOf(","))).toLowerCase());
                        profile = mProfile.substring(0, charpos + 1) + escapeJNDI(mProfile.substring(charpos + 1, cnpos)) + mProfile.substring(cnpos);
                        String tmpstr = mProfile.substring(charpos + 1, cnpos).trim();
                        profileName = removeEscDnAttr(tmpstr.substring(0, tmpstr.length() - 1));// drop the last character
                        userProfileString = new BasicAttribute("ciscoatUserProfileString", profile);
                        modifyItems.addElement(new ModificationItem(DirContext.ADD_ATTRIBUTE, userProfileString));
                        trace.infoTrace("Profile Attribute Old exist ");
                    } else if ((null == uPString) && (null == uIdent)) {
                        profileName = getUserProfile(user, guid);
                        profile = "cn=" + escapeDNAttr(profileName) + ", " + DirConfigInfo.profileBase;
                        trace.infoTrace("Profile Attribute Old & New doesnot exist ");
                        userProfileString = new BasicAttribute("ciscoatUserProfileString", profile);
                        modifyItems.addElement(new ModificationItem(DirContext.ADD_ATTRIBUTE, userProfileString));
                        userProfile = new BasicAttribute("ciscoatUserProfile", profile);
                        modifyProfileItems.addElement(new ModificationItem(DirContext.ADD_ATTRIBUTE, userProfile));
                        // For this one directory type the custom user object class is also added,
                        // so the entry is allowed to hold the profile attributes.
                        if (true == DirConfigInfo.dirType.equalsIgnoreCase("Netscape")) {
                            objClass = new BasicAttribute("objectclass", "ciscoocUser");
                            modifyItems.addElement(new ModificationItem(DirContext.ADD_ATTRIBUTE, objClass));
                        }
                    }
                        /*
                         * Update this user profile with new set of values from the
                         * hashList provided.
                         */
                    if (null == guid) {
                        trace.infoTrace(" Guid is Null \n");
                    }

                    // "Owner" is always set to the user id just before the profile update,
                    // whatever the caller passed under that key.
                    profUpdateHashList.put("Owner", user);
                    // The profile is written before any change to the user entry, so a profile
                    // failure, thrown or returned as a non-zero code (giving -1), leaves the entry
                    // unchanged.
                    if (0 != updateUserProfileBulk(ctx, user, profileName, profUpdateHashList,
                            profile, deviceProfileList, guid)) {
                        trace.infoTraceExit("updateUserBulk");
                        return -1;
                    }

                }
                // Directory attributes and the password are only changed when directory access is
                // enabled; otherwise just the profile and a missing GUID are written.
                if (DirConfigInfo.dirAccessFlag) {
                    /*
                         * Retrieve all new information about the users from the
                         * hashList; update only if the information is provided !
                         */
                    if (nochanges == false) {
                        final String FIRSTNAME = "FirstName";
                        final String MIDDLENAME = "MiddleName";
                        final String LASTNAME = "LastName";
                        final String DEPARTMENT = "DepartmentNumber";
                        final String TELEPHONENUMBER = "TelephoneNumber";
                        final String MANAGER = "Manager";
                        // These values are read again here because this part only runs for an
                        // existing entry; a key that is absent leaves its attribute alone.
                        String firstName = (String) userInfoList.get(FIRSTNAME);
                        String MiddleName = (String) userInfoList.get(MIDDLENAME);
                        trace.infoTrace(" Middle Name =" + MiddleName);
                        String lastName = (String) userInfoList.get(LASTNAME);
                        String telephonenumber = (String) userInfoList.get(TELEPHONENUMBER);
                        trace.infoTrace(" telephoneNumber =\"" + telephonenumber + "\"");
                        // A telephone key with an empty value still sets the flag, so an empty
                        // string requests removal of the existing number.
                        if (null != telephonenumber) {
                            hintflag = 1;
                        } //if only requested it will delete else ignore

                        String employeenumber = (String) userInfoList.get(DEPARTMENT);
                        trace.infoTrace(" departmentNumber =\"" + employeenumber + "\"");
                        if (null != employeenumber) {
                            trace.infoTrace(" Department Number =" + employeenumber);
                            employeeflag = 1;
                        } //if only requested it will delete else ignore
                        mgr = (String) userInfoList.get(MANAGER);
                        trace.infoTrace(" Manager =\"" + mgr + "\"");
                        if (null != mgr) {
                            trace.infoTrace(" Manager Available =" + mgr);
                            mgrflag = 1;
                        } //if only requested it will delete else ignore

                        // An empty or missing first name is ignored, so givenName can be replaced
                        // but never cleared through this path; sn behaves the same way.
                        if ((null != firstName) && (firstName.length() != 0)) {
                            givenNameType = new BasicAttribute("givenName", firstName);
                            modifyItems.addElement(new ModificationItem(DirContext.REPLACE_ATTRIBUTE, givenNameType));
                        }

                        //********** MiddleName Changes **************//
                        if ((DirConfigInfo.dirType.equalsIgnoreCase("ADS")) && (null != MiddleName)) {
                            trace.infoTrace("Active Directory Middle name Found =" + MiddleName);
                            Attribute  MiddleNameexsist = attrs.get("middleName");
                            //First case Replace if exsist or add to existing value.
                            if ((null != MiddleNameexsist) && (MiddleName.length() > 0)) {
                                middleNameType = new BasicAttribute("middleName", MiddleName);
                                modifyItems.addElement(new ModificationItem(DirContext.REPLACE_ATTRIBUTE, middleNameType));
                            } // Second case remove if exsist.
                            else if ((null != MiddleNameexsist) && (MiddleName.length() == 0)) {
                                middleNameType = new BasicAttribute("middleName");
                                modifyItems.addElement(new ModificationItem(DirContext.REMOVE_ATTRIBUTE, middleNameType));
                            }// Third case add if it is empty.
                            else if ((null == MiddleNameexsist) && (MiddleName.length() > 0)) {
                                middleNameType = new BasicAttribute("middleName", MiddleName);
                                modifyItems.addElement(new ModificationItem(DirContext.ADD_ATTRIBUTE, middleNameType));
                            }

                        }


                        if ((null != lastName) && (lastName.length() != 0)) {
                            trace.infoTrace("Last Name Found =" + lastName);
                            snType = new BasicAttribute("sn", lastName);
                            modifyItems.addElement(new ModificationItem(DirContext.REPLACE_ATTRIBUTE, snType));
                        }

                        // Same three-way rule as middleName: replace when present and non-empty,
                        // remove when present and empty, add when absent and non-empty, and skip
                        // when absent and empty.
                        if (hintflag != 0) {
                            Attribute  telephonenumberexsist = attrs.get("telephoneNumber");
                            if (null != telephonenumber) {
                                //First case Replace if exsist or add to existing value.
                                if ((null != telephonenumberexsist) && (telephonenumber.length() > 0)) {
                                    trace.infoTrace("Telephone Number(Replace) =" + telephonenumber);
                                    telephoneType = new BasicAttribute("telephoneNumber", telephonenumber);
                                    modifyItems.addElement(new ModificationItem(DirContext.REPLACE_ATTRIBUTE, telephoneType));
                                } // Second case remove if exsist.
                                else if ((null != telephonenumberexsist) && (telephonenumber.length() == 0)) {
                                    trace.infoTrace("Telephone Number(Remove) ");
                                    telephoneType = new BasicAttribute("telephoneNumber");
                                    modifyItems.addElement(new ModificationItem(DirContext.REMOVE_ATTRIBUTE, telephoneType));
                                }// Third case add if it is empty.
                                else if ((null == telephonenumberexsist) && (telephonenumber.length() > 0)) {
                                    trace.infoTrace("Telephone Number(ADD) =" + telephonenumber);
                                    telephoneType = new BasicAttribute("telephoneNumber", telephonenumber);
                                    modifyItems.addElement(new ModificationItem(DirContext.ADD_ATTRIBUTE, telephoneType));
                                }

                            }
                        } //end of Hint

                        // A blank manager id, or one whose lookup finds nothing, leaves MgrDN
                        // empty, and that case removes the Manager attribute.
                        if ((mgrflag != 0) && (null != mgr)) {
                            trace.infoTrace("Manger = " + mgr);
                            String MgrDN = "";
                            if (mgr.trim().length() != 0) {
                                // The manager is looked up with getUserInfo and the first result's
                                // LDAP-escaped DN is stored, because Manager holds a DN rather
                                // than the manager's user id.
                                Enumeration userEnum =
                                        getUserInfo(mgr, true, true).elements();
                                if (userEnum.hasMoreElements()) {
                                    userInfo =
                                            (DirUserInfo) userEnum.nextElement();
                                    MgrDN = userInfo.getLDAPEscapedDN();
                                } else {
                                    trace.infoTrace("Manager Dn not found ..\n");
                                }
                                trace.infoTrace("MangerDN =  " + MgrDN);
                            } else {
                                MgrDN = "";
                            }
                            if (MgrDN.equalsIgnoreCase("")) {
                                // Remove the Manager Attribute
                                trace.infoTrace("Manager (REMOVE) ");
                                // REMOVE with a value-less attribute asks the directory to delete
                                // every value of Manager, so it is sent only when there is one.
                                mgrType = new BasicAttribute("Manager");
                                if (null != attrs.get("Manager"))
                                    modifyItems.addElement(new ModificationItem(DirContext.REMOVE_ATTRIBUTE, mgrType));
                            } else {
                                //If exist already then Replace
                                //First Case
                                if (null != attrs.get("Manager")) {
                                    // An existing Manager is replaced; otherwise it is added. The
                                    // mgr.length() > 0 check always holds here because a blank id
                                    // never reaches this branch.
                                    trace.infoTrace("Manager (REPLACE) " + MgrDN);
                                    mgrType = new BasicAttribute("Manager", MgrDN);
                                    modifyItems.addElement(new ModificationItem(DirContext.REPLACE_ATTRIBUTE, mgrType));
                                }//Second case does not exsist then Add
                                else if (mgr.length() > 0) {
                                    trace.infoTrace("Manager (ADD) " + MgrDN);
                                    mgrType = new BasicAttribute("Manager", MgrDN);
                                    modifyItems.addElement(new ModificationItem(DirContext.ADD_ATTRIBUTE, mgrType));
                                }

                            } //else
                        } //Mgr flag !=0 null != Mgr
                        //********** Department Changes **************//

                        if (employeeflag != 0) {
                            // employeeflag is only set for a non-null value, so the REMOVE case
                            // below applies only when the caller sent an empty department string.
                            Attribute  departmentexsist = attrs.get(departmentAttrName);
                            //First Case Replace
                            if ((null != departmentexsist) && (null != employeenumber) && (employeenumber.length() > 0)) {
                                trace.infoTrace("departmentNumber (REPLACE) " + departmentAttrName + " " + employeenumber);
                                departmentType = new BasicAttribute(departmentAttrName, employeenumber);
                                modifyItems.addElement(new ModificationItem(DirContext.REPLACE_ATTRIBUTE, departmentType));
                            }
                            //Second case Remove
                            else if ((null != departmentexsist) && ((null == employeenumber) || (employeenumber.length() == 0))) {
                                trace.infoTrace("departmentNumber (REMOVE) " + departmentAttrName + " " + employeenumber);
                                departmentType = new BasicAttribute(departmentAttrName);
                                modifyItems.addElement(new ModificationItem(DirContext.REMOVE_ATTRIBUTE, departmentType));
                            }
                            // Third Add
                            else if ((null == departmentexsist) && (null != employeenumber) && (employeenumber.length() > 0)) {
                                trace.infoTrace("departmentNumber (ADD) " + departmentAttrName + " " + employeenumber);
                                departmentType = new BasicAttribute(departmentAttrName, employeenumber);
                                modifyItems.addElement(new ModificationItem(DirContext.ADD_ATTRIBUTE, departmentType));
                            }
                        } // end if

                    } //if nochanges==false
                    // Passwords are never written when activeDirectory is set; the encrypted bytes
                    // take priority, and a plain password is used only when it is non-empty.
                    if (activeDirectory != true) {
                        //**** UserPassword Change ****
                        if (null != encryptedPassword && encryptedPassword.length > 0) {
                            // For the "Default" directory type the encrypted bytes go under the
                            // tagged name "userPassword;hash-md5"; other types use plain
                            // userPassword.
                            if (true == DirConfigInfo.dirType.equalsIgnoreCase("Default")) {
                                userPasswordType = new BasicAttribute("userPassword;hash-md5", encryptedPassword);
                            } else {
                                userPasswordType = new BasicAttribute("userPassword", encryptedPassword);
                            }
                            modifyItems.addElement(new ModificationItem(DirContext.REPLACE_ATTRIBUTE, userPasswordType));
                        } else if (null != password && password.length() > 0) {
                            // REPLACE sets the password whether or not the entry already has one,
                            // so no existence check is needed as there is for the other
                            // attributes.
                            userPasswordType = new BasicAttribute("userPassword", password);
                            modifyItems.addElement(new ModificationItem(DirContext.REPLACE_ATTRIBUTE, userPasswordType));
                        }
                    }
                }

                BasicAttribute guidType;

                // The GUID is only added when it was newly generated; a GUID already on the entry
                // is never rewritten.
                if (null != guid && newguid == true) {
                    trace.infoTrace("GUID =" + guid);
                    if (guid.length() > 0) {
                        guidType = new BasicAttribute("ciscoatGUID", guid);
                        modifyItems.addElement(new ModificationItem(DirContext.ADD_ATTRIBUTE, guidType));
                    }
                }

                /*
                   * Set the modified containers in two different modify lists
                   * depending upon the type of attributes.
                   */

                i = 0;
                // The Vector is copied into an array because modifyAttributes takes a
                // ModificationItem[]; the array is sized first so that every slot is filled in
                // order.
                ModificationItem modifyList1[] = null;
                modifyList1 = new ModificationItem[modifyItems.size()];

                Enumeration enumclass = modifyItems.elements();
                int items_size = modifyItems.size();
                trace.infoTrace("Number of items for Modification " + items_size);
                while (null != enumclass && enumclass.hasMoreElements()) {
                    modifyList1[i] = (ModificationItem) enumclass.nextElement();
                    i++;
                }

                i = 0;
                // The profile list is copied the same way; it may be empty when the entry already
                // had the profile attribute.
                profileModifyList = new ModificationItem[modifyProfileItems.size()];
                enumclass = modifyProfileItems.elements();
                while (null != enumclass && enumclass.hasMoreElements()) {
                    profileModifyList[i] = (ModificationItem) enumclass.nextElement();
                    i++;
                }

                String docName = "";
                String userDN;
                // A relative result name is turned into a full DN by escaping it and appending ",
                // " plus the user base.
                if (result.isRelative()) {
                    String userTmp = result.getName();
                    docName = processName(userTmp);
                    userDN = escapeJNDI(docName) + ", " + config.getUserBase();
                    trace.infoTrace("DN (relative) " + userDN);
                } else {
                    // An absolute result name comes back as a URL, so it is decoded and reduced to
                    // a bind DN; an empty result raises code -2010.
                    docName = processName(result.getName());
                    trace.infoTrace("DN (absolute) " + docName);
                    userDN = convertToBindDN(URLDecoder.decode(docName));
                    if ((null == userDN) || (userDN.length() == 0)) {
                        throw new OperationError(-2010, "Failed to parse dn \n");
                    }

                    trace.infoTrace("DN (Bind) " + userDN);
                }

                // The entry's attribute changes go through the same four-attempt reconnect loop,
                // and running out of attempts raises -1101.
                retry = 0;
                sucess = false;
                while (sucess == false && retry <= MAX_TRIES) {
                    try {
                        ctx.modifyAttributes(userDN, modifyList1);
                        sucess = true;
                    } catch (javax.naming.CommunicationException e) {
                        if (retry < MAX_TRIES) {
                            if (retry > 0) {
                                Sleep();
                            }
                            this.makeConnection();
                        }
                        retry++;
                    }
                }
                if (retry > MAX_TRIES) {
                    trace.errorTrace("Could not connect to LDAP Server\n");

                    OperationError e_newObj = new OperationError(-1101,
                            "Error: Cannot Connect to LDAP directory. Exceeded the max# of tries");
                    e_newObj.fillInStackTrace();
                    throw e_newObj;
                }

                // Errors in the profile-attribute modify, including running out of retries, are
                // caught and only traced, so they never fail the whole update.
                try {
                    retry = 0;
                    sucess = false;
                    while (sucess == false && retry <= MAX_TRIES) {
                        try {
                            ctx.modifyAttributes(userDN, profileModifyList);
                            sucess = true;
                        } catch (javax.naming.CommunicationException e) {
                            if (retry < MAX_TRIES) {
                                if (retry > 0) {
                                    Sleep();
                                }
                                this.makeConnection();
                            }
                            retry++;
                        }
                    }
                    if (retry > MAX_TRIES) {
                        trace.errorTrace("Could not connect to LDAP Server\n");

                        OperationError e_newObj = new OperationError(-1101,
                                "Error: Cannot Conenct to LDAP directory. Exceeded the max# of tries");
                        e_newObj.fillInStackTrace();
                        throw e_newObj;
                    }
                } catch (Exception e) {
                    trace.exceptionTrace(e);
                    trace.infoTraceError("updateUser");
                }
                // The search enumeration is closed only on this path; it was never advanced on the
                // create path.
                enumUsers.close();

            }
            // Create a New User
            else {

                // Creating an entry needs directory access; with the flag off this throws code
                // -2000 before anything is written.
                if (DirConfigInfo.dirAccessFlag != true) {
                    OperationError e_newObj = new OperationError(-2000,
                            "Error: DirAccess flag is false.");
                    e_newObj.fillInStackTrace();
                    throw e_newObj;
                }
                trace.infoTrace("Adding a new User ");
                String cnName = "";
                // Every new entry gets "top" and the configured user object class; more classes
                // are added below depending on the directory type.
                Attribute objectClass = new BasicAttribute("objectclass");

                objectClass.add("top");
                objectClass.add(DirConfigInfo.userObjectClass);

                String firstName = (String) userInfoList.get("FirstName");
                String MiddleName = (String) userInfoList.get("MiddleName");
                String lastName = (String) userInfoList.get("LastName");
	            String employeenumber = (String) userInfoList.get("DepartmentNumber");
                String telephonenumber = (String) userInfoList.get("TelephoneNumber");
                // The unescaped user id is stored as the cn value, while the DN below uses the
                // escaped newUserId.
                cnName = user;
                String mgrID = (String) userInfoList.get("Manager");

                // A new entry always gets a freshly generated GUID, which is also used for its
                // profile.
                String guidnew = getGUID();

                // The profile name comes from getUserProfile with the escaped user id and the new
                // GUID, and it also forms the profile DN.
                String userprfLdap2 = getUserProfile(newUserId, guidnew);
                trace.infoTrace("USERPROFILE " + userprfLdap2);

                String userprofileString = "cn=" + userprfLdap2 + ", " + DirConfigInfo.profileBase;
                profUpdateHashList.put("Owner", user);
                // The profile is written first, and the entry is only created when that returns 0,
                // so a profile failure leaves no half-made entry.
                int profileRc = updateUserProfileBulk(ctx, user, userprfLdap2, profUpdateHashList,
                        userprofileString, deviceProfileList, guidnew);

                // lower-case names of the attributes already set on the new entry
                Hashtable attnames = new Hashtable();

                // A non-zero profile result skips creation entirely and leads to rc=-1 below
                // instead of an exception.
                if (0 == profileRc) {

                    Attribute cn = new BasicAttribute("cn", cnName);
                    attnames.put("cn".toLowerCase(), "");

                    mailType = new BasicAttribute("mail", user);
                    attnames.put("mail".toLowerCase(), "");
                    if (activeDirectory != true) {
                        //**** UserPassword Change ****
                        if (null != encryptedPassword && encryptedPassword.length > 0) {
                            if (true == DirConfigInfo.dirType.equalsIgnoreCase("Default")) {
                                userPasswordType = new BasicAttribute("userPassword;hash-md5", encryptedPassword);
                            } else {
                                userPasswordType = new BasicAttribute("userPassword", encryptedPassword);
                            }
                        } else if (null != password && password.length() > 0) {
                            userPasswordType = new BasicAttribute("userPassword", password);
                        }
                    }
                    // attnames records lower-cased names of attributes already handled; it is only
                    // checked before adding uidAttrName, to avoid putting the same attribute in
                    // twice.
                    attnames.put("userPassword".toLowerCase(), "");

                    //********** FirstName and LastName Changes **************//
                    if ((null != firstName) && (firstName.length() != 0)) {
                        givenNameType = new BasicAttribute("givenName", firstName);
                    }

                    attnames.put("givenName".toLowerCase(), "");

                    //***********MiddleName Changes****************//
                    if ((null != MiddleName) && (MiddleName.length() > 0)) {

                        middleNameType = new BasicAttribute("middleName", MiddleName);
                    }
                    attnames.put("middleName".toLowerCase(), "");


                    if ((null != lastName) && (lastName.length() != 0)) {
                        snType = new BasicAttribute("sn", lastName);
                    }

                    //********** Telephone Changes **************//
                    if ((null != telephonenumber) && (telephonenumber.length() > 0)) {
                        telephoneType = new BasicAttribute("telephoneNumber", telephonenumber);
                    }

                    attnames.put("telephoneNumber".toLowerCase(), "");

                    //********** Department Changes **************//
                    if ((null != employeenumber) && (employeenumber.length() > 0)) {
                        departmentType = new BasicAttribute(departmentAttrName, employeenumber);
                    }
                    attnames.put(departmentAttrName.toLowerCase(), "");

                    //********** Manager Changes **************//
                    if ((null != mgrID) && (mgrID.length() > 0)) {
                        // Manager is set only when getDNForUserId returns a non-empty DN; an
                        // unknown manager id just leaves the attribute out.
                        String mgrDN = "";
                        mgrDN = getDNForUserId(mgrID);
                        if (mgrDN != null && !mgrDN.equals("")) {
                            mgrType = new BasicAttribute("Manager", mgrDN);
                        }
                    }

                    userProfileString = new BasicAttribute("ciscoatUserProfileString", userprofileString);
                    attnames.put("Manager".toLowerCase(), "");
                    attnames.put("ciscoatUserProfileString".toLowerCase(), "");

                    // Directory types other than "ADS" get the custom user class, and "Default"
                    // also gets person, organizationalPerson and dcdPerson.
                    if (false == DirConfigInfo.dirType.equalsIgnoreCase("ADS")) {
                        if (true == DirConfigInfo.dirType.equalsIgnoreCase("Default")) {
                            objectClass.add("person");
                            objectClass.add("organizationalPerson");
                        }
                        objectClass.add("ciscoocUser");
                        if (true == DirConfigInfo.dirType.equalsIgnoreCase("Default")) {
                            objectClass.add("dcdPerson");
                        }
                    }

                    // With activeDirectory set, userAccountControl is written with the fixed value
                    // "514", a normal account that is disabled, as no password is written for it.
                    if (activeDirectory == true) {
                        userAccountControlType = new BasicAttribute("userAccountControl", "514");
                    }

                    /*
                     * Collect the attributes of the new user entry.
                     */
                    Attributes container = new BasicAttributes();
                    // objectclass, cn, mail and the profile string are always present; the other
                    // attributes are added only when they were built from non-empty input.
                    container.put(objectClass);
                    container.put(cn);
                    container.put(mailType);
                    if (activeDirectory != true) {
                        if (null != userPasswordType) {
                            container.put(userPasswordType);
                        }
                    } else {
                        // In the activeDirectory case the account-control attribute goes in
                        // instead of any password.
                        container.put(userAccountControlType);
                    }
                    if (null != givenNameType) {
                        container.put(givenNameType);
                    }

                    // middleName is only stored for the "ADS" directory type, matching the update
                    // path.
                    if (DirConfigInfo.dirType.equalsIgnoreCase("ADS") && (null != middleNameType)) {
                        container.put(middleNameType);
                    }

                    if (null != snType) {
                        container.put(snType);
                    }
                    if (null != telephoneType) {
                        container.put(telephoneType);
                    }
                    if (null != departmentType) {
                        container.put(departmentType);
                    }
                    if (null != mgrType) {
                        container.put(mgrType);
                    }
                    container.put(userProfileString);

                    //Active Directory also needs sAMAccountName
                    if (DirConfigInfo.dirType.equalsIgnoreCase("ADS")) {
                        // "ADS" entries also get sAMAccountName set to the user id. Its name is
                        // recorded so that a uidAttrName of sAMAccountName is not added a second
                        // time.
                        Attribute uid = new BasicAttribute("sAMAccountName", user);
                        container.put(uid);
                        attnames.put("sAMAccountName".toLowerCase(), "");
                    }

                    // Example: with uidAttrName "mail" nothing more is added, since mail is
                    // already set; with "uid" a new uid=<user id> attribute is added.
                    if (attnames.containsKey(uidAttrName.toLowerCase()) != true) {
                        Attribute uid = new BasicAttribute(uidAttrName, user);
                        container.put(uid);
                    }

                    // add the new guid to the user record
                    BasicAttribute guidType1;

                    // The new GUID is stored on the entry so that later updates find and reuse it
                    // instead of generating another.
                    if (null != guidnew && guidnew.length() > 0) {
                        guidType1 = new BasicAttribute("ciscoatGUID", guidnew);
                        trace.infoTrace("GUID (new GUID getting added to user record) " + guidnew);
                        container.put(guidType1);
                    }

                    // The new DN is "cn=" + escaped id + "," + user base, placing the entry
                    // directly under the base.
                    String dn = "cn=" + newUserId + "," + config.getUserBase();

                    retry = 0;
                    sucess = false;
                    while (sucess == false && retry <= MAX_TRIES) {
                        try {
                            // Entry creation uses the same reconnect loop; if all four attempts
                            // fail, -1101 is raised and the profile already written stays in
                            // place.
                            ctx.createSubcontext(dn, container);
                            sucess = true;
                        } catch (javax.naming.CommunicationException e) {
                            if (retry < MAX_TRIES) {
                                if (retry > 0) {
                                    Sleep();
                                }
                                this.makeConnection();
                            }
                            retry++;
                        }
                    }
                    if (retry > MAX_TRIES) {
                        trace.errorTrace("Could not connect to LDAP Server\n");

                        OperationError e_newObj = new OperationError(-1101,
                                "Error: Cannot Connect to LDAP directory. Exceeded the max# of tries");
                        e_newObj.fillInStackTrace();
                        throw e_newObj;
                    }
                    /*
                     * Link the new user entry to its profile.
                     */


                    String mdn = "cn=" + escapeDNAttr(userprfLdap2) + ", " + DirConfigInfo.profileBase;

                    // The profile attribute is added after the entry exists, pointing at the
                    // profile DN built with escapeDNAttr.
                    userProfile = new BasicAttribute("ciscoatUserProfile", mdn);
                    ModificationItem profileModList[] = new ModificationItem[1];
                    profileModList[0] = new ModificationItem(DirContext.ADD_ATTRIBUTE, userProfile);
                    // Failure to link the profile is only traced, so the user counts as added even
                    // without that attribute.
                    try {
                        retry = 0;
                        sucess = false;
                        while (sucess == false && retry <= MAX_TRIES) {
                            try {
                                ctx.modifyAttributes(dn, profileModList);
                                sucess = true;
                            } catch (javax.naming.CommunicationException e) {
                                if (retry < MAX_TRIES) {
                                    if (retry > 0) {
                                        Sleep();
                                    }
                                    this.makeConnection();
                                }
                                retry++;
                            }
                        }
                        if (retry > MAX_TRIES) {
                            trace.errorTrace("Could not connect to LDAP Server\n");

                            OperationError e_newObj = new OperationError(-1101,
                                    "Error: Cannot Conenct to LDAP directory. Exceeded the max# of tries");
                            e_newObj.fillInStackTrace();
                            throw e_newObj;
                        }
                    } catch (Exception e) {
                        trace.exceptionTrace(e);
                        trace.infoTraceError("updateUser");
                    }

                    trace.infoTrace("Added a new User " + dn + ".");
                } else {
                    // The profile step returned an error, so no entry is created and the caller
                    // gets -1 instead of an exception.
                    rc = -1;
                    trace.infoTrace("Error code received from updateUserProfile rc=" + profileRc);

                }

            }
        } catch (Exception ex) {
            // Any Exception from the steps above, including naming errors that were not retried,
            // is logged and rethrown as OperationError -2100 with the original message attached.
            System.err.println("Could\tnot\tupdate/add user\t<" + user + ">.");
            rc = -1;
            ex.printStackTrace();
            trace.errorTrace("DN= " + DirConfigInfo.dn + " URL= " + DirConfigInfo.ldapURL);
            trace.exceptionTrace(ex);
            trace.infoTraceError("updateUser");
            OperationError e_newObj = new OperationError(-2100,
                    "Error: Cannot update the user " + user + " - " +
                            ex.getMessage());
            e_newObj.fillInStackTrace();
            throw e_newObj;
        }
        // Reached only on normal completion; the exception path logs through infoTraceError
        // instead.
        trace.infoTraceExit("updateUserBulk");
        return rc;
    }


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
					env.put(Context.INITIAL_CONTEXT_FACTORY, DirConfigInfo.INITIAL_CONTEXT);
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
			attrStr = new DirUser_2().verifyProfile( pAttrStr, CCN_PROFILE_EXTENSION, fullName);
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
			attrStr = (new DirUser_2()).verifyProfile( pAttrStr, USER_PROFILE_EXTENSION, fullName);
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
			    if (controls[i] instanceof javax.naming.ldap.PagedResultsResponseControl)
			    {
				    cookie = ((javax.naming.ldap.PagedResultsResponseControl)controls[i]).getCookie();
			    }
			    else if (controls[i] instanceof PagedResultsResponseControl)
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
 //Page Control capability by default set to false


	/**
	 * Fills info from two chained lookups, user profile then application profile, without reading
	 * any PIN. Any failure other than exhausted retries is logged with the DN and filter being
	 * searched at the time and rethrown as OperationError code -1200 carrying the original
	 * message.
	 */
	private void getAssociatedDevices(String userProfile, DirUserInfo info)
			throws Exception {
            
    	trace.infoTraceEnter("getAssociatedDevices");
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
		Vector <String>deviceVector			= new Vector<String>();
		Vector <String>ownedDeviceVector			= new Vector<String>();
		Vector <String>extensionVector		= new Vector<String>();
		Vector <DeviceInfo>deviceInfoVector	= new Vector<DeviceInfo>();
		Vector <DeviceInfo>ownedDeviceInfoVector	= new Vector<DeviceInfo>();

		String udd					= "";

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
				SearchResult searchResult	= em.next();
				
				Attributes      opAttrs         = searchResult.getAttributes();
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

				NamingEnumeration  nm			= (null == aAppProfile) ? null : aAppProfile.getAll();
				// Scans values in the order the directory returns them and stops at the first
				// match, so later matching profiles are ignored.
				while( null != nm && nm.hasMoreElements() )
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
					SearchResult result	= opEm.next();
					Attributes attrs2	= result.getAttributes();

					// Each get returns null when the entry lacks that attribute; every use below
					// checks for null first.
					allDevices			= attrs2.get("ciscoCCNatAllDevices");
					controlDevices		= attrs2.get("ciscoCCNatControlDevices");
					ownedDevices	    = attrs2.get("ciscoCCNatOwnedDevices");
					extensions			= attrs2.get("ciscoCCNatExtensions");
					aAPromptName		= attrs2.get("ciscoCCNatAAPromptName");
					aAKeyPadMapping		= attrs2.get("ciscoCCNatAAKeyPadMapping");
					associatedPC		= attrs2.get("ciscoCCNatAssociatedPC");
					IAQExtension		= attrs2.get("ciscoCCNatIAQExtension");
					CTIUseEnabled		= attrs2.get("ciscoCCNatCTIUseEnabled");
					authenticationProxyRights = attrs2.get("ciscoCCNatAuthenticationProxyRights");
					deviceProfileRights		= attrs2.get("ciscoCCNatDeviceProfile");
					defaultDeviceProfileRights = attrs2.get("ciscoCCNatDefaultDeviceProfile");                    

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
					callParkRetrieval = attrs2.get("ciscoCCNatCallParkRetrieval");
					if (null != callParkRetrieval)
					{
						strCallPark = (String)callParkRetrieval.get();
						if( null != strCallPark )
							info.setCallPark(strCallPark);
					}
			  		
					defaultCallingNumberModAllowed = attrs2.get("ciscoCCNatCallingNumModAllowed");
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
		catch(OperationError oe)
		{
			trace.infoTraceError("getAssociatedDevices");
			throw oe;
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
                SearchResult searchResult =  em.next();
                Attributes      opAttrs   =  searchResult.getAttributes();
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
                nm                      = (null == aAppProfile) ? null : aAppProfile.getAll();
                while( null != nm && nm.hasMoreElements() )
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
                    SearchResult result = opEm.next();
                    Attributes attrs2   = result.getAttributes();

                    allDevices          = attrs2.get("ciscoCCNatAllDevices");
                    controlDevices      = attrs2.get("ciscoCCNatControlDevices");
                    ownedDevices      = attrs2.get("ciscoCCNatOwnedDevices");
                    extensions          = attrs2.get("ciscoCCNatExtensions");
                    aAPromptName        = attrs2.get("ciscoCCNatAAPromptName");
                    aAKeyPadMapping     = attrs2.get("ciscoCCNatAAKeyPadMapping");
                    associatedPC        = attrs2.get("ciscoCCNatAssociatedPC");
                    IAQExtension        = attrs2.get("ciscoCCNatIAQExtension");
                    CTIUseEnabled       = attrs2.get("ciscoCCNatCTIUseEnabled");
                    authenticationProxyRights = attrs2.get("ciscoCCNatAuthenticationProxyRights");
                    deviceProfileRights       = attrs2.get("ciscoCCNatDeviceProfile");
                    defaultDeviceProfileRights = attrs2.get("ciscoCCNatDefaultDeviceProfile");                    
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
                    callParkRetrieval = attrs2.get("ciscoCCNatCallParkRetrieval");
 					if (null != callParkRetrieval)
					{
						strCallPark = (String)callParkRetrieval.get();
						if( null != strCallPark )
							info.setCallPark(strCallPark);
					}

					defaultCallingNumberModAllowed = attrs2.get("ciscoCCNatCallingNumModAllowed");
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
        catch(OperationError oe)
        {
            trace.infoTraceError("getAssociatedDevicesBulk");
            throw oe;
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


/*
 * Reads user profiles, device lists and IPMA manager/assistant data from an LDAP directory through
 * one shared DirContext. Each lookup builds an LDAP filter or DN, runs the search or attribute
 * read, and on CommunicationException calls makeConnection and retries, raising OperationError
 * -1101 once MAX_TRIES reconnects are spent. User-id lookups resolve to profile DNs under the
 * configured user base. Device searches return the DeviceInfo objects already held in
 * deviceTableByName. The IPMA walk fills caller-supplied tables of managers and assistants, and
 * getMapping turns text into keypad digits.
 */
  /**
   * Reads the attributes of the application profile entry and copies control devices, owned
   * devices, extensions, the all-devices flag, device profiles and the default device profile into
   * userInfo. An absent multi-valued attribute still sets an empty Vector, while an absent single
   * value leaves that field of userInfo untouched.
   */
  private void getCCNApplicationProfileDetails (
    String applicationProfileDN, DirUserInfo userInfo)
    throws OperationError {

    trace.infoTraceEnter("getCCNApplicationProfileDetails ");

    new String("");
    int tries = 0;
    boolean done = false;

    try {
      Vector controlDevices = new Vector();
      Attributes returnVals = null;
      // Trace of the retry loop: the first failure reconnects without sleeping (tries 1), the next
      // two sleep and reconnect (tries 2, 3), and a fourth failure skips reconnecting and sets
      // tries to 4, ending the loop. Exceptions other than CommunicationException leave the loop
      // at once.
      while (!done && tries <= MAX_TRIES) {
        try {
          returnVals = ctx.getAttributes(escapeJNDI(applicationProfileDN));
          done = true;
        }catch (CommunicationException e) {
          if (tries < MAX_TRIES) {
            if (tries > 0) {
              Sleep();
            }
            makeConnection();
          }
          tries++;
        }
      }

      // tries passes MAX_TRIES only when the last call also failed; this error is caught by the
      // handler below and surfaces as -5140.
      if (tries > MAX_TRIES) {
        trace.errorTrace("Could not connect to LDAP Server\n");
        OperationError e = new OperationError(-1101, "Error: Cannot Conenct to LDAP directory. Exceeded the max# of tries");
        e.fillInStackTrace();
        throw e;
      }
      // Values are copied one by one, cast to String, in the order the enumeration yields them.
      Attribute deviceAttribute = returnVals.get("ciscoCCNatControlDevices");
      if (null != deviceAttribute)
      {
        for (NamingEnumeration values = deviceAttribute.getAll(); values.hasMoreElements();)
          controlDevices.addElement((String) values.nextElement());
      }
      userInfo.setControlDevices (controlDevices);
      Vector ownedDevices = new Vector();
      deviceAttribute = returnVals.get("ciscoCCNatOwnedDevices");
      if (null != deviceAttribute)
      {
        for (NamingEnumeration values = deviceAttribute.getAll(); values.hasMoreElements();)
          ownedDevices.addElement((String) values.nextElement());
      }
      userInfo.setOwnedDevices (ownedDevices);
      Vector extensions = new Vector();
      deviceAttribute = returnVals.get("ciscoCCNatExtensions");
      if (null != deviceAttribute)
      {
        for (NamingEnumeration values = deviceAttribute.getAll(); values.hasMoreElements();)
          extensions.addElement((String) values.nextElement());
      }
      userInfo.setExtensions(extensions);
      Attribute allDevicesAllowed = returnVals.get("ciscoCCNatAllDevices");
      if (null != allDevicesAllowed)
      {
    	  // A Boolean built from a String is true only for "true" in any letter case, so any other
    	  // stored value sets false.
    	  userInfo.setAllDevicesAllowed(new Boolean((String) allDevicesAllowed.get()));
      }
      Attribute deviceProfiles = returnVals.get("ciscoCCNatDeviceProfile");
      Vector extensiones = new Vector();
      // Device profile names are gathered here and stored as the user's device profiles.
      Attribute attribute = returnVals.get("ciscoCCNatDeviceProfile");
      if (null != attribute)
      {
        for (NamingEnumeration values = attribute.getAll(); values.hasMoreElements();)
          extensiones.addElement((String) values.nextElement());
      }
      userInfo.setDeviceProfiles(extensiones);
      Attribute defaultDeviceProfile = returnVals.get("ciscoCCNatDefaultDeviceProfile");
      if (null != defaultDeviceProfile)
      {
        userInfo.setDefaultDeviceProfile((String) defaultDeviceProfile.get());
      }
    }
    catch (Exception e) {
      // Every failure, including the exhausted-retry error and a bad cast, is reported as -5140
      // and the original exception is not passed on.
      throw new OperationError(-5140,"getCCNApplicationProfileDetails" );
    }
    trace.infoTraceExit("getCCNApplicationProfileDetails ");
  }

  /*** get the LDAP DN For a given user id ***/
  private Vector getDNForUserId(Vector userids) throws Exception {
      String filter = new String();
      String filter2 = "";
      NamingEnumeration results = null;
      String userid = null;
      Vector returnVector = new Vector();
      new String("");
      trace.infoTraceEnter("getDNForUserId ");
      try {
          SearchControls searchControls = new SearchControls();
          // Only the profile string is requested; the DN is taken from the result name, not from
          // any attribute.
          String userProfile[] = {"ciscoatUserProfileString"};
          searchControls.setReturningAttributes(userProfile);
          // Builds an OR of uid matches ANDed with the user object class; ids "a" and "b" with
          // uidAttrName "uid" give (&(|(uid=a)(uid=b))(objectclass=C)), where C is
          // DirConfigInfo.userObjectClass.
          filter2 = "(&(|";

          Enumeration iter = userids.elements();
          while (iter.hasMoreElements()) {
              userid = (String) iter.nextElement();
              filter2 += "(" + uidAttrName + "=" + escapeFilter(userid) + ")";
          }
          filter2+=")(objectclass="+DirConfigInfo.userObjectClass+"))";
          searchControls.setSearchScope(SearchControls.SUBTREE_SCOPE);
          boolean done=false;
          int tries=0;
          // Same retry scheme as the other lookups: up to four searches, reconnecting between
          // them.
          while (!done && tries <= MAX_TRIES) {
            try {
              results = ctx.search(config.getUserBase(), filter2, searchControls);
              done = true;
            }catch (CommunicationException e) {
              if (tries < MAX_TRIES) {
                if (tries > 0) {
                  Sleep();
                }
                makeConnection();
              }
              tries++;
            }
          }

          if (tries > MAX_TRIES) {
            trace.infoTraceError("getDNForUserId");
            OperationError e = new OperationError(-1101, "Error: Cannot Connect to LDAP directory. Exceeded the max# of tries");
            e.fillInStackTrace();
            throw e;
          }

          String userDN = new String("");
          while (results != null && results.hasMore()) {
              SearchResult searchResult = (SearchResult) results.next();
              String userProfileDN = null;
              // Relative names are completed by appending the user base the search ran from;
              // absolute names are used as they are.
              if (searchResult.isRelative() == true) {
                  userDN = processName(searchResult.getName());
                  userProfileDN = userDN + "," + config.getUserBase();
                  trace.infoTrace("userDN (relative) " + userProfileDN);
              } else {
                  userProfileDN = processName(searchResult.getName());
                  trace.infoTrace("userDN (absolute) " + userProfileDN);
              }
              // One DN per matching entry, in the order the directory returns them, so several ids
              // can yield several DNs.
              returnVector.addElement(userProfileDN);

          } //while more
      }

      catch (Exception ne) {
              // Logs and rethrows the exception unchanged, so callers see either OperationError
              // -1101 or the naming exception itself.
              trace.infoTraceError("getDNForUserId ");
              ne.printStackTrace();
              trace.exceptionTrace(ne);
              throw ne;
      }
      trace.infoTraceExit("getDNForUserId ");
      return returnVector;
  }

  /*** get the LDAP DN For a given user id ***/
  private String getDNForUserId(String mypin) throws Exception {
      trace.infoTraceEnter("getDNForUserId ");
      // A null or blank id returns "" without touching the directory.
      if ((mypin == null) || (mypin.trim().equals(""))) {
          return "";
      }
      Vector param = new Vector();
      param.addElement(mypin);
      Vector att = getDNForUserId(param);
      trace.infoTraceExit("getDNForUserId ");
      // When several entries match, only the first DN returned by the search is used.
      if (!att.isEmpty()) {
          return (String) att.elementAt(0);
      } else {
          return "";
      }
  }

  /** Returns the devices of oldList that are not in newList. */
  private Vector getDeletedDevices(Vector newList, Vector oldList) {
      // Walks oldList in order and keeps each entry that newList does not contain by equals; a
      // value repeated in oldList appears as often as it repeats there.
      Vector deletedDevs = new Vector();
      String dev = new String();
      Enumeration iter = oldList.elements();
      if (null != iter) {
          while (iter.hasMoreElements()) {
              dev = (String) iter.nextElement();
              if (!newList.contains(dev)) {
                  deletedDevs.addElement(dev);
              }
          }
          return deletedDevs;
      } else {
          return deletedDevs;
      }
  }

  /**
   * Searches the device base for ciscoCCNocDevice entries matching the extra filter filsearch,
   * then resolves each hit's cn through deviceTableByName. The result always starts with a marker
   * DeviceInfo: ("true","true") when the count limit was hit, otherwise ("false","false"); the
   * cached devices follow it.
   */
  private Vector getDeviceInfoHelper(String filsearch) {
    boolean tooManyEntries = false;
    trace.infoTraceEnter("getDeviceInfoHelper");
    String filter = "";
    NamingEnumeration results = null;
    Vector returnVal = new Vector();
    boolean done = false;
    int tries = 0;
    try {
      SearchControls searchControls = new SearchControls();

      String attrs[] = {"cn"} ;

      searchControls.setReturningAttributes(attrs);
      // The count limit is applied only when configured as a positive value; zero or less leaves
      // the search unlimited.
      if (DirConfigInfo.max_search_entries > 0) {
        searchControls.setCountLimit(DirConfigInfo.max_search_entries);
      }

      filter = "(&";
      // filsearch must be a complete filter item; "(cn=SEP*)" gives
      // (&(objectclass=ciscoCCNocDevice)(cn=SEP*)).
      filter = filter + "(objectclass=ciscoCCNocDevice)" + filsearch + ")";

      searchControls.setSearchScope(SearchControls.SUBTREE_SCOPE);
      while (!done && tries <= MAX_TRIES) {
        try {
          results = ctx.search(DirConfigInfo.deviceBase,filter, searchControls);
          done = true;
        }catch (CommunicationException e) {
          if (tries < MAX_TRIES) {
            if (tries > 0) {
              Sleep();
            }
            makeConnection();
          }
          tries++;
        }
      }

      if (tries > MAX_TRIES) {
        trace.errorTrace("Could not connect to LDAP Server\n");
        OperationError e = new OperationError(-1101, "Error: Cannot Connect to LDAP directory. Exceeded the max# of tries");
        e.fillInStackTrace();
        throw e;
      }

      while(results != null && results.hasMore()) {
	Object oNext = results.next();
        SearchResult searchResult = (SearchResult) oNext;
	Attributes attrs1 = searchResult.getAttributes();

        // Only cn is read from the directory; all other device details come from the cache entry
        // under that name.
        String deviceName = (String)attrs1.get("cn").get();
        Vector cachedDeviceInfoVector = (Vector) deviceTableByName.get(deviceName);
        DeviceInfo cacheinfo = (null == cachedDeviceInfoVector) ? null : (DeviceInfo) cachedDeviceInfoVector.firstElement();
        if(null != cacheinfo) {
          returnVal.addElement(cacheinfo);
        }
      }
      results.close();

    }
    catch(SizeLimitExceededException slee) {
      // Devices collected before the limit was exceeded stay in the list, behind the "true"
      // marker.
      returnVal.insertElementAt(new DeviceInfo("true", "true"), 0); //1st elem
      tooManyEntries = true;
    }

    catch (Exception e) {
      // Other failures are logged and swallowed, so the caller gets whatever was collected, led by
      // the "false" marker.
      trace.errorTrace("DN= " + DirConfigInfo.dn + " URL= " + DirConfigInfo.ldapURL);
      trace.exceptionTrace(e); // Print the stack trace
      e.printStackTrace();
    }
    if (!tooManyEntries) {
      returnVal.insertElementAt(new DeviceInfo("false", "false"), 0);
    }
    trace.infoTraceExit("getDeviceInfoHelper");
    return returnVal;
  }   //getDeviceInfoHelper

  /**
   * Builds a time-based string, a dash and a brace followed by milliseconds, seconds, minutes,
   * hour, day, month, year and a closing brace.
   */
  private String getGUID () {
    try {
      // Sleeping one millisecond makes two back-to-back calls fall on different millisecond
      // values.
      Thread.sleep(1);
    } catch (InterruptedException ie) {
    }
    Date now = new GregorianCalendar().getTime();
    SimpleDateFormat formatter = new SimpleDateFormat ("-{SSSssmmHHddMMyyyy}");
    String str = formatter.format(now);
    return str;
  }

   /**
    * Finds the first user under the user base whose uid attribute or ciscoatGUID equals the given
    * value, and returns its GUID when forGUID is set, otherwise its user id. No match returns "",
    * a null or empty input raises OperationError 300, and lookup failures raise OperationError
    * 1002 carrying the cause's message.
    */
   private String getGUIDandUID (String guid, boolean forGUID)
       throws OperationError {
    trace.infoTraceEnter("getGUIDandUID");

   if (null != guid && !guid.equals(""))
   {
      String filter = "";
      NamingEnumeration results = null;
      String foundGuid = "";
      String foundUid = "";
      int tries = 0;
      boolean done = false;

      try {
        SearchControls searchControls = new SearchControls();
        String attrs[] = {uidAttrName, "ciscoatGUID"} ;
        searchControls.setReturningAttributes(attrs);
        if (null != guid && guid.length() > 0) {
          filter += "(&" + baseFilter;
          // The same value is tested against both attributes, so a caller may pass either a user
          // id or a GUID: with value v the filter is (&B(|(uid=v)(ciscoatGUID=v))), where B is
          // baseFilter and uid stands for uidAttrName.
          filter += "(|(" + uidAttrName + "=" + escapeFilter(guid) + ")";
          filter += "(ciscoatGUID=" + escapeFilter(guid) + ")))";
        }
        else {
          filter = baseFilter;
        }
        searchControls.setSearchScope(SearchControls.SUBTREE_SCOPE);
        while (!done && tries <= MAX_TRIES) {
          try {
			results = ctx.search(config.getUserBase(),filter, searchControls);
            done = true;
          }catch (CommunicationException e) {
            if (tries < MAX_TRIES) {
              if (tries > 0) {
                Sleep();
              }
              makeConnection();
            }
            tries++;
          }
        }

        if (tries > MAX_TRIES) {
          trace.errorTrace("Could not connect to LDAP Server\n");
          OperationError e = new OperationError(-1101, "Error: Cannot Conenct to LDAP directory. Exceeded the max# of tries");
          e.fillInStackTrace();
          throw e;
        }

        // Only the first result is read; any further matches are ignored.
        if (null != results && results.hasMore()) {
          SearchResult searchResult = (SearchResult) results.next();

          if(null != searchResult)  {
            Attributes attrs1 = searchResult.getAttributes();

            if(null == attrs1) {
              // An entry without attributes returns "" straight away, before the enumeration is
              // closed.
              return "";
            }

            Attribute tmpuid = attrs1.get(uidAttrName);
            Attribute tmpguid = attrs1.get("ciscoatGUID");

            if (null != tmpguid) {
              foundGuid = (String) tmpguid.get();
            }
            if (null != tmpuid) {
              foundUid = (String) tmpuid.get();
            }

          } //Search Result
        } // if
        results.close();
      }
      catch(Exception e) {
        e.printStackTrace();
        trace.errorTrace("User Base = " + config.getUserBase() + " Filter =" + filter);
        trace.exceptionTrace(e); // Print the stack trace
        trace.infoTraceError("getGUIDandUID");
        throw new OperationError(1002, e.getMessage());
      }
      trace.infoTraceExit("getGUIDandUID");
      // A missing attribute leaves its value at "", so forGUID on a user without ciscoatGUID
      // returns "".
      return (forGUID && null != foundGuid) ? foundGuid : foundUid;
   }
   else
   {
      throw new OperationError(300, "Operation not supported");
   }
   }

   /**
    * Collects all IPMA managers (entries with an admin assistant) together
    * with their assistants.
    *
    * @param managerInfo Filled with the manager info keyed by manager id.
    * @param assistantInfo Filled with the assistant info keyed by assistant id.
    * @param groupId Passed on when collecting manager and assistant info.
    * @param forGUID If set, users with incomplete info are skipped instead of failing.
    */
   private void getIPMAManagersAssistants (Hashtable managerInfo, Hashtable assistantInfo,
       String groupId, boolean forGUID)
      throws Exception {

      trace.infoTraceEnter("getIPMAManagersAssistants");
      String filter = "";
      NamingEnumeration results = null;

      // All three inputs are checked before any search; a null one raises -6010 at once.
      if (null == managerInfo || null == assistantInfo || null == groupId) {
        trace.infoTrace("Input param cannot be null");
        throw new OperationError(-6010,"Input param cannot be null");
      }

      try
      {
         SearchControls searchControls = new SearchControls();

         String attrs[] =
         {
            "ciscoCCNatAdminAssistant",
            "ciscoatGUID",
            "ciscoCCNatUserLocale",
            "ciscoatAppProfile",
            "ciscoatProfileOwner",
         };
         searchControls.setReturningAttributes(attrs);

         // Filter for finding managers
         filter = "(&";
         // Managers are the user profiles that have at least one ciscoCCNatAdminAssistant value.
         filter += "(ciscoCCNatAdminAssistant=*)";
         filter += "(objectclass=ciscoocUserProfile))";
         searchControls.setSearchScope(SearchControls.SUBTREE_SCOPE);

         boolean done = false;
         int tries = 0;

         trace.infoTrace("Searching for IPMA managers");
         // Same retry scheme as the other lookups, run against DirConfigInfo.ccnBase.
         while (!done && tries <= MAX_TRIES) {
           try {
             results = ctx.search(DirConfigInfo.ccnBase,filter, searchControls);
             done = true;
           } catch (CommunicationException e) {
             if (tries < MAX_TRIES) {
               if (tries > 0) {
                 Sleep();
               }
               makeConnection();
             }
             tries++;
           }
         }

         if (tries > MAX_TRIES) {
           trace.infoTraceError("getIPMAManagersAssistants");
           OperationError e = new OperationError(-1101, "Error: Cannot Connect to LDAP directory. Exceeded the max# of tries");
           e.fillInStackTrace();
           throw e;
         }

        String managerId = new String("");
         while(results != null && results.hasMore()) {
            // Reset for each entry so that log messages and the managerInfo key refer to the
            // current manager.
            managerId = "";
            try {
                 SearchResult searchResult = (SearchResult)results.next();
                 // Now get the name of this search result.
                 String userProfileDN = processName(searchResult.getName());

                 // The user profile
                 Attributes managerAtt = searchResult.getAttributes();
                 IPMAManagerInfo mgrInfo = new IPMAManagerInfo();
                 // A GUID, when present, drives the manager lookup and the manager id is read back
                 // from the filled handle; otherwise ciscoatProfileOwner is taken as the user id,
                 // and an entry with neither fails.
                 Attribute att = managerAtt.get("ciscoatGUID");
                 if (null != att) {
                    String guid = (String)att.get();
                    if (null != guid && guid.length() != 0) {
                      trace.infoTrace("Collecting the information for the manager with GUID " + guid);
                      collectIPMAManagerInfo(mgrInfo, guid, true, groupId, forGUID);
                      managerId = mgrInfo.getUserHandle().getUserId();
                      trace.infoTrace("userId of the manager is userId " + managerId);
                    }
                 }
                 else {
                   att = managerAtt.get("ciscoatProfileOwner");
                   if (null == att) {
                     OperationError  e = new OperationError(-6010, "getIPMAManagersAssistants failed ");
                     throw e;
                   }
                   managerId = (String)att.get();
                   if (null != managerId && managerId.length() != 0) {
                     trace.infoTrace("Collecting the information for the manager with userId " + managerId);
                     collectIPMAManagerInfo(mgrInfo, managerId, false, groupId, forGUID);
                   }
                 }

                 // Relative names are completed with ccnBase, the base the search ran from.
                 if (searchResult.isRelative() == true){

                    mgrInfo.getUserHandle().setUserProfileDN(userProfileDN + "," + DirConfigInfo.ccnBase);
                 }
                 else {
                    mgrInfo.getUserHandle().setUserProfileDN(userProfileDN);
                }
                trace.infoTrace("UserProfile for the manager is " + mgrInfo.getUserHandle().getUserProfileDN());

                 // A missing locale is only traced; the manager is still collected.
                 att = managerAtt.get("ciscoCCNatUserLocale");
                 if (null != att) {
                   String userLocale = (String) att.get();
                   if (userLocale != null ) {
                      mgrInfo.setLocale(userLocale);
                   }
                 }
                 else trace.infoTraceError("UserLocale is not set for user " + managerId);

                 String appProfile = new String ("");
                 String appProfileDN = "";

                 NamingEnumeration iter = managerAtt.get("ciscoatAppProfile").getAll();
                 while (iter.hasMoreElements()) {
                     appProfile = (String) iter.nextElement();
                     trace.infoTrace("Applications Profile " + appProfile);
                     // Picks the first profile whose lower-cased value contains "-ccnprofile"
                     // after its first character; a value starting with it is skipped. With no
                     // match appProfileDN stays "" and "" is still stored.
                     if (appProfile.toLowerCase().indexOf("-ccnprofile") > 0) {
                       appProfileDN = appProfile;
						break;
                     }
                 }
                 iter.close();
                 if(null != appProfileDN){
                      mgrInfo.getUserHandle().setAppProfileDN(appProfileDN);
                      trace.infoTrace("AppProfile for the manager is " + appProfileDN);
                 }

                 // Get all Assistant attributes
                 att = managerAtt.get("ciscoCCNatAdminAssistant");
                 // Each assistant value is resolved on its own, and the returned id both lists the
                 // assistant under this manager and keys assistantInfo.
                 if(null != att) {
                   String assist = null;
                   NamingEnumeration values = att.getAll();
                   while (values.hasMoreElements()) {
                     assist = (String)values.nextElement();
                     if (null == assist) {
                         trace.infoTrace("assist is null for ManagerId " + managerId);
                         continue;
                     }
                     IPMAAssistantInfo assistInfo = new IPMAAssistantInfo();
                     trace.infoTrace("Collecting the information for assistant " + assist);

                     String assistantId = null;
                     try {
                       assistantId = collectIPMAAssistantInfo(assistInfo, assist, groupId, forGUID);
                     }
                     catch (Exception e) {
                       trace.infoTraceError("Failed to retrieve IPMA assistant's info = " + e);
                       // With forGUID a failing assistant is dropped and the others are still
                       // processed; otherwise the exception ends the whole walk.
                       if (forGUID) {
                         trace.infoTrace("Ignoring IPMA Assistant=" + managerId);
                         continue;
                       }
                       else {
                         trace.infoTrace("Throwing exception for incomplete IPMA Assistant info=" + managerId);
                         throw e;
                       }
                     }

                     // A null id means nothing could be resolved, so the assistant is neither
                     // listed nor stored.
                     if (null == assistantId) {
                         trace.infoTrace("Assistant Id  is null for ManagerId " + managerId);
                         continue;
                     }
                     mgrInfo.getAssistantsList().addElement(assistantId);
                     assistantInfo.put(assistantId, assistInfo);
                  }//while assist
                  values.close();
				}// if (null != att)
				// Keyed by managerId; a later manager with the same id replaces the earlier entry.
				managerInfo.put(managerId, mgrInfo);
            } // try managers
            catch (Exception e) {
                    // Per-manager failure: forGUID skips this manager, otherwise the error
                    // propagates and the handler below turns it into -6010, leaving any managers
                    // already stored in managerInfo.
                    trace.infoTraceError("Failed to retrieve IPMA user's info = " + e);
                    if (forGUID) {
                      trace.infoTrace("Ignoring IPMA user=" + managerId);
                      continue;
                    }
                    else {
                      trace.infoTrace("Throwing exception for incomplete IPMA user info=" + managerId);
                      throw e;
                    }
            }
        } // while managers
        results.close();
      }
      catch (Exception ne) {
              trace.infoTraceError("getIPMAManagersAssistants");
              ne.printStackTrace();
              trace.exceptionTrace(ne);
              // Every failure, including the -1101 connection error, reaches the caller as -6010.
              throw new OperationError(-6010, "getIPMAManagersAssistants failed ");
      }

      trace.infoTraceExit("getIPMAManagersAssistants");
      return;
   }

   /**
    * For map Unicode string to digits.
    *
    */
    private String getMapping(String number) {
       trace.infoTraceEnter("getMapping");

       // Lower-casing first lets upper-case letters map like lower-case ones.
       String key = "", number_temp = number.toLowerCase();

      while(number_temp.length() > 0){
	char ch = number_temp.charAt(0);
	// Uses the phone keypad layout: "Abc1" becomes "2221". Characters other than digits and a to
	// z, such as spaces or '+', add nothing to the key.
	switch(ch){
	case '0': key =  key + "0"; break;
	case '1' : key =  key + "1"; break;
	case '2' :
	case 'a' :
	case 'b' :
	case 'c' : key =  key + "2"; break;
	case '3' :
	case 'd' :
	case 'e' :
	case 'f' : key =  key + "3"; break;
	case '4' :
	case 'g' :
	case 'h' :
	case 'i' : key =  key + "4"; break;
	case '5' :
	case 'j' :
	case 'k' :
	case 'l' : key =  key + "5"; break;
	case '6' :
	case 'm' :
	case 'n' :
	case 'o' : key =  key + "6"; break;
	case '7' :
	case 'p' :
	case 'q' :
	case 'r' :
	case 's' : key =  key + "7"; break;
	case '8' :
	case 't' :
	case 'u' :
	case 'v' : key =  key + "8"; break;
	case '9' :
	case 'w' :
	case 'x' :
	case 'y' :
	case 'z' :key = key + "9"; break;
	}
	// Drops the first character each pass, so the loop runs once per character and ends on the
	// empty string.
	number_temp = number_temp.substring(1);
      }
      trace.infoTraceExit("getMapping");
      return key;
    }


/*
 * Reads user entries from an LDAP directory over a shared DirContext and maps them to user ids and
 * DirUserInfo records. Every directory call made on ctx goes through the same retry loop: a
 * CommunicationException triggers makeConnection, with a Sleep before every reconnect but the
 * first, and after four failed attempts the call gives up with error -1101. Device lookups run in
 * two stages. The first search finds application profiles that list the device, and the second
 * resolves each profile's GUID or owner to the uid of a user entry. The uid and department
 * attribute names are read from instance fields rather than fixed in the code, so every lookup
 * depends on them being set.
 */
	/**
	 * Returns the naming attribute of the entry at the managerDn specified,
	 * or an empty string if it could not be read.
	 */
	private String getNameFromManagerDN(String managerDn) throws Exception {

		// Does an OBJECT_SCOPE search on the DN itself, so at most one entry comes back, and only
		// if it has the user object class.
		trace.infoTraceEnter("getNameFromManagerDN");

		NamingEnumeration ne = null;
		String managerName = "";

		try {

			// Only the uid attribute is requested, which keeps the result to the single value read
			// below.
			SearchControls constraints = new SearchControls();
			String attrsToFetch[] = {uidAttrName};
			constraints.setReturningAttributes(attrsToFetch);

			String filter = "(objectclass=" + DirConfigInfo.userObjectClass + ")";
			constraints.setSearchScope(SearchControls.OBJECT_SCOPE);

			int count = 0;
			boolean success = false;
			// Trace of a steady outage: failures at count 0, 1 and 2 each reconnect (sleeping
			// before the second and third), the failure at count 3 only increments to 4, and the
			// loop stops.
			while (!success && count <= MAX_TRIES) {
				try {
					ne = ctx.search(managerDn, filter, constraints);
					success = true;
				} catch (CommunicationException ce) {
					if (count < MAX_TRIES) {
						if (count > 0)
							Sleep();
						makeConnection();
					}
					count++;
				}
			}
			// Only reached with count 4 when every attempt failed; success leaves count at 3 or
			// less.
			if (count > MAX_TRIES) {
				trace.errorTrace("Could not connect to LDAP Server\n");
				OperationError myoe = new OperationError(-1101,
				"Error: Cannot Conenct to LDAP directory. Exceeded the max# of tries");
				myoe.fillInStackTrace();
				throw myoe;
			}

			trace.infoTrace("Search Suc.........");

			// No match leaves managerName as the empty string, and so does any exception caught
			// below.
			if ((null != ne) && ne.hasMore()) {
				managerName = (String)
					((SearchResult)ne.next()).getAttributes().get(uidAttrName).get();
				trace.infoTrace("Manager(Naming attribute) = " + managerName);
			} else {
				trace.infoTrace("No object found corresponding to filter = " + filter);
			}
		} catch (Exception e) {
			trace.errorTrace("----Exception encountered while getting Manager Details---");
			trace.infoTraceError("getNameFromManagerDN");
		}

		trace.infoTraceExit("getNameFromManagerDN");
		return managerName;
	} // getNameFromManagerDN



	/**
	 * Returns boolean
	 *
	 * @param id Name of the device
	 * @param userID id of the user whose ownership is to be checked.
	 *
	 * Note: This method should not be used by methods in this interface class
	 */
	private boolean isOwnedByOtherUser(String id, String userID)
	throws OperationError {

		// Precondition: both arguments must be non-empty, otherwise error 300 is thrown before any
		// lookup.
		trace.infoTraceEnter("isOwnedByOtherUser");

		// check for null or empty string
		if (null == id || id.equals(""))
			throw new OperationError(300, "Not supported");
		if (null == userID || userID.equals(""))
			throw new OperationError(300, "Not supported");

		// A device with no recorded owner counts as not owned by another user, so the result is
		// false.
		String ownerId = getUserIdForOwnedDeviceName(id);
		if (ownerId == null || ownerId.length() == 0)
			return false;

		trace.infoTraceExit("isOwnedByOtherUser");
		// Case is ignored, so an owner "Alice" and a userID "alice" count as the same user.
		return !ownerId.equalsIgnoreCase(userID);
	} // isOwnedByOtherUser


	/**
	 *
	 * This method is used to extract the UserProfile Object
	 * from the searched atributes.
	 */
	private DirUserInfo getUserAttributes(Attributes Attrs)
	throws OperationError {

		// uid and cn are required, and a missing one fails with -5150; every other field falls
		// back to the empty string.
		trace.infoTraceEnter("getUserAttributes ");

		String commonNameValue = "";
		DirUserInfo info;

		try {
			// Attrs.get returns null for an absent attribute, so a missing uid raises a
			// NullPointerException that the outer catch turns into -5150.
			String userId = (String) Attrs.get(uidAttrName).get();
			trace.infoTrace("UID =" + userId + "\n");

			// read but not passed on; a missing cn still fails the lookup
			String cn = (String) Attrs.get("cn").get();

			// Optional attributes are null-checked one by one, so an entry without them still
			// yields a record.
			Attribute givenNameAttr = Attrs.get("givenName");
			String givenName;
			if (null != givenNameAttr)
				givenName = (String) givenNameAttr.get();
			else
				givenName = "";

			String middleName = "";
			Attribute middleNameAttr = Attrs.get("middleName");
			if (null != middleNameAttr)
				middleName = (String) middleNameAttr.get();

			Attribute surNameAttr = Attrs.get("sn");
			String surName;
			if (null != surNameAttr)
				surName = (String) surNameAttr.get();
			else
				surName = "";

			String telephoneNumber = "";
			Attribute telephoneAttr = Attrs.get("telephoneNumber");
			if (null != telephoneAttr)
				telephoneNumber = (String) telephoneAttr.get();

			// A missing department attribute leaves the field empty rather than failing the
			// record.
			Attribute departmentAttr = Attrs.get(departmentAttrName);
			String department = "";
			if (null != departmentAttr)
				department = (String) departmentAttr.get();

			// The Manager value is a DN; it is escaped with escapeJNDI and resolved to the
			// manager's uid, so the record stores a uid rather than a DN.
			String manager = "";
			Attribute managerAttr = Attrs.get("Manager");
			if (null != managerAttr) {
				String managerDn = (String) managerAttr.get();
				trace.infoTrace("getting Manager attribute " + managerDn);
				try {
					// A failed manager lookup only empties the manager field and never fails the
					// whole record.
					manager = getNameFromManagerDN(escapeJNDI(managerDn));
				} catch (Exception e) {
					trace.infoTrace("Exception getting the manager dn");
					manager = "";
				}
			}

			// The second argument is DirUserInfo's password, which a lookup leaves empty.
			info = new DirUserInfo(userId, commonNameValue, givenName, middleName,
					surName, telephoneNumber, department, manager);
		} catch (Exception e) {
			trace.infoTraceError("getUserAttributes ");
			throw new OperationError(-5150, "getUserAttributes");
		}

		trace.infoTraceExit("getUserAttributes ");
		return info;
	} // getUserAttributes



	/**
	 * This is a private helper method
	 * Returns the matching userIds corresponding to the dns specified
	 *
	 */
	private Vector getUserIdForDN(Vector userDNs) throws Exception {

		// Results keep the input order, one uid per DN; an empty vector gives an empty result.
		trace.infoTraceEnter("getUserIdForDN ");

		Attributes matchAttrs = null;
		String dn = "";
		String userId;


		Vector userIdVect = new Vector();
		
		try {

		 	// Get attributes for user DNs
			Enumeration dnE = userDNs.elements();
			while (dnE.hasMoreElements()) {
				dn = (String)dnE.nextElement();

				matchAttrs = null;
				// The retry state is reset for each DN, so every DN gets its own four attempts.
				int count = 0;
				boolean success = false;
				while (!success && count <= MAX_TRIES) {
					try {
						matchAttrs = ctx.getAttributes(dn);
						success = true;
					} catch (CommunicationException ce) {
						if (count < MAX_TRIES) {
							if (count > 0)
								Sleep();
							makeConnection();
						}
						count++;
					}
				}
				if (count > MAX_TRIES) {
					trace.errorTrace("Could not connect to LDAP Server\n");
					OperationError myoe = new OperationError(-1101,
					"Error: Cannot Conenct to LDAP directory. Exceeded the max# of tries");
					myoe.fillInStackTrace();
					throw myoe;
				}


				// A DN whose entry lacks the uid attribute throws a NullPointerException, which is
				// traced and rethrown below, so the whole batch fails.
				userId = (String)
					matchAttrs.get(uidAttrName).get();
				userIdVect.addElement(userId);
			}
			
		} catch (Exception e) {
			trace.infoTraceError("getUserIdForDN ");
			e.printStackTrace();
			trace.exceptionTrace(e);
			// The original exception is rethrown unchanged after printing and tracing.
			throw e;
		}

		trace.infoTraceExit("getUserIdForDN ");

		return userIdVect;
	} // getUserIdForDN

	/**
	 * This private method is used internally in this interface class
	 * Returns the matching userId corresponding to the dn specified
	 *
	 */
	private String getUserIdForDN(String userDN) throws Exception {

		// Wraps the single DN in a vector to reuse the batch lookup.
		trace.infoTraceEnter("getUserIdForDN");

		Vector dnVect = new Vector();

		dnVect.addElement(userDN);
		Vector userIdVect = getUserIdForDN(dnVect);
		trace.infoTraceExit("getUserIdForDN");
		// The batch call either throws or returns one entry per DN, so index 0 always exists here.
		return (String)userIdVect.elementAt(0);
	} // getUserIdForDN




	/**
	 * This private method is used internally in this interface class
	 * Returns the matching userIds corresponding to the deviceName specified
	 *
	 */

	private Vector getUserIdsForDevice(String deviceName, int deviceOwner)
	throws OperationError {

		// deviceOwner selects which profile attribute must list the device: 0 for controlled
		// devices, 1 for owned devices.
		trace.infoTraceEnter("getUserIdsForDevice");

		// check for null or empty string
		if (null == deviceName || deviceName.equals(""))
			throw new OperationError(300, "Not supported");

		Attributes matchAttrs = null;
		SearchResult sr = null;
		NamingEnumeration ne = null;
		NamingEnumeration attrsVals = null;
		Attribute userIdAttr = null;
		String userId;
		Vector dnVect = new Vector();
		NamingEnumeration neProfiles = null;
		Attribute guidAttr = null;
		Attribute ownerAttr = null;
	

		try {

			SearchControls constraints = new SearchControls();
			String attrsToFetch[] = {"ciscoatGUID", "ciscoatProfileOwner"};
			constraints.setReturningAttributes(attrsToFetch);

			String filter = "";

			// Example: "dev1" with deviceOwner 1 builds "(&(ciscoCCNatOwnedDevices=dev1)" here,
			// and the closing clause below completes it as
			// "(&(ciscoCCNatOwnedDevices=dev1)(objectclass=ciscoCCNocAppProfile))".
			if (deviceOwner == 0) {
				filter = "(&(ciscoCCNatControlDevices=" +
							escapeFilter(deviceName) + ")";
			} else if (deviceOwner == 1) {
				filter = "(&(ciscoCCNatOwnedDevices=" +
							escapeFilter(deviceName) + ")";
			} else {
				throw new OperationError(300, "Not supported");
			}


			// This appended clause supplies the final parenthesis that closes the "(&" opened in
			// both branches above.
			filter += "(objectclass=ciscoCCNocAppProfile))";
			constraints.setSearchScope(SearchControls.SUBTREE_SCOPE);

			// First-stage search over the profile base, retried the same way as the other
			// directory calls.
			int count2 = 0;
			boolean success2 = false;
			while (!success2 && count2 <= MAX_TRIES) {
				try {
					ne = ctx.search(DirConfigInfo.profileBase,
							filter,
							constraints);
					success2 = true;
				} catch (CommunicationException ce) {
					if (count2 < MAX_TRIES) {
						if (count2 > 0)
							Sleep();
						makeConnection();
					}
					count2++;
				}
			}
			if (count2 > MAX_TRIES) {
				trace.errorTrace("Could not connect to LDAP Server\n");
				OperationError myoe = new OperationError(-1101,
				"Error: Cannot Conenct to LDAP directory. Exceeded the max# of tries");
				myoe.fillInStackTrace();
				throw myoe;
			}		

			trace.infoTrace("User-ids corresponding to deviceName " + deviceName);

			// Each object is a system profile object
			while ((null != ne) && ne.hasMore()) {

				// Each result is a profile; its GUID, or failing that its owner, names the users
				// to collect.
				sr = (SearchResult)ne.next();
				matchAttrs = sr.getAttributes();
				guidAttr = matchAttrs.get("ciscoatGUID");	
				ownerAttr = matchAttrs.get("ciscoatProfileOwner");


				// Second-stage controls are rebuilt for each profile with subtree scope.
				SearchControls constraints2 = new SearchControls();
				constraints2.setSearchScope(SearchControls.SUBTREE_SCOPE);

				// A GUID takes precedence: when one is present, the owner attribute is never
				// consulted.
				if (null != guidAttr) {
				// only the first value is used
				attrsVals = guidAttr.getAll();
				if (attrsVals.hasMore()) {
					String guid = (String) attrsVals.next();
					String filter2 =
						"(&(ciscoatGUID=" +
							escapeFilter(guid) + ")"+
						"(objectclass=" +	DirConfigInfo.userObjectClass + "))";

					
					int count3 = 0;
					boolean success3 = false;
					while (!success3 && count3 <= MAX_TRIES) {
						try {
							neProfiles = ctx.search(config.getUserBase(),
									filter2,
									constraints2);
							success3 = true;
						} catch (CommunicationException ce) {
							if (count3 < MAX_TRIES) {
								if (count3 > 0)
									Sleep();
								makeConnection();
							}
							count3++;
						}
					}
					if (count3 > MAX_TRIES) {
						trace.errorTrace("Could not connect to LDAP Server\n");
						OperationError myoe = new OperationError(-1101,
						"Error: Cannot Conenct to LDAP directory. Exceeded the max# of tries");
						myoe.fillInStackTrace();
						throw myoe;
					}		

					// Every user entry matching the GUID is added, so one profile can contribute
					// several ids.
					while ((null != neProfiles) && neProfiles.hasMore()) {
						sr = (SearchResult)neProfiles.next();
						matchAttrs = sr.getAttributes();
						userIdAttr = matchAttrs.get(uidAttrName);

						userId = (String) userIdAttr.get();
						dnVect.addElement(userId);
					} // while neProfiles.hasMore();
					neProfiles.close();
				}
			} else if (null != ownerAttr) {
					// only the first value is used
					attrsVals = ownerAttr.getAll();
					if (attrsVals.hasMore()) {
						String owner = (String) attrsVals.next();

						// Example: owner "jsmith" builds "(&(<uid
						// attribute>=jsmith)(objectclass=<user object class>))", which matches
						// that user's entry.
						String filter2 = "(&(" + uidAttrName + "=" +
								escapeFilter(owner) + ")(objectclass=" +
									DirConfigInfo.userObjectClass + "))";


						int count3 = 0;
						boolean success3 = false;
						while (!success3 && count3 <= MAX_TRIES) {
							try {
								neProfiles = ctx.search(config.getUserBase(),
														filter2,
														constraints2);
								success3 = true;
							} catch (CommunicationException ce) {
								if (count3 < MAX_TRIES) {
									if (count3 > 0)
										Sleep();
									makeConnection();
								}
								count3++;
							}
						}
						if (count3 > MAX_TRIES) {
							trace.errorTrace("Could not connect to LDAP Server\n");
							OperationError myoe = new OperationError(-1101,
							"Error: Cannot Conenct to LDAP directory. Exceeded the max# of tries");
							myoe.fillInStackTrace();
							throw myoe;
			}	


						while ((null != neProfiles) && neProfiles.hasMore()) {
							sr = (SearchResult)neProfiles.next();
							matchAttrs = sr.getAttributes();
							userIdAttr = matchAttrs.get(uidAttrName);

							userId = (String) userIdAttr.get();
							dnVect.addElement(userId);
						} // while neProfiles.hasMore();					
						neProfiles.close();
					}
				}				
			}
			// Closed only after all profiles are processed; any failure above skips it and reports
			// error 350.
			ne.close();
		} catch (Exception e) {
			e.printStackTrace();
			trace.exceptionTrace(e);
			trace.infoTraceError("getUserIdsForDeviceName");
			throw new OperationError(350,
			"Error getting the user-id corresponding to the deviceName\n");
		}

		// Builds a log string such as "a, b, "; ids are not de-duplicated, so a user reached
		// through two profiles appears twice.
		String ids = "";
		for (int i=0; i<dnVect.size(); i++)
			ids += dnVect.elementAt(i) + ", ";

		trace.infoTrace("getUserIdsForDeviceName. returning " +
		                dnVect.size() + " Users. " + ids);

		trace.infoTraceExit("getUserIdsForDeviceName");

		return dnVect;
	} // getUserIdsForDevice



	/**
	 * Returns the userIds of the owners of the application profiles
	 * in the given search results.
	 *
	 */
	private synchronized Vector getUserIdsFromApplicationProfiles(DirContext context,
			NamingEnumeration ne) throws OperationError {

		// Applies the same GUID-then-owner resolution as getUserIdsForDevice, but to results the
		// caller has already fetched and on the caller's context, with no retry or reconnect.
		trace.infoTraceEnter("getUserIdsFromApplicationProfiles");

		Vector dnVect = new Vector();

		try {
			// Each object is a system profile object
			while ((null != ne) && ne.hasMore()) {

				Attributes matchAttrs = ((SearchResult)ne.next()).getAttributes();
				Attribute guidAttr = matchAttrs.get("ciscoatGUID");
				Attribute ownerAttr = matchAttrs.get("ciscoatProfileOwner");

				SearchControls constraints = new SearchControls();
				constraints.setSearchScope(SearchControls.SUBTREE_SCOPE);

				// Only the first GUID or owner value is searched, and the GUID wins when both are
				// present.
				if (null != guidAttr) {
					// only the first value is used
					NamingEnumeration attrsVals = guidAttr.getAll();
					if (attrsVals.hasMore()) {
						String guid = (String) attrsVals.next();
						String filter = "(&(ciscoatGUID=" + escapeFilter(guid) + ")" +
							"(objectclass=" + DirConfigInfo.userObjectClass + "))";
						// Any failure here, including a lost connection, goes straight to the
						// catch and becomes error 350.
						NamingEnumeration neProfiles = context.search(config.getUserBase(),
								filter, constraints);
						while ((null != neProfiles) && neProfiles.hasMore()) {
							dnVect.addElement((String)
								((SearchResult)neProfiles.next()).getAttributes().get(uidAttrName).get());
						}
						neProfiles.close();
					}
					// attrsVals comes from getAll and is closed here in both branches once its
					// first value has been used.
					if (null != attrsVals)
						attrsVals.close();
				} else if (null != ownerAttr) {
					// only the first value is used
					NamingEnumeration attrsVals = ownerAttr.getAll();
					if (attrsVals.hasMore()) {
						String owner = (String) attrsVals.next();
						String filter = "(&(" + uidAttrName + "=" + escapeFilter(owner) + ")" +
							"(objectclass=" + DirConfigInfo.userObjectClass + "))";
						NamingEnumeration neProfiles = context.search(config.getUserBase(),
								filter, constraints);
						while ((null != neProfiles) && neProfiles.hasMore()) {
							dnVect.addElement((String)
								((SearchResult)neProfiles.next()).getAttributes().get(uidAttrName).get());
						}
						neProfiles.close();
					}
					if (null != attrsVals)
						attrsVals.close();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			trace.exceptionTrace(e);
			trace.infoTraceError("getUserIdsFromApplicationProfiles");
			throw new OperationError(350,
			"Error getting the user-id corresponding to the deviceName\n");
		}

		trace.infoTraceExit("getUserIdsFromApplicationProfiles");

		return dnVect;
	} // getUserIdsFromApplicationProfiles


    private Vector getUserInfoHelper(String userFilter, boolean getDevices, boolean ignoreError, boolean searchSystem) throws Exception {

    trace.infoTraceEnter("getUserInfoHelper");
    String filter="";
    NamingEnumeration answer=null;
    Attribute objUid=null;
    Attribute objCn=null;
    Attribute objGivenName=null;
    Attribute objMiddleName=null;
    Attribute objLastName=null;	
    Attribute objTelephoneNumber=null;
    Attribute objUserProfileString=null;
    Attribute objDepartment=null;
    Attribute objUsrProfileDN=null;
    Attribute objManagerDN=null;
    String uid="";
    String cn="";
    String givenName="";
    String middleName="";
    String lastName="";
    String telephoneNumber="";
    String manager="";
    String department="";
    String usrProfileDN="";
    Object objects =null;
    Vector vecUsers = new Vector();
    int limit=0;
    boolean sizeLimit=false;
    Vector countLimits=new Vector();
    try{
        SearchControls sc= new SearchControls();
        String[]  searchAttr= new String[10]; 
        searchAttr[0]=uidAttrName;
        searchAttr[1]="cn";
        searchAttr[2]="givenName";
        searchAttr[3]="middleName";
        searchAttr[4]="sn";
        searchAttr[5]="telephoneNumber";
        searchAttr[6]="Manager";
        searchAttr[7]="ciscoatUserProfileString";
        searchAttr[8]=departmentAttrName;
        searchAttr[9]="ciscoatUserProfile";
        sc.setReturningAttributes(searchAttr);
        if(DirConfigInfo.max_search_entries > 0)
            sc.setCountLimit(DirConfigInfo.max_search_entries);
        filter="(&"+userFilter+baseFilter+(searchSystem ? "" : SYSTEM_USER)+")";
        trace.infoTraceEnter(("Main Filter "+filter));
        sc.setSearchScope(SearchControls.SUBTREE_SCOPE);
        boolean expBool=false;
        int tries=0;
        while (!expBool && tries <= MAX_TRIES) {
            try {
                if(pageControlSupported==false)
                    answer = ctx.search(config.getUserBase(),filter,sc);
                else
                    answer = searchInternal(config.getUserBase(),filter,sc,countLimits);
                expBool = true;
            } catch (CommunicationException e) {
                if (tries < MAX_TRIES) {
                    if (tries > 0)
                        Sleep();
                    makeConnection();
                }
                tries++;
            }
        }

        if(tries >  MAX_TRIES ) {
            trace.errorTrace("Could not connect to LDAP Server\n");
            OperationError opExp=new OperationError(-1101,"Error: Cannot Conenct to LDAP directory. Exceeded the max# of tries");
            opExp.fillInStackTrace();
            throw opExp;
        } 
        if(countLimits.size() > 0) {
            sizeLimit=((Boolean)countLimits.elementAt(0)).booleanValue();
        }
        else
            sizeLimit=false;
        String uProfile="";
        String distinguishedName ="";
        String ldapEscapedDN="";
        while(null != answer &&	answer.hasMore()) {           
            objects = answer.next();
            if(((SearchResult)objects).isRelative()){
                //It is a relative name
               String _tmp_dn = ((SearchResult)objects).getName();
               _tmp_dn = processName(_tmp_dn);
               distinguishedName =  removeEscDnAttr(_tmp_dn) + "," + config.getUserBase();
               ldapEscapedDN = _tmp_dn + "," + config.getUserBase();
               trace.infoTrace("DN (relative) "+ distinguishedName);
            } else {
                //it is an absolute name
                ldapEscapedDN = ((SearchResult)objects).getName();
                ldapEscapedDN = processName(ldapEscapedDN);
                distinguishedName =  removeEscDnAttr(ldapEscapedDN);
                trace.infoTrace("DN (absolute) "+ distinguishedName);
            }
            Attributes attributes=((SearchResult)objects).getAttributes();			 
            objUid = attributes.get(uidAttrName);
            if (null == objUid)
                continue;
            uid=(String) objUid.get();
            if (null == uid)
                continue;
            trace.infoTrace("UID ="+uid+"\n");
            objCn = attributes.get("cn");				
            if (objCn == null)
                continue;
            cn = (String)objCn.get();
            objGivenName = attributes.get("givenName");				
            if (objGivenName != null)
                givenName = (String)objGivenName.get();
            else
                givenName="";
            middleName="";
            objMiddleName = attributes.get("middleName");				
            if (null != objMiddleName) {
                middleName = (String)objMiddleName.get();
            }
            objLastName = attributes.get("sn");
            if (objLastName != null)
                lastName= (String)objLastName.get();
            else
                lastName="";
            telephoneNumber="";
            objTelephoneNumber=attributes.get("telephoneNumber");
            if (null != objTelephoneNumber) {
                telephoneNumber=(String)objTelephoneNumber.get();
            }
            objDepartment=attributes.get(departmentAttrName);
            department="";
            if (null != objDepartment) {
                department=(String)objDepartment.get();
            }
            manager="";
            objManagerDN=attributes.get("Manager");
            if (null != objManagerDN) {
                String managerDN=(String)objManagerDN.get();
                trace.infoTrace("getting Manager attribute "+managerDN);
                try {
                    manager=getNameFromManagerDN(escapeJNDI(managerDN));
                } catch (Exception ex) {
                    trace.infoTrace("Exception getting the manager dn");
                    manager="";
                }
            }
			
            DirUserInfo userinfo =  new DirUserInfo(uid,usrProfileDN,givenName,middleName,lastName,telephoneNumber,department,manager);
            userinfo.setDistinguishedName(distinguishedName);
            userinfo.setLDAPEscapedDN(ldapEscapedDN);
            objUserProfileString = attributes.get("ciscoatUserProfileString");
            objUsrProfileDN = attributes.get("ciscoatUserProfile");
            uProfile = "";
            if (null != objUserProfileString) {
                uProfile = (String)objUserProfileString.get();		    	
            } else if (null != objUsrProfileDN) {				
                uProfile= (String)objUsrProfileDN.get();
            }			
            if(null != uProfile && uProfile.length() > 0) {
                userinfo.setUserProfile(removeEscDnAttr(uProfile));
                if(getDevices) {
                    try {
                        getAssociatedDevices(uProfile, userinfo);
                    } catch (Exception e) {
                        trace.exceptionTrace(e);
                        OperationError opExp=new OperationError(-1600,"Error in getting app profile information Cannot Conenct to LDAP directory - "+ e.getMessage() + "\n");
                        opExp.fillInStackTrace();
                        if(!ignoreError) {
                            trace.infoTrace("Throwing Exception:=" + opExp + "\n");
                            throw opExp;
                        }
                        else {
                            trace.infoTrace("Ignoring invalid, orphan, incomplete user=" + uid + "Exception=" + opExp + "\n");
                            continue;
                        }
                    }

                }
            }
            trace.infoTrace("UID ="+uid+"\n");
            vecUsers.addElement(userinfo);			
        }
        answer.close(); //cleanup
    }catch (SizeLimitExceededException se) {
        // The first entry flags that the size limit was exceeded
        DirUserInfo diruser = new DirUserInfo("true","true","true","true","true","true","true","true");
        vecUsers.insertElementAt(diruser, 0);
        limit = 1;
		
    } catch(Exception e){			
        e.printStackTrace();
        trace.errorTrace("User Base = "+config.getUserBase()+" Filter ="+filter);
        trace.exceptionTrace(e);
        trace.infoTraceError("getUserInfoHelper");
        OperationError opExp=new OperationError(-1700,"Error in getting user information :"+e.getMessage()+"\n");
        opExp.fillInStackTrace();
        throw opExp;
    }
    if(sizeLimit) {
        DirUserInfo diruser = new DirUserInfo("true","true","true","true","true","true","true","true");
        vecUsers.insertElementAt(diruser, 0);
        limit = 1;
    }
    if(limit == 0) {
        DirUserInfo diruser = new DirUserInfo("false","false","false","false","false","false","false","false");
        vecUsers.insertElementAt(diruser, 0);
    }
    trace.infoTraceExit("getUserInfoHelper");
    return vecUsers;		
}

private boolean getUserInfoHelperBulk(String userFilter,boolean getDevices, Vector allEntries) throws Exception {

    trace.infoTraceEnter("getUserInfoHelperBulk");
    String filter="";
    NamingEnumeration answer=null;
    Attribute objUid=null;

    Attribute objCn=null;
    Attribute objGivenName=null;
    Attribute objMiddleName=null;
    Attribute objLastName=null;	
    Attribute objTelephoneNumber=null;
    Attribute objUserProfileString=null;
    Attribute objDepartment=null;
    Attribute objUsrProfileDN=null;
    Attribute objManagerDN=null;
    Attribute objUserPwd=null;
    byte[] byteUserPwd=null;
    String userID="";
    String cn="";
    String givenName="";
    String middleName="";
    String lastName="";
    String telephoneNumber="";
    String manager="";
    String department="";
    Object objects =null;
    boolean sizeLimit=false;
    Vector countLimits=new Vector();
    try{
        SearchControls sc= new SearchControls();
        String[]  searchAttr= new String[11]; 
        searchAttr[0]=uidAttrName;
        searchAttr[1]="cn";
        searchAttr[2]="givenName";
        searchAttr[3]="middleName";
        searchAttr[4]="sn";
        searchAttr[5]="telephoneNumber";
        searchAttr[6]="Manager";
        searchAttr[7]="ciscoatUserProfileString";
        searchAttr[8]=departmentAttrName;
        searchAttr[9]="ciscoatUserProfile";
        searchAttr[10]="userPassword";
        sc.setReturningAttributes(searchAttr);
        filter="(&"+userFilter+baseFilter+SYSTEM_USER+")";
        trace.infoTraceEnter(("Main Filter "+filter));
        sc.setSearchScope(SearchControls.SUBTREE_SCOPE);
        boolean expBool=false;
        int tries=0;
        while (!expBool && tries <= MAX_TRIES) {
            try {
                if(pageControlSupported==false)
                    answer = ctx.search(config.getUserBase(),filter,sc);
                else
                    answer = searchInternalExact(config.getUserBase(),filter,sc);
                expBool = true;
            } catch (CommunicationException e) {
                if (tries < MAX_TRIES) {
                    if (tries > 0)
                        Sleep();
                    makeConnection();
                }
                tries++;
            }
        }
        if(tries >  MAX_TRIES ) {
            trace.errorTrace("Could not connect to LDAP Server\n");
            OperationError opExp=new OperationError(-1101,"Error: Cannot Connect to LDAP directory. Exceeded the max# of tries");
            opExp.fillInStackTrace();
            throw opExp;
        } 
        if(countLimits.size() > 0) {
            sizeLimit=((Boolean)countLimits.elementAt(0)).booleanValue();
        }
        else
            sizeLimit=false;
        String uProfile="";
        String dn ="";
        String ldapEscapedDN="";
        while(null != answer &&	answer.hasMore()) {           
            objects = answer.next();
            if(((SearchResult)objects).isRelative()){
                //It is a relative name
                String _tmp_dn = ((SearchResult)objects).getName();
                _tmp_dn = processName(_tmp_dn);
                dn = removeEscDnAttr(_tmp_dn) + "," + config.getUserBase();                                ldapEscapedDN = _tmp_dn + "," + config.getUserBase();
                trace.infoTrace("DN (relative) "+ dn);
            } else {
                //it is an absolute name
                ldapEscapedDN = ((SearchResult)objects).getName();
                ldapEscapedDN = processName(ldapEscapedDN);
                dn = removeEscDnAttr(ldapEscapedDN);
                trace.infoTrace("DN (absolute) "+ dn);
            }
            Attributes attributes=((SearchResult)objects).getAttributes();
            objUid = attributes.get(uidAttrName);
            if (null == objUid)
                continue;
            userID=(String) objUid.get();
            if (null == userID)
                continue;
            trace.infoTrace("UID ="+userID+"\n");
            objCn = attributes.get("cn");				
            if (objCn == null)
                continue;
            cn = (String)objCn.get();
            byteUserPwd = null;
            if(true == (DirConfigInfo.dirType).equalsIgnoreCase("Netscape")) {
                objUserPwd = attributes.get("userPassword");
                if (null != objUserPwd) {
                    byteUserPwd = (byte[])objUserPwd.get();
                }
            } else if(true == (DirConfigInfo.dirType).equalsIgnoreCase("Default") ) {
                objUserPwd = attributes.get("userPassword;hash-md5");
                if (null != objUserPwd) {
                    byteUserPwd = (byte[])objUserPwd.get();
                }
            }
            objGivenName = attributes.get("givenName");
            if (objGivenName != null)
                givenName = (String)objGivenName.get();
            else
                givenName="";
            middleName = ""; 
            objMiddleName = attributes.get("middleName");				
            if (null != objMiddleName) {
                middleName = (String)objMiddleName.get();
            }
            objLastName = attributes.get("sn");
            if (objLastName != null)
                lastName = (String)objLastName.get();
            else
                lastName = "";
            telephoneNumber="";
            objTelephoneNumber=attributes.get("telephoneNumber");
            if (null != objTelephoneNumber) {
                telephoneNumber=(String)objTelephoneNumber.get();
            }
            objDepartment=attributes.get(departmentAttrName);
            department="";
            if (null != objDepartment) {
                department=(String)objDepartment.get();
            }
            manager="";
            objManagerDN=attributes.get("Manager");
            if (null != objManagerDN) {
                String managerDN=(String)objManagerDN.get();
                trace.infoTrace("getting Manager attribute "+managerDN);
                try {
                    manager=getNameFromManagerDN(escapeJNDI(managerDN));
                } catch (Exception ex) {
                    trace.infoTrace("Exception getting the manager dn");
                    manager="";
                }
            }
            DirUserInfo userinfo =  new DirUserInfo(userID,uProfile,givenName,middleName,lastName,telephoneNumber,department,manager);
            userinfo.setDistinguishedName(dn);
            userinfo.setLDAPEscapedDN(ldapEscapedDN);
            if(null != byteUserPwd)
                userinfo.setEncryptedUserPassword(byteUserPwd);
            objUserProfileString = attributes.get("ciscoatUserProfileString");
            objUsrProfileDN = attributes.get("ciscoatUserProfile");
            String userPro = null;
            if (null != objUserProfileString) {
                userPro = (String)objUserProfileString.get();		    	
            } else if (null != objUsrProfileDN) {				
                userPro= (String)objUsrProfileDN.get();
            }			
            if(null != userPro && userPro.length() > 0) {
                userinfo.setUserProfile(removeEscDnAttr(userPro));
                if(getDevices) {
                    try {
                        getAssociatedDevicesBulk(userPro, userinfo);
                    } catch (Exception e) {
                        trace.exceptionTrace(e);
                        OperationError opExp=new OperationError(-1101,"Error: Cannot read the profile information - "+ e.getMessage());
                        opExp.fillInStackTrace();
                        throw opExp;
                    }

                }
            }
            trace.infoTrace("UID ="+userID+"\n");
            allEntries.addElement(userinfo);
        }
        answer.close(); //cleanup
    }catch (SizeLimitExceededException se) {
        sizeLimit = true;
    } catch(Exception e){			
        e.printStackTrace();
        trace.errorTrace("User Base = "+config.getUserBase()+" Filter ="+filter);
        trace.exceptionTrace(e);
        trace.infoTraceError("getUserInfoHelperBulk");
        OperationError opExp=new OperationError(-1700,"Error: Cannot read user information - "+e.getMessage());
        opExp.fillInStackTrace();
        throw opExp;
    }
    if(sizeLimit) {
        return true;
    } else {
        return false;
    }
    
}

private String getUserProfileDNFromUserId(String uid)throws Exception {
    String strUserProfileString=null;
    String strCiscoatUserProfile=null;
    Attribute objUserProfileString=null;
    NamingEnumeration answer=null;
    Attribute objCiscoatUserProfile=null;

    trace.infoTraceEnter("getUserProfileDNFromUserId ");

    try {
        SearchControls sc= new SearchControls();
        String[]  searchAttr= new String[2];
        searchAttr[0]="ciscoatUserProfileString";
        searchAttr[1]="ciscoatUserProfile";
        sc.setReturningAttributes(searchAttr);
        String filt="(&(objectclass="+ (DirConfigInfo.userObjectClass) +")("+uidAttrName+"="+ escapeFilter(uid) +"))";
        sc.setSearchScope(SearchControls.SUBTREE_SCOPE);
        boolean expBool=false;
        int tries=0;
        while (!expBool && tries <= MAX_TRIES) {
            try {
                answer = ctx.search(config.getUserBase(),filt,sc);
                expBool = true;
            } catch (CommunicationException e) {
                if (tries < MAX_TRIES) {
                    if (tries > 0)
                        Sleep();
                    makeConnection();
                }
                tries++;
            }
        }

        if(tries >  MAX_TRIES ) {
            trace.infoTraceError("getUserProfileDNFromUserId");
            OperationError opExp=new OperationError(-1101,"Error: Cannot Connect to LDAP directory. Exceeded the max# of tries");
            opExp.fillInStackTrace();
            throw opExp;
        }
        while(null !=	answer &&	answer.hasMore()) {
            Attributes attrs = ((SearchResult)answer.next()).getAttributes();
            objUserProfileString = attrs.get("ciscoatUserProfileString");
            objCiscoatUserProfile = attrs.get("ciscoatUserProfile");
            if (null != objUserProfileString) {
                strUserProfileString = (String)objUserProfileString.get();
            }
            if(null != objCiscoatUserProfile)
                strCiscoatUserProfile= (String)objCiscoatUserProfile.get();
            break;
        } //end of while
    } catch(Exception e) {
        trace.infoTraceError("getUserProfileDNFromUserId");
        e.printStackTrace();
        trace.exceptionTrace(e);
        throw e;
    }
    trace.infoTraceExit("getUserProfileDNFromUserId");
    if(null != strUserProfileString) {
        return strUserProfileString;
    }
    else if(null != strCiscoatUserProfile) {
        return strCiscoatUserProfile;
    }
    else throw new OperationError(-5000,"Error getting the profile\n");
}

private void Sleep() {
    try {
        Thread.sleep(DirConfigInfo.retryDelay);
    } catch (InterruptedException e) {
        trace.errorTrace(" After sleep.. Interrupted Exception thrown");
    }
}

private boolean authenticateUser(final String uid, final String pwd) {

    trace.infoTraceEnter("authenticateUser");
    // Set up the environment for creating the initial context
    boolean ret = false;
    Hashtable env = new Hashtable(5,0.75f);
    env.put(Context.INITIAL_CONTEXT_FACTORY, DirConfigInfo.INITIAL_CONTEXT);
    String userName="";


    if (uid == null || uid.trim().equals  ("") || pwd == null || pwd.trim().equals ("")) {
        return false;
    } else {
        try {
            Vector uids = new Vector();
            uids.addElement(uid);
            Vector dns=getDNForUserId(uids);
            Enumeration en=dns.elements();
            if(en.hasMoreElements()) {
                userName=(String)en.nextElement();
            }  else
                userName="";
        } catch (Exception e) {
            return false;
        }
    }

    // An empty DN would make the bind anonymous
    if (userName == null || userName.equals("")) {
        return false;
    }

    env.put(Context.PROVIDER_URL,DirConfigInfo.ldapURL);
    env.put(Context.SECURITY_AUTHENTICATION, "simple");
    env.put(Context.SECURITY_PRINCIPAL, userName);
    env.put(Context.SECURITY_CREDENTIALS, pwd);
    env.put(Context.REFERRAL, "follow");

    if(DirConfigInfo.bUseSSL == true)
        env.put(Context.SECURITY_PROTOCOL,"ssl");

    try {
        DirContext tmpCtx=new InitialDirContext(env);
        tmpCtx.close();
    } catch(Exception e) {
        return (ret);
    }

    ret = true;
    trace.infoTraceExit("authenticateUser");
    return (ret);

}

private boolean checkDevice(String deviceName) throws Exception {

    NamingEnumeration answer = null;

    String cn="";
    try {
        SearchControls sc= new SearchControls();
        String att[] = new String[1];
        att[0] = "cn";
        String filt = "(&(objectclass=ciscoCCNocDevice)";
        filt=filt +"(cn="+escapeFilter(deviceName)+"))"; 
        sc.setSearchScope(SearchControls.SUBTREE_SCOPE);
        boolean expBool=false;
        int tries=0;
        while (!expBool && tries <= MAX_TRIES) {
            try {
                answer = ctx.search(DirConfigInfo.deviceBase,filt,sc);
                expBool = true;
            } catch (CommunicationException e) {
                if (tries < MAX_TRIES) {
                    if (tries > 0)
                        Sleep();
                    makeConnection();
                }
                tries++;
            }
        }

        if(tries >  MAX_TRIES ) {
            trace.errorTrace("Could not connect to LDAP Server\n");
            OperationError opExp=new OperationError(-1101,"Error: Cannot Conenct to LDAP directory. Exceeded the max# of tries");
            opExp.fillInStackTrace();
            throw opExp;
        }

        while(null != answer && answer.hasMore()) {
            Attributes attr = ((SearchResult)answer.next()).getAttributes();
            cn = (String)attr.get("cn").get();
            if(cn.equalsIgnoreCase(deviceName)) {
                answer.close(); //cleanup
                return true;
            }
        }
        answer.close(); //cleanup
    }catch (Exception e) {
        trace.exceptionTrace(e);
        e.printStackTrace();
        throw e;
    }
    return false;
}


/*
 * Reads and deletes user-related entries in an LDAP directory through a JNDI DirContext, and
 * builds LDAP search filter strings. The collect methods gather an assistant's or manager's name,
 * user id and DN, plus blob data from the user's application container for a named application,
 * into info objects; the assistant path also reads locale and application profile DN from the user
 * profile entry. deleteUserProfile removes a user profile entry after deleting the application
 * profiles it lists. Each search, attribute read and subcontext removal made directly on a context
 * uses the same retry loop: on a CommunicationException it calls makeConnection, sleeps before
 * later attempts, and after MAX_TRIES reconnects fails with error -1101. All methods share ctx,
 * config, baseFilter, uidAttrName and the static trace, so these must be set before any method
 * runs.
 */
 /**
  * Fills assistInfo from the entry at DN container: name and user id from an object-scope search,
  * blob data from the application container for appName, then locale and the first application
  * profile containing "-ccnprofile" from the user's profile entry. Returns the user id, or null
  * when the entry lacks the id attribute. Any Exception raised inside is logged and replaced by
  * OperationError -6030.
  */
 private String collectIPMAAssistantInfo(IPMAAssistantInfo assistInfo, String container, String appName, boolean required)
                               throws Exception {
      trace.infoTraceEnter("collectIPMAAssistantInfo");

      String userId = null;
      int tries = 0;
      boolean success = false;
      try {
         SearchControls searchControls = new SearchControls();
         String[] attrIDs = {"givenName", "sn", uidAttrName};
         searchControls.setReturningAttributes(attrIDs);
         String searchFilter =  baseFilter;
         // OBJECT_SCOPE tests only the entry named by container itself, so at most one result can
         // come back.
         searchControls.setSearchScope(SearchControls.OBJECT_SCOPE);
         NamingEnumeration answer = null;
         // Retry trace: failures at tries 0, 1 and 2 each call makeConnection (sleeping first at 1
         // and 2) and raise tries to 3; a fourth failure skips the reconnect and sets tries to 4,
         // which ends the loop and trips the check below. This gives at most four searches. Other
         // naming exceptions are not caught here and go to the outer catch.
         while (!success && tries <= MAX_TRIES) {

             try {
                    answer = ctx.search(container, searchFilter, searchControls);
                success = true;
             } catch (javax.naming.CommunicationException e){
                 if(tries < MAX_TRIES) {
                     if(tries > 0)
                    Sleep() ;
                     this.makeConnection();
                 }
                 tries++;
             }
         }

         // tries exceeds MAX_TRIES only when every attempt failed; a success on the fourth attempt
         // leaves it at 3.
         if(tries > MAX_TRIES) {
            trace.infoTraceError("collectIPMAAssistantInfo");
            OperationError OpError = new OperationError(-1101, "Error: Cannot Connect to LDAP directory. Exceeded the max# of tries");
            OpError.fillInStackTrace();
            throw OpError;
         }   

         Attributes assistantAttribs = null;

         Attribute asstAttribute = null;
         Attribute fnAttribute = null;
         Attribute lnAttribute = null;

         // Only the first result is read; with object scope there is never more than one.
         if ((null != answer) && (answer.hasMore()))
         {
            SearchResult sr = (SearchResult)answer.next();
            assistantAttribs = sr.getAttributes();
         }

         if (assistantAttribs != null)
         {
            asstAttribute = assistantAttribs.get(this.uidAttrName);
            if (asstAttribute != null)
            {
               // userId stays null if the id attribute is missing, and that null still goes into
               // the UserHandle below and is returned.
               userId = (String)asstAttribute.get();
            }
            trace.infoTrace("Assistant userId =  " + userId);

            fnAttribute = assistantAttribs.get("givenName");
            if (fnAttribute != null)
            {
               String firstName = (String)fnAttribute.get();
               if (firstName != null)
               {
                   assistInfo.setFirstName(firstName);
               }
               trace.infoTrace("Assistant first name =  " + firstName);

            }

            lnAttribute = assistantAttribs.get("sn");
            if (lnAttribute != null)
            {
               String lastName = (String)lnAttribute.get();
               if (lastName != null)
               {
                   assistInfo.setLastName(lastName);
               }
               trace.infoTrace("Assistant last name =  " + lastName);
            }

         }

         // The handle pairs the id with the container DN; the application-container and profile
         // lookups below read the id back from it.
         assistInfo.setUserHandle(new UserHandle(userId, container));

         // Next find the application container and grab its blob data
            DirConfigParam param = new DirConfigParam(this.ctx) ;

            String user = assistInfo.getUserHandle().getUserId();
            String appCont = param.getAppContainer(user,appName,null);

            // A missing application container is fatal only when required is true; otherwise the
            // blob table is left unfilled and the method goes on.
            if(appCont == null){
                trace.infoTraceError("Error getting application container for user " + user);
                if (required)
                {
                    throw new OperationError(-6020, "Error getting application container for IPMA Assistant");
                }
            }
            else
                   param.getConfigParam("", appCont, assistInfo.getBlobDataTable()) ;

            // get the user profile from the sub tree
            String appProfileDN = getUserProfileDNFromUserId(assistInfo.getUserHandle().getUserId());
            trace.infoTrace("Assistant userProfile =  " + appProfileDN);
            // The profile DN is stored on the handle and then used as the base of the next
            // object-scope search.
            assistInfo.getUserHandle().setUserProfileDN(appProfileDN);
            searchControls = new SearchControls();
            String[] appAttrIDs = {"ciscoCCNatUserLocale", "ciscoatAppProfile"};
            searchControls.setReturningAttributes(appAttrIDs);
            // Under OBJECT_SCOPE this filter checks that the DN is a user profile entry; if it is
            // not, the answer is empty and locale and app profile are left unset.
            searchFilter = "(objectclass=ciscoocUserProfile)";
            searchControls.setSearchScope(SearchControls.OBJECT_SCOPE);
            // Counters are reset so the second search gets its own full set of four attempts.
            tries = 0;
            success = false;
            while (!success && tries <= MAX_TRIES) {

                try {
                   answer = ctx.search(appProfileDN, searchFilter, searchControls);
                   success = true;
                } catch (javax.naming.CommunicationException e){
                    if(tries < MAX_TRIES) {
                        if(tries > 0)
                           Sleep() ;
                        this.makeConnection();
                    }
                    tries++;
                }
            }

            if(tries > MAX_TRIES) {
               trace.infoTraceError("collectIPMAAssistantInfo");
               OperationError OpError = new OperationError(-1101, "Error: Cannot Connect to LDAP directory. Exceeded the max# of tries");
               OpError.fillInStackTrace();
               throw OpError;
            }

                Attribute localeAttribute = null;
            while ((null != answer) && (answer.hasMore()))
            {
               SearchResult sr = (SearchResult)answer.nextElement();
               assistantAttribs = sr.getAttributes();
                   // Locale is optional; without the attribute assistInfo keeps whatever locale it
                   // already had.
                   localeAttribute = assistantAttribs.get("ciscoCCNatUserLocale");
                   if ((localeAttribute != null) && (null != (String)localeAttribute.get()))
                   {
                      assistInfo.setLocale((String)localeAttribute.get());

                   }
               String appProfileAttribute = new String("");
               String ccnProfileDN = "";
               // Attributes.get returns null when ciscoatAppProfile is absent, so getAll then
               // throws a NullPointerException, which the outer catch turns into -6030.
               NamingEnumeration ccnAppProfAttr = assistantAttribs.get("ciscoatAppProfile").getAll() ;
               while (ccnAppProfAttr.hasMoreElements()) {
                   appProfileAttribute = (String)ccnAppProfAttr.nextElement() ;
                   trace.infoTrace("Applications Profile " + appProfileAttribute);
                   // indexOf > 0 needs the marker after at least one character:
                   // "cn=x-CCNProfile,o=y" matches after lowercasing, while a value starting with
                   // "-ccnprofile" does not. The loop stops at the first match.
                   if (appProfileAttribute.toLowerCase().indexOf("-ccnprofile") > 0 ) {
                       ccnProfileDN = appProfileAttribute;
                           break;
                       }
               }

               ccnAppProfAttr.close();
               if (ccnProfileDN != null)
               {
                      // When no value matched, ccnProfileDN is still the empty string, and that is
                      // what gets stored as the app profile DN.
                      assistInfo.getUserHandle().setAppProfileDN(ccnProfileDN);
                      trace.infoTrace("Assistant appProfile =  " + ccnProfileDN);
               } else {
                  trace.infoTraceError("Assistant appProfile is null");
                  if (required)
                  {
                      throw new OperationError(-6020, "IPMA Assistant appProfile is null");
                 }

               }

            } //while
            answer.close();

         } catch (Exception nn) {
            trace.infoTraceError("collectIPMAAssistantInfo");
            nn.printStackTrace();
            trace.exceptionTrace(nn);
            throw new OperationError(-6030, "collectIPMAAssistantInfo failed ");
         }

         trace.infoTraceExit("collectIPMAAssistantInfo");

         return userId;
    } //collectIPMAAssistantInfo

   /**
    * Finds the manager anywhere under the user base, matching mgrId against ciscoatGUID when
    * isGuid is true and against the user id attribute otherwise. It then fills mgrInfo with name,
    * user id, absolute DN and blob data from the manager's application container for appName.
    * Unlike the assistant path, it reads no profile or locale and returns nothing. Any Exception
    * raised inside is logged and replaced by OperationError -6020.
    */
   private void collectIPMAManagerInfo(IPMAManagerInfo mgrInfo, String mgrId, boolean isGuid, String appName,
         boolean required) throws Exception {

      trace.infoTraceEnter("collectIPMAManagerInfo");
      // Empty-string defaults mean an unmatched manager gets a handle with empty id and DN rather
      // than nulls.
      String managerUserId = new String();
      String managerDN = new String();

   try {
      SearchControls searchControls = new SearchControls();

      String[] attrIDs = { "givenName", "sn", uidAttrName, null};
      searchControls.setReturningAttributes(attrIDs);

      String searchFilter = "";
         if(isGuid){
        // Example: with baseFilter (objectclass=person) and mgrId m100, the result is
        // (&(objectclass=person)(ciscoatGUID=m100)), where m100 is first passed through
        // escapeFilter.
        String tempfilter = "(&" + baseFilter ;
        tempfilter += "(" + "ciscoatGUID" + "=";
        tempfilter += escapeFilter(mgrId) + ")";
        tempfilter += ")";
            searchFilter = tempfilter;
         }else{
           String tempfilter = "(&" + baseFilter ;
           tempfilter += "(" + this.uidAttrName + "=";
           tempfilter += escapeFilter(mgrId) + ")";
           tempfilter += ")";
              searchFilter = tempfilter;
         }

         trace.infoTrace("Filter =  " + searchFilter);

         // SUBTREE_SCOPE covers everything under the user base; only the first hit is used below,
         // so duplicate ids resolve to whichever entry the server returns first.
         searchControls.setSearchScope(SearchControls.SUBTREE_SCOPE);
         NamingEnumeration mgrAnswer = null;
     int tries = 0;
     boolean success = false;

     // Same retry scheme as the assistant lookup: at most four searches and three makeConnection
     // calls before error -1101.
     while (!success && tries <= MAX_TRIES) {
          try {
             mgrAnswer = ctx.search(config.getUserBase(), searchFilter, searchControls);
         success = true;
          } catch (javax.naming.CommunicationException e){
              if(tries < MAX_TRIES) {
                if(tries > 0)
                    Sleep() ;
                    this.makeConnection();
              }
              tries++;
          }
     }

     if(tries > MAX_TRIES) {
          trace.infoTraceError("collectIPMAManagerInfo");
          OperationError OpError = new OperationError(-1101, "Error: Cannot Connect to LDAP directory. Exceeded the max# of tries");
          OpError.fillInStackTrace();
          throw OpError;
     }

         Attributes attribs = null;
         Attribute gnAttribute = null;
         Attribute snAttribute = null;
         Attribute mgrIDAttribute = null;
         if ((null != mgrAnswer) && (mgrAnswer.hasMore()))
         {
            SearchResult sr = (SearchResult)mgrAnswer.next();

            managerDN = sr.getName();
            managerDN = processName(managerDN);
            // A relative name is relative to the search base, so the user base is appended to make
            // it absolute, e.g. uid=m100 becomes uid=m100,<userBase>.
            if (sr.isRelative() == true)
            {
                managerDN += "," + config.getUserBase();
            }
            trace.infoTrace("Manager DN = " + managerDN);

            attribs = sr.getAttributes();
         }

         // Get the user id, given name and last name of the manager
         if (attribs != null)
         {
            mgrIDAttribute = attribs.get(this.uidAttrName);
            if (mgrIDAttribute != null)
            {
               managerUserId = (String)mgrIDAttribute.get();
            }
            trace.infoTrace("Manager userId =  " + managerUserId);


            gnAttribute = attribs.get("givenName");
            if (gnAttribute != null)
            {
               String firstName = (String)gnAttribute.get();
               if (firstName != null)
               {
                   mgrInfo.setFirstName(firstName);
               }
               trace.infoTrace("Manager first name =  " + firstName);

            }

            snAttribute = attribs.get("sn");
            if (snAttribute != null)
            {
               String lastName = (String)snAttribute.get();
               if (lastName != null)
               {
                   mgrInfo.setLastName(lastName);
               }
               trace.infoTrace("Manager last name =  " + lastName);

            }

         }

         // The handle here carries the manager's full DN, whereas the assistant handle carries the
         // container passed in.
         mgrInfo.setUserHandle(new UserHandle(managerUserId, managerDN));

            // Next find the application container and grab its blob data
            DirConfigParam param = new DirConfigParam(this.ctx) ;
            String user = managerUserId;
            String appCont = param.getAppContainer(user,appName,null);
            // A missing application container is fatal only when required is true; otherwise the
            // blob table is left untouched.
            if(appCont == null){
                trace.infoTraceError("Error getting application container for user " + user);
                if (required)
                {
                    throw new OperationError(-6020, "Error getting application container for IPMA Manager");
                }
            }
            else
                   param.getConfigParam("", appCont, mgrInfo.getBlobDataTable()) ;
      } catch (Exception nn) {
          trace.infoTraceError("collectIPMAManagerInfo");
          nn.printStackTrace();
          trace.exceptionTrace(nn);
          throw new OperationError(-6020, "collectIPMAManagerInfo failed ");
      }

      trace.infoTraceExit("collectIPMAManagerInfo");
    } // collectIPMAManagerInfo


    /**
     * builds a search filter on the given attribute matching any of the given values
     */
    private String createSearchFilter(String partialSearchFilter, Vector inputs, boolean arePrefix) {

         trace.infoTraceEnter("createSearchFilter");

         String searchFilter = "";

           // With several inputs the clauses are ORed. For attribute cn, values a and b, and
           // arePrefix true, the result is (|(cn=*a*)(cn=*b*)): true wraps each value in * on both
           // sides, giving a substring match, and false gives exact (cn=a).
           if (inputs.size() > 1) {
             searchFilter = "(|";

             Enumeration elements = inputs.elements();

             while ((null != elements) && (elements.hasMoreElements()))
             {
                if (arePrefix == true) {
                    searchFilter += "(" + partialSearchFilter + "=*" + escapeFilterPartial((String)elements.nextElement()) + "*" + ")";
                }
                else {
                    searchFilter += "(" + partialSearchFilter + "=" + escapeFilterPartial((String)elements.nextElement()) + ")";
               }
             }
             searchFilter += ")";
         } else {
              // A single input gives one clause without the OR wrapper, and an empty string
              // becomes the presence test (attr=*). An empty Vector makes firstElement throw
              // NoSuchElementException.
              String entry = (String)inputs.firstElement();
              if (0 == entry.length()) {
            searchFilter = "(" + partialSearchFilter + "=*" + ")";
             } else {
            if (arePrefix == true) {
                searchFilter = "(" + partialSearchFilter + "=*"
                         + escapeFilterPartial(entry) +"*" + ")";
            }
            else {
                searchFilter = "(" + partialSearchFilter + "=" + escapeFilterPartial(entry) + ")";
           }
         }
         }

         trace.infoTraceExit("createSearchFilter");
         return searchFilter;
    } // createSearchFilter(String partialSearchFilter, Vector inputs, boolean arePrefix)

 /**
     * builds a search filter matching the DN patterns combined with the cn or user id of each input
     */
    private String createSearchFilter(String partialSearchFilter, Vector dnValues, Vector inputs) {

         trace.infoTraceEnter("createSearchFilter");

         String searchFilter = "";
         Enumeration dnElements = null;
         Enumeration inputElements = null;

           // Each DN is paired with the input at the same position, giving
           // (&(attr=pattern)(|(cn=v)(uid=v))), and the pairs are appended one after another.
           // inputs must have at least as many elements as dnValues, because only dnElements is
           // checked before both are advanced.
           if (dnValues.size() > 1) {
             searchFilter = "";
             dnElements = dnValues.elements();
             inputElements = inputs.elements();
             while ((null != dnElements) && (dnElements.hasMoreElements()))
             {
                String tmpVal = escapeFilterPartial((String)inputElements.nextElement());
                searchFilter += "(&" + "(" + partialSearchFilter + "=" + escapeFilterPartial(dnSearchString((String)dnElements.nextElement())) + ")";
                searchFilter += "(|(cn=" +tmpVal+")" + "("+this.uidAttrName+"=" + tmpVal + ")))";
             }

         } else {
            String dnStrVal = (String)dnValues.firstElement();
            String inValue = escapeFilterPartial((String)inputs.firstElement());
            // An empty first DN gives only a presence test on the attribute, and the input value
            // is ignored.
            if (0 == dnStrVal.length()) {
            searchFilter = "(" + partialSearchFilter + "=*" + ")";
             } else {
               // The DN goes through dnSearchString, so ou=Users,dc=net becomes the wildcard
               // pattern *ou*=*Users*,*dc*=*net* before escapeFilterPartial is applied.
               searchFilter = "(&" + "(" + partialSearchFilter + "=" + escapeFilterPartial(dnSearchString(dnStrVal)) + ")";
               searchFilter += "(|(cn=" +inValue+")" + "("+ this.uidAttrName +"=" + inValue + ")))";
             }
        }
         trace.infoTraceExit("createSearchFilter");
         return searchFilter;
    } // createSearchFilter(String partialSearchFilter, Vector dnValues, Vector inputs)

    /* Deletes the entries referenced by the profile's spoken name attribute */
    private void delCCNProfileReferrals(String profileDN) throws Exception {

       trace.infoTraceEnter("delCCNProfileReferrals");

       Attributes searchAttribs = null;
       Attribute searchAttribute = null;
       NamingEnumeration ns = null;
       String spokenName = null;
       String[] wantAttrs = {"ciscoCCNatSpokenName"};

       int tries = 0;
       boolean success = false;

       while (!success && tries <= MAX_TRIES) {
    try {
            // Only ciscoCCNatSpokenName is fetched from the profile entry; the retries follow the
            // same four-attempt scheme.
            searchAttribs = ctx.getAttributes(profileDN,wantAttrs);
        success = true;
    } catch (javax.naming.CommunicationException e){
        if(tries < MAX_TRIES) {
            if(tries > 0)
                Sleep() ;
            this.makeConnection();
        }
        tries++;
        }
       }
       if(tries > MAX_TRIES) {
          trace.errorTrace ("Could not connect to LDAP Server\n");
          OperationError OpError = new OperationError(-1101, "Error: Cannot Conenct to LDAP directory. Exceeded the max# of tries");
          OpError.fillInStackTrace();
          throw OpError;
        }
      if (searchAttribs != null) {
          searchAttribute = searchAttribs.get("ciscoCCNatSpokenName");
      }
      if (searchAttribute != null) {
        ns = searchAttribute.getAll();
      }

      // Each non-blank spoken-name value is treated as a name, escaped with escapeJNDI and removed
      // with recursiveDel. Blank or whitespace-only values are skipped, and a missing attribute
      // leaves ns null, so nothing is deleted.
      while (ns != null && ns.hasMore()) {

        spokenName = (String)ns.next();
        if(spokenName != null && !spokenName.trim().equals(""))
           recursiveDel(escapeJNDI(spokenName));
      }
       trace.infoTraceExit("delCCNProfileReferrals");
    } //delCCNProfileReferrals

    /**
     * Finds the ciscoocUserProfile entry whose cn equals profileRDN anywhere under the profile
     * base. It deletes every application profile listed in its ciscoatAppProfile, and for
     * -ccnprofile ones their spoken-name entries first, then destroys the profile entry itself.
     * Returns 0 when deleted or when no entry matched, and -1 when the entry lists no application
     * profile. userId appears only in a trace message. Any Exception becomes OperationError -1500
     * carrying the original message.
     */
    private int deleteUserProfile(DirContext this_ctx, String userId, String profileRDN)
                                 throws Exception {

        trace.infoTraceEnter("deleteUserProfile");
        String fn = null;
        NamingEnumeration answer = null;
        NamingEnumeration loop = null ;
        int profileDeleted = 0;

  try {
         SearchControls searchControls = new SearchControls();
         String[] attrIDs = {"ciscoatAppProfile"};
         searchControls.setReturningAttributes(attrIDs);

         String tempfilter = "";
         tempfilter = "(&(objectclass=";
         tempfilter += "ciscoocUserProfile" + ")" + "(cn=";
         tempfilter += escapeFilter(profileRDN) + ")";
         tempfilter += ")";
         fn = tempfilter;

         searchControls.setSearchScope(SearchControls.SUBTREE_SCOPE);

         int tries = 0;
         boolean success = false;
         while (!success && tries <= MAX_TRIES) {
      try {
             answer = this_ctx.search(DirConfigInfo.profileBase, fn, searchControls);
         success = true;
      } catch (javax.naming.CommunicationException e){
          if(tries < MAX_TRIES) {
              if(tries > 0)
                     Sleep() ;
               this.makeConnection();
            }
         tries++;
     }
     }

         if(tries > MAX_TRIES) {
          trace.errorTrace ("Could not connect to LDAP Server\n");
          OperationError OpError = new OperationError(-1101, "Error: Cannot Conenct to LDAP directory. Exceeded the max# of tries");
          OpError.fillInStackTrace();
          throw OpError;
     }

         if ((null != answer) && (answer.hasMore()))
         {

           SearchResult sr = (SearchResult)answer.next();

             String userProfileDN = null;
             String relUserProfileDN = null;

             // A relative name gets ", " plus the profile base appended to make it absolute;
             // relUserProfileDN is only used for tracing.
             if (sr.isRelative() == true)
             {
               // prepare the absolute DN
               userProfileDN = processName(sr.getName());
               relUserProfileDN = removeEscDnAttr(userProfileDN);
               relUserProfileDN += ", " + DirConfigInfo.profileBase;
               userProfileDN += ", " + DirConfigInfo.profileBase;

               trace.infoTrace("User Profile DN (relative) " + relUserProfileDN);
             }
             else
             {
               userProfileDN = processName(sr.getName());
               trace.infoTrace("User Profile DN (absolute, after process name) " + userProfileDN);
                   String unescapedUserProfileDN = removeEscDnAttr(userProfileDN);
                   trace.infoTrace("User Profile DN (absolute, afer removing LDAP escaping) " + unescapedUserProfileDN);
                   // An absolute name that is an LDAP URL is passed through URLDecoder.decode and
                   // convertToBindDN, and an empty or null result aborts with -2010.
                   if(isLDAPURL(userProfileDN)){
                       trace.infoTrace("URL DN returned: " + userProfileDN);
                       userProfileDN = URLDecoder.decode(userProfileDN);
                       userProfileDN = convertToBindDN(userProfileDN);
                       if(null == userProfileDN || userProfileDN.length() == 0){
                           throw new OperationError(-2010, "Failed to parse dn \n");
                       }
                       trace.infoTrace("Bind DN  " + userProfileDN);
                   }
             }

             Attributes attrs = sr.getAttributes();
              Attribute attr = attrs.get("ciscoatAppProfile");
              if (attr != null)
              {
                   loop = attr.getAll();
              }
              boolean powerPackAppProfile = false;
              while (loop != null && loop.hasMore()) {
                 Object val = loop.next();
               String dn = null;
               if (null != val)
                 {
                     dn = (String)val;
                     if(null != dn) {
                       // The spoken-name entries are deleted before the CCN profile itself,
                       // because delCCNProfileReferrals reads their names from that profile entry.
                       if (dn.toLowerCase().indexOf("-ccnprofile") > 0 ) {
                          // delete the entries referenced by the CCN profile as well
                           this.delCCNProfileReferrals(escapeJNDI(dn));
                       }
                       this.recursiveDel(escapeJNDI(dn));
                   }
                 }
                 // The flag is set for every listed value, even a null one, so a single listed
                 // profile is enough for the user profile entry to be destroyed below.
                 powerPackAppProfile = true;
           }
           if(loop != null){
              loop.close();

            }

           // The user profile is destroyed only after its application profiles are gone; if none
           // are listed it is kept and -1 is returned.
           if(powerPackAppProfile) {
             tries = 0;
       success = false;
             while (!success && tries <= MAX_TRIES) {
          try {
        this_ctx.destroySubcontext(escapeJNDI(userProfileDN));
          success = true;
        } catch (javax.naming.CommunicationException e){
            if(tries < MAX_TRIES) {
              if(tries > 0)
                        Sleep() ;
                 this.makeConnection() ;
               }
            tries++;
        }
        }
        if(tries > MAX_TRIES) {
                 trace.errorTrace ("Could not connect to LDAP Server\n");
             OperationError OpError = new OperationError(-1101, "Error: Cannot Conenct to LDAP directory. Exceeded the max# of tries");
                OpError.fillInStackTrace();
               throw OpError;
        }
           } else {
              trace.infoTrace("Could\tnot\tlook up\tapplication\tprofile\tfor\tuid: \n" + userId);
              profileDeleted = -1;
           }
         answer.close();
         }
      } catch (Exception nn) {
         System.err.println("Could\tnot\tdelete user\tprofile\t<" + profileRDN + ">.");
         profileDeleted = -1;
        //log it
         trace.errorTrace("Could\tnot\tdelete user\tprofile\t<" + profileRDN + ">.");
         trace.exceptionTrace(nn);
            trace.infoTraceError("deleteUserProfile");
            // The original message is kept, but the exception's type and stack are replaced by a
            // -1500 OperationError.
            OperationError OpError = new OperationError(-1500, nn.getMessage());
         OpError.fillInStackTrace();
         throw OpError;

      }
      trace.infoTraceExit("deleteUserProfile");
      return profileDeleted;
    } // deleteUserProfile


/* Turns each RDN of a DN into a wildcard pattern such as *attr*=*value* */
private String dnSearchString(String orgDNStr){
        trace.infoTraceEnter("getUserIdForDN");
        String partialSearchStr = "";

        orgDNStr = replaceString(orgDNStr, "\\,", "==");

        // Splits the DN on commas into RDNs and each RDN on '='. For example, ou=Users,dc=net
        // yields *ou*=*Users*,*dc*=*net*.
        StringTokenizer parser = new StringTokenizer(orgDNStr, ",");
        while (parser.hasMoreTokens())
        {
         StringTokenizer subParser = new StringTokenizer(parser.nextToken().trim(), "=");
         String subPiece = "*";
         while (subParser.hasMoreTokens())
         {
            // The first piece of an RDN is followed by *=* and later pieces by *, so a=b=c becomes
            // *a*=*b*c*.
            if (subPiece == "*"){
                    subPiece += subParser.nextToken().trim() + "*=*";
            } else {
                subPiece += subParser.nextToken().trim() + "*";
           }
         }
            // Pieces are rejoined with commas in their original order; an empty orgDNStr has no
            // tokens and yields an empty pattern.
            if (partialSearchStr == "")
            {
                partialSearchStr = subPiece;
            }
            else
           {
                partialSearchStr += "," + subPiece;
           }
    }
        partialSearchStr = replaceString(partialSearchStr, "==", "\\,");

        return partialSearchStr;
    } // dnSearchString


/*
 * Keeps one JNDI connection to an LDAP directory, bound with simple authentication to one of
 * several configured server URLs, and uses it to delete subtrees, drop an application profile from
 * a user's profile entry, and update owner and locale attributes. Every directory call runs in the
 * same retry loop: on a CommunicationException it calls makeConnection, which moves to another
 * URL, and after MAX_TRIES reconnects the call throws OperationError -1101. All operations share
 * ctx and the two URL indexes. makeConnection is synchronized, but the operations that call it are
 * not. uniqueChars, minimumForUnique and replaceString are self-contained string helpers.
 */
 //***************************************************************************
  //
  //          Establishes a connection to ONE LDAP server. If currURLIndex is
  //          the same as ldapURLIndex, that server is skipped and the next one
  //          is tried; with only one URL configured, we sleep a bit and then
  //          try the same one again.
  //          On a communication failure the next URL is tried recursively.
  //          Once every URL has failed, ldapURLIndex is reset to 0 and
  //          currURLIndex to -1.
  //*************************************************************************
  private synchronized void makeConnection() throws Exception
  {
      trace.infoTrace("Inside MakeConenction");        
      trace.infoTrace("currURLIndex :" + currURLIndex);
      trace.infoTrace("ldapURLIndex :" + ldapURLIndex);

	    //The last LHS condition drops the first condition if there is only one url configured in the directory config file
        //consequently sleep() will be called if the ldap directory is unavailable.
	    if (( currURLIndex == ldapURLIndex ) && (NumOfURLs >1))
        {
            trace.infoTrace("Skipping the Index " +ldapURLIndex);
            ldapURLIndex++;

            if (ldapURLIndex >= NumOfURLs)
            {
                // After the skip wraps past the last URL the method returns without binding, so
                // ctx keeps its old context and the caller's retry loop decides what happens next.
                ldapURLIndex = 0;
                currURLIndex = -1;
                return;
            }
        }
        else if ((currURLIndex == ldapURLIndex) && (NumOfURLs == 1))
        {
            // With a single URL there is nowhere else to go, so the same server is retried after a
            // pause.
            Sleep();
        }

        String url = (String)DirConfigInfo.ldapURLS.elementAt(ldapURLIndex);

        // The env Hashtable is rebuilt on each attempt, so only the URL differs between servers;
        // the bind DN, password and SSL flag come from static DirConfigInfo fields.
        env = new Hashtable(5,0.75f);
        env.put(Context.INITIAL_CONTEXT_FACTORY, DirConfigInfo.INITIAL_CONTEXT);
        env.put(Context.PROVIDER_URL, url);
        env.put(Context.SECURITY_AUTHENTICATION, "simple");
        env.put(Context.SECURITY_PRINCIPAL, DirConfigInfo.dn);
        env.put(Context.SECURITY_CREDENTIALS, DirConfigInfo.passwd);
        env.put(Context.REFERRAL, "follow");
        // This JNDI property lists attributes whose values are returned as byte arrays instead of
        // strings.
        env.put("java.naming.ldap.attributes.binary","userPassword;hash-md5 ciscoCCNatConfigInfoBlobValue");

        if (DirConfigInfo.bUseSSL)
        {
            env.put(Context.SECURITY_PROTOCOL,"ssl");
        }

        try
        {
            ctx = new InitialDirContext(env);
            // Records which server is now in use and resets the scan start, so the next failover
            // begins at index 0 again.
            currURLIndex = ldapURLIndex;
            ldapURLIndex = 0;

            trace.infoTrace("*********************\n DIRUSER CONNECTED TO " +
                            url + "\n**************************");
        }
        catch(javax.naming.CommunicationException e)
        {
            trace.errorTrace("DN= " + DirConfigInfo.dn + " URL= " + url);
            trace.exceptionTrace(e);
            trace.infoTraceError("DirUser");

            // Recursion depth is bounded by NumOfURLs, because each failed attempt advances the
            // index and a full pass resets it and stops.
            ldapURLIndex++;
            if (ldapURLIndex >= NumOfURLs)
            {
                ldapURLIndex = 0;
                currURLIndex = -1;
                trace.infoTrace("One interation over. ldapURLIndex :" +ldapURLIndex +
                                " currURLIndex: " + currURLIndex );
            }
            //recursive call
            else
            {
                makeConnection();
            }
        }
        if (null != pagedCtx)
        {
            pagedCtx.close();
            pagedCtx=null;
        }
        trace.infoTrace("Returning. ldapURLIndex :" +ldapURLIndex +
                        " currURLIndex: " + currURLIndex );
        return;
    }

  //***************************************************************************
  //
  private int minimumForUnique(String o, String []s)
  /***************************************************************************/
  {
      // Returns the largest uniqueChars value over all of s, with a floor of 1, or 0 as soon as o
      // is a prefix of an element. Example: o "abc" with s {"abd","b"} gives 3 and 1, so the
      // result is 3. An empty s returns 1.
      int min = 1;
      int current;

      for (int i = 0; i < s.length; i++)
      {
      current = uniqueChars(o, s[i]);

      if (current == 0)
          return 0;

      min = Math.max(min, current);
      }

      return min;
  }

  //***************************************************************************
  //
  private void recursiveDel(String dn) throws Exception
  /***************************************************************************/
  {
      // Deletes dn and everything beneath it depth-first, because an LDAP entry can be deleted
      // only once it has no children.
      trace.infoTraceEnter("recursiveDel: DN = " + dn);
      NamingEnumeration list = null;

      try
      {
          boolean bPassed = false;
          // Retry loop. The first failure reconnects at once; later failures sleep first. A fourth
          // failure leaves nTrysLeft at 4 and the method throws.
          int  nTrysLeft  = 0;

          //make sure that we have a good connection.....
          while((!bPassed) && (nTrysLeft <= MAX_TRIES))
          {
              // make sure sleep is not called the first time around
              try
              {
                  list = ctx.list(dn); //list the contents in the current path name
                  bPassed = true;
              }
              catch(javax.naming.CommunicationException e)
              {
                  if (nTrysLeft < MAX_TRIES)
                  {
                      if ( nTrysLeft > 0 )
                    {
                      Sleep();
                    }
                      makeConnection();
                  }//endif-nTrysLeft

          nTrysLeft++;
              }//endcatch
          }//endwhile

          // The count goes above MAX_TRIES only when every attempt failed; a success exits with
          // the count at most 3.
          if(nTrysLeft > MAX_TRIES)
          {
              // We tried to connect to all the possible LDAP Servers.
              // Give up and return error.
              trace.errorTrace("Could not connect to LDAP Server\n");
              OperationError ope = new OperationError(-1101,
                                      "Error: Cannot Connect to LDAP directory. Exceeded the max# of tries");

              ope.fillInStackTrace();

          throw ope;
          }
      //recursive call
      while (list.hasMore())// while there's more, add the name to the path. If it is a node (sub dir), call recursivedel().
      {
          NameClassPair nc = (NameClassPair) list.next();
          // Each child's relative name is passed through processName and escapeJNDI and then
          // prefixed to the parent DN, which gives the child's full DN for the recursive call.
          recursiveDel(new StringBuffer(escapeJNDI(processName(nc.getName())))
                                      .append(",").append(dn).toString());
      }

      // Destroying the subcontext
      trace.infoTrace("Deleting... " + dn);
      // The counters are reset so the delete gets its own full set of retries, separate from the
      // list call.
      bPassed = false;
      nTrysLeft=0;

      while((!bPassed) && (nTrysLeft <= MAX_TRIES))
      {
          // make sure sleep is not called the first time around
          try
          {
              // This runs only after every child has been removed by the recursion above.
              ctx.destroySubcontext(dn);
              bPassed=true;
          }
          catch(javax.naming.CommunicationException e)
          {
              if (nTrysLeft < MAX_TRIES)
              {
                  if ( nTrysLeft > 0 )
                  {
                    Sleep();
                  }
                  makeConnection();
              }//endif-nTrysLeft

          nTrysLeft++;
          }//endcatch
      }//endwhile

      if(nTrysLeft > MAX_TRIES)
      {
          // We tried to connect to all the possible LDAP Servers.
          // Give up and return error.
          trace.errorTrace("Could not connect to LDAP Server\n");
          OperationError ope = new OperationError(-1101,
                                  "Error: Cannot Connect to LDAP directory. Exceeded the max# of tries");

          ope.fillInStackTrace();

      throw ope;
      }

      trace.infoTraceExit("recursiveDel");
  }
  catch(javax.naming.NameNotFoundException e)
    {
        trace.errorTrace("NameNotFoundException: DN is" + dn);
        trace.exceptionTrace(e);
    }
    catch(Exception e)
    {
        trace.errorTrace("Exception: DN is" + dn);
        trace.exceptionTrace(e);
        trace.infoTraceExit("recursiveDel");
        throw e;
    }
  }// end of recursiveDel

  //***************************************************************************
  //
  private String removeMAApplicationProfile( String userId, String appProfName)
  throws Exception
  /***************************************************************************/
  {
    String  appProfDN = new String("");
    String  appProfDN1 = "";
    String  userProfDN = "";
    String  lowerValue = "";
    String  appProfName1 = "";

    NamingEnumeration namingEnum = null, namingEnum1 = null;

    Attributes attr = null;

    Attribute newApp = null;
    Attribute att_usrProfStr = null,att_usrProf = null;

    trace.infoTraceEnter("getMAApplicationProfileDN ");
    // A null profile name is rejected before any directory access.
    if (null == appProfName)
    {
        throw new OperationError(-5200,
                                 "Failed to remove Application Profile\n");
    }


    try
    {
        // get user
        SearchControls ctrl = new SearchControls();

        String []ufilterattrs = {"ciscoatUserProfileString",
                                 "ciscoatUserProfile"};
        ctrl.setReturningAttributes(ufilterattrs);
        ctrl.setSearchScope(SearchControls.SUBTREE_SCOPE);

        // The user id goes through escapeFilter before it is placed in the filter.
        String filter = new StringBuffer()
                            .append("(&(objectclass=")
                            .append(DirConfigInfo.userObjectClass)
                            .append(")(")
                            .append(uidAttrName)
                            .append("=")
                            .append(escapeFilter(userId))
                            .append("))")
                            .toString();

        boolean bPassed = false;
        int  nTrysLeft  = 0;

        //make sure that we have a good connection.....
        while((!bPassed) && (nTrysLeft <= MAX_TRIES))
        {
          // make sure sleep is not called the first time around
          try
          {
        // Subtree search under the configured user base. Only the two profile attributes are
        // requested.
        namingEnum = ctx.search(config.getUserBase(),
                                                                filter,
                                ctrl);
            bPassed = true;
      }
          catch(javax.naming.CommunicationException e)
          {
              if (nTrysLeft < MAX_TRIES)
              {
					if ( nTrysLeft > 0 )
					{
                     Sleep();
				    }
                  makeConnection();
              }//endif-nTrysLeft

              nTrysLeft++;
          }//endcatch
        }//endwhile

        if(nTrysLeft > MAX_TRIES)
        {
            // We tried to connect to all the possible LDAP Servers.
            // Give up and return error.
            trace.infoTraceError("getApplicationProfileDN");

            OperationError ope = new OperationError(-1101,
                                    "Error: Cannot Connect to LDAP directory. Exceeded the max# of tries");

            ope.fillInStackTrace();

            throw ope;
        }

      // Only the first matching user is used. If there is no match the method returns an empty
      // string and makes no change.
      if (null != namingEnum && namingEnum.hasMore())
    {
            SearchResult res = (SearchResult) namingEnum.next();
            attr = res.getAttributes();

            att_usrProfStr = attr.get("ciscoatUserProfileString");
       att_usrProf = attr.get("ciscoatUserProfile");
            // The string form of the user-profile reference wins over ciscoatUserProfile when both
            // are present.
            if (null != att_usrProfStr){
                appProfDN1 = (String)att_usrProfStr.get();
            }
       else if (null != att_usrProf){
                appProfDN1 = (String)att_usrProf.get();
            }

            if(null != appProfDN1){
              userProfDN = escapeJNDI(appProfDN1);

        String []afilterattrs = {"ciscoatAppProfile"};
        String appFilter = "(objectclass=ciscoocUserProfile)";
        // The same SearchControls object is reused. Object scope reads only the profile entry
        // named by userProfDN.
        ctrl.setReturningAttributes(afilterattrs);
        ctrl.setSearchScope(SearchControls.OBJECT_SCOPE);

        bPassed = false;
        nTrysLeft  = 0;

        //make sure that we have a good connection.....
        while((!bPassed) && (nTrysLeft <= MAX_TRIES))
        {
          // make sure sleep is not called the first time around
          try
          {
          // The DN is re-formatted inside the loop, so after a reconnect it is computed against
          // the new ctx.
          userProfDN = CommonUtil.reFormatDN( userProfDN, ctx );
              namingEnum1 = ctx.search(userProfDN,
                                                                   appFilter,
                            ctrl);
                bPassed = true;
          }
          catch(javax.naming.CommunicationException e)
          {
              if (nTrysLeft < MAX_TRIES)
              {
					if ( nTrysLeft > 0 )
					{
                     Sleep();
				    }
                  makeConnection();
              }//endif-nTrysLeft
          nTrysLeft++;
          }//endcatch
        }//endwhile

        if(nTrysLeft > MAX_TRIES)
        {
            // We tried to connect to all the possible LDAP Servers.
            // Give up and return error.
            trace.infoTraceError("getMAApplicationProfileDN");

            OperationError ope = new OperationError(-1101,
                                    "Error: Cannot Connect to LDAP directory. Exceeded the max# of tries");

            ope.fillInStackTrace();

            throw ope;
        }

        ModificationItem[] modItems = new ModificationItem[1];
                if (null != namingEnum1 && namingEnum1.hasMore())
        {
                    SearchResult sr = (SearchResult) namingEnum1.next();
                    attr = sr.getAttributes();
                    newApp = new BasicAttribute("ciscoatAppProfile");
                    Attribute att_appProf = attr.get("ciscoatAppProfile");


                    // keep every application profile except the one being removed
                    NamingEnumeration nes = (null == att_appProf) ? null : att_appProf.getAll();
                    // Values are compared in lower case and kept as stored. Example: name "Sales"
                    // with values "ou=Sales,ou=apps" and "ou=HR,ou=apps" gives appProfDN
                    // "ou=sales,ou=apps" and keeps "ou=HR,ou=apps". The name must end the first RDN,
                    // so "Sales" does not match "ou=salesteam,...".
                    while(null != nes && nes.hasMore()){
                      String value = (String)nes.nextElement();
                      lowerValue = value.toLowerCase();
                      appProfName1 = appProfName.toLowerCase();
                      if(lowerValue.startsWith(new StringBuffer()
                                  .append("ou=")
                                  .append(appProfName1)
                                  .append(",")
                                  .toString())){
                        appProfDN = lowerValue;
                      }
                      else newApp.add(value);
                    }

                    // The modify is sent only when at least one value remains after the removal.
                    if (newApp.size() > 0){
              // REPLACE swaps the whole multi-valued attribute for the filtered set in one
              // request.
              modItems[0] =new ModificationItem(DirContext.REPLACE_ATTRIBUTE, newApp);
        bPassed = false;
        nTrysLeft  = 0;

        //make sure that we have a good connection.....
        while((!bPassed) && (nTrysLeft <= MAX_TRIES))
        {
          // make sure sleep is not called the first time around
          try
          {
             ctx.modifyAttributes(userProfDN, modItems);
             bPassed = true;
          }
          catch(javax.naming.CommunicationException e)
          {
              if (nTrysLeft < MAX_TRIES)
              {
				      if ( nTrysLeft > 0 )
					  {
                     Sleep();
				      }
                      makeConnection();
              }//endif-nTrysLeft

          nTrysLeft++;
          }//endcatch
        }//endwhile

        if(nTrysLeft > MAX_TRIES)
        {
            // We tried to connect to all the possible LDAP Servers.
            // Give up and return error.
            trace.errorTrace("Could not connect to LDAP Server\n");
            OperationError ope = new OperationError(-1101,
                                    "Error: Cannot Conenct to LDAP directory. Exceeded the max# of tries");

            ope.fillInStackTrace();

        throw ope;
        }
      }

          trace.infoTraceExit("getMAApplicationProfileDN");

        }
      }
    }
    }
    catch( Exception e )
    {
        trace.infoTraceError("getMAApplicationProfileDN");
    e.printStackTrace();
    trace.exceptionTrace(e);
    throw(e);
    }
    trace.infoTraceExit("getMAApplicationProfileDN");

    // Returns the lower-cased value that matched the profile name (the last one if several
    // matched), or an empty string when none matched.
    return appProfDN;

  }

  //***************************************************************************
  //
  private static String replaceString(String sourceStr,
                                      String targetStr,
                                      String replaceStr)
  // replace the target string with the replace string
  // return the newly constructed string
  /***************************************************************************/
  {
    // Replaces every occurrence of targetStr. The search resumes after the inserted text, so a
    // replacement that contains the target is not scanned again. Example: "a,b" with "," replaced
    // by "\\," gives "a\\,b", and the next search starts at index 3. A null source returns "".
    int beginIndex = 0;

    if (sourceStr != null)
    {
      while (sourceStr.indexOf(targetStr,beginIndex) != -1)
      {
        // the search resumes right after the inserted replacement
        int nextIndex = sourceStr.substring(0,sourceStr.indexOf(targetStr,beginIndex))
                                 .length()
                        + replaceStr.length();

        sourceStr = new StringBuffer()
                          .append(
                            sourceStr.substring(0,sourceStr.indexOf(targetStr,beginIndex))
                          )
                          .append(replaceStr)
                          .append(
                            sourceStr.substring(sourceStr.indexOf(targetStr,beginIndex) +
                                                targetStr.length())
                          )
                          .toString();

        beginIndex = nextIndex;
      } // endwhile

      return sourceStr;
    }
    else
    {
      sourceStr="";

      return sourceStr;
    }
  } // replaceString()

  /***************************************************************************
   * Similar to minimumForUnique, but only has to differentiate between two strings
   *
   ***************************************************************************/
  //***************************************************************************
  //
  private int uniqueChars(String o1, String o2)
  /***************************************************************************/
  {
    // Returns 0 when o1 is a prefix of o2, including an empty o1. Otherwise it returns the length
    // of the common prefix plus one. Example: "abc" and "abd" give 3. When o2 is a proper prefix
    // of o1, as with "abcd" and "ab", the loop stops at the shorter length and the result is 3.
    if ((o2.length() >= o1.length()) && (o2.startsWith(o1)))
      return 0;

    int i = 0;

    int min = Math.min(o1.length(), o2.length());

    while (o1.charAt(i) == o2.charAt(i))
    {
      if (++i < min)
        continue;
      else
        break;
    }

    return i+1;
  }

  //***************************************************************************
  //
  private void updateOwner(String profileDN, String profileOwner)
  throws Exception
  /***************************************************************************/
  {
      trace.infoTraceEnter("updateOwner");
      trace.infoTrace("UpdateOwner "
              + profileDN
              +"   New Owner \""
              +profileOwner
              +"\"");
    Attribute attr = null;

    // An empty owner sends nothing, so the stored owner is left as it is.
    if(profileOwner.length() > 0){
      attr = new BasicAttribute("ciscoatProfileOwner");
      attr.add(profileOwner);

                ModificationItem[] modItems = new ModificationItem[1];

                // REPLACE sets the owner to exactly this one value, whether or not the entry had
                // an owner before.
                modItems[0] =new ModificationItem(DirContext.REPLACE_ATTRIBUTE, attr);

        boolean bPassed = false;
        int  nTrysLeft  = 0;

        //make sure that we have a good connection.....
        while((!bPassed) && (nTrysLeft <= MAX_TRIES))
        {
          // make sure sleep is not called the first time around
          try
          {
          // Same retry scheme as the other operations: up to four attempts, with a sleep before
          // every reconnect except the first.
          ctx.modifyAttributes(profileDN, modItems);
            bPassed = true;
          }
          catch(javax.naming.CommunicationException e)
          {
              if (nTrysLeft < MAX_TRIES)
              {
					if ( nTrysLeft > 0 )
					{
                     Sleep();
				    }
                  makeConnection();
              }//endif-nTrysLeft

          nTrysLeft++;
          }//endcatch
        }//endwhile

        if(nTrysLeft > MAX_TRIES)
        {
            // We tried to connect to all the possible LDAP Servers.
            // Give up and return error.
            trace.errorTrace("Could not connect to LDAP Server\n");
            OperationError ope = new OperationError(-1101,
                                    "Error: Cannot Conenct to LDAP directory. Exceeded the max# of tries");

            ope.fillInStackTrace();

        throw ope;
      }

      trace.infoTraceExit("updateOwner");
    }
  }

  //***************************************************************************
  //
  private void updateUserLocale(String profileDN, String oldLocaleStr, String newLocaleStr)
  throws Exception
  /***************************************************************************/
  {
      trace.infoTraceEnter("updateUserLocale");
      trace.infoTrace("UserProfile "
              +profileDN
              +"  Old Locale \""
              +oldLocaleStr
              +"\""
              +"   New Locale \""
              +newLocaleStr
              +"\"");
    Attribute attr = null;

    ModificationItem[] modItems = null;
    // Whether the new value is empty decides if the attribute carries a value, and that in turn
    // decides which operation is built below.
    if(newLocaleStr.length() > 0){
      attr = new BasicAttribute("ciscoCCNatUserLocale");
      attr.add(newLocaleStr);
    }
    else{
      // No value is given, so the whole attribute gets removed
      attr = new BasicAttribute("ciscoCCNatUserLocale");
    }
    // A null old value means the entry has no locale yet, so the value is added. Example: old null
    // and new "fr" gives ADD.
    if(null == oldLocaleStr)
    {
        modItems = new ModificationItem[1];
        modItems[0] =new ModificationItem(DirContext.ADD_ATTRIBUTE, attr);

    }
    else
    {
      // A present old value with an empty new one removes the attribute. In JNDI, a REMOVE with no
      // values removes every value. Example: old "en_US" and new "" gives REMOVE.
      if (newLocaleStr.equalsIgnoreCase("")){
        modItems = new ModificationItem[1];

        // An empty locale string was sent, so remove the locale attribute
        modItems[0] =new ModificationItem(DirContext.REMOVE_ATTRIBUTE, attr);
      }
      else{
        modItems = new ModificationItem[1];
        // A present old value with a non-empty new one replaces it. Example: old "en_US" and new
        // "fr" gives REPLACE.
        modItems[0] =new ModificationItem(DirContext.REPLACE_ATTRIBUTE, attr);
      }
    }

        boolean bPassed = false;
        int  nTrysLeft  = 0;

        //make sure that we have a good connection.....
        while((!bPassed) && (nTrysLeft <= MAX_TRIES))
        {
          // make sure sleep is not called the first time around
          try
          {
          // All three cases end in this single modify call, retried through the same reconnect
          // loop as the other methods.
          ctx.modifyAttributes(profileDN, modItems);
            bPassed = true;
          }
          catch(javax.naming.CommunicationException e)
          {
              if (nTrysLeft < MAX_TRIES)
              {
					if ( nTrysLeft > 0 )
					{
                     Sleep();
				    }
                  makeConnection();
              }//endif-nTrysLeft

          nTrysLeft++;
          }//endcatch
        }//endwhile

        if(nTrysLeft > MAX_TRIES)
        {
            // We tried to connect to all the possible LDAP Servers.
            // Give up and return error.
            trace.errorTrace("Could not connect to LDAP Server\n");
            OperationError ope = new OperationError(-1101,
                                    "Error: Cannot Conenct to LDAP directory. Exceeded the max# of tries");

            ope.fillInStackTrace();

        throw ope;
      }

      trace.infoTraceExit("updateUserLocale");
  }


    /**
    * Either creates or updates a user profile and its application profile.
    * 
    * @param ctx directory context
    * @param uid 		User ID
    * @param userprofile Profile of the User
    * @param profileAttributes Hashtable containing all the profile attributes 
    * @param userProfileDN <code>userProfileDN</code>
    * @param ownedByOthers Vector that receives the devices already owned by other users
    * @param guid created guid
    * @return result -1 if the application profile could not be looked up or already exists, otherwise 0.
    * @throws Exception OperationError if the user profile could not be created/updated.
    */
                
		private int updateUserProfile( DirContext ctx,	String uid, String userprofile, Hashtable profileAttributes, String userProfileDN, Vector ownedByOthers, String guid) 
																									throws Exception {
      
      trace.infoTraceEnter("updateUserProfile uid ("+uid+")  userprofile("+userprofile+") userProfileDN("+userProfileDN+")");

      BasicAttribute				newSub  = null; 
      BasicAttribute				ownerAttr  = null; 
      String						ownerName = "";
      Vector					controlDevList =  new Vector();
      Vector                  existControlDevList =  new Vector();
      Vector					ownedDevList =  new Vector();
      Vector                  existOwnedDevList =  new Vector();
      Vector					addedDevList =  new Vector();
      Vector					deletedDevList =  new Vector();
			Vector					ownedByUser = new Vector ();

			NamingEnumeration answer = null;
			NamingEnumeration appProfileAnswer = null;
			BasicAttribute controlDevices  = null; 
			Attribute ownedDevices  = null; 
			Attribute extensions  = null; 
			Attribute allDevices  = null; 
			Attribute IAQExtension = null;
			Attribute aaPromptName = null;
			Attribute aaKeypadMapping = null;
			Attribute associatedPC = null;
			Attribute ctiUseEnabledFlag = null;
			Attribute defaultDeviceProfile = null;
			BasicAttribute pinNumber = null;

			BasicAttribute callParkRetrievalSet = null;
			BasicAttribute callingNumberModAllowedSet = null;
			BasicAttribute authenticationProxyRights = null;
			BasicAttribute listOfDeviceProfilesCTI = null;
			
			Vector controlDevices1 = null;
			Vector ownedDevices1 = null;
			Vector extensions1 = null;
			String aaPromptName1 = null;
			String aaKeypadMapping1 = null;
			String associatedPC1 = null;
			String ctiEnabledFlag1 = null;
			boolean ctiEnabledFlagSet = false;  // flag to tell if cti attribute is set.
			String iaqExtensionFlag1 = null;
			String deviceProfile = "";
			String authenticationProxyRightFlag1 = "";
			Vector listOfDeviceProfiles1 = null;
			String pinNumberStored = "";
			String callParkRetrieval1 = null;
			String callingNumberModAllowed1 = null;
			String userLocale1 = "";

			int controlDeviceFlag = 0;
			int ownedDeviceFlag = 0;
			int extenstionsFlag = 0;
			int aaPromptModifyFlag = 0;
			int aaKeypadModifyFlag = 0;
			int associatePCModifyFlag = 0;
			int iaqFlagModifyFlag = 0;
			int authenticationProxyRightModifyFlag = 0;
			int defaultDeviceProfileModifyFlag = 0;
			int listOfDeviceProfilesModifyFlag = 0;
			int defaultPinModify = 0;
			int userLocaleModifyFlag = 0;
			int callParkModifyFlag = 0;
			int callingNumberModAllowedModifyFlag = 0;
			
			boolean appProfileNotPresent = false;
			String cn = "";
			int result = 0;
			
			String  escapeUid = escapeDN(uid);

      trace.infoTrace("------------------------------------------------->");

      trace.infoTrace("Attributes to be modified for profile "+profileAttributes.size());
      if (null == userProfileDN  || userProfileDN.trim().length() == 0){
        OperationError e =   new OperationError(-2001, "Profile cannot be Null or blank \n");
        throw e;

      } // end of if used profile DN != null
      
			 try {
					SearchControls ctls = new SearchControls();
		
		// Check to see if the Control Devices is null
			if (null != (controlDevices1 = (Vector)profileAttributes.get("ControlDevices"))) {
				trace.infoTrace("Control Device List is non null\n");
		     controlDeviceFlag = 1;    // to set the flag
			    trace.infoTrace("List of control devices\n");
                   Enumeration enumControlDevices = controlDevices1.elements();

                   if(null != enumControlDevices && enumControlDevices.hasMoreElements()) {
                         controlDevices = new BasicAttribute("ciscoCCNatControlDevices");

                     while(null != enumControlDevices && enumControlDevices.hasMoreElements()) 
                     {
                     	 String deviceStr = ((String)enumControlDevices.nextElement()).trim();
                       	 if ( deviceStr.length() > 0) {
                          controlDevices.add(deviceStr);
                          controlDevList.addElement(deviceStr);
                          trace.infoTrace(" "+deviceStr+"\n");
                         }

                     }							

                     if (controlDevices.size() == 0)
                         	controlDevices = null;
                        
                } // end of if enumerated

              trace.infoTrace("End of List of control devices\n");
						} // end of null controlDevices List != null

		//Check to see if the Owned  Devices is null
		if (null != (ownedDevices1 = (Vector)profileAttributes.get("OwnedDevices"))) {
				trace.infoTrace("Owned Device List is non null\n");
				trace.infoTrace("Owned Device List size = "+ ownedDevices1.size());
				Enumeration enumOwnedDevices1 = ownedDevices1.elements();

				String deviceNumStr1 = "";
				while (enumOwnedDevices1.hasMoreElements()) {

					deviceNumStr1 = (String)enumOwnedDevices1.nextElement();
					
					if (deviceNumStr1.trim().length() > 0 && isOwnedByOtherUser(deviceNumStr1,uid) )
					{
						
						ownedByOthers.addElement(deviceNumStr1);
									
					} // end of if
					else
						{
						
						ownedByUser.addElement(deviceNumStr1);
						

						}     // end of else
					
				
				}  // end of outer 	while	
			
			ownedDevices1 = ownedByUser;
	
                
				ownedDeviceFlag = 1;    // to set the flag
				
				if (!ownedByOthers.isEmpty()) {
				  System.out.println("These Devices was previously Owned by some other User\n");
				System.out.println( ownedByOthers + "\n");	
				trace.infoTraceError("These Devices was previously Owned by some other User\n");
				trace.infoTraceError(ownedByOthers + "\n");
				trace.infoTraceError ("updateUserProfileBulk");
			
				
				}

				if (!ownedDevices1.isEmpty() ) {
				trace.infoTrace("List of owned devices\n");
				Enumeration enumOwnedDevices = ownedDevices1.elements();
				if (enumOwnedDevices != null && enumOwnedDevices.hasMoreElements() == true ) 
					{
					ownedDevices = new BasicAttribute("ciscoCCNatOwnedDevices");
					while(enumOwnedDevices != null && enumOwnedDevices.hasMoreElements() == true) 
						{
						String deviceNumStr2 = ((String)enumOwnedDevices.nextElement()).trim();
					    if ( deviceNumStr2.length() > 0) {
						ownedDevices.add(deviceNumStr2);
						ownedDevList.addElement(deviceNumStr2);
						trace.infoTrace(" "+ deviceNumStr2+"\n");
					}

				}
						
			if (ownedDevices.size() == 0)
				ownedDevices = null;
			}
						}
			trace.infoTrace("End of List of owned devices\n");
				
			} // end of if ownedDevices is null

			// check to see if the extenstion is null
		if (null != (extensions1 = (Vector)profileAttributes.get("Extensions"))) {
				trace.infoTrace("Extension List is non null\n");
				extenstionsFlag = 1;    // to set the flag
				trace.infoTrace("List of extensions\n");
			Enumeration enumExtensions = extensions1.elements();
			if (enumExtensions != null && enumExtensions.hasMoreElements() == true ) {
					extensions = new BasicAttribute("ciscoCCNatExtensions");

                     while(enumExtensions != null && enumExtensions.hasMoreElements() == true) 
                     {
                       String extensionStr = ((String)enumExtensions.nextElement());
                       if ( extensionStr.length() > 0) {
                      trace.infoTraceEnter(" "+extensionStr+"\n");
                       extensions.add(extensionStr);
						}
					        }
							
                      if (extensions.size() == 0)
                         extensions = null;

              trace.infoTrace("End of List of extensions\n");
						}
			 }

				//Check to see if the IAQ Extension flag is null
				if (null != (iaqExtensionFlag1 = (String)profileAttributes.get("IAQExtension"))) {
                    trace.infoTrace("IAQ Extension is non null \"" + iaqExtensionFlag1 + "\"");
                     iaqFlagModifyFlag = 1;    // to set the flag
					IAQExtension = new BasicAttribute("ciscoCCNatIAQExtension");
					if (iaqExtensionFlag1.length() > 0) {
					IAQExtension = new BasicAttribute("ciscoCCNatIAQExtension");
					IAQExtension.add(iaqExtensionFlag1);
					}
					if (IAQExtension.size() == 0)
						IAQExtension = null;

		       }


			// Check to see if the All Devices Flag is null
				String allDevicesFlag = (String) profileAttributes.get("AllDevices");
				if (allDevicesFlag != null && allDevicesFlag.length() > 0 ) {	
                     trace.infoTrace("allDevicesFlag is non null \"" + allDevicesFlag + "\"");
					 allDevices = new BasicAttribute("ciscoCCNatAllDevices", allDevicesFlag);
				}
			    
			 // check to see if aaPromptName is not NULL
			if (null != (aaPromptName1 = (String) profileAttributes.get("AAPrompt"))) {
				trace.infoTrace("aaPromptName is non null \"" + aaPromptName1 + "\"");
                   aaPromptModifyFlag = 1;    // to set the flag
			       aaPromptName1 = aaPromptName1.trim();
                  
				if ( aaPromptName1.length() > 0 ) {
					 aaPromptName = new BasicAttribute("ciscoCCNatAAPromptName");
                     aaPromptName.add(aaPromptName1);
					}
				} // end of aaPromptName

			 // check to see if aaKeypadMapping is null
			if (null != aaPromptName1 && !(aaPromptName1.length() <= 0 )) {	
				aaKeypadMapping1 = getMapping(aaPromptName1);
				if (aaKeypadMapping1 != null && aaKeypadMapping1.length() > 0 ) {
                    trace.infoTrace("aa is keypad mapping is non null \"" + aaKeypadMapping1 + "\"");
                    aaKeypadModifyFlag = 1;    // to set the flag
					aaKeypadMapping  = new BasicAttribute("ciscoCCNatAAKeyPadMapping");
                  aaKeypadMapping.add(aaKeypadMapping1);
				   } // end of AA KeypadMapping
            }	
							
                //Check to see if the Associated PC is null
				if (null != (associatedPC1 = (String)profileAttributes.get("AssociatedPC"))) {
                    trace.infoTrace("associatedPC is non null \"" + associatedPC1 + "\"");                    
					associatePCModifyFlag = 1;    // to set the flag
                    associatedPC1 = associatedPC1.trim();
					if (associatedPC1.length() > 0) {                        
                       associatedPC = new BasicAttribute("ciscoCCNatAssociatedPC");
					   associatedPC.add(associatedPC1);
					}
                }

				ctiEnabledFlag1 = (String)profileAttributes.get("ctiEnabledFlag");
                    if (ctiEnabledFlag1 != null && ctiEnabledFlag1.length() > 0 ) {
						trace.infoTrace("ctiUseEnabledFlag is non null \"" + ctiEnabledFlag1 + "\"");
					   ctiEnabledFlagSet  = true;
                        ctiUseEnabledFlag = new BasicAttribute("ciscoCCNatCTIUseEnabled");
						ctiUseEnabledFlag.add(ctiEnabledFlag1);
					}
					else if (null != ctiUseEnabledFlag && ctiUseEnabledFlag.size() == 0) {
                           ctiUseEnabledFlag = null;
				    }

				if (null != (authenticationProxyRightFlag1 = (String)profileAttributes.get("AuthenticationProxyRights"))) {
                     trace.infoTrace("valAuthenticationProxy Right is non null \"" + authenticationProxyRightFlag1 + "\"");
                     authenticationProxyRightModifyFlag = 1;    // to set the flag
                     authenticationProxyRightFlag1 = authenticationProxyRightFlag1.trim();
                     if (authenticationProxyRightFlag1.length() > 0) {
					    authenticationProxyRights = new BasicAttribute("ciscoCCNatAuthenticationProxyRights");
						authenticationProxyRights.add(authenticationProxyRightFlag1);
					}
				}
				

				   // Get the Device Profiles and Default Device Profile
 				if ( (null != (listOfDeviceProfiles1 = (Vector)profileAttributes.get("ListOfDeviceProfiles"))) && listOfDeviceProfiles1.size() > 0) {
					  listOfDeviceProfilesModifyFlag = 1;    // to set the flag
					  trace.infoTrace(" List of Device Profiles \n");
					  listOfDeviceProfilesCTI = new BasicAttribute("ciscoCCNatDeviceProfile");
                      Enumeration enumDeviceProfiles = listOfDeviceProfiles1.elements();
					    while(enumDeviceProfiles != null && enumDeviceProfiles.hasMoreElements() == true) {
                         deviceProfile = (String)enumDeviceProfiles.nextElement();
                         if ( deviceProfile.length() > 0) {
                             trace.infoTrace(deviceProfile +" \n");
   					         listOfDeviceProfilesCTI.add(deviceProfile);
                            trace.infoTrace(" "+deviceProfile+"\n");
						  }
						}     // end of device Profile elements

				} // end of if listOfDeviceProfiles != null
				

				  if (null != (deviceProfile = (String)profileAttributes.get("DefaultDeviceProfile"))) {
					    defaultDeviceProfileModifyFlag = 1;    // to set the flag
					  deviceProfile = deviceProfile.trim();
					  if (deviceProfile.length() > 0) {
					  trace.infoTrace("Device Profile \"" + deviceProfile + "\"");
					    defaultDeviceProfile = new BasicAttribute("ciscoCCNatDefaultDeviceProfile");
                        defaultDeviceProfile.add(deviceProfile);
					  }
					}

                  if (null != (pinNumberStored = (String)profileAttributes.get("PIN"))) {
                  	if ( (pinNumberStored != null) && (pinNumberStored.trim().length() > 0 )) {
					defaultPinModify = 1;    // to set the flag
					pinNumberStored = pinNumberStored.trim();
                    if ( ! activeDirectory) {
                    byte[] pinNo = pinNumberStored.getBytes("UTF8");
					pinNumber = new BasicAttribute("userPassword");
      				pinNumber.add(pinNo);
                    }
                    else
                    {
                    trace.infoTrace("PIN is non null");
                     try {
					 // only a numeric PIN is stored
					 new Integer(pinNumberStored);
					 pinNumber = new BasicAttribute("ciscoCCNatPIN");
					 pinNumber.add(pinNumberStored);
					 }
					  catch (NumberFormatException e) {
					  trace.infoTrace("Number format exception .. Ignoring the PIN");
					 }
                 
                  }

					}

					}

				// check to see if the user locale is not NULL
			if (null != (userLocale1 = (String)profileAttributes.get("UserLocale"))) {
			
                    trace.infoTrace("User Locale value is non null \"" + userLocale1 + "\"");
                    userLocaleModifyFlag = 1;    // to set the flag
			       userLocale1 = userLocale1.trim();
                
			} // end of user Locale NOT NULL


			// check to see if the call park retrieval is not NULL
			if (null != (callParkRetrieval1 = (String)profileAttributes.get("CallPark"))) {
			
                    trace.infoTrace("Call Park value is non null \"" + callParkRetrieval1 + "\"");
                    callParkModifyFlag = 1;    // to set the flag
			       callParkRetrieval1 = callParkRetrieval1.trim();
				
				if ( callParkRetrieval1.length() > 0 ) {
					 callParkRetrievalSet = new BasicAttribute("ciscoCCNatCallParkRetrieval");
                     callParkRetrievalSet.add(callParkRetrieval1);
					}
			} // end of call park retrieval NOT NULL


			// check to see if the CallingNumberModAllowed is not NULL
			if (null != (callingNumberModAllowed1 = (String)profileAttributes.get("CallingNumberModAllowed"))) {
			
                    trace.infoTrace("CallingNumberModAllowed value is non null \"" + callingNumberModAllowed1 + "\"");
                    callingNumberModAllowedModifyFlag = 1;    // to set the flag
			       callingNumberModAllowed1 = callingNumberModAllowed1.trim();
					if ( callingNumberModAllowed1.length() > 0 ) {
					 callingNumberModAllowedSet = new BasicAttribute("ciscoCCNatCallingNumModAllowed");
                      callingNumberModAllowedSet.add(callingNumberModAllowed1);
					}
			} // end of callingNumberModAllowed NOT NULL


				String [] attrstgs  =  new String[4];
				attrstgs[0] = "ciscoatAppProfile";
				attrstgs[1] = "ciscoCCNatUserLocale";
				attrstgs[2] = "ciscoatProfileOwner";
				attrstgs[3] = "ciscoatGUID";
				ctls.setReturningAttributes(attrstgs);


				String base = "";
				String filt = base + "(&(objectclass=";
				filt +=   "ciscoocUserProfile" + ")";
				filt +=  "(cn=" + escapeFilter(userprofile) + "))";	
		
       ctls.setSearchScope(SearchControls.SUBTREE_SCOPE);
			
		boolean gotUserProfile  = false;
			int countModUserProfile = 0;
			while (!gotUserProfile && 
					countModUserProfile <= MAX_TRIES ) {
						try {
							userProfileDN =	CommonUtil.reFormatDN(userProfileDN,ctx);
							answer = ctx.search(userProfileDN, filt, ctls);
							trace.infoTrace(" userProfileDN="+userProfileDN+" Filter="+filt+" \n");
							gotUserProfile = true;
							}
							catch (CommunicationException ce) {
							
									if (countModUserProfile < MAX_TRIES) {
				if (countModUserProfile > 0 ) Sleep();						
									makeConnection();
									}
									countModUserProfile++;
									}
						catch (NameNotFoundException nnfe) {
                               answer = null;
							   gotUserProfile = true;
							   
							  }
					}
				if (countModUserProfile > MAX_TRIES) {
							trace.errorTrace("Could not connect to LDAP Server\n");
							OperationError e = new OperationError(-1101,"Error: Cannot Conenct to LDAP directory. Exceeded the max# of tries");
							e.fillInStackTrace();
									throw e;
							}

				if (answer	!= null && answer.hasMore()) {
						
					// FOUND the User Profile. Get the USER LOCALE, profile owner and application profile attributes
			
				Attributes attrs = ((SearchResult)answer.next()).getAttributes();
				
          // Update the user locale if one was supplied.
                
                Attribute userLocaleAttr = attrs.get("ciscoCCNatUserLocale");
                if (null != userLocaleAttr ) {
                    String userLocaleTemp = (String) userLocaleAttr.get();
                    if(userLocaleModifyFlag != 0)
                        updateUserLocale (userProfileDN, userLocaleTemp, userLocale1);  
                }
                else if(userLocaleModifyFlag != 0)
                    updateUserLocale (userProfileDN, null, userLocale1);
             
                String updateProfileOwner = (String) profileAttributes.get("Owner");
                if (null != updateProfileOwner ) {
                  Attribute profileOwnerAttr = attrs.get("ciscoatProfileOwner"); 
                   if (null == profileOwnerAttr ) {
                       updateOwner (userProfileDN, updateProfileOwner);
                   }
                   else {
                       String profileOwnerNAme = (String) profileOwnerAttr.get();
                       if (null != profileOwnerNAme ) {
                          if (!(profileOwnerNAme.equalsIgnoreCase(updateProfileOwner))) {
                             updateOwner(userProfileDN,updateProfileOwner);
                           }
                       } 
                   }
                }  
				
				String appProfileName = new String("");
				String appProfileDN = "";
				Attribute attributeRule = attrs.get("ciscoatAppProfile");
				Object obj = null;

				// get all the attrubute into this enumeration
			   NamingEnumeration attributeEnumeration = (null == attributeRule) ? null : attributeRule.getAll();
			   while (null != attributeEnumeration && attributeEnumeration.hasMoreElements()) {

					obj = attributeEnumeration.nextElement();
					appProfileName = (String) obj;

					trace.infoTrace("Applications Profile " + appProfileName);

					if (appProfileName.toLowerCase().indexOf("-ccnprofile") > 0) {
						appProfileDN = escapeJNDI(appProfileName);
						trace.infoTrace("Application Profile(used) " + appProfileDN);

						break;
					} // end of if application profile found
} // end of while


               if (null != appProfileDN && appProfileDN.length() > 0 ) {

			   String [] attrstg  =  new String[15];
				attrstg[0] = "ciscoCCNatAllDevices";            
                attrstg[1] = "ciscoCCNatControlDevices";
				attrstg[2] = "ciscoCCNatExtensions"; 
				attrstg[3] = "ciscoCCNatAAPromptName";
				attrstg[4] = "ciscoCCNatAAKeyPadMapping"; 
				attrstg[5] = "ciscoCCNatAssociatedPC";                  
				attrstg[6] = "ciscoCCNatIAQExtension";                    
				attrstg[7] = "ciscoCCNatCTIUseEnabled";                
				attrstg[8] = "ciscoCCNatAuthenticationProxyRights";    
				attrstg[9] = "ciscoCCNatDeviceProfile";          
				attrstg[10] = "ciscoCCNatDefaultDeviceProfile"; 
				attrstg[11] = "ciscoCCNatCallParkRetrieval";
				attrstg[12] = "ciscoatProfileOwner";
			    attrstg[13] = "ciscoCCNatOwnedDevices";
				attrstg[14] = "ciscoCCNatCallingNumModAllowed"; 

				
				ctls.setReturningAttributes(attrstg);
				filt = "(objectclass=ciscoCCNocAppProfile)";					
            ctls.setSearchScope(SearchControls.OBJECT_SCOPE);
               String ccnProfileDN = appProfileDN;
			    // Find the attributes for that filter
			   boolean gotFilter = false;
			   int countFilter = 0;
			   while (!gotFilter &&
					countFilter <= MAX_TRIES ) {
					  try {
				       appProfileAnswer = ctx.search(ccnProfileDN, filt, ctls);
					   gotFilter = true;
					   
					   } 
					   catch (CommunicationException ce) {
							
									if (countFilter < MAX_TRIES) {
						if (countFilter > 0 ) Sleep();					
									makeConnection();
									}
									countFilter++;
									}
					   // if application profile doesn't exist create it. 
					    catch (NameNotFoundException nnfe) {
							   appProfileNotPresent = true;
							   gotFilter = true;
							   
							  }
					}  // FOUND the filter
				if (countFilter > MAX_TRIES) {
						trace.errorTrace("Could not connect to LDAP Server\n");
						OperationError e = new OperationError(-1101,"Error: Cannot Conenct to LDAP directory. Exceeded the max# of tries");
						e.fillInStackTrace();
								throw e;
						}

				if (appProfileNotPresent){
                    String profile = getAppProfile(escapeUid,guid);
					cn = "cn=" + profile;
					Attributes appProfileattrs = new BasicAttributes();
					Attribute appProfileOcAttrs = new BasicAttribute("objectclass");
					appProfileOcAttrs.add("top");
					appProfileOcAttrs.add("ciscoCCNocAppProfile");
					appProfileattrs.put(appProfileOcAttrs);		
					// Put the common name , and owner in the created entry
					appProfileattrs.put(new BasicAttribute("cn", profile));
					String appProfileOwner = (String) profileAttributes.get("Owner");
					if (null != appProfileOwner ) {
						appProfileattrs.put(new BasicAttribute("ciscoatProfileOwner", appProfileOwner));
					}																				
			

					if (controlDevices != null)
						appProfileattrs.put(controlDevices);

					if (ownedDevices != null)
						appProfileattrs.put(ownedDevices);


					if ( extensions!= null)
						appProfileattrs.put(extensions);

				
					if (allDevices != null)
						appProfileattrs.put(allDevices);
						
					//	 Put the AA prompt and keypad mapping if present
					if (aaPromptName  != null)
						appProfileattrs.put(aaPromptName);

					if ( aaKeypadMapping  != null)
						appProfileattrs.put(aaKeypadMapping);
					
					if ( associatedPC  != null)
						appProfileattrs.put(associatedPC); 
				
					if ( IAQExtension  != null)
						appProfileattrs.put(IAQExtension);

					
					if (null != ctiUseEnabledFlag ) {
						appProfileattrs.put(ctiUseEnabledFlag);
					}
					else {
						ctiUseEnabledFlag= new BasicAttribute("ciscoCCNatCTIUseEnabled");
						ctiUseEnabledFlag.add(DirConfigInfo.ctiUseEnabledDefaultValue);
						appProfileattrs.put(ctiUseEnabledFlag);
					}

					if ( authenticationProxyRights  != null)
						appProfileattrs.put(authenticationProxyRights);

					if ( defaultDeviceProfile  != null)
						appProfileattrs.put(defaultDeviceProfile);
						
					if ( null != pinNumber  ) {
						appProfileattrs.put(pinNumber);
					}	
								
					if ( listOfDeviceProfilesCTI  != null)
						appProfileattrs.put(listOfDeviceProfilesCTI);

			if ( callParkRetrievalSet  != null)
						appProfileattrs.put(callParkRetrievalSet);

			if ( callingNumberModAllowedSet  != null)
						appProfileattrs.put(callingNumberModAllowedSet);



				   String appProfileDNToModify = cn + ", " + DirConfigInfo.profileBase;
				boolean gotAppProfile = false;
			   int countAppProfile = 0;
				while (!gotAppProfile && 
					countAppProfile <= MAX_TRIES ) {
					  try {
				       ctx.createSubcontext(appProfileDNToModify, appProfileattrs);
					    gotAppProfile = true;
					   }
					   catch (CommunicationException ce) {
							
									if (countAppProfile < MAX_TRIES) {
						  if (countAppProfile > 0 ) Sleep();				
									makeConnection();
									}
									countAppProfile++;
									}
					}
				if (countAppProfile > MAX_TRIES) {
						trace.errorTrace("Could not connect to LDAP Server\n");
						OperationError e = new OperationError(-1101,"Error: Cannot Conenct to LDAP directory. Exceeded the max# of tries");
						e.fillInStackTrace();
								throw e;
						}
					//  Found and do the modification 
					}
				else if (null != appProfileAnswer && appProfileAnswer.hasMore()) {

                  trace.infoTrace("Trying to Modify existing profile ...");
				  Attributes updatedAttrs = ((SearchResult)appProfileAnswer.next()).getAttributes();
				
				Attribute existingControlDevices = updatedAttrs.get("ciscoCCNatControlDevices");
				Attribute existingAllDevices = updatedAttrs.get("ciscoCCNatAllDevices");
                Attribute existingOwnedDevices = updatedAttrs.get("ciscoCCNatOwnedDevices");
				Attribute existingExtenstions = updatedAttrs.get("ciscoCCNatExtensions");
				Attribute existingAAPrompt = updatedAttrs.get("ciscoCCNatAAPromptName");
				Attribute existingAAKeyPad = updatedAttrs.get("ciscoCCNatAAKeyPadMapping");
				Attribute existingAssociatedPC = updatedAttrs.get("ciscoCCNatAssociatedPC");
				Attribute existingIAQExtensions = updatedAttrs.get("ciscoCCNatIAQExtension");
				Attribute existingCTIEnableFlag = updatedAttrs.get("ciscoCCNatCTIUseEnabled");
				Attribute existingAuthenticationProxyRights = updatedAttrs.get("ciscoCCNatAuthenticationProxyRights");
				Attribute existingListOfDeviceProfiles = updatedAttrs.get("ciscoCCNatDeviceProfile");
				Attribute existingDefaultDeviceProfile = updatedAttrs.get("ciscoCCNatDefaultDeviceProfile");
				Attribute existingCallPark = updatedAttrs.get("ciscoCCNatCallParkRetrieval");
				Attribute existingCallingNumberModAllowed = updatedAttrs.get("ciscoCCNatCallingNumModAllowed");
				 if (null != existingControlDevices ) {
                   NamingEnumeration controlDevicesNamenum = existingControlDevices.getAll();
                    if (null != controlDevicesNamenum ) {
                      while (controlDevicesNamenum.hasMore() ) {
                        existControlDevList.addElement((String) controlDevicesNamenum.nextElement());
                        }
                     }
                 }
                   if (null != existingOwnedDevices ) {
                       NamingEnumeration ownedDevicesNamenum = existingOwnedDevices.getAll();
                         if (null != ownedDevicesNamenum ) {
                         while (ownedDevicesNamenum.hasMore() ){
                             existOwnedDevList.addElement((String) ownedDevicesNamenum.nextElement());
                          }
                       }
                   }

					// one modification per attribute, less the ones that need no change
					int modCount = 15;

					 if ((null == existingControlDevices && null == controlDevices) 
							|| controlDeviceFlag == 0 ) {
						 modCount--;
						 controlDevices = null;
							}

					 if ((null == existingOwnedDevices && null == ownedDevices) 
							|| ownedDeviceFlag == 0 ) {
						 modCount--;
						 ownedDevices = null;
							}
             
					 if ((null == existingExtenstions && null == extensions) 
							|| extenstionsFlag == 0 ) {
						 modCount--;
						 extensions = null; 
							}

					 if ((null == existingAAPrompt &&  (null == aaPromptName1 || aaPromptName1.length()== 0))
							|| aaPromptModifyFlag == 0 ) {
						 modCount--;
						 aaPromptName = null;
							}

					 if ((null == existingAAKeyPad &&  (null == aaKeypadMapping1 || aaKeypadMapping1.length()== 0))
							|| aaKeypadModifyFlag == 0 ) {
						 modCount--;
						 aaKeypadMapping = null;
							}

					 if ((null == existingAssociatedPC &&  (null == associatedPC1 || associatedPC1.length()== 0))
							|| associatePCModifyFlag == 0 ) {
						 modCount--;
						 associatedPC = null;
							}

					 if ((null == existingIAQExtensions &&  (null == iaqExtensionFlag1 || iaqExtensionFlag1.length()== 0))
							|| iaqFlagModifyFlag == 0 ) {
						 modCount--;
						 IAQExtension = null;
							}

					 if ((null == existingCTIEnableFlag &&  (null == ctiEnabledFlag1 || ctiEnabledFlag1.length()== 0))
						||  (false == ctiEnabledFlagSet)
				       ) {
						 modCount--;
						 ctiUseEnabledFlag = null;
						   trace.infoTrace("Reduced Count by 1 for" + "ctiEnableFlagModifyFlag " + " \n");
							}
  
					 if ((null == existingAuthenticationProxyRights  &&  (null == authenticationProxyRightFlag1  || authenticationProxyRightFlag1.length()== 0))
							|| authenticationProxyRightModifyFlag == 0 ) {
						 modCount--;
						 authenticationProxyRights = null;
							}

					 if ((null == existingListOfDeviceProfiles  && (null == listOfDeviceProfiles1 || listOfDeviceProfiles1.isEmpty() == true ))
							|| listOfDeviceProfilesModifyFlag == 0 ) {
						 modCount--;
						 listOfDeviceProfilesCTI = null;
							}

					 if ((null == existingDefaultDeviceProfile  && (null == deviceProfile || deviceProfile.length()== 0)) 
							|| defaultDeviceProfileModifyFlag == 0 ) {
						 modCount--;
						 defaultDeviceProfile = null;
							}

					 if (defaultPinModify == 0) {
						 modCount--;
							}

					 // check for callPark
					 if ((null == existingCallPark &&  (null == callParkRetrieval1 || callParkRetrieval1.length()== 0))
							|| callParkModifyFlag == 0 ) {
						 modCount--;
						 existingCallPark = null;
							}

					 // check for allDevices
					 if (null == existingAllDevices && null == allDevices  
				       || null == profileAttributes.get("AllDevices")) {
						 modCount--;
						}
					 
					  // check for callingNumberModAllowed
					 if ((null == existingCallingNumberModAllowed &&  (null == callingNumberModAllowed1 || callingNumberModAllowed1.length()== 0))
							|| callingNumberModAllowedModifyFlag == 0 ) {
						 modCount--;
						 existingCallingNumberModAllowed = null;
							}


					//  Check for owner and update only if it differs
					ownerName = (String) profileAttributes.get("Owner");
					BasicAttribute profileOwnerToBeModified = null;
					if (null != (ownerName)) {
						Attribute ownerNameAttr = updatedAttrs.get("ciscoatProfileOwner");
						if (null == ownerNameAttr) {
							profileOwnerToBeModified = new BasicAttribute("ciscoatProfileOwner",ownerName);
							modCount++;
						}
						else {
							String ownerNameFromEntry = (String) ownerNameAttr.get();
							if (null != ownerNameFromEntry && !ownerNameFromEntry.equalsIgnoreCase(ownerName)) {
								profileOwnerToBeModified = new BasicAttribute("ciscoatProfileOwner",ownerName);
								modCount++;
							}
							else {
								profileOwnerToBeModified = null;
							}
						}
					}

				     ModificationItem[] mods = new ModificationItem[modCount];

					int count5 = 0;
					if ( null == allDevices   && null !=  existingAllDevices  && null != profileAttributes.get("AllDevices"))
					{
							   BasicAttribute allDevicesToBeModified = new BasicAttribute("ciscoCCNatAllDevices");
				mods[count5] = new ModificationItem(DirContext.REMOVE_ATTRIBUTE, allDevicesToBeModified);
									count5++;
					} // end of if
					else if  ( null != allDevices && null == existingAllDevices )  {
							    mods[count5] = new ModificationItem(DirContext.ADD_ATTRIBUTE, allDevices);
									count5++;
					} // end of if
					else if  ( null != allDevices && null != existingAllDevices )  {
							    mods[count5] = new ModificationItem(DirContext.REPLACE_ATTRIBUTE, allDevices);
									count5++;
							}			 // end of if

					if (null != profileOwnerToBeModified )
					{
						mods[count5] = new ModificationItem(DirContext.REPLACE_ATTRIBUTE, profileOwnerToBeModified);
							count5++;
					} // end of if profileOwnerToBeModified != null
					if (controlDeviceFlag != 0)   {
							if ( null != existingControlDevices && null != controlDevices   )  {
							trace.infoTrace("Control Devices (Replace) ");
							
							mods[count5] = new ModificationItem(DirContext.REPLACE_ATTRIBUTE, controlDevices);
							count5++;
							} // end of if
					else if  ( null == existingControlDevices && null != controlDevices )  {
						trace.infoTrace("Control Devices (Add) ");
							    mods[count5] = new ModificationItem(DirContext.ADD_ATTRIBUTE, controlDevices);
									count5++;
							}			 // end of if

							else if ( null != existingControlDevices && null == controlDevices   )  {
							trace.infoTrace("Control Devices (Remove) ");
							BasicAttribute controlDevicesToBeModified = new BasicAttribute("ciscoCCNatControlDevices");
						    mods[count5] = new ModificationItem(DirContext.REMOVE_ATTRIBUTE, controlDevicesToBeModified);
							count5++;
							} // end of if

					} // end if controlDeviceFlag
					if (ownedDeviceFlag != 0)   {
							if (null != existingOwnedDevices &&  null != ownedDevices   )  {
							trace.infoTrace("Owned Devices (Replace) ");
							
							mods[count5] = new ModificationItem(DirContext.REPLACE_ATTRIBUTE, ownedDevices);
							count5++;
							} // end of if
						else if  ( null == existingOwnedDevices && null != ownedDevices )  {
						trace.infoTrace("Owned Devices (Add) ");
							    mods[count5] = new ModificationItem(DirContext.ADD_ATTRIBUTE, ownedDevices);
									count5++;
							}			 // end of else if

							else if ( null != existingOwnedDevices && null == ownedDevices   )  {
							trace.infoTrace("Owned Devices (Remove) ");
							BasicAttribute ownedDevicesToBeModified = new BasicAttribute("ciscoCCNatOwnedDevices");
							
						    mods[count5] = new ModificationItem(DirContext.REMOVE_ATTRIBUTE, ownedDevicesToBeModified);
							count5++;
							} // end of if

					} // end if ownedDeviceFlag
					
					if (extenstionsFlag != 0)   {
							if ( null != existingExtenstions && null != extensions   )  {
							trace.infoTrace("Extension (Replace) ");
                      
							mods[count5] = new ModificationItem(DirContext.REPLACE_ATTRIBUTE, extensions);
							count5++;
							} // end of if
					else if  ( null == existingExtenstions && null != extensions )  {
						trace.infoTrace("Extension (Add) ");
							    mods[count5] = new ModificationItem(DirContext.ADD_ATTRIBUTE, extensions);
									count5++;
							}			 // end of if

							else if ( null != existingExtenstions && null == extensions   )  {
							trace.infoTrace("Extension (Remove) ");
							BasicAttribute extensionsToBeModified = new BasicAttribute("ciscoCCNatExtensions");
							
						    mods[count5] = new ModificationItem(DirContext.REMOVE_ATTRIBUTE, extensionsToBeModified);
							count5++;
							} // end of if

					} // end if extenstionsFlag
				
					if (aaPromptModifyFlag != 0)   {
							if ( null != existingAAPrompt && null != aaPromptName   )  {
							trace.infoTrace("AA prompt (Replace) ");
							
							mods[count5] = new ModificationItem(DirContext.REPLACE_ATTRIBUTE, aaPromptName);
							count5++;
							} // end of if
					else if  ( null == existingAAPrompt && null != aaPromptName )  {
						trace.infoTrace("AA prompt (Add) ");
							    mods[count5] = new ModificationItem(DirContext.ADD_ATTRIBUTE, aaPromptName);
									count5++;
							}			 // end of if

							else if ( null != existingAAPrompt && null == aaPromptName )  {
							trace.infoTrace("AA prompt (Remove) ");
							BasicAttribute aaPromptNameToBeModified = new BasicAttribute("ciscoCCNatAAPromptName");
							
								mods[count5] = new ModificationItem(DirContext.REMOVE_ATTRIBUTE, aaPromptNameToBeModified);
						  		count5++;
							} // end of if

					} // end if aaPromptModifyFlag

					if (aaKeypadModifyFlag != 0)   {
							if ( null != existingAAKeyPad && null != aaKeypadMapping   )  {
							trace.infoTrace("AA Keypad Mapping (Replace) ");
							
							mods[count5] = new ModificationItem(DirContext.REPLACE_ATTRIBUTE, aaKeypadMapping);
										count5++;
							} // end of if
					else if  ( null == existingAAKeyPad && null != aaKeypadMapping )  {
					trace.infoTrace("AA Keypad Mapping (Add) ");
							    mods[count5] = new ModificationItem(DirContext.ADD_ATTRIBUTE, aaKeypadMapping);
									count5++;
							}			 // end of if

							else if ( null != existingAAKeyPad && null == aaKeypadMapping   )  {
							trace.infoTrace("AA Keypad Mapping (Remove) ");
							BasicAttribute aaKeyPadMappingToBeModified = new BasicAttribute("ciscoCCNatAAKeyPadMapping");
							
							mods[count5] = new ModificationItem(DirContext.REMOVE_ATTRIBUTE, aaKeyPadMappingToBeModified);
							count5++;
							} // end of if

							} // end if aaKeypadModifyFlag
		
					if (associatePCModifyFlag != 0)   {
							if ( null != existingAssociatedPC && null != associatedPC   )  {
							trace.infoTrace("Asscoiated PC (Replace) ");
							
							mods[count5] = new ModificationItem(DirContext.REPLACE_ATTRIBUTE, associatedPC);
							count5++;
							} // end of if
					else if  ( null == existingAssociatedPC && null != associatedPC )  {
						trace.infoTrace("Asscoiated PC (Add) ");
							    mods[count5] = new ModificationItem(DirContext.ADD_ATTRIBUTE, associatedPC);
									count5++;
							}			 // end of if

							else if ( null != existingAssociatedPC && null == associatedPC   )  {
							trace.infoTrace("Asscoiated PC (Remove) ");
							BasicAttribute associatedPCToBeModified = new BasicAttribute("ciscoCCNatAssociatedPC");
							
							mods[count5] = new ModificationItem(DirContext.REMOVE_ATTRIBUTE, associatedPCToBeModified);
							count5++;
							} // end of if

							} // end if associatePCModifyFlag
				
					if (iaqFlagModifyFlag != 0)   {
							if ( null != existingIAQExtensions && null != IAQExtension   )  {
							trace.infoTrace("IAQ Flag (Replace) ");
							
							mods[count5] = new ModificationItem(DirContext.REPLACE_ATTRIBUTE, IAQExtension);
							count5++;
							} // end of if
					else if  ( null == existingIAQExtensions && null != IAQExtension )  {
							    trace.infoTrace("IAQ Flag (Add) ");
								mods[count5] = new ModificationItem(DirContext.ADD_ATTRIBUTE, IAQExtension);
									count5++;
							}			 // end of if

							else if ( null != existingIAQExtensions && null == IAQExtension   )  {
							trace.infoTrace("IAQ Flag (Remove) ");
							BasicAttribute IAQToBeModified = new BasicAttribute("ciscoCCNatIAQExtension");
							
							mods[count5] = new ModificationItem(DirContext.REMOVE_ATTRIBUTE, IAQToBeModified);
							count5++;
							} // end of if

							} // end if iaqFlagModifyFlag

					trace.infoTrace( "ctiEnableFlagModifyFlag "+ ctiEnabledFlagSet +" \n");
					if (ctiEnabledFlagSet) {
  							if ( null != existingCTIEnableFlag && null != ctiUseEnabledFlag   )  {
							trace.infoTrace("CTI Enable Flag (Replace) ");
							
							mods[count5] = new ModificationItem(DirContext.REPLACE_ATTRIBUTE, ctiUseEnabledFlag);
							count5++;
							} // end of if
					else if  ( null == existingCTIEnableFlag && null != ctiUseEnabledFlag )  {
							    trace.infoTrace("CTI Enable Flag (Add) ");
							
								mods[count5] = new ModificationItem(DirContext.ADD_ATTRIBUTE, ctiUseEnabledFlag);
									count5++;
							}			 // end of if

							else if ( null != existingCTIEnableFlag && null == ctiUseEnabledFlag   )  {
							trace.infoTrace("CTI Enable Flag (Remove) ");
							BasicAttribute ctiUseFlagToBeModified = new BasicAttribute("ciscoCCNatCTIUseEnabled");
							
							mods[count5] = new ModificationItem(DirContext.REMOVE_ATTRIBUTE, ctiUseFlagToBeModified);
							count5++;
							} // end of if

							} // end if ctiEnabledFlagSet		

					if (authenticationProxyRightModifyFlag != 0)   {
							if ( null != existingAuthenticationProxyRights && null != authenticationProxyRights   )  {
							trace.infoTrace("Authentication Proxy Rights (Replace) ");
							
							mods[count5] = new ModificationItem(DirContext.REPLACE_ATTRIBUTE, authenticationProxyRights);
							count5++;
							} // end of if
					else if  ( null == existingAuthenticationProxyRights && null != authenticationProxyRights )  {
							    trace.infoTrace("Authentication Proxy Rights (ADD) ");
							
								mods[count5] = new ModificationItem(DirContext.ADD_ATTRIBUTE, authenticationProxyRights);
									count5++;
							}			 // end of if

							else if ( null   != existingAuthenticationProxyRights  && null == authenticationProxyRights  )  {
							trace.infoTrace("Authentication Proxy Rights (REMOVE) ");
							BasicAttribute authenticationProxyRightsToBeModified = new BasicAttribute("ciscoCCNatAuthenticationProxyRights");
							
							mods[count5] = new ModificationItem(DirContext.REMOVE_ATTRIBUTE, authenticationProxyRightsToBeModified);
							count5++;
							} // end of if

							} // end if authenticationProxyRightModifyFlag		

					// for default device profile
					if (defaultDeviceProfileModifyFlag != 0)   {
							if ( null != existingDefaultDeviceProfile && null != defaultDeviceProfile   )  {
							trace.infoTrace("DeviceProfile (Replace) ");
							
							mods[count5] = new ModificationItem(DirContext.REPLACE_ATTRIBUTE, defaultDeviceProfile);
							count5++;
							} // end of if
					else if  ( null == existingDefaultDeviceProfile && null != defaultDeviceProfile )  {
							    trace.infoTrace("DeviceProfile (ADD) ");
							
								mods[count5] = new ModificationItem(DirContext.ADD_ATTRIBUTE, defaultDeviceProfile);
									count5++;
							}			 // end of if

							else if ( null   != existingDefaultDeviceProfile  && null == defaultDeviceProfile  )  {
							trace.infoTrace("DeviceProfile (REMOVE) ");
							BasicAttribute defaultDeviceProfileToBeModified = new BasicAttribute("ciscoCCNatDefaultDeviceProfile");
							
							mods[count5] = new ModificationItem(DirContext.REMOVE_ATTRIBUTE, defaultDeviceProfileToBeModified);
							count5++;
							} // end of if

							} // end if defaultDeviceProfileModifyFlag		

					// for pinNumber
					if ((defaultPinModify != 0) && ( null != pinNumber) )   {
						trace.infoTrace("PIN  (Replace) ");
						
						mods[count5] = new ModificationItem(DirContext.REPLACE_ATTRIBUTE, pinNumber);
						count5++;
					}

					// for listOfDeviceProfiles
					if (listOfDeviceProfilesModifyFlag != 0)   {
							if ( null != existingListOfDeviceProfiles && null != listOfDeviceProfilesCTI   )  {
							trace.infoTrace("lisOfDeviceProfiles  (Replace) ");
							
							mods[count5] = new ModificationItem(DirContext.REPLACE_ATTRIBUTE, listOfDeviceProfilesCTI);
							count5++;
							} // end of if
					else if  ( null == existingListOfDeviceProfiles && null != listOfDeviceProfilesCTI )  {
							    trace.infoTrace("lisOfDeviceProfiles  (ADD) ");
							
								mods[count5] = new ModificationItem(DirContext.ADD_ATTRIBUTE, listOfDeviceProfilesCTI);
									count5++;
							}			 // end of if

							else if ( null   != existingListOfDeviceProfiles   && null == listOfDeviceProfilesCTI )  {
							trace.infoTrace("lisOfDeviceProfiles  (REMOVE) ");
							BasicAttribute listOfDeviceProfilesToBeModified = new BasicAttribute("ciscoCCNatDeviceProfile");
							
							mods[count5] = new ModificationItem(DirContext.REMOVE_ATTRIBUTE, listOfDeviceProfilesToBeModified);
							count5++;
							} // end of if

							} // end if listOfDeviceProfilesModifyFlag		


					// for Call Park Retrieval
					if (callParkModifyFlag != 0)   {
							if ( null != existingCallPark && null != callParkRetrievalSet   )  {
							trace.infoTrace("Call Park (Replace) ");
							
							mods[count5] = new ModificationItem(DirContext.REPLACE_ATTRIBUTE, callParkRetrievalSet);
							count5++;
							} // end of if
					else if  ( null == existingCallPark && null != callParkRetrievalSet )  {
							    trace.infoTrace("Call Park(Add) ");
								mods[count5] = new ModificationItem(DirContext.ADD_ATTRIBUTE, callParkRetrievalSet);
									count5++;
							}			 // end of if

							else if ( null != existingCallPark && null == callParkRetrievalSet   )  {
							trace.infoTrace("Call Park (Remove) ");
						      BasicAttribute callParkRetrievalToBeModified = new BasicAttribute("ciscoCCNatCallParkRetrieval");
							
							mods[count5] = new ModificationItem(DirContext.REMOVE_ATTRIBUTE, callParkRetrievalToBeModified);
							count5++;
							} // end of if

                    }  // End of call park modification

					// for callingNumberModAllowed
					if (callingNumberModAllowedModifyFlag != 0)   {
							if ( null != existingCallingNumberModAllowed && null != callingNumberModAllowedSet   )  {
							trace.infoTrace("CallingNumberModAllowed (Replace) ");
							
							mods[count5] = new ModificationItem(DirContext.REPLACE_ATTRIBUTE, callingNumberModAllowedSet);
							count5++;
							} // end of if
					else if  ( null == existingCallingNumberModAllowed && null != callingNumberModAllowedSet )  {
							    trace.infoTrace("CallingNumberModAllowed(Add) ");
                      
								mods[count5] = new ModificationItem(DirContext.ADD_ATTRIBUTE, callingNumberModAllowedSet);
									count5++;
							}			 // end of if

							else if ( null != existingCallingNumberModAllowed && null == callingNumberModAllowedSet   )  {
							trace.infoTrace("CallingNumberModAllowed (Remove) ");
						  BasicAttribute callingNumberModAllowedToBeModified = new BasicAttribute("ciscoCCNatCallingNumModAllowed");
							
							mods[count5] = new ModificationItem(DirContext.REMOVE_ATTRIBUTE, callingNumberModAllowedToBeModified);
							count5++;
							} // end of if


                    }  // End of callingNumberModAllowed modification

	
					// DO the modification

					boolean isModified  = false;
			  int countModifyProfile = 0;
			  while (!isModified && 
					countModifyProfile <= MAX_TRIES ) {
						  try {
						
								ctx.modifyAttributes( ccnProfileDN, mods);
								isModified = true;
							}
						 	 catch (CommunicationException ce) {
								
									if (countModifyProfile < MAX_TRIES) {
						  if (countModifyProfile > 0 ) Sleep();				
									makeConnection();
									}
									countModifyProfile++;
									}
							}
				if (countModifyProfile > MAX_TRIES) {
						trace.errorTrace("Could not connect to LDAP Server\n");
						OperationError e = new OperationError(-1101,"Error: Cannot Conenct to LDAP directory. Exceeded the max# of tries");
						e.fillInStackTrace();
								throw e;
						}

					 appProfileAnswer.close();
				
					}  // end of else
					else  {
		               trace.infoTrace("Could\tnot\tlook up\tapplication\tprofile\tfor\tuid: \n");
		               trace.infoTrace(uid);
                       result = -1;
					}
               }
				 answer.close(); 
               } // end of if answer has more elements
			
				else {

                   trace.infoTrace("Creating new user profile");
			        String profile = getAppProfile(escapeUid,guid);
				    cn = "cn=" + profile;
					Attributes appProfileattrs = new BasicAttributes();
					Attribute appProfileOcAttrs = new BasicAttribute("objectclass");
					appProfileOcAttrs.add("top");
					appProfileOcAttrs.add("ciscoCCNocAppProfile");
					appProfileattrs.put(appProfileOcAttrs);		
					// Put the common name , and owner in the created entry
					appProfileattrs.put(new BasicAttribute("cn", profile));
					String appProfileOwner = (String) profileAttributes.get("Owner");
					if (null != appProfileOwner ) {
						ownerAttr = new BasicAttribute("ciscoatProfileOwner", appProfileOwner);
						appProfileattrs.put(ownerAttr);
					}																				

					if (controlDevices != null)
						appProfileattrs.put(controlDevices);

					if (ownedDevices != null)
						appProfileattrs.put(ownedDevices);

					if ( extensions!= null)
						appProfileattrs.put(extensions);

					if (allDevices != null)
						appProfileattrs.put(allDevices);
						
					   //	 Put the AA prompt and keypad mapping if present
					if (aaPromptName  != null)
						appProfileattrs.put(aaPromptName);

					if ( aaKeypadMapping  != null)
						appProfileattrs.put(aaKeypadMapping);
					
					if ( associatedPC  != null)
						appProfileattrs.put(associatedPC); 
				
					if ( IAQExtension  != null)
						appProfileattrs.put(IAQExtension);

					
					if (null != ctiUseEnabledFlag ) {
						appProfileattrs.put(ctiUseEnabledFlag);
					}
					else {
						ctiUseEnabledFlag= new BasicAttribute("ciscoCCNatCTIUseEnabled");
						ctiUseEnabledFlag.add(DirConfigInfo.ctiUseEnabledDefaultValue);
						appProfileattrs.put(ctiUseEnabledFlag);
					}

					if ( authenticationProxyRights  != null)
						appProfileattrs.put(authenticationProxyRights);

					if ( defaultDeviceProfile  != null)
						appProfileattrs.put(defaultDeviceProfile);

					if ( null != pinNumber  ) {
						appProfileattrs.put(pinNumber);
					}	

					if ( listOfDeviceProfilesCTI  != null)
						appProfileattrs.put(listOfDeviceProfilesCTI);

					if ( callParkRetrievalSet  != null)
						appProfileattrs.put(callParkRetrievalSet);

					if ( callingNumberModAllowedSet  != null)
						appProfileattrs.put(callingNumberModAllowedSet);


					newSub = new BasicAttribute("ciscoatGUID",guid);
					appProfileattrs.put(newSub);
				   String appProfileDNToAdd = cn + ", " + DirConfigInfo.profileBase;

	  				boolean isAppProfileCreated  = false;
			  int countAddApp = 0;
			  while (!isAppProfileCreated && 
					countAddApp <= MAX_TRIES ) {
						  try {
					ctx.createSubcontext(appProfileDNToAdd, appProfileattrs);
											 isAppProfileCreated = true;
							}
                      catch (CommunicationException ce) {
						
									if (countAddApp < MAX_TRIES) {
										if (countAddApp > 0 ) Sleep();				
									makeConnection();
									}
									countAddApp++;
				}
		       catch (NameAlreadyBoundException nabe) {
                          trace.errorTrace("Application profile present..destroying the existing app profile..:\n DN is "+ appProfileDNToAdd);
                          ctx.destroySubcontext(appProfileDNToAdd);
                          trace.errorTrace("Application profile destroyed.. creating new app profile..:\n DN is "+ appProfileDNToAdd);
		       }
								 
							}
				if (countAddApp > MAX_TRIES) {
						trace.errorTrace("Could not connect to LDAP Server\n");
						OperationError e = new OperationError(-1101,"Error: Cannot Conenct to LDAP directory. Exceeded the max# of tries");
						e.fillInStackTrace();
								throw e;
						}

					/// ADD the user profile.. updated attrs
					Attribute ocattr = new BasicAttribute("objectclass");
					ocattr.add("top");
					ocattr.add("ciscoocUserProfile");
					Attribute attrcn = new BasicAttribute("cn", userprofile);
					ownerName = (String) profileAttributes.get("Owner");
					if (null != ownerName ) {
						ownerAttr = new BasicAttribute("ciscoatProfileOwner", ownerName);
					}
					Attribute attrcls = new BasicAttribute("ciscoatAppProfile", appProfileDNToAdd);
					Attributes attrsbycn = new BasicAttributes();
					attrsbycn.put(ocattr);
					attrsbycn.put(attrcn);
					if (null != ownerAttr) {
						attrsbycn.put(ownerAttr);
					}
					attrsbycn.put(attrcls);
					if ( null != userLocale1 ){
						Attribute attrUserLocale = new BasicAttribute("ciscoCCNatUserLocale", userLocale1);
						attrsbycn.put(attrUserLocale);
					}
					attrsbycn.put(newSub);
			
					
				boolean isProfileCreated  = false;
					
			  int countAddProfile  = 0;
			  while (!isProfileCreated && 
					countAddProfile <= MAX_TRIES ) {
						  try {
							ctx.createSubcontext(userProfileDN, attrsbycn);
							isProfileCreated = true;
							}
						 	 catch (CommunicationException ce) {
								
									if (countAddProfile < MAX_TRIES) {
						  if (countAddProfile > 0 ) Sleep();				
									makeConnection();
									}
									countAddProfile++;
									}
							}
				if (countAddProfile > MAX_TRIES) {
						trace.errorTrace("Could not connect to LDAP Server\n");
						OperationError e = new OperationError(-1101,"Error: Cannot Conenct to LDAP directory. Exceeded the max# of tries");
						e.fillInStackTrace();
								throw e;
						}
					}

			  // work out the added and deleted devices
			  if (controlDeviceFlag != 0) {
				          addedDevList = getAddedDevices(controlDevList,existControlDevList);
						deletedDevList = getDeletedDevices(controlDevList,existControlDevList);
					}  // end of if
	
			  if (ownedDeviceFlag != 0) {
				Vector addedOwnedDevList = getAddedDevices(ownedDevList,existOwnedDevList);
				Vector deletedOwnedDevList = getDeletedDevices(ownedDevList,existOwnedDevList);
				int addSize = addedOwnedDevList.size();
				for (int counter = 0; counter < addSize; counter++ ) {
					addedDevList.addElement(addedOwnedDevList.elementAt(counter));
				}
				int deleteSize = deletedOwnedDevList.size();
				for (int counter = 0; counter < deleteSize; counter++) {
					deletedDevList.addElement(deletedOwnedDevList.elementAt(counter));
				}
			  }		
			}
			catch (javax.naming.NameAlreadyBoundException nabe) {
      return -1;
    }
		catch (Exception e) {
			trace.errorTrace("Could\tnot\tupdate/add user\tprofile\t<"+userprofile+">.");
			trace.exceptionTrace(e);
     trace.infoTraceError ("updateUserProfile");
      OperationError e2 =   new OperationError(-1400, e.getMessage());
      e2.fillInStackTrace();
      throw e2;
      
		}	 
    trace.infoTraceExit("updateUserProfile");
		return result;
	} // End of function updateUserProfile


/*
 * Writes a user's profile to an LDAP directory through JNDI. One method turns a map of named
 * values into directory attributes, then either changes the application-profile entry that the
 * user profile points to, or creates a new application-profile entry and a user-profile entry that
 * refers to it. Values are read first and their presence is recorded in flags, so a key that is
 * present with an empty value clears the stored attribute, while an absent key leaves it alone.
 * Every directory call runs in the same retry loop, which calls Sleep and makeConnection between
 * attempts and gives up after MAX_TRIES. The activeDirectory field changes how a PIN is stored.
 */
	/**
     * Updates a user profile.
     *
     * @param	context                	A connected DirContext instance.
     * @param   uid                    	The user's userid.
     * @param   userProfile            	The name (cn) of the user profile.
     * @param   profileValues          	Map containing profile values to update.
     * @param   userProfileDN          	The DN under which the user profile is searched and created.
     * @param	previouslyOwnedDevices 	Vector for holding the devices that was previously owned by some other user.
     * @param	guid                   	GUID of the New User ID
     * @return  int                    	Returns 0 on success, -1 on failure.
     * @exception Exception             OperationError when the profile cannot be updated.
     */
    private int updateUserProfileBulk(DirContext context, String uid,
            String userProfile, Hashtable profileValues, String userProfileDN,
            Vector previouslyOwnedDevices,String guid) throws Exception {
        // Result code. It stays 0 except when a user profile is found whose referenced application
        // profile comes back from the object-scope search with no result; then it becomes -1. A
        // NameAlreadyBoundException that reaches the outer catch also returns -1, by a separate
        // path.
        int ret = 0;

        trace.infoTraceEnter("updateUserProfileBulk" + " uid (" + uid + ")" + "  userprofile(" 
            + userProfile + ") " + "userProfileDN(" + userProfileDN + ")");

        // Initialize all JNDI objects
        SearchControls ctrls = null;
        String filterbase = null;
        String filterclass = "";
        String filter = null;
        // answer stays null when the user-profile search base does not exist. Later, a null or
        // empty answer sends control to the branch that creates both entries.
        NamingEnumeration answer = null;
        NamingEnumeration appProfileAnswer = null;
        NamingEnumeration answer2;
        String userLocale = "";

        // Initialize items in the user table
        BasicAttribute ownerAttribute = null;
        BasicAttribute allDevicesAttribute = null;
        // Each attribute variable stays null unless its map value yields at least one usable
        // value. On the create paths null means "put nothing". On the modify path, when the
        // matching flag is set, null means "remove whatever is stored".
        Attribute controlDevicesAttribute = null;
        Attribute ownedDevicesAttribute = null;
        Attribute extensionsAttribute = null;
        Attribute iaqExtensionAttribute = null;
        Attribute aaPromptAttribute = null;
        Attribute aaKeypadAttribute = null;
        Attribute associatedPCAttribute = null;
        Attribute ctiEnableFlagAttribute = null;
        Attribute pinAttribute = null;
        Attribute callParkAttribute = null;
        Attribute callingNumberAttribute = null;
        Attribute authProxyAttribute = null;
        Attribute deviceProfileAttribute = null;
        Attribute defaultDeviceProfileAttribute = null;

        String aaKeyPadMapping = "";

        // Vector variables for the Control and the Owner Devices
        Vector ControlDevices = new Vector();
        // The existing vectors hold the values read from the stored application profile before it
        // is modified. They stay empty when a new profile is created, and at the end they are
        // compared with ControlDevices and OwnedDevices.
        Vector existingControlDevices = new Vector();
        Vector OwnedDevices = new Vector();
        Vector existingOwnedDevices = new Vector();

        // These collect added and removed devices: control-device results first, with owned-device
        // results appended after them.
        Vector devlist = new Vector();
        Vector deleteddevlist = new Vector();

        /*
         * Devices that belongs only to this user, devices owned by other users are just rejected ;
         */
        Vector OwnedDevicesOfThisUser = new Vector();

        int pageTotal = 0;

        // A flag becomes 1 when its key is present in profileValues, even with an empty value.
        // Only flagged attributes get a modification item, so a caller omits a key to keep the
        // stored value and sends an empty value to clear it.
        int controlDevicesFlag = 0;
        int ownedDevicesFlag = 0;
        int extensionsFlag = 0;
        int iaqFlag = 0;
        int aaPromptFlag = 0;
        int associatedPCFlag = 0;
        int authProxyFlag = 0;
        int deviceProfileFlag = 0;
        int defaultDeviceProfileFlag = 0;
        int pinFlag = 0;
        int aaKeyPadMappingFlag = 0;
        int userLocaleFlag = 0;
        // Set when the referenced application-profile entry raises NameNotFoundException. It
        // switches that branch from modifying the entry to creating a new one.
        int missingAppProfileFlag = 0;
        boolean ctiEnableFlagModifyFlag = false;
        int callParkFlag = 0;
        int callingNumberModFlag = 0;
        
        
        // The escaped form, not the raw uid, is passed to getAppProfile when the DN of a new
        // application-profile entry is built, because the result becomes part of a DN.
        String escapedUid = escapeDN(uid);

        trace.infoTrace("------------------------------------------------->");
        trace.infoTrace("Attributes to be modified for profile " + profileValues.size());
        // This check runs before the try block, so a null or blank DN surfaces as OperationError
        // -0x7d1 and is not turned into the -1101 error built in the final catch.
        if (null == userProfileDN || userProfileDN.trim().length() == 0)
            throw new OperationError(-0x7d1, "Profile cannot be Null or blank \n");
        
        try {
            // Setup the search and look for the user
            ctrls = new SearchControls();
            
          
            // Control devices are trimmed and blank entries are dropped. Each kept value goes both
            // into the attribute and into ControlDevices for the added/deleted comparison at the
            // end. Example: [" A1 ", "", "B2"] gives the values A1 and B2. An empty vector leaves
            // the attribute null with the flag set, which later removes the stored attribute.
            final Vector valControlDevices = (Vector)profileValues.get("ControlDevices");
            if(null != valControlDevices){
            	trace.infoTrace("Control Device List is non null\n");
            	controlDevicesFlag = 1;
            	 trace.infoTrace("List of control devices\n");
            	 Enumeration deviceProfileEnum = valControlDevices.elements();
            	 if(null != deviceProfileEnum && deviceProfileEnum.hasMoreElements())
            	 {
            		 controlDevicesAttribute = new BasicAttribute("ciscoCCNatControlDevices");
            		 while(null != deviceProfileEnum && deviceProfileEnum.hasMoreElements())
            		 {
            			 String aa=(String)deviceProfileEnum.nextElement();
            			 aa=aa.trim();
            			 if(aa.length() > 0)
            			 {
            				 controlDevicesAttribute.add(aa);
            				 ControlDevices.addElement(aa);
            				 trace.infoTrace(" " + aa +"\n");
            			 }
            		 }
            		 // A vector of only blank strings produces an attribute with no values.
            		 // Nulling it makes that case behave like an empty vector, meaning removal on
            		 // the modify path.
            		 if(controlDevicesAttribute.size() == 0){
            			 controlDevicesAttribute = null; 
            		 }
            	 }
            	 trace.infoTrace("End of List of control devices\n");
               }
                 
            
            // Owned devices are split first. A device for which isOwnedByOtherUser(name, uid) is
            // true goes to the caller's previouslyOwnedDevices vector, which therefore must not be
            // null when this key is given; only the rest are kept, blank names unchecked. The split
            // uses the untrimmed names. valOwnedDevices is then pointed at the kept list, so the later counting step
            // sees only this user's devices.
            Vector valOwnedDevices = (Vector)profileValues.get("OwnedDevices");
            if(null != valOwnedDevices)
            {
            	trace.infoTrace("Owned Device List is non null\n");
            	Enumeration deviceProfileEnum = valOwnedDevices.elements();
            	String oDname = "";
            	while(deviceProfileEnum.hasMoreElements()){
            		oDname=(String)deviceProfileEnum.nextElement();
                  if(oDname.trim().length() > 0 && isOwnedByOtherUser(oDname, uid)){
                	  previouslyOwnedDevices.addElement(oDname);
                  } 
                  else{
                	  OwnedDevicesOfThisUser.addElement(oDname);
                  }
            	}
            	valOwnedDevices = OwnedDevicesOfThisUser;
            	ownedDevicesFlag = 1;
            // Devices rejected as belonging to another user are reported on standard output and as
            // trace errors, but they do not fail the update.
            if(!previouslyOwnedDevices.isEmpty()){
            	 System.out.println("These Devices was previously Owned by some other User\n");
                 System.out.println(previouslyOwnedDevices+"\n");
        	    trace.infoTraceError("These Devices was previously Owned by some other User\n");
                trace.infoTraceError(previouslyOwnedDevices+"\n");
                trace.infoTraceError("updateUserProfileBulk");
            }
                   
                   
            // The same trim-and-skip-blank rule as for control devices, applied to the kept list
            // only. If every device belonged to another user, the attribute stays null while the
            // flag is set, so the stored owned devices are removed.
            if(!valOwnedDevices.isEmpty()){
                trace.infoTrace("List of owned devices\n");
                Enumeration ownedDevicesEnum = valOwnedDevices.elements();
                if(null != ownedDevicesEnum && ownedDevicesEnum.hasMoreElements())
                {
                    ownedDevicesAttribute = new BasicAttribute("ciscoCCNatOwnedDevices");
                    while(null != ownedDevicesEnum && ownedDevicesEnum.hasMoreElements())
                    {
                        String aa = (String)ownedDevicesEnum.nextElement();
                        aa = aa.trim();
                        if(aa.length() > 0){
                           ownedDevicesAttribute.add(aa);
                           OwnedDevices.addElement(aa);
                           trace.infoTrace(" " +aa+"\n");
                        }
                    }
                
                    if(ownedDevicesAttribute.size() == 0) {
                	   ownedDevicesAttribute = null; 
                    }
                }
            }
            
            trace.infoTrace("End of List of owned devices\n");
               }
                             
            
            // Extensions are not trimmed, unlike devices: a value made of spaces is stored as it
            // is, and only empty strings are skipped. An empty vector sets the flag but builds no
            // attribute, which leads to removal of the stored value.
            final Vector extensions = (Vector)profileValues.get("Extensions");
            if(null != extensions)
            {
            	trace.infoTrace("Extension List is non null\n");
            	extensionsFlag =1;
            	trace.infoTrace("List of extensions\n");
            	Enumeration deviceProfileEnum = extensions.elements();
            	if(null != deviceProfileEnum && deviceProfileEnum.hasMoreElements())
            	{
            		extensionsAttribute = new BasicAttribute("ciscoCCNatExtensions");
            		while(null != deviceProfileEnum && deviceProfileEnum.hasMoreElements())
            		{ 
            			String aa = (String)deviceProfileEnum.nextElement();
            			if(aa.length() > 0)
            			{
            				trace.infoTraceEnter(" " + aa +"\n");
            				extensionsAttribute.add(aa);
            			}   
            		}
                   
            		if(extensionsAttribute.size() == 0){
            			extensionsAttribute=null;
            		}
            		trace.infoTrace("End of List of extensions\n");
            	}
               }           
            
            
            // An IAQ extension of "" still sets iaqFlag. The attribute created first has no values
            // and is nulled below, so an empty string removes the stored value on the modify path.
            // The value is not trimmed.
            final String iaqExtension = (String)profileValues.get("IAQExtension");
            if(null != iaqExtension)
            {
            	trace.infoTrace("IAQ Extension is non null \"" + iaqExtension +"\"");
            	iaqFlag =1;
            	 iaqExtensionAttribute = new BasicAttribute("ciscoCCNatIAQExtension");
                  if(iaqExtension.length() > 0){
                	  iaqExtensionAttribute= new BasicAttribute("ciscoCCNatIAQExtension");
                        iaqExtensionAttribute.add(iaqExtension);
                    }
                  if(iaqExtensionAttribute.size() == 0){
                      iaqExtensionAttribute=null;
            }
               }
            
            
            // All-devices has no flag; only a non-empty value builds the attribute. On the modify
            // path a missing key leaves the stored value alone, while an empty one removes it.
            final String allDevices = (String)profileValues.get("AllDevices");
            if(null != allDevices && allDevices.length() > 0)
            {
            	trace.infoTrace("allDevicesFlag is non null \"" + allDevices +"\"");
                allDevicesAttribute = new BasicAttribute("ciscoCCNatAllDevices",allDevices);
               }           
           
            
            // The prompt name is trimmed here. The trimmed value feeds both its own attribute and
            // the keypad-mapping lookup that follows.
            String aaPromptName = (String)profileValues.get("AAPrompt");
            if(null != aaPromptName)
            {
            	trace.infoTrace("aaPromptName is non null \"" + aaPromptName +"\"");
            	aaPromptFlag =1;
            	aaPromptName = aaPromptName.trim();

                    if(aaPromptName.length() > 0)
                    {
                         aaPromptAttribute = new BasicAttribute("ciscoCCNatAAPromptName"); 
                         aaPromptAttribute.add(aaPromptName);
                    }
               }           
           
           
            // The keypad mapping is not read from the map. It is derived by getMapping from a
            // non-empty prompt name, and its flag is set only when getMapping returns a non-empty
            // string. So an empty or absent prompt leaves the stored mapping unchanged.
            if(null != aaPromptName && aaPromptName.length() > 0){
                aaKeyPadMapping = getMapping(aaPromptName);
                if(null != aaKeyPadMapping && aaKeyPadMapping.length() > 0){
                	trace.infoTrace("aa is keypad mapping is non null \"" + aaKeyPadMapping +"\"");
                	aaKeyPadMappingFlag =1;
                    aaKeypadAttribute = new BasicAttribute("ciscoCCNatAAKeyPadMapping");
                    aaKeypadAttribute.add(aaKeyPadMapping);
                    
                }
                
            }
            
            

            // The associated PC is trimmed. A blank value sets the flag but leaves the attribute
            // null, which removes the stored value.
            String associatedPc = (String)profileValues.get("AssociatedPC");
            if(null != associatedPc)
            {
            	trace.infoTrace("associatedPC is non null \"" + associatedPc +"\"");
            	associatedPCFlag =1;
            	associatedPc = associatedPc.trim();
                    if(associatedPc.length() > 0)
                    {
                        associatedPCAttribute = new BasicAttribute("ciscoCCNatAssociatedPC");
                        associatedPCAttribute.add(associatedPc);
                        
                    }
            }
            
            
            
            // Unlike the other keys, an empty CTI value does not set the modify flag, so it never
            // clears the stored value. A non-empty value is stored untrimmed.
            final String ctiEnableFlag = (String)profileValues.get("ctiEnabledFlag");
            if(null != ctiEnableFlag && ctiEnableFlag.length() > 0)
            {
            	trace.infoTrace("ctiUseEnabledFlag is non null \"" + ctiEnableFlag +"\"");
            	ctiEnableFlagModifyFlag=true;
            	ctiEnableFlagAttribute = new BasicAttribute("ciscoCCNatCTIUseEnabled");
            	ctiEnableFlagAttribute.add(ctiEnableFlag);
                    
            }else  if(null != ctiEnableFlagAttribute && ctiEnableFlagAttribute.size() == 0){
            	ctiEnableFlagAttribute = null;
            }
            

          
            // Authentication proxy rights follow the trim rule: a blank value flags a removal, and
            // a non-empty value becomes an add or a replace.
            String valAuthenticationProxy = (String)profileValues.get("AuthenticationProxyRights");
            if(null != valAuthenticationProxy)
            {
            	trace.infoTrace("valAuthenticationProxy Right is non null \"" + valAuthenticationProxy +"\"");
            	authProxyFlag =1;
            	valAuthenticationProxy = valAuthenticationProxy.trim();
                    if(valAuthenticationProxy.length() > 0)
                    {
                        authProxyAttribute = new BasicAttribute("ciscoCCNatAuthenticationProxyRights");
                        authProxyAttribute.add(valAuthenticationProxy);
                        
                    }
            }
            
            
            
            
            // Device profiles set the flag only for a non-empty vector, so an empty vector leaves
            // the stored list unchanged. Entries are not trimmed. If every entry is an empty
            // string, the attribute is still built but carries no values.
            final Vector listOfDeviceProfiles = (Vector)profileValues.get("ListOfDeviceProfiles");
            if(null != listOfDeviceProfiles && listOfDeviceProfiles.size() > 0)
            {
            	deviceProfileFlag =1;
            	 Enumeration deviceProfileEnum = null;
            	 trace.infoTrace(" List of Device Profiles \n");
            		 deviceProfileAttribute = new BasicAttribute("ciscoCCNatDeviceProfile");
                   
                   for(deviceProfileEnum = listOfDeviceProfiles.elements(); null != deviceProfileEnum && deviceProfileEnum.hasMoreElements();)
                   {
                     String name = (String)deviceProfileEnum.nextElement();
                     if(name.length() > 0)
                     {
                      trace.infoTrace(name + " \n");
                      deviceProfileAttribute.add(name);
                      trace.infoTrace(" " + name +"\n");
                     }
                   }
            }
            
            
            
            // The default device profile is trimmed. A blank value sets the flag with a null
            // attribute, meaning removal.
            String valDefaultDeviceProf = (String)profileValues.get("DefaultDeviceProfile");
            if(null != valDefaultDeviceProf)
            {
            	defaultDeviceProfileFlag =1;
            	valDefaultDeviceProf = valDefaultDeviceProf.trim();
                    if(valDefaultDeviceProf.length() > 0)
                    {
                         trace.infoTrace("Device Profile \"" + valDefaultDeviceProf +"\"");
                         defaultDeviceProfileAttribute = new BasicAttribute("ciscoCCNatDefaultDeviceProfile");
                         		defaultDeviceProfileAttribute.add(valDefaultDeviceProf);
                    }
            }
            
            	
            // An encrypted PIN takes precedence: when DirUserInfo turns it into a non-empty byte
            // array, the plain PIN key is ignored.
            final String encryptedPin = (String)profileValues.get("EncryptedPIN");
            byte encrypteduserPINByte[];
            if(null != encryptedPin)
                encrypteduserPINByte = DirUserInfo.getEncryptedUserPINByte(encryptedPin);
            else
                encrypteduserPINByte = null;
            
            
            String pin = (String)profileValues.get("PIN");
            if(null != encrypteduserPINByte && encrypteduserPINByte.length > 0){
        	 pinFlag =1;
                if(activeDirectory)
                {
                    trace.errorTrace("Encrypted PIN is not allowed for Active Directory\n");
                    OperationError oe = new OperationError(-1101, "Error: Encrypted PIN is not "
                            + "supported for Active Directory.");
                    oe.fillInStackTrace();
                    throw oe;
                }
                // The directory type from DirConfigInfo picks the attribute name. For "Default",
                // compared ignoring case, the bytes go under userPassword with the hash-md5
                // option; for any other type they go under plain userPassword.
                if(true == DirConfigInfo.dirType.equalsIgnoreCase("Default"))
                {
                    pinAttribute = new BasicAttribute("userPassword;hash-md5");
                    pinAttribute.add(encrypteduserPINByte);
                }
                else
                {
                    pinAttribute = new BasicAttribute("userPassword");
                    pinAttribute.add(encrypteduserPINByte);
                }
            
            }
            else if((null != pin && pin.trim().length() > 0))
            // The pin is not allowed to be all blanks!!
            {
            	// A plain PIN counts only if its trimmed value is non-empty. With activeDirectory
            	// false it is stored as userPassword without any numeric check.
            	pinFlag =1;
                pin = pin.trim();
                if(!activeDirectory)
                {
                    pinAttribute = new BasicAttribute("userPassword");
                    pinAttribute.add(pin);

                }
                else
                {
                    trace.infoTrace("PIN \"****\"");
                    // Under Active Directory the PIN is kept only if new Integer accepts it.
                    // "1234" is stored in the PIN attribute, while "12a4", or a number outside int
                    // range, is dropped with a trace. pinFlag stays set but pinAttribute stays
                    // null, so no PIN item is written.
                    try
                    {
                        // only a numeric PIN is stored
                        new Integer(pin);
                        pinAttribute = new BasicAttribute("ciscoCCNatPIN");
                        pinAttribute.add(pin);
                        
                    }
                    catch(NumberFormatException  nfe)
                    {
                    	trace.infoTrace("Number format exception .. Ignoring the PIN");
                    }
                }
            }
            
            
            
           
            // The locale is not turned into an attribute here. On the modify path it is passed to
            // updateUserLocale together with the stored value. On the create path it goes directly
            // onto the new user-profile entry.
            String userLocaleName = (String)profileValues.get("UserLocale");
            if(null != userLocaleName)
            {  
               trace.infoTrace("User Locale value is non null \"" + userLocaleName +"\"");
               userLocaleFlag =1;
               userLocaleName = userLocaleName.trim();
                
            }
          // Call park follows the trim rule: a blank value flags removal of the stored value.
          String callPark = (String)profileValues.get("CallPark");
           
            if(null != callPark)
            {   
                trace.infoTrace("Call Park value is non null \"" + callPark +"\"");
            	callParkFlag =1;
            	callPark =callPark.trim();
            	if(callPark.length() > 0)
            	{
            		callParkAttribute = new BasicAttribute("ciscoCCNatCallParkRetrieval");
            		callParkAttribute.add(callPark);
            		
            	}
            	
            }
            // The calling-number rule uses the same trim rule: a blank value flags a removal, and
            // a non-empty value becomes an add or a replace.
            String callingNumberModAllowed = (String)profileValues.get("CallingNumberModAllowed");
            if(null != callingNumberModAllowed)
            {  
                trace.infoTrace("CallingNumberModAllowed value is non null \"" + callingNumberModAllowed +"\"");
            	callingNumberModFlag =1;
            	callingNumberModAllowed =callingNumberModAllowed.trim();
            
            	if(callingNumberModAllowed.length() > 0)
            	{
            		callingNumberAttribute = new BasicAttribute("ciscoCCNatCallingNumModAllowed");
            		callingNumberAttribute.add(callingNumberModAllowed);
            	}
            }
            
            //search controls
            String retattr[] = {"ciscoatAppProfile", "ciscoCCNatUserLocale", "ciscoatGUID"};
            // Only the app-profile reference, the locale and the GUID are requested from the
            // user-profile entry. The same ctrls object is later switched to the app-profile
            // attributes and to object scope, so this search has to run first.
            ctrls.setReturningAttributes(retattr);
            filterbase = "" + "(&" + "(objectclass=";
            filterclass = filterbase + "ciscoocUserProfile)";

            // Example: for userProfile u1 the filter is (&(objectclass=<user-profile
            // class>)(cn=u1)), with the name passed through escapeFilter first.
            filter = filterclass + "(cn=" + escapeFilter(userProfile) + "))";

            // Subtree scope finds the matching entry at any depth below userProfileDN.
            ctrls.setSearchScope(SearchControls.SUBTREE_SCOPE);

            int count = 0;
            boolean success = false;
            // The outer loop retries reFormatDN when it throws CommunicationException; the inner
            // loop resets count and retries the search itself. NameNotFoundException, meaning the
            // base DN does not exist, sets answer to null and leaves the loop, which leads to the
            // create branch.
            while(!success && count <= DirUser_2.MAX_TRIES)
            {
                try
                {
                    userProfileDN = CommonUtil.reFormatDN(userProfileDN, context);
                    count = 0;
                    success = false;
                    while(!success && count <= DirUser_2.MAX_TRIES)
                    {
                        try
                        {
                              // This retry pattern is used for every directory call. On
                              // CommunicationException, failures one to three reconnect through
                              // makeConnection, with Sleep before the second and third reconnects.
                              // The fourth failure raises count to 4 and ends the loop. Other
                              // exceptions are not retried.
                              answer = context.search(userProfileDN, filter, ctrls);
                            success = true;
                        }
                        catch(CommunicationException e)
                        {
                            if(count < DirUser_2.MAX_TRIES)
                            {
                                if(count > 0)
                                    Sleep();
                                makeConnection();
                            }
                            count++;
                        }
                    }

                    // Reaching count 4 means every attempt failed, so OperationError -1101 is
                    // thrown instead of using an unset answer.
                    if(count > DirUser_2.MAX_TRIES)
                    {
                        trace.errorTrace("Could not connect to LDAP Server\n");
                        OperationError oe = new OperationError(-1101, "Error: Cannot Conenct to LDAP directory. Exceeded the max# of tries");
                        oe.fillInStackTrace();
                        throw oe;
                    }
                    trace.infoTrace(" userProfileDN=" + userProfileDN + 
                        " Filter=" + filter + " \n");
                   
                    success = true;
                }
                catch(CommunicationException e)
                {
                    if(count < DirUser_2.MAX_TRIES)
                    {
                        if(count > 0)
                            Sleep();
                        makeConnection();
                    }
                    count++;
                }catch (NameNotFoundException e) {
                	answer=null;
                	break;
                }
            }
            // The same exhaustion check for the outer reformat loop.
            if(count > DirUser_2.MAX_TRIES)
            {
                trace.errorTrace("Could not connect to LDAP Server\n");
                OperationError oe = new OperationError(-1101, "Error: Cannot Connect to LDAP directory. Exceeded the max# of tries");
                oe.fillInStackTrace();
                throw oe;
            }

            // Only the first search result is used. A match means an existing user profile whose
            // application profile gets updated; no match means both entries are created.
            if(null != answer && answer.hasMore())
            {
                SearchResult sr = (SearchResult)answer.next();
                Attributes attrs = sr.getAttributes();
                Attribute userLocaleAttr;
                userLocaleAttr = attrs.get("ciscoCCNatUserLocale");

                // updateUserLocale is called only when the UserLocale key was given. It receives
                // the stored locale, or null when none is stored, plus the trimmed new value.
                if(null != userLocaleAttr){
                    userLocale = (String)userLocaleAttr.get();
                    if(userLocaleFlag!=0)
                    {
                        updateUserLocale(userProfileDN, userLocale, userLocaleName);
                    }
                }else{
                    // The user locale is not set yet
                    if(userLocaleFlag!=0)
                    {
                        updateUserLocale(userProfileDN, null, userLocaleName);
                    }

                }

            	/** ciscoatAppProfile is multivalue attribute. **/
            	String appProfileKey="";
            	String appProfileString="";
                Attribute appProfileAttr = attrs.get("ciscoatAppProfile");
                
                // Picks the first value whose lowercase form contains "-ccnprofile" after position
                // 0. For example, "cn=u1-CCNProfile,..." matches, but a value that starts with the
                // marker does not. The chosen value passes through escapeJNDI before it is used as
                // a search base.
                answer2 = (null == appProfileAttr) ? null : appProfileAttr.getAll();
                while(null != answer2 && answer2.hasMoreElements()){
                	appProfileKey=(String)answer2.nextElement();
                	trace.infoTrace("Applications Profile "+appProfileKey);
                	if (appProfileKey.toLowerCase().indexOf("-ccnprofile") > 0) {// this is the used application profile
                		appProfileString=escapeJNDI(appProfileKey);
                		trace.infoTrace("Application Profile(used) "+appProfileString);
                		break;
                	}
                }
                
                String appProfileDn = appProfileString;
              
                // With no matching reference, appProfileDn stays empty. Nothing is searched or
                // written, and ret stays 0.
                if (null != appProfileDn && appProfileDn.length() > 0) {
                	
                // The trailing index comments only number the requested attributes; results are
                // read back by name, not by position.
                String[] appProfileAttrsToReturn = {
	                    "ciscoCCNatAllDevices",   			// 0
	                    "ciscoCCNatControlDevices",   		// 1
	                    "ciscoCCNatExtensions",   			// 2
	                    "ciscoCCNatAAPromptName",   		// 3
	                    "ciscoCCNatAAKeyPadMapping",   		// 4
	                    "ciscoCCNatAssociatedPC",   		// 5
	                    "ciscoCCNatIAQExtension",   		// 6
	                    "ciscoCCNatCTIUseEnabled",   		// 7
	                    "ciscoCCNatAuthenticationProxyRights",// 8
	                    "ciscoCCNatDeviceProfile",   		// 9
	                    "ciscoCCNatDefaultDeviceProfile", 	// 10
	                    "ciscoCCNatCallParkRetrieval", 		// 11
	                    "ciscoCCNatOwnedDevices", 			// 12
	                    "ciscoCCNatCallingNumModAllowed"	// 13
                };
                ctrls.setReturningAttributes(appProfileAttrsToReturn);
                String appProfileFilter = "(objectclass=ciscoCCNocAppProfile)";
                // Object scope reads exactly the referenced entry. A NameNotFoundException ends
                // the loop as a success but marks the entry as missing.
                ctrls.setSearchScope(SearchControls.OBJECT_SCOPE);
                count = 0;
                success = false;
                while(!success && count <= DirUser_2.MAX_TRIES)
                {
                    try
                    {
                        appProfileAnswer = context.search(appProfileDn, appProfileFilter, ctrls);
                        success = true;
                    }
                    catch(CommunicationException e)
                    {
                        if(count < DirUser_2.MAX_TRIES)
                        {
                            if(count > 0)
                                Sleep();
                            makeConnection();
                        }
                        count++;
                    }catch (NameNotFoundException e) {
                    	success= true;
                    	missingAppProfileFlag =1;
                    } 
                }
                
                if(count > DirUser_2.MAX_TRIES)
                {
                    trace.errorTrace("Could not connect to LDAP Server\n");
                    OperationError oe = new OperationError(-1101, "Error: Cannot Connect to LDAP directory. Exceeded the max# of tries");
                    oe.fillInStackTrace();
                    throw oe;
                }
                
                // The new entry gets the object classes, a cn, the Owner if one is given, and
                // every attribute built above that is not null. The CTI value falls back to
                // DirConfigInfo.ctiUseEnabledDefaultValue when none was given. Flags play no part
                // here: every non-null attribute is added.
                if (missingAppProfileFlag !=0){
                	// if the application profile is missing, then have to create a new one
                	
                	final String uidValue = getAppProfile(escapedUid,guid);
                    // The cn comes from getAppProfile(escapedUid, guid). The entry is placed under
                    // DirConfigInfo.profileBase, and no GUID attribute is added on this path.
                    final String appPrfl =  "cn=" + uidValue;
                    final javax.naming.directory.Attributes addAttributes = new BasicAttributes();
                    final Attribute cn_attr = new BasicAttribute("objectclass");
                    cn_attr.add("top");
                    cn_attr.add("ciscoCCNocAppProfile");
                    
                    addAttributes.put(cn_attr);
                    addAttributes.put(new BasicAttribute("cn", uidValue));
                    
                    final String valown = (String)profileValues.get("Owner");
                    if(null != valown)
                    {
                    	addAttributes.put(new BasicAttribute("ciscoatProfileOwner",valown));
                    }

                    if(null != controlDevicesAttribute)
                    {
                        addAttributes.put(controlDevicesAttribute);
                    }
                    if(null != ownedDevicesAttribute)
                	{
                		addAttributes.put(ownedDevicesAttribute);
                	}
                    if(null != extensionsAttribute)
                    {
                        addAttributes.put(extensionsAttribute);
                    }
                    if(null != allDevicesAttribute)
                    {
                        addAttributes.put(allDevicesAttribute);
                    }
                    if(null != aaPromptAttribute)
                	{
                		addAttributes.put(aaPromptAttribute);
                	}
                    
                    if(null != aaKeypadAttribute)
                    {
                        addAttributes.put(aaKeypadAttribute);
                    }
                    if(null != associatedPCAttribute)
                    {
                        addAttributes.put(associatedPCAttribute);
                    }

                    if( null != iaqExtensionAttribute)
                    {
                        addAttributes.put(iaqExtensionAttribute);
                    }
                    
                    if(null == ctiEnableFlagAttribute)
                    {
                    	ctiEnableFlagAttribute = new BasicAttribute("ciscoCCNatCTIUseEnabled");
                    	ctiEnableFlagAttribute.add(DirConfigInfo.ctiUseEnabledDefaultValue);
                    }
                    addAttributes.put(ctiEnableFlagAttribute);
                    
                   
                    
                    if(null != authProxyAttribute)
                    {
                        addAttributes.put(authProxyAttribute);
                    }
                    if(null != defaultDeviceProfileAttribute)
                    {
                        addAttributes.put(defaultDeviceProfileAttribute);
                    }
                    if(null != pinAttribute)
                    {
                        addAttributes.put(pinAttribute);
                    }
                    if(null != deviceProfileAttribute)
                    {
                        addAttributes.put(deviceProfileAttribute);
                    }
                    if(null != callParkAttribute)
                	{  
                			addAttributes.put(callParkAttribute);
                    }
                    if(null != callingNumberAttribute)
                    {  
                    		addAttributes.put(callingNumberAttribute);
                    }
                    
                    
                    String appProfileCn = appPrfl;
	                    // The DN is the cn part, a comma and a space, then profileBase. For
	                    // example, cn=X with a base of ou=p gives "cn=X, ou=p".
	                    String appProfileDn1 = appProfileCn + ", " + DirConfigInfo.profileBase;
	                    count = 0;
	                    success = false;
	                    while(!success && count <= DirUser_2.MAX_TRIES)
	                    {
	                        try
	                        {
	                        	// A NameAlreadyBoundException here is not retried. It reaches the
	                        	// outer catch, and the method returns -1.
	                        	context.createSubcontext(appProfileDn1, addAttributes);
	                        	
	                            success = true;
	                        }
	                        catch(CommunicationException e)
	                        {
	                            if(count < DirUser_2.MAX_TRIES)
	                            {
	                                if(count > 0)
	                                    Sleep();
	                                makeConnection();
	                            }
	                            count++;
	                        }
	                    }
	                    if(count > DirUser_2.MAX_TRIES)
	                    {
	                        trace.errorTrace("Could not connect to LDAP Server\n");
	                        OperationError oe = new OperationError(-1101, "Error: Cannot Connect to LDAP directory. Exceeded the max# of tries");
	                        oe.fillInStackTrace();
	                        throw oe;
	                    }
	                    
	                  }// end of creating new application profile
 
                else if(null != appProfileAnswer && appProfileAnswer.hasMore())
                {	 //application profile is present
                	trace.infoTrace("Trying to Modify existing profile ...");
                	// Only the first result of the object-scope search is used. Each stored
                	// attribute read here decides whether the matching new value becomes an add, a
                	// replace or a remove.
                	SearchResult appProfileSR = (SearchResult)appProfileAnswer.next();
                    Attributes appProfileAttrs = appProfileSR.getAttributes();

                    Attribute attr = appProfileAttrs.get("ciscoCCNatControlDevices");
                    Attribute attr2 = appProfileAttrs.get("ciscoCCNatOwnedDevices");
                    Attribute allDevicesAttr = appProfileAttrs.get("ciscoCCNatAllDevices");
                    Attribute extensionsAttr = appProfileAttrs.get("ciscoCCNatExtensions");
                    Attribute aaPromptNameAttr = appProfileAttrs.get("ciscoCCNatAAPromptName");
                    Attribute aaKeyPadMappingAttr = appProfileAttrs.get("ciscoCCNatAAKeyPadMapping");
                    Attribute associatedPCAttr = appProfileAttrs.get("ciscoCCNatAssociatedPC");
                    Attribute iaqExtensionAttr = appProfileAttrs.get("ciscoCCNatIAQExtension");
                    Attribute ctiEnableFlagAttr = appProfileAttrs.get("ciscoCCNatCTIUseEnabled");
                    Attribute authProxyAttr = appProfileAttrs.get("ciscoCCNatAuthenticationProxyRights");
                    Attribute deviceProfileAttr = appProfileAttrs.get("ciscoCCNatDeviceProfile");
                    Attribute defaultDeviceProfileAttr = appProfileAttrs.get("ciscoCCNatDefaultDeviceProfile");
                    Attribute CallParkAttr = appProfileAttrs.get("ciscoCCNatCallParkRetrieval");
                    Attribute CallingNumberModAllowedAttr = appProfileAttrs.get("ciscoCCNatCallingNumModAllowed");
                    
                    // Stored control and owned devices are copied out now, so that the
                    // added/deleted comparison at the end still sees the values from before the
                    // modify.
                    if(null != attr){
                        NamingEnumeration neu = attr.getAll();
                        if(null != neu)
                        {
                            while(neu.hasMore())
                            {
                                existingControlDevices.addElement((String)neu.nextElement());
                            }

                        }

                    }

                    if(null != attr2){

                           NamingEnumeration neu2 = attr2.getAll();
                           if(null != neu2)
                           {
                               while(neu2.hasMore())
                               {
                                   existingOwnedDevices.addElement((String)neu2.nextElement());
                               }
                               
                           }
                    }

                    // number of modification items, one less for each attribute left unchanged
                    int miCount = 15;
                    // Since && binds tighter than ||, each test reads as (nothing stored and
                    // nothing given) or (key absent). Example: the key is present with [A1] and
                    // nothing is stored; the first part is false and the flag is 1, so the
                    // attribute stays counted and becomes an add.
                    if(null == attr && null == controlDevicesAttribute || controlDevicesFlag == 0)
                    {
                        miCount--;
                        controlDevicesAttribute = null;
                    }
                    if(null == attr2 && null == ownedDevicesAttribute || ownedDevicesFlag == 0)
                    {
                        miCount--;
                        ownedDevicesAttribute = null;
                    }
                    if(null == extensionsAttr && null == extensionsAttribute || extensionsFlag == 0)
                    {
                        miCount--;
                        extensionsAttribute = null;
                    }
                    if(null == aaPromptNameAttr && (null == aaPromptName || aaPromptName.length() == 0) || aaPromptFlag == 0)
                    {
                        miCount--;
                        aaPromptAttribute = null;
                    }
                    if(null == aaKeyPadMappingAttr && (null == aaKeyPadMapping || aaKeyPadMapping.length() == 0) || aaKeyPadMappingFlag == 0)
                    {
                        miCount--;
                        aaKeypadAttribute = null;
                    }
                    if(null == associatedPCAttr && (null == associatedPc || associatedPc.length() == 0) || associatedPCFlag == 0)
                    {
                        miCount--;
                        associatedPCAttribute = null;
                    }
                    if(null == iaqExtensionAttr && (null == iaqExtension || iaqExtension.length() == 0) || iaqFlag == 0)
                    {
                        miCount--;
                        iaqExtensionAttribute = null;
                    }
                    if(null == ctiEnableFlagAttr && (null == ctiEnableFlag || ctiEnableFlag.length() == 0) || !ctiEnableFlagModifyFlag)
                    {
                        miCount--;
                        ctiEnableFlagAttribute = null;
                        trace.infoTrace("Reduced Count by 1 for" +
                            "ctiEnableFlagModifyFlag  \n");
                    } 
                    if(null == authProxyAttr && (null == valAuthenticationProxy || valAuthenticationProxy.length() == 0) || authProxyFlag == 0)
                    {
                        miCount--;
                        authProxyAttribute = null;
                    }
                    if(null == deviceProfileAttr && (null == listOfDeviceProfiles || listOfDeviceProfiles.isEmpty()) || deviceProfileFlag == 0)
                    {
                        miCount--;
                        deviceProfileAttribute = null;
                    }
                    if(null == defaultDeviceProfileAttr && (null == valDefaultDeviceProf || valDefaultDeviceProf.length() == 0) || defaultDeviceProfileFlag == 0)
                    {
                        miCount--;
                        defaultDeviceProfileAttribute = null;
                    }
                    // The PIN slot is dropped only when neither PIN key set pinFlag.
                    if(pinFlag==0)
                    {
                        miCount--;
                    }
                    if(null == CallParkAttr && (null == callPark || callPark.length() == 0) || callParkFlag == 0)
                    {
                        miCount--;
                        CallParkAttr = null;
                    }
                    // All-devices has no flag. It is counted when its key is given and there is a
                    // stored value or a new value.
                    if(null == allDevicesAttr && null == allDevicesAttribute || null == profileValues.get("AllDevices"))
                    {
                        miCount--;
                    }
                    if(null == CallingNumberModAllowedAttr && (null == callingNumberModAllowed || callingNumberModAllowed.length() == 0) || callingNumberModFlag == 0)
                    {
                        miCount--;
                        CallingNumberModAllowedAttr = null;
                    }

                // mods is sized from miCount and filled in a fixed order: all devices; control and
                // owned devices; extensions; prompt and keypad mapping; associated PC; IAQ; CTI;
                // authentication proxy; default device profile; PIN; device profiles; call park;
                // calling-number rule.
                ModificationItem mods[] = new ModificationItem[miCount];
                // index of the last filled item, -1 while none is filled
                int modIndex = 0;

                // The numeric codes are the DirContext constants: 1 adds, 2 replaces, 3 removes. A
                // remove carries an attribute with no values, which in JNDI deletes every stored
                // value. When neither side has all-devices data, modIndex becomes -1, so the next
                // ++modIndex writes slot 0.
                if(null == allDevicesAttribute && null != allDevicesAttr && null != profileValues.get("AllDevices"))
                {
                    Attribute newAttrRemoveAllDevices = new BasicAttribute("ciscoCCNatAllDevices");
                    mods[modIndex] = new ModificationItem(DirContext.REMOVE_ATTRIBUTE, newAttrRemoveAllDevices);
                } else if(null != allDevicesAttribute && null == allDevicesAttr)
                {
                	mods[modIndex] = new ModificationItem( DirContext.ADD_ATTRIBUTE, allDevicesAttribute );
                } else if(null != allDevicesAttribute && null != allDevicesAttr )
                {
                	mods[modIndex] = new ModificationItem( DirContext.REPLACE_ATTRIBUTE, allDevicesAttribute );
                }else
                {
                    modIndex = -1;
                }

                // Each flagged attribute follows the same table. Stored and new value both present
                // gives a replace; only the new value gives an add; only the stored value gives a
                // remove; neither gives no item. Example: stored control devices plus an empty
                // vector in the map yields a remove of the whole attribute.
                if(controlDevicesFlag!=0){
	            	if(null != attr && null != controlDevicesAttribute)
	                {
	                    trace.infoTrace("Control Devices (Replace) ");
	                    mods[++modIndex] = new ModificationItem(DirContext.REPLACE_ATTRIBUTE,controlDevicesAttribute);
	                } else if(null == attr && null != controlDevicesAttribute)
	                {
	                    trace.infoTrace("Control Devices (Add) ");
	                    mods[++modIndex] = new ModificationItem(DirContext.ADD_ATTRIBUTE, controlDevicesAttribute);
	                } else if(null != attr && null == controlDevicesAttribute)
	                {
	                    trace.infoTrace("Control Devices (Remove) ");
	                    Attribute newAttr = new BasicAttribute("ciscoCCNatControlDevices");
	                    mods[++modIndex] = new ModificationItem(DirContext.REMOVE_ATTRIBUTE, newAttr);
	                }
                }
                if(ownedDevicesFlag!=0){
	                if(null != attr2 && null != ownedDevicesAttribute)
	                {
	                    trace.infoTrace("Owned Devices (Replace) ");
	                    mods[++modIndex] = new ModificationItem(DirContext.REPLACE_ATTRIBUTE,ownedDevicesAttribute);
	                } else if(null == attr2 && null != ownedDevicesAttribute)
	                {
	                    trace.infoTrace("Owned Devices (Add) ");
	                    mods[++modIndex] = new ModificationItem(DirContext.ADD_ATTRIBUTE, ownedDevicesAttribute);
	                } else if(null != attr2 && null == ownedDevicesAttribute)
	                {
	                    trace.infoTrace("Owned Devices (Remove) ");
	                    Attribute newAttr = new BasicAttribute("ciscoCCNatOwnedDevices");
	                    mods[++modIndex] = new ModificationItem(DirContext.REMOVE_ATTRIBUTE, newAttr);
	                }
                }
                
                if(extensionsFlag!=0){
	                if(null != extensionsAttr && null != extensionsAttribute)
	                {
	                    trace.infoTrace("Extension (Replace) ");
	                    mods[++modIndex] = new ModificationItem(DirContext.REPLACE_ATTRIBUTE, extensionsAttribute);
	                } else if(null == extensionsAttr && null != extensionsAttribute)
	                {
	                	trace.infoTrace("Extension (Add) ");
	                    mods[++modIndex] = new ModificationItem(DirContext.ADD_ATTRIBUTE, extensionsAttribute);
	                } else if(null != extensionsAttr && null == extensionsAttribute)
	                {
	                    trace.infoTrace("Extension (Remove) ");
	                    Attribute newAttr = new BasicAttribute("ciscoCCNatExtensions");
	                    mods[++modIndex] = new ModificationItem(DirContext.REMOVE_ATTRIBUTE, newAttr);
	                }
               }
               if(aaPromptFlag!=0){
	                if(null != aaPromptNameAttr && null != aaPromptAttribute)
	                {
	                    trace.infoTrace("AA prompt (Replace) ");
	                    mods[++modIndex] = new ModificationItem(DirContext.REPLACE_ATTRIBUTE, aaPromptAttribute);
	                } else if(null == aaPromptNameAttr && null != aaPromptAttribute)
	                {
	                    trace.infoTrace("AA prompt (Add) ");
	                    mods[++modIndex] = new ModificationItem(DirContext.ADD_ATTRIBUTE, aaPromptAttribute);
	                } else if(null != aaPromptNameAttr && null == aaPromptAttribute)
	                {
	                    trace.infoTrace("AA prompt (Remove) ");
	                    Attribute newAttr = new BasicAttribute("ciscoCCNatAAPromptName");
	                    mods[++modIndex] = new ModificationItem(DirContext.REMOVE_ATTRIBUTE, newAttr);
	                }
               }
               if(aaKeyPadMappingFlag!=0){
	                if(null != aaKeyPadMappingAttr && null != aaKeypadAttribute)
	                {
	                    trace.infoTrace("AA Keypad Mapping (Replace) ");
	                    mods[++modIndex] = new ModificationItem(DirContext.REPLACE_ATTRIBUTE,aaKeypadAttribute);
	                } else if(null == aaKeyPadMappingAttr && null != aaKeypadAttribute)
	                {
	                    trace.infoTrace("AA Keypad Mapping (Add) ");
	                    mods[++modIndex] = new ModificationItem(DirContext.ADD_ATTRIBUTE,aaKeypadAttribute);
	                } else if(null != aaKeyPadMappingAttr && null == aaKeypadAttribute)
	                {
	                    trace.infoTrace("AA Keypad Mapping (Remove) ");
	                    Attribute newAttr = new BasicAttribute("ciscoCCNatAAKeyPadMapping");
	                    mods[++modIndex] = new ModificationItem(DirContext.REMOVE_ATTRIBUTE, newAttr);
	                }
               }
               if(associatedPCFlag!=0){
	                if(null != associatedPCAttr && null != associatedPCAttribute)
	                {
	                    trace.infoTrace("Asscoiated PC (Replace) ");
	                    mods[++modIndex] = new ModificationItem(DirContext.REPLACE_ATTRIBUTE,associatedPCAttribute);
	                } else if(null == associatedPCAttr && null != associatedPCAttribute)
	                {
	                    trace.infoTrace("Asscoiated PC (Add) ");
	                    mods[++modIndex] = new ModificationItem(DirContext.ADD_ATTRIBUTE,associatedPCAttribute);
	                } else if(null != associatedPCAttr && null == associatedPCAttribute)
	                {
	                    trace.infoTrace("Asscoiated PC (Remove) ");
	                    Attribute newAttr = new BasicAttribute("ciscoCCNatAssociatedPC");
	                    mods[++modIndex] = new ModificationItem(DirContext.REMOVE_ATTRIBUTE, newAttr);
	                }
               }
               if(iaqFlag!=0){
	                if(null != iaqExtensionAttr && null != iaqExtensionAttribute)
	                {
	                    trace.infoTrace("IAQ Flag (Replace) ");
	                    mods[++modIndex] = new ModificationItem(DirContext.REPLACE_ATTRIBUTE,iaqExtensionAttribute);
	                } else if(null == iaqExtensionAttr && null != iaqExtensionAttribute)
	                {
	                    trace.infoTrace("IAQ Flag (Add) ");
	                    mods[++modIndex] = new ModificationItem(DirContext.ADD_ATTRIBUTE,iaqExtensionAttribute);
	                } else if(null != iaqExtensionAttr && null == iaqExtensionAttribute)
	                {
	                    trace.infoTrace("IAQ Flag (Remove) ");
	                    Attribute newAttr = new BasicAttribute("ciscoCCNatIAQExtension");
	                    mods[++modIndex] = new ModificationItem(DirContext.REMOVE_ATTRIBUTE, newAttr);
	                }
               }
               // The CTI block depends on ctiEnableFlagModifyFlag instead of an int flag, because
               // that flag is only set for a non-empty CTI value.
               trace.infoTrace("ctiEnableFlagModifyFlag " +ctiEnableFlagModifyFlag +" \n");

                if(ctiEnableFlagModifyFlag)
				{
                    
                    if(null != ctiEnableFlagAttr && null != ctiEnableFlagAttribute)
                    {
                        trace.infoTrace("CTI Enable Flag (Replace) ");
                        
                        mods[++modIndex] = new ModificationItem(DirContext.REPLACE_ATTRIBUTE,
                                ctiEnableFlagAttribute);
                    } else if(null == ctiEnableFlagAttr && null != ctiEnableFlagAttribute)
                    {
                        trace.infoTrace("CTI Enable Flag (Add) ");
                        mods[++modIndex] = new ModificationItem(DirContext.ADD_ATTRIBUTE,
                                ctiEnableFlagAttribute);
                    } else if(null != ctiEnableFlagAttr && null == ctiEnableFlagAttribute)
                    {
                        trace.infoTrace("CTI Enable Flag (Remove) ");
                        Attribute newAttr = new BasicAttribute("ciscoCCNatCTIUseEnabled"
                                );
                        mods[++modIndex] = new ModificationItem(DirContext.REMOVE_ATTRIBUTE, newAttr);
                    }
                }

                if(authProxyFlag!=0){
	                if(null != authProxyAttr && null != authProxyAttribute)
	                {
	                    trace.infoTrace("Authentication Proxy Rights (Replace) ");
	                    mods[++modIndex] = new ModificationItem(DirContext.REPLACE_ATTRIBUTE, authProxyAttribute);
	                } else if(null == authProxyAttr && null != authProxyAttribute)
	                {
	                    trace.infoTrace("Authentication Proxy Rights (ADD) ");
	                    mods[++modIndex] = new ModificationItem(DirContext.ADD_ATTRIBUTE, authProxyAttribute);
	                } else if(null != authProxyAttr && null == authProxyAttribute)
	                {
	                    trace.infoTrace("Authentication Proxy Rights (REMOVE) ");
	                    Attribute newAttr = new BasicAttribute("ciscoCCNatAuthenticationProxyRights"
	                    );
	                    mods[++modIndex] = new ModificationItem(DirContext.REMOVE_ATTRIBUTE, newAttr);
	                }
                }

                if(defaultDeviceProfileFlag!=0){
	                if(null != defaultDeviceProfileAttr && null != defaultDeviceProfileAttribute)
	                {
	                    trace.infoTrace("DeviceProfile (Replace) ");
	                    mods[++modIndex] = new ModificationItem(DirContext.REPLACE_ATTRIBUTE, defaultDeviceProfileAttribute);
	                } else if(null == defaultDeviceProfileAttr && null != defaultDeviceProfileAttribute)
	                {
	                    trace.infoTrace("DeviceProfile (ADD) ");
	                    mods[++modIndex] = new ModificationItem(DirContext.ADD_ATTRIBUTE, defaultDeviceProfileAttribute);
	                } else if(null != defaultDeviceProfileAttr && null == defaultDeviceProfileAttribute)
	                {
	                    trace.infoTrace("DeviceProfile (REMOVE) ");
	                    Attribute newAttr = new BasicAttribute("ciscoCCNatDefaultDeviceProfile");
	                    mods[++modIndex] = new ModificationItem(DirContext.REMOVE_ATTRIBUTE, newAttr);
	                }
                }

                // The PIN is always written as a replace, whether or not a value is stored. A
                // flagged PIN with a null attribute, such as a non-numeric PIN under Active
                // Directory, writes nothing.
                if(pinFlag!=0  && pinAttribute != null)
                {
                    trace.infoTrace("PIN  (Replace) ");
                    mods[++modIndex] = new ModificationItem(DirContext.REPLACE_ATTRIBUTE, pinAttribute);
                }

                
                if(deviceProfileFlag!=0){
	                if(null != deviceProfileAttr && null != deviceProfileAttribute)
	                {
	                    trace.infoTrace("lisOfDeviceProfiles  (Replace) ");
	                    mods[++modIndex] = new ModificationItem(DirContext.REPLACE_ATTRIBUTE, deviceProfileAttribute);
	                } else if(null == deviceProfileAttr && null != deviceProfileAttribute)
	                {
	                    trace.infoTrace("lisOfDeviceProfiles  (ADD) ");
	                    mods[++modIndex] = new ModificationItem(DirContext.ADD_ATTRIBUTE, deviceProfileAttribute);
	                } else if(null != deviceProfileAttr && null == deviceProfileAttribute)
	                {
	                    trace.infoTrace("lisOfDeviceProfiles  (REMOVE) ");
	                    Attribute newAttr = new BasicAttribute("ciscoCCNatDeviceProfile");
	                    mods[++modIndex] = new ModificationItem(DirContext.REMOVE_ATTRIBUTE, newAttr);
	                }
                }
                
                if(callParkFlag!=0 ){
	                if(null != CallParkAttr && null != callParkAttribute)
	                {
	                    trace.infoTrace("Call Park (Replace) ");
	                    mods[++modIndex] = new ModificationItem(DirContext.REPLACE_ATTRIBUTE, callParkAttribute);
	                } else if(null == CallParkAttr && null != callParkAttribute)
	                {
	                    trace.infoTrace("Call Park(Add) ");
	                    mods[++modIndex] = new ModificationItem(DirContext.ADD_ATTRIBUTE, callParkAttribute);
	                } else if(null != CallParkAttr && null == callParkAttribute)
	                {
	                    trace.infoTrace("Call Park (Remove) ");
	                    Attribute newAttr = new BasicAttribute("ciscoCCNatCallParkRetrieval");
	                    mods[++modIndex] = new ModificationItem(DirContext.REMOVE_ATTRIBUTE, newAttr);
	                }
               }
               if(callingNumberModFlag!=0){
 	                if(null != CallingNumberModAllowedAttr && null != callingNumberAttribute)
 	                {
 	                    trace.infoTrace("CallingNumberModAllowed (Replace) ");
 	                    mods[++modIndex] = new ModificationItem(DirContext.REPLACE_ATTRIBUTE, callingNumberAttribute);
 	                } else if(null == CallingNumberModAllowedAttr && null != callingNumberAttribute)
 	                {
 	                    trace.infoTrace("CallingNumberModAllowed(Add) ");
 	                    mods[++modIndex] = new ModificationItem(DirContext.ADD_ATTRIBUTE, callingNumberAttribute);
 	                } else if(null != CallingNumberModAllowedAttr && null == callingNumberAttribute)
 	                {
 	                    trace.infoTrace("CallingNumberModAllowed (Remove) ");
 	                    Attribute newAttr = new BasicAttribute("ciscoCCNatCallingNumModAllowed");
 	                    mods[++modIndex] = new ModificationItem(DirContext.REMOVE_ATTRIBUTE, newAttr);
 	                }
               } 
                    
                    count = 0;
                    success = false;
                    // All items go to the referenced entry in one modifyAttributes call, in array
                    // order, using the same retry pattern as the searches.
                    while(!success && count <= DirUser_2.MAX_TRIES){
                    	try{
                            context.modifyAttributes(appProfileDn, mods);
                            success = true;
                           }catch(CommunicationException e){
                              if(count < DirUser_2.MAX_TRIES){
                                  if(count > 0)
	                                 Sleep();
                                  makeConnection();                       
                              } 
                                   count++;  
                        }	
                      }  
 
                    if(count > DirUser_2.MAX_TRIES)
                    {
                        trace.errorTrace("Could not connect to LDAP Server\n");
                        OperationError oe = new OperationError(-1101, "Error: Cannot Connect to LDAP directory. Exceeded the max# of tries");
                        oe.fillInStackTrace();
                        throw oe;
                    }
                    
                	// The app-profile result enumeration is closed only after a successful modify;
                	// exceptions skip this close.
                	appProfileAnswer.close();
                }                                      
              else
                {
                    // The user profile exists but its reference yielded no entry, so a trace is
                    // written and -1 is returned without throwing.
                    trace.infoTrace("Could\tnot\tlook up\tapplication\tprofile\tfor\tuid: \n");
                    trace.infoTrace(uid);
                    ret = -1;
                }
                }
                           
                   // Reached only when a user profile was found, because answer is null or empty
                   // on the create path.
                   answer.close();
            }
            else
            {

                // Reached when the search base was missing or no entry had that cn. The
                // application-profile entry is created first, then a user-profile entry that
                // refers to it by DN, so the reference has a target once the second create
                // succeeds.
                trace.infoTrace("Creating new user profile");

                final String uidValue = getAppProfile(escapedUid,guid);
                final String appPrfl =  "cn=" + uidValue;
                final javax.naming.directory.Attributes addAttributes = new BasicAttributes();

                /** Objectclass attributes. **/
                final Attribute cn_attr = new BasicAttribute("objectclass");
                cn_attr.add("top");
                cn_attr.add("ciscoCCNocAppProfile");
                
                addAttributes.put(cn_attr);
                addAttributes.put(new BasicAttribute("cn", getAppProfile(uid,guid)));
                
                final String valown = (String)profileValues.get("Owner");
                if(null != valown)
                {
                	// The owner is put on the application-profile entry here and rebuilt below for
                	// the user-profile entry.
                	ownerAttribute = new BasicAttribute("ciscoatProfileOwner",valown);
                	addAttributes.put(ownerAttribute);
                }

                if(null != controlDevicesAttribute)
                {
                    addAttributes.put(controlDevicesAttribute);
                }
                if(null != ownedDevicesAttribute)
            	{
            		addAttributes.put(ownedDevicesAttribute);
            	}
                if(null != extensionsAttribute)
                {
                    addAttributes.put(extensionsAttribute);
                }
                if(null != allDevicesAttribute)
                {
                    addAttributes.put(allDevicesAttribute);
                }
                if(null != aaPromptAttribute)
            	{
            		addAttributes.put(aaPromptAttribute);
            	}
                
                if(null != aaKeypadAttribute)
                {
                    addAttributes.put(aaKeypadAttribute);
                }
                if(null != associatedPCAttribute)
                {
                    addAttributes.put(associatedPCAttribute);
                }

                if( null != iaqExtensionAttribute)
                {
                    addAttributes.put(iaqExtensionAttribute);
                }
                
                // A new profile always carries a CTI value; the configured default is used when
                // the map gave none.
                if(null == ctiEnableFlagAttribute)
                {
                	ctiEnableFlagAttribute = new BasicAttribute("ciscoCCNatCTIUseEnabled");
                	ctiEnableFlagAttribute.add(DirConfigInfo.ctiUseEnabledDefaultValue);
                }
                addAttributes.put(ctiEnableFlagAttribute);
                
               
                
                if(null != authProxyAttribute)
                {
                    addAttributes.put(authProxyAttribute);
                }
                if(null != defaultDeviceProfileAttribute)
                {
                    addAttributes.put(defaultDeviceProfileAttribute);
                }
                if(null != pinAttribute)
                {
                    addAttributes.put(pinAttribute);
                }
                if(null != deviceProfileAttribute)
                {
                    addAttributes.put(deviceProfileAttribute);
                }
                if(null != callParkAttribute)
            	{  	
                		addAttributes.put(callParkAttribute);
                }
                 if(null != callingNumberAttribute)
                 {  	
                		addAttributes.put(callingNumberAttribute);
                 }
                 
                 // GUID Attribute Addition
                 BasicAttribute guidAttr = new BasicAttribute("ciscoatGUID",guid);
                 // The same GUID attribute object is put on both new entries.
                 addAttributes.put(guidAttr);
                
                String appProfileCn = appPrfl;
                String appProfileDn = appProfileCn + ", " + DirConfigInfo.profileBase;
                count = 0;
                success = false;
                
                while(!success && count <= DirUser_2.MAX_TRIES)
                {
                    try
                    {
                   
                        context.createSubcontext(appProfileDn, addAttributes); 
                        success = true;
                    }
                    catch(CommunicationException e)
                    {
                        if(count < DirUser_2.MAX_TRIES)
                        {
                            if(count > 0)
                                Sleep();
                            makeConnection();
                        }
                        count++;
                     
                    }catch (NameAlreadyBoundException nm){
                    	// An entry already at that DN is destroyed. Since success and count are
                    	// left unchanged, the loop tries to create the new entry again on the next
                    	// pass.
                    	trace.errorTrace("Application profile present..destroying the existing app profile..:\n DN is "+appProfileDn);
                    	context.destroySubcontext(appProfileDn);
                    	 trace.errorTrace("Application profile destroyed.. creating new app profile..:\n DN is "+appProfileDn);
                    	
                    }
                }

                // Only repeated CommunicationExceptions lead here; collisions are resolved inside
                // the loop.
                if(count > DirUser_2.MAX_TRIES)
                {
                    trace.errorTrace("Could not connect to LDAP Server\n");
                    OperationError oe = new OperationError(-1101, "Error: Cannot Connect to LDAP directory. Exceeded the max# of tries");
                    oe.fillInStackTrace();
                    throw oe;
                }

                // Start adding user attributes
                final Attribute cn_attr1 = new BasicAttribute("objectclass");
                cn_attr1.add("top");
                cn_attr1.add("ciscoocUserProfile");
                // Set common user attributes

                BasicAttribute cn1_attr = new BasicAttribute("cn", userProfile);
                
                
                
                final String valOwner = (String)profileValues.get("Owner");
                if(null != valOwner)
                {
                	ownerAttribute = new BasicAttribute("ciscoatProfileOwner",valOwner);
                }

                // The user profile points to the application profile by the full DN just created,
                // which is the same form the update path reads back from the reference attribute.
                BasicAttribute appProfileAttr = new BasicAttribute("ciscoatAppProfile", appProfileDn);
                Attributes newAttrs = new BasicAttributes();
                newAttrs.put(cn_attr1);
                newAttrs.put(cn1_attr);
                if(null != ownerAttribute)
                {
                    newAttrs.put(ownerAttribute);
                }

                newAttrs.put(appProfileAttr);

                // The locale is added only if the key was given. A given but blank value is stored
                // as an empty string, because it was trimmed earlier and is not checked for length
                // here.
                if(null != userLocaleName)
                {
                    Attribute userLocaleAttribute = new BasicAttribute("ciscoCCNatUserLocale", userLocaleName);
                    newAttrs.put(userLocaleAttribute);
                }
               
                
                newAttrs.put(guidAttr);
                
                count = 0;
                success = false;
               
                while(!success && count <= DirUser_2.MAX_TRIES)
                {
                    try
                    {
                        // The user-profile entry is created at userProfileDN itself, the same DN
                        // that served as the search base. A NameAlreadyBoundException here goes to
                        // the outer catch and returns -1.
                        context.createSubcontext(userProfileDN, newAttrs);
                        success = true;
                    }
                    catch(CommunicationException e)
                    {
                        if(count < DirUser_2.MAX_TRIES)
                        {
                            if(count > 0)
                                Sleep();
                            makeConnection();
                        }
                        count++;
                    }
                }
                if(count > DirUser_2.MAX_TRIES)
                {
                    trace.errorTrace("Could not connect to LDAP Server\n");
                    OperationError oe = new OperationError(-1101, "Error: Cannot Connect to LDAP directory. Exceeded the max# of tries");
                    oe.fillInStackTrace();
                    throw oe;
                }
            }

            // The comparison runs on both paths. On the create path the existing vectors are
            // empty, so the result depends only on the devices given.
            if(controlDevicesFlag!=0){
            	 devlist = getAddedDevices(ControlDevices, existingControlDevices);
            	 deleteddevlist = getDeletedDevices(ControlDevices, existingControlDevices);
            }
            
            if(ownedDevicesFlag!=0){
           	 	Vector newlist = getAddedDevices(OwnedDevices, existingOwnedDevices);
           	 	Vector deletedlist = getDeletedDevices(OwnedDevices, existingOwnedDevices);
                 
                 
                 // Owned-device results are appended after the control-device results. pageTotal
                 // is reused as the loop index.
                 int cnt = newlist.size();
                for(pageTotal = 0; pageTotal < cnt; pageTotal++){
                	devlist.addElement(newlist.elementAt(pageTotal));
                }
                
                int cnt2 = deletedlist.size();
                for(pageTotal = 0; pageTotal < cnt2; pageTotal++){
                	deleteddevlist.addElement(deletedlist.elementAt(pageTotal));
                }
            }
             
            
        }
 
        catch(NameAlreadyBoundException  ne)
        {
            // A name collision from a create is reported as -1 instead of an exception, and the
            // exit trace is skipped.
            return -1;
        }
        catch(Exception  e)
        {
            // Any other exception is traced, with its stack through exceptionTrace, and rethrown
            // as OperationError -1101 with the original message appended.
            trace.errorTrace("Could\tnot\tupdate/add user\tprofile\t<" + userProfile +">.");
            trace.exceptionTrace(e);
          trace.infoTraceError("updateUserProfile");
            OperationError oe_new = new OperationError(-1101, "Error: Cannot update the profile information - " + e.getMessage());
            oe_new.fillInStackTrace();
            throw oe_new;
        }

        // The exit trace is written only on a normal return.
        trace.infoTraceExit("updateUserProfileBulk");
        return ret;
}
}
