package DirUser;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.lang.reflect.Array;
import java.net.URLDecoder;
import java.util.Enumeration;
import java.util.Hashtable;

import javax.naming.CommunicationException;
import javax.naming.Context;
import javax.naming.NamingEnumeration;
import javax.naming.directory.Attribute;
import javax.naming.directory.Attributes;
import javax.naming.directory.BasicAttribute;
import javax.naming.directory.BasicAttributes;
import javax.naming.directory.DirContext;
import javax.naming.directory.InitialDirContext;
import javax.naming.directory.ModificationItem;
import javax.naming.directory.SearchControls;
import javax.naming.directory.SearchResult;
import javax.naming.ldap.Rdn;

/**
*
* DirUser.DirConfigParam
* Abstraction call to manage system configuration configParams
*/
public class DirConfigParam {

    /** information on the directory -- URL, SSL on/off and port # */
    private DirConfigInfo   config;
    //
    // name of the DirContext Environment values
    //
    private Hashtable           env;
    // Directory context
    private DirContext          ctx         = null;

    // directory related
    private static int MAX_TRIES = 3;
    /**
     * Upper bound on the number of values held for one multi-valued attribute. The fixed arrays in
     * this class are sized by it.
     */
    private static int MAX_MULTIVALUE_SIZE = 20;
    private static String searchBase = "";

    // OCCL error code
    private static int COMMONNAME_ERR = -2;
    private static int EXCEPTION_ERR = -3;
    private static int SEARCHBASE_ERR = -4;
    private static int FILE_NOT_FOUND_ERR = -5;
    private static int ATTR_MISMATCH_ERR = -6;
    private static int OUTPUTFILE_ERR = -1;

  // Module Trace
  public static TraceModuleImpl trace;

    private String uidAttrName = null;

    /**
     * Delay in milliseconds applied by Sleep() between later retries of delete and GUID lookup.
     */
    static long retryDelay = 5000;

  ///////////////////////////////////////////////////////////////////////////////////////////////////
  /**
  * Constructor
  * @param context
  */
  public DirConfigParam(DirContext context) throws Exception
  {
        ctx = context;

        //get trace reference
        trace = DirUser_2.trace;

        config = new DirConfigInfo();
        // The user lookup attribute comes from configuration when it is set. Otherwise it defaults
        // to sAMAccountName for directory type "ADS" and to mail for every other type.
        if (null==DirConfigInfo.userSearchAttr)
            {
               if(!DirConfigInfo.dirType.equalsIgnoreCase("ADS"))
                    uidAttrName="mail";
               else
                    uidAttrName="sAMAccountName";
            }
       else
           uidAttrName=DirConfigInfo.userSearchAttr;


  }

  /**
    * This function gets the integer Configuration values
  * @param nodeName:     node name to get  configuration values
  * @param containerName: container under which nature info is stored
  * @exception Exception
  */
  public Integer[] getIntegerValue (String nodeName, String containerName)throws Exception
        {

                trace.infoTraceEnter ("getIntegerValue");

                Integer tmpIntArray[] = null;
                int     bRetCode = -1;

                // key- node name, obj: DirConfigParamRecord
                Hashtable tmpCfgParamRetHash= new Hashtable();
                // used to retrieve the hashtable
                Enumeration         tmpCfgParamRetHashEnum;
                String              tmpStr;
                DirConfigParamRecord    pDirCfgParamRecord2;

                try
                    {
                        // check for the validity of the nodeName
                            if (! checkNodename(nodeName))
                            {
                                trace.infoTraceExit ("getIntegerValue");
                                return null;
                            }

                    // get config column data for node
                    if ( ( bRetCode =getConfigParam (nodeName, containerName,tmpCfgParamRetHash) ) >= 0)
                    {
                        // get all the keys of the hashtable in an enumeration
                        tmpCfgParamRetHashEnum = tmpCfgParamRetHash.keys();

                        // get the element from the enmeration
                        if (tmpCfgParamRetHashEnum.hasMoreElements())
                        {
                            // get the key
                            tmpStr = (String) tmpCfgParamRetHashEnum.nextElement();
                            pDirCfgParamRecord2 = (DirConfigParamRecord) tmpCfgParamRetHash.get (tmpStr);

                            String recordType = pDirCfgParamRecord2.getType();

                            // A node stored under another config class is reported as a mismatch
                            // and gives null rather than a converted value.
                            if ( !recordType.equalsIgnoreCase("ciscoCCNatConfigInfoIntValueMulti"))
                            {
                                trace.errorTrace (recordType);
                                trace.errorTrace ("Attribute mismatch");
                                    trace.infoTraceExit ("getIntegerValue");
                                    return null;
                            }

                            // create a new instance of the integer array
                            tmpIntArray = new Integer[MAX_MULTIVALUE_SIZE];
                            // The array returned is the record's own array. Slots after the stored
                            // values are null, up to 20 in all.
                            tmpIntArray = pDirCfgParamRecord2.getIntegerValue();
                        }
                    }
                }

                catch (Exception e)
                {
                    e.printStackTrace();
                    trace.exceptionTrace (e);
                    trace.infoTraceError ("getIntegerValue");
                    throw e;
                }
                trace.infoTraceExit ("getIntegerValue");
                return tmpIntArray;
        }


    /**
    * This function gets the string configuration values
    * @param nodeName:     node name to get  configuration values
    * @param containerName: container under which nature info is stored
    * @exception Exception
    */
  public String[] getStringValue (String nodeName, String containerName)throws Exception
  {


    trace.infoTraceEnter ("getStringValue");

    String  tmpStringArray[] = null;
    int             bRetCode = -1;

    // key- node name, obj: DirConfigParamRecord
    Hashtable           tmpCfgParamRetHash= new Hashtable();
    // used to retrieve the hashtable
    Enumeration         tmpCfgParamRetHashEnum;
    String              tmpStr;
    DirConfigParamRecord    pDirCfgParamRecord2;

    try
    {
            // check for the validity of the nodeName
                if (! checkNodename(nodeName))
                {
                    trace.infoTraceExit ("getStringValue");
                    return null;
                }
        // get config column data for node
        if ( ( bRetCode =getConfigParam (nodeName, containerName,tmpCfgParamRetHash) ) >= 0)
        {

            // get all the keys of the hashtable in an enumeration
            tmpCfgParamRetHashEnum = tmpCfgParamRetHash.keys();
            // get the element from the enmeration
            if (tmpCfgParamRetHashEnum.hasMoreElements())
            {
                // get the key
                tmpStr = (String) tmpCfgParamRetHashEnum.nextElement();
                // get the element from the record
                pDirCfgParamRecord2 = (DirConfigParamRecord) tmpCfgParamRetHash.get (tmpStr);
                String recordType = pDirCfgParamRecord2.getType();

                // check for the record type
                if (recordType.equalsIgnoreCase("ciscoCCNatConfigInfoCESValueMulti") ||
                    recordType.equalsIgnoreCase("ciscoCCNatConfigInfoCISValueMulti")    )
                {

                            // create a new instance of the string array
                            tmpStringArray = new String[MAX_MULTIVALUE_SIZE];
                            tmpStringArray = pDirCfgParamRecord2.getStringValue();
                }
                else
                {
                        trace.errorTrace (recordType);
                        trace.errorTrace ("Attribute mismatch");
                            trace.infoTraceExit ("getStringValue");
                            return null;
                }
            }
            else
            {
                trace.infoTraceExit ("getStringValue");
                return null;
            }
        }else
        {
            trace.infoTraceExit ("getStringValue");
            return null;
        }
    }

    catch (Exception e)
    {
        e.printStackTrace();
        trace.exceptionTrace (e);
        trace.infoTraceError ("getStringValue");
        throw e;
    }

    trace.infoTraceExit ("getStringValue");
    return tmpStringArray;
  }

    /**
    * This function gets the DN based Processconfig values
    * @param nodeName:     node name to get  configuration values
    * @param containerName: container under which nature info is stored
    * @exception Exception
    */
  public String[] getDNValue (String nodeName, String containerName)throws Exception
  {
    trace.infoTraceEnter ("getDNValue");

    String  tmpStringArray[] = null;
    int             bRetCode = -1;

    // key- node name, obj: DirConfigParamRecord
    Hashtable           tmpCfgParamRetHash= new Hashtable();
    // used to retrieve the hashtable
    Enumeration         tmpCfgParamRetHashEnum;
    String              tmpStr;
    DirConfigParamRecord    pDirCfgParamRecord2;

    try
    {
            // check for the validity of the nodeName
                if (! checkNodename(nodeName))
                {
                    trace.infoTraceExit ("getDNValue");
                    return null;
                }

        // get config column data for node
        if ( ( bRetCode =getConfigParam (nodeName, containerName,tmpCfgParamRetHash) ) >= 0)
        {

            // get all the keys of the hashtable in an enumeration
            tmpCfgParamRetHashEnum = tmpCfgParamRetHash.keys();

            // get the element from the enmeration
            if (tmpCfgParamRetHashEnum.hasMoreElements())
            {
                // get the key
                tmpStr = (String) tmpCfgParamRetHashEnum.nextElement();
                // get the element from the record
                pDirCfgParamRecord2 = (DirConfigParamRecord) tmpCfgParamRetHash.get (tmpStr);
                String recordType = pDirCfgParamRecord2.getType();

                // check for the record type
                if (recordType.equalsIgnoreCase("ciscoCCNatConfigInfoDNValue"))
                {

                        tmpStringArray = pDirCfgParamRecord2.getStringValue();
                }
                else
                {
                        trace.errorTrace (recordType);
                        trace.errorTrace ("Attribute mismatch");
                            trace.infoTraceExit ("getDNValue");
                            return null;
                }
            }
        }
    }

    catch (Exception e)
    {
        e.printStackTrace();
        trace.exceptionTrace (e);
        trace.infoTraceError ("getDNValue");
        throw e;
    }

    trace.infoTraceExit ("getDNValue");
    return tmpStringArray;
   }


