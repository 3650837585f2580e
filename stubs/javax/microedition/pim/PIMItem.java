// Stand-in for JSR-75 javax.microedition.pim.PIMItem (the host, MicroEmulator 2.0.4, has no PIM API).
package javax.microedition.pim;

/**
 * Declares only part of JSR-75 PIMItem's methods.
 */
public interface PIMItem {
	PIMList getPIMList();

	int countValues(int field);

	String getString(int field, int index);

	String[] getStringArray(int field, int index);

	int getAttributes(int field, int index);

	void setString(int field, int index, int attributes, String value);

	void setStringArray(int field, int index, int attributes, String[] value);

	void addString(int field, int attributes, String value);

	void addStringArray(int field, int attributes, String[] value);

	void commit() throws PIMException;
}
