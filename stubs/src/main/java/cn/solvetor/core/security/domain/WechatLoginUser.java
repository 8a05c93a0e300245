package cn.solvetor.core.security.domain;

import java.io.Serializable;
import java.security.Principal;

/**
 * 替身（stand-in）：平台核心库的微信登录用户。作为 Principal，其名称即用户名（手机号），
 * 令牌因此带 user_name，可以刷新。
 */
public class WechatLoginUser implements Principal, Serializable {

	private static final long serialVersionUID = 1L;

	private final String userId;
	private final String userName;
	private final String staffId;
	private final String firmId;
	private final String openId;

	public WechatLoginUser(String userId, String userName, String staffId, String firmId, String openId) {
		this.userId = userId;
		this.userName = userName;
		this.staffId = staffId;
		this.firmId = firmId;
		this.openId = openId;
	}

	@Override
	public String getName() {
		return userName;
	}

	public String getUserId() {
		return userId;
	}

	public String getUserName() {
		return userName;
	}

	public String getStaffId() {
		return staffId;
	}

	public String getFirmId() {
		return firmId;
	}

	public String getOpenId() {
		return openId;
	}
}
