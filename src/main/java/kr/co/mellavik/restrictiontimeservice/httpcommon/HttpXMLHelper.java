/*
 * Sends one form-encoded POST and routes the XML reply to an Android Handler. Callers install a
 * response handler with one of the three get...ResponseHandler methods (these install rather than
 * return, and their bodies are identical), add parameters, then call excutePost. The response
 * handler parses the body into an ElementNode tree and sends a Message with mHandlerState in arg1
 * and the tree in obj. A failure during the request is turned into a synthetic error response and
 * fed through the same response handler.
 */
package kr.co.mellavik.restrictiontimeservice.httpcommon;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;

import kr.co.mellavik.restrictiontimeservice.CLog;

import org.apache.http.HttpEntity;
import org.apache.http.HttpException;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.ResponseHandler;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

/**
 * 
 * 
 * HTTP Connection 하는 Class
 *
 */
public class HttpXMLHelper {

	private final String TAG = "fns";
	private final String CLASSTAG = "[HttpHelper] ";
	private final boolean DEBUG = false;

	private String mRequestUrl = "";
	
	private ResponseHandler<ElementNode> mResponseHandler;

	private ArrayList<BasicNameValuePair> mParameters = new ArrayList<BasicNameValuePair>();

	/**
	 * Stays -777 for instances built with a constructor that takes no state, so their messages
	 * carry that value in arg1.
	 */
	private int mHandlerState = -777;

	private Context mContext;
	
	public final static String RESULT = "result";
	public final static String ERROR = "error";
	public final static String MANAGER = "manager";
	public final static String STATUS_CODE = "statusCode";
	public final static String MESSAGE = "message";
	public final static String STATE = "state";


	public HttpXMLHelper( Context context, String url ){

		mContext = context;
		mRequestUrl = url;
	}

	public HttpXMLHelper( Context context, String url, int handlerState ){

		mContext = context;
		
		mHandlerState = handlerState;
		
		mRequestUrl = url;
	}
	
	/**
	 * This constructor takes an existing response handler directly and leaves mContext and
	 * mHandlerState at their defaults.
	 */
	public HttpXMLHelper( String url, ResponseHandler<ElementNode> handler ){

		mRequestUrl = url;
		
		mResponseHandler = handler;
	}

	public InputStream excutePost () throws HttpException, NetworkException{

		DefaultHttpClient client = null;
		HttpPost post;
		try{
			client = new DefaultHttpClient();

			HttpParams httpParameters = client.getParams();

			// 30-second limits for connecting and for reading socket data.
			HttpConnectionParams.setConnectionTimeout(httpParameters, 30 * 1000);
			HttpConnectionParams.setSoTimeout(httpParameters, 30 * 1000);


			client.getParams().setBooleanParameter("http.protocol.expect-continue", false);

			post = new HttpPost(mRequestUrl);
			post.addHeader("charset", "UTF-8");
			UrlEncodedFormEntity ent = new UrlEncodedFormEntity(mParameters, "UTF-8");
			post.setEntity(ent);

			// The form entity has already been built from the list, so clearing here leaves this
			// request intact while making the next excutePost start with no parameters.
			mParameters.clear(); 


			// The response handler consumes the body and sends the Message; its returned
			// ElementNode is discarded here.
			client.execute(post, mResponseHandler);

		}catch(Exception e){
			CLog.err(e);
			
			try {

				// The synthetic reply has status 0 and an XML body, so the Handler still gets a
				// message when the request fails.
				mResponseHandler.handleResponse(makeErrorHttpResponse("Network Error"));
				
			} catch (ClientProtocolException e1) {
				CLog.err(e1);
			} catch (IOException e1) {
				CLog.err(e1);
			}
		}finally{
			// Shut down on failure too, so no connection stays open.
			if ( client != null ) client.getConnectionManager().shutdown();
		}


		// Always returns null; results travel only through the Handler.
		return null;
	}

	public void addParameter (String key, String value ){

		// An empty key is logged and dropped; the map overload below adds entries without this
		// check.
		if ( key.equals("") ){
			CLog.d(TAG, CLASSTAG + "parameter is not name");
		}else{
			mParameters.add(new BasicNameValuePair( key, value));
		}
	}

	public void setUrl ( String url){
		mRequestUrl = url;
	}

	public void addParameter ( HashMap<String, String> parameter ){

		// A null map adds nothing. Pair order follows HashMap iteration, not insertion.
		if ( parameter == null ) return;

		for (String key : parameter.keySet()) {
			mParameters.add(new BasicNameValuePair( key, parameter.get(key)));
		}
	}

