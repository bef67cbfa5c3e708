/*
 * Tests the manager and assistant links of DirUser_2. It links a manager to assistants, reads the
 * links from both sides, unlinks either side, and checks the reports built from them: the IPMA
 * tables and the ART queries. Tests that link users put an empty assistant list back in finally,
 * so the shared fixture starts unlinked.
 */
package DirUser;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.unboundid.ldap.sdk.Modification;
import com.unboundid.ldap.sdk.ModificationType;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Hashtable;
import java.util.List;
import java.util.Vector;

import org.junit.Test;

public class ManagerAssistantTest {

    private static Vector<Object> vector(Object... values) {
        return new Vector<>(Arrays.asList(values));
    }

    /** The user ids of handles, or of DirUserInfo records after the flag record. */
    private static List<String> ids(Collection<?> values) {
        // Collects user ids from a mix of UserHandle and DirUserInfo values. A DirUserInfo whose
        // id is "false" is dropped only while no id has been collected yet. This removes the
        // leading flag record of the ART results, but a leading "true" record or a later "false"
        // one would be kept.
        List<String> ids = new ArrayList<>();
        for (Object o : values) {
            if (o instanceof UserHandle) {
                ids.add(((UserHandle) o).getUserId());
            } else if (!(ids.isEmpty() && "false".equals(((DirUserInfo) o).getUserId()))) {
                ids.add(((DirUserInfo) o).getUserId());
            }
        }
        return ids;
    }

    private static Hashtable<String, Object> filter(String key, Object value) {
        Hashtable<String, Object> h = new Hashtable<>();
        h.put(key, value);
        return h;
    }

    @Test
    public void linksAndUnlinksManagersAndAssistants() throws Exception {
        // the test system profile's chunk size is 2, so three assistants take two chunks
        DirUser_2 dirUser = TestDirectory.dirUser();
        // The tables from getAllMAAssistants and getAllMAManagers are read back with the same
        // handle objects that were passed in.
        UserHandle alice = dirUser.getUserHandleFromUserId("alice");
        UserHandle bob = dirUser.getUserHandleFromUserId("bob");
        UserHandle carol = dirUser.getUserHandleFromUserId("carol");
        UserHandle dave = dirUser.getUserHandleFromUserId("dave");
        dirUser.updateMAAssistant(alice, vector(bob, carol, dave));
        assertEquals(Arrays.asList("bob", "carol", "dave"), ids(dirUser.getMAAssistant(alice)));
        // The lookup from bob's side finds alice, so the link is readable from the assistant as
        // well as the manager.
        assertEquals(Arrays.asList("alice"), ids(dirUser.getMAManager(bob)));
        assertEquals(Arrays.asList("bob", "carol", "dave"), ids((Vector) dirUser.getAllMAAssistants(vector(alice)).get(alice)));
        Hashtable managers = dirUser.getAllMAManagers(vector(bob, carol));
        assertEquals(Arrays.asList("alice"), ids((Vector) managers.get(carol)));
        assertTrue(dirUser.isMAManager(alice));
        // bob is linked only as an assistant and alice only as a manager, so the opposite checks
        // are false.
        assertFalse(dirUser.isMAManager(bob));
        assertTrue(dirUser.isMAAssistant(bob));
        assertFalse(dirUser.isMAAssistant(alice));
        // Of the two ids given, only alice is a manager and only bob an assistant, so each
        // simple-filter lookup keeps just its matching side.
        assertEquals(Arrays.asList("alice"), ids(dirUser.getMAManagerInfoBySimpleFilter(vector("UserId"), vector("alice", "bob"))));
        assertEquals(Arrays.asList("bob"), ids(dirUser.getMAAssistantInfoBySimpleFilter(vector("UserId"), vector("alice", "bob"))));

        // Removing carol's MA role drops her from alice's list, while bob and dave stay linked.
        dirUser.removeMAAssistant(carol, "MA");
        assertEquals(Arrays.asList("bob", "dave"), ids(dirUser.getMAAssistant(alice)));
        assertFalse(dirUser.isMAAssistant(carol));
        // another application whose name starts the same stays, and the kept values keep their case
        String profile = "cn=alice-profile,ou=profiles,ou=CCN,o=example.com";
        TestDirectory.server.modify(profile, new Modification(ModificationType.ADD, "ciscoatAppProfile",
            "ou=MA,ou=apps,o=example.com", "ou=MAX,ou=apps,o=example.com"));
        // Removing alice as MA manager also ends bob's assistant role, and of the profile values
        // only the exact MA one is deleted.
        dirUser.removeMAManager(alice, "MA");
        assertFalse(dirUser.isMAManager(alice));
        assertFalse(dirUser.isMAAssistant(bob));
        List<String> kept = Arrays.asList(TestDirectory.entry(profile).getAttributeValues("ciscoatAppProfile"));
        assertFalse(kept.toString(), kept.contains("ou=MA,ou=apps,o=example.com"));
        assertTrue(kept.toString(), kept.containsAll(Arrays.asList("cn=alice-CCNProfile,ou=profiles,ou=CCN,o=example.com",
            "ou=MAX,ou=apps,o=example.com")));
        // Removes the MAX value again so the fixture profile is as it was.
        TestDirectory.server.modify(profile, new Modification(ModificationType.DELETE, "ciscoatAppProfile", "ou=MAX,ou=apps,o=example.com"));

        try {
            // A handle with blank id and DN is refused with -5001, and a null assistant list with
            // -5003.
            dirUser.getMAAssistant(new UserHandle("", ""));
            fail("a blank handle was taken");
        } catch (OperationError e) {
            assertEquals(-5001, e.getErrorCode());
        }
        try {
            dirUser.updateMAAssistant(alice, null);
            fail("a null list was taken");
        } catch (OperationError e) {
            assertEquals(-5003, e.getErrorCode());
        }
    }

