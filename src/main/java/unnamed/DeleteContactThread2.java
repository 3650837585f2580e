/*
 * On a background thread, asks the user to confirm deleting the list's selected contact, naming it
 * by its sort key. On yes, removes it from the store and removes its list row.
 */
package unnamed;

import javax.microedition.lcdui.AlertType;

final class DeleteContactThread2
  extends Thread
{
  private final ContactListScreen2 list;
  
  DeleteContactThread2(ContactListScreen2 screen)
  {
    list = screen;
  }
  
  public final void run()
  {
    int i = list.getSelectedIndex();
    ContactEntry entry = (ContactEntry)ContactListScreen2.getContacts(list).elementAt(i);
    if (ScreenNavigator.showConfirm("", "确定删除?\n" + entry.getSortKey(), AlertType.CONFIRMATION, (byte)1))
    {
      ContactStore.deleteEntry(entry);
      list.delete(i);
    }
    // Runs whether or not the deletion was confirmed, re-reading all records from the store and
    // redrawing the list and its title.
    ContactListScreen2.setContacts(list, ContactStore.getRecords());
    list.reload();
    list.updateTitle();
  }
}
