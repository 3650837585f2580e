package unnamed;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.ImageItem;
import javax.microedition.lcdui.Item;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.control.VideoControl;

/**
 * Viewfinder form. The caller blocks in waitForCapture() and then reads getSnapshot(); null means
 * the user cancelled or went back.
 */
public final class CameraForm extends Form implements CommandListener {
    private Command captureCommand = new Command("拍照", Command.OK, 1);
    private Command cancelCommand = new Command("取消", Command.BACK, 1);
    private Command confirmCommand = new Command("确认", Command.OK, 2);
    private Command resetCommand = new Command("重置", Command.SCREEN, 2);
    private Command backCommand = new Command("返回", Command.BACK, 1);
    private Player player;
    private byte[] snapshot;
    private VideoControl videoControl;
    private Item videoItem;
    private Object lock = new Object();

    public CameraForm() {
        super("拍照");

        try {
            // Handsets differ in which capture locator they accept.
            try {
                player = Manager.createPlayer("capture://image");
            } catch (final Exception e) {
                try {
                    player = Manager.createPlayer("capture://video");
                } catch (final Exception e2) {
                    try {
                        player = Manager.createPlayer("capture://camera");
                    } catch (final Exception e3) {
                        // All three locators failed, so player stays null and there will be no
                        // viewfinder.
                        removeCommand(cancelCommand);
                        addCommand(backCommand);
                        append("您的手机不允许JAVA程序使用照相机,您可以使用插入图片功能.");
                    }
                }
            }

            if (player != null) {
                player.realize();

                videoControl = (VideoControl) player
                        .getControl("VideoControl");
                // Without a VideoControl no viewfinder is added, and a later capture fails into
                // the catch branch.
                if (videoControl != null) {
                    videoItem = (Item) videoControl.initDisplayMode(
                            VideoControl.USE_GUI_PRIMITIVE, null);
                    videoItem.setLayout(Item.LAYOUT_CENTER);
                    append(videoItem);
                }
                player.start();
            }
        } catch (final Exception e1) {
            removeCommand(cancelCommand);
            addCommand(backCommand);
            append("您的手机不允许JAVA程序使用照相机,您可以使用插入图片功能.");
        }

        addCommand(cancelCommand);
        addCommand(captureCommand);
        addCommand(resetCommand);
        setCommandListener(this);
    }

    /**
     * Blocks until cancel, back or confirm notifies the lock. commandAction does the notifying, so
     * calling this on the thread that delivers commands would block forever.
     */
    public final void waitForCapture() {
        synchronized (lock) {
            try {
                lock.wait();
            } catch (final InterruptedException e) {
                e.printStackTrace();
            }
        }
    }

    public final void commandAction(final Command c, final Displayable d) {
        if (c == cancelCommand || c == backCommand) {
            synchronized (lock) {
                // Cleared so the waiting caller sees null and treats it as cancelled.
                snapshot = null;
                try {
                    // If no player was created, the exception is caught here and notify has still
                    // run only afterwards, since it sits outside the try.
                    player.stop();
                    player.close();
                } catch (final Exception e1) {
                    e1.printStackTrace();
                }
                lock.notify();
                ScreenNavigator.goBack();
            }
            return;
        } else if (c == confirmCommand) {
            synchronized (lock) {
                // Confirm leaves snapshot set so the waiter can read it.
                lock.notify();
                try {
                    player.stop();
                    player.close();
                } catch (final Exception e1) {
                    e1.printStackTrace();
                }
                ScreenNavigator.goBack();
            }
            return;
        } else if (c == captureCommand) {
            try {
                // A null encoding asks for the device's default snapshot format.
                snapshot = videoControl.getSnapshot(null);
                final Image tempImage = Image.createImage(snapshot, 0,
                        snapshot.length);
                final ImageItem item = new ImageItem(null, tempImage,
                        Item.LAYOUT_CENTER, null);
                removeCommand(captureCommand);
                addCommand(confirmCommand);

                // Item 0 is the viewfinder when one was appended. The still image takes its place
                // so only one is shown.
                if (size() > 0)
                    set(0, item);
                else
                    append(item);
            } catch (final Exception e) {
                // Back replaces cancel, since capturing is not possible on this device.
                removeCommand(cancelCommand);
                addCommand(backCommand);
                append("您的手机不允许JAVA程序使用照相机,您可以使用插入图片功能.");
            }
        } else if (c == resetCommand && videoControl != null) {
            // Restores the live view at item 0 and re-enables capture. The previous snapshot stays
            // set until the next capture.
            removeCommand(confirmCommand);
            addCommand(captureCommand);
            try {
                if (size() > 0)
                    set(0, videoItem);
                else
                    append(videoItem);
            } catch (final Exception e) {
            }
        }
    }

    public final byte[] getSnapshot() {
        return snapshot;
    }
}
