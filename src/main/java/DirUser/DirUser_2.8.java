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
package DirUser;

import java.util.Calendar;
import java.util.Enumeration;
import java.util.StringTokenizer;
import java.util.Vector;
import javax.naming.CommunicationException;
import javax.naming.NamingEnumeration;
import javax.naming.PartialResultException;
import javax.naming.directory.Attribute;
import javax.naming.directory.Attributes;
import javax.naming.directory.BasicAttribute;
import javax.naming.directory.BasicAttributes;
import javax.naming.directory.DirContext;
import javax.naming.directory.ModificationItem;
import javax.naming.directory.SearchControls;
import javax.naming.directory.SearchResult;

/**
 * Implements ARTInterface and ManagerAssistantDirectoryInterface over one directory connection
 * held in ctx, which all methods share and reuse across calls.
 */
public class DirUser_2 implements ARTInterface, ManagerAssistantDirectoryInterface {

    /**
     * Static, so every instance writes to the same trace module; it must be assigned before any
     * method runs, since each method traces on entry.
     */
    public static TraceModuleImpl trace;
    /**
     * Supplies the user base, PIN decryption and, through DirConfigInfo statics, the groups base
     * and directory type.
     */
    private DirConfigInfo config;

    /**
     * Read anew on each attempt inside the retry loops, so a reconnection made by makeConnection
     * is used by the next try.
     */
    private DirContext ctx = null;
    /**
     * Object class used both in group search filters and as the second objectclass value when a
     * group is created.
     */
    private String objectClassForGroup;
    /**
     * Attribute name matched against the user name in the user search filter.
     */
    private String uidAttrName;
    /**
     * Chooses the final PIN check: false delegates to authenticate, true compares the
     * ciscoCCNatPIN attribute directly.
     */
    private boolean activeDirectory = false;

    // Number of retries for LDAP operations that fail with a communication error
    private static int MAX_TRIES = 3;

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
                sc.setSearchScope(2);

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

                // The profile DN is escaped for JNDI and then passed through CommonUtil.reFormatDN
                // inside the retry loop before being searched.
                String ldapEscapeduserProfileName = escapeJNDI(profile);
                filter = "(objectclass=ciscoocUserProfile)";
                String[] attrIDs6 = {"ciscoatAppProfile"};
                sc.setReturningAttributes(attrIDs6);
                // Scope 0 is SearchControls.OBJECT_SCOPE: only the profile entry itself is read,
                // checked against the ciscoocUserProfile class.
                sc.setSearchScope(0);

                k = 0;
                success = false;
                // Same four-attempt retry pattern as the user search, with k and success reset
                // first.
                while (!success && k <= MAX_TRIES) {
                    try {
                        // Runs on each attempt, so a reconnect between tries is taken into account
                        // by the reformatting.
                        ldapEscapeduserProfileName = CommonUtil.reFormatDN(ldapEscapeduserProfileName, ctx);
                        namingenum2 = ctx.search(ldapEscapeduserProfileName, filter, sc);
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
                        AppProfile = att6.get("ciscoatAppProfile").getAll();
                        // use the first application profile that is a CCN profile
                        while (AppProfile.hasMoreElements()) {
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
                    sc.setSearchScope(0);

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
            sc.setSearchScope(2);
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

                sc.setSearchScope(2);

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

                            // Operation code 1 is DirContext.ADD_ATTRIBUTE: userDN is added as a
                            // new member value and existing members are kept.
                            if (j == 0) {
                                basicattribute = new BasicAttribute("member", userDN);
                                mods = new ModificationItem[1];
                                mods[0] = new ModificationItem(1, basicattribute);
                            }
                        } else {
                            basicattribute = new BasicAttribute("member", userDN);
                            mods = new ModificationItem[1];
                            mods[0] = new ModificationItem(1, basicattribute);
                        }
                    } else {
                        // No membership hit, so the member value is added.
                        basicattribute = new BasicAttribute("member", userDN);
                        mods = new ModificationItem[1];
                        mods[0] = new ModificationItem(1, basicattribute);
                    }

                } catch (PartialResultException ex) {
                    // A PartialResultException from the membership search is treated as "not a
                    // member" and leads to the same add.
                    basicattribute = new BasicAttribute("member", userDN);
                    mods = new ModificationItem[1];
                    mods[0] = new ModificationItem(1, basicattribute);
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
                    // here but not rethrown, so the method still returns normally.
                    trace.exceptionTrace(ex);
                    System.out.println("Exception occurred \n");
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
                // As in the main path, a creation failure is only logged and the method returns
                // normally.
                trace.exceptionTrace(exp);
                System.out.println("Exception occurred \n");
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
}
