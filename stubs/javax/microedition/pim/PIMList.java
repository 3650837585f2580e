// Stand-in for JSR-75 javax.microedition.pim.PIMList (the host, MicroEmulator 2.0.4, has no PIM API).
package javax.microedition.pim;

import java.util.Enumeration;

/**
 * Declares only part of JSR-75 PIMList's methods.
 */
public interface PIMList {
	Enumeration items() throws PIMException;

	boolean isSupportedField(int field);

	int stringArraySize(int stringArrayField);

	int getFieldDataType(int field);

	void close() throws PIMException;
}
