package cn.solvetor.simple.sysman.app.model;

/**
 * 替身（stand-in）：系统管理服务的第三方应用。
 */
public class ThirdPartyApp {

	private String id;
	private String appId;
	private String appSecret;
	private String grantCallbackUrl;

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

	public String getAppSecret() {
		return appSecret;
	}

	public void setAppSecret(String appSecret) {
		this.appSecret = appSecret;
	}

	public String getGrantCallbackUrl() {
		return grantCallbackUrl;
	}

	public void setGrantCallbackUrl(String grantCallbackUrl) {
		this.grantCallbackUrl = grantCallbackUrl;
	}
}
