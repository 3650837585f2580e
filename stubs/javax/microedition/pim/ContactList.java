// Stand-in for JSR-75 javax.microedition.pim.ContactList (the host, MicroEmulator 2.0.4, has no PIM API).
package javax.microedition.pim;

/**
 * Only createContact; JSR-75's ContactList also has importContact and removeContact.
 */
public interface ContactList extends PIMList {
	PIMItem createContact();
}
