package DirUser;

import java.util.Vector;

import javax.naming.Name;
import javax.naming.NameParser;
import javax.naming.directory.DirContext;

/**
 * Provides utility methods for converting the components of the DN
 * into a format we want it to be in for Directory UserProfile.
 *
 */
public class CommonUtil
{

	/**
	 * Returns the dn string in the formatted as required
	 * @param dn the original DirName that has to be reformatted
	 * @return the string containing the reformatted DN string
	 * @throws Exception If there is a problem in reformatting the DN
	 */
	protected static String reFormatDN(String dn, DirContext dirContext) throws Exception
	{

		DirUser_2.trace.infoTraceEnter("reFormatDN");
		DirUser_2.trace.infoTrace("DN: " +dn);
		// Null, empty or whitespace-only input yields an empty string without touching the
		// directory context.
		if (dn == null || dn.trim().equalsIgnoreCase(""))
		{
			DirUser_2.trace.infoTraceExit("reFormatDN");
			return "";
		}
		String reformattedDN = "";
		int size =0, loopCount = 0;
		Name nameOfRecord;
		// The parser comes from the live context, so a closed or failing context surfaces here as
		// an exception to the caller.
		NameParser np = dirContext.getNameParser("");
		nameOfRecord = np.parse(dn);

		size = nameOfRecord.size();
		// Components are walked from the highest index down, so the parsed order is reversed; a
		// name parsed as [dc=com, dc=x, cn=a] comes back as "cn=a,dc=x,dc=com".
		for (loopCount = size -1 ; loopCount >= 0; loopCount--)
		{
			if (loopCount == size -1)
			{
				reformattedDN = nameOfRecord.get(loopCount);
			}else
			{
				reformattedDN = 	reformattedDN+ "," + nameOfRecord.get(loopCount);
			}
		}

		DirUser_2.trace.infoTrace(" The reformated DN : " + reformattedDN );
		DirUser_2.trace.infoTraceExit("reFormatDN");
		return reformattedDN;

	}

	/**
	 * Returns the dn components in a vector - similar to the reformatDN function
	 * @param dn the DirName that has to be broken into parts
	 * @return the vector containing components of the DN
	 * @throws Exception when unable to get the components of the DN
	 */
	protected static Vector getDNComponents(String dn, DirContext dirContext) throws Exception
	{

		DirUser_2.trace.infoTraceEnter("getDNComponents");
		DirUser_2.trace.infoTrace("DN: " +dn);
		Vector dnComponents = new Vector();
		// Null or blank input gives an empty vector instead of an exception, so callers can
		// iterate without a null check.
		if (dn == null || dn.trim().equalsIgnoreCase(""))
		{
			DirUser_2.trace.infoTraceExit("getDNComponents");
			return dnComponents;
		}
		try {
			int size =0, loopCount = 0;
			Name nameOfRecord;
			NameParser np = dirContext.getNameParser("");
			nameOfRecord = np.parse(dn);

			size = nameOfRecord.size();
			// Same reversed order as reFormatDN, so element 0 here is the first component of the
			// reformatted string.
			for (loopCount = size -1 ; loopCount >= 0; loopCount--)
			{
				dnComponents.addElement(nameOfRecord.get(loopCount));
			}

		}catch(Exception e)
		{
			DirUser_2.trace.errorTrace("Error in getting compoenents of the DN " +dn);
			DirUser_2.trace.exceptionTrace(e);
			// The exception is logged and then rethrown unchanged, so callers still see the
			// parser's own error.
			throw e;
		}

		DirUser_2.trace.infoTrace(" The DN Components: " + dnComponents );
		DirUser_2.trace.infoTraceExit("getDNComponents");
		return dnComponents;

	}

}
