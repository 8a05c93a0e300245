/*
 * Base for tests that start the real server on a fixed port and drive it over HTTP like a browser.
 * A test walks the OAuth flow by hand: authorize leaves a saved request in the Client's session, a
 * login reply names where to continue, followToCode fetches that address and cuts the code from
 * the Location header, and token exchanges the code. Helpers decode JSON bodies and JWT payloads
 * and clear login-lock keys in Redis.
 */
package cn.solvetor.cloud.authorization.server;

import cn.solvetor.core.util.JsonUtils;

import java.io.IOException;
import java.net.CookieManager;
import java.net.URI;
import java.net.URLEncoder;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.data.redis.core.StringRedisTemplate;

/**
 * 真实启动服务（固定端口，AuthController 要调用本机的 /oauth/token），测试像客户端一样用 HTTP 调用
 */
@SpringBootTest(classes = AuthorizationServerApplication.class, webEnvironment = SpringBootTest.WebEnvironment.DEFINED_PORT)
public abstract class ServerTestSupport {

	protected static final String GATEWAY = "fant-gateway";
	protected static final String CALLBACK = "http://localhost:8080/login/callback";

	@Value("${server.port}")
	protected int port;

	@Autowired
	protected StringRedisTemplate redis;

	/** 一个浏览器：自己的 cookie，不自动跟随跳转 */
	protected class Client {
		public Client() {
		}

		/**
		 * A fresh CookieManager per Client gives each instance its own session. Redirect.NEVER
		 * leaves 302 responses to the test so their Location can be checked.
		 */
		final HttpClient http = HttpClient.newBuilder().cookieHandler(new CookieManager())
				.followRedirects(HttpClient.Redirect.NEVER).build();

		public HttpResponse<String> get(String pathOrUrl) {
			return send(HttpRequest.newBuilder(uri(pathOrUrl)).GET());
		}

		public HttpResponse<String> post(String pathOrUrl, String form) {
			return send(HttpRequest.newBuilder(uri(pathOrUrl)).header("Content-Type", "application/x-www-form-urlencoded")
					.POST(HttpRequest.BodyPublishers.ofString(form)));
		}

		public HttpResponse<String> send(HttpRequest.Builder request) {
			try {
				return http.send(request.build(), HttpResponse.BodyHandlers.ofString());
			} catch (IOException | InterruptedException e) {
				// Checked send failures are rethrown unchecked, so test methods need not declare
				// them.
				throw new IllegalStateException(e);
			}
		}

		/** 打开授权地址（未登录时被拦截并保存请求） */
		public HttpResponse<String> authorize(String scope) {
			return get("/oauth/authorize?response_type=code&client_id=" + GATEWAY + "&redirect_uri=" + enc(CALLBACK) + "&scope=" + scope);
		}

		/** 登录成功后按返回的地址继续授权，取回调地址里的 code */
		public String followToCode(HttpResponse<String> loginResponse) {
			// The login reply is a FantResult whose data is the address to continue to, such as
			// the saved authorize request.
			Map<String, Object> result = json(loginResponse);
			if (!Boolean.TRUE.equals(result.get("success"))) {
				throw new AssertionError("登录失败: " + loginResponse.body());
			}
			String location = get((String) result.get("data")).headers().firstValue("Location").orElseThrow();
			if (!location.startsWith(CALLBACK + "?code=")) {
				throw new AssertionError("未跳转到回调地址: " + location);
			}
			return location.substring((CALLBACK + "?code=").length());
		}
	}

	/** 带 Origin 的 GET，返回允许携带凭证跨域的来源（不允许时为 null） */
	protected String allowedOrigin(String path, String origin) {
		return new Client().send(HttpRequest.newBuilder(uri(path)).header("Origin", origin).GET())
				.headers().firstValue("Access-Control-Allow-Origin").orElse(null);
	}

	protected URI uri(String pathOrUrl) {
		return URI.create(pathOrUrl.startsWith("http") ? pathOrUrl : "http://localhost:" + port + pathOrUrl);
	}

	protected static String enc(String value) {
		return URLEncoder.encode(value, StandardCharsets.UTF_8);
	}

	@SuppressWarnings("unchecked")
	protected static Map<String, Object> json(HttpResponse<String> response) {
		return JsonUtils.toObject(response.body(), Map.class);
	}

	/** 用 code 换令牌，返回 FantResult */
	protected Map<String, Object> token(String code) {
		// redirectUri must match the one authorize sent, because the code was issued for that
		// address.
		return json(new Client().get("/authorization/token/" + code + "?redirectUri=" + enc(CALLBACK)));
	}

	@SuppressWarnings("unchecked")
	protected static Map<String, Object> data(Map<String, Object> fantResult) {
		return (Map<String, Object>) fantResult.get("data");
	}

	@SuppressWarnings("unchecked")
	protected static Map<String, Object> claims(String jwt) {
		// Decodes only the middle payload segment, using the URL-safe decoder, which accepts
		// missing padding; the signature is not checked.
		return JsonUtils.toObject(new String(Base64.getUrlDecoder().decode(jwt.split("\\.")[1]), StandardCharsets.UTF_8), Map.class);
	}

	protected void clearLoginLock(String phone) {
		// Deletes both the lock and the error counter, so the phone starts unlocked with zero
		// failures.
		redis.delete("login:lock:phone:" + phone);
		redis.delete("login:pwd:err:times:phone:" + phone);
	}
}
