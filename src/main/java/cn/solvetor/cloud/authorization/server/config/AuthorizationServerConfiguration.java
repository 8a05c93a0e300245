/*
 * Configures the OAuth2 authorization server: it registers clients in memory, issues tokens as
 * JWTs signed with the injected key pair, and sets who may reach the token-key and check-token
 * endpoints. Clients are every external app from ThirdPartyAppService plus one gateway client from
 * GatewayProperties. Each issued token passes through JwtTokenEnhancer and then the JWT converter.
 * The same converter bean backs the JwtTokenStore that reads tokens back.
 */
package cn.solvetor.cloud.authorization.server.config;

import cn.solvetor.cloud.authorization.server.security.JwtTokenEnhancer;
import cn.solvetor.cloud.authorization.server.security.UserDetailsService;
import cn.solvetor.simple.sysman.app.model.ThirdPartyApp;
import cn.solvetor.simple.sysman.app.service.ThirdPartyAppService;
import cn.solvetor.simple.sysman.resource.service.OperationService;

import java.security.KeyPair;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import org.apache.commons.lang3.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.context.properties.EnableConfigurationProperties;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.annotation.Primary;
import org.springframework.core.annotation.Order;
import org.springframework.data.redis.connection.RedisConnectionFactory;
import org.springframework.security.oauth2.config.annotation.builders.InMemoryClientDetailsServiceBuilder;
import org.springframework.security.oauth2.config.annotation.configurers.ClientDetailsServiceConfigurer;
import org.springframework.security.oauth2.config.annotation.web.configuration.AuthorizationServerConfigurerAdapter;
import org.springframework.security.oauth2.config.annotation.web.configuration.EnableAuthorizationServer;
import org.springframework.security.oauth2.config.annotation.web.configurers.AuthorizationServerEndpointsConfigurer;
import org.springframework.security.oauth2.config.annotation.web.configurers.AuthorizationServerSecurityConfigurer;
import org.springframework.security.oauth2.provider.token.TokenEnhancer;
import org.springframework.security.oauth2.provider.token.TokenEnhancerChain;
import org.springframework.security.oauth2.provider.token.TokenStore;
import org.springframework.security.oauth2.provider.token.store.JwtAccessTokenConverter;
import org.springframework.security.oauth2.provider.token.store.JwtTokenStore;

@EnableAuthorizationServer
@Configuration
@Order(6)
@EnableConfigurationProperties(GatewayProperties.class)
public class AuthorizationServerConfiguration extends AuthorizationServerConfigurerAdapter {
	@Autowired
	ThirdPartyAppService thirdPartyAppService;
	@Autowired
	OperationService operationService;
	@Autowired
	GatewayProperties gatewayProperties;
    @Autowired
    public RedisConnectionFactory connectionFactory;

    @Autowired
    public KeyPair keyPair;
	@Autowired
	UserDetailsService userDetailService;

	@Bean
	@Primary
	public TokenStore jwtTokenStore() {
		return new JwtTokenStore(accessTokenConverter());
	}

	/**
	 * jwt token 增加内容
	 */
	@Bean
	public JwtTokenEnhancer jwtTokenEnhancer() {
		return new JwtTokenEnhancer();
	}

	/**
	 * Builds the in-memory client registry from the app list read when this runs, so the registry
	 * holds a snapshot of that list.
	 */
	public void configure(ClientDetailsServiceConfigurer clients) throws Exception {
		List<ThirdPartyApp> thirdPartyApps = thirdPartyAppService.findAllExtApp();
		InMemoryClientDetailsServiceBuilder inMemory = clients.inMemory();

		thirdPartyApps.forEach(app -> {
			// A null or empty callback URL leaves the client with no registered redirect URIs;
			// otherwise "a;b" becomes ["a", "b"].
			String[] redirectUris = new String[]{};
			if (StringUtils.isNotEmpty(app.getGrantCallbackUrl())) {
				redirectUris = app.getGrantCallbackUrl().split(";");
			}

			// The app's operation codes become its granted authorities, which client_credentials
			// tokens carry.
			Set<String> appAuthCodes = operationService.findAppAuth(app.getId());
			inMemory.withClient(app.getAppId())
					.authorizedGrantTypes("authorization_code", "client_credentials", "refresh_token")
					.secret("{noop}" + app.getAppSecret())
					.scopes("all")
					.redirectUris(redirectUris)
					.autoApprove(true)
					.accessTokenValiditySeconds(3600)
					.refreshTokenValiditySeconds(864000)
					.authorities(appAuthCodes.toArray(new String[]{}));
		});

		// Of the clients registered here, only the gateway client gets the password grant and the
		// wechat and parent scopes; it gets no explicit authorities.
		inMemory.withClient(gatewayProperties.getAppId())
				.authorizedGrantTypes("authorization_code", "client_credentials", "password", "refresh_token")
				.secret("{noop}" + gatewayProperties.getAppSecret())
				.scopes("all", "wechat", "parent")
				.redirectUris(gatewayProperties.getRedirectUris().toArray(new String[]{}))
				.autoApprove(true)
				.accessTokenValiditySeconds(3600)
				.refreshTokenValiditySeconds(864000);
	}

	@Override
	public void configure(AuthorizationServerEndpointsConfigurer endpoints) {
		// Order matters: JwtTokenEnhancer adds its content first, and the converter runs last to
		// encode the enriched token into the signed JWT; reversed, the extra fields would not
		// reach the JWT.
		TokenEnhancerChain tokenEnhancerChain = new TokenEnhancerChain();
		List<TokenEnhancer> delegates = new ArrayList<>();
		delegates.add(jwtTokenEnhancer());
		delegates.add(accessTokenConverter());
		tokenEnhancerChain.setTokenEnhancers(delegates); //配置JWT的内容增强器

		// Because @Configuration proxies bean methods, each call to accessTokenConverter() returns
		// the same bean, so the chain, the endpoints and the token store share one converter.
		endpoints
				.userDetailsService(userDetailService)
				.accessTokenConverter(accessTokenConverter())
                .tokenEnhancer(tokenEnhancerChain);
	}

	/**
	 * token_key is open so holders can fetch the public key, and check_token needs an
	 * authenticated client. Form authentication lets clients send client_id and client_secret as
	 * request parameters as well as by HTTP Basic.
	 */
	public void configure(AuthorizationServerSecurityConfigurer security) throws Exception {
		// 允许表单认证
		security
				.tokenKeyAccess("permitAll()")
				.checkTokenAccess("isAuthenticated()")
				.allowFormAuthenticationForClients();
	}

	// 在access_token中存放JWT
	@Bean
	public JwtAccessTokenConverter accessTokenConverter() {
		// setKeyPair makes the converter sign tokens with the RSA private key, so anyone with the
		// public key can verify them.
		JwtAccessTokenConverter converter = new JwtAccessTokenConverter();
		converter.setKeyPair(keyPair);
		return converter;
	}
}
