package DirUser;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;
import javax.naming.CommunicationException;
import javax.naming.NamingEnumeration;
import javax.naming.directory.Attribute;
import javax.naming.directory.Attributes;
import javax.naming.directory.DirContext;
import javax.naming.directory.SearchControls;
import javax.naming.directory.SearchResult;

public class DirUser_2 implements ARTInterface,ManagerAssistantDirectoryInterface
{

    public static TraceModuleImpl trace;

    // THe default maximum number of tries before giving up on a connection to directory until the next time.
    
    private static int MAX_TRIES = 3;
    
    /*
     *  Stores information about the ldap Directory
     */

    private DirConfigInfo config;
    /**
     * The LDAP connection object
     */

    private DirContext ctx = null; // The LDAP connection object
    private String baseFilter;
    private String departmentAttrName;
    private String uidAttrName;

    public Vector getUserInfoByFilterBulk(Hashtable filterInfoHash,  boolean bAttributes, boolean bSubstring) throws Exception 
    {

        trace.infoTraceEnter("getUserInfoByFilterBulk");
        NamingEnumeration results = null;
        SearchControls ctls = null;
        String fn_substr = "";
        String ln_substr = "";
        String uid_substr = "";
        String deptno_substr = "";
        String filter = "";
        Object temp_obj = null;
        String temp_str = "";
        int filterCount=0;
        Vector dirInfoResults = new Vector();
        DirUserInfo userInfo = null;
        int ii =0;
        Vector fnVect = null;
        Vector uidVect = null;
        Vector deptnoVect = null;
        Vector lnVect = null;
        String pfilterinfo = "";
        
        // Extract the filter information passed into the method
        // These are some of the filters that is possible in filterInfoHash
        String FN_key = "FirstName";
        String LN_key = "LastName";
        String UID_key = "UserId";
        String DEPTNO_key = "DepartmentNumber";
        String pfilterinfo_key = "RawFilter";

        fnVect = (Vector)filterInfoHash.get(FN_key);
        lnVect = (Vector)filterInfoHash.get(LN_key);
        uidVect = (Vector)filterInfoHash.get(UID_key);
        deptnoVect = (Vector)filterInfoHash.get(DEPTNO_key);
		// A raw filter is used exactly as given
		pfilterinfo = (String)filterInfoHash.get(pfilterinfo_key);
		

		if((null!= pfilterinfo) ) {

			// Dont pay heed to the baseFilter at all because if the "filter" is specified then it means
			// that there is a filter that overrides the baseFilter.
            
            filter = pfilterinfo;
		}
		else {
            if ((null != fnVect) && (fnVect.size() >0)) {
                fn_substr = createSearchFilter("givenName", fnVect, bSubstring);
                filterCount = filterCount +1 ;
            }
            if ((null != lnVect) && (lnVect.size() >0)) {
                ln_substr = createSearchFilter("sn", lnVect, bSubstring);
                filterCount = filterCount +1 ;
            }
            
            if ((null != uidVect) && (uidVect.size() >0)) {
                uid_substr = createSearchFilter(uidAttrName,uidVect, bSubstring);
                filterCount = filterCount +1 ;
            }
            
            if ((null != deptnoVect) && (deptnoVect.size() >0)) {
                deptno_substr = createSearchFilter(departmentAttrName,deptnoVect, false);
                filterCount = filterCount +1 ;
            }
			if (filterCount ==1)
				filter = fn_substr + ln_substr+ uid_substr + deptno_substr;
			else if (filterCount > 1)
				filter = "(&" + fn_substr + ln_substr + uid_substr + deptno_substr + ")";
		}
        
        
        trace.infoTrace("FILTER " + filter);
		boolean gotresults = getUserInfoHelperBulk(filter,bAttributes ,dirInfoResults);
       
        if (gotresults == true)
        dirInfoResults.insertElementAt(new DirUserInfo("true", "true", "true", "true", "true", "true", "true", "true"), 0);
        else
		dirInfoResults.insertElementAt(new DirUserInfo("false", "false", "false", "false", "false", "false", "false", "false"), 0);
        
        if (dirInfoResults.size() == 0)
		dirInfoResults.addElement(new DirUserInfo("false", "false", "false", "false", "false", "false", "false", "false"));
		trace.infoTraceExit("getUserInfoByFilterBulk");
        return dirInfoResults;
        
    }

