package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.List;

final class SearchContactsThread
  extends Thread
{
  private final ContactListScreen2 list;
  
  SearchContactsThread(ContactListScreen2 paramContactListScreen2)
  {
    list = paramContactListScreen2;
  }
  
  public final void run()
  {
    // The marks are cleared first, so a cancelled search leaves no stale marks for the next
    // refresh.
    ContactListScreen2.getMarked(list).removeAllElements();
    String str1;
    // A null or empty keyword ends the search and leaves the list unchanged.
    if (((str1 = ScreenNavigator.showTextInput("请输入关键字:", "", 0)) == null) || (str1.length() == 0)) {
      return;
    }
    ContactEntry[] arrayOfContactEntry = list.getSelectedContacts();
    Vector localVector1 = ContactStore.getRecords();
    Vector localVector2 = new Vector();
    for (int i = 0; i < localVector1.size(); i++)
    {
      ContactEntry localContactEntry = (ContactEntry)localVector1.elementAt(i);
      boolean bool = false;
      // in multi-select mode, already selected entries stay in the result
      if (ContactListScreen2.getType(list) == List.MULTIPLE) {
        for (int j = 0; j < arrayOfContactEntry.length; j++) {
          if (localContactEntry == arrayOfContactEntry[j])
          {
            bool = true;
            break;
          }
        }
      }
      // Case-sensitive substring match on the sort key. The marked vector gains one flag for each
      // kept entry, so it stays parallel to the filtered contacts.
      if ((localContactEntry.getSortKey().indexOf(str1) != -1) || (bool))
      {
        if (bool) {
          ContactListScreen2.getMarked(list).addElement(new Boolean(true));
        } else {
          ContactListScreen2.getMarked(list).addElement(new Boolean(false));
        }
        localVector2.addElement(localContactEntry);
      }
    }
    ContactListScreen2.setContacts(list, localVector2);
    list.reload();
  }
}
