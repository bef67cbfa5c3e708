/*
 * Exercises DirUser_2 against the directory that TestDirectory serves: authentication by password,
 * PIN and DN, user lookups, the management chain, group membership, the escaping helpers and the
 * error for an empty user id. Every test takes the shared DirUser_2 from TestDirectory.dirUser(),
 * so whichever test runs first starts the server and writes the ini. Entries added or changed for
 * a single check go through TestDirectory.server, and most are undone in finally blocks so later
 * tests still see the LDIF data.
 */
package DirUser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.unboundid.ldap.sdk.Modification;
import com.unboundid.ldap.sdk.ModificationType;

import java.util.Arrays;
import java.util.Vector;

import org.junit.Test;

public class UserLookupTest {

    @Test
    public void authenticatesWithPasswordPinAndDn() throws Exception {
        DirUser_2 dirUser = TestDirectory.dirUser();
        assertTrue(dirUser.validateUser("alice", "alicepw"));
        assertFalse(dirUser.validateUser("alice", "bobpw"));
        assertTrue(dirUser.AuthenticateUserWithPassword("bob", dirUser.encryptPassword("bobpw")));
        assertFalse(dirUser.AuthenticateUserWithPassword("bob", dirUser.encryptPassword("alicepw")));
        assertTrue(dirUser.AuthenticateUserWithPin("bob", dirUser.encryptPassword("12345")));
        assertFalse(dirUser.AuthenticateUserWithPin("bob", dirUser.encryptPassword("54321")));
        // fay's profile name holds a comma and a slash
        assertTrue(dirUser.AuthenticateUserWithPin("fay", dirUser.encryptPassword("24680")));
        // authenticate takes a full DN instead of a user id; the rejected value below is bob's
        // PIN, so a PIN is not accepted as a password.
        assertTrue(dirUser.authenticate("cn=Bob Brown, ou=Users,o=example.com", "bobpw"));
        assertFalse(dirUser.authenticate("cn=Bob Brown, ou=Users,o=example.com", "12345"));
    }

    @Test
    public void looksUpUsers() throws Exception {
        DirUser_2 dirUser = TestDirectory.dirUser();
        assertEquals(Arrays.asList("bob@example.com"), dirUser.getListOfEmail("bob"));
        assertEquals(Arrays.asList("1002"), dirUser.getListOfTelephoneNumbers("bob"));
        assertEquals("Bob Brown", dirUser.getUserName("bob"));
        assertEquals(Arrays.asList("Carol Clark"), dirUser.getUserNames("1003"));
        // ivy has no given name
        assertEquals(Arrays.asList("Hal Hill", " Ivy"), dirUser.getUserNames("1005"));
        assertEquals(Arrays.asList("bob"), dirUser.getUserIds("Bob Brown"));
        // containsAll is used, so extra ids and any ordering still pass.
        assertTrue(dirUser.getUserID().containsAll(Arrays.asList("alice", "bob", "carol", "dave", "fay")));
        assertEquals("bob", dirUser.getUserId("bob"));
        DirUserInformation details = (DirUserInformation) dirUser.getUserDetails("bob").elementAt(0);
        assertEquals("Bob Brown", details.getCommonName());
        assertEquals("20", details.getDepartmentNumber());
        UserHandle handle = dirUser.getUserHandleFromUserId("bob");
        assertEquals("cn=Bob Brown,ou=Users,o=example.com", handle.getUserDN());
        assertEquals("-{000000000101012026}", dirUser.getGUIDFromUserSearchAttr("bob"));
        assertArrayEquals(new byte[] {(byte) 0xff, (byte) 0xd8, (byte) 0xff, (byte) 0xe0, 1, 2, 3}, dirUser.getPhoto(handle));
        // a user whose cn holds a comma
        assertEquals("Dave Jr.", dirUser.getUserName("dave"));
        DirUserInfo dave = (DirUserInfo) dirUser.getUserInfo("dave").elementAt(0);
        // getDistinguishedName leaves the comma inside the cn bare, while getLDAPEscapedDN puts a
        // backslash before that comma only, leaving the RDN separators alone.
        assertEquals("cn=Dave, Jr., ou=Users,o=example.com", dave.getDistinguishedName());
        assertEquals("cn=Dave\\, Jr., ou=Users,o=example.com", dave.getLDAPEscapedDN());
    }

