/*
 * Holds one message: its store reference, id, kind, text, sender, addresses, date and two parallel
 * arrays of attachment parts and their kind codes. Factory methods make blank messages of kinds 0,
 * 1 and 8 sent from the phone's own number. addPart and the two remove methods rebuild both part
 * arrays together, so index i in each refers to the same part. Two static helpers resize images,
 * one by clipped drawing and one by copying ARGB pixels.
 */
package unnamed;

import java.util.Date;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class MessageData
{
  private CodeMessage recordRef;
  private Uuid guid;
  private byte kind;
  private String text;
  private PhoneNumber sender;
  private PhoneNumber[] addresses;
  private Object[] parts;
  private byte[] partKinds;
  private SchemeDate date;
  
  public MessageData() {}
  
  public static Image scaleToWidth(Image image, int width)
  {
    try
    {
      int sourceWidth = image.getWidth();
      int sourceHeight = image.getHeight();
      // Keeps the aspect ratio with integer division: a 200x100 image scaled to width 50 gets
      // height 25. A zero source width, or a height that rounds to zero, throws and ends in the
      // null return.
      int height = width * sourceHeight / sourceWidth;
      Image scaled = Image.createImage(width, height);
      Graphics graphics = scaled.getGraphics();
      // draws one clipped pixel at a time, shifting the source so the sampled pixel lands there
      for (int m = 0; m < height; m++) {
        for (int n = 0; n < width; n++)
        {
          graphics.setClip(n, m, 1, 1);
          // For example, source width 200 and target width 50 at n = 10 draw at offset -30, so
          // source column 40 lands on x = 10.
          graphics.drawImage(image, n - n * sourceWidth / width, m - m * sourceHeight / height, Graphics.TOP | Graphics.LEFT);
        }
      }
      return scaled;
    }
    catch (Throwable failure) {}
    return null;
  }
  
  /** Nearest-neighbour resample of the image to the given width and height. */
  public static Image resampleToGrid(Image image, int width, int height, int unused)
  {
    int sourceWidth = image.getWidth();
    int sourceHeight = image.getHeight();
    int[] target = new int[width * height];
    int[] source = new int[image.getWidth() * image.getHeight()];
    // Copies every source pixel as an ARGB int into one row-major array, so pixel (x, y) is at x +
    // y * sourceWidth.
    image.getRGB(source, 0, image.getWidth(), 0, 0, image.getWidth(), image.getHeight());
    for (int k = 0; k < height; k++) {
      for (int m = 0; m < width; m++) {
        // Source column is m*sourceWidth/width and source row is k*sourceHeight/height, and the
        // row is truncated before it is multiplied by the width. For example, halving a 100-wide
        // image reads columns 0, 2, 4, and so on.
        target[(m + k * width)] = source[(m * sourceWidth / width + k * sourceHeight / height * sourceWidth)];
      }
    }
    // Passing true keeps the alpha channel of the copied pixels.
    return Image.createRGBImage(target, width, height, true);
  }
  
  public MessageData(CodeMessage recordRef, Uuid guid, byte kind, String text, Object[] parts, byte[] partKinds, PhoneNumber sender, PhoneNumber[] addresses, SchemeDate date)
  {
    // The arrays are stored as given, not copied, so later changes made through the caller's
    // references show here.
    this.recordRef = recordRef;
    this.guid = guid;
    this.kind = kind;
    this.text = text;
    this.parts = parts;
    this.partKinds = partKinds;
    this.sender = sender;
    this.addresses = addresses;
    this.date = date;
  }
  
  /**
   * Draft, outbox and report messages differ only in kind (0, 1 and 8). Each starts with an
   * unsaved record reference, the nil id, no parts or addresses, the phone number from Settings as
   * sender, and the current time.
   */
  public static MessageData newDraft()
  {
    return new MessageData(new CodeMessage(-1, ""), Uuid.NIL, (byte)0, "", new Object[0], new byte[0], Settings.getPhoneNumber(), new PhoneNumber[0], new SchemeDate(new Date()));
  }
  
  public static MessageData newOutbox()
  {
    return new MessageData(new CodeMessage(-1, ""), Uuid.NIL, (byte)1, "", new Object[0], new byte[0], Settings.getPhoneNumber(), new PhoneNumber[0], new SchemeDate(new Date()));
  }
  
  public static MessageData newReport()
  {
    return new MessageData(new CodeMessage(-1, ""), Uuid.NIL, (byte)8, "", new Object[0], new byte[0], Settings.getPhoneNumber(), new PhoneNumber[0], new SchemeDate(new Date()));
  }
  
  public void addPart(byte kind, byte[] data)
  {
    byte[] kinds;
    Object[] newParts;
    // With no parts yet, both arrays start at one element; otherwise both grow by one. For
    // example, with two parts the new arrays have three slots and the new part goes at index 2.
    if (partKinds == null)
    {
      partKinds = new byte[1];
      parts = new Object[1];
      partKinds[0] = kind;
      parts[0] = data;
      return;
    }
    kinds = new byte[partKinds.length + 1];
    newParts = new Object[partKinds.length + 1];
    System.arraycopy(partKinds, 0, kinds, 0, partKinds.length);
    // Copies parts.length entries into an array sized from partKinds, so the two arrays must have
    // the same length.
    System.arraycopy(parts, 0, newParts, 0, parts.length);
    kinds[partKinds.length] = kind;
    newParts[partKinds.length] = data;
    partKinds = kinds;
    parts = newParts;
    System.gc();
  }
  
  /**
   * Kinds 16, 18 and 20 are voice parts. Returns the first match only, or -1 when there is none or
   * partKinds is null.
   */
  public int findVoiceIndex()
  {
    if (partKinds != null) {
      for (int i = 0; i < partKinds.length; i++) {
        if ((partKinds[i] == 16) || (partKinds[i] == 18) || (partKinds[i] == 20)) {
          return i;
        }
      }
    }
    return -1;
  }
  
  /**
   * Kinds 0 to 5 are pictures. Returns the first match, or -1.
   */
  public int findImageIndex()
  {
    if (partKinds != null) {
      for (int i = 0; i < partKinds.length; i++) {
        if ((partKinds[i] == 0) || (partKinds[i] == 1) || (partKinds[i] == 2) || (partKinds[i] == 3) || (partKinds[i] == 4) || (partKinds[i] == 5)) {
          return i;
        }
      }
    }
    return -1;
  }
  
  public void removeVoiceParts()
  {
    // Collects, in order, the kinds and parts that are not voice (16, 18, 20); kinds are boxed as
    // Byte because Vector holds only objects.
    Vector keptKinds = new Vector();
    Vector keptParts = new Vector();
    if (partKinds != null) {
      for (int i = 0; i < partKinds.length; i++) {
        if ((partKinds[i] != 16) && (partKinds[i] != 18) && (partKinds[i] != 20))
        {
          keptKinds.addElement(new Byte(partKinds[i]));
          keptParts.addElement(parts[i]);
        }
      }
    }
    // Both arrays are replaced even when partKinds was null, so afterwards they are empty arrays
    // rather than null.
    partKinds = new byte[keptKinds.size()];
    parts = new Object[keptKinds.size()];
    for (int j = 0; j < keptKinds.size(); j++)
    {
      partKinds[j] = ((Byte)keptKinds.elementAt(j)).byteValue();
      parts[j] = keptParts.elementAt(j);
    }
    System.gc();
  }
  
  public void removeImageParts()
  {
    // Same filtering as removeVoiceParts, but drops the picture kinds 0 to 5 and keeps voice and
    // any other kind.
    Vector keptKinds = new Vector();
    Vector keptParts = new Vector();
    if (partKinds != null) {
      for (int i = 0; i < partKinds.length; i++) {
        if ((partKinds[i] != 0) && (partKinds[i] != 1) && (partKinds[i] != 2) && (partKinds[i] != 3) && (partKinds[i] != 4) && (partKinds[i] != 5))
        {
          keptKinds.addElement(new Byte(partKinds[i]));
          keptParts.addElement(parts[i]);
        }
      }
    }
    partKinds = new byte[keptKinds.size()];
    parts = new Object[keptKinds.size()];
    for (int j = 0; j < keptKinds.size(); j++)
    {
      partKinds[j] = ((Byte)keptKinds.elementAt(j)).byteValue();
      parts[j] = keptParts.elementAt(j);
    }
    System.gc();
  }
  
  public CodeMessage getRecordRef()
  {
    return recordRef;
  }
  
  public Uuid getGuid()
  {
    return guid;
  }
  
  public String getText()
  {
    return text;
  }
  
  public byte getKind()
  {
    return kind;
  }
  
  public PhoneNumber getSender()
  {
    return sender;
  }
  
  public PhoneNumber[] getAddresses()
  {
    return addresses;
  }
  
  /**
   * Returns the internal array, so edits to it change this message.
   */
  public Object[] getParts()
  {
    return parts;
  }
  
  public byte[] getPartKinds()
  {
    return partKinds;
  }
  
  public SchemeDate getDate()
  {
    return date;
  }
  
  public void setText(String text)
  {
    this.text = text;
  }
  
  public void setDate(SchemeDate date)
  {
    this.date = date;
  }
  
  public void setAddresses(PhoneNumber[] addresses)
  {
    this.addresses = addresses;
  }
  
  /**
   * The caller must pass arrays of the same length in matching order, since the other methods
   * index both with one counter.
   */
  public void setParts(byte[] partKinds, Object[] parts)
  {
    this.partKinds = partKinds;
    this.parts = parts;
  }
}
