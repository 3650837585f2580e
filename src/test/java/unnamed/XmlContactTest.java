package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.List;
import java.util.Vector;

import javax.microedition.lcdui.TextField;

import org.junit.BeforeClass;
import org.junit.Test;

/** Contacts written as XML by ContactUtils and read back; ContactStore's index order. */
public class XmlContactTest {
	@BeforeClass
	public static void start() throws Exception {
		Phone.start();
		// Waits until no RecordLoader thread runs, so the contact index is fully loaded before the
		// tests use ContactStore.
		Phone.await("start", () -> !(Phone.current() instanceof NetworkHintCanvas));
		Phone.await("contact index", () -> Thread.getAllStackTraces().keySet().stream()
				.noneMatch(t -> t instanceof RecordLoader));
	}

	/** Backup writes the contact as XML, restore imports it as a new contact: every field comes back, editable. */
	@Test
	public void contactsRoundTripThroughXml() {
		// Index 0 is never set or checked. The first contact has XML special characters, quotes
		// and a line break; the second has no number, so it is looked up by name and its XML is
		// checked exactly, with empty fields left out.
		String[][] contacts = {
				{ "", "张三", "13912345678", "A&B <公司>", "研发部", "\"经理\"", "北京 海淀", "010-88886666", "",
						"z@s.cn", "http://x.cn/?a=1&b=2", "第一行\n第二行" },
				{ "", "李四", "", "", "", "", "", "", "", "", "", "x" } };
		for (String[] fields : contacts) {
			ContactRecord record = new ContactRecord();
			for (byte f = 1; f < 12; f++)
				record.setField(f, fields[f]);
			ContactEntry entry = new ContactEntry();
			ContactStore.saveNewRecord(record, entry);
			String xml = ConnectionManager.encodeContact(entry);
			if (fields[2].isEmpty())
				assertEquals("<人 姓=\"李四\" 名=\"\" 留言=\"x\"/>", xml);
			// The original is deleted so the lookup finds the imported copy.
			ContactStore.deleteEntry(entry);
			ConnectionManager.importContact(xml);
			ContactStore.sortEntries(); // as the restore does after importing
			int i = fields[2].isEmpty() ? ContactStore.findIndexByName(fields[1])
					: ContactStore.findIndexByKey(new PhoneNumber(fields[2]));
			ContactEntry back = ContactStore.getEntry(i);
			assertEquals(fields[1], back.getSortKey());
			ContactRecord copy = ContactStore.loadRecord(back.getRecordId(), back.getStoreName());
			for (byte f = 1; f < 12; f++)
				assertEquals(xml, fields[f], copy.getField(f));
			save(back, fields[1], fields[2]); // a restored contact can be edited
		}
	}

	private static ContactEntry save(ContactEntry entry, String name, String number) {
		ContactListForm form = new ContactListForm(entry, true);
		((TextField) form.get(0)).setString(name);
		((TextField) form.get(1)).setString(number);
		new SaveContactThread(form).run();
		return ContactListForm.getContact(form);
	}

	/**
	 * Only this test's contacts, whose numbers start with 1390000, so other contacts in the store
	 * do not change the lists.
	 */
	private static List<String> mine() {
		Vector<String> names = new Vector<>();
		for (Object o : ContactStore.getRecords())
			if (((ContactEntry) o).getAccount().toString().startsWith("1390000"))
				names.add(((ContactEntry) o).getSortKey());
		return names;
	}

	/** The contact form's save keeps the index sorted (names as the list shows them); so does a reload. */
	@Test
	public void indexStaysInOrderAcrossAddRenameDelete() {
		ContactEntry wang = save(null, "王五", "13900000011");
		save(null, "bob", "13900000012");
		ContactEntry zhao = save(null, "赵六", "13900000013");
		save(null, "Alice", "13900000014");
		save(null, "陈七", "13900000015");
		// Expected: Latin names ignoring case, then Chinese names by pinyin (chen, wang, zhao).
		assertEquals(Arrays.asList("Alice", "bob", "陈七", "王五", "赵六"), mine());
		// Editing keeps the entry, so 王五 and 赵六 leave the list; aaron sorts before Alice and bob
		// before Bob2.
		save(wang, "aaron", "13900000011");
		save(zhao, "Bob2", "13900000013");
		assertEquals(Arrays.asList("aaron", "Alice", "bob", "Bob2", "陈七"), mine());
		ContactStore.deleteEntry(ContactStore.getEntry(ContactStore.findIndexByName("bob")));
		List<String> names = mine();
		assertEquals(Arrays.asList("aaron", "Alice", "Bob2", "陈七"), names);
		// Across all contacts, each entry must compare as not below the next one.
		for (int i = 1; i < ContactStore.count(); i++)
			assertTrue(ContactStore.getEntry(i - 1).compareTo(ContactStore.getEntry(i)) >= 0);
		// A reload rebuilds the index from the stored records and must give the same order.
		new RecordLoader().run();
		assertEquals(names, mine());
	}
}
