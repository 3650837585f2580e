/*
 * On a worker thread, checks the link and connection state, asks for confirmation, then sends a
 * FileListRequest and waits for it behind a progress alert. It imports each listed item and
 * reports the outcome. Imports add to the local contacts and are sorted afterwards, and the
 * progress alert is popped before the result alert is shown.
 */
package unnamed;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;

/**
 * 恢复联系人线程
 * 
 */
final class RestoreContactsThread extends Thread {
	RestoreContactsThread(BackupForm backupForm) {
	}

	public final void run() {
		// A closed socket or any of states -1, -2, -4 and -5 counts as no network, and nothing is
		// sent.
		if (!SocketManager.getInstance().isConnected()
				|| ConnectionManager.getInstance().getState() == -1
				|| ConnectionManager.getInstance().getState() == -2
				|| ConnectionManager.getInstance().getState() == -5
				|| ConnectionManager.getInstance().getState() == -4) {
			ScreenNavigator.showAlert("提示", "网络暂时不通,请稍后再试.", AlertType.INFO, 3000);
			return;
		}

		// 确认是否恢复
		if (!ScreenNavigator.showConfirm("提示", "恢复联系人不会覆盖本地原来的联系人.是否下载联系人?", AlertType.CONFIRMATION,
				(byte) 1)) {
			return;
		}
		// 释放内存
		System.gc();

		// 恢复联系人
		final ConnectionManager connMgr = ConnectionManager.getInstance();
		FileListRequest fileReq = new FileListRequest();
		connMgr.send(fileReq);

		// 进度条
		ProgressAlert pa = new ProgressAlert("正在恢复联系人...");

		ScreenNavigator.pushScreen(pa);

		fileReq.awaitResponse();

		// 是否应答
		String resultStr;
		if (fileReq.isResponded()) {
			if (fileReq.getStatus() == 0) {
				String[] files = fileReq.getItems();

				pa.setTotal(files.length);

				final int c = files.length;
				// 判断恢复个数
				if (c > 0) {
					for (int i = 0; i < c; ++i) {
						try {
							// A failed import is printed and skipped; progress still advances, so
							// the bar reaches the total.
							ConnectionManager.importContact(files[i]);
						} catch (Exception e) {
							e.printStackTrace();
						}
						pa.setProgress(i + 1);
					}

					// 排序
					ContactStore.sortEntries();
					resultStr = "您已成功将所有联系人从网络恢复到本地.";
					ContactListScreen2.refresh();
					// 选中第一个
					ContactListScreen2.setPending(0);

				} else {
					resultStr = "您上次备份了0个联系人.";
				}
			} else {
				resultStr = "您还没有备份过联系人!";
			}
		} else {
			resultStr = "连接超时";
		}
		// 返回
		ScreenNavigator.goBack();

		// 显示结果
		ScreenNavigator.showAlert("提示", resultStr, AlertType.CONFIRMATION, Alert.FOREVER);
	}

}
