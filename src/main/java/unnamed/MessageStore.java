/*
 * Keeps messages in MIDP record stores as fixed 84-byte index records plus variable-length body
 * records, with each index record pointing to its body by record id and store name. A static
 * initializer finds the numbered stores that already exist. addMessage and updateMessage serialize
 * a MessageData body, put it in the first store with room (creating the next numbered store when
 * none has room), and then write or rewrite the index record. Readers take a CodeMessage (the
 * index store name and record id), decode fields straight from the index bytes, and follow the
 * reference to the body for text, extra receivers or parts. Every method that opens a store
 * synchronizes on one shared lock, and the file also holds text, media-kind and member helpers.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.Date;
import java.util.Vector;

import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

/**
 * Message store. This class maintains two sets of record stores: index
 * records ("msgIndex", "msgIndex1", ...) and message bodies ("message",
 * "message1", ...).
 *
 * Index record layout: bytes 0-15 guid, 16-19 timestamp, 20-27 sender,
 * 28-35 first receiver, 36 flags, 37 part count, 38 type, 39-62 reference
 * to the body record (4 byte id, 20 byte store name), 63 status,
 * 64-83 preview text (10 chars, big endian).
 **/
public final class MessageStore {
  /**
   * Monitor shared by every method that reads or writes the stores, so a body write and its index
   * write finish before another caller sees either store.
   */
  private static Object lock;
  private static String indexPrefix = "msgIndex";
  private static String messagePrefix = "message";
  /**
   * Names of the index stores found at class load or created by addMessage, in creation order; the
   * insert loops walk this list to find room.
   */
  private static Vector indexStores;
  /**
   * Names of the body stores, in the same order as their numeric suffix: position 0 is the bare
   * prefix and position i is the prefix followed by i.
   */
  private static Vector messageStores;
  /**
   * Result codes returned by addMessage and updateMessage: OK on success or when nothing had to be
   * done, ERROR on any throwable, and FULL when even a newly created store lacks room.
   */
  public static byte RESULT_OK = 0;
  public static byte RESULT_ERROR = 1;
  public static byte RESULT_FULL = 2;

  static {
    MessageStore.lock = new Object();
    MessageStore.indexStores = new Vector();
    MessageStore.messageStores = new Vector();
    // Probes the bare prefix, then the prefix followed by 1, 2 and so on, and stops at the first
    // name that does not exist. If "msgIndex" and "msgIndex2" exist but "msgIndex1" does not, only
    // "msgIndex" is registered.
    for(int i = 0;;++i) {
      String s = MessageStore.indexPrefix;
      if(i > 0) {
        s = MessageStore.indexPrefix + i;
      }

      if(!ConfigStore.recordStoreExists(s)) {
        break;
      }

      MessageStore.indexStores.addElement(s);
    }

    for(int i = 0;;++i) {
      String s = MessageStore.messagePrefix;
      if(i > 0) {
        s = MessageStore.messagePrefix + i;
      }

      if(!ConfigStore.recordStoreExists(s)) {
        break;
      }

      MessageStore.messageStores.addElement(s);
    }
  }

  /**
   * Scans every index record in every index store and returns a CodeMessage for each match, in
   * store order and then enumeration order within a store. Stores that fail to open or enumerate
   * are skipped after printing the trace.
   */
  public static Vector listMessages(byte type) {
    synchronized(MessageStore.lock) {
      Vector vector = new Vector();
      for(int i = 0; i < MessageStore.indexStores.size(); ++i) {
        String s = (String) MessageStore.indexStores.elementAt(i);
        RecordStore store = null;

        try {
          store = RecordStore.openRecordStore(s, false);
          RecordEnumeration enumeration = store.enumerateRecords(null, null, false);
          while(enumeration.hasNextElement()) {
            int recordId;
            byte[] record;
            // Only records with a nonzero byte 39, which is the lowest byte of the body record id
            // written by packRef, are listed.
            if((recordId = enumeration.nextRecordId()) != -1 && (record = store.getRecord(recordId)) != null) {
              // Type 5 selects the messages whose flag bit 1 (value 2, set by markDeleted) is set,
              // whatever their type. Any other type selects records with that type in byte 38 and
              // bit 1 clear.
              if(type == 5) {
                if(record[39] != 0 && (record[36] & 2) != 0) {
                  vector.addElement(new CodeMessage(recordId, s));
                }
              }
              else if(record[39] != 0 && record[38] == type && (record[36] & 2) == 0) {
                vector.addElement(new CodeMessage(recordId, s));
              }
            }
          }
        }
        catch(RecordStoreException ex) {
          ex.printStackTrace();
        }

        // Runs after a failure too; if openRecordStore threw, store is still null, and the
        // resulting exception is caught and printed here.
        try {
          store.closeRecordStore();
        }
        catch(Exception ex) {
          ex.printStackTrace();
        }
      }

      return vector;
    }
  }

  /**
   * Builds the whole list and counts it, so the cost is the same full scan of every index store.
   */
  public static int countMessages(byte type) {
    return MessageStore.listMessages(type).size();
  }

  /**
   * Counts the same records listMessages would return, minus those with flag bit 2 set.
   * markRead sets that bit, so it marks a message as no longer counted here.
   */
  public static int countUnread(byte type) {
    synchronized(MessageStore.lock) {
      int count = 0;
      for(int i = 0; i < MessageStore.indexStores.size(); ++i) {
        String s = (String) MessageStore.indexStores.elementAt(i);
        RecordStore store = null;

        try {
          store = RecordStore.openRecordStore(s, false);
          RecordEnumeration enumeration = store.enumerateRecords(null, null, false);
          while(enumeration.hasNextElement()) {
            int recordId;
            byte[] record;
            if((recordId = enumeration.nextRecordId()) != -1 && (record = store.getRecord(recordId)) != null) {
              // addMessage sets bit 2 whenever type is nonzero, and updateMessage always sets it,
              // so such records are counted here only if that bit is later cleared.
              if(type == 5) {
                if(record[39] != 0 && (record[36] & 2) != 0 && (record[36] & 4) == 0) {
                  ++count;
                }
              }
              else if(record[39] != 0 && record[38] == type && (record[36] & 2) == 0 && (record[36] & 4) == 0) {
                ++count;
              }
            }
          }
        }
        catch(RecordStoreException ex) {
          ex.printStackTrace();
        }

        try {
          store.closeRecordStore();
        }
        catch(Exception ex) {
          ex.printStackTrace();
        }
      }

      return count;
    }
  }

