/*
 * Keeps one JNDI connection to an LDAP directory, bound with simple authentication to one of
 * several configured server URLs, and uses it to delete subtrees, drop an application profile from
 * a user's profile entry, and update owner and locale attributes. Every directory call runs in the
 * same retry loop: on a CommunicationException it calls makeConnection, which moves to another
 * URL, and after MAX_TRIES reconnects the call throws OperationError -1101. All operations share
 * ctx and the two URL indexes. makeConnection is synchronized, but the operations that call it are
 * not. uniqueChars, minimumForUnique and replaceString are self-contained string helpers.
 */
package DirUser;
import java.util.Hashtable;
import javax.naming.Context;
import javax.naming.NameClassPair;
import javax.naming.NamingEnumeration;
import javax.naming.directory.Attribute;
import javax.naming.directory.Attributes;
import javax.naming.directory.BasicAttribute;
import javax.naming.directory.DirContext;
import javax.naming.directory.InitialDirContext;
import javax.naming.directory.ModificationItem;
import javax.naming.directory.SearchControls;
import javax.naming.directory.SearchResult;
import javax.naming.ldap.LdapContext;

public class DirUser_2 implements ARTInterface, ManagerAssistantDirectoryInterface
{

    /**
     * Every method logs through this, so it must be assigned before any of them runs; nothing in
     * this class assigns it.
     */
    public static TraceModuleImpl trace;

  /**
   * This is the number of reconnects, not attempts: counters run from 0 and the loops go on while
   * the count is at most MAX_TRIES, so an operation is tried up to four times.
   */
  private static int MAX_TRIES            = 3;

  private DirConfigInfo         config;
  /**
   * This is the live connection that every operation uses; makeConnection replaces it only when a
   * bind succeeds.
   */
  private DirContext            ctx = null;
  /**
   * Rebuilt from scratch on every connection attempt in makeConnection.
   */
  private Hashtable             env;
  /**
   * If it is set, makeConnection closes it and clears it after each attempt.
   */
  private LdapContext                  ctx1 = null;

  /**
   * Attribute name matched against the user id in the user search filter.
   */
  private String                uidAttrName;

  // For multiple URL functionality.
  private int NumOfURLs;
  /**
   * Index of the URL the current ctx is bound to, or -1 after a full pass over all URLs has
   * failed.
   */
  private int currURLIndex;
  /**
   * Index of the next URL to try; a successful bind resets it to 0 so the next failover scan
   * starts from the first URL.
   */
  private int ldapURLIndex;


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
        env.put(Context.INITIAL_CONTEXT_FACTORY, "com.sun.jndi.ldap.LdapCtxFactory");
        env.put(Context.PROVIDER_URL, url);
        env.put(Context.SECURITY_AUTHENTICATION, "simple");
        env.put(Context.SECURITY_PRINCIPAL, DirConfigInfo.dn);
        env.put(Context.SECURITY_CREDENTIALS, DirConfigInfo.passwd);
        env.put(Context.REFERRAL, "follow");
        // This JNDI property lists attributes whose values are returned as byte arrays instead of
        // strings.
        env.put("java.naming.ldap.attributes.binary","userPassword;hash-md5");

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
        if (null != ctx1)
        {
            ctx1.close();
            ctx1=null;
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
    String  obj = "";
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
        namingEnum = (NamingEnumeration) ctx.search(config.getUserBase(),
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
              namingEnum1 = (NamingEnumeration) ctx.search(userProfDN,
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
                    NamingEnumeration nes = att_appProf.getAll();
                    // Values are compared in lower case. Example: name "Sales" with values
                    // "ou=Sales,ou=apps" and "ou=HR,ou=apps" gives appProfDN "ou=sales,ou=apps"
                    // and keeps "ou=hr,ou=apps". Because this is a prefix test, "Sales" would also
                    // match "ou=salesteam,...".
                    while(nes.hasMore()){
                      obj = ((String)nes.nextElement()).toLowerCase();
                      appProfName1 = appProfName.toLowerCase();
                      if(obj.startsWith(new StringBuffer()
                                  .append("ou=")
                                  .append(appProfName1)
                                  .toString())){
                        appProfDN = obj;
                      }
                      else newApp.add(obj);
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

}
