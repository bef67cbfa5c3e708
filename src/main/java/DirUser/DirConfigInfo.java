/*
 * Loads the directory connection settings once per process, from a registry key read through
 * reflection or, if that fails, from a settings class read the same way. It then binds to the LDAP
 * server and reads a system profile entry whose attributes fill the static fields (search bases,
 * object classes, feature flags, limits) that callers read. The constructor drives all of this: it
 * fills the static URL list and builds the JNDI environment in env. On communication failures it
 * calls makeConnection, which walks ldapURLS round-robin and rebuilds env and ctx. Because
 * configRead is static, only the first successful construction does the work; later instances only
 * copy the URL count.
 */
package DirUser;

import com.sun.net.ssl.internal.ssl.Provider;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.security.Security;
import java.util.Hashtable;
import java.util.Vector;

import javax.naming.CommunicationException;
import javax.naming.Context;
import javax.naming.NamingEnumeration;
import javax.naming.directory.Attribute;
import javax.naming.directory.Attributes;
import javax.naming.directory.DirContext;
import javax.naming.directory.InitialDirContext;
import javax.naming.directory.SearchControls;
import javax.naming.directory.SearchResult;

/**
 * Settings live in static fields, so every instance sees the values from the first successful
 * constructor; per-instance state is only the connection (env, ctx), the URL rotation indices and
 * an optional user base override.
 */
class DirConfigInfo  {      

	static String logFile = "Dir" ;
  private final static String iniFile = "/system32/ccn/ccndir.ini";
  private final static String CISCO_BASE_REGISTRY = "Software\\Cisco Systems, Inc.\\Directory Configuration";

  private final static String LDAP_URL = "LDAPURL";
  private final static String LDAP_DN = "MGRDN";
  private final static String LDAP_PASSWD = "MGRPW" ;
  private final static String CISCO_BASE = "CISCOBASE";
  private final static String DIR_TYPE = "DIRTYPE" ;
  private final static String DIR_ACCESS = "DIRACCESS";
  private final static String REGISTRY_CLASS_NAME = "com.ms.wfc.app.Registry";     
  private final static String REGISTRY_KEY_CLASS_NAME = "com.ms.wfc.app.RegistryKey";     
  private final static String CLUSTER_BASE =  "CLUSTERBASE";
  private final static String CONN_RETRY_DELAY = "RETRYDELAY";

  /**
   * XOR key for decryptPassword; its bytes are applied cyclically, so ciphertext byte j uses key
   * byte j modulo the key length.
   */
  private static final String encryptionKey                   = "ENCRYPTION_KEY_PLACEHOLDER";

  private static final String RDN_FOR_SYSTEM_PROFILE = "ou=systemProfile, ou=CCN, ";
  static final String INITIAL_CONTEXT="com.sun.jndi.ldap.LdapCtxFactory";
  
  /**
   * JNDI environment for the current URL; makeConnection rebuilds it, and the constructor's retry
   * loop binds with whatever it last left here.
   */
  private Hashtable env;
  /**
   * Set only by the constructor or makeConnection and closed at the end of the constructor;
   * instances made after configRead is true keep it null until makeConnection runs.
   */
  private DirContext ctx=null;
  static String ldapURL=null;
  static String dn="cn=Directory Manager, o=cisco.com";
  /**
   * Holds the decrypted password after either reader runs, while encryptedpasswd keeps the stored
   * form.
   */
  static String passwd="ENCRYPTED_PASSWORD_PLACEHOLDER";
  static String encryptedpasswd="";
  static String ciscoBase="o=cisco.com";
  static String dirType = "Default" ;
  static String dirAccess = "true";

  /**
   * Private so callers go through getUserBase, where a per-instance customUserBase takes
   * precedence.
   */
  private static String userBase = "ou=Users, o=cisco.com";
  static  String userCreationBase = "ou=Users, o=cisco.com";
  static String profileBase= "ou=profiles, ou=CCN, o=cisco.com";
  static String deviceBase = "ou=devices, ou=CCN, o=cisco.com";
  static String extensionBase = "ou=extensions, ou=CCN, o=cisco.com";
  static String deviceExtensionBase = "ou=device2extensions, ou=CCN, o=cisco.com";
  static String deviceModelbase = "ou=device2model, ou=CCN, o=cisco.com";
  static String userObjectClass = "inetOrgPerson";
  static String clusterBase = "";
  static String userObjectClassHierarchy = null;
  static String namingAttr = "cn";
  static String mapping = null;
  static String userSearchAttr = null;
  /**
   * Replaced from ciscoCCNatChunkSize; any value of zero or less falls back to 250.
   */
  static int chunkSize = 250;  //by default

  static boolean midnameFlag = false;
  static boolean dirAccessFlag = false;
  /**
   * Becomes true only after the profile is read and the bases reformatted; every later constructor
   * then returns early.
   */
  static boolean configRead = false;
  
  static int max_search_entries = 500; // By default
  
