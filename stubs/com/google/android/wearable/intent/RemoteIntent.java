// Stand-in for the wearable support library's RemoteIntent: starts an activity on another node of
// the Wear network. Each connected node runs this app's device (see the Wearable stand-in), so the
// intent is started here when the node is connected.
package com.google.android.wearable.intent;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.os.ResultReceiver;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.wearable.Node;
import com.google.android.gms.wearable.Wearable;

public final class RemoteIntent {
	public static final int RESULT_OK = 0;
	public static final int RESULT_FAILED = 1;

	public static void startRemoteActivity(Context context, Intent intent, ResultReceiver receiver, String nodeId) {
		GoogleApiClient client = new GoogleApiClient.Builder(context).addApi(Wearable.API).build();
		int result = RESULT_FAILED;
		for (Node node : Wearable.NodeApi.getConnectedNodes(client).await().getNodes()) {
			try {
				if (node.getId().equals(nodeId)) {
					context.startActivity(new Intent(intent).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
					result = RESULT_OK;
				}
			} catch (ActivityNotFoundException e) {
				// nothing on the node can open it
			}
		}
		if (receiver != null) {
			receiver.send(result, null);
		}
	}
}
