package unnamed;

import java.util.TimerTask;

/**
 * Runs on the Timer thread. repaint() only queues a paint for the canvas.
 */
final class RepaintTask extends TimerTask {
    private final LockScreenCanvas canvas;

    RepaintTask(final LockScreenCanvas antiLock) {
        canvas = antiLock;
    }

    @Override
    public final void run() {
        LockScreenCanvas.releaseBacklight(canvas);
        canvas.repaint();
    }
}
