package DirUser;

import java.io.UnsupportedEncodingException;

public class URLDecoder {

    /**
     * Falls back to returning the input unchanged if UTF-8 is unavailable.
     */
    protected static String decode(String s) {

	try {
	    return decode(s,"UTF-8");
	} catch (UnsupportedEncodingException e) {
	    // it's okay, "UTF-8" is a valid encoding...
	}

	return s;

    }

    protected static String decode(String s, String enc)
	throws UnsupportedEncodingException {

	StringBuffer result = new StringBuffer();

	// Plus signs become spaces before escapes are read, so an encoded "%2B" still decodes to '+'.
	s = s.replace('+',' ');

	int i = 0;

	byte[] buf = null;

	int p;

	// Consecutive escapes are gathered into one byte run so multi-byte characters decode together.
	// For "a%C3%A9b", p moves from 1 to 7 and a 2-byte buffer is filled.
	while ((p = s.indexOf('%',i)) >= 0) {

	    // decode % parms...

	    // insert unencoded chars after previous set of encoded chars...
	    result.append(s.substring(i,p));

	    int startPcnt = p;

	    int strl = s.length();

	    // advance 'p' to next non-encoded char...
	    while ((p+2 < strl) && (s.charAt(p) == '%')) p += 3;

	    // a '%' too close to the end to start an escape is kept as is
	    if (p == startPcnt) {
		result.append('%');
		i = p + 1;
		continue;
	    }

	    // The byte buffer is reused when it is already large enough for this run.
	    if ((buf != null) && (buf.length >= (p-startPcnt)/3)) {
		}
	    else {
		buf = new byte[(p-startPcnt)/3];
	    }

	    int bufi = 0;

	    // decode hex escapes into byte array...
	    for (int j = startPcnt; j < p; j+=3){

		// A pair that is not valid hex is dropped without advancing bufi.
		String hex = s.substring(j+1,j+3);

		try {
		    buf[bufi] = (byte)Integer.parseInt(hex,16);
		    bufi++;
		} catch (NumberFormatException nfe) {
		    // ignore invalid sequences...
		}
	    }

	    // once decoded, translate to String and append to result...
	    result.append(new String(buf,0,bufi,enc));

	    i = p;
	}

	// append remaining unencoded chars...
	if (i < s.length()) result.append(s.substring(i));

	return result.toString();
    }

}
