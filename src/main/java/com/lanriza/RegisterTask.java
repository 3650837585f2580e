package com.lanriza;

import javax.microedition.lcdui.AlertType;

import unnamed.ConnectionManager;
import unnamed.Contact;
import unnamed.ScreenNavigator;
import unnamed.Settings;
import unnamed.SmsSender;
import unnamed.PhoneNumber;
import unnamed.SocketManager;

/**
 * Background thread for stage-4 registration. It does nothing when no modem number is configured.
 */
final class RegisterTask extends Thread {
    RegisterTask(final IUUMidlet iuuMidlet) {
    }

    @Override
    public final void run() {
        final SocketManager socketManager = SocketManager.getInstance();
        String modemNumber = Settings.getModemNumber();
        final PhoneNumber centerNumber = new PhoneNumber(modemNumber);
        boolean isConfirm = false;
        if (modemNumber != null) {
            // A new callback is made on the first round or when none exists. Later rounds reuse
            // the existing one.
            if (ConnectionManager.retryCount == 0
                    || ConnectionManager.callback == null) {
                ConnectionManager.callback = new Contact();
            }
            final String key = Contact.getIdHex();
            int i = 0;
            // The SMS prompt appears only while retryCount is 0. Up to four attempts (i from 0 to
            // 3) are made until a send succeeds.
            while (!isConfirm && ConnectionManager.retryCount == 0 && i <= 3) {
                isConfirm = ScreenNavigator
                        .showConfirm(
                                "",
                                "为了正常使用iUU,系统需要发送一条普通短信进行注册,运营商将会对这条注册短信收取正常短信费用(0.1元),除此以外无任何其他费用。未注册的用户将无法使用iUU提供的服务,您是否同意发送一条普通短信来进行注册?",
                                AlertType.CONFIRMATION, (byte) 0);
                // Declining stops registration: the state is set to -4 and the connection is shut
                // down.
                if (!isConfirm) {
                    ConnectionManager.getInstance().setState((short) -4);
                    ConnectionManager.shutdown();
                    return;
                } else {
                    isConfirm = SmsSender.send(centerNumber, key);
                }
                i++;
                if (isConfirm)
                    Settings.markRegistered();
                try {
                    Thread.sleep(2000);
                } catch (final InterruptedException e) {
                    e.printStackTrace();
                }
            }
            try {
                // Waits 10 s before checking the socket. The callback is sent only if the socket
                // is connected at that moment.
                Thread.sleep(10000);
            } catch (final InterruptedException e) {
                e.printStackTrace();
            }
            if (socketManager.isConnected()) {
                // retryCount cycles 0 to 4. For example, (4 + 1) % 5 = 0, so the SMS prompt
                // returns on the fifth connected run.
                ConnectionManager.retryCount = (ConnectionManager.retryCount + 1) % 5;
                ConnectionManager.getInstance().send(
                        ConnectionManager.callback);
            }
        }
    }
}
