/*
 * Runs each HTTP call on its own background HandlerThread and, for background requests, hands it
 * to a JobIntentService. Every call creates a KNYHttpServiceHandler on the new thread's looper and
 * drives it by posting KNYHttpServicePhase messages: BeginPrepare, then EndPrepare, BeginRequest
 * and ProcessRequest. Background handlers wait in a static map keyed by a nanoTime value carried
 * in the intent, and onHandleWork uses that key to find them. stopService quits the handler's
 * looper, removes it from the map, and stops the service once the completed count equals the
 * received count.
 */
package com.wellato.sdkcommons.Network.NetworkCore;

import android.content.Context;
import android.content.Intent;
import android.os.HandlerThread;
import android.os.Process;
import android.support.annotation.NonNull;
import android.support.v4.app.JobIntentService;

import com.wellato.sdkcommons.Logger.KNYLoggerUtility;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class KNYHttpJobIntentService extends JobIntentService {

    /**
     * Computed once from nanoTime when the class loads, and passed as an int to every enqueueWork
     * call, so all background work shares this single job id.
     */
    private static final Long JOB_ID = (System.nanoTime()) / 1000;
    private static final String ACTION_HTTP_CONNECTION = "com.wellato.sdkcommons.Network.action.http.conn";
    private static final String SERVICE_HANDLER_KEY = "com.wellato.sdkcommons.Network.extra.param.key";
    private static final String INTENT_ID_KEY = "INTENT_ID";
    /**
     * Stays null until the first background request, then points at the holder's synchronized map,
     * which is created only when the holder class is first touched.
     */
    private static Map<Long, KNYHttpServiceHandler> serviceHandlers = null;
    private static class HttpServiceHandlersMapLazyHolder {
        private final static Map<Long, KNYHttpServiceHandler> INSTANCE = Collections.synchronizedMap(new HashMap<Long, KNYHttpServiceHandler>(32));
    }

    /**
     * These counters are read and written under synchronized(this). mostRecentStartId holds the
     * intent id that is later passed to stopSelf.
     */
    private int totalNoOfRequests;
    private int totalNoOfRequestsCompleted;
    private int mostRecentStartId;

    public KNYHttpJobIntentService() { }

    /**
     * Returns at once. The thread calls the private overload from onLooperPrepared so that the
     * handler can be built on its ready looper. The thread is not quit here; for background
     * requests stopService quits it.
     */
    public static void startHttpConnection(Context context, KNYHttpServiceParameters serviceParams) {
        HandlerThread handlerThread = new HandlerThread("KNYHttpJobIntentService", Process.THREAD_PRIORITY_BACKGROUND) {
            @Override
            protected void onLooperPrepared() {
                startHttpConnection(context, serviceParams, this);
            }
        };
        handlerThread.start();
    }


    /**
     * A background request stores the handler under the nanoTime key and enqueues an intent that
     * carries the key. A foreground request sets the context and runs the remaining phases
     * directly on this thread.
     */
    private static void startHttpConnection(Context context, KNYHttpServiceParameters serviceParams, HandlerThread thread) {
        long nanoTime = System.nanoTime();

        KNYHttpServiceHandler serviceHandler = new KNYHttpServiceHandler((thread.getLooper()), serviceParams);
        KNYHttpServicePhase.BeginPrepare.sendMessageTo(serviceHandler);

        if (serviceParams.isRunInBackground()) {
            if (serviceHandlers == null) {
                serviceHandlers = HttpServiceHandlersMapLazyHolder.INSTANCE;
            }
            serviceHandlers.put(nanoTime, serviceHandler);

            KNYLoggerUtility.getSharedInstance().logDebug("Initiating service with key " + nanoTime + " for " + serviceParams.getRequest().getUrl());

            Intent httpConnIntent = new Intent(context, KNYHttpJobIntentService.class);
            httpConnIntent.setAction(ACTION_HTTP_CONNECTION);
            httpConnIntent.putExtra(SERVICE_HANDLER_KEY, nanoTime);
            // Casting nanoTime to int keeps its low 32 bits, which may be negative, and the result
            // is then divided by 1000.
            httpConnIntent.putExtra(INTENT_ID_KEY, (((int)System.nanoTime()) / 1000));
            KNYHttpJobIntentService.enqueueWork(context, KNYHttpJobIntentService.class,
                    JOB_ID.intValue(), httpConnIntent);

        } else {
            serviceHandler.setContext(context);
            KNYHttpServicePhase.EndPrepare.sendMessageTo(serviceHandler);
            handleHttpConnection(serviceHandler);
        }

    }

    private static void handleHttpConnection(KNYHttpServiceHandler serviceHandler) {
        KNYHttpServicePhase.BeginRequest.sendMessageTo(serviceHandler);

        KNYHttpServicePhase.ProcessRequest.sendMessageTo(serviceHandler);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        KNYLoggerUtility.getSharedInstance().logDebug("Destroying Service");
    }

    /**
     * The key must be present in serviceHandlers, because the lookup result is used without a null
     * check. The service stops itself only when every intent counted in onHandleWork has also been
     * counted here.
     */
    public void stopService(int startId, long key) {
        serviceHandlers.get(key).getLooper().quit();
        serviceHandlers.remove(key);
        KNYLoggerUtility.getSharedInstance().logDebug("Stopping service for key: "+key+" and startId: "+startId);
        synchronized (this) {
            totalNoOfRequestsCompleted++;
            if (totalNoOfRequestsCompleted == totalNoOfRequests) {
                KNYLoggerUtility.getSharedInstance().logDebug("Stopping service for most recent startId "+mostRecentStartId);
                this.stopSelf(mostRecentStartId);
            }
        }
    }

    @Override
    protected void onHandleWork(@NonNull Intent intent) {
        int intentId = 0;
        if (ACTION_HTTP_CONNECTION.equals(intent.getAction())) {
            synchronized (this) {
                totalNoOfRequests++;
                intentId = intent.getExtras().getInt(INTENT_ID_KEY);
                mostRecentStartId = intentId;
            }
            long startId = intent.getLongExtra(SERVICE_HANDLER_KEY, 0);
            KNYLoggerUtility.getSharedInstance().logDebug("Starting service with key: "+startId+" and startId: "+intentId);
            KNYHttpServiceHandler serviceHandler = serviceHandlers.get(startId);
            serviceHandler.setJobIntentService(this, intentId, startId);
            KNYHttpServicePhase.EndPrepare.sendMessageTo(serviceHandler);
            handleHttpConnection(serviceHandler);
        }
    }
}