	/**
	 * InputStream 값이 null 일 때에 대신 내려주는 http error response.
	 * InputStream이 null이라는 건 네트워크 이상이라는 뜻이므로
	 * statusCode를 0으로 정의한다.
	 * @param errCode : 에러 메시지
	 * @return
	 */
	private HttpXMLResponse makeErrorHttpResponse(String errCode) {

	
		// Builds a minimal XML document whose Code and Message elements both hold errCode, so the
		// parsed tree looks like a server reply.
		StringBuffer sb = new StringBuffer();
		
		sb.append("<?xml version=\"1.0\" encoding=\"utf-8\"?>");
		sb.append("<Response xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\" xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\">");
		sb.append("<Code>").append(errCode).append("</Code>");
		sb.append("<Message>").append(errCode).append("</Message>");
		sb.append("</Response>");

		
		HttpXMLResponse mErrResponse = new HttpXMLResponse();

		try {
			StringEntity mIs = new StringEntity(sb.toString());
			// Status 0 marks a network-level failure rather than an HTTP status.
			mErrResponse.setStatusCode(0);
			mErrResponse.setReasonPhrase(errCode);
			mErrResponse.setEntity(mIs);
			

		} catch (UnsupportedEncodingException e) {
			//nothing.
		}
		
		return mErrResponse;
	}
	
	public void getResponseHandler( final Handler handler ){

		ResponseHandler<ElementNode> responseHandler = new ResponseHandler<ElementNode>() {

			public ElementNode handleResponse(HttpResponse response) {

				Message msg = handler.obtainMessage();

				InputStream is;

				HttpEntity entity = response.getEntity();

				ElementNode elementNode = null;

				// A body is parsed into a tree whose root becomes msg.obj, with the state value in
				// arg1.
				if (entity != null) {

					try {

						XmlParser xmlParser = new XmlParser();

						is = entity.getContent();

						elementNode = xmlParser.getResult(is);

						msg.arg1 = mHandlerState;
						msg.obj = elementNode;
						handler.sendMessage(msg);


					} catch (IOException e) {

						msg.arg1 = mHandlerState;
						handler.sendMessage(msg);

					}
				} else {
					
					// A missing body is replaced by the synthetic error reply and passed back into
					// this method; that reply carries an XML body, so the second pass takes the
					// parsing branch.
					HttpXMLResponse httpResponse = makeErrorHttpResponse("Network Error");
					handleResponse(httpResponse);
				}


				return elementNode;
			}
		};

		mResponseHandler = responseHandler;
	}

	/**
	 * Same body as getResponseHandler; it replaces any previously installed response handler.
	 */
	public void getCookieResponseHandler (final Handler handler ){

		ResponseHandler<ElementNode> responseHandler = new ResponseHandler<ElementNode>() {

			public ElementNode handleResponse(HttpResponse response) {

				Message msg = handler.obtainMessage();

				InputStream is;

				HttpEntity entity = response.getEntity();

				ElementNode elementNode = null;

				if (entity != null) {

					try {

						XmlParser xmlParser = new XmlParser();

						is = entity.getContent();

						elementNode = xmlParser.getResult(is);

						msg.arg1 = mHandlerState;
						msg.obj = elementNode;
						handler.sendMessage(msg);


					} catch (IOException e) {

						msg.arg1 = mHandlerState;
						handler.sendMessage(msg);

					}
				} else {
					
					HttpXMLResponse httpResponse = makeErrorHttpResponse("Network Error");
					handleResponse(httpResponse);
				}


				return elementNode;
			}
		};

		mResponseHandler = responseHandler;
	}

	
	/**
	 * Same body as getResponseHandler; it replaces any previously installed response handler.
	 */
	public void getCallCenterResponseHandler ( final Handler handler ){

		ResponseHandler<ElementNode> responseHandler = new ResponseHandler<ElementNode>() {

			public ElementNode handleResponse(HttpResponse response) {

				Message msg = handler.obtainMessage();

				InputStream is;

				HttpEntity entity = response.getEntity();

				ElementNode elementNode = null;

				if (entity != null) {

					try {

						XmlParser xmlParser = new XmlParser();

						is = entity.getContent();

						elementNode = xmlParser.getResult(is);

						msg.arg1 = mHandlerState;
						msg.obj = elementNode;
						handler.sendMessage(msg);


					} catch (IOException e) {

						msg.arg1 = mHandlerState;
						handler.sendMessage(msg);

					}
				} else {
					
					HttpXMLResponse httpResponse = makeErrorHttpResponse("Network Error");
					handleResponse(httpResponse);
				}


				return elementNode;
			}
		};

		mResponseHandler = responseHandler;
	}
}