  static boolean IAQFlag = false;
  static String  ctiUseEnabledDefaultValue = null;
  static boolean valAAInstalled = true;
  static boolean valSoftPhoneInstalled = true;
  static boolean valASRInstalled = true;
  static boolean valHotellingInstalled = true;
  static boolean valMultiDevHotellingAllowed = true;
  static boolean valMultiDevHotellingAutologout = true;
  static int     valMaxHotelDuration = 0;
  static Vector  urlList = null;
  static int valPINLength = 0;
  static int valPasswordLength = 4;

  /**
   * Computed at class initialisation from the default ciscoBase; both readers recompute it once
   * the real ciscoBase is known.
   */
  static String ccnBase = "ou=CCN, " + ciscoBase;
  static  int ADD_DEVICE_NOTIFICATION = 1;
  static  int DELETE_DEVICE_NOTIFICATION = 2;
  static  int DELETE_USER_NOTIFICATION = 3;
  static String SEP_FOR_NOTIFICATION = new String(";");

  static int MAX_STR_LENGTH_FOR_NOTIFICATION = 1024;

  static int MAX_SIZE_OF_NAME = 31;

  static int MAX_USERS = 50;

  static String userSearchAttrRestrictedChars = "";


  // The time interval between repeated Connection attempts
  static long retryDelay = 5000;

  // The Vector containing the Multiple Server URLs
  static Vector ldapURLS = new Vector();

  //Index into the current being used URL
  private int ldapURLIndex = 0;
  //number of URLs in the Vector
  private int NumOfURLs = 0;
  //Flag for Operation every thing is fine. When this is Flase.. then we have to 
  //do a reconnect with a new URL
  private boolean operationFlag = false;
  // Max number of times an Operation can be attempted.
  private int MAX_TRIES = 3;
  //This stores the the currently used URL index in the URLs set.
  int currURLIndex = -1;
  // This stores the information as to whether there is only 1 URL. 
  private boolean bSingleURL = false;

  static String groupsBase=null;

  private String customUserBase = null;
  static int MAX_ITERATION_SLEEP_TIME = 100; // in 100 ms
  static int MAX_ITERATION_FOR_SLEEP = 5000; // Max number of tries. = 5000 * delay = 8 min 20 secs

// For SSL support
  static boolean bUseSSL = false;
  static String ldapSURL = null;     // For storing SSL based uRLS.

