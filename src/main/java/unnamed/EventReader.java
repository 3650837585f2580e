/*
 * Declares next and peek, each returning a ParseEvent and able to throw IOException.
 */
package unnamed;

import java.io.IOException;

public abstract class EventReader {
	protected boolean started = true;

	public abstract ParseEvent next() throws IOException;

	public abstract ParseEvent peek() throws IOException;
}
