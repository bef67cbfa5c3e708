package DirUser;

import java.util.Vector;

import javax.naming.NamingEnumeration;
import javax.naming.NamingException;

/**
 *	This class is a place holder for the search response for the Search function.
 * The vector object is used to hold the search results.
 * The next(),nextElement()function can only be called when there are more elements
 * in the Enumeration by calling the hasMore() or the hasMoreElements() function
 * call.
 *
 */
public class DirSearchObject implements NamingEnumeration
{
	/**
	 * Items are consumed as they are read, so the vector holds only the results that have not been
	 * returned yet.
	 */
	Vector items = new Vector();

	/**
	 *  The close function can be used to release all the resources used to
	 * maintain the vector object
	 *@exception NamingException if the enumeration cannot be closed properly
	 */
	public void close() throws NamingException
	{
		// Closing discards any results not yet read; after this hasMore returns false.
		items.removeAllElements();
	}

	/**
	 *	This function returns a boolean whether there are more elements in the enumeration
	 * The same results could be achieved by calling the hasMoreElements
	 *@exception NamingException
	 *@return boolean, whether the enumeration has more elements
	 */
	public boolean hasMore() throws NamingException
	{
		return hasMoreElements();
	}

	/**
	 *	This function returns the next element in the enumeration
	 * this returns the same object by calling the nextElements function.
	 *@exception NamingException
	 *@return the next element in the enumeration
	 */
	public Object next() throws NamingException
	{
		return nextElement();
	}

	// Appends an item to the end of the enumeration
	public void appendObject( Object item)
	{
		// Items come out in the order they were appended; appending while reading is allowed
		// because reads remove from the front.
		items.addElement(item);
	}


	/**
	 *	This function returns a boolean whether there are more elements in the enumeration
	 * The same results could be achieved by calling the hasMore()
	 *@return boolean, whether the enumeration has more elements
	 */
	public boolean hasMoreElements()
	{
		// This is true only while unread items remain; it never throws, so hasMore cannot fail
		// either.
		return !items.isEmpty();
	}

	/**
	 *	This function returns the next element in the enumeration
	 * this retrns the same object by calling the next(), but this method
	 * does not throw a NamingException
	 *@return the next element in the enumeration
	 */
	public Object nextElement()
	{
		// When the vector is empty firstElement throws NoSuchElementException, so callers must
		// check hasMoreElements first. Each read removes element 0, which shifts the remaining
		// items down.
		Object o = items.firstElement();
		items.removeElementAt(0);
		return o;
	}

}
