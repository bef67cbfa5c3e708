/*
 * Tests the write side of DirUser_2: creating and changing users through updateUser, updateUserNew
 * and updateUserBulk, PIN and password resets, appending and deleting devices, and deleting a user
 * along with what refers to it. Writes are checked by reading back through getUserInfo, the bulk
 * filter, validateUser or AuthenticateUserWithPin. PINs, and the passwords given to resets, are
 * passed in the form encryptPassword returns.
 */
package DirUser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.util.Arrays;
import java.util.Hashtable;
import java.util.Vector;

import org.junit.Test;

public class ProfileWriteTest {

    private static Vector<String> vector(String... values) {
        return new Vector<>(Arrays.asList(values));
    }

    private static DirUserInfo info(DirUser_2 dirUser, String uid) throws Exception {
        // The record is the first element of getUserInfo's Vector, so the user must exist and must
        // not be a system user.
        return (DirUserInfo) dirUser.getUserInfo(uid).elementAt(0);
    }

    /**
     * Builds a minimal new-user table: first and last name and one controlled device, SEPN1, which
     * later checks expect to find first in device lists.
     */
    private static Hashtable<String, Object> newUser(String first, String last) {
        Hashtable<String, Object> user = new Hashtable<>();
        user.put("FirstName", first);
        user.put("LastName", last);
        user.put("ControlDevices", vector("SEPN1"));
        return user;
    }

    @Test
    public void updateUserCreatesAndChangesUsers() throws Exception {
        DirUser_2 dirUser = TestDirectory.dirUser();
        Hashtable<String, Object> user = newUser("Ned", "New");
        user.put("TelephoneNumber", "1010");
        user.put("DepartmentNumber", "40");
        user.put("UserLocale", "fr_FR");
        // Called with an id that does not exist yet, updateUser creates the user. The password
        // validates, a GUID is assigned, and the profile DN is built from the id as
        // cn=<id>-profile under the profiles branch.
        assertEquals(0, dirUser.updateUser("ned", "nedpw", user));
        assertTrue(dirUser.validateUser("ned", "nedpw"));
        assertTrue(dirUser.getGUIDFromUserSearchAttr("ned").startsWith("-{"));
        DirUserInfo ned = info(dirUser, "ned");
        assertEquals("cn=ned-profile,ou=profiles,ou=CCN,o=example.com", ned.getUserProfile());
        assertEquals("1010", ned.getTelephoneNumber());
        assertEquals("fr_FR", ned.getLocale());
        assertEquals(Arrays.asList("SEPN1"), ned.getControlDevices());

        Hashtable<String, Object> changes = new Hashtable<>();
        changes.put("ControlDevices", vector("SEPN2", "SEPN3"));
        changes.put("OwnedDevices", vector("SEPN3"));
        changes.put("Extensions", vector("3001"));
        changes.put("AAPrompt", "ned.wav");
        changes.put("AssociatedPC", "pc-ned");
        changes.put("IAQExtension", "3001");
        changes.put("ctiEnabledFlag", "true");
        changes.put("AuthenticationProxyRights", "true");
        changes.put("ListOfDeviceProfiles", vector("DPN1", "DPN2"));
        changes.put("DefaultDeviceProfile", "DPN1");
        changes.put("PIN", "13579");
        changes.put("UserLocale", "de_DE");
        changes.put("CallPark", "true");
        changes.put("CallingNumberModAllowed", "true");
        changes.put("FirstName", "Nedd");
        changes.put("LastName", "Newer");
        changes.put("TelephoneNumber", "1011");
        changes.put("DepartmentNumber", "41");
        changes.put("Manager", "alice");
        // With an empty password the call only applies the table, and every key set here is then
        // read back with its new value.
        assertEquals(0, dirUser.updateUser("ned", "", changes));
        ned = info(dirUser, "ned");
        assertEquals(Arrays.asList("SEPN2", "SEPN3"), ned.getControlDevicesOnly());
        assertEquals(Arrays.asList("SEPN3"), ned.getOwnedDevices());
        assertEquals(Arrays.asList("3001"), ned.getExtensions());
        assertEquals("ned.wav", ned.getAAPromptName());
        assertEquals("pc-ned", ned.getAssociatedPC());
        assertEquals("3001", ned.getIAQExtension());
        assertTrue(ned.getCTIFlag());
        assertTrue(ned.getAuthenticationProxyRights());
        assertEquals(Arrays.asList("DPN1", "DPN2"), ned.getDeviceProfiles());
        assertEquals("DPN1", ned.getDefaultDeviceProfile());
        assertEquals("de_DE", ned.getLocale());
        assertTrue(ned.getCallPark());
        assertTrue(ned.getCallingNumberModAllowed());
        assertEquals("Nedd", ned.getFirstName());
        assertEquals("Newer", ned.getLastName());
        assertEquals("1011", ned.getTelephoneNumber());
        assertEquals("41", ned.getDepartmentNumber());
        assertEquals("alice", ned.getManager());
        // Setting Manager to alice puts ned on alice's employee list.
        assertTrue(dirUser.getEmployeesForManager("alice").contains("ned"));
        // AuthenticateUserWithPin takes the PIN in encrypted form, so the stored PIN is checked
        // through encryptPassword.
        assertTrue(dirUser.AuthenticateUserWithPin("ned", dirUser.encryptPassword("13579")));

        Hashtable<String, Object> allDevices = new Hashtable<>();
        allDevices.put("AllDevices", "true");
        dirUser.updateUser("ned", "", allDevices);
        assertTrue(info(dirUser, "ned").areAllDevicesAllowed());
        // a list of only empty strings behaves like an empty list
        Hashtable<String, Object> none = new Hashtable<>();
        none.put("Extensions", vector(""));
        none.put("ControlDevices", vector(""));
        none.put("OwnedDevices", vector(""));
        assertEquals(0, dirUser.updateUser("ned", "", none));
        assertEquals(Arrays.asList(), info(dirUser, "ned").getExtensions());
        assertEquals(Arrays.asList(), info(dirUser, "ned").getOwnedDevices());
        // The repeated call also returns 0, so clearing lists that are already empty is not an
        // error.
        assertEquals(0, dirUser.updateUser("ned", "", none));
        // an absent key leaves its attribute alone, an empty one clears it
        assertTrue(info(dirUser, "ned").areAllDevicesAllowed());
        allDevices.put("AllDevices", "");
        dirUser.updateUser("ned", "", allDevices);
        assertFalse(info(dirUser, "ned").areAllDevicesAllowed());

        // updateUserNew creates a user from the same minimal table.
        assertEquals(0, dirUser.updateUserNew("una", "unapw", newUser("Una", "Unew")));
        assertEquals("Unew", info(dirUser, "una").getLastName());
        assertTrue(dirUser.validateUser("una", "unapw"));
        // a blank manager for a user who has none goes with the other changes
        Hashtable<String, Object> noManager = new Hashtable<>();
        noManager.put("Manager", "");
        noManager.put("TelephoneNumber", "1013");
        assertEquals(0, dirUser.updateUser("una", "", noManager));
        assertEquals("1013", info(dirUser, "una").getTelephoneNumber());
        // a user is created from an absent or empty table
        assertEquals(0, dirUser.updateUser("nil", "nilpw", null));
        assertTrue(dirUser.validateUser("nil", "nilpw"));
        assertEquals(0, dirUser.updateUser("emp", "emppw", new Hashtable()));
        assertTrue(dirUser.validateUser("emp", "emppw"));
        dirUser.deleteUser("ned");
        dirUser.deleteUser("una");
    }

