/*
 * Holds the unauthenticated login request built by the filter. The local user id is returned as
 * credentials and the external key as principal, matching how the provider reads them back.
 */
package cn.solvetor.cloud.authorization.server.security.icbc;

import java.util.Collection;

import org.springframework.security.authentication.AbstractAuthenticationToken;
import org.springframework.security.core.GrantedAuthority;

public class IcbcQhbAuthenticationToken extends AbstractAuthenticationToken {

    private static final long serialVersionUID = -1303652464950277475L;

    private String userId;
    private String openId;


    /**
     * The filter always passes an empty authority set, so this token carries no authorities.
     */
    public IcbcQhbAuthenticationToken(String userId, String openId, Collection<? extends GrantedAuthority> authorities) {
        super(authorities);
        this.userId = userId;
        this.openId = openId;

    }

    @Override
    public Object getCredentials() {
        return userId;
    }

    @Override
    public Object getPrincipal() {
        return openId;
    }
}
