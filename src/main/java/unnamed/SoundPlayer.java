/*
 * Plays an in-memory audio clip through the media API. A caller may start the clip on a background
 * thread with playInBackground. playSound tries a cached MIME type, then each candidate type, and
 * finally a fallback sound from Settings, and it remembers in currentMimeType whichever type could
 * be prefetched so the next clip tries that first. acquire and release manage a busy flag under
 * lock, so only one caller holds it between the two calls. requestStop sets a flag that the
 * playback loop polls. getSupportedFormats and getMimeTypes map file extensions to lists of
 * candidate MIME types.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.InputStream;

import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;

public final class SoundPlayer {
	/**
	 * Shared across calls and cleared by resetContentType. When the candidate types fail, it
	 * instead takes the fallback player's content type.
	 */
	private static String currentMimeType = null;
	private static Object lock = new Object();
	private static boolean busy = false;
	/**
	 * Volatile, so a stop request made on another thread is seen by the polling loop.
	 */
	private static volatile boolean stopRequested = false;

	public static String[] getSupportedFormats() {
		return new String[] { "amr", "awb", "mid", "midi", "mp3", "mp4", "aac", "3gp", "3g2", "3gpp", "3gs", "dcf",
				"df", "m4a", "m4b", "m4p", "mpeg", "mpg", "wav", "nrt", "ott", "spmidi", "xmf", "smf", "mxmf", "imy",
				"jts", "aif", "aiff", "aifc", "au", "snd", "acp", "rhz", "wma", "ra", "ram" };
	}

	/**
	 * Matching ignores case, and an unknown extension gives an empty array. The "dcf" test uses
	 * endsWith, so any extension ending in "dcf" also matches.
	 */
	public static String[] getMimeTypes(String ext) {
		final String lowerCaseExtension = ext.toLowerCase();
		if (lowerCaseExtension.equals("amr"))
			return new String[] { "audio/amr", "audio/x-amr" };
		if (lowerCaseExtension.equals("awb"))
			return new String[] { "audio/amr-wb" };
		else if (lowerCaseExtension.equals("mid") || lowerCaseExtension.equals("midi"))
			return new String[] { "audio/x-midi", "audio/midi", "audio/mid", "audio/x-mid", "application/x-midi" };
		else if (lowerCaseExtension.equals("mp3"))
			return new String[] { "audio/mepg3", "audio/x-mpeg3", "audio/mp3", "audio/x-mp3", "audio/mpeg",
					"audio/x-mpeg" };
		else if (lowerCaseExtension.equals("mp4"))
			return new String[] { "audio/mp4", "audio/x-mp4" };
		else if (lowerCaseExtension.equals("aac") || lowerCaseExtension.equals("m4a")
				|| lowerCaseExtension.equals("m4b") || lowerCaseExtension.equals("m4p"))
			return new String[] { "audio/aac", "audio/mp4", "audio/x-mp4", "audio/mp4a-latm", "audio/m4a",
					"audio/x-m4a" };
		else if (lowerCaseExtension.equals("mpeg") || lowerCaseExtension.equals("mpg"))
			return new String[] { "audio/mpeg", "audio/x-mpeg", "audio/mpg", "audio/x-mpg" };
		else if (lowerCaseExtension.equals("wav"))
			return new String[] { "audio/x-wav", "audio/wav" };
		else if (lowerCaseExtension.equals("nrt"))
			return new String[] { "application/vnd.nokia.ringing-tone", "audio/x-tone-seq" };
		else if (lowerCaseExtension.equals("ott"))
			return new String[] { "audio/vnd.nok-ringingtone" };
		else if (lowerCaseExtension.equals("spmidi") || lowerCaseExtension.equals("xmf")
				|| lowerCaseExtension.equals("smf") || lowerCaseExtension.equals("mxmf"))
			return new String[] { "audio/vnd.nokia.mobile-xmf", "audio/mobile-xmf", "audio/sp-mid", "audio/xmf",
					"audio/x-mid" };
		else if (lowerCaseExtension.equals("3gp") || lowerCaseExtension.equals("3g2")
				|| lowerCaseExtension.equals("3gpp") || lowerCaseExtension.equals("3gs"))
			return new String[] { "audio/3gpp2", "audio/3gpp" };
		else if (lowerCaseExtension.endsWith("dcf") || lowerCaseExtension.equals("df"))
			return new String[] { "application/vnd.oma.drm.dcf", "application/vnd.oma.drm.content" };
		else if (lowerCaseExtension.equals("imy"))
			return new String[] { "audio/imelody", "audio/x-imelody", "audio/imy", "audio/x-imy", "text/x-imelody",
					"text/x-emelody" };
		else if (lowerCaseExtension.equals("jts"))
			return new String[] { "audio/x-tone-seq" };
		else if (lowerCaseExtension.equals("aif") || lowerCaseExtension.equals("aiff")
				|| lowerCaseExtension.equals("aifc"))
			return new String[] { "audio/aiff" };
		else if (lowerCaseExtension.equals("au") || lowerCaseExtension.equals("snd"))
			return new String[] { "audio/basic" };
		else if (lowerCaseExtension.equals("acp"))
			return new String[] { "audio/x-mei-aac" };
		else if (lowerCaseExtension.equals("rhz"))
			return new String[] { "audio/rhz", "audio/rawhz" };
		else if (lowerCaseExtension.equals("wma"))
			return new String[] { "audio/wma", "audio/x-ms-wma" };
		else if (lowerCaseExtension.equals("ra") || lowerCaseExtension.equals("ram"))
			return new String[] { "audio/x-pn-realaudio" };
		else
			return new String[] {};
	}

	public static void requestStop() {
		stopRequested = true;
	}

	/**
	 * The property is only set when the media API is present, so a null value means no audio
	 * support.
	 */
	public static boolean isMediaSupported() {
		String version = System.getProperty("microedition.media.version");
		return null != version;
	}

	/**
	 * Silently does nothing when the data or type list is null or media is unsupported.
	 */
	public static void playInBackground(byte[] data, String[] mimeTypes) {
		if ((null != data) && (null != mimeTypes) && (isMediaSupported())) {
			new DataLoadThread(data, mimeTypes).start();
		}
	}

	public static void resetContentType() {
		currentMimeType = null;
	}

	/**
	 * Test-and-set under lock. It returns false while another holder has not yet called release.
	 */
	static boolean acquire() {
		synchronized (lock) {
			if (busy)
				return false;
			else {
				busy = true;
				return true;
			}
		}
	}

	static void playSound(byte[] data, String[] mimeTypes) {
		InputStream inputStream = new ByteArrayInputStream(data);
		Player player = null;
		boolean ok = false;
		// The cached type is tried first so a repeat clip skips the candidate search.
		if (null != currentMimeType) {
			try {
				player = Manager.createPlayer(inputStream, currentMimeType);
				player.realize();
				player.prefetch();
				ok = true;
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		if (!ok) {
			currentMimeType = null;
			for (int i = 0; i < mimeTypes.length; i++) {
				try {
					if (null != player) {
						player.close();
						player = null;
					}
					// Rewinds the byte stream to its start, because a failed createPlayer may
					// already have consumed bytes.
					inputStream.reset();
					player = Manager.createPlayer(inputStream, mimeTypes[i]);
					player.realize();
					player.prefetch();
					ok = true;
					currentMimeType = mimeTypes[i];
					break;
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		if (!ok) {
			// soundtype error
			try {
				if (null != player) {
					player.close();
					player = null;
				}

				// Used only after every candidate type fails. Its content type becomes the cached
				// type for the next clip.
				player = Manager.createPlayer(Settings.getFallbackSound());
				player.realize();
				player.prefetch();
				ok = true;
				currentMimeType = player.getContentType();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		if (ok) {
			try {
				player.setLoopCount(1);
				player.start();
				// Waits one second, then checks every 200 ms until the player leaves STARTED or a
				// stop is requested. A 3-second clip is checked at about 1.0, 1.2 and so on, up to
				// 3.0 seconds.
				Thread.sleep(1000);
				while (Player.STARTED == player.getState()) {
					if (stopRequested) {
						break;
					}
					Thread.sleep(200);
				}
				// Cleared after each playback. A request made while nothing plays stays set and
				// ends the next clip after its first second.
				stopRequested = false;
				player.stop();
				player.close();
			} catch (MediaException me) {
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		// Also releases a player left open when start or the polling loop threw an exception.
		if (null != player) {
			player.close();
		}
	}

	/**
	 * Must follow a successful acquire, or the busy flag stays set and later calls to acquire
	 * return false.
	 */
	static void release() {
		synchronized (lock) {
			busy = false;
		}
	}

}
