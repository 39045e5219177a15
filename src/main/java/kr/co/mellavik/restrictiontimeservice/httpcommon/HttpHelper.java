/*
 * Accumulates form name/value pairs in insertion order, dropping any pair whose key is the empty
 * string.
 */
package kr.co.mellavik.restrictiontimeservice.httpcommon;

import java.util.ArrayList;

import org.apache.http.message.BasicNameValuePair;

public final class HttpHelper {

    private ArrayList<BasicNameValuePair> mParameters = new ArrayList<BasicNameValuePair>();

    public final void addParameter(String key, String val) {

        if (!key.equals("")) {
            mParameters.add(new BasicNameValuePair(key, val));
        }
    }


}
