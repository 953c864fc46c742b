/*
 * Builds request URLs for the venue API and sends them: a GET that returns the response body as a
 * string, and a multipart POST that uploads a JPEG file, plus an MD5 hex helper. Both request
 * methods put a scheme before BASE_URL, add the key and webpage parameters, then add one parameter
 * for each props entry. Each call creates its own HttpClient and shuts its connection manager down
 * once the response has been read. The only shared state is the two static strings.
 */
package com.calsatec.hungrig.data;

import android.util.Log;

import com.calsatec.hungrig.App;

import java.io.File;
import java.io.IOException;
import java.math.BigInteger;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpVersion;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.ResponseHandler;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.ContentBody;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.impl.client.BasicResponseHandler;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.CoreProtocolPNames;
import org.apache.http.protocol.BasicHttpContext;
import org.apache.http.util.EntityUtils;

public class DataUtils {
	
	// The system property hungrig.api points the app at another host, e.g. localhost/api/.
	private static String BASE_URL = System.getProperty("hungrig.api", "www.venuemap.example/api/");
	/**
	 * Added to every request URL, and masked as *** before the GET URL is logged.
	 */
	private static String API_KEY = "YOUR_API_KEY";
	
	/**
	 * Defaults to HTTPS.
	 */
	public static String loadDataFromAPI(HashMap<String,String> props) throws Exception {
		return loadDataFromAPI(props, true);
	}
	
	public static String loadDataFromAPI(HashMap<String,String> props, Boolean secure) throws Exception {
		String urlString = ((secure) ? "https://" : "http://") + BASE_URL + "?key=" + API_KEY + "&webpage=restaurangkartan";
		
		// HashMap iteration order is unspecified, so the order of the parameters may vary; only
		// the values are URL-encoded, not the keys.
		for(String key : props.keySet()) {
			urlString += "&"+key+"="+URLEncoder.encode(props.get(key));
		}
		
		// Keep the API key out of the log
		Log.d(App.TAG, urlString.replace(API_KEY, "***"));
		// Stays empty if the request fails, so callers get "" rather than an exception.
		String response = "";

	    try{
	        DefaultHttpClient httpclient = new DefaultHttpClient();
	        ResponseHandler<String> responseHandler = new BasicResponseHandler();
	        HttpGet httpGet = new HttpGet(urlString);
	        // BasicResponseHandler throws for statuses of 300 and above, so those responses also
	        // end in the catch below and return "".
	        response = httpclient.execute(httpGet, responseHandler, new BasicHttpContext());
	        httpclient.getConnectionManager().shutdown();
	    }catch(Exception e){
	    	// String.valueOf turns a null exception message into the text "null".
	    	Log.e(App.TAG, String.valueOf(e.getMessage()));
	    }
		return response;
	}
	
	/**
	 * Returns the 32-digit lowercase hex MD5 of input, or "" if MD5 is unavailable.
	 */
	public static String toMD5(String input) {
		String hash = "";
		try {
			// Create MD5 Hash
			MessageDigest digest = MessageDigest.getInstance("MD5");
			// getBytes() uses the platform default charset, so the hash of non-ASCII input depends
			// on that charset.
			byte[] bytes = input.getBytes();
		    digest.update(bytes, 0, bytes.length);
		    bytes = digest.digest();

		    // Create Hex String
		    BigInteger bigInt = new BigInteger(1,bytes);

		    // BigInteger drops leading zero bytes, so %032X pads back to 32 digits; a digest
		    // starting 0x0f gives "0f…" rather than "f…".
		    hash = String.format("%1$032X", bigInt).toLowerCase();
		} catch(NoSuchAlgorithmException e) {}
		return hash;
	}
	
	/**
	 * Posts the file as the multipart part "picture" to the same URL form as loadDataFromAPI,
	 * always over HTTPS. Unlike the GET, errors propagate as exceptions, and the body is returned
	 * whatever the status.
	 */
	public static String uploadFile(String fileName, HashMap<String,String> props) throws ClientProtocolException, IOException {
		HttpClient httpclient = new DefaultHttpClient();
		httpclient.getParams().setParameter(CoreProtocolPNames.PROTOCOL_VERSION, HttpVersion.HTTP_1_1);

	    String urlString = "https://" + BASE_URL + "?key=" + API_KEY + "&webpage=restaurangkartan";
	    for(String key : props.keySet()) {
			urlString += "&"+key+"="+URLEncoder.encode(props.get(key));
		}
		
		HttpPost httppost = new HttpPost(urlString);

		// Whether the file exists is not checked here.
		File file = new File(fileName);

		MultipartEntity mpEntity = new MultipartEntity();
		ContentBody cbFile = new FileBody(file, "image/jpeg");
		mpEntity.addPart("picture", cbFile);
		
		
	    httppost.setEntity(mpEntity);
	    HttpResponse response = httpclient.execute(httppost);
	    HttpEntity resEntity = response.getEntity();

	    // The status is only logged; it does not affect the return value.
	    Log.d(App.TAG, response.getStatusLine()+"");
	    String ret = "";
	    
	    if (resEntity != null) {
	      ret = EntityUtils.toString(resEntity);
	      // Releases the entity's content after it has been read into ret.
	      resEntity.consumeContent();
	    }

	    httpclient.getConnectionManager().shutdown();
	    return ret;
	}
	
}
