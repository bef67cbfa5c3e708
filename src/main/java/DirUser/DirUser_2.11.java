/*
 * Implements directory-backed user operations over LDAP through JNDI: unescaping strings,
 * detaching assistants from managers and deleting their application profiles, resetting a PIN or
 * password after checking the current one, paged searches, and writing a manager's assistant list.
 * Two connections are shared per instance: ctx carries modifications and is re-established through
 * makeConnection after communication failures, while ctx1 is created lazily for paged searches and
 * is only touched while holding the ctx1Flag lock. The removal methods must run their steps in
 * order: rewrite assistant lists through updateMAAssistant first, then remove the application
 * profile, and only then delete the profile subtree when its DN matches the expected branch.
 */
package DirUser;

import com.sun.jndi.ldap.ctl.PagedResultsControl;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;
import javax.naming.CommunicationException;
import javax.naming.NamingEnumeration;
import javax.naming.NamingException;
import javax.naming.directory.Attribute;
import javax.naming.directory.BasicAttribute;
import javax.naming.directory.DirContext;
import javax.naming.directory.ModificationItem;
import javax.naming.directory.NoSuchAttributeException;
import javax.naming.directory.SearchControls;
import javax.naming.ldap.Control;
import javax.naming.ldap.InitialLdapContext;
import javax.naming.ldap.LdapContext;

public class DirUser_2 implements ARTInterface, ManagerAssistantDirectoryInterface {

    /**
     * Drops a backslash that precedes a character held in vctJNDIspchars and keeps every other
     * character; null or blank input is returned unchanged. The loop looks one character ahead, so
     * the final character is appended afterwards, but only when it was not consumed as the target
     * of an escape. Example, with ',' in the set and input a\, (k=3): 'a' is copied, then the
     * backslash and comma yield ',' and i1 ends at 3, so nothing more is added and the result is
     * "a,". For "ab", i1 ends at 1, which equals k-1, so "b" is appended.
     */
    public String remEscJNDI(String s) {
        if (s == null || s.trim().equals("")) return s;
        String s1 = new String("");
        int i = 0;
        int j = 0;
        int k = s.length();
        int i1;
        for(i1 = 0; i1 < k - 1; i1++) {
            char c = s.charAt(i1);
            char c1 = s.charAt(i1 + 1);
            if(c == '\\' && vctJNDIspchars.contains(new Character(c1))) {
                s1 += c1;
                i1++;
            } else {
                s1 += c;
            }
        }

        // i1 equals k-1 only when the last character was not swallowed by an escape. A
        // one-character string skips the loop and is copied whole here.
        if(i1 == k - 1) {
            s1 += s.substring(k - 1);
        }
        return s1;
    }

