/*
 * Checks how DirUser_2 loads its settings. It covers the system profile values read at start, a
 * start failing while the directory is down and working once it is back, when a changed profile is
 * picked up, and the ISO-8859-1 ini reader and writer in GenConfigSettings with its error codes.
 * Tests that change the shared directory or ini put it back in a finally block, so later tests see
 * the original fixture.
 */
package DirUser;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.Test;

public class ConfigTest {
    private static final String SYSTEM_PROFILE = "cn=default,ou=systemProfile,ou=CCN,o=example.com";

    @Test
    public void startReadsTheSystemProfile() throws Exception {
        DirUser_2 dirUser = TestDirectory.dirUser();
        assertTrue(dirUser.isAAInstalled());
        assertFalse(dirUser.isASRInstalled());
        assertTrue(dirUser.isHotellingInstalled());
        assertTrue(dirUser.isIAQFlag());
        assertTrue(dirUser.isSoftPhoneInstalled());
        assertEquals(1000, dirUser.getMaxSearchEntries());
        assertEquals(6, dirUser.getPasswordLength());
        assertEquals(5, dirUser.getPINLength());
        assertEquals(8, dirUser.getMaxHotelDuration());
        assertTrue(dirUser.isMultiDeviceHotellingAllowed());
        assertFalse(dirUser.isMultiDeviceHotellingLogout());
        assertTrue(dirUser.userModEnabled());
        assertFalse(dirUser.userMidNameEnabled());
        assertFalse(dirUser.isActiveDirectory());
        assertEquals(";", dirUser.getRestrictedCharsInUID());
        assertEquals("ldap://127.0.0.1:" + TestDirectory.server.getListenPort(), dirUser.getLDAPURL());
        assertEquals("o=example.com", dirUser.getCiscoBase());
        assertEquals(TestDirectory.MANAGER_DN, dirUser.getManagerDN());
        assertEquals(TestDirectory.MANAGER_PW_ENCODED, dirUser.getManagerPW());
        // from both hotelling profiles
        assertEquals(Arrays.asList("http://localhost:8080/login", "http://localhost:8081/login", "http://localhost:8082/login"),
            dirUser.getLoginServiceURLS());
    }

    @Test
    public void laterInstancesFailOverToTheServerThatIsUp() throws Exception {
        TestDirectory.dirUser();
        assertEquals("Bob Brown", new DirUser_2().getUserName("bob"));
        // With the listener shut down, construction itself must throw OperationError. The finally
        // block restarts listening so this test and later ones can reach the directory again.
        TestDirectory.server.shutDown(false);
        try {
            new DirUser_2();
            fail("started with the directory down");
        } catch (OperationError expected) {
        } finally {
            TestDirectory.server.startListening();
        }
        DirUser_2 later = new DirUser_2();
        assertEquals("Bob Brown", later.getUserName("bob"));
        assertEquals("ldap://127.0.0.1:" + TestDirectory.server.getListenPort(), later.getLDAPURL());
    }

    @Test
    public void refreshDirConfigReadsAChangedSystemProfile() throws Exception {
        DirUser_2 dirUser = TestDirectory.dirUser();
        TestDirectory.replace(SYSTEM_PROFILE, "ciscoCCNatMaxHotelDuration", "12");
        try {
            // A new instance still reports 8 after the entry changed, so the system profile is not
            // reread per instance. Only after refreshDirConfig does the next instance see 12.
            assertEquals(8, new DirUser_2().getMaxHotelDuration());
            dirUser.refreshDirConfig();
            assertEquals(12, new DirUser_2().getMaxHotelDuration());
        } finally {
            // Puts 8 back, refreshes and builds an instance, so the restored value is loaded again
            // for the tests that follow.
            TestDirectory.replace(SYSTEM_PROFILE, "ciscoCCNatMaxHotelDuration", "8");
            dirUser.refreshDirConfig();
            new DirUser_2();
        }
    }

