import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreNotFoundException;

public class RecordStoreUtil {

	/**
	 * Opens the store, creating it when it does not exist.
	 */
	public static RecordStore openStore(String name)
	throws Exception {
		return RecordStore.openRecordStore(name, true);
	}

	/**
	 * Deletes the store. A store that does not exist is no error.
	 */
	public static void deleteStore(String name)
	throws Exception {
		try {
			RecordStore.deleteRecordStore(name);
		} catch (RecordStoreNotFoundException e) {
		}
	}

	/**
	 * Adds the text's bytes as a new record and returns its ID.
	 */
	public static int appendRecord(RecordStore rs, String text)
	throws Exception {
		byte[] data = text.getBytes();
		return rs.addRecord(data, 0, data.length);
	}

	public static String readRecord(RecordStore rs, int id)
	throws Exception {
		return new String(rs.getRecord(id));
	}

	public static int getNumRecords(RecordStore rs)
	throws Exception {
		return rs.getNumRecords();
	}

	public static void closeStore(RecordStore rs)
	throws Exception {
		rs.closeRecordStore();
	}
}