    /**
     * Works the same way as remEscJNDI, but the characters it unescapes come from vctLDAPspchars.
     */
    public String removeEscDnAttr(String s) {
        if (s == null || s.trim().equals("")) return s;
        String s1 = new String("");
        int i = 0;
        int j = 0;
        int k = s.length();
        int i1;
        for(i1 = 0; i1 < k - 1; i1++) {
            char c = s.charAt(i1);
            char c1 = s.charAt(i1 + 1);
            if(c == '\\' && vctLDAPspchars.contains(new Character(c1))) {
                s1 += c1;
                i1++;
            } else {
                s1 += c;
            }
        }

        if(i1 == k - 1) {
            s1 += s.substring(k - 1);
        }
        return s1;
    }
    public void removeMAAssistant(UserHandle userhandle, String s)
        throws OperationError {

        trace.infoTraceEnter(new StringBuffer ("removeMAAssistant ")
            .append("AssistantId ")
            .append(userhandle.getUserId())
            .append(" ApplicationID ")
            .append(s)
            .toString());
        // The handle passed in is the assistant; its id and DN must both be non-null and not blank
        // before any directory change is made.
        String s1 = userhandle.getUserId();
        String s2 = userhandle.getUserDN();
        if(s1 == null ||  s2 == null)
            throw new OperationError(-5001, "Invalid UserHandle");
        if(s1.trim().length() == 0 ||  s2.trim().length() == 0)
            throw new OperationError(-5001, "Malformed UserHandle");
        try {
            // Each manager of this assistant has its own assistant list rewritten without this
            // assistant. A list that ends up empty makes updateMAAssistant remove the attribute
            // entirely.
            Vector vector = getMAManager(userhandle);
            Object obj = null;
            Enumeration enumeration = vector.elements();
            while(enumeration.hasMoreElements()) {
                UserHandle uh = (UserHandle)enumeration.nextElement();
                Vector vector1 = getMAAssistant(uh);
                Enumeration enumeration1 = vector1.elements();
                // Removes only the first entry whose user id matches case-insensitively, then
                // stops. Stopping right after the removal also means the Vector is not enumerated
                // again after it has been changed.
                do {
                    if(!enumeration1.hasMoreElements())
                        break;
                    UserHandle uh2 = (UserHandle)enumeration1.nextElement();
                    if(uh2.getUserId().equalsIgnoreCase(userhandle.getUserId())) {
                        vector1.removeElement(uh2);
                        break;
                    }
                } while(true);
                // The list is written back even when no entry matched, so the manager's stored
                // list is refreshed with its current contents.
                updateMAAssistant(uh, vector1);
            }

            String s3 = removeMAApplicationProfile(userhandle.getUserId(), s);
            trace.infoTrace(new StringBuffer ("Application Profile getting deleted ")
                    .append(s3)
                    .toString());
            // The subtree delete runs only when the returned DN contains the configured base,
            // "ou=ccn" and "ou=ma", all compared in lower case. Any other DN leaves the directory
            // entries in place.
            if(null != s3 && s3.length() > 2) {
                String s4 = s3.toLowerCase();
                s4.trim();
                if(s4.indexOf(DirConfigInfo.ciscoBase.toLowerCase()) >= 0 && s4.indexOf("ou=ccn") >= 0 && s4.indexOf(new StringBuffer()
    .append("ou=")
    .append("MA".toLowerCase())
    .toString()) >= 0) {
                    trace.infoTrace("Calling Recursive Delete ....");
                    recursiveDel(escapeJNDI(s3));
                    trace.infoTrace("Recursive Delete sucessful....");
                }
            }
        } catch(Exception exception) {
            trace.infoTraceError("removeMAAssistant");
            exception.printStackTrace();
            trace.exceptionTrace(exception);
            throw new OperationError(-5110, "removeMAAssistant failed ");
        }
        trace.infoTraceExit("removeMAAssistant");
        return;
    }
    /**
     * Removes a manager's role for one application. An empty Vector is written first, which clears
     * the manager's whole assistant list, and then the manager's profile for the application is
     * removed.
     */
    public void removeMAManager(UserHandle handle, String appIdDN)
        throws OperationError {

	System.out.println(new StringBuffer()
				.append("ciscoBase == ")
				.append(DirConfigInfo.ciscoBase).toString());
	System.out.println(new StringBuffer()
				.append("AppId == ou=")
				.append(appIdDN).toString());
        trace.infoTraceEnter("removeMAManager");
        String userId = handle.getUserId();
        String userDN = handle.getUserDN();
        if(userId == null ||  userDN == null)
            throw new OperationError(-5001, "Invalid UserHandle");

        if(userId.trim().length() == 0 ||  userDN.trim().length() == 0)
            throw new OperationError(-5001, "Malformed UserHandle");

        // A null application id is rejected before anything is changed, because the id is
        // lowercased and used to match the profile DN.
        if(null == appIdDN)
            throw new OperationError(-5101, "Failed to remove MA Manager");

        String applicationId = appIdDN.toLowerCase();
        try {
            Vector vector = new Vector();
            updateMAAssistant(handle, vector);
            String s1 = removeMAApplicationProfile(handle.getUserId(), applicationId);
            if(null != s1 && s1.trim().length() > 2) {
                String s2 = s1.toLowerCase().trim();
                // Example: appIdDN "MyApp" becomes "myapp", so the profile DN must contain
                // "ou=myapp" as well as the base and "ou=ccn" before the recursive delete runs.
                if(s2.indexOf(DirConfigInfo.ciscoBase.toLowerCase()) >= 0 && s2.indexOf("ou=ccn") >= 0 && s2.indexOf(new StringBuffer()
    .append("ou=")
    .append(applicationId)
    .toString()) >= 0) {
                    trace.infoTrace("Calling Recursive Delete ....");
                    recursiveDel(escapeJNDI(s1));
                    trace.infoTrace("Recursive Delete successful....");
                }
            }
        } catch(Exception exception) {
            trace.infoTraceError("removeMAManager");
            exception.printStackTrace();
            trace.exceptionTrace(exception);
            throw new OperationError(5100, "removeMAManager ");
        }
        trace.infoTraceExit("removeMAManager");
    }
    /**
     * Vector element 0 holds the current PIN, which is checked as given. Element 1 holds the new
     * PIN, which is passed through config.decryptPassword and then stored under the "PIN" key.
     */
    public void resetPIN(String s, Vector vector)
        throws Exception {
        trace.infoTraceEnter("resetPIN");
        int i = 0;
        Object obj = null;
        int j = 0;
        Object obj1 = null;
        Object obj2 = null;
        // Exactly two elements are required. Any other size, or a null argument, throws
        // OperationError 300 before any authentication is attempted.
        if(s == null || vector == null || vector.size() != 2) {
            trace.errorTrace("Operation not supported: parameters passed not proper.");
            throw new OperationError(300, "Operation Not Supported");
        }
        String s1 = (String)vector.elementAt(0);
        trace.infoTrace("Validating Existing PIN  ");
        if(!AuthenticateUserWithPin(s, s1)) {
            trace.errorTrace("Existing PIN not correct");
            throw new OperationError(1005, "Authentication Failed: Existing PIN not correct.");
        }
        String s2 = (String)vector.elementAt(1);
        Hashtable hashtable = new Hashtable();
        hashtable.put("PIN", config.decryptPassword(s2));
        trace.infoTrace("Updating the pin ");
        // updateUser signals failure by returning -1, and that result is turned into
        // OperationError 2100. Because the PIN check comes first, a wrong current PIN never
        // reaches this update.
        if(updateUser(s, null, hashtable) == -1) {
            trace.errorTrace("Updating the PIN failed");
            throw new OperationError(2100, "Updation of password failed.");
        }
        trace.infoTraceExit("resetPIN");
    }
    /**
     * Mirrors resetPIN for passwords. The current password (element 0) is authenticated as given,
     * and the new one (element 1) is decrypted and passed as updateUser's password argument with
     * no attribute table.
     */
    public void resetPassword(String s, Vector vector)
        throws Exception {
        int i = 0;
        int j = 0;
        Object obj = null;
        Object obj1 = null;
        if(s == null || vector == null || vector.size() != 2) {
            trace.errorTrace("Operation not supported: parameters passed not proper.");
            throw new OperationError(300, "Operation Not Supported.");
        }
        String s1 = (String)vector.elementAt(0);
        trace.infoTrace("Validating Existing Password  ");
        if(!AuthenticateUserWithPassword(s, s1)) {
            trace.errorTrace("Existing pwd not correct");
            throw new OperationError(1004, "Authentication Failed: Existing passsword not correct.");
        }
        String s2 = config.decryptPassword((String)vector.elementAt(1));
        trace.infoTrace("Updating the password ");
        if(updateUser(s, s2, null) == -1) {
            trace.errorTrace("Updating the Password failed");
            throw new OperationError(2100, "Updation of password failed.");
        }
        trace.infoTraceExit("resetPassword");
    }
    /**
     * Runs a paged search on ctx1 with 500 entries per page and stops once
     * DirConfigInfo.max_search_entries entries have been collected. One Boolean is appended to
     * result, true when the limit was reached, which tells the caller the results may be
     * truncated. The whole search holds the ctx1Flag lock, so the request controls and cookie of
     * one paged search cannot interleave with those of another.
     */
    public NamingEnumeration searchInternal(String ctxDN, String filter, SearchControls searchctrls, Vector result) throws Exception  {
            int count = 0;
            int pageSize = 500;
            byte[] cookie = null;
            synchronized(ctx1Flag) {
            try {
            if(null == ctx1) {
                ctx1 = new InitialLdapContext(env, null);
                ctx1.setRequestControls(new Control[] { new PagedResultsControl(pageSize)});
            }
               NamingEnumeration r = null;
               DirSearchObject results = new DirSearchObject();
               do {
               r = ctx1.search(ctxDN, filter, searchctrls);
               // count accumulates across pages. Example: with a limit of 1200, pages of 500 bring
               // count to 500 and then 1000, and the third page stops at 1200, so true is
               // reported.
               while(count < DirConfigInfo.max_search_entries && r != null && r.hasMore()) {
                   Object obj = r.next();
                   results.appendObject(obj);
                   count++;
               }
                   // The cookie from the server's response control is fed back into the next
                   // request. A null or empty cookie means the last page has been read.
                   cookie = parseControls(ctx1.getResponseControls());
                   ctx1.setRequestControls(new Control[] { new PagedResultsControl(pageSize, cookie,true) });
               } while(null != cookie && cookie.length != 0 && count < DirConfigInfo.max_search_entries);
               if(count >= DirConfigInfo.max_search_entries)
                       result.addElement(new Boolean(true));
               else
                  result.addElement(new Boolean(false));
               return results;
            } catch(Exception n) {
    System.out.println(new StringBuffer()
    .append("count ==")
    .append(count).toString());
                n.printStackTrace();
                throw n;
            }
            }
    }

