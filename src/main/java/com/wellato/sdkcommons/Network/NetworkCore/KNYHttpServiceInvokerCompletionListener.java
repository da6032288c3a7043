package com.wellato.sdkcommons.Network.NetworkCore;

import com.wellato.sdkcommons.Exceptions.NetworkException;

/**
 * Told of each phase of a request; the response and exception come with EndRequest.
 */
interface KNYHttpServiceInvokerCompletionListener {

    void knyHTTPServiceCompletionHandler(KNYHttpResponse response, KNYHttpRequest request,
                                         KNYHttpServicePhase phase, NetworkException exception);
}