    /**
    * This function gets the Blob Process Config values
    * @param nodeName:     node name to get  configuration values
    * @param containerName: container under which nature info is stored
    * @exception Exception
    */
     public byte[] getBinaryValue (String nodeName, String containerName)throws Exception
      {

    trace.infoTraceEnter ("getBinaryValue");

    Object  tmpBText = null;
    int             bRetCode = -1;

    // key- node name, obj: DirConfigParamRecord
    Hashtable           tmpCfgParamRetHash= new Hashtable();
    // used to retrieve the hashtable
    Enumeration         tmpCfgParamRetHashEnum;
    String              tmpStr;
    DirConfigParamRecord    pDirCfgParamRecord2;

    try
    {
            // check for the validity of the nodeName
                if (! checkNodename(nodeName))
                {
                    trace.infoTraceExit ("getBinaryValue");
                    return null;
                }

        // get config column data for node
        if ( ( bRetCode =getConfigParam (nodeName, containerName,tmpCfgParamRetHash) ) >= 0)
        {

            // get all the keys of the hashtable in an enumeration
            tmpCfgParamRetHashEnum = tmpCfgParamRetHash.keys();

            // get the element from the enmeration
            if (tmpCfgParamRetHashEnum.hasMoreElements())
            {
                // get the key
                tmpStr = (String) tmpCfgParamRetHashEnum.nextElement();
                // get the element from the record
                pDirCfgParamRecord2 = (DirConfigParamRecord) tmpCfgParamRetHash.get (tmpStr);
                String recordType = pDirCfgParamRecord2.getType();

                // check for the record type
                if (recordType.equalsIgnoreCase("ciscoCCNatConfigInfoBlobValue"))
                {

                        tmpBText = pDirCfgParamRecord2.getBinaryValue();
                }
                else
                {
                        trace.errorTrace (recordType);
                        trace.errorTrace ("Attribute mismatch");
                            trace.infoTraceExit ("getBinaryValue");
                            return null;
                }
            }
        }
    }

    catch (Exception e)
    {
        e.printStackTrace();
        trace.exceptionTrace (e);
        trace.infoTraceError ("getBinaryValue");
        throw e;
    }

    trace.infoTraceExit ("getBinaryValue");
    return (byte []) tmpBText;
    }

    /**
    * It exports the BlobValue into a file
    * @param nodeName: node name
    * @param ouName: Operation Unit Name
    * @param filePath: file path to write to.
    * @exception Exception
    */
    public int exportBinaryFile (String nodeName, String ouName, String filePath) throws Exception
    {
        trace.infoTraceEnter ("exportBinaryFile");

        int             bRetCode = -1;
        Hashtable           tmpCfgParamRetHash= new Hashtable();
            Enumeration         tmpCfgParamRetHashEnum;
            String          tmpStr= null;
            DirConfigParamRecord    pDirCfgParamRecord2 = null;
            byte[]          tmpBText = null;
            FileOutputStream    outFile = null;
            File            outFileStr = null;

            try
        {
            // open the file
            try
            {
                // The output file is opened, and so truncated, before the node is looked up. A
                // missing node or a type mismatch still leaves an empty or truncated file.
                outFileStr      = new File (filePath);
                outFile         = new FileOutputStream (outFileStr);
            }
            catch (FileNotFoundException fnfe)
            {
                trace.errorTrace ("Fail to open output file");
                trace.infoTraceExit ("exportBinaryFile");
                // A file that cannot be opened returns OUTPUTFILE_ERR (-1). This is the same code
                // as a bad node name or a type mismatch, so callers cannot tell these apart by the
                // return value.
                return OUTPUTFILE_ERR;
            }

            catch (Exception ignore)
            {
                trace.errorTrace ("Fail to open output file");
                trace.infoTraceExit ("exportBinaryFile");
                return OUTPUTFILE_ERR;
            }

            // check for the validity of the nodeName
                if (! checkNodename(nodeName))
                {
                    trace.infoTraceExit ("exportBinaryFile");
                    return -1;
                }

            // get binary value for node
            if ( ( bRetCode =getConfigParam (nodeName, ouName,tmpCfgParamRetHash) ) >= 0)
            {

                // get all the keys of the hashtable in an enumeration
                tmpCfgParamRetHashEnum = tmpCfgParamRetHash.keys();

                // get the element from the enmeration
                if (tmpCfgParamRetHashEnum.hasMoreElements())
                {
                    // get the key
                    tmpStr = (String) tmpCfgParamRetHashEnum.nextElement();
                    // get the element from the record
                    pDirCfgParamRecord2 = (DirConfigParamRecord) tmpCfgParamRetHash.get (tmpStr);
                    String recordType = pDirCfgParamRecord2.getType();

                    // check for the record type
                    if (recordType.equalsIgnoreCase("ciscoCCNatConfigInfoBlobValue"))
                    {
                        // write to file
                        tmpBText = pDirCfgParamRecord2.getBinaryValue();
                            outFile.write (tmpBText);
                    }
                    else
                    {
                        trace.errorTrace (recordType);
                        trace.errorTrace ("Attribute mismatch");
                            trace.infoTraceExit ("exportBinaryFile");
                            return -1;
                    }
                }
            }
            else
            {
                // no such node: getConfigParam's code is returned
                outFile.close ();
                trace.infoTraceExit ("exportBinaryFile");
                return bRetCode;
            }
            // close the file:
            outFile.close ();
        }

        catch (Exception e)
        {
            e.printStackTrace();
            trace.exceptionTrace (e);
            trace.infoTraceError ("exportBinaryFile");
            throw e;
        }
        trace.infoTraceExit ("exportBinaryFile");
        return 0;
    }

