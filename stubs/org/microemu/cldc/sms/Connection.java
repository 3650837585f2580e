/*
 * Stand-in for the SMS carrier behind "sms://". MicroEmulator's Connector.open loads the class
 * org.microemu.cldc.<protocol>.Connection and calls openConnection(url, ...) on it; this class shadows the one of
 * microemu-jsr-120 2.0.3 (which sends nothing) when it comes first on the classpath.
 * send() appends one line from<TAB>to<TAB>text (UTF-8) to the file of system property iuu.sms.file
 * (default java.io.tmpdir + "/iuu-sms.txt"): from = property iuu.msisdn (default "13800000000"),
 * to = the address without "sms://" and port, text with \ tab newline written as \\ \t \n.
 * Nothing is ever received.
 */
package org.microemu.cldc.sms;

import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Date;

import javax.wireless.messaging.Message;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.MessageListener;
import javax.wireless.messaging.TextMessage;

import org.microemu.microedition.io.ConnectionImplementation;

public class Connection implements MessageConnection, ConnectionImplementation {
	private String address;

	public javax.microedition.io.Connection openConnection(String name, int mode, boolean timeouts) {
		address = name;
		return this;
	}

	public Message newMessage(String type) {
		return newMessage(type, address);
	}

	public Message newMessage(String type, String address) {
		if (!TEXT_MESSAGE.equals(type))
			throw new IllegalArgumentException("the carrier stand-in carries text messages only");
		Text message = new Text();
		message.setAddress(address);
		return message;
	}

	/**
	 * Always one segment, unlike JSR-120, where the count depends on the message's length.
	 */
	public int numberOfSegments(Message message) {
		return 1;
	}

	public Message receive() throws IOException {
		throw new IOException("the carrier stand-in delivers no SMS to the phone");
	}

	public void send(Message message) throws IOException {
		String to = message.getAddress() != null ? message.getAddress() : address;
		if (to.startsWith("sms://"))
			to = to.substring(6);
		if (to.indexOf(':') >= 0)
			to = to.substring(0, to.indexOf(':'));
		String text = ((TextMessage) message).getPayloadText();
		text = text == null ? "" : text.replace("\\", "\\\\").replace("\t", "\\t").replace("\n", "\\n");
		String line = System.getProperty("iuu.msisdn", "13800000000") + "\t" + to + "\t" + text + "\n";
		synchronized (Connection.class) {
			try (FileOutputStream out = new FileOutputStream(
					System.getProperty("iuu.sms.file", System.getProperty("java.io.tmpdir") + "/iuu-sms.txt"), true)) {
				out.write(line.getBytes("UTF-8"));
			}
		}
	}

	/**
	 * The listener is dropped, unlike JSR-120, which calls it for each incoming message.
	 */
	public void setMessageListener(MessageListener listener) {
	}

	public void close() {
	}

	static final class Text implements TextMessage {
		private String address, text;

		public String getAddress() {
			return address;
		}

		public void setAddress(String address) {
			this.address = address;
		}

		public Date getTimestamp() {
			return null;
		}

		public String getPayloadText() {
			return text;
		}

		public void setPayloadText(String text) {
			this.text = text;
		}
	}
}