  public static byte getType(CodeMessage message) {
    synchronized(MessageStore.lock) {
      // The index record is read through ConfigStore by store name and record id. Byte 38 holds
      // the type written by addMessage or setType.
      byte[] record = ConfigStore.readRecord(message.getStoreName(), message.getRecordId());
      return record[38];
    }
  }

  public static String getSubject(CodeMessage message) {
    synchronized(MessageStore.lock) {
      StringBuffer buffer = new StringBuffer();
      byte[] record = ConfigStore.readRecord(message.getStoreName(), message.getRecordId());
      // Decodes the 10-character preview at bytes 64-83, two bytes per char with the high byte
      // first. Bytes 0x00, 0x41 give 'A', and the 0x00, 0x20 padding gives trailing spaces.
      for(int i = 0; i < 20; i += 2) {
        char c = (char) (((char)record[i + 1 + 64]) & 255);
        c |= (((char)record[i + 64]) & 255) << 8;
        buffer.append(c);
      }

      return buffer.toString();
    }
  }

  public static PhoneNumber getSenderId(CodeMessage message) {
    synchronized(MessageStore.lock) {
      byte[] record = ConfigStore.readRecord(message.getStoreName(), message.getRecordId());
      long number = 0L;
      // Bytes 20-27 hold the sender little-endian. Reading from byte 27 down to 20 and shifting
      // left each time puts byte 27 in the top position and byte 20 in the lowest.
      for(int i = 0; i < 8; ++i) {
        number <<= 8;
        number |= ((long)record[27 - i]) & 255L;
      }

      return new PhoneNumber(number);
    }
  }

  /**
   * Builds the 24-byte body reference kept at index bytes 39-62. The id goes into bytes 0-3 lowest
   * byte first, so 300 becomes 0x2C, 0x01, 0, 0. The store name is padded with spaces to 20
   * characters and its first 20 bytes are copied after the id.
   */
  private static byte[] packRef(int id, String s) {
    byte[] ref = new byte[24];
    for(int i = 0; i < 4; ++i) {
      ref[i] = (byte)(id & 255);
      id >>>= 8;
    }

    int length = s.length();
    // Names longer than 20 characters get no padding here, and the copy below keeps only their
    // first 20 bytes.
    for(int i = 0; i < 20 - length; ++i) {
      s = s + " ";
    }

    byte[] nameBytes = s.getBytes();
    System.arraycopy(nameBytes, 0, ref, 4, 20);
    return ref;
  }

  /**
   * Inverse of the id half of packRef. Each byte is made unsigned and multiplied by 256 to the
   * power of its position: 0x2C, 0x01, 0, 0 gives 44 + 1*256 = 300.
   */
  private static int decodeInt(byte[] ref) {
    int value = 0;
    for(int i = 0; i < 4; ++i) {
      int b = ((int)ref[i]);
      if(b < 0) {
        b += 0x100;
      }

      int factor = 1;
      for(int j = 0; j < i; ++j) {
        factor <<= 8;
      }

      value += b * factor;
    }

    return value;
  }

  private static String decodeName(byte[] ref) {
    // Drops the space padding that packRef added, so "message1" comes back unchanged.
    return new String(ref, 4, 20).trim();
  }

  /**
   * Overwrites one whole record in place; callers hold the lock and pass the full modified record.
   * Open or write failures are printed, not thrown.
   */
  private static void updateRecord(String s, int i, byte[] record) {
    RecordStore store = null;
    try {
      store = RecordStore.openRecordStore(s, false);
      store.setRecord(i, record, 0, record.length);
    }
    catch(RecordStoreException ex) {
      ex.printStackTrace();
    }

    try {
      store.closeRecordStore();
    }
    catch(Exception ex) {
      ex.printStackTrace();
    }
  }

  /**
   * Returns the first receiver from index bytes 28-35, followed by any extra receivers stored in
   * the body. A zero first receiver means none was stored, and an empty array is returned.
   */
  public static PhoneNumber[] getReceivers(CodeMessage message, boolean z) {
    synchronized(MessageStore.lock) {
      PhoneNumber first = null;
      PhoneNumber[] others = null;

      try {
        byte[] record = ConfigStore.readRecord(message.getStoreName(), message.getRecordId());
        long number = 0L;
        for(int i = 0; i < 8; ++i) {
          number <<= 8;
          number |= ((long)record[35 - i]) & 255L;
        }

        if(number == 0L) {
          return new PhoneNumber[0];
        }

        first = new PhoneNumber(number);
        byte[] ref = new byte[24];
        System.arraycopy(record, 39, ref, 0, ref.length);

        boolean hasMore;
        // Flag bit 3 is set on store only when the message had more than one receiver, so the body
        // is read only in that case.
        if((record[36] & 8) != 0) {
          hasMore = true;
        }
        else {
          hasMore = false;
        }

        if(hasMore) {
          int bodyId = MessageStore.decodeInt(ref);
          String bodyStore = MessageStore.decodeName(ref);
          byte[] body = ConfigStore.readRecord(bodyStore, bodyId);
          ByteArrayInputStream in = new ByteArrayInputStream(body);
          // Body layout starts with the text, which is read and discarded here, then the count of
          // extra receivers and that many phone numbers.
          StreamIO.readString(in);
          int count = StreamIO.readInt(in);
          others = new PhoneNumber[count];
          for(int i = 0; i < count; ++i) {
            others[i] = StreamIO.readPhoneNumber(in);
          }
        }
      }
      catch(Exception ex) {
        ex.printStackTrace();
      }

      if(others != null && others.length != 0) {
        PhoneNumber[] all = new PhoneNumber[others.length + 1];
        all[0] = first;
        if(others.length != 0) {
          System.arraycopy(others, 0, all, 1, others.length);
        }

        return all;
      }

      return new PhoneNumber[]{first};
    }
  }

  public static byte getFlags(CodeMessage message) {
    synchronized(MessageStore.lock) {
      byte[] record = ConfigStore.readRecord(message.getStoreName(), message.getRecordId());
      // Byte 36 holds the flag bits: bit 0 text, 1 marked deleted, 2 set by markRead or a nonzero
      // type, 3 several receivers, 4 a kind-18 part, 5 voice, 6 and 7 as set in addMessage.
      return record[36];
    }
  }

