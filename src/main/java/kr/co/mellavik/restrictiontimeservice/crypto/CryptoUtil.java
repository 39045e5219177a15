/*
 * Wraps AES in CBC mode with PKCS7 padding for strings, byte arrays and streams, and adds
 * standalone hashing and hex/Base64 conversion helpers. The constructor derives a 16-byte key and
 * a 16-byte IV from a password and salt. init() then builds one encrypting and one decrypting
 * Cipher from them, and only after that can the encrypt and decrypt methods be used. All instance
 * methods share the key, the IV, both ciphers and one buffer, so calls on one instance must not
 * overlap. Failures are printed and reported as null or false rather than thrown.
 */
package kr.co.mellavik.restrictiontimeservice.crypto;

import android.util.Base64;

import java.io.BufferedOutputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.Key;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.spec.AlgorithmParameterSpec;

import javax.crypto.Cipher;
import javax.crypto.CipherInputStream;
import javax.crypto.CipherOutputStream;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class CryptoUtil
{
  /**
   * Scratch buffer reused by every stream method; its size only limits how many bytes move per
   * read.
   */
  private byte[] mByteBuffer;
  private Key mKey;
  private AlgorithmParameterSpec mInitializationVector;
  private Cipher mEcipher;
  private Cipher mDcipher;
  private static final int BUFFER_SIZE = 1024;
  /**
   * Upper-case hex digits indexed by nibble value in byteToHex.
   */
  private final static String HEXES = "0123456789ABCDEF";
  // Key algorithm
  private final static String ALGORITHM = "AES";
  // Cipher Transformation
  private final static String TRANSFORMATION = "AES/CBC/PKCS7Padding";

  /**
   * Both branches end with MD5 digests, which are 16 bytes, giving an AES-128 key and an IV that
   * matches the 16-byte AES block. Any cryptoType other than exactly "MD5" or "SHA256" leaves mKey
   * and mInitializationVector null.
   */
  public CryptoUtil(String password, String salt, String cryptoType)
  {
    mByteBuffer = new byte[BUFFER_SIZE];
    if(cryptoType.equals("MD5"))
    {
      mKey = new SecretKeySpec(getMD5(password), ALGORITHM);
      mInitializationVector = new IvParameterSpec(getMD5(salt));
    }
    else if(cryptoType.equals("SHA256"))
    {
      byte[] keyByte = encryptSHA256(password);
      byte[] ivByte = encryptSHA256(salt);
      // A 32-byte SHA-256 digest encodes to 44 Base64 characters, and DEFAULT appends a newline
      // that trim() removes, so the MD5 below hashes just those 44 characters.
      String strkey = Base64.encodeToString(keyByte, Base64.DEFAULT).trim();
      String striv = Base64.encodeToString(ivByte, Base64.DEFAULT).trim();
      mKey = new SecretKeySpec(getMD5(strkey), ALGORITHM);
      mInitializationVector = new IvParameterSpec(getMD5(striv));
    }
  }

  /**
   * Must run after the constructor and before any encrypt or decrypt call; returns false if any of
   * the four caught exceptions occurs, leaving the ciphers in whatever state they had reached.
   */
  public boolean init()
  {
    boolean result = true;
    try
    {
      mEcipher = Cipher.getInstance(TRANSFORMATION);
      mDcipher = Cipher.getInstance(TRANSFORMATION);

      // CBC requires an initialization vector
      mEcipher.init(Cipher.ENCRYPT_MODE, mKey, mInitializationVector);

      mDcipher.init(Cipher.DECRYPT_MODE, mKey, mInitializationVector);
    }
    catch(NoSuchAlgorithmException e)
    {
      e.printStackTrace();
      result = false;
    }
    catch(NoSuchPaddingException e)
    {
      e.printStackTrace();
      result = false;
    }
    catch(InvalidKeyException e)
    {
      e.printStackTrace();
      result = false;
    }
    catch(InvalidAlgorithmParameterException e)
    {
      e.printStackTrace();
      result = false;
    }
    return result;
  }


  /**
   * Closing the CipherOutputStream writes the final padded block and also closes out; the input
   * stream is left open.
   */
  public void encrypt(InputStream in, OutputStream out)
  {
    try
    {
      // Bytes written to out will be encrypted
      out = new CipherOutputStream(out, mEcipher);

      // Read in the cleartext bytes and write to out to encrypt
      int numRead = 0;
      while((numRead = in.read(mByteBuffer)) >= 0)
      {
        out.write(mByteBuffer, 0, numRead);
      }
      out.close();
    }
    catch(java.io.IOException e)
    {
      e.printStackTrace();
    }
  }

  /**
   * doFinal resets mEcipher, so the same cipher serves the next call. PKCS7 always adds padding,
   * so 16 bytes of UTF-8 become 32 bytes of ciphertext and then 44 Base64 characters. trim()
   * removes only the trailing newline that DEFAULT adds. Returns null on any failure.
   */
  public String encrypt(String plainText)
  {
    String encryptedValue = null;
    try
    {
      final byte[] encryptedText = mEcipher.doFinal(plainText.getBytes("UTF-8"));
      String result = Base64.encodeToString(encryptedText, Base64.DEFAULT);
      encryptedValue = result.trim();
    }
    catch(Exception e)
    {
      e.printStackTrace();
    }
    return encryptedValue;
  }

  /**
   * Reads ciphertext through a CipherInputStream so that out receives plaintext; out is closed at
   * the end, and in is not.
   */
  public void decrypt(InputStream in, OutputStream out)
  {
    try
    {
      // Bytes read from in will be decrypted
      in = new CipherInputStream(in, mDcipher);

      // Read in the decrypted bytes and write the clear text to out
      int numRead = 0;
      while((numRead = in.read(mByteBuffer)) >= 0)
      {
        out.write(mByteBuffer, 0, numRead);
      }
      out.close();
    }
    catch(java.io.IOException e)
    {
      e.printStackTrace();
    }
  }


  /**
   * Decrypts the whole stream into memory and returns it as a ByteArrayInputStream, or null if
   * anything fails; anything read before a failure is discarded.
   */
  public InputStream decrypt(InputStream in)
  {
    InputStream outputstream = null;
    try
    {
      // Bytes read from in will be decrypted
      in = new CipherInputStream(in, mDcipher);
      ByteArrayOutputStream byteoutputstream = new ByteArrayOutputStream();
      BufferedOutputStream out = new BufferedOutputStream(byteoutputstream);
      // Read in the decrypted bytes and write the clear text to out
      int numRead = 0;
      while((numRead = in.read(mByteBuffer)) >= 0)
      {
        out.write(mByteBuffer, 0, numRead);
      }
      out.close();
      byte[] data = byteoutputstream.toByteArray();
      outputstream = new ByteArrayInputStream(data);

    }
    catch(Exception e)
    {
      e.printStackTrace();

    }
    return outputstream;
  }

  /**
   * Accepts the Base64 text produced by encrypt(String); returns null if Base64 decoding or
   * decryption fails.
   */
  public String decrypt(String cryptedString)
  {
    String decryptedValue = null;
    try
    {
      final byte[] decryptedText = mDcipher.doFinal(covertByte(cryptedString));
      decryptedValue = new String(decryptedText, "UTF-8");
    }
    catch(Exception e)
    {
      e.printStackTrace();
    }
    return decryptedValue;
  }

  /**
   * Same as decrypt(String), but takes the raw ciphertext bytes.
   */
  public String decrypt(byte[] cryptedByte)
  {
    String decryptedValue = null;
    try
    {
      final byte[] decryptedText = mDcipher.doFinal(cryptedByte);
      decryptedValue = new String(decryptedText, "UTF-8");
    }
    catch(Exception e)
    {
      e.printStackTrace();
    }
    return decryptedValue;
  }


  /**
   * Hashes the platform default encoding of str, unlike getMD5, which uses UTF-8, and keeps the
   * trailing newline that Base64.DEFAULT adds.
   */
  public static String encryptSHA256ByBase64(String str) throws NoSuchAlgorithmException
  {
    MessageDigest md = MessageDigest.getInstance("SHA-256");
    md.update(str.getBytes());
    return Base64.encodeToString(md.digest(), Base64.DEFAULT);
  }

  /**
   * Returns the 32-byte digest, or null if SHA-256 is unavailable.
   */
  public static byte[] encryptSHA256(String str)
  {
    byte[] result = null;
    try
    {
      MessageDigest md = MessageDigest.getInstance("SHA-256");
      md.update(str.getBytes());
      result = md.digest();
    }
    catch(NoSuchAlgorithmException e)
    {
      e.printStackTrace();
    }
    return result;
  }

  /**
   * Returns the 16-byte digest of the UTF-8 bytes, or null on any exception.
   */
  public static byte[] getMD5(String str)
  {
    byte[] result = null;
    try
    {
      byte[] bytesOfMessage = str.getBytes("UTF-8");

      MessageDigest md = MessageDigest.getInstance("MD5");
      result = md.digest(bytesOfMessage);
    }
    catch(Exception ex)
    {

    }
    return result;
  }

  public static String covertBase64(byte[] byteData)
  {
    return Base64.encodeToString(byteData, Base64.DEFAULT);
  }

  public static byte[] covertByte(String base64String)
  {
    return Base64.decode(base64String, Base64.DEFAULT);
  }


  /**
   * Masking and shifting picks the high nibble, then the low one, so 0x3A gives "3A" and -1 gives
   * "FF"; null input returns null.
   */
  public static String byteToHex(final byte[] raw)
  {
    if(raw != null)
    {
      final StringBuilder hex = new StringBuilder(2 * raw.length);
      for(final byte b : raw)
      {
        hex.append(HEXES.charAt((b & 0xF0) >> 4)).append(HEXES.charAt(b & 0x0F));
      }
      return hex.toString();
    }
    return null;
  }

  /**
   * Each pair of characters forms one byte, e.g. "3A" gives (3 << 4) + 10 = 58; with an odd
   * length, charAt(i + 1) throws on the last character.
   */
  public static byte[] hexToByte(String hexString)
  {
    int len = hexString.length();
    byte[] ba = new byte[len / 2];
    for(int i = 0; i < len; i += 2)
    {
      ba[i / 2] = (byte)((Character.digit(hexString.charAt(i), 16) << 4) + Character.digit(hexString.charAt(i + 1), 16));
    }

    return ba;
  }

}
