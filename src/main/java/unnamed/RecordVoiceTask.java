/*
 * Records a voice clip for the message edited in a MessageForm. It pushes a VoiceRecorderCanvas
 * and blocks until the recorder is finished. It then builds a button item with open, save and
 * delete commands handled by the form. The recorded bytes are added as a part of kind 16, and the
 * button replaces the voice placeholder. Finally add-voice is swapped for save-draft and the form
 * is marked modified.
 */
package unnamed;

import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Item;
import javax.microedition.lcdui.StringItem;

final class RecordVoiceTask extends Thread {

    private final MessageForm owner;

    RecordVoiceTask(MessageForm owner) {
        this.owner = owner;
    }

    public final void run() {
        try {
            VoiceRecorderCanvas recorder = new VoiceRecorderCanvas();
            ScreenNavigator.pushScreen(recorder);

            recorder.awaitFinished();

            MessageForm.setVoiceItem(owner, new StringItem(null, "打开语音", Item.BUTTON));
            MessageForm.getVoiceItem(owner).setDefaultCommand(MessageForm.getOpenVoiceCommand());
            MessageForm.getVoiceItem(owner).addCommand(MessageForm.getSaveVoiceCommand());
            MessageForm.getVoiceItem(owner).addCommand(MessageForm.getDeleteVoiceCommand());
            MessageForm.getVoiceItem(owner).setItemCommandListener(owner);

            // 将录音加入消息
            byte[] audioData = recorder.getRecordedData();
            MessageForm.getMessage(owner).addPart((byte) 16, audioData);
            owner.replaceVoicePlaceholder(MessageForm.getVoiceItem(owner));

            owner.removeCommand(MessageForm.getAddVoiceCommand());
            owner.addCommand(MessageForm.getSaveDraftCommand());
            // 标记消息已经修改
            MessageForm.setModified(owner, true);
        } catch (OutOfMemoryError err) {
            System.gc();
            ScreenNavigator.showAlert("", "您的录音文件太大,内存不足", AlertType.INFO, 2000);
        } catch (Throwable err2) {
        }
    }

}
