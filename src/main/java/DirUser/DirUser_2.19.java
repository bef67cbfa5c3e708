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
package DirUser;
import java.util.Enumeration;
import java.util.StringTokenizer;
import java.util.Vector;
import javax.naming.CommunicationException;
import javax.naming.NamingEnumeration;
import javax.naming.directory.Attribute;
import javax.naming.directory.Attributes;
import javax.naming.directory.DirContext;
import javax.naming.directory.SearchControls;
import javax.naming.directory.SearchResult;

/** Abstration of LDAP data tree
 *  Provides API for manipulating users and related data (application profiles and blob data)
 */
public class DirUser_2 implements ARTInterface, ManagerAssistantDirectoryInterface
{
   /**
    * Static tracer that every method calls on entry, exit and error; it must be assigned before
    * any method here is called, because each one dereferences it first.
    */
   public static TraceModuleImpl trace ;

   // Number of retries after a lost LDAP connection
   private static int MAX_TRIES = 3;

   // Shared data
    private DirConfigInfo config ;

   // Local variables
   private DirContext ctx = null ;

   /**
    * LDAP filter that selects user entries; the assistant lookup uses it alone, and the manager
    * lookup ANDs it with an id clause.
    */
   private String baseFilter ;
   /**
    * Attribute that holds the user id; it is both requested in searches and matched in filters, so
    * one setting drives reading and matching ids.
    */
   private String uidAttrName;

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

        replaceString(orgDNStr, "\\,", "==");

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
        replaceString(partialSearchStr, "==", "\\,");

        return partialSearchStr;
    } // dnSearchString

}
