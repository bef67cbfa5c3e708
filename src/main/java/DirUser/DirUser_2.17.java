/*
 * Reads user entries from an LDAP directory over a shared DirContext and maps them to user ids and
 * DirUserInfo records. Every directory call made on ctx goes through the same retry loop: a
 * CommunicationException triggers makeConnection, with a Sleep before every reconnect but the
 * first, and after four failed attempts the call gives up with error -1101. Device lookups run in
 * two stages. The first search finds application profiles that list the device, and the second
 * resolves each profile's GUID or owner to the uid of a user entry. The uid and department
 * attribute names are read from instance fields rather than fixed in the code, so every lookup
 * depends on them being set.
 */
package DirUser;

import java.util.Enumeration;
import java.util.Vector;
import javax.naming.CommunicationException;
import javax.naming.NamingEnumeration;
import javax.naming.directory.Attribute;
import javax.naming.directory.Attributes;
import javax.naming.directory.DirContext;
import javax.naming.directory.SearchControls;
import javax.naming.directory.SearchResult;

/**
 * External interface for manipulating the LDAP directory for users.
 */
public class DirUser_2 implements ARTInterface, ManagerAssistantDirectoryInterface {

	/**
	 * Shared by every instance; each method brackets its work with enter/exit or error traces.
	 */
	public static TraceModuleImpl trace;

	/**
	 * Counts reconnects, not attempts: with 3, each call is tried up to four times, at counts 0 to
	 * 3.
	 */
	private static int MAX_TRIES = 3;

	/**
	 * Supplies the user search base for the second stage of the device lookups.
	 */
	private DirConfigInfo config;

	/**
	 * Directory connection used by every method except getUserIdsFromApplicationProfiles; the
	 * retry loops call makeConnection before trying it again.
	 */
	private DirContext ctx = null;

	/**
	 * Name of the attribute read as the department in getUserAttributes.
	 */
	private String departmentAttrName;
	/**
	 * Name of the attribute holding a user's id; it is requested, filtered on and read in every
	 * lookup.
	 */
	private String uidAttrName;

	/**
	 * Returns the naming attribute of the entry at the managerDn specified,
	 * or an empty string if it could not be read.
	 */
	private String getNameFromManagerDN(String managerDn) throws Exception {

		// Does an OBJECT_SCOPE search on the DN itself, so at most one entry comes back, and only
		// if it has the user object class.
		trace.infoTraceEnter("getNameFromManagerDN");

		NamingEnumeration ne = null;
		String managerName = "";

		try {

			// Only the uid attribute is requested, which keeps the result to the single value read
			// below.
			SearchControls constraints = new SearchControls();
			String attrsToFetch[] = {uidAttrName};
			constraints.setReturningAttributes(attrsToFetch);

			String filter = "(objectclass=" + DirConfigInfo.userObjectClass + ")";
			constraints.setSearchScope(SearchControls.OBJECT_SCOPE);

			int count = 0;
			boolean success = false;
			// Trace of a steady outage: failures at count 0, 1 and 2 each reconnect (sleeping
			// before the second and third), the failure at count 3 only increments to 4, and the
			// loop stops.
			while (!success && count <= MAX_TRIES) {
				try {
					ne = ctx.search(managerDn, filter, constraints);
					success = true;
				} catch (CommunicationException ce) {
					if (count < MAX_TRIES) {
						if (count > 0)
							Sleep();
						makeConnection();
					}
					count++;
				}
			}
			// Only reached with count 4 when every attempt failed; success leaves count at 3 or
			// less.
			if (count > MAX_TRIES) {
				trace.errorTrace("Could not connect to LDAP Server\n");
				OperationError myoe = new OperationError(-1101,
				"Error: Cannot Conenct to LDAP directory. Exceeded the max# of tries");
				myoe.fillInStackTrace();
				throw myoe;
			}

			trace.infoTrace("Search Suc.........");

			// No match leaves managerName as the empty string, and so does any exception caught
			// below.
			if ((null != ne) && ne.hasMore()) {
				managerName = (String)
					((SearchResult)ne.next()).getAttributes().get(uidAttrName).get();
				trace.infoTrace("Manager(Naming attribute) = " + managerName);
			} else {
				trace.infoTrace("No object found corresponding to filter = " + filter);
			}
		} catch (Exception e) {
			trace.errorTrace("----Exception encountered while getting Manager Details---");
			trace.infoTraceError("getNameFromManagerDN");
		}

		trace.infoTraceExit("getNameFromManagerDN");
		return managerName;
	} // getNameFromManagerDN