  public static byte getStatusByte(CodeMessage message) {
    synchronized(MessageStore.lock) {
      byte[] record = ConfigStore.readRecord(message.getStoreName(), message.getRecordId());
      // Byte 63 is the status byte: bit 0 marks a picture part and bit 1 marks kind 8.
      return record[63];
    }
  }

  /**
   * Follows the index reference at bytes 39-62 to the body record and returns its leading string.
   * Any failure along the way yields an empty string.
   */
  public static String getBody(CodeMessage message) {
    synchronized(MessageStore.lock) {
      try {
        byte[] record = ConfigStore.readRecord(message.getStoreName(), message.getRecordId());
        byte[] ref = new byte[24];
        System.arraycopy(record, 39, ref, 0, ref.length);
        int bodyId = MessageStore.decodeInt(ref);
        String bodyStore = MessageStore.decodeName(ref);
        byte[] body = ConfigStore.readRecord(bodyStore, bodyId);
        ByteArrayInputStream in = new ByteArrayInputStream(body);
        return StreamIO.readString(in);
      }
      catch(Exception ex) {
        ex.printStackTrace();
        return "";
      }
    }
  }

  /**
   * Status bit 1 is set by addMessage and updateMessage when the message kind is 8. It is reported
   * here as kind 8.
   */
  public static byte getKind(CodeMessage message) {
    synchronized(MessageStore.lock) {
      byte status = MessageStore.getStatusByte(message);
      if((status & 2) != 0) {
        return 8;
      }

      return 0;
    }
  }

  /**
   * Walks the body past the text and the extra receivers, then reads the part count and each
   * part's kind byte and data. The kind bytes are dropped here, so the array lines up by position
   * with getPartKinds. Any failure yields an empty array.
   */
  public static Object[] getParts(CodeMessage message) {
    synchronized(MessageStore.lock) {
      try {
        byte[] record = ConfigStore.readRecord(message.getStoreName(), message.getRecordId());
        byte[] ref = new byte[24];
        System.arraycopy(record, 39, ref, 0, ref.length);
        int bodyId = MessageStore.decodeInt(ref);
        String bodyStore = MessageStore.decodeName(ref);
        byte[] body = ConfigStore.readRecord(bodyStore, bodyId);
        ByteArrayInputStream in = new ByteArrayInputStream(body);
        StreamIO.readString(in);
        // skip the additional receivers, 8 bytes each
        in.skip(StreamIO.readInt(in) << 3);
        int count = StreamIO.readInt(in);
        Object[] values = new Object[count];
        for(int i = 0; i < count; ++i) {
          StreamIO.readByte(in);
          values[i] = StreamIO.readBytes(in);
        }

        return values;
      }
      catch(Exception ex) {
        ex.printStackTrace();
        return new Object[0];
      }
    }
  }

  /**
   * Same walk as getParts, but keeps the kind bytes and discards the data.
   */
  public static byte[] getPartKinds(CodeMessage message) {
    synchronized(MessageStore.lock) {
      try {
        byte[] record = ConfigStore.readRecord(message.getStoreName(), message.getRecordId());
        byte[] ref = new byte[24];
        System.arraycopy(record, 39, ref, 0, ref.length);
        int bodyId = MessageStore.decodeInt(ref);
        String bodyStore = MessageStore.decodeName(ref);
        byte[] body = ConfigStore.readRecord(bodyStore, bodyId);
        ByteArrayInputStream in = new ByteArrayInputStream(body);
        StreamIO.readString(in);
        // skip the additional receivers, 8 bytes each
        in.skip(StreamIO.readInt(in) << 3);
        // The count written by addMessage and updateMessage is the length of the part kinds array,
        // so this array has one entry per stored part.
        int count = StreamIO.readInt(in);
        byte[] kinds = new byte[count];
        for(int i = 0; i < count; ++i) {
          kinds[i] = StreamIO.readByte(in);
          StreamIO.readBytes(in);
        }

        return kinds;
      }
      catch(Exception ex) {
        ex.printStackTrace();
        return new byte[0];
      }
    }
  }

  /**
   * Bytes 0-7 hold the most significant half and bytes 8-15 the least significant half, each
   * lowest byte first, which matches how addMessage writes them. All sixteen bytes zero, which is
   * what a message stored without a GUID has, yields null.
   */
  public static Uuid getGuid(CodeMessage message) {
    synchronized(MessageStore.lock) {
      byte[] record = ConfigStore.readRecord(message.getStoreName(), message.getRecordId());
      long mostSig = 0L;
      long leastSig = 0L;
      for(int i = 0; i < 8; ++i) {
        mostSig <<= 8;
        mostSig |= ((long)record[7 - i]) & 255L;
      }

      for(int i = 0; i < 8; ++i) {
        leastSig <<= 8;
        leastSig |= ((long)record[15 - i]) & 255L;
      }

      if(mostSig != 0L || leastSig != 0L) {
        return new Uuid(mostSig, leastSig);
      }

      return null;
    }
  }

  /**
   * Linear scan of every index record in every store for a matching GUID. Returns true at the
   * first match, closing that store before returning.
   */
  public static boolean containsGuid(Uuid uuid) {
    synchronized(MessageStore.lock) {
      for(int i = 0; i < MessageStore.indexStores.size(); ++i) {
        String s = (String) MessageStore.indexStores.elementAt(i);
        RecordStore store = null;

        try {
          store = RecordStore.openRecordStore(s, false);
          RecordEnumeration enumeration = store.enumerateRecords(null, null, false);
          while(enumeration.hasNextElement()) {
            int recordId;
            if((recordId = enumeration.nextRecordId()) != -1) {
              byte[] record = store.getRecord(recordId);
              long mostSig = 0L;
              long leastSig = 0L;
              for(int j = 0; j < 8; ++j) {
                mostSig <<= 8;
                mostSig |= ((long)record[7 - j]) & 255L;
              }

              for(int j = 0; j < 8; ++j) {
                leastSig <<= 8;
                leastSig |= ((long)record[15 - j]) & 255L;
              }

              Uuid stored = new Uuid(mostSig, leastSig);
              // Records stored without a GUID decode to the nil value and are never reported as a
              // match, even when the argument itself is nil.
              if(!stored.equals(Uuid.NIL) && stored.equals(uuid)) {
                store.closeRecordStore();
                return true;
              }
            }
          }
        }
        catch(RecordStoreException ex) {
          ex.printStackTrace();
        }

        try {
          store.closeRecordStore();
        }
        catch(Exception ex) {
          ex.printStackTrace();
        }
      }

      return false;
    }
  }

