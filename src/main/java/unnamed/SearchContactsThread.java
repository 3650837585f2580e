/*
 * Filters the contact list to records whose sort key contains a typed keyword, then reloads the
 * list with the result. Alongside each match it records a Boolean flag, in the same order, telling
 * whether that entry was already selected.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.List;

final class SearchContactsThread
  extends Thread
{
  private final ContactListScreen2 list;
  
  SearchContactsThread(ContactListScreen2 screen)
  {
    list = screen;
  }
  
  public final void run()
  {
    ContactListScreen2.getMarked(list).removeAllElements();
    String keyword;
    // A cancelled or empty input returns with the flags cleared and the shown contacts unchanged.
    if (((keyword = ScreenNavigator.showTextInput("请输入关键字:", "", 0)) == null) || (keyword.length() == 0)) {
      return;
    }
    ContactEntry[] selected = list.getSelectedContacts();
    Vector records = ContactStore.getRecords();
    Vector found = new Vector();
    for (int i = 0; i < records.size(); i++)
    {
      ContactEntry entry = (ContactEntry)records.elementAt(i);
      boolean wasSelected = false;
      // in multi-select mode, already selected entries stay in the result
      if (ContactListScreen2.getType(list) == List.MULTIPLE) {
        for (int j = 0; j < selected.length; j++) {
          if (entry == selected[j])
          {
            wasSelected = true;
            break;
          }
        }
      }
      // indexOf makes this a case-sensitive substring test.
      if ((entry.getSortKey().indexOf(keyword) != -1) || (wasSelected))
      {
        if (wasSelected) {
          ContactListScreen2.getMarked(list).addElement(new Boolean(true));
        } else {
          ContactListScreen2.getMarked(list).addElement(new Boolean(false));
        }
        found.addElement(entry);
      }
    }
    ContactListScreen2.setContacts(list, found);
    list.reload();
  }
}
