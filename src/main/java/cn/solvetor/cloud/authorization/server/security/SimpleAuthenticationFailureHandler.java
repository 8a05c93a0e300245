/*
 * Answers a failed login with a JSON FantResult.fail body that carries the exception message,
 * after logging the message and removing the login validation code from the session.
 */
package cn.solvetor.cloud.authorization.server.security;

import cn.solvetor.cloud.authorization.server.constant.FantAuthConstant;
import cn.solvetor.core.data.domain.FantResult;
import cn.solvetor.core.util.JsonUtils;

import java.io.IOException;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.security.core.AuthenticationException;
import org.springframework.security.web.authentication.AuthenticationFailureHandler;

/**
 * @Description: 登陆失败回调<br>
 */
public class SimpleAuthenticationFailureHandler implements AuthenticationFailureHandler {
    private Logger logger = LoggerFactory.getLogger(getClass());


    @Override
    public void onAuthenticationFailure(HttpServletRequest request,
                                        HttpServletResponse response, AuthenticationException exception)
            throws IOException, ServletException {
        logger.debug("认证失败: {}", exception.getMessage());
        // Removed on every failure, whatever the cause, including a wrong password or a locked
        // account. getSession() creates a session if none exists.
        request.getSession().removeAttribute(FantAuthConstant.LOGIN_VALIDATE_CODE);
        // No status is set here, so the caller tells failure from success by the FantResult
        // content.
        response.setContentType("text/json;charset=UTF-8");
        response.setCharacterEncoding("UTF-8");
        response.getWriter().append(JsonUtils.toJsonString(FantResult.fail(exception.getMessage())));
        response.getWriter().flush();
    }

}
