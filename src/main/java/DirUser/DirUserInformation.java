/*
 * Holds a directory user's identity and contact fields, set once by the package-private
 * constructor and then only read through getters. The manager is the one derived field: when the
 * object is built, a distinguished name is reduced to its common-name value.
 */
package DirUser;

import java.util.Vector;

//
//    "Defines the DirUserInformation class"
//

public class DirUserInformation {

        
    private String userId;
    private String userPassword;

    private String firstName;
    private String middleName;
    private String lastName;

    /**
     * Unlike the other fields, phone numbers are a Vector, and the getter returns the same object
     * the caller passed in, so changes to it show up here.
     */
    private Vector  telephoneNumber;
    private String departmentNumber;
    private String manager;
    private String email;
    
    DirUserInformation(String pId, String pwd, String pfn, String pmn, String pln, 
                            Vector pNum, String dept, String mgr, String mail) 
    {
        this.userId             = pId;
        this.userPassword       = pwd;

        this.firstName          = pfn;
        this.middleName         = pmn;
        this.lastName           = pln;

        this.telephoneNumber    = pNum;
        this.departmentNumber   = dept;
        // With a comma as the delimiter, only the first common-name value is kept; a null mgr
        // throws NullPointerException inside getManager.
        this.manager            = getManager(mgr, ",");
        this.email              = mail;
    }

    /**
     * Finds "CN=" in any letter case by searching an uppercase copy, then cuts the original text
     * from just after it to the next delimiter or the end. For example, "cn=Jane Doe,ou=Sales"
     * gives "Jane Doe", and a name without CN= is returned whole.
     */
    private static String getManager(String dn, String delimiter)
    {
        String manager = new String();
        String dnLower = dn.toUpperCase();

        int cnInd = dnLower.indexOf("CN=");

        if (cnInd != -1)
        {
            int separatorInd = dn.indexOf(delimiter, cnInd);
            if (separatorInd == -1) 
                manager = dn.substring(cnInd+3);
            else 
                manager = dn.substring(cnInd+3, separatorInd);
        }
        else 
            manager = dn;
        return manager;
    }    

    /*****************************************************
     *  Read/Write Info Methods                          * 
     *****************************************************/

    public String getUserId()
        { return userId;}
        
    public String getUserPassword()
        { return userPassword;}

    /**
     * Joins the first and last names with one space and leaves out the middle name.
     */
    public String getCommonName()
        { 
             return (this.firstName + " " + this.lastName);
         }

    public String getFirstName()
        { return firstName;}
    
    public String getMiddleName()
        { return middleName;}

    public String getLastName()
        { return lastName;}
    
    public Vector getTelephoneNumber()
        { return telephoneNumber;}

    public String getDepartmentNumber()
        { return departmentNumber;}
    
    public String getManager()
        { return this.manager;}

    public String getEmail()
        { return email;}
    
};

//end of DirUserInformation
