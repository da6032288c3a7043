package com.wellato.sdkcommons.Network;

/**
 * Outcome of the response's message-integrity check, passed to the callback as "IntegrityStatus".
 */
public enum KNYIntegrityCheckStatus {
    notRequired,
    passed,
    failed
}