  public static SchemeDate getTimestamp(CodeMessage message) {
    synchronized(MessageStore.lock) {
      byte[] record = ConfigStore.readRecord(message.getStoreName(), message.getRecordId());
      // Bytes 16-19 hold the seconds value lowest byte first; reading from byte 19 down rebuilds
      // it. Bytes 0x10, 0, 0, 0 give 16 seconds.
      int seconds = 0;
      for(int i = 0; i < 4; ++i) {
        seconds <<= 8;
        seconds |= ((int)record[19 - i]) & 255;
      }

      return new SchemeDate(seconds);
    }
  }

  /**
   * Returns the sort key of the first contact whose account number equals the given number's
   * value. Returns an empty string for a null number or when no contact matches. This method takes
   * no lock and reads only ContactStore.
   */
  public static String lookupName(PhoneNumber phoneNumber) {
    if(phoneNumber == null) {
      return "";
    }

    int count = ContactStore.count();
    for(int i = 0; i < count; ++i) {
      ContactEntry entry = ContactStore.getEntry(i);
      if(entry.getAccount() != null && phoneNumber.getValue() == entry.getAccount().getValue()) {
        return entry.getSortKey();
      }
    }

    return "";
  }

  public static void markRead(CodeMessage message, boolean z) {
    synchronized(MessageStore.lock) {
      byte[] record = ConfigStore.readRecord(message.getStoreName(), message.getRecordId());
      // ORs in bit 2 (value 4). When the bit is already set, the value is unchanged and the store
      // is not written.
      byte flags = (byte)((1 << 2) | record[36]);
      if(((int)flags) == ((int)record[36])) {
        return;
      }

      record[36] = flags;
      MessageStore.updateRecord(message.getStoreName(), message.getRecordId(), record);
      return;
    }
  }

