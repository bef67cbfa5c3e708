/*
 * Tests the read side of DirUser_2 on the fixture users: one user's full profile, searches by
 * filter and by simple filter with their bulk forms, device ownership lookups, and paged searches
 * with a result limit. Search results start with a flag record whose user id is "false", or "true"
 * once the result limit cut the list short. The helpers read at or past that record.
 */
package DirUser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.unboundid.ldap.sdk.Entry;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Hashtable;
import java.util.List;
import java.util.Vector;

import javax.naming.directory.SearchControls;

import org.junit.Test;

public class ProfileReadTest {

    private static Hashtable<String, Object> filter(String key, Object value) {
        Hashtable<String, Object> h = new Hashtable<>();
        h.put(key, value);
        return h;
    }

    private static Vector<String> vector(String... values) {
        return new Vector<>(Arrays.asList(values));
    }

    /** The user ids of a result whose first element is the flag record. */
    private static List<String> ids(Vector result) {
        // Skips element 0, the flag record, and casts the rest to DirUserInfo; a result must hold
        // at least the flag record.
        List<String> ids = new ArrayList<>();
        for (Object o : result.subList(1, result.size())) {
            ids.add(((DirUserInfo) o).getUserId());
        }
        return ids;
    }

    private static String flag(Vector result) {
        return ((DirUserInfo) result.elementAt(0)).getUserId();
    }

    @Test
    public void readsAUsersFullProfile() throws Exception {
        DirUser_2 dirUser = TestDirectory.dirUser();
        // The first element of the returned Vector is the user's record, combining person fields
        // with device, extension and phone-feature fields.
        DirUserInfo bob = (DirUserInfo) dirUser.getUserInfo("bob").elementAt(0);
        assertEquals("Bob", bob.getFirstName());
        assertEquals("B", bob.getMiddleName());
        assertEquals("Brown", bob.getLastName());
        assertEquals("1002", bob.getTelephoneNumber());
        assertEquals("20", bob.getDepartmentNumber());
        assertEquals("alice", bob.getManager());
        assertEquals("en_US", bob.getLocale());
        assertFalse(bob.areAllDevicesAllowed());
        assertEquals(Arrays.asList("SEP0001", "SEP0002"), bob.getControlDevices());
        assertEquals(Arrays.asList("SEP0001"), bob.getOwnedDevices());
        assertEquals(Arrays.asList("2001"), bob.getExtensions());
        assertEquals("bob.wav", bob.getAAPromptName());
        assertEquals("pc-bob", bob.getAssociatedPC());
        assertEquals("2001", bob.getIAQExtension());
        assertTrue(bob.getCTIFlag());
        assertTrue(bob.getAuthenticationProxyRights());
        assertEquals(Arrays.asList("DP1", "DP2"), bob.getDeviceProfiles());
        assertEquals("DP1", bob.getDefaultDeviceProfile());
        assertTrue(bob.getCallPark());
        assertTrue(bob.getCallingNumberModAllowed());
        // The DN comes back as stored, with the space after the first comma.
        assertEquals("cn=Bob Brown, ou=Users,o=example.com", bob.getDistinguishedName());
        assertTrue(((DirUserInfo) dirUser.getUserInfo("alice").elementAt(0)).areAllDevicesAllowed());

        // nora's profile is missing
        assertEquals("nora", ((DirUserInfo) dirUser.getUserInfo("nora", true).elementAt(0)).getUserId());
        try {
            dirUser.getUserInfo("nora", false);
            fail("a missing profile was not reported");
        } catch (OperationError e) {
            assertEquals(-2800, e.getErrorCode());
        }
        // sam is a system user
        assertTrue(dirUser.getUserInfo("sam").isEmpty());
        assertEquals(Arrays.asList("SEP0009"), ((DirUserInfo) dirUser.getUserInfo("sam", true, true, true).elementAt(0)).getControlDevices());
    }

