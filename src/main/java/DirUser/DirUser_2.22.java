/*
 * Writes a user's profile to an LDAP directory through JNDI. One method turns a map of named
 * values into directory attributes, then either changes the application-profile entry that the
 * user profile points to, or creates a new application-profile entry and a user-profile entry that
 * refers to it. Values are read first and their presence is recorded in flags, so a key that is
 * present with an empty value clears the stored attribute, while an absent key leaves it alone.
 * Every directory call runs in the same retry loop, which calls Sleep and makeConnection between
 * attempts and gives up after MAX_TRIES. The activeDirectory field changes how a PIN is stored.
 */
package DirUser;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;
import javax.naming.CommunicationException;
import javax.naming.NameAlreadyBoundException;
import javax.naming.NameNotFoundException;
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
 * Implements ARTInterface and ManagerAssistantDirectoryInterface. The shown method is private and
 * reports its outcome through an int result code and OperationError exceptions. Unchecked and
 * raw-type warnings are suppressed because Hashtable, Vector and NamingEnumeration are used
 * without type arguments, and their elements are cast to String where they are read.
 */
@SuppressWarnings({ "unchecked", "rawtypes" })
public class DirUser_2 implements ARTInterface,ManagerAssistantDirectoryInterface
{
    /** trace information. */
   public static TraceModuleImpl trace;
    // Retry limit for every directory call. Each loop runs while count <= MAX_TRIES, so an
    // operation is tried up to four times, with three reconnects and two sleeps in between. Once
    // count reaches 4 the caller throws OperationError -1101. The field is not final, so changing
    // it at run time changes every loop.
    private static int MAX_TRIES = 3;

