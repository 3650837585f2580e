/*
 * Parses a server reply that lists modem strings and four profile strings. It then hands the
 * modems and the first profile to Settings, and starts a session when the connection manager
 * reports state -1. The request body is a single byte. The reply is read strictly in order: a
 * length-prefixed count, that many strings, then the four profile strings.
 */
package unnamed;

import java.io.ByteArrayInputStream;

public final class ClientConfigMessage extends BlockingRequest {
	private String[] modems;
	private String profileA;
	private String profileB;
	private String profileC;
	private String profileD;

    public final void parseResponse() {
        ByteArrayInputStream rawIn = new ByteArrayInputStream(payload);
        long length = StreamIO.readLength(rawIn);
        // A negative count, or one larger than the bytes still unread, is rejected before the
        // array is sized, so a corrupt length cannot allocate a huge array.
        if (length < 0 || length > rawIn.available()) {
            throw new IllegalArgumentException("invalid modem count: " + length);
        }
        int modemCount = (int) length;
        modems = new String[modemCount];

        for (int i = 0; i < modemCount; i++) {
            modems[i] = StreamIO.readString(rawIn);
            System.out.println("modem=" + modems[i]);
        }

        profileA = StreamIO.readString(rawIn);
        profileB = StreamIO.readString(rawIn);
        profileC = StreamIO.readString(rawIn);
        profileD = StreamIO.readString(rawIn);
    }

    public final void deliverResult() {
        System.out.println("get client configuration method excute");
        Settings.setModems(modems);
        // The first profile string lists the special accounts (key,name,number;...).
        Settings.setMembers(profileA);
        ConnectionManager mgr = ConnectionManager.getInstance();
        // A session is started only from state -1, and the null argument leaves
        // ConnectionManager.callback null for that session.
        if (mgr.getState() == -1) {
            mgr.beginSession(null);
        }
    }

    public final byte[] encodeRequest() {
        return new byte[]{0x05};
    }

    /**
     * 返回指令代号.
     */
    public final short getType() {
        return 8;
    }

    /**
     * 设置指令返回数据包.
     */
    public final void setData(byte[] payload) {
        this.payload = payload;
    }
}
