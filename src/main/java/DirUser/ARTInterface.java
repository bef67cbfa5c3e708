/*
 * Declares the directory operations that callers use for users: password checks, contact lookups,
 * name and id mapping, manager and reporting chains, group membership changes and the ARTMA
 * manager and assistant queries. Every method can fail with OperationError.
 */
package DirUser;

import java.util.Hashtable;
import java.util.Vector;

public interface ARTInterface
{
	/**
	 *  Validates the user with the given UserName and Password. Returns true for a successful authentication.
	 *  False, otherwise.
	 */
	public boolean validateUser(String userName, String password)
			throws OperationError;

	public Vector getListOfEmail(String userId) throws OperationError;

	public Vector getListOfTelephoneNumbers(String userId) throws OperationError;

	public String getUserName(String userId) throws OperationError;

	public Vector getUserNames(String userId) throws OperationError;

	/**
	 * Maps the opposite way from getUserName and returns a Vector rather than one String, so
	 * callers must be ready for any number of ids for one name.
	 */
	public Vector getUserIds(String userName) throws OperationError;

	public boolean isManager(String userId) throws OperationError;

	public Vector getEmployeesForManager(String managerId) throws OperationError;

	public Vector getReportingHierarchy(String userId) throws OperationError;

	public Vector getTelephoneNumbersForAllUsers(String userName)
			throws OperationError;

	public String getManagerId(String userId) throws OperationError;

	public boolean isMemberOfGroup(String userId, String groupName)
			throws OperationError;

	/**
	 * This is the only method that also declares plain Exception, so callers must catch or declare
	 * Exception, not just OperationError.
	 */
	public void addUserToGroup(String userId, String groupId) throws Exception,
			OperationError;

	public void delUserFromGroup(String userId, String groupId)
			throws OperationError;

	public Vector getListOfUsersForGroup(String groupId) throws OperationError;

	public Vector getUserDetails(String userId) throws OperationError;

	public Vector getUserID()throws OperationError;

	/**
	 * Search criteria arrive as an untyped Hashtable, and the signature fixes no keys or value
	 * types.
	 */
	public Vector getARTMAManagers(Hashtable ht) throws OperationError;

	public Vector getARTMAAssistants(Hashtable ht) throws OperationError;

	public Vector getARTMAManagerDetails(String assId) throws OperationError;
}
