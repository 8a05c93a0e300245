/*
 * Binds the anonymous paths and the credentialed CORS origins from fant.security. Neither list has
 * a default, so both stay null when not configured.
 */
package cn.solvetor.cloud.authorization.server.security;

import java.util.List;

import org.springframework.boot.context.properties.ConfigurationProperties;

/**
 * 安全定义配置项
 */
@ConfigurationProperties(prefix = "fant.security")
public class FantSecurityDefinitionProperties {

	/**
	 * 无需登录即可访问的地址
	 */
	private List<String> anons;

	/**
	 * 允许携带凭证跨域访问的来源
	 */
	private List<String> allowedOrigins;

	public List<String> getAnons() {
		return anons;
	}

	public void setAnons(List<String> anons) {
		this.anons = anons;
	}

	public List<String> getAllowedOrigins() {
		return allowedOrigins;
	}

	public void setAllowedOrigins(List<String> allowedOrigins) {
		this.allowedOrigins = allowedOrigins;
	}
}