    @Test
    public void updateUserBulkWritesPinsAndPasswords() throws Exception {
        DirUser_2 dirUser = TestDirectory.dirUser();
        Hashtable<String, Object> user = newUser("Bea", "Bulk");
        // updateUserBulk has no password argument; the password travels in the table under
        // UserPassword, both on create and on change.
        user.put("UserPassword", "beapw");
        assertEquals(0, dirUser.updateUserBulk("bea", user));
        assertTrue(dirUser.validateUser("bea", "beapw"));

        Hashtable<String, Object> changes = new Hashtable<>();
        // EncryptedPIN stores the value as given, so reading it back through the bulk filter
        // returns the same encryptPassword output.
        changes.put("EncryptedPIN", dirUser.encryptPassword("97531"));
        changes.put("UserPassword", "beapw2");
        changes.put("Extensions", vector(""));
        changes.put("OwnedDevices", vector(""));
        assertEquals(0, dirUser.updateUserBulk("bea", changes));
        assertTrue(dirUser.validateUser("bea", "beapw2"));
        Hashtable<String, Object> bea = new Hashtable<>();
        bea.put("UserId", vector("bea"));
        DirUserInfo read = (DirUserInfo) dirUser.getUserInfoByFilterBulk(bea).elementAt(1);
        assertEquals(dirUser.encryptPassword("97531"), read.getEncryptedUserPin());
        // A record built with the eight-string constructor keeps the encrypted password set on it
        // unchanged.
        DirUserInfo typed = new DirUserInfo("bea", "", "", "", "", "", "", "");
        typed.setEncryptedUserPassword("00ff7f");
        assertEquals("00ff7f", typed.getEncryptedUserPassword());
        assertEquals(Arrays.asList("SEPN1"), read.getControlDevices());

        changes = new Hashtable<>();
        changes.put("PIN", "86420");
        changes.put("TelephoneNumber", "1012");
        changes.put("Manager", "");
        // The three-argument form with an empty list applies a plain PIN, a phone number and a
        // blank manager together.
        assertEquals(0, dirUser.updateUserBulk("bea", changes, vector()));
        assertTrue(dirUser.AuthenticateUserWithPin("bea", dirUser.encryptPassword("86420")));
        assertEquals("1012", info(dirUser, "bea").getTelephoneNumber());
        // a user is created from an absent or empty table, without a last name
        assertEquals(0, dirUser.updateUserBulk("bnil", null));
        assertEquals("bnil", info(dirUser, "bnil").getUserId());
        assertEquals(0, dirUser.updateUserBulk("bemp", new Hashtable<>(), vector()));
        assertEquals("bemp", info(dirUser, "bemp").getUserId());
    }

