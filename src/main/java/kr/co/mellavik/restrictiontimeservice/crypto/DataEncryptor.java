/*
 * Hashes a string with MD5 or SHA1 and returns the digest as lower-case hex, rejecting any other
 * algorithm name before asking MessageDigest for it.
 */
package kr.co.mellavik.restrictiontimeservice.crypto;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class DataEncryptor
{

  /** for SHA-1 algorithm */
  public static final String SHA1 = "SHA1";

  /** for MD5 algorithm */
  public static final String MD5 = "MD5";

  /**
   * Only the exact strings "MD5" and "SHA1" pass. The data is hashed in the platform default
   * encoding, and the result has two hex characters per digest byte: 32 for MD5 and 40 for SHA1.
   */
  public static synchronized String encrypt(String encMethod, String strData) throws NoSuchAlgorithmException
  {

    if(encMethod.equals(MD5) || encMethod.equals(SHA1))
    {
      // supported algorithm
    }
    else
    {
      throw new NoSuchAlgorithmException("Not supported algorithm[" + encMethod + "]");
    }

    MessageDigest md = MessageDigest.getInstance(encMethod);
    return getHexString(md.digest(strData.getBytes()));
  }

  /**
   * to return hex string of a byte array
   * 
   * @param arr
   *          byte array
   * @return hex string
   */
  private static String getHexString(byte arr[])
  {

    String hex = "";
    for(int i = 0; i < arr.length; i++)
    {
      // Masking with 0xff keeps negative bytes positive, and a single digit is zero-padded, so
      // 0x0A becomes "0a" rather than "a".
      String tmp = Integer.toHexString(arr[i] & 0xff);
      if(tmp.length() == 1)
      {
        hex += "0" + tmp;
      }
      else
      {
        hex += tmp;
      }
    }
    return hex;
  }

}