  /**
   * Any failure in the bind, search or attribute-parsing stage is traced and rethrown as
   * OperationError -1002 carrying the underlying message.
   */
  public DirConfigInfo() throws Exception {
    
    String delayVal = null;

    // NumOfURLs is per instance, so it must be copied from the shared list even on this fast path,
    // or makeConnection's wraparound checks would use zero.
    if (configRead) {
       NumOfURLs = ldapURLS.size();
       return;  // the user base determination is already done.. need not go any further.
    }
    
		LoadDirClass load = new LoadDirClass();
		Class registryClass=null;
		Object hkeyLocalMachine=null;
		Class rkeyClass=null;
		Object rkeyTemp=null;

    try{
			try {
				registryClass = load.loadClass(REGISTRY_CLASS_NAME);
			// If the registry class is absent, the ClassNotFoundException handler below switches
			// to readFromIni.
			hkeyLocalMachine = registryClass.getDeclaredField("LOCAL_MACHINE").get(registryClass.newInstance());

			rkeyClass = Class.forName(REGISTRY_KEY_CLASS_NAME);

      Class param[] = new Class[1];
      param[0] = Class.forName("java.lang.String");
      Method method = rkeyClass.getMethod("getSubKey",param);
      Object []args = new Object[1];
      args[0] = CISCO_BASE_REGISTRY;
      // Opens the configuration subkey under the local-machine root; the getValue method found
      // next is reused for every named value by swapping args[0].
      rkeyTemp = method.invoke(hkeyLocalMachine,args);

			Class rkClass = rkeyTemp.getClass();
			method = rkClass.getDeclaredMethod("getValue", param);
			args[0] = LDAP_URL;

			try {                   
				// A multi-string value comes back as String[]; any other type makes the cast fail,
				// and the catch re-reads it as a single string.
				String[] urls = (String[])method.invoke(rkeyTemp,args);
				int ip = 0;
				boolean pastEnd = false;
				int urlCount = urls.length;
				// runs until reading past the end of the array sets pastEnd
				while ((pastEnd==false) || (ip<urlCount))                            
				{
					try {                                            
						ldapURLS.addElement(urls[ip]);                                       
						ip++;
					}
					catch (ArrayIndexOutOfBoundsException ae2) {
						pastEnd = true;
					}
				}
			}
			catch(Exception e) {                         
				ldapURL = (String)method.invoke(rkeyTemp,args);
				ldapURLS = populateURLs(ldapURL);
			}
      args[0] = LDAP_DN;
      dn = (String)method.invoke(rkeyTemp,args);
      args[0] = LDAP_PASSWD;
      passwd = (String)method.invoke(rkeyTemp,args);
      encryptedpasswd = passwd;
      passwd = decryptPassword(passwd);
      args[0] = CISCO_BASE;
      ciscoBase = (String)method.invoke(rkeyTemp,args);
      
      args[0] = CLUSTER_BASE;              
      clusterBase = (String)method.invoke(rkeyTemp, args) ;

      args[0] = DIR_TYPE ;
      dirType = (String)method.invoke(rkeyTemp, args) ;
      
      //Get the retry delay to be used after a failed connection attempt
      args[0] = CONN_RETRY_DELAY; 
      delayVal = (String)method.invoke(rkeyTemp, args) ;

      // retryDelay keeps its prior value, 5000 ms by default, when the value is missing or not a
      // whole number.
      if (delayVal != null) {
	   try {
	        retryDelay = Long.parseLong(delayVal);
	    }
	    catch (NumberFormatException ne) {
	        DirUser_2.trace.errorTrace("RETRYDELAY not proper. Number Formaty Exception thrown.. Using the default value of 5 seconds");
	    }
      } else {
	   DirUser_2.trace.infoTrace(" RETRYDELAY not set. using the default value of 5 seconds");
      }

      args[0] = DIR_ACCESS ;
      dirAccess = (String)method.invoke(rkeyTemp, args) ;
      // Boolean parsing yields true only for "true" in any case; a missing or other value leaves
      // user modification disabled.
      dirAccessFlag = (new Boolean(dirAccess)).booleanValue();

      // Only a directory type of ADS, compared ignoring case, turns the middle-name flag on.
      if(false == dirType.equalsIgnoreCase("ADS")) {
	midnameFlag = false;
      } else {
	midnameFlag = true;
      }

      // Recomputed because ciscoBase was just replaced; all three are rewritten again later by
      // reFormatDNforBases.
      ccnBase = "ou=CCN, " + ciscoBase;
      groupsBase="ou=Groups, "+ciscoBase;
			
    } catch(ClassNotFoundException ce) {
      readFromIni();
		} catch(InvocationTargetException ine) {
			readFromIni();
    } catch(InstantiationException ie) {
      readFromIni();
    } catch(Exception e) {
			DirUser_2.trace.exceptionTrace(e);
      throw (e);
		}

    // Counts the URLs from whichever source ran; makeConnection wraps its rotation at this number.
    NumOfURLs = ldapURLS.size();
    System.out.println("The number of URLS: " + NumOfURLs);
    
		// here we can make round robin choice of the URLs
    currURLIndex = 0;  
    // Marks index 0 as current, so with several URLs the first failure makes makeConnection skip
    // index 0 and try index 1.
    ldapURL = (String) ldapURLS.elementAt(currURLIndex);
    
    System.out.println("Conenction Details :\n "  +  
      		       "ldapURL: "+ldapURL);

    Thread.sleep(500);

    // Simple bind with the decrypted password, following referrals; makeConnection builds the same
    // map, so any change here must be made there too.
    env = new Hashtable(5,0.75f);
    env.put(Context.INITIAL_CONTEXT_FACTORY, INITIAL_CONTEXT);
    env.put(Context.PROVIDER_URL, ldapURL);
    env.put(Context.SECURITY_AUTHENTICATION, "simple");
    env.put(Context.SECURITY_PRINCIPAL, dn);
    env.put(Context.SECURITY_CREDENTIALS, passwd);
    env.put(Context.REFERRAL, "follow");
    
    if (bUseSSL) {
      env.put(Context.SECURITY_PROTOCOL, "ssl");
    }

    Thread.sleep(500);
		
    try {
      int tries = 0;
      operationFlag = false;
      // Allows four passes, tries 0 to 3. Each CommunicationException before the last calls
      // makeConnection, which points env at the next URL, so the next pass binds there. From the
      // second failure on, a retryDelay pause comes first. If all four fail, tries ends at 4.
      while(!operationFlag && (tries<=MAX_TRIES)) {
				try {
	  			Thread.sleep(2000);
	  			// Also runs after makeConnection succeeded, opening a fresh context on the same
	  			// env and replacing ctx.
	  			ctx = new InitialDirContext(env);
	  			operationFlag = true;
	  			Thread.sleep(2000);
				} catch(CommunicationException ce) {
	  			DirUser_2.trace.errorTrace("Communication Exception with  :\n " + 
									     "ldapURL: "+ldapURL);
	  			DirUser_2.trace.errorTrace("Calling Make Connection");
	  			if (tries < MAX_TRIES) {
		    		if (tries > 0) {
			      	Sleep();
						}
		    	makeConnection();
				}
	  			tries++;
				} // catch Communication Exception
      } // while
      
			// tries exceeds MAX_TRIES only when every pass failed.
			if(tries > MAX_TRIES) {
  			DirUser_2.trace.errorTrace("Could not connect to LDAP Server\n");
  			DirUser_2.trace.infoTraceError("DirConfigInfo-Constructor");
  				throw new OperationError(-1101, 
									 "Error: Cannot connect to LDAP server. Max # of tries exceeded.");
			}

      SearchControls ctls = new SearchControls();
    
      // Index 0 to 26; adding a name means growing the array and reading it in the parse loop,
      // since only requested attributes are returned.
      String  attributes[] = new String[27];
      attributes[0] = "ciscoCCNatUserBase";
      attributes[1] = "ciscoCCNatProfileBase";
      attributes[2] = "ciscoCCNatDeviceBase";
      attributes[3] = "ciscoCCNatExtensionBase";
      attributes[4] = "ciscoCCNatDeviceExtensionBase";
      attributes[5] = "ciscoCCNatUserObjectClass";
      attributes[6] = "ciscoCCNatUserObjectClassHierarchy";
      attributes[7] = "ciscoCCNatNamingAttribute";
      attributes[8] = "ciscoCCNatMapping";
      attributes[9] = "ciscoCCNatDeviceModelBase";
      attributes[10] = "ciscoCCNatMaxSearchResults" ;
      attributes[11] = "ciscoCCNatIAQFlag";
      attributes[12] = "ciscoCCNatCTIUseEnabledDefaultValue";
      attributes[13] = "ciscoCCNatAAInstalled";
      attributes[14] = "ciscoCCNatSoftPhoneInstalled";
      attributes[15] = "ciscoCCNatASRInstalled";
      attributes[16] = "ciscoCCNatHotellingInstalled";
      attributes[17] = "labeledURI";
      attributes[18] = "ciscoCCNatMultiDevHotellingAllowed";
      attributes[19] = "ciscoCCNatMultiDevHotellingAutologout";
      attributes[20] = "ciscoCCNatMaxHotelDuration";
      attributes[21] = "ciscoCCNatPINLength";
      attributes[22] = "ciscoCCNatUserSearchAttr";
      attributes[23] = "ciscoCCNatPasswordLength";
      attributes[24] = "ciscoCCNatChunkSize";
      attributes[25] = "ciscoCCNatUserSearchAttrRestrictedChars";
      attributes[26] = "ciscoCCNatUserCreationBase";
    
      ctls.setReturningAttributes(attributes);
    
      String filter="(objectclass=ciscoCCNocSystemProfile)";
			// One-level search under the systemProfile container of ciscoBase; if several entries
			// match, each is processed in turn and later ones overwrite earlier values.
			ctls.setSearchScope(javax.naming.directory.SearchControls.ONELEVEL_SCOPE);
			
			NamingEnumeration answers=null;
      int searchTries = 0;

      operationFlag = false;
      // Same four-pass pattern as the bind loop; a retry searches with the ctx left by
      // makeConnection, which is the old one if every URL failed.
      while(!operationFlag && searchTries <= MAX_TRIES) {
				try {
	    		answers= ctx.search(RDN_FOR_SYSTEM_PROFILE + ciscoBase, filter,ctls);
	    		operationFlag = true;
	    		Thread.sleep(1000);
				} catch(CommunicationException ce) {
                                        if (searchTries < MAX_TRIES) {
		   		 if (searchTries > 0) {
		      		 	Sleep();
					}
			        makeConnection();
					}
	    		searchTries++;
				}
      } // while

			if(searchTries > MAX_TRIES) {
  			DirUser_2.trace.errorTrace("Could not connect to LDAP Server\n");
	  			OperationError ope = new OperationError(-1101, 
									"Error: Cannot Conenct to LDAP directory. Exceeded the max# of tries");
      		ope.fillInStackTrace();
      		throw ope;
			}
    
			// A present attribute replaces the static default. For most feature flags and numbers,
			// an absent one resets the field to false or 0 rather than keeping its initial value.
			while((answers!=null) && answers.hasMore()) {
   			SearchResult sr=(SearchResult)answers.next();
   			Attributes attributesVal=sr.getAttributes();
   			Attribute attribute = attributesVal.get("ciscoCCNatUserBase");
 				if(null !=  attribute) {
       			userBase = (String)attribute.get();
    		}
   		  attribute = attributesVal.get("ciscoCCNatUserCreationBase");
 				if(null !=  attribute) {
       			userCreationBase = (String)attribute.get();
    		} else {
    		    // userBase was read just above from the same entry, so the creation base follows
    		    // it unless set separately.
    		    userCreationBase = userBase;
    		}
   			attribute = attributesVal.get("ciscoCCNatProfileBase");
 				if(null !=  attribute) {
					// Example: attribute ou=profiles, clusterBase ou=c1 and ciscoBase o=x give
					// "ou=profiles, ou=c1 , o=x"; an empty cluster base gives "ou=profiles, o=x".
					if ((clusterBase != null) && (!clusterBase.equals(""))) {
	   				profileBase = (String)attribute.get() + ", " + clusterBase + " , " + ciscoBase;
	 				}
	 				else {
	    				profileBase = (String)attribute.get() + ", " + ciscoBase;
	 				}
       	   	   }
   // Device base
   			attribute = attributesVal.get("ciscoCCNatDeviceBase");
 				if(null !=  attribute) {
      			// Device, extension, device-extension and device-model bases are stored relative
      			// and get ciscoBase appended; the user bases are taken as full DNs.
      			deviceBase=(String)attribute.get()+ ", " + ciscoBase;
    		}
   // Extension base
   			attribute = attributesVal.get("ciscoCCNatExtensionBase");
 				if(null !=  attribute) {
      			extensionBase =(String)attribute.get()+ ", " + ciscoBase;
    		}
   // Device Extension base
   			attribute = attributesVal.get("ciscoCCNatDeviceExtensionBase");
 				if(null !=  attribute) {
      			deviceExtensionBase =(String)attribute.get()+ ", " + ciscoBase;
    		}
   // userObjectClass
   			attribute = attributesVal.get("ciscoCCNatUserObjectClass");
 				if(null !=  attribute) {
      			userObjectClass =(String)attribute.get();
    		}
   // userObjectClassHierarchy
				attribute = attributesVal.get("ciscoCCNatUserObjectClassHierarchy");
 				if(null !=  attribute) {
      			userObjectClassHierarchy =(String)attribute.get();
    		}

   // namingAttr
   			attribute = attributesVal.get("ciscoCCNatNamingAttribute");
 				if(null !=  attribute) {
      			namingAttr =(String)attribute.get();
    		}
   
				// mapping
   			attribute = attributesVal.get("ciscoCCNatMapping");
 				if(null !=  attribute) {
      			mapping =(String)attribute.get();
    		}

   // Device Model base
   			attribute = attributesVal.get("ciscoCCNatDeviceModelBase");
 				if(null !=  attribute) {
      			deviceModelbase =(String)attribute.get()+ ", " + ciscoBase;
    		}

  // max search results
    		attribute = attributesVal.get("ciscoCCNatMaxSearchResults");
    		if (null != attribute) {
        		// A non-numeric value throws NumberFormatException, which reaches the -1002
        		// handler.
        		max_search_entries = (new Integer((String)attribute.get())).intValue();
    		}

  // IAQFlag
    		attribute = attributesVal.get("ciscoCCNatIAQFlag");
    		if (null != attribute) {
        		IAQFlag = (new Boolean((String)attribute.get())).booleanValue();
    		}

  // CTIUseEnabledDefaultValue
    		attribute = attributesVal.get("ciscoCCNatCTIUseEnabledDefaultValue");
    		if (null != attribute) {
        		ctiUseEnabledDefaultValue = new String((String)attribute.get());
    		} else {
        		// Kept as a string and defaults to "false" when the attribute is absent.
        		ctiUseEnabledDefaultValue = new String("false");
    		}

		// AAInstalled Value
    		attribute = attributesVal.get("ciscoCCNatAAInstalled");
    		if (null != attribute) {
        		valAAInstalled = (new Boolean((String)attribute.get())).booleanValue();
    		} else {
        		valAAInstalled = false;
    		}

		// SoftPhoneInstalled Value
    		attribute = attributesVal.get("ciscoCCNatSoftPhoneInstalled");
    		if (null != attribute) {
        		valSoftPhoneInstalled = (new Boolean((String)attribute.get())).booleanValue();
    		} else {
        		valSoftPhoneInstalled = false;
    		}


		// ASRInstalled Value 
    		attribute = attributesVal.get("ciscoCCNatASRInstalled");
    		if (null != attribute) {
        		valASRInstalled = (new Boolean((String)attribute.get())).booleanValue();
    		} else {
        		valASRInstalled = false;
    		}


		// HotellingInstalled Value 
    		attribute = attributesVal.get("ciscoCCNatHotellingInstalled");
    		if (null != attribute) {
        		valHotellingInstalled = (new Boolean((String)attribute.get())).booleanValue();
    		} else {
        		valHotellingInstalled = false;
    		}

		// URL List
    		urlList = new Vector();
    		attribute = attributesVal.get("labeledURI");
    		if (null != attribute) {
				NamingEnumeration vals = attribute.getAll();
				while (vals.hasMoreElements()) {
					urlList.addElement(vals.nextElement());
				}
    		}

		// MultiDevHotellingAllowed 
    		attribute = attributesVal.get("ciscoCCNatMultiDevHotellingAllowed");
    		if (null != attribute) {
        		valMultiDevHotellingAllowed = (new Boolean((String)attribute.get())).booleanValue();
    		} else {
        		valMultiDevHotellingAllowed = false;
    		}
		// MultiDevHotellingAutoLogout 
    		attribute = attributesVal.get("ciscoCCNatMultiDevHotellingAutologout");
    		if (null != attribute) {
        		valMultiDevHotellingAutologout = (new Boolean((String)attribute.get())).booleanValue();
    		} else {
        		valMultiDevHotellingAutologout = false;
    		}
		// MaxHotelDuration Value
    		attribute = attributesVal.get("ciscoCCNatMaxHotelDuration");
    		if (null != attribute) {
        		valMaxHotelDuration = (new Integer((String)attribute.get())).intValue();
    		} else {
        		valMaxHotelDuration = 0;
    		}

		// PINLength
    		attribute = attributesVal.get("ciscoCCNatPINLength");
    		if (null != attribute) {
        		valPINLength = (new Integer((String)attribute.get())).intValue();
    		} else {
        		valPINLength = 0;
    		}

	// userSearchAttr
    		attribute = attributesVal.get("ciscoCCNatUserSearchAttr");
    		// Absent attribute and null value both leave the search attribute null.
    		if (null != attribute) {
				String dummy = (String)attribute.get();
				if (null != dummy) {
  					userSearchAttr = new String(dummy);
				}
				else {
					userSearchAttr = null;
				}
	    		} else {
       			userSearchAttr = null;
    		}
 
		// password length

                attribute = attributesVal.get("ciscoCCNatPasswordLength");
                // Falls back to 4 when the attribute or its value is missing; a non-numeric value
                // throws instead.
                if (null != attribute) {
                        String value = (String)attribute.get();
                        if (null != value) {
                            valPasswordLength = (new Integer(value)).intValue();
                        } else {
		            valPasswordLength = 4; // defaulting to 4
			}
                } else {
                        valPasswordLength =  4;
                }
		
		// chunking
                attribute = attributesVal.get("ciscoCCNatChunkSize");
                if (null != attribute) {
                        String value = (String)attribute.get();
                        if (null != value) {
                            chunkSize = (new Integer(value)).intValue();
                        } else {
		            chunkSize = 250; // defaulting to 250 
			}
                } else {
                        chunkSize =  250;
                }
               // Example: a stored 0 or -10 becomes 250.
               if (chunkSize <= 0) {
                   chunkSize = 250;
               }

      // Restricted Characters for userSearchAttr
    		attribute = attributesVal.get("ciscoCCNatUserSearchAttrRestrictedChars");
    		// An absent attribute keeps the previous value, empty by default; a null value becomes
    		// the empty string.
    		if (null != attribute) {
				userSearchAttrRestrictedChars = (String)attribute.get();
				if (userSearchAttrRestrictedChars == null) {
					userSearchAttrRestrictedChars = "";
				}
    		} 

 // End of LOOP
    	}
   // To look for other then base values we can add other lists here
   		answers.close();
      
			// Must run while ctx is still open, before the close below.
			reFormatDNforBases();
      ctx.close();
      // Set last, so a failure anywhere above lets the next constructor read everything again.
      configRead = true;
    } 
			catch(Exception e) {
					DirUser_2.trace.exceptionTrace(e);
          throw new OperationError(-1002, e.getMessage());
      }
    }
    catch(Exception e1) {
    		DirUser_2.trace.exceptionTrace(e1);
        throw new OperationError(-1002, e1.getMessage());
    }
    
  }
  /**
   * Reads the same settings from the "ldap" section through a reflectively loaded
   * GenConfigSettings.getValue(section, key). Unlike the registry path, it reads useSSL and never
   * reads a cluster base. Any failure is traced and becomes OperationError 1003.
   */
  private void readFromIni() throws Exception  {
      
		String delayVal = null;
      try {
	  		LoadDirClass load = new LoadDirClass();
	  		// Loading the GenConfigSettings class
	  		Class genConfig = load.loadClass("DirUser.GenConfigSettings");
	  		Thread.sleep(500);	  
	  		Class param[] = new Class[2];
	  		param[0] = Class.forName("java.lang.String");
	  		param[1] = Class.forName("java.lang.String");
	  		Method method = genConfig.getDeclaredMethod("getValue",param);
	  		Object subObj = genConfig.newInstance();
	  		Object[] params = new Object[2];
	  		params[0] = "ldap";
	  		params[1] = "ldapURL";
	  		ldapURL = (String)method.invoke(subObj,params);
	  		// A null ldapURL leaves the shared list as it was.
	  		if(ldapURL != null) {
	      		ldapURLS = populateURLs(ldapURL); // populate the Vector here.
	      		Thread.sleep(500);
	 		}
	  		params[0] = "ldap";
	  		params[1] = "dn";
	  		dn = (String)method.invoke(subObj,params);
	  		params[0] = "ldap";
	  		params[1] = "passwd";
	  		passwd = (String)method.invoke(subObj,params);
	  		encryptedpasswd = passwd;
	  		passwd = decryptPassword(passwd);
	  		params[0] = "ldap";
	  		params[1] = "ciscoBase";
	  		ciscoBase = (String)method.invoke(subObj,params);
	  		// Recomputed as soon as ciscoBase is known.
	  		ccnBase = "ou=CCN, " + ciscoBase;
	  		groupsBase="ou=Groups, "+ciscoBase;
	  		params[0] = "ldap";
	  		params[1] = "dirType";
	  		dirType = (String)method.invoke(subObj,params);

	  		params[0] = "ldap";
	  		params[1] = "RETRYDELAY";
	  		delayVal = (String)method.invoke(subObj,params);

	  		if (delayVal != null) {
	     		try {
		    	   retryDelay = Long.parseLong(delayVal);
		 		}
	     		catch (NumberFormatException ne) {
	        		DirUser_2.trace.errorTrace("RETRYDELAY not proper. Number Formaty Exception thrown.. Using the default value of 5 seconds");
	 			}
	  		} else {
	      		DirUser_2.trace.infoTrace(" RETRYDELAY not set. using the default value of 5 seconds");
	  		}

	  		params[0] = "ldap";
	  		params[1] = "dirAccess";
	  		dirAccess = (String)method.invoke(subObj,params);
	  		dirAccessFlag = (new Boolean(dirAccess)).booleanValue();

	  		if(false == dirType.equalsIgnoreCase("ADS")) {
				midnameFlag = false;
	  		} else {
				midnameFlag = true;
	  		}

	  		params[0] = "ldap";
	  		params[1] = "useSSL";
	  		String tempSSLStr = (String)method.invoke(subObj,params);
	  		// Only "true", ignoring case, turns SSL on; nothing here turns it off again.
	  		if("true".equalsIgnoreCase(tempSSLStr)) {
	      		bUseSSL = true;
	  		}

	  		// With SSL, the ldapsURL list replaces the plain list entirely, and both the
	  		// constructor and makeConnection add the ssl protocol to env.
	  		if (bUseSSL) {
				// adding the SSL provider
				Security.addProvider(new Provider());
				// Extracting the SSL based LDAP URL
				params[0] = "ldap";
				params[1] = "ldapsURL";
				ldapSURL = (String)method.invoke(subObj,params);
				System.out.println("SSL URL is : " + ldapSURL);
	 			 // if the name of the key has been changed then the key may not be found and
				 // a null value may be returned
				if (ldapSURL == null) {
	    			DirUser_2.trace.infoTrace(" The LDAPSURL not set properly. The key \"LDAPSURL\" may not be present.");
					throw new Exception("The LDAPSURL not set properly. The key \"LDAPSURL\" may not be present in teh ini file.");
				}
				ldapURLS = populateURLs(ldapSURL);
				Thread.sleep(500);
				System.out.println("Using SSL: URL is : " + ldapURLS);
			}
	    }
	    catch(Exception e) {
		   	DirUser_2.trace.exceptionTrace(e);
	     	throw new OperationError(1003, "Error: Reading the configuration file\n");
		}
		// Printed only after a successful read, since any failure has already thrown.
		System.out.println("Error loading the Registry class .. reading from INI \n");

    }

