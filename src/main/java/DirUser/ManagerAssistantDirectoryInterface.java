package DirUser;

import java.util.Hashtable;
import java.util.Vector;

/**
 * Every method reports failure through OperationError. Users are named by UserHandle, and the
 * application whose manager or assistant role is removed by its id string.
 */
public interface ManagerAssistantDirectoryInterface  {
    
    void                   updateMAAssistant(UserHandle manager, Vector assistants) throws OperationError;
    Vector             getMAAssistant(UserHandle manager) throws OperationError;
    Vector                  getMAManager(UserHandle assistant) throws OperationError;
    Hashtable           getAllMAAssistants(Vector managersList) throws OperationError;
    Hashtable           getAllMAManagers(Vector assistantsList) throws OperationError;
    boolean         isMAManager(UserHandle manager) throws OperationError;
    boolean     isMAAssistant(UserHandle assistant) throws OperationError;
    Vector        getMAManagerInfoBySimpleFilter(Vector nameList, Vector valueList) throws OperationError ;
    Vector      getMAAssistantInfoBySimpleFilter(Vector nameList, Vector valueList) throws OperationError;
    /**
     * Returns the photo as raw bytes.
     */
    byte[]      getPhoto( UserHandle userHandle ) throws OperationError;
    void                   removeMAAssistant(UserHandle assistant, String applicationId) throws OperationError;
    void                   removeMAManager(UserHandle manager, String applicationId) throws OperationError;
};

// end of ManagerAssistantDirectoryInterface