 /**
  * getConfigParam()
  * Retrieves configuration parameter for the specified node and populates
  * an hashTable.
  *
  * @param nodeName:     node name to get  configuration values,
  *                  all nodes are retrieved when it is null or empty.
  * @param baseName: container under which nature info is stored,
  *                  use default when it is null or empty.
  * @param results-- Hashtable to be used to populate from the directory
  *                  Note: The keys in the hashtable are the node names,
  *                  the values are DirConfigParamRecord objects.
  *
  * @return: number of records found, -1: no config data found,
  *          other negative values on error
  * */
public int getConfigParam(String nodeName, String baseName, Hashtable results)throws Exception
{

        trace.infoTraceEnter("getConfigParam");

        Attribute   tmpAttr;
        String      tmpStr= "";
        // handle to the search result
        NamingEnumeration ansList=null;
        // declarations
        Attributes                  searchResults;
    int                         objListCnt=-1;
    String                  retrievedNodeName[]     = new String[MAX_MULTIVALUE_SIZE];
    Integer                 retrievedIntegerValue[] = new Integer[MAX_MULTIVALUE_SIZE];
    byte[]                  retrievedBinaryValue = null;
    String                  recordType = null;

    // get the searchbase from the container name.
    searchBase = setSearchBase(baseName);
    if (searchBase.length()==0)
       {
           // error in retreiving the searchbase. Return
           trace.infoTraceExit("getConfigParam");
           return SEARCHBASE_ERR;
       }

       //clear the hashtable
       results.clear();

    try {
           SearchControls searchCtls = new SearchControls();
           // A null list of returning attributes asks the server for all attributes, which is
           // needed because the value attribute depends on the object class.
           searchCtls.setReturningAttributes(null);

           // Only these five config object classes are read. Each one maps below to the single
           // value attribute that records of that class carry.
           String objectFilter = "(|(objectclass=ciscoCCNocConfigInfoInt)(objectclass=ciscoCCNocConfigInfoCIS)(objectclass=ciscoCCNocConfigInfoCES)(objectclass=ciscoCCNocConfigInfoDN)(objectclass=ciscoCCNocConfigInfoBlob))";
           if (null != nodeName)
           {
               nodeName = nodeName.trim();
               if (0 != nodeName.length())
               {
                   // need to add nodefilter
                   objectFilter = "(&" + objectFilter + "(" +  "cn" + "="+DirUser_2.escapeFilter(nodeName)+"))";
               }
           }

           searchCtls.setSearchScope(SearchControls.ONELEVEL_SCOPE);
           int cnt = 0;
           boolean bSearchDone = false;
           // Each CommunicationException rebuilds ctx and retries, up to MAX_TRIES (3) attempts in
           // all. Three failures in a row return EXCEPTION_ERR. Other exceptions are not retried
           // here.
           while( (bSearchDone ==false ) && (cnt < MAX_TRIES) ){
               try{
                   // The base is re-formatted on each attempt against the current ctx, which
                   // makeConnection may just have replaced.
                   searchBase = CommonUtil.reFormatDN(searchBase, ctx);
                   ansList  = ctx.search( searchBase, objectFilter, searchCtls);
                   bSearchDone = true;
               }catch(CommunicationException commE)
               {
                //make connection again
                makeConnection();
                cnt++;
               }
           }
           if(cnt >= MAX_TRIES )
           {
               trace.errorTrace("Fail to conenct to directory");
               trace.infoTraceExit("getConfigParam");
               return EXCEPTION_ERR;
           }

           // if values are retrieved from the directory,
           // traverse through them
           while (null != ansList && ansList.hasMore())
                {
                        // retrieve results for each entry
                          searchResults = ((SearchResult) ansList.next()).getAttributes();

                          Attribute objectAtt = searchResults.get("objectClass");
                          if(null == objectAtt)
                          {
                                continue;
                          }

                          NamingEnumeration allObjValues = objectAtt.getAll();
                          // The object class values are scanned until one of the five known
                          // classes is found. Classes such as "top" fall through to continue and
                          // are skipped.
                          while (null != allObjValues && allObjValues.hasMore())
                          {
                                String objName = (String) allObjValues.next();
                                if( (null != objName) && (objName.length()>0))
                                {
                                        recordType = "" ;
                                        if (objName.equalsIgnoreCase("ciscoCCNocConfigInfoInt"))
                                        {
                                                recordType = "ciscoCCNatConfigInfoIntValueMulti";
                                        }
                                        else if (objName.equalsIgnoreCase("ciscoCCNocConfigInfoCIS"))
                                        {
                                                recordType = "ciscoCCNatConfigInfoCISValueMulti";
                                        }
                                        else if (objName.equalsIgnoreCase("ciscoCCNocConfigInfoCES"))
                                        {
                                                recordType = "ciscoCCNatConfigInfoCESValueMulti";
                                        }
                                        else if (objName.equalsIgnoreCase("ciscoCCNocConfigInfoDN"))
                                        {
                                                recordType = "ciscoCCNatConfigInfoDNValue";
                                        }
                                		else if (objName.equalsIgnoreCase("ciscoCCNocConfigInfoBlob"))
                                		{
                                        	recordType = "ciscoCCNatConfigInfoBlobValue";
                                		}
                    						else
                                		{
                                        	continue;
                                		}

                                		if( (null != recordType) || (recordType.length()>0))
                                		{
                                        	break;
                                		}
                          		}
                          }

                      	allObjValues.close();

                         // Entries whose object classes include none of the known config classes
                         // are not added to results.
                         if ( (null == recordType) || (recordType.length()<=0))
                         {
                           continue;
                        } else {
                          // get the cn attribute, value which is cn
                          if ((null== nodeName) || (nodeName.length() == 0))
                          {
                            tmpAttr = searchResults.get ( "cn" );
                            if(null == tmpAttr)
                            {
                                continue;
                            }

                            allObjValues = tmpAttr.getAll();
                            if ((null == allObjValues) || (!allObjValues.hasMore()))
                            {
                                allObjValues.close();
                                continue;
                            }

                            tmpStr = (String) allObjValues.next();
                            if(null == tmpStr || tmpStr.length()<=0)
                            {
                                continue;
                            }
                          }
                          else
                          {
                              tmpStr = nodeName;
                          }
                          allObjValues.close();

                          // An entry whose value attribute is absent is left out of results and
                          // does not add to the count.
                          tmpAttr = searchResults.get(recordType);
                          if( null != tmpAttr)
                          {
                             if( recordType.equalsIgnoreCase("ciscoCCNatConfigInfoCISValueMulti") ||
                                 recordType.equalsIgnoreCase("ciscoCCNatConfigInfoCESValueMulti") ||
                                 recordType.equalsIgnoreCase("ciscoCCNatConfigInfoDNValue")           )
                            {
                                // get all the objects
                                allObjValues = tmpAttr.getAll();
                                int cap=0;
                                while( null != allObjValues && allObjValues.hasMore())
                                {
                                   String value = (String)allObjValues.next();
                                   // Empty strings are dropped. The kept values are packed at the
                                   // front of the array, and the slots after them are set to null.
                                   if(value.length()>0)
                                   {
                                        // The buffer is shared across all entries and holds 20
                                        // slots. The reset loop below clears values left from the
                                        // previous entry.
                                        retrievedNodeName[cap]=value;
                                        cap++;
                                   }
                                }
                                for(int i=cap; i<MAX_MULTIVALUE_SIZE; i++)
                                {
                                   retrievedNodeName[i]=null;
                                }
                                allObjValues.close();
                                objListCnt++;
                                results.put( tmpStr, new DirConfigParamRecord(recordType, retrievedNodeName, null,null ));
                            }
                            else if( recordType.equalsIgnoreCase("ciscoCCNatConfigInfoIntValueMulti") )
                            {
                                // get all the objects
                                allObjValues = tmpAttr.getAll();
                                int cap=0;
                                while( null != allObjValues && allObjValues.hasMore())
                                {
                                   String value = (String)allObjValues.next();
                                   if(value.length()>0)
                                   {
                                        // Integer.decode accepts decimal, "0x"/"#" hex and
                                        // leading-0 octal. For example, "010" reads as 8 and
                                        // "0x1F" as 31. A value it cannot parse throws out of the
                                        // whole method.
                                        retrievedIntegerValue[cap]=Integer.decode(value);
                                        cap++;
                                   }
                                }
                                for(int i=cap; i<MAX_MULTIVALUE_SIZE; i++)
                                {
                                   retrievedIntegerValue[i]=null;
                                }
                                allObjValues.close();
                                objListCnt++;
                                results.put( tmpStr, new DirConfigParamRecord(recordType, null, retrievedIntegerValue,null ));
                            }
                    		else if( recordType.equalsIgnoreCase("ciscoCCNatConfigInfoBlobValue") )
                    		{
                                // get all the objects
                                allObjValues = tmpAttr.getAll();
                                retrievedBinaryValue = null;
                                if( null != allObjValues && allObjValues.hasMore())
                                {
                               		 byte[] value = (byte[])allObjValues.next();
                               		 if(value.length>0)
                               		 {
                               		 		retrievedBinaryValue= value;
                               		 }
                              	allObjValues.close();
                                }
                                
                                objListCnt++;
                                results.put( tmpStr, new DirConfigParamRecord(recordType, null, null,retrievedBinaryValue ));
                            }
                        }
                    }
                }
                ansList.close();
            }catch (Exception e)
            {
            e.printStackTrace();
                trace.exceptionTrace (e);
                trace.infoTraceError ("getConfigParam");
                throw e;
            }
                trace.infoTraceExit ("getConfigParam");
                // objListCnt starts at -1 and counts records added. For example, three records
                // leave it at 2 and the method returns 3. When nothing was added it stays at -1,
                // which is returned as "no config data".
                if(objListCnt>=0)
                    return (objListCnt+1);
                else
                    return objListCnt;
    }

    /**
    *
    * Deletes a record from the directory.
    * delete the object with the cn=nodeName.
    *
    * Returns: 0 success, -1: fail
    * @param nodeName: nodeName to get configuration values.
    * @param baseName: container under which nature info is stored.
    * @exception Exception
    */
  public int deleteConfigParam(String nodeName, String baseName)throws Exception
  {
        trace.infoTraceEnter ("deleteConfigParam");
        // declarations

    int   iResult=-1;

    NamingEnumeration ansList=null;

        // check for the validity of the nodeName
        if (! checkNodename(nodeName))
        {
            trace.infoTraceExit("deleteConfigParam");
            return COMMONNAME_ERR;
        }


        // get the searchbase from the container name.
    searchBase = setSearchBase(baseName);
    if (searchBase.length()==0)
       {
       // error in retreiving the searchbase. Return
       trace.infoTraceExit("deleteConfigParam");
       return SEARCHBASE_ERR;
    }

    try  {
           SearchControls searchCtls = new SearchControls();
           searchCtls.setReturningAttributes(null);

           String objectFilter="";
           // Only the cn is matched, so the entry is found whatever its object class is.
           String  nodeFilter = "(" +  "cn" + "="+DirUser_2.escapeFilter(nodeName)+")";
           objectFilter = objectFilter + nodeFilter;

           searchCtls.setSearchScope(SearchControls.ONELEVEL_SCOPE);
           int cnt = 0;
           boolean bSearchDone = false;
           while( (bSearchDone ==false ) && (cnt < MAX_TRIES) ){
               try{
                   searchBase = CommonUtil.reFormatDN(searchBase, ctx);
                   ansList  = ctx.search( searchBase, objectFilter, searchCtls);
                   bSearchDone = true;
               }catch(CommunicationException commE)
               {
                //make connection again
                makeConnection();
                cnt++;
               }
           }
           if(cnt >= MAX_TRIES )
           {
               trace.errorTrace("Fail to conenct to directory");
               trace.infoTraceExit("deleteConfigParam");
               return EXCEPTION_ERR;
           }

        // if values are retrieved from the directory,
        // delete them
                if (null != ansList && ansList.hasMore())
                {
                    int count=0;
                    boolean bRetry = false;
                    // Allows MAX_TRIES + 1 attempts in all. Reconnects happen after each of the
                    // first MAX_TRIES failures, with a delay of retryDelay before every reconnect
                    // except the first.
                    while ((false == bRetry) &&(count<=MAX_TRIES))
                    {
                        try {
                                ctx.destroySubcontext("cn=" + Rdn.escapeValue(nodeName) + ", "+ searchBase);
                                // iResult becomes 0 only after the delete succeeded. When no entry
                                // matched, it stays -1.
                                iResult= 0;
                                bRetry = true;
                        }catch( CommunicationException ce)
                        {
                            //for communication error, reconnect up to MAX_TRIES times,
                            //waiting before every retry after the first
                            if( count < MAX_TRIES )
                                {
                                if (count > 0) Sleep();
                                makeConnection();
                            }
                            count++;
                        }
                    }
                    // count only goes past MAX_TRIES when every attempt failed with a
                    // communication error. That case is raised as an OperationError with code
                    // -1101.
                    if( count > MAX_TRIES )
                    {   trace.errorTrace("Could not connect to LDAP Server\n");
                        OperationError ae = new OperationError(-1101, "Error: Cannot Conenct to LDAP directory. Exceeded the max# of tries");
                        ae.fillInStackTrace();
                        throw ae;
                    }
                }
        ansList.close();

    }catch (Exception e)
    {
    e.printStackTrace();
        trace.exceptionTrace (e);
        trace.infoTraceError ("deleteConfigParam");
        throw e;
    }
        trace.infoTraceExit ("deleteConfigParam");
        return iResult;
  }

