/*
 * Maps eleven app contact field ids to text labels and to JSR 75 PIM contact fields, and moves
 * contacts between the PIM contact list, ContactStore records and a one-element XML form. The
 * static fieldIds array fixes which ids exist and the order the serialize and fill loops visit
 * them. serializeContact writes each non-blank record field as an attribute of a single element,
 * and fillContact reads those attributes back into a record and saves it. setFieldValue and
 * getFieldValue translate ids through toPimFieldId and pick values inside the shared TEL field by
 * attribute. Several paths read or write names differently when the device model contains "lg".
 */
package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Vector;

import javax.microedition.pim.PIM;
import javax.microedition.pim.PIMException;
import javax.microedition.pim.PIMItem;
import javax.microedition.pim.PIMList;

public final class ContactUtils {

    /**
     * Ids 1 to 11 in ascending order, set once by the static block. serializeContact and
     * fillContact both walk this array, so its order is the order in which attributes are written
     * and fields are filled.
     */
    private static final byte[] fieldIds;
    /**
     * Returns the shared array itself, so a caller that writes into it changes the ids and order
     * seen by every later serialize and fill.
     */
    public static byte[] getFieldIds()
    {
        return fieldIds;
    }
    /**
     * Keeps only the characters 0-9, +, * and # in their original order and drops everything else;
     * for example "(010) 123-45#" gives "01012345#". An empty string gives an empty result, and a
     * null argument throws NullPointerException at text.length().
     */
    public static String extractDialDigits(String text)
    {
        StringBuffer buffer = new StringBuffer();
        String dialChars = "0123456789+*#";
        int i = 0;
        int length = text.length();

        while(i < length)
        {
            char ch = text.charAt(i);
            if(dialChars.indexOf(ch) != -1)
            {
                buffer.append(ch);
            }
            ++i;
        }

        return buffer.toString();
    }
    /**
     * Returns the id 1 to 11 whose label string equals the argument exactly, or -1 when none does.
     * The test uses equals, so extra spaces or any other difference make it miss, and a null label
     * throws NullPointerException.
     */
    public static byte fieldIdForLabel(String label)
    {
        if(label.equals("\u59D3\u540D"))
        {
            return 1;
        }
        else if(label.equals("\u624B\u673A\u53F7\u7801"))
        {
            return 2;
        }
        else if(label.equals("\u516C\u53F8"))
        {
            return 3;
        }
        else if(label.equals("\u90E8\u95E8"))
        {
            return 4;
        }
        else if(label.equals("\u804C\u4F4D"))
        {
            return 5;
        }
        else if(label.equals("\u5730\u5740"))
        {
            return 6;
        }
        else if(label.equals("\u7535\u8BDD"))
        {
            return 7;
        }
        else if(label.equals("\u4F20\u771F"))
        {
            return 8;
        }
        else if(label.equals("\u7535\u90AE"))
        {
            return 9;
        }
        else if(label.equals("\u4E3B\u9875"))
        {
            return 10;
        }
        else
            return (byte)(label.equals("\u7559\u8A00") ? 11 : -1);
    }
    /**
     * Gives the attribute name used for an id in the XML form. Ids outside 1 to 11 give an empty
     * string, which serializeContact treats as a field to skip.
     */
    private static String labelForFieldId(int id)
    {
        if(id == 1)
        {
            return "\u59D3\u540D";
        }
        else if(id == 2)
        {
            return "\u624B\u673A";
        }
        else if(id == 3)
        {
            return "\u516C\u53F8";
        }
        else if(id == 4)
        {
            return "\u90E8\u95E8";
        }
        else if(id == 5)
        {
            return "\u804C\u4F4D";
        }
        else if(id == 6)
        {
            return "\u5730\u5740";
        }
        else if(id == 7)
        {
            return "\u7535\u8BDD";
        }
        else if(id == 8)
        {
            return "\u4F20\u771F";
        }
        else if(id == 9)
        {
            return "\u7535\u90AE";
        }
        else if(id == 10)
        {
            return "\u4E3B\u9875";
        }
        else
            return id == 11 ? "\u7559\u8A00" : "";
    }
    /**
     * Builds one XML element whose attributes are the non-blank fields of the stored record behind
     * the entry, then writes it out and returns the text trimmed.
     */
    public static String serializeContact(ContactEntry entry)
    {
        XmlParser parser = new XmlParser();
        BinaryPage root = parser.createElement("", "\u4EBA");
        int i = 0;

        for(int i2 = fieldIds.length; i < i2; ++i)
        {
            byte fieldId = fieldIds[i];
            String label = ContactUtils.labelForFieldId(fieldId);
            // The record is looked up by the entry's record id and store name inside the loop, so
            // loadRecord runs once for each of the eleven ids.
            ContactRecord record = ContactStore.loadRecord(entry.getRecordId(), entry.getStoreName());
            String content = record.getField(fieldId);
            // Fields that are empty or only whitespace are left out. fillContact then finds no
            // value for them and leaves the destination field unchanged.
            if(!content.trim().equals(""))
            {
                // Id 1 is written as two attributes: the whole stored value under the first and an
                // empty second one. fillContact joins the two again, so a round trip keeps the
                // value.
                if(fieldId == 1)
                {
                    root.setAttribute("\u59D3", content);
                    root.setAttribute("\u540D", "");
                }
                else
                    if(!label.equals(""))
                    {
                        root.setAttribute(label, content);
                    }
            }
        }

        parser.addChild(4, root);
        StringBufferWriter sb = new StringBufferWriter();
        XmlWriter2 writer = new XmlWriter2(sb);

        try
        {
            // An IOException is only printed, and whatever reached the buffer by then is still
            // returned.
            parser.write(writer);
        }
        catch(IOException e)
        {
            e.printStackTrace();
        }

        return sb.toString().trim();
    }

