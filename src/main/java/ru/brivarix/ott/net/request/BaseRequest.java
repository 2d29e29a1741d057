/*
 * Describes one HTTP request (URL, method code, query or form parameters, headers, optional body
 * and cookie) and sends it with executeBackground, which returns the response body stream.
 * Subclasses build the URL and parameters in their constructors and choose the parser and result
 * type by overriding createResponseParser and getResultType. executeBackground takes one of two
 * paths: nine scheduling and registration RequestType values go through an Apache HttpClient with
 * an XML body, and every other type goes through HttpURLConnection. The setters and add methods
 * must run before executeBackground, which sets responseCode for most branches and feeds response
 * headers into the connection tracker.
 */
package ru.brivarix.ott.net.request;

import android.os.Build;
import android.os.Handler;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.CookieManager;
import java.net.HttpCookie;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.security.SecureRandom;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;

import org.apache.http.HttpResponse;
import org.apache.http.StatusLine;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpDelete;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.entity.StringEntity;
import org.apache.http.message.BasicHeader;

import ru.brivarix.ott.net.data.ResponseParser;

public abstract class BaseRequest {
	
	/**
	 * Base address; for GET and PUT the encoded query string is appended directly, which is why
	 * subclasses end their URLs with "?".
	 */
	private String url;
	/**
	 * One of the Method constants; it picks the branch in executeBackground and whether parameters
	 * go into the URL.
	 */
	private int method;
	/**
	 * When set, this is sent as the POST content instead of the form-encoded parameters; on the
	 * HttpClient path it is attached only for the types that use HttpPost.
	 */
	private String body;
	/**
	 * Raw cookie string such as "token=abc", sent as the Cookie request header on the
	 * HttpURLConnection path.
	 */
	private String cookie;
	public RequestType requestType;

	private Handler handler;

	/**
	 * Created on the first executeBackground and then kept, so response headers from later
	 * executions go into the same object until it is reset to null.
	 */
	private ru.brivarix.ott.net.HeaderMap connectionTracker;

	/**
	 * Insertion order is kept, so query strings list parameters in the order added; adding an
	 * existing key replaces its value but keeps its first position.
	 */
	private LinkedHashMap<String, String> params = new LinkedHashMap<String, String>();
	
	private LinkedHashMap<String, String> headers = new LinkedHashMap<String, String>();
	
	public BaseRequest(int method, RequestType requestType, String url) {
		this.method = method;
		this.requestType = requestType;
		this.url = url;
	}
	
	public BaseRequest(String url, RequestType requestType) {
		this(Method.GET, requestType, url);
	}
	
	/**
	 * Copies into an unordered HashMap, so headers and multipart fields are not guaranteed to be
	 * applied in insertion order.
	 */
	private static Map<String, String> toHashMap(LinkedHashMap<String, String> map) throws IOException {
		Map<String, String> copy = new HashMap<String, String>();
		for (Map.Entry<String, String> entry : map.entrySet()) {
			copy.put(entry.getKey(), entry.getValue());
		}
		return copy;
	}
	
	private static void logHeaders(HttpURLConnection connection) {
		if (connection.getHeaderFields() != null){
			new StringBuilder("Headers size: ").append(connection.getHeaderFields().size());
			for(String k : connection.getHeaderFields().keySet()) {
				new StringBuilder("Header: ").append(k).append(" = ").append(connection.getHeaderField(k));
			}	
		}
	}
	
	/**
	 * Example: base ".../auth?" with login=a and password=b gives ".../auth?login=a&password=b";
	 * for POST, MULTIPART and DELETE the URL is returned unchanged.
	 */
	private String buildUrl() {
		String url = this.url;
		if (method == Method.GET || method == Method.PUT)
		{
			String queryString = buildQueryString();
			url = url + queryString;
		}
		return url;
	}
	
	/**
	 * Keys and values are URL-encoded as UTF-8 (a space becomes "+") and joined with "&"; a null
	 * value emits the key alone with no "=", and no parameters gives an empty string.
	 */
	private String buildQueryString() {
		StringBuilder sb = new StringBuilder();
		boolean first = true;
		for (Map.Entry<String, String> entry : params.entrySet()) {
			try {
				// No separator before the first parameter
				if (first) {
					first = false;
				} else {
					sb.append("&");
				}
				sb.append( URLEncoder.encode(entry.getKey(), "UTF-8") );
				if( entry.getValue() != null ) {
					sb.append("=").append( URLEncoder.encode(entry.getValue(), "UTF-8") );
				}
			} catch (UnsupportedEncodingException e ) {
				e.printStackTrace();
				// Every Java platform must support UTF-8, so this branch is not expected to run;
				// it turns the checked exception into an Error.
				throw new Error("Unsupported Encoding Exception", e);
			}
		}
		return sb.toString();
	}

	private Map<String, String> getParams() throws IOException {
		return toHashMap(params);
	}
	
	private Map<String, String> getHeaders() throws IOException {
		return toHashMap(headers);
	}