	/**
	 * Returns boolean
	 *
	 * @param id Name of the device
	 * @param userID id of the user whose ownership is to be checked.
	 *
	 * Note: This method should not be used by methods in this interface class
	 */
	private boolean isOwnedByOtherUser(String id, String userID)
	throws OperationError {

		// Precondition: both arguments must be non-empty, otherwise error 300 is thrown before any
		// lookup.
		trace.infoTraceEnter("isOwnedByOtherUser");

		// check for null or empty string
		if (null == id || id.equals(""))
			throw new OperationError(300, "Not supported");
		if (null == userID || userID.equals(""))
			throw new OperationError(300, "Not supported");

		// A device with no recorded owner counts as not owned by another user, so the result is
		// false.
		String ownerId = getUserIdForOwnedDeviceName(id);
		if (ownerId == null || ownerId.length() == 0)
			return false;

		trace.infoTraceExit("isOwnedByOtherUser");
		// Case is ignored, so an owner "Alice" and a userID "alice" count as the same user.
		return !ownerId.equalsIgnoreCase(userID);
	} // isOwnedByOtherUser


	/**
	 *
	 * This method is used to extract the UserProfile Object
	 * from the searched atributes.
	 */
	private DirUserInfo getUserAttributes(Attributes Attrs)
	throws OperationError {

		// uid and cn are required, and a missing one fails with -5150; every other field falls
		// back to the empty string.
		trace.infoTraceEnter("getUserAttributes ");

		String commonNameValue = "";
		DirUserInfo info;

		try {
			// Attrs.get returns null for an absent attribute, so a missing uid raises a
			// NullPointerException that the outer catch turns into -5150.
			String userId = (String) Attrs.get(uidAttrName).get();
			trace.infoTrace("UID =" + userId + "\n");

			// read but not passed on; a missing cn still fails the lookup
			String cn = (String) Attrs.get("cn").get();

			// Optional attributes are null-checked one by one, so an entry without them still
			// yields a record.
			Attribute givenNameAttr = Attrs.get("givenName");
			String givenName;
			if (null != givenNameAttr)
				givenName = (String) givenNameAttr.get();
			else
				givenName = "";

			String middleName = "";
			Attribute middleNameAttr = Attrs.get("middleName");
			if (null != middleNameAttr)
				middleName = (String) middleNameAttr.get();

			Attribute surNameAttr = Attrs.get("sn");
			String surName;
			if (null != surNameAttr)
				surName = (String) surNameAttr.get();
			else
				surName = "";

			String telephoneNumber = "";
			Attribute telephoneAttr = Attrs.get("telephoneNumber");
			if (null != telephoneAttr)
				telephoneNumber = (String) telephoneAttr.get();

			// A missing department attribute leaves the field empty rather than failing the
			// record.
			Attribute departmentAttr = Attrs.get(departmentAttrName);
			String department = "";
			if (null != departmentAttr)
				department = (String) departmentAttr.get();

			// The Manager value is a DN; it is escaped with escapeJNDI and resolved to the
			// manager's uid, so the record stores a uid rather than a DN.
			String manager = "";
			Attribute managerAttr = Attrs.get("Manager");
			if (null != managerAttr) {
				String managerDn = (String) managerAttr.get();
				trace.infoTrace("getting Manager attribute " + managerDn);
				try {
					// A failed manager lookup only empties the manager field and never fails the
					// whole record.
					manager = getNameFromManagerDN(escapeJNDI(managerDn));
				} catch (Exception e) {
					trace.infoTrace("Exception getting the manager dn");
					manager = "";
				}
			}

			// The common-name argument is always the empty string at this point.
			info = new DirUserInfo(userId, commonNameValue, givenName, middleName,
					surName, telephoneNumber, department, manager);
		} catch (Exception e) {
			trace.infoTraceError("getUserAttributes ");
			throw new OperationError(-5150, "getUserAttributes");
		}

		trace.infoTraceExit("getUserAttributes ");
		return info;
	} // getUserAttributes



