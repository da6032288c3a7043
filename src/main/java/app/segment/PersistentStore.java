/*
 * Keeps a map from key to Serializable value in one file under the app's files folder. Each get
 * reads the whole file, and each put reads it, changes one entry and writes the whole map back. A
 * missing or unreadable file counts as an empty map.
 */
package app.segment;

import android.content.Context;

import com.solvavo.android.KonyApplication;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.HashMap;

/**
 * Values kept by key in a file of the app's private storage, so they outlive the process. Values
 * must be Serializable; every instance reads and writes the same file.
 */
public final class PersistentStore {
	/**
	 * Static, so all instances, which share one file, take turns in their read-then-write steps
	 * within this process.
	 */
	private static final Object LOCK = new Object();
	private final File file;

	public PersistentStore(Context context) {
		file = new File(context.getFilesDir(), "persistentstore");
	}

	public Object get(String key) {
		synchronized (LOCK) {
			return read().get(key);
		}
	}

	public void put(String key, Object value) {
		synchronized (LOCK) {
			// The map is read first so the write keeps the other keys. A failed read gives an
			// empty map, so the file is then rewritten with this key alone.
			HashMap<String, Object> values = read();
			values.put(key, value);
			ObjectOutputStream out = null;
			try {
				out = new ObjectOutputStream(new FileOutputStream(file));
				out.writeObject(values);
			} catch (IOException e) {
				// A failed write is logged as an error and not thrown.
				KonyApplication.getLogger().log(2, "PersistentStore", "write failed: " + e);
			} finally {
				CommonUtil.closeQuietly(out);
			}
		}
	}

	@SuppressWarnings("unchecked")
	private HashMap<String, Object> read() {
		if (!file.exists()) {
			return new HashMap<String, Object>();
		}
		FileInputStream fileIn = null;
		ObjectInputStream in = null;
		try {
			fileIn = new FileInputStream(file);
			in = new ObjectInputStream(fileIn);
			return (HashMap<String, Object>) in.readObject();
		} catch (Exception e) {
			KonyApplication.getLogger().log(2, "PersistentStore", "read failed: " + e);
			return new HashMap<String, Object>();
		} finally {
			// Closing in also closes fileIn. fileIn is closed on its own for when the
			// ObjectInputStream constructor throws before in is set.
			CommonUtil.closeQuietly(in);
			CommonUtil.closeQuietly(fileIn);
		}
	}
}
