package DirUser;

import java.util.Vector;

/**
 **  This class encapsulates IPMA-specific information about an IPMA manager.
 */

public class IPMAManagerInfo extends IPMAUserInfo {
    //
    // List of assistantIds this manager is associated
    //
    private Vector assistantsList       = new Vector();


    // Get/Set methods


    public Vector getAssistantsList() {
        // Returns the live list, so callers can add assistant ids directly.
        return assistantsList;
    }

    /**
     * Protected, so only this package and subclasses can replace the list.
     */
    protected void setAssistantsList(Vector list) {
        assistantsList = list;
    }
}

//end of IPMAManagerInfo
