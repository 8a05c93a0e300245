/*
 * Wraps one static jasypt BasicTextEncryptor whose password is set once in the static initializer.
 * Because encrypt and decrypt share that instance and password, decrypt reverses the output of
 * encrypt.
 */
package cn.solvetor.cloud.authorization.server.util;

import org.jasypt.util.text.BasicTextEncryptor;

public class FantEncryptUtils {
	
	private static BasicTextEncryptor basicTextEncryptor;
	
	static {
		basicTextEncryptor = new BasicTextEncryptor();
        basicTextEncryptor.setPassword("<ENCRYPTOR_PASSWORD>");
	}
	
	public static String encrypt(String plainText) {
		return basicTextEncryptor.encrypt(plainText);
	}
	
	public static String decrypt(String encryptedText) {
		return basicTextEncryptor.decrypt(encryptedText);
	}

}
