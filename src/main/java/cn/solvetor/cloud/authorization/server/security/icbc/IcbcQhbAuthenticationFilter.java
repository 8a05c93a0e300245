/*
 * Authenticates GET requests to the configured login path using the external user key in the
 * "UserID" parameter. It echoes CORS headers for allowed origins, then resolves the key to a local
 * User through IcbcQhbUserHandler, which may create a user and a staff record. An
 * IcbcQhbAuthenticationToken holding that user's id and the key is then passed to the
 * authentication manager. Call setCorsConfiguration before the first request, because
 * attemptAuthentication uses that configuration without a null check.
 */
package cn.solvetor.cloud.authorization.server.security.icbc;

import cn.solvetor.cloud.authorization.server.security.FantAuthenticationSuccessHandler;
import cn.solvetor.cloud.authorization.server.security.SimpleAuthenticationFailureHandler;
import cn.solvetor.common.util.FantAssert;
import cn.solvetor.security.spring.security.filter.FantBaseAuthenticationFilter;
import cn.solvetor.simple.sysman.user.model.User;

import com.google.common.collect.Sets;

import java.io.IOException;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.security.authentication.AuthenticationServiceException;
import org.springframework.security.core.Authentication;
import org.springframework.security.core.AuthenticationException;
import org.springframework.security.web.util.matcher.AntPathRequestMatcher;
import org.springframework.web.cors.CorsConfiguration;

public class IcbcQhbAuthenticationFilter extends FantBaseAuthenticationFilter {

    private Logger logger = LoggerFactory.getLogger(getClass());

    /**
     * Request parameter that carries the external user key; getParameter reads it from the query
     * string or form data.
     */
    private static final String QHB_USER_KEY = "UserID";

    private IcbcQhbUserHandler icbcQhbUserHandler;

    private IcbcQhbLoginProperties icbcQhbLoginProperties;

    private CorsConfiguration corsConfiguration;

    public IcbcQhbAuthenticationFilter(IcbcQhbUserHandler icbcQhbUserHandler,
                                        IcbcQhbLoginProperties icbcQhbLoginProperties) {
        // Only GET requests matching loginPath start this filter, so other methods on the same
        // path pass through; loginPath must already be bound when the filter is built.
        super(new AntPathRequestMatcher(icbcQhbLoginProperties.getLoginPath(), "GET"));
        this.icbcQhbUserHandler = icbcQhbUserHandler;
        this.icbcQhbLoginProperties = icbcQhbLoginProperties;
        // Both handlers are fixed here, so failures thrown below, from this filter, the handler or
        // the provider, reach SimpleAuthenticationFailureHandler.
        setAuthenticationFailureHandler(new SimpleAuthenticationFailureHandler());
        setAuthenticationSuccessHandler(new FantAuthenticationSuccessHandler());
    }

    @Override
    public Authentication attemptAuthentication(HttpServletRequest request, HttpServletResponse response)
            throws AuthenticationException, IOException, ServletException {


        String qhbUserKey = getQhbUserKey(request);
        // A missing parameter fails here, before any CORS header is written or any remote call is
        // made.
        FantAssert.notNull(qhbUserKey,"企慧宝用户唯一标识不能为空");
        logger.debug("企慧宝用户key:{}", qhbUserKey);

        // 处理跨域的问题，只允许配置的来源
        String origin = corsConfiguration.checkOrigin(request.getHeader("Origin"));
        // checkOrigin gives null for a missing or disallowed Origin, so no CORS headers are sent
        // then; the value it returns is echoed rather than a wildcard, which matters because
        // credentials are allowed.
        if (origin != null) {
            response.setHeader("Access-Control-Allow-Origin", origin);
            response.setHeader("Access-Control-Allow-Methods", "POST, GET, OPTIONS, DELETE");
            response.setHeader("Access-Control-Max-Age", "3600");
            response.setHeader("Access-Control-Allow-Headers", "x-requested-with,Authorization");
            response.setHeader("Access-Control-Allow-Credentials", "true");
        }


        // The firm id sets which firm the staff record is checked or created under, so the first
        // login in each firm provisions records.
        User user = icbcQhbUserHandler.getUser(qhbUserKey, icbcQhbLoginProperties.getFirmId());
        if (user == null) {
            throw new AuthenticationServiceException("认证失败,用户不存在");
        }

        // The local user id fills the credentials slot and the external key the principal slot,
        // and the provider reads them back in that order; authorities start empty.
        IcbcQhbAuthenticationToken icbcQhbAuthenticationToken = new IcbcQhbAuthenticationToken(user.getId(),qhbUserKey, Sets.newHashSet());
        return this.getAuthenticationManager().authenticate(icbcQhbAuthenticationToken);
    }

    public void setCorsConfiguration(CorsConfiguration corsConfiguration) {
        this.corsConfiguration = corsConfiguration;
    }

    /**
     * Returns null when the parameter is absent, which the assertion above rejects.
     */
    private String getQhbUserKey(HttpServletRequest request) {
        return request.getParameter(QHB_USER_KEY);
    }


}
