package cn.solvetor.sdk.wechat.model;

import java.io.Serializable;

/**
 * 替身（stand-in）：微信 SDK 的公众号账户。
 */
public class WechatAccount implements Serializable {

	private static final long serialVersionUID = 1L;

	private String id;
	private String account;
	private String appId;
	private String appSecret;
	private String encodingAESKey;
	private String token;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getAccount() {
		return account;
	}

	public void setAccount(String account) {
		this.account = account;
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

	public String getEncodingAESKey() {
		return encodingAESKey;
	}

	public void setEncodingAESKey(String encodingAESKey) {
		this.encodingAESKey = encodingAESKey;
	}

	public String getToken() {
		return token;
	}

	public void setToken(String token) {
		this.token = token;
	}
}
