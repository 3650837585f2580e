/*
 * Keeps string settings as key/value pairs in the MIDP record store "config", one record per pair,
 * each record holding the key and then the value as written by StreamIO.writeString. readConfig
 * scans the records for a case-insensitive key match, and writeConfig overwrites the matching
 * record or appends a new one. Both are synchronized on the class, so a read cannot interleave
 * with a write from another thread. The other helpers check whether a named store exists and fetch
 * one raw record by id. Instances only carry a parent link, a payload and a key.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;
import javax.microedition.rms.RecordStoreFullException;
import javax.microedition.rms.RecordStoreNotFoundException;

public class ConfigStore {

	public ConfigStore parent;
	public XmlNamespace payload;
	public String key;

	public ConfigStore(ConfigStore parent, XmlNamespace payload, String key) {
		this.parent = parent;
		this.payload = payload;
		this.key = key;
	}

	public ConfigStore() {}

	/**
	 * Opens the store with create set to false. A full store still counts as existing because it
	 * was found, a missing store gives false, and any other store error also ends in false.
	 */
	public static boolean recordStoreExists(String recordStoreName)
	{
		RecordStore rs = null;
		try {
			rs = RecordStore.openRecordStore(recordStoreName, false);
			return true;
		} catch (RecordStoreFullException e) {
			return true;
		} catch (RecordStoreNotFoundException e) {
			return false;
		} catch (RecordStoreException e) {
		} finally {
			try {
				if (rs != null) {
					rs.closeRecordStore();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return false;
	}
	
	/**
	 * Returns the value of the first record whose key matches, ignoring case. It returns "" both
	 * when nothing matches and on a store error, so callers cannot tell a missing key from an
	 * empty value. The store is created if it does not exist yet.
	 */
	public static synchronized String readConfig(String key) {
		RecordStore rs = null;
		try {

			rs = RecordStore.openRecordStore("config", true);

			RecordEnumeration e = rs.enumerateRecords(null, null, false);

			while (e.hasNextElement()) {
				byte[] b = e.nextRecord();
				if (b == null)
					continue;

				ByteArrayInputStream bi = new ByteArrayInputStream(b);

				// The key is read first so the stream is left positioned at the value for the next
				// readString.
				String akey = StreamIO.readString(bi);
				if (akey.equalsIgnoreCase(key)) {
					return StreamIO.readString(bi);
				}
			}
			return "";
		} catch (RecordStoreException e) {
			e.printStackTrace();
			return "";
		} finally {
			try {
				rs.closeRecordStore();
			} catch (Exception e2) {
				e2.printStackTrace();
			}
		}
	}
    /**
     * Rewrites the first record whose key matches, ignoring case, and stores the key exactly as
     * given, so its case can change, for example from "Lang" to "lang". With no match, a new
     * record is appended.
     */
    public static synchronized void writeConfig(String key, String value) {
		RecordStore rs = null;
		try {

			rs = RecordStore.openRecordStore("config", true);

			ByteArrayOutputStream bo = new ByteArrayOutputStream();
			RecordEnumeration e = rs.enumerateRecords(null, null, false);
			int recordId = -1;

			while (e.hasNextElement()) {
				recordId = e.nextRecordId();

				if (recordId == -1)
					continue;

				byte[] b = rs.getRecord(recordId);

				ByteArrayInputStream bi = new ByteArrayInputStream(b);

				String akey = StreamIO.readString(bi);
				if (akey.equalsIgnoreCase(key)) {
					bo = new ByteArrayOutputStream();
					StreamIO.writeString(bo, key);
					StreamIO.writeString(bo, value);
					// The store is closed here because the return skips the close after the try
					// block.
					rs.setRecord(recordId, bo.toByteArray(), 0, bo.toByteArray().length);
					rs.closeRecordStore();
					return;
				}
			}
			bo = new ByteArrayOutputStream();
			StreamIO.writeString(bo, key);
			StreamIO.writeString(bo, value);
			rs.addRecord(bo.toByteArray(), 0, bo.toByteArray().length);
		} catch (RecordStoreException e) {
			e.printStackTrace();
		}
		try {
			rs.closeRecordStore();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Opens without creating and returns null when the store or the record cannot be read.
	 */
	public static byte[] readRecord(String store, int id) {

		RecordStore rs = null;
		byte[] retVal = null;
		try {
			// Open the recordstore
			rs = RecordStore.openRecordStore(store, false);
			// Get the record.
			retVal = rs.getRecord(id);
		} catch (RecordStoreException e) {
			e.printStackTrace();
		}
		try {
			rs.closeRecordStore();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return retVal;
	}

}