	/**
	 * This is a private helper method
	 * Returns the matching userIds corresponding to the dns specified
	 *
	 */
	private Vector getUserIdForDN(Vector userDNs) throws Exception {

		// Results keep the input order, one uid per DN; an empty vector gives an empty result.
		trace.infoTraceEnter("getUserIdForDN ");

		Attributes matchAttrs = null;
		String dn = "";
		String userId;


		Vector userIdVect = new Vector();
		
		try {

		 	// Get attributes for user DNs
			Enumeration dnE = userDNs.elements();
			while (dnE.hasMoreElements()) {
				dn = (String)dnE.nextElement();

				matchAttrs = null;
				// The retry state is reset for each DN, so every DN gets its own four attempts.
				int count = 0;
				boolean success = false;
				while (!success && count <= MAX_TRIES) {
					try {
						matchAttrs = ctx.getAttributes(dn);
						success = true;
					} catch (CommunicationException ce) {
						if (count < MAX_TRIES) {
							if (count > 0)
								Sleep();
							makeConnection();
						}
						count++;
					}
				}
				if (count > MAX_TRIES) {
					trace.errorTrace("Could not connect to LDAP Server\n");
					OperationError myoe = new OperationError(-1101,
					"Error: Cannot Conenct to LDAP directory. Exceeded the max# of tries");
					myoe.fillInStackTrace();
					throw myoe;
				}


				// A DN whose entry lacks the uid attribute throws a NullPointerException, which is
				// traced and rethrown below, so the whole batch fails.
				userId = (String)
					matchAttrs.get(uidAttrName).get();
				userIdVect.addElement(userId);
			}
			
		} catch (Exception e) {
			trace.infoTraceError("getUserIdForDN ");
			e.printStackTrace();
			trace.exceptionTrace(e);
			// The original exception is rethrown unchanged after printing and tracing.
			throw e;
		}

		trace.infoTraceExit("getUserIdForDN ");

		return userIdVect;
	} // getUserIdForDN

	/**
	 * This private method is used internally in this interface class
	 * Returns the matching userId corresponding to the dn specified
	 *
	 */
	private String getUserIdForDN(String userDN) throws Exception {

		// Wraps the single DN in a vector to reuse the batch lookup.
		trace.infoTraceEnter("getUserIdForDN");

		Vector dnVect = new Vector();

		dnVect.addElement(userDN);
		Vector userIdVect = getUserIdForDN(dnVect);
		trace.infoTraceExit("getUserIdForDN");
		// The batch call either throws or returns one entry per DN, so index 0 always exists here.
		return (String)userIdVect.elementAt(0);
	} // getUserIdForDN




	/**
	 * This private method is used internally in this interface class
	 * Returns the matching userIds corresponding to the deviceName specified
	 *
	 */

