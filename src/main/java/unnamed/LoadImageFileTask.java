/*
 * Lets the user pick an image file and attaches it to the message edited in a MessageForm. The
 * chooser starts in the device photo directory when the platform reports one. The whole file is
 * read through the FileConnection API and then decoded, both to prove it is an image and to build
 * a preview scaled to Settings.maxImageWidth. The raw bytes are stored as a part whose type comes
 * from the file extension. The form then gains save-draft, loses the photo-adding commands and
 * shows the preview in place of the photo placeholder.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.InputStream;

import javax.microedition.io.Connector;
import javax.microedition.io.file.FileConnection;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.ImageItem;
import javax.microedition.lcdui.Item;

final class LoadImageFileTask extends Thread {

    private final MessageForm owner;

    LoadImageFileTask(MessageForm owner) {
        this.owner = owner;
    }

    public final void run() {
        try {
            String path = System.getProperty("fileconn.dir.photos");
            // Without the fileconn.dir.photos property the chooser starts from an empty path.
            if (path == null)
                path = "";
            String fileName;
            if ((fileName = ScreenNavigator.chooseFile(path, Settings.getImageFileFilter())) != null) {
                byte[] data;
                InputStream inStream;
                FileConnection fileConn;
                // A name without a dot keeps part type 0; for photo.png the text after the last
                // dot, png, is passed to imageTypeOf.
                int dotIndex = fileName.lastIndexOf('.', fileName.length() - 1);
                byte type = 0;
                if (dotIndex != -1) {
                    type = MessageStore.imageTypeOf(fileName.substring(dotIndex + 1));
                }

                // 打开选择的文件
                fileConn = (FileConnection) Connector.open(fileName, Connector.READ);
                // 获得文件输入流
                inStream = fileConn.openInputStream();
                // The finally block closes both the stream and the connection even when the
                // allocation or the read throws.
                try {
                    // 分配内存
                    data = new byte[(int) fileConn.fileSize()];
                    // 读取该文件并且存储
                    new DataInputStream(inStream).readFully(data);
                } finally {
                    // 关闭文件流
                    inStream.close();
                    // 关闭文件连接
                    fileConn.close();
                }

                // A file that is not a decodable image throws here; the catch below tells the user.
                Image image = Image.createImage(data, 0, data.length);
                // 尺寸过大的图片创建缩略图
                if (image.getWidth() > Settings.maxImageWidth)
                    image = MessageData.scaleToWidth(image, Settings.maxImageWidth);
                Item imgItem = new ImageItem("", image, Item.LAYOUT_NEWLINE_BEFORE, null);

                // The part holds the file bytes exactly as read, not the scaled preview.
                MessageForm.getMessage(owner).addPart(type, data);
                MessageForm.setModified(owner, true);
                owner.removeCommand(MessageForm.getAddPhotoCommand());
                owner.removeCommand(MessageForm.getInsertPhotoCommand());
                owner.addCommand(MessageForm.getSaveDraftCommand());

                imgItem.addCommand(MessageForm.getDeleteImageCommand());
                imgItem.addCommand(MessageForm.getSaveImageCommand());
                imgItem.setItemCommandListener(owner);
                owner.replacePhotoPlaceholder(imgItem);
            }
        } catch (OutOfMemoryError err) {
            System.gc();
            ScreenNavigator.showAlert("", "您选择的图片尺寸太大", AlertType.INFO, 2000);
        } catch (Throwable err2) {
            err2.printStackTrace();
            ScreenNavigator.showAlert("", "不支持该文件格式,或文件已损坏", AlertType.INFO, 2000);
        }
    }

}
