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

public class DirUser_2 implements ARTInterface  , ManagerAssistantDirectoryInterface{
    public static TraceModuleImpl trace;

		private static int MAX_TRIES = 3;
		private boolean activeDirectory = false;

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
					
					if (isOwnedByOtherUser(deviceNumStr1,uid) )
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
			   NamingEnumeration attributeEnumeration = attributeRule.getAll();
			   while (attributeEnumeration.hasMoreElements()) {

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

					 if ((null == existingControlDevices && (null == controlDevices1 || (controlDevices1.isEmpty() == true))) 
							|| controlDeviceFlag == 0 ) {
						 modCount--;
						 controlDevices = null;
							}

					 if ((null == existingOwnedDevices && (null == ownedDevices1 || (ownedDevices1.isEmpty() == true))) 
							|| ownedDeviceFlag == 0 ) {
						 modCount--;
						 ownedDevices = null;
							}
             
					 if ((null == existingExtenstions && (null == extensions1 || (extensions1.isEmpty() == true))) 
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
				       ) {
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
					if ( null == allDevices   && null !=  existingAllDevices  )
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

}
