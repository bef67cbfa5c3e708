/*
 * Holds two hashtables, one for managers and one for assistants, which are created with the object
 * and never replaced. The getters return the live tables, so callers fill and read them directly.
 */
package DirUser;

import java.util.Hashtable;

/**
 **  This class encapsulates IPMA-specific information.
 */

public class IPMAInfo {

    //////////////////////////////////////////////////////////////
    //                      Instance Data                       //
    //////////////////////////////////////////////////////////////

    private Hashtable managerInfoTable           = new Hashtable();
    private Hashtable assistantInfoTable         = new Hashtable();



    //////////////////////////////////////////////////////////////
    //                         Methods                          //
    //////////////////////////////////////////////////////////////


    public Hashtable getManagerInfoTable() {
        return managerInfoTable;
    }

    public Hashtable getAssistantInfoTable() {
        return assistantInfoTable;
    }
}

//end of IPMAInfo
