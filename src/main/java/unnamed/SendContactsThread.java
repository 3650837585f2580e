/*
 * Sends the selected contact's name and number as a text message to contacts the user picks, then
 * reports the outcome in an alert. It needs a live connection and shows an alert when there is
 * none. Otherwise it waits on the request before deciding which alert to show.
 */
package unnamed;

import javax.microedition.lcdui.AlertType;

final class SendContactsThread
  extends Thread
{
  private final ContactListScreen2 list;
  
  SendContactsThread(ContactListScreen2 screen)
  {
    list = screen;
  }
  
  public final void run()
  {
    if (!SocketManager.getInstance().isConnected()) {
      ScreenNavigator.showAlert("提示", "网络暂时不通,请稍后再试.", AlertType.INFO, 3000);
    } else {
      int i = list.getSelectedIndex();
      ContactEntry contact = (ContactEntry)ContactListScreen2.getContacts(list).elementAt(i);
      String name = contact.getSortKey();
      PhoneNumber account;
      if ((account = contact.getAccount()) != null)
      {
        // A contact with no account, or with a zero number value, ends the thread without any
        // alert.
        if (account.getValue() == 0L) {
          return;
        }
        ConnectionManager manager = ConnectionManager.getInstance();
        ContactEntry[] receivers = ScreenNavigator.selectContacts();
        try
        {
          Thread.sleep(500L);
        }
        catch (InterruptedException interrupted)
        {
          interrupted.printStackTrace();
        }
        // Picking no recipients also ends the thread silently.
        if (receivers.length == 0) {
          return;
        }
        // the selected contact's name and number are sent as message text
        MessageData message = MessageData.newOutbox();
        // Line breaks in the name become spaces, because the text separates its fields with line
        // breaks.
        String singleLineName = name.replace('\n', ' ');
        message.setText("" + "\n" + singleLineName + "\n" + account.toString());
        PhoneNumber[] addresses = new PhoneNumber[receivers.length];
        for (int j = 0; j < receivers.length; j++) {
          // Each recipient's account becomes one address, in the order picked.
          addresses[j] = receivers[j].getAccount();
        }
        message.setAddresses(addresses);
        GroupRecord request = new GroupRecord(message);
        manager.send(request);
        // After waiting, a request with no response shows the failure alert below.
        request.awaitResponse();
        if (request.isResponded())
        {
          if (request.isResponded()) {
            // Counts as success only when no SMS to a non-user failed (those are left pending).
            if (request.getSmsFailedItems().length == 0)
            {
              ScreenNavigator.showAlert("提示", "发送联系人已经成功.", AlertType.CONFIRMATION, 3000);
            }
            else
            {
              ScreenNavigator.showAlert("提示", "发送联系人失败.", AlertType.CONFIRMATION, 3000);
              return;
            }
          }
        }
        else {
          ScreenNavigator.showAlert("提示", "发送联系人失败.", AlertType.CONFIRMATION, 3000);
        }
      }
    }
  }
}