    public Vector getUserInfoBySimpleFilter (Vector attributes,Vector identifiers)
        throws Exception
    {
        return getUserInfoBySimpleFilter(attributes,identifiers,true,false);
    }
    public Vector getUserInfoBySimpleFilter (Vector attributes,Vector identifiers, boolean bAttributes)
        throws Exception
    {
        return getUserInfoBySimpleFilter(attributes,identifiers,bAttributes,false);
    }
    public Vector getUserInfoBySimpleFilter (Vector attributes,Vector identifiers, boolean bAttributes, boolean bSubstring)
        throws Exception
    {
        return getUserInfoBySimpleFilter(attributes,identifiers,bAttributes,bSubstring,false);
    }

    /**
     *  Builds an OR filter over the requested attributes and looks up the matching users.
     */
    public Vector getUserInfoBySimpleFilter (Vector attributes,Vector identifiers, boolean bAttributes, boolean bSubstring, boolean bSystem)
        throws Exception
    {


        trace.infoTraceEnter("getUserInfoBySimpleFilter");
        String temp_substr = "";
        String array_att = "FirstName";
        String array_att_2 = "LastName";
        String array_att_3 = "UserId";
        String fn_substr=""; 
        String ln_substr=""; 
        String uid_substr="";
        String filter = "";
        int filterCount=0;
        Object temp_obj = null;
        Vector attribVect = null;
        for ( Enumeration e = attributes.elements() ; null != e && e.hasMoreElements() ;)  
		{
            temp_substr = (String)e.nextElement();
            if (array_att.equalsIgnoreCase(temp_substr)) {
                fn_substr = createSearchFilter("givenName",identifiers, bSubstring);
                filterCount =  filterCount +1 ;
            }
            if (array_att_2.equalsIgnoreCase(temp_substr)) {
                ln_substr = createSearchFilter("sn",identifiers, bSubstring);
                filterCount =  filterCount +1 ;
            }
            if (array_att_3.equalsIgnoreCase(temp_substr)) {
                uid_substr = createSearchFilter(uidAttrName,identifiers, bSubstring);
                filterCount =  filterCount +1 ;
            }
        }			
        if (filterCount ==1)
			filter = fn_substr + ln_substr + uid_substr;
		else if (filterCount > 1)
			filter = "(|" + fn_substr + ln_substr + uid_substr + ")";
		
		Vector finalInfoVect =  getUserInfoHelper(filter, bAttributes, bSystem);
		trace.infoTraceExit("getUserInfoBySimpleFilter");
		if (finalInfoVect == null)
		return new Vector();
		else 
			return finalInfoVect;
    }

    public  Vector getUserInfoBySimpleFilterBulk(Vector attributes,Vector identifiers) throws Exception 
    {
        
        return getUserInfoBySimpleFilterBulk(attributes,identifiers,true,false);
    }
	
