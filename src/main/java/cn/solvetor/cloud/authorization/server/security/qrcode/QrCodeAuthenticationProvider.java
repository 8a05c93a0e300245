/*
 * Turns a QR key token into an authenticated result by taking the phone-confirmed user details
 * from the store. Because the store deletes them while reading, each confirmation can be redeemed
 * once. The result is a QrCodePreAuthenticationToken carrying the user details as principal and
 * the key as credentials, so later steps work with that token rather than with the bare key.
 */
package cn.solvetor.cloud.authorization.server.security.qrcode;

import cn.solvetor.security.spring.security.filter.FantUserDetails;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.InitializingBean;
import org.springframework.security.authentication.AuthenticationProvider;
import org.springframework.security.authentication.BadCredentialsException;
import org.springframework.security.core.Authentication;
import org.springframework.security.core.AuthenticationException;

/**
 * 二维码登陆认证
 */
public class QrCodeAuthenticationProvider implements AuthenticationProvider, InitializingBean {

    private final Logger logger = LoggerFactory.getLogger(getClass());

    private QrCodeStore qrCodeStore;

    public QrCodeAuthenticationProvider(QrCodeStore qrCodeStore) {
        this.qrCodeStore = qrCodeStore;
    }

    @Override
    public void afterPropertiesSet() throws Exception {

    }

    /**
     * 执行认证
     *
     * @param authentication
     * @return
     * @throws AuthenticationException
     */
    @Override
    public Authentication authenticate(Authentication authentication) throws AuthenticationException {
        String qrKey = (String) authentication.getPrincipal();

        // Returns null when the confirmation has expired or was already consumed, which becomes a
        // BadCredentialsException below.
        FantUserDetails fantUserDetails = qrCodeStore.getLoginUserByQrKey(qrKey);

        if(fantUserDetails == null){
            throw new BadCredentialsException("Invalid credentials");
        }

        authentication.setAuthenticated(true);
        //使用 预认证 过滤器及后续认证流程
        QrCodePreAuthenticationToken qrCodePreAuthenticationToken = new QrCodePreAuthenticationToken(fantUserDetails,qrKey);
        qrCodePreAuthenticationToken.setAuthenticated(true);
        return qrCodePreAuthenticationToken;
    }

    /**
     * 仅对 QrCodeAuthenticationToken 使用此认证
     *
     * @param authentication
     * @return
     */
    @Override
    public boolean supports(Class<?> authentication) {
        // Subclasses of QrCodeAuthenticationToken are accepted too, since the check uses
        // isAssignableFrom.
        return QrCodeAuthenticationToken.class.isAssignableFrom(authentication);
    }

}
