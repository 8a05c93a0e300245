/*
 * Runs with captcha on and checks three login outcomes: no code, a wrong code, and the code left
 * in Redis. The test gets its own port because the changed properties start a second context next
 * to the cached one; DirtiesContext closes it afterwards.
 */
package cn.solvetor.cloud.authorization.server.security;

import static org.junit.jupiter.api.Assertions.assertEquals;

import cn.solvetor.cloud.authorization.server.ServerTestSupport;

import org.junit.jupiter.api.Test;
import org.springframework.test.annotation.DirtiesContext;
import org.springframework.test.context.TestPropertySource;

/**
 * 开启验证码：须提交短信发送方存入 Redis 的验证码
 */
@TestPropertySource(properties = {"server.port=9001", "fant.security.enableCaptcha=true"})
@DirtiesContext
class CaptchaLoginTest extends ServerTestSupport {

	@Test
	void loginNeedsTheCodeLeftInRedis() {
		String key = "login_validate_code:13800000002";
		// Stored as a JSON string literal, so a JSON value serializer reads it back as 4321, the
		// code submitted below.
		redis.opsForValue().set(key, "\"4321\"");
		try {
			Client client = new Client();
			client.authorize("all");
			String form = "username=13800000002&password=123456";
			assertEquals("请输入验证码", json(client.post("/authorization/login", form)).get("message"));
			assertEquals("验证码错误或已过期", json(client.post("/authorization/login", form + "&validateCode=1111")).get("message"));
			client.followToCode(client.post("/authorization/login", form + "&validateCode=4321"));
		} finally {
			redis.delete(key);
		}
	}
}
