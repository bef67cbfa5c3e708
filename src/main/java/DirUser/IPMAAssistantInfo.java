package DirUser;

/**
 **  This class encapsulates IPMA-specific information about an IPMA assistant.
 */

public class IPMAAssistantInfo extends IPMAUserInfo {
    // nothing here so far...
}
