package unnamed;

import javax.microedition.lcdui.List;

final class RefreshListThread2
  extends Thread
{
  private final ContactListScreen2 list;
  
  RefreshListThread2(ContactListScreen2 screen)
  {
    list = screen;
  }
  
  public final void run()
  {
    // Marked not loaded while the list is rebuilt; both branches set it back to true.
    ContactListScreen2.setLoaded(list, false);
    // Without the "contactdb" store, contacts are only imported here and the list is not filled.
    if (!ConfigStore.recordStoreExists("contactdb"))
    {
      if (ContactListScreen2.getType(list) == List.IMPLICIT)
      {
        // Adding a command that is already on a screen has no effect in MIDP, so repeated
        // refreshes do not duplicate commands.
        list.addCommand(ContactListScreen2.getNewCmd());
        list.addCommand(ContactListScreen2.getBackCmd());
        list.addCommand(ContactListScreen2.getImportCmd());
      }
      // The import's confirmation is shown over the list, so it waits until the list is showing.
      while (!list.isShown()) {
        Thread.yield();
      }
      ContactStore.importContacts();
      ContactListScreen2.setLoaded(list, true);
    }
    else
    {
      list.deleteAll();
      if (ContactListScreen2.getType(list) == List.IMPLICIT)
      {
        list.addCommand(ContactListScreen2.getNewCmd());
        list.addCommand(ContactListScreen2.getBackCmd());
        list.addCommand(ContactListScreen2.getImportCmd());
        // Commands that act on an entry are added only when at least one contact exists, and those on the
        // selected entry are taken away again when none is listed (an empty search result).
        if (ContactListScreen2.getContacts(list).size() > 0)
        {
          list.addCommand(ContactListScreen2.getDeleteCmd());
          list.addCommand(ContactListScreen2.getEditCmd());
          list.addCommand(ContactListScreen2.getSmsCmd());
          list.addCommand(ContactListScreen2.getCallCmd());
          list.addCommand(ContactListScreen2.getSendToCmd());
          list.addCommand(ContactListScreen2.getInviteCmd());
          list.addCommand(ContactListScreen2.getBackupCmd());
          list.addCommand(ContactListScreen2.getExportCmd());
        }
        else
        {
          list.removeCommand(ContactListScreen2.getDeleteCmd());
          list.removeCommand(ContactListScreen2.getEditCmd());
          list.removeCommand(ContactListScreen2.getSmsCmd());
          list.removeCommand(ContactListScreen2.getCallCmd());
          list.removeCommand(ContactListScreen2.getSendToCmd());
          list.removeCommand(ContactListScreen2.getInviteCmd());
        }
      }
      list.updateTitle();
      for (int i = 0; i < ContactListScreen2.getContacts(list).size(); i++)
      {
        ContactEntry entry;
        String text;
        // An empty sort key falls back to the account text. With no account either, a blank row is
        // appended.
        if ((text = (entry = (ContactEntry)ContactListScreen2.getContacts(list).elementAt(i)).getSortKey()).length() == 0) {
          if (entry.getAccount() != null) {
            text = entry.getAccount().toString();
          }
        }
        if (entry.isAppUser()) {
          list.append(text, IconImages.appUserIcon);
        } else {
          list.append(text, null);
        }
      }
      // The search flags are applied only in a MULTIPLE list. They were built parallel to the
      // filtered contacts, so their count matches the rows just appended.
      if ((ContactListScreen2.getType(list) == List.MULTIPLE) && (ContactListScreen2.getMarked(list).size() != 0))
      {
        boolean[] flags = new boolean[ContactListScreen2.getMarked(list).size()];
        for (int j = 0; j < flags.length; j++) {
          flags[j] = ((Boolean)ContactListScreen2.getMarked(list).elementAt(j)).booleanValue();
        }
        list.setSelectedFlags(flags);
      }
      if (ContactListScreen2.getContacts(list).size() > 0)
      {
        list.addCommand(ContactListScreen2.getSearchCmd());
        // The pending selection is restored only in an IMPLICIT list and only while in range, then
        // reset to 0.
        if ((ContactListScreen2.getPendingIndex() < ContactListScreen2.getContacts(list).size()) && (ContactListScreen2.getType(list) == List.IMPLICIT))
        {
          if (ContactListScreen2.isPending())
          {
            list.setSelectedIndex(ContactListScreen2.getPendingIndex(), true);
            ContactListScreen2.clearPendingIndex(0);
          }
        }
      }
      ContactListScreen2.clearPending(false);
      ContactListScreen2.reloadPending = false;
      ContactListScreen2.setLoaded(list, true);
    }
    System.gc();
    // The marks are cleared after use, so search flags apply only to the refresh that directly
    // follows a search.
    ContactListScreen2.getMarked(list).removeAllElements();
  }
}
