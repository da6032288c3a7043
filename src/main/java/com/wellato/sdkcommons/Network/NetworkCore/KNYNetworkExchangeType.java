package com.wellato.sdkcommons.Network.NetworkCore;

/**
 * Which side of the exchange a message-integrity checksum covers.
 */
enum KNYNetworkExchangeType {
    Request,
    Response
}
