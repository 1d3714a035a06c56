/*
 * Wraps VelvirexEncry using the bytes of a static password string as the AES key. Both methods
 * hand back their input unchanged when the cipher call returns null or throws.
 */
package la.velvirex.baibulibrary.util;

public class CryptUtil {
	private static String password = "YOUR_AES_KEY_16B";
	
	public static String deCrypt(String encryptedMsg){
		try {
			String messageAfterDecrypt = VelvirexEncry.decrypt(password.getBytes(), encryptedMsg);
			if(messageAfterDecrypt != null){
				encryptedMsg = messageAfterDecrypt;
			}
		} catch (Exception e) {
			
		} 
		return encryptedMsg;
	}
	
	public static String enCrypt(String content){
		try {
			String messageAfterEncrypt = VelvirexEncry.encrypt(password.getBytes(), content);
			if(messageAfterEncrypt != null){
				content = messageAfterEncrypt;
			}
		} catch (Exception e) {
			
		} 
		return content;
	}
}
