/*
 * Checks a round trip through FantEncryptUtils: encrypt must change the mixed Chinese and ASCII
 * text, and decrypt must restore it exactly.
 */
package cn.solvetor.cloud.authorization.server.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;

import org.junit.jupiter.api.Test;

class FantEncryptUtilsTest {

	@Test
	void decryptGivesBackTheEncryptedText() {
		String encrypted = FantEncryptUtils.encrypt("授权服务 secret-123");
		assertNotEquals("授权服务 secret-123", encrypted);
		assertEquals("授权服务 secret-123", FantEncryptUtils.decrypt(encrypted));
	}
}