    // When true, an encrypted PIN is refused with OperationError -1101. A plain PIN is then stored
    // only if it parses as an Integer, and it goes to the PIN attribute instead of userPassword.
    private boolean activeDirectory = false;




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
            // null when this key is given; only the rest are kept. The split uses the untrimmed
            // names. valOwnedDevices is then pointed at the kept list, so the later counting step
            // sees only this user's devices.
            Vector valOwnedDevices = (Vector)profileValues.get("OwnedDevices");
            if(null != valOwnedDevices)
            {
            	trace.infoTrace("Owned Device List is non null\n");
            	Enumeration deviceProfileEnum = valOwnedDevices.elements();
            	String oDname = "";
            	while(deviceProfileEnum.hasMoreElements()){
            		oDname=(String)deviceProfileEnum.nextElement();
                  if(isOwnedByOtherUser(oDname, uid)){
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
            // path its item depends only on whether this value and the stored value exist. So if
            // this key is missing or empty while a value is stored, a remove is produced.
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
                answer2 = appProfileAttr.getAll();
                while(answer2.hasMoreElements()){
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
                    if(null == attr && (null == valControlDevices || valControlDevices.isEmpty()) || controlDevicesFlag == 0)
                    {
                        miCount--;
                        controlDevicesAttribute = null;
                    }
                    if(null == attr2 && (null == valOwnedDevices || valOwnedDevices.isEmpty()) || ownedDevicesFlag == 0)
                    {
                        miCount--;
                        ownedDevicesAttribute = null;
                    }
                    if(null == extensionsAttr && (null == extensions || extensions.isEmpty()) || extensionsFlag == 0)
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
                    // All-devices has no flag. It is counted unless there is neither a stored
                    // value nor a new value.
                    if(null == allDevicesAttr && null == allDevicesAttribute)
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
                if(null == allDevicesAttribute && null != allDevicesAttr)
                {
                    Attribute newAttrRemoveAllDevices = new BasicAttribute("ciscoCCNatAllDevices");
                    mods[modIndex] = new ModificationItem(3, newAttrRemoveAllDevices);
                } else if(null != allDevicesAttribute && null == allDevicesAttr)
                {
                	mods[modIndex] = new ModificationItem( 1, allDevicesAttribute );
                } else if(null != allDevicesAttribute && null != allDevicesAttr )
                {
                	mods[modIndex] = new ModificationItem( 2, allDevicesAttribute );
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
	                    mods[++modIndex] = new ModificationItem(2,controlDevicesAttribute);
	                } else if(null == attr && null != controlDevicesAttribute)
	                {
	                    trace.infoTrace("Control Devices (Add) ");
	                    mods[++modIndex] = new ModificationItem(1, controlDevicesAttribute);
	                } else if(null != attr && null == controlDevicesAttribute)
	                {
	                    trace.infoTrace("Control Devices (Remove) ");
	                    Attribute newAttr = new BasicAttribute("ciscoCCNatControlDevices");
	                    mods[++modIndex] = new ModificationItem(3, newAttr);
	                }
                }
                if(ownedDevicesFlag!=0){
	                if(null != attr2 && null != ownedDevicesAttribute)
	                {
	                    trace.infoTrace("Owned Devices (Replace) ");
	                    mods[++modIndex] = new ModificationItem(2,ownedDevicesAttribute);
	                } else if(null == attr2 && null != ownedDevicesAttribute)
	                {
	                    trace.infoTrace("Owned Devices (Add) ");
	                    mods[++modIndex] = new ModificationItem(1, ownedDevicesAttribute);
	                } else if(null != attr2 && null == ownedDevicesAttribute)
	                {
	                    trace.infoTrace("Owned Devices (Remove) ");
	                    Attribute newAttr = new BasicAttribute("ciscoCCNatOwnedDevices");
	                    mods[++modIndex] = new ModificationItem(3, newAttr);
	                }
                }
                
                if(extensionsFlag!=0){
	                if(null != extensionsAttr && null != extensionsAttribute)
	                {
	                    trace.infoTrace("Extension (Replace) ");
	                    mods[++modIndex] = new ModificationItem(2, extensionsAttribute);
	                } else if(null == extensionsAttr && null != extensionsAttribute)
	                {
	                	trace.infoTrace("Extension (Add) ");
	                    mods[++modIndex] = new ModificationItem(1, extensionsAttribute);
	                } else if(null != extensionsAttr && null == extensionsAttribute)
	                {
	                    trace.infoTrace("Extension (Remove) ");
	                    Attribute newAttr = new BasicAttribute("ciscoCCNatExtensions");
	                    mods[++modIndex] = new ModificationItem(3, newAttr);
	                }
               }
               if(aaPromptFlag!=0){
	                if(null != aaPromptNameAttr && null != aaPromptAttribute)
	                {
	                    trace.infoTrace("AA prompt (Replace) ");
	                    mods[++modIndex] = new ModificationItem(2, aaPromptAttribute);
	                } else if(null == aaPromptNameAttr && null != aaPromptAttribute)
	                {
	                    trace.infoTrace("AA prompt (Add) ");
	                    mods[++modIndex] = new ModificationItem(1, aaPromptAttribute);
	                } else if(null != aaPromptNameAttr && null == aaPromptAttribute)
	                {
	                    trace.infoTrace("AA prompt (Remove) ");
	                    Attribute newAttr = new BasicAttribute("ciscoCCNatAAPromptName");
	                    mods[++modIndex] = new ModificationItem(3, newAttr);
	                }
               }
               if(aaKeyPadMappingFlag!=0){
	                if(null != aaKeyPadMappingAttr && null != aaKeypadAttribute)
	                {
	                    trace.infoTrace("AA Keypad Mapping (Replace) ");
	                    mods[++modIndex] = new ModificationItem(2,aaKeypadAttribute);
	                } else if(null == aaKeyPadMappingAttr && null != aaKeypadAttribute)
	                {
	                    trace.infoTrace("AA Keypad Mapping (Add) ");
	                    mods[++modIndex] = new ModificationItem(1,aaKeypadAttribute);
	                } else if(null != aaKeyPadMappingAttr && null == aaKeypadAttribute)
	                {
	                    trace.infoTrace("AA Keypad Mapping (Remove) ");
	                    Attribute newAttr = new BasicAttribute("ciscoCCNatAAKeyPadMapping");
	                    mods[++modIndex] = new ModificationItem(3, newAttr);
	                }
               }
               if(associatedPCFlag!=0){
	                if(null != associatedPCAttr && null != associatedPCAttribute)
	                {
	                    trace.infoTrace("Asscoiated PC (Replace) ");
	                    mods[++modIndex] = new ModificationItem(2,associatedPCAttribute);
	                } else if(null == associatedPCAttr && null != associatedPCAttribute)
	                {
	                    trace.infoTrace("Asscoiated PC (Add) ");
	                    mods[++modIndex] = new ModificationItem(1,associatedPCAttribute);
	                } else if(null != associatedPCAttr && null == associatedPCAttribute)
	                {
	                    trace.infoTrace("Asscoiated PC (Remove) ");
	                    Attribute newAttr = new BasicAttribute("ciscoCCNatAssociatedPC");
	                    mods[++modIndex] = new ModificationItem(3, newAttr);
	                }
               }
               if(iaqFlag!=0){
	                if(null != iaqExtensionAttr && null != iaqExtensionAttribute)
	                {
	                    trace.infoTrace("IAQ Flag (Replace) ");
	                    mods[++modIndex] = new ModificationItem(2,iaqExtensionAttribute);
	                } else if(null == iaqExtensionAttr && null != iaqExtensionAttribute)
	                {
	                    trace.infoTrace("IAQ Flag (Add) ");
	                    mods[++modIndex] = new ModificationItem(1,iaqExtensionAttribute);
	                } else if(null != iaqExtensionAttr && null == iaqExtensionAttribute)
	                {
	                    trace.infoTrace("IAQ Flag (Remove) ");
	                    Attribute newAttr = new BasicAttribute("ciscoCCNatIAQExtension");
	                    mods[++modIndex] = new ModificationItem(3, newAttr);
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
                        
                        mods[++modIndex] = new ModificationItem(2,
                                ctiEnableFlagAttribute);
                    } else if(null == ctiEnableFlagAttr && null != ctiEnableFlagAttribute)
                    {
                        trace.infoTrace("CTI Enable Flag (Add) ");
                        mods[++modIndex] = new ModificationItem(1,
                                ctiEnableFlagAttribute);
                    } else if(null != ctiEnableFlagAttr && null == ctiEnableFlagAttribute)
                    {
                        trace.infoTrace("CTI Enable Flag (Remove) ");
                        Attribute newAttr = new BasicAttribute("ciscoCCNatCTIUseEnabled"
                                );
                        mods[++modIndex] = new ModificationItem(3, newAttr);
                    }
                }

                if(authProxyFlag!=0){
	                if(null != authProxyAttr && null != authProxyAttribute)
	                {
	                    trace.infoTrace("Authentication Proxy Rights (Replace) ");
	                    mods[++modIndex] = new ModificationItem(2, authProxyAttribute);
	                } else if(null == authProxyAttr && null != authProxyAttribute)
	                {
	                    trace.infoTrace("Authentication Proxy Rights (ADD) ");
	                    mods[++modIndex] = new ModificationItem(1, authProxyAttribute);
	                } else if(null != authProxyAttr && null == authProxyAttribute)
	                {
	                    trace.infoTrace("Authentication Proxy Rights (REMOVE) ");
	                    Attribute newAttr = new BasicAttribute("ciscoCCNatAuthenticationProxyRights"
	                    );
	                    mods[++modIndex] = new ModificationItem(3, newAttr);
	                }
                }

                if(defaultDeviceProfileFlag!=0){
	                if(null != defaultDeviceProfileAttr && null != defaultDeviceProfileAttribute)
	                {
	                    trace.infoTrace("DeviceProfile (Replace) ");
	                    mods[++modIndex] = new ModificationItem(2, defaultDeviceProfileAttribute);
	                } else if(null == defaultDeviceProfileAttr && null != defaultDeviceProfileAttribute)
	                {
	                    trace.infoTrace("DeviceProfile (ADD) ");
	                    mods[++modIndex] = new ModificationItem(1, defaultDeviceProfileAttribute);
	                } else if(null != defaultDeviceProfileAttr && null == defaultDeviceProfileAttribute)
	                {
	                    trace.infoTrace("DeviceProfile (REMOVE) ");
	                    Attribute newAttr = new BasicAttribute("ciscoCCNatDefaultDeviceProfile");
	                    mods[++modIndex] = new ModificationItem(3, newAttr);
	                }
                }

                // The PIN is always written as a replace, whether or not a value is stored. A
                // flagged PIN with a null attribute, such as a non-numeric PIN under Active
                // Directory, writes nothing.
                if(pinFlag!=0  && pinAttribute != null)
                {
                    trace.infoTrace("PIN  (Replace) ");
                    mods[++modIndex] = new ModificationItem(2, pinAttribute);
                }

                
                if(deviceProfileFlag!=0){
	                if(null != deviceProfileAttr && null != deviceProfileAttribute)
	                {
	                    trace.infoTrace("lisOfDeviceProfiles  (Replace) ");
	                    mods[++modIndex] = new ModificationItem(2, deviceProfileAttribute);
	                } else if(null == deviceProfileAttr && null != deviceProfileAttribute)
	                {
	                    trace.infoTrace("lisOfDeviceProfiles  (ADD) ");
	                    mods[++modIndex] = new ModificationItem(1, deviceProfileAttribute);
	                } else if(null != deviceProfileAttr && null == deviceProfileAttribute)
	                {
	                    trace.infoTrace("lisOfDeviceProfiles  (REMOVE) ");
	                    Attribute newAttr = new BasicAttribute("ciscoCCNatDeviceProfile");
	                    mods[++modIndex] = new ModificationItem(3, newAttr);
	                }
                }
                
                if(callParkFlag!=0 ){
	                if(null != CallParkAttr && null != callParkAttribute)
	                {
	                    trace.infoTrace("Call Park (Replace) ");
	                    mods[++modIndex] = new ModificationItem(2, callParkAttribute);
	                } else if(null == CallParkAttr && null != callParkAttribute)
	                {
	                    trace.infoTrace("Call Park(Add) ");
	                    mods[++modIndex] = new ModificationItem(1, callParkAttribute);
	                } else if(null != CallParkAttr && null == callParkAttribute)
	                {
	                    trace.infoTrace("Call Park (Remove) ");
	                    Attribute newAttr = new BasicAttribute("ciscoCCNatCallParkRetrieval");
	                    mods[++modIndex] = new ModificationItem(3, newAttr);
	                }
               }
               if(callingNumberModFlag!=0){
 	                if(null != CallingNumberModAllowedAttr && null != callingNumberAttribute)
 	                {
 	                    trace.infoTrace("CallingNumberModAllowed (Replace) ");
 	                    mods[++modIndex] = new ModificationItem(2, callingNumberAttribute);
 	                } else if(null == CallingNumberModAllowedAttr && null != callingNumberAttribute)
 	                {
 	                    trace.infoTrace("CallingNumberModAllowed(Add) ");
 	                    mods[++modIndex] = new ModificationItem(1, callingNumberAttribute);
 	                } else if(null != CallingNumberModAllowedAttr && null == callingNumberAttribute)
 	                {
 	                    trace.infoTrace("CallingNumberModAllowed (Remove) ");
 	                    Attribute newAttr = new BasicAttribute("ciscoCCNatCallingNumModAllowed");
 	                    mods[++modIndex] = new ModificationItem(3, newAttr);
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
