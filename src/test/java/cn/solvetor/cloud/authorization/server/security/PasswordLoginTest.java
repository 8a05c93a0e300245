/*
 * Tests phone-and-password login end to end. It covers the login page or redirect an
 * unauthenticated authorize gets for each scope, the code-to-token exchange and its JWT claims,
 * refresh, the lock after repeated wrong passwords, refusal of unknown or firm-less users, and
 * logout with its cookie removal and CORS answer.
 */
package cn.solvetor.cloud.authorization.server.security;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import cn.solvetor.cloud.authorization.server.ServerTestSupport;
import cn.solvetor.cloud.authorization.server.security.wechat.FantWechatAccountProperties;
import cn.solvetor.security.spring.security.filter.FantUserDetails;

import java.net.http.HttpResponse;
import java.util.HashMap;
import java.util.Map;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpServletResponse;
import org.springframework.security.authentication.InsufficientAuthenticationException;
import org.springframework.security.authentication.UsernamePasswordAuthenticationToken;
import org.springframework.security.core.Authentication;
import org.springframework.security.web.PortResolverImpl;
import org.springframework.security.web.savedrequest.DefaultSavedRequest;

/**
 * 登录路由、手机号密码登录、code 换令牌、刷新令牌、登出
 */
class PasswordLoginTest extends ServerTestSupport {

	private static final String PHONE = "13800000001";

	@Autowired
	WebSecurityConfigurer webSecurityConfigurer;

	@Autowired
	FantWechatAccountProperties wechatProperties;

	/**
	 * Authorizes first so the login has a saved request to return to, then logs in and follows
	 * through to the code.
	 */
	private String login(Client client, String phone, String password) {
		client.authorize("all");
		return client.followToCode(client.post("/authorization/login", "username=" + phone + "&password=" + password));
	}

	@Test
	void authorizeWithoutSessionRoutesToTheLoginPageOfItsScope() throws Exception {
		// Each scope picks its own login page; the wechat scope is redirected to the WeChat
		// authorize address instead.
		assertTrue(new Client().authorize("all").body().contains("<title>登录</title>"));
		assertTrue(new Client().authorize("parent").body().contains("<title>家长登录</title>"));
		HttpResponse<String> wechat = new Client().authorize("wechat");
		assertEquals(302, wechat.statusCode());
		assertEquals("https://open.weixin.qq.com/connect/oauth2/authorize?appid=wx0000000000000001&redirect_uri="
				+ enc("http://localhost:9000/wechatLogin.html") + "&response_type=code&scope=snsapi_base&state=STATE#wechat_redirect",
				wechat.headers().firstValue("Location").orElseThrow());

		// 经 HTTPS 到达时同样重定向到微信，而不是转发
		MockHttpServletRequest saved = new MockHttpServletRequest("GET", "/oauth/authorize");
		saved.setParameter("scope", "wechat");
		MockHttpServletRequest request = new MockHttpServletRequest("GET", "/oauth/authorize");
		request.setScheme("https");
		// Placed under the session key Spring Security keeps saved requests in, so the entry point
		// sees a pending authorize with scope wechat, as after a real redirect.
		request.getSession().setAttribute("SPRING_SECURITY_SAVED_REQUEST", new DefaultSavedRequest(saved, new PortResolverImpl()));
		MockHttpServletResponse response = new MockHttpServletResponse();
		// Called directly with an https request; its redirect must equal the address the plain
		// HTTP flow produced above.
		new FantLoginUrlAuthenticationEntryPoint(false, "/login.html", new HashMap<>(), wechatProperties)
				.commence(request, response, new InsufficientAuthenticationException("未登录"));
		assertEquals(wechat.headers().firstValue("Location").orElseThrow(), response.getRedirectedUrl());
	}

	@Test
	void passwordLoginGivesCodeWhoseTokenCarriesTheUserClaims() {
		String code = login(new Client(), PHONE, "123456");
		Map<String, Object> result = token(code);
		// The access token's payload carries the phone as name, plus the user, firm and staff ids
		// of the matching staff record.
		Map<String, Object> claims = claims((String) data(result).get("access_token"));
		assertEquals(PHONE, claims.get("name"));
		assertEquals("u-zhangsan", claims.get("userId"));
		assertEquals("firm-1", claims.get("firmId"));
		assertEquals("s-zhangsan", claims.get("staffId"));

		// A code works only once. Reusing it and sending an unknown code both give the same error.
		assertEquals("登陆异常，code无效", token(code).get("message"));
		assertEquals("登陆异常，code无效", token("made-up").get("message"));

		// 登录前未访问授权地址时，返回默认地址
		assertEquals("/", json(new Client().post("/authorization/login", "username=" + PHONE + "&password=123456")).get("data"));
	}