	/**
	 * Subclasses override this to supply the parser for the stream returned by executeBackground.
	 */
	public ResponseParser createResponseParser() {
		return null;
	}
	
	/**
	 * Subclasses shown here all override this to return 1.
	 */
	public int getResultType() {
		return 2;
	}
	
	public final void setHandler(Handler handler) {
		this.handler = handler;
	}
	
	public final void setBody(String body) {
		this.body = body;
	}
	
	public final void setUrl(String url) {
		this.url = url;
	}
	
	/**
	 * Clears the tracker whatever is passed in; the next executeBackground then creates a fresh
	 * one.
	 */
	public final void resetConnectionTracker(ru.brivarix.ott.net.HeaderMap tracker) {
		this.connectionTracker = null;
	}
	
	public final void addParam(String key, String value) {
		params.put(key, value);
	}
	
	public final String getUrl() {
		return url;
	}

	public final void setCookie(String cookie) {
		this.cookie = cookie;
	}
	
	public final void addHeader(String key, String value){
		this.headers.put(key, value);
	}
	
	public final Handler getHandler() {
		return handler;
	}
	
	public final ru.brivarix.ott.net.HeaderMap getConnectionTracker() {
		return connectionTracker;
	}
	
	public final void clearParams() {
		params.clear();
	}
	
