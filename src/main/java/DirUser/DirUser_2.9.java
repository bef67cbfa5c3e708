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
package DirUser;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;
import javax.naming.CommunicationException;
import javax.naming.Context;
import javax.naming.NamingEnumeration;
import javax.naming.NoPermissionException;
import javax.naming.directory.Attribute;
import javax.naming.directory.Attributes;
import javax.naming.directory.BasicAttribute;
import javax.naming.directory.DirContext;
import javax.naming.directory.InitialDirContext;
import javax.naming.directory.ModificationItem;
import javax.naming.directory.SearchControls;
import javax.naming.directory.SearchResult;

/**
 * Every method except authenticate and the two factory methods works through the ctx field, and
 * the retry loops reopen that connection only after a CommunicationException.
 */
public class DirUser_2
    implements ARTInterface, ManagerAssistantDirectoryInterface {

    /**
     * Static, so all instances share it; every method writes its enter, exit and error traces
     * through it.
     */
    public static TraceModuleImpl trace;
    /**
     * The counter in each retry loop runs from 0 to MAX_TRIES, which allows MAX_TRIES + 1
     * attempts, so 4 attempts with the value 3.
     */
    private static int MAX_TRIES = 3;
    /**
     * Supplies the user base, which the group methods search before the groups base.
     */
    private DirConfigInfo config;
    /**
     * The single connection used for searches and modifications; closeConnection closes and clears
     * it, and the retry loops rebuild it through makeConnection.
     */
    private DirContext ctx = null;
    /**
     * Goes into every group search filter by string concatenation, so it must be set before the
     * group methods run or the filter will contain the text null.
     */
    private String objectClassForGroup;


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
                tempDevLst = deviceList;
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
                    // Operation code 1 is DirContext.ADD_ATTRIBUTE, so these values are added to
                    // whatever the attribute already holds rather than replacing it.
                    mods[itemCount] = new ModificationItem(1, phones);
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
                    mods[itemCount] = new ModificationItem(1, ownedDevices);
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
        env.put(Context.INITIAL_CONTEXT_FACTORY, "com.sun.jndi.ldap.LdapCtxFactory");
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
            // Completes (&(objectclass=<group class>)(cn=<escaped group>)). filter1 is reused
            // later to hold the found entry's name.
            filter1 = filter1 + "(cn=" + escapeFilter(group) + "))";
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
            // The groups base is searched only when the user base has no match, so a group found
            // in the user base takes precedence over one with the same cn in the groups base.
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
                    member = new BasicAttribute("member", getDNForUserId(uid));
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


}
