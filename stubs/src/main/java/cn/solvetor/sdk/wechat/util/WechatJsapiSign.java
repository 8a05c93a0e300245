package cn.solvetor.sdk.wechat.util;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

/**
 * 替身（stand-in）：微信 JS-SDK 签名：对 jsapi_ticket、noncestr、timestamp、url 拼接串做 SHA-1。
 */
public class WechatJsapiSign {

	public static Map<String, String> sign(String jsapiTicket, String url) {
		String nonceStr = UUID.randomUUID().toString().replace("-", "");
		String timestamp = Long.toString(System.currentTimeMillis() / 1000);
		String plain = "jsapi_ticket=" + jsapiTicket + "&noncestr=" + nonceStr + "&timestamp=" + timestamp + "&url=" + url;
		StringBuilder signature = new StringBuilder();
		try {
			for (byte b : MessageDigest.getInstance("SHA-1").digest(plain.getBytes(StandardCharsets.UTF_8))) {
				signature.append(String.format("%02x", b));
			}
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
		Map<String, String> data = new HashMap<>();
		data.put("url", url);
		data.put("nonceStr", nonceStr);
		data.put("timestamp", timestamp);
		data.put("signature", signature.toString());
		return data;
	}
}
