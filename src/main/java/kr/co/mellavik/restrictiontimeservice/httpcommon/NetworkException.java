/*
 * A checked exception that carries an integer error code, where NETWORK_DISCONNECT is 10 and the
 * stored code otherwise defaults to 0.
 */
package kr.co.mellavik.restrictiontimeservice.httpcommon;

public class NetworkException extends Exception{

	/**
	 * serialVersionUID
	 */
	private static final long serialVersionUID = -2729091925327603804L;
	
	public static final int NETWORK_DISCONNECT = 10;
	
	private int mErrCode = 0;
	
	public NetworkException( int errorCode ){
		
		mErrCode = errorCode;
	}
	
	public int getErrorCode (){
	
		return mErrCode;
	}
}
