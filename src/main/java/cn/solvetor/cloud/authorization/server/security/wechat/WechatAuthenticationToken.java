/*
 * Gives WeChat logins their own token type so the provider's supports check matches them. The
 * two-argument constructor carries an openId before login, and the three-argument one carries the
 * authorities granted after login.
 */
package cn.solvetor.cloud.authorization.server.security.wechat;

import java.util.Collection;

import org.springframework.security.core.GrantedAuthority;
import org.springframework.security.web.authentication.preauth.PreAuthenticatedAuthenticationToken;

public class WechatAuthenticationToken extends PreAuthenticatedAuthenticationToken{

	private static final long serialVersionUID = 6818991412174512173L;
	
	public WechatAuthenticationToken(Object principal, Object credentials,
			Collection<? extends GrantedAuthority> anAuthorities) {
		super(principal, credentials, anAuthorities);
	}
	public WechatAuthenticationToken(Object principal, Object credentials) {
		super(principal, credentials);
	}

}
