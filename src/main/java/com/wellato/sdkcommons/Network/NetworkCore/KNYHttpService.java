/*
 * Runs each HTTP request on its own background HandlerThread and drives it through the phases
 * BeginPrepare, EndPrepare, BeginRequest and ProcessRequest by posting messages to a
 * KNYHttpServiceHandler. When background running is requested, the handler is stored in a static
 * map under a token. A started service is launched carrying that token, and onStartCommand uses it
 * to finish queuing the phases. Otherwise the phases are queued at once with the caller's context.
 * Handlers call stopService when they finish, and the service stops after every accepted request
 * has completed.
 */
package com.wellato.sdkcommons.Network.NetworkCore;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Process;

import com.wellato.sdkcommons.Logger.KNYLoggerUtility;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class KNYHttpService extends Service {

    private static final String ACTION_HTTP_CONNECTION = "com.wellato.sdkcommons.Network.action.http.conn";

    private static final String SERVICE_HANDLER_KEY = "com.wellato.sdkcommons.Network.extra.param.key";

    /**
     * Shared by every request and thread. It is filled from the lazy holder on the first
     * background request, and stopService removes each token once its request is done.
     */
    private static Map<Long, KNYHttpServiceHandler> serviceHandlers;

    /**
     * Start id of the latest accepted command, passed to stopSelf only when the completed count
     * catches up with the started count.
     */
    private int mostRecentStartId;

    private int totalNoOfRequests;

    private int totalNoOfRequestsCompleted;

    public static void startHttpConnection(final Context context,
                                           final KNYHttpServiceParameters serviceParams) {
        // The rest of the setup runs in onLooperPrepared, on the new thread after its Looper
        // exists, so the handler can be built on that Looper; its queued messages are handled in
        // order once looping begins.
        HandlerThread handlerThread = new HandlerThread("KNYHttpService",
                Process.THREAD_PRIORITY_BACKGROUND) {
            @Override
            protected void onLooperPrepared() {
                startHttpConnection(context, serviceParams, this);
            }
        };
        handlerThread.start();
    }

    private static void startHttpConnection(final Context context,
                                            final KNYHttpServiceParameters serviceParams,
                                            final HandlerThread handlerThread) {
        // The nanoTime value is the key for this request in serviceHandlers, and it reaches
        // onStartCommand as an Intent extra.
        final long token = System.nanoTime();
        final KNYHttpServiceHandler serviceHandler = new KNYHttpServiceHandler(
                handlerThread.getLooper(), serviceParams);
        KNYHttpServicePhase.BeginPrepare.sendMessageTo(serviceHandler);
        if (serviceParams.isRunInBackground()) {
            if (serviceHandlers == null) {
                serviceHandlers = HttpServiceHandlersMapLazyHolder.INSTANCE;
            }
            serviceHandlers.put(token, serviceHandler);
            KNYLoggerUtility.getSharedInstance().logDebug("Initiating service with key "
                    + token + " for " + serviceParams.getRequest().getUrl());
            Intent serviceIntent = new Intent(context, KNYHttpService.class);
            serviceIntent.setAction(ACTION_HTTP_CONNECTION);
            serviceIntent.putExtra(SERVICE_HANDLER_KEY, token);
            context.startService(serviceIntent);
        } else {
            serviceHandler.setContext(context);
            KNYHttpServicePhase.EndPrepare.sendMessageTo(serviceHandler);
            handleHttpConnection(serviceHandler);
        }
    }

    /**
     * The two phases are queued one after the other, so the handler's queue runs the request only
     * after BeginRequest has been delivered.
     */
    private static void handleHttpConnection(KNYHttpServiceHandler serviceHandler) {
        KNYHttpServicePhase.BeginRequest.sendMessageTo(serviceHandler);
        KNYHttpServicePhase.ProcessRequest.sendMessageTo(serviceHandler);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            final String action = intent.getAction();
            if (ACTION_HTTP_CONNECTION.equals(action)) {
                synchronized (this) {
                    totalNoOfRequests = totalNoOfRequests + 1;
                    mostRecentStartId = startId;
                }
                long token = intent.getLongExtra(SERVICE_HANDLER_KEY, 0);
                KNYLoggerUtility.getSharedInstance().logDebug("Starting service with key: "
                        + token + " and startId: " + startId);
                KNYHttpServiceHandler serviceHandler = serviceHandlers.get(token);
                serviceHandler.setService(this, startId, token);
                KNYHttpServicePhase.EndPrepare.sendMessageTo(serviceHandler);
                handleHttpConnection(serviceHandler);
            }
        } else {
            stopSelf(startId);
        }
        // With START_NOT_STICKY, Android does not recreate the service after its process is killed
        // unless new start intents are pending.
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onDestroy() {
        KNYLoggerUtility.getSharedInstance().logDebug("Destroying Service");
    }

    public void stopService(int startId, long token) {
        // Quitting the Looper ends this request's HandlerThread once the current message returns.
        KNYHttpServiceHandler serviceHandler = serviceHandlers.get(token);
        serviceHandler.getLooper().quit();
        serviceHandlers.remove(token);
        KNYLoggerUtility.getSharedInstance().logDebug("Stopping service for key: "
                + token + " and startId: " + startId);
        synchronized (this) {
            totalNoOfRequestsCompleted = totalNoOfRequestsCompleted + 1;
            // stopSelf(int) stops the service only if its id is the latest one received. With
            // start ids 1, 2 and 3, the first two completions give 1/3 and 2/3, and the third
            // reaches 3/3 and calls stopSelf(3).
            if (totalNoOfRequestsCompleted == totalNoOfRequests) {
                KNYLoggerUtility.getSharedInstance().logDebug("Stopping " +
                        "service for most recent startId " + mostRecentStartId);
                stopSelf(mostRecentStartId);
            }
        }
    }

    /**
     * Holder idiom: INSTANCE is built on first access as a synchronized wrapper, so each
     * individual map call takes the map's lock.
     */
    private static class HttpServiceHandlersMapLazyHolder {
        static final Map<Long, KNYHttpServiceHandler> INSTANCE =
                Collections.synchronizedMap(new HashMap<Long, KNYHttpServiceHandler>(32));
    }
}