    @Test
    public void activeDirectoryAccountsAreCreatedDisabled() throws Exception {
        // Switches the ini's directory type to ADS for this test only; the finally block restores
        // it.
        TestDirectory.editIni("dirType=Default", "dirType=ADS");
        try {
            DirUser_2 ads = new DirUser_2();
            assertEquals(0, ads.updateUser("adam", "adampw", newUser("Adam", "Ads")));
            assertEquals(0, ads.updateUserBulk("adela", newUser("Adela", "Ads")));
            for (String cn : new String[] {"adam", "adela"}) {
                // Both paths create the entry as cn=<id> directly under the Users branch, and each
                // must carry userAccountControl 514.
                assertEquals("514", TestDirectory.entry("cn=" + cn + ",ou=Users,o=example.com").getAttributeValue("userAccountControl"));
            }
        } finally {
            TestDirectory.restoreIni();
        }
    }

    @Test
    public void profilesWithoutApplicationProfilesAreSkipped() throws Exception {
        // gil's profile entry holds no application profile
        DirUser_2 dirUser = TestDirectory.dirUser();
        // gil's profile has no application profile, yet a strict getUserInfo returns his record
        // with no control devices instead of throwing -2800.
        assertEquals(Arrays.asList(), ((DirUserInfo) dirUser.getUserInfo("gil", false).elementAt(0)).getControlDevices());
        Hashtable<String, Object> gil = new Hashtable<>();
        gil.put("UserId", vector("gil"));
        assertEquals("gil", ((DirUserInfo) dirUser.getUserInfoByFilterBulk(gil).elementAt(1)).getUserId());
        // PIN authentication answers false rather than throwing.
        assertFalse(dirUser.AuthenticateUserWithPin("gil", dirUser.encryptPassword("12345")));
        Hashtable<String, Object> changes = new Hashtable<>();
        changes.put("TelephoneNumber", "1014");
        changes.put("AAPrompt", "gil.wav");
        // Both update paths return 0 when the table holds an application-profile field such as
        // AAPrompt, and the phone number is stored.
        assertEquals(0, dirUser.updateUser("gil", "", changes));
        assertEquals(0, dirUser.updateUserBulk("gil", changes));
        assertEquals("1014", info(dirUser, "gil").getTelephoneNumber());
    }

    @Test
    public void resetsPinAndPassword() throws Exception {
        DirUser_2 dirUser = TestDirectory.dirUser();
        Hashtable<String, Object> user = newUser("Rea", "Reset");
        user.put("PIN", "11111");
        user.put("AllDevices", "true");
        dirUser.updateUser("rea", "reapw", user);
        // resetPIN takes a list of the encrypted old and new PIN; the reset leaves AllDevices on.
        dirUser.resetPIN("rea", vector(dirUser.encryptPassword("11111"), dirUser.encryptPassword("22222")));
        assertTrue(dirUser.AuthenticateUserWithPin("rea", dirUser.encryptPassword("22222")));
        assertTrue(info(dirUser, "rea").areAllDevicesAllowed());
        try {
            // A wrong old PIN throws 1005; for resetPassword, a wrong old password throws 1004.
            dirUser.resetPIN("rea", vector(dirUser.encryptPassword("11111"), dirUser.encryptPassword("33333")));
            fail("reset with a wrong PIN");
        } catch (OperationError e) {
            assertEquals(1005, e.getErrorCode());
        }
        dirUser.resetPassword("rea", vector(dirUser.encryptPassword("reapw"), dirUser.encryptPassword("reapw2")));
        assertTrue(dirUser.validateUser("rea", "reapw2"));
        try {
            dirUser.resetPassword("rea", vector(dirUser.encryptPassword("reapw"), dirUser.encryptPassword("reapw3")));
            fail("reset with a wrong password");
        } catch (OperationError e) {
            assertEquals(1004, e.getErrorCode());
        }
    }

