/*
 * Holds a user's first and last name, locale, a table of blob data and a user handle. Any class
 * can read them, but they can only be set through the protected setters by the package and
 * subclasses.
 */
package DirUser;

import java.util.Hashtable;

/**
 **  This class encapsulates IPMA-specific information about an IPMA user.
 */

public class IPMAUserInfo {

    //////////////////////////////////////////////////////////////
    //                      Instance Data                       //
    //////////////////////////////////////////////////////////////

    private String firstName            = new String();
    private String lastName             = new String();
    private String locale               = new String();
    private Hashtable blobDataTable     = new Hashtable();
    /**
     * The string fields start empty, but the handle stays null until setUserHandle is called.
     */
    private UserHandle userHandle       = null;

    // Get/Set methods

    public String getFirstName() {
        return firstName;
    }

    public String getLastName() {
        return lastName;
    }

    /**
     * Joins the first and last names with one space, so with the empty defaults the result is a
     * single space.
     */
    public String getName() {
        return (firstName + new String(" ") + lastName);
    }

    public String getLocale() {
        return locale;
    }

    public Hashtable getBlobDataTable() {
        return blobDataTable;
    }

    public UserHandle getUserHandle() {
        return userHandle;
    }

    protected void setFirstName(String name) {
        firstName = name;
    }

    protected void setLastName(String name) {
        lastName = name;
    }

    protected void setLocale(String lang) {
        locale = lang;
    }

    protected void setBlobDataTable(Hashtable blobs) {
        blobDataTable = blobs;
    }


    protected void setUserHandle(UserHandle handle) {
        userHandle = handle;
    }
}

//end of IPMAUserInfo
