/*
 * Keeps settings in a Hashtable in memory and persists all of them as one string in a single
 * record. loadRecords reads that record at construction, and saveRecords replaces it. put only
 * changes memory, while putAndSave, remove and the array put also write the record.
 */
package com.rennolix.jbf;

import com.rennolix.jbf.util.JBUtil;

import java.util.Enumeration;
import java.util.Hashtable;

import javax.microedition.rms.RecordStore;

/**
 * All settings live in one record as "key:value@key:value@". A key may contain ':' (as in
 * "score:mytop"), since the value starts after the last one; values must not contain ':' or '@'.
 */
public class JBRecordStore {
	private RecordStore recordStore;
	private final Hashtable records = new Hashtable();

	public JBRecordStore(String name) {
		try {
			recordStore = RecordStore.openRecordStore(name, true);
		} catch (Exception e) {
			e.printStackTrace();
		}
		loadRecords();
	}

	private void loadRecords() {
		records.clear();
		try {
			// Reads the record with the highest id. After the first save, the next id is 2, so
			// record 1 is read.
			if (recordStore.getNextRecordID() > 1) {
				String settings = new String(recordStore.getRecord(recordStore.getNextRecordID() - 1));
				String[] parts = JBUtil.splitText(settings, '@');
				for (int i = 0; i < parts.length; i++) {
					// Skips empty pieces, such as the one after the final '@'.
					if (parts[i].length() > 1) {
						// The last ':' splits "score:mytop:120" into the key "score:mytop" and the
						// value "120".
						int colon = parts[i].lastIndexOf(':');
						records.put(parts[i].substring(0, colon), parts[i].substring(colon + 1));
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void saveRecords() {
		try {
			if (recordStore.getNumRecords() > 0) {
				// Deletes the old record before adding the new one, so the new record takes the
				// next id and is the one loadRecords reads.
				recordStore.deleteRecord(recordStore.getNextRecordID() - 1);
			}
			String settings = "";
			for (Enumeration en = records.keys(); en.hasMoreElements();) {
				Object key = en.nextElement();
				Object value = records.get(key);
				// Builds, for example, "M1-sound:on@score:myname:Ann@", in the Hashtable's key
				// order.
				settings += key + ":" + value + "@";
			}
			byte[] bytes = settings.getBytes();
			recordStore.addRecord(bytes, 0, bytes.length);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public String get(String key) {
		return (String) records.get(key);
	}

	public void remove(String key) {
		records.remove(key);
		saveRecords();
	}

	public void putAndSave(String key, String value) {
		records.put(key, value);
		saveRecords();
	}
	
	public void put(String key, String value) {
		records.put(key, value);
	}
	
	public void put(String[] keys, String[] values){
		// Arrays of different lengths are ignored, and nothing is stored or saved.
		if(keys.length != values.length) 
			return;
		for(int i = 0; i < keys.length; i++){
			records.put(keys[i], values[i]);
		}
		saveRecords();
	}
}
