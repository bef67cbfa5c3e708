package DirUser;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;
import javax.naming.CommunicationException;
import javax.naming.Context;
import javax.naming.NamingEnumeration;
import javax.naming.SizeLimitExceededException;
import javax.naming.directory.Attribute;
import javax.naming.directory.Attributes;
import javax.naming.directory.DirContext;
import javax.naming.directory.InitialDirContext;
import javax.naming.directory.SearchControls;
import javax.naming.directory.SearchResult;

public class DirUser_2 implements ARTInterface,ManagerAssistantDirectoryInterface{
   

    
    public static TraceModuleImpl trace ;
    private static int MAX_TRIES=3;
    private static String SYSTEM_USER="";
    private DirConfigInfo config;
    private DirContext ctx=null;
    private String baseFilter;
    private String departmentAttrName;
    private String uidAttrName;
    private boolean pageControlSupported=false;

    private Vector getUserInfoHelper(String userFilter, boolean getDevices, boolean ignoreError) throws Exception {

    trace.infoTraceEnter("getUserInfoHelper");
    Object result=null;
    String filter="";
    NamingEnumeration answer=null;
    Object obj=null;
    Attribute objUid=null;
    Object objUid_grryName=null;
    Attribute objCn=null;
    Attribute objGivenName=null;
    Attribute objMiddleName=null;
    Attribute objLastName=null;	
    Attribute objTelephoneNumber=null;
    Attribute objUserProfileString=null;
    Attribute objDepartment=null;
    Attribute objUsrProfileDN=null;
    Attribute objManagerDN=null;
    String uid="";
    String cn="";
    String givenName="";
    String middleName="";
    String lastName="";
    String telephoneNumber="";
    String manager="";
    String department="";
    String usrProfileDN="";
    Object objects =null;
    Vector vecUsers = new Vector();
    int limit=0;
    boolean sizeLimit=false;
    Vector countLimits=new Vector();
    try{
        SearchControls sc= new SearchControls();
        String[]  searchAttr= new String[10]; 
        searchAttr[0]=uidAttrName;
        searchAttr[1]="cn";
        searchAttr[2]="givenName";
        searchAttr[3]="middleName";
        searchAttr[4]="sn";
        searchAttr[5]="telephoneNumber";
        searchAttr[6]="Manager";
        searchAttr[7]="ciscoatUserProfileString";
        searchAttr[8]=departmentAttrName;
        searchAttr[9]="ciscoatUserProfile";
        sc.setReturningAttributes(searchAttr);
        if(DirConfigInfo.max_search_entries > 0)
            sc.setCountLimit(DirConfigInfo.max_search_entries);
        filter="(&"+userFilter+baseFilter+SYSTEM_USER+")";
        trace.infoTraceEnter(("Main Filter "+filter));
        sc.setSearchScope(SearchControls.SUBTREE_SCOPE);
        boolean expBool=false;
        int tries=0;
        while (!expBool && tries <= MAX_TRIES) {
            try {
                if(pageControlSupported==false)
                    answer = ctx.search(config.getUserBase(),filter,sc);
                else
                    answer = searchInternal(config.getUserBase(),filter,sc,countLimits);
                expBool = true;
            } catch (CommunicationException e) {
                if (tries < MAX_TRIES) {
                    if (tries > 0)
                        Sleep();
                    makeConnection();
                }
                tries++;
            }
        }

        if(tries >  MAX_TRIES ) {
            trace.errorTrace("Could not connect to LDAP Server\n");
            OperationError opExp=new OperationError(-1101,"Error: Cannot Conenct to LDAP directory. Exceeded the max# of tries");
            opExp.fillInStackTrace();
            throw opExp;
        } 
        if(countLimits.size() > 0) {
            sizeLimit=((Boolean)countLimits.elementAt(0)).booleanValue();
        }
        else
            sizeLimit=false;
        String uProfile="";
        String distinguishedName ="";
        String ldapEscapedDN="";
        while(null != answer &&	answer.hasMore()) {           
            objects = answer.next();
            if(((SearchResult)objects).isRelative()){
                //It is a relative name
               String _tmp_dn = ((SearchResult)objects).getName();
               _tmp_dn = processName(_tmp_dn);
               distinguishedName =  removeEscDnAttr(_tmp_dn) + "," + config.getUserBase();
               ldapEscapedDN = _tmp_dn + "," + config.getUserBase();
               trace.infoTrace("DN (relative) "+ distinguishedName);
            } else {
                //it is an absolute name
                ldapEscapedDN = ((SearchResult)objects).getName();
                ldapEscapedDN = processName(ldapEscapedDN);
                distinguishedName =  removeEscDnAttr(ldapEscapedDN);
                trace.infoTrace("DN (absolute) "+ distinguishedName);
            }
            Attributes attributes=((SearchResult)objects).getAttributes();			 
            objUid = attributes.get(uidAttrName);
            if (null == objUid)
                continue;
            uid=(String) objUid.get();
            if (null == uid)
                continue;
            trace.infoTrace("UID ="+uid+"\n");
            objCn = attributes.get("cn");				
            if (objCn == null)
                continue;
            cn = (String)objCn.get();
            objGivenName = attributes.get("givenName");				
            if (objGivenName != null)
                givenName = (String)objGivenName.get();
            else
                givenName="";
            middleName="";
            objMiddleName = attributes.get("middleName");				
            if (null != objMiddleName) {
                middleName = (String)objMiddleName.get();
            }
            objLastName = attributes.get("sn");
            if (objLastName != null)
                lastName= (String)objLastName.get();
            else
                lastName="";
            telephoneNumber="";
            objTelephoneNumber=attributes.get("telephoneNumber");
            if (null != objTelephoneNumber) {
                telephoneNumber=(String)objTelephoneNumber.get();
            }
            objDepartment=attributes.get(departmentAttrName);
            department="";
            if (null != objDepartment) {
                department=(String)objDepartment.get();
            }
            manager="";
            objManagerDN=attributes.get("Manager");
            if (null != objManagerDN) {
                String managerDN=(String)objManagerDN.get();
                trace.infoTrace("getting Manager attribute "+managerDN);
                try {
                    manager=getNameFromManagerDN(escapeJNDI(managerDN));
                } catch (Exception ex) {
                    trace.infoTrace("Exception getting the manager dn");
                    manager="";
                }
            }
			
            DirUserInfo userinfo =  new DirUserInfo(uid,usrProfileDN,givenName,middleName,lastName,telephoneNumber,department,manager);
            userinfo.setDistinguishedName(distinguishedName);
            userinfo.setLDAPEscapedDN(ldapEscapedDN);
            objUserProfileString = attributes.get("ciscoatUserProfileString");
            objUsrProfileDN = attributes.get("ciscoatUserProfile");
            uProfile = "";
            if (null != objUserProfileString) {
                uProfile = (String)objUserProfileString.get();		    	
            } else if (null != objUsrProfileDN) {				
                uProfile= (String)objUsrProfileDN.get();
            }			
            if(null != uProfile && uProfile.length() > 0) {
                userinfo.setUserProfile(removeEscDnAttr(uProfile));
                if(getDevices) {
                    try {
                        getAssociatedDevices(uProfile, userinfo);
                    } catch (Exception e) {
                        trace.exceptionTrace(e);
                        OperationError opExp=new OperationError(-1600,"Error in getting app profile information Cannot Conenct to LDAP directory - "+ e.getMessage() + "\n");
                        opExp.fillInStackTrace();
                        if(!ignoreError) {
                            trace.infoTrace("Throwing Exception:=" + opExp + "\n");
                            throw opExp;
                        }
                        else {
                            trace.infoTrace("Ignoring invalid, orphan, incomplete user=" + uid + "Exception=" + opExp + "\n");
                            continue;
                        }
                    }

                }
            }
            trace.infoTrace("UID ="+uid+"\n");
            vecUsers.addElement(userinfo);			
        }
        answer.close(); //cleanup
    }catch (SizeLimitExceededException se) {
        // The first entry flags that the size limit was exceeded
        DirUserInfo diruser = new DirUserInfo("true","true","true","true","true","true","true","true");
        vecUsers.insertElementAt(diruser, 0);
        limit = 1;
		
    } catch(Exception e){			
        e.printStackTrace();
        trace.errorTrace("User Base = "+config.getUserBase()+" Filter ="+filter);
        trace.exceptionTrace(e);
        trace.infoTraceError("getUserInfoHelper");
        OperationError opExp=new OperationError(-1700,"Error in getting user information :"+e.getMessage()+"\n");
        opExp.fillInStackTrace();
        throw opExp;
    }
    if(sizeLimit) {
        DirUserInfo diruser = new DirUserInfo("true","true","true","true","true","true","true","true");
        vecUsers.insertElementAt(diruser, 0);
        limit = 1;
    }
    if(limit == 0) {
        DirUserInfo diruser = new DirUserInfo("false","false","false","false","false","false","false","false");
        vecUsers.insertElementAt(diruser, 0);
    }
    trace.infoTraceExit("getUserInfoHelper");
    return vecUsers;		
}

private boolean getUserInfoHelperBulk(String userFilter,boolean getDevices, Vector allEntries) throws Exception {

    trace.infoTraceEnter("getUserInfoHelperBulk");
    Object result=null;
    String filter="";
    NamingEnumeration answer=null;
    Object obj=null;
    Attribute objUid=null;
    Object objUid_grryName=null;

    Attribute objCn=null;
    Attribute objGivenName=null;
    Attribute objMiddleName=null;
    Attribute objLastName=null;	
    Attribute objTelephoneNumber=null;
    Attribute objUserProfileString=null;
    Attribute objDepartment=null;
    Attribute objUsrProfileDN=null;
    Attribute objManagerDN=null;
    Attribute objUserPwd=null;
    byte[] byteUserPwd=null;
    String userID="";
    String cn="";
    String givenName="";
    String middleName="";
    String lastName="";
    String telephoneNumber="";
    String manager="";
    String department="";
    String usrProfileDN="";
    int on = 0;
    int perr = 0;
    Object objects =null;
    boolean sizeLimit=false;
    Vector countLimits=new Vector();
    try{
        SearchControls sc= new SearchControls();
        String[]  searchAttr= new String[11]; 
        searchAttr[0]=uidAttrName;
        searchAttr[1]="cn";
        searchAttr[2]="givenName";
        searchAttr[3]="middleName";
        searchAttr[4]="sn";
        searchAttr[5]="telephoneNumber";
        searchAttr[6]="Manager";
        searchAttr[7]="ciscoatUserProfileString";
        searchAttr[8]=departmentAttrName;
        searchAttr[9]="ciscoatUserProfile";
        searchAttr[10]="userPassword";
        sc.setReturningAttributes(searchAttr);
        filter="(&"+userFilter+baseFilter+SYSTEM_USER+")";
        trace.infoTraceEnter(("Main Filter "+filter));
        sc.setSearchScope(SearchControls.SUBTREE_SCOPE);
        boolean expBool=false;
        int tries=0;
        while (!expBool && tries <= MAX_TRIES) {
            try {
                if(pageControlSupported==false)
                    answer = ctx.search(config.getUserBase(),filter,sc);
                else
                    answer = searchInternalExact(config.getUserBase(),filter,sc);
                expBool = true;
            } catch (CommunicationException e) {
                if (tries < MAX_TRIES) {
                    if (tries > 0)
                        Sleep();
                    makeConnection();
                }
                tries++;
            }
        }
        if(tries >  MAX_TRIES ) {
            trace.errorTrace("Could not connect to LDAP Server\n");
            OperationError opExp=new OperationError(-1101,"Error: Cannot Connect to LDAP directory. Exceeded the max# of tries");
            opExp.fillInStackTrace();
            throw opExp;
        } 
        if(countLimits.size() > 0) {
            sizeLimit=((Boolean)countLimits.elementAt(0)).booleanValue();
        }
        else
            sizeLimit=false;
        String uProfile="";
        String dn ="";
        String ldapEscapedDN="";
        while(null != answer &&	answer.hasMore()) {           
            objects = answer.next();
            if(((SearchResult)objects).isRelative()){
                //It is a relative name
                String _tmp_dn = ((SearchResult)objects).getName();
                _tmp_dn = processName(_tmp_dn);
                dn = removeEscDnAttr(_tmp_dn) + "," + config.getUserBase();                                ldapEscapedDN = _tmp_dn + "," + config.getUserBase();
                trace.infoTrace("DN (relative) "+ dn);
            } else {
                //it is an absolute name
                ldapEscapedDN = ((SearchResult)objects).getName();
                ldapEscapedDN = processName(ldapEscapedDN);
                dn = removeEscDnAttr(ldapEscapedDN);
                trace.infoTrace("DN (absolute) "+ dn);
            }
            Attributes attributes=((SearchResult)objects).getAttributes();
            objUid = attributes.get(uidAttrName);
            if (null == objUid)
                continue;
            userID=(String) objUid.get();
            if (null == userID)
                continue;
            trace.infoTrace("UID ="+userID+"\n");
            objCn = attributes.get("cn");				
            if (objCn == null)
                continue;
            cn = (String)objCn.get();
            byteUserPwd = null;
            if(true == (DirConfigInfo.dirType).equalsIgnoreCase("Netscape")) {
                objUserPwd = attributes.get("userPassword");
                if (null != objUserPwd) {
                    byteUserPwd = (byte[])objUserPwd.get();
                }
            } else if(true == (DirConfigInfo.dirType).equalsIgnoreCase("Default") ) {
                objUserPwd = attributes.get("userPassword;hash-md5");
                if (null != objUserPwd) {
                    byteUserPwd = (byte[])objUserPwd.get();
                }
            }
            objGivenName = attributes.get("givenName");
            if (objGivenName != null)
                givenName = (String)objGivenName.get();
            else
                givenName="";
            middleName = ""; 
            objMiddleName = attributes.get("middleName");				
            if (null != objMiddleName) {
                middleName = (String)objMiddleName.get();
            }
            objLastName = attributes.get("sn");
            if (objLastName != null)
                lastName = (String)objLastName.get();
            else
                lastName = "";
            telephoneNumber="";
            objTelephoneNumber=attributes.get("telephoneNumber");
            if (null != objTelephoneNumber) {
                telephoneNumber=(String)objTelephoneNumber.get();
            }
            objDepartment=attributes.get(departmentAttrName);
            department="";
            if (null != objDepartment) {
                department=(String)objDepartment.get();
            }
            manager="";
            objManagerDN=attributes.get("Manager");
            if (null != objManagerDN) {
                String managerDN=(String)objManagerDN.get();
                trace.infoTrace("getting Manager attribute "+managerDN);
                try {
                    manager=getNameFromManagerDN(escapeJNDI(managerDN));
                } catch (Exception ex) {
                    trace.infoTrace("Exception getting the manager dn");
                    manager="";
                }
            }
            DirUserInfo userinfo =  new DirUserInfo(userID,uProfile,givenName,middleName,lastName,telephoneNumber,department,manager);
            userinfo.setDistinguishedName(dn);
            userinfo.setLDAPEscapedDN(ldapEscapedDN);
            if(null != byteUserPwd)
                userinfo.setEncryptedUserPassword(byteUserPwd);
            objUserProfileString = attributes.get("ciscoatUserProfileString");
            objUsrProfileDN = attributes.get("ciscoatUserProfile");
            String userPro = null;
            if (null != objUserProfileString) {
                userPro = (String)objUserProfileString.get();		    	
            } else if (null != objUsrProfileDN) {				
                userPro= (String)objUsrProfileDN.get();
            }			
            if(null != userPro && userPro.length() > 0) {
                userinfo.setUserProfile(removeEscDnAttr(userPro));
                if(getDevices) {
                    try {
                        getAssociatedDevicesBulk(userPro, userinfo);
                    } catch (Exception e) {
                        trace.exceptionTrace(e);
                        OperationError opExp=new OperationError(-1101,"Error: Cannot read the profile information - "+ e.getMessage());
                        opExp.fillInStackTrace();
                        throw opExp;
                    }

                }
            }
            trace.infoTrace("UID ="+userID+"\n");
            allEntries.addElement(userinfo);
        }
        answer.close(); //cleanup
    }catch (SizeLimitExceededException se) {
        sizeLimit = true;
    } catch(Exception e){			
        e.printStackTrace();
        trace.errorTrace("User Base = "+config.getUserBase()+" Filter ="+filter);
        trace.exceptionTrace(e);
        trace.infoTraceError("getUserInfoHelperBulk");
        OperationError opExp=new OperationError(-1700,"Error: Cannot read user information - "+e.getMessage());
        opExp.fillInStackTrace();
        throw opExp;
    }
    if(sizeLimit) {
        return true;
    } else {
        return false;
    }
    
}

private String getUserProfileDNFromUserId(String uid)throws Exception {
    String uProfileDN="";
    String strUserProfileString=null;
    String strCiscoatUserProfile=null;
    Attribute objUserProfileString=null;
    NamingEnumeration answer=null;
    Attribute objCiscoatUserProfile=null;

    trace.infoTraceEnter("getUserProfileDNFromUserId ");

    try {
        SearchControls sc= new SearchControls();
        String[]  searchAttr= new String[2];
        searchAttr[0]="ciscoatUserProfileString";
        searchAttr[1]="ciscoatUserProfile";
        sc.setReturningAttributes(searchAttr);
        String filt="(&(objectclass="+ (DirConfigInfo.userObjectClass) +")("+uidAttrName+"="+ escapeFilter(uid) +"))";
        sc.setSearchScope(SearchControls.SUBTREE_SCOPE);
        boolean expBool=false;
        int tries=0;
        while (!expBool && tries <= MAX_TRIES) {
            try {
                answer = ctx.search(config.getUserBase(),filt,sc);
                expBool = true;
            } catch (CommunicationException e) {
                if (tries < MAX_TRIES) {
                    if (tries > 0)
                        Sleep();
                    makeConnection();
                }
                tries++;
            }
        }

        if(tries >  MAX_TRIES ) {
            trace.infoTraceError("getUserProfileDNFromUserId");
            OperationError opExp=new OperationError(-1101,"Error: Cannot Connect to LDAP directory. Exceeded the max# of tries");
            opExp.fillInStackTrace();
            throw opExp;
        }
        while(null !=	answer &&	answer.hasMore()) {                uProfileDN="";
            Attributes attrs = ((SearchResult)answer.next()).getAttributes();
            objUserProfileString = attrs.get("ciscoatUserProfileString");
            objCiscoatUserProfile = attrs.get("ciscoatUserProfile");
            if (null != objUserProfileString) {
                strUserProfileString = (String)objUserProfileString.get();
            }
            if(null != objCiscoatUserProfile)
                strCiscoatUserProfile= (String)objCiscoatUserProfile.get();
            break;
        } //end of while
    } catch(Exception e) {
        trace.infoTraceError("getUserProfileDNFromUserId");
        e.printStackTrace();
        trace.exceptionTrace(e);
        throw e;
    }
    trace.infoTraceExit("getUserProfileDNFromUserId");
    if(null != strUserProfileString) {
        return strUserProfileString;
    }
    else if(null != strCiscoatUserProfile) {
        return strCiscoatUserProfile;
    }
    else throw new OperationError(-5000,"Error getting the profile\n");
}

private void Sleep() {
    try {
        Thread.sleep(DirConfigInfo.retryDelay);
    } catch (InterruptedException e) {
        trace.errorTrace(" After sleep.. Interrupted Exception thrown");
    }
}

private boolean authenticateUser(final String uid, final String pwd) {

    trace.infoTraceEnter("authenticateUser");
    // Set up the environment for creating the initial context
    boolean ret = false;
    Hashtable env = new Hashtable(5,0.75f);
    env.put(Context.INITIAL_CONTEXT_FACTORY,"com.sun.jndi.ldap.LdapCtxFactory");
    String userName="";


    if (uid == null || uid.trim().equals  ("") || pwd == null || pwd.trim().equals ("")) {
        return false;
    } else {
        try {
            Vector uids = new Vector();
            uids.addElement(uid);
            Vector dns=getDNForUserId(uids);
            Enumeration en=dns.elements();
            if(en.hasMoreElements()) {
                userName=(String)en.nextElement();
            }  else
                userName="";
        } catch (Exception e) {
            return false;
        }
    }

    // An empty DN would make the bind anonymous
    if (userName == null || userName.equals("")) {
        return false;
    }

    env.put(Context.PROVIDER_URL,DirConfigInfo.ldapURL);
    env.put(Context.SECURITY_AUTHENTICATION, "simple");
    env.put(Context.SECURITY_PRINCIPAL, userName);
    env.put(Context.SECURITY_CREDENTIALS, pwd);
    env.put(Context.REFERRAL, "follow");

    if(DirConfigInfo.bUseSSL == true)
        env.put(Context.SECURITY_PROTOCOL,"ssl");

    try {
        DirContext tmpCtx=new InitialDirContext(env);
        tmpCtx.close();
    } catch(Exception e) {
        return (ret);
    }

    ret = true;
    trace.infoTraceExit("authenticateUser");
    return (ret);

}

private boolean checkDevice(String deviceName) throws Exception {

    NamingEnumeration answer = null;
    Object obj;

    String uid="";
    String cn="";
    try {
        SearchControls sc= new SearchControls();
        String att[] = new String[1];
        att[0] = "cn";
        String filt = "(&(objectclass=ciscoCCNocDevice)";
        filt=filt +"(cn="+escapeFilter(deviceName)+"))"; 
        sc.setSearchScope(SearchControls.SUBTREE_SCOPE);
        boolean expBool=false;
        int tries=0;
        while (!expBool && tries <= MAX_TRIES) {
            try {
                answer = ctx.search(DirConfigInfo.deviceBase,filt,sc);
                expBool = true;
            } catch (CommunicationException e) {
                if (tries < MAX_TRIES) {
                    if (tries > 0)
                        Sleep();
                    makeConnection();
                }
                tries++;
            }
        }

        if(tries >  MAX_TRIES ) {
            trace.errorTrace("Could not connect to LDAP Server\n");
            OperationError opExp=new OperationError(-1101,"Error: Cannot Conenct to LDAP directory. Exceeded the max# of tries");
            opExp.fillInStackTrace();
            throw opExp;
        }

        while(null != answer && answer.hasMore()) {
            Attributes attr = ((SearchResult)answer.next()).getAttributes();
            cn = (String)attr.get("cn").get();
            if(cn.equalsIgnoreCase(deviceName)) {
                answer.close(); //cleanup
                return true;
            }
        }
        answer.close(); //cleanup
    }catch (Exception e) {
        trace.exceptionTrace(e);
        e.printStackTrace();
        throw e;
    }
    return false;
}
}