  /**
   * Only acts on messages that have not been stored yet, which is a record id of -1. Anything
   * else returns 0 without writing. The body is written first and the index second, because the
   * index has to hold the body's store name and record id.
   */
  public static byte addMessage(MessageData data, boolean z, byte type) {
    // The lock is taken only after the trace line; the result starts as OK and is changed only by
    // a full store or a thrown error.
    System.out.println("before addmessage");
    byte result = RESULT_OK;
    synchronized(MessageStore.lock) {
      if(data.getRecordRef().getRecordId() != -1) {
        return RESULT_OK;
      }

      try {
        // The body layout written here must match what getBody, getReceivers, getParts and
        // getPartKinds read: text, extra receiver count, receivers 1..n-1, part count, then a
        // (kind, bytes) pair per part.
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        String text = data.getText();
        PhoneNumber[] receivers = data.getAddresses();
        byte[] partKinds = data.getPartKinds();
        Object[] parts = data.getParts();
        StreamIO.writeString(out, text);
        // The first receiver goes into the index record, so the body keeps only receivers 1 to
        // n-1. An empty array writes a count of 0 rather than -1.
        int extraReceivers = receivers.length - 1;
        if(extraReceivers < 0) {
          extraReceivers = 0;
        }

        StreamIO.writeInt(out, extraReceivers);
        for(int i = 1; i < receivers.length; ++i) {
          StreamIO.writePhoneNumber(out, receivers[i]);
        }

        int partCount = partKinds.length;
        StreamIO.writeInt(out, partCount);
        for(int i = 0; i < partCount; ++i) {
          StreamIO.writeByte(out, partKinds[i]);
          // Each part must be a byte array, and parts must have at least as many entries as
          // partKinds, or the cast or the index throws and the result becomes ERROR.
          StreamIO.writeBytes(out, ((byte[])parts[i]));
        }

        byte[] body = out.toByteArray();
        String storeName = MessageStore.messagePrefix;
        int recordId = 0;
        boolean needNewStore = true;
        boolean written = false;
        // Names are rebuilt from the loop position rather than taken from the list, so this relies
        // on the list holding the bare prefix first and then prefix+1, prefix+2 and so on. A store
        // is used only when its free space exceeds the body length plus 32 bytes.
        for(int i = 0; i < MessageStore.messageStores.size(); ++i) {
          if(i > 0) {
            storeName = MessageStore.messagePrefix + i;
          }

          RecordStore store = RecordStore.openRecordStore(storeName, false);
          if(store.getSizeAvailable() > body.length + 0x20) {
            recordId = store.addRecord(body, 0, body.length);
            store.closeRecordStore();
            written = true;
            needNewStore = false;
            break;
          }
          else {
            store.closeRecordStore();
          }
        }

        // With two registered stores the new one is named "message2"; with none, the bare prefix
        // is used. A new store that still lacks room is deleted again, and no index record is
        // written.
        if(needNewStore) {
          if(MessageStore.messageStores.size() > 0) {
            storeName = MessageStore.messagePrefix + MessageStore.messageStores.size();
          }

          RecordStore newStore = RecordStore.openRecordStore(storeName, true);
          System.out.println("create new name=" + storeName + "  size=" + newStore.getSizeAvailable());
          if(newStore.getSizeAvailable() > body.length + 0x20) {
            recordId = newStore.addRecord(body, 0, body.length);
            newStore.closeRecordStore();
            MessageStore.messageStores.addElement(storeName);
            written = true;
          }
          else {
            newStore.closeRecordStore();
            RecordStore.deleteRecordStore(storeName);
            written = false;
            result = RESULT_FULL;
          }
        }

        if(written) {
          // Index bytes 0-63 start as zero, so an absent GUID or receiver reads back as zero.
          byte[] index = new byte[84];
          for(int i = 0; i < 64; ++i) {
            index[i] = 0;
          }

          // Pre-fills the ten preview chars with spaces (0x00, 0x20) so a preview shorter than 10
          // chars reads back padded rather than holding NUL chars.
          for(int i = 0; i < 19; i += 2) {
            index[i + 64] = 0;
            index[i + 64 + 1] = 32;
          }

          Uuid guid = data.getGuid();
          SchemeDate date = data.getDate();
          PhoneNumber sender = data.getSender();
          byte count = ((byte)data.getParts().length);
          // Flag bits: 0 is nonempty text, 2 is a nonzero type, 3 is more than one receiver, 4 is
          // a part of kind 18, 5 is a voice part, 6 is z being false. Status bits: 0 is a
          // picture part, 1 is kind 8.
          byte flags = 0;
          byte status = 0;
          if(text != null && !text.equals("")) {
            flags = 1;
          }

          if(type != 0) {
            flags |= 1 << 2;
          }

          if(receivers.length > 1) {
            flags |= 1 << 3;
          }

          if(!z) {
            flags |= 1 << 6;
          }

          if(MessageStore.containsVoice(data.getPartKinds())) {
            flags |= 1 << 5;
          }

          if(MessageStore.containsImage(data.getPartKinds())) {
            status = 1;
          }

          if(data.getKind() == 8) {
            status |= 1 << 1;
          }

          for(int i = 0; i < partKinds.length; ++i) {
            if(partKinds[i] == 18) {
              flags |= 1 << 4;
              break;
            }
            else {
              if(partKinds[i] == 20) {
                // The compound assignment narrows 255 << 7 (0x7F80) to a byte, which keeps 0x80,
                // so a kind-20 part before any kind-18 part sets flag bit 7. The loop stops at the
                // first kind-18 part.
                flags |= 255 << 7;
              }
            }
          }

          if(text != null && !text.equals("")) {
            // Kind 8 texts are turned into a fixed sentence by inviteText, and other texts are cut
            // to 10 chars. Both stay within the 10 chars, or 20 bytes, of the preview field.
            // Newlines become spaces so the preview stays on one line.
            String shortText = data.getKind() == 8 ? MessageStore.inviteText(text) : (text.length() > 10 ? text.substring(0, 10) : text);
            String preview = shortText.replace('\n', ' ');
            for(int i = 0; i < preview.length(); ++i) {
              index[64 + (i << 1)] = ((byte)(((int)preview.charAt(i)) >>> 8));
              index[64 + (i << 1) + 1] = ((byte)preview.charAt(i));
            }
          }

          // The reference must point at the body record just added, so this step needs the record
          // id and store name chosen above.
          byte[] ref = MessageStore.packRef(recordId, storeName);
          for(int i = 0; i < 24; ++i) {
            index[i + 39] = ref[i];
          }

          index[37] = count;
          index[36] = flags;
          index[38] = type;
          index[63] = status;
          if(guid != null && !guid.equals(Uuid.NIL)) {
            long bits = guid.getMostSigBits();
            // Writes the most significant half into bytes 0-7 and then the least significant half
            // into bytes 8-15, each lowest byte first, the order getGuid and containsGuid read
            // back.
            for(int i = 0; i < 16; ++i) {
              if(i == 8) {
                bits = guid.getLeastSigBits();
              }

              index[i + 0] = ((byte)(bits & 255L));
              bits >>>= 8;
            }
          }

          // A message without a date is stamped with the current time, so byte range 16-19 is
          // never left zero by this path.
          if(date == null) {
            date = new SchemeDate(new Date());
          }

          int seconds = date.getSeconds();
          for(int i = 0; i < 4; ++i) {
            index[i + 16] = ((byte)seconds);
            seconds >>>= 8;
          }

          // The sender is written without a null check, so data.getSender() must be non-null; a
          // null leads to a Throwable that makes the result ERROR.
          long senderNumber = sender.getValue();
          for(int i = 0; i < 8; ++i) {
            index[i + 20] = ((byte)(senderNumber & 255L));
            senderNumber >>>= 8;
          }

          // Only the first receiver fits in the index; with no receivers, bytes 28-35 stay zero
          // and getReceivers returns an empty array.
          if(receivers.length > 0) {
            sender = receivers[0];
            long receiverNumber = sender.getValue();
            for(int i = 0; i < 8; ++i) {
              index[i + 28] = ((byte)(receiverNumber & 255L));
              receiverNumber >>>= 8;
            }
          }

          boolean needNewIndexStore = true;
          String indexName = MessageStore.indexPrefix;
          // Unlike the body loop, this takes names from the list itself, and the same 32-byte
          // margin applies. The new record's id is not kept here.
          for(int i = 0; i < MessageStore.indexStores.size(); ++i) {
            indexName = (String) MessageStore.indexStores.elementAt(i);
            RecordStore indexStore = RecordStore.openRecordStore(indexName, false);
            if(indexStore.getSizeAvailable() > index.length + 0x20) {
              indexStore.addRecord(index, 0, index.length);
              indexStore.closeRecordStore();
              needNewIndexStore = false;
              break;
            }
            else {
              indexStore.closeRecordStore();
            }
          }

          if(needNewIndexStore) {
            if(MessageStore.indexStores.size() > 0) {
              indexName = MessageStore.indexPrefix + MessageStore.indexStores.size();
            }

            RecordStore newIndexStore = RecordStore.openRecordStore(indexName, true);
            if(newIndexStore.getSizeAvailable() > index.length + 0x20) {
              newIndexStore.addRecord(index, 0, index.length);
              newIndexStore.closeRecordStore();
              MessageStore.indexStores.addElement(indexName);
            }
            else {
              newIndexStore.closeRecordStore();
              RecordStore.deleteRecordStore(indexName);
              result = RESULT_FULL;
            }
          }
        }
      }
      catch(OutOfMemoryError error) {
        result = RESULT_ERROR;
        System.gc();
      }
      catch(Throwable throwable) {
        result = RESULT_ERROR;
        throwable.printStackTrace();
      }

      return result;
    }
  }

