/*
 * Binds the WeChat official-account settings from fant.security.wechat. Only enabled has a default
 * (false), so it reads false unless configured, and every other value stays null until set.
 */
package cn.solvetor.cloud.authorization.server.security.wechat;

import org.springframework.boot.context.properties.ConfigurationProperties;

/**
 * 微信公众号配置项
 */
@ConfigurationProperties(prefix = "fant.security.wechat")
public class FantWechatAccountProperties {

	/**
	 * 是否开启微信登录
	 */
	private Boolean enabled = false;

	/**
	 * Identifies the official account together with appSecret; like the other fields, it is bound
	 * exactly as given.
	 */
	private String appId;

	private String appSecret;

	/**
	 * 公众号账号
	 */
	private String account;

	/**
	 * token and encodingAESKey are held as configured; this class neither checks nor transforms
	 * them.
	 */
	private String token;

	private String encodingAESKey;

	/**
	 * 微信授权后回调的页面地址
	 */
	private String webPath;

	/**
	 * 微信登录认证路径
	 */
	private String authPath;

	public Boolean getEnabled() {
		return enabled;
	}

	public void setEnabled(Boolean enabled) {
		this.enabled = enabled;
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

	public String getAccount() {
		return account;
	}

	public void setAccount(String account) {
		this.account = account;
	}

	public String getToken() {
		return token;
	}

	public void setToken(String token) {
		this.token = token;
	}

	public String getEncodingAESKey() {
		return encodingAESKey;
	}

	public void setEncodingAESKey(String encodingAESKey) {
		this.encodingAESKey = encodingAESKey;
	}

	public String getWebPath() {
		return webPath;
	}

	public void setWebPath(String webPath) {
		this.webPath = webPath;
	}

	public String getAuthPath() {
		return authPath;
	}

	public void setAuthPath(String authPath) {
		this.authPath = authPath;
	}
}