	/**
	 * Does blocking network I/O in the calling thread; the caller owns the returned stream, which
	 * may be null on the HttpClient path.
	 */
	public final InputStream executeBackground() throws IOException {
		
			InputStream is = null;
			if(connectionTracker == null){
				connectionTracker = new ru.brivarix.ott.net.HeaderMap();
			}
			// These nine types use the Apache client branch below; all other types use
			// HttpURLConnection.
			if(requestType != RequestType.RDVR_SHEDULE_RECORD && requestType != RequestType.RDVR_CANCEL_SHEDULE && requestType != RequestType.RDVR_CANCEL_SERIES_SHEDULE && 
					requestType != RequestType.RDVR_DELETE_RECORD && requestType != RequestType.RDVR_SHEDULE_SERIES_RECORD && 
					requestType != RequestType.REG_GET_SESSION && requestType != RequestType.REG_SEND_SMS && requestType != RequestType.REG_CREATE_CONTRACT &&
					requestType != RequestType.REG_RECOVERY_PASSWORD)
			{	
				
				
				String uri = buildUrl();
				HttpURLConnection con;

				SSLContext sslContext;
				
				// Installs a TLS socket factory with default key and trust managers as the
				// process-wide default for later HttpsURLConnections.
				if (uri.startsWith("https")) {
					
					try {
						sslContext = SSLContext.getInstance("TLS");
						sslContext.init(null, null, new SecureRandom());
					    HttpsURLConnection.setDefaultSSLSocketFactory(sslContext.getSocketFactory());
					} catch (Exception e) {
					}
				
				}
				
				// Before Android 2.2 (FROYO), connection reuse in HttpURLConnection was
				// unreliable, so keep-alive is switched off for the whole process.
				if (Integer.parseInt(Build.VERSION.SDK) < Build.VERSION_CODES.FROYO) {
					System.setProperty("http.keepAlive", "false");
				}
				
				
			
					con = (HttpURLConnection) new URL(uri).openConnection();
					
				// 1000 * 20 ms gives 20-second connect and read timeouts.
				con.setConnectTimeout(1000 * 20);
				con.setReadTimeout(1000 * 20);
				
				// This CookieManager is local and not installed as the default handler, so the
				// cookie reaches the server through the Cookie request property set below.
				CookieManager cookieManager = new CookieManager();
				if (cookie != null) {
					// Only the first cookie that HttpCookie.parse returns is stored; parse throws
					// IllegalArgumentException on a string it cannot read.
					HttpCookie httpCookie = HttpCookie.parse(cookie).get(0);
					cookieManager.getCookieStore().add(null, httpCookie);
					con.setRequestProperty("Cookie", cookie);
				 } 
				else{
					cookieManager.getCookieStore().removeAll();
				}
				
				switch (method) {
				case Method.GET:
					
					con.setRequestMethod("GET");
					for (Map.Entry<String, String> entry : getHeaders().entrySet()) {
						con.setRequestProperty(entry.getKey(), entry.getValue());
					}
					con.setDoOutput(false);
					con.setDoInput(true);
					con.connect();
					// getResponseCode sends the request and reads the status before
					// getInputStream, which throws IOException for status 400 and above, so
					// responseCode is already set when that happens.
					responseCode = con.getResponseCode();
					
					logHeaders(con);
					is = con.getInputStream();
					break;

				case Method.POST:
					con.setRequestMethod("POST");
					con.setDoOutput(true);
					con.setDoInput(true);
					// Custom headers are applied afterwards, and setRequestProperty replaces the
					// value, so a Content-Type header added by a subclass overrides this one.
					con.setRequestProperty("Content-Type", "application/json");
					
					for (Map.Entry<String, String> entry : getHeaders().entrySet()) {
						
						con.setRequestProperty(entry.getKey(), entry.getValue());
					}
					String content;
					// Without a body, the form-encoded parameters are written as the content,
					// still labelled application/json unless overridden.
					if(body != null){
						content = body;
					}else{
						content = buildQueryString(); 
					}
					
					con.connect();
					OutputStream os = con.getOutputStream();
					// "UTF8" is an accepted alias for the UTF-8 charset.
					os.write(content.getBytes("UTF8"));
					os.flush();
					os.close();
					logHeaders(con);
					responseCode = con.getResponseCode();
					
					is = con.getInputStream();
					break;


				case Method.MULTIPART:
					con.setRequestMethod("POST");
					con.setDoOutput(true);
					con.setDoInput(true);
					con.setUseCaches(false);
					con.setDefaultUseCaches(false);

					// The boundary is twenty dashes plus the current millisecond time in hex, for
					// example 255 ms gives "ff".
					String boundary = "--------------------" + Long.toString(System.currentTimeMillis(), 16);
					con.setRequestProperty("Accept", "*/*");
					con.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
					con.setRequestProperty("Cache-Control", "no-cache");
					con.connect();
					MultipartWriter multipartWriter = new MultipartWriter(con.getOutputStream(),boundary);
					
					for (Map.Entry<String, String> entry : getParams().entrySet()) {
						multipartWriter.addFormField(entry.getKey(), entry.getValue());
					}
					multipartWriter.finish();
					is = con.getInputStream();
					break;
					
				case Method.DELETE:
					con.setRequestMethod("DELETE");
					// Parameters are not sent here, because buildUrl appends them only for GET and
					// PUT.
					con.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
					con.setDoOutput(false);
					con.connect();
					is = con.getInputStream();
					break;
				case Method.PUT:
					con.setRequestMethod("PUT");
					for (Map.Entry<String, String> entry : getHeaders().entrySet()) {
						con.setRequestProperty(entry.getKey(), entry.getValue());
					}
					// No body bytes are written; the PUT carries its parameters in the URL built
					// by buildUrl.
					con.setDoOutput(true);
					con.connect();
					responseCode = con.getResponseCode();

					logHeaders(con);
					is = con.getInputStream();
					break;
				default:
					break;
				}
				// Runs after the switch, so it is skipped when getInputStream throws.
				connectionTracker.readHeaders(con);
			}
			else
			{
				
	            HttpClient httpClient = new ru.brivarix.ott.net.TlsHttpClient();
	            HttpUriRequest request ;
	            
	            // The cancel and delete types map to HTTP DELETE; the scheduling and registration
	            // types fall to POST.
	            switch (requestType) {
				case RDVR_CANCEL_SHEDULE:
				case RDVR_CANCEL_SERIES_SHEDULE:
				case RDVR_DELETE_RECORD:
					request = new HttpDelete(buildUrl());
					break;
				default:
					request = new HttpPost(buildUrl());
					break;
				}
	            
            
	            
				for (Map.Entry<String, String> entry : getHeaders().entrySet()) {
					
					request.addHeader(new BasicHeader(entry.getKey(), entry.getValue()));
				}
				// The entity is set only for types mapped to HttpPost above, so the cast holds;
				// the DELETE types never get a body.
				if(body != null){
					StringEntity stringEntity = new StringEntity(body, "utf-8");
		            stringEntity.setContentType(new BasicHeader("Content-Type", "text/xml"));
		            
		            switch (requestType) {
					case RDVR_SHEDULE_RECORD:
					case RDVR_SHEDULE_SERIES_RECORD:
					case REG_GET_SESSION:
					case REG_SEND_SMS:
					case REG_CREATE_CONTRACT:
					case REG_RECOVERY_PASSWORD:
						// add entity
			            ((HttpPost)request).setEntity(stringEntity);
						break;
					default:
						break;
					}
				}
	            
	            
	            HttpResponse response = httpClient.execute(request);

	            if (response != null) {

	                StatusLine stat = response.getStatusLine();
	                // The stream comes from the response entity, or is null when there is no
	                // entity.
	                responseCode = stat.getStatusCode();	                
	                if(response.getEntity() != null){
	                	is = response.getEntity().getContent();
	                }else{
	                	is = null;
	                }
	            } else {
	                is = null;
	            }
								
				connectionTracker.addHeaders(response.getAllHeaders());
			}
		
		
		return is;

	}

	/**
	 * Integer codes stored in the method field and matched by the switch in executeBackground.
	 */
	public class Method {
		public static final int GET = 0;
		public static final int POST = 1;
		public static final int MULTIPART = 2;
		public static final int DELETE = 3;
		public static final int PUT = 4;
	}
	
	/**
	 * Returns the URL as it would be sent, including the query string for GET and PUT.
	 */
	public String toString() {
		return buildUrl();
	}
	
	/**
	 * Stays 0 until a request sets it; the MULTIPART and DELETE branches do not update it.
	 */
	public int responseCode;
 	
	
}