  public boolean userModEnabled()  {
    // Reflects the directory access value parsed by whichever reader ran.
    return dirAccessFlag;
  }

  public boolean userMidNameEnabled()  {
    return midnameFlag;
  }

  /**
   * Reads the input as hex text, two digits per byte, then XORs each byte with the key byte at its
   * position modulo the key length. Example: "4A1F" gives bytes 0x4A and 0x1F, combined with key
   * bytes 0 and 1. Any parse failure becomes OperationError -1003.
   */
  String decryptPassword(String encrypted) throws Exception {
  	byte[] enc = encrypted.getBytes();
  	int[] B = new int[enc.length]; 
  	byte[] kB = encryptionKey.getBytes();
  	char[] tempPass = new char[80];

  	encrypted.getChars(0, enc.length, tempPass, 0);
  	try {
	  	int i=0; 
	  	// every two hex digits form one encrypted byte
	  	for (int j=0; j<enc.length-1; j++) {
	  		// The j++ here plus the loop's own j++ advance two characters per pass; with length 5,
	  		// pairs at 0 and 2 are read and the fifth digit is dropped.
	  		String temp = new String(tempPass, j++, 2);
	  		B[i++] = Integer.parseInt(temp, 16);
	  	}
	  	
	  	// i now counts the decoded bytes, so result holds exactly one char per hex pair.
	  	char[] result = new char[i];
	  	i=0;
	  	int kLen = kB.length;
	  	for (int j=0; j<result.length; j++) {
	  		int key = j%kLen;
	  			result[i++] = (char)(B[j]^kB[key]);
	  	}
	  	
	  	return(new String(result));
	
   } catch(Throwable t) {
   	 t.printStackTrace();
   	        throw(new OperationError(-1003, t.getMessage()));
   }
  }
    
