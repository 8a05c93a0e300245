/*
 * Tests QR-code login with two clients: the PC client fetches a QR code and polls the login path
 * with its key, a phone client signed in through WeChat approves that key, and the PC's next poll
 * enters the authorization-code flow. Further checks cover the QR image content, renewal of the
 * key's Redis expiry, single use of the approval and the two rejections.
 */
package cn.solvetor.cloud.authorization.server.security.qrcode;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import cn.solvetor.cloud.authorization.server.ServerTestSupport;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.client.j2se.BufferedImageLuminanceSource;
import com.google.zxing.common.HybridBinarizer;

import java.io.ByteArrayInputStream;
import java.time.Duration;
import java.util.Base64;
import java.util.Map;

import javax.imageio.ImageIO;

import org.junit.jupiter.api.Test;

/**
 * 扫码登录：PC 端显示二维码，微信登录的手机授权，PC 会话登录一次
 */
class QrCodeLoginTest extends ServerTestSupport {

	private static final String LOGIN_PATH = "/authorization/qrcode/login?code=";

	/** 手机端：微信登录（绑定 13800000002） */
	private Client wechatPhone() {
		Client phone = new Client();
		// A new code on each call gives a new openid, which the two requests then bind to the
		// phone by password.
		String wechatCode = "Q" + System.nanoTime();
		phone.get("/authorization/wechat/login?code=" + wechatCode);
		phone.get("/authorization/wechat/login?phone=13800000002&password=123456&code=" + wechatCode);
		return phone;
	}

	@Test
	void wechatPhoneApprovesAndThePcSessionLogsInOnce() throws Exception {
		Client pc = new Client();
		pc.authorize("all");
		Map<String, Object> qr = data(json(pc.get("/authorization/qrcode")));
		String key = (String) qr.get("key");
		byte[] png = Base64.getDecoder().decode(((String) qr.get("qrCode")).substring("data:image/png;base64,".length()));
		String content = new MultiFormatReader().decode(new BinaryBitmap(new HybridBinarizer(
				new BufferedImageLuminanceSource(ImageIO.read(new ByteArrayInputStream(png)))))).getText();
		assertEquals("http://localhost:9000/qrcode/auth/" + key, content);

		// Cuts the key's TTL to 10 s; refetching must return the same key with its TTL renewed to
		// over 250 s.
		redis.expire("fant:security:qrcode:session:login:" + key, Duration.ofSeconds(10));
		assertEquals(key, data(json(pc.get("/authorization/qrcode"))).get("key"));
		assertTrue(redis.getExpire("fant:security:qrcode:session:login:" + key) > 250);

		assertEquals("", pc.get(LOGIN_PATH + key).body());

		Client phone = wechatPhone();
		assertEquals(Boolean.TRUE, json(phone.get("/qrcode/auth/" + key)).get("success"));

		// Another client polling the approved key gets nothing. Only the PC session that fetched
		// the QR code is logged in, and only once, as the last poll shows.
		assertEquals("", new Client().get(LOGIN_PATH + key).body());
		Map<String, Object> claims = claims((String) data(token(pc.followToCode(pc.get(LOGIN_PATH + key)))).get("access_token"));
		assertEquals("13800000002", claims.get("name"));
		assertEquals("u-lisi", claims.get("userId"));
		assertEquals("firm-1", claims.get("firmId"));
		assertEquals("s-lisi", claims.get("staffId"));
		assertEquals("", pc.get(LOGIN_PATH + key).body());
	}

	@Test
	void onlyAWechatSessionApprovesAndOnlyAKnownKey() {
		Client pc = new Client();
		String key = (String) data(json(pc.get("/authorization/qrcode"))).get("key");
		Client password = new Client();
		password.post("/authorization/login", "username=13800000001&password=123456");
		// An approver signed in by password is refused, and further down an unknown key is
		// answered as expired.
		assertEquals("只能通过微信端登陆进行授权", json(password.get("/qrcode/auth/" + key)).get("message"));

		Client phone = wechatPhone();
		assertEquals("二维码已过期", json(phone.get("/qrcode/auth/unknown-key")).get("message"));
	}
}
