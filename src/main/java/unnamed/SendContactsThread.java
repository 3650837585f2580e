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
  
  /**
   * Runs on its own thread because it waits for the contact picker and then blocks for the server
   * response.
   */
  public final void run()
  {
    if (!SocketManager.getInstance().isConnected()) {
      ScreenNavigator.showAlert("提示", "网络暂时不通,请稍后再试.", AlertType.INFO, 3000);
    } else {
      int i = list.getSelectedIndex();
      ContactEntry localContactEntry = (ContactEntry)ContactListScreen2.getContacts(list).elementAt(i);
      String str = localContactEntry.getSortKey();
      PhoneNumber localPhoneNumber;
      if ((localPhoneNumber = localContactEntry.getAccount()) != null)
      {
        // An account value of 0 is treated as no account, and the thread returns silently.
        if (localPhoneNumber.getValue() == 0L) {
          return;
        }
        ConnectionManager localConnectionManager = ConnectionManager.getInstance();
        ContactEntry[] arrayOfContactEntry1 = ScreenNavigator.selectContacts();
        try
        {
          // Half-second pause after the picker returns. An interrupt only prints the trace, and
          // sending goes on.
          Thread.sleep(500L);
        }
        catch (InterruptedException localInterruptedException1)
        {
          localInterruptedException1.printStackTrace();
        }
        // An empty selection sends nothing and shows no alert.
        if (arrayOfContactEntry1.length == 0) {
          return;
        }
        // the selected contact's name and number are sent as message text
        MessageData localMessageData = MessageData.newOutbox();
        String str2 = str.replace('\n', ' ');
        localMessageData.setText("" + "\n" + str2 + "\n" + localPhoneNumber.toString());
        PhoneNumber[] arrayOfPhoneNumber = new PhoneNumber[arrayOfContactEntry1.length];
        for (int j = 0; j < arrayOfContactEntry1.length; j++) {
          arrayOfPhoneNumber[j] = arrayOfContactEntry1[j].getAccount();
        }
        localMessageData.setAddresses(arrayOfPhoneNumber);
        GroupRecord localGroupRecord = new GroupRecord(localMessageData);
        localConnectionManager.send(localGroupRecord);
        // Blocks this thread until the record is answered or the wait ends.
        localGroupRecord.awaitResponse();
        if (localGroupRecord.isResponded())
        {
          if (localGroupRecord.isResponded()) {
            // Counts as success only when no SMS to a non-user failed (those are left pending).
            if (localGroupRecord.getSmsFailedItems().length == 0)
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
