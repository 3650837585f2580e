/*
 * Clears the midlet's destroyed flag, then polls for the given registration form's verification
 * code on this thread.
 */
package unnamed;

import com.lanriza.IUUMidlet;

final class ShutdownThread extends Thread {
    private final RegistrationForm form;

    ShutdownThread(RegistrationForm form) {
        this.form = form;
    }

    public final void run() {
        IUUMidlet.isDestroyed = false;
        RegistrationForm.pollVerificationCode(this.form);
    }
}
