// Stand-in for JSR-75 javax.microedition.pim.PIMException (the host, MicroEmulator 2.0.4, has no PIM API).
package javax.microedition.pim;

/**
 * Has no reason code or getReason(), unlike JSR-75's PIMException.
 */
public class PIMException extends Exception {
	public PIMException(String message) {
		super(message);
	}
}
