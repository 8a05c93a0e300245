/*
 * Holds the gateway client's id, secret and allowed redirect URIs, bound from
 * fant.security.gateway.
 */
package cn.solvetor.cloud.authorization.server.config;

import java.util.ArrayList;
import java.util.List;

import org.springframework.boot.context.properties.ConfigurationProperties;

/**
 * 网关客户端配置项
 */
@ConfigurationProperties(prefix = "fant.security.gateway")
public class GatewayProperties {

	private String appId;

	private String appSecret;

	/**
	 * Starts as an empty list, so when no redirect URIs are configured the getter returns a list
	 * rather than null.
	 */
	private List<String> redirectUris = new ArrayList<>();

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

	public List<String> getRedirectUris() {
		return redirectUris;
	}

	public void setRedirectUris(List<String> redirectUris) {
		this.redirectUris = redirectUris;
	}
}
