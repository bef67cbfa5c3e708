/*
 * Runs an in-memory LDAP directory on a loopback port for the DirUser tests and writes the ini
 * file that points DirUser_2 at it. start() builds the server once per JVM, loads directory.ldif
 * and then writes an ini whose ldapURL lists an unbound port ahead of the live one. editIni and
 * restoreIni rewrite that file and call refreshDirConfig on the shared DirUser_2 that dirUser()
 * hands out. The DnSpelling interceptor rewrites each add, modify and search request so that
 * values of DN-valued attributes, and equality filters on them, carry a single minimal DN
 * spelling. As a result, DNs written with different spacing or escaping still compare equal as
 * strings in the in-memory server.
 */
package DirUser;

import com.unboundid.ldap.listener.InMemoryDirectoryServer;
import com.unboundid.ldap.listener.InMemoryDirectoryServerConfig;
import com.unboundid.ldap.listener.InMemoryListenerConfig;
import com.unboundid.ldap.listener.interceptor.InMemoryInterceptedAddRequest;
import com.unboundid.ldap.listener.interceptor.InMemoryInterceptedModifyRequest;
import com.unboundid.ldap.listener.interceptor.InMemoryInterceptedSearchRequest;
import com.unboundid.ldap.listener.interceptor.InMemoryOperationInterceptor;
import com.unboundid.ldap.sdk.AddRequest;
import com.unboundid.ldap.sdk.Attribute;
import com.unboundid.ldap.sdk.DN;
import com.unboundid.ldap.sdk.Entry;
import com.unboundid.ldap.sdk.Filter;
import com.unboundid.ldap.sdk.Modification;
import com.unboundid.ldap.sdk.ModifyRequest;
import com.unboundid.ldap.sdk.SearchRequest;
import com.unboundid.ldif.LDIFReader;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * The test directory: UnboundID's in-memory server on 127.0.0.1, started once per test JVM with
 * directory.ldif, and the ini that DirConfigInfo reads, written into the working directory.
 * DN-valued attributes are brought to one spelling, as a real directory compares them as DNs.
 */
public final class TestDirectory {
    static final String BASE = "o=example.com";
    static final String MANAGER_DN = "cn=Directory Manager";
    /** The ini's passwd: "secret" in the encoding that DirConfigInfo.decryptPassword reads. */
    static final String MANAGER_PW_ENCODED = "362b20203c24";
    static final File INI = new File("C:/dcdsrvr/DirectoryConfiguration.ini");

    /**
     * Names are lower-cased so respell can match attribute and filter names regardless of case;
     * only values of these attributes are rewritten.
     */
    private static final Set<String> DN_ATTRIBUTES = new HashSet<>(Arrays.asList(
        "manager", "member", DirSchema.atUserProfile.toLowerCase(), DirSchema.atUserProfileOld.toLowerCase(),
        DirSchema.atAppProfile.toLowerCase(), DirSchema.atAdminAssistant.toLowerCase(),
        DirSchema.atConfigInfoDNValue.toLowerCase(), DirSchema.atSpokenName.toLowerCase()));

    /**
     * Null until start() has built the server, and that null check is what limits start() to one
     * run; tests also call it directly to add, modify and delete entries.
     */
    static InMemoryDirectoryServer server;
    /**
     * A loopback port that was found free and then released; nothing in this class listens on it,
     * and it is the first URL in the ini.
     */
    static int closedPort;
    /**
     * Built lazily by dirUser() and reused by every caller after that.
     */
    private static DirUser_2 dirUser;

    private TestDirectory() {
    }

    /** Starts the server and writes the ini once; the ini's first URL is a closed port. */
    static synchronized void start() throws Exception {
        // Together with synchronized, this return keeps repeated or concurrent callers from
        // building a second server or rewriting the ini.
        if (server != null) {
            return;
        }
        InMemoryDirectoryServerConfig config = new InMemoryDirectoryServerConfig(BASE);
        config.addAdditionalBindCredentials(MANAGER_DN, "secret");
        // A null schema turns off schema checking, so the LDIF and tests may use attributes and
        // object classes the server does not define.
        config.setSchema(null);
        config.setListenerConfigs(InMemoryListenerConfig.createLDAPConfig("ldap",
            InetAddress.getByName("127.0.0.1"), freePort(), null));
        // Registered on the config before the server is constructed, because the server takes its
        // interceptors from the config at that point.
        config.addInMemoryOperationInterceptor(new DnSpelling());
        server = new InMemoryDirectoryServer(config);
        try (InputStream in = TestDirectory.class.getResourceAsStream("/directory.ldif")) {
            // The true argument clears any existing entries before the load; the LDIF comes from
            // the root of the test classpath.
            server.importFromLDIF(true, new LDIFReader(in));
        }
        server.startListening();
        // Probed after the server is listening, so it can never return the port the server already
        // holds.
        closedPort = freePort();
        writeIni();
    }

    /**
     * Binding port 0 lets the OS choose a free port; the socket is closed before returning, so the
     * port is only known to be free at that moment.
     */
    private static int freePort() throws Exception {
        try (ServerSocket socket = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"))) {
            return socket.getLocalPort();
        }
    }

    /** The ini of the test directory, as start() writes it. */
    static void writeIni() throws Exception {
        writeIni("ldap://127.0.0.1:" + closedPort + ";ldap://127.0.0.1:" + server.getListenPort(), MANAGER_PW_ENCODED);
    }

