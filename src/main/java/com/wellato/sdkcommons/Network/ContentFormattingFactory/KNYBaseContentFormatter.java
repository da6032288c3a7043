package com.wellato.sdkcommons.Network.ContentFormattingFactory;

import com.wellato.sdkcommons.Exceptions.NetworkException;

/**
 * Turns request content into body bytes; failures are NetworkException 2041.
 */
public abstract class KNYBaseContentFormatter {

    public abstract byte[] formatContent(Object content) throws NetworkException;
}