  /**
   * get an update for the integer config data.
   * i.e. IntValueMultivalued
   * Updates a record, if record does not exist, create the record
   * Updates occl Config Info data for the integer configuration
   * returns a integer to indicate success/fail
   *
   * Returns: 0 or Positive value to indicate success, otherwise, fail
   * @param nodeName: nodeName to get configuration values
   * @param intValues: config values to write to
   * @param baseName: container under which nature info is stored
   * @exception Exception
   */
  public int updateConfigInfoInt (String nodeName, Integer[] intValues, String baseName)throws Exception
    {

    trace.infoTraceEnter("updateConfigInfoInt");

        // report error to calling routine
    int rc = -1;

        try {

                    /*  check to see if node name is valid
                    */
            if (! checkNodename(nodeName))
            {
                trace.infoTraceExit("updateConfigInfoInt");
                return COMMONNAME_ERR;
            }

                       /*  get the searchbase from the container name
                    */
        searchBase = setSearchBase(baseName);
    if (searchBase.length()==0)
       {
           // error in retreiving the searchbase. Return
           trace.infoTraceExit("updateConfigInfoInt");
           return SEARCHBASE_ERR;
       }

            rc = updateConfigInfo("ciscoCCNocConfigInfoInt", "ciscoCCNatConfigInfoIntValueMulti", nodeName,null, intValues,null);
            }
            catch (Exception e)
            {
            e.printStackTrace();
                trace.exceptionTrace (e);
                trace.infoTraceError("updateConfigInfoInt");
                throw e;
            }

    trace.infoTraceExit("updateConfigInfoInt");
    return rc;
    }

  /**
   * sets an update for the string config data.
   * i.e. CISValueMultivalued
   * Updates a record, if record does not exist, create the record
   * Updates the CIS Config Info data
   * Returns a integer to indicate success/fail
   *
   * Returns: 0 or Positive value to indicate success, otherwise, fail
   * @param nodeName: nodeName to get configuration values
   * @param strValues: config values to write to
   * @param baseName: container under which nature info is stored
   * @exception Exception
   */
  public int  updateConfigInfoCIS (String nodeName, String strValues[], String baseName)throws Exception
    {
    trace.infoTraceEnter("updateConfigInfoCIS");

        // report error to calling routine
    int rc = -1;

        try {

                    /*  check to see if node name is valid
                    */
            if (! checkNodename(nodeName))
            {
                trace.infoTraceExit("updateConfigInfoCIS");
                return COMMONNAME_ERR;
            }

                       /*  get the searchbase from the container name
                    */
        searchBase = setSearchBase(baseName);
    if (searchBase.length()==0)
       {
           // error in retreiving the searchbase. Return
           trace.infoTraceExit("updateConfigInfoCIS");
           return SEARCHBASE_ERR;
       }

            rc = updateConfigInfo("ciscoCCNocConfigInfoCIS", "ciscoCCNatConfigInfoCISValueMulti", nodeName,strValues, null,null);
            }
            catch (Exception e)
            {
            e.printStackTrace();
                trace.exceptionTrace (e);
                trace.infoTraceError("updateConfigInfoCIS");
                throw e;
            }

    trace.infoTraceExit("updateConfigInfoCIS");
    return rc;
    }

  /**
   * sets an update for the string config data.
   * i.e. CES data in multivalued
   * Updates a record, if record does not exist, create the record
   * Updates the occl config info data for CES
   *
   * Returns: 0 or Positive value to indicate success, otherwise, fail
   * @param nodeName: nodeName to get configuration values
   * @param strValues: config values to write to
   * @param baseName: container under which nature info is stored
   * @exception Exception
   */
  public int  updateConfigInfoCES (String nodeName, String strValues[], String baseName)throws Exception
    {
    trace.infoTraceEnter("updateConfigInfoCES");

        // report error to calling routine
    int rc = -1;

        try {

            /*  check to see if node name is valid
            */
            if (! checkNodename(nodeName))
            {
                trace.infoTraceExit("updateConfigInfoCES");
                return COMMONNAME_ERR;
            }

            /*  get the searchbase from the container name
            */
            searchBase = setSearchBase(baseName);
            if (searchBase.length()==0)
            {
                // error in retreiving the searchbase. Return
                trace.infoTraceExit("updateConfigInfoCES");
                return SEARCHBASE_ERR;
            }

            rc = updateConfigInfo("ciscoCCNocConfigInfoCES", "ciscoCCNatConfigInfoCESValueMulti", nodeName,strValues, null,null);
        }
        catch (Exception e)
        {
            e.printStackTrace();
            trace.exceptionTrace (e);
            trace.infoTraceError("updateConfigInfoCES");
            throw e;
        }

    trace.infoTraceExit("updateConfigInfoCES");
    return rc;
    }

  /**
   * sets an update for the string config data.
   * i.e. updates the DN based value
   * This function is for the properties that defined as DN based attributes.
   * Only the valid container dns are written to the tree
   *
   * Returns: 0 or Positive value to indicate success, otherwise, fail
   * @param nodeName: nodeName to get configuration values
   * @param strValues: config values to write to
   * @param baseName: container under which nature info is stored
   * @exception Exception
   */
  public int  updateConfigInfoDN (String nodeName, String[] strValues, String baseName)throws Exception
    {
        trace.infoTraceEnter("updateConfigInfoDN");

        // report error to calling routine
    int rc = -1;

    NamingEnumeration ansList=null;
    String uniqueDNs[] = null;

    String tmpStr = "";
    String containerName = "";
    int length = 0;
    int count = 0;

        try {
            /*  get the searchbase from the container name
            */
            searchBase = setSearchBase(baseName);
            if (searchBase.length()==0)
            {
                // error in retreiving the searchbase. Return
                trace.infoTraceExit("updateConfigInfoDN");
                return SEARCHBASE_ERR;
            }

            if (! checkNodename(nodeName))
            {
                trace.infoTraceExit("updateConfigInfoDN");
                return COMMONNAME_ERR;
            }

            if(null == strValues)
            {
                trace.errorTrace("DN value can't be empty.");
                trace.infoTraceExit("updateConfigInfoDN");
                return rc;
            }

            SearchControls searchCtls = new SearchControls();
            searchCtls.setReturningAttributes(null);

            // Holds at most MAX_MULTIVALUE_SIZE (20) entries. Unused slots stay null and are
            // skipped when the attribute is built.
            uniqueDNs = new String[MAX_MULTIVALUE_SIZE];
            count=0;

            //check each DN or container exists or not
            length = java.lang.reflect.Array.getLength(strValues);
            for (int i=0; i< length; i++)
            {
                if (null != strValues[i]  )
                {

                    tmpStr = strValues[i].trim();
                    if( tmpStr.length()>0 )
                    {
                        // Each DN is split at its first unescaped comma. The first RDN becomes the
                        // filter and the remainder becomes the base of a one-level search. A DN
                        // with no comma, or one starting with a comma, is skipped and never
                        // written.
                        int index = firstRdnEnd(tmpStr);
                        if (index > 0)
                        {
                            containerName = tmpStr.substring(0,index);
                            String sBaseName = tmpStr.substring(index+1);
                            String objectFilter="";

                            searchCtls.setSearchScope(SearchControls.ONELEVEL_SCOPE);
                            int cnt = 0;
                            boolean bSearchDone = false;
                            while( (bSearchDone ==false ) && (cnt < MAX_TRIES) ){
                                try{
                                    objectFilter = rdnFilter(containerName);
                                    sBaseName = CommonUtil.reFormatDN(sBaseName, ctx);
                                    ansList  = ctx.search(sBaseName, objectFilter, searchCtls);
                                    bSearchDone = true;
                                }catch(CommunicationException commE)
                                   {
                                    //make connection again
                                    makeConnection();
                                    cnt++;
                                }catch(Exception ee) {cnt=-1; break;}
                            }
                            if(cnt >= MAX_TRIES )
                            {
                                trace.errorTrace("Fail to conenct to directory");
                                trace.infoTraceExit("updateConfigInfoDN");
                                return EXCEPTION_ERR;
                            }
                            // Only DNs whose entry was found are copied into uniqueDNs, so the DN
                            // attribute never lists a container that could not be located at write
                            // time.
                            if(cnt != -1 )
                            {
                                if ((null!=ansList) && ansList.hasMore())
                                {
                                    ansList.close();
                                    uniqueDNs[count]=tmpStr;
                                    count++;
                                }
                            }
                        }
                    }
                }
            }

            // Runs even when no DN passed the check. uniqueDNs is then all null, so an existing DN
            // attribute is removed rather than left unchanged.
            rc = updateConfigInfo("ciscoCCNocConfigInfoDN", "ciscoCCNatConfigInfoDNValue", nodeName,uniqueDNs, null, null);
        }

        catch (Exception e)
        {
            e.printStackTrace();
            trace.exceptionTrace (e);
            trace.infoTraceError("updateConfigInfoDN");
            throw e;
        }

    trace.infoTraceExit("updateConfigInfoDN");
    return rc;
    }

  /**
   * sets an update for the binary config data.
   * i.e. ciscoCCNatConfigInfoBlobValue
   * Updates a record, if record does not exist, create the record
   * Updates the occllist value data in binary format
   *
   * Returns: 0 or Positive value to indicate success, otherwise, fail
   * @param nodeName: nodeName to get configuration values
   * @param binValues: config values to write to in binary format
   * @param baseName: container under which nature info is stored
   * @exception Exception
   */

  public int updateConfigInfoBin (String nodeName, byte[] binValues, String baseName)throws Exception
    {

        trace.infoTraceEnter("updateConfigInfoBin");

        // report error to calling routine
    int rc = -1;

        try {
            /*  check to see if node nmae is valid
            */
            if (! checkNodename(nodeName))
            {
                trace.infoTraceExit("updateConfigInfoBin");
                return COMMONNAME_ERR;
            }

            /*  get the searchbase from the container name
            */
            searchBase = setSearchBase(baseName);
            if (searchBase.length()==0)
            {
                // error in retreiving the searchbase. Return
                trace.infoTraceExit("updateConfigInfoBin");
                return SEARCHBASE_ERR;
            }

            rc = updateConfigInfo("ciscoCCNocConfigInfoBlob", "ciscoCCNatConfigInfoBlobValue", nodeName,null, null, binValues);
        }
        catch (Exception e)
        {
            e.printStackTrace();
            trace.exceptionTrace (e);
            trace.infoTraceError("updateConfigInfoBin");
            throw e;
        }

    trace.infoTraceExit("updateConfigInfoBin");
    return rc;
  }