  /**
   * Parses the text as XML and reads the type, inviter and invitee attributes of the chatInv
   * child. Type "0" uses the inviter's name, and types "1" and "2" use the invitee's name in fixed
   * sentences. Any other type gives an empty string. The result is cut to 10 chars so it fits the
   * preview field.
   */
  private static String inviteText(String s) {
    String text = "";
    XmlParser parser = new XmlParser();
    try {
      StringSource source = new StringSource(s);
      parser.parse(new XmlReader(source));
      BinaryPage element = parser.getRoot();
      element = element.getChild("chatInv");
      String type = element.getAttributeValue("type", "");
      String inviter = element.getAttributeValue("inviter", "");
      String invitee = element.getAttributeValue("invitee", "");
      if(type.equals("0")) {
        text = "\"" + inviter + "\"\u9080\u8bf7\u548c\u4f60\u901a\u8fc7iUU\u804a\u5929\uff0c\u5982\u679c\u540c\u610f\u5219\u53cc\u65b9\u53ef\u4ee5\u770b\u5230\u5f7c\u6b64\u7684\u624b\u673a\u53f7\u7801\uff0c\u4e0d\u540c\u610f\u53ef\u4ee5\u62d2\u7edd\u6216\u4e0d\u56de\u590d\u3002";
      }
      else if(type.equals("1")) {
        text = "\"" + invitee + "\"\u540c\u610f\u4e86\u52a0\u4f60\u4e3a\u8054\u7cfb\u4eba\u3002\u6b64\u8054\u7cfb\u4eba\u5df2\u7ecf\u5b58\u5165\u5230\u5730\u5740\u672c";
      }
      else if(type.equals("2")) {
        text = "\"" + invitee + "\"\u62d2\u7edd\u4e86\u60a8\u7684\u79c1\u804a\u9080\u8bf7";
      }
    }
    catch(IOException ex) {
      ex.printStackTrace();
    }

    if(text.length() > 10) {
      text = text.substring(0, 10);
    }

    return text;
  }

  /**
   * Only acts on messages that are already stored, meaning a record id other than -1. The type
   * byte 38 is kept from the existing index record, and flag bit 2 is always set.
   */
  public static byte updateMessage(MessageData data) {
    // A record id of -1 returns OK before the lock is taken, since nothing is read or written on
    // that path.
    byte result = RESULT_OK;
    if(data.getRecordRef().getRecordId() == -1) {
      return RESULT_OK;
    }

    synchronized(MessageStore.lock) {
      try {
        CodeMessage recordRef = data.getRecordRef();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        String text = data.getText();
        PhoneNumber[] receivers = data.getAddresses();
        byte[] partKinds = data.getPartKinds();
        Object[] parts = data.getParts();
        StreamIO.writeString(out, text);
        int extraReceivers = receivers.length - 1;
        if(extraReceivers < 0) {
          extraReceivers = 0;
        }

        StreamIO.writeInt(out, extraReceivers);
        for(int i = 1; i < receivers.length; ++i) {
          StreamIO.writePhoneNumber(out, receivers[i]);
        }

        int partCount = partKinds.length;
        StreamIO.writeInt(out, partCount);
        for(int i = 0; i < partCount; ++i) {
          StreamIO.writeByte(out, partKinds[i]);
          StreamIO.writeBytes(out, ((byte[])parts[i]));
        }

        byte[] body = out.toByteArray();
        String storeName = MessageStore.messagePrefix;
        int recordId = 0;
        boolean needNewStore = true;
        boolean written = false;

        // Reads the current index record to find where the old body lives, decoding its store name
        // and record id from bytes 39-62.
        RecordStore indexStore = RecordStore.openRecordStore(recordRef.getStoreName(), false);
        byte[] indexRecord = indexStore.getRecord(recordRef.getRecordId());
        indexStore.closeRecordStore();
        byte[] oldRef = new byte[24];
        System.arraycopy(indexRecord, 39, oldRef, 0, oldRef.length);
        String oldStoreName = MessageStore.decodeName(oldRef);
        int oldRecordId = MessageStore.decodeInt(oldRef);
        RecordStore oldStore = RecordStore.openRecordStore(oldStoreName, false);
        // Keeps the body in place when the store can absorb the growth. With an old record of 100
        // bytes, a new body of 500 and 300 bytes free, 300 <= 400 holds and the body is moved.
        // With 450 bytes free it is rewritten in place.
        if(oldStore.getSizeAvailable() <= body.length - oldStore.getRecordSize(oldRecordId)) {
          // the old store has no room for the new body, put it into another one
          for(int i = 0; i < MessageStore.messageStores.size(); ++i) {
            if(i > 0) {
              storeName = MessageStore.messagePrefix + i;
            }

            RecordStore store = RecordStore.openRecordStore(storeName, false);
            if(store.getSizeAvailable() > body.length + 0x20) {
              recordId = store.addRecord(body, 0, body.length);
              store.closeRecordStore();
              written = true;
              needNewStore = false;
              break;
            }
            else {
              store.closeRecordStore();
            }
          }

          // As in addMessage, a new store that lacks room is deleted again. The result is then
          // FULL, written stays false, and the index record and old body are left as they were.
          if(needNewStore) {
            if(MessageStore.messageStores.size() > 0) {
              storeName = MessageStore.messagePrefix + MessageStore.messageStores.size();
            }

            RecordStore newStore = RecordStore.openRecordStore(storeName, true);
            if(newStore.getSizeAvailable() > body.length + 0x20) {
              recordId = newStore.addRecord(body, 0, body.length);
              newStore.closeRecordStore();
              MessageStore.messageStores.addElement(storeName);
              written = true;
            }
            else {
              newStore.closeRecordStore();
              RecordStore.deleteRecordStore(storeName);
              result = RESULT_FULL;
            }
          }

          oldStore.closeRecordStore();
        }
        else {
          storeName = oldStoreName;
          recordId = oldRecordId;
          oldStore.setRecord(recordId, body, 0, body.length);
          oldStore.closeRecordStore();
          written = true;
        }

        if(written) {
          // The index is re-read and edited in place, so the GUID, timestamp, sender and receiver
          // fields are only overwritten when new values are written below. Byte 38 keeps its old
          // type.
          byte[] index = ConfigStore.readRecord(recordRef.getStoreName(), recordRef.getRecordId());
          // Clears the preview back to ten spaces so a shorter new preview does not leave
          // characters from the old one behind.
          for(int i = 0; i < 19; i += 2) {
            index[i + 64] = 0;
            index[i + 64 + 1] = 32;
          }

          Uuid guid = data.getGuid();
          SchemeDate date = data.getDate();
          PhoneNumber sender = data.getSender();
          byte count = ((byte)data.getParts().length);
          // Flags are rebuilt from zero, so bits 1 and 6 of the stored value are not carried over,
          // and bit 6 is never set on this path.
          byte flags = 0;
          byte status = 0;
          if(text != null && !text.equals("")) {
            flags |= 1;
          }

          flags |= 1 << 2;
          if(receivers.length > 1) {
            flags |= 1 << 3;
          }

          if(MessageStore.containsVoice(data.getPartKinds())) {
            flags |= 1 << 5;
          }

          if(MessageStore.containsImage(data.getPartKinds())) {
            status |= 1;
          }

          if(data.getKind() == 8) {
            status |= 1 << 1;
          }

          for(int i = 0; i < partKinds.length; ++i) {
            if(partKinds[i] == 18) {
              flags |= 1 << 4;
              break;
            }
            else {
              if(partKinds[i] == 20) {
                flags |= 255 << 7;
              }
            }
          }

          if(text != null && !text.equals("")) {
            String shortText = data.getKind() == 8 ? MessageStore.inviteText(text) : (text.length() > 10 ? text.substring(0, 10) : text);
            String preview = shortText.replace('\n', ' ');
            for(int i = 0; i < preview.length(); ++i) {
              index[64 + (i << 1)] = ((byte)(((int)preview.charAt(i)) >>> 8));
              index[64 + (i << 1) + 1] = ((byte)preview.charAt(i));
            }
          }

          // storeName and recordId are either the old location (in-place rewrite) or the new one
          // chosen above, so the reference always matches where the body now is.
          byte[] ref = MessageStore.packRef(recordId, storeName);
          for(int i = 0; i < 24; ++i) {
            index[i + 39] = ref[i];
          }

          index[37] = count;
          index[36] = flags;
          index[63] = status;
          if(guid != null && !guid.equals(Uuid.NIL)) {
            long bits = guid.getMostSigBits();
            for(int i = 0; i < 16; ++i) {
              if(i == 8) {
                bits = guid.getLeastSigBits();
              }

              index[i + 0] = ((byte)(bits & 255L));
              bits >>>= 8;
            }
          }

          if(date == null) {
            date = new SchemeDate(new Date());
          }

          int seconds = date.getSeconds();
          for(int i = 0; i < 4; ++i) {
            index[i + 16] = ((byte)seconds);
            seconds >>>= 8;
          }

          long senderNumber = sender.getValue();
          for(int i = 0; i < 8; ++i) {
            index[i + 20] = ((byte)(senderNumber & 255L));
            senderNumber >>>= 8;
          }

          if(receivers.length > 0) {
            sender = receivers[0];
            long receiverNumber = sender.getValue();
            for(int i = 0; i < 8; ++i) {
              index[i + 28] = ((byte)(receiverNumber & 255L));
              receiverNumber >>>= 8;
            }
          }

          RecordStore updatedIndexStore = RecordStore.openRecordStore(recordRef.getStoreName(), false);
          // The index is rewritten before any old body is removed.
          updatedIndexStore.setRecord(recordRef.getRecordId(), index, 0, index.length);
          updatedIndexStore.closeRecordStore();
          // A body moved to another store leaves its old record, deleted once the index points away.
          if(recordId != oldRecordId || !storeName.equals(oldStoreName)) {
            oldStore = RecordStore.openRecordStore(oldStoreName, false);
            oldStore.deleteRecord(oldRecordId);
            oldStore.closeRecordStore();
          }
        }
      }
      catch(OutOfMemoryError error) {
        result = RESULT_ERROR;
        System.gc();
      }
      catch(Throwable throwable) {
        result = RESULT_ERROR;
        throwable.printStackTrace();
      }

      return result;
    }
  }

