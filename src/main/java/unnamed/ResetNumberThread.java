/*
 * Background task that resets the registered phone number once the user confirms. If the socket is
 * not connected, it only shows an alert. On confirmation it sets the start stage to 3, clears the
 * password and contact id, and deletes the "mycard" record store. It then sets registration status
 * "8", disconnects, cancels any pending reconnect and logs in again.
 */
package unnamed;

import com.lanriza.IUUMidlet;

import javax.microedition.lcdui.AlertType;
import javax.microedition.rms.RecordStore;

final class ResetNumberThread extends Thread {
   /**
    * The settings form passed in is not kept.
    */
   ResetNumberThread(SettingsForm settingsForm) {
   }

   public final void run() {
      if(!SocketManager.getInstance().isConnected()) {
         ScreenNavigator.showAlert("提示", "网络暂时不通,请稍后再试.", AlertType.INFO, 3000);
      } else {
         // %1 in the prompt is replaced with the stored phone number; the result is whether the
         // user accepted.
         boolean confirmed = ScreenNavigator.showConfirm("提示", StringUtil.replaceAll("您是否确认%1不是您当前号码?", "%1", Settings.getPhoneNumber().toString()), AlertType.CONFIRMATION, (byte)1);
         if(confirmed) {
            Settings.setStartStage(3);
            IUUMidlet.stage = 3;
            // The login must fail and the contact id be new, so that registration starts again.
            Settings.setPassword(null);
            Settings.setContactId(0);
            System.out.println("reset phonenumber");

            try {
               // A failed delete, e.g. when the store does not exist, is printed and the reset
               // goes on.
               RecordStore.deleteRecordStore("mycard");
            } catch (Exception e) {
               e.printStackTrace();
            }

            ConnectionManager connectionManager = ConnectionManager.getInstance();
            Settings.setRegistrationStatus("8");

            // disconnect runs between two one-second pauses; an interruption skips the rest of
            // this block but still goes on to cancelReconnect and doLogin.
            try {
               Thread.sleep(1000L);
               connectionManager.disconnect(false);
               Thread.sleep(1000L);
            } catch (InterruptedException e) {
               e.printStackTrace();
            }

            connectionManager.cancelReconnect();
            connectionManager.doLogin();
         }

      }
   }
}
