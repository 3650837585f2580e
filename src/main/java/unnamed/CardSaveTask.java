/*
 * Runs in the background to fetch the user's own card from the server and store it on the phone.
 * It sends a ContactRecord2 request built from the epoch date and this device's phone number, then
 * waits on that same object. If a reply arrived, the first returned entry's ten fields are copied
 * into a ContactRecord, serialized and added to the "mycard" record store. The form's loadFields
 * runs at the end whether or not anything was stored.
 */
package unnamed;

import java.util.Date;

import javax.microedition.rms.RecordStore;

/**
 * 保存手机上的名片
 * 
 */
final class CardSaveTask extends Thread {
    private final CardForm form;

    CardSaveTask(final CardForm form) {
        this.form = form;
    }

    public final void run() {
        ContactRecord2 contactRecord = new ContactRecord2(new SchemeDate(
                new Date(0)), new PhoneNumber[] {
            Settings.getPhoneNumber()
        });

        ConnectionManager cnMng = ConnectionManager.getInstance();
        cnMng.send(contactRecord);
        // The reply is read from the same object that was sent; isResponded is checked next, so a
        // wait that ends without a reply skips storage entirely.
        contactRecord.awaitResponse();

        if (contactRecord.isResponded()) {
            // Every field defaults to an empty string, so a reply with no entries still writes a
            // card whose fields are all empty.
            String name = "";
            String company = "";
            String department = "";
            String title = "";
            String address = "";
            String phone = "";
            String fax = "";
            String email = "";
            String homepage = "";
            String note = "";
            if (contactRecord.size() > 0) {
                name = contactRecord.getName(0);
                company = contactRecord.getCompany(0);
                department = contactRecord.getDepartment(0);
                title = contactRecord.getTitle(0);
                address = contactRecord.getAddress(0);
                phone = contactRecord.getPhone(0);
                fax = contactRecord.getFax(0);
                email = contactRecord.getEmail(0);
                homepage = contactRecord.getHomepage(0);
                note = contactRecord.getRemark(0);
            }

            // 按字段id依次写入名片
            ContactRecord contactRec = new ContactRecord();
            // These ids follow the mapping ContactListForm.createItem uses (1 name, 3 company
            // through 11 note); id 2, the mobile number, is not set here.
            contactRec.setField((byte) 1, name);
            contactRec.setField((byte) 3, company);
            contactRec.setField((byte) 4, department);
            contactRec.setField((byte) 5, title);
            contactRec.setField((byte) 6, address);
            contactRec.setField((byte) 7, phone);
            contactRec.setField((byte) 8, fax);
            contactRec.setField((byte) 9, email);
            contactRec.setField((byte) 10, homepage);
            contactRec.setField((byte) 11, note);

            byte[] cardBuf = ContactRecord.toBytes(contactRec);

            RecordStore cardRms = null;
            try {
                cardRms = RecordStore.openRecordStore("mycard",
                        true);
                // addRecord appends a new record on each successful run, while
                // ContactCommandHandler reads and overwrites only record id 1.
                cardRms.addRecord(cardBuf, 0, cardBuf.length);
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                // If openRecordStore threw, cardRms is still null here; the resulting exception is
                // caught and printed like any other.
                cardRms.closeRecordStore();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // Called on this background thread in every case, including when the server never replied.
        form.loadFields();
    }
}
