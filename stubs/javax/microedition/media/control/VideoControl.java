// Stand-in for the MMAPI (JSR-135) interface javax.microedition.media.control.VideoControl, which the host
// (MicroEmulator 2.0.4) lacks. Interface only: the host has no camera, so no player returns one.
package javax.microedition.media.control;

import javax.microedition.media.Control;
import javax.microedition.media.MediaException;

/**
 * Only part of JSR-135's VideoControl: no USE_DIRECT_VIDEO, setVisible or setDisplayLocation.
 */
public interface VideoControl extends Control {
	int USE_GUI_PRIMITIVE = 0;

	Object initDisplayMode(int mode, Object arg);

	byte[] getSnapshot(String imageType) throws MediaException;
}