    /**
     * The timeout makes the test fail rather than hang if the walk up the management chain does
     * not stop, as in the self-managed case below.
     */
    @Test(timeout = 60000)
    public void followsTheManagementChain() throws Exception {
        DirUser_2 dirUser = TestDirectory.dirUser();
        assertTrue(dirUser.isManager("alice"));
        assertFalse(dirUser.isManager("carol"));
        assertEquals(Arrays.asList("bob", "dave"), dirUser.getEmployeesForManager("alice"));
        assertEquals("alice", dirUser.getManagerId("bob"));
        // carol's chain runs upward through bob to alice and ends there, since alice has no
        // manager.
        assertEquals(Arrays.asList("bob", "alice"), dirUser.getReportingHierarchy("carol"));
        String aliceDn = "cn=Alice Adams,ou=Users,o=example.com";
        // an employee without a user id is skipped
        TestDirectory.server.add("dn: cn=Joe Job,ou=Users,o=example.com", "objectClass: inetOrgPerson", "cn: Joe Job",
            "sn: Job", "manager: " + aliceDn);
        try {
            assertEquals(Arrays.asList("bob", "dave"), dirUser.getEmployeesForManager("alice"));
        } finally {
            // Deleted in finally so that a failed assertion does not leave Joe reporting to alice
            // for the other tests.
            TestDirectory.server.delete("cn=Joe Job,ou=Users,o=example.com");
        }
        // a manager of herself ends the walk
        TestDirectory.replace(aliceDn, "manager", aliceDn);
        try {
            assertEquals(Arrays.asList("bob", "alice"), dirUser.getReportingHierarchy("carol"));
        } finally {
            // Removing the manager attribute makes alice the top of the chain again.
            TestDirectory.server.modify(aliceDn, new Modification(ModificationType.DELETE, "manager"));
        }
        // These are the numbers of alice's direct reports bob and dave, in the same order that
        // getEmployeesForManager returns them.
        assertEquals(Arrays.asList("1002", "1004"), dirUser.getTelephoneNumbersForAllUsers("alice"));
        assertEquals(Arrays.asList("alice", "bob"), dirUser.getAllManagers());
        // The DNs come back lower-cased, with no space after the commas.
        assertEquals(Arrays.asList("cn=alice adams,ou=users,o=example.com", "cn=bob brown,ou=users,o=example.com"),
            dirUser.getAllManagerDN());
    }

    @Test
    public void managesGroupMembers() throws Exception {
        DirUser_2 dirUser = TestDirectory.dirUser();
        dirUser.addUserToGroup("carol", "ldapAdmins");
        assertTrue(dirUser.isMemberOfGroup("carol", "ldapAdmins"));
        dirUser.addUserToGroup("carol", "Admins");
        // alice was already a member of Admins, so adding carol yields both ids.
        assertEquals(Arrays.asList("alice", "carol"), dirUser.getListOfUsersForGroup("Admins"));
        // a group of that name under the user base that carol is not in stays
        String other = "cn=Admins,ou=Users,o=example.com";
        TestDirectory.server.add("dn: " + other, "objectClass: groupOfNames", "cn: Admins", "member: cn=Bob Brown,ou=Users,o=example.com");
        // delUserFromGroup must remove carol only from the group she belongs to; the same-named
        // group under ou=Users, which holds only bob, must remain.
        dirUser.delUserFromGroup("carol", "Admins");
        assertNotNull(TestDirectory.entry(other));
        TestDirectory.server.delete(other);
        assertEquals(Arrays.asList("alice"), dirUser.getListOfUsersForGroup("Admins"));
        // a group that cannot be created is reported
        TestDirectory.server.add("dn: cn=Desk,ou=Groups,o=example.com", "objectClass: organizationalRole", "cn: Desk");
        try {
            // Desk exists under ou=Groups as an organizationalRole, so the call must throw
            // OperationError with code 1007 instead of returning.
            dirUser.addUserToGroup("carol", "Desk");
            fail("no error");
        } catch (OperationError e) {
            assertEquals(1007, e.getErrorCode());
        } finally {
            TestDirectory.server.delete("cn=Desk,ou=Groups,o=example.com");
        }
        dirUser.delUserFromAllGroups("carol");
        assertFalse(dirUser.isMemberOfGroup("carol", "ldapAdmins"));
        // alice keeps her membership, so removing carol from every group touched no one else.
        assertTrue(dirUser.isMemberOfGroup("alice", "Admins"));
    }