    static void writeIni(String urls, String passwd) throws Exception {
        // mkdirs creates the folder on the first run; its result is ignored, so a failure only
        // shows when the stream below opens.
        INI.getParentFile().mkdirs();
        // Lines are CRLF-separated under [general] and [ldap]; only ldapURL and passwd vary
        // between calls, and every other key is fixed.
        String ini = "[general]\r\nname=test\r\n[ldap]\r\nldapURL=" + urls + "\r\ndn=" + MANAGER_DN
            + "\r\npasswd=" + passwd + "\r\nciscoBase=" + BASE + "\r\ndirType=Default\r\nRETRYDELAY=100\r\n"
            + "dirAccess=true\r\nuseSSL=false\r\n";
        try (FileOutputStream out = new FileOutputStream(INI)) {
            // ISO-8859-1 writes one byte per char, the same charset editIni uses to read and
            // rewrite the file.
            out.write(ini.getBytes(StandardCharsets.ISO_8859_1));
        }
    }

    /** Rewrites a piece of the ini that start() wrote, for the next DirUser_2 to read. */
    static void editIni(String from, String to) throws Exception {
        // Going through dirUser() also guarantees that start() has run, so the ini exists before
        // it is read below.
        dirUser().refreshDirConfig();
        String ini = new String(java.nio.file.Files.readAllBytes(INI.toPath()), StandardCharsets.ISO_8859_1);
        // String.replace swaps every occurrence of from; if from is absent, the file is written
        // back unchanged.
        java.nio.file.Files.write(INI.toPath(), ini.replace(from, to).getBytes(StandardCharsets.ISO_8859_1));
    }

    /** Writes the ini of start() back and has it read again. */
    static void restoreIni() throws Exception {
        writeIni();
        dirUser().refreshDirConfig();
        // The new instance is not kept; only its construction happens here, after the refreshed
        // configuration.
        new DirUser_2();
    }

    /** A started DirUser_2, shared by the tests that only read. */
    static synchronized DirUser_2 dirUser() throws Exception {
        start();
        if (dirUser == null) {
            dirUser = new DirUser_2();
        }
        return dirUser;
    }

    static Entry entry(String dn) throws Exception {
        return server.getEntry(dn);
    }

    /** Changes one attribute of an entry, through the interceptor. */
    static void replace(String dn, String attribute, String... values) throws Exception {
        server.modify(dn, new Modification(com.unboundid.ldap.sdk.ModificationType.REPLACE, attribute, values));
    }

    /**
     * Non-DN attributes are returned as they are; otherwise each value is respelled and a new
     * Attribute is built under the full name, so options on the name are kept.
     */
    private static Attribute respell(Attribute attribute) {
        if (!DN_ATTRIBUTES.contains(attribute.getBaseName().toLowerCase())) {
            return attribute;
        }
        String[] values = attribute.getValues();
        for (int i = 0; i < values.length; i++) {
            values[i] = respell(values[i]);
        }
        return new Attribute(attribute.getName(), values);
    }

    /**
     * Example: "cn=Bob Brown, ou=Users,o=example.com" comes back as "cn=Bob
     * Brown,ou=Users,o=example.com"; a value that does not parse as a DN is returned unchanged.
     */
    private static String respell(String value) {
        try {
            return new DN(value).toMinimallyEncodedString();
        } catch (Exception notADn) {
            return value;
        }
    }

    /**
     * Recurses through AND, OR and NOT to reach nested equality filters; only an equality test on
     * a DN attribute is rebuilt, and substring, presence and other filter types pass through as
     * they are.
     */
    private static Filter respell(Filter filter) {
        switch (filter.getFilterType()) {
            case Filter.FILTER_TYPE_AND:
            case Filter.FILTER_TYPE_OR:
                List<Filter> parts = new ArrayList<>();
                for (Filter part : filter.getComponents()) {
                    parts.add(respell(part));
                }
                return filter.getFilterType() == Filter.FILTER_TYPE_AND ? Filter.createANDFilter(parts) : Filter.createORFilter(parts);
            case Filter.FILTER_TYPE_NOT:
                return Filter.createNOTFilter(respell(filter.getNOTComponent()));
            case Filter.FILTER_TYPE_EQUALITY:
                if (DN_ATTRIBUTES.contains(filter.getAttributeName().toLowerCase())) {
                    return Filter.createEqualityFilter(filter.getAttributeName(), respell(filter.getAssertionValue()));
                }
                return filter;
            default:
                return filter;
        }
    }

    /**
     * Each handler edits a duplicate of the intercepted request and hands it back with setRequest,
     * so the server processes the changed copy.
     */
    private static final class DnSpelling extends InMemoryOperationInterceptor {
        @Override
        public void processAddRequest(InMemoryInterceptedAddRequest request) {
            AddRequest add = request.getRequest().duplicate();
            List<Attribute> attributes = new ArrayList<>();
            for (Attribute attribute : add.getAttributes()) {
                attributes.add(respell(attribute));
            }
            add.setAttributes(attributes);
            request.setRequest(add);
        }

        @Override
        public void processModifyRequest(InMemoryInterceptedModifyRequest request) {
            ModifyRequest modify = request.getRequest().duplicate();
            List<Modification> modifications = new ArrayList<>();
            for (Modification m : modify.getModifications()) {
                // The modification type is kept, and a DELETE with no values goes through
                // unchanged because the value loop in respell runs zero times.
                Attribute attribute = respell(m.getAttribute());
                modifications.add(new Modification(m.getModificationType(), attribute.getName(), attribute.getRawValues()));
            }
            modify.setModifications(modifications);
            request.setRequest(modify);
        }

        @Override
        public void processSearchRequest(InMemoryInterceptedSearchRequest request) {
            SearchRequest search = request.getRequest().duplicate();
            search.setFilter(respell(search.getFilter()));
            request.setRequest(search);
        }
    }
}
