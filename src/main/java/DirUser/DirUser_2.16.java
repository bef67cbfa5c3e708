/*
 * Reads user profiles, device lists and IPMA manager/assistant data from an LDAP directory through
 * one shared DirContext. Each lookup builds an LDAP filter or DN, runs the search or attribute
 * read, and on CommunicationException calls makeConnection and retries, raising OperationError
 * -1101 once MAX_TRIES reconnects are spent. User-id lookups resolve to profile DNs under the
 * configured user base. Device searches return the DeviceInfo objects already held in
 * deviceTableByName. The IPMA walk fills caller-supplied tables of managers and assistants, and
 * getMapping turns text into keypad digits.
 */
package DirUser;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Enumeration;
import java.util.GregorianCalendar;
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
 * Implementation of the data layer for the webagent on top of an LDAP
 * directory. Keeps a cache of the devices by name.
 *
 * <BR>
 * used for : <BR>
 * o read/write user data <BR>
 * o read application profiles <BR>
 * o read IPMA managers and assistants <BR>
 *
 */

public class DirUser_2 implements ARTInterface, ManagerAssistantDirectoryInterface {
  /**
   * Static, so it is shared by every instance; methods mark their start and end on it with
   * infoTraceEnter and infoTraceExit, or infoTraceError on failure.
   */
  public static TraceModuleImpl trace;

  /**
   * Counts reconnects allowed after the first failed call, so each retry loop makes at most
   * MAX_TRIES + 1 directory calls: four with the value 3.
   */
  private static int MAX_TRIES = 3;          //Maximum # of tries.
  /**
   * Supplies the user base for user searches; device and IPMA searches use static DirConfigInfo
   * values instead.
   */
  private DirConfigInfo config;

  /**
  * Stores the interface to the directory.
  */
  private DirContext ctx = null;

  /**
   * Keyed by device cn; each value is a Vector whose first element is the DeviceInfo that
   * getDeviceInfoHelper returns for a matching search hit.
   */
  private Hashtable deviceTableByName = null;

  /**
   * Filter fragment ANDed into the uid/GUID search in getGUIDandUID.
   */
  private String baseFilter;
  /**
   * LDAP attribute holding the user id; used in equality filters and requested as a returned
   * attribute.
   */
  private String uidAttrName;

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
      String filter1 = "";
      String filter2 = "";
      String filter3 = "";
      NamingEnumeration results = null;
      String tmp = null;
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
	Object oNext = (Object) results.next();
        SearchResult searchResult = (SearchResult) oNext;
	Attributes attrs1 = searchResult.getAttributes();

        // Only cn is read from the directory; all other device details come from the cache entry
        // under that name.
        String deviceName = (String)attrs1.get("cn").get();
        Vector cachedDeviceInfoVector = (Vector) deviceTableByName.get(deviceName);
        DeviceInfo cacheinfo = (DeviceInfo) cachedDeviceInfoVector.firstElement();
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
                    if (null != guid || guid.length() != 0) {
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
                   if (null != managerId || managerId.length() != 0) {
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
}
