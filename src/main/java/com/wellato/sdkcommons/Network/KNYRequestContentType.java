package com.wellato.sdkcommons.Network;

/**
 * Picks the formatter that turns a request's content into its body.
 */
public enum KNYRequestContentType {
    KNYRequestContentTypeJSON,
    KNYRequestContentTypeFormURLEncoded,
    KNYRequestContentTypeMultipart,
    KNYRequestContentTypePlain
}
