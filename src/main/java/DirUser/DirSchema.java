/*
 * Collects the directory names used for user profiles as public static final String constants:
 * attribute names with the at prefix, object class names mostly with the oc prefix, and plain key
 * strings under the values heading. Because these are compile-time constants, Java inlines their
 * values into the classes that use them, so changing a value here requires recompiling those
 * classes.
 */
package DirUser;

/**
 * Schema for User Profile object
 *
 */
public class DirSchema
{
	// attributes
	public final static String atUserBase          = "ciscoCCNatUserBase";
	public final static String atUserCreationBase  = "ciscoCCNatUserCreationBase";
	public final static String atProfileBase       = "ciscoCCNatProfileBase";
	public final static String atDeviceBase        = "ciscoCCNatDeviceBase";
	public final static String atExtensionBase     = "ciscoCCNatExtensionBase";
	public final static String atDeviceExtensionBase = "ciscoCCNatDeviceExtensionBase";
	public final static String atUserObjectClass   = "ciscoCCNatUserObjectClass";
	public final static String atUserObjectClassHierarchy = "ciscoCCNatUserObjectClassHierarchy";
	public final static String atNamingAttribute   = "ciscoCCNatNamingAttribute";
	public final static String atMapping           = "ciscoCCNatMapping";
	public final static String atDeviceModel       = "ciscoCCNatDeviceModelBase";
	/**
	 * This is the standard multi-valued attribute of the groupOfNames class below, and it lists
	 * member DNs.
	 */
	public final static String atMember	       = "member";
	public final static String atAAKeyPadMapping   = "ciscoCCNatAAKeyPadMapping";
	public final static String atAAPromptName      = "ciscoCCNatAAPromptName";
	public final static String atAllDevices        = "ciscoCCNatAllDevices";
	public final static String atAssociatedPC      = "ciscoCCNatAssociatedPC";
	public final static String atAppProfile        = "ciscoatAppProfile";
	/**
	 * cn, givenName, sn, mail and telephoneNumber are standard LDAP attribute names, unlike the
	 * prefixed custom names around them.
	 */
	public final static String atCn                = "cn";
	public final static String atControlDevices    = "ciscoCCNatControlDevices";
	public final static  String atOwnedDevices     = "ciscoCCNatOwnedDevices";
	public final static String atCurrentLocation   = "ciscoCCNatCurrentLocation";
	public final static String atDeviceName        = "ciscoatDeviceName";
	public final static String atGivenName         = "givenName";
	public final static String atExtensions        = "ciscoCCNatExtensions";
	public final static String atDescription       = "ciscoCCNatDescription";
	public final static String atDeviceProfile     = "ciscoCCNatDeviceProfile";
	public final static String atEmail             = "mail";
	public final static String atMiddleName        = "middleName";
	public final static String atPartitionId       = "ciscoCCNatPartitionId";
	public final static String atProfileOwner      = "ciscoatProfileOwner";
	public final static String atSamAccountName    = "sAMAccountName";
	public final static String atSn                = "sn";
	public final static String atTelephoneNumber   = "telephoneNumber";
	public static final String atType              = "ciscoCCNatType";
	public static final String atUserPassword      =  "userPassword";
	/**
	 * The old and current profile attributes have different values, so choosing one decides which
	 * attribute is read or written.
	 */
	public static final String atUserProfileOld      =  "ciscoatUserProfile";
	public static final String atUserProfile     =  "ciscoatUserProfileString";
	/**
	 * LDAP attribute names compare case-insensitively, so this capitalized value still matches a
	 * lowercase manager attribute.
	 */
	public static final String atManager           = "Manager";
	/**
	 * These are two department attributes with different values, and which one a directory holds
	 * depends on its schema.
	 */
	public final static String atDepartmentNumber = "departmentNumber";
	public final static String atDepartmentNumberAD = "department";

	/**
	 * This names an attribute, not a number; the search limit itself is whatever value the
	 * directory stores under it.
	 */
	public final static String atMaxSearchResults = "ciscoCCNatMaxSearchResults";

	public static final String atIAQExtensions 		= "ciscoCCNatIAQExtension";
	public static final String atIAQFlag 			= "ciscoCCNatIAQFlag";
	public static final String atCTIUseEnabled 		= "ciscoCCNatCTIUseEnabled";
	public static final String atCTIUseEnabledDefaultValue =  "ciscoCCNatCTIUseEnabledDefaultValue";
	public static final String atAAInstalled 		= "ciscoCCNatAAInstalled";
	public static final String atSoftPhoneInstalled 	= "ciscoCCNatSoftPhoneInstalled";
	public static final String atASRInstalled 		= "ciscoCCNatASRInstalled";
	public static final String atHotellingInstalled		= "ciscoCCNatHotellingInstalled";

	/**
	 * labeledURI is a standard LDAP attribute that holds a URI, optionally followed by a label.
	 */
	public static final String atListOfURL = "labeledURI";
	public static final String atMultiDevHotellingAllowed 		= "ciscoCCNatMultiDevHotellingAllowed";
	public static final String atMultiDevHotellingAutologout  	= "ciscoCCNatMultiDevHotellingAutologout";
	public static final String atMaxHotelDuration        		= "ciscoCCNatMaxHotelDuration";


