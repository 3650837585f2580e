/*
 * Runs the contact import on its own thread; the screen argument is not kept.
 */
package unnamed;

final class ReloadContactsThread
  extends Thread
{
  ReloadContactsThread(ContactListScreen2 screen) {}
  
  public final void run()
  {
    ContactStore.importContacts();
  }
}