  public static void markDeleted(CodeMessage message) {
    synchronized(MessageStore.lock) {
      byte[] record = ConfigStore.readRecord(message.getStoreName(), message.getRecordId());
      // ORs in bit 1 (value 2), the bit listMessages(5) selects on. The store is written only if
      // the bit was clear.
      byte flags = (byte)((1 << 1) | record[36]);
      if(((int)flags) == ((int)record[36])) {
        return;
      }

      record[36] = flags;
      MessageStore.updateRecord(message.getStoreName(), message.getRecordId(), record);
      return;
    }
  }

  /**
   * Changes only byte 38, and skips the write when the type already matches.
   */
  public static void setType(CodeMessage message, byte type) {
    synchronized(MessageStore.lock) {
      byte[] record = ConfigStore.readRecord(message.getStoreName(), message.getRecordId());
      if(type == record[38]) {
        return;
      }

      record[38] = type;
      MessageStore.updateRecord(message.getStoreName(), message.getRecordId(), record);
      return;
    }
  }

  /**
   * Removes the body record first, then the index record. Each step has its own try block, so the
   * index record is still deleted when the body record is already gone or its store fails to open.
   */
  public static void deleteMessage(CodeMessage message) {
    synchronized(MessageStore.lock) {
      try {
        byte[] record = ConfigStore.readRecord(message.getStoreName(), message.getRecordId());
        byte[] ref = new byte[24];
        System.arraycopy(record, 39, ref, 0, ref.length);
        String s = MessageStore.decodeName(ref);
        int i = MessageStore.decodeInt(ref);
        try {
          RecordStore bodyStore = RecordStore.openRecordStore(s, false);
          bodyStore.deleteRecord(i);
          bodyStore.closeRecordStore();
        }
        catch(Exception ex) {
          ex.printStackTrace();
        }

        try {
          RecordStore indexStore = RecordStore.openRecordStore(message.getStoreName(), false);
          indexStore.deleteRecord(message.getRecordId());
          indexStore.closeRecordStore();
        }
        catch(Exception ex) {
          ex.printStackTrace();
        }
      }
      catch(Exception ex) {
        ex.printStackTrace();
      }
    }
  }

  public static void unmarkDeleted(CodeMessage message) {
    synchronized(MessageStore.lock) {
      byte[] record = ConfigStore.readRecord(message.getStoreName(), message.getRecordId());
      // The mask ~2 & 255 is 0xFD, which clears only bit 1; flags 0x07 become 0x05.
      byte flags = (byte)(((~(1 << 1)) & 255) & record[36]);
      if(((int)flags) == ((int)record[36])) {
        return;
      }

      record[36] = flags;
      MessageStore.updateRecord(message.getStoreName(), message.getRecordId(), record);
      return;
    }
  }