  /**
   * sets an update for the binary config data.
   * i.e. ciscoCCNatConfigInfoBlobValue
   * Updates a record, if record does not exist, create the record
   * Updates the occllist value data in binary format
   *
   * Returns: 0 or Positive value to indicate success, otherwise, fail
   * @param nodeName: nodeName to get configuration values
   * @param filename: blob file name to read the content from for update the process config info
   * @param baseName: container under which nature info is stored
   * @exception Exception
   */

  public int  updateConfigInfoBinFromFile (String nodeName, String filename, String baseName)throws Exception
    {

        trace.infoTraceEnter("updateConfigInfoBinFromFile");

        // report error to calling routine
    int rc = -1;
        FileInputStream binFile=null;
    byte[] binValues;

        try{
      // The file is opened before the search base is checked, so a missing file returns
      // FILE_NOT_FOUND_ERR even when the base is also invalid.
      binFile = new FileInputStream(filename);
        } catch(FileNotFoundException ioe){
            trace.errorTrace("Fail to open input file");
            trace.infoTraceExit("updateConfigInfoBinFromFile");
            return FILE_NOT_FOUND_ERR;
        }

        try {
            /*  get the searchbase from the container name
            */
            searchBase = setSearchBase(baseName);
            if (searchBase.length()==0)
            {
                // error in retreiving the searchbase. Return
                trace.infoTraceExit("updateConfigInfoBinFromFile");
                return SEARCHBASE_ERR;
            }

           byte[] configBlobContent = new byte[binFile.available()];
           // The available() bytes are read in full as the whole file content.
           new java.io.DataInputStream(binFile).readFully(configBlobContent);
           binValues = configBlobContent;

            rc = updateConfigInfo("ciscoCCNocConfigInfoBlob", "ciscoCCNatConfigInfoBlobValue", nodeName,null,null, binValues);

        binFile.close();
        }
        catch (Exception e)
        {
            e.printStackTrace();
            trace.exceptionTrace (e);
            trace.infoTraceError("updateConfigInfoBinFromFile");
            throw e;
        }
    trace.infoTraceExit("updateConfigInfoBinFromFile");
    return rc;
    }


    /**
    * Updates configuration parameter for the specified node.
    * The routine tries to retrieve a record based on the node name, if the
    * record is found, the record is modifed. Otherwise, the record is created.
    *
    * @param objectTag: process node type
    * @param attributeName: node attribute name for the process config
    * @param nodeName : name of the node
    * @param cisVal: array of string values to be used to update the directory
    * @param intVal: array of integer values to be used to update the directory
    * @param binVal: array of binary values
    * @return: number of values written, 0 when no value was written,
    *            fail to update: < 0
    */
    private int updateConfigInfo (String objectTag, String attributeName, String nodeName, String[] cisVal, Integer[] intVal, byte[] binVal)throws Exception
    {
        trace.infoTraceEnter ("updateConfigInfo");
        // report error to the calling routine
      Attributes searchResults=null;
      Attribute   nature_capAttr = null;
        // handle to the search result
        NamingEnumeration ansList=null;
        String objectFilter = "";
        String nodeFilter = "";
      String sName = "";
      int rc = -1;

        try{
            SearchControls searchCtls = new SearchControls();
            // Only the target attribute is requested. The search result is used only to learn
            // whether the entry exists and whether it already holds this attribute.
            String[] returnedAtts ={attributeName};
            searchCtls.setReturningAttributes(returnedAtts);

            // Matches the object class as well as the cn. An entry of another config type with the
            // same cn is not found here, so the create branch below is taken.
            objectFilter = "(&(objectclass="+objectTag+")";
            nodeFilter = "(" +  "cn" + "="+DirUser_2.escapeFilter(nodeName)+")";

            objectFilter = objectFilter + nodeFilter + ")";
            searchCtls.setSearchScope(SearchControls.ONELEVEL_SCOPE);

            int cnt = 0;
            boolean bSearchDone = false;
            while( (bSearchDone ==false ) && (cnt < MAX_TRIES) ){
                try{
                    searchBase = CommonUtil.reFormatDN(searchBase, ctx);
                    ansList  = ctx.search(searchBase, objectFilter, searchCtls);
                    bSearchDone = true;
                }catch(CommunicationException commE)
                {
                    //make connection again
                    makeConnection();
                    cnt++;
                }
            }
            if(cnt >= MAX_TRIES )
            {
                trace.errorTrace("Can't connect to directory");
                trace.infoTraceExit("UpdateConfigInfo");
                return EXCEPTION_ERR;
            }
            /*
            * If results are retrieved from the directory,
            * go through them. update if required.
            */
          if((null != ansList) && ansList.hasMore())
          {
                // retrieve the results
                searchResults = ((SearchResult) ansList.next()).getAttributes();
                // there is only one record, no need for while statement
                {
                    ModificationItem attributeMods[]= new ModificationItem[1];
                    Attribute modAtt = searchResults.get (attributeName);
                    if( (!attributeName.equalsIgnoreCase("ciscoCCNatConfigInfoCISValueMulti")) &&
                        (!attributeName.equalsIgnoreCase("ciscoCCNatConfigInfoCESValueMulti")) &&
                        (!attributeName.equalsIgnoreCase("ciscoCCNatConfigInfoDNValue")    )  )
                    {
                        if (attributeName.equalsIgnoreCase("ciscoCCNatConfigInfoIntValueMulti"))
                        {
                            //handle with integer values
                            if(null != intVal)
                            {
                                nature_capAttr = new BasicAttribute(attributeName);
                                int ii=0;
                                for(ii=0; ii<java.lang.reflect.Array.getLength(intVal); ii++ )
                                {
                                    if(null != intVal[ii])
                                    {
                                        String tmpStr = intVal[ii].toString();
                                        if( tmpStr.length()>0)
                                            nature_capAttr.add(tmpStr);
                                    }
                                }
                                // A caller array that holds only nulls counts the same as no
                                // array. In that case the attribute is removed rather than written
                                // empty.
                                if(nature_capAttr.size()==0)
                                    nature_capAttr = null;
                            }
                        } else if (attributeName.equalsIgnoreCase("ciscoCCNatConfigInfoBlobValue")) {
                            //handle with Blob values
                            if(null != binVal)
                            {
                                nature_capAttr = new BasicAttribute(attributeName, binVal);
                                if(nature_capAttr.size()==0)
                                    nature_capAttr = null;
                            }
                        }
                    }
                    else {
                        if(null != cisVal)
                        {
                            nature_capAttr = new BasicAttribute(attributeName);
                            int ii=0;
                            for(ii=0; ii<java.lang.reflect.Array.getLength(cisVal); ii++ )
                            {
                                String tmpStr = cisVal[ii];
                                if( (null != tmpStr) && (tmpStr.length()>0))
                                    nature_capAttr.add(tmpStr);
                            }
                            if(nature_capAttr.size()==0)
                                nature_capAttr = null;
                        }
                    }

                    // The choice of operation depends on what the entry has now and what the
                    // caller supplied. Existing and new values give REPLACE. New values only give
                    // ADD. Existing values with no new ones give REMOVE of the whole attribute.
                    // Neither gives no change and returns 0.
                    if(null != modAtt && (null != nature_capAttr))
                        // replace with the new values
                        attributeMods[0]= new ModificationItem(DirContext.REPLACE_ATTRIBUTE, nature_capAttr);
                    else if( (null == modAtt) && (null != nature_capAttr))
                        //add with the new values
                        attributeMods[0]= new ModificationItem(DirContext.ADD_ATTRIBUTE, nature_capAttr);
                    else if( (null != modAtt) && (null == nature_capAttr))
                    {
                        //empty the values
                        nature_capAttr = new BasicAttribute(attributeName);
                        attributeMods[0]= new ModificationItem(DirContext.REMOVE_ATTRIBUTE, nature_capAttr);
                    }
                    else
                    {
                        ansList.close();
                        rc = 0;
                        trace.infoTraceExit("updateConfigInfo");
                        return rc;
                    }

                    sName = "cn="+Rdn.escapeValue(nodeName)+", "+ searchBase;

                    cnt = 0;
                    bSearchDone = false;
                    while( (bSearchDone ==false ) && (cnt < MAX_TRIES) ){
                        try{
                            ctx.modifyAttributes(sName,attributeMods);
                            bSearchDone = true;
                            // The return value is the number of values written. For example, {5,
                            // null, 7} gives 2. It is 0 when the attribute was removed.
                            if( null != nature_capAttr)
                                rc = nature_capAttr.size();
                            else
                                rc = 0;
                        }catch(CommunicationException commE)
                        {
                            //make connection again
                            makeConnection();
                            cnt++;
                    }
                }
                      if( (cnt >= MAX_TRIES ))
                      {
                        ansList.close();
                        trace.errorTrace("Can't connect to directory");
                        trace.infoTraceExit("UpdateConfigInfo");
                        return EXCEPTION_ERR;
                      }
               }
          }
          else  //record does not exist, add to tree
          {
                Attributes adAttributes = null;
                Attribute objectClass = new BasicAttribute("objectclass");
                objectClass.add("top");
                objectClass.add(objectTag);

                // The cn is stored unescaped as an attribute value. The entry name below uses
                // Rdn.escapeValue, so both refer to the same value.
                BasicAttribute dirName = new BasicAttribute("cn",nodeName);

                if( !(attributeName.equalsIgnoreCase("ciscoCCNatConfigInfoCISValueMulti")) &&
                    !(attributeName.equalsIgnoreCase("ciscoCCNatConfigInfoCESValueMulti")) &&
                    !(attributeName.equalsIgnoreCase("ciscoCCNatConfigInfoDNValue")    )  )
                {
                    if (attributeName.equalsIgnoreCase("ciscoCCNatConfigInfoIntValueMulti"))
                    {
                        //handle with integer values
                        if(null != intVal)
                        {
                            nature_capAttr = new BasicAttribute(attributeName);
                            int ii=0;
                            for(ii=0; ii<java.lang.reflect.Array.getLength(intVal); ii++ )
                            {
                                if(null!= intVal[ii])
                                {
                                    String tmpStr = intVal[ii].toString();
                                    if( tmpStr.length()>0)
                                        nature_capAttr.add(tmpStr);
                                }
                            }
                            if(nature_capAttr.size()==0)
                                nature_capAttr = null;
                        }
                    } else if (attributeName.equalsIgnoreCase("ciscoCCNatConfigInfoBlobValue"))  {
                            //handle with Blob values
                            if(null != binVal)
                            {
                                nature_capAttr = new BasicAttribute(attributeName, binVal);
                                if(nature_capAttr.size()==0)
                                    nature_capAttr = null;
                            }
                    }
                }
                else
                {
                    if(null != cisVal)
                    {
                        nature_capAttr = new BasicAttribute(attributeName);
                        int ii=0;
                        for(ii=0; ii<java.lang.reflect.Array.getLength(cisVal); ii++ )
                        {
                            String tmpStr = cisVal[ii];
                            if( (null != tmpStr) && (tmpStr.length()>0))
                                nature_capAttr.add(tmpStr);
                        }
                        if(nature_capAttr.size()==0)
                            nature_capAttr = null;
                    }
                }

                adAttributes= new BasicAttributes();
                adAttributes.put(objectClass);
                adAttributes.put(dirName);

                // An entry can be created with only objectclass and cn when no usable value was
                // supplied.
                if( (null != nature_capAttr) )
                    adAttributes.put(nature_capAttr);
                // create the directory entry

                sName = "cn="+Rdn.escapeValue(nodeName)+", "+ searchBase;

                cnt = 0;
                bSearchDone = false;
                while( (bSearchDone ==false ) && (cnt < MAX_TRIES) ){
                    try{
                        ctx.createSubcontext(sName, adAttributes);
                        bSearchDone = true;
                        if( null != nature_capAttr)
                            rc = nature_capAttr.size();
                        else
                            rc = 0;
                    }catch(CommunicationException commE)
                    {
                        //make connection again
                        makeConnection();
                        cnt++;
                    }
                }
                  if( (cnt >= MAX_TRIES ))
                  {
                    ansList.close();
                    trace.errorTrace("Can't connect to directory");
                    trace.infoTraceExit("UpdateConfigInfo");
                    return EXCEPTION_ERR;
                  }

            }
            ansList.close();
        }
        catch (Exception e)
        {
            e.printStackTrace();
            trace.exceptionTrace (e);
            trace.infoTraceError("updateConfigInfo");
            throw e;
        }
        trace.infoTraceExit ("updateConfigInfo");
        return rc;
    }

