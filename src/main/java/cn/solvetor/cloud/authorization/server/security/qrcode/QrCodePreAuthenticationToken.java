/*
 * Authenticated result of a QR login, holding the user details as principal and the QR key as
 * credentials, built by QrCodeAuthenticationProvider.
 */
package cn.solvetor.cloud.authorization.server.security.qrcode;

import org.springframework.security.web.authentication.preauth.PreAuthenticatedAuthenticationToken;

/**
 * 二维码登陆,认证成功后,后续认证使用此认证
 */
public class QrCodePreAuthenticationToken extends PreAuthenticatedAuthenticationToken{

    private static final long serialVersionUID = 3452161552897991901L;

    public QrCodePreAuthenticationToken(Object aPrincipal, Object aCredentials) {
        super(aPrincipal, aCredentials);
    }

}
