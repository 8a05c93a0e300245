/*
 * Checks that the server starts, has registered the default WeChat account key in Redis, and
 * serves /oauth/token_key.
 */
package cn.solvetor.cloud.authorization.server;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

class StartTest extends ServerTestSupport {

	@Test
	void serverStartsAndRegistersTheDefaultWechatAccount() {
		assertTrue(redis.hasKey("wechat:account:default-wechat-account"));
		assertEquals(200, new Client().get("/oauth/token_key").statusCode());
	}
}
