package DirUser;

import java.util.Hashtable;
import java.util.Vector;

/**
 * Every method reports failure through OperationError. Users are named by UserHandle, while the
 * managers and assistants being removed are named by id strings.
 */
public interface ManagerAssistantDirectoryInterface  {
    
    void                   updateMAAssistant(UserHandle assistant, Vector managersInfo) throws OperationError;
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
    void                   removeMAAssistant(UserHandle manager, String assistantId) throws OperationError;
    void                   removeMAManager(UserHandle assistant, String managerId) throws OperationError;
};

// end of ManagerAssistantDirectoryInterface
