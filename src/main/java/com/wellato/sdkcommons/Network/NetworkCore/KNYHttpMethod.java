package com.wellato.sdkcommons.Network.NetworkCore;

/**
 * The HTTP verbs; the name of each is the method sent on the request line.
 */
public enum KNYHttpMethod {
    GET,
    POST,
    PUT,
    DELETE
}