	/**
	 * Most of these attributes have a paired key string further down, such as
	 * authenticationProxyRightsKey, listOfDeviceProfilesKey, defaultDeviceProfileKey and pinKey.
	 */
	public static final String atAuthenticationProxyRights  = "ciscoCCNatAuthenticationProxyRights";
	/**
	 * This has the same value as atDeviceProfile above, so the two fields name one attribute.
	 */
	public static final String atDeviceProfiles             = "ciscoCCNatDeviceProfile";
	public static final String atDefaultDeviceProfile       = "ciscoCCNatDefaultDeviceProfile";
	public static final String atPINLength                  = "ciscoCCNatPINLength";
	/**
	 * This shares the userPassword value with atUserPassword, so a PIN written through this name
	 * lands in the same attribute as a password.
	 */
	public static final String atPIN                        = "userPassword";
	public static final String atUserAccountControl			= "userAccountControl";

	public static final String atUserSearchAttr    			= "ciscoCCNatUserSearchAttr";
	public static final String atPasswordLength    			= "ciscoCCNatPasswordLength";

	/**
	 * Locale and call park also have matching keys below, userLocaleKey and callParkKey.
	 */
	public static final String atChunkSize    				= "ciscoCCNatChunkSize";
	public static final String atUserLocale    				= "ciscoCCNatUserLocale";
	public static final String atCallPark    				= "ciscoCCNatCallParkRetrieval";
	public static final String atAdminAssistant     		= "ciscoCCNatAdminAssistant";

	/**
	 * This is a photo pair like the department pair: jpegPhoto is a standard LDAP attribute and
	 * thumbnailPhoto is the alternate name.
	 */
	public static final String atUserPhoto 					= "jpegPhoto";
	public static final String atUserPhotoAD 		        = "thumbnailPhoto";

	/**
	 * Each config value attribute here has a matching object class below with the same Int, CIS,
	 * CES, Blob or DN suffix.
	 */
	public static final String atConfigInfoIntValue  		= "ciscoCCNatConfigInfoIntValueMulti";
	public static final String atConfigInfoCISValue  		= "ciscoCCNatConfigInfoCISValueMulti";
	public static final String atConfigInfoCESValue  		= "ciscoCCNatConfigInfoCESValueMulti";
	public static final String atConfigInfoBinValue  		= "ciscoCCNatConfigInfoBlobValue";
	public static final String atConfigInfoDNValue  		= "ciscoCCNatConfigInfoDNValue";

	public static final String atGUID         				= "ciscoatGUID";
	public static final String atCallingNumberModAllowed =  "ciscoCCNatCallingNumModAllowed";

	// object classes
	public final static String ocTop             = "top";
	public final static String ocUser            = "ciscoocUser";
	/**
	 * dcdPerson has no oc prefix, yet it sits among the object classes.
	 */
	public final static String dcdPerson         = "dcdPerson";
	public final static String ocUserProfile     = "ciscoocUserProfile";
	public final static String ocDevice          = "ciscoCCNocDevice";
	public final static String ocExtension       = "ciscoCCNocExtension";
	public final static String ocAppProfile      = "ciscoCCNocAppProfile";
	public final static String ocPerson          = "person";
	public final static String ocOrganizationalPerson = "organizationalPerson";
	public final static String ocSystemProfile   = "ciscoCCNocSystemProfile";
	public final static String ocDeviceModel     = "ciscoCCNocDeviceModel";
    /**
     * groupOfNames is the standard LDAP group class whose members are listed in the member
     * attribute, and group is a separate class name.
     */
    public final static String ocGroupOfNames    = "groupOfNames";
    public final static String ocGroup           = "group";

    public final static String ocHotellingProfile = "ciscoCCNocHotellingProfile";

    public final static String ocConfigInfoInt  = "ciscoCCNocConfigInfoInt";
    public final static String ocConfigInfoCIS  = "ciscoCCNocConfigInfoCIS";
    public final static String ocConfigInfoCES  = "ciscoCCNocConfigInfoCES";
    public final static String ocConfigInfoBin  = "ciscoCCNocConfigInfoBlob";
    public final static String ocConfigInfoDN   = "ciscoCCNocConfigInfoDN";


	// values
	public final static String ctiFrameWork = "ctifw";
	/**
	 * The keys below are plain names, not directory attributes or object classes; for example,
	 * pinKey differs from the atPIN attribute value.
	 */
	public final static String authenticationProxyRightsKey    = "AuthenticationProxyRights";
    public final static String listOfDeviceProfilesKey         = "ListOfDeviceProfiles";
    public final static String defaultDeviceProfileKey         = "DefaultDeviceProfile";
    public final static String pinKey                          = "PIN";
    public final static String userLocaleKey                   = "UserLocale";
    public final static String callParkKey                     = "CallPark";

    public final static String ManagerAssistantAppName = "MA";
	/**
	 * This relative DN fragment ends in a comma and a space, so a base DN appended right after it
	 * yields a full DN of the form ou=systemProfile, ou=CCN, followed by that base.
	 */
	public static final String RDN_FOR_SYSTEM_PROFILE  = "ou=systemProfile, ou=CCN, ";

	/**
	 * Although it sits among the values and lacks the at prefix, this holds an attribute name in
	 * the same prefixed form as the at constants.
	 */
	public static final String userSearchAttrRestrictedChars = "ciscoCCNatUserSearchAttrRestrictedChars";

    public static final String atSpokenName = "ciscoCCNatSpokenName";

	/**
	 * Encrypted and plain PIN and password variants use separate key strings.
	 */
	public final static String encryptedPinKey              = "EncryptedPIN";
	public final static String userPasswordEncryptedKey     = "EncryptedUserPassword";
	public final static String userPasswordKey         		= "UserPassword";
	public final static String callingNumberModAllowedKey   = "CallingNumberModAllowed";
}
