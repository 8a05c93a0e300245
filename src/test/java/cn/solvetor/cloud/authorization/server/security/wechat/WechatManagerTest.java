/*
 * Calls WechatManager directly and reads its Redis cache through stringObjectRedisTemplate, keyed
 * by the default account id. The signing test recomputes the JS-SDK signature from the cached
 * ticket and checks that the ticket is reused. The messaging test checks that the cached access
 * token is reused, that a token the sender refuses is replaced and the cached ticket deleted, and
 * that a message with no recipient fails.
 */
package cn.solvetor.cloud.authorization.server.security.wechat;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import cn.solvetor.cloud.authorization.server.ServerTestSupport;
import cn.solvetor.sdk.wechat.sender.response.message.TemplateMessageResponse;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.HexFormat;
import java.util.Map;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.data.redis.core.RedisTemplate;

/**
 * WechatManager：JS-SDK 签名、模板消息，access_token 与 jsapi_ticket 缓存在 Redis
 */
class WechatManagerTest extends ServerTestSupport {

	private static final String ACCESS_TOKEN_KEY = "wechat:accessToken:default-wechat-account";
	private static final String JSAPI_TICKET_KEY = "wechat:jsapiTicket:default-wechat-account";

	@Autowired
	WechatManager wechatManager;

	@Autowired
	@Qualifier("stringObjectRedisTemplate")
	RedisTemplate<String, Object> stringObjectRedisTemplate;

	@Test
	void signUsesTheCachedJsapiTicket() throws Exception {
		String url = "http://localhost:9000/page?a=1";
		Map<String, String> sign = wechatManager.sign(url);
		Object ticket = stringObjectRedisTemplate.opsForValue().get(JSAPI_TICKET_KEY);
		assertNotNull(ticket);
		// JS-SDK rule: jsapi_ticket, noncestr, timestamp and url are joined with & in this order,
		// hashed with SHA-1 over UTF-8 and written as lowercase hex.
		String plain = "jsapi_ticket=" + ticket + "&noncestr=" + sign.get("nonceStr") + "&timestamp=" + sign.get("timestamp") + "&url=" + url;
		assertEquals(HexFormat.of().formatHex(MessageDigest.getInstance("SHA-1").digest(plain.getBytes(StandardCharsets.UTF_8))), sign.get("signature"));
		assertEquals("wx0000000000000001", sign.get("appId"));

		wechatManager.sign(url);
		assertEquals(ticket, stringObjectRedisTemplate.opsForValue().get(JSAPI_TICKET_KEY));
	}

	@Test
	void templateMessageReusesTheAccessTokenAndRefreshesARefusedOne() {
		TemplateMessageResponse first = wechatManager.sendTemplateMessage("tpl-1", "openid-1", "http://localhost/", Map.of("first", "您好"));
		assertTrue(first.isSuccessed());
		assertNotNull(first.getMsgid());
		Object accessToken = stringObjectRedisTemplate.opsForValue().get(ACCESS_TOKEN_KEY);
		wechatManager.sendTemplateMessage("tpl-1", "openid-1", null, null);
		assertEquals(accessToken, stringObjectRedisTemplate.opsForValue().get(ACCESS_TOKEN_KEY));

		// The sender answers a token it never issued with 40001 (see DefaultWechatSender), so this
		// send succeeds only if the manager fetches a new token and retries.
		stringObjectRedisTemplate.opsForValue().set(ACCESS_TOKEN_KEY, "not-issued");
		stringObjectRedisTemplate.opsForValue().set(JSAPI_TICKET_KEY, "old-ticket");
		assertTrue(wechatManager.sendTemplateMessage("tpl-1", "openid-1", null, null).isSuccessed());
		assertNotEquals("not-issued", stringObjectRedisTemplate.opsForValue().get(ACCESS_TOKEN_KEY));
		assertFalse(stringObjectRedisTemplate.hasKey(JSAPI_TICKET_KEY));

		// With no touser the sender returns errcode 40003, and the response is not successful.
		assertFalse(wechatManager.sendTemplateMessage("tpl-1", null, null, null).isSuccessed());
	}
}
