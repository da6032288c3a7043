/*
 * Shared instance that forwards Wearable data-item and message events to script callbacks and
 * follows the activity lifecycle through KonyMain. The add methods store callbacks and attach a
 * listener at once if the client is already connected; otherwise onConnected attaches it later.
 * onStart connects, while onStop detaches the registered listeners, clears their flags and
 * disconnects. The dataListening and messageListening flags stop a listener from being added
 * twice. Events become Bundles posted to KonyMain's main handler with the callback as message
 * object; once both remove methods have run, the client is released and the shared instance is
 * cleared.
 */
package com.solvavo.api.wearable;

import android.os.Bundle;
import android.os.Message;
import android.support.annotation.Nullable;

import com.google.android.gms.common.data.FreezableUtils;
import com.google.android.gms.wearable.DataApi;
import com.google.android.gms.wearable.DataEvent;
import com.google.android.gms.wearable.DataEventBuffer;
import com.google.android.gms.wearable.MessageApi;
import com.google.android.gms.wearable.MessageEvent;
import com.google.android.gms.wearable.Wearable;
import com.solvavo.android.KonyApplication;
import com.solvavo.android.KonyMain;
import com.solvavo.vm.Function;
import com.solvavo.vmintf.KonyJSVM;

import java.io.Serializable;
import java.nio.ByteBuffer;
import java.nio.charset.CharacterCodingException;
import java.nio.charset.Charset;
import java.util.List;