    @Test
    public void listsIpmaUsersWithTheirConfiguration() throws Exception {
        DirUser_2 dirUser = TestDirectory.dirUser();
        DirConfigParam param = new DirConfigParam(dirUser.getConnection());
        // Creates MA containers for both users and stores an integer node under alice's and a
        // string node under bob's, so each side of the IPMA report has configuration data.
        String aliceContainer = param.updateAppContainer("alice", "MA", null);
        String bobContainer = param.updateAppContainer("bob", "MA", null);
        param.updateConfigInfoInt("lines", new Integer[] {2, 3}, aliceContainer);
        param.updateConfigInfoCIS("mode", new String[] {"Quiet"}, bobContainer);
        dirUser.updateMAAssistant(dirUser.getUserHandleFromUserId("alice"), vector(dirUser.getUserHandleFromUserId("bob")));
        try {
            // Both forms of getIPMAUsers must give the same view. Managers and assistants sit in
            // tables keyed by user id, each with name, locale, handle, and the nodes of its MA
            // container keyed by node name.
            for (IPMAInfo info : Arrays.asList(dirUser.getIPMAUsers("MA"), dirUser.getIPMAUsers("MA", false))) {
                IPMAManagerInfo alice = (IPMAManagerInfo) info.getManagerInfoTable().get("alice");
                assertEquals("Alice Adams", alice.getName());
                assertEquals("en_GB", alice.getLocale());
                assertEquals("cn=Alice Adams,ou=Users,o=example.com", alice.getUserHandle().getUserDN());
                assertEquals(Arrays.asList("bob"), alice.getAssistantsList());
                DirConfigParamRecord lines = (DirConfigParamRecord) alice.getBlobDataTable().get("lines");
                assertEquals(Integer.valueOf(2), lines.getIntegerValue()[0]);
                assertEquals(Integer.valueOf(3), lines.getIntegerValue()[1]);
                IPMAAssistantInfo bob = (IPMAAssistantInfo) info.getAssistantInfoTable().get("bob");
                assertEquals("Bob Brown", bob.getName());
                assertEquals("en_US", bob.getLocale());
                assertEquals("bob", bob.getUserHandle().getUserId());
                assertEquals("Quiet", ((DirConfigParamRecord) bob.getBlobDataTable().get("mode")).getStringValue()[0]);
            }
        } finally {
            dirUser.updateMAAssistant(dirUser.getUserHandleFromUserId("alice"), new Vector());
        }
    }

    @Test
    public void answersTheArtManagerAssistantQueries() throws Exception {
        DirUser_2 dirUser = TestDirectory.dirUser();
        DirConfigParam param = new DirConfigParam(dirUser.getConnection());
        UserHandle alice = dirUser.getUserHandleFromUserId("alice");
        UserHandle bob = dirUser.getUserHandleFromUserId("bob");
        // the queries are asked after an unlink and a new link
        param.updateAppContainer("alice", "MA", null);
        param.updateAppContainer("bob", "MA", null);
        dirUser.updateMAAssistant(alice, vector(bob));
        dirUser.removeMAAssistant(bob, "MA");
        dirUser.removeMAManager(alice, "MA");
        param.updateAppContainer("alice", "MA", null);
        param.updateAppContainer("bob", "MA", null);
        dirUser.updateMAAssistant(alice, vector(bob));
        try {
            Vector<String> both = new Vector<>(Arrays.asList("alice", "bob"));
            // The user-id list and the raw filter match bob too, yet only alice is returned as a
            // manager. Department 10 also finds alice.
            assertEquals(Arrays.asList("alice"), ids(dirUser.getARTMAManagers(filter("UserId", both))));
            assertEquals(Arrays.asList("alice"), ids(dirUser.getARTMAManagers(filter("DepartmentNumber", vector("10")))));
            assertEquals(Arrays.asList("alice"), ids(dirUser.getARTMAManagers(filter("RawFilter", "(|(uid=alice)(uid=bob))"))));
            assertEquals(Arrays.asList("bob"), ids(dirUser.getARTMAAssistants(filter("UserId", both))));
            // The details for manager alice are her assistants, here bob.
            assertEquals(Arrays.asList("bob"), ids(dirUser.getARTMAManagerDetails("alice")));

            // The all-users forms put a flag record first whose id is "false", then the managers
            // or assistants with their extensions and devices.
            Vector managers = dirUser.getAllARTMAManagers();
            assertEquals("false", ((DirUserInfo) managers.elementAt(0)).getUserId());
            assertEquals(Arrays.asList("alice"), ids(managers));
            assertEquals(Arrays.asList("2000"), ((DirUserInfo) managers.elementAt(1)).getExtensions());
            Vector assistants = dirUser.getAllARTMAAssistants();
            assertEquals("false", ((DirUserInfo) assistants.elementAt(0)).getUserId());
            assertEquals(Arrays.asList("bob"), ids(assistants));
            assertEquals(Arrays.asList("SEP0001", "SEP0002"), ((DirUserInfo) assistants.elementAt(1)).getControlDevicesOnly());
        } finally {
            dirUser.updateMAAssistant(alice, new Vector());
        }
    }
}
