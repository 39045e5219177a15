/*
 * Static helpers for form-encoded HTTP POSTs whose replies are read as JSON or XML. requestJson
 * and requestXML each start a new thread and hand the outcome to an Android Handler as a Message
 * whose arg1 is the caller's state value. The JSON path calls connectJSONPost here, while the XML
 * path delegates to HttpXMLHelper. Each connect method builds a fresh client per call, sends the
 * HttpParameters key/value pairs as a UTF-8 form body, reads the whole reply into one string and
 * returns null on any failure.
 */
package kr.co.mellavik.restrictiontimeservice.httpcommon;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

import java.util.ArrayList;
import java.util.HashMap;

import kr.co.mellavik.restrictiontimeservice.CLog;

import org.apache.http.HttpEntity;
import org.apache.http.HttpException;
import org.apache.http.HttpResponse;
import org.apache.http.HttpVersion;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;
import org.json.JSONException;
import org.json.JSONObject;

public class HttpCommon {

	/**
	 * JSON 통신 요청
	 * 
	 * @param 서버 Url
	 * @param 전송 데이터
	 * @param 쓰레드 핸들러
	 * @param 현재 요청에 대한 상태 값
	 */
	public static final void requestJson(final String url, final String reqUrl, final ArrayList<HttpParameters> parameters, final Handler handler, final int state){

		// The network call runs off the caller's thread; the result comes back only through the
		// Handler, never as a return value.
		new Thread(){

			public void run() {

				Message msg = handler.obtainMessage();

				String urlStr = url + reqUrl;
				
				// str is a query-string rendering used only for the log line; the request itself
				// posts the parameters as a form body to urlStr. With url "U", reqUrl "/r" and
				// pairs a=1 and b=null, str becomes "U/r?a=1&b=".
				String str = url + reqUrl + "?";
				
				String parma = "";
				
				int i=0;
				
				for (HttpParameters v : parameters) {

					// A separator goes before every pair except the first, so no "&" leads or
					// trails.
					if ( i != 0 ) {
						parma += "&";
					}

					if ( v.value == null ){
						parma += v.key + "=";
					}else{
						parma += v.key + "=" + v.value;
					}

					++i;
				}
				str += parma;
				

				CLog.e("Url", str);

				JSONObject json = connectJSONPost( urlStr, parameters );

				// obj is null when the connection, the read or the JSON parse failed, so the
				// receiver must check it before use.
				msg.arg1 = state;
				msg.obj = json;

				handler.sendMessage(msg);
			}
		}.start();
	}

	
	/**
	 * XML 통신 요청
	 * 
	 * @param 서버 URL
	 * @param 전송 데이터 
	 * @param 쓰레드 핸들러
	 * @param 현재 요청에 대한 상태 값
	 */
	public static final void requestXML( final Context context, final String url, final HashMap<String, String> paramters, final Handler handler, final int state ){

		new Thread(){

			public void run() {

				// This constructor stores state, which the response handler copies into each
				// Message's arg1.
				HttpXMLHelper helper = new HttpXMLHelper(context, url, state);

				// The response handler has to be installed before excutePost, because excutePost
				// passes it to the client's execute.
				helper.getCookieResponseHandler(handler);

				helper.addParameter( paramters );
				
				try {

					// Results and network errors arrive at the Handler through the installed
					// response handler; excutePost itself returns nothing useful.
					helper.excutePost();
				} catch (HttpException e) {
					
					CLog.err(e);
					
				} catch (NetworkException e) {

					CLog.err(e);
				}
			}
		}.start();
	}

	
	/**
	 * 스트림을 JSONObject 로 변형
	 * 
	 * @param 스트림
	 * @return JSONObject
	 */
	public static final JSONObject convertStreamToJSONObject( InputStream is ) {

		BufferedReader reader = new BufferedReader(new InputStreamReader(is));
		StringBuilder sb = new StringBuilder();
		String line = null;
		try {
			// readLine strips line terminators, so multi-line JSON is joined without newlines;
			// JSON tolerates that.
			while ((line = reader.readLine()) != null) {
				sb.append(line);
			}
		} catch (IOException e) {
			CLog.err(e);

		} finally {
			// The caller's stream is closed here even when reading failed.
			try {
				is.close();
			} catch (IOException e) {
				CLog.err(e);
			}
		}

		JSONObject json = null;

		try {
			// Anything but a JSON object at top level, or a parse error, leaves json null.
			json = new JSONObject(sb.toString());
		} catch (JSONException e) {
			CLog.err(e);
		}

		return json;
	}

	
	/**
	 * JSON Post 통신
	 * 
	 * @param 서버 URL
	 * @param 전송 데이터
	 * @return JSONObject
	 */
	public static final JSONObject connectJSONPost( String urlStr, ArrayList<HttpParameters> parameters ){

		HttpClient httpClient = null;
		HttpPost post;

		try {
			// Uses the client with explicit http/https schemes, unlike connectXMLPost, which takes
			// a plain DefaultHttpClient.
			httpClient = getNewHttpClient();

			// 15-second limits for connecting and for waiting on socket data; HttpXMLHelper uses
			// 30 seconds.
			httpClient.getParams().setParameter("http.connection.timeout", 15000);
			httpClient.getParams().setParameter("http.socket.timeout", 15000);
			// Disabling Expect: 100-continue sends the body at once instead of waiting for an
			// interim server reply.
			httpClient.getParams().setBooleanParameter("http.protocol.expect-continue", false);

			post = new HttpPost(urlStr);

			post.addHeader("charset", "UTF-8");

			UrlEncodedFormEntity ent = new UrlEncodedFormEntity(tranParameters(parameters), "UTF-8");

			post.setEntity(ent);

			HttpResponse responsePOST = httpClient.execute(post);

			HttpEntity resEntity = responsePOST.getEntity();

			// With no response body the method falls through to return null.
			if (resEntity != null) {

				InputStream inputStream = resEntity.getContent();

				String result = inputStreamToString(inputStream);

				CLog.e("server echo", result);

				JSONObject jObject = null;

				// A reply that is not a JSON object is logged and returned as null, as is an empty
				// body.
				try {
					jObject = new JSONObject(result);
				} catch (JSONException e) {
					CLog.err(e);
				}

				inputStream.close();

				return jObject;
			}
		} catch (ClientProtocolException e) {
			CLog.err(e);

		} catch (IOException e) {
			CLog.err(e);
		} finally {
			// The client is created per call, so its connection manager is shut down on every
			// path, once the body has been read or the request has failed.
			if (httpClient != null) httpClient.getConnectionManager().shutdown();
		}
		return null;
	}

	
	/**
	 * XMl Post 요청
	 * 
	 * @param 서버 URL
	 * @param 전송 데이터
	 * @return XML String
	 */
	public static final String connectXMLPost( String urlStr, ArrayList<HttpParameters> parameters ){

		HttpClient httpClient = null;
		HttpPost post;

		try {
			httpClient = new DefaultHttpClient();

			httpClient.getParams().setParameter("http.connection.timeout", 15000);
			httpClient.getParams().setParameter("http.socket.timeout", 15000);
			httpClient.getParams().setBooleanParameter("http.protocol.expect-continue", false);

			post = new HttpPost(urlStr);

			post.addHeader("charset", "UTF-8");

			UrlEncodedFormEntity ent = new UrlEncodedFormEntity(tranParameters(parameters), "UTF-8");

			post.setEntity(ent);

			HttpResponse responsePOST = httpClient.execute(post);

			HttpEntity resEntity = responsePOST.getEntity();

			if (resEntity != null) {

				InputStream inputStream = resEntity.getContent();

				String result = inputStreamToString(inputStream);

				CLog.e("server echo", result);

				inputStream.close();

				// Returns the raw body text; parsing is left to the caller.
				return result;
			}
		} catch (ClientProtocolException e) {
			CLog.err(e);
		} catch (IOException e) {
			CLog.err(e);
		} finally {
			if (httpClient != null) httpClient.getConnectionManager().shutdown();
		}
		return null;
	}

	
	/**
	 * 파라미터 변형
	 * 
	 * @param 전송 파라미터
	 * @return
	 */
	private static final ArrayList<BasicNameValuePair> tranParameters ( ArrayList<HttpParameters> parameters ){

		ArrayList<BasicNameValuePair> parmList = new ArrayList<BasicNameValuePair>();

		for (HttpParameters value : parameters) {

			// Only key and value are copied, so a file-type HttpParameters is sent with a null
			// value and its file is ignored.
			BasicNameValuePair pair = new BasicNameValuePair(value.key, value.value);

			parmList.add(pair);
		}
		return parmList;
	}

	
	/**
	 * JSONOject to String
	 * 
	 * @param JSONObject
	 * @param key
	 * @return
	 */
	public static final String getJsonValueToString ( JSONObject jsonObj, String key ){

		// A missing key or a parse failure yields "" instead of throwing.
		String jsonValue = "";

		try {
			jsonValue = jsonObj.getString(key);
		} catch (JSONException e) {
			CLog.err(e);
		}
		return jsonValue;
	}

	
	/**
	 * InputStream to String
	 * 
	 * @param InputStream
	 * @return String
	 * @throws IOException
	 */
	public static final String inputStreamToString(InputStream is) throws IOException {

		BufferedReader br = new BufferedReader(new InputStreamReader(is));

		StringBuilder sb = new StringBuilder();

		String line = null;

		while ((line = br.readLine()) != null) {
			sb.append(line);
		}

		br.close();

		return sb.toString();

	}

	/**
	 * Http Client
	 * @return
	 */
	public static HttpClient getNewHttpClient() {
		DefaultHttpClient client = null; 
		
		try {

	        // Registers http on port 80 and https on 443 with a thread-safe connection manager,
	        // and sets HTTP/1.1 with UTF-8 content charset.
	        SSLSocketFactory mSSL = SSLSocketFactory.getSocketFactory();
	        mSSL.setHostnameVerifier(SSLSocketFactory.BROWSER_COMPATIBLE_HOSTNAME_VERIFIER);
	 
	        HttpParams params = new BasicHttpParams();
	        HttpProtocolParams.setVersion(params, HttpVersion.HTTP_1_1);
	        HttpProtocolParams.setContentCharset(params, "UTF-8");
	 
	        SchemeRegistry registry = new SchemeRegistry();
	        registry.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
	        registry.register(new Scheme("https", mSSL, 443));
	 
	        ClientConnectionManager ccm = new ThreadSafeClientConnManager(params, registry);
 
	        client = new DefaultHttpClient(ccm, params);
	        return client;
	    } catch (Exception e) {
	    	// If the custom setup throws, a default client is returned, so callers never get null.
	    	client = new DefaultHttpClient();
	        return client;
	    }
	}
}