	public  Vector getUserInfoBySimpleFilterBulk(Vector attributes,Vector identifiers,boolean bAttributes, boolean bSubstring) throws Exception 
    {
        
        trace.infoTraceEnter("getUserInfoBySimpleFilterBulk");
        String temp_substr = "";
        String array_att = "FirstName";
        String array_att_2 = "LastName";
        String array_att_3 = "UserId";
        String fn_substr=""; 
        String ln_substr=""; 
        String uid_substr="";
        String filter = "";
        int filterCount=0;
        Vector dirInfoResults = new Vector();
	    boolean gotresults=false ;
        
        
        Object temp_obj = null;
        Enumeration e1 = attributes.elements();
        if(true == DirConfigInfo.dirType.equalsIgnoreCase("Default"))
        {
            temp_obj=null;
        
            Enumeration e2;
            e2 = identifiers.elements();
		// Chunk the list into sizes of 200 and then make a search into the directory.
        
            Vector chunkVect = new Vector();
            int cntVec=0;
		for ( ;null != e2 && e2.hasMoreElements();){
			chunkVect.addElement((String)e2.nextElement());
			cntVec++;
			if((cntVec == 200 ) || (e2.hasMoreElements() == false)) {
			// Now we have a vector of at most 200 items.
                for(Enumeration e = attributes.elements() ; null != e && e.hasMoreElements();)  
				{
				    temp_substr = (String)e.nextElement();
				
				    if(array_att.equalsIgnoreCase(temp_substr)) {
					    fn_substr  = createSearchFilter("givenName",chunkVect,bSubstring);
					    filterCount = filterCount + 1 ;
                    }
				    if(array_att_2.equalsIgnoreCase(temp_substr)) {
                        ln_substr =createSearchFilter("sn",chunkVect,bSubstring);
					    filterCount = filterCount + 1;
				    }
				    if(array_att_3.equalsIgnoreCase(temp_substr)) {
					    uid_substr = createSearchFilter(uidAttrName,chunkVect,bSubstring);
					    filterCount = filterCount + 1;
                    }
                }
                
        if (filterCount == 1)
            filter =  fn_substr + ln_substr + uid_substr;
        else if (filterCount > 1)
            filter = "(|" + fn_substr + ln_substr + uid_substr + ")";
        
			    // Any chunk with results marks the whole search as successful
			    if (getUserInfoHelperBulk(filter,bAttributes,dirInfoResults))
			        gotresults = true;
			    trace.infoTraceExit("getUserInfoBySimpleFilterBulk");
			    cntVec = 0;
			    chunkVect.removeAllElements();
            }
        }
		}
        
        
        else {
            for(Enumeration e = attributes.elements() ; null != e && e.hasMoreElements();)  
			{
				temp_substr =  (String)e.nextElement();
				if(array_att.equalsIgnoreCase(temp_substr)) {
					fn_substr  = createSearchFilter("givenName",identifiers,bSubstring);
					filterCount = filterCount + 1 ;
				}
				if(array_att_2.equalsIgnoreCase(temp_substr)) {
					ln_substr =createSearchFilter("sn",identifiers,bSubstring);
					filterCount = filterCount + 1;
				}
				if(array_att_3.equalsIgnoreCase(temp_substr)) {
					uid_substr = createSearchFilter(uidAttrName,identifiers,bSubstring);
					filterCount = filterCount + 1;
				}
			}
            
			if (filterCount ==1)
			filter = fn_substr + ln_substr + uid_substr;
			else if (filterCount > 1  )
			filter = "(|" + fn_substr + ln_substr + uid_substr + ")";
            
			if (getUserInfoHelperBulk(filter,bAttributes,dirInfoResults))
			    gotresults = true;
			
        }

       

      
        
        if (gotresults == true)
        dirInfoResults.insertElementAt(new DirUserInfo("true", "true", "true", "true", "true", "true", "true", "true"), 0);
        else
		dirInfoResults.insertElementAt(new DirUserInfo("false", "false", "false", "false", "false", "false", "false", "false"), 0);
		   
	    trace.infoTraceExit("getUserInfoBySimpleFilterBulk");
		return dirInfoResults;
	}
	
    
    public Vector getUserInfoSystem(String name) throws Exception{

        return getUserInfo(name, true, false, true);
        
    }
	