    /**
    * Returns the application container of the user, if it can be found
    * under ou=user_info, ou=CCN; null otherwise
    * @exception Exception
  */
    public String getAppContainer (String userName, String desktopName, String nodeName) throws Exception
    {
            trace.infoTraceEnter ("getAppContainer");

      String realm_dn = "";
      String baseContainerName = "";
      String appContainerName = "";

      NamingEnumeration ansList=null;

      String tmpStr = "";

      // The user container DN is built as "ou=<user>_info<guid>" under ou=user_info, ou=CCN. When
      // no GUID is found, the guid part is empty.
      String realmBase = "ou=user_info, ou=CCN," + DirConfigInfo.ciscoBase;

            if ((null==userName) || (null==desktopName))
            {
                trace.errorTrace("user or application names can't be null");
                trace.infoTraceExit("getAppContainer");
                return null;
            }

      userName = userName.trim();
      desktopName = desktopName.trim();
      if ((0 == userName.length()) || (0 == desktopName.length()))
      {
        trace.errorTrace("user or application names can't be empty");
                trace.infoTraceExit("getAppContainer");
                return null;
      }

      String guid = getGUIDFromUserSearchAttr(userName);
      // The user name and GUID are escaped together as one RDN value, so commas or plus signs in
      // the name stay inside this RDN.
      String realm = "ou=" + Rdn.escapeValue(userName +"_info"+guid);
      realm_dn = realm + "," + realmBase;

            if (null==nodeName)
            {
                baseContainerName = "ou=" + Rdn.escapeValue(desktopName) + ","+realm_dn;
            }
            else
            {
                tmpStr = nodeName.trim();
                if (0==tmpStr.length())
                {
                    baseContainerName = "ou=" + Rdn.escapeValue(desktopName) + ","+realm_dn;
                }
                else
                {
                    // nodeName is taken as DN text that is already formatted and is not escaped.
                    // It may hold several RDNs, nearest first.
                    appContainerName = tmpStr;
                    baseContainerName = appContainerName + ",ou="+Rdn.escapeValue(desktopName)+","+realm_dn;
                }
            }

            try {
        // use the full path name
        String objectFilter = "";
        SearchControls searchCtls = new SearchControls();
        String[] returnedAtts ={"objectclass"};

        searchCtls.setReturningAttributes(returnedAtts);

        // Existence is tested by splitting off the first RDN and searching one level under the
        // rest. The full container DN is returned only when that child is found.
        int index = firstRdnEnd(baseContainerName);
        if (index < 0)
        {
            trace.errorTrace("Container error");
            trace.infoTraceExit("getAppContainer");
            return null;
        }
        String containerName = baseContainerName.substring(0,index);
        String sBaseName = baseContainerName.substring(index+1);

        // This changes the shared static searchBase that the config methods also use.
        searchBase = sBaseName;

        objectFilter = rdnFilter(containerName);
        searchCtls.setSearchScope(SearchControls.ONELEVEL_SCOPE);
        int cnt = 0;
        boolean bSearchDone = false;
        while( (bSearchDone ==false ) && (cnt < MAX_TRIES) ){
            try{
                sBaseName = CommonUtil.reFormatDN(sBaseName, ctx);
                ansList  = ctx.search(sBaseName, objectFilter, searchCtls);
                bSearchDone = true;
            }catch(CommunicationException commE)
            {
                //make connection again
                makeConnection();
                cnt++;
            }
        }
        if(cnt >= MAX_TRIES )
        {
            trace.errorTrace("Can't connect to directory");
            trace.infoTraceExit("getAppContainer");
            return null;
        }
                if ((null != ansList) && ansList.hasMore())
                {
                    ansList.close();
                    trace.infoTraceExit ("getAppContainer");
                    return baseContainerName;
                }else{
                    trace.errorTrace("container not found");
                    trace.infoTraceExit("getAppContainer");
                    return null;
                }
            }catch (Exception e2)
            {
        e2.printStackTrace();
                trace.exceptionTrace (e2);
                trace.infoTraceError("getAppContainer");
                return null;
            }
    }

    /**
    * Updates the application container, and creates the path
    * if the container does not exist.
    * The user info container is added to ciscoatAppProfile of the user profile.
    *
    * Missing parent containers are created with addContainer().
    * @param userName: for which user info container is required
    * @param desktopName   root container for app container
    * @param nodeName      name of the ou
    * @exception Exception
    */

