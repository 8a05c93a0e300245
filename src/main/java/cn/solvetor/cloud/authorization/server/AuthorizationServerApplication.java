/*
 * Starts the authorization server, scanning every component under cn.solvetor, and supplies the
 * JWT signing key pair, which is loaded once at startup.
 */
package cn.solvetor.cloud.authorization.server;

import cn.solvetor.cloud.authorization.server.security.FantSecurityJwtTokenProperties;

import java.security.KeyPair;

import org.springframework.boot.SpringApplication;
import org.springframework.boot.autoconfigure.SpringBootApplication;
import org.springframework.context.annotation.Bean;
import org.springframework.core.io.DefaultResourceLoader;
import org.springframework.security.oauth2.provider.token.store.KeyStoreKeyFactory;

/**
 * 授权服务启动类，扫描 cn.solvetor 下的全部组件
 */
@SpringBootApplication(scanBasePackages = "cn.solvetor")
public class AuthorizationServerApplication {

	public static void main(String[] args) {
		SpringApplication.run(AuthorizationServerApplication.class, args);
	}

	/**
	 * JWT 签名密钥对，取自配置的密钥库
	 */
	@Bean
	public KeyPair keyPair(FantSecurityJwtTokenProperties jwtTokenProperties) {
		// DefaultResourceLoader resolves prefixes such as classpath:, so the key store can sit on
		// the classpath or elsewhere. The store password also unlocks the key entry. A wrong path,
		// password or alias fails this bean and with it startup.
		KeyStoreKeyFactory keyStoreKeyFactory = new KeyStoreKeyFactory(
				new DefaultResourceLoader().getResource(jwtTokenProperties.getKeyStore()),
				jwtTokenProperties.getKeyStorePassword().toCharArray());
		return keyStoreKeyFactory.getKeyPair(jwtTokenProperties.getKeyAlias());
	}
}
