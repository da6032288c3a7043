/*
 * Maps a request content type to the formatter that turns its content into body bytes. The JSON,
 * form and plain formatters are stateless constants shared by every caller. Multipart comes from
 * its own class's shared instance, and any type not listed falls back to plain. Form and plain
 * reject content of the wrong kind with NetworkException 2041 before any bytes are made.
 */
package com.wellato.sdkcommons.Network.ContentFormattingFactory;

import com.google.gson.Gson;
import com.wellato.sdkcommons.Exceptions.NetworkException;
import com.wellato.sdkcommons.Network.KNYNetworkHelper;
import com.wellato.sdkcommons.Network.KNYRequestContentType;

import java.nio.charset.StandardCharsets;
import java.util.Map;

public class KNYContentFormatterFactory {

    /**
     * JSON: a String is sent as it is, any other object through Gson. Form: a Map is form-encoded.
     * Plain: bytes are sent as they are, a String as UTF-8. Multipart: see KNYMultipartContentFormatter.
     */
    private static final KNYBaseContentFormatter JSON = new KNYBaseContentFormatter() {
        @Override
        public byte[] formatContent(Object content) {
            // A String is taken as already-serialized JSON, so a JSON string is not quoted a
            // second time; a new Gson is made on each call.
            String json = content instanceof String ? (String) content : new Gson().toJson(content);
            return json.getBytes(StandardCharsets.UTF_8);
        }
    };

    private static final KNYBaseContentFormatter FORM = new KNYBaseContentFormatter() {
        @Override
        public byte[] formatContent(Object content) throws NetworkException {
            if (!(content instanceof Map)) {
                throw new NetworkException(2041, "SDKCommonsDomain", "Error in formatting the content. : Form content should be a Map.", null);
            }
            // The instanceof test checks only that the content is a Map; its keys and values go to
            // the helper's encoder as they are.
            return KNYNetworkHelper.getEncodedStringFromDictionary((Map<String, Object>) content).getBytes(StandardCharsets.UTF_8);
        }
    };

    private static final KNYBaseContentFormatter PLAIN = new KNYBaseContentFormatter() {
        @Override
        public byte[] formatContent(Object content) throws NetworkException {
            if (content instanceof byte[]) {
                return (byte[]) content;
            }
            if (content instanceof String) {
                return ((String) content).getBytes(StandardCharsets.UTF_8);
            }
            throw new NetworkException(2041, "SDKCommonsDomain", "Error in formatting the content. : Plain content should be a String or an array of bytes.", null);
        }
    };

    public static KNYBaseContentFormatter getContentFormatter(KNYRequestContentType contentType) {
        // A null content type makes the switch throw NullPointerException.
        switch (contentType) {
            case KNYRequestContentTypeJSON:
                return JSON;
            case KNYRequestContentTypeFormURLEncoded:
                return FORM;
            case KNYRequestContentTypeMultipart:
                return KNYMultipartContentFormatter.getInstance();
            default:
                return PLAIN;
        }
    }
}
