package DirUser;

import java.util.Enumeration;
import java.util.Vector;

//
//    "Defines the DirUserInfo class"
//

/**
 **  The DirUserInfo class encapsulates the
 **  information about a directory user.
 **
 */

public class DirUserInfo {

    /**
     * Starts as an empty string, but the constructor always overwrites it, so it is null when a
     * null id is passed.
     */
    private String userId = new String("");
    private String userPassword;

    private String aaKeyPadMapping;
    private String aaPromptName;
    private String associatedPC;

    private String firstName;
    private String middleName;
    private String lastName;

    private String telephoneNumber;
    private String departmentNumber;
    private String manager;

    private String userProfile;

    private boolean allDevicesAllowed;
    /**
     * Starts empty in the constructor; the setter stores the caller's Vector itself.
     */
    private Vector controlDevices;
    /**
     * Stays null until setControlDevicesInfo is called; the constructor does not set it.
     */
    private Vector controlDevicesInfo;
    private Vector ownedDevices;
    private Vector ownedDevicesInfo;

    private Vector extensions;
    private String IAQExtension;

    private boolean ctiFlag;
    private boolean authenticationProxyRights;

    private String defaultDeviceProfile = "";
    /**
     * Stays null until setDeviceProfiles is called; while null, getDefaultDeviceProfile returns
     * "".
     */
    private Vector deviceProfiles = null; /*vector of device profiles*/
    private String PIN = new String("");
    private String dn = new String("");    // the distinguished name
    private String locale; // the LDAP locale

    private boolean callPark;

    /**
     * While null, getUserHandle falls back to the plain distinguished name.
     */
    private String escDN = null;  // escaped distinguished name to be used for naming LDAP contexts

    /**
     * Stays null until a byte array is set, so the String setter cannot fill it before then.
     */
    private byte[] encryptedPassword;
    private byte[] encryptedPIN;

    private boolean callingNumberModAllowed;

    //
    // Constructor
    //
    public DirUserInfo(String userId, String pwd, String pfn, String pmn, String pln, String pNum, String dept, String mgr) {

        this.userId = userId;
        this.userPassword = pwd;

        this.firstName = pfn;
        this.middleName = pmn;
        this.lastName = pln;

        this.telephoneNumber = pNum;
        this.departmentNumber = dept;
        this.associatedPC = "";
        this.allDevicesAllowed = false;
        this.manager = mgr;
        this.controlDevices = new Vector();
        this.ownedDevices = new Vector();
        this.extensions = new Vector();

        // Unboxed straight into the primitive flag. Boolean(String) gives true only for "true" in
        // any case.
        this.ctiFlag = new Boolean(DirConfigInfo.ctiUseEnabledDefaultValue);

        this.locale = "";

        this.callPark = false;
        this.callingNumberModAllowed = false;
    }

    /**
     * Takes the text after the first "CN=", in any case, up to the delimiter or the end. For
     * example "cn=mgr1,ou=x" with "," gives "mgr1". With no CN= the whole dn is returned.
     */
    private static String getManager(String dn, String delimiter) {
        String manager = new String();
        String dnLower = dn.toUpperCase();

        int cnInd = dnLower.indexOf("CN=");

        if (cnInd != -1) {
            int separatorInd = dn.indexOf(delimiter, cnInd);
            if (separatorInd == -1) {
                manager = dn.substring(cnInd + 3);
            } else {
                manager = dn.substring(cnInd + 3, separatorInd);
            }
        } else {
            manager = dn;
        }
        return manager;
    }


    /*****************************************************
     * Read/Write Info Methods *
     *****************************************************/

    /**
     **  Returns the userID.
     **
     **  @return  The userID of the user.
     */
    public String getUserId() {
        return userId;
    }



    /**
     **  Returns the user's password. The getter method for the password property.
     **
     **  @return  Returns the password of the user.
     */
    public String getUserPassword() {
        return userPassword;
    }

