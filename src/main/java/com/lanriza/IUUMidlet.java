package com.lanriza;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;
import javax.microedition.midlet.MIDletStateChangeException;

import unnamed.ApiResponse;
import unnamed.AppLauncher;
import unnamed.ConnectionManager;
import unnamed.ContactStore;
import unnamed.JsonArray;
import unnamed.MainMenuScreen;
import unnamed.NetworkHintCanvas;
import unnamed.RegisterFailForm;
import unnamed.RegisterForm;
import unnamed.RegisterSuccessForm;
import unnamed.RegistrationForm;
import unnamed.RegisterForm2;
import unnamed.ScreenNavigator;
import unnamed.ServerClient;
import unnamed.Settings;

/**
 * Application entry point. The instance, display and main menu are static so other screens can
 * reach them without holding a reference.
 */
public class IUUMidlet extends MIDlet {
    private static IUUMidlet instance;
    private static MainMenuScreen mainMenu;
    public static String registrationNumber = "";
    public static volatile boolean isDestroyed = false;
    public static Display display = null;
    /**
     * Current registration stage. navigate() overwrites it, and destroyApp() persists it as the
     * start stage.
     */
    public static int stage = 2;

    public IUUMidlet() {
        instance = this;
        display = Display.getDisplay(this);
        mainMenu = new MainMenuScreen();
    }

    public static MainMenuScreen getMainMenu() {
        return mainMenu;
    }

    public static IUUMidlet getInstance() {
        return instance;
    }

    @Override
    protected void destroyApp(final boolean isConditional)
            throws MIDletStateChangeException {
        // The stage is saved whenever the app is destroyed. The registration number is saved only
        // when it is non-empty.
        Settings.setStartStage(stage);
        isDestroyed = true;
        if (!"".equals(registrationNumber))
            Settings.saveMessage(registrationNumber);
        notifyDestroyed();
    }

    @Override
    protected void pauseApp() {
        ScreenNavigator.currentScreen();
    }

    @Override
    protected void startApp() {
        // The splash goes up first so something is on screen while launch, login and contact sync
        // run.
        final NetworkHintCanvas splash = new NetworkHintCanvas();
        display.setCurrent(splash);
        AppLauncher.launch(instance);
        ConnectionManager.getInstance().login();
        ContactStore.startSync();
        ScreenNavigator.pushScreen(mainMenu);
    }

    /**
     * Records newStage, then shows the screen for it. Stages outside 3, 4, 5, 6, 8 and 9 only
     * update the stage.
     */
    public final void navigate(final int newStage) {
        stage = newStage;
        // Stage 3 asks the server which SMS approaches are available. With both, the choice form
        // is shown. Without SpToClientSms it goes to stage 4; with only SpToClientSms it goes to
        // stage 5.
        if (newStage == 3) {
            try {
                final String response = ServerClient
                        .httpGet("http://signup.example/phoneusers/SignUp/AvailableApproaches?ct="
                                + 5);
                final ApiResponse jsonResponse = new ApiResponse(response);
                final JsonArray comms = jsonResponse
                        .getArray("AvailableApproaches");

                boolean canSendSmsToService = false;
                boolean canSendSmsToOthers = false;

                for (int i = 0; i < comms.size(); i++) {
                    final String way = comms.get(i).toString();
                    if ("SpToClientSms".equals(way)) {
                        canSendSmsToService = true;
                    } else if ("ClientToModemSms".equals(way)) {
                        canSendSmsToOthers = true;
                    }
                }

                if (canSendSmsToService && canSendSmsToOthers) {
                    ScreenNavigator.pushScreen(new RegisterForm());
                } else if (!canSendSmsToService) {
                    instance.navigate(4);
                } else {
                    instance.navigate(5);
                }
            } catch (final Exception e) {
                // A network or parse failure falls back to stage 4, the same as when SpToClientSms
                // is missing.
                instance.navigate(4);
            }
        } else if (stage == 5 || newStage == 6) {
            // stage already equals newStage here, so this distinguishes stage 5 (RegisterForm2)
            // from stage 6 (RegistrationForm).
            if (newStage != 5) {
                ScreenNavigator.pushScreen(new RegistrationForm());
            } else {
                ScreenNavigator.pushScreen(new RegisterForm2());
            }
        } else if (stage == 4) {
            // Stage 4 returns to the main menu and runs registration on its own thread, because
            // RegisterTask blocks on a dialog and sleeps.
            ScreenNavigator.pushScreen(mainMenu);
            new RegisterTask(this).start();
        } else if (stage == 9) {
            ScreenNavigator.pushScreen(new RegisterSuccessForm());
        } else if (stage == 8) {
            ScreenNavigator.pushScreen(new RegisterFailForm());
        }
    }

    /**
     * Quitting goes through destroyApp so the stage and registration number get persisted.
     */
    public final void quit() {
        try {
            destroyApp(false);
        } catch (final MIDletStateChangeException e) {
            e.printStackTrace();
        }
    }
}
