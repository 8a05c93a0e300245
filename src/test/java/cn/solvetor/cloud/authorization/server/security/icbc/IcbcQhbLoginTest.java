/*
 * Drives the qhb login path over HTTP and checks the token it leads to. The first test logs QHB001
 * in twice to check that the user and staff are created once and then reused, then checks CORS;
 * the second checks the message for each directory failure.
 */
package cn.solvetor.cloud.authorization.server.security.icbc;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import cn.solvetor.cloud.authorization.server.ServerTestSupport;
import cn.solvetor.simple.sysman.staff.service.StaffService;

import java.util.Map;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;

/**
 * 企慧宝登录：按通讯录替身找到本人的手机号，找到或创建用户与职员
 */
class IcbcQhbLoginTest extends ServerTestSupport {

	private static final String LOGIN_PATH = "/authorization/icbc/qhb/login";

	@Autowired
	StaffService staffService;

	/**
	 * One full login with a new Client: authorize with scope all, open the path, follow to the
	 * authorization code, exchange it, and decode the access token's claims.
	 */
	private Map<String, Object> loginClaims() {
		Client client = new Client();
		client.authorize("all");
		return claims((String) data(token(client.followToCode(client.get(LOGIN_PATH + "?UserID=QHB001")))).get("access_token"));
	}

	@Test
	void userIdLogsInWithAFoundOrCreatedUserAndStaff() {
		Map<String, Object> claims = loginClaims();
		assertEquals("QHB001", claims.get("app"));
		assertEquals("13900000001", claims.get("name"));
		assertEquals("firm-icbc", claims.get("firmId"));
		String staffId = staffService.findByFirmAndPhone("13900000001", "firm-icbc").getId();
		assertEquals(staffId, claims.get("staffId"));

		Map<String, Object> again = loginClaims();
		assertEquals(claims.get("userId"), again.get("userId"));
		assertEquals(staffId, again.get("staffId"));
		// After two logins there is still one staff row for the phone, so the second login found
		// it instead of creating it.
		assertEquals(1, staffService.findByPhone("13900000001").size());

		assertEquals("http://localhost:8080", allowedOrigin(LOGIN_PATH + "?UserID=QHB001", "http://localhost:8080"));
		assertNull(allowedOrigin(LOGIN_PATH + "?UserID=QHB001", "http://evil.example"));
	}

	@Test
	void directoryErrorsAreAnswered() {
		Client client = new Client();
		assertEquals("企慧宝用户唯一标识不能为空", json(client.get(LOGIN_PATH)).get("message"));
		// After the fixed prefix comes the retMsg that the directory returns for an unknown
		// UserID, as built in IcbcGdappManager.queryBind.
		assertEquals("获取绑定人员信息错误，原因:用户未绑定员工:NOPE", json(client.get(LOGIN_PATH + "?UserID=NOPE")).get("message"));
		assertEquals("认证失败,找不到绑定关系.", json(client.get(LOGIN_PATH + "?UserID=QHB002")).get("message"));
		assertEquals("认证失败,用户手机号不存在", json(client.get(LOGIN_PATH + "?UserID=QHB003")).get("message"));
	}
}
