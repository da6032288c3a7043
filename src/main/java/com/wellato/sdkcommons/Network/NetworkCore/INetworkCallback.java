package com.wellato.sdkcommons.Network.NetworkCore;

import com.wellato.sdkcommons.Exceptions.NetworkException;

import java.util.HashMap;

/**
 * Receives {"httpResponse": KNYHttpResponse, "IntegrityStatus": KNYIntegrityCheckStatus} and a
 * null exception, or a null result and the exception.
 */
public interface INetworkCallback {

    void onNetworkResponseReceived(HashMap result, NetworkException exception);
}
