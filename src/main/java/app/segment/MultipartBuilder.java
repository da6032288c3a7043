package app.segment;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.NameValuePair;
import org.apache.http.entity.ContentType;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntityBuilder;

/**
 * The multipart body of a service call: a parameter named "filename=<part>" sends the file at its
 * value's path as part <part>, every other parameter is a text part.
 */
final class MultipartBuilder {
	private final List<NameValuePair> params = new ArrayList<NameValuePair>();

	void addParams(List<NameValuePair> pairs) {
		params.addAll(pairs);
	}

	HttpEntity build() {
		MultipartEntityBuilder builder = MultipartEntityBuilder.create();
		builder.setMode(HttpMultipartMode.BROWSER_COMPATIBLE);
		for (NameValuePair pair : params) {
			String value = pair.getValue() != null ? pair.getValue() : "";
			if (pair.getName().startsWith("filename=")) {
				File file = new File(value);
				builder.addBinaryBody(pair.getName().substring(9), file, ContentType.APPLICATION_OCTET_STREAM, file.getName());
			} else {
				builder.addTextBody(pair.getName(), value);
			}
		}
		return builder.build();
	}
}
