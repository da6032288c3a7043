package app.segment;

import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.OutputStream;

import org.apache.http.HttpEntity;
import org.apache.http.entity.HttpEntityWrapper;

/**
 * A request body that reports how many of its bytes have been written, out of its length (-1 when
 * the length is unknown).
 */
final class MultipartEntity extends HttpEntityWrapper {
	private final ProgressListener listener;

	interface ProgressListener {
		void onProgress(long currentSize, long totalSize);
	}

	MultipartEntity(HttpEntity entity, ProgressListener listener) {
		super(entity);
		this.listener = listener;
	}

	@Override
	public void writeTo(OutputStream out) throws IOException {
		final long total = getContentLength();
		super.writeTo(new FilterOutputStream(out) {
			private long written;

			@Override
			public void write(byte[] b, int off, int len) throws IOException {
				out.write(b, off, len);
				written += len;
				listener.onProgress(written, total);
			}

			@Override
			public void write(int b) throws IOException {
				out.write(b);
				listener.onProgress(++written, total);
			}
		});
	}
}
