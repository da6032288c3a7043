/*
 * Assembles a multipart HTTP body from form pairs, plus either a map of files or a single file.
 * Files and pairs come from RequestParams2 through setFilesFrom, and the single file from
 * setSingleFile. buildEntity writes the text pairs first, then every file in the map, or the
 * single file only when the map is absent or empty. Streams given to the builder stay open after
 * buildEntity returns, because the entity reads them when it is written; closeStreams closes them.
 */
package app.segment;

import com.solvavo.android.KonyApplication;

import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Hashtable;

import org.apache.http.HttpEntity;
import org.apache.http.NameValuePair;
import org.apache.http.entity.ContentType;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntityBuilder;

public final class MultipartBodyBuilder {
	
	private Hashtable<String,ContentHolder> bodyFiles = null;
	private ArrayList<NameValuePair> bodyPairs = new ArrayList<NameValuePair>();
	private ContentHolder singleFile = null;

	/**
	 * Every stream added as a part is recorded here and closed only by closeStreams.
	 */
	private ArrayList<InputStream> openStreams = new ArrayList<InputStream>(4);
	

	final void setSingleFile(ContentHolder contentHolder){
		singleFile = contentHolder;
	}

	final void setFilesFrom(RequestParams2 requestParams2){
		if(requestParams2 != null){
			// Keeps a reference to the params' map, which may be null, and a copy of the pairs.
			bodyFiles = requestParams2.getFiles();
			bodyPairs.addAll(requestParams2.getPairs());
		}
	}

	/**
	 * Returns null if any step throws; the exception is logged, and streams opened before the
	 * failure stay in openStreams.
	 */
	final HttpEntity buildEntity(){
		
		HttpEntity entity = null;

		try{

			MultipartEntityBuilder builder = MultipartEntityBuilder.create();

			InputStream fileInputStream = null;

			// The form fields go first, each as a text part.
			for(NameValuePair pair : bodyPairs){
				// A null value is sent as an empty text part rather than skipped.
				builder.addTextBody(pair.getName(), pair.getValue() != null ? pair.getValue() : "");
			}

			if(bodyFiles != null && bodyFiles.size()>0){
			   
				// Each file part uses the field name "file" with the map key as its filename.
				// Hashtable key order is unspecified, so part order may differ from insertion
				// order.
				for(String filename : bodyFiles.keySet()){
					// Files and bytes are added with their length, so that the body's length and
					// the upload progress are known.
					Object data = bodyFiles.get(filename).getData();
					if(data instanceof File){
						builder.addBinaryBody("file", (File)data, ContentType.APPLICATION_OCTET_STREAM, filename);
						continue;
					}
					if(data instanceof byte[]){
						builder.addBinaryBody("file", (byte[])data, ContentType.APPLICATION_OCTET_STREAM, filename);
						continue;
					}
					fileInputStream = bodyFiles.get(filename).getInputStream();
					openStreams.add(fileInputStream);
					builder.addBinaryBody("file", fileInputStream, ContentType.APPLICATION_OCTET_STREAM, filename);
				}
			}
			else if(singleFile != null){
				fileInputStream = singleFile.getInputStream();
				openStreams.add(fileInputStream);
				// Unlike the map's files, this part is added without a content type or filename.
				builder.addBinaryBody("file", fileInputStream);
			}

			builder.setMode(HttpMultipartMode.BROWSER_COMPATIBLE);

			entity = builder.build();
		}
		catch(Exception exp){

			KonyApplication.getLogger().log(0, "KonyMultiPartHttpPost", "Exception araised -- "+exp.toString());
		}

		return entity;

	}

	final void closeStreams(){
		
		if(openStreams != null && openStreams.size() != 0){

			for(InputStream inputStream : openStreams){
				CommonUtil.closeQuietly(inputStream);
			}
		}

	}

}