    /**
     * Walks ldapURLS from ldapURLIndex, skipping the in-use URL when there are several, and
     * recurses on each failure until one binds or the list runs out. Synchronized, so calls on one
     * instance run one at a time. Trace with three URLs and current index 0: skip to 1; if 1 fails
     * try 2; if 2 fails both indices reset and it returns without throwing.
     */
    synchronized void makeConnection() throws Exception  {
	
			DirUser_2.trace.infoTrace("Inside MakeConenction of DirConfigInfo");
      if ((currURLIndex == ldapURLIndex) && (NumOfURLs > 1)) {
	  			DirUser_2.trace.infoTrace("Skipping the Index "+ldapURLIndex);
	  			// We have a similar configuration.. so we can skip going 
	  			// to this and trying it another time.. 
	  			ldapURLIndex++;
	  			// Stepping past the end means the in-use URL was the last; it returns without
	  			// trying any URL, reset so the next call starts at index 0.
	  			if (ldapURLIndex >= NumOfURLs) {
      			ldapURLIndex = 0;
      			currURLIndex = -1;
      			return;
	  			}
				} else if ((currURLIndex == ldapURLIndex) && (NumOfURLs == 1)) {
	  			// With a single URL there is nothing else to try, so it waits retryDelay and
	  			// retries the same one.
	  			Sleep();
			}

      ldapURL = (String) ldapURLS.elementAt(ldapURLIndex);
    
      System.out.println("Inside MakeConenction: url: " + ldapURL +
										" index : " + ldapURLIndex);
    
      Thread.sleep(500);

      env = new Hashtable(5,0.75f);
      env.put(Context.INITIAL_CONTEXT_FACTORY, INITIAL_CONTEXT);
      env.put(Context.PROVIDER_URL, ldapURL);
      env.put(Context.SECURITY_AUTHENTICATION, "simple");
      env.put(Context.SECURITY_PRINCIPAL, dn);
      env.put(Context.SECURITY_CREDENTIALS, passwd);
      env.put(Context.REFERRAL, "follow");
      // Additional setting if SSL enabled.
      if (bUseSSL) {
	 	 env.put(Context.SECURITY_PROTOCOL, "ssl");
      } 
    
			try {
	  		ctx = new InitialDirContext(env);
	  		// Records the bound URL as current and rewinds to 0, so the next call walks from the
	  		// first URL and skips this index when it reaches it.
	  		currURLIndex = ldapURLIndex;
	  		ldapURLIndex = 0;
			}
			catch (CommunicationException e) {
	  		DirUser_2.trace.infoTrace("Inside MakeConenction: Exception thrown");
	  		DirUser_2.trace.errorTrace("DN= "+dn+" URL= "+ldapURL);
	  		DirUser_2.trace.exceptionTrace(e);
	  		DirUser_2.trace.infoTraceError("DirUser");
	  		// After the last URL fails, both indices reset and ctx stays as it was; the
	  		// constructor's loops notice only through their own retry counts.
	  		ldapURLIndex++;
      			if (ldapURLIndex >= NumOfURLs) {
					currURLIndex = -1;
					ldapURLIndex = 0;
					DirUser_2.trace.infoTrace("One interation over. ldapURLIndex :"+ldapURLIndex+ " currURLIndex: "+currURLIndex);
      			} else {
					makeConnection();
      			}
			}
  			DirUser_2.trace.infoTrace("Returning. ldapURLIndex :"+ldapURLIndex +" currURLIndex: "+currURLIndex);
    }

