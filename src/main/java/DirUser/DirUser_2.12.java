package DirUser;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;
import javax.naming.CommunicationException;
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
This class supports the basic user operations using the ldap
Directory.
*/

public class DirUser_2 implements ARTInterface, ManagerAssistantDirectoryInterface
{

	public static TraceModuleImpl trace;
	
	private static int MAX_TRIES = 3;
	private static String SYSTEM_USER = "";
	
	private DirConfigInfo config;
	private DirContext ctx = null;
	private String baseFilter;
	private String departmentAttrName;
	private String uidAttrName;
	private boolean activeDirectory = false;

	/**
	 * The API to support user updates for the directory connection.
	 *
	 * The api looks for the user and sets the attributes specified by the caller.
	 * If the user exists, only the properties present in the changes hashtable are updated
	 * and the user profile is updated with the profile related changes.
	 * If the user does not exist, a user profile and a new user entry are created.
	 * 1. The password is in clear text.
	 * 2. The speed dials vector is handed to the user profile update.
	 */
	public int updateUser(String userName, String password, Hashtable changes,
			Vector speedDials) throws Exception
	{

		trace.infoTraceEnter("updateUserNew");
		String dn;
		StringBuffer filter = new StringBuffer();
		NamingEnumeration results = null;
		SearchControls ctls = null;
		Attributes matchAttrs = null;
		Hashtable desiredChanges = null;
		String readData = "";
		String allDevices = "";
		Vector controlDevices = null;
		Vector ownedDevices = null;
		Vector extensions = null;
		String iaqExtension = "";
		String aaPrompt = "";
		String associatedPC = "";
		String profileDN = "";
		String manager = "";
		String onLineCallAgent = "";
		String ctiEnabled = "";
		String authProxyRights = "";
		Vector deviceProfiles = null;
		String defaultDeviceProf = "";
		String pin = "";
		String userLocale = "";
		String callPark = "";
		String callingNumberModAllowed = "";
		String userProfile = "";
		String changedUserProfile = "";
		Vector controlDevicesVector = null;
		Vector ownedDevicesVector = null;
		Vector extensionsVector = null;
		Vector mods = new Vector();  //user attribute modifications
		Vector mods1 = new Vector();  //profile attribute modifications, applied after the others
		Vector controlDevicesVec = null;
		Vector ownedDevicesVec = null;
		BasicAttribute bAttrUserPW = null;
		BasicAttribute bAttrFirstName = null;
		BasicAttribute bAttrUserFormattedName = null;
		BasicAttribute bAttrMiddleName = null;
		BasicAttribute bAttrLastName = null;
		BasicAttribute bAttrTelephone = null;
		BasicAttribute bAttrDepartment = null;
		BasicAttribute bAttrManager = null;
		String renameUserProfile = "";
		String mail = null;

		int reason = 0;
		int deptChanged = 0;
		int managerChanged = 0;
		int telephoneChanged = 0;
		BasicAttribute accountControlAttr = null;	
		String userProfildDN = "";
		int changes2Process = 0;
		int addProfileData = 0;
		String guid = null;
		boolean isNewUserProfile = false;

		try {
			String escapedUserName = escapeDN(userName);
			
			// Set up the search controls
			ctls = new SearchControls();
			
			String [] retAttrs = new String[9];
			retAttrs[0] = "ciscoatUserProfileString";
			retAttrs[1] = "givenName";
			retAttrs[2] = "middleName";
			retAttrs[3] = "sn";
			retAttrs[4] = "telephoneNumber";
			retAttrs[5] = "Manager";
			retAttrs[6] = departmentAttrName;
			retAttrs[7] = "ciscoatUserProfile";
			retAttrs[8] = "ciscoatGUID";
			
			ctls.setReturningAttributes(retAttrs);

			filter = filter.append("(&")
				.append(SYSTEM_USER).append("(|(cn=")
				.append(escapeFilter(userName)).append(")")
				.append("(").append(uidAttrName).append("=")
				.append(escapeFilter(userName)).append("))").append(baseFilter).append(")");

			// Search for the correct object
			{
				ctls.setSearchScope(SearchControls.SUBTREE_SCOPE);
				int i = 0;
				boolean isConnected = false;
				while ((isConnected == false) && (i <= MAX_TRIES))
				{
					try
					{
						results = ctx.search(config.getUserBase(),
							filter.toString(), ctls);
						isConnected = true;
					}
					catch (CommunicationException ce)
					{
						if (i < MAX_TRIES)
						{
							if (i > 0)
							{
								Sleep();
							}
							makeConnection();
						}
						i++;
					}
				}
				if (i > MAX_TRIES)
				{
					trace.errorTrace("Could not connect to LDAP Server\n");
					OperationError noLDAPFound = new OperationError(-1101,
							"Error: Cannot Conenct to LDAP directory. Exceeded the max# of tries");
					noLDAPFound.fillInStackTrace();
					throw noLDAPFound;
				}
			}
			
			if (changes == null)
				changes2Process = 1;
			else if(changes.isEmpty() == true)
				changes2Process = 1;
			
			/* Collect the changes that belong to the user profile. */
			if (changes2Process == 0)
			{
				trace.infoTrace("Number of elements to be changed ="+changes.size());
				String keyStr =  "AllDevices";
				String keyStr1 = "ControlDevices";
				String keyStr2 = "OwnedDevices";
				String keyStr3 = "Extensions";
				String keyAA = "AAPrompt";
				String keyAC = "AssociatedPC";
				String keyManager = "Manager";
				String keyOnLineCallAgent = "IAQExtension";
				String keyCtiEnabled = "ctiEnabledFlag";
				String ListOfDeviceProfiles = "ListOfDeviceProfiles";
				String DefaultDeviceProfile = "DefaultDeviceProfile";
				String keyPin = "PIN";
				String keyUserLocale = "UserLocale";
				String keyCallPark = "CallPark";
				String keyCallingNumberModAllowed = "CallingNumberModAllowed";
			
				allDevices = (String)changes.get(keyStr);
				controlDevices = (Vector)changes.get(keyStr1);
				ownedDevices = (Vector)changes.get(keyStr2);
				extensions = (Vector)changes.get(keyStr3);
				aaPrompt = (String)changes.get(keyAA);
				associatedPC = (String)changes.get(keyAC);
				manager = (String)changes.get(keyManager);
				onLineCallAgent = (String)changes.get(keyOnLineCallAgent);
				ctiEnabled = (String)changes.get(keyCtiEnabled);
				trace.infoTrace("Manager ="+manager);
			
				authProxyRights = (String)changes.get("AuthenticationProxyRights");
			
				deviceProfiles = (Vector) changes.get(ListOfDeviceProfiles);
				defaultDeviceProf = (String)changes.get(DefaultDeviceProfile);
				pin = (String)changes.get(keyPin);
				userLocale = (String)changes.get(keyUserLocale);
			
				callPark = (String)changes.get(keyCallPark);

				callingNumberModAllowed = (String)changes.get(keyCallingNumberModAllowed);

				desiredChanges = new Hashtable();
				if(null != allDevices)
				{
					desiredChanges.put(keyStr, allDevices);
				}
			
				if(null != controlDevices)
				{
					desiredChanges.put(keyStr1, controlDevices);
				}	
				if(null != ownedDevices)
				{
					desiredChanges.put(keyStr2,ownedDevices);
				}
				if(null != extensions)
				{
					desiredChanges.put(keyStr3,extensions);
				}
				if(null != onLineCallAgent)
				{
					desiredChanges.put(keyOnLineCallAgent,onLineCallAgent);
				}
				if(null != aaPrompt)
				{
					desiredChanges.put(keyAA,aaPrompt);
				}
				if(null != associatedPC)
				{
					desiredChanges.put(keyAC,associatedPC);
				}
				if(null != ctiEnabled)
				{
					desiredChanges.put(keyCtiEnabled, ctiEnabled);
				}

				if(null != callPark)
				{
					desiredChanges.put(keyCallPark,callPark);
				}

				if(null != callingNumberModAllowed)
				{
					desiredChanges.put(keyCallingNumberModAllowed, callingNumberModAllowed);
				}
					
				if(null != authProxyRights){
					desiredChanges.put("AuthenticationProxyRights", authProxyRights);
				}
			
				if(null != deviceProfiles){
					trace.infoTrace(" List of are non NULL \n");
					desiredChanges.put("ListOfDeviceProfiles",deviceProfiles);
				}
				else{ 
					trace.infoTrace(" List of Device Profiles is NULL \n");
				}
				if(null != defaultDeviceProf){
					desiredChanges.put("DefaultDeviceProfile",defaultDeviceProf);
				}
				if(null != pin){
					desiredChanges.put("PIN",pin);
				}
				if(null != userLocale){
					desiredChanges.put("UserLocale",userLocale);
				}
			}
			
			if(desiredChanges != null && desiredChanges.isEmpty() != true)
				addProfileData = 1;
			
			if (null != results && results.hasMore())
			{
				SearchResult sr = (SearchResult) results.nextElement();
				Attributes attrs = sr.getAttributes();
				Attribute ciscoatGUIDattr = attrs.get("ciscoatGUID");
				if(null !=  ciscoatGUIDattr)
				{
					guid = (String)ciscoatGUIDattr.get();
				}
				else
					guid = null;
				
				if(null == guid || (null != guid && guid.length() == 0))
				{		
					guid = getGUID();
					isNewUserProfile = true;
				}				

				boolean noProfilesSet = false;
				Attribute ciscoatUserProfileStringAttr = attrs.get("ciscoatUserProfileString");
				Attribute ciscoatUserProfileDNAttr = attrs.get("ciscoatUserProfile");
				if(null == ciscoatUserProfileStringAttr && null == ciscoatUserProfileDNAttr)
				{
					noProfilesSet = true;
				}
				
				if(addProfileData == 1)
				{
					String value = "";
					if(null != ciscoatUserProfileStringAttr && null != ciscoatUserProfileDNAttr)
					{
						value = (String)ciscoatUserProfileStringAttr.get();
						int equalsPos = value.indexOf('=');
						int basePos = value.toLowerCase().indexOf(DirConfigInfo.profileBase.substring(0, DirConfigInfo.profileBase.indexOf(",")).toLowerCase());
						profileDN = value.substring(0, equalsPos+1);
						profileDN += escapeJNDI(value.substring(equalsPos+1, basePos));
						profileDN += value.substring(basePos);
						String temp = value.substring(0,equalsPos+1) + value.substring(equalsPos+1, basePos) + value.substring(basePos);
						String profileTemp = temp.substring(equalsPos+1, basePos).trim();
						String profileNameMod = removeEscDnAttr(profileTemp.substring(0,profileTemp.length()-1));
						userProfile = profileNameMod;
						trace.infoTrace("Profile Attribute Old & New exist ");
					}
					else if(null != ciscoatUserProfileStringAttr && null == ciscoatUserProfileDNAttr)
					{
						value = (String)ciscoatUserProfileStringAttr.get();
						int equalsPos = value.indexOf('=');
						int basePos = value.toLowerCase().indexOf(DirConfigInfo.profileBase.substring(0, DirConfigInfo.profileBase.indexOf(",")).toLowerCase());
						profileDN = value.substring(0, equalsPos+1);
						profileDN += escapeJNDI(value.substring(equalsPos+1, basePos));
						profileDN += value.substring(basePos);
						String temp = value.substring(0,equalsPos+1) + value.substring(equalsPos+1, basePos) + value.substring(basePos);
						String profileTemp = temp.substring(equalsPos+1, basePos).trim();
						String profileNameMod = removeEscDnAttr(profileTemp.substring(0,profileTemp.length()-1));
						userProfile = profileNameMod; 
						trace.infoTrace("Profile Attribute New exist ");
						BasicAttribute userProfileAttribute = new BasicAttribute("ciscoatUserProfile",temp);
						mods1.addElement(new ModificationItem(DirContext.ADD_ATTRIBUTE, userProfileAttribute));	
					}
					else if(null == ciscoatUserProfileStringAttr && null != ciscoatUserProfileDNAttr)
					{
						value = (String)ciscoatUserProfileDNAttr.get();
						int equalsPos = value.indexOf('=');
						int basePos = value.toLowerCase().indexOf(DirConfigInfo.profileBase.substring(0, DirConfigInfo.profileBase.indexOf(",")).toLowerCase());
						profileDN = value.substring(0, equalsPos+1);
						profileDN += escapeJNDI(value.substring(equalsPos+1, basePos));
						profileDN += value.substring(basePos);
						String temp = value.substring(0,equalsPos+1) + value.substring(equalsPos+1, basePos) + value.substring(basePos);
						String profileTemp = temp.substring(equalsPos+1, basePos).trim();
						String profileNameMod = removeEscDnAttr(profileTemp.substring(0,profileTemp.length()-1));
						userProfile = profileNameMod;
						BasicAttribute userProfileStringAttribute = new BasicAttribute("ciscoatUserProfileString",temp);
						mods.addElement(new ModificationItem(DirContext.ADD_ATTRIBUTE, userProfileStringAttribute));
						trace.infoTrace("Profile Attribute Old exist ");
					}
					else if(null == ciscoatUserProfileStringAttr && null == ciscoatUserProfileDNAttr)
					{
						userProfile = getUserProfile(userName,guid);
						profileDN = "cn=" + escapeDN(userProfile) +", " + DirConfigInfo.profileBase;
						String tempDN = "cn=" + escapeDNAttr(userProfile) +", " + DirConfigInfo.profileBase;
						tempDN = CommonUtil.reFormatDN(tempDN, ctx);
						trace.infoTrace("Profile Attribute Old & New doesnot exist ");
						BasicAttribute userProfileStringAttribute = new BasicAttribute("ciscoatUserProfileString",tempDN);
						mods.addElement(new ModificationItem(DirContext.ADD_ATTRIBUTE, userProfileStringAttribute));

						BasicAttribute userProfileAttribute = new BasicAttribute("ciscoatUserProfile",tempDN);
						mods1.addElement(new ModificationItem(DirContext.ADD_ATTRIBUTE, userProfileAttribute));
						if(true == DirConfigInfo.dirType.equalsIgnoreCase("Netscape"))
						{
							String objectClassStr = "ciscoocUser";
							BasicAttribute objectClassAttribute = new BasicAttribute("objectclass",objectClassStr);
							mods.addElement(new ModificationItem(DirContext.ADD_ATTRIBUTE, objectClassAttribute));
						}
					}
				}
				
				
				if(addProfileData == 1)
				{
					if(null == guid)
					{
						trace.infoTrace(" Guid is Null \n");
					}
					desiredChanges.put("Owner", userName);
					updateUserProfile(ctx, userName, userProfile, desiredChanges, profileDN, speedDials, guid);
				}

				if(DirConfigInfo.dirAccessFlag == true)
				{
				

				if(changes2Process == 0)
				{
					//Apply firstname/middlename/lastname/telephone/manager/department
					String changeStr = null;

					// Set the attribute for the first name
					changeStr = (String)changes.get("FirstName");
					String middleName = (String) changes.get("MiddleName");
					trace.infoTrace(" Middle Name ="+middleName);
				
					String lastName = (String)changes.get("LastName");
					String telephoneNumber = (String)changes.get("TelephoneNumber");
					trace.infoTrace(" telephoneNumber =\""+telephoneNumber+"\"");
					if(null != telephoneNumber)
					{
						telephoneChanged = 1;
					}

					String departmentNumber = (String)changes.get("DepartmentNumber");
					trace.infoTrace(" departmentNumber =\""+departmentNumber+"\"");
					if(null != departmentNumber)
					{
						trace.infoTrace(" Department Number ="+departmentNumber);
						deptChanged = 1;
					}

					String managerId = (String)changes.get("Manager");
					trace.infoTrace(" Manager =\""+managerId+"\"");
				
					if(null != managerId)
					{
						trace.infoTrace(" Manager Available ="+managerId);
						managerChanged = 1;
					}

					
					if(null != changeStr)
					{
						Attribute attribute = attrs.get("givenName");
						if ((changeStr.length() > 0) )
						{
							BasicAttribute basicatt = new BasicAttribute("givenName", changeStr);
							mods.addElement(new ModificationItem(DirContext.REPLACE_ATTRIBUTE, basicatt));
						}
						else if((attribute != null) && (changeStr.length() == 0))
						{
							BasicAttribute basicatt = new BasicAttribute("givenName");
							mods.addElement(new ModificationItem(DirContext.REMOVE_ATTRIBUTE, basicatt));
						}
					}

					if(DirConfigInfo.dirType.equalsIgnoreCase("ADS") && middleName != null)
					{
						trace.infoTrace("Active Directory Middle name Found ="+middleName);
						Attribute attribute = attrs.get("middleName");
						if ((null != attribute) && (middleName.length() > 0) )
						{
							BasicAttribute basicatt = new BasicAttribute("middleName", middleName);
							mods.addElement(new ModificationItem(DirContext.REPLACE_ATTRIBUTE, basicatt));
						}
						else if((null != attribute) && (middleName.length() == 0))
						{
							BasicAttribute basicatt = new BasicAttribute("middleName");
							mods.addElement(new ModificationItem(DirContext.REMOVE_ATTRIBUTE, basicatt));
						}
						else if((null == attribute) && (middleName.length() > 0))
						{
							BasicAttribute basicatt = new BasicAttribute("middleName", middleName);
							mods.addElement(new ModificationItem(DirContext.ADD_ATTRIBUTE, basicatt));
						}
					}


					if (lastName != null) //update the last name of the user.
					{
						trace.infoTrace("Last Name Found ="+lastName);
						Attribute attribute = attrs.get("sn");
						if (lastName.length() > 0)
						{
							BasicAttribute basicatt = new BasicAttribute("sn", lastName);
							mods.addElement(new ModificationItem(DirContext.REPLACE_ATTRIBUTE, basicatt));
						}
						else if(((attribute != null) && (lastName.length() == 0)))
						{
							BasicAttribute basicatt = new BasicAttribute("sn");
							mods.addElement(new ModificationItem(DirContext.REMOVE_ATTRIBUTE, basicatt));
						}
					}
					if(telephoneChanged == 1)
					{
						Attribute attribute = attrs.get("telephoneNumber");
						if (null != telephoneNumber)
						{
							if ((null != attribute) && (telephoneNumber.length() > 0))
							{
								trace.infoTrace("Telephone Number(Replace) ="+telephoneNumber);
								BasicAttribute basicatt = new BasicAttribute("telephoneNumber", telephoneNumber);
								mods.addElement(new ModificationItem(DirContext.REPLACE_ATTRIBUTE, basicatt));
							}
							else if((null != attribute) && (telephoneNumber.length() == 0))
							{
								trace.infoTrace("Telephone Number(Remove) ");
								BasicAttribute basicatt = new BasicAttribute("telephoneNumber");
								mods.addElement(new ModificationItem(DirContext.REMOVE_ATTRIBUTE, basicatt));
							}
							else if((null == attribute) && (telephoneNumber.length() > 0))
							{
							
								trace.infoTrace("Telephone Number(ADD) ="+telephoneNumber);
								BasicAttribute basicatt = new BasicAttribute("telephoneNumber", telephoneNumber);
								mods.addElement(new ModificationItem(DirContext.ADD_ATTRIBUTE, basicatt));
							}
						}
					}
					if ((managerChanged == 1) && (null != managerId))
					{
						trace.infoTrace("Manger = "+managerId);
						String managerDN = "";
						if(managerId.trim().length() != 0)
						{
						Vector managerV = getUserInfo(managerId,true ,true);
						Enumeration enum1 = managerV.elements();
						if(enum1.hasMoreElements()) {
							DirUserInfo di = (DirUserInfo)enum1.nextElement();
							managerDN = di.getLDAPEscapedDN();
						}
						else{
							managerDN ="";
							trace.infoTrace("Manager Dn not found ..\n");
						}		
						trace.infoTrace("MangerDN =  "+managerDN);
						}
						if (managerDN.equalsIgnoreCase(""))
						{
							trace.infoTrace("Manager (REMOVE) ");
							BasicAttribute basicatt = new BasicAttribute("Manager");
							mods.addElement(new ModificationItem(DirContext.REMOVE_ATTRIBUTE, basicatt));
						}
						else
						{
							Attribute attribute = attrs.get("Manager");
							if (null != attribute)
							{
								trace.infoTrace("Manager (REPLACE) "+managerDN);
								BasicAttribute basicatt = new BasicAttribute("Manager", managerDN);
								mods.addElement(new ModificationItem(DirContext.REPLACE_ATTRIBUTE, basicatt));
							}
							else if((managerId.length() > 0))
							{
								trace.infoTrace("Manager (ADD) "+managerDN);
								BasicAttribute basicatt = new BasicAttribute("Manager", managerDN);
								mods.addElement(new ModificationItem(DirContext.ADD_ATTRIBUTE, basicatt));
							}
						}
					}
					if (deptChanged == 1)
					{
						Attribute attribute = attrs.get(departmentAttrName);

						if ((null != attribute) && (null != departmentNumber) && (departmentNumber.length() > 0))
						{
							trace.infoTrace("departmentNumber (REPLACE) "+departmentAttrName+" "+departmentNumber);
							BasicAttribute basicatt = new BasicAttribute(departmentAttrName, departmentNumber);
							mods.addElement(new ModificationItem(DirContext.REPLACE_ATTRIBUTE, basicatt));
						}
						else if((null != attribute) && ((null == departmentNumber) || (departmentNumber.length() == 0)))
						{
							trace.infoTrace("departmentNumber (REMOVE) "+departmentAttrName+" "+departmentNumber);
							BasicAttribute basicatt = new BasicAttribute(departmentAttrName);
							mods.addElement(new ModificationItem(DirContext.REMOVE_ATTRIBUTE, basicatt));
						}
						else if((null == attribute) && (null != departmentNumber) && (departmentNumber.length() > 0))
						{
							trace.infoTrace("departmentNumber (ADD) "+departmentAttrName+" "+departmentNumber);
							BasicAttribute basicatt = new BasicAttribute(departmentAttrName, departmentNumber);
							mods.addElement(new ModificationItem(DirContext.ADD_ATTRIBUTE, basicatt));
						}
					}
				} //changes2Process == 0

					if(true != activeDirectory && (null != password) && (false == password.trim().equals("")))
					{
						trace.infoTrace("Password (Replace) ");
						byte[] pw = password.getBytes("UTF8");
						BasicAttribute basicatt = new BasicAttribute("userPassword", pw);
						mods.addElement(new ModificationItem(DirContext.REPLACE_ATTRIBUTE, basicatt));
					}
				} //dirAccessFlag
				
				if((null != guid) && isNewUserProfile && noProfilesSet)
				{
					if(guid.length() > 0)
					{
						trace.infoTrace("GUID is added");
						BasicAttribute basicatt = new BasicAttribute("ciscoatGUID", guid);
						mods.addElement(new ModificationItem(DirContext.ADD_ATTRIBUTE, basicatt));
					}
				}
				else
				{
					trace.infoTrace("GUID Not added");
				}	

				int i = 0;
				ModificationItem[] modItems = new ModificationItem[mods.size()];
				Enumeration modsEnum = mods.elements();
				while((null != modsEnum) && (modsEnum.hasMoreElements()))
				{
					modItems[i++]=(ModificationItem)modsEnum.nextElement();
				}
				i = 0;
				ModificationItem[] modItems1 = new ModificationItem[mods1.size()];
				Enumeration modsEnum1 = mods1.elements();
				while((null != modsEnum1) && (modsEnum1.hasMoreElements()))
				{
					modItems1[i++]=(ModificationItem)modsEnum1.nextElement();
				}
				
				// Perform the requested modifications on the named object
				if (sr.isRelative()) {
					String dnRel = sr.getName();
					dn = escapeJNDI(processName(dnRel)) + ", " + config.getUserBase();
					trace.infoTrace("DN (relative) "+dn);
				}
				else
				{
					String dnAbs = sr.getName();
					//set the user dn
					dnAbs = processName(dnAbs);
					
					trace.infoTrace("DN (absolute) "+dnAbs);
					
					dn = URLDecoder.decode(dnAbs);
					dn = convertToBindDN(dn);
					if (null == dn || dn.length() == 0)
					{
						throw new OperationError(-2010,
								"Failed to parse dn \n");
					}
					trace.infoTrace("DN (Bind) "+dn);
				}

				{
					int k = 0;
					boolean isConnected = false;
					while ((isConnected == false) && (k <= MAX_TRIES))
					{
						try
						{
							ctx.modifyAttributes(dn,modItems);
							isConnected = true;
						}
						catch (CommunicationException ce)
						{
							if (k < MAX_TRIES)
							{
								if (k > 0)
								{
									Sleep();
								}
								makeConnection();
							}
							k++;
						}
					}
					if (k > MAX_TRIES)
					{
						trace.errorTrace("Could not connect to LDAP Server\n");
						OperationError noLDAPFound = new OperationError(-1101,
								"Error: Cannot Conenct to LDAP directory. Exceeded the max# of tries");
						noLDAPFound.fillInStackTrace();
						throw noLDAPFound;
					}
				}

				// a failure on the profile attributes is only traced
				try
				{
					int k = 0;
					boolean isConnected = false;
					while ((isConnected == false) && (k <= MAX_TRIES))
					{
						try
						{
							ctx.modifyAttributes(dn,modItems1);
							isConnected = true;
						}
						catch (CommunicationException ce)
						{
							if (k < MAX_TRIES)
							{
								if (k > 0)
								{
									Sleep();
								}
								makeConnection();
							}
							k++;
						}
					}
					if (k > MAX_TRIES)
					{
						trace.errorTrace("Could not connect to LDAP Server\n");
						OperationError noLDAPFound = new OperationError(-1101,
								"Error: Cannot Conenct to LDAP directory. Exceeded the max# of tries");
						noLDAPFound.fillInStackTrace();
						throw noLDAPFound;
					}
				}
				catch(Exception e)
				{
					trace.exceptionTrace(e);
					trace.infoTraceError("updateUser");
				}
				results.close();
			}
			else
			{
				if(DirConfigInfo.dirAccessFlag == false)
				{
					OperationError notAdded = new OperationError(-2000,
					"Error: DirAccess Flag is Not TRUE.");
					notAdded.fillInStackTrace();
					throw notAdded;
				}
				else 
				{
					//Create a new User 
					trace.infoTrace("Adding a new User ");
					/*** Construct the Basic Attributes for the users. */
					Attribute objectclass = new BasicAttribute("objectclass");
					objectclass.add("top");

					objectclass.add(DirConfigInfo.userObjectClass);

					String FirstName = (String) changes.get("FirstName");
					String MiddleName = (String) changes.get("MiddleName");
					String LastName = (String) changes.get("LastName");
					String DepartmentNumber = (String) changes.get("DepartmentNumber");
					String TelephoneNumber = (String) changes.get("TelephoneNumber");
					String cn = userName;
					String Manager = (String) changes.get("Manager");
					guid = getGUID();
					String userProfildValue = getUserProfile(userName,guid);
					trace.infoTrace("USERPROFILE "+userProfildValue);
					userProfildDN = "cn=" + escapeDN(userProfildValue) +", " + DirConfigInfo.profileBase;
					String tempDN = "cn=" + escapeDNAttr(userProfildValue) +", " + DirConfigInfo.profileBase;
					desiredChanges.put("Owner",userName);
					int createProfileRC = updateUserProfile(ctx, userName, userProfildValue,desiredChanges,userProfildDN,speedDials,guid);
					Hashtable existingAttr = new Hashtable();
					if(0 == createProfileRC)	//created user profile successfully
					{
						cn = new String(userName);
						BasicAttribute cnAttr =  new BasicAttribute("cn",cn);
						
						existingAttr.put("cn".toLowerCase(), "");
					
						mail = userName;
						BasicAttribute mailAttr =  new BasicAttribute("mail",mail);
						existingAttr.put("mail".toLowerCase(), "");

						if ( (null != password) && (password.length() > 0) )
						{
							// create the password attribute
							byte[] pw = password.getBytes("UTF8");
							bAttrUserPW = new BasicAttribute("userPassword", pw);
						}
						existingAttr.put("userPassword".toLowerCase(), "");
						if((null != FirstName) && (FirstName.length() > 0) )
						{
							bAttrFirstName = new  BasicAttribute("givenName", FirstName);
						}
						existingAttr.put("givenName".toLowerCase(), "");
						if((null != MiddleName) && (MiddleName.length() > 0) )
						{
							bAttrMiddleName = new  BasicAttribute("middleName", MiddleName);
						}
						existingAttr.put("middleName".toLowerCase(), "");
						if((null != LastName) && (LastName.length() > 0) )
						{
						
							bAttrLastName = new  BasicAttribute("sn", LastName);
						}
						if((null != TelephoneNumber) && (TelephoneNumber.length() > 0))
						{
							bAttrTelephone = new BasicAttribute("telephoneNumber", TelephoneNumber);
						}
						existingAttr.put("telephoneNumber".toLowerCase(), "");

						if((null != DepartmentNumber) && (DepartmentNumber.length() > 0))
						{
							bAttrDepartment = new  BasicAttribute(departmentAttrName, DepartmentNumber);
						}
						
						existingAttr.put(departmentAttrName.toLowerCase(), "");

						if((null != Manager) && (Manager.length() > 0))
						{
							String managerId = getDNForUserId(Manager);
							if((null != managerId) && !managerId.equals(""))
							{
								bAttrManager = new  BasicAttribute("Manager", managerId);
							}
						}

						tempDN = CommonUtil.reFormatDN(tempDN, ctx);
						BasicAttribute changeAttribute = new BasicAttribute("ciscoatUserProfileString",tempDN);

						existingAttr.put("Manager".toLowerCase(), "");
						existingAttr.put("ciscoatUserProfileString".toLowerCase(), "");
						
						if(false == DirConfigInfo.dirType.equalsIgnoreCase("ADS"))
						{
							if(true == DirConfigInfo.dirType.equalsIgnoreCase("Default"))
							{
								objectclass.add("person");
								objectclass.add("organizationalPerson");
							}
							objectclass.add("ciscoocUser");
							if(true == DirConfigInfo.dirType.equalsIgnoreCase("Default"))
							{
								objectclass.add("dcdPerson");
							}
						}
						
						if(true == activeDirectory)
						{
							accountControlAttr = new BasicAttribute("userAccountControl","544");
						}	
					
						Attributes entryAttrs = new BasicAttributes();						
						entryAttrs.put(objectclass);
						entryAttrs.put(cnAttr);
						entryAttrs.put(mailAttr);
						if(false == activeDirectory)
						{
							if(null != bAttrUserPW)
								entryAttrs.put(bAttrUserPW);
						}else
						{
							entryAttrs.put(accountControlAttr);
						}	
						if(null != bAttrFirstName)
							entryAttrs.put(bAttrFirstName);

						if((DirConfigInfo.dirType.equalsIgnoreCase("ADS")) && (null != bAttrMiddleName))
							entryAttrs.put(bAttrMiddleName);

						if(null != bAttrLastName)
							entryAttrs.put(bAttrLastName);

						if(null != bAttrTelephone)
							entryAttrs.put(bAttrTelephone);

						if(null != bAttrDepartment)
							entryAttrs.put(bAttrDepartment);

						if(null != bAttrManager)
							entryAttrs.put(bAttrManager);

						entryAttrs.put(changeAttribute);

						if(DirConfigInfo.dirType.equalsIgnoreCase("ADS"))
						{
							bAttrUserFormattedName = new BasicAttribute("sAMAccountName", userName);
							entryAttrs.put(bAttrUserFormattedName);
							existingAttr.put("sAMAccountName".toLowerCase(), "");
						}

						if(existingAttr.contains(uidAttrName.toLowerCase()) == false)
						{
							entryAttrs.put(new BasicAttribute(uidAttrName, userName));
						}
						
						if( (null != guid) && (guid.length() > 0) )
						{
													
							// create the guid attribute
							BasicAttribute guidAttribute = new BasicAttribute("ciscoatGUID",guid);
							trace.infoTrace("GUID (new GUID getting added to user record) "+guid);
							entryAttrs.put(guidAttribute);
						}
						// Determine the dn of the new subcontext to create
						String newUserDN = "cn=" + escapedUserName + "," + DirConfigInfo.userCreationBase;
					
						trace.infoTrace("User is being create at DN ="+newUserDN);

						{
							
							int m = 0;
							boolean isConnected = false;
							while ((isConnected == false) && (m <= MAX_TRIES))
							{
								try
								{
									ctx.createSubcontext(newUserDN, entryAttrs);
									isConnected = true;
								}
								catch (CommunicationException ce)
								{
									if (m < MAX_TRIES)
									{
										if (m > 0)
										{
											Sleep();
										}
										makeConnection();
									}
									m++;
								}
							}
							if (m > MAX_TRIES)
							{
								trace.errorTrace("Could not connect to LDAP Server\n");
								OperationError noLDAPFound = new OperationError(-1101,
										"Error: Cannot Conenct to LDAP directory. Exceeded the max# of tries");
								noLDAPFound.fillInStackTrace();
								throw noLDAPFound;
							}
						}

						userProfildDN = "cn=" + escapeDNAttr(userProfildValue) +", " + DirConfigInfo.profileBase;

						BasicAttribute profileAttribute = new BasicAttribute("ciscoatUserProfile",userProfildDN);
						ModificationItem[] profileMods = new ModificationItem[1];
						profileMods[0] = new ModificationItem(DirContext.ADD_ATTRIBUTE, profileAttribute);
							
						try{
							
							int o = 0;
							boolean isConnected = false;
							while ((isConnected == false) && (o <= MAX_TRIES))
							{
								try
								{
									ctx.modifyAttributes(newUserDN,profileMods);
									isConnected = true;
								}
								catch (CommunicationException ce)
								{
									if (o < MAX_TRIES)
									{
										if (o > 0)
										{
											Sleep();
										}
										makeConnection();
									}
									o++;
								}
							}
							if (o > MAX_TRIES)
							{
								trace.errorTrace("Could not connect to LDAP Server\n");
								OperationError noLDAPFound = new OperationError(-1101,
										"Error: Cannot Conenct to LDAP directory. Exceeded the max# of tries");
								noLDAPFound.fillInStackTrace();
								throw noLDAPFound;
							}
						}
						catch(Exception e){
							trace.exceptionTrace(e);
							trace.infoTraceError("updateUser");
						}

						trace.infoTrace("Added a new User "+newUserDN+".");
					}
					else
					{
						reason = -1;		
						trace.infoTrace("Error code received from updateUserProfile rc="+createProfileRC);
					}
				}
			}
		} catch (Exception e) {
			String str = "Could\tnot\tupdate/add user\t<" + userName + ">.";
			System.err.println(str);
			reason = -1;
			e.printStackTrace();
			trace.errorTrace("DN= "+ DirConfigInfo.dn + " URL= "+ DirConfigInfo.ldapURL);
			trace.exceptionTrace(e);
			trace.infoTraceError("updateUser");
			OperationError errObj = new OperationError(-2100,
					"Error: Cannot update the user " + userName + " - " + e.getMessage());
			errObj.fillInStackTrace();
			throw errObj;
		}

		trace.infoTraceExit("updateUser");
		return reason;
	}

	public int updateUserBulk(String userName, Hashtable changes) throws Exception
	{
		return updateUserBulk(userName, changes, new Vector());
	}
}
