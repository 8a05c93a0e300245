/*
 * Handles GET requests to the configured QR login path. It reads the code key from the "code"
 * parameter and asks the store two things: whether a phone has already authorized that key, and
 * whether the key was issued to this same HTTP session. Only then does it hand a
 * QrCodeAuthenticationToken to the authentication manager, which resolves it through the QR code
 * provider.
 */
package cn.solvetor.cloud.authorization.server.security.qrcode;

import cn.solvetor.cloud.authorization.server.security.FantAuthenticationSuccessHandler;
import cn.solvetor.cloud.authorization.server.security.SimpleAuthenticationFailureHandler;
import cn.solvetor.common.util.FantAssert;
import cn.solvetor.security.spring.security.filter.FantBaseAuthenticationFilter;

import com.google.common.collect.Sets;

import java.io.IOException;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.security.core.Authentication;
import org.springframework.security.core.AuthenticationException;
import org.springframework.security.web.util.matcher.AntPathRequestMatcher;

/**
 * 二维码登录认证过滤
 */
public class QrCodeAuthenticationFilter extends FantBaseAuthenticationFilter{

    private Logger logger = LoggerFactory.getLogger(getClass());

    private static final String QRCODE_KEY = "code";

    private QrCodeStore qrCodeStore;

    public QrCodeAuthenticationFilter(QrCodeStore qrCodeStore, QrCodeLoginProperties qrCodeLoginProperties) {
        // The matcher admits only GET requests on the configured login path, so that property must
        // be set before this filter is built.
        super(new AntPathRequestMatcher(qrCodeLoginProperties.getLoginPath(), "GET"));
        this.qrCodeStore = qrCodeStore;
        setAuthenticationFailureHandler(new SimpleAuthenticationFailureHandler());
        setAuthenticationSuccessHandler(new FantAuthenticationSuccessHandler());
    }

    private String getQrKey(HttpServletRequest request){
        return request.getParameter(QRCODE_KEY);
    }

    @Override
    public Authentication attemptAuthentication(HttpServletRequest request, HttpServletResponse response) throws AuthenticationException, IOException, ServletException {
        String qrKey = getQrKey(request);
        FantAssert.notNull(qrKey, "必须提交登陆二维码");
        logger.debug("二维码key：{}",qrKey);
        // A key the phone has not confirmed yet yields null rather than an exception, so a page
        // calling this path before the scan is finished is answered without an authentication
        // exception.
        if (!qrCodeStore.isLogin(qrKey)){//是否已授权登陆
            logger.debug("认证失败:尚未授权");
            return null;
        }

        // The key must map to the current session id, so a code obtained by one browser session
        // cannot be redeemed from another.
        if(!qrCodeStore.isQrCodeSession(qrKey,request.getSession().getId())){//判断是否合法获取地址
            logger.debug("认证失败:非法获取授权");
            return null;
        }

        QrCodeAuthenticationToken qrCodeAuthenticationToken = new QrCodeAuthenticationToken(qrKey,Sets.newHashSet());
        return this.getAuthenticationManager().authenticate(qrCodeAuthenticationToken);//调QrCodeAuthenticationProvider
    }

}
