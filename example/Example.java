/*
 * Walks the basic calls on a DirUser_2 built from the configured directory: a right and a wrong
 * password check, bob's e-mail list, fields from his first profile record, then closing the
 * connection.
 */
import DirUser.DirUserInfo;
import DirUser.DirUser_2;

/** Builds DirUser_2 on the example directory and prints a few answers. */
public class Example {
    public static void main(String[] args) throws Exception {
        DirUser_2 dirUser = new DirUser_2();
        System.out.println("validateUser(bob, bobpw): " + dirUser.validateUser("bob", "bobpw"));
        System.out.println("validateUser(bob, wrong): " + dirUser.validateUser("bob", "wrong"));
        System.out.println("getListOfEmail(bob): " + dirUser.getListOfEmail("bob"));
        // getUserInfo returns a Vector whose first element is a DirUserInfo.
        DirUserInfo bob = (DirUserInfo) dirUser.getUserInfo("bob").elementAt(0);
        System.out.println("getUserInfo(bob): " + bob.getFirstName() + " " + bob.getLastName()
            + ", locale " + bob.getLocale() + ", devices " + bob.getControlDevices()
            + ", extensions " + bob.getExtensions());
        dirUser.closeConnection();
    }
}
