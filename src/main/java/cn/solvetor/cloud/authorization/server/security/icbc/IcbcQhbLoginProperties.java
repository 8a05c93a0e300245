/*
 * Binds the settings under fant.security.icbc.qhb. loginPath is the GET path the filter matches,
 * and firmId is the firm that staff records are looked up and created under. enabled defaults to
 * false.
 */
package cn.solvetor.cloud.authorization.server.security.icbc;

import org.springframework.boot.context.properties.ConfigurationProperties;

@ConfigurationProperties(prefix = "fant.security.icbc.qhb")
public class IcbcQhbLoginProperties {
	/**
	 * 登录URL
	 */
	private String loginPath;
	/**
	 * 是否开启企慧宝
	 */
	private Boolean enabled = false;	

	/**
	 * 企慧宝商户ID
	 */
	private String firmId;
	

	public String getLoginPath() {
		return loginPath;
	}

	public void setLoginPath(String loginPath) {
		this.loginPath = loginPath;
	}

	public Boolean getEnabled() {
		return enabled;
	}

	public void setEnabled(Boolean enabled) {
		this.enabled = enabled;
	}

	public String getFirmId() {
		return firmId;
	}

	public void setFirmId(String firmId) {
		this.firmId = firmId;
	}



}