	private Vector getUserIdsForDevice(String deviceName, int deviceOwner)
	throws OperationError {

		// deviceOwner selects which profile attribute must list the device: 0 for controlled
		// devices, 1 for owned devices.
		trace.infoTraceEnter("getUserIdsForDevice");

		// check for null or empty string
		if (null == deviceName || deviceName.equals(""))
			throw new OperationError(300, "Not supported");

		Attributes matchAttrs = null;
		SearchResult sr = null;
		NamingEnumeration ne = null;
		NamingEnumeration attrsVals = null;
		Attribute userIdAttr = null;
		String userId;
		Vector dnVect = new Vector();
		NamingEnumeration neProfiles = null;
		Attribute guidAttr = null;
		Attribute ownerAttr = null;
	

		try {

			SearchControls constraints = new SearchControls();
			String attrsToFetch[] = {"ciscoatGUID", "ciscoatProfileOwner"};
			constraints.setReturningAttributes(attrsToFetch);

			String filter = "";

			// Example: "dev1" with deviceOwner 1 builds "(&(ciscoCCNatOwnedDevices=dev1)" here,
			// and the closing clause below completes it as
			// "(&(ciscoCCNatOwnedDevices=dev1)(objectclass=ciscoCCNocAppProfile))".
			if (deviceOwner == 0) {
				filter = "(&(ciscoCCNatControlDevices=" +
							escapeFilter(deviceName) + ")";
			} else if (deviceOwner == 1) {
				filter = "(&(ciscoCCNatOwnedDevices=" +
							escapeFilter(deviceName) + ")";
			} else {
				throw new OperationError(300, "Not supported");
			}


			// This appended clause supplies the final parenthesis that closes the "(&" opened in
			// both branches above.
			filter += "(objectclass=ciscoCCNocAppProfile))";
			constraints.setSearchScope(SearchControls.SUBTREE_SCOPE);

			// First-stage search over the profile base, retried the same way as the other
			// directory calls.
			int count2 = 0;
			boolean success2 = false;
			while (!success2 && count2 <= MAX_TRIES) {
				try {
					ne = ctx.search(DirConfigInfo.profileBase,
							filter,
							constraints);
					success2 = true;
				} catch (CommunicationException ce) {
					if (count2 < MAX_TRIES) {
						if (count2 > 0)
							Sleep();
						makeConnection();
					}
					count2++;
				}
			}
			if (count2 > MAX_TRIES) {
				trace.errorTrace("Could not connect to LDAP Server\n");
				OperationError myoe = new OperationError(-1101,
				"Error: Cannot Conenct to LDAP directory. Exceeded the max# of tries");
				myoe.fillInStackTrace();
				throw myoe;
			}		

			trace.infoTrace("User-ids corresponding to deviceName " + deviceName);

			// Each object is a system profile object
			while ((null != ne) && ne.hasMore()) {

				// Each result is a profile; its GUID, or failing that its owner, names the users
				// to collect.
				sr = (SearchResult)ne.next();
				matchAttrs = sr.getAttributes();
				guidAttr = matchAttrs.get("ciscoatGUID");	
				ownerAttr = matchAttrs.get("ciscoatProfileOwner");


				// Second-stage controls are rebuilt for each profile with subtree scope.
				SearchControls constraints2 = new SearchControls();
				String attrsToFetch2[] = {uidAttrName};
				constraints2.setSearchScope(SearchControls.SUBTREE_SCOPE);

				// A GUID takes precedence: when one is present, the owner attribute is never
				// consulted.
				if (null != guidAttr) {
				// only the first value is used
				attrsVals = guidAttr.getAll();
				if (attrsVals.hasMore()) {
					String guid = (String) attrsVals.next();
					String filter2 =
						"(&(ciscoatGUID=" +
							escapeFilter(guid) + ")"+
						"(objectclass=" +	DirConfigInfo.userObjectClass + "))";

					
					int count3 = 0;
					boolean success3 = false;
					while (!success3 && count3 <= MAX_TRIES) {
						try {
							neProfiles = ctx.search(config.getUserBase(),
									filter2,
									constraints2);
							success3 = true;
						} catch (CommunicationException ce) {
							if (count3 < MAX_TRIES) {
								if (count3 > 0)
									Sleep();
								makeConnection();
							}
							count3++;
						}
					}
					if (count3 > MAX_TRIES) {
						trace.errorTrace("Could not connect to LDAP Server\n");
						OperationError myoe = new OperationError(-1101,
						"Error: Cannot Conenct to LDAP directory. Exceeded the max# of tries");
						myoe.fillInStackTrace();
						throw myoe;
					}		

					// Every user entry matching the GUID is added, so one profile can contribute
					// several ids.
					while ((null != neProfiles) && neProfiles.hasMore()) {
						sr = (SearchResult)neProfiles.next();
						matchAttrs = sr.getAttributes();
						userIdAttr = matchAttrs.get(uidAttrName);

						userId = (String) userIdAttr.get();
						dnVect.addElement(userId);
					} // while neProfiles.hasMore();
					neProfiles.close();
				}
			} else if (null != ownerAttr) {
					// only the first value is used
					attrsVals = ownerAttr.getAll();
					if (attrsVals.hasMore()) {
						String owner = (String) attrsVals.next();

						// Example: owner "jsmith" builds "(&(<uid
						// attribute>=jsmith)(objectclass=<user object class>))", which matches
						// that user's entry.
						String filter2 = "(&(" + uidAttrName + "=" +
								escapeFilter(owner) + ")(objectclass=" +
									DirConfigInfo.userObjectClass + "))";


						int count3 = 0;
						boolean success3 = false;
						while (!success3 && count3 <= MAX_TRIES) {
							try {
								neProfiles = ctx.search(config.getUserBase(),
														filter2,
														constraints2);
								success3 = true;
							} catch (CommunicationException ce) {
								if (count3 < MAX_TRIES) {
									if (count3 > 0)
										Sleep();
									makeConnection();
								}
								count3++;
							}
						}
						if (count3 > MAX_TRIES) {
							trace.errorTrace("Could not connect to LDAP Server\n");
							OperationError myoe = new OperationError(-1101,
							"Error: Cannot Conenct to LDAP directory. Exceeded the max# of tries");
							myoe.fillInStackTrace();
							throw myoe;
			}	


						while ((null != neProfiles) && neProfiles.hasMore()) {
							sr = (SearchResult)neProfiles.next();
							matchAttrs = sr.getAttributes();
							userIdAttr = matchAttrs.get(uidAttrName);

							userId = (String) userIdAttr.get();
							dnVect.addElement(userId);
						} // while neProfiles.hasMore();					
						neProfiles.close();
					}
				}				
			}
			// Closed only after all profiles are processed; any failure above skips it and reports
			// error 350.
			ne.close();
		} catch (Exception e) {
			e.printStackTrace();
			trace.exceptionTrace(e);
			trace.infoTraceError("getUserIdsForDeviceName");
			throw new OperationError(350,
			"Error getting the user-id corresponding to the deviceName\n");
		}

		// Builds a log string such as "a, b, "; ids are not de-duplicated, so a user reached
		// through two profiles appears twice.
		String ids = "";
		for (int i=0; i<dnVect.size(); i++)
			ids += dnVect.elementAt(i) + ", ";

		trace.infoTrace("getUserIdsForDeviceName. returning " +
		                dnVect.size() + " Users. " + ids);

		trace.infoTraceExit("getUserIdsForDeviceName");

		return dnVect;
	} // getUserIdsForDevice



