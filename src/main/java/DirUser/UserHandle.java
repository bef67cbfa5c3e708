/*
 * Holds a user id, uDN and two profile DN strings. The constructor copies the id and uDN and
 * starts both profile DNs as empty strings. Only same-package or subclass code can change the
 * fields, through the protected setters.
 */
package DirUser;

public class UserHandle {
    
    private String userId;
    private String uDN;
    private String userProfileDN;
    private String appProfileDN;

    protected UserHandle(String userId, String uDN) {
	// new String(...) throws NullPointerException if either argument is null.
	this.userId = new String(userId);
	this.uDN = new String(uDN);
	this.userProfileDN = new String();
	this.appProfileDN = new String();
    }

    public String getUserId() {
	return this.userId;
    }
    public String getUserDN() {
	return this.uDN;
    }
    public String getUserProfileDN() {
	return this.userProfileDN;
    }
    public String getAppProfileDN() {
	return this.appProfileDN;
    }

    protected void setUserId(String userId) {
	this.userId = userId;
    }
    protected void setUserDN(String dn) {
	this.uDN = dn;
    }
    protected void setUserProfileDN(String dn) {
	this.userProfileDN = dn;
    }
    protected void setAppProfileDN(String dn) {
	this.appProfileDN = dn;
    }

}
