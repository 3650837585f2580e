/*
 * Saves the contact form on a worker thread. It reads the name and number from the text fields by
 * label, rejects a new contact whose number already exists, and asks before changing the number of
 * an app-user contact. Every field is then written into the form's card record under the id its
 * label maps to. A new contact is inserted at its sorted position and stored as a new record. An
 * existing one is saved in place when its name is unchanged and no number change was confirmed;
 * otherwise it is removed and reinserted at its new position.
 */
package unnamed;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.TextField;

// 保存联系人
final class SaveContactThread extends Thread {

	private final ContactListForm contactForm;

	SaveContactThread(ContactListForm contactForm) {
		this.contactForm = contactForm;
	}

	public final void run() {
		// 号码是否被修改
		boolean modified = false;

		// 字段个数
		int columns = ContactUtils.getFieldIds().length;

		String name = "";
		// The duplicate check uses field 1's raw text; the loop below re-reads the trimmed number
		// by its label.
		String number = ((TextField) contactForm.get(1)).getString();

		PhoneNumber nPhoneNumber = new PhoneNumber(number);

		// 判断新建联系人时账号是否存在
		if (ContactListForm.getContact(contactForm) == null) {

			if (ContactStore.hasKey(nPhoneNumber)) {

				ScreenNavigator.showAlert("提示", "电话号码重复!", AlertType.ALARM, Alert.FOREVER);
				return;
			}

		}
		// 查看值，如果是保存的对象，那么contact一定不为null，也就是能获取曾经保存的初始值
		// 若是新建, 那么contact为空
		for (int i = 0; i < columns; i++) {
			// The first columns items must all be TextFields, or this cast throws.
			TextField tf = (TextField) contactForm.get(i);
			String label = tf.getLabel().trim();

			if ("姓名".equals(label)) {
				name = tf.getString().trim();
			} else if ("手机号码".equals(label)) {
				number = tf.getString().trim();
				nPhoneNumber = new PhoneNumber(number);
			}
		}

		// 判断手机号码有没变化
		if (ContactListForm.getContact(contactForm) != null && ContactListForm.getContact(contactForm).isAppUser()) {
			// Changing the number of an app-user contact needs confirmation, and then it clears the
			// app-user flag and sets field 0 to "n".
			if (nPhoneNumber.getValue() != ContactListForm.getContact(contactForm).getAccount().getValue()) {
				// 询问是否更改
				if (!ScreenNavigator.showConfirm("", "修改号码后该用户可能不再是iUU,确定要修改吗?", AlertType.CONFIRMATION,
						(byte) 1)) {
					return;
				}
				modified = true;
				ContactListForm.getContact(contactForm).setAppUser(false);
				ContactListForm.getCardRecord(contactForm).setField((byte) 0, "n");
			}
		}

		// Creates a record when the form has none, so the loop below always has one to write to.
		if (ContactListForm.getCardRecord(contactForm) == null) {
			ContactListForm.setCardRecord(contactForm, new ContactRecord());
		}

		for (int i = 0; i < columns; i++) {

			TextField textItem = (TextField) contactForm.get(i);

			String value = textItem.getString().trim();

			String label = textItem.getLabel().trim();

			byte key = ContactUtils.fieldIdForLabel(label);

			ContactListForm.getCardRecord(contactForm).setField(key, value);
		}

		if (ContactListForm.getContact(contactForm) == null) {

			ContactListForm.setContact(contactForm, new ContactEntry());

			ContactListForm.getContact(contactForm).setSortKey(name);
			ContactListForm.getContact(contactForm).setAccount(nPhoneNumber);
			ContactListForm.getContact(contactForm).setAppUser(false);

			// 查找插入位置
			int insertIndex = ContactStore.findInsertPosition(ContactListForm.getContact(contactForm));

			System.out.println("insertIndex=" + insertIndex);
			// 插入联系人名字
			ContactStore.insertEntry(insertIndex, ContactListForm.getContact(contactForm));
			// 写入卡片
			ContactStore.saveNewRecord(ContactListForm.getCardRecord(contactForm), ContactListForm
					.getContact(contactForm));

			// 刷新列表
			ContactListScreen2.refresh();
			// 选中新联系人
			ContactListScreen2.setPending(insertIndex);
		} else {
			// 姓名未变且号码未被修改
			if (name.equals(ContactListForm.getContact(contactForm).getSortKey().trim()) && !modified) {

				// With the same name and no confirmed change the sort position stays put, so only
				// the account is updated, and only when it differs.
				if (nPhoneNumber.getValue() != ContactListForm.getContact(contactForm).getAccount().getValue()) {

					ContactListForm.getContact(contactForm).setAccount(nPhoneNumber);
				}
				ContactStore.saveRecord(ContactListForm.getCardRecord(contactForm), ContactListForm
						.getContact(contactForm));
			} else {

				// The entry is taken out first and then reinserted where its new name and number
				// sort.
				int oldIndex = ContactStore.indexOfEntry(ContactListForm.getContact(contactForm));

				ContactStore.removeEntryAt(oldIndex);

				ContactListForm.getContact(contactForm).setSortKey(name);
				ContactListForm.getContact(contactForm).setAccount(nPhoneNumber);

				int newIndex = ContactStore.findInsertPosition(ContactListForm.getContact(contactForm));

				ContactStore.insertEntry(newIndex, ContactListForm.getContact(contactForm));
				ContactStore.saveRecord(ContactListForm.getCardRecord(contactForm), ContactListForm
						.getContact(contactForm));

				// 刷新列表
				ContactListScreen2.refresh();
				// 设置下一个
				ContactListScreen2.setPending(newIndex);
			}
		}

		// Set on every completed save, including the in-place path, which does not call refresh.
		ContactListForm.refreshNeeded = true;

		ScreenNavigator.goBack();
	}
}
