/*
 * Shows the messages of one folder, chosen by mode, as a form of InviteItem entries, and carries
 * out the screen and per-item commands. The constructor installs the screen commands plus a clear
 * command named after the title, then starts a RefreshListThread to fill the form; reload and
 * requestRefresh repeat that load. The items vector must stay in the same order as the form's
 * entries, because sorting rebuilds the form from it and restore removes the same index from both.
 * The item commands are static and reached through the accessors below.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Item;
import javax.microedition.lcdui.ItemCommandListener;

public final class MessageListForm
  extends Form
  implements CommandListener, ItemCommandListener
{
  private byte mode;
  private String title;
  /**
   * Set by requestRefresh when a reload was asked for while another screen was showing.
   */
  public static boolean pendingRefresh;
  /**
   * InviteItems in display order, kept parallel to the form's own entries.
   */
  private Vector items = new Vector();
  private static Object lock = new Object();
  private static final Command showCommand = new Command("显示", Command.ITEM, 1);
  private static final Command replyCommand = new Command("回复", Command.ITEM, 3);
  private static final Command forwardCommand = new Command("转发", Command.ITEM, 4);
  private static final Command deleteCommand = new Command("删除", Command.ITEM, 5);
  private static final Command saveContactCommand = new Command("保存为联系人", Command.ITEM, 2);
  private static final Command callCommand = new Command("呼叫发件人", Command.ITEM, 6);
  private static final Command restoreCommand = new Command("恢复信息", Command.ITEM, 7);
  private static final Command backCommand = new Command("返回", Command.BACK, 1);
  private static final Command sendCommand = new Command("发送", Command.SCREEN, 1);
  private static final Command newSmsCommand = new Command("新建短信", Command.SCREEN, 2);
  private static final Command sortByTimeCommand = new Command("按时间排序", Command.SCREEN, 3);
  private static final Command sortByNameCommand = new Command("按姓名排序", Command.SCREEN, 3);
  private static final Command sortByTypeCommand = new Command("按消息类型排序", Command.SCREEN, 3);
  private Command clearCommand;
  
  public MessageListForm(String title, byte mode)
  {
    super(title);
    this.title = title;
    this.mode = mode;
    addCommand(sortByTimeCommand);
    addCommand(sortByNameCommand);
    addCommand(sortByTypeCommand);
    addCommand(backCommand);
    addCommand(newSmsCommand);
    // Built per form because its label includes this form's title.
    clearCommand = new Command("清空" + title, Command.SCREEN, 3);
    addCommand(clearCommand);
    setCommandListener(this);
    reload();
  }
  
  public final void reload()
  {
    new RefreshListThread(this).start();
  }
  
  /** Reloads the list if it is on screen, otherwise remembers that a reload is due. */
  public static void requestRefresh()
  {
    if ((ScreenNavigator.currentScreen() instanceof MessageListForm)) {
      ((MessageListForm)ScreenNavigator.currentScreen()).reload();
    } else {
      pendingRefresh = true;
    }
  }
  
  /**
   * Handles the screen-level commands. Each sort first sets InviteItem's static sort mode (0 time,
   * 1 name, 2 type) and sorts the items vector in place. It then clears the form and re-appends
   * every item, so the display follows the new order.
   */
  public final void commandAction(Command command, Displayable displayable)
  {
    int i;
    if (command == backCommand)
    {
      ScreenNavigator.goBack();
    }
    else if (command == sendCommand)
    {
      ConnectionManager.getInstance().sendOutbox();
    }
    else if (command == newSmsCommand)
    {
      // A new message starts as a blank draft with an unsaved record reference, opened in this
      // folder's mode.
      MessageData localObject1 = MessageData.newDraft();
      MessageForm localMessageForm = new MessageForm("新建短信", new CodeMessage(-1, ""), localObject1, mode, true);
      ScreenNavigator.pushScreen(localMessageForm);
    }
    else if (command == sortByTimeCommand)
    {
      InviteItem.setSortMode((byte)0);
      Rc4Cipher.quickSort(items, 0, items.size() - 1);
      deleteAll();
      for (i = 0; i < items.size(); i++) {
        append((InviteItem)items.elementAt(i));
      }
    }
    else if (command == sortByNameCommand)
    {
      InviteItem.setSortMode((byte)1);
      Rc4Cipher.quickSort(items, 0, items.size() - 1);
      deleteAll();
      for (i = 0; i < items.size(); i++) {
        append((InviteItem)items.elementAt(i));
      }
    }
    else if (command == sortByTypeCommand)
    {
      InviteItem.setSortMode((byte)2);
      Rc4Cipher.quickSort(items, 0, items.size() - 1);
      deleteAll();
      for (i = 0; i < items.size(); i++) {
        append((InviteItem)items.elementAt(i));
      }
    }
    else if (command == clearCommand)
    {
      // Clearing runs on its own thread rather than in the command callback.
      new ClearAllThread(this).start();
    }
  }
  
  /**
   * Assumes the item is an InviteItem; any other item type makes the cast throw.
   */
  public final void commandAction(Command command, Item item)
  {
    InviteItem localInviteItem = (InviteItem)item;
    if (command == showCommand)
    {
      // Stops any playing sound, then reads every field of the stored message to build a
      // MessageData for display.
      SoundPlayer.requestStop();
      SchemeDate date = MessageStore.getTimestamp(localInviteItem.getAccount());
      CodeMessage localCodeMessage = localInviteItem.getAccount();
      Uuid guid = MessageStore.getGuid(localCodeMessage);
      String text = MessageStore.getBody(localCodeMessage);
      byte[] partKinds = MessageStore.getPartKinds(localCodeMessage);
      Object[] parts = MessageStore.getParts(localCodeMessage);
      PhoneNumber sender = MessageStore.getSenderId(localCodeMessage);
      PhoneNumber[] receivers = MessageStore.getReceivers(localCodeMessage, false);
      byte kind = MessageStore.getKind(localCodeMessage);
      MessageData message = new MessageData(localCodeMessage, guid, kind, text, parts, partKinds, sender, receivers, date);
      MessageForm form;
      // Only the folder with mode 2 opens the message with the last constructor flag set to true.
      if (mode != 2) {
        form = new MessageForm("iUU短信", localCodeMessage, message, mode, false);
      } else {
        form = new MessageForm("iUU短信", localCodeMessage, message, mode, true);
      }
      // Only the first show of an item marks it and its message read, and only then is the folder
      // list refreshed.
      if (!localInviteItem.isRead())
      {
        localInviteItem.markRead();
        MessageStore.markRead(localCodeMessage, true);
        FolderListScreen.refreshIfShowing();
      }
      ScreenNavigator.pushScreen(form);
    }
    else if (command == replyCommand)
    {
      // A reply is a new draft with empty text, addressed only to the original sender.
      MessageData draft = MessageData.newDraft();
      PhoneNumber sender = MessageStore.getSenderId(localInviteItem.getAccount());
      draft.setAddresses(new PhoneNumber[] { sender });
      MessageForm form = new MessageForm("新建短信", new CodeMessage(-1, ""), draft, mode, true);
      ScreenNavigator.pushScreen(form);
    }
    else if (command == forwardCommand)
    {
      // A forward passes the stored text and part arrays into a new draft that has no recipients.
      MessageData draft = MessageData.newDraft();
      CodeMessage localCodeMessage = localInviteItem.getAccount();
      String text = MessageStore.getBody(localCodeMessage);
      byte[] partKinds = MessageStore.getPartKinds(localCodeMessage);
      Object[] parts = MessageStore.getParts(localCodeMessage);
      draft.setText(text);
      draft.setParts(partKinds, parts);
      MessageForm form = new MessageForm("新建短信", new CodeMessage(-1, ""), draft, mode, true);
      ScreenNavigator.pushScreen(form);
    }
    else if (command == deleteCommand)
    {
      new DeleteEntryThread(this, localInviteItem).start();
    }
    else if (command == saveContactCommand)
    {
      PhoneNumber sender = MessageStore.getSenderId(localInviteItem.getAccount());
      // Opens a contact form and fills its second item with the sender's number.
      ContactListForm localContactListForm = new ContactListForm(null, true);
      localContactListForm.setSecondItemValue(sender);
      ScreenNavigator.pushScreen(localContactListForm);
    }
    else if (command == callCommand)
    {
      String number = MessageStore.getSenderId(localInviteItem.getAccount()).toString();
      PhoneNumberCanvas localPhoneNumberCanvas = new PhoneNumberCanvas(number);
      ScreenNavigator.pushScreen(localPhoneNumberCanvas);
    }
    else if (command == restoreCommand)
    {
      try
      {
        // If unmarkDeleted throws, the exception is swallowed and the item stays listed; otherwise
        // the item is removed from the form and from items at the same index.
        MessageStore.unmarkDeleted(localInviteItem.getAccount());
        int j = indexOf(localInviteItem);
        if (j != -1)
        {
          delete(j);
          items.removeElementAt(j);
        }
        FolderListScreen.refreshIfShowing();
      }
      catch (Exception localException) {}
    }
  }
  
  /**
   * Compares by reference, not equals, so only the exact item object matches; returns -1 when it
   * is absent.
   */
  private int indexOf(InviteItem item)
  {
    for (int i = 0; i < items.size(); i++) {
      if (item == items.elementAt(i)) {
        return i;
      }
    }
    return -1;
  }
  
  /**
   * These static accessors give other classes in the package this form's lock, its fields and the
   * shared commands.
   */
  static Object getLock()
  {
    return lock;
  }
  
  static Vector getItems(MessageListForm paramMessageListForm)
  {
    return paramMessageListForm.items;
  }
  
  static byte getMode(MessageListForm paramMessageListForm)
  {
    return paramMessageListForm.mode;
  }
  
  static String getBaseTitle(MessageListForm paramMessageListForm)
  {
    return paramMessageListForm.title;
  }
  
  static Command getShowCommand()
  {
    return showCommand;
  }
  
  static Command getDeleteCommand()
  {
    return deleteCommand;
  }
  
  static Command getRestoreCommand()
  {
    return restoreCommand;
  }
  
  static Command getForwardCommand()
  {
    return forwardCommand;
  }
  
  static Command getReplyCommand()
  {
    return replyCommand;
  }
  
  static Command getCallCommand()
  {
    return callCommand;
  }
  
  static Command getSaveContactCommand()
  {
    return saveContactCommand;
  }
  
  static Command getSendCommand()
  {
    return sendCommand;
  }
  
  static int indexOf(MessageListForm form, InviteItem item)
  {
    return form.indexOf(item);
  }
  
  /** Appends the current message count of this folder to the base title. */
  static void updateTitle(MessageListForm paramMessageListForm)
  {
    Vector localVector = MessageStore.listMessages(paramMessageListForm.mode);
    // The title is rebuilt from the stored base title each time, so counts do not pile up; 12
    // messages give the base title followed by [共12条]. The count comes from a full listing of the
    // folder.
    String localObject = StringUtil.replaceAll("[共%1条]", "%1", Integer.toString(localVector.size()));
    paramMessageListForm.setTitle(paramMessageListForm.title + localObject);
  }
}