    /**
     * Parses xmlText in the form serializeContact produces, copies each attribute it finds into
     * dest by field id, then saves dest through ContactStore.
     */
    public static void fillContact(ContactRecord dest, ContactEntry entry, String xmlText)
    {
        XmlParser parser = new XmlParser();

        try
        {
            // A parse failure is only printed. The next block still runs, and any exception from
            // reading the root or saving is caught and printed there.
            parser.parse(new XmlReader(new StringSource(xmlText)));
        }
        catch(IOException e)
        {
            e.printStackTrace();
        }

        try
        {
            BinaryPage root = parser.getRoot();
            int length = fieldIds.length;

            for(int i = 0; i < length; ++i)
            {
                byte fieldId = fieldIds[i];
                String label = labelForFieldId(fieldId);
                String content;
                // Id 1 is rebuilt from the two name attributes, each trimmed and joined with no
                // separator; for example " Li" and "Wei " give "LiWei". A missing attribute counts
                // as "".
                if(fieldId == 1)
                {
                    String surname = root.getAttributeValue("\u59D3", "").trim();
                    String name = root.getAttributeValue("\u540D", "").trim();
                    content = surname + name;
                }
                else
                {
                    // Other fields are taken untrimmed, with "" when the attribute is missing.
                    content = root.getAttributeValue(label, "");
                }

                // An empty value does not clear dest: the field keeps whatever it held before, so
                // absent attributes never erase data.
                if(!content.equals(""))
                {
                    dest.setField(fieldId, content);
                }
            }

            // An entry that already names a store goes to saveRecord; a null or empty store name
            // sends dest to saveNewRecord instead.
            if(entry.getStoreName() != null && entry.getStoreName().length() != 0)
            {
                ContactStore.saveRecord(dest, entry);
            }
            else
            {
                ContactStore.saveNewRecord(dest, entry);
            }
        }
        catch(Exception ex)
        {
            ex.printStackTrace();
        }

    }
    /**
     * Reads every contact from the device contact list and returns a Vector of StringUtil objects.
     * Each one holds a parsed phone number (or null), a display name and the PIM item. The flag is
     * passed to getPhoneNumber and decides whether a contact with no mobile-marked number still
     * yields a number.
     */
    public static Vector loadContacts(boolean flag)
    {
        Vector vector = new Vector();
        // The configured prefixes, split on ';', and the user's own number are loaded into
        // PhoneNumber so that they are in place before any PhoneNumber below is created.
        String raw = ConfigStore.readConfig("prefix");
        PhoneNumber.setPrefixes(StringUtil.split(raw, ';'));
        String ownNumber = ConfigStore.readConfig("phonenum");
        PhoneNumber phonenumber = new PhoneNumber(ownNumber);
        long key = phonenumber.getValue();
        // A parsed value of 0 leaves the current default untouched.
        if(key != 0)
        {
            PhoneNumber.setDefault(key);
        }

        try
        {
            PIM pim = PIM.getInstance();
            // List type 1 is the JSR 75 contact list. It is opened read-write because
            // getPhoneNumber may rewrite TEL attributes on items.
            PIMList pimlist = pim.openPIMList(1, PIM.READ_WRITE);
            Enumeration enumeration = pimlist.items();
            while(enumeration.hasMoreElements())
            {
                PIMItem pimitem = (PIMItem)enumeration.nextElement();
                String phone = getPhoneNumber(pimitem, flag);
                String name = "";
                // The model string is read and lower-cased again for every contact, and any model
                // containing "lg" takes the first path.
                String model = Settings.getDeviceModel();
                model = model.toLowerCase();
                // On these models the name is NAME slot 0 followed by the whole FORMATTED_NAME
                // string, the same combination getFieldValue reads.
                if(model.indexOf("lg") != -1)
                {
                    int named = pimitem.countValues(106);
                    if(named > 0)
                    {
                        String[] gn = pimitem.getStringArray(106, 0);
                        if(gn[0] != null)
                        {
                            name = name + gn[0];
                        }
                    }
                    int lastd = pimitem.countValues(105);
                    if(lastd > 0)
                    {
                        String xn = pimitem.getString(105, 0);
                        name += xn;
                    }
                }
                else
                {
                    int named = pimitem.countValues(106);
                    if(named > 0)
                    {
                        String[] partsd = pimitem.getStringArray(106, 0);
                        // The slot count comes from the list, not from the returned array. With
                        // two or more slots, the first two are trimmed and joined, so {"Li ", "
                        // Wei"} gives "LiWei". With one slot only element 0 is used, untrimmed.
                        named = pimitem.getPIMList().stringArraySize(106);
                        if(named >= 2)
                        {
                            if(partsd[0] != null)
                            {
                                name = name + partsd[0].trim();
                            }
                            if(partsd[1] != null)
                            {
                                name = name + partsd[1].trim();
                            }
                        }
                        else if(named == 1 && partsd[0] != null)
                        {
                            name += partsd[0];
                        }
                    }
                }

                PhoneNumber pn = null;
                // getPhoneNumber returns "" when it finds nothing, and that becomes a null number
                // rather than a PhoneNumber built from "".
                if(phone != null && phone.length() != 0)
                {
                    pn = new PhoneNumber(phone);
                }

                StringUtil sc = new StringUtil(pn, name, pimitem);
                vector.addElement(sc);
            }
        }
        catch(PIMException ex)
        {
            // A PIMException stops the scan, but the contacts collected so far are still returned.
            ex.printStackTrace();
        }

        return vector;
    }
    /**
     * Rewrites every TEL value of the item to its dial characters while keeping each value's
     * attributes, then commits the item. A commit failure is only printed.
     */
    public static void cleanPhoneNumbers(PIMItem item)
    {
        int count = item.countValues(115);
        for(int i = 0; i < count; ++i)
        {
            String raw = item.getString(115, i);
            String cleaned = extractDialDigits(raw);
            item.setString(115, i, item.getAttributes(115, i), cleaned);
        }

        try
        {
            item.commit();
        }
        catch(PIMException e)
        {
            e.printStackTrace();
        }

    }
    /**
     * Picks a phone number for loadContacts, and any TEL value whose attributes include the mobile
     * bit (16) wins. When allowed is true and none has it, the first TEL value is used. With no
     * TEL values at all, the item is exported as vCard 2.1 and the text after the first TEL line's
     * colon is taken. When allowed is false, the result is "" unless a marked value exists.
     */
    private static String getPhoneNumber(PIMItem item, boolean allowed)
    {
        String result = "";
        int count = item.countValues(115);
        if(allowed)
        {
            if(count > 0)
            {
                for(int i = 0; i < count; ++i)
                {
                    int attrs = item.getAttributes(115, i);
                    if((attrs & 16) != 0)
                    {
                        return item.getString(115, i);
                    }
                }
                result = item.getString(115, 0);
                // Replaces that value's attributes with 16 alone. The change is made on the item
                // in memory and is not committed here.
                item.setString(115, 0, 16, result);
            }
            else
            {
                try
                {
                    ByteArrayOutputStream baos = new ByteArrayOutputStream();
                    PIM pim = PIM.getInstance();
                    pim.toSerialFormat(item, baos, "UTF-8", "VCARD/2.1");
                    String vcard = new String(baos.toByteArray(), "UTF-8");
                    // Example: a line "TEL;CELL:12345\r\n" gives pos at "TEL", the colon after it,
                    // and the substring "12345\r", whose trailing carriage return is removed to
                    // leave "12345". With no colon or no newline after it, the result stays "".
                    int pos = vcard.indexOf("TEL");
                    if(pos >= 0)
                    {
                        int colon = vcard.indexOf(':', pos + 3);
                        if(colon >= 0)
                        {
                            int end = vcard.indexOf('\n', colon + 1);
                            if(end >= 0)
                            {
                                result = vcard.substring(colon + 1, end);
                                if(result.endsWith("\r"))
                                {
                                    result = result.substring(0, result.length() - 1);
                                }
                            }
                        }
                    }
                }
                catch(Exception e)
                {
                    e.printStackTrace();
                }
            }

            return result;
        }

        if(count > 0)
        {
            for(int i = 0; i < count; ++i)
            {
                int attrs = item.getAttributes(115, i);
                if((attrs & 16) != 0)
                {
                    return item.getString(115, i);
                }
            }
        }

        return "";
    }
    /**
     * Maps an app field id to a JSR 75 Contact field. Ids 2, 7 and 8 all land on TEL and are told
     * apart later by attribute. Id 4 and anything outside 1 to 11 give -1, which both
     * setFieldValue and getFieldValue treat as unsupported.
     */
    private static int toPimFieldId(int id)
    {
        if(id == 1)
        {
            return 106;
        }
        else if(id == 2)
        {
            return 115;
        }
        else if(id == 3)
        {
            return 109;
        }
        else if(id == 5)
        {
            return 116;
        }
        else if(id == 6)
        {
            return 100;
        }
        else if(id == 7)
        {
            return 115;
        }
        else if(id == 8)
        {
            return 115;
        }
        else if(id == 9)
        {
            return 103;
        }
        else if(id == 10)
        {
            return 118;
        }
        else
            return id == 11 ? 108 : -1;
    }
    /**
     * Returns the index of the first value of the field whose attributes equal attrs exactly, or
     * -1. Because equality is exact, a value carrying 16 plus any other bit does not match 16,
     * unlike the bit test in getPhoneNumber.
     */
    private static int findAttributeIndex(int field, PIMItem item, int attrs)
    {
        int count = item.countValues(field);
        for(int i = 0; i < count; ++i)
        {
            int value = item.getAttributes(field, i);
            if(value == attrs)
            {
                return i;
            }
        }
        return -1;
    }
    /**
     * Writes one app field into the item in memory; it does not commit, so the caller must commit
     * for the change to reach the device. Unmapped ids and fields the list does not support are
     * ignored silently. Holding the item's lock means callers that also lock the item see each
     * find-then-add or count-then-add step as one unit.
     */
    public static void setFieldValue(int id, PIMItem item, String value)
    {
        synchronized(item)
        {
            PIMList list = item.getPIMList();
            int pimField = toPimFieldId(id);
            if(pimField == -1 || !list.isSupportedField(pimField))
            {
                return;
            }

            if(pimField == 115)
            {
                int index;
                // Each TEL id updates in place the value whose attributes are exactly 16, 512 or
                // 4, or adds a new value with that attribute when none matches. Other TEL values
                // are never touched.
                if(id == 2)
                {
                    index = findAttributeIndex(pimField, item, 16);
                    if(index != -1)
                    {
                        item.setString(115, index, 16, value);
                    }
                    else
                    {
                        item.addString(115, 16, value);
                    }
                }
                else if(id == 7)
                {
                    index = findAttributeIndex(pimField, item, 512);
                    if(index != -1)
                    {
                        item.setString(115, index, 512, value);
                    }
                    else
                    {
                        item.addString(115, 512, value);
                    }
                }
                else if(id == 8)
                {
                    index = findAttributeIndex(pimField, item, 4);
                    if(index != -1)
                    {
                        item.setString(115, index, 4, value);
                    }
                    else
                    {
                        item.addString(115, 4, value);
                    }
                }
            }
            else if(pimField == 106)
            {
                String model = Settings.getDeviceModel().toLowerCase();

                // LG models store the whole name in FORMATTED_NAME, even though support was
                // checked for NAME above.
                if(model.indexOf("lg") != -1)
                {
                    if(item.countValues(105) == 0)
                    {
                        item.addString(105, 0, value);
                    }
                    else
                    {
                        item.setString(105, 0, 0, value);
                    }
                }
                else
                {
                    // Other models write a NAME array sized for the list, with every slot ""
                    // except slot 0, which holds the full value. getFieldValue joins slots 0 and
                    // 1, so the same text reads back.
                    int size = item.getPIMList().stringArraySize(106);
                    String[] arr = new String[size];
                    for(int i = 0; i < size; ++i)
                    {
                        arr[i] = "";
                    }
                    arr[0] = value;
                    if(item.countValues(pimField) != 0)
                    {
                        item.setStringArray(106, 0, 0, arr);
                    }
                    else
                    {
                        item.addStringArray(106, 0, arr);
                    }
                }
            }
            else if(pimField == 100)
            {
                // Addresses are written as an array of single spaces, with the value in slot 1
                // when there are at least two slots and in slot 0 otherwise. For example, size 7
                // gives {" ", value, " ", " ", " ", " ", " "}. getFieldValue trims and joins all
                // slots, so the spaces vanish on reading.
                int size = item.getPIMList().stringArraySize(100);
                String[] arr = new String[size];
                for(int i = 0; i < size; ++i)
                {
                    arr[i] = " ";
                }
                if(size >= 2)
                {
                    arr[1] = value;
                }
                else
                {
                    arr[0] = value;
                }
                if(item.countValues(100) <= 0)
                {
                    item.addStringArray(100, 0, arr);
                }
                else
                {
                    item.setStringArray(100, 0, 0, arr);
                }
            }
            else if(item.countValues(pimField) <= 0)
            {
                // Each remaining field keeps a single value: it is added with no attributes when
                // absent, and otherwise value 0 is overwritten with attributes 0.
                item.addString(pimField, 0, value);
            }
            else
            {
                item.setString(pimField, 0, 0, value);
            }

        }
    }
    /**
     * Reads one app field as text, and returns "" for unsupported or unmapped fields. Inside TEL,
     * ids 2, 7 and 8 take the value whose attributes are exactly mobile, work or fax.
     */
    public static String getFieldValue(int id, PIMItem item)
    {
        PIMList list = item.getPIMList();
        int pimField = toPimFieldId(id);
        String result = "";

        if(pimField != -1 && list.isSupportedField(pimField))
        {
            int count;
            int i;
            if(pimField == 115)
            {
                count = item.countValues(115);
                if(id == 2)
                {
                    for(i = 0; i < count; ++i)
                    {
                        if(item.getAttributes(115, i) == 16)
                        {
                            return item.getString(115, i);
                        }
                    }
                }
                else if(id == 7)
                {
                    for(i = 0; i < count; ++i)
                    {
                        if(item.getAttributes(115, i) == 512)
                        {
                            return item.getString(115, i);
                        }
                    }
                }
                else if(id == 8)
                {
                    for(i = 0; i < count; ++i)
                    {
                        if(item.getAttributes(115, i) == 4)
                        {
                            return item.getString(115, i);
                        }
                    }
                }

                return result;
            }

            StringBuffer buffer;
            // For NAME, LG models read NAME slot 0 followed by FORMATTED_NAME. Other models join
            // slots 0 and 1 when the list reports two or more slots, else slot 0 alone. Null slots
            // are skipped and nothing is trimmed here.
            if(pimField == 106)
            {
                buffer = new StringBuffer();
                String model = Settings.getDeviceModel().toLowerCase();

                if(model.indexOf("lg") != -1)
                {
                    int count2 = item.countValues(106);
                    if(count2 > 0)
                    {
                        String[] arrd = item.getStringArray(106, 0);
                        if(arrd[0] != null)
                        {
                            buffer = buffer.append(arrd[0]);
                        }
                    }

                    count2 = item.countValues(105);

                    if(count2 > 0)
                    {
                        buffer = buffer.append(item.getString(105, 0));
                    }
                }
                else if(item.countValues(pimField) != 0)
                {
                    String[] arrd = item.getStringArray(106, 0);
                    int count2 = list.stringArraySize(106);

                    if(count2 >= 2)
                    {
                        if(arrd[0] != null)
                        {
                            buffer = buffer.append(arrd[0]);
                        }

                        if(arrd[1] != null)
                        {
                            buffer = buffer.append(arrd[1]);
                        }
                    }
                    else if(count2 == 1 && arrd[0] != null)
                    {
                        buffer = buffer.append(arrd[0]);
                    }
                }

                result = buffer.toString();
                return result;
            }

            if(pimField == 100)
            {
                buffer = new StringBuffer();
                if(item.countValues(100) > 0)
                {
                    // Data type 5 is the JSR 75 string-array type. Each non-null slot is trimmed
                    // and appended with no separator, so {" ", "12 Main St", "Town"} gives "12
                    // Main StTown". Lists that store the address as one string return it trimmed.
                    if(list.getFieldDataType(100) == 5)
                    {
                        String[] arrd = item.getStringArray(100, 0);
                        for(i = 0; i < arrd.length; ++i)
                        {
                            if(arrd[i] == null)
                            {
                                continue;
                            }
                            buffer.append(arrd[i].trim());
                        }
                    }
                    else if(item.getString(100, 0) != null)
                    {
                        buffer.append(item.getString(100, 0).trim());
                    }
                }

                result = buffer.toString();
                return result;
            }

            // Every other supported field returns its first value trimmed, or "" when it has none.
            if(item.countValues(pimField) > 0)
            {
                result = item.getString(pimField, 0).trim();
            }
        }
        return result;
    }

    /**
     * Fills fieldIds once at class load with ids 1 through 11, so every loop over it sees all
     * eleven in ascending order.
     */
    static
    {
        byte[] ids = new byte[11];
        ids[0] = 1;//姓名
        ids[1] = 2;//手机
        ids[2] = 3;//公司
        ids[3] = 4;//部门
        ids[4] = 5;//职位
        ids[5] = 6;//地址
        ids[6] = 7;//电话
        ids[7] = 8;//传真
        ids[8] = 9;//电邮
        ids[9] = 10;//主页
        ids[10] = 11;//留言
        fieldIds = ids;
    }
}