public final class WearableForeground extends WearableBase implements DataApi.DataListener,
MessageApi.MessageListener {
	private boolean dataListening = false;
	private boolean messageListening = false;
	/**
	 * Package-private because DataEventHandler reads it when posting a converted data item.
	 */
	Function dataCallback;
	private Function dataErrorCallback;
	private Function messageCallback;
	private Function messageErrorCallback;
	
	/**
	 * Connects at once only when KonyMain.appState is 1; otherwise the connection waits for
	 * onStart.
	 */
	WearableForeground() {
		super(null);
		KonyMain.addActivityLifeCycleListener(this);
		if(KonyMain.appState == 1) {
			apiClient.connect();
		}
	}
	
	private static WearableForeground instance;
	
	/**
	 * Creates the instance lazily. After the remove methods clear it, the next call builds a new
	 * one that registers for lifecycle events again.
	 */
	public static WearableForeground getInstance() {
		if(instance == null) { 
			instance = new WearableForeground();
		}
		
		return instance;
	}
	
	/**
	 * Calling this again while listening only swaps the functions; the flag keeps addListener from
	 * running twice.
	 */
	public final synchronized void addForegroundDataItemListener(Function successCallback, Function errorCallback) {
		dataCallback = successCallback;
		dataErrorCallback = errorCallback;
		
		if(KonyMain.appState == 1 && apiClient != null && apiClient.isConnected() && !dataListening) {
			Wearable.DataApi.addListener(apiClient, this);
			dataListening = true;
		}
	}
	
	public final synchronized void addForegroundMessageListener(Function successCallback, Function errorCallback) {
		messageCallback = successCallback;
		messageErrorCallback = errorCallback;
		
		if(KonyMain.appState == 1 && apiClient != null && apiClient.isConnected() && !messageListening) {
			Wearable.MessageApi.addListener(apiClient, this);
			messageListening = true;
		}
	}

	/**
	 * Posts the same handlerKey to each non-null error callback in its own message, so with both
	 * registered the key is reported twice.
	 */
	@Override
	public final void notifyCallbacks(int handlerKey) {
		if(dataErrorCallback != null) {
			Message m = Message.obtain();
			m.what = 1;
			m.obj = dataErrorCallback;
			Bundle bundle = new Bundle(3);
			bundle.putSerializable("key0", handlerKey);
			bundle.putSerializable("hideProgress", true);
			bundle.putSerializable("keepVKBOpen", true);
			m.setData(bundle);
			KonyMain.getMainHandler().sendMessage(m);
		}
		if(messageErrorCallback != null) {
			Message m = Message.obtain();
			m.what = 1;
			m.obj = messageErrorCallback;
			Bundle bundle = new Bundle(3);
			bundle.putSerializable("key0", handlerKey);
			bundle.putSerializable("hideProgress", true);
			bundle.putSerializable("keepVKBOpen", true);
			m.setData(bundle);
			KonyMain.getMainHandler().sendMessage(m);
		}
	}
	
	@Override
	public final synchronized void onConnected(@Nullable Bundle bundle) {
		if(dataCallback != null ) {
			if(!dataListening) {
				Wearable.DataApi.addListener(apiClient, this);
				dataListening = true;
			}
		}
		
		if(messageCallback != null ) {
			if(!messageListening) {
				Wearable.MessageApi.addListener(apiClient, this);
				messageListening = true;
			}
		}
	}

	@Override
	public final void onConnectionSuspended(int i) {
	}

	public final void onDataChanged(DataEventBuffer dataEvents) {
		KonyApplication.getLogger().log(0, "KonyWearableForeground.", "onDataChanged called ");
		if (dataCallback != null) {
			// The buffer is frozen into a list before it is closed, because events read from the
			// buffer are not usable after close.
			List<DataEvent> events = FreezableUtils
					.freezeIterable(dataEvents);
			dataEvents.close();
			for (DataEvent event : events) {
				if (event.getType() == DataEvent.TYPE_CHANGED) {
					// Each changed event gets a new thread; deleted events produce no callback.
					new Thread(new DataEventHandler(this, event)).start();
				} else if (event.getType() == DataEvent.TYPE_DELETED) {
					
				}
			}
		}

	}

	@Override
	public final void onMessageReceived(MessageEvent event) {
		KonyApplication.getLogger().log(0, "KonyWearableForeground.", "onMessageReceived is called ");
		if (messageCallback != null) {
			Bundle bundle = new Bundle(5);
			bundle.putSerializable("key0", event.getPath());
			byte[] data = event.getData();
			// A null or zero-length payload is posted as null under key1.
			boolean hasData = data != null && data.length > 0;
			if (!hasData) {
				bundle.putSerializable("key1", null);
			} else {
				try {
					// A fresh decoder reports malformed input as an exception. With Android's
					// UTF-8 default, a lone 0xFF byte fails here and is sent as a RawBytes object
					// instead.
					bundle.putSerializable("key1", Charset.defaultCharset().newDecoder().decode(ByteBuffer.wrap(data)).toString());
				} catch (CharacterCodingException e) {
					Object value = KonyJSVM.createJSObject(
							"kony.types.RawBytes", 
							new Object[] { data });

					bundle.putSerializable("key1", (Serializable) value);
				}
			}
			bundle.putSerializable("key2", event.getSourceNodeId());

			Message m = Message.obtain();
			m.what = 1;
			m.obj = messageCallback;
			bundle.putSerializable("hideProgress", true);
			bundle.putSerializable("keepVKBOpen", true);
			m.setData(bundle);
			KonyMain.getMainHandler().sendMessage(m);

		}

	}
	
	@Override
	public final void onStart() {
		if(apiClient != null) {
			apiClient.connect();
		}

	}

	@Override
	public final void onStop() {
		// Flags are reset only for listeners with a registered callback, so onConnected attaches
		// them again after the next onStart.
		if (apiClient != null) {
			if(dataCallback != null) {
				Wearable.DataApi.removeListener(apiClient, WearableForeground.this);
				dataListening = false;
			}
			if(messageCallback != null) {
				Wearable.MessageApi.removeListener(apiClient, WearableForeground.this);
				messageListening = false;
			}
			apiClient.disconnect();
		}
	}
	
	public final synchronized void removeForegroundDataItemListener(){
		// The listener is removed only when it was active on a connected client; the
		// instance is torn down only once both callbacks are null.
		if(apiClient != null && apiClient.isConnected() && dataListening) {
			Wearable.DataApi.removeListener(apiClient, this);
		}
		dataCallback = null;
		dataErrorCallback = null;
		dataListening = false;
		if(dataCallback == null && messageCallback == null) {
			KonyMain.removeActivityLifeCycleListener(this);
			release();
			instance = null;
		}
	}
	
	public final synchronized void removeForegroundMessageListener() {
		// Follows the same steps as removeForegroundDataItemListener, for the message side.
		if(apiClient != null && apiClient.isConnected() && messageListening) {
			Wearable.MessageApi.removeListener(apiClient, this);
		}
		messageCallback = null;
		messageErrorCallback = null;
		messageListening = false;
		
		if(messageCallback == null && dataCallback == null) {
			KonyMain.removeActivityLifeCycleListener(this);
			release();
			instance = null;
		}
	}
}