    @Test
    public void appendsAndDeletesDevicesInChunks() throws Exception {
        // the test system profile's chunk size is 2
        DirUser_2 dirUser = TestDirectory.dirUser();
        dirUser.updateUser("dev", "devpw", newUser("Dev", "Device"));
        // appendDevice adds after the existing controlled devices, keeping the order given.
        dirUser.appendDevice("dev", vector("SEPA1", "SEPA2", "SEPA3"));
        assertEquals(Arrays.asList("SEPN1", "SEPA1", "SEPA2", "SEPA3"), dirUser.getControlledDevices("dev"));
        Vector<String> previous = new Vector<>();
        // The four-argument form also adds owned devices. SEP0001, already owned by bob, is not
        // given to dev but is returned in the previous list.
        dirUser.appendDevice("dev", vector("SEPA4"), vector("SEPO1", "SEPO2", "SEPO3", "SEP0001"), previous);
        assertEquals(Arrays.asList("SEP0001"), previous);
        assertEquals(Arrays.asList("SEPO1", "SEPO2", "SEPO3"), info(dirUser, "dev").getOwnedDevices());
        dirUser.deleteDevice("dev", vector("SEPA1", "SEPA2", "SEPA3"));
        assertEquals(Arrays.asList("SEPN1", "SEPA4"), info(dirUser, "dev").getControlDevicesOnly());
        // The three-argument deleteDevice also removes owned devices, here SEPO1 and SEPO3,
        // leaving SEPO2.
        dirUser.deleteDevice("dev", vector("SEPA4"), vector("SEPO1", "SEPO3"));
        assertEquals(Arrays.asList("SEPN1"), info(dirUser, "dev").getControlDevicesOnly());
        assertEquals(Arrays.asList("SEPO2"), info(dirUser, "dev").getOwnedDevices());
        try {
            // Empty controlled and owned lists are refused with OperationError.
            dirUser.appendDevice("dev", vector(), vector(), previous);
            fail("appended no devices");
        } catch (OperationError expected) {
        }
    }

    @Test
    public void deleteUserRemovesTheUserAndWhatReferencesIt() throws Exception {
        DirUser_2 dirUser = TestDirectory.dirUser();
        dirUser.updateUser("del", "delpw", newUser("Del", "Gone"));
        String guid = dirUser.getGUIDFromUserSearchAttr("del");
        dirUser.addUserToGroup("del", "Admins");
        UserHandle del = dirUser.getUserHandleFromUserId("del");
        UserHandle bob = dirUser.getUserHandleFromUserId("bob");
        // Links del as bob's assistant and makes an MA container, so the delete has a group
        // membership, a link and a container to clean up.
        dirUser.updateMAAssistant(bob, new Vector<>(Arrays.asList(del)));
        String container = new DirConfigParam(dirUser.getConnection()).updateAppContainer("del", "MA", null);
        // For this user the container DN has the GUID appended to ou=del_info.
        assertEquals("ou=MA,ou=del_info" + guid + ",ou=user_info, ou=CCN,o=example.com", container);

        dirUser.deleteUser("del");
        // After the delete, the lookup is empty, both profile entries are gone, Admins holds only
        // alice, bob is no longer a manager and the container branch is removed.
        assertTrue(dirUser.getUserInfo("del").isEmpty());
        assertNull(TestDirectory.entry("cn=del-profile,ou=profiles,ou=CCN,o=example.com"));
        assertNull(TestDirectory.entry("cn=del-CCNProfile,ou=profiles,ou=CCN,o=example.com"));
        assertEquals(Arrays.asList("alice"), dirUser.getListOfUsersForGroup("Admins"));
        assertFalse(dirUser.isMAManager(bob));
        assertNull(TestDirectory.entry("ou=del_info" + guid + ",ou=user_info,ou=CCN,o=example.com"));
        try {
            dirUser.deleteUser("");
            fail("deleted a user with no id");
        } catch (OperationError e) {
            // An empty user id throws -2700.
            assertEquals(-2700, e.getErrorCode());
        }
    }
}
