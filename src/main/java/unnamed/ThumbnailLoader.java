/*
 * Scales the given image to Settings.maxImageWidth on its own thread and, when the result is not
 * null, sets it on the form's image item.
 */
package unnamed;

import javax.microedition.lcdui.Image;

final class ThumbnailLoader extends Thread {

    private final MessageForm owner;

    private final Image image;

    ThumbnailLoader(MessageForm owner, Image image) {
        this.owner = owner;
        this.image = image;
    }

    public final void run() {
        Image image;
        if ((image = MessageData.scaleToWidth(this.image, Settings.maxImageWidth)) != null)
            MessageForm.getImageItem(owner).setImage(image);
    }

}
