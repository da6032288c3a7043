/*
 * Turns a map that describes a multipart request into the raw bytes of a multipart body.
 * formatContent checks the top-level map, reads its boundary and its "parts" list, and builds one
 * form part per entry through buildPart. buildPart sorts each part map's entries into a content
 * type, content, name and extra header fields, then asks getBodyData for the matching body object.
 * Validation failures and write errors are logged and raised as NetworkException code 2041 in
 * "SDKCommonsDomain". One shared instance is handed out through a lazily loaded holder class.
 */
package com.wellato.sdkcommons.Network.ContentFormattingFactory;

import android.util.Pair;

import com.wellato.sdkcommons.Exceptions.NetworkException;
import com.wellato.sdkcommons.Logger.KNYLoggerUtility;
import com.wellato.sdkcommons.Network.KNYNetworkConstants;
import com.wellato.sdkcommons.Network.KNYRequestContentType;

import cz.msebera.android.httpclient.Consts;
import cz.msebera.android.httpclient.HttpEntity;
import cz.msebera.android.httpclient.entity.ContentType;
import cz.msebera.android.httpclient.entity.mime.FormBodyPartBuilder;
import cz.msebera.android.httpclient.entity.mime.MultipartEntityBuilder;
import cz.msebera.android.httpclient.entity.mime.content.ByteArrayBody;
import cz.msebera.android.httpclient.entity.mime.content.ContentBody;
import cz.msebera.android.httpclient.entity.mime.content.StringBody;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class KNYMultipartContentFormatter extends KNYBaseContentFormatter {

    private KNYMultipartContentFormatter(){
        //KNYMultipartContentFormatter class constructor.
    }

    public static KNYMultipartContentFormatter getInstance(){
        // The holder class is loaded only on the first call, so INSTANCE is created then, and the
        // JVM's class initialization makes that creation happen once even when threads race.
        return KNYMultipartContentFormatterSingleton.INSTANCE;
    }

    @Override
    public byte[] formatContent(Object content) throws NetworkException {
        try {
            // validateInput only guarantees a Map whose "parts" value is a List; the elements
            // themselves are checked one at a time in buildPart.
            Map contentHashMap = validateInput(content);
            MultipartEntityBuilder multipartEntityBuilder = MultipartEntityBuilder.create();
            // The boundary must already be in the map; the POST and PUT path stores a fresh UUID
            // here and puts the same value in the multipart/form-data Content-Type header, so the
            // server can split the body the same way it is written.
            String boundary = contentHashMap.get(KNYNetworkConstants.BOUNDARY).toString();

            List<LinkedHashMap<Object,Object>> parts = (List<LinkedHashMap<Object,Object>>)contentHashMap.get(KNYNetworkConstants.PARTS);
            for(Object multipartObject : parts){
                // Parts are added in list order, which is the order they appear in the body.
                multipartEntityBuilder.addPart(buildPart(multipartObject).build());
            }
            // setBoundary must come before build(), because build() fixes the boundary into the
            // entity it creates.
            multipartEntityBuilder.setBoundary(boundary);
            HttpEntity httpEntity = multipartEntityBuilder.build();
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            // The whole entity, file bytes included, is serialized into memory here, so a large
            // upload needs that much heap.
            httpEntity.writeTo(baos);
            byte[] requestData = baos.toByteArray();
            return requestData;
        } catch (IOException e) {
            String errMsg = "Error in formatting the content."+e.getMessage();
            KNYLoggerUtility.getSharedInstance().logError(errMsg);
            throw new NetworkException(2041,"SDKCommonsDomain",errMsg,e);
        }

    }

    /**
     * Builds one part from its map. For example,
     * {"name":"avatar","Content-Type":"application/octet-stream","partContent":Pair("a.png",bytes),"X-Id":7}
     * gives a part named avatar, with the extra header field X-Id: 7 and an octet-stream body with
     * file name a.png.
     */
    private FormBodyPartBuilder buildPart(Object multipartObject) throws NetworkException, UnsupportedEncodingException {

        LinkedHashMap<String,Object> partObject = validatePart(multipartObject);
        FormBodyPartBuilder formBodyPartBuilder = FormBodyPartBuilder.create();
        String contentType = null;
        Object partContent = null;
        for(Map.Entry<String,Object> entry: partObject.entrySet()){
            // Keys are compared ignoring case. If a map holds both "content-type" and
            // "Content-Type", the one later in insertion order wins, and a null value resets the
            // type to none.
            if(entry.getKey().equalsIgnoreCase(KNYNetworkConstants.CONTENTTYPE)){
                Object entryValue = entry.getValue();
                contentType = entryValue != null? entryValue.toString():null;
            }
            else if(entry.getKey().equalsIgnoreCase(KNYNetworkConstants.PARTCONTENT)){
                // A null partContent never overwrites a value seen earlier, unlike the content
                // type.
                partContent = entry.getValue() != null? entry.getValue():partContent;
            }
            else if(entry.getKey().equalsIgnoreCase(KNYNetworkConstants.PARTNAME)){
                Object partName = entry.getValue();
                // A name that is not a String is skipped without an error.
                if(partName instanceof String)
                    formBodyPartBuilder.setName((String)partName);
            }
            else{
                Object entryValue = entry.getValue();
                // Extra keys with a null value are dropped. Other values become part header fields
                // through toString().
                if(entryValue != null)
                    formBodyPartBuilder.addField(entry.getKey(),entryValue.toString());
            }
        }
        // The body is resolved only after the loop, so the order of keys in the part map does not
        // matter.
        ContentBody contentBody = getBodyData(contentType, partContent);
        formBodyPartBuilder.setBody(contentBody);
        return formBodyPartBuilder;
    }

    /**
     * With a declared type, JSON and form parts go through their formatters and are sent as
     * text/plain. Octet-stream needs a Pair of file name and bytes. Any other declared type is
     * rejected. With no declared type, only String or byte[] content is accepted.
     */
    private ContentBody getBodyData(String contentType, Object partContent) throws NetworkException, UnsupportedEncodingException {
        ContentBody contentBody = null;
        // Matching is a whole-string comparison that ignores case, so a type with parameters, such
        // as "application/json; charset=utf-8", falls to the unsupported branch and throws.
        if(contentType != null) {
            if (contentType.equalsIgnoreCase(KNYNetworkConstants.CONTENTTYPE_APPLICATIONJSON)) {
                KNYBaseContentFormatter knyBaseContentFormatter = KNYContentFormatterFactory.getContentFormatter(KNYRequestContentType.KNYRequestContentTypeJSON);
                // new String(byte[]) decodes the formatter output with the platform default
                // charset before the text is re-encoded as UTF-8 text/plain.
                StringBody stringBody = new StringBody(new String(knyBaseContentFormatter.formatContent(partContent)), ContentType.create("text/plain", Consts.UTF_8));
                contentBody = stringBody;
            }else if (contentType.equalsIgnoreCase(KNYNetworkConstants.CONTENTTYPE_FORMURLENCODE) || contentType.equalsIgnoreCase(KNYNetworkConstants.CONTENTTYPE_APPLICATIONURLENCODE)) {
                KNYBaseContentFormatter knyBaseContentFormatter = KNYContentFormatterFactory.getContentFormatter(KNYRequestContentType.KNYRequestContentTypeFormURLEncoded);
                StringBody stringBody = new StringBody(new String(knyBaseContentFormatter.formatContent(partContent)), ContentType.create("text/plain", Consts.UTF_8));
                contentBody = stringBody;
            } else if(contentType.equalsIgnoreCase(KNYNetworkConstants.CONTENTTYPE_OCTETSTREAM)){
                // first is the file name and second the bytes; any other object is rejected.
                if(!(partContent instanceof Pair) || !(((Pair)partContent).second instanceof byte[])
                        || (((Pair)partContent).first != null && !(((Pair)partContent).first instanceof String))) {
                    String errorMsg = "Error in formatting the content. : Octet-stream part content should be a Pair of file name and array of bytes.";
                    KNYLoggerUtility.getSharedInstance().logError(errorMsg);
                    throw new NetworkException(2041,"SDKCommonsDomain",errorMsg,null);
                }
                // The check above ensures that second is a byte[] and that first is either null or
                // a String.
                Pair<String,byte[]> data = (Pair<String,byte[]>)partContent;
                // A null first gives a part body with no file name.
                contentBody = new ByteArrayBody(data.second, ContentType.APPLICATION_OCTET_STREAM,data.first);
            } else {
                String errorMsg = "Error in formatting the content. : Content type of the part is not supported.";
                KNYLoggerUtility.getSharedInstance().logError(errorMsg);
                throw new NetworkException(2041,"SDKCommonsDomain",errorMsg,null);
            }
        }
        else{
            if(partContent instanceof String) {
                StringBody stringBody = new StringBody(new String(partContent.toString()), ContentType.create("text/plain", Consts.UTF_8));
                contentBody = stringBody;
            }else if (partContent instanceof byte[]) {
                // Raw byte content without a declared type always gets the fixed file name
                // "byteInput".
                contentBody = new ByteArrayBody((byte[]) partContent, ContentType.APPLICATION_OCTET_STREAM, "byteInput");
            } else {
                String errorMsg = "Error in formatting the content. : Content type should be instance of either String or array of bytes.";
                KNYLoggerUtility.getSharedInstance().logError(errorMsg);
                throw new NetworkException(2041,"SDKCommonsDomain",errorMsg,null);
            }
        }
        return contentBody;
    }
    /**
     * Only a LinkedHashMap is accepted, so a part given as a plain HashMap or another Map is
     * rejected even when it has the same keys.
     */
    private LinkedHashMap<String, Object> validatePart(Object multipartObject) throws NetworkException {
        LinkedHashMap<String,Object> partObject = null;
        if(!(multipartObject instanceof  LinkedHashMap)) {
            String errorMsg = "Error in formatting the content. : Part in the multipart request is expected to be of type LinkedHashMap.";
            KNYLoggerUtility.getSharedInstance().logError(errorMsg);
            throw new NetworkException(2041, "SDKCommonsDomain", errorMsg, null);
        }
        partObject = (LinkedHashMap<String,Object>)multipartObject;
        // An empty map is rejected, so each part carries at least one entry.
        if(partObject == null || partObject.isEmpty()) {
            String errorMsg = "Error in formatting the content. : Part in the multipart request is expected to be of type LinkedHashMap with atleast one element.";
            KNYLoggerUtility.getSharedInstance().logError(errorMsg);
            throw new NetworkException(2041, "SDKCommonsDomain", errorMsg, null);
        }
        return partObject;
    }
    /**
     * Any Map is accepted, even though the message names HashMap. An empty parts list passes and
     * yields a body with no parts.
     */
    private Map<String, Object> validateInput(Object content) throws NetworkException {

        Map contentHashMap = null;
        if(!(content instanceof Map)) {
            String errorMsg = "Error in formatting the content. : Content provided for multipart request should be instance of HashMap.";
            KNYLoggerUtility.getSharedInstance().logError(errorMsg);
            throw new NetworkException(2041, "SDKCommonsDomain", errorMsg, null);
        }

        contentHashMap = (Map)content;
        Object arrayList = contentHashMap.get(KNYNetworkConstants.PARTS);
        if(!(arrayList instanceof List)) {
            String errorMsg = "Error in formatting the content. : Parts key in content should be instance of List.";
            KNYLoggerUtility.getSharedInstance().logError(errorMsg);
            throw new NetworkException(2041, "SDKCommonsDomain", errorMsg, null);
        }
        return contentHashMap;
    }


    /**
     * Holder class for the lazily created singleton that getInstance returns.
     */
    private static class KNYMultipartContentFormatterSingleton{
        private static final KNYMultipartContentFormatter INSTANCE = new KNYMultipartContentFormatter();
    }
}
