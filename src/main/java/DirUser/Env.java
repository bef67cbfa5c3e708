/*
 * Names the JNDI initial context factory class of the JDK's LDAP provider.
 */
package DirUser;

public class Env {
    public static String INITCTX = "com.sun.jndi.ldap.LdapCtxFactory";
}
