package unnamed;

import java.io.UnsupportedEncodingException;
import java.util.Vector;

import javax.microedition.pim.PIMItem;

/**
 * Holds a contact's number, name and PIM item, plus static string helpers.
 */
public class StringUtil {
    public StringUtil(final PhoneNumber phoneNumber, final String name, final PIMItem item) {
        this.phoneNumber = phoneNumber;
        this.name = name;
        this.item = item;
    }

    public final PhoneNumber getPhoneNumber() {
        return phoneNumber;
    }

    private PhoneNumber phoneNumber;
    private String name;

    public final String getName() {
        return name;
    }

    private PIMItem item;

    public final PIMItem getItem() {
        return item;
    }

    /**
     * Returns -1 when one has the larger key at the first difference, or is longer with an equal
     * prefix. This is the opposite sign of String.compareTo: ("b","a") gives -1 and ("ab","a")
     * gives -1.
     */
    public static int compareLocalized(final String one, final String other) {
        final char[] oneData = one.toCharArray();
        final char[] otherData = other.toCharArray();
        final int length = oneData.length > otherData.length ? otherData.length
                : oneData.length;

        for (int k = 0; k < length; ++k) {
            char oneKey = toSortKey(oneData[k]);
            char otherKey = toSortKey(otherData[k]);
            if (oneKey > otherKey) {
                return -1;
            } else if (otherKey > oneKey) {
                return 1;
            }
        }
        if (oneData.length < otherData.length)
            return 1;
        else if (oneData.length > otherData.length)
            return -1;
        else
            return 0;
    }

    /**
     * Lowercasing makes letter case irrelevant. One-byte characters keep their char value. If
     * GB2312 is unsupported, the lowercased char is used as is.
     */
    public static char toSortKey(final char key) {
        char sortKey = String.valueOf(key).toLowerCase().charAt(0);
        byte[] codes = null;
        try {
            codes = String.valueOf(sortKey).getBytes("GB2312");
        } catch (final UnsupportedEncodingException e) {
        }

        // Two-byte GB2312 characters sort by their encoded value.
        if (codes != null && codes.length == 2)
            sortKey = (char) (((codes[0] & 0xff) << 8) | (codes[1] & 0xff));
        return sortKey;
    }

    /**
     * Null arguments return source unchanged. An empty key also returns it, since indexOf("")
     * would match at 0 forever.
     */
    public static String replaceAll(final String source, final String key,
            final String replacement) {
        if (source == null || key == null || replacement == null)
            return source;
        else if (key.length() == 0)
            return source;

        String remaining = source;
        final StringBuffer output = new StringBuffer();
        int indexOf = remaining.indexOf(key);
        while (indexOf != -1) {
            output.append(remaining.substring(0, indexOf));
            output.append(replacement);
            remaining = remaining.substring(indexOf + key.length());
            indexOf = remaining.indexOf(key);
        }

        if (remaining.length() > 0)
            output.append(remaining);
        return output.toString();
    }

    /**
     * Empty fields are kept. For example, "a,,b" gives ["a","","b"], "" gives [""], and a trailing
     * separator adds a final "".
     */
    public static String[] split(final String original, final char separator) {
        String input = original;
        final Vector nodes = new Vector();
        int index = input.indexOf(separator);
        while (index != -1) {
            nodes.addElement(input.substring(0, index));
            input = input.substring(index + 1);
            index = input.indexOf(separator);
        }
        nodes.addElement(input);

        final String[] splitted = new String[nodes.size()];
        nodes.copyInto(splitted);
        return splitted;
    }

    public static String formatIp(final int value) {
        final StringBuffer sb = new StringBuffer();
        for (int i = 3; i >= 0; i--) {
            if (i < 3) {
                sb.append(".");
            }
            sb.append(Integer.toString(value >>> i * 8 & 0xFF));
        }
        return sb.toString();
    }

    public StringUtil() {
    }
}
