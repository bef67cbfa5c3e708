package DirUser;
import java.util.Enumeration;
import java.util.StringTokenizer;
import java.util.Vector;
import javax.naming.CommunicationException;
import javax.naming.NamingEnumeration;
import javax.naming.SizeLimitExceededException;
import javax.naming.directory.Attribute;
import javax.naming.directory.Attributes;
import javax.naming.directory.BasicAttribute;
import javax.naming.directory.DirContext;
import javax.naming.directory.ModificationItem;
import javax.naming.directory.SearchControls;
import javax.naming.directory.SearchResult;

/*

DESCRIPTION
	This module implements the methods to access Directory.

NOTE
	The methods are implemented using JNDI.

*/


public class DirUser_2
	implements ARTInterface,  ManagerAssistantDirectoryInterface
{
	public static TraceModuleImpl trace;
	private static int MAX_TRIES = 3;
	private static String SYSTEM_USER = "";

	// variables
	private DirConfigInfo config;
	private DirContext ctx = null;
        private String baseFilter;
	private String departmentAttrName;
	private String uidAttrName;
   private boolean activeDirectory = false;
   private boolean pageControlSupported = false;

	/**
	 * Deletes the given devices of a user from the directory.
	 * @param uid the user whose associated devices are being removed.
	 * @param devices a Vector containing the names of the devices that are to be
	 *									deleted from ciscoCCNatControlDevices.
	 * @param ownedDevices a Vector containing the names of the devices that are to be
	 *									deleted from ciscoCCNatOwnedDevices.
	 */

	public void deleteDevice(String uid, Vector devices, Vector ownedDevices) 
		throws Exception
	{
		trace.infoTraceEnter ("deleteDevice");

		String fullDN = "";
		Vector allDevices = new Vector();
		int numAttr = 0;

		if( uid == null || uid.length() == 0 )
		{
			throw(new OperationError (-2640, 
				"Null uid or zero length are not allowed \n") );
		}

		if( (devices == null || devices.size() == 0) &&
			 (ownedDevices == null || ownedDevices.size() == 0) )
		{
			throw(new OperationError (-2650, 
				"Null vector or zero devices are not allowed \n") );
		}

		if( devices != null && devices.isEmpty() == false )
		{
			numAttr++;
			trace.infoTraceEnter("Number of devices to be deleted " 
					+ devices.size());
		}

		if( ownedDevices != null && ownedDevices.isEmpty() == false )
		{
			numAttr++;
			trace.infoTraceEnter("Number of Owned devices to be deleted " 
					+ ownedDevices.size());
		}
		

		ModificationItem [] mods = null;

		fullDN = getApplicationProfileDN(uid);

		if(fullDN == null || fullDN.trim().length() == 0)
		{
			trace.infoTrace("Application Profile corresponding to user " +
				uid + " Not found\n");

			trace.infoTraceError("deleteDevice");

			OperationError e = new OperationError (-1002, "Application Profile corresponding to user "+ uid + " Not found\n");

			e.fillInStackTrace();

			throw(e);
		}
		try
		{
			mods = new ModificationItem[numAttr];

			if(devices != null && devices.isEmpty() == false)
			{
					Attribute deleteDeviceVoiceMail = 
							new BasicAttribute("ciscoCCNatControlDevices");

					Enumeration deviceEnum = devices.elements();
					allDevices = devices;
					trace.infoTrace("List of devices to be deleted ==>");

					while(deviceEnum.hasMoreElements())
					{
							String oNxt = (String)deviceEnum.nextElement();

							trace.infoTrace(" " + oNxt + " ");

							deleteDeviceVoiceMail.add(oNxt);
					}
					trace.infoTrace("End of list of devices deleted");

					mods[--numAttr] = new ModificationItem(DirContext.REMOVE_ATTRIBUTE, 
									deleteDeviceVoiceMail);
			}

			
			if(ownedDevices != null && ownedDevices.isEmpty() == false)
			{
				// deleteDevices form ciscoCCNatOwnedDevices
					Attribute deleteDeviceVoiceMail = 
							new BasicAttribute("ciscoCCNatOwnedDevices");

					Enumeration deviceEnum = ownedDevices.elements();
					trace.infoTrace("List of Owned devices to be deleted ==>");

					while(deviceEnum.hasMoreElements())
					{
							String oNxt = (String)deviceEnum.nextElement();
							trace.infoTrace(" " + oNxt + " ");
							deleteDeviceVoiceMail.add(oNxt);
					}
					trace.infoTrace("End of list of owned devices deleted");

					int iOwn = ownedDevices.size();

					for(int iSize=0; iSize< iOwn; iSize++)
					{
							allDevices.addElement(ownedDevices.elementAt(iSize));
					}

					mods[--numAttr] = new ModificationItem(DirContext.REMOVE_ATTRIBUTE, 
									deleteDeviceVoiceMail);
			}

		    boolean success = false;
		    int numAttempts=0;

		    while (success == false && numAttempts <= MAX_TRIES)
		    {
			    try
			    {
					ctx.modifyAttributes(fullDN, mods);
				success = true;
			    } 
			    catch (CommunicationException ce)
			    {
				if (numAttempts < MAX_TRIES)
				{
				    if (numAttempts > 0)
					Sleep();  /* Sleep between tries. */
				    makeConnection();
				}
				numAttempts++;
			    }
		    } // while
		    if (numAttempts > MAX_TRIES)
		    {
		      trace.errorTrace("Could not connect to LDAP Server\n");
		      OperationError e = new OperationError(-1101, 
			"Error: Cannot Conenct to LDAP directory. Exceeded the max# of tries");
		      e.fillInStackTrace();
		      throw (e);
		    }

			trace.infoTrace ("Deletion of devices was successful.");
		}
		catch(Exception e)
		{
			trace.infoTraceError("deleteDevice");
			e.printStackTrace ();
			trace.exceptionTrace (e);
			throw (e);
		}

		trace.infoTraceExit ("deleteDevice");
	}


	/*
		This method does three things:
			1. Deletes the profile that is associated with the user.
			2. Deletes the entry of the user.
			3. Deletes the user's info entries from the LDAP directory.
	*/

	public void deleteUser(String uid) throws Exception
	{

    		trace.infoTraceEnter ("deleteUser");
	    	if (!DirConfigInfo.dirAccessFlag)
    		{
      			OperationError e = new  OperationError(-2600,
				   "Error: DirAccess Flag is Not TRUE.");
      			e.fillInStackTrace();
      			throw (e);
    		}

		NamingEnumeration entries = null;
		String dn = "";
		String profileDN = "";
		String newDN = "";
		boolean success = false;
		SearchControls sch2 = null;
		Attributes attrs = null;
		Attribute oc = null;
		Attributes ccnAttrs = null;
		Attribute id = null;
		Attribute ccnProfileStr = null;
		Attribute ccnProfileDN = null;
		String deleteProfile = "";
			String userAddressesDN = "";
			int numAttempts = 0;
			int ccnProfileExists = 0;
		
			    try
			    {
					sch2 = new SearchControls();
					String return_attrs[] = 
					{
							"ciscoatUserProfileString",
							"ciscoatUserProfile", 
					};

					sch2.setReturningAttributes(return_attrs);

					String  filter = "(&" + baseFilter;


					filter = filter + "("  + uidAttrName + "="  + 
									escapeFilter(uid) + "))";

					sch2.setSearchScope(SearchControls.SUBTREE_SCOPE);

					success = false;
					numAttempts = 0;

				while (success == false && numAttempts <= MAX_TRIES)
    			{
					try
					{
				    	entries = ctx.search (config.getUserBase(), filter, sch2);
								success = true;
					} 
					catch (CommunicationException ce)
					{
						if (numAttempts < MAX_TRIES)
						{
				    		if (numAttempts > 0)
								Sleep();  /* Sleep between tries. */
							makeConnection();
						}
                        numAttempts++;
				    }
				} // while
        		if (numAttempts > MAX_TRIES)
        		{
		    		trace.errorTrace("Could not connect to LDAP Server\n");
		    		OperationError e = new OperationError(-1101, 
						"Error: Cannot Conenct to LDAP directory. Exceeded the max# of tries");
		    		e.fillInStackTrace();
		    		throw (e);
        		}

					Attributes elements;
			String myStr = "";

					if (null != entries && entries.hasMore())
					{

				SearchResult nextElement = (SearchResult)(entries.nextElement());

								elements = nextElement.getAttributes();
														   
								ccnProfileStr = elements.get("ciscoatUserProfileString");

								ccnProfileDN = elements.get("ciscoatUserProfile");

								if( (null != ccnProfileStr && null != ccnProfileDN) ||
										(null != ccnProfileStr && null == ccnProfileDN) )
								{
									myStr = (String)(ccnProfileStr.get() );

									deleteProfile = myStr.substring(myStr.indexOf('=')+1,
														myStr.toLowerCase().indexOf((DirConfigInfo.profileBase.substring( 0, 
													DirConfigInfo.profileBase.indexOf(","))).toLowerCase()));

									//Since ciscoatUserProfileString is escaped in the directory , 
									//one needs to remove the escaped characters before processing it
									deleteProfile = deleteProfile.trim();
									deleteProfile = removeEscDnAttr(deleteProfile.substring
																(0, deleteProfile.length() - 1));
								} 
								else if ( null == ccnProfileStr && null != ccnProfileDN ) 
								{
									myStr = (String)(ccnProfileDN.get());
									deleteProfile = myStr.substring(myStr.indexOf('=')+1,
														myStr.toLowerCase().indexOf((DirConfigInfo.profileBase.substring( 0, 
													DirConfigInfo.profileBase.indexOf(","))).toLowerCase()));
									//Since ciscoatUserProfileString is escaped in the directory , 
									//one needs to remove the escaped character before processing it
									deleteProfile = deleteProfile.trim();
									deleteProfile = removeEscDnAttr(deleteProfile.substring(0,deleteProfile.length() - 1));
								}
								else if( null == ccnProfileStr && null == ccnProfileDN )
								{
									deleteProfile = null;
								}
								
							UserHandle userDN = getUserHandleFromUserId( uid );
							if(isMAManager(userDN))
							{
									removeMAManager(userDN, "MA");
							}
				
							if(isMAAssistant(userDN))
							{
									removeMAAssistant(userDN, "MA");
							}
				
								delUserFromAllGroups(uid);

								if( null != deleteProfile )
								{
						deleteUserProfile(ctx,uid,deleteProfile);
								}

								 String escDN = new String();
					if(nextElement.isRelative())
					{
						String absDN = nextElement.getName();
						escDN = escapeJNDI(processName (absDN));
						escDN += ", " + config.getUserBase();
						trace.infoTrace("DN (relative ) " + escDN);
					}
								else
					{
								String absDN = processName(nextElement.getName());
								trace.infoTrace("DN (absolute, after processName ) " + absDN);
														if(isLDAPURL(absDN) )
														{
							trace.infoTrace("URL DN returned  " + absDN);
							absDN = URLDecoder.decode(absDN);
							absDN = convertToBindDN (absDN);

							if(absDN == null || absDN.length() == 0)
							{
								throw new OperationError (-2010, "Failed to parse dn \n");
							}

							trace.infoTrace("Bind DN  " + absDN);
														}
					escDN = escapeJNDI(absDN);
								trace.infoTrace("Bind DN (after escaping )  " + escDN);
								}

								numAttempts = 0;
								success = false;
		
        	while (success == false && numAttempts <= MAX_TRIES)
        	{
					try
					{
                                		ctx.destroySubcontext(escDN);
								success = true;
					} 
					catch (CommunicationException ce)
					{
						if (numAttempts < MAX_TRIES)
						{
                    		if (numAttempts > 0)
								Sleep();  /* Sleep between tries. */
							makeConnection();
						}
                        numAttempts++;
			    }
				} // while
        		if (numAttempts > MAX_TRIES)
        		{
		    		trace.errorTrace("Could not connect to LDAP Server\n");
		    		OperationError e = new OperationError(-1101, 
						"Error: Cannot Conenct to LDAP directory. Exceeded the max# of tries");
		    		e.fillInStackTrace();
		    		throw (e);
        		}
			} // if entries
						
						entries.close();

						//Code to delete information related to a user from UserInfo
						String guid = getGUIDFromUserSearchAttr(uid);


						String escRdn = escapeDN(uid) + "_info"+guid;
						String userInfoDN = "ou=" + escRdn +
							", ou=user_info, " + DirConfigInfo.ccnBase;

						recursiveDel(userInfoDN);

					} catch(Exception e)
					{
        				System.err.println("Could\tnot\tdelete user\t<" +
						   	uid +   ">.");
                		e.printStackTrace ();
				trace.errorTrace("DN= "+DirConfigInfo.dn + " URL= "+
						  	DirConfigInfo.ldapURL);
        				trace.exceptionTrace (e);
        				OperationError e1 = new  OperationError(-2700, "Error: Cannot delete the user "+ uid + " - "+e.getMessage() );
        				e1.fillInStackTrace();
        				throw (e1);
				}

    				trace.infoTraceExit ("deleteUser");

			} //deleteUser


	public static void dump( Vector devices )
	{
		DirTrace.traceIn( "dump()" );
		if( devices==null ) return;
		String typeName="";
		Enumeration vect = devices.elements();
		DeviceInfo dev =null;
			while(vect.hasMoreElements()){
				dev = (DeviceInfo)vect.nextElement();
				System.out.print("Device Name: "+dev.getDeviceName());
				System.out.print(", Device Type: "+dev.getDeviceType());
				System.out.println(", Extensions: ");
				Enumeration extensions = dev.getExtensionInfo().elements();
				while( (null != extensions) && extensions.hasMoreElements() ){
					String xtnStr=(String)extensions.nextElement();
					System.out.print( xtnStr );
					if( extensions.hasMoreElements()) System.out.print(", ");
				}
				System.out.println();
			}
		DirTrace.traceOut( "dump()" );
	} //dump


   public boolean isActiveDirectory()
   {
   	return activeDirectory;
   }


	/*
    Method to encrypt the password
      @param   String    password
      @return  String    password encrypted
      @exception  OperationError     All the exceptions are wrapped in this
    */
    public String encryptPassword(String password) throws Exception
    {
		String newString = new String();

		String originalToken = password;
		String key = "PLACEHOLDER_KEY";

		char[] arrayPw = originalToken.toCharArray();
		char[] arrayKey = key.toCharArray();
		int pwLen = arrayPw.length;

		try
		{
	    	int inIter=0;
            	int keyLen = arrayKey.length;

	    	for (int i=0; i < pwLen;i++)
	    	{
	    		inIter %= keyLen;
	    		int temp = arrayPw[i]^arrayKey[inIter];
	    		inIter++;
	    		int temp1 = temp>>4 ;
	    		int temp2 = temp & 0xF;
	    		newString += Integer.toHexString(temp1);
	    		newString += Integer.toHexString(temp2);
			}
		}

		catch(Throwable e)
		{
			e.printStackTrace();
			OperationError e2 = new OperationError(-1004,
				"Error: Cannot encrypt Password - "+ e.getMessage());
			e2.fillInStackTrace();
			throw(e2);
		}

		return newString;
     }

    /**
     * Method to escape strings so that they will not be considered 
     * as special characters, it is intended to escape distinguished 
     * name.
     *
     * @param input string to be escaped
     * @return escaped distinguished name
     *
     */

    public String escapeDN (String input)
    {
        String ret = input;
        if (input != null && !input.trim().equals(""))
        {
		// First escape for DN
                ret = escapeDNAttr (new String (input));
		// Once done, escape for JNDI call
		ret = escapeJNDI (ret);
        }

        return ret;
    }


    /**
     * Method to escape strings so that they will not be considered 
     * as special characters, it is intended to escape distinguished 
     * name.  Since we are converting DN into an attribute for searching,
     * we will need to escape some of the characters differently.
     *
     * @param input string to be escaped
     * @return escaped distinguished name attribute
     *
     */

    public String escapeDNAttr (String input)
    {
        String ret = input;
        if (input != null && !input.trim().equals(""))
        {
        ret = replaceString (new String (input), "\\", "\\\\");

        ret = replaceString (ret, "=", "\\="); // Equals

        ret = replaceString (ret, "+", "\\+"); // plus sign, not operator

        // Greaterthan and Less than
        ret = replaceString (ret, "<", "\\<");

        ret = replaceString (ret, ">", "\\>");

        ret = replaceString (ret, "#", "\\#"); // Pound sign
        ret = replaceString (ret, ";", "\\;"); // Semicolon
        ret = replaceString (ret, ",", "\\,"); // comma
        ret = replaceString (ret, "\"", "\\\""); // Quotes

        }

        return ret;
    }


    /**
     * Method to escape a filter so that the ldap search will 
     * match the literal value.
     *
     * @param input string to be escaped
     * @return escaped filter
     *
     */

    public static String escapeFilter (String input)
    {
        String ret = " ";
	String temp;
        if (input != null && !input.equals(""))
	{
	    temp = replaceString (new String (input), "\\", "\\\\");
            temp = replaceString (temp, "*", "\\*");
            temp = replaceString (temp, "(", "\\(");
            ret = replaceString (temp, ")", "\\)");
        }
        return ret;
    }


    /**
     * Method to escape strings so that jndi will replace
     * the escaped values properly.
     *
     * @param input string to be escaped
     * @return escaped string
     *
     */

    public static String escapeJNDI (String input)
    {
        String ret = input;
        String temp;

        if (input != null && !input.trim().equals(""))
        {

        ret = replaceString (new String (input), "\\", "\\\\");

		// Check if we are dealing with a ldapURL or just a normal 
		// Distinguished name.

			temp = ret;
			if (temp.startsWith("ldap"))
			{
				StringTokenizer st = new StringTokenizer 
				(temp, "/");

				String dname = st.nextToken(); // ldap:
				dname += "//";
				dname += st.nextToken();
				dname += "/";
				String temp2 = st.nextToken();
				temp2 = replaceString (temp2, "/", "\\/");
				dname += temp2;

				ret = dname;
			}
			else
				ret = replaceString (ret, "/", "\\/");


		// Done processing LDAPURL

        ret = replaceString (ret, "'", "\\'");

        ret = replaceString (ret, "\"", "\\\"");

		}

		return ret;
	}


	 /**
	 * Gets the information of all Users from LDAP.
	 *
	 * @return Vector  of user information; its first element is a flag entry.
	 * The size of the vector is not checked in this method.
	 */
	public Vector getAllUserInfoBulk () throws Exception
	{
		trace.infoTraceEnter("getAllUserInfoBulk");
				Attribute sn = null;
				NamingEnumeration entries = null;
				SearchControls sch2 = null;
				Attributes attrs = null;
				Attribute cn = null;
				Attribute ciscoatUserProfileStringAtt = null;
				Attribute middleNameAtt = null;
				Attribute telephoneNumberAtt = null;
				Attribute givenNameAtt = null;
				Attribute managerDeptAttr = null;
				Attribute managerAtt = null;
				Attribute mailAtt = null;
				Attribute userIDAttr = null;
				Attribute UserPasswordAtt = null;
				Vector allUserInfo = new Vector();
				int unique = 0;
				byte[] encryptedPassword = null;
				String userIDAtt_str = "";
				Vector Flags = new Vector();
				boolean hasToFindActiveUsers = false;

				try
				{
					sch2 = new SearchControls();
		  				String return_attrs[] = 
							{ 
				uidAttrName, 
				"cn", 
				"givenName",
							"middleName",
							"sn",
				"telephoneNumber",
				"Manager", 
							"ciscoatUserProfileString", 
								departmentAttrName,
								"ciscoatUserProfile",
								"userPassword",
							};

					sch2.setReturningAttributes(return_attrs);

					String  filter = "(&" + SYSTEM_USER + baseFilter + ")";

					sch2.setSearchScope(SearchControls.SUBTREE_SCOPE);

					boolean success = false;
		    		int numAttempts = 0;

		while (success == false && numAttempts <= MAX_TRIES)
    		{
					try
					{
						if( !pageControlSupported )
				    		entries = ctx.search(config.getUserBase(), 
										filter, sch2);
						else
						//Support for paged controls
							entries = searchInternalExact(config.getUserBase(), filter, sch2);
							success = true;
					} 
					catch (CommunicationException ce)
					{
						if (numAttempts < MAX_TRIES)
						{
                    		if (numAttempts > 0)
								Sleep();  /* Sleep between tries. */
							makeConnection();
						}
                        numAttempts++;
				    }
				} // while
        		if (numAttempts > MAX_TRIES)
        		{
		    		trace.errorTrace("Could not connect to LDAP Server\n");
		    		OperationError e = new OperationError(-1101, 
						"Error: Cannot Connect to LDAP directory. Exceeded the max# of tries");
		    		e.fillInStackTrace();
		    		throw (e);
        		}


						boolean bFlag = false;
						
						if(Flags.size()  > 0)
						{
								bFlag = ((Boolean)Flags.elementAt(0)).booleanValue();
						}

						try
						{
							while (null != entries && entries.hasMore())
							{

									Thread.sleep(10);

									encryptedPassword = null;

									SearchResult nextElement = (SearchResult)entries.next();

									attrs = nextElement.getAttributes();

									userIDAttr = null;

									userIDAttr = attrs.get(uidAttrName);

								if( null == userIDAttr )
								{
									continue;
								}

								userIDAtt_str = (String)(userIDAttr.get() );

                                                           if (true == DirConfigInfo.dirType.equalsIgnoreCase("Netscape"))
                                                           {
                                                                UserPasswordAtt = attrs.get("userPassword");

                                                                if (null != UserPasswordAtt)
                                                                {
                                                                        encryptedPassword =
                                                                                (byte[])(UserPasswordAtt.get());
                                                                }
                                                           }
                                                           else if (true == DirConfigInfo.dirType.equalsIgnoreCase("Default"))
                                                           {
                                                                UserPasswordAtt = attrs.get("userPassword;hash-md5");

                                                                if (null != UserPasswordAtt)
                                                                {
                                                                        encryptedPassword =
                                                                                (byte[])(UserPasswordAtt.get());
                                                                }
                                                           }

								cn = attrs.get("cn");
						String cn_str = "";
						if( cn == null )
						{
	/*
		Users without a cn attribute are skipped.
	*/
									continue;
						}
						else 
						{
							cn_str = (String)(cn.get() );
						}
	
								givenNameAtt = attrs.get("givenName");

						String  givenNameAtt_str = "";

					if( null != givenNameAtt )
					{
									givenNameAtt_str = (String)(givenNameAtt.get());
					}

						String  middleNameAtt_str = "";
							middleNameAtt = attrs.get("middleName");

						if( null != middleNameAtt )
						{
								middleNameAtt_str = (String)(middleNameAtt.get());
						}

								sn = attrs.get("sn");
						String  sn_str = "";

					if( null != sn )
						{
									sn_str = (String)(sn.get());
						}

								telephoneNumberAtt = attrs.get("telephoneNumber");
						String  telephoneNumberAtt_str = "";

					if( telephoneNumberAtt != null )
					{
								telephoneNumberAtt_str = 
									(String)(telephoneNumberAtt.get());
					}

							managerDeptAttr = attrs.get(departmentAttrName);
						String  managerDeptAttr_str = "";

					if( null != managerDeptAttr )
					{
									managerDeptAttr_str = 
										(String)(managerDeptAttr.get() );
					}

								managerAtt = attrs.get("Manager");
						String managerName = "";
						String  managerAtt_str = "";

					if( managerAtt != null )
					{
						managerAtt_str = (String)(managerAtt.get());
						trace.infoTrace("getting Manager attribute " + managerAtt_str);
										try {
											managerName = getNameFromManagerDN(escapeJNDI(managerAtt_str));
										}
										catch (Exception e) {
												trace.infoTrace("Exception getting the manager dn");
											managerName = "";
										}
								}

								DirUserInfo ui =  new DirUserInfo(userIDAtt_str, "",
											  givenNameAtt_str,
											  middleNameAtt_str,
											  sn_str,
											  telephoneNumberAtt_str,
											  managerDeptAttr_str,
											  managerName);
								
						Attribute ccnProfileStr = null;
						Attribute ccnProfileDN = null;
							ccnProfileStr = attrs.get("ciscoatUserProfileString");
							ccnProfileDN = attrs.get("ciscoatUserProfile");
					String profileStr = null;
								if( ccnProfileStr != null )
								{
										profileStr = (String)(ccnProfileStr.get() );
										ui.setUserProfile(removeEscDnAttr(profileStr));
								}
							else if( ccnProfileDN != null )
							{
									profileStr = (String)ccnProfileDN.get();
								ui.setUserProfile(removeEscDnAttr(profileStr));
							}

								if (null != encryptedPassword)
                            	{
                                	ui.setEncryptedUserPassword(encryptedPassword);
                            	}

						if( profileStr != null && 
								profileStr.length() > 0 )
						{
							// set the String
								ui.setUserProfile(removeEscDnAttr(profileStr));
	
							// find all Devices associated with this User
								try
								{
										getAssociatedDevicesBulk(profileStr, ui);
								}
								catch( Exception e )
								{
//don't do anything to keep on searching for remaining users
										continue;
								}
						}

							allUserInfo.addElement(ui);
							ui = null;
						}

					}
					catch (SizeLimitExceededException slee)
							{
								allUserInfo.insertElementAt
								(new DirUserInfo("true", "true", "true", "true","true","true","true","true"), unique++);
							}
					if( bFlag )
							{
								allUserInfo.insertElementAt
								(new DirUserInfo("true", "true", "true", "true","true","true","true","true"), 0);
								unique = 1;
							}
			if( unique == 0 )
					{
								allUserInfo.insertElementAt
								(new DirUserInfo("false", "false", "false", "false","false","false","false","false"), unique++);
					}

							entries.close();

				} 
				catch(Exception e)
				{
					trace.exceptionTrace (e);
					OperationError e1 = new  OperationError(-1101, 
		"Error: Cannot Connect to LDAP directory. Exceeded the max# of tries");
												
 					e1.fillInStackTrace();
					throw (e1);
				}

		trace.infoTraceExit("getAllUserInfoBulk ");

		if(allUserInfo == null)
		{
								allUserInfo = new Vector();
		}
		return ((Vector)allUserInfo);
	}//getAllUserInfoBulk


        public String getRestrictedCharsInUID()
        {
                return DirConfigInfo.userSearchAttrRestrictedChars;
        }


	/**
	 * Method to escape a filter so that the ldap search will match
	 * the literal value.   This method differs from escapeFilter
	 * in that the replacement chars will be other than \<char>,
	 * and '*' is left as it is, so the result can be used in a
	 * partial search string.
	 *
	 * @param input string to be escaped
	 * @return escaped filter
	 *
	 */
	public String escapeFilterPartial (String input)
	{
		String ret = " ";
		String temp;
		if (input != null && !input.equals(""))
		{
			temp = replaceString (new String (input), "\\", "\\5c");
			temp = replaceString (temp, "(", "\\28");
			ret = replaceString (temp, ")", "\\29");
		}
		return ret;
	
	}

	public int minimumForUnique( String String , String UIDName) throws Exception
	{
             String Name = UIDName+"-CCNProfile";
             String mapping = getMapping(String);

             String[]  allNameKeyMappings = getAllKeyMappings(Name);

             return minimumForUnique(mapping,allNameKeyMappings);
	}


	/*
    	Forces the configuration parameters to be read again.

	*/

	public void refreshDirConfig()
	{
		DirConfigInfo.configRead = false;
	}


} //class