    public String updateAppContainer (String userName, String desktopName, String nodeName) throws Exception
    {
        trace.infoTraceEnter ("updateAppContainer");

        String CCNContainer ="";
        String realm_dn = "";
        String baseContainerName = "";
        String appContainerName = "";

        String realmBase = "ou=user_info, ou=CCN," + DirConfigInfo.ciscoBase;

        String tmpStr = "";

        String objectFilter = "";

        // handle to the search result
        NamingEnumeration ansList=null;
        int rc = -1;
        String guid = "";

        if ((null==userName) || (null==desktopName) )
        {
            trace.errorTrace("user or application names can't be null");
            trace.infoTraceExit("updateAppContainer");
            return null;
        }

        userName = userName.trim();
        desktopName = desktopName.trim();
        if ((0 == userName.length()) || (0 == desktopName.length()))
        {
            trace.errorTrace("user or application names can't be empty");
            trace.infoTraceExit("updateAppContainer");
            return null;
        }

        /* first make sure that the parent containers exist,
         * else, create them
         */
        try{

            // Parents are created from the top down, because an entry can only be added under an
            // existing parent. The order is the cisco base, then ou=CCN, then user_info, then the
            // user realm, then the desktop.
            CCNContainer = DirConfigInfo.ciscoBase;
            rc = addContainer(CCNContainer);
            if (0!=rc)
            {
                trace.errorTrace("Fail to add container '" + CCNContainer + "'");
                trace.infoTraceExit("updateAppContainer");
                return null;
            }

            CCNContainer = "ou=CCN," + DirConfigInfo.ciscoBase;
            rc = addContainer(CCNContainer);
            if ( 0!=rc)
            {
                trace.errorTrace("Fail to add container '" + CCNContainer +"'");
                trace.infoTraceExit("updateAppContainer");
                return null;
            }

            realm_dn = realmBase;
            rc = addContainer(realm_dn);
            if ( 0!=rc)
            {
                trace.errorTrace("Fail to add container '" + realm_dn + "'");
                trace.infoTraceExit("updateAppContainer");
                return null;
            }

            guid = getGUIDFromUserSearchAttr(userName);
            String realm = "ou=" + Rdn.escapeValue(userName +"_info" + guid);
            realm_dn = realm+","+realmBase;

            // check to see if the realm container is available
            rc = addContainer(realm_dn);
            if ( 0!=rc)
            {
                trace.errorTrace("Fail to add container '" + realm_dn + "'");
                trace.infoTraceExit("updateAppContainer");
                return null;
            }

            baseContainerName = "ou=" + Rdn.escapeValue(desktopName)+","+realm_dn;

            rc = addContainer(baseContainerName);
            if ( 0!=rc)
            {
                trace.errorTrace("Fail to add container '" + realm_dn + "'");
                trace.infoTraceExit("updateAppContainer");
                return null;
            }
        }catch(Exception e1)
            {
            e1.printStackTrace();
                trace.exceptionTrace (e1);
                trace.infoTraceError ("updateAppContainer");
                return null;
            }

        //add the user info container to ciscoatAppProfile of the user profile
        String tmpList[] = new String[MAX_MULTIVALUE_SIZE];
        try {
            SearchControls searchCtlsProfile = new SearchControls();
            String[] returnedAttsProfile ={"ciscoatAppProfile"};
            searchCtlsProfile.setReturningAttributes(returnedAttsProfile);

            // The profile entry is found by the cn that DirUser_2 derives from the user name and
            // GUID. That cn is escaped for use in a filter.
            objectFilter = DirUser_2.getUserProfile(userName, guid);
            objectFilter = "(cn=" + DirUser_2.escapeFilter(objectFilter) + ")";
            String sBaseName = "ou=profiles,ou=CCN,"+DirConfigInfo.ciscoBase;


            searchCtlsProfile.setSearchScope(SearchControls.ONELEVEL_SCOPE);
            int cnt = 0;
            boolean bSearchDone = false;
            while( (bSearchDone ==false ) && (cnt < MAX_TRIES) ){
                try{
                    sBaseName = CommonUtil.reFormatDN(sBaseName, ctx);
                    ansList  = ctx.search(sBaseName, objectFilter, searchCtlsProfile);
                    bSearchDone = true;
                }catch(CommunicationException commE)
                {
                    //make connection again
                    makeConnection();
                    cnt++;
                }
            }
            if(cnt >= MAX_TRIES )
            {
                trace.errorTrace("Can't connect to directory");
                trace.infoTraceExit("UpdateAppContainer");
                return null;
            }
            if ((null!=ansList) && ansList.hasMore())
            {
                String theDistinguishedName = new String("");
                SearchResult sr = (SearchResult)ansList.next();

                // Construct the distinguised name
                if (sr.isRelative())
                {
                    String name = sr.getName();
                    theDistinguishedName = DirUser_2.escapeJNDI(DirUser_2.processName(name)) + ", " + sBaseName;
                    trace.infoTrace("DN (relative) " + theDistinguishedName);
                }
                else
                {
                    String absName = sr.getName();
                    absName = DirUser_2.processName(absName);
                    trace.infoTrace("DN (absolute) " + absName);
                    theDistinguishedName = DirUser_2.convertToBindDN(URLDecoder.decode(absName));
                    trace.infoTrace("DN (Bind) " + theDistinguishedName);
                    if(null==theDistinguishedName || theDistinguishedName.length() == 0 )
                   {
                        trace.infoTraceExit("UpdateAppContainer.. The abosulte DN is null");
                        return null;
                    }
                }

                Attributes searchResultsProfile = sr.getAttributes();
                ModificationItem attributeMods[]= new ModificationItem[1];
                Attribute modAtt = searchResultsProfile.get ("ciscoatAppProfile");
                // true when the container is already listed
                boolean listIsUpdated = false;

                if(null != modAtt)
                {
                    //get all the current value(s)
                    NamingEnumeration existing = modAtt.getAll();

                    int nodeCnt=0;

                    // Both sides are put into the same DN form before they are compared, so
                    // differences in spacing or case between equal DNs do not add a duplicate.
                    realm_dn = CommonUtil.reFormatDN(realm_dn, ctx);

                    while (null!=existing && existing.hasMore())
                    {
                        // get the elements one by one
                        String currValue = (String) existing.next();
                        currValue = CommonUtil.reFormatDN(currValue, ctx);
                        // add the values to the temp variable
                        if (currValue.equalsIgnoreCase(realm_dn))
                        {
                            listIsUpdated = true;
                            break;
                        }
                        else
                        {
                            // The list is copied in case the realm is missing and has to be
                            // appended. It can hold MAX_MULTIVALUE_SIZE (20) entries in all.
                            tmpList[nodeCnt] = currValue;
                            nodeCnt++;
                        }
                    }
                    //add the container when it is not listed yet
                    if( listIsUpdated == false)
                    {
                        tmpList[nodeCnt] = realm_dn;
                        Attribute clusterList = new BasicAttribute("ciscoatAppProfile");;
                        // The loop runs to nodeCnt inclusive, so the realm DN stored just above is
                        // part of the replacement list.
                        for (int j=0; j<=nodeCnt; j++)
                        {
                            clusterList.add(tmpList[j]);
                        }
                        // replace the old entry with the added list
                        attributeMods[0]= new ModificationItem(DirContext.REPLACE_ATTRIBUTE, clusterList);
                    }
                    existing.close();
                }
                else
                {
                    // this is the first time in life
                    tmpList[0] = realm_dn;
                    Attribute clusterList = new BasicAttribute("ciscoatAppProfile");
                    clusterList.add(tmpList[0]);
                    attributeMods[0]= new ModificationItem(DirContext.ADD_ATTRIBUTE, clusterList);
                }

                ansList.close();

                // When the realm is already listed, no write is made.
                if( false == listIsUpdated)
                {
                    // update the profile entry
                    cnt = 0;
                    bSearchDone = false;
                    while( (bSearchDone ==false ) && (cnt < MAX_TRIES) ){
                        try{
                                ctx.modifyAttributes(theDistinguishedName, attributeMods);
                                bSearchDone = true;
                        }catch(CommunicationException commE)
                        {
                            //make connection again
                            makeConnection();
                            cnt++;
                        }
                    }
                    if(cnt >= MAX_TRIES )
                    {
                        trace.errorTrace("Can't connect to directory");
                        trace.infoTraceExit("UpdateAppContainer");
                        return null;
                    }
                }
            }
            else
            {
                trace.errorTrace("Can't find " + userName + "-profile");
                trace.infoTraceExit("UpdateAppContainer");
                return null;
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
            trace.exceptionTrace (e);
            trace.infoTraceError("updateConfigInfo");
            return null;
        }

        tmpStr = baseContainerName.trim();
        try {
            if( null == nodeName){
                trace.infoTraceExit ("updateAppContainer");
            return tmpStr;
            }else {
                //check if appContainerName exists or not, create the path
                appContainerName = nodeName.trim();
                if( 0 == appContainerName.length()){
                    trace.infoTraceExit ("updateAppContainer");
                return tmpStr;
                }

                String sTmpName = appContainerName;
                // The node path is split into RDNs, nearest first. For example, "ou=a,ou=b" gives
                // tList {"ou=a", "ou=b"}. At most 10 levels are held.
                int index = firstRdnEnd(sTmpName);
                int i=0;
                String tList[] = new String[10];
                while( index > 0){
                    tList[i] = sTmpName.substring(0,index);
                    i++;
                    sTmpName = sTmpName.substring(index+1).trim();
                    index = firstRdnEnd(sTmpName);
                }
                tList[i]=sTmpName;

                //revser list add to directory, if not exists
                for( int j=i; j>=0; j--)
                {
                    // Only organizational-unit RDNs are accepted, because addContainer always
                    // creates OrganizationalUnit entries.
                    if (!tList[j].substring(0,3).equalsIgnoreCase("ou="))
                    {
                        trace.errorTrace("COntainer has to be 'ou='");
                        trace.infoTraceExit("updateAppContainer");
                        return null;
                    }
                    else
                    {
                        tmpStr = tList[j]+","+ tmpStr;
                        rc = addContainer(tmpStr);
                        if (0!=rc)
                        {
                            trace.errorTrace("Fail to add container '" + realm_dn + "'");
                            trace.infoTraceExit("updateAppContainer");
                            return null;
                        }
                    }
                }
            }
        }catch(Exception e2 )
        {
            e2.printStackTrace();
            trace.exceptionTrace (e2);
            trace.infoTraceError("updateAppContainer");
            return null;
        }
        trace.infoTraceExit ("getAppContainer");
        return tmpStr;
  }

    /**
    * Create an container
    * @param baseName: DN of the container to create
    * @return r_code, 0, ok, < 0: bd
    * @exception Exception
    */
    private int addContainer (String baseName) throws Exception
    {
            trace.infoTraceEnter("addContainer");
      // handle to the search result
      NamingEnumeration ansList=null;
      Attribute objectClass =null;
      Attribute dirName = null;
            Attributes adAttributes = null;
      int rc = -1;
      String tmpStr = "";

      try{
           // set the required search controls
           SearchControls searchCtls = new SearchControls();
           String[] returnedAtts = null;
           searchCtls.setReturningAttributes(returnedAtts);

           //skip the cisco base
           if(baseName.equalsIgnoreCase(DirConfigInfo.ciscoBase))
           {
                rc = 0;
                trace.errorTrace("Container is cisco base");
                trace.infoTraceExit("addContainer");
                return rc ;
           }

            /*  check to see if the app container exists
             */
            int index = firstRdnEnd(baseName);
            if(index <= 0){
                trace.errorTrace("Container error");
                trace.infoTraceExit("addContainer");
                return -1;
            }

            String  containerName = baseName.substring(0,index);
            String sBaseName = baseName.substring(index+1);
            String  objectFilter = rdnFilter(containerName);

            searchCtls.setSearchScope(SearchControls.ONELEVEL_SCOPE);
            int cnt = 0;
            boolean bSearchDone = false;
            while( (bSearchDone ==false ) && (cnt < MAX_TRIES) ){
                try{
                    sBaseName = CommonUtil.reFormatDN(sBaseName, ctx);
                    ansList  = ctx.search(sBaseName, objectFilter, searchCtls);
                    bSearchDone = true;
                }catch(CommunicationException commE)
                {
                    //make connection again
                    makeConnection();
                    cnt++;
                }
            }
            if(cnt >= MAX_TRIES )
            {
                trace.errorTrace("Can't connect to directory");
                trace.infoTraceError("addContainer");
                return EXCEPTION_ERR;
            }

            // An existing container counts as success, so calling this repeatedly on the same path
            // is allowed.
            if (null != ansList && ansList.hasMore())
            {
               ansList.close();
               rc = 0;
               trace.errorTrace("Container exist");
               trace.infoTraceExit("addContainer");
               return rc;  //the container already exists
            }
            ansList.close();

            objectClass= new BasicAttribute("objectclass");
            objectClass.add("top");
            objectClass.add("OrganizationalUnit");
            // The ou attribute value is the unescaped RDN value, which matches the escaped name
            // used in createSubcontext.
            tmpStr = new Rdn(containerName.trim()).getValue().toString();

            dirName= new BasicAttribute("ou", tmpStr);
            adAttributes= new BasicAttributes();
            adAttributes.put(objectClass);
            adAttributes.put(dirName);

            //create the directory entry
            int count=0;
            bSearchDone = false;
            while( (bSearchDone ==false ) && (count < MAX_TRIES) ){
                try{
                    ctx.createSubcontext(baseName, adAttributes);
                    bSearchDone = true;
                    rc = 0;
                }catch(CommunicationException commE)
                {
                    //make connection again
                    makeConnection();
                    count++;
                }
            }
            if(count >= MAX_TRIES )
            {
                trace.errorTrace("Can't connect to directory");
                trace.infoTraceExit("addContainer");
                rc = EXCEPTION_ERR;
                return rc;
            }
            }catch (Exception e)
            {
            e.printStackTrace();
                trace.exceptionTrace (e);
                trace.infoTraceError("addContainer");
                rc = EXCEPTION_ERR;
                return rc;
            }

        trace.infoTraceExit("addContainer");
        return rc;
    }

    /**
     * Replaces ctx with a new connection that uses simple bind and follows referrals. The old
     * context is not closed here.
     */
    private void makeConnection () throws Exception
    {
      trace.infoTraceEnter ("makeConnection");

      env = new Hashtable(5,0.75f);
        env.put(Context.INITIAL_CONTEXT_FACTORY, DirConfigInfo.INITIAL_CONTEXT);
        env.put(Context.PROVIDER_URL, DirConfigInfo.ldapURL);
        env.put(Context.SECURITY_AUTHENTICATION, "simple");
        env.put(Context.SECURITY_PRINCIPAL, DirConfigInfo.dn);
        env.put(Context.SECURITY_CREDENTIALS, DirConfigInfo.passwd);
        env.put(Context.REFERRAL, "follow");
        env.put("java.naming.ldap.attributes.binary", "ciscoCCNatConfigInfoBlobValue");
        if (DirConfigInfo.bUseSSL)
        {
            env.put(Context.SECURITY_PROTOCOL, "ssl");
       }

      try
      {
            ctx = new InitialDirContext(env);
      }
      catch (Exception e)
      {
        e.printStackTrace();
         trace.exceptionTrace(e);
         trace.infoTraceError("makeConnection");
          throw e;
      }
        trace.infoTraceExit ("makeConnection");
    }


    /**
     * A null or blank base defaults to ou=systemProfile under ou=CCN. The base is returned only
     * when its entry can be found. Every failure returns "", and callers treat "" as
     * SEARCHBASE_ERR.
     */
    private String setSearchBase (String baseName)throws Exception
    {
        String searchBase = "";
        String tmpStr = "";
        NamingEnumeration ansList=null;

        if (null==baseName)
        {
            searchBase = "ou=systemProfile, ou=CCN,"+DirConfigInfo.ciscoBase;
        }
        else
        {
            tmpStr = baseName.trim();
            if(0 == tmpStr.length())
            {
                searchBase = "ou=systemProfile, ou=CCN,"+DirConfigInfo.ciscoBase;
            }
            else
            {
                searchBase = tmpStr;
            }
        }

        // need to check if this base is a valid one. Otherwise, return empty string
        try {
            // set the required search controls
            SearchControls searchCtls = new SearchControls();
            searchCtls.setReturningAttributes(null);

            /*  check to see if the container exists
             */
            int index = firstRdnEnd(searchBase);
            // The configured base has no parent to look under; the configuration was read below it.
            if(index <= 0 && searchBase.equalsIgnoreCase(DirConfigInfo.ciscoBase))
            {
                return searchBase;
            }
            if(index <= 0 && false == (searchBase.equalsIgnoreCase(DirConfigInfo.ciscoBase)))
            {
                trace.errorTrace("search base is not found");
                return "";
            }

            String containerName = searchBase.substring(0,index);
            // Searching one level under the parent for the first RDN confirms that the base entry
            // itself exists.
            String sBaseName = searchBase.substring(index+1);

            String objectFilter = rdnFilter(containerName);

            searchCtls.setSearchScope(SearchControls.ONELEVEL_SCOPE);
            int cnt = 0;
            boolean bSearchDone = false;
            while( (bSearchDone ==false ) && (cnt < MAX_TRIES) ){
                try{
                    sBaseName = CommonUtil.reFormatDN(sBaseName, ctx);
                    ansList  = ctx.search(sBaseName, objectFilter, searchCtls);
                    bSearchDone = true;
                }catch(CommunicationException commE)
                {
                    //make connection again
                    makeConnection();
                    cnt++;
                }
            }
            if(cnt >= MAX_TRIES )
            {
                trace.errorTrace("search base is not found");
                return "";
            }
            if(null == ansList || !ansList.hasMore())
            {
                trace.errorTrace("search base error");
                return "";
            }
            ansList.close();
            return searchBase;
        }catch(Exception e)
        {
            trace.errorTrace("search base error");
            return "";
        }
    }

    // index of the comma that ends the first RDN of a DN, or -1
    private static int firstRdnEnd (String dn)
    {
        for (int i = 0; i < dn.length(); i++)
        {
            char c = dn.charAt(i);
            // Skipping the escaped character keeps "\\," (an escaped backslash followed by a real
            // comma) working: the comma after the escaped backslash still ends the RDN.
            if (c == '\\')
                i++;
            else if (c == ',')
                return i;
        }
        return -1;
    }

    // builds an equality filter from an RDN such as "ou=name"
    private static String rdnFilter (String rdn) throws Exception
    {
        // Parsing with Rdn removes the DN escaping from the value. The value is then escaped again
        // with filter rules, because DN escaping and search-filter escaping differ.
        Rdn r = new Rdn(rdn);
        return "(" + r.getType() + "=" + DirUser_2.escapeFilter(r.getValue().toString()) + ")";
    }

    // checks to see if the node name is empty or null
    private boolean checkNodename (String nodeName)
    {
        boolean bRetCode = true;
        // validate the nodename
        if( null==nodeName)
        {
            trace.errorTrace("node name can't be null");
            bRetCode = false;

        }
        else
        {
          if (0 == nodeName.trim().length())
          {
            trace.errorTrace("node name can't be empty");
            bRetCode = false;
          }
        }
      return bRetCode;
    }


    /**
     * Looks up the user by uidAttrName across the whole user subtree and returns its ciscoatGUID.
     * It returns "" when the user or the attribute is missing, or on any non-communication
     * failure.
     */
    public String getGUIDFromUserSearchAttr (String userName)    throws OperationError
    {
        trace.infoTraceEnter ("getGUIDFromUserSearchAttr "+ userName);
        Attributes searchResults=null;

        if ((userName == null) || userName.equals(""))
            throw new OperationError (300, "Operation not supported");

        // handle to the search result
        NamingEnumeration ansList=null;

        String objectFilter = "";
        String guid = "";
        Attribute guidAttr=null;

        try {
            // set the required search controls
            SearchControls searchCtls = new SearchControls();
            // retreive the guid
            String[] returnedAtts ={"ciscoatGUID"};
            searchCtls.setReturningAttributes(returnedAtts);

            /*
             * Search using the supplied value of userSearchAttr or mailAttr
             */
            if((null != userName) && (userName.length()>0))
            {
                objectFilter= objectFilter + "(" + uidAttrName + "="+DirUser_2.escapeFilter(userName) +")";
            }
            else
                throw new OperationError (300, "Operation not supported");

        searchCtls.setSearchScope(SearchControls.SUBTREE_SCOPE);

        int cnt = 0;
        boolean bSearchDone = false;
        // This loop allows MAX_TRIES + 1 attempts, with a delay before every reconnect after the
        // first, which matches the delete retry rule.
        while( (bSearchDone ==false ) && (cnt <= MAX_TRIES) ){
                try{
                    ansList  = ctx.search(config.getUserBase(), objectFilter, searchCtls);
                    bSearchDone = true;
                }catch(CommunicationException commE)
                {
                    // make a connection and search again,
                    // waiting before every retry after the first
                    if ( cnt < MAX_TRIES)
                    {
                        if (cnt > 0) Sleep();
                        makeConnection();
                    }
                    cnt++;
                }
            }
            if( cnt > MAX_TRIES )
            {
                trace.errorTrace("Could not connect to LDAP Server\n");
                OperationError ae = new OperationError(-1101, "Error: Cannot Conenct to LDAP directory. Exceeded the max# of tries");
                ae.fillInStackTrace();
                throw ae;
            }

            if ((null!=ansList) && (ansList.hasMore()))
            {
                // retrieve the results
                SearchResult sr = (SearchResult)ansList.next();
                if (null!=sr)
                {
                    searchResults = sr.getAttributes();
                    if(null!=searchResults)
                        guidAttr = searchResults.get ("ciscoatGUID");
                    if (null != guidAttr)
                        guid = (String) guidAttr.get();
                }
            }
            ansList.close();
        }catch(OperationError oe)
        {
            trace.infoTraceError ("getGUIDFromUserSearchAttr");
            throw oe;
        }catch(Exception e)
        {
        e.printStackTrace();
            trace.errorTrace ("User Base = "+ config.getUserBase() + " Filter =" + objectFilter);
            trace.exceptionTrace (e);
            trace.infoTraceError ("getUserName");
            return guid;
        }
        trace.infoTraceExit("getGUIDFromUserSearchAttr UID="+userName+" UserGUID="+guid);
        return guid;
  }


	/**
	 * Waits retryDelay milliseconds (5000 by default). An interrupt only ends the wait early, and
	 * the retry continues.
	 */
	private void Sleep()
	{
		try{
			Thread.sleep(retryDelay);
		}catch(InterruptedException ie)
		{
			DirUser_2.trace.infoTrace(" After Sleep: Interrupted Exception thrown");
		}
	}

}
