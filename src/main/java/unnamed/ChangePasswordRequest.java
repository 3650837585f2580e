package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

import javax.microedition.lcdui.AlertType;

/**
 * Request type 3: body String old PC password, String new password; reply short status (0 ok,
 * 1 wrong old password). On success the new password is stored.
 */
public final class ChangePasswordRequest extends BlockingRequest {
	private String oldPassword;
	private String newPassword;
	private short status = -1;

	public ChangePasswordRequest(String oldPassword, String newPassword) {
		this.oldPassword = oldPassword;
		this.newPassword = newPassword;
	}

	public final short getType() {
		return 3;
	}

	public final byte[] encodeRequest() {
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		StreamIO.writeString(bos, oldPassword);
		StreamIO.writeString(bos, newPassword);
		return bos.toByteArray();
	}

	public final void setData(byte[] payload) {
		this.payload = payload;
	}

	public final void parseResponse() {
		status = StreamIO.readShort(new ByteArrayInputStream(payload));
	}

	public final void deliverResult() {
		if (status == 0) {
			Settings.setPcPassword(newPassword);
			ScreenNavigator.showAlert("提示", "电脑登录密码设置成功!", AlertType.INFO, 2000);
		} else {
			ScreenNavigator.showAlert("提示", "原密码错误,电脑登录密码设置失败!", AlertType.INFO, 2000);
		}
	}
}