    /*************************************************************** 
     * This method gets the firt name
     * and last name of a user given their user id
	 ***************************************************************/
	public String getUserName(String phone)
        throws OperationError
    {

        trace.infoTraceEnter("getUserName");

        NamingEnumeration results = null;

        SearchControls ctls = null;
        String filter = "";

        String fullName = "";
        String lastName = "";
        String firstName = "";
        Attributes Attrs=null;

        if ((null == phone) || (phone.equals("")))
        throw new OperationError(300, "Operation not supported");

        try {
            ctls = new SearchControls ();
            String [] attrname = {"givenName","sn"};
            ctls.setReturningAttributes (attrname);

            if ((null != phone)&&(phone.length() > 0)) {
                filter = filter + "(&"+baseFilter;
                filter = filter +"(" + uidAttrName + "="+ escapeFilter(phone)+ "))";
            }
            else {
                filter = baseFilter;
            }

            ctls.setSearchScope(SearchControls.SUBTREE_SCOPE);
            SearchResult sr;
            sr = null;

            int tries=0;
	        boolean complete = false;
	        while( (!complete)&&(tries <= MAX_TRIES ) )
		    {
                try { 
                    results = ctx.search(config.getUserBase(), filter, ctls);
                    complete = true;
                }
                catch(CommunicationException ce) {
                    if(tries < MAX_TRIES) {
                        if(tries>0)
                            Sleep();
                        makeConnection();
                    }
                    tries++;
                }
            }

            if(tries > MAX_TRIES) {

                trace.errorTrace("Could not connect to LDAP Server\n");
                OperationError oe = new OperationError(
                    -1101,
			        "Error: Cannot Conenct to LDAP directory. Exceeded the max# of tries");
                oe.fillInStackTrace();
                throw oe;
            }

            if (results != null && results.hasMore()) 
            {

                sr = (SearchResult)results.next();
	
                if(sr != null )
                {
                    Attrs = (Attributes)sr.getAttributes();
	
                    if (Attrs == null) {
                        return "";
                    }
	
		            Attribute obj51 = (Attribute)Attrs.get("givenName");
		            if (obj51 != null)
		            firstName = ((String)((obj51).get()));
		
		            Attribute obj52 = (Attribute)Attrs.get("sn");
		            if (obj52 != null)
		            lastName = ((String)((obj52).get()));
          		
		            fullName = firstName +" "+ lastName ;
                } // END IF SR!= null
            }
            results.close();
        } // end try
        catch (Exception e) 
        {
            e.printStackTrace();
            trace.errorTrace ("User Base = " + config.getUserBase()+ " Filter =" + filter);
            trace.exceptionTrace (e);
			trace.infoTraceError("getUserName");
            throw new OperationError(1002,
					 e.getMessage());
        }
        trace.infoTraceExit("getUserName");
        return(fullName);
    }

	/*************************************************************** 
     * This method gets the firt name
     * and last name of a user given their TelephoneNumber
	 ***************************************************************/

    public Vector getUserNames(String phone)
        throws OperationError
    {

        trace.infoTraceEnter("getUserNames");
        SearchControls ctls = null;
        String filter = "";
		NamingEnumeration results = null;
        String firstName = "";
        String lastName = "";
        String fullName="";
        Vector nameVector = new Vector();
        if ((null == phone) || (phone.equals("")))
        throw new OperationError(300, "Operation not supported");

        try {
            ctls = new SearchControls ();
            String [] attrname = {"givenName","sn"};
            ctls.setReturningAttributes (attrname);

            if ((null != phone)&&(phone.length() > 0)) {
                filter = filter + "(&"+baseFilter;
                filter = filter +"(" + "telephoneNumber" + "="+ escapeFilter(phone) + "))";
            }
            else {
                filter = baseFilter;
            }

            ctls.setSearchScope(SearchControls.SUBTREE_SCOPE);
            SearchResult sr;
            sr = null;

            boolean complete = false;
            int tries=0;
            while( (!complete)&&(tries <= MAX_TRIES ) )
            {
                try {
                    results = ctx.search(config.getUserBase(), filter, ctls);
                    complete = true;
                }
                catch(CommunicationException ce) {
                    if(tries < MAX_TRIES) {
                        if(tries>0)
                            Sleep();
                        makeConnection();
                    }
                    tries++;
                }
            }

            if(tries > MAX_TRIES) {

                trace.errorTrace("Could not connect to LDAP Server\n");
                OperationError oe = new OperationError(
                    -1101,
                    "Error: Cannot Conenct to LDAP directory. Exceeded the max# of tries");
                oe.fillInStackTrace();
                throw oe;
            }

            if (results != null) 
		    {
                while (results != null && results.hasMore())
                {

                    sr = (SearchResult)results.next();
		
                    if(sr == null )
                    continue;
		    
                    Attributes ablistattrs = sr.getAttributes();
                    if(ablistattrs == null)
                    continue;
		    
                    Attribute obj51 = (Attribute)ablistattrs.get("givenName");
                    if (obj51 != null)
                    firstName = ((String)((obj51).get()));
                    Attribute obj52 = (Attribute)ablistattrs.get("sn");
                    if (obj52 != null)
                    lastName = ((String)((obj52).get()));
                    fullName = firstName +" "+ lastName;
                    nameVector.addElement(new String(fullName));
                }
            }
	    
            results.close();
         // end try
        }
        catch (Exception e) 
        {
            e.printStackTrace();
            trace.errorTrace ("User Base = " + config.getUserBase()+ " Filter =" + filter);
            trace.exceptionTrace (e);
			trace.infoTraceError("getUserNames");
            throw new OperationError(1003,
                                         e.getMessage());
        }
        trace.infoTraceExit("getUserNames");
        return(nameVector);
    }
	
    
    
    
    
