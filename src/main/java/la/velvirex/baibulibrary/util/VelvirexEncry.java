/*
 * Encrypts and decrypts strings with AES using the key bytes the caller passes in. Ciphertext
 * travels as Base64 without line breaks. Cipher.getInstance("AES") uses the provider's default
 * transformation, and strings are converted with the platform default charset. Both methods return
 * null on failure; encrypt prints the stack trace and decrypt stays silent. The key must be 16, 24
 * or 32 bytes long for init to succeed.
 */
package la.velvirex.baibulibrary.util;

import android.util.Base64;

import java.security.Key;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public class VelvirexEncry {
	private static String ALGO = "AES";
	private static byte[] keyValue = "YOUR_AES_KEY_16B".getBytes();
	
	public static void main(String[] args){
	}
	
	/**
	 * Encrypt a value with AES algorithm.
	 * @param password Key bytes.
	 * @param data Value to encrypt.
	 * @return Encrypted value, or null on failure.
	 */
	public static String encrypt(byte[] password, String data) {
		Key key = generateKey(password);
		String encryptedValue = null;
		try {
			Cipher cipher = Cipher.getInstance(ALGO);
			cipher.init(Cipher.ENCRYPT_MODE, key);
			encryptedValue = Base64.encodeToString(cipher.doFinal(data.getBytes()), Base64.NO_WRAP);
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return encryptedValue;
	}

	/**
	 * Decrypt a value with AES algorithm.
	 * @param password Key bytes.
	 * @param encryptedData Value to decrypt.
	 * @return Decrypted value, or null on failure.
	 */
	public static String decrypt(byte[] password, String encryptedData) {
		Key key = generateKey(password);
		String decryptedValue = null;
		try {
			Cipher cipher = Cipher.getInstance(ALGO);
			cipher.init(Cipher.DECRYPT_MODE, key);
			// NO_WRAP matches the form encrypt produces. Bad Base64, a wrong key or bad padding
			// all end in a null return.
			byte[] decodedValue = Base64.decode(encryptedData, Base64.NO_WRAP);
			byte[] decValue = cipher.doFinal(decodedValue);
			decryptedValue = new String(decValue);
		} catch(Exception e) {
			
		}
		
		return decryptedValue;
	}

	/**
	 * Generate a new encryption key.
	 * @return private key
	 */
	private static Key generateKey() {
		Key key = new SecretKeySpec(keyValue, ALGO);
		return key;
	}
	
	/**
	 * Generate a new encryption key.
	 * @return private key
	 */
	private static Key generateKey(byte[] password) {
		Key key = new SecretKeySpec(password, ALGO);
		return key;
	}
}