    private Vector populateURLs(String strTokens) {
    String newStr = null;
    Vector vt = new Vector();
    String delim = ";";
    // starts positive so the loop runs at least once
    int index = 1;
    DirUser_2.trace.infoTrace("Inside populateURLS");
    while(index > 0) {
        DirUser_2.trace.infoTrace("URL: " + strTokens);
        index = strTokens.indexOf(delim);
        DirUser_2.trace.infoTrace("Index: " + index);
        if(index > 0) {
          newStr = strTokens.substring(0, index);
          DirUser_2.trace.infoTrace("Token: " + newStr);
          vt.addElement(newStr.trim());
          strTokens = strTokens.substring(index + 1);
        } else  {
            DirUser_2.trace.infoTrace("Final Token : " + strTokens);
            vt.addElement(strTokens.trim());
        }
    }
    DirUser_2.trace.infoTrace("Returning : " + vt);
    return vt;
  }

  /**
   * Waits retryDelay milliseconds; an interrupt is logged and swallowed, ending the wait early.
   */
  private void Sleep()  {
    	try {
	    	Thread.sleep(retryDelay);
		}
	catch(InterruptedException ie) {
		DirUser_2.trace.infoTrace(" After Sleep: Interrupted Exception thrown");
    }
    }

  protected void setUserBase(String passedBase) {
     // Per-instance override; passing null makes getUserBase return the shared userBase again.
     customUserBase = passedBase;
  }

  protected String getUserBase() {
    if (customUserBase == null) {
       return userBase;
    } else {
       return customUserBase;
    }
  }

/**
 * Replaces each of these six static bases in place with CommonUtil.reFormatDN's result for it,
 * using ctx; the device, extension and model bases are left as built.
 */
private void reFormatDNforBases() throws Exception {
  ciscoBase = CommonUtil.reFormatDN( ciscoBase, ctx );
  ccnBase = CommonUtil.reFormatDN( ccnBase, ctx );
  groupsBase = CommonUtil.reFormatDN( groupsBase, ctx );
  userBase = CommonUtil.reFormatDN( userBase, ctx );
  profileBase = CommonUtil.reFormatDN( profileBase, ctx );
  clusterBase = CommonUtil.reFormatDN( clusterBase, ctx);
}
}
