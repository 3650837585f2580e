/*
 * Reads framed packets from a stream on its own thread, which the constructor starts, and hands
 * each complete frame to ConnectionManager.dispatch. A malformed frame, end of stream or exception
 * ends the loop. Afterwards the receiver marks itself stopped and asks the manager to schedule a
 * reconnect, unless stop(false) or an out-of-memory error turned that off.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.lcdui.AlertType;

public final class PacketReceiver extends Thread {
    private DataInputStream input;
    private boolean stopped = false;
    private boolean notifyOnEnd = true;

    public PacketReceiver(DataInputStream input) {
        this.input = input;
        this.stopped = false;
        setPriority(6);
        start();
    }

    /**
     * Only sets flags; the loop checks them after its current read returns, so a blocked read
     * keeps the thread alive until data or end of stream arrives.
     */
    public final void stop(boolean notifyOnEnd) {
        this.stopped = true;
        this.notifyOnEnd = notifyOnEnd;
    }

    public final void run() {
        try {
            int value;
            // Frame: type (must be 0), id (2 bytes LE), flags, length (2 bytes LE, 0xFFFF means a 4-byte length follows), payload, 0 terminator
            while (!this.stopped && (value = this.input.read()) != -1 && !this.stopped) {
                byte type = (byte) value;
                if (type != 0) {
                    break;
                }

                int idLow = this.input.read();
                // Little-endian: the bytes 0x34 then 0x12 give id 0x1234.
                short id = (short) (idLow | this.input.read() << 8);
                int flagsValue = this.input.read();
                byte flags = (byte) flagsValue;
                int lenLow = this.input.read();
                int length = (lenLow | this.input.read() << 8);

                if (length == 0xFFFF) {
                    int byte0 = this.input.read();
                    int part0 = byte0 | this.input.read() << 8;
                    int part1 = part0 | this.input.read() << 16;
                    length = part1 | this.input.read() << 24;
                    // Extended lengths above 0x1FFFFFF end the loop before any buffer is
                    // allocated; a top byte of 0x80 or more makes the int negative, which is
                    // rejected below.
                    if (length > 0x1FFFFFF) {
                        break;
                    }
                }
                if (length < 0) {
                    break;
                }

                byte[] payload = new byte[length];
                int received;
                // read may return fewer bytes than asked, so this loops until the payload is full
                // or the stream ends.
                for (received = 0; received < length; ) {
                    int count = this.input.read(payload, received, length - received);
                    if (count < 0) {
                        break;
                    }
                    received += count;
                }
                if (received != length || this.input.read() != 0) {
                    break;
                }

                Packet packet = new Packet(type, id, flags, payload);
                ConnectionManager.dispatch(packet);
            }
        } catch (IOException e) {
            System.out.println("receive io exception");
        } catch (Exception e) {
            System.out.println("receive other exception");
            e.printStackTrace();
        } catch (OutOfMemoryError e) {
            this.notifyOnEnd = false;
            ConnectionManager.getInstance().disconnect(false);
            System.gc();
            ScreenNavigator.showAlert("", "您有条大短信,手机内存不足,无法成功接收，为使您正常使用手机端,请先登入iUUPC端接收该短信", AlertType.ALARM, -2);
        } catch (Throwable e) {
            System.out.println(new StringBuffer().append("receive throwable e=").append(e.toString()).toString());
        }

        this.stopped = true;
        if (this.notifyOnEnd) {
            ConnectionManager.getInstance().scheduleReconnect();
        }
    }
}
