/*
 * Holds a packet's type, id, flags and payload, either given directly or taken from a message, and
 * serializes them into a byte array with little-endian multi-byte fields and a trailing zero byte.
 */
package unnamed;

public final class Packet {
  private byte type;
  private short id;
  private byte flags;
  private byte[] payload;
  
  public Packet(byte type, short id, byte flags, byte[] payload) {
    this.type = type;
    this.id = id;
    this.flags = flags;
    this.payload = payload;
  }
  
  public Packet(Message message){
    // Packets built from a message always get type 0.
    type=0;
    id=message.getId();
    flags=message.getFlags();
    if(message instanceof BinaryMessage)
      payload = ((BinaryMessage)message).getData();
    // Checked after the binary case, so this payload wins if a message is both types.
    if(message instanceof ContentMessage)
      payload = ((ContentMessage)message).getPayload();
  }

  public final byte[] getPayload() {
    return payload;
  }

  public final byte getFlags() {
    return flags;
  }

  public final short getId() {
    return id;
  }
  
  
  public final byte[] toBytes() {
    // long payloads use a 0xFFFF marker followed by a 4-byte length
    int lengthLength = 2;
    if (payload.length >= 65535) lengthLength += 4;
    
    // Header, length field, payload and trailing byte; a 10-byte payload gives 1+2+1+2+10+1 = 17
    // bytes.
    byte[] data = new byte[1 + 2 + 1 + lengthLength + payload.length + 1];
    int i = 0;
    data[i++] = type;
    // The id is written low byte first.
    data[i++] = (byte)(id);
    data[i++] = (byte)(id >>> 8);
    data[i++] = flags;
    if (payload.length >= 65535) {
      data[i++] = (byte)0xFF;
      data[i++] = (byte)0xFF;
      // The four length bytes go low byte first, after the two 0xFF marker bytes.
      data[i++] = (byte)(payload.length);
      data[i++] = (byte)(payload.length >>> 8);
      data[i++] = (byte)(payload.length >>> 16);
      data[i++] = (byte)(payload.length >>> 24);
    } else {
      data[i++] = (byte)(payload.length);
      data[i++] = (byte)(payload.length >>> 8);
    }
    System.arraycopy(payload, 0, data, i, payload.length);
    data[i + payload.length] = 0x00; // trailing zero byte
    return data;
  }

}