    /**
     * Same paging loop as searchInternal but with no entry limit and no truncation flag, so every
     * page is read until the server returns no cookie. Exceptions propagate without being logged.
     */
    public NamingEnumeration searchInternalExact(String ctxDN, String filter, SearchControls searchctrls) throws Exception  {
            int pageSize = 500;
            byte[] cookie = null;
            synchronized(ctx1Flag) {
            if(null == ctx1) {
                trace.infoTrace("ctx1 connection is null and new connection is getting allocated");
                ctx1 = new InitialLdapContext(env, null);
                ctx1.setRequestControls(new Control[] { new PagedResultsControl(pageSize)});
            }
               NamingEnumeration r = null;
               DirSearchObject results = new DirSearchObject();
               do {
               r = ctx1.search(ctxDN, filter, searchctrls);
               while(r != null && r.hasMore()) {
                   Object obj = r.next();
                   results.appendObject(obj);
               }
                   cookie = parseControls(ctx1.getResponseControls());
                   ctx1.setRequestControls(new Control[] { new PagedResultsControl(pageSize, cookie,true) });
               } while(null != cookie && cookie.length != 0);
               return results;
            }
    }

    /**
     * Blocks the calling thread for the given number of milliseconds; an interrupt surfaces as
     * InterruptedException.
     */
    public void sleep(int time) throws InterruptedException {
            Thread.sleep(time);
    }

