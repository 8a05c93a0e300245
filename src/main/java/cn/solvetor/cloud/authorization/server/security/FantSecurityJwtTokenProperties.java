/*
 * Binds the key store location, password and key alias from fant.security.jwt. The keyPair bean in
 * AuthorizationServerApplication reads all three to load the JWT signing keys.
 */
package cn.solvetor.cloud.authorization.server.security;

import org.springframework.boot.context.properties.ConfigurationProperties;

/**
 * JWT 签名密钥库配置项
 */
@ConfigurationProperties(prefix = "fant.security.jwt")
public class FantSecurityJwtTokenProperties {

	/**
	 * 密钥库地址，如 classpath:fant-jwt.jks
	 */
	private String keyStore;

	/**
	 * 密钥库密码
	 */
	private String keyStorePassword;

	/**
	 * 密钥别名
	 */
	private String keyAlias;

	public String getKeyStore() {
		return keyStore;
	}

	public void setKeyStore(String keyStore) {
		this.keyStore = keyStore;
	}

	/**
	 * Used both to open the store and to read the key entry. It must not be null when the key pair
	 * is built, because toCharArray is called on it.
	 */
	public String getKeyStorePassword() {
		return keyStorePassword;
	}

	public void setKeyStorePassword(String keyStorePassword) {
		this.keyStorePassword = keyStorePassword;
	}

	public String getKeyAlias() {
		return keyAlias;
	}

	public void setKeyAlias(String keyAlias) {
		this.keyAlias = keyAlias;
	}
}