    @Test
    public void readsUsersByFilter() throws Exception {
        DirUser_2 dirUser = TestDirectory.dirUser();
        assertEquals(Arrays.asList("bob"), ids(dirUser.getUserInfoByFilter(filter("FirstName", vector("Bob")))));
        assertEquals(Arrays.asList("carol"), ids(dirUser.getUserInfoByFilter(filter("LastName", vector("Cl")), true, true)));
        // Several values for one key match any of them, and a department number matches every user
        // in it, giving bob and carol in that order.
        assertEquals(Arrays.asList("bob", "carol"), ids(dirUser.getUserInfoByFilter(filter("UserId", vector("bob", "carol")))));
        assertEquals(Arrays.asList("bob", "carol"), ids(dirUser.getUserInfoByFilter(filter("DepartmentNumber", vector("20")))));
        // RawFilter takes an LDAP filter string as is.
        assertEquals(Arrays.asList("carol"), ids(dirUser.getUserInfoByFilter(filter("RawFilter", "(telephoneNumber=1003)"))));
        // nora's missing profile is skipped by default and reported when asked
        assertEquals(Arrays.asList(), ids(dirUser.getUserInfoByFilter(filter("DepartmentNumber", vector("30")))));
        try {
            // With the flag false the same search throws, here with -1700 rather than the -2800
            // from getUserInfo.
            dirUser.getUserInfoByFilter(filter("DepartmentNumber", vector("30")), false);
            fail("a missing profile was not reported");
        } catch (OperationError e) {
            assertEquals(-1700, e.getErrorCode());
        }
        DirUserInfo bob = (DirUserInfo) dirUser.getUserInfoByFilter(filter("UserId", vector("bob")), false).elementAt(1);
        assertEquals(Arrays.asList("SEP0001", "SEP0002"), bob.getControlDevices());
        // sam is left out of filter searches too, unless the third extra flag is true.
        assertEquals(Arrays.asList(), ids(dirUser.getUserInfoByFilter(filter("UserId", vector("sam")))));
        assertEquals(Arrays.asList("sam"), ids(dirUser.getUserInfoByFilter(filter("UserId", vector("sam")), true, false, true)));

        // The simple filter pairs a list of attribute keys with a list of values. bob matches on
        // FirstName and appears once, and nora, who has no profile, gives an empty result.
        assertEquals(Arrays.asList("bob"), ids(dirUser.getUserInfoBySimpleFilter(vector("FirstName", "LastName"), vector("Bob"))));
        assertEquals(Arrays.asList("sam"), ids(dirUser.getUserInfoBySimpleFilter(vector("UserId"), vector("sam"), true, false, true)));
        assertEquals(Arrays.asList(), ids(dirUser.getUserInfoBySimpleFilter(vector("UserId"), vector("nora"))));

        // The bulk forms return the same users and device lists as the plain searches.
        Vector bulk = dirUser.getUserInfoByFilterBulk(filter("UserId", vector("bob")), false);
        assertEquals(Arrays.asList("bob"), ids(bulk));
        assertEquals(Arrays.asList("SEP0001", "SEP0002"), ((DirUserInfo) bulk.elementAt(1)).getControlDevices());
        assertEquals(Arrays.asList("bob"), ids(dirUser.getUserInfoBySimpleFilterBulk(vector("UserId"), vector("bob"))));
        assertEquals("sam", ((DirUserInfo) dirUser.getUserInfoSystem("sam").elementAt(0)).getUserId());
        assertEquals(Arrays.asList("bob"), dirUser.getListOfCTIEnabledUsers());
        // With true, the CTI list holds the user id followed by the display name.
        assertEquals(Arrays.asList("bob", "Bob Brown"), dirUser.getListOfCTIEnabledUsers(true));
    }

    @Test
    public void looksUpDevices() throws Exception {
        DirUser_2 dirUser = TestDirectory.dirUser();
        assertEquals(Arrays.asList("SEP0001", "SEP0002"), dirUser.getControlledDevices("bob"));
        assertTrue(dirUser.getAllOwnedDevices().containsKey("SEP0001"));
        // SEP0001 is owned by bob while SEP0002 is only controlled. The list form is true with one
        // owned device among those given and false with none.
        assertTrue(dirUser.isOwnedDevice("SEP0001"));
        assertFalse(dirUser.isOwnedDevice("SEP0002"));
        assertTrue(dirUser.isOwnedDevice(vector("SEP0002", "SEP0001")));
        assertFalse(dirUser.isOwnedDevice(vector("SEP0002")));
        assertEquals("bob", dirUser.getUserIdForOwnedDeviceName("SEP0001"));
        // The device-profile, controlled-or-owned and device-name lookups all return bob for his
        // devices.
        assertEquals(Arrays.asList("bob"), dirUser.getUserIdsForControlledDeviceProfiles("DP2"));
        assertEquals(Arrays.asList("bob"), dirUser.getUserIdsForControlledOrOwnedDevice("SEP0002"));
        assertEquals(Arrays.asList("bob"), dirUser.getUserIdsForDeviceName("SEP0002"));
        try {
            // An empty device name throws with a positive code, 300, unlike the negative codes
            // elsewhere.
            dirUser.getUserIdsForDeviceName("");
            fail("no error");
        } catch (OperationError e) {
            assertEquals(300, e.getErrorCode());
        }
    }

