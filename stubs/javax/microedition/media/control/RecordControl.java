// Stand-in for the MMAPI (JSR-135) interface javax.microedition.media.control.RecordControl, which the host
// (MicroEmulator 2.0.4) lacks. Interface only: the host has no microphone, so no player returns one.
package javax.microedition.media.control;

import java.io.IOException;
import java.io.OutputStream;

/**
 * Fewer methods than JSR-135's RecordControl: no reset, setRecordLocation or getContentType.
 */
public interface RecordControl extends javax.microedition.media.Control {
	void setRecordStream(OutputStream stream);

	void startRecord();

	void stopRecord();

	void commit() throws IOException;
}
