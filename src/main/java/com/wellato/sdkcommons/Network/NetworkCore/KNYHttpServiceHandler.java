/*
 * A handler bound to one request's HandlerThread that turns queued phase messages into log lines
 * and listener callbacks, and that performs the HTTP call itself at ProcessRequest. The host is
 * attached through setService or setJobIntentService; on the foreground path only a context is
 * given through setContext. Whichever of these was set decides how the request is torn down after
 * its final callback.
 */
package com.wellato.sdkcommons.Network.NetworkCore;

import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.wellato.sdkcommons.Exceptions.NetworkException;
import com.wellato.sdkcommons.Logger.KNYLoggerUtility;

class KNYHttpServiceHandler extends Handler {

    /**
     * Set only by setJobIntentService; at teardown it takes priority over service.
     */
    private KNYHttpJobIntentService jobIntentService;

    private KNYHttpService service;

    /**
     * Start id supplied by the hosting service, used in log lines and handed back to that host's
     * stopService.
     */
    private int startClientId;

    private Context context;

    /**
     * This handler's key in the host's map; log lines print asterisks in its place.
     */
    private long token;

    private int currentAPIVersion;

    private final KNYHttpServiceParameters serviceParameters;

    public KNYHttpServiceHandler(Looper looper, KNYHttpServiceParameters serviceParameters) {
        super(looper);
        this.serviceParameters = serviceParameters;
    }

    /**
     * Used when a job service hosts the request; the context becomes that service's application
     * context.
     */
    public void setJobIntentService(KNYHttpJobIntentService jobIntentService, int startId, long token) {
        this.jobIntentService = jobIntentService;
        this.startClientId = startId;
        this.context = jobIntentService.getApplicationContext();
        this.token = token;
        this.currentAPIVersion = Build.VERSION.SDK_INT;
    }

    public void setService(KNYHttpService service, int startId, long token) {
        this.service = service;
        this.startClientId = startId;
        this.context = service.getApplicationContext();
        this.token = token;
        this.currentAPIVersion = Build.VERSION.SDK_INT;
    }

    public void setContext(Context context) {
        this.context = context;
    }

    @Override
    public void handleMessage(Message msg) {
        // msg.what must be the ordinal of a phase, because values() maps the number back by enum
        // order, so reordering KNYHttpServicePhase changes which method runs. Phases without a
        // case here, such as EndRequest, fall to default and are ignored.
        KNYHttpServicePhase phase = KNYHttpServicePhase.values()[msg.what];
        switch (phase) {
            case BeginPrepare:
                beginPrepare();
                break;
            case EndPrepare:
                endPrepare();
                break;
            case BeginRequest:
                beginRequest();
                break;
            case ProcessRequest:
                processRequest();
                break;
            default:
                break;
        }
    }

    private void beginPrepare() {
        KNYLoggerUtility.getSharedInstance().logDebug("Begin Prepare with " +
                "token " + "****** and startClientId: " + startClientId + " for " +
                serviceParameters.getRequest().getUrl());
        KNYHttpServiceInvokerCompletionListener completionListener =
                serviceParameters.getCompletionListener();
        // Callbacks for the preparation and begin phases pass only the phase, with a null
        // response, request and error.
        if (completionListener != null) {
            completionListener.knyHTTPServiceCompletionHandler(null,
                    null, KNYHttpServicePhase.BeginPrepare, null);
        }
    }

    private void endPrepare() {
        KNYLoggerUtility.getSharedInstance().logDebug("End Prepare with " +
                "token " + "******* and startClientId: " + startClientId + " for " +
                serviceParameters.getRequest().getUrl());
        KNYHttpServiceInvokerCompletionListener completionListener =
                serviceParameters.getCompletionListener();
        if (completionListener != null) {
            completionListener.knyHTTPServiceCompletionHandler(null,
                    null, KNYHttpServicePhase.EndPrepare, null);
        }
    }

    private void beginRequest() {
        KNYLoggerUtility.getSharedInstance().logDebug("Begin Request with " +
                "token " + "****** and startClientId: " + startClientId + " for " +
                serviceParameters.getRequest().getUrl());
        KNYHttpServiceInvokerCompletionListener completionListener =
                serviceParameters.getCompletionListener();
        if (completionListener != null) {
            completionListener.knyHTTPServiceCompletionHandler(null,
                    null, KNYHttpServicePhase.BeginRequest, null);
        }
    }

    private void processRequest() {
        KNYLoggerUtility.getSharedInstance().logDebug("Process Request with " +
                "token " + "****** and startClientId: " + startClientId + " for " +
                serviceParameters.getRequest().getUrl());
        // The connection runs synchronously on this handler's thread; afterwards the response and
        // any error are read back from serviceParameters.
        KNYHttpConnectionUtil.invokeHttpConnection(context, serviceParameters);
        KNYHttpServiceInvokerCompletionListener completionListener =
                serviceParameters.getCompletionListener();
        if (completionListener != null) {
            // The listener gets phase EndRequest. A recorded error is wrapped in a new
            // NetworkException with the same code and message, the domain SDKCommonsDomain and the
            // original as its cause; when there is no error, it gets null.
            completionListener.knyHTTPServiceCompletionHandler(serviceParameters.getResponse(),
                    serviceParameters.getRequest(), KNYHttpServicePhase.EndRequest,
                    serviceParameters.getException() == null ? null : new NetworkException(
                            serviceParameters.getException().getErrorCode(),
                            "SDKCommonsDomain",
                            serviceParameters.getException().getMessage(),
                            serviceParameters.getException()));
        }
        // The service that hosts the request is stopped; on the non-background path neither is
        // set, and this request's own thread is ended.
        if (jobIntentService != null) {
            jobIntentService.stopService(startClientId, token);
        } else if (service != null) {
            service.stopService(startClientId, token);
        } else {
            getLooper().quit();
        }
    }
}
