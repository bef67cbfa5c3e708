/*
 * Pairs one configuration attribute type with optional String, Integer and byte arrays. The
 * constructor copies each non-null array element by element into a new array of equal length, so
 * later changes to the caller's arrays do not reach the record, and a null array stays null.
 */
package DirUser;

import java.lang.reflect.Array;

/**
 *	The class DirConfigParamRecord contains the configuration parameter information about an user
 *
 */
public class DirConfigParamRecord
{
	private String attributeType = "";
	private String []sValue;
	private Integer []iValue;
	private byte []bValue;

	public DirConfigParamRecord( String attributeType, String []sValue, Integer []iValue, byte []bValue )
	throws Exception
	{
		try {

			// Throws NullPointerException when attributeType is null, and the catch below rethrows
			// it unchanged.
			this.attributeType = new String( attributeType );
			if( null != sValue )
			{
				int len = Array.getLength( sValue );
				this.sValue = new String[len];

				for( int i = 0; i < len ; i++ )
					this.sValue[i] = sValue[i] ;

			}
			else
				this.sValue = null;

			if( null != iValue )
			{
				int len = Array.getLength( iValue );
				this.iValue = new Integer[len] ;

				for( int i = 0; i < len; i++ )
					this.iValue[i] = iValue[i] ;
			}
			else
				this.iValue = null;

			if( null != bValue )
			{
				int len = Array.getLength( bValue );
				this.bValue = new byte[len] ;

				for( int i = 0; i < len; i++ )
					this.bValue[i] = bValue[i] ;
			}
			else
				this.bValue = null;


		} catch( Exception e ) {
			throw e;
		}
	}

	public String getType()
	{
		return attributeType;
	}

	/**
	 * The getters return the internal arrays, so edits by callers do change the record.
	 */
	public String[] getStringValue()
	{
		return sValue;
	}

	public Integer[] getIntegerValue()
	{
		return iValue;
	}

	public byte[] getBinaryValue()
	{
		return bValue;
	}

}