    /*********************************************************************************
     *   THIS METHOD AUTHENTICATES A USER AUTHENTICATE_USERS_BY_ID_AND_PASSWORD  
     * INPUT: Requires both User ID and password
     *********************************************************************************/
    public boolean AuthenticateUserWithPassword(String userName ,String password) 
        throws Exception
    {

        String temp = "";
        String query = "";
        NamingEnumeration results = null;
        Attributes Attrs=null;
        String userAccess = "";

        trace.infoTraceEnter("authenticateUserWithPassword");
        try
        {   
	    
            if((null==userName)||(userName.trim().equals(""))||(password==null) || (password.trim().equals("")))
            {
                return false;
            }
		
            // Decrypt the password before use.
            String temppass = config.decryptPassword(password);

            SearchControls ctls = new SearchControls ();
            String [] attrname = {"ciscoatUserProfileString"};
            ctls.setReturningAttributes (attrname);

            String query1 = "(&(objectclass=" + DirConfigInfo.userObjectClass + ")"
                + "(" + uidAttrName + "="+ escapeFilter(userName) + "))";

	    
            ctls.setSearchScope(SearchControls.SUBTREE_SCOPE);

            boolean complete = false;
            int tries=0;
            while( (!complete)&&(tries <= MAX_TRIES ) )
		    {
			try
			{
			    results = ctx.search(config.getUserBase(), query1, ctls);
			    complete = true;
			}
			catch(CommunicationException ce)
			{
			    if(tries < MAX_TRIES)
			    {
				if(tries>0) Sleep(); // Sleep Here only after the 1st attempt
				makeConnection();
			    }
			    tries++;
                // Now lets try connecting again
			}
		    }

            if(tries > MAX_TRIES){

                trace.infoTraceError("authenticateUserWithPassword");
                OperationError oe = new OperationError(
                    -1101,
				 "Error: Cannot Connect to LDAP directory. Exceeded the max# of tries");
                oe.fillInStackTrace();
                throw oe;
            }// Max Tries failed does not even connect to the directory
	
            if((results != null) && (results.hasMore()))
            {

                String dn1 = "";

                SearchResult sr1 = (SearchResult)results.next();

                if(sr1.isRelative()) {

                    String result_string =sr1.getName();
                    dn1 = processName(result_string)+", " + config.getUserBase();
                    trace.infoTrace( "DN (relative ) " + dn1);
                }
                else {
                    dn1 = processName(sr1.getName());

                    if (isLDAPURL(dn1)) {
                        trace.infoTrace ("URL DN returned  "+ dn1);
                        // Decode of the dn. To convert it to printable characters
                        dn1 = convertToBindDN(URLDecoder.decode(dn1));

                        if (null == dn1  || dn1.length() ==0) {
                            throw new OperationError(-2010, "Failed to parse dn \n");
                        }

                        trace.infoTrace ("Bind DN  "+ dn1);
                    } // End of isLDAP URL

                    trace.infoTrace( "DN (absolute) " + dn1);
                } // End !IsRelative
		    
                trace.infoTraceExit("authenticateUserWithPassword ");
                return authenticate(dn1, temppass);
            }
            trace.infoTraceExit("authenticateUserWithPassword ");
            return(false);
	    
        }
        catch (Exception e) 
        {
            trace.infoTraceError("authenticateUserWithPassword");
            e.printStackTrace();
            trace.exceptionTrace (e);
            // Throw the exception to higher level to let them know
            // about the exception
            throw e;
        }
    }
}
