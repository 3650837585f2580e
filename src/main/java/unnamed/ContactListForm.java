/*
 * Shows one contact's card either read-only or as editable text fields. rebuildItems clears the
 * form, reloads the card from ContactStore by the contact's record id and store name, and adds one
 * item per id from ContactUtils.getFieldIds, in that order. Read-only mode shows only non-empty
 * fields, with a call command on phone fields and a link command on the homepage, plus view
 * commands such as SMS, edit, delete and invite. Edit mode tracks changes through itemStateChanged
 * and hands saving or the unsaved-changes prompt to separate threads. The static accessors let
 * those helper classes read and replace the contact and the card.
 */
package unnamed;

import com.lanriza.IUUMidlet;

import javax.microedition.io.ConnectionNotFoundException;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Item;
import javax.microedition.lcdui.ItemCommandListener;
import javax.microedition.lcdui.ItemStateListener;
import javax.microedition.lcdui.StringItem;
import javax.microedition.lcdui.TextField;
import javax.microedition.midlet.MIDlet;

/**
 * 联系人记录界面.
 * 
 */
public final class ContactListForm extends Form implements CommandListener,
		ItemCommandListener, ItemStateListener {

	/* 以下为联系人操作界面的命令. */

	/**
	 * 返回.
	 */
	private static final Command backCommand = new Command("返回",
			Command.BACK, 1);

	/**
	 * 保存.
	 */
	private static final Command saveCommand = new Command("保存",
			Command.OK, 1);

	/**
	 * 联系人短信命令.
	 */
	private static final Command sendSmsCommand = new Command("发送短信",
			Command.SCREEN, 1);

	/**
	 * 编辑联系人.
	 */
	private static final Command editCommand = new Command("编辑",
			Command.SCREEN, 2);

	/**
	 * 拨打电话.
	 */
	private static final Command callCommand = new Command("呼叫",
			Command.ITEM, 1);

	/**
	 * 打开链接命令.
	 */
	private static final Command linkCommand = new Command("链接",
			Command.ITEM, 1);

	/**
	 * 删除联系人.
	 */
	private static final Command deleteCommand = new Command("删除联系人",
			Command.SCREEN, 3);

	/**
	 * 发送本联系人至.
	 */
	private static final Command sendCardCommand = new Command("发送本联系人至",
			Command.SCREEN, 4);

	/**
	 * 邀请加入iUU.
	 */
	private static final Command inviteCommand = new Command("邀请加入iUU",
			Command.SCREEN, 5);

	// 是否刷新页面标志
	public static boolean refreshNeeded = false;

	/**
	 * 联系人表项.
	 */
	private ContactEntry contact;

	/**
	 * 名片.
	 */
	private ContactRecord cardRecord;

	/**
	 * 是否编辑状态.
	 */
	private boolean editMode;

	/**
	 * 条目是否发生改变.
	 */
	private boolean itemChanged = false;

	/**
	 * editMode true builds editable text fields with a save command; false builds read-only items
	 * with contact actions.
	 */
	public ContactListForm(final ContactEntry contact, final boolean editMode) {
		// contact and editMode are assigned before rebuildItems because both decide which items
		// and commands it creates.
		super("联系人");

		this.contact = contact;
		this.editMode = editMode;

		this.rebuildItems();
		this.setCommandListener(this);
		this.setItemStateListener(this);
	}

	/**
	 * 刷新页面.
	 */
	public final void rebuildItems() {
		// 执行刷新
		this.deleteAll();

		// 创建所有的表单条目
		// 使用字段id来决定字段排序
		byte[] fieldIds = ContactUtils.getFieldIds();

		// 装载名片信息
		if (this.contact != null) {
			// With a null contact the card is not reloaded and keeps its current value, which is
			// null on the first build, so every field starts empty.
			this.cardRecord = ContactStore.loadRecord(this.contact
					.getRecordId(), this.contact.getStoreName());
		}

		Item item;
		for (int i = 0; i < fieldIds.length; i++) {
			// createItem returns null for ids it has no label for and, in read-only mode, for
			// empty values, so the form can hold fewer items than fieldIds and item positions can
			// shift.
			item = this.createItem(this.cardRecord, fieldIds[i], this.editMode);
			if (item != null) {
				this.append(item);
			}
		}

		// 添加命令
		this.addCommand(backCommand);// 返回.
		// deleteAll removes items but not commands; adding a command the form already has has no
		// effect, so rebuilding does not duplicate them.
		if (!this.editMode) { // 非编辑状态下添加查看时的命令.
			this.addCommand(sendSmsCommand); // 发短信
			this.addCommand(editCommand); // 编辑
			this.addCommand(deleteCommand); // 删除联系人.
			this.addCommand(sendCardCommand);// 发送本联系人至.

			// Viewing mode dereferences contact, so a null contact is allowed only when editMode is
			// true.
			if (!this.contact.isAppUser()) {
				// 邀请加入iUU.
				this.addCommand(inviteCommand);
			}
		} else {
			this.addCommand(saveCommand);// 确定编辑好的内容.
		}

		// 恢复标志位为false
		refreshNeeded = false;
	}

	/**
	 * Takes effect only in edit mode, where item 1 is a TextField; get(1) throws if the form has
	 * fewer than two items.
	 */
	public final void setSecondItemValue(final PhoneNumber number) {
		Item i = this.get(1);
		if (i instanceof TextField) {
			((TextField) i).setString(number.toString());
		}
	}

	public final void setFirstItemValue(final String value) {
		Item i = this.get(0);
		if (i instanceof TextField) {
			((TextField) i).setString(value);
		}
	}

	/**
	 * Maps a field id to a label and input constraint; ids outside 1 to 11 leave label null, and
	 * the method returns null.
	 */
	private Item createItem(final ContactRecord cardRecord,
			final byte fieldId, final boolean enableEditing) {
		Item item = null;
		String label = null;
		int constraints = 0;

		// TextField: (标签,值,长度,约束条件)
		// 创建每一行
		if (1 == fieldId) {
			label = "姓名";
		} else if (2 == fieldId) {
			label = "手机号码";
			constraints = TextField.PHONENUMBER;
		} else if (3 == fieldId) {
			label = "公司";
		} else if (4 == fieldId) {
			label = "部门";
		} else if (5 == fieldId) {
			label = "职位";
		} else if (6 == fieldId) {
			label = "地址";
		} else if (7 == fieldId) {
			label = "电话";
			constraints = TextField.PHONENUMBER;
		} else if (8 == fieldId) {
			label = "传真";
			constraints = TextField.PHONENUMBER;
		} else if (9 == fieldId) {
			label = "电邮";
			constraints = TextField.EMAILADDR;
		} else if (10 == fieldId) {
			label = "主页";
			constraints = TextField.URL;
		} else if (11 == fieldId) {
			label = "留言";
		}

		if (label != null) {
			String value = "";
			if (cardRecord != null) {
				value = cardRecord.getField(fieldId);
			}

			if (enableEditing) {
				final int maxlen = 128; // 最大长度

				// The TextField constructor rejects a value that breaks the constraint or exceeds
				// 128 characters; it is then retried with ContactUtils.extractDialDigits of the
				// value, and finally with an empty string, so an item is always created.
				try {
					item = new TextField(label, value, maxlen, constraints);
				} catch (Exception e) {
					// 内容不被接受时，只取可拨号的字符.
					String dialableValue = ContactUtils
							.extractDialDigits(value);
					try {
						item = new TextField(label, dialableValue, maxlen,
								constraints);
					} catch (Exception ex) {
						// 仍不被接受时内容为空.
						item = new TextField(label, "", maxlen, constraints);
					}
				}

			} else {
				// Read-only mode leaves empty or null fields out entirely, so no blank rows
				// appear.
				if (value != null && value.length() != 0) {
					item = new StringItem(label, value);
					item.setLayout(Item.LAYOUT_NEWLINE_AFTER);

					// Ids 2, 7 and 8 (mobile, phone, fax) get the call command and id 10
					// (homepage) gets the link command; the others stay plain text.
					switch (fieldId) {
					case 2:
					case 7:
					case 8:
						((StringItem) item).addCommand(callCommand);
						((StringItem) item).setItemCommandListener(this);
						break;
					case 10:
						// web
						((StringItem) item).addCommand(linkCommand);
						((StringItem) item).setItemCommandListener(this);
						break;
					default:
						break;
					}
				}
			}
		}

		return item;
	}

	public final void commandAction(final Command c, final Displayable d) {
		if (c == backCommand) {
			/* 返回 */
			if (!this.editMode) {
				ScreenNavigator.goBack();
			} else {
				// In edit mode, leaving with unsaved edits goes through SaveConfirmThread instead
				// of going back directly.
				if (!this.itemChanged) {
					ScreenNavigator.goBack();
				} else {
					new SaveConfirmThread(this).start();
				}
			}
		} else if (c == saveCommand) {
			/* 保存编辑后的内容 */
			new SaveContactThread(this).start();
		} else if (c == sendSmsCommand) {
			/* 发短信给当前联系人 */
			MessageData msgData = MessageData.newDraft();
			// The contact's account number is the only recipient of the new draft.
			msgData.setAddresses(new PhoneNumber[] {
				this.contact.getAccount()
			});
			MessageForm messageForm = new MessageForm("新建短信",
					new CodeMessage(-1, ""), msgData,
					(byte) 2, true);
			ScreenNavigator.pushScreen(messageForm);
		} else if (c == editCommand) {
			// 编辑页面(编辑联系人记录)
			ContactListForm personEditForm = new ContactListForm(this.contact,
					true);
			ScreenNavigator.pushScreen(personEditForm);
		} else if (c == deleteCommand) {
			/* 删除联系人 */
			new DeleteContactThread(this).start();
		} else if (c == sendCardCommand) {
			/* 发送本联系人至 */
			new ContactSendThread(this).start();
		} else if (c == inviteCommand) {
			/* 邀请联系人加入iUU */
			String invite = Settings.getInviteText();
			// The invite text from Settings is sent together with this single contact.
			ContactBackupData ct = new ContactBackupData(new ContactEntry[] {
				this.contact
			}, invite);
			ConnectionManager.getInstance().send(ct);
		}
	}

	/**
	 * 侦听条目变化.
	 */
	public final void itemStateChanged(final Item item) {
		// 如果用户编辑状态，则加入标志位
		if (this.editMode) {
			// Any change marks the form dirty; nothing in this class clears the flag.
			this.itemChanged = true;
		}
	}

	public final void commandAction(final Command c, final Item item) {
		if (c == callCommand) {
			// The item's text is the stored phone value, because createItem built the StringItem
			// from it.
			String phoneNumber = ((StringItem) item).getText();
			// 打开拨号界面
			PhoneNumberCanvas phoneNumberCanvas = new PhoneNumberCanvas(
					phoneNumber);
			ScreenNavigator.pushScreen(phoneNumberCanvas);
		} else if (c == linkCommand) {
			try {
				MIDlet midlet = IUUMidlet.getInstance();
				String url = ((StringItem) item).getText();
				// 交给平台打开链接
				midlet.platformRequest(url);
			} catch (ConnectionNotFoundException cnfe) {
				cnfe.printStackTrace();
			}
		}
	}

	/**
	 * These package-level accessors let helper threads read and replace the contact and card; each
	 * setter returns the value it stored.
	 */
	static ContactEntry getContact(ContactListForm personEditForm) {
		return personEditForm.contact;
	}

	static ContactRecord getCardRecord(ContactListForm personEditForm) {
		return personEditForm.cardRecord;
	}

	static ContactEntry setContact(ContactListForm personEditForm,
			ContactEntry contact2) {
		personEditForm.contact = contact2;
		return contact2;
	}

	static ContactRecord setCardRecord(ContactListForm personEditForm,
			ContactRecord cardRecord2) {
		personEditForm.cardRecord = cardRecord2;
		return cardRecord2;
	}
}
