/*
 * Authenticated result the provider returns, with the loaded user details as principal and the
 * external key as credentials; it adds nothing to its parent.
 */
package cn.solvetor.cloud.authorization.server.security.icbc;

import org.springframework.security.web.authentication.preauth.PreAuthenticatedAuthenticationToken;

public class IcbcQhbPreAuthenticationToken extends PreAuthenticatedAuthenticationToken {

	private static final long serialVersionUID = -2598439327533610144L;

	public IcbcQhbPreAuthenticationToken(Object aPrincipal, Object aCredentials) {
		super(aPrincipal, aCredentials);
	}
}