    private String byteToHex(byte b) {
        // Returns hex String representation of byte b
        char hexDigit[] = {'0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'a', 'b', 'c', 'd', 'e', 'f'};
        // Upper nibble first, then lower. For example -1 gives "ff" and 10 gives "0a". The mask
        // undoes sign extension.
        char[] array = {hexDigit[(b >> 4) & 0x0f], hexDigit[b & 0x0f]};
        return new String(array);
    }


    private String charToHex(char c) {

        // Returns hex String representation of char c
        byte hi = (byte)(c >>> 8);
        byte lo = (byte)(c & 0xff);

        return new StringBuffer().append(byteToHex(hi)).append(byteToHex(lo)).toString();

    }

    /**
     * Returns null for null input and "" for an empty array. Each byte adds two lowercase hex
     * digits.
     */
    private String convertToHexString( byte[] encodedData)
    {
        String hexString = new String("");
        int i;

        if( null == encodedData)
            return null;

        for(i = 0; i < encodedData.length; i++)
            hexString = new StringBuffer().append(hexString).append(byteToHex(encodedData[i])).toString();

        return hexString;
    }

    /**
     **  Returns the user's encrypted password as a hex string.
     **
     **  @return  Returns the encrypted password of the user.
     */
    public String getEncryptedUserPassword() {

        String encryptedPasswordStr = "";

        encryptedPasswordStr = convertToHexString(this.encryptedPassword);

        return encryptedPasswordStr;
    }

    /**
     **  Sets the user's encrypted password from its hex string form,
     **  writing the decoded bytes into a new encrypted password buffer.
     **
     **  @param  encryptedPasswordStr The hex string of the encrypted password.
     */
    public void setEncryptedUserPassword(String encryptedPasswordStr) {

        char[] mydata = new char[1024];
        byte[] buffer = encryptedPasswordStr.getBytes();
        String str;
        int j = 0;

        encryptedPasswordStr.getChars(0, buffer.length, mydata, 0);
        encryptedPassword = new byte[buffer.length / 2];

        // The loop steps by two: i++ in the loop header and i++ inside new String(...). An odd
        // final character is ignored.
        for(int i = 0; i < (buffer.length) - 1; i++) {
            str = new String(mydata, i++, 2);
            encryptedPassword[j++] = (byte)Integer.parseInt(str, 16);
        }
    }


    /**
     * Same decoding as the String setter, but into a new array of length/2. For example "0aff"
     * gives {10, -1}. Input is limited to 1024 chars.
     */
    public static byte[] getEncryptedUserPasswordByte(String encryptedPasswordStr) {

        char[] mydata = new char[1024];
        byte[] buffer = encryptedPasswordStr.getBytes();
        String str;
        byte[] passwordByte;
        int j = 0;

        encryptedPasswordStr.getChars(0, buffer.length, mydata, 0);
        passwordByte = new byte[buffer.length/2];

        for(int i = 0; i < (buffer.length - 1); i++) {
            str = new String(mydata, i++, 2);
            passwordByte[j++] = (byte)Integer.parseInt(str, 16);
        }

        return passwordByte;
    }


    /**
     * PINs use the same hex format, so this only delegates.
     */
    public static byte[] getEncryptedUserPINByte(String encryptedPasswordStr) {
        return getEncryptedUserPasswordByte( encryptedPasswordStr);
    }


    /**
     **  Sets the user's encrypted password.
     **
     **  @param  encryptedData The encrypted password of the user.
     */
    public void setEncryptedUserPassword(byte[] encryptedData) {
        encryptedPassword = encryptedData;
    }



    /**
     **  Returns the user's encrypted PIN as a hex string.
     **
     **  @return  Returns the encrypted PIN of the user.
     */
    public String getEncryptedUserPin() {
        String encryptedPINStr = "";

        encryptedPINStr = convertToHexString(this.encryptedPIN);
        return encryptedPINStr;
    }


    /**
     * Sets the encryptedPIN of the user.
     */
    public void setEncryptedUserPin(byte[] encryptedData) {
        encryptedPIN = encryptedData;
    }



    /**
     **  Returns the AA prompt name.
     **
     **  @return  the AA prompt name
     */
    public String getAAPromptName() {
        return aaPromptName;
    }


    /**
     * Returns the first name of the user
     */
    public String getFirstName() {
        return firstName;
    }


    /**
     * Returns the middle name of the user
     */
    public String getMiddleName() {
        return middleName;
    }


    /**
     * Returns the last name of the user
     */
    public String getLastName() {
        return lastName;
    }


    /**
     * Returns the associated PC
     */
    public String getAssociatedPC() {
        return associatedPC;
    }


    /**
     * Returns the telephone number of the user
     */
    public String getTelephoneNumber() {
        return telephoneNumber;
    }


    /**
     * Returns the department number of the user
     */
    public String getDepartmentNumber() {
        return departmentNumber;
    }


    /**
     * Returns the manager of the user
     */
    public String getManager() {
        return manager;
    }


    /**
     * Returns the user profile for the user
     */
    public String getUserProfile() {
        return userProfile;
    }


    /**
     * Returns whether all devices are allowed for the user
     */
    public boolean areAllDevicesAllowed() {
        return allDevicesAllowed;
    }


    /**
     * Returns the control devices for the user
     * 
     * <p><b>Note:<b> the set of devices returned includes all control
     * devices and all owned devices.  It does NOT include all
     * non-controlled or non-owned devices.</p>
     */
    public Vector getControlDevices() {

        Vector controlDevices = new Vector();

        //
        // add all of the true control devices
        //
        Enumeration contDevEnum = this.controlDevices.elements();
        while ((contDevEnum != null) && contDevEnum.hasMoreElements()) {
            String device = (String) contDevEnum.nextElement();
            controlDevices.addElement(device);
        }

        //
        // add all of the owned devices
        //
        contDevEnum = this.ownedDevices.elements();
        while ((contDevEnum != null) && contDevEnum.hasMoreElements()) {
            String device = (String) contDevEnum.nextElement();
            //
            // make sure not to add duplicates
            //
            if (controlDevices.contains(device) == false) {
                controlDevices.addElement(device);
            }
        }

        return controlDevices;
    }


    /**
     * Returns a Vector of all of the ControlledDevices for the user.
     */
    public Vector getControlDevicesOnly() {
        // Returns the stored Vector itself, so changes to it do change this user.
        return controlDevices;
    }


    /**
     * Returns a Vector of all of the OwnedDevices for the user.
     */
    public Vector getOwnedDevices() {
        return ownedDevices;
    }


    /**
     * Returns a Vector of all of the Extensions for the user.
     */
    public Vector getExtensions() {
        return extensions;
    }


    /**
     * Returns a Vector of all of the ControlledDevices information for the user.
     */
    public Vector getControlDevicesInfo() {
        return controlDevicesInfo;
    }


    /**
     * Returns a Vector of all of the OwnedDevices information for the user.
     */
    public Vector getOwnedDevicesInfo() {
        return ownedDevicesInfo;
    }


    /**
     * Returns the LDAP distinguished name of the user.
     */
    public String getDistinguishedName() {
        return dn;
    }


    /**
     * Sets the LDAP distinguished name of the user.
     */
    public void setDistinguishedName( String distinguishedName ) {
        // Copies the string, so a null argument throws NullPointerException.
        dn = new String( distinguishedName );
    }


    /**
     * Gets the escaped LDAP distinguished name that is only used
     * as the name part of a context name...
     */
    public String getLDAPEscapedDN() {
        return escDN;
    }


    /**
     * Sets the escaped LDAP distinguished name that is only used
     * as the name part of a context name...
     */
    public void setLDAPEscapedDN( String escDName ) {
        // Copies the string, so a null argument throws; a cleared escaped DN cannot be set through
        // here.
        escDN = new String( escDName );
    }


    /**
     * Sets the user profile name
     */
    public void setUserProfile(String userPrf) {
        userProfile = userPrf;
    }


    /**
     * Sets the AA Keypad Mapping
     */
    public void setAAKeyPadMapping(String keypadMap) {
        aaKeyPadMapping = keypadMap;
    }


    /**
     **  Sets the AA PromptName.
     **
     **  @param  aaPName The prompt name of the Auto Attendant file name.
     */
    public void setAAPromptName(String aaPName) {
        aaPromptName = aaPName;
    }


    /**
     * Sets the Associated PC
     */
    public void setAssociatedPC(String assocPC) {
        associatedPC = assocPC;
    }


    /**
     * Sets the AllDevices allowed variable
     */
    public void setAllDevicesAllowed(boolean flag) {
        allDevicesAllowed = flag;
    }


    /**
     **  Sets the control devices  for the user.
     **
     **  @param  devices Vector containing the control devices for the user.
     */
    public void setControlDevices(Vector devices) {
        controlDevices = devices;
    }


    /**
     * Sets the owned devices for the user
     */
    public void setOwnedDevices(Vector devices) {
        ownedDevices = devices;
    }


    /**
     * Sets the extensions for the user
     */
    public void setExtensions(Vector extns) {
        extensions = extns;
    }


    /**
     * Sets the controlled devices information for the user
     */
    public void setControlDevicesInfo(Vector devicesInfo) {
        controlDevicesInfo = devicesInfo;
    }


    /**
     * Sets the owned devices information for the user
     */
    public void setOwnedDevicesInfo(Vector deviceInfo) {
        ownedDevicesInfo = deviceInfo;
    }


    /**
     * Sets the IAQExtension for the user
     */
    public void setIAQExtension(String ext) {
        IAQExtension = ext;
    }


    /**
     * Gets the IAQExtension for the user
     */
    public String getIAQExtension() {
        return IAQExtension;
    }


    /**
     * Set the user CTI Flag
     */
    public void setCTIFlag( String theStringValue ) {
        // True only for "true" in any case; null or any other text gives false.
        ctiFlag = new Boolean( theStringValue );
    }


    /**
     * Get the user CTI Flag
     */
    public boolean getCTIFlag() {
        return ctiFlag;
    }


    /**
     * Set AuthenticationProxyRights for the user
     */
    public void setAuthenticationProxyRights( String theValue ) {
        authenticationProxyRights = new Boolean( theValue );
    }


    /**
     * Get AuthenticationProxyRights for the user
     */
    public boolean getAuthenticationProxyRights() {
        return authenticationProxyRights;
    }



    /**
     **  Sets the user's default device profile.
     **
     **  @param  defaultDevProfile The user's default device profile.
     */
    public void setDefaultDeviceProfile(String defaultDevProfile) {
        defaultDeviceProfile = defaultDevProfile;
    }


    /****************************************
     * Methods dealing with device profiles *
     ****************************************/

    /**
     * Gets the user's default device profile.
     **
     **  @return The user's default device profile.
     */
    public String getDefaultDeviceProfile() {

        if (deviceProfiles == null)
            return "";

        Enumeration dpv = deviceProfiles.elements();

        while (dpv.hasMoreElements()) {
            String profileName = (String)dpv.nextElement();
            if (profileName.equalsIgnoreCase(defaultDeviceProfile))
                return defaultDeviceProfile;
        }

        return "";
    }


    /**
     * Sets the user's device profiles.
     **
     **  @param  profiles The user's device profile vector.
     */
    public void setDeviceProfiles(Vector profiles) {
        deviceProfiles = profiles;
    }


    /**
     **  Gets the user's device profiles.
     **
     **  @return The user's Device Profile vector.
     */
    public Vector getDeviceProfiles() {
        return deviceProfiles;
    }


    /****************************************
     * Methods dealing with device profiles *
     ****************************************/


    /**
     **  Sets the user's PIN number.
     **
     **  @param  userPIN The user's PIN.
     */
    public void setPIN(String userPIN) {
        PIN = userPIN;
    }


    /**
     **  Returns the user's PIN number.
     **
     **  @return  The PIN of the user.
     */
    public String getPIN() {
        return PIN;
    }



    /**
     **  Sets the locale for the user.
     **
     **  @param  userLocale The locale of the user.
     */
    public void setLocale(String userLocale) {
        locale = userLocale;
    }


    /**
     **  Returns the locale for the user attribute.
     **
     **  @return  The locale of the user.
     */
    public String getLocale() {
        return locale;
    }



    /**
     * Prefers the escaped DN once one is set, because it is the form used to name LDAP contexts.
     */
    public UserHandle getUserHandle() {
        if (getLDAPEscapedDN() == null) {
            return new UserHandle(getUserId(), getDistinguishedName());
        }

        return new UserHandle(getUserId(), getLDAPEscapedDN());
    }



    /**
     **  Sets the call park privilege for the user.
     **
     **  @param  privilege The call park privilege of the user.
     */
    public void setCallPark(String privilege) {
        // Only "true", in any case, grants the privilege; null gives false.
        callPark = new Boolean(privilege).booleanValue();
    }


    /**
     **  Returns the call park privilege of the user.
     **
     **  @return  The call park privilege of the user.
     */
    public boolean getCallPark() {
        return callPark;
    }


    public void setCallingNumberModAllowed(String modifyCallingNumberRight) {
        // Same parsing as setCallPark: only "true", in any case, gives true.
        this.callingNumberModAllowed = new Boolean(modifyCallingNumberRight).booleanValue();
    }


    public boolean getCallingNumberModAllowed()
    {

        return this.callingNumberModAllowed;
    }

}
// end of DirUserInfo
