package cn.solvetor.simple.sysman.user.model;

/**
 * 替身（stand-in）：系统管理服务的用户与微信 openid 的绑定。
 */
public class UserWechat {

	private String id;
	private String appId;
	private String userId;
	private String openId;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getAppId() {
		return appId;
	}

	public void setAppId(String appId) {
		this.appId = appId;
	}

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public String getOpenId() {
		return openId;
	}

	public void setOpenId(String openId) {
		this.openId = openId;
	}
}
