package unnamed;

import com.lanriza.IUUMidlet;

/**
 * Restores at start what destroyApp saved: the registration message (the number submitted at
 * stage 5). The saved stage is read back by StartupLoader through Settings.getStartStage.
 */
public final class AppLauncher {
	public static void launch(IUUMidlet midlet) {
		IUUMidlet.registrationNumber = Settings.loadMessage();
	}
}
