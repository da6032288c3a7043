/*
 * Wraps one piece of content for a script-facing object (a file, stream, bitmap, uri or byte
 * array) and tags it with a numeric content type that every reader method switches on. The first
 * constructor infers the type from the data's runtime class, and the second takes the type as
 * given, which is the only way type 1006 is set. readText and getTable return text only for type
 * 1000. getInputStream turns each known type into a stream. clear closes held streams and resets
 * the type to 0, after which the readers return null.
 */
package app.segment;

import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.ContactsContract;

import com.solvavo.android.KonyMain;
import com.solvavo.js.api.KonyJSObject;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

public final class ContentHolder extends KonyJSObject {
	/*
	 * Content types: 0 unknown, 1000 text file, 1001 stream, 1002 file,
	 * 1003 uri, 1004 bitmap, 1005 byte array, 1006 wrapped stream.
	 */
	private int contentType = 0;

	/**
	 * Its runtime class must match contentType, because the readers cast it without checking.
	 */
	private Object data;

	private static final String SUPPORTED_EXTENSIONS[] = { "txt", "json",
			"html", "htm", "xml", "log" };

	public ContentHolder(final Object data, final long ref) {
		this.data = data;
		this.jsHandle = ref;
		if (this.data instanceof File) {
			this.contentType = 1002;
			final String strPath = ((File) this.data).getName();
			String ext = "";
			// The extension is everything after the last dot, so "notes.v2.txt" gives "txt"
			// and becomes 1000.
			int i = strPath.lastIndexOf(".");
			if (i != -1) {
				ext = strPath.substring(i + 1);
			}
			// Interning lets the loop compare with ==, which works because the array literals are
			// interned constants. Matching is case-sensitive, so "TXT" stays 1002.
			ext = ext.intern();
			boolean supported = false;
			i = 0;
			for (; i < SUPPORTED_EXTENSIONS.length; i++) {
				if (ext == SUPPORTED_EXTENSIONS[i]) {
					supported = true;
					break;
				}
			}
			if (supported) {
				this.contentType = 1000;
			}
		} else if (this.data instanceof InputStream) {
			this.contentType = 1001;
		} else if (this.data instanceof Bitmap) {
			this.contentType = 1004;
		} else if (this.data instanceof Uri) {
			this.contentType = 1003;
		} else if (this.data instanceof byte[]) {
			this.contentType = 1005;
		}
	}
 
	/**
	 * The type is trusted as given and is not checked against the data.
	 */
	public ContentHolder(final Object data, final int type, final long ref) {
		this.data = data;
		this.contentType = type;
		this.jsHandle = ref;
	}

	public final String readTextFromStream() {
		BufferedReader reader = null;
		try {
			// Lines are joined without separators, so "a\nb" reads as "ab". Closing the reader
			// also closes the held stream.
			reader = new BufferedReader(new InputStreamReader((InputStream) this.data), 8192);
			final StringBuffer sb = new StringBuffer();
			String line;
			while ((line = reader.readLine()) != null) {
				sb.append(line);
			}
			return sb.toString();
		} catch (FileNotFoundException e) {
			return null;
		} catch (IOException e) {
			return null;
		} finally {
			CommonUtil.closeQuietly(reader);
		}
	}

	public final String readText() {
		if (this.contentType == 1000) {
			final File file = (File) this.data;
			final long len = file.length();
			// An empty file returns "" without being opened.
			if (len == 0L) {
				return "";
			}
			// The buffer is capped at 8192 chars, so a 300-byte file gets a 300-char buffer.
			final int size = (len >= 8192L) ? 8192 : ((int) len);
			BufferedReader reader = null;
			try {
				reader = new BufferedReader(new FileReader(file), size);
				final StringBuffer sb = new StringBuffer();
				String line;
				while ((line = reader.readLine()) != null) {
					sb.append(line);
				}
				return sb.toString();
			} catch (FileNotFoundException e) {
				return null;
			} catch (IOException e) {
				return null;
			} finally {
				CommonUtil.closeQuietly(reader);
			}
		} else {
			return null;
		}
	}

	public final Object getLocation() {
		if (this.contentType == 1003) {
			return ((Uri) this.data).toString();
		}
		if (this.contentType == 1002
				|| this.contentType == 1000) {
			return ((File) this.data).getAbsolutePath();
		}
		return null;
	}

	@Override
	public final Object getTable(final Object key) {
		// The key must be a String, and only "text" yields a value.
		final String key_ = ((String) key).intern();
		if (key_ == "text") {
			return this.readText();
		}
		return null;
	}

	public final void clear() {
		if (this.data == null) {
			return;
		}
		// Only the stream types hold an open resource that needs closing.
		if (this.contentType == 1001
				|| this.contentType == 1006) {
			CommonUtil.closeQuietly((InputStream) this.data);
		}
		this.data = null;
		this.contentType = 0;
	}

	public final int getContentType() {
		return this.contentType;
	}

	public final Object getData() {
		return this.data;
	}

	public final InputStream getInputStream() throws IOException {		
		if (this.contentType == 1000
				|| this.contentType == 1002) {
			return new FileInputStream((File) this.data);
		} else if (this.contentType == 1001
				|| this.contentType == 1006) {
			return (InputStream) this.data;
		} else if (this.contentType == 1004) {
			final ByteArrayOutputStream stream = new ByteArrayOutputStream();
			((Bitmap) this.data).compress(Bitmap.CompressFormat.PNG, 100, stream);
			final InputStream in = new ByteArrayInputStream(stream.toByteArray());
			CommonUtil.closeQuietly(stream);
			return in;
		} else if (this.contentType == 1005) {
			return new ByteArrayInputStream((byte[]) this.data);
		} else if (this.contentType == 1003) {
			final String loc = this.data.toString();
			// Uris under the contacts content uri are opened through the contact photo lookup, and
			// all other uris through the content resolver.
			if (loc.startsWith(ContactsContract.Contacts.CONTENT_URI.toString())) {
				return ContactsContract.Contacts.openContactPhotoInputStream(
						KonyMain.getAppContext().getContentResolver(),
						(Uri) this.data);
			} else {
				return KonyMain.getAppContext().getContentResolver()
						.openInputStream((Uri) this.data);
			}
		} else {
			// Type 0, which is set after clear, and unknown types have no stream.
			return null;
		}
	}
}
