// Stand-in for Google Play services: data items. A data item put is sent, as changed, to every
// data listener of this process on the main thread.
package com.google.android.gms.wearable;

import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.Status;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Every put notifies the listeners, even with unchanged content, whereas the library only reports
 * items whose data changed; each result reports success.
 */
public final class DataApi {
	public interface DataListener {
		void onDataChanged(DataEventBuffer dataEvents);
	}

	/**
	 * Unlike the library's, this result carries no data item.
	 */
	public static final class DataItemResult implements Result {
		@Override
		public Status getStatus() {
			return new Status(0);
		}
	}

	public static final class GetFdForAssetResult implements Result {
		private final byte[] data;

		GetFdForAssetResult(byte[] data) {
			this.data = data;
		}

		public InputStream getInputStream() {
			return new ByteArrayInputStream(data);
		}

		@Override
		public Status getStatus() {
			return new Status(0);
		}
	}

	private final CopyOnWriteArrayList<DataListener> listeners = new CopyOnWriteArrayList<DataListener>();

	public void addListener(GoogleApiClient client, DataListener listener) {
		listeners.addIfAbsent(listener);
	}

	public void removeListener(GoogleApiClient client, DataListener listener) {
		listeners.remove(listener);
	}

	public PendingResult<DataItemResult> putDataItem(GoogleApiClient client, PutDataRequest request) {
		final DataItem item = new DataItem(new Uri.Builder().scheme("wear").authority(NodeApi.LOCAL_NODE_ID)
				.path(request.path).build(), request.dataMap);
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				for (DataListener listener : listeners) {
					listener.onDataChanged(new DataEventBuffer(new DataEvent(DataEvent.TYPE_CHANGED, item)));
				}
			}
		});
		return new PendingResult<DataItemResult>(new DataItemResult());
	}

	public PendingResult<GetFdForAssetResult> getFdForAsset(GoogleApiClient client, Asset asset) {
		return new PendingResult<GetFdForAssetResult>(new GetFdForAssetResult(asset.data));
	}
}
