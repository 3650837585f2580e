/*
 * Carries out the action a CardForm has recorded, read through CardForm.getPendingAction: 1 leave
 * without saving, 2 share the card, 3 stop sharing, 4 and 5 switch auto-update on or off, 6 save
 * edits. Each branch uses the boolean returned by ScreenNavigator.showConfirm before changing
 * anything. Sharing and unsharing read record 1 of the "mycard" store, leave out the mobile field
 * and send a CardInfo through ConnectionManager, then swap the form's share commands. Saving
 * writes the form's text fields to record 1, sets CardForm.reloadNeeded and uploads the card with
 * the current sharing setting.
 */
package unnamed;

import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.TextField;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

/**
 * 保存联系人或者发送联系人到服务器
 * 
 */
final class ContactCommandHandler implements Runnable {
	private final CardForm screen;

	ContactCommandHandler(final CardForm screen) {
		this.screen = screen;
	}

	public final void run() {
		// getPendingAction is re-read in each else-if branch; any value other than 1 to 6 does
		// nothing.
		if (CardForm.getPendingAction(this.screen) == 1) {
			// 询问是否取消编辑
			boolean confirmed = ScreenNavigator.showConfirm("",
					"将不存储更改,继续?", AlertType.CONFIRMATION,
					(byte) 1);
			if (confirmed) {
				ScreenNavigator.goBack();
			}
		} else if (CardForm.getPendingAction(this.screen) == 2) {
			// 共享名片
			if (!SocketManager.getInstance().isConnected()) {
				// Without a connection the user gets a three-second notice, and neither the
				// sharing setting nor the commands change.
				ScreenNavigator.showAlert("提示", "网络暂时不通,请稍后再试.",
						AlertType.INFO, 3000);
				return;
			}

			boolean confirmed = ScreenNavigator.showConfirm("",
					"是否共享我自己的名片", AlertType.CONFIRMATION,
					(byte) 0);
			if (confirmed) {
				Settings.setSharing(true);
				ConnectionManager cnMng = ConnectionManager.getInstance();

				// 按字段id的排序依次发送名片信息到服务器
				byte[] fieldIds = ContactUtils.getFieldIds();
				// One slot fewer than fieldIds because id 2 is skipped below; CardInfo reads slots
				// 0 to 9, so fieldIds must hold at least eleven ids, and an id 0 in the list is
				// skipped as well, leaving a trailing slot null.
				String[] fieldsDataToSave = new String[fieldIds.length - 1]; // 空出一个手机号字段的存储空间
				ContactRecord contactRec = null;
				try {
					RecordStore cardRms = RecordStore.openRecordStore(
							"mycard", true);
					final byte[] byteArray = cardRms
							.getRecord(1);
					cardRms.closeRecordStore();
					contactRec = ContactRecord.fromBytes(byteArray);
				} catch (RecordStoreException e) {
					e.printStackTrace();
				}

				if (contactRec == null) {
					// With the empty fallback every getField call yields null, which the loop
					// turns into "" so CardInfo never gets a null for a filled slot.
					contactRec = new ContactRecord(); // 用于容错
				}

				int fieldNo = 0;
				for (int i = 0; i < fieldIds.length; i++) {
					if (fieldIds[i] != 2) // 不取手机号
					{
						if (fieldIds[i] != 0)
						{
							String value = contactRec.getField(fieldIds[i]);
							if (value != null) {
								fieldsDataToSave[fieldNo] = value;
							} else {
								fieldsDataToSave[fieldNo] = "";
							}

							fieldNo++;
						}
					}
				}

				// The commands are swapped as soon as the user confirms, before the send, so the
				// form now offers cancelling the share.
				this.screen.removeCommand(CardForm.getShareCommand());
				this.screen.addCommand(CardForm.getCancelShareCommand());
				CardInfo cardInfo = new CardInfo(true, fieldsDataToSave[0],
						fieldsDataToSave[1], fieldsDataToSave[2],
						fieldsDataToSave[3], fieldsDataToSave[4],
						fieldsDataToSave[5], fieldsDataToSave[6],
						fieldsDataToSave[7], fieldsDataToSave[8],
						fieldsDataToSave[9], new byte[0], "", true);
				cnMng.send(cardInfo);
			}
		} else if (CardForm.getPendingAction(this.screen) == 3) {
			// 取消共享名片
			if (!SocketManager.getInstance().isConnected()) {
				ScreenNavigator.showAlert("提示", "网络暂时不通,请稍后再试.",
						AlertType.INFO, 3000);
				return;
			}

			boolean confirmed = ScreenNavigator.showConfirm("",
					"是否取消共享我自己的名片", AlertType.CONFIRMATION,
					(byte) 0);
			if (confirmed) {
				// This branch mirrors the share branch but clears the sharing setting, sends false
				// as the first CardInfo argument and swaps the commands back.
				Settings.setSharing(false);
				ConnectionManager cnMng = ConnectionManager.getInstance();

				// 按字段id的排序依次发送名片信息到服务器
				byte[] fieldIds = ContactUtils.getFieldIds();
				String[] fieldsDataToSave = new String[fieldIds.length - 1]; // 空出一个手机号字段的存储空间
				ContactRecord contactRec = null;
				try {
					RecordStore cardRms = RecordStore.openRecordStore(
							"mycard", true);
					final byte[] byteArray = cardRms
							.getRecord(1);
					cardRms.closeRecordStore();
					contactRec = ContactRecord.fromBytes(byteArray);
				} catch (RecordStoreException e) {
					e.printStackTrace();
				}

				if (contactRec == null) {
					contactRec = new ContactRecord(); // 用于容错
				}

				int fieldNo = 0;
				for (int i = 0; i < fieldIds.length; i++) {
					if (fieldIds[i] != 2) // 不取手机号
					{
						if (fieldIds[i] != 0)
						{
							String value = contactRec.getField(fieldIds[i]);
							if (value != null) {
								fieldsDataToSave[fieldNo] = value;
							} else {
								fieldsDataToSave[fieldNo] = "";
							}

							fieldNo++;
						}
					}
				}

				this.screen.removeCommand(CardForm.getCancelShareCommand());
				this.screen.addCommand(CardForm.getShareCommand());
				CardInfo cardInfo = new CardInfo(false, fieldsDataToSave[0],
						fieldsDataToSave[1], fieldsDataToSave[2],
						fieldsDataToSave[3], fieldsDataToSave[4],
						fieldsDataToSave[5], fieldsDataToSave[6],
						fieldsDataToSave[7], fieldsDataToSave[8],
						fieldsDataToSave[9], new byte[0], "", true);
				cnMng.send(cardInfo);
			}
		} else if (CardForm.getPendingAction(this.screen) == 4) {
			boolean confirmed = ScreenNavigator.showConfirm("",
					"是否自动更新联系人名片", AlertType.CONFIRMATION,
					(byte) 0);
			if (confirmed) {
				// Auto-update only changes the local setting and the form's commands; nothing is
				// sent to the server.
				Settings.setAutoUpdate(true);
				this.screen.removeCommand(CardForm.getAutoUpdateCommand());
				this.screen.addCommand(CardForm.getNoAutoUpdateCommand());
			}
		} else if (CardForm.getPendingAction(this.screen) == 5) {
			boolean confirmed = ScreenNavigator.showConfirm("",
					"是否不再自动更新联系人名片", AlertType.CONFIRMATION,
					(byte) 0);
			if (confirmed) {
				Settings.setAutoUpdate(false);
				this.screen.removeCommand(CardForm.getNoAutoUpdateCommand());
				this.screen.addCommand(CardForm.getAutoUpdateCommand());
			}
		} else if (CardForm.getPendingAction(this.screen) == 6) {
			// The store write and upload happen only when the form reports edits; either way the
			// screen closes at the end.
			if (CardForm.isItemChanged(this.screen)) {
				// 内容有改动
				if (!SocketManager.getInstance().isConnected()) {
					ScreenNavigator.showAlert("提示", "网络暂时不通,请稍后再试.",
							AlertType.INFO, 3000);
					// When offline the edits are dropped: the screen closes and nothing is written
					// locally or sent.
					ScreenNavigator.goBack();
					return;
				}

				// 以字段顺序关联存储数据
				byte[] fieldIds = ContactUtils.getFieldIds();
				String[] valuesToSave = new String[fieldIds.length - 1]; // 预留一个手机号

				boolean isSharingStatus = Settings.isSharing();
				ContactRecord contactRecord = new ContactRecord();
				int fId = 0;
				for (int i = 0; i < fieldIds.length; i++) {
					if (fieldIds[i] != 2) {
						// The form item is taken by loop index i, not fId, so the form must hold a
						// TextField at every position whose field id is not 2, in fieldIds order.
						TextField textField = (TextField) this.screen.get(i);
						valuesToSave[fId] = textField.getString().trim();
						contactRecord.setField(fieldIds[i], valuesToSave[fId]);
						fId++;
					} else {
						// The mobile number is always stored as an empty string in the local card.
						contactRecord.setField(fieldIds[i], "");
					}
				}

				byte[] cardBuf = ContactRecord.toBytes(contactRecord);

				RecordStore cardRms = null;
				try {
					cardRms = RecordStore.openRecordStore(
							"mycard", true);
					int nextId = cardRms.getNextRecordID();
					// A next id of 1 means the store has never had a record, so addRecord creates
					// record 1; otherwise record 1 is overwritten in place.
					if (nextId == 1) {
						cardRms.addRecord(cardBuf, 0, cardBuf.length);
					} else {
						cardRms.setRecord(1, cardBuf, 0,
								cardBuf.length);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				try {
					cardRms.closeRecordStore();
				} catch (Exception e) {
					e.printStackTrace();
				}

				// Set after the write attempt, whether it succeeded or not.
				CardForm.reloadNeeded = true;

				// The sharing state is taken before building the card, so the upload keeps
				// whatever sharing setting is current; the last argument is false here, unlike the
				// true used in the share branches.
				CardInfo cardInfo = new CardInfo(isSharingStatus,
						valuesToSave[0], valuesToSave[1], valuesToSave[2],
						valuesToSave[3], valuesToSave[4], valuesToSave[5],
						valuesToSave[6], valuesToSave[7], valuesToSave[8],
						valuesToSave[9], new byte[0], "", false);
				ConnectionManager.getInstance().send(cardInfo);
			}

			ScreenNavigator.goBack();
		}
	}
}