    @Test
    public void aWrongDirectoryPasswordCarriesTheDirectorysMessage() throws Exception {
        DirUser_2 dirUser = TestDirectory.dirUser();
        dirUser.refreshDirConfig();
        TestDirectory.writeIni("ldap://127.0.0.1:" + TestDirectory.server.getListenPort(), "0000");
        try {
            new DirUser_2();
            fail("started with a wrong password");
        } catch (OperationError e) {
            // A bad manager password makes construction fail with code -1002, and the message
            // carries the directory's own error text, which includes 49.
            assertEquals(-1002, e.getErrorCode());
            assertTrue(e.getErrorMsg(), e.getErrorMsg().contains("49"));
        } finally {
            // Rewrites the default ini and builds an instance, so good credentials are in use
            // before other tests run.
            TestDirectory.writeIni();
            new DirUser_2();
        }
    }

    @Test
    public void anIniWithoutUseSslStarts() throws Exception {
        // Removes the useSSL line from the ini; startup must still work without it.
        TestDirectory.editIni("useSSL=false\r\n", "");
        try {
            assertEquals("Bob Brown", new DirUser_2().getUserName("bob"));
        } finally {
            TestDirectory.restoreIni();
        }
    }

    @Test
    public void iniValuesAreSingleByteTextBothWays() throws Exception {
        TestDirectory.start();
        File ini = TestDirectory.INI;
        try {
            // Writes the ini as raw ISO-8859-1 bytes with CRLF line ends, a non-ASCII value and a
            // value with a leading space, so the exact bytes that come back can be compared.
            try (FileOutputStream out = new FileOutputStream(ini)) {
                out.write("[ldap]\r\ncity=Bern\r\n[site]\r\ncity=Z\u00e9rich\r\nroom= 12\r\n".getBytes(StandardCharsets.ISO_8859_1));
            }
            assertEquals("Bern", GenConfigSettings.getValue("ldap", "city"));
            assertEquals("Z\u00e9rich", GenConfigSettings.getValue("site", "city"));
            assertNull(GenConfigSettings.getValue("site", "floor"));
            // Setting room rewrites only that line: the expected bytes keep CRLF, the other
            // section and the é, and drop the space that followed the equals sign.
            GenConfigSettings.setValue("site", "room", "7");
            assertArrayEquals("[ldap]\r\ncity=Bern\r\n[site]\r\ncity=Z\u00e9rich\r\nroom=7\r\n".getBytes(StandardCharsets.ISO_8859_1),
                Files.readAllBytes(ini.toPath()));
            // A blank section or key on read gives code 4 or 5. On write, an unknown section gives
            // 4 and an unknown key gives 5, so writing a section or key not in the file is an
            // error, not an addition.
            assertIniError(false, 4, " ", "city");
            assertIniError(false, 5, "site", " ");
            assertIniError(true, 4, "yard", "room");
            assertIniError(true, 5, "site", "floor");
            // With the file deleted, both reading and writing report code 2.
            assertTrue(ini.delete());
            assertIniError(false, 2, "site", "city");
            assertIniError(true, 2, "site", "city");
        } finally {
            TestDirectory.writeIni();
        }
    }

    /**
     * Runs one get or set and passes only if it throws OperationError with the given code; a call
     * that returns normally fails the test.
     */
    private static void assertIniError(boolean set, int code, String section, String key) {
        try {
            if (set) {
                GenConfigSettings.setValue(section, key, "1");
            } else {
                GenConfigSettings.getValue(section, key);
            }
            fail("no error");
        } catch (OperationError e) {
            assertEquals(code, e.getErrorCode());
        }
    }

    @Test
    public void versionIsPrinted() {
        // Captures System.out around DirUserVersion.main and restores it in finally, so a throwing
        // main cannot leave output redirected for later tests.
        PrintStream out = System.out;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        System.setOut(new PrintStream(printed));
        try {
            DirUserVersion.main(new String[0]);
        } finally {
            System.setOut(out);
        }
        assertEquals("Example DirUser version 4.1(0.2) Release version", printed.toString().trim());
    }
}
