package unnamed;

import java.util.TimerTask;

/**
 * Runs on the Timer thread, not the UI thread.
 */
final class TimeoutTask extends TimerTask {
    TimeoutTask(final LockScreenCanvas antiLock) {
    }

    @Override
    public final void run() {
        AudioPlayer.setLights(0);
    }
}
