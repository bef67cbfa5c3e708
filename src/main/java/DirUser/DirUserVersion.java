/*
 * Builds one fixed version string when the class is initialised, from four number constants and a
 * description, and returns it from toString; main prints it after a label. With the values here,
 * the text is "4.1(0.2) Release version".
 */
package DirUser;

public class DirUserVersion {
    private static final int MAJOR_VERSION = 4;
    private static final int MINOR_VERSION = 1;
    private static final int REVISION_NUMBER = 0;
    private static final int BUILD_NUMBER = 2;
    private static final String BUILD_DESCRIPTION = "Release version";
    
    /**
     * This is final and set only in the static block, so every instance returns the same text.
     */
    private static final String strVersion;
    
    static {
        StringBuffer sb = new StringBuffer();
        
        sb.append(MAJOR_VERSION);
        sb.append('.');
        sb.append(MINOR_VERSION);
        sb.append('(');
        sb.append(REVISION_NUMBER);
        sb.append('.');
        sb.append(BUILD_NUMBER);
        sb.append(')');
        
        // If the description were empty, the string would end at the closing parenthesis, with no
        // trailing space.
        if (!BUILD_DESCRIPTION.equals("")) {
            sb.append(' ');
            sb.append(BUILD_DESCRIPTION);
        }
        
        strVersion = sb.toString();
    }
    
    public static void main(String[] args) {
        System.out.print("Example DirUser version ");
        System.out.println(new DirUserVersion());
    }
    
    public int getMajorVersion() {
        return MAJOR_VERSION;
    }
    
    public int getMinorVersion() {
        return MINOR_VERSION;
    }
    
    public int getRevisionNumber() {
        return REVISION_NUMBER;
    }
    
    public int getBuildNumber() {
        return BUILD_NUMBER;
    }
    
    public String getBuildDescription() {
        return BUILD_DESCRIPTION;
    }
    
    public String toString() {
        return strVersion;
    }
}
