package unnamed;

import javax.microedition.io.Connector;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.TextMessage;

/**
 * 短信发送类
 * 
 */
public class SmsSender {
	public SmsSender(int ts) {
	}

	public SmsSender() {
	}

	/**
	 * Returns false without sending if the address or text is null, or if opening or sending
	 * throws. Returns true only after send completes and the connection closes.
	 */
	public static boolean send(PhoneNumber address, String text) {
		if (address != null && text != null) {

			String strAddr = address.toString();

			strAddr = new StringBuffer().append("sms://").append(strAddr).toString();
			MessageConnection conn = null;
			try {

				conn = (MessageConnection) Connector.open(strAddr);

				TextMessage textMessage = (TextMessage) conn.newMessage(MessageConnection.TEXT_MESSAGE);

				textMessage.setPayloadText(text);
				textMessage.setAddress(strAddr);
				System.out.println(strAddr + "|" + text);
				conn.send(textMessage);

				conn.close();

			} catch (Exception e) {
				e.printStackTrace();
				// A connection that opened is closed on failure too.
				try {
					if (conn != null)
						conn.close();
				} catch (Exception closeFailure) {
				}
				return false;
			}
			return true;
		}
		return false;
	}
}
