/*
 * Takes a photo for the message edited in a MessageForm and attaches it. It pushes a CameraForm
 * and blocks this thread in waitForCapture until the camera screen is done. It then decodes the
 * snapshot and shrinks it to Settings.maxImageWidth for the preview only, while the full snapshot
 * bytes become a message part of kind 0. Afterwards the photo-adding commands are removed,
 * save-draft is offered and the form is marked modified.
 */
package unnamed;

import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.ImageItem;
import javax.microedition.lcdui.Item;

final class CaptureImageTask extends Thread {

    private final MessageForm owner;

    CaptureImageTask(MessageForm owner) {
        this.owner = owner;
    }

    public final void run() {
        try {
            byte[] snapshot;
            CameraForm cameraForm = new CameraForm();
            // 显示拍照界面
            ScreenNavigator.pushScreen(cameraForm);
            // 等待拍照完成
            cameraForm.waitForCapture();
            // A null snapshot leaves the message and the form unchanged.
            if ((snapshot = cameraForm.getSnapshot()) != null) {
                Image image = Image.createImage(snapshot, 0, snapshot.length);
                // 尺寸过大的图片创建缩略图
                if (image.getWidth() > Settings.maxImageWidth)
                    image = MessageData.scaleToWidth(image, Settings.maxImageWidth);

                Item imgItem = new ImageItem("", image, Item.LAYOUT_NEWLINE_BEFORE, null);

                // 添加拍摄照片到消息中
                MessageForm.getMessage(owner).addPart((byte) 0, snapshot);
                owner.removeCommand(MessageForm.getAddPhotoCommand());
                owner.removeCommand(MessageForm.getInsertPhotoCommand());
                owner.addCommand(MessageForm.getSaveDraftCommand());
                MessageForm.setModified(owner, true);

                imgItem.addCommand(MessageForm.getSaveImageCommand());
                imgItem.addCommand(MessageForm.getDeleteImageCommand());
                imgItem.setItemCommandListener(owner);
                // 显示刚拍摄的照片
                owner.replacePhotoPlaceholder(imgItem);
            }

        } catch (OutOfMemoryError err) {
            // Decoding a large capture can exhaust the heap, so a collection is requested before
            // telling the user the image is too big.
            System.gc();
            ScreenNavigator.showAlert("", "您选择的图片尺寸太大", AlertType.INFO, 2000);
        } catch (Throwable err2) {
            err2.printStackTrace();
        }
    }

}
