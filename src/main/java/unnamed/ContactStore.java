/*
 * Keeps the in-memory list of contact entries and stores each entry's full record in one or more
 * RMS record stores, and copies contacts between that list and the phone's PIM contact list. The
 * shared static vector of entries is kept in descending compareTo order by sortEntries, and
 * findInsertPosition searches that order. Each entry points at its stored record by store name and
 * record id. Saves go to the first known store with room, or to a new numbered store when none has
 * space, and the entry's pointer is updated to match. Import and export walk both lists, matching
 * contacts by phone number first and by name otherwise.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.util.Date;
import java.util.Vector;

import javax.microedition.lcdui.AlertType;
import javax.microedition.pim.ContactList;
import javax.microedition.pim.PIM;
import javax.microedition.pim.PIMException;
import javax.microedition.pim.PIMItem;
import javax.microedition.pim.PIMList;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

public final class ContactStore
{
    /**
     * Entries shown in the contact list, with initial capacity 200 and growth of 50. Most methods
     * index into it, and sortEntries puts it in descending compareTo order.
     */
    private static Vector records = new Vector(200, 50);
    /**
     * Guards the entry list and store access in the synchronized methods; the scanning finders,
     * hasKey and addEntry run without it.
     */
    private static Object lock = new Object();
    /**
     * Names of the record stores that saves may write to, in the order they are tried. saveRecord
     * and saveNewRecord append each store they create, and the list size gives the next store's
     * suffix.
     */
    private static Vector storeNames = new Vector(1, 1);
    /**
     * Prefix of every store name: the first store uses it bare and later ones add the list size,
     * e.g. contactdb, contactdb1, contactdb2.
     */
    private static String baseStoreName = "contactdb";

    public static int count()
    {
        return records.size();
    }

    /**
     * Returns the shared vector itself, so changes made through it are seen by every caller.
     */
    public static Vector getRecords()
    {
        return records;
    }

    /**
     * Linear scan that returns the first entry whose account number equals the given value. A null
     * number or a value of 0 counts as no number and gives -1, as does no match. Entries without
     * an account are skipped.
     */
    public static int findIndexByKey(PhoneNumber number)
    {
        if (number == null || number.getValue() == 0L)
        {
            return -1;
        }
        int size = records.size();
        for (int i = 0; i < size; i++)
        {
            ContactEntry entry = (ContactEntry)records.elementAt(i);
            if (number != null && (entry.getAccount() != null) && number.getValue() == entry.getAccount().getValue())
            {
                return i;
            }
        }
        return -1;
    }

    /**
     * Returns the index of the first entry whose sort key ends with name, or -1. An empty name
     * matches the first entry, and a null name throws once any entry exists.
     */
    public static int findIndexByName(String name)
    {
        int size = records.size();
        for (int i = 0; i < size; i++)
        {
            ContactEntry entry = (ContactEntry)records.elementAt(i);
            if (entry.getSortKey().endsWith(name.toString()))
            {
                return i;
            }
        }
        return -1;
    }

    /**
     * Opens the named store without creating it, reads the record and decodes it with
     * ContactRecord.fromBytes, all under the lock. Returns null when the store or record cannot be
     * read or holds no data. The store is closed whenever it was opened.
     */
    public static ContactRecord loadRecord(int recordId, String storeName)
    {
        ContactRecord result;
        synchronized (lock)
        {
            ContactRecord record = null;
            RecordStore store = null;
            try
            {
                if ((store = RecordStore.openRecordStore(storeName, false)) != null)
                {
                    byte[] data = store.getRecord(recordId);
                    if (data != null)
                    {
                        record = ContactRecord.fromBytes(data);
                    }
                }
            }
            catch (RecordStoreException e)
            {
                e.printStackTrace();
            }
            try
            {
                // If opening failed, store is still null here and there is nothing to close.
                if (store != null)
                {
                    store.closeRecordStore();
                }
            }
            catch (RecordStoreException e)
            {
                e.printStackTrace();
            }
            result = record;
        }
        return result;
    }

    /**
     * Inserts under the lock and shifts later entries up by one; index must be between 0 and
     * count() inclusive.
     */
    public static void insertEntry(int index, ContactEntry entry)
    {
        synchronized (lock)
        {
            records.insertElementAt(entry, index);
        }
    }

    public static ContactEntry getEntry(int index)
    {
        ContactEntry result;
        synchronized (lock)
        {
            result = (ContactEntry)records.elementAt(index);
        }
        return result;
    }

    public static void setEntry(int index, ContactEntry entry)
    {
        synchronized (lock)
        {
            records.setElementAt(entry, index);
        }
    }

    /**
     * Uses the same number test as findIndexByKey, but a null number throws instead of returning
     * false.
     */
    public static boolean hasKey(PhoneNumber number)
    {
        if (number.getValue() != 0L)
        {
            for (int i = 0; i < records.size(); i++)
            {
                ContactEntry entry = (ContactEntry)records.elementAt(i);
                if ((entry.getAccount() != null) && entry.getAccount().getValue() == number.getValue())
                {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Removes the entry from the list first and then deletes its stored record, both under the
     * lock. Store errors are only printed and do not put the entry back in the list.
     */
    public static void deleteEntry(ContactEntry entry)
    {
        synchronized (lock)
        {
            records.removeElement(entry);
            int recordId = entry.getRecordId();
            String storeName = entry.getStoreName();
            RecordStore store = null;
            try
            {
                if ((store = RecordStore.openRecordStore(storeName, false)) != null)
                {
                    store.deleteRecord(recordId);
                }
            }
            catch (RecordStoreException e)
            {
                e.printStackTrace();
            }
            try
            {
                store.closeRecordStore();
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
        }
    }

    /**
     * Removes only the list element; the stored record stays in its store.
     */
    public static void removeEntryAt(int index)
    {
        synchronized (lock)
        {
            records.removeElementAt(index);
        }
    }

    /**
     * Matches by identity (==), not equals, so only the very same object is found; otherwise
     * returns -1.
     */
    public static int indexOfEntry(ContactEntry entry)
    {
        synchronized (lock)
        {
            int index = -1;
            for (int i = 0; i < records.size(); i++)
            {
                ContactEntry current = (ContactEntry)records.elementAt(i);
                if (current == entry)
                {
                    index = i;
                    break;
                }
            }
            return index;
        }
    }

    /**
     * Starts a RecordLoader thread and returns at once, so its work runs alongside the caller.
     */
    public static void startSync()
    {
        Thread thread = new RecordLoader();
        thread.start();
    }

    /**
     * Loads the stored record, writes the app-user flag into field 0 as "y" or "n", and saves it;
     * the in-memory entry is updated first. A record that cannot be read leaves both unchanged.
     */
    public static void setEntryFlag(ContactEntry entry, boolean value)
    {
        String storeName = entry.getStoreName();
        int recordId = entry.getRecordId();
        ContactRecord record = loadRecord(recordId, storeName);
        if (record == null)
        {
            return;
        }
        entry.setAppUser(value);
        String flag = "n";
        if (value)
        {
            flag = "y";
        }
        record.setField((byte)0, flag);
        saveRecord(record, entry);
    }

    /**
     * Rewrites the record in place when its store can absorb the growth, and otherwise relocates
     * it. Example: a stored size of 100 and a new size of 150 need more than 50 bytes free. A
     * shrinking record passes the test because the difference is negative.
     */
    public static void saveRecord(ContactRecord record, ContactEntry entry)
    {
        try
        {
            RecordStore store = RecordStore.openRecordStore(entry.getStoreName(), false);
            byte[] data = ContactRecord.toBytes(record);
            int currentSize = store.getRecordSize(entry.getRecordId());
            int available = store.getSizeAvailable();
            if (available > data.length - currentSize)
            {
                store.setRecord(entry.getRecordId(), data, 0, data.length);
                store.closeRecordStore();
            }
            else
            {
                // The record no longer fits here: move it to the first store with room, or to a new store.
                boolean saved = false;
                // The old copy is deleted only once a new home is found; if no store has room, the
                // entry keeps pointing at the old copy. The stores below are opened again.
                store.closeRecordStore();
                String oldStoreName = entry.getStoreName();
                int oldId = entry.getRecordId();
                for (int i = 0; i < storeNames.size(); i++)
                {
                    String currentStoreName = (String)storeNames.elementAt(i);
                    RecordStore currentStore = RecordStore.openRecordStore(currentStoreName, false);
                    // A store qualifies only with more than 32 bytes to spare beyond the record,
                    // so a 200-byte record needs at least 233 bytes free.
                    if (currentStore.getSizeAvailable() > data.length + 32)
                    {
                        int newRecordId = currentStore.addRecord(data, 0, data.length);
                        currentStore.closeRecordStore();
                        saved = true;
                        entry.setStoreName(currentStoreName);
                        entry.setRecordId(newRecordId);
                        break;
                    }
                    currentStore.closeRecordStore();
                }
                if (!saved)
                {
                    // The new store's suffix is the current count of known stores, which continues
                    // the existing numbering.
                    String suffix = "";
                    if (storeNames.size() > 0)
                    {
                        suffix = Integer.toString(storeNames.size());
                    }
                    String newStoreName = new StringBuffer().append(baseStoreName).append(suffix).toString();
                    RecordStore newStore = RecordStore.openRecordStore(newStoreName, true);
                    if (newStore.getSizeAvailable() > data.length + 32)
                    {
                        int newRecordId = newStore.addRecord(data, 0, data.length);
                        newStore.closeRecordStore();
                        saved = true;
                        entry.setStoreName(newStoreName);
                        entry.setRecordId(newRecordId);
                        storeNames.addElement(newStoreName);
                    }
                    else
                    {
                        // Even a fresh store lacks room here. An alarm alert is shown and the
                        // empty store just created is deleted so it is not left behind.
                        ScreenNavigator.showAlert(" ", "您的存储空间以满，请删除部分无用信息以便继续使用", AlertType.ALARM, -2);
                        newStore.closeRecordStore();
                        RecordStore.deleteRecordStore(newStoreName);
                    }
                }
                if (saved)
                {
                    store = RecordStore.openRecordStore(oldStoreName, false);
                    store.deleteRecord(oldId);
                    store.closeRecordStore();
                }
            }
        }
        catch (RecordStoreException e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Adds a record that has no stored copy yet, using the same first-fit and new-store rules as
     * saveRecord, and points the entry at wherever the record landed. If no space is found, the
     * entry's store name and record id are left as they were.
     */
    public static void saveNewRecord(ContactRecord record, ContactEntry entry)
    {
        try
        {
            byte[] data = ContactRecord.toBytes(record);
            boolean saved = false;
            for (int i = 0; i < storeNames.size(); i++)
            {
                String currentStoreName = (String)storeNames.elementAt(i);
                RecordStore currentStore = RecordStore.openRecordStore(currentStoreName, false);
                if (currentStore.getSizeAvailable() > data.length + 32)
                {
                    int newRecordId = currentStore.addRecord(data, 0, data.length);
                    currentStore.closeRecordStore();
                    saved = true;
                    entry.setStoreName(currentStoreName);
                    entry.setRecordId(newRecordId);
                    break;
                }
                currentStore.closeRecordStore();
            }
            if (!saved)
            {
                // Naming matches saveRecord: the bare base name for the first store, then the base
                // name plus the store count.
                String newStoreName = baseStoreName;
                if (storeNames.size() > 0)
                {
                    newStoreName = new StringBuffer().append(newStoreName).append(storeNames.size()).toString();
                }
                RecordStore newStore = RecordStore.openRecordStore(newStoreName, true);
                if (newStore.getSizeAvailable() > data.length + 32)
                {
                    int newRecordId = newStore.addRecord(data, 0, data.length);
                    newStore.closeRecordStore();
                    entry.setStoreName(newStoreName);
                    entry.setRecordId(newRecordId);
                    storeNames.addElement(newStoreName);
                }
                else
                {
                    ScreenNavigator.showAlert(" ", "您的存储空间以满，请删除部分无用信息以便继续使用", AlertType.ALARM, -2);
                    newStore.closeRecordStore();
                    RecordStore.deleteRecordStore(newStoreName);
                }
            }
        }
        catch (RecordStoreException e)
        {
            e.printStackTrace();
        }
    }

    /**
     * numbers and flags are parallel arrays; flag -1 clears the app-user flag, others set it.
     * Only entries whose flag changes are touched, and only new app users go into the batch
     * that is sent.
     */
    public static void applyDiffs(PhoneNumber[] numbers, byte[] flags)
    {
        int count = numbers.length;
        Vector updates = new Vector();
        ConnectionManager connectionManager = ConnectionManager.getInstance();
        boolean needUpdate = false;
        for (int i = 0; i < count; i++)
        {
            // Numbers with no matching entry are ignored. findIndexByKey returns only the first
            // match, so when two entries share a number only the first one is updated.
            int index = findIndexByKey(numbers[i]);
            if (index != -1)
            {
                ContactEntry entry = getEntry(index);
                if ((flags[i] == -1) && entry.isAppUser())
                {
                    needUpdate = true;
                    // Each flag change goes through setEntryFlag, so every flip costs one record
                    // load and one save.
                    setEntryFlag(entry, false);
                }
                else if ((flags[i] != -1) && !entry.isAppUser())
                {
                    needUpdate = true;
                    String sortKey = entry.getSortKey();
                    // Each newly flagged contact is added to the batch with its number, its sort
                    // key and the current time wrapped in a SchemeDate.
                    ContactEntry2 entry2 = new ContactEntry2(numbers[i], sortKey, new SchemeDate(new Date()), 0);
                    updates.addElement(entry2);
                    setEntryFlag(entry, true);
                }
            }
        }
        System.out.println(new StringBuffer().append("needSort=").append(needUpdate).toString());
        if (needUpdate)
        {
            int size = updates.size();
            if (size > 0)
            {
                // The batch is sent only when some contact became an app user. Clearing flags
                // alone still leads to the resort and refresh below.
                connectionManager.sendBatch(updates);
            }
            // The list is resorted because app-user changes can alter the order given by compareTo.
            sortEntries();
            ContactListScreen2.refresh();
            ContactListScreen2.setPending(0);
        }
    }

    /**
     * Appends without the lock and without keeping sort order. Call sortEntries afterwards, or use
     * findInsertPosition with insertEntry, to keep the list ordered.
     */
    public static void addEntry(ContactEntry entry)
    {
        records.addElement(entry);
    }

    /**
     * Binary search over the descending order kept by sortEntries. When the middle entry compares
     * lower than the new one the search moves left, when it compares higher the search moves
     * right, and an equal entry returns its own index. An empty list gives 0. Example: with
     * results [higher, higher, lower] against the new entry, mid 1 is higher so low becomes 2,
     * then mid 2 is lower so high becomes 1 and 2 is returned. The entry is therefore placed
     * before the lower one.
     */
    public static int findInsertPosition(ContactEntry entry)
    {
        synchronized (lock)
        {
            if (records.size() == 0)
            {
                return 0;
            }
            int low = 0;
            int high = records.size() - 1;
            while (true)
            {
                int mid = (low + high) / 2;
                // getEntry takes the same lock again, which Java allows because monitors are
                // reentrant.
                ContactEntry midEntry = getEntry(mid);
                if (midEntry.compareTo(entry) < 0)
                {
                    high = mid - 1;
                    if (low > high)
                    {
                        return mid;
                    }
                    continue;
                }
                if (getEntry(mid).compareTo(entry) <= 0)
                {
                    return mid;
                }
                low = mid + 1;
                if (low > high)
                {
                    return low;
                }
            }
        }
    }

    /**
     * Sorts the whole list in place under the lock. An empty or one-entry list gives hi <= lo, so
     * sortRange returns at once.
     */
    public static void sortEntries()
    {
        synchronized (lock)
        {
            sortRange(0, records.size() - 1);
        }
    }

    /**
     * Quicksort with the middle element as pivot. Entries that compare above the pivot are
     * gathered on the left and those below on the right. The left part is sorted by recursion and
     * the right part by looping again with lo = i. The i < hi and j > lo bounds keep both scans
     * inside the range.
     */
    private static void sortRange(int lo, int hi)
    {
        while (true)
        {
            int i = lo;
            int j = hi;
            if (hi <= lo)
            {
                break;
            }
            ContactEntry pivot = getEntry((lo + hi) / 2);
            while (i <= j)
            {
                while ((i < hi) && (getEntry(i).compareTo(pivot) > 0))
                {
                    i++;
                }
                while ((j > lo) && (getEntry(j).compareTo(pivot) < 0))
                {
                    j--;
                }
                if (i <= j)
                {
                    // Swaps the two entries. The pivot is held as an object reference, so moving
                    // it does not change the value the scans compare against.
                    ContactEntry temp = (ContactEntry)records.elementAt(i);
                    records.setElementAt(records.elementAt(j), i);
                    records.setElementAt(temp, j);
                    i++;
                    j--;
                }
            }
            if (lo < j)
            {
                sortRange(lo, j);
            }
            if (i >= hi)
            {
                break;
            }
            lo = i;
        }
    }

    /**
     * Asks for confirmation, then merges every contact returned by ContactUtils.loadContacts into
     * the store while a progress screen is shown. A contact with a nonzero number is matched by
     * number, and any other contact by name suffix through findIndexByName. Matched entries have
     * the phone contact's nonempty fields copied over their stored ones, and unmatched contacts
     * become new entries. The list is sorted once at the end.
     */
    public static void importContacts()
    {
        boolean confirmed = ScreenNavigator.showConfirm("", "将手机号码簿中的联系人导入到iUU联系人簿.导入不会覆盖您iUU里原有联系人,确定?", AlertType.CONFIRMATION, (byte)1);
        if (!confirmed)
        {
            return;
        }
        ProgressAlert progressAlert = new ProgressAlert("正在导入联系人...");
        ScreenNavigator.pushScreen(progressAlert);
        Vector imported = ContactUtils.loadContacts(true);
        progressAlert.setTotal(imported.size());
        int count = imported.size();
        if (count == 0)
        {
            try
            {
                // With nothing to import, the base store is opened with create set to true, so it
                // exists afterwards.
                RecordStore store = RecordStore.openRecordStore("contactdb", true);
                store.closeRecordStore();
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
        }
        for (int i = 0; i < count; i++)
        {
            progressAlert.setProgress(i);
            StringUtil contact = (StringUtil)imported.elementAt(i);
            PhoneNumber account = contact.getPhoneNumber();
            int index = -1;
            if (account != null && (account.getValue() != 0L))
            {
                index = findIndexByKey(account);
            }
            else
            {
                index = findIndexByName(contact.getName());
            }
            if (index != -1)
            {
                byte[] fieldIds = ContactUtils.getFieldIds();
                ContactEntry entry = getEntry(index);
                ContactRecord record = loadRecord(entry.getRecordId(), entry.getStoreName());
                for (int j = 0; j < fieldIds.length; j++)
                {
                    // Field id 2 is the number field. It is filled from the contact's parsed
                    // number rather than from the PIM item, and only when that number is nonzero.
                    if (fieldIds[j] != 2)
                    {
                        String value = ContactUtils.getFieldValue(fieldIds[j], contact.getItem());
                        if (value != null && value.length() != 0)
                        {
                            record.setField(fieldIds[j], value);
                        }
                    }
                    else if (contact.getPhoneNumber() != null && (contact.getPhoneNumber().getValue() != 0L))
                    {
                        record.setField((byte)2, contact.getPhoneNumber().toString());
                    }
                }
                // Stored values that have no counterpart on the phone contact are kept, because
                // empty values are skipped above.
                saveRecord(record, entry);
            }
            else
            {
                byte[] fieldIds = ContactUtils.getFieldIds();
                ContactEntry entry = new ContactEntry();
                entry.setSortKey(contact.getName());
                entry.setAccount(contact.getPhoneNumber());
                entry.setAppUser(false);
                // The entry joins the list before its record is saved; saveNewRecord then sets the
                // entry's store name and record id.
                records.addElement(entry);
                ContactRecord record = new ContactRecord();
                for (int j = 0; j < fieldIds.length; j++)
                {
                    if (fieldIds[j] != 2)
                    {
                        String value = ContactUtils.getFieldValue(fieldIds[j], contact.getItem());
                        if (value != null && value.length() != 0)
                        {
                            record.setField(fieldIds[j], value);
                        }
                    }
                    else if (contact.getPhoneNumber() != null && (contact.getPhoneNumber().getValue() != 0L))
                    {
                        record.setField((byte)2, contact.getPhoneNumber().toString());
                    }
                }
                saveNewRecord(record, entry);
            }
        }
        sortEntries();
        ContactListScreen2.refresh();
        ScreenNavigator.goBack();
        ScreenNavigator.showAlert(" ", "导入联系人完成", AlertType.INFO, 3000);
    }

    /**
     * Asks for confirmation, then writes each stored contact to the phone's PIM contact list. An
     * entry is matched to a phone contact by number when it has one, and otherwise by exact name.
     * An unmatched entry becomes a new phone contact.
     */
    public static void exportContacts()
    {
        boolean confirmed = ScreenNavigator.showConfirm("", "将iUU中联系人簿导出到手机号码簿.导出不会覆盖您手机号码簿上原有联系人,确定?", AlertType.CONFIRMATION, (byte)1);
        if (!confirmed)
        {
            return;
        }
        Vector exportedContacts = ContactUtils.loadContacts(false);
        Vector entries = records;
        ProgressAlert progressAlert = new ProgressAlert("正在导出联系人...");
        ScreenNavigator.pushScreen(progressAlert);
        progressAlert.setTotal(entries.size());
        int count = entries.size();
        for (int i = 0; i < count; i++)
        {
            progressAlert.setProgress(i);
            ContactEntry entry = getEntry(i);
            PhoneNumber account = entry.getAccount();
            int matchIndex = -1;
            boolean isFlagMatch = false;
            if (account != null && (account.getValue() != 0L))
            {
                for (int j = 0; j < exportedContacts.size(); j++)
                {
                    StringUtil contact = (StringUtil)exportedContacts.elementAt(j);
                    if (contact.getPhoneNumber() != null && (contact.getPhoneNumber().getValue() == account.getValue()))
                    {
                        matchIndex = j;
                        break;
                    }
                }
            }
            // Falls back to an exact name match, unlike the suffix match used by import, and
            // records that this match came from the name.
            if (matchIndex == -1)
            {
                String name = entry.getSortKey();
                for (int j = 0; j < exportedContacts.size(); j++)
                {
                    StringUtil contact = (StringUtil)exportedContacts.elementAt(j);
                    if (contact.getName().equals(name))
                    {
                        matchIndex = j;
                        isFlagMatch = true;
                        break;
                    }
                }
            }
            if (matchIndex != -1)
            {
                StringUtil contact = (StringUtil)exportedContacts.elementAt(matchIndex);
                boolean hasAccount = contact.getPhoneNumber() != null && (contact.getPhoneNumber().getValue() != 0L);
                // When the match came from the name and the phone contact already has a number, a
                // new phone contact is created instead of changing the matched one. Every other
                // match updates the matched contact.
                if (hasAccount && isFlagMatch)
                {
                    try
                    {
                        // List type 1 is PIM.CONTACT_LIST. The list is opened read-write to create
                        // the new item and is closed after the commit attempt.
                        PIMList contactList = PIM.getInstance().openPIMList(1, PIM.READ_WRITE);
                        ContactList phoneContacts = (ContactList)contactList;
                        ContactRecord record = loadRecord(entry.getRecordId(), entry.getStoreName());
                        PIMItem newItem = phoneContacts.createContact();
                        byte[] fieldIds = ContactUtils.getFieldIds();
                        for (int j = 0; j < fieldIds.length; j++)
                        {
                            String value = record.getField(fieldIds[j]);
                            if (value != null && value.length() != 0)
                            {
                                ContactUtils.setFieldValue(fieldIds[j], newItem, value);
                            }
                        }
                        try
                        {
                            newItem.commit();
                        }
                        catch (PIMException commitError)
                        {
                            // When the commit fails, ContactUtils.cleanPhoneNumbers is called on
                            // the item and the export moves on to the next entry.
                            ContactUtils.cleanPhoneNumbers(newItem);
                        }
                        contactList.close();
                    }
                    catch (PIMException pimError)
                    {
                        pimError.printStackTrace();
                    }
                }
                else
                {
                    PIMItem existingItem = contact.getItem();
                    ContactRecord record = loadRecord(entry.getRecordId(), entry.getStoreName());
                    byte[] fieldIds = ContactUtils.getFieldIds();
                    for (int j = 0; j < fieldIds.length; j++)
                    {
                        String value = record.getField(fieldIds[j]);
                        // Field 2 is left out when updating a matched contact, so that contact's
                        // number is not written.
                        if (value != null && value.length() != 0 && (fieldIds[j] != 2))
                        {
                            ContactUtils.setFieldValue(fieldIds[j], existingItem, value);
                        }
                    }
                    try
                    {
                        existingItem.commit();
                    }
                    catch (PIMException commitError)
                    {
                        ContactUtils.cleanPhoneNumbers(existingItem);
                    }
                }
            }
            else
            {
                try
                {
                    PIMList contactList = PIM.getInstance().openPIMList(1, PIM.READ_WRITE);
                    ContactList phoneContacts = (ContactList)contactList;
                    ContactRecord record = loadRecord(entry.getRecordId(), entry.getStoreName());
                    PIMItem newItem = phoneContacts.createContact();
                    byte[] fieldIds = ContactUtils.getFieldIds();
                    for (int j = 0; j < fieldIds.length; j++)
                    {
                        String value = record.getField(fieldIds[j]);
                        if (value != null && value.length() != 0)
                        {
                            ContactUtils.setFieldValue(fieldIds[j], newItem, value);
                        }
                    }
                    try
                    {
                        newItem.commit();
                    }
                    catch (PIMException commitError)
                    {
                        ContactUtils.cleanPhoneNumbers(newItem);
                    }
                    contactList.close();
                }
                catch (PIMException pimError)
                {
                    pimError.printStackTrace();
                }
            }
        }
        ScreenNavigator.goBack();
        ScreenNavigator.showAlert(" ", "导出联系人完成", AlertType.INFO, 3000);
    }

    /**
     * Package-level accessors return the shared lock, store list, entry list and base name as the
     * live objects themselves.
     */
    static Object getLock()
    {
        return lock;
    }

    static Vector getStoreNames()
    {
        return storeNames;
    }

    static Vector getEntryList()
    {
        return records;
    }

    static String getBaseStoreName()
    {
        return baseStoreName;
    }

    /**
     * The leading int is read and discarded; it is followed by the app-user
     * flag, sort key and number string.
     */
    static ContactEntry parseEntry(byte[] data, int recordId, String storeName)
    {
        ByteArrayInputStream byteStream = new ByteArrayInputStream(data);
        StreamIO.readInt(byteStream);
        String appUserStr = StreamIO.readString(byteStream);
        String sortKeyStr = StreamIO.readString(byteStream);
        String accountStr = StreamIO.readString(byteStream);
        boolean appUser = false;
        // Any letter case of y marks an app user; every other string, including an empty one,
        // means not an app user.
        if (appUserStr.equalsIgnoreCase("y"))
        {
            appUser = true;
        }
        PhoneNumber account = new PhoneNumber(accountStr);
        // The given record id and store name go into the entry so that loadRecord and the save
        // methods can find its full record.
        ContactEntry entry = new ContactEntry(recordId, storeName, sortKeyStr, account, appUser);
        return entry;
    }
}