  /**
   * Returns 160 when the UTF-8 encoding has exactly one byte per char, meaning every char is in
   * the ASCII range. Otherwise it returns 70. "hello" gives 160, and "héllo" (5 chars, 6 bytes)
   * gives 70. If the encoding is unavailable, the default of 70 stays.
   */
  public static int segmentLimit(String s) {
    byte[] bytes = null;
    try {
      bytes = s.getBytes("utf-8");
    }
    catch(UnsupportedEncodingException ex) {
      ex.printStackTrace();
    }

    int limit = 70;
    if(bytes != null) {
      if(s.length() == bytes.length) {
        limit = 160;
      }
      else {
        limit = 70;
      }
    }

    return limit;
  }

  /**
   * Cuts the text into pieces of the given length, with the last piece holding the rest: "abcdefg"
   * with length 3 gives "abc", "def", "g". Because the loop runs at least once, an empty string
   * yields one empty piece.
   */
  public static String[] splitText(String s, int length) {
    int start = 0;
    Vector vector = new Vector();
    do {
      String part;
      if(start + length < s.length()) {
        part = s.substring(start, start + length);
      }
      else {
        part = s.substring(start);
      }

      vector.addElement(part);
      start += length;
    } while(start < s.length());

    String[] result = new String[vector.size()];
    vector.copyInto(result);
    return result;
  }

  /**
   * Appends a blank line and a template to the trimmed text, using template 1 when z is true and
   * template 0 otherwise. Neither is used unless at least two templates exist. With maxLength 70
   * and 60 chars of text, 10 remain, then 8 after the blank line, so a 7-char template fits.
   */
  public static String withSignature(String s, int maxLength, boolean z) {
    String[] templates = Settings.getTemplates();
    s = s.trim();
    int remaining = maxLength - s.length();
    StringBuffer buffer = new StringBuffer("");
    if(s.length() > 0) {
      buffer.append("\n\n");
      remaining -= buffer.length();
    }

    if(z) {
      if(templates.length >= 2 && templates[1].length() < remaining) {
        buffer.append(templates[1]);
        remaining -= templates[1].length();
      }
    }
    else if(templates.length >= 2 && templates[0].length() < remaining) {
      buffer.append(templates[0]);
      remaining -= templates[0].length();
    }

    // When the text alone leaves less than the two chars the blank line needs, the whole suffix is
    // dropped. Text of 69 chars with maxLength 70 gives 1 - 2 = -1, and the text is returned
    // alone.
    if(remaining < 0) {
      buffer.setLength(0);
    }

    return s + buffer;
  }

  /**
   * Encodes the number as 8 bytes, lowest first, in Base32 and appends the configured prefix plus
   * that code on its own line. The text is cut so text, newline and footer together are at most 70
   * chars. A 20-char footer keeps at most 49 chars of text.
   */
  public static String withFooter(String s, PhoneNumber phoneNumber) {
    long number = phoneNumber.getValue();
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    for(int i = 0; i < 8; ++i) {
      out.write(((byte)(number & 255L)));
      number >>>= 8;
    }

    byte[] bytes = out.toByteArray();
    String encoded = Base32Codec.encode(bytes);
    String footer = Settings.getPrefix() + encoded;
    int length = 0x46 - footer.length() - 1;
    if(length > s.length()) {
      length = s.length();
    }

    return s.substring(0, length) + "\n" + footer;
  }

  /**
   * Kinds 16, 18 and 20 are voice parts (amr, wav, wma) and set flag bit 5 on store.
   */
  public static boolean containsVoice(byte[] kinds) {
    if(kinds != null) {
      for(int i = 0; i < kinds.length; ++i) {
        if(kinds[i] == 16 || kinds[i] == 18 || kinds[i] == 20) {
          return true;
        }
      }
    }

    return false;
  }

  /**
   * Kinds 0 to 5 are the values imageTypeOf returns, so any kind produced there counts as a
   * picture and sets status bit 0 on store.
   */
  public static boolean containsImage(byte[] kinds) {
    if(kinds != null) {
      for(int i = 0; i < kinds.length; ++i) {
        if(kinds[i] == 0 || kinds[i] == 1 || kinds[i] == 2 || kinds[i] == 3 || kinds[i] == 4 || kinds[i] == 5) {
          return true;
        }
      }
    }

    return false;
  }

  /**
   * Maps a file extension, case-insensitively, to a picture kind: jpg and jpeg 0, png 1, gif 2,
   * bmp 3, tiff 4, and anything else 5.
   */
  public static byte imageTypeOf(String s) {
    s = s.toLowerCase();
    if(!s.equals("jpg") && !s.equals("jpeg")) {
      if(s.equals("bmp")) {
        return 3;
      }

      if(s.equals("gif")) {
        return 2;
      }

      if(s.equals("png")) {
        return 1;
      }

      if(s.equals("tiff")) {
        return 4;
      }

      return 5;
    }

    return 0;
  }

  /**
   * Returns the position of the first configured member whose owner number equals the given
   * number's value, skipping members without an owner. Returns -1 when none matches.
   */
  public static int indexOfUser(PhoneNumber phoneNumber) {
    StreamIO[] members = Settings.getMembers();
    for(int i = 0; i < members.length; ++i) {
      PhoneNumber owner = members[i].getOwner();
      if(owner != null && owner.getValue() == phoneNumber.getValue()) {
        return i;
      }
    }

    return -1;
  }

  public static boolean containsUser(PhoneNumber phoneNumber) {
    int index = MessageStore.indexOfUser(phoneNumber);
    if(index != -1) {
      return true;
    }

    return false;
  }

  /**
   * Entries are separated by ';' and fields by ','. Only entries with exactly three fields become
   * members, with the third field parsed as the phone number. "a,b,123;x,y" yields one member, and
   * a null string yields an empty array.
   */
  public static StreamIO[] parseMembers(String s) {
    Vector vector = new Vector();
    if(s != null) {
      String[] entries = StringUtil.split(s, ';');
      for(int i = 0; i < entries.length; ++i) {
        String[] fields = StringUtil.split(entries[i], ',');
        if(fields.length == 3) {
          String first = fields[0];
          String second = fields[1];
          String number = fields[2];
          PhoneNumber phoneNumber = new PhoneNumber(number);
          vector.addElement(new StreamIO(first, second, phoneNumber));
        }
      }
    }

    StreamIO[] members = new StreamIO[vector.size()];
    vector.copyInto(members);
    return members;
  }
}