	@Test
	void passwordProviderGivesAnAuthenticatedUser() {
		// Goes straight to the authentication manager, bypassing the HTTP login filter, so only
		// the provider and UserDetailsService are exercised.
		Authentication result = webSecurityConfigurer.authenticationManagerBean()
				.authenticate(new UsernamePasswordAuthenticationToken(PHONE, "123456"));
		assertTrue(result.isAuthenticated());
		assertEquals("u-zhangsan", ((FantUserDetails) result.getPrincipal()).getUserId());
	}

	@Test
	void refreshTokenGivesNewTokens() {
		String refreshToken = (String) data(token(login(new Client(), PHONE, "123456"))).get("refresh_token");
		// The refresh endpoint takes the refresh token as a query parameter and answers with a new
		// token set for the same user.
		Map<String, Object> refreshed = json(new Client().get("/authorization/refresh/token?refresh_token=" + refreshToken));
		assertEquals(Boolean.TRUE, refreshed.get("success"));
		assertEquals("u-zhangsan", claims((String) data(refreshed).get("access_token")).get("userId"));

		// An invalid refresh token gives the message 登陆异常.
		assertEquals("登陆异常", json(new Client().get("/authorization/refresh/token?refresh_token=bad")).get("message"));
	}

	@Test
	void fiveWrongPasswordsLockThePhoneAndASuccessClearsTheCount() {
		String phone = "13800000004";
		// Cleared first so that state left by an earlier run cannot lock the phone before the test
		// starts.
		clearLoginLock(phone);
		Client client = new Client();
		try {
			// Four failures stay under the limit, so the correct password still logs in and
			// removes the error counter.
			for (int i = 0; i < 4; i++) {
				assertEquals("账户或密码不正确", json(client.post("/authorization/login", "username=" + phone + "&password=bad")).get("message"));
			}
			login(client, phone, "123456");
			assertFalse(redis.hasKey("login:pwd:err:times:phone:" + phone));

			for (int i = 0; i < 5; i++) {
				client.post("/authorization/login", "username=" + phone + "&password=bad");
			}
			// 错误次数与锁定同时过期
			long ttl = redis.getExpire("login:pwd:err:times:phone:" + phone);
			// After five failures in a row, the counter expires within 600 seconds, the same ten
			// minutes the lock message names. While locked, even the correct password is refused.
			assertTrue(ttl > 0 && ttl <= 600);
			assertEquals("账号已锁定，请等10分钟后再操作。",
					json(client.post("/authorization/login", "username=" + phone + "&password=123456")).get("message"));
		} finally {
			// Always unlocks again so that reruns and other tests are unaffected.
			clearLoginLock(phone);
		}
	}

	@Test
	void userWithNoFirmOrUnknownPhoneIsRefused() {
		// 13800000009 has no staff record allowed to log in, so UserDetailsService throws its
		// no-firm message. An unknown phone gets the same message as a wrong password.
		assertEquals("用户未绑定企业", json(new Client().post("/authorization/login", "username=13800000009&password=123456")).get("message"));
		assertEquals("账户或密码不正确", json(new Client().post("/authorization/login", "username=13899999999&password=123456")).get("message"));
	}

	@Test
	void logoutAnswersTheRedirectUriDeletesTheCookieAndAsksForLoginAgain() {
		Client client = new Client();
		login(client, PHONE, "123456");
		// Logout answers with JSON rather than a redirect, and its data is the redirect_uri
		// unchanged, so the https switch is off here.
		HttpResponse<String> logout = client.get("/authorization/logout?redirect_uri=" + enc("http://localhost:8080/"));
		assertEquals("http://localhost:8080/", json(logout).get("data"));
		// The session cookie is expired with an empty value and Max-Age=0, after which authorize
		// shows the login page again.
		assertTrue(logout.headers().allValues("Set-Cookie").stream().anyMatch(c -> c.startsWith("FANT_AUTH_SESSION=;") && c.contains("Max-Age=0")));
		assertTrue(client.authorize("all").body().contains("<title>登录</title>"));

		String path = "/authorization/logout?redirect_uri=" + enc("http://localhost:8080/");
		// The gateway's origin is echoed in Access-Control-Allow-Origin; an unlisted origin gets
		// no header, which reads as null.
		assertEquals("http://localhost:8080", allowedOrigin(path, "http://localhost:8080"));
		assertNull(allowedOrigin(path, "http://evil.example"));
	}
}
