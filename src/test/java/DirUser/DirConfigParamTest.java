/*
 * Exercises DirConfigParam over a live DirUser_2 connection. It writes typed configuration values
 * under a base, reads them back, lists them as records and deletes them, and it also builds
 * per-user application containers. The updates shown replace the earlier values of their node and
 * return how many values they wrote.
 */
package DirUser;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Hashtable;

import org.junit.Test;

public class DirConfigParamTest {

    /**
     * Arrays.copyOf pads with nulls. Comparing the first count entries therefore accepts a result
     * exactly as long as the expected values, or one that is longer with null after them.
     */
    private static <T> T[] first(T[] values, int count) {
        return Arrays.copyOf(values, count);
    }

    @Test
    public void storesAndReadsConfigurationValues() throws Exception {
        DirUser_2 dirUser = TestDirectory.dirUser();
        DirConfigParam param = new DirConfigParam(dirUser.getConnection());
        File in = new File("blob.in");
        // blob.out starts as "old" so the export must overwrite it, and blob.in holds each of the
        // 256 byte values so the round trip covers every byte.
        File out = new File("blob.out");
        Files.write(out.toPath(), "old".getBytes(StandardCharsets.US_ASCII));
        // The blob mixes zero, the top ASCII value, high-bit bytes, 0xff and a newline: bytes that
        // a text round trip could alter.
        byte[] blob = {0, 0x41, 0x7f, (byte) 0x80, (byte) 0xc3, (byte) 0xa9, (byte) 0xff, 0x0a};
        byte[] file = new byte[256];
        for (int i = 0; i < file.length; i++) {
            file[i] = (byte) i;
        }
        Files.write(in.toPath(), file);
        // the default base, a named base and the configured base
        for (String base : new String[] {null, "ou=profiles,ou=CCN,o=example.com", "o=example.com"}) {
            assertEquals(2, param.updateConfigInfoInt("lines", new Integer[] {1, 2}, base));
            // The second write replaces the first: reading back gives 5, then null where 2 was.
            assertEquals(1, param.updateConfigInfoInt("lines", new Integer[] {5}, base));
            assertArrayEquals(new Integer[] {5, null}, first(param.getIntegerValue("lines", base), 2));
            param.updateConfigInfoCIS("mode", new String[] {"Quiet"}, base);
            assertEquals(2, param.updateConfigInfoCIS("mode", new String[] {"Loud", "Soft"}, base));
            param.updateConfigInfoCES("Case", new String[] {"Upper", "Lower"}, base);
            assertEquals(1, param.updateConfigInfoCES("Case", new String[] {"Exact"}, base));
            assertArrayEquals(new String[] {"Loud", "Soft", null}, first(param.getStringValue("mode", base), 3));
            assertArrayEquals(new String[] {"Exact", null}, first(param.getStringValue("Case", base), 2));
            param.updateConfigInfoDN("owner", new String[] {"cn=Alice Adams,ou=Users,o=example.com"}, base);
            assertEquals(1, param.updateConfigInfoDN("owner", new String[] {"cn=Bob Brown, ou=Users,o=example.com"}, base));
            // The written DN had a space after a comma; the read-back value has it removed.
            assertEquals("cn=Bob Brown,ou=Users,o=example.com", param.getDNValue("owner", base)[0]);
            param.updateConfigInfoBin("blob", "old".getBytes(), base);
            assertEquals(1, param.updateConfigInfoBin("blob", blob, base));
            assertArrayEquals(blob, param.getBinaryValue("blob", base));
            param.updateConfigInfoBinFromFile("file", out.getPath(), base);
            assertEquals(1, param.updateConfigInfoBinFromFile("file", in.getPath(), base));
            assertEquals(0, param.exportBinaryFile("file", base, out.getPath()));
            assertArrayEquals(file, Files.readAllBytes(out.toPath()));
            param.updateConfigInfoBin("empty", new byte[0], base);

            Hashtable records = new Hashtable();
            // An empty name lists all seven nodes written in this pass into records keyed by node
            // name, each carrying its attribute type. The zero-length binary comes back as null.
            assertEquals(7, param.getConfigParam("", base, records));
            assertEquals("ciscoCCNatConfigInfoIntValueMulti", ((DirConfigParamRecord) records.get("lines")).getType());
            assertEquals("Loud", ((DirConfigParamRecord) records.get("mode")).getStringValue()[0]);
            assertArrayEquals(file, ((DirConfigParamRecord) records.get("file")).getBinaryValue());
            assertNull(((DirConfigParamRecord) records.get("empty")).getBinaryValue());
            // A node name narrows the listing to that one node.
            assertEquals(1, param.getConfigParam("mode", base, records));

            for (String node : new String[] {"lines", "mode", "Case", "owner", "blob", "file", "empty"}) {
                assertEquals(0, param.deleteConfigParam(node, base));
            }
            assertNull(param.getIntegerValue("lines", base));
        }
        // Missing nodes give -1 for delete and export, and a base that does not exist gives -4.
        assertEquals(-1, param.deleteConfigParam("nothing", null));
        assertEquals(-1, param.exportBinaryFile("nothing", null, out.getPath()));
        assertEquals(-4, param.updateConfigInfoInt("lines", new Integer[] {1}, "ou=nothing,o=example.com"));
    }

    @Test
    public void makesApplicationContainers() throws Exception {
        DirUser_2 dirUser = TestDirectory.dirUser();
        DirConfigParam param = new DirConfigParam(dirUser.getConnection());
        String desk = "ou=Desk,ou=alice_info,ou=user_info, ou=CCN,o=example.com";
        // Container DNs are ou=<app>,ou=<uid>_info under the user_info branch, keeping the space
        // after its comma. A sub path is put in front, with the spaces after its commas removed.
        assertEquals(desk, param.updateAppContainer("alice", "Desk", null));
        assertEquals("ou=prefs," + desk, param.updateAppContainer("alice", "Desk", "ou=prefs"));
        assertEquals("ou=prefs,ou=sub," + desk, param.updateAppContainer("alice", "Desk", "ou=prefs, ou=sub"));
        assertEquals(desk, param.getAppContainer("alice", "Desk", null));
        assertEquals("ou=prefs," + desk, param.getAppContainer("alice", "Desk", "ou=prefs"));
        // An application that was never created has no container, so the lookup returns null.
        assertNull(param.getAppContainer("alice", "Laptop", null));
        assertEquals("-{000000000101012026}", param.getGUIDFromUserSearchAttr("bob"));
    }
}
