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
package DirUser;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;
import javax.naming.NamingEnumeration;
import javax.naming.directory.Attribute;
import javax.naming.directory.Attributes;
import javax.naming.directory.BasicAttribute;
import javax.naming.directory.BasicAttributes;
import javax.naming.directory.DirContext;
import javax.naming.directory.ModificationItem;
import javax.naming.directory.SearchControls;
import javax.naming.directory.SearchResult;

/**
 * Holds one directory connection plus the configured attribute names and filter fragments, and the
 * instance methods read them as shared state. They must be set before updateUserBulk builds
 * filters or attribute lists.
 */
public class DirUser_2 implements ARTInterface, ManagerAssistantDirectoryInterface {

    /**
     * One static trace sink shared by every instance; each step of the update logs through it, so
     * it must be assigned before any method runs.
     */
    public static TraceModuleImpl trace;
    /**
     * Bounds every retry loop below: the loop runs while retry <= MAX_TRIES, so with 3 a call is
     * tried at most 4 times, with 3 reconnects in between and a pause before the last two.
     */
    private static int MAX_TRIES = 3;
    /**
     * Text placed directly after "(&" in the user search filter, ahead of the cn/uid alternative,
     * so anything set here is ANDed into every lookup.
     */
    private static String SYSTEM_USER = "";
    /**
     * Supplies the user base DN that is used both as the search root and as the suffix when a
     * relative result name is turned into a full DN.
     */
    private DirConfigInfo config;
    /**
     * Single directory context used for the search, the modifies and the create; makeConnection is
     * called before a retry when a call fails with CommunicationException.
     */
    private DirContext ctx = null;
    /**
     * Filter fragment appended inside the outer AND, so it narrows which entries with a matching
     * cn or uid count as the user.
     */
    private String baseFilter;
    /**
     * Name of the department attribute, read from configuration because it differs between
     * directories; it is fetched, compared and written under this exact name.
     */
    private String departmentAttrName;
    /**
     * Second attribute the user id may match in the search; new entries also get it set to the
     * user id unless an attribute of that name was already added.
     */
    private String uidAttrName;
    /**
     * When true, no userPassword is written on update or create, and new entries get
     * userAccountControl instead.
     */
    private boolean activeDirectory = false;

    // Updates the directory entry of a user, or adds the entry when the user is not found,
    // and updates the user's profile.
    public int updateUserBulk(String user, Hashtable userInfoList, Vector deviceProfileList) throws Exception {
        /* ++++++++++++++++++++++++++++++++++++ */
        /* Local Variables                      */
        /* ++++++++++++++++++++++++++++++++++++ */

        trace.infoTraceEnter("updateUserBulk");
        // Returns 0 when the entry was modified or created, and -1 when the new-user path got a
        // non-zero code from updateUserProfileBulk. Any Exception raised inside the try block ends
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
        Hashtable profUpdateHashList = null;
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
                            (NamingEnumeration<SearchResult>) ctx.search(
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
                    // failure aborts through the outer catch and the entry is left unchanged.
                    updateUserProfileBulk(ctx, user, profileName, profUpdateHashList,
                            profile, deviceProfileList, guid);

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
                                // every value of Manager.
                                mgrType = new BasicAttribute("Manager");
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
                    // "544" in place of a password.
                    if (activeDirectory == true) {
                        userAccountControlType = new BasicAttribute("userAccountControl", "544");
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

                    container.put(snType);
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

}