    @Test
    public void pagedSearchesReadEveryPageUpToTheLimit() throws Exception {
        DirUser_2 dirUser = TestDirectory.dirUser();
        // Counts are taken before the 626 users are added, minus the flag record, so the later
        // checks hold whatever the fixture already contains.
        int all = dirUser.getAllUserInfo().size() - 1;
        int allBulk = dirUser.getAllUserInfoBulk().size() - 1;
        List<Entry> entries = new ArrayList<>();
        entries.add(new Entry("dn: ou=Bulk,ou=Users,o=example.com", "objectClass: organizationalUnit", "ou: Bulk"));
        entries.add(new Entry("dn: ou=bulk,ou=profiles,ou=CCN,o=example.com", "objectClass: organizationalUnit", "ou: bulk"));
        // Each new user gets a person entry, a profile entry and an application profile entry,
        // linked by DN and owner, with one owned device.
        for (int i = 0; i < 626; i++) {
            String uid = "user" + i;
            String profile = "cn=" + uid + "-profile,ou=bulk,ou=profiles,ou=CCN,o=example.com";
            String app = "cn=" + uid + "-CCNProfile,ou=bulk,ou=profiles,ou=CCN,o=example.com";
            entries.add(new Entry("dn: cn=User " + i + ",ou=Bulk,ou=Users,o=example.com", "objectClass: inetOrgPerson",
                "cn: User " + i, "sn: " + i, "uid: " + uid, "ciscoatUserProfileString: " + profile));
            entries.add(new Entry("dn: " + profile, "objectClass: ciscoocUserProfile", "ciscoatProfileOwner: " + uid,
                "ciscoatAppProfile: " + app));
            entries.add(new Entry("dn: " + app, "objectClass: ciscoCCNocAppProfile", "ciscoatProfileOwner: " + uid,
                "ciscoCCNatOwnedDevices: OWN" + i));
        }
        TestDirectory.server.addEntries(entries);
        try {
            Vector users = dirUser.getAllUserInfo();
            assertEquals("false", flag(users));
            // With the limit at 1000, all users come back: N before means N + 626 after the flag,
            // and the flag stays "false".
            assertEquals(all + 626, users.size() - 1);
            assertEquals(allBulk + 626, dirUser.getAllUserInfoBulk().size() - 1);
            SearchControls scope = new SearchControls();
            scope.setSearchScope(SearchControls.SUBTREE_SCOPE);
            // searchInternalExact on the bulk branch with subtree scope returns all 626 person
            // entries.
            assertEquals(626, java.util.Collections.list(dirUser.searchInternalExact("ou=Bulk,ou=Users,o=example.com", "(uid=*)", scope)).size());
            assertTrue(dirUser.isOwnedDevice(vector("OWN625")));

            // Lowering the limit to 600, refreshing and building a new instance makes the limit
            // take effect. The same search then returns exactly 600 users and the flag turns
            // "true".
            TestDirectory.replace("cn=default,ou=systemProfile,ou=CCN,o=example.com", "ciscoCCNatMaxSearchResults", "600");
            dirUser.refreshDirConfig();
            DirUser_2 limited = new DirUser_2();
            users = limited.getAllUserInfo();
            assertEquals("true", flag(users));
            assertEquals(600, users.size() - 1);
            // the next paged search starts from the first page
            assertEquals(600, limited.getAllUserInfo().size() - 1);
            assertEquals("bob", ((DirUserInfo) limited.getUserInfo("bob").elementAt(0)).getUserId());
        } finally {
            // Removes both bulk branches, puts the limit back to 1000 and reloads it the same way,
            // so later tests see the original fixture.
            TestDirectory.server.deleteSubtree("ou=Bulk,ou=Users,o=example.com");
            TestDirectory.server.deleteSubtree("ou=bulk,ou=profiles,ou=CCN,o=example.com");
            TestDirectory.replace("cn=default,ou=systemProfile,ou=CCN,o=example.com", "ciscoCCNatMaxSearchResults", "1000");
            dirUser.refreshDirConfig();
            new DirUser_2();
        }
    }
}
