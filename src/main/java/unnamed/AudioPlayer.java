/*
 * Plays audio from an input stream through a media Player, and can also set device lights. The
 * constructor marks the stream and picks a MIME type from the format byte. prepare() rebuilds the
 * player from the stream's start, and tries other MIME types for the format if the first one
 * fails. play() prepares the player again when it is not prefetched. stop() rewinds it to the
 * start, and close() releases it.
 */
package unnamed;

import com.nokia.mid.ui.DeviceControl;

import java.io.InputStream;

import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;

public class AudioPlayer {
	private InputStream stream;
	private String mimeType;
	private Player player;
	/**
	 * Format code: 0 is AMR, 1 is WAV and 2 is WMA; any other value gives an empty MIME type.
	 */
	private byte type;
	/**
	 * Wall-clock time of the last play() call, used by getElapsedTime.
	 */
	private long startTime;
	
	public AudioPlayer(InputStream stream, byte type) {
		this.stream = stream;
		// The mark must cover the whole stream, because prepare() calls reset() before every
		// attempt to create a player.
		stream.mark(Integer.MAX_VALUE);
		this.type = type;
		switch (type) {
		case 0: mimeType = "audio/amr"; break;
		case 1: mimeType = "audio/wav"; break;
		case 2: mimeType = "audio/wma"; break;
		default: mimeType = "";
		}
	}
	
	/**
	 * Failures are printed, not thrown, so player may stay null or unprefetched; every attempt
	 * closes the player before it and reads the stream again from its start.
	 */
	public final void prepare() {
		try {
			close();
			this.stream.reset();
			player = Manager.createPlayer(this.stream, mimeType);
			player.realize();
			player.prefetch();
		} catch (Exception ex) {
			ex.printStackTrace();
			// Fall back to the alternative MIME types known for this format
			String[] mimeTypes;
			switch (type) {
			case 0: mimeTypes = SoundPlayer.getMimeTypes("amr"); break;
			case 1: mimeTypes = SoundPlayer.getMimeTypes("wav"); break;
			case 2: mimeTypes = SoundPlayer.getMimeTypes("wma"); break;
			// Unknown format codes fall back to the WMA list.
			default: mimeTypes = SoundPlayer.getMimeTypes("wma");
			}
			if (mimeTypes != null) {
				for (int i = 0; i < mimeTypes.length; i++) {
					try {
						close();
						this.stream.reset();
						player = Manager.createPlayer(this.stream, mimeTypes[i]);
						player.realize();
						player.prefetch();
						// The MIME type that worked is kept, so later prepare() calls try it
						// first.
						mimeType = mimeTypes[i];
						return;
					} catch (Exception ex2) {
						ex2.printStackTrace();
					}
				}
			}
			return;
		}
	}
	
	public final void play() throws MediaException {
		try {
			// If prepare() failed, the player can be left unprefetched, and start() then reports
			// the failure as a MediaException.
			if (player.getState() != Player.PREFETCHED)
				prepare();
			startTime = System.currentTimeMillis();
			player.start();
		} catch (MediaException e) {
			throw e;
		}
	}
	
	public final void stop() {
		try {
			player.stop();
			// Rewinding here makes the next start() play from the beginning.
			player.setMediaTime(0L);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}
	
	public final void close() {
		try {
			// Exceptions are ignored, so this is also called when no player exists yet.
			player.close();
		} catch (Exception ex) {
		}
	}
	
	public final int getState() {
		return player == null ? Player.CLOSED : player.getState();
	}
	
	public final int getElapsedTime() {
		long now = System.currentTimeMillis();
		// Counts from the last start and does not pause while stopped; the int cast wraps after
		// about 24 days.
		return (int) (now - startTime);
	}
	
	public final int getDurationSeconds() {
		long dur = 0L;
		if (player != null)
			dur = player.getDuration();
		// A duration of -1 (Player.TIME_UNKNOWN) is reported as 0.
		return dur != -1L ? (int) (dur / 1000L) : 0;
	}

	public AudioPlayer() {
	}

	private static boolean hasDeviceControl() {
		try {
			// Checks for the class at run time, so setLights does nothing on devices without this
			// API.
			Class.forName("com.nokia.mid.ui.DeviceControl");
			return true;
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return false;
	}
	
	public static void setLights(int value) {
		if (hasDeviceControl())
			DeviceControl.setLights(0, value);
	}
}
