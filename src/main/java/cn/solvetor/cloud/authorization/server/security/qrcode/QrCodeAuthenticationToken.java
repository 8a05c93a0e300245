package cn.solvetor.cloud.authorization.server.security.qrcode;

import java.util.Collection;

import org.springframework.security.authentication.AbstractAuthenticationToken;
import org.springframework.security.core.GrantedAuthority;

/**
 * 二维码登陆认证 token
 */
public class QrCodeAuthenticationToken extends AbstractAuthenticationToken{

    private static final long serialVersionUID = 743405923657523004L;

    private String qrKey;

    /**
     * Creates a token with the supplied array of authorities.
     *
     * @param authorities the collection of <tt>GrantedAuthority</tt>s for the
     *                    principal represented by this authentication object.
     */
    public QrCodeAuthenticationToken(String qrKey, Collection<? extends GrantedAuthority> authorities) {
        super(authorities);
        this.qrKey = qrKey;
    }

    /**
     * The key is both credentials and principal. This token starts unauthenticated, and the
     * provider returns a different token on success.
     */
    @Override
    public Object getCredentials() {
        return this.qrKey;
    }

    @Override
    public Object getPrincipal() {
        return this.qrKey;
    }

}
