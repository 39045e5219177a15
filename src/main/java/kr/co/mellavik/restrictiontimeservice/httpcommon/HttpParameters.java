/*
 * One request parameter: a key with either a string value or a file, tagged by type. Each
 * constructor fills only its own payload field, leaving the other null.
 */
package kr.co.mellavik.restrictiontimeservice.httpcommon;

import java.io.File;

public class HttpParameters {

	public String key;
	public String value;
	public File file;

	public int type;

	public static final int PARAM_TYPE_STRING = 0;
	public static final int PARAM_TYPE_FILE = 1;

	public HttpParameters( String key, String str ){
		this.key = key;
		this.value = str;
		this.type = PARAM_TYPE_STRING;
	}

	public HttpParameters( String key, File file ){
		this.key = key;
		this.file = file;
		this.type = PARAM_TYPE_FILE;
	}
}
