/*
 * Tests the client-credentials grant for demo-app, the public-key endpoint and token checking, all
 * over HTTP against the running server.
 */
package cn.solvetor.cloud.authorization.server.config;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import cn.solvetor.cloud.authorization.server.ServerTestSupport;

import java.net.URI;
import java.net.http.HttpRequest;
import java.security.KeyPair;
import java.util.Base64;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;

/**
 * 第三方应用令牌、公钥与令牌校验
 */
class AuthorizationServerConfigurationTest extends ServerTestSupport {

	@Autowired
	KeyPair keyPair;

	/**
	 * Requests a client-credentials token for demo-app with the given secret, asserts the HTTP
	 * status and returns the decoded JSON body.
	 */
	private Map<String, Object> clientToken(String secret, int status) {
		var response = new Client().post("/oauth/token", "grant_type=client_credentials&client_id=demo-app&client_secret=" + secret);
		assertEquals(status, response.statusCode());
		return json(response);
	}

	@Test
	void thirdPartyAppGetsJwtWithItsOperationCodes() {
		String accessToken = (String) clientToken("demo-secret", 200).get("access_token");
		// The JWT's authorities claim carries the client's operation codes; a wrong secret is
		// refused with 401.
		assertEquals(List.of("order:read", "order:write"), claims(accessToken).get("authorities"));
		clientToken("wrong", 401);
	}

	@Test
	void tokenKeyIsThePublicKeyAndCheckTokenGivesTheClaims() {
		String value = (String) json(new Client().get("/oauth/token_key")).get("value");
		// Line breaks are removed from the returned value so that the Base64 of the keyPair bean's
		// public key can be found inside it.
		assertTrue(value.replace("\n", "").contains(Base64.getEncoder().encodeToString(keyPair.getPublic().getEncoded())));

		String accessToken = (String) clientToken("demo-secret", 200).get("access_token");
		String basic = Base64.getEncoder().encodeToString("demo-app:demo-secret".getBytes());
		Client client = new Client();
		// check_token needs the client's Basic credentials, here the Base64 of
		// demo-app:demo-secret. The same request sent without them is refused with 401.
		var checked = client.send(HttpRequest.newBuilder(URI.create("http://localhost:" + port + "/oauth/check_token"))
				.header("Authorization", "Basic " + basic).header("Content-Type", "application/x-www-form-urlencoded")
				.POST(HttpRequest.BodyPublishers.ofString("token=" + accessToken)));
		assertEquals("demo-app", json(checked).get("client_id"));
		assertEquals(Boolean.TRUE, json(checked).get("active"));
		assertEquals(401, client.post("/oauth/check_token", "token=" + accessToken).statusCode());
	}
}
