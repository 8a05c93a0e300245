/*
 * Tests WeChat login on one path in three steps. A code-only request resolves the openid and
 * caches it in Redis under wechat:code_to_openid:<code>, a request adding phone and password with
 * that code binds the openid to the user, and from then on the code alone signs in. Also covered
 * are refresh of a WeChat token, each binding error together with the password-error counter, and
 * dropping a binding whose user is gone.
 */
package cn.solvetor.cloud.authorization.server.security.wechat;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import cn.solvetor.cloud.authorization.server.ServerTestSupport;
import cn.solvetor.simple.sysman.user.service.UserWechatService;

import java.util.Map;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;

/**
 * 微信登录与绑定（openid 由微信替身按 code 推出）
 */
class WechatLoginTest extends ServerTestSupport {

	private static final String AUTH_PATH = "/authorization/wechat/login";
	private static final String PHONE = "13800000003";

	@Autowired
	UserWechatService userWechatService;

	private String newCode() {
		// The sender derives the openid from appid and code, so every new code is an openid that
		// is not yet bound.
		return "C" + System.nanoTime();
	}

	@Test
	void unboundOpenidIsBoundByPasswordThenSignsInWithTheCodeAlone() {
		String code = newCode();
		Client phone = new Client();
		phone.authorize("wechat");
		assertEquals("用户尚未绑定手机号码", json(phone.get(AUTH_PATH + "?code=" + code)).get("message"));
		long ttl = redis.getExpire("wechat:code_to_openid:" + code);
		// About 1200 s; the lower bound leaves room for the time spent before this read.
		assertTrue(ttl > 1100 && ttl <= 1200);
		assertEquals("http://localhost:8080", allowedOrigin(AUTH_PATH + "?code=" + code, "http://localhost:8080"));
		assertNull(allowedOrigin(AUTH_PATH + "?code=" + code, "http://evil.example"));

		String tokenCode = phone.followToCode(phone.get(AUTH_PATH + "?phone=" + PHONE + "&password=123456&code=" + code));
		Map<String, Object> token = data(token(tokenCode));
		Map<String, Object> claims = claims((String) token.get("access_token"));
		assertEquals(PHONE, claims.get("name"));
		assertEquals("u-wangwu", claims.get("userId"));
		assertEquals("firm-1", claims.get("firmId"));
		assertEquals("s-wangwu", claims.get("staffId"));
		// Redis holds the openid as a quoted JSON string, hence the quotes added around the claim.
		assertEquals(redis.opsForValue().get("wechat:code_to_openid:" + code), "\"" + claims.get("openId") + "\"");

		Map<String, Object> refreshed = json(new Client().get("/authorization/refresh/token?scope=wechat&refresh_token=" + token.get("refresh_token")));
		assertEquals("u-wangwu", claims((String) data(refreshed).get("access_token")).get("userId"));

		Client again = new Client();
		again.authorize("wechat");
		again.followToCode(again.get(AUTH_PATH + "?code=" + code));
	}

	@Test
	void bindingErrorsAndTheSenderErrorAreAnswered() {
		Client phone = new Client();
		assertTrue(((String) json(phone.get(AUTH_PATH + "?code=")).get("message")).startsWith("认证失败: "));
		assertEquals("请在微信登录", json(phone.get(AUTH_PATH + "?phone=" + PHONE + "&password=123456")).get("message"));
		// A code that never went through the code-only step has no cached openid, so binding
		// reports a timeout.
		assertEquals("页面停留太久已超时，请重新登录",
				json(phone.get(AUTH_PATH + "?phone=" + PHONE + "&password=123456&code=" + newCode())).get("message"));
		clearLoginLock(PHONE);
		try {
			// Code x was never cached, yet the answer is the password error, so the password is
			// checked first; one failure sets the counter to 1 with an expiry.
			assertEquals("认证失败,密码错误", json(phone.get(AUTH_PATH + "?phone=" + PHONE + "&password=bad&code=x")).get("message"));
			assertEquals("1", redis.opsForValue().get("login:pwd:err:times:phone:" + PHONE));
			assertTrue(redis.getExpire("login:pwd:err:times:phone:" + PHONE) > 0);
		} finally {
			clearLoginLock(PHONE);
		}
	}

	@Test
	void bindingWhoseUserIsGoneIsDropped() {
		String code = newCode();
		new Client().get(AUTH_PATH + "?code=" + code);
		String openId = redis.opsForValue().get("wechat:code_to_openid:" + code).replace("\"", "");
		// Binds the openid to a user id that does not exist; the next code-only login must answer
		// unbound and remove the binding.
		userWechatService.binding("wx0000000000000001", "no-such-user", openId);
		assertEquals("用户尚未绑定手机号码", json(new Client().get(AUTH_PATH + "?code=" + code)).get("message"));
		assertNull(userWechatService.findBingingUser(openId));
	}
}
