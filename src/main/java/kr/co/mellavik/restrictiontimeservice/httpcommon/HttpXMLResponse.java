/*
 * Adds only a no-argument constructor to Apache's BasicHttpResponse; the reason phrase stays null
 * until the caller sets one.
 */
package kr.co.mellavik.restrictiontimeservice.httpcommon;

import org.apache.http.HttpVersion;
import org.apache.http.message.BasicHttpResponse;

/**
 * A response made on the device in place of one from the network. It starts as HTTP/1.1 with
 * status 0; the caller sets the status, reason and entity.
 */
public class HttpXMLResponse extends BasicHttpResponse {

	public HttpXMLResponse() {
		super(HttpVersion.HTTP_1_1, 0, null);
	}
}