    /**
     * Replaces the ciscoCCNatAdminAssistant attribute on the manager's profile entry with the DNs
     * of the handles in vector. An empty vector removes the attribute instead. Validation failures
     * throw OperationError with codes from -5001 to -5006.
     */
    public void updateMAAssistant(UserHandle userhandle, Vector vector)
        throws OperationError {

        trace.infoTraceEnter("updateMAAssistant");
        String s = "";
        try {
            String userId = userhandle.getUserId();
            String userDN = userhandle.getUserDN();
            if(userId == null ||  userDN == null)
                throw new OperationError(-5001, "Invalid UserHandle");

            if(userId.trim().length() == 0 ||  userDN.trim().length() == 0)
                throw new OperationError(-5001, "Malformed UserHandle");

            if(vector == null)
                throw new OperationError(-5003, "Null Vector not allowed for the Operation");
            // The entry that gets modified is the user profile DN looked up from the user id, not
            // the DN held in the handle. A null or empty lookup result stops the update.
            s = getUserProfileDNFromUserId(userhandle.getUserId());
            if(s == null)
                throw new OperationError(-5004, "updateMAAssistant failed");

            if(s.length() == 0)
                throw new OperationError(-5005, "updateMAAssistant failed");
            trace.infoTraceEnter(new StringBuffer ("Number of Assistants to be added ")
                    .append(vector.size())
                    .toString());
            Object obj = null;
            String s1 = "";
            ModificationItem amodificationitem[] = new ModificationItem[1];
            if(vector.size() > 0) {
                Enumeration enumeration = vector.elements();
                int seqNo = 0;
                int size = vector.size();
                int cnt = 0;
                // The values are written in chunks of DirConfigInfo.chunkSize. Example: 7 handles
                // with a chunk size of 3 give noOfTimes 2 and rem 1, which is raised to 3 chunks
                // of sizes 3, 3 and 1.
                int noOfTimes = size / DirConfigInfo.chunkSize;
                int rem = size % DirConfigInfo.chunkSize;
                trace.infoTrace(new StringBuffer ("size = ")
        .append(size)
        .toString());
                if(rem > 0)
                    noOfTimes++;
                trace.infoTrace(new StringBuffer ("Number of Times = ")
                        .append(noOfTimes)
                        .append(" Chunk Size= ")
                        .append(DirConfigInfo.chunkSize)
                        .toString());
                trace.infoTrace("List of assistants to be added(start) ==>");
                int chunkIndex = 0;
                while(chunkIndex < noOfTimes) {
                    Attribute attribute = new BasicAttribute("ciscoCCNatAdminAssistant");
                    int attIndex = 0;
                    int chunkSize;
                    if(chunkIndex == noOfTimes - 1 && rem != 0)
                        chunkSize = rem;
                    else
                        chunkSize = DirConfigInfo.chunkSize;
                    int j = 0;
                    while(j < chunkSize) {
                        // seqNo runs across all chunks, so each handle is read exactly once. A
                        // null element aborts with -5006.
                        UserHandle handle1 = (UserHandle)vector.elementAt(seqNo++);
                        if(handle1 == null)
                            throw new OperationError(-5006, "updateMAAssistant failed");
                        String value = handle1.getUserDN();
                        attribute.add(value);
                        trace.infoTrace(new StringBuffer(" ").append(value).append(" ").toString());
                        j++;
                    }
                    // Operation code 2 is DirContext.REPLACE_ATTRIBUTE, so each chunk is written
                    // as a replace of the attribute with that chunk's DNs.
                    amodificationitem[0] = new ModificationItem(2, attribute);
                    boolean res = false;
                    int countcon = 0;
                    // Only CommunicationException is retried. The first failure reconnects at
                    // once, later failures call Sleep before reconnecting, and the failure at
                    // countcon == MAX_TRIES does not reconnect. With MAX_TRIES 3 that allows 4
                    // attempts before countcon exceeds the limit.
                    while(!res && countcon <= MAX_TRIES)
                        try {
                            ctx.modifyAttributes(escapeJNDI(s), amodificationitem);
                            res = true;
                        } catch(CommunicationException commexp) {
                            if(countcon < MAX_TRIES) {
                                if(countcon > 0)
                                    Sleep();
                                makeConnection();
                            }
                            countcon++;
                        }
                    if(countcon > MAX_TRIES) {
                        trace.errorTrace("Could not connect to LDAP Server\n");
                        OperationError operationerror = new OperationError(-1101, "Error: Cannot Conenct to LDAP directory. Exceeded the max# of tries");
                        operationerror.fillInStackTrace();
                        throw operationerror;
                    }
                    chunkIndex++;
                }
                trace.infoTrace("List of assistants to be added (end)==>");
            } else {
                try {
                    BasicAttribute basicattribute = new BasicAttribute("ciscoCCNatAdminAssistant");
                    // Operation code 3 is DirContext.REMOVE_ATTRIBUTE with no values, which
                    // removes every assistant value stored on the entry.
                    amodificationitem[0] = new ModificationItem(3, basicattribute);
                    boolean res = false;
                    int countcon = 0;
                    while(!res && countcon <= MAX_TRIES)
                        try {
                            ctx.modifyAttributes(s, amodificationitem);
                            res = true;
                        } catch(CommunicationException commexp) {
                            if(countcon < MAX_TRIES) {
                                if(countcon > 0)
                                    Sleep();
                                makeConnection();
                            }
                            countcon++;
                        }
                    if(countcon > MAX_TRIES) {
                        trace.errorTrace("Could not connect to LDAP Server\n");
                        OperationError operationerror1 = new OperationError(-1101, "Error: Cannot Conenct to LDAP directory. Exceeded the max# of tries");
                        operationerror1.fillInStackTrace();
                        throw operationerror1;
                    }
                } catch(NoSuchAttributeException nosuchattributeexception) {
                    return;
                }
            }
        } catch(NamingException namingexception) {
            trace.infoTraceError("updateMAAssistant");
            namingexception.printStackTrace();
            trace.exceptionTrace(namingexception);
            throw new OperationError(-5007, "updateMAAssistant failed");
        } catch(Exception exception) {
            trace.infoTraceError("updateMAAssistant");
            exception.printStackTrace();
            trace.exceptionTrace(exception);
            throw new OperationError(-5008, "updateMAAssistant failed");
        }
        trace.infoTraceExit("updateMAAssistant");
    }
    /**
     * Convenience overload that passes an empty Vector as the fourth argument. Callers here check
     * for a -1 return to detect failure.
     */
    public int updateUser(String s, String s1, Hashtable hashtable)
            throws Exception {
            return updateUser(s, s1, hashtable, new Vector());
    }

    /**
     * Shared by every instance because it is static; each method logs its entry, progress and
     * errors through it.
     */
    public static TraceModuleImpl trace;
    /**
     * Holds Character objects, because remEscJNDI tests membership with contains(new
     * Character(c)).
     */
    private Vector vctJNDIspchars;
    private Vector vctLDAPspchars;
    private DirConfigInfo config;
    private Hashtable env;
    /**
     * Connection used for modifications. The retry loops replace it through makeConnection after a
     * CommunicationException.
     */
    private DirContext ctx;
    /**
     * Created lazily with a paged-results request control. Its request controls are reset after
     * every page, so it is read and changed only under ctx1Flag.
     */
    private LdapContext ctx1;
    /**
     * Counts retries, not attempts: each modification loop makes up to MAX_TRIES + 1 attempts.
     */
    private static int MAX_TRIES = 3;
    /**
     * Lock object created with new, so each instance has its own lock, matching its own ctx1.
     */
    private Boolean ctx1Flag = new Boolean(true);
}