    @Test
    public void escapesForFiltersDnsAndJndi() throws Exception {
        DirUser_2 dirUser = TestDirectory.dirUser();
        // escapeFilter puts a backslash before each of *, (, ) and the backslash itself, while
        // escapeFilterPartial keeps * as a wildcard and writes the others as the hex escapes 28,
        // 29 and 5c.
        assertEquals("a\\*\\(b\\)\\\\", DirUser_2.escapeFilter("a*(b)\\"));
        assertEquals("a*\\28b\\29\\5c", dirUser.escapeFilterPartial("a*(b)\\"));
        // escapeDN puts two backslashes before the comma and one before the slash, while
        // escapeDNAttr puts a single backslash before both the comma and the plus.
        assertEquals("Fay\\\\, Ops\\/East", dirUser.escapeDN("Fay, Ops/East"));
        assertEquals("Fay\\, Ops\\+1", dirUser.escapeDNAttr("Fay, Ops+1"));
        // Only the slash inside the DN part is escaped, and the slashes of the URL itself stay as
        // they are; a value with no slash comes back unchanged.
        assertEquals("ldap://h:389/cn=Fay\\/Ops,o=x", DirUser_2.escapeJNDI("ldap://h:389/cn=Fay/Ops,o=x"));
        assertEquals("ldapAdmins", DirUser_2.escapeJNDI("ldapAdmins"));
        assertEquals("ldapAdmins", dirUser.escapeDN("ldapAdmins"));
        // remEscJNDI drops the backslash in front of a slash and collapses a doubled backslash
        // into one.
        assertEquals("a/b\\c", dirUser.remEscJNDI("a\\/b\\\\c"));
        assertEquals("Fay, Ops", dirUser.removeEscDnAttr("Fay\\, Ops"));
        // With a chunk size of 2, three values give two filters: each value becomes an OR over uid
        // and mail, and a chunk of two such ORs is wrapped in a further OR, while the lone chunk
        // holding c is not wrapped again.
        assertEquals(Arrays.asList("(|(|(uid=a)(mail=a))(|(uid=b)(mail=b)))", "(|(uid=c)(mail=c))"),
            dirUser.createSearchFilterVector(2, new Vector<>(Arrays.asList("uid", "mail")), new Vector<>(Arrays.asList("a", "b", "c"))));
        assertEquals(1, dirUser.minimumForUnique("1234", "bob"));
        // an escaped comma stays in its RDN
        assertEquals(Arrays.asList("(ciscoatUserProfileString=*cn*=*Fay*Ops-profile*,*)"), dirUser.createSearchFilterVector(0,
            new Vector<>(Arrays.asList("ciscoatUserProfileString")), new Vector<>(Arrays.asList("cn=Fay\\, Ops-profile,ou=profiles,o=x"))));
        // URLDecoder is not imported, so it resolves to the class in package DirUser, not
        // java.net; here %FC read as ISO-8859-1 becomes ü.
        assertEquals("Z\u00fcrich", URLDecoder.decode("Z%FCrich", "ISO-8859-1"));
    }

    @Test
    public void anEmptyUserIdIsRefused() throws Exception {
        try {
            // An empty user id must end in OperationError code 300 rather than an empty list.
            TestDirectory.dirUser().getListOfEmail("");
            fail("no error");
        } catch (OperationError e) {
            assertEquals(300, e.getErrorCode());
        }
    }
}
