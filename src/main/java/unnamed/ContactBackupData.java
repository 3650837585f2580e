/*
 * Sends the numbers of a set of contacts as one blocking request of type 353 and reads back a list
 * of short ids. encodeRequest writes a count followed by each contact's phone number. setData
 * stores the reply bytes in payload, and parseResponse decodes them into ids. deliverResult then
 * hands the whole request to a new InviteNotifier thread, and the static accessors expose ids,
 * contacts and name to code in the same package.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

public final class ContactBackupData
  extends BlockingRequest
{
  private short[] ids;
  private ContactEntry[] contacts;
  private String name = "";
  
  public ContactBackupData(ContactEntry[] paramArrayOfContactEntry, String paramString)
  {
    contacts = paramArrayOfContactEntry;
    name = paramString;
  }
  
  public final void parseResponse()
  {
    ByteArrayInputStream localByteArrayInputStream = new ByteArrayInputStream(payload);
    long l = StreamIO.readLength(localByteArrayInputStream);
    // A negative count, or one above half the remaining bytes, yields an empty id array instead of
    // a read past the data; with 10 bytes left, a count of 5 is read and a count of 6 is rejected.
    if ((l < 0L) || (l > localByteArrayInputStream.available() / 2))
    {
      ids = new short[0];
      return;
    }
    int i = (int)l;
    ids = new short[i];
    for (int j = 0; j < i; j++) {
      ids[j] = StreamIO.readShort(localByteArrayInputStream);
    }
  }
  
  public final void deliverResult()
  {
    new InviteNotifier(this).start();
  }
  
  public final byte[] encodeRequest()
  {
    ByteArrayOutputStream localByteArrayOutputStream = new ByteArrayOutputStream();
    int i = contacts.length;
    StreamIO.writeLength(localByteArrayOutputStream, i);
    for (int j = 0; j < i; j++) {
      StreamIO.writePhoneNumber(localByteArrayOutputStream, contacts[j].getAccount());
    }
    return localByteArrayOutputStream.toByteArray();
  }
  
  public final short getType()
  {
    return 353;
  }
  
  public final void setData(byte[] paramArrayOfByte)
  {
    payload = paramArrayOfByte;
  }
  
  static short[] getIds(ContactBackupData paramContactBackupData)
  {
    return paramContactBackupData.ids;
  }
  
  static ContactEntry[] getContacts(ContactBackupData paramContactBackupData)
  {
    return paramContactBackupData.contacts;
  }
  
  static String getName(ContactBackupData paramContactBackupData)
  {
    return paramContactBackupData.name;
  }
}