	/**
	 * Returns the userIds of the owners of the application profiles
	 * in the given search results.
	 *
	 */
	private synchronized Vector getUserIdsFromApplicationProfiles(DirContext context,
			NamingEnumeration ne) throws OperationError {

		// Applies the same GUID-then-owner resolution as getUserIdsForDevice, but to results the
		// caller has already fetched and on the caller's context, with no retry or reconnect.
		trace.infoTraceEnter("getUserIdsFromApplicationProfiles");

		Vector dnVect = new Vector();

		try {
			// Each object is a system profile object
			while ((null != ne) && ne.hasMore()) {

				Attributes matchAttrs = ((SearchResult)ne.next()).getAttributes();
				Attribute guidAttr = matchAttrs.get("ciscoatGUID");
				Attribute ownerAttr = matchAttrs.get("ciscoatProfileOwner");

				SearchControls constraints = new SearchControls();
				String attrsToFetch[] = {uidAttrName};
				constraints.setSearchScope(SearchControls.SUBTREE_SCOPE);

				// Only the first GUID or owner value is searched, and the GUID wins when both are
				// present.
				if (null != guidAttr) {
					// only the first value is used
					NamingEnumeration attrsVals = guidAttr.getAll();
					if (attrsVals.hasMore()) {
						String guid = (String) attrsVals.next();
						String filter = "(&(ciscoatGUID=" + escapeFilter(guid) + ")" +
							"(objectclass=" + DirConfigInfo.userObjectClass + "))";
						// Any failure here, including a lost connection, goes straight to the
						// catch and becomes error 350.
						NamingEnumeration neProfiles = context.search(config.getUserBase(),
								filter, constraints);
						while ((null != neProfiles) && neProfiles.hasMore()) {
							dnVect.addElement((String)
								((SearchResult)neProfiles.next()).getAttributes().get(uidAttrName).get());
						}
						neProfiles.close();
					}
					// attrsVals comes from getAll and is closed here in both branches once its
					// first value has been used.
					if (null != attrsVals)
						attrsVals.close();
				} else if (null != ownerAttr) {
					// only the first value is used
					NamingEnumeration attrsVals = ownerAttr.getAll();
					if (attrsVals.hasMore()) {
						String owner = (String) attrsVals.next();
						String filter = "(&(" + uidAttrName + "=" + escapeFilter(owner) + ")" +
							"(objectclass=" + DirConfigInfo.userObjectClass + "))";
						NamingEnumeration neProfiles = context.search(config.getUserBase(),
								filter, constraints);
						while ((null != neProfiles) && neProfiles.hasMore()) {
							dnVect.addElement((String)
								((SearchResult)neProfiles.next()).getAttributes().get(uidAttrName).get());
						}
						neProfiles.close();
					}
					if (null != attrsVals)
						attrsVals.close();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			trace.exceptionTrace(e);
			trace.infoTraceError("getUserIdsFromApplicationProfiles");
			throw new OperationError(350,
			"Error getting the user-id corresponding to the deviceName\n");
		}

		trace.infoTraceExit("getUserIdsFromApplicationProfiles");

		return dnVect;
	} // getUserIdsFromApplicationProfiles

} // DirUser_2
