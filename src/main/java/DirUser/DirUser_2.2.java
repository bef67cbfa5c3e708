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

public class DirUser_2 implements ARTInterface, ManagerAssistantDirectoryInterface {

  /**
   * Static and shared by every instance; most methods call it on their first line, so it must be
   * assigned before any of them runs or they fail with a NullPointerException.
   */
  public static TraceModuleImpl trace;

  private DirConfigInfo config;
  /**
   * Directory context used by every lookup here; the retry loops call makeConnection after a
   * CommunicationException and read this field again on the next attempt.
   */
  private DirContext ctx = null;
  /**
   * getAllUserInfo ANDs this with SYSTEM_USER inside one filter, so it must hold complete
   * parenthesised filter components.
   */
  private String baseFilter;
  /**
   * Attribute names read only by getAllUserInfo; an entry lacking the user-id attribute is dropped
   * there entirely.
   */
  private String departmentAttrName = null;
  private String uidAttrName = null;
  /**
   * When true, getAllManagerDN, getAllOwnedDevices and getAllUserInfo search through a helper
   * instead of ctx.search; the other methods always use ctx.search or getAttributes.
   */
  private boolean pageControlSupported = false;

  private static String SYSTEM_USER = "";

  /**
   * Retry budget for every loop: the loop runs while errcount <= MAX_TRIES, so with 3 it makes up
   * to four attempts. It reconnects after the first three failures, sleeping before the second and
   * third reconnects, and a fourth failure makes errcount 4 and raises -1101.
   */
  private static int MAX_TRIES = 3;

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

}
